package com.obnodor.visionx.api.module;

import java.util.List;

import com.obnodor.visionx.api.IContext;

/**
 * The context of a module's install, uninstall and update.
 */
public interface IModuleContext extends IContext
{
	/**
	 * Gets the name of the application that the module extends.
	 *
	 * @return the application name
	 */
	String getApplicationName();

	/**
	 * Gets the database connection.
	 *
	 * @return the connection
	 */
	IDBConnection getDBConnection();

	/**
	 * Adds libraries to the class path of the application.
	 *
	 * @param pPathToAdd the paths, relative to the application directory
	 * @throws Exception if the class path can't be changed
	 */
	void updateClasspath(List<String> pPathToAdd) throws Exception;

	/**
	 * Gets whether the module is being updated rather than installed or uninstalled.
	 *
	 * @return <code>true</code> when updating
	 */
	boolean isUpdating();
}
