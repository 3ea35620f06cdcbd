/*
 * Stand-in for the framework's DataSourceException (the maker's framework cannot be had).
 */
package jvx.rad.persist;

import jvx.rad.model.ModelException;

/**
 * An error of a storage or data source.
 */
public class DataSourceException extends ModelException
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates an exception with a message.
	 *
	 * @param pMessage the message
	 */
	public DataSourceException(String pMessage)
	{
		super(pMessage);
	}

	/**
	 * Creates an exception with a message and a cause.
	 *
	 * @param pMessage the message
	 * @param pCause the cause
	 */
	public DataSourceException(String pMessage, Throwable pCause)
	{
		super(pMessage, pCause);
	}

	/**
	 * Creates an exception with the message of its cause.
	 *
	 * @param pCause the cause
	 */
	public DataSourceException(Throwable pCause)
	{
		super(pCause.getMessage(), pCause);
	}

}	// DataSourceException
