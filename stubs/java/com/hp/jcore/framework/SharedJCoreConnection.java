/*
 * STAND-IN, not the real class: these machines have no local management service. A connection
 * reads the service from a plain data file whose path the system property "stubs.jcore" gives:
 * "property KEY=value" lines (the server properties, in order) and "interface NAME" lines; "#"
 * starts a comment line. The status is 0 only when the file can be read and its SERVICE_NAME
 * property is the service asked for.
 */
package com.hp.jcore.framework;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class SharedJCoreConnection
{
	private int m_iStatus = 1;
	private Vector m_vProperties = new Vector();
	private Vector m_vInterfaces = new Vector();

	public static SharedJCoreConnection createConnection(ServiceDescriptor target, int timeout)
	{
		SharedJCoreConnection sjc = new SharedJCoreConnection();
		String sFile = System.getProperty("stubs.jcore");
		if (sFile == null) {
			return sjc;
		}
		String sService = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(sFile));
			String sLine;
			while ((sLine = reader.readLine()) != null) {
				sLine = sLine.trim();
				if (sLine.startsWith("property ")) {
					String sProperty = sLine.substring(9).trim();
					sjc.m_vProperties.addElement(sProperty);
					if (sProperty.startsWith("SERVICE_NAME=")) {
						sService = sProperty.substring(13);
					}
				} else if (sLine.startsWith("interface ")) {
					sjc.m_vInterfaces.addElement(sLine.substring(10).trim());
				}
			}
			reader.close();
		} catch (IOException ioe) {
			return sjc;
		}
		if (target.getStringValue("SERVICE_NAME").equals(sService)) {
			sjc.m_iStatus = 0;
		}
		return sjc;
	}

	/** 0 when the service answered. */
	public int getConnectionStatus()
	{
		return m_iStatus;
	}

	public void shutdown()
	{
		m_iStatus = 1;
	}

	public AdminIF getAdminInterface()
	{
		return new AdminIF(m_vProperties);
	}

	public ComponentMgr getComponentMgr()
	{
		return new ComponentMgr(m_vInterfaces);
	}
}
