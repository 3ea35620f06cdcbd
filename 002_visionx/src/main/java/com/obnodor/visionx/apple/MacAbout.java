/*
 * Builds and shows a fixed-size About dialog owned by the embedded application's frame. It stacks
 * a logo, a bold heading, address text from an application parameter and a clickable product link
 * in a form layout, with an OK button below. The constructor does all the work, including pack,
 * positioning and setVisible, so creating the object displays it. Link clicks go to
 * HyperlinkOpener with the handler, and OK closes the dialog through CloseDialogListener.
 */
package com.obnodor.visionx.apple;

import com.obnodor.rad.ui.swing.ext.JVxButton;
import com.obnodor.rad.ui.swing.ext.JVxIcon;
import com.obnodor.rad.ui.swing.ext.JVxUtil;
import com.obnodor.rad.ui.swing.ext.layout.JVxFormLayout;
import com.obnodor.rad.ui.swing.impl.SwingApplication;
import com.obnodor.util.type.StringUtil;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Displays about box for MacOS.
 */
@SuppressWarnings("serial")
public class MacAbout extends JDialog
{
	/** OK close button. */
	private JVxButton okButton = new JVxButton("OK");

	/**
	 * Constructor for MacOS about box.
	 * 
	 * @param p_macHandler the MAC handler.
	 */
	public MacAbout(MacHandler p_macHandler)
	{
		// The embedded application's resource must be a Frame; it becomes the dialog's owner.
		super((Frame)p_macHandler.getLauncher().getEmbeddedApplication().getResource());
		JVxFormLayout layout = new JVxFormLayout();
		setLayout(layout);

		JVxIcon logo = new JVxIcon(JVxUtil.getImage("/com/obnodor/visionx/apple/about.png"));

		String aboutAddress = p_macHandler.getLauncher().getEmbeddedApplication().getParameter("Application.About.text_address");

		StringBuilder address = new StringBuilder();

		for (String line : StringUtil.separateList(aboutAddress, "\n", true))
		{
			// The builder is empty only before the first line, so every later line gets a leading
			// break and plain text. Example: "A\nB" becomes <b>A</b><br/>B.
			if (address.length() > 0)
			{
				address.append("<br/>");
			}

			// the first line is bold
			if (address.length() == 0)
			{
				address.append("<b>");
				address.append(line);
				address.append("</b>");
			}
			else
			{
				address.append(line);
			}
		}

		JLabel headLabel = new JLabel("VisionX 6.6.601");
		headLabel.setFont(headLabel.getFont().deriveFont(Font.BOLD, 17));
		headLabel.setHorizontalAlignment(JLabel.CENTER);

		// The empty 4px cell indents the text, and the leading break adds space above it.
		JLabel addressLabel = new JLabel("<html><table cellpadding=0 cellspacing=0><tr><td style='width: 4px'></td><td><br/><div style='font-size: 13'>" + address.toString() + "</div></td></tr></table></html>");

		String productURL = p_macHandler.getLauncher().getEmbeddedApplication().getParameter("Product.url");
		String href = "<html><a href='" + productURL + "'>" + productURL.replace("http://", "").replace("https://", "") + "</a></html>";

		final HTMLEditorKit htmlEditorKit = new HTMLEditorKit();

		JEditorPane productLabel = new JEditorPane();
		productLabel.setEditorKit(htmlEditorKit);
		productLabel.setText(href);
		productLabel.setCaretPosition(0);

		// No highlighter, a disabled caret and no editing make the pane behave like a label that
		// only reacts to link clicks.
		productLabel.setHighlighter(null);
		productLabel.setCaret(new DisabledCaret(this));
		productLabel.getCaret().setSelectionVisible(false);
		productLabel.setEditable(false);
		productLabel.addHyperlinkListener(new HyperlinkOpener(this, p_macHandler));

		add(logo, layout.createConstraint(0, 0, -1, 0));
		layout.setVerticalGap(18);
		add(headLabel, layout.createConstraint(0, 1, -1, 1));
		add(addressLabel, layout.createConstraint(0, 2, -1, 2));
		add(productLabel, layout.createConstraint(0, 3, -1, 3));
		// The OK button sits 25 px below the product pane, stretches between the side margins and
		// rests on the bottom margin.
		add(okButton, new JVxFormLayout.Constraint(new JVxFormLayout.Anchor(layout.getConstraint(productLabel).getBottomAnchor(), 25), new JVxFormLayout.Anchor(layout.getLeftMarginAnchor()), layout.getBottomMarginAnchor(), new JVxFormLayout.Anchor(layout.getRightMarginAnchor())));

		setResizable(false);
		setTitle("About");

		okButton.addActionListener(new CloseDialogListener(this));

		// Packing first gives the dialog its final size, which centering needs.
		pack();

		SwingApplication app = p_macHandler.getLauncher().getEmbeddedApplication();

		if (app == null || app.isDisposed())
		{
			// With no live application, the dialog is centered on the screen.
			setLocationRelativeTo(null);
		}
		else
		{
			setLocationRelativeTo((Component)app.getResource());
		}

		setVisible(true);
	}
}
