package com.obnodor.visionx.designer.customizer.component;

import jvx.rad.ui.event.UIActionEvent;

/**
 * The listener of the buttons of a {@link Spinner}; the action command is the spinner's column.
 */
public interface ISpinnerListener
{
	/**
	 * Increases the value of the column.
	 *
	 * @param pActionEvent the action of the up button
	 * @throws Exception if the value can't be changed
	 */
	public void doIncrease(UIActionEvent pActionEvent) throws Exception;

	/**
	 * Decreases the value of the column.
	 *
	 * @param pActionEvent the action of the down button
	 * @throws Exception if the value can't be changed
	 */
	public void doDecrease(UIActionEvent pActionEvent) throws Exception;

}	// ISpinnerListener
