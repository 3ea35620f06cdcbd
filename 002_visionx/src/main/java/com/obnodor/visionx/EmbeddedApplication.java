/*
 * Wraps one IApplication so VisionX can hold it as an embedded application. It also publishes
 * RELOAD_BOOKS, the AbstractVisionX book names to reload after the application changed. The
 * wrapper only stores the reference given to its constructor and returns it from getApplication;
 * it calls nothing on the application itself.
 */
package com.obnodor.visionx;

import jvx.rad.application.IApplication;

/**
 * An application of the user that runs embedded in VisionX, e.g. as preview.
 */
public class EmbeddedApplication
{
	//****************************************************************
	// Constants
	//****************************************************************

	/** the books of the wizard manager that show an application's parts, reloaded after the application changed. */
	public static final String[] RELOAD_BOOKS = new String[] {AbstractVisionX.BOOK_DATASOURCES,
	                                                          AbstractVisionX.BOOK_WORKSCREENS,
	                                                          AbstractVisionX.BOOK_LIFECYCLEOBJECTS,
	                                                          AbstractVisionX.BOOK_IMAGES,
	                                                          AbstractVisionX.BOOK_HELP,
	                                                          AbstractVisionX.BOOK_KEYSTORE,
	                                                          AbstractVisionX.BOOK_ERRORS};

	//****************************************************************
	// Class members
	//****************************************************************

	/** the application. */
	private IApplication application;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates an embedded application.
	 *
	 * @param pApplication the application
	 */
	public EmbeddedApplication(IApplication pApplication)
	{
		// No null check is made, so getApplication returns null if the wrapper was created with
		// null.
		application = pApplication;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the application.
	 *
	 * @return the application
	 */
	public IApplication getApplication()
	{
		return application;
	}

}	// EmbeddedApplication
