/*
 * Stand-in for the framework's IEditorControl (the maker's framework cannot be had).
 */
package jvx.rad.model.ui;

import jvx.rad.model.IDataRow;
import jvx.rad.model.ModelException;

/**
 * A control bound to one column of a data row.
 */
public interface IEditorControl
{
	/**
	 * Gets the bound data row.
	 *
	 * @return the row, <code>null</code> if unbound
	 */
	public IDataRow getDataRow();

	/**
	 * Binds a data row.
	 *
	 * @param pDataRow the row, <code>null</code> to unbind
	 * @throws ModelException if the row can't be bound
	 */
	public void setDataRow(IDataRow pDataRow) throws ModelException;

	/**
	 * Gets the bound column.
	 *
	 * @return the column name, <code>null</code> if unbound
	 */
	public String getColumnName();

	/**
	 * Binds a column.
	 *
	 * @param pColumnName the column name, <code>null</code> to unbind
	 * @throws ModelException if the column can't be bound
	 */
	public void setColumnName(String pColumnName) throws ModelException;

}	// IEditorControl
