/*
 * Modal Swing dialog that creates a new password record, or edits an existing one, in the
 * repository held by the owning MainWindow. The edit constructor takes the record and the add
 * constructor a category to preselect; both store the repository and then call initialize, which
 * builds the widgets through lazy get-methods, fills them from the record when editing, and lays
 * them out. Changes to the name and password text enable or disable OK, password changes redraw
 * the strength bar, and focus changes on the login, password and URL fields and the generate
 * button enable or disable the auto-login button. OK runs the validators in a fixed order, then
 * adds a new record or replaces the old one, tells MainWindowController and closes; Cancel only
 * disposes.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.customComponents.textComponents.TextLimiter;
import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.repository.Category;
import ca.solleria.pwMinder.repository.CategoryComparator;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.repository.PasswordStrength;
import ca.solleria.pwMinder.repository.Repository;
import ca.solleria.pwMinder.repository.StrengthLevel;
import ca.solleria.pwMinder.resources.AddModifyRecordDialogStrings;

import com.formdev.flatlaf.util.FontUtils;
import com.github.lgooddatepicker.components.DatePicker;
import com.github.lgooddatepicker.components.DatePickerSettings;
import com.github.lgooddatepicker.zinternaltools.HighlightInformation;
import com.jidesoft.hints.ListDataIntelliHints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The dialog is its own DocumentListener, so one object can be registered on both the name and
 * password documents, and all three callbacks recompute whether OK is enabled. Each widget field
 * starts null and is created on the first call to its get-method, so methods may ask for widgets
 * in any order and later calls return the instance already built.
 */
public final class AddModifyRecordDialog extends JDialog implements DocumentListener {

    /**
     * Most widget get-methods catch their own exceptions and only log them here, so a failure
     * while building the GUI leaves that widget null and shows up only in this log.
     */
    final static Logger logger = LogManager.getLogger(AddModifyRecordDialog.class);
    
    // Serial version UID.
    private static final long serialVersionUID = -4316632893219564347L;

    /**
     * Contains the different modes in which the dialog can be opened.
     */
    protected enum RecordMode {ADD, MODIFY}

    /**
     * This default is overwritten by both constructors before initialize runs. The mode decides
     * the title, icon and panel border, whether OK and the auto-login button start enabled, how
     * duplicate names are judged, and whether OK calls addRecord or updateRecord.
     */
    private RecordMode mode = RecordMode.MODIFY;
    /**
     * One handler instance is shared by the login, password and URL fields and the generate
     * button, so moving focus among any of them re-evaluates the auto-login button.
     */
    private FocusHandler focusHandler = new FocusHandler();
    private MainWindowController mainWindowManager = null;
    /**
     * Taken from the owner in each constructor before initialize, because the category combo box,
     * the login hints, name validation and the add and update methods all read it.
     */
    private Repository recordStore = null;
    private MainWindow mainFrame = null;
    /**
     * Set only by the add constructor and read once in initialize to preselect a combo box entry;
     * when it is null nothing is preselected.
     */
    private Category category = null;
    /**
     * Set by the edit constructor and left null by the add constructor. updateRecord replaces it
     * with the newly built record, or puts the old one back when the repository rejects the new
     * one.
     */
    private PasswordRecord record = null;
    /**
     * The name the record had when the dialog opened; validateName lets an edited record keep this
     * name without reporting it as a duplicate of itself.
     */
    private String originalName = null;

    // Define the Swing GUI objects.
    private JPanel inputPanel = null;
    private JLabel nameLabel = null;
    private JTextField nameField = null;
    private JLabel categoryLabel = null;
    private JComboBox<Object> categoryComboBox = null;
    private JLabel descriptionLabel = null;
    private JTextArea descriptionArea = null;
    private JScrollPane descriptionScrollPane = null;
    private JLabel loginLabel = null;
    private JTextField loginField = null;
    private JLabel passwordLabel = null;
    private JTextField passwordField = null;
    private JLabel passwordStrengthLabel;
    private JProgressBar passwordStrengthBar;
    /**
     * A single strength calculator reused for every change; updatePasswordStrength gives it the
     * current field text and reads back the score, description, colour and level.
     */
    private PasswordStrength passwordStrength = new PasswordStrength("");
    private JButton generateButton = null;
    private JLabel accountNumberLabel = null;
    private JTextField accountNumberField = null;
    private JLabel urlLabel = null;
    private JTextField urlField = null;
    private JLabel autoLoginSequenceLabel;
    private EnhancedJTextField autoLoginSequenceField;
    private JButton autoLoginButton;
    private JLabel emailLabel = null;
    private JTextField emailField = null;
    private JLabel expiryLabel = null;
    private DatePicker expiryDatePicker = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private JCheckBox noExpiryCheckBox = null;
    private JTextField securityQuestionAnswerField = null;
    private JScrollPane securityQuestionScrollPane = null;
    private JTextArea securityQuestionArea = null;
    private JLabel securityQuestionLabel = null;
    private JLabel securityQuestionAnswerLabel = null;
    private JLabel notesLabel = null;
    private JScrollPane notesScrollPane = null;
    private JTextArea notesArea = null;

    /**
     * Working copy of the auto-login sequence. It starts empty, is loaded from the record by
     * populateFields, is replaced when the designer dialog ends with OK, and is written into the
     * record by addRecord and updateRecord.
     */
    private String autoLoginSequence = "";
    /**
     * Working copy of the auto-login delay, handled like autoLoginSequence; a new record whose
     * designer is never opened is saved with this starting value of 10.
     */
    private int autoLoginDelay = 10;

    //
    // Constructors
    //

    /**
     * Construct the dialog for the given record.
     */
    public AddModifyRecordDialog(final MainWindow owner, final RecordMode mode, final MainWindowController mainWindowManager, final PasswordRecord record) {
        // Edit constructor. The record must not be null because its name is read at once. All
        // assignments come before initialize, which needs the mode, repository and record to build
        // and fill the fields; passing the MainWindow as owner lets initialize centre the dialog
        // over it.
        super(owner);

        this.mode = mode;
        this.mainFrame = owner;
        this.mainWindowManager = mainWindowManager;
        this.recordStore = mainFrame.getRepository();
        this.record = record;
        // Captured before any editing so validateName can compare the edited name against the name
        // the record was stored under.
        this.originalName = this.record.getName();

        initialize();
    }


    /**
     * Construct the new dialog.
     */
    public AddModifyRecordDialog(final MainWindow owner, final RecordMode mode, final MainWindowController mainWindowManager, final Category category) {
        // Add constructor. It leaves record and originalName null, which is why getAutoLoginButton
        // tests the mode before touching the record and why validateName does not take the
        // same-name shortcut in this mode.
        super(owner);

        this.mainFrame = owner;
        this.mode = mode;
        this.mainWindowManager = mainWindowManager;
        this.recordStore = mainFrame.getRepository();
        this.category = category;

        initialize();
    }


    //
    // Private Methods
    //

    /**
     * Perform dialog initialization.
     */
    private void initialize() {
        // Order matters here. In ADD mode the combo box is built early just to preselect the
        // category, and in MODIFY mode populateFields builds and fills the fields; the layout
        // calls after this reuse those same lazily built instances instead of creating new ones.
        try {
            this.setName("AddModifyRecordDialog");
            if (this.mode == RecordMode.ADD) {
                this.setTitle(AddModifyRecordDialogStrings.getString("DIALOG_ADD_TITLE"));
                this.setIconImage(Icons.getLockAddIconImage());

                // Pre-select the selected category in the Category Combo Box.
                if (category != null) {
                    // JComboBox selects the item only when it equals one of the repository
                    // categories already in its list; otherwise the first sorted category stays
                    // selected.
                    this.getCategoryComboBox().setSelectedItem(category);
                }
            } else if (this.mode == RecordMode.MODIFY) {
                // The localized title is a format string whose placeholder receives the record's
                // name.
                String title = String.format(AddModifyRecordDialogStrings.getString("DIALOG_MODIFY_TITLE"), this.record.getName());
                this.setTitle(title);
                this.setIconImage(Icons.getLockEditIconImage());
                try {
                    // Filling the fields fires the name and password document listeners, so the OK
                    // button and the strength bar already reflect the stored record before the
                    // dialog is shown.
                    this.populateFields();
                } catch (PwMinderException pwmException) {
                    // When populateFields throws PwMinderException the user is told and the error
                    // logged, but initialization goes on and the dialog opens showing whatever was
                    // filled before the failure.
                    JOptionPane.showMessageDialog(this,
                                                  AddModifyRecordDialogStrings.getString("OPEN_RECORD_ERROR_MESSAGE"),
                                                  AddModifyRecordDialogStrings.getString("ERROR_MESSAGE_TITLE"),
                                                  JOptionPane.ERROR_MESSAGE);
                    logger.error("An error occurred while opening the record: {}", this.record, pwmException);
                }
            }
            // Application modality blocks input to the application's other windows while this
            // dialog is open; closing it from the window frame disposes it just as Cancel does.
            this.setModalityType(ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            // One column at least 625 pixels wide that grows and fills; row 0 holds the input
            // panel and takes extra height, and after an unrelated gap row 1 holds the two
            // buttons.
            MigLayout thisLayout = new MigLayout("insets dialog, fillx", "[625:n:n, grow, fill]", "[grow, fill]unrelated[]");
            this.getContentPane().setLayout(thisLayout);
            this.getContentPane().add(getInputPanel(), "cell 0 0");
            // Both buttons share cell 0 1. The ok and cancel tags let MigLayout order them by
            // platform convention, grow 0 0 keeps them at natural size, and sg 1 gives them equal
            // size.
            this.getContentPane().add(getOkButton(), "cell 0 1, tag ok, grow 0 0, sg 1");
            this.getContentPane().add(getCancelButton(), "cell 0 1, tag cancel, grow 0 0, sg 1");
            // pack sizes the dialog from the layout; the preferred size it produces then becomes
            // the minimum, so the window cannot be shrunk below what the fields need.
            this.pack();
            this.setLocationRelativeTo(this.getOwner());
            this.setMinimumSize(this.getPreferredSize());

            // Make the Ok button the default button.
            getRootPane().setDefaultButton(this.okButton);
        } catch (Exception exception) {
            // Any exception while building the dialog is only logged; the dialog object still
            // exists and can be shown incomplete.
            logger.error(exception);
        }
    }


    /**
     * Build/retrieve the input panel.
     */
    private JPanel getInputPanel() {
        // Builds the titled panel once. Every component is placed by explicit cell coordinates, so
        // the order of the add calls does not decide placement.
        if (this.inputPanel == null) {
            try {
                this.inputPanel = new JPanel();
                this.inputPanel.setName("inputPanel");
                String borderTitle;
                if (this.mode == RecordMode.ADD) {
                    borderTitle = AddModifyRecordDialogStrings.getString("ADD_RECORD_PANEL_TITLE");
                } else {
                    borderTitle = AddModifyRecordDialogStrings.getString("MODIFY_RECORD_PANEL_TITLE");
                }
                this.inputPanel.setBorder(DesktopUtils.createTitledBorder(borderTitle));
                // Five columns: right-aligned labels, a growing field column, the category label,
                // a second growing column, and a button column. Rows 1, 9 and 10 (description,
                // notes, security question) take extra height in a 40:30:30 ratio; the other rows
                // are separated by unrelated gaps, except the last two.
                MigLayout inputPanelLayout = new MigLayout("fillx", "[right][grow,fill]u[][grow,fill]u[]", "[]u[grow 40,fill]u[]u[]u[]u[]u[]u[]u[]u[grow 30,fill]u[grow 30,fill]u[][]");
                this.inputPanel.setLayout(inputPanelLayout);
                this.inputPanel.add(getNameLabel(), "cell 0 0");
                this.inputPanel.add(getNameField(), "cell 1 0, growx 150");
                this.inputPanel.add(getCategoryLabel(), "cell 2 0, align right");
                // The combo box spans columns 3 and 4 and is fixed at its preferred width plus 20
                // pixels.
                this.inputPanel.add(getCategoryComboBox(), "cell 3 0, spanx 2, width pref+20!");
                this.inputPanel.add(getDescriptionLabel(), "cell 0 1, growy 0, top");
                this.inputPanel.add(getDescriptionScrollPane(), "cell 1 1, spanx 4");
                this.inputPanel.add(getLoginLabel(), "cell 0 2");
                // cell 1 2 3 1 means column 1, row 2, three columns wide and one row high, so the
                // field stops before the button column; account number, URL, auto-login sequence,
                // e-mail and expiry use the same span.
                this.inputPanel.add(getLoginField(), "cell 1 2 3 1");
                this.inputPanel.add(getPasswordLabel(), "cell 0 3");
                this.inputPanel.add(getPasswordField(), "cell 1 3, spanx 3");
                // The generate and auto-login buttons share size group 1, so both take the size of
                // the larger one and stay aligned in column 4.
                this.inputPanel.add(getGenerateButton(), "cell 4 3, sg 1");
                this.inputPanel.add(getPasswordStrengthLabel(), "cell 0 4");
                this.inputPanel.add(getPasswordStrengthBar(), "cell 1 4, width pref+100!");
                this.inputPanel.add(getAccountNumberLabel(), "cell 0 5");
                this.inputPanel.add(getAccountNumberField(), "cell 1 5 3 1");
                this.inputPanel.add(getUrlLabel(), "cell 0 6");
                this.inputPanel.add(getUrlField(), "cell 1 6 3 1");
                // The auto-login button sits in the button column on the same row as the read-only
                // sequence field that its dialog fills in.
                this.inputPanel.add(getAutoLoginButton(), "cell 4 7,sizegroupx 1,sizegroupy 1");
                this.inputPanel.add(getAutoLoginSequenceLabel(), "cell 0 7,alignx trailing");
                this.inputPanel.add(getAutoLoginSequenceField(), "cell 1 7 3 1");
                this.inputPanel.add(getEmailLabel(), "cell 0 8");
                this.inputPanel.add(getEmailField(), "cell 1 8 3 1");


                this.inputPanel.add(getNotesLabel(), "cell 0 9,growy 0,aligny top");
                // The three multi-line areas span from column 1 through the button column, so they
                // are wider than the single-line fields above them.
                this.inputPanel.add(getNotesScrollPane(), "cell 1 9, spanx 4");
                this.inputPanel.add(getSecurityQuestionLabel(), "cell 0 10,growy 0,aligny top");
                this.inputPanel.add(getSecurityQuestionScrollPane(), "cell 1 10, spanx 4");
                this.inputPanel.add(getSecurityQuestionAnswerLabel(), "cell 0 11");
                this.inputPanel.add(getSecurityQuestionAnswerField(), "cell 1 11, spanx 3");
                this.inputPanel.add(getExpiryLabel(), "cell 0 12");
                this.inputPanel.add(getExpiryDatePicker(), "cell 1 12 3 1");
                // The no-expiry checkbox sits beside the date picker in the button column and
                // controls whether the picker is enabled.
                this.inputPanel.add(getNoExpiryCheckBox(), "cell 4 12");
            } catch (Throwable exception) {
                // A failure here skips the remaining add calls, so the panel can be returned with
                // only some fields; the error is only logged.
                logger.error("Error generating GUI", exception);
            }
        }
        return this.inputPanel;
    }


    private JLabel getNameLabel() {
        if (this.nameLabel == null) {
            this.nameLabel = new JLabel();
            this.nameLabel.setText(AddModifyRecordDialogStrings.getString("NAME_LABEL"));
            this.nameLabel.setName("nameLabel");
        }
        return this.nameLabel;
    }

    private JTextField getNameField() {
        if (this.nameField == null) {
            try {
                // Only the name and password fields, the two that isRequiredInputFilled demands,
                // get the theme's input background.
                this.nameField = new EnhancedJTextField(50, true, true);
                this.nameField.setBackground(ThemeColors.getInputBackground());
                this.nameField.setName("nameTextField");
                this.nameField.setToolTipText(AddModifyRecordDialogStrings.getString("NAME_FIELD_TOOLTIP"));
                // This FlatLaf client property shows a clear button inside the field; clearing
                // removes the text, which fires removeUpdate and disables OK.
                this.nameField.putClientProperty("JTextField.showClearButton", Boolean.TRUE);

                // Handle DocumentListener Events.
                this.nameField.getDocument().addDocumentListener(this);
            } catch (Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return this.nameField;
    }

    private JLabel getCategoryLabel() {
        if (this.categoryLabel == null) {
            this.categoryLabel = new JLabel();
            this.categoryLabel.setText(AddModifyRecordDialogStrings.getString("CATEOGORY_LABEL"));
            this.categoryLabel.setName("categoryLabel");
        }
        return this.categoryLabel;
    }

    private JComboBox<Object> getCategoryComboBox() {
        if (this.categoryComboBox == null) {
            try {
                // Categories come from the repository and are sorted with CategoryComparator
                // before they become the list model.
                List<Category> categories = this.recordStore.getCategories(false);
                Collections.sort(categories, CategoryComparator.INSTANCE);
                // The model is built from an Object array, which is why the combo box is typed
                // JComboBox<Object> and addRecord and updateRecord cast the selection back to
                // Category.
                DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<>(categories.toArray());
                this.categoryComboBox = new JComboBox<>(model);
                this.categoryComboBox.setName("categoryComboBox");
                this.categoryComboBox.setToolTipText(AddModifyRecordDialogStrings.getString("CATEGORY_COMOBOX_TOOLTIP"));
                // At most five categories are visible before the popup scrolls.
                this.categoryComboBox.setMaximumRowCount(5);
                this.categoryComboBox.setRenderer(new CategoryRenderer());
            } catch (Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return this.categoryComboBox;
    }

    /**
     * Perform initialization of the tool tip in the category combo box.
     */
    final class CategoryRenderer extends DefaultListCellRenderer {
        //
        // Constants
        //

        // Serial Version UID
        private static final long serialVersionUID = 1L;

        //
        // Constructors
        //

        /**
         * Constructor
         */
        CategoryRenderer() {
            // Use the default constructor from DefaultListCellRenderer.
            super();
        }

        //
        // Interface Implementations
        //

        /**
         * Returns the component used for drawing the cell.  This method is used to configure the renderer appropriately before drawing.
         */
        @Override
        public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
            // Call the superclass's implementation of this method.
            JComponent comp = (JComponent)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // Category rows show their description as tooltip, any other value its string form,
            // and a null value clears the tooltip; clearing matters because
            // DefaultListCellRenderer hands back the same component for every row, so an old
            // tooltip would otherwise remain.
            if (value != null) {
                if (value instanceof Category) {
                    Category selectedCategory = (Category)value;
                    comp.setToolTipText(selectedCategory.getDescription());
                } else {
                    comp.setToolTipText(String.valueOf(value));
                }
            } else {
                comp.setToolTipText(null);
            }
            return comp;
        }
    }



    private JLabel getDescriptionLabel() {
        if (this.descriptionLabel == null) {
            this.descriptionLabel = new JLabel();
            this.descriptionLabel.setText(AddModifyRecordDialogStrings.getString("DESCRIPTION_LABEL"));
            this.descriptionLabel.setName("descriptionLabel");
        }
        return this.descriptionLabel;
    }


    private JScrollPane getDescriptionScrollPane() {
        if (this.descriptionScrollPane == null) {
            try {
                this.descriptionScrollPane = new JScrollPane();
                this.descriptionScrollPane.setName("descriptionSrollPane");
                this.descriptionScrollPane.setViewportView(getDescriptionArea());
            } catch (Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return this.descriptionScrollPane;
    }


    /**
     * Get the description text area.
     */
    final JTextArea getDescriptionArea() {
        if (this.descriptionArea == null) {
            try {
                final RightClickHandler rightClickHandler = new RightClickHandler();
                // Each text area gets its own RightClickHandler and its own TextLimiter, which is
                // installed as the area's document further down.
                final TextLimiter textLimiter = new TextLimiter(150, false);
                this.descriptionArea = new JTextArea();
                this.descriptionArea.setName("descriptionTextArea");
                this.descriptionArea.setRows(3);
                this.descriptionArea.addMouseListener(rightClickHandler);
                this.descriptionArea.setToolTipText(AddModifyRecordDialogStrings.getString("DESCRIPTION_TOOLTIP"));
                this.descriptionArea.setLineWrap(true);
                this.descriptionArea.setWrapStyleWord(true);
                // Copies the name field's font so the multi-line area matches the single-line
                // fields rather than the text area default; calling getNameField here also builds
                // the name field if it does not exist yet.
                this.descriptionArea.setFont(this.getNameField().getFont());
                // setDocument replaces the area's document, so any document listener added before
                // this call would stay on the discarded document; none is added to this area.
                this.descriptionArea.setDocument(textLimiter);
                // A JTextArea normally inserts a tab character on Tab. Consuming the key and
                // moving focus makes Tab and Shift+Tab traverse the form as in the single-line
                // fields; every other key passes through unchanged.
                this.descriptionArea.addKeyListener(new KeyListener() {
                    public final void keyPressed(final KeyEvent keyEvent) {
                        int keyCode = keyEvent.getKeyCode();
                        boolean isShiftDown = keyEvent.isShiftDown();
                        logger.debug("key code: {}", keyCode);
                        logger.debug("is shift down: " + isShiftDown);
                        if (!isShiftDown && (keyCode == KeyEvent.VK_TAB)) {
                            logger.debug("Tab key pressed; so transferring focus");
                            keyEvent.consume();
                            getDescriptionArea().transferFocus();
                        } else if (isShiftDown && (keyCode == KeyEvent.VK_TAB)) {
                            logger.debug("Shift + Tab key pressed; so transferring focus");
                            keyEvent.consume();
                            getDescriptionArea().transferFocusBackward();
                        }
                    }
                    public final void keyReleased(final KeyEvent keyEvent) {}
                    public final void keyTyped(final KeyEvent keyEvent) {}
                });
            } catch (Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return this.descriptionArea;
    }


    private JLabel getLoginLabel() {
        if (this.loginLabel == null) {
            this.loginLabel = new JLabel();
            this.loginLabel.setText(AddModifyRecordDialogStrings.getString("LOGIN_LABEL"));
            this.loginLabel.setName("loginLabel");
        }
        return this.loginLabel;
    }

    final JTextField getLoginField() {
        if (this.loginField == null) {
            try {
                this.loginField = new EnhancedJTextField(50, true, false);
                this.loginField.setName("loginTextField");
                this.loginField.setToolTipText(AddModifyRecordDialogStrings.getString("LOGIN_TOOLTIP"));
                this.loginField.putClientProperty("JTextField.showClearButton", Boolean.TRUE);
                this.loginField.addFocusListener(focusHandler);

                // Add auto-complete functionality to the login field for any login values in the current Repository.
                ListDataIntelliHints<String> loginHints;
                // JIDE IntelliHints offers a popup of the logins already stored in the repository
                // as the user types, matching without regard to case. The list is read once, when
                // the field is created.
                loginHints = new ListDataIntelliHints<String>(this.loginField, this.recordStore.getLogins());
                loginHints.setCaseSensitive(false);
            } catch (Exception exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return this.loginField;
    }

    private JLabel getPasswordLabel() {
        if (this.passwordLabel == null) {
            this.passwordLabel = new JLabel();
            this.passwordLabel.setText(AddModifyRecordDialogStrings.getString("PASSWORD_LABEL"));
            this.passwordLabel.setName("passwordLabel");
        }
        return this.passwordLabel;
    }


    final JTextField getPasswordField() {
        if (this.passwordField == null) {
            // Unlike most get-methods here this one has no try/catch, so a failure while building
            // the password field reaches the caller's catch block.
            this.passwordField = new EnhancedJTextField(50, true, true);
            this.passwordField.setName("passwordTextField");
            this.passwordField.setBackground(ThemeColors.getInputBackground());
            this.passwordField.setText("");
            this.passwordField.setToolTipText(AddModifyRecordDialogStrings.getString("PASSWORD_TOOLTIP"));
            this.passwordField.putClientProperty("JTextField.showClearButton", Boolean.TRUE);

            // Add the monospaced font that will provide a wider variety of characters.
            Font currentFont = this.passwordField.getFont();
            // FlatLaf's FontUtils builds a composite font for JetBrains Mono at the field's
            // current size, so only the family changes, not the size.
            Font monospacedFont = FontUtils.getCompositeFont("JetBrains Mono", Font.PLAIN, currentFont.getSize());
            this.passwordField.setFont(monospacedFont);

            // Handle focus events.
            this.passwordField.addFocusListener(focusHandler);

            // Enable the Ok button only when the required fields are filled.
            this.passwordField.getDocument().addDocumentListener(this);

            // Add a handler so we can update the password strength as the password changes.
            this.passwordField.getDocument().addDocumentListener(new DocumentListener() {
                // Two listeners watch the password document: the dialog itself, which enables or
                // disables OK, and this one, which redraws the strength bar on every insertion or
                // removal.
                @Override
                public final void removeUpdate(final DocumentEvent documentEvent) {
                    logger.debug("inside removeUpdate()");
                    updatePasswordStrength();
                }
                @Override
                public final void insertUpdate(final DocumentEvent documentEvent) {
                    logger.debug("inside insertUpdate()");
                    updatePasswordStrength();
                }
                // In a plain text document changedUpdate reports attribute changes, not text
                // changes, so the strength is not recalculated here.
                @Override
                public final void changedUpdate(final DocumentEvent documentEvent) {
                    logger.debug("inside changeUpdate()");
                }
            });
        }
        return this.passwordField;
    }


    private JLabel getPasswordStrengthLabel() {
        if (this.passwordStrengthLabel == null) {
            this.passwordStrengthLabel = new JLabel(AddModifyRecordDialogStrings.getString("PASSWORD_STRENGTH_LABEL"));
            this.passwordStrengthLabel.setName("passwordStrengthLabel");
        }
        return this.passwordStrengthLabel;
    }

    private JProgressBar getPasswordStrengthBar() {
        if (this.passwordStrengthBar == null) {
            this.passwordStrengthBar = new JProgressBar();
            this.passwordStrengthBar.setBorder(new LineBorder(new Color(0, 0, 0)));
            // Starts at a score of 0 with the very-weak description, in the same "%s (%s)" form
            // that updatePasswordStrength writes later, so the empty field and the bar agree
            // before any typing.
            String initialString = String.format("%s (%s)", 0, StrengthLevel.VERY_WEAK.getDescription());
            this.passwordStrengthBar.setString(initialString);
            this.passwordStrengthBar.setStringPainted(true);
            this.passwordStrengthBar.setValue(0);
            this.passwordStrengthBar.setName("passwordStrengthProgressBar");
        }
        return this.passwordStrengthBar;
    }

    private JButton getGenerateButton() {
        if (this.generateButton == null) {
            try {
                this.generateButton = new JButton();
                this.generateButton.setText(AddModifyRecordDialogStrings.getString("GENERATE_BUTTON"));
                this.generateButton.setName("generateButton");
                this.generateButton.addFocusListener(focusHandler);
                this.generateButton.addActionListener(new ActionListener() {
                    public final void actionPerformed(final ActionEvent event) {
                        logger.debug(event);
                        // The password field is passed both to the constructor and as copyTarget.
                        // Any text put into that field fires its document listeners, so OK and the
                        // strength bar follow whatever the generator writes.
                        PasswordGeneratorDialog pwGenDialog = new PasswordGeneratorDialog(AddModifyRecordDialog.this, true, getPasswordField());
                        pwGenDialog.copyTarget = getPasswordField();
                        pwGenDialog.setLocationRelativeTo(pwGenDialog.getParent());
                        pwGenDialog.setVisible(true);
                    }
                });
            } catch (Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return this.generateButton;
    }


    private JLabel getAccountNumberLabel() {
        if (this.accountNumberLabel == null) {
            this.accountNumberLabel = new JLabel();
            this.accountNumberLabel.setText(AddModifyRecordDialogStrings.getString("ACCOUNT_NUMBER_LABEL"));
            this.accountNumberLabel.setName("accountNumberLabel");
        }
        return this.accountNumberLabel;
    }

    private JTextField getAccountNumberField() {
        if (this.accountNumberField == null) {
            try {
                // The account number is stored as typed; none of the validators run by OK look at
                // it.
                this.accountNumberField = new EnhancedJTextField(30, true);
                this.accountNumberField.setName("accountNumberTextField");
                this.accountNumberField.setToolTipText(AddModifyRecordDialogStrings.getString("ACCOUNT_NUMBER_TOOLTIP"));
                this.accountNumberField.putClientProperty("JTextField.showClearButton", Boolean.TRUE);
            } catch (Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return this.accountNumberField;
    }


    private JLabel getUrlLabel() {
        if (this.urlLabel == null) {
            this.urlLabel = new JLabel();
            this.urlLabel.setText(AddModifyRecordDialogStrings.getString("URL_LABEL"));
            this.urlLabel.setName("urlLabel");
        }
        return this.urlLabel;
    }

    private JLabel getAutoLoginSequenceLabel() {
        if (this.autoLoginSequenceLabel == null) {
            this.autoLoginSequenceLabel = new JLabel(AddModifyRecordDialogStrings.getString("AUTO_LOGIN_SEQUENCE_LABEL"));
            this.autoLoginSequenceLabel.setName("autoLoginSequenceLabel");
        }
        return this.autoLoginSequenceLabel;
    }

    private EnhancedJTextField getAutoLoginSequenceField() {
        if (this.autoLoginSequenceField == null) {
            // Display-only field: it is neither editable nor enabled, and the code sets its text
            // only when the designer dialog ends with OK or when populateFields shows a stored
            // sequence. Right-click functionality is still switched on.
            this.autoLoginSequenceField = new EnhancedJTextField();
            this.autoLoginSequenceField.setEditable(false);
            this.autoLoginSequenceField.setEnabled(false);
            this.autoLoginSequenceField.setRightClickFunctionality(true);
            this.autoLoginSequenceField.setName("autoLoginSequenceTextField");
        }
        return this.autoLoginSequenceField;
    }

    final JTextField getUrlField() {
        if (this.urlField == null) {
            try {
                this.urlField = new EnhancedJTextField(320, true);
                this.urlField.setName("urlTextField");
                this.urlField.setToolTipText(AddModifyRecordDialogStrings.getString("URL_TOOLTIP"));
                this.urlField.putClientProperty("JTextField.showClearButton", Boolean.TRUE);
                this.urlField.addFocusListener(focusHandler);
            } catch (Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return this.urlField;
    }


    final JButton getAutoLoginButton() {
        if (this.autoLoginButton == null) {
            this.autoLoginButton = new JButton();
            this.autoLoginButton.setText(AddModifyRecordDialogStrings.getString("CONFIGURE_AUTOLOGIN_BUTTON"));
            this.autoLoginButton.setName("autoLoginButton");
            this.autoLoginButton.setToolTipText(AddModifyRecordDialogStrings.getString("CONFIGURE_AUTOLOGIN_TOOLTIP"));
            // This is only the initial state. In ADD mode the test stops at the mode check, so the
            // null record is not dereferenced; in MODIFY mode the button starts disabled unless
            // the stored record has a URL, login and password. From then on FocusHandler
            // recomputes the state from the current field contents.
            if ((mode == RecordMode.ADD) || (record.getUrl() == null) || (record.getUrl().equals(""))
                                         || (record.getLogin() == null) || (record.getLogin().equals(""))
                                         || (record.getPassword() == null) || (record.getPassword().equals(""))) {
                this.autoLoginButton.setEnabled(false);
            }
            this.autoLoginButton.addActionListener(event -> {
                logger.debug(event);
                if (validateUrl()) {
                    AutoLoginDesignerDialog autoLoginDesignerDialog;
                    autoLoginDesignerDialog = new AutoLoginDesignerDialog(AddModifyRecordDialog.this,
                            getLoginField().getText(),
                            getPasswordField().getText(),
                            getUrlField().getText(),
                            autoLoginSequence,
                            autoLoginDelay);
                    autoLoginDesignerDialog.setVisible(true);
                    // The result is read as soon as setVisible returns. Only OK copies the
                    // sequence, delay and URL back into this dialog; Cancel or any other result
                    // leaves the dialog's state unchanged.
                    int endState = autoLoginDesignerDialog.result;
                    if (endState == JOptionPane.OK_OPTION) {
                        logger.debug("OK pressed.");
                        autoLoginSequence = autoLoginDesignerDialog.loginSequence;
                        autoLoginDelay = autoLoginDesignerDialog.delay;
                        getUrlField().setText(autoLoginDesignerDialog.url);
                        // Same display form as populateFields: a delay of 10 shows as [delay=10]
                        // followed by the sequence in brackets. The text is also used as tooltip,
                        // which shows it in full when the field is too narrow.
                        String autoLoginSequenceString = String.format("[delay=%s] [%s]", autoLoginDelay, autoLoginSequence);
                        getAutoLoginSequenceField().setText(autoLoginSequenceString);
                        getAutoLoginSequenceField().setToolTipText(autoLoginSequenceString);
                    } else if (endState == JOptionPane.CANCEL_OPTION) {
                        logger.debug("Cancel pressed.");
                    }
                }
            });
        }
        return this.autoLoginButton;
    }


    private JLabel getEmailLabel() {
        if (this.emailLabel == null) {
            this.emailLabel = new JLabel();
            this.emailLabel.setText(AddModifyRecordDialogStrings.getString("EMAIL_LABEL"));
            this.emailLabel.setName("emailLabel");
        }
        return this.emailLabel;
    }

    private JTextField getEmailField() {
        if (this.emailField == null) {
            try {
                // The e-mail text is trimmed and checked by validateEmail only when OK is pressed.
                this.emailField = new EnhancedJTextField(320, true);
                this.emailField.setName("emailTextField");
                this.emailField.setToolTipText(AddModifyRecordDialogStrings.getString("EMAIL_TOOLTIP"));
                this.emailField.putClientProperty("JTextField.showClearButton", Boolean.TRUE);
            } catch (Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return this.emailField;
    }


    private JLabel getNotesLabel() {
        if (this.notesLabel == null) {
            this.notesLabel = new JLabel();
            this.notesLabel.setName("notesLabel");
            this.notesLabel.setText(AddModifyRecordDialogStrings.getString("NOTES_LABEL"));
        }
        return this.notesLabel;
    }

    private JScrollPane getNotesScrollPane() {
        try {
            if (this.notesScrollPane == null) {
                this.notesScrollPane = new JScrollPane();
                this.notesScrollPane.setViewportView(getNotesArea());
                this.notesScrollPane.setName("notesScrollPane");
            }
        } catch (Throwable exception) {
            logger.error("Error generating GUI", exception);
        }
        return this.notesScrollPane;
    }


    /**
     * Get the notes text area.
     */
    final JTextArea getNotesArea() {
        // Built like the description area, but with 250 passed to its TextLimiter.
        try {
            if (this.notesArea == null) {
                final RightClickHandler rightClickHandler = new RightClickHandler();
                final TextLimiter textLimiter = new TextLimiter(250, false);
                this.notesArea = new JTextArea();
                this.notesArea.setName("notesTextArea");
                this.notesArea.setRows(3);
                this.notesArea.addMouseListener(rightClickHandler);
                this.notesArea.setToolTipText(AddModifyRecordDialogStrings.getString("NOTES_TOOLTIP"));
                this.notesArea.setLineWrap(true);
                this.notesArea.setWrapStyleWord(true);
                // This reads this.nameField directly instead of calling getNameField, so the name
                // field must already exist; getInputPanel and populateFields both build it before
                // the notes area.
                this.notesArea.setFont(this.nameField.getFont());
                this.notesArea.setDocument(textLimiter);
                this.notesArea.addKeyListener(new KeyListener() {
                    public final void keyPressed(final KeyEvent keyEvent) {
                        int keyCode = keyEvent.getKeyCode();
                        boolean isShiftDown = keyEvent.isShiftDown();
                        logger.debug("key code: {}", keyCode);
                        logger.debug("is shift down: {}", isShiftDown);
                        if (!isShiftDown && (keyCode == KeyEvent.VK_TAB)) {
                            logger.debug("Tab key pressed; so transferring focus");
                            keyEvent.consume();
                            getNotesArea().transferFocus();
                        } else if (isShiftDown && (keyCode == KeyEvent.VK_TAB)) {
                            logger.debug("Shift + Tab key pressed; so transferring focus");
                            keyEvent.consume();
                            getNotesArea().transferFocusBackward();
                        }
                    }
                    public final void keyReleased(final KeyEvent keyEvent) {}
                    public final void keyTyped(final KeyEvent keyEvent) {}
                });
            }
        } catch (Throwable exception) {
            logger.error("Error generating GUI", exception);
        }
        return this.notesArea;
    }


    private JLabel getSecurityQuestionLabel() {
        if (this.securityQuestionLabel == null) {
            this.securityQuestionLabel = new JLabel();
            this.securityQuestionLabel.setName("securityQuestionLabel");
            this.securityQuestionLabel.setText(AddModifyRecordDialogStrings.getString("SECURITY_QUESTION_LABEL"));
        }
        return this.securityQuestionLabel;
    }

    private JScrollPane getSecurityQuestionScrollPane() {
        try {
            if (this.securityQuestionScrollPane == null) {
                this.securityQuestionScrollPane = new JScrollPane();
                this.securityQuestionScrollPane.setName("securityQuestionScrollPane");
                this.securityQuestionScrollPane.setViewportView(getSecurityQuestionArea());
            }
        } catch (Throwable exception) {
            logger.error("Error generating GUI", exception);
        }
        return this.securityQuestionScrollPane;
    }


    /**
     * Get the security question text area.
     */
    final JTextArea getSecurityQuestionArea() {
        try {
            // Built like the description area, with 150 passed to its TextLimiter and two visible
            // rows; its row still grows with the dialog through the grow 30 row constraint.
            if (this.securityQuestionArea == null) {
                final RightClickHandler rightClickHandler = new RightClickHandler();
                final TextLimiter textLimiter = new TextLimiter(150, false);
                this.securityQuestionArea = new JTextArea();
                this.securityQuestionArea.setFont(this.getNameField().getFont());
                this.securityQuestionArea.addMouseListener(rightClickHandler);
                this.securityQuestionArea.setName("securityQuestionTextArea");
                this.securityQuestionArea.setRows(2);
                this.securityQuestionArea.setToolTipText(AddModifyRecordDialogStrings.getString("SECURITY_QUESTION_TOOLTIP"));
                this.securityQuestionArea.setLineWrap(true);
                this.securityQuestionArea.setWrapStyleWord(true);
                this.securityQuestionArea.setDocument(textLimiter);
                this.securityQuestionArea.addKeyListener(new KeyListener() {

                    public final void keyPressed(final KeyEvent keyEvent) {
                        int keyCode = keyEvent.getKeyCode();
                        boolean isShiftDown = keyEvent.isShiftDown();
                        logger.debug("key code: {}", keyCode);
                        logger.debug("is shift down: {}", isShiftDown);
                        if (!isShiftDown && (keyCode == KeyEvent.VK_TAB)) {
                            logger.debug("Tab key pressed; so transferring focus");
                            keyEvent.consume();
                            getSecurityQuestionArea().transferFocus();
                        } else if (isShiftDown && (keyCode == KeyEvent.VK_TAB)) {
                            logger.debug("Shift + Tab key pressed; so transferring focus");
                            keyEvent.consume();
                            getSecurityQuestionArea().transferFocusBackward();
                        }
                    }
                    public final void keyReleased(final KeyEvent keyEvent) {}
                    public final void keyTyped(final KeyEvent keyEvent) {}
                });
            }
        } catch (Throwable exception) {
            logger.error("Error generating GUI", exception);
        }
        return this.securityQuestionArea;
    }


    private JLabel getSecurityQuestionAnswerLabel() {
        if (this.securityQuestionAnswerLabel == null) {
            this.securityQuestionAnswerLabel = new JLabel();
            this.securityQuestionAnswerLabel.setName("securityQuestionAnswerLabel");
            this.securityQuestionAnswerLabel.setText(AddModifyRecordDialogStrings.getString("SECURITY_QUESTION_ANSWER_LABEL"));
        }
        return this.securityQuestionAnswerLabel;
    }

    private JTextField getSecurityQuestionAnswerField() {
        try {
            if (this.securityQuestionAnswerField == null) {
                // The answer is optional on its own but becomes required once a security question
                // is entered, see validateSecurityQuestion.
                this.securityQuestionAnswerField = new EnhancedJTextField(50, true);
                this.securityQuestionAnswerField.setName("securityQuestionAnswerTextField");
                this.securityQuestionAnswerField.setToolTipText(AddModifyRecordDialogStrings.getString("SECURITY_QUESTION_ANSWER_TOOLTIP"));
                this.securityQuestionAnswerField.putClientProperty("JTextField.showClearButton", Boolean.TRUE);
            }
        } catch (Throwable exception) {
            logger.error("Error generating GUI", exception);
        }
        return this.securityQuestionAnswerField;
    }


    private JLabel getExpiryLabel() {
        if (this.expiryLabel == null) {
            this.expiryLabel = new JLabel();
            this.expiryLabel.setText(AddModifyRecordDialogStrings.getString("EXPIRY_LABEL"));
            this.expiryLabel.setName("expiryLabel");
        }
        return this.expiryLabel;
    }


    private DatePicker getExpiryDatePicker() {
        // Built once. The picker ends up disabled, matching the no-expiry checkbox that starts
        // selected; the checkbox handler and populateFields enable it.
        if (this.expiryDatePicker == null) {

            // Obtain some colours.
            JPanel tempPanel = new JPanel();
            // The throwaway components exist only to read the current look and feel's panel,
            // button, text field, disabled text field and label colours and the label font, so the
            // calendar and its text field match the rest of the theme.
            Color jPanelBackgroundColor = tempPanel.getBackground();
            JButton tempButton = new JButton();
            Color jButtonBackgroundColor = tempButton.getBackground();
            Color jTextFieldBackgroundColor = (new JTextField()).getBackground();
            Color jTextFieldForegroundColor = (new JTextField()).getForeground();
            JTextField tempTextField = new JTextField();
            tempTextField.setEnabled(false);
            Color disabledJTextFieldBackgroundColour = tempTextField.getBackground();
            JLabel tempLabel = new JLabel();
            Color jLabelForegroundColor = tempLabel.getForeground();
            Font jLabelFont = tempLabel.getFont();

            // Create the date settings object.
            DatePickerSettings expiryDatePickerSettings = new DatePickerSettings();
            this.expiryDatePicker = new DatePicker(expiryDatePickerSettings);
            // Empty dates are allowed because having no expiry is expressed by the checkbox and a
            // null expiry, not by a date in the picker.
            this.expiryDatePicker.getSettings().setAllowEmptyDates(true);
            this.expiryDatePicker.getSettings().setVisibleTodayButton(false);
            // Selectable dates start tomorrow, computed once when the picker is built; today and
            // past dates are vetoed and drawn with the vetoed colours set below.
            this.expiryDatePicker.getSettings().setDateRangeLimits(LocalDate.now().plus(Period.ofDays(1)), LocalDate.MAX);
            this.expiryDatePicker.getSettings().setColor(DatePickerSettings.DateArea.BackgroundOverallCalendarPanel, jPanelBackgroundColor);
            this.expiryDatePicker.getSettings().setColor(DatePickerSettings.DateArea.BackgroundTodayLabel, jPanelBackgroundColor);
            this.expiryDatePicker.getSettings().setColor(DatePickerSettings.DateArea.BackgroundMonthAndYearMenuLabels, jPanelBackgroundColor);
            this.expiryDatePicker.getSettings().setColor(DatePickerSettings.DateArea.BackgroundClearLabel, jPanelBackgroundColor);
            this.expiryDatePicker.getSettings().setColor(DatePickerSettings.DateArea.BackgroundCalendarPanelLabelsOnHover, jButtonBackgroundColor);
            this.expiryDatePicker.getSettings().setColorBackgroundWeekdayLabels(jPanelBackgroundColor, true);
            this.expiryDatePicker.getSettings().setColor(DatePickerSettings.DateArea.CalendarTextWeekdays, jLabelForegroundColor);
            this.expiryDatePicker.getSettings().setColor(DatePickerSettings.DateArea.CalendarBackgroundVetoedDates, disabledJTextFieldBackgroundColour);
            this.expiryDatePicker.getSettings().setColor(DatePickerSettings.DateArea.CalendarBackgroundNormalDates, jPanelBackgroundColor);
            this.expiryDatePicker.getSettings().setColor(DatePickerSettings.DateArea.CalendarDefaultBackgroundHighlightedDates, jPanelBackgroundColor);
            this.expiryDatePicker.getSettings().setColor(DatePickerSettings.DateArea.CalendarBackgroundSelectedDate, jButtonBackgroundColor);
            this.expiryDatePicker.getSettings().setColor(DatePickerSettings.DateArea.CalendarTextNormalDates, jLabelForegroundColor);
            // Sundays are highlighted with the panel background and the theme accent colour; every
            // other day returns null and keeps the normal date colours.
            this.expiryDatePicker.getSettings().setHighlightPolicy(localDate -> {
                if (localDate.getDayOfWeek() == DayOfWeek.SUNDAY) {
                    return new HighlightInformation(jPanelBackgroundColor, ThemeColors.accentColor);
                }
                else
                    return null;
            });

            // Use the date format pattern from the user's preferences.
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(AppPreferences.getInstance().getDateFormatter().toLocalizedPattern());
            // Display and parsing use the user's date preference: the localized pattern of the
            // preferred formatter is turned into a java.time formatter for common-era dates.
            this.expiryDatePicker.getSettings().setFormatForDatesCommonEra(dateTimeFormatter);
            // Valid, invalid and vetoed dates all keep the normal text-field background; vetoed
            // dates are marked only by the accent text colour and label font set below.
            this.expiryDatePicker.getSettings().setColor(DatePickerSettings.DateArea.TextFieldBackgroundValidDate, jTextFieldBackgroundColor);
            this.expiryDatePicker.getSettings().setColor(DatePickerSettings.DateArea.TextFieldBackgroundInvalidDate, jTextFieldBackgroundColor);
            this.expiryDatePicker.getSettings().setColor(DatePickerSettings.DateArea.TextFieldBackgroundVetoedDate, jTextFieldBackgroundColor);
            this.expiryDatePicker.getSettings().setColor(DatePickerSettings.DateArea.TextFieldBackgroundDisabled, disabledJTextFieldBackgroundColour);
            this.expiryDatePicker.getSettings().setColor(DatePickerSettings.DateArea.DatePickerTextValidDate, jTextFieldForegroundColor);
            this.expiryDatePicker.getSettings().setFontVetoedDate(jLabelFont);
            this.expiryDatePicker.getSettings().setColor(DatePickerSettings.DateArea.DatePickerTextVetoedDate, ThemeColors.accentColor);
            this.expiryDatePicker.getComponentDateTextField().setBackground(jTextFieldBackgroundColor);
            this.expiryDatePicker.getComponentDateTextField().setForeground(jTextFieldForegroundColor);
            this.expiryDatePicker.getComponentToggleCalendarButton().setIcon(Icons.getCalendarIcon());
            this.expiryDatePicker.getComponentToggleCalendarButton().setText("");
            this.expiryDatePicker.getComponentToggleCalendarButton().setToolTipText(AddModifyRecordDialogStrings.getString("EXPIRY_TOOLTIP"));

            // The listener only logs; the chosen date is checked by validateExpiryDate when OK is
            // pressed.
            this.expiryDatePicker.addDateChangeListener(dateChangeEvent -> logger.debug("Date Changed to: {}", dateChangeEvent.getNewDate()));

            // Disable the date picker.
            this.expiryDatePicker.setEnabled(false);
        }
        return this.expiryDatePicker;
    }


    private JButton getOkButton() {
        if (this.okButton == null) {
            try {
                this.okButton = new JButton();
                // OK starts enabled only in MODIFY mode; in ADD mode it stays disabled until the
                // document listener sees both name and password filled. In MODIFY mode
                // populateFields sets the name before the password, so OK is briefly disabled and
                // enabled again once the password arrives.
                this.okButton.setEnabled(this.mode == RecordMode.MODIFY);
                this.okButton.setName("okButton");
                this.okButton.setText(AddModifyRecordDialogStrings.getString("OK_BUTTON"));
                // The mnemonic key comes from a localized resource parsed as a KeyStroke string,
                // so each translation can choose its own letter; Cancel reads its mnemonic the
                // same way.
                int keyCode = KeyStroke.getKeyStroke(AddModifyRecordDialogStrings.getString("OK_MNEMONIC")).getKeyCode();
                this.okButton.setMnemonic(keyCode);
                // Validators run in this fixed order and the first failure returns at once,
                // leaving the dialog open; each validator has already shown its warning and
                // focused the field. URL and e-mail validation rewrite their fields, so the record
                // is saved with the trimmed e-mail and the possibly prefixed URL.
                this.okButton.addActionListener(event -> {
                    logger.debug(event);

                    // Validate fields.
                    try {
                        // Validate the name field.
                       boolean fieldValidated = this.validateName();
                       if (!fieldValidated) {
                           return;
                       }

                       // Validate the password field.
                       fieldValidated = this.validatePassword();
                       if (!fieldValidated) {
                           return;
                       }

                       // Validate the Expiry date.
                       fieldValidated = this.validateExpiryDate();
                       if (!fieldValidated) {
                           return;
                       }

                       // Validate the URL.
                       fieldValidated = this.validateUrl();
                       if (!fieldValidated) {
                           return;
                       }

                       // Validate the email address.
                       fieldValidated = this.validateEmail();
                       if (!fieldValidated) {
                           return;
                       }

                       // Validate the security question fields.
                       fieldValidated = this.validateSecurityQuestion();
                       if (!fieldValidated) {
                           return;
                       }

                       // User wants to add the record.
                       if (this.mode == RecordMode.ADD) {
                           // addRecord handles repository errors itself and keeps the dialog open.
                           // updateRecord passes PwMinderException on to the catch below, which
                           // shows an error message and logs it.
                           this.addRecord();
                       }

                       // User wants to modify the record.
                       else if (this.mode == RecordMode.MODIFY) {
                           // On success updateRecord closes the dialog; on failure it has already
                           // put the original record back before throwing.
                           this.updateRecord();
                       }
                    } catch (PwMinderException exception) {
                        // Reached from the repository lookup in validateName or from updateRecord;
                        // the same adding-error text is used for both, and the dialog stays open
                        // so the user can retry or cancel.
                        JOptionPane.showMessageDialog(this, AddModifyRecordDialogStrings.getString("ERROR_ADDING_RECORD_MESSAGE"),
                                AddModifyRecordDialogStrings.getString("ERROR_MESSAGE_TITLE"), JOptionPane.ERROR_MESSAGE);
                        logger.error("Error Updating the record.", exception);
                    }
                });
            } catch (Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return this.okButton;
    }

    private JButton getCancelButton() {
        if (this.cancelButton == null) {
            try {
                this.cancelButton = new JButton();
                this.cancelButton.setName("cancelButton");
                this.cancelButton.setText(AddModifyRecordDialogStrings.getString("CANCEL_BUTTON"));
                int keyCode = KeyStroke.getKeyStroke(AddModifyRecordDialogStrings.getString("CANCEL_MNEMONIC")).getKeyCode();
                this.cancelButton.setMnemonic(keyCode);
                this.cancelButton.addActionListener(event -> {
                    logger.debug(event);
                    // Closes without touching the repository, so nothing entered in the dialog is
                    // kept.
                    this.dispose();
                });
            } catch (Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return this.cancelButton;
    }

    private JCheckBox getNoExpiryCheckBox() {
        if (this.noExpiryCheckBox == null) {
            try {
                this.noExpiryCheckBox = new JCheckBox();
                this.noExpiryCheckBox.setName("noExpiryCheckBox");
                this.noExpiryCheckBox.setText(AddModifyRecordDialogStrings.getString("NO_EXPIRY_CHECKBOX_LABEL"));
                // Selected by default, so a new record has no expiry unless the user unchecks the
                // box.
                this.noExpiryCheckBox.setSelected(true);
                this.noExpiryCheckBox.addActionListener(event -> {
                    logger.debug("noExpiryCheckBox clicked: {}", event);
                    JCheckBox jCheckBox = (JCheckBox) event.getSource();
                    boolean isSelected = jCheckBox.isSelected();
                    // The picker is enabled exactly when the box is unchecked. Checking the box
                    // again keeps any chosen date in the picker, but addRecord and updateRecord
                    // then store a null expiry.
                    this.getExpiryDatePicker().setEnabled(!isSelected);
                    if (!isSelected && (this.getExpiryDatePicker().getDate() == null)) {
                        // Set a valid date to begin with.
                        logger.debug("Setting default date");
                        // Tomorrow is the first date the picker's range allows and also passes
                        // validateExpiryDate's strictly-after-today test, so unchecking the box on
                        // an empty picker gives a date that validates at once.
                        this.getExpiryDatePicker().setDate(LocalDate.now().plusDays(1));
                    }
                });
            } catch (Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return this.noExpiryCheckBox;
    }


    //
    // Other Methods
    //

    /**
     * Populate the dialog fields.
     */
    private void populateFields() throws PwMinderException {
        // The category lookup comes first, so when it throws no field has been filled yet. Each
        // later setText fires that field's document listeners, updating OK and the strength bar as
        // a side effect.
        Category parentCategory = this.recordStore.getCategoryForRecord(record);
        this.getNameField().setText(record.getName());
        this.getCategoryComboBox().setSelectedItem(parentCategory);
        this.getDescriptionArea().setText(record.getDescription());
        this.getLoginField().setText(record.getLogin());
        this.getPasswordField().setText(record.getPassword());
        this.getAccountNumberField().setText(record.getAccountNumber());
        this.getUrlField().setText(record.getUrl());
        // The auto-login summary is shown only when record.updateAutoLogin() returns true;
        // otherwise the display field stays empty, though the delay and sequence are still copied
        // into the dialog state at the end.
        if (record.updateAutoLogin()) {
            String autoLoginSequenceString = String.format("[delay=%s] [%s]", record.getAutoLoginDelay(), record.getAutoLoginDataString());
            this.getAutoLoginSequenceField().setText(autoLoginSequenceString);
            this.getAutoLoginSequenceField().setToolTipText(autoLoginSequenceString);
        }
        this.getEmailField().setText(record.getEmail());
        this.getNotesArea().setText(record.getNotes());
        this.getSecurityQuestionArea().setText(record.getSecurityQuestion());
        this.getSecurityQuestionAnswerField().setText(record.getSecurityQuestionAnswer());

        logger.debug("Expiry: {}", record.getExpiry());
        // A null expiry selects the no-expiry box and disables the picker; otherwise the box is
        // cleared, the picker enabled, and the stored java.util.Date converted to a LocalDate in
        // the default time zone.
        if (record.getExpiry() == null) {
            this.getNoExpiryCheckBox().setSelected(true);
            this.getExpiryDatePicker().setEnabled(false);
        } else {
            this.getNoExpiryCheckBox().setSelected(false);
            this.getExpiryDatePicker().setEnabled(true);
            this.getExpiryDatePicker().convert().setDateWithDefaultZone(record.getExpiry());
        }
        // Copying the stored values here means an edit that never opens the designer writes the
        // same delay and sequence back in updateRecord.
        autoLoginDelay = record.getAutoLoginDelay();
        autoLoginSequence = record.getAutoLoginDataString();
    }

    /**
     * Redraw the password strength bar (and related fields) based on the current password in the field.
     */
    final void updatePasswordStrength() {
        logger.debug("inside handlePasswordChanged()");
        // Runs on every insertion or removal in the password document; the reused PasswordStrength
        // object is given the whole current text, not only the change.
        this.passwordStrength.setPassword(getPasswordField().getText());
        // A JProgressBar keeps its value inside its range, 0 to 100 unless changed, so a score
        // outside that range is shown at the nearest end.
        this.getPasswordStrengthBar().setValue(this.passwordStrength.getScore());
        // The painted text shows the score and then the description in brackets; a score of 0
        // gives 0 followed by the level description in parentheses.
        String text = String.format("%s (%s)", this.passwordStrength.getScore(), this.passwordStrength.getDescription());
        this.getPasswordStrengthBar().setString(text);
        this.getPasswordStrengthBar().setForeground(this.passwordStrength.getColor());
        // A new PasswordStrengthBarUI for the current level is installed on every update, together
        // with the level's colour set just above.
        this.getPasswordStrengthBar().setUI(new PasswordStrengthBarUI(this.passwordStrength.getLevel()));
    }


    // Validation Methods


    private boolean validateName() throws PwMinderException {
        // Three checks in order: a non-empty name, no double quote, and no other record already
        // using the name. Each failure shows a warning and focuses the field with its text
        // selected. The name is not trimmed, so a name made only of spaces passes the emptiness
        // check.
        boolean fieldValidated = false;
        String searchRecordName = this.getNameField().getText();
        if (!this.getNameField().getText().equals("")) {
            fieldValidated = true;
        } else {
            JOptionPane.showMessageDialog(this, AddModifyRecordDialogStrings.getString("BLANK_NAME_WARNING_MESSAGE"),
                    AddModifyRecordDialogStrings.getString("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
            this.getNameField().requestFocusInWindow();
            this.getNameField().selectAll();
        }

        // Ensure the name does not contain a double quote.
        boolean badWordFound = false;
        // A name such as Bank "main" is rejected here although it is not empty; an empty name
        // cannot contain a quote, so at most one of these first two warnings appears.
        if (this.getNameField().getText().contains("\"")) {
            badWordFound = true;
        }
        if (badWordFound) {
            JOptionPane.showMessageDialog(this, AddModifyRecordDialogStrings.getString("NAME_QUOTE_WARNING_MESSAGE"),
                    AddModifyRecordDialogStrings.getString("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
            this.getNameField().requestFocusInWindow();
            this.getNameField().selectAll();
            fieldValidated = false;
        }

        // Make sure the name is not already used by another record in the
        // repository.
        if (fieldValidated) {
            // In MODIFY mode a name equal to the original is accepted without a lookup, since
            // looking up that name would find the record being edited. Any other name, including
            // every name in ADD mode, is accepted only when getRecord returns null for it;
            // otherwise the duplicate warning shows the entered name.
            if (this.originalName != null && this.mode == RecordMode.MODIFY && this.getNameField().getText().equals(this.originalName)) {
                // This is fine, user is just modifying a record.
                fieldValidated = true;
            } else if (this.recordStore.getRecord(searchRecordName) == null) {
                // The name doesn't exist in the database; so it is fine.
                fieldValidated = true;
            } else {
                // The name already exists for another record in the repository.
                JOptionPane.showMessageDialog(this, String.format(AddModifyRecordDialogStrings.getString("DUPLICATE_NAME_WARNING_MESSAGE"), searchRecordName),
                        AddModifyRecordDialogStrings.getString("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
                fieldValidated = false;
                this.getNameField().requestFocus();
                this.getNameField().selectAll();
            }
        }

        return fieldValidated;
    }


    private boolean validatePassword() {
        boolean fieldValidated = false;
        // Only emptiness is checked: the password is not trimmed, and a weak strength score does
        // not block saving.
        if (!this.getPasswordField().getText().equals("")) {
            fieldValidated = true;
        } else {
            JOptionPane.showMessageDialog(this, AddModifyRecordDialogStrings.getString("BLANK_PASSWORD_WARNING_MESSAGE"),
                    AddModifyRecordDialogStrings.getString("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
            fieldValidated = false;
            this.getPasswordField().requestFocusInWindow();
            this.getPasswordField().selectAll();
        }
        return fieldValidated;
    }


    private boolean validateEmail() {
        boolean fieldValidated = false;
        // Leading and trailing spaces are removed and written back to the field before the test,
        // so the trimmed address is what gets saved.
        this.getEmailField().setText(this.getEmailField().getText().trim());
        String text = this.getEmailField().getText();
        if (text.length() == 0) {
            fieldValidated = true;
        } else {
            final Pattern p = Pattern.compile("[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}", Pattern.CASE_INSENSITIVE);
            final Matcher m = p.matcher(text);
            fieldValidated = m.matches();
        }
        if (!fieldValidated) {
            JOptionPane.showMessageDialog(this, AddModifyRecordDialogStrings.getString("INVALID_EMAIL_WARNING_MESSAGE"),
                    AddModifyRecordDialogStrings.getString("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
            this.getEmailField().requestFocusInWindow();
            this.getEmailField().selectAll();
        }

        return fieldValidated;
    }


    private boolean validateUrl() {
        boolean fieldValidated = false;
        // The trimmed text is written back immediately, so even a URL that later fails to parse
        // loses its surrounding spaces.
        this.getUrlField().setText(this.getUrlField().getText().trim());
        String text = this.getUrlField().getText();
        logger.debug("URL text entered: {}", text);
        if (text.length() == 0) {
            fieldValidated = true;
        } else {
            // See if the text contains a protocol type; if not then prepend http://
            if ((text.toLowerCase().startsWith("http://")) || (text.toLowerCase().startsWith("https://"))) {
                // Nothing to do; 'text' already includes the prefix.
            } else {
                text = "http://" + text;
            }
            logger.debug("Converted URI text: {}", text);

            // Now validate the complete URL.
            try {
                new URI(text);
                fieldValidated = true;
                // Only a parsable URL is written back with its added prefix; on failure the field
                // keeps the trimmed text without it.
                this.getUrlField().setText(text);
                logger.debug("URL text field set to: {}", text);
            } catch (URISyntaxException uriException) {
                fieldValidated = false;
                logger.error("Invalid URI - {}", text, uriException);
                JOptionPane.showMessageDialog(this, String.format(AddModifyRecordDialogStrings.getString("INVALID_URL_WARNING_MESSAGE"), uriException.getLocalizedMessage()),
                        AddModifyRecordDialogStrings.getString("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
                this.getUrlField().requestFocusInWindow();
                this.getUrlField().selectAll();
            }
        }
        return fieldValidated;
    }


    private boolean validateSecurityQuestion() {
        boolean fieldValidated = true;

        // If a security question is provided, ensure the Answer is provided as well.
        String securityQuestionText = this.getSecurityQuestionArea().getText();
        String securityQuestionAnswerText = this.getSecurityQuestionAnswerField().getText();
        // The answer is required only when a question is present, and an answer without a question
        // is accepted. Neither text is trimmed, so a question made only of spaces still demands an
        // answer.
        if (securityQuestionText.length() > 0) {
            fieldValidated = (securityQuestionAnswerText.length() > 0);
        }
        if (!fieldValidated) {
            JOptionPane.showMessageDialog(this, AddModifyRecordDialogStrings.getString("SECURITY_QUESTION_ANSWER_WARNING_MESSAGE"),
                    AddModifyRecordDialogStrings.getString("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
            this.getSecurityQuestionAnswerField().requestFocusInWindow();
            this.getSecurityQuestionAnswerField().selectAll();
        }
        return fieldValidated;
    }

    private boolean validateExpiryDate() {
        boolean fieldValidated = false;
        // With the no-expiry box selected any date left in the picker is ignored and the check
        // passes.
        if (this.getNoExpiryCheckBox().isSelected()) {
            fieldValidated = true;
        } else {
            // Ensure the user has clicked on a valid date.
            LocalDate selectedExpiryDate = this.getExpiryDatePicker().getDate();
            // A null date from the enabled picker gets its own warning, asking for a valid date
            // rather than a future one.
            if (selectedExpiryDate != null) {
                logger.debug("selected expiry date: {}", selectedExpiryDate);

                // Ensure the date isn't in the past.
                Date now = new Date();
                logger.debug("now: {}", Long.toString(now.getTime()));
                // The date must be strictly after today. The picker's range was fixed when it was
                // built, so a date chosen as tomorrow is rejected here if the dialog stays open
                // past midnight. The Date created above is used only for logging.
                if (selectedExpiryDate.isAfter(LocalDate.now())) {
                    // All is well, the date is valid.
                    fieldValidated = true;
                } else {
                    // The user must not have selected a future date (today isn't "future" enough).
                    JOptionPane.showMessageDialog(this, AddModifyRecordDialogStrings.getString("SELECT_FUTURE_EXPIRY_WARNING_MESSAGE"),
                            AddModifyRecordDialogStrings.getString("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
                    fieldValidated = false;
                    this.getExpiryDatePicker().requestFocusInWindow();
                }
            } else {
                // The user did not click on a valid date.
                JOptionPane.showMessageDialog(this, AddModifyRecordDialogStrings.getString("SELECT_VALID_DATE_WARNING_MESSAGE"),
                        AddModifyRecordDialogStrings.getString("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
                fieldValidated = false;
                this.getExpiryDatePicker().requestFocusInWindow();
            }
        }
        return fieldValidated;
    }


    // Add/Update Methods

    private void addRecord() {
        // The selection is cast back from the Object-typed combo box, and only the category's name
        // is stored in the record.
        Category selectedCategory = (Category)this.getCategoryComboBox().getSelectedItem();
        String categoryName = selectedCategory.getName();

        // Build the new record from the dialog fields.
        PasswordRecord newRecord = new PasswordRecord();
        // One Date instance is used for both the creation and modification times, so a new record
        // starts with them equal.
        Date now = new Date();
        newRecord.setCreated(now);
        newRecord.setModified(now);
        newRecord.setCategoryName(categoryName);
        newRecord.setName(this.getNameField().getText());
        newRecord.setDescription(this.getDescriptionArea().getText());
        newRecord.setLogin(this.loginField.getText());
        newRecord.setPassword(this.getPasswordField().getText());
        newRecord.setAccountNumber(this.getAccountNumberField().getText());
        newRecord.setUrl(this.getUrlField().getText());
        newRecord.setEmail(this.getEmailField().getText());
        newRecord.setNotes(this.getNotesArea().getText());
        newRecord.setSecurityQuestion(this.getSecurityQuestionArea().getText());
        newRecord.setSecurityQuestionAnswer(this.getSecurityQuestionAnswerField().getText());
        if (this.getNoExpiryCheckBox().isSelected()) {
            newRecord.setExpiry(null);
        } else {
            // The picker's LocalDate is converted to a java.util.Date in the default time zone,
            // the reverse of the conversion in populateFields.
            newRecord.setExpiry(this.getExpiryDatePicker().convert().getDateWithDefaultZone());
        }
        newRecord.setAutoLoginDelay(this.autoLoginDelay);
        newRecord.setAutoLoginDataString(this.autoLoginSequence);

        // Insert the newly added record into the repository.
        try {
            // The main window is told only after the repository has accepted the record. If the
            // repository throws, an error is shown and the dialog stays open with its fields
            // intact, so the user can correct them and press OK again.
            this.recordStore.addRecord(newRecord);

            // Show a busy cursor while the main window is updated.
            this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

            // Let the main window show the new record.
            this.mainWindowManager.openNewRecord(newRecord);

            // Reset the cursor to normal.
            this.setCursor(Cursor.getDefaultCursor());
            // Hiding and disposing happen only after the record is stored and the main window
            // told, so the dialog closes only on success.
            this.setVisible(false);
            this.dispose();
        } catch (PwMinderException exception) {
            JOptionPane.showMessageDialog(this, AddModifyRecordDialogStrings.getString("ERROR_ADDING_RECORD_MESSAGE"),
                    AddModifyRecordDialogStrings.getString("ERROR_MESSAGE_TITLE"), JOptionPane.ERROR_MESSAGE);
            logger.error("Error adding Record", exception);
        }
    }


    /**
     * PwMinderException from the repository goes to the OK handler, which shows an error, logs it
     * and leaves the dialog open.
     */
    private void updateRecord() throws PwMinderException {
        // Replace the existing record in the repository with a new one built from the dialog fields.
        this.recordStore.deleteRecord(this.record);
        // The old record has already been removed from the repository, so it is kept in oldRecord
        // for restoring on failure; a new PasswordRecord is built rather than the old one being
        // edited.
        PasswordRecord oldRecord = this.record;
        this.record = new PasswordRecord();
        Category selectedCategory = (Category)this.getCategoryComboBox().getSelectedItem();
        logger.debug("selected Category: {}", selectedCategory.describe());
        String categoryName = selectedCategory.getName();
        // The creation time is carried over from the old record, while the modification time
        // becomes now.
        this.record.setCreated(oldRecord.getCreated());
        this.record.setModified(new Date());
        this.record.setCategoryName(categoryName);
        this.record.setName(this.getNameField().getText());
        this.record.setDescription(this.getDescriptionArea().getText());
        this.record.setLogin(this.getLoginField().getText());
        this.record.setPassword(this.getPasswordField().getText());
        this.record.setAccountNumber(this.getAccountNumberField().getText());
        this.record.setUrl(this.getUrlField().getText());
        this.record.setEmail(this.getEmailField().getText());
        this.record.setNotes(this.getNotesArea().getText());
        this.record.setSecurityQuestion(this.getSecurityQuestionArea().getText());
        this.record.setSecurityQuestionAnswer(this.getSecurityQuestionAnswerField().getText());
        if (this.getNoExpiryCheckBox().isSelected()) {
            this.record.setExpiry(null);
        } else {
            this.record.setExpiry(this.getExpiryDatePicker().convert().getDateWithDefaultZone());
        }
        this.record.setAutoLoginDelay(this.autoLoginDelay);
        this.record.setAutoLoginDataString(this.autoLoginSequence);

        // Update the record.
        try {
            // If adding the new record fails with a PwMinderException or any runtime exception,
            // the old record is added back, this.record is restored, and the failure is thrown
            // again wrapped in a PwMinderException naming the record.
            this.recordStore.addRecord(this.record);
        } catch (PwMinderException | RuntimeException exception) {
            // Put the original record back so that it is not lost.
            this.recordStore.addRecord(oldRecord);
            this.record = oldRecord;
            throw new PwMinderException("Error updating record " + oldRecord.getName(), exception);
        }

        // Update the favourites (if necessary).
        if (this.recordStore.isFavourite(oldRecord.getName()) && (!oldRecord.getName().equals(this.record.getName()))) {
            this.recordStore.removeFavourite(oldRecord.getName());
            this.recordStore.addFavourite(this.record.getName());
        }

        // Show a busy cursor while the main window is updated.
        this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

        // Update the main window.
        this.mainWindowManager.updateRecord(oldRecord, this.record);

        // Reset the cursor to normal.
        this.setCursor(Cursor.getDefaultCursor());

        // Close the dialog window.
        this.setVisible(false);
        // The dialog closes only after the repository and main window have been updated; any
        // earlier exception leaves it open.
        this.dispose();
    }


    //
    // Internal Classes
    //

    /**
     * Handle focus events from the text fields, text area checkbox, etc.
     */
    final class FocusHandler implements FocusListener {

        // Outer class reference.
        private AddModifyRecordDialog dialog;

        //
        // Constructors
        //

        /**
         * Default constructor
         */
        FocusHandler() {
            // Holds the enclosing dialog so the handler can reach its get-methods; the single
            // instance is created by the dialog's field initialiser.
            this.dialog = AddModifyRecordDialog.this;
        }

        //
        // Interface Implementations
        //

        /**
         * Handle a focus gained event.
         */
        public final void focusGained(final FocusEvent focusEvent) {
            logger.debug(focusEvent);
            // Gaining and losing focus both recompute the button, so its state catches up whenever
            // the user moves between the login, password and URL fields and the generate button.
            this.updateAutoLoginButtonState();
        }

        /**
         * Handle a focus lost event.
         */
        public final void focusLost(final FocusEvent focusEvent) {
            logger.debug(focusEvent);
            this.updateAutoLoginButtonState();
        }

        //
        // Private Methods
        //

        /**
         * Enable or disable the "Configure Auto-Login" button.
         */
        private void updateAutoLoginButtonState() {
            String login = this.dialog.getLoginField().getText();
            String password = this.dialog.getPasswordField().getText();
            String url = this.dialog.getUrlField().getText();
            // Enabled only when login, password and URL are all non-empty; login bob, password x
            // and an empty URL leave it disabled. The URL is not checked here; that happens when
            // the button is pressed.
            if ((login == null) || login.equals("") || (password == null) || password.equals("") || (url == null) || (url.equals(""))) {
                this.dialog.getAutoLoginButton().setEnabled(false);
            } else {
                this.dialog.getAutoLoginButton().setEnabled(true);
            }
        }
    }


    //
    // DocumentListener interface implementation
    //

    /**
     * Perform a GUI update based on the document being inserted/modified/cleared in a text field we are listening to.
     */
    public final void insertUpdate(final DocumentEvent documentEvent) {
        logger.debug(documentEvent);
        // Registered on the name and password documents; insertions, removals and attribute
        // changes all recompute the OK state.
        this.getOkButton().setEnabled(this.isRequiredInputFilled());
    }

    public final void removeUpdate(final DocumentEvent documentEvent) {
        logger.debug(documentEvent);
        this.getOkButton().setEnabled(this.isRequiredInputFilled());
    }

    public final void changedUpdate(final DocumentEvent documentEvent) {
        logger.debug(documentEvent);
        this.getOkButton().setEnabled(this.isRequiredInputFilled());
    }


    /**
     * Check if inputs required for adding/editing an account are filled.
     * Required fields are:
     * <ul>
     *     <li>Name</li>
     *     <li>Password</li>
     * </ul>
     * @return Returns the boolean '{@code true}' if all the required inputs are filled. Returns boolean '{@code false}'
     * otherwise.
     */
    private boolean isRequiredInputFilled() {
        boolean filled;
        // Both texts must be non-empty, and whitespace counts as content here; the stricter checks
        // are left to the validators that OK runs.
        filled = !(this.getNameField().getText().isEmpty()) && !(this.getPasswordField().getText().isEmpty());
        return filled;
    }

    final void triggerAutoLogin() {
        // A programmatic click on the auto-login button, so it takes the same path as a user
        // click: URL validation first, then the designer dialog.
        this.getAutoLoginButton().doClick();
    }
}
