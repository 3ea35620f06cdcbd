package com.obnodor.visionx;

/**
 * The features of VisionX that a licence may grant.
 */
public enum ProductFeature
{
	/** The mobile (Flutter) client. */
	Mobile,
	/** The web (HTML5) client. */
	Html5,
	/** Developing applications. */
	Development,
	/** Debugging. */
	Debug,
	/** PDF reports. */
	PdfReporting
}	// ProductFeature
