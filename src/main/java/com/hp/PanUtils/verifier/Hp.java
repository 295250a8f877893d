package com.hp.PanUtils.verifier;

import java.io.BufferedReader;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Module check for shortcut "H". The required indicator list grows with what the manager listing
 * shows, and each indicator is then looked up in the product listing.
 */
public class Hp extends Unix {
  private String m_sModuleQuery = new String();
  private String[] m_saProductQuery;

  public Hp(ResourceBundle errors, Properties sys, BufferedReader in) {
    super(errors, sys, "H", in);
  }

  void fillInstallModulesList() {
    String sRequired = readPhrase("hpuxRequiredIndicators");
    String sOptional = "";
    String[] saManagerQuery = queryForInstalledModules(readPhrase("hpuxModuleQueryManager"));
    if (saManagerQuery == null) {
		// Something went REALLY wrong.
		System.err.println(readPhrase("unixNullArrayManager"));
    	return;
    }
    // Kept in a field because checkVersion scans these raw lines again later.
    m_saProductQuery = queryForInstalledModules(readPhrase("hpuxModuleQueryProduct"));
    if (m_saProductQuery == null) {
		// Something went REALLY wrong.
		System.err.println(readPhrase("unixNullArrayProduct"));
    	return;
    }

    // First, figure out if this is EVA or VA
    for (int iIndex = 0; iIndex < saManagerQuery.length; iIndex++) {
    	if (saManagerQuery[iIndex] != null) {
            // Every matching line appends its phrase again, and EVA and VA lines can both be
            // present, so both indicator sets may be required.
            if (saManagerQuery[iIndex].indexOf("# CMDVIEWEVA") >= 0) {
		    	sRequired += " " + readPhrase("hpuxEVAIndicators");
            } else if (saManagerQuery[iIndex].indexOf("# CMDVIEWSDM") >= 0) {
		    	sRequired += " " + readPhrase("hpuxVAIndicators");
            }
    	}
    }

    // Second, figure out what is actually present.
    for (int iIndex = 0; iIndex < m_saProductQuery.length; iIndex++) {
    	if (m_saProductQuery[iIndex] != null) {
		    StringTokenizer stTokens = new StringTokenizer(m_saProductQuery[iIndex].trim());
		    if (stTokens == null) {
				// Something went REALLY wrong.
				System.err.println(readPhrase("unixNullToken"));
		    } else if (stTokens.countTokens() == 0) {
				// Just an empty line.  No big deal.
				System.err.println(readPhrase("unixZeroTokens"));
		    } else {
				// Only the first token of each line is kept, each behind ":::". Lines "A 1.0" and
				// "B 2.0" give ":::A:::B", so every real name sits at an index above zero.
				m_sModuleQuery += ":::" + stTokens.nextToken();
		    }
    	}
    }
    loadAndQuery(sRequired, sOptional);
  }

  boolean indicatorPresent(Indicator indicator) {
    boolean bFound = false;
    // "++" is a delimiter set, so any run of '+' splits. "swlist++B1++1.0" gives the three tokens
    // "swlist", "B1" and "1.0".
    StringTokenizer stTokens = new StringTokenizer(indicator.getIndicator(), "++");
    String sModule = null;
    if (stTokens == null) {
		// Something went REALLY wrong.
		System.err.println(readPhrase("hpuxNullTokens"));
    } else if (stTokens.countTokens() != 3) {
		System.err.println(readPhrase("hpuxWrongTokens"));
    } else if (!stTokens.nextToken().equalsIgnoreCase("swlist")) {
		System.err.println(readPhrase("hpuxStartPhrase"));
    } else {
		sModule = stTokens.nextToken();
		// This is a substring test. A name contained in another module's name also counts as
		// found.
		bFound = m_sModuleQuery.indexOf(sModule) > 0;
    }

    if (indicator.getRequired()) {
      // Only required indicators are tallied and version-checked.
      incrementTally(10, 0, bFound);
      if (!bFound) {
				System.err.println(indicator.getIndicator() + readPhrase("indicatorMissing"));
      } else {

		// Third, if the module is listed, find the version of the product.
		String sProductVersion = determineVersion(sModule, stTokens.nextToken());

		// Fourth, see if this is the correct version, and return the results.
		checkVersion(sModule, sProductVersion);
      }
    }
    return bFound;
  }

	// This thing is highly convoluted because it covers so many different possibilities.
	private String determineVersion(String sModule, String sProductVersion) {
	    // Without "||" the spec is returned unchanged. "11.i@@1.0||11.23@@2.0" gives "1.0" on
	    // 11.11 or 11.00 and "2.0" on 11.23. If no alternative matches, the whole spec comes back.
	    if (sProductVersion.indexOf("||") > 0) {
			// This is a product that differs between OS versions.  Is this OS 11i?  1123?
			boolean b11i = false;
			boolean b1123 = false;
			if (getOSVersion().indexOf("11.11") >= 0) {
				b11i = true;
			} else if (getOSVersion().indexOf("11.23") >= 0) {
				b1123 = true;
			} else if (getOSVersion().indexOf("11.00") >= 0) {
				b11i = true; // All 11.00 OSs should be correct with 11i, if they are going to be correct.
			} else {
				System.err.println(readPhrase("hpuxProductUnknownOS") + " " + sModule);
			}

			// Find the tokens that represent the OS versions, and cut them apart to determine the product version.
		    StringTokenizer stOS = new StringTokenizer(sProductVersion, "||");
			while (stOS.hasMoreTokens()) {
		    	String sTemp = stOS.nextToken();
				if (b11i) {
					// Look for "11.i" and use that...if this is 11i.
					if (sTemp.indexOf("11.i") >= 0) {
				    	StringTokenizer stVersion = new StringTokenizer(sTemp, "@@");
						sTemp = stVersion.nextToken(); // Don't care what this is.
						// Each alternative needs text after "@@", or nextToken throws
						// NoSuchElementException.
						sProductVersion = stVersion.nextToken();
						break;
					}
				} else if (b1123) {
					// Look for "11.23" and use that...if this is 1123.
					if (sTemp.indexOf("11.23") >= 0) {
				    	StringTokenizer stVersion = new StringTokenizer(sTemp, "@@");
						sTemp = stVersion.nextToken(); // Don't care what this is.
						sProductVersion = stVersion.nextToken();
						break;
					}
				} else {
					// Unknown OS, or missing this entry.  Reset the installed product, so that the warnings will be generated.
					System.err.println(readPhrase("hpuxProductByOS") + " " + sModule);
					sProductVersion = "";
					break;
				}
			}
	    }
	    return sProductVersion;
	}

	/**
	 * The check passes when a single raw product line contains both the module and the version as
	 * substrings.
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
			System.err.println(readPhrase("hpuxProductWarning1") + " (" + sModule + " - " + sProductVersion + ")");
			System.err.println(readPhrase("hpuxProductWarning2") + " " + sModule);
		}
	}
}
