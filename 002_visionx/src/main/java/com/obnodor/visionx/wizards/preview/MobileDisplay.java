package com.obnodor.visionx.wizards.preview;

/**
 * Where the mobile preview is shown.
 */
public enum MobileDisplay
{
	/** On a real device. */
	Device,
	/** In the browser. */
	Browser
}	// MobileDisplay
