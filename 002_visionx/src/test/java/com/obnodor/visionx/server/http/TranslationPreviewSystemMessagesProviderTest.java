/*
 * Checks that TranslationPreviewSystemMessagesProvider builds Vaadin system messages from a
 * previewed application's own translation files. createApplication writes an application whose
 * web.xml gives the VaadinUI servlet's Application.translation as /<name>/translation.xml, and
 * puts a German translation_de.xml into src.client/<name>. preview makes a proxy VaadinRequest
 * with the path info /<name>/ the current Vaadin request, and the provider takes the application
 * from that path. Results stay cached per application until clearCache, so the order of writes and
 * clears in the test is part of what it checks.
 */
package com.obnodor.visionx.server.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obnodor.rad.server.config.Configuration;
import com.vaadin.server.DefaultSystemMessagesProvider;
import com.vaadin.server.SystemMessagesInfo;
import com.vaadin.server.VaadinRequest;
import com.vaadin.util.CurrentInstance;

/**
 * Tests the Vaadin system messages of a previewed application.
 */
public class TranslationPreviewSystemMessagesProviderTest
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the program's home. */
	@TempDir
	Path home;

	/** the current request, held here because Vaadin holds it weakly only. */
	private VaadinRequest request;

	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * Points the configuration at the temporary home.
	 */
	@BeforeEach
	public void setUp()
	{
		// Only the home and applications folder are set. The application comes from the request
		// that preview installs.
		System.setProperty(Configuration.PROPERTY_HOME, home.toString());
		System.setProperty(Configuration.PROPERTY_APPLICATIONS, home.resolve("apps").toString());
	}

	/**
	 * Restores the configuration.
	 */
	@AfterEach
	public void tearDown()
	{
		// Removes the request that preview made current, so the next test starts without a current
		// request.
		CurrentInstance.clearAll();

		System.clearProperty(Configuration.PROPERTY_HOME);
		System.clearProperty(Configuration.PROPERTY_APPLICATIONS);
	}

	/**
	 * The messages come translated from the application's own resources into the language of each
	 * request, stay until the cache of the application is cleared, and fall back to Vaadin's defaults when the translation fails.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testSystemMessages() throws Exception
	{
		// shop gets a real properties translation. The text for broken starts with <, so it is
		// written as it is and is not valid XML.
		createApplication("shop", "Sitzung abgelaufen");
		createApplication("broken", "<no xml");

		// The cache is static, so it is cleared first in case an entry for shop is left from an
		// earlier run in the same JVM.
		TranslationPreviewSystemMessagesProvider.clearCache("shop");

		SystemMessagesInfo info = new SystemMessagesInfo();
		// The info locale is English, yet the language used comes from the parameter map passed to
		// getSystemMessages.
		info.setLocale(Locale.ENGLISH);

		preview("shop");
		// Language de picks translation_de.xml, so the caption is the German entry for the key
		// Session Expired.
		assertEquals("Sitzung abgelaufen", new TranslationPreviewSystemMessagesProvider().getSystemMessages(Map.of("language", "de"), info).getSessionExpiredCaption());
		// There is no French file, so the caption falls back to Vaadin's default for the info.
		assertEquals(DefaultSystemMessagesProvider.get().getSystemMessages(info).getSessionExpiredCaption(), new TranslationPreviewSystemMessagesProvider().getSystemMessages(Map.of("language", "fr"), info).getSessionExpiredCaption());

		// The file is rewritten, but the cached messages for shop still answer until the cache is
		// cleared.
		createApplication("shop", "Sitzung vorbei");
		assertEquals("Sitzung abgelaufen", new TranslationPreviewSystemMessagesProvider().getSystemMessages(Map.of("language", "de"), info).getSessionExpiredCaption());

		// After clearCache the new text is read from disk.
		TranslationPreviewSystemMessagesProvider.clearCache("shop");
		assertEquals("Sitzung vorbei", new TranslationPreviewSystemMessagesProvider().getSystemMessages(Map.of("language", "de"), info).getSessionExpiredCaption());

		TranslationPreviewSystemMessagesProvider.clearCache("shop");
		preview("broken");
		// When the translation cannot be read, the provider returns the very object of Vaadin's
		// default provider, not a copy, which is why assertSame is used.
		assertSame(DefaultSystemMessagesProvider.get().getSystemMessages(info), new TranslationPreviewSystemMessagesProvider().getSystemMessages(Map.of("language", "de"), info));
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Creates an application whose Vaadin UI names its translation, with the German translation
	 * of "Session Expired" in its client sources.
	 *
	 * @param pName the application name
	 * @param pTranslation the translation, or no XML
	 * @throws Exception if creating fails
	 */
	private void createApplication(String pName, String pTranslation) throws Exception
	{
		Path app = home.resolve("apps/" + pName);

		// WEB-INF holds web.xml, and the client source folder is named after the application to
		// match the path given in web.xml.
		Files.createDirectories(app.resolve("WebContent/WEB-INF"));
		Files.createDirectories(app.resolve("src.client/" + pName));
		Files.writeString(app.resolve("config.xml"), "<application/>");
		// Only the servlet named VaadinUI and its Application.translation init parameter are
		// written; the provider's lookup of the translation path depends on them.
		Files.writeString(app.resolve("WebContent/WEB-INF/web.xml"), "<web-app><servlet><servlet-name>VaadinUI</servlet-name><init-param>"
				+ "<param-name>Application.translation</param-name><param-value>/" + pName + "/translation.xml</param-value></init-param></servlet></web-app>");
		// Text that starts with < is written raw. Anything else is wrapped as a Java XML
		// properties entry with the key Session Expired.
		Files.writeString(app.resolve("src.client/" + pName + "/translation_de.xml"), pTranslation.startsWith("<") ? pTranslation
				: "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\"><properties><entry key=\"Session Expired\">" + pTranslation + "</entry></properties>");
	}

	/**
	 * Makes the current request one of the preview of an application.
	 *
	 * @param pName the application name
	 */
	private void preview(String pName)
	{
		// The proxy answers only getPathInfo, with /<name>/. Every other method returns null, and
		// a method with a primitive return type would then fail with NullPointerException when the
		// proxy unboxes it.
		request = (VaadinRequest)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {VaadinRequest.class},
				(pProxy, pMethod, pArgs) -> "getPathInfo".equals(pMethod.getName()) ? "/" + pName + "/" : null);

		// The request is stored in the field as well, because Vaadin keeps only a weak hold on it.
		CurrentInstance.set(VaadinRequest.class, request);
	}

}	// TranslationPreviewSystemMessagesProviderTest
