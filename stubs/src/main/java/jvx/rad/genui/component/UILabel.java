/*
 * Stand-in for the framework's UILabel (the maker's framework cannot be had): a
 * renderer-neutral label, see UIComponent for the pattern.
 */
package jvx.rad.genui.component;

import jvx.rad.genui.UIComponent;

/**
 * A label with a text.
 */
public class UILabel extends UIComponent
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the text. */
	private String sText;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a label without text.
	 */
	public UILabel()
	{
	}

	/**
	 * Creates a label.
	 *
	 * @param pText the text
	 */
	public UILabel(String pText)
	{
		sText = pText;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the text.
	 *
	 * @param pText the text
	 */
	public void setText(String pText)
	{
		sText = pText;
	}

}	// UILabel
