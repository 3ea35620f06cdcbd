/*
 * Stand-in for the framework's DBStorage (the maker's framework cannot be had):
 * a storage of one database table through DBAccess.
 */
package com.obnodor.rad.persist.jdbc;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.obnodor.util.ArrayUtil;
import com.obnodor.util.log.LoggerFactory;

import jvx.rad.model.ModelException;
import jvx.rad.model.SortDefinition;
import jvx.rad.model.condition.And;
import jvx.rad.model.condition.CompareCondition;
import jvx.rad.model.condition.Equals;
import jvx.rad.model.condition.ICondition;
import jvx.rad.model.condition.LikeIgnoreCase;
import jvx.rad.persist.DataSourceException;
import jvx.rad.persist.IStorage;
import jvx.rad.persist.MetaData;

/**
 * A storage of one table, the writeback table, read through a from clause (by default the
 * writeback table). The metadata is read from the table when the storage is opened: the
 * columns under their stored names in upper case and the primary key. A row holds the values
 * in the order of the metadata's columns; numbers are read as {@link BigDecimal}. Inserted
 * and updated rows are read again by their key.
 */
public class DBStorage implements IStorage
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the database access. */
	private DBAccess dbAccess;

	/** the writeback table, with or without schema. */
	private String sWritebackTable;

	/** the from clause, <code>null</code> for the writeback table. */
	private String sFromClause;

	/** the queried columns, <code>null</code> for the table's columns. */
	private String[] saQueryColumns;

	/** the metadata. */
	private MetaData metaData;

	/** whether new storages link references automatically. */
	private static boolean bDefaultAutoLinkReference = true;

	/** whether new storages read the allowed values of columns. */
	private static boolean bDefaultAllowedValues = true;

	/** whether new storages read the default values of columns. */
	private static boolean bDefaultDefaultValue = true;

	/** whether references are linked automatically; this stand-in reads no references. */
	private boolean bAutoLinkReference = bDefaultAutoLinkReference;

	/** the SQL names of the table's columns by column name, in table order. */
	private Map<String, String> mpRealNames = new LinkedHashMap<String, String>();

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public MetaData getMetaData()
	{
		return metaData;
	}

	/**
	 * {@inheritDoc}
	 */
	public List<Object[]> fetch(ICondition pFilter, SortDefinition pSort, int pFromRow, int pMinimumRowCount) throws DataSourceException
	{
		return executeFetch(pFilter, pSort, pFromRow, pMinimumRowCount);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object[] insert(Object[] pDataRow) throws DataSourceException
	{
		return executeInsert(pDataRow);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object[] update(Object[] pOldDataRow, Object[] pNewDataRow) throws DataSourceException
	{
		return executeUpdate(pOldDataRow, pNewDataRow);
	}

	/**
	 * {@inheritDoc}
	 */
	public void delete(Object[] pDeleteDataRow) throws DataSourceException
	{
		executeDelete(pDeleteDataRow);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Opens the storage: reads the columns and the primary key of the writeback table. During a
	 * call of a session, they are kept in the metadata cache of the session's application (see
	 * {@link DBAccess#clearMetaData(String)}) and taken from there on the next open.
	 *
	 * @throws DataSourceException if the table can't be read
	 */
	public void open() throws DataSourceException
	{
		String sSchema = getWritebackTableSchema();
		String sTable = sWritebackTable.substring(sWritebackTable.lastIndexOf('.') + 1);

		Map<String, MetaData> mpCache = DBAccess.getMetaDataCache();
		String sCacheKey = dbAccess.getUrl() + "|" + sWritebackTable;

		metaData = mpCache == null ? null : mpCache.get(sCacheKey);

		try
		{
			if (metaData == null)
			{
				metaData = new MetaData();

				for (ServerColumnMetaData column : dbAccess.getColumnMetaData(sSchema, sTable))
				{
					metaData.addColumnMetaData(column);
				}

				String[] saKey = dbAccess.getPrimaryKey(sSchema, sTable);

				for (int i = 0; saKey != null && i < saKey.length; i++)
				{
					saKey[i] = saKey[i].toUpperCase();
				}

				metaData.setPrimaryKeyColumnNames(saKey);

				if (mpCache != null)
				{
					mpCache.put(sCacheKey, metaData);
				}
			}

			for (String sColumn : metaData.getColumnNames())
			{
				mpRealNames.put(sColumn, ((ServerColumnMetaData)metaData.getColumnMetaData(sColumn)).getColumnName().getRealName());
			}
		}
		catch (SQLException | ModelException e)
		{
			throw new DataSourceException("Can't open the storage of " + sWritebackTable, e);
		}
	}

	/**
	 * Gets whether new storages link references automatically.
	 *
	 * @return <code>true</code> if they do
	 */
	public static boolean isDefaultAutoLinkReference()
	{
		return bDefaultAutoLinkReference;
	}

	/**
	 * Sets whether new storages link references automatically.
	 *
	 * @param pAutoLinkReference <code>true</code> if they do
	 */
	public static void setDefaultAutoLinkReference(boolean pAutoLinkReference)
	{
		bDefaultAutoLinkReference = pAutoLinkReference;
	}

	/**
	 * Gets whether new storages read the allowed values of columns.
	 *
	 * @return <code>true</code> if they do
	 */
	public static boolean isDefaultAllowedValues()
	{
		return bDefaultAllowedValues;
	}

	/**
	 * Sets whether new storages read the allowed values of columns.
	 *
	 * @param pAllowedValues <code>true</code> if they do
	 */
	public static void setDefaultAllowedValues(boolean pAllowedValues)
	{
		bDefaultAllowedValues = pAllowedValues;
	}

	/**
	 * Gets whether new storages read the default values of columns.
	 *
	 * @return <code>true</code> if they do
	 */
	public static boolean isDefaultDefaultValue()
	{
		return bDefaultDefaultValue;
	}

	/**
	 * Sets whether new storages read the default values of columns.
	 *
	 * @param pDefaultValue <code>true</code> if they do
	 */
	public static void setDefaultDefaultValue(boolean pDefaultValue)
	{
		bDefaultDefaultValue = pDefaultValue;
	}

	/**
	 * Sets whether references are linked automatically.
	 *
	 * @param pAutoLinkReference <code>true</code> to link them
	 */
	public void setAutoLinkReference(boolean pAutoLinkReference)
	{
		bAutoLinkReference = pAutoLinkReference;
	}

	/**
	 * Sets the database access.
	 *
	 * @param pDBAccess the database access
	 */
	public void setDBAccess(DBAccess pDBAccess)
	{
		dbAccess = pDBAccess;
	}

	/**
	 * Sets the table that is written.
	 *
	 * @param pTable the table, e.g. <code>SCHEMA.TABLE</code> or <code>TABLE</code>
	 */
	public void setWritebackTable(String pTable)
	{
		sWritebackTable = pTable;
	}

	/**
	 * Gets the schema of the writeback table.
	 *
	 * @return the schema, <code>null</code> if the table is given without
	 */
	public String getWritebackTableSchema()
	{
		int iDot = sWritebackTable.lastIndexOf('.');

		return iDot < 0 ? null : sWritebackTable.substring(0, iDot);
	}

	/**
	 * Gets the from clause of the queries.
	 *
	 * @return the from clause, by default the writeback table
	 */
	public String getFromClause()
	{
		return sFromClause != null ? sFromClause : sWritebackTable;
	}

	/**
	 * Sets the from clause of the queries.
	 *
	 * @param pFromClause the from clause, <code>null</code> for the writeback table
	 */
	public void setFromClause(String pFromClause)
	{
		sFromClause = pFromClause;
	}

	/**
	 * Gets the queried columns.
	 *
	 * @return the column names, <code>null</code> for the table's columns
	 */
	public String[] getQueryColumns()
	{
		return saQueryColumns;
	}

	/**
	 * Sets the queried columns.
	 *
	 * @param pColumns the column names, <code>null</code> for the table's columns
	 */
	public void setQueryColumns(String[] pColumns)
	{
		saQueryColumns = pColumns;
	}

	/**
	 * Reads a row again.
	 *
	 * @param pDataRow the row with its key
	 * @return the stored row, <code>null</code> if it doesn't exist
	 * @throws DataSourceException if the row can't be read
	 */
	public Object[] refetchRow(Object[] pDataRow) throws DataSourceException
	{
		return executeRefetchRow(pDataRow);
	}

	/**
	 * Gets the number of rows.
	 *
	 * @param pFilter the filter, <code>null</code> for all rows
	 * @return the number of rows
	 * @throws DataSourceException if the rows can't be counted
	 */
	public int getEstimatedRowCount(ICondition pFilter) throws DataSourceException
	{
		List<Object> liParameters = new ArrayList<Object>();

		String sSql = "SELECT COUNT(*) FROM " + getFromClause() + createWhere(pFilter, liParameters);

		try
		{
			return ((Number)dbAccess.executeSql(sSql, liParameters.toArray()).get(0)).intValue();
		}
		catch (SQLException e)
		{
			throw new DataSourceException(e.getMessage(), e);
		}
	}

	/**
	 * Logs information.
	 *
	 * @param pInfo the message parts
	 */
	protected void info(Object... pInfo)
	{
		LoggerFactory.getInstance(getClass()).info(pInfo);
	}

	/**
	 * Fetches rows.
	 *
	 * @param pFilter the filter, <code>null</code> for all rows
	 * @param pSort the sort, <code>null</code> for none
	 * @param pFromRow the index of the first row
	 * @param pMinimumRowCount the number of rows, -1 for all
	 * @return the rows; a <code>null</code> element at the end means that all rows were fetched
	 * @throws DataSourceException if the rows can't be fetched
	 */
	protected List<Object[]> executeFetch(ICondition pFilter, SortDefinition pSort, int pFromRow, int pMinimumRowCount) throws DataSourceException
	{
		return select(pFilter, pSort, pFromRow, pMinimumRowCount);
	}

	/**
	 * Reads a row again by its key.
	 *
	 * @param pDataRow the row with its key
	 * @return the stored row, <code>null</code> if it doesn't exist
	 * @throws DataSourceException if the row can't be read
	 */
	protected Object[] executeRefetchRow(Object[] pDataRow) throws DataSourceException
	{
		return select(createKeyCondition(pDataRow), null, 0, 1).get(0);
	}

	/**
	 * Inserts a row into the writeback table: its values that aren't <code>null</code>; a
	 * single key column without value gets the generated key.
	 *
	 * @param pDataRow the values
	 * @return the stored row
	 * @throws DataSourceException if the row can't be inserted
	 */
	protected Object[] executeInsert(Object[] pDataRow) throws DataSourceException
	{
		Object[] oaRow = new Object[metaData.getColumnNames().length];
		System.arraycopy(pDataRow, 0, oaRow, 0, Math.min(pDataRow.length, oaRow.length));

		List<String> liColumns = new ArrayList<String>();
		List<Object> liValues = new ArrayList<Object>();

		for (Map.Entry<String, String> entry : mpRealNames.entrySet())
		{
			Object oValue = oaRow[metaData.getColumnMetaDataIndex(entry.getKey())];

			if (oValue != null)
			{
				liColumns.add(entry.getValue());
				liValues.add(oValue);
			}
		}

		String sSql = "INSERT INTO " + sWritebackTable + " (" + String.join(", ", liColumns) + ") VALUES (" + "?, ".repeat(liValues.size()).replaceAll(", $", "") + ")";

		String[] saKey = metaData.getPrimaryKeyColumnNames();

		try (PreparedStatement statement = dbAccess.getConnection().prepareStatement(sSql, Statement.RETURN_GENERATED_KEYS))
		{
			for (int i = 0; i < liValues.size(); i++)
			{
				statement.setObject(i + 1, liValues.get(i));
			}

			statement.executeUpdate();

			if (saKey != null && saKey.length == 1 && oaRow[metaData.getColumnMetaDataIndex(saKey[0])] == null)
			{
				try (ResultSet res = statement.getGeneratedKeys())
				{
					if (res.next())
					{
						oaRow[metaData.getColumnMetaDataIndex(saKey[0])] = toStorageValue(res.getObject(1));
					}
				}
			}
		}
		catch (SQLException e)
		{
			throw new DataSourceException(e.getMessage(), e);
		}

		return refetch(oaRow);
	}

	/**
	 * Updates a row of the writeback table, found by the key of its old values.
	 *
	 * @param pOldDataRow the old values
	 * @param pNewDataRow the new values
	 * @return the stored row
	 * @throws DataSourceException if the row can't be updated
	 */
	protected Object[] executeUpdate(Object[] pOldDataRow, Object[] pNewDataRow) throws DataSourceException
	{
		List<Object> liParameters = new ArrayList<Object>();
		List<String> liSet = new ArrayList<String>();

		for (Map.Entry<String, String> entry : mpRealNames.entrySet())
		{
			liSet.add(entry.getValue() + " = ?");
			liParameters.add(pNewDataRow[metaData.getColumnMetaDataIndex(entry.getKey())]);
		}

		execute("UPDATE " + sWritebackTable + " SET " + String.join(", ", liSet) + createWhere(createKeyCondition(pOldDataRow), liParameters), liParameters);

		Object[] oaRow = new Object[metaData.getColumnNames().length];
		System.arraycopy(pNewDataRow, 0, oaRow, 0, Math.min(pNewDataRow.length, oaRow.length));

		return refetch(oaRow);
	}

	/**
	 * Deletes a row of the writeback table, found by its key.
	 *
	 * @param pDeleteDataRow the values
	 * @throws DataSourceException if the row can't be deleted
	 */
	protected void executeDelete(Object[] pDeleteDataRow) throws DataSourceException
	{
		List<Object> liParameters = new ArrayList<Object>();

		execute("DELETE FROM " + sWritebackTable + createWhere(createKeyCondition(pDeleteDataRow), liParameters), liParameters);
	}

	/**
	 * Queries rows.
	 *
	 * @param pFilter the filter, <code>null</code> for all rows
	 * @param pSort the sort, <code>null</code> for none
	 * @param pFromRow the index of the first row
	 * @param pMinimumRowCount the number of rows, -1 for all
	 * @return the rows; a <code>null</code> element at the end means that all rows were fetched
	 * @throws DataSourceException if the query fails
	 */
	private List<Object[]> select(ICondition pFilter, SortDefinition pSort, int pFromRow, int pMinimumRowCount) throws DataSourceException
	{
		String[] saColumns = saQueryColumns != null ? saQueryColumns : mpRealNames.keySet().toArray(new String[mpRealNames.size()]);

		StringBuilder sbSql = new StringBuilder("SELECT ");

		for (int i = 0; i < saColumns.length; i++)
		{
			sbSql.append(i > 0 ? ", " : "").append(getRealName(saColumns[i]));
		}

		List<Object> liParameters = new ArrayList<Object>();

		sbSql.append(" FROM ").append(getFromClause()).append(createWhere(pFilter, liParameters));

		for (int i = 0; pSort != null && i < pSort.getColumns().length; i++)
		{
			sbSql.append(i == 0 ? " ORDER BY " : ", ").append(getRealName(pSort.getColumns()[i])).append(pSort.isAscending()[i] ? "" : " DESC");
		}

		List<Object[]> liRows = new ArrayUtil<Object[]>();

		try (PreparedStatement statement = dbAccess.getPreparedStatement(sbSql.toString()))
		{
			for (int i = 0; i < liParameters.size(); i++)
			{
				statement.setObject(i + 1, liParameters.get(i));
			}

			try (ResultSet res = statement.executeQuery())
			{
				boolean bMore = res.next();

				for (int i = 0; bMore && i < pFromRow; i++)
				{
					bMore = res.next();
				}

				while (bMore && (pMinimumRowCount < 0 || liRows.size() < pMinimumRowCount))
				{
					Object[] oaRow = new Object[metaData.getColumnNames().length];

					for (int i = 0; i < saColumns.length; i++)
					{
						oaRow[metaData.getColumnMetaDataIndex(saColumns[i])] = toStorageValue(res.getObject(i + 1));
					}

					liRows.add(oaRow);

					bMore = res.next();
				}

				if (!bMore)
				{
					liRows.add(null);
				}
			}
		}
		catch (SQLException e)
		{
			throw new DataSourceException(e.getMessage(), e);
		}

		return liRows;
	}

	/**
	 * Reads a written row again by its key.
	 *
	 * @param pDataRow the written values
	 * @return the stored row, or the written values if the table has no key
	 * @throws DataSourceException if the row can't be read
	 */
	private Object[] refetch(Object[] pDataRow) throws DataSourceException
	{
		Object[] oaRow = metaData.getPrimaryKeyColumnNames() != null ? select(createKeyCondition(pDataRow), null, 0, 1).get(0) : null;

		return oaRow != null ? oaRow : pDataRow;
	}

	/**
	 * Executes a statement.
	 *
	 * @param pSql the SQL
	 * @param pParameters the parameters
	 * @throws DataSourceException if the statement fails
	 */
	private void execute(String pSql, List<Object> pParameters) throws DataSourceException
	{
		try
		{
			dbAccess.executeStatement(pSql, pParameters.toArray());
		}
		catch (SQLException e)
		{
			throw new DataSourceException(e.getMessage(), e);
		}
	}

	/**
	 * Creates the condition that finds a row: its primary key, or all its table values if
	 * the table has no key.
	 *
	 * @param pDataRow the values
	 * @return the condition
	 */
	private ICondition createKeyCondition(Object[] pDataRow)
	{
		String[] saKey = metaData.getPrimaryKeyColumnNames() != null ? metaData.getPrimaryKeyColumnNames() : mpRealNames.keySet().toArray(new String[mpRealNames.size()]);

		ICondition[] conditions = new ICondition[saKey.length];

		for (int i = 0; i < saKey.length; i++)
		{
			conditions[i] = new Equals(saKey[i], pDataRow[metaData.getColumnMetaDataIndex(saKey[i])]);
		}

		return new And(conditions);
	}

	/**
	 * Creates the where clause of a condition: equals and like-ignore-case comparisons,
	 * joined with and.
	 *
	 * @param pCondition the condition, <code>null</code> for none
	 * @param pParameters the list that gets the compared values
	 * @return the where clause, empty without condition
	 * @throws DataSourceException if the condition can't be written as SQL
	 */
	private String createWhere(ICondition pCondition, List<Object> pParameters) throws DataSourceException
	{
		return pCondition == null ? "" : " WHERE " + toSql(pCondition, pParameters);
	}

	/**
	 * Writes a condition as SQL.
	 *
	 * @param pCondition the condition
	 * @param pParameters the list that gets the compared values
	 * @return the SQL
	 * @throws DataSourceException if the condition can't be written as SQL
	 */
	private String toSql(ICondition pCondition, List<Object> pParameters) throws DataSourceException
	{
		if (pCondition instanceof And)
		{
			StringBuilder sbSql = new StringBuilder();

			for (ICondition condition : ((And)pCondition).getConditions())
			{
				sbSql.append(sbSql.length() > 0 ? " AND (" : "(").append(toSql(condition, pParameters)).append(")");
			}

			return sbSql.length() > 0 ? sbSql.toString() : "1 = 1";
		}
		else if (pCondition instanceof Equals || pCondition instanceof LikeIgnoreCase)
		{
			CompareCondition compare = (CompareCondition)pCondition;
			String sColumn = getRealName(compare.getColumnName());

			if (compare.getValue() == null)
			{
				return sColumn + " IS NULL";
			}
			else if (pCondition instanceof Equals)
			{
				pParameters.add(compare.getValue());

				return sColumn + " = ?";
			}

			pParameters.add(compare.getValue().toString().replace('*', '%').replace('?', '_'));

			return "UPPER(" + sColumn + ") LIKE UPPER(?)";
		}

		throw new DataSourceException("Condition " + pCondition.getClass().getSimpleName() + " isn't supported!");
	}

	/**
	 * Gets the SQL name of a column.
	 *
	 * @param pColumnName the column name
	 * @return the SQL name of a table column, else the name
	 */
	private String getRealName(String pColumnName)
	{
		String sRealName = mpRealNames.get(pColumnName);

		return sRealName != null ? sRealName : pColumnName;
	}

	/**
	 * Converts a database value for the client: numbers become {@link BigDecimal}.
	 *
	 * @param pValue the database value
	 * @return the value
	 */
	private static Object toStorageValue(Object pValue)
	{
		return pValue instanceof Number && !(pValue instanceof BigDecimal) ? new BigDecimal(pValue.toString()) : pValue;
	}

}	// DBStorage
