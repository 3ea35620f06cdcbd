package com.obnodor.visionx.api.addon;

import com.obnodor.visionx.api.IDBConnector;

/**
 * The database connection of an add-on: the database of the session's application.
 */
public interface IDBConnection extends IDBConnector
{
}
