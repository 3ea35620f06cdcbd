/*
 * Stand-in for the framework's SecureHash (the maker's framework cannot be had):
 * hands on to the JDK's message digests.
 */
package com.obnodor.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * A hash over the content of streams, given as hex text.
 */
public class SecureHash
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the digest. */
	private MessageDigest digest;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a hash.
	 *
	 * @param pAlgorithm the algorithm, e.g. <code>MD5</code>
	 * @throws NoSuchAlgorithmException if the algorithm is unknown
	 */
	public SecureHash(String pAlgorithm) throws NoSuchAlgorithmException
	{
		digest = MessageDigest.getInstance(pAlgorithm);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Adds the content of a stream and closes it.
	 *
	 * @param pStream the stream
	 * @throws IOException if the stream is <code>null</code> or can't be read
	 */
	public void add(InputStream pStream) throws IOException
	{
		if (pStream == null)
		{
			throw new IOException("No stream!");
		}

		try (InputStream in = pStream)
		{
			digest.update(in.readAllBytes());
		}
	}

	/**
	 * Starts a new hash: the content added so far is dropped.
	 */
	public void reset()
	{
		digest.reset();
	}

	/**
	 * Gets the hash of all added content.
	 *
	 * @return the hash as lower-case hex text
	 */
	public String getHash()
	{
		return HexFormat.of().formatHex(digest.digest());
	}

	/**
	 * Gets the hash of some bytes.
	 *
	 * @param pAlgorithm the algorithm, e.g. <code>MD5</code>
	 * @param pData the bytes
	 * @return the hash as lower-case hex text
	 * @throws NoSuchAlgorithmException if the algorithm is unknown
	 */
	public static String getHash(String pAlgorithm, byte[] pData) throws NoSuchAlgorithmException
	{
		return HexFormat.of().formatHex(MessageDigest.getInstance(pAlgorithm).digest(pData));
	}

}	// SecureHash
