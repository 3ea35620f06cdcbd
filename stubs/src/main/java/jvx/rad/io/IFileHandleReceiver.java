/*
 * Stand-in for the framework's IFileHandleReceiver (the maker's framework cannot be had).
 */
package jvx.rad.io;

/**
 * Receives a file that the user chose.
 */
@FunctionalInterface
public interface IFileHandleReceiver
{
	/**
	 * Receives the chosen file.
	 *
	 * @param pFileHandle the file
	 * @throws Throwable if the file can't be used
	 */
	public void receiveFileHandle(IFileHandle pFileHandle) throws Throwable;

}	// IFileHandleReceiver
