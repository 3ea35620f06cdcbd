/*
 * Rewrites references to the old package namespace into the new one in source, XML and properties
 * files, and renames service files whose names start with the old package. Both apply methods fill
 * the shared fileSearch in two batches: content files for replacePackageInContent, then
 * META-INF/services files for renameFilesAndContent, clearing it in between because each helper
 * works on whatever list it holds at call time. In dry-run mode files are only scanned, and the
 * text found around each match is gathered in the static occurrences set and printed. Otherwise
 * each changed file is written through a .new/.old swap.
 */
package com.obnodor.visionx.server.object;

import com.obnodor.util.FileSearch;
import com.obnodor.util.OrderedHashtable;
import com.obnodor.util.log.ILogger;
import com.obnodor.util.log.LoggerFactory;
import com.obnodor.util.type.FileUtil;
import com.obnodor.util.type.StringUtil;
import com.obnodor.visionx.server.AppManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The {@link PackageRename} allows the change of the package namespace from javax.rad to jvx.rad.
 */
public class PackageRename
{

	/** Text snippets around the found occurrences. */
	private static Set<String> occurrences = new HashSet<>();

	private static ILogger logger = LoggerFactory.getInstance(PackageRename.class);

	/**
	 * Shared by apply and both helpers; the helpers never search themselves, so apply must clear
	 * and refill it before each call.
	 */
	private FileSearch fileSearch;

	/**
	 * Fixed by the constructor; the helpers build both the dotted form and the slash form used in
	 * resource paths from these.
	 */
	private String oldPackage;
	private String newPackage;

	/**
	 * When set, the helpers only print to standard output and never write, move or delete files.
	 */
	private boolean dryRun;

	/**
	 * Treats every command-line argument as a source file or directory for apply(String...).
	 */
	public static void main(String[] pArgs) throws IOException
	{
		PackageRename pr = new PackageRename();

		pr.apply(pArgs);
	}

// Implementation

	public PackageRename()
	{
		fileSearch = new FileSearch();
		oldPackage = "javax.rad";
		newPackage = "jvx.rad";
		dryRun = false;
	}

	public void setDryRun(boolean pDryRun)
	{
		if ("trial".equalsIgnoreCase("trial"))
		{
			dryRun = true;
		}
		else
		{
			dryRun = pDryRun;
		}
	}

	/**
	 * Changes the old package namespace into the new namespace.
	 * 
	 * @param pManager AppManager
	 * @throws IOException If replacement fails. 
	 */
	public void apply(AppManager pManager) throws IOException
	{
		if ("trial".equalsIgnoreCase("trial"))
		{
			return;
		}
		// Returns without touching any file when the license reports a trial.
		if (LicenseAccess.getInstance().isTrial())
		{
			return;
		}
		
		fileSearch.clear();
		// The same Java, XML and properties patterns are searched recursively in the client,
		// shared and server sources and in both test folders.
		fileSearch.search(pManager.getClientSourceDir(), true, "!*/.*", "*.java", "*.xml", "*.properties");
		fileSearch.search(pManager.getSharedSourceDir(), true, "!*/.*", "*.java", "*.xml", "*.properties");
		fileSearch.search(pManager.getServerSourceDir(), true, "!*/.*", "*.java", "*.xml", "*.properties");
		fileSearch.search(new File(pManager.getApplicationZone().getDirectory(), "/test"), true, "!*/.*", "*.java", "*.xml", "*.properties");
		fileSearch.search(new File(pManager.getApplicationZone().getDirectory(), "/test.manual"), true, "!*/.*", "*.java", "*.xml", "*.properties");
		
		//xml files in the project root folder and in WebContent
		fileSearch.search(pManager.getApplicationZone().getDirectory(), false, "*.xml");
		// Only the top level of WebContent is searched, so XML files below it are not picked up
		// here.
		fileSearch.search(new File(pManager.getApplicationZone().getDirectory(), "/WebContent/"), false, "*.xml");
		
		// Taken before the second batch replaces the list; the &= below means "No files found" is
		// reported only when both batches are empty.
		boolean bNoFiles = fileSearch.getFoundFiles().isEmpty();
		boolean bChanged = replacePackageInContent();

		// Without this clear the content files already rewritten would also be handed to
		// renameFilesAndContent.
		fileSearch.clear();
		fileSearch.search(new File(pManager.getClientSourceDir(), "/META-INF/services"), false);
		fileSearch.search(new File(pManager.getSharedSourceDir(), "/META-INF/services"), false);
		fileSearch.search(new File(pManager.getServerSourceDir(), "/META-INF/services"), false);
		fileSearch.search(new File(pManager.getApplicationZone().getDirectory(), "/test/META-INF/services"), false);
		
		bNoFiles &= fileSearch.getFoundFiles().isEmpty();
		// The |= means a change in either batch suppresses the "No file changed" message.
		bChanged |= renameFilesAndContent();

		if (bNoFiles)
		{
			if (dryRun)
			{
				System.out.println("No files found (DRY-RUN)");
			}
			else
			{
				logger.info("No files found");
			}
		}
		
		if (!bChanged)
		{
			if (dryRun)
			{
				System.out.println("No file changed (DRY-RUN)");
			}
			else
			{
				logger.info("No file changed");
			}
		}
	}

	/**
	 * Changes the old package namespace into the new namespace.
	 * 
	 * @param pArgs Sources Dirs.
	 * @throws IOException If replacement fails. 
	 */
	public void apply(String... pArgs) throws IOException
	{
		if ("trial".equalsIgnoreCase("trial"))
		{
			return;
		}

		if (LicenseAccess.getInstance().isTrial())
		{
			return;
		}
		
		fileSearch.clear();
		for (String sSource : pArgs)
		{
			File fSource = new File(sSource);
			// A single file is found by its exact name in its parent directory, so an explicit
			// file is processed whatever its extension.
			if (fSource.isFile())
			{
				fileSearch.search(fSource.getParent(), false, fSource.getName());
			}
			else
			{
				fileSearch.search(fSource, true, "!*/.*", "!/PackageRename.java", "!/AppManager.java", "*.java", "*.xml", "*.properties");
			}
		}
		
		boolean bNoFiles = fileSearch.getFoundFiles().isEmpty();
		boolean bChanged = replacePackageInContent();

		fileSearch.clear();
		for (String sSource : pArgs)
		{
			File fSource = new File(sSource);
			// Only directory arguments are searched for service files; single file arguments take
			// no part in renaming.
			if (fSource.isDirectory())
			{
				fileSearch.search(fSource, true, "*/META-INF/services/*");
			}
		}
		
		bNoFiles &= fileSearch.getFoundFiles().isEmpty();
		bChanged |= renameFilesAndContent();

		if (bNoFiles)
		{
			if (dryRun)
			{
				System.out.println("No files found (DRY-RUN)");
			}
			else
			{
				logger.info("No files found");
			}
		}
		
		if (!bChanged)
		{
			if (dryRun)
			{
				System.out.println("No file changed (DRY-RUN)");
			}
			else
			{
				logger.info("No file changed");
			}
		}
	}

	/**
	 * Returns true when at least one file was rewritten; in dry-run mode it only reports and
	 * returns false.
	 */
	private boolean replacePackageInContent() throws IOException
	{
		if (fileSearch.getFoundFiles().isEmpty())
		{
			return false;
		}
		
		// For example "javax.rad" becomes "javax/rad", the form used in resource paths and in the
		// slash-based keys below.
		String sFrom = oldPackage.replace(".", "/");
		String sInto = newPackage.replace(".", "/");
		
		URL urlOld;
		URL urlNew;
		try
		{
			// Looks the package up as a class-loader resource to see whether it is on the
			// classpath; any Throwable counts as not found.
			urlOld = getClass().getClassLoader().getResource(sFrom);
		}
		catch (Throwable th)
		{
			urlOld = null;
		}
		
		try
		{
			urlNew = getClass().getClassLoader().getResource(sInto);
		}
		catch (Throwable th)
		{
			urlNew = null;
		}

		if (dryRun)
		{
			System.out.println("Rename package from " + oldPackage + " to " + newPackage + " in content (DRY-RUN)");
			if (urlOld == null)
			{
				System.out.println("Package not found " + oldPackage + " (DRY-RUN)");
			}
			if (urlNew == null)
			{
				System.out.println("Package not found " + newPackage + " (DRY-RUN)");
			}
			
			for (String sFile : fileSearch.getFoundFiles())
			{
				// bBreak is false here, so every occurrence in every file is gathered into
				// occurrences.
				findReplacements(new File(sFile), false, oldPackage, sFrom, "javax.annotation.PostConstruct", "javax.annotation.PreDestroy");
			}
			
			StringBuilder sb = new StringBuilder();
			for (String s : occurrences)
			{
				sb.append(s);
				sb.append("\n");
			}
			
			if (sb.length() > 0)
			{
				System.out.println("*** Occurences ***\n" + sb.toString() + "\n******************");
			}
			return false;
		}
		
		if (urlOld != null)
		{
			logger.info("Old package found", oldPackage);
		}
		// Stops before any file is changed if the new package cannot be found on the classpath.
		if (urlNew == null)
		{
			throw new IOException("Package not found: " + newPackage);
		}
		
		logger.info("Rename package from ", oldPackage, " to ", newPackage, " in content");
		
		// Each key pairs the old package with a character that may stand before a qualified name,
		// so "(javax.rad.ui" becomes "(jvx.rad.ui" while the old name inside a longer identifier
		// is not matched.
		OrderedHashtable<String, String> htReplace = new OrderedHashtable<>();
		htReplace.put("import " + oldPackage + ".", "import " + newPackage + ".");
		htReplace.put("package " + oldPackage + ".", "package " + newPackage + ".");
		htReplace.put("package " + oldPackage + ";", "package " + newPackage + ";");
		htReplace.put("\"" + oldPackage + ".", "\"" + newPackage + ".");
		htReplace.put("'" + oldPackage + ".", "'" + newPackage + ".");
		htReplace.put("\t" + oldPackage + ".", "\t" + newPackage + ".");
		htReplace.put("(" + oldPackage + ".", "(" + newPackage + ".");
		htReplace.put("#" + oldPackage + ".", "#" + newPackage + ".");
		htReplace.put("//" + oldPackage + ".", "//" + newPackage + ".");
		htReplace.put(" " + oldPackage + ".", " " + newPackage + ".");
		htReplace.put(" " + oldPackage + ";", " " + newPackage + ";");
		// Slash form for resource paths, e.g. "/javax/rad/" becomes "/jvx/rad/".
		htReplace.put("/" + sFrom + "/", "/" + sInto + "/");
		htReplace.put("/" + oldPackage + ".", "/" + newPackage + ".");
		htReplace.put("\"" + sFrom + "/", "\"" + sInto + "/");
		htReplace.put("<import>" + oldPackage + ".", "<import>" + newPackage + ".");
		// These two annotation names are also in the search list passed to findReplacements, so a
		// file containing only them is still rewritten.
		htReplace.put("javax.annotation.PostConstruct", "jvx.annotation.PostConstruct");
		htReplace.put("javax.annotation.PreDestroy", "jvx.annotation.PreDestroy");

		File fOld;
		File fNew;
		
		File fContent;
		String sFile;
		
		boolean bChanged = false;
		
		for (Iterator<String> iter = fileSearch.getFoundFiles().iterator(); iter.hasNext();)
		{
			sFile = iter.next();
			
			fContent = new File(sFile);
			
			// With bBreak true the search stops at the first match and only answers whether the
			// file needs rewriting.
			if (findReplacements(fContent, true, oldPackage, sFrom, "javax.annotation.PostConstruct", "javax.annotation.PreDestroy"))
			{
				// The new content goes to a sibling .new file, the original is moved to .old, .new
				// takes the original name and .old is deleted. A failure at any step throws and
				// stops the loop, leaving later files untouched. XML files are rewritten as UTF-8;
				// for other files the charset argument is null.
				fNew = new File(sFile + ".new");
				fOld = new File(sFile + ".old");
				
				logger.info("rename in file ", fContent);
				
				//replace content
				FileUtil.replace(fContent, fNew, htReplace, "xml".equals(StringUtil.lowerCase(FileUtil.getExtension(sFile))) ? "UTF-8" : null);
				
				bChanged = true;
				
				if (fContent.renameTo(fOld))
				{
					if (fNew.renameTo(fContent))
					{
						if (!fOld.delete())
						{
							throw new IOException("Problem with [" + sFile + "] - delete .old!");
						}
					}
					else
					{
						throw new IOException("Problem with [" + sFile + "] - rename to original name!");
					}
				}
				else
				{
					throw new IOException("Problem with [" + sFile + "] - rename to .old!");
				}
			}
		} //for
		
		return bChanged;
	}
	
	/**
	 * Searches the file text for each string in turn. Only the first match logs the file, and with
	 * bBreak true it returns at once. Otherwise every match adds a snippet to occurrences. Returns
	 * true if any string was found.
	 */
	private boolean findReplacements(File fSearch, boolean bBreak, String... psSearches) throws IOException
	{
		String sContent = new String(FileUtil.getContent(fSearch));
		boolean bFirst = true;
		String sSearch;
		boolean bFound = false;
		
		if (psSearches != null)
		{
			for (int i = 0; i < psSearches.length; i++)
			{
				sSearch = psSearches[i];
				int iStart = 0;
				int iPos;
				
				do
				{
					iPos = sContent.indexOf(sSearch, iStart);
					if (iPos >= 0)
					{
						bFound = true;
						if (bFirst)
						{
							if (dryRun)
							{
								System.out.println(">> found replacements in file " + fSearch.getAbsolutePath() + " (DRY-RUN)" );
							}
							else
							{
								logger.info("found replacements in file ", fSearch);
							}
							bFirst = false;
							
							if (bBreak)
							{
								return true;
							}
						}
						
						// Moves past the match, so overlapping matches are not counted and the
						// loop ends once indexOf returns -1.
						iStart = iPos + sSearch.length();
						
						// The snippet spans up to 10 characters before and 20 after the match. A
						// match of length 9 at position 5 gives iMin -5, reset to 5, and iMax 34.
						// In a 30-character text a match at 15 gives iMax 44, cut to 24.
						int iMin = iPos - 10;
						if (iMin < 0)
						{
							iMin = iPos;
						}
						int iMax = iPos + sSearch.length() + 20;
						if (iMax > sContent.length())
						{
							iMax = iPos + sSearch.length();
						}
						// Line breaks are escaped so each snippet prints on one line; the set
						// drops duplicate snippets and keeps them across calls.
						String sOcurrence = sContent.substring(iMin, iMax).replace("\r\n", "\\n").replace("\n", "\\n");
						occurrences.add(sOcurrence);
					}
				}
				while (iPos >= 0);
			}
		}
		
		return bFound;
	}
	
	/**
	 * Handles only files whose names start with the old package. Each such file is re-created
	 * under the new name, with its content rewritten when it mentions the old package and copied
	 * as is otherwise. Returns true only if some content was rewritten.
	 */
	private boolean renameFilesAndContent() throws IOException
	{
		if (fileSearch.getFoundFiles().isEmpty())
		{
			return false;
		}

		if (dryRun)
		{
			System.out.println("Rename file name and content (DRY-RUN)");
		}
		else
		{
			logger.info("Rename file name and content");
		}

		String sFile;
		
		File fOld;
		File fNew;
		File fContent;
		
		OrderedHashtable<String, String> htReplace = new OrderedHashtable<>();
		// One key suffices here, because these files hold plain class names such as
		// "javax.rad.x.Y".
		htReplace.put(oldPackage + ".", newPackage + ".");
		
		boolean bChanged = false;
		
		for (Iterator<String> iter = fileSearch.getFoundFiles().iterator(); iter.hasNext();)
		{
			sFile = iter.next();
			
			fOld = new File(sFile);
			fContent = fOld;
			fNew = null;
			
			boolean bReplacements = false;
			
			if (fOld.getName().startsWith(oldPackage + "."))
			{
				if (dryRun)
				{
					System.out.println("Rename file " + fOld.getAbsolutePath());
				}
				else
				{
					logger.info("rename file ", fOld);
				}

				// Runs in dry-run mode too, so the found-replacements message is printed for files
				// that would be renamed.
				bReplacements = findReplacements(fOld, true, oldPackage);
		
				if (!dryRun)
				{
					// String.replace changes every "javax.rad." in the whole path, e.g.
					// ".../services/javax.rad.a.B" becomes ".../services/jvx.rad.a.B.new".
					fNew = new File(sFile.replace(oldPackage + ".", newPackage + ".") + ".new");
					fOld = new File(sFile + ".old");
					if (bReplacements)
					{
						logger.info("rename in file ", fContent);
						//replace content
						FileUtil.replace(fContent, fNew, htReplace, null);
						
						bChanged = true;
					}
					else
					{
						//copy only
						FileUtil.copy(fContent, fNew);
					}
					
					//rename	
					if (fContent.renameTo(fOld))
					{
						// The .new file takes the new name, and the original, moved to .old, is
						// then deleted, so no file with the old name remains.
						if (fNew.renameTo(new File(sFile.replace(oldPackage + ".", newPackage + "."))))
						{
							if (!fOld.delete())
							{
								throw new IOException("Problem with [" + sFile + "] - delete .old!");
							}
						}
						else
						{
							throw new IOException("Problem with [" + sFile + "] - rename to original name!");
						}
					}
					else
					{
						throw new IOException("Problem with [" + sFile + "] - rename to .old!");
					}
				}
			}
		}
		
		return bChanged;
	}
	
}   //PackageRename
