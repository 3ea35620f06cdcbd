/*
 * Stand-in for the framework's UIGauge (the maker's framework cannot be had): a
 * renderer-neutral control, see jvx.rad.genui.UIComponent for the pattern.
 */
package jvx.rad.genui.control;

/**
 * A gauge that shows the number of a column.
 */
public class UIGauge extends UIEditor
{
}	// UIGauge
