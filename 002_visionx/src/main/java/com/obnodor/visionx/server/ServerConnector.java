/*
 * Plain stand-in: a second connected server (the backend that VisionX mirrors its calls to)
 * cannot be had, so none is ever connected and each call is only logged.
 */
package com.obnodor.visionx.server;

import java.util.Arrays;
import java.util.Map;

import com.obnodor.util.log.ILogger;
import com.obnodor.util.log.LoggerFactory;

/**
 * The {@link ServerConnector} hands the changes that VisionX makes on to the connected servers,
 * e.g. the backend that runs the previews. No server is connected here.
 */
public final class ServerConnector
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** The logger. */
	private static ILogger logger = LoggerFactory.getInstance(ServerConnector.class);

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static access.
	 */
	private ServerConnector()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Tells the connected servers that a class was built.
	 *
	 * @param pApplicationName the application name
	 * @param pFileName the class
	 */
	public static void sendBuiltEventIfNecessary(String pApplicationName, String pFileName)
	{
		// Each public method of this class only picks an action name and passes its arguments on
		// to send in the order of its parameters; here that is "built" with the application and
		// the class name.
		send("built", pApplicationName, pFileName);
	}

	/**
	 * Tells the connected servers to delete the help search index.
	 *
	 * @param pApplicationName the application name
	 */
	public static void sendDeleteHelpSearchIndex(String pApplicationName)
	{
		send("deleteHelpSearchIndex", pApplicationName);
	}

	/**
	 * Tells the connected servers to clear an image, or all images.
	 *
	 * @param pImageName the image name or <code>null</code> for all
	 */
	public static void sendClearImageCache(String pImageName)
	{
		// A null image name is passed on unchanged as the single parameter, where it stands for
		// all images, and it shows as [null] in the log.
		send("clearImageCache", pImageName);
	}

	/**
	 * Tells the connected servers the current mobile preview screen.
	 *
	 * @param pApplicationName the application name
	 * @param pScreenName the screen name
	 */
	public static void sendSetMobilePreviewScreen(String pApplicationName, String pScreenName)
	{
		send("setMobilePreviewScreen", pApplicationName, pScreenName);
	}

	/**
	 * Tells the connected servers to init an application.
	 *
	 * @param pApplicationName the application name
	 */
	public static void sendInitApplication(String pApplicationName)
	{
		send("initApplication", pApplicationName);
	}

	/**
	 * Tells the connected servers to drop the security manager of an application.
	 *
	 * @param pApplicationName the application name
	 */
	public static void sendRemoveSecurityManager(String pApplicationName)
	{
		send("removeSecurityManager", pApplicationName);
	}

	/**
	 * Tells the connected servers the log levels.
	 *
	 * @param pLogLevels the levels by logger name
	 */
	public static void sendLogLevel(Map<String, ILogger.LogLevel> pLogLevels)
	{
		// The whole map goes as one parameter, so the log shows the map's own text form inside the
		// brackets, such as [{name=level}].
		send("setLogLevel", pLogLevels);
	}

	/**
	 * Tells the connected servers an ignore option.
	 *
	 * @param pApplicationName the application name
	 * @param pOption the option
	 * @param pIgnore <code>true</code> to ignore the option
	 */
	public static void sendIgnoreOption(String pApplicationName, String pOption, boolean pIgnore)
	{
		// The flag is boxed to a Boolean so that it sits in the varargs array beside the two
		// strings.
		send("setIgnoreOption", pApplicationName, pOption, Boolean.valueOf(pIgnore));
	}

	/**
	 * Sends a call to the connected servers: as none is connected, it is only logged.
	 *
	 * @param pAction the call
	 * @param pParameters its parameters
	 */
	private static void send(String pAction, Object... pParameters)
	{
		// No server is contacted: the call only becomes a debug entry with the action and the
		// parameters rendered by Arrays.toString. For example, sendIgnoreOption("demo", "opt",
		// true) logs setIgnoreOption with [demo, opt, true]. Whether anything appears depends on
		// the debug level of this class's logger.
		logger.debug("No connected server for ", pAction, Arrays.toString(pParameters));
	}

}	// ServerConnector
