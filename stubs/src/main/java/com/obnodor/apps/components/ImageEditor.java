/*
 * Stand-in for the framework's ImageEditor (the maker's framework cannot be had): a renderer-neutral
 * editor control, see jvx.rad.genui.UIComponent for the pattern.
 */
package com.obnodor.apps.components;

import jvx.rad.genui.control.UIEditor;

/**
 * An editor of an image uploaded into a binary column.
 */
public class ImageEditor extends UIEditor implements IUploadEditorControl
{
}	// ImageEditor
