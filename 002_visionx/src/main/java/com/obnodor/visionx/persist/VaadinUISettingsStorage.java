/*
 * Keeps a single settings row for one application in step with the init-params of the servlet
 * named VaadinUI in its WebContent/WEB-INF/web.xml, together with the external CSS file and
 * WebContent/favicon.ico. loadData parses web.xml, replaces absent or empty params with the same
 * defaults that update uses, reads the CSS text and icon bytes, and inserts one row. update writes
 * the row back through setParamValue, which drops any param equal to its default, then saves the
 * CSS file and the favicon copies, and finally asks the preview UI to reload. delete strips the
 * params, and isCssModified compares the stored CSS timestamp with the file on disk.
 */
package com.obnodor.visionx.persist;

import com.obnodor.rad.model.mem.MemDataBook;
import com.obnodor.util.FileSearch;
import com.obnodor.util.type.CommonUtil;
import com.obnodor.util.type.FileUtil;
import com.obnodor.util.type.StringUtil;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.util.xml.XmlWorker;
import com.obnodor.visionx.server.AppManager;
import com.obnodor.visionx.server.http.VaadinPreviewUI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jvx.rad.model.ColumnDefinition;
import jvx.rad.model.ColumnView;
import jvx.rad.model.IDataBook;
import jvx.rad.model.IDataRow;
import jvx.rad.model.ModelException;
import jvx.rad.model.RowDefinition;
import jvx.rad.model.condition.Equals;
import jvx.rad.model.datatype.BigDecimalDataType;
import jvx.rad.model.datatype.BinaryDataType;
import jvx.rad.model.datatype.BooleanDataType;
import jvx.rad.model.datatype.LongDataType;
import jvx.rad.model.datatype.StringDataType;
import jvx.rad.model.event.DataBookEvent;

/**
 * A storage that gets settings for the Vaadin-UI such as the menu position or 
 * user css. Reads/writes the {@code web.xml} of a VisionX application.
 */
public class VaadinUISettingsStorage extends AbstractManagedStorage
{

    //#########################################################################
    // Class members
    //#########################################################################
	
	/** the name of the Vaadin servlet. */
    public static final String VAADIN_SERVLET = "VaadinUI";
    
    /** the parameter that contains the external CSS file. */
    public static final String PARAM_CSS = "externalCss";

    //#########################################################################
    // Overridable
    //#########################################################################
    
    /** 
     * Gets the row definition of the settings.
     * 
     * @return the row definition
     * @throws ModelException if the definition could not be created
     */
    public RowDefinition getRowDefinition() throws ModelException
    {
		// The row is keyed by APPL_ID, which loadData fills with the application name and
		// isCssModified searches by; each other column maps to one init-param or to the CSS or
		// icon file.
		RowDefinition definition = new RowDefinition();
		definition.addColumnDefinition(new ColumnDefinition("APPL_ID", new StringDataType()));  
		definition.addColumnDefinition(new ColumnDefinition("MODE", new StringDataType()));
		definition.addColumnDefinition(new ColumnDefinition("PRESERVE_UI", new BooleanDataType()));
		definition.addColumnDefinition(new ColumnDefinition("MENU_POSITION", new StringDataType()));
		definition.addColumnDefinition(new ColumnDefinition("SMARTPHONE", new BooleanDataType()));
		definition.addColumnDefinition(new ColumnDefinition("SMARTPHONE_SCALE", new BooleanDataType()));
        definition.addColumnDefinition(new ColumnDefinition("NAVIGATION", new BooleanDataType()));
        definition.addColumnDefinition(new ColumnDefinition("NAVIGATION_TAB", new BooleanDataType()));
		definition.addColumnDefinition(new ColumnDefinition("THEME", new StringDataType()));
        definition.addColumnDefinition(new ColumnDefinition("CSS", new StringDataType()));
        definition.addColumnDefinition(new ColumnDefinition("CSS_PATH", new StringDataType()));
        definition.addColumnDefinition(new ColumnDefinition("CSS_LASTMODIFIED", new LongDataType()));
        definition.addColumnDefinition(new ColumnDefinition("FAVICON", new BinaryDataType()));
        definition.addColumnDefinition(new ColumnDefinition("RESPONSIVEMODE", new BooleanDataType()));
        // Precision 4 and scale 0 keep the responsive break widths to whole numbers, such as the
        // defaults 520 and 950 that loadData and update use.
        definition.addColumnDefinition(new ColumnDefinition("RESPONSIVE_MINI", new BigDecimalDataType(4, 0)));
        definition.addColumnDefinition(new ColumnDefinition("RESPONSIVE_SMALL", new BigDecimalDataType(4, 0)));
        definition.addColumnDefinition(new ColumnDefinition("APPLICATION_THEME", new StringDataType()));
        definition.addColumnDefinition(new ColumnDefinition("APPLICATION_THEME_FILE", new StringDataType()));
        
        // The defaults set on these columns are the same values that loadData substitutes for
        // empty params and that setParamValue treats as "remove the param".
        definition.getColumnDefinition("MODE").setAllowedValues(new Object[] {"standard", "corporation", "legacy"});
        definition.getColumnDefinition("MODE").setDefaultValue("standard");
        definition.getColumnDefinition("MODE").setNullable(false);
        
        definition.getColumnDefinition("MENU_POSITION").setAllowedValues(new Object[] {"left", "right"});  
        definition.getColumnDefinition("MENU_POSITION").setDefaultValue("left");
        definition.getColumnDefinition("MENU_POSITION").setNullable(false);
        
        definition.getColumnDefinition("THEME").setAllowedValues(new Object[] {"jvx", "jvx_valo", "jvx_valo_small", "jvx_valo_mobile"});  
        definition.getColumnDefinition("THEME").setDefaultValue("jvx_valo");
        definition.getColumnDefinition("THEME").setNullable(false);
        
        // These booleans must stay non-null because update casts them to Boolean and calls
        // booleanValue on SMARTPHONE and NAVIGATION, and loadData always fills them through
        // Boolean.valueOf.
        definition.getColumnDefinition("PRESERVE_UI").setNullable(false);
        definition.getColumnDefinition("SMARTPHONE").setNullable(false);
        definition.getColumnDefinition("SMARTPHONE_SCALE").setNullable(false);
        definition.getColumnDefinition("NAVIGATION").setNullable(false);
        definition.getColumnDefinition("NAVIGATION_TAB").setNullable(false);
        definition.getColumnDefinition("RESPONSIVEMODE").setNullable(false);

        definition.setPrimaryKeyColumnNames(new String[] {"APPL_ID"});
        
        // CSS_PATH and CSS_LASTMODIFIED stay in the row definition for update and isCssModified,
        // but they are left out of the column view.
        ColumnView view = new ColumnView(definition);
        view.removeColumnNames(new String[] {"CSS_PATH", "CSS_LASTMODIFIED"});
        definition.setColumnView(null, view);
        
        return definition;
    }
	
    /** 
     * {@inheritDoc}
     */
    @Override
    protected void loadData(AppManager pAppMgr, MemDataBook pDataBook) throws ModelException
    {
        // Without a web.xml no row is inserted and nothing is saved, so the data book stays empty.
        File webXmlFile = getWebXmlFile(pAppMgr);
        if (webXmlFile.exists()) 
        {
            try 
            {
                XmlWorker worker = new XmlWorker();
                XmlNode nWebXml = worker.read(webXmlFile);
                // When web.xml has no servlet named VaadinUI, no row is inserted, but saveAllRows
                // below still runs.
                XmlNode nServlet = findServletNode(nWebXml, VAADIN_SERVLET);
                
                if (nServlet != null) 
                {
                    // Each variable holds the raw param-value text and stays null when its
                    // init-param is absent; defaults are applied only when the row is filled.
                    String mode = null;
                    String preserveUI = null;
                    String menuPosition = null;
                    String smartphone = null;
                    String smartphoneScale = null;
                    String navigation = null;
                    String navigationTab = null;
                    String theme = null;

                    String css = null;
                    String cssPath = null;
                    
                    String responsivemode = null;
                    String responsivemini = null;
                    String responsivesmall = null;
                    
                    XmlNode nMode = findParamNode(nServlet, "Application.mode");
                    if (nMode != null) 
                    {
                        mode = nMode.getNodeValue(new String[] {"param-value"});
                    }
                    
                    XmlNode nPreserve = findParamNode(nServlet, "preserveOnRefresh");
                    if (nPreserve != null) 
                    {
                        preserveUI = nPreserve.getNodeValue(new String[] {"param-value"});
                    }
                    
                    XmlNode nMenuPosition = findParamNode(nServlet, "Application.Menu.position");
                    if (nMenuPosition != null) 
                    {
                        menuPosition = nMenuPosition.getNodeValue(new String[] {"param-value"});
                    }

                    XmlNode nSmartphone = findParamNode(nServlet, "mobileView");
                    if (nSmartphone != null) 
                    {
                        smartphone = nSmartphone.getNodeValue(new String[] {"param-value"});
                    }

                    XmlNode nSmartphoneScale = findParamNode(nServlet, "mobileView.scale");
                    if (nSmartphoneScale != null) 
                    {
                        smartphoneScale = nSmartphoneScale.getNodeValue(new String[] {"param-value"});
                    }
                    
                    XmlNode nNavigation = findParamNode(nServlet, "Application.navigation");
                    if (nNavigation != null) 
                    {
                        navigation = nNavigation.getNodeValue(new String[] {"param-value"});
                    }
                    
                    XmlNode nNavigationTab = findParamNode(nServlet, "Application.navigation.tabset");
                    if (nNavigationTab != null) 
                    {
                        navigationTab = nNavigationTab.getNodeValue(new String[] {"param-value"});
                    }                    
                    
                    // Theme values are normalised: an empty value becomes jvx_valo, and any name
                    // outside the four built-in themes becomes "Custom", e.g. "mytheme" turns into
                    // "Custom". update never writes a Custom theme back, so the real name stays in
                    // web.xml.
                    XmlNode nTheme = findParamNode(nServlet, "theme");
                    if (nTheme != null) 
                    {
                        theme = nTheme.getNodeValue(new String[] {"param-value"});
                        
                        if (StringUtil.isEmpty(theme)) 
                        {
                            theme = "jvx_valo";
                        }
                        else if (!"jvx".equals(theme) && !"jvx_valo".equals(theme) && !"jvx_valo_small".equals(theme) && !"jvx_valo_mobile".equals(theme))
                        {
                            theme = "Custom";
                        }
                    }
                    
                    XmlNode nExternalCSS = findParamNode(nServlet, "externalCss");
                    // Stays -1 when no CSS file exists, and that value is stored in
                    // CSS_LASTMODIFIED; isCssModified then reports any file created later as
                    // modified.
                    long lastModified = -1;
                    if (nExternalCSS != null) 
                    {
                        String cssString  = nExternalCSS.getNodeValue(new String[] {"param-value"});
                        // Only paths starting with "../../" are resolved. substring(3) drops one
                        // "../" relative to WEB-INF, e.g. "../../css/app.css" becomes
                        // WEB-INF/../css/app.css, i.e. WebContent/css/app.css. Any other form, or
                        // no value, leaves CSS and CSS_PATH null, so update never writes the CSS file.
                        if (cssString != null && cssString.startsWith("../../")) 
                        {
                            File cssFile = new File(webXmlFile.getParentFile(), cssString.substring(3));
                            if (cssFile.exists()) 
                            {
                                // The bytes are decoded with the platform default charset, the
                                // same one update uses with getBytes when it saves the text back.
                                css = new String(FileUtil.getContent(cssFile));
                                
                                // An empty file is shown with placeholder comment text; the file
                                // itself is only rewritten when update runs.
                                if (StringUtil.isEmpty(css)) 
                                {
                                    css = "/*\n" + 
                                          "  Put your custom application styles in this file.\n" + 
                                          "*/\n" + 
                                          "\n";
                                }
                                // The timestamp is kept so that isCssModified can tell whether the
                                // file was edited outside this storage after loading.
                                lastModified = cssFile.lastModified();
                            }
                            // The path is recorded even when the file does not exist yet, so
                            // update will create the file at this location.
                            cssPath = cssFile.getAbsolutePath();
                        }
                    }

                    byte[] favicon = null;
                    // The icon is always read from WebContent/favicon.ico, whichever copies update
                    // may have written elsewhere below WebContent.
                    File iconFile = getFavicon(pAppMgr);
                    if (iconFile.exists()) 
                    {
                        favicon = FileUtil.getContent(iconFile);
                    }
                    
                    XmlNode nResponsive = findParamNode(nServlet, "Application.responsive");
                    if (nResponsive != null) 
                    {
                        responsivemode = nResponsive.getNodeValue(new String[] {"param-value"});
                    }
                    
                    XmlNode nResponsiveMini = findParamNode(nServlet, "Application.responsive.mini.width");
                    if (nResponsiveMini != null) 
                    {
                        responsivemini = nResponsiveMini.getNodeValue(new String[] {"param-value"});
                    }

                    // The fallback widths match the defaults used by update; a non-numeric value
                    // makes new BigDecimal below throw, and the catch wraps that as a
                    // ModelException.
                    if (StringUtil.isEmpty(responsivemini)) 
                    {
                        responsivemini = "520";
                    }
                    
                    XmlNode nResponsiveSmall = findParamNode(nServlet, "Application.responsive.small.width");
                    if (nResponsiveSmall != null) 
                    {
                        responsivesmall = nResponsiveSmall.getNodeValue(new String[] {"param-value"});
                    }

                    if (StringUtil.isEmpty(responsivesmall)) 
                    {
                        responsivesmall = "950";
                    }
                    
                    String applicationTheme = null;
                    // The theme import is only looked up when the CSS file exists.
                    // readThemeFileName throws if the file cannot be opened.
                    if (css != null) 
                    {
                        applicationTheme = readThemeFileName(new File(cssPath));
                    }

                    // Only one row is ever inserted here; insert rejects a second row.
                    pDataBook.insert(false);
                    // Boolean.valueOf is true only for "true" in any letter case, so an absent
                    // param (null) or a value such as "yes" loads as false.
                    pDataBook.setValues(
                            new String[] {
                                    "APPL_ID",
                                    "MODE",
                                    "PRESERVE_UI",
                                    "MENU_POSITION",
                                    "SMARTPHONE",
                                    "SMARTPHONE_SCALE",
                                    "NAVIGATION",
                                    "NAVIGATION_TAB",
                                    "THEME",
                                    "CSS",
                                    "CSS_PATH",
                                    "CSS_LASTMODIFIED",
                                    "FAVICON",
                                    "RESPONSIVEMODE",
                                    "RESPONSIVE_MINI",
                                    "RESPONSIVE_SMALL",
                                    "APPLICATION_THEME",
                                    "APPLICATION_THEME_FILE"},
                            new Object[] {
                                    pAppMgr.getApplicationName(),
                                    StringUtil.isEmpty(mode) ? "standard" : mode,
                                    Boolean.valueOf(preserveUI),
                                    StringUtil.isEmpty(menuPosition) ? "left" : menuPosition,
                                    Boolean.valueOf(smartphone),
                                    Boolean.valueOf(smartphoneScale),
                                    Boolean.valueOf(navigation),
                                    Boolean.valueOf(navigationTab),
                                    StringUtil.isEmpty(theme) ? "jvx_valo" : theme,
                                    css,
                                    cssPath,
                                    Long.valueOf(lastModified),
                                    favicon,
                                    Boolean.valueOf(responsivemode),
                                    new BigDecimal(responsivemini),
                                    new BigDecimal(responsivesmall),
                                    VaadinThemeStorage.formatThemeName(applicationTheme),
                                    applicationTheme});
                }
            } 
            catch (Exception e) 
            {
                // Any failure while parsing, reading files or filling the row is reported with the
                // same message, with the original exception as its cause.
                throw new ModelException("Failed to read from deployment descriptor!", e);
            }

            // Runs whenever web.xml exists, including when no servlet was found and no row was
            // inserted.
            pDataBook.saveAllRows();
        }
    }
    
	/** 
     * {@inheritDoc}
     */
    @Override
    protected void insert(AppManager pAppMgr, DataBookEvent pEvent) throws ModelException 
    {
        // A data book holding two or more rows is refused; a single new row is written exactly
        // like an update, so every column value goes to web.xml.
        if (pEvent.getChangedDataBook().getRowCount() >= 2) 
        {
            throw new ModelException("There can only be one or no row with this storage.");
        }
        
        update(pAppMgr, pEvent);
    }
	
	/** 
     * {@inheritDoc}
     */
	@Override
    protected void update(AppManager pAppMgr, DataBookEvent pEvent) throws ModelException 
    {
	    // reload covers web.xml and favicon changes and triggers a full preview reload; cssReload
	    // triggers only a stylesheet reload and is used only when reload stays false.
	    boolean reload  = false;
	    boolean cssReload = false;
	    
	    // The original row is read only to compare the favicon bytes before and after the change.
	    IDataRow orginal = pEvent.getOriginalDataRow();
	    IDataRow changed = pEvent.getChangedDataBook();
	    // The try/finally makes sure the preview is reloaded for whatever was already written,
	    // even when a later step throws.
	    try
	    {
    	    File webXmlFile = getWebXmlFile(pAppMgr);
    	    // Without a web.xml the init-params are skipped, but the CSS file and favicon are
    	    // still written below.
    	    if (webXmlFile.exists()) 
    	    {
    	        try 
    	        {
    	            XmlWorker worker = new XmlWorker();
    	            XmlNode nWebXml = worker.read(webXmlFile);
    	            
    	            XmlNode nServlet = findServletNode(nWebXml, VAADIN_SERVLET);
    	            if (nServlet == null) 
    	            {
    	                // This ModelException is caught by the surrounding catch and rethrown
    	                // wrapped, with the read-failure message and this exception as its cause.
    	                throw new ModelException("Failed to save changes because there is no Vaadin servlet defined.");
    	            }
    
    	            // The first call assigns and each later call ORs into reload, so any single
    	            // param that changes in web.xml forces a full reload.
    	            reload = setParamValue(nServlet, "Application.mode", changed.getValueAsString("MODE"), "standard");
    	            reload |= setParamValue(nServlet, "preserveOnRefresh", (Boolean)changed.getValue("PRESERVE_UI"), Boolean.FALSE);
    	            reload |= setParamValue(nServlet, "Application.Menu.position", changed.getValueAsString("MENU_POSITION"), "left");
    
    	            // Turning smartphone mode off also clears SMARTPHONE_SCALE in the row before
    	            // the params are written, so the mobileView.scale param is removed as a
    	            // default value.
    	            Boolean smartphone = (Boolean)changed.getValue("SMARTPHONE");
    	            if (!smartphone.booleanValue()) 
    	            {
    	                changed.setValue("SMARTPHONE_SCALE", Boolean.FALSE);
    	            }
                    
                    // The same coupling applies to navigation: with NAVIGATION off, NAVIGATION_TAB
                    // is forced to false and its tabset param is removed.
                    Boolean navigation = (Boolean)changed.getValue("NAVIGATION");
                    if (!navigation.booleanValue()) 
                    {
                        changed.setValue("NAVIGATION_TAB", Boolean.FALSE);
                    }
                    
                    reload |= setParamValue(nServlet, "mobileView", smartphone, Boolean.FALSE);
                    reload |= setParamValue(nServlet, "mobileView.scale", (Boolean)changed.getValue("SMARTPHONE_SCALE"), Boolean.FALSE);
                    reload |= setParamValue(nServlet, "Application.navigation", (Boolean)changed.getValue("NAVIGATION"), Boolean.FALSE);
                    reload |= setParamValue(nServlet, "Application.navigation.tabset", (Boolean)changed.getValue("NAVIGATION_TAB"), Boolean.FALSE);
    	            // A Custom theme is the marker loadData sets for an unknown theme name, so the
    	            // existing theme param is left untouched.
    	            if (!"Custom".equals(changed.getValueAsString("THEME"))) 
    	            {
    	                reload |= setParamValue(nServlet, "theme", changed.getValueAsString("THEME"), "jvx_valo");
    	            }
                    
                    reload |= setParamValue(nServlet, "Application.responsive", (Boolean)changed.getValue("RESPONSIVEMODE"), Boolean.FALSE);
                    // Widths are compared as strings, so a value whose text equals "520" or "950"
                    // removes its param.
                    reload |= setParamValue(nServlet, "Application.responsive.mini.width", changed.getValueAsString("RESPONSIVE_MINI"), "520");
                    reload |= setParamValue(nServlet, "Application.responsive.small.width", changed.getValueAsString("RESPONSIVE_SMALL"), "950");
    
                    // The whole document is written back even when no param changed.
                    new XmlWorker().write(webXmlFile, nWebXml);
    	        } 
    	        catch (Exception e) 
    	        {
    	            throw new ModelException("Failed to read from deployment descriptor!", e);
    	        }
    	    }
    
    	    // CSS_PATH is set by loadData only when the externalCss value starts with "../../", so
    	    // other layouts never touch a CSS file.
    	    if (changed.getValue("CSS_PATH") != null) 
    	    {
    	        String cssString = changed.getValueAsString("CSS");
                try 
                {
                    File cssFile = new File(changed.getValueAsString("CSS_PATH"));
                    // A null CSS value writes an empty file instead of deleting it.
                    FileUtil.save(cssFile, cssString != null ? cssString.getBytes() : new byte[0]);
                    cssReload = true;
                    
                    // The theme import and the timestamp are read again after saving, so the row
                    // matches the new file and isCssModified does not flag this storage's own
                    // write.
                    String applicationTheme = readThemeFileName(cssFile);

                    changed.setValues(
                            new String[] {"CSS_LASTMODIFIED", "APPLICATION_THEME", "APPLICATION_THEME_FILE"}, 
                            new Object[] {Long.valueOf(cssFile.lastModified()), VaadinThemeStorage.formatThemeName(applicationTheme), applicationTheme});
                }
                catch (Exception e) 
                {
                    throw new ModelException("Failed to save external css file!", e);
                }
            }
    	    
            try 
            {
                // write icon
                byte[] origin   = BinaryDataType.getContent(orginal.getValue("FAVICON"));
                byte[] changedB = BinaryDataType.getContent(changed.getValue("FAVICON"));
                
                // Arrays.equals treats two null arrays as equal, so an icon that is absent both
                // before and after the change does no file work.
                if (!Arrays.equals(origin, changedB)) 
                {
                    // Used only when the icon is removed: its content then replaces each found
                    // copy, if this resource exists.
                    File defaultIcon = new File(AppManager.getVisionX().getResourcesDir(), "/application/WebContent/favicon.ico");
                    
                    FileSearch search = new FileSearch();
                    // Every favicon.ico below WebContent is replaced, except copies under WEB-INF,
                    // META-INF and help; without one, a new icon is written to WebContent.
                    search.search(new File(pAppMgr.getApplicationZone().getDirectory(), "/WebContent/"), true, new String[] {"*/favicon.ico", "!/WEB-INF", "!/META-INF", "!/help"});
                    
                    List<String> files = search.getFoundFiles();
                    // A new icon of an application without one goes where load reads it.
                    if (files.isEmpty() && changedB != null)
                    {
                        files = Arrays.asList(getFavicon(pAppMgr).getAbsolutePath());
                    }
                    byte[] content = null;
                    // With a new icon, saved starts true and every file receives changedB. On
                    // removal, the first file reads the default icon and stores it in FAVICON,
                    // then the later files reuse that content; e.g. two found copies give one read
                    // and two writes. Without a default icon the found files are left as they are
                    // and FAVICON stays null.
                    boolean saved =(changedB != null);
                    for (String file : files) 
                    {
                        File iconFile = new File(file);
                        if (changedB == null)
                        {
                            // removed icon: restore the default icon, if available
                            if (defaultIcon.exists())
                            {
                                if (!saved) 
                                {
                                    content = FileUtil.getContent(defaultIcon);
                                }
                                
                                FileUtil.save(iconFile, content);
                                reload = true;
                                
                                if (!saved) 
                                {
                                    changed.setValue("FAVICON", content);
                                    
                                    saved = true;
                                }
                            }
                        }
                        else
                        {
                            FileUtil.save(iconFile, changedB);
                            reload = true;
                        }
                    }
                }
            }
            catch (Exception e) 
            {
                // A ModelException, such as one from setValue, is passed on as it is; any other
                // failure is wrapped.
                if (e instanceof ModelException)
                {
                    throw (ModelException)e;
                }
                
                throw new ModelException("Failed to change favicon!", e);
            }
	    }
	    finally
	    {
    	    // Runs after both success and failure, so changes already on disk are always shown in
    	    // the preview.
    	    if (reload)
    	    {
                VaadinPreviewUI.reload(pAppMgr.getApplicationName());
    	    }
    	    else if (cssReload)
    	    {
    	        VaadinPreviewUI.reloadCss(pAppMgr.getApplicationName());
    	    }
	    }
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void delete(AppManager pAppMgr, DataBookEvent pEvent) throws ModelException 
	{
        // Removes the Vaadin params from web.xml, including externalCss and theme; the CSS file
        // and the favicon copies stay on disk.
        File webXmlFile = getWebXmlFile(pAppMgr);
        if (webXmlFile.exists()) 
        {
            try 
            {
                XmlWorker worker = new XmlWorker();
                XmlNode nWebXml = worker.read(webXmlFile);
                
                XmlNode nServlet = findServletNode(nWebXml, VAADIN_SERVLET);
                if (nServlet != null) 
                {
                    // externalCss appears in this list although update never writes it, so
                    // deleting also unlinks the stylesheet.
                    String[] params = new String[] {
                            "Application.mode",
                            "Application.Menu.position",
                            "preserveOnRefresh",
                            "mobileView",
                            "mobileView.scale",
                            "Application.navigation",
                            "Application.navigation.tabset",
                            "externalCss",
                            "Application.responsive",
                            "Application.responsive.mini.width",
                            "Application.responsive.small.width",
                            "theme"};
                    
                    for (int i = 0; i < params.length; i++) 
                    {
                        XmlNode nParam = findParamNode(nServlet, params[i]);
                        if (nParam != null) 
                        {
                            nServlet.remove(nParam);
                        }
                    }
                }

                // The file is written back even when no VaadinUI servlet was found.
                new XmlWorker().write(webXmlFile, nWebXml);
            } 
            catch (Exception e) 
            {
                throw new ModelException("Failed to delete settings from deployment descriptor!", e);
            }
        }
    }
    
    //#########################################################################
    // Implementation
    //#########################################################################

    /**
     * Finds the init-param of a servlet by its param-name.
     * 
     * @param pServlet the servlet-node {@link XmlNode}
     * @param pName the parameter name
     * @return the init-param-node {@link XmlNode} or <code>null</code>
     */
    public static XmlNode findParamNode(XmlNode pServlet, String pName) 
    {
        // Scans only the direct init-param children of the servlet and returns the first one whose
        // param-name matches exactly; later duplicates are ignored.
        List< ? > children = pServlet.getNodes("init-param");
        if (children != null) 
        {
            for (Iterator< ? > iter = children.iterator(); iter.hasNext();) 
            {
                XmlNode son = (XmlNode) iter.next();
                String name = son.getNodeValue(new String[]{"param-name"});
                if (name != null && name.equals(pName)) 
                {
                    return son;
                }
            }
        }
        return null;
    }
    
    /**
     * Finds a servlet by its servlet-name.
     * 
     * @param pWebXml the web.xml {@link XmlNode}
     * @param pName the servlet name
     * @return the servlet-node {@link XmlNode} or <code>null</code>
     */
    public static XmlNode findServletNode(XmlNode pWebXml, String pName) 
    {
        // Only servlet elements directly under the web-app root are searched, and the first
        // matching servlet-name wins.
        List< ? > children = pWebXml.getNodes("/web-app/servlet");
        if (children != null) 
        {
            for (Iterator< ? > iter = children.iterator(); iter.hasNext();) 
            {
                XmlNode son = (XmlNode) iter.next();
                String name = son.getNodeValue(new String[]{"servlet-name"});
                if (name != null && name.equals(pName)) 
                {
                    return son;
                }
            }
        }
        return null;
    }
    
    /**
     * Gets the web.xml-{@link File}.
     * 
     * @param pAppMgr the {@link AppManager}
     * @return the xml-{@link File}
     */
    public static File getWebXmlFile(AppManager pAppMgr)
    {
        // Both web.xml and favicon.ico are resolved against the application zone directory.
        return new File(pAppMgr.getApplicationZone().getDirectory(), "/WebContent/WEB-INF/web.xml");
    }
    
    /**
     * Gets the favicon-{@link File}.
     * 
     * @param pAppMgr the {@link AppManager}
     * @return the favicon-{@link File}
     */
    public static File getFavicon(AppManager pAppMgr)
    {
        return new File(pAppMgr.getApplicationZone().getDirectory(), "/WebContent/favicon.ico");
    }
    
    /**
     * Sets a param value. The param is removed if the value equals the default value.
     * 
     * @param pServlet the servlet to set
     * @param pName the param name
     * @param pValue the new param value
     * @param pDefault the default value
     * @return if a value has changed
     */
    private static <T> boolean setParamValue(XmlNode pServlet, String pName, T pValue, T pDefault)
    {
        // Handles four cases: a non-default value with no param creates one; a non-default value
        // with a param overwrites it; a default value with a param removes it; a default value
        // with no param does nothing. changed compares the stored text with pValue.toString(),
        // e.g. a stored "true" replaced by the default FALSE removes the param and returns true.
        XmlNode nParam = findParamNode(pServlet, pName);
        boolean changed = false;
        
        if (!CommonUtil.equals(pDefault, pValue))
        {
            if (nParam == null)
            {
                // The new init-param is created empty; its name and value are set below together
                // with existing params.
                nParam = pServlet.insertNode("init-param", null);
                changed = true;
            }
            else
            {
                // The comparison is case sensitive, so a stored "TRUE" counts as changed against
                // Boolean.TRUE, whose text is "true".
                changed = !CommonUtil.equals(nParam.getNodeValue(new String[] {"param-value"}), pValue != null ? pValue.toString() : null); 
            }
                
            nParam.setNode("param-name", pName);
            nParam.setNode("param-value", pValue);
        }
        else if (nParam != null)
        {
            // The param is removed whether or not its text differs from the default; only the
            // return value depends on the text.
            changed = !CommonUtil.equals(nParam.getNodeValue(new String[] {"param-value"}), pValue != null ? pValue.toString() : null); 
            pServlet.remove(nParam);
        }
        
        return changed;
    }
    
    /**
     * Gets whether the css was changed.
     * 
     * @param pApplName the application name
     * @return true if the css was changed, otherwise false
     * @throws ModelException if the file could not be accessed
     */
    public boolean isCssModified(String pApplName) throws ModelException
    {
        // Works on the loaded data book and not on web.xml, so it needs loadData to have run for
        // this application.
        IDataBook dataBook = getDataBook();
        
        int row = dataBook.searchNext(new Equals("APPL_ID", pApplName));
        if (row >= 0) 
        {
            IDataRow dataRow = dataBook.getDataRow(row);

            String cssPath = dataRow.getValueAsString("CSS_PATH");
            if (cssPath != null) 
            {
                File file = new File(cssPath);
                if (file.exists()) 
                {
                    // Only a file that still exists can count as modified. With the -1 stored when
                    // no file existed at load time, any file created later compares as newer.
                    return (((Long)dataRow.getValue("CSS_LASTMODIFIED")).longValue() < file.lastModified());
                }
            }
        }
        
        return false;
    }
    
    /**
     * Parses the css file for the imported application theme.
     * 
     * @param pCss the css file
     * @return the theme file name or <code>null</code> if not found
     * @throws ModelException if the file could not be read
     */
    private String readThemeFileName(File pCss) throws ModelException
    {
        FileReader fileReader = null;
        BufferedReader reader = null;
        try 
        {
            fileReader = new FileReader(pCss);
            reader = new BufferedReader(fileReader);
            
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                // Only lines starting with @import url('theme- or @import url('./theme- with
                // single quotes are recognised, and the first match is returned.
                if (line.trim().startsWith("@import url('theme-") || line.trim().startsWith("@import url('./theme-"))
                {
                    // For "@import url('./theme-blue.css');" start points at url(', the text
                    // between the quotes is "./theme-blue.css", and dropping the leading "./"
                    // returns "theme-blue.css".
                    int start = line.indexOf("url('");
                    int end = line.indexOf("'", start + 5);
                    
                    // When there is no closing quote, indexOf returns -1 and the line is skipped.
                    if (end > start)
                    {
                        String theme = line.substring(start + 5, end);
                        if (theme.startsWith("./"))
                        {
                            theme = theme.substring(2);
                        }
                        
                        return theme;
                    }
                }
            }
            
            return null;
        }
        catch (IOException ioe)
        {
            throw new ModelException("Failed to read from css file!", ioe);
        }
        finally
        {
            // Both readers are closed after a normal return and after an exception alike.
            CommonUtil.close(reader, fileReader);
        }
    }
}
