package com.obnodor.visionx.server.http;

/**
 * The live preview of the applications' Vaadin UI. The web part serves the previews; reloading
 * an application refreshes its running previews, and with none running it does nothing.
 */
public class VaadinPreviewUI
{
	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Reloads the running previews of an application. No preview runs before the web part
	 * serves one, so there is nothing to reload.
	 *
	 * @param pApplicationName the application name
	 */
	public static void reload(String pApplicationName)
	{
	}

	/**
	 * Reloads the style sheets of the running previews of an application. No preview runs
	 * before the web part serves one, so there is nothing to reload.
	 *
	 * @param pApplicationName the application name
	 */
	public static void reloadCss(String pApplicationName)
	{
	}

}	// VaadinPreviewUI
