/*
 * Stand-in for the framework's SelectionButton (the maker's framework cannot be had): a renderer-neutral
 * editor control, see jvx.rad.genui.UIComponent for the pattern.
 */
package com.obnodor.apps.components;

import jvx.rad.genui.control.UIEditor;

/**
 * A button that chooses the value of a column from its linked rows.
 */
public class SelectionButton extends UIEditor
{
}	// SelectionButton
