/*
 * Stand-in for the framework's UIFormLayout (the maker's framework cannot be had): a
 * renderer-neutral grid layout, see UIComponent for the pattern.
 */
package jvx.rad.genui.layout;

import jvx.rad.ui.ILayout;

/**
 * A grid layout: components are added with the grid cells they span. Negative columns and rows
 * count from the right and bottom border (-1 = last).
 */
public class UIFormLayout implements ILayout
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

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the constraints of one cell.
	 *
	 * @param pColumn the column
	 * @param pRow the row
	 * @return the constraints
	 */
	public Constraints getConstraints(int pColumn, int pRow)
	{
		return getConstraints(pColumn, pRow, pColumn, pRow);
	}

	/**
	 * Gets the constraints of a range of cells.
	 *
	 * @param pBeginColumn the first column
	 * @param pBeginRow the first row
	 * @param pEndColumn the last column
	 * @param pEndRow the last row
	 * @return the constraints
	 */
	public Constraints getConstraints(int pBeginColumn, int pBeginRow, int pEndColumn, int pEndRow)
	{
		return new Constraints(pBeginColumn, pBeginRow, pEndColumn, pEndRow, false);
	}

	/**
	 * Gets the constraints of a range of cells in which the component is centered vertically.
	 *
	 * @param pBeginColumn the first column
	 * @param pBeginRow the first row
	 * @param pEndColumn the last column
	 * @param pEndRow the last row
	 * @return the constraints
	 */
	public Constraints getVCenterConstraints(int pBeginColumn, int pBeginRow, int pEndColumn, int pEndRow)
	{
		return new Constraints(pBeginColumn, pBeginRow, pEndColumn, pEndRow, true);
	}

	//****************************************************************
	// Subclasses
	//****************************************************************

	/**
	 * The cells a component spans.
	 */
	public static class Constraints
	{
		/** the first and last column and row: begin column, begin row, end column, end row. */
		private int[] iaCells;

		/** whether the component is centered vertically. */
		private boolean bVCenter;

		/**
		 * Creates constraints.
		 *
		 * @param pBeginColumn the first column
		 * @param pBeginRow the first row
		 * @param pEndColumn the last column
		 * @param pEndRow the last row
		 * @param pVCenter whether the component is centered vertically
		 */
		private Constraints(int pBeginColumn, int pBeginRow, int pEndColumn, int pEndRow, boolean pVCenter)
		{
			iaCells = new int[] {pBeginColumn, pBeginRow, pEndColumn, pEndRow};
			bVCenter = pVCenter;
		}
	}

}	// UIFormLayout
