/*
 * Wraps a delegate ISecurityManager and decides for each session whether to pass a call on to the
 * delegate or handle it itself. The choice rests on string session properties.
 * validateAuthentication first runs the LicenseAccess checks. It then runs a migration check for
 * embedded or VisionX logins. Last, it routes the login: coderlent sessions get an alternate
 * lifecycle, bypass logins must present BYPASS_PASSWORD, and ordinary logins go to the delegate.
 * getAccessController, logout, changePassword and resetPassword follow the same split, so flags
 * set by setVisionXLogin or setEmbeddedLogin before login govern every later call. The delegate
 * may be null, and most paths check for that.
 */
package com.obnodor.visionx.server.security;

import com.obnodor.rad.server.security.AbstractDBSecurityManager;
import com.obnodor.rad.server.security.DBSecurityManager;
import com.obnodor.rad.server.security.IAccessController;
import com.obnodor.rad.server.security.ISecurityDelegate;
import com.obnodor.rad.server.security.ISecurityManager;
import com.obnodor.rad.server.security.ISecurityProtocolVerifier;
import com.obnodor.rad.server.security.reset.IResetPasswordManager;
import com.obnodor.util.type.StringUtil;
import com.obnodor.visionx.server.migration.DBMigrationManager;
import com.obnodor.visionx.server.object.LicenseAccess;

import java.util.UUID;

import jvx.rad.server.ISession;

/**
 * The <code>AppSecurityManager</code> validates the authentication and returns the
 * access controller.
 *
 * @see com.obnodor.rad.server.security.ISecurityManager
 */
public class AppSecurityManager implements ISecurityDelegate, ISecurityManager, ISecurityProtocolVerifier, IResetPasswordManager
{
    /**
     * the password of a login that bypasses the delegate's authentication (a bypass or VisionX
     * login); made anew at each start, so that only this server can send it.
     */
    public static final String BYPASS_PASSWORD = UUID.randomUUID().toString();

    /** 
     * the delegate security manager for validation and access controller creation. 
     */
    private ISecurityManager securityManager;
    
    /**
     * Creates a new instance of <code>AppSecurityManager</code>.
     * 
     * @param pSecurityManager the delegate security manager
     */
    public AppSecurityManager(ISecurityManager pSecurityManager)
    {
        // No null check here: a null delegate is accepted, and each method that uses it first
        // tests for null or instanceof.
        securityManager = pSecurityManager;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void validateAuthentication(ISession pSession) throws Exception
    {
        // The license checks run for every kind of login, before any routing, so a failing trial
        // or license update stops even VisionX and bypass logins.
        LicenseAccess la = LicenseAccess.getInstance();
        
        la.checkTrial();
        
        la.updateLicense();
        
        //migration check only for embedded or VisionX logins
        if (isEmbeddedLogin(pSession) || isVisionXLogin(pSession))
        {
            // The delegate is passed on as it stands, even when it is null.
            DBMigrationManager.checkApplication(securityManager, pSession);
        }
        
        // Ordinary and embedded logins that have a delegate take this branch. VisionX logins, or
        // any login without a delegate, fall to the else branch.
        if (!isVisionXLogin(pSession) && securityManager != null)
        {
            //coder lent
            if (Boolean.parseBoolean((String)pSession.getProperty("client.coderlent")))
            {
                // A coderlent session is switched to the IsolatedLCO lifecycle and skips the
                // delegate's authentication. getAccessController grants access to that same class
                // name for such sessions.
                pSession.setProperty("client.lifecyclename", IsolatedLCO.class.getName());
            }
            //bypass login with the server's bypass password
            else if (Boolean.parseBoolean((String)pSession.getProperty("client.visionx.bypasslogin")) &&
                     BYPASS_PASSWORD.equals(pSession.getPassword()) && !StringUtil.isEmpty(pSession.getUserName()))
            {
                // Once the bypass password is accepted, it and the flag are removed, so neither
                // stays in the session properties after the check.
                pSession.setProperty("client.password", null);
                pSession.setProperty("client.visionx.bypasslogin", null);
                
                // reload the connection from the current session, if there is none
                if (securityManager instanceof AbstractDBSecurityManager)
                {
                    // The delegate's validateAuthentication is skipped on this path, so its
                    // connection may never have been opened. It is fetched from the session only
                    // when the delegate holds none yet.
                    if (((AbstractDBSecurityManager)securityManager).getConnection() == null)
                    {
                        ((AbstractDBSecurityManager)securityManager).getConnection(pSession);
                    }
                }
            }
            else
            {
                // Flags are read with Boolean.parseBoolean, so a missing property reads as false
                // and an ordinary login ends up here.
                securityManager.validateAuthentication(pSession);
            }
        }
        else
        {
            //a VisionX login skips the delegate's authentication, so it needs the bypass password too
            if (isVisionXLogin(pSession) && !BYPASS_PASSWORD.equals(pSession.getPassword()))
            {
                // If this branch is reached without a VisionX login, the delegate is null, and no
                // password is checked.
                throw new SecurityException("Invalid VisionX login!");
            }
            
            // On this path only a DBSecurityManager delegate gets its connection opened from the
            // session.
            if (securityManager instanceof DBSecurityManager)
            {
                ((DBSecurityManager)securityManager).getConnection(pSession);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changePassword(ISession pSession) throws Exception
    {
        // VisionX logins never authenticate against the delegate, so they may not change a
        // password there.
        if (isVisionXLogin(pSession) || securityManager == null)
        {
            throw new SecurityException("It is not allowed to change the password!");
        }
        securityManager.changePassword(pSession);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public IAccessController getAccessController(ISession pSession) throws Exception
    {
        // VisionX logins, embedded logins and sessions without a delegate get a DBAccessController
        // when the delegate is a DBSecurityManager. Otherwise they get null, which callers must
        // handle.
        if (isVisionXLogin(pSession) || isEmbeddedLogin(pSession) || securityManager == null)
        {
            if (securityManager instanceof DBSecurityManager)
            {
                return new DBAccessController(pSession, (DBSecurityManager)securityManager);
            }
            return null;
        }
        else
        {
            // Ordinary logins get a ClientAccessController built on this manager and the delegate.
            IAccessController ac = new ClientAccessController(this, securityManager, pSession);
            if (Boolean.parseBoolean((String)pSession.getProperty("client.coderlent")))
            {
                //allow access to the isolated LCO
                ac.addAccess(IsolatedLCO.class.getName()); //NOI18N
            }
            return ac;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logout(ISession pSession)
    {
        // VisionX logins never reach the delegate's logout, just as validateAuthentication never
        // logs them in there.
        if (!isVisionXLogin(pSession) && securityManager != null)
        {
            securityManager.logout(pSession);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void release()
    {
        if (securityManager != null)
        {
            securityManager.release();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void resetPassword(ISession pSession) throws Exception
    {
        // A reset works only when the delegate implements IResetPasswordManager. Any other
        // delegate, including null, gets a SecurityException.
        if (securityManager instanceof IResetPasswordManager)
        {
            if (!isVisionXLogin(pSession) || securityManager == null)
            {
                ((IResetPasswordManager)securityManager).resetPassword(pSession);
            }
            else
            {
                throw new SecurityException("It is not allowed to reset the password!");
            }
        }
        else
        {
            throw new SecurityException("It is not allowed to reset the password!");
        }
    }
    
    /**
     * Gets the delegate security manager. 
     * 
     * @return the security manager
     */
    public ISecurityManager getSecurityManager()
    {
        return securityManager;
    }

    /**
     * {@inheritDoc}
     */
    public void verify(ISession pSession)
    {
        if (isVisionXLogin(pSession))
        {
            // Throws VerifyError, an Error rather than an Exception, so catch (Exception) handlers
            // do not stop it.
            throw new VerifyError();
        }
    }

    /**
     * Tests if the session was opened with VisionX login.
     * 
     * @param pSession the session
     * @return true, if VisionX login
     */
    public static boolean isVisionXLogin(ISession pSession)
    {
        // A missing property, or any value other than "true" in any letter case, counts as false.
        return Boolean.parseBoolean((String)pSession.getProperty("client.visionx.applogin"));
    }
    
    /**
     * Tests if the session was opened with Embedded login.
     * 
     * @param pSession the session
     * @return true, if embedded login
     */
    public static boolean isEmbeddedLogin(ISession pSession)
    {
        return Boolean.parseBoolean((String)pSession.getProperty("client.visionx.embedded"));
    }

    /**
     * Sets the VisionX login.
     * 
     * @param pSession the session
     */
    public static void setVisionXLogin(ISession pSession)
    {
        // The flag is stored as the string "true" because the getters cast the property to String
        // before parsing it.
        pSession.setProperty("client.visionx.applogin", "true");
    }
    
    /**
     * Sets the embedded login.
     * 
     * @param pSession the session
     */
    public static void setEmbeddedLogin(ISession pSession)
    {
        pSession.setProperty("client.visionx.embedded", "true");
    }

}   // AppSecurityManager
