/*
 * Stand-in for the framework's ModelException (the maker's framework cannot be had).
 */
package jvx.rad.model;

/**
 * An error of the data model.
 */
public class ModelException extends Exception
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates an exception with a message.
	 *
	 * @param pMessage the message
	 */
	public ModelException(String pMessage)
	{
		super(pMessage);
	}

	/**
	 * Creates an exception with a message and a cause.
	 *
	 * @param pMessage the message
	 * @param pCause the cause
	 */
	public ModelException(String pMessage, Throwable pCause)
	{
		super(pMessage, pCause);
	}

}	// ModelException
