package com.hp.PanUtils.verifier;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
*  This utility checks the validity of the installation.  The
*  utility does not perform any array management or array
*  monitoring functions.  It does verify the file laydown, paths,
*  processes, some basic framework, plus other capabilities that
*  vary by operating system.<br><br>
*  Usage: "installVerify" - to perform verification<br>
*  Usage: "installVerify -extra" - to find ancillary files and
*  directories such as core dumps and peculiar file names<br><br>
*  This command line utility has no screen based output.  After
*  invoking the utility, the next item on the screen should be
*  the command prompt.<br>
*  All output is written to &lt;installdir&gt;\commandview\client\
*  logs\verifier.log on Windows systems or
*  /opt/sanmgr/commandview/client/logs/verifier.log on HP-UX or
*  Linux systems.<br><br>
*  The output file is appended during each run.  The file gets
*  created with the first run if it is not already present.<br><br>
*
*  This is not an expert system but it is meant to be used as
*  a tool to verify the basic installation looks good before
*  moving on to runtime functionality.  It assists in this area
*  by performing many mundane checks and posting errors when
*  detected discrepancies are noted.
*
*/

public class Verifier {
    //  member variables
    protected static Process p;         // a Process object (general used)
    private File m_fTemp;               // The temp file to combine build specs


    /**
    *  The primary function of this class where all the work gets
    *  done.<br><br>
    *  This initial section performs the first output to the log file.
    *
    *  @param logFile  String, name of the log file
    *  @param errors   java.util.ResourceBundle, the localizable phrases
    *  @param uninst   boolean, don't care
    *  @param bExtra   boolean, Flag to indicate extra files and
    *  directories should be searched.
    */


    public void verify (String logFile, ResourceBundle errors, boolean uninst, boolean bExtra) {
        long lStart = System.currentTimeMillis();
        // m_fTemp must already be filled by installSpecificationFile. A missing file ends the
        // process with status 0.
        BufferedReader inFile = VerifierUtilities.setupFileReader(m_fTemp, errors.getString("haltProp"), true);
        File myTempFile = null;
        String error = null;
        boolean pipeToFile = false;
        try
        {
            // A null log path and a failed log open both fall back to a temp file. The temp file's
            // contents are copied to stdout after the summary.
            if (logFile == null) {
                error = errors.getString("noTemp");
                throw new IOException();
            } else {
                error = errors.getString("logToErr");
                setupLogToStdErr(logFile);
            }
        }
        catch (IOException ioe)
        {
            // If even the temp file cannot be made, stderr is pointed at stdout and nothing is
            // replayed.
            try
            {
                myTempFile = File.createTempFile("kth","tmp");
                myTempFile.deleteOnExit();
                System.setErr(new PrintStream(new FileOutputStream(myTempFile)));
                pipeToFile = true;
            }
            catch (IOException ioexcept) { 
                System.err.println(error); 
                System.setErr(System.out);
            }
        }
        printDate();
        Platform os = PlatformFactory.getPlatform(errors, inFile);
        writeSysName(errors);
        System.err.println(os.readPhrase("osName") + " " +
            os.getOSVersion());
        System.err.println(os.readPhrase("cvHome") + " " +
            os.getOptRoot());
        System.err.println(os.readPhrase("cvVersion"));
        // print, not println, so no line break is added after the version text.
        System.err.print(getSoftwareVersion());
        InstallTestModuleCollection toRun = new InstallTestModuleCollection(os, errors, uninst, bExtra);
        System.err.println(os.readPhrase("indicatorScan"));
        // Indicator results are kept in tally row 10, column 0: true counts found and false counts
        // missing. These totals also roll into the overall install counts below.
        System.err.println(os.readPhrase("indicatorsRequired") +
            " (" + os.getTally(10, 0, true) +
            " - " + os.getTally(10, 0, false) +
            " - " + os.getTally(10, 6, false) + ")");

	// The kernel parameter report runs only when the OS version text begins with "HP-UX".
	String hpux = os.getOSVersion();
	if (hpux.startsWith("HP-UX"))
	{
		String stCommand = "kmtune";
		System.err.println("\nThe Required Kernel Parameters : ");
		System.err.println("max_thread_proc                >= 256 ");
		System.err.println("nkthread                       =  2*max_thread_proc");

		System.err.println("\nThe Actual Kernel Parameters are : "); 
		try
		{
			Runtime runtime = Runtime.getRuntime();
			String line = "";    
			p = runtime.exec(stCommand);
			InputStream inStream = p.getInputStream();
			DataInputStream  dataIn = new DataInputStream (inStream);

			// Reads kmtune output to end of stream and echoes only the two thread-related
			// parameter lines.
			while ((line = dataIn.readLine()) != null) 
			{
				if (line.startsWith("nkthread") || line.startsWith("max_thread_proc"))
					System.err.println(line);
			}
			dataIn.close();
			p.destroy();
			System.err.print("\n");
		}
		catch (IOException ioe) { System.out.println("IOException occurred when executing ");} 
	} 

        // Success means no required indicator was missing, whatever the optional results.
        if (os.getTally(10, 0, false) == 0) {
            System.err.println(os.readPhrase("indicatorScanSuccess"));
        } else {
            System.err.println(os.readPhrase("indicatorScanFailure"));
        }
        Iterator runList = toRun.iterator();
        while (runList.hasNext()) {
            ((InstallTestModule)runList.next()).perform(os);
        }
        long lEnd = System.currentTimeMillis();
        // Example: 125400 ms gives 125 s, printed as "2:5" (seconds are not zero-padded). A zero
        // delta prints no time line.
        long lDelta = lEnd - lStart;
        if (lDelta > 0) {
            long lTotalSeconds = lDelta / 1000;
            long lMinutes = lTotalSeconds / 60;
            long lSeconds = lTotalSeconds % 60;
            System.err.println(os.readPhrase("elapsedTime") + " (" + lMinutes + ":" + lSeconds + ")");
        }

        /*
        *  Writes the summary portion to the end of the log file.
        *
        *  This includes how many successful tests, how many failed
        *  and how many produced warnings.  It also includes a final
        *  summary line that represents the overall outcome of the
        *  program run.
        */



        int iInstallPass = 0;
        int iInstallFail = 0;
        int iInstallWarning = 0;
        int iRunTimePresent = 0;
        int iRunTimeInfo = 0;
        int iRunTimeFail = 0;

        // Per row, column 0 true/false feeds install pass/fail. Column 6 false feeds install
        // warning. Column 4 true/false feeds runtime present/info. Column 6 true feeds runtime
        // fail.
        for (int iIndex = 0; iIndex < os.getTallyArraySize(); iIndex++) {
            iInstallPass += os.getTally(iIndex, 0, true);
            iInstallFail += os.getTally(iIndex, 0, false);
            iInstallWarning += os.getTally(iIndex, 6, false);

            iRunTimePresent += os.getTally(iIndex, 4, true);
            iRunTimeInfo += os.getTally(iIndex, 4, false);
            iRunTimeFail += os.getTally(iIndex, 6, true);
        }







        System.err.println(os.readPhrase("overallScan"));
        System.err.println(os.readPhrase("overallRunTally") +
                       " (" + iRunTimePresent + " - " +
                       iRunTimeInfo + " - " +
                       iRunTimeFail + ")");
        // A failure outranks info or warning, so any failing count decides the overall line.
        if (iRunTimeInfo == 0 && iRunTimeFail == 0) {
            System.err.println(os.readPhrase("overallRunPresent"));
        } else if (iRunTimeFail > 0) {
            System.err.println(os.readPhrase("overallRunFail"));
        } else {
            System.err.println(os.readPhrase("overallRunInfo"));
        }
        System.err.println(os.readPhrase("overallTally") +
                   " (" + iInstallPass + " - " +
                   iInstallFail + " - " +
                   iInstallWarning +")");
        if (iInstallFail == 0 && iInstallWarning == 0) {
            System.err.println(os.readPhrase("overallSucc"));
        } else if (iInstallFail > 0) {
            System.err.println(os.readPhrase("overallFail"));
        } else if (iInstallWarning > 0) {
            System.err.println(os.readPhrase("overallWarn"));
        }
        System.err.println("\n");
        // System.err still points at the temp file, so only this copy reaches the console.
        if (pipeToFile) {
            try (BufferedReader logReader = new BufferedReader(new FileReader(myTempFile))) {
                while (logReader.ready()) {
                    System.out.println(logReader.readLine());
                }
            } catch (IOException ioe) {
                System.out.println(ExceptionToString.createMessage(ioe));
            }
        }
    }

    /**
     * Opens in append mode, so each run adds to the existing log rather than replacing it.
     */
    private void setupLogToStdErr(String logFile) throws IOException {
        File log = new File(logFile);
        log.createNewFile();
        PrintStream err = new PrintStream(new FileOutputStream(logFile, true));
        System.setErr(err);
    }

    /**
    *  A simple function to write the current date/time to
    *  the log file.
    */

    private void printDate() {
        // Calendar.MONTH is zero-based, hence the +1. The hour is the 24-hour value with an AM/PM
        // suffix added, e.g. 14:05PM.
        GregorianCalendar clndr = new GregorianCalendar();
        System.err.println("#######" +
            (clndr.get(Calendar.MONTH) + 1) + "/" +
            clndr.get(Calendar.DAY_OF_MONTH) + "/" +
            clndr.get(Calendar.YEAR) + "   " +
            VerifierUtilities.padText(("" + clndr.get(Calendar.HOUR_OF_DAY)), 2, '0') + ":" +
            VerifierUtilities.padText(("" + clndr.get(Calendar.MINUTE)), 2, '0') +
            (((clndr.get(Calendar.AM_PM) == 0) ? "AM" : "PM") + "#######"));
    }

    /**
    *  Another function to write an additional line containing the
    *  local host name.<br><br>
    *
    *  @param errors java.util.ResourceBundle, Contains the
    *  localizable phrases for this program.
    */


    private void writeSysName(ResourceBundle errors) {
        // If the local host cannot be resolved, the exception is logged and the host name line is
        // left out.
        InetAddress inetHost = null;
        String sMyName = null;
        try {
            inetHost = InetAddress.getLocalHost();
            sMyName = inetHost.getHostName();
        } catch (UnknownHostException uke) {
            System.err.println(ExceptionToString.createMessage(uke));
        }
        if (sMyName != null) {
            System.err.println(errors.getString("localHost") + " " + sMyName);
        }
    }

    /**
     * Reads public field stdMsg from class WriteVersion in the default package, which needs a
     * public no-argument constructor. On failure the exception's class name is returned as the
     * version text.
     */
    private String getSoftwareVersion() {

	Field fld;
	Object obj;
	String swRev = null;

	try {
		Class cWriteVersion = Class.forName("WriteVersion");
		fld = cWriteVersion.getField("stdMsg");

		obj = cWriteVersion.newInstance();

		swRev = (String)fld.get(obj);
	} catch (NoSuchFieldException nsfe) {
		System.err.println(ExceptionToString.createMessage(nsfe));
		swRev = "NoSuchFieldException";
	} catch (IllegalAccessException iae) {
		System.err.println(ExceptionToString.createMessage(iae));
		swRev = "IllegalAccessException";
	} catch (InstantiationException ie) {
		System.err.println(ExceptionToString.createMessage(ie));
		swRev = "InstantiationException";
	} catch (ClassNotFoundException cnfe) {
		System.err.println(ExceptionToString.createMessage(cnfe));
		swRev = "ClassNotFoundException";
	}
	return swRev;
    }

    /**
     * Joins every whitespace-separated file named in "installSpecs" into one temp file. The files
     * are loaded as class resources by base name. Lines are trimmed and end in CRLF.
     */
    private void installSpecificationFile(ResourceBundle errors) throws IOException {
        m_fTemp = File.createTempFile("junk","tmp");
        FileWriter fwSpecs = new FileWriter(m_fTemp);
        String sSpecFiles = errors.getString("installSpecs");
        StringTokenizer stFileNames = new StringTokenizer(sSpecFiles);
        while (stFileNames.hasMoreTokens()) {
            String sTempFileName = stFileNames.nextToken();
            BufferedReader brNextFile = VerifierUtilities.setupReader(new File(sTempFileName), errors.getString("installSpecError") + " " + sTempFileName, true);
            while (brNextFile.ready()) {
                fwSpecs.write(brNextFile.readLine().trim() + "\r\n");
            }
            brNextFile.close();
        }
        fwSpecs.flush();
        fwSpecs.close();
    }

    private void displayUsage() {
        System.out.println("\n\t" +
            "This utility checks the validity of the installation.  The utility does not perform any array management or array monitoring functions.  It does verify the file laydown, paths, processes, some basic framework, plus other capabilities that vary by operating system.\n");
        System.out.println("\t" +
            "This command line utility has no screen based output.  After invoking the utility, the next item on the screen should be the command prompt.\n");
        System.out.println("\t" +
            "All output is written to <installdir>\\commandview\\client\\logs\\verifier.log on Windows systems or /opt/sanmgr/commandview/client/logs/verifier.log on HP-UX or Linux systems.\n");
        System.out.println("\t" +
            "The output file is appended during each run.\n");
        System.out.println("\t\t" +
            "Usage: \"installVerify\" runs the core set of checks.\n");
        System.out.println("\t\t" +
            "Usage: \"installVerify -extra\" checks for files and directories that are not on the list of required or ignorable files that are known to check for.  Finding extra files is not itself a problem.  You can expect to find files that are part of normal operation such as ones based on the WWN of your array.  Ones to watch out for may be respawn or core dumps.  Use your judgement here.\n");
        System.out.println("\t" +
            "This is not an expert system but it is meant to be used as a tool to verify the basic installation looks good before moving on to runtime functionality.  It assists in this area by performing many mundane checks and posting errors when detected discrepancies are noted.");
    }

    /**
    *  Startup function where a RegKey32 object is created to
    *  access key values required for the rest of the program
    *  execution.<br><br>
    *
    *  @param args  String[], Command line arguments.
    *  @exception VerifierException  Normal exception pattern.
    *  @exception IOException  Normal exception pattern.
    */


    public Verifier (String[] args) throws VerifierException, IOException {
        String sOsName = System.getProperty("os.name");
        String sMyPath = null;
        String sLogFile = null;
        boolean bUsage = false;
        ResourceBundle errors = ResourceBundle.getBundle("com.hp.PanUtils.verifier.phrases");
        // Always false here, so module collections are built in install mode.
        boolean uninst = false;
        boolean bExtra = false;

        // "-extra" may repeat and is matched case-insensitively. Any other argument ends parsing
        // and shows usage only, so no checks run. No arguments means a normal run.
        for (int iIndex = 0; iIndex < args.length; iIndex++) {
           if (args[iIndex].equalsIgnoreCase("-extra")) {
               bExtra = true;
               continue;
           } else {
               bUsage = true;
               break;
           }
        }

        // On Windows the install path comes from the registry. Any failure falls back to a fixed
        // default path, so a log path is always built.
        if (sOsName.indexOf("Windows") >= 0) {
            try {
                RegKey32 key = new RegKey32(errors.getString("pathHome"), errors.getString("pathKey"));
                sMyPath = key.getValue(errors.getString("pathVal")).toString();
            } catch (Exception e) {
                System.err.println(errors.getString("noRoot"));
                e.printStackTrace();
                sMyPath = "C:\\Program Files\\Hewlett-Packard\\sanmgr";
            }
            sLogFile = sMyPath + "\\commandview\\client\\logs\\verifier.log";
        } else {
            sLogFile = "/opt/sanmgr/commandview/client/logs/verifier.log";
        }

        if (bUsage) {
            displayUsage();
        } else {
            // Must run before verify, which opens m_fTemp and ends the process if that file cannot
            // be opened.
            installSpecificationFile(errors);
            verify(sLogFile, errors, uninst, bExtra);
        }
    }

    /**
    *  The function called when Verifier.class is invoked from the
    *  command line.<br><br>
    *  Nothing is returned from this function.<br><br>
    *
    *  @param  args  String[], optional
    */


    public static void main (String[] args) {
        try {
            new Verifier(args);
        } catch (VerifierException ve) {
            System.err.println(ExceptionToString.createMessage(ve));
        } catch (IOException ioe) {
            System.err.println(ExceptionToString.createMessage(ioe));
        }
    }
}
