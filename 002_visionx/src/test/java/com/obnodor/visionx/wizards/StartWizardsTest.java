/*
 * Drives the real VisionX UI against a temporary home. setUp creates TestVisionX logged in as crm,
 * adds an empty schema and writes the application shop: a config with an ssh tunnel provider,
 * master session Session, DBSecurityManager and a db data source, two client classes and a server
 * Session class. It then starts VisionX and selects shop in the applications data book. Tests open
 * wizards by clicking menu buttons by index through open, then work on their pages directly.
 * VisionX, the manager, its data books and the files are shared, so the selected row, locks and
 * changes to Session.java carry over from one test to the next. loginPreview and messages work on
 * the Swing windows of a started preview and the JOptionPane dialogs they own.
 */
package com.obnodor.visionx.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obnodor.rad.server.security.DBSecurityManager;
import com.obnodor.rad.ui.swing.impl.SwingApplication;
import com.obnodor.visionx.TestVisionX;
import com.obnodor.visionx.VisionX;
import com.obnodor.visionx.server.AppManager;
import com.obnodor.visionx.util.SharedUtil;
import com.obnodor.visionx.wizard.DecisionWizardPage;
import com.obnodor.visionx.wizard.Wizard;
import com.obnodor.visionx.wizard.WizardManager;
import com.obnodor.visionx.wizard.WizardPage;
import com.obnodor.visionx.wizards.datasource.WorkScreenDataSourcePage;
import com.obnodor.visionx.wizards.deploy.DataSourceSelectionPage;
import com.obnodor.visionx.wizards.preview.PreviewMode;

import jvx.rad.genui.component.UIButton;
import jvx.rad.genui.component.UIRadioButton;
import jvx.rad.model.IDataBook;
import jvx.rad.model.condition.Equals;
import jvx.rad.util.ExceptionHandler;

/**
 * Tests the wizards that start work on an application (live preview, designer start, next steps)
 * and the data-source pages, behind the licence check (needs a display, e.g. Xvfb): VisionX logs
 * in to <code>crm</code>, whose session is VisionX's, on the server of the process; the
 * application <code>shop</code> has a work screen, a session life-cycle object and a tunnel
 * provider.
 */
public class StartWizardsTest
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the program's home. */
	@TempDir
	static Path home;

	/** VisionX for the test. */
	private static TestVisionX test;

	/** VisionX. */
	private static VisionX visionX;

	/** the wizard manager. */
	private static WizardManager manager;

	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * Creates VisionX's database and the applications, and starts VisionX on <code>crm</code>.
	 *
	 * @throws Throwable if the setup fails
	 */
	@BeforeAll
	public static void setUp() throws Throwable
	{
		test = new TestVisionX(home, "crm");
		// The schema EMPTY gives testNextSteps a user without tables or views.
		test.execute("CREATE SCHEMA EMPTY");
		// The closing db and datasource tags must come from test.sSource; testNextSteps later
		// relies on finding "</datasource>" in this file.
		test.write("shop/config.xml", "<application><title>Shop</title><tunnel_provider>ssh</tunnel_provider><lifecycle><mastersession>Session</mastersession>"
									  + "</lifecycle><securitymanager><class>" + DBSecurityManager.class.getName() + "</class></securitymanager>"
									  + "<datasource><db name=\"shop\">" + test.sSource + "</application>");
		// Two client classes are written, but testDesignerStart expects only one of them to be
		// listed as a work screen.
		test.write("shop/src.client/shop/BaseWorkScreen.java", "package shop; public class BaseWorkScreen extends jvx.rad.genui.container.UIPanel {}");
		test.write("shop/src.client/shop/Orders.java", "package shop; public class Orders extends BaseWorkScreen {}");
		// Session has no DBAccess yet; testNextSteps checks that a createDBCredentials call gets
		// inserted, and that call uses the SessionContext import already present here.
		test.write("shop/src.server/Session.java", "import jvx.rad.server.SessionContext;\n\n/**\n * The session.\n */\npublic class Session extends com.obnodor.visionx.Session\n{\n}\n");

		visionX = test.start();
		manager = visionX.getWizardManager();
		// searchNext gives the row index of shop; selecting it makes the wizards act on this
		// application.
		manager.getDataBook("applications").setSelectedRow(manager.getDataBook("applications").searchNext(new Equals("ID", "shop")));
	}

	/**
	 * Logs out, closes the database and restores the configuration.
	 *
	 * @throws Throwable if closing fails
	 */
	@AfterAll
	public static void tearDown() throws Throwable
	{
		test.close();
	}

	/**
	 * With an application given, the live preview starts on the mode page, which offers only the
	 * desktop entry without the Html5 and Mobile features; Finish with the application's tunnel
	 * provider reports the refused tunnel and starts the application in this JVM, whose client
	 * asks for the login: a user of the application's database logs in, a wrong password is shown.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testLivePreview() throws Throwable
	{
		List<String> liErrors = new ArrayList<String>();
		// Collects the last non-empty message of each exception logged through ExceptionHandler's
		// logger, because the refused tunnel is reported there and finish does not throw.
		Handler handler = new Handler()
		{
			@Override
			public void publish(LogRecord pRecord)
			{
				liErrors.add(SharedUtil.getLastNotEmptyMessage(pRecord.getThrown()));
			}

			@Override
			public void flush()
			{
			}

			@Override
			public void close()
			{
			}
		};
		Logger logger = Logger.getLogger(ExceptionHandler.class.getName());
		logger.addHandler(handler);

		// With an application preset, the wizard opens on its mode page instead of asking for the
		// application.
		manager.setWizardData("APPLICATION_ID", "shop");

		Wizard wizard = open(1, LivePreviewWizard.class);
		DecisionWizardPage page = (DecisionWizardPage)wizard.getCurrentWizardPage();

		// Only the desktop entry is offered, and it is already selected with PreviewMode.Direct.
		assertEquals(1, page.getDecisionEntries().length);
		assertEquals(PreviewMode.Direct, page.getSelectedDecisionEntry().getProperty("previewMode"));

		wizard.finish();

		// Removed so that log records of later steps and tests are not collected.
		logger.removeHandler(handler);

		assertTrue(liErrors.contains("No tunnel provider is configured!"), liErrors.toString());
		// Orders.class below work/client shows that the client sources were compiled before the
		// start.
		assertTrue(home.resolve("apps/shop/work/client/shop/Orders.class").toFile().exists());
		// An empty list means no dialog is left after a correct login.
		assertEquals(List.of(), loginPreview("secret"));

		// Set again because the previous finish cleared the wizard data.
		manager.setWizardData("APPLICATION_ID", "shop");
		open(1, LivePreviewWizard.class).finish();

		assertEquals(List.of("Invalid user name or password!"), loginPreview("wrong"));
	}

	/**
	 * The designer start lists the application's work screens; Finish opens the chosen one in the
	 * designer, locked for this session; with a new screen chosen, Finish goes to the new-screen
	 * wizard instead.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testDesignerStart() throws Throwable
	{
		IDataBook rdbScreens = manager.getDataBook("workScreens");
		IDataBook rdbApplications = manager.getDataBook("applications");

		// Menu item 2 opens the designer start; the work screens data book is filled for shop.
		Wizard wizard = open(2, DesignerStartWizard.class);

		// Only Orders is listed.
		assertEquals(1, rdbScreens.getRowCount());

		rdbScreens.setSelectedRow(0);
		((UIRadioButton)((WizardPage)wizard.getCurrentWizardPage()).getComponent(2)).doClick();
		// Component 2 selects the new-screen option, so finish moves to the new-screen wizard and
		// leaves the listed screen unlocked.
		wizard.finish();

		assertNull(rdbScreens.getValue("LOCK"));
		assertNull(rdbScreens.getValue("INSTANCES"));

		// The same wizard instance is reopened with its default option, so finish opens the
		// selected screen in the designer.
		open(2, DesignerStartWizard.class);
		rdbScreens.setSelectedRow(0);
		wizard.finish();

		assertNotNull(rdbScreens.getValue("LOCK"));
		assertNotNull(rdbScreens.getValue("INSTANCES"));

		// LOCKED is set on the server, so the applications data book has to be reloaded before its
		// row shows Y.
		rdbApplications.reload();
		assertEquals("Y", rdbApplications.getDataRow(rdbApplications.searchNext(new Equals("ID", "shop"))).getValue("LOCKED"));
	}

	/**
	 * The next steps go on with the new-screen wizard and its data source page, which refuses a
	 * user without tables; with a user that has tables, Finish creates the application's data
	 * source, which gets its DBAccess in the application's session, which builds; an existing data
	 * source without the securitymanager element gets its DBAccess too.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testNextSteps() throws Throwable
	{
		// Menu item 3 opens the next steps; one next already shows a page of NewWorkScreenWizard,
		// while wizard still refers to the next-steps wizard.
		Wizard wizard = open(3, NextApplicationStepsWizard.class);
		wizard.next();

		WorkScreenDataSourcePage page = (WorkScreenDataSourcePage)wizard.getCurrentWizardPage();

		assertSame(manager.getWizard(NewWorkScreenWizard.class), page.getWizard());

		// SCHEMA=EMPTY points at the schema without tables; the connection is tested before finish
		// so the page can judge the user.
		page.getDataRow().setValues(new String[] {"URL", "USERNAME", "PASSWORD"}, new Object[] {test.sDatabase + ";SCHEMA=EMPTY", "sa", ""});
		page.doTestConnection();
		wizard.finish();

		assertEquals("The existing \"User\" has no tables/views.", page.getErrorMessage());
		// The refused finish leaves the page current and keeps its error message.
		assertSame(page, wizard.getCurrentWizardPage());

		page.getDataRow().setValues(new String[] {"URL", "USERNAME", "PASSWORD"}, new Object[] {test.sDatabase, "sa", ""});
		page.doTestConnection();
		wizard.finish();

		// A null current page means the wizard has closed.
		assertNull(wizard.getCurrentWizardPage());

		IDataBook rdbSources = manager.getDataBook("dataSources");

		// The new data source row takes the URL, and the user name becomes its NAME.
		assertEquals(test.sDatabase, rdbSources.getValue("URL"));
		assertEquals("sa", rdbSources.getValue("NAME"));
		// Session.java is expected to get a DBAccess built with credentials named after the new
		// source, sa.
		assertTrue(Files.readString(home.resolve("apps/shop/src.server/Session.java")).contains("DataSourceHandler.createDBCredentials(SessionContext.getCurrentSessionConfig(), \"sa\")"));

		// The build and the check that follows show that the changed Session still compiles.
		visionX.getConnection().call("resourceAccess", "build", "shop", Boolean.TRUE);

		assertEquals(Boolean.FALSE, visionX.getConnection().call("resourceAccess", "hasErrors", "shop"));

		// an existing data source without securitymanager element gets its DBAccess too
		Path pathConfig = home.resolve("apps/shop/config.xml");
		// Adds a second db named erp whose URL ends in IFEXISTS=TRUE.
		Files.writeString(pathConfig, Files.readString(pathConfig).replace("</datasource>", "<db name=\"erp\"><url>" + test.sDatabase
								  + ";IFEXISTS=TRUE</url><username>sa</username><password></password></db></datasource>"));
		// Pushes the modification time two seconds ahead so the rewrite counts as newer than the
		// earlier write, even where file timestamps are coarse.
		pathConfig.toFile().setLastModified(System.currentTimeMillis() + 2000);
		rdbSources.reload();

		wizard = open(3, NextApplicationStepsWizard.class);
		wizard.next();
		page = (WorkScreenDataSourcePage)wizard.getCurrentWizardPage();
		// The URL and user match the erp entry, so the existing source is used, and Session.java
		// is expected to get a DBAccess for "erp".
		page.getDataRow().setValues(new String[] {"URL", "USERNAME", "PASSWORD"}, new Object[] {test.sDatabase + ";IFEXISTS=TRUE", "sa", ""});
		page.doTestConnection();
		wizard.finish();

		assertTrue(Files.readString(home.resolve("apps/shop/src.server/Session.java")).contains("SessionContext.getCurrentSessionConfig(), \"erp\")"));
	}

	/**
	 * The deploy data source page stores whether a new user is chosen, and proposes a user of the
	 * application's name, keeping the chosen option.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testDeployDataSource() throws Throwable
	{
		// The page is built on a fresh Wizard of the shared manager instead of being opened from
		// the menu.
		DataSourceSelectionPage page = new DataSourceSelectionPage(new Wizard(manager));
		page.initDataSource(false);

		((UIRadioButton)page.getComponent(2)).doClick();

		// Component 2 is the new-user option and stores Y in the wizard data.
		assertEquals("Y", manager.getWizardData("IMPORT_DATASOURCE_NEW"));

		// The application name set afterwards becomes the proposed user, and the new-user option
		// stays selected.
		manager.setWizardData("APPLICATION_NAME", "erp");

		assertEquals("erp", page.getUserName());
		assertTrue(page.isNewSelected());

		((UIRadioButton)page.getComponent(1)).doClick();

		// Component 1 switches back and stores N.
		assertEquals("N", manager.getWizardData("IMPORT_DATASOURCE_NEW"));
	}

	//****************************************************************
	// Helpers
	//****************************************************************

	/**
	 * Logs the client of a started preview of <code>shop</code> in as admin: types into its
	 * login dialog and confirms it, with the application's server classes as the UI thread's
	 * class loader (the plain server loads the life-cycle object with it); closes the window then.
	 *
	 * @param pPassword the password
	 * @return the messages that the window shows after the login
	 * @throws Throwable if the login can't be done
	 */
	private static List<Object> loginPreview(String pPassword) throws Throwable
	{
		// The last showing SwingApplication whose Application.name is shop wins; if none is found,
		// window stays null and getTitle fails.
		SwingApplication window = null;

		for (Frame frame : Frame.getFrames())
		{
			if (frame instanceof SwingApplication && frame.isShowing() && "shop".equals(((SwingApplication)frame).getParameter("Application.name")))
			{
				window = (SwingApplication)frame;
			}
		}

		// The title comes from the title element of shop's config.xml.
		assertEquals("Shop", window.getTitle());

		// the login dialog is open once the UI thread runs the next event
		SwingUtilities.invokeAndWait(() -> { });

		// The first shown option pane is the login dialog, whose message panel holds the user
		// field at index 1 and the password field at index 3.
		JOptionPane pane = messages(window).get(0);
		JPanel panel = (JPanel)pane.getMessage();
		// Saved here so that the event thread's loader can be restored after the login.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();

		SwingUtilities.invokeAndWait(() ->
		{
			((JTextField)panel.getComponent(1)).setText("admin");
			((JPasswordField)panel.getComponent(3)).setText(pPassword);
			// The loader is set in the same event as setValue, so the login that confirming the
			// dialog starts runs with the application's server classes.
			Thread.currentThread().setContextClassLoader(AppManager.getInstance("shop").getServerClassLoader());
			pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
		});
		// Restored in a later event, once the login event has finished.
		SwingUtilities.invokeAndWait(() -> Thread.currentThread().setContextClassLoader(loader));

		List<Object> liMessages = new ArrayList<Object>();
		// After a wrong password this holds the error message shown by the window.
		messages(window).forEach(pMessage -> liMessages.add(pMessage.getMessage()));

		// A disposed window no longer shows, so the next call finds only the newly started
		// preview.
		window.dispose();

		return liMessages;
	}

	/**
	 * Gets the shown dialogs of a window.
	 *
	 * @param pWindow the window
	 * @return the option panes of the shown dialogs
	 */
	private static List<JOptionPane> messages(Window pWindow)
	{
		// Only owned windows that are showing count, and each must be a JDialog whose content pane
		// starts with a JOptionPane, otherwise the cast fails.
		List<JOptionPane> liPanes = new ArrayList<JOptionPane>();

		for (Window dialog : pWindow.getOwnedWindows())
		{
			if (dialog.isShowing())
			{
				liPanes.add((JOptionPane)((JDialog)dialog).getContentPane().getComponent(0));
			}
		}

		return liPanes;
	}

	/**
	 * Opens a wizard with an item of VisionX's menu.
	 *
	 * @param pItem the index of the item
	 * @param pClass the class of the wizard
	 * @return the open wizard
	 * @throws Throwable if it can't be opened
	 */
	private static Wizard open(int pItem, Class<? extends Wizard> pClass) throws Throwable
	{
		((UIButton)visionX.getMenu().getComponent(pItem)).doClick();

		// The click opens the wizard; getWizard returns the same single instance of that class.
		return manager.getWizard(pClass);
	}

}	// StartWizardsTest
