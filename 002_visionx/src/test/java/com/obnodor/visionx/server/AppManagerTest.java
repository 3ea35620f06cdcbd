/*
 * Builds a throwaway program home in a JUnit temporary folder and checks which applications
 * AppManager lists and how it compiles them. Before each test the home and applications system
 * properties are pointed at the folder, and after each test they are cleared. These properties are
 * visible to every test in the same JVM, so the clearing keeps later tests from reading this home.
 * Each test lays out its folders with createApplication, then calls AppManager or Configuration
 * and checks the files and names that result.
 */
package com.obnodor.visionx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.config.Configuration.ApplicationListOption;

/**
 * Tests how the applications are found and built.
 */
public class AppManagerTest
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the program's home. */
	@TempDir
	Path home;

	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * Points the configuration at the temporary home and its applications folder.
	 */
	@BeforeEach
	public void setUp()
	{
		// The temporary folder is new for every test, so the home has to be set again each time.
		// The applications folder is apps below it, and createApplication fills it.
		System.setProperty(Configuration.PROPERTY_HOME, home.toString());
		System.setProperty(Configuration.PROPERTY_APPLICATIONS, home.resolve("apps").toString());
	}

	/**
	 * Restores the configuration.
	 */
	@AfterEach
	public void tearDown()
	{
		// System properties outlive the test instance, so both are removed here.
		System.clearProperty(Configuration.PROPERTY_HOME);
		System.clearProperty(Configuration.PROPERTY_APPLICATIONS);
	}

	/**
	 * The applications folder and the included external applications are listed, VisionX's own
	 * zone, folders without config.xml and excluded applications are not.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testListApplications() throws Exception
	{
		// This folder lies under rad/apps, the program's own zone. It has a config.xml but must
		// still be missing from the listed names.
		createApplication("rad/apps/visionx");
		createApplication("apps/first");
		createApplication("apps/second");
		// A folder without config.xml, which the listing has to skip.
		Files.createDirectories(home.resolve("apps/nothing"));
		createApplication("external/third");
		createApplication("external/fourth");
		// apps.xml adds the external folder as another location and excludes fourth from it. So of
		// the two external applications only third is expected.
		Files.writeString(home.resolve("rad/server/apps.xml"),
				"<apps><dir location=\"" + home.resolve("external") + "\"><exclude name=\"fourth\"/></dir></apps>");

		// The returned list is mutable. visionx is appended by hand, so the assertion proves that
		// the listing itself returned exactly first, second and third, in that order.
		List<String> liNames = AppManager.listApplicationNames(ApplicationListOption.Visible);
		liNames.add("visionx");

		assertEquals(List.of("first", "second", "third", "visionx"), liNames);
		// visionx still counts as an application even though it is not in the visible list.
		assertTrue(Configuration.isApplication("visionx"));
		assertTrue(Configuration.isExternalApplication("third"));
		assertFalse(Configuration.isApplication("fourth"));
		// An external application's zone directory is its own folder in the external location, not
		// a folder below apps.
		assertEquals(home.resolve("external/third").toFile(), AppManager.getInstance("third").getApplicationZone().getDirectory());
	}

	/**
	 * A build compiles the sources against the program's class path; an error is logged, not
	 * thrown.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testBuild() throws Exception
	{
		createApplication("apps/first");
		// This source extends com.obnodor.visionx.Session, so it compiles only if the build uses
		// the program's class path.
		Files.createDirectories(home.resolve("apps/first/src.server/demo"));
		Files.writeString(home.resolve("apps/first/src.server/demo/Session.java"),
				"package demo; public class Session extends com.obnodor.visionx.Session {}");
		createApplication("apps/second");
		Files.createDirectories(home.resolve("apps/second/src.client"));
		// A syntax error. The build of second must log it and return rather than throw, or the
		// test would stop at the second build call.
		Files.writeString(home.resolve("apps/second/src.client/Broken.java"), "class Broken { int i = ; }");

		AppManager.getInstance("first").build();
		AppManager.getInstance("second").build();

		// Compiled server classes land in work/server and keep their package folders.
		assertTrue(new File(home.toFile(), "apps/first/work/server/demo/Session.class").isFile());
		// After the failing build, work/.built must not exist in second.
		assertFalse(new File(home.toFile(), "apps/second/work/.built").exists());
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Creates an application folder with an empty config.xml.
	 *
	 * @param pPath the folder below the home
	 * @throws Exception if creating fails
	 */
	private void createApplication(String pPath) throws Exception
	{
		// rad/server is created on every call, so tests can write rad/server/apps.xml straight
		// away.
		Files.createDirectories(home.resolve(pPath));
		Files.createDirectories(home.resolve("rad/server"));
		Files.writeString(home.resolve(pPath + "/config.xml"), "<application/>");
	}

}	// AppManagerTest
