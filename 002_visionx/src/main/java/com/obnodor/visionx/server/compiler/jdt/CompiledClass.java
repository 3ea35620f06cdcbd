/*
 * Pairs the class file a build produced with the fully qualified name of its class, as a value
 * handed to IBuiltListener through BuiltHandler. It has no setters, so both values stay as the
 * constructor got them. The file may be null when the class was not compiled, so callers must
 * check getClassFile before using it; the name is always given.
 */
package com.obnodor.visionx.server.compiler.jdt;

import java.io.File;

/**
 * A {@link CompiledClass} is a class that a build of an application wrote.
 */
public class CompiledClass
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** The class file. */
	private File fiClassFile;

	/** The full class name. */
	private String sClassName;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a compiled class.
	 *
	 * @param pClassFile the class file, or <code>null</code> if the class was not compiled
	 * @param pClassName the full class name
	 */
	public CompiledClass(File pClassFile, String pClassName)
	{
		fiClassFile = pClassFile;
		sClassName = pClassName;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the class file.
	 *
	 * @return the class file, or <code>null</code> if the class was not compiled
	 */
	public File getClassFile()
	{
		return fiClassFile;
	}

	/**
	 * Gets the full class name.
	 *
	 * @return the class name
	 */
	public String getClassName()
	{
		return sClassName;
	}

}	// CompiledClass
