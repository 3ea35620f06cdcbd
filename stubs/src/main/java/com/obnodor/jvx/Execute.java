/*
 * Stand-in for the framework's Execute of the loader (the maker's framework
 * cannot be had): runs an external program.
 */
package com.obnodor.jvx;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs an external program with parameters.
 */
public class Execute
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the program. */
	private String sProgram;

	/** the working directory. */
	private File fiWorkingDirectory;

	/** the parameters. */
	private List<String> liParameters = new ArrayList<String>();

	/** where the output goes. */
	private PrintStream psOutput;

	/** where the errors go. */
	private PrintStream psError;

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the program.
	 *
	 * @param pProgram the path of the program
	 */
	public void setProgram(String pProgram)
	{
		sProgram = pProgram;
	}

	/**
	 * Sets the working directory.
	 *
	 * @param pDirectory the directory
	 */
	public void setWorkingDirectory(File pDirectory)
	{
		fiWorkingDirectory = pDirectory;
	}

	/**
	 * Adds a parameter.
	 *
	 * @param pParameter the parameter
	 */
	public void addParameter(String pParameter)
	{
		liParameters.add(pParameter);
	}

	/**
	 * Removes all parameters.
	 */
	public void clearParameters()
	{
		liParameters.clear();
	}

	/**
	 * Sets where the program's output goes.
	 *
	 * @param pOutput the stream
	 */
	public void setOutputForwarder(PrintStream pOutput)
	{
		psOutput = pOutput;
	}

	/**
	 * Sets where the program's errors go.
	 *
	 * @param pError the stream
	 */
	public void setErrorForwarder(PrintStream pError)
	{
		psError = pError;
	}

	/**
	 * Runs the program.
	 *
	 * @param pWait <code>true</code> to wait until it ends
	 * @throws IOException if it cannot be started
	 * @throws InterruptedException if waiting is interrupted
	 */
	public void execute(boolean pWait) throws IOException, InterruptedException
	{
		List<String> liCommand = new ArrayList<String>();
		liCommand.add(sProgram);
		liCommand.addAll(liParameters);

		Process process = new ProcessBuilder(liCommand).directory(fiWorkingDirectory).start();

		forward(process.getInputStream(), psOutput);
		forward(process.getErrorStream(), psError);

		if (pWait)
		{
			process.waitFor();
		}
	}

	/**
	 * Forwards a stream in the background.
	 *
	 * @param pIn the stream
	 * @param pOut where it goes, <code>null</code> to drop it
	 */
	private static void forward(InputStream pIn, PrintStream pOut)
	{
		Thread th = new Thread(() ->
		{
			try
			{
				pIn.transferTo(pOut != null ? pOut : PrintStream.nullOutputStream());
			}
			catch (IOException e)
			{
				// the program ended
			}
		});
		th.setDaemon(true);
		th.start();
	}

}	// Execute
