/*
 * Tests the import wizard end to end. setUp creates crm and shop as new applications with
 * DBSecurityManager, VisionX's Session and file databases under the home, and locks shop's
 * configuration. It zips crm's folder under crm/ together with a database structure and its data,
 * then starts VisionX logged into studio. openAndUpload opens the wizard through the menu and
 * hands the archive to the selection page. The tests then step through the pages with next, finish
 * or cancel and check the files, the databases and the books.
 */
package com.obnodor.visionx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obnodor.apps.projx.Menu;
import com.obnodor.rad.server.DirectServerConnection;
import com.obnodor.rad.server.Server;
import com.obnodor.rad.server.security.DBSecurityManager;
import com.obnodor.visionx.screens.AddOnsWorkScreen;
import com.obnodor.visionx.server.AppManager;
import com.obnodor.visionx.wizard.Wizard;
import com.obnodor.visionx.wizard.WizardManager;
import com.obnodor.visionx.wizard.WizardPage;
import com.obnodor.visionx.wizards.ImportWizard;
import com.obnodor.visionx.wizards.datasource.ApplicationDataSourcePage;
import com.obnodor.visionx.wizards.imp.ImportAppSelectionPage;
import com.obnodor.visionx.wizards.imp.ImportDataSourceConfigPage;
import com.obnodor.visionx.wizards.imp.ImportDatabasePage;

import jvx.rad.genui.component.UIButton;
import jvx.rad.genui.component.UIRadioButton;
import jvx.rad.genui.control.UIEditor;
import jvx.rad.genui.control.UITable;
import jvx.rad.io.RemoteFileHandle;
import jvx.rad.model.IDataBook;
import jvx.rad.model.condition.Equals;
import jvx.rad.remote.MasterConnection;

/**
 * Tests the import wizard behind the licence check (needs a display, e.g. Xvfb): VisionX logs in
 * to the application <code>studio</code>, whose session is VisionX's, and imports the archive
 * that the test exported from its application <code>crm</code>: the zip of the application
 * folder with a table and its data in the formats of DBManipulation.
 */
public class ImportWizardTest
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the program's home. */
	@TempDir
	Path home;

	/** VisionX for the test. */
	private TestVisionX test;

	/** VisionX. */
	private VisionX visionX;

	/** the archive. */
	private File fiArchive;

	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * Creates VisionX's database, the applications and the archive of <code>crm</code>, and
	 * starts VisionX.
	 *
	 * @throws Throwable if the setup fails
	 */
	@BeforeEach
	public void setUp() throws Throwable
	{
		test = new TestVisionX(home, "studio");

		// Each configuration names a file database at home/crm or home/shop. That is how the tests
		// check imported data later: over JDBC on the same path.
		for (String sName : new String[] {"crm", "shop"})
		{
			AppManager.newApplication(sName);
			Files.writeString(home.resolve("apps/" + sName + "/config.xml"), "<application><securitymanager><class>" + DBSecurityManager.class.getName()
							  + "</class></securitymanager><lifecycle><mastersession>" + Session.class.getName() + "</mastersession></lifecycle>"
							  + "<datasource><db name=\"" + sName + "\"><url>jdbc:h2:" + home.resolve(sName)
							  + "</url><username>sa</username><password></password><securitymanager>Y</securitymanager></db></datasource></application>");
		}

		// Locking shop's configuration keeps it out of the table of unlocked target applications,
		// which testImportExisting expects to hold crm and studio.
		AppManager.getInstance("shop").lock("config.xml", this);

		fiArchive = home.resolve("crm.zip").toFile();

		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(fiArchive.toPath())))
		{
			for (Path path : Files.walk(home.resolve("apps/crm")).filter(Files::isRegularFile).toList())
			{
				// Entries go under crm/ with forward slashes, so paths with backslashes still give
				// valid zip entry names.
				zos.putNextEntry(new ZipEntry("crm/" + home.resolve("apps/crm").relativize(path).toString().replace('\\', '/')));
				Files.copy(path, zos);
			}

			// The database entries sit at the archive's root: one table CONTACTS with one row of
			// ID 1.
			for (Map.Entry<String, String> entry : Map.of("database/structure.xml", "<structure><table name=\"CONTACTS\" primarykey=\"ID\"><column name=\"ID\" "
														  + "type=\"LongDataType\" size=\"10\" nullable=\"false\"/><column name=\"NAME\" type=\"StringDataType\" size=\"50\"/>"
														  + "</table></structure>", "database/data.xml",
														  "<data><table name=\"CONTACTS\"><row><ID>1</ID><NAME>Ada</NAME></row></table></data>").entrySet())
			{
				zos.putNextEntry(new ZipEntry(entry.getKey()));
				zos.write(entry.getValue().getBytes("UTF-8"));
			}
		}

		visionX = test.start();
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
	 * Import as a new application: the name proposed from the file is in use, an empty name is
	 * refused, a new one is reduced to letters and digits; the contents can't all be deselected
	 * and the database brings the data sources back; the data source is checked; Finish imports
	 * the application, its data sources and its database.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testImportNew() throws Throwable
	{
		Wizard wizard = openAndUpload();
		ImportAppSelectionPage page = (ImportAppSelectionPage)wizard.getCurrentWizardPage();

		((UIRadioButton)page.getComponent(3)).doClick();
		assertEquals("Application is already available!", page.getErrorMessage());

		UIEditor editor = (UIEditor)page.getComponent(5);
		editor.setValue("");
		assertEquals("Application name is required!", page.getErrorMessage());

		// With the empty name the wizard must stay on the same page.
		wizard.next();
		assertSame(page, wizard.getCurrentWizardPage());

		// The name with a space and a sign is accepted; it is reduced to letters and digits, which
		// gives crm2.
		editor.setValue("crm 2!");
		assertNull(page.getErrorMessage());

		wizard.next();

		WizardPage content = wizard.getCurrentWizardPage();
		IDataBook contents = ((UITable)content.getComponent(1)).getDataBook();

		((UIButton)content.getComponent(3)).doClick();
		assertEquals("Y,N,N", values(contents, "SELECTED"));
		assertTrue(wizard.isLastWizardPage(content));

		((UIButton)content.getComponent(2)).doClick();
		assertEquals("Y,Y,Y", values(contents, "SELECTED"));
		assertEquals("N,N,Y", values(contents, "CAN_CHANGE"));
		assertFalse(wizard.isLastWizardPage(content));

		wizard.next();
		// The data source page's check must pass before the wizard can go on.
		assertTrue(wizard.getCurrentWizardPage().isForwardAllowed());

		wizard.next();
		wizard.finish();

		assertTrue(visionX.getWizardManager().getDataBook("applications").searchNext(new Equals("ID", "crm2")) >= 0);
		// crm2's configuration keeps the URL of crm's file database, which is why the data is read
		// from home/crm below.
		assertTrue(Files.readString(home.resolve("apps/crm2/config.xml")).contains(home.resolve("crm").toString()));

		try (Connection con = DriverManager.getConnection("jdbc:h2:" + home.resolve("crm"), "sa", ""))
		{
			ResultSet res = con.createStatement().executeQuery("SELECT NAME FROM CONTACTS");
			res.next();

			assertEquals("Ada", res.getString(1));
		}
	}

	/**
	 * Import into the existing, unlocked application of the archive's name: it is selected in
	 * the table of unlocked applications, the contents show CLEANUP, without the data sources
	 * their page goes and the application keeps its configuration; Finish on the contents
	 * imports the files and the database: the existing table is kept, its rows removed first.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testImportExisting() throws Throwable
	{
		Path pathConfig = home.resolve("apps/crm/config.xml");

		// The added title shows whether the configuration survives the import, and Old.txt shows
		// whether the files are cleaned up.
		Files.writeString(pathConfig, Files.readString(pathConfig).replace("<application>", "<application><title>Kept</title>"));
		Files.writeString(home.resolve("apps/crm/Old.txt"), "old");

		try (Connection con = DriverManager.getConnection("jdbc:h2:" + home.resolve("crm"), "sa", ""))
		{
			// A CONTACTS table made beforehand with a row of ID 2: the import must keep the table
			// and remove its rows.
			con.createStatement().execute("CREATE TABLE CONTACTS (ID DECIMAL(10) PRIMARY KEY, NAME VARCHAR(50)); INSERT INTO CONTACTS VALUES (2, 'Bob')");
		}

		Wizard wizard = openAndUpload();
		ImportAppSelectionPage page = (ImportAppSelectionPage)wizard.getCurrentWizardPage();
		// Component 7 is the table of unlocked applications; shop is missing because setUp locked
		// it.
		IDataBook applications = ((UITable)page.getComponent(7)).getDataBook();

		assertEquals("crm,studio", values(applications, "NAME"));
		// The application named like the archive is preselected, with the radio button for an
		// existing application (component 6).
		assertEquals("crm", applications.getValue("NAME"));
		assertTrue(((UIRadioButton)page.getComponent(6)).isSelected());

		wizard.next();

		WizardPage content = wizard.getCurrentWizardPage();
		IDataBook contents = ((UITable)content.getComponent(1)).getDataBook();

		// The visible columns include CLEANUP, which only matters when importing into an existing
		// application.
		assertEquals(List.of("SELECTED", "CLEANUP", "CONTENT_TRANSLATED"), List.of(contents.getRowDefinition().getColumnView(null).getColumnNames()));

		// Row 0 is set to N but stays Y, as the result below shows. Row 1 is deselected, and rows
		// 0 and 2 get CLEANUP.
		contents.setSelectedRow(0);
		contents.setValue("SELECTED", "N");
		contents.setValue("CLEANUP", "Y");
		contents.setSelectedRow(1);
		contents.setValue("SELECTED", "N");
		contents.setSelectedRow(2);
		contents.setValue("CLEANUP", "Y");
		assertEquals("Y,N,Y", values(contents, "SELECTED"));

		// Without the data sources their page is left out, so next goes straight to the database
		// page.
		wizard.next();
		assertTrue(wizard.getCurrentWizardPage() instanceof ImportDatabasePage);

		wizard.finish();

		// Cleanup removed Old.txt, which the archive doesn't hold, while the kept configuration
		// still has its title.
		assertFalse(Files.exists(home.resolve("apps/crm/Old.txt")));
		assertTrue(Files.readString(pathConfig).contains("Kept"));

		try (Connection con = DriverManager.getConnection("jdbc:h2:" + home.resolve("crm"), "sa", ""))
		{
			// LISTAGG joins all rows, so "1 Ada" alone proves that row 2 was removed and the
			// archive's row inserted.
			ResultSet res = con.createStatement().executeQuery("SELECT LISTAGG(ID || ' ' || NAME, ',') FROM CONTACTS");
			res.next();

			assertEquals("1 Ada", res.getString(1));
		}
	}

	/**
	 * Import of a copy under a new name: the security manager's data source is offered as a new
	 * database user, and it stays so when the page shows it again; Finish creates the user, the
	 * configuration names it and the application's login works through it.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testImportCopyNewUser() throws Throwable
	{
		String sServer = test.sDatabase;

		// An admin data source on VisionX's own database, marked VISIONX. The book is reloaded so
		// the wizard sees the new row.
		test.execute("INSERT INTO ADMINDATASOURCES (NAME, URL, USERNAME, PASSWORD, VISIONX) VALUES ('server', '" + sServer + "', 'sa', '', 'Y')");
		visionX.getWizardManager().getDataBook("adminDataSources").reload();

		// The copy's name crm-copy.zip proposes crmcopy, with the hyphen dropped.
		File fiCopy = home.resolve("crm-copy.zip").toFile();
		Files.copy(fiArchive.toPath(), fiCopy.toPath());
		fiArchive = fiCopy;

		Wizard wizard = openAndUpload();
		ImportAppSelectionPage page = (ImportAppSelectionPage)wizard.getCurrentWizardPage();

		// crmcopy doesn't exist yet, so the page picks a new application.
		assertTrue(((UIRadioButton)page.getComponent(3)).isSelected());
		assertEquals("crmcopy", visionX.getWizardManager().getWizardData("APPLICATION_NAME"));

		wizard.next();

		WizardPage content = wizard.getCurrentWizardPage();
		IDataBook contents = ((UITable)content.getComponent(1)).getDataBook();
		contents.setSelectedRow(2);
		// The third row is deselected, so the database isn't imported but the data source page
		// still comes.
		contents.setValue("SELECTED", "N");

		wizard.next();

		// dataSourcePage is private, so it is read through reflection from the current page.
		Field field = ImportDataSourceConfigPage.class.getDeclaredField("dataSourcePage");
		field.setAccessible(true);

		ApplicationDataSourcePage source = (ApplicationDataSourcePage)field.get(wizard.getCurrentWizardPage());

		// A new database user is proposed, with the admin data source's URL and the application's
		// name as the user name.
		assertTrue(source.isNewSelected());
		assertEquals(sServer, source.getUrl());
		assertEquals("crmcopy", source.getUserName());
		assertEquals("Y", visionX.getWizardManager().getWizardData("IMPORT_DATASOURCE_NEW"));

		// The password is set before finish; the JDBC login below uses it.
		source.getDataRow().setValue("PASSWORD", "pw");
		wizard.finish();

		assertTrue(Files.readString(home.resolve("apps/crmcopy/config.xml")).contains("<username>crmcopy</username>"));

		try (Connection con = DriverManager.getConnection(sServer, "crmcopy", "pw"))
		{
			// The new user can write to CRMCOPY.USERS, so finish created the user with a schema
			// that holds the security table.
			con.createStatement().execute("INSERT INTO CRMCOPY.USERS VALUES ('ada', 'lovelace')");
		}

		// An in-process server logs in to crmcopy as the user just inserted. open fails the test
		// if the security manager can't use the new data source.
		MasterConnection connection = new MasterConnection(new DirectServerConnection(new Server()));
		connection.setApplicationName("crmcopy");
		connection.setUserName("ada");
		connection.setPassword("lovelace");
		connection.open();
		connection.close();
	}

	/**
	 * A file that is no zip is refused with its name, and its temporary folder is removed.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testNoArchive() throws Throwable
	{
		fiArchive = home.resolve("notes.zip").toFile();
		// A six-byte text file with a zip name.
		Files.writeString(fiArchive.toPath(), "no zip");

		File fiTemp = new File(System.getProperty("java.io.tmpdir"));
		// The names in the temporary folder before the upload tell the new import folders apart.
		List<String> liBefore = List.of(fiTemp.list());

		assertEquals("notes.zip is no application archive!", assertThrows(Exception.class, this::openAndUpload).getMessage());

		// a zip has at least 22 bytes, so a new archive of 6 bytes is the copy of this file
		for (File fiImport : fiTemp.listFiles((pDir, pName) -> pName.startsWith("import") && !liBefore.contains(pName)))
		{
			// File.length gives 0 for a missing file, so the check passes when archive.zip is gone
			// or differs from the six-byte copy.
			assertNotEquals(6, new File(fiImport, "archive.zip").length());
		}
	}

	/**
	 * Cancel removes the drop targets of the import only: a zip dropped on the open add-ons
	 * screen still goes to it, which refuses this archive as no add-on.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testCancelKeepsAddOnsDrop() throws Throwable
	{
		visionX.openWorkScreen(AddOnsWorkScreen.class, null);
		// The add-ons screen must be open before the import opens, so both have drop targets when
		// cancel runs.
		openAndUpload().cancel();

		// The drop still reaches the add-ons screen, which refuses the archive with its file name.
		assertEquals("Installation of AddOn 'crm.zip' failed!",
					 assertThrows(Exception.class, () -> visionX.getDropManager().drop(new RemoteFileHandle(fiArchive))).getMessage());
	}

	/**
	 * Opens the import through VisionX's menu and uploads the archive.
	 *
	 * @return the wizard
	 * @throws Throwable if it can't be opened
	 */
	private Wizard openAndUpload() throws Throwable
	{
		Menu menu = new Menu();
		visionX.updateMenu(menu);
		((UIButton)menu.getComponent(0)).doClick();

		WizardManager manager = visionX.getWizardManager();
		Wizard wizard = manager.getWizard(ImportWizard.class);

		((ImportAppSelectionPage)wizard.getCurrentWizardPage()).doAfterUpload(new RemoteFileHandle(fiArchive));

		return wizard;
	}

	/**
	 * Gets the values of a column of all rows.
	 *
	 * @param pBook the book
	 * @param pColumn the column
	 * @return the values, separated by commas
	 * @throws Exception if they can't be read
	 */
	private static String values(IDataBook pBook, String pColumn) throws Exception
	{
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < pBook.getRowCount(); i++)
		{
			// The values are joined by commas, with null written as the text null: values Y and
			// null give "Y,null". An empty book gives an empty string.
			sb.append(i > 0 ? "," : "").append(pBook.getDataRow(i).getValue(pColumn));
		}

		return sb.toString();
	}

	/**
	 * Counts with a query.
	 *
	 * @param pConnection the connection
	 * @param pSql the query
	 * @return the count
	 * @throws Exception if the query fails
	 */
	private static int count(Connection pConnection, String pSql) throws Exception
	{
		ResultSet res = pConnection.createStatement().executeQuery(pSql);
		res.next();

		return res.getInt(1);
	}

}	// ImportWizardTest
