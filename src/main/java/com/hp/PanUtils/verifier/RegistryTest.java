package com.hp.PanUtils.verifier;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * One block of registry.properties: a key and the values it must hold.
 */
class RegistryTest
{
	private RegKey32 m_key;
	private ArrayList m_alNames = new ArrayList();
	private Hashtable m_htValues = new Hashtable();
	private boolean m_bRequired = true;

	/**
	 * @param sKeyPath  the hive, a backslash and the key path, e.g. HKEY_LOCAL_MACHINE\SOFTWARE\...
	 */
	RegistryTest(String sKeyPath)
		throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException
	{
		int iSlash = sKeyPath.indexOf("\\");
		m_key = new RegKey32(sKeyPath.substring(0, iSlash), sKeyPath.substring(iSlash + 1));
	}

	RegKey32 getKey()
	{
		return m_key;
	}

	void addString(String sName, String sValue)
	{
		m_alNames.add(sName);
		m_htValues.put(sName, sValue);
	}

	String getString(String sName)
	{
		return (String)m_htValues.get(sName);
	}

	/** The value names in file order. */
	Iterator getStrings()
	{
		return m_alNames.iterator();
	}

	void setRequired(boolean bRequired)
	{
		m_bRequired = bRequired;
	}

	boolean getRequired()
	{
		return m_bRequired;
	}
}
