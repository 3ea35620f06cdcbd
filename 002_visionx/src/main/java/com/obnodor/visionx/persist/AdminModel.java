/*
 * Maps the admin model's book names to opened storages. For each name, createStorage picks either
 * a DBStorage on a table, which openVisionXTable opens at once, or an AdminStorage built by one of
 * the factory methods. An AdminStorage is built from a column list, a fetch function that turns
 * the condition into rows, and a change function, where null means read-only; these are opened
 * after the switch. The factories prepend fixed leading columns such as APPL_ID, and the
 * condition's equality values decide which application, data source or database a fetch reaches.
 */
package com.obnodor.visionx.persist;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Stream;

import com.obnodor.rad.model.Filter;
import com.obnodor.rad.persist.AbstractMemStorage;
import com.obnodor.rad.persist.jdbc.DBAccess;
import com.obnodor.rad.persist.jdbc.DBStorage;
import com.obnodor.rad.server.config.Configuration;
import com.obnodor.util.FileSearch;
import com.obnodor.util.type.FileUtil;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.visionx.persist.db.DBManipulation;
import com.obnodor.visionx.server.AppManager;

import jvx.rad.model.SortDefinition;
import jvx.rad.model.condition.Equals;
import jvx.rad.model.condition.ICondition;
import jvx.rad.model.datatype.BigDecimalDataType;
import jvx.rad.persist.ColumnMetaData;
import jvx.rad.persist.DataSourceException;
import jvx.rad.persist.IStorage;
import jvx.rad.server.SessionContext;

/**
 * The storages of the admin model that the desktop client opens, by book name, each with the
 * columns that the client uses, and where their rows come from:
 * <ul>
 * <li>VisionX's database (data source <code>visionx</code> of VisionX's configuration, its
 * tables in <code>db/visionx.sql</code>): the user settings of the session's user, the user and
 * admin data sources, the keystores of the applications (with <code>OLD_DEFAULT_ID</code> and
 * <code>OLD_DEFAULT_NAME</code> of the application's default keystore as loaded, which a
 * restored keystore marks as default again); the users are those of the database that an admin
 * data source reaches, none without a table <code>USERS</code>;</li>
 * <li>the configurations: the applications and their data sources, the servers to deploy to
 * (<code>/server/deployment/tomcat</code>, <code>jboss</code>, <code>glassfish</code> and
 * <code>openshift</code> of the server configuration, one element per column);</li>
 * <li>the databases of the applications' data sources: tables, columns, primary keys and
 * procedures from the JDBC metadata, the security tables (<code>WORKSCREENS</code>,
 * <code>ROLES</code>, <code>USERS</code>, <code>ROLEWORKSCREENS</code>,
 * <code>USERROLES</code>);</li>
 * <li>the application folders: work screens and life-cycle objects (see {@link SourceModel}),
 * images of the client sources, the help in <code>WebContent/help</code>, the errors of the
 * build, and VisionX's resources: the application templates (folders with a
 * <code>config.xml</code>) with the work screens of their client sources, the images in
 * <code>images</code> and <code>backgrounds</code>;</li>
 * <li>fixed lists: the data types of the data models, the SQL keywords and the dictionary of
 * names.</li>
 * </ul>
 */
public final class AdminModel
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the SQL keywords (SQL-92). */
	private static final String KEYWORDS = "ABSOLUTE ACTION ADD ALL ALLOCATE ALTER AND ANY ARE AS ASC ASSERTION AT AUTHORIZATION AVG BEGIN BETWEEN BIT "
			+ "BIT_LENGTH BOTH BY CASCADE CASCADED CASE CAST CATALOG CHAR CHARACTER CHAR_LENGTH CHARACTER_LENGTH CHECK CLOSE COALESCE COLLATE COLLATION "
			+ "COLUMN COMMIT CONNECT CONNECTION CONSTRAINT CONSTRAINTS CONTINUE CONVERT CORRESPONDING COUNT CREATE CROSS CURRENT CURRENT_DATE CURRENT_TIME "
			+ "CURRENT_TIMESTAMP CURRENT_USER CURSOR DATE DAY DEALLOCATE DEC DECIMAL DECLARE DEFAULT DEFERRABLE DEFERRED DELETE DESC DESCRIBE DESCRIPTOR "
			+ "DIAGNOSTICS DISCONNECT DISTINCT DOMAIN DOUBLE DROP ELSE END END-EXEC ESCAPE EXCEPT EXCEPTION EXEC EXECUTE EXISTS EXTERNAL EXTRACT FALSE "
			+ "FETCH FIRST FLOAT FOR FOREIGN FOUND FROM FULL GET GLOBAL GO GOTO GRANT GROUP HAVING HOUR IDENTITY IMMEDIATE IN INDICATOR INITIALLY INNER "
			+ "INPUT INSENSITIVE INSERT INT INTEGER INTERSECT INTERVAL INTO IS ISOLATION JOIN KEY LANGUAGE LAST LEADING LEFT LEVEL LIKE LOCAL LOWER MATCH "
			+ "MAX MIN MINUTE MODULE MONTH NAMES NATIONAL NATURAL NCHAR NEXT NO NOT NULL NULLIF NUMERIC OCTET_LENGTH OF ON ONLY OPEN OPTION OR ORDER OUTER "
			+ "OUTPUT OVERLAPS PAD PARTIAL POSITION PRECISION PREPARE PRESERVE PRIMARY PRIOR PRIVILEGES PROCEDURE PUBLIC READ REAL REFERENCES RELATIVE "
			+ "RESTRICT REVOKE RIGHT ROLLBACK ROWS SCHEMA SCROLL SECOND SECTION SELECT SESSION SESSION_USER SET SIZE SMALLINT SOME SPACE SQL SQLCODE "
			+ "SQLERROR SQLSTATE SUBSTRING SUM SYSTEM_USER TABLE TEMPORARY THEN TIME TIMESTAMP TIMEZONE_HOUR TIMEZONE_MINUTE TO TRAILING TRANSACTION "
			+ "TRANSLATE TRANSLATION TRIM TRUE UNION UNIQUE UNKNOWN UPDATE UPPER USAGE USER USING VALUE VALUES VARCHAR VARYING VIEW WHEN WHENEVER WHERE "
			+ "WITH WORK WRITE YEAR ZONE";

	/** the dictionary: the parts of names that labels are made of. */
	private static final String DICTIONARY = "ID NR NAME TITLE TEXT DESCRIPTION COMMENT TYPE STATE STATUS CODE KEY VALUE AMOUNT PRICE QUANTITY UNIT "
			+ "DATE TIME FROM TO VALID_FROM VALID_TO CREATED CHANGED CREATED_BY CHANGED_BY FIRSTNAME LASTNAME USERNAME PASSWORD EMAIL PHONE FAX STREET "
			+ "ZIP CITY COUNTRY ADDRESS CUSTOMER ORDER ORDER_ID ARTICLE PRODUCT INVOICE CONTACT COMPANY PERSON SORT ACTIVE";

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static access.
	 */
	private AdminModel()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Creates and opens the storage of a book.
	 *
	 * @param pName the book name
	 * @return the storage, <code>null</code> if there is no such book
	 * @throws Exception if the storage's source can't be opened
	 */
	public static IStorage createStorage(String pName) throws Exception
	{
		// Only the cases that break assign this. Each such storage must be an AbstractMemStorage,
		// because it is cast to one to be opened after the switch, while the cases that return
		// hand back a DBStorage that is already open.
		IStorage storage;

		// A null name throws NullPointerException here, as with any switch on a String; an unknown
		// name reaches default and gives null.
		switch (pName)
		{
			case "currentUserSettings":
				return openVisionXTable(new DBStorage()
				{
					@Override
					protected List<Object[]> executeFetch(ICondition pFilter, SortDefinition pSort, int pFromRow, int pMinimumRowCount) throws DataSourceException
					{
						// Every fetch is limited to the session's user, so rows of other users are
						// never fetched; a current session must exist.
						ICondition user = new Equals("USERNAME", SessionContext.getCurrentSession().getUserName());

						// With no condition the user test stands alone; otherwise both must hold,
						// so a condition on some setting becomes USERNAME equals the user and that
						// condition.
						return super.executeFetch(pFilter == null ? user : user.and(pFilter), pSort, pFromRow, pMinimumRowCount);
					}
				}, "USERSETTINGS");
			case "userDataSources":
				return openVisionXTable(new DBStorage(), "USERDATASOURCES");
			case "adminDataSources":
				return openVisionXTable(new DBStorage(), "ADMINDATASOURCES");
			case "keystore":
				return openVisionXTable(new DBStorage()
				{
					@Override
					public void open() throws DataSourceException
					{
						// The parent opens first, so the table's metadata exists before the two
						// extra columns are appended to it.
						super.open();

						// Checking one column stands for both, since this code adds them together;
						// the check keeps a second open from adding them again.
						if (getMetaData().getColumnMetaDataIndex("OLD_DEFAULT_ID") < 0)
						{
							getMetaData().addColumnMetaData(new ColumnMetaData("OLD_DEFAULT_ID"));
							getMetaData().addColumnMetaData(new ColumnMetaData("OLD_DEFAULT_NAME"));
						}
					}

					@Override
					protected List<Object[]> executeFetch(ICondition pFilter, SortDefinition pSort, int pFromRow, int pMinimumRowCount) throws DataSourceException
					{
						// The writes below rely on the two added columns being the last two slots
						// of each row.
						List<Object[]> liRows = super.executeFetch(pFilter, pSort, pFromRow, pMinimumRowCount);

						// ID, APPL_ID, NAME and DEFAULT are the first columns of KEYSTORE
						for (Object[] oaRow : liRows)
						{
							// Each row scans all rows for the default keystore of its own
							// application (same APPL_ID, DEFAULT "Y") and copies that keystore's
							// ID and NAME. For example, rows (1, 7, k1, Y) and (2, 7, k2, N) both
							// end with 1 and k1. If one application has several defaults, the last
							// in the list wins; rows of an application with none keep the fetched
							// values. The scan is quadratic in the row count.
							for (Object[] oaDefault : liRows)
							{
								// Null rows are skipped, both as the row being filled and as a
								// candidate default.
								if (oaRow != null && oaDefault != null && Objects.equals(oaRow[1], oaDefault[1]) && "Y".equals(oaDefault[3]))
								{
									oaRow[oaRow.length - 2] = oaDefault[0];
									oaRow[oaRow.length - 1] = oaDefault[2];
								}
							}
						}

						// The same list is returned, changed in place.
						return liRows;
					}
				}, "KEYSTORE");
			case "users":
				// The admin connection columns are part of every row, so a change can reach the
				// database again from the row alone.
				storage = new AdminStorage(pName, new String[] {"URL", "ADMIN_USERNAME", "ADMIN_PASSWORD", "USERNAME"}, null, pFilter ->
				{
					List<Object[]> liRows = new ArrayList<Object[]>();
					// The admin connection comes only from equality conditions on these columns;
					// without a URL no database is opened and no rows are returned.
					Object[] oaAdmin = {Filter.getEqualsValue(pFilter, "URL"), Filter.getEqualsValue(pFilter, "ADMIN_USERNAME"), Filter.getEqualsValue(pFilter, "ADMIN_PASSWORD")};
					DBManipulation dbAdmin = oaAdmin[0] == null ? null : getAdminDatabase(oaAdmin);

					// a database without USERS has no users
					for (Object oUser : dbAdmin == null || dbAdmin.findTable("USERS") == null ? List.of() : dbAdmin.getDBAccess().executeSql("SELECT USERNAME FROM USERS ORDER BY USERNAME"))
					{
						liRows.add(new Object[] {oaAdmin[0], oaAdmin[1], oaAdmin[2], oUser});
					}

					return liRows;
				}, (pOld, pNew) ->
				{
					// A delete has only the old row, so the connection values come from the new
					// row when there is one, otherwise from the old row.
					DBAccess access = getAdminDatabase((pNew != null ? pNew : pOld).getValues(new String[] {"URL", "ADMIN_USERNAME", "ADMIN_PASSWORD"})).getDBAccess();

					// No old row means an insert, no new row means a delete, and both rows mean a
					// rename; values are bound as parameters, and the rename finds the user by the
					// old name.
					if (pOld == null)
					{
						access.executeStatement("INSERT INTO USERS (USERNAME) VALUES (?)", pNew.getValue("USERNAME"));
					}
					else if (pNew == null)
					{
						access.executeStatement("DELETE FROM USERS WHERE USERNAME = ?", pOld.getValue("USERNAME"));
					}
					else
					{
						access.executeStatement("UPDATE USERS SET USERNAME = ? WHERE USERNAME = ?", pNew.getValue("USERNAME"), pOld.getValue("USERNAME"));
					}
				});
				break;
			case "dataTypes":
				// The names come from DBManipulation's data types each time this storage is
				// created.
				storage = createList(pName, new DBManipulation().getDataTypeNames().toArray(new String[0]));
				break;
			case "dictionary":
				// The constant holds single spaces only, so the split yields no empty names.
				storage = createList(pName, DICTIONARY.split(" "));
				break;
			case "keyWords":
				storage = createList(pName, KEYWORDS.split(" "));
				break;
			case "tomcats":
				// The first three kinds have only a name column.
				storage = createServerList(pName, "tomcat", "NAME");
				break;
			case "jBoss":
				storage = createServerList(pName, "jboss", "NAME");
				break;
			case "glassfish":
				storage = createServerList(pName, "glassfish", "NAME");
				break;
			case "openShiftProfiles":
				// This kind keeps more columns, each read from and written to the lower-case
				// element of the same name.
				storage = createServerList(pName, "openshift", "NAME", "USERNAME", "PASSWORD", "DOMAIN", "APPLICATION", "KEYNAME", "PUBLICKEY");
				break;
			case "applications":
				storage = new ApplicationStorage();
				break;
			case "dataSources":
				storage = new DataSourceStorage();
				break;
			case "visionXSettings":
				storage = new VisionXSettingsStorage();
				break;
			case "tables":
				// Tables and views are both listed; the condition's table is ignored, so every
				// table of the schema appears.
				storage = createMetaData(pName, new String[] {"SCHEMA", "NAME", "COMMENT"}, (pMetaData, pSchema, pTable) ->
						pMetaData.getTables(null, pSchema, null, new String[] {"TABLE", "VIEW"}), "TABLE_SCHEM", "TABLE_NAME", "REMARKS");
				break;
			case "columns":
				// Unlike tables, here the condition's table name narrows the result; without one,
				// the columns of the whole schema come back.
				storage = createMetaData(pName, new String[] {"TABLE_SCHEMA", "TABLE_NAME", "NAME", "COMMENT"}, (pMetaData, pSchema, pTable) ->
						pMetaData.getColumns(null, pSchema, pTable, null), "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "REMARKS");
				break;
			case "keys":
				// Only primary-key columns are returned, with the condition's table passed through
				// to JDBC.
				storage = createMetaData(pName, new String[] {"TABLE_SCHEMA", "TABLE_NAME", "NAME"}, (pMetaData, pSchema, pTable) ->
						pMetaData.getPrimaryKeys(null, pSchema, pTable), "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME");
				break;
			case "procedures":
				// Procedures ignore the table, and only their names are kept.
				storage = createMetaData(pName, new String[] {"NAME"}, (pMetaData, pSchema, pTable) ->
						pMetaData.getProcedures(null, pSchema, null), "PROCEDURE_NAME");
				break;
			case "dBWorkScreens":
				// The security tables are opened the same way as VisionX's own tables, with the
				// book's table as write-back table.
				return openVisionXTable(new ApplicationDBStorage(), "WORKSCREENS");
			case "dBRoles":
				return openVisionXTable(new ApplicationDBStorage(), "ROLES");
			case "dBUsers":
				return openVisionXTable(new ApplicationDBStorage(), "USERS");
			case "dBRoleWorkScreens":
				return openVisionXTable(new ApplicationDBStorage(), "ROLEWORKSCREENS");
			case "dBUserRoles":
				return openVisionXTable(new ApplicationDBStorage(), "USERROLES");
			case "errors":
				storage = new AdminStorage(pName, new String[] {"APPL_ID", "MESSAGE"}, null, pFilter ->
				{
					List<Object[]> liRows = new ArrayList<Object[]>();

					for (AppManager manager : AdminStorage.getApplications(pFilter))
					{
						// Every fetch builds each selected application before reading its
						// messages, so one fetch costs one build per application.
						manager.build();

						// Messages are split at any line break, and only lines containing ":
						// error: " become rows; if there are no errors, nothing is read.
						for (String sLine : manager.hasErrors() ? manager.getBuildMessages().split("\\R") : new String[0])
						{
							if (sLine.contains(": error: "))
							{
								String sDirectory = manager.getApplicationZone().getDirectory().getAbsolutePath() + File.separator;

								// The application folder is cut out of the message and separators
								// become '/'; for example, "/apps/demo/src/A.java:3: error: x"
								// with folder /apps/demo gives "src/A.java:3: error: x".
								liRows.add(new Object[] {manager.getApplicationName(), sLine.replace(sDirectory, "").replace(File.separatorChar, '/')});
							}
						}
					}

					return liRows;
				}, null);
				break;
			case "help":
				// No patterns are given, so every file in the help folder is listed.
				storage = createFiles(pName, true, pManager -> new File(pManager.getApplicationZone().getDirectory(), "WebContent/help"));
				break;
			case "images":
				// Images are searched recursively in the client source folder, limited to png, gif
				// and jpg.
				storage = createFiles(pName, true, AppManager::getClientSourceDir, "*.png", "*.gif", "*.jpg");
				break;
			case "externalImages":
				// External and background images belong to VisionX itself, so these books have no
				// APPL_ID.
				storage = createFiles(pName, false, pManager -> new File(pManager.getResourcesDir(), "images"), "*.png", "*.gif", "*.jpg");
				break;
			case "backgroundImages":
				storage = createFiles(pName, false, pManager -> new File(pManager.getResourcesDir(), "backgrounds"), "*.png", "*.gif", "*.jpg");
				break;
			case "applicationTemplates":
			case "workScreenTemplates":
				// One case serves both books; the flag picks the columns and decides whether
				// templates are expanded into their screens.
				boolean bScreens = "workScreenTemplates".equals(pName);

				storage = new AdminStorage(pName, bScreens ? new String[] {"TEMPLATE_MASTER", "NAME"} : new String[] {"NAME"}, null, pFilter ->
				{
					List<Object[]> liRows = new ArrayList<Object[]>();

					// Only entries that contain a config.xml count as templates.
					for (File fiTemplate : AppManager.getVisionX().getResourcesDir().listFiles(pFile -> new File(pFile, "config.xml").exists()))
					{
						// For application templates, the single empty string yields exactly one
						// row per template. For screen templates, each .java file found
						// recursively under src.client yields one row; for example, template t
						// with src.client/a/B.java gives (t, B).
						for (String sScreen : bScreens ? listFiles(new File(fiTemplate, "src.client"), "*.java") : List.of(""))
						{
							liRows.add(bScreens ? new Object[] {fiTemplate.getName(), FileUtil.removeExtension(FileUtil.getName(sScreen))}
												: new Object[] {fiTemplate.getName()});
						}
					}

					return liRows;
				}, null);
				break;
			case "workScreens":
				// getClassRow gives one row per source class.
				storage = createSources(pName, false, new String[] {"NAME", "DESCRIPTION"}, pModel -> List.<Object[]>of(pModel.getClassRow()), null);
				break;
			case "workScreenMembers":
				storage = createSources(pName, false, new String[] {"NAME", "METHOD", "PARENT_NAME", "PARENT_METHOD", "SORT", "PARSE_SORT", "TYPE", "FIELD_TYPE",
																	"DESCRIPTION", "CONSTRAINTS", "CONSTRUCTOR", "INITIALIZER"}, SourceModel::getMembers, null)
										.setDataType("SORT", new BigDecimalDataType()).setDataType("PARSE_SORT", new BigDecimalDataType());
				break;
			case "workScreenMemberProperties":
				storage = createSources(pName, false, new String[] {"METHOD", "NAME", "PROPERTY_NAME", "PROPERTY_VALUE1"}, SourceModel::getMemberProperties, null);
				break;
			case "workScreenMemberEvents":
				storage = createSources(pName, false, new String[] {"METHOD", "NAME", "EVENT", "ACTION"}, SourceModel::getMemberEvents, null);
				break;
			case "workScreenActions":
				// Work screen actions and imports can be changed through SourceModel, while the
				// member books above are read-only.
				storage = createSources(pName, false, new String[] {"NAME", "PARAMETERS"}, SourceModel::getActions, SourceModel::changeAction);
				break;
			case "workScreenImports":
				storage = createSources(pName, false, new String[] {"IMPORT"}, SourceModel::getImports, SourceModel::changeImport);
				break;
			case "lifeCycleObjects":
				storage = createSources(pName, true, new String[] {"NAME"}, pModel -> List.<Object[]>of(pModel.getClassRow()), null);
				break;
			case "lifeCycleObjectActions":
				// Life-cycle object actions are read-only, unlike their imports and server
				// objects.
				storage = createSources(pName, true, new String[] {"NAME", "SOURCE", "PARAMETERS", "DESCRIPTION"}, SourceModel::getActions, null);
				break;
			case "lifeCycleObjectImports":
				storage = createSources(pName, true, new String[] {"IMPORT"}, SourceModel::getImports, SourceModel::changeImport);
				break;
			case "serverObjects":
				storage = createSources(pName, true, new String[] {"NAME", "METHOD", "TYPE", "FIELD_TYPE", "DESCRIPTION", "INITIALIZER"},
										SourceModel::getServerObjects, SourceModel::changeServerObject);
				break;
			case "serverObjectProperties":
				storage = createSources(pName, true, new String[] {"METHOD", "NAME", "PROPERTY_NAME", "PROPERTY_VALUE1"}, SourceModel::getServerObjectProperties, null);
				break;
			default:
				// Unknown book names give null rather than an exception.
				return null;
		}

		((AbstractMemStorage)storage).open();

		// Only the cases that break reach this point, after their storage has been opened.
		return storage;
	}

	/**
	 * Opens a storage on a table of VisionX's database.
	 *
	 * @param pStorage the storage
	 * @param pTable the table
	 * @return the opened storage
	 * @throws Exception if the database isn't configured or can't be opened
	 */
	private static DBStorage openVisionXTable(DBStorage pStorage, String pTable) throws Exception
	{
		// The data source visionx of the application visionx is VisionX's own database; null means
		// it isn't configured.
		DBManipulation dbManipulation = DBManipulation.getDBManipulationFromConnection("visionx", "visionx");

		if (dbManipulation == null)
		{
			throw new DataSourceException("VisionX's database isn't configured!");
		}

		// Access and write-back table are set before open, so opening works on that table; the
		// keystore's open override then adds its columns after the parent has opened.
		pStorage.setDBAccess(dbManipulation.getDBAccess());
		pStorage.setWritebackTable(pTable);
		pStorage.open();

		return pStorage;
	}

	/**
	 * Gets the database of an admin data source.
	 *
	 * @param pAdmin the <code>URL</code>, <code>ADMIN_USERNAME</code> and
	 *               <code>ADMIN_PASSWORD</code> of the data source
	 * @return the database
	 * @throws Exception if the database can't be opened
	 */
	private static DBManipulation getAdminDatabase(Object[] pAdmin) throws Exception
	{
		// The array holds URL, user name and password in that order, and each must be a String or
		// null.
		return DBManipulation.getDBManipulationFromUrlAndUsername((String)pAdmin[0], (String)pAdmin[1], (String)pAdmin[2]);
	}

	/**
	 * Creates a read-only list of names.
	 *
	 * @param pName the book name
	 * @param pValues the names
	 * @return the storage
	 */
	private static AdminStorage createList(String pName, String[] pValues)
	{
		// NAME is the only column; the fetch ignores the condition and returns every name, and the
		// null change function leaves the list read-only.
		return new AdminStorage(pName, new String[] {"NAME"}, new String[] {"NAME"}, pFilter ->
		{
			List<Object[]> liRows = new ArrayList<Object[]>();

			for (String sValue : pValues)
			{
				liRows.add(new Object[] {sValue});
			}

			return liRows;
		}, null);
	}

	/**
	 * Creates the storage of the servers of a kind in the server configuration:
	 * <code>/server/deployment/<i>kind</i></code> with one element per column, the column name in
	 * lower case.
	 *
	 * @param pName the book name
	 * @param pKind the kind
	 * @param pColumns the columns, <code>NAME</code> first
	 * @return the storage
	 */
	private static AdminStorage createServerList(String pName, String pKind, String... pColumns)
	{
		// The path is built once and shared by the fetch and the write.
		String sPath = "/server/deployment/" + pKind;

		return new AdminStorage(pName, pColumns, new String[] {"NAME"}, pFilter ->
		{
			List<Object[]> liRows = new ArrayList<Object[]>();
			// A null node list gives no rows.
			List<XmlNode> liNodes = Configuration.getServerZone().getNodes(sPath);

			for (int i = 0; liNodes != null && i < liNodes.size(); i++)
			{
				Object[] oaRow = new Object[pColumns.length];

				for (int j = 0; j < pColumns.length; j++)
				{
					// Each column reads the element with its lower-case name; for example,
					// PUBLICKEY reads publickey.
					oaRow[j] = liNodes.get(i).getNodeValue(pColumns[j].toLowerCase());
				}

				liRows.add(oaRow);
			}

			// Changes go to the server configuration through writeNode, with a new element named
			// after the kind and the same column list the fetch uses.
			return liRows;
		}, (pOld, pNew) -> AdminStorage.writeNode(Configuration.getServerZone(), sPath, new XmlNode(pKind), pOld, pNew, pColumns));
	}

	/**
	 * Creates a read-only storage of the JDBC metadata of an application's data source, which
	 * the condition selects with <code>APPL_ID</code> and <code>CONN_ID</code>; without them it
	 * has no rows.
	 *
	 * @param pName the book name
	 * @param pColumns the columns after the application and data source
	 * @param pQuery the query of the metadata
	 * @param pResultColumns the columns of the query's result, in the order of the columns
	 * @return the storage
	 */
	private static AdminStorage createMetaData(String pName, String[] pColumns, IMetaDataQuery pQuery, String... pResultColumns)
	{
		// For example, the tables book gets the columns APPL_ID, CONN_ID, SCHEMA, NAME and
		// COMMENT.
		String[] saColumns = Stream.concat(Stream.of("APPL_ID", "CONN_ID"), Stream.of(pColumns)).toArray(String[]::new);

		return new AdminStorage(pName, saColumns, null, pFilter ->
		{
			List<Object[]> liRows = new ArrayList<Object[]>();

			String sApplication = (String)Filter.getEqualsValue(pFilter, "APPL_ID");
			String sConnection = (String)Filter.getEqualsValue(pFilter, "CONN_ID");

			// Both the application and the data source must come from equality conditions;
			// otherwise, or when no manipulation is returned, there are no rows.
			DBManipulation dbManipulation = sApplication != null && sConnection != null ? DBManipulation.getDBManipulationFromConnection(sApplication, sConnection) : null;

			if (dbManipulation != null)
			{
				// A TABLE_SCHEMA condition overrides the data source's default schema.
				String sSchema = (String)Filter.getEqualsValue(pFilter, "TABLE_SCHEMA");

				// Only the result set is closed by the try block, not the connection.
				try (ResultSet res = pQuery.query(dbManipulation.getDBAccess().getConnection().getMetaData(), sSchema != null ? sSchema : dbManipulation.getDefaultSchema(),
												  (String)Filter.getEqualsValue(pFilter, "TABLE_NAME")))
				{
					while (res.next())
					{
						Object[] oaRow = new Object[saColumns.length];
						oaRow[0] = sApplication;
						oaRow[1] = sConnection;

						// Result columns fill the slots after the two leading ones, in order, so
						// their count must match the book's columns: fewer leaves trailing cells
						// null, and more overruns the row.
						for (int i = 0; i < pResultColumns.length; i++)
						{
							oaRow[i + 2] = res.getString(pResultColumns[i]);
						}

						liRows.add(oaRow);
					}
				}
			}

			return liRows;
		}, null);
	}

	/**
	 * Creates the storage of files in a folder of each application, or of VisionX: their paths
	 * in the folder as <code>NAME</code>. A change of the name renames the file, a delete deletes
	 * it.
	 *
	 * @param pName the book name
	 * @param pApplications <code>true</code> for the applications' folders with the column
	 *                      <code>APPL_ID</code>, <code>false</code> for VisionX's folder
	 * @param pDirectory the folder of an application
	 * @param pPatterns the patterns of the files, none for all
	 * @return the storage
	 */
	private static AdminStorage createFiles(String pName, boolean pApplications, Function<AppManager, File> pDirectory, String... pPatterns)
	{
		return new AdminStorage(pName, pApplications ? new String[] {"APPL_ID", "NAME"} : new String[] {"NAME"}, null, pFilter ->
		{
			List<Object[]> liRows = new ArrayList<Object[]>();

			// Application books take the applications selected by the condition; the others take
			// only VisionX itself.
			for (AppManager manager : pApplications ? AdminStorage.getApplications(pFilter) : List.of(AppManager.getVisionX()))
			{
				File fiDirectory = pDirectory.apply(manager);

				for (String sFile : listFiles(fiDirectory, pPatterns))
				{
					// The folder's absolute path and one separator are cut off; for example,
					// /x/help/de/a.html in /x/help gives de/a.html.
					String sPath = sFile.substring(fiDirectory.getAbsolutePath().length() + 1).replace(File.separatorChar, '/');

					liRows.add(pApplications ? new Object[] {manager.getApplicationName(), sPath} : new Object[] {sPath});
				}
			}

			return liRows;
		}, (pOld, pNew) ->
		{
			if (pOld == null)
			{
				// An insert has no existing file to point at, so it is refused.
				throw new UnsupportedOperationException("Files are added by upload!");
			}

			// The folder is found again from the old row, or is VisionX's own folder when the book
			// has no APPL_ID.
			File fiDirectory = pDirectory.apply(pApplications ? AppManager.getInstance(pOld.getValueAsString("APPL_ID")) : AppManager.getVisionX());
			File fiFile = new File(fiDirectory, pOld.getValueAsString("NAME"));

			if (pNew == null)
			{
				FileUtil.delete(fiFile);
			}
			else
			{
				// The new NAME is relative to the same folder, so a name containing '/' moves the
				// file into a subfolder.
				FileUtil.move(fiFile, new File(fiDirectory, pNew.getValueAsString("NAME")));
			}
		});
	}

	/**
	 * Creates the storage of work screens or life-cycle objects with the columns after
	 * <code>APPL_ID</code> and <code>CLASSNAME</code>.
	 *
	 * @param pName the book name
	 * @param pServer <code>true</code> for life-cycle objects, <code>false</code> for work
	 *                screens
	 * @param pColumns the columns after the application and class
	 * @param pRows the rows of a class
	 * @param pChange the change of a source for a row, <code>null</code> if read-only
	 * @return the storage
	 */
	private static AdminStorage createSources(String pName, boolean pServer, String[] pColumns, Function<SourceModel, List<Object[]>> pRows,
											  SourceModel.ISourceChange pChange)
	{
		// For example, workScreens gets APPL_ID, CLASSNAME, NAME and DESCRIPTION, and the row
		// function must fill all of them.
		String[] saColumns = Stream.concat(Stream.of("APPL_ID", "CLASSNAME"), Stream.of(pColumns)).toArray(String[]::new);

		return new AdminStorage(pName, saColumns, null, pFilter ->
		{
			List<Object[]> liRows = new ArrayList<Object[]>();

			// The condition and the server flag choose which sources are read; each model then
			// adds its rows.
			for (SourceModel model : SourceModel.read(pFilter, pServer))
			{
				liRows.addAll(pRows.apply(model));
			}

			return liRows;
		}, pChange == null ? null : (pOld, pNew) -> SourceModel.write(pOld, pNew, pServer, pChange));
	}

	/**
	 * Lists files.
	 *
	 * @param pDirectory the folder
	 * @param pPatterns the patterns, none for all files
	 * @return the absolute paths of the files
	 */
	private static List<String> listFiles(File pDirectory, String... pPatterns)
	{
		FileSearch search = new FileSearch();
		// The search is recursive, and an empty pattern list becomes null so that every file is
		// found.
		search.search(pDirectory, true, pPatterns.length == 0 ? null : pPatterns);

		// The paths are absolute, which createFiles relies on to cut the folder off.
		return search.getFoundFiles();
	}

	//****************************************************************
	// Inner classes
	//****************************************************************

	/**
	 * A query of JDBC metadata.
	 */
	@FunctionalInterface
	private interface IMetaDataQuery
	{
		/**
		 * Queries the metadata.
		 *
		 * @param pMetaData the metadata
		 * @param pSchema the schema of the data source or of the condition
		 * @param pTable the table of the condition, <code>null</code> for none
		 * @return the result
		 * @throws Exception if the query fails
		 */
		public ResultSet query(DatabaseMetaData pMetaData, String pSchema, String pTable) throws Exception;
	}

}	// AdminModel
