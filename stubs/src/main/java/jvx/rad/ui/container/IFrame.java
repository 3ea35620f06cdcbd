/*
 * Stand-in for the framework's IFrame (the maker's framework cannot be had): the
 * renderer-neutral window.
 */
package jvx.rad.ui.container;

import jvx.rad.ui.IComponent;
import jvx.rad.ui.event.IWindowListener;
import jvx.rad.util.EventHandler;

/**
 * A window.
 */
public interface IFrame extends IComponent
{
	/**
	 * Gets the event dispatched when the window was closed.
	 *
	 * @return the event handler
	 */
	public EventHandler<IWindowListener> eventWindowClosed();

}	// IFrame
