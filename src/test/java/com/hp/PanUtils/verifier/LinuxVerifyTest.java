/*
 * Verifies a Linux install end to end on this machine: setUp lays down the install.spec entries
 * for L, writes a profile file extending PATH, starts processes named like the services and puts
 * stubs/bin first on PATH. Tests register packages in a private rpm database, damage parts of the
 * install, run Verifier in a separate JVM and check the log it writes, or its console output when
 * no log can be written.
 */
package com.hp.PanUtils.verifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * installVerify on this Linux machine: rpm's package database, the laid-down install under
 * /opt/sanmgr, PATH and the profile file, and running processes.
 */
public class LinuxVerifyTest {
    private static final String LOG = "/opt/sanmgr/commandview/client/logs/verifier.log";
    private static final String BIN = "/opt/sanmgr/commandview/client/bin";

    @Rule
    public TemporaryFolder m_tfTemp = new TemporaryFolder();

    private InstallFixture m_fixture = new InstallFixture();
    private Map m_env = new HashMap();

    @Before
    public void setUp() throws Exception {
        Assume.assumeFalse("an install is already at /opt/sanmgr", new File("/opt/sanmgr").exists());
        m_fixture.layDown("L", "[COMMON FILES][EVA SERVER]", "/opt/sanmgr", "/etc/opt/sanmgr", "/var/opt/sanmgr");
        // Appending both install directories to PATH in this profile file is what the passing
        // run's "(2 - 0 - 0)" PATH tally reflects.
        m_fixture.writeSystemFile("/etc/profile.d/cmdview.sh",
            "PATH=$PATH:" + BIN + ":/opt/sanmgr/cssi/Licensing/sbin\n");
        m_fixture.startProcess("OpenDial");
        m_fixture.startProcess("HostAgent");
        m_fixture.startProcess("HAWatchdog");
        m_env.put("PATH", InstallFixture.path("/opt/sanmgr"));
    }

    @After
    public void tearDown() throws Exception {
        m_fixture.tearDown();
    }

    /** A package database in HOME that rpm -qa reads, holding the packages "name-version". */
    private void packages(String... saPackages) throws Exception {
        File home = m_tfTemp.newFolder();
        // rpm reads .rpmmacros from HOME, so once HOME points here below, the %_dbpath line sends
        // the verifier's rpm queries to this folder's database instead of the system one.
        Files.write(new File(home, ".rpmmacros").toPath(), ("%_dbpath " + home + "/db\n").getBytes());
        for (String sPackage : saPackages) {
            // "HPCVCORE-1.09.02" splits into name HPCVCORE and version 1.09.02; the spec adds
            // release 1, noarch and an empty file list, so rpmbuild writes
            // HPCVCORE-1.09.02-1.noarch.rpm.
            String[] saNameVersion = sPackage.split("-");
            File spec = new File(home, saNameVersion[0] + ".spec");
            Files.write(spec.toPath(), ("Name: " + saNameVersion[0] + "\nVersion: " + saNameVersion[1] +
                "\nRelease: 1\nSummary: s\nLicense: none\nBuildArch: noarch\n%description\nd\n%files\n").getBytes());
            // rpmbuild's output goes to build.log, and a nonzero exit fails the test before the
            // verifier runs.
            assertEquals(0, new ProcessBuilder("rpmbuild", "-bb", "--define", "_topdir " + home + "/build",
                spec.getPath()).redirectErrorStream(true).redirectOutput(new File(home, "build.log")).start().waitFor());
            // --justdb records the package in the database without placing any files, and --nodeps
            // skips dependency checks.
            assertEquals(0, new ProcessBuilder("rpm", "--dbpath", home + "/db", "-i", "--justdb", "--nodeps",
                home + "/build/RPMS/noarch/" + sPackage + "-1.noarch.rpm").start().waitFor());
        }
        m_env.put("HOME", home.getPath());
    }

    private String verify(String... args) throws Exception {
        // The verifier's own output is discarded; the report is read from LOG inside the laid-down
        // tree.
        InstallFixture.run(m_env, Collections.EMPTY_LIST, "com.hp.PanUtils.verifier.Verifier", args);
        return InstallFixture.read(LOG);
    }

    @Test
    public void laidDownInstallPassesEveryCheck() throws Exception {
        // Both packages at the version the install expects give the indicator scan 2 found, 0
        // missing and 0 wrong version.
        packages("HPCVCORE-1.09.02", "HPCVEVA-1.09.02");
        // an ACL adds a "+" to the mode that ls -ld shows
        assertEquals(0, new ProcessBuilder("setfacl", "-m", "u:nobody:r", "/opt/sanmgr/commandview/client/lib/verifier.jar")
            .start().waitFor());
        String sLog = verify();
        assertTrue(sLog, sLog.contains("Operating system: Linux " + System.getProperty("os.version")));
        assertTrue(sLog, sLog.contains("Install root: /opt/sanmgr\nSoftware version:\nCopyright"));
        assertTrue(sLog, sLog.contains("(found - missing - wrong version) (2 - 0 - 0)\nIndicator scan succeeded."));
        assertTrue(sLog, sLog.contains("Run-time files (present - absent - owner permissions differ) (1 - 0 - 0)"));
        assertTrue(sLog, sLog.contains("Required files (passed - failed) (13 - 0)\nFile scan succeeded."));
        assertTrue(sLog, sLog.contains("PATH checks (passed - failed - warnings) (2 - 0 - 0)\nPATH check succeeded."));
        assertTrue(sLog, sLog.contains("Services (running - not running) (3 - 0)\nAll services are running."));
        // no management service runs here
        assertTrue(sLog, sLog.contains("The management service is not running or refused the connection."));
        assertTrue(sLog, sLog.contains("Run time (present - info - failed) (4 - 4 - 0)"));
        assertTrue(sLog, sLog.contains("Install (passed - failed - warnings) (17 - 0 - 0)\nThe install verified successfully."));
    }

    @Test
    public void brokenInstallTurnsItsChecksToFailure() throws Exception {
        // HPCVEVA at 1.08.00 is the one wrong version, and the four file changes below give the
        // missing file, the wrong mode (rw------- against 644), the run-time owner-permission note
        // and the link that points to /bin/true.
        packages("HPCVCORE-1.09.02", "HPCVEVA-1.08.00");
        Files.delete(Paths.get("/etc/opt/sanmgr/conf/client.properties"));
        InstallFixture.chmod(Paths.get("/opt/sanmgr/commandview/client/lib/verifier.jar"), "0600");
        InstallFixture.chmod(Paths.get("/var/opt/sanmgr/run/hostagent.pid"), "0444");
        Files.delete(Paths.get("/opt/sanmgr/commandview/bin/installVerify"));
        Files.createSymbolicLink(Paths.get("/opt/sanmgr/commandview/bin/installVerify"), Paths.get("/bin/true"));
        m_fixture.writeSystemFile("/etc/profile.d/cmdview.sh", "PATH=$PATH:/usr/local/bin\n");
        // The child JVM gets this test's own PATH, without stubs/bin or the install directories,
        // so both directories are reported missing from the PATH.
        m_env.put("PATH", System.getenv("PATH"));
        String sLog = verify();
        assertTrue(sLog, sLog.contains("WARNING: the package is installed with another version (HPCVEVA - 1.09.02)"));
        assertTrue(sLog, sLog.contains("(found - missing - wrong version) (1 - 0 - 1)"));
        assertTrue(sLog, sLog.contains("Missing file: [COMMON FILES] /etc/opt/sanmgr/conf/client.properties"));
        assertTrue(sLog, sLog.contains("Wrong permissions: [COMMON FILES] /opt/sanmgr/commandview/client/lib/verifier.jar (actual - required) (rw------- - 644)"));
        assertTrue(sLog, sLog.contains("INFO: the owner permissions differ for [COMMON FILES] /var/opt/sanmgr/run/hostagent.pid"));
        assertTrue(sLog, sLog.contains("The link points elsewhere: [COMMON FILES] /opt/sanmgr/commandview/bin/installVerify -> " + BIN + "/installVerify"));
        assertTrue(sLog, sLog.contains("Run-time files (present - absent - owner permissions differ) (0 - 0 - 1)"));
        // Three of the 13 required entries now fail, the deleted file, the 0600 mode and the
        // redirected link; the 0444 pid file counts only among run-time files.
        assertTrue(sLog, sLog.contains("Required files (passed - failed) (10 - 3)\nFile scan FAILED."));
        assertTrue(sLog, sLog.contains("The PATH lacks " + BIN));
        assertTrue(sLog, sLog.contains("The PATH lacks /opt/sanmgr/cssi/Licensing/sbin"));
        assertTrue(sLog, sLog.contains("/etc/profile.d/cmdview.sh - " + BIN + " is not in the file."));
        assertTrue(sLog, sLog.contains("PATH checks (passed - failed - warnings) (0 - 1 - 1)\nWARNING: the PATH check found a problem."));
        // 11 passed, 4 failed and 2 warnings still add up to the 17 install checks of the passing
        // run.
        assertTrue(sLog, sLog.contains("Install (passed - failed - warnings) (11 - 4 - 2)\nThe install verification FAILED."));
    }

    @Test
    public void missingPackageFailsTheIndicatorScanAndTheReportGoesToTheConsoleWithoutLog() throws Exception {
        packages("HPCVEVA-1.09.02");
        // With the logs folder gone no log can be written, so the report is taken from the child's
        // merged output instead of LOG.
        Files.delete(Paths.get("/opt/sanmgr/commandview/client/logs"));
        String sLog = InstallFixture.run(m_env, Collections.EMPTY_LIST, "com.hp.PanUtils.verifier.Verifier");
        assertFalse(new File(LOG).exists());
        assertTrue(sLog, sLog.contains("rpm++HPCVCORE++1.09.02 - not found"));
        assertTrue(sLog, sLog.contains("(found - missing - wrong version) (1 - 1 - 0)\nIndicator scan FAILED"));
        // only the EVA module is installed, so only its two entries are checked
        assertTrue(sLog, sLog.contains("Required files (passed - failed) (2 - 0)"));
    }

    @Test
    public void extraListsStrayFilesButNotIgnorableOnes() throws Exception {
        packages("HPCVCORE-1.09.02", "HPCVEVA-1.09.02");
        // core is expected as the only extra file, directly followed by the Elapsed line, so
        // old.log under the logs folder must not be listed.
        Files.createFile(Paths.get("/opt/sanmgr/commandview/core"));
        Files.createFile(Paths.get("/opt/sanmgr/commandview/client/logs/old.log"));
        String sLog = verify("-EXTRA");
        assertTrue(sLog, sLog.contains("***** Scanning for extra files *****\nExtra: /opt/sanmgr/commandview/core\nElapsed"));
        // With -EXTRA only the extra-file scan runs; the required-file scan is never started.
        assertFalse(sLog, sLog.contains("Scanning the required files"));
    }

    @Test
    public void anyOtherArgumentPrintsTheUsageOnly() throws Exception {
        // Two arguments, even when the first is -extra, print only the usage, and no log file is
        // created.
        String sOutput = InstallFixture.run(m_env, Collections.EMPTY_LIST, "com.hp.PanUtils.verifier.Verifier", "-extra", "-x");
        assertTrue(sOutput, sOutput.contains("Usage: \"installVerify -extra\" checks for files"));
        assertFalse(new File(LOG).exists());
    }
}
