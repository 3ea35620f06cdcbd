/*
 * Stand-in for the framework's UIInternalFrame (the maker's framework cannot be had): a
 * renderer-neutral frame inside the application's window, see UIComponent for the pattern.
 */
package jvx.rad.genui.container;

import jvx.rad.genui.UIContainer;
import jvx.rad.ui.container.IInternalFrame;
import jvx.rad.ui.event.IWindowListener;
import jvx.rad.util.EventHandler;

/**
 * A frame inside the application's window that holds a work screen.
 */
public class UIInternalFrame extends UIContainer implements IInternalFrame
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the window closed event. */
	private EventHandler<IWindowListener> eventWindowClosed = new EventHandler<IWindowListener>(IWindowListener.class);

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public EventHandler<IWindowListener> eventWindowClosed()
	{
		return eventWindowClosed;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isModal()
	{
		// This stub always answers false and keeps no modal state, whereas the framework's
		// internal frame reports the modality set on it.
		return false;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Closes the frame: it is hidden and its window closed event is dispatched.
	 *
	 * @throws Throwable what a listener throws
	 */
	public void close() throws Throwable
	{
		setVisible(false);

		eventWindowClosed.dispatchEvent(this);
	}

}	// UIInternalFrame
