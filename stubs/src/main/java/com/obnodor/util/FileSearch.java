/*
 * Stand-in for the framework's FileSearch (the maker's framework cannot be had).
 * Patterns are wildcards ('*' any characters, '?' one character); a pattern that
 * starts with '!' excludes. A pattern with a '/' is matched against the path
 * below the search folder with a leading '/', any other against the name only.
 */
package com.obnodor.util;

import java.io.File;
import java.util.List;

import com.obnodor.util.type.StringUtil;

/**
 * Finds files and directories below a folder. The results add up over several
 * searches.
 */
public class FileSearch
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the found files. */
	private List<String> liFiles = new ArrayUtil<String>();

	/** the found directories. */
	private List<String> liDirectories = new ArrayUtil<String>();

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Searches a folder. The folder itself is never listed.
	 *
	 * @param pDirectory the folder
	 * @param pRecursive <code>true</code> to search the sub folders too
	 * @param pPatterns include and (with '!') exclude patterns; none includes all
	 */
	public void search(File pDirectory, boolean pRecursive, String... pPatterns)
	{
		search(pDirectory, pDirectory.getAbsolutePath().length(), pRecursive, pPatterns);
	}

	/**
	 * Searches a folder.
	 *
	 * @param pDirectory the folder
	 * @param pRecursive <code>true</code> to search the sub folders too
	 * @param pPatterns include and (with '!') exclude patterns; none includes all
	 */
	public void search(String pDirectory, boolean pRecursive, String... pPatterns)
	{
		search(new File(pDirectory), pRecursive, pPatterns);
	}

	/**
	 * Searches one folder level.
	 *
	 * @param pDirectory the folder
	 * @param pRootLength the length of the search root's path
	 * @param pRecursive <code>true</code> to search the sub folders too
	 * @param pPatterns the patterns
	 */
	private void search(File pDirectory, int pRootLength, boolean pRecursive, String[] pPatterns)
	{
		File[] fiEntries = pDirectory.listFiles();

		if (fiEntries == null)
		{
			return;
		}

		for (File fiEntry : fiEntries)
		{
			String sPath = fiEntry.getAbsolutePath();
			String sRelative = sPath.substring(pRootLength).replace(File.separatorChar, '/');

			int iMatch = pPatterns == null ? 1 : match(sRelative, fiEntry.getName(), pPatterns);

			if (iMatch > 0)
			{
				(fiEntry.isDirectory() ? liDirectories : liFiles).add(sPath);
			}

			if (pRecursive && iMatch >= 0 && fiEntry.isDirectory())
			{
				search(fiEntry, pRootLength, true, pPatterns);
			}
		}
	}

	/**
	 * Matches an entry against the patterns.
	 *
	 * @param pRelative the path below the search root, with a leading '/'
	 * @param pName the name of the entry
	 * @param pPatterns the patterns
	 * @return -1 if excluded, 0 if not included, 1 if included
	 */
	private static int match(String pRelative, String pName, String[] pPatterns)
	{
		boolean bIncludes = false;

		for (String sPattern : pPatterns)
		{
			if (sPattern.startsWith("!") && like(pRelative, pName, sPattern.substring(1)))
			{
				return -1;
			}
		}

		for (String sPattern : pPatterns)
		{
			if (!sPattern.startsWith("!"))
			{
				if (like(pRelative, pName, sPattern))
				{
					return 1;
				}

				bIncludes = true;
			}
		}

		return bIncludes ? 0 : 1;
	}

	/**
	 * Matches one wildcard: with a '/' against the relative path, else against the name.
	 *
	 * @param pRelative the path below the search root, with a leading '/'
	 * @param pName the name of the entry
	 * @param pWildcard the wildcard
	 * @return <code>true</code> if it matches
	 */
	private static boolean like(String pRelative, String pName, String pWildcard)
	{
		return StringUtil.like(pWildcard.indexOf('/') >= 0 ? pRelative : pName, pWildcard);
	}

	/**
	 * Gets the found files as absolute paths.
	 *
	 * @return a mutable list of the files
	 */
	public List<String> getFoundFiles()
	{
		return liFiles;
	}

	/**
	 * Gets the found directories as absolute paths.
	 *
	 * @return a mutable list of the directories
	 */
	public List<String> getFoundDirectories()
	{
		return liDirectories;
	}

	/**
	 * Forgets the found files and directories.
	 */
	public void clear()
	{
		liFiles.clear();
		liDirectories.clear();
	}

}	// FileSearch
