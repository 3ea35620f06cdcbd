package com.obnodor.visionx.persist.api.addon;

import com.obnodor.visionx.api.addon.IAddOnContext;
import com.obnodor.visionx.api.addon.IDBConnection;
import com.obnodor.visionx.persist.api.VisionXAPIContext;
import com.obnodor.visionx.persist.db.DBManipulation;

import jvx.rad.model.IDataRow;

/**
 * The {@link VisionXAddOnContext} represents the context from a {@link IContext} 
 * implementation to access database and stuff. 
 * 
 */
public class VisionXAddOnContext extends VisionXAPIContext implements IAddOnContext, IDBConnection
{

  /**
   * Creates a new instance of {@link VisionXAddOnContext}.
   * 
   * @param pClassLoader the classloader to load resources.
   * @param pMetaData the metadata of the added API class.
   * @param pDBManipulation the {@link DBManipulation}.
   */
  public VisionXAddOnContext(ClassLoader pClassLoader, IDataRow pMetaData, DBManipulation pDBManipulation)
  {
    super(pClassLoader, pMetaData, pDBManipulation);
  }
  
  /**{@inheritDoc}*/
  @Override
  public IDBConnection getDBConnection()
  {
    // The context itself is the connection, so both share one DBManipulation and its state.
    return this;
  }
}
