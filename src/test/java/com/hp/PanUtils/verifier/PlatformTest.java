/*
 * Checks Platform's rules through a subclass that fixes the OS answers and replaces the indicator
 * lookup with a text test that records each indicator it is asked about. The subproduct test
 * drives fillInstallModulesList through getSubproduct, calling it twice. The macro test calls
 * macroParser directly with addresses, prefixes and null values. The last test asks
 * VerifierUtilities for a reader on a file that does not exist.
 */
package com.hp.PanUtils.verifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.Test;

/**
 * The rules of Platform that every check rests on: splitting indicator lists and macros, and
 * reading its data files.
 */
public class PlatformTest {
    /** A platform that finds the indicators whose text holds "yes". */
    private static class Recording extends Platform {
        /**
         * Each indicator checked, as its text, a bar and its required flag, in the order
         * indicatorPresent was called; the subproduct test compares the whole list.
         */
        List m_lSeen = new ArrayList();

        Recording() {
            // The phrases bundle must be on the class path, since getBundle throws when it is
            // missing and no test could start.
            super(ResourceBundle.getBundle("com.hp.PanUtils.verifier.phrases"), new Properties(), "L", null);
        }

        public String getOSVersion() { return myOSVersion; }
        public String getOptRoot() { return "/opt"; }
        public String getSystemRoot() { return "/"; }
        public String getCimom() { return null; }
        void fillInstallModulesList() {
            // Two lists in Platform's format: "***" separates entries, "++" separates an
            // indicator's fields, and the brackets after an entry name its modules, so the spaces
            // in "Some Key" and "VA SERVER" must survive the split; the expected list shows the
            // first string's indicators required and the second's not.
            loadAndQuery("registry++HKLM++SOFTWARE\\Some Key++yes++1***[VA SERVER] rpm++B++no***[OTHER]",
                "rpm++C++yes***[OVSAM HOST AGENT][JBOD SERVER]");
        }

        boolean indicatorPresent(Indicator indicator) {
            m_lSeen.add(indicator.getIndicator() + "|" + indicator.getRequired());
            // Only indicators whose text contains "yes" count as present, so the first and third
            // add their modules in order, giving [VA SERVER][OVSAM HOST AGENT][JBOD SERVER], and
            // [OTHER] is left out.
            return indicator.getIndicator().indexOf("yes") >= 0;
        }
    }

    @Test
    public void indicatorsSplitWithSpacesInKeysAndModulesAndScanOnce() {
        Recording os = new Recording();
        assertEquals("[VA SERVER][OVSAM HOST AGENT][JBOD SERVER]", os.getSubproduct());
        // A second call must not scan again: the list checked below still holds just three
        // entries.
        os.getSubproduct();
        assertEquals("[registry++HKLM++SOFTWARE\\Some Key++yes++1|true, rpm++B++no|true, rpm++C++yes|false]",
            os.m_lSeen.toString());
    }

    @Test
    public void macrosCheckAddressesAndPrefixes() {
        Recording os = new Recording();
        // Each part of the address must be 0 to 255, so .255 passes and .256 fails; a null value
        // gives false rather than an exception.
        assertTrue(os.macroParser("macro:ip", "10.0.0.255"));
        assertFalse(os.macroParser("macro:ip", "10.0.0.256"));
        assertFalse(os.macroParser("macro:ip", null));
        // prefix compares the start of the value: 1.09.02 starts with 1.09 and 1.10 does not; the
        // suffix form gives false even though the value ends with 02.
        assertTrue(os.macroParser("macro:prefix:1.09", "1.09.02"));
        assertFalse(os.macroParser("macro:prefix:1.09", "1.10"));
        assertFalse(os.macroParser("macro:prefix:1.09", null));
        assertFalse(os.macroParser("macro:suffix:02", "1.09.02"));
        try {
            // A prefix with no text after it throws NoSuchElementException instead of returning
            // false, so callers have to catch it.
            os.macroParser("macro:prefix", "1.09");
            fail("a prefix without its text");
        } catch (NoSuchElementException nsee) {
            // HostAgentTestModule counts this as a mismatch
        }
    }

    @Test
    public void aMissingDataFileGivesNoReader() {
        // A file that cannot be opened gives a null reader rather than an exception.
        assertNull(VerifierUtilities.setupReader(new java.io.File("none.properties"), "cannot be read:", false));
    }
}
