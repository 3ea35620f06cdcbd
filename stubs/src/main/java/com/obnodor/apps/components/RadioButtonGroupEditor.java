/*
 * Stand-in for the framework's RadioButtonGroupEditor (the maker's framework cannot be had): a renderer-neutral
 * editor control, see jvx.rad.genui.UIComponent for the pattern.
 */
package com.obnodor.apps.components;

import jvx.rad.genui.control.UIEditor;

/**
 * An editor that offers the allowed values of a column as radio buttons.
 */
public class RadioButtonGroupEditor extends UIEditor
{
}	// RadioButtonGroupEditor
