/*
 * Holds one Java source as text together with its parse tree and edits the text by character
 * positions taken from that tree. Every edit goes through setSource, which stores the new text and
 * parses it again, so node positions from getType, getText or getCompilationUnit always refer to
 * the current text; nodes fetched before an edit belong to the old tree and must be fetched again.
 * Reading and saving both use ISO-8859-1, so each byte becomes one character and is written back
 * unchanged.
 */
package com.obnodor.visionx.persist.ast.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * The {@link SimpleSourceFile} reads the Java source of a class and changes its superclass. The
 * rest of the text stays as it is; the bytes are kept as read (ISO-8859-1 maps each byte to one
 * character).
 */
public class SimpleSourceFile
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** The source text. */
	private String sSource;

	/** The parsed source. */
	private CompilationUnit unit;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Reads a source file.
	 *
	 * @param pFile the file
	 * @throws IOException if reading fails
	 */
	public SimpleSourceFile(File pFile) throws IOException
	{
		// The stream is opened here and handed over with pClose true, so the other constructor
		// closes it even when reading fails.
		this(new FileInputStream(pFile), true);
	}

	/**
	 * Reads a source from a stream.
	 *
	 * @param pStream the stream
	 * @param pClose <code>true</code> to close the stream, <code>false</code> to leave it open, e.g. an entry of a zip stream
	 * @throws IOException if reading fails
	 */
	public SimpleSourceFile(InputStream pStream, boolean pClose) throws IOException
	{
		try
		{
			// ISO-8859-1 maps all 256 byte values, so any file reads without error, and parser
			// positions count bytes; a UTF-8 letter of two bytes counts as two characters.
			setSource(new String(pStream.readAllBytes(), StandardCharsets.ISO_8859_1));
		}
		finally
		{
			// The finally block closes the stream only on request, so a caller reading entries of
			// one archive stream can go on to the next entry.
			if (pClose)
			{
				pStream.close();
			}
		}
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the full name of the class.
	 *
	 * @return the package and the name of the first type
	 */
	public String getClassName()
	{
		String sName = getType().getName().getIdentifier();

		// A source without a package declaration gives only the simple name; with package a.b and
		// class C the result is a.b.C.
		return unit.getPackage() == null ? sName : unit.getPackage().getName().getFullyQualifiedName() + "." + sName;
	}

	/**
	 * Gets the superclass as written.
	 *
	 * @return the superclass or an empty text if the class extends none
	 */
	public String getSuperClass()
	{
		// The text is the type node's string form, e.g. a.b.Base or Base<String>, not a slice of
		// the source text.
		return getType().getSuperclassType() == null ? "" : getType().getSuperclassType().toString();
	}

	/**
	 * Sets the superclass.
	 *
	 * @param pClassName the superclass name, e.g. a full class name
	 */
	public void setSuperClass(String pClassName)
	{
		TypeDeclaration type = getType();

		if (type.getSuperclassType() == null)
		{
			// Without a superclass the clause goes right after the type name: for class A
			// implements X the end of A is the cut, giving class A extends B implements X.
			int iEnd = type.getName().getStartPosition() + type.getName().getLength();

			// setSource parses again, so the tree matches the text that now holds the extends
			// clause.
			setSource(sSource.substring(0, iEnd) + " extends " + pClassName + sSource.substring(iEnd));
		}
		else
		{
			// With a superclass only its text span is replaced; extends and the rest of the header
			// stay, e.g. class A extends Old {} with B becomes class A extends B {}.
			int iStart = type.getSuperclassType().getStartPosition();

			setSource(sSource.substring(0, iStart) + pClassName + sSource.substring(iStart + type.getSuperclassType().getLength()));
		}
	}

	/**
	 * Gets the parsed source.
	 *
	 * @return the compilation unit
	 */
	public CompilationUnit getCompilationUnit()
	{
		return unit;
	}

	/**
	 * Gets the source text of a node.
	 *
	 * @param pNode the node, <code>null</code> for none
	 * @return the text, <code>null</code> without node
	 */
	public String getText(ASTNode pNode)
	{
		// Start and length come from the current tree, so the node must come from
		// getCompilationUnit or getType after the last edit.
		return pNode == null ? null : sSource.substring(pNode.getStartPosition(), pNode.getStartPosition() + pNode.getLength());
	}

	/**
	 * Replaces a part of the source text and parses the source again.
	 *
	 * @param pStart the start of the part
	 * @param pLength the length of the part
	 * @param pText the new text
	 */
	public void replace(int pStart, int pLength, String pText)
	{
		// pStart and pLength count characters of the current text; with class A{} the call
		// replace(6, 1, "B") gives class B{}. Out-of-range values make substring throw.
		setSource(sSource.substring(0, pStart) + pText + sSource.substring(pStart + pLength));
	}

	/**
	 * Writes the source to a file; missing folders are created.
	 *
	 * @param pFile the file
	 * @throws IOException if writing fails
	 */
	public void saveAs(File pFile) throws IOException
	{
		// The absolute form makes sure a bare file name still has a parent folder to create.
		pFile.getAbsoluteFile().getParentFile().mkdirs();

		Files.write(pFile.toPath(), sSource.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * Sets and parses the source text.
	 *
	 * @param pSource the text
	 */
	private void setSource(String pSource)
	{
		sSource = pSource;

		// ASTUtil decides the parser settings; each call starts from a fresh parser because a
		// parser is used for one parse.
		ASTParser parser = ASTUtil.createParser();
		parser.setSource(pSource.toCharArray());

		// Passing null means no progress monitor; the result is the root of the tree.
		unit = (CompilationUnit)parser.createAST(null);
	}

	/**
	 * Gets the first type of the source.
	 *
	 * @return the type
	 */
	public TypeDeclaration getType()
	{
		// Only the first top-level type counts; a source with no type makes get(0) throw.
		return (TypeDeclaration)unit.types().get(0);
	}

}	// SimpleSourceFile
