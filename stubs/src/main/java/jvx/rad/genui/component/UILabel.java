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

	/** the horizontal alignment: 0 left, 1 centre, 2 right. */
	private int iHorizontalAlignment;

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

	/**
	 * Gets the text.
	 *
	 * @return the text
	 */
	public String getText()
	{
		return sText;
	}

	/**
	 * Sets the horizontal alignment of the text.
	 *
	 * @param pAlignment 0 left, 1 centre, 2 right
	 */
	public void setHorizontalAlignment(int pAlignment)
	{
		iHorizontalAlignment = pAlignment;
	}

}	// UILabel
