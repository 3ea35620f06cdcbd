/*
 * Stand-in for the framework's SilentAbortException (the maker's framework cannot be had).
 */
package jvx.rad.util;

/**
 * Aborts an action without showing an error: the cause was handled already.
 */
public class SilentAbortException extends RuntimeException
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates an abort.
	 *
	 * @param pCause the cause
	 */
	public SilentAbortException(Throwable pCause)
	{
		super(pCause);
	}

}	// SilentAbortException
