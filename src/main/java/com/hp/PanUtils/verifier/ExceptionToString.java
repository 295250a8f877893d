package com.hp.PanUtils.verifier;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;

/**
 *  Tiny wrapper for making a string out of a Throwable or Error.
 */

public class ExceptionToString {

    /**
     * This is used for creating an easily consumable message out of
     * a Throwable.
     *
	@param e is the reference to the Throwable object that we want
		to take the stack trace from so that we can give it to the
		user.
     */
    public static String createMessage(Throwable e) {
      
	    // The result is the timestamp in JDBC escape form, two spaces, then the full stack trace.
	    // A null argument throws NullPointerException at printStackTrace.
	    StringWriter stringWriter = new StringWriter();
	    PrintWriter printWriter = new PrintWriter(stringWriter);

	    Timestamp current = new Timestamp(System.currentTimeMillis());
	    String sMessage = current.toString() + "  ";

	    e.printStackTrace(printWriter);

	    sMessage += stringWriter.toString();
      
      return sMessage;
      
    } // createMessage
    
    /**
     * Overload resolution picks this version when the static type is NoClassDefFoundError; the
     * output matches the Throwable version.
     */
    public static String createMessage(NoClassDefFoundError e) {
      
	    StringWriter stringWriter = new StringWriter();
	    PrintWriter printWriter = new PrintWriter(stringWriter);

	    Timestamp current = new Timestamp(System.currentTimeMillis());
	    String sMessage = current.toString() + "  ";

	    e.printStackTrace(printWriter);

	    sMessage += stringWriter.toString();
      
      return sMessage;
      
    } // createMessage
    
}
