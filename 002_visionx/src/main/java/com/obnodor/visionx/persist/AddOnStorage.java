/*
 * Keeps the add-on archives of the VisionX add-ons directory as an in-memory table. Each row
 * describes one archive and is filled from its file path and from the addon.xml inside it.
 * Inserting a row saves the uploaded archive, runs its Ant build.xml "install" target and then the
 * optional IAddOn class, and renames the archive to a "<name>.ok.<MD5>" marker. Deleting a row
 * runs the same steps with "uninstall" and removes the file, and archives that are not installed
 * stay as plain .zip files. The bRestart field is shared by these calls: each Ant run overwrites
 * it with its "visionx.restart" property, and insertArchive, uninstall and update first reset it
 * to false.
 */
package com.obnodor.visionx.persist;

import com.obnodor.rad.model.mem.DataRow;
import com.obnodor.rad.model.mem.MemDataBook;
import com.obnodor.rad.persist.AbstractMemStorage;
import com.obnodor.rad.persist.jdbc.DBAccess;
import com.obnodor.rad.server.security.DBSecurityManager;
import com.obnodor.util.ArrayUtil;
import com.obnodor.util.FileSearch;
import com.obnodor.util.SecureHash;
import com.obnodor.util.io.NonClosingInputStream;
import com.obnodor.util.log.LoggerFactory;
import com.obnodor.util.type.CommonUtil;
import com.obnodor.util.type.FileUtil;
import com.obnodor.util.type.StringUtil;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.util.xml.XmlWorker;
import com.obnodor.visionx.api.addon.IAddOn;
import com.obnodor.visionx.persist.api.addon.VisionXAddOnContext;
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
import jvx.rad.model.condition.ICondition;
import jvx.rad.model.datatype.ObjectDataType;
import jvx.rad.model.datatype.StringDataType;
import jvx.rad.model.event.DataBookEvent;
import jvx.rad.server.SessionContext;

/**
 * The storage for the {@link com.obnodor.visionx.api.addon.IAddOn}.
 *
 * @see VisionXAddOnContext
 */
public class AddOnStorage extends AbstractMemStorage
{
	/** indicates if the system need a restart. Will be true if an addon is found which need a restart. */
	private boolean bRestart = false;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RowDefinition getRowDefinition() throws ModelException
	{
		// Column indexes used below follow the order of the additions: 0 is NAME and 5 is
		// INSTALLED.
		RowDefinition rowDefinition = new RowDefinition();

		rowDefinition.addColumnDefinition(new ColumnDefinition("NAME", new StringDataType()));
		rowDefinition.addColumnDefinition(new ColumnDefinition("VERSION", new StringDataType()));
		rowDefinition.addColumnDefinition(new ColumnDefinition("AUTHOR", new StringDataType()));
		rowDefinition.addColumnDefinition(new ColumnDefinition("COPYRIGHT", new StringDataType()));
		rowDefinition.addColumnDefinition(new ColumnDefinition("CLASS", new StringDataType()));
		rowDefinition.addColumnDefinition(new ColumnDefinition("INSTALLED", new StringDataType()));

		rowDefinition.addColumnDefinition(new ColumnDefinition("DOC", new StringDataType()));
		rowDefinition.addColumnDefinition(new ColumnDefinition("PATH", new StringDataType()));

		rowDefinition.addColumnDefinition(new ColumnDefinition("ARCHIVE", new ObjectDataType()));

		// INSTALLED holds only "Y" or "N"; loadAddOnRows sets "N" for plain .zip files and "Y" for
		// the .ok.* markers.
		rowDefinition.getColumnDefinition(5).setAllowedValues(new String[] {"Y", "N"});
		rowDefinition.getColumnDefinition(5).setDefaultValue("N");

		rowDefinition.getColumnDefinition(0).setNullable(false);
		rowDefinition.getColumnDefinition(5).setNullable(false);

		// NAME comes from the addon.xml inside the archive, not from the file name, and identifies
		// the row.
		rowDefinition.setPrimaryKeyColumnNames(new String[] {"NAME"});
		rowDefinition.setColumnView(null, new ColumnView(
				new String[]{"NAME", "VERSION", "AUTHOR", "ARCHIVE", "DOC"}));

		return rowDefinition;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void loadData(MemDataBook dataBook, ICondition condition) throws ModelException
	{
		// The condition is ignored: closing, clearing the filter and reopening empties the book
		// before every archive in the directory is read again.
		dataBook.close();
		dataBook.setFilter(null);
		dataBook.open();

		loadAddOnRows(dataBook, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void insert(DataBookEvent event) throws ModelException
	{
		// The uploaded archive comes from the ARCHIVE column of the new row; if it is null,
		// insertArchive throws before anything is saved.
		IFileHandle file = (IFileHandle)event.getChangedDataBook().getValue("ARCHIVE");

		insertArchive(file);
		// After a successful install only the new "<name>.ok.*" marker is read, and its values go
		// into the row already being inserted rather than into a new one.
		loadAddOnRows(event.getChangedDataBook(), file.getFileName());
	}

	/**
	 * {@inheritDoc}. The method is currently not implemented.
	 */
	@Override
	public final void update(DataBookEvent event) throws ModelException
	{
		// Reset so isRestart reports no pending restart after a rejected update.
		bRestart = false;

		throw new UnsupportedOperationException("AddOn update is not supported");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void delete(DataBookEvent event) throws ModelException
	{
		// PATH is the file found on disk, either a .zip that is not installed or a .ok.* marker
		// that is; both are uninstalled the same way.
		String sPath = event.getChangedDataBook().getValueAsString("PATH");
		
		if (sPath == null)
		{
			throw new ModelException("Can't uninstall the AddOn without archive path!");
		}
		
		File file = new File(sPath);

		try
		{
			// Uninstall runs first, while the archive still exists for its build.xml and manifest;
			// the file is removed only if that succeeds, otherwise the ModelException leaves it in
			// place.
			uninstall(file);

			FileUtil.delete(file);
		}
		catch (Throwable th)
		{
			throw new ModelException("Uninstallation of AddOn '" + file.getName() + "' failed!", th);
		}
	}

	/**
	 * Reads the addon-list from the filesystem and store it into the {@link jvx.rad.model.IDataBook}. If a specific
	 * archive was given, only the given archive will read.
	 *
	 * @param dataBook the {@link jvx.rad.model.IDataBook} which contains the addon information. Must not be {@code null}.
	 * @param sArchive the name of the archive or {@code null} to read all addons.
	 * @throws ModelException if the reading fails.
	 */
	private void loadAddOnRows(IDataBook dataBook, String sArchive) throws ModelException
	{
		// The first pattern excludes hidden sub-directories such as ".save"; the others select
		// plain zips and installed markers, or only the marker for the given archive, e.g.
		// "foo.zip" matches "foo.ok.<hash>".
		FileSearch fs = new FileSearch();

		if (sArchive == null)
		{
			fs.search(AppManager.getVisionX().getAddOnsDir(), false, new String[]{
					"!*/.*/*", // lets ignore some directories like the ".save"
					"*.zip", // .zip is used for uninstalled addons
					"*/*.ok.*" // .ok.* is used for installed addons
			});
		}
		else
		{
			fs.search(AppManager.getVisionX().getAddOnsDir(), false, new String[]{
					"!*/.*/*", // lets ignore some directories like the ".save"
					"*/" + FileUtil.removeExtension(sArchive) + ".ok.*" // .ok.* is used for installed addons
			});
		}

		List<String> lst = fs.getFoundFiles();
		FileInputStream fin = null;

		// Each archive is handled on its own; a failure rolls back just its row and the loop goes
		// on with the next file.
		for (String sPath : lst)
		{
			File file = new File(sPath);

			try
			{
				fin = new FileInputStream(file);
				
				RemoteFileHandle archiveFile = new RemoteFileHandle(sPath);
				
				archiveFile.setContent(file);

				// Only a full reload adds rows; for a single archive the values go into the
				// currently selected row, which insert has already created.
				if (sArchive == null)
				{
					dataBook.insert(false);
				}

				int nColumns = 3;

				String[] csNames = new String[nColumns];
				Object[] values = new Object[nColumns];

				csNames[0] = "PATH";
				csNames[1] = "INSTALLED";
				csNames[2] = "ARCHIVE";

				values[0] = sPath;
				// Installed archives have been renamed away from .zip, so the extension alone
				// tells the install state.
				values[1] = sPath.endsWith(".zip") ? "N" : "Y";
				values[2] = archiveFile;

				dataBook.setValues(csNames, values);

				// The manifest is read last; an invalid archive throws here after the path columns
				// are already set, which is why the catch restores the row.
				readAddOnManifest(fin, dataBook);
			}
			catch (Exception e)
			{
				// Discards the half-filled row, or the edits to the selected one, so a broken
				// archive leaves no entry; the error is only logged.
				dataBook.restoreSelectedRow();

				error(e);
			}
			finally
			{
				fin = (FileInputStream)CommonUtil.close(fin);
			}
		}
	}

	/**
	 * Reads the addon-file from the file handle and stores it into the AddOns directory of VisionX.
	 * After storing the addon into the filesystem, run the installation process.
	 *
	 * @param file the addon file to load. Must not be {@code null}.
	 * @throws ModelException if the installation or storing into the filesystem has failed.
	 * @see #install(File)
	 */
	public void insertArchive(IFileHandle file) throws ModelException
	{
		if (file == null)
		{
			throw new ModelException("Can't install an AddOn without archive!");
		}
		else
		{
			// Cleared so the restart flag reflects only the build runs of this installation.
			bRestart = false;

			InputStream in = null;
			File addOnDir = AppManager.getVisionX().getAddOnsDir();
			// The archive is saved under its client-supplied file name inside the add-ons
			// directory, as a .zip waiting to be installed.
			File fTemp = new File(addOnDir, file.getFileName());

			// Names that resolve outside the add-ons directory, for example ones with "../" parts,
			// are refused before anything is written.
			if (!isInDirectory(addOnDir, fTemp))
			{
				throw new ModelException("Invalid AddOn archive name '" + file.getFileName() + "'!");
			}

			try
			{
				in = file.getInputStream();

				FileUtil.save(fTemp, in);

				// install derives the marker name from the saved content and on success moves
				// fTemp to it, so fTemp no longer exists afterwards.
				install(fTemp);
			}
			catch (Throwable th)
			{
				// Rollback: uninstall undoes whatever install steps ran, with its own errors only
				// logged; then the restart flag is cleared, the saved zip removed and the original
				// failure rethrown.
				try
				{
					//maybe the addon was partial installed so lets try to uninstall it
					uninstall(fTemp);
				}
				catch (Throwable throwable)
				{
					//the archive seems to be broken so lets ignore this error
					debug(throwable);
				}
				finally
				{
					bRestart = false;
				}

				FileUtil.delete(fTemp);

				throw new ModelException("Installation of AddOn '" + fTemp.getName() + "' failed!", th);
			}
			finally
			{
				in = (InputStream)CommonUtil.close(in);
			}
		}
	}

	/**
	 * Checks whether the given file is located inside the given directory.
	 *
	 * @param fDir the directory.
	 * @param fFile the file.
	 * @return {@code true} if the file is located inside the directory, otherwise {@code false}.
	 */
	private static boolean isInDirectory(File fDir, File fFile)
	{
		try
		{
			// Canonical paths resolve "." and ".." parts so the prefix test compares real
			// locations.
			String sDir = fDir.getCanonicalPath();
			String sFile = fFile.getCanonicalPath();

			// The trailing separator stops sibling names from matching: "/x/addons2/a.zip" starts
			// with "/x/addons" but not with "/x/addons/".
			return sFile.startsWith(sDir.endsWith(File.separator) ? sDir : sDir + File.separator);
		}
		catch (IOException ioe)
		{
			// A path that can't be resolved counts as outside, so the archive is rejected.
			return false;
		}
	}

	/**
	 * Reads the {@code addon.xml} from the archive and stores the information to the given {@link IDataRow}.
	 *
	 * @param inputStream the {@link InputStream} of the archive. Must not be {@code null}.
	 * @param dataRow     the {@link IDataRow} to store the information of the {@code addon.xml}. Must not be {@code null}.
	 * @throws Exception if the reading or the storing of the {@link IDataRow} fails.
	 */
	private void readAddOnManifest(InputStream inputStream, IDataRow dataRow) throws Exception
	{
		ZipInputStream zin = null;
		try
		{
			// NonClosingInputStream keeps the zip reader from closing the caller's stream; the
			// finally block closes both explicitly.
			zin = new ZipInputStream(new NonClosingInputStream(inputStream));

			ArrayUtil<String> docs = null;

			ZipEntry zipEntry;
			boolean addonFileFound = false;
			while ((zipEntry = zin.getNextEntry()) != null)
			{
				String sPath = zipEntry.getName();
				if ("addon.xml".equals(sPath))
				{
					// A second non-closing wrapper, so the XML parser cannot close zin and end the
					// entry loop.
					XmlNode moduleNode = new XmlWorker().read(new NonClosingInputStream(zin));

					// The values are mapped by position to the six columns named in the first
					// array.
					dataRow.setValues(new String[]{"NAME", "VERSION", "AUTHOR", "COPYRIGHT", "CLASS", "DOC"}, new Object[]{
							moduleNode.getNodeValue("/addon/name"),
							moduleNode.getNodeValue("/addon/version"),
							moduleNode.getNodeValue("/addon/author"),
							moduleNode.getNodeValue("/addon/copyright"),
							moduleNode.getNodeValue("/addon/class"),
							moduleNode.getNodeValue("/addon/doc")
					});

					addonFileFound = true;
				}
				else if ("module.xml".equals(sPath))
				{
					// A module.xml marks a different archive type, so the scan stops with an
					// error.
					throw new IllegalArgumentException("Archive is a Module and not an AddOn!");
				}
				else if (sPath.startsWith("doc/") && FileUtil.like(sPath, "doc/*.pdf"))
				{
					if (docs == null)
					{
						docs = new ArrayUtil<String>();
					}

					docs.add(FileUtil.getName(sPath));
				}
			}

			if (addonFileFound)
			{
				if (docs != null && dataRow.getValue("DOC") == null)
				{
					dataRow.setValue("DOC", "file://" + docs.get(0));
				}
			}
			else
			{
				// Checked after all entries are read, so an archive with no addon.xml at its root
				// is always rejected.
				throw new IllegalArgumentException("The addon.xml is missing!");
			}
		}
		finally
		{
			zin = (ZipInputStream)CommonUtil.close(zin, inputStream);
		}
	}

	/**
	 * Static helper method to check for installable/ installed AddOn's.
	 * In case if an installed Addon exists, but an archive with same name is found, then the installed AddOn will
	 * be uninstalled and the new archive will be installed by running the installation Ant buildfile.
	 */
	public static void checkAddOns()
	{
		FileSearch filesearch = new FileSearch();

		// Only plain zips are picked up; installed markers do not end in .zip and are skipped.
		filesearch.search(AppManager.getVisionX().getAddOnsDir(), false, new String[] {"*/*.zip"});

		AddOnStorage addOnStore = new AddOnStorage();

		try
		{
			for (String sPath : filesearch.getFoundFiles())
			{
				try
				{
					// install skips archives whose exact content is already installed and replaces
					// older versions of the same name.
					addOnStore.install(new File(sPath));
				}
				catch (Throwable th)
				{
					// A failing archive is logged and left in place, and the loop goes on with the
					// next one.
					LoggerFactory.getInstance(AddOnStorage.class).error(th);
				}
			}
		}
		finally
		{
			// Called even if the search loop throws.
			addOnStore.close();
		}
	}

	/**
	 * Runs the installation process for an addon archive.
	 *
	 * @param addOnArchive the addon archive to install.
	 * @throws Throwable if the installation fails.
	 */
	public void install(File addOnArchive) throws Throwable
	{
		// The MD5 of the archive content becomes part of the marker name, so the same name with
		// new content counts as a new version.
		SecureHash generator = new SecureHash("MD5");
		debug("Try to install Add-On: '", addOnArchive, "'");

		FileInputStream in = null;

		try
		{
			in = new FileInputStream(addOnArchive);

			generator.reset();
			generator.add(in);

			// Closed as soon as hashing is done, because the file is later moved and reopened by
			// the build and lifecycle steps.
			CommonUtil.close(in);

			String sAddOnName = FileUtil.removeExtension(addOnArchive.getName());
			File addOnsDir = AppManager.getVisionX().getAddOnsDir();
			// Example: "foo.zip" whose content hashes to H is marked as "foo.ok.H" in the add-ons
			// directory.
			File evaluatedArchiveFile = new File(addOnsDir, sAddOnName + ".ok." + generator.getHash());

			// If the marker exists, this exact content is already installed, and only the incoming
			// zip is deleted.
			if (!evaluatedArchiveFile.exists())
			{
				FileSearch filesearch = new FileSearch();

				// Every marker with the same base name belongs to an older version; each is
				// uninstalled and deleted before the new install.
				filesearch.search(addOnsDir, false, new String[]{"*/" + sAddOnName + ".ok.*"});

				//check for old addon's
				for (String sOldPath : filesearch.getFoundFiles())
				{
					File oldAddOnArchive = new File(sOldPath);

					//uninstall the old addon
					runBuildTarget(oldAddOnArchive, "uninstall");
					// The Ant target runs first, then the IAddOn class, the same order that
					// uninstall uses.
					runAddOnLifecycle(oldAddOnArchive, 0);

					// A marker that can't be deleted is logged but does not stop the new install.
					if (!oldAddOnArchive.delete())
					{
						error("Couldn't delete old AddOn '", oldAddOnArchive, "'!");
					}
					else
					{
						debug("AddOn: '", sAddOnName, "' successfully uninstalled!");
					}
				}

				//install the new addon from the given archive.
				debug("Installing AddOn: '", sAddOnName, "'");

				// Any exception from the build or the IAddOn class leaves the zip in place and
				// propagates to the caller; insertArchive then rolls back.
				runBuildTarget(addOnArchive, "install");
				runAddOnLifecycle(addOnArchive, 1);

				try
				{
					//rename the addon archive to mark as successfully installed.
					FileUtil.move(addOnArchive, evaluatedArchiveFile);

					debug("Successfully installed AddOn: '", sAddOnName, "'!");
				}
				catch (Exception e)
				{
					error(e);

					//the new archiv can't be renamed, so the ok is useless.
					throw new Exception("Couldn't rename successfully installed Addon '" + addOnArchive +
							"' to '" + evaluatedArchiveFile + "'!", e);
				}
			}
			else
			{
				//lets delete the archive prophylactic
				if (!addOnArchive.delete())
				{
					debug("Can't delete archive for already installed AddOn '", sAddOnName, "'");
				}
				else
				{
					debug("AddOn: '", sAddOnName, "' already installed!");
				}
			}
		}
		finally
		{
			CommonUtil.close(in);
		}
	}

	/**
	 * Runs the uninstallation buildfile for an addon archive.
	 *
	 * @param addOnArchive the addon archive to uninstall.
	 * @throws Throwable if the uninstallation fails.
	 */
	public void uninstall(File addOnArchive) throws Throwable
	{
		// The restart flag is cleared here and set again by the uninstall build run.
		bRestart = false;

		runBuildTarget(addOnArchive, "uninstall");
		runAddOnLifecycle(addOnArchive, 0);
	}

	/**
	 * Unzip the archive to a temporary directory and run the build.xml with the given target.
	 *
	 * @param archive the addon archive.
	 * @param target the target to run.
	 * @throws Exception if the archive wasn't unzipped successfully or missing the build.xml or the buildfile can't be
	 * executed successfully.
	 */
	private void runBuildTarget(File archive, String target) throws Exception
	{
		// Each call extracts into a new output directory, which the finally block removes.
		File tmp = AntRunner.createOutputDirectory();

		// unzip the archive to be able to run the ant-buildfile.
		FileUtil.unzip(archive, tmp.getAbsolutePath());

		try
		{
			File buildFile = new File(tmp, "build.xml");
			if (buildFile.exists())
			{
				AntRunner antRunner = new AntRunner(buildFile);
				antRunner.execute(target, tmp);

				// Each build run overwrites the flag, and a missing property parses as false;
				// after install the new archive's install target decides what isRestart returns.
				bRestart = Boolean.parseBoolean(antRunner.getProperty("visionx.restart"));
			}
			else
			{
				// Without build.xml the archive is rejected either way; a module.xml only changes
				// the message.
				if (new File(tmp, "module.xml").exists())
				{
					throw new IOException("Archive is a Module and not an AddOn!");
				}

				error("Archive doesn't contain build.xml which is required for an AddOn");

				throw new IOException("Archive is not an AddOn!");
			}
		}
		finally
		{
			FileUtil.delete(tmp);
		}
	}

	/**
	 * Indicates if the system need a restart, as requested by the last executed buildfile.
	 *
	 * @return {@code true} if the system need a restart, otherwise {@code false}.
	 */
	public boolean isRestart()
	{
		return bRestart;
	}

	/**
	 * Run the lifecycle method in the {@link com.obnodor.visionx.api.addon.IAddOn} if defined.
	 *
	 * @param archive the addon archive.
	 * @param lifecycleMethod the method which will be called. {@code 1} for {@link IAddOn#install}
	 * or {@code 0} for {@link IAddOn#uninstall}.
	 * @throws Throwable if something goes wrong.
	 */
	private void runAddOnLifecycle(File archive, int lifecycleMethod) throws Throwable
	{
		// A standalone row built from this storage's row definition receives the manifest, so
		// CLASS can be read without touching the data book.
		IDataRow module = new DataRow(getRowDefinition());
		FileInputStream fin = new FileInputStream(archive);

		try
		{
			readAddOnManifest(fin, module);
		}
		catch (Exception e)
		{
			debug(e);

			// Only manifest violations keep their cause; other errors are logged and reported with
			// the message alone.
			if (e instanceof IllegalArgumentException)
			{
				throw new ModelException("Invalid AddOn archive!", e);
			}

			throw new ModelException("Invalid AddOn archive!");
		}
		finally
		{
			//due to the zin which handle the FileInputStream we don't have to close it again
			CommonUtil.close(fin);
		}

		String className = module.getValueAsString("CLASS");

		// Archives without a class in addon.xml have no lifecycle step; the Ant target alone does
		// the work.
		if (!StringUtil.isEmpty(className))
		{
			SessionContext context = SessionContext.getCurrentInstance();

			// The database credentials come from the session config, so a lifecycle step can't run
			// outside a server session call.
			if (context == null)
			{
				throw new SecurityException("Can't use AddOn without SessionContext");
			}

			DBAccess dbAccess = DBAccess.getDBAccess(DBSecurityManager.getCredentials(SessionContext.getCurrentSessionConfig()));

			File tmp = AntRunner.createOutputDirectory();

			try
			{
				FileUtil.unzip(archive, tmp.getAbsolutePath());

				dbAccess.open();

				DBManipulation dbManipulation = DBManipulation.createDBManipulation(dbAccess);

				AppClassLoader classLoader = null;
				try
				{
					// The loader's parent is this class's loader, so the add-on sees the VisionX
					// API while the jars from lib and visionx in the extracted archive are added
					// as repositories.
					classLoader = new AppClassLoader(getClass().getClassLoader());

					FileSearch fs = new FileSearch();

					fs.search(new File(tmp, "/lib"), false, new String[] { "*.jar" });
					fs.search(new File(tmp, "/visionx"), false, new String[] { "*.jar" });

					for (String s : fs.getFoundFiles())
					{
						classLoader.addRepository(s);
					}
					
					//we need the class from the classLoader because we need
					// all new depending classes/jar's which are given from the 
					//archive to ensure a proper loading
					IAddOn addOn = (IAddOn)classLoader.loadClass(className).newInstance();
					
					VisionXAddOnContext addOnContext = new VisionXAddOnContext(classLoader,	module, dbManipulation);

					// Any value other than 1 runs uninstall.
					if (lifecycleMethod == 1)
					{
						addOn.install(addOnContext);
					}
					else
					{
						addOn.uninstall(addOnContext);
					}
				}
				finally
				{
					// Cleanup order: the DB manipulation, then the class loader, then in the outer
					// finally the DB access and the extracted files.
					CommonUtil.close(dbManipulation);
					classLoader.clear();
					classLoader = (AppClassLoader)CommonUtil.close(classLoader);
				}
			}
			finally
			{
				dbAccess = (DBAccess)CommonUtil.close(dbAccess);
				FileUtil.delete(tmp);
			}
		}
	}
}
