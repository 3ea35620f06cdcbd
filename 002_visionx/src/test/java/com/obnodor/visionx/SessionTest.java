/*
 * Runs the master session and ApplicationSettings through an in-process Server reached by
 * DirectServerConnection. setUp writes a named in-memory H2 database with one user and two
 * application configurations, demo with DBSecurityManager and Session and other with nothing, and
 * then creates the server. Each test opens a MasterConnection made by connect, and
 * testApplicationSettings opens a sub connection on it, then checks login refusals, the licence
 * action and the data books served by the sub session.
 */
package com.obnodor.visionx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obnodor.rad.model.remote.RemoteDataBook;
import com.obnodor.rad.model.remote.RemoteDataSource;
import com.obnodor.rad.server.DirectServerConnection;
import com.obnodor.rad.server.Server;
import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.security.DBSecurityManager;
import com.obnodor.visionx.beans.LicenseInfo;
import com.obnodor.visionx.screens.ApplicationSettings;

import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.reference.ReferenceDefinition;
import jvx.rad.remote.AbstractConnection;
import jvx.rad.remote.MasterConnection;
import jvx.rad.remote.SessionExpiredException;

/**
 * Tests the project's life-cycle objects through a connection, behind the licence check: a
 * server with the framework's plain session manager and an application <code>demo</code>
 * whose users are in its H2 database.
 */
public class SessionTest
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the program's home. */
	@TempDir
	Path home;

	/** the database of the users, kept open while the test runs. */
	private Connection conDatabase;

	/** the server. */
	private Server server;

	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * Creates the applications <code>demo</code> and <code>other</code>, the users table and
	 * the server.
	 *
	 * @throws Exception if creating fails
	 */
	@BeforeEach
	public void setUp() throws Exception
	{
		// demo's data source uses the same named in-memory URL, so the server sees this table;
		// keeping this connection open keeps the database alive, since H2 drops an in-memory
		// database when its last connection closes.
		conDatabase = DriverManager.getConnection("jdbc:h2:mem:sessiontest", "sa", "");
		// DROP IF EXISTS makes the setup work whether or not a database of that name still exists.
		conDatabase.createStatement().execute("DROP TABLE IF EXISTS USERS; CREATE TABLE USERS (USERNAME VARCHAR(20), PASSWORD VARCHAR(20)); INSERT INTO USERS VALUES ('admin', 'secret')");

		Files.createDirectories(home.resolve("rad/server"));
		Files.createDirectories(home.resolve("apps/demo"));
		Files.createDirectories(home.resolve("apps/other"));
		Files.writeString(home.resolve("rad/server/config.xml"), "<server/>");
		// other's configuration names no security manager, which testLicenseInformation expects to
		// be refused.
		Files.writeString(home.resolve("apps/other/config.xml"), "<application/>");
		Files.writeString(home.resolve("apps/demo/config.xml"),
				"<application><securitymanager><class>" + DBSecurityManager.class.getName() + "</class></securitymanager>"
				+ "<lifecycle><mastersession>" + Session.class.getName() + "</mastersession></lifecycle>"
				+ "<datasource><db name=\"demo\"><url>jdbc:h2:mem:sessiontest</url><username>sa</username><password></password>"
				+ "<securitymanager>Y</securitymanager></db></datasource></application>");

		// Set before the server is created, so it reads these folders; tearDown clears them again.
		System.setProperty(Configuration.PROPERTY_HOME, home.toString());
		System.setProperty(Configuration.PROPERTY_APPLICATIONS, home.resolve("apps").toString());

		server = new Server();
	}

	/**
	 * Restores the configuration and drops the database.
	 *
	 * @throws Exception if closing fails
	 */
	@AfterEach
	public void tearDown() throws Exception
	{
		System.clearProperty(Configuration.PROPERTY_HOME);
		System.clearProperty(Configuration.PROPERTY_APPLICATIONS);

		// Closing the last connection drops the in-memory database, so the next test starts empty.
		conDatabase.close();
	}

	/**
	 * A wrong password is refused, so is an application that names no security manager; the
	 * licence information grants no feature; an unknown session has expired.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testLicenseInformation() throws Throwable
	{
		// connect runs when the method reference is created; only open throws, with the refusal
		// message of the wrong password.
		assertEquals("Invalid user name or password!", assertThrows(SecurityException.class, connect("wrong")::open).getMessage());

		MasterConnection conOther = connect("secret");
		conOther.setApplicationName("other");

		// The same valid credentials as the connection below; only the application differs.
		assertEquals("Application 'other' names no security manager!", assertThrows(SecurityException.class, conOther::open).getMessage());

		MasterConnection con = connect("secret");
		con.open();

		LicenseInfo info = (LicenseInfo)con.callAction("getLicenseInformation");

		// Every value of ProductFeature must be missing from the licence information.
		for (ProductFeature feature : ProductFeature.values())
		{
			assertFalse(info.hasFeature(feature));
		}

		// A call with a session id the server never issued fails with SessionExpiredException.
		assertThrows(SessionExpiredException.class, () -> new DirectServerConnection(server).call("unknown", null, "getLicenseInformation", null));

		con.close();
	}

	/**
	 * A book on the connection pool of a sub session of ApplicationSettings shows the rows of
	 * both applications with a client-only column, saves a change into the configuration; a
	 * detail book shows the rows of the master's selected row; a call reaches a storage and an
	 * unknown object is refused.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testApplicationSettings() throws Throwable
	{
		MasterConnection con = connect("secret");
		con.open();

		// A sub session created by class name on the open master connection; its data source
		// serves the books below.
		AbstractConnection conSettings = con.createSubConnection(ApplicationSettings.class.getName());
		conSettings.open();

		RemoteDataSource dataSource = new RemoteDataSource(conSettings);
		dataSource.open();

		RemoteDataBook rdbPool = new RemoteDataBook();
		rdbPool.setDataSource(dataSource);
		rdbPool.setName("connectionPool");
		// LABEL exists only on the client, so the server fills no value and it reads null.
		rdbPool.getRowDefinition().addColumnDefinition(new ColumnDefinition("LABEL"));
		rdbPool.open();

		// One row per application folder, with demo first.
		assertEquals(2, rdbPool.getRowCount());
		assertEquals("demo", rdbPool.getValue("APPL_ID"));
		assertNull(rdbPool.getValue("LABEL"));

		// Saving the row writes MAX_ACTIVE into demo's config.xml as a maxActive element.
		rdbPool.setValue("MAX_ACTIVE", "7");
		rdbPool.saveSelectedRow();

		assertTrue(Files.readString(home.resolve("apps/demo/config.xml")).contains("<maxActive>7</maxActive>"));

		RemoteDataBook rdbMail = new RemoteDataBook();
		rdbMail.setDataSource(dataSource);
		rdbMail.setName("emailSettings");
		// Detail of rdbPool through APPL_ID, so it holds only the row of the selected application.
		rdbMail.setMasterReference(new ReferenceDefinition(new String[] {"APPL_ID"}, rdbPool, new String[] {"APPL_ID"}));
		rdbMail.open();

		assertEquals(1, rdbMail.getRowCount());
		assertEquals("demo", rdbMail.getValue("APPL_ID"));

		// Selecting the second master row makes the detail show the row of other.
		rdbPool.setSelectedRow(1);

		assertEquals("other", rdbMail.getValue("APPL_ID"));
		// A direct fetch on the server object; the returned list holds the two rows first, and its
		// first null entry comes right after them at index 2.
		List<?> liRows = (List<?>)conSettings.call("connectionPool", "fetch", null, null, Integer.valueOf(0), Integer.valueOf(-1));

		assertEquals(2, liRows.indexOf(null));
		// A call to an object name the sub session does not know is refused.
		assertThrows(IllegalArgumentException.class, () -> conSettings.call("unknown", "fetch"));

		con.close();
	}

	//****************************************************************
	// Helpers
	//****************************************************************

	/**
	 * Creates a connection of user admin to the application demo.
	 *
	 * @param pPassword the password
	 * @return the connection, not open
	 */
	private MasterConnection connect(String pPassword)
	{
		// Returned unopened, so a test can still change the application or expect open to fail.
		MasterConnection con = new MasterConnection(new DirectServerConnection(server));
		con.setApplicationName("demo");
		con.setUserName("admin");
		con.setPassword(pPassword);

		return con;
	}

}	// SessionTest
