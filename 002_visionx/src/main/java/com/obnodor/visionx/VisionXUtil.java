/*
 * Static helpers and shared constants of the VisionX client. Three choice editors map the stored
 * codes Y, S, N (or Y, X) by position to check images, and their last argument names the default
 * image. The multiline and password editors are ProjXUtil's own instances, and two colours are
 * shared by screens. A process-wide SQL keyword table is replaced as a whole by setSQLKeyWords.
 * The remaining methods keep no state: one forwards a restart notice to a work screen, one reads
 * the installed Swing look and feel, one maps the desktop flag to a launch mode, and one searches
 * a data book for a free name.
 */
package com.obnodor.visionx;

import com.obnodor.apps.projx.ProjXUtil;
import com.obnodor.visionx.components.VisionXWorkScreen;

import java.util.Hashtable;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import jvx.rad.genui.UIColor;
import jvx.rad.genui.celleditor.UIChoiceCellEditor;
import jvx.rad.genui.celleditor.UITextCellEditor;
import jvx.rad.model.IDataBook;
import jvx.rad.model.ModelException;
import jvx.rad.model.condition.Equals;
import jvx.rad.ui.IColor;

/**
 * The editors, colours and helpers that the VisionX client shares.
 */
public final class VisionXUtil
{
	//****************************************************************
	// Constants
	//****************************************************************

	/** the choice of yes, special and no, no by default. */
	public static final UIChoiceCellEditor YESSPECIALNO_EDITOR = new UIChoiceCellEditor(new Object[] {"Y", "S", "N"},
	                                                                                    new String[] {"CHECK_YES_SMALL", "CHECK_SPECIAL_SMALL", "CHECK_SMALL"}, "CHECK_SMALL");

	/** the choice of yes and an error mark, the error mark by default. */
	public static final UIChoiceCellEditor YESX_EDITOR = new UIChoiceCellEditor(new Object[] {"Y", "X"},
	                                                                            new String[] {"CHECK_YES_SMALL", "CHECK_ERROR_SMALL"}, "CHECK_ERROR_SMALL");

	/** the choice of yes, no and special, special by default. */
	public static final UIChoiceCellEditor YESNOSPECIAL_EDITOR = new UIChoiceCellEditor(new Object[] {"Y", "N", "S"},
	                                                                                    new String[] {"CHECK_YES_SMALL", "CHECK_SMALL", "CHECK_SPECIAL_SMALL"}, "CHECK_SPECIAL_SMALL");

	/** the editor of texts with several lines. */
	public static final UITextCellEditor MULTILINE_EDITOR = ProjXUtil.MULTILINE_EDITOR;

	/** the editor of passwords. */
	public static final UITextCellEditor PASSWORD_EDITOR = ProjXUtil.PASSWORD_EDITOR;

	/** the blue of information texts. */
	public static final IColor COLOR_INFOBLUE = new UIColor(0x1e, 0x5a, 0x9e);

	/** the gray of panels. */
	public static final IColor COLOR_PANELGRAY = new UIColor(0xe8, 0xe8, 0xe8);

	//****************************************************************
	// Class members
	//****************************************************************

	/** the SQL keywords of the database, each mapped to itself. */
	private static Hashtable<String, String> htSQLKeyWords = new Hashtable<String, String>();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, only static helpers.
	 */
	private VisionXUtil()
	{
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Tells the user that VisionX must be restarted.
	 *
	 * @param pOpener the work screen that tells it
	 * @param pMessage the message
	 */
	public static void showRestartInformation(VisionXWorkScreen pOpener, String pMessage)
	{
		// The screen is both the receiver and the opener, so the notice appears over that screen
		// through the application's showInformation.
		pOpener.showInformation(pOpener, pMessage);
	}

	/**
	 * Gets whether the flat look and feel is used.
	 *
	 * @return <code>true</code> for a FlatLaf look and feel
	 */
	public static boolean isFlatLaF()
	{
		// UIManager may not have a look and feel installed yet, hence the null check below.
		LookAndFeel laf = UIManager.getLookAndFeel();

		// Any class in that package or its subpackages counts, so every FlatLaf theme class is
		// recognised without naming each one.
		return laf != null && laf.getClass().getName().startsWith("com.formdev.flatlaf.");
	}

	/**
	 * Gets how VisionX was launched: as the desktop program or in the server's process, e.g. in
	 * a web UI.
	 *
	 * @param pVisionX the application
	 * @return the launch mode
	 */
	public static LaunchMode getLaunchMode(AbstractVisionX pVisionX)
	{
		// Only the desktop flag decides, so every non-desktop environment is reported as Direct.
		return pVisionX.isDesktopEnvironment() ? LaunchMode.Desktop : LaunchMode.Direct;
	}

	/**
	 * Sets the SQL keywords of the database.
	 *
	 * @param pKeyWords the keywords, each mapped to itself
	 */
	public static void setSQLKeyWords(Hashtable<String, String> pKeyWords)
	{
		// The caller's table is stored, not copied, so later changes to it are seen here, and the
		// static field is shared by the whole process.
		htSQLKeyWords = pKeyWords;
	}

	/**
	 * Gets a name that no row of a book has in a column: the name itself, or else the name with
	 * the first free number, e.g. <code>name2</code>.
	 *
	 * @param pDataBook the book
	 * @param pColumnName the column
	 * @param pName the wanted name
	 * @return the unique name
	 * @throws ModelException if the book can't be searched
	 */
	public static String getUniqueName(IDataBook pDataBook, String pColumnName, String pName) throws ModelException
	{
		String sName = pName;

		// The current candidate is tested before each rename, and a search result of 0 or more
		// means some row already holds that name. Example: with rows name and name2, the tests go
		// name (found), name2 (found), name3 (not found).
		for (int i = 2; pDataBook.searchNext(new Equals(pColumnName, sName)) >= 0; i++)
		{
			// The suffix is appended to the original name, not to the previous candidate, so the
			// result is name3 and not name23.
			sName = pName + i;
		}

		// Without a clash the wanted name comes back unchanged, and a suffix of 1 is never used.
		return sName;
	}

}	// VisionXUtil
