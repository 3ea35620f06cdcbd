/*
 * Stand-in for the framework's action listener (the maker's framework cannot be had).
 */
package jvx.rad.ui.event;

/**
 * Listens to actions, e.g. button clicks.
 */
@FunctionalInterface
public interface IActionListener
{
	/**
	 * Called for an action.
	 *
	 * @param pEvent the event
	 * @throws Throwable if the listener fails
	 */
	public void action(UIActionEvent pEvent) throws Throwable;

}	// IActionListener
