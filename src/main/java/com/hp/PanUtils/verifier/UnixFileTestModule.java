package com.hp.PanUtils.verifier;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Verifies existence of each required file and its permissions, modifying the list
 * of files retrieved to only include those that are actually required for this 
 * platform at this instant.
 *
 */
public class UnixFileTestModule extends RequiredFileTestModule
{
	/**
	 * Verify the permissions on the file are as expected.  The fooling around with
	 * the strings is to align the octal values entered in the INST_MGR script with
	 * the octal values the UNIX command uses.  What looks like a number to the 
	 * reader is just a string of flags to the program.
	 *
	 * @param	toCheck		representation of the current file to test for
	 * @param	errors		parochial resource bundle describing different messages
	 * @return boolean	true if the file has the correct permissions
	 */
	public boolean processFile(FileInfo toCheck, ResourceBundle errors)
	{
		File file = toCheck.getFile();
		// if the file doesn't exist, then super() will return false
		boolean bSuper = super.processFile(toCheck, errors);
		// Permissions are checked only when the superclass passed and m_bRunTimeThisFile is set.
		// Otherwise the result is true only if the superclass passed and the flag is clear.
		if (bSuper && m_bRunTimeThisFile)
		{
			boolean success = true;

			String permissions = null;
			String required = toCheck.getPermissions();
			if (required == null)
			{
				System.err.println(errors.getString("nullPermissions") + " " +
					toCheck.getGroup() + " " + file);
				return false;
			}

			// A type with "I" after its first character passes without any permission check. An
			// "I" in the first position does not skip it.
			if (toCheck.getType().indexOf("I") > 0)
				return true;

			if (!file.exists())
			{
				System.err.println(errors.getString("cannotLS") + " " +
					toCheck.getGroup() + " " + file);
				return false;
			}

			// The UNIX permissions are read from the first token of ls -ld
			String sTemp = null;
			try
			{
				ConsoleSession csLs = new ConsoleSession("ls -ld " + file, 
					20000, false);
				String sJunk = null;

				// Only the first line of ls -ld is kept. The rest is read and discarded so the
				// command can finish.
				sTemp = csLs.getNextLine(5000);
				while ( (sJunk = csLs.getNextLine(5000)) != null)
				{
					/* no-op, throw away the rest of the directory */
				}

				csLs.waitTillDone();
				if (sTemp == null)
				{
					System.err.println(errors.getString("emptyLS") + file);
					return false;
				}

				StringTokenizer tokenizer = new StringTokenizer(sTemp);
				permissions = tokenizer.nextToken();

			}
			catch (InterruptedException ie)
			{
				System.err.println(errors.getString("lsIntError"));
				return false;
			}
			catch (java.io.IOException ioe)
			{
				System.err.println(errors.getString("noRunOfLS") + file);
				return false;
			}

			if (permissions == null)
			{
				System.err.println(errors.getString("lsLogicError") + file);
				return false;
			}

			// Drops the file-type character of the mode and any ACL or security-label marker after
			// the flags, e.g. "-rwxr-xr-x+" becomes "rwxr-xr-x", nine flags.
			permissions = permissions.substring(1, Math.min(permissions.length(), 10));

			// A required value containing "LINK" makes this a symlink check. The text after "->"
			// must equal the path a FileInfo built from the required value resolves to.
			if (required.indexOf("LINK") >= 0)
			{
				// This is not a real file.
				int iArrow = sTemp.indexOf("->");
				if (iArrow <= 0)
				{
					System.err.println(errors.getString("noLink") +
						" " + toCheck.getGroup() + " " + file);
					return false;
				}

				String sActualLink = sTemp.substring(iArrow + 2).trim(); 
				// Want to see the link points to the correct file.
				FileInfo entry = new FileInfo ("L", null, toCheck.getSource(), 
					required, m_platform, null, null);
				String sRequestedLink = entry.getPath();

				boolean bResult = sActualLink.equals(sRequestedLink);

				if (!bResult)
				{
					// Move the tally tallied as good in super.processFile to the failed count.
					System.err.println(errors.getString("brokenLink") + " " +
						toCheck.getGroup() + " " + file + " -> " + entry.getPath());
					m_platform.decrementTally(1, 0, true);
					m_platform.incrementTally(1, 0, false);
				}

				return bResult;
			}

			// Drops the first character of the required value, e.g. "0755" becomes "755", which is
			// compared digit by digit.
			required = required.substring(1, required.length());

			// If we haven't got a file length between the current and required, then
			// we're just asking a question we don't want an answer to.
			if((permissions.length() != 9) || (required.length() != 3))
			{
				System.err.println(errors.getString("noLS") + file + 
					" permissions- " + permissions + "required- " + required);
				return false;
			}

			// Runtime "R" compares only the owner triplet.
			boolean bOwnerOnly = toCheck.getRuntime().equalsIgnoreCase("R");

			int iPlaces = bOwnerOnly ? 1 : 3;
			boolean bFlagged = false;

			success = true;
			int charNo = 0;
			for(int place = 0; place < iPlaces; place++)
			{
				int value = 0;

				// Flags in a triplet weigh 4, 2 and 1, and any character other than '-' counts.
				// For example, "r-x" gives 5 and "rws" gives 7.
				for (int count = 4; count >= 1; count /= 2)
				{
					if (permissions.charAt(charNo++) != '-')
						value += count;
				}

				// A non-digit in the required value throws NumberFormatException out of this
				// method.
				if(value != (new Integer(""+required.charAt(place))).intValue())
				{
					// An owner-only mismatch is reported and retallied once. Its count moves from
					// (1,4) to (1,6), both as passed.
					if ( (iPlaces == 1) && !bFlagged)
					{
						System.err.println(errors.getString("onlyOwnerPermissions") 
							+ " " + toCheck.getGroup() + 
							" " + file + " " + errors.getString("onlyPermissions") + 
								" (" + permissions + " - " + required + ")");

						bFlagged = true;
						m_platform.decrementTally(1, 4, true);
						m_platform.incrementTally(1, 6, true);
					}

					success = false;
				}
			}

			// bFlagged keeps an owner-only mismatch from also moving the superclass's pass into
			// the failed count.
			if (!success && !bFlagged)
			{
				m_platform.decrementTally(1, 0, true);
				m_platform.incrementTally(1, 0, false);

				System.err.println(errors.getString("permiss") + " " +
					toCheck.getGroup() + " " + file + " " + 
					errors.getString("permiss2") + " (" + permissions + 
					" - " + required + ")");
			}
			return success;
		}
		else
			return bSuper && !m_bRunTimeThisFile;
	}
}
