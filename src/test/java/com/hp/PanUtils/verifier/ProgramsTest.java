/*
 * Runs three programs in this JVM while System.out is captured in a byte buffer: WriteVersion by
 * reflection, ConsoleSession on real commands, and StatBar with its progress bar. Each test reads
 * the buffer and calls reset between runs. System.out is swapped before each test and put back
 * after it, so one test's output never reaches the next.
 */
package com.hp.PanUtils.verifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The programs beside the verifier: WriteVersion, ConsoleSession and StatBar.
 */
public class ProgramsTest {
    @Rule
    public TemporaryFolder m_tfTemp = new TemporaryFolder();

    private PrintStream m_psOut;
    private ByteArrayOutputStream m_baosOut = new ByteArrayOutputStream();

    @Before
    public void captureOut() {
        // Kept so restoreOut can put the real stream back; the autoflush PrintStream makes each
        // println reach the buffer at once.
        m_psOut = System.out;
        System.setOut(new PrintStream(m_baosOut, true));
    }

    @After
    public void restoreOut() {
        System.setOut(m_psOut);
    }

    @Test
    public void writeVersionAddsBuildDetailsForV() throws Exception {
        // WriteVersion sits in the default package, which cannot be imported from here, so it is
        // loaded by name; the cast to Object passes the array as the one argument instead of
        // spreading it as varargs.
        Class.forName("WriteVersion").getMethod("main", String[].class).invoke(null, (Object) new String[] { "-x" });
        assertTrue(m_baosOut.toString(), m_baosOut.toString().startsWith("Copyright (c) 2000-2005"));
        assertFalse(m_baosOut.toString(), m_baosOut.toString().contains("Main Build Started"));
        m_baosOut.reset();
        // -v adds the version and build lines that -x leaves out.
        Class.forName("WriteVersion").getMethod("main", String[].class).invoke(null, (Object) new String[] { "-v" });
        assertTrue(m_baosOut.toString(), m_baosOut.toString().contains("Version 1.09.02 - 0191"));
        assertTrue(m_baosOut.toString(), m_baosOut.toString().contains("Main Build Started"));
    }

    @Test
    public void consoleSessionEchoesTheCommandsLines() throws Exception {
        File dir = m_tfTemp.newFolder();
        new File(dir, "one.txt").createNewFile();
        new File(dir, "two.txt").createNewFile();
        // After two timing values and a flag come the command and its arguments; ls prints both
        // files, each echoed after "-> ", then the end-of-stream line and the exit value.
        ConsoleSession.main(new String[] { "60000", "10000", "true", "ls", dir.getPath() });
        assertEquals("-> one.txt\n-> two.txt\na null record was received\ncalled program's exit value -> 0\n",
            m_baosOut.toString());
        // The error line comes a second before the output stream ends, so it would be read.
        File script = new File(dir, "err.sh");
        Files.write(script.toPath(), ("ls " + new File(dir, "none") + "\nsleep 1\n").getBytes());
        m_baosOut.reset();
        // With "false" as the third argument no "ErRoR:" line may be printed, even though the
        // error line is read in time.
        ConsoleSession.main(new String[] { "60000", "10000", "false", "sh", script.getPath() });
        assertFalse(m_baosOut.toString(), m_baosOut.toString().contains("ErRoR:"));
        // Once the command's streams end, no listener goes on reading them.
        ConsoleSession session = new ConsoleSession("true", 60000, true);
        while (session.getNextLine(10000) != null) {
            // the command prints nothing
        }
        // Gives the listener threads time to end before every live thread is checked.
        Thread.sleep(500);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread.toString(), thread instanceof StreamListener);
        }
        // Waits for the command, so the session is finished before the test returns.
        session.waitTillDone();
    }

    @Test
    public void statBarHoldsOutputBackUntilReleased() {
        // While the bar runs, StatBar holds other System.out output back: "Hi!" must not appear
        // before release.
        StatBar stat = new StatBar();
        stat.progress(20);
        System.out.println("Hi!");
        stat.progress(30);
        assertFalse(m_baosOut.toString().contains("Hi!"));
        stat.release();
        String sOut = m_baosOut.toString();
        // The bar has twenty cells of 5% each: progress 20 then 30 adds up to 50%, ten @ cells,
        // and release fills it to 100% before printing the held "Hi!".
        assertTrue(sOut, sOut.startsWith("Progress:[                    ]  0%"));
        assertTrue(sOut, sOut.contains("Progress:[@@@@@@@@@@          ] 50%"));
        assertTrue(sOut, sOut.endsWith("Progress:[@@@@@@@@@@@@@@@@@@@@]100%\n\nHi!\n\n"));
    }
}
