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

	/** the file name. */
	private String sFileName;

	/** the file with the content. */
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
		this(pFile.getName());

		fiFile = pFile;
	}

	/**
	 * Creates a handle without content.
	 *
	 * @param pFileName the file name
	 */
	public RemoteFileHandle(String pFileName)
	{
		sFileName = pFileName;
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public String getFileName()
	{
		return sFileName;
	}

	/**
	 * {@inheritDoc}
	 */
	public InputStream getInputStream() throws IOException
	{
		return new FileInputStream(fiFile);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the file that holds the content.
	 *
	 * @param pFile the file
	 */
	public void setContent(File pFile)
	{
		fiFile = pFile;
	}

	/**
	 * Sets how long a transfer of the content may take. The server of the same process hands
	 * the content over directly, so there is no transfer to time.
	 *
	 * @param pTimeout the time in milliseconds
	 */
	public void setTimeout(int pTimeout)
	{
	}

}	// RemoteFileHandle
