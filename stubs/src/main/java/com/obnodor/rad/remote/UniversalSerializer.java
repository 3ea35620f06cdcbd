/*
 * Stand-in for the framework's UniversalSerializer (the maker's framework cannot be had):
 * reads values written in the JDK's object serialization.
 */
package com.obnodor.rad.remote;

import java.io.DataInputStream;
import java.io.ObjectInputStream;

/**
 * Reads serialized values.
 */
public class UniversalSerializer
{
	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Reads one value.
	 *
	 * @param pStream the stream, left open
	 * @return the value
	 * @throws Exception if the stream holds no serialized value
	 */
	public Object read(DataInputStream pStream) throws Exception
	{
		return new ObjectInputStream(pStream).readObject();
	}

}	// UniversalSerializer
