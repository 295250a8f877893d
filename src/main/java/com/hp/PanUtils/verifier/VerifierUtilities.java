/*
 * Static helpers shared by the verifier classes. Two of them open a text source as an
 * HpBufferedReader: setupReader loads a classpath resource found by the file's bare name, and
 * setupFileReader opens the path on the file system. When the source is missing, both print the
 * given error phrase and then either return null or end the process, as the caller chooses. The
 * remaining helpers left-pad text to a width and check that a string is a dotted quad of four
 * numbers from 0 to 255.
 */
package com.hp.PanUtils.verifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class VerifierUtilities {

    public static BufferedReader setupReader (File file, String error, boolean exit) {
        BufferedReader inFile = null;

        try {
            // Only the file's name is used, so any directory part of the File is ignored, and the
            // name is resolved relative to this class's package on the classpath.
            InputStream isResource = Class.forName("com.hp.PanUtils.verifier.VerifierUtilities").getResourceAsStream(file.getName());
            if (isResource == null) {
                throw new FileNotFoundException(file.getName());
            }
            inFile = new HpBufferedReader(new InputStreamReader(isResource),file);
        }catch (ClassNotFoundException | FileNotFoundException fnfe) {
            System.out.println(error + " " + file.getName());
            fnfe.printStackTrace();
            // With exit false the caller gets null and must check for it; with exit true the JVM
            // stops with status 0, so the method never returns after a failure.
            if (!exit) {
                return null;
            }else {
                System.exit(0);
            }
        }
        return inFile;
    }

    public static BufferedReader setupFileReader (File file, String error, boolean exit) {
        BufferedReader inFile = null;

        try {
            // Unlike setupReader, this opens the path itself on the file system, relative to the
            // working directory when the path is not absolute.
            inFile = new HpBufferedReader(new FileReader(file),file);
        }catch (FileNotFoundException fnfe) {
            System.out.println(error + " " + file.getName());
            fnfe.printStackTrace();
            if (!exit) {
                return null;
            }else {
                System.exit(0);
            }
        }
        return inFile;
    }

    public static String padText(String text, int size, char space) {
        String retVal = text;
        // Pads on the left only. Text already at least size long comes back unchanged:
        // padText("7", 2, '0') gives "07", while padText("123", 2, '0') gives "123".
        int zeroes = size - retVal.length();
        for (; zeroes > 0; zeroes--) {
            retVal = space + retVal;
        }
        return retVal;
    }

    public static boolean validIPNumber(String sIPNumber) {
        boolean bResult = false;
        if (sIPNumber != null) {
            StringTokenizer stOctets = new StringTokenizer(sIPNumber.trim(), ".");
            if (stOctets != null) {
                if (stOctets.countTokens() == 4) {
                    boolean bOkay = true;
                    while (stOctets.hasMoreTokens()) {
                        String sOctet = stOctets.nextToken();
                        int iValue;
                        try {
                            iValue = Integer.parseInt(sOctet);
                        } catch (NumberFormatException nfe) {
                            // a non-numeric octet is not a valid address
                            bOkay = false;
                            continue;
                        }
                        if (iValue >= 0 && iValue <= 255) {
                            // no error
                        } else {
                            bOkay = false;
                        }
                    }
                    bResult = bOkay;
                }
            }
        }
        return bResult;
    }




}
