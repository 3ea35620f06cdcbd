/*
 * Imports zipped application archives in steps that share state across calls within one session.
 * checkImport copies an upload to a fresh temp folder, unpacks it and records the folder in
 * mpArchives under the temp folder's name. It also registers ImportStorage objects with the
 * session for the archive's contents and data sources, so the user can review and change them.
 * importArchive, importDatabase and getContent then read those choices back by that name, and
 * cleanup deletes the folder and unregisters the storages. So these calls only work between
 * checkImport and cleanup.
 */
package com.obnodor.visionx.server.object;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import com.obnodor.rad.model.mem.MemDataBook;
import com.obnodor.rad.persist.AbstractMemStorage;
import com.obnodor.rad.server.config.ApplicationZone;
import com.obnodor.rad.server.config.Configuration;
import com.obnodor.util.type.CommonUtil;
import com.obnodor.util.type.FileUtil;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.util.xml.XmlWorker;
import com.obnodor.visionx.Session;
import com.obnodor.visionx.persist.AdminStorage;
import com.obnodor.visionx.persist.db.DBManipulation;
import com.obnodor.visionx.server.AppManager;

import jvx.rad.io.IFileHandle;
import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.IDataRow;
import jvx.rad.model.ModelException;
import jvx.rad.model.RowDefinition;
import jvx.rad.model.condition.ICondition;
import jvx.rad.model.datatype.StringDataType;
import jvx.rad.model.event.DataBookEvent;
import jvx.rad.persist.DataSourceException;
import jvx.rad.persist.MetaData;
import jvx.rad.type.bean.Bean;
import jvx.rad.type.bean.IBean;

/**
 * The import of application archives into the applications folder. An archive is the zip of an
 * application folder (the folder with <code>config.xml</code>), optionally with
 * <code>database/structure.xml</code> and <code>database/data.xml</code> at its root in the
 * formats of {@link DBManipulation}; an archive of only these is a database import. A checked
 * archive is unpacked into a temporary folder, and its contents and data sources are offered as
 * storages of the session until the import is cleaned up.
 */
public class Repository
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the columns of an archive's contents. */
	private static final String[] CONTENT_COLUMNS = {"ID", "CONTENT", "SELECTED", "CAN_CHANGE", "CLEANUP"};

	/** the columns of an archive's data sources. */
	private static final String[] CONFIG_COLUMNS = {"NAME", "VALID", "URL", "USERNAME", "PASSWORD", "ADMIN_URL", "ADMIN_USERNAME", "ADMIN_PASSWORD",
													"NEW", "SECURITYMANAGER", "TUNNEL_PROVIDER", "TUNNEL_PROFILE", "MESSAGE"};

	/** the tables of an application's security manager, created in a new database. */
	private static final String[] STANDARD_TABLES = {"USERS", "ROLES", "USERROLES", "WORKSCREENS", "ROLEWORKSCREENS"};

	/** the session. */
	private Session session;

	/** the unpacked archives by the name of their contents. */
	private Map<String, File> mpArchives = new HashMap<String, File>();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the repository of a session.
	 *
	 * @param pSession the session, which offers the storages of the checked archives
	 */
	public Repository(Session pSession)
	{
		session = pSession;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Checks an archive: it is unpacked, and its contents (ID, CONTENT, SELECTED, CAN_CHANGE,
	 * CLEANUP) and its data sources are offered as storages. A file that is no zip is refused,
	 * and nothing of it is kept.
	 *
	 * @param pArchive the archive
	 * @return APPL_NAME (the name of the application folder), DATA_NAME (the storage of the
	 *         contents), CONFIG_NAME (the storage of the data sources, <code>null</code> if none),
	 *         DATABASE, DB_XML, DB_DBD (the database, its structure and its data), MODULES and
	 *         DB_ONLY, each <code>Y</code> or <code>null</code>
	 * @throws Exception if the archive can't be read or is no zip
	 */
	public IBean checkImport(IFileHandle pArchive) throws Exception
	{
		// Each check gets its own temp folder, whose generated name becomes the key DATA_NAME, so
		// several archives can be checked side by side.
		Path pathImport = Files.createTempDirectory("import");
		File fiArchive = new File(pathImport.toFile(), "archive.zip");

		// The upload is first copied to archive.zip inside the temp folder and then unpacked into
		// the sibling folder archive.
		try (InputStream in = pArchive.getInputStream())
		{
			FileUtil.copy(in, fiArchive);
		}

		FileUtil.unzip(fiArchive, pathImport.resolve("archive").toString());

		// If unpacking produced no archive folder, the whole temp folder is deleted before the
		// exception. Since mpArchives is not yet filled at this point, nothing of the upload
		// remains.
		if (!pathImport.resolve("archive").toFile().isDirectory())
		{
			FileUtil.delete(pathImport.toFile());

			throw new IOException(pArchive.getFileName() + " is no application archive!");
		}

		String sDataName = pathImport.getFileName().toString();
		// The folder has to be registered before getApplicationDir runs, because that method looks
		// it up by this key.
		mpArchives.put(sDataName, pathImport.toFile());

		File fiApplication = getApplicationDir(sDataName);
		File fiDatabase = new File(pathImport.toFile(), "archive/database");

		Bean bean = new Bean();
		bean.put("DATA_NAME", sDataName);
		bean.put("DB_XML", yes(new File(fiDatabase, "structure.xml").exists()));
		bean.put("DB_DBD", yes(new File(fiDatabase, "data.xml").exists()));
		// DATABASE is Y when either database file exists. DB_ONLY is Y when no config.xml was
		// found anywhere, meaning the archive holds only a database.
		bean.put("DATABASE", yes(bean.get("DB_XML") != null || bean.get("DB_DBD") != null));
		bean.put("DB_ONLY", yes(fiApplication == null));

		List<Object[]> liContent = new ArrayList<Object[]>();
		List<Object[]> liConfig = new ArrayList<Object[]>();

		if (fiApplication != null)
		{
			// When config.xml lies at the zip root, the application folder is the unpack folder
			// archive itself, which carries no application name, so APPL_NAME stays null. A zip
			// with demo/config.xml gives demo instead.
			bean.put("APPL_NAME", fiApplication.getName().equals("archive") ? null : fiApplication.getName());
			bean.put("MODULES", yes(new File(fiApplication, "modules").isDirectory()));

			// requireNonNullElse turns a missing data source list into an empty one. Each db node
			// becomes one row with NEW set to N and SECURITYMANAGER defaulting to N. VALID, the
			// admin columns, the tunnel columns and MESSAGE are left empty for the user to fill
			// in.
			for (XmlNode node : Objects.requireNonNullElse(XmlWorker.readNode(new File(fiApplication, "config.xml")).getNodes("/application/datasource/db"),
														   List.<XmlNode>of()))
			{
				liConfig.add(new Object[] {node.getNodeValue("name"), null, node.getNodeValue("url"), node.getNodeValue("username"), node.getNodeValue("password"),
										   null, null, null, "N", CommonUtil.nvl(node.getNodeValue("securitymanager"), "N"), null, null, null});
			}

			// APPLICATION is always selected and cannot be changed. The other rows are added as
			// null when their part is missing and then dropped by removeIf, which keeps the order
			// APPLICATION, SERVERAPPCONFIG, MODULES, DATABASE.
			liContent.add(new Object[] {"APPLICATION", "Application files", "Y", "N", "N"});
			liContent.add(liConfig.isEmpty() ? null : new Object[] {"SERVERAPPCONFIG", "Data sources", "Y", "Y", "N!"});
			liContent.add(bean.get("MODULES") == null ? null : new Object[] {"MODULES", "Modules", "Y", "Y", "N!"});
		}

		// For a database-only archive, DATABASE is the only row of the contents storage.
		liContent.add(bean.get("DATABASE") == null ? null : new Object[] {"DATABASE", "Database", "Y", "Y", "N"});
		liContent.removeIf(Objects::isNull);

		session.put(sDataName, new ImportStorage(CONTENT_COLUMNS, liContent));

		if (!liConfig.isEmpty())
		{
			// The data source storage and CONFIG_NAME exist only when config.xml listed data
			// sources. cleanup falls back to the same DATA_NAME plus Config name when it gets no
			// config name.
			bean.put("CONFIG_NAME", sDataName + "Config");
			session.put(sDataName + "Config", new ImportStorage(CONFIG_COLUMNS, liConfig));
		}

		// For example, a zip with demo/config.xml holding one db node, plus
		// database/structure.xml, gives: APPL_NAME demo; DB_XML and DATABASE Y; DB_DBD, MODULES
		// and DB_ONLY null; contents APPLICATION, SERVERAPPCONFIG and DATABASE; and CONFIG_NAME
		// set.
		return bean;
	}

	/**
	 * Imports the checked archive's application files into an application, new or existing:
	 * without the selected content MODULES its modules are left out, without SERVERAPPCONFIG an
	 * existing application keeps its configuration, with it the data sources of the archive are
	 * configured as the user checked them, a NEW user is created with the admin user and
	 * configured with the URL to connect as this user; CLEANUP Y of APPLICATION removes the
	 * files of the application first. The application is built then.
	 *
	 * @param pApplicationName the application
	 * @param pArchive the archive
	 * @param pDataName the name of the archive's contents
	 * @return <code>true</code> if the application was built without errors
	 * @throws Exception if the import fails
	 */
	public Boolean importArchive(String pApplicationName, IFileHandle pArchive, String pDataName) throws Exception
	{
		// fiApplication is the unpacked folder, and the steps below prune it before it is copied.
		// A second import from the same check would therefore lack the parts pruned here.
		File fiApplication = getApplicationDir(pDataName);
		File fiTarget = new File(Configuration.getApplicationsDir(), pApplicationName);
		boolean bExists = Configuration.isApplication(pApplicationName);

		// Only an existing application is cleaned; a new one has nothing to remove.
		if (bExists && "Y".equals(getContent(pDataName, "APPLICATION", "CLEANUP")))
		{
			FileUtil.deleteSub(fiTarget, "!/config.xml");
		}

		// getContent gives null when the archive had no MODULES row, so modules that are missing
		// and modules that were deselected are both removed from the unpacked copy.
		if (!"Y".equals(getContent(pDataName, "MODULES", "SELECTED")))
		{
			FileUtil.delete(new File(fiApplication, "modules"));
		}

		boolean bConfig = "Y".equals(getContent(pDataName, "SERVERAPPCONFIG", "SELECTED"));

		// For an existing application without chosen data sources, the archive's config.xml is
		// deleted before copying, so the application keeps its own configuration. A new
		// application always gets the archive's config.xml.
		if (bExists && !bConfig)
		{
			FileUtil.delete(new File(fiApplication, "config.xml"));
		}

		FileUtil.copy(fiApplication, fiTarget);

		ImportStorage storage = (ImportStorage)session.get(pDataName + "Config");

		// bConfig is tested first, so the loop never touches storage when no data sources were
		// chosen; storage is null when the archive had none. The rows carry the user's edits,
		// because ImportStorage.update leaves them in the book.
		for (int i = 0; bConfig && i < storage.getDataBook().getRowCount(); i++)
		{
			IDataRow row = storage.getDataBook().getDataRow(i);

			if ("Y".equals(row.getValue("NEW")))
			{
				DBManipulation admin = DBManipulation.getDBManipulationFromUrlAndUsername(row.getValueAsString("ADMIN_URL"), row.getValueAsString("ADMIN_USERNAME"),
																						  row.getValueAsString("ADMIN_PASSWORD"));
				admin.open();
				// The admin connection creates the user, and the URL it answers replaces the row's
				// URL, so the URL written below is the one for connecting as the new user.
				row.setValue("URL", admin.createUser(row.getValueAsString("USERNAME"), row.getValueAsString("PASSWORD"), row.getValueAsString("URL")).getUrl());
			}

			// Only NAME, URL, USERNAME and PASSWORD reach the application's configuration; the
			// admin and tunnel columns do not.
			AdminStorage.writeNode(Configuration.getApplicationZone(pApplicationName), "/application/datasource/db", null, row, row,
								   new String[] {"NAME", "URL", "USERNAME", "PASSWORD"});
		}

		AppManager manager = AppManager.getInstance(pApplicationName);
		manager.build();

		// A build with errors does not throw here; it only makes the result FALSE.
		return Boolean.valueOf(!manager.hasErrors());
	}

	/**
	 * Imports the checked archive's database into the application's database (the data source
	 * of its security manager): the structure, then the data; CLEANUP Y of DATABASE deletes the
	 * rows of the tables first.
	 *
	 * @param pDataName the name of the archive's contents
	 * @param pApplicationName the application
	 * @throws Exception if the import fails
	 */
	public void importDatabase(String pDataName, String pApplicationName) throws Exception
	{
		// The security manager's data source is opened before any file is read. When there is
		// none, the ModelException ends the import before the archive is touched.
		DBManipulation manipulation = getDBManipulation(pApplicationName);
		File fiDatabase = new File(mpArchives.get(pDataName), "archive/database");

		// structure.xml runs before data.xml so that the tables exist when their rows are loaded;
		// a file that is missing is skipped.
		for (String sFile : new String[] {"structure.xml", "data.xml"})
		{
			if (new File(fiDatabase, sFile).exists())
			{
				try (InputStream in = new FileInputStream(new File(fiDatabase, sFile)))
				{
					// The first letter is enough to tell the two fixed names apart.
					if (sFile.startsWith("s"))
					{
						manipulation.importStructureXML(in, null, null);
					}
					else
					{
						// CLEANUP Y on the DATABASE row becomes TRUE; null or any other value
						// becomes FALSE.
						manipulation.importData(in, null, null, Boolean.valueOf("Y".equals(getContent(pDataName, "DATABASE", "CLEANUP"))));
					}
				}
			}
		}
	}

	/**
	 * Creates the missing tables of the security manager (<code>resources/database.xml</code> of
	 * VisionX) in the application's database.
	 *
	 * @param pApplicationName the application
	 * @throws Exception if a table can't be created
	 */
	public void createDatabase(String pApplicationName) throws Exception
	{
		// the import keeps the tables that exist
		try (InputStream in = new FileInputStream(new File(AppManager.getVisionX().getResourcesDir(), "database.xml")))
		{
			// The five names of STANDARD_TABLES are passed along with VisionX's database.xml. The
			// application needs a security manager data source here as well, or getDBManipulation
			// throws.
			getDBManipulation(pApplicationName).importStructureXML(in, null, List.of(STANDARD_TABLES));
		}
	}

	/**
	 * Installs the modules of an application again, after their archives were imported.
	 *
	 * @param pDataName the name of the archive's contents
	 * @param pApplicationName the application
	 * @return <code>true</code> if a module failed
	 * @throws Exception if the modules can't be installed
	 */
	public Boolean updateModules(String pDataName, String pApplicationName) throws Exception
	{
		return Boolean.valueOf(session.getModules().reinstallModules(pApplicationName));
	}

	/**
	 * Removes a checked archive and its storages.
	 *
	 * @param pDataName the name of the archive's contents
	 * @param pConfigName the name of its data sources
	 */
	public void cleanup(String pDataName, String pConfigName)
	{
		// remove both drops the key and hands the folder to delete, so a later call with the same
		// name finds nothing.
		FileUtil.delete(mpArchives.remove(pDataName));

		session.put(pDataName, null);
		// With pConfigName null, the name that checkImport would have used is rebuilt, so the data
		// source storage is dropped even when the caller has no CONFIG_NAME.
		session.put(CommonUtil.nvl(pConfigName, pDataName + "Config").toString(), null);
	}

	/**
	 * Gets the application folder of a checked archive: the folder that holds its shallowest
	 * <code>config.xml</code>.
	 *
	 * @param pDataName the name of the archive's contents
	 * @return the folder, <code>null</code> if the archive has none
	 * @throws Exception if the archive can't be read
	 */
	private File getApplicationDir(String pDataName) throws Exception
	{
		try (Stream<Path> stream = Files.walk(mpArchives.get(pDataName).toPath().resolve("archive")))
		{
			// Path.endsWith compares whole name elements, so myconfig.xml does not match. Taking
			// the minimum getNameCount picks the shallowest match, so archive/demo/config.xml wins
			// over archive/demo/sub/config.xml.
			return stream.filter(pPath -> pPath.endsWith("config.xml")).min((pPath1, pPath2) -> pPath1.getNameCount() - pPath2.getNameCount())
						 .map(pPath -> pPath.getParent().toFile()).orElse(null);
		}
	}

	/**
	 * Gets a value of the contents of a checked archive.
	 *
	 * @param pDataName the name of the archive's contents
	 * @param pId the content
	 * @param pColumn the column
	 * @return the value, <code>null</code> if the archive hasn't that content
	 * @throws ModelException if the contents can't be read
	 */
	private Object getContent(String pDataName, String pId, String pColumn) throws ModelException
	{
		// The storage has to be registered, which means checkImport ran and cleanup did not; the
		// values reflect the user's edits.
		MemDataBook book = ((ImportStorage)session.get(pDataName)).getDataBook();

		for (int i = 0; i < book.getRowCount(); i++)
		{
			// The rows are searched in order, and the first row whose ID matches answers.
			if (pId.equals(book.getDataRow(i).getValue("ID")))
			{
				return book.getDataRow(i).getValue(pColumn);
			}
		}

		return null;
	}

	/**
	 * Gets the database of an application's security manager.
	 *
	 * @param pApplicationName the application
	 * @return the opened manipulation
	 * @throws Exception if there is no such data source or it can't be opened
	 */
	private static DBManipulation getDBManipulation(String pApplicationName) throws Exception
	{
		ApplicationZone zone = Configuration.getApplicationZone(pApplicationName);

		for (XmlNode node : Objects.requireNonNullElse(zone.getNodes("/application/datasource/db"), List.<XmlNode>of()))
		{
			// The first data source whose securitymanager is Y wins; the others are ignored.
			if ("Y".equals(node.getNodeValue("securitymanager")))
			{
				DBManipulation manipulation = DBManipulation.getDBManipulationFromUrlAndUsername(node.getNodeValue("url"), node.getNodeValue("username"),
																								 node.getNodeValue("password"));
				manipulation.open();

				return manipulation;
			}
		}

		throw new ModelException("The application " + pApplicationName + " has no data source of its security manager!");
	}

	/**
	 * Gets the flag of a condition.
	 *
	 * @param pCondition the condition
	 * @return <code>Y</code>, or <code>null</code> if it isn't met
	 */
	private static String yes(boolean pCondition)
	{
		// Returning null instead of a negative flag lets the callers test with == null and lets
		// removeIf drop rows for missing parts; for example, yes(false) leaves DB_DBD null.
		return pCondition ? "Y" : null;
	}

	//****************************************************************
	// Subclasses
	//****************************************************************

	/**
	 * The rows of a checked archive, kept in memory; the user's changes stay in them.
	 */
	public static class ImportStorage extends AbstractMemStorage
	{
		/** the columns, the first is the key. */
		private String[] saColumns;

		/** the rows until they are loaded. */
		private List<Object[]> liRows;

		/**
		 * Creates the storage.
		 *
		 * @param pColumns the columns, the first is the key
		 * @param pRows the rows
		 * @throws Exception if it can't be opened
		 */
		public ImportStorage(String[] pColumns, List<Object[]> pRows) throws Exception
		{
			// Both fields are assigned before open(), so anything open derives from the columns
			// and rows already sees them.
			saColumns = pColumns;
			liRows = pRows;

			open();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public RowDefinition getRowDefinition() throws ModelException
		{
			RowDefinition rowDef = new RowDefinition();

			for (String sColumn : saColumns)
			{
				// Every column is a string column, so the flags and URLs are all held as text.
				rowDef.addColumnDefinition(new ColumnDefinition(sColumn, new StringDataType()));
			}

			// The first column is the key: ID for the contents storage and NAME for the data
			// source storage.
			rowDef.setPrimaryKeyColumnNames(new String[] {saColumns[0]});

			return rowDef;
		}

		/**
		 * {@inheritDoc}
		 * Not cached per class: the storages of an archive have other columns.
		 */
		@Override
		public MetaData getMetaData() throws DataSourceException
		{
			return createMetaData();
		}

		/**
		 * {@inheritDoc}
		 * The rows are loaded once; then the book holds them.
		 */
		@Override
		public void loadData(MemDataBook pDataBook, ICondition pFilter) throws ModelException
		{
			// liRows is null after the first call, so any later call adds nothing; the filter is
			// not applied.
			for (int i = 0; liRows != null && i < liRows.size(); i++)
			{
				pDataBook.insert(false);
				// insert(false) adds a row and setValues fills it in column order, so each
				// Object[] must line up with saColumns.
				pDataBook.setValues(saColumns, liRows.get(i));
			}

			liRows = null;
		}

		/**
		 * {@inheritDoc}
		 * The archive gets no new rows.
		 */
		@Override
		public void insert(DataBookEvent pEvent)
		{
			throw new UnsupportedOperationException();
		}

		/**
		 * {@inheritDoc}
		 * The changed row stays in the book.
		 */
		@Override
		public void update(DataBookEvent pEvent)
		{
		}

		/**
		 * {@inheritDoc}
		 * The archive's rows stay.
		 */
		@Override
		public void delete(DataBookEvent pEvent)
		{
			throw new UnsupportedOperationException();
		}

	}	// ImportStorage

}	// Repository
