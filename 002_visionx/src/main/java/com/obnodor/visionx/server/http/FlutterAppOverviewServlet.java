/*
 * Serves the mobile app overview as JSON. On GET it checks the mobile license feature, then loads
 * app.conf.json from the application zone's mobile assets. It replaces serverConfigs with one
 * entry per stored application bean and adds clearLocalStorage plus the payload.compress setting
 * read in init. The result is written with caching disabled. If the config file is missing, the
 * status is set to 404. If building the response fails, the error is logged and its dump is
 * written as the body.
 */
package com.obnodor.visionx.server.http;

import com.obnodor.rad.server.http.rest.JSONUtil;
import com.obnodor.util.ArrayUtil;
import com.obnodor.util.log.ILogger;
import com.obnodor.util.log.LoggerFactory;
import com.obnodor.util.type.CommonUtil;
import com.obnodor.util.type.ExceptionUtil;
import com.obnodor.util.type.FileUtil;
import com.obnodor.visionx.ProductFeature;
import com.obnodor.visionx.persist.ApplicationStorage;
import com.obnodor.visionx.server.AppManager;
import com.obnodor.visionx.server.object.LicenseAccess;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jvx.rad.type.bean.IBean;

/**
 * Handling access of <code>app.conf.json</code> for flutter client application overview.
 *
 */
public class FlutterAppOverviewServlet extends HttpServlet
{
	/**
	 * Static and assigned in init, so all instances share the logger set by the last init call.
	 */
	private static ILogger logger;

	private boolean payloadCompress; 	
	
	@Override
	public void init(ServletConfig pConfig) throws ServletException 
	{
		logger = LoggerFactory.getInstance(getClass());
		
		// Boolean.parseBoolean gives false for a missing parameter or any value other than a
		// case-insensitive "true".
		payloadCompress = Boolean.parseBoolean(pConfig.getInitParameter("payload.compress")); 
	}
	
	/**
	 *{@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void doGet(HttpServletRequest pReq, HttpServletResponse pRes) throws ServletException, IOException
	{
		LicenseAccess.checkFeature(ProductFeature.Mobile);
		
		String sURI = pReq.getRequestURI();
		
		logger.debug("Access app overview: ", sURI, " with Query [", pReq.getQueryString(), "]");
		
		File file = new File(
				AppManager.getVisionX().getApplicationZone().getDirectory(), 
				"/WebContent/mobile/assets/assets/config/app.conf.json");
		
		if (file.exists())
		{
			// Keys already in the file are kept; only the keys put below overwrite them.
			HashMap<String, Object> hmConfig = JSONUtil.getObject(FileUtil.getContent(file), HashMap.class);
			
			ArrayUtil<Object> auConfig = new ArrayUtil<Object>();
			
			ApplicationStorage appStorage = new ApplicationStorage();
			
			try
			{
				appStorage.open();
				
				List<IBean> servers = appStorage.fetchBean(null, null, 0, -1);
				
				String sURL = pReq.getRequestURL().toString();
				
				
				int iPos = sURL.indexOf("/mobile/assets/");
				
				if (iPos < 0)
				{
					iPos = sURL.indexOf("/", sURL.indexOf("://") + 3);
				}
				
				String sBaseURL = sURL.substring(0, iPos);
				String sServiceURL = sBaseURL + "/services/mobile";

				LinkedHashMap<String, Object> hmApp;
				
				int iSize = servers.size();
				
				// Each stored bean becomes one entry, so the list has exactly as many entries as
				// the storage returned.
				for (int i = 0; i < iSize; i++)
				{
					IBean server = servers.get(i);

					// A LinkedHashMap keeps the insertion order of the keys in the written JSON.
					hmApp = new LinkedHashMap<String, Object>();
					hmApp.put("icon", sBaseURL + "/VisionX.png");
					
					hmApp.put("appName", server.get("ID"));
					hmApp.put("baseUrl", sServiceURL);
					hmApp.put("title", server.get("TITLE"));
					
					hmApp.put("locked", Boolean.TRUE);
					hmApp.put("parametersHidden", Boolean.TRUE);
					
					auConfig.add(hmApp);
				}
				
				hmConfig.put("serverConfigs", auConfig);
				
				hmConfig.put("clearLocalStorage", Boolean.TRUE);
				hmConfig.put("payloadCompress", payloadCompress);
				
				OutputStream out = pRes.getOutputStream();
				
				pRes.setContentType("application/json");
				pRes.setHeader("Cache-Control", "private, no-store, no-cache, must-revalidate");
				pRes.setHeader("Pragma", "no-cache");
				pRes.setDateHeader("Expires", 0);

				out.write(JSONUtil.createObjectMapper().writeValueAsBytes(hmConfig));
				out.flush();
			}
			catch (Throwable t)
			{
				LoggerFactory.getInstance(getClass()).error(t);
				
				OutputStream out = pRes.getOutputStream();
				out.write(ExceptionUtil.dump(t, true).getBytes());
				out.flush();
				
				// Returning here keeps the 404 status below from running after the dump was
				// written.
				return;
			}
			finally
			{
				// Closes the storage on both success and failure.
				CommonUtil.close(appStorage);
			}
		}
		
		pRes.setStatus(HttpServletResponse.SC_NOT_FOUND);
	}
	
}
