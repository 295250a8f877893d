/*
 * Runs the whole verifier in a separate Java process through HostLauncher, which reports Windows
 * 2003 as the OS, then reads the log it writes. setUp lays an install under a temporary sanmgr
 * folder and copies the data files the child reads (registry, net start output, management service
 * data) into another temporary folder. A test may edit those files before verify runs, turning
 * chosen checks into failures, and then asserts on the summary lines in the log.
 */
package com.hp.PanUtils.verifier;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * installVerify on a Windows 2003 host, run here on the stand-ins: the launcher, the registry
 * file, cmd's net start and the management service data.
 */
public class WindowsVerifyTest {
    @Rule
    public TemporaryFolder m_tfTemp = new TemporaryFolder();

    private InstallFixture m_fixture = new InstallFixture();
    /**
     * Environment of the child process: PATH is built from the install root, and STUBS_DATA names
     * the folder of copied data files.
     */
    private Map m_env = new HashMap();
    private File m_data;
    private String m_sRoot;

    @Before
    public void setUp() throws Exception {
        m_sRoot = m_tfTemp.newFolder("sanmgr").getPath();
        // Lays out a Windows ("W") install with two modules, using the temporary folder for every
        // root argument.
        m_fixture.layDown("W", "[COMMON FILES][EVA SERVER]", m_sRoot, m_sRoot, m_sRoot);
        m_data = InstallFixture.copyStubData(m_tfTemp.newFolder("data"));
        // The copied registry names /tmp/sanmgr; replacing it with the temporary root makes the
        // verifier look in the tree laid down above.
        InstallFixture.edit(new File(m_data, "registry.txt"), "/tmp/sanmgr", m_sRoot);
        m_env.put("PATH", InstallFixture.path(m_sRoot));
        m_env.put("STUBS_DATA", m_data.getPath());
    }

    @After
    public void tearDown() throws Exception {
        m_fixture.tearDown();
    }

    /** The log lies where the verifier puts it: the install path joined with Windows separators. */
    private String verify() throws Exception {
        // The data file paths reach the child JVM as system properties, which is how RegKey and
        // SharedJCoreConnection find them; the last three arguments become os.name, os.version and
        // os.arch.
        InstallFixture.run(m_env, Arrays.asList("-Dstubs.registry=" + m_data + "/registry.txt",
            "-Dstubs.jcore=" + m_data + "/jcore-windows.txt"), "HostLauncher", "Windows 2003", "5.2", "x86");
        return InstallFixture.read(m_sRoot + "\\commandview\\client\\logs\\verifier.log");
    }

    @Test
    public void laidDownInstallPassesEveryCheck() throws Exception {
        // Each assertion matches a summary line together with the verdict line after it, so a run
        // with the wrong count fails even if the verdict is right.
        String sLog = verify();
        assertTrue(sLog, sLog.contains("Operating system: Windows Server 2003 - Service Pack 1\nInstall root: " + m_sRoot));
        assertTrue(sLog, sLog.contains("(found - missing - wrong version) (1 - 0 - 0)\nIndicator scan succeeded."));
        assertTrue(sLog, sLog.contains("Required files (passed - failed) (10 - 0)\nFile scan succeeded."));
        assertTrue(sLog, sLog.contains("PATH checks (passed - failed - warnings) (1 - 0 - 0)"));
        assertTrue(sLog, sLog.contains("Services (running - not running) (3 - 0)\nAll services are running."));
        assertTrue(sLog, sLog.contains("Registry values (passed - failed) (5 - 0)\nRegistry scan succeeded."));
        assertTrue(sLog, sLog.contains("Service pack (passed - failed) (1 - 0)\nService pack check succeeded."));
        assertTrue(sLog, sLog.contains("Management service checks (passed - failed) (19 - 0)"));
        assertTrue(sLog, sLog.contains("Install (passed - failed - warnings) (18 - 0 - 0)\nThe install verified successfully."));
    }

    @Test
    public void registryServicePackAndServiceFaultsAreReported() throws Exception {
        File registry = new File(m_data, "registry.txt");
        // Removing SystemRoot makes the system root unreadable; the other edits lower the service
        // pack, move EVAVersion off the 1.09 prefix, give hostAgent an old Version, rename
        // ConfigFile so it cannot be read, and replace one service in the net start list.
        InstallFixture.edit(registry, "SystemRoot=C:\\WINDOWS\n", "");
        InstallFixture.edit(registry, "Service Pack 1", "Service Pack 0");
        InstallFixture.edit(registry, "EVAVersion=1.09.02", "EVAVersion=2.00");
        InstallFixture.edit(registry, "Version=1.09.02\nConfigFile=", "Version=1.08\nConfig=");
        InstallFixture.edit(new File(m_data, "netstart.txt"), "HP OpenView SAM OpenDial", "Telnet");
        String sLog = verify();
        assertTrue(sLog, sLog.contains("The system root cannot be read from the registry. - RegKey32Exception"));
        assertTrue(sLog, sLog.contains("\tregistry++HKEY_LOCAL_MACHINE++SOFTWARE\\Hewlett-Packard\\sanmgr++EVAVersion++macro:prefix:1.09\n\tpresent, but with the wrong value"));
        // The wrong EVAVersion makes the one required indicator count as missing: 1 found, 1
        // missing.
        assertTrue(sLog, sLog.contains("(found - missing - wrong version) (1 - 1 - 0)\nIndicator scan FAILED"));
        assertTrue(sLog, sLog.contains("INFO: the service HP OpenView SAM OpenDial is not running."));
        assertTrue(sLog, sLog.contains("Wrong registry value: HKEY_LOCAL_MACHINE\\SOFTWARE\\Hewlett-Packard\\sanmgr\\hostAgent\\Version\n" +
            "\texpected: macro:prefix:1.09\n\tactual: 1.08"));
        assertTrue(sLog, sLog.contains("checkKey: Cannot read a value of the registry key \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Hewlett-Packard\\sanmgr\\hostAgent\", value \"ConfigFile\""));
        // the unreadable ConfigFile counts as failed only
        assertTrue(sLog, sLog.contains("Registry values (passed - failed) (3 - 2)\nRegistry scan FAILED."));
        assertTrue(sLog, sLog.contains("Service Pack 0 is older than the required service pack 1"));
        assertTrue(sLog, sLog.contains("The install verification FAILED."));
    }

    @Test
    public void missingInstallPathIsReportedAndTheRunGoesOn() throws Exception {
        // Deleting InstallPath leaves the verifier no install path from the registry.
        InstallFixture.edit(new File(m_data, "registry.txt"), "InstallPath=" + m_sRoot + "\n", "");
        // the log falls back to the default install path, here a file in the working folder
        String sLogFile = "C:\\Program Files\\Hewlett-Packard\\sanmgr\\commandview\\client\\logs\\verifier.log";
        // Created empty before the run, at the path the verifier falls back to for its log.
        m_fixture.writeSystemFile(sLogFile, "");
        // Only the registry property is passed; this run gets no management service data file.
        InstallFixture.run(m_env, Arrays.asList("-Dstubs.registry=" + m_data + "/registry.txt"),
            "HostLauncher", "Windows 2003", "5.2", "x86");
        String sLog = InstallFixture.read(sLogFile);
        assertTrue(sLog, sLog.contains("The install path cannot be read from the registry. - RegKey32Exception"));
        // The missing path is reported, yet the run still reaches the final verdict.
        assertTrue(sLog, sLog.contains("The install verification FAILED."));
    }
}
