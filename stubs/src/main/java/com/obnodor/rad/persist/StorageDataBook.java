/*
 * Stand-in for the framework's StorageDataBook (the maker's framework cannot be had):
 * a data book on the server that reads and writes a storage.
 */
package com.obnodor.rad.persist;

import com.obnodor.rad.model.mem.MemDataBook;

import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.ModelException;
import jvx.rad.model.RowDefinition;
import jvx.rad.persist.IStorage;
import jvx.rad.persist.MetaData;

/**
 * A data book with the columns and rows of a storage. Opening it fetches all rows; saving an
 * inserted or changed row and deleting a row writes it to the storage, and the stored values
 * come back into the row.
 */
public class StorageDataBook extends MemDataBook
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the storage. */
	private IStorage storage;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a book of a storage.
	 *
	 * @param pStorage the opened storage
	 */
	public StorageDataBook(IStorage pStorage)
	{
		storage = pStorage;

		eventBeforeInserted().addListener(pEvent -> setValues(null, storage.insert(getValues(null))));
		eventBeforeUpdated().addListener(pEvent -> setValues(null, storage.update(pEvent.getOriginalDataRow().getValues(null), getValues(null))));
		eventBeforeDeleted().addListener(pEvent -> storage.delete(pEvent.getOriginalDataRow().getValues(null)));
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * {@inheritDoc}
	 * Fetches all rows of the storage.
	 */
	@Override
	public void open() throws ModelException
	{
		if (!isOpen())
		{
			MetaData metaData = storage.getMetaData();

			RowDefinition rowDef = new RowDefinition();

			for (String sName : metaData.getColumnNames())
			{
				rowDef.addColumnDefinition(new ColumnDefinition(sName));
			}

			rowDef.setPrimaryKeyColumnNames(metaData.getPrimaryKeyColumnNames());

			setRowDefinition(rowDef);

			super.open();

			eventBeforeInserted().setDispatchEventsEnabled(false);

			for (Object[] oaRow : storage.fetch(null, null, 0, -1))
			{
				if (oaRow != null)
				{
					insert(false);
					setValues(null, oaRow);
				}
			}

			saveAllRows();

			eventBeforeInserted().setDispatchEventsEnabled(true);
		}
	}

}	// StorageDataBook
