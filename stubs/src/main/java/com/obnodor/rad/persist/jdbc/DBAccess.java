/*
 * Stand-in for the framework's DBAccess (the maker's framework cannot be had):
 * the access to a database on plain JDBC.
 */
package com.obnodor.rad.persist.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import com.obnodor.util.ArrayUtil;
import com.obnodor.util.type.CommonUtil;
import com.obnodor.util.xml.XmlNode;

import jvx.rad.persist.DataSourceException;
import jvx.rad.persist.MetaData;
import jvx.rad.server.ISession;
import jvx.rad.server.SessionContext;

/**
 * The access to a database: one JDBC connection from URL, user name and password, statements
 * and queries with parameters, procedures and functions, and the metadata of tables.
 */
public class DBAccess implements AutoCloseable
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the JDBC URL. */
	private String sUrl;

	/** the user name. */
	private String sUsername;

	/** the password. */
	private String sPassword;

	/** the connection, <code>null</code> if closed. */
	private Connection connection;

	/** the metadata of opened storages by application, then by URL and table. */
	private static Map<String, Map<String, MetaData>> mpMetaData = new ConcurrentHashMap<String, Map<String, MetaData>>();

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * Closes the connection.
	 */
	public void close()
	{
		connection = CommonUtil.close(connection);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Creates the access to the database of a data source, not opened yet.
	 *
	 * @param pCredentials the data source with <code>url</code>, <code>username</code> and
	 *                     <code>password</code>, as a configuration holds it
	 * @return the access
	 */
	public static DBAccess getDBAccess(XmlNode pCredentials)
	{
		DBAccess dbAccess = new DBAccess();
		dbAccess.setUrl(pCredentials.getNodeValue("url"));
		dbAccess.setUsername(pCredentials.getNodeValue("username"));
		dbAccess.setPassword(pCredentials.getNodeValue("password"));

		return dbAccess;
	}

	/**
	 * Gets the metadata cache of the application whose call the current thread serves.
	 *
	 * @return the metadata by URL and table, <code>null</code> outside a call of a session
	 */
	static Map<String, MetaData> getMetaDataCache()
	{
		ISession session = SessionContext.getCurrentSession();

		return session == null ? null : mpMetaData.computeIfAbsent(session.getApplicationName(), k -> new ConcurrentHashMap<String, MetaData>());
	}

	/**
	 * Drops the cached metadata of all applications.
	 */
	public static void clearMetaData()
	{
		mpMetaData.clear();
	}

	/**
	 * Drops the cached metadata of an application.
	 *
	 * @param pApplicationName the application name
	 */
	public static void clearMetaData(String pApplicationName)
	{
		mpMetaData.remove(pApplicationName);
	}

	/**
	 * Gets whether a name is quoted.
	 *
	 * @param pName the name
	 * @return <code>true</code> if it is written in double quotes
	 */
	public static boolean isQuoted(String pName)
	{
		return pName != null && pName.length() > 1 && pName.startsWith("\"") && pName.endsWith("\"");
	}

	/**
	 * Removes the double quotes of a name, e.g. <code>"s"."t"</code> gives <code>s.t</code>.
	 *
	 * @param pName the name, may be <code>null</code>
	 * @return the name without quotes
	 */
	public static String removeQuotes(String pName)
	{
		return pName == null ? null : pName.replace("\"", "");
	}

	/**
	 * Opens the connection.
	 *
	 * @throws DataSourceException if the database can't be reached
	 */
	public void open() throws DataSourceException
	{
		try
		{
			connection = DriverManager.getConnection(sUrl, sUsername, sPassword);
		}
		catch (SQLException e)
		{
			throw new DataSourceException("Can't open the database " + sUrl, e);
		}
	}

	/**
	 * Gets whether the connection is open.
	 *
	 * @return <code>true</code> if open
	 */
	public boolean isOpen()
	{
		return connection != null;
	}

	/**
	 * Gets the connection.
	 *
	 * @return the connection, <code>null</code> if closed
	 */
	public Connection getConnection()
	{
		return connection;
	}

	/**
	 * Gets the JDBC URL.
	 *
	 * @return the URL
	 */
	public String getUrl()
	{
		return sUrl;
	}

	/**
	 * Sets the JDBC URL.
	 *
	 * @param pUrl the URL
	 */
	public void setUrl(String pUrl)
	{
		sUrl = pUrl;
	}

	/**
	 * Sets the user name.
	 *
	 * @param pUsername the user name
	 */
	public void setUsername(String pUsername)
	{
		sUsername = pUsername;
	}

	/**
	 * Sets the password.
	 *
	 * @param pPassword the password
	 */
	public void setPassword(String pPassword)
	{
		sPassword = pPassword;
	}

	/**
	 * Prepares a statement.
	 *
	 * @param pSql the SQL
	 * @return the statement
	 * @throws SQLException if the SQL is wrong
	 */
	public PreparedStatement getPreparedStatement(String pSql) throws SQLException
	{
		return connection.prepareStatement(pSql);
	}

	/**
	 * Executes a statement.
	 *
	 * @param pSql the SQL with <code>?</code> for each parameter
	 * @param pParameters the parameters
	 * @throws SQLException if the statement fails
	 */
	public void executeStatement(String pSql, Object... pParameters) throws SQLException
	{
		try (PreparedStatement statement = connection.prepareStatement(pSql))
		{
			setParameters(statement, 1, pParameters);

			statement.execute();
		}
	}

	/**
	 * Executes a query.
	 *
	 * @param pSql the SQL with <code>?</code> for each parameter
	 * @param pParameters the parameters
	 * @return one entry per row: the value for a query of one column, else the values
	 * @throws SQLException if the query fails
	 */
	public List<Object> executeSql(String pSql, Object... pParameters) throws SQLException
	{
		try (PreparedStatement statement = connection.prepareStatement(pSql))
		{
			setParameters(statement, 1, pParameters);

			try (ResultSet res = statement.executeQuery())
			{
				int iCount = res.getMetaData().getColumnCount();

				List<Object> liRows = new ArrayUtil<Object>();

				while (res.next())
				{
					Object[] oaRow = new Object[iCount];

					for (int i = 0; i < iCount; i++)
					{
						oaRow[i] = res.getObject(i + 1);
					}

					liRows.add(iCount == 1 ? oaRow[0] : oaRow);
				}

				return liRows;
			}
		}
	}

	/**
	 * Calls a procedure. Without parameters the name may hold the argument list, e.g.
	 * <code>SYSPROC.ADMIN_CMD ('REORG TABLE S.T')</code>.
	 *
	 * @param pName the procedure name
	 * @param pParameters the parameters
	 * @throws SQLException if the call fails
	 */
	public void executeProcedure(String pName, Object... pParameters) throws SQLException
	{
		try (CallableStatement statement = connection.prepareCall("{call " + pName + createParameterList(pParameters) + "}"))
		{
			setParameters(statement, 1, pParameters);

			statement.execute();
		}
	}

	/**
	 * Calls a function.
	 *
	 * @param pName the function name
	 * @param pReturnType the {@link java.sql.Types} of the result
	 * @param pParameters the parameters
	 * @return the result
	 * @throws SQLException if the call fails
	 */
	public Object executeFunction(String pName, int pReturnType, Object... pParameters) throws SQLException
	{
		try (CallableStatement statement = connection.prepareCall("{? = call " + pName + createParameterList(pParameters) + "}"))
		{
			statement.registerOutParameter(1, pReturnType);

			setParameters(statement, 2, pParameters);

			statement.execute();

			return statement.getObject(1);
		}
	}

	/**
	 * Writes a name as SQL: quoted if the database would read it otherwise, e.g. a keyword.
	 *
	 * @param pName the name as stored
	 * @return the name as written in SQL
	 * @throws SQLException if the metadata can't be read
	 */
	public String quote(String pName) throws SQLException
	{
		DatabaseMetaData metaData = connection.getMetaData();

		String sRead = metaData.storesUpperCaseIdentifiers() ? pName.toUpperCase() : metaData.storesLowerCaseIdentifiers() ? pName.toLowerCase() : pName;

		try (Statement statement = connection.createStatement())
		{
			return sRead.equals(pName) && pName.matches("[A-Za-z_][A-Za-z0-9_]*") && statement.isSimpleIdentifier(pName) ? pName : "\"" + pName + "\"";
		}
	}

	/**
	 * Gets the columns of a table.
	 *
	 * @param pSchema the schema, <code>null</code> for the current schema
	 * @param pTable the table
	 * @return the columns in table order
	 * @throws SQLException if there is no such table
	 */
	public ServerColumnMetaData[] getColumnMetaData(String pSchema, String pTable) throws SQLException
	{
		String[] saTable = findTable(pSchema, pTable);

		List<ServerColumnMetaData> liColumns = new ArrayList<ServerColumnMetaData>();

		try (ResultSet res = connection.getMetaData().getColumns(connection.getCatalog(), saTable[0], saTable[1], null))
		{
			while (res.next())
			{
				String sName = res.getString("COLUMN_NAME");

				ServerColumnMetaData column = new ServerColumnMetaData(new Name(sName, quote(sName)), "YES".equals(res.getString("IS_AUTOINCREMENT")));
				column.setTypeIdentifier(res.getInt("DATA_TYPE"));
				column.setPrecision(res.getInt("COLUMN_SIZE"));
				column.setScale(res.getInt("DECIMAL_DIGITS"));
				column.setNullable(res.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls);

				liColumns.add(column);
			}
		}

		return liColumns.toArray(new ServerColumnMetaData[liColumns.size()]);
	}

	/**
	 * Gets the primary key of a table.
	 *
	 * @param pSchema the schema, <code>null</code> for the current schema
	 * @param pTable the table
	 * @return the stored column names in key order, <code>null</code> without key
	 * @throws SQLException if there is no such table
	 */
	public String[] getPrimaryKey(String pSchema, String pTable) throws SQLException
	{
		String[] saTable = findTable(pSchema, pTable);

		Map<Integer, String> mpColumns = new TreeMap<Integer, String>();

		try (ResultSet res = connection.getMetaData().getPrimaryKeys(connection.getCatalog(), saTable[0], saTable[1]))
		{
			while (res.next())
			{
				mpColumns.put(Integer.valueOf(res.getInt("KEY_SEQ")), res.getString("COLUMN_NAME"));
			}
		}

		return mpColumns.isEmpty() ? null : mpColumns.values().toArray(new String[mpColumns.size()]);
	}

	/**
	 * Gets the foreign keys of a table.
	 *
	 * @param pSchema the schema, <code>null</code> for the current schema
	 * @param pTable the table
	 * @return the foreign keys
	 * @throws SQLException if there is no such table
	 */
	public List<ForeignKey> getForeignKeys(String pSchema, String pTable) throws SQLException
	{
		String[] saTable = findTable(pSchema, pTable);

		List<String> liNames = new ArrayList<String>();

		try (ResultSet res = connection.getMetaData().getImportedKeys(connection.getCatalog(), saTable[0], saTable[1]))
		{
			while (res.next())
			{
				if (!liNames.contains(res.getString("FK_NAME")))
				{
					liNames.add(res.getString("FK_NAME"));
				}
			}
		}

		List<ForeignKey> liKeys = new ArrayUtil<ForeignKey>();

		for (String sName : liNames)
		{
			liKeys.add(new ForeignKey(sName));
		}

		return liKeys;
	}

	/**
	 * Finds a table as written, in upper case or in lower case.
	 *
	 * @param pSchema the schema, <code>null</code> for the current schema
	 * @param pTable the table
	 * @return the stored schema and table name
	 * @throws SQLException if there is no such table
	 */
	private String[] findTable(String pSchema, String pTable) throws SQLException
	{
		String sSchema = pSchema != null ? removeQuotes(pSchema) : connection.getSchema();
		String sTable = removeQuotes(pTable);

		for (int i = 0; i < 3; i++)
		{
			String sCaseSchema = sSchema == null || i == 0 ? sSchema : i == 1 ? sSchema.toUpperCase() : sSchema.toLowerCase();
			String sCaseTable = i == 0 ? sTable : i == 1 ? sTable.toUpperCase() : sTable.toLowerCase();

			try (ResultSet res = connection.getMetaData().getTables(connection.getCatalog(), sCaseSchema, sCaseTable, null))
			{
				while (res.next())
				{
					if (sCaseTable.equals(res.getString("TABLE_NAME")))
					{
						return new String[] {res.getString("TABLE_SCHEM"), sCaseTable};
					}
				}
			}
		}

		throw new SQLException("Table '" + pTable + "' doesn't exist!");
	}

	/**
	 * Creates the parameter list of a call.
	 *
	 * @param pParameters the parameters
	 * @return <code>(?, ...)</code>, empty without parameters
	 */
	private static String createParameterList(Object[] pParameters)
	{
		if (pParameters == null || pParameters.length == 0)
		{
			return "";
		}

		return "(" + "?, ".repeat(pParameters.length - 1) + "?)";
	}

	/**
	 * Sets the parameters of a statement.
	 *
	 * @param pStatement the statement
	 * @param pFirst the index of the first parameter
	 * @param pParameters the parameters
	 * @throws SQLException if a parameter can't be set
	 */
	private static void setParameters(PreparedStatement pStatement, int pFirst, Object[] pParameters) throws SQLException
	{
		for (int i = 0; pParameters != null && i < pParameters.length; i++)
		{
			pStatement.setObject(pFirst + i, pParameters[i]);
		}
	}

}	// DBAccess
