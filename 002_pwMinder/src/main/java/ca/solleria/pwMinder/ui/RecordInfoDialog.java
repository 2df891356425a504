/*
 * Displays a read-only summary of one PasswordRecord: its name, category, date added and date
 * modified. Each value sits in a borderless, non-editable text field beside a bold label, and an
 * OK button closes the dialog. The constructor stores the record and calls initLayout, which pulls
 * every component through lazy getters; each getter builds its component on the first call and
 * returns the same instance afterwards. Each field reads its text from the record once, when the
 * field is created, so changes made to the record later do not show in an open dialog.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.resources.RecordInfoDialogStrings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog to display info on a password record.
 * 
 */
public final class RecordInfoDialog extends JDialog {

  private static final long serialVersionUID = 6670922232369169676L;
  
  // components
  /**
   * Main Panel.
   */
  private JPanel infoPanel;
  /**
   * Ok Button.
   */
  private JButton okButton;
  
  /**
   * Record name label.
   */
  private JLabel recordNameLabel;
  /**
   * Record name.
   */
  private EnhancedJTextField recordNameField;
  /**
   * Category name label.
   */
  
  private JLabel categoryNameLabel;
  /**
   * Category for this record.
   */
  
  private EnhancedJTextField categoryNameField;
  /**
   * Date added label.
   */
  private JLabel dateAddedLabel;
  /**
   * Date added info.
   */
  private EnhancedJTextField dateAddedField;
  
  private JLabel dateModifiedLabel;
  private EnhancedJTextField dateModifiedTextField;

  /**
   * Associated record.
   */
  private PasswordRecord record;


  /**
   * Constructor.
   * 
   * @param parent_ Parent window
   */
  public RecordInfoDialog(final MainWindow parent_, final PasswordRecord currentRecord_) {
    super(parent_);
    // Must be assigned before initLayout because the field getters read it; a null record would
    // throw at this.record.getName() in getRecordNameField.
    this.record = currentRecord_;
    this.initLayout();
  }

  /**
   * Method that handles component layout.
   */
  private void initLayout() {
    // setup dialog
    this.setName("RecordInfoDialog");
    // Not resizable; the packed preferred size also becomes the minimum further down.
    this.setResizable(false);
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setTitle(RecordInfoDialogStrings.getString("DIALOG_TITLE"));
    // One growing column: the top row, holding the info panel, grows, and the bottom row holds the
    // OK button.
    this.getContentPane().setLayout(new MigLayout("", "[grow]", "[grow][]"));

    // content pane
    getContentPane().add(getInfoPanel(), "cell 0 0,growx,width pref+20");

    // The ok tag lets MigLayout place the button where the platform puts its confirm button.
    getContentPane().add(getOkButton(), "cell 0 1, tag ok");
    // Packing before setLocationRelativeTo and setMinimumSize gives both of them the real size.
    this.pack();
    this.setLocationRelativeTo(this.getParent());
    this.setMinimumSize(this.getPreferredSize());
    // Pressing Enter triggers OK and closes the dialog.
    this.getRootPane().setDefaultButton(this.getOkButton());
    this.getOkButton().requestFocus();
  }
  
  /**
   * Method to return the info Panel.
   * 
   * @return infoPanel.
   */
  private JPanel getInfoPanel() {
    if (infoPanel == null) {
      infoPanel = new JPanel();
      infoPanel.setBorder(DesktopUtils.createTitledBorder(RecordInfoDialogStrings.getString("PANEL_TITLE")));
      infoPanel.setName("infoPanel");
      // Labels go in the first column, aligned trailing so they line up against the values. The
      // second column grows so the fields take the remaining width, and the four rows are, in
      // order, name, category, date added and date modified.
      infoPanel.setLayout(new MigLayout("", "[][grow]", "[][][][]"));
      
      // infoPanel is already assigned at this point, so the field getters that call getInfoPanel()
      // receive this panel and do not recurse.
      infoPanel.add(getRecordNameLabel(), "cell 0 0,alignx trailing");
      infoPanel.add(getRecordNameField(), "cell 1 0,growx");
      
      infoPanel.add(getCategoryNameLabel(), "cell 0 1,alignx trailing");
      infoPanel.add(getCategoryNameField(), "cell 1 1,growx");
      
      infoPanel.add(getDateAddedLabel(), "cell 0 2,alignx trailing");
      infoPanel.add(getDateAddedField(), "cell 1 2,growx");
      
      infoPanel.add(getDateModifiedLabel(), "cell 0 3,alignx trailing");
      infoPanel.add(getDateModifiedTextField(), "cell 1 3,growx");
    }
    return infoPanel;
  }

  
  /**
   * Button responsible for closing the dialog.
   * 
   * @return the OK button.
   */
  private JButton getOkButton() {
    if (okButton == null) {
      okButton = new JButton(RecordInfoDialogStrings.getString("OK_BUTTON"));
      okButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent ae) {
          // Routes through close so that the OK button and any other caller share one
          // hide-and-dispose path.
          close();
        }
      });
      okButton.setName("okButton");
    }
    return okButton;
  }
  
  
  
  /**
   * Label for name.
   * 
   * @return the label for the record name.
   */
  private JLabel getRecordNameLabel() {
    if (this.recordNameLabel == null) {
      this.recordNameLabel = new JLabel(RecordInfoDialogStrings.getString("RECORD_NAME_LABEL"));
      this.recordNameLabel.setFont(DesktopUtils.deriveBoldLabelFont(this.recordNameLabel));
      this.recordNameLabel.setName("recordNameLabel");
    }
    return this.recordNameLabel;
  }
  
  /**
   * Field for the record name.
   * 
   * @return the field.
   */
  private EnhancedJTextField getRecordNameField() {
    if (this.recordNameField == null) {
      this.recordNameField = new EnhancedJTextField(true);
      // The name field is the only field in this dialog with right-click functionality turned on.
      this.recordNameField.setRightClickFunctionality(true);
      this.recordNameField.setEditable(false);
      // Matching the panel background makes the borderless, non-editable field read as plain text
      // on the panel.
      this.recordNameField.setBackground(ThemeColors.getBackgroundColor(getInfoPanel()));
      this.recordNameField.setBorder(null);
      this.recordNameField.setText(this.record.getName());
      this.recordNameField.setName("recordNameTextField");
    }
    return this.recordNameField;
  }

  private JLabel getCategoryNameLabel() {
    if (categoryNameLabel == null) {
      categoryNameLabel = new JLabel(RecordInfoDialogStrings.getString("CATEGORY_NAME_LABEL"));
      categoryNameLabel.setFont(DesktopUtils.deriveBoldLabelFont(categoryNameLabel));
      categoryNameLabel.setName("categoryNameLabel");
    }
    return categoryNameLabel;
  }
  
  private EnhancedJTextField getCategoryNameField() {
    if (categoryNameField == null) {
      categoryNameField = new EnhancedJTextField(true);
      categoryNameField.setEditable(false);
      categoryNameField.setBorder(null);
      // This line reads the infoPanel field directly, so it depends on getInfoPanel having
      // assigned the panel before it calls this getter.
      categoryNameField.setBackground(ThemeColors.getBackgroundColor(infoPanel));
      categoryNameField.setName("categoryNameTextField");
      categoryNameField.setText(this.record.getCategoryName());
    }
    return categoryNameField;
  }
 
  private JLabel getDateAddedLabel() {
    if (dateAddedLabel == null) {
      dateAddedLabel = new JLabel(RecordInfoDialogStrings.getString("DATE_ADDED_LABEL"));
      dateAddedLabel.setFont(DesktopUtils.deriveBoldLabelFont(dateAddedLabel));
      dateAddedLabel.setName("dateAddedLabel");
    }
    return dateAddedLabel;
  }
  /**
   * Field for date added.
   * 
   * @return the field for the date added.
   */
  private EnhancedJTextField getDateAddedField() {
    if (dateAddedField == null) {
      dateAddedField = new EnhancedJTextField(true);
      dateAddedField.setEditable(false);
      dateAddedField.setBorder(null);
      dateAddedField.setBackground(ThemeColors.getBackgroundColor(getInfoPanel()));
      // The created date is formatted by the record itself, in the same way as the modified date
      // below.
      dateAddedField.setText(this.record.formatCreated(true));
      dateAddedField.setName("dateAddedTextField");
    }
    return dateAddedField;
  }
  
  private JLabel getDateModifiedLabel () {
    if (dateModifiedLabel == null) {
      dateModifiedLabel = new JLabel(RecordInfoDialogStrings.getString("DATE_MODIFIED_LABEL"));
      dateModifiedLabel.setFont(DesktopUtils.deriveBoldLabelFont(dateModifiedLabel));
      dateModifiedLabel.setName("dateModifiedLabel");
    }
    return dateModifiedLabel;
  }
  
  private EnhancedJTextField getDateModifiedTextField() {
    if (dateModifiedTextField == null) {
      dateModifiedTextField = new EnhancedJTextField(true);
      dateModifiedTextField.setEditable(false);
      dateModifiedTextField.setBorder(null);
      dateModifiedTextField.setBackground(ThemeColors.getBackgroundColor(getInfoPanel()));
      dateModifiedTextField.setName("dateModifiedTextField");
      dateModifiedTextField.setText(this.record.formatModified(true));
    }
    return dateModifiedTextField;
  }
  
  
  /**
   * Hides the dialog and then disposes it; the OK button's listener calls this.
   */
  final void close() {
    this.setVisible(false);
    this.dispose();
  }
}
