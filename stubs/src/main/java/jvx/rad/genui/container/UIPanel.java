/*
 * Stand-in for the framework's UIPanel (the maker's framework cannot be had): a
 * renderer-neutral panel, see UIComponent for the pattern.
 */
package jvx.rad.genui.container;

import jvx.rad.genui.UIContainer;

/**
 * A panel.
 */
public class UIPanel extends UIContainer
{
}	// UIPanel
