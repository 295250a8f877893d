/*
 * Windows flavour of Platform. The constructor reads the system root, the OS version plus its
 * service pack, the install path and its drive letter, and a set of optional product locations
 * from the registry through RegKey32. The getters then return those cached strings.
 * readRegistryString turns each lookup failure into either a logged message or a silent null.
 * fillInstallModulesList hands the Windows required and optional indicator phrases to
 * loadAndQuery. indicatorPresent tests one registry indicator at a time and updates tally row 10.
 * Three static probes report whether particular registry values can be read.
 */
package com.hp.PanUtils.verifier;

import java.io.BufferedReader;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class Windows2kNT extends Platform {

    private String myRoot;
    private String myPath;
    private String myCIMOM;
    private String myEVAProvider;
    private String myVAProvider;
    private String myCVEVA;
    private String myCVSDM;
    private String myHostAgent;
    private String myDial;
    private String myManagementStation;
    private String myDrive;

    /**
     * myDrive is taken from the install path. Any of the values may be null when their registry
     * entries are absent.
     */
    public Windows2kNT(ResourceBundle errors, Properties system, BufferedReader in) {
        super(errors, system, "W", in); // W for Windows
        // The system root and OS version lookups pass bIgnorable false, so a missing key prints
        // its phrase to System.err and leaves the field null.
        myRoot = readRegistryString(readPhrase("pathHome"), readPhrase("systemKey"), readPhrase("systemVal"), readPhrase("noSystem"), false);
        myOSVersion = readRegistryString(readPhrase("pathHome"), readPhrase("osVerKey"), readPhrase("osVerVal"), readPhrase("noOSName"), false);
        // The service pack is optional. When it can't be read nothing is logged and the version
        // stays bare; otherwise it is appended, e.g. "5.0 - Service Pack 4".
        String sServicePack = readRegistryString(readPhrase("pathHome"), readPhrase("spVerKey"), readPhrase("spVerVal"), readPhrase("noServicePack"), true);
        if (sServicePack != null) {
            myOSVersion += " - " + sServicePack;
        }

        // The install path is not ignorable, so its absence is logged. getEtcRoot, getOptRoot and
        // getVarRoot all return this same value, null included.
        myPath = readRegistryString(readPhrase("pathHome"), readPhrase("pathKey"), readPhrase("pathVal"), readPhrase("noRoot"), false);
        // myPath, when it can be read, holds at least two characters, e.g. "C:\sanmgr" gives "C:".
        if (myPath != null) {
            myDrive = myPath.substring(0, 2);
        }
        // These locations pass bIgnorable true, so a missing key leaves the field null without
        // output, and the matching getter then returns null.
        myCVEVA = readRegistryString(readPhrase("pathHome"), readPhrase("pathKey"), readPhrase("pathEVA"), readPhrase("noEVA"), true);
        myCVSDM = readRegistryString(readPhrase("pathHome"), readPhrase("pathKey"), readPhrase("pathSDM"), readPhrase("noSDM"), true);
        myCIMOM = readRegistryString(readPhrase("pathHome"), readPhrase("cimomKey"), readPhrase("cimomVal"), readPhrase("noCimom"), true);
        myEVAProvider = readRegistryString(readPhrase("pathHome"), readPhrase("evaProviderKey"), readPhrase("evaProviderVal"), readPhrase("noEVAProvider"), true);
        myVAProvider = readRegistryString(readPhrase("pathHome"), readPhrase("vaProviderKey"), readPhrase("vaProviderVal"), readPhrase("noVAProvider"), true);
        myHostAgent = readRegistryString(readPhrase("pathHome"), readPhrase("hostAgentKey"), readPhrase("hostAgentVal"), readPhrase("noHostAgent"), true);
        myDial = readRegistryString(readPhrase("pathHome"), readPhrase("dialKey"), readPhrase("dialVal"), readPhrase("noDial"), true);
        myManagementStation = readRegistryString(readPhrase("pathHome"), readPhrase("managementStationKey"), readPhrase("managementStationVal"), readPhrase("noManagementServer"), true);
    }

    /**
     * Only a RegKey32Exception, meaning the key is absent, can be silenced by bIgnorable; the
     * three reflection exceptions are always printed after sLog. Each caught failure returns null,
     * so callers test for null rather than catch.
     */
    private static String readRegistryString(String sRoot, String sFolder, String sNode, String sLog, boolean bIgnorable) {
        String sResult = null;
        try {
            RegKey32 key = new RegKey32(sRoot, sFolder);
            sResult = key.getValue(sNode).toString();
        } catch (RegKey32Exception e) {
            if (!bIgnorable) {
                System.err.println(sLog + " - RegKey32Exception");
            }
        } catch (IllegalAccessException e) {
            System.err.println(sLog + " - IllegalAccessException");
        } catch (NoSuchFieldException e) {
            System.err.println(sLog + " - NoSuchFieldException");
        } catch (ClassNotFoundException e) {
            System.err.println(sLog + " - ClassNotFoundException");
        }
        return sResult;
    }

    /**
     * The shared loading logic lives in loadAndQuery, inherited from Platform; this class only
     * supplies the Windows phrase names.
     */
    void fillInstallModulesList() {
        String sRequired = readPhrase("windowsRequiredIndicators");
        String sOptional = readPhrase("windowsOptionalIndicators");
        loadAndQuery(sRequired, sOptional);
    }

    boolean indicatorPresent(Indicator indicator) {
        boolean bFound = false;
        boolean bPresentWithWrongValue = false;
        // StringTokenizer treats "++" as a set of delimiter characters, so the text is split on
        // '+' signs. It must give exactly five fields: the word registry, the root key, the
        // folder, the value name and the wanted value, e.g.
        // "registry++HKEY_LOCAL_MACHINE++SOFTWARE\X++Version++1.0".
        StringTokenizer stTokens = new StringTokenizer(indicator.getIndicator(), "++");
        if (stTokens == null) {
            System.err.println(readPhrase("winNullTokens"));
        } else if (stTokens.countTokens() != 5) {
            System.err.println(readPhrase("winWrongTokens"));
        } else if (!stTokens.nextToken().equalsIgnoreCase("registry")) {
            System.err.println(readPhrase("winStartPhrase"));
        } else {
            String sRootKey = stTokens.nextToken();
            String sFolderKey = stTokens.nextToken();
            String sNodeKey = stTokens.nextToken();
            String sDesiredValue = stTokens.nextToken();
            try {
                RegKey32 key = new RegKey32(sRootKey, sFolderKey);
                String sActualValue = key.getValue(sNodeKey).toString();
                // A wanted value starting with "macro:" is handed to macroParser together with the
                // actual value. Any other value is compared case-insensitively, so "YES" matches
                // "yes".
                if (sDesiredValue.indexOf("macro:") == 0) {
                    bFound = macroParser(sDesiredValue, sActualValue);
                } else {
                    bFound = sDesiredValue.equalsIgnoreCase(sActualValue);
                }
                // Reaching this point means the key and value were read, so a mismatch marks the
                // indicator as present with the wrong value.
                if (!bFound) {
                    bPresentWithWrongValue = true;
                }
            } catch (RegKey32Exception e) {
                // key not present; bFound stays false
            } catch (IllegalAccessException e) {
                System.err.println(indicator.getIndicator() + " - IllegalAccessException");
            } catch (NoSuchFieldException e) {
                System.err.println(indicator.getIndicator() + " - NoSuchFieldException");
            } catch (ClassNotFoundException e) {
                System.err.println(indicator.getIndicator() + " - ClassNotFoundException");
            }
        }
        // Required indicators always add to row 10, column 0 of the tally, recorded as pass or
        // fail according to bFound, and are printed when missing.
        if (indicator.getRequired()) {
            incrementTally(10, 0, bFound);
            if (!bFound) {
                System.err.println("\t" + indicator.getIndicator() + "\n\t" + readPhrase("indicatorMissing"));
            }
        } else if (bPresentWithWrongValue) {
            incrementTally(10, 0, bFound);
            System.err.println("\t" + indicator.getIndicator() + "\n\t" + readPhrase("indicatorPresentWrongValue"));
            bFound = true;
        }
        return bFound;
    }

    /**
     * No man-page root on Windows, so callers always get null.
     */
    public String getManRoot() {
        return null;
    }

    public String getEtcRoot() {
        return myPath;
    }

    public String getOptRoot() {
        return myPath;
    }

    public String getVarRoot() {
        return myPath;
    }

    public String getSystemRoot() {
        return myRoot;
    }

    public String getOSVersion() {
        return myOSVersion;
    }

    /**
     * Returns the same system root as getSystemRoot.
     */
    public String getWinSys() {
        return myRoot;
    }

    public String getCimom() {
        return myCIMOM;
    }

    public String getEVAProvider() {
        return myEVAProvider;
    }

    public String getVAProvider() {
        return myVAProvider;
    }

    public String getCVEVA() {
        return myCVEVA;
    }

    public String getCVSDM() {
        return myCVSDM;
    }

    public String getHostAgent() {
        return myHostAgent;
    }

    public String getDial() {
        return myDial;
    }

    public String getManagementStation() {
        return myManagementStation;
    }

    /**
     * Each probe passes bIgnorable true, so a missing key yields false without output. The probe
     * is true whenever the value can be read, whatever it holds.
     */
    static boolean isOVSAMstation() {
        String sValue = readRegistryString("HKEY_LOCAL_MACHINE", "SOFTWARE\\Hewlett-Packard\\OpenView Storage Area Manager\\HP OpenView SAM ManagementServer", "Version", "", true);
        return sValue != null;
    }

    static boolean isManagementAppliance() {
        String sValue = readRegistryString("HKEY_LOCAL_MACHINE", "SOFTWARE\\Compaq\\ManagementAppliance", "HWVersion", "", true);
        return sValue != null;
    }

    static boolean isOVSAMhostagent() {
        String sValue = readRegistryString("HKEY_LOCAL_MACHINE", "SOFTWARE\\Hewlett-Packard\\OpenView Storage Area Manager\\HP OpenView SAM HostAgent", "Version", "", true);
        return sValue != null;
    }


    
}
