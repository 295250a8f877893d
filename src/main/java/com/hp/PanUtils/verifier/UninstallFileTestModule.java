package com.hp.PanUtils.verifier;

import java.io.File;
import java.util.ResourceBundle;

/**
 * Used to scan the file system for files that should have been removed
 * by the uninstall.
 * <p>
 */
class UninstallFileTestModule extends RequiredFileTestModule {

	/**
	 * Reverses the parent's check: a file that still exists fails. No tallies are touched, so the
	 * counts printed by the inherited perform are not changed by this scan.
	 */
	public boolean processFile( FileInfo f, ResourceBundle errors ) {
		File file = f.getFile();
		if (file.exists()) {
			System.err.println(errors.getString("uninstFile") +
								"\t" + file);
			return false;
		}
		return true;
	}
}
