/*
 * Stand-in for the framework's IDataRow (the maker's framework cannot be had).
 */
package jvx.rad.model;

import jvx.rad.model.event.IDataRowListener;
import jvx.rad.model.ui.IControl;
import jvx.rad.util.EventHandler;

/**
 * A row of values, one per column of its row definition.
 */
public interface IDataRow
{
	/**
	 * Gets the row definition.
	 *
	 * @return the row definition
	 */
	public IRowDefinition getRowDefinition();

	/**
	 * Gets a value.
	 *
	 * @param pColumnName the column name
	 * @return the value
	 * @throws ModelException if the column doesn't exist
	 */
	public Object getValue(String pColumnName) throws ModelException;

	/**
	 * Gets a value as text.
	 *
	 * @param pColumnName the column name
	 * @return the text or <code>null</code>
	 * @throws ModelException if the column doesn't exist
	 */
	public String getValueAsString(String pColumnName) throws ModelException;

	/**
	 * Gets values.
	 *
	 * @param pColumnNames the column names, <code>null</code> for all columns
	 * @return the values
	 * @throws ModelException if a column doesn't exist
	 */
	public Object[] getValues(String[] pColumnNames) throws ModelException;

	/**
	 * Sets a value, converted to the column's type.
	 *
	 * @param pColumnName the column name
	 * @param pValue the value
	 * @throws ModelException if the column doesn't exist or the value doesn't convert
	 */
	public void setValue(String pColumnName, Object pValue) throws ModelException;

	/**
	 * Sets values, converted to the columns' types.
	 *
	 * @param pColumnNames the column names, <code>null</code> for all columns
	 * @param pValues the values, <code>null</code> for all <code>null</code>
	 * @throws ModelException if a column doesn't exist or a value doesn't convert
	 */
	public void setValues(String[] pColumnNames, Object[] pValues) throws ModelException;

	/**
	 * Compares the values of some columns with another row.
	 *
	 * @param pDataRow the other row
	 * @param pColumnNames the column names, <code>null</code> for all columns
	 * @return <code>true</code> if all values are equal
	 * @throws ModelException if a column doesn't exist
	 */
	public boolean equals(IDataRow pDataRow, String[] pColumnNames) throws ModelException;

	/**
	 * Gets the handler of value changes.
	 *
	 * @return the handler
	 */
	public EventHandler<IDataRowListener> eventValuesChanged();

	/**
	 * Gets the handler of value changes of one column.
	 *
	 * @param pColumnName the column name
	 * @return the handler
	 */
	public EventHandler<IDataRowListener> eventValuesChanged(String pColumnName);

	/**
	 * Binds a control.
	 *
	 * @param pControl the control
	 */
	public void addControl(IControl pControl);

	/**
	 * Unbinds a control.
	 *
	 * @param pControl the control
	 */
	public void removeControl(IControl pControl);

	/**
	 * Saves the pending edits of all bound controls.
	 *
	 * @throws ModelException if a value can't be saved
	 */
	public void saveEditingControls() throws ModelException;

}	// IDataRow
