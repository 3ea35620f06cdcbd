/*
 * Stand-in for the framework's RemoteFileHandle (the maker's framework cannot be had).
 */
package jvx.rad.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * A handle of a local file that a remote call hands on.
 */
public class RemoteFileHandle implements IFileHandle, Serializable
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the file. */
	private File fiFile;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a handle of a file.
	 *
	 * @param pFile the file
	 */
	public RemoteFileHandle(File pFile)
	{
		fiFile = pFile;
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public String getFileName()
	{
		return fiFile.getName();
	}

	/**
	 * {@inheritDoc}
	 */
	public InputStream getInputStream() throws IOException
	{
		return new FileInputStream(fiFile);
	}

}	// RemoteFileHandle
