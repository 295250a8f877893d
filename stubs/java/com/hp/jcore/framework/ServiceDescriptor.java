/*
 * STAND-IN, not the real class: the maker's framework is served by no registry. This describes
 * the service a SharedJCoreConnection is asked for (SERVER_HOST, SERVICE_NAME).
 */
package com.hp.jcore.framework;

import java.util.Hashtable;

public class ServiceDescriptor
{
	private Hashtable m_htValues = new Hashtable();

	public void setStringValue(String sKey, String sValue)
	{
		m_htValues.put(sKey, sValue);
	}

	String getStringValue(String sKey)
	{
		return (String)m_htValues.get(sKey);
	}
}
