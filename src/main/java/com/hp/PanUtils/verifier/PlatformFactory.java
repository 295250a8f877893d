package com.hp.PanUtils.verifier;

import java.io.BufferedReader;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Picks the Platform for the running operating system.
 */
public class PlatformFactory
{
	/**
	 * Windows2kNT when os.name holds "Windows", Hp for "HP-UX", Linux otherwise. The indicator
	 * scan has run when the platform is returned.
	 *
	 * @param errors  the localizable phrases
	 * @param in      the joined install specification
	 */
	public static Platform getPlatform(ResourceBundle errors, BufferedReader in)
	{
		Properties system = System.getProperties();
		String sOsName = system.getProperty("os.name");
		Platform os;
		if (sOsName.indexOf("Windows") >= 0) {
			os = new Windows2kNT(errors, system, in);
		} else if (sOsName.indexOf("HP-UX") >= 0) {
			os = new Hp(errors, system, in);
		} else {
			os = new Linux(errors, system, in);
		}
		os.getSubproduct();
		return os;
	}
}
