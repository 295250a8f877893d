/*
 * Checks each file entry the platform lists and reports results under tally category 1. perform
 * stores the platform, then calls processFile once per entry; processFile picks a case from the
 * entry's type and runtime flag, bumps one tally slot and prints a message. processFile relies on
 * m_platform, so perform must run first. m_bRunTime is only ever set false, so once a runtime file
 * is missing it stays false for later calls on the same instance.
 */
package com.hp.PanUtils.verifier;

import java.io.File;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Used to scan the file system for required files for proper operation.
 * <p>
 */
public class RequiredFileTestModule implements InstallTestModule {
	protected Platform m_platform;
	private boolean m_bRunTime = true;
	protected boolean m_bRunTimeThisFile;

	/**
	 * Scans for the existence of required files.
	 * <p>
	 * @param platform - the pertaining operating system.
	 */
	public void perform( Platform platform ) {
		m_platform = platform;
		boolean success = true;
		ResourceBundle errors = platform.getErrorList();
		System.err.println(errors.getString("fileScan"));
		Iterator fileList = platform.getFileList().iterator();
		while (fileList.hasNext()) {
			FileInfo f = (FileInfo) fileList.next();
			// processFile goes first so every entry is checked; with success first, && would skip
			// the call after the first failure.
			success = processFile( f, errors ) && success;
		}
		System.err.println( errors.getString("fileScanRunTime") + " (" +
			m_platform.getTally(1, 4, true) + " - " +
			m_platform.getTally(1, 4, false) + " - " +
			m_platform.getTally(1, 6, true) + ")" );
		if ( m_bRunTime ) {
			System.err.println( errors.getString("fileScanRunTimeSuccess") );
		} else {
			System.err.println( errors.getString("fileScanRunTimeInfo") );
		}

		System.err.println( errors.getString("fileScanRequired") + " (" +
			m_platform.getTally(1, 0, true) + " - " +
			m_platform.getTally(1, 0, false) + ")" );
		if (success) {
			System.err.println(errors.getString("fileScanSuccess"));
		} else {
			System.err.println(errors.getString("fileScanFailure"));
		}
	}//end perform

	public boolean processFile( FileInfo f, ResourceBundle errors ) {
		boolean bCommented = false;
		boolean bResult;
		File file = f.getFile();
		// Reset per entry, so it only reflects the file now being processed.
		m_bRunTimeThisFile = true;
		// Matches "I" anywhere except the first character; such entries pass without a disk check,
		// in slot 2, which perform never prints.
		if ( f.getType().indexOf("I") > 0 ) {
			bResult = true;
			m_platform.incrementTally( 1, 2, bResult );
		} else if (!file.exists() && !(f.getRuntime().equalsIgnoreCase("R"))) {
			System.err.println(errors.getString("missingFile") + " " +
				f.getGroup() + " " + file);
			bResult = false;
			bCommented = true;
			m_platform.incrementTally( 1, 0, bResult );
		} else if (f.getType().indexOf("D") == 0) { // is a directory
			bResult = file.isDirectory();
			m_platform.incrementTally( 1, 0, bResult );
		} else if (f.getType().indexOf("F") == 0) {
			bResult = file.isFile();
			boolean bRunTimeRelated = f.getRuntime().equalsIgnoreCase("R");
			if ( !bRunTimeRelated ) {
				m_platform.incrementTally( 1, 0, bResult );
				if ( !bResult ) {
					System.err.println( errors.getString("missingFile") +
										" " + f.getGroup() + " " + file );
					bCommented = true;
				}
			} else {
				// Runtime files use slot 4. A missing one is counted as false there but returns
				// true, so it never fails the required-file result.
				m_platform.incrementTally( 1, 4, bResult );
				if ( !bResult ) {
					System.err.println( errors.getString("fileRunTimeLayDown") +
										" " + f.getGroup() + " " + file );
					bCommented = true;
					bResult = true;	// Overwrite the value of bResult here
					m_bRunTime = false;
					m_bRunTimeThisFile = false;
				}
			}
		} else if (f.getType().indexOf("L") == 0) {
			bResult = true;
			m_platform.incrementTally( 1, 0, bResult );
		} else {
			System.err.println(errors.getString("fileRequiredScanLogic") +
						"\t" + file);
			bResult = false;
			bCommented = true;
			m_platform.incrementTally( 1, 0, bResult );
		}
		// For failures with no message yet, such as a "D" entry that exists but is not a
		// directory.
		if ( !bResult && !bCommented ) {
			System.err.println(errors.getString("fileLayDown") + "\t" + file);
		}
		return bResult;
	}
}
