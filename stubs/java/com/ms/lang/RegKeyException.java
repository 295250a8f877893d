/*
 * STAND-IN, not the real class: thrown by the RegKey stand-in when a key or value is not in its
 * file.
 */
package com.ms.lang;

public class RegKeyException extends Exception
{
	public RegKeyException(String sMessage)
	{
		super(sMessage);
	}
}
