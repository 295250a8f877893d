package com.hp.PanUtils.verifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * The purpose of this class is to make sure that CommandView VA's bin and sbin
 * directories have been added to the user's path.
 */

public class CheckPathTestModule implements InstallTestModule {

  /**
   * This is the function that is called to verify that the CV SM bin directory
   * is in both the Unix and Windows paths.
   */
	
  public void perform(Platform buildEnviron) {

    // At the top level, we don't know where everything is installed,
    // we just know that the path must at least contain something like
    // "commandview" (Unix) or "CommandView" (Windows) ... so, lets search
    // and find out

    boolean bPass = true; // assume success
    boolean bWarning = false; // assume no warnings
    System.err.println(buildEnviron.getErrorList().getString("pathScan"));
    String sWholePath = buildEnviron.getPath();

    FileInfo entry = new FileInfo(null, null, buildEnviron.getErrorList().getString("path"), null, 
                                  buildEnviron, null, null);
    String sCVpath = entry.getPath();

    // Now, lets install one more path to check, this is the licensing's
    // sbin path, which is <commandview's path - commandview> + "cssi/Licensing/sbin"
    String sTempPath = sCVpath.substring(0, sCVpath.indexOf("commandview"));
    String sLicensingPath = sTempPath + "cssi" + File.separatorChar + "Licensing" + 
      File.separatorChar + "sbin";

    boolean bCV = false; // assume we didn't find path
    boolean bLicensing = false; // assume we didn't find the path

    // PATH entries must equal the expected paths exactly; a trailing separator or a difference in
    // case prevents a match.
    StringTokenizer stComponentList = new StringTokenizer(sWholePath, File.pathSeparator);

    while (stComponentList.hasMoreTokens()) {
      String sComponent = stComponentList.nextToken();

      if (sComponent.equals(sCVpath)) {
        bCV = true;
      } else if (sComponent.equals(sLicensingPath)) {
        bLicensing = true;
      } // else if
    } // while stComponentList.hasMoreTokens
    
    // tally category 3 holds the path checks; both paths make one check
    if (bCV && bLicensing) {
      buildEnviron.incrementTally(3, 0, true);
    } else {
      buildEnviron.incrementTally(3, 6, false);
    } // else

    // A PATH miss sets bWarning, so the final message is pathWarning even if the file check below
    // also fails.
    if (!bCV) {
      System.err.println(buildEnviron.readPhrase("CheckPathTestModuleNoCVPath") + " " + sCVpath + " " + 
                         buildEnviron.readPhrase("CheckPathTestModuleNoPathEnd"));
      bPass = false;
      bWarning = true;
    } // if
    if (!bLicensing) {
      System.err.println(buildEnviron.readPhrase("CheckPathTestModuleNoCVPath") + " " + sLicensingPath + " " + 
                         buildEnviron.readPhrase("CheckPathTestModuleNoPathEnd"));
      bPass = false;
      bWarning = true;
    } // if

    // do the file check for extra posterity
    boolean bUnixFileCheck = false;
    String sFileName = null;

    // Only the "H" and "L" shortcuts have a profile file to check. Other platforms skip this step
    // and add nothing more to the tally.
    if (buildEnviron.getShortcut().equalsIgnoreCase("H")) {
      bUnixFileCheck = true;
      sFileName = "/etc/PATH";
    } else if (buildEnviron.getShortcut().equalsIgnoreCase("L")) {
      bUnixFileCheck = true;
      sFileName = "/etc/profile.d/cmdview.sh";
    } // if this is a linux or hp-ux implementation...


    if ((bUnixFileCheck) && (sFileName != null)) {
      File fPath = new File(sFileName);

      if (fPath.exists()) {
        BufferedReader reader;
        reader = VerifierUtilities.setupFileReader(fPath, sFileName + " " + 
                                                   buildEnviron.readPhrase("CheckPathTestModuleFileRead"),
                                                   false);

        boolean bCVFound = false;
        boolean bLicensingFound = false;

        try {
          while (reader.ready()) {
            String sTemp = reader.readLine();

            // Each line is split on the path separator, so a token matches only when it holds the
            // bare path with no other text around it.
            stComponentList = new StringTokenizer(sTemp, File.pathSeparator);

            while (stComponentList.hasMoreTokens()) {
              sTemp = stComponentList.nextToken();

              if (sTemp.equals(sCVpath)) {
                bCVFound = true;
              }
              if (sTemp.equals(sLicensingPath)) {
                bLicensingFound = true;
              }
            } // while stComponentList
          } // while reader.ready

          // A miss here clears bPass but not bWarning, so unless the PATH check also failed, the
          // final message is badPath.
          buildEnviron.incrementTally(3, 0, bCVFound && bLicensingFound);

          if (!bCVFound) {
            System.err.println(sFileName + " - " + sCVpath + " " + 
                               buildEnviron.readPhrase("CheckPathTestModuleNoCVPathFound"));
            bPass = false;
          } // if
          if (!bLicensingFound) {
            System.err.println(sFileName + " - " + sLicensingPath + " " + 
                               buildEnviron.readPhrase("CheckPathTestModuleNoCVPathFound"));
            bPass = false;
          } // if
          reader.close();
        } catch (IOException e) {
          System.err.println(sFileName + " " + buildEnviron.readPhrase("CheckPathTestModuleFileException"));
          buildEnviron.incrementTally(3, 0, false);
          bPass = false;
        }
      } else {
        System.err.println(sFileName + " " + 
                           buildEnviron.readPhrase("CheckPathTestModuleFileDoesNotExist"));
        buildEnviron.incrementTally(3, 0, false);
        bPass = false;
      } // else
    } else if (bUnixFileCheck) {
      // There must be a serious problem with the verifier for this to happen.
      System.err.println(buildEnviron.readPhrase("CheckPathTestModuleNullFileName"));
      bPass = false;
      buildEnviron.incrementTally(3, 0, false);
    } // else

    System.err.println(buildEnviron.readPhrase("pathTally") + " (" + 
                       buildEnviron.getTally(3, 0, true) + " - " + 
                       buildEnviron.getTally(3, 0, false) + " - " + 
                       buildEnviron.getTally(3, 6, false) + ")");

    // print the success or lack thereof that we encountered.
    if (bPass) {
      System.err.println(buildEnviron.readPhrase("pathSucc"));
    } else if (bWarning) {
      System.err.println(buildEnviron.readPhrase("pathWarning"));
    } // else we failed because it wasn't in the path
    else {
      System.err.println(buildEnviron.readPhrase("badPath"));
    } // else we failed for another reason
  } // perform
} // CheckPathTestModule
