/*
 * Grants a configuration session every life-cycle object by reusing DBAccessController, whose
 * checks always allow.
 */
package com.obnodor.visionx.server.security;

/**
 * The access controller of a configuration session of VisionX: every life-cycle object is
 * allowed.
 */
public class ConfigurationAccessController extends DBAccessController
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the access controller.
	 *
	 * @param pSecurityManager VisionX's security manager
	 */
	public ConfigurationAccessController(VisionXDBSecurityManager pSecurityManager)
	{
		// No session is passed; the parent's constructor does nothing with its arguments.
		super(null, pSecurityManager);
	}

}	// ConfigurationAccessController
