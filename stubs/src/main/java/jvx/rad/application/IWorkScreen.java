/*
 * Stand-in for the framework's IWorkScreen (the maker's framework cannot be had).
 */
package jvx.rad.application;

/**
 * A work screen of an application.
 */
public interface IWorkScreen
{
	/**
	 * Gets whether the screen blocks the other screens while it is open.
	 *
	 * @return <code>true</code> if it is modal
	 */
	public boolean isModal();

	/**
	 * Called when the screen is shown.
	 *
	 * @throws Throwable if showing fails
	 */
	public void onShow() throws Throwable;

}	// IWorkScreen
