package com.obnodor.visionx.wizards.preview;

/**
 * How the live preview starts an application.
 */
public enum PreviewMode
{
	/** In this process, with its classes from the server. */
	Direct,
	/** As a desktop application of its own. */
	Desktop,
	/** Embedded in the browser. */
	Browser,
	/** As web application in the browser. */
	Html5,
	/** As mobile app. */
	Mobile,
	/** Started by the user. */
	Manual
}	// PreviewMode
