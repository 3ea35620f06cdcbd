/*
 * Reads and writes one database table over connections chosen per row, where each row carries two
 * extra values, APPL_ID and CONN_ID, naming a VisionX application and its connection. Before each
 * fetch, count, refetch, insert, update or delete, selectConnection looks up the DBManipulation
 * for that pair and switches the inherited DB access to it. The pair is taken from the row, or for
 * fetch and count from compare conditions on these columns. The key values are stripped from rows
 * before they reach the table and written back onto returned rows from the currently selected
 * names, so applicationName and connectionName are shared state set by the last call.
 */
package com.obnodor.visionx.persist;

import com.obnodor.rad.model.Filter;
import com.obnodor.rad.persist.jdbc.DBStorage;
import com.obnodor.util.ArrayUtil;
import com.obnodor.util.type.StringUtil;
import com.obnodor.visionx.persist.db.DBManipulation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jvx.rad.model.SortDefinition;
import jvx.rad.model.condition.CompareCondition;
import jvx.rad.model.condition.ICondition;
import jvx.rad.persist.ColumnMetaData;
import jvx.rad.persist.DataSourceException;
import jvx.rad.persist.MetaData;

/**
 * This <code>ApplicationDBStorage</code> class is a generic access class for
 * DB tables that have a filter on VisionX application and connection name
 * columns (APPL_ID and CONN_ID).
 */
public class ApplicationDBStorage extends DBStorage
{
  //-----------------------------------------------------------------------------------------------
  // Variables
  //-----------------------------------------------------------------------------------------------
  private String applicationName = null;
  /**
   * Set together with applicationName by selectConnection and copied onto every returned row by
   * setRowKeys.
   */
  private String connectionName = null;

  /**
   * Positions of APPL_ID and CONN_ID in the row arrays, fixed by open; stripKeyColumns assumes
   * they are the last two.
   */
  private int applIdIndex;
  private int connIdIndex;

  /**
   * The from clause with the write-back schema prefix removed; set by open only when a schema is
   * known.
   */
  private String strippedFromClause = null;

  //-----------------------------------------------------------------------------------------------
  // Overidden for select connection
  //-----------------------------------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  @Override
  protected List<Object[]> executeFetch(ICondition condition, SortDefinition sortDefinition, int from,
      int count) throws DataSourceException
  {
    List<Object[]> result;
    try
    {
      // reduceCondition removes the APPL_ID and CONN_ID parts of the condition and switches the
      // connection before the query runs.
      result = super.executeFetch(reduceCondition(condition),
          sortDefinition, from, count);
    }
    catch (DataSourceException e)
    {
      // If no select connection ==> no data!
      info(e);
      // A condition without both keys, or with an unknown connection, yields a result with one
      // null entry instead of an error; tagRowsWithKeys skips that entry.
      result = new ArrayUtil<>();
      result.add(null); // fixup size
    }
    return tagRowsWithKeys(result);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Object[] executeRefetchRow(Object[] row) throws DataSourceException
  {
    // The row's own keys pick the connection, and the refetched row gets them back through
    // setRowKeys.
    selectConnection((String) row[applIdIndex],  (String) row[connIdIndex]);
    Object[] newRow = super.executeRefetchRow(stripKeyColumns(row));
    setRowKeys(newRow);
    return newRow;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getEstimatedRowCount(ICondition condition)
      throws DataSourceException
  {
    return super.getEstimatedRowCount(reduceCondition(condition));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Object[] executeInsert(Object[] row) throws DataSourceException
  {
    selectConnection((String) row[applIdIndex], (String) row[connIdIndex]);

    Object[] newRow = super.executeInsert(stripKeyColumns(row));
    setRowKeys(newRow);
    return newRow;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Object[] executeUpdate(Object[] oldRow, Object[] newRow)
      throws DataSourceException
  {
    // The connection comes from the old row's keys; key values in newRow do not pick it, and the
    // returned row is tagged with the old pair.
    selectConnection((String) oldRow[applIdIndex], (String) oldRow[connIdIndex]);

    Object[] outRow = super.executeUpdate(stripKeyColumns(oldRow),
        stripKeyColumns(newRow));
    setRowKeys(outRow);
    return outRow;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void executeDelete(Object[] row) throws DataSourceException
  {
    selectConnection((String) row[applIdIndex], (String) row[connIdIndex]);
    super.executeDelete(stripKeyColumns(row));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void open() throws DataSourceException
  {
    super.open();

    MetaData metaData = getMetaData();

    // Unless set earlier, the query uses all columns of the table metadata, read before the key
    // columns are added.
    if (getQueryColumns() == null)
    {
      setQueryColumns(metaData.getColumnNames());
    }

    // Add APPL_ID and CONN_ID columns
    applIdIndex = metaData.getColumnMetaDataIndex("APPL_ID");
    // The table has no APPL_ID column, so both key columns are appended after the real ones with
    // precision 100; a table with 5 columns gets APPL_ID at 5 and CONN_ID at 6.
    if (applIdIndex < 0)
    {
      applIdIndex = metaData.getColumnNames().length;
      ColumnMetaData columnMetaData = new ColumnMetaData("APPL_ID");
      columnMetaData.setPrecision(100);
      metaData.addColumnMetaData(columnMetaData);
      connIdIndex = applIdIndex + 1;
      columnMetaData = new ColumnMetaData("CONN_ID");
      columnMetaData.setPrecision(100);
      metaData.addColumnMetaData(columnMetaData);
    }
    else
    {
      // If the table itself has APPL_ID, both indexes come from the metadata.
      connIdIndex = metaData.getColumnMetaDataIndex("CONN_ID");
    }

    // Check for a schema prefix
    String schema = getWritebackTableSchema();
    // The prefix is removed as written, upper-cased and lower-cased: with schema "app",
    // "APP.ORDERS" becomes "ORDERS".
    if (schema != null)
    {
      // Strip the schema prefix in any case
      String token = schema + ".";
      strippedFromClause = StringUtil.replace(getFromClause(), token, "");
      strippedFromClause = StringUtil.replace(strippedFromClause,
          token.toUpperCase(), "");
      strippedFromClause = StringUtil.replace(strippedFromClause,
          token.toLowerCase(), "");
      setFromClause(strippedFromClause);
    }
  }

  //-----------------------------------------------------------------------------------------------
  // Helper methods
  //-----------------------------------------------------------------------------------------------

  /**
   * Strips the trailing APPL_ID and CONN_ID column from the given data row.
   *
   * @param row the data row
   * @return the data row without columns APPL_ID and CONN_ID
   */
  private Object[] stripKeyColumns(Object[] row)
  {
    // Removes the last two values, so a row of 7 values keeps its first 5 for the table.
    return ArrayUtil.truncate(row, row.length-2);
  }

  /**
   * Sets the APPL_ID and CONN_ID column on all rows.
   *
   * @param rows the rows
   * @return the rows with APPL_ID and CONN_ID set
   */
  private List<Object[]> tagRowsWithKeys(List<Object[]> rows)
  {
    for (int i = 0; i < rows.size(); i++)
    {
      Object[] row = rows.get(i);
      if (row != null)
      {
        setRowKeys(row);
      }
    }

    return rows;
  }

  /**
   * Sets the APPL_ID and CONN_ID column on the given data row.
   *
   * @param row the data row
   */
  private void setRowKeys(Object[] row)
  {
    // Writes the names from the last selectConnection, not values read from the database.
    row[applIdIndex] = applicationName;
    row[connIdIndex] = connectionName;
  }

  /**
   * Selects the connection for the given application and connection name.
   *
   * @param appName the application name
   * @param connName the connection name
   * @throws DataSourceException if the connection cannot be selected
   */
  private void selectConnection(String appName, String connName) throws DataSourceException
  {
    try
    {
      // Select application & connection
      applicationName = appName;
      connectionName = connName;

      // Update db access
      DBManipulation dbManipulation = DBManipulation
          .getDBManipulationFromConnection(applicationName, connectionName);

      // With no DBManipulation registered for the pair, the application or connection is unknown,
      // and the call fails as a DataSourceException.
      if (dbManipulation == null)
      {
        throw new Exception(
            "DBManipulation was not found [application = '" + applicationName
            + "', connection = '" + connectionName + "']!");
      }
      else
      {
        setDBAccess(dbManipulation.getDBAccess());
      }
    }
    catch (Exception e)
    {
      throw new DataSourceException(e.getLocalizedMessage(), e);
    }
  }

  /**
   * Strip out the application and connection condition.
   *
   * @param originCondition the condition
   * @return reduced condition without APPL_ID and CONN_ID
   * @throws DataSourceException if select connection fails
   */
  private ICondition reduceCondition(ICondition originCondition) throws DataSourceException
  {
    try
    {
      Set<String> columns = new HashSet<>();
      columns.add("APPL_ID");
      columns.add("CONN_ID");

      Map<String, CompareCondition> conditions = new HashMap<>();

      // The matched compare conditions are collected into the map by column name, and the
      // condition without them is returned.
      ICondition reducedCondition = Filter
          .findAndCreateReducedCondition(originCondition, columns, conditions, false);

      // If either key is missing from the condition, the map lookup gives null and the call fails;
      // executeFetch turns this into an empty result, while getEstimatedRowCount passes the error
      // on.
      selectConnection(
          (String) conditions.get("APPL_ID").getValue(),
          (String) conditions.get("CONN_ID").getValue());

      return reducedCondition;
    }
    catch (Exception e)
    {
      // Errors from selectConnection keep their type; anything else is wrapped.
      if (e instanceof DataSourceException)
      {
        throw (DataSourceException) e;
      }
      else
      {
        throw new DataSourceException(e);
      }
    }
  }
}
