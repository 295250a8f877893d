package com.hp.PanUtils.verifier;

import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Verifies the uninstall registry value is removed as intended.  Operates the same as
 * the installation verification, except that it insures nothing found, not everything 
 * found.
 *
 */
public class UninstallRegistryTestModule extends RegistryTestModule
{
	/**
	* Same as install, only changed from checking if keys exist and if so iff they
	* contain the values specified to simply ensuring the keys are not there (a 
	* successful uninstall).
	*/
	protected void checkKey(RegistryTest toCheck, ResourceBundle errors)
	{
		// Only the first value name in the test is probed. Not being able to read it is the
		// expected outcome after an uninstall.
		Iterator strings = toCheck.getStrings();
		RegKey32 key = toCheck.getKey();

		if (strings.hasNext())
		{
			String name = (String)strings.next();
			String required = toCheck.getString(name);
			String actual = null;
			boolean exists = false;
			try
			{
				actual = key.getValue(name).toString().trim();
				exists = true;
			}
			catch(RegKey32Exception registryKeyException)
			{
				// An exception whose message is exactly "failOpen" counts as the key being gone
				// and leaves success unchanged. Any other registry error is reported as the key
				// still present.
				if(!registryKeyException.getMessage().equals("failOpen"))
				{
					System.err.println(errors.getString("UregHasKey") + " " + key);
					success = false;
				}
			}

			// Reaching here means the value was read, so the uninstall left it behind.
			if (exists)
			{
				success = false;
				System.err.println(errors.getString("UregHasKey") + " " +
					key);
			}
		}
	}

}
