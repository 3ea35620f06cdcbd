/*
 * Holds the licence state in one shared instance: the licence file, its modification time when it
 * was read, the licence information and a count of logged-in clients. setInformation records a
 * file and stamps its time. isLicenseChanged compares that stamp with the file as it is now,
 * updateLicense drops the information after a change, and checkTrial fails while no information is
 * set. The feature and trial queries give fixed answers: no feature is granted and every use
 * counts as a trial.
 */
package com.obnodor.visionx.server.object;

import java.io.File;
import java.util.Arrays;

import com.obnodor.util.xml.XmlNode;
import com.obnodor.visionx.LicenseException;
import com.obnodor.visionx.ProductFeature;

import jvx.rad.server.ISession;

/**
 * The {@link LicenseAccess} answers which features the licence grants. Licence information is
 * set only by a licence file that passes the checks of the session managers; none is set, so
 * it counts as trial, grants no feature and refuses the trial check.
 */
public final class LicenseAccess
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** The instance. */
	private static LicenseAccess instance = new LicenseAccess();

	/** The licence file, <code>null</code> while no licence information was set. */
	private File fiLicense;

	/** The modification time of the licence file when it was read. */
	private long lLicenseModified;

	/** The licence information, <code>null</code> if none is set. */
	private XmlNode nodInformation;

	/** The number of logged in clients. */
	private int iClients;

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
		// The instance is created when the class is initialised, so this never returns null.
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
		// This always throws, whatever features are passed, and the message lists them, such as
		// "Feature not licensed: [A, B]".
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
	 * Sets the licence information of a licence file that passed the checks.
	 *
	 * @param pFile the licence file
	 * @param pInformation the licence information
	 * @param pEmbedded the embedded licence data
	 */
	public synchronized void setInformation(File pFile, XmlNode pInformation, XmlNode pEmbedded)
	{
		fiLicense = pFile;
		// The stamp is taken at this moment, so any later write to the file makes isLicenseChanged
		// answer true.
		lLicenseModified = pFile.lastModified();
		nodInformation = pInformation;
	}

	/**
	 * Checks that licence information is set.
	 *
	 * @throws LicenseException if there is none
	 */
	public synchronized void checkTrial()
	{
		if (nodInformation == null)
		{
			// This is thrown before setInformation was ever called, and again after updateLicense
			// dropped the information.
			throw new LicenseException("No license information!");
		}
	}

	/**
	 * Drops the licence information if the licence file changed since it was read.
	 */
	public synchronized void updateLicense()
	{
		if (isLicenseChanged())
		{
			// Only the information is cleared; the file and its stamp stay, so isLicenseChanged
			// keeps answering true until setInformation is called again.
			nodInformation = null;
		}
	}

	/**
	 * Gets whether the licence file changed since the licence information was read.
	 *
	 * @return <code>true</code> if it changed or is gone
	 */
	public synchronized boolean isLicenseChanged()
	{
		// This is false while no file was set. File.lastModified gives 0 for a missing file, so a
		// deleted licence file counts as changed. For example, a file stamped 1000 when read and
		// 2000 now gives true.
		return fiLicense != null && fiLicense.lastModified() != lLicenseModified;
	}

	/**
	 * Counts a client that logged in.
	 *
	 * @param pSession the client's session
	 */
	public synchronized void loginClient(ISession pSession)
	{
		iClients++;
	}

	/**
	 * Counts a client that logged out.
	 */
	public synchronized void logoutClient()
	{
		// The count is clamped at zero, so a logout without a matching login leaves 0 rather than
		// going negative.
		iClients = Math.max(0, iClients - 1);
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
