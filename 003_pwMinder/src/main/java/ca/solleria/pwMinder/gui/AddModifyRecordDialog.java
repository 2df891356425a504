package ca.solleria.pwMinder.gui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.customComponents.textComponents.TextLimiter;
import ca.solleria.pwMinder.AppException;
import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.i18n.AddModifyRecordDialogStrings;
import ca.solleria.pwMinder.model.Category;
import ca.solleria.pwMinder.model.CategoryComparators;
import ca.solleria.pwMinder.model.PasswordRecord;
import ca.solleria.pwMinder.model.PasswordScorer;
import ca.solleria.pwMinder.model.Repository;

import com.jidesoft.hints.ListDataIntelliHints;
import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JTextFieldDateEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.prefs.BackingStoreException;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The AddModifyRecordDialog is the dialog used for both adding a new password record and for modifying an existing password record.
 * 
 */
@SuppressWarnings("serial")
public final class AddModifyRecordDialog extends JDialog implements DocumentListener {

    /** The logger. */
    private static final Logger logger = LogManager.getLogger(AddModifyRecordDialog.class);

    //--------------------------------------------
    // Member Variables
    //--------------------------------------------

    /** the case when we are modifying an existing record or creating a new one */
    private int mode = Mode.MODIFY;

    /** Focus handler - used to update security related buttons, as needed, with focus changes */
    private FocusHandler focusHandler = new FocusHandler();

    /** listener used to update the password repository when records are edited or removed */
    private RepositoryController listener = null;

    /** the encrypted password record store */
    private Repository recordStore = null;

    /** the main application window */
    private MainWindow mainWindow = null;

    /** the category we are adding a record to (in the case of Mode.ADD) */
    private Category category = null;

    /** the password record we are modifying (in the case of Mode.MODIFY) */
    private PasswordRecord record = null;

    /** the original record name, in case it is changed during the modify operation;
     * needed to validate whether a new name for an existing record is valid or not. */
    private String originalName = null;

    /** content pane for the add/modify record dialog */
    private JPanel inputPanel = null;

    /** label for the name field */
    private JLabel nameLabel = null;

    /** the name field */
    private JTextField nameField = null;

    /** the category label */
    private JLabel categoryLabel = null;

    /** category combo box */
    private JComboBox<Object> categoryComboBox = null;

    /** label for the description field */
    private JLabel descriptionLabel = null;

    /** description field */
    private JTextArea descriptionArea = null;

    /** description field scroll pane */
    private JScrollPane descriptionScrollPane = null;

    /** generic login label */
    private JLabel loginLabel = null;

    /** generic login field */
    private JTextField loginField = null;

    /** label for the password field */
    private JLabel passwordLabel = null;

    /** the password field */
    private JTextField passwordField = null;

    /** password strength label */
    private JLabel passwordStrengthLabel;

    /** bar to indicate the strength of the current password */
    private JProgressBar passwordStrengthBar;

    /** password strength scorer, evaluates and scores passwords */
    private PasswordScorer passwordStrength = new PasswordScorer("");

    /** button to launch the password generator */
    private JButton generateButton = null;

    /** account number label */
    private JLabel accountNumberLabel = null;

    /** the account number field */
    private JTextField accountNumberField = null;

    /** URL associated with this account */
    private JLabel urlLabel = null;

    /** the URL text field */
    private JTextField urlField = null;

    /** auto login sequence string label */
    private JLabel autoLoginSequenceLabel;

    /** auto login sequence field */
    private EnhancedJTextField autoLoginSequenceField;

    /** auto login sequence config button */
    private JButton autoLoginButton;

    /** label for the email field */
    private JLabel emailLabel = null;

    /** the email field */
    private JTextField emailField = null;

    /** record login expiry date label */
    private JLabel expiryLabel = null;

    /** expiry date chooser */
    private JDateChooser expiryDateChooser = null;

    /** OK button */
    private JButton okButton = null;

    /** Cancel button */
    private JButton cancelButton = null;

    /** "No Login Expiry" checkbox used to enabled/disable the expiry field */
    private JCheckBox noExpiryCheckBox = null;

    /** the security question answer field */
    private JTextField securityQuestionAnswerField = null;

    /** security question ScrollPane */
    private JScrollPane securityQuestionScrollPane = null;

    /** security question TextArea */
    private JTextArea securityQuestionArea = null;

    /** security question label */
    private JLabel securityQuestionLabel = null;

    /** security question answer label */
    private JLabel securityQuestionAnswerLabel = null;

    /** notes label */
    private JLabel notesLabel = null;

    /** notes scroll pane */
    private JScrollPane notesScrollPane = null;

    /** notes text area */
    private JTextArea notesArea = null;

    /** The auto login sequence */
    private String autoLoginSequence = "";

    /** The delay, in seconds, prior to performing the auto login sequence */
    private int delay = 10;

    //---------------------------------------------------
    // Constructor/Initialization
    //---------------------------------------------------

    /**
     * Instantiates a new add modify record dialog.
     * Used to modify an existing password record.
     * 
     * @param parent the parent frame
     * @param mode add/modify flag
     * @param listener the listener used to update the repository from this dialog
     * @param record the password record being modified
     */
    public AddModifyRecordDialog(final Frame parent, final int mode, final RepositoryController listener, final PasswordRecord record) {
        super(parent);
        this.mode = mode;
        // The parent must be a MainWindow, or the cast throws ClassCastException. The repository
        // is taken from it.
        mainWindow = (MainWindow)parent;
        this.listener = listener;
        recordStore = mainWindow.getRepository();
        this.record = record;
        // record must be non-null here. Its name is kept so that validateName can tell an
        // unchanged name from a rename.
        originalName = this.record.getName();
        // mode, record and category are all set before initialize, which branches on them.
        initialize();
    }

    /**
     * Instantiates a new add modify record dialog.
     * Used to add a new record to an existing category.
     * 
     * @param parent the parent frame
     * @param mode add/modify flag
     * @param listener the listener used to update the repository from this dialog
     * @param category the category associate with the new record
     */
    public AddModifyRecordDialog(final Frame parent, final int mode, final RepositoryController listener, final Category category) {
        super(parent);
        mainWindow = (MainWindow)parent;
        this.mode = mode;
        this.listener = listener;
        recordStore = mainWindow.getRepository();
        // In this constructor record and originalName stay null, so code reached in ADD mode must
        // not dereference record.
        this.category = category;
        initialize();
    }

    /**
     * Initializes the GUI.
     */
    private void initialize() {
        try {
            setName("AddModifyRecordDialog");
            if (mode == Mode.ADD) {
                setTitle(AddModifyRecordDialogStrings.localize("DIALOG_ADD_TITLE"));
                setIconImage(Icons.getLockAddImage());
                // The combo box is not editable, so it selects the category only when it equals
                // one in its list. Otherwise the first sorted category stays selected.
                if (category != null) getCategoryComboBox().setSelectedItem(category);
            }
            else if (mode == Mode.MODIFY) {
                setTitle(String.format(AddModifyRecordDialogStrings.localize("DIALOG_MODIFY_TITLE"), record.getName()));
                setIconImage(Icons.getLockEditImage());

                // getParentCategory runs first. If it throws, none of the fields below are filled,
                // and after the error message the dialog is laid out with empty fields.
                try {
                    // get the parent category of the record object
                    final Category parentCategory = recordStore.getParentCategory(record);

                    // populate the fields based on the passed in record
                    getNameField().setText(record.getName());
                    // If the parent category is not among the listed categories, the selection
                    // stays on the first entry.
                    getCategoryComboBox().setSelectedItem(parentCategory);
                    getDescriptionArea().setText(record.getDescription());
                    getLoginField().setText(record.getLogin());
                    getPasswordField().setText(record.getPassword());
                    getAccountNumberField().setText(record.getAccountNumber());
                    getUrlField().setText(record.getUrl());

                    // The summary is shown only for records with auto-login enabled, but the delay
                    // and sequence are copied below in every case, so saving keeps them. A delay
                    // of 10 with sequence S reads "[delay=10] [S]".
                    if (record.isAutoLoginEnabled()) {
                        // put the auto-login data string in the read-only text field and the tool tip
                        final String autoLoginText = String.format("[delay=%s] [%s]", Integer.valueOf(record.getAutoLoginDelay()), record.getDataString());
                        getAutoLoginSequenceField().setText(autoLoginText);
                        getAutoLoginSequenceField().setToolTipText(autoLoginText);
                    }
                    getEmailField().setText(record.getEmail());
                    getNotesArea().setText(record.getNotes());
                    getSecurityQuestionArea().setText(record.getSecurityQuestion());
                    getSecurityQuestionAnswerField().setText(record.getSecurityAnswer());

                    logger.debug("Expiry: {}", record.getExpiry());
                    // expiry field editing
                    if (record.getExpiry() == null) {
                        // The box is already checked when it is created, so setting it again fires
                        // no change event. The chooser is therefore disabled here directly rather
                        // than through the listener.
                        getNoExpiryCheckBox().setSelected(true);
                        getExpiryDateChooser().setEnabled(false);
                    }
                    else {
                        // Unchecking the box fires its change listener, which enables the date
                        // chooser, so this branch needs no explicit setEnabled(true). The chooser
                        // must be enabled this way before its date can be edited.
                        getNoExpiryCheckBox().setSelected(false);
                        getExpiryDateChooser().setDate(record.getExpiry());
                    }

                    // keep a copy of the auto login configuration
                    this.delay = record.getAutoLoginDelay();
                    this.autoLoginSequence = record.getDataString();

                }
                catch (final AppException exception) {
                    // Error opening the record from the repository file
                    JOptionPane.showMessageDialog(this, AddModifyRecordDialogStrings.localize("OPEN_RECORD_ERROR_MESSAGE"), AddModifyRecordDialogStrings.localize("ERROR_MESSAGE_TITLE"), JOptionPane.ERROR_MESSAGE);
                    logger.error("An error occurred while opening the record: {}", record, exception);
                }
            }
            // The dialog is application-modal, so a caller's setVisible(true) blocks until the
            // dialog is hidden or disposed.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Closing the window behaves like Cancel: nothing is written to the repository.
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            // layout the components and finish/size the dialog

            // MigLayout: "insets dialog" sets the border around the outside of the dialog, the
            // column constraint sets the minimum width of the dialog (625px); the input panel
            // grows to fill the dialog and the buttons keep their size.
            final MigLayout contentPaneLayout = new MigLayout("insets dialog, fillx", "[625:n:n, grow, fill]", "[grow, fill]unrelated[]");
            getContentPane().setLayout(contentPaneLayout);
            getContentPane().add(getInputPanel(), "cell 0 0");
            // "tag ok" and "tag cancel" let MigLayout order the two buttons by platform
            // convention, and "sg 1" gives both the same size.
            getContentPane().add(getOkButton(), "cell 0 1, tag ok, grow 0 0, sg 1");
            getContentPane().add(getCancelButton(), "cell 0 1, tag cancel, grow 0 0, sg 1");

            // pack must come before the next two calls. Centering needs the final size, and the
            // minimum size is taken from the packed preferred size, so the dialog cannot be shrunk
            // below it.
            pack();

            setLocationRelativeTo(getOwner());
            setMinimumSize(getPreferredSize());

            // set the default button
            getRootPane().setDefaultButton(okButton);
        }
        catch (final Exception exception) {
            // Any failure while building the dialog is only logged, so the dialog may then be
            // shown partly built.
            logger.error(exception);
        }
    }

    //-------------------------------------------
    // Component Getter(s)
    //-------------------------------------------

    /**
     * Gets the input panel.
     * 
     * @return the panel used to hold the input data for the password record.
     */
    private JPanel getInputPanel() {
        if (inputPanel == null) {
            try {
                // MigLayout: labels aligned right, growing input columns, button column last
                inputPanel = new JPanel();
                inputPanel.setName("inputPanel");
                final String title;
                if (mode == Mode.ADD) title = AddModifyRecordDialogStrings.localize("ADD_RECORD_PANEL_TITLE");
                else title = AddModifyRecordDialogStrings.localize("MODIFY_RECORD_PANEL_TITLE");

                inputPanel.setBorder(AppUtils.createTitledBorder(title));

                // Five columns: labels, the main input, a second label, a second input and
                // buttons. For example, "cell 1 2 3 1" places a field in column 1 spanning columns
                // 1 to 3, leaving column 4 for a button. Rows 0 to 12 each hold one label and
                // field, and only rows 1, 8 and 9 take extra height, with weights 40, 30 and 30.
                // "u" is MigLayout's unrelated gap.
                final MigLayout inputLayout = new MigLayout("fillx", "[right][pref+200,grow,fill]u[][grow,fill]u[]", "[]u[grow 40,fill]u[]u[]u[]u[]u[]u[]u[grow 30,fill]u[grow 30,fill]u[]u[][]");

                inputPanel.setLayout(inputLayout);

                // name field/label
                if (nameLabel == null) {
                    nameLabel = new JLabel();
                    nameLabel.setText(AddModifyRecordDialogStrings.localize("NAME_LABEL"));
                    nameLabel.setName("nameLabel");
                }
                inputPanel.add(nameLabel, "cell 0 0");
                // The field keeps its preferred size as its minimum and is capped at 250 pixels.
                inputPanel.add(getNameField(), "cell 1 0, growx, width pref:n:250");

                // category combobox/label
                if (categoryLabel == null) {
                    categoryLabel = new JLabel();
                    categoryLabel.setText(AddModifyRecordDialogStrings.localize("CATEOGORY_LABEL"));
                    categoryLabel.setName("categoryLabel");
                }
                inputPanel.add(categoryLabel, "cell 2 0, align right");
                // The minimum width is the combo box's preferred width plus 5 pixels.
                inputPanel.add(getCategoryComboBox(), "cell 3 0, spanx 2, growx, width pref+5:n:n");

                // description fields/label
                if (descriptionLabel == null) {
                    descriptionLabel = new JLabel();
                    descriptionLabel.setText(AddModifyRecordDialogStrings.localize("DESCRIPTION_LABEL"));
                    descriptionLabel.setName("descriptionLabel");
                }
                inputPanel.add(descriptionLabel, "cell 0 1, growy 0, top");
                inputPanel.add(getDescriptionScrollPane(), "cell 1 1, spanx 4");

                // login field/label
                if (loginLabel == null) {
                    loginLabel = new JLabel();
                    loginLabel.setText(AddModifyRecordDialogStrings.localize("LOGIN_LABEL"));
                    loginLabel.setName("loginLabel");
                }
                inputPanel.add(loginLabel, "cell 0 2");
                inputPanel.add(getLoginField(), "cell 1 2 3 1");

                // password field/label
                if (passwordLabel == null) {
                    passwordLabel = new JLabel();
                    passwordLabel.setText(AddModifyRecordDialogStrings.localize("PASSWORD_LABEL"));
                    passwordLabel.setName("passwordLabel");
                }
                inputPanel.add(passwordLabel, "cell 0 3");
                inputPanel.add(getPasswordField(), "cell 1 3, spanx 3");
                // Size group 1 in this panel ties the generate and auto-login buttons to the same
                // size. Size groups belong to one layout, so this group is separate from the "sg
                // 1" on the dialog buttons.
                inputPanel.add(getGenerateButton(), "cell 4 3, sg 1");

                // password strength indicator label
                if (passwordStrengthLabel == null) {
                    passwordStrengthLabel = new JLabel(AddModifyRecordDialogStrings.localize("PASSWORD_STRENGTH_LABEL"));
                    passwordStrengthLabel.setName("passwordStrengthLabel");
                }

                inputPanel.add(passwordStrengthLabel, "cell 0 4");
                inputPanel.add(getPasswordStrengthBar(), "cell 1 4");

                // account number field/label
                if (accountNumberLabel == null) {
                    accountNumberLabel = new JLabel();
                    accountNumberLabel.setText(AddModifyRecordDialogStrings.localize("ACCOUNT_NUMBER_LABEL"));
                    accountNumberLabel.setName("accountNumberLabel");
                }
                inputPanel.add(accountNumberLabel, "cell 0 5");
                inputPanel.add(getAccountNumberField(), "cell 1 5 3 1");

                // URL Field/Label
                if (urlLabel == null) {
                    urlLabel = new JLabel();
                    urlLabel.setText(AddModifyRecordDialogStrings.localize("URL_LABEL"));
                    urlLabel.setName("urlLabel");
                }

                inputPanel.add(urlLabel, "cell 0 6");
                inputPanel.add(getUrlField(), "cell 1 6 3 1");

                // auto login config button / sequence string
                inputPanel.add(getAutoLoginButton(), "cell 4 7,sizegroupx 1,sizegroupy 1");

                // auto-login sequence label/field
                if (autoLoginSequenceLabel == null) {
                    autoLoginSequenceLabel = new JLabel(AddModifyRecordDialogStrings.localize("AUTO_LOGIN_SEQUENCE_LABEL"));
                    autoLoginSequenceLabel.setName("autoLoginSequenceLabel");
                }

                inputPanel.add(autoLoginSequenceLabel, "cell 0 7,alignx trailing");
                inputPanel.add(getAutoLoginSequenceField(), "cell 1 7 3 1");

                // email field/label
                if (emailLabel == null) {
                    emailLabel = new JLabel();
                    emailLabel.setText(AddModifyRecordDialogStrings.localize("EMAIL_LABEL"));
                    emailLabel.setName("emailLabel");
                }
                inputPanel.add(emailLabel, "cell 0 8");
                inputPanel.add(getEmailField(), "cell 1 8 3 1");

                // notes field/label
                if (notesLabel == null) {
                    notesLabel = new JLabel();
                    notesLabel.setName("notesLabel");
                    notesLabel.setText(AddModifyRecordDialogStrings.localize("NOTES_LABEL"));
                }

                inputPanel.add(notesLabel, "cell 0 9,growy 0,aligny top");
                inputPanel.add(getNotesScrollPane(), "cell 1 9, spanx 4");

                // security question field/label
                if (securityQuestionLabel == null) {
                    securityQuestionLabel = new JLabel();
                    securityQuestionLabel.setName("securityQuestionLabel");
                    securityQuestionLabel.setText(AddModifyRecordDialogStrings.localize("SECURITY_QUESTION_LABEL"));
                }

                inputPanel.add(securityQuestionLabel, "cell 0 10,growy 0,aligny top");
                inputPanel.add(getSecurityQuestionScrollPane(), "cell 1 10, spanx 4");

                // security question answer field/label
                if (securityQuestionAnswerLabel == null) {
                    securityQuestionAnswerLabel = new JLabel();
                    securityQuestionAnswerLabel.setName("securityQuestionAnswerLabel");
                    securityQuestionAnswerLabel.setText(AddModifyRecordDialogStrings.localize("SECURITY_QUESTION_ANSWER_LABEL"));
                }

                inputPanel.add(securityQuestionAnswerLabel, "cell 0 11");
                inputPanel.add(getSecurityQuestionAnswerField(), "cell 1 11, spanx 3");

                // expiry field/label
                if (expiryLabel == null) {
                    expiryLabel = new JLabel();
                    expiryLabel.setText(AddModifyRecordDialogStrings.localize("EXPIRY_LABEL"));
                    expiryLabel.setName("expiryLabel");
                }
                inputPanel.add(expiryLabel, "cell 0 12");
                inputPanel.add(getExpiryDateChooser(), "cell 1 12 3 1");
                inputPanel.add(getNoExpiryCheckBox(), "cell 4 12");
            }
            catch (final Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return inputPanel;
    }

    /**
     * Gets the record name field.
     * 
     * @return the record name field
     */
    private JTextField getNameField() {
        if (nameField == null) {
            try {
                nameField = new EnhancedJTextField(50, true, true);
                nameField.setName("nameTextField");
                if (AppUtils.isQuaquaLookAndFeel()) nameField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                nameField.setToolTipText(AddModifyRecordDialogStrings.localize("NAME_FIELD_TOOLTIP"));
                nameField.getDocument().addDocumentListener(this);
            }
            catch (final Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return nameField;
    }

    /**
     * Gets the category combo box.
     * 
     * @return the category combo box
     */
    private JComboBox<Object> getCategoryComboBox() {
        if (categoryComboBox == null) {
            try {

                // initialize available categories; sort categories
                final List<Category> categoryList = recordStore.getCategories(false);
                Collections.sort(categoryList, CategoryComparators.ASCENDING_BY_NAME);
                // The list is sorted by name before it becomes the model, so the combo box shows
                // categories alphabetically. DefaultComboBoxModel selects the first entry when the
                // list is non-empty.
                final DefaultComboBoxModel<Object> comboModel = new DefaultComboBoxModel<Object>(categoryList.toArray());
                categoryComboBox = new JComboBox<Object>(comboModel);
                categoryComboBox.setName("categoryComboBox");
                categoryComboBox.setToolTipText(AddModifyRecordDialogStrings.localize("CATEGORY_COMOBOX_TOOLTIP"));
                // Up to five categories show before the popup scrolls.
                categoryComboBox.setMaximumRowCount(5);

                // use custom renderer to display category description in tool tip
                categoryComboBox.setRenderer(new CategoryCellRenderer());
            }
            catch (final Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return categoryComboBox;
    }

    /**
     * Gets the description scroll pane.
     * 
     * @return the description scroll pane
     */
    private JScrollPane getDescriptionScrollPane() {
        if (descriptionScrollPane == null) {
            try {
                descriptionScrollPane = new JScrollPane();
                descriptionScrollPane.setName("descriptionSrollPane");
                descriptionScrollPane.setViewportView(getDescriptionArea());
            }
            catch (final Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }

        return descriptionScrollPane;
    }

    /**
     * Gets the description area.
     * 
     * @return the description area
     */
    private JTextArea getDescriptionArea() {
        if (descriptionArea == null) {
            try {
                // enable right click functionality, set text limit to 150 characters
                final RightClickHandler rightClickHandler = new RightClickHandler();
                final TextLimiter descriptionFieldLimiter = new TextLimiter(150, false);

                descriptionArea = new JTextArea();
                descriptionArea.setName("descriptionTextArea");
                // The Quaqua popup is turned off only under that look and feel; the right-click
                // menu comes from the RightClickHandler added below.
                if (AppUtils.isQuaquaLookAndFeel()) descriptionArea.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                descriptionArea.setRows(3);
                descriptionArea.addMouseListener(rightClickHandler);
                descriptionArea.setToolTipText(AddModifyRecordDialogStrings.localize("DESCRIPTION_TOOLTIP"));
                descriptionArea.setLineWrap(true);
                descriptionArea.setWrapStyleWord(true);

                descriptionArea.setFont(getNameField().getFont());

                // setDocument swaps in the length-limited document. A DocumentListener attached to
                // the previous document does not carry over, so any listener must be added after
                // this call.
                descriptionArea.setDocument(descriptionFieldLimiter);

                descriptionArea.addKeyListener(new KeyListener() {
                    public final void keyPressed(final KeyEvent event) {
                        final int keyCode = event.getKeyCode();
                        final boolean shiftDown = event.isShiftDown();
                        logger.debug("key code: {}", Integer.valueOf(keyCode));
                        logger.debug("is shift down: " + shiftDown);
                        // A JTextArea handles Tab itself rather than as focus traversal. Consuming
                        // the key and moving focus lets Tab and Shift+Tab leave the area the same
                        // way they leave the single-line fields.
                        if (!shiftDown && keyCode == KeyEvent.VK_TAB) {
                            logger.debug("Tab key pressed; so transferring focus");
                            event.consume();
                            getDescriptionArea().transferFocus();
                        }
                        else if (shiftDown && keyCode == KeyEvent.VK_TAB) {
                            logger.debug("Shift + Tab key pressed; so transferring focus");
                            event.consume();
                            getDescriptionArea().transferFocusBackward();
                        }
                    }

                    public final void keyReleased(final KeyEvent event) {
                    }

                    public final void keyTyped(final KeyEvent event) {
                    }
                });
            }
            catch (final Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return descriptionArea;
    }

    /**
     * Gets the login field.
     * 
     * @return the login id field
     */
    private JTextField getLoginField() {
        if (loginField == null) {
            try {
                loginField = new EnhancedJTextField(50, true, false);
                loginField.setName("loginTextField");
                if (AppUtils.isQuaquaLookAndFeel()) loginField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                loginField.setToolTipText(AddModifyRecordDialogStrings.localize("LOGIN_TOOLTIP"));

                // add a focus listener for each field that determines if the auto-login button should
                // be enabled. We only enable this button when all three fields (login, password, and URL)
                // contain text, otherwise disabling the button.
                loginField.addFocusListener(focusHandler);

                // attach intelli-hints to the login field.
                final ListDataIntelliHints<String> recordLogins =
                        new ListDataIntelliHints<String>(
                                loginField,
                                recordStore.getRecordLogins()
                        );
                // Suggestions are drawn from the logins already in the repository and matched
                // regardless of case.
                recordLogins.setCaseSensitive(false);
            }
            catch (final Exception exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return loginField;
    }

    /**
     * Returns the password text field.
     * 
     * @return the password text field
     */
    private JTextField getPasswordField() {
        if (passwordField == null) {
            passwordField = new EnhancedJTextField(50, true, true);
            passwordField.setName("passwordTextField");
            if (AppUtils.isQuaquaLookAndFeel()) passwordField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            // The text is set before any listener is attached, so construction fires no document
            // events and the strength bar keeps its initial zero state.
            passwordField.setText("");
            passwordField.setToolTipText(AddModifyRecordDialogStrings.localize("PASSWORD_TOOLTIP"));

            // use a fixed width font, slightly larger than the default
            Font font = passwordField.getFont();
            // The size grows by two points, so a 12-point default becomes a 14-point fixed-width
            // font.
            font = new Font(Font.MONOSPACED, Font.PLAIN, font.getSize() + 2);
            passwordField.setFont(font);

            // add a focus listener for each field that determines if the auto-login button should
            // be enabled. We only enable this button when all three fields (login, password, and URL)
            // contain text, otherwise disabling the button.
            passwordField.addFocusListener(focusHandler);

            // listen for document events to update the OK button enabled state
            passwordField.getDocument().addDocumentListener(this);

            // update the password strength bar whenever the password changes
            passwordField.getDocument().addDocumentListener(new DocumentListener() {
                public final void removeUpdate(final DocumentEvent event) {
                    logger.debug("inside removeUpdate()");
                    handlePasswordChanged();
                }

                public final void insertUpdate(final DocumentEvent event) {
                    logger.debug("inside insertUpdate()");
                    handlePasswordChanged();
                }

                // Attribute-only changes leave the text unchanged, so only inserts and removals
                // rescore the password.
                public final void changedUpdate(final DocumentEvent event) {
                    logger.debug("inside changeUpdate()");
                }
            });
        }
        return passwordField;
    }

    /**
     * Gets the password strength bar.
     * 
     * @return the password strength bar
     */
    private JProgressBar getPasswordStrengthBar() {
        if (passwordStrengthBar == null) {
            passwordStrengthBar = new JProgressBar();

            // set the border and initial password strength
            passwordStrengthBar.setBorder(new LineBorder(new Color(0, 0, 0)));
            // The initial label shows score 0 with the level-0 description, matching an empty
            // password before any edit.
            final String text = String.format("%s (%s)", Integer.valueOf(0), PasswordScorer.describeLevel(0));
            passwordStrengthBar.setString(text);
            passwordStrengthBar.setStringPainted(true);
            passwordStrengthBar.setValue(0);
            passwordStrengthBar.setName("passwordStrengthProgressBar");
        }
        return passwordStrengthBar;
    }

    /**
     * Gets the generate button.
     * 
     * @return the password generator button
     */
    private JButton getGenerateButton() {
        if (generateButton == null) {
            try {
                generateButton = new JButton();
                generateButton.setText(AddModifyRecordDialogStrings.localize("GENERATE_BUTTON"));
                generateButton.setName("generateButton");
                // The focus handler rechecks the auto-login button whenever focus reaches or
                // leaves this button, for example after a password has been generated.
                generateButton.addFocusListener(focusHandler);
                generateButton.addActionListener(new ActionListener() {
                    public final void actionPerformed(final ActionEvent event) {
                        logger.debug(event);
                        // The generator gets the password field as its target. Any text placed
                        // there passes through the field's document listeners, which updates the
                        // strength bar and the OK button.
                        final PasswordGeneratorDialog generatorDialog = new PasswordGeneratorDialog(AddModifyRecordDialog.this, true, getPasswordField());
                        generatorDialog.setTargetField(getPasswordField());
                        generatorDialog.setLocationRelativeTo(generatorDialog.getParent());
                        generatorDialog.setVisible(true);
                    }
                });
            }
            catch (final Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return generateButton;
    }

    /**
     * Gets the account number field.
     * 
     * @return the account number field
     */
    private JTextField getAccountNumberField() {
        if (accountNumberField == null) {
            try {
                accountNumberField = new EnhancedJTextField(30, true);
                accountNumberField.setName("accountNumberTextField");
                if (AppUtils.isQuaquaLookAndFeel()) accountNumberField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                accountNumberField.setToolTipText(AddModifyRecordDialogStrings.localize("ACCOUNT_NUMBER_TOOLTIP"));
            }
            catch (final Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return accountNumberField;
    }

    /**
     * Gets the auto-login sequence field.
     * 
     * @return the auto-login sequence text field
     */
    private EnhancedJTextField getAutoLoginSequenceField() {
        if (autoLoginSequenceField == null) {
            autoLoginSequenceField = new EnhancedJTextField();
            // The field is read-only and disabled. It is filled only from the record in initialize
            // or from the result of the auto-login dialog.
            autoLoginSequenceField.setEditable(false);
            autoLoginSequenceField.setEnabled(false);
            autoLoginSequenceField.setRightClickFunctionality(true);
            autoLoginSequenceField.setName("autoLoginSequenceTextField");
            if (AppUtils.isQuaquaLookAndFeel()) {
                autoLoginSequenceField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return autoLoginSequenceField;
    }

    /**
     * Gets the url field.
     * 
     * @return the URL field
     */
    private JTextField getUrlField() {
        if (urlField == null) {
            try {
                urlField = new EnhancedJTextField(320, true);
                urlField.setName("urlTextField");
                if (AppUtils.isQuaquaLookAndFeel()) urlField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                urlField.setToolTipText(AddModifyRecordDialogStrings.localize("URL_TOOLTIP"));
                urlField.addFocusListener(focusHandler);
            }
            catch (final Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return urlField;
    }

    /**
     * Gets the auto login config button.
     * 
     * @return the auto login config button
     */
    private JButton getAutoLoginButton() {
        if (autoLoginButton == null) {
            autoLoginButton = new JButton();
            autoLoginButton.setText(AddModifyRecordDialogStrings.localize("CONFIGURE_AUTOLOGIN_BUTTON"));
            autoLoginButton.setName("autoLoginButton");
            autoLoginButton.setToolTipText(AddModifyRecordDialogStrings.localize("CONFIGURE_AUTOLOGIN_TOOLTIP"));

            // disable/enable based on if any of the required auto-login fields are empty or not
            if (mode == Mode.ADD || record.getUrl() == null || record.getUrl().equals("") || record.getLogin() == null || record.getLogin().equals("") || record.getPassword() == null || record.getPassword().equals("")) autoLoginButton.setEnabled(false);
            autoLoginButton.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent event) {
                    // display the Auto-Login configuration dialog
                    logger.debug(event);
                    if (validateUrl()) {
                        // pass in the current user id, password, and URL fields
                        final AutoLoginDialog autoLoginDialog = new AutoLoginDialog(AddModifyRecordDialog.this, loginField.getText(), getPasswordField().getText(), urlField.getText(), autoLoginSequence, delay);

                        autoLoginDialog.setVisible(true);

                        // check the result: 0 is OK, 2 is Cancel
                        final int result = autoLoginDialog.getResult();
                        // Any result other than 0 leaves the stored sequence, the delay and the
                        // URL field unchanged.
                        if (result == JOptionPane.OK_OPTION) {
                            logger.debug("OK pressed.");
                            autoLoginSequence = autoLoginDialog.getLoginSequence();
                            delay = autoLoginDialog.getDelay();

                            // if the URL field has changed, then update it
                            getUrlField().setText(autoLoginDialog.getUrl());

                            // put the auto-login data string in the read-only text field and the tool tip
                            final String text = String.format("[delay=%s] [%s]", Integer.valueOf(delay), autoLoginSequence);
                            getAutoLoginSequenceField().setText(text);
                            getAutoLoginSequenceField().setToolTipText(text);
                        }
                        else if (result == JOptionPane.CANCEL_OPTION) {
                            logger.debug("Cancel pressed.");
                        }
                    }
                }
            });
        }
        return autoLoginButton;
    }

    /**
     * Gets the email field.
     * 
     * @return the email field
     */
    private JTextField getEmailField() {
        if (emailField == null) {
            try {
                emailField = new EnhancedJTextField(320, true);
                emailField.setName("emailTextField");
                if (AppUtils.isQuaquaLookAndFeel()) emailField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                emailField.setToolTipText(AddModifyRecordDialogStrings.localize("EMAIL_TOOLTIP"));
            }
            catch (final Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return emailField;
    }

    /**
     * Gets the notes scroll pane.
     * 
     * @return the notes scroll pane
     */
    private JScrollPane getNotesScrollPane() {
        try {
            if (notesScrollPane == null) {
                notesScrollPane = new JScrollPane();
                notesScrollPane.setViewportView(getNotesArea());
                notesScrollPane.setName("notesScrollPane");
            }
        }
        catch (final Throwable exception) {
            logger.error("Error generating GUI", exception);
        }
        return notesScrollPane;
    }

    /**
     * Gets the notes area.
     * 
     * @return the notes area
     */
    private JTextArea getNotesArea() {
        try {
            if (notesArea == null) {
                // enable right click functionality, set text limit to 250 characters
                final RightClickHandler rightClickHandler = new RightClickHandler();
                final TextLimiter notesFieldLimiter = new TextLimiter(250, false);

                notesArea = new JTextArea();
                notesArea.setName("notesTextArea");
                if (AppUtils.isQuaquaLookAndFeel()) notesArea.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                notesArea.setRows(3);
                notesArea.addMouseListener(rightClickHandler);
                notesArea.setToolTipText(AddModifyRecordDialogStrings.localize("NOTES_TOOLTIP"));
                notesArea.setLineWrap(true);
                notesArea.setWrapStyleWord(true);
                // nameField is read directly rather than through getNameField(), so the name field
                // must already exist when the notes area is created. getInputPanel creates it
                // first, and so does the MODIFY branch of initialize.
                notesArea.setFont(nameField.getFont());
                notesArea.setDocument(notesFieldLimiter);
                notesArea.addKeyListener(new KeyListener() {
                    public final void keyPressed(final KeyEvent event) {
                        final int keyCode = event.getKeyCode();
                        final boolean shiftDown = event.isShiftDown();
                        logger.debug("key code: {}", Integer.valueOf(keyCode));
                        logger.debug("is shift down: {}", Boolean.valueOf(shiftDown));
                        // Same Tab and Shift+Tab handling as the description area.
                        if (!shiftDown && keyCode == KeyEvent.VK_TAB) {
                            logger.debug("Tab key pressed; so transferring focus");
                            event.consume();
                            getNotesArea().transferFocus();
                        }
                        else if (shiftDown && keyCode == KeyEvent.VK_TAB) {
                            logger.debug("Shift + Tab key pressed; so transferring focus");
                            event.consume();
                            getNotesArea().transferFocusBackward();
                        }
                    }

                    public final void keyReleased(final KeyEvent event) {
                    }

                    public final void keyTyped(final KeyEvent event) {
                    }
                });
            }
        }
        catch (final Throwable exception) {
            logger.error("Error generating GUI", exception);
        }
        return notesArea;
    }

    /**
     * Gets the security question scroll pane.
     * 
     * @return the security question scroll pane
     */
    private JScrollPane getSecurityQuestionScrollPane() {
        try {
            if (securityQuestionScrollPane == null) {
                securityQuestionScrollPane = new JScrollPane();
                securityQuestionScrollPane.setName("securityQuestionScrollPane");
                securityQuestionScrollPane.setViewportView(getSecurityQuestionArea());
            }
        }
        catch (final Throwable exception) {
            logger.error("Error generating GUI", exception);
        }
        return securityQuestionScrollPane;
    }

    /**
     * Gets the security question area.
     * 
     * @return the security question area
     */
    private JTextArea getSecurityQuestionArea() {
        try {
            if (securityQuestionArea == null) {
                // enable right click functionality, set text limit to 150 characters
                final RightClickHandler rightClickHandler = new RightClickHandler();
                final TextLimiter securityQuestionFieldLimiter = new TextLimiter(150, false);

                securityQuestionArea = new JTextArea();
                securityQuestionArea.setFont(getNameField().getFont());
                securityQuestionArea.addMouseListener(rightClickHandler);
                securityQuestionArea.setName("securityQuestionTextArea");
                if (AppUtils.isQuaquaLookAndFeel()) securityQuestionArea.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                securityQuestionArea.setRows(2);
                securityQuestionArea.setToolTipText(AddModifyRecordDialogStrings.localize("SECURITY_QUESTION_TOOLTIP"));
                securityQuestionArea.setLineWrap(true);
                securityQuestionArea.setWrapStyleWord(true);
                securityQuestionArea.setDocument(securityQuestionFieldLimiter);

                securityQuestionArea.addKeyListener(new KeyListener() {
                    public final void keyPressed(final KeyEvent event) {
                        final int keyCode = event.getKeyCode();
                        final boolean shiftDown = event.isShiftDown();
                        logger.debug("key code: {}", Integer.valueOf(keyCode));
                        logger.debug("is shift down: {}", Boolean.valueOf(shiftDown));
                        // Same Tab and Shift+Tab handling as the description area.
                        if (!shiftDown && keyCode == KeyEvent.VK_TAB) {
                            logger.debug("Tab key pressed; so transferring focus");
                            event.consume();
                            getSecurityQuestionArea().transferFocus();
                        }
                        else if (shiftDown && keyCode == KeyEvent.VK_TAB) {
                            logger.debug("Shift + Tab key pressed; so transferring focus");
                            event.consume();
                            getSecurityQuestionArea().transferFocusBackward();
                        }
                    }

                    public final void keyReleased(final KeyEvent event) {
                    }

                    public final void keyTyped(final KeyEvent event) {
                    }
                });
            }
        }
        catch (final Throwable exception) {
            logger.error("Error generating GUI", exception);
        }
        return securityQuestionArea;
    }

    /**
     * Gets the security question answer field.
     * 
     * @return the security question answer field
     */
    private JTextField getSecurityQuestionAnswerField() {
        try {
            if (securityQuestionAnswerField == null) {
                securityQuestionAnswerField = new EnhancedJTextField(50, true);
                securityQuestionAnswerField.setName("securityQuestionAnswerTextField");
                if (AppUtils.isQuaquaLookAndFeel()) securityQuestionAnswerField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                securityQuestionAnswerField.setToolTipText(AddModifyRecordDialogStrings.localize("SECURITY_QUESTION_ANSWER_TOOLTIP"));
            }
        }
        catch (final Throwable exception) {
            logger.error("Error generating GUI", exception);
        }
        return securityQuestionAnswerField;
    }

    /**
     * Gets the expiry date chooser.
     * 
     * @return the expiry date chooser
     */
    private JDateChooser getExpiryDateChooser() {
        if (expiryDateChooser == null) {
            try {
                // -------------------------------------------
                // expiryDateChooser Code
                // -------------------------------------------
                final JTextFieldDateEditor dateEditor = new JTextFieldDateEditor();
                expiryDateChooser = new JDateChooser(dateEditor);
                expiryDateChooser.getJCalendar().setLocale(Locale.getDefault());
                expiryDateChooser.getJCalendar().setWeekOfYearVisible(false);
                final GregorianCalendar minDate = new GregorianCalendar(Locale.getDefault());
                minDate.setTime(new Date());
                // The earliest selectable date is exactly one day after the moment the chooser is
                // created. For example, opening the dialog at 15:00 on the 10th sets the bound to
                // 15:00 on the 11th. Both the calendar popup and the typed-in editor get the same
                // bound, and it is not refreshed while the dialog stays open.
                minDate.add(Calendar.DAY_OF_MONTH, 1);
                expiryDateChooser.getJCalendar().setMinSelectableDate(minDate.getTime());
                expiryDateChooser.getDateEditor().setMinSelectableDate(minDate.getTime());
                expiryDateChooser.setName("expiryDateChooser");
                expiryDateChooser.setToolTipText(AddModifyRecordDialogStrings.localize("EXPIRTY_TOOLTIP"));
                expiryDateChooser.getCalendarButton().setToolTipText(AddModifyRecordDialogStrings.localize("CALENDAR_BUTTON_TOOLTIP"));
                // The chooser is created disabled to match the initially checked No Expiry box;
                // initialize and the checkbox listener change it afterwards.
                expiryDateChooser.setEnabled(false); // not enabled until the "No Expiry" checkbox is unchecked

                // Set the date format to the preferred date format. However, if anything
                // goes wrong getting the preferences, then drop back to a default date format.
                String dateFormatString;
                try {
                    AppPreferences.getInstance();
                    dateFormatString = AppPreferences.createDateFormat(AppPreferences.getInstance().getDateFormatName()).toPattern();
                }
                catch (final BackingStoreException exception) {
                    logger.error("Error reading preferences or getting date format", exception);
                    // Only a BackingStoreException falls back here. Any other exception reaches
                    // the outer catch, and the chooser is then left without this format string.
                    dateFormatString = "yyyy-MM-dd";
                }
                logger.debug("dateFormatString: {}", dateFormatString);
                expiryDateChooser.setDateFormatString(dateFormatString);
                // This is Swing's default locale, which can differ from the Locale.getDefault used
                // for the calendar above if either is set separately.
                expiryDateChooser.setLocale(JComponent.getDefaultLocale());
            }
            catch (final Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return expiryDateChooser;
    }

    /**
     * Gets the ok button.
     * 
     * @return the OK button
     */
    private JButton getOkButton() {
        if (okButton == null) {
            try {
                // the OK button starts disabled when adding a new record ({@link Mode#ADD}) and
                // enabled when modifying an existing record ({@link Mode#MODIFY}); afterwards its
                // state is updated whenever the record name and password fields change.
                okButton = new JButton();
                okButton.setEnabled(mode == Mode.MODIFY);
                okButton.setName("okButton");
                okButton.setText(AddModifyRecordDialogStrings.localize("OK_BUTTON"));

                // KeyStroke.getKeyStroke returns null for text it cannot parse, so the localized
                // mnemonic must be a valid key-stroke string such as "O". If it is not, getKeyCode
                // throws and the outer catch logs it, leaving the button without a mnemonic or
                // action listener.
                final KeyStroke mnemonicKeyStroke = KeyStroke.getKeyStroke(AddModifyRecordDialogStrings.localize("OK_MNEMONIC"));
                final int mnemonicCode = mnemonicKeyStroke.getKeyCode();
                okButton.setMnemonic(mnemonicCode);

                okButton.addActionListener(new ActionListener() {
                    public final void actionPerformed(final ActionEvent event) {
                        logger.debug(event);
                        try {
                            // validate the name, password, expiry, url, email and security question
                            if (!validateName() || !validatePassword() || !validateExpiry() || !validateUrl() || !validateEmail() || !validateSecurityQuestion()) {
                                return;
                            }

                            // validate succeeded
                            if (mode == Mode.ADD) {
                                saveNewRecord();
                            }
                            else if (mode == Mode.MODIFY) {
                                updateExistingRecord();
                            }
                        }
                        catch (final AppException exception) {
                            // An AppException from validateName or updateExistingRecord is logged
                            // and shown; the dialog stays open with the user's input.
                            logger.error("Error Updating the record.", exception);
                            JOptionPane.showMessageDialog(AddModifyRecordDialog.this, AddModifyRecordDialogStrings.localize("ERROR_ADDING_RECORD_MESSAGE"),
                                    AddModifyRecordDialogStrings.localize("ERROR_MESSAGE_TITLE"), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                });
            }
            catch (final Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return okButton;
    }

    /**
     * Gets the cancel button.
     * 
     * @return the cancel button
     */
    private JButton getCancelButton() {
        if (cancelButton == null) {
            try {
                cancelButton = new JButton();
                cancelButton.setName("cancelButton");
                cancelButton.setText(AddModifyRecordDialogStrings.localize("CANCEL_BUTTON"));
                // Same rule as the OK mnemonic: the localized text must parse as a key stroke, or
                // the button is left without its action listener.
                final KeyStroke CANCEL_MNEMONIC = KeyStroke.getKeyStroke(AddModifyRecordDialogStrings.localize("CANCEL_MNEMONIC"));
                final int m = CANCEL_MNEMONIC.getKeyCode();
                cancelButton.setMnemonic(m);
                cancelButton.addActionListener(new ActionListener() {
                    public final void actionPerformed(final ActionEvent event) {
                        logger.debug(event);
                        // Cancel only disposes the dialog. Edits, including a changed auto-login
                        // sequence or delay, are discarded and the repository is not touched.
                        dispose();
                    }
                });
            }
            catch (final Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return cancelButton;
    }

    /**
     * Gets the "No Expiry" check box
     * 
     * @return the "No Expiry" checkbox object
     */
    private JCheckBox getNoExpiryCheckBox() {
        if (noExpiryCheckBox == null) {
            try {
                // The default state for creating a new record is to have the expiry date field disabled
                // and the No Expiry flag checked; when modifying a record, the default state is set
                // depending on the expiry date field value (i.e. null).
                noExpiryCheckBox = new JCheckBox();
                noExpiryCheckBox.setName("noExpiryCheckBox");
                noExpiryCheckBox.setText(AddModifyRecordDialogStrings.localize("NO_EXPIRY_CHECKBOX_LABEL"));
                // The box starts checked, so a new record has no expiry; in MODIFY mode initialize
                // sets it from the record.
                noExpiryCheckBox.setSelected(true);

                // when the 'No Expiry' checkbox is checked, then disable the expiry date field,
                // when unchecked, enable the expiry date field
                noExpiryCheckBox.addChangeListener(new ChangeListener() {
                    public final void stateChanged(final ChangeEvent event) {
                        final JCheckBox checkBox = (JCheckBox)event.getSource();
                        logger.debug("{} state changed to {}", checkBox.getName(), Boolean.valueOf(checkBox.isSelected()));

                        // if the state of the checkbox is 'checked', disable the expiry chooser, otherwise enable it
                        getExpiryDateChooser().setEnabled(!checkBox.isSelected());
                    }
                });
            }
            catch (final Throwable exception) {
                logger.error("Error generating GUI", exception);
            }
        }
        return noExpiryCheckBox;
    }

    //----------------------------------------------
    // Validation Methods
    //----------------------------------------------

    /**
     * Validate the URL field supplied by the user. Prepends "http://" when no http or https protocol is given.
     * 
     * @return true, if is valid url
     */
    private boolean validateUrl() {
        // The trimmed text is written back, so surrounding spaces are removed from the field even
        // when the check then fails.
        getUrlField().setText(getUrlField().getText().trim());
        final String urlString = getUrlField().getText();
        logger.debug("URL text entered: {}", urlString);
        boolean result = true;

        // An empty URL is accepted; the field is optional.
        if (urlString.length() == 0) {
            result = true;
        }
        else {
            String protocolifiedUrlString;

            if (urlString.toLowerCase().startsWith("http://") || urlString.toLowerCase().startsWith("https://")) {
                protocolifiedUrlString = urlString;
            }
            else {
                protocolifiedUrlString = "http://" + urlString;
            }
            logger.debug("Converted URI text: {}", protocolifiedUrlString);

            try {
                // checking that we can create a valid java.net.URI object gives us a fair assurance that
                // it is a well formed, even if not 'real' URI
                new URI(protocolifiedUrlString);
                // The prefixed form replaces the field text only when it parses as a URI. On
                // failure the field keeps the trimmed text as the user typed it.
                getUrlField().setText(protocolifiedUrlString);
                logger.debug("URL text field set to: {}", protocolifiedUrlString);
            }
            catch (final URISyntaxException exception) {
                // if the URI is bad, give the user some details
                result = false;
                logger.error("Invalid URI - {}", protocolifiedUrlString, exception);
                JOptionPane.showMessageDialog(this, String.format(AddModifyRecordDialogStrings.localize("INVALID_URL_WARNING_MESSAGE"), exception.getLocalizedMessage()), AddModifyRecordDialogStrings.localize("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
                getUrlField().requestFocusInWindow();
                getUrlField().selectAll();
            }
        }
        return result;
    }

    //---------------------------------------------------
    // DocumentListener Interface Methods
    //---------------------------------------------------

    /* (non-Javadoc)
     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
     */
    public final void insertUpdate(final DocumentEvent event) {
        RepositoryDialog.logger.debug(event);
        // This dialog is registered on both the name and password documents, so any edit to either
        // re-evaluates the OK button. In MODIFY mode the setText calls in initialize also pass
        // through here, which creates the OK button early.
        getOkButton().setEnabled(isNameAndPasswordFilled());
    }

    /* (non-Javadoc)
     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
     */
    public final void removeUpdate(final DocumentEvent event) {
        RepositoryDialog.logger.debug(event);
        getOkButton().setEnabled(isNameAndPasswordFilled());
    }

    /* (non-Javadoc)
     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
     */
    public final void changedUpdate(final DocumentEvent event) {
        RepositoryDialog.logger.debug(event);
        getOkButton().setEnabled(isNameAndPasswordFilled());
    }

    /**
     * Checks whether or not the name and password fields have been filled. Both of
     * these fields must contain text in order for the OK button to be enabled.
     * 
     * @return true, if both the name and password fields have text; otherwise false
     */
    private boolean isNameAndPasswordFilled() {
        // Text is not trimmed, so a name or password made only of spaces still enables OK.
        // validateName and validatePassword likewise reject only the empty string.
        final boolean nameAndPasswordFilled = !getNameField().getText().isEmpty() && !getPasswordField().getText().isEmpty();
        return nameAndPasswordFilled;
    }

    //----------------------------------------------------------
    // Miscellaneous Protected and Package Members
    //----------------------------------------------------------

    /**
     * Open the auto login config dialog.
     */
    final void openAutoLoginConfig() {
        // click the autoLoginButton to launch the auto-login dialog
        getAutoLoginButton().doClick();
    }

    /**
     * Updates the password strength bar after the password has changed.
     */
    private void handlePasswordChanged() {
        logger.debug("inside handlePasswordChanged()");
        passwordStrength.setPassword(getPasswordField().getText());
        getPasswordStrengthBar().setValue(passwordStrength.getScore());
        // The label is the score followed by the description in parentheses, for example a score
        // of 55 reads "55 (" then the description, then ")".
        final String text = String.format("%s (%s)", Integer.valueOf(passwordStrength.getScore()), passwordStrength.getDescription());
        getPasswordStrengthBar().setString(text);
        getPasswordStrengthBar().setForeground(passwordStrength.getColor());
        // A new UI delegate is built for the current level on every change. setValue clamps the
        // score to the bar's default range of 0 to 100.
        getPasswordStrengthBar().setUI(new PasswordStrengthProgressBarUI(passwordStrength.getLevel()));
    }

    //-------------------------------------
    // Private Methods
    //-------------------------------------

    /**
     * Validate the name field.
     * 
     * @return true, if the name is valid
     * @throws AppException the authentication exception
     */
    private boolean validateName() throws AppException {
        // name cannot be blank
        final String name = getNameField().getText();
        boolean blankNameCheck = false;

        if (!getNameField().getText().equals("")) {
            blankNameCheck = true;
        }
        else {
            JOptionPane.showMessageDialog(this, AddModifyRecordDialogStrings.localize("BLANK_NAME_WARNING_MESSAGE"), AddModifyRecordDialogStrings.localize("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
            getNameField().requestFocusInWindow();
            getNameField().selectAll();
        }

        // name cannot contain quote (") characters
        boolean quoteCheck = false;

        if (!getNameField().getText().contains("\"")) {
            quoteCheck = blankNameCheck;
        }
        else {
            JOptionPane.showMessageDialog(this, AddModifyRecordDialogStrings.localize("NAME_QUOTE_WARNING_MESSAGE"), AddModifyRecordDialogStrings.localize("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
            getNameField().requestFocusInWindow();
            getNameField().selectAll();
            quoteCheck = false;
        }

        // the name must be unique - unless an existing record is being modified and its name is unchanged
        boolean uniqueNameCategoryCheck = false;

        if (quoteCheck) {

            // In MODIFY mode the record being edited is still in the repository at this point; it
            // is only deleted in updateExistingRecord. An unchanged name would find the record
            // itself, so the lookup is skipped in that case. In ADD mode, and for any changed
            // name, the lookup is by name alone with no category passed.
            if ((originalName == null || mode != Mode.MODIFY) || (!getNameField().getText().equals(originalName))) {
                // check that the new name doesn't conflict with an existing record
                uniqueNameCategoryCheck = (recordStore.findRecord(name) == null);
            }
            else {
                uniqueNameCategoryCheck = true;
            }

            if (uniqueNameCategoryCheck) {
                quoteCheck = true;
            }
            else {
                JOptionPane.showMessageDialog(this, String.format(AddModifyRecordDialogStrings.localize("DUPLICATE_NAME_WARNING_MESSAGE"), name), AddModifyRecordDialogStrings.localize("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
                quoteCheck = false;
                getNameField().requestFocus();
                getNameField().selectAll();
            }
        }
        // quoteCheck carries the overall result. It is false when the name is blank, contains a
        // quote or matches an existing record, and each of these failures shows exactly one
        // warning. For example, an empty name shows only the blank-name message and never reaches
        // the uniqueness lookup.
        return quoteCheck;
    }

    /**
     * Validate the password field.
     * 
     * @return true, if the password field is valid
     */
    private boolean validatePassword() {
        // password cannot be blank
        boolean blankPasswordCheck = false;

        if (!getPasswordField().getText().equals("")) {
            blankPasswordCheck = true;
        }
        else {
            JOptionPane.showMessageDialog(this, AddModifyRecordDialogStrings.localize("BLANK_PASSWORD_WARNING_MESSAGE"), AddModifyRecordDialogStrings.localize("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
            getPasswordField().requestFocusInWindow();
            getPasswordField().selectAll();
        }

        return blankPasswordCheck;
    }

    /**
     * Validate the record expiry date.
     * 
     * @return true, if the expiry date is valid
     */
    private boolean validateExpiry() {
        // if "No Expiry" checkbox is selected, then return true without checking the expiry date
        if (getNoExpiryCheckBox().isSelected()) {
            return true;
        }

        // expiry date must be after now (today)
        boolean validExpiryDate = false;
        // The field is read directly; getInputPanel has created it by the time OK can be pressed.
        // A null date means no date is chosen.
        final Date expiry = expiryDateChooser.getDate();
        if (expiry != null) {
            logger.debug("selected expiry date: {}", Long.toString(expiry.getTime()));
            final Date now = new Date();
            logger.debug("now: {}", Long.toString(now.getTime()));
            // Full instants are compared, including time of day. An expiry loaded from an existing
            // record that has already passed fails here, and it must be changed or cleared with
            // the No Expiry box before saving.
            if (expiry.after(now)) {
                validExpiryDate = true;
            }
            else {
                // the expiry date must be in the future warning
                JOptionPane.showMessageDialog(this, AddModifyRecordDialogStrings.localize("SELECT_FUTURE_EXPIRY_WARNING_MESSAGE"), AddModifyRecordDialogStrings.localize("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
                getExpiryDateChooser().requestFocusInWindow();
            }
        }
        else {
            // date cannot be null warning
            JOptionPane.showMessageDialog(this, AddModifyRecordDialogStrings.localize("SELECT_VALID_DATE_WARNING_MESSAGE"), AddModifyRecordDialogStrings.localize("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
            getExpiryDateChooser().requestFocusInWindow();
        }
        return validExpiryDate;
    }

    /**
     * Validate email.
     * 
     * @return true, if is valid email
     */
    private boolean validateEmail() {
        // blank is valid - there is no requirement for users to specify emails
        // trim leading and trailing white space first, if it is just whitespace, trigger
        // valid email immediately.
        getEmailField().setText(getEmailField().getText().trim());
        final String emailString = getEmailField().getText();
        boolean result = false;

        // Empty after trimming means no email was given, which is allowed. Input made only of
        // whitespace is therefore cleared and accepted.
        if (emailString.length() == 0) {
            result = true;
        }
        else {
            final Pattern pattern = Pattern.compile("[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}", Pattern.CASE_INSENSITIVE);
            final Matcher matcher = pattern.matcher(emailString);
            result = matcher.matches();
        }

        if (!result) {
            JOptionPane.showMessageDialog(this, AddModifyRecordDialogStrings.localize("INVALID_EMAIL_WARNING_MESSAGE"), AddModifyRecordDialogStrings.localize("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
            getEmailField().requestFocusInWindow();
            getEmailField().selectAll();
        }

        return result;
    }

    /**
     * Validate the security question field and the security question answer field. If there is text in the security
     * question field, then the security question answer field must also have text in it.
     * 
     * @return true, if is valid security question
     */
    private boolean validateSecurityQuestion() {
        boolean result = true;
        final String securityQuestion = getSecurityQuestionArea().getText();
        final String securityQuestionAnswer = getSecurityQuestionAnswerField().getText();
        // Only a question requires an answer; an answer with no question is accepted. Nothing is
        // trimmed, so whitespace in either field counts as text.
        if (securityQuestion.length() > 0) {
            if (securityQuestionAnswer.length() > 0) result = true;
            else result = false;
        }
        if (result == false) {
            JOptionPane.showMessageDialog(this, AddModifyRecordDialogStrings.localize("SECURITY_QUESTION_ANSWER_WARNING_MESSAGE"), AddModifyRecordDialogStrings.localize("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
            getSecurityQuestionAnswerField().requestFocusInWindow();
            getSecurityQuestionAnswerField().selectAll();
        }
        return result;
    }

    /**
     * Save the new record.
     */
    private void saveNewRecord() {
        final Category category = (Category)getCategoryComboBox().getSelectedItem();
        final String parentCategoryName = category.getName();
        final PasswordRecord record = new PasswordRecord();
        final Date created = new Date();
        record.setCreated(created);
        // Both timestamps share one Date instance, so a new record's created and modified times
        // are identical.
        record.setModified(created);
        record.setCategoryName(parentCategoryName);
        record.setName(getNameField().getText());
        record.setDescription(getDescriptionArea().getText());
        record.setLogin(loginField.getText());
        record.setPassword(getPasswordField().getText());
        record.setAccountNumber(getAccountNumberField().getText());
        record.setUrl(getUrlField().getText());
        record.setEmail(getEmailField().getText());
        record.setNotes(getNotesArea().getText());
        record.setSecurityQuestion(getSecurityQuestionArea().getText());
        record.setSecurityAnswer(getSecurityQuestionAnswerField().getText());

        // check expiry date
        // if the "No Expiry" check box is selected, then set record expiry date to null
        if (getNoExpiryCheckBox().isSelected()) {
            record.setExpiry(null);
        }
        else {
            record.setExpiry(expiryDateChooser.getDate());
        }

        // set the new record's auto login sequence and delay
        record.setAutoLoginDelay(delay);
        record.setDataString(autoLoginSequence);

        // add the new record to the password record store
        try {
            // The record goes into the repository before the listener is told, so the view changes
            // only after a successful add. On AppException the dialog stays open with the user's
            // input.
            recordStore.addRecord(record);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            listener.addRecord(record);
            setCursor(Cursor.getDefaultCursor());
            setVisible(false);
            dispose();
        }
        catch (final AppException exception) {
            // Error adding the record to the repository
            JOptionPane.showMessageDialog(this, AddModifyRecordDialogStrings.localize("ERROR_ADDING_RECORD_MESSAGE"), AddModifyRecordDialogStrings.localize("ERROR_MESSAGE_TITLE"), JOptionPane.ERROR_MESSAGE);
            logger.error("Error adding Record", exception);
        }
    }

    /**
     * Update the existing record.
     * 
     * @throws AppException the authentication exception
     */
    private void updateExistingRecord() throws AppException {
        // remove the old record from the repository before the updated one is added back in, so
        // that the updated record is not rejected as a duplicate; keep the old record to
        // carry over its creation date and to update favourites and the view.
        recordStore.deleteRecord(record);
        // The old record is kept in a local because the record field is replaced by the new record
        // next. From then on, record no longer refers to the one the dialog was opened with, unless
        // the add below fails and the original is put back.
        final PasswordRecord oldPasswordRecord = record;

        // create a new password record and set the values based on the user input
        record = new PasswordRecord();
        final Category categorySelected = (Category)getCategoryComboBox().getSelectedItem();
        logger.debug("selected Category: {}", categorySelected.toDebugString());
        final String parentCategoryName = categorySelected.getName();
        // The creation time carries over from the replaced record; only the modified time is new.
        record.setCreated(oldPasswordRecord.getCreated());
        record.setModified(new Date());
        record.setCategoryName(parentCategoryName);
        record.setName(getNameField().getText());
        record.setDescription(getDescriptionArea().getText());
        record.setLogin(getLoginField().getText());
        record.setPassword(getPasswordField().getText());
        record.setAccountNumber(getAccountNumberField().getText());
        record.setUrl(getUrlField().getText());
        record.setEmail(getEmailField().getText());
        record.setNotes(getNotesArea().getText());
        record.setSecurityQuestion(getSecurityQuestionArea().getText());
        record.setSecurityAnswer(getSecurityQuestionAnswerField().getText());

        // check the expiry date of this new password record
        // if the "No Expiry" check box is selected, then set record expiry date to null
        if (getNoExpiryCheckBox().isSelected()) {
            record.setExpiry(null);
        }
        else {
            record.setExpiry(expiryDateChooser.getDate());
        }

        // stuff needed for auto-login
        record.setAutoLoginDelay(delay);
        record.setDataString(autoLoginSequence);

        // add our new record to the password record store, also check favourites and update if needed
        try {
            recordStore.addRecord(record);
        }
        catch (final AppException exception) {
            // put the original record back so the repository and the dialog stay as they were
            record = oldPasswordRecord;
            recordStore.addRecord(oldPasswordRecord);
            throw exception;
        }

        // Favourites are keyed by record name, so a favourite only needs moving when the name has
        // changed. A record that was not a favourite stays unmarked.
        if (recordStore.isFavourite(oldPasswordRecord.getName())) {
            if (!oldPasswordRecord.getName().equals(record.getName())) {
                // the record's name has changed; so update the favourites
                recordStore.removeFavourite(oldPasswordRecord.getName());
                recordStore.addFavourite(record.getName());
            }
        }

        // now update the view
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        listener.updateRecord(oldPasswordRecord, record);
        setCursor(Cursor.getDefaultCursor());
        setVisible(false);
        dispose();
    }

    //-------------------------------------------------
    // Private Helper/Handler Classes
    //-------------------------------------------------

    /**
     * Custom Category ListCellRenderer class which shows a category's description as the cell's tool tip.
     */
    private final class CategoryCellRenderer extends DefaultListCellRenderer {

        /* (non-Javadoc)
         * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
         */
        public final Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {

            // The simplest way of changing the tool tip text for each cell is to override
            // getListCellRendererComponent() and change the text of the component.
            final JComponent component = (JComponent)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // One renderer component is reused for every cell, so the tool tip is set on every
            // call. It is cleared for a null value, such as an empty selection, so that a previous
            // cell's tip does not remain.
            if (value != null) {
                if (value instanceof Category) {
                    final Category category = (Category)value;
                    component.setToolTipText(category.getDescription());
                }
                else {
                    component.setToolTipText(String.valueOf(value));
                }
            }
            else {
                component.setToolTipText(null);
            }
            return component;
        }
    }

    /**
     * Used to update the enabled state of the Auto Login button based on focus events.<br>
     * <br>
     * This listener is registered with the login, password and URL fields and the generate button. It enables the
     * Auto Login button only when the login, password and URL fields all contain text.
     */
    private final class FocusHandler implements FocusListener {

        /** Dialog this listener applies updates to. */
        private AddModifyRecordDialog dialog;

        /**
         * Instantiates a new focus handler.
         */
        private FocusHandler() {
            // The handler is created in a field initializer, so it exists before any component
            // that registers it.
            dialog = AddModifyRecordDialog.this;
        }

        /* (non-Javadoc)
         * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
         */
        public final void focusGained(final FocusEvent event) {
            logger.debug(event);
            this.updateAutoLoginButtonState();
        }

        /* (non-Javadoc)
         * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
         */
        public final void focusLost(final FocusEvent event) {
            logger.debug(event);
            this.updateAutoLoginButtonState();
        }

        /**
         * If the login, password, and url fields from the add/edit dialog are all filled (i.e. not blank), then the
         * autoLoginButton should be enabled. If, at least one of these fields is blank, then the autoLoginButton
         * should be disabled.
         */
        private void updateAutoLoginButtonState() {
            final String login = dialog.getLoginField().getText();
            final String password = dialog.getPasswordField().getText();
            final String url = dialog.getUrlField().getText();

            // All three fields must be non-empty, and whitespace counts as text. The button is
            // read from the field directly, so getInputPanel must have created it before any focus
            // event arrives.
            if (login == null || login.equals("") || (password == null || password.equals("")) || (url == null || url.equals(""))) {
                dialog.autoLoginButton.setEnabled(false);
            }
            else {
                dialog.autoLoginButton.setEnabled(true);
            }
        }
    }

    /**
     * The dialog modes: adding a new record or modifying an existing one.
     */
    protected static final class Mode {

        /** The case when adding a new record. */
        public static final int ADD = 1;

        /** The case when modifying an existing record. */
        public static final int MODIFY = 2;

        /** All modes. */
        private static final int[] VALUES = {ADD, MODIFY};
    }
}
