/*
 * A LicenseException subtype, so it is unchecked and caught by any handler of LicenseException. It
 * only passes its message on.
 */
package com.obnodor.visionx;

/**
 * Thrown when the licence of VisionX has to be changed.
 */
public class ChangeLicenseException extends LicenseException
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the exception.
	 *
	 * @param pMessage the message
	 */
	public ChangeLicenseException(String pMessage)
	{
		super(pMessage);
	}

}	// ChangeLicenseException
