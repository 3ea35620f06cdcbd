package com.obnodor.visionx.api.module;

import com.obnodor.visionx.api.IDBConnector;

/**
 * The database connection of a module: the database of the application it extends.
 */
public interface IDBConnection extends IDBConnector
{
}
