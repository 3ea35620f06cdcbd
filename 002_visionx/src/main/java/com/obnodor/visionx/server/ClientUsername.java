/*
 * Wraps the user name that the VisionX client sent, for a session that VisionX opened for an
 * application, so the name can be passed on as its own type; toString gives the name as text.
 */
package com.obnodor.visionx.server;

/**
 * The name of the user of the VisionX client, for a session that VisionX opened for an
 * application (VisionX login). Its text is the user name.
 */
public class ClientUsername
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** The user name. */
	private Object oUsername;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the user name.
	 *
	 * @param pUsername the user name the client sent
	 */
	public ClientUsername(Object pUsername)
	{
		oUsername = pUsername;
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString()
	{
		// String.valueOf turns a null name into the text null instead of throwing.
		return String.valueOf(oUsername);
	}

}	// ClientUsername
