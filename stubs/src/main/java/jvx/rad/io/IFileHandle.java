/*
 * Stand-in for the framework's IFileHandle (the maker's framework cannot be had).
 */
package jvx.rad.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file that is handed between client and server: its name and its content.
 */
public interface IFileHandle
{
	/**
	 * Gets the file name.
	 *
	 * @return the name without path
	 */
	public String getFileName();

	/**
	 * Opens the content.
	 *
	 * @return a new stream
	 * @throws IOException if the content can't be read
	 */
	public InputStream getInputStream() throws IOException;

}	// IFileHandle
