package com.obnodor.visionx.persist.api;

import com.obnodor.apps.server.util.LifeCycleUtil;
import com.obnodor.rad.persist.jdbc.Name;
import com.obnodor.util.log.ILogger;
import com.obnodor.util.log.LoggerFactory;
import com.obnodor.util.type.CommonUtil;
import com.obnodor.util.type.ResourceUtil;
import com.obnodor.visionx.ProductFeature;
import com.obnodor.visionx.api.IContext;
import com.obnodor.visionx.api.IDBConnector;
import com.obnodor.visionx.persist.db.DBManipulation;
import com.obnodor.visionx.server.object.LicenseAccess;

import java.io.InputStream;
import java.sql.Connection;
import java.util.List;
import java.util.Properties;

import jvx.rad.model.IDataRow;
import jvx.rad.model.ModelException;
import jvx.rad.server.ISession;
import jvx.rad.server.SessionContext;
import jvx.rad.util.TranslationMap;

/**
 * The {@link VisionXAPIContext} represents the API context shared between all 
 * other API contexts. It is mainly responsible for handling the 
 * metadata like the name, author and version.
 *
 */
public abstract class VisionXAPIContext implements IContext, IDBConnector
{

  /** the logger for this class. */
  private static ILogger logger = null;
  
  /** to load resources. */
  private ClassLoader classLoader;
  
  /** the name of the current user. */
  private String userName;
  
  /** {@link DBManipulation}. */
  private DBManipulation dbManipulation;
  
  /** the translation of this add-on. */
  private TranslationMap translation;
  
  /** the metadata of the API class. */
  private IDataRow metaData;
 
  
  /**
   * Creates a new instance of {@link VisionXAPIContext}.
   * 
   * @param pClassLoader the classloader to load resources.
   * @param pMetaData the metadata of the added API class.
   * @param pDBManipulation the {@link DBManipulation}.
   */
  protected VisionXAPIContext(ClassLoader pClassLoader, IDataRow pMetaData, DBManipulation pDBManipulation)
  {
    classLoader = pClassLoader;
    metaData = pMetaData;
    dbManipulation = pDBManipulation;
    
    // get the client translation
    translation = LifeCycleUtil.getTranslation();
    
    // add the server translation for this API class
    if (metaData != null)
    {
      try
      {
        String className = metaData.getValueAsString("CLASS");
        if (className != null)
        {
          int lastDot = className.lastIndexOf('.');
          if (lastDot >= 0)
          {
            // Turns the package of the metadata class into a resource folder, e.g. "a.b.C" gives
            // "/a/b". A class without a package has no dot and gets no server translation.
            String packagePath = "/" + className.substring(0, lastDot).replace('.', '/');
            
            // Without a language no translation file is looked up, and only the client translation
            // is used.
            String language = getLanguage();
            if (language != null)
            {
              // With language "en" and the example above this is "/a/b/translation_en.xml".
              String resourcePath = packagePath + "/translation_" + language + ".xml";
              
              InputStream isTrans = ResourceUtil.getResourceAsStream(classLoader, resourcePath);
              
              try
              {
                // A missing translation file is not an error, and the client translation stays in
                // place.
                if (isTrans != null)
                {
                  Properties propTrans = new Properties();
                  // Expects the XML properties format. A malformed file throws, which is logged
                  // below and leaves the previous translation unchanged.
                  propTrans.loadFromXML(isTrans);
                  
                  TranslationMap transServer = new TranslationMap();
                  transServer.setLanguage(language);
                  transServer.setAsProperties(propTrans);
                  transServer.setResourcePath(resourcePath);
                  
                  if (translation != null)
                  {
                    // The add-on translation wraps the client translation, which stays reachable
                    // as its parent.
                    transServer.setParent(translation);
                  }
                  
                  translation = transServer;
                }
              }
              finally
              {
                // Runs whether loading succeeded or threw, so the stream is released in every
                // case.
                CommonUtil.close(isTrans);
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        // Translation problems are only logged, so construction still finishes with whatever
        // translation was set before.
        error(e);
      }
    }
    
    // The user name is taken once, at construction. Outside a session it stays null, and later
    // session changes are not seen.
    ISession session = SessionContext.getCurrentSession();
    if (session != null)
    {
      userName = session.getUserName();
    }
    else
    {
      userName = null;
    }
  }
  
  
  
  //#############################################################################################
  // Common
  //#############################################################################################
  
  /**{@inheritDoc}*/
  @Override
  public String getUserName()
  {
    return userName;
  }

  /**{@inheritDoc}*/
  @Override
  public String getLanguage()
  {
    return LifeCycleUtil.getLanguage();
  }

  /**{@inheritDoc}*/
  @Override
  public String getName()
  {
    if (metaData != null)
    {
      try
      {
        // Returns null when there is no metadata or the column is missing. A missing column is
        // logged, not thrown.
        return metaData.getValueAsString("NAME");
      }
      catch (ModelException me)
      {
        error("MetaData column: NAME not found!");
      }
    }
    
    return null;
  }
  
  /**{@inheritDoc}*/
  @Override
  public String getAuthor()
  {
    if (metaData != null)
    {
      try
      {
        return metaData.getValueAsString("AUTHOR");
      }
      catch (ModelException me)
      {
        error("MetaData column: AUTHOR not found!");
      }
    }
    
    return null;
  }
  
  /**{@inheritDoc}*/
  @Override
  public String getVersion()
  {
    if (metaData != null)
    {
      try
      {
        return metaData.getValueAsString("VERSION");
      }
      catch (ModelException me)
      {
        error("MetaData column: VERSION not found!");
      }
    }
    
    return null;
  }

  /**{@inheritDoc}*/
  @Override
  public String translate(String pText)
  {
    // Without any translation the text is returned unchanged.
    if (translation != null)
    {
      return translation.translate(pText);
    }
    else
    {
      return pText;
    }    
  }
  
  //#############################################################################################
  // Logging
  //#############################################################################################
  
  /**{@inheritDoc}*/
  @Override
  public void debug(Object... pObjects)
  {
    // The logger is created on first use and shared by all contexts through the static field.
    if (logger == null)
    {
      logger = LoggerFactory.getInstance(VisionXAPIContext.class);
    }
    
    logger.debug(pObjects);
  }

  /**{@inheritDoc}*/
  @Override
  public void info(Object... pObjects)
  {
    if (logger == null)
    {
      logger = LoggerFactory.getInstance(VisionXAPIContext.class);
    }
    
    logger.info(pObjects);
  }

  /**{@inheritDoc}*/
  @Override
  public void error(Object... pObjects)
  {
    if (logger == null)
    {
      logger = LoggerFactory.getInstance(VisionXAPIContext.class);
    }
   
    logger.error(pObjects);
  }
  
  //#############################################################################################
  // Feature checks
  //#############################################################################################
  
  /**{@inheritDoc}*/
  @Override
  public void checkFeature(ProductFeature... pProductFeatures)
  {
    LicenseAccess.checkFeature(pProductFeatures);
  }
  
  //#############################################################################################
  // Database
  //#############################################################################################

  /**{@inheritDoc}*/
  @Override
  public Connection getConnection() throws Exception
  {
    // All database methods go through the DBManipulation given to the constructor, so they need a
    // non-null one.
    return dbManipulation.getDBAccess().getConnection();
  }
  
  /**{@inheritDoc}*/
  @Override
  public Object executeFunction(String pFunction, int pOutParamType, Object... pArguments) throws Exception
  {
    return dbManipulation.getDBAccess().executeFunction(pFunction, pOutParamType, pArguments);
  }
  
  /**{@inheritDoc}*/
  @Override
  public void executeProcedure(String pProcedure, Object... pArguments) throws Exception
  {
    dbManipulation.getDBAccess().executeProcedure(pProcedure, pArguments);
  }
  
  /**{@inheritDoc}*/
  @Override
  public void executeStatement(String pSql) throws Exception
  {
    // Passes an empty parameter array, for statements without placeholders.
    dbManipulation.getDBAccess().executeStatement(pSql, new Object[0]);
  }
  
  /**{@inheritDoc}*/
  @Override
  public void executeStatement(String pSql, Object... pParams) throws Exception
  {
    dbManipulation.getDBAccess().executeStatement(pSql, pParams);
  }
  
  /**{@inheritDoc}*/
  @Override
  public List<Object> executeSqlAll(String pSql, Object... pParams) throws Exception
  {
    return dbManipulation.getDBAccess().executeSql(pSql, pParams);
  }
  
  /**{@inheritDoc}*/
  @Override
  public Object executeSqlFirst(String pSql, Object... pParams) throws Exception
  {
    // Only the first row is returned. Null or empty results give null, and further rows are
    // ignored.
    List<?> resultList = dbManipulation.getDBAccess().executeSql(pSql, pParams);
    if (resultList != null && !resultList.isEmpty())
    {
      return resultList.get(0);
    }
    else
    {
      return null;
    }
  }
  
  /**{@inheritDoc}*/
  @Override
  public boolean hasView(String pViewName) throws Exception
  {
    return hasObjectOfType(pViewName, "VIEW");
  }
  
  /**{@inheritDoc}*/
  @Override
  public boolean hasTable(String pTableName) throws Exception
  {
    return hasObjectOfType(pTableName, "TABLE");
  }
  
  /**{@inheritDoc}*/
  @Override
  public String getRealTableName(String pTableName) throws Exception
  {
    String realName = dbManipulation.findTable(pTableName);
    if (realName == null)
    {
      // An unknown table falls back to the name in the case the database stores unquoted names
      // in, e.g. "person" gives "PERSON" on an upper-case database. A null name stays null.
      return formatColumnName(pTableName);
    }
    
    return realName;
  }
  
  /**{@inheritDoc}*/
  @Override
  public String formatColumnName(String pColumnName)
  {
    if (pColumnName == null)
    {
      return null;
    }
    
    // Column names follow the case convention of the connected database.
    if (dbManipulation.isLowerCaseDatabase())
    {
      return pColumnName.toLowerCase();
    }
    else
    {
      return pColumnName.toUpperCase();  
    }
  }
  
  /**{@inheritDoc}*/
  @Override
  public void importStructureXml(InputStream pIsXml) throws Exception
  {
    // The structure is always imported into the default schema.
    dbManipulation.importStructureXML(pIsXml, dbManipulation.getDefaultSchema(), null);
  }
  
  /**{@inheritDoc}*/
  @Override
  public void importData(InputStream pIsXml) throws Exception
  {
    dbManipulation.importData(pIsXml, dbManipulation.getDefaultSchema(), null, null);
  }

  /**
   * Checks if an object with the given name and of the given type exists in the database.
   * 
   * @param pObjectName the name of the table or the view to check.
   * @param pObjectType type to filter the database object <code>TABLE or VIEW</code>.
   * @return <code>true</code> if an object of the given type with the given name exists.
   * @throws Exception if an error occurs on accessing the database.
   */
  private boolean hasObjectOfType(String pObjectName, String pObjectType) throws Exception
  {
    // A null name is answered without querying the database.
    if (pObjectName == null)
    {
      return false;
    }
    
    // Every call lists all tables and views of the default schema again, so objects in other
    // schemas are never found.
    List<Object[]> liResult = dbManipulation.getTablesAndViews(dbManipulation.getDefaultSchema(), null);
    
    // The match is case-sensitive against the input in the case the database stores unquoted
    // names in, as formatColumnName gives it.
    String tableName = formatColumnName(pObjectName);
    
    // 0=TABLE_SCHEM, 1=TABLE_NAME, 2=TABLE_TYPE
    Object objArr[];
    Name objname;
    int iSize = liResult.size();
    for (int i = 0; i < iSize; i++)
    {
      objArr = liResult.get(i);
      objname = (Name)objArr[1];

      // Compares against the exact type strings "TABLE" or "VIEW", as produced in column 2.
      if (pObjectType.equals(objArr[2]))
      {
        if (objname.getName().equals(tableName))
        {
          return true;
        }
      }
    }
    
    return false;
  }
}
