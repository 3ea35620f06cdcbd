/*
 * Runnable that takes the archive file handle stored under EXTERNAL_FILEHANDLE in the page's
 * wizard data and passes it to the page's doAfterUpload, so the page can process it in the
 * background.
 */
package com.obnodor.visionx.wizards.imp;

import jvx.rad.io.IFileHandle;
import jvx.rad.util.ExceptionHandler;

/**
 * Hands the archive that the caller gave the import (EXTERNAL_FILEHANDLE) to the application
 * selection page, in the background.
 */
public class ExternalUploadTask implements Runnable
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the page. */
	private ImportAppSelectionPage page;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the task.
	 *
	 * @param pPage the page
	 */
	public ExternalUploadTask(ImportAppSelectionPage pPage)
	{
		page = pPage;
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * Uploads the archive; an error is reported.
	 */
	public void run()
	{
		try
		{
			// The value must be an IFileHandle or null. The cast fails for anything else, and that
			// failure is caught below like any other.
			page.doAfterUpload((IFileHandle)page.getWizardData("EXTERNAL_FILEHANDLE"));
		}
		catch (Throwable th)
		{
			// Every Throwable goes to ExceptionHandler.raise instead of leaving run.
			ExceptionHandler.raise(th);
		}
	}

}	// ExternalUploadTask
