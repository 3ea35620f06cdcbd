/*
 * A filter that maps preview URLs /app/ui/<app>/... and /app/ui_dev/<app>/... to the folder
 * holding the UI files and forwards the request there. The app name is the path segment right
 * after the prefix. The target root is /ui_dev/ for dev URLs, a per-app web content folder when
 * useAppUI is on, and /ui/ otherwise. For assets/config/app.json the forwarded response is
 * buffered and parsed, extended with designer and compression flags, passed to configureAppJson,
 * then written again. The HttpContext created for each request is released in finally.
 */
package com.obnodor.visionx.server.http;

import com.obnodor.apps.server.http.WrappedResponse;
import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.http.HttpContext;
import com.obnodor.rad.server.http.rest.JSONUtil;
import com.obnodor.util.type.StringUtil;
import com.obnodor.visionx.persist.ReactUISettingsStorage;
import com.obnodor.visionx.server.AppManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is necessary that previews for ui and designer is working.
 * 
 *
 */
public class ReactPreviewFilter implements Filter
{

	/**
	 * True only when the init parameter parses as true; it then adds useUIDesigner to app.json.
	 */
	private boolean useUIDesigner;
	private boolean payloadCompress;
	/**
	 * Defaults to true when the parameter is missing or empty, unlike the two flags above, which
	 * default to false.
	 */
	private boolean useAppUI;
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException 
	{
		  useUIDesigner = Boolean.parseBoolean(filterConfig.getInitParameter("useUIDesigner"));
		  payloadCompress = Boolean.parseBoolean(filterConfig.getInitParameter("payload.compress"));
		  String useUI = filterConfig.getInitParameter("useAppUI");
		  
		  if (StringUtil.isEmpty(useUI))
		  {
			  useAppUI = true;
		  }
		  else
		  {
			  useAppUI = Boolean.parseBoolean(useUI);
		  }
	}

	@Override
	public void destroy() 
	{
	}

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException 
    {
    	HttpContext context = new HttpContext(request, response);
    	
    	try
    	{
	        HttpServletRequest httpReq = (HttpServletRequest)request;
	        String uri = httpReq.getRequestURI();
	        String contextPath = httpReq.getContextPath();
	
	        if (!StringUtil.isEmpty(contextPath))
	        {
	        	// Strips the context path so the prefix search and the built dispatcher paths are
	        	// relative to the web application.
	        	uri = uri.substring(contextPath.length());
	        }

	        String uiPrefix = "/app/ui/";
	        boolean bDev = false;
	        int iPos = uri.indexOf(uiPrefix);
	        // iLen is the prefix length: "/app/ui/" has 8 characters and "/app/ui_dev/" has 12.
	        int iLen = 8;
	        
	        if (iPos < 0)
	        {
	        	uiPrefix = "/app/ui_dev/";
	        	iPos = uri.indexOf(uiPrefix);
	        	
	        	bDev = iPos >= 0;
	        	iLen = 12;
	        }
	        
	        String app;
	        String path;
	        
	        // Neither prefix was found: answer 400 without calling the chain.
	        if (iPos < 0)
	        {
	        	((HttpServletResponse)response).setStatus(HttpServletResponse.SC_BAD_REQUEST);
	        	return;
	        }
	
	        // Example: for /app/ui/myapp/index.html, iPos is 0, the search starts at 8 and finds
	        // 13, so app is "myapp". For /app/ui/myapp, iPathEnd becomes the length.
	        int iPathEnd = uri.indexOf("/", iPos + iLen);
	        
	        if (iPathEnd == -1)
	        {
	        	iPathEnd = uri.length();
	        }
	        
	        if (iPos < 0 || (iPathEnd <= iPos))
	        {
	        	chain.doFilter(request, response);
	        	return;
	        }
	        
	        app = uri.substring(iPos + iLen, iPathEnd);
	  
	        String foundUIRoot = null;
	        if (bDev)
	        {
	        	foundUIRoot = "/ui_dev/";
	        }
	        else if (useAppUI)
	        {
	        	// A configured application other than the VisionX one uses its own UI directory
	        	// under WebContent. If that directory does not exist, foundUIRoot stays null and
	        	// the /ui/ fallback is used.
	        	if (Configuration.isApplication(app) && !AppManager.isVisionX(app))
	        	{
	        		try
	        		{
	        			File ui = ReactUISettingsStorage.getUIDirectory(new File(Configuration.getApplicationZone(app).getDirectory(), "/WebContent/"));
	        			
	        			if (ui.exists() && ui.isDirectory())
	        			{
	        				foundUIRoot = "/app/webcontent/" + app + "/" + ui.getName() + "/";
	        			}
	        		}
	        		catch (Exception e)
	        		{
	        			throw new ServletException(e);
	        		}
	        	}
	        	else
	        	{
	        		foundUIRoot = "/app/webcontent/" + app + "/ui/";
	        	}
	        }
	        
	        
	        
	        // Fallback example: /app/ui/myapp/a.js becomes /ui/a.js, and /app/ui/myapp becomes
	        // /ui/.
	        if (foundUIRoot == null)
	        {
	        	if (iPathEnd + 1 > uri.length())
	        	{
	        		path = "/ui/";
	        	}
	        	else
	        	{
	            	path = "/ui/" + uri.substring(iPathEnd + 1);
	        	}
	        }
	        else
	        {
	        	// Keeps the text before the prefix and replaces prefix plus app with the root.
	        	// Example: /app/ui/myapp/a.js with root /app/webcontent/myapp/ui/ becomes
	        	// /app/webcontent/myapp/ui/a.js.
	        	path = 
	        			
	        		uri.substring(0, iPos) + 
	        		foundUIRoot +
	        		(iPathEnd == uri.length() ? "" : uri.substring(iPathEnd + 1));
	        }
	        
	        RequestDispatcher dispatcher = request.getRequestDispatcher(path);
	        
	        
	        HttpServletResponse resp = (HttpServletResponse)response;
	        HttpServletResponse target = resp;
	        
	        // Only app.json responses are buffered in a WrappedResponse so their body can be
	        // parsed and replaced; all other responses stream straight to the client.
	        boolean isAppJson = uri.endsWith("assets/config/app.json");
	        
	        if (isAppJson)
	        {
	        	target = new WrappedResponse(resp);
	        }
	        
	        if (dispatcher != null)
	        {
	        	dispatcher.forward(request, target);
	        }
	        else
	        {
	        	chain.doFilter(request, target);
	        }
	
	        if (isAppJson)
	        {
	        	// editor related manipulation only for non-vision apps
	        	HashMap<String, Object> hmJSON = JSONUtil.getObject(((WrappedResponse)target).getBytes(), HashMap.class);
	        	
	        	if (!AppManager.isVisionX(app))
	        	{

		    		String serverURL = httpReq.getRequestURL().toString();
			    	
			    	//string/uri of current react application deployment
					//appName could differ from uri
					int iPosPath = serverURL.indexOf(bDev ? "/app/ui_dev/" : "/app/ui/");
					
					serverURL = serverURL.substring(0, iPosPath);
					
					String uploadURL = serverURL + "/services/rest/visionx/_admin/reactUIDesignerUpload?appname=" + app;
					
					hmJSON.put("useDesigner", Boolean.TRUE);
					hmJSON.put("designerUploadUrl", uploadURL);
					
					// This false can still be overridden, because the payloadCompress check below
					// runs later and sets true when the filter is configured for it.
					hmJSON.put("payloadCompress", Boolean.FALSE);
	        	}
				
				if (useUIDesigner)
				{
					hmJSON.put("useUIDesigner", Boolean.TRUE);
				}
				
				if (payloadCompress)
				{
					hmJSON.put("payloadCompress", Boolean.TRUE);
				}
				
				// The hook runs last, so a subclass sees every flag set above and can override any
				// of them.
				configureAppJson(httpReq, app, hmJSON);

				//content is rewritten, so the content length is unknown
				resp.setContentLength(-1);
				
	        	// Writes to the original response, because the forwarded output went into the
	        	// wrapper.
	        	OutputStream out = response.getOutputStream();
	        	
	        	out.write(JSONUtil.createObjectMapper().writeValueAsBytes(hmJSON));
	        	out.flush();
	        }
    	}
    	finally
    	{
    		// Also runs on the 400 return and when forwarding throws.
    		context.release();
    	}
    }
    
	/**
	 * Extension point for subclasses to add or change app.json keys; the default leaves the map
	 * unchanged.
	 */
	protected void configureAppJson(HttpServletRequest pReq, String pAppName, HashMap<String, Object> pHMJSON)
	{
		//do nothing
	}

}
