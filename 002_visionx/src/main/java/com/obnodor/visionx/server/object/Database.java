package com.obnodor.visionx.server.object;

import com.obnodor.rad.server.Server;
import com.obnodor.rad.server.config.Configuration.ApplicationListOption;
import com.obnodor.visionx.server.AppManager;

/**
 * The {@link Database} server object works with the databases of the applications.
 */
public final class Database
{
	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Releases the security managers of all applications in the server, so that the next
	 * session of an application creates its security manager anew, e.g. with changed database
	 * settings.
	 */
	public static void releaseSecurityManager()
	{
		for (String sName : AppManager.listApplicationNames(ApplicationListOption.Visible))
		{
			Server.getInstance().getMonitoring().removeSecurityManager(sName);
		}
	}

}	// Database
