/*
 * Stand-in for the framework's JVxFormLayout (the maker's framework cannot be had):
 * an anchor based Swing layout.
 */
package com.obnodor.rad.ui.swing.ext.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Hashtable;

/**
 * An anchor based layout. Each component is placed between four anchors. An anchor lies at a
 * fixed offset from its related anchor; the chain of related anchors ends at a margin anchor of
 * the left/top border or of the right/bottom border. The grid constraints of
 * {@link #createConstraint(int, int, int, int)} use column and row anchors: a column's end anchor
 * (a row's bottom anchor) is sized by the components that lie in that cell only, neighbouring
 * cells are separated by the gaps. Negative indices count from the right/bottom border.
 */
public class JVxFormLayout implements LayoutManager2
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the left margin anchor. */
	private Anchor anchorLeftMargin = new Anchor(this, false, false, 10);

	/** the right margin anchor. */
	private Anchor anchorRightMargin = new Anchor(this, false, true, -10);

	/** the top margin anchor. */
	private Anchor anchorTopMargin = new Anchor(this, true, false, 10);

	/** the bottom margin anchor. */
	private Anchor anchorBottomMargin = new Anchor(this, true, true, -10);

	/** the constraints of the components. */
	private Hashtable<Component, Constraint> htConstraints = new Hashtable<Component, Constraint>();

	/** the begin and end anchors of the columns by index. */
	private Hashtable<Integer, Anchor[]> htColumns = new Hashtable<Integer, Anchor[]>();

	/** the begin and end anchors of the rows by index. */
	private Hashtable<Integer, Anchor[]> htRows = new Hashtable<Integer, Anchor[]>();

	/** the gap between columns. */
	private int iHorizontalGap = 5;

	/** the gap between rows. */
	private int iVerticalGap = 5;

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public void addLayoutComponent(Component pComponent, Object pConstraint)
	{
		htConstraints.put(pComponent, (Constraint)pConstraint);
	}

	/**
	 * {@inheritDoc}
	 */
	public void addLayoutComponent(String pName, Component pComponent)
	{
		throw new IllegalArgumentException("A constraint is needed for " + pComponent);
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeLayoutComponent(Component pComponent)
	{
		htConstraints.remove(pComponent);
	}

	/**
	 * {@inheritDoc}
	 */
	public Dimension preferredLayoutSize(Container pParent)
	{
		Insets insets = pParent.getInsets();

		return new Dimension(getExtent(pParent, false) + insets.left + insets.right, getExtent(pParent, true) + insets.top + insets.bottom);
	}

	/**
	 * {@inheritDoc}
	 */
	public Dimension minimumLayoutSize(Container pParent)
	{
		return preferredLayoutSize(pParent);
	}

	/**
	 * {@inheritDoc}
	 */
	public Dimension maximumLayoutSize(Container pParent)
	{
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * {@inheritDoc}
	 */
	public void layoutContainer(Container pParent)
	{
		Insets insets = pParent.getInsets();

		int iWidth = pParent.getWidth() - insets.left - insets.right;
		int iHeight = pParent.getHeight() - insets.top - insets.bottom;

		calculateAutoSize(pParent, false);
		calculateAutoSize(pParent, true);

		for (Component comp : pParent.getComponents())
		{
			Constraint constraint = htConstraints.get(comp);

			if (constraint != null && comp.isVisible())
			{
				int iLeft = constraint.left.getPosition(iWidth);
				int iTop = constraint.top.getPosition(iHeight);

				comp.setBounds(insets.left + iLeft, insets.top + iTop,
						       constraint.right.getPosition(iWidth) - iLeft, constraint.bottom.getPosition(iHeight) - iTop);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public float getLayoutAlignmentX(Container pParent)
	{
		return 0.5f;
	}

	/**
	 * {@inheritDoc}
	 */
	public float getLayoutAlignmentY(Container pParent)
	{
		return 0.5f;
	}

	/**
	 * {@inheritDoc}
	 */
	public void invalidateLayout(Container pParent)
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Creates a constraint that spans the given grid cells.
	 *
	 * @param pBeginColumn the first column, negative counts from the right border (-1 = last)
	 * @param pBeginRow the first row, negative counts from the bottom border (-1 = last)
	 * @param pEndColumn the last column
	 * @param pEndRow the last row
	 * @return the constraint
	 */
	public Constraint createConstraint(int pBeginColumn, int pBeginRow, int pEndColumn, int pEndRow)
	{
		return new Constraint(getGridAnchors(htRows, pBeginRow, true)[0], getGridAnchors(htColumns, pBeginColumn, false)[0],
				              getGridAnchors(htRows, pEndRow, true)[1], getGridAnchors(htColumns, pEndColumn, false)[1]);
	}

	/**
	 * Gets the begin and end anchors of a column or row, creating it and the ones between it and
	 * the border.
	 *
	 * @param pCells the columns or rows
	 * @param pIndex the index, negative counts from the right/bottom border
	 * @param pVertical <code>true</code> for rows
	 * @return the begin and end anchor
	 */
	private Anchor[] getGridAnchors(Hashtable<Integer, Anchor[]> pCells, int pIndex, boolean pVertical)
	{
		Anchor[] anchors = pCells.get(Integer.valueOf(pIndex));

		if (anchors == null)
		{
			anchors = new Anchor[2];

			if (pIndex >= 0)
			{
				anchors[0] = pIndex == 0 ? (pVertical ? anchorTopMargin : anchorLeftMargin) : new Anchor(getGridAnchors(pCells, pIndex - 1, pVertical)[1], 1, false);
				anchors[1] = new Anchor(anchors[0], 0, true);
			}
			else
			{
				anchors[1] = pIndex == -1 ? (pVertical ? anchorBottomMargin : anchorRightMargin) : new Anchor(getGridAnchors(pCells, pIndex + 1, pVertical)[0], -1, false);
				anchors[0] = new Anchor(anchors[1], 0, true);
			}

			pCells.put(Integer.valueOf(pIndex), anchors);
		}

		return anchors;
	}

	/**
	 * Sizes the auto size anchors of one direction by the preferred size of the components that
	 * lie between such an anchor and its related anchor.
	 *
	 * @param pParent the container
	 * @param pVertical <code>true</code> for the rows
	 */
	private void calculateAutoSize(Container pParent, boolean pVertical)
	{
		for (Anchor[] anchors : (pVertical ? htRows : htColumns).values())
		{
			anchors[anchors[0].bAutoSize ? 0 : 1].iOffset = 0;
		}

		for (Component comp : pParent.getComponents())
		{
			Constraint constraint = htConstraints.get(comp);

			if (constraint != null && comp.isVisible())
			{
				Dimension dimPref = comp.getPreferredSize();
				int iSize = pVertical ? dimPref.height : dimPref.width;

				Anchor begin = pVertical ? constraint.top : constraint.left;
				Anchor end = pVertical ? constraint.bottom : constraint.right;

				if (end.bAutoSize && end.related == begin)
				{
					end.iOffset = Math.max(end.iOffset, iSize);
				}
				else if (begin.bAutoSize && begin.related == end)
				{
					begin.iOffset = Math.min(begin.iOffset, -iSize);
				}
			}
		}
	}

	/**
	 * Gets the width or height that the components need.
	 *
	 * @param pParent the container
	 * @param pVertical <code>true</code> for the height
	 * @return the needed width or height, without the insets
	 */
	private int getExtent(Container pParent, boolean pVertical)
	{
		calculateAutoSize(pParent, pVertical);

		int iExtent = 0;

		for (Component comp : pParent.getComponents())
		{
			Constraint constraint = htConstraints.get(comp);

			if (constraint != null && comp.isVisible())
			{
				Anchor begin = pVertical ? constraint.top : constraint.left;
				Anchor end = pVertical ? constraint.bottom : constraint.right;

				if (!begin.isFromEnd() && end.isFromEnd())
				{
					Dimension dimPref = comp.getPreferredSize();

					iExtent = Math.max(iExtent, begin.getDistance() + (pVertical ? dimPref.height : dimPref.width) - end.getDistance());
				}
				else if (!begin.isFromEnd())
				{
					iExtent = Math.max(iExtent, end.getDistance() - (pVertical ? anchorBottomMargin : anchorRightMargin).getDistance());
				}
				else if (end.isFromEnd())
				{
					iExtent = Math.max(iExtent, (pVertical ? anchorTopMargin : anchorLeftMargin).getDistance() - begin.getDistance());
				}
			}
		}

		return iExtent;
	}

	/**
	 * Sets the gap between rows.
	 *
	 * @param pGap the gap
	 */
	public void setVerticalGap(int pGap)
	{
		iVerticalGap = pGap;
	}

	/**
	 * Gets the constraint of a component.
	 *
	 * @param pComponent the component
	 * @return the constraint, or <code>null</code> if it isn't laid out here
	 */
	public Constraint getConstraint(Component pComponent)
	{
		return htConstraints.get(pComponent);
	}

	/**
	 * Gets the anchor of the left margin.
	 *
	 * @return the anchor
	 */
	public Anchor getLeftMarginAnchor()
	{
		return anchorLeftMargin;
	}

	/**
	 * Gets the anchor of the right margin.
	 *
	 * @return the anchor
	 */
	public Anchor getRightMarginAnchor()
	{
		return anchorRightMargin;
	}

	/**
	 * Gets the anchor of the bottom margin.
	 *
	 * @return the anchor
	 */
	public Anchor getBottomMarginAnchor()
	{
		return anchorBottomMargin;
	}

	//****************************************************************
	// Subclasses
	//****************************************************************

	/**
	 * A position in one direction, at an offset from its related anchor.
	 */
	public static class Anchor
	{
		/** the layout, for margin anchors. */
		private JVxFormLayout layout;

		/** the related anchor, <code>null</code> for margin anchors. */
		private Anchor related;

		/** whether this is a row anchor, for margin anchors. */
		private boolean bVertical;

		/** whether this margin anchor lies at the right or bottom border. */
		private boolean bFromEnd;

		/** the offset, or for gap anchors the direction of the gap. */
		private int iOffset;

		/** whether the offset is the size of the components in the cell. */
		private boolean bAutoSize;

		/** whether the offset is the layout's gap. */
		private boolean bGap;

		/**
		 * Creates a margin anchor.
		 *
		 * @param pLayout the layout
		 * @param pVertical <code>true</code> for the top or bottom margin
		 * @param pFromEnd <code>true</code> for the right or bottom margin
		 * @param pOffset the offset from the border
		 */
		private Anchor(JVxFormLayout pLayout, boolean pVertical, boolean pFromEnd, int pOffset)
		{
			layout = pLayout;
			bVertical = pVertical;
			bFromEnd = pFromEnd;
			iOffset = pOffset;
		}

		/**
		 * Creates a grid anchor: an auto size anchor or a gap anchor.
		 *
		 * @param pRelated the related anchor
		 * @param pGapDirection the direction of the gap (1 or -1), 0 for auto size
		 * @param pAutoSize <code>true</code> for an auto size anchor
		 */
		private Anchor(Anchor pRelated, int pGapDirection, boolean pAutoSize)
		{
			related = pRelated;
			iOffset = pGapDirection;
			bGap = !pAutoSize;
			bAutoSize = pAutoSize;
		}

		/**
		 * Creates an anchor at a fixed offset from another.
		 *
		 * @param pRelated the related anchor
		 * @param pOffset the offset, negative towards the left or top
		 */
		public Anchor(Anchor pRelated, int pOffset)
		{
			related = pRelated;
			iOffset = pOffset;
		}

		/**
		 * Creates an anchor at the position of another.
		 *
		 * @param pRelated the related anchor
		 */
		public Anchor(Anchor pRelated)
		{
			this(pRelated, 0);
		}

		/**
		 * Gets whether the chain of this anchor ends at the right or bottom border.
		 *
		 * @return <code>true</code> if it is measured from the right or bottom border
		 */
		private boolean isFromEnd()
		{
			return related == null ? bFromEnd : related.isFromEnd();
		}

		/**
		 * Gets the margin anchor at the end of this anchor's chain.
		 *
		 * @return the margin anchor
		 */
		private Anchor getMarginAnchor()
		{
			return related == null ? this : related.getMarginAnchor();
		}

		/**
		 * Gets the distance from the border of this anchor's chain.
		 *
		 * @return the distance, negative for the right or bottom border
		 */
		private int getDistance()
		{
			int iDistance = iOffset;

			if (bGap)
			{
				Anchor margin = getMarginAnchor();

				iDistance *= margin.bVertical ? margin.layout.iVerticalGap : margin.layout.iHorizontalGap;
			}

			return related == null ? iDistance : related.getDistance() + iDistance;
		}

		/**
		 * Gets the position in a container.
		 *
		 * @param pExtent the width or height of the container, without insets
		 * @return the position
		 */
		private int getPosition(int pExtent)
		{
			return isFromEnd() ? pExtent + getDistance() : getDistance();
		}
	}

	/**
	 * The four anchors between which a component lies.
	 */
	public static class Constraint
	{
		/** the top anchor. */
		private Anchor top;

		/** the left anchor. */
		private Anchor left;

		/** the bottom anchor. */
		private Anchor bottom;

		/** the right anchor. */
		private Anchor right;

		/**
		 * Creates a constraint.
		 *
		 * @param pTop the top anchor
		 * @param pLeft the left anchor
		 * @param pBottom the bottom anchor
		 * @param pRight the right anchor
		 */
		public Constraint(Anchor pTop, Anchor pLeft, Anchor pBottom, Anchor pRight)
		{
			top = pTop;
			left = pLeft;
			bottom = pBottom;
			right = pRight;
		}

		/**
		 * Gets the bottom anchor.
		 *
		 * @return the anchor
		 */
		public Anchor getBottomAnchor()
		{
			return bottom;
		}
	}

}	// JVxFormLayout
