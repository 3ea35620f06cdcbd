/*
 * Stand-in for the framework's mouse listener (the maker's framework cannot be had).
 */
package jvx.rad.ui.event;

/**
 * Listens to the mouse entering a component.
 */
public interface IMouseListener
{
	/**
	 * Called when the mouse entered the component.
	 *
	 * @throws Throwable if the listener fails
	 */
	public void mouseEntered() throws Throwable;

}	// IMouseListener
