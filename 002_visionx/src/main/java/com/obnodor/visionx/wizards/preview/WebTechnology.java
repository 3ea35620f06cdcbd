package com.obnodor.visionx.wizards.preview;

/**
 * The technology of the web preview.
 */
public enum WebTechnology
{
	/** The standard web UI. */
	Vaadin,
	/** The next generation web UI. */
	React
}	// WebTechnology
