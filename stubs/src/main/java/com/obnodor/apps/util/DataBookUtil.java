/*
 * Stand-in for the framework's DataBookUtil (the maker's framework cannot be had): the data
 * book helpers the project calls.
 */
package com.obnodor.apps.util;

import java.util.Map;
import java.util.WeakHashMap;

import jvx.rad.model.IDataBook;
import jvx.rad.model.ModelException;

/**
 * Data book helpers.
 */
public final class DataBookUtil
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the stored selection of each book. */
	private static Map<IDataBook, Integer> mpSelections = new WeakHashMap<IDataBook, Integer>();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private DataBookUtil()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Stores the selected row of a book.
	 *
	 * @param pDataBook the book
	 */
	public static synchronized void storeSelection(IDataBook pDataBook)
	{
		mpSelections.put(pDataBook, Integer.valueOf(pDataBook.getSelectedRow()));
	}

	/**
	 * Selects the row that was stored for a book again.
	 *
	 * @param pDataBook the book
	 * @throws ModelException if the row can't be selected
	 */
	public static synchronized void restoreSelection(IDataBook pDataBook) throws ModelException
	{
		Integer iRow = mpSelections.remove(pDataBook);

		if (iRow != null)
		{
			pDataBook.setSelectedRow(iRow.intValue());
		}
	}

}	// DataBookUtil
