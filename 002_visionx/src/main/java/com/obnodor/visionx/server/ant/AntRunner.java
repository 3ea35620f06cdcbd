/*
 * Runs one target of an Ant build file inside the running JVM through Ant's Project API, with the
 * build output going to the console. A runner holds the build file and, optionally, an application
 * name. Each execute builds a fresh Project, sets the base folder and the user properties, parses
 * the file and runs the target. It keeps that project so that getProperty can read its results
 * afterwards. The static helpers locate build files in VisionX's resources folder and create
 * temporary folders.
 */
package com.obnodor.visionx.server.ant;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

import com.obnodor.visionx.server.AppManager;

/**
 * The {@link AntRunner} runs a target of an Ant build file with Apache Ant. For an application,
 * the properties <code>application.name</code> and <code>application.dir</code> are set.
 */
public class AntRunner
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** The build file. */
	private File fiBuildFile;

	/** The application name or <code>null</code>. */
	private String sApplicationName;

	/** The project of the last run. */
	private Project project;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a runner for a build file.
	 *
	 * @param pBuildFile the build file
	 */
	public AntRunner(File pBuildFile)
	{
		// Without an application name, execute sets neither application.name nor application.dir.
		this(null, pBuildFile);
	}

	/**
	 * Creates a runner for a build file that works on an application.
	 *
	 * @param pApplicationName the application name
	 * @param pBuildFile the build file
	 */
	public AntRunner(String pApplicationName, File pBuildFile)
	{
		sApplicationName = pApplicationName;
		fiBuildFile = pBuildFile;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets a build file of VisionX's resources.
	 *
	 * @param pName the file name, e.g. <code>deployment.xml</code>
	 * @return the file in the resources folder of VisionX
	 */
	public static File getResourceFile(String pName)
	{
		return new File(AppManager.getVisionX().getResourcesDir(), pName);
	}

	/**
	 * Creates a new temporary folder, e.g. to unpack an archive.
	 *
	 * @return the folder
	 * @throws IOException if it can't be created
	 */
	public static File createOutputDirectory() throws IOException
	{
		// Each call creates a new folder under the system temp folder, with a name starting with
		// "visionx"; nothing here deletes it, so the caller owns it.
		return Files.createTempDirectory("visionx").toFile();
	}

	/**
	 * Runs a target with the folder of the build file as base folder.
	 *
	 * @param pTarget the target
	 * @throws Exception if the build fails
	 */
	public void execute(String pTarget) throws Exception
	{
		execute(pTarget, null);
	}

	/**
	 * Runs a target.
	 *
	 * @param pTarget the target
	 * @param pBaseDir the base folder, or <code>null</code> for the folder of the build file
	 * @throws Exception if the build fails
	 */
	public void execute(String pTarget, File pBaseDir) throws Exception
	{
		DefaultLogger logger = new DefaultLogger();
		// With MSG_INFO, the build's info, warning and error messages reach System.out and
		// System.err, while verbose and debug messages are dropped.
		logger.setMessageOutputLevel(Project.MSG_INFO);
		logger.setOutputPrintStream(System.out);
		logger.setErrorPrintStream(System.err);

		project = new Project();
		project.addBuildListener(logger);
		// init has to come before the properties are set and the file is parsed, because it loads
		// Ant's core tasks and the system properties into the project.
		project.init();

		if (pBaseDir != null)
		{
			// This is set before configureProject; when it is left unset, the basedir of the build
			// file's project element applies, or else the build file's own folder.
			project.setBasedir(pBaseDir.getAbsolutePath());
		}

		if (sApplicationName != null)
		{
			// User properties are set before the file is parsed, so property tasks inside the
			// build file cannot override them.
			project.setUserProperty("application.name", sApplicationName);
			project.setUserProperty("application.dir", AppManager.getInstance(sApplicationName).getApplicationZone().getDirectory().getAbsolutePath());
		}

		// ant.file lets the build file refer to its own absolute path.
		project.setUserProperty("ant.file", fiBuildFile.getAbsolutePath());
		ProjectHelper.configureProject(project, fiBuildFile);

		// A failing target throws out of execute, but project still refers to this run, so
		// getProperty reads what the build set before it failed.
		project.executeTarget(pTarget);
	}

	/**
	 * Gets a property of the last run.
	 *
	 * @param pName the property name
	 * @return the value or <code>null</code>
	 */
	public String getProperty(String pName)
	{
		// Before the first execute there is no project, so every property reads as null.
		return project == null ? null : project.getProperty(pName);
	}

}	// AntRunner
