/*
 * Stand-in for the framework's UIInsets (the maker's framework cannot be had): insets of the
 * renderer-neutral UI layer, see UIComponent for the pattern.
 */
package jvx.rad.genui;

/**
 * The space around a component's content.
 */
public class UIInsets
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** top, left, bottom and right. */
	private int[] iaInsets;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates insets.
	 *
	 * @param pTop the top
	 * @param pLeft the left
	 * @param pBottom the bottom
	 * @param pRight the right
	 */
	public UIInsets(int pTop, int pLeft, int pBottom, int pRight)
	{
		iaInsets = new int[] {pTop, pLeft, pBottom, pRight};
	}

}	// UIInsets
