/*
 * Stand-in for the framework's SessionExpiredException (the maker's framework cannot be had).
 */
package jvx.rad.remote;

/**
 * Thrown when a session doesn't exist (any more).
 */
public class SessionExpiredException extends RuntimeException
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the exception.
	 *
	 * @param pMessage the message
	 */
	public SessionExpiredException(String pMessage)
	{
		super(pMessage);
	}

}	// SessionExpiredException
