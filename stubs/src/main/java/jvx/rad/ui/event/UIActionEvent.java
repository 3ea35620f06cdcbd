/*
 * Stand-in for the framework's UIActionEvent (the maker's framework cannot be had).
 */
package jvx.rad.ui.event;

/**
 * An action of a component, e.g. a button click.
 */
public class UIActionEvent
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the action command. */
	private String sActionCommand;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates an action event.
	 *
	 * @param pActionCommand the action command
	 */
	public UIActionEvent(String pActionCommand)
	{
		sActionCommand = pActionCommand;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the action command.
	 *
	 * @return the action command
	 */
	public String getActionCommand()
	{
		return sActionCommand;
	}

}	// UIActionEvent
