/*
 * Stand-in for the framework's FileUtil (the maker's framework cannot be had):
 * the file helpers the project calls, on java.nio.
 */
package com.obnodor.util.type;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.obnodor.util.FileSearch;

/**
 * File helpers.
 */
public final class FileUtil
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private FileUtil()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the name part of a path.
	 *
	 * @param pPath the path, with '/' or '\' separators
	 * @return the name
	 */
	public static String getName(String pPath)
	{
		int iPos = Math.max(pPath.lastIndexOf('/'), pPath.lastIndexOf('\\'));

		return pPath.substring(iPos + 1);
	}

	/**
	 * Gets the directory part of a path.
	 *
	 * @param pPath the path, with '/' or '\' separators
	 * @return the directory, or <code>null</code> if the path has none
	 */
	public static String getDirectory(String pPath)
	{
		int iPos = Math.max(pPath.lastIndexOf('/'), pPath.lastIndexOf('\\'));

		return iPos < 0 ? null : pPath.substring(0, iPos);
	}

	/**
	 * Copies a file, or a directory with its content. Missing parent directories
	 * of the target are created.
	 *
	 * @param pSource the source
	 * @param pTarget the target
	 * @throws IOException if the copy fails
	 */
	public static void copy(File pSource, File pTarget) throws IOException
	{
		if (pSource.isDirectory())
		{
			Files.createDirectories(pTarget.toPath());

			File[] fiEntries = pSource.listFiles();

			if (fiEntries != null)
			{
				for (File fiEntry : fiEntries)
				{
					copy(fiEntry, new File(pTarget, fiEntry.getName()));
				}
			}
		}
		else
		{
			if (pTarget.getParentFile() != null)
			{
				Files.createDirectories(pTarget.getParentFile().toPath());
			}

			Files.copy(pSource.toPath(), pTarget.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Deletes the entries below a directory that match the patterns.
	 *
	 * @param pDirectory the directory
	 * @param pPatterns the patterns, as {@link FileSearch} takes them
	 * @return <code>true</code> if all matching files were deleted
	 */
	public static boolean deleteSub(File pDirectory, String... pPatterns)
	{
		return deleteSub(pDirectory, false, pPatterns);
	}

	/**
	 * Deletes the entries below a directory that match the patterns. Directories are
	 * deleted when they are empty afterwards.
	 *
	 * @param pDirectory the directory
	 * @param pDeleteDirectory <code>true</code> to delete the directory itself when it is empty afterwards
	 * @param pPatterns the patterns, as {@link FileSearch} takes them
	 * @return <code>true</code> if all matching files were deleted
	 */
	public static boolean deleteSub(File pDirectory, boolean pDeleteDirectory, String... pPatterns)
	{
		FileSearch fsearch = new FileSearch();
		fsearch.search(pDirectory, true, pPatterns);

		boolean bDeleted = true;

		for (String sFile : fsearch.getFoundFiles())
		{
			bDeleted &= new File(sFile).delete();
		}

		deleteEmpty(fsearch.getFoundDirectories());

		if (pDeleteDirectory)
		{
			pDirectory.delete();
		}

		return bDeleted;
	}

	/**
	 * Deletes the empty directories below a directory; the directory itself stays.
	 *
	 * @param pDirectory the directory
	 * @param pPatterns the patterns, as {@link FileSearch} takes them, e.g. <code>!*&#47;.*</code>
	 *                  to keep hidden directories and their content
	 */
	public static void deleteEmpty(File pDirectory, String... pPatterns)
	{
		FileSearch fsearch = new FileSearch();
		fsearch.search(pDirectory, true, pPatterns);

		deleteEmpty(fsearch.getFoundDirectories());
	}

	/**
	 * Deletes directories that are empty, the deepest first, so that a directory that only
	 * held empty ones goes too.
	 *
	 * @param pDirectories the absolute paths of the directories
	 */
	private static void deleteEmpty(List<String> pDirectories)
	{
		Collections.sort(pDirectories, Collections.reverseOrder());

		for (String sDirectory : pDirectories)
		{
			new File(sDirectory).delete();
		}
	}

	/**
	 * Deletes a file, or a directory with its content, and ignores errors.
	 *
	 * @param pFile the file or directory
	 * @return <code>true</code> if it is gone
	 */
	public static boolean delete(File pFile)
	{
		if (pFile.isDirectory())
		{
			deleteSub(pFile, true);
		}
		else
		{
			pFile.delete();
		}

		return !pFile.exists();
	}

	/**
	 * Writes a file; the file is created or overwritten.
	 *
	 * @param pFile the file
	 * @param pContent the content
	 * @throws IOException if writing fails
	 */
	public static void save(File pFile, byte[] pContent) throws IOException
	{
		Files.write(pFile.toPath(), pContent);
	}

	/**
	 * Writes a file from a stream; the file is created or overwritten, the stream stays open.
	 *
	 * @param pFile the file
	 * @param pStream the content
	 * @throws IOException if reading or writing fails
	 */
	public static void save(File pFile, InputStream pStream) throws IOException
	{
		copy(pStream, pFile);
	}

	/**
	 * Copies a stream into a file; missing parent directories are created, the stream stays
	 * open, e.g. for the next entry of a zip stream.
	 *
	 * @param pStream the content
	 * @param pTarget the file, created or overwritten
	 * @throws IOException if reading or writing fails
	 */
	public static void copy(InputStream pStream, File pTarget) throws IOException
	{
		if (pTarget.getParentFile() != null)
		{
			Files.createDirectories(pTarget.getParentFile().toPath());
		}

		Files.copy(pStream, pTarget.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Unpacks a zip archive into a directory.
	 *
	 * @param pArchive the archive
	 * @param pDirectory the directory, created if missing
	 * @throws IOException if reading or writing fails
	 */
	public static void unzip(File pArchive, String pDirectory) throws IOException
	{
		try (ZipInputStream zis = new ZipInputStream(Files.newInputStream(pArchive.toPath())))
		{
			for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry())
			{
				File fiEntry = new File(pDirectory, entry.getName());

				if (entry.isDirectory())
				{
					fiEntry.mkdirs();
				}
				else
				{
					copy(zis, fiEntry);
				}
			}
		}
	}

	/**
	 * Gets a file that doesn't exist yet: the file itself, or one with a number after its name,
	 * e.g. <code>a_1.zip</code>.
	 *
	 * @param pFile the wanted file
	 * @return a file that doesn't exist
	 */
	public static File getNotExistingFile(File pFile)
	{
		String sName = removeExtension(pFile.getName());
		String sExtension = getExtension(pFile.getName());

		File fiFile = pFile;

		for (int i = 1; fiFile.exists(); i++)
		{
			fiFile = new File(pFile.getParentFile(), sName + "_" + i + (sExtension == null ? "" : "." + sExtension));
		}

		return fiFile;
	}

	/**
	 * Gets a file name or path without its extension.
	 *
	 * @param pPath the path
	 * @return the path without the last extension of its name
	 */
	public static String removeExtension(String pPath)
	{
		int iPos = pPath.lastIndexOf('.');

		return iPos <= Math.max(pPath.lastIndexOf('/'), pPath.lastIndexOf('\\')) ? pPath : pPath.substring(0, iPos);
	}

	/**
	 * Matches a path against a wildcard, '*' matching across '/' too.
	 *
	 * @param pPath the path
	 * @param pWildcard the wildcard with '*' and '?'
	 * @return <code>true</code> if it matches
	 */
	public static boolean like(String pPath, String pWildcard)
	{
		return StringUtil.like(pPath, pWildcard);
	}

	/**
	 * Reads a stream to its end and closes it.
	 *
	 * @param pStream the stream
	 * @return the content
	 * @throws IOException if reading fails
	 */
	public static byte[] getContent(InputStream pStream) throws IOException
	{
		try
		{
			return pStream.readAllBytes();
		}
		finally
		{
			pStream.close();
		}
	}

	/**
	 * Reads a stream to its end.
	 *
	 * @param pStream the stream
	 * @param pClose <code>true</code> to close the stream
	 * @return the content
	 * @throws IOException if reading fails
	 */
	public static byte[] getContent(InputStream pStream, boolean pClose) throws IOException
	{
		if (pClose)
		{
			return getContent(pStream);
		}

		return pStream.readAllBytes();
	}

	/**
	 * Reads a file.
	 *
	 * @param pPath the path of the file
	 * @return the content
	 * @throws IOException if reading fails
	 */
	public static byte[] getContent(String pPath) throws IOException
	{
		return getContent(new File(pPath));
	}

	/**
	 * Lists the entries of a zip archive and closes the stream.
	 *
	 * @param pStream the archive
	 * @return the entry names
	 * @throws IOException if reading fails
	 */
	public static List<String> listZipEntries(InputStream pStream) throws IOException
	{
		List<String> liNames = new ArrayList<String>();

		try (ZipInputStream zis = new ZipInputStream(pStream))
		{
			for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry())
			{
				liNames.add(entry.getName());
			}
		}

		return liNames;
	}

	/**
	 * Moves a file or a directory with its content: renamed where possible, else copied and
	 * deleted. What can't be deleted stays in the source.
	 *
	 * @param pSource the source
	 * @param pTarget the target, which must not exist
	 * @throws IOException if the move fails
	 */
	public static void move(File pSource, File pTarget) throws IOException
	{
		try
		{
			Files.move(pSource.toPath(), pTarget.toPath());
		}
		catch (IOException e)
		{
			copy(pSource, pTarget);
			delete(pSource);
		}
	}

	/**
	 * Reads a file.
	 *
	 * @param pFile the file
	 * @return the content
	 * @throws IOException if reading fails
	 */
	public static byte[] getContent(File pFile) throws IOException
	{
		return Files.readAllBytes(pFile.toPath());
	}

	/**
	 * Gets the extension of a file name.
	 *
	 * @param pPath the path
	 * @return the extension without dot, or <code>null</code> if the name has none
	 */
	public static String getExtension(String pPath)
	{
		String sName = getName(pPath);

		int iPos = sName.lastIndexOf('.');

		return iPos < 0 ? null : sName.substring(iPos + 1);
	}

	/**
	 * Writes a text file with replacements, applied one after another in the map's order.
	 *
	 * @param pSource the file to read
	 * @param pTarget the file to write, may be the source
	 * @param pReplace the texts to replace, with their replacements
	 * @param pEncoding the encoding, or <code>null</code> for the platform's
	 * @throws IOException if reading or writing fails
	 */
	public static void replace(File pSource, File pTarget, Map<String, String> pReplace, String pEncoding) throws IOException
	{
		Charset charset = pEncoding == null ? Charset.defaultCharset() : Charset.forName(pEncoding);

		String sContent = new String(getContent(pSource), charset);

		for (Map.Entry<String, String> entry : pReplace.entrySet())
		{
			sContent = sContent.replace(entry.getKey(), entry.getValue());
		}

		Files.write(pTarget.toPath(), sContent.getBytes(charset));
	}

}	// FileUtil
