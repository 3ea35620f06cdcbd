/*
 * Stand-in for the framework's IControl (the maker's framework cannot be had).
 */
package jvx.rad.model.ui;

import jvx.rad.model.ModelException;

/**
 * A control bound to a data row, which tells it about changes.
 */
public interface IControl
{
	/**
	 * Tells the control that the values of its row changed.
	 */
	public void notifyRepaint();

	/**
	 * Saves the pending edit of the control into its row.
	 *
	 * @throws ModelException if the value can't be saved
	 */
	public void saveEditing() throws ModelException;

}	// IControl
