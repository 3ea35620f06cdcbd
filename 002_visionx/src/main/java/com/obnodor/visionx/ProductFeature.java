package com.obnodor.visionx;

/**
 * The features of VisionX that a licence may grant.
 */
public enum ProductFeature
{
	/** The mobile (Flutter) client. */
	Mobile,
	/** Debugging. */
	Debug,
	/** PDF reports. */
	PdfReporting
}	// ProductFeature
