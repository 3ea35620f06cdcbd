/*
 * Stand-in for the framework's RemoteDataSource (the maker's framework cannot be had).
 */
package com.obnodor.rad.model.remote;

import java.util.ArrayList;
import java.util.List;

import jvx.rad.model.IDataBook.WriteBackIsolationLevel;
import jvx.rad.model.IDataSource;
import jvx.rad.model.ModelException;
import jvx.rad.remote.AbstractConnection;

/**
 * The data source of the books that read and write the server's storages through a
 * connection.
 */
public class RemoteDataSource implements IDataSource
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the connection. */
	private AbstractConnection connection;

	/** the books of the data source. */
	private List<RemoteDataBook> liDataBooks = new ArrayList<RemoteDataBook>();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a data source.
	 *
	 * @param pConnection the connection
	 */
	public RemoteDataSource(AbstractConnection pConnection)
	{
		connection = pConnection;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the connection.
	 *
	 * @return the connection
	 */
	public AbstractConnection getConnection()
	{
		return connection;
	}

	/**
	 * Adds a book of the data source.
	 *
	 * @param pDataBook the book
	 */
	void addDataBook(RemoteDataBook pDataBook)
	{
		liDataBooks.add(pDataBook);
	}

	/**
	 * Gets the books of the data source.
	 *
	 * @return the books, in the order they were added
	 */
	public RemoteDataBook[] getDataBooks()
	{
		return liDataBooks.toArray(new RemoteDataBook[liDataBooks.size()]);
	}

	/**
	 * Opens the data source.
	 *
	 * @throws ModelException if the connection is not open
	 */
	public void open() throws ModelException
	{
		if (!connection.isOpen())
		{
			throw new ModelException("Connection is not open!");
		}
	}

	/**
	 * Sets when changes are written. Each book writes a row to the server when the row is
	 * saved, which meets every level.
	 *
	 * @param pLevel the level
	 */
	public void setWritebackIsolationLevel(WriteBackIsolationLevel pLevel)
	{
	}

}	// RemoteDataSource
