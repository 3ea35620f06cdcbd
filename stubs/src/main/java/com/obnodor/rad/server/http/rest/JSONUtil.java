/*
 * Stand-in for the framework's JSONUtil (the maker's framework cannot be had): JSON reading and
 * writing, handed on to Jackson.
 */
package com.obnodor.rad.server.http.rest;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON helpers on Jackson.
 */
public final class JSONUtil
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private JSONUtil()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Creates the mapper that reads and writes JSON.
	 *
	 * @return a new mapper
	 */
	public static ObjectMapper createObjectMapper()
	{
		return new ObjectMapper();
	}

	/**
	 * Reads a JSON text.
	 *
	 * @param <T> the type
	 * @param pJSON the JSON text, UTF-8
	 * @param pClass the type to read, e.g. a map for an object
	 * @return the value
	 * @throws IOException if the text is no JSON of that type
	 */
	public static <T> T getObject(byte[] pJSON, Class<T> pClass) throws IOException
	{
		return createObjectMapper().readValue(pJSON, pClass);
	}

}	// JSONUtil
