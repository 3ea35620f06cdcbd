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
import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.config.Configuration.ApplicationListOption;
import com.obnodor.util.io.NonClosingInputStream;
import com.obnodor.util.type.StringUtil;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.util.xml.XmlWorker;
import com.obnodor.visionx.server.AppManager;

import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.ModelException;
import jvx.rad.model.RowDefinition;
import jvx.rad.model.condition.ICondition;
import jvx.rad.model.datatype.StringDataType;
import jvx.rad.model.event.DataBookEvent;

/**
 * The applications: one row per visible application, with its name as <code>ID</code> and the
 * <code>/application/title</code> of its configuration as <code>TITLE</code> (the name if it has
 * none).
 */
public class ApplicationStorage extends AbstractMemStorage
{
	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * Gets the row definition: the application name and title.
	 *
	 * @return the row definition
	 * @throws ModelException if the definition could not be created
	 */
	@Override
	public RowDefinition getRowDefinition() throws ModelException
	{
		RowDefinition rowDef = new RowDefinition();
		rowDef.addColumnDefinition(new ColumnDefinition("ID", new StringDataType()));
		rowDef.addColumnDefinition(new ColumnDefinition("TITLE", new StringDataType()));
		rowDef.setPrimaryKeyColumnNames(new String[] {"ID"});

		return rowDef;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void loadData(MemDataBook pDataBook, ICondition pFilter) throws ModelException
	{
		pDataBook.close();
		pDataBook.setFilter(null);
		pDataBook.open();

		for (String sName : AppManager.listApplicationNames(ApplicationListOption.Visible))
		{
			String sTitle;

			try
			{
				sTitle = Configuration.getApplicationZone(sName).getProperty("/application/title");
			}
			catch (Exception e)
			{
				throw new ModelException("Can't read the configuration of " + sName, e);
			}

			pDataBook.insert(false);
			pDataBook.setValues(new String[] {"ID", "TITLE"}, new Object[] {sName, StringUtil.isEmpty(sTitle) ? sName : sTitle});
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
		throw new UnsupportedOperationException();
	}

	/**
	 * The applications are changed by the application manager only.
	 *
	 * @param pEvent the event
	 */
	@Override
	public void update(DataBookEvent pEvent)
	{
		throw new UnsupportedOperationException();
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
		File fiClasspath = new File(fiDirectory, ".classpath");

		XmlNode nodDocument = XmlNode.createXmlDeclaration();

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
			String sRelative = fiDirectory.toPath().relativize(new File(sPath).toPath()).toString().replace(File.separatorChar, '/');

			List<XmlNode> liEntries = nodClasspath.getNodes("classpathentry");

			if (liEntries == null || liEntries.stream().noneMatch(pEntry -> sRelative.equals(pEntry.getNodeValue("path"))))
			{
				XmlNode nodEntry = nodClasspath.insertNode("classpathentry", null);
				nodEntry.add(new XmlNode(Node.ATTRIBUTE_NODE, "kind", "lib"));
				nodEntry.add(new XmlNode(Node.ATTRIBUTE_NODE, "path", sRelative));
			}
		}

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

		try (InputStream in = new FileInputStream(pFile))
		{
			propFile.loadFromXML(in);
		}

		Properties propMerge = new Properties();
		propMerge.loadFromXML(new NonClosingInputStream(pStream));

		for (String sKey : propMerge.stringPropertyNames())
		{
			if (pOverwrite || !propFile.containsKey(sKey))
			{
				propFile.setProperty(sKey, propMerge.getProperty(sKey));
			}
		}

		try (OutputStream out = new FileOutputStream(pFile))
		{
			propFile.storeToXML(out, null);
		}
	}

}	// ApplicationStorage
