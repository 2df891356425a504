package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.customComponents.textComponents.TextLimiter;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.repository.Category;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.repository.Repository;
import ca.solleria.pwMinder.resources.AddModifyCategoryDialogStrings;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

/**
 * Class that does adds and modifies of categories.
 * It can be a custom category or an existing category.
 */
public final class AddModifyCategoryDialog extends JDialog implements DocumentListener {

    /**
     * Logger.
     */
    static final Logger logger = LogManager.getLogger(AddModifyCategoryDialog.class);
    /**
     * Serial version id.
     */
    private static final long serialVersionUID = -3817519764538410625L;

    /**
     * The mode of the dialog..
     */
    protected static final class Mode {

        /**
         * Add custom category mode.
         */
        public static final int ADD = 1;
        /**
         * Modify custom category mode.
         */
        public static final int MODIFY = 2;
        /**
         * Array containing the valid modes.
         */
        private static final int[] modes = {ADD, MODIFY};

        /**
         * Private constructor.
         */
        private Mode() {
        }

        /**
         * Returns a copy of the array containing the valid modes.
         * @return array of mode.
         */
        public static int[] values() {
            // Returns a copy so callers cannot change the shared array that backs the mode list.
            return modes.clone();
        }

        /**
         * Returns array containing the valid modes.
         * @return array of mode.
         */
        private static int[] modeValues() {
            // Builds a new array on every call, so no copy is needed here.
            return new int[] {ADD, MODIFY};
        }
    }
    /**
     * The mode of the screen.
     */
    int mode = Mode.ADD;
    /**
     * Master repository this category is being added to.
     */
    Repository repository = null;
    /**
     * Category that is being modified.
     */
    Category category = null;
    /**
     * Reference to the MainWindowManager.
     */
    MainWindowController mainWindowManager = null;
    /**
     * Name of category before edit.
     */
    String originalName = null;
    /**
     * TextField containing the category name.
     */
    private EnhancedJTextField nameField;
    /**
     * Label for the description field.
     */
    private JLabel descriptionLabel;
    /**
     * The TextArea for the record description.
     */
    private JTextArea descriptionArea;
    /**
     * ScrollPane for the record description.
     */
    private JScrollPane descriptionScrollPane;
    /**
     * Label for the name field.
     */
    private JLabel nameLabel;
    /**
     * The Cancel Button.
     */
    private JButton cancelButton;
    /**
     * Ok Button.
     */
    private JButton okButton;
    /**
     * Panel for the text input fields.
     */
    private JPanel inputPanel;

    /**
     * Create addModifyCategory Dialog in mode.
     * @param frame parent frame.
     * @param mode mode to display dialog in.
     * @param repository master repository.
     * @param category category to add modify.
     * @param mainWindowManager reference to the main window manager.
     */
    public AddModifyCategoryDialog(MainWindow frame, int mode,
            final Repository repository, final Category category,
            final MainWindowController mainWindowManager) {
        super(frame);
        // All fields are set before initialize() runs, because initialize() reads mode and
        // category.
        this.mode = mode;
        this.repository = repository;
        this.category = category;
        this.mainWindowManager = mainWindowManager;
        if (category != null) {
            // The name is captured once, before any edit. validateInput() compares against it so
            // that keeping the same name in MODIFY mode is not reported as a duplicate, even after
            // updateCategory() replaces the category field.
            this.originalName = category.getName();
        }
        initialize();
    }

    /**
     * Create addModifyCategory Dialog in mode from the manage categories
     * dialog.
     * @param dialog parent dialog.
     * @param mode mode to display dialog in.
     * @param repository master repository.
     * @param category category to add modify.
     * @param mainWindowManager reference to main window.
     */
    public AddModifyCategoryDialog(ManageCategoriesDialog dialog, int mode,
            final Repository repository, final Category category,
            final MainWindowController mainWindowManager) {
        super(dialog);
        // Same order as the other constructor: fields first, then initialize().
        this.mode = mode;
        this.repository = repository;
        this.category = category;
        this.mainWindowManager = mainWindowManager;
        if (category != null) {
            this.originalName = category.getName();
        }
        initialize();
    }

    /**
     * Initializes the UI Components on the dialog.
     */
    private void initialize() {
        try {
            if (mode == Mode.ADD) {
                setTitle(AddModifyCategoryDialogStrings.getString("MAIN_TITLE_ADD"));
            } else {
                // Any mode other than ADD dereferences category, so category must be non-null
                // here. An exception from this block is caught below, and the rest of the layout
                // is then skipped.
                setTitle(
                        String.format(
                                AddModifyCategoryDialogStrings.getString("MAIN_TITLE_MODIFY"),
                                category.getName()
                        )
                );
                // Setting the text fires the name field's document listener, which creates the OK
                // button and sets its enabled state from this text.
                getNameField().setText(category.getName());
                getDescriptionArea().setText(category.getDescription());
            }
            //The dialog is modal
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setName("AddModifyCategoryDialog");
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setIconImage(Icons.getAddCustomCategoryIconImage());
            // Create layout and center and resize
            MigLayout thisLayout = new MigLayout("insets dialog, fillx",
                    "[400:400, grow, fill]", "[150:150, grow, fill]unrelated[]");
            this.getContentPane().setLayout(thisLayout);
            this.getContentPane().add(getInputPanel(), "cell 0 0");
            // "tag ok" and "tag cancel" let MigLayout place the buttons in the platform's order,
            // and "sg 1" gives both buttons the same size.
            this.getContentPane().add(getOkButton(), "cell 0 1, tag ok, grow 0 0, sg 1");
            this.getContentPane().add(getCancelButton(), "cell 0 1, tag cancel, grow 0 0, sg 1");
            // pack() must come first so the size is known when centering on the parent and when
            // taking it as the minimum.
            pack();
            this.setLocationRelativeTo(getParent());
            // The dialog can be enlarged but never shrunk below its packed size.
            this.setMinimumSize(getPreferredSize());
            // Pressing Enter triggers OK, which still goes through validateInput().
            this.getRootPane().setDefaultButton(getOkButton());
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Gets the custom category entry panel.
     * @return panel with UI elements for name and description
     */
    private JPanel getInputPanel() {
        if (inputPanel == null) {
            //Create the input panel
            inputPanel = new JPanel();
            inputPanel.setName("inputPanel");
            // This default title is used only when mode is neither ADD nor MODIFY.
            String panelTitle = AddModifyCategoryDialogStrings.getString("PANEL_TITLE");
            if (mode == Mode.ADD) {
                panelTitle = AddModifyCategoryDialogStrings.getString("PANEL_TITLE_ADD");
            } else if (mode == Mode.MODIFY) {
                panelTitle = AddModifyCategoryDialogStrings.getString("PANEL_TITLE_MODIFY");
            }
            inputPanel.setBorder(DesktopUtils.createTitledBorder(panelTitle));

            MigLayout inputPanelLayout = new MigLayout("fillx",
                    "[align right][grow, fill]",
                    "[]unrelated[grow, fill]");
            inputPanel.setLayout(inputPanelLayout);
            inputPanel.add(getNameLabel(), "cell 0 0");
            inputPanel.add(getNameField(), "cell 1 0, gapright 75");
            inputPanel.add(getDescriptionLabel(), "cell 0 1, growy 0, top");
            inputPanel.add(getDescriptionScrollPane(), "cell 1 1");
        }
        return inputPanel;
    }

    /**
     * Returns the label for the name field.
     * @return the name label.
     */
    private JLabel getNameLabel() {
        if (nameLabel == null) {
            nameLabel = new JLabel();
            nameLabel.setText(AddModifyCategoryDialogStrings.getString("NAME_LABEL"));
            nameLabel.setName("nameLabel");
        }
        return nameLabel;
    }

    /**
     * Returns the EnhancedJTextField for the Name.
     * @return the name text field
     */
    final EnhancedJTextField getNameField() {
        if (nameField == null) {
            nameField = new EnhancedJTextField(50, true, true);
            nameField.setBackground(ThemeColors.getInputBackground());
            nameField.setName("nameTextField");
            nameField.setToolTipText(AddModifyCategoryDialogStrings.getString("NAME_TOOLTIP"));
            // The client property shows a clear button only in look and feels that honour it;
            // others ignore it.
            nameField.putClientProperty("JTextField.showClearButton", Boolean.TRUE);
            // This listener keeps the OK button enabled only while the name field is non-empty.
            nameField.getDocument().addDocumentListener(this);
        }
        return nameField;
    }

    /**
     * Gets the Scroll Pane to add the Text Area which stores the description.
     * @return the description scroll pane
     */
    private JScrollPane getDescriptionScrollPane() {
        if (descriptionScrollPane == null) {
            descriptionScrollPane = new JScrollPane();
            descriptionScrollPane.setName("descriptionScrollPane");
            descriptionScrollPane.setViewportView(getDescriptionArea());
        }
        return descriptionScrollPane;
    }

    /**
     * Get the label for the Description.
     * @return the label for the description.
     */
    private JLabel getDescriptionLabel() {
        if (descriptionLabel == null) {
            descriptionLabel = new JLabel();
            descriptionLabel.setText(AddModifyCategoryDialogStrings.getString("DESCRIPTION_LABEL"));
        }
        return descriptionLabel;
    }

    /**
     * Returns the TextArea for the Description.
     * @return the description text area.
     */
    final JTextArea getDescriptionArea() {
        if (descriptionArea == null) {
            final RightClickHandler rightClickHandler = new RightClickHandler();
            // The description's length is held by this TextLimiter document, built with 100,
            // rather than by the text area.
            final TextLimiter textLimiter = new TextLimiter(100, false);
            descriptionArea = new JTextArea();
            descriptionArea.setName("descriptionTextArea");
            descriptionArea.setToolTipText(
                    AddModifyCategoryDialogStrings.getString("DESCRIPTION_TOOLTIP")
            );
            descriptionArea.setLineWrap(true);
            descriptionArea.setWrapStyleWord(true);
            //Add the popup menu.
            descriptionArea.addMouseListener(rightClickHandler);
            // Replacing the document discards any earlier text. It is installed before the getter
            // first returns, so callers always set text into the limiter.
            descriptionArea.setDocument(textLimiter);
        }
        return descriptionArea;
    }

    /**
     * Get the OK Button.
     * @return the Ok button.
     */
    private JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton();
            // In MODIFY mode the name is pre-filled, so OK starts enabled. In ADD mode it stays
            // disabled until a name is typed.
            okButton.setEnabled(mode == Mode.MODIFY);
            okButton.setText(AddModifyCategoryDialogStrings.getString("OK_BUTTON"));
            okButton.setName("okButton");
            okButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(final ActionEvent ae) {
                    logger.debug(ae);
                    // A PwMinderException from validation or the update is only logged, and the
                    // dialog stays open.
                    try {
                        //Validate input fields
                        if (validateInput()) {
                            //If adding the category
                            if (mode == Mode.ADD) {
                                saveNewCategory();
                            } //If modifying the category
                            else if (mode == Mode.MODIFY) {
                                updateCategory();
                            }
                        }
                    } catch (PwMinderException updateEx) {
                        logger.error("Error Updating the record.", updateEx);
                    }
                }
            });
        }
        return okButton;
    }

    /**
     * Get the Cancel Button.
     * @return the cancel button.
     */
    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton();
            cancelButton.setText(AddModifyCategoryDialogStrings.getString("CANCEL_BUTTON"));
            cancelButton.setName("cancelButton");
            cancelButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(final ActionEvent ae) {
                    setVisible(false);
                    dispose();
                }
            });
        }
        return cancelButton;
    }

    /**
     * Validates the input fields and if all valid then returns true.
     * @return true if input is valid.
     * @throws PwMinderException exception while validating.
     */
    final boolean validateInput() throws PwMinderException {
        //If the name field is empty.
        String categoryName = getNameField().getText();
        boolean valid = true;
        // Only the exact empty string counts as blank, so a name of "  " passes here. A blank name
        // cannot contain a quote, so at most one of these first two warnings is shown.
        if (getNameField().getText().equals("")) {
            JOptionPane.showMessageDialog(this,
                    AddModifyCategoryDialogStrings.getString("BLANK_NAME_WARNING_MSG"),
                    AddModifyCategoryDialogStrings.getString("BLANK_NAME_WARNING_TITLE"),
                    JOptionPane.WARNING_MESSAGE);
            getNameField().requestFocusInWindow();
            getNameField().selectAll();
            valid = false;
        }
        //If the Name field contains a quote
        if (getNameField().getText().contains("\"")) {
            JOptionPane.showMessageDialog(this,
                    AddModifyCategoryDialogStrings.getString("QUOTE_WARNING_MSG"),
                    AddModifyCategoryDialogStrings.getString("QUOTE_WARNING_TITLE"),
                    JOptionPane.WARNING_MESSAGE);
            getNameField().requestFocusInWindow();
            getNameField().selectAll();
            valid = false;
        }
        //If the category already exists and is not the current one.
        if (valid
                && ((originalName != null && mode == Mode.MODIFY
                && getNameField().getText().equals(originalName))
                || repository.getCategory(categoryName) == null)) {
            valid = true;
        } else if (valid) {
            //Duplicate Category
            JOptionPane.showMessageDialog(this,
                    String.format(AddModifyCategoryDialogStrings.getString("DUP_NAME_WARNING_MSG"),
                    categoryName),
                    AddModifyCategoryDialogStrings.getString("DUP_NAME_WARNING_TITLE"),
                    JOptionPane.WARNING_MESSAGE);
            valid = false;
            getNameField().requestFocus();
            getNameField().selectAll();
        }
        return valid;
    }

    /**
     * Save the new category to the repository.
     */
    final void saveNewCategory() {
        Category category = new Category();
        //Create dates.
        Date now = new Date();
        // The same Date instance is used for both fields, so a new category's created and modified
        // dates are equal.
        category.setCreatedDate(now);
        category.setModifiedDate(now);
        //Set the name.
        category.setName(getNameField().getText());
        //Set the displayName
        category.setDisplayName(getNameField().getText());
        //Add the description
        category.setDescription(getDescriptionArea().getText());
        //Set the Category icon to use the custom icon.
        category.setIcon("");
        //Indicate this is a custom category.
        category.setCustom(true);

        // addCategory runs first. If it throws, the main window is not updated, nothing is saved,
        // and the dialog stays open behind the error message.
        try {
            //Add the custom category.
            repository.addCategory(category);
            //Set cursor to wait.
            this.setCursor(
                    Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)
            );
            //Update the main window
            mainWindowManager.insertCategoryNode(category);
            //ReSave the repository
            mainWindowManager.saveRepositoryFile(false);
            //Reset the cursor to the default.
            this.setCursor(Cursor.getDefaultCursor());
            //Hide and dispose the dialog.
            setVisible(false);
            // The dialog is disposed only after the add and the save both complete.
            dispose();
        } catch (PwMinderException ex) {
            this.setCursor(Cursor.getDefaultCursor());
            JOptionPane.showMessageDialog(this,
                    AddModifyCategoryDialogStrings.getString("ERROR_MSG"),
                    AddModifyCategoryDialogStrings.getString("ERROR_TITLE"),
                    JOptionPane.ERROR_MESSAGE);
            logger.error("Error adding Record", ex);
        }
    }

    /**
     * Update the category.
     * @throws PwMinderException exception finding records to update.
     */
    final void updateCategory() throws PwMinderException {
        //Store the Old Category
        Category oldCategory = category;

        //Rename all the records if they have this category.
        renameRecords(category.getName(), getNameField().getText());

        //Delete the old category
        repository.deleteCategory(category);

        //Update the Category with the new name.
        Category newCategory = new Category();
        // The created date is carried over from the old category; only the modified date is new.
        newCategory.setCreatedDate(oldCategory.getCreatedDate());
        newCategory.setModifiedDate(new Date());
        newCategory.setName(getNameField().getText());
        newCategory.setDisplayName(getNameField().getText());
        newCategory.setDescription(getDescriptionArea().getText());
        //Reset the Category icon to use the custom icon.
        newCategory.setIcon("");
        newCategory.setCustom(true);
        // From here the field refers to the new category. originalName keeps the name from when
        // the dialog opened.
        category = newCategory;
        // The category is deleted and then re-added rather than edited in place, so the repository
        // sees it under the new name.
        repository.addCategory(category);
        //Set cursor to wait.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            //Update the main window
            mainWindowManager.updateCategory(oldCategory, newCategory);
            //Save the repository
            mainWindowManager.saveRepositoryFile(false);
        } finally {
            //Reset the cursor
            this.setCursor(Cursor.getDefaultCursor());
        }
        //Hide and dispose the dialog.
        setVisible(false);
        // The main window receives both the old and the new category so it can replace one with
        // the other before the repository file is saved.
        dispose();
    }

    /**
     * Rename all records with the old category to the new category.
     * @param oldCategoryName the old category name
     * @param newCategoryName the new category name
     * @throws PwMinderException exception finding records.
     */
    private void renameRecords(String oldCategoryName, String newCategoryName)
            throws PwMinderException {
        // An empty list leaves every record unchanged.
        List<PasswordRecord> records = repository.getRecordsByCategory(oldCategoryName);
        Iterator<PasswordRecord> recordListItr = records.iterator();
        while (recordListItr.hasNext()) {
            PasswordRecord record = recordListItr.next();
            // Each record's element is found by record name, and its CATEGORY_NAME child is edited
            // directly in the JDOM tree. This assumes the element exists and has that child.
            // updateCategory() saves the repository file after this.
            Element recordElement = repository.findRecordElement(record.getName());
            recordElement.getChild("CATEGORY_NAME").setText(newCategoryName);
        }
    }

    @Override
    public final void insertUpdate(DocumentEvent de) {
        // All three document events recompute the same state, so OK always tracks whether the name
        // is empty, whether text was inserted, removed or restyled.
        RepositoryDialog.LOG.debug(de);
        getOkButton().setEnabled(hasNameText());

    }

    @Override
    public final void removeUpdate(DocumentEvent de) {
        RepositoryDialog.LOG.debug(de);
        getOkButton().setEnabled(hasNameText());

    }

    @Override
    public final void changedUpdate(DocumentEvent de) {
        // Plain text documents rarely fire attribute changes, but this is handled the same way for
        // completeness.
        RepositoryDialog.LOG.debug(de);
        getOkButton().setEnabled(hasNameText());
    }

    /**
     * Returns weather the name field has text.
     * @return true is ok enabled.
     */
    private boolean hasNameText() {
        // Whitespace counts as text, so "  " enables OK. validateInput() also accepts it, because
        // it checks only for the exact empty string.
        boolean enableOK = true;
        if (getNameField().getText().isEmpty()) {
            enableOK = false;
        }

        return enableOK;
    }
}
