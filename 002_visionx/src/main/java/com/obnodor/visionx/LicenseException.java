/*
 * An unchecked exception for licence failures that only passes its message on;
 * ChangeLicenseException extends it.
 */
package com.obnodor.visionx;

/**
 * Thrown when the licence of VisionX is missing or not valid.
 */
public class LicenseException extends RuntimeException
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the exception.
	 *
	 * @param pMessage the message
	 */
	public LicenseException(String pMessage)
	{
		super(pMessage);
	}

}	// LicenseException
