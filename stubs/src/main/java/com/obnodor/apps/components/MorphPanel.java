/*
 * Stand-in for the framework's MorphPanel (the maker's framework cannot be had): a
 * renderer-neutral panel, see jvx.rad.genui.UIComponent for the pattern.
 */
package com.obnodor.apps.components;

import jvx.rad.genui.container.UITabsetPanel;

/**
 * A panel that shows its content as tabs or as an editing form.
 */
public class MorphPanel extends UITabsetPanel
{
}	// MorphPanel
