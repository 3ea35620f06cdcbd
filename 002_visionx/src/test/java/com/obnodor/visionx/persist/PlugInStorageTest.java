/*
 * Each test starts from a clean state. setUp wipes the shared H2 in-memory database, recreates
 * USERS and writes minimal server, VisionX and demo configuration into a per-test home. It then
 * opens a MasterConnection over a DirectServerConnection, so remote calls reach the server in
 * process. Archives are built on the fly by zip; zipAddOn and pluginJar compile PLUGIN with the
 * JDK compiler, so install code runs real SQL on demo's database. Results are checked through
 * files under the home and through conDatabase, which sees the session's tables. tearDown closes
 * the session before the database.
 */
package com.obnodor.visionx.persist;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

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
import com.obnodor.util.SecureHash;
import com.obnodor.visionx.Session;

import jvx.rad.io.RemoteFileHandle;
import jvx.rad.model.ModelException;
import jvx.rad.model.SortDefinition;
import jvx.rad.model.condition.Equals;
import jvx.rad.remote.MasterConnection;
import jvx.rad.type.bean.Bean;
import jvx.rad.type.bean.IBean;

/**
 * Tests the add-ons of VisionX and the modules of an application <code>demo</code> with small
 * archives built here, through a session of <code>demo</code> whose users and plug-in tables
 * are in its H2 database. The plug-in class is compiled into a jar of the archives: it creates
 * a table with its name on install and drops it on uninstall.
 */
public class PlugInStorageTest
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the source of the plug-in class. */
	private static final String PLUGIN = "import com.obnodor.visionx.api.addon.*; import com.obnodor.visionx.api.module.*;"
										 + "public class Plugin implements IAddOn, IModule, IUpdatableModule {"
										 + "public void install(IAddOnContext c) throws Exception { c.getDBConnection().executeStatement(\"CREATE TABLE \" + c.getName() + \" (ID INT)\"); }"
										 + "public void uninstall(IAddOnContext c) throws Exception { c.getDBConnection().executeStatement(\"DROP TABLE \" + c.getName()); }"
										 + "public void install(IModuleContext c) throws Exception { c.getDBConnection().executeStatement(\"CREATE TABLE \" + c.getName() + \" (ID INT)\"); }"
										 + "public void uninstall(IModuleContext c) throws Exception { c.getDBConnection().executeStatement(\"DROP TABLE \" + c.getName()); }"
										 + "public void update(IModuleContext c, jvx.rad.type.bean.IBean o, jvx.rad.type.bean.IBean n) throws Exception {"
										 + " c.getDBConnection().executeStatement(\"INSERT INTO \" + c.getName() + \" VALUES (\" + n.get(\"ID\") + \")\"); } }";

	/** the program's home. */
	@TempDir
	Path home;

	/** the database of demo, kept open while the test runs. */
	private Connection conDatabase;

	/** the connection of user admin to demo. */
	private MasterConnection connection;

	/** the add-ons folder of VisionX. */
	private File fiAddOns;

	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * Creates VisionX's zone, the application demo with its database and opens a session.
	 *
	 * @throws Throwable if creating fails
	 */
	@BeforeEach
	public void setUp() throws Throwable
	{
		// This connection uses the same URL as demo's datasource and keeps the database alive
		// during the test.
		conDatabase = DriverManager.getConnection("jdbc:h2:mem:plugintest", "sa", "");
		// DROP ALL OBJECTS starts each test from an empty database, even if the named in-memory
		// database outlived the previous test through another connection.
		conDatabase.createStatement().execute("DROP ALL OBJECTS; CREATE TABLE USERS (USERNAME VARCHAR(20), PASSWORD VARCHAR(20)); INSERT INTO USERS VALUES ('admin', 'secret')");

		write("rad/server/config.xml", "<server/>");
		write("rad/apps/visionx/config.xml", "<application/>");
		write("apps/demo/config.xml", "<application><securitymanager><class>" + DBSecurityManager.class.getName() + "</class></securitymanager>"
									  + "<lifecycle><mastersession>" + Session.class.getName() + "</mastersession></lifecycle>"
									  + "<datasource><db name=\"demo\"><url>jdbc:h2:mem:plugintest</url><username>sa</username><password></password>"
									  + "<securitymanager>Y</securitymanager></db></datasource></application>");

		System.setProperty(Configuration.PROPERTY_HOME, home.toString());
		System.setProperty(Configuration.PROPERTY_APPLICATIONS, home.resolve("apps").toString());

		// The add-on tests place and read archives in this folder under VisionX's application
		// folder.
		fiAddOns = home.resolve("rad/apps/visionx/addons").toFile();
		fiAddOns.mkdirs();

		// The server runs in the same JVM, so no network or port is involved.
		connection = new MasterConnection(new DirectServerConnection(new Server()));
		connection.setApplicationName("demo");
		connection.setUserName("admin");
		connection.setPassword("secret");
		// Opening logs in through DBSecurityManager against USERS, so it must come after the
		// properties and files are in place.
		connection.open();
	}

	/**
	 * Closes the session and restores the configuration.
	 *
	 * @throws Throwable if closing fails
	 */
	@AfterEach
	public void tearDown() throws Throwable
	{
		// The session is closed before the database it uses.
		connection.close();
		conDatabase.close();

		System.clearProperty(Configuration.PROPERTY_HOME);
		System.clearProperty(Configuration.PROPERTY_APPLICATIONS);
	}

	/**
	 * Pending archives are listed as not installed, installed ones with their hash as installed,
	 * with the values of addon.xml; archives without addon.xml are skipped. Only INSTALLED is
	 * limited to Y and N.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testListAddOns() throws Exception
	{
		zip(new File(fiAddOns, "a.zip"), "addon.xml", "<addon><name>A</name><version>1.0</version><author>Ann</author><copyright>(c) Ann</copyright></addon>",
			"doc/a.pdf", "pdf");
		// The name.ok.suffix form marks b as installed, and the file's path appears as PATH.
		zip(new File(fiAddOns, "b.ok.0123"), "addon.xml", "<addon><name>B</name><class>b.B</class><doc>http://b</doc></addon>");
		// c.zip (module.xml) and d.zip (build.xml only) have no addon.xml, so they are not listed.
		zip(new File(fiAddOns, "c.zip"), "module.xml", "<module><name>C</name></module>");
		zip(new File(fiAddOns, "d.zip"), "build.xml", "<project/>");

		AddOnStorage storage = new AddOnStorage();
		storage.open();

		// Null filter, sorted by NAME, from row 0; -1 fetches all rows.
		List<IBean> liRows = storage.fetchBean(null, new SortDefinition(new String[] {"NAME"}), 0, -1);

		assertEquals(2, liRows.size());
		assertRow(liRows.get(0), "NAME", "A", "VERSION", "1.0", "AUTHOR", "Ann", "COPYRIGHT", "(c) Ann", "CLASS", null, "DOC", "file://a.pdf", "INSTALLED", "N");
		assertRow(liRows.get(1), "NAME", "B", "CLASS", "b.B", "DOC", "http://b", "INSTALLED", "Y", "PATH", new File(fiAddOns, "b.ok.0123").getPath());
		assertArrayEquals(new Object[] {"Y", "N"}, storage.getMetaData().getColumnMetaData("INSTALLED").getAllowedValues());
		assertTrue(storage.getMetaData().getColumnMetaData("CLASS").isNullable());
	}

	/**
	 * An add-on comes in through the session: its install target and class run on demo's
	 * database, it is renamed with its hash and asks for a restart; the same archive again
	 * changes nothing, a name outside the folder and a failing install are refused.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testInstallAddOn() throws Throwable
	{
		// The archive is built in the home, outside the add-ons folder, and reaches that folder
		// only through the session.
		File fiTool = zipAddOn(home, "tool.zip", "Tool");
		// The archive's MD5 becomes the suffix of its name after install: tool.zip becomes
		// tool.ok.<hash>.
		String sHash = SecureHash.getHash("MD5", Files.readAllBytes(fiTool.toPath()));

		// One call sends two remote calls in order, insertArchive with the file handle and then
		// isRestart with no arguments; oaResult holds their results by position.
		Object[] oaResult = connection.call(new String[] {"addOns", "addOns"}, new String[] {"insertArchive", "isRestart"},
											new Object[][] {{new RemoteFileHandle(fiTool)}, null});

		// The install target set visionx.restart to true, so isRestart answers true.
		assertEquals(Boolean.TRUE, oaResult[1]);
		// The marker written by the touch task is deleted here, so the next step can show that
		// install did not run again.
		assertTrue(home.resolve("Tool.installed").toFile().delete());
		// The plug-in names its table after the add-on; H2 upper-cases unquoted names, so Tool
		// becomes TOOL.
		assertTrue(hasTable("TOOL"));
		// The renamed archive is the only file in the folder.
		assertEquals(List.of("tool.ok." + sHash), List.of(fiAddOns.list()));

		connection.call("addOns", "insertArchive", new RemoteFileHandle(fiTool));

		// No marker appears, so installing the same archive again ran nothing.
		assertFalse(home.resolve("Tool.installed").toFile().exists());
		assertEquals(List.of("tool.ok." + sHash), List.of(fiAddOns.list()));

		// The file name climbs out of the add-ons folder with "..", while the content is the valid
		// archive; only the name causes the refusal.
		RemoteFileHandle handle = new RemoteFileHandle("../outside.zip");
		handle.setContent(fiTool);

		assertThrows(ModelException.class, () -> connection.call("addOns", "insertArchive", handle));

		// The install target's fail task makes this archive's installation fail.
		File fiBroken = zip(home.resolve("broken.zip").toFile(), "addon.xml", "<addon><name>Broken</name></addon>",
							"build.xml", "<project><target name=\"install\"><fail message=\"broken\"/></target><target name=\"uninstall\"/></project>");

		// The error message quotes the archive's file name.
		assertEquals("Installation of AddOn 'broken.zip' failed!",
					 assertThrows(ModelException.class, () -> connection.call("addOns", "insertArchive", new RemoteFileHandle(fiBroken))).getMessage());
		// The failed archive leaves nothing behind in the add-ons folder.
		assertEquals(List.of("tool.ok." + sHash), List.of(fiAddOns.list()));
	}

	/**
	 * Deleting the row of an installed add-on runs its uninstall target and class and removes
	 * the archive; a pending archive is installed by checkAddOns.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testUninstallAddOn() throws Throwable
	{
		connection.call("addOns", "insertArchive", new RemoteFileHandle(zipAddOn(home, "tool.zip", "Tool")));

		RemoteDataSource dataSource = new RemoteDataSource(connection);
		dataSource.open();

		// A remote book named addOns opens on the server's storage. delete removes the current
		// row, which is Tool, the only add-on.
		RemoteDataBook rdbAddOns = new RemoteDataBook();
		rdbAddOns.setDataSource(dataSource);
		rdbAddOns.setName("addOns");
		rdbAddOns.open();
		rdbAddOns.delete();

		assertEquals(0, fiAddOns.list().length);
		// The marker is gone, so the uninstall target ran; the test itself did not delete it this
		// time.
		assertFalse(home.resolve("Tool.installed").toFile().exists());
		// The plug-in's uninstall dropped TOOL.
		assertFalse(hasTable("TOOL"));

		// Written straight into the add-ons folder without ".ok.", so it counts as pending; its
		// build.xml has only an install target.
		File fiPending = zip(new File(fiAddOns, "pending.zip"), "addon.xml", "<addon><name>Pending</name></addon>",
							 "build.xml", "<project><target name=\"install\"><touch file=\"" + home.resolve("Pending.installed") + "\"/></target></project>");
		// The hash is taken before checkAddOns renames the file.
		String sHash = SecureHash.getHash("MD5", Files.readAllBytes(fiPending.toPath()));

		// A static call outside any session, which installs pending archives.
		AddOnStorage.checkAddOns();

		assertTrue(home.resolve("Pending.installed").toFile().exists());
		assertEquals(List.of("pending.ok." + sHash), List.of(fiAddOns.list()));
	}

	/**
	 * Modules of demo: a plain module brings files, a server source that gets demo's session
	 * class, a merged translation and a VisionX jar; a module with a class is installed with its
	 * own metadata, an installed name is refused, a failed install leaves no files (nor VisionX jars). Both are
	 * listed, updated, reinstalled and uninstalled again.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testModules() throws Throwable
	{
		// An existing German translation, so that the module's entry has something to merge into.
		write("apps/demo/src.client/demo/translation_de.xml", properties("Bye", "Tschuess"));

		// First has no class and sort 2. Entries under files/ land in the application folder
		// (files/src.server/demo/Extra.java becomes apps/demo/src.server/demo/Extra.java),
		// language/ is merged into the translations and visionx/first.jar goes to libs/module.
		File fiFirst = zip(home.resolve("first.zip").toFile(), "module.xml", "<module><name>First</name><version>1</version><author>Ann</author><sort>2</sort></module>",
						   "files/src.server/demo/Extra.java", "package demo; public class Extra extends Session {}",
						   "files/src.client/demo/extra.txt", "x", "language/translation_de.xml", properties("Hello", "Hallo"),
						   "visionx/first.jar", "jar");
		// Orders has the class Plugin inside lib/plugin.jar and sort 1, so it is listed before
		// First.
		File fiSecond = zip(home.resolve("second.zip").toFile(), "module.xml", "<module><name>Orders</name><class>Plugin</class><sort>1</sort></module>",
							"lib/plugin.jar", pluginJar(home), "files/src.client/demo/second.txt", "y");

		// The application name comes before the file handle.
		connection.call("modules", "insertArchive", "demo", new RemoteFileHandle(fiFirst));

		assertEquals(Boolean.TRUE, connection.call("modules", "isRestart"));
		// The plain name Session in the module source is replaced by demo's session class name.
		assertTrue(read("apps/demo/src.server/demo/Extra.java").contains("extends " + Session.class.getName()));
		// The (?s) flag lets the dots cross line breaks; both keys must be present, in either
		// order.
		assertTrue(read("apps/demo/src.client/demo/translation_de.xml").matches("(?s).*Tschuess.*Hallo.*|.*Hallo.*Tschuess.*"));
		assertEquals("jar", read("apps/demo/libs/module/first.jar"));

		// Installing runs Plugin.install(IModuleContext), which creates the ORDERS table.
		connection.call("modules", "insertArchive", "demo", new RemoteFileHandle(fiSecond));

		assertTrue(hasTable("ORDERS"));
		// First is already installed, so installing it again is refused.
		assertThrows(ModelException.class, () -> connection.call("modules", "insertArchive", "demo", new RemoteFileHandle(fiFirst)));

		// The translation "<properties>" is malformed XML. It makes the install fail, and the
		// archive's files and jar must not remain afterwards.
		File fiBroken = zip(home.resolve("broken.zip").toFile(), "module.xml", "<module><name>Broken</name></module>",
							"files/src.client/demo/broken.txt", "z", "visionx/broken.jar", "jar", "language/translation_de.xml", "<properties>");

		assertThrows(ModelException.class, () -> connection.call("modules", "insertArchive", "demo", new RemoteFileHandle(fiBroken)));
		assertFalse(home.resolve("apps/demo/src.client/demo/broken.txt").toFile().exists());
		assertFalse(home.resolve("apps/demo/libs/module/broken.jar").toFile().exists());

		// Filtered to demo, unsorted, from row 0; -1 fetches all rows.
		List<?> liRows = (List<?>)connection.call("modules", "fetchBean", new Equals("APPL_ID", "demo"), null, Integer.valueOf(0), Integer.valueOf(-1));

		assertEquals(2, liRows.size());
		// Rows come ordered by SORT, so Orders (1) comes before First (2); SORT arrives as a Long.
		assertRow((IBean)liRows.get(0), "NAME", "Orders", "CLASS", "Plugin", "SORT", Long.valueOf(1));
		assertRow((IBean)liRows.get(1), "NAME", "First", "VERSION", "1", "AUTHOR", "Ann", "CLASS", null, "SORT", Long.valueOf(2));

		// New values with ID 7 and no old values; Plugin.update inserts n.get("ID") into ORDERS.
		Bean bean = new Bean();
		bean.put("ID", Integer.valueOf(7));

		// updateModules returns false here; the row with ID 7 shows that the plug-in's update ran.
		assertEquals(Boolean.FALSE, connection.call("modules", "updateModules", "demo", null, bean));
		assertTrue(conDatabase.createStatement().executeQuery("SELECT * FROM ORDERS WHERE ID = 7").next());
		// Reinstalling drops and recreates ORDERS, so the row inserted above is gone.
		assertEquals(Boolean.FALSE, connection.call("modules", "reinstallModules", "demo"));
		assertFalse(conDatabase.createStatement().executeQuery("SELECT * FROM ORDERS").next());

		// fetch returns raw rows, which delete accepts; both modules are removed one by one.
		for (Object oRow : ((List<?>)connection.call("modules", "fetch", new Equals("APPL_ID", "demo"), null, Integer.valueOf(0), Integer.valueOf(-1))).subList(0, 2))
		{
			connection.call("modules", "delete", oRow);
		}

		assertFalse(hasTable("ORDERS"));
		// Only the original translation file remains; extra.txt and second.txt are removed.
		assertEquals(List.of("translation_de.xml"), List.of(home.resolve("apps/demo/src.client/demo").toFile().list()));
		// The src.server/demo folder added by First is removed entirely.
		assertFalse(home.resolve("apps/demo/src.server/demo").toFile().exists());
		assertEquals(0, home.resolve("apps/demo/libs/module").toFile().list().length);
		// The libs/module and modules folders are left empty.
		assertEquals(0, home.resolve("apps/demo/modules").toFile().list().length);
	}

	//****************************************************************
	// Helpers
	//****************************************************************

	/**
	 * Writes a file below the home.
	 *
	 * @param pPath the path below the home
	 * @param pContent the content
	 * @throws Exception if writing fails
	 */
	private void write(String pPath, String pContent) throws Exception
	{
		// The parent folders are created first; an existing file is overwritten.
		Files.createDirectories(home.resolve(pPath).getParent());
		Files.writeString(home.resolve(pPath), pContent);
	}

	/**
	 * Reads a file below the home.
	 *
	 * @param pPath the path below the home
	 * @return the content
	 * @throws Exception if reading fails
	 */
	private String read(String pPath) throws Exception
	{
		return Files.readString(home.resolve(pPath));
	}

	/**
	 * Writes a zip archive.
	 *
	 * @param pFile the archive
	 * @param pEntries entry names, each followed by its content: a text or bytes
	 * @return the archive
	 * @throws Exception if writing fails
	 */
	public static File zip(File pFile, Object... pEntries) throws Exception
	{
		// newOutputStream replaces any existing file, and closing the ZipOutputStream finishes the
		// last entry.
		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(pFile.toPath())))
		{
			for (int i = 0; i < pEntries.length; i += 2)
			{
				// pEntries is read as name/content pairs; a slash in a name makes a nested entry.
				zos.putNextEntry(new ZipEntry((String)pEntries[i]));
				// String content is encoded with the platform default charset. Anything else is
				// cast to byte[], so other types throw ClassCastException.
				zos.write(pEntries[i + 1] instanceof String ? ((String)pEntries[i + 1]).getBytes() : (byte[])pEntries[i + 1]);
			}
		}

		return pFile;
	}

	/**
	 * Writes an add-on archive with the plug-in class: its install target asks for a restart
	 * and creates <code>&lt;name&gt;.installed</code> in the home, its uninstall target deletes it.
	 *
	 * @param pHome the home
	 * @param pFileName the archive's path in the home
	 * @param pName the add-on name
	 * @return the archive, in the home
	 * @throws Exception if writing fails
	 */
	public static File zipAddOn(Path pHome, String pFileName, String pName) throws Exception
	{
		// The marker is an absolute path in the home: the name Tool gives home/Tool.installed.
		String sMarker = pHome.resolve(pName + ".installed").toString();

		// The install target sets visionx.restart, which testInstallAddOn reads back through
		// isRestart.
		return zip(pHome.resolve(pFileName).toFile(), "addon.xml", "<addon><name>" + pName + "</name><class>Plugin</class></addon>", "lib/plugin.jar", pluginJar(pHome),
				   "build.xml", "<project><target name=\"install\"><property name=\"visionx.restart\" value=\"true\"/><touch file=\"" + sMarker + "\"/></target>"
								+ "<target name=\"uninstall\"><delete file=\"" + sMarker + "\"/></target></project>");
	}

	/**
	 * Compiles the plug-in class into a jar.
	 *
	 * @param pHome the home, where it is compiled
	 * @return the jar
	 * @throws Exception if compiling fails
	 */
	private static byte[] pluginJar(Path pHome) throws Exception
	{
		// Each call gets a new folder inside the home, which is removed with the TempDir.
		Path pathClasses = Files.createTempDirectory(pHome, "plugin");
		Files.writeString(pathClasses.resolve("Plugin.java"), PLUGIN);

		// run returns 0 on success. The test JVM's class path makes the add-on and module
		// interfaces resolvable; without -d, Plugin.class is written next to its source.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), pathClasses.resolve("Plugin.java").toString()));

		// The jar is a plain zip with Plugin.class at its root, in the default package, without a
		// manifest.
		File fiJar = zip(pathClasses.resolve("plugin.jar").toFile(), "Plugin.class", Files.readAllBytes(pathClasses.resolve("Plugin.class")));

		return Files.readAllBytes(fiJar.toPath());
	}

	/**
	 * Creates XML properties with one entry.
	 *
	 * @param pKey the key
	 * @param pValue the value
	 * @return the XML
	 * @throws Exception if writing fails
	 */
	private static String properties(String pKey, String pValue) throws Exception
	{
		java.util.Properties properties = new java.util.Properties();
		properties.setProperty(pKey, pValue);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// storeToXML without an encoding writes UTF-8, which matches the decoding below.
		properties.storeToXML(out, null);

		return out.toString("UTF-8");
	}

	/**
	 * Gets whether demo's database has a table.
	 *
	 * @param pName the table name
	 * @return <code>true</code> if it exists
	 * @throws Exception if reading fails
	 */
	private boolean hasTable(String pName) throws Exception
	{
		// The name is an exact pattern match, and H2 stores unquoted names in upper case, so
		// callers pass TOOL or ORDERS.
		return conDatabase.getMetaData().getTables(null, null, pName, null).next();
	}

	/**
	 * Checks values of a row.
	 *
	 * @param pRow the row
	 * @param pNamesAndValues column names, each followed by its expected value
	 */
	private static void assertRow(IBean pRow, Object... pNamesAndValues)
	{
		for (int i = 0; i < pNamesAndValues.length; i += 2)
		{
			// The column name is the failure message, so a mismatch shows which value was wrong.
			assertEquals(pNamesAndValues[i + 1], pRow.get((String)pNamesAndValues[i]), (String)pNamesAndValues[i]);
		}
	}

}	// PlugInStorageTest
