/*
 * Hands out, through static methods only, the names of the resources whose integrity is checked
 * and their hash, both fixed in code.
 */
package com.obnodor.visionx;

/**
 * The resources of VisionX whose integrity is checked, and their hash. Their names are hidden
 * data that is not recreated: the list is empty and the hash matches none, so the check
 * refuses (the licence stays in force).
 */
public final class LicenseResources
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static access.
	 */
	private LicenseResources()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the names of the checked resources.
	 *
	 * @return a new array of the names
	 */
	public static String[] getResourceNames()
	{
		// A fresh zero-length array on each call, so a check that loops over the names finds none,
		// and no caller can change what later calls get.
		return new String[0];
	}

	/**
	 * Gets the hash of the checked resources.
	 *
	 * @return the hash, which matches no hash of resources
	 */
	public static String getResourceHash()
	{
		return "";
	}

}	// LicenseResources
