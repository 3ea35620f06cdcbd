/*
 * Checks that PackageRename leaves sources untouched. It is run once through main on a client
 * source folder, and once applied to an application with dry run turned off. The test creates an
 * application first in a temporary applications folder, with one source that imports
 * javax.rad.genui.UIImage. It runs both paths and compares the file text with what was written.
 */
package com.obnodor.visionx.server.object;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obnodor.rad.server.config.Configuration;
import com.obnodor.visionx.server.AppManager;

/**
 * Tests that the package rename stays in its trial branch.
 */
public class PackageRenameTest
{
	//****************************************************************
	// Test methods
	//****************************************************************

	/**
	 * Neither the command line nor the project migration changes a file, also with dry run off.
	 *
	 * @param pApps the applications folder
	 * @throws Exception if the test fails
	 */
	@Test
	public void testTrialChangesNothing(@TempDir Path pApps) throws Exception
	{
		// AppManager.getInstance resolves first against this folder. There is no tearDown here, so
		// the property is cleared in the finally block.
		System.setProperty(Configuration.PROPERTY_APPLICATIONS, pApps.toString());

		try
		{
			Path source = pApps.resolve("first/src.client/demo/First.java");
			Files.createDirectories(source.getParent());
			Files.writeString(pApps.resolve("first/config.xml"), "<application/>");
			// An import from the javax.rad package is a line a package rename would rewrite, so
			// any change to the file shows up in the assertion.
			Files.writeString(source, "package demo;\nimport javax.rad.genui.UIImage;\n");

			// main gets only the path of the client source folder.
			PackageRename.main(new String[] {pApps.resolve("first/src.client").toString()});

			PackageRename rename = new PackageRename();
			// With dry run off the file could be written to, so the unchanged text shows that the
			// rename keeps to its trial branch.
			rename.setDryRun(false);
			rename.apply(AppManager.getInstance("first"));

			assertEquals("package demo;\nimport javax.rad.genui.UIImage;\n", Files.readString(source));
		}
		finally
		{
			System.clearProperty(Configuration.PROPERTY_APPLICATIONS);
		}
	}

}	// PackageRenameTest
