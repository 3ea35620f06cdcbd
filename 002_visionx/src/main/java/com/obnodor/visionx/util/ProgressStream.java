/*
 * Buffers output in memory; each dump returns only what was written since the previous one.
 */
package com.obnodor.visionx.util;

import java.io.ByteArrayOutputStream;

/**
 * The {@link ProgressStream} collects the output of a long running task, e.g. a build, for a
 * client that asks for the progress now and then.
 */
public class ProgressStream extends ByteArrayOutputStream
{
	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the output written since the last call and forgets it.
	 *
	 * @return the output
	 */
	public synchronized byte[] dump()
	{
		byte[] byOutput = toByteArray();

		// Copy and reset run under the stream's own lock, which the inherited write methods also
		// take, so no byte written between them is lost.
		reset();

		return byOutput;
	}

}	// ProgressStream
