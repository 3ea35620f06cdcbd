/*
 * Stand-in for the framework's UIFlowLayout (the maker's framework cannot be had): a
 * renderer-neutral layout, see jvx.rad.genui.UIComponent for the pattern.
 */
package jvx.rad.genui.layout;

import jvx.rad.genui.UILayout;

/**
 * A layout of the components in a row.
 */
public class UIFlowLayout extends UILayout<Object>
{
}	// UIFlowLayout
