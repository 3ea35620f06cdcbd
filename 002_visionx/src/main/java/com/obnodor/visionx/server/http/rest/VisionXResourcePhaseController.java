/*
 * Checks a license file when the controller is built, then reacts to resource-phase events for
 * launched applications. The constructor finds license.xml, decodes its embedded data and requires
 * it to match the plain information block. It then checks the version and type patterns and, for
 * the Desktop type, where certain classes are loaded from. Any failure becomes a LicenseException.
 * Later events switch the thread's class loader per application, reject launch commands whose
 * names AppManager.isVisionX does not accept, and hide the exit menu entry.
 */
package com.obnodor.visionx.server.http.rest;

import com.obnodor.rad.remote.UniversalSerializer;
import com.obnodor.rad.server.config.ApplicationZone;
import com.obnodor.rad.server.config.Configuration;
import com.obnodor.rad.server.http.rest.MobileLauncher;
import com.obnodor.rad.server.http.rest.event.CommandEvent;
import com.obnodor.rad.server.http.rest.event.IResourcePhaseController;
import com.obnodor.rad.server.http.rest.event.LaunchParameterEvent;
import com.obnodor.rad.server.http.rest.event.LauncherEvent;
import com.obnodor.rad.server.http.rest.event.ResourcePhaseEvent;
import com.obnodor.rad.server.http.rest.transfer.base.command.AbstractCommand;
import com.obnodor.rad.server.http.rest.transfer.base.command.LaunchCommand;
import com.obnodor.util.type.FileUtil;
import com.obnodor.util.type.ResourceUtil;
import com.obnodor.util.type.StringUtil;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.util.xml.XmlWorker;
import com.obnodor.visionx.LicenseException;
import com.obnodor.visionx.server.AppManager;
import com.obnodor.visionx.server.http.UIUtil;
import com.obnodor.visionx.server.object.LicenseAccess;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class VisionXResourcePhaseController implements IResourcePhaseController
{

	/**
	 * Every Throwable raised inside, including the exceptions thrown on purpose below, turns into
	 * a LicenseException, so construction succeeds only after the license is registered.
	 */
	public VisionXResourcePhaseController()
	{
		try
		{
			ApplicationZone applicationZone = Configuration.getApplicationZone("visionx");
			File fileLicense = new File(applicationZone.getDirectory(), "license.xml");

			// The exception is built only to read the current call stack, and it is thrown itself
			// when fewer than two frames are available.
			Exception e = new Exception();
			StackTraceElement stack[] = e.getStackTrace();

			if (stack == null || stack.length < 2)
			{
				throw e;
			}

			//security checks
			if (!"com.obnodor.visionx.SecurityChecks".equals(stack[0].getClassName()))
			{
				if (!fileLicense.exists())
				{
					fileLicense = new File(System.getProperty("user.home"), "/visionx/license.xml");
				}
				if (!fileLicense.exists())
				{
					String systemPath = System.getenv("visionx_license");
					if (systemPath != null)
					{
						fileLicense = new File(systemPath);
					}
				}
			}

			if (fileLicense.exists())
			{
				XmlWorker worker = new XmlWorker();
				worker.setAutomaticDecrypt(true);
				XmlNode data = worker.read(fileLicense);

				// The data element holds Base64 bytes that UniversalSerializer reads as one
				// string, which AppManager.decode turns into XML text.
				byte bin[] = Base64.decodeBase64(data.getNode("/license/data").getValue());
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bin));

				String xml = AppManager.decode((String)new UniversalSerializer().read(dis));

				XmlNode information = worker.read(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getNode("/information");

				XmlNode licenseInformation = data.getNode("/license/information");
				// The decoded information must equal the plain /license/information node in string
				// form, or the check fails.
				if (!information.toString().equals(licenseInformation.toString()))
				{
					throw new Exception();
				}

				//license check
				String version = information.getNodeValue("/version");
				String type = information.getNodeValue("/type");

				String ourVersion = "6.6.601";
				String ourType = "Desktop";

				boolean match = false;
				// The version entry may list several comma-separated patterns, and the loop stops
				// at the first one StringUtil.like accepts for the built-in version.
				List<String> lstCompare = StringUtil.separateList(version, ",", true);
				for (int i = 0, cnt = lstCompare.size(); i < cnt && !match; i++)
				{
					match = StringUtil.like(ourVersion, lstCompare.get(i));
				}

				if (!match)
				{
					throw new Exception();
				}

				match = false;
				lstCompare = StringUtil.separateList(type, ",", true);
				for (int i = 0, cnt = lstCompare.size(); i < cnt && !match; i++)
				{
					// Both sides are lowercased, so the case of the licensed type names does not
					// matter.
					match = StringUtil.like(ourType.toLowerCase(), lstCompare.get(i).toLowerCase());
				}

				if (!match)
				{
					throw new Exception();
				}

				if ("Desktop".equalsIgnoreCase(ourType))
				{
					String fileServlet = ResourceUtil.getLocationForClass("/javax/servlet/http/HttpServlet.class");
					if (fileServlet == null)
					{
						throw new Exception();
					}

					String fileTomcat = ResourceUtil.getLocationForClass("/org/apache/catalina/startup/Tomcat.class");
					if (fileTomcat == null)
					{
						throw new Exception();
					}

					String fileVisionX = ResourceUtil.getLocationForClass("/com/obnodor/visionx/Session.class");

					if (fileVisionX == null)
					{
						throw new Exception();
					}

					// For Desktop, the servlet, Tomcat and Session classes must all be locatable,
					// and Session must sit in the same directory as HttpServlet.
					if (!FileUtil.getDirectory(fileVisionX).equals(FileUtil.getDirectory(fileServlet)))
					{
						throw new Exception();
					}
				}

				//register license information
				LicenseAccess.getInstance().setInformation(fileLicense, information, data.getNode("/license/embedded"));

				return;
			}

			throw new Exception();
		}
		catch (Throwable t)
		{
			throw new LicenseException("Invalid license!");
		}
	}

	@Override
	public void resourcePhaseChanged(ResourcePhaseEvent event)
	{
		switch (event.getPhase())
		{
			// Phase 1 events are cast to LauncherEvent, phase 3 to CommandEvent and phase 7 to
			// LaunchParameterEvent.
			case 1:
				MobileLauncher launcher = ((LauncherEvent)event).getLauncher();

				if (launcher != null)
				{
					String name = UIUtil.getApplicationName(launcher);

					if (!AppManager.isVisionX(name))
					{
						ClassLoader cl = getResourceClassLoader(name);

						// Setting both loaders makes later lookups on this thread use the
						// application's client-server class loader.
						Thread.currentThread().setContextClassLoader(cl);

						ResourceUtil.setThreadClassLoader(cl);
					}
				}

				break;
			case 3:
				AbstractCommand command = ((CommandEvent)event).getCommand();

				if (command instanceof LaunchCommand)
				{
					String name = ((LaunchCommand)command).getApplicationName();

					if (StringUtil.isEmpty(name))
					{
						// A launch without a name is checked as "visionx".
						name = "visionx";
					}

					if (!AppManager.isVisionX(name))
					{
						throw new SecurityException("Invalid application name!");
					}
				}

				break;
			case 7:
				LaunchParameterEvent lpev = (LaunchParameterEvent)event;
				
				lpev.getParameter().put("Application.Menu.exit.visible", "false");

				break;
			default :
		}
	}

	@Override
	public ClassLoader getResourceClassLoader(String pName)
	{
		// Returns null for names AppManager.isVisionX accepts. Any other name gets the class
		// loader from its AppManager instance.
		if (AppManager.isVisionX(pName))
		{
			return null;
		}

		return AppManager.getInstance(pName).getClientServerClassLoader();
	}
}
