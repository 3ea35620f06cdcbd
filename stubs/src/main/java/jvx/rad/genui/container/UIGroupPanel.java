/*
 * Stand-in for the framework's UIGroupPanel (the maker's framework cannot be had): a
 * renderer-neutral panel, see jvx.rad.genui.UIComponent for the pattern.
 */
package jvx.rad.genui.container;

import jvx.rad.genui.UIContainer;
import jvx.rad.ui.container.IGroupPanel;

/**
 * A panel with a titled border.
 */
public class UIGroupPanel extends UIContainer implements IGroupPanel
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the title. */
	private String sText;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a panel without title, e.g. for the designer.
	 */
	public UIGroupPanel()
	{
	}

	/**
	 * Creates a panel.
	 *
	 * @param pText the title
	 */
	public UIGroupPanel(String pText)
	{
		sText = pText;
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public String getText()
	{
		return sText;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setText(String pText)
	{
		sText = pText;
	}

}	// UIGroupPanel
