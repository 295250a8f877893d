package com.hp.PanUtils.verifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Any UNIX operating system
 *
 */
 public abstract class Unix extends Platform
 {
	/**
	 * Construct the specific flavor to know its own unique operating system name
	 */
	public Unix(ResourceBundle errors, Properties system,
		String shortcut, BufferedReader console)
	{
		super(errors, system, shortcut, console);

		// Each root falls back to a fixed default whenever findPath cannot locate it.
		myEtcRoot = findPath(errors.getString("etcFind"));
		if (myEtcRoot == null)
			myEtcRoot = "/etc/opt/sanmgr";
		myOptRoot = findPath(errors.getString("optFind"));
		if (myOptRoot == null)
			myOptRoot = "/opt/sanmgr";
		myVarRoot = findPath(errors.getString("varFind"));
		if (myVarRoot == null)
			myVarRoot = "/var/opt/sanmgr";
	}

	/**
	 * Return the OS version
	 *
	 * @return String  how the OS is named
	 */
	public String getOSVersion()
	{
		return myOSVersion;
	}

	/**
	 * For UNIX systems this is a standard location.
	 * 
	 * @return String where to install
	 */
	public String getManRoot()
	{
		return "/usr/man";
	}

	/**
	 * The located etc root, /etc/opt/sanmgr if it could not be found
	 * 
	 * @return String where to install
	 */
	public String getEtcRoot()
	{
		return myEtcRoot;
	}

	/**
	 * The located opt root, /opt/sanmgr if it could not be found
	 * 
	 * @return String where to install
	 */
	public String getOptRoot()
	{
		return myOptRoot;
	}

	/**
	 * The located var root, /var/opt/sanmgr if it could not be found
	 * 
	 * @return String where to install
	 */
	public String getVarRoot()
	{
		return myVarRoot;
	}

	/**
	 * For UNIX systems this is a standard location, the slash directory
	 * 
	 * @return String where to install
	 */
	public String getSystemRoot()
	{
		return "/";
	}

	/**
	 * For UNIX systems this is a standard location, $root/opt/SMI-S/cimom
	 * 
	 * @return String where to install
	 */
	public String getCimom()
	{
		return "/opt/SMI-S/cimom";
	}

	/**
	 * For UNIX systems this is a standard location, $root/opt/sanmgr/SMI-S
	 * 
	 * @return String where to install
	 */
	public String getEVAProvider()
	{
		return "/opt/sanmgr/SMI-S";
	}

	/**
	 * On UNIX systems we issue a find to try to locate directory paths
	 * the user requests when he builds a component.
	 *
	 * @return String		if can't locate on this UNIX, return null
	 */
	private String findPath(String pathEnd)
	{
		try
		{
			Process proc = Runtime.getRuntime().exec("find / " + pathEnd + " | grep " + pathEnd);
			BufferedReader reader = new BufferedReader( new InputStreamReader( proc.getInputStream() ) );

			// Only the first output line is used, so the search is stopped after it.
			String retVal = reader.readLine();
			proc.destroy();

			// The root is the text before the first occurrence of pathEnd. For example, a line
			// "/a/b/x" with pathEnd "b/x" gives "/a/". With no output, readLine returns null and
			// the resulting exception makes this method return null. The same happens when the
			// line lacks pathEnd, since indexOf gives -1.
			return retVal.substring(0, retVal.indexOf(pathEnd));
		}
		catch(java.io.IOException ioe)
		{
		}
		catch(Exception e)
		{
		}
		
		return null;
	}

	/**
	 * On UNIX systems we ask the package manager for a list of all installed packages
	 * and keep the lines that mention HP packages or start with SMI-S.
	 *
	 * @params	String	command to execute to return the list of installed packages
	 *						using the preferred operating system package utility.  It
	 *						decompose to the following input lines - the one depending
	 *						on the OS in use.
	 * <br>swlist - e | grep HPUX				- Hewlett-Packard UX
	 * <br>pkginfo | grep HPUX					- SUN, SGI etc so far
	 * <br>rpm -qa | grep HPUX					- Linux generally
	 * <br>pkg_info | grep -i overlan		- BSD
	 * @return String[]	List of packages visible from the listing.
	 */
	protected String[] queryForInstalledModules(String sCommandLine)
	{
		// Stays null if the command is interrupted or fails with an I/O error. An empty array
		// means the command ran but no line matched.
		String[] saResult = null;

		try
		{
			ConsoleSession csModule = new ConsoleSession(sCommandLine, 20000, false);
			String sTemp = null;
			Vector vRecords = new Vector();

			while ( (sTemp = csModule.getNextLine(5000)) != null)
			{
				// A line is kept if it contains "HP" or "hp" anywhere, or starts with "SMI-S".
				// Mixed case such as "Hp" is not kept.
				if (sTemp.indexOf("HP") >= 0)
					vRecords.addElement(sTemp);
				else if (sTemp.indexOf("hp") >= 0)
					vRecords.addElement(sTemp);
				else if (sTemp.indexOf("SMI-S") == 0)
					vRecords.addElement(sTemp);
			}

			// All output has been drained before waiting for the command to finish.
			csModule.waitTillDone();
			vRecords.trimToSize();
			saResult = new String[vRecords.size()];

			for (int iIndex = 0; iIndex < saResult.length; ++iIndex)
				saResult[iIndex] = (String)vRecords.elementAt(iIndex);
		}
		catch (java.lang.InterruptedException ie)
		{
			System.err.println(readPhrase("unixIntError"));
		}
		catch (java.io.IOException ioe)
		{
			System.err.println(readPhrase("unixIOError"));
		}

		return saResult;
	}

	/**
	 * The pathname for the etc root.
	 */
	private  String	myEtcRoot;

	/**
	 * The pathname for the opt root.
	 */
	private  String	myOptRoot;

	/**
	 * The pathname for the var root.
	 */
	private  String	myVarRoot;
}
