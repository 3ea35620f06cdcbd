import jvx.rad.server.SessionContext;

/**
 * The master session of the application: its server objects and storages are added here.
 */
public class Session extends com.obnodor.visionx.Session
{
}	// Session
