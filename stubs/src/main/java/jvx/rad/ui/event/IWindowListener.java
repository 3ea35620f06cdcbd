/*
 * Stand-in for the framework's window listener (the maker's framework cannot be had).
 */
package jvx.rad.ui.event;

import jvx.rad.ui.container.IFrame;

/**
 * Listens to a window being closed.
 */
@FunctionalInterface
public interface IWindowListener
{
	/**
	 * Called when a window was closed.
	 *
	 * @param pFrame the window
	 * @throws Throwable if the listener fails
	 */
	public void windowClosed(IFrame pFrame) throws Throwable;

}	// IWindowListener
