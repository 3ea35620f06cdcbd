/*
 * Stand-in for the framework's LocationMap (the maker's framework cannot be had): a renderer-neutral
 * editor control, see jvx.rad.genui.UIComponent for the pattern.
 */
package com.obnodor.apps.components.map;

import jvx.rad.genui.control.UIEditor;

/**
 * A map that shows the location held by a text column.
 */
public class LocationMap extends UIEditor
{
}	// LocationMap
