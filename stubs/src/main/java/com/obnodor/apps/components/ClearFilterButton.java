/*
 * Stand-in for the framework's ClearFilterButton (the maker's framework cannot be had): a
 * renderer-neutral button, see jvx.rad.genui.UIComponent for the pattern.
 */
package com.obnodor.apps.components;

import jvx.rad.genui.component.UIButton;
import jvx.rad.model.IDataBook;

/**
 * A button that clears the filter of a data book when it is clicked.
 */
public class ClearFilterButton extends UIButton
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the data book. */
	private IDataBook dataBook;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the button.
	 */
	public ClearFilterButton()
	{
		eventAction().addListener(pEvent ->
		{
			if (dataBook != null)
			{
				dataBook.setFilter(null);
			}
		});
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the data book whose filter is cleared.
	 *
	 * @param pDataBook the data book
	 */
	public void setDataBook(IDataBook pDataBook)
	{
		dataBook = pDataBook;
	}

}	// ClearFilterButton
