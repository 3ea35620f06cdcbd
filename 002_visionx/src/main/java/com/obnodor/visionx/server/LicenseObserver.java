/*
 * Guards session creation against a licence file that changed after it was read.
 * checkLicenseViolation asks the shared LicenseAccess instance and throws AnonymousException when
 * a change is reported. While no licence information was ever set, isLicenseChanged answers false
 * and the check passes.
 */
package com.obnodor.visionx.server;

import com.obnodor.visionx.AnonymousException;
import com.obnodor.visionx.server.object.LicenseAccess;

/**
 * The {@link LicenseObserver} watches the licence while sessions are created.
 */
public final class LicenseObserver
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static access.
	 */
	private LicenseObserver()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Checks that the licence file wasn't changed since its information was read.
	 *
	 * @throws AnonymousException if it was changed
	 */
	public static void checkLicenseViolation()
	{
		if (LicenseAccess.getInstance().isLicenseChanged())
		{
			throw new AnonymousException("License violated!");
		}
	}

}	// LicenseObserver
