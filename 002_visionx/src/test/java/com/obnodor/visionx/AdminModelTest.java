package com.obnodor.visionx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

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
import com.obnodor.util.type.FileUtil;

import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.IDataBook;
import jvx.rad.model.ModelException;
import jvx.rad.model.datatype.ObjectDataType;
import jvx.rad.model.reference.ReferenceDefinition;
import jvx.rad.remote.MasterConnection;

/**
 * Tests the admin model behind the desktop client through a connection, behind the licence
 * check: a server with the framework's plain session manager, VisionX's database made from its
 * shipped tables, and the applications <code>crm</code> (whose session is VisionX's) and
 * <code>shop</code> with a work screen and a life-cycle object.
 */
public class AdminModelTest
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the program's home. */
	@TempDir
	Path home;

	/** VisionX's database, kept open while the test runs. */
	private Connection conDatabase;

	/** the connection of user admin to crm. */
	private MasterConnection con;

	/** the data source of the books. */
	private RemoteDataSource dataSource;

	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * Creates VisionX's database, the applications and the server, and connects.
	 *
	 * @throws Throwable if the setup fails
	 */
	@BeforeEach
	public void setUp() throws Throwable
	{
		FileUtil.copy(new File("src/main/dist/rad"), home.resolve("rad").toFile());

		String sUrl = "jdbc:h2:" + home.resolve("visionx") + ";INIT=RUNSCRIPT FROM '" + home.resolve("rad/apps/visionx/db/visionx.sql") + "'";
		String sSource = "<url>" + sUrl + "</url><username>sa</username><password></password><securitymanager>Y</securitymanager></db></datasource>";

		conDatabase = DriverManager.getConnection(sUrl, "sa", "");
		conDatabase.createStatement().execute("INSERT INTO USERS VALUES ('admin', 'secret')");

		Files.writeString(home.resolve("rad/server/config.xml"), "<server><deployment><tomcat><name>local</name></tomcat></deployment></server>");
		Files.writeString(home.resolve("rad/apps/visionx/config.xml"), "<application><datasource><db name=\"visionx\">" + sSource + "</application>");
		write("crm/config.xml", "<application><securitymanager><class>" + DBSecurityManager.class.getName() + "</class></securitymanager>"
								+ "<lifecycle><mastersession>" + Session.class.getName() + "</mastersession></lifecycle>"
								+ "<datasource><db name=\"crm\">" + sSource + "</application>");
		write("shop/config.xml", "<application><title>Shop</title><lifecycle><mastersession>Session</mastersession></lifecycle>"
								 + "<datasource><db name=\"shop\">" + sSource + "</application>");
		write("shop/src.client/shop/BaseWorkScreen.java", "package shop; public class BaseWorkScreen extends jvx.rad.genui.container.UIPanel {}");
		write("shop/src.client/shop/Orders.java", "package shop;\n\nimport jvx.rad.genui.component.UIButton;\nimport jvx.rad.genui.container.UIPanel;\n\n"
												  + "/**\n * The orders.\n */\npublic class Orders extends BaseWorkScreen\n{\n\tUIPanel panelMain = new UIPanel();\n\n"
												  + "\tpublic void initializeUI()\n\t{\n\t\tUIButton buttonSave = new UIButton();\n\t\tbuttonSave.setText(\"Save\");\n"
												  + "\t\tbuttonSave.eventAction().addListener(this, \"doSave\");\n\t\tpanelMain.add(buttonSave, \"left\");\n"
												  + "\t\tadd(panelMain, null);\n\t}\n\n\tpublic void doSave() {}\n}\n");
		write("shop/src.server/Session.java", "import com.obnodor.rad.persist.jdbc.DBStorage;\n\n/**\n * The session.\n */\n"
											  + "public class Session extends com.obnodor.visionx.Session\n{\n\t/**\n\t * The orders.\n\t */\n"
											  + "\tpublic DBStorage getOrders() throws Exception\n\t{\n\t\tDBStorage orders = (DBStorage)get(\"orders\");\n\n"
											  + "\t\tif (orders == null)\n\t\t{\n\t\t\torders = new DBStorage();\n\t\t\torders.setWritebackTable(\"ORDERS\");\n"
											  + "\t\t\tput(\"orders\", orders);\n\t\t}\n\n\t\treturn orders;\n\t}\n}\n");

		System.setProperty(Configuration.PROPERTY_HOME, home.toString());
		System.setProperty(Configuration.PROPERTY_APPLICATIONS, home.resolve("apps").toString());

		con = new MasterConnection(new DirectServerConnection(new Server()));
		con.setApplicationName("crm");
		con.setUserName("admin");
		con.setPassword("secret");
		con.open();

		dataSource = new RemoteDataSource(con);
		dataSource.open();
	}

	/**
	 * Closes the connection and the database and restores the configuration.
	 *
	 * @throws Throwable if closing fails
	 */
	@AfterEach
	public void tearDown() throws Throwable
	{
		con.close();
		conDatabase.createStatement().execute("SHUTDOWN");

		System.clearProperty(Configuration.PROPERTY_HOME);
		System.clearProperty(Configuration.PROPERTY_APPLICATIONS);
	}

	/**
	 * Every book of the model opens; the applications show both applications with client
	 * columns; selecting one shows its data sources, work screens with their members and
	 * life-cycle objects with their server objects.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testModel() throws Throwable
	{
		for (String sName : ("currentUserSettings userDataSources adminDataSources users applications dataSources tables columns keys procedures keystore errors "
							 + "workScreens workScreenMembers workScreenMemberProperties workScreenMemberEvents workScreenActions workScreenImports lifeCycleObjects "
							 + "lifeCycleObjectActions lifeCycleObjectImports serverObjects serverObjectProperties dBWorkScreens dBRoleWorkScreens dBRoles dBUsers "
							 + "dBUserRoles dataTypes dictionary keyWords tomcats jBoss glassfish help images externalImages openShiftProfiles applicationTemplates "
							 + "workScreenTemplates backgroundImages visionXSettings").split(" "))
		{
			book(sName, null).close();
		}

		RemoteDataBook rdbApplications = new RemoteDataBook();
		rdbApplications.setDataSource(dataSource);
		rdbApplications.setName("applications");
		rdbApplications.getRowDefinition().addColumnDefinition(new ColumnDefinition("UIIMAGE", new ObjectDataType()));
		rdbApplications.open();

		assertEquals(2, rdbApplications.getRowCount());
		assertArrayEquals(new Object[] {"shop", "Shop", "N", null}, rdbApplications.getDataRow(1).getValues(new String[] {"NAME", "TITLE", "LOCKED", "UIIMAGE"}));

		IDataBook rdbSources = book("dataSources", new ReferenceDefinition(new String[] {"APPL_ID"}, rdbApplications, new String[] {"ID"}));
		IDataBook rdbScreens = book("workScreens", new ReferenceDefinition(new String[] {"APPL_ID"}, rdbApplications, new String[] {"ID"}));
		IDataBook rdbObjects = book("lifeCycleObjects", new ReferenceDefinition(new String[] {"APPL_ID"}, rdbApplications, new String[] {"ID"}));
		IDataBook rdbMembers = book("workScreenMembers", new ReferenceDefinition(new String[] {"APPL_ID", "CLASSNAME"}, rdbScreens, new String[] {"APPL_ID", "CLASSNAME"}));
		IDataBook rdbServerObjects = book("serverObjects", new ReferenceDefinition(new String[] {"APPL_ID", "CLASSNAME"}, rdbObjects, new String[] {"APPL_ID", "CLASSNAME"}));

		rdbApplications.setSelectedRow(1);
		rdbScreens.setSelectedRow(0);
		rdbObjects.setSelectedRow(0);

		assertEquals("shop", rdbSources.getValue("NAME"));
		assertArrayEquals(new Object[] {"shop.Orders", "Orders", "The orders."}, rdbScreens.getValues(new String[] {"CLASSNAME", "NAME", "DESCRIPTION"}));
		assertEquals("Session", rdbObjects.getValue("NAME"));
		assertArrayEquals(new Object[] {"orders", "getOrders", "com.obnodor.rad.persist.jdbc.DBStorage", "new DBStorage()"},
						  rdbServerObjects.getValues(new String[] {"NAME", "METHOD", "TYPE", "INITIALIZER"}));
		assertEquals(2, rdbMembers.getRowCount());
		assertArrayEquals(new Object[] {"buttonSave", "initializeUI", "panelMain", null, "\"left\"", "UIButton"},
						  rdbMembers.getDataRow(1).getValues(new String[] {"NAME", "METHOD", "PARENT_NAME", "PARENT_METHOD", "CONSTRAINTS", "TYPE"}));
	}

	/**
	 * A changed URL of a data source is saved into the application's configuration, a new
	 * admin data source into VisionX's database, a new server object with its import into the
	 * life-cycle object's source; each comes back after a reload.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testSave() throws Throwable
	{
		RemoteDataBook rdbSources = book("dataSources", null);
		rdbSources.setSelectedRow(rdbSources.searchNext(new jvx.rad.model.condition.Equals("NAME", "shop")));
		rdbSources.setValue("URL", "jdbc:h2:mem:shop");
		rdbSources.saveSelectedRow();

		RemoteDataBook rdbAdmin = book("adminDataSources", null);
		rdbAdmin.insert(false);
		rdbAdmin.setValues(new String[] {"NAME", "URL", "VISIONX"}, new Object[] {"local", "jdbc:h2:mem:local", "Y"});
		rdbAdmin.saveSelectedRow();

		RemoteDataBook rdbServerObjects = book("serverObjects", null);
		rdbServerObjects.insert(false);
		rdbServerObjects.setValues(new String[] {"APPL_ID", "CLASSNAME", "NAME", "TYPE"}, new Object[] {"shop", "Session", "dBAccessShop", "com.obnodor.rad.persist.jdbc.DBAccess"});
		rdbServerObjects.saveSelectedRow();

		rdbSources.reload();
		rdbAdmin.reload();
		rdbServerObjects.reload();

		assertEquals("jdbc:h2:mem:shop", rdbSources.getDataRow(rdbSources.searchNext(new jvx.rad.model.condition.Equals("NAME", "shop"))).getValue("URL"));
		assertArrayEquals(new Object[] {java.math.BigDecimal.ONE, "local", "Y"}, rdbAdmin.getValues(new String[] {"ID", "NAME", "VISIONX"}));
		assertEquals("getDBAccessShop", rdbServerObjects.getDataRow(1).getValue("METHOD"));
		assertTrue(Files.readString(home.resolve("apps/shop/src.server/Session.java")).contains("import com.obnodor.rad.persist.jdbc.DBAccess;"));
	}

	/**
	 * A book whose source is missing doesn't open: VisionX's database isn't configured.
	 *
	 * @throws Throwable if the test fails
	 */
	@Test
	public void testMissingSource() throws Throwable
	{
		Files.writeString(home.resolve("rad/apps/visionx/config.xml"), "<application/>");

		assertEquals("VisionX's database isn't configured!", assertThrows(ModelException.class, () -> book("keystore", null)).getMessage());
	}

	//****************************************************************
	// Helpers
	//****************************************************************

	/**
	 * Opens a book of the model.
	 *
	 * @param pName the name
	 * @param pMasterReference the master reference, <code>null</code> for none
	 * @return the book
	 * @throws ModelException if it doesn't open
	 */
	private RemoteDataBook book(String pName, ReferenceDefinition pMasterReference) throws ModelException
	{
		RemoteDataBook book = new RemoteDataBook();
		book.setDataSource(dataSource);
		book.setName(pName);

		if (pMasterReference != null)
		{
			book.setMasterReference(pMasterReference);
		}

		book.open();

		return book;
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
		Path path = home.resolve("apps").resolve(pPath);

		Files.createDirectories(path.getParent());
		Files.writeString(path, pContent);
	}

}	// AdminModelTest
