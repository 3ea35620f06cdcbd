/*
 * Runs VisionX's web side on an embedded Tomcat. preMain settles the home directory and then
 * blocks on the server, while start builds the Tomcat, mounts VisionX's own WebContent at the root
 * and each visible application's WebContent below /app/webcontent/<name>, starts it, and publishes
 * the URL of the bound port as a system property.
 */
package com.obnodor.visionx;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.scan.StandardJarScanner;

import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.config.Configuration.ApplicationListOption;
import com.obnodor.visionx.server.AppManager;
import com.obnodor.visionx.util.HeadlessUtil;

/**
 * The server start: an embedded Tomcat serves the web part, the <code>WebContent</code> folder of
 * the VisionX application with its <code>WEB-INF/web.xml</code>, and below
 * <code>/app/webcontent/&lt;application&gt;/</code> the <code>WebContent</code> folder of each
 * application. The HTTP port is the system property <code>visionx.port</code>, by default a free
 * one.
 */
public final class TomcatStarter
{
	//****************************************************************
	// Constants
	//****************************************************************

	/** The system property with the HTTP port. */
	public static final String PROPERTY_PORT = "visionx.port";

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static access.
	 */
	private TomcatStarter()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Starts the server and serves until the process is stopped. Called by the loader.
	 *
	 * @param pArguments the arguments of the loader: the command and the home directory
	 * @param pLoader the class loader of the program's jars
	 * @throws Exception if the server can't be started
	 */
	public static void preMain(String[] pArguments, ClassLoader pLoader) throws Exception
	{
		// Index 1 is the home directory; index 0, the command, isn't read here, and fewer than two
		// arguments throw ArrayIndexOutOfBoundsException.
		File fiHome = new File(pArguments[1]).getAbsoluteFile();

		// A home already given as a system property wins over the loader's argument, which only
		// fills it in when it is unset.
		if (System.getProperty(Configuration.PROPERTY_HOME) == null)
		{
			System.setProperty(Configuration.PROPERTY_HOME, fiHome.getPath());
		}

		// await blocks this thread until the server receives its shutdown command, which keeps the
		// process serving.
		start(fiHome, pLoader).getServer().await();
	}

	/**
	 * Starts the server.
	 *
	 * @param pHome the home directory, Tomcat works in its <code>work</code> folder
	 * @param pLoader the class loader of the web part's classes
	 * @return the started server
	 * @throws Exception if the server can't be started
	 */
	public static Tomcat start(File pHome, ClassLoader pLoader) throws Exception
	{
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File(pHome, "work").getAbsolutePath());
		// Integer.getInteger gives 0 when visionx.port is unset or not a number, and port 0 lets
		// the system pick a free port.
		tomcat.setPort(Integer.getInteger(PROPERTY_PORT, 0).intValue());
		// a port in use ends the start with the error
		tomcat.getConnector().setThrowOnFailure(true);
		// No default web.xml is merged, so only WebContent/WEB-INF/web.xml configures the root
		// application.
		tomcat.setAddDefaultWebXmlToWebapp(false);

		Context context = tomcat.addWebapp("", new File(AppManager.getVisionX().getApplicationZone().getDirectory(), "WebContent").getAbsolutePath());
		// Classes the web application can't find itself are loaded through pLoader, the loader of
		// the program's jars.
		context.setParentClassLoader(pLoader);
		// web.xml names all that the web part serves: the program's jars aren't scanned for more
		((StandardJarScanner)context.getJarScanner()).setScanClassPath(false);

		// Needed because the default web.xml, which would bring these MIME mappings, is switched
		// off above.
		Tomcat.addDefaultMimeTypeMappings(context);

		WebResourceRoot resources = new StandardRoot(context);

		// The list is read once, at start: an application that becomes visible later is not
		// mounted until the server starts again.
		for (String sName : AppManager.listApplicationNames(ApplicationListOption.Visible))
		{
			File fiWebContent = new File(Configuration.getApplicationZone(sName).getDirectory(), "WebContent");

			if (fiWebContent.isDirectory())
			{
				// Pre-resources are looked up before the main WebContent. For example, an
				// application crm with WebContent/index.html is served at
				// /app/webcontent/crm/index.html. Applications without a WebContent folder are
				// skipped.
				resources.addPreResources(new DirResourceSet(resources, "/app/webcontent/" + sName, fiWebContent.getAbsolutePath(), "/"));
			}
		}

		// Set before start, so the context starts with the added resource sets in place.
		context.setResources(resources);

		tomcat.start();

		System.setProperty(HeadlessUtil.PROPERTY_EMBEDDED_SERVER_URL, "http://localhost:" + tomcat.getConnector().getLocalPort() + "/");
		System.out.println("VisionX server: " + HeadlessUtil.getEmbeddedServerURL());

		return tomcat;
	}

}	// TomcatStarter
