/*
 * Drives the loader end to end against a temporary install folder. install() builds
 * lib/visionxloader.jar from the compiled loader classes and the build's manifest, with Preloader
 * as Main-Class. runPreloader and runPreloaderOn start that jar in a child JVM with user.home and
 * os.name overridden, and return its merged output for the assertions. Tests lay out files with
 * write(), and compileJar() turns a tiny class of the loader's package into a jar under lib, so
 * the child process finds a handover target. The server test instead calls TomcatLoader.main
 * inside this JVM and restores the thread's context class loader afterwards, because the handover
 * replaces it.
 */
package com.obnodor.visionx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obnodor.util.type.ResourceUtil;

/**
 * Tests the loader's jobs on a temporary install folder: the update install with its
 * rollback, the desktop hand-over and the server hand-over.
 */
public class LoaderTest
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the temporary folder. */
	@TempDir
	Path tempDir;

	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * The pool is copied over the install, removals are done, the loader jar is not
	 * taken, the pool is renamed and the backups are removed. A ".done_" marker only
	 * cleans up.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testUpdateInstall() throws Exception
	{
		File fiHome = install();
		write(fiHome, "conf/x.txt", "old");
		write(fiHome, "gone.txt", "old");
		write(fiHome, "update/conf/x.txt", "new");
		write(fiHome, "update/lib/ext/new.jar", "new");
		// A pool entry whose name starts with '-' makes the loader delete the install file of that
		// name, as the assertion on gone.txt checks.
		write(fiHome, "update/-gone.txt", "");
		// A pool copy of the loader jar must not replace the running one; the check below passes
		// only while the jar is longer than the 6 bytes of "broken".
		write(fiHome, "update/lib/visionxloader.jar", "broken");

		String sOutput = runPreloader(fiHome);

		assertTrue(sOutput.contains("Update successful!"), sOutput);
		assertEquals("new", read(fiHome, "conf/x.txt"));
		assertEquals("new", read(fiHome, "lib/ext/new.jar"));
		// The replaced file leaves no ".old" backup, and the pool folder itself is gone.
		assertFalse(new File(fiHome, "gone.txt").exists());
		assertFalse(new File(fiHome, "conf/x.txt.old").exists());
		assertFalse(new File(fiHome, "update").exists());
		assertTrue(new File(fiHome, "lib/visionxloader.jar").length() > 6);
		// Exactly one folder whose name matches the update_ pattern may exist; it is the renamed
		// pool.
		assertEquals(1, fiHome.list((d, n) -> n.matches("update_\\d\\d_\\d\\d_\\d{4}_\\d+")).length);

		// A pool holding a ".done_" marker is not installed, so "newer" never reaches conf/x.txt.
		// The second run only removes the pool, which is why no success line is printed.
		write(fiHome, "update/.done_01_01_2026", "");
		write(fiHome, "update/conf/x.txt", "newer");

		sOutput = runPreloader(fiHome);

		assertFalse(sOutput.contains("Update successful!"), sOutput);
		assertEquals("new", read(fiHome, "conf/x.txt"));
		assertFalse(new File(fiHome, "update").exists());
	}

	/**
	 * A copy that fails restores the replaced and the removed files and removes the new ones.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testUpdateRollback() throws Exception
	{
		File fiHome = install();
		write(fiHome, "a.txt", "a");
		write(fiHome, "b.txt", "b");
		// the target "d" is a file, so the copy of d/f.txt fails
		write(fiHome, "d", "file");
		// The pool asks for a.txt to be removed, for b.txt to be replaced and for a new folder n
		// to be added; all three must be undone once the copy into "d" fails.
		write(fiHome, "update/-a.txt", "");
		write(fiHome, "update/b.txt", "new b");
		write(fiHome, "update/d/f.txt", "f");
		write(fiHome, "update/n/c.txt", "c");

		String sOutput = runPreloader(fiHome);

		assertFalse(sOutput.contains("Update successful!"), sOutput);
		assertEquals("a", read(fiHome, "a.txt"));
		assertEquals("b", read(fiHome, "b.txt"));
		// No ".old" backup is left behind after the rollback, and the pool folder stays in place.
		assertFalse(new File(fiHome, "a.txt.old").exists());
		assertFalse(new File(fiHome, "b.txt.old").exists());
		assertFalse(new File(fiHome, "n").exists());
		assertTrue(new File(fiHome, "update").exists());
	}

	/**
	 * In a macOS bundle, whose lib folder is named "Java", a pool folder below lib is installed
	 * below Java.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testMacBundleUpdate() throws Exception
	{
		File fiHome = install();
		// With lib renamed to Java and os.name set to Mac OS X, the pool's "lib/ext/new.jar" must
		// end up as "Java/ext/new.jar".
		new File(fiHome, "lib").renameTo(new File(fiHome, "Java"));
		write(fiHome, "update/lib/ext/new.jar", "new");

		String sOutput = runPreloaderOn(fiHome, "Java", "Mac OS X");

		assertTrue(sOutput.contains("Update successful!"), sOutput);
		assertEquals("new", read(fiHome, "Java/ext/new.jar"));
	}

	/**
	 * The class path is rewritten from the visionx.jar manifest, the additional class
	 * path is set and the DesktopLauncher of lib gets the arguments and the Preloader.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testDesktopHandOver() throws Exception
	{
		File fiHome = install();
		File fiLib = new File(fiHome, "lib");

		// The compiled launcher prints its arguments, both class path properties, and whether its
		// class loader differs from Preloader's. Its putObject is the last call the loader makes,
		// so all three values are printed by then.
		compileJar(new File(fiLib, "launcher.jar"), "DesktopLauncher",
		           "public class DesktopLauncher { "
		           + "public static void preMain(String[] a, ClassLoader l) { System.out.println(\"ARGS=\" + String.join(\",\", a)); } "
		           + "public static Object getInstance() { return new DesktopLauncher(); } "
		           + "public void putObject(String k, Object o) { System.out.println(\"CP=\" + System.getProperty(\"java.class.path\")); "
		           + "System.out.println(\"ADD=\" + System.getProperty(\"java.class.path.additional\")); "
		           + "System.out.println(\"PUT=\" + k + \":\" + o.getClass().getSimpleName() + \":\" + (getClass().getClassLoader() != Preloader.class.getClassLoader())); } }");

		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, "a.jar");
		// visionx.jar is empty apart from a manifest whose Class-Path names a.jar. The loader
		// rebuilds java.class.path from this manifest.
		new JarOutputStream(new FileOutputStream(new File(fiLib, "visionx.jar")), manifest).close();
		write(fiHome, "lib/a.jar", "");
		// addon.x.jar must not reach the additional class path, as the assertion below checks.
		write(fiHome, "lib/addon.x.jar", "");

		String sOutput = runPreloader(fiHome, "p1", "p2");

		assertTrue(sOutput.contains("ARGS=p1,p2"), sOutput);
		// The expected class path is the manifest's a.jar followed by visionx.jar itself, both as
		// absolute paths joined by the platform separator.
		assertTrue(sOutput.contains("CP=" + new File(fiLib, "a.jar").getAbsolutePath() + File.pathSeparator + new File(fiLib, "visionx.jar").getAbsolutePath()), sOutput);
		// Only the text between "ADD=" and "PUT=" is searched, so jars named on the class path
		// line don't satisfy these checks.
		String sAdditional = sOutput.substring(sOutput.indexOf("ADD="), sOutput.indexOf("PUT="));
		assertTrue(sAdditional.contains(new File(fiLib, "launcher.jar").getAbsolutePath()), sAdditional);
		// a.jar is already on the class path, so it must not show up again as an entry of the
		// additional path.
		assertFalse(sAdditional.contains("a.jar" + File.pathSeparator), sAdditional);
		assertFalse(sAdditional.contains("addon.x.jar") || sAdditional.contains("visionxloader.jar"), sAdditional);
		// The Preloader is put under the key PRELOADER, and "true" shows that the launcher was
		// loaded by a class loader other than Preloader's.
		assertTrue(sOutput.contains("PUT=PRELOADER:Preloader:true"), sOutput);
	}

	/**
	 * On Linux the desktop start names the window class "VisionX": the loader jar opens the
	 * toolkit to the loader.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testWindowClass() throws Exception
	{
		File fiHome = install();

		// awtAppClassName is a private toolkit field. setAccessible succeeds only if the toolkit's
		// package is opened to this code, so any "Exception" in the output fails the test.
		compileJar(new File(fiHome, "lib/launcher.jar"), "DesktopLauncher",
		           "public class DesktopLauncher { public static void preMain(String[] a, ClassLoader l) {} "
		           + "public static Object getInstance() throws Exception { java.awt.Toolkit tk = java.awt.Toolkit.getDefaultToolkit(); "
		           + "java.lang.reflect.Field f = tk.getClass().getDeclaredField(\"awtAppClassName\"); f.setAccessible(true); "
		           + "System.out.println(\"CLASS=\" + f.get(tk)); return new DesktopLauncher(); } "
		           + "public void putObject(String k, Object o) {} }");

		String sOutput = runPreloader(fiHome);

		assertTrue(sOutput.contains("CLASS=VisionX") && !sOutput.contains("Exception"), sOutput);
	}

	/**
	 * TomcatLoader hands over to TomcatStarter with a class loader over the top-level
	 * jars of lib (without the loader jar) and all jars of conf/lib.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testServerHandOver() throws Exception
	{
		// The server handover needs no loader manifest, so the temp folder is used as the home
		// directly.
		File fiHome = tempDir.toFile();

		// The starter runs in this JVM, so it hands its two arguments, the loader it got and the
		// thread's context loader back through a system property.
		compileJar(new File(fiHome, "lib/starter.jar"), "TomcatStarter",
		           "public class TomcatStarter { public static void preMain(String[] a, ClassLoader l) { "
		           + "System.getProperties().put(\"test.tomcat\", java.util.Arrays.asList(a[0], a[1], l, Thread.currentThread().getContextClassLoader())); } }");
		write(fiHome, "lib/visionxloader.jar", "");
		// deep.jar sits below a subfolder of lib, so it must be left out; extra.jar in a subfolder
		// of conf/lib must be taken, because conf/lib is searched to any depth.
		write(fiHome, "lib/sub/deep.jar", "");
		write(fiHome, "conf/lib/sub/extra.jar", "");

		ClassLoader clContext = Thread.currentThread().getContextClassLoader();

		try
		{
			TomcatLoader.main(new String[] {"start", fiHome.getAbsolutePath()});
		}
		finally
		{
			// Restores the context class loader that the handover replaced, so later tests in this
			// JVM are not affected.
			Thread.currentThread().setContextClassLoader(clContext);
		}

		// Removing the property keeps the list from leaking into other tests.
		List<?> liCall = (List<?>)System.getProperties().remove("test.tomcat");

		assertEquals("start", liCall.get(0));
		assertEquals(fiHome.getAbsolutePath(), liCall.get(1));
		// The loader given to preMain is also the thread's context loader at that moment.
		assertEquals(liCall.get(2), liCall.get(3));

		String sUrls = Arrays.toString(((URLClassLoader)liCall.get(2)).getURLs());

		assertTrue(sUrls.contains("starter.jar") && sUrls.contains("extra.jar"), sUrls);
		// The loader jar and the nested lib jar must both be missing from the URLs.
		assertFalse(sUrls.contains("visionxloader.jar") || sUrls.contains("deep.jar"), sUrls);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Creates an install folder with the loader jar in lib, its manifest as the build writes it.
	 *
	 * @return the install folder
	 * @throws Exception if it fails
	 */
	private File install() throws Exception
	{
		File fiHome = tempDir.resolve("home").toFile();
		// The folder of the compiled loader classes, found through Preloader's own class file.
		File fiClasses = new File(ResourceUtil.getLocationForClass(ResourceUtil.getFqClassName(Preloader.class)));
		// The compiled FileSearch class is not copied into the jar. Its location goes onto the
		// manifest Class-Path as a URI, so the child JVM can load it from there.
		File fiStubs = new File(ResourceUtil.getLocationForClass("/com/obnodor/util/FileSearch.class"));

		Manifest manifest;

		// The build's manifest is reused so its other attributes reach the test jar. Main-Class
		// and Class-Path are overwritten after reading it.
		try (FileInputStream fis = new FileInputStream(new File(fiClasses, "META-INF/MANIFEST.MF")))
		{
			manifest = new Manifest(fis);
		}

		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Preloader.class.getName());
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, fiStubs.toURI().toString());

		fiHome.mkdirs();
		new File(fiHome, "lib").mkdirs();

		try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(new File(fiHome, "lib/visionxloader.jar")), manifest))
		{
			// Only the entries directly in com/obnodor/visionx are copied, each under the same
			// name, so the jar has exactly the loader's package.
			for (File fiClass : new File(fiClasses, "com/obnodor/visionx").listFiles())
			{
				jos.putNextEntry(new JarEntry("com/obnodor/visionx/" + fiClass.getName()));
				jos.write(Files.readAllBytes(fiClass.toPath()));
			}
		}

		return fiHome;
	}

	/**
	 * Runs the Preloader in its own process from the install folder, as the desktop start does.
	 *
	 * @param pHome the install folder
	 * @param pArgs the arguments
	 * @return the output
	 * @throws Exception if it fails
	 */
	private String runPreloader(File pHome, String... pArgs) throws Exception
	{
		// The loader jar is run from lib with the real os.name, so only the Mac test changes the
		// folder name or the platform.
		return runPreloaderOn(pHome, "lib", System.getProperty("os.name"), pArgs);
	}

	/**
	 * Runs the Preloader of a lib folder in its own process from the install folder, on the
	 * named operating system.
	 *
	 * @param pHome the install folder
	 * @param pLibDir the name of the folder that holds the loader jar
	 * @param pOsName the name of the operating system
	 * @param pArgs the arguments
	 * @return the output
	 * @throws Exception if it fails
	 */
	private String runPreloaderOn(File pHome, String pLibDir, String pOsName, String... pArgs) throws Exception
	{
		// The child is the same JDK's java binary. user.home points into the temp folder, so
		// nothing the loader writes there reaches the real home. The jar path is relative because
		// the process runs with the install folder as its working directory.
		List<String> liCommand = new java.util.ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getAbsolutePath(),
				"-Duser.home=" + tempDir.toAbsolutePath(), "-Dos.name=" + pOsName, "-jar", pLibDir + "/visionxloader.jar"));
		liCommand.addAll(Arrays.asList(pArgs));

		// Merging stderr into stdout puts stack traces into the returned text, where the
		// assertions print and search them.
		Process process = new ProcessBuilder(liCommand).directory(pHome).redirectErrorStream(true).start();

		// All output is read before waitFor, so a child that writes a lot cannot block on a full
		// pipe.
		String sOutput = new String(process.getInputStream().readAllBytes());
		process.waitFor();

		return sOutput;
	}

	/**
	 * Compiles one class of the package com.obnodor.visionx into a jar.
	 *
	 * @param pJar the jar
	 * @param pName the simple class name
	 * @param pBody the class source without its package
	 * @throws Exception if it fails
	 */
	private void compileJar(File pJar, String pName, String pBody) throws Exception
	{
		File fiSource = tempDir.resolve("src/com/obnodor/visionx/" + pName + ".java").toFile();
		fiSource.getParentFile().mkdirs();
		// The package declaration is prepended, so callers pass only the class body. A second call
		// for the same name overwrites the source.
		Files.writeString(fiSource.toPath(), "package com.obnodor.visionx; " + pBody);

		File fiOut = tempDir.resolve("out").toFile();
		fiOut.mkdirs();
		// The test JVM's class path is given to javac, so bodies may refer to Preloader. A result
		// other than 0 means compilation failed.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"),
		                                                         "-d", fiOut.getAbsolutePath(), fiSource.getAbsolutePath()));

		pJar.getParentFile().mkdirs();

		// The jar gets no manifest and a single class entry under the package path.
		try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(pJar)))
		{
			jos.putNextEntry(new JarEntry("com/obnodor/visionx/" + pName + ".class"));
			jos.write(Files.readAllBytes(new File(fiOut, "com/obnodor/visionx/" + pName + ".class").toPath()));
		}
	}

	/**
	 * Writes a text file, with its folders.
	 *
	 * @param pHome the base folder
	 * @param pPath the relative path
	 * @param pText the text
	 * @throws Exception if it fails
	 */
	private static void write(File pHome, String pPath, String pText) throws Exception
	{
		File fiFile = new File(pHome, pPath);
		// Parent folders are created first, so paths such as "update/lib/ext/new.jar" can be
		// written in one call.
		fiFile.getParentFile().mkdirs();
		Files.writeString(fiFile.toPath(), pText);
	}

	/**
	 * Reads a text file.
	 *
	 * @param pHome the base folder
	 * @param pPath the relative path
	 * @return the text
	 * @throws Exception if it fails
	 */
	private static String read(File pHome, String pPath) throws Exception
	{
		// Fails with an exception if the file is missing, which fails the calling test.
		return Files.readString(new File(pHome, pPath).toPath());
	}

}	// LoaderTest
