/*
 * Stand-in for the framework's ProjX application (the maker's framework cannot be had): the
 * renderer-neutral application base, see jvx.rad.genui.UIComponent for the pattern.
 */
package com.obnodor.apps.projx;

import com.obnodor.util.log.LoggerFactory;
import com.obnodor.util.type.ResourceUtil;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import jvx.rad.application.IApplication;
import jvx.rad.application.IWorkScreen;
import jvx.rad.application.genui.UILauncher;
import jvx.rad.ui.container.IInternalFrame;
import jvx.rad.util.TranslationMap;

/**
 * An application in a launcher, with its work screens and translations.
 */
public class ProjX implements IApplication
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the launcher. */
	private UILauncher launcher;

	/** the open work screens with the frames that hold them. */
	private Map<IWorkScreen, IInternalFrame> mpWorkScreens = new LinkedHashMap<IWorkScreen, IInternalFrame>();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the application in a launcher: the setup and the default options.
	 *
	 * @param pLauncher the launcher
	 * @throws Throwable if the application can't start
	 */
	public ProjX(UILauncher pLauncher) throws Throwable
	{
		launcher = pLauncher;

		initSetup();
		configureDefaults();
	}

	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public UILauncher getLauncher()
	{
		return launcher;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the application up, before the defaults are configured.
	 */
	protected void initSetup()
	{
	}

	/**
	 * Configures the default options of the application.
	 */
	protected void configureDefaults()
	{
	}

	/**
	 * Updates the menu after it was built.
	 *
	 * @param pMenu the menu
	 */
	protected void updateMenu(Menu pMenu)
	{
	}

	/**
	 * Gets the open work screens.
	 *
	 * @return the work screens, in the order they were opened
	 */
	public Iterable<IWorkScreen> getWorkScreens()
	{
		return mpWorkScreens.keySet();
	}

	/**
	 * Gets the frame that holds an open work screen.
	 *
	 * @param pWorkScreen the work screen
	 * @return the frame, <code>null</code> if the screen is not open
	 */
	public Object getContainer(IWorkScreen pWorkScreen)
	{
		return mpWorkScreens.get(pWorkScreen);
	}

	/**
	 * Gets the language of the user.
	 *
	 * @return the language code, e.g. <code>en</code>
	 */
	public String getLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Loads a translation: the XML properties resource of the language, e.g.
	 * <code>/a/translation_de.xml</code> for <code>/a/translation.xml</code>, or else the named
	 * resource itself.
	 *
	 * @param pName the resource path of the translation
	 * @param pLanguage the language, <code>null</code> for the named resource
	 * @param pParent the translation asked for texts the loaded one lacks, or <code>null</code>
	 * @return the translation, <code>null</code> if no resource is found
	 * @throws Exception if the resource can't be read
	 */
	protected TranslationMap loadTranslationMap(String pName, String pLanguage, TranslationMap pParent) throws Exception
	{
		String sBase = pName.endsWith(".xml") ? pName.substring(0, pName.length() - 4) : pName;
		String sResource = sBase + "_" + pLanguage + ".xml";

		InputStream in = pLanguage == null ? null : ResourceUtil.getResourceAsStream(sResource);

		if (in == null)
		{
			sResource = sBase + ".xml";
			in = ResourceUtil.getResourceAsStream(sResource);
		}

		if (in == null)
		{
			return null;
		}

		Properties properties = new Properties();

		try (InputStream inXml = in)
		{
			properties.loadFromXML(inXml);
		}

		TranslationMap translation = new TranslationMap();
		translation.setLanguage(pLanguage);
		translation.setAsProperties(properties);
		translation.setResourcePath(sResource);
		translation.setParent(pParent);

		return translation;
	}

	/**
	 * Logs an information.
	 *
	 * @param pInfo the parts of the message
	 */
	public void info(Object... pInfo)
	{
		LoggerFactory.getInstance(getClass()).info(pInfo);
	}

	/**
	 * Logs a debug message.
	 *
	 * @param pInfo the parts of the message, or an exception
	 */
	public void debug(Object... pInfo)
	{
		LoggerFactory.getInstance(getClass()).debug(pInfo);
	}

}	// ProjX
