package com.obnodor.visionx;

/**
 * The licence step of the VisionX setup. The setup classes are named by
 * VisionXDBSecurityManager; the steps themselves are not part of this program.
 */
public final class License
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor.
	 */
	private License()
	{
	}

}	// License
