/*
 * Base checked exception for a VisionX that is not set up yet, carrying only a message;
 * LicenseSetupException narrows it to the licence case.
 */
package com.obnodor.visionx;

/**
 * Thrown when VisionX is not set up yet.
 */
public class SetupException extends Exception
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the exception.
	 *
	 * @param pMessage the message
	 */
	public SetupException(String pMessage)
	{
		super(pMessage);
	}

}	// SetupException
