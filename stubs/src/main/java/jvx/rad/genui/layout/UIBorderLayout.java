/*
 * Stand-in for the framework's UIBorderLayout (the maker's framework cannot be had): the
 * renderer-neutral border layout, see UIComponent for the pattern.
 */
package jvx.rad.genui.layout;

import jvx.rad.ui.ILayout;

/**
 * A layout of a centre and four borders; the constraints are "Center", "North", ...
 */
public class UIBorderLayout implements ILayout
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the margins: top, left, bottom, right. */
	private int[] iaMargins = {0, 0, 0, 0};

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public void setMargins(int pTop, int pLeft, int pBottom, int pRight)
	{
		iaMargins = new int[] {pTop, pLeft, pBottom, pRight};
	}

}	// UIBorderLayout
