/*
 * Stand-in for the framework's IManagedSecurityManager (the maker's framework cannot be had).
 */
package com.obnodor.rad.server.security;

/**
 * A security manager that works with the class loader of its application.
 */
public interface IManagedSecurityManager extends ISecurityManager
{
	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the class loader of the application.
	 *
	 * @param pClassLoader the class loader
	 */
	public void setClassLoader(ClassLoader pClassLoader);

}	// IManagedSecurityManager
