/*
 * Stand-in for the framework's application menu (the maker's framework cannot be had): a
 * renderer-neutral menu, see UIComponent for the pattern.
 */
package com.obnodor.apps.projx;

import jvx.rad.genui.UIComponent;

/**
 * The menu of a ProjX application.
 */
public class Menu extends UIComponent
{
}	// Menu
