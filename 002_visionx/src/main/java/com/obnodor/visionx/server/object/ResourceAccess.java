/*
 * Server-side entry points for development tooling around one named application: building, reading
 * classloader resources, locking and backing up source files, clearing caches, toggling previews,
 * and registering or moving external applications. Almost every method starts from
 * AppManager.getInstance(appName) and delegates to it, so the manager is the shared
 * per-application state; many methods then forward the same action to other nodes through
 * ServerConnector. External applications are tracked in an XML app-settings file of "apps/dir"
 * nodes holding a location plus include and exclude names, which the add, remove and move methods
 * rewrite and then reload. A static set of ignored options, keyed as "application:option", is
 * shared by all instances.
 */
package com.obnodor.visionx.server.object;

import com.obnodor.rad.persist.AbstractCachedStorage;
import com.obnodor.rad.persist.StorageDataBook;
import com.obnodor.rad.persist.jdbc.DBAccess;
import com.obnodor.rad.persist.jdbc.DBStorage;
import com.obnodor.rad.persist.jdbc.SQLiteDBAccess;
import com.obnodor.rad.server.Server;
import com.obnodor.rad.server.config.AppSettings;
import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.http.rest.JSONUtil;
import com.obnodor.rad.server.http.rest.MobileMenuCache;
import com.obnodor.util.ArrayUtil;
import com.obnodor.util.FileSearch;
import com.obnodor.util.ObjectCache;
import com.obnodor.util.OrderedHashtable;
import com.obnodor.util.log.ILogger;
import com.obnodor.util.log.LoggerFactory;
import com.obnodor.util.type.CommonUtil;
import com.obnodor.util.type.FileUtil;
import com.obnodor.util.type.ResourceUtil;
import com.obnodor.util.type.StringUtil;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.util.xml.XmlWorker;
import com.obnodor.visionx.LaunchMode;
import com.obnodor.visionx.ProductFeature;
import com.obnodor.visionx.beans.LockInfo;
import com.obnodor.visionx.persist.TranslationStorage;
import com.obnodor.visionx.persist.ast.util.ASTUtil;
import com.obnodor.visionx.persist.ast.util.SimpleSourceFile;
import com.obnodor.visionx.server.AppManager;
import com.obnodor.visionx.server.ServerConnector;
import com.obnodor.visionx.server.ant.AntRunner;
import com.obnodor.visionx.server.compiler.jdt.CompiledClass;
import com.obnodor.visionx.server.http.OnlineHelpPreviewUI;
import com.obnodor.visionx.server.http.VaadinPreviewUI;
import com.obnodor.visionx.server.http.rest.PreviewResourcePhaseController;
import com.obnodor.visionx.server.loader.AppClassLoader;
import com.obnodor.visionx.server.security.AppSecurityManager;
import com.obnodor.visionx.server.security.tunnel.TunnelProvider;
import com.obnodor.visionx.util.ClassUtil;
import com.obnodor.visionx.util.HeadlessUtil;
import com.obnodor.visionx.util.ProgressStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jvx.rad.genui.UIImage;
import jvx.rad.io.IFileHandle;
import jvx.rad.io.RemoteFileHandle;
import jvx.rad.persist.DataSourceException;
import jvx.rad.persist.MetaData;
import jvx.rad.server.SessionContext;
import jvx.rad.type.bean.Bean;
import jvx.rad.type.bean.IBean;

import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.ClientResource;
import org.w3c.dom.Node;

/**
 * Stateless apart from the static ignore set and logger, so every call names the application it
 * acts on and looks up its AppManager anew.
 */
public final class ResourceAccess
{
	/**
	 * Set of ignored options, as "application:option".
	 */
	private static Set<String> ignoreOptions = new HashSet<String>();
	
	/**
	 * The logger, used to print out exceptions.
	 */
	private static ILogger logger = LoggerFactory.getInstance(ResourceAccess.class); 
	
	/**
	 * Build application in source path.
	 * 
	 * @param pstrAppName application name
	 * @param needRebuild the build option
	 */
	public void build(String pstrAppName, boolean needRebuild)
	{
		// The flag is passed straight to AppManager.build; getQuickLoadArchive passes true to the
		// same call before packaging.
		AppManager.getInstance(pstrAppName).build(needRebuild);
	}
	
	/**
	 * Updates the resources.
	 * @param pstrAppName the application name
	 */
	public void updateResources(String pstrAppName)
	{
		// Application resources are refreshed before the translation cache, so the cache is
		// rebuilt from the updated resources.
		AppManager.getInstance(pstrAppName).updateResources();
		TranslationStorage.updateCache(pstrAppName);
	}

	/**
	 * Get resource from a client classloader.
	 * 
	 * @param pstrAppName application name
	 * @param pstrResourceName resource name
	 * @return the content
	 */
	public byte[] getResource(String pstrAppName, String pstrResourceName) throws IOException
	{
		// Resolved through the application's client classloader, so the name is a
		// classpath-relative resource path rather than a file path.
		URL url = AppManager.getInstance(pstrAppName).getClientClassLoader().getResource(pstrResourceName);
		
		if (url == null)
		{
			// A missing resource yields null rather than an empty array, so callers can tell
			// "absent" from "empty".
			return null;
		}
		
		InputStream in = url.openStream();
		try
		{
			return FileUtil.getContent(in);
		}
		finally
		{
			// Closed in finally so the stream is released even when reading the content throws.
			in.close();
		}
	}
	
	/**
	 * Gets all resources with the given name from a client classloader.
	 * 
	 * @param pstrAppName application name
	 * @param pstrResourceName resource name
	 * @return the content, url and path of each resource
	 */
	public List<Bean> getResources(String pstrAppName, String pstrResourceName) throws IOException
	{
		// getResources returns every match on the client classpath, e.g. the same name found in
		// two jars gives two entries.
		Enumeration<URL> en = AppManager.getInstance(pstrAppName).getClientClassLoader().getResources(pstrResourceName);
		
		// One bean per found URL, in the enumeration's order; an empty list means no match.
		List<Bean> liFiles = new ArrayUtil<Bean>();

		URL url;
		URLConnection connection;
		while (en.hasMoreElements())
		{
			url = en.nextElement();

			// The connection is kept in a variable so its jar file can be closed after the content
			// is read.
			connection = url.openConnection();
			try
			{
				InputStream in = connection.getInputStream();
				try
				{
					Bean bean = new Bean();
					// Each bean carries the raw bytes under CONTENT, the full URL string under URL
					// and just the URL path under PATH.
					bean.put("CONTENT", FileUtil.getContent(in));
					bean.put("URL", url.toString());
					bean.put("PATH", url.getPath());
					liFiles.add(bean);
				}
				finally
				{
					in.close();
				}
			}
			finally
			{
				try
				{
					// For jar URLs the connection holds an open JarFile; closing it releases the
					// archive handle, and any failure while closing is ignored so it never hides
					// the content already read.
					if (connection instanceof JarURLConnection)
					{
						((JarURLConnection)connection).getJarFile().close();
					}
				}
				catch (Exception e)
				{
					// no problem
				}
			}
		}
		
		return liFiles;
	}
	
	/**
	 * Gives a list of all classes that are in the current archive.
	 * 
	 * @param pstrAppName the application name
	 * @return list of all classes
	 * @throws Exception 
	 */
	public List<String> getArchiveClassList(String pstrAppName) throws Exception
	{
		// Collects fully qualified class names from every jar in the client lib directory, then
		// appends a fixed list of JDK classes.
		List<String> liClasses = new ArrayList<String>();
		AppManager manager = AppManager.getInstance(pstrAppName);
		
		FileSearch fileSearch = new FileSearch();
		// Only files matching "*.jar" are searched; the second argument is passed as false.
		fileSearch.search(manager.getClientLibDir(), false, new String[]{"*.jar"});
		
		List<String> fileList;
		
		String className;

		for (String filePath : fileSearch.getFoundFiles())
		{
			fileList = FileUtil.listZipEntries(new FileInputStream(filePath));
			
			for (String fileName : fileList)
			{
				if (fileName.endsWith(".class"))
				{
					// Strips the six-character ".class" suffix and turns path separators into
					// dots, e.g. "com/a/Foo.class" becomes "com.a.Foo"; inner classes keep their
					// "$" names.
					className = fileName.substring(0, fileName.length() - 6).replace('/', '.');
					
					liClasses.add(className);
				}
			}
		}
		
		// Fixed JDK class names added after the archive classes, so the result always contains
		// them even when no jar is found.
		String[] libraryClasses = new String[] {"java.math.BigDecimal",
												"java.util.UUID",
												"java.util.XMLUtils",
												"java.math.BigInteger",
												"java.math.RoundingMode",
												"java.util.GregorianCalendar",
												"java.util.Calendar",
												"java.lang.IndexOutOfBoundsException",
												"java.lang.ArrayIndexOutOfBoundsException",
												"java.util.Random",
												"java.util.TimeZone",
												"java.util.Date",
												"java.lang.IllegalArgumentException",
												"java.lang.StrictMath",
												"java.lang.Void",
												"java.util.ListIterator",
												"java.util.SortedMap",
												"java.util.TreeMap",
												"java.util.SortedSet",
												"java.util.TreeSet",
												"java.util.LinkedList",
												"java.lang.SecurityException",
												"java.util.WeakHashMap",
												"java.lang.Enum",
												"java.util.ResourceBundle",
												"java.util.LinkedHashSet",
												"java.util.HashSet",
												"java.util.BitSet",
												"java.util.Locale",
												"java.util.StringTokenizer",
												"java.util.IdentityHashMap",
												"java.util.ArrayList",
												"java.lang.ThreadLocal",
												"java.lang.Math",
												"java.util.Arrays",
												"java.lang.StringBuilder",
												"java.util.LinkedHashMap",
												"java.util.Set",
												"java.util.Collections", 
												"java.lang.Runtime",
												"java.util.Iterator", 
												"java.util.Enumeration",
												"java.util.Stack",
												"java.util.HashMap", 
												"java.util.Comparator", 
												"java.lang.NullPointerException",
												"java.lang.Long", 
												"java.lang.Integer",
												"java.lang.Short",
												"java.lang.Byte", 
												"java.lang.Double",
												"java.lang.Number",
												"java.lang.Float",
												"java.lang.Character",
												"java.lang.Boolean",
												"java.lang.StringBuffer", 
												"java.util.RandomAccess",
												"java.lang.Iterable",
												"java.util.Collection",
												"java.util.List", 
												"java.util.Vector",
												"java.util.Dictionary",
												"java.util.Map",
												"java.util.Hashtable", 
												"java.util.Properties",
												"java.lang.Runnable",
												"java.lang.Thread", 
												"java.lang.ClassCastException",
												"java.lang.ClassNotFoundException",
												"java.lang.RuntimeException", 
												"java.lang.Exception",
												"java.lang.Error",
												"java.lang.Throwable",
												"java.lang.System", 
												"java.lang.ClassLoader",
												"java.lang.Cloneable",
												"java.lang.Class", 
												"java.lang.CharSequence",
												"java.lang.Comparable", 
												"java.lang.String",
												"java.lang.Object", 
												};
		
		for (int i = 0; i < libraryClasses.length; i++) 
		{
			liClasses.add(libraryClasses[i]);
		}
		
		return liClasses;
	}
	
	/**
	 * Locks the given workscreen-file.
	 * 
	 * @param pstrAppName the application name
	 * @param pstrCompilationUnitName the workscreen name
	 * @return the lock information
	 */
	public LockInfo lockWorkScreen(String pstrAppName, String pstrCompilationUnitName)
	{
		AppManager manager = AppManager.getInstance(pstrAppName);
		
		// The workscreen name is mapped to its source file under the client source directory; the
		// lock is keyed by that file's absolute path.
		File file = ClassUtil.getSourceFileForClass(manager.getClientSourceDir(),
				pstrCompilationUnitName);
		
		// The lock is owned by the current session, so unlockWorkScreen must be called from a
		// session that resolves to the same path.
		return manager.lock(file.getAbsolutePath(), 
				SessionContext.getCurrentSession());
	}
	
	/**
	 * Locks the life cycle object.
	 * 
	 * @param pstrAppName the application name
	 * @param pstrLCOName the lco name
	 * @return the lock information
	 */
	public LockInfo lockLifeCycleObject(String pstrAppName, String pstrLCOName)
	{
		AppManager manager = AppManager.getInstance(pstrAppName);
		
		// Life cycle objects live in the server source directory, unlike workscreens, so the same
		// class name resolves to a different file here.
		File file = ClassUtil.getSourceFileForClass(manager.getServerSourceDir(),
				pstrLCOName);
		
		return manager.lock(file.getAbsolutePath(), 
				SessionContext.getCurrentSession());
	}
	
	
	/**
	 * Unlocks the given workscreen-file.
	 * 
	 * @param pstrAppName the application name
	 * @param pstrCompilationUnitName the workscreen name
	 */
	public void unlockWorkScreen(String pstrAppName, String pstrCompilationUnitName)
	{
		AppManager manager = AppManager.getInstance(pstrAppName);
		// Must resolve the same path as lockWorkScreen, since the manager identifies the lock by
		// absolute path and session.
		File file = ClassUtil.getSourceFileForClass(manager.getClientSourceDir(),
				pstrCompilationUnitName);
		
		manager.unlock(file.getAbsolutePath(), 
				SessionContext.getCurrentSession());
	}
	
	/**
	 * Unlocks the life cycle object.
	 * 
	 * @param pstrAppName the application name
	 * @param pstrLCOName the lco name
	 */
	public void unlockLifeCycleObject(String pstrAppName, String pstrLCOName)
	{
		AppManager manager = AppManager.getInstance(pstrAppName);
		// Mirrors lockLifeCycleObject: server source directory, absolute path, current session.
		File file = ClassUtil.getSourceFileForClass(manager.getServerSourceDir(),
				pstrLCOName);
		
		manager.unlock(file.getAbsolutePath(), 
				SessionContext.getCurrentSession());
	}
	
	/**
	 * Backups client and server file.
	 * 
	 * @param pstrAppName the application name
	 * @param pastrClassNames the class names to backup, the first one is a client class
	 * @param paastrVariableNames the variable names
	 * @return the backup result
	 * @throws IOException 
	 */
	public Object[] backup(String pstrAppName, String[] pastrClassNames, String[] paastrVariableNames) throws IOException
	{
		// The returned array comes from AppManager.backup and is passed through unchanged.
		AppManager manager = AppManager.getInstance(pstrAppName);
		
		// Filenames are built by position, so the order of the class names is kept for the
		// manager.
		String[] astrFilenames = new String[pastrClassNames.length];
		
		for (int i = 0; i < pastrClassNames.length; i++) 
		{
			// Position 0 is always resolved against the client source directory and every later
			// position against the server source directory, e.g. {"Screen", "ScreenLCO"} gives one
			// client file and one server file.
			if (i == 0)
			{
				astrFilenames[i] = ClassUtil.getSourceFileForClass(manager.getClientSourceDir(), pastrClassNames[i]).getAbsolutePath();
			}
			else
			{
				astrFilenames[i] = ClassUtil.getSourceFileForClass(manager.getServerSourceDir(), pastrClassNames[i]).getAbsolutePath();
			}
		}
		
		// The variable names are passed through unchanged alongside the filenames.
		return manager.backup(astrFilenames, paastrVariableNames);
	}
	
	/**
	 * Restores client and server file.
	 * 
	 * @param pstrAppName the application name
	 * @param pastrClassNames the class names to restore, the first one is a client class
	 * @throws IOException
	 */
	public void restore(String pstrAppName, String[] pastrClassNames) throws IOException
	{
		// Must map class names exactly as backup did, so the same files are restored.
		AppManager manager = AppManager.getInstance(pstrAppName);
		
		String[] astrFilenames = new String[pastrClassNames.length];
		
		for (int i = 0; i < pastrClassNames.length; i++) 
		{
			if (i == 0)
			{
				// Index 0 uses the client source directory, all others the server source
				// directory, matching backup.
				astrFilenames[i] = ClassUtil.getSourceFileForClass(manager.getClientSourceDir(), pastrClassNames[i]).getAbsolutePath();
			}
			else
			{
				astrFilenames[i] = ClassUtil.getSourceFileForClass(manager.getServerSourceDir(), pastrClassNames[i]).getAbsolutePath();
			}
		}
		
		// The manager restores the files by their absolute paths.
		manager.restore(astrFilenames);
	}
	
	/**
	 * Gives the quick load archive as byte array.
	 * 
	 * @param pstrAppName the application name
	 * @return the archive content or <code>null</code> if creation failed
	 */
	public byte[] getQuickLoadArchive(String pstrAppName)
	{
		// A build with the flag set to true runs first, so the archive is produced from freshly
		// built output.
		AppManager.getInstance(pstrAppName).build(true);

		try
		{
			// Runs the "ondemand.quickload" target of the deployment.xml build file for this
			// application.
			AntRunner runner = new AntRunner(pstrAppName, 
					AntRunner.getResourceFile("deployment.xml"));
			
			runner.execute("ondemand.quickload");
			
			// The build sets a "resultfile" property naming the produced archive, whose bytes are
			// returned.
			return FileUtil.getContent(runner.getProperty("resultfile"));
		}
		catch (Exception e)
		{
			// Any failure in the Ant run or in reading the result is logged at info level and
			// turns into a null result.
			logger.info(e);
		}
		
		return null;
	}

	/**
	 * Clear cached metadata information in {@link DBAccess}.
	 * 
	 * @param pstrAppName the application name
	 */
	public void clearMetaDataCache(String pstrAppName)
	{
		// A null name clears cached metadata for every application.
		if (pstrAppName == null)
		{
			DBAccess.clearMetaData();
		}
		else
		{
			// For a named application the "visionx" entry is cleared as well as the application's
			// own.
			DBAccess.clearMetaData(pstrAppName);
			DBAccess.clearMetaData("visionx");
		}
	}
	
	/**
	 * Clears the metadata cache in {@link AbstractCachedStorage}.
	 * 
	 * @param pstrAppName the application name
	 */
	public void clearStorageCache(String pstrAppName)
	{
		// Null clears the storage metadata cache for all applications, otherwise only for the
		// named one.
		if (pstrAppName == null)
		{
			AbstractCachedStorage.clearMetaData();
		}
		else
		{
			AbstractCachedStorage.clearMetaData(pstrAppName);
		}
	}
	
	/**
	 * Clear cached metadata information in {@link DBAccess} and reopens the screen.
	 * 
	 * @param pstrAppName the application name
	 * @param pstrFileName the class to recompile
	 */
	public void clearMetaDataCacheAndReopenScreen(String pstrAppName, String pstrFileName)
	{
		// Metadata is cleared first so a reopened screen reloads current database metadata.
		clearMetaDataCache(pstrAppName);
		
		// Reopening is skipped while the "IGNORE_OPTION_REOPEN" option is set for this application
		// via setIgnoreOption.
		if (!isIgnoreOption(pstrAppName, "IGNORE_OPTION_REOPEN"))
		{
			// Other nodes are notified before the local event is dispatched.
			ServerConnector.sendBuiltEventIfNecessary(pstrAppName, pstrFileName);
			
			AppManager manager = AppManager.getInstance(pstrAppName);
			// The built event is only dispatched when a listener is registered.
			if (manager.hasBuiltListener())
			{
				// A CompiledClass with a null first argument and the given file name, plus
				// Boolean.FALSE, is dispatched as the event.
				manager.eventBuilt().dispatchEvent(new CompiledClass(null, pstrFileName), Boolean.FALSE);
			}
		}
	}
	
	/**
	 * Updates the metadata information in storage cache.
	 * 
	 * @param pstrAppName the application name
	 */
	public void updateMetaDataCache(String pstrAppName) throws Exception
	{
		// Only the classes in the manager's compiled-class list are evicted; a null list leaves
		// the cache unchanged.
		List<CompiledClass> liCompiledClasses = AppManager.getInstance(pstrAppName).getCompiledClasses();
		
		if (liCompiledClasses != null)
		{
			for (CompiledClass compiledClass : liCompiledClasses)
			{
				// Entries are removed by class name, so storages defined in those classes read
				// fresh metadata next time.
				AbstractCachedStorage.removeMetaData(compiledClass.getClassName());
			}
		}
	}
	
	/**
	 * Deletes the help search index.
	 * 
	 * @param pstrAppName the application name
	 */
	public void deleteHelpSearchIndex(String pstrAppName)
	{
		// Other nodes are told first; a failure deleting the local index is then only logged, so
		// the remote request has already been sent.
		ServerConnector.sendDeleteHelpSearchIndex(pstrAppName);
		
		try
		{
			OnlineHelpPreviewUI.deleteSearchIndex(pstrAppName);
		}
		catch (Exception e)
		{
			logger.info(e);
		}
	}
	
	/**
	 * Returns true if the application has compile errors.
	 * @param pstrAppName the application name
	 */
	public boolean hasErrors(String pstrAppName)
	{
		// Delegates to the manager's compile state.
		return AppManager.getInstance(pstrAppName).hasErrors();
	}
	
	/**
	 * Clears the given image of the cache. Clears all image from the cache if
	 * <code>null</code> is passed as image name.
	 * 
	 * @param pstrImageName the image for clearing
	 */
	public void clearImageCache(String pstrImageName)
	{
		// The local image caches are only touched when no install directory is set and the session
		// is not in direct launch mode.
		if (HeadlessUtil.getInstallDirectory() == null && 
		    !isDirectLaunchMode())
		{
			// Null clears the whole cache, otherwise just the named image.
			if (pstrImageName == null)
			{
				UIImage.clearImageCache();
			}
			else
			{
				UIImage.clearImage(pstrImageName);
			}
		}
		
		// Other nodes are always notified, whether or not the local cache was cleared.
		ServerConnector.sendClearImageCache(pstrImageName);
	}
	
	/**
	 * Checks if <code>VisionX</code> runs in direct launch mode.
	 * 
	 * @return <code>true</code> if in direct launch mode, <code>false</code> otherwise
	 */
	private boolean isDirectLaunchMode()
	{
		// Reads the launch mode the client put into the current session; without a session
		// property the mode is not direct.
		String strLaunchMode = (String)SessionContext.getCurrentSession().getProperty("client.VisionX.launchMode");
		
		// LaunchMode.valueOf throws IllegalArgumentException if the property holds a name that is
		// not a LaunchMode constant.
		return strLaunchMode != null && LaunchMode.Direct == LaunchMode.valueOf(strLaunchMode);
	}
	
	/**
	 * Checks if strict update mode for save can be forced. Strict update must be enabled and 
	 * there are no outdated application libs and no locked files.
	 * 
	 * @param pstrAppName the application name
	 * @return <code>true</code> if strict update is allowed, <code>false</code> otherwise or if strict update is not enabled
	 */
	public boolean forceStrictUpdate(String pstrAppName)
	{
		AppManager mngr = AppManager.getInstance(pstrAppName);
		
		// The manager returns a Boolean that may be null; null counts as not enabled.
		Boolean blnStrictUpdate = mngr.forceStrictUpdate();
		boolean blnOutdated = mngr.hasOldLibs();
		// Outdated libraries or any file locks block strict update even when it is enabled.
		boolean blnFileLocks = mngr.hasFileLocks();
		
		//return true only if strict is enabled and there are no outdated libs and no locks
		return blnStrictUpdate != null && blnStrictUpdate && !blnOutdated && !blnFileLocks;
	}
	
	/**
	 * Sets the current mobile preview screen.
	 * 
	 * @param pstrAppName the application name
	 * @param pstrScreenName the screen name
	 */
	public void setMobilePreviewScreen(String pstrAppName, String pstrScreenName)
	{
		// Fails through the license check when the mobile feature is not available, before any
		// state changes.
		LicenseAccess.checkFeature(ProductFeature.Mobile);
		
		// The screen is stored locally before the same setting is forwarded to other nodes.
		MobileMenuCache.setCurrentScreen(pstrAppName, pstrScreenName);
		
		ServerConnector.sendSetMobilePreviewScreen(pstrAppName, pstrScreenName);
	}
	
	/**
	 * Opens a tunnel for the given application.
	 * 
	 * @param pstrAppName the application name
	 * @throws Exception in case of failure
	 */
	public void openTunnel(String pstrAppName) throws Exception
	{
		// Delegates to the shared tunnel provider instance.
		TunnelProvider.getInstance().openTunnel(pstrAppName);
	}

	/**
	 * Closes all tunnels.
	 */
	public void closeTunnels()
	{
		// Closes every tunnel, not just those of one application; release uses this.
		TunnelProvider.getInstance().closeAllTunnels();
	}

	/**
	 * Releases the {@link AppManager} of the application.
	 * 
	 * @param pstrAppName the application name.
	 */
	public void releaseApplication(String pstrAppName)
	{
		// After release, the next AppManager.getInstance call for this name is what
		// renewApplication relies on to obtain a new manager.
		AppManager.getInstance(pstrAppName).release();
	}
	
	/**
	 * Inits an application.
	 * 
	 * @param pstrAppName the application name.
	 */
	public void initApplication(String pstrAppName)
	{
		//creates the manager if not yet available
		AppManager.getInstance(pstrAppName);
		
		// Other nodes are asked to initialize the application too.
		ServerConnector.sendInitApplication(pstrAppName);
	}
	
	/**
	 * Renews an application. The locks of the released manager are taken over.
	 * 
	 * @param pstrAppName the application name.
	 */
	public void renewApplication(String pstrAppName)
	{
		// The old manager reference is kept so its locks can be copied after it is released.
		AppManager appMngr = AppManager.getInstance(pstrAppName);
		
		// Release must come before the second getInstance call, which renewApplication uses to
		// obtain the new manager.
		appMngr.release();
		AppManager newAppMngr = AppManager.getInstance(pstrAppName);
		// Locks are copied from the released manager so sessions keep the files they had locked.
		newAppMngr.initLocks(appMngr);
		
		// Other nodes re-initialize the application as initApplication does.
		ServerConnector.sendInitApplication(pstrAppName);
	}
	
	/**
	 * Releases the security managers and closes all tunnels.
	 */
	public void release()
	{
		// Releases the security manager through Database and then closes all tunnels.
		Database.releaseSecurityManager();
		closeTunnels();
	}
	
	/**
	 * Returns progress for the build.
	 * 
	 * @param pobjToken the token key for the cache
	 * @return the progress or <code>null</code> if no progress is available
	 */
	public String getProgress(Object pobjToken)
	{
		// Progress streams are cached under the token's string form plus ":Progress", e.g. token
		// 42 gives the key "42:Progress".
		ProgressStream progress = (ProgressStream)ObjectCache.get(pobjToken + ":Progress");
		
		if (progress != null)
		{
			// The dump is decoded with the platform default charset.
			byte[] bytProgress = progress.dump();
			
			// Null is returned both when no stream exists and when the dump is null or empty.
			if (bytProgress != null && bytProgress.length > 0)
			{
				return new String(bytProgress);
			}
		}
		
		return null;
	}
	
	/**
	 * Gets the default states for DBStorage creation: auto link reference, allowed values and default value.
	 * 
	 * @return the default states
	 */
	public boolean[] getDBStorageStates()
	{
		// Index 0 is auto link reference, index 1 allowed values, index 2 default value;
		// setDBStorageStates reads the same positions.
		return new boolean[] {DBStorage.isDefaultAutoLinkReference(), DBStorage.isDefaultAllowedValues(), DBStorage.isDefaultDefaultValue()};
	}

	/**
	 * Sets the default states for DBStorage creation: auto link reference, allowed values and default value.
	 * 
	 * @param pablnStates the default states
	 */
	public void setDBStorageStates(boolean[] pablnStates)
	{
		// Null changes nothing; a shorter array sets only the leading states, e.g. {false} changes
		// only auto link reference.
		if (pablnStates != null)
		{
			if (pablnStates.length > 0)
			{
				// These are static defaults on DBStorage, so they affect every storage created
				// afterwards.
				DBStorage.setDefaultAutoLinkReference(pablnStates[0]);
			}
			
			if (pablnStates.length > 1)
			{
				DBStorage.setDefaultAllowedValues(pablnStates[1]);
			}
			
			if (pablnStates.length > 2)
			{
				DBStorage.setDefaultDefaultValue(pablnStates[2]);
			}
		}
	}
	
	/**
	 * Saves a file content and performs a selective update(clear all image related caches).
	 * 
	 * @param pstrAppName the application name.
	 * @param pstrResourceName the resource name within the source directory.
	 * @param pbytResourceContent the resource content.
	 * @throws IOException if saving fails.
	 */
	public void updateClientResource(String pstrAppName, String pstrResourceName, byte[] pbytResourceContent) 
	    throws IOException
	{
		AppManager mngr = AppManager.getInstance(pstrAppName);
		// The resource name is resolved relative to the client source directory and may contain
		// sub directories.
		File fleResource = new File(mngr.getClientSourceDir(), pstrResourceName);
		
		// The canonical source directory gets a trailing separator so a sibling such as "src2"
		// does not pass a prefix check for "src".
		String strSourceDir = new File(mngr.getClientSourceDir(), ".").getCanonicalPath();
		if (!strSourceDir.endsWith(File.separator))
		{
			strSourceDir += File.separator;
		}
		
		// Names that canonicalize outside the source directory, e.g. "../config.xml", are rejected
		// before anything is written.
		if (!fleResource.getCanonicalPath().startsWith(strSourceDir))
		{
			throw new IllegalArgumentException("Resource '" + pstrResourceName + "' is not within the source directory!");
		}
		
		// Only existing files are overwritten; this method never creates a new resource.
		if (fleResource.exists())
		{
			FileUtil.save(fleResource, pbytResourceContent);
			
			// The resource name is passed as the image name, so a cached image with that name is
			// dropped locally and on other nodes.
			clearImageCache(pstrResourceName);
			
			// Resources are only updated when the manager does not report itself modified.
			if (!mngr.isModified())
			{
				mngr.updateResources();
			}
		}
		else
		{
			throw new IllegalArgumentException("Resource '" + pstrResourceName + "' doesn't exist!");
		}
	}
	
	/**
	 * Reloads HTML5 preview.
	 * 
	 * @param pstrAppName the application name.
	 */
	public void reloadHtml5(String pstrAppName)
	{
		// The license must cover HTML5 or mobile; the check is passed both features.
		LicenseAccess.checkFeature(ProductFeature.Html5, ProductFeature.Mobile);
		
		LicenseAccess license = LicenseAccess.getInstance();
		
		boolean blnHtml5 = license.hasFeature(ProductFeature.Html5); 
		
		// The server-side Vaadin preview is only reloaded with the HTML5 feature.
		if (blnHtml5)
		{
			//Reload preview on server
			VaadinPreviewUI.reload(pstrAppName);
		}
		
		// The frontend preview is relaunched with either feature, so a mobile-only license still
		// relaunches it.
		if (blnHtml5 || license.hasFeature(ProductFeature.Mobile))
		{
			//Reload preview on frontend
			PreviewResourcePhaseController.relaunch(pstrAppName);
		}
	}
	
	/**
	 * Reloads the HTML5 menu.
	 * 
	 * @param pstrAppName the application name
	 */
	public void reloadMenu(String pstrAppName)
	{
		// Same feature gating as reloadHtml5, but the frontend reloads only its menu instead of
		// relaunching.
		LicenseAccess.checkFeature(ProductFeature.Html5, ProductFeature.Mobile);
		
		LicenseAccess license = LicenseAccess.getInstance();
		
		boolean blnHtml5 = license.hasFeature(ProductFeature.Html5); 
		
		if (blnHtml5)
		{
			//Reload preview on server
			VaadinPreviewUI.reload(pstrAppName);
		}
		
		if (blnHtml5 || license.hasFeature(ProductFeature.Mobile))
		{
			//Reload preview on frontend
			PreviewResourcePhaseController.reloadMenu(pstrAppName);
		}
	}
	
	/**
	 * Gets the metadata for the rest url.
	 * 
	 * @param pstrRestUrl the rest url
	 * @return the metadata
	 * @throws Exception if any error occur while getting the metadata
	 */
	public MetaData getRestMetaData(String pstrRestUrl) throws Exception
	{
		ClientResource crRestUrl = new ClientResource(pstrRestUrl);
		
		// Both query parameters are sent as "true" along with basic credentials built from the
		// security manager's bypass password.
		crRestUrl.addQueryParameter("client.visionx.bypasslogin", Boolean.TRUE.toString());
		crRestUrl.addQueryParameter("client.visionx.applogin", Boolean.TRUE.toString());
		crRestUrl.setChallengeResponse(ChallengeScheme.HTTP_BASIC, " ", AppSecurityManager.BYPASS_PASSWORD);
		
		// Metadata is requested with an HTTP OPTIONS call that asks for JSON.
		Representation reprResult = crRestUrl.options(MediaType.APPLICATION_JSON);
		
		// Any status other than 200 fails, with the parsed response body in the message.
		if(crRestUrl.getStatus().getCode() != Status.SUCCESS_OK.getCode())
		{
			throw new DataSourceException("Metadata detection failed! Response = " + StringUtil.toString(JSONUtil.getObject(reprResult)));
		}
		
		// A 200 response is parsed straight into a MetaData object.
		return (MetaData)JSONUtil.getObject(reprResult, MetaData.class);
	}
	
	/**
	 * Applies external changes of a application.
	 * 
	 * @param pstrAppName the application name.
	 */
	public void applyExternalChanges(String pstrAppName)
	{
		// Dropping the cached security manager makes the next access build a new one from the
		// changed application; other nodes are told to do the same.
		Server.getInstance().getMonitoring().removeSecurityManager(pstrAppName);
		
		ServerConnector.sendRemoveSecurityManager(pstrAppName);
	}
	
	/**
	 * Gets the recompile file from the work directory of the application.
	 * 
	 * @param pstrAppName the application name
	 * @return the recompile-file or <code>null</code> if not available
	 */
	public IFileHandle getRecompileFile(String pstrAppName)
	{
		// Requires the development feature.
		LicenseAccess.checkFeature(ProductFeature.Development);
		
		AppManager mngr = AppManager.getInstance(pstrAppName);
		
		// The marker file ".recompile" is looked up in the application's work directory.
		File fleRecompile = new File(mngr.getWorkDir(), ".recompile");
		
		if (fleRecompile.exists())
		{
			// Wrapped as a remote file handle so the caller can fetch it; null when the file does
			// not exist.
			return new RemoteFileHandle(fleRecompile);
		}
		
		return null;
	}
	
	/**
	 * Gets the shared class loader for any server side checks.
	 * 
	 * @param pstrAppName the application name
	 * @return the class loader
	 */
	public ClassLoader getSharedClassLoader(String pstrAppName)
	{
		// Delegates to the manager's shared class loader.
		return AppManager.getInstance(pstrAppName).getSharedClassLoader();
	}
	
	/**
	 * Checks if the class pstrClassNameToCheck is assignable to the class pstrClassName. Both classes are loaded via server 
	 * class loader.
	 * 
	 * @param pstrAppName the application name
	 * @param pstrClassNameToCheck the class name to check
	 * @param pstrClassName the expected super class or interface name
	 * @return if pstrClassNameToCheck is assignable to pstrClassName
	 * @throws Exception if loading any of the class fails
	 */
	public boolean isServerClassInstanceOf(String pstrAppName, String pstrClassNameToCheck, String pstrClassName) throws Exception
	{
		// Both classes are resolved through the application's server class loader.
		AppClassLoader classLoader = AppManager.getInstance(pstrAppName).getServerClassLoader();
		
		// The expected super type is loaded with loadClass, while the class being tested is
		// obtained with findClass.
		Class<?> cltToCheck = classLoader.loadClass(pstrClassName);
		
		Class<?> cltInstance = classLoader.findClass(pstrClassNameToCheck);
		
		// True when the tested class equals, extends or implements the expected type.
		return cltToCheck.isAssignableFrom(cltInstance);
	}
	
	/**
	 * Transforms the generated screen into a preview screen without remote data books.
	 * 
	 * @param pstrAppName the application name.
	 * @param pstrScreenClass the screen class name.
	 * @throws Exception if the modification fails
	 */
	public void postConstructPreviewScreen(String pstrAppName, String pstrScreenClass) throws Exception
	{
		AppManager mngr = AppManager.getInstance(pstrAppName);
		// The dotted class name becomes a relative source path, e.g. "a.b.CustomerUIPreview" gives
		// "a/b/CustomerUIPreview.java".
		String strFilePath = pstrScreenClass.replace(".", "/") + ".java";
		File fleScreenSource = new File(mngr.getClientSourceDir(), "/" + strFilePath);
		// The screen source is read from the client source directory and its super class is
		// switched to AbstractPreviewWorkScreen.
		SimpleSourceFile ssf = new SimpleSourceFile(fleScreenSource);
		
		ssf.setSuperClass("com.obnodor.visionx.uigenerator.preview.AbstractPreviewWorkScreen");
		
		// The result is written to a "src.client" directory one level above the path resolved for
		// ResourceAccess.
		File fleSourceMain = new File(ResourceUtil.getPathForClass(ResourceUtil.getFqClassName(ResourceAccess.class)), "../src.client/" + strFilePath);
		
		// The changed copy is saved first, then re-read and rewritten by plain text replacement.
		ssf.saveAs(fleSourceMain);
		
		ASTParser parser = ASTUtil.createParser();
		InputStream isClass = new FileInputStream(fleSourceMain);
		// The saved copy is read back as text; its character positions are what the parsed AST
		// ranges below refer to.
		String source = new String(FileUtil.getContent(isClass, true));
		isClass.close();
		parser.setSource(source.toCharArray());
	    // The AST is only used to locate text ranges; edits are applied to the source string, not
	    // to the tree.
	    CompilationUnit cu = (CompilationUnit)parser.createAST(null);
	    
	    // Assumes the first type in the unit is the screen class.
	    TypeDeclaration classDecl = (TypeDeclaration)cu.types().get(0);
	    MethodDeclaration[] mdMethods = classDecl.getMethods();
	    FieldDeclaration[] fdFields = classDecl.getFields();
	    // Maps source text to replacement text; every entry is applied later with String.replace,
	    // which replaces all occurrences.
	    OrderedHashtable<String, String> hshTransformations = new OrderedHashtable<String, String>();
	    
	    //create title and comment
	    hshTransformations.put("package com.obnodor.visionx.uigenerator.preview;", "/*\r\n" + 
	            " * History\r\n" + 
	            " * \r\n" + 
	            " * 05.06.2020 - [XY] - creation\r\n" + 
	            " */\n" + 
	            "package com.obnodor.visionx.uigenerator.preview;");
	    
	    // This entry and the one that removes the MemDataBook import act on the same text, so the
	    // result depends on the order the map yields them.
	    hshTransformations.put("import com.obnodor.rad.model.remote.RemoteDataBook;", "import com.obnodor.rad.model.mem.MemDataBook;");
	    // An empty value deletes the matched text.
	    hshTransformations.put("import com.obnodor.apps.projx.ProjXUtil;", "");
	    
	    hshTransformations.put("import com.obnodor.rad.model.mem.MemDataBook;", "");
	    hshTransformations.put("import jvx.rad.model.reference.ReferenceDefinition;", "");
	    
	    // The class name comes from the source file as loaded, before any text replacement.
	    String strClassName = ssf.getClassName();
	    // The simple class name must contain "UIPreview", or substring throws, e.g.
	    // "a.b.CustomerUIPreview" yields "Customer" as the input for the title conversion.
	    String strScreenTitle = StringUtil.convertMemberNameToText(
	            strClassName.substring(
	                    strClassName.lastIndexOf('.') + 1, 
	                    strClassName.indexOf("UIPreview")
	                    ));
	    
	    // The exact text of the class Javadoc, cut out by its AST start and length, is replaced
	    // with a generated comment naming the screen title.
	    hshTransformations.put(source.substring(classDecl.getJavadoc().getStartPosition(), classDecl.getJavadoc().getStartPosition() + classDecl.getJavadoc().getLength()), "/**\r\n" + 
	            " * Automatically generated preview screen for <code>" +
	            strScreenTitle + 
	            "</code>.\r\n" + 
	            " */");
	    
	    //transform type and field declarations
	    String strDataBook = null;
	    // Only the last RemoteDataBook field of each kind is remembered.
	    String strDataBookSub = null;
	    String strFieldDeclaration;
	    // Every field declared as RemoteDataBook is removed from the source and its name recorded.
	    for (int i = 0; i < fdFields.length; i++)
	    {
	        // Matches on the type's source text, so only fields typed exactly "RemoteDataBook" are
	        // taken.
	        if ("RemoteDataBook".equals(fdFields[i].getType().toString()))
	        {
	            // Only the first variable of a declaration is named, e.g. "rdbOrders" from
	            // "RemoteDataBook rdbOrders = ...".
	            strFieldDeclaration = ((VariableDeclarationFragment)fdFields[i].fragments().get(0)).getName().getIdentifier(); 
	            
	            // Names starting with "rdbSub" count as the detail book, all others as the master
	            // book.
	            if (!strFieldDeclaration.startsWith("rdbSub"))
                {
	                strDataBook = strFieldDeclaration;
                }
	            else
	            {
	                strDataBookSub = strFieldDeclaration;
	            }
	            
	            // The whole declaration text, from its start to its length, is mapped to empty so
	            // the field vanishes.
	            hshTransformations.put(source.substring(fdFields[i].getStartPosition(), fdFields[i].getStartPosition() + fdFields[i].getLength()), "");
	        }
	    }
	    
	    //transform methods
	    Block bdy;
        // Only the private method named "initializeModel" is changed.
        for (int i = 0; i < mdMethods.length; i++)
	    {
	        // Non-private methods named "initializeModel" are left unchanged.
	        if (Modifier.isPrivate(mdMethods[i].getModifiers()))
            {
	            if ("initializeModel".equals(mdMethods[i].getName().getIdentifier()))
	            {
	                bdy = mdMethods[i].getBody();
    	            // The body text without its outer braces is replaced by a newline and tab,
    	            // leaving an empty method.
    	            hshTransformations.put(source.substring(bdy.getStartPosition() + 1, bdy.getStartPosition() + bdy.getLength() - 1), "\n\t");
	            }
            }
	    }
	    
        //replace variables
        if (strDataBook != null)
        {
            // Plain text replacement renames every occurrence of the master book name, including
            // inside longer identifiers, to "dataBook".
            hshTransformations.put(strDataBook, "dataBook");
        }
        if (strDataBookSub != null)
        {
            // The detail book name becomes "dataBookDetail" wherever it appears.
            hshTransformations.put(strDataBookSub, "dataBookDetail");
        }
        
        //replace button texts
        hshTransformations.put("\"Add Todos\"", "\"Add Todo\"");
        
        //replace doButton methods
        hshTransformations.put("(this::doButtonCancel)", "(this, \"doButtonCancel\")");
        // Method references are turned into an argument list of this and the method name as a
        // string.
        hshTransformations.put("(this::doButtonSave)", "(this, \"doButtonSave\")");
        
        //replace tableview detailtext
        int intDetailTextPos = source.indexOf(".setText(\"Sub");
        // Skips when no ".setText(\"Sub" occurs in the source.
        if (intDetailTextPos >= 0)
        {
            hshTransformations.put(source.substring(intDetailTextPos + 10, source.indexOf("\"", intDetailTextPos + 13)), "Todos");
        }
        
        //replace tabsheet detailtext
        intDetailTextPos = source.indexOf(", \"Sub");
        // Skips when no tab text starting with ", \"Sub" occurs.
        if (intDetailTextPos >= 0)
        {
            hshTransformations.put(source.substring(intDetailTextPos + 3, source.indexOf("\"", intDetailTextPos + 6)), "Todos");
        }
        
	    //replace values
	    for (Map.Entry<String, String> entryTransformation : hshTransformations.entrySet())
        {
            // Each replacement sees the output of the earlier ones, so entries act in the map's
            // iteration order.
            source = source.replace(entryTransformation.getKey(), entryTransformation.getValue());
        }
	    
	    //save file
	    FileUtil.save(fleSourceMain, source.getBytes("ISO-8859-15"));
	}
	
	/**
     * Gets the application directory.
     * 
     * @param pstrAppName the application name
     * @return the application directory
     */
    public String getApplicationDirectory(String pstrAppName)
    {
        // Absolute path of the application zone's directory.
        return AppManager.getInstance(pstrAppName).getApplicationZone().getDirectory().getAbsolutePath();
    }
    
    /**
     * Adds an application for the provided directory or path. The provided directory must include a .project, .classpath and config.xml file. 
     * 
     *  @param pstrAppName either path to project file inside the directory of the new application or directory of the application
     *  @return <code>true</code> if application was added successfully - <code>null</code> otherwise
     *  @throws Exception if adding the external application fails
     */
    public Boolean addExternalApplication(String pstrAppName) throws Exception
    {
        // This branch deletes the application settings file, ignoring any failure, and returns
        // null.
        if ("trial".equalsIgnoreCase("trial"))
        {
            try
            {
                //delete the application settings file
                FileUtil.delete(Configuration.getAppSettings().getFile());
            }
            catch (Throwable e)
            {
                //ignore errors at this point
            }    
            return null;
        }
        
        // A null path yields null.
        if (pstrAppName == null)
        {
            return null;
        }
        
        File fleDirOrPath = new File(pstrAppName);
        
        File fleProject = null;
        File fleClasspath = null;
        File fleConfig = null;
        
        // A directory is taken as the application directory itself.
        if (fleDirOrPath.isDirectory())
        {
            fleProject = new File(fleDirOrPath, "/.project");
            fleClasspath = new File(fleDirOrPath, "/.classpath");
            fleConfig = new File(fleDirOrPath, "/config.xml"); 
        }
        else if (fleDirOrPath.isFile() && 
                (fleDirOrPath.getName().equals(".project") ||
                 fleDirOrPath.getName().equals(".classpath") ||
                 fleDirOrPath.getName().equals("config.xml")))
        {
            fleDirOrPath = fleDirOrPath.getParentFile();
            fleProject = new File(fleDirOrPath, "/.project");
            fleClasspath = new File(fleDirOrPath, "/.classpath");
            fleConfig = new File(fleDirOrPath, "/config.xml"); 
        }
        else
        {
            // Any other path, including one that does not exist, yields null.
            return null;
        }
        
        if (fleProject == null || fleClasspath == null || fleConfig == null)
        {
            return null;
        }
        
        // All three of .project, .classpath and config.xml must exist, or the result is null.
        if (fleProject.exists() && 
            fleClasspath.exists() &&
            fleConfig.exists())
        {
            // Stale entries are removed before checking whether the name is already registered.
            cleanupConfiguration();
            
            // The application name is the directory name, e.g. "app" for "/x/app".
            String strDirValue = fleDirOrPath.getName();
            
            if (Configuration.isApplication(strDirValue))
            {
                // Fails on a name clash instead of registering a second application with the same
                // name.
                throw new IllegalArgumentException("Application '" + strDirValue + "' is already available!");
            }
            else
            {
                try 
                {
                    XmlNode nodApplicationConfig;
                    
                    AppSettings appSettings = Configuration.getAppSettings();
                    
                    File fleAppSettings = appSettings.getFile();
                    // A missing settings file is first created with an empty "apps" root so it can
                    // be read back.
                    if (!fleAppSettings.exists())
                    {
                        XmlWorker.writeNode(fleAppSettings, new XmlNode("apps"));
                    }
                    
                    nodApplicationConfig = XmlWorker.readNode(fleAppSettings);
                    
                    nodApplicationConfig = nodApplicationConfig.getNode("/apps");
                    
                    // Dir entries store the parent of the application directory; locations are
                    // compared canonically.
                    File fleTarget = fleDirOrPath.getParentFile().getCanonicalFile();
                    
                    List<XmlNode> liDirs = nodApplicationConfig.getNodes("/dir");
                    
                    XmlNode nodDir;
                    File fleDir;
                    boolean blnFound = false;
                    if (liDirs != null)
                    {
                        // Dir nodes are walked backwards; every node whose location matches the
                        // parent is updated.
                        for (int i = liDirs.size() - 1; i >= 0; i--)
                        {
                            nodDir = liDirs.get(i);
                            fleDir = new File(nodDir.getNodeValue("location"));
                            
                            if (fleDir.getCanonicalFile().equals(fleTarget))
                            {
                                List<XmlNode> liExcludeApps = nodDir.getNodes("/exclude");
                                if (liExcludeApps != null)
                                {
                                    for (int j = liExcludeApps.size() - 1; j >= 0; j--)
                                    {
                                        XmlNode nod = liExcludeApps.get(j);
                                        
                                        // An exclude entry naming this application is removed so
                                        // the application becomes visible again, and the dir
                                        // counts as found.
                                        if (strDirValue.equals(nod.getNodeValue("/name")))
                                        {
                                            blnFound = true;
                                            
                                            nodDir.remove(nod);
                                        }
                                    }
                                }
                                
                                List<XmlNode> liIncludeApps = nodDir.getNodes("/include");
                                // A dir that already lists includes gets one more include for this
                                // application.
                                if (liIncludeApps != null && liIncludeApps.size() > 0)
                                {
                                    blnFound = true;
                                    
                                    XmlNode nodInclude = new XmlNode("include");
                                    nodInclude.setNode("/name", new XmlNode(Node.ATTRIBUTE_NODE, "name", strDirValue));
                                    
                                    nodDir.add(nodInclude);
                                }
                            }
                        }
                    }
                    
                    // Without a matching and updated dir entry a new one is added, holding the
                    // parent location and an include for this application.
                    if (!blnFound)
                    {
                        nodDir = new XmlNode("dir");
                        
                        nodDir.setNode("location", new XmlNode(Node.ATTRIBUTE_NODE, "location", fleDirOrPath.getParent()));
                        nodDir.setNode("include/name", new XmlNode(Node.ATTRIBUTE_NODE, "name", strDirValue));
                        
                        nodApplicationConfig.add(nodDir);
                    }
                    
                    // The whole "apps" node is written back before the settings are reloaded.
                    XmlWorker.writeNode(appSettings.getFile(), nodApplicationConfig);
                    
                    appSettings.reload();
                }
                catch (Exception e) 
                {
                    // Any failure while updating the settings is wrapped in one exception that
                    // keeps the cause.
                    throw new Exception("Can't update list of external applications!", e);
                }
            }
        }
        else
        {
            return null;
        }
        
        // TRUE only after the settings were written and reloaded.
        return Boolean.TRUE;
    }
    
    /**
     * Removes an external application from the application settings.
     *  
     * @param pstrApp the application name to remove
     * @return <code>true</code> if the settings were changed - <code>false</code> otherwise - <code>null</code> if application is not external
     * @throws Exception if removing the external application fails
     */
    public Boolean removeExternalApplication(String pstrApp) throws Exception
    {
        AppManager manager = AppManager.getInstance(pstrApp);
        
        // The manager is released before the settings are touched, also for applications that are
        // not external.
        manager.release();
        
        // Only external applications are in the settings file; others give null.
        if (Configuration.isExternalApplication(pstrApp))
        {
            AppSettings appSettings = Configuration.getAppSettings();
            
            XmlNode nodAppDirs = XmlWorker.readNode(appSettings.getFile());
            
            nodAppDirs = nodAppDirs.getNode("/apps");
            
            File fleOrg;
            
            XmlNode nodDir;
            File fleDir;
            List<XmlNode> liDirNodes = nodAppDirs.getNodes("/dir");
            
            boolean blnFound = false;
            boolean blnKeep;
            
            if (liDirNodes != null)
            {
                // Dir entries hold the parent of the application directory, so that canonical
                // parent is what is matched.
                fleOrg = Configuration.getApplicationZone(pstrApp).getDirectory().getParentFile();
                fleOrg = fleOrg.getCanonicalFile();
                
                for (int i = liDirNodes.size() - 1; i >= 0; i--)
                {
                    nodDir = liDirNodes.get(i);
                    
                    fleDir = new File(nodDir.getNodeValue("location"));
                    
                    if (fleDir.getCanonicalFile().equals(fleOrg))
                    {
                        blnKeep = false;
                        
                        // A dir node with a single child node has no include or exclude entries
                        // besides its location.
                        if (nodDir.getNodes().size() == 1)
                        {
                            File fleTest = new File(fleDir.getAbsolutePath());
                            
                            FileSearch search = new FileSearch();
                            
                            // Searches the location for sub directories; the second argument is
                            // passed as false.
                            search.search(fleTest, false, new String[0]);
                            
                            List<String> liPaths = search.getFoundDirectories();
                            // With no sub directories left, the dir entry is removed entirely.
                            if (liPaths.size() == 0)
                            {
                                //no sub directories, so the dir entry can be removed
                                blnFound = true;
                                nodAppDirs.remove(nodDir);
                            }
                            else
                            {
                                //other directories exist, so the application will be excluded
                                blnKeep = true;
                            }
                        }
                        else
                        {
                            //remove includes
                            List<XmlNode> liIncludeApps = nodDir.getNodes("/include");
                            // A dir with other child nodes loses the include entries naming this
                            // application.
                            if (liIncludeApps != null)
                            {
                                for (int j = liIncludeApps.size() - 1; j >= 0; j--)
                                {
                                    XmlNode nod = liIncludeApps.get(j);
                                    
                                    if (pstrApp.equals(nod.getNodeValue("/name")))
                                    {
                                        nodDir.remove(nod);
                                        
                                        blnFound = true;
                                        
                                        // The size is that of the include list read before
                                        // removal, so a dir whose only include was this
                                        // application is removed as a whole.
                                        if (liIncludeApps.size() == 1)
                                        {
                                            //we've removed last include of this directory so can remove this dir node
                                            nodAppDirs.remove(nodDir);
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // A dir without include entries gets an exclude for this
                                // application, as does a single-entry dir that still has sub
                                // directories.
                                blnKeep = true;
                            }
                        }
                        
                        if (blnKeep)
                        {
                            XmlNode nodExclude = new XmlNode("exclude");
                            // The exclude entry carries the application name as a "name"
                            // attribute.
                            nodExclude.add(new XmlNode(Node.ATTRIBUTE_NODE, "name", pstrApp));
                            
                            nodDir.add(nodExclude);
                            blnFound = true;
                        }
                    }
                }
            }
            
            // Settings are written back while any child remains under "apps"; otherwise the file
            // is deleted and the settings updated.
            if (!nodAppDirs.getNodes().isEmpty())
            {
                XmlWorker.writeNode(appSettings.getFile(), nodAppDirs);
                
                appSettings.reload();
            }
            else
            {
                FileUtil.delete(appSettings.getFile());
                appSettings.update();
            }
            
            // FALSE means the application is external but no matching dir entry was found.
            return blnFound;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Returns if the application is an external application.
     * 
     * @param pstrApp the application name to check
     * @return <code>true</code> if application is an external application
     */
    public boolean isExternalApplication(String pstrApp)
    {
        // Delegates to Configuration.
        return Configuration.isExternalApplication(pstrApp);
    }
    
    /**
     * Moves an application into the given directory. The application is moved into a sub directory with the
     * application name, which has to be empty if it already exists.
     * 
     * @param pstrApp the application name
     * @param pstrTargetDirectory the target directory
     * @throws Exception if the moving failed
     */
    public void moveApplicationToDirectory(String pstrApp, String pstrTargetDirectory) throws Exception
    {
        AppManager manager = AppManager.getInstance(pstrApp);
        // Released first, then remaining file locks block the move.
        manager.release();
        
        if (manager.hasFileLocks())
        {
            throw new Exception("Some files of the application are locked by another process!");
        }
        
        File fleTarget = new File(pstrTargetDirectory);
        
        // The application is moved into a sub directory of the target named after the application,
        // e.g. "/work" and "app" give "/work/app".
        fleTarget = new File(fleTarget, manager.getApplicationName());
        
        File fleVisionX = AppManager.getVisionX().getApplicationZone().getDirectory();
        
        // The target may not be the application zone directory of the visionx application.
        if (fleTarget.equals(fleVisionX))
        {
            throw new SecurityException("Access to visionx directory is not possible!");
        }
        
        // Canonical paths with a trailing separator let the prefix check tell "apps/" apart from
        // "apps2/".
        String strTargetParent = new File(pstrTargetDirectory).getCanonicalPath() + File.separator;
        
        String strApps = Configuration.getApplicationsDir().getCanonicalPath() + File.separator;
        
        // A target inside the applications directory is only allowed when it is that directory
        // itself, e.g. "apps/" passes while "apps/other/" fails.
        if (strTargetParent.startsWith(strApps) &&
            !strTargetParent.equals(strApps))
        {
            throw new Exception("Don't move application into another application!");
        }
        
        //check if target is empty
        if (fleTarget.exists())
        {
            // An existing target must contain no files and is deleted so the move can create it.
            FileSearch search = new FileSearch();
            
            search.search(fleTarget, false, new String[0]);
            
            List<String> liFiles = search.getFoundFiles();
            
            if (!liFiles.isEmpty())
            {
                throw new Exception("Target directory is not empty!");
            }
            else
            {
                if (!fleTarget.delete())
                {
                    throw new Exception("Unable to delete target directory!");
                }
            }
        }
        
        File fleSource = manager.getApplicationZone().getDirectory();
        
        // The source may not be the visionx application zone directory either.
        if (fleSource.equals(fleVisionX))
        {
            throw new SecurityException("Access to visionx directory is not possible!");
        }
        
        // Moving onto itself is rejected before the external entry is removed.
        if (fleSource.equals(fleTarget))
        {
            throw new Exception("Unable to move into same directory!");
        }
        
        // The external entry is removed before moving; FALSE aborts, while null for a non-external
        // application continues.
        Boolean blsRemoved = removeExternalApplication(pstrApp);
        
        if (Boolean.FALSE.equals(blsRemoved))
        {
            throw new Exception("Removing external application failed!");
        }
        
        FileSearch oldSearch = new FileSearch();
        
        // The file count before the move is kept to check the result; the second argument is
        // passed as true.
        oldSearch.search(fleSource, true, new String[0]);
        
        int intOldFileSize = oldSearch.getFoundFiles().size();
        
        FileUtil.move(fleSource, fleTarget);
        
        // If the source directory still exists after the move, its contents decide whether the
        // move counts as successful.
        if (fleSource.exists())
        {
            FileSearch search = new FileSearch();
            
            search.search(fleSource, false, new String[0]);
            
            List<String> liLeftOver = search.getFoundFiles();
            
            int intLeftOverCount = liLeftOver.size();
            
            if (intLeftOverCount > 0)
            {
                search = new FileSearch();
                
                search.search(fleTarget, true, new String[0]);
                
                List<String> liFilesList = search.getFoundFiles();
                
                int intFileCount = liFilesList.size();
                
                // Leftover files are tolerated only when the target holds as many files as the
                // source had before.
                if (intFileCount == intOldFileSize)
                {
                    int intNonEmptyCount = 0;
                    
                    //check some of the moved files for content
                    for (int i = 0; i < intFileCount && i < 10; i++)
                    {
                        if (new File(liFilesList.get(i)).length() > 0)
                        {
                            intNonEmptyCount++;
                        }
                    }
                    
                    // Fewer than five non-empty files among those checked fails, e.g. ten files
                    // with only four non-empty throw.
                    if (intNonEmptyCount < 5)
                    {
                        throw new Exception("Moving application failed! Some files have no size!");
                    }
                    
                    // If the leftover source cannot be deleted, a ".delete" marker file is created
                    // in it.
                    if (!FileUtil.delete(fleSource))
                    {
                        //this is a fallback in case we failed to delete the folder
                        new File(fleSource, ".delete").createNewFile();
                    }
                }
                else
                {
                    throw new Exception("Moving application failed! Not moved: " + intLeftOverCount + " file(s).");
                }
            }
            else
            {
                //marks the remaining source directory for deletion
                new File(fleSource, ".delete").createNewFile();
            }
        }
        
        // A target outside the applications directory is registered as external, and anything but
        // TRUE fails the move after the files were moved.
        if (!strTargetParent.startsWith(strApps))
        {
            Boolean blsAdded = addExternalApplication(fleTarget.getCanonicalPath());
            
            if (!Boolean.TRUE.equals(blsAdded))
            {
                throw new Exception("Adding external application failed!");
            }
        }
    }
    
    /**
     * Cleans the configuration for all non existing paths.
     */
    public void cleanupConfiguration()
    {
        // Configuration.cleanup runs before the settings file is reloaded.
        Configuration.cleanup();

        AppSettings appSettings = Configuration.getAppSettings();
        
        try
        {
            File fleConfig = appSettings.getFile();
            
            // Only an existing settings file is reloaded; a failure is logged and not thrown.
            if (fleConfig.exists())
            {
                appSettings.reload();
            }
        }
        catch (Exception e)
        {
            LoggerFactory.getInstance(getClass()).error(e);
        }
    }
    
    /**
     * Sets the log level for the server and the backend.
     * 
     * @param phshLogLevels the log levels for the logger
     */
    public void setLogLevel(Map<String, ILogger.LogLevel> phshLogLevels)
    {
    	// Null changes nothing; otherwise levels are set locally for each logger name and the
    	// whole map is forwarded to other nodes.
    	if (phshLogLevels != null)
    	{
        	for (Map.Entry<String, ILogger.LogLevel> entry : phshLogLevels.entrySet())
        	{
	        	LoggerFactory.setLevel(entry.getKey(), entry.getValue());
        	}
	        
	        ServerConnector.sendLogLevel(phshLogLevels);
    	}
    }
    
    /**
     * Configures pgAdmin with the given settings.
     * 
     * @param pstrPDBPath the path to the settings database
     * @param pstrConnectionName the connection name within pgAdmin
     * @param pbnPgAdmin the connection settings
     * @throws Exception if any error occurs
     */
    public void configurePgAdmin(String pstrPDBPath, String pstrConnectionName, IBean pbnPgAdmin) throws Exception
    {
        SQLiteDBAccess access = new SQLiteDBAccess();
        // The path is used as a SQLite JDBC URL, so the file at that path is opened as the
        // settings database.
        access.setUrl("jdbc:sqlite:" + pstrPDBPath);
        
        // Access, storage and data book are opened in order and closed in reverse through nested
        // finally blocks.
        access.open();
        try
        {
            DBStorage storage = new DBStorage();
            storage.setAutoLinkReference(false);
            storage.setDBAccess(access);
            // Writes go to the "SERVER" table, with automatic link references turned off.
            storage.setWritebackTable("SERVER");
            storage.open();
            try
            {
                StorageDataBook rdb = new StorageDataBook(storage);
                rdb.open();
                try
                {
                    // All existing rows are deleted and a single row inserted, so the table ends
                    // up with exactly this connection.
                    rdb.deleteAllRows();
                    rdb.insert(false);
                    
                    // USER_ID, SERVERGROUP_ID and SAVE_PASSWORD are set to 1, MAINTENANCE_DB stays
                    // null and SSL_MODE is "prefer".
                    rdb.setValues(new String[] {
                            "USER_ID",
                            "SERVERGROUP_ID",
                            "NAME",
                            "HOST",
                            "PORT",
                            "MAINTENANCE_DB",
                            "USERNAME",
                            "PASSWORD",
                            "SSL_MODE",
                            "COMMENT",
                            "SAVE_PASSWORD"
                    }, new Object[] {
                            BigDecimal.valueOf(1),
                            BigDecimal.valueOf(1),
                            pstrConnectionName,
                            pbnPgAdmin.get("HOST"), 
                            new BigDecimal((String) pbnPgAdmin.get("PORT")),
                            null, 
                            pbnPgAdmin.get("USERNAME"),  
                            pbnPgAdmin.get("PASSWORD"), 
                            "prefer", 
                            "VisionX",
                            BigDecimal.valueOf(1)
                                    
                    });
                    
                    // Deletion and insert are only stored when saveAllRows runs; a failure before
                    // it leaves the table unchanged in storage.
                    rdb.saveAllRows();
                }
                finally
                {
                    CommonUtil.close(rdb);
                }
            }
            finally
            {
                CommonUtil.close(storage);
            }
        }
        finally
        {
            CommonUtil.close(access);
        }
    }
    
    /**
     * Formats a json string without creating a pojo.
     * 
     * @param pstrJSon the json string
     * @return the formatted string
     */
    public String formatJson(String pstrJSon)
    {
        // Delegates to JSONUtil.prettyJson.
        return JSONUtil.prettyJson(pstrJSon);
    }
    
    /**
     * Sets the ignore options for a specific application.
     * 
     * @param pstrAppName - the application name
     * @param pstrOption - the option to ignore
     * @param pblnIgnore - <code>true</code> if the option should be ignored or <code>false</code> if it should not
     */
    public static void setIgnoreOption(String pstrAppName, String pstrOption, boolean pblnIgnore)
    {
        // Keys join application and option with a colon, e.g. "app" and "IGNORE_OPTION_REOPEN"
        // give "app:IGNORE_OPTION_REOPEN".
        String strKey = pstrAppName + ":" + pstrOption;
        
        if (pblnIgnore)
        {
            // Adding an existing key or removing a missing one leaves the set unchanged.
            ignoreOptions.add(strKey);
        }
        else
        {
            ignoreOptions.remove(strKey);
        }
        
        // Forwarded to other nodes whether or not the local set changed.
        ServerConnector.sendIgnoreOption(pstrAppName, pstrOption, pblnIgnore);
    }
    
    /**
     * Returns true if an option should be ignored.
     * 
     * @param pstrAppName - the application name
     * @param pstrOption - the option
     * @return <code>true</code> if the option should be ignored or <code>false</code> if it should not
     */
    public static boolean isIgnoreOption(String pstrAppName, String pstrOption)
    {
        // Uses the same key format as setIgnoreOption.
        return ignoreOptions.contains(pstrAppName + ":" + pstrOption);
    }
    
    /**
     * Create application directory with template files.
     * 
     * @param pstrAppName the application name
     */
    public void newApplication(String pstrAppName)
    {
    	// Delegates to the static AppManager.newApplication.
    	AppManager.newApplication(pstrAppName);
    }
}
