package com.hp.PanUtils.verifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * This class is used to read the installation specification files, and to produce lists of files to
 * be tested for existence and correctness.
 */
public class InstallSpecificationParser
{
	private static final int FIELDS_PER_LINE = 6;

    /**
     * This method is responsible for parsing the installation specification file, creating a FileInfo
     * object list from the entries contained therein.
     *
     * @param shortcut  The short name for the class in use (W, L, H)
     * @param inFile    The installation specification file that is being used to determine the files
     *                  to be tested
     * @param os        The platform class in use
     * @return          A list containing all of the files to be checked
     */
    public static ArrayList parseSpecFile(String shortcut, BufferedReader inFile, Platform os)
    {
        ArrayList files = new ArrayList();
        ResourceBundle errors = os.getErrorList();

        int lineNo = 0;
        // The flags below decide which platform-tagged lines are skipped.
        boolean bHPUX = shortcut.equalsIgnoreCase("H");
        boolean bH1 = false;
        boolean bH2 = false;
        boolean bWindows = shortcut.equalsIgnoreCase("W");
        boolean bOVSAM = false;
        boolean bManagementAppliance = false;

	// Get some information before we get started.
	if (bWindows) {
	    bOVSAM = Windows2kNT.isOVSAMstation();
	    bManagementAppliance = Windows2kNT.isManagementAppliance();
	}
	if (bHPUX) {
	    bH1 = os.getOSVersion().indexOf("11.11") > 0;
	    bH2 = os.getOSVersion().indexOf("11.23") > 0;
	}
	try
        {
	    os.getSubproduct();
	    // The leading "z" keeps every real match above index zero, so the "> 0" test below still
	    // finds a module listed first.
	    String sInstallModules = "z" + os.getInstallModules();
	    String sCurrentModule = null;
	    boolean bRelevantModule = false;

            while(inFile.ready())
            {
                String line = inFile.readLine();
                lineNo++;
                // A line holding "#" anywhere is cut there and is never taken as a module header,
                // even when it starts with "[".
                int comment = line.indexOf("#");
		int iLeftBracket  = line.indexOf("[");

                if(comment >= 0) {
                    line = line.substring(0, comment);
		} else if (iLeftBracket == 0) {
		// Handle a new module.
		    int iRightBracket = line.indexOf("]");
		    if (iRightBracket > 0) {
		    	// The header keeps its brackets, e.g. "[Core]". It is emptied so it yields no
		    	// tokens. Lines before the first header are ignored because bRelevantModule starts
		    	// false.
		    	sCurrentModule = line.trim();
			line = line.substring(0, 0);
			bRelevantModule = sInstallModules.indexOf(sCurrentModule) > 0;
		    }
		}
                // Data lines hold six '|' fields: platform, runtime, then the four FileInfo fields
                // in constructor order. Empty fields are skipped, so "a||b" counts two.
                StringTokenizer tokens = new StringTokenizer(line, "|");
		if (bRelevantModule && (tokens.countTokens() == FIELDS_PER_LINE)) {
		    String platform = tokens.nextToken().trim();
		    String sRuntime = tokens.nextToken().trim();
		    if (platform.indexOf(shortcut) >= 0) {
			// Skip files that belong to another HPUX version.
			if (bHPUX) {
			    // Plain "H" lines apply on every version. "H1" lines are dropped on 11.23 hosts
			    // and "H2" lines on 11.11 hosts.
			    if (bH1 && (platform.indexOf("H2") >= 0)) {
				// Is this a 11.11 host, and do we have an 11.23-only file?
				continue;
			    } else if (bH2 && (platform.indexOf("H1") >= 0)) {
				// Is this a 11.23 host, and do we have an 11.11-only file?
				continue;
			    }
			// Windows...
			} else if (bWindows) {
			    // "W1" lines are for non-OVSAM hosts, "W2" for OVSAM hosts, and "W3" for
			    // Management Appliances only.
			    if ((!bOVSAM) && (platform.indexOf("W2") >= 0)) {
				// Is this non-OVSAM, and do we have an OVSAM-only file.
				continue;
			    } else if (bOVSAM && (platform.indexOf("W1") >= 0)) {
				// Is this OVSAM, and do we have a non-OVSAM file.
				continue;
			    } else if ((!bManagementAppliance) && (platform.indexOf("W3") >= 0)) {
				// Is this not a Management Appliance, and do we have a Management Appliance-only file.
				continue;
			    }
			}
            		FileInfo info = new FileInfo(tokens.nextToken().trim(),
                	                             tokens.nextToken().trim(),
                        	                     tokens.nextToken().trim(),
                                                     tokens.nextToken().trim(),
						     os,
                                                     sCurrentModule,
                                                     sRuntime);
            		files.add(info);
		    }
		} else if (bRelevantModule && (tokens.countTokens() > 0)) {
                    // Wrong field counts are reported only inside relevant modules. The cast needs
                    // the reader to be an HpBufferedReader.
                    System.err.println(errors.getString("syntax1") + " " + 
			               ((HpBufferedReader)inFile).getFileName() +
		                       errors.getString("syntax2") + lineNo);
		}
            }
        }
        catch (IOException ioe)
        {
            System.out.println(errors.getString("installSpecError"));
        }
        return files;
    }
}
