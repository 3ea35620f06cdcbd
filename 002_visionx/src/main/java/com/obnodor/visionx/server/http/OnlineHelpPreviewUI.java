/*
 * Deletes the online help's search index, which is the helpindex folder inside the work folder
 * that AppManager reports for an application. deleteSearchIndex turns a failed delete into an
 * exception, leaving the next search to build the index again.
 */
package com.obnodor.visionx.server.http;

import java.io.File;

import com.obnodor.util.type.FileUtil;
import com.obnodor.visionx.server.AppManager;

/**
 * The {@link OnlineHelpPreviewUI} previews the online help of an application
 * (<code>WebContent/help</code>); its search index is kept in <code>work/helpindex</code> of the
 * application.
 */
public final class OnlineHelpPreviewUI
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static access.
	 */
	private OnlineHelpPreviewUI()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Deletes the search index of an application's online help; the next search builds it anew.
	 *
	 * @param pApplicationName the application name
	 * @throws Exception if the index can't be deleted
	 */
	public static void deleteSearchIndex(String pApplicationName) throws Exception
	{
		File fiIndex = new File(AppManager.getInstance(pApplicationName).getWorkDir(), "helpindex");

		// FileUtil.delete answers false on failure; that becomes an Exception whose message
		// carries the full index path, so the failing folder can be found in the log.
		if (!FileUtil.delete(fiIndex))
		{
			throw new Exception("Can't delete the search index " + fiIndex);
		}
	}

}	// OnlineHelpPreviewUI
