package com.obnodor.visionx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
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
import com.obnodor.visionx.server.AppManager;
import com.obnodor.visionx.wizard.Wizard;
import com.obnodor.visionx.wizard.WizardManager;
import com.obnodor.visionx.wizard.WizardPage;
import com.obnodor.visionx.wizards.ImportWizard;
import com.obnodor.visionx.wizards.imp.ImportAppSelectionPage;
import com.obnodor.visionx.wizards.imp.ImportDatabasePage;

import jvx.rad.genui.component.UIButton;
import jvx.rad.genui.component.UIRadioButton;
import jvx.rad.genui.control.UIEditor;
import jvx.rad.genui.control.UITable;
import jvx.rad.io.RemoteFileHandle;
import jvx.rad.model.IDataBook;
import jvx.rad.model.condition.Equals;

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

		for (String sName : new String[] {"crm", "shop"})
		{
			AppManager.newApplication(sName);
			Files.writeString(home.resolve("apps/" + sName + "/config.xml"), "<application><lifecycle><mastersession>Session</mastersession></lifecycle>"
							  + "<datasource><db name=\"" + sName + "\"><url>jdbc:h2:" + home.resolve(sName)
							  + "</url><username>sa</username><password></password><securitymanager>Y</securitymanager></db></datasource></application>");
		}

		AppManager.getInstance("shop").lock("config.xml", this);

		fiArchive = home.resolve("crm.zip").toFile();

		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(fiArchive.toPath())))
		{
			for (Path path : Files.walk(home.resolve("apps/crm")).filter(Files::isRegularFile).toList())
			{
				zos.putNextEntry(new ZipEntry("crm/" + home.resolve("apps/crm").relativize(path).toString().replace('\\', '/')));
				Files.copy(path, zos);
			}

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

		wizard.next();
		assertSame(page, wizard.getCurrentWizardPage());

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
		assertTrue(wizard.getCurrentWizardPage().isForwardAllowed());

		wizard.next();
		wizard.finish();

		assertTrue(visionX.getWizardManager().getDataBook("applications").searchNext(new Equals("ID", "crm2")) >= 0);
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
	 * imports the files and the database.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testImportExisting() throws Throwable
	{
		Path pathConfig = home.resolve("apps/crm/config.xml");

		Files.writeString(pathConfig, Files.readString(pathConfig).replace("<application>", "<application><title>Kept</title>"));
		Files.writeString(home.resolve("apps/crm/Old.txt"), "old");

		Wizard wizard = openAndUpload();
		ImportAppSelectionPage page = (ImportAppSelectionPage)wizard.getCurrentWizardPage();
		IDataBook applications = ((UITable)page.getComponent(7)).getDataBook();

		assertEquals("crm,studio", values(applications, "NAME"));
		assertEquals("crm", applications.getValue("NAME"));
		assertTrue(((UIRadioButton)page.getComponent(6)).isSelected());

		wizard.next();

		WizardPage content = wizard.getCurrentWizardPage();
		IDataBook contents = ((UITable)content.getComponent(1)).getDataBook();

		assertEquals(List.of("SELECTED", "CLEANUP", "CONTENT_TRANSLATED"), List.of(contents.getRowDefinition().getColumnView(null).getColumnNames()));

		contents.setSelectedRow(0);
		contents.setValue("SELECTED", "N");
		contents.setValue("CLEANUP", "Y");
		contents.setSelectedRow(1);
		contents.setValue("SELECTED", "N");
		assertEquals("Y,N,Y", values(contents, "SELECTED"));

		wizard.next();
		assertTrue(wizard.getCurrentWizardPage() instanceof ImportDatabasePage);

		wizard.finish();

		assertFalse(Files.exists(home.resolve("apps/crm/Old.txt")));
		assertTrue(Files.readString(pathConfig).contains("Kept"));

		try (Connection con = DriverManager.getConnection("jdbc:h2:" + home.resolve("crm"), "sa", ""))
		{
			assertTrue(con.createStatement().executeQuery("SELECT * FROM CONTACTS").next());
		}
	}

	/**
	 * Cancel releases the connection that the data source page tested and closes the wizard, so
	 * that it opens again.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testCancel() throws Throwable
	{
		Wizard wizard = openAndUpload();
		ImportAppSelectionPage page = (ImportAppSelectionPage)wizard.getCurrentWizardPage();

		((UIRadioButton)page.getComponent(3)).doClick();
		((UIEditor)page.getComponent(5)).setValue("crm3");
		wizard.next();
		wizard.next();

		try (Connection con = DriverManager.getConnection("jdbc:h2:" + home.resolve("crm"), "sa", ""))
		{
			String sSql = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";

			assertEquals(2, count(con, sSql));

			wizard.cancel();

			assertEquals(1, count(con, sSql));
		}

		assertSame(wizard, openAndUpload());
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
