/*
 * Stand-in for the framework's UIFlowLayout (the maker's framework cannot be had): a
 * renderer-neutral layout, see jvx.rad.genui.UIComponent for the pattern.
 */
package jvx.rad.genui.layout;

import jvx.rad.genui.UILayout;

/**
 * A layout of the components in a row.
 */
public class UIFlowLayout extends UILayout<Object>
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the horizontal alignment of the row, 0 left. */
	private int iHorizontalAlignment = 1;

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the horizontal alignment of the row.
	 *
	 * @param pAlignment the alignment, 0 left, 1 centre, 2 right
	 */
	public void setHorizontalAlignment(int pAlignment)
	{
		iHorizontalAlignment = pAlignment;
	}

}	// UIFlowLayout
