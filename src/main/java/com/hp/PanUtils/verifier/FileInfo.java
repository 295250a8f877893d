package com.hp.PanUtils.verifier;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ResourceBundle;

/**
 * Intent: FileInfo is meant to be allow properties information about the
 * installed file to be retrieved in pieces.
 */
public class FileInfo {

    /** Contains the destination type file. */
    private String myDestinationType;

    /** Contains the shortcut to a particular path. */
    private String myDestination;

    /** Contains the source of the file. */
    private String mySource;

    /** Contains the permissions for the the file. */
    private String myPermissions;

    private String m_sGroup;

    private String m_sRuntime;

    /** The Platform object for info on this OS */
    private static Platform ourOS = null;

    /**
     * Loaded once from paths.properties, along with the platform, and shared by every instance.
     */
    private static PropertyList ourPaths;

    /**
	 * This is the contructor that takes in familiar argument list. This then
	 * goes ahead and uses the internal platform and paths property list to
	 * determine the absolute path to the file.
	 * 
	 * @param type
	 *            is the install type file.
	 * @param source
	 *            is the source of the file.
	 * @param dest
	 *            is the conventional name for the absolute path.
	 * @param permissions
	 *            is the string for octal permissions that the file must have.
	 * @param os
	 *            is the platform type - used to access the sub functions.
	 */
    public FileInfo(String type, String source, String dest, String permissions, Platform os,
            String sGroup, String sRuntime) {

        myDestinationType = type;
        mySource = source;
        myDestination = dest;
        m_sGroup = sGroup;
        myPermissions = permissions;
        m_sRuntime = sRuntime;

        // Only the first construction stores the platform and loads the paths; the os argument of
        // later calls is ignored.
        if (ourOS == null) {
            ourOS = os; // save our platform type

            // now that we instantiate this only the first time, we have to get
            // the path
            // information ASAP
            ourPaths = new PropertyList("paths.properties",
                    ourOS.getErrorList().getString("haltProp"), true);
        }
    }

    /**
	 * This returns the shortcut misnomer for the destination absolute. This was
	 * previously called the destination/file with that all being just a
	 * shortcut.
	 * 
	 * @returns the shortcut misnomer for the destination absolute.
	 */
    public String getShortcut() {
        return myDestination;
    }

    /**
	 * This function iterpolates the real absolute path from the shortcut. It
	 * uses the initial character to decide which translation function to call
	 * like C->getTempDir(). The real magic is done with reflection to make the
	 * code more reuseable and flexible.
	 * 
	 * @return the absolute path string for the file
	 */

    public String getPath() {
        Class osClass = ourOS.getClass();
        ResourceBundle errors = ourOS.getErrorList();

        // The first character of the shortcut is a key in paths.properties whose value names a
        // no-argument method on the platform. For "Xbin/foo", the result of that method plus
        // "bin/foo" is returned. An empty shortcut throws here.
        String absPath = (String) ourPaths.get(myDestination.substring(0, 1));

        try {
            // If the lookup or call fails, absPath keeps the property value (or null) and is still
            // used as the prefix.
            Method getPath = osClass.getMethod(absPath, null);
            absPath = (String) getPath.invoke(ourOS);
        } catch (SecurityException se) {
            System.err.println(errors.getString("security"));
        } catch (Exception e) {
            System.err.println(errors.getString("noPathMethod") + " " + myDestination);
        }

        String retVal = absPath + myDestination.substring(1, myDestination.length());

        // This will make the slashes conform with the run time environment.
        retVal = retVal.replace('/', File.separatorChar);

        // now remove double slashes that occur from time to time
        String sTempOne = new String(File.separator);
        String sTempTwo = sTempOne + File.separator;

        // Only the first doubled separator is collapsed, and only when it is not at index 0.
        // "/opt//bin//x" becomes "/opt/bin//x".
        int iSlash = retVal.indexOf(sTempTwo);

        if (iSlash > 0) {
            sTempOne = retVal.substring(0, iSlash);
            sTempTwo = retVal.substring(iSlash + 1);

            retVal = sTempOne + sTempTwo;

        } // if

        return retVal;
    }

    /**
	 * This function uses the contents of both the shortcut and the paths
	 * property list to form the absolute path representing the file. This might
	 * be the same as getPath _but_ it returns an object, instead of a string.
	 * 
	 * @return the absolute path converted to a file object
	 */

    public File getFile() {
        // The path is recomputed through reflection on every call.
        return new File(getPath());
    }

    /** Gets the permissions for the file. This is a string now. */
    public String getPermissions() {
        return myPermissions;
    }

    /** Gets the type of file. */
    public String getType() {
        return myDestinationType;
    }

    String getGroup() {
        return m_sGroup;
    }

    String getSource() {
        return mySource;
    }

    String getRuntime() {
        return m_sRuntime;
    }
}
