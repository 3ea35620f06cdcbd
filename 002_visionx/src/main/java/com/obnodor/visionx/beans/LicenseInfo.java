/*
 * A serializable set of licensed features that the client checks one feature at a time.
 */
package com.obnodor.visionx.beans;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Set;

import com.obnodor.visionx.ProductFeature;

/**
 * The licence information the server sends to the client: the licensed features.
 */
public class LicenseInfo implements Serializable
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the licensed features. */
	private Set<ProductFeature> setFeatures;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the information.
	 *
	 * @param pFeatures the licensed features
	 */
	public LicenseInfo(Set<ProductFeature> pFeatures)
	{
		// An EnumSet copy detaches the stored set from the caller's set, so later changes to the
		// argument don't alter the licence; a null argument makes addAll throw.
		setFeatures = EnumSet.noneOf(ProductFeature.class);
		setFeatures.addAll(pFeatures);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets whether a feature is licensed.
	 *
	 * @param pFeature the feature
	 * @return <code>true</code> if it is licensed
	 */
	public boolean hasFeature(ProductFeature pFeature)
	{
		// A null feature is reported as not licensed, because EnumSet.contains returns false for
		// null.
		return setFeatures.contains(pFeature);
	}

}	// LicenseInfo
