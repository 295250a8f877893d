/*
 * Checks a running jcore service on the local host against expected values. The service name is
 * picked from the installed modules, a connection is made, and the server properties are parsed
 * into m_htKeyValues while the interface names go into m_sInterfaces. checkKeyValuePairs and
 * checkInterfaces then compare that shared state with expected lists. Those lists are built from
 * phrase resources chosen by OS version and installed components. Each pass or fail is recorded
 * through incrementTally(8, 4, ...) and reported on stderr, and connections are cached in m_sjcs
 * by host and service name.
 */
package com.hp.PanUtils.verifier;

import com.hp.jcore.framework.AdminIF;
import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.framework.SharedJCoreConnection;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class HostAgentTestModule implements InstallTestModule {

	/**
	 * Assigned only by perform, so the private methods must run after perform has set it.
	 */
	private Platform m_os;

	private ResourceBundle m_rbPhrases;

	/**
	 * Connections keyed by host name followed by service name; an entry is dropped once its
	 * connection status is non-zero.
	 */
	private Hashtable m_sjcs = new Hashtable(5);

	/**
	 * Set by determineServiceName and used both as SERVICE_NAME in the descriptor and as part of
	 * the cache key.
	 */
	private String m_sServiceName;

	/**
	 * Filled with trimmed keys and values by getHostInfo; checkKeyValuePairs removes each key it
	 * examines.
	 */
	private Hashtable m_htKeyValues = new Hashtable();

	/**
	 * Space-separated interface names appended by getHostInfo and never reset, so a second perform
	 * on the same instance appends the list again.
	 */
	private String m_sInterfaces = new String();

	/**
	 * The key and interface checks run only when the host info was read; success needs both checks
	 * to pass.
	 */
	public void perform(Platform os) {
		m_os = os;
		m_rbPhrases = m_os.getErrorList();
		boolean bOkay = true;
		boolean bKeyValue = false;
		boolean bInterfaces = false;
		System.err.println(m_os.readPhrase("jcoreServiceScan"));
		// Must come before getHostInfo, because getSJC builds its descriptor and cache key from
		// m_sServiceName.
		determineServiceName();
		// get the interface and check the keys & values and interfaces
		try {
			if (!getHostInfo()) {
				m_os.incrementTally(8, 4, false);
				System.err.println(m_os
						.readPhrase("hostAgentTestModuleGetJCoreInfo"));
				bOkay = false;
			} else {
				m_os.incrementTally(8, 4, true);
			}
		} catch (RemoteException re) {
			m_os.incrementTally(8, 4, false);
			System.err.println(m_os
					.readPhrase("hostAgentTestModuleRemoteException"));
			bOkay = false;
		} catch (UnknownHostException uhe) {
			m_os.incrementTally(8, 4, false);
			System.err.println(m_os
					.readPhrase("hostAgentTestModuleUnknownHostException"));
			bOkay = false;
		}
		if (bOkay) {
			// Both checks run even if the first fails, so every mismatch is printed.
			bKeyValue = checkKeyValuePairs();
			bInterfaces = checkInterfaces();
		}
		// The counts shown are totals for category (8, 4) over all checks so far, not just this
		// run.
		System.err.println(m_os.readPhrase("jcoreTally")
				+ " ("
				+ m_os.getTally(8, 4, true) + " - "
				+ m_os.getTally(8, 4, false) + ")");
		if (bKeyValue && bInterfaces)
			System.err.println(m_os.readPhrase("jcoreServiceSuccess"));

		else
			System.err.println(m_os.readPhrase("jcoreServiceFail"));
	}

	/**
	 * determine if we are dealing with the manager or the agent
	 */
	private void determineServiceName() {
		// Plain substring search of the installed-modules string for the managementStation phrase;
		// a match selects the manager service, otherwise the host agent.
		int iIndex = m_os.getInstallModules().indexOf(
				m_rbPhrases.getString("managementStation"));
		if (iIndex >= 0) {
			m_sServiceName = "HP SAN Manager";
		} else {
			m_sServiceName = "HP SAN Manager HostAgent";
		}
	}

	/**
	 * getSJC already tallies its own result, so a good connection adds two passes here and a
	 * failed one two failures.
	 */
	private AdminIF getAdmin() throws RemoteException, UnknownHostException {
		AdminIF aifResult = null;
		SharedJCoreConnection sjcResult = getSJC();
		if (sjcResult != null) {
			m_os.incrementTally(8, 4, true);
			aifResult = sjcResult.getAdminInterface();
		} else {
			m_os.incrementTally(8, 4, false);
			System.err.println(m_rbPhrases.getString("noSharedJcoreConnection"));
		}
		return aifResult;
	}

	/**
	 * get a shared jcore connection and check its connection status
	 * 
	 * @return SharedJCoreConnection or null
	 */
	private SharedJCoreConnection getSJC() throws UnknownHostException {
		SharedJCoreConnection sjcResult = null;
		// The target is always the local host by name; an unresolvable local name throws
		// UnknownHostException up to perform.
		String sHost = InetAddress.getLocalHost().getHostName();
		int timeout = 30000;
		ServiceDescriptor target = new ServiceDescriptor();
		target.setStringValue("SERVER_HOST", sHost);
		target.setStringValue("SERVICE_NAME", m_sServiceName);

		// For host "srv1" and service "HP SAN Manager", the cache key is "srv1HP SAN Manager".
		sjcResult = (SharedJCoreConnection) m_sjcs.get(sHost + m_sServiceName);
		if (sjcResult == null) {
			sjcResult = SharedJCoreConnection.createConnection(target, timeout);
			m_sjcs.put(sHost + m_sServiceName, sjcResult);
		}
		// a non-zero status means the connection is unusable
		int rc = sjcResult.getConnectionStatus();
		// A bad connection is shut down and evicted so that the next call creates a new one
		// instead of reusing it.
		if (rc != 0) {
			sjcResult.shutdown();
			sjcResult = null;
			m_sjcs.remove(sHost + m_sServiceName);
			m_os.incrementTally(8, 4, false);
			System.err.println(m_os
					.readPhrase("hostAgentTestModuleLoginFailure"));
		}
		if (sjcResult != null) {
			m_os.incrementTally(8, 4, true);
		}
		return sjcResult;
	}

	/**
	 * Returns false when no admin interface, connection or property text is found, and true
	 * otherwise, even if the interface list is empty.
	 */
	private boolean getHostInfo() throws RemoteException, UnknownHostException {
		AdminIF aifInterface = getAdmin();
		if (aifInterface == null) {
			m_os.incrementTally(8, 4, false);
			System.err.println(m_os
					.readPhrase("hostAgentTestModuleNoAdminIfFound"));
			return false;
		}
		m_os.incrementTally(8, 4, true);
		// Second connection lookup; after getAdmin succeeded it is normally served from m_sjcs
		// rather than created again.
		SharedJCoreConnection sjc = getSJC();
		if (sjc == null) {
			m_os.incrementTally(8, 4, false);
			System.err.println(m_os
					.readPhrase("hostAgentTestModuleNoSJCFound"));
			return false;
		}
		m_os.incrementTally(8, 4, true);
		String sTemp;
		String sKeyFlag = "Key=";
		String sKey = null;
		String sValue = null;

		sTemp = aifInterface.getServerProperties().toString();
		int iStart = sTemp.indexOf(sKeyFlag);
		// Text before the first "Key=" is dropped so the tokenizer starts on a "Key" token. Without
		// a "Key=" there are no properties.
		String sProperties = (iStart < 0) ? "" : sTemp.substring(iStart);
		// Each of '=', ':' and newline is a delimiter on its own. For text such as "Key=A:Value=B"
		// the tokens are Key, A, Value, B, and the loop keeps the second and fourth.
		StringTokenizer stKeyValues = new StringTokenizer(sProperties, "=:\n");
		if (stKeyValues.countTokens() == 0) {
			m_os.incrementTally(8, 4, false);
			System.err.println(m_os
					.readPhrase("hostAgentTestModuleKeyValuesEmpty"));
			return false;
		}
		m_os.incrementTally(8, 4, true);
		while (stKeyValues.hasMoreTokens()) {
			try {
				stKeyValues.nextToken();
				sKey = stKeyValues.nextToken();
				// For these two keys, tokens are skipped until one equals "Key" ignoring case, and
				// the key after it is used instead, so UniqueID and MANAGEMENT_SERVER_UID are
				// never stored.
				if ((sKey.equalsIgnoreCase("UniqueID")) || (sKey.equalsIgnoreCase("MANAGEMENT_SERVER_UID"))) {
					while (!(sKey = stKeyValues.nextToken().trim())
							.equalsIgnoreCase("Key"))
						;
					sKey = stKeyValues.nextToken();
				}
				stKeyValues.nextToken();
				sValue = stKeyValues.nextToken();
				m_htKeyValues.put(sKey.trim(), sValue.trim());
			} catch (NoSuchElementException nsee) {
				System.err
						.println(m_os
								.readPhrase("hostAgentTestModuleMissingKeyValue")
								+ sKey + "=" + sValue);
				break;
			}
		}
		Vector vInterfaces;
		// Each interface name is appended with a trailing space for the substring checks in
		// checkInterfaces.
		vInterfaces = sjc.getComponentMgr().listServerInterfaces();
		for (int i = 0; i < vInterfaces.size(); i++)
			m_sInterfaces = m_sInterfaces + vInterfaces.elementAt(i) + " ";
		// An empty interface list is tallied as a failure, but the method still returns true.
		if (vInterfaces.size() < 1) {
			m_os.incrementTally(8, 4, false);
			System.err.println(m_os
					.readPhrase("hostAgentTestModuleNoInterfaceFound"));
		} else
			m_os.incrementTally(8, 4, true);
		return true;
	}

	/**
	 * Builds a "::"-joined list of expected entries from phrases chosen by OS name, version and
	 * installed components. It checks SERVER_HOST, SERVER_NAME and USER.LANGUAGE by hand, then
	 * compares each "KEY==value" entry with the parsed properties.
	 */
	private boolean checkKeyValuePairs() {
		boolean bOkay = true;
		String sOsName = m_os.getOSVersion();
		String sComponents = m_os.getInstallModules();
		String sKeysAndValues = m_os
				.readPhrase("hostAgentTestModuleKeyValuePairsCommon");
		if (sOsName.indexOf("Windows") >= 0) {
			sKeysAndValues = sKeysAndValues
					+ "::"
					+ m_os
							.readPhrase("hostAgentTestModuleKeyValuePairsWindowsCommon");
			// A Windows version other than 2000 or 2003 marks the result false, but the common and
			// component entries are still checked.
			if (sOsName.indexOf("2000") >= 0) {
				sKeysAndValues = sKeysAndValues
						+ "::"
						+ m_os
								.readPhrase("hostAgentTestModuleKeyValuePairsWindows2000");
			} else if (sOsName.indexOf("2003") >= 0) {
				sKeysAndValues = sKeysAndValues
						+ "::"
						+ m_os
								.readPhrase("hostAgentTestModuleKeyValuePairsWindows2003");
			} else {
				System.err
						.println(m_os
								.readPhrase("hostAgentTestModuleKeyValueUnknownOSVersion")
								+ " " + sOsName);
				bOkay = false;
			}
			if (sComponents.indexOf("[OVSAM HOST AGENT]") >= 0) {
				sKeysAndValues = sKeysAndValues
						+ "::"
						+ m_os
								.readPhrase("hostAgentTestModuleKeyValuePairsWindowsHost");
			}
			if (sComponents
					.indexOf("[COMMON OVSAM MANAGEMENT STATION FILES]") >= 0) {
				sKeysAndValues = sKeysAndValues
						+ "::"
						+ m_os
								.readPhrase("hostAgentTestModuleKeyValuePairsWindowsOVSAM");
			}
		} else if (sOsName.indexOf("HP-UX") >= 0) {
			sKeysAndValues = sKeysAndValues
					+ "::"
					+ m_os
							.readPhrase("hostAgentTestModuleKeyValuePairsHpuxCommon");
			if (sOsName.indexOf("11.11") >= 0) {
				sKeysAndValues = sKeysAndValues
						+ "::"
						+ m_os
								.readPhrase("hostAgentTestModuleKeyValuePairsHpux11_11");
			} else if (sOsName.indexOf("11.00") >= 0) {
				sKeysAndValues = sKeysAndValues
						+ "::"
						+ m_os
								.readPhrase("hostAgentTestModuleKeyValuePairsHpux11_00");
			} else if (sOsName.indexOf("11.23") >= 0) {
				sKeysAndValues = sKeysAndValues
						+ "::"
						+ m_os
								.readPhrase("hostAgentTestModuleKeyValuePairsHpux11_23");
			} else {
				System.err
						.println(m_os
								.readPhrase("hostAgentTestModuleKeyValueUnknownOSVersion")
								+ " " + sOsName);
				bOkay = false;
			}
		} else if (sOsName.indexOf("Linux") >= 0) {
			sKeysAndValues = sKeysAndValues
					+ "::"
					+ m_os
							.readPhrase("hostAgentTestModuleKeyValuePairsLinuxCommon");
			// The "86 unknown", i686 and i386 forms all select the x86 phrase; any other
			// architecture with this kernel is treated as Itanium.
			if (sOsName.indexOf("2.4.21") >= 0) {
				if (sOsName.indexOf("86 unknown") >= 0) {
					sKeysAndValues = sKeysAndValues
							+ "::"
							+ m_os
									.readPhrase("hostAgentTestModuleKeyValuePairsLinuxAS3_0_x86");
				} else if (sOsName.indexOf("i686") >= 0) {
					sKeysAndValues = sKeysAndValues
							+ "::"
							+ m_os
									.readPhrase("hostAgentTestModuleKeyValuePairsLinuxAS3_0_x86");
				} else if (sOsName.indexOf("i386") >= 0) {
					sKeysAndValues = sKeysAndValues
							+ "::"
							+ m_os
									.readPhrase("hostAgentTestModuleKeyValuePairsLinuxAS3_0_x86");
				} else {
					sKeysAndValues = sKeysAndValues
							+ "::"
							+ m_os
									.readPhrase("hostAgentTestModuleKeyValuePairsLinuxAS3_0_Itanium");
				}

			} else if (sOsName.indexOf("2.4.9") >= 0) {
				if (sOsName.indexOf("86 unknown") >= 0) {
					sKeysAndValues = sKeysAndValues
							+ "::"
							+ m_os
									.readPhrase("hostAgentTestModuleKeyValuePairsLinuxAS2_1_x86");
				} else if (sOsName.indexOf("i686") >= 0) {
					sKeysAndValues = sKeysAndValues
							+ "::"
							+ m_os
									.readPhrase("hostAgentTestModuleKeyValuePairsLinuxAS2_1_x86");
				} else if (sOsName.indexOf("i386") >= 0) {
					sKeysAndValues = sKeysAndValues
							+ "::"
							+ m_os
									.readPhrase("hostAgentTestModuleKeyValuePairsLinuxAS2_1_x86");
				} else {
					sKeysAndValues = sKeysAndValues
							+ "::"
							+ m_os
									.readPhrase("hostAgentTestModuleKeyValuePairsLinuxAS2_1_Itanium");
				}
			} else {
				System.err
						.println(m_os
								.readPhrase("hostAgentTestModuleKeyValueUnknownOSVersion")
								+ " " + sOsName);
				bOkay = false;
			}

		} else {
			System.err
					.println(m_os.readPhrase("hostAgentTestModuleKeyValueUnknownOS")
							+ " " + sOsName);
			bOkay = false;
		}
		if (m_htKeyValues.containsKey("SERVER_HOST")) {
			String sTemp = (String) m_htKeyValues.get("SERVER_HOST");
			// SERVER_HOST passes only if VerifierUtilities.validIPNumber accepts its value.
			if (!VerifierUtilities.validIPNumber(sTemp)) {
				m_os.incrementTally(8, 4, false);
				System.err.println(m_os
						.readPhrase("hostAgentTestModuleServerHostInvalidIP")
								+ " " + sTemp);
				bOkay = false;
			} else {
				m_os.incrementTally(8, 4, true);
			}
			m_htKeyValues.remove("SERVER_HOST");
		} else {
			m_os.incrementTally(8, 4, false);
			System.err.println(m_os
					.readPhrase("hostAgentTestModuleMissingKey") + " SERVER_HOST");
			bOkay = false;
		}
		if (m_htKeyValues.containsKey("SERVER_NAME")) {
			String sTemp = (String) m_htKeyValues.get("SERVER_NAME");
			int iSlash = sTemp.indexOf("/");
			if (!VerifierUtilities.validIPNumber(sTemp.substring(iSlash + 1))) {
				m_os.incrementTally(8, 4, false);
				System.err.println(m_os
						.readPhrase("hostAgentTestModuleServerNameInvalidIP")
								+ " " + sTemp);
				bOkay = false;
			} else {
				m_os.incrementTally(8, 4, true);
			}
			m_htKeyValues.remove("SERVER_NAME");
		} else {
			m_os.incrementTally(8, 4, false);
			System.err.println(m_os
					.readPhrase("hostAgentTestModuleMissingKey") + " SERVER_NAME");
			bOkay = false;
		}
		if (m_htKeyValues.containsKey("USER.LANGUAGE")) {
			String sTemp = (String) m_htKeyValues.get("USER.LANGUAGE");
			// Passes for any value of two or more characters.
			if (sTemp.length() < 2) {
				m_os.incrementTally(8, 4, false);
				System.err.println(m_os
						.readPhrase("hostAgentTestModuleUserLanguageChars")
								+ " " + sTemp);
				bOkay = false;
			} else {
				m_os.incrementTally(8, 4, true);
			}
			m_htKeyValues.remove("USER.LANGUAGE");
		} else {
			m_os.incrementTally(8, 4, false);
			System.err.println(m_os
					.readPhrase("hostAgentTestModuleMissingKey") + " USER.LANGUAGE");
			bOkay = false;
		}
		// Each ':' is a delimiter, so "::" separates entries and empty pieces are skipped. An
		// entry cannot hold a colon, so '#' is written instead and turned back into ':' before
		// macro parsing.
		StringTokenizer stTokens = new StringTokenizer(sKeysAndValues, "::");
		while (stTokens.countTokens() > 0) {
			String sCannedValue = stTokens.nextToken().trim();
			int iEquals = sCannedValue.indexOf("==");
			// Each entry must contain "=="; "OS.ARCH==x86" gives key "OS.ARCH" and expected value
			// "x86".
			String sKey = sCannedValue.substring(0, iEquals);
			sCannedValue = sCannedValue.substring(iEquals + 2).trim();
			String sActualValue = (String) m_htKeyValues.get(sKey);
			if (sActualValue != null)
				sActualValue = sActualValue.trim();
			if (((sActualValue != null) && (sOsName.indexOf("Linux") >= 0))
					&& (sKey.indexOf("OS.VERSION") >= 0)) {
				// On Linux the OS.VERSION value is cut at the first dash, so "2.4.21-4.EL" becomes
				// "2.4.21".
				int iDash = sActualValue.indexOf("-");
				if (iDash >= 0)
					sActualValue = sActualValue.substring(0, iDash);
			}
			if (((sActualValue != null) && (sOsName.indexOf("Linux") >= 0))
					&& (sKey.indexOf("COMPONENT_GROUP") >= 0)) {
				// Removes the first "smp" unless it starts the value, so "2.4.21-4.ELsmp" becomes
				// "2.4.21-4.EL".
				int iSMP = sActualValue.indexOf("smp");
				if (iSMP > 0) {
					String sStart = sActualValue.substring(0, iSMP);
					String sEnd = sActualValue.substring(iSMP + 3);
					sActualValue = sStart + sEnd;
				}
			}
			if (sActualValue == null) {
				m_os.incrementTally(8, 4, false);
				System.err.println(m_os
						.readPhrase("hostAgentTestModuleMissingKey") + " " + sKey);
				bOkay = false;
			} else {
				// An expected value starting with "macro" goes to macroParser; a
				// NoSuchElementException from it counts as a mismatch.
				if (sCannedValue.indexOf("macro") == 0) {
					sCannedValue = sCannedValue.replaceAll("#", ":");
					boolean bResult = false;
					try {
						bResult = m_os.macroParser(sCannedValue, sActualValue);
					} catch (NoSuchElementException ne) {
						bResult = false;
					}
					m_os.incrementTally(8, 4, bResult);
					m_htKeyValues.remove(sKey);
					if (!bResult) {
						System.err
								.print(m_os
										.readPhrase("hostAgentTestModuleKeyValueMismatch")
										+ " "
										+ sKey
										+ " = "
										+ sActualValue + " ");
						System.err.println(m_os
								.readPhrase("hostAgentTestModuleKeyValueExpected")
								+ " " + sCannedValue);
						bOkay = false;
					}
				} else {
					// This test is containment: the actual value must appear inside the expected
					// text, so "i386 i686" accepts "i686" and an empty actual value passes.
					if (sCannedValue.indexOf(sActualValue) < 0) {
						m_htKeyValues.remove(sKey);
						System.err
								.print(m_os
										.readPhrase("hostAgentTestModuleKeyValueMismatch")
										+ " "
										+ sKey
										+ " = "
										+ sActualValue + " ");
						System.err.println(m_os
								.readPhrase("hostAgentTestModuleKeyValueExpected")
								+ " " + sCannedValue);
						m_os.incrementTally(8, 4, false);
						bOkay = false;
					} else {
						m_os.incrementTally(8, 4, true);
						m_htKeyValues.remove(sKey);
					}
				}
			}
		}
		return bOkay;
	}

	/**
	 * Builds a "::"-joined list of required interface names by OS and installed modules, then
	 * requires each one to appear in m_sInterfaces.
	 */
	private boolean checkInterfaces() {
		boolean bOkay = true;
		String sOsName = m_os.getOSVersion();
		String sInterfaces = m_os
				.readPhrase("hostAgentTestModuleCommonInterfaces");
		if (sOsName.indexOf("Windows") >= 0) {
			sInterfaces = sInterfaces
					+ "::"
					+ m_os.readPhrase("hostAgentTestModuleWebInterface");
			// On Windows m_os is cast to Windows2kNT, and host agent interfaces are required only
			// when getHostAgent returns non-null.
			Windows2kNT windows = (Windows2kNT) m_os;
			boolean bHostAgent = windows.getHostAgent() != null;
			if (bHostAgent)
				sInterfaces = sInterfaces
						+ "::"
						+ m_os
								.readPhrase("hostAgentTestModuleHostAgentInterfaces");

		} else if (sOsName.indexOf("HP-UX") >= 0) {
			sInterfaces = sInterfaces
					+ "::"
					+ m_os.readPhrase("hostAgentTestModuleWebInterface");
			sInterfaces = sInterfaces
					+ "::"
					+ m_os.readPhrase("hostAgentTestModuleHostAgentInterfaces");
		} else if (sOsName.indexOf("Linux") >= 0) {
			sInterfaces = sInterfaces
					+ "::"
					+ m_os.readPhrase("hostAgentTestModuleHostAgentInterfaces");
		}
		// A VA or JBOD server module adds the VA interface phrase to the list on any OS.
		if (m_os.getInstallModules().indexOf("[VA SERVER]") >= 0
				|| m_os.getInstallModules().indexOf("[JBOD SERVER]") >= 0) {
			sInterfaces = sInterfaces
					+ "::"
					+ m_os.readPhrase("hostAgentTestModuleVAInterfaces");
		}
		StringTokenizer stTokens = new StringTokenizer(sInterfaces, "::");

		while (stTokens.countTokens() > 0) {
			String sCannedValue = stTokens.nextToken().trim();
			// Substring match, so a required name also passes when it occurs inside a longer
			// reported name.
			if (m_sInterfaces.indexOf(sCannedValue) < 0) {
				m_os.incrementTally(8, 4, false);
				System.err
						.println(m_os
								.readPhrase("hostAgentTestModuleMissingInterface")
								+ " " + sCannedValue);
				bOkay = false;
			} else {
				m_os.incrementTally(8, 4, true);
			}
		}
		return bOkay;
	}
}
