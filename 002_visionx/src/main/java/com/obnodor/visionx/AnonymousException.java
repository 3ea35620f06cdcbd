/*
 * An unchecked SecurityException that carries only the message handed to its constructor, with no
 * cause attached.
 */
package com.obnodor.visionx;

/**
 * Thrown when the protected resources of VisionX were changed: the refusal doesn't tell which check failed.
 */
public class AnonymousException extends SecurityException
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the exception.
	 *
	 * @param pMessage the message
	 */
	public AnonymousException(String pMessage)
	{
		super(pMessage);
	}

}	// AnonymousException
