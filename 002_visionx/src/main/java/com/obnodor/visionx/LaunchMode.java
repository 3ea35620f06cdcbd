package com.obnodor.visionx;

/**
 * How VisionX was launched; the client sends it as <code>client.VisionX.launchMode</code>.
 */
public enum LaunchMode
{
	/** The desktop program. */
	Desktop,
	/** Launched directly inside the server's process. */
	Direct
}	// LaunchMode
