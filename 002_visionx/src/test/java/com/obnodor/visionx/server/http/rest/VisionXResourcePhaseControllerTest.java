/*
 * Checks that VisionXResourcePhaseController cannot be constructed unless the visionx zone of the
 * program home holds a valid licence. The test creates rad/apps/visionx with a bare config.xml and
 * points the home property at the temporary folder. It then expects LicenseException with the
 * message Invalid license!, first with no license.xml and then with one whose data does not prove
 * its information. tearDown clears the home property.
 */
package com.obnodor.visionx.server.http.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obnodor.rad.server.config.Configuration;
import com.obnodor.visionx.LicenseException;

/**
 * Tests the licence check of the REST hooks.
 */
public class VisionXResourcePhaseControllerTest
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
	 * Restores the configuration.
	 */
	@AfterEach
	public void tearDown()
	{
		// This test sets only the home property, so only that one is removed.
		System.clearProperty(Configuration.PROPERTY_HOME);
	}

	/**
	 * Without a licence file, and with one whose data doesn't prove its information, no
	 * controller is created.
	 *
	 * @throws Exception if the test fails
	 */
	@Test
	public void testInvalidLicense() throws Exception
	{
		Path zone = Files.createDirectories(home.resolve("rad/apps/visionx"));
		Files.writeString(zone.resolve("config.xml"), "<application/>");
		// Set after the zone exists, so the constructor finds config.xml under rad/apps/visionx.
		System.setProperty(Configuration.PROPERTY_HOME, home.toString());

		// No license.xml exists yet.
		assertEquals("Invalid license!", assertThrows(LicenseException.class, VisionXResourcePhaseController::new).getMessage());

		// The information holds a version and type, but the data element does not prove them. The
		// constructor must fail with the same message as when the file is missing.
		Files.writeString(zone.resolve("license.xml"),
				"<license><data>AAAA</data><information><version>6.6.601</version><type>Desktop</type></information></license>");

		assertEquals("Invalid license!", assertThrows(LicenseException.class, VisionXResourcePhaseController::new).getMessage());
	}

}	// VisionXResourcePhaseControllerTest
