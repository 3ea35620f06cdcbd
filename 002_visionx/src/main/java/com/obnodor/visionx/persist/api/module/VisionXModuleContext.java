package com.obnodor.visionx.persist.api.module;

import com.obnodor.visionx.api.module.IDBConnection;
import com.obnodor.visionx.api.module.IModuleContext;
import com.obnodor.visionx.persist.ApplicationStorage;
import com.obnodor.visionx.persist.api.VisionXAPIContext;
import com.obnodor.visionx.persist.db.DBManipulation;
import com.obnodor.visionx.server.AppManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jvx.rad.model.IDataRow;

/**
 * The {@link VisionXModuleContext} represents the context from a {@link IContext} 
 * implementation to access database and other stuff of VisionX. 
 * 
 */
public class VisionXModuleContext extends VisionXAPIContext implements IDBConnection, IModuleContext
{
  
  /** the name of the running application. */
  private String applicationName;
  
  /** whether the module is being updated. */
  private boolean updating;

  /**
   * Creates a new instance of {@link VisionXModuleContext}.
   * 
   * @param pClassLoader the classloader to load resources.
   * @param pMetaData the metadata of the added API class.
   * @param pApplicationName the name of the application this context is for.
   * @param pDBManipulation the {@link DBManipulation}.
   * @param pUpdating whether the module is being updated.
   */
  public VisionXModuleContext(ClassLoader pClassLoader, IDataRow pMetaData, String pApplicationName, 
                              DBManipulation pDBManipulation, boolean pUpdating)
  {
    super(pClassLoader, pMetaData, pDBManipulation);
    
    applicationName = pApplicationName;
    // Fixed at construction; isUpdating never changes for this context.
    updating = pUpdating;
  }
  
  /**{@inheritDoc}*/
  @Override
  public String getApplicationName()
  {
    return applicationName;
  }

  /**{@inheritDoc}*/
  @Override
  public IDBConnection getDBConnection()
  {
    return this;
  }
  
  /**{@inheritDoc}*/
  @Override
  public void updateClasspath(List<String> pPathToAdd) throws Exception
  {
    AppManager app = AppManager.getInstance(getApplicationName());
    // The application directory is taken as the grandparent of the client library directory.
    File appdir = app.getClientLibDir().getParentFile().getParentFile();
    
    List<String> lfPathToAdd = new ArrayList<String>();
    
    // pPathToAdd must not be null. Each entry is resolved against the application directory, e.g.
    // "lib/x.jar" becomes an absolute path below it.
    for (String path : pPathToAdd)
    {
      lfPathToAdd.add(new File(appdir, path).getAbsolutePath());  
    }
    
    // Only absolute paths are handed on to the storage.
    ApplicationStorage.updateClasspath(app, lfPathToAdd);
  }

  /**{@inheritDoc}*/
  @Override
  public boolean isUpdating()
  {
    return updating;
  }
}
