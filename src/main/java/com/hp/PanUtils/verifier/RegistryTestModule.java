package com.hp.PanUtils.verifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Module to scan the Windows Windows2k Registry for required keys,
 * and report if they don't match certain acceptable values.  The test
 * module is required because several of our components rely on these
 * keys to facilitate communications between peices of the system and
 * to operate correctly.<p>
 * 
 * @see com.hp.PanUtils.verifier.Windows2kNT
 */
public class RegistryTestModule implements InstallTestModule {
	/** Static collection of macro phrases */
	private static String[][] macroPhrases = null;

	/** local storage of the operating system being tested */
	private Windows2kNT m_os;

	/** Storage of test result */
	protected boolean success;

	/** Which components are installed, used to decide which keys are required */
	private boolean	bHostAgent;
	private boolean	bDial;
	private boolean	bManagementStation;
	private boolean	bCVEVA;
	private boolean	bCVSDM;
	private boolean	bEVAProvider;
	private boolean	bVAProvider;
	private boolean	bCIMOM;

	/**
	 * This code begins the Windows Registry test and will update the tally.
	 * <p>
	 * @param os - the operating system
	 */
	public void perform(Platform os) {
		// The cast requires a Windows2kNT platform; any other Platform throws ClassCastException
		// here.
		m_os = (Windows2kNT) os;

		// Each flag is true when the platform reports that component. getKeyList reads them to
		// decide which "[Component]" blocks are required.
		bHostAgent = m_os.getHostAgent() != null;
		bDial = m_os.getDial() != null;
		bManagementStation = m_os.getManagementStation() != null;
		bCVEVA = m_os.getCVEVA() != null;
		bCVSDM = m_os.getCVSDM() != null;
		bEVAProvider = m_os.getEVAProvider() != null;
		bVAProvider = m_os.getVAProvider() != null;
		bCIMOM = m_os.getCimom() != null;

		ResourceBundle errors = os.getErrorList();
		success = true;
		System.err.println(errors.getString("regScan"));
		// registryMacros holds two whitespace-separated macro phrases. The first is replaced by
		// the opt root and the second by the CIMOM value.
		StringTokenizer stMacros = new StringTokenizer(
									errors.getString("registryMacros") );
		int iMacroCount = stMacros.countTokens();
		if ( iMacroCount != 2 ) {
			System.err.println( "checkKey: " +
					errors.getString("registryMismatch") );
			success = false;
		}
		// macroPhrases is static, so this table is shared by every instance and by the static
		// helpers getLine and checkForMacro.
		macroPhrases = new String[stMacros.countTokens()][2];
		macroPhrases[0][0] = stMacros.nextToken();
		macroPhrases[0][1] = os.getOptRoot();
		macroPhrases[1][0] = stMacros.nextToken();
		macroPhrases[1][1] = os.getCimom();

		// Without this file the scan ends here, with no tally and no success or failure message.
		BufferedReader inFile = VerifierUtilities.setupReader(
			new File("registry.properties"),
			errors.getString("noHaltProp"), false );
		if ( inFile == null ) {
			System.err.println(errors.getString("missingRegistryFile"));
		    return;
		}

		// Parsing must come after the component flags and macros are set, because getKeyList reads
		// both.
		ArrayList keys = getKeyList(inFile, errors.getString("syntaxReg"), os);
		try {
			inFile.close();
		} catch (IOException ioe) {
			// the keys are read already
		}

		Iterator keyItr = keys.iterator();
		while (keyItr.hasNext()) {
			RegistryTest toCheck = (RegistryTest)keyItr.next();
			checkKey(toCheck, errors, os);
		}

		// The tally counts one entry per value compared in checkKey, not one per key.
		System.err.println(os.readPhrase("registryTally") + " (" +
				os.getTally(5, 0, true) + " - " +
				os.getTally(5, 0, false) + ")");
		if (success) {
			System.err.println(errors.getString("regSucc"));
		} else {
			System.err.println(errors.getString("regFail"));
		}
	}//end perform

	/***************************************************************
	 *                                                             *
	 *                  Private methods                            *
	 *                                                             *
	 ***************************************************************/

	/**
	 * Internal method to check the given key for all proper values.
	 * <p>
	 * @param toCheck - the key to scan
	 * @param errors - list of strings to report errors from
	 * @param os - the operating system under review
	 */
	private void checkKey(RegistryTest toCheck,
						  ResourceBundle errors, Platform os) {
		// Compares each named value of one key with its expected value. A key that cannot be
		// opened stops after its first report.
		Iterator strings = toCheck.getStrings();
		RegKey32 key = toCheck.getKey();
		while (strings.hasNext()) {
			String name = (String)strings.next();
			// Names are looked up after macro expansion, the same form getLine gave them when the
			// file was read.
			name = checkForMacro( name );
			String ideal = toCheck.getString(name);
			String actual = null;
			try {
				// If the read of a value that is not required fails and the key is still open,
				// actual stays null. The comparison below is then skipped and the value lands in
				// the pass tally.
				actual = key.getValue(name).toString().trim();
			// Determine which, if any, messages should be displayed.
			} catch (RegKey32Exception e) {
				// Missing values are reported and counted as failures only for keys whose
				// component is installed.
				if (toCheck.getRequired()) {
					System.err.println("checkKey: " +
							errors.getString(e.getMessage()) + " \"" +
							key + "\"" + errors.getString("fail2") + " \"" +
							name + "\"");
					success = false;
					os.incrementTally(5, 0, false);
				}
				// You don't get any additional information if you couldn't
				//   open the key being checked.
				if ( (e.getMessage()).equals("failOpen") ) {
					return;
				}
				// A required value is counted as failed already.
				if (toCheck.getRequired()) {
					continue;
				}
			}
			// An expected value starting with "macro:" is matched by macroParser instead of by
			// equality. A match sets ideal to actual, so the value passes.
			if ( ideal.indexOf( "macro:" ) == 0 ) {
				if ( m_os.macroParser( ideal, actual ) ) {
					ideal = actual;
				}//end if
			}
			if ( (actual != null) && !actual.equals(ideal) ) {
				System.err.println( errors.getString("regValue1") +
									" " + key + "\\" + name +
									"\n\t" +
									errors.getString("regValue2") +
									" " + ideal + "\n\t" +
									errors.getString("regValue3") +
									" " + actual );
				success = false;
				os.incrementTally(5, 0, false);
			} else {
				os.incrementTally(5, 0, true);
			}
		}
	}//end checkKey

	/**
	 * Loads the list of Registry Test keys to be checked.
	 * <p>
	 * @param inFile - input file with the data for what to check
	 * @param error - The error to return in case of incorrect format
	 * @param os - the operating system to scan
	 * <p>
	 * @return the populated collection of registry keys to check
	 */
	private ArrayList getKeyList(BufferedReader inFile, String error,
								 Platform os) {
		// File format: a line without '=' opens a key, and the following lines are name=value
		// pairs. A "[Component]" line makes the key required only when that component is
		// installed, and a "}" line closes the key.
		ArrayList allKeys = new ArrayList();
		int lineNo = 0;
		boolean ready = false;
		try {
			ready = inFile.ready();
		} catch (IOException e) {
			// Assume the file is unreadable
			System.err.println( error + " " + inFile.toString() );
		}
		// If no macros have been loaded in, then the opt root is used
		// as the default macro.
		if ( macroPhrases == null ) {
			macroPhrases = new String[1][2];
			macroPhrases[0][0] = os.getOptRoot();
			macroPhrases[0][1] = os.getOptRoot();
		}
		while (ready) {
			try {
				lineNo++;
				StringTokenizer line = getLine(inFile, os);
				if (line.countTokens() == 1) {
					String type = (line.nextToken()).trim();
					RegistryTest curr = new RegistryTest(type);
					while (true) {
						lineNo++;
						StringTokenizer string = getLine(inFile, os);
						// Blank and comment-only lines give no tokens and are skipped.
						if (string.countTokens() > 0) {
							String name = (string.nextToken()).trim();
							// If the name of the string starts with a '[',
							// it should then be checked by prerequisite
							if (name.indexOf("[") == 0) {
								// The last such tag in a block decides whether the key is
								// required.
								if (name.indexOf("[CVEVA]") == 0) {
									curr.setRequired(bCVEVA);
								} else if (name.indexOf("[CVSDM]") == 0) {
									curr.setRequired(bCVSDM);
								} else if (name.indexOf("[HostAgent]") == 0) {
									curr.setRequired(bHostAgent);
								} else if (name.indexOf("[Dial]") == 0) {
									curr.setRequired(bDial);
								} else if (name.indexOf("[ManagementStation]") == 0) {
									curr.setRequired(bManagementStation);
								} else if (name.indexOf("[SMI-S_CIMOM]") == 0) {
									curr.setRequired(bCIMOM);
								} else if (name.indexOf("[SMI-S_EVA]") == 0) {
									curr.setRequired(bEVAProvider);
								} else if (name.indexOf("[SMI-S_VA]") == 0) {
									curr.setRequired(bVAProvider);
								} else {
									// An unknown tag is reported but leaves the required flag as
									// it was.
									System.err.println(error + " " + name);
								}
							} else
							if (name.equals("}")) {
								break;
							// There is a string to be added to curr:
							} else {
								if (string.hasMoreTokens() ) {
									curr.addString(name,
													(string.nextToken()).trim());
								} else {
									// A name with no value expects an empty string.
									curr.addString(name, "");
								}
							}
						}
					}
					allKeys.add(curr);
				} else
				if (line.countTokens() > 0) {
					// Two or more tokens outside a key block is a syntax error. The catch below
					// reports the line number and parsing goes on with the next line.
					throw new Exception(error +" "+ lineNo);
				}
				ready = inFile.ready();
			} catch (Exception e) {
				// Assume the file is unreadable
				System.err.println( error + " " + lineNo );
				System.err.println( ExceptionToString.createMessage(e) );
				// Parsing goes on with the next line, if there is one.
				try {
					ready = inFile.ready();
				} catch (IOException ioe) {
					ready = false;
				}
			}
		}	//end while loop
		return allKeys;
	}//end getKeyList

	/**
	 * Gets the next line to check, with comments stripped.
	 * It will also decode any macros found in the line.
	 * <p>
	 * @param inFile - the file to read
	 * @param os - the operating system to search
	 * <p>
	 * @return the line represented as a StringTokenizer
	 * @throws IOException if there is an error reading inFile anywhere
	 */
	private static StringTokenizer getLine(BufferedReader inFile, Platform os)
	  throws IOException {
		// Everything from the first '#' is a comment, so a value cannot contain '#'.
		String line = inFile.readLine().trim();
		int mark = line.indexOf("#");
		if (mark >= 0) {
			line = line.substring(0,mark).trim();
		}
		line = checkForMacro( line );
		// Splitting on '=' drops any text after a second '=': "Path=a=b" yields name "Path" and
		// value "a".
		return new StringTokenizer(line, "=");
	}//end getLine

	/**
	 * Parses the string for possible macro codes to be replaced.
	 * <p>
	 * @param sLine - the full string to be parsed for macros
	 * <p>
	 * @return the modified string
	 */
	private static String checkForMacro( String sLine ) {
		int iIndex;
		// Phrases are applied in table order, so a later phrase also sees text produced by an
		// earlier replacement.
		for ( iIndex = 0; iIndex < macroPhrases.length; iIndex++ ) {
			if ( sLine.indexOf( macroPhrases[iIndex][0] ) >= 0 ) {
				sLine = replaceMacro(
					sLine.indexOf( macroPhrases[iIndex][0] ),
					sLine, macroPhrases[iIndex][0],
					macroPhrases[iIndex][1] );
			}
		}
		return sLine;
	}//end checkForMacro

	/**
	 * Replaces all instances of the macro in the line with the new string.
	 * <p>
	 * @param startIndex - the location of where to find the macro
	 * @param line - the whole string to be parsed for macros
	 * @param macro - the string to search for instances of to replace
	 * @param		data - the String to replace the macro with
	 * <p>
	 * @return the modified string with all reparations made
	 */
	private static String replaceMacro(	int startIndex, String line,
										String macro, String data ) {
		// Every occurrence is replaced, searching again from the start after each one. With macro
		// "M" and data "x", "M/aM" becomes "x/ax".
		int iIndex = startIndex;
		while ( iIndex >= 0 ) {
			line = (new StringBuffer()).append( line.substring( 0, iIndex ) )
	           .append( data )
	           .append( line.substring( iIndex + macro.length(),
										line.length() ) ).toString();
			iIndex = line.indexOf( macro );
		}
		return line;
	}//end replaceMacro
}
