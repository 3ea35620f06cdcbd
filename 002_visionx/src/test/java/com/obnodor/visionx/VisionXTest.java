/*
 * Builds one VisionX client for the whole class and logs it in to the application demo on an
 * in-process server, configured through a temporary home. An H2 in-memory database holds the USERS
 * table. demo's config.xml names DBSecurityManager and Session and points at that same database. A
 * copied class file and a text file sit in demo's work/client folder for the class loader test.
 * Tests share the static visionX instance for its connection, language and translations; the
 * search panel tests build their own MemDataBooks. The database connection must stay open until
 * tearDown.
 */
package com.obnodor.visionx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Enumeration;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obnodor.apps.components.ClearFilterButton;
import com.obnodor.apps.components.FilterEditor;
import com.obnodor.rad.model.mem.MemDataBook;
import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.security.DBSecurityManager;
import com.obnodor.rad.ui.swing.impl.SwingApplication;
import com.obnodor.visionx.components.ApplicationSearchPanel;
import com.obnodor.visionx.loader.DirectClassLoader;

import jvx.rad.application.genui.UILauncher;
import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.IDataBook.SelectionMode;
import jvx.rad.model.ModelException;
import jvx.rad.model.condition.Equals;
import jvx.rad.remote.MasterConnection;

/**
 * Tests the VisionX client behind the licence check: it logs in to an application
 * <code>demo</code> of a server with the framework's plain session manager, whose users are in
 * its H2 database and whose built client part has a class and a resource (needs a display, e.g.
 * Xvfb).
 */
public class VisionXTest
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the program's home. */
	@TempDir
	static Path home;

	/** the database of the users, kept open while the test runs. */
	private static Connection conDatabase;

	/** the application. */
	private static VisionX visionX;

	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * Creates the application <code>demo</code> and starts VisionX on it as user admin.
	 *
	 * @throws Throwable if the start fails
	 */
	@BeforeAll
	public static void setUp() throws Throwable
	{
		// H2 keeps a named in-memory database only while some connection to it is open, so this
		// connection keeps the USERS rows alive for the server, which uses the same URL.
		conDatabase = DriverManager.getConnection("jdbc:h2:mem:visionxtest", "sa", "");
		// H2 runs both statements, separated by a semicolon, in one execute call.
		conDatabase.createStatement().execute("CREATE TABLE USERS (USERNAME VARCHAR(20), PASSWORD VARCHAR(20)); INSERT INTO USERS VALUES ('admin', 'secret')");

		// The class name becomes a path: com.obnodor.visionx.LaunchMode maps to
		// apps/demo/work/client/com/obnodor/visionx/LaunchMode.class.
		Path pathClass = home.resolve("apps/demo/work/client/" + LaunchMode.class.getName().replace('.', '/') + ".class");

		// The server needs a config.xml under rad/server, even an empty one.
		Files.createDirectories(home.resolve("rad/server"));
		Files.createDirectories(pathClass.getParent());
		Files.writeString(home.resolve("rad/server/config.xml"), "<server/>");
		// text.txt is the resource that testDirectClassLoader expects to read back as "hello".
		Files.writeString(home.resolve("apps/demo/work/client/text.txt"), "hello");
		// Copies the already compiled bytes of LaunchMode from the test class path.
		// getResourceAsStream resolves the name relative to that class's package.
		Files.write(pathClass, LaunchMode.class.getResourceAsStream("LaunchMode.class").readAllBytes());
		// The datasource URL is the one conDatabase uses, so the security manager checks logins
		// against the USERS rows created above.
		Files.writeString(home.resolve("apps/demo/config.xml"),
				"<application><securitymanager><class>" + DBSecurityManager.class.getName() + "</class></securitymanager>"
				+ "<lifecycle><mastersession>" + Session.class.getName() + "</mastersession></lifecycle>"
				+ "<datasource><db name=\"demo\"><url>jdbc:h2:mem:visionxtest</url><username>sa</username><password></password>"
				+ "<securitymanager>Y</securitymanager></db></datasource></application>");

		// Both properties are set before VisionX is created, so the login finds the temporary
		// home.
		System.setProperty(Configuration.PROPERTY_HOME, home.toString());
		System.setProperty(Configuration.PROPERTY_APPLICATIONS, home.resolve("apps").toString());

		// The window's parameters name the application and carry the user name and password for
		// the login.
		SwingApplication window = new SwingApplication();
		window.setParameter("Application.name", "demo");
		window.setParameter("Application.userName", "admin");
		window.setParameter("Application.password", "secret");

		// Construction is handed to TestVisionX.create as a supplier, and its result becomes the
		// shared instance for all tests.
		visionX = TestVisionX.create(() -> new VisionX(new UILauncher(window)));
	}

	/**
	 * Logs out and restores the configuration.
	 *
	 * @throws Exception if closing fails
	 */
	@AfterAll
	public static void tearDown() throws Exception
	{
		// Logs out while the database still exists, before the properties are cleared and the last
		// connection is closed.
		visionX.logout();

		System.clearProperty(Configuration.PROPERTY_HOME);
		System.clearProperty(Configuration.PROPERTY_APPLICATIONS);

		// Closing the last connection drops the in-memory database.
		conDatabase.close();
	}

	/**
	 * The search panel filters on NAME and TITLE while typing, selects a single hit, enables the
	 * clear button only with a value and hides for five rows or fewer; without auto selection
	 * the selection events are muted for two UI cycles.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testApplicationSearchPanel() throws Throwable
	{
		// Each search test builds its own in-memory book with NAME and TITLE, so nothing depends
		// on the server.
		MemDataBook book = new MemDataBook();
		book.getRowDefinition().addColumnDefinition(new ColumnDefinition("NAME"));
		book.getRowDefinition().addColumnDefinition(new ColumnDefinition("TITLE"));
		// No row is selected at the start, so a selection seen after filtering can only come from
		// the panel.
		book.setSelectionMode(SelectionMode.DESELECTED);
		book.open();

		// Six rows. TITLE is the upper-cased name plus " Invoices" for names starting with s, else
		// " App": shop becomes "SHOP Invoices", crm becomes "CRM App".
		for (String sName : new String[] {"crm", "erp", "shop", "wiki", "mail", "blog"})
		{
			book.insert(false);
			book.setValue("NAME", sName);
			book.setValue("TITLE", sName.toUpperCase() + (sName.startsWith("s") ? " Invoices" : " App"));
		}
		// The rows are saved before any filter is applied.
		book.saveAllRows();

		// Built with the default constructor, which selects a single hit automatically.
		ApplicationSearchPanel panel = new ApplicationSearchPanel(visionX);
		panel.setDataBook(book);

		// Components are found by position (1 is the editor, 2 the clear button), so reordering
		// the panel breaks these casts.
		FilterEditor editor = (FilterEditor)panel.getComponent(1);
		ClearFilterButton clear = (ClearFilterButton)panel.getComponent(2);

		// Six rows are more than five, so the panel is visible.
		assertTrue(panel.isVisible());
		assertFalse(clear.isEnabled());

		// "voice" matches only the TITLE "SHOP Invoices", so one row remains and is selected as
		// row 0.
		editor.setValue("voice");
		assertEquals(1, book.getRowCount());
		assertEquals(0, book.getSelectedRow());
		assertTrue(clear.isEnabled());

		// "i" matches the NAME of wiki and mail and the TITLE "SHOP Invoices", which gives 3 rows.
		editor.setValue("i");
		assertEquals(3, book.getRowCount());

		// A null value removes the search, bringing back all 6 rows and disabling clear.
		editor.setValue(null);
		assertEquals(6, book.getRowCount());
		assertFalse(clear.isEnabled());

		// Both flags are false; with these flags the test expects no automatic selection and muted
		// selection events.
		ApplicationSearchPanel panelNoSelect = new ApplicationSearchPanel(visionX, false, false);
		panelNoSelect.setDataBook(book);

		// on the UI thread, so the deferred cycles can't run before the check
		boolean[] bDispatch = new boolean[1];
		// Runs on the event dispatch thread, so deferred tasks queued by setValue cannot run
		// before the flag is read.
		SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				((FilterEditor)panelNoSelect.getComponent(1)).setValue("wiki");
			}
			catch (ModelException e)
			{
				// A lambda for invokeAndWait cannot throw the checked ModelException, so it is
				// wrapped.
				throw new RuntimeException(e);
			}
			// A one-element array carries the value out of the lambda, which cannot assign a local
			// variable.
			bDispatch[0] = book.eventAfterRowSelected().isDispatchEventsEnabled();
		});
		// "wiki" gives a single hit, but without auto selection the row stays unselected (-1).
		assertEquals(-1, book.getSelectedRow());
		assertFalse(bDispatch[0]);

		// Each empty invokeAndWait waits for one pass of the event queue; after two passes the
		// panel has turned dispatching back on.
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(book.eventAfterRowSelected().isDispatchEventsEnabled());

		((FilterEditor)panelNoSelect.getComponent(1)).setValue(null);
		book.setSelectedRow(0);
		// Deleting one row leaves five, which is few enough to hide the panel.
		book.delete();
		book.saveAllRows();

		// Visibility is decided when the book is set, so the book is set again after the delete.
		panel.setDataBook(book);
		assertFalse(panel.isVisible());
	}

	/**
	 * The search narrows the book's own filter, as in the import's list of unlocked
	 * applications; clear brings that filter back, empties the editor and disables itself, so the
	 * same text searches again.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testApplicationSearchKeepsBookFilter() throws Throwable
	{
		MemDataBook book = new MemDataBook();
		book.getRowDefinition().addColumnDefinition(new ColumnDefinition("NAME"));
		book.getRowDefinition().addColumnDefinition(new ColumnDefinition("TITLE"));
		book.getRowDefinition().addColumnDefinition(new ColumnDefinition("LOCKED"));
		book.open();

		for (String sName : new String[] {"crm", "crm2", "erp", "shop"})
		{
			book.insert(false);
			// Only crm2 is locked; the other three rows have LOCKED "N".
			book.setValues(new String[] {"NAME", "LOCKED"}, new Object[] {sName, sName.equals("crm2") ? "Y" : "N"});
		}
		book.saveAllRows();
		// The book's own filter leaves 3 of the 4 rows.
		book.setFilter(new Equals("LOCKED", "N"));

		ApplicationSearchPanel panel = new ApplicationSearchPanel(visionX, false, false);
		panel.setDataBook(book);

		FilterEditor editor = (FilterEditor)panel.getComponent(1);
		ClearFilterButton clear = (ClearFilterButton)panel.getComponent(2);

		// The loop runs twice. The second pass fails if clear left "rm" in the editor, because
		// setting the same value again would then not search.
		for (int i = 0; i < 2; i++)
		{
			// "rm" matches crm and crm2, but crm2 is already filtered out as locked, so one row is
			// left.
			editor.setValue("rm");
			assertEquals(1, book.getRowCount());
			assertTrue(clear.isEnabled());

			clear.doClick();
			// Clearing gives back 3 rows, not 4, because the book's LOCKED filter is restored.
			assertEquals(3, book.getRowCount());
			assertNull(editor.getValue());
			assertFalse(clear.isEnabled());
		}
	}

	/**
	 * The translation of an application comes from its application.xml or else its
	 * translation.xml, none for VisionX itself; the copy of the connection is a new unopened
	 * connection of the same user with the client properties.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testTranslationAndConnectionCopy() throws Throwable
	{
		assertEquals("Rechnung", visionX.loadExternalTranslation("demoapp.DemoApplication", "de").translate("Invoice"));
		// With a null language, otherapp still resolves a translation.
		assertEquals("Bill", visionX.loadExternalTranslation("otherapp.OtherApplication", null).translate("Invoice"));
		// Without a language, a class in VisionX's own package has no external translation and
		// gives null.
		assertNull(visionX.loadExternalTranslation("com.obnodor.visionx.Other"));

		// The copy is returned unopened.
		MasterConnection con = visionX.copyConnection();

		assertFalse(con.isOpen());
		assertEquals("demo", con.getApplicationName());
		assertEquals("admin", con.getUserName());
		assertEquals("secret", con.getPassword());
		assertEquals("6.6.601", con.getProperty("client.VisionX.version"));
		assertEquals("Desktop", con.getProperty("client.VisionX.launchMode"));
		// The locale property follows the client's current language.
		assertEquals(visionX.getLanguage(), con.getProperty("client.locale.language"));

		// Opening the copy leaves VisionX's own connection open, so both are open at once.
		con.open();
		assertTrue(visionX.getConnection().isOpen());
		assertTrue(con.isOpen());
		// Only the copy is closed; visionX's connection stays open for the other tests and for
		// logout.
		con.close();
	}

	/**
	 * Without a connection the class loader of an application finds nothing; with VisionX's
	 * connection, a class and a resource of the built client part come from the server, and a
	 * missing class isn't found.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testDirectClassLoader() throws Throwable
	{
		// The platform class loader cannot see the test classes, so LaunchMode can never come from
		// the parent and has to come from the server.
		DirectClassLoader loader = new DirectClassLoader(ClassLoader.getPlatformClassLoader(), "demo");

		// Without a connection the loader finds neither the class nor the resource.
		assertThrows(ClassNotFoundException.class, () -> loader.loadClass(LaunchMode.class.getName()));
		assertFalse(loader.getResources("text.txt").hasMoreElements());

		loader.setConnection(visionX.getConnection());

		Class<?> clsLoaded = loader.loadClass(LaunchMode.class.getName());
		// The class is defined by this loader, so it is a different Class object from the test's
		// own LaunchMode.
		assertSame(loader, clsLoaded.getClassLoader());
		assertNotSame(LaunchMode.class, clsLoaded);

		assertEquals("hello", new String(loader.getResource("text.txt").openStream().readAllBytes()));

		// Exactly one URL is returned, because the parent adds none.
		Enumeration<URL> enResources = loader.getResources("text.txt");
		assertEquals("hello", new String(enResources.nextElement().openStream().readAllBytes()));
		assertFalse(enResources.hasMoreElements());

		// A class missing from demo's client part still raises ClassNotFoundException once a
		// connection is set.
		assertThrows(ClassNotFoundException.class, () -> loader.loadClass("demo.Missing"));
	}

}	// VisionXTest
