/**
 * The master session of the application: its server objects and storages are added here.
 */
public class Session
{
}	// Session
