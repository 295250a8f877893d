package com.hp.PanUtils.verifier;

import java.util.ResourceBundle;

/**
 * Used to scan the disks for the service pack version
 * <p>
 */
public class ServicePackTestModule implements InstallTestModule {
	/**
	 * Scans for the existence of required service pack version on disk.
	 * <p>
	 * @param os - the pertaining operating system.
	 */
	public void perform(Platform os) {
		ResourceBundle errors = os.getErrorList();
		System.err.println(errors.getString("servPackScan"));
		int iActual;
		int twoK = 2;
		int twoK3 = 0;
		try {
			// Thresholds come from the resource bundle. A value that is not an integer ends the
			// test with no tally.
			twoK = (new Integer (errors.getString("twoKVersion"))).intValue();
			twoK3 = (new Integer (errors.getString("twoK3Version"))).intValue();
		} catch (NumberFormatException nfe) {
			System.err.println( errors.getString("servPackFail") );
			return;
		}
		int iRequired;
		boolean success = false;
		String verNo = "Service Pack 0";
		// If the registry read fails, verNo keeps "Service Pack 0" and compares as 0.
		try {
			RegKey32 key = new RegKey32("HKEY_LOCAL_MACHINE", "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion");
			verNo = key.getValue("CSDVersion").toString();
		// Determine which, if any, messages should be displayed.
		} catch (RegKey32Exception e) {
		} catch (IllegalAccessException e) {
			System.err.println( e.getMessage() + " - IllegalAccessException" );
		} catch (NoSuchFieldException e) {
			System.err.println( e.getMessage() + " - NoSuchFieldException" );
		} catch (ClassNotFoundException e) {
			System.err.println( e.getMessage() + " - ClassNotFoundException" );
		}
	    
		String osName = os.getProperties().getProperty("os.name").toLowerCase();
		// On 2003 an empty CSDVersion is still compared and gives -1. On 2000 it goes to the error
		// branch instead.
		if (osName.indexOf("2003") >= 0) {
			iActual = extractNumber( verNo );
			success = ( iActual >= twoK3 );
			iRequired = twoK3;
		} else if ((osName.indexOf("2000") >= 0) &&
		(verNo.length() > 0)) {
			iActual = extractNumber( verNo );
			success = ( iActual >= twoK );
			iRequired = twoK;
		} else {
			System.err.println( errors.getString("servError") );
			return;
		}
		// Only the 2000 and 2003 branches reach the tally.
		os.incrementTally(0, 0, success);
		if (!success) {
			System.err.println(verNo + " " +
				errors.getString("servPackVersion") + " " + iRequired );
		}
		System.err.println(os.readPhrase("servPackTally") + " (" +
					os.getTally(	0, 0, true) + " - " +
					os.getTally(	0, 0, false) + ")");

		if (success) {
			System.err.println(errors.getString("servPackPass"));
		} else {
			System.err.println(errors.getString("servPackFail"));
		}
	}//end perform

	/**
	 * Extracts the first number located in the string passed in.
	 * <p>
	 * @param data - the string to extract data from
	 * <p>
	 * @return the first number found in the string, or -1 if none
	 */
	private static int extractNumber( String data ) {
		// Returns the first run of digits, so "Service Pack 4a" gives 4. With no digits,
		// substring(-1, 0) throws and -1 is returned; a run too long for an int also gives -1.
		int iStart = -1;
		int iCount = 1;
		int i;
		for ( i = 0; i < data.length(); i++ ) {
			if ( Character.isDigit( data.charAt( i ) ) ) {
				if ( iStart == -1 ) {
					iStart = i;
				} else {
					iCount++;
				}
			} else if ( iStart >= 0 ) {
				break;
			}
		}
		try {
			String number = data.substring( iStart,
						iStart + iCount );
			return (new Integer( number )).intValue();
		} catch ( Exception e ) {
			return -1;
		}
	}//end extractNumber
}
