/*
 * Stand-in for the framework's AdvancedFormLayout (the maker's framework cannot be had): a
 * renderer-neutral layout, see jvx.rad.genui.UIComponent for the pattern.
 */
package com.obnodor.apps.components.layout;

import java.util.IdentityHashMap;
import java.util.Map;

import jvx.rad.genui.layout.UIFormLayout;
import jvx.rad.ui.IComponent;

/**
 * A form layout that shows a label beside or above each component.
 */
public class AdvancedFormLayout extends UIFormLayout
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** where the labels are shown. */
	public enum LabelPosition
	{
		/** left of the component. */
		Left,
		/** above the component. */
		Top
	}

	/** the position of the labels. */
	private LabelPosition labelPosition = LabelPosition.Left;

	/** the gap between a label and its component beside it. */
	private int iHorizontalLabelGap;

	/** the gap between a label and its component below it. */
	private int iVerticalLabelGap;

	/** the label texts of the components. */
	private Map<IComponent, String> mpLabelTexts = new IdentityHashMap<IComponent, String>();

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the position of the labels.
	 *
	 * @return the position
	 */
	public LabelPosition getLabelPosition()
	{
		return labelPosition;
	}

	/**
	 * Sets the position of the labels.
	 *
	 * @param pLabelPosition the position
	 */
	public void setLabelPosition(LabelPosition pLabelPosition)
	{
		labelPosition = pLabelPosition;
	}

	/**
	 * Gets the gap between a label and its component beside it.
	 *
	 * @return the gap
	 */
	public int getHorizontalLabelGap()
	{
		return iHorizontalLabelGap;
	}

	/**
	 * Sets the gap between a label and its component beside it.
	 *
	 * @param pGap the gap
	 */
	public void setHorizontalLabelGap(int pGap)
	{
		iHorizontalLabelGap = pGap;
	}

	/**
	 * Gets the gap between a label and its component below it.
	 *
	 * @return the gap
	 */
	public int getVerticalLabelGap()
	{
		return iVerticalLabelGap;
	}

	/**
	 * Sets the gap between a label and its component below it.
	 *
	 * @param pGap the gap
	 */
	public void setVerticalLabelGap(int pGap)
	{
		iVerticalLabelGap = pGap;
	}

	/**
	 * Gets the label text of a component.
	 *
	 * @param pComponent the component
	 * @return the text, <code>null</code> if none
	 */
	public String getLabelText(IComponent pComponent)
	{
		return mpLabelTexts.get(pComponent);
	}

	/**
	 * Sets the label text of a component.
	 *
	 * @param pComponent the component
	 * @param pText the text, <code>null</code> for none
	 */
	public void setLabelText(IComponent pComponent, String pText)
	{
		mpLabelTexts.put(pComponent, pText);
	}

}	// AdvancedFormLayout
