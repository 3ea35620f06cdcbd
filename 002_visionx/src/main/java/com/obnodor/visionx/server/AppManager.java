/*
 * Keeps one manager per application name and, through it, builds the application's Java sources
 * with the system compiler, hands out class loaders over the build output and libraries, and keeps
 * locks and backups of source files. A build compiles the shared, client and server parts in that
 * order, each against the program's class path plus the repositories from getRepositories, and
 * writes the marker work/.built listing the sources only when every part compiled; isModified
 * compares that marker with the current sources to decide whether a later build compiles again.
 * Class loaders are cached per part string and dropped before each compile and on release, so
 * callers must ask for them again after a build. Locks and their owners are two maps kept in step
 * under the monitor of hmpLocks.
 */
package com.obnodor.visionx.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import com.obnodor.rad.server.AbstractSession;
import com.obnodor.rad.server.config.ApplicationZone;
import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.config.Configuration.ApplicationListOption;
import com.obnodor.rad.server.security.DBSecurityManager;
import com.obnodor.util.FileSearch;
import com.obnodor.util.log.LoggerFactory;
import com.obnodor.util.type.FileUtil;
import com.obnodor.util.type.StringUtil;
import com.obnodor.visionx.beans.LockInfo;
import com.obnodor.visionx.server.compiler.jdt.CompiledClass;
import com.obnodor.visionx.server.event.BuiltHandler;
import com.obnodor.visionx.server.loader.AppClassLoader;

/**
 * The {@link AppManager} gives access to one application: its directories, its build, its class
 * loaders and the locks of its sources. The application directory holds <code>config.xml</code>,
 * the sources in <code>src.client</code>, <code>src.shared</code> and <code>src.server</code>, the
 * libraries in <code>libs/client</code>, <code>libs/shared</code> and <code>libs/server</code>, the
 * modules in <code>modules</code> and the web part in <code>WebContent</code>; the build writes
 * each part to <code>work/client</code>, <code>work/shared</code> and <code>work/server</code>.
 * A new application is a copy of the template <code>application</code> in VisionX's resources.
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

	/** The libraries that the class loaders leave out, by application name. */
	private static Map<String, List<String>> hmpIgnored = new HashMap<String, List<String>>();

	/** The parts of an application: the shared one first, as the others build on it. */
	private static final String[] PARTS = {"shared", "client", "server"};

	/** The application name. */
	private String sApplicationName;

	/** The class loaders of the parts, created on first use. */
	private Map<String, AppClassLoader> hmpClassLoaders = new HashMap<String, AppClassLoader>();

	/** Whether the last build failed. */
	private boolean bErrors;

	/** The compiler's messages of the last build. */
	private String sBuildMessages;

	/** The classes of the last build, or <code>null</code>. */
	private List<CompiledClass> liCompiledClasses;

	/** The locks of source files by absolute path. */
	private Map<String, LockInfo> hmpLocks = new HashMap<String, LockInfo>();

	/** The sessions that hold the locks, by absolute path. */
	private Map<String, Object> hmpLockOwners = new HashMap<String, Object>();

	/** The backed up contents of source files by absolute path, <code>null</code> for a missing file. */
	private Map<String, byte[]> hmpBackup = new HashMap<String, byte[]>();

	/** The listeners for built classes. */
	private BuiltHandler eventBuilt;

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
		// The first call for a name creates the manager, and later calls return the same one until
		// release removes it; the class monitor is shared with ignore, release and
		// getRepositories.
		return hmpInstances.computeIfAbsent(pApplicationName, AppManager::new);
	}

	/**
	 * Sets the libraries of an application that its class loaders leave out, e.g. while they
	 * are deleted: a new loader doesn't open them again.
	 *
	 * @param pApplicationName the application name
	 * @param pPaths the absolute paths, <code>null</code> to leave out none
	 */
	public static synchronized void ignore(String pApplicationName, List<String> pPaths)
	{
		// Without an entry getRepositories leaves out nothing; loaders already cached keep their
		// repositories, so the setting only reaches loaders created afterwards.
		if (pPaths == null)
		{
			hmpIgnored.remove(pApplicationName);
		}
		else
		{
			hmpIgnored.put(pApplicationName, pPaths);
		}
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
	 * Gets whether VisionX is set up: its configuration names the data source of its security
	 * manager.
	 *
	 * @return <code>false</code> while VisionX has to be set up
	 */
	public static boolean isVisionXValid()
	{
		try
		{
			// Any failure while reading the zone or the credentials counts as not set up and is
			// logged only at debug level.
			return DBSecurityManager.getCredentials(getVisionX().getApplicationZone()) != null;
		}
		catch (Exception e)
		{
			LoggerFactory.getInstance(AppManager.class).debug(e);

			return false;
		}
	}

	/**
	 * Decodes the licence data of a licence file. The licence data is hidden and its decoding
	 * is not recreated, so every licence file is refused.
	 *
	 * @param pData the encoded licence data
	 * @return never
	 * @throws SecurityException always
	 */
	public static String decode(String pData)
	{
		throw new SecurityException("License data can't be decoded!");
	}

	/**
	 * Creates a new application in the applications directory from VisionX's application
	 * template; <code>${application}</code> in the files of its root becomes the application name.
	 *
	 * @param pApplicationName the application name, a plain folder name
	 * @throws IllegalArgumentException if the name is empty or no plain folder name, or the application exists
	 */
	public static void newApplication(String pApplicationName)
	{
		// getName equals the whole text only for a name without a separator, e.g. a/b gives b and
		// is refused; the pattern refuses . and .., which getName leaves unchanged.
		if (StringUtil.isEmpty(pApplicationName) || !new File(pApplicationName).getName().equals(pApplicationName) || pApplicationName.matches("\\.\\.?"))
		{
			throw new IllegalArgumentException("Application name '" + pApplicationName + "' is invalid!");
		}

		if (Configuration.isApplication(pApplicationName))
		{
			throw new IllegalArgumentException("Application '" + pApplicationName + "' is already available!");
		}

		File fiApplication = new File(Configuration.getApplicationsDir(), pApplicationName);

		try
		{
			// The whole template tree is copied, but only files directly in the new application
			// folder get the placeholder replaced; files in subfolders keep it.
			FileUtil.copy(new File(getVisionX().getResourcesDir(), "application"), fiApplication);

			for (File fiFile : fiApplication.listFiles(File::isFile))
			{
				FileUtil.replace(fiFile, fiFile, Map.of("${application}", pApplicationName), "UTF-8");
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Lists the names of applications.
	 *
	 * @param pOption which applications
	 * @return the sorted names, a list that may be changed
	 */
	public static List<String> listApplicationNames(ApplicationListOption pOption)
	{
		// A copy, so callers may sort or change it without touching the list Configuration
		// returns.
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
			// Each directory comes from the zone of its name, so the order follows the names.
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
	 * Gets the work directory: the build output and the files made from it.
	 *
	 * @return <code>work</code> of the application directory
	 */
	public File getWorkDir()
	{
		return new File(getApplicationZone().getDirectory(), "work");
	}

	/**
	 * Gets the directory of the client libraries.
	 *
	 * @return <code>libs/client</code> of the application directory
	 */
	public File getClientLibDir()
	{
		return new File(getApplicationZone().getDirectory(), "libs/client");
	}

	/**
	 * Gets the directory of the module archives.
	 *
	 * @return <code>modules</code> of the application directory
	 */
	public File getModuleDir()
	{
		return new File(getApplicationZone().getDirectory(), "modules");
	}

	/**
	 * Gets the directory of the libraries that modules bring; client and server see them.
	 *
	 * @return <code>libs/module</code> of the application directory
	 */
	public File getModuleLibDir()
	{
		return new File(getApplicationZone().getDirectory(), "libs/module");
	}

	/**
	 * Gets the directory of the add-on archives, e.g. of VisionX.
	 *
	 * @return <code>addons</code> of the application directory
	 */
	public File getAddOnsDir()
	{
		return new File(getApplicationZone().getDirectory(), "addons");
	}

	/**
	 * Compiles the sources of the application if a Java source changed, was added or deleted since
	 * the last successful build, and copies the resources.
	 */
	public void build()
	{
		build(false);
	}

	/**
	 * Compiles the sources of the application, part by part, against the program's class path and
	 * the libraries of the application, and copies the resources. Without <code>pRebuild</code>
	 * it only compiles if {@link #isModified()}; a compile starts with empty class folders. Errors are
	 * logged, not thrown; the built listeners get each compiled class.
	 *
	 * @param pRebuild <code>true</code> to compile in any case
	 */
	public synchronized void build(boolean pRebuild)
	{
		// Without changes only the resources are copied; errors, messages and compiled classes of
		// the last build stay as they were.
		if (!pRebuild && !isModified())
		{
			updateResources();

			return;
		}

		// Loaders go first so none holds the class folders or hands out old classes while compile
		// deletes and rewrites them.
		releaseClassLoaders();

		File fiBuilt = new File(getWorkDir(), ".built");
		// The marker is removed before compiling, so a failed or interrupted build leaves
		// isModified returning true.
		fiBuilt.delete();

		// The list is taken before compiling and saved as the marker on success; a source added
		// during the build differs from the marker next time.
		String sSources = String.join("\n", listSources());

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		bErrors = false;
		liCompiledClasses = new ArrayList<CompiledClass>();

		// The loop stops at the first part that fails, so the shared part is always compiled;
		// parts after a failed one are not compiled and their work folders keep their old content.
		for (int i = 0; i < PARTS.length && !bErrors; i++)
		{
			bErrors = !compile(PARTS[i], out);
		}

		// The messages of all compiled parts are in one stream.
		sBuildMessages = out.toString();

		try
		{
			if (bErrors)
			{
				LoggerFactory.getInstance(AppManager.class).error("Build of ", sApplicationName, " failed: ", out);
			}
			else
			{
				// The marker holds the absolute source paths joined by line breaks, the same text
				// isModified builds to compare.
				FileUtil.save(fiBuilt, sSources.getBytes(StandardCharsets.UTF_8));
			}

			// Resources are copied after a failed build as well.
			updateResources();
		}
		catch (IOException e)
		{
			LoggerFactory.getInstance(AppManager.class).error(e);
		}

		// Listeners get each class with Boolean.TRUE, also after a failure, then only the classes
		// of the parts that compiled.
		for (int i = 0; eventBuilt != null && i < liCompiledClasses.size(); i++)
		{
			eventBuilt.dispatchEvent(liCompiledClasses.get(i), Boolean.TRUE);
		}
	}

	/**
	 * Compiles the sources of a part into its folder below the work directory.
	 *
	 * @param pPart the part: shared, client or server
	 * @param pOutput the compiler's messages
	 * @return <code>true</code> if there were no errors
	 */
	private boolean compile(String pPart, ByteArrayOutputStream pOutput)
	{
		File fiClasses = new File(getWorkDir(), pPart);

		// The folder is emptied first, so classes of deleted sources disappear; a part without
		// sources ends with an empty folder and still counts as success.
		FileUtil.delete(fiClasses);
		fiClasses.mkdirs();

		FileSearch fsSources = new FileSearch();
		fsSources.search(getSourceDir(pPart), true, "*.java");

		if (fsSources.getFoundFiles().isEmpty())
		{
			return true;
		}

		// For client the path is the program's class path, then work/client, work/shared and the
		// jars of libs/client, in the order getRepositories gives.
		StringBuilder sbClassPath = new StringBuilder(System.getProperty("java.class.path"));

		for (String sPath : getRepositories(pPart))
		{
			sbClassPath.append(File.pathSeparator).append(sPath);
		}

		// -nowarn keeps warnings out of the messages, so a clean build leaves them empty; -d sends
		// the classes to the part's work folder.
		List<String> liArgs = new ArrayList<String>(List.of("-nowarn", "-d", fiClasses.getPath(), "-cp", sbClassPath.toString()));
		liArgs.addAll(fsSources.getFoundFiles());

		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();

		// getSystemJavaCompiler returns null on a runtime without a compiler, which counts as
		// failure with no message; both output streams of the compiler go to pOutput.
		if (compiler == null || compiler.run(null, pOutput, pOutput, liArgs.toArray(new String[liArgs.size()])) != 0)
		{
			return false;
		}

		FileSearch fsClasses = new FileSearch();
		fsClasses.search(fiClasses, true, "*.class");

		for (String sClass : fsClasses.getFoundFiles())
		{
			// The folder path plus its separator and the ending .class are cut off:
			// work/client/a/B.class gives a/B and then the class name a.B; a nested class a/B$C
			// gives a.B$C.
			String sName = sClass.substring(fiClasses.getAbsolutePath().length() + 1, sClass.length() - 6);

			liCompiledClasses.add(new CompiledClass(new File(sClass), sName.replace(File.separatorChar, '.')));
		}

		return true;
	}

	/**
	 * Copies the resources, all files but Java sources, of each source directory into the folder
	 * of its part below the work directory, where they are missing or changed.
	 */
	public void updateResources()
	{
		for (String sPart : PARTS)
		{
			File fiSources = getSourceDir(sPart);

			FileSearch fsResources = new FileSearch();
			fsResources.search(fiSources, true, "!*.java");

			for (String sResource : fsResources.getFoundFiles())
			{
				File fiResource = new File(sResource);
				// The path below the source folder is kept: src.client/img/x.png goes to
				// work/client/img/x.png.
				File fiTarget = new File(getWorkDir(), sPart + sResource.substring(fiSources.getAbsolutePath().length()));

				try
				{
					// Any difference counts, so a target that is newer is overwritten too; a
					// missing target has the time 0 and is copied.
					if (fiTarget.lastModified() != fiResource.lastModified())
					{
						FileUtil.copy(fiResource, fiTarget);
						// The target takes the source's time, so the next call finds them equal
						// and skips the copy.
						fiTarget.setLastModified(fiResource.lastModified());
					}
				}
				catch (IOException e)
				{
					LoggerFactory.getInstance(AppManager.class).error(e);
				}
			}
		}
	}

	/**
	 * Gets whether a Java source changed, was added or deleted since the last successful build:
	 * its marker <code>work/.built</code> lists the sources it compiled.
	 *
	 * @return <code>true</code> if a build would compile
	 */
	public boolean isModified()
	{
		File fiBuilt = new File(getWorkDir(), ".built");

		List<String> liSources = listSources();

		try
		{
			// Comparing the joined paths catches added, deleted and renamed sources; a marker that
			// can't be read counts as modified.
			if (!String.join("\n", liSources).equals(new String(FileUtil.getContent(fiBuilt), StandardCharsets.UTF_8)))
			{
				return true;
			}
		}
		catch (IOException e)
		{
			return true;
		}

		for (String sSource : liSources)
		{
			// A source with the same time as the marker counts as changed, so a save within the
			// clock's resolution of the build is not missed.
			if (new File(sSource).lastModified() >= fiBuilt.lastModified())
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Lists the Java sources of all parts.
	 *
	 * @return the absolute paths
	 */
	private List<String> listSources()
	{
		// One search object is used for all three parts, so the list holds the sources of shared,
		// client and server in that order, the same order the marker is written in.
		FileSearch fsSources = new FileSearch();

		for (String sPart : PARTS)
		{
			fsSources.search(getSourceDir(sPart), true, "*.java");
		}

		return fsSources.getFoundFiles();
	}

	/**
	 * Gets whether the last build failed.
	 *
	 * @return <code>true</code> if a source has a compile error
	 */
	public boolean hasErrors()
	{
		return bErrors;
	}

	/**
	 * Gets the compiler's messages of the last build, e.g. its errors.
	 *
	 * @return the messages, <code>null</code> before the first build
	 */
	public String getBuildMessages()
	{
		return sBuildMessages;
	}

	/**
	 * Gets the classes of the last build.
	 *
	 * @return the classes, or <code>null</code> if there was no build
	 */
	public List<CompiledClass> getCompiledClasses()
	{
		return liCompiledClasses;
	}

	/**
	 * Gets whether listeners for built classes are there.
	 *
	 * @return <code>true</code> if {@link #eventBuilt()} was used
	 */
	public boolean hasBuiltListener()
	{
		return eventBuilt != null;
	}

	/**
	 * Gets the listeners for built classes.
	 *
	 * @return the handler
	 */
	public synchronized BuiltHandler eventBuilt()
	{
		// Created on first use under the object's monitor, so all callers get the same handler;
		// build only dispatches when one exists.
		if (eventBuilt == null)
		{
			eventBuilt = new BuiltHandler();
		}

		return eventBuilt;
	}

	/**
	 * Gets the class loader of the shared classes and libraries.
	 *
	 * @return the loader, the parent of the client and server loaders
	 */
	public AppClassLoader getSharedClassLoader()
	{
		// The parent is the loader of this class, so application classes see the program's
		// classes; the client and server loaders have this one as their parent.
		return getClassLoader("shared", AppManager.class.getClassLoader());
	}

	/**
	 * Gets the class loader of the client classes and libraries.
	 *
	 * @return the loader
	 */
	public AppClassLoader getClientClassLoader()
	{
		return getClassLoader("client", getSharedClassLoader());
	}

	/**
	 * Gets the class loader of the server classes and libraries.
	 *
	 * @return the loader
	 */
	public AppClassLoader getServerClassLoader()
	{
		return getClassLoader("server", getSharedClassLoader());
	}

	/**
	 * Gets the class loader of the application's client and server classes, e.g. for a preview
	 * that runs the client in the server.
	 *
	 * @return the loader
	 */
	public AppClassLoader getClientServerClassLoader()
	{
		// The key client,server makes one loader with the repositories of client and then of
		// server, cached apart from the single-part loaders.
		return getClassLoader("client,server", getSharedClassLoader());
	}

	/**
	 * Gets the class loader of parts, created on first use over their repositories.
	 *
	 * @param pParts the parts, separated by comma
	 * @param pParent the parent loader
	 * @return the loader
	 */
	private synchronized AppClassLoader getClassLoader(String pParts, ClassLoader pParent)
	{
		// Loaders are cached by the exact parts text, so client,server and client are different
		// loaders.
		AppClassLoader loader = hmpClassLoaders.get(pParts);

		if (loader == null)
		{
			loader = new AppClassLoader(pParent);

			for (String sPart : pParts.split(","))
			{
				for (String sPath : getRepositories(sPart))
				{
					loader.addRepository(sPath);
				}
			}

			// The loader stays cached until releaseClassLoaders, so libraries added later are not
			// seen before a build or release.
			hmpClassLoaders.put(pParts, loader);
		}

		return loader;
	}

	/**
	 * Gets the repositories of a part: its build output and its libraries, the shared part
	 * also the libraries of the modules.
	 *
	 * @param pPart the part
	 * @return the paths
	 */
	private List<String> getRepositories(String pPart)
	{
		FileSearch fsLibs = new FileSearch();
		// The jars below libs/<part> are found first; the entries placed at index 0 below then go
		// in front of them.
		fsLibs.search(new File(getApplicationZone().getDirectory(), "libs/" + pPart), true, "*.jar");

		if (!"shared".equals(pPart))
		{
			// Two inserts at index 0 give work/client, work/shared and then the jars for client;
			// for shared the order is work/shared, the jars of libs/shared, then those of
			// libs/module.
			fsLibs.getFoundFiles().add(0, new File(getWorkDir(), "shared").getPath());
		}
		else
		{
			fsLibs.search(getModuleLibDir(), true, "*.jar");
		}

		fsLibs.getFoundFiles().add(0, new File(getWorkDir(), pPart).getPath());

		synchronized (AppManager.class)
		{
			// Paths are removed by exact text, so ignored paths must be written the same way the
			// search returns them; the class monitor guards the static map that ignore changes.
			fsLibs.getFoundFiles().removeAll(hmpIgnored.getOrDefault(sApplicationName, List.of()));
		}

		return fsLibs.getFoundFiles();
	}

	/**
	 * Gets the source directory of a part.
	 *
	 * @param pPart the part
	 * @return <code>src.&lt;part&gt;</code> of the application directory
	 */
	private File getSourceDir(String pPart)
	{
		return new File(getApplicationZone().getDirectory(), "src." + pPart);
	}

	/**
	 * Closes the class loaders; new ones are created on next use.
	 */
	private synchronized void releaseClassLoaders()
	{
		// Each loader is cleared before the map forgets it, so the next getter creates a fresh
		// loader over the current repositories.
		for (AppClassLoader loader : hmpClassLoaders.values())
		{
			loader.clear();
		}

		hmpClassLoaders.clear();
	}

	/**
	 * Releases the manager: its class loaders are closed and the next {@link #getInstance(String)}
	 * creates a new manager. The locks stay with this manager.
	 */
	public void release()
	{
		synchronized (AppManager.class)
		{
			// Removed only if this manager is still the registered one, so releasing an old
			// manager never drops a newer one for the same name.
			hmpInstances.remove(sApplicationName, this);
		}

		releaseClassLoaders();
	}

	/**
	 * Takes over the locks of a released manager.
	 *
	 * @param pOld the released manager
	 */
	public void initLocks(AppManager pOld)
	{
		synchronized (pOld.hmpLocks)
		{
			// Entries of the old manager overwrite locks of the same path in this one.
			hmpLocks.putAll(pOld.hmpLocks);
			hmpLockOwners.putAll(pOld.hmpLockOwners);
		}
	}

	/**
	 * Locks a source file for a session. A lock of another session stays while that session is alive.
	 *
	 * @param pFileName the absolute path of the file
	 * @param pSession the session
	 * @return the lock, which tells whether another session holds it
	 */
	public LockInfo lock(String pFileName, Object pSession)
	{
		synchronized (hmpLocks)
		{
			// Locks of ended sessions are removed first, so their files count as free.
			removeEndedLocks();

			LockInfo lock = hmpLocks.get(pFileName);

			if (lock == null)
			{
				// A new lock starts at the current time with the flag false: the caller holds it.
				lock = new LockInfo(pFileName, System.currentTimeMillis(), false);

				hmpLocks.put(pFileName, lock);
				hmpLockOwners.put(pFileName, pSession);
			}
			else if (hmpLockOwners.get(pFileName) != pSession)
			{
				// Owners are compared by identity; another session gets a new lock flagged true
				// with the holder's creation time, and the stored lock stays unchanged. The holder
				// gets the stored lock again.
				lock = new LockInfo(pFileName, lock.getCreationTime(), true);
			}

			return lock;
		}
	}

	/**
	 * Unlocks a source file, if the session holds the lock.
	 *
	 * @param pFileName the absolute path of the file
	 * @param pSession the session
	 */
	public void unlock(String pFileName, Object pSession)
	{
		synchronized (hmpLocks)
		{
			// Only the holder, by identity, can unlock; other calls leave the lock as it is.
			if (hmpLocks.containsKey(pFileName) && hmpLockOwners.get(pFileName) == pSession)
			{
				hmpLocks.remove(pFileName);
				hmpLockOwners.remove(pFileName);
			}
		}
	}

	/**
	 * Gets whether a session holds a lock of a source file.
	 *
	 * @return <code>true</code> if a file is locked
	 */
	public boolean hasFileLocks()
	{
		synchronized (hmpLocks)
		{
			removeEndedLocks();

			return !hmpLocks.isEmpty();
		}
	}

	/**
	 * Removes the locks whose session ended, e.g. by logout: they are free.
	 */
	private void removeEndedLocks()
	{
		// Only owners that are AbstractSession can end; a lock held by any other object stays
		// until unlock.
		hmpLocks.keySet().removeIf(sFileName -> hmpLockOwners.get(sFileName) instanceof AbstractSession
												&& !((AbstractSession)hmpLockOwners.get(sFileName)).isAlive());
		// The owners map is cut down to the paths that still have a lock, keeping both maps in
		// step.
		hmpLockOwners.keySet().retainAll(hmpLocks.keySet());
	}

	/**
	 * Keeps the contents of files, so that {@link #restore(String[])} can undo the changes
	 * made to them afterwards.
	 *
	 * @param pFileNames the absolute paths of the files
	 * @param pVariableNames the names of the variables the change adds
	 * @return the kept contents, <code>null</code> for a missing file
	 * @throws IOException if a file can't be read
	 */
	public synchronized Object[] backup(String[] pFileNames, String[] pVariableNames) throws IOException
	{
		Object[] oContents = new Object[pFileNames.length];

		// Each backup replaces the previous one, so restore only knows the files of the last
		// backup.
		hmpBackup.clear();

		for (int i = 0; i < pFileNames.length; i++)
		{
			File fiFile = new File(pFileNames[i]);

			// A missing file is kept as null, which tells restore to delete the file.
			oContents[i] = fiFile.exists() ? FileUtil.getContent(fiFile) : null;

			hmpBackup.put(pFileNames[i], (byte[])oContents[i]);
		}

		return oContents;
	}

	/**
	 * Writes the kept contents back; a file that was missing at the backup is deleted.
	 *
	 * @param pFileNames the absolute paths of the files
	 * @throws IOException if a file can't be written
	 */
	public synchronized void restore(String[] pFileNames) throws IOException
	{
		for (String sFileName : pFileNames)
		{
			// Files that were not part of the last backup are left alone.
			if (hmpBackup.containsKey(sFileName))
			{
				byte[] byContent = hmpBackup.get(sFileName);

				if (byContent == null)
				{
					new File(sFileName).delete();
				}
				else
				{
					FileUtil.save(new File(sFileName), byContent);
				}
			}
		}
	}

	/**
	 * Gets whether strict update is configured for saving: <code>/application/strictupdate</code>
	 * of the application's configuration.
	 *
	 * @return the setting, <code>null</code> if none is set
	 */
	public Boolean forceStrictUpdate()
	{
		try
		{
			String sValue = getApplicationZone().getProperty("/application/strictupdate");

			// Boolean.valueOf gives true only for true in any letter case; any other text gives
			// false.
			return sValue == null ? null : Boolean.valueOf(sValue);
		}
		catch (Exception e)
		{
			// A configuration that can't be read counts as no setting.
			LoggerFactory.getInstance(AppManager.class).error(e);

			return null;
		}
	}

	/**
	 * Gets whether a library of the application is older than the one of VisionX's application
	 * template.
	 *
	 * @return <code>true</code> if a library is outdated
	 */
	public boolean hasOldLibs()
	{
		File fiTemplate = new File(getVisionX().getResourcesDir(), "application");

		FileSearch fsLibs = new FileSearch();
		fsLibs.search(new File(fiTemplate, "libs"), true, "*.jar");

		for (String sLib : fsLibs.getFoundFiles())
		{
			// The path below the template maps into the application folder:
			// template/libs/client/x.jar is compared with libs/client/x.jar of the application.
			File fiLib = new File(getApplicationZone().getDirectory(), sLib.substring(fiTemplate.getAbsolutePath().length()));

			// Libraries the application lacks are skipped; only an existing one with an older time
			// counts as outdated.
			if (fiLib.exists() && fiLib.lastModified() < new File(sLib).lastModified())
			{
				return true;
			}
		}

		return false;
	}

}	// AppManager
