/*
 * Runs the management service check inside this JVM against a Linux platform whose os.name,
 * os.version and os.arch come from each test, with the service data file named by the stubs.jcore
 * system property. What the check prints to standard error is captured, and the tests assert on
 * its messages and on its "(passed - failed)" tally line. Each test uses either the shipped data
 * unchanged or a temporary copy edited to provoke particular failures.
 */
package com.hp.PanUtils.verifier;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The management service check against the expected lists, on the service stand-in.
 */
public class HostAgentTest {
    @Rule
    public TemporaryFolder m_tfTemp = new TemporaryFolder();

    private static String perform(String sName, String sVersion, String sArch, String sData) {
        // The property is set for the whole JVM and is never cleared, so every test sets it again
        // before performing instead of relying on an earlier value.
        System.setProperty("stubs.jcore", sData);
        Properties system = new Properties();
        system.setProperty("os.name", sName);
        system.setProperty("os.version", sVersion);
        system.setProperty("os.arch", sArch);
        // A Linux instance is built even for other os.name values; the Solaris test's
        // unknown-system message shows the three properties joined by spaces, as the Platform
        // constructor builds them.
        Platform os = new Linux(ResourceBundle.getBundle("com.hp.PanUtils.verifier.phrases"), system, null);
        return perform(new HostAgentTestModule(), os);
    }

    /** What the check prints on the platform. */
    static String perform(InstallTestModule module, Platform os) {
        PrintStream err = System.err;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Standard error is swapped for an autoflushing stream over the buffer and restored in
        // finally, so a check that throws cannot leave later tests printing into this buffer.
        System.setErr(new PrintStream(baos, true));
        try {
            module.perform(os);
        } finally {
            System.setErr(err);
        }
        return baos.toString();
    }

    @Test
    public void serviceMatchingTheLinux2421ListsIsFound() {
        String sOut = perform("Linux", "2.4.21-4.EL", "i386", "stubs/data/jcore-linux.txt");
        assertTrue(sOut, sOut.endsWith("Management service checks (passed - failed) (19 - 0)\n" +
            "The management service was found and matches.\n"));
    }

    @Test
    public void eachMismatchAndMissingPieceIsReported() throws Exception {
        File data = new File(m_tfTemp.getRoot(), "jcore.txt");
        Files.copy(new File("stubs/data/jcore-linux.txt").toPath(), data.toPath());
        // Each edit throws if its text is absent, so these five edits also prove the copy held
        // every piece; they remove one property and one interface and spoil three values, giving
        // five failures: 14 passed plus 5 failed is the same 19 checks as the matching case.
        InstallFixture.edit(data, "property SERVER_HOST=127.0.0.1\n", "");
        InstallFixture.edit(data, "localhost/127.0.0.1", "localhost/300.0.0.1");
        InstallFixture.edit(data, "REGISTRY_HOST=127.0.0.1", "REGISTRY_HOST=localhost");
        InstallFixture.edit(data, "OS.VERSION=2.4.21-4.EL", "OS.VERSION=2.4.9-e.3");
        InstallFixture.edit(data, "interface HostAgentIF\n", "");
        String sOut = perform("Linux", "2.4.21-4.EL", "i686", data.getPath());
        assertTrue(sOut, sOut.contains("The management service lacks the property SERVER_HOST\n"));
        assertTrue(sOut, sOut.contains("SERVER_NAME does not end in an IP address: localhost/300.0.0.1\n"));
        assertTrue(sOut, sOut.contains("Property mismatch: REGISTRY_HOST = localhost expected: macro:ip\n"));
        assertTrue(sOut, sOut.contains("Property mismatch: OS.VERSION = 2.4.9 expected: 2.4.21\n"));
        assertTrue(sOut, sOut.contains("The management service lacks the interface HostAgentIF\n"));
        assertTrue(sOut, sOut.endsWith("(passed - failed) (14 - 5)\nINFO: the management service check FAILED.\n"));
    }

    @Test
    public void unknownOperatingSystemIsReported() {
        String sOut = perform("Solaris", "5.10", "sparc", "stubs/data/jcore-linux.txt");
        assertTrue(sOut, sOut.contains("Unknown operating system: Solaris 5.10 sparc\n"));
        assertTrue(sOut, sOut.endsWith("INFO: the management service check FAILED.\n"));
    }

    @Test
    public void anotherServiceIsNoConnection() throws Exception {
        File data = new File(m_tfTemp.getRoot(), "jcore.txt");
        Files.copy(new File("stubs/data/jcore-linux.txt").toPath(), data.toPath());
        // With the service name changed the module reports no connection, and its tally shows 0
        // passed and 4 failed.
        InstallFixture.edit(data, "SERVICE_NAME=HP SAN Manager HostAgent", "SERVICE_NAME=HP SAN Manager");
        String sOut = perform("Linux", "2.4.21-4.EL", "i386", data.getPath());
        assertTrue(sOut, sOut.contains("The management service is not running or refused the connection.\n"));
        assertTrue(sOut, sOut.contains("(passed - failed) (0 - 4)\n"));
    }
}
