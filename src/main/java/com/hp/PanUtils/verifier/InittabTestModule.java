/*
 * Checks that each inittab entry named in the resource bundle appears as a line of the inittab
 * file, then prints either a success message or one message per missing entry. The inittabEntries
 * value is a whitespace-separated list of resource keys, and each key's value is the exact line
 * expected once the file line is trimmed and any # comment is stripped.
 */
package com.hp.PanUtils.verifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class InittabTestModule implements InstallTestModule
{
    public void perform(Platform p)
    {
        ResourceBundle errors = p.getErrorList();
        System.out.println(errors.getString("inittabScan"));
        StatBar stat = new StatBar();

        File inittab = new File(errors.getString("inittabLoc"));
        String toCheck = errors.getString("inittabEntries");
        if(toCheck == null)
        {
            stat.release();
            return;
        }

        StringTokenizer tokens = new StringTokenizer(toCheck);
        ArrayList entries = new ArrayList();
        while(tokens.hasMoreTokens())
            entries.add(tokens.nextToken());

        stat.progress(20);
        BufferedReader inFile =
            VerifierUtilities.setupFileReader(inittab, errors.getString("noHaltProp"), false);

        // Without the file every entry is reported missing.
        try (inFile)
        {
            // The scan ends once ready() reports that nothing more can be read without blocking.
            while(inFile != null && inFile.ready())
            {
                String aLine = inFile.readLine().trim();
                int comment = aLine.indexOf("#");
                if(comment >= 0)
                    aLine = aLine.substring(0, comment).trim();

                // A line removes only the first entry whose expected text equals it, so two keys
                // with the same text need two matching lines.
                for(int i = 0; i < entries.size(); i++)
                {
                    if(aLine.equals(errors.getString((String)entries.get(i))))
                    {
                        entries.remove(i);
                        break;
                    }
                }
            }
        }
        catch(IOException ioe)
        {
            System.err.println(errors.getString("inittabFail"));
        }

        stat.progress(50);

        // Whatever is left in entries was never matched, including every entry when the file could
        // not be opened.
        if(entries.size() == 0)
            System.err.println(errors.getString("inittabSucc"));
        else
            for(int i = 0; i < entries.size(); i++)
                System.err.println(errors.getString("inittabMiss") + " " +
                                   errors.getString((String)entries.get(i)));

        stat.release();
    }
}
