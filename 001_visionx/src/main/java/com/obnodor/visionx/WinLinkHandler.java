/*
 * Plain stand-in for the Windows shell call (the shell can't be had here): the loader calls it
 * by name on Windows only, before the program's jars are loaded, so it lives in the loader jar.
 */
package com.obnodor.visionx;

/**
 * The Windows shell integration of the loader.
 */
public final class WinLinkHandler
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static calls.
	 */
	private WinLinkHandler()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the shell's application id of this process, which groups its windows and pinned
	 * shortcuts on the taskbar. The stand-in sets nothing: the shell call is not rebuilt.
	 *
	 * @param pAppId the application id
	 */
	public static void setCurrentProcessExplicitAppUserModelID(String pAppId)
	{
	}

}	// WinLinkHandler
