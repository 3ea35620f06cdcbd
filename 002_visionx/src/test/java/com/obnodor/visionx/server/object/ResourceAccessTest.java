/*
 * Exercises the server object resourceAccess end to end. Each call goes through con.call, as the
 * client would make it, into a session of studio whose master session is VisionX's Session. setUp
 * keeps an H2 in-memory database open holding the user admin, copies the shipped rad folder into a
 * temporary home, and empties the server config. It then writes studio's config next to apps,
 * opens a connection, and creates demo from the template. tearDown closes the connection and the
 * database and releases demo. write puts files below apps/demo, call forwards to resourceAccess,
 * and inDemo runs code as a call of a demo session.
 */
package com.obnodor.visionx.server.object;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obnodor.rad.persist.AbstractCachedStorage;
import com.obnodor.rad.persist.jdbc.DBAccess;
import com.obnodor.rad.persist.jdbc.DBStorage;
import com.obnodor.rad.server.DirectServerConnection;
import com.obnodor.rad.server.Server;
import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.security.DBSecurityManager;
import com.obnodor.report.pdf.PdfConverter;
import com.obnodor.util.ObjectCache;
import com.obnodor.util.log.ILogger.LogLevel;
import com.obnodor.util.type.FileUtil;
import com.obnodor.visionx.Session;
import com.obnodor.visionx.beans.LockInfo;
import com.obnodor.visionx.persist.EmailSettingsStorage;
import com.obnodor.visionx.server.AppManager;
import com.obnodor.visionx.server.event.IBuiltListener;
import com.obnodor.visionx.server.security.AppSecurityManager;
import com.obnodor.visionx.util.ProgressStream;
import com.sun.net.httpserver.HttpServer;

import jvx.rad.genui.UIImage;
import jvx.rad.persist.MetaData;
import jvx.rad.remote.MasterConnection;
import jvx.rad.server.ISession;
import jvx.rad.server.SessionContext;
import jvx.rad.type.bean.Bean;

/**
 * Tests the jobs of the server object <code>resourceAccess</code> of VisionX's session on
 * applications of a temporary home, called through a connection as the client calls it, behind
 * the licence check: a server with the framework's plain session manager and an application
 * <code>studio</code> whose life-cycle object is VisionX's session.
 */
public class ResourceAccessTest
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

	/** the connection of user admin to studio. */
	private MasterConnection con;

	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * Copies the shipped configuration of VisionX into the home, with the plain session manager,
	 * creates the application <code>studio</code>, connects to it and creates the application
	 * <code>demo</code>.
	 *
	 * @throws Throwable if the setup fails
	 */
	@BeforeEach
	public void setUp() throws Throwable
	{
		// The URL is the same one named in studio's data source and used in
		// testCachesAndClientResources, so all of them see the same database.
		conDatabase = DriverManager.getConnection("jdbc:h2:mem:resourceaccess", "sa", "");
		// DROP first, so a USERS table left by an earlier test in the same JVM is replaced.
		// studio's DBSecurityManager checks admin and secret against this table.
		conDatabase.createStatement().execute("DROP TABLE IF EXISTS USERS; CREATE TABLE USERS (USERNAME VARCHAR(20), PASSWORD VARCHAR(20)); INSERT INTO USERS VALUES ('admin', 'secret')");

		// The whole shipped rad folder is copied, and then the server config is replaced by an
		// empty server element.
		FileUtil.copy(new File("src/main/dist/rad"), home.resolve("rad").toFile());
		Files.writeString(home.resolve("rad/server/config.xml"), "<server/>");
		// write normalises the path, so ../studio lands in apps/studio beside demo, not below it.
		write("../studio/config.xml", "<application><securitymanager><class>" + DBSecurityManager.class.getName() + "</class></securitymanager>"
				+ "<lifecycle><mastersession>" + Session.class.getName() + "</mastersession></lifecycle>"
				+ "<datasource><db name=\"studio\"><url>jdbc:h2:mem:resourceaccess</url><username>sa</username><password></password>"
				+ "<securitymanager>Y</securitymanager></db></datasource></application>");

		// Set after the files exist and before the Server is created.
		System.setProperty(Configuration.PROPERTY_HOME, home.toString());
		System.setProperty(Configuration.PROPERTY_APPLICATIONS, home.resolve("apps").toString());

		server = new Server();
		con = connect();

		// demo is created through resourceAccess before every test, so tearDown always has an
		// application demo to release.
		call("newApplication", "demo");
	}

	/**
	 * Closes the connection, releases the application and restores the configuration.
	 *
	 * @throws Throwable if closing fails
	 */
	@AfterEach
	public void tearDown() throws Throwable
	{
		// The connection is closed first, which ends its session, and only then is the database
		// closed.
		con.close();
		conDatabase.close();

		// Releases demo's AppManager, so the next test's new demo does not meet the state of this
		// one.
		AppManager.getInstance("demo").release();

		System.clearProperty(Configuration.PROPERTY_HOME);
		System.clearProperty(Configuration.PROPERTY_APPLICATIONS);
	}

	/**
	 * A new application is made from the template; renewing it keeps the locks, releasing it
	 * drops them.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testNewApplication() throws Throwable
	{
		// The application directory comes back as the string form of apps/demo.
		assertEquals(home.resolve("apps/demo").toString(), call("getApplicationDirectory", "demo"));
		// The template's .project file is given the application's name.
		assertTrue(Files.readString(home.resolve("apps/demo/.project")).contains("<name>demo</name>"));
		// The template's config names the master session by the simple name Session.
		assertEquals("Session", AppManager.getInstance("demo").getApplicationZone().getProperty("/application/lifecycle/mastersession"));
		// Creating an application that already exists throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> call("newApplication", "demo"));

		// The manager is read after initApplication, so the comparison below shows that
		// renewApplication replaced it.
		call("initApplication", "demo");
		AppManager manager = AppManager.getInstance("demo");

		// A lock taken before the renewal.
		call("lockWorkScreen", "demo", "demo.Screen");
		call("renewApplication", "demo");

		assertNotSame(manager, AppManager.getInstance("demo"));
		// The renewed manager is a new instance but still holds the file lock taken before.
		assertTrue(AppManager.getInstance("demo").hasFileLocks());

		call("releaseApplication", "demo");

		// releaseApplication drops the locks that survived the renewal.
		assertFalse(AppManager.getInstance("demo").hasFileLocks());
	}

	/**
	 * An empty name and one that isn't a plain folder name are refused; nothing is written.
	 */
	@Test
	public void testNewApplicationNames()
	{
		assertEquals("Application name '' is invalid!", assertThrows(IllegalArgumentException.class, () -> call("newApplication", "")).getMessage());
		assertEquals("Application name '../escape' is invalid!", assertThrows(IllegalArgumentException.class, () -> call("newApplication", "../escape")).getMessage());
		// An empty name would resolve to apps itself and ../escape to the home, so files at those
		// two places would show a write. Neither may exist.
		assertFalse(Files.exists(home.resolve("apps/config.xml")));
		assertFalse(Files.exists(home.resolve("escape")));
	}

	/**
	 * An application made from the template, with a data source of its security manager that
	 * holds the template's tables and a user, is logged in to.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testTemplateLogin() throws Throwable
	{
		// A file-based H2 URL inside the home, so the database outlives the connection that fills
		// it.
		String sUrl = "jdbc:h2:" + home.resolve("demo");

		// The closing tag of demo's template config is replaced to add a data source flagged for
		// the security manager.
		write("config.xml", Files.readString(home.resolve("apps/demo/config.xml")).replace("</application>", "<datasource><db name=\"demo\"><url>" + sUrl
				+ "</url><username>sa</username><password></password><securitymanager>Y</securitymanager></db></datasource></application>"));
		// The server object repository creates the template's tables in demo's data source, so
		// USERS exists afterwards.
		con.call("repository", "createDatabase", "demo");

		try (Connection conDemo = DriverManager.getConnection(sUrl, "sa", ""))
		{
			// The user demo with password pwd is the login used below.
			conDemo.createStatement().execute("INSERT INTO USERS (USERNAME, PASSWORD) VALUES ('demo', 'pwd')");
		}

		// TRUE asks for a rebuild, so demo's life-cycle class is compiled before the login.
		call("build", "demo", Boolean.TRUE);

		Thread thread = Thread.currentThread();
		// The thread's own loader is kept, so it can be put back in finally and later tests on
		// this thread do not run with demo's loader.
		ClassLoader loader = thread.getContextClassLoader();
		// the plain server loads the life-cycle object with the thread's class loader
		thread.setContextClassLoader(AppManager.getInstance("demo").getServerClassLoader());

		try
		{
			MasterConnection conDemo = new MasterConnection(new DirectServerConnection(server));
			conDemo.setApplicationName("demo");
			conDemo.setUserName("demo");
			conDemo.setPassword("pwd");
			// Opening succeeds only if the server can load demo's life-cycle class and the
			// security manager accepts demo and pwd.
			conDemo.open();
			conDemo.close();
		}
		finally
		{
			thread.setContextClassLoader(loader);
		}
	}

	/**
	 * A build compiles and copies the resources; a compile error is reported; the quick load
	 * archive holds the client classes; the storage metadata of compiled classes is dropped.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testBuild() throws Throwable
	{
		// A client class plus a plain resource, so the quick load archive has both a class and a
		// copied file.
		write("src.client/demo/Screen.java", "package demo; public class Screen {}");
		write("src.client/demo/text.txt", "one");
		// A server storage built on AbstractMemStorage, compiled into demo's server classes and
		// loaded again further down.
		write("src.server/demo/Storage.java", "package demo; import jvx.rad.model.*; import jvx.rad.model.event.DataBookEvent;"
				+ " public class Storage extends com.obnodor.rad.persist.AbstractMemStorage { public RowDefinition getRowDefinition() { return new RowDefinition(); }"
				+ " public void loadData(com.obnodor.rad.model.mem.MemDataBook b, jvx.rad.model.condition.ICondition c) {}"
				+ " public void insert(DataBookEvent e) {} public void update(DataBookEvent e) {} public void delete(DataBookEvent e) {} }");

		// false builds without a rebuild.
		call("build", "demo", false);

		assertFalse((Boolean)call("hasErrors", "demo"));
		// The quick load archive holds only client output, with the manifest first, so the server
		// class Storage is not listed.
		assertEquals(List.of("META-INF/", "META-INF/MANIFEST.MF", "demo/", "demo/Screen.class", "demo/text.txt"),
					 FileUtil.listZipEntries(new ByteArrayInputStream((byte[])call("getQuickLoadArchive", "demo"))));

		// The storage is loaded through demo's server class loader, so the instance is of the
		// freshly compiled class.
		AbstractCachedStorage storage = (AbstractCachedStorage)AppManager.getInstance("demo").getServerClassLoader().loadClass("demo.Storage").getConstructor().newInstance();
		MetaData metaData = storage.getMetaData();

		call("updateMetaDataCache", "demo");

		// After updateMetaDataCache the same storage returns a new MetaData object, so the cached
		// one was dropped.
		assertNotSame(metaData, storage.getMetaData());

		write("src.client/demo/text.txt", "two");
		// updateResources copies changed resources into work/client without a build.
		call("updateResources", "demo");

		assertEquals("two", Files.readString(home.resolve("apps/demo/work/client/demo/text.txt")));

		ProgressStream progress = new ProgressStream();
		// The progress stream is stored in ObjectCache under build:Progress for 60000
		// milliseconds, which is where getProgress looks.
		ObjectCache.put("build:Progress", progress, 60000L);
		progress.write("50%".getBytes());

		assertEquals("50%", call("getProgress", "build"));
		// The first read returns what was written. The second returns null, so a progress value is
		// given out only once.
		assertNull(call("getProgress", "build"));

		write("src.client/demo/Screen.java", "package demo; public class Screen { int i = ; }");
		// A compile error is reported through hasErrors; build itself does not throw.
		call("build", "demo", false);

		assertTrue((Boolean)call("hasErrors", "demo"));
	}

	/**
	 * A build without rebuild after a source was deleted leaves no class of it.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testBuildAfterDeletedSource() throws Throwable
	{
		write("src.client/demo/Screen.java", "package demo; public class Screen {}");
		write("src.client/demo/Old.java", "package demo; public class Old {}");
		// Both classes are compiled first, so Old.class exists and getResource finds it.
		call("build", "demo", false);

		assertNotNull(call("getResource", "demo", "demo/Old.class"));

		Files.delete(home.resolve("apps/demo/src.client/demo/Old.java"));
		// A build without a rebuild after the source was deleted must still remove the class from
		// work/client.
		call("build", "demo", false);

		assertFalse(Files.exists(home.resolve("apps/demo/work/client/demo/Old.class")));
		assertNull(call("getResource", "demo", "demo/Old.class"));
	}

	/**
	 * Classes and resources are found in the class loaders of the application and in the jars of
	 * its client libraries.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void testClassLookup() throws Throwable
	{
		write("src.client/demo/Screen.java", "package demo; public class Screen {}");
		write("src.client/demo/text.txt", "one");
		// The life-cycle class extends ArrayList, which is what isServerClassInstanceOf is checked
		// against.
		write("src.server/demo/Lco.java", "package demo; public class Lco extends java.util.ArrayList<String> {}");
		Files.createDirectories(home.resolve("apps/demo/libs/client"));

		// The jar holds a single empty entry. Only the entry name matters for the archive class
		// list.
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(home.resolve("apps/demo/libs/client/util.jar"))))
		{
			jar.putNextEntry(new JarEntry("demo/lib/Util.class"));
		}

		call("build", "demo", false);

		assertNotNull(call("getResource", "demo", "demo/Screen.class"));
		// getResource sees only client output, so a server class is not found.
		assertNull(call("getResource", "demo", "demo/Lco.class"));

		// Each bean carries the content in CONTENT, and the location as URL and as file path in
		// PATH.
		List<Bean> liResources = (List<Bean>)call("getResources", "demo", "demo/text.txt");

		assertEquals(1, liResources.size());
		assertEquals("one", new String((byte[])liResources.get(0).get("CONTENT")));
		assertTrue(((String)liResources.get(0).get("URL")).endsWith("/work/client/demo/text.txt"));
		assertTrue(((String)liResources.get(0).get("PATH")).endsWith("/work/client/demo/text.txt"));

		List<String> liClasses = (List<String>)call("getArchiveClassList", "demo");

		// Class names come from the entries of the client library jars as well as from the JDK.
		assertTrue(liClasses.contains("demo.lib.Util"));
		assertTrue(liClasses.contains("java.lang.String"));

		// Lco extends ArrayList, so it counts as a List but not as a Map.
		assertTrue((Boolean)call("isServerClassInstanceOf", "demo", "demo.Lco", "java.util.List"));
		assertFalse((Boolean)call("isServerClassInstanceOf", "demo", "demo.Lco", "java.util.Map"));
	}

	/**
	 * A lock of one session refuses another until it is unlocked; a backup restores the changed
	 * sources.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testLocksAndBackup() throws Throwable
	{
		// Locks taken by the owning session report that no one else holds them.
		assertFalse(((LockInfo)call("lockWorkScreen", "demo", "demo.Screen")).isLockedByOther());
		assertFalse(((LockInfo)call("lockLifeCycleObject", "demo", "demo.Lco")).isLockedByOther());

		// A second session of the same user. Locks belong to the session, not to the user.
		MasterConnection conOther = connect();

		assertTrue(((LockInfo)conOther.call("resourceAccess", "lockWorkScreen", "demo", "demo.Screen")).isLockedByOther());
		assertTrue(((LockInfo)conOther.call("resourceAccess", "lockLifeCycleObject", "demo", "demo.Lco")).isLockedByOther());

		// Closing the other session leaves the locks of con untouched.
		conOther.close();

		call("unlockWorkScreen", "demo", "demo.Screen");
		call("unlockLifeCycleObject", "demo", "demo.Lco");

		// After both unlocks, demo holds no file locks.
		assertFalse(AppManager.getInstance("demo").hasFileLocks());

		// The backup copies text, so the sources do not have to compile.
		write("src.client/demo/Screen.java", "screen");
		write("src.server/demo/Lco.java", "lco");

		// demo.New has no file at backup time. The last array is passed to backup as it stands.
		call("backup", "demo", new String[] {"demo.Screen", "demo.Lco", "demo.New"}, new String[] {"rdbNew"});

		write("src.client/demo/Screen.java", "changed");
		write("src.server/demo/Lco.java", "changed");
		write("src.server/demo/New.java", "new");

		// Restore puts back the saved text and deletes New.java, which did not exist when the
		// backup was taken.
		call("restore", "demo", new String[] {"demo.Screen", "demo.Lco", "demo.New"});

		assertEquals("screen", Files.readString(home.resolve("apps/demo/src.client/demo/Screen.java")));
		assertEquals("lco", Files.readString(home.resolve("apps/demo/src.server/demo/Lco.java")));
		assertFalse(Files.exists(home.resolve("apps/demo/src.server/demo/New.java")));
	}

	/**
	 * A lock of a session that ended is free: the application has no locks and a new session
	 * gets the lock.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testLockOfEndedSession() throws Throwable
	{
		call("lockWorkScreen", "demo", "demo.Screen");
		// Closing ends the session that holds the lock, and a new session takes its place.
		con.close();
		con = connect();

		// The ended session's lock no longer counts, so the new session gets it.
		assertFalse(AppManager.getInstance("demo").hasFileLocks());
		assertFalse(((LockInfo)call("lockWorkScreen", "demo", "demo.Screen")).isLockedByOther());
	}

	/**
	 * The metadata, storage and image caches are cleared; a client resource is saved and copied
	 * to the build, one outside the client sources is refused.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testCachesAndClientResources() throws Throwable
	{
		// A second access to the same in-memory database; try-with-resources closes it before the
		// later checks.
		try (DBAccess dbAccess = new DBAccess())
		{
			dbAccess.setUrl("jdbc:h2:mem:resourceaccess");
			dbAccess.setUsername("sa");
			dbAccess.open();
			// IF NOT EXISTS keeps the statement from failing when the table is left over in the
			// shared database.
			dbAccess.executeStatement("CREATE TABLE IF NOT EXISTS CUSTOMER (ID INTEGER PRIMARY KEY)");

			MetaData metaData = inDemo(() -> openStorage(dbAccess).getMetaData());

			// The metadata is cached for demo, so a second storage gets the very same object.
			assertSame(metaData, inDemo(() -> openStorage(dbAccess).getMetaData()));

			call("clearMetaDataCache", "demo");

			// After clearMetaDataCache a fresh storage reads new metadata.
			assertNotSame(metaData, inDemo(() -> openStorage(dbAccess).getMetaData()));
		}

		MetaData metaData = inDemo(() -> new EmailSettingsStorage().getMetaData());

		assertSame(metaData, inDemo(() -> new EmailSettingsStorage().getMetaData()));

		call("clearStorageCache", "demo");

		// clearStorageCache drops the cached metadata of EmailSettingsStorage for demo.
		assertNotSame(metaData, inDemo(() -> new EmailSettingsStorage().getMetaData()));

		UIImage image = UIImage.getImage("demo/logo.png");
		// The image cache entry is cleared by its name, so the next getImage creates a new image.
		call("clearImageCache", "demo/logo.png");

		assertNotSame(image, UIImage.getImage("demo/logo.png"));

		write("src.client/demo/logo.png", "old");
		// The build first copies logo.png into work/client, so the update below can change both
		// copies.
		call("build", "demo", false);
		call("updateClientResource", "demo", "demo/logo.png", "new".getBytes());

		assertEquals("new", Files.readString(home.resolve("apps/demo/src.client/demo/logo.png")));
		// updateClientResource writes the source file and the built copy.
		assertEquals("new", Files.readString(home.resolve("apps/demo/work/client/demo/logo.png")));
		// A path that leaves the client sources is refused.
		assertThrows(IllegalArgumentException.class, () -> call("updateClientResource", "demo", "../config.xml", "new".getBytes()));
		// A resource that does not exist is refused as well, so this call only changes existing
		// files.
		assertThrows(IllegalArgumentException.class, () -> call("updateClientResource", "demo", "demo/missing.png", "new".getBytes()));
	}

	/**
	 * An external application is known as such and removed from the list; a move is refused for
	 * locked files and into the applications folder, not into a sibling of it, where adding it
	 * as external application takes the trial branch; the cleanup drops missing locations.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testExternalApplications() throws Throwable
	{
		// write normalises the path, so ../../ext lands in the home's ext folder, outside apps.
		write("../../ext/extern/config.xml", "<application/>");
		write("../../ext/other/config.xml", "<application/>");
		// ext includes extern and other. gone names a folder that does not exist.
		Files.writeString(home.resolve("rad/server/apps.xml"), "<apps><dir location=\"" + home.resolve("ext") + "\"><include name=\"extern\"/><include name=\"other\"/></dir>"
				+ "<dir location=\"" + home.resolve("gone") + "\"/></apps>");

		assertTrue((Boolean)call("isExternalApplication", "extern"));
		assertFalse((Boolean)call("isExternalApplication", "demo"));
		// Removal returns TRUE and affects only extern, so other stays external.
		assertEquals(Boolean.TRUE, call("removeExternalApplication", "extern"));
		assertFalse((Boolean)call("isExternalApplication", "extern"));
		assertTrue((Boolean)call("isExternalApplication", "other"));

		call("cleanupConfiguration");

		// cleanupConfiguration removes the location that no longer exists from apps.xml.
		assertFalse(Files.readString(home.resolve("rad/server/apps.xml")).contains("gone"));

		call("lockWorkScreen", "demo", "demo.Screen");

		// A move is refused while demo holds a lock. Only the refusal is checked, not its
		// exception type.
		assertThrows(Exception.class, () -> call("moveApplicationToDirectory", "demo", home.resolve("moved").toString()));

		call("unlockWorkScreen", "demo", "demo.Screen");

		// A target inside the applications folder is refused with this message.
		assertEquals("Don't move application into another application!",
					 assertThrows(Exception.class, () -> call("moveApplicationToDirectory", "demo", home.resolve("apps/other").toString())).getMessage());
		// apps-old is a sibling of apps, so the move is carried out and the error comes only from
		// adding it as an external application.
		assertEquals("Adding external application failed!",
					 assertThrows(Exception.class, () -> call("moveApplicationToDirectory", "demo", home.resolve("apps-old").toString())).getMessage());
		assertTrue(Files.exists(home.resolve("apps-old/demo/config.xml")));
		// demo's files end up in apps-old, and apps.xml does not exist after the failed add.
		assertFalse(Files.exists(home.resolve("rad/server/apps.xml")));
	}

	/**
	 * The calls that need a licence feature refuse without it.
	 */
	@Test
	public void testLicenceGuardedCalls()
	{
		// Each of these calls needs a licence feature and throws SecurityException without it.
		assertThrows(SecurityException.class, () -> call("getRecompileFile", "demo"));
		assertThrows(SecurityException.class, () -> call("setMobilePreviewScreen", "demo", "demo.Screen"));
		assertThrows(SecurityException.class, () -> call("reloadHtml5", "demo"));
		assertThrows(SecurityException.class, () -> call("reloadMenu", "demo"));
	}

	/**
	 * The server object <code>settings</code> is reached by name: nothing is configured and a
	 * converter of the service that the setting points at the test's endpoint is valid.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testSettingsByName() throws Throwable
	{
		// Port 0 lets the system pick a free port, which is read back from getAddress.
		HttpServer converter = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler reads the whole request body and answers with a minimal PDF. A response
		// length of 0 means the body is sent chunked, with no fixed length.
		converter.createContext("/toPDF/services/Convert", pExchange ->
		{
			pExchange.getRequestBody().readAllBytes();
			pExchange.sendResponseHeaders(200, 0);
			pExchange.getResponseBody().write("%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1));
			pExchange.close();
		});
		converter.start();

		// The service property points the converter at this local endpoint and is cleared in
		// finally.
		System.setProperty(PdfConverter.PROPERTY_SERVICE, "http://127.0.0.1:" + converter.getAddress().getPort());

		try
		{
			// The server object settings is called by name on the same connection.
			assertFalse((Boolean)con.call("settings", "isToPDFConfigured"));
			// null from validateToPDFUrl means the URL is accepted.
			assertNull(con.call("settings", "validateToPDFUrl", "http://topdf.example/toPDF/services/Convert"));
		}
		finally
		{
			System.clearProperty(PdfConverter.PROPERTY_SERVICE);
			converter.stop(0);
		}
	}

	/**
	 * The metadata of a REST service, JSON formatting, the pgAdmin settings, log levels, ignore
	 * options and the default states of DB storages.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testServicesAndSettings() throws Throwable
	{
		List<String> liRequests = new ArrayList<String>();

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/services/rest/demo/Screen/data/customer", pExchange ->
		{
			// Records the method, the query and the Authorization header, so the exact request can
			// be compared afterwards.
			liRequests.add(pExchange.getRequestMethod() + " " + pExchange.getRequestURI().getQuery() + " " + pExchange.getRequestHeaders().getFirst("Authorization"));

			byte[] byJson = "{\"columnMetaData\":[{\"name\":\"ID\",\"typeIdentifier\":4}],\"primaryKeyColumnNames\":[\"ID\"]}".getBytes(StandardCharsets.UTF_8);
			pExchange.getResponseHeaders().add("Content-Type", "application/json");
			// The response length is given exactly, so the body is not sent chunked.
			pExchange.sendResponseHeaders(200, byJson.length);
			pExchange.getResponseBody().write(byJson);
			pExchange.close();
		});
		server.start();

		try
		{
			// The metadata is read from the local endpoint, whose answer names one column ID as
			// the primary key.
			MetaData metaData = (MetaData)call("getRestMetaData", "http://127.0.0.1:" + server.getAddress().getPort() + "/services/rest/demo/Screen/data/customer");

			assertArrayEquals(new String[] {"ID"}, metaData.getColumnNames());
			assertArrayEquals(new String[] {"ID"}, metaData.getPrimaryKeyColumnNames());
			// Exactly one OPTIONS request is made. It carries the two login flags as query
			// parameters and Basic authentication with a single space as user name and
			// BYPASS_PASSWORD as password.
			assertEquals(List.of("OPTIONS client.visionx.bypasslogin=true&client.visionx.applogin=true Basic " + Base64.getEncoder().encodeToString((" :" + AppSecurityManager.BYPASS_PASSWORD).getBytes())), liRequests);
		}
		finally
		{
			server.stop(0);
		}

		// formatJson indents by two spaces. Carriage returns are removed, so the platform's line
		// separator does not affect the comparison.
		assertEquals("{\n  \"a\" : 1\n}", ((String)call("formatJson", "{\"a\":1}")).replace("\r", ""));

		// An SQLite file in the home takes the place of pgAdmin's database.
		String sUrl = "jdbc:sqlite:" + home.resolve("pgadmin4.db");

		try (Connection con = DriverManager.getConnection(sUrl))
		{
			// The SERVER table has the columns that configurePgAdmin fills.
			con.createStatement().execute("CREATE TABLE SERVER (ID INTEGER PRIMARY KEY, USER_ID INTEGER, SERVERGROUP_ID INTEGER, NAME TEXT, HOST TEXT, PORT INTEGER,"
										  + " MAINTENANCE_DB TEXT, USERNAME TEXT, PASSWORD TEXT, SSL_MODE TEXT, COMMENT TEXT, SAVE_PASSWORD INTEGER)");
			// An old row that the call must replace, since exactly one row, named demo, is
			// expected afterwards.
			con.createStatement().execute("INSERT INTO SERVER (NAME) VALUES ('old')");
		}

		Bean bean = new Bean();
		bean.put("HOST", "localhost");
		bean.put("PORT", "5432");
		bean.put("USERNAME", "admin");
		bean.put("PASSWORD", "secret");

		// The arguments are the database file, the name given to the server row, and the
		// connection settings.
		call("configurePgAdmin", home.resolve("pgadmin4.db").toString(), "demo", bean);

		try (Connection con = DriverManager.getConnection(sUrl);
			 ResultSet res = con.createStatement().executeQuery("SELECT NAME, HOST, PORT, MAINTENANCE_DB, USERNAME, PASSWORD, SSL_MODE, COMMENT FROM SERVER"))
		{
			assertTrue(res.next());
			// PORT is given as a string and read back with getInt. MAINTENANCE_DB stays null,
			// while SSL_MODE prefer and COMMENT VisionX are filled in by the call.
			assertEquals("demo localhost 5432 null admin secret prefer VisionX", res.getString(1) + " " + res.getString(2) + " " + res.getInt(3) + " " + res.getString(4)
						 + " " + res.getString(5) + " " + res.getString(6) + " " + res.getString(7) + " " + res.getString(8));
			assertFalse(res.next());
		}

		call("setLogLevel", Map.of("demo.logger", LogLevel.ERROR));

		// LogLevel.ERROR maps to java.util.logging's SEVERE.
		assertEquals(Level.SEVERE, Logger.getLogger("demo.logger").getLevel());

		List<Boolean> liBuilt = new ArrayList<Boolean>();
		// The listener records the compiled flag of every built event of demo.
		AppManager.getInstance("demo").eventBuilt().addListener((IBuiltListener)(pClass, pCompiled) -> liBuilt.add(pCompiled));

		call("setIgnoreOption", "demo", "IGNORE_OPTION_REOPEN", true);
		call("clearMetaDataCacheAndReopenScreen", "demo", "demo.Screen");
		call("setIgnoreOption", "demo", "IGNORE_OPTION_REOPEN", false);
		call("clearMetaDataCacheAndReopenScreen", "demo", "demo.Screen");

		// Over both reopen calls exactly one built event fires, and its compiled flag is false.
		assertEquals(List.of(Boolean.FALSE), liBuilt);

		// The DB storage defaults are static and shared with other tests, so the old states are
		// saved here and put back at the end.
		Object bStates = call("getDBStorageStates");

		call("setDBStorageStates", new boolean[] {false, true, false});

		assertArrayEquals(new boolean[] {false, true, false}, (boolean[])call("getDBStorageStates"));
		// After the new states are set, automatic link references are off by default.
		assertFalse(DBStorage.isDefaultAutoLinkReference());

		call("setDBStorageStates", bStates);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Creates an open connection of user admin to studio: a new session.
	 *
	 * @return the connection
	 * @throws Throwable if opening fails
	 */
	private MasterConnection connect() throws Throwable
	{
		// Every call opens a new session on the shared server as admin of studio.
		MasterConnection connection = new MasterConnection(new DirectServerConnection(server));
		connection.setApplicationName("studio");
		connection.setUserName("admin");
		connection.setPassword("secret");
		connection.open();

		return connection;
	}

	/**
	 * Calls a method of the server object <code>resourceAccess</code>.
	 *
	 * @param pMethod the method name
	 * @param pParams the parameters
	 * @return the result
	 * @throws Throwable if the call fails
	 */
	private Object call(String pMethod, Object... pParams) throws Throwable
	{
		// All calls go through the connection, the same way the client reaches resourceAccess.
		return con.call("resourceAccess", pMethod, pParams);
	}

	/**
	 * Runs code in a call of a session of the application <code>demo</code>, as its preview does.
	 *
	 * @param <T> the result type
	 * @param pCode the code
	 * @return the result
	 * @throws Exception if the code fails
	 */
	private <T> T inDemo(Callable<T> pCode) throws Exception
	{
		// The proxy answers only getApplicationName, with demo. Every other method returns null,
		// and a method with a primitive return type would then fail when the proxy unboxes it.
		ISession session = (ISession)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ISession.class},
															(pProxy, pMethod, pArgs) -> "getApplicationName".equals(pMethod.getName()) ? "demo" : null);
		// An anonymous SessionContext whose getSession returns the proxy session of demo.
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
			return pCode.call();
		}
		finally
		{
			// Released in finally, so the context ends even when pCode throws.
			context.release();
		}
	}

	/**
	 * Writes a file of the application <code>demo</code>.
	 *
	 * @param pPath the path below the application directory
	 * @param pContent the content
	 * @throws Exception if writing fails
	 */
	private void write(String pPath, String pContent) throws Exception
	{
		// normalize resolves the .. parts, so paths like ../studio or ../../ext end up outside
		// apps/demo on purpose.
		Path path = home.resolve("apps/demo").resolve(pPath).normalize();

		Files.createDirectories(path.getParent());
		Files.writeString(path, pContent);
	}

	/**
	 * Opens a storage of the table <code>CUSTOMER</code>.
	 *
	 * @param pDBAccess the database access
	 * @return the storage
	 * @throws Exception if opening fails
	 */
	private DBStorage openStorage(DBAccess pDBAccess) throws Exception
	{
		DBStorage storage = new DBStorage();
		storage.setDBAccess(pDBAccess);
		storage.setWritebackTable("CUSTOMER");
		// The storage is opened on the CUSTOMER table through the given access. Its metadata is
		// what the cache tests compare.
		storage.open();

		return storage;
	}

}	// ResourceAccessTest
