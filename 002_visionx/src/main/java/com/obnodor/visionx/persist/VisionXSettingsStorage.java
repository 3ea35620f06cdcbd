/*
 * Stores two boolean flags, USE_VAADIN and USE_REACT, in the application's visionx.xml through the
 * flat XML mapping of the parent storage. After the parent loads the file, loadData makes sure a
 * row exists and fills a missing flag, or both flags when both are false, by checking whether the
 * Vaadin or React UI has a CSS file larger than 100 bytes.
 */
package com.obnodor.visionx.persist;

import com.obnodor.rad.model.mem.MemDataBook;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.util.xml.XmlWorker;
import com.obnodor.visionx.server.AppManager;

import java.io.File;

import jvx.rad.model.ModelException;
import jvx.rad.model.datatype.BooleanDataType;

/**
 * A storage that gets general settings for the current visionx application.
 * Reads/writes the {@code visionx.xml} of a VisionX application.
 */
public class VisionXSettingsStorage extends AbstractFlatXmlStorage 
{
	//#########################################################################
	//# Creation
	//#########################################################################

	/**
	 * Creates a new instance of <code>VisionXSettingsStorage</code>.
	 */
	public VisionXSettingsStorage()
	{
		// Each flag is mapped to an element path below the visionx root and typed as boolean, so
		// loaded values come back as Boolean.
		super("visionx.xml");
		
		setWriteEmpty(false);
		
		addMapping("USE_VAADIN", "/visionx/useVaadin");
		addMapping("USE_REACT", "/visionx/useReact");
		
		setDataType("USE_VAADIN", new BooleanDataType());
		setDataType("USE_REACT", new BooleanDataType());
	}

	//#########################################################################
	//# Overridable
	//#########################################################################

    
    /** 
     * {@inheritDoc}
     */
    @Override
    protected void loadData(AppManager pAppManager, MemDataBook pDataBook) throws ModelException
    {
    	super.loadData(pAppManager, pDataBook);
    	
    	// With no row loaded from visionx.xml, one row keyed by the application name is created,
    	// so the flags below always have a row to go into.
    	if (pDataBook.getRowCount() == 0)
    	{
    		pDataBook.insert(false);
    		
    		pDataBook.setValue("APPL_ID", pAppManager.getApplicationName());
    	}
    	
    	Boolean vaadin = (Boolean)pDataBook.getValue("USE_VAADIN");
    	Boolean react = (Boolean)pDataBook.getValue("USE_REACT");
    	
    	// Detection runs when the Vaadin flag is missing, or when both flags are false so that
    	// neither UI counts as in use.
    	if (vaadin == null || (Boolean.FALSE.equals(vaadin) && Boolean.FALSE.equals(react)))
    	{
    		File webXmlFile = VaadinUISettingsStorage.getWebXmlFile(pAppManager);
    		boolean useVaadin = false;
    		
    		if (webXmlFile.exists()) 
    		{
    		    try 
    		    {
    		        XmlNode nWebXml = new XmlWorker().read(webXmlFile);
    		        
                    XmlNode nServlet = VaadinUISettingsStorage.findServletNode(nWebXml, VaadinUISettingsStorage.VAADIN_SERVLET);
                    
                    if (nServlet != null)
                    {
                        XmlNode nCSS = VaadinUISettingsStorage.findParamNode(nServlet, VaadinUISettingsStorage.PARAM_CSS);
    
                        if (nCSS != null)
                        {
                            String cssString = nCSS.getNodeValue(new String[] {"param-value"});
                            
                            // Only a CSS path starting with "../../" is resolved, the same way
                            // VaadinUISettingsStorage.loadData resolves it, and a file of 100
                            // bytes or less counts as unused.
                            if (cssString.startsWith("../../"))
                            {
                                File cssFile = new File(webXmlFile.getParentFile(), cssString.substring(3));
                                if (cssFile.exists())
                                {
                                    useVaadin = cssFile.length() > 100;
                                }
                            }
                        }
                    }
    		    }
    		    catch (Exception e)
    		    {
    		        // Any read failure is passed to error, and the flag falls back to false.
    		        error(e);
    		    }
    		}
    		
    		pDataBook.setValue("USE_VAADIN", useVaadin);
    	}
    	
    	// The test uses the vaadin value as it was loaded, not the one set above, so when both
    	// flags were false, both UIs are detected again.
    	if (react == null || (Boolean.FALSE.equals(vaadin) && Boolean.FALSE.equals(react)))
        {
    		File uiDir = ReactUISettingsStorage.getUIDirectory(pAppManager);
    		boolean useReact = false;
    		
    		if (uiDir != null)
    		{
    			File cssFile = new File(uiDir, "/application.css");
    			if (cssFile.exists())
    			{
    				useReact = cssFile.length() > 100;
    			}
    		}
    		
    		pDataBook.setValue("USE_REACT", useReact);
        }
    	
    	// The row, possibly with newly detected flags, is saved at the end of every load.
    	pDataBook.saveSelectedRow();
    }
    
}
