/*
 * Stand-in for the framework's UIBorderLayout (the maker's framework cannot be had): a
 * renderer-neutral layout, see jvx.rad.genui.UIComponent for the pattern.
 */
package jvx.rad.genui.layout;

import jvx.rad.genui.UILayout;

/**
 * A layout of a centre and the four borders; the constraints name the area.
 */
public class UIBorderLayout extends UILayout<String>
{
	//****************************************************************
	// Constants
	//****************************************************************

	/** the centre. */
	public static final String CENTER = "Center";

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a layout without gaps.
	 */
	public UIBorderLayout()
	{
	}

	/**
	 * Creates a layout with gaps.
	 *
	 * @param pHorizontalGap the horizontal gap
	 * @param pVerticalGap the vertical gap
	 */
	public UIBorderLayout(int pHorizontalGap, int pVerticalGap)
	{
		setHorizontalGap(pHorizontalGap);
		setVerticalGap(pVerticalGap);
	}

}	// UIBorderLayout
