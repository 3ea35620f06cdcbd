/*
 * Maps a fully qualified class name to the path of its Java source below a source folder.
 */
package com.obnodor.visionx.util;

import java.io.File;

/**
 * The {@link ClassUtil} maps classes to their sources.
 */
public final class ClassUtil
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static access.
	 */
	private ClassUtil()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the source file of a class.
	 *
	 * @param pSourceDir the source folder
	 * @param pClassName the full class name
	 * @return <code>&lt;source folder&gt;/&lt;package path&gt;/&lt;name&gt;.java</code>
	 */
	public static File getSourceFileForClass(File pSourceDir, String pClassName)
	{
		// Only the path is built; the file need not exist. For example, folder src and com.a.B
		// give src/com/a/B.java, while a nested name com.a.B$C keeps the dollar and gives
		// src/com/a/B$C.java.
		return new File(pSourceDir, pClassName.replace('.', '/') + ".java");
	}

}	// ClassUtil
