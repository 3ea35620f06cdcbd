/*
 * Stand-in for the framework's NavigationTable (the maker's framework cannot be had): a
 * renderer-neutral table, see jvx.rad.genui.UIComponent for the pattern.
 */
package com.obnodor.apps.components;

import jvx.rad.genui.UIComponent;
import jvx.rad.model.IDataBook;

/**
 * A table of a data book with the buttons New, Delete and Edit.
 */
public class NavigationTable extends UIComponent
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the data book. */
	private IDataBook dataBook;

	/** whether the Edit button is shown. */
	private boolean bEditVisible = true;

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the data book.
	 *
	 * @param pDataBook the data book
	 */
	public void setDataBook(IDataBook pDataBook)
	{
		dataBook = pDataBook;
	}

	/**
	 * Sets whether the Edit button is shown.
	 *
	 * @param pVisible <code>true</code> to show it
	 */
	public void setEditVisible(boolean pVisible)
	{
		bEditVisible = pVisible;
	}

	/**
	 * The button New: inserts a row after the selected one.
	 *
	 * @throws Throwable if inserting fails
	 */
	public void doInsert() throws Throwable
	{
		dataBook.insert(false);
	}

	/**
	 * The button Delete: deletes the selected row.
	 *
	 * @throws Throwable if deleting fails
	 */
	public void doDelete() throws Throwable
	{
		dataBook.delete();
	}

}	// NavigationTable
