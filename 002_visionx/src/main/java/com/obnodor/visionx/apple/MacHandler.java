/*
 * Receives the desktop About event and builds a MacAbout for it. It hands over this handler, so
 * the about code can reach the desktop launcher through getLauncher, as HyperlinkOpener does.
 */
package com.obnodor.visionx.apple;

import com.obnodor.visionx.DesktopLauncher;

import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;

/**
 * The handler of the desktop's application menu (the About entry on macOS).
 */
public class MacHandler implements AboutHandler
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the desktop launcher. */
	private DesktopLauncher launcher;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a handler for a launcher.
	 *
	 * @param pLauncher the desktop launcher
	 */
	public MacHandler(DesktopLauncher pLauncher)
	{
		// The launcher is fixed at construction and getLauncher hands it out unchanged.
		launcher = pLauncher;
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * Shows the about dialog.
	 *
	 * @param pEvent the event
	 */
	public void handleAbout(AboutEvent pEvent)
	{
		// A new MacAbout is built for every About event, and this handler keeps no reference to
		// it.
		new MacAbout(this);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the desktop launcher.
	 *
	 * @return the launcher
	 */
	public DesktopLauncher getLauncher()
	{
		return launcher;
	}

}	// MacHandler
