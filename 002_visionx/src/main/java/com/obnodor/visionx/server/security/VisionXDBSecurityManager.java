/*
 * Extends DBSecurityManager and sorts sessions into two kinds: configuration sessions, known by a
 * key in the "client.configuration" property, and normal sessions. The first normal validation
 * reads a license file and decodes its data block. It compares the result with the plain
 * information, matches version and type against fixed values, and for "Desktop" checks the class
 * path. Success is stored in LicenseAccess and remembered in bValidated. Every normal login then
 * runs the trial, update and client-login checks, the VisionX migration check and the superclass
 * authentication. Configuration sessions skip authentication and get a
 * ConfigurationAccessController. The session methods are synchronized, so bValidated and the
 * license state change one call at a time.
 */
package com.obnodor.visionx.server.security;

import com.obnodor.rad.remote.UniversalSerializer;
import com.obnodor.rad.server.config.ApplicationZone;
import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.security.DBSecurityManager;
import com.obnodor.rad.server.security.IAccessController;
import com.obnodor.util.ObjectCache;
import com.obnodor.util.type.FileUtil;
import com.obnodor.util.type.ResourceUtil;
import com.obnodor.util.type.StringUtil;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.util.xml.XmlWorker;
import com.obnodor.visionx.ChangeLicenseException;
import com.obnodor.visionx.License;
import com.obnodor.visionx.LicenseException;
import com.obnodor.visionx.LicenseSetupException;
import com.obnodor.visionx.SetupException;
import com.obnodor.visionx.server.AppManager;
import com.obnodor.visionx.server.migration.DBMigrationManager;
import com.obnodor.visionx.server.object.LicenseAccess;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.List;

import jvx.rad.server.ISession;

import org.apache.commons.codec.binary.Base64;

/**
 * The <code>VisionXDBSecurityManager</code> handles the security for the VisionX Application
 * model. Configuration sessions don't check the authentication.
 */
public class VisionXDBSecurityManager extends DBSecurityManager 
{
   /**
    * Initializes the setup classes, depending on whether the setup class is available.
    */
   static
   {
      /**
       * The array when the class "com.obnodor.visionx.Setup" is available.
       */
      String[] saSetupClasses1 =
      {
         "com.obnodor.visionx.Setup",
         License.class.getName()
      };

      /**
       * The array when "com.obnodor.visionx.Setup" is not available.
       */
      String[] saSetupClasses2 =
      {
         License.class.getName()
      };
      
      // Probes whether the Setup class can be loaded. Any Throwable, such as
      // ClassNotFoundException or a linkage error, selects the list that holds only License.
      try
      {
         Class.forName("com.obnodor.visionx.Setup");
         
         // The class loaded, so the list that includes it is used.
         setupClasses = saSetupClasses1;
      }
      catch (Throwable e)
      {
         setupClasses = saSetupClasses2;
      }
   }

   /**
    * The setup classes.
    */
   static String setupClasses[];

   /**
    * The validated state.
    */
   private boolean bValidated = false;

   /**
    * Check the current application.
    *  
    * {@inheritDoc}
    */
   @Override
   synchronized public void validateAuthentication(ISession pSession) throws Exception
   {
      // Nicht im Konfigurationsmodus
      if (!isConfigurationSession(pSession))
      {
         // bValidated makes the license file be read once per instance. It is cleared again only
         // when a later runtime check fails.
         if (!bValidated)
         {
            // When AppManager reports VisionX as not valid, this branch runs the license check but
            // always ends in an exception. Success falls through to SetupException and failure
            // becomes LicenseSetupException, so no normal login proceeds until isVisionXValid
            // returns true.
            if (!AppManager.isVisionXValid())
            {
               try
               {
                  try
                  {
                     String            sPassword   = null;

                     ApplicationZone   oAppZone    = Configuration.getApplicationZone("visionx");
                     
                     File              oFile       = new File(oAppZone.getDirectory(), "license.xml");
                     
                     //check the call stack
                     Exception         exException = new Exception();
                     // The stack trace of a freshly created exception describes the current call.
                     // A trace with fewer than two frames is thrown at once and ends as an invalid
                     // license.
                     StackTraceElement stack[]     = exException.getStackTrace();
                     if (stack == null || stack.length < 2)
                     {
                        throw exException;
                     }
                     
                     // The fallback locations are searched only when the top frame is not the
                     // named class. The order is the zone directory, then visionx/license.xml
                     // under the user's home, then the path in the visionx_license environment
                     // variable. Each later location is tried only while the file found so far
                     // does not exist.
                     if (!"com.obnodor.visionx.SecurityChecks".equals(stack[0].getClassName()))
                     {
                        if (!oFile.exists())
                        {
                           oFile = new File(System.getProperty("user.home"), "/visionx/license.xml");
                        }
                        
                        if (!oFile.exists())
                        {
                           String sEnvPath = System.getenv("visionx_license");
                           
                           if (sEnvPath != null)
                           {
                              oFile = new File(sEnvPath);
                           }
                        }
                     }
                     
                     if (oFile.exists())
                     {
                        XmlWorker oWork = new XmlWorker();
                        // Lets XmlWorker decrypt encrypted content while it reads the license
                        // file.
                        oWork.setAutomaticDecrypt(true);
                        
                        XmlNode   oNode = oWork.read(oFile);
                        
                        //decode the serialized license data
                        byte[] bytes = Base64.decodeBase64(oNode.getNode("/license/data").getValue());
                        
                        ByteArrayInputStream bai = new ByteArrayInputStream(bytes);
                        
                        UniversalSerializer us = new UniversalSerializer();
                        
                        DataInputStream dis = new DataInputStream(bai);
                        
                        // The data block must hold a serialized String. Any other type fails the
                        // cast below and ends as an invalid license.
                        Object result = us.read(dis);
                        
                        sPassword = (String)result;
                        
                        // AppManager.decode turns the string into an XML document. Its
                        // /information node must match the file's plain /license/information node
                        // as text, so changing either copy alone makes the check fail.
                        String sSetup = AppManager.decode(sPassword);

                        XmlNode   oInformation = oWork.read(new ByteArrayInputStream(sSetup.getBytes("UTF-8"))).getNode("/information");
                        XmlNode   oLicInfo     = oNode.getNode("/license/information");

                        //the decoded information has to match the license information
                        if (!oInformation.toString().equals(oLicInfo.toString()))
                        {
                           throw new Exception();
                        }

                        String sLicVers = oInformation.getNodeValue("/version");
                        String sLicType = oInformation.getNodeValue("/type");

                        //check version
                        String sSysVersion = "6.6.601";
                        // The version field is split at commas into trimmed entries. Each entry is
                        // matched with StringUtil.like against the fixed system version, and the
                        // loop stops at the first match. For example, "5.0, 6.6.601" gives two
                        // entries, and the second equals the system version, so bValid becomes
                        // true.
                        List   listVers    = StringUtil.separateList(sLicVers, ",", true);
                        
                        boolean bValid = false;
                        
                        for (int i = 0, cnt = listVers.size(); !bValid && i < cnt; i++)
                        {
                           bValid = StringUtil.like(sSysVersion, (String)listVers.get(i));
                        }
                        
                        if (!bValid)
                        {
                           throw new Exception();
                        }

                        //check type
                        String sSysType = "Desktop";
                        // The type field is split the same way. Both sides are lowercased, so
                        // "desktop" or "DESKTOP" in the license matches "Desktop".
                        List   listType = StringUtil.separateList(sLicType, ",", true);
                        
                        bValid = false;
                        
                        for (int i = 0, cnt = listType.size(); !bValid && i < cnt; i++)
                        {
                           bValid = StringUtil.like(sSysType.toLowerCase(), ((String)listType.get(i)).toLowerCase());
                        }
                        
                        if (!bValid)
                        {
                           throw new Exception();
                        }

                        //check the class path
                        if ("Desktop".equalsIgnoreCase(sSysType))
                        {
                           // For Desktop, the servlet API, Tomcat and the Session class must all
                           // be found on the class path, and Session must lie in the same
                           // directory as HttpServlet.
                           String sServlet = ResourceUtil.getLocationForClass("/javax/servlet/http/HttpServlet.class");
                           if (sServlet == null)
                           {
                              throw new Exception();
                           }

                           if (ResourceUtil.getLocationForClass("/org/apache/catalina/startup/Tomcat.class") == null)
                           {
                              throw new Exception();
                           }

                           String sSession = ResourceUtil.getLocationForClass("/com/obnodor/visionx/Session.class");
                           if (sSession == null)
                           {
                              throw new Exception();
                           }

                           if (!FileUtil.getDirectory(sSession).equals(FileUtil.getDirectory(sServlet)))
                           {
                              throw new Exception();
                           }
                        }
                        
                        //ok
                        LicenseAccess.getInstance().setInformation(oFile, oInformation, oNode.getNode("/license/embedded"));
                     }
                     else
                     {
                        throw new Exception();
                     }

                  }   // try for setup check
                  catch (Throwable t)
                  {
                     // Every failure in the block, including parse errors, missing nodes and the
                     // bare exceptions above, becomes one LicenseException, so the caller never
                     // sees the cause.
                     throw new LicenseException("Invalid license!");
                  }
               }
               catch (LicenseException licex)
               {
                  // On this branch an invalid license is reported as LicenseSetupException, while
                  // a valid one still leads to SetupException below.
                  throw new LicenseSetupException("Setup VisionX!");
               }

               // the setup has to be done
               throw new SetupException("Setup VisionX!");
            }

            // This branch runs the same license check when VisionX is valid. Failure throws
            // LicenseException("Setup VisionX!") and leaves bValidated false, so the next login
            // reads the file again.
            try
            {
               try
               {
                  String            sPassword   = null;

                  ApplicationZone   oAppZone    = Configuration.getApplicationZone("visionx");
                  
                  File              oFile       = new File(oAppZone.getDirectory(), "license.xml");
                  
                  //check the call stack
                  Exception         exException = new Exception();
                  StackTraceElement stack[]     = exException.getStackTrace();
                  if (stack == null || stack.length < 2)
                  {
                     throw exException;
                  }
                  
                  if (!"com.obnodor.visionx.SecurityChecks".equals(stack[0].getClassName()))
                  {
                     if (!oFile.exists())
                     {
                        oFile = new File(System.getProperty("user.home"), "/visionx/license.xml");
                     }
                     
                     if (!oFile.exists())
                     {
                        String sEnvPath = System.getenv("visionx_license");
                        
                        if (sEnvPath != null)
                        {
                           oFile = new File(sEnvPath);
                        }
                     }
                  }
                  
                  if (oFile.exists())
                  {
                     XmlWorker oWork = new XmlWorker();
                     oWork.setAutomaticDecrypt(true);
                     
                     XmlNode   oNode = oWork.read(oFile);
                     
                     //decode the serialized license data
                     byte[] bytes = Base64.decodeBase64(oNode.getNode("/license/data").getValue());
                     
                     ByteArrayInputStream bai = new ByteArrayInputStream(bytes);
                     
                     UniversalSerializer us = new UniversalSerializer();
                     
                     DataInputStream dis = new DataInputStream(bai);
                     
                     Object result = us.read(dis);
                     
                     sPassword = (String)result;
                     
                     String sSetup = AppManager.decode(sPassword);

                     XmlNode   oInformation = oWork.read(new ByteArrayInputStream(sSetup.getBytes("UTF-8"))).getNode("/information");
                     XmlNode   oLicInfo     = oNode.getNode("/license/information");

                     //the decoded information has to match the license information
                     if (!oInformation.toString().equals(oLicInfo.toString()))
                     {
                        throw new Exception();
                     }

                     String sLicVers = oInformation.getNodeValue("/version");
                     String sLicType = oInformation.getNodeValue("/type");

                     //check version
                     String sSysVersion = "6.6.601";
                     List   listVers    = StringUtil.separateList(sLicVers, ",", true);
                     
                     boolean bValid = false;
                     
                     for (int i = 0, cnt = listVers.size(); !bValid && i < cnt; i++)
                     {
                        bValid = StringUtil.like(sSysVersion, (String)listVers.get(i));
                     }
                     
                     if (!bValid)
                     {
                        throw new Exception();
                     }

                     //check type
                     String sSysType = "Desktop";
                     List   listType = StringUtil.separateList(sLicType, ",", true);
                     
                     bValid = false;
                     
                     for (int i = 0, cnt = listType.size(); !bValid && i < cnt; i++)
                     {
                        bValid = StringUtil.like(sSysType.toLowerCase(), ((String)listType.get(i)).toLowerCase());
                     }
                     
                     if (!bValid)
                     {
                        throw new Exception();
                     }

                     //check the class path
                     if ("Desktop".equalsIgnoreCase(sSysType))
                     {
                        String sServlet = ResourceUtil.getLocationForClass("/javax/servlet/http/HttpServlet.class");
                        if (sServlet == null)
                        {
                           throw new Exception();
                        }

                        if (ResourceUtil.getLocationForClass("/org/apache/catalina/startup/Tomcat.class") == null)
                        {
                           throw new Exception();
                        }

                        String sSession = ResourceUtil.getLocationForClass("/com/obnodor/visionx/Session.class");
                        if (sSession == null)
                        {
                           throw new Exception();
                        }

                        if (!FileUtil.getDirectory(sSession).equals(FileUtil.getDirectory(sServlet)))
                        {
                           throw new Exception();
                        }
                     }
                     
                     //ok
                     LicenseAccess.getInstance().setInformation(oFile, oInformation, oNode.getNode("/license/embedded"));
                  }
                  else
                  {
                     throw new Exception();
                  }

               }   // try for setup check
               catch (Throwable t)
               {
                  throw new LicenseException("Invalid license!");
               }
            }
            catch (LicenseException licex)
            {
               throw new LicenseException("Setup VisionX!");
            }

            // Set only after the license information has been stored, so any failure above leaves
            // it false.
            bValidated = true;
         }   // if

         LicenseAccess laLicense = LicenseAccess.getInstance();

         try
         {
            // Trial, update and client login run on every normal login, not only the first one.
            laLicense.checkTrial();
            laLicense.updateLicense();
            laLicense.loginClient(pSession);
         }
         catch (RuntimeException ex)
         {
            // Only a RuntimeException clears bValidated, forcing the next login to re-read the
            // license file. Checked exceptions pass through without clearing it.
            bValidated = false;
            throw ex;
         }
         
         // The migration check runs before the superclass authenticates the user.
         DBMigrationManager.checkVisionX(this, pSession);
         
         super.validateAuthentication(pSession);
      }
   }   // validateAuthentication

   /**
    * {@inheritDoc}
    */
   @Override
   synchronized public void changePassword(ISession pSession) throws Exception
   {
      // im Konfigurationsmodus nicht unterstützt
      if (!isConfigurationSession(pSession))
      {
         // Normal sessions change the password through the DBSecurityManager logic.
         super.changePassword(pSession);
      }
      else
      {
         // Configuration sessions have no account whose password could be changed.
         throw new UnsupportedOperationException("Not supported!");
      }
   }   // changePassword

   /**
    * {@inheritDoc}
    */
   @Override
   synchronized public void logout(ISession pSession)
   {
      // nicht im Konfigurationsmodus
      if (!isConfigurationSession(pSession))
      {
         // The client is logged out of LicenseAccess before the superclass logout. Configuration
         // sessions skip both because they never passed loginClient.
         LicenseAccess.getInstance().logoutClient();
         super.logout(pSession);
      }
   }   // logout

   /**
    * {@inheritDoc}
    */
   @Override
   synchronized public IAccessController getAccessController(ISession pSession) throws Exception
   {
      if (isConfigurationSession(pSession))
      {
         // Configuration sessions get their own access controller instead of the database-based
         // one.
         return new ConfigurationAccessController(this);
      }
      else
      {
         return super.getAccessController(pSession);
      }
   }   // getAccessController

   /**
    * Validierungsmethode für den Konfigurationsmodus. Statische Methode zur Validierung
    * wenn der Konfigurationsmodus geöffnet ist.
    * 
    * @param pSession zu prüfende Session 
    * @return <code>true</code> wenn der Konfigurationsmodus geöffnet ist.
    * @throws SecurityException wenn der Schlüssel ungültig ist
    */
   public static boolean isConfigurationSession(ISession pSession)
   {
      // With no key the session is a normal one. With a key, the method returns true only through
      // the cache or the suffix check below. Every other outcome clears the property and throws
      // SecurityException, even when the cached value exists but is not TRUE.
      Object objKey = pSession.getProperty("client.configuration"); //NOI18N
      
      if (objKey != null)
      {
         Object objCachedValue = ObjectCache.get(objKey);
         if (objCachedValue != null &&
             objCachedValue instanceof Boolean &&
             Boolean.TRUE.equals(objCachedValue))
         {
            return true;
         }
         else if (objCachedValue == null)
         {
            String sKey = objKey.toString();
            // The key is split at its last colon. For example, "abc:xyz" gives the prefix "abc"
            // and the suffix "xyz". A key with no colon, or one starting with a colon, gives inCut
            // <= 0 and fails.
            int    inCut = sKey.lastIndexOf(":");
            
            if (inCut > 0)
            {
               objCachedValue = ObjectCache.get(sKey.substring(0, inCut));
               if (objCachedValue != null &&
                   objCachedValue instanceof Boolean &&
                   Boolean.TRUE.equals(objCachedValue))
               {
                  return true;
               }
               else if (objCachedValue == null)
               {
                  // The suffix must equal a string built from the first 13 characters of
                  // ChangeLicenseException's simple name, then "$", "VisionX", "-" and the fixed
                  // version.
                  if ((ChangeLicenseException.class.getSimpleName().substring(0, 13) + "$" + "VisionX" + 
                        "-" + "6.6.601").equals(sKey.substring(inCut + 1)))
                  {
                     // Caches the prefix as TRUE for 1000 * 60 * 30 = 1,800,000 ms (30 minutes).
                     // While that entry lives, other keys with the same prefix pass through the
                     // cache without the suffix check.
                     ObjectCache.put(sKey.substring(0, inCut), Boolean.TRUE, 1000L * 60 * 30);
                     return true;
                  }
               }
            }
         }
         
         // The property is cleared before throwing, so later calls in the same session find no key
         // and return false instead of throwing again.
         pSession.setProperty("client.configuration", null); //NOI18N
         
         throw new SecurityException("Invalid key");
      }
      
      return false;
   }   // isConfigurationSession

}   // VisionXDBSecurityManager
