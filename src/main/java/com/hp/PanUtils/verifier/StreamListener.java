package com.hp.PanUtils.verifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Reads one stream of a child process line by line and hands each line to a ConsoleSession, waking
 * any thread waiting on m_sWaitNotify.
 */
class StreamListener extends Thread
{
	/** The ConsoleSession that will be notified of new records */
	private ConsoleSession m_csParent;

	/** The console reader to be used to gather the data for this process */
	private BufferedReader m_brInput;

	/** Whether this listener reads the error stream */
	private boolean m_bErrorStream;

	/** Determines when to stop getting inputs */
	private volatile boolean m_bContinue = true;

	private final String m_ERROR_PREAMBLE;

	StreamListener(	ConsoleSession csParent, BufferedReader brInput,
					boolean bErrorStream )
	{
		m_csParent = csParent;
		m_brInput = brInput;
		m_bErrorStream = bErrorStream;
		m_ERROR_PREAMBLE = m_csParent.ERROR_PREAMBLE;
	}//end StreamListener

	public void run()
	{
		try
		{
			while ( m_bContinue )
			{
				String sRecord = m_brInput.readLine();
				if ( m_bErrorStream )
				{
					// For the error stream, end of input is never forwarded; the listener just
					// stops.
					if ( sRecord == null )
					{
						// The end of the error stream is not passed on.
						break;
					}
					sRecord = m_ERROR_PREAMBLE + sRecord;
				}
				// On the output stream a null record is passed on, marking end of input for the
				// session.
				m_csParent.addString( sRecord );
				// notify must be called while holding the monitor of m_sWaitNotify.
				synchronized ( m_csParent.m_sWaitNotify )
				{
					m_csParent.m_sWaitNotify.notify();
				}
				if ( sRecord == null )
				{
					m_bContinue = false;
				}
				else if ( interrupted() )
				{
					m_bContinue = false;
				}
			}
		}
		catch ( InterruptedIOException ie )
		{
			// Let's just swallow this exception...
		}
		catch ( IOException e )
		{
			System.err.println( ExceptionToString.createMessage( e ) );
		}
	}//end run

	public void closeOut()
	{
		// Let the thread finish on its own.
		m_bContinue = false;
	}//end closeOut
}//end StreamListener
