/*
 * A BufferedReader that also carries a display name for its source, so messages about a bad line
 * can name the file it came from.
 */
package com.hp.PanUtils.verifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;

public class HpBufferedReader extends BufferedReader {
	private String fileName;
	public String getFileName() {return fileName;}

	/**
	 * Readers built without a name get an empty string rather than null, so callers can always
	 * concatenate it.
	 */
	public HpBufferedReader(Reader in) {
		super(in);
		fileName = "";
	}

	public HpBufferedReader(Reader in, int sz) {
		super(in, sz);
		fileName = "";
	}

	public HpBufferedReader(Reader in, String name) {
		super(in);
		fileName = name;
	}

	public HpBufferedReader(Reader in, int sz, String name) {
		super(in, sz);
		fileName = name;
	}

	/**
	 * File-based constructors keep only File.getName(), the last path element, not the directory.
	 */
	public HpBufferedReader(Reader in, File file) {
		this(in, file.getName());
	}

	public HpBufferedReader(Reader in, int sz, File file) {
		this(in, sz, file.getName());
	}

	public HpBufferedReader(File inFile) throws FileNotFoundException {
		this(new FileReader(inFile), inFile.getName());
	}
}
