/*
 * Stand-in for the framework's UITable (the maker's framework cannot be had): a
 * renderer-neutral table of a data book, see UIComponent for the pattern.
 */
package jvx.rad.genui.control;

import jvx.rad.genui.UIComponent;
import jvx.rad.model.IDataBook;

/**
 * A table that shows the rows of a data book.
 */
public class UITable extends UIComponent
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the data book. */
	private IDataBook dataBook;

	/** whether a click on a header sorts. */
	private boolean bSortOnHeaderEnabled = true;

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
	 * Gets the data book.
	 *
	 * @return the data book
	 */
	public IDataBook getDataBook()
	{
		return dataBook;
	}

	/**
	 * Sets whether a click on a header sorts.
	 *
	 * @param pEnabled <code>true</code> to sort
	 */
	public void setSortOnHeaderEnabled(boolean pEnabled)
	{
		bSortOnHeaderEnabled = pEnabled;
	}

}	// UITable
