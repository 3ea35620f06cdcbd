/*
 * Stand-in for the framework's UIFormLayout (the maker's framework cannot be had): a
 * renderer-neutral grid layout, see UIComponent for the pattern.
 */
package jvx.rad.genui.layout;

import jvx.rad.genui.UILayout;
import jvx.rad.ui.layout.IFormLayout.IAnchor;
import jvx.rad.ui.layout.IFormLayout.IConstraints;

/**
 * A grid layout: components are added with the grid cells they span, or between anchors.
 * Negative columns and rows count from the right and bottom border (-1 = last).
 */
public class UIFormLayout extends UILayout<Object>
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the positions of anchors, e.g. <code>b-2=-8</code>. */
	private String sAnchorConfiguration;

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
		return new Constraints(pBeginColumn, pBeginRow, pEndColumn, pEndRow, null);
	}

	/**
	 * Gets the constraints of one cell in which the component is centered vertically.
	 *
	 * @param pColumn the column
	 * @param pRow the row
	 * @return the constraints
	 */
	public Constraints getVCenterConstraints(int pColumn, int pRow)
	{
		return getVCenterConstraints(pColumn, pRow, pColumn, pRow);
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
		return new Constraints(pBeginColumn, pBeginRow, pEndColumn, pEndRow, "vcenter");
	}

	/**
	 * Gets the constraints of one cell in which the component keeps its width at the left.
	 *
	 * @param pColumn the column
	 * @param pRow the row
	 * @return the constraints
	 */
	public Constraints getLeftAlignedConstraints(int pColumn, int pRow)
	{
		return new Constraints(pColumn, pRow, pColumn, pRow, "left");
	}

	/**
	 * Gets the constraints between four anchors.
	 *
	 * @param pTop the top anchor
	 * @param pLeft the left anchor
	 * @param pBottom the bottom anchor
	 * @param pRight the right anchor, <code>null</code> for the component's width
	 * @return the constraints
	 */
	public Constraints getConstraints(IAnchor pTop, IAnchor pLeft, IAnchor pBottom, IAnchor pRight)
	{
		return new Constraints(new IAnchor[] {pTop, pLeft, pBottom, pRight}, null);
	}

	/**
	 * Creates an anchor at a distance from another.
	 *
	 * @param pRelatedAnchor the other anchor
	 * @param pPosition the distance
	 * @return the anchor
	 */
	public IAnchor createAnchor(IAnchor pRelatedAnchor, int pPosition)
	{
		return new Anchor(pRelatedAnchor, pPosition);
	}

	/**
	 * Sets the positions of anchors.
	 *
	 * @param pConfiguration the positions, e.g. <code>b-2=-8</code>
	 */
	public void setAnchorConfiguration(String pConfiguration)
	{
		// The configuration is only stored and never parsed, so no anchor moves, unlike the
		// framework's form layout, which applies these positions to its anchors.
		sAnchorConfiguration = pConfiguration;
	}

	//****************************************************************
	// Subclasses
	//****************************************************************

	/**
	 * A border line at a distance from another anchor, or of a grid cell.
	 */
	public static class Anchor implements IAnchor
	{
		/** the other anchor, <code>null</code> for a grid line. */
		private IAnchor related;

		/** the distance, or the index of the grid line. */
		private int iPosition;

		/**
		 * Creates an anchor.
		 *
		 * @param pRelatedAnchor the other anchor, <code>null</code> for a grid line
		 * @param pPosition the distance, or the index of the grid line
		 */
		private Anchor(IAnchor pRelatedAnchor, int pPosition)
		{
			related = pRelatedAnchor;
			iPosition = pPosition;
		}

	}	// Anchor

	/**
	 * The anchors a component lies between: top, left, bottom, right.
	 */
	public static class Constraints implements IConstraints
	{
		/** the anchors: top, left, bottom, right. */
		private IAnchor[] anchors;

		/** how the component is aligned in its cells, <code>null</code> to fill them. */
		private String sAlignment;

		/**
		 * Creates constraints of grid cells.
		 *
		 * @param pBeginColumn the first column
		 * @param pBeginRow the first row
		 * @param pEndColumn the last column
		 * @param pEndRow the last row
		 * @param pAlignment the alignment, <code>null</code> to fill the cells
		 */
		private Constraints(int pBeginColumn, int pBeginRow, int pEndColumn, int pEndRow, String pAlignment)
		{
			// The grid indices are kept in plain anchors as given: the rows go to top and bottom
			// and the columns to left and right. A negative index is not counted back from a
			// border here, unlike the framework's layout, which resolves it to the anchors of its
			// grid.
			this(new IAnchor[] {new Anchor(null, pBeginRow), new Anchor(null, pBeginColumn), new Anchor(null, pEndRow), new Anchor(null, pEndColumn)},
				 pAlignment);
		}

		/**
		 * Creates constraints between anchors.
		 *
		 * @param pAnchors the anchors: top, left, bottom, right
		 * @param pAlignment the alignment, <code>null</code> to fill
		 */
		private Constraints(IAnchor[] pAnchors, String pAlignment)
		{
			anchors = pAnchors;
			sAlignment = pAlignment;
		}

		/**
		 * {@inheritDoc}
		 */
		public IAnchor getTopAnchor()
		{
			return anchors[0];
		}

		/**
		 * {@inheritDoc}
		 */
		public IAnchor getRightAnchor()
		{
			return anchors[3];
		}

		/**
		 * {@inheritDoc}
		 */
		public IAnchor getBottomAnchor()
		{
			return anchors[2];
		}

	}	// Constraints

}	// UIFormLayout
