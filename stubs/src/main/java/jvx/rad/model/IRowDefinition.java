/*
 * Stand-in for the framework's IRowDefinition (the maker's framework cannot be had).
 */
package jvx.rad.model;

/**
 * The columns of a row and their views.
 */
public interface IRowDefinition
{
	/**
	 * Adds a column.
	 *
	 * @param pColumnDefinition the column
	 * @throws ModelException if a column with this name exists
	 */
	public void addColumnDefinition(ColumnDefinition pColumnDefinition) throws ModelException;

	/**
	 * Gets a column by name.
	 *
	 * @param pColumnName the column name
	 * @return the column
	 * @throws ModelException if the column doesn't exist
	 */
	public ColumnDefinition getColumnDefinition(String pColumnName) throws ModelException;

	/**
	 * Gets a column by index.
	 *
	 * @param pIndex the index
	 * @return the column
	 */
	public ColumnDefinition getColumnDefinition(int pIndex);

	/**
	 * Gets the index of a column.
	 *
	 * @param pColumnName the column name
	 * @return the index, -1 if the column doesn't exist
	 */
	public int getColumnDefinitionIndex(String pColumnName);

	/**
	 * Gets the number of columns.
	 *
	 * @return the column count
	 */
	public int getColumnCount();

	/**
	 * Gets the column names.
	 *
	 * @return the names
	 */
	public String[] getColumnNames();

	/**
	 * Gets the column view of a control type. Without one, the default view is used, which
	 * shows all columns unless it was set.
	 *
	 * @param pControlType the control type, <code>null</code> for the default view
	 * @return the view
	 */
	public ColumnView getColumnView(Class<?> pControlType);

	/**
	 * Sets the column view of a control type.
	 *
	 * @param pControlType the control type, <code>null</code> for the default view
	 * @param pColumnView the view
	 */
	public void setColumnView(Class<?> pControlType, ColumnView pColumnView);

}	// IRowDefinition
