package com.obnodor.visionx.api;

import java.io.InputStream;
import java.sql.Connection;
import java.util.List;

/**
 * Connects to the application database.
 * <p>
 * Use this class for example to retrieve a column value based on an id.
 *
 */
public interface IDBConnector {
	/**
	 * Opens a database connection to the application database.
	 * 
	 * @return the new connection
	 * @throws Exception if a problem during the connection opening occurred
	 */
	Connection getConnection() throws Exception;

	/**
	 * Executes a function directly on the database.
	 * 
	 * @param p_sqlFunction the function name, as it is named in the database
	 * @param p_returnType the return type of the function
	 * @param p_values the attributes, being passed to the function
	 * @return the return value of the function with respect to p_returnType
	 * @throws Exception if there was a problem with the SQL executed
	 */
	Object executeFunction(String p_sqlFunction, int p_returnType, Object... p_values) throws Exception;

	/**
	 * Executes a procedure directly on the database.
	 * 
	 * @param p_sqlProcedure the procedure name, as it is named in the database
	 * @param p_values the attributes, being passed to the procedure
	 * @throws Exception if there was a problem with the SQL executed
	 */
	void executeProcedure(String p_sqlProcedure, Object... p_values) throws Exception;

	/**
	 * Executes the sql statement without parameters.
	 * 
	 * @param p_sql the sql statement to execute
	 * @throws Exception if there was a problem with the SQL statement
	 */
	void executeStatement(String p_sql) throws Exception;

	/**
	 * Executes the sql statement (insert, update, delete).
	 * 
	 * @param p_sql the sql statement
	 * @param p_values a list of arguments
	 * @throws Exception if there was a problem with the SQL statement
	 */
	void executeStatement(String p_sql, Object... p_values) throws Exception;

	/**
	 * Executes a select query and returns all results.
	 * 
	 * @param p_sql the select statement
	 * @param p_values values that should be passed to the SQL string
	 * @return a list with values
	 * @throws Exception if there was a problem with the SQL statement
	 */
	List<Object> executeSqlAll(String p_sql, Object... p_values) throws Exception;

	/**
	 * Executes a select query and returns the first value.
	 * 
	 * @param p_sql the select statement
	 * @param p_values values that should be passed to the SQL string
	 * @return the first value of the result
	 * @throws Exception if there was a problem with the SQL statement
	 */
	Object executeSqlFirst(String p_sql, Object... p_values) throws Exception;

	/**
	 * Checks if the given view exists in the application database.
	 * 
	 * @param p_viewName the view name
	 * @return true, if the view exists
	 * @throws Exception if there was a problem reading the data
	 */
	boolean hasView(String p_viewName) throws Exception;

	/**
	 * Checks if the given table exists in the application database.
	 * 
	 * @param p_tableName the table name
	 * @return true, if the table exists
	 * @throws Exception if there was a problem reading the data
	 */
	boolean hasTable(String p_tableName) throws Exception;

	/**
	 * Returns the real table name on the database for a specific table name.
	 * 
	 * @param p_tableName the table name
	 * @return the table name representation on the actual database
	 * @throws Exception if there was a problem reading the data
	 */
	String getRealTableName(String p_tableName) throws Exception;
	
	/**
	 * Converts the given column name to the format of the current database.
	 *
	 * @param p_columnName the column name
	 * @return the formatted column name
	 */
	String formatColumnName(String p_columnName);
	
	// Import/Export
	
	/**
	 * Creates the table structure from a source xml stream.
	 * After importing the structure, use {@link #importData(InputStream)} for importing the table data.
	 * 
	 * @param p_sourceStream the stream containing the data model xml file
	 * @throws Exception if the import fails
	 */
	void importStructureXml(InputStream p_sourceStream) throws Exception;
	
	/**
	 * Imports data from a source stream.
	 * 
	 * @param p_sourceStream the stream with the xml data
	 * @throws Exception if the import fails
	 */
	void importData(InputStream p_sourceStream) throws Exception;
}
