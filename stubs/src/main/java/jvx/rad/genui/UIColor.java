/*
 * Stand-in for the framework's UIColor (the maker's framework cannot be had): a colour of the
 * renderer-neutral UI layer, see UIComponent for the pattern.
 */
package jvx.rad.genui;

import jvx.rad.ui.IColor;

/**
 * A colour.
 */
public class UIColor implements IColor
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** gray. */
	public static final UIColor gray = new UIColor(128, 128, 128);

	/** the red, green and blue parts, 8 bits each. */
	private int iRGB;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a colour.
	 *
	 * @param pRed the red part, 0 to 255
	 * @param pGreen the green part, 0 to 255
	 * @param pBlue the blue part, 0 to 255
	 */
	public UIColor(int pRed, int pGreen, int pBlue)
	{
		iRGB = (pRed << 16) | (pGreen << 8) | pBlue;
	}

}	// UIColor
