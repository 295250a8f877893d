/*
 * Reports files on disk that the installation does not account for. perform collects the root
 * directories named by the dirsExtraScan resource and walks each one with traverseDir into a
 * sorted set. It then removes every file in the platform's file list and every path covered by the
 * ignore list, and prints whatever remains as extra. FileInfo turns each shortcut into an absolute
 * path for the platform, so the roots, the expected files and the ignore entries all go through
 * the same path translation before they are compared.
 */
package com.hp.PanUtils.verifier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class ExtraFileTestModule implements InstallTestModule {

    private boolean Dbg = false;

    /**
	 * This is the function that is called to verify the installation that tries
	 * to find all the files that don't belong to the installation under the
	 * hardcoded CommandView VA directories.
	 */
    @SuppressWarnings("unchecked")
	public void perform(Platform p) {

        ResourceBundle errors = p.getErrorList();

        System.err.println(errors.getString("extraScan"));

        // A TreeSet of File sorts by path and drops duplicates, so a root listed twice is walked
        // once and the final report comes out in path order.
        Set toCheck = new TreeSet();
        addDirectories(toCheck, errors, p);

        Set allFiles = new TreeSet();
        Iterator dirs = toCheck.iterator();
        while (dirs.hasNext()) {
            File directory = (File) dirs.next();
            allFiles.add(directory);
            traverseDir(directory, allFiles);
        }

        // release the references that are no longer needed
        dirs = null;
        toCheck = null;

        ArrayList files = p.getFileList();
        Iterator fileList = files.iterator();
        while (fileList.hasNext()) {

            File test = ((FileInfo) fileList.next()).getFile();
            // File equality compares path strings, so an expected file is removed only if its
            // getFile path is spelled exactly as the walk found it.
            allFiles.remove(test);
        }

        ArrayList ignoreFiles = p.getIgnoreFileList();
        // Use an iterator to remove elements from the list
        Iterator ignoreList = ignoreFiles.iterator();
        while (ignoreList.hasNext()) {

            FileInfo ignoreEntry = (FileInfo) ignoreList.next();
            String ignorePath = ignoreEntry.getPath();

            // A type containing "D" marks a directory. Appending the separator turns it into a
            // prefix: "/opt/x" becomes "/opt/x/", which removes "/opt/x/a" and "/opt/x/b/c" but
            // not "/opt/x" itself or "/opt/xy".
            if (ignoreEntry.getType().indexOf("D") >= 0) {
                ignorePath += File.separator;
            }
            if (Dbg) {
                System.err.println("Ignore: " + ignorePath);
            }

            // Each ignore entry rescans the whole set; removing through the iterator avoids a
            // ConcurrentModificationException.
            fileList = allFiles.iterator();
            while (fileList.hasNext()) {

                File entry = (File) fileList.next();
                String entryStr = entry.getAbsolutePath();

                if (Dbg) {
                    System.err.println("Checking: " + entryStr);
                }

                // A directory entry removes what lies under it, any other entry only its own path.
                if (ignorePath.endsWith(File.separator) ? entryStr.startsWith(ignorePath) : entryStr.equals(ignorePath)) {
                    if (Dbg) {
                        System.err.println("Removing: " + entryStr);
                    }
                    // Remove any entry that matches
                    fileList.remove();
                }
            }
        }

        fileList = allFiles.iterator();
        boolean bExtraFiles = false;
        while (fileList.hasNext()) {
            System.err.println(errors.getString("extraFile") + " " + fileList.next());
            bExtraFiles = true;
        }
        if (!bExtraFiles) {
            System.err.println(errors.getString("noExtraFiles"));
        }
    }

    private void addDirectories(Set toAdd, ResourceBundle errors, Platform p) {

        String shortcuts = errors.getString("dirsExtraScan");

        if (shortcuts == null) {
            return;
        }

        // Roots in the resource are separated by tabs, newlines or spaces.
        StringTokenizer strtok = new StringTokenizer(shortcuts, "\t\n ");

        while (strtok.hasMoreTokens()) {
            FileInfo converter = new FileInfo(null, null, strtok.nextToken(), null, p, null, null);
            toAdd.add(converter.getFile());
        }
    }

    /**
     * Adds every reachable entry under dir to files, depth first.
     */
    private void traverseDir(File dir, Set files) {

        // listFiles returns null when dir is not a readable directory, and then nothing is added.
        File[] contents = dir.listFiles();
        String abPath = "";
        String caPath = "";

        if (contents != null && contents.length > 0) {
            for (int i = 0; i < contents.length; i++) {
                // Any entry whose path contains "jre" in any letter case is skipped along with
                // everything under it, for example ".../JREhome/x".
                if (contents[i].getAbsolutePath().toLowerCase().indexOf("jre") >= 0) {
                    continue;
                }

                abPath = contents[i].getAbsolutePath();

                try {
                    caPath = contents[i].getCanonicalPath();

                } catch (IOException e) {
                    System.out.println("Failed to get caPath for : " + abPath + "\n");
                    System.err.println("Failed to get caPath for : " + abPath + "\n");
                }

                // Only entries whose absolute and canonical paths match are added or descended
                // into, so symbolic links are left out and a link loop cannot recurse forever.
                // After an IOException, caPath still holds the previous entry's value or "", so
                // the entry is normally skipped.
                if (abPath.equals(caPath)) {
                    files.add(contents[i]);
                    if (contents[i].isDirectory()) {
                        traverseDir(contents[i], files);
                    }
                }
            }
        }
    }
}
