/*
 * Stand-in for the framework's IToggleActionComponent (the maker's framework cannot be had).
 */
package jvx.rad.ui.component;

import jvx.rad.ui.IComponent;
import jvx.rad.ui.event.IActionListener;
import jvx.rad.util.EventHandler;

/**
 * A component that is selected or not and fires an action when the user selects it.
 */
public interface IToggleActionComponent extends IComponent
{
	/**
	 * Gets whether the component is selected.
	 *
	 * @return <code>true</code> if selected
	 */
	public boolean isSelected();

	/**
	 * Sets whether the component is selected, without firing the action.
	 *
	 * @param pSelected <code>true</code> to select
	 */
	public void setSelected(boolean pSelected);

	/**
	 * Gets the action event.
	 *
	 * @return the event
	 */
	public EventHandler<IActionListener> eventAction();

}	// IToggleActionComponent
