package com.obnodor.visionx.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obnodor.rad.ui.swing.impl.SwingApplication;
import com.obnodor.visionx.TestVisionX;
import com.obnodor.visionx.VisionX;
import com.obnodor.visionx.util.SharedUtil;
import com.obnodor.visionx.wizard.DecisionWizardPage;
import com.obnodor.visionx.wizard.Wizard;
import com.obnodor.visionx.wizard.WizardManager;
import com.obnodor.visionx.wizard.WizardPage;
import com.obnodor.visionx.wizards.app.NextStepsInformationPage;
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
		test.execute("CREATE SCHEMA EMPTY");
		test.write("shop/config.xml", "<application><title>Shop</title><tunnel_provider>ssh</tunnel_provider><lifecycle><mastersession>Session</mastersession>"
									  + "</lifecycle></application>");
		test.write("shop/src.client/shop/BaseWorkScreen.java", "package shop; public class BaseWorkScreen extends jvx.rad.genui.container.UIPanel {}");
		test.write("shop/src.client/shop/Orders.java", "package shop; public class Orders extends BaseWorkScreen {}");
		test.write("shop/src.server/Session.java", "import jvx.rad.server.SessionContext;\n\n/**\n * The session.\n */\npublic class Session extends com.obnodor.visionx.Session\n{\n}\n");

		visionX = test.start();
		manager = visionX.getWizardManager();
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
	 * provider reports the refused tunnel and starts the application in this JVM.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testLivePreview() throws Throwable
	{
		List<String> liErrors = new ArrayList<String>();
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

		manager.setWizardData("APPLICATION_ID", "shop");

		Wizard wizard = open(1, LivePreviewWizard.class);
		DecisionWizardPage page = (DecisionWizardPage)wizard.getCurrentWizardPage();

		assertEquals(1, page.getDecisionEntries().length);
		assertEquals(PreviewMode.Direct, page.getSelectedDecisionEntry().getProperty("previewMode"));

		wizard.finish();

		logger.removeHandler(handler);

		assertTrue(liErrors.contains("No tunnel provider is configured!"), liErrors.toString());
		assertTrue(home.resolve("apps/shop/work/client/shop/Orders.class").toFile().exists());

		SwingApplication window = null;

		for (Frame frame : Frame.getFrames())
		{
			if (frame instanceof SwingApplication && "shop".equals(((SwingApplication)frame).getParameter("Application.name")))
			{
				window = (SwingApplication)frame;
			}
		}

		assertEquals("Shop", window.getTitle());
		window.dispose();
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

		Wizard wizard = open(2, DesignerStartWizard.class);

		assertEquals(1, rdbScreens.getRowCount());

		rdbScreens.setSelectedRow(0);
		((UIRadioButton)((WizardPage)wizard.getCurrentWizardPage()).getComponent(2)).doClick();
		wizard.finish();

		assertNull(rdbScreens.getValue("LOCK"));
		assertNull(rdbScreens.getValue("INSTANCES"));

		open(2, DesignerStartWizard.class);
		rdbScreens.setSelectedRow(0);
		wizard.finish();

		assertNotNull(rdbScreens.getValue("LOCK"));
		assertNotNull(rdbScreens.getValue("INSTANCES"));

		rdbApplications.reload();
		assertEquals("Y", rdbApplications.getDataRow(rdbApplications.searchNext(new Equals("ID", "shop"))).getValue("LOCKED"));
	}

	/**
	 * The next steps show their information page, which goes on with the new-screen wizard.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testNextSteps() throws Throwable
	{
		Wizard wizard = open(3, NextApplicationStepsWizard.class);
		NextStepsInformationPage page = (NextStepsInformationPage)wizard.getCurrentWizardPage();

		assertSame(manager.getWizard(NewWorkScreenWizard.class), page.getNextWizard());

		wizard.cancel();
		open(3, NextApplicationStepsWizard.class).finish();
	}

	/**
	 * The work-screen data source page refuses a user without tables; with a user that has tables,
	 * Finish creates the application's data source, which gets its DBAccess in the application's
	 * session, which builds.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testWorkScreenDataSource() throws Throwable
	{
		WorkScreenDataSourcePage page = new WorkScreenDataSourcePage(new Wizard(manager));
		page.initDataSource();

		page.getDataRow().setValues(new String[] {"URL", "USERNAME", "PASSWORD"}, new Object[] {test.sDatabase + ";SCHEMA=EMPTY", "sa", ""});
		page.doTestConnection();

		assertEquals("The existing \"User\" has no tables/views.", page.getErrorMessage());
		assertFalse(page.isForwardAllowed());

		page.getDataRow().setValues(new String[] {"URL", "USERNAME", "PASSWORD"}, new Object[] {test.sDatabase, "sa", ""});
		page.doTestConnection();

		assertNull(page.getErrorMessage());

		page.finishPage();
		page.processCreateDataSource();

		IDataBook rdbSources = manager.getDataBook("dataSources");

		assertEquals(test.sDatabase, rdbSources.getValue("URL"));
		assertEquals("sa", rdbSources.getValue("NAME"));
		assertTrue(Files.readString(home.resolve("apps/shop/src.server/Session.java")).contains("DataSourceHandler.createDBCredentials(SessionContext.getCurrentSessionConfig(), \"sa\")"));

		visionX.getConnection().call("resourceAccess", "build", "shop", Boolean.TRUE);

		assertEquals(Boolean.FALSE, visionX.getConnection().call("resourceAccess", "hasErrors", "shop"));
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
		DataSourceSelectionPage page = new DataSourceSelectionPage(new Wizard(manager));
		page.initDataSource(false);

		((UIRadioButton)page.getComponent(2)).doClick();

		assertEquals("Y", manager.getWizardData("IMPORT_DATASOURCE_NEW"));

		manager.setWizardData("APPLICATION_NAME", "erp");

		assertEquals("erp", page.getUserName());
		assertTrue(page.isNewSelected());

		((UIRadioButton)page.getComponent(1)).doClick();

		assertEquals("N", manager.getWizardData("IMPORT_DATASOURCE_NEW"));
	}

	//****************************************************************
	// Helpers
	//****************************************************************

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

		return manager.getWizard(pClass);
	}

}	// StartWizardsTest
