/*
 * Stand-in for the framework's application menu (the maker's framework cannot be had): a
 * renderer-neutral menu, see UIComponent for the pattern.
 */
package com.obnodor.apps.projx;

import jvx.rad.genui.UIContainer;
import jvx.rad.genui.component.UIButton;

/**
 * The menu of a ProjX application: its items are its components.
 */
public class Menu extends UIContainer
{
	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Adds an item.
	 *
	 * @param pText the text
	 * @return the item, whose action runs when the user chooses it
	 */
	public UIButton addItem(String pText)
	{
		UIButton item = new UIButton(pText);

		add(item, null);

		return item;
	}

}	// Menu
