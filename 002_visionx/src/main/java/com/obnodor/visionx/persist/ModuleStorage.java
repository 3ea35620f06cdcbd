/*
 * Keeps an application's module archives as in-memory rows and installs, uninstalls and re-runs
 * modules. Rows come from scanning the module directory for zip archives and reading each
 * archive's module.xml. Inserting a row unpacks the new archive into the application directory,
 * merges translation and image mapping files, and copies jars. It then loads the module class from
 * the archive's lib/ jars through its own class loader and calls its install hook with a context
 * bound to the SecurityManager datasource. Deleting a row reverses the file copies and calls
 * uninstall, and refreshModules re-runs install or update for every row. restartRequired is reset
 * at the start of each operation and set when jars or client/server sources change.
 */
package com.obnodor.visionx.persist;

import com.obnodor.rad.model.mem.DataRow;
import com.obnodor.rad.model.mem.MemDataBook;
import com.obnodor.util.ArrayUtil;
import com.obnodor.util.FileSearch;
import com.obnodor.util.SecureHash;
import com.obnodor.util.type.CommonUtil;
import com.obnodor.util.type.FileUtil;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.util.xml.XmlWorker;
import com.obnodor.visionx.api.module.IModule;
import com.obnodor.visionx.api.module.IModuleContext;
import com.obnodor.visionx.api.module.IUpdatableModule;
import com.obnodor.visionx.persist.api.module.VisionXModuleContext;
import com.obnodor.visionx.persist.ast.util.SimpleSourceFile;
import com.obnodor.visionx.persist.db.DBManipulation;
import com.obnodor.visionx.server.AppManager;
import com.obnodor.visionx.server.ant.AntRunner;
import com.obnodor.visionx.server.loader.AppClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jvx.rad.io.IFileHandle;
import jvx.rad.io.RemoteFileHandle;
import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.ColumnView;
import jvx.rad.model.IDataBook;
import jvx.rad.model.IDataRow;
import jvx.rad.model.ModelException;
import jvx.rad.model.RowDefinition;
import jvx.rad.model.SortDefinition;
import jvx.rad.model.condition.Equals;
import jvx.rad.model.condition.LikeIgnoreCase;
import jvx.rad.model.datatype.BooleanDataType;
import jvx.rad.model.datatype.LongDataType;
import jvx.rad.model.datatype.ObjectDataType;
import jvx.rad.model.datatype.StringDataType;
import jvx.rad.model.event.DataBookEvent;
import jvx.rad.type.bean.IBean;

/**
 * The overridden loadData, insert, update and delete methods are the storage callbacks through
 * which the data book reads and changes module rows.
 */
public class ModuleStorage extends AbstractManagedStorage
{
	/**
	 * Columns of the default column view; CLASS and PATH stay in every row but are not shown.
	 */
	private static final String[] viewColumns = 
	{
    	"MOD_ID",
    	"APPL_ID",
    	"NAME",
    	"VERSION",
    	"AUTHOR",
    	"PACKAGE",
    	"SORT",
    	"UPDATING"
	};
	
	/**
	 * Columns checked by update. UPDATING is left out, so a row whose only change is UPDATING
	 * passes update without an exception.
	 */
	private static final String[] updateCompareColumns = 
	{
    	"MOD_ID",
    	"APPL_ID",
    	"NAME",
    	"VERSION",
    	"AUTHOR",
    	"PACKAGE",
    	"SORT"
	};

	/**
	 * Optional override of the scan directory. When null, scanning uses pManager.getModuleDir().
	 * insertArchive always saves new archives into pManager.getModuleDir().
	 */
	private File moduleDir;
	
	/**
	 * Cleared at the start of update, insertArchive and uninstall, so isRestart describes only the
	 * last of these operations.
	 */
	private boolean restartRequired = false;
	
	public ModuleStorage()
	{
		// Rows are ordered by the SORT value from module.xml, then by NAME. A missing or
		// non-numeric sort becomes 0, so such modules come before any with a positive sort.
		setDefaultSort(new SortDefinition(new String[] {"SORT", "NAME"}));
	}
	
    /**
     * Builds a new definition on every call, so verifyDataBook, moduleRow and the rows in
     * uninstall and refreshModules each get their own instance.
     */
    public RowDefinition getRowDefinition() throws ModelException 
    {
		RowDefinition rowDefinition = new RowDefinition();
		
		rowDefinition.addColumnDefinition(new ColumnDefinition("MOD_ID", new StringDataType()));
		rowDefinition.addColumnDefinition(new ColumnDefinition("APPL_ID", new StringDataType()));
		rowDefinition.addColumnDefinition(new ColumnDefinition("NAME", new StringDataType()));
		rowDefinition.addColumnDefinition(new ColumnDefinition("VERSION", new StringDataType()));
		rowDefinition.addColumnDefinition(new ColumnDefinition("AUTHOR", new StringDataType()));
		rowDefinition.addColumnDefinition(new ColumnDefinition("PACKAGE", new ObjectDataType()));
		rowDefinition.addColumnDefinition(new ColumnDefinition("SORT", new LongDataType()));
		rowDefinition.addColumnDefinition(new ColumnDefinition("CLASS", new StringDataType()));
		rowDefinition.addColumnDefinition(new ColumnDefinition("PATH", new StringDataType()));
		rowDefinition.addColumnDefinition(new ColumnDefinition("UPDATING", new BooleanDataType()));
		
		// MOD_ID is always set by the scan. PACKAGE must be present because insert reads the
		// archive handle from it.
		rowDefinition.getColumnDefinition("MOD_ID").setNullable(false);
        rowDefinition.getColumnDefinition("PACKAGE").setNullable(false);
		
		// Rows are keyed per application, so the same archive path may appear under different
		// APPL_ID values.
		rowDefinition.setPrimaryKeyColumnNames(new String[]{"APPL_ID", "MOD_ID"});
		
		// Hides CLASS and PATH from the default view while keeping them readable by delete.
		rowDefinition.setColumnView(null, new ColumnView(viewColumns));
		
		return rowDefinition;
    }
    
    /**
     * {@inheritDoc}
     */ 
    @Override
    public void loadData(AppManager pManager, MemDataBook pDataBook) throws ModelException
    {
		// A null current module makes the scan pick up every zip archive in the module directory.
		scanModuleArchives(pManager, pDataBook, null);
    }

	
    /**
     * {@inheritDoc}
     */ 
    @Override
    public void insert(AppManager pManager, DataBookEvent pEvent) throws ModelException
    {
		// Installs the archive from the inserted row's PACKAGE handle, then rescans into the same
		// book so the rows carry the values read from module.xml.
		insertArchive(pManager, (IFileHandle)pEvent.getChangedDataBook().getValue("PACKAGE"), Boolean.TRUE.equals(pEvent.getChangedDataBook().getValue("UPDATING")));
		loadData(pManager, (MemDataBook)pEvent.getChangedDataBook());
	}

	/**
     * {@inheritDoc}
     */ 
	@Override
	public void update(AppManager pManager, DataBookEvent pEvent) throws ModelException
	{
		// Nothing is installed here, so no restart is needed after an update.
		restartRequired = false;
		
		// Compares the changed row with its original on updateCompareColumns. A change to any of
		// them, for example VERSION from 1.0 to 1.1, throws, because a module cannot be edited in
		// place.
		if (pEvent.getChangedDataBook().equals(pEvent.getOriginalDataRow(), updateCompareColumns) == false)
		{
			throw new UnsupportedOperationException("Module update is not supported");
		}
	}
	
	/**
     * {@inheritDoc}
     */ 
	@Override
	public void delete(AppManager pManager, DataBookEvent pEvent) throws ModelException 
	{
		// PATH locates the archive on disk. A null CLASS makes uninstall skip the module's own
		// uninstall hook and only remove files.
		uninstall(pManager, pEvent.getChangedDataBook().getValueAsString("PATH"), 
						    pEvent.getChangedDataBook().getValueAsString("CLASS"),
						    Boolean.TRUE.equals(pEvent.getChangedDataBook().getValue("UPDATING")));
	}
	
	/**
	 * Scan for archived modules and add them.
	 * 
	 * @param pManager the AppManager
	 * @param pDataBook the DataBook to load data for
	 * @param pCurrentModule the current module archive name (for saving)
	 * @throws ModelException if the modules can't be loaded
	 */
	@SuppressWarnings("resource")
    private void scanModuleArchives(AppManager pManager, IDataBook pDataBook, String pCurrentModule) throws ModelException
	{
		// Collects matching archive paths first, then turns each into one row.
		FileSearch fs = new FileSearch();
		
		// With a current module name such as "report.zip", the second branch builds a pattern from
		// "report" plus ".zip." instead of matching every zip.
		if (pCurrentModule == null)
		{
			fs.search(moduleDir != null ? moduleDir : pManager.getModuleDir(), false, new String[] {"!*/.*/*", "*.zip"});
		}
		else
		{
			fs.search(moduleDir != null ? moduleDir : pManager.getModuleDir(), false, new String[] {"!*/.*/*", "*/" + FileUtil.removeExtension(pCurrentModule) + ".zip.*"});
		}

		// Declared outside the loop so the finally block can close each iteration's stream and
		// store the result of CommonUtil.close back.
		FileInputStream fis = null;
		
		for (String module : fs.getFoundFiles())
		{
			try
			{
				File file = new File(module);
				
				// This stream is used only to read module.xml. The file handle below carries the
				// archive content for the PACKAGE column.
				fis = new FileInputStream(file);
				
				RemoteFileHandle fh = new RemoteFileHandle(module);
				fh.setTimeout(600000);
				fh.setContent(file);
				
				// The row is inserted before values are set. If any later step fails,
				// restoreSelectedRow discards the half-filled row.
				pDataBook.insert(false);
				
				// MOD_ID is the MD5 hash of the path bytes, so the same path gives the same id on
				// every scan, and the same archive at a different path gets a different id.
				pDataBook.setValues(new String[] {"MOD_ID", "APPL_ID", "PACKAGE", "PATH"}, new Object[] {SecureHash.getHash("MD5", module.getBytes()), pManager.getApplicationName(), fh, module});
				
				// Fills NAME, VERSION, AUTHOR, CLASS and SORT. It throws for an add-on archive or
				// one without module.xml, which sends the row to the catch block.
				readModuleDescriptor(fis, pDataBook);
				
				// Subclass hook, called only after the row holds the descriptor values.
				handleFoundModule(pDataBook);
			}
			catch (Exception e)
			{
				// An unreadable archive leaves no row behind, is only logged at debug level, and
				// the loop goes on with the next file.
				pDataBook.restoreSelectedRow();

				debug(e);
			}
			finally
			{
				fis = (FileInputStream)CommonUtil.close(fis);
			}
		}
	}
	
	/**
	 * This method is executed when a module is found. The default implementation does nothing.
	 * 
	 * @param pDataBook the DataBook
	 * @throws Exception if a Exception occurs
	 */
	protected void handleFoundModule(IDataBook pDataBook) throws Exception
	{			
	}
	
	/**
	 * Executes the insertion of the archive. Creates a temporary dataBook and inserts the module archive information.
	 * Checks if the inserted archive isn't already installed. Copies the module archive in every line to the appl dir.
	 * Starts the installation process of the module.
	 * 
	 * @param pApplicationName the application name
	 * @param pArchive the archive to install
	 * @throws ModelException if the installation failes
	 */
	public void insertArchive(String pApplicationName, IFileHandle pArchive) throws ModelException
	{
		// Resolves the AppManager by application name and always installs as a new install, not an
		// update.
		insertArchive(AppManager.getInstance(pApplicationName), pArchive, false);
	}
	
	/**
	 * Executes the insertion of the archive. Creates a temporary dataBook and inserts the module archive information.
	 * Checks if the inserted archive isn't already installed. Copies the module archive in every line to the appl dir.
	 * Starts the installation process of the module.
	 * 
	 * @param pManager the AppManager
	 * @param pArchive the archive to install
	 * @param pUpdating <code>true</code> if this is a update, otherwise <code>false</code>
	 * @throws ModelException if the installation failes
	 */
	@SuppressWarnings("resource")
    protected void insertArchive(AppManager pManager, IFileHandle pArchive, boolean pUpdating) throws ModelException
	{
		// Rejected before restartRequired is touched, so the previous value of isRestart survives
		// this error.
		if (pArchive == null)
		{
			throw new ModelException("Can't install a module without archive!");
		}

		restartRequired = false;
		
		// A separate book filled with all installed modules, used only for the duplicate-name
		// check below.
		MemDataBook verifyDataBook = new MemDataBook(getRowDefinition());
		verifyDataBook.setName("verify");

		verifyDataBook.open();
		
		// Holds the new archive's descriptor. It is passed later to VisionXModuleContext as the
		// module's row.
		DataRow moduleRow = new DataRow(getRowDefinition());
		
        // verify archive
		try
		{
		    // First of three reads of the archive, for the descriptor only. Extraction and the
		    // final save each call getInputStream again, so each call must return a stream that
		    // starts at the beginning.
		    InputStream isArchive = pArchive.getInputStream();

		    try
		    {
                readModuleDescriptor(isArchive, moduleRow);
		    }
		    finally
		    {
		        CommonUtil.close(isArchive);
		    }
		}
		catch (Exception e)
		{
			debug(e);
			
			// Every failure to read the descriptor becomes the same message; the cause is only
			// logged at debug level.
			throw new ModelException("Invalid module archive!");
		}
		
		final String moduleName = moduleRow.getValueAsString("NAME");
		final String moduleClass = moduleRow.getValueAsString("CLASS");
		
		loadData(pManager, verifyDataBook);
		
		// The module name is used as-is as a case-insensitive pattern, so installing "Reports" is
		// refused when "reports" is already installed.
		int iModuleIndex = verifyDataBook.searchNext(new LikeIgnoreCase("NAME", moduleName));
		
		if (iModuleIndex >= 0)
		{
			// Selects the matching row so the error message can quote its version and author.
			verifyDataBook.setSelectedRow(iModuleIndex);
			
			throw new ModelException("The module '" + verifyDataBook.getValue("NAME") + "', Version '" + verifyDataBook.getValue("VERSION") + "', Author '" + verifyDataBook.getValue("AUTHOR") + "' is already installed!");
		}
		
		// Computed before extraction, but the archive is copied there only after a successful
		// install.
		File fArchive = FileUtil.getNotExistingFile(new File(pManager.getModuleDir(), FileUtil.getName(pArchive.getFileName())));
		
		ZipInputStream zipIn = null;
		
		InputStream isArchive = null;
		
		// Records every file written during extraction so a failure can delete them again in the
		// finally block.
		List<File> lstInstalledFiles = new ArrayUtil<File>();
		
		File fileAppDir = pManager.getApplicationZone().getDirectory();
		
		File tmpDir = null;
		
		IModule module = null;
		IModuleContext moduleContext = null;
		AppClassLoader appClassLoader = null;
		
		// errorOccurred triggers the file rollback. appInstallExecuted additionally calls
		// module.uninstall when install itself threw.
		boolean errorOccurred = false;
		
		boolean appInstallExecuted = false;
		
		try
		{
			isArchive = pArchive.getInputStream();
			
			zipIn = new ZipInputStream(isArchive);
			
			ZipEntry zipEntry;

			// Superclass written into server session sources from the archive, taken from the
			// application's lifecycle configuration.
			String sourceSuperSession = pManager.getApplicationZone().getProperty("/application/lifecycle/mastersession");
			
			String path;
			String name;
			
			// Makes pManager.release() run at most once per install, at the first jar or
			// client/server source entry.
			boolean appPathChanged = false;
			
			while ((zipEntry = zipIn.getNextEntry()) != null)
			{
				path = zipEntry.getName();
				
				// Prefixes are matched in lower case, but path keeps the entry's own case for the
				// files created under the application directory.
				name = path.toLowerCase();
				
				if (name.startsWith("lib/"))
				{
					if (!zipEntry.isDirectory())
					{
						if (tmpDir == null)
						{
							tmpDir = AntRunner.createOutputDirectory();
						}
					
						// The lower-cased name is used, so "lib/Foo.JAR" becomes "foo.jar" in
						// tmpDir. These jars only serve to load the module class and are removed
						// with tmpDir.
						FileUtil.copy(zipIn, new File(tmpDir, FileUtil.getName(name)));
					}	
				}
				else if (name.startsWith("files/"))
				{
					// Only jars directly under files/libs/ or one folder below, and any entry
					// under src.client/ or src.server/, change the application's class path and
					// force a restart.
					if (appPathChanged == false 
					    && (name.startsWith("files/libs/") || name.startsWith("files/src.client/") || name.startsWith("files/src.server/"))
					    && (FileUtil.like(name, "files/libs/*/*.jar") 
						|| FileUtil.like(name, "files/libs/*.jar") 
						|| FileUtil.like(name, "files/src.client/*") 
						|| FileUtil.like(name, "files/src.server/*")))
					{
						appPathChanged = true;
						
						restartRequired = true;
						
						pManager.release();
					}
					
					// Strips the 6-character "files/" prefix, for example "files/libs/a.jar"
					// becomes "libs/a.jar" relative to the application directory.
					path = path.substring(6);
					
					name = path.toLowerCase();
					
					File f = new File(fileAppDir, path);
					
					try
					{
						// Rejects entries whose canonical path leaves the application directory,
						// such as "files/../other/x". The exception marks errorOccurred and is
						// rethrown, which ends the install.
						checkInsideDirectory(fileAppDir, f);
						
						if (!zipEntry.isDirectory())
						{
							String strFileDir = FileUtil.getDirectory(f.getAbsolutePath());
							
				            if (strFileDir != null)
				            {
				                new File(strFileDir).mkdirs();
				            }
				
				            // Server Java sources whose superclass is Session or ends with
				            // ".Session" are rewritten to extend the configured master session.
				            // Every other file is copied byte for byte.
				            if (name.startsWith("src.server/") && name.endsWith(".java"))
				            {
				                SimpleSourceFile ssf = new SimpleSourceFile(zipIn, false);
				                
				                if (ssf.getSuperClass().equals("Session") || ssf.getSuperClass().endsWith(".Session"))
								{
									ssf.setSuperClass(sourceSuperSession);
								}
				                
				                ssf.saveAs(f);
				            }
				            else
				            {
				                FileUtil.copy(zipIn, f);
				            }
							
							// Only files are recorded for rollback; created directories are left
							// to the later deleteEmpty calls.
							lstInstalledFiles.add(f);
						}
						else
						{
							f.mkdirs();
						}
					}
					catch (Exception e) 
					{
						error(e);
						
						errorOccurred = true;
						
						throw e;
					}
				}
				else if (FileUtil.like(name, "language/translation*.xml"))
				{
					// Looks recursively in the client sources for a file with the same name. If
					// several exist, only the first is merged and all are logged.
					FileSearch fsTranslation = new FileSearch();
					fsTranslation.search(pManager.getClientSourceDir(), true, new String[] {"*/" + FileUtil.getName(path)});
					
					List<String> lstTranslation = fsTranslation.getFoundFiles();

					if (lstTranslation.size() > 0)
					{
						if (lstTranslation.size() > 1)
                        {
                            info("Found more than one translation");
						    for (String translationFileName : lstTranslation)
						    {
                                info(translationFileName);
						    }
                            info("Use: ", lstTranslation.get(0));
                        }
						
						// Merged entries are not added to lstInstalledFiles, so a later rollback
						// does not undo the merge.
						ApplicationStorage.mergeXmlProperties(zipIn, new File(lstTranslation.get(0)), false);
					}
					else
					{
						// With no file of that name, the entry is copied next to the first
						// translation.xml found and recorded for rollback. With none found, the
						// entry is skipped.
						fsTranslation.search(pManager.getClientSourceDir(), true, new String[] {"*/translation.xml"});
						
						lstTranslation = fsTranslation.getFoundFiles();

						if (lstTranslation.isEmpty() == false)
						{
							File f = new File(new File(lstTranslation.get(0)).getParentFile(), FileUtil.getName(path));
							
							FileUtil.copy(zipIn, f);
							
							lstInstalledFiles.add(f);
						}
					}
				}
				else if (FileUtil.like(name, "imagemapping/imagemapping*.xml"))
				{
					// Same merge-or-copy handling as translations. The fallback directory is the
					// one holding the first translation.xml found.
					FileSearch fsImageMapping = new FileSearch();
					fsImageMapping.search(pManager.getClientSourceDir(), true, new String[] {"*/" + FileUtil.getName(path)});
					
					List<String> lstImageMapping = fsImageMapping.getFoundFiles();

					if (lstImageMapping.size() > 0)
					{
						if (lstImageMapping.size() > 1)
                        {
                            info("Found more than one imagemapping");
                            
                            for (String imageMappingFileName : lstImageMapping)
                            {
                                info(imageMappingFileName);
                            }

                            info("Use: ", lstImageMapping.get(0));
                        }
						
						ApplicationStorage.mergeXmlProperties(zipIn, new File(lstImageMapping.get(0)), false);
					}
					else
					{
						fsImageMapping.search(pManager.getClientSourceDir(), true, new String[] {"*/translation.xml"});
						
						lstImageMapping = fsImageMapping.getFoundFiles();

						if (lstImageMapping.isEmpty() == false)
						{
							File f = new File(new File(lstImageMapping.get(0)).getParentFile(), FileUtil.getName(path));
							
							FileUtil.copy(zipIn, f);
							
							lstInstalledFiles.add(f);
						}
					}
				}
				else if (FileUtil.like(name, "visionx/*.jar"))
				{
					//restart required, if module contains jar check if release on AppManager has to be executed
					if (appPathChanged == false)
					{
						appPathChanged = true;

						restartRequired = true;
						
						pManager.release();
					}
					
					if (!zipEntry.isDirectory())
					{
						// Module jars go into the module lib directory under their bare file name,
						// replacing any file of the same name.
						File f = new File(pManager.getModuleLibDir(), FileUtil.getName(path));
						
						FileUtil.copy(zipIn, f);
						
						lstInstalledFiles.add(f);
					}
				}
			}
			
			// The install hook runs only when module.xml names a class and the archive has lib/
			// jars; otherwise installing is file copying only.
			if (moduleClass != null && tmpDir != null)
			{
				DataSourceStorage dataSourceStorage = new DataSourceStorage();
				dataSourceStorage.open();
				
				List<IBean> lstDataSources;

				try
				{
					// The first datasource of the application with SECURITYMANAGER set to "Y"
					// supplies the database connection for the module context.
					lstDataSources = dataSourceStorage.fetchBean(new Equals("APPL_ID", pManager.getApplicationName()), null, 0, -1);
				}
				finally
				{
					dataSourceStorage.close();
				}

				IBean dataSourceBean = null;
				
				for (int i = 0, anz = lstDataSources.size(); i < anz && dataSourceBean == null; i++)
				{
					IBean ds = lstDataSources.get(i);
					
					if ("Y".equals(ds.get("SECURITYMANAGER")))
					{
						dataSourceBean = ds;
					}
				}
				
				if (dataSourceBean != null)
				{
					DBManipulation dbMani = DBManipulation.getDBManipulationFromUrlAndUsername((String)dataSourceBean.get("URL"), (String)dataSourceBean.get("USERNAME"), (String)dataSourceBean.get("PASSWORD"));
					
					// A child of this class's loader that sees only the extracted lib/ jars; it is
					// cleared in the finally block.
					appClassLoader = new AppClassLoader(getClass().getClassLoader());
					
					FileSearch fs = new FileSearch();
					fs.search(tmpDir, false, new String[] {"*.jar"});
					for (String fileName : fs.getFoundFiles())
					{
						appClassLoader.addRepository(fileName);
					}
					moduleContext = new VisionXModuleContext(appClassLoader, moduleRow, pManager.getApplicationName(), dbMani, pUpdating);
					
					try
					{
						// Class.newInstance needs a public no-argument constructor in the module
						// class.
						module = (IModule)appClassLoader.loadClass(moduleClass).newInstance();
	
						module.install(moduleContext);
					}
					catch (Exception e)
					{
						// appInstallExecuted is set only here, so rollback calls module.uninstall
						// only when loading or install failed, and only if an instance was
						// created.
						errorOccurred = true;
						appInstallExecuted = true;
						
						throw e;
					}
				}
				else
				{
					// Without a SecurityManager datasource the install fails and the files already
					// copied are rolled back.
					errorOccurred = true;
					
					throw new ModelException("Can't install module because SecurityManager datasource was not found!");
				}
			}
		}
		catch (Exception e)
		{
			errorOccurred = true;

			error("Module installation failed!", e);

			// ModelExceptions pass through unchanged. Others are wrapped, copying the stack trace
			// but not attaching the cause.
			if (e instanceof ModelException)
			{
				throw (ModelException)e;
			}
			else
			{
				ModelException oModelException = new ModelException("Module installation failed!");
				oModelException.setStackTrace(e.getStackTrace());
				
				throw oModelException;
			}
		}
		finally
		{
			// The zip stream and the raw stream are closed separately, and close errors are
			// ignored so the rollback below still runs.
			if (zipIn != null)
			{
				try
				{
					zipIn.close();
				}
				catch (Exception e)
				{
					//nothing to do
				}
				
				zipIn = null;
			}
			
			if (isArchive != null)
			{
				try
				{
					isArchive.close();
				}
				catch (Exception e)
				{
					//nothing to do
				}
				
				isArchive = null;
			}
			
			// Rollback deletes the recorded files and then removes empty directories from the
			// client and server sources, skipping names matched by the pattern.
			if (errorOccurred == true)
			{
			    for (File installedFile : lstInstalledFiles)
			    {
			        installedFile.delete();
			    }

				FileUtil.deleteEmpty(pManager.getClientSourceDir(), new String[] {"!*/.*"});
				FileUtil.deleteEmpty(pManager.getServerSourceDir(), new String[] {"!*/.*"});
				
				if (appInstallExecuted == true)
				{
					if (module != null)
					{
						try
						{
							module.uninstall(moduleContext);
						}
						catch (Exception e)
						{
							//nothing to do
						}
					}
				}
			}
			
			// Runs on success and failure, so the class loader and the temporary lib jars never
			// outlive the call.
			if (appClassLoader != null)
			{
				appClassLoader.clear();
				appClassLoader = null;
			}
			
			if (tmpDir != null)
			{
				FileUtil.delete(tmpDir);
			}
		}
		
		// The archive is saved only after a successful install. If saving fails, the module stays
		// installed but the caller still receives an exception.
		try
		{
		    InputStream isArch = pArchive.getInputStream();

		    try
		    {
				FileUtil.copy(isArch, fArchive);
		    }
            finally
            {
                CommonUtil.close(isArch);
            }
		}
		catch (IOException e)
		{
			throw new ModelException("Module is installed but archive is not saved in the modules directory", e);
		}
	}
	
	/**
	 * Reads the module descriptor and inserts the module data in the dataBook.
	 * 
	 * @param pInputStream the input stream of the archive
     * @param pDataRow the data row to insert the module data
	 * @throws Exception if the archive can't be read or isn't a module archive
	 */
	private void readModuleDescriptor(InputStream pInputStream, IDataRow pDataRow) throws Exception
	{
	    // Reads entries in archive order. The first root entry named exactly "module.xml" or
	    // "addon.xml" decides the result; names are case-sensitive.
	    ZipInputStream zis = null;
	    
	    boolean moduleFound = false;
        
	    try
	    {
	        zis = new ZipInputStream(pInputStream);
	        
	        ZipEntry entry;
            
	        String entryName;
	        
            while ((entry = zis.getNextEntry()) != null)
	        {
            	entryName = entry.getName();
            	
        		if ("module.xml".equals(entryName))
                {
                    moduleFound = true;
                    
                    XmlNode root = new XmlWorker().read(zis);
                    
                    Long lSort;
                    
                    try
                    {
                        // A missing or non-numeric sort value, for example "abc", falls back to 0.
                        lSort = Long.valueOf(root.getNodeValue("/module/sort"));
                    }
                    catch (Exception e)
                    {
                        lSort = 0L;
                    }
                    
                    pDataRow.setValues(new String[] {"NAME", "VERSION", "AUTHOR", "CLASS", "SORT"},
                            new Object[] {root.getNodeValue("/module/name"), root.getNodeValue("/module/version"), root.getNodeValue("/module/author"), root.getNodeValue("/module/class"), lSort});
                    
                    // Stops at module.xml. The finally block closes the zip stream, which also
                    // closes the caller's stream passed in.
                    break;
                }
        		else if ("addon.xml".equals(entryName))
                {
        			throw new IllegalArgumentException("Archive is an AddOn and not a Module!");
                }
	        }

        	if (moduleFound == false)
        	{
        		throw new IllegalArgumentException("The module.xml is missing!");
        	}
	    }
	    finally
	    {
	        if (zis != null)
	        {
                try
                {
                    zis.close();
                }
                catch (Exception e)
                {
                    //nothing to do
                }
                
                zis = null;
	        }
	    }
	}

    /**
     * Uninstall the selected module.
     * 
     * @param pManager the AppManager
     * @param pPath the absolute archive path
     * @param pModuleClassName the module class -- or <code>null</code> to skip module un-install
     * @param pUpdating <code>true</code> if this is a update, otherwise <code>false</code>
     * @throws ModelException if the un-install failes
     */
    protected void uninstall(AppManager pManager, String pPath, String pModuleClassName, boolean pUpdating) throws ModelException
    {
		// Rejected before restartRequired is reset, so the previous value of isRestart survives
		// this error.
		if (pPath == null)
		{
			throw new ModelException("Can't uninstall the module without archive path!");
		}

		restartRequired = false;
		
		File fileArchive = new File(pPath);
		
		ZipInputStream zipIn = null;

		FileInputStream isArch = null;
        
        File fileAppDir = pManager.getApplicationZone().getDirectory();
        
        File tmpDir = null;

        try
        {
			// Uninstall reads the archive from its saved path, so the files removed are the ones
			// listed in that archive.
			isArch = new FileInputStream(fileArchive);
			
			zipIn = new ZipInputStream(isArch);
			
			ZipEntry zipEntry;
			
			String path;
			String name;
			
			List<File> lstJars = new ArrayUtil<File>();

			while ((zipEntry = zipIn.getNextEntry()) != null)
			{
				path = zipEntry.getName();
				
				name = path.toLowerCase();
				
				// lib/ jars are extracted again only to load the module class for its uninstall
				// hook.
				if (name.startsWith("lib/"))
				{
					if (!zipEntry.isDirectory())
					{
						if (tmpDir == null)
						{
							tmpDir = AntRunner.createOutputDirectory();
						}
					
						FileUtil.copy(zipIn, new File(tmpDir, FileUtil.getName(name)));
					}	
				}
				else if (name.startsWith("files/"))
				{
					// Strips "files/" and checks the canonical path, as during install, before
					// anything is deleted.
					path = path.substring(6);
                    
                    name = path.toLowerCase();
					
					File fFile = new File(fileAppDir, path);
					
					checkInsideDirectory(fileAppDir, fFile);
					
					if (zipEntry.isDirectory() == false)
					{
						// Jars under libs/ may be held by the running application, so they are
						// collected and deleted only after the release below.
						if (name.startsWith("libs/") && (FileUtil.like(name, "libs/*/*.jar") || FileUtil.like(name, "libs/*.jar")))
						{
						    restartRequired = true;
						    
							lstJars.add(fFile);
						}
						else
						{
							// A file that cannot be deleted is marked for deletion on exit and
							// logged; uninstall carries on.
							if (fFile.exists() && !fFile.delete())
							{
								fFile.deleteOnExit();
								error("Can't delete '", fFile, "', try to delete on exit!");
							}
						}
					}
				}
				else if (FileUtil.like(name, "visionx/*.jar"))
				{
				    // Module jars in the module lib directory are deferred for the same reason as
				    // application jars.
				    restartRequired = true;

					lstJars.add(new File(pManager.getModuleLibDir(), FileUtil.getName(path)));
				}
			}
			
			// Closed here so the archive file is not held open during the release and the final
			// delete.
			CommonUtil.close(zipIn, isArch);
			
			zipIn = null;
			isArch = null;
			
			//jars are deleted last, after the application was released
			if (lstJars.size() > 0)
			{
				// The jar paths are passed to AppManager.ignore while the application is released,
				// and the finally block clears the list again with null.
				List<String> lstLocked = new ArrayUtil<String>();
				
				for (File fFile : lstJars)
				{
					lstLocked.add(fFile.getAbsolutePath());
				}
				
				AppManager.ignore(pManager.getApplicationName(), lstLocked);
				
				try
				{
					pManager.release();
				
					for (int i = 0, anz = lstJars.size(); i < anz; i++)
					{
						File fFile = lstJars.get(i);
						
						if (fFile.exists() && !fFile.delete())
						{
							fFile.deleteOnExit();
							error("Can't delete '", fFile, "', try to delete on exit!");
						}
					}
				}
				finally
				{
					//stop ignoring the jars
					AppManager.ignore(pManager.getApplicationName(), null);
				}
			}

			// The uninstall hook needs both a class name and lib/ jars, the same condition as the
			// install hook.
			if (pModuleClassName != null && tmpDir != null)
			{
				DataSourceStorage dataSourceStorage = new DataSourceStorage();
				dataSourceStorage.open();
				
				List<IBean> lstDataSources;

				try
				{
					lstDataSources = dataSourceStorage.fetchBean(new Equals("APPL_ID", pManager.getApplicationName()), null, 0, -1);
				}
				finally
				{
					dataSourceStorage.close();
				}

				IBean dataSourceBean = null;
				
				for (int i = 0, anz = lstDataSources.size(); i < anz && dataSourceBean == null; i++)
				{
					IBean ds = lstDataSources.get(i);
					
					if ("Y".equals(ds.get("SECURITYMANAGER")))
					{
						dataSourceBean = ds;
					}
				}
				
				if (dataSourceBean != null)
				{
					DBManipulation dbMani = DBManipulation.getDBManipulationFromUrlAndUsername((String)dataSourceBean.get("URL"), (String)dataSourceBean.get("USERNAME"), (String)dataSourceBean.get("PASSWORD"));
					
					// The descriptor is read again from the archive on disk to give the uninstall
					// context the module's row values.
					DataRow row = new DataRow(getRowDefinition());
					
					try
		            {
		                InputStream isArchive = new FileInputStream(pPath);
		
                		try
                		{
		                	readModuleDescriptor(isArchive, row);
                		}
		               	finally
		                {
		                    CommonUtil.close(isArchive);
		                }
		            }
					catch (Exception e)
					{
						debug(e);
						
						throw new ModelException("Invalid module archive!");
					}
					
					AppClassLoader appClassLoader = new AppClassLoader(getClass().getClassLoader());
					
					FileSearch fs = new FileSearch();
					fs.search(tmpDir, false, new String[] {"*.jar"});
					for (String fileName : fs.getFoundFiles())
					{
						appClassLoader.addRepository(fileName);
					}
					IModuleContext context = new VisionXModuleContext(appClassLoader, row, pManager.getApplicationName(), dbMani, pUpdating);
					
					try
					{
						IModule module = (IModule)appClassLoader.loadClass(pModuleClassName).newInstance();
	
						module.uninstall(context);
					}
					finally
					{
						// The loader is cleared and closed even when the module's uninstall
						// throws.
						appClassLoader.clear();
						appClassLoader = (AppClassLoader)CommonUtil.close(appClassLoader);
					}
				}
				else
				{
					throw new ModelException("Can't uninstall module because SecurityManager datasource was not found!");
				}
			}
        }
		catch (Exception e)
		{
			// ModelExceptions pass through, others are wrapped with their stack trace. The archive
			// is then kept and the cleanup below is skipped.
			error("Module uninstallation failed!", e);

			if (e instanceof ModelException)
			{
				throw (ModelException)e;
			}
			else
			{
				ModelException oModelException = new ModelException("Module uninstallation failed!");
				oModelException.setStackTrace(e.getStackTrace());
				
				throw oModelException;
			}
		}
		finally
		{
			CommonUtil.close(zipIn, isArch);
			
			zipIn = null;
			isArch = null;

			if (tmpDir != null)
			{
				FileUtil.delete(tmpDir);
			}
		}

		// Reached only on success; removes directories left empty by the deleted source files.
		FileUtil.deleteEmpty(pManager.getClientSourceDir(), new String[] {"!*/.*"});
		FileUtil.deleteEmpty(pManager.getServerSourceDir(), new String[] {"!*/.*"});
		
		// The archive is deleted last. If that fails, it is marked for deletion on exit and an
		// exception is thrown even though the module's files are already gone.
		if (fileArchive.delete() == false)
		{
			fileArchive.deleteOnExit();
			
			throw new ModelException("Can't delete module archive '" + fileArchive + "'");
		}
    }
    
    /**
     * Re-install the modules of the application.
     * 
     * @param pApplicationName the application name
     * @return <code>true</code> if one module throw an exception, otherwise <code>false</code>
     * @throws Exception if the refresh failed
     */
    public boolean reinstallModules(String pApplicationName) throws Exception
    {
    	// Passing two null beans makes refreshModules uninstall and install every module again.
    	return refreshModules(pApplicationName, null, null);
    }
    
    /**
     * Start the update for the modules of an application.
     * 
     * @param pApplicationName the application name
     * @param pBeanInfoOld the old information bean
     * @param pBeanInfoNew the new information bean
     * @return <code>true</code> if a module throw an exception, otherwise <code>false</code>
     * @throws Exception if the refresh failed
     */
    public boolean updateModules(String pApplicationName, IBean pBeanInfoOld, IBean pBeanInfoNew) throws Exception
    {
    	// Non-null beans select the update path, which reaches only modules that implement
    	// IUpdatableModule.
    	return refreshModules(pApplicationName, pBeanInfoOld, pBeanInfoNew);
    }

    /**
     * Refresh all modules depending on the module installed in an application.
     * 
     * @param pApplicationName the application name
     * @param pBeanInfoOld the old information bean
     * @param pBeanInfoNew the new information bean
     * @return <code>true</code> if one module throw an exception, otherwise <code>false</code>
     * @throws Exception if the refresh failed
     */
    private boolean refreshModules(String pApplicationName, IBean pBeanInfoOld, IBean pBeanInfoNew) throws Exception
    {
    	// Set when any module fails; the loop still goes on with the remaining modules.
    	boolean reportError = false;
    	
    	// Reinstall is chosen only when both beans are null; one null bean still leads to an
    	// update.
    	boolean reInstall = (pBeanInfoOld == null && pBeanInfoNew == null);
    	
    	// Reads this storage's own rows for the application; each row's PACKAGE handle gives the
    	// archive.
    	List<IBean> lstModules = fetchBean(new Equals("APPL_ID", pApplicationName), null, 0, -1);

		DataSourceStorage dataSourceStorage = new DataSourceStorage();
    	
		dataSourceStorage.open();
		
		List<IBean> lstDataSources;

		try
		{
			lstDataSources = dataSourceStorage.fetchBean(new Equals("APPL_ID", pApplicationName), null, 0, -1);
		}
		finally
		{
			dataSourceStorage.close();
		}

		IBean dataSourceBean = null;
		
		for (int i = 0, anz = lstDataSources.size(); i < anz && dataSourceBean == null; i++)
		{
			IBean ds = lstDataSources.get(i);
			
			if ("Y".equals(ds.get("SECURITYMANAGER")))
			{
				dataSourceBean = ds;
			}
		}

		// Without a SecurityManager datasource nothing is refreshed and the call throws before
		// touching any module.
		if (dataSourceBean == null)
		{
			throw new ModelException("Can't install module because SecurityManager datasource was not found!");
		}

		DBManipulation dbMani = DBManipulation.getDBManipulationFromUrlAndUsername((String)dataSourceBean.get("URL"), (String)dataSourceBean.get("USERNAME"), (String)dataSourceBean.get("PASSWORD"));
		
		String moduleClassName;
		
		File tmpDir;
		ZipInputStream zipIn;
		InputStream isArch;
		
		FileSearch fs = new FileSearch();
		// Shared by all iterations and reset with setValues(null, null) before each descriptor
		// read.
		DataRow row = new DataRow(getRowDefinition());
		
		IModule module;
		AppClassLoader appClassLoader;
		IModuleContext context;
		
		for (IBean moduleBean : lstModules)
		{
			moduleClassName = (String)moduleBean.get("CLASS");

			tmpDir = null;
			zipIn = null;
			isArch = null;
			
			module = null;
			appClassLoader = null;
			context = null;
			
			try
			{
				isArch = ((IFileHandle)moduleBean.get("PACKAGE")).getInputStream();
				
				zipIn = new ZipInputStream(isArch);

				ZipEntry zipEntry;
				String name;

				// Only lib/ entries are extracted. Application files are not copied again, so
				// refreshing runs only the module's own hooks.
				while ((zipEntry = zipIn.getNextEntry()) != null)
				{
					name = zipEntry.getName().toLowerCase();

					if (name.startsWith("lib/"))
					{
						if (!zipEntry.isDirectory())
						{
							if (tmpDir == null)
							{
								tmpDir = AntRunner.createOutputDirectory();
							}
						
							FileUtil.copy(zipIn, new File(tmpDir, FileUtil.getName(name)));
						}	
					}
				}

				// Modules without a class name or lib/ jars are skipped. The finally block still
				// closes the streams and deletes any temporary directory.
				if (moduleClassName == null || tmpDir == null)
				{
					continue;
				}

				appClassLoader = new AppClassLoader(getClass().getClassLoader());

				fs.clear();
				fs.search(tmpDir, false, new String[] {"*.jar"});
				for (String fileName : fs.getFoundFiles())
				{
					appClassLoader.addRepository(fileName);
				}
				
				row.setValues(null, null);
				
		        try
		        {
		            InputStream isArchive = ((IFileHandle)moduleBean.get("PACKAGE")).getInputStream();

		            try
		            {
	                	readModuleDescriptor(isArchive, row);
		            }
		            finally
		            {
		                CommonUtil.close(isArchive);
		            }
		        }
				catch (Exception e)
				{
					debug(e);
					
					throw new ModelException("Invalid module archive!");
				}
				
				// The context always reports an update, including for a reinstall.
				context = new VisionXModuleContext(appClassLoader, row, pApplicationName, dbMani, true);
				module = (IModule)appClassLoader.loadClass(moduleClassName).newInstance();
				// Reinstall calls uninstall first and ignores any Throwable from it, so a module
				// that was never fully installed can still be installed.
				if (reInstall)
				{
				    debug("Re-install module: ", context.getName());
				    
				    try
				    {
				    	module.uninstall(context);
				    }
				    catch (Throwable th)
				    {
				    	// uninstallation error doesn't matter because we will try to install
				    }
				    
				    module.install(context);
				}
				else
				{
				    // Can't update usual modules (old modules)
				    if (module instanceof IUpdatableModule)
				    {
				        debug("Update module: ", context.getName());
				        ((IUpdatableModule)module).update(context, pBeanInfoOld, pBeanInfoNew);
				    }
				    else
				    {
				        debug("Not an updatable module: ", context.getName());
				    }
				}
			}
			catch (Exception e)
			{
				// A failed reinstall with a created instance is undone with uninstall and logged
				// at debug level. Other failures are logged as errors.
				if (reInstall && module != null)
				{
					debug(e);
					
					//clean up already installed module
					try
					{
						module.uninstall(context);
					}
					catch (Exception e1)
					{
						debug(e1);
					}
				}
				else
				{
					error(e);
				}
				
				reportError = true;
			}
			finally
			{
				if (appClassLoader != null)
				{
					appClassLoader.clear();
					appClassLoader = null;
				}
				
				CommonUtil.close(zipIn, isArch);
				
				zipIn = null;
				isArch = null;

				if (tmpDir != null)
				{
					FileUtil.delete(tmpDir);
				}
			}
		}
		
		return reportError;
    }
    
    /**
     * Checks that the given file is located in the given base directory.
     * 
     * @param pBaseDir the base directory
     * @param pFile the file
     * @throws IOException if the file is not located in the base directory
     */
    private static void checkInsideDirectory(File pBaseDir, File pFile) throws IOException
    {
    	// A null base falls back to the canonical working directory. Both sides are canonical, so
    	// links and ".." segments are resolved first.
    	File base = (pBaseDir != null ? pBaseDir : new File("")).getCanonicalFile();
    	File file = pFile.getCanonicalFile();
    	
    	// Path.startsWith compares whole name elements, so "/app2/x" is not counted as inside
    	// "/app".
    	if (!file.toPath().startsWith(base.toPath()))
    	{
    		throw new IOException("Invalid archive entry '" + pFile + "'");
    	}
    }
    
    /**
     * Sets the directory in which the modules are located.
     * 
     * @param pModuleDir the directory to look for modules
     */
    public void setModuleDir(File pModuleDir)
    {
    	moduleDir = pModuleDir;
    }
    
    /**
     * Gets the directory in which the modules are located.
     * 
     * @return the directory to look for modules
     */
    public File getModuleDir()
    {
    	return moduleDir;
    }

    /**
     * Needs the client a restart after the execution of an operation e.g. replace a jar in the server. 
     * 
     * @return true needs the client a restart after the execution of an operation e.g. replace a jar in the server
     */
    public boolean isRestart()
    {
    	// Reflects only the most recent insert or uninstall; update always leaves it false.
    	return restartRequired;
    }
    
}	// ModuleStorage
