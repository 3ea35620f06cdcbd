/*
 * Stand-in for the framework's UIRectangle (the maker's framework cannot be had): the bounds of a
 * window, see UIComponent for the pattern.
 */
package jvx.rad.genui;

/**
 * The bounds of a window: position and size.
 */
public class UIRectangle
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** x, y, width and height. */
	private int[] iaBounds;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the bounds.
	 *
	 * @param pX the x position
	 * @param pY the y position
	 * @param pWidth the width
	 * @param pHeight the height
	 */
	public UIRectangle(int pX, int pY, int pWidth, int pHeight)
	{
		iaBounds = new int[] {pX, pY, pWidth, pHeight};
	}

}	// UIRectangle
