/*
 * Builds the list of test modules to run from a properties file chosen by the flags:
 * uninst.properties when uninst is set, otherwise extra.properties when bExtra is set, otherwise
 * tests.properties.
 */
package com.hp.PanUtils.verifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class InstallTestModuleCollection extends ArrayList {

    public InstallTestModuleCollection(Platform os, ResourceBundle errors,
                                       boolean uninst, boolean bExtra)
    {
        BufferedReader inFile;
        if(uninst)
            inFile = VerifierUtilities.setupReader(new File("uninst.properties"),
                                                   errors.getString("haltProp"), true);
	else if (bExtra)
            inFile = VerifierUtilities.setupReader(new File("extra.properties"),
                                                   errors.getString("haltProp"), true);
        else
            inFile = VerifierUtilities.setupReader(new File("tests.properties"),
                                                   errors.getString("haltProp"), true);

        try
        {
            while(inFile.ready())
            {
                String aLine = inFile.readLine().trim();
                int index = aLine.indexOf("#");
                if(index >= 0)
                    aLine = aLine.substring(0, index).trim();

                StringTokenizer line = new StringTokenizer(aLine);
                // A line is used when it has at least two tokens and its first token contains the
                // platform shortcut, so a first token of WLH matches W, L or H; the second token
                // is a class name.
                if(line.countTokens() >= 2 &&
                   line.nextToken().indexOf(os.getShortcut()) >= 0)
                    try
                    {
                        // The first constructor that getConstructors returns is called with no
                        // arguments; any failure is printed and only that line is skipped.
                        Class test = Class.forName(line.nextToken());
                        add(test.getConstructors()[0].newInstance());
                    }
                    catch(Exception e)
                    {
                        System.out.println(e);
                    }
            }
            inFile.close();
        }
        catch(IOException ioe) {}
    }
}
