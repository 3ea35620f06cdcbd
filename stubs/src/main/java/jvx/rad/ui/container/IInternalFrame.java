/*
 * Stand-in for the framework's IInternalFrame (the maker's framework cannot be had): the
 * renderer-neutral window inside the application window.
 */
package jvx.rad.ui.container;

/**
 * A window inside the application window, e.g. the frame of a work screen.
 */
public interface IInternalFrame extends IFrame
{
	/**
	 * Gets whether the window blocks the other windows while it is open.
	 *
	 * @return <code>true</code> if it is modal
	 */
	public boolean isModal();

}	// IInternalFrame
