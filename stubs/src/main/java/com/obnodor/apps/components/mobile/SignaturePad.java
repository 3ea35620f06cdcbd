/*
 * Stand-in for the framework's SignaturePad (the maker's framework cannot be had): a renderer-neutral
 * editor control, see jvx.rad.genui.UIComponent for the pattern.
 */
package com.obnodor.apps.components.mobile;

import jvx.rad.genui.control.UIEditor;

/**
 * A pad that stores a drawn signature into a binary column.
 */
public class SignaturePad extends UIEditor
{
}	// SignaturePad
