/*
 * Shows the visible applications as rows and saves edits of their settings and images back to each
 * application zone. Applications are only listed and updated here; insert and delete are refused.
 * loadData builds each row from the zone's /application properties, the two png files in the zone
 * directory and the lock state of the application's manager, then applies the condition in memory;
 * update writes the same properties and files back. Two static helpers edit application files
 * directly: updateClasspath adds lib entries to .classpath, and mergeXmlProperties merges XML
 * property entries into a property file.
 */
package com.obnodor.visionx.persist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Node;

import com.obnodor.rad.model.mem.MemDataBook;
import com.obnodor.rad.persist.AbstractMemStorage;
import com.obnodor.rad.server.config.ApplicationZone;
import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.config.Configuration.ApplicationListOption;
import com.obnodor.util.io.NonClosingInputStream;
import com.obnodor.util.type.FileUtil;
import com.obnodor.util.type.StringUtil;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.util.xml.XmlWorker;
import com.obnodor.visionx.server.AppManager;

import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.IDataRow;
import jvx.rad.model.ModelException;
import jvx.rad.model.RowDefinition;
import jvx.rad.model.condition.ICondition;
import jvx.rad.model.datatype.BinaryDataType;
import jvx.rad.model.datatype.StringDataType;
import jvx.rad.model.event.DataBookEvent;

/**
 * The applications: one row per visible application, with its name as <code>ID</code> and
 * <code>NAME</code>; <code>TITLE</code> (the name if it has none), <code>DESCRIPTION</code>,
 * <code>AUTOLOGIN_PASSWORD</code>, <code>TEMPLATE</code> and <code>TUNNEL_PROVIDER</code> are
 * the nodes <code>/application/title</code>, <code>/application/description</code>, ... of its
 * configuration, <code>IMAGEDATA</code> and <code>THUMBNAIL</code> the files
 * <code>image.png</code> and <code>thumbnail.png</code> of its folder; it is
 * <code>LOCKED</code> (<code>Y</code>) while a session has locked one of its files. Changes of
 * the configuration and the images are saved.
 */
public class ApplicationStorage extends AbstractMemStorage
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the columns. */
	private static final String[] COLUMNS = {"ID", "NAME", "TITLE", "DESCRIPTION", "AUTOLOGIN_PASSWORD", "TEMPLATE", "TUNNEL_PROVIDER", "LOCKED", "IMAGEDATA", "THUMBNAIL"};

	/** the index of the first column of the configuration. */
	private static final int FIRST_CONFIGURATION = 2;

	/** the index of the first image column. */
	private static final int FIRST_IMAGE = 8;

	/** the files of the image columns. */
	private static final String[] IMAGE_FILES = {"image.png", "thumbnail.png"};

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * Gets the row definition: the application name, its configuration, lock and images.
	 *
	 * @return the row definition
	 * @throws ModelException if the definition could not be created
	 */
	@Override
	public RowDefinition getRowDefinition() throws ModelException
	{
		RowDefinition rowDef = new RowDefinition();

		for (int i = 0; i < COLUMNS.length; i++)
		{
			// The columns before index 8 (ID through LOCKED) are strings; IMAGEDATA and THUMBNAIL
			// are binary.
			rowDef.addColumnDefinition(new ColumnDefinition(COLUMNS[i], i < FIRST_IMAGE ? new StringDataType() : new BinaryDataType()));
		}

		rowDef.setPrimaryKeyColumnNames(new String[] {"ID"});

		return rowDef;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void loadData(MemDataBook pDataBook, ICondition pFilter) throws ModelException
	{
		// As in AdminStorage, the filter is removed while the rows are filled and the fetch's
		// condition is set again at the end.
		pDataBook.close();
		pDataBook.setFilter(null);
		pDataBook.open();

		for (String sName : AppManager.listApplicationNames(ApplicationListOption.Visible))
		{
			Object[] oaValues = new Object[COLUMNS.length];
			// ID and NAME both hold the application name; only ID is the primary key.
			oaValues[0] = sName;
			oaValues[1] = sName;

			try
			{
				ApplicationZone zone = Configuration.getApplicationZone(sName);

				// The loop runs i = 2 to 6, TITLE through TUNNEL_PROVIDER. Each property path uses
				// the lower-case column name, e.g. "/application/autologin_password". Index 7
				// (LOCKED) is set separately below.
				for (int i = FIRST_CONFIGURATION; i < FIRST_IMAGE - 1; i++)
				{
					oaValues[i] = zone.getProperty("/application/" + COLUMNS[i].toLowerCase());
				}

				for (int i = FIRST_IMAGE; i < COLUMNS.length; i++)
				{
					// i - FIRST_IMAGE maps column 8 to image.png and column 9 to thumbnail.png. A
					// missing file gives null.
					File fiImage = new File(zone.getDirectory(), IMAGE_FILES[i - FIRST_IMAGE]);

					oaValues[i] = fiImage.exists() ? FileUtil.getContent(fiImage) : null;
				}
			}
			catch (Exception e)
			{
				// One application whose configuration can't be read stops the whole load.
				throw new ModelException("Can't read the configuration of " + sName, e);
			}

			// An empty or missing title falls back to the name: an application "demo" without a
			// title shows "demo".
			oaValues[FIRST_CONFIGURATION] = StringUtil.isEmpty((String)oaValues[FIRST_CONFIGURATION]) ? sName : oaValues[FIRST_CONFIGURATION];
			// LOCKED is taken at load time from the manager's file locks, "Y" or "N". It is never
			// written back.
			oaValues[FIRST_IMAGE - 1] = AppManager.getInstance(sName).hasFileLocks() ? "Y" : "N";

			pDataBook.insert(false);
			pDataBook.setValues(COLUMNS, oaValues);
		}

		pDataBook.saveAllRows();
		pDataBook.setFilter(pFilter);
	}

	/**
	 * The applications are created by the application manager only.
	 *
	 * @param pEvent the event
	 */
	@Override
	public void insert(DataBookEvent pEvent)
	{
		// Inserting always fails; rows exist only for applications the manager lists.
		throw new UnsupportedOperationException();
	}

	/**
	 * Saves the configuration and the images of the application.
	 *
	 * @param pEvent the event
	 * @throws ModelException if they can't be saved
	 */
	@Override
	public void update(DataBookEvent pEvent) throws ModelException
	{
		IDataRow row = pEvent.getChangedDataBook();

		try
		{
			// The zone is found by the key ID. NAME and LOCKED are not written.
			ApplicationZone zone = Configuration.getApplicationZone(row.getValueAsString("ID"));

			for (int i = FIRST_CONFIGURATION; i < FIRST_IMAGE - 1; i++)
			{
				zone.setProperty("/application/" + COLUMNS[i].toLowerCase(), row.getValueAsString(COLUMNS[i]));
			}

			// The configuration is saved before the images are written, so an image error is
			// reported after the properties are already saved.
			zone.save();

			for (int i = FIRST_IMAGE; i < COLUMNS.length; i++)
			{
				File fiImage = new File(zone.getDirectory(), IMAGE_FILES[i - FIRST_IMAGE]);

				// A null image column deletes its file; any other value overwrites the file with
				// the row's bytes, even if unchanged.
				if (row.getValue(COLUMNS[i]) == null)
				{
					FileUtil.delete(fiImage);
				}
				else
				{
					FileUtil.save(fiImage, (byte[])row.getValue(COLUMNS[i]));
				}
			}
		}
		catch (Exception e)
		{
			throw new ModelException("Can't save the application " + row.getValueAsString("ID"), e);
		}
	}

	/**
	 * The applications are deleted by the application manager only.
	 *
	 * @param pEvent the event
	 */
	@Override
	public void delete(DataBookEvent pEvent)
	{
		throw new UnsupportedOperationException();
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Adds libraries to the class path configuration of an application, the
	 * <code>.classpath</code> of its directory: a <code>lib</code> entry, relative to the
	 * directory, for each path that isn't listed yet.
	 *
	 * @param pManager the application
	 * @param pPaths the absolute paths
	 * @throws Exception if the configuration can't be read or written
	 */
	public static void updateClasspath(AppManager pManager, List<String> pPaths) throws Exception
	{
		File fiDirectory = pManager.getApplicationZone().getDirectory();
		// The .classpath file lies directly in the application zone's directory.
		File fiClasspath = new File(fiDirectory, ".classpath");

		XmlNode nodDocument = XmlNode.createXmlDeclaration();

		// An existing file is read and extended; otherwise a new document with an empty classpath
		// element is built.
		if (fiClasspath.exists())
		{
			nodDocument = XmlWorker.readNode(fiClasspath);
		}
		else
		{
			nodDocument.add(new XmlNode("classpath"));
		}

		XmlNode nodClasspath = nodDocument.getNode("/classpath");

		for (String sPath : pPaths)
		{
			// Each path is made relative to the application directory, with '/' as separator. For
			// example, a directory /apps/demo and a path /apps/demo/libs/x.jar give "libs/x.jar";
			// a path outside the directory gives "../" segments.
			String sRelative = fiDirectory.toPath().relativize(new File(sPath).toPath()).toString().replace(File.separatorChar, '/');

			// The entries are fetched again for each path, so an entry added for an earlier path
			// counts, and a path listed twice is added once.
			List<XmlNode> liEntries = nodClasspath.getNodes("classpathentry");

			// An entry counts as present only if its path attribute equals the relative path
			// exactly.
			if (liEntries == null || liEntries.stream().noneMatch(pEntry -> sRelative.equals(pEntry.getNodeValue("path"))))
			{
				XmlNode nodEntry = nodClasspath.insertNode("classpathentry", null);
				nodEntry.add(new XmlNode(Node.ATTRIBUTE_NODE, "kind", "lib"));
				nodEntry.add(new XmlNode(Node.ATTRIBUTE_NODE, "path", sRelative));
			}
		}

		// The file is written even if no entry was added.
		XmlWorker.writeNode(fiClasspath, nodDocument);
	}

	/**
	 * Merges the entries of XML properties, e.g. a module's translation, into a file of XML
	 * properties.
	 *
	 * @param pStream the entries to merge; the stream stays open, e.g. for the next entry of a
	 *                zip stream
	 * @param pFile the file
	 * @param pOverwrite <code>true</code> to replace the values of keys that the file has,
	 *                   <code>false</code> to keep them
	 * @throws IOException if reading or writing fails
	 */
	public static void mergeXmlProperties(InputStream pStream, File pFile, boolean pOverwrite) throws IOException
	{
		Properties propFile = new Properties();

		// The target file must already exist and hold XML properties; otherwise loading throws
		// before anything is merged.
		try (InputStream in = new FileInputStream(pFile))
		{
			propFile.loadFromXML(in);
		}

		Properties propMerge = new Properties();
		// Properties.loadFromXML closes the stream it reads, so the wrapper keeps pStream open for
		// the caller.
		propMerge.loadFromXML(new NonClosingInputStream(pStream));

		for (String sKey : propMerge.stringPropertyNames())
		{
			// New keys are always added. A key the file already has is replaced only with
			// pOverwrite, e.g. with false, the file's "title=A" stays when the merge has
			// "title=B".
			if (pOverwrite || !propFile.containsKey(sKey))
			{
				propFile.setProperty(sKey, propMerge.getProperty(sKey));
			}
		}

		try (OutputStream out = new FileOutputStream(pFile))
		{
			// The whole file is rewritten with all merged keys and no comment.
			propFile.storeToXML(out, null);
		}
	}

}	// ApplicationStorage
