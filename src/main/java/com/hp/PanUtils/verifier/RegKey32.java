package com.hp.PanUtils.verifier;

import java.lang.reflect.InvocationTargetException;

/**
 * A registry key, read through the registry class of a Windows Java (com.ms.lang.RegKey), reached
 * by reflection.
 */
public class RegKey32
{
	private String m_sPath;

	/** The opened com.ms.lang.RegKey, or null when the key could not be opened. */
	private Object m_oKey = null;

	/**
	 * Opens sFolder below the hive sRoot for reading. A key that cannot be opened is reported by
	 * getValue as "failOpen".
	 *
	 * @param sRoot    HKEY_LOCAL_MACHINE, HKEY_CURRENT_USER, HKEY_CLASSES_ROOT or HKEY_USERS
	 * @param sFolder  the key path below the hive
	 */
	public RegKey32(String sRoot, String sFolder)
		throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException
	{
		m_sPath = sRoot + "\\" + sFolder;
		Class cRegKey = Class.forName("com.ms.lang.RegKey");
		String sField = sRoot;
		if (sRoot.equals("HKEY_LOCAL_MACHINE")) {
			sField = "LOCALMACHINE_ROOT";
		} else if (sRoot.equals("HKEY_CURRENT_USER")) {
			sField = "USER_ROOT";
		} else if (sRoot.equals("HKEY_CLASSES_ROOT")) {
			sField = "CLASSES_ROOT";
		} else if (sRoot.equals("HKEY_USERS")) {
			sField = "USERS_ROOT";
		}
		int iRoot = cRegKey.getField(sField).getInt(null);
		int iAccess = cRegKey.getField("KEYOPEN_READ").getInt(null);
		try {
			m_oKey = cRegKey.getConstructor(new Class[] { int.class, String.class, int.class })
				.newInstance(new Object[] { Integer.valueOf(iRoot), sFolder, Integer.valueOf(iAccess) });
		} catch (InvocationTargetException ite) {
			// RegKeyException: the key is not there or cannot be read
		} catch (NoSuchMethodException nsme) {
			// a registry class that cannot open keys: every read fails to open
		} catch (InstantiationException ie) {
			// likewise
		}
	}

	/**
	 * @return the named value as a String
	 * @exception RegKey32Exception  "failOpen" for a key that could not be opened, "failValue"
	 *                               for a value that cannot be read
	 */
	public Object getValue(String sName) throws RegKey32Exception
	{
		if (m_oKey == null) {
			throw new RegKey32Exception("failOpen");
		}
		try {
			return m_oKey.getClass().getMethod("getStringValue", new Class[] { String.class })
				.invoke(m_oKey, new Object[] { sName });
		} catch (Exception e) {
			throw new RegKey32Exception("failValue");
		}
	}

	/** The key's path, hive first. */
	public String toString()
	{
		return m_sPath;
	}
}
