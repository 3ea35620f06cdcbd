/*
 * Marks the licence case of a not-yet-set-up VisionX as a subtype of SetupException, so callers
 * may catch it alone or together with the general case.
 */
package com.obnodor.visionx;

/**
 * Thrown when VisionX is not set up yet and its licence is missing or not valid.
 */
public class LicenseSetupException extends SetupException
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the exception.
	 *
	 * @param pMessage the message
	 */
	public LicenseSetupException(String pMessage)
	{
		super(pMessage);
	}

}	// LicenseSetupException
