package com.hp.PanUtils.verifier;

import java.io.BufferedReader;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * This class is used to check installed modules on a Linux machine.  If the modules are not
 * present in the correct format, errors will be reported.
 */
public class Linux extends Unix
{
    private String m_sModuleQuery = new String();
    private String[] m_saProductQuery;

    public Linux(ResourceBundle errors, Properties sys, BufferedReader in)
    {
        super(errors, sys, "L", in);
    }

    void fillInstallModulesList()
    {
		String sRequired = readPhrase("linuxRequiredIndicators");
		String sOptional = "";
    	m_saProductQuery = queryForInstalledModules(readPhrase("linuxModuleQuery"));
    	if (m_saProductQuery == null) {
			// Something went REALLY wrong.
			System.err.println(readPhrase("unixNullArray"));
    		return;
    	}

		// Check to see if this is EVA or VA.
		boolean bEVA = false;
		boolean bVA = false;
	    // The EVA and VA phrases are each appended at most once, tracked by the flags.
	    for (int iIndex = 0; iIndex < m_saProductQuery.length; iIndex++) {
	    	if (m_saProductQuery[iIndex] != null) {
	            if (m_saProductQuery[iIndex].indexOf("HPCVEVA") >= 0) {
					if (!bEVA) {
			    		sRequired += " " + readPhrase("linuxEVAIndicators");
						bEVA = true;
					}
				} else if (m_saProductQuery[iIndex].indexOf("HPCVVA") >= 0) {
					if (!bVA) {
			    		sRequired += " " + readPhrase("linuxVAIndicators");
						bVA = true;
					}
				}
			    StringTokenizer stTokens = new StringTokenizer(m_saProductQuery[iIndex].trim());
			    if (stTokens == null) {
			    	// Something went REALLY wrong.
			    	System.err.println(readPhrase("unixNullToken"));
			    } else if (stTokens.countTokens() == 0) {
			    	// Just an empty line.  No big deal.
			    	System.err.println(readPhrase("unixZeroTokens"));
			    } else {
					String sTemp = stTokens.nextToken();
					int iDash;
					// The name is cut at its first dash to drop the version: "foo-1.2" gives
					// "foo". For "SMI" names the search starts at index 4, so "SMI-S-1.0" gives
					// "SMI-S". A non-SMI token needs a dash, or substring throws.
					if (sTemp.indexOf("SMI") == 0) {
						String sTemp2 = sTemp.substring(4);
						iDash = sTemp2.indexOf("-") + 4;
					} else {
						iDash = sTemp.indexOf("-");
					}
					// The ":::" prefix keeps every name above index zero for the "> 0" test in
					// indicatorPresent.
					m_sModuleQuery += ":::" + sTemp.substring(0, iDash);
				}
	    	}
	    }
		loadAndQuery(sRequired, sOptional);
    }

    boolean indicatorPresent(Indicator indicator) {
    	boolean bFound = false;
    	// Expected form is "rpm++module++version", with '+' runs acting as separators.
    	StringTokenizer stTokens = new StringTokenizer(indicator.getIndicator(), "++");
    	String sModule = null;
    	if (stTokens == null) {
    		// Something went REALLY wrong.
    		System.err.println(readPhrase("linuxNullTokens"));
    	} else if (stTokens.countTokens() != 3) {
    		System.err.println(readPhrase("linuxWrongTokens"));
    	} else if (!stTokens.nextToken().equalsIgnoreCase("rpm")) {
    		System.err.println(readPhrase("linuxStartPhrase"));
    	} else {
    		sModule = stTokens.nextToken();
    		// This is a substring test, so a name contained in another module's name also counts
    		// as found.
    		bFound = m_sModuleQuery.indexOf(sModule) > 0;
    	}

        if (indicator.getRequired()) {
            incrementTally(10, 0, bFound);
            if (!bFound) {
		System.err.println(indicator.getIndicator() + readPhrase("indicatorMissing"));
	    } else {
		// If the module is listed, check the version of the product.
		checkVersion(sModule, stTokens.nextToken());
	    }
        }
        return bFound;
    }

    /**
     * The check passes when one raw line contains both strings. Version "1.2" also matches a line
     * holding "1.20".
     */
    private void checkVersion(String sModule, String sProductVersion) {
		boolean bFound = false;
		for (int iIndex = 0; iIndex < m_saProductQuery.length; iIndex++) {
			if ((m_saProductQuery[iIndex].indexOf(sModule) >= 0) &&
			    (m_saProductQuery[iIndex].indexOf(sProductVersion) >= 0) ) {
				bFound = true;
				break;
			}
		}
		// Did not find the module, or did not find the correct version.
		if (!bFound) {
			// The pass counted in indicatorPresent is taken back and recorded with the other tally
			// arguments instead.
			decrementTally(10, 0, true);
			incrementTally(10, 6, false);
			System.err.println(readPhrase("linuxModuleWarning1") + " (" + sModule + " - " + sProductVersion + ")");
			System.err.println(readPhrase("linuxModuleWarning2") + " " + sModule);
		}
	}
}
