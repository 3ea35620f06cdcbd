package com.obnodor.visionx;

import com.obnodor.util.ArrayUtil;
import com.obnodor.util.FileSearch;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

/**
 * The starter class for tomcat to initialize the classloader.
 */
public final class TomcatLoader
{

  //****************************************************************
  // Class members
  //****************************************************************

  /** the arguments */
  private String[] arguments;

  //****************************************************************
  // Business logic
  //****************************************************************

  /**
   * Main entry point.
   *
   * @param pArguments the arguments
   * @throws Exception in case of any exception
   */
  public static void main(String[] pArguments) throws Exception
  {
    TomcatLoader t = new TomcatLoader();
    t.arguments = pArguments;

    t.start();
  }

  /**
   * Starts the server.
   *
   * @throws Exception in case of a problem
   */
  void start() throws Exception
  {
    // arguments[1] is the home directory, so at least two arguments are required.
    String sHomeDir = arguments[1];

    FileSearch tfsClassPath = new FileSearch();
    // Top-level jars in lib are used, except the loader jar. conf/lib is searched recursively.
    tfsClassPath.search(new File(sHomeDir, "/lib"), false, "!*/.*", "!*/visionxloader.jar", "*/*.jar");
    tfsClassPath.search(new File(sHomeDir, "/conf/lib"), true, "!*/.*", "*.jar");

    List<URL> liCPFiles = new ArrayUtil<URL>();

    for (String sFile : tfsClassPath.getFoundFiles())
    {
      File fiFile = new File(sFile);
      try
      {
        liCPFiles.add(fiFile.toURI().toURL());
      }
      catch (Exception e)
      {
        //can be ignored
      }
    }

    // Parented on this class's loader.
    URLClassLoader loader = new URLClassLoader(liCPFiles.toArray(new URL[liCPFiles.size()]), TomcatLoader.class.getClassLoader());

    try
    {
      // The context loader is set before TomcatStarter is loaded, so code that uses it sees these
      // jars.
      Thread.currentThread().setContextClassLoader(loader);

      Class<?> clTomcatStarter = Class.forName("com.obnodor.visionx.TomcatStarter", true, loader);

      Method mPreMain = clTomcatStarter.getMethod("preMain", String[].class, ClassLoader.class);

      // The full argument array is passed on unchanged.
      mPreMain.invoke(null, new Object[] {arguments, loader});
    }
    catch (Exception e)
    {
      // Runtime exceptions are rethrown as they are. Checked ones are wrapped.
      if (e instanceof RuntimeException)
      {
        throw (RuntimeException)e;
      }

      throw new RuntimeException(e);
    }
  }

}   // TomcatLoader
