/*
 * Stand-in for the framework's IStorage (the maker's framework cannot be had).
 */
package jvx.rad.persist;

import java.util.List;

import jvx.rad.model.SortDefinition;
import jvx.rad.model.condition.ICondition;

/**
 * A storage of rows that a data book on the client reads and writes. Rows are value arrays
 * in the order of the metadata's columns.
 */
public interface IStorage
{
	/**
	 * Gets the metadata of the columns.
	 *
	 * @return the metadata
	 * @throws DataSourceException if it can't be read
	 */
	public MetaData getMetaData() throws DataSourceException;

	/**
	 * Fetches rows.
	 *
	 * @param pFilter the filter, <code>null</code> for all rows
	 * @param pSort the sort, <code>null</code> for the default sort
	 * @param pFromRow the index of the first row
	 * @param pMinimumRowCount the minimum number of rows, -1 for all
	 * @return the rows; a <code>null</code> element at the end means that all rows were fetched
	 * @throws DataSourceException if the rows can't be fetched
	 */
	public List<Object[]> fetch(ICondition pFilter, SortDefinition pSort, int pFromRow, int pMinimumRowCount) throws DataSourceException;

	/**
	 * Inserts a row.
	 *
	 * @param pDataRow the values
	 * @return the stored values
	 * @throws DataSourceException if the row can't be inserted
	 */
	public Object[] insert(Object[] pDataRow) throws DataSourceException;

	/**
	 * Updates a row.
	 *
	 * @param pOldDataRow the values before the change
	 * @param pNewDataRow the changed values
	 * @return the stored values
	 * @throws DataSourceException if the row can't be updated
	 */
	public Object[] update(Object[] pOldDataRow, Object[] pNewDataRow) throws DataSourceException;

	/**
	 * Deletes a row.
	 *
	 * @param pDeleteDataRow the values
	 * @throws DataSourceException if the row can't be deleted
	 */
	public void delete(Object[] pDeleteDataRow) throws DataSourceException;

}	// IStorage
