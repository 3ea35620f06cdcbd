/*
 * Shows a bold, disabled label naming the component being customized: the fixed text "Screen" for
 * a frame, otherwise the designer's full display label for the component's field with its first
 * and last character removed. The constructor places only this label in a form layout.
 * updateCustomizer recomputes the text on every call. restoreComponent has nothing to undo because
 * the label never changes the component.
 */
package com.obnodor.visionx.designer.customizer;

import com.obnodor.visionx.designer.SimpleJavaSource;
import com.obnodor.visionx.designer.UIDesigner;
import com.obnodor.visionx.wizard.WizardManager;

import jvx.rad.genui.UIColor;
import jvx.rad.genui.UIFont;
import jvx.rad.genui.component.UILabel;
import jvx.rad.genui.container.UIPanel;
import jvx.rad.genui.layout.UIFormLayout;
import jvx.rad.model.ModelException;
import jvx.rad.ui.IComponent;
import jvx.rad.ui.container.IFrame;

/**
 * Shows up the name of the selected component.
 */
public class CustomizerTitleCustomizer extends AbstractCustomizer
{
	/**
	 * The internal layout.
	 */
	private UIFormLayout layout = new UIFormLayout();
	
	/**
	 * Shows up the current title.
	 */
	private UILabel titleLabel = new UILabel();
	
	/**
	 * Initializes a new instance.
	 * 
	 * @param pWizardManager reference to the wizard manager
	 */
	public CustomizerTitleCustomizer(WizardManager pWizardManager)
	{
		super(pWizardManager);
			
		UIPanel vImagePanel = new UIPanel();

		vImagePanel.setBackground(UIColor.gray);
		vImagePanel.setPreferredSize(1, 1);
		
		//1 = bold
		titleLabel.setFont(UIFont.getDefaultFont().deriveFont(1));
		titleLabel.setEnabled(false);
		titleLabel.setBackground(CustomizerFrame.CONTENT_BACKGROUND); 
		
		layout.setMargins(-3, 0, -1, 0);
		
		setLayout(layout);
		setBackground(null);

		// Column index -1 counts from the right edge, so the label spans the whole width of row 0.
		add(titleLabel, layout.getConstraints(0, 0, -1, 0));
	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected void restoreComponent()
	{
		//not necessary
	}
	
	/**
     * {@inheritDoc}
     */
	@Override
	protected void updateCustomizer(boolean pIsFirstShown)
	{
		try
		{
			IComponent vComponent = getComponent();
			
			UIDesigner vDesigner = getWizardManager().getDesigner();
			
			SimpleJavaSource vSource = vDesigner.getWorkScreenInstances();

			String vTitleLabel;
			
			// Frames get a fixed caption instead of a field lookup in the work screen source.
			if (vComponent instanceof IFrame)
			{
				vTitleLabel = "Screen";
			}			
			else
			{
				vTitleLabel = vDesigner.getFullDisplayLabelForField(vSource.getFieldName(vComponent), vComponent);
				// Keeps everything but the outer two characters, e.g. a 7-character label yields
				// its middle 5. The label must be at least two characters long or substring
				// throws.
				vTitleLabel = vTitleLabel.substring(1, vTitleLabel.length() - 1);
			}

			titleLabel.setText(vTitleLabel);
		}
		catch (ModelException e)
		{
			// On a model error the label keeps its previous text and the error is reported.
			error(e);
		}
	}
}
