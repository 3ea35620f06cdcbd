/*
 * Checks the settings storages against files written into a temporary home. Each test lays out
 * config.xml, web.xml, style sheets or translation files under apps, builds a storage, and fetches
 * rows. It then updates or deletes them and reads the files back to see what was written. The
 * storages only reach the home and the applications folder through the two system properties set
 * in setUp, so every storage is built between setUp and tearDown. Fetched row lists end with a
 * marker row, which is why toString drops the last entry.
 */
package com.obnodor.visionx.persist;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obnodor.rad.server.config.Configuration;
import com.obnodor.visionx.screens.ApplicationSettings;

import jvx.rad.model.condition.Equals;
import jvx.rad.persist.DataSourceException;
import jvx.rad.persist.IStorage;

/**
 * Tests the settings storages on two applications, "first" and "second", the way a client
 * book reads and writes them.
 */
public class SettingsStorageTest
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
	 * Points the configuration at the temporary applications folder with the two applications.
	 *
	 * @throws Exception if creating fails
	 */
	@BeforeEach
	public void setUp() throws Exception
	{
		// These properties are global to the JVM, so tearDown clears them again and the next test
		// starts from its own temporary home.
		System.setProperty(Configuration.PROPERTY_HOME, home.toString());
		System.setProperty(Configuration.PROPERTY_APPLICATIONS, home.resolve("apps").toString());

		Files.createDirectories(home.resolve("rad/server"));
		// first gets an enabled pool with maxActive 10 and an SMTP host. second is an empty
		// application, so every one of its settings reads as missing.
		write("apps/first/config.xml", "<application><connectionpool enabled=\"true\"><maxActive>10</maxActive></connectionpool>"
									   + "<mail><smtp><host>mail.first</host></smtp></mail></application>");
		write("apps/second/config.xml", "<application/>");
	}

	/**
	 * Restores the configuration.
	 */
	@AfterEach
	public void tearDown()
	{
		System.clearProperty(Configuration.PROPERTY_HOME);
		System.clearProperty(Configuration.PROPERTY_APPLICATIONS);
	}

	/**
	 * The connection pool has one row per application, a missing flag shows as false; an update
	 * writes the attribute and removes empty values. Moving a row to another application is
	 * refused.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testConnectionPool() throws Exception
	{
		IStorage storage = new ApplicationSettings().getConnectionPool();

		// Fetches without condition or sort, from row 0 with -1 as the count, which returns every
		// application here; the other fetches in this class use the same window.
		List<Object[]> liRows = storage.fetch(null, null, 0, -1);

		// first reads the enabled attribute as the string "true" and maxActive as "10". The fifth
		// column reads "false" although nothing in config.xml gives it.
		assertArrayEquals(new Object[] {"first", "true", "10", null, "false", null, null}, liRows.get(0));
		// second has no connectionpool element, yet both flags still read "false" rather than
		// null.
		assertArrayEquals(new Object[] {"second", "false", null, null, "false", null, null}, liRows.get(1));

		// The new row mixes Boolean values with strings and sets maxActive to an empty string. The
		// check below shows that the Boolean becomes attribute text, that maxActive is dropped and
		// that minIdle 2 is added.
		storage.update(liRows.get(0), new Object[] {"first", Boolean.FALSE, "", "2", Boolean.FALSE, null, null});

		// Whitespace is stripped before comparing, so the check does not depend on how the storage
		// indents the written XML.
		assertTrue(read("apps/first/config.xml").replaceAll("\\s", "").contains("<connectionpoolenabled=\"false\"><minIdle>2</minIdle></connectionpool>"));

		// Updating the row of second with first as its application id must fail; only the prefix
		// of the message is checked.
		DataSourceException ex = assertThrows(DataSourceException.class, () -> storage.update(liRows.get(1), new Object[] {"first", "true", null, null, "false", null, null}));
		assertTrue(ex.getMessage().startsWith("It is not allowed to change the application"));
	}

	/**
	 * visionx.xml gives the flags; without it, Vaadin and React use are detected from the style
	 * sheets of web.xml and of the React UI, and an update writes visionx.xml.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testVisionXSettings() throws Exception
	{
		// first has visionx.xml, so its flags come from that file alone.
		write("apps/first/visionx.xml", "<visionx><useVaadin>true</useVaadin><useReact>false</useReact></visionx>");
		// second has no visionx.xml. Its web.xml names the style sheet that is written at
		// WebContent/css/app.css on the next line.
		write("apps/second/WebContent/WEB-INF/web.xml", webXml("<init-param><param-name>externalCss</param-name><param-value>../../css/app.css</param-value></init-param>"));
		write("apps/second/WebContent/css/app.css", "x".repeat(101));
		// With both style sheets present, second fetches as using Vaadin and React.
		write("apps/second/WebContent/ui/application.css", "x".repeat(101));

		VisionXSettingsStorage storage = new VisionXSettingsStorage();
		storage.open();

		assertArrayEquals(new Object[] {"first", Boolean.TRUE, Boolean.FALSE}, storage.fetch(new Equals("APPL_ID", "first"), null, 0, -1).get(0));

		Object[] oaSecond = storage.fetch(new Equals("APPL_ID", "second"), null, 0, -1).get(0);
		assertArrayEquals(new Object[] {"second", Boolean.TRUE, Boolean.TRUE}, oaSecond);
		// Fetching detects the flags without writing visionx.xml; only the update below creates
		// it.
		assertFalse(Files.exists(home.resolve("apps/second/visionx.xml")));

		storage.update(oaSecond, new Object[] {"second", Boolean.TRUE, Boolean.FALSE});

		// endsWith is used rather than equals, so whatever the storage writes before the root
		// element, such as an XML declaration, is left unchecked.
		assertTrue(read("apps/second/visionx.xml").replaceAll("\\s", "").endsWith("<visionx><useVaadin>true</useVaadin><useReact>false</useReact></visionx>"));
	}

	/**
	 * The Vaadin settings come from the init-params of web.xml, the style sheet (none while it
	 * doesn't exist yet or is not named) and the favicon; an update writes them back, a default
	 * value removing its param, a new favicon also where there was none, and a delete removes the
	 * managed params.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testVaadinUISettings() throws Exception
	{
		// first has the Application.mode and externalCss params, a style sheet that imports
		// theme-dark-blue.css, and a favicon.
		write("apps/first/WebContent/WEB-INF/web.xml", webXml("<init-param><param-name>Application.mode</param-name><param-value>corporation</param-value></init-param>"
														   + "<init-param><param-name>externalCss</param-name><param-value>../../css/app.css</param-value></init-param>"));
		write("apps/first/WebContent/css/app.css", "@import url('theme-dark-blue.css');");
		write("apps/first/WebContent/favicon.ico", "icon");
		// second's web.xml has no VaadinUI servlet at all.
		write("apps/second/WebContent/WEB-INF/web.xml", "<web-app/>");
		// third has a config.xml while first and second have none. Its web.xml names new.css,
		// which is never written.
		write("apps/third/config.xml", "<application/>");
		write("apps/third/WebContent/WEB-INF/web.xml", webXml("<init-param><param-name>externalCss</param-name><param-value>../../css/new.css</param-value></init-param>"));

		VaadinUISettingsStorage storage = new VaadinUISettingsStorage();
		storage.open();

		List<Object[]> liRows = storage.fetch(null, null, 0, -1);
		// All three applications are listed whether or not they have a config.xml. The order is
		// first, third, second, so it is not alphabetical.
		assertEquals(3, liRows.size());
		assertEquals("third", liRows.get(1)[0]);
		// The style sheet column of third is null because new.css does not exist.
		assertEquals(null, liRows.get(1)[9]);

		Object[] oaRow = liRows.get(0);
		assertEquals("corporation", oaRow[1]);
		// Column 8 reads jvx_valo although web.xml sets no theme param. Column 16 derives "Dark
		// blue" from the imported theme file.
		assertEquals("jvx_valo", oaRow[8]);
		assertEquals("@import url('theme-dark-blue.css');", oaRow[9]);
		assertArrayEquals("icon".getBytes(), (byte[])oaRow[12]);
		assertEquals("Dark blue", oaRow[16]);

		// The row is cloned so the fetched row stays unchanged as the original for the update. The
		// mode becomes standard, the theme jvx, the style sheet body {} and column 15 600.
		Object[] oaNew = oaRow.clone();
		oaNew[1] = "standard";
		oaNew[8] = "jvx";
		oaNew[9] = "body {}";
		oaNew[15] = "600";
		Object[] oaStored = storage.update(oaRow, oaNew);

		// Column 16 turns null because the new style sheet no longer imports a theme.
		assertEquals(null, oaStored[16]);
		assertEquals("body {}", read("apps/first/WebContent/css/app.css"));

		String sWebXml = read("apps/first/WebContent/WEB-INF/web.xml");
		// standard is taken as the default mode, so its param is removed, while 600 is written as
		// a param value.
		assertFalse(sWebXml.contains("Application.mode"));
		assertTrue(sWebXml.contains("<param-value>600</param-value>"));
		assertFalse(sWebXml.contains("950"));

		// A fresh fetch reads the theme back as jvx, so it was written to the files and not only
		// returned in the stored row.
		assertEquals("jvx", storage.fetch(new Equals("APPL_ID", "first"), null, 0, -1).get(0)[8]);

		// Delete removes every managed init-param, externalCss included.
		storage.delete(oaStored);

		assertFalse(read("apps/first/WebContent/WEB-INF/web.xml").contains("init-param"));

		write("apps/web/config.xml", "<application/>");
		// web has externalCss with an empty value and no favicon.ico, so the update below must
		// create the favicon file.
		write("apps/web/WebContent/WEB-INF/web.xml", webXml("<init-param><param-name>externalCss</param-name><param-value></param-value></init-param>"));

		Object[] oaWeb = storage.fetch(new Equals("APPL_ID", "web"), null, 0, -1).get(0);
		Object[] oaIcon = oaWeb.clone();
		oaIcon[12] = "new icon".getBytes();
		storage.update(oaWeb, oaIcon);

		assertEquals("new icon", read("apps/web/WebContent/favicon.ico"));
	}

	/**
	 * The translation lists the texts of the application's translation file until its cache is
	 * updated; the mail settings come from config.xml, filtered on any column, where a second row
	 * of an application is refused.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testTranslationAndEmailSettings() throws Exception
	{
		String sTranslation = "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\"><properties>%s</properties>";
		// The translation file lies under src.client/apps/<application>/translation.xml.
		write("apps/first/src.client/apps/first/translation.xml", String.format(sTranslation, "<entry key=\"Hello\">Hallo</entry><entry key=\"Bye\">Ciao</entry>"));

		ApplicationSettings settings = new ApplicationSettings();

		TranslationStorage translation = settings.getTranslation();
		// Only the keys are listed, Bye before Hello, so the rows come sorted by key rather than
		// in file order.
		assertEquals("[first, Bye][first, Hello]", toString(translation.fetch(new Equals("APPL_ID", "first"), null, 0, -1)));

		// Rewriting the file does not change the fetch until updateCache is called for first.
		write("apps/first/src.client/apps/first/translation.xml", String.format(sTranslation, "<entry key=\"Welcome\">Willkommen</entry>"));
		assertEquals("[first, Bye][first, Hello]", toString(translation.fetch(new Equals("APPL_ID", "first"), null, 0, -1)));

		TranslationStorage.updateCache("first");
		// A fetch without condition now returns only Welcome; second adds no rows because it has
		// no translation file.
		assertEquals("[first, Welcome]", toString(translation.fetch(null, null, 0, -1)));

		IStorage email = settings.getEmailSettings();
		assertEquals("[first, mail.first, null, null, null, null][second, null, null, null, null, null]", toString(email.fetch(null, null, 0, -1)));
		// A condition on HOST filters the rows just as APPL_ID does.
		assertEquals("[first, mail.first, null, null, null, null]", toString(email.fetch(new Equals("HOST", "mail.first"), null, 0, -1)));

		Object[] oaSecond = email.fetch(new Equals("APPL_ID", "second"), null, 0, -1).get(0);
		// The port is given as the string 25 and is written as a port element after host.
		email.update(oaSecond, new Object[] {"second", "mail.second", "25", null, null, null});
		assertTrue(read("apps/second/config.xml").replaceAll("\\s", "").contains("<mail><smtp><host>mail.second</host><port>25</port></smtp></mail>"));

		// A second row for an application that already has one is refused, and the check after it
		// shows that nothing reached config.xml.
		assertThrows(DataSourceException.class, () -> email.insert(new Object[] {"second", "other", null, null, null, null}));
		assertFalse(read("apps/second/config.xml").contains("other"));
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
	private void write(String pPath, String pContent) throws Exception
	{
		// Parent folders are created first, so a single call can write a deep path such as
		// apps/x/WebContent/WEB-INF/web.xml.
		Files.createDirectories(home.resolve(pPath).getParent());
		Files.writeString(home.resolve(pPath), pContent);
	}

	/**
	 * Reads a file below the home.
	 *
	 * @param pPath the path below the home
	 * @return the content
	 * @throws Exception if reading fails
	 */
	private String read(String pPath) throws Exception
	{
		return Files.readString(home.resolve(pPath));
	}

	/**
	 * Creates a web.xml with the VaadinUI servlet.
	 *
	 * @param pInitParams the init-params of the servlet
	 * @return the content
	 */
	private static String webXml(String pInitParams)
	{
		return "<web-app><servlet><servlet-name>VaadinUI</servlet-name>" + pInitParams + "</servlet></web-app>";
	}

	/**
	 * Gets the text of fetched rows.
	 *
	 * @param pRows the rows, with the end marker
	 * @return the rows as text
	 */
	private static String toString(List<Object[]> pRows)
	{
		StringBuilder sbRows = new StringBuilder();

		// The last row is the marker and is left out. Each row prints like [first, Bye], and the
		// rows are joined with no separator. An empty list would throw here, because subList would
		// get -1 as its end.
		for (Object[] oaRow : pRows.subList(0, pRows.size() - 1))
		{
			sbRows.append(java.util.Arrays.toString(oaRow));
		}

		return sbRows.toString();
	}

}	// SettingsStorageTest
