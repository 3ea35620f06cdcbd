/*
 * Stand-in for the framework's Configuration (the maker's framework cannot be had):
 * finds the server configuration and the applications.
 */
package com.obnodor.rad.server.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.obnodor.util.log.LoggerFactory;
import com.obnodor.util.type.ResourceUtil;
import com.obnodor.util.xml.XmlNode;

/**
 * The configuration below the program's home (system property <code>visionx.home</code>,
 * default: the folder above the <code>lib</code> folder that holds this class):
 * <ul>
 *   <li><code>rad/server/config.xml</code>: the server zone,</li>
 *   <li><code>rad/server/apps.xml</code>: the external applications (see {@link AppSettings}),</li>
 *   <li><code>rad/apps/&lt;name&gt;</code>: the program's own applications, e.g. <code>visionx</code>.</li>
 * </ul>
 * The user's applications are the folders with a <code>config.xml</code> in the applications
 * directory (system property <code>visionx.apps</code>, default: <code>apps</code> of the home),
 * and the external applications.
 */
public final class Configuration
{
	//****************************************************************
	// Constants
	//****************************************************************

	/** The system property with the program's home. */
	public static final String PROPERTY_HOME = "visionx.home";

	/** The system property with the applications directory. */
	public static final String PROPERTY_APPLICATIONS = "visionx.apps";

	/**
	 * Which applications to list.
	 */
	public enum ApplicationListOption
	{
		/** The user's applications, without the program's own. */
		Visible
	}

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static access.
	 */
	private Configuration()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the server configuration.
	 *
	 * @return the server zone
	 */
	public static ServerZone getServerZone()
	{
		return new ServerZone(getServerDirectory());
	}

	/**
	 * Gets the list of external applications.
	 *
	 * @return the settings
	 */
	public static AppSettings getAppSettings()
	{
		return new AppSettings(getServerDirectory());
	}

	/**
	 * Gets the applications directory.
	 *
	 * @return the directory
	 */
	public static File getApplicationsDir()
	{
		String sApplications = System.getProperty(PROPERTY_APPLICATIONS);

		return sApplications != null ? new File(sApplications) : new File(getHomeDirectory(), "apps");
	}

	/**
	 * Gets an application. An unknown application gets its place in the applications directory.
	 *
	 * @param pName the application name
	 * @return the zone
	 */
	public static ApplicationZone getApplicationZone(String pName)
	{
		File fiDirectory = findApplication(pName);

		return new ApplicationZone(fiDirectory != null ? fiDirectory : new File(getApplicationsDir(), pName));
	}

	/**
	 * Gets whether an application exists.
	 *
	 * @param pName the application name
	 * @return <code>true</code> if its directory holds a <code>config.xml</code>
	 */
	public static boolean isApplication(String pName)
	{
		return findApplication(pName) != null;
	}

	/**
	 * Gets whether an application is an external one.
	 *
	 * @param pName the application name
	 * @return <code>true</code> if it is found through the external applications only
	 */
	public static boolean isExternalApplication(String pName)
	{
		File fiDirectory = findApplication(pName);

		return fiDirectory != null && fiDirectory.equals(listExternalApplications().get(pName));
	}

	/**
	 * Lists the names of applications.
	 *
	 * @param pOption which applications
	 * @return the sorted names
	 */
	public static List<String> listApplicationNames(ApplicationListOption pOption)
	{
		Map<String, File> mpApplications = listExternalApplications();

		File[] fiDirectories = getApplicationsDir().listFiles();

		for (int i = 0; fiDirectories != null && i < fiDirectories.length; i++)
		{
			if (new File(fiDirectories[i], "config.xml").isFile())
			{
				mpApplications.put(fiDirectories[i].getName(), fiDirectories[i]);
			}
		}

		return new ArrayList<String>(mpApplications.keySet());
	}

	/**
	 * Removes the external application entries whose directories no longer exist.
	 */
	public static void cleanup()
	{
		AppSettings settings = getAppSettings();

		try
		{
			List<XmlNode> liDirs = settings.getNodes("/apps/dir");

			if (liDirs != null)
			{
				for (XmlNode nodDir : liDirs)
				{
					File fiLocation = new File(String.valueOf(nodDir.getNodeValue("location")));

					List<XmlNode> liIncludes = nodDir.getNodes("include");

					for (int i = 0; liIncludes != null && i < liIncludes.size(); i++)
					{
						if (!new File(fiLocation, String.valueOf(liIncludes.get(i).getNodeValue("name"))).isDirectory())
						{
							liIncludes.get(i).removeFromParent();
						}
					}

					if (!fiLocation.isDirectory() || (liIncludes != null && nodDir.getNodes("include") == null))
					{
						nodDir.removeFromParent();
					}
				}

				settings.save();
			}
		}
		catch (Exception e)
		{
			LoggerFactory.getInstance(Configuration.class).error(e);
		}
	}

	/**
	 * Finds the directory of an application: the program's own, the applications directory,
	 * then the external applications.
	 *
	 * @param pName the application name
	 * @return the directory or <code>null</code>
	 */
	private static File findApplication(String pName)
	{
		for (File fiParent : new File[] {new File(getHomeDirectory(), "rad/apps"), getApplicationsDir()})
		{
			if (new File(fiParent, pName + "/config.xml").isFile())
			{
				return new File(fiParent, pName);
			}
		}

		return listExternalApplications().get(pName);
	}

	/**
	 * Lists the external applications.
	 *
	 * @return the application directories by name
	 */
	private static Map<String, File> listExternalApplications()
	{
		Map<String, File> mpApplications = new TreeMap<String, File>();

		try
		{
			List<XmlNode> liDirs = getAppSettings().getNodes("/apps/dir");

			for (int i = 0; liDirs != null && i < liDirs.size(); i++)
			{
				File fiLocation = new File(String.valueOf(liDirs.get(i).getNodeValue("location")));

				List<String> liNames = getNames(liDirs.get(i).getNodes("include"));

				if (liNames.isEmpty() && fiLocation.list() != null)
				{
					liNames = List.of(fiLocation.list());
				}

				for (String sName : liNames)
				{
					if (!getNames(liDirs.get(i).getNodes("exclude")).contains(sName) && new File(fiLocation, sName + "/config.xml").isFile())
					{
						mpApplications.put(sName, new File(fiLocation, sName));
					}
				}
			}
		}
		catch (Exception e)
		{
			LoggerFactory.getInstance(Configuration.class).error(e);
		}

		return mpApplications;
	}

	/**
	 * Gets the <code>name</code> values of include or exclude nodes.
	 *
	 * @param pNodes the nodes or <code>null</code>
	 * @return the names
	 */
	private static List<String> getNames(List<XmlNode> pNodes)
	{
		List<String> liNames = new ArrayList<String>();

		for (int i = 0; pNodes != null && i < pNodes.size(); i++)
		{
			liNames.add(pNodes.get(i).getNodeValue("name"));
		}

		return liNames;
	}

	/**
	 * Gets the server directory.
	 *
	 * @return <code>rad/server</code> of the home
	 */
	private static File getServerDirectory()
	{
		return new File(getHomeDirectory(), "rad/server");
	}

	/**
	 * Gets the program's home.
	 *
	 * @return the home directory
	 */
	private static File getHomeDirectory()
	{
		String sHome = System.getProperty(PROPERTY_HOME);

		if (sHome == null)
		{
			sHome = new File(ResourceUtil.getPathForClass(ResourceUtil.getFqClassName(Configuration.class))).getParent();
		}

		return new File(sHome);
	}

}	// Configuration
