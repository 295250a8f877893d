package com.hp.PanUtils.verifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * InstallTestModule implementation that verifies that Windows
 * Platform OpenView SAM processes are running.
 */
public class WindowsHAOD implements InstallTestModule {

	private Thread	main;

	/*
	 * Process which runs "net start" to determine what services
	 * are running.
	 */
	private Process	proc;

	/*
	 * Bundle for messages.
	 */
	private ResourceBundle errors;
	
	/**
	 * Checks whether Windows Platform OpenView SAM  processes are running
	 * by examining the output of "net start". Outputs results to
	 * screen.
	 *
	 * @param platform Reference to Operating System nature.
	 */
	public void perform(Platform platform) {

		// Initialize
		boolean bError = false;
		errors = platform.getErrorList();

		System.err.println(errors.getString("servScan"));

		// List of processes
		ArrayList processes = new ArrayList();

		// Always 2K/NT, so cast
		Windows2kNT windows = (Windows2kNT) platform;

		// Spin through all possible applications
		boolean bHostAgent = windows.getHostAgent() != null;
		boolean bDial = windows.getDial() != null;
		boolean bManagementStation = windows.getManagementStation() != null;

        if ( bDial ){
            processes.add( new Task( errors.getString( "openTask" ), "HP OpenView SAM OpenDial" ) );
        }
        if ( bHostAgent ){
            processes.add( new Task( errors.getString( "hostTask" ), "HP OpenView SAM HostAgent" ) );
        }
        if ( bManagementStation){
            
            processes.add( new Task( errors.getString( "bridgeTask" ), "HP OpenView SAM Bridge" ) );
            processes.add( new Task( errors.getString( "embeddedDBTask" ), "HP OpenView SAM Embedded DB" ) );
            processes.add( new Task( errors.getString( "managementServerTask" ), "HP OpenView SAM ManagementServer" ) );

        }

		try {
			// Get new process with "net start" command
			String sCommand = "cmd /c " + platform.getSystemRoot() + "\\system32\\net start";
			// A successful launch adds one success to tally (7, 4), the same counter that each
			// found service and each missing one updates.
			proc = Runtime.getRuntime().exec(sCommand);

			// Increase the tally (services category)
			platform.incrementTally(7, 4, true);

		} catch (IOException ioe) {

			// Error
			platform.incrementTally(7, 4, false);
			System.err.println(errors.getString("noService") + " " + ioe);
			bError = true;

		}
        
		// Get input stream to evaluate in order to
		// eliminate names from the processes collection
		BufferedReader reader = bError ? null :
				new BufferedReader(new InputStreamReader(proc.getInputStream()));

		// Stops once every expected task is found, and reads nothing when no products are
		// configured or the launch failed.
		while (!bError && processes.size() > 0) {
			try {

				// Read in a line of input
				String line = reader.readLine();
				if (line == null)
					break;

				// Removal steps the index back so the next task is not skipped.
				for (int i = 0; i < processes.size(); i++) {

					// Search for process
					String search = processes.get(i).toString().toLowerCase();
					// Case-insensitive substring match against the task's string form, so one line
					// can satisfy several tasks.
					if (line.toLowerCase().indexOf(search) >= 0) {
						// Found it, remove and increment tally
						processes.remove(i--);
						platform.incrementTally(7, 4, true);
					}
				}

			} catch (IOException ioe) {
				// A read error ends the scan like end of output, so unmatched tasks are reported
				// missing.
				break;
			}
		}

		// The listing is read, so the command and its output are let go.
		if (!bError) {
			try {
				reader.close();
			} catch (IOException ioe) {
				// nothing more is read
			}
			proc.destroy();
		}

		// Output the names of all processes that weren't found
		for (int i = 0; i < processes.size(); i++) {
			System.err.println(errors.getString("servInfo") + ' ' + processes.get(i) + ' ' + errors.getString("servNo"));
			// With only a management station and its Bridge missing, the tally reads 3 successes
			// and 1 failure.
			platform.incrementTally(7, 4, false);
		}

		// Print footer
		System.err.println(platform.readPhrase("servTally") + " (" +
				platform.getTally(7, 4, true) + " - " +
				platform.getTally(7, 4, false) + ")");

		// An empty list also reports success after a failed launch.
		if (processes.size() == 0)
			System.err.println(errors.getString("servSuccHAOD"));
		else
			System.err.println(errors.getString("servFailHAOD"));

	}

}
