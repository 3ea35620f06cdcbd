/*
 * Stand-in for the framework's UITextField (the maker's framework cannot be had): a
 * renderer-neutral text field, see UIComponent for the pattern.
 */
package jvx.rad.genui.component;

import jvx.rad.genui.UIComponent;

/**
 * A single-line text field.
 */
public class UITextField extends UIComponent
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the text. */
	private String sText;

	/** whether the user may edit the text. */
	private boolean bEditable = true;

	/** the width in columns. */
	private int iColumns;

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
	 * Sets whether the user may edit the text.
	 *
	 * @param pEditable <code>true</code> if editable
	 */
	public void setEditable(boolean pEditable)
	{
		bEditable = pEditable;
	}

	/**
	 * Sets the width in columns.
	 *
	 * @param pColumns the columns
	 */
	public void setColumns(int pColumns)
	{
		iColumns = pColumns;
	}

}	// UITextField
