/*
 * Stand-in for the framework's UIButton (the maker's framework cannot be had): a
 * renderer-neutral button, see UIComponent for the pattern.
 */
package jvx.rad.genui.component;

import jvx.rad.genui.UIComponent;
import jvx.rad.genui.UIImage;
import jvx.rad.ui.event.IActionListener;
import jvx.rad.ui.event.UIActionEvent;
import jvx.rad.util.EventHandler;

/**
 * A button with a text, margins and an action event.
 */
public class UIButton extends UIComponent
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the text. */
	private String sText;

	/** the margins: top, left, bottom, right. */
	private int[] iaMargins;

	/** whether the border is only shown while the mouse is over the button. */
	private boolean bBorderOnMouseEntered;

	/** the image. */
	private UIImage image;

	/** the action event. */
	private EventHandler<IActionListener> eventAction;

	/** the gap between image and text. */
	private int iImageTextGap;

	/** the action command, <code>null</code> for the text. */
	private String sActionCommand;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a button without text.
	 */
	public UIButton()
	{
	}

	/**
	 * Creates a button.
	 *
	 * @param pText the text
	 */
	public UIButton(String pText)
	{
		sText = pText;
	}

	/**
	 * Creates a button with a text and an image.
	 *
	 * @param pText the text
	 * @param pImage the image
	 */
	public UIButton(String pText, UIImage pImage)
	{
		sText = pText;
		image = pImage;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Sets the image.
	 *
	 * @param pImage the image
	 */
	public void setImage(UIImage pImage)
	{
		image = pImage;
	}

	/**
	 * Sets the gap between image and text.
	 *
	 * @param pGap the gap
	 */
	public void setImageTextGap(int pGap)
	{
		iImageTextGap = pGap;
	}

	/**
	 * Sets the action command of the action event.
	 *
	 * @param pActionCommand the command, <code>null</code> for the text
	 */
	public void setActionCommand(String pActionCommand)
	{
		sActionCommand = pActionCommand;
	}

	/**
	 * Sets the text.
	 *
	 * @param pText the text
	 */
	public void setText(String pText)
	{
		sText = pText;
	}

	/**
	 * Sets the margins between the border and the text.
	 *
	 * @param pTop the top margin
	 * @param pLeft the left margin
	 * @param pBottom the bottom margin
	 * @param pRight the right margin
	 */
	public void setMargins(int pTop, int pLeft, int pBottom, int pRight)
	{
		iaMargins = new int[] {pTop, pLeft, pBottom, pRight};
	}

	/**
	 * Sets whether the border is only shown while the mouse is over the button.
	 *
	 * @param pBorderOnMouseEntered <code>true</code> to show it on mouse over only
	 */
	public void setBorderOnMouseEntered(boolean pBorderOnMouseEntered)
	{
		bBorderOnMouseEntered = pBorderOnMouseEntered;
	}

	/**
	 * Gets the action event, dispatched when the button is clicked.
	 *
	 * @return the event handler
	 */
	public EventHandler<IActionListener> eventAction()
	{
		if (eventAction == null)
		{
			eventAction = new EventHandler<IActionListener>(IActionListener.class);
		}

		return eventAction;
	}

	/**
	 * Clicks the button: an enabled button dispatches its action with its action command, by default its text.
	 *
	 * @throws Throwable what a listener throws
	 */
	public void doClick() throws Throwable
	{
		if (isEnabled())
		{
			eventAction().dispatchEvent(new UIActionEvent(sActionCommand != null ? sActionCommand : sText));
		}
	}

}	// UIButton
