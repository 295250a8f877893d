/*
 * STAND-IN, not the real class: lists the interfaces of the local management service, read from
 * the data file of SharedJCoreConnection.
 */
package com.hp.jcore.framework;

import java.util.Vector;

public class ComponentMgr
{
	private Vector m_vInterfaces;

	ComponentMgr(Vector vInterfaces)
	{
		m_vInterfaces = vInterfaces;
	}

	public Vector listServerInterfaces()
	{
		return m_vInterfaces;
	}
}
