/*
 * Starts one embedded Tomcat for the whole class and sends real HTTP requests to it with the JDK
 * HttpClient. The home is a temporary tree: the shipped distribution folder is copied into it,
 * then a few application files are written by hand. Every test reads the port from the shared
 * static server, so setUp must finish before any test runs. tearDown stops and destroys that
 * server and clears the system properties that pointed the configuration at the temporary home.
 * One test briefly sets the port property to the port already taken, so that a second start fails.
 */
package com.obnodor.visionx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obnodor.rad.server.config.Configuration;

/**
 * Tests the web part as the server start serves it: the shipped web.xml over a home with two
 * applications, on a free port of 127.0.0.1.
 */
public class TomcatStarterTest
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the program's home. */
	@TempDir
	static Path home;

	/** the server. */
	private static Tomcat tomcat;

	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * Lays out the home from the shipped files, adds the applications <code>demo</code> (with its
	 * own React UI) and <code>plain</code> (without) and starts the server.
	 *
	 * @throws Exception if starting fails
	 */
	@BeforeAll
	public static void setUp() throws Exception
	{
		// This relative path is resolved against the working directory, so the test only works
		// when run from the module folder that contains src/main/dist; otherwise Files.walk throws
		// NoSuchFileException.
		Path dist = Path.of("src/main/dist");

		// Files.walk holds directory handles open until its stream is closed, so the stream is
		// used in try-with-resources.
		try (Stream<Path> files = Files.walk(dist))
		{
			// Casting the method reference to Iterable lets the stream drive an enhanced for loop,
			// so the checked IOException from Files.copy can pass straight out of setUp, which a
			// forEach lambda would not allow. Directories are filtered out because they are
			// created on demand below.
			for (Path file : (Iterable<Path>)files.filter(Files::isRegularFile)::iterator)
			{
				// Mirrors the dist layout in the home: for example, src/main/dist/a/b.txt becomes
				// home/a/b.txt.
				Path target = home.resolve(dist.relativize(file).toString());

				// Does nothing when the folder already exists, so files that share a parent are
				// fine.
				Files.createDirectories(target.getParent());
				// Without options, copy fails if the target exists; the class-level TempDir starts
				// empty, so each file is copied once.
				Files.copy(file, target);
			}
		}

		// demo gets its own ui folder and app.json, but plain gets only a config.xml. This
		// difference is what lets testReactPreview see plain fall back to the shared UI.
		write("apps/demo/config.xml", "<application/>");
		write("apps/demo/WebContent/ui/index.html", "demo ui");
		write("apps/demo/WebContent/ui/assets/config/app.json", "{\"theme\":\"dark\"}");
		write("apps/plain/config.xml", "<application/>");
		// Each UI folder has its own body ("demo ui", "shared ui", "dev ui"), so the assertions
		// can tell which folder answered a request.
		write("rad/apps/visionx/WebContent/ui/index.html", "shared ui");
		write("rad/apps/visionx/WebContent/ui_dev/index.html", "dev ui");

		// These are set before the start and cleared in tearDown. System properties are shared by
		// the whole JVM, so they also reach any other class running in it.
		System.setProperty(Configuration.PROPERTY_HOME, home.toString());
		System.setProperty(Configuration.PROPERTY_APPLICATIONS, home.resolve("apps").toString());

		// No port property is set, so the server binds a free port, as testStart checks. The
		// returned instance is kept for all tests.
		tomcat = TomcatStarter.start(home.toFile(), TomcatStarter.class.getClassLoader());
	}

	/**
	 * Stops the server and restores the configuration.
	 *
	 * @throws Exception if stopping fails
	 */
	@AfterAll
	public static void tearDown() throws Exception
	{
		// Stop first, then destroy; destroy releases the connector after it has stopped.
		tomcat.stop();
		tomcat.destroy();

		// The properties are cleared, not restored, so any value they held before setUp is lost.
		System.clearProperty(Configuration.PROPERTY_HOME);
		System.clearProperty(Configuration.PROPERTY_APPLICATIONS);
	}

	/**
	 * Without a port setting the server takes a free port and serves the static files there.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testStart() throws Exception
	{
		// VisionX.png comes from the copied dist files, not from anything written in setUp.
		HttpResponse<String> response = get("/VisionX.png");

		// A positive value shows that a real port was bound.
		assertTrue(tomcat.getConnector().getLocalPort() > 0);
		assertEquals(200, response.statusCode());
		// The whole header value is compared, so a charset suffix would fail this check.
		assertEquals("image/png", response.headers().firstValue("Content-Type").get());
	}

	/**
	 * The React preview forwards to the application's UI folder, else to the shared one, and dev
	 * requests to the dev UI; app.json of an application gains the designer settings; other
	 * requests under the filter are refused.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testReactPreview() throws Exception
	{
		// The segment after /app/ui/ picks the application; demo has its own ui folder.
		assertEquals("demo ui", get("/app/ui/demo/index.html").body());
		// plain has no ui folder, so the answer comes from rad/apps/visionx/WebContent/ui.
		assertEquals("shared ui", get("/app/ui/plain/index.html").body());
		// demo has no ui_dev folder of its own, so dev requests always reach the shared dev UI.
		assertEquals("dev ui", get("/app/ui_dev/demo/index.html").body());
		// A path without an application segment is answered with 400.
		assertEquals(400, get("/app/ui").statusCode());

		// Parsing into a generic Map makes key order and spacing irrelevant; JSON booleans arrive
		// as Boolean.
		Map<?, ?> json = new ObjectMapper().readValue(get("/app/ui/demo/assets/config/app.json").body(), Map.class);

		// The file's own key survives, and the three keys checked next are added by the server.
		assertEquals("dark", json.get("theme"));
		assertEquals(Boolean.TRUE, json.get("useDesigner"));
		assertEquals(Boolean.FALSE, json.get("payloadCompress"));
		assertEquals("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/services/rest/visionx/_admin/reactUIDesignerUpload?appname=demo",
				json.get("designerUploadUrl"));
	}

	/**
	 * A start on a port in use ends with the error.
	 */
	@Test
	public void testStartOnTakenPort()
	{
		// Points the port setting at the port the running server already holds, so a second start
		// cannot bind it.
		System.setProperty(TomcatStarter.PROPERTY_PORT, String.valueOf(tomcat.getConnector().getLocalPort()));

		try
		{
			// The failed bind must surface as a LifecycleException, not as a returned server.
			assertThrows(LifecycleException.class, () -> TomcatStarter.start(home.toFile(), TomcatStarter.class.getClassLoader()));
		}
		finally
		{
			// The property is cleared in finally, so it cannot leak into later starts even if the
			// assertion fails.
			System.clearProperty(TomcatStarter.PROPERTY_PORT);
		}
	}

	/**
	 * The folder URL of a preview serves its entry page.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testReactPreviewEntryPage() throws Exception
	{
		// A folder URL with a trailing slash serves the same index.html body as the explicit file
		// path.
		assertEquals("demo ui", get("/app/ui/demo/").body());
		assertEquals("shared ui", get("/app/ui/plain/").body());
	}

	/**
	 * A reload of app.json with the validators of the first answer gets the rewritten JSON again.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testReactPreviewReload() throws Exception
	{
		// The first answer supplies the ETag and Last-Modified validators.
		HttpResponse<String> first = get("/app/ui/demo/assets/config/app.json");
		// A validator missing from the first answer is passed as null, and get then leaves that
		// header out.
		HttpResponse<String> reload = get("/app/ui/demo/assets/config/app.json",
				"If-None-Match", first.headers().firstValue("ETag").orElse(null),
				"If-Modified-Since", first.headers().firstValue("Last-Modified").orElse(null));

		// The expected body is the rewritten JSON, so a 304 reply with an empty body would fail
		// here and in the equality below.
		assertEquals(200, reload.statusCode());
		assertEquals(first.body(), reload.body());
		// Checks the compact serialisation exactly, with no space after the colon; the response
		// body is the failure message.
		assertTrue(reload.body().contains("\"useDesigner\":true"), reload.body());
	}

	/**
	 * The Flutter application overview stops at the Mobile licence check.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testFlutterOverview() throws Exception
	{
		// This request goes to the Flutter side under /mobile.
		HttpResponse<String> response = get("/mobile/assets/assets/config/app.conf.json");

		// A 500 whose body mentions Mobile shows that the licence check stopped the request.
		assertEquals(500, response.statusCode());
		assertTrue(response.body().contains("Mobile"), response.body());
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Writes a file below the home.
	 *
	 * @param pPath the path below the home
	 * @param pContent the content
	 * @throws Exception if writing fails
	 */
	private static void write(String pPath, String pContent) throws Exception
	{
		// The parent folders are created first; writeString writes UTF-8 and overwrites an
		// existing file.
		Files.createDirectories(home.resolve(pPath).getParent());
		Files.writeString(home.resolve(pPath), pContent);
	}

	/**
	 * Requests a path from the server.
	 *
	 * @param pPath the path
	 * @param pHeaders the request headers as name and value, a header without value is left out
	 * @return the response
	 * @throws Exception if the request fails
	 */
	private static HttpResponse<String> get(String pPath, String... pHeaders) throws Exception
	{
		// The port is read on each call, so the helper always targets the running server.
		HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + pPath));

		// pHeaders is read as name/value pairs; an odd length throws
		// ArrayIndexOutOfBoundsException at i + 1.
		for (int i = 0; i < pHeaders.length; i += 2)
		{
			// A null value drops the whole pair, which lets callers pass optional validators
			// straight through.
			if (pHeaders[i + 1] != null)
			{
				builder.header(pHeaders[i], pHeaders[i + 1]);
			}
		}

		// A new default client is used per call, and it does not follow redirects. The UI bodies
		// asserted above therefore come from server-side forwarding, not from redirects.
		return HttpClient.newHttpClient().send(builder.build(), HttpResponse.BodyHandlers.ofString());
	}

}	// TomcatStarterTest
