package com.obnodor.visionx.server.object;

import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.config.Configuration.ApplicationListOption;
import com.obnodor.rad.server.config.ServerZone;
import com.obnodor.rad.server.config.UpToDateConfigFile;
import com.obnodor.report.pdf.PdfConverter;
import com.obnodor.util.log.LoggerFactory;
import com.obnodor.util.type.StringUtil;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.visionx.ProductFeature;
import com.obnodor.visionx.server.AppManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/**
 * Settings.
 */
public class Settings
{

	/** Default invalid ToPdf Server. */
	public static final String DEFAULT_TOPDF_SERVER = "http://<server>/toPDF/services/Convert";

// Implementation

	/**
	 * Sets the toPDF configuration.
	 * 
	 * @param pURL server url.
	 * @param pAuthKey authentication key.
	 * @throws Exception If the transfer or setting fails or if the operation is not allowed.
	 */
	public void setToPDFConfiguration(String pURL, String pAuthKey) throws Exception
	{
		// Only allowed with one of these features. Otherwise this throws before anything is
		// written.
		LicenseAccess.checkFeature(ProductFeature.Debug, ProductFeature.PdfReporting);
		
		String sURL = pURL;
		String sAuthKey = pAuthKey;
		
		// The placeholder URL means "not configured": both values are cleared.
		if (Settings.DEFAULT_TOPDF_SERVER.equals(sURL))
		{
			sURL = null;
			sAuthKey = null;
		}
		else if (StringUtil.isEmpty(sURL))
		{
			// An empty URL with a key switches to the fixed secure service. An empty URL with no
			// key removes the configuration.
			if (StringUtil.isEmpty(pAuthKey))
			{
				sURL = null;
				sAuthKey = null;
			}
			else
			{
				sURL = "https://topdf.example/toPDFSecure/services/Convert";
			}
		}
		
		ServerZone configFile = Configuration.getServerZone();
				
		if (sURL == null && sAuthKey == null)
		{
			// With both values null, the whole topdf entry is set to null instead of writing two
			// empty properties.
			configFile.setProperty("/server/topdf", null);
		}
		else
		{
			configFile.setProperty("/server/topdf/url", sURL);
			configFile.setProperty("/server/topdf/authkey", sAuthKey);
		}
		configFile.save();
	
		// The same values go into config.xml of every visible application. Applications without a
		// valid server zone are skipped.
		for (File dirApp : AppManager.listApplicationDirs(ApplicationListOption.Visible))
		{
			File dirServer = new File(dirApp, "/WebContent/WEB-INF/rad/server/");
			
			if (ServerZone.isValid(dirServer))
			{
				UpToDateConfigFile configFileApp = new UpToDateConfigFile(dirServer, "config.xml");
				
				if (sURL == null && sAuthKey == null)
				{
					configFileApp.setProperty("/server/topdf", null);
				}
				else
				{
					configFileApp.setProperty("/server/topdf/url", sURL);
					configFileApp.setProperty("/server/topdf/authkey", sAuthKey);
				}
				configFileApp.save();
			}
		}
	}
	
	/**
	 * Writes the toPDF configuration of the server zone to the given application.
	 * 
	 * @param pAppDir application directory.
	 * @throws Exception If operation fails or is not allowed.
	 */
	public static void merge(File pAppDir) throws Exception
	{
		ServerZone configFile = Configuration.getServerZone();
		List<XmlNode> nodes = configFile.getNodes("/server/topdf");
		
		if (nodes != null)
		{
			int iSize = nodes.size();
			
			if (iSize > 1)
			{
				for (int i = 0; i < iSize - 1; i++)
				{
					configFile.setNode("/server/topdf(0)", null);
					nodes.remove(0);
				}	
				configFile.save();
				iSize = nodes.size();
			}
			
			// Topdf nodes already in the application are cleared first, so the server node ends up
			// there as the single entry.
			if (iSize > 0)
			{
				XmlNode node = nodes.get(0);
		
				File dirServer = new File(pAppDir, "/WebContent/WEB-INF/rad/server/");
				
				if (ServerZone.isValid(dirServer))
				{
					UpToDateConfigFile configFileApp = new UpToDateConfigFile(dirServer, "config.xml");
					
					List<XmlNode> nodesApp = configFileApp.getNodes("/server/topdf");
					if (nodesApp != null)
					{
						int iSizeApp = nodesApp.size();
						for (int i = 0; i < iSizeApp; i++)
						{
							configFileApp.setNode("/server/topdf(0)", null);
						}
					}
					// A clone keeps the application file from sharing a node with the server zone.
					configFileApp.setNode("/server/topdf", (XmlNode)node.clone());
					configFileApp.save();
				}
			}
		}
	}
	
	/**
	 * Validates ToPdf configuration.
	 * 
	 * @param pURL server url.
	 * @return the default server if the url is empty, otherwise null.
	 * @throws Exception If operation fails.
	 */
	public String validateToPDFUrl(String pURL) throws Exception
	{
		//MUST CHANGE VALUE IN REAL SERVER!!
		if (DEFAULT_TOPDF_SERVER.equals(pURL))
		{
			// The placeholder can never be used as a real server.
			throw new Exception("Invalid PDF server!");
		}
		else
		{
			if (StringUtil.isEmpty(pURL))
			{
				// An empty URL is valid and reported back as the placeholder.
				return DEFAULT_TOPDF_SERVER;
			}
			else
			{
				// The URL is checked by converting a bundled RTF. Any failure becomes the same
				// generic exception, and the cause is logged only at debug level.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try
				{
					PdfConverter pdf = new PdfConverter();
					pdf.setConverterURL(pURL);
					pdf.convert("/com/obnodor/visionx/server/object/report/convert.rtf", baos);
				}
				catch (Exception e)
				{
					LoggerFactory.getInstance(Settings.class).debug(e);
					
					throw new Exception("Invalid PDF server!");
				}
				finally
				{
					baos.close();
				}
			}
			return null;
		}
	}
	
	/**
	 * Validates Authentication key.
	 * 
	 * @param pAuthKey authentication key.
	 * @return null.
	 * @throws Exception If operation fails.
	 */
	public String validateToPDFAuthkey(String pAuthKey) throws Exception
	{
		// An empty key is accepted without contacting the service.
		if (StringUtil.isEmpty(pAuthKey))
		{
			return null;
		}
		else
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try
			{
				PdfConverter pdf = new PdfConverter();
				// The key is always checked against the fixed secure service, never against a
				// configured URL.
				pdf.setConverterURL("https://topdf.example/toPDFSecure/services/Convert");
				pdf.setConverterAuthKey(pAuthKey);
				pdf.convert("/com/obnodor/visionx/server/object/report/convert.rtf", baos);
			}
			catch (Exception e)
			{
				LoggerFactory.getInstance(Settings.class).debug(e);
				
				throw new Exception("Invalid PDF key!");
			}
			finally
			{
				baos.close();
			}
			return null;
		}
	}

	/**
	 * Retrieves ToPdf configuration.
	 * 
	 * @return url and authentication key.
	 * @throws Exception If operation fails or not allowed.
	 */
	public String[] getToPDFConfiguration() throws Exception
	{
		LicenseAccess.checkFeature(ProductFeature.Debug, ProductFeature.PdfReporting);

		String sURL = Configuration.getServerZone().getProperty("/server/topdf/url");
		String sAuthKey = Configuration.getServerZone().getProperty("/server/topdf/authkey");
		
		// A stored key wins: the URL is then shown as the placeholder, whatever URL is stored.
		if (StringUtil.isEmpty(sAuthKey))
		{
			if (StringUtil.isEmpty(sURL))
			{
				return new String[] {DEFAULT_TOPDF_SERVER, null};
			}
			else
			{
				return new String[] {sURL, null};
			}
		}
		else
		{
			return new String[] {DEFAULT_TOPDF_SERVER, sAuthKey};
		}
	}

	/**
	 * Is toPDF configured?
	 * 
	 * @return true if toPDF is configured.
	 */
	public boolean isToPDFConfigured()
	{
		try
		{
			// Configured means either value is set. A lookup failure counts as not configured.
			return !StringUtil.isEmpty(Configuration.getServerZone().getProperty("/server/topdf/url")) || 
					!StringUtil.isEmpty(Configuration.getServerZone().getProperty("/server/topdf/authkey"));
		}
		catch (Exception e)
		{
			LoggerFactory.getInstance(Settings.class).debug(e);
		}
		return false;
	}
	
}	//Settings
