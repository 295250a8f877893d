/*
 * Fills itself from the named file when constructed; if setupReader returns null the list stays
 * empty, and a failed read prints the error text and the file name to standard error.
 */
package com.hp.PanUtils.verifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Properties read from a file that lies beside this package.
 */
public class PropertyList extends Properties
{
	public PropertyList(String file, String error, boolean exit)
	{
		BufferedReader reader = VerifierUtilities.setupReader(new File(file), error, exit);
		try {
			if (reader != null) {
				load(reader);
				reader.close();
			}
		} catch (IOException ioe) {
			System.err.println(error + " " + file);
		}
	}
}
