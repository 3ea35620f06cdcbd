/*
 * Reads two system properties that a starting process may set: the installation folder of a
 * headless VisionX and the URL of a server this process started. Nothing is cached, so each call
 * sees the current property value.
 */
package com.obnodor.visionx.util;

/**
 * The {@link HeadlessUtil} tells about a headless installation of VisionX: one without its own
 * desktop, e.g. started inside another program. Such a start names its installation folder in the
 * system property <code>visionx.headless</code>.
 */
public final class HeadlessUtil
{
	//****************************************************************
	// Constants
	//****************************************************************

	/** The system property with the installation folder of a headless installation. */
	public static final String PROPERTY_HEADLESS = "visionx.headless";

	/** The system property with the URL of the server that this process started. */
	public static final String PROPERTY_EMBEDDED_SERVER_URL = "visionx.embeddedServerURL";

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static access.
	 */
	private HeadlessUtil()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the installation folder of a headless installation.
	 *
	 * @return the folder, or <code>null</code> if VisionX is not installed headless
	 */
	public static String getInstallDirectory()
	{
		// System.getProperty answers null when the property is unset, which is how a normal
		// installation is told apart from a headless one.
		return System.getProperty(PROPERTY_HEADLESS);
	}

	/**
	 * Gets the URL of the server that this process started, which serves the web part.
	 *
	 * @return the URL, or <code>null</code> if this process started none
	 */
	public static String getEmbeddedServerURL()
	{
		// Null likewise means no embedded server was started. The value is returned as set,
		// without checking that it is a URL.
		return System.getProperty(PROPERTY_EMBEDDED_SERVER_URL);
	}

}	// HeadlessUtil
