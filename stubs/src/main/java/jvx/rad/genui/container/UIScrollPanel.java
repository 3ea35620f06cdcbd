/*
 * Stand-in for the framework's UIScrollPanel (the maker's framework cannot be had): a
 * renderer-neutral panel, see jvx.rad.genui.UIComponent for the pattern.
 */
package jvx.rad.genui.container;

import jvx.rad.genui.UIContainer;

/**
 * A panel that scrolls its content.
 */
public class UIScrollPanel extends UIContainer
{
}	// UIScrollPanel
