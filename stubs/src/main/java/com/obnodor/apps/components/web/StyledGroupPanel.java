/*
 * Stand-in for the framework's StyledGroupPanel (the maker's framework cannot be had): a
 * renderer-neutral panel, see jvx.rad.genui.UIComponent for the pattern.
 */
package com.obnodor.apps.components.web;

import jvx.rad.genui.container.UIGroupPanel;

/**
 * A group panel that may be folded.
 */
public class StyledGroupPanel extends UIGroupPanel
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** whether the user can fold the panel. */
	private boolean bCollapsible;

	/** whether the panel is folded. */
	private boolean bCollapsed;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a panel without title, e.g. for the designer.
	 */
	public StyledGroupPanel()
	{
	}

	/**
	 * Creates a panel.
	 *
	 * @param pText the title
	 */
	public StyledGroupPanel(String pText)
	{
		super(pText);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets whether the user can fold the panel.
	 *
	 * @return <code>true</code> if so
	 */
	public boolean isCollapsible()
	{
		return bCollapsible;
	}

	/**
	 * Sets whether the user can fold the panel.
	 *
	 * @param pCollapsible <code>true</code> if so
	 */
	public void setCollapsible(boolean pCollapsible)
	{
		bCollapsible = pCollapsible;
	}

	/**
	 * Gets whether the panel is folded.
	 *
	 * @return <code>true</code> if so
	 */
	public boolean isCollapsed()
	{
		return bCollapsed;
	}

	/**
	 * Sets whether the panel is folded.
	 *
	 * @param pCollapsed <code>true</code> to fold it
	 */
	public void setCollapsed(boolean pCollapsed)
	{
		bCollapsed = pCollapsed;
	}

}	// StyledGroupPanel
