/*
 * Builds JDT parsers that read whole Java source files at the Java 17 language level.
 */
package com.obnodor.visionx.persist.ast.util;

import java.util.Map;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;

/**
 * The {@link ASTUtil} gives access to the Java parser of JDT.
 */
public final class ASTUtil
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static access.
	 */
	private ASTUtil()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Creates a parser for a whole compilation unit of the program's Java version.
	 *
	 * @return the parser, ready for {@link ASTParser#setSource(char[])}
	 */
	public static ASTParser createParser()
	{
		Map<String, String> mpOptions = JavaCore.getOptions();
		// The compliance setting also sets the source and target levels in the same option map.
		JavaCore.setComplianceOptions(JavaCore.VERSION_17, mpOptions);

		// The AST level is the newest one the JDT on the class path supports, while the options
		// above fix the accepted language at Java 17.
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		// With K_COMPILATION_UNIT, the source passed in is parsed as one complete source file, and
		// the resulting tree has a CompilationUnit as its root.
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		parser.setCompilerOptions(mpOptions);

		// Each call builds a new parser, so callers never share parser state.
		return parser;
	}

}	// ASTUtil
