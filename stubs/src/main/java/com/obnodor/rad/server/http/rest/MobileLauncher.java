/*
 * Stand-in for the framework's MobileLauncher (the maker's framework cannot be had): the
 * launcher of an application that a mobile client runs through the REST layer.
 */
package com.obnodor.rad.server.http.rest;

import java.util.HashMap;
import java.util.Map;

import jvx.rad.application.ILauncher;

/**
 * The launcher of an application of a mobile client, with the parameters of its launch.
 */
public class MobileLauncher implements ILauncher
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the parameters. */
	private Map<String, String> mpParameters;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a launcher.
	 *
	 * @param pParameters the parameters of the launch
	 */
	public MobileLauncher(Map<String, String> pParameters)
	{
		mpParameters = new HashMap<String, String>(pParameters);
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getParameter(String pName)
	{
		return mpParameters.get(pName);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isDesktopEnvironment()
	{
		return false;
	}

}	// MobileLauncher
