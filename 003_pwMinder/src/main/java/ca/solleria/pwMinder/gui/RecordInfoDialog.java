/*
 * Shows a read-only summary of one PasswordRecord: its name, its category, and the dates it was
 * added and modified, each beside a bold localized caption, with an OK button that closes the
 * dialog. The constructor stores the record and then calls initialize. initialize pulls the info
 * panel and the OK button through lazy getters, and the panel getter in turn pulls each caption
 * and value getter in row order. Every value field copies its text from the record only when the
 * field is first created, so later changes to the record do not show here. Each getter builds its
 * component once and returns that same instance on later calls.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.i18n.RecordInfoDialogStrings;
import ca.solleria.pwMinder.model.PasswordRecord;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public final class RecordInfoDialog extends JDialog
{

    private JPanel infoPanel = null;
    private JButton okButton = null;
    private JLabel recordNameLabel = null;
    private EnhancedJTextField recordNameField = null;
    private JLabel categoryNameLabel;
    private EnhancedJTextField categoryNameField;
    private JLabel dateAddedLabel = null;
    private EnhancedJTextField dateAddedField;
    private JLabel dateModifiedLabel = null;
    private EnhancedJTextField dateModifiedField;

    /**
     * Record whose values fill the four text fields; it is read only while those fields are first
     * built.
     */
    private PasswordRecord record;

	public RecordInfoDialog(Frame parent, PasswordRecord record)
	{
		super(parent);
        // Assigned before initialize because the field getters read record while the panel is
        // built; if it were still null they would throw NullPointerException.
        this.record = record;
		initialize();
	}

	/**
	 * This method initializes this
	 *
	 */
	private void initialize()
	{
        // Basic initialization
        this.setName("RecordInfoDialog");
        this.setResizable(false);
        // Closing through the window frame disposes the dialog, with the same effect as pressing
        // OK.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setTitle(RecordInfoDialogStrings.localize("DIALOG_TITLE"));

        // GUI Layout
        MigLayout dialogLayout = new MigLayout("", "[grow]", "[grow][]");
        this.getContentPane().setLayout(dialogLayout);
        // The info panel fills the single growing column, and its width is its preferred width
        // plus 20 pixels.
        this.getContentPane().add(getInfoPanel(), "cell 0 0,growx,width pref+20");
        // tag ok lets MigLayout place the button where the platform's button order puts an OK
        // button.
        this.getContentPane().add(getOkButton(), "cell 0 1, tag ok");

        // Global layout and setup
        pack();
        // Runs after pack, so the centering uses the packed size.
        setLocationRelativeTo(getParent()); // Center the dialog in the parent.
        // Pins the minimum to the packed size; with setResizable(false) the dialog keeps exactly
        // that size.
        setMinimumSize(getPreferredSize());
        // Pressing Enter triggers OK, which closes the dialog.
        getRootPane().setDefaultButton(this.getOkButton());
        this.getOkButton().requestFocus();
	}

	/**
	 * This method initializes infoPanel
     *
	 * @return javax.swing.JPanel
	 */
	private JPanel getInfoPanel()
    {
		if (infoPanel == null)
        {
			// Assigned before any child is added because the value-field getters call
			// getInfoPanel() for their background colour; the non-null field makes those nested
			// calls return this panel instead of entering this block again.
			infoPanel = new JPanel();
            infoPanel.setBorder(AppUtils.createTitledBorder(RecordInfoDialogStrings.localize("PANEL_TITLE")));
            infoPanel.setName("infoPanel");
            // Captions sit in a natural-width column aligned to the trailing edge, and values sit
            // in a growing column, with one row for each of the four record attributes.
            MigLayout layout = new MigLayout("", "[][grow]", "[][][][]");
            infoPanel.setLayout(layout);
            infoPanel.add(getRecordNameLabel(), "cell 0 0,alignx trailing");
            infoPanel.add(getRecordNameField(), "cell 1 0,growx");
            infoPanel.add(getCategoryNameLabel(), "cell 0 1,alignx trailing");
            infoPanel.add(getCategoryNameField(), "cell 1 1,growx");
            infoPanel.add(getDateAddedLabel(), "cell 0 2,alignx trailing");
            infoPanel.add(getDateAddedField(), "cell 1 2,growx");
            infoPanel.add(getDateModifiedLabel(), "cell 0 3,alignx trailing");
            infoPanel.add(getDateModifiedField(), "cell 1 3,growx");
		}
		return infoPanel;
	}

	/**
	 * This method initializes okButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getOkButton()
    {
		if (okButton == null)
        {
			okButton = new JButton(RecordInfoDialogStrings.localize("OK_BUTTON"));
            okButton.addActionListener(new ActionListener()
            {
                @Override
                public final void actionPerformed(ActionEvent ce)
                {
                    // Hides the dialog and then releases its native window resources.
                    setVisible(false);
                    dispose();
                }
            });
            okButton.setName("okButton");
		}
		return okButton;
	}

    private JLabel getRecordNameLabel()
    {
        if (recordNameLabel == null)
        {
           recordNameLabel = new JLabel(RecordInfoDialogStrings.localize("RECORD_NAME_LABEL"));
           // Captions use a bold variant of the label's own font, taken from AppUtils.
           recordNameLabel.setFont(AppUtils.getBoldFont(recordNameLabel));
           recordNameLabel.setName("recordNameLabel");
        }
        return recordNameLabel;
    }
    
    private JLabel getCategoryNameLabel()
    {
        if (categoryNameLabel == null)
        {
            categoryNameLabel = new JLabel(RecordInfoDialogStrings.localize("CATEGORY_NAME_LABEL"));
            categoryNameLabel.setFont(AppUtils.getBoldFont(categoryNameLabel));
            categoryNameLabel.setName("categoryNameLabel");
        }
        return categoryNameLabel;
    }

    private JLabel getDateAddedLabel()
    {
        if (dateAddedLabel == null)
        {
           dateAddedLabel = new JLabel(RecordInfoDialogStrings.localize("DATE_ADDED_LABEL"));
           dateAddedLabel.setFont(AppUtils.getBoldFont(dateAddedLabel));
           dateAddedLabel.setName("dateAddedLabel");
        }
        return dateAddedLabel;
    }

    private JLabel getDateModifiedLabel()
    {
        if (dateModifiedLabel == null)
        {
           dateModifiedLabel = new JLabel(RecordInfoDialogStrings.localize("DATE_MODIFIED_LABEL"));
           dateModifiedLabel.setFont(AppUtils.getBoldFont(dateModifiedLabel));
           dateModifiedLabel.setName("dateModifiedLabel");
        }
        return dateModifiedLabel;
    }

    private EnhancedJTextField getRecordNameField()
    {
        if (recordNameField == null)
        {
           recordNameField = new EnhancedJTextField(true);
           // Only the record-name field switches on right-click functionality here.
           recordNameField.setRightClickFunctionality(true);
           // Non-editable, borderless and painted with the panel's background, so the value looks
           // like plain text but can still be selected.
           recordNameField.setEditable(false);
           recordNameField.setBackground(ThemeColors.getBackgroundColor(getInfoPanel()));
           recordNameField.setBorder(null);
           recordNameField.setText(this.record.getName());
           recordNameField.setName("recordNameTextField");
           // When the Quaqua look and feel is active, its text-component popup is turned off
           // through this client property; every value field repeats the step.
           if (AppUtils.isQuaquaLookAndFeel()) recordNameField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE); 
        }
        return recordNameField;
    }
    
    private EnhancedJTextField getCategoryNameField()
    {
        if (this.categoryNameField == null)
        {
            this.categoryNameField = new EnhancedJTextField(true);
            this.categoryNameField.setEditable(false);
            this.categoryNameField.setBorder(null);
            // Reads this.infoPanel directly, not through getInfoPanel(). This works only because
            // the getter is first called from getInfoPanel after the panel field has been
            // assigned.
            this.categoryNameField.setBackground(ThemeColors.getBackgroundColor(this.infoPanel));
            this.categoryNameField.setName("categoryNameTextField");
            if (AppUtils.isQuaquaLookAndFeel()) this.categoryNameField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE); 
            this.categoryNameField.setText(this.record.getCategoryName());
        }
        return this.categoryNameField;
    }
    

    private EnhancedJTextField getDateAddedField()
    {
        if (dateAddedField == null)
        {
            dateAddedField = new EnhancedJTextField(true);
            dateAddedField.setEditable(false);
            dateAddedField.setBorder(null);
            dateAddedField.setBackground(ThemeColors.getBackgroundColor(getInfoPanel()));
            // The "added" date shown here is the record's created text.
            dateAddedField.setText(this.record.getCreatedText(true));
            dateAddedField.setName("dateAddedTextField");
            if (AppUtils.isQuaquaLookAndFeel()) dateAddedField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE); 
        }
        return dateAddedField;
    }

    private EnhancedJTextField getDateModifiedField()
    {
        if (dateModifiedField == null)
        {
            dateModifiedField = new EnhancedJTextField(true);
            dateModifiedField.setEditable(false);
            dateModifiedField.setBorder(null);
            dateModifiedField.setBackground(ThemeColors.getBackgroundColor(getInfoPanel()));
            dateModifiedField.setName("dateModifiedTextField");
            if (AppUtils.isQuaquaLookAndFeel()) dateModifiedField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE); 
            // The modified date is requested with the same true flag as the added date.
            dateModifiedField.setText(this.record.getModifiedText(true));
        }
        return dateModifiedField;
    }
    
}
