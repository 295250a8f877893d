/*
 * Runs a command line as a subprocess and hands its output back one line at a time, under a hard
 * overall deadline. Construction starts the process and a StreamListener on its output stream,
 * plus one on its error stream if asked; each listener is handed this session. Lines passed to
 * addString queue up in m_vStrings, and getNextLine removes them in arrival order, waiting on
 * m_sWaitNotify between checks until the deadline set in init passes. An age out or waitTillDone
 * destroys the process and stops the listeners, after which getExitValue reports the process's
 * code or a negative age-out marker.
 */
package com.hp.PanUtils.verifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * This class is responsible for reading strings from a console subprocess.
 *
 */

public class ConsoleSession {


  public final String ERROR_PREAMBLE = "ErRoR:";

  /**
   * Used when the caller passes a lifespan of zero or less: 3 * 60 * 1000 = 180000 ms.
   */
  private final int       LIFESPAN     = 3 * 60 * 1000; // three minutes by default


  /**
   * Absolute deadline in epoch milliseconds, fixed once in init; getNextLine compares the clock
   * against it on every pass.
   */
  private long         m_lAgeOut;
  private int            m_iLifeSpan;
  private Process        m_psSubprocess;
  private BufferedReader m_bufferedOutput;
  private BufferedReader m_bufferedError;
  /**
   * Stays 0 until waitTillDone records the process's code, or getNextLine stores -1000 on age out
   * or -2000 when the next wait would overrun the deadline.
   */
  private int            m_iExitValue = 0;

  /**
   * Vector methods are synchronized, so additions from listener threads and removals in
   * getNextLine can interleave; lines leave in the order they were added.
   */
  private Vector         m_vStrings = new Vector();
  
  private StreamListener m_slSystemOut;
  private StreamListener m_slSystemError;
  
  /**
   * Lock object for the timed wait in getNextLine; new String() gives a distinct object rather
   * than a shared interned literal.
   */
  String                 m_sWaitNotify = new String();

  public ConsoleSession(String sRunString, int iLifeSpan)
    throws IOException {

    init(sRunString, iLifeSpan, true);

  } // ConsoleSession

  /**
   * With bUseErrorStream false no listener is started on the error stream, so nothing the process
   * writes there is collected.
   */
  public ConsoleSession(String sRunString, int iLifeSpan, boolean bUseErrorStream)
    throws IOException {

    init(sRunString, iLifeSpan, bUseErrorStream);

  } // ConsoleSession


  private void init(String sRunString, int iLifeSpan, boolean bUseErrorStream)
    throws IOException {

    // Zero or a negative value falls back to LIFESPAN, so new ConsoleSession(cmd, 0) ages out
    // after 180000 ms.
    if (iLifeSpan > 0) {
      m_iLifeSpan = iLifeSpan; // go ahead and use the new lifespan
    } else {
      m_iLifeSpan = LIFESPAN; // use the default
    } // else

    // The deadline is taken before the exec call, so the time spent starting the process comes out
    // of the lifespan.
    m_lAgeOut = System.currentTimeMillis() + m_iLifeSpan;

    // Runtime.exec(String) splits the command on whitespace and runs no shell unless the command
    // names one, as in "cmd /c dir".
    m_psSubprocess = Runtime.getRuntime().exec(sRunString);

    m_bufferedOutput    = new BufferedReader(new InputStreamReader(m_psSubprocess.getInputStream()));
    m_bufferedError     = new BufferedReader(new InputStreamReader(m_psSubprocess.getErrorStream()));
    
    // The third argument tells the listener which stream it reads: false here for output, true
    // below for errors.
    m_slSystemOut = new StreamListener(this, m_bufferedOutput, false);
    m_slSystemOut.start();
    
    if (bUseErrorStream) {
      m_slSystemError = new StreamListener(this, m_bufferedError, true);
      m_slSystemError.start();
    } // if use the error stream
    
  } // init


  void addString(String sRecord) {
    
    // let's simply add this to our vector of strings
    m_vStrings.addElement(sRecord);
    
  } // addString
  
  /**
   * Returns the oldest queued line, or null once the deadline has passed or too little time
   * remains for another wait. With a lifespan of 60000 and a snooze of 10000, a new wait can only
   * begin while more than 10000 ms remain.
   */
  public String getNextLine(int iSnoozeTime) throws IOException, InterruptedException {

    boolean bNotDone = true;
    String sResult = null;
    
    if (iSnoozeTime <= 0) {
      System.err.println("Snooze time must be positive: " + iSnoozeTime + " ms. " + 
                         "changed to " + 10000 + " ms."); 
      iSnoozeTime = 10000;
    } // if the idle time is wrong
    
    while (bNotDone) {

      // The deadline is tested before the queue, so once it passes, any lines still queued are
      // never returned.
      if (System.currentTimeMillis() >= m_lAgeOut) {
        cutTheThreadsLoose();
        System.err.println("A program age out of " + m_iLifeSpan + " milliseconds was reached."); 
        m_iExitValue = -1000;
        bNotDone = false;
        continue; // now we get out of jail free
      } // if age out

      if (m_vStrings.size() > 0) {
        // pop off the earliest listed string
        sResult = (String)m_vStrings.firstElement();
        m_vStrings.removeElementAt(0);
        bNotDone = false;
        continue;
      }
      
      // the vector is empty, let's look to sleep a little
      if ((System.currentTimeMillis() + iSnoozeTime) < m_lAgeOut) {
        synchronized (m_sWaitNotify) {
          
          // sleep to wake on notify or the current snooze time
          m_sWaitNotify.wait(iSnoozeTime);
          
        } // synchronized on the wait/notify lock
      } else {
        cutTheThreadsLoose();
        System.err.println("There was not enough time to wait " + iSnoozeTime + " milliseconds " + 
                           "before reaching the program age out of " + 
                           m_iLifeSpan + " milliseconds.");
        m_iExitValue = -2000;
        bNotDone = false;
        continue;
      } // else not enough time left to sleep again
      
    } // while still need to read on stuff
    
    return sResult;
  } // getNextLine


  /**
   * If the session already aged out, m_psSubprocess is null, so this returns at once and keeps the
   * -1000 or -2000 exit value. The finally block still records the code and stops the listeners if
   * waitFor is interrupted.
   */
  public void waitTillDone() throws InterruptedException {
    try {
      if (m_psSubprocess != null) {
        m_psSubprocess.waitFor();
      } // if
    } finally {
      if (m_psSubprocess != null) {
        m_iExitValue = m_psSubprocess.exitValue();
      } // if
      m_psSubprocess = null;
      cutTheThreadsLoose();
    }
  } // waitTillDone


  /**
   * Each field is nulled after it is released, so a second call does nothing.
   */
  private void cutTheThreadsLoose() throws InterruptedException {
    if (m_psSubprocess != null) {
      m_psSubprocess.destroy();
      m_psSubprocess = null;
    } // if
    
    if (m_slSystemOut != null) {
      
      m_slSystemOut.closeOut();
      m_slSystemOut.interrupt();
      m_slSystemOut = null;
      
    }
    
    if (m_slSystemError != null) {
    
      m_slSystemError.closeOut();
      m_slSystemError.interrupt();
      m_slSystemError = null;
      
    }
    
  } // cutTheThreadsLoose

  public int getExitValue() { return m_iExitValue; } // getExitValue
  
  public static void main(String[] args) {
    
    boolean bDisplayUsage = true; // assume nothing good to be done
    
    ConsoleSession console;
    
    if (args.length >= 4) {
      int iLifeSpan   = Integer.parseInt(args[0]);
      int iSnoozeTime = Integer.parseInt(args[1]);
      boolean bUseError  = args[2].equalsIgnoreCase("true");
      String sParameters  = args[3];
      
      // Rejoins the remaining arguments with single spaces. For example, "cmd", "/c" and "dir"
      // become "cmd /c dir".
      for (int iIndex = 4; iIndex < args.length; iIndex++) {
        
        sParameters += " " + args[iIndex];
        
      } // for other parameters
      
      if ((iLifeSpan > 0) && (iSnoozeTime > 0)) {
        bDisplayUsage = false;
      } else {
        System.err.println("The first and second parameters must be positive: " + args[0] + " and " + 
                           args[1]);
      } // else 
      
      if (! bDisplayUsage) {
        try {
          console = new ConsoleSession(sParameters, iLifeSpan, bUseError);
          
          String sRecord = null;
          
          // This loop ends only when getNextLine returns null.
          while (true) {

            sRecord = console.getNextLine(iSnoozeTime);
            
            if (sRecord == null) {
              System.out.println("a null record was received");
              break;
            }
            
            System.out.println("-> " + sRecord);

          } // while
          
          // If the null came from an age out, the process is already gone, so this returns at once
          // and the printed value is -1000 or -2000.
          console.waitTillDone();
          System.out.println("called program's exit value -> " + console.getExitValue());
        } catch (IOException e) {
          System.err.println(ExceptionToString.createMessage(e));
        } catch (InterruptedException e) {
          System.err.println(ExceptionToString.createMessage(e));          
        } // catch
      } // if we can do legitimate work
      
    } // we had enough parameters
    
    if (bDisplayUsage) {
      
      System.out.println("Runs the ConsoleSession in a console mode.");
      System.out.println("The first parameter is the timeout value in milliseconds for the program.");
      System.out.println("The second parameter is the timeout value in milliseconds for reading an individual line.");
      System.out.println("The third parameter determines whether or not to use the error stream. A \"true\" means to use the error stream.");
      System.out.println("The fourth parameter, and onward, is the invocation string to run.");
      System.out.println("Usage: java com.hp.PanUtils.verifier.ConsoleSession milliseconds_program milliseconds_one_line [true | " + 
                         "false] [command string tokens]");
      System.out.println("There are no default values for the parameters.");
      System.out.println("If there is not enough time left in the program's duration time for the requested sleep time, the reader will not read the line.");
      System.out.println("Example: java com.hp.PanUtils.verifier.ConsoleSession 60000 10000 true cmd /c dir");
      
      System.out.println("Example: java com.hp.PanUtils.verifier.ConsoleSession 60000 10000 true cmd /c dir");
      
      System.out.println("Invoking 'java -version' shows an example of reading the system error stream.");
      
    } // if display usage is necessary
    
  } // main

} // ConsoleSession
