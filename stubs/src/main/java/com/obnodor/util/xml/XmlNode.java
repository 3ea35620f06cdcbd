/*
 * Stand-in for the framework's XmlNode (the maker's framework cannot be had):
 * a node of an XML tree that XmlWorker reads and writes through the JDK's DOM.
 */
package com.obnodor.util.xml;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * A node of an XML tree: a document, an element, an attribute or a comment. The type is the
 * DOM node type, e.g. <code>2</code> for an attribute.
 * <p/>
 * A path such as <code>/application/connectionpool/enabled</code> names child nodes, elements
 * and attributes alike, and is resolved from this node: from a document it starts at the root
 * element. A name may carry an index, e.g. <code>/server/topdf(1)</code> is the second
 * <code>topdf</code> node. A document holds the XML declaration as its <code>version</code> and
 * <code>encoding</code> attributes, before its root element.
 */
public class XmlNode
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the DOM node type. */
	private short iType;

	/** the node name. */
	private String sName;

	/** the value (text of an element). */
	private String sValue;

	/** the parent node. */
	private XmlNode nodParent;

	/** the child nodes. */
	private List<XmlNode> liNodes = new ArrayList<XmlNode>();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates an element.
	 *
	 * @param pName the element name
	 */
	public XmlNode(String pName)
	{
		this(Node.ELEMENT_NODE, pName, null);
	}

	/**
	 * Creates a node.
	 *
	 * @param pType the DOM node type, e.g. <code>2</code> for an attribute
	 * @param pName the name
	 * @param pValue the value
	 */
	public XmlNode(short pType, String pName, String pValue)
	{
		iType = pType;
		sName = pName;
		sValue = pValue;
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * Creates a deep copy without parent.
	 *
	 * @return the copy
	 */
	@Override
	public Object clone()
	{
		XmlNode nodCopy = new XmlNode(iType, sName, sValue);

		for (XmlNode nod : liNodes)
		{
			nodCopy.add((XmlNode)nod.clone());
		}

		return nodCopy;
	}

	/**
	 * Renders the node as XML text; equal trees give equal texts.
	 *
	 * @return the XML text
	 */
	@Override
	public String toString()
	{
		if (iType == Node.ATTRIBUTE_NODE)
		{
			return sName + "=\"" + sValue + "\"";
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try
		{
			new XmlWorker().write(out, this);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}

		return out.toString(StandardCharsets.UTF_8);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Creates an empty document that holds only the XML declaration.
	 *
	 * @return the document
	 */
	public static XmlNode createXmlDeclaration()
	{
		XmlNode nodDocument = new XmlNode(Node.DOCUMENT_NODE, null, null);

		nodDocument.add(new XmlNode(Node.ATTRIBUTE_NODE, "version", "1.0"));
		nodDocument.add(new XmlNode(Node.ATTRIBUTE_NODE, "encoding", "UTF-8"));

		return nodDocument;
	}

	/**
	 * Gets the DOM node type.
	 *
	 * @return the type, e.g. <code>2</code> for an attribute
	 */
	public short getType()
	{
		return iType;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName()
	{
		return sName;
	}

	/**
	 * Gets the value.
	 *
	 * @return the value or <code>null</code>
	 */
	public String getValue()
	{
		return sValue;
	}

	/**
	 * Sets the value.
	 *
	 * @param pValue the value
	 */
	public void setValue(String pValue)
	{
		sValue = pValue;
	}

	/**
	 * Gets the parent.
	 *
	 * @return the parent or <code>null</code>
	 */
	public XmlNode getParent()
	{
		return nodParent;
	}

	/**
	 * Gets the number of child nodes.
	 *
	 * @return the number of children
	 */
	public int size()
	{
		return liNodes.size();
	}

	/**
	 * Gets the child nodes.
	 *
	 * @return the children, read-only
	 */
	public List<XmlNode> getNodes()
	{
		return Collections.unmodifiableList(liNodes);
	}

	/**
	 * Adds a child node at the end.
	 *
	 * @param pNode the child
	 */
	public void add(XmlNode pNode)
	{
		pNode.removeFromParent();
		pNode.nodParent = this;

		liNodes.add(pNode);
	}

	/**
	 * Removes a child node.
	 *
	 * @param pNode the child
	 */
	public void remove(XmlNode pNode)
	{
		if (liNodes.remove(pNode))
		{
			pNode.nodParent = null;
		}
	}

	/**
	 * Removes this node from its parent.
	 */
	public void removeFromParent()
	{
		if (nodParent != null)
		{
			nodParent.remove(this);
		}
	}

	/**
	 * Gets the node of a path.
	 *
	 * @param pPath the path, e.g. <code>/server/topdf(1)/url</code>
	 * @return the node or <code>null</code>
	 */
	public XmlNode getNode(String pPath)
	{
		return getNode(split(pPath));
	}

	/**
	 * Gets all nodes of a path: every child of the last name, or the indexed one.
	 *
	 * @param pPath the path, e.g. <code>/web-app/servlet</code>
	 * @return the nodes or <code>null</code> if there are none
	 */
	public List<XmlNode> getNodes(String pPath)
	{
		String[] sNames = split(pPath);
		String sLast = sNames[sNames.length - 1];

		XmlNode nodParentOfLast = sNames.length == 1 ? this : getNode(Arrays.copyOf(sNames, sNames.length - 1));

		List<XmlNode> liFound = new ArrayList<XmlNode>();

		if (nodParentOfLast != null)
		{
			if (sLast.endsWith(")"))
			{
				XmlNode nod = nodParentOfLast.getChild(sLast);

				if (nod != null)
				{
					liFound.add(nod);
				}
			}
			else
			{
				for (XmlNode nod : nodParentOfLast.liNodes)
				{
					if (sLast.equals(nod.sName))
					{
						liFound.add(nod);
					}
				}
			}
		}

		return liFound.isEmpty() ? null : liFound;
	}

	/**
	 * Gets the value of the node of a path.
	 *
	 * @param pPath the path
	 * @return the value or <code>null</code> if there is no node
	 */
	public String getNodeValue(String pPath)
	{
		return getNodeValue(split(pPath));
	}

	/**
	 * Gets the value of the node of a path.
	 *
	 * @param pPath the names of the path
	 * @return the value or <code>null</code> if there is no node
	 */
	public String getNodeValue(String[] pPath)
	{
		XmlNode nod = getNode(pPath);

		return nod == null ? null : nod.sValue;
	}

	/**
	 * Adds a new element at a path, after existing ones of the same name, and creates the
	 * missing parents.
	 *
	 * @param pPath the path
	 * @param pValue the value, or <code>null</code>
	 * @return the new element
	 */
	public XmlNode insertNode(String pPath, Object pValue)
	{
		String[] sNames = split(pPath);

		XmlNode nod = new XmlNode(stripIndex(sNames[sNames.length - 1]));
		nod.sValue = pValue == null ? null : pValue.toString();

		getParentCreated(sNames).add(nod);

		return nod;
	}

	/**
	 * Sets the node of a path. A node replaces the node of the path; another value is set as
	 * the value of the node of the path; <code>null</code> removes the node of the path. Missing
	 * nodes are created.
	 *
	 * @param pPath the path
	 * @param pValue a node, a value or <code>null</code>
	 */
	public void setNode(String pPath, Object pValue)
	{
		String[] sNames = split(pPath);

		XmlNode nodOld = getNode(sNames);

		if (pValue == null)
		{
			if (nodOld != null)
			{
				nodOld.removeFromParent();
			}
		}
		else if (pValue instanceof XmlNode)
		{
			XmlNode nodNew = (XmlNode)pValue;

			if (nodOld == null)
			{
				getParentCreated(sNames).add(nodNew);
			}
			else
			{
				XmlNode nodOldParent = nodOld.nodParent;

				nodNew.removeFromParent();
				nodOldParent.liNodes.set(nodOldParent.liNodes.indexOf(nodOld), nodNew);
				nodNew.nodParent = nodOldParent;
				nodOld.nodParent = null;
			}
		}
		else if (nodOld == null)
		{
			insertNode(pPath, pValue);
		}
		else
		{
			nodOld.sValue = pValue.toString();
		}
	}

	/**
	 * Removes the node of a path, if there is one.
	 *
	 * @param pPath the path
	 */
	public void removeNode(String pPath)
	{
		setNode(pPath, null);
	}

	/**
	 * Gets the node of a path.
	 *
	 * @param pNames the names of the path
	 * @return the node or <code>null</code>
	 */
	private XmlNode getNode(String[] pNames)
	{
		XmlNode nod = this;

		for (int i = 0; i < pNames.length && nod != null; i++)
		{
			nod = nod.getChild(pNames[i]);
		}

		return nod;
	}

	/**
	 * Gets the parent node of the last name of a path and creates the missing nodes on the way.
	 *
	 * @param pNames the names of the path
	 * @return the parent node
	 */
	private XmlNode getParentCreated(String[] pNames)
	{
		XmlNode nod = this;

		for (int i = 0; i < pNames.length - 1; i++)
		{
			XmlNode nodChild = nod.getChild(pNames[i]);

			if (nodChild == null)
			{
				nodChild = new XmlNode(stripIndex(pNames[i]));

				nod.add(nodChild);
			}

			nod = nodChild;
		}

		return nod;
	}

	/**
	 * Gets a child by name; <code>name(i)</code> is the i-th child of that name.
	 *
	 * @param pName the name, with or without index
	 * @return the child or <code>null</code>
	 */
	private XmlNode getChild(String pName)
	{
		String sName = stripIndex(pName);

		int iIndex = sName.length() == pName.length() ? 0 : Integer.parseInt(pName.substring(sName.length() + 1, pName.length() - 1).trim());

		for (XmlNode nod : liNodes)
		{
			if (sName.equals(nod.sName) && iIndex-- == 0)
			{
				return nod;
			}
		}

		return null;
	}

	/**
	 * Gets a name without index.
	 *
	 * @param pName the name, e.g. <code>topdf(1)</code>
	 * @return the name, e.g. <code>topdf</code>
	 */
	private static String stripIndex(String pName)
	{
		int iPos = pName.endsWith(")") ? pName.lastIndexOf('(') : -1;

		return iPos < 0 ? pName : pName.substring(0, iPos);
	}

	/**
	 * Splits a path into its names.
	 *
	 * @param pPath the path, with or without leading <code>/</code>
	 * @return the names
	 */
	private static String[] split(String pPath)
	{
		List<String> liNames = new ArrayList<String>();

		for (String sName : pPath.split("/"))
		{
			if (!sName.isEmpty())
			{
				liNames.add(sName);
			}
		}

		return liNames.toArray(new String[liNames.size()]);
	}

}	// XmlNode
