/*
 * Stand-in for the framework's IDataType (the maker's framework cannot be had).
 */
package jvx.rad.model.datatype;

import jvx.rad.model.ModelException;
import jvx.rad.ui.celleditor.ICellEditor;
import jvx.rad.ui.celleditor.ICellRenderer;

/**
 * The type of a column's values.
 */
public interface IDataType
{
	/**
	 * Gets the SQL type.
	 *
	 * @return a {@link java.sql.Types} constant
	 */
	public int getTypeIdentifier();

	/**
	 * Gets the class of the values.
	 *
	 * @return the class
	 */
	public Class<?> getTypeClass();

	/**
	 * Converts a value to the class of the values.
	 *
	 * @param pValue the value
	 * @return the converted value
	 * @throws ModelException if the value doesn't convert
	 */
	public Object convertToTypeClass(Object pValue) throws ModelException;

	/**
	 * Sets the editor of the cells of this type's columns.
	 *
	 * @param pCellEditor the cell editor, <code>null</code> for the default
	 */
	public void setCellEditor(ICellEditor pCellEditor);

	/**
	 * Gets the cell editor.
	 *
	 * @return the editor, <code>null</code> for the default
	 */
	public ICellEditor getCellEditor();

	/**
	 * Sets the renderer of the cells of this type's columns.
	 *
	 * @param pCellRenderer the cell renderer, <code>null</code> for the default
	 */
	public void setCellRenderer(ICellRenderer pCellRenderer);

}	// IDataType
