/*
 * Stand-in for the framework's UILayout (the maker's framework cannot be had): the base of the
 * renderer-neutral layouts, see UIComponent for the pattern.
 */
package jvx.rad.genui;

import java.util.IdentityHashMap;
import java.util.Map;

import jvx.rad.ui.IComponent;
import jvx.rad.ui.ILayout;

/**
 * A layout with margins and gaps; it keeps the constraints with which each component was added.
 *
 * @param <C> the constraints type
 */
public abstract class UILayout<C> implements ILayout<C>
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the margins: top, left, bottom, right. */
	private int[] iaMargins = {0, 0, 0, 0};

	/** the horizontal gap. */
	private int iHorizontalGap;

	/** the vertical gap. */
	private int iVerticalGap;

	/** the constraints of the components. */
	private Map<IComponent, Object> mpConstraints = new IdentityHashMap<IComponent, Object>();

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

	/**
	 * {@inheritDoc}
	 */
	public int getHorizontalGap()
	{
		return iHorizontalGap;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setHorizontalGap(int pGap)
	{
		iHorizontalGap = pGap;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getVerticalGap()
	{
		return iVerticalGap;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setVerticalGap(int pGap)
	{
		iVerticalGap = pGap;
	}

	/**
	 * {@inheritDoc}
	 */
	public void addLayoutComponent(IComponent pComponent, Object pConstraints)
	{
		mpConstraints.put(pComponent, pConstraints);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public C getConstraints(IComponent pComponent)
	{
		return (C)mpConstraints.get(pComponent);
	}

}	// UILayout
