/*
 * Stand-in for the framework's IDataBook (the maker's framework cannot be had).
 */
package jvx.rad.model;

import jvx.rad.model.condition.ICondition;
import jvx.rad.model.event.IDataBookListener;
import jvx.rad.util.EventHandler;

/**
 * A list of rows with a selected row. As a data row it stands for its selected row.
 */
public interface IDataBook extends IDataRow
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** Which row is selected after a reload. */
	public enum SelectionMode
	{
		/** the row selected before, else the first row. */
		CURRENT_ROW,
		/** no row. */
		DESELECTED,
		/** the first row. */
		FIRST_ROW
	}

	/** When the changes of books are written back. */
	public enum WriteBackIsolationLevel
	{
		/** when the data source stores them. */
		DATASOURCE
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName();

	/**
	 * Sets the name.
	 *
	 * @param pName the name
	 */
	public void setName(String pName);

	/**
	 * Gets the data source.
	 *
	 * @return the data source
	 */
	public IDataSource getDataSource();

	/**
	 * Sets the data source.
	 *
	 * @param pDataSource the data source
	 */
	public void setDataSource(IDataSource pDataSource);

	/**
	 * Opens the book.
	 *
	 * @throws ModelException if the book can't be opened
	 */
	public void open() throws ModelException;

	/**
	 * Closes the book and drops its rows.
	 */
	public void close();

	/**
	 * Gets the number of rows.
	 *
	 * @return the row count
	 * @throws ModelException if the rows can't be read
	 */
	public int getRowCount() throws ModelException;

	/**
	 * Gets a copy of a row.
	 *
	 * @param pRow the row index
	 * @return the row or <code>null</code> if there is none
	 * @throws ModelException if the rows can't be read
	 */
	public IDataRow getDataRow(int pRow) throws ModelException;

	/**
	 * Gets the selected row.
	 *
	 * @return the row index, -1 for none
	 */
	public int getSelectedRow();

	/**
	 * Selects a row.
	 *
	 * @param pRow the row index, -1 for none
	 * @throws ModelException if the row doesn't exist
	 */
	public void setSelectedRow(int pRow) throws ModelException;

	/**
	 * Inserts a row and selects it.
	 *
	 * @param pBeforeRow <code>true</code> to insert before the selected row, else after it
	 * @return the index of the new row
	 * @throws ModelException if inserting isn't allowed
	 */
	public int insert(boolean pBeforeRow) throws ModelException;

	/**
	 * Deletes the selected row.
	 *
	 * @throws ModelException if deleting isn't allowed or fails
	 */
	public void delete() throws ModelException;

	/**
	 * Saves the changes of the selected row.
	 *
	 * @throws ModelException if saving fails
	 */
	public void saveSelectedRow() throws ModelException;

	/**
	 * Saves the changes of all rows.
	 *
	 * @throws ModelException if saving fails
	 */
	public void saveAllRows() throws ModelException;

	/**
	 * Undoes the changes of the selected row; an inserted row is removed.
	 *
	 * @throws ModelException if a listener fails
	 */
	public void restoreSelectedRow() throws ModelException;

	/**
	 * Reloads the rows.
	 *
	 * @throws ModelException if the rows can't be loaded
	 */
	public void reload() throws ModelException;

	/**
	 * Fetches all rows.
	 *
	 * @throws ModelException if the rows can't be fetched
	 */
	public void fetchAll() throws ModelException;

	/**
	 * Sets the filter of the rows.
	 *
	 * @param pFilter the filter, <code>null</code> for all rows
	 * @throws ModelException if the rows can't be loaded
	 */
	public void setFilter(ICondition pFilter) throws ModelException;

	/**
	 * Gets the filter of the rows.
	 *
	 * @return the filter, <code>null</code> for all rows
	 */
	public ICondition getFilter();

	/**
	 * Sets the sort order of the rows.
	 *
	 * @param pSort the sort, <code>null</code> for none
	 * @throws ModelException if the rows can't be loaded
	 */
	public void setSort(SortDefinition pSort) throws ModelException;

	/**
	 * Searches the first row that fulfils a condition.
	 *
	 * @param pCondition the condition
	 * @return the row index, -1 if none
	 * @throws ModelException if the rows can't be read
	 */
	public int searchNext(ICondition pCondition) throws ModelException;

	/**
	 * Sets whether the book can't be changed.
	 *
	 * @param pReadOnly <code>true</code> for read-only
	 */
	public void setReadOnly(boolean pReadOnly);

	/**
	 * Sets whether rows can be inserted.
	 *
	 * @param pEnabled <code>true</code> to allow inserts
	 */
	public void setInsertEnabled(boolean pEnabled);

	/**
	 * Sets whether rows can be deleted.
	 *
	 * @param pEnabled <code>true</code> to allow deletes
	 */
	public void setDeleteEnabled(boolean pEnabled);

	/**
	 * Gets the handler called after a reload.
	 *
	 * @return the handler
	 */
	public EventHandler<IDataBookListener> eventAfterReload();

	/**
	 * Gets the handler called after another row was selected.
	 *
	 * @return the handler
	 */
	public EventHandler<IDataBookListener> eventAfterRowSelected();

	/**
	 * Gets the handler called after a row was inserted, before it is saved.
	 *
	 * @return the handler
	 */
	public EventHandler<IDataBookListener> eventAfterInserting();

}	// IDataBook
