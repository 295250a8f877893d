/*
 * STAND-IN, not the real class: these machines have no Windows registry. This stands in for the
 * registry class of a Windows Java with just the members RegKey32 calls, and answers from a plain
 * text file whose path the system property "stubs.registry" gives. The file holds
 * "[HIVE\key path]" lines, each followed by "name=value" lines; "#" starts a comment line.
 * Key paths and value names match without regard to case, as in the registry.
 */
package com.ms.lang;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

public class RegKey
{
	public static final int CLASSES_ROOT = 0;
	public static final int USER_ROOT = 1;
	public static final int LOCALMACHINE_ROOT = 2;
	public static final int USERS_ROOT = 3;
	public static final int KEYOPEN_READ = 1;

	private static final String[] HIVES =
		{ "HKEY_CLASSES_ROOT", "HKEY_CURRENT_USER", "HKEY_LOCAL_MACHINE", "HKEY_USERS" };

	/** Value names, lower case, to their values. */
	private Hashtable m_htValues = null;

	/**
	 * Opens the key, or throws RegKeyException when the file has no such key.
	 */
	public RegKey(int rootID, String subKey, int access) throws RegKeyException
	{
		String sWanted = "[" + HIVES[rootID] + "\\" + subKey + "]";
		String sFile = System.getProperty("stubs.registry");
		if (sFile == null) {
			throw new RegKeyException("stubs.registry is not set");
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(sFile));
			boolean bInKey = false;
			String sLine;
			while ((sLine = reader.readLine()) != null) {
				sLine = sLine.trim();
				if (sLine.startsWith("#") || sLine.length() == 0) {
					continue;
				}
				if (sLine.startsWith("[")) {
					bInKey = sLine.equalsIgnoreCase(sWanted);
					if (bInKey && m_htValues == null) {
						m_htValues = new Hashtable();
					}
				} else if (bInKey && sLine.indexOf("=") > 0) {
					int iEquals = sLine.indexOf("=");
					m_htValues.put(sLine.substring(0, iEquals).trim().toLowerCase(),
						sLine.substring(iEquals + 1).trim());
				}
			}
			reader.close();
		} catch (IOException ioe) {
			throw new RegKeyException(ioe.toString());
		}
		if (m_htValues == null) {
			throw new RegKeyException("no key " + sWanted);
		}
	}

	public String getStringValue(String name) throws RegKeyException
	{
		String sValue = (String)m_htValues.get(name.toLowerCase());
		if (sValue == null) {
			throw new RegKeyException("no value " + name);
		}
		return sValue;
	}
}
