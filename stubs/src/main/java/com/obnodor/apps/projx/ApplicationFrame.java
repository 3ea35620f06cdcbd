/*
 * Stand-in for the framework's application frame helpers (the maker's framework cannot be
 * had).
 */
package com.obnodor.apps.projx;

/**
 * Helpers for the frame of an application.
 */
public final class ApplicationFrame
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private ApplicationFrame()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the package of an application class as resource path, where the application's
	 * configuration and translations lie.
	 *
	 * @param pApplicationClassName the application class name, e.g. <code>a.b.App</code>
	 * @return the resource path, e.g. <code>/a/b</code>, or <code>null</code> for a class
	 *         without a package
	 */
	public static String getRootPackage(String pApplicationClassName)
	{
		int iDot = pApplicationClassName.lastIndexOf('.');

		return iDot < 0 ? null : "/" + pApplicationClassName.substring(0, iDot).replace('.', '/');
	}

}	// ApplicationFrame
