/*
 * Serves the texts of an application's translation file as read-only rows of application name and
 * text. loadData first looks in a static cache that all instances share, keyed by application
 * name. On a miss, readTexts searches the client source directory, reads the first match as an XML
 * properties file and returns its keys, which are then cached until updateCache removes that
 * application. Rows only ever come from the file, because insert, update and delete always throw.
 */
package com.obnodor.visionx.persist;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import com.obnodor.rad.model.mem.MemDataBook;
import com.obnodor.util.FileSearch;
import com.obnodor.visionx.server.AppManager;

import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.ModelException;
import jvx.rad.model.RowDefinition;
import jvx.rad.model.datatype.StringDataType;
import jvx.rad.model.event.DataBookEvent;

/**
 * The texts of the applications' translation: one row per text of the
 * <code>translation.xml</code> in the client sources of an application. The texts are read
 * once per application, until {@link #updateCache(String)}.
 */
public class TranslationStorage extends AbstractManagedStorage
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the texts by application name. */
	private static Map<String, List<String>> mpTexts = new ConcurrentHashMap<String, List<String>>();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a new instance. Reading the translation needs no build.
	 */
	public TranslationStorage()
	{
		setAutomaticBuildEnabled(false);
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * Gets the row definition: the application and the text.
	 *
	 * @return the row definition
	 * @throws ModelException if the definition could not be created
	 */
	public RowDefinition getRowDefinition() throws ModelException
	{
		RowDefinition rowDef = new RowDefinition();
		rowDef.addColumnDefinition(new ColumnDefinition("APPL_ID", new StringDataType()));
		rowDef.addColumnDefinition(new ColumnDefinition("TEXT", new StringDataType()));
		// Both columns form the key, so each text is one row per application; the texts come from
		// a set of property names, so no two rows of one application share a key.
		rowDef.setPrimaryKeyColumnNames(new String[] {"APPL_ID", "TEXT"});

		return rowDef;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadData(AppManager pManager, MemDataBook pDataBook) throws ModelException
	{
		// The cache is a ConcurrentHashMap because every instance reads and writes the same static
		// map.
		List<String> liTexts = mpTexts.get(pManager.getApplicationName());

		if (liTexts == null)
		{
			liTexts = readTexts(pManager);

			// An empty list is cached too, so an application without a translation file is not
			// searched again until updateCache is called.
			mpTexts.put(pManager.getApplicationName(), liTexts);
		}

		for (String sText : liTexts)
		{
			// insert(false) adds a new row and makes it current, so the following setValues fills
			// that row.
			pDataBook.insert(false);
			pDataBook.setValues(new String[] {"APPL_ID", "TEXT"}, new Object[] {pManager.getApplicationName(), sText});
		}

		// The rows are saved once, after all of them have been inserted.
		pDataBook.saveAllRows();
	}

	/**
	 * The texts come from the translation file only.
	 *
	 * @param pManager the application manager
	 * @param pEvent the event
	 */
	@Override
	protected void insert(AppManager pManager, DataBookEvent pEvent)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * The texts come from the translation file only.
	 *
	 * @param pManager the application manager
	 * @param pEvent the event
	 */
	@Override
	protected void update(AppManager pManager, DataBookEvent pEvent)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * The texts come from the translation file only.
	 *
	 * @param pManager the application manager
	 * @param pEvent the event
	 */
	@Override
	protected void delete(AppManager pManager, DataBookEvent pEvent)
	{
		throw new UnsupportedOperationException();
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Drops the read texts of an application, so they are read again.
	 *
	 * @param pApplicationName the application name
	 */
	public static void updateCache(String pApplicationName)
	{
		// The next loadData for this application misses the cache and reads the file again.
		mpTexts.remove(pApplicationName);
	}

	/**
	 * Reads the texts of the first <code>translation.xml</code> in the client sources.
	 *
	 * @param pManager the application manager
	 * @return the texts
	 * @throws ModelException if the file can't be read
	 */
	private static List<String> readTexts(AppManager pManager) throws ModelException
	{
		FileSearch search = new FileSearch();
		// The search is recursive, so a translation.xml in any subdirectory of the client sources
		// matches.
		search.search(pManager.getClientSourceDir(), true, "*/translation.xml");

		Properties properties = new Properties();

		// When nothing is found, the properties stay empty and the result is an empty list rather
		// than an error.
		if (!search.getFoundFiles().isEmpty())
		{
			// Only the first match is read, in whatever order FileSearch returns its matches; any
			// others are ignored.
			File fiTranslation = new File(search.getFoundFiles().get(0));

			try (InputStream in = new FileInputStream(fiTranslation))
			{
				// The file must use the XML format of java.util.Properties; only its keys are used
				// as texts, and the values are dropped.
				properties.loadFromXML(in);
			}
			catch (Exception e)
			{
				// Any read or parse failure is wrapped with the file path, and try-with-resources
				// has already closed the stream.
				throw new ModelException("Failed to read the translation: " + fiTranslation, e);
			}
		}

		// The list follows the set returned by stringPropertyNames, which has no defined order, so
		// the rows are not sorted.
		return new ArrayList<String>(properties.stringPropertyNames());
	}

}	// TranslationStorage
