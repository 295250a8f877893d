/*
 * Starts a real process whose command line contains both HAWatchdog and HostAgent, then runs
 * HostAgentTest's check with a Linux Platform built from this JVM's properties, so the check reads
 * this machine's process list. HostAgent must be reported as not running, since its name only
 * appears as an argument of another process, while HAWatchdog must not be reported as missing.
 */
package com.hp.PanUtils.verifier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ResourceBundle;

import org.junit.After;
import org.junit.Test;

/**
 * The running-services check on this machine's ps -ef.
 */
public class ServicesTest {
    private InstallFixture m_fixture = new InstallFixture();

    @After
    public void tearDown() throws Exception {
        m_fixture.tearDown();
    }

    @Test
    public void aWatchdogThatNamesTheAgentIsNotTheAgent() throws Exception {
        m_fixture.startProcess("'HAWatchdog HostAgent'");
        // Gives the process time to appear in the process list before the check reads it.
        Thread.sleep(200);
        Platform os = new Linux(ResourceBundle.getBundle("com.hp.PanUtils.verifier.phrases"), System.getProperties(), null);
        String sOut = HostAgentTest.perform(new UnixHAOD(), os);
        assertTrue(sOut, sOut.contains("INFO: the service HostAgent is not running."));
        assertFalse(sOut, sOut.contains("HAWatchdog is not running"));
    }
}
