/*
 * Stand-in for the framework's SQLiteDBAccess (the maker's framework cannot be had):
 * the access to an SQLite database file.
 */
package com.obnodor.rad.persist.jdbc;

/**
 * The access to an SQLite database file, e.g. <code>jdbc:sqlite:/path/file.db</code>, through
 * the SQLite JDBC driver. SQLite has no schemas.
 */
public class SQLiteDBAccess extends DBAccess
{
}	// SQLiteDBAccess
