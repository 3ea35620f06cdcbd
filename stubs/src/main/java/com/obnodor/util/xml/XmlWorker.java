/*
 * Stand-in for the framework's XmlWorker (the maker's framework cannot be had):
 * reads and writes XmlNode trees through the JDK's DOM.
 */
package com.obnodor.util.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads XML into {@link XmlNode} documents and writes them back.
 */
public class XmlWorker
{
	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Reads an XML file.
	 *
	 * @param pFile the file
	 * @return the document
	 * @throws Exception if the file can't be read or parsed
	 */
	public static XmlNode readNode(File pFile) throws Exception
	{
		return new XmlWorker().read(pFile);
	}

	/**
	 * Writes an element as the root of an XML file, or a whole document.
	 *
	 * @param pFile the file
	 * @param pNode the root element or document
	 * @throws Exception if the file can't be written
	 */
	public static void writeNode(File pFile, XmlNode pNode) throws Exception
	{
		new XmlWorker().write(pFile, pNode);
	}

	/**
	 * Sets whether encrypted content is decrypted while it is read. The framework's encryption
	 * guards licence data and is not rebuilt: encrypted content stays as it is.
	 *
	 * @param pDecrypt whether to decrypt
	 */
	public void setAutomaticDecrypt(boolean pDecrypt)
	{
	}

	/**
	 * Reads an XML file.
	 *
	 * @param pFile the file
	 * @return the document
	 * @throws Exception if the file can't be read or parsed
	 */
	public XmlNode read(File pFile) throws Exception
	{
		try (InputStream in = new FileInputStream(pFile))
		{
			return read(in);
		}
	}

	/**
	 * Reads XML from a stream. External DTDs are not loaded.
	 *
	 * @param pStream the stream, left open
	 * @return the document
	 * @throws Exception if the XML can't be parsed
	 */
	public XmlNode read(InputStream pStream) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(pStream);

		XmlNode nodDocument = XmlNode.createXmlDeclaration();

		if (document.getXmlEncoding() != null)
		{
			nodDocument.setNode("encoding", document.getXmlEncoding());
		}

		addChildren(nodDocument, document);

		return nodDocument;
	}

	/**
	 * Writes a document, or an element as root, to a file.
	 *
	 * @param pFile the file
	 * @param pNode the document or root element
	 * @throws Exception if the file can't be written
	 */
	public void write(File pFile, XmlNode pNode) throws Exception
	{
		try (OutputStream out = new FileOutputStream(pFile))
		{
			write(out, pNode);
		}
	}

	/**
	 * Writes a document, or an element as root, indented, with XML declaration.
	 *
	 * @param pStream the stream, left open
	 * @param pNode the document or root element
	 * @throws Exception if writing fails
	 */
	public void write(OutputStream pStream, XmlNode pNode) throws Exception
	{
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

		String sEncoding = pNode.getType() == Node.DOCUMENT_NODE ? pNode.getNodeValue("encoding") : null;

		if (sEncoding == null)
		{
			sEncoding = "UTF-8";
		}

		if (pNode.getType() == Node.DOCUMENT_NODE)
		{
			for (XmlNode nod : pNode.getNodes())
			{
				append(document, document, nod);
			}
		}
		else
		{
			append(document, document, pNode);
		}

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		transformer.setOutputProperty(OutputKeys.ENCODING, sEncoding);

		pStream.write(("<?xml version=\"1.0\" encoding=\"" + sEncoding + "\"?>\n").getBytes(Charset.forName(sEncoding)));

		transformer.transform(new DOMSource(document), new StreamResult(pStream));
	}

	/**
	 * Adds the attributes, comments and elements of a DOM node as children, and its text as
	 * value.
	 *
	 * @param pNode the node to fill
	 * @param pDomNode the DOM node
	 */
	private static void addChildren(XmlNode pNode, Node pDomNode)
	{
		NamedNodeMap attributes = pDomNode.getAttributes();

		for (int i = 0; attributes != null && i < attributes.getLength(); i++)
		{
			pNode.add(new XmlNode(Node.ATTRIBUTE_NODE, attributes.item(i).getNodeName(), attributes.item(i).getNodeValue()));
		}

		StringBuilder sbText = new StringBuilder();

		for (Node child = pDomNode.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				XmlNode nodChild = new XmlNode(child.getNodeName());

				addChildren(nodChild, child);

				pNode.add(nodChild);
			}
			else if (child.getNodeType() == Node.COMMENT_NODE)
			{
				pNode.add(new XmlNode(Node.COMMENT_NODE, null, child.getNodeValue()));
			}
			else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				sbText.append(child.getNodeValue());
			}
		}

		String sText = sbText.toString().trim();

		if (pNode.getType() == Node.ELEMENT_NODE && !sText.isEmpty())
		{
			pNode.setValue(sText);
		}
	}

	/**
	 * Appends a node to a DOM parent: elements with their value and children, comments, and
	 * attributes of element parents.
	 *
	 * @param pDocument the DOM document
	 * @param pParent the DOM parent
	 * @param pNode the node
	 */
	private static void append(Document pDocument, Node pParent, XmlNode pNode)
	{
		if (pNode.getType() == Node.ELEMENT_NODE)
		{
			Element element = pDocument.createElement(pNode.getName());

			if (pNode.getValue() != null)
			{
				element.appendChild(pDocument.createTextNode(pNode.getValue()));
			}

			for (XmlNode nod : pNode.getNodes())
			{
				append(pDocument, element, nod);
			}

			pParent.appendChild(element);
		}
		else if (pNode.getType() == Node.COMMENT_NODE)
		{
			pParent.appendChild(pDocument.createComment(pNode.getValue()));
		}
		else if (pNode.getType() == Node.ATTRIBUTE_NODE && pParent instanceof Element)
		{
			((Element)pParent).setAttribute(pNode.getName(), pNode.getValue());
		}
	}

}	// XmlWorker
