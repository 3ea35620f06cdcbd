/*
 * Stand-in for the framework's TranslationSystemMessagesProvider (the maker's framework cannot be
 * had): Vaadin's system messages in the language of the request.
 */
package com.obnodor.rad.ui.vaadin.server.ext;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import com.obnodor.util.type.ResourceUtil;
import com.vaadin.server.CustomizedSystemMessages;
import com.vaadin.server.DefaultSystemMessagesProvider;
import com.vaadin.server.SystemMessages;
import com.vaadin.server.SystemMessagesInfo;
import com.vaadin.server.SystemMessagesProvider;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinService;

/**
 * Translates Vaadin's default system messages (session expired, communication problem, ...)
 * into the language of the request. The translation is the XML properties resource named by
 * the application property <code>Application.translation</code>, for the language, e.g.
 * <code>/a/translation_de.xml</code> for <code>/a/translation.xml</code>; the default texts are
 * its keys. Without it the messages stay untranslated. The request's parameters are the
 * properties handed to the hooks, the language is the provider name.
 */
public class TranslationSystemMessagesProvider implements SystemMessagesProvider
{
	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SystemMessages getSystemMessages(SystemMessagesInfo pInfo)
	{
		Map<String, String> mpProperties = new HashMap<String, String>();

		VaadinRequest request = pInfo.getRequest();

		if (request != null)
		{
			request.getParameterMap().forEach((sName, saValues) -> mpProperties.put(sName, saValues.length > 0 ? saValues[0] : null));
		}

		return getSystemMessages(mpProperties, pInfo);
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the system messages of a request.
	 *
	 * @param pVaadinRequestProperties the properties of the request
	 * @param pInfo the information about the request
	 * @return the messages
	 */
	public SystemMessages getSystemMessages(Map<String, String> pVaadinRequestProperties, SystemMessagesInfo pInfo)
	{
		return getCachedSystemMessages(pVaadinRequestProperties, pInfo, getLanguage(pVaadinRequestProperties, pInfo));
	}

	/**
	 * Gets the language of a request.
	 *
	 * @param pVaadinRequestProperties the properties of the request
	 * @param pInfo the information about the request
	 * @return the language of the request's locale, else the default one
	 */
	protected String getLanguage(Map<String, String> pVaadinRequestProperties, SystemMessagesInfo pInfo)
	{
		return (pInfo.getLocale() != null ? pInfo.getLocale() : Locale.getDefault()).getLanguage();
	}

	/**
	 * Gets the messages of a provider name. They are created for each call; a subclass may
	 * cache them.
	 *
	 * @param pVaadinRequestProperties the properties of the request
	 * @param pInfo the information about the request
	 * @param pProviderName the provider name
	 * @return the messages
	 */
	protected SystemMessages getCachedSystemMessages(Map<String, String> pVaadinRequestProperties, SystemMessagesInfo pInfo, String pProviderName)
	{
		return createSystemMessages(pInfo.getService(), pVaadinRequestProperties, pProviderName);
	}

	/**
	 * Creates the default messages, translated into the language of the provider name.
	 *
	 * @param pVaadinService the service
	 * @param pVaadinRequestProperties the properties of the request
	 * @param pProviderName the provider name
	 * @return the messages
	 */
	protected SystemMessages createSystemMessages(VaadinService pVaadinService, Map<String, String> pVaadinRequestProperties, String pProviderName)
	{
		Properties properties = new Properties();

		String sTranslation = getApplicationProperty(pVaadinService, "Application.translation");

		if (sTranslation != null)
		{
			try (InputStream in = ResourceUtil.getResourceAsStream(sTranslation.replaceFirst("(\\.xml)?$", "_" + pProviderName + ".xml")))
			{
				if (in != null)
				{
					properties.loadFromXML(in);
				}
			}
			catch (Exception e)
			{
				throw new IllegalStateException("Can't read the translation " + sTranslation, e);
			}
		}

		SystemMessages defaults = DefaultSystemMessagesProvider.get().getSystemMessages(null);

		CustomizedSystemMessages messages = new CustomizedSystemMessages();
		messages.setSessionExpiredCaption(properties.getProperty(defaults.getSessionExpiredCaption(), defaults.getSessionExpiredCaption()));
		messages.setSessionExpiredMessage(properties.getProperty(defaults.getSessionExpiredMessage(), defaults.getSessionExpiredMessage()));
		messages.setCommunicationErrorCaption(properties.getProperty(defaults.getCommunicationErrorCaption(), defaults.getCommunicationErrorCaption()));
		messages.setCommunicationErrorMessage(properties.getProperty(defaults.getCommunicationErrorMessage(), defaults.getCommunicationErrorMessage()));
		messages.setAuthenticationErrorCaption(properties.getProperty(defaults.getAuthenticationErrorCaption(), defaults.getAuthenticationErrorCaption()));
		messages.setAuthenticationErrorMessage(properties.getProperty(defaults.getAuthenticationErrorMessage(), defaults.getAuthenticationErrorMessage()));
		messages.setInternalErrorCaption(properties.getProperty(defaults.getInternalErrorCaption(), defaults.getInternalErrorCaption()));
		messages.setInternalErrorMessage(properties.getProperty(defaults.getInternalErrorMessage(), defaults.getInternalErrorMessage()));
		messages.setCookiesDisabledCaption(properties.getProperty(defaults.getCookiesDisabledCaption(), defaults.getCookiesDisabledCaption()));
		messages.setCookiesDisabledMessage(properties.getProperty(defaults.getCookiesDisabledMessage(), defaults.getCookiesDisabledMessage()));

		return messages;
	}

	/**
	 * Gets a property of the application, by default the init parameter of the service's servlet.
	 *
	 * @param pVaadinService the service
	 * @param pName the property name
	 * @return the value or <code>null</code>
	 */
	protected String getApplicationProperty(VaadinService pVaadinService, String pName)
	{
		return pVaadinService == null ? null : pVaadinService.getDeploymentConfiguration().getApplicationOrSystemProperty(pName, null);
	}

}	// TranslationSystemMessagesProvider
