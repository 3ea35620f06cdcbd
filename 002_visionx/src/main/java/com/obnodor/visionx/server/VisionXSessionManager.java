/*
 * Creates server sessions and allows them only after resource-integrity and license checks pass.
 * For each session that is not a configuration session, createSecurityManager hashes a list of
 * resources, then reads and validates a license file, then has the LicenseAccess singleton check
 * the trial, update the license and log the client in. The flag securityChecked stays true once
 * set, while licenseChecked is cleared again when those LicenseAccess calls fail, so the file
 * checks repeat on the next session. After the checks, the visionx application gets the parent's
 * security manager and every other application gets it wrapped in AppSecurityManager.
 * postCreateSession and postCreateSubSession then copy login markers and a username wrapper onto
 * sessions and enforce the client version, and sessionCreationError calls logoutClient as the
 * counterpart of the login.
 */
package com.obnodor.visionx.server;

import com.obnodor.rad.remote.UniversalSerializer;
import com.obnodor.rad.server.DefaultSessionManager;
import com.obnodor.rad.server.IMasterSession;
import com.obnodor.rad.server.SecurityProtocol;
import com.obnodor.rad.server.Server;
import com.obnodor.rad.server.config.ApplicationZone;
import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.security.IManagedSecurityManager;
import com.obnodor.rad.server.security.ISecurityManager;
import com.obnodor.util.ArrayUtil;
import com.obnodor.util.SecureHash;
import com.obnodor.util.log.LoggerFactory;
import com.obnodor.util.type.CodecUtil;
import com.obnodor.util.type.FileUtil;
import com.obnodor.util.type.ResourceUtil;
import com.obnodor.util.type.StringUtil;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.util.xml.XmlWorker;
import com.obnodor.visionx.AnonymousException;
import com.obnodor.visionx.LicenseException;
import com.obnodor.visionx.LicenseResources;
import com.obnodor.visionx.LicenseSetupException;
import com.obnodor.visionx.SetupException;
import com.obnodor.visionx.server.object.LicenseAccess;
import com.obnodor.visionx.server.security.AppSecurityManager;
import com.obnodor.visionx.server.security.VisionXDBSecurityManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.List;
import java.util.zip.GZIPInputStream;

import jvx.rad.remote.SessionExpiredException;
import jvx.rad.server.ISession;

import org.apache.commons.codec.binary.Base64;

/**
 * The <code>VisionXSessionManager</code> creates VisionX sessions.
 * 
 */
public class VisionXSessionManager extends DefaultSessionManager
{
    /** ID for private user data. */
    public static final String USERDATA = "server.session.visionx.userdata";
    
    /** Whether the integrity of the protected resources was checked. */
    private boolean securityChecked = false;

    /** Is the license checked. */
    private boolean licenseChecked = false;

    /**
     * Creates a new instance of <code>VisionXSessionManager</code>.
     * 
     * @param pServer the server instance.
     */
    public VisionXSessionManager(Server pServer)
    {
        // The parent constructor must run before the notification thread starts, because that
        // thread receives this fully registered manager instance.
        super(pServer);
        
        startupNotification();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected ISecurityManager createSecurityManager(ISession pSession) throws Exception
    {
        // Called for every session, configuration sessions included, before any other step of
        // security manager creation.
        LicenseObserver.checkLicenseViolation();        
        
        // Configuration sessions skip all integrity and license checks below and go straight to
        // security manager creation.
        if (!VisionXDBSecurityManager.isConfigurationSession(pSession))
        {
            // The integrity check repeats on each session until it first succeeds; after that
            // securityChecked stays true for the life of this manager and is never reset.
            if (!securityChecked)
            {
                String check = null;

                try
                {
                    // Entries may be plain resource paths or hex-encoded gzip data holding a path;
                    // the loop replaces decoded entries in place, so the class-file lookup at the
                    // end compares against readable paths.
                    String[] files = LicenseResources.getResourceNames();
                    
                    // One digest accumulates the content of every listed resource in list order,
                    // so the order of the list is part of the result.
                    SecureHash hash = new SecureHash("MD5"); //$NON-NLS-1$

                    for (int i = 0; i < files.length; i++)
                    {
                        String file = files[i];
                        
                        try 
                        {
                            // Hex text to bytes, gunzip, then UTF-8 text yields the resource path;
                            // any failure along that chain falls to the catch, which treats the
                            // entry as a plain path.
                            byte[] buffer = CodecUtil.decodeHexAsBytes(file);
                            
                            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
                            
                            GZIPInputStream gis = new GZIPInputStream(bais);
                            
                            String name = new String(FileUtil.getContent(gis, true), "UTF-8"); //$NON-NLS-1$
                            
                            hash.add(ResourceUtil.getResourceAsStream(name));
                            
                            files[i] = name;
                        }
                        catch (Exception e1)
                        {
                            // A resource that cannot be read even as a plain path aborts the whole
                            // check, and the outer catch turns this into the license violation.
                            try
                            {
                                // There was already no encoded file.
                                hash.add(ResourceUtil.getResourceAsStream(file));
                            }
                            catch (Exception e2)
                            {
                                // Problem with needed resource has occured.
                                throw new Exception();
                            }
                        }
                    }
                    
                    // The accumulated digest is compared as a string against the stored resource
                    // hash; any difference ends the check.
                    if (!LicenseResources.getResourceHash().equals(hash.getHash()))
                    {
                        // Security key is invalid.
                        throw new Exception();
                    }
                    
                    // A freshly created exception's stack trace starts with the frame that created
                    // it, which is this method, so stack[0] names the class running this code;
                    // empty or short traces are rejected.
                    Exception anal = new Exception();
                    
                    StackTraceElement[] stack = anal.getStackTrace();
                    
                    if (stack == null || stack.length < 2)
                    {
                        // Stack is not valid.
                        throw anal;
                    }
                    else
                    {
                        check = stack[0].getClassName();
                        
                        // When the running frame belongs to the class named here, the caller one
                        // frame up is checked instead.
                        if ("com.obnodor.visionx.SecurityChecks".equals(check)) //$NON-NLS-1$
                        {
                            check = stack[1].getClassName();
                        }
                        
                        // The class name becomes a resource path, e.g. a.b.C becomes /a/b/C.class,
                        // and that path must be among the hashed resources or the check fails.
                        if (ArrayUtil.indexOf(files, "/" + check.replace(".", "/") + ".class") < 0)  //$NON-NLS-1$//$NON-NLS-2$ $NON-NLS-3$
                        {
                            throw anal;
                        }
                    }
                }
                catch (Throwable t)
                {
                    // Every failure above, including the bare exceptions used as markers,
                    // collapses into this one message, and securityChecked stays false so the next
                    // session repeats the check.
                    throw new AnonymousException("License violated!"); //$NON-NLS-1$
                }
                
                securityChecked = true;
            }            

            // Runs on the first session and again whenever a LicenseAccess failure near the end of
            // this method cleared the flag.
            if (!licenseChecked)
            {
                // This branch never returns normally: an invalid license ends in
                // LicenseSetupException, and a license that passes every check still ends in
                // SetupException after its information was stored.
                if (!AppManager.isVisionXValid())
                {
                    try
                    {
                        try
                        {
                            // The license file is looked up first in the directory of the visionx
                            // application zone.
                            ApplicationZone serverZoneVX = Configuration.getApplicationZone("visionx"); //$NON-NLS-1$
                            
                            File fVX = new File(serverZoneVX.getDirectory(), "license.xml"); //$NON-NLS-1$
                        
                            Exception anal = new Exception();
                            
                            StackTraceElement[] stack = anal.getStackTrace();
                            
                            if (stack == null || stack.length < 2)
                            {
                                // Stack is not valid.
                                throw anal;
                            }
                            else
                            {
                                // stack[0] is this method's frame, so the home-directory and
                                // environment fallbacks are tried unless this code runs inside the
                                // class named here.
                                if (!"com.obnodor.visionx.SecurityChecks".equals(stack[0].getClassName())) //$NON-NLS-1$
                                {
                                    if (!fVX.exists())
                                    {
                                        // Now we try the home directory.
                                        fVX = new File(System.getProperty("user.home"), "/visionx/license.xml");
                                    }
                                    
                                    // Last fallback is a path from the visionx_license environment
                                    // variable; when it is unset the previous candidate stays and
                                    // the existence check below fails.
                                    if (!fVX.exists())
                                    {
                                        String sEnv = System.getenv("visionx_license"); //$NON-NLS-1$
                                        
                                        if (sEnv != null)
                                        {
                                            fVX = new File(sEnv);
                                        }
                                    }
                                }
                            }
                            
                            // With no file at any location the bare exception becomes
                            // LicenseException and then LicenseSetupException.
                            if (!fVX.exists())
                            {
                                throw new Exception();
                            }
                            
                            XmlWorker xmlWorker = new XmlWorker();
                            // Decryption is switched on before the file is read, and the same
                            // worker is reused below to parse the decoded data.
                            xmlWorker.setAutomaticDecrypt(true);
                            
                            XmlNode root = xmlWorker.read(fVX);
                            
                            // Decode the embedded license data.
                            byte[] buffer = Base64.decodeBase64(root.getNode("/license/data").getValue());
                            
                            // The Base64 bytes hold one serialized String that AppManager.decode
                            // turns into XML text; a wrong serialized type or a decode error lands
                            // in the catch.
                            String s = AppManager.decode((String)new UniversalSerializer().read(new DataInputStream(new ByteArrayInputStream(buffer))));
                            
                            // The decoded XML is parsed as UTF-8 and its /information node is the
                            // copy of the license terms used for all later checks.
                            XmlNode data = xmlWorker.read(new ByteArrayInputStream(s.getBytes("UTF-8"))).getNode("/information");
                            
                            XmlNode info = root.getNode("/license/information");
                            
                            // The readable /license/information node in the file must match the
                            // decoded copy as text, so changing the readable terms alone makes the
                            // license invalid.
                            if (!data.toString().equals(info.toString()))
                            {
                                throw new Exception();
                            }
                            
                            String sLicenseVersion = data.getNodeValue("/version");
                            String sLicenseType = data.getNodeValue("/type");

                            // The running version and edition are fixed values here and must agree
                            // with the ones postCreateSession sets and expects.
                            String sVisionXVersion = "6.6.601";
                            String sVisionXType = "Desktop";
                            
                            // The version field is a comma-separated list, e.g. 5.0, 6.6.601 gives
                            // two entries tested in order against the running version as like
                            // patterns, and the loop stops at the first match.
                            List<String> listVersions = StringUtil.separateList(sLicenseVersion, ",", true);

                            boolean ok = false;
                            
                            for (int i = 0, cnt = listVersions.size(); i < cnt && !ok; i++)
                            {
                                // Check if like license version.
                                ok = StringUtil.like(sVisionXVersion, listVersions.get(i));
                            }
                            
                            // No matching entry, including an empty list, means the license does
                            // not cover this version.
                            if (!ok)
                            {
                                // Security key is invalid.
                                throw new Exception();
                            }

                            // Editions use the same list scheme, but both sides are lowercased
                            // first, so desktop in the license matches Desktop here.
                            List<String> listTypes = StringUtil.separateList(sLicenseType, ",", true);
                            
                            ok = false;
                            
                            for (int i = 0, cnt = listTypes.size(); i < cnt && !ok; i++)
                            {
                                // Check if like license type.
                                ok = StringUtil.like(sVisionXType.toLowerCase(), listTypes.get(i).toLowerCase());
                            }
                            
                            if (!ok)
                            {
                                // Security key is invalid.
                                throw new Exception();
                            }
                            
                            // With the edition fixed to Desktop this block always runs: the
                            // servlet API and Tomcat classes must be locatable, and the Session
                            // class must sit in the same directory as HttpServlet.
                            if ("Desktop".equalsIgnoreCase(sVisionXType))
                            {
                                String sLocation = ResourceUtil.getLocationForClass("/javax/servlet/http/HttpServlet.class");
                                
                                if (sLocation == null)
                                {
                                    // Security key is invalid.
                                    throw new Exception();
                                }
                                
                                if (ResourceUtil.getLocationForClass("/org/apache/catalina/startup/Tomcat.class") == null)
                                {
                                    // Security key is invalid.
                                    throw new Exception();
                                }
                                
                                String sLocation2 = ResourceUtil.getLocationForClass("/com/obnodor/visionx/Session.class");
                                
                                if (sLocation2 == null)
                                {
                                    // Security key is invalid.
                                    throw new Exception();
                                }

                                // Differing directories for the two class locations fail the
                                // check.
                                if (!FileUtil.getDirectory(sLocation2).equals(FileUtil.getDirectory(sLocation)))
                                {
                                    // Security key is invalid.
                                    throw new Exception();
                                }
                            }
                            
                            // Only after every check passes are the file, the decoded terms and
                            // the /license/embedded node handed to LicenseAccess.
                            LicenseAccess.getInstance().setInformation(fVX, data, root.getNode("/license/embedded"));
                        }
                        catch (Throwable t)
                        {
                            // Any failure inside, including parse errors and missing nodes, is
                            // reduced to one LicenseException.
                            throw new LicenseException("Invalid license!"); //$NON-NLS-1$
                        }
                    }
                    catch (LicenseException e)
                    {
                        // Rethrowing as LicenseSetupException lets callers tell an invalid license
                        // apart from the SetupException thrown below.
                        throw new LicenseSetupException("Setup VisionX!"); //$NON-NLS-1$
                    }

                    // Reached only after a license passed every check in this branch, still
                    // signalling that setup is required.
                    throw new SetupException("Setup VisionX!"); //$NON-NLS-1$
                }
                
                // Same lookup and validation as the branch above, but here success falls through
                // and marks the license as checked.
                try
                {
                    try
                    {
                        ApplicationZone serverZoneVX = Configuration.getApplicationZone("visionx"); //$NON-NLS-1$
                        
                        File fVX = new File(serverZoneVX.getDirectory(), "license.xml"); //$NON-NLS-1$
                    
                        Exception anal = new Exception();
                        
                        StackTraceElement[] stack = anal.getStackTrace();
                        
                        if (stack == null || stack.length < 2)
                        {
                            // Stack is not valid.
                            throw anal;
                        }
                        else
                        {
                            if (!"com.obnodor.visionx.SecurityChecks".equals(stack[0].getClassName())) //$NON-NLS-1$
                            {
                                if (!fVX.exists())
                                {
                                    // Now we try the home directory.
                                    fVX = new File(System.getProperty("user.home"), "/visionx/license.xml");
                                }
                                
                                if (!fVX.exists())
                                {
                                    String sEnv = System.getenv("visionx_license"); //$NON-NLS-1$
                                    
                                    if (sEnv != null)
                                    {
                                        fVX = new File(sEnv);
                                    }
                                }
                            }
                        }
                        
                        if (!fVX.exists())
                        {
                            throw new Exception();
                        }
                        
                        XmlWorker xmlWorker = new XmlWorker();
                        xmlWorker.setAutomaticDecrypt(true);
                        
                        XmlNode root = xmlWorker.read(fVX);
                        
                        // Decode the embedded license data.
                        byte[] buffer = Base64.decodeBase64(root.getNode("/license/data").getValue());
                        
                        String s = AppManager.decode((String)new UniversalSerializer().read(new DataInputStream(new ByteArrayInputStream(buffer))));
                        
                        XmlNode data = xmlWorker.read(new ByteArrayInputStream(s.getBytes("UTF-8"))).getNode("/information");
                        
                        XmlNode info = root.getNode("/license/information");
                        
                        if (!data.toString().equals(info.toString()))
                        {
                            throw new Exception();
                        }
                        
                        String sLicenseVersion = data.getNodeValue("/version");
                        String sLicenseType = data.getNodeValue("/type");

                        String sVisionXVersion = "6.6.601";
                        String sVisionXType = "Desktop";
                        
                        List<String> listVersions = StringUtil.separateList(sLicenseVersion, ",", true);

                        boolean ok = false;
                        
                        for (int i = 0, cnt = listVersions.size(); i < cnt && !ok; i++)
                        {
                            // Check if like license version.
                            ok = StringUtil.like(sVisionXVersion, listVersions.get(i));
                        }
                        
                        if (!ok)
                        {
                            // Security key is invalid.
                            throw new Exception();
                        }

                        List<String> listTypes = StringUtil.separateList(sLicenseType, ",", true);
                        
                        ok = false;
                        
                        for (int i = 0, cnt = listTypes.size(); i < cnt && !ok; i++)
                        {
                            // Check if like license type.
                            ok = StringUtil.like(sVisionXType.toLowerCase(), listTypes.get(i).toLowerCase());
                        }
                        
                        if (!ok)
                        {
                            // Security key is invalid.
                            throw new Exception();
                        }
                        
                        if ("Desktop".equalsIgnoreCase(sVisionXType))
                        {
                            String sLocation = ResourceUtil.getLocationForClass("/javax/servlet/http/HttpServlet.class");
                            
                            if (sLocation == null)
                            {
                                // Security key is invalid.
                                throw new Exception();
                            }
                            
                            if (ResourceUtil.getLocationForClass("/org/apache/catalina/startup/Tomcat.class") == null)
                            {
                                // Security key is invalid.
                                throw new Exception();
                            }
                            
                            String sLocation2 = ResourceUtil.getLocationForClass("/com/obnodor/visionx/Session.class");
                            
                            if (sLocation2 == null)
                            {
                                // Security key is invalid.
                                throw new Exception();
                            }

                            if (!FileUtil.getDirectory(sLocation2).equals(FileUtil.getDirectory(sLocation)))
                            {
                                // Security key is invalid.
                                throw new Exception();
                            }
                        }
                        
                        LicenseAccess.getInstance().setInformation(fVX, data, root.getNode("/license/embedded"));
                    }
                    catch (Throwable t)
                    {
                        throw new LicenseException("Invalid license!"); //$NON-NLS-1$
                    }
                }
                catch (LicenseException e)
                {
                    // In this path failures surface as LicenseException, not as the setup
                    // exceptions of the branch above.
                    throw new LicenseException("Setup VisionX!"); //$NON-NLS-1$
                }
                
                // Set only after the license information was stored, so a failed read or check is
                // repeated on the next session.
                licenseChecked = true;
            }
            
            // Runs for every non-configuration session, even when both one-time checks have
            // already passed.
            LicenseAccess access = LicenseAccess.getInstance();
            try
            {
                // The trial check, license update and client login run in this order, and an
                // exception in one skips the ones after it.
                access.checkTrial();
                access.updateLicense();
                access.loginClient(pSession);
            }
            catch (RuntimeException re)
            {
                // Clearing the flag makes the next session reread and revalidate the license file;
                // only runtime exceptions take this path, checked ones pass through without
                // resetting it.
                licenseChecked = false;
                throw re;
            }
        }

        // The visionx application itself gets the parent's security manager without the wrapper.
        if (AppManager.isVisionX(pSession.getApplicationName()))
        {
            return super.createSecurityManager(pSession);
        }

        ISecurityManager secManager;
                
        // A managed security manager receives the application's server class loader; a manager
        // class that cannot be found by default loading raises ClassNotFoundException and is
        // created again through that class loader.
        try
        {
            // Security manager is needed.
            secManager = super.createSecurityManager(pSession);
            
            // Transfer internal classloader for application.
            if (secManager instanceof IManagedSecurityManager)
            {
                ((IManagedSecurityManager)secManager).setClassLoader(AppManager.getInstance(pSession.getApplicationName()).getServerClassLoader());
            }
        }
        catch (ClassNotFoundException ex)
        {
            //security manager is in the application classloader
            secManager = super.createSecurityManager(AppManager.getInstance(pSession.getApplicationName()).getServerClassLoader(), pSession);
        }
        
        // Every other application's manager is wrapped, whichever of the two paths created it.
        return new AppSecurityManager(secManager);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void sessionCreationError(Throwable pThrowable)
    {
        // The parent's error handling runs first, then LicenseAccess.logoutClient as the
        // counterpart of the loginClient call in createSecurityManager.
        super.sessionCreationError(pThrowable);
        
        LicenseAccess.getInstance().logoutClient();
    }

    /**
     * Prepares a newly created master session.
     * 
     * @param pSession the created session
     */
    protected void postCreateSession(ISession pSession)
    {
        // For visionx logins, client.username is replaced by a ClientUsername wrapping the value
        // of client.visionx.client.username, which may be null.
        if (AppSecurityManager.isVisionXLogin(pSession))
        {
            Object oUsername = pSession.getProperty("client.visionx.client.username"); //$NON-NLS-1$
            
            pSession.setProperty("client.username", new ClientUsername(oUsername)); //$NON-NLS-1$
        }

        // Runs after the username is set and before the client version check.
        LicenseObserver.checkLicenseViolation();
        
        if (AppManager.isVisionX(pSession.getApplicationName()))
        {
            // A missing client.monilent property parses as false, so the version check applies
            // unless the property is the string true.
            if (!Boolean.parseBoolean((String)pSession.getProperty("client.monilent")))
            {
                String sVisionXVersion = (String)pSession.getProperty("client.VisionX.version");//$NON-NLS-1$

                if (sVisionXVersion == null)
                {
                    // A session whose client sent no version is rejected as expired.
                    throw new SessionExpiredException("Session expired 'master'");
                }
                else
                {
                    // The client version must equal the server's fixed version exactly; on a match
                    // the session records the server version, the edition and, when configured,
                    // the listener class.
                    if ("6.6.601".equals(sVisionXVersion))
                    {
                        pSession.setProperty("server.VisionX.version", "6.6.601");//$NON-NLS-1$
                        pSession.setProperty("server.VisionX.type", "Desktop");//$NON-NLS-1$
                        
                        try
                        {
                            // A listener class configured under /server/listener/class is passed
                            // on to the client, and an empty value is skipped.
                            String className = Configuration.getServerZone().getProperty("/server/listener/class"); //$NON-NLS-1$
                            
                            if (!StringUtil.isEmpty(className))
                            {
                                pSession.setProperty("client.listenerClass", className);
                            }
                        }
                        catch (Exception e)
                        {
                            // A failure reading the configuration is only logged at debug level
                            // and does not stop session creation.
                            LoggerFactory.getInstance(VisionXSessionManager.class).debug(e);
                        }
                    }
                    else
                    {
                        // Any other client version, older or newer, is rejected with this message.
                        throw new RuntimeException("Your client is too old. Please restart the application!");
                    }
                }
            }
        }
    }
    
    /**
     * Prepares a newly created sub session.
     * 
     * @param pMasterSession the master session
     * @param pSubSession the created sub session
     */
    protected void postCreateSubSession(ISession pMasterSession, ISession pSubSession)
    {
        // Sub sessions inherit the visionx login marker, but the username wrapper is built from
        // the sub session's own client.visionx.client.username property.
        if (AppSecurityManager.isVisionXLogin(pMasterSession))
        {
            AppSecurityManager.setVisionXLogin(pSubSession);
            
            Object oUsername = pSubSession.getProperty("client.visionx.client.username"); //$NON-NLS-1$

            pSubSession.setProperty("client.username", new ClientUsername(oUsername)); //$NON-NLS-1$
        }
        // The embedded login marker is inherited independently of the visionx marker.
        if (AppSecurityManager.isEmbeddedLogin(pMasterSession))
        {
            AppSecurityManager.setEmbeddedLogin(pSubSession);
        }
           
        // Runs after both markers have been copied to the sub session.
        LicenseObserver.checkLicenseViolation();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected SecurityProtocol createSecurityProtocol(IMasterSession pMasterSession, ISecurityManager pSecurityManager)
    {
        // Visionx logins get no security protocol, and every other login uses the parent's
        // protocol.
        if (AppSecurityManager.isVisionXLogin(pMasterSession))
        {
            return null;
        }
        
        return super.createSecurityProtocol(pMasterSession, pSecurityManager);
    }

    /**
     * Starts the startup notification thread for trial and development builds.
     */
    private void startupNotification()
    {
        // With these fixed values isTrial is true and isDevelopment false, so each construction
        // starts the notification thread.
        String version = "trial"; //$NON-NLS-1$
        boolean isDevelopment = "development".equals("trial");
        boolean isTrial = version.equalsIgnoreCase("trial");
        
        if (isTrial || isDevelopment)
        {
            // The task receives this manager and the development flag, and the thread name makes
            // it identifiable in thread dumps.
            Thread notificationThread = new Thread(new NotificationTask(this, isDevelopment));
            notificationThread.setName("LicenseAccess.startupNotification");
            
            notificationThread.start();
        }
    }
}
