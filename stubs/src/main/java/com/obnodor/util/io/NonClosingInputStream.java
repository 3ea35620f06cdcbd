/*
 * Stand-in for the framework's NonClosingInputStream (the maker's framework cannot be had).
 */
package com.obnodor.util.io;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A stream that reads from another one and leaves it open when it is closed, e.g. to hand an
 * entry of a zip stream to a reader that closes its input.
 */
public class NonClosingInputStream extends FilterInputStream
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a stream over another one.
	 *
	 * @param pStream the stream that stays open
	 */
	public NonClosingInputStream(InputStream pStream)
	{
		super(pStream);
	}

	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * Leaves the stream underneath open.
	 */
	@Override
	public void close()
	{
	}

}	// NonClosingInputStream
