/*
 * Tests the contexts handed to add-ons and modules against named in-memory H2 databases.
 * testAddOnContext sets up a proxy session that only answers the user name and the client
 * language, then drives the add-on's database connector through structure import, data import,
 * statements, queries, a function and procedures. twice and record are the Java methods registered
 * as database aliases for those calls. testModuleContext points the applications folder at a
 * temporary directory and checks table lookup and the written .classpath. liCalls is static
 * because record is static, and it is never cleared.
 */
package com.obnodor.visionx.persist.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obnodor.rad.model.mem.DataRow;
import com.obnodor.rad.server.config.Configuration;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.util.xml.XmlWorker;
import com.obnodor.visionx.ProductFeature;
import com.obnodor.visionx.api.IDBConnector;
import com.obnodor.visionx.persist.api.addon.VisionXAddOnContext;
import com.obnodor.visionx.persist.api.module.VisionXModuleContext;
import com.obnodor.visionx.persist.db.DBManipulation;

import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.RowDefinition;
import jvx.rad.server.ISession;
import jvx.rad.server.SessionContext;

/**
 * Tests the contexts that add-ons and modules get.
 */
public class VisionXAPIContextTest
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the recorded procedure calls. */
	private static List<String> liCalls = new ArrayList<String>();

	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * An add-on in a session reaches the database through its context, gets its translation
	 * and no licensed feature.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testAddOnContext() throws Exception
	{
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after connections close, so
		// every statement below sees the same tables.
		DBManipulation dbm = DBManipulation.getDBManipulationFromUrlAndUsername("jdbc:h2:mem:addon;DB_CLOSE_DELAY=-1", "sa", null);

		// The proxy answers admin for getUserName and "de" for any call whose first argument is
		// client.locale.language; every other call gets null.
		ISession session = (ISession)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ISession.class},
															(pProxy, pMethod, pArgs) -> "getUserName".equals(pMethod.getName()) ? "admin"
																						: "client.locale.language".equals(pArgs[0]) ? "de" : null);
		// The context supplies the proxy session. Its release sits in finally, so it runs even
		// when an assertion fails.
		SessionContext context = new SessionContext()
		{
			@Override
			public ISession getSession()
			{
				return session;
			}
		};

		try
		{
			RowDefinition rowDef = new RowDefinition();
			rowDef.addColumnDefinition(new ColumnDefinition("NAME"));
			rowDef.addColumnDefinition(new ColumnDefinition("CLASS"));

			DataRow metaData = new DataRow(rowDef);
			// The metadata row gives the add-on the name demo and a class in this test's package.
			metaData.setValues(null, new Object[] {"demo", getClass().getPackageName() + ".Demo"});

			VisionXAddOnContext addOn = new VisionXAddOnContext(getClass().getClassLoader(), metaData, dbm);
			IDBConnector connection = addOn.getDBConnection();

			assertEquals("admin", addOn.getUserName());
			// Hello becomes Hallo for the de locale, while an unknown text such as World comes
			// back unchanged.
			assertEquals("Hallo", addOn.translate("Hello"));
			assertEquals("World", addOn.translate("World"));
			assertThrows(SecurityException.class, () -> addOn.checkFeature(ProductFeature.Development));

			// PERSON gets an autoincrement ID, so the insert of Carl below takes the next ID after
			// the imported rows 1 and 2.
			connection.importStructureXml(stream("<structure><table name=\"PERSON\" primarykey=\"ID\">"
												 + "<column name=\"ID\" type=\"LongDataType\" size=\"10\" nullable=\"false\" autoincrement=\"true\"/>"
												 + "<column name=\"NAME\" type=\"StringDataType\" size=\"50\"/></table></structure>"));
			connection.importData(stream("<data><table name=\"PERSON\"><row><ID>1</ID><NAME>Anna</NAME></row><row><ID>2</ID><NAME>Bob</NAME></row></table></data>"));
			connection.executeStatement("INSERT INTO PERSON (NAME) VALUES (?)", "Carl");
			connection.executeStatement("CREATE VIEW PERSON_NAMES AS SELECT NAME FROM PERSON");

			assertEquals(List.of("Anna", "Bob", "Carl"), connection.executeSqlAll("SELECT NAME FROM PERSON ORDER BY ID"));
			// IDs come back as BigDecimal, here 3 for Carl. A query that finds no row gives null.
			assertEquals(BigDecimal.valueOf(3), connection.executeSqlFirst("SELECT ID FROM PERSON WHERE NAME = ?", "Carl"));
			assertNull(connection.executeSqlFirst("SELECT ID FROM PERSON WHERE NAME = ?", "Dora"));
			// The lookups accept lower-case names and tell tables from views: person is only a
			// table and person_names only a view.
			assertTrue(connection.hasTable("person") && connection.hasView("person_names"));
			assertTrue(!connection.hasTable("person_names") && !connection.hasView("person"));
			assertEquals("PERSON", connection.getRealTableName("person"));
			assertEquals("NAME", connection.formatColumnName("name"));

			// Registers the static methods twice and record of this class as database aliases, by
			// their fully qualified names.
			connection.executeStatement("CREATE ALIAS TWICE FOR \"" + getClass().getName() + ".twice\"");
			connection.executeStatement("CREATE ALIAS RECORD FOR \"" + getClass().getName() + ".record\"");

			// executeFunction passes 21 and reads the result as Types.INTEGER, so 21 * 2 gives 42.
			assertEquals(Integer.valueOf(42), connection.executeFunction("TWICE", Types.INTEGER, Integer.valueOf(21)));

			// Both call forms reach record: the name with separate parameters, and a call text
			// with its argument written inline.
			connection.executeProcedure("RECORD", "first");
			connection.executeProcedure("RECORD ('second')");

			assertEquals(List.of("first", "second"), liCalls);
			// The connector hands out the very same connection as the manipulation's DBAccess.
			assertSame(dbm.getDBAccess().getConnection(), connection.getConnection());
		}
		finally
		{
			context.release();
		}
	}

	/**
	 * A module finds tables of a database with lower-case names, and its libraries are added to
	 * the class path configuration of its application once.
	 *
	 * @param pApps the applications folder
	 * @throws Exception if the test fails
	 */
	@Test
	public void testModuleContext(@TempDir Path pApps) throws Exception
	{
		// The module context reads the applications folder from this property; the finally block
		// clears it again.
		System.setProperty(Configuration.PROPERTY_APPLICATIONS, pApps.toString());

		try
		{
			Files.createDirectories(pApps.resolve("first"));
			Files.writeString(pApps.resolve("first/config.xml"), "<application/>");

			// DATABASE_TO_LOWER=TRUE makes H2 store the unquoted name PERSON as person.
			DBManipulation dbm = DBManipulation.getDBManipulationFromUrlAndUsername("jdbc:h2:mem:module;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1", "sa", null);
			dbm.getDBAccess().executeStatement("CREATE TABLE PERSON (NAME VARCHAR(50))");

			VisionXModuleContext module = new VisionXModuleContext(getClass().getClassLoader(), null, "first", dbm, false);

			assertSame(module, module.getDBConnection());
			// hasTable still finds the table under its upper-case name. getRealTableName lowers
			// NOTHING even though no such table exists.
			assertTrue(module.hasTable("PERSON"));
			assertEquals("nothing", module.getRealTableName("NOTHING"));

			// The second call repeats x.jar and adds y.jar. .classpath ends with each entry once,
			// x.jar first, both of kind lib.
			module.updateClasspath(List.of("libs/server/x.jar"));
			module.updateClasspath(List.of("libs/server/x.jar", "libs/client/y.jar"));

			List<String> liPaths = new ArrayList<String>();

			for (XmlNode nodEntry : XmlWorker.readNode(pApps.resolve("first/.classpath").toFile()).getNodes("/classpath/classpathentry"))
			{
				liPaths.add(nodEntry.getNodeValue("kind") + " " + nodEntry.getNodeValue("path"));
			}

			assertEquals(List.of("lib libs/server/x.jar", "lib libs/client/y.jar"), liPaths);
		}
		finally
		{
			System.clearProperty(Configuration.PROPERTY_APPLICATIONS);
		}
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Stands in for a database function.
	 *
	 * @param pValue a number
	 * @return the number doubled
	 */
	public static int twice(int pValue)
	{
		return pValue * 2;
	}

	/**
	 * Stands in for a database procedure: records the call.
	 *
	 * @param pValue the value
	 */
	public static void record(String pValue)
	{
		// Appends to the shared list that the test compares after the procedure calls.
		liCalls.add(pValue);
	}

	/**
	 * Opens a text as stream.
	 *
	 * @param pText the text
	 * @return the stream
	 */
	private static InputStream stream(String pText)
	{
		return new ByteArrayInputStream(pText.getBytes(StandardCharsets.UTF_8));
	}

}	// VisionXAPIContextTest
