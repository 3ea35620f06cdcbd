package com.obnodor.visionx.server.object;

import java.util.Arrays;

import com.obnodor.visionx.ProductFeature;

/**
 * The {@link LicenseAccess} answers which features the licence grants. No licence information
 * is set, so it counts as trial and grants no feature.
 */
public final class LicenseAccess
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** The instance. */
	private static LicenseAccess instance = new LicenseAccess();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, one instance.
	 */
	private LicenseAccess()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the instance.
	 *
	 * @return the instance
	 */
	public static LicenseAccess getInstance()
	{
		return instance;
	}

	/**
	 * Checks that the licence grants one of the features.
	 *
	 * @param pFeatures the features
	 * @throws SecurityException because no licence grants a feature
	 */
	public static void checkFeature(ProductFeature... pFeatures)
	{
		throw new SecurityException("Feature not licensed: " + Arrays.toString(pFeatures));
	}

	/**
	 * Gets whether the licence grants a feature.
	 *
	 * @param pFeature the feature
	 * @return <code>false</code>: no licence grants a feature
	 */
	public boolean hasFeature(ProductFeature pFeature)
	{
		return false;
	}

	/**
	 * Gets whether this is a trial.
	 *
	 * @return <code>true</code>: without licence information every use is a trial
	 */
	public boolean isTrial()
	{
		return true;
	}

}	// LicenseAccess
