/*
 * Supplies Vaadin system messages, such as connection-lost texts, for each previewed application.
 * getSystemMessages resolves the application name from the current UI's launcher or falls back to
 * the preview application. It then builds that application's AppManager, switches the thread to
 * its class loader, and delegates to the superclass. The overridden hooks getCachedSystemMessages
 * and getApplicationProperty read the name from a thread-local State, so they depend on
 * getSystemMessages having set it. Messages are cached per application and provider name in a
 * static table whose monitor guards all access. Any exception falls back to Vaadin's default
 * messages.
 */
package com.obnodor.visionx.server.http;

import com.obnodor.rad.ui.vaadin.impl.VaadinUI;
import com.obnodor.rad.ui.vaadin.server.ext.TranslationSystemMessagesProvider;
import com.obnodor.util.GroupHashtable;
import com.obnodor.util.log.LoggerFactory;
import com.obnodor.util.type.ResourceUtil;
import com.obnodor.util.type.StringUtil;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.util.xml.XmlWorker;
import com.obnodor.visionx.persist.VaadinUISettingsStorage;
import com.obnodor.visionx.server.AppManager;
import com.obnodor.visionx.server.loader.AppClassLoader;
import com.vaadin.server.DefaultSystemMessagesProvider;
import com.vaadin.server.SystemMessages;
import com.vaadin.server.SystemMessagesInfo;
import com.vaadin.server.VaadinService;
import com.vaadin.ui.UI;

import java.io.File;
import java.util.Map;

import jvx.rad.application.IApplication;
import jvx.rad.application.IConnectable;
import jvx.rad.remote.AbstractConnection;

/**
 * Serve to application specific localization.
 * Provided Strings will affect only buildin Vaadin Components.
 * o.a.Connection-Lost-Dialog and o.a.Session-Expired-Dialog.
 *
 */
public class TranslationPreviewSystemMessagesProvider extends TranslationSystemMessagesProvider
{

	/**
	 * Keyed by application name, then provider name. Its monitor also guards the replacement of
	 * currentState in clearCache.
	 */
	private static GroupHashtable<String, String, SystemMessages> cache = new GroupHashtable<>();
	
	/**
	 * Per-thread state of the running getSystemMessages call; it is removed when the call ends,
	 * so the next call on the thread resolves its application and language again.
	 */
	private static ThreadLocal<State> currentState = new ThreadLocal<>();
	
	/**
	 * {@inheritDoc}
	 */
	@Override
    public SystemMessages getSystemMessages(Map<String, String> pVaadinRequestProperties, SystemMessagesInfo pInfo)
    {
		String appName = null;
		
		State state;
		
		synchronized(cache)
		{
			state = currentState.get();
			
			// State is removed when each call ends, so only a nested call on the same thread, made
			// while an outer call is still delegating, can return early here.
			if (state != null && state.messages != null)
			{
				return state.messages;
			}
		}
		
        try
        {
        	if (state != null)
        	{
        		appName = state.appName;
        	}
        	else
        	{
	        	VaadinUI ui = (VaadinUI)UI.getCurrent();
	        	
	        	if (ui != null)
	        	{
	        		IApplication app = ui.getApplication();
	        		
	        		if (app instanceof IConnectable)
	        		{
	        			AbstractConnection connection = ((IConnectable)app).getConnection();
	    				
	    				if (connection != null)
	    				{
	    					//result is not used
	    					connection.getApplicationName();
	    				}
	        		}
	        		
	        		appName = app.getLauncher().getParameter("Application.name");
	        	}
	            
	        	// With no current UI, or an empty Application.name parameter, the preview
	        	// application's name is used.
	        	if (StringUtil.isEmpty(appName))
	        	{
	        		appName = VaadinPreviewUI.getPreviewApplicationName();
	        	}

	        	state = new State();
				state.appName = appName;
        	}
        	
        	synchronized(cache)
        	{
	        	AppManager amgr = AppManager.getInstance(appName);
	        	
	        	// The manager is built before its class loader is taken, all under the cache lock.
	        	amgr.build();
	        	
	            AppClassLoader apploader = amgr.getClientServerClassLoader();
	
	    		// Both the context loader and the ResourceUtil loader are saved, and finally
	    		// restores them even when super fails.
	    		ClassLoader orgLoader = Thread.currentThread().getContextClassLoader();
	 
	    		//Make preview classes available for deeper frameworks.
	    		ClassLoader rdLoader = ResourceUtil.getThreadClassLoader();
	    		Thread.currentThread().setContextClassLoader(apploader);
	    	    ResourceUtil.setThreadClassLoader(apploader);
	    		try
	    		{
					// The state is set under the lock, right before super is called, because
					// getCachedSystemMessages and getApplicationProperty read appName from it.
					currentState.set(state);
					state.messages = super.getSystemMessages(pVaadinRequestProperties, pInfo);
					
					return state.messages;
	    		}
	    		finally
	    		{
	    		    ResourceUtil.setThreadClassLoader(rdLoader);
	    			Thread.currentThread().setContextClassLoader(orgLoader);
	    		}
        	}
        }
        catch (Exception e)
        {
        	String sMsg = e.getMessage();
            
            // A null or empty message is always logged at debug. A message is skipped only when it
            // ends with "! PUSH", "! UIDL" or "! HEARTBEAT".
            if (StringUtil.isEmpty(sMsg)
                    || (sMsg != null && !sMsg.endsWith("! PUSH")
                            && !sMsg.endsWith("! UIDL") && !sMsg.endsWith("! HEARTBEAT")))
            {
            	//Usefull to detect problems.
                LoggerFactory.getInstance(this.getClass()).debug(e);
            }

        	//fall back to the default system messages
        	return DefaultSystemMessagesProvider.get().getSystemMessages(pInfo);
        }
        finally
        {
        	currentState.remove();
        }
    }
	
    /**
     * {@inheritDoc}
     */
    @Override
    protected String getLanguage(Map<String, String> pVaadinRequestProperties, SystemMessagesInfo pInfo)
    {
    	// A non-empty "language" request property wins over the language the superclass would
    	// choose.
    	String language = pVaadinRequestProperties.get("language");
    	
    	if (!StringUtil.isEmpty(language))
    	{
    		return language;
    	}
    	
    	return super.getLanguage(pVaadinRequestProperties, pInfo);
    }
    
    
    @Override
	protected SystemMessages getCachedSystemMessages(Map<String, String> pVaadinRequestProperties, SystemMessagesInfo pInfo, String pProviderName)
	{
    	synchronized(cache)
    	{
    	
    		State state = currentState.get();
    		
			// Example: the first call for app A and provider P misses the cache, then creates and
			// stores the messages. Later calls for A and P get the same instance until
			// clearCache(A) removes it.
			SystemMessages messages = cache.get(state.appName, pProviderName);

	    	if (messages == null)
	    	{
	    		messages = createSystemMessages(pInfo.getService(), pVaadinRequestProperties, pProviderName);
	    		cache.put(state.appName, pProviderName, messages);
	    	}
			
			// The messages are kept in the state of the running getSystemMessages call.
			state.messages = messages;			
			currentState.set(state);
			
			return messages;
    	}
	}    

    /**
	 * {@inheritDoc}
     */
    @Override
	protected String getApplicationProperty(VaadinService pVaadinService, String pName)
	{
		try
		{
			State state = currentState.get();
			AppManager amgr = AppManager.getInstance(state.appName);
			
			// Reads the application's web.xml on every call without caching. The result is the
			// param-value of init parameter pName in the VaadinUI servlet, or null when that
			// parameter is absent.
			File webXmlFile = VaadinUISettingsStorage.getWebXmlFile(amgr);
			
			XmlWorker xmlWorker = new XmlWorker();
			XmlNode webXml = xmlWorker.read(webXmlFile);

			XmlNode servletNode = VaadinUISettingsStorage.findServletNode(webXml, "VaadinUI");
			
			String value = null;
			
			XmlNode paramNode = VaadinUISettingsStorage.findParamNode(servletNode, pName);

			if (paramNode != null)
			{
				value = paramNode.getNodeValue("param-value");
			}

			return value;
		}
		catch (Exception e)
		{
			// Any failure, including a missing State or web.xml, is logged and answered with null.
			LoggerFactory.getInstance(this.getClass()).error(e);
			return null;
		}
	} 

	/**
	 * Clears all cached {@link SystemMessages}.
	 * 
	 * @param pAppName name of the application, to clear cache
	 */
	public static void clearCache(String pAppName)
	{
		synchronized(cache)
		{
			// The new ThreadLocal drops every thread's current State along with the cached
			// messages of pAppName.
			currentState = new ThreadLocal<State>();
			cache.remove(pAppName);
		}
	}
    
	/**
	 * Internal class to store states.
	 */
	private static class State
	{
		/**
		 * The application whose messages and web.xml settings the hooks use.
		 */
		private String appName;
		
		/**
		 * Filled once messages are resolved; a nested call on the same thread returns it directly.
		 */
		private SystemMessages messages;
	}    
}
