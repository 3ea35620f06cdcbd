package com.obnodor.visionx.api.addon;

import com.obnodor.visionx.api.IContext;

/**
 * The context of an add-on's install and uninstall.
 */
public interface IAddOnContext extends IContext
{
	/**
	 * Gets the database connection.
	 *
	 * @return the connection
	 */
	IDBConnection getDBConnection();
}
