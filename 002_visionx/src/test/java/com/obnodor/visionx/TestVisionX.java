/*
 * Prepares and runs VisionX in a temporary home for a test. The constructor copies the shipped rad
 * tree, creates the H2 database with user admin, writes the server, VisionX and application
 * configurations, and sets the home properties; start then logs VisionX in through a
 * SwingApplication, and close logs out, shuts the database down and clears the properties. create
 * is static, so other tests can also build VisionX on the UI thread and wait for its login.
 */
package com.obnodor.visionx;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.SwingUtilities;

import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.security.DBSecurityManager;
import com.obnodor.rad.ui.swing.impl.SwingApplication;
import com.obnodor.util.type.FileUtil;

import jvx.rad.application.genui.UILauncher;

/**
 * VisionX for a test behind the licence check (needs a display, e.g. Xvfb): the server of the
 * process with the framework's plain session manager, VisionX's database made from its shipped
 * tables with the user admin, and an application whose session is VisionX's and to which VisionX
 * logs in.
 */
public class TestVisionX
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the URL of VisionX's database. */
	public final String sDatabase;

	/** the end of a data source element on VisionX's database, marked as the security manager's. */
	public final String sSource;

	/** the program's home. */
	private Path home;

	/** the application to which VisionX logs in. */
	private String sApplication;

	/** VisionX's database, kept open while the test runs. */
	private Connection conDatabase;

	/** VisionX, once started. */
	private VisionX visionX;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates VisionX's database and configuration, and the application to which VisionX logs in.
	 *
	 * @param pHome the program's home
	 * @param pApplication the application
	 * @throws Exception if the setup fails
	 */
	public TestVisionX(Path pHome, String pApplication) throws Exception
	{
		home = pHome;
		sApplication = pApplication;

		FileUtil.copy(new File("src/main/dist/rad"), home.resolve("rad").toFile());

		// The plain URL without the INIT part, so other connections can reach the same file
		// without running the script again.
		sDatabase = "jdbc:h2:" + home.resolve("visionx");
		String sUrl = sDatabase + ";INIT=RUNSCRIPT FROM '" + home.resolve("rad/apps/visionx/db/visionx.sql") + "'";
		// The tail of a data source element: callers prepend the opening datasource and db tags
		// with their own db name, as the two configurations below do.
		sSource = "<url>" + sUrl + "</url><username>sa</username><password></password><securitymanager>Y</securitymanager></db></datasource>";

		// Opening here runs the script before the insert; the connection stays open until close.
		conDatabase = DriverManager.getConnection(sUrl, "sa", "");
		execute("INSERT INTO USERS VALUES ('admin', 'secret')");

		Files.writeString(home.resolve("rad/server/config.xml"), "<server/>");
		Files.writeString(home.resolve("rad/apps/visionx/config.xml"), "<application><datasource><db name=\"visionx\">" + sSource + "</application>");
		write(sApplication + "/config.xml", "<application><securitymanager><class>" + DBSecurityManager.class.getName() + "</class></securitymanager>"
								+ "<lifecycle><mastersession>" + Session.class.getName() + "</mastersession></lifecycle>"
								+ "<datasource><db name=\"" + sApplication + "\">" + sSource + "</application>");

		// Set last, after all files exist; close clears both.
		System.setProperty(Configuration.PROPERTY_HOME, home.toString());
		System.setProperty(Configuration.PROPERTY_APPLICATIONS, home.resolve("apps").toString());
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Starts VisionX on the application as user admin.
	 *
	 * @return VisionX after its login
	 * @throws Throwable if the start fails or VisionX shows an error
	 */
	public VisionX start() throws Throwable
	{
		// The same three parameters that a login on the application needs: the application, admin
		// and secret.
		SwingApplication window = new SwingApplication();
		window.setParameter("Application.name", sApplication);
		window.setParameter("Application.userName", "admin");
		window.setParameter("Application.password", "secret");

		// A one-element array, because the anonymous subclass can only capture effectively final
		// variables; a later error overwrites an earlier one.
		Throwable[] thShown = new Throwable[1];

		// The override records errors instead of showing them, so a failed login becomes an
		// exception of start.
		visionX = create(() -> new VisionX(new UILauncher(window))
		{
			@Override
			protected void handleException(Throwable pThrowable)
			{
				thShown[0] = pThrowable;
			}
		});

		// Checked only after create has waited for the login, so errors raised during the login
		// are included.
		if (thShown[0] != null)
		{
			throw thShown[0];
		}

		return visionX;
	}

	/**
	 * Creates VisionX on the UI thread, as the desktop start does, so that its login runs after
	 * its constructors, and waits for the login.
	 *
	 * @param pCreate creates VisionX
	 * @return VisionX
	 * @throws Throwable if the creation fails
	 */
	public static VisionX create(ICreate pCreate) throws Throwable
	{
		// Slot 0 receives VisionX and slot 1 the failure; catching inside the runnable lets the
		// original Throwable be rethrown instead of one wrapped by invokeAndWait.
		Object[] oResult = new Object[2];

		// Must be called off the UI thread, since invokeAndWait throws an Error when called on it.
		SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				oResult[0] = pCreate.create();
			}
			catch (Throwable th)
			{
				oResult[1] = th;
			}
		});
		// the login runs on the UI thread after the start
		SwingUtilities.invokeAndWait(() -> { });

		// Checked only after both waits, so a failure is reported after the queued login has run.
		if (oResult[1] != null)
		{
			throw (Throwable)oResult[1];
		}

		return (VisionX)oResult[0];
	}

	/**
	 * Runs SQL statements on VisionX's database.
	 *
	 * @param pStatements the statements
	 * @throws Exception if they fail
	 */
	public void execute(String pStatements) throws Exception
	{
		conDatabase.createStatement().execute(pStatements);
	}

	/**
	 * Writes a file of the applications folder.
	 *
	 * @param pPath the path in the folder
	 * @param pContent the content
	 * @throws Exception if writing fails
	 */
	public void write(String pPath, String pContent) throws Exception
	{
		Path path = home.resolve("apps").resolve(pPath);

		Files.createDirectories(path.getParent());
		Files.writeString(path, pContent);
	}

	/**
	 * Logs out, closes the database and restores the configuration.
	 *
	 * @throws Exception if closing fails
	 */
	public void close() throws Exception
	{
		// visionX is null when start was never called or its create failed.
		if (visionX != null)
		{
			visionX.logout();
		}

		// SHUTDOWN closes the H2 database together with the connection kept since the constructor.
		execute("SHUTDOWN");

		System.clearProperty(Configuration.PROPERTY_HOME);
		System.clearProperty(Configuration.PROPERTY_APPLICATIONS);
	}

	//****************************************************************
	// Subclasses
	//****************************************************************

	/**
	 * Creates VisionX.
	 */
	public interface ICreate
	{
		/**
		 * Creates VisionX.
		 *
		 * @return VisionX
		 * @throws Throwable if the creation fails
		 */
		public VisionX create() throws Throwable;

	}	// ICreate

}	// TestVisionX
