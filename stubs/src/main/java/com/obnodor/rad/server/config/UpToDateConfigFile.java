/*
 * Stand-in for the framework's UpToDateConfigFile (the maker's framework cannot be had):
 * an XML configuration file that is read again when it changes on disk.
 */
package com.obnodor.rad.server.config;

import java.io.File;
import java.util.List;

import com.obnodor.util.xml.XmlNode;
import com.obnodor.util.xml.XmlWorker;

/**
 * An XML configuration file with access by node paths (see {@link XmlNode}). A missing file
 * counts as an empty document; changes are kept in memory until {@link #save()}.
 */
public class UpToDateConfigFile
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the file. */
	private File fiFile;

	/** the document as last read or changed. */
	private XmlNode nodDocument;

	/** the modification time of the file when it was last read or written. */
	private long lLastModified;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a configuration file.
	 *
	 * @param pDirectory the directory
	 * @param pFileName the file name, e.g. <code>config.xml</code>
	 */
	public UpToDateConfigFile(File pDirectory, String pFileName)
	{
		fiFile = new File(pDirectory, pFileName);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the file.
	 *
	 * @return the file
	 */
	public File getFile()
	{
		return fiFile;
	}

	/**
	 * Gets the value of a node.
	 *
	 * @param pPath the node path, e.g. <code>/server/topdf/url</code>
	 * @return the value or <code>null</code>
	 * @throws Exception if the file can't be read
	 */
	public String getProperty(String pPath) throws Exception
	{
		return getDocument().getNodeValue(pPath);
	}

	/**
	 * Sets the value of a node and creates missing nodes; <code>null</code> removes the node
	 * with its children.
	 *
	 * @param pPath the node path
	 * @param pValue the value or <code>null</code>
	 * @throws Exception if the file can't be read
	 */
	public void setProperty(String pPath, String pValue) throws Exception
	{
		getDocument().setNode(pPath, pValue);
	}

	/**
	 * Gets all nodes of a path.
	 *
	 * @param pPath the node path
	 * @return the nodes or <code>null</code>
	 * @throws Exception if the file can't be read
	 */
	public List<XmlNode> getNodes(String pPath) throws Exception
	{
		return getDocument().getNodes(pPath);
	}

	/**
	 * Replaces or adds the node of a path; <code>null</code> removes it.
	 *
	 * @param pPath the node path, may hold an index, e.g. <code>/server/topdf(1)</code>
	 * @param pNode the node or <code>null</code>
	 * @throws Exception if the file can't be read
	 */
	public void setNode(String pPath, XmlNode pNode) throws Exception
	{
		getDocument().setNode(pPath, pNode);
	}

	/**
	 * Writes the document to the file.
	 *
	 * @throws Exception if the file can't be written
	 */
	public void save() throws Exception
	{
		new XmlWorker().write(fiFile, getDocument());

		lLastModified = fiFile.lastModified();
	}

	/**
	 * Forgets the document, so that the next access reads the file again.
	 */
	protected void invalidate()
	{
		nodDocument = null;
	}

	/**
	 * Gets the document, read again if the file changed since it was last read or written.
	 *
	 * @return the document
	 * @throws Exception if the file can't be read
	 */
	protected XmlNode getDocument() throws Exception
	{
		if (nodDocument == null || fiFile.lastModified() != lLastModified)
		{
			lLastModified = fiFile.lastModified();

			nodDocument = fiFile.exists() ? new XmlWorker().read(fiFile) : XmlNode.createXmlDeclaration();
		}

		return nodDocument;
	}

}	// UpToDateConfigFile
