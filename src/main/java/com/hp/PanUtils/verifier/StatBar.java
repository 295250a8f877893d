package com.hp.PanUtils.verifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The text-based StatBar utility provides a simple and self-contained
 * utility to entertain users while the program does something.  The
 * StatBar displays console text in manner provided by that object.
 * <p>
 */
public class StatBar
{
	/** Keeps track of the current progress. */
	private int myProgress;

	/** Saves the original console. */
	private PrintStream toConsole;

	/** The temp file to store any out statements that appear from elsewhere. */
	private File myTempFile;

	/** The number of divisions in the StatBar visual gauge. */
	private static final int DIVISIONS = 20;

	/** The "progress [" find. */
	private static final String HEADER = "Progress:[";

	/**
	 * The fixed number of characters on the line after the "head" of the stat.
	 * This includes the closing bracket, the padded percentage and the
	 * percent sign.
	 */
	private static final int TAIL = 5;

	/** This is used to know how much to wipe out on each repaint. */
	private static final int LINE_LENGTH = HEADER.length() + DIVISIONS + TAIL;

	/***************************************************************
	 *                                                             *
	 *                   Public methods                            *
	 *                                                             *
	 ***************************************************************/

	/**
	 * This constructor starts the progress at zero, redirects standard
	 * output to a temp file and prints the empty progress bar.
	 * <p>
	 */
	public StatBar ()
	{
		// Until release, everything written to System.out goes to a temp file so it cannot break
		// the bar; only toConsole reaches the screen. If the temp file cannot be made, System.out
		// is left as it was.
		myProgress = 0;
		toConsole = System.out;
		try
		{
			myTempFile = File.createTempFile( "kth", "tmp" );
			// delete when the program exits.
			myTempFile.deleteOnExit();
			System.setOut( new PrintStream( new FileOutputStream(
				myTempFile ) ) );
		}
		catch ( IOException ioe )
		{
			System.err.println( "Error creating temp file. " +
					" No action needed." );
		}
		// The empty bar is drawn at once, so the first repaint has a full line to back over.
		toConsole.print(this);
	}//end default constructor

	/**
	 * This must be called so that the output will appear on the top
	 * of the output stream to follow.
	 */
	public void release()
	{
		// The bar is finished at 100% before the buffered output is shown below it.
		update( 100 );
		// System.out must be restored before the temp file is copied, or the copy would be written
		// back into the file. The stream to the temp file is closed first.
		if ( System.out != toConsole )
		{
			System.out.close();
		}
		System.setOut( toConsole );
		System.out.println();
		System.out.println();
		// Without a temp file nothing was held back.
		if ( myTempFile != null )
		{
			try ( BufferedReader in = new BufferedReader(
						new FileReader( myTempFile ) ) )
			{
				while ( in.ready() )
				{
					System.out.println( in.readLine() );
				}
			}
			catch ( java.io.IOException ioe )
			{
				// We know the file to be read IS there, so eat this.
			}
			myTempFile.delete();
		}
		System.out.println();
		// After this the bar cannot repaint, because toConsole is null. progress and update must
		// not be called again.
		toConsole = null;
		myTempFile = null;
	}//end release

	/**
	 * Returns the current status of the StatBar.
	 * <p>
	 * @return the current status of the StatBar
	 */
	public int getStatus()
	{
		return myProgress;
	}

	/**
	 * Returns the String representation of the progress bar.
	 * <p>
	 * @return the String representation of the progress bar
	 */
	public String toString()
	{
		// Say by DIVISIONS of 20, this will be between 0 and 20
		// so for 87%, this will yield 17.
		// For 2%, this will yield 0.
		int toFill = ( myProgress * DIVISIONS ) / 100;
		String bar = "";

		for ( int i = 0; i < toFill; i++ )
		{
			bar = bar + "@";
		}
		for ( int i = toFill; i < DIVISIONS; i++ )
		{
			bar = bar + " ";
		}
		// For 0 to 100 this is always LINE_LENGTH characters: the 10-character header, 20 bar
		// cells, then "]", three padded digits and "%".
		return HEADER + bar + "]" +
			padWithBlanks( myProgress, 3 ) + "%";
	}//end toString

	/**
	 * This method will move the progress of the progress bar ahead.
	 * <p>
	 * @param add - The number of percentage points to move the progress.
	 *  For instance, 30 will move the progress bar from 40 to 70.
	 *  Or, from 20 to 50.
	 */
	public void progress( int add )
	{
		// Not clamped here; trim caps values above 100 on repaint. Negative values are never
		// clamped.
		update( myProgress + add );
	}//end progress
	
	/**
	 * Updates the progress to a new state and repaints the bar.
	 * <p>
	 * @param newStat - the new state
	 */
	public void update( int newStat )
	{
		myProgress = newStat;
		repaint();
	}//end update

	/***************************************************************
	 *                                                             *
	 *                   Private methods                           *
	 *                                                             *
	 ***************************************************************/

	/**
	 * Paints the bar over the top of what the bar already was.  All
	 * output uses the backspace character so that the progress bar
	 * does not scroll, but stays in that position.
	 * <p>
	 */
	private void repaint()
	{
		// Capping before drawing keeps the text within LINE_LENGTH, so clearLine backs over all of
		// it.
		trim();
		// Let's clear the whole line at once.
		clearLine();
		toConsole.print( this );
	}//end repaint

	/**
	 * This will simply clear the current line of the character
	 * output by this progress bar.  This does not assume that
	 * the whole line is blank.  Uses the maximum line length
	 * dictated by the progress bar.
	 */
	private void clearLine()
	{
		String toClear = "";
		// LINE_LENGTH is 10 + 20 + 5 = 35 backspaces, which moves the cursor back to the start of
		// the bar so the new text overwrites it.
		for ( int i = 0; i < LINE_LENGTH; i++ )
		{
			toClear = toClear + "\b";
		}
		toConsole.print( toClear );
	}//end clearLine

	/**
	 * This is a simple method to make sure the StatBar is set
	 * properly.  It makes sure the status does not exceed 100%.
	 * <p>
	 */
	private void trim()
	{
		if ( myProgress > 100 )
		{
			myProgress = 100;
		}
	}//end trim

	/**
	 * Simple utility function to pad a given number with blanks
	 * up to the given size.
	 * <p>
	 * @param n - the number to be displayed
	 * @param size - the number of characters to leave out for the String
	 * <p>
	 * @return The String definition of n padded by a number of blanks to
	 *   ensure the given resultant length.
	 */
	private String padWithBlanks( int n, int size )
	{
		int zeroes;
		String retVal = "" + n;

		// Pads on the left: n 7 with size 3 gives "  7". A number longer than size is returned
		// whole.
		for ( zeroes = size - ( "" + n ).length(); zeroes > 0; zeroes-- )
		{
			retVal = " " + retVal;
		}
		return retVal;
	}//end padWithBlanks

	/**
	 * Simple main function used to test the StatBar utility.
	 * <p>
	 * @param args - standard array of commandline arguments
	 *  will be ignored.
	 * @throws Exception - to avoid having to handle exceptions during
	 *  testing.
	 */
	public static void main( String[] args ) throws Exception
	{
		StatBar stat = new StatBar();
		Thread.sleep( 3000 );
		stat.update( 20 );
		// These lines go to the temp file and appear only after release.
		System.out.println( "Hi!" );
		Thread.sleep( 2000 );
		stat.update( 50 );
		System.out.println( "Hi!" );
		System.out.println( "Hi!" );
		System.out.println( "Hi!" );
		Thread.sleep( 2000 );
		stat.update( 70 );
		Thread.sleep( 2000 );
		stat.update( 100 );
		System.out.println();
		stat.release();
	}//end main
}
