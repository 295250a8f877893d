/*
 * Verifies an HP-UX install end to end: setUp lays down the install.spec entries whose platform
 * field holds H under the /opt, /etc/opt and /var/opt roots, writes /etc/PATH and /etc/inittab,
 * starts processes named like the services and copies the stubs data to a temporary folder. Each
 * test runs HostLauncher in a separate JVM with HP-UX, a release and PA_RISC2.0 as the operating
 * system, then reads the log it leaves under the install. tearDown stops the processes, deletes
 * the laid-down trees and puts the system files back.
 */
package com.hp.PanUtils.verifier;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * installVerify on an HP-UX host, run here on the stand-ins: the launcher, swlist and kmtune in
 * stubs/bin, and the management service data.
 */
public class HpVerifyTest {
    private static final String LOG = "/opt/sanmgr/commandview/client/logs/verifier.log";
    private static final String BIN = "/opt/sanmgr/commandview/client/bin";
    private static final String INITTAB = "init:3:initdefault:\n" +
        "sanh:234:respawn:/opt/sanmgr/hostagent/sbin/HostAgent\n" +
        "sano:234:respawn:/opt/sanmgr/hostagent/sbin/OpenDial   # dial-in\n";

    @Rule
    public TemporaryFolder m_tfTemp = new TemporaryFolder();

    private InstallFixture m_fixture = new InstallFixture();
    private Map m_env = new HashMap();
    private File m_data;

    @Before
    public void setUp() throws Exception {
        // The fixture deletes /opt/sanmgr in tearDown, so the test is skipped rather than run over
        // an install that already exists there.
        Assume.assumeFalse("an install is already at /opt/sanmgr", new File("/opt/sanmgr").exists());
        m_fixture.layDown("H", "[COMMON FILES][EVA SERVER]", "/opt/sanmgr", "/etc/opt/sanmgr", "/var/opt/sanmgr");
        // Listing both install directories in /etc/PATH is what gives the passing run its "(2 - 0
        // - 0)" PATH tally; the second test rewrites this file without them.
        m_fixture.writeSystemFile("/etc/PATH", "/usr/bin:" + BIN + ":/opt/sanmgr/cssi/Licensing/sbin\n");
        m_fixture.writeSystemFile("/etc/inittab", INITTAB);
        m_fixture.startProcess("OpenDial");
        m_fixture.startProcess("HostAgent");
        m_fixture.startProcess("HAWatchdog");
        // copyStubData returns the temporary root itself, so edits a test makes there reach the
        // launched JVM through STUBS_DATA and the stubs.jcore option.
        m_data = InstallFixture.copyStubData(m_tfTemp.getRoot());
        m_env.put("PATH", InstallFixture.path("/opt/sanmgr"));
        m_env.put("STUBS_DATA", m_data.getPath());
    }

    @After
    public void tearDown() throws Exception {
        m_fixture.tearDown();
    }

    private String verify(String sRelease) throws Exception {
        // The run's output is discarded; the report is read from LOG, which lies inside the
        // laid-down tree and is removed by tearDown.
        InstallFixture.run(m_env, Arrays.asList("-Dstubs.jcore=" + m_data + "/jcore-hpux.txt"),
            "HostLauncher", "HP-UX", sRelease, "PA_RISC2.0");
        return InstallFixture.read(LOG);
    }

    @Test
    public void laidDownInstallPassesOnHpux1111() throws Exception {
        String sLog = verify("B.11.11");
        assertTrue(sLog, sLog.contains("Operating system: HP-UX B.11.11 PA_RISC2.0"));
        assertTrue(sLog, sLog.contains("(found - missing - wrong version) (2 - 0 - 0)"));
        assertTrue(sLog, sLog.contains("The Actual Kernel Parameters are : \nmax_thread_proc           256  -  256\n" +
            "nkthread                  512  -  512\n\nIndicator scan succeeded."));
        assertTrue(sLog, sLog.contains("Required files (passed - failed) (13 - 0)\nFile scan succeeded."));
        assertTrue(sLog, sLog.contains("PATH checks (passed - failed - warnings) (2 - 0 - 0)"));
        assertTrue(sLog, sLog.contains("All services are running.\nAll inittab entries are present."));
        assertTrue(sLog, sLog.contains("Management service checks (passed - failed) (19 - 0)\nThe management service was found and matches."));
        assertTrue(sLog, sLog.contains("Run time (present - info - failed) (23 - 0 - 0)\nRun time: everything is present."));
        assertTrue(sLog, sLog.contains("Install (passed - failed - warnings) (17 - 0 - 0)\nThe install verified successfully."));
    }

    @Test
    public void hpux1123WantsItsOwnVersionAndMissingPiecesFail() throws Exception {
        // Renaming the second package in the swlist data makes it missing, while under B.11.23 the
        // first package's installed version counts as wrong, giving 0 found, 1 missing and 1 wrong
        // version.
        InstallFixture.edit(new File(m_data, "swlist-product.txt"), "HPCVEVA", "HPCVXX");
        m_fixture.writeSystemFile("/etc/PATH", "/usr/bin\n");
        // Commenting out the sano line with "#" makes that entry count as missing even though the
        // rest of its text is unchanged.
        m_fixture.writeSystemFile("/etc/inittab", INITTAB.replace("sano:", "#sano:"));
        String sLog = verify("B.11.23");
        assertTrue(sLog, sLog.contains("WARNING: the product is installed with another version (HPCVCORE - C.01.09.02)"));
        assertTrue(sLog, sLog.contains("swlist++HPCVEVA++1.09.02 - not found"));
        assertTrue(sLog, sLog.contains("(found - missing - wrong version) (0 - 1 - 1)\n"));
        assertTrue(sLog, sLog.contains("/etc/PATH - " + BIN + " is not in the file.\n" +
            "/etc/PATH - /opt/sanmgr/cssi/Licensing/sbin is not in the file.\nPATH checks (passed - failed - warnings) (1 - 1 - 0)\nPATH check FAILED."));
        assertTrue(sLog, sLog.contains("Missing inittab entry: sano:234:respawn:/opt/sanmgr/hostagent/sbin/OpenDial"));
        assertTrue(sLog, sLog.contains("Property mismatch: OS.VERSION = B.11.11 expected: B.11.23"));
        assertTrue(sLog, sLog.contains("The install verification FAILED."));
    }

    @Test
    public void withoutInittabEveryEntryIsMissingAndTheRunGoesOn() throws Exception {
        // Without the file both expected entries are reported missing and the later checks still
        // run; tearDown writes the saved bytes back if the file existed before setUp.
        Files.delete(Paths.get("/etc/inittab"));
        String sLog = verify("B.11.11");
        assertTrue(sLog, sLog.contains("Missing inittab entry: sanh:234:respawn:/opt/sanmgr/hostagent/sbin/HostAgent\n" +
            "Missing inittab entry: sano:234:respawn:/opt/sanmgr/hostagent/sbin/OpenDial"));
        assertTrue(sLog, sLog.contains("The management service was found and matches."));
    }
}
