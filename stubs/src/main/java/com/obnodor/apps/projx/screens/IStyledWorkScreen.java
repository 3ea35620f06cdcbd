/*
 * Stand-in for the framework's IStyledWorkScreen (the maker's framework cannot be had).
 */
package com.obnodor.apps.projx.screens;

/**
 * A work screen with the buttons of its footer.
 */
public interface IStyledWorkScreen
{
	/** the buttons of the footer. */
	public enum ButtonMode
	{
		/** one button that closes the screen. */
		OK
	}

}	// IStyledWorkScreen
