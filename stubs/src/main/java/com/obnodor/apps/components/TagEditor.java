/*
 * Stand-in for the framework's TagEditor (the maker's framework cannot be had): a renderer-neutral
 * editor control, see jvx.rad.genui.UIComponent for the pattern.
 */
package com.obnodor.apps.components;

import jvx.rad.genui.control.UIEditor;

/**
 * An editor of the tags of a text column.
 */
public class TagEditor extends UIEditor
{
}	// TagEditor
