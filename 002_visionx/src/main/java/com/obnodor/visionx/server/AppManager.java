package com.obnodor.visionx.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import com.obnodor.rad.server.config.ApplicationZone;
import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.config.Configuration.ApplicationListOption;
import com.obnodor.util.FileSearch;
import com.obnodor.util.log.LoggerFactory;
import com.obnodor.visionx.server.loader.AppClassLoader;

/**
 * The {@link AppManager} gives access to one application: its directories and its build. The
 * application directory holds <code>config.xml</code>, the sources in <code>src.client</code>,
 * <code>src.shared</code> and <code>src.server</code>, the libraries in <code>libs</code> and the web part in
 * <code>WebContent</code>; the build writes to <code>classes</code>.
 */
public final class AppManager
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** The name of VisionX's own application. */
	private static final String VISIONX = "visionx";

	/** The managers by application name. */
	private static Map<String, AppManager> hmpInstances = new HashMap<String, AppManager>();

	/** The application name. */
	private String sApplicationName;

	/** The class loader of the application's client and server classes. */
	private AppClassLoader aclClientServer;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the manager of an application.
	 *
	 * @param pApplicationName the application name
	 */
	private AppManager(String pApplicationName)
	{
		sApplicationName = pApplicationName;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the manager of an application.
	 *
	 * @param pApplicationName the application name
	 * @return the manager, created on first use
	 */
	public static synchronized AppManager getInstance(String pApplicationName)
	{
		return hmpInstances.computeIfAbsent(pApplicationName, AppManager::new);
	}

	/**
	 * Gets the manager of VisionX's own application.
	 *
	 * @return the manager
	 */
	public static AppManager getVisionX()
	{
		return getInstance(VISIONX);
	}

	/**
	 * Gets whether an application is VisionX itself.
	 *
	 * @param pApplicationName the application name
	 * @return <code>true</code> for VisionX's own application
	 */
	public static boolean isVisionX(String pApplicationName)
	{
		return VISIONX.equals(pApplicationName);
	}

	/**
	 * Lists the names of applications.
	 *
	 * @param pOption which applications
	 * @return the sorted names, a list that may be changed
	 */
	public static List<String> listApplicationNames(ApplicationListOption pOption)
	{
		return new ArrayList<String>(Configuration.listApplicationNames(pOption));
	}

	/**
	 * Lists the directories of applications.
	 *
	 * @param pOption which applications
	 * @return the directories, sorted by application name
	 */
	public static List<File> listApplicationDirs(ApplicationListOption pOption)
	{
		List<File> liDirs = new ArrayList<File>();

		for (String sName : Configuration.listApplicationNames(pOption))
		{
			liDirs.add(Configuration.getApplicationZone(sName).getDirectory());
		}

		return liDirs;
	}

	/**
	 * Gets the application zone.
	 *
	 * @return the zone
	 */
	public ApplicationZone getApplicationZone()
	{
		return Configuration.getApplicationZone(sApplicationName);
	}

	/**
	 * Gets the application name.
	 *
	 * @return the name
	 */
	public String getApplicationName()
	{
		return sApplicationName;
	}

	/**
	 * Gets the resources directory, e.g. the templates of VisionX.
	 *
	 * @return <code>resources</code> of the application directory
	 */
	public File getResourcesDir()
	{
		return new File(getApplicationZone().getDirectory(), "resources");
	}

	/**
	 * Gets the client source directory.
	 *
	 * @return <code>src.client</code> of the application directory
	 */
	public File getClientSourceDir()
	{
		return new File(getApplicationZone().getDirectory(), "src.client");
	}

	/**
	 * Gets the source directory shared by client and server.
	 *
	 * @return <code>src.shared</code> of the application directory
	 */
	public File getSharedSourceDir()
	{
		return new File(getApplicationZone().getDirectory(), "src.shared");
	}

	/**
	 * Gets the server source directory.
	 *
	 * @return <code>src.server</code> of the application directory
	 */
	public File getServerSourceDir()
	{
		return new File(getApplicationZone().getDirectory(), "src.server");
	}

	/**
	 * Compiles the sources of the application into <code>classes</code> if a source changed
	 * since the last successful build, against the program's class path and the libraries of
	 * the application. Errors are logged.
	 */
	public synchronized void build()
	{
		File fiDirectory = getApplicationZone().getDirectory();
		File fiClasses = new File(fiDirectory, "classes");
		File fiBuilt = new File(fiClasses, ".built");

		FileSearch fsSources = new FileSearch();
		fsSources.search(getClientSourceDir(), true, "*.java");
		fsSources.search(getSharedSourceDir(), true, "*.java");
		fsSources.search(getServerSourceDir(), true, "*.java");

		boolean bModified = false;

		for (String sSource : fsSources.getFoundFiles())
		{
			bModified |= new File(sSource).lastModified() >= fiBuilt.lastModified();
		}

		if (bModified)
		{
			FileSearch fsLibs = new FileSearch();
			fsLibs.search(new File(fiDirectory, "libs"), true, "*.jar");

			StringBuilder sbClassPath = new StringBuilder(System.getProperty("java.class.path"));

			for (String sLib : fsLibs.getFoundFiles())
			{
				sbClassPath.append(File.pathSeparator).append(sLib);
			}

			List<String> liArgs = new ArrayList<String>(List.of("-nowarn", "-d", fiClasses.getPath(), "-cp", sbClassPath.toString()));
			liArgs.addAll(fsSources.getFoundFiles());

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();

			try
			{
				if (compiler != null && compiler.run(null, out, out, liArgs.toArray(new String[liArgs.size()])) == 0)
				{
					fiBuilt.createNewFile();
					fiBuilt.setLastModified(System.currentTimeMillis());

					aclClientServer = null;
				}
				else
				{
					LoggerFactory.getInstance(AppManager.class).error("Build of ", sApplicationName, " failed: ", compiler == null ? "no Java compiler" : out);
				}
			}
			catch (IOException e)
			{
				LoggerFactory.getInstance(AppManager.class).error(e);
			}
		}
	}

	/**
	 * Gets the class loader of the application's client and server classes: the
	 * <code>classes</code> of the build and the libraries in <code>libs</code>, after the
	 * program's classes. A build that compiles creates a new one.
	 *
	 * @return the class loader
	 */
	public synchronized AppClassLoader getClientServerClassLoader()
	{
		if (aclClientServer == null)
		{
			File fiDirectory = getApplicationZone().getDirectory();

			FileSearch fsLibs = new FileSearch();
			fsLibs.search(new File(fiDirectory, "libs"), true, "*.jar");

			AppClassLoader loader = new AppClassLoader(AppManager.class.getClassLoader());
			loader.addRepository(new File(fiDirectory, "classes").getPath());

			for (String sLib : fsLibs.getFoundFiles())
			{
				loader.addRepository(sLib);
			}

			aclClientServer = loader;
		}

		return aclClientServer;
	}

}	// AppManager
