/*
 * Tests the admin model that the wizard manager serves once VisionX has started. Each test first
 * builds a home through TestVisionX and seeds keystore and admin data source rows. It also writes
 * shop's configuration, a work screen and a life-cycle session as source text. It then starts
 * VisionX and reads or edits books by name. The assertions tie book rows to what setUp wrote:
 * parsed class names, Javadoc, members and server objects. Saves must reach the configuration, the
 * sources or the database. Seeding has to happen before start, because the books read these files
 * and rows when the model opens.
 */
package com.obnodor.visionx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obnodor.rad.model.remote.RemoteDataBook;
import com.obnodor.visionx.wizard.WizardManager;

import jvx.rad.model.IDataBook;
import jvx.rad.model.ModelException;
import jvx.rad.model.condition.Equals;

/**
 * Tests the admin model that VisionX opens after its login, behind the licence check (needs a
 * display, e.g. Xvfb): the server of the process with the framework's plain session manager,
 * VisionX's database made from its shipped tables, and the applications <code>crm</code> (whose
 * session is VisionX's) and <code>shop</code> with a work screen and a life-cycle object.
 */
public class AdminModelTest
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the program's home. */
	@TempDir
	Path home;

	/** VisionX for the test. */
	private TestVisionX test;

	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * Creates VisionX's database and the applications.
	 *
	 * @throws Throwable if the setup fails
	 */
	@BeforeEach
	public void setUp() throws Throwable
	{
		// Builds the home in the JUnit temporary folder with crm as the login application. Its
		// sDatabase and sSource are reused below, so shop's rows and configuration point at the
		// same database.
		test = new TestVisionX(home, "crm");
		// Two keystore rows for shop with 'one' as the default, and two admin data sources on one
		// database with only 'one' marked as VisionX's. testRules addresses them as rows 0 and 1
		// in this order and needs exactly one Y in each pair at the start.
		test.execute("INSERT INTO KEYSTORE (APPL_ID, NAME, \"DEFAULT\") VALUES ('shop', 'one', 'Y'), ('shop', 'two', 'N'); INSERT INTO ADMINDATASOURCES "
					 + "(NAME, URL, USERNAME, PASSWORD, VISIONX) VALUES ('one', '" + test.sDatabase + "', 'sa', '', 'Y'), ('two', '" + test.sDatabase + "', 'sa', '', 'N')");
		// Session is named as the master session, which lifeCycleObjects lists. The data source
		// named shop is what testModel expects as the first row of dataSources.
		test.write("shop/config.xml", "<application><title>Shop</title><lifecycle><mastersession>Session</mastersession></lifecycle>"
									  + "<datasource><db name=\"shop\">" + test.sSource + "</application>");
		// Orders extends this class, so the client sources hold a superclass beside the screen.
		// testModel still expects shop.Orders as the first work screen.
		test.write("shop/src.client/shop/BaseWorkScreen.java", "package shop; public class BaseWorkScreen extends jvx.rad.genui.container.UIPanel {}");
		// The screen has one field, panelMain, and in initializeUI a local buttonSave added with
		// the constraint "left", plus doSave bound by name. testModel expects two members from
		// this text. testSaveKeepsBodies rewrites doSave's parameter list and checks that the
		// println body survives.
		test.write("shop/src.client/shop/Orders.java", "package shop;\n\nimport jvx.rad.genui.component.UIButton;\nimport jvx.rad.genui.container.UIPanel;\n\n"
													   + "/**\n * The orders.\n */\npublic class Orders extends BaseWorkScreen\n{\n\tUIPanel panelMain = new UIPanel();\n\n"
													   + "\tpublic void initializeUI()\n\t{\n\t\tUIButton buttonSave = new UIButton();\n\t\tbuttonSave.setText(\"Save\");\n"
													   + "\t\tbuttonSave.eventAction().addListener(this, \"doSave\");\n\t\tpanelMain.add(buttonSave, \"left\");\n"
													   + "\t\tadd(panelMain, null);\n\t}\n\n\tpublic void doSave()\n\t{\n\t\tSystem.out.println();\n\t}\n}\n");
		// getOrders lazily creates a DBStorage under the key "orders" with the writeback table
		// ORDERS. Through the import, the parsed server object gets the fully qualified type, the
		// initializer text new DBStorage() and the property writebackTable.
		test.write("shop/src.server/Session.java", "import com.obnodor.rad.persist.jdbc.DBStorage;\n\n/**\n * The session.\n */\n"
												   + "public class Session extends com.obnodor.visionx.Session\n{\n\t/**\n\t * The orders.\n\t */\n"
												   + "\tpublic DBStorage getOrders() throws Exception\n\t{\n\t\tDBStorage orders = (DBStorage)get(\"orders\");\n\n"
												   + "\t\tif (orders == null)\n\t\t{\n\t\t\torders = new DBStorage();\n\t\t\torders.setWritebackTable(\"ORDERS\");\n"
												   + "\t\t\tput(\"orders\", orders);\n\t\t}\n\n\t\treturn orders;\n\t}\n}\n");
	}

	/**
	 * Logs out, closes the database and restores the configuration.
	 *
	 * @throws Throwable if closing fails
	 */
	@AfterEach
	public void tearDown() throws Throwable
	{
		test.close();
	}

	/**
	 * After the login, VisionX opens every book of the model; the applications show both
	 * applications with the client columns; selecting one shows its data sources, work screens
	 * with their members and life-cycle objects with their server objects.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testModel() throws Throwable
	{
		// start returns the started VisionX, and its wizard manager hands out every book by name.
		WizardManager manager = test.start().getWizardManager();

		// Only public fields are returned, and field.get(null) reads them as static constants
		// holding book names.
		for (Field field : AbstractVisionX.class.getFields())
		{
			// Every BOOK_ constant must name an open book except BOOK_NETWORK and BOOK_KEYWORDS.
			// The cast also requires each of them to be a RemoteDataBook.
			if (field.getName().startsWith("BOOK_") && !field.getName().matches("BOOK_(NETWORK|KEYWORDS)"))
			{
				assertTrue(((RemoteDataBook)manager.getDataBook((String)field.get(null))).isOpen(), field.getName());
			}
		}

		IDataBook rdbApplications = manager.getDataBook("applications");

		// Exactly crm and shop, the two application folders the test home holds.
		assertEquals(2, rdbApplications.getRowCount());

		// searchNext gives the index of the first row whose ID is shop. Selecting it fills the
		// detail books read below: dataSources, workScreens and lifeCycleObjects.
		rdbApplications.setSelectedRow(rdbApplications.searchNext(new Equals("ID", "shop")));

		// LOCKED is N because nothing locks shop in this test, and UIIMAGE is null because its
		// configuration names no image.
		assertArrayEquals(new Object[] {"shop", "Shop", "N", null}, rdbApplications.getValues(new String[] {"NAME", "TITLE", "LOCKED", "UIIMAGE"}));

		// Selecting the first work screen and the first life-cycle object fills their detail
		// books, workScreenMembers and serverObjects.
		manager.getDataBook("workScreens").setSelectedRow(0);
		manager.getDataBook("lifeCycleObjects").setSelectedRow(0);

		IDataBook rdbScreens = manager.getDataBook("workScreens");
		IDataBook rdbMembers = manager.getDataBook("workScreenMembers");

		assertEquals("shop", manager.getDataBook("dataSources").getDataRow(0).getValue("NAME"));
		// DESCRIPTION is the Javadoc text of Orders without the comment markers.
		assertArrayEquals(new Object[] {"shop.Orders", "Orders", "The orders."}, rdbScreens.getValues(new String[] {"CLASSNAME", "NAME", "DESCRIPTION"}));
		assertEquals("Session", manager.getDataBook("lifeCycleObjects").getValue("NAME"));
		// TYPE is resolved through Session's import to the full class name, and INITIALIZER keeps
		// the source text of the new expression.
		assertArrayEquals(new Object[] {"orders", "getOrders", "com.obnodor.rad.persist.jdbc.DBStorage", "new DBStorage()"},
						  manager.getDataBook("serverObjects").getDataRow(0).getValues(new String[] {"NAME", "METHOD", "TYPE", "INITIALIZER"}));
		assertEquals(2, rdbMembers.getRowCount());
		// buttonSave is the second member: it is local to initializeUI, its parent panelMain is a
		// field and so has no method, and the constraint keeps its quotes as in the source.
		assertArrayEquals(new Object[] {"buttonSave", "initializeUI", "panelMain", null, "\"left\"", "UIButton"},
						  rdbMembers.getDataRow(1).getValues(new String[] {"NAME", "METHOD", "PARENT_NAME", "PARENT_METHOD", "CONSTRAINTS", "TYPE"}));
	}

	/**
	 * Only one admin data source is VisionX's and one keystore the default after a change; a
	 * restored keystore marks the old default again; the dictionary stays sorted by the length of
	 * the names after a reload; VisionXUtil has the SQL keywords.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testRules() throws Throwable
	{
		WizardManager manager = test.start().getWizardManager();

		IDataBook rdbAdmin = manager.getDataBook("adminDataSources");
		rdbAdmin.setSelectedRow(1);
		// Marking row 1 as VisionX's and saving must clear row 0. The reload proves the change
		// reached the database and not just the buffer.
		rdbAdmin.setValue("VISIONX", "Y");
		rdbAdmin.saveAllRows();
		rdbAdmin.reload();

		assertArrayEquals(new Object[] {"N", "Y"}, new Object[] {rdbAdmin.getDataRow(0).getValue("VISIONX"), rdbAdmin.getDataRow(1).getValue("VISIONX")});

		// keystore is a detail of the selected application, so shop must be selected first.
		manager.getDataBook("applications").setSelectedRow(manager.getDataBook("applications").searchNext(new Equals("ID", "shop")));

		IDataBook rdbKeystore = manager.getDataBook("keystore");
		rdbKeystore.setSelectedRow(1);
		// Marking row 1 as default clears row 0 at once, before any save.
		rdbKeystore.setValue("DEFAULT", "Y");

		assertEquals("N", rdbKeystore.getDataRow(0).getValue("DEFAULT"));

		// Undoing row 1's change puts the old default back on row 0, so exactly one row stays Y.
		rdbKeystore.restoreSelectedRow();

		assertArrayEquals(new Object[] {"Y", "N"}, new Object[] {rdbKeystore.getDataRow(0).getValue("DEFAULT"), rdbKeystore.getDataRow(1).getValue("DEFAULT")});

		IDataBook rdbDictionary = manager.getDataBook("dictionary");
		rdbDictionary.reload();

		// Each name must be at least as long as the next, so the order is by descending length. An
		// empty or one-row dictionary passes without a check.
		for (int i = 1; i < rdbDictionary.getRowCount(); i++)
		{
			assertTrue(rdbDictionary.getDataRow(i - 1).getValueAsString("NAME").length() >= rdbDictionary.getDataRow(i).getValueAsString("NAME").length());
		}

		// htSQLKeyWords is private and static, so it is made accessible and read with a null
		// instance; the key SELECT must map to itself.
		Field field = VisionXUtil.class.getDeclaredField("htSQLKeyWords");
		field.setAccessible(true);

		assertEquals("SELECT", ((Map<?, ?>)field.get(null)).get("SELECT"));
	}

	/**
	 * A changed URL of a data source is saved into the application's configuration, a new
	 * user data source into VisionX's database, a new server object of the selected life-cycle
	 * object with its import into its source; each comes back after a reload.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testSave() throws Throwable
	{
		WizardManager manager = test.start().getWizardManager();
		// Selecting shop and its first life-cycle object makes serverObjects list Session's
		// objects.
		manager.getDataBook("applications").setSelectedRow(manager.getDataBook("applications").searchNext(new Equals("ID", "shop")));
		manager.getDataBook("lifeCycleObjects").setSelectedRow(0);

		IDataBook rdbSources = manager.getDataBook("dataSources");
		rdbSources.setSelectedRow(0);
		rdbSources.setValue("URL", "jdbc:h2:mem:shop");

		IDataBook rdbUserSources = manager.getDataBook("userDataSources");
		// The new user data source goes to VisionX's database, not to shop's configuration.
		rdbUserSources.insert(false);
		rdbUserSources.setValues(new String[] {"NAME", "URL", "USERNAME"}, new Object[] {"mine", "jdbc:h2:mem:mine", "sa"});

		IDataBook rdbServerObjects = manager.getDataBook("serverObjects");
		rdbServerObjects.insert(false);
		// Only NAME and TYPE are given, so the save must derive METHOD and add the import for
		// DBAccess.
		rdbServerObjects.setValues(new String[] {"NAME", "TYPE"}, new Object[] {"dBAccessShop", "com.obnodor.rad.persist.jdbc.DBAccess"});

		// Each book is saved and then reloaded, so the assertions read persisted state.
		for (IDataBook book : new IDataBook[] {rdbSources, rdbUserSources, rdbServerObjects})
		{
			book.saveSelectedRow();
			book.reload();
		}

		assertEquals("jdbc:h2:mem:shop", rdbSources.getDataRow(0).getValue("URL"));
		assertArrayEquals(new Object[] {"mine", "jdbc:h2:mem:mine", "sa"}, rdbUserSources.getDataRow(0).getValues(new String[] {"NAME", "URL", "USERNAME"}));
		// The derived getter upper-cases the first letter of the name: dBAccessShop gives
		// getDBAccessShop. It is row 1 because getOrders stays row 0.
		assertEquals("getDBAccessShop", rdbServerObjects.getDataRow(1).getValue("METHOD"));
		assertTrue(Files.readString(home.resolve("apps/shop/src.server/Session.java")).contains("import com.obnodor.rad.persist.jdbc.DBAccess;"));
	}

	/**
	 * A changed action's parameters and a server object's description rewrite only the
	 * signature and the Javadoc: the bodies stay, and the books show the same after a reload.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testSaveKeepsBodies() throws Throwable
	{
		WizardManager manager = test.start().getWizardManager();
		manager.getDataBook("applications").setSelectedRow(manager.getDataBook("applications").searchNext(new Equals("ID", "shop")));
		// The first work screen is Orders, whose first action is doSave.
		manager.getDataBook("workScreens").setSelectedRow(0);
		manager.getDataBook("lifeCycleObjects").setSelectedRow(0);

		IDataBook rdbActions = manager.getDataBook("workScreenActions");
		rdbActions.setSelectedRow(0);
		rdbActions.setValue("PARAMETERS", "UIActionEvent pEvent");

		IDataBook rdbServerObjects = manager.getDataBook("serverObjects");
		rdbServerObjects.setSelectedRow(0);
		rdbServerObjects.setValue("DESCRIPTION", "All orders.");

		for (IDataBook book : new IDataBook[] {rdbActions, rdbServerObjects})
		{
			// After the reload, doSave's declaration must carry the new parameters while its body
			// stays as setUp wrote it.
			book.saveSelectedRow();
			book.reload();
		}

		assertEquals("UIActionEvent pEvent", rdbActions.getDataRow(0).getValue("PARAMETERS"));
		assertTrue(Files.readString(home.resolve("apps/shop/src.client/shop/Orders.java")).contains("doSave(UIActionEvent pEvent)\n\t{\n\t\tSystem.out.println();"));
		// The selection is set again before getValues, which reads the selected row.
		rdbServerObjects.setSelectedRow(0);

		assertArrayEquals(new Object[] {"All orders.", "new DBStorage()"}, rdbServerObjects.getValues(new String[] {"DESCRIPTION", "INITIALIZER"}));
		// The property parsed from setWritebackTable keeps its source literal with the quotes.
		assertArrayEquals(new Object[] {"writebackTable", "\"ORDERS\""},
						  manager.getDataBook("serverObjectProperties").getDataRow(0).getValues(new String[] {"PROPERTY_NAME", "PROPERTY_VALUE1"}));
	}

	/**
	 * VISIONX moves to an admin data source whose database has no USERS, which has no users, and
	 * back.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testAdminDataSourceWithoutUsers() throws Throwable
	{
		// Row 'two' now points at a separate in-memory database, which has no USERS table.
		test.execute("UPDATE ADMINDATASOURCES SET URL = 'jdbc:h2:mem:nousers' WHERE NAME = 'two'");

		WizardManager manager = test.start().getWizardManager();

		IDataBook rdbAdmin = manager.getDataBook("adminDataSources");
		IDataBook rdbUsers = manager.getDataBook("users");

		// Row 1, on the database without USERS, gives 1 - 1 = 0 users. Switching back to row 0
		// gives 1 - 0 = 1 user. The selection must stay on the row just changed.
		for (int iRow : new int[] {1, 0})
		{
			rdbAdmin.setSelectedRow(iRow);
			rdbAdmin.setValue("VISIONX", "Y");
			rdbAdmin.saveAllRows();

			assertEquals(iRow, rdbAdmin.getSelectedRow());
			assertEquals(1 - iRow, rdbUsers.getRowCount());
		}
	}

	/**
	 * The model doesn't open if a book's source is missing: VisionX's database isn't
	 * configured.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testMissingSource() throws Throwable
	{
		// Overwriting VisionX's own configuration with an empty application element leaves no
		// database configured. start must then fail with a ModelException instead of opening the
		// model.
		Files.writeString(home.resolve("rad/apps/visionx/config.xml"), "<application/>");

		assertEquals("VisionX's database isn't configured!", assertThrows(ModelException.class, test::start).getMessage());
	}

}	// AdminModelTest
