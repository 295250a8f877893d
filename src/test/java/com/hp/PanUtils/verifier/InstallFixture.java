/*
 * Builds a throwaway install and host state for the end-to-end tests and runs the verifier in a
 * child JVM. layDown creates the directories, files and links of install.spec for one platform and
 * set of sections, and writeSystemFile and startProcess add host files and processes. Every change
 * is recorded so that tearDown, which each test must call, can undo it.
 */
package com.hp.PanUtils.verifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Lays an install down from install.spec, starts the processes and system files a host would
 * have, and runs the verifier in a JVM of its own; tearDown puts the machine back.
 */
class InstallFixture {
    static final String[] UNIX_ROOTS = { "/opt/sanmgr", "/etc/opt/sanmgr", "/var/opt/sanmgr" };

    private List m_lProcesses = new ArrayList();
    /**
     * Original bytes of each system file that existed before its first writeSystemFile call, keyed
     * by path and written back in tearDown.
     */
    private Hashtable m_htSaved = new Hashtable();
    /**
     * Paths tearDown deletes recursively: the three roots given to layDown and any system file
     * that did not exist before it was written.
     */
    private List m_lTrees = new ArrayList();

    /** Every entry of the specification for the platform letter and modules, under the roots O, E, V. */
    void layDown(String sPlatform, String sModules, String sOpt, String sEtc, String sVar) throws IOException {
        m_lTrees.add(sOpt);
        m_lTrees.add(sEtc);
        m_lTrees.add(sVar);
        BufferedReader reader = new BufferedReader(new InputStreamReader(
            getClass().getResourceAsStream("install.spec"), StandardCharsets.UTF_8));
        boolean bRelevant = false;
        String sLine;
        while ((sLine = reader.readLine()) != null) {
            if (sLine.startsWith("[")) {
                // A header line sets relevance for the lines after it; it counts when its trimmed
                // text occurs anywhere in sModules, so "[EVA SERVER]" is relevant within "[COMMON
                // FILES][EVA SERVER]".
                bRelevant = sModules.indexOf(sLine.trim()) >= 0;
                continue;
            }
            String[] saFields = sLine.split("\\|");
            // Only six-field lines for the platform letter are used: field 2 gives the type (D
            // directory, L link, else file), field 3 a link target, field 4 the path and field 5
            // the octal mode; blank lines split into one field and are skipped.
            if (!bRelevant || saFields.length != 6 || saFields[0].indexOf(sPlatform) < 0) {
                continue;
            }
            Path path = Paths.get(root(saFields[4], sOpt, sEtc, sVar));
            Files.createDirectories(path.getParent());
            if (saFields[2].startsWith("D")) {
                Files.createDirectories(path);
            } else if (saFields[2].startsWith("L")) {
                // The old link is removed because createSymbolicLink fails on an existing path,
                // and continue skips chmod, which would act on the link's target.
                Files.deleteIfExists(path);
                Files.createSymbolicLink(path, Paths.get(root(saFields[3], sOpt, sEtc, sVar)));
                continue;
            } else if (!Files.exists(path)) {
                Files.createFile(path);
            }
            chmod(path, saFields[5]);
        }
    }

    private static String root(String sShortcut, String sOpt, String sEtc, String sVar) {
        // The first letter picks the root, O for sOpt, E for sEtc and anything else sVar, and the
        // rest is appended: "O/bin" with /opt/sanmgr gives /opt/sanmgr/bin.
        String sRoot = sShortcut.startsWith("O") ? sOpt : sShortcut.startsWith("E") ? sEtc : sVar;
        return sRoot + sShortcut.substring(1);
    }

    static void chmod(Path path, String sOctal) throws IOException {
        int iMode = Integer.parseInt(sOctal, 8);
        Set permissions = new HashSet();
        PosixFilePermission[] all = PosixFilePermission.values();
        // values() lists owner, group and others read, write and execute in the order of bits 0400
        // down to 0001, so "644" (420) gives owner read and write, group read and others read;
        // bits above 0777 are ignored.
        for (int i = 0; i < 9; i++) {
            if ((iMode & (0400 >> i)) != 0) {
                permissions.add(all[i]);
            }
        }
        Files.setPosixFilePermissions(path, permissions);
    }

    /** Writes a file of the machine, keeping what was there for tearDown. */
    void writeSystemFile(String sPath, String sText) throws IOException {
        Path path = Paths.get(sPath);
        // Only the first write of a path records its prior state, so tearDown restores the file as
        // it was before the test, not an earlier write by the test.
        if (m_htSaved.containsKey(sPath) || m_lTrees.contains(sPath)) {
            // already kept
        } else if (Files.exists(path)) {
            m_htSaved.put(sPath, Files.readAllBytes(path));
        } else {
            m_lTrees.add(sPath);
        }
        Files.write(path, sText.getBytes(StandardCharsets.UTF_8));
    }

    /** A process whose ps -ef line shows the name. */
    void startProcess(String sName) throws IOException {
        // exec -a makes sleep run with the name as its argv[0], which ps shows; it lives 300
        // seconds unless tearDown destroys it.
        m_lProcesses.add(new ProcessBuilder("bash", "-c", "exec -a " + sName + " sleep 300").start());
    }

    /** Runs a main class of target/classes with the JVM options and the environment added. */
    static String run(Map env, List jvmOptions, String sMain, String... args) throws Exception {
        List command = new ArrayList();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.addAll(jvmOptions);
        command.add("-cp");
        command.add("target/classes");
        command.add(sMain);
        for (String sArg : args) {
            command.add(sArg);
        }
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().putAll(env);
        Process process = builder.start();
        // The merged output is read to its end before waitFor so the child cannot stall on a full
        // pipe; the exit code is not checked.
        String sOutput = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return sOutput;
    }

    static String read(String sPath) throws IOException {
        return new String(Files.readAllBytes(Paths.get(sPath)), StandardCharsets.UTF_8);
    }

    static void edit(File file, String sFrom, String sTo) throws IOException {
        String sText = read(file.getPath());
        if (sText.indexOf(sFrom) < 0) {
            throw new IllegalArgumentException(sFrom + " is not in " + file);
        }
        Files.write(file.toPath(), sText.replace(sFrom, sTo).getBytes(StandardCharsets.UTF_8));
    }

    /** A copy of stubs/data that a test may change. */
    static File copyStubData(File dir) throws IOException {
        File[] files = new File("stubs/data").listFiles();
        for (int i = 0; i < files.length; i++) {
            Files.copy(files[i].toPath(), new File(dir, files[i].getName()).toPath());
        }
        return dir;
    }

    /** PATH with the stand-in commands first and the install's bin and licensing sbin last. */
    static String path(String sOpt) {
        return new File("stubs/bin").getAbsolutePath() + ":" + System.getenv("PATH") + ":" +
            sOpt + "/commandview/client/bin:" + sOpt + "/cssi/Licensing/sbin";
    }

    void tearDown() throws IOException {
        for (Iterator it = m_lProcesses.iterator(); it.hasNext();) {
            ((Process) it.next()).destroy();
        }
        for (Iterator it = m_lTrees.iterator(); it.hasNext();) {
            Path path = Paths.get((String) it.next());
            if (Files.exists(path, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
                try (Stream<Path> walk = Files.walk(path)) {
                    // Reverse order puts children before their parents so each directory is empty
                    // when deleted; the existence check does not follow links, so a dangling link
                    // is still removed.
                    walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
        for (Iterator it = m_htSaved.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Files.write(Paths.get((String) entry.getKey()), (byte[]) entry.getValue());
        }
    }
}
