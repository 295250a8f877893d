/*
 * Checks RegKey32 against a registry text file written for the test and named by the
 * stubs.registry property, which RegKey reads each time a key is opened. The helper failure turns
 * the RegKey32Exception expected from getValue into its message, so the kinds of failure are told
 * apart by that message.
 */
package com.hp.PanUtils.verifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Registry reads through RegKey32, on the registry stand-in.
 */
public class RegKey32Test {
    @Rule
    public TemporaryFolder m_tfTemp = new TemporaryFolder();

    /**
     * Returns the message of the exception getValue throws; fail makes a read that succeeds break
     * the test, so the final null is never returned.
     */
    private static String failure(RegKey32 key, String sName) {
        try {
            key.getValue(sName);
            fail(key + " " + sName);
        } catch (RegKey32Exception e) {
            return e.getMessage();
        }
        return null;
    }

    @Test
    public void readsValuesAndNamesEachFailure() throws Exception {
        File registry = m_tfTemp.newFile();
        // One key holding one value; the bracketed hive and path must match RegKey32's two
        // arguments joined by a backslash, case ignored.
        Files.write(registry.toPath(), "[HKEY_CURRENT_USER\\Software\\A]\nName=value\n".getBytes());
        // A system property, so it stays set for any later test in the same JVM.
        System.setProperty("stubs.registry", registry.getPath());

        RegKey32 key = new RegKey32("HKEY_CURRENT_USER", "Software\\A");
        assertEquals("value", key.getValue("Name").toString());
        assertEquals("HKEY_CURRENT_USER\\Software\\A", key.toString());
        assertEquals("failValue", failure(key, "Other"));
        // A key absent from the file is not reported by the constructor; the failure shows at
        // getValue as failOpen.
        assertEquals("failOpen", failure(new RegKey32("HKEY_LOCAL_MACHINE", "Software\\A"), "Name"));
        try {
            // An unknown hive name throws NoSuchFieldException from the constructor, unlike a
            // missing key.
            new RegKey32("HKEY_NOWHERE", "Software\\A");
            fail("an unknown hive");
        } catch (NoSuchFieldException nsfe) {
            // Windows2kNT reports it
        }
    }
}
