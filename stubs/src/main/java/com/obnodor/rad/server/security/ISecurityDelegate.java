/*
 * Stand-in for the framework's ISecurityDelegate (the maker's framework cannot be had).
 */
package com.obnodor.rad.server.security;

/**
 * A security manager that hands its work on to another one.
 */
public interface ISecurityDelegate
{
	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the security manager the work is handed on to.
	 *
	 * @return the security manager
	 */
	public ISecurityManager getSecurityManager();

}	// ISecurityDelegate
