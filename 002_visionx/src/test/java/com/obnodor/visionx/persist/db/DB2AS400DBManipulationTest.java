/*
 * Runs the tables and views listing of DB2AS400DBManipulation on an H2 in-memory database that
 * holds the QSYS2 catalog tables built by the test. open overrides getUrl, so the dialect sees a
 * jdbc:as400 URL with chosen options while it still connects to H2. list turns the fetched objects
 * into "schema.name type" text for comparison.
 */
package com.obnodor.visionx.persist.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.obnodor.rad.persist.jdbc.DBAccess;
import com.obnodor.rad.persist.jdbc.Name;

/**
 * Tests the tables and views query of DB2 for IBM i, run on H2 with stand-ins of the QSYS2
 * catalog.
 */
public class DB2AS400DBManipulationTest
{
	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * The URL options <code>sqlObjectsOnly</code> (without value) and
	 * <code>currentSchemaOnly=true</code> leave out physical files and other schemas; aliases
	 * are listed as views either way.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testUrlOptions() throws Exception
	{
		DB2AS400DBManipulation dbm = open("");

		// The catalog holds a table T1, a physical file P1, a table T9 in schema S9 and an alias
		// A1 of S9.T9. Every object also gets an OBJECT_PRIVILEGES row.
		for (String sSql : new String[] {"CREATE SCHEMA QSYS2", "CREATE SCHEMA S9",
										 "CREATE TABLE QSYS2.SYSTABLES (TABLE_SCHEMA VARCHAR(30), TABLE_NAME VARCHAR(30), TABLE_TYPE CHAR(1), "
										 + "REMARKS VARCHAR(30), BASE_TABLE_SCHEMA VARCHAR(30), BASE_TABLE_NAME VARCHAR(30))",
										 "INSERT INTO QSYS2.SYSTABLES VALUES ('PUBLIC', 'T1', 'T', NULL, NULL, NULL), ('PUBLIC', 'P1', 'P', NULL, NULL, NULL), "
										 + "('S9', 'T9', 'T', NULL, NULL, NULL), ('PUBLIC', 'A1', 'A', NULL, 'S9', 'T9')",
										 "CREATE TABLE QSYS2.SYSVIEWS (TABLE_SCHEMA VARCHAR(30), TABLE_NAME VARCHAR(30), VIEW_DEFINITION VARCHAR(100))",
										 "CREATE TABLE QSYS2.OBJECT_PRIVILEGES (OBJECT_SCHEMA VARCHAR(30), OBJECT_NAME VARCHAR(30))",
										 "INSERT INTO QSYS2.OBJECT_PRIVILEGES SELECT TABLE_SCHEMA, TABLE_NAME FROM QSYS2.SYSTABLES"})
		{
			dbm.getDBAccess().executeStatement(sSql);
		}

		// Without options all four objects are listed, sorted by schema and name, with A1 as a
		// VIEW and P1 as a TABLE.
		assertEquals(List.of("PUBLIC.A1 VIEW", "PUBLIC.P1 TABLE", "PUBLIC.T1 TABLE", "S9.T9 TABLE"), list(dbm));
		// With both options, P1 and S9.T9 drop out, and A1 stays even though its base table lies
		// in S9.
		assertEquals(List.of("PUBLIC.A1 VIEW", "PUBLIC.T1 TABLE"), list(open(";sqlObjectsOnly;currentSchemaOnly=true")));
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Opens the dialect on H2 for a DB2 for IBM i URL.
	 *
	 * @param pOptions the options of the URL
	 * @return the opened manipulation
	 * @throws Exception if opening fails
	 */
	private DB2AS400DBManipulation open(String pOptions) throws Exception
	{
		DB2AS400DBManipulation dbm = new DB2AS400DBManipulation();
		// Only getUrl is overridden, so the dialect reads the as400 URL while the URL set below
		// decides where it connects.
		dbm.dbAccess = new DBAccess()
		{
			@Override
			public String getUrl()
			{
				return "jdbc:as400://host" + pOptions;
			}
		};
		// Both opens share this named database, kept alive by DB_CLOSE_DELAY=-1, so the second
		// open sees the catalog created after the first.
		dbm.dbAccess.setUrl("jdbc:h2:mem:as400;DB_CLOSE_DELAY=-1");
		dbm.dbAccess.setUsername("sa");
		dbm.open();

		return dbm;
	}

	/**
	 * Lists the tables and views.
	 *
	 * @param pDBManipulation the manipulation
	 * @return <code>schema.name type</code> per object
	 * @throws Exception if listing fails
	 */
	private List<String> list(DBManipulation pDBManipulation) throws Exception
	{
		List<String> liObjects = new ArrayList<String>();

		for (Object[] oaObject : pDBManipulation.getTablesAndViews(null, null))
		{
			// Column 0 is the schema, column 1 a Name that gives the object name, and column 2 the
			// type.
			liObjects.add(oaObject[0] + "." + ((Name)oaObject[1]).getName() + " " + oaObject[2]);
		}

		return liObjects;
	}

}	// DB2AS400DBManipulationTest
