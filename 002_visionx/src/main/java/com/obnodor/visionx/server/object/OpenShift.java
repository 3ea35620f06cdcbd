/*
 * Plain stand-in for the OpenShift cluster that tunnels reach applications on: no cluster can
 * be had, so no tunnel is configured.
 */
package com.obnodor.visionx.server.object;

/**
 * The {@link OpenShift} server object configures the tunnels of applications on OpenShift.
 */
public class OpenShift
{
	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Configures the tunnel of an application to an OpenShift profile: refused, as there is no
	 * cluster.
	 *
	 * @param pApplicationName the application
	 * @param pProfile the profile
	 * @throws Exception always
	 */
	public void configureTunnel(String pApplicationName, Object pProfile) throws Exception
	{
		// Neither argument is looked at: every call ends in this exception, so callers must expect
		// configureTunnel to fail for any application and profile.
		throw new Exception("No OpenShift cluster is configured!");
	}

}	// OpenShift
