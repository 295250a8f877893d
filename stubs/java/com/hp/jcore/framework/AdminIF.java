/*
 * STAND-IN, not the real class: the administration side of the local management service, read
 * from the data file of SharedJCoreConnection.
 */
package com.hp.jcore.framework;

import java.util.Vector;

public class AdminIF
{
	private Vector m_vProperties;

	AdminIF(Vector vProperties)
	{
		m_vProperties = vProperties;
	}

	/**
	 * One "Key=name:Value=value" line a property, after a "Server properties:" heading.
	 */
	public Object getServerProperties()
	{
		StringBuffer sbResult = new StringBuffer("Server properties:\n");
		for (int i = 0; i < m_vProperties.size(); i++) {
			String sProperty = (String)m_vProperties.elementAt(i);
			int iEquals = sProperty.indexOf("=");
			sbResult.append("Key=").append(sProperty.substring(0, iEquals)).append(":Value=")
				.append(sProperty.substring(iEquals + 1)).append("\n");
		}
		return sbResult.toString();
	}
}
