/*
 * Stand-in for the framework's JSONUtil (the maker's framework cannot be had): JSON reading and
 * writing, handed on to Jackson.
 */
package com.obnodor.rad.server.http.rest;

import java.io.IOException;

import org.restlet.representation.Representation;

import com.fasterxml.jackson.databind.DeserializationFeature;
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

	/**
	 * Reads the JSON of a Restlet representation.
	 *
	 * @param pRepresentation the representation, or <code>null</code>
	 * @return the value: maps for objects, lists for arrays; <code>null</code> without content
	 * @throws IOException if the content is no JSON
	 */
	public static Object getObject(Representation pRepresentation) throws IOException
	{
		return getObject(pRepresentation, Object.class);
	}

	/**
	 * Reads the JSON of a Restlet representation as a bean; properties the bean lacks are
	 * skipped.
	 *
	 * @param pRepresentation the representation, or <code>null</code>
	 * @param pClass the bean class
	 * @return the bean, <code>null</code> without content
	 * @throws IOException if the content is no JSON of that type
	 */
	public static Object getObject(Representation pRepresentation, Class<?> pClass) throws IOException
	{
		if (pRepresentation == null || pRepresentation.isEmpty())
		{
			return null;
		}

		return createObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(pRepresentation.getStream(), pClass);
	}

	/**
	 * Formats a JSON text with indentation.
	 *
	 * @param pJSON the JSON text
	 * @return the formatted text
	 * @throws IllegalArgumentException if the text is no JSON
	 */
	public static String prettyJson(String pJSON)
	{
		try
		{
			ObjectMapper mapper = createObjectMapper();

			return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(mapper.readTree(pJSON));
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

}	// JSONUtil
