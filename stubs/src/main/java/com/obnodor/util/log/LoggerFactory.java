/*
 * Stand-in for the framework's LoggerFactory (the maker's framework cannot be had):
 * loggers on java.util.logging.
 */
package com.obnodor.util.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates loggers that hand on to java.util.logging: debug is <code>FINE</code>, info is
 * <code>INFO</code> and error is <code>SEVERE</code>.
 */
public final class LoggerFactory
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static access.
	 */
	private LoggerFactory()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the logger of a class.
	 *
	 * @param pClass the class
	 * @return the logger
	 */
	public static ILogger getInstance(Class<?> pClass)
	{
		Logger logger = Logger.getLogger(pClass.getName());

		return new ILogger()
		{
			/** {@inheritDoc} */
			public void debug(Object... pInfo)
			{
				log(logger, Level.FINE, pInfo);
			}

			/** {@inheritDoc} */
			public void info(Object... pInfo)
			{
				log(logger, Level.INFO, pInfo);
			}

			/** {@inheritDoc} */
			public void error(Object... pInfo)
			{
				log(logger, Level.SEVERE, pInfo);
			}
		};
	}

	/**
	 * Sets the level of a logger and the loggers below it.
	 *
	 * @param pName the logger name, e.g. a package
	 * @param pLevel the level
	 */
	public static void setLevel(String pName, ILogger.LogLevel pLevel)
	{
		Level[] levels = {Level.ALL, Level.FINE, Level.INFO, Level.SEVERE, Level.OFF};

		Logger.getLogger(pName).setLevel(levels[pLevel.ordinal()]);
	}

	/**
	 * Logs the joined message parts and the first {@link Throwable} part.
	 *
	 * @param pLogger the logger
	 * @param pLevel the level
	 * @param pInfo the message parts
	 */
	private static void log(Logger pLogger, Level pLevel, Object... pInfo)
	{
		if (pLogger.isLoggable(pLevel))
		{
			StringBuilder sbMessage = new StringBuilder();
			Throwable thrown = null;

			for (int i = 0; pInfo != null && i < pInfo.length; i++)
			{
				if (pInfo[i] instanceof Throwable && thrown == null)
				{
					thrown = (Throwable)pInfo[i];
				}
				else
				{
					sbMessage.append(pInfo[i]);
				}
			}

			pLogger.log(pLevel, sbMessage.toString(), thrown);
		}
	}

}	// LoggerFactory
