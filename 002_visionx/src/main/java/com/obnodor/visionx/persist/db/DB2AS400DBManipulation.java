package com.obnodor.visionx.persist.db;

import com.obnodor.visionx.util.SharedUtil;

import java.util.Map;

/**
 * The DB manipulation for IBM DB2 AS400. This class is only for setting
 * AS400 specific sql statements, selects and names.
 */
public class DB2AS400DBManipulation extends DB2DBManipulation
{

  /**
   * The constructor for the DB2 AS400 dbmanipulation.
   * Here the sql statements are specified or overridden.
   */
  public DB2AS400DBManipulation()
  {
    // all users from QSYS2.USER_INFO
    sSelectUsers = "SELECT U.AUTHORIZATION_NAME FROM QSYS2.USER_INFO U ORDER BY U.AUTHORIZATION_NAME";
    
    // views of the session user, with their definition from QSYS2.SYSVIEWS
    sViewsBase = "SELECT * FROM "
               + "(SELECT "
               + "t.TABLE_SCHEMA schema_name "
               + ",t.TABLE_NAME view_name "
               + ",(select v.VIEW_DEFINITION from QSYS2.SYSVIEWS v where v.TABLE_SCHEMA = t.TABLE_SCHEMA and v.TABLE_NAME = t.TABLE_NAME) text "
               + "FROM QSYS2.SYSTABLES t "
               + "WHERE t.TABLE_OWNER = SESSION_USER "
               + "AND t.TABLE_TYPE = 'V') x ";

  }

  
  
  /**
   * Opens the database connection.
   *
   * @throws Exception An error occurred.
   */
  @Override
  public void open() throws Exception
  {
    // The parent opens first, and sTablesAndViewsBase is assigned afterwards, so any value the
    // parent set is replaced.
    super.open();
    
    // The defaults list all four object types and all schemas. Both values are spliced into the
    // query as plain text, so they must stay a valid IN list and a valid condition, or an empty
    // string.
    String supportedType = "'T', 'V', 'P', 'L'";
    String currentSchemaCondition = "";
    // If the URL or its properties cannot be read, the defaults are kept and the query is still
    // built. The error is logged at debug level only.
    try
    {
      String jdbcUrl = getDBAccess().getUrl();
      Map<String, String> jdbcProps = SharedUtil.separateJdbcProperties(jdbcUrl);
      // An option counts as enabled when its value is empty or "true" in any case. Any other
      // value, or its absence, keeps the default.
      String sqlObjectsOnly = jdbcProps.get("sqlObjectsOnly");
      String currentSchemaOnly = jdbcProps.get("currentSchemaOnly");

      // only tables and views, if sqlObjectsOnly is set without value or to true
      if ("".equals(sqlObjectsOnly) || "true".equalsIgnoreCase(sqlObjectsOnly))
      {
        // Filters only the first branch of the query. Aliases are still listed as views, and their
        // base objects may be of any of the four types.
        supportedType = "'T', 'V'";
      }

      // only the current schema, if currentSchemaOnly is set without value or to true
      if ("".equals(currentSchemaOnly) || "true".equalsIgnoreCase(currentSchemaOnly))
      {
        // Applies to the first branch only. The alias branch always restricts to CURRENT_SCHEMA
        // and SYSPUBLIC, whatever this option says.
        currentSchemaCondition = "AND t.table_schema = CURRENT_SCHEMA";
      }

    }
    catch (Exception ex)
    {
      // Eventuell sind die jdbc Properties falsch übergeben worden.
      logger.debug(ex);
    }

    // For a list of tables and views of the database.
    sTablesAndViewsBase = ("select * "
                        + "from (SELECT "
                        + "t.TABLE_SCHEMA table_schem "
                        + ",t.TABLE_NAME table_name "
                        + ",CASE "
                        + "WHEN t.TABLE_TYPE IN ('V', 'L') THEN 'VIEW' "
                        + "ELSE 'TABLE' "
                        + "END table_type "
                        + ",t.REMARKS "
                        + ",v.VIEW_DEFINITION text "
                        + "FROM QSYS2.SYSTABLES t "
                        + "LEFT JOIN QSYS2.SYSVIEWS v "
                        + "ON t.TABLE_TYPE = 'V' AND t.TABLE_SCHEMA = v.TABLE_SCHEMA AND t.TABLE_NAME = v.TABLE_NAME "
                        + "WHERE t.TABLE_TYPE IN (@SUPPORTED_TYPES) "
                        + "@CURRENT_SCHEMA_CONDITION "
                        // user's own rights
                        + "AND EXISTS ("
                        + "SELECT 1 FROM QSYS2.OBJECT_PRIVILEGES p "
                        + "WHERE p.OBJECT_NAME = t.TABLE_NAME "
                        + "AND p.OBJECT_SCHEMA = t.TABLE_SCHEMA) "
                        // system schema should not be shown
                        + "AND t.TABLE_SCHEMA NOT IN  ('QSYS', 'QSYS2', 'SYSIBM', 'SYSIBMADM', 'SYSSTAT', 'SYSTOOLS') "
                        + "UNION ALL "
                        // aliases are listed as views
                        + "SELECT "
                        // public aliases get no schema
                        + "CASE WHEN s.TABLE_SCHEMA = 'SYSPUBLIC' THEN null ELSE s.TABLE_SCHEMA END table_schem "
                        + ",s.TABLE_NAME "
                        + ",'VIEW' table_type "
                        + ",t.remarks "
                        + ",CAST(NULL AS CLOB) text "
                        + "FROM QSYS2.SYSTABLES s "
                        + "JOIN QSYS2.SYSTABLES t "
                        + "ON t.TABLE_SCHEMA = s.BASE_TABLE_SCHEMA AND t.TABLE_NAME = s.BASE_TABLE_NAME "
                        // check for alias
                        + "WHERE s.TABLE_TYPE = 'A' "
                        // aliases of the current schema or public aliases
                        + "AND s.TABLE_SCHEMA in (CURRENT_SCHEMA, 'SYSPUBLIC') "
                        // user's own rights
                        + "AND EXISTS ("
                        + "SELECT 1 FROM QSYS2.OBJECT_PRIVILEGES p "
                        + "WHERE p.OBJECT_NAME = s.TABLE_NAME "
                        + "AND p.OBJECT_SCHEMA = s.TABLE_SCHEMA) "
                        + "AND t.TABLE_TYPE IN ('T', 'V', 'P', 'L') "
                        + "AND t.TABLE_SCHEMA NOT IN ('SYSPUBLIC', 'QSYS', 'QSYS2', 'SYSIBM', 'SYSIBMADM', 'SYSSTAT', 'SYSTOOLS') "
                        + ") x ")
                        .replace("@SUPPORTED_TYPES", supportedType)
                        .replace("@CURRENT_SCHEMA_CONDITION", currentSchemaCondition);
  }

  
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void reorgTable(String pSchema,String pTableName) throws Exception
  {
    // no reorg on AS/400
  }
}
