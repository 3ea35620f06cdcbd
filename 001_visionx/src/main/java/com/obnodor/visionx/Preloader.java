/*
 * Sets platform-specific launch details, applies any pending update from an update pool directory,
 * builds class loaders over the runtime and lib jars, and starts DesktopLauncher by reflection
 * through them. main sets the static OS flags first, and the constructor relies on them. The
 * constructor then runs checkUpdate (which also sets fiLibDir), preInstall, builds uclBase and
 * calls startDesktopLauncher. That order matters because startDesktopLauncher reads fiLibDir,
 * sInitClassPath and uclBase. The launcher gets this instance under the key "PRELOADER", and
 * restart later closes it, reruns checkUpdate and starts a new launcher with the saved arguments.
 */
package com.obnodor.visionx;

import com.obnodor.util.ArrayUtil;
import com.obnodor.util.type.CommonUtil;
import com.obnodor.jvx.DateUtil;
import com.obnodor.jvx.Execute;
import com.obnodor.util.FileSearch;
import com.obnodor.util.type.FileUtil;
import com.obnodor.util.type.ResourceUtil;
import com.obnodor.util.type.StringUtil;

import java.awt.Toolkit;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.UserPrincipal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import javax.swing.SwingUtilities;

/**
 * The <code>Preloader</code> extends the classpath with all jar files in the lib
 * directory as well as the ext directory. After this is done the <code>DesktopLauncher</code>
 * will be called.
 */
public final class Preloader
{

    //****************************************************************
    // Class members
    //****************************************************************

    /** original DesktopLauncher instance */
    private Object                oDesktopLauncher;

    /** lib directory */
    private File                  fiLibDir;

    /** original argument */
    private String[]              sArguments;

    /** the initial classpath */
    private String                sInitClassPath;

    /** the base classloader for preloading classes */
    private URLClassLoader        uclBase;

    /** the application classloader */
    private URLClassLoader        uclApp;

    /** the indicator if we are on mac os */
    private static boolean bMac,
    /** the indicator if we are on windows */
                           bWin;

    /** the indicator if we run in mac app mode */
    private boolean               bMacAppMode = false;

    //****************************************************************
    // Business logic
    //****************************************************************

    /**
     * The main method to execute the <code>Preloader</code>.<br>
     *
     * @param pArguments the command line arguments
     */
    public static void main(String[] pArguments)
    {
        //get the os name
        String sOs = System.getProperty("os.name").toLowerCase();

        //get if we run on windows or mac
        bWin = sOs.indexOf("windows") >= 0;
        // Both flags come from plain substring checks on the lower-cased OS name, so any name
        // containing "mac" counts as macOS.
        bMac = sOs.indexOf("mac") >= 0;
        boolean bLinux = sOs.indexOf("linux") >= 0;

        //set app name
        String sAppName = "VisionX";

        // On Windows the app user model ID is set and the pinned taskbar shortcut may be rebuilt;
        // on Linux only the toolkit's application class name is set.
        if (bWin)
        {
            try
            {
              // Pass the App ID to the Shell
              String sAppID = sAppName;

              // The class is resolved by name at run time, so it is only loaded when this Windows
              // branch runs.
              Class<?> clLinkHandler = Class.forName("com.obnodor.visionx.WinLinkHandler");
              clLinkHandler.getMethod("setCurrentProcessExplicitAppUserModelID", String.class).invoke(null, sAppID);

              // An empty path resolves to the current working directory, which is taken as the
              // install directory holding conf, makelnk.exe and visionx.exe.
              String sDesktoppath = new File("").getAbsolutePath();
              // The modification time of this marker file records when the shortcuts were last
              // rebuilt.
              File   fLastUpdate = new File(sDesktoppath, "conf/.lnkdone");

              File fIcon = new File(System.getProperty("user.home"), "/AppData/Roaming/Microsoft/Internet Explorer/Quick Launch/User Pinned/TaskBar/VisionX.lnk");

              if (!fIcon.exists())
              {
                // When no pinned link exists under the first name, a second link name is tried
                // before giving up.
                fIcon = new File(System.getProperty("user.home"), "/AppData/Roaming/Microsoft/Internet Explorer/Quick Launch/User Pinned/TaskBar/VisionX - Low Code Platform.lnk");
              }

              if (fIcon.exists())
              {
                // A rebuild happens only when no marker exists or the link is more than 10 seconds
                // newer than the marker, e.g. marker at t and link at t+15000 ms rebuilds, but
                // link at t+5000 ms does not.
                if (!fLastUpdate.exists() || (fLastUpdate.lastModified() + 10 * 1000) < fIcon.lastModified())
                {
                  File fMakeLnk = new File(sDesktoppath, "makelnk.exe");
                  if (fMakeLnk.exists())
                  {
                    File fExe = new File(sDesktoppath, "visionx.exe");
                    if (fExe.exists())
                    {
                      // The old link is deleted first, and its path is then passed to makelnk.exe
                      // along with the app ID and the exe path.
                      fIcon.delete();

                      Execute exec = new Execute();
                      exec.setProgram(fMakeLnk.getAbsolutePath());
                      exec.setWorkingDirectory(new File(sDesktoppath));
                      exec.addParameter(sAppID);
                      exec.addParameter(fExe.getAbsolutePath());
                      exec.addParameter(fIcon.getAbsolutePath());
                      exec.setOutputForwarder(System.out);
                      exec.setErrorForwarder(System.out);
                      exec.execute(true);

                      // A Start Menu link with the same file name is handled the same way, reusing
                      // the Execute object with fresh parameters.
                      fIcon = new File(System.getProperty("user.home"), "/AppData/Roaming/Microsoft/Windows/Start Menu/Programs/" + fIcon.getName());
                      if (fIcon.exists())
                      {
                        fIcon.delete();

                        exec.clearParameters();
                        exec.addParameter(sAppID);
                        exec.addParameter(fExe.getAbsolutePath());
                        exec.addParameter(fIcon.getAbsolutePath());
                        exec.execute(true);
                      }

                      // The marker is touched after the rebuild; if its timestamp can't be set it
                      // is deleted and recreated so it still carries the current time.
                      if (!fLastUpdate.exists())
                      {
                        fLastUpdate.createNewFile();
                      }
                      else if (!fLastUpdate.setLastModified(System.currentTimeMillis()))
                      {
                        fLastUpdate.delete();
                        fLastUpdate.createNewFile();
                      }
                    }
                  }
                }
              }
              else
              {
                // Without a pinned link the marker is dropped, so pinning later triggers a rebuild
                // on the next start.
                fLastUpdate.delete();
              }
            }
            catch (Throwable th)
            {
              // Any failure here is only printed; startup continues with the Preloader.
              th.printStackTrace();
            }
        }
        else if (bLinux)
        {
          try
          {
              Toolkit defaultToolkit = Toolkit.getDefaultToolkit();

              // awtAppClassName is a private field of the toolkit's implementation class; if that
              // class has no such field, the exception is printed and startup goes on.
              Field awtAppClassNameField = defaultToolkit.getClass().getDeclaredField("awtAppClassName");

              awtAppClassNameField.setAccessible(true);
              awtAppClassNameField.set(defaultToolkit, sAppName);
          }
          catch (Exception e)
          {
              e.printStackTrace();
          }
        }

        // The constructor does all the remaining work; the instance is not kept here but is handed
        // to the launcher by startDesktopLauncher.
        new Preloader(pArguments);
    }

    /**
     * Create a new <code>Preloader</code>.
     *
     * @param pArguments the command line arguments
     */
    private Preloader(String[] pArguments)
    {
        if (bMac)
        {
          // The mac.appmode system property forces app mode; otherwise it is detected from the
          // classpath.
          if (Boolean.getBoolean("mac.appmode"))
          {
            bMacAppMode = true;
          }
          else
          {
            // App mode is detected when a classpath entry contains the bundled appsclient.jar
            // path, and the property is then set so later readers see the same mode.
            List<String> liCP = StringUtil.separateList(System.getProperty("java.class.path"), File.pathSeparator, false);

            for (int i = 0, cnt = liCP.size(); i < cnt && !bMacAppMode; i++)
            {
              if (liCP.get(i).indexOf("/Contents/Resources/Java/appsclient.jar") > 0)
              {
                bMacAppMode = true;
                System.setProperty("mac.appmode", "true");
              }
            }
          }
        }

        // checkUpdate must run first: it sets fiLibDir, which every step below uses, and it
        // replaces files before any of the jars is opened by a class loader.
        checkUpdate();

        preInstall();

        // The original classpath is saved before startDesktopLauncher overwrites java.class.path,
        // so a restart expands the same starting value.
        sInitClassPath = System.getProperty("java.class.path");

        FileSearch tfsBaseFiles = new FileSearch();
        // Jars in runtime/lib/extern, next to the lib directory, are searched non-recursively and
        // hidden entries are excluded.
        tfsBaseFiles.search(new File(fiLibDir.getParentFile(), "runtime/lib/extern"), false, "!*/.*", "*.jar");

        List<URL> liPreCPFiles = new ArrayUtil<URL>();

        for (String sFile : tfsBaseFiles.getFoundFiles())
        {
          File fiFile = new File(sFile);
          try
          {
            liPreCPFiles.add(fiFile.toURI().toURL());
          }
          catch (Exception e)
          {
            //nothing can be done, no useful output expected
          }
        }

        if (!liPreCPFiles.isEmpty())
        {
          // uclBase exists only when such jars were found; otherwise it stays null and uclApp
          // takes Preloader's own loader as its parent.
          uclBase = new URLClassLoader(liPreCPFiles.toArray(new URL[liPreCPFiles.size()]), Preloader.class.getClassLoader());
        }

        startDesktopLauncher(pArguments);
    }

    /**
     * Checks for available updates and installs them.
     */
    private void checkUpdate()
    {
      // Initialise the library directory of this application
      fiLibDir = new File(ResourceUtil.getPathForClass(ResourceUtil.getFqClassName(Preloader.class)));

      File fPool = null;

      String sHomeDir = System.getProperty("user.home");
      File   fRoot = new File(sHomeDir, "visionx");

      // A visionx/update directory in the user's home takes precedence; the update directory
      // beside the lib directory is used only when that one is missing.
      if (fRoot.exists())
      {
        fPool = new File(fRoot, "/update");
      }

      if (fPool == null || !fPool.exists())
      {
        fPool = new File(fiLibDir.getParent(), "/update");
      }

      if (fPool.exists())
      {
        FileSearch tfsUpdateFiles = new FileSearch();
        // A ".done_" marker means an earlier update was applied but its pool could not be renamed
        // away.
        tfsUpdateFiles.search(fPool, false, "*/.done_*");

        if (!tfsUpdateFiles.getFoundFiles().isEmpty())
        {
          // The archive name is the pool path, then the marker name after its 6-character ".done_"
          // prefix, then the current millis, e.g. marker ".done_X" gives "update_X_<millis>".
          File fOldPool = new File(fPool.getAbsolutePath() + "_" + FileUtil.getName(tfsUpdateFiles.getFoundFiles().get(0)).substring(6) + "_" + System.currentTimeMillis());

          if (rename(fPool, fOldPool))
          {
            new File(fOldPool, FileUtil.getName(tfsUpdateFiles.getFoundFiles().get(0))).delete();
          }
          else
          {
            // If renaming fails, everything but the marker is deleted and only then the marker
            // itself, so a partly cleared pool still counts as done and is never reapplied.
            if (FileUtil.deleteSub(fPool, false, new String[]{"!*/.done_*"}))
            {
              FileUtil.deleteSub(fPool, new String[]{"*/.done_*"});
            }
          }
        }
        else
        {
          // Otherwise the whole pool is searched recursively, excluding lib/visionxloader.jar.
          tfsUpdateFiles.search(fPool, true, "!*/lib/visionxloader.jar");

          // Each entry pairs a target path with its backup path, or with null when the target was
          // created by this update.
          ArrayUtil<String[]> auUpdatedFiles = new ArrayUtil<String[]>();

          File fiFile;

          File fiWorkingDir = fiLibDir.getParentFile();

          List<String> liSortedFileList = tfsUpdateFiles.getFoundDirectories();
          // Sorting puts every parent directory before its children, because a path sorts before
          // any longer path it prefixes.
          Collections.sort(liSortedFileList);

          // On macOS the lib directory is named Java, so pool paths under lib are mapped to Java.
          boolean bMacFiles = bMac && fiLibDir.getName().equals("Java");

          // The pool path length plus one separator is cut from each found path, e.g.
          // "<pool>/lib/a.jar" becomes "lib/a.jar".
          int iLength = fPool.getAbsolutePath().length();
          String sTarget;
          File fiTarget;

          File fiBackupFile;

          try
          {
            for (String sSourceDir : liSortedFileList)
            {
              fiFile = new File(sSourceDir);

              sTarget = sSourceDir.substring(iLength + 1);

              if (bMacFiles && (sTarget.equals("lib") || sTarget.startsWith("lib/")))
              {
                // For example "lib/a.jar" becomes "Java/a.jar" when bMacFiles is set.
                sTarget = "Java" + sTarget.substring(3);
              }

              fiTarget = new File(fiWorkingDir, sTarget);

              if (!fiTarget.exists())
              {
                if (fiTarget.mkdir())
                {
                  // New directories are inserted at the front, so rollback deletes the deepest
                  // ones first. A null backup marks a created directory or file.
                  auUpdatedFiles.add(0, new String[] {fiTarget.getAbsolutePath(), null});
                }
                else
                {
                  // InterruptedException is used only to jump to the rollback in the catch block
                  // below.
                  throw new InterruptedException("Can't create directory: " + fiTarget.getAbsolutePath());
                }
              }
            }

            liSortedFileList = tfsUpdateFiles.getFoundFiles();

            // files starting with "-" (removals) come first
            Collections.sort(liSortedFileList, new Comparator<String>()
                {
                  @Override
                  public int compare(String pFirst, String pSecond)
                  {
                    String sFirstName = FileUtil.getName(pFirst);
                    String sSecondName = FileUtil.getName(pSecond);

                    // Only file names are compared, not directories, e.g. "-a.jar" sorts before
                    // "b.jar" and "a.jar" before "b.jar".
                    if (sFirstName.startsWith("-"))
                    {
                      if (sSecondName.startsWith("-"))
                      {
                        return sFirstName.compareTo(sSecondName);
                      }
                      else
                      {
                        return -1;
                      }
                    }
                    else if (sSecondName.startsWith("-"))
                    {
                      return 1;
                    }

                    return sFirstName.compareTo(sSecondName);
                  }
                });

            for (String sSourceFile : liSortedFileList)
            {
              fiFile = new File(sSourceFile);

              sTarget = sSourceFile.substring(iLength + 1);

              if (bMacFiles && sTarget.startsWith("lib/"))
              {
                sTarget = "Java" + sTarget.substring(3);
              }

              fiTarget = new File(fiWorkingDir, sTarget);

              // A leading "-" marks a removal: the file without the dash in the same directory is
              // deleted and nothing is copied.
              boolean bRemove = fiTarget.getName().startsWith("-");

              if (bRemove)
                {
                  // For example "<dir>/-old.jar" targets "<dir>/old.jar".
                  fiTarget = new File(FileUtil.getDirectory(fiTarget.getAbsolutePath()), fiTarget.getName().substring(1));
                }

                if (fiTarget.exists())
                {
                  // A stale ".old" backup from an earlier run is deleted first so the rename into
                  // it can succeed.
                  fiBackupFile = new File(fiTarget.getAbsolutePath() + ".old");

                  fiBackupFile.delete();

                  // The rename both keeps a backup and, for a removal, takes the target away.
                  if (fiTarget.renameTo(fiBackupFile))
                  {
                    auUpdatedFiles.add(new String[] {fiTarget.getAbsolutePath(), fiBackupFile.getAbsolutePath()});
                  }
                  else
                  {
                    throw new InterruptedException("Can't create backup of: " + fiTarget.getAbsolutePath());
                  }
                }
                else if (!bRemove)
                {
                  // A new file goes in front of the directories, so rollback deletes it before them.
                  auUpdatedFiles.add(0, new String[] {fiTarget.getAbsolutePath(), null});
                }

                if (!bRemove)
                {
                  // The pool file is copied only after any existing target has been moved to its
                  // backup.
                  FileUtil.copy(fiFile, fiTarget);
                }
            }

            System.out.println("Update successful!");

            // The current date in the pattern dd_MM_yyyy names the archived pool and the marker.
            String sVersion = DateUtil.format(new Date(), "dd_MM_yyyy");

            // When the pool can't be renamed, a ".done_" marker is left so the next start cleans
            // it up instead of applying it again.
            if (!rename(fPool, new File(fPool.getAbsolutePath() + "_" + sVersion + "_" + System.currentTimeMillis())))
            {
              new File(fPool, ".done_" + sVersion).createNewFile();
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();

            //restore original files
            File fiRestoreFile;

            // Rollback replaces each changed file with its backup and deletes each file and
            // directory that was created.
            for (String[] saTarget : auUpdatedFiles)
            {
              // Entries with a backup are restored from it; entries without one were created and
              // are deleted.
              if (saTarget[1] != null)
              {
                fiBackupFile = new File(saTarget[1]);
                fiRestoreFile = new File(saTarget[0]);
                // a target that was removed or never copied is restored as well
                if (fiRestoreFile.delete() || !fiRestoreFile.exists())
                {
                  if (!fiBackupFile.renameTo(fiRestoreFile))
                  {
                    System.err.print("Can't restore file: " + saTarget[1]);
                  }
                }
                else
                {
                  System.err.print("Can't delete backup file: " + saTarget[0]);
                }
              }
              else
              {
                if (!new File(saTarget[0]).delete())
                {
                  System.err.print("Can't delete: " + saTarget[0]);
                }
              }
            }
          }
          finally
          {
            // This runs after both success and rollback, and removes the ".old" backup of each
            // entry that has one.
            for (String[] saTarget : auUpdatedFiles)
            {
              if (saTarget[1] != null)
              {
                if (!new File(saTarget[1]).delete())
                {
                  System.err.print("Can't delete backup file: " + saTarget[1]);
                }
              }
            }
          }
        }
      }
    }

    /**
     * Placeholder for installing additional packages. Does nothing.
     */
    private void preInstall()
    {
    }

    /**
     * Renames a directory. Tries a plain rename, a move, a move after changing
     * the owner and finally an OS command.
     *
     * @param pFrom the source
     * @param pTo the target
     * @return <code>true</code> if renamed, <code>false</code> otherwise
     */
    private boolean rename(File pFrom, File pTo)
    {
      // Four attempts run in order: File.renameTo, Files.move, a change of owner to the current
      // user followed by an atomic move, and finally an OS command.
      if (pFrom.renameTo(pTo))
      {
        return true;
      }

      try
      {
        Files.move(pFrom.toPath(), pTo.toPath());

        return true;
      }
      catch (Exception th1)
      {
        System.out.println("Couldn't rename directory but trying to change owner! [" + th1.getMessage() + "]");
        try
        {
          UserPrincipal owner = FileSystems.getDefault().getUserPrincipalLookupService().lookupPrincipalByName(System.getProperty("user.name"));

          Files.setOwner(pFrom.toPath(), owner);
          Files.move(pFrom.toPath(), pTo.toPath(), StandardCopyOption.ATOMIC_MOVE);

          return true;
        }
        catch (Exception th2)
        {
          System.out.println("Couldn't rename directory but trying with OS command! [" + th2.getMessage() + "]");
          Runtime runtime = Runtime.getRuntime();

          try
          {
            Process process;

            if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0)
            {
              // The Windows rename command takes only the new name, while mv takes the full target
              // path.
              process = runtime.exec(new String[] {"cmd.exe", "/C", "rename", pFrom.getAbsolutePath(), pTo.getName()});
            }
            else
            {
              process = runtime.exec(new String[] {"mv", pFrom.getAbsolutePath(), pTo.getAbsolutePath()});
            }

            // The process must end before its output is printed and the result is checked.
            process.waitFor();

            System.out.println("READING" );
            System.out.println(new String(FileUtil.getContent(process.getInputStream())));
            System.out.println("READING" );
            System.out.println(new String(FileUtil.getContent(process.getErrorStream())));

            // Success of the OS command is judged only by whether the source still exists.
            if (pFrom.exists())
            {
              // rename not successful!
              return false;
            }
          }
          catch (Exception th3)
          {
            th3.printStackTrace();

            return false;
          }
        }
      }

      return true;
    }

    /**
     * Starts a DesktopLauncher instance. Additional jar files in the
     * ext folder of the lib directory are added to the classpath.
     *
     * @param pArguments the command line arguments
     */
    private void startDesktopLauncher(String[] pArguments)
    {
      FileSearch tfsClassPath = new FileSearch();
      // The later search calls add to the same list of found files that is read below.
      tfsClassPath.search(fiLibDir, true, "!*/.*", "*/visionxloader.jar", "*.jar");

      if (bMacAppMode)
      {
        String sHomeDir = System.getProperty("user.home");
        File   fRoot = new File(sHomeDir, "visionx");

        if (fRoot.exists())
        {
          // In Mac app mode the jars in visionx/lib in the user's home are added as well.
          tfsClassPath.search(new File(fRoot, "/lib"), true, "!*/.*", "*.jar");
        }
      }

      tfsClassPath.search(new File(fiLibDir, "/ext"), true, "!*/.*", "*.jar");

      List<URL> liCPFiles = new ArrayUtil<URL>();
      List<String> liAdditionalFiles = new ArrayUtil<String>();

      StringBuilder sbCP = new StringBuilder();

      for (String sFile : tfsClassPath.getFoundFiles())
      {
        File fiFile = new File(sFile);
        String sFilename = fiFile.getName();

        try
        {
          liCPFiles.add(fiFile.toURI().toURL());

          // Every found jar goes into uclApp, but only jars not named "addon." and not the loader
          // jar are candidates for the additional classpath.
          if (!sFilename.startsWith("addon.") && !sFilename.equalsIgnoreCase("visionxloader.jar"))
          {
            liAdditionalFiles.add(fiFile.getAbsolutePath());
          }
        }
        catch (Exception e)
        {
          //nothing can be done, no useful output expected
        }
      }

      JarFile jarFile = null;

      try
      {
        File fiVisionX = new File(fiLibDir, "visionx.jar");

        jarFile = new JarFile(fiVisionX);

        // The manifest Class-Path of visionx.jar defines the main classpath; a missing jar,
        // manifest or attribute ends up in the catch block below.
        Attributes attr = jarFile.getManifest().getMainAttributes();
        String sCP = attr.getValue("Class-Path");

        String sFilename;

        sbCP.setLength(0);

        // Space-separated entries are resolved against the lib directory, e.g. "a.jar b.jar" gives
        // "<lib>/a.jar:<lib>/b.jar:<lib>/visionx.jar" where ":" is the path separator.
        for (String sCPEntry : sCP.split(" "))
        {
          sFilename = new File(fiLibDir, sCPEntry).getAbsolutePath();
          sbCP.append(sFilename);
          sbCP.append(File.pathSeparatorChar);

          // A jar listed in the manifest is removed from the additional files, so it is not listed
          // twice.
          liAdditionalFiles.remove(sFilename);
        }

        sbCP.append(fiVisionX.getAbsolutePath());
      }
      catch (Exception e)
      {
        // nothing can be done, no useful output expected
      }
      finally
      {
        CommonUtil.close(jarFile);
      }

      String sCP;

      // The loader jar entry of the original classpath is replaced by the expanded list, checking
      // both separator styles, e.g. "lib/visionxloader.jar" becomes "<lib>/a.jar:...".
      if (sInitClassPath.equals("Java/visionxloader.jar"))
      {
        sCP = sInitClassPath.replace("Java/visionxloader.jar", sbCP.toString());
      }
      else
      {
        sCP = sInitClassPath.replace("lib\\visionxloader.jar", sbCP.toString()).replace("lib/visionxloader.jar", sbCP.toString());
      }

      // Only the property changes; class loading still goes through uclApp.
      System.setProperty("java.class.path", sCP);

      if (!liAdditionalFiles.isEmpty())
      {
        sbCP.setLength(0);

        for (String sCPEntry : liAdditionalFiles)
        {
          sbCP.append(sCPEntry);
          sbCP.append(File.pathSeparatorChar);
        }

        // The additional property lists the remaining jars, each followed by the path separator.
        System.setProperty("java.class.path.additional", sbCP.toString());
      }

      // uclApp covers every jar that was found, and its parent is uclBase when one exists.
      uclApp = new URLClassLoader(liCPFiles.toArray(new URL[liCPFiles.size()]), (uclBase != null ? uclBase : Preloader.class.getClassLoader()));

      try
      {
        // The arguments are kept so restart can start the launcher again with them.
        sArguments = pArguments;

        // Initializing through uclApp makes the launcher and its dependencies load from the found
        // jars.
        Class<?> clDesktopLauncher = Class.forName("com.obnodor.visionx.DesktopLauncher", true, uclApp);

        Method mPreMain = clDesktopLauncher.getMethod("preMain", String[].class, ClassLoader.class);

        // preMain gets the arguments and the loader before getInstance is called.
        mPreMain.invoke(null, new Object[] {pArguments, uclApp});

        Method mGetInstance = clDesktopLauncher.getDeclaredMethod("getInstance");

        //initialize the desktop launcher
        oDesktopLauncher = mGetInstance.invoke(null);

        Method mPutObject = clDesktopLauncher.getDeclaredMethod("putObject", String.class, Object.class);

        // Registering this instance under "PRELOADER" lets the launcher reach restart and
        // getLoader.
        mPutObject.invoke(oDesktopLauncher, "PRELOADER", this);
      }
      catch (Exception e)
      {
        // Clearing these fields after a failed start makes restart do nothing.
        oDesktopLauncher = null;
        sArguments = null;

        if (e instanceof RuntimeException)
        {
          throw (RuntimeException)e;
        }

        throw new RuntimeException(e);
      }
    }

    /**
     * Restarts the application with a new application classloader.
     *
     * @throws Exception in case an exception happens
     */
    public void restart() throws Exception
    {
      if (oDesktopLauncher != null)
      {
        // A separate thread is used because invokeAndWait can't be called from the event dispatch
        // thread, which may be the caller.
        new Thread(new Runnable()
          {
            @Override
            public void run()
            {
              Thread.currentThread().setContextClassLoader(uclApp);

              try
              {
                SwingUtilities.invokeAndWait(new Runnable()
                  {
                    @Override
                    public void run()
                    {
                      try
                      {
                        //close but don't exit
                        Method mClose = oDesktopLauncher.getClass().getMethod("closeNoExit");

                        mClose.invoke(oDesktopLauncher);

                        // The old loader is closed and the context loader cleared, so the next
                        // start builds a fresh uclApp; uclBase is reused.
                        if (uclApp != null)
                        {
                          uclApp = (URLClassLoader)CommonUtil.close(uclApp);

                          Thread.currentThread().setContextClassLoader(null);
                        }

                        // Garbage collection is requested before checkUpdate replaces jars that
                        // the old loader held.
                        System.gc();

                        checkUpdate();

                        // The same saved arguments are passed again; a new launcher instance
                        // registers this Preloader again.
                        startDesktopLauncher(sArguments);
                      }
                      catch (Exception e)
                      {
                        e.printStackTrace();
                      }
                    }
                  });
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
            }
        }).start();
      }
    }

    /**
     * Gets the <code>URLClassLoader</code>.
     *
     * @return the current classloader
     */
    public URLClassLoader getLoader()
    {
        // Returns the loader of the launcher that is currently running, which restart replaces.
        return uclApp;
    }

}   // Preloader
