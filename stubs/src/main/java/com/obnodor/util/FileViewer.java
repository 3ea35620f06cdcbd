/*
 * Stand-in for the framework's FileViewer (the maker's framework cannot be had): the viewer and
 * the browser of the operating system are hosts that are not rebuilt. Nothing is opened: the
 * file or address is logged.
 */
package com.obnodor.util;

import java.io.File;

import com.obnodor.util.log.LoggerFactory;

/**
 * Opens files with the viewer and addresses with the browser of the operating system.
 */
public final class FileViewer
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static access.
	 */
	private FileViewer()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Opens a file.
	 *
	 * @param pFile the file
	 */
	public static void open(File pFile)
	{
		open(pFile.getAbsolutePath());
	}

	/**
	 * Opens a file or address.
	 *
	 * @param pDocument the path or address
	 */
	public static void open(String pDocument)
	{
		LoggerFactory.getInstance(FileViewer.class).info("open ", pDocument);
	}

}	// FileViewer
