/*
 * Stand-in for the framework's ClearFilterButton (the maker's framework cannot be had): a
 * renderer-neutral button, see jvx.rad.genui.UIComponent for the pattern.
 */
package com.obnodor.apps.components;

import jvx.rad.genui.component.UIButton;
import jvx.rad.model.IDataBook;

/**
 * A button that clears the search of a data book when it is clicked: the filter editors of the
 * book beside it are emptied, which brings back the book's own filter.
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
			for (int i = 0; dataBook != null && getParent() != null && i < getParent().getComponentCount(); i++)
			{
				if (getParent().getComponent(i) instanceof FilterEditor && ((FilterEditor)getParent().getComponent(i)).getDataRow() == dataBook)
				{
					((FilterEditor)getParent().getComponent(i)).setValue(null);
				}
			}
		});
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the data book whose search is cleared.
	 *
	 * @param pDataBook the data book
	 */
	public void setDataBook(IDataBook pDataBook)
	{
		dataBook = pDataBook;
	}

}	// ClearFilterButton
