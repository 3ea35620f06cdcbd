/*
 * Plain stand-in: no tunnel service (a relay that makes a local preview reachable from devices)
 * can be had, so no provider is configured and no tunnel is ever opened.
 */
package com.obnodor.visionx.server.security.tunnel;

/**
 * The {@link TunnelProvider} opens tunnels from a tunnel service to the previews of
 * applications. No tunnel service is configured here.
 */
public final class TunnelProvider
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** The instance. */
	private static TunnelProvider instance = new TunnelProvider();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, one instance.
	 */
	private TunnelProvider()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the provider.
	 *
	 * @return the provider
	 */
	public static TunnelProvider getInstance()
	{
		// The single instance is created eagerly when the class is loaded, so every call returns
		// the same object without locking. The class is final with a private constructor, so this
		// is the only way to reach it.
		return instance;
	}

	/**
	 * Opens a tunnel to the preview of an application.
	 *
	 * @param pApplicationName the application name
	 * @throws Exception always: no tunnel provider is configured
	 */
	public void openTunnel(String pApplicationName) throws Exception
	{
		// Every call fails, so a caller must handle the exception before going on. Since no tunnel
		// ever opens, closeAllTunnels has nothing to close and returns at once. The application
		// name is not looked at.
		throw new Exception("No tunnel provider is configured!");
	}

	/**
	 * Closes all tunnels: none is open.
	 */
	public void closeAllTunnels()
	{
	}

}	// TunnelProvider
