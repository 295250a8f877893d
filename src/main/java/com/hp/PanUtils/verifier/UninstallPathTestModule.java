package com.hp.PanUtils.verifier;

import java.util.ResourceBundle;

/**
 * Used to check that the uninstall removed its entry from the path.
 * <p>
 */
public class UninstallPathTestModule implements InstallTestModule {
	public void perform(Platform platform) {
		ResourceBundle errors = platform.getErrorList();
		// This is printed before StatBar redirects System.out, so it reaches the console.
		System.out.println(errors.getString("pathScan"));
		StatBar stat = new StatBar();
		String path = platform.getPath();
		stat.progress(20);
		FileInfo entry = new FileInfo( null, null, errors.getString("path"), null, platform, null, null );
		stat.progress(50);
		// This is a substring test, so the entry also matches when it is only part of a longer
		// path element.
		if (path.indexOf(entry.getPath()) < 0) {
			// Results go to System.err, which StatBar does not redirect, so they show at once.
			System.err.println(errors.getString("pathSucc"));
		} else {
			System.err.println(errors.getString("UbadPath") + " " +
				entry.getPath());
		}
		stat.update(100);
		stat.release();
	}//end perform
}
