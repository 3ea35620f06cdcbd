/*
 * Stand-in for the framework's ILogger (the maker's framework cannot be had):
 * the logger the project calls, see LoggerFactory.
 */
package com.obnodor.util.log;

/**
 * A logger. The parts of a message are joined; a {@link Throwable} part is logged with its
 * stack trace.
 */
public interface ILogger
{
	/**
	 * The log levels.
	 */
	public enum LogLevel
	{
		/** everything. */
		ALL,
		/** debug and above. */
		DEBUG,
		/** information and above. */
		INFO,
		/** errors only. */
		ERROR,
		/** nothing. */
		OFF
	}

	/**
	 * Logs debug information.
	 *
	 * @param pInfo the message parts
	 */
	public void debug(Object... pInfo);

	/**
	 * Logs information.
	 *
	 * @param pInfo the message parts
	 */
	public void info(Object... pInfo);

	/**
	 * Logs an error.
	 *
	 * @param pInfo the message parts
	 */
	public void error(Object... pInfo);

}	// ILogger
