package com.hp.PanUtils.verifier;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * The operating system under test: its phrases, roots, install modules, file list and the tallies
 * that every check adds to.
 */
public abstract class Platform
{
	/** Rows 0 to 10; columns 0, 2, 4 and 6, each followed by its false counter. */
	private int[][] m_iaTally = new int[11][8];

	private ResourceBundle m_rbErrors;
	private Properties m_pSystem;
	private String m_sShortcut;
	private BufferedReader m_brConsole;
	private String m_sInstallModules = "";
	private boolean m_bScanned = false;
	private ArrayList m_alFiles = null;

	/** os.name, os.version and os.arch, space-separated; Windows2kNT sets the registry's version. */
	protected String myOSVersion;

	public Platform(ResourceBundle errors, Properties system, String shortcut, BufferedReader console)
	{
		m_rbErrors = errors;
		m_pSystem = system;
		m_sShortcut = shortcut;
		m_brConsole = console;
		myOSVersion = system.getProperty("os.name") + " " + system.getProperty("os.version") +
			" " + system.getProperty("os.arch");
	}

	public abstract String getOSVersion();

	public abstract String getOptRoot();

	public abstract String getSystemRoot();

	public abstract String getCimom();

	abstract void fillInstallModulesList();

	abstract boolean indicatorPresent(Indicator indicator);

	public String readPhrase(String sKey)
	{
		return m_rbErrors.getString(sKey);
	}

	public ResourceBundle getErrorList()
	{
		return m_rbErrors;
	}

	public Properties getProperties()
	{
		return m_pSystem;
	}

	public String getShortcut()
	{
		return m_sShortcut;
	}

	/** The PATH of the environment. */
	public String getPath()
	{
		return System.getenv("PATH");
	}

	public int getTally(int iRow, int iColumn, boolean bPass)
	{
		return m_iaTally[iRow][iColumn + (bPass ? 0 : 1)];
	}

	public void incrementTally(int iRow, int iColumn, boolean bPass)
	{
		m_iaTally[iRow][iColumn + (bPass ? 0 : 1)]++;
	}

	public void decrementTally(int iRow, int iColumn, boolean bPass)
	{
		m_iaTally[iRow][iColumn + (bPass ? 0 : 1)]--;
	}

	public int getTallyArraySize()
	{
		return m_iaTally.length;
	}

	/**
	 * Each indicator is "indicator***modules". Lists are joined with spaces and both parts may
	 * hold spaces, so a token holding "++" starts a new indicator once the one before has its
	 * "***"; any other token goes on with the one before.
	 */
	void loadAndQuery(String sRequired, String sOptional)
	{
		String[] saLists = { sRequired, sOptional };
		for (int iList = 0; iList < saLists.length; iList++) {
			ArrayList alIndicators = new ArrayList();
			StringTokenizer stTokens = new StringTokenizer(saLists[iList]);
			String sCurrent = null;
			while (stTokens.hasMoreTokens()) {
				String sToken = stTokens.nextToken();
				if (sCurrent == null) {
					sCurrent = sToken;
				} else if ((sToken.indexOf("++") >= 0) && (sCurrent.indexOf("***") >= 0)) {
					alIndicators.add(sCurrent);
					sCurrent = sToken;
				} else {
					sCurrent += " " + sToken;
				}
			}
			if (sCurrent != null) {
				alIndicators.add(sCurrent);
			}
			Iterator itIndicators = alIndicators.iterator();
			while (itIndicators.hasNext()) {
				Indicator indicator = new Indicator();
				indicator.setIndicatorAndComponents((String)itIndicators.next());
				indicator.setRequired(iList == 0);
				if (indicatorPresent(indicator)) {
					m_sInstallModules += indicator.getComponents();
				}
			}
		}
	}

	public String getInstallModules()
	{
		return m_sInstallModules;
	}

	/**
	 * Runs the indicator scan once, which decides the subproduct and the install modules.
	 */
	public String getSubproduct()
	{
		if (!m_bScanned) {
			m_bScanned = true;
			fillInstallModulesList();
		}
		return m_sInstallModules;
	}

	/** The install specification's entries for this platform, parsed once. */
	public ArrayList getFileList()
	{
		if (m_alFiles == null) {
			m_alFiles = InstallSpecificationParser.parseSpecFile(getShortcut(), m_brConsole, this);
		}
		return m_alFiles;
	}

	/** The entries whose type holds "I" after its first character. */
	public ArrayList getIgnoreFileList()
	{
		ArrayList alIgnore = new ArrayList();
		Iterator itFiles = getFileList().iterator();
		while (itFiles.hasNext()) {
			FileInfo info = (FileInfo)itFiles.next();
			if (info.getType().indexOf("I") > 0) {
				alIgnore.add(info);
			}
		}
		return alIgnore;
	}

	/**
	 * Checks an actual value against "macro:name[:argument]": "ip" wants a dotted address,
	 * "prefix:text" a value that starts with text; any other name fails. A missing argument
	 * throws NoSuchElementException.
	 */
	public boolean macroParser(String sDesired, String sActual)
	{
		StringTokenizer stMacro = new StringTokenizer(sDesired, ":");
		stMacro.nextToken();
		String sName = stMacro.nextToken();
		if (sName.equals("ip")) {
			return VerifierUtilities.validIPNumber(sActual);
		} else if (sName.equals("prefix")) {
			String sPrefix = stMacro.nextToken();
			return (sActual != null) && sActual.startsWith(sPrefix);
		}
		return false;
	}
}
