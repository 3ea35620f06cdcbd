/*
 * Checks the VisionX session manager and the application security manager against the
 * configuration shipped in src/main/dist. Sessions of both the visionx zone and an ordinary
 * application are refused when the licence check fails. A configuration key opens a session, and
 * the post-creation hooks check the client version and hand login flags to sub sessions. setUp
 * copies the shipped server and visionx configs into a fresh temporary home, adds an application
 * demo secured by DBSecurityManager, and sets the home and applications properties; tearDown
 * clears them. RecordingSessionManager, named in a rewritten server config, stores every session
 * creation error in the static liErrors, so a test can compare it with what the client received.
 */
package com.obnodor.visionx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obnodor.rad.server.DirectServerConnection;
import com.obnodor.rad.server.MasterSession;
import com.obnodor.rad.server.Server;
import com.obnodor.rad.server.SubSession;
import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.security.DBSecurityManager;
import com.obnodor.visionx.AnonymousException;
import com.obnodor.visionx.ChangeLicenseException;
import com.obnodor.visionx.LicenseException;
import com.obnodor.visionx.server.security.AppSecurityManager;
import com.obnodor.visionx.server.security.ConfigurationAccessController;
import com.obnodor.visionx.server.security.VisionXDBSecurityManager;

import jvx.rad.remote.MasterConnection;
import jvx.rad.remote.SessionExpiredException;

/**
 * Tests the VisionX sessions with the shipped server and VisionX configuration: the licence
 * checks stay in force.
 */
public class VisionXSessionManagerTest
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the errors the session manager was told of. */
	private static List<Throwable> liErrors = new ArrayList<Throwable>();

	/** the program's home. */
	@TempDir
	Path home;

	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * Lays out the home from the shipped configuration and adds the application
	 * <code>demo</code>.
	 *
	 * @throws Exception if creating fails
	 */
	@BeforeEach
	public void setUp() throws Exception
	{
		// Path.of with a relative path resolves against the working directory. These copies
		// therefore need the tests to run from the module folder that holds src/main/dist.
		for (String sFile : new String[] {"rad/server/config.xml", "rad/apps/visionx/config.xml"})
		{
			// Files.copy does not create missing parent folders, so they are made first.
			Files.createDirectories(home.resolve(sFile).getParent());
			Files.copy(Path.of("src/main/dist", sFile), home.resolve(sFile));
		}

		Files.createDirectories(home.resolve("apps/demo"));
		// demo names DBSecurityManager as its security manager, so opening it goes through the
		// normal application path.
		Files.writeString(home.resolve("apps/demo/config.xml"),
				"<application><securitymanager><class>" + DBSecurityManager.class.getName() + "</class></securitymanager></application>");

		System.setProperty(Configuration.PROPERTY_HOME, home.toString());
		System.setProperty(Configuration.PROPERTY_APPLICATIONS, home.resolve("apps").toString());
	}

	/**
	 * Restores the configuration.
	 */
	@AfterEach
	public void tearDown()
	{
		System.clearProperty(Configuration.PROPERTY_HOME);
		System.clearProperty(Configuration.PROPERTY_APPLICATIONS);
	}

	/**
	 * The VisionX client's session and an application's session are refused by the integrity
	 * check; the client gets the exception, the session manager is told of it, and the client's
	 * licence request fails.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testLicenseViolated() throws Throwable
	{
		// Overwrites the copied server config after setUp. Only this test runs with the recording
		// session manager.
		Files.writeString(home.resolve("rad/server/config.xml"),
				"<server><sessionmanager><class>" + RecordingSessionManager.class.getName() + "</class></sessionmanager></server>");

		// Covers the program's own zone and an ordinary application, and both must be refused the
		// same way.
		for (String sApplication : new String[] {"visionx", "demo"})
		{
			// 6.6.601 is the version that postCreateSession accepts in testPostCreate. So the
			// client version check is not what refuses these sessions.
			MasterConnection con = connect(sApplication, "client.VisionX.version", "6.6.601");

			AnonymousException ex = assertThrows(AnonymousException.class, con::open);

			assertEquals("License violated!", ex.getMessage());
			// assertSame needs the client's exception to be the very object the session manager
			// was told of, not a copy or a wrapper.
			assertSame(ex, liErrors.get(liErrors.size() - 1));
			// After the failed open, an action call is rejected with IllegalStateException instead
			// of reaching the server.
			assertThrows(IllegalStateException.class, () -> con.callAction("getLicenseInformation"));
		}
	}

	/**
	 * A wrong configuration key is refused and cleared; the product's key opens a session
	 * without authentication and with the configuration access controller.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testConfigurationSession() throws Throwable
	{
		// A session whose configuration property holds a wrong key.
		MasterSession session = new MasterSession(Map.of("client.configuration", "wrong:key"));

		// isConfigurationSession throws SecurityException with the message Invalid key for a key
		// it does not accept.
		assertEquals("Invalid key", assertThrows(SecurityException.class, () -> VisionXDBSecurityManager.isConfigurationSession(session)).getMessage());
		// The refused key is also removed from the session, so a later check sees no key at all.
		assertNull(session.getProperty("client.configuration"));

		// The key is built from the prefix test:, the first 13 characters of the simple name of
		// ChangeLicenseException, and the suffix $VisionX-6.6.601.
		String sKey = "test:" + ChangeLicenseException.class.getSimpleName().substring(0, 13) + "$VisionX-6.6.601";

		// The same key plus the accepted client version is passed as connection properties to the
		// visionx zone.
		MasterConnection con = connect("visionx", "client.configuration", sKey, "client.VisionX.version", "6.6.601");
		con.open();

		assertTrue(con.isOpen());
		// A fresh MasterSession carrying only the key gets a ConfigurationAccessController from a
		// new VisionXDBSecurityManager. The choice therefore rests on the session property alone.
		assertInstanceOf(ConfigurationAccessController.class, new VisionXDBSecurityManager().getAccessController(new MasterSession(Map.of("client.configuration", sKey))));

		con.close();
	}

	/**
	 * The client version of a VisionX session is checked after creation; sub sessions get the
	 * login flags of their master session.
	 */
	@Test
	public void testPostCreate()
	{
		// Built with a null server, because the post-creation hooks are called directly and no
		// connection is opened.
		VisionXSessionManager manager = new VisionXSessionManager(null);

		// The login flags are given as the strings true, the same way a client sends them as
		// properties.
		MasterSession session = new MasterSession(Map.of("client.applicationname", "visionx", "client.visionx.applogin", "true", "client.visionx.embedded", "true"));

		// Without client.VisionX.version the session is ended with SessionExpiredException.
		assertThrows(SessionExpiredException.class, () -> manager.postCreateSession(session));

		session.setProperty("client.VisionX.version", "6.6.600");
		// 6.6.600 is refused with a RuntimeException whose message starts with Your client is too
		// old. This places the lowest accepted version above it.
		assertTrue(assertThrows(RuntimeException.class, () -> manager.postCreateSession(session)).getMessage().startsWith("Your client is too old"));

		session.setProperty("client.VisionX.version", "6.6.601");
		// With 6.6.601 the hook passes and writes the server's version and the type Desktop into
		// the session.
		manager.postCreateSession(session);

		assertEquals("6.6.601", session.getProperty("server.VisionX.version"));
		assertEquals("Desktop", session.getProperty("server.VisionX.type"));

		// The sub session brings only its own user name property; the login flags come from the
		// master session through postCreateSubSession.
		SubSession sub = new SubSession(session, Map.of("client.visionx.client.username", "dev"));
		manager.postCreateSubSession(session, sub);

		assertTrue(AppSecurityManager.isVisionXLogin(sub));
		assertTrue(AppSecurityManager.isEmbeddedLogin(sub));
		assertEquals("dev", sub.getUserName());
	}

	/**
	 * The security manager of an application stops at the trial check and refuses a VisionX
	 * login's password change and protocol; without an application's security manager it
	 * refuses the password change and releases.
	 */
	@Test
	public void testAppSecurityManager()
	{
		// Wraps a DBSecurityManager, so the calls below go through the application branch.
		AppSecurityManager manager = new AppSecurityManager(new DBSecurityManager());
		MasterSession session = new MasterSession(Map.of("client.applicationname", "demo", "client.visionx.applogin", "true"));

		// validateAuthentication stops with LicenseException and the message No license
		// information!.
		assertEquals("No license information!", assertThrows(LicenseException.class, () -> manager.validateAuthentication(session)).getMessage());
		assertThrows(SecurityException.class, () -> manager.changePassword(session));
		// verify throws VerifyError, a java.lang.Error, which assertThrows still catches because
		// it accepts any Throwable.
		assertThrows(VerifyError.class, () -> manager.verify(session));

		// No wrapped security manager. changePassword must still refuse, and release must not
		// throw.
		AppSecurityManager managerWithout = new AppSecurityManager(null);

		assertThrows(SecurityException.class, () -> managerWithout.changePassword(new MasterSession(Map.of())));
		managerWithout.release();
	}

	//****************************************************************
	// Helpers
	//****************************************************************

	/**
	 * Creates a connection to a new server.
	 *
	 * @param pApplication the application name
	 * @param pProperties more properties, name and value after each other
	 * @return the connection, not open
	 */
	private static MasterConnection connect(String pApplication, String... pProperties)
	{
		// Every connection gets its own Server, so the two connections made in the licence loop
		// share no server state.
		MasterConnection con = new MasterConnection(new DirectServerConnection(new Server()));
		con.setApplicationName(pApplication);
		con.setUserName("admin");
		con.setPassword("admin");

		// Properties come in name and value pairs. An odd count would fail at pProperties[i + 1]
		// with ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pProperties.length; i += 2)
		{
			con.setProperty(pProperties[i], pProperties[i + 1]);
		}

		return con;
	}

	/**
	 * The VisionX session manager that records the errors it is told of.
	 */
	public static class RecordingSessionManager extends VisionXSessionManager
	{
		/**
		 * Creates the session manager.
		 *
		 * @param pServer the server
		 */
		public RecordingSessionManager(Server pServer)
		{
			super(pServer);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void sessionCreationError(Throwable pThrowable)
		{
			// The error is recorded before delegating, so it is in the list even if the superclass
			// rethrows it.
			liErrors.add(pThrowable);

			super.sessionCreationError(pThrowable);
		}

	}	// RecordingSessionManager

}	// VisionXSessionManagerTest
