package com.hp.PanUtils.verifier;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

/**
 * Verify that the OpenDial, HostAgent and HostAgent Watchdog processes are running.
 *
 */
public class UnixHAOD implements InstallTestModule
{
	/**
	 * Start a search on this machine for expected services executing.
	 */
	public void perform(Platform os)
	{
		ResourceBundle errors = os.getErrorList();

		System.err.println(errors.getString("servScan"));

		Task processes[] =
		{
			new Task(errors.getString("openTask"), "OpenDial"),
			new Task(errors.getString("hostTask"), "HostAgent"),
			new Task(errors.getString("hostWatchDog"), "HostAgent Watchdog")
		};

		int i = 0;
		boolean bOkay = true;
		String sPS = "ps -ef";

		for (i = 0; i < processes.length; ++i)
		{
			try
			{
				// Each expected process gets its own fresh ps -ef listing.
				ConsoleSession csGrep = new ConsoleSession(sPS, 30000, true);
				String sProcess = processes[i].getProcess();
				String sTemp = null;
				boolean bThisOne = false;
				// Matches the name as the command, the first word after the TIME column, with or
				// without its directory, so an argument naming it does not count.
				Pattern pCommand = Pattern.compile("\\d:\\d\\d (\\S*/)?" + Pattern.quote(sProcess) + "(\\s|$)");

				while ( (sTemp = csGrep.getNextLine(5000)) != null)
				{
					if (pCommand.matcher(sTemp).find())
						bThisOne = true;
				}

				// Exactly one pass or fail is tallied in (6,4) for each process that the listing
				// was read for.
				os.incrementTally(6, 4, bThisOne);

				if (!bThisOne)
				{
					System.err.println(errors.getString("servInfo") + " " +
						processes[i].getProcess() + " " +
						errors.getString("servNo"));

					bOkay = false;
				}

				csGrep.waitTillDone();
			}
			catch (java.lang.InterruptedException ie)
			{
				/* no-op */
			}
			catch (java.io.IOException ioe)
			{
				os.incrementTally(6, 4, false);
				System.err.println(errors.getString("noPS") + "\n" + ioe);
				bOkay = false;
			}
		}

		// Prints the passed and failed counts from (6,4).
		System.err.println(os.readPhrase("servTally") + " (" + os.getTally(6, 4, true) + " - " + os.getTally(6, 4, false) + ")");

		if (bOkay)
			System.err.println(errors.getString("servSuccUnixHAOD"));
		else
			System.err.println(errors.getString("servSuccUnixHAODFailure"));
	}
}
