package com.obnodor.visionx.server.object;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.config.UpToDateConfigFile;
import com.obnodor.report.pdf.PdfConverter;
import com.sun.net.httpserver.HttpServer;

/**
 * Tests the toPDF settings against a conversion endpoint of the test on 127.0.0.1.
 */
public class SettingsTest
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the conversion endpoint: answers every post with a PDF. */
	private static HttpServer server;

	/** the path, authorization and document of the last conversion. */
	private static String[] sReceived = new String[3];

	/** the program's home. */
	@TempDir
	Path home;

	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * Starts the conversion endpoint.
	 *
	 * @throws Exception if it can't be started
	 */
	@BeforeAll
	public static void startConverter() throws Exception
	{
		// Port 0 lets the system pick a free port, which the tests read back with
		// getAddress().getPort(); a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
		{
			// The body is decoded as ISO-8859-1 so that every byte becomes exactly one char and
			// nothing is lost, whatever the converter sends.
			sReceived = new String[] {exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("Authorization"),
					new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)};

			// A fixed body of known length is passed to sendResponseHeaders, so the answer goes
			// out with a Content-Length; close then ends the exchange.
			byte[] byPdf = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1);
			exchange.sendResponseHeaders(200, byPdf.length);
			exchange.getResponseBody().write(byPdf);
			exchange.close();
		});
		// Started once for the whole class; every test reaches the same port.
		server.start();
	}

	/**
	 * Stops the conversion endpoint.
	 */
	@AfterAll
	public static void stopConverter()
	{
		// A delay of 0 stops at once without waiting for exchanges still in progress.
		server.stop(0);
	}

	/**
	 * Points the configuration at the temporary home with an empty server zone.
	 *
	 * @throws Exception if writing fails
	 */
	@BeforeEach
	public void setUp() throws Exception
	{
		// Set before each test because @TempDir gives every test a new home directory; tearDown
		// removes the properties again.
		System.setProperty(Configuration.PROPERTY_HOME, home.toString());
		System.setProperty(Configuration.PROPERTY_APPLICATIONS, home.resolve("apps").toString());

		// Every test starts from a server zone without a topdf entry, which is what makes
		// isToPDFConfigured false at first.
		writeConfig("rad/server", "<server/>");
	}

	/**
	 * Restores the configuration.
	 */
	@AfterEach
	public void tearDown()
	{
		System.clearProperty(Configuration.PROPERTY_HOME);
		System.clearProperty(Configuration.PROPERTY_APPLICATIONS);
		// testValidateToPDFAuthkey sets this property; if it stayed set, later secure conversions
		// would still go to the test endpoint.
		System.clearProperty(PdfConverter.PROPERTY_SERVICE);
	}

	/**
	 * The placeholder is refused, an empty URL gives the placeholder, a converter that answers
	 * is valid and an unreachable one is refused.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testValidateToPDFUrl() throws Exception
	{
		Settings settings = new Settings();

		// The placeholder URL is refused with exactly this message, while an empty URL is not an
		// error and returns the placeholder.
		assertEquals("Invalid PDF server!", assertThrows(Exception.class, () -> settings.validateToPDFUrl(Settings.DEFAULT_TOPDF_SERVER)).getMessage());
		assertEquals(Settings.DEFAULT_TOPDF_SERVER, settings.validateToPDFUrl(""));

		// A converter that answers makes the check return null; the recorded body shows that the
		// check posts a document starting with an RTF header.
		assertNull(settings.validateToPDFUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/toPDF/services/Convert"));
		assertTrue(sReceived[2].startsWith("{\\rtf1"));

		int iClosedPort;

		// Binding port 0 and closing the socket at once yields a port that has no listener, so
		// connecting to it is expected to fail.
		try (ServerSocket socket = new ServerSocket(0))
		{
			iClosedPort = socket.getLocalPort();
		}

		assertThrows(Exception.class, () -> settings.validateToPDFUrl("http://127.0.0.1:" + iClosedPort + "/toPDF/services/Convert"));
	}

	/**
	 * An empty key is valid; a key is sent to the secure service, which the setting points at
	 * the test's endpoint.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testValidateToPDFAuthkey() throws Exception
	{
		Settings settings = new Settings();

		// An empty key is accepted without any request being needed.
		assertNull(settings.validateToPDFAuthkey(""));

		// Only the base URL is given; the key check is expected to append
		// /toPDFSecure/services/Convert and send the key as a Bearer token.
		System.setProperty(PdfConverter.PROPERTY_SERVICE, "http://127.0.0.1:" + server.getAddress().getPort());

		assertNull(settings.validateToPDFAuthkey("secret"));
		assertEquals("/toPDFSecure/services/Convert", sReceived[0]);
		assertEquals("Bearer secret", sReceived[1]);
	}

	/**
	 * The configuration is read from the server zone; reading and changing it through the
	 * licence checked methods is refused, nothing is written.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testToPDFConfiguration() throws Exception
	{
		Settings settings = new Settings();

		// setUp wrote <server/>, so nothing is configured yet.
		assertFalse(settings.isToPDFConfigured());

		// The same Settings instance is expected to see the rewritten file, so the check reads the
		// zone each time.
		writeConfig("rad/server", "<server><topdf><authkey>secret</authkey></topdf></server>");

		assertTrue(settings.isToPDFConfigured());
		// Both licence-checked accessors throw SecurityException here; the assert that follows
		// shows the refused setter left the authkey in place.
		assertThrows(SecurityException.class, () -> settings.getToPDFConfiguration());
		assertThrows(SecurityException.class, () -> settings.setToPDFConfiguration("", null));
		assertTrue(settings.isToPDFConfigured());
	}

	/**
	 * Four server entries are reduced to the last, which replaces the four entries of the
	 * application.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testMerge() throws Exception
	{
		// The server zone gets a, b, c and then d, so d is its last of four entries; the
		// application gets a, b, c twice (six entries) next to an unrelated port element.
		String sEntries = "<topdf><url>a</url></topdf><topdf><url>b</url></topdf><topdf><url>c</url></topdf>";

		writeConfig("rad/server", "<server>" + sEntries + "<topdf><url>d</url></topdf></server>");
		writeConfig("apps/first/WebContent/WEB-INF/rad/server", "<server><port>1</port>" + sEntries + sEntries + "</server>");

		// merge is given the application directory; the application's zone lies below it under
		// WebContent/WEB-INF/rad/server.
		Settings.merge(home.resolve("apps/first").toFile());

		// Both files are read again from disk so that the asserts check what merge wrote.
		UpToDateConfigFile server = new UpToDateConfigFile(home.resolve("rad/server").toFile(), "config.xml");
		UpToDateConfigFile app = new UpToDateConfigFile(home.resolve("apps/first/WebContent/WEB-INF/rad/server").toFile(), "config.xml");

		// Both zones end with a single topdf whose url is d, and the application's port survives
		// the merge.
		assertEquals(1, server.getNodes("/server/topdf").size());
		assertEquals("d", server.getProperty("/server/topdf/url"));
		assertEquals(1, app.getNodes("/server/topdf").size());
		assertEquals("d", app.getProperty("/server/topdf/url"));
		assertEquals("1", app.getProperty("/server/port"));
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Writes a config.xml.
	 *
	 * @param pDirectory the directory below the home
	 * @param pXml the content
	 * @throws Exception if writing fails
	 */
	private void writeConfig(String pDirectory, String pXml) throws Exception
	{
		// createDirectories does nothing for directories that exist; writeString replaces any
		// earlier config.xml.
		Files.createDirectories(home.resolve(pDirectory));
		Files.writeString(home.resolve(pDirectory + "/config.xml"), pXml);
	}

}	// SettingsTest
