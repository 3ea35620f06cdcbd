/*
 * Lets the designer replace a selected container with another kind of panel while keeping its
 * child components and their layout constraints. updateCustomizer records the original container,
 * its slot in the parent, its title, its layout and its children. Each button choice runs
 * doChangeLayout, which gets a panel from createPanel, moves the recorded children into that
 * panel's content container and puts it in the original's slot. restoreComponent undoes the swap,
 * and finishCustomizing saves it through the designer, putting the original back if saving fails.
 * Both of these methods skip that work when getCustomizer returned a ChangeLayoutCustomizer.
 */
package com.obnodor.visionx.designer.customizer;

import com.obnodor.apps.components.ActionGroup;
import com.obnodor.apps.components.MorphPanel;
import com.obnodor.apps.components.web.StyledGroupPanel;
import com.obnodor.visionx.designer.ICustomizer;
import com.obnodor.visionx.wizard.WizardManager;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import jvx.rad.genui.UIComponent;
import jvx.rad.genui.UIImage;
import jvx.rad.genui.UIInsets;
import jvx.rad.genui.component.UIToggleButton;
import jvx.rad.genui.container.UIGroupPanel;
import jvx.rad.genui.container.UIPanel;
import jvx.rad.genui.container.UIScrollPanel;
import jvx.rad.genui.container.UITabsetPanel;
import jvx.rad.genui.layout.UIBorderLayout;
import jvx.rad.genui.layout.UIFlowLayout;
import jvx.rad.ui.IComponent;
import jvx.rad.ui.IContainer;
import jvx.rad.ui.ILayout;
import jvx.rad.ui.container.IGroupPanel;
import jvx.rad.ui.container.ITabsetPanel;
import jvx.rad.util.SilentAbortException;

/**
 * The <code>GroupPanelCustomizer</code> shows the available panels.
 * 
 */
public class GroupPanelCustomizer extends AbstractCustomizer
{
	/** the flow layout. */
	private UIFlowLayout flowLayout = new UIFlowLayout();
	
	/** the panel button. */
	private UIToggleButton panelButton = new UIToggleButton();
	
	/** the scroll panel button. */
	private UIToggleButton scrollPanelButton = new UIToggleButton();
	
	/** the group panel button. */
	private UIToggleButton groupPanelButton = new UIToggleButton();

	/** the styled group panel button. */
	private UIToggleButton foldGroupPanelButton = new UIToggleButton();

	/** the tabset panel button. */
	private UIToggleButton tabsetButton = new UIToggleButton();

	/** the morph panel button. */
	private UIToggleButton editingPanelButton = new UIToggleButton();

	/** the button group. */
	private ActionGroup buttonGroup = new ActionGroup();
	
	/** the children. */
	private List<IComponent> children = new ArrayList<IComponent>();

	/** the constraints for the children. */
	private List<Object> childConstraints = new ArrayList<Object>();
	
	/** the original component. */
	private IContainer originalComponent = null;
	
	/** the parent container. */
	private IContainer parentContainer = null;

	/** the original layout. */
	private ILayout<?> originalLayout = null;
	
	/** the original text. */
	private String originalText = null;

	/** the original component index. */
	private int originalIndex = -1;

	/** the original component constraints. */
	private Object originalConstraints = null;

	/** ignores the update. */
	protected boolean ignoreUpdate = false;
	
	/** the reference to change layout customizer. */
	private ChangeLayoutCustomizer changeLayoutCustomizer;

	/** the reference to form layout customizer. */
	private FormLayoutCustomizer formLayoutCustomizer;
	  
	/**
	 * Constructs a new <code>GroupPanelCustomizer</code>.
	 * 
	 * @param pWizardManager the <code>WizardManager</code>
	 */    
	public GroupPanelCustomizer(WizardManager pWizardManager)
	{
	  super(pWizardManager);
	  
		// The buttons are registered in the order Panel, Scroll Panel, Group Panel, Fold Group
		// Panel, Tabset, Editing Panel, which matches indices 0 to 5 in panelTypeIndex and
		// createPanel. Reordering these calls without changing both methods would make a button
		// create the wrong kind of panel.
		configureButton(panelButton, "Panel", "/com/obnodor/visionx/designer/images/panel_morph.png");
		configureButton(scrollPanelButton, "Scroll Panel", "/com/obnodor/visionx/designer/images/scrollpanel_morph.png");
		configureButton(groupPanelButton, "Group Panel", "/com/obnodor/visionx/designer/images/group_morph.png");
		configureButton(foldGroupPanelButton, "Fold Group Panel", "/com/obnodor/visionx/designer/images/styledgroup_morph.png");
		configureButton(tabsetButton, "Tabset", "/com/obnodor/visionx/designer/images/tabset_morph.png");
		configureButton(editingPanelButton, "Editing Panel", "/com/obnodor/visionx/designer/images/morphpanel_morph.png");
		
		// The listener is bound by the method name as a string, so renaming doChangeLayout breaks
		// this wiring without a compile error.
		buttonGroup.eventAction().addListener(this, "doChangeLayout");
		
		flowLayout.setMargins(0, 0, 0, 0);
		flowLayout.setHorizontalGap(-1);		
		setLayout(flowLayout);
		setBackground(null);
		add(panelButton);
		add(scrollPanelButton);
		add(groupPanelButton);
		add(foldGroupPanelButton);
		add(tabsetButton);
		add(editingPanelButton);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void restoreComponent()
	{
		// When updateCustomizer found a ChangeLayoutCustomizer, this method leaves the component
		// untouched.
		if (changeLayoutCustomizer == null)
		{
			// The title is put back before the swap check, so it is restored even when the
			// original panel is still shown.
			if (originalComponent instanceof IGroupPanel)
			{
				((IGroupPanel)originalComponent).setText(originalText);
			}
			
			IContainer component = (IContainer)getComponent();
			// Only a swapped-in panel needs undoing; if the original is still current, its
			// children never moved.
			if (component != originalComponent)
			{
				IContainer originalContent = getContentContainer(originalComponent);
				IContainer currentContent = getContentContainer(component);
				
				// The children are detached from the temporary panel, and its layout cleared,
				// before they are re-added to the original content. Each child gets the constraint
				// at the same index in childConstraints.
				currentContent.removeAll();
				currentContent.setLayout(null);
				parentContainer.remove(component);
				originalContent.setLayout(originalLayout);
				
				for (int i = 0; i < children.size(); i++)
				{
					originalContent.add(children.get(i), childConstraints.get(i));
				}
				// The original returns at the index and constraints recorded in updateCustomizer,
				// so it takes back its former slot in the parent.
				parentContainer.add(originalComponent, originalConstraints, originalIndex);
				
				getWizardManager().getDesigner().setSelectedComponent(originalComponent);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void updateCustomizer(boolean initial)
	{
		// ignoreUpdate is raised while doChangeLayout, or the rollback in finishCustomizing, hands
		// a panel to setComponent. Any updateCustomizer(true) that runs during those calls
		// therefore keeps the recorded original instead of recording the swapped panel over it.
		if (initial && !ignoreUpdate)
		{
		  changeLayoutCustomizer = (ChangeLayoutCustomizer)getCustomizer(ChangeLayoutCustomizer.class);
      formLayoutCustomizer = (FormLayoutCustomizer)getCustomizer(FormLayoutCustomizer.class);

			originalComponent = (IContainer)getComponent();

			// A container passes if its exact class is one of the four listed panel classes. A
			// tabset also passes if it has exactly one child container, which itself holds exactly
			// one child container; that is the nesting getContentContainer expects. A subclass of
			// the four classes fails the class checks.
			if (originalComponent.getClass() != UIPanel.class &&
					originalComponent.getClass() != UIScrollPanel.class &&
					originalComponent.getClass() != UIGroupPanel.class &&
					originalComponent.getClass() != StyledGroupPanel.class &&
					!(originalComponent instanceof ITabsetPanel && 
					originalComponent.getComponentCount() == 1 && 
					originalComponent.getComponent(0) instanceof IContainer &&
					((IContainer)originalComponent.getComponent(0)).getComponentCount() == 1 &&
					((IContainer)originalComponent.getComponent(0)).getComponent(0) instanceof IContainer))
			{
				throw new IllegalArgumentException("Only UIPanel and UIGroupPanel with UIFormLayout can be changed!");
			}

			// The fold group and editing panel choices are shown only when no
			// ChangeLayoutCustomizer was found.
			foldGroupPanelButton.setVisible(changeLayoutCustomizer == null);
			editingPanelButton.setVisible(changeLayoutCustomizer == null);

			parentContainer = originalComponent.getParent();
			// The slot is kept as an index plus layout constraints; a parent without a layout
			// gives null constraints.
			originalIndex = parentContainer.indexOf(originalComponent);

			if (parentContainer.getLayout() == null)
			{
				originalConstraints = null;
			}
			else
			{
				originalConstraints = parentContainer.getLayout().getConstraints(originalComponent);
			}
			
			// originalText becomes the title of any titled panel that createPanel builds. For a
			// tabset it is the first tab's title; for a plain or scroll panel it stays null.
			if (originalComponent instanceof IGroupPanel)
			{
				originalText = ((IGroupPanel)originalComponent).getText();
			}
			else
			if (originalComponent instanceof ITabsetPanel)
			{
				originalText = ((ITabsetPanel)originalComponent).getTextAt(0);
			}
			else
			{
				originalText = null;
			}

			// Both lists are rebuilt on each initial update, so children from an earlier component
			// never carry over. childConstraints.get(i) always belongs to children.get(i), with a
			// null entry when the content has no layout.
			children.clear();
			childConstraints.clear();

			// For a tabset, the children come from the nested inner panel, not from the tabset
			// itself.
			IContainer container = getContentContainer(originalComponent);
			originalLayout = container.getLayout();

			IComponent component;

			// iterate over every child component
			for (int i = 0; i < container.getComponentCount(); i++)
			{
				component = container.getComponent(i);
				children.add(component);
				if (originalLayout != null)
				{
					childConstraints.add(originalLayout.getConstraints(component));
				}
				else
				{
					childConstraints.add(null);
				}
			}
			
			// Preselects the button for the current panel type. panelTypeIndex throws for a class
			// outside its six, for example an ITabsetPanel subclass that passed the check above.
			buttonGroup.setSelectedIndex(panelTypeIndex(originalComponent));
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finishCustomizing()
	{
		// As in restoreComponent, nothing is saved here when a ChangeLayoutCustomizer was found;
		// only super.finishCustomizing runs.
		if (changeLayoutCustomizer == null)
		{
			IContainer component = (IContainer)getComponent();
			
			if (component != originalComponent)
			{				
				IContainer originalContent = getContentContainer(originalComponent);
				IContainer currentContent = getContentContainer(component);

				// The swap is first undone in memory: the new panel is emptied, and the original
				// goes back into its slot with its layout and children. At the first save below,
				// the children therefore still sit in the original and the new panel is empty.
				currentContent.removeAll();
				parentContainer.add(originalComponent, originalConstraints, originalIndex);
				originalContent.setLayout(originalLayout);
				for (int i = 0; i < children.size(); i++)
				{
					originalContent.add(children.get(i), childConstraints.get(i));
				}

			    try
			    {
	          if (originalComponent instanceof UIComponent)
	          {
	            // mark the original panel to be ignored on recreate
	            ((UIComponent)originalComponent).putObject("ignorerecreate", Boolean.TRUE);
	          }
	    			// The saves follow a fixed order: first the still-empty new panel, then each
	    			// child after it has moved into the new content, then the original after it
	    			// has left the parent.
	    			getWizardManager().getDesigner().saveComponentChangesWithoutBackup(component);
	    			
	    			try
	    			{
	    				// move the original children from the original panel to the new panel
	    				originalContent.removeAll();
	    				originalContent.setLayout(null);
	    				
	    				for (int i = 0; i < children.size(); i++)
	            {
	      				currentContent.add(children.get(i), childConstraints.get(i));
	            }
	
	    				for (int i = 0; i < children.size(); i++)
	    				{
	    					getWizardManager().getDesigner().saveComponentChangesWithoutBackup(children.get(i));
	    				}
	    			  
	    				// remove the original panel instance and add the panel with the original children
	    				parentContainer.remove(originalComponent);
	    				// The new panel is placed at the original's index with the original's
	    				// constraints.
	    				parentContainer.add(component, originalConstraints, originalIndex);
	    				
	    				getWizardManager().getDesigner().saveComponentChangesWithoutBackup(originalComponent);
	    			}
	    			catch (Exception e)
	    			{
	    				// add the original children back to the original panel
	    				currentContent.removeAll();
	    				// If a step after the first save fails, the children return to the
	    				// original content, with its layout, before the exception reaches the
	    				// outer handler. That handler then restores the parent.
	    				currentContent.setLayout(null);
	    				originalContent.setLayout(originalLayout);
	    				for (int i = 0; i < children.size(); i++)
	    				{
	    					originalContent.add(children.get(i), childConstraints.get(i));
	    				}
	    				throw e;
	    			}
			    }
			    catch (Throwable t)
			    {
            // put the original panel back into the parent container
            parentContainer.remove(component);
            // The original replaces the new panel in the parent and is handed back as the current
            // component. ignoreUpdate is raised during that call so the recorded original state
            // stays intact.
            parentContainer.add(originalComponent, originalConstraints, originalIndex);
            
            ignoreUpdate = true;
            try
            {
              if (getCustomizerListener() instanceof ICustomizer)
              {
                getCustomizerListener().setComponent(originalComponent);
              }
              else
              {
                setComponent(originalComponent);
              }
            }
            finally
            {
              ignoreUpdate = false;
            }
            getWizardManager().getDesigner().setSelectedComponent(getComponent());
            
            // The original is reselected in the designer first, then the failure is wrapped in a
            // SilentAbortException.
            throw new SilentAbortException(t);
			    }
			    finally
			    {
            // The marker is cleared on every exit, success or failure, so the original is not left
            // marked after this method.
            if (originalComponent instanceof UIComponent)
            {
              ((UIComponent)originalComponent).putObject("ignorerecreate", null);
            }
			    }
			}			
		}

		// Runs whether or not a swap was saved.
		super.finishCustomizing();
	}

  /**
   * Configures the given toggle button and adds it to the button group.
   * 
   * @param button the button
   * @param text the tooltip text
   * @param imagePath the image path
   */
  protected void configureButton(UIToggleButton button, String text, String imagePath)
  {
    // Each button shows only its image, with the name as a tooltip, and clicking it does not take
    // keyboard focus.
    button.setImage(UIImage.getImage(imagePath));
    button.setBorderOnMouseEntered(true);
    button.setToolTipText(text);
    button.setFocusable(false);
		button.setMargins(new UIInsets(4, 3, 3, 3));

		// Joining buttonGroup is what connects these toggle buttons to doChangeLayout.
		buttonGroup.addButton(button);
  }
  
  /**
   * Get the index of the panel type.
   * 
   * @param pPanel the panel
   * @return the index of the panel type
   */
  private int panelTypeIndex(IContainer pPanel)
  {
    // Classes are compared exactly, so a subclass of these six types throws instead of getting its
    // parent class's index. Example: an original UIGroupPanel gives 2, which selects the Group
    // Panel button.
    if (pPanel.getClass() == UIPanel.class)
    {
      return 0;
    }
    else
    if (pPanel.getClass() == UIScrollPanel.class)
    {
      return 1;
    }
    else
    if (pPanel.getClass() == UIGroupPanel.class)
    {
      return 2;
    }
    else
    if (pPanel.getClass() == StyledGroupPanel.class)
    {
      return 3;
    }
    else
    if (pPanel.getClass() == UITabsetPanel.class)
    {
      return 4;
    }
    else
    if (pPanel.getClass() == MorphPanel.class)
    {
      return 5;
    }
    else
    {
      throw new IllegalArgumentException("Panel type not supported!");
    }
  }

	/**
	 * Gets the content container of the panel. For tab sets it is inside a panel with BorderLayout and has to be
	 * obtained in order to being able to move the components.
	 * 
	 * @param pPanel the panel
	 * @return the content container of the panel
	 */    
	private IContainer getContentContainer(IContainer pPanel)
	{
		// For any ITabsetPanel, the content is the first component of its first component. For a
		// tabset built by createPanel, that is the inner UIPanel in the center of the
		// border-layout tab panel.
		if (pPanel instanceof ITabsetPanel)
		{
			return (IContainer)((IContainer)pPanel.getComponent(0)).getComponent(0);
		}
		else
		{
			return pPanel;
		}
	}

	/**
	 * Changes the layout of the panel.
	 */    
	public void doChangeLayout()
	{
		int selection = buttonGroup.getSelectedIndex();
		IContainer component = (IContainer)getComponent();

		// createPanel may return the original itself. Example: the original is a UIPanel, the
		// current component is a swapped-in UIGroupPanel, and the user picks Panel. createPanel(0)
		// returns the original, so the group panel is dropped and the children move back. If the
		// current component is the original and its own button is chosen, both references are
		// equal and nothing moves.
		IContainer container = createPanel(selection);
		
		if (component != container)
		{
			IContainer currentContent = getContentContainer(component);
			IContainer newContent = getContentContainer(container);
			
			// The children leave the current content before they enter the new one. The old panel
			// also leaves the parent before the new one is added at originalIndex, so the new
			// panel takes the original's position.
			currentContent.removeAll();
			currentContent.setLayout(null);
			parentContainer.remove(component);
			newContent.setLayout(originalLayout);
			for (int i = 0; i < children.size(); i++)
			{
				newContent.add(children.get(i), childConstraints.get(i));
			}
			parentContainer.add(container, originalConstraints, originalIndex);
			
			// The flags on this customizer and on the two sibling customizers are raised only
			// while the new panel is validated and handed over. The finally block lowers them even
			// if validate or setComponent throws.
			ignoreUpdate = true;
			if (changeLayoutCustomizer != null)
			{
				changeLayoutCustomizer.ignoreUpdate = true;
			}
			if (formLayoutCustomizer != null)
			{
			  formLayoutCustomizer.ignoreUpdate = true;
			}
			try
			{
				((Container)parentContainer.getResource()).validate();
				
				// If the listener is itself a customizer, the new component is given to it;
				// otherwise this customizer takes it directly.
				if (getCustomizerListener() instanceof ICustomizer)
				{
					getCustomizerListener().setComponent(container);
				}
				else
				{
					setComponent(container);
				}
			}
			finally
			{
				ignoreUpdate = false;
				
				if (changeLayoutCustomizer != null)
				{
					changeLayoutCustomizer.ignoreUpdate = false;
				}
				if (formLayoutCustomizer != null)
				{
	        formLayoutCustomizer.ignoreUpdate = false;
				}
			}
			getWizardManager().getDesigner().setSelectedComponent(getComponent());
		}      
		// Listeners are notified even when the choice matched the current panel and nothing was
		// swapped.
		notifyComponentChanged();
	}

	/**
	 * Creates a new panel for the given selection.
	 * 
	 * @param pSelection the selection
	 * @return the newly created panel
	 */    
	private IContainer createPanel(int pSelection)
	{
		// Example: an original UIPanel has no text, so a new group panel is titled with the
		// translated "Overview"; an original group titled "Address" keeps "Address".
		String text = originalText == null ? translate("Overview") : originalText; 
		switch (pSelection)
		{
			case 0:
				// Returning the original instead of a new instance lets doChangeLayout recognize a
				// switch back by identity, so no extra panel of the original kind is created.
				return originalComponent.getClass() == UIPanel.class ? originalComponent : new UIPanel();
			case 1:
				return originalComponent.getClass() == UIScrollPanel.class ? originalComponent : new UIScrollPanel();
			case 2:
				return originalComponent.getClass() == UIGroupPanel.class ? originalComponent : new UIGroupPanel(text);
			case 3:
				return originalComponent.getClass() == StyledGroupPanel.class ? originalComponent : new StyledGroupPanel(text);
			case 4:
				if (originalComponent.getClass() == UITabsetPanel.class)
				{
					return originalComponent;
				}
				else
				{
					// The new tabset gets one tab. That tab is a border-layout panel holding an
					// empty UIPanel in its center, and the inner panel becomes the content
					// container for the moved children.
					UIPanel panel = new UIPanel();
					UIPanel tabPanel = new UIPanel(new UIBorderLayout());
					tabPanel.add(panel, "Center");
					UITabsetPanel tabsetPanel = new UITabsetPanel();
					tabsetPanel.add(tabPanel, text);			
					return tabsetPanel;
				}
			case 5:
				if (originalComponent.getClass() == MorphPanel.class)
				{
					return originalComponent;
				}
				else
				{
					// Builds the same three-level structure as for the tabset, but under a
					// MorphPanel whose single entry is titled with text.
					UIPanel panel = new UIPanel();
					UIPanel tabPanel = new UIPanel(new UIBorderLayout());
					tabPanel.add(panel, "Center");
					MorphPanel morphPanel = new MorphPanel();
					morphPanel.add(tabPanel, text);			
					return morphPanel;
				}
			default:
			// Reached only for an index outside 0 to 5.
			throw new IllegalArgumentException("Panel type not supported!");
		}
	}
	
}

// END OF CLASS GroupPanelCustomizer
