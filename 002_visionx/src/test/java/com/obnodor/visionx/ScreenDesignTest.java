/*
 * Exercises the designer's customizer frame and the add-ons screen against a running VisionX whose
 * home is a temporary folder. setUp copies the shipped rad tree, builds an H2 database with one
 * admin user, writes configurations for the applications crm and shop plus a small Orders screen,
 * and starts VisionX on crm. The class is its own launcher: it answers the login parameters,
 * records every message and error in liMessages, and hands out fiChosen whenever a file is
 * requested. The tests drive the UI by index paths through child and then read results back from
 * components, the saved source, the add-ons folder or liMessages.
 */
package com.obnodor.visionx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obnodor.apps.components.NavigationTable;
import com.obnodor.apps.components.layout.AdvancedFormLayout;
import com.obnodor.apps.components.web.StyledGroupPanel;
import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.security.DBSecurityManager;
import com.obnodor.util.FileViewer;
import com.obnodor.util.type.FileUtil;
import com.obnodor.visionx.designer.SimpleJavaSource;
import com.obnodor.visionx.designer.UIDesigner;
import com.obnodor.visionx.designer.customizer.CustomizerFrame;
import com.obnodor.visionx.persist.PlugInStorageTest;
import com.obnodor.visionx.screens.AddOnsWorkScreen;
import com.obnodor.visionx.wizard.WizardManager;

import jvx.rad.application.ILauncher;
import jvx.rad.application.genui.UILauncher;
import jvx.rad.genui.component.UIButton;
import jvx.rad.genui.component.UILabel;
import jvx.rad.genui.container.UIPanel;
import jvx.rad.genui.container.UITabsetPanel;
import jvx.rad.genui.control.UIEditor;
import jvx.rad.io.IFileHandleReceiver;
import jvx.rad.io.RemoteFileHandle;
import jvx.rad.model.IDataBook;
import jvx.rad.model.condition.Equals;
import jvx.rad.ui.IComponent;
import jvx.rad.ui.IContainer;

/**
 * Tests the designer's customizers on a work screen of the application <code>shop</code> and the
 * add-ons screen, in VisionX behind the licence check (needs a display, e.g. Xvfb): the server of
 * the process with the framework's plain session manager, VisionX's database made from its
 * shipped tables and the application <code>crm</code> whose session is VisionX's.
 */
public class ScreenDesignTest implements ILauncher
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the program's home. */
	@TempDir
	Path home;

	/** VisionX's database, kept open while the test runs. */
	private Connection conDatabase;

	/** VisionX, once started. */
	private VisionX visionX;

	/** the messages VisionX showed. */
	private List<String> liMessages = new ArrayList<String>();

	/** the file the user chooses. */
	private File fiChosen;

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public String getParameter(String pName)
	{
		return Map.of("Application.name", "crm", "Application.userName", "admin", "Application.password", "secret").get(pName);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isDesktopEnvironment()
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleException(Throwable pThrowable)
	{
		// Errors get an "Error: " prefix, so one list holds both kinds and testBrokenExternalAddOn
		// can assert the exact exception text.
		liMessages.add("Error: " + pThrowable);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void showMessage(String pTitle, String pMessage)
	{
		// Only the text is kept and the title is dropped; the tests compare these texts, and
		// waitForMessages polls the list size while installs run on other threads.
		liMessages.add(pMessage);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void getFileHandle(IFileHandleReceiver pReceiver) throws Throwable
	{
		// Replaces the file chooser: any file request receives fiChosen without a dialog, and
		// fiChosen stays null unless testAddOns sets it first.
		pReceiver.receiveFileHandle(new RemoteFileHandle(fiChosen));
	}

	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * Creates VisionX's database and the applications, and starts VisionX on <code>crm</code>.
	 *
	 * @throws Throwable if the setup fails
	 */
	@BeforeEach
	public void setUp() throws Throwable
	{
		// Copies the shipped tree relative to the working directory, so the configuration files
		// written below land in the temporary home and the database script is read from the copy.
		FileUtil.copy(new File("src/main/dist/rad"), home.resolve("rad").toFile());

		// A file database under the home; INIT makes H2 run the shipped script whenever a
		// connection is opened with this URL, and VisionX's own connections use the same URL
		// through sSource.
		String sUrl = "jdbc:h2:" + home.resolve("visionx") + ";INIT=RUNSCRIPT FROM '" + home.resolve("rad/apps/visionx/db/visionx.sql") + "'";
		// One data source element shared by visionx, crm and shop, so all three work on the same
		// database and its USERS table.
		String sSource = "<datasource><db name=\"visionx\"><url>" + sUrl + "</url><username>sa</username><password></password><securitymanager>Y</securitymanager></db></datasource>";

		// Opening here runs the script before the insert below; the connection stays open until
		// SHUTDOWN in tearDown.
		conDatabase = DriverManager.getConnection(sUrl, "sa", "");
		// Gives the database the user whose name and password getParameter returns, so the login
		// on crm can succeed.
		conDatabase.createStatement().execute("INSERT INTO USERS VALUES ('admin', 'secret')");

		Files.writeString(home.resolve("rad/server/config.xml"), "<server/>");
		Files.writeString(home.resolve("rad/apps/visionx/config.xml"), "<application>" + sSource + "</application>");
		// crm is the application named in getParameter: it checks users with DBSecurityManager
		// against the shared database and uses Session as its master session.
		write("crm/config.xml", "<application><securitymanager><class>" + DBSecurityManager.class.getName() + "</class></securitymanager>"
								+ "<lifecycle><mastersession>" + Session.class.getName() + "</mastersession></lifecycle>" + sSource + "</application>");
		// shop has no security manager, because it is only opened in the designer and never logged
		// into.
		write("shop/config.xml", "<application>" + sSource + "</application>");
		// A stub superclass, so Orders' "extends BaseWorkScreen" refers to a class that exists in
		// the application's sources.
		write("shop/src.client/shop/BaseWorkScreen.java", "package shop; public class BaseWorkScreen extends jvx.rad.genui.container.UIPanel {}");
		// The screen the customizers work on: panelMain uses formLayout1 with editName in row 0
		// and gaugeAmount in row 1, and sits in the centre of a border layout; mdbOrders has a
		// NAME column of the default type and a BigDecimal AMOUNT column. It sets no gaps and no
		// label position, which is why testCustomizers starts from gap 0 and label position Left.
		write("shop/src.client/shop/Orders.java", "package shop;\n\nimport com.obnodor.apps.components.layout.AdvancedFormLayout;\n"
												  + "import com.obnodor.rad.model.mem.MemDataBook;\nimport jvx.rad.genui.container.UIPanel;\n"
												  + "import jvx.rad.genui.control.UIEditor;\nimport jvx.rad.genui.control.UIGauge;\n"
												  + "import jvx.rad.genui.layout.UIBorderLayout;\nimport jvx.rad.model.ColumnDefinition;\n"
												  + "import jvx.rad.model.datatype.BigDecimalDataType;\n\npublic class Orders extends BaseWorkScreen\n{\n"
												  + "\tprivate UIBorderLayout borderLayout1 = new UIBorderLayout();\n\tprivate AdvancedFormLayout formLayout1 = new AdvancedFormLayout();\n"
												  + "\tprivate UIPanel panelMain = new UIPanel();\n\tprivate UIEditor editName = new UIEditor();\n"
												  + "\tprivate UIGauge gaugeAmount = new UIGauge();\n\tprivate MemDataBook mdbOrders = new MemDataBook();\n\n"
												  + "\tprivate void initializeModel() throws Throwable\n\t{\n\t\tmdbOrders.setName(\"orders\");\n"
												  + "\t\tmdbOrders.getRowDefinition().addColumnDefinition(new ColumnDefinition(\"NAME\"));\n"
												  + "\t\tmdbOrders.getRowDefinition().addColumnDefinition(new ColumnDefinition(\"AMOUNT\", new BigDecimalDataType()));\n\t}\n\n"
												  + "\tprivate void initializeUI() throws Throwable\n\t{\n\t\tpanelMain.setLayout(formLayout1);\n"
												  + "\t\tpanelMain.add(editName, formLayout1.getConstraints(0, 0));\n\t\tpanelMain.add(gaugeAmount, formLayout1.getConstraints(0, 1));\n"
												  + "\t\tsetLayout(borderLayout1);\n\t\tadd(panelMain, UIBorderLayout.CENTER);\n\t}\n}\n");

		// Set after all files are written and before VisionX starts; tearDown clears both again.
		System.setProperty(Configuration.PROPERTY_HOME, home.toString());
		System.setProperty(Configuration.PROPERTY_APPLICATIONS, home.resolve("apps").toString());

		// create builds VisionX on the UI thread and returns only after the login has run.
		visionX = TestVisionX.create(() -> new VisionX(new UILauncher(this)));

		// An empty list means the login showed neither a message nor an error.
		assertEquals(List.of(), liMessages);
	}

	/**
	 * Logs out, closes the database and restores the configuration.
	 *
	 * @throws Throwable if closing fails
	 */
	@AfterEach
	public void tearDown() throws Throwable
	{
		// Logs out while the database is still running; SHUTDOWN then closes the H2 database
		// together with the connection kept since setUp.
		visionX.logout();

		conDatabase.createStatement().execute("SHUTDOWN");

		System.clearProperty(Configuration.PROPERTY_HOME);
		System.clearProperty(Configuration.PROPERTY_APPLICATIONS);
	}

	/**
	 * The frame shows the customizers that accept the selected component: title, binding of an
	 * editor to a column that fits the control (reset clears it), gaps of the parent layout,
	 * label position, panel type and folding. Accepting writes the changes into the screen's
	 * source, cancelling restores the component, and the next change starts from the restored
	 * state, also after selecting the component again.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testCustomizers() throws Throwable
	{
		WizardManager manager = visionX.getWizardManager();
		IDataBook rdbApplications = manager.getDataBook("applications");
		// searchNext gives the index of the row whose ID is shop, and selecting that row and then
		// the first work screen opens it in the designer; the casts below rely on that screen
		// being Orders.
		rdbApplications.setSelectedRow(rdbApplications.searchNext(new Equals("ID", "shop")));
		manager.getDataBook("workScreens").setSelectedRow(0);

		UIDesigner designer = manager.getDesigner();
		CustomizerFrame frame = designer.getCustomizerFrame();
		SimpleJavaSource source = designer.getWorkScreenInstances();
		AdvancedFormLayout layout = (AdvancedFormLayout)source.getInstance("formLayout1");
		UIEditor editName = (UIEditor)source.getInstance("editName");
		// Index paths into the frame: the first index picks a customizer in the order getShown
		// reports, so binding lies inside customizer 1 and title inside customizer 0.
		UIEditor binding = child(frame, 1, 2, 1);
		UILabel title = child(frame, 0, 0);

		designer.setSelectedComponent(editName);
		// Six customizers; for an editor only title, binding and parent-layout gaps accept the
		// component.
		assertEquals("[true, true, true, false, false, false]", getShown(frame));
		assertEquals("editName", title.getText());

		binding.setValue("[orders.NAME]");
		assertSame(source.getInstance("mdbOrders"), editName.getDataRow());
		assertEquals("orders.NAME", title.getText());
		// Selecting the same component again must not reset the cancel point: cancelling still
		// returns to the state before the binding, so the data row is null again.
		designer.setSelectedComponent(editName);
		frame.cancelCustomizing();
		assertNull(editName.getDataRow());
		binding.setValue("[orders.NAME]");
		assertSame(source.getInstance("mdbOrders"), editName.getDataRow());
		// The button at index 3 of the binding customizer is the reset, which clears the data row
		// immediately.
		this.<UIButton>child(frame, 1, 3).doClick();
		assertNull(editName.getDataRow());

		this.<UIButton>child(frame, 2, 2, 1).doClick();
		assertEquals(1, layout.getHorizontalGap());
		frame.cancelCustomizing();
		assertEquals(0, layout.getHorizontalGap());
		// After the cancel the next click starts from the restored gap 0 and gives 1, not 2.
		this.<UIButton>child(frame, 2, 2, 1).doClick();
		assertEquals(1, layout.getHorizontalGap());
		// Cancelled so the gauge starts with formLayout1 unchanged.
		frame.cancelCustomizing();

		UIEditor gauge = (UIEditor)source.getInstance("gaugeAmount");
		designer.setSelectedComponent(gauge);
		// NAME does not fit the gauge, so nothing is bound and the data row stays null; AMOUNT,
		// the BigDecimal column, is accepted.
		binding.setValue("[orders.NAME]");
		assertNull(gauge.getDataRow());
		binding.setValue("[orders.AMOUNT]");
		assertEquals("AMOUNT", gauge.getColumnName());
		// Finishing keeps the AMOUNT binding, which the saved source shows further down.
		frame.finishCustomizing();

		designer.setSelectedComponent((UIPanel)source.getInstance("panelMain"));
		// For a panel, customizers 3 to 4 replace the binding customizer: title, gaps, label
		// position and panel type are shown, while folding stays hidden until the panel type
		// changes.
		assertEquals("[true, false, true, true, true, false]", getShown(frame));
		// Customizer 3 edits the panel's own layout, and that layout is formLayout1, so the same
		// horizontal gap changes here as through the parent-layout customizer for editName.
		this.<UIButton>child(frame, 3, 3, 1).doClick();
		assertEquals(1, layout.getHorizontalGap());
		this.<UIEditor>child(frame, 3, 1).setValue("Top");
		// One cancel restores both changes made since the selection: label position Left and gap
		// 0.
		frame.cancelCustomizing();
		assertEquals(AdvancedFormLayout.LabelPosition.Left, layout.getLabelPosition());
		assertEquals(0, layout.getHorizontalGap());
		this.<UIEditor>child(frame, 3, 1).setValue("Top");
		// The panel-type button replaces panelMain with a group panel, so folding becomes the
		// sixth visible customizer.
		this.<UIButton>child(frame, 4, 3).doClick();
		assertEquals("[true, false, true, true, true, true]", getShown(frame));
		this.<UIButton>child(frame, 5, 0).doClick();
		// Finishing writes the replacement, the Top label position and the folding into
		// Orders.java.
		frame.finishCustomizing();

		// The component under customization is now the replacement group panel, kept to check
		// identity after the cancels below.
		StyledGroupPanel panel = (StyledGroupPanel)frame.getComponent();
		// Parses the written file from scratch, so the following assertions see only what the
		// source contains, not the in-memory objects.
		SimpleJavaSource saved = new SimpleJavaSource(home.resolve("apps/shop/src.client/shop/Orders.java").toFile());
		StyledGroupPanel panelSaved = (StyledGroupPanel)saved.getInstance("styledGroupPanel1");

		// The replacement takes panelMain's place: its own name, the title Overview, the Top label
		// position on its layout, the gauge as child with its binding, and index 0 in the parent.
		assertNull(saved.getInstance("panelMain"));
		assertTrue(panelSaved.isCollapsible());
		assertEquals("Overview", panelSaved.getText());
		assertEquals(AdvancedFormLayout.LabelPosition.Top, ((AdvancedFormLayout)panelSaved.getLayout()).getLabelPosition());
		assertSame(panelSaved, ((UIEditor)saved.getInstance("gaugeAmount")).getParent());
		assertSame(saved.getInstance("mdbOrders"), ((UIEditor)saved.getInstance("gaugeAmount")).getDataRow());
		assertEquals(0, panelSaved.getParent().indexOf(panelSaved));

		// Folding toggles: true after the finish, false after this click, true again after the
		// cancel, and false after the second click, which shows that the cancel point moved to the
		// finished state.
		this.<UIButton>child(frame, 5, 0).doClick();
		frame.cancelCustomizing();
		this.<UIButton>child(frame, 5, 0).doClick();
		assertFalse(panel.isCollapsible());
		this.<UIButton>child(frame, 4, 4).doClick();
		assertTrue(frame.getComponent() instanceof UITabsetPanel);
		// Cancelling the switch to a tabset restores the same panel object, not a copy, and
		// editName is again its child.
		frame.cancelCustomizing();
		assertSame(panel, frame.getComponent());
		assertSame(panel, editName.getParent());
	}

	/**
	 * The add-ons screen, opened through the menu, installs a chosen or dropped archive and asks
	 * for a restart when the add-on says so, shows its documentation, uninstalls a deleted
	 * add-on, installs an archive handed in as parameter once, and closes on OK, reloading the
	 * menu with its entries.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testAddOns() throws Throwable
	{
		// Set before the screen opens, because inserting a row requests a file through
		// getFileHandle.
		fiChosen = home.resolve("tools.zip").toFile();

		// The descriptor carries the name and a documentation address; the install target sets
		// visionx.restart, which leads to the restart message, and the uninstall target is empty,
		// so deleting can succeed.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(fiChosen)))
		{
			zip.putNextEntry(new ZipEntry("addon.xml"));
			zip.write("<addon><name>tools</name><doc>http://docs.example/tools</doc></addon>".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("build.xml"));
			zip.write(("<project><target name=\"install\"><property name=\"visionx.restart\" value=\"true\"/></target>"
					   + "<target name=\"uninstall\"/></project>").getBytes(StandardCharsets.UTF_8));
		}

		List<String> liOpened = new ArrayList<String>();
		// Captures what FileViewer logs, so the test can check which address the documentation
		// button passes on without opening anything.
		Logger logger = Logger.getLogger(FileViewer.class.getName());
		Handler handler = new Handler()
		{
			public void publish(LogRecord pRecord)
			{
				liOpened.add(pRecord.getMessage());
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		};
		logger.addHandler(handler);

		AddOnsWorkScreen screen = openAddOns();
		NavigationTable table = (NavigationTable)screen.getComponent(0);

		// Exactly one message, the restart request, means the install raised no error.
		table.doInsert();
		assertEquals(List.of("Please restart VisionX to apply changes!"), liMessages);

		this.<UIButton>child(screen.getFooterPanel(), 1).doClick();
		// Removed at once, so later logging neither ends up in liOpened nor stays attached to the
		// shared logger.
		logger.removeHandler(handler);
		assertTrue(liOpened.get(0).contains("http://docs.example/tools"), liOpened.toString());

		// Deleting removes the archive from the add-ons folder; dropping it installs it again as
		// one file; the final delete empties the folder before the menu reload.
		table.doDelete();
		assertEquals(0, home.resolve("rad/apps/visionx/addons").toFile().list().length);
		assertTrue(visionX.getDropManager().drop(new RemoteFileHandle(fiChosen)));
		assertEquals(1, home.resolve("rad/apps/visionx/addons").toFile().list().length);
		table.doDelete();

		TabMenu menu = (TabMenu)visionX.getMenu();
		// Marks addOns as selected, so the reload below can be checked to keep the selection.
		menu.setItemSelected("addOns", true);

		// OK closes the screen, which leaves no work screen, and replaces the menu with a new one
		// that keeps the selected id and has the same number of entries; after that the drop
		// manager refuses the archive.
		this.<UIButton>child(screen.getFooterPanel(), 0).doClick();
		assertFalse(visionX.getWorkScreens().iterator().hasNext());
		assertNotSame(menu, visionX.getMenu());
		assertEquals("addOns", ((TabMenu)visionX.getMenu()).getSelectedId());
		assertEquals(menu.getComponentCount(), visionX.getMenu().getComponentCount());
		assertFalse(visionX.getDropManager().drop(new RemoteFileHandle(fiChosen)));

		AddOnsWorkScreen screenExternal = new AddOnsWorkScreen(visionX, visionX.getConnection(), Map.of("EXTERNAL_FILEHANDLE", new RemoteFileHandle(fiChosen)));
		screenExternal.onShow();
		// Shown twice, yet the archive must be installed only once.
		screenExternal.onShow();

		// The install runs in the background; the third message is its success, and a size of
		// exactly 3 shows that the second onShow added nothing.
		waitForMessages(3);
		assertEquals("Installation successful!\n\nPlease restart VisionX to apply changes!", liMessages.get(2));
		assertEquals(3, liMessages.size());
	}

	/**
	 * An archive put into the add-ons folder before VisionX starts is installed at the start, its
	 * class creating its table in the session's database, and listed by the add-ons screen.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testPendingAddOnAtStart() throws Throwable
	{
		// mkdirs does nothing when the folder already exists; the archive must lie in the folder
		// before VisionX starts.
		home.resolve("rad/apps/visionx/addons").toFile().mkdirs();
		PlugInStorageTest.zipAddOn(home, "rad/apps/visionx/addons/orders.zip", "Orders");

		// Restarting lets the new instance find the pending archive during its start.
		visionX.logout();
		visionX = TestVisionX.create(() -> new VisionX(new UILauncher(this)));

		// The add-on's class created ORDERS in the shared database, which the connection from
		// setUp sees.
		assertTrue(conDatabase.getMetaData().getTables(null, null, "ORDERS", null).next());
		// The first row of the screen's first data book names the add-on.
		assertEquals("Orders", openAddOns().getDataSource().getDataBooks()[0].getValueAsString("NAME"));
	}

	/**
	 * A broken archive handed to the add-ons screen as parameter: the failure is shown in the
	 * launcher's error dialog.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testBrokenExternalAddOn() throws Throwable
	{
		// The archive holds only a descriptor.
		File fiBroken = PlugInStorageTest.zip(home.resolve("broken.zip").toFile(), "addon.xml", "<addon><name>broken</name></addon>");

		visionX.openWorkScreen(AddOnsWorkScreen.class, Map.of("EXTERNAL_FILEHANDLE", new RemoteFileHandle(fiBroken)));

		// The install runs in the background, so the error appears in liMessages only after a
		// while.
		waitForMessages(1);
		assertEquals(List.of("Error: jvx.rad.model.ModelException: Installation of AddOn 'broken.zip' failed!"), liMessages);
	}

	//****************************************************************
	// Helpers
	//****************************************************************

	/**
	 * Opens the add-ons screen through VisionX's menu.
	 *
	 * @return the screen
	 * @throws Throwable if opening fails
	 */
	private AddOnsWorkScreen openAddOns() throws Throwable
	{
		// Relies on the add-ons entry being the last component of the menu.
		this.<UIButton>child(visionX.getMenu(), visionX.getMenu().getComponentCount() - 1).doClick();

		// Takes the first open work screen, which assumes that no other screen is open.
		return (AddOnsWorkScreen)visionX.getWorkScreens().iterator().next();
	}

	/**
	 * Waits up to 10 seconds until VisionX showed a number of messages.
	 *
	 * @param pCount the number of messages
	 * @throws InterruptedException if waiting is interrupted
	 */
	private void waitForMessages(int pCount) throws InterruptedException
	{
		// Polls every 50 ms for at most 10000 ms, about 200 sleeps, and returns silently on
		// timeout; the callers' assertions then report the shortfall.
		for (long lEnd = System.currentTimeMillis() + 10000; liMessages.size() < pCount && System.currentTimeMillis() < lEnd;)
		{
			Thread.sleep(50);
		}
	}

	/**
	 * Gets which customizers a frame shows.
	 *
	 * @param pFrame the frame
	 * @return the visibility of each customizer
	 */
	private static String getShown(CustomizerFrame pFrame)
	{
		// One entry per direct child of the frame, giving for example "[true, true, true, false,
		// false, false]".
		List<Boolean> liShown = new ArrayList<Boolean>();

		for (int i = 0; i < pFrame.getComponentCount(); i++)
		{
			liShown.add(Boolean.valueOf(pFrame.getComponent(i).isVisible()));
		}

		return liShown.toString();
	}

	/**
	 * Gets a component of a container.
	 *
	 * @param <T> the type of the component
	 * @param pContainer the container
	 * @param pPath the indexes of the component and its parents in their parents
	 * @return the component
	 */
	@SuppressWarnings("unchecked")
	private <T> T child(IComponent pContainer, int... pPath)
	{
		// An empty path returns the container itself; every index except the last must lead to an
		// IContainer, otherwise the cast throws ClassCastException, and the unchecked cast to T
		// fails only where the caller uses the result.
		IComponent component = pContainer;

		for (int iIndex : pPath)
		{
			component = ((IContainer)component).getComponent(iIndex);
		}

		return (T)component;
	}

	/**
	 * Writes a file of the applications folder.
	 *
	 * @param pPath the path in the folder
	 * @param pContent the content
	 * @throws Exception if writing fails
	 */
	private void write(String pPath, String pContent) throws Exception
	{
		// Relative to home/apps, the folder that setUp names in PROPERTY_APPLICATIONS; missing
		// parent folders are created.
		Path path = home.resolve("apps").resolve(pPath);

		Files.createDirectories(path.getParent());
		Files.writeString(path, pContent);
	}

}	// ScreenDesignTest
