/*
 * Shows a modal Swing dialog for creating or editing a password repository. It collects a name, a
 * description and a password with its confirmation, and in NEW mode also a storage location and a
 * file path. The constructor sets the mode and controller, then calls buildUi, which builds every
 * widget through lazy getters; each getter caches its widget in a field, so every later call
 * returns the same instance. The dialog listens to the documents of the name, password,
 * confirmation and file fields to keep OK enabled only while isFormComplete holds. It also listens
 * for the name field losing focus and then derives a file path with updateFileFromName. On OK it
 * checks the fields and runs validateInput, then either builds a new Repository or edits the
 * existing one, and notifies the RepositoryController.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.customComponents.textComponents.TextLimiter;
import ca.solleria.pwMinder.AppException;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.dropbox.DropboxHelper;
import ca.solleria.pwMinder.dropbox.DropboxMetaFile;
import ca.solleria.pwMinder.Item.MruList;
import ca.solleria.pwMinder.i18n.NewModifyRepositoryDialogStrings;
import ca.solleria.pwMinder.model.FileType;
import ca.solleria.pwMinder.model.PasswordScorer;
import ca.solleria.pwMinder.model.Repository;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileSystemView;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements FocusListener and DocumentListener so that one instance can serve as the shared
 * listener for several fields. Name-field focus loss and text edits in the name, password,
 * confirmation and file fields all come back to the handlers further down.
 */
public final class RepositoryDialog extends JDialog implements FocusListener, DocumentListener {
    /** Log4j logger. */
    static final Logger logger = LogManager.getLogger(RepositoryDialog.class);


    /* attributes */
    private DialogMode mode = DialogMode.NEW;
    /**
     * Controller that supplies the repository in MODIFY mode and receives addRecord,
     * finishNewRepository or cancelSearch after a successful OK. MODIFY mode needs it to be
     * non-null, because buildUi calls getRepository on it straight away.
     */
    private RepositoryController listener = null;

    /* UI Widgets */
    private JPanel inputPanel = null;
    private JLabel nameLabel = null;
    private JTextField nameField = null;
    private JLabel descriptionLabel = null;
    private JScrollPane descriptionScrollPane = null;
    private JTextArea descriptionArea = null;
    private JLabel passwordLabel = null;
    private JPasswordField passwordField = null;
    private JButton generateButton = null;
    private JLabel passwordConfirmLabel = null;
    private JPasswordField passwordConfirmField = null;
    private JLabel passwordStrengthLabel;
    private JProgressBar strengthBar;
        /**
         * Starts with an empty password and is given the new password on every edit of the
         * password field. Its score, description, colour and level then drive the strength bar.
         */
        private PasswordScorer strengthChecker = new PasswordScorer("");
    private JLabel locationLabel;
    /**
     * Groups the local and Dropbox radios so that only one can be selected at a time; it is
     * created only in NEW mode.
     */
    private ButtonGroup locationGroup;
        private JRadioButton localRadio;

        private JRadioButton dropboxRadio;
    private JLabel fileLabel;
    /**
     * In NEW mode this holds either an absolute local path or a display path for Dropbox. For
     * Dropbox, only the last name in the path is later used to place the file in the cache
     * directory.
     */
    private EnhancedJTextField fileField;
    private JButton browseButton;
    private JButton okButton = null;
    private JButton cancelButton = null;
    /**
     * In MODIFY mode this is the controller's repository, edited in place when OK is pressed. In
     * NEW mode it is built from the fields when OK is pressed.
     */
    private Repository entry = null;
    /**
     * One mouse handler is shared by the description area and both password fields.
     */
    private RightClickHandler rightClickHandler = new RightClickHandler();
    /**
     * Installed as the description area's document, so it governs every edit made to that area.
     */
    private TextLimiter textLimiter = null;
    /**
     * Used for browsing on every platform except Mac OS X, which uses the native fileDialog below
     * instead.
     */
    private JFileChooser fileChooser;
    private FileDialog fileDialog;

    /* listeners */
    private LocationChangeListener locationListener = new LocationChangeListener();

    /**
     * Folder that updateFileFromName puts in front of the derived file name, and the starting
     * folder of the Mac file dialog. It is set only in NEW mode and is updated after each
     * successful browse.
     */
    private File directory = null;

    /**
     * Default class constructor.
     *
     * <p><b>Note:</b> Uses a default {@link DialogMode} of {@code NEW}.</p>
     */
    public RepositoryDialog() {
        // Builds the UI with the NEW mode default, no owner frame and no controller.
        buildUi();
    } // RepositoryDialog()

    /**
     * Preferred class constructor.
     * @param dialogMode [in] Mode of this class instance: NEW or MODIFY.
     * @param parent [in] A reference to the parent frame.
     * @param listener [in] Repository listener.
     */
    public RepositoryDialog(final DialogMode dialogMode, final JFrame parent, final RepositoryController listener) {
        // Passing the frame makes it the owner; buildUi later centres the dialog on it with
        // setLocationRelativeTo(getParent()).
        super(parent);

        // Both fields are assigned before buildUi because it reads the mode and, in MODIFY mode,
        // the controller.
        this.mode = dialogMode;
        this.listener = listener;

        buildUi();
    } // RepositoryDialog(RepositoryDialog.DialogMode, JFrame, RepositoryController)


    /** Generate and initialize the entire UI: the input panel on top and
     * the buttons at the bottom of the dialog box.
     */
    private void buildUi() {
        this.setName("NewModifyRepositoryDialog");

        /* Title and icon, depends upon mode: NEW or MODIFY */
        if (mode == DialogMode.NEW) {
            this.setTitle(NewModifyRepositoryDialogStrings.getString("DIALOG_TITLE_NEW"));
            this.setIconImage(Icons.getNewRepositoryIcon());
            // The platform's default folder (usually the user's documents folder) seeds the
            // derived local path and the Mac browse dialog.
            directory = FileSystemView.getFileSystemView().getDefaultDirectory();
        } else if (mode == DialogMode.MODIFY) {
            // Filling these fields fires their document listeners. After the name is set, OK is
            // disabled because the passwords are still empty. Once both password fields hold the
            // stored key, isFormComplete returns true and OK is enabled, unless the key is empty.
            // Setting the password also runs the strength listener, so the bar shows the existing
            // key's strength.
            entry = listener.getRepository();
            this.setTitle(NewModifyRepositoryDialogStrings.getString("DIALOG_TITLE_MODIFY"));
            this.setIconImage(Icons.getModifyRepositoryIcon());

            // put the existing information in the input fields
            getNameField().setText(entry.getName());
            getDescriptionArea().setText(entry.getDescription());
            // The stored key goes into both password fields so that they match and OK can succeed
            // without retyping.
            getPasswordField().setText(new String(entry.getKey()));
            getPasswordConfirmField().setText(new String(entry.getKey()));
        } else {
            // An unmatched mode is only logged; the rest of the UI is still built with no title,
            // no icon and no pre-filled values.
            logger.warn("Cannot match the dialogMode: {}", mode);
        }

        // Application modality makes the caller's setVisible(true) block until the dialog is
        // hidden or disposed.
        this.setModalityType(ModalityType.APPLICATION_MODAL);
        // Closing the window disposes it without saving, just like Cancel.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Replaces the default tab order with the fixed sequence defined in TabOrderPolicy.
        this.setFocusTraversalPolicy(new TabOrderPolicy());

        // fill horizontally; "unrelated" puts a larger gap between the
        // input panel and the buttons
        MigLayout layout = new MigLayout("insets dialog, fillx",
                "[600:600, grow, fill]", "[grow, fill]unrelated[]");
        // One 600-pixel column that may grow. The input panel row grows and is separated from the
        // button row by MigLayout's "unrelated" gap.
        this.getContentPane().setLayout(layout);

        Container contentPane = this.getContentPane();

        // The guard keeps a second call from creating and adding a second panel.
        if (inputPanel == null) {
            inputPanel = new JPanel();

            // Border titles depend upon the mode
            if (mode == DialogMode.NEW) {
                inputPanel.setBorder(AppUtils.createTitledBorder(NewModifyRepositoryDialogStrings.getString("PANEL_TITLE_NEW")));
            } else {
                inputPanel.setBorder(AppUtils.createTitledBorder(NewModifyRepositoryDialogStrings.getString("PANEL_TITLE_MODIFIED")));
            }
            inputPanel.setName("inputPanel");

            // Column 1: labels need to be right justified
            // Column 2: entry fields need to grow to fill whitespace
            MigLayout layout1 = new MigLayout("fillx", "[right][grow,fill]unrelated[left]",
                    "[]u[grow,fill]u[]u[]u[]u[][]u[]");
            inputPanel.setLayout(layout1);

            if (nameLabel == null) {
                nameLabel = new JLabel();
                nameLabel.setText(NewModifyRepositoryDialogStrings.getString("NAME_FIELD_LABEL"));
                nameLabel.setName("nameLabel");
            }
            // "cell column row" places each widget in the grid set up above.
            inputPanel.add(nameLabel, "cell 0 0");
            inputPanel.add(getNameField(), "cell 1 0");

            if (descriptionLabel == null) {
                descriptionLabel = new JLabel();
                descriptionLabel.setText(NewModifyRepositoryDialogStrings.getString("DESCRIPTION_FIELD"));
                descriptionLabel.setName("descriptionLabel");
            }
            // The label is kept at the top and not stretched. The scroll pane's "cell 1 1 2 1"
            // spans two columns, so the description area also reaches under the button column.
            inputPanel.add(descriptionLabel, "cell 0 1, growy 0, top");
            inputPanel.add(getDescriptionScrollPane(), "cell 1 1 2 1");

            if (passwordLabel == null) {
                passwordLabel = new JLabel();
                passwordLabel.setText(NewModifyRepositoryDialogStrings.getString("PASSWORD_FIELD_LABEL"));
                passwordLabel.setName("passwordLabel");
            }
            inputPanel.add(passwordLabel, "cell 0 2");
            inputPanel.add(getPasswordField(), "cell 1 2");
            // Size group 1 gives Generate and Browse equal widths inside this panel.
            inputPanel.add(getGenerateButton(), "cell 2 2, sg 1");

            if (passwordConfirmLabel == null) {
                passwordConfirmLabel = new JLabel();
                passwordConfirmLabel.setText(NewModifyRepositoryDialogStrings.getString("CONFIRM_PASSWORD_FIELD_LABEL"));
                passwordConfirmLabel.setName("passwordConfirmLabel");
            }
            inputPanel.add(passwordConfirmLabel, "cell 0 3");
            inputPanel.add(getPasswordConfirmField(), "cell 1 3");

            if (passwordStrengthLabel == null) {
                passwordStrengthLabel = new JLabel(NewModifyRepositoryDialogStrings.getString("PASSWORD_STRENGTH_LABEL"));
                passwordStrengthLabel.setName("passwordStrengthLabel");
            }
            inputPanel.add(passwordStrengthLabel, "cell 0 4");
            inputPanel.add(getStrengthBar(), "cell 1 4");

            // only display the following if the mode is new
            if (mode == DialogMode.NEW) {
                if (locationGroup == null) {
                    locationGroup = new ButtonGroup();

                    // local is the default location
                    getLocalRadio().setSelected(true);

                    locationGroup.add(getLocalRadio());
                    locationGroup.add(getDropboxRadio());
                }
                if (locationLabel == null) {
                    locationLabel = new JLabel(NewModifyRepositoryDialogStrings.getString("LOCATION_FIELD"));
                    locationLabel.setToolTipText(NewModifyRepositoryDialogStrings.getString("LOCATION_TOOLTIP"));
                    locationLabel.setName("locationLabel");
                }

                inputPanel.add(locationLabel, "cell 0 5");
                inputPanel.add(getLocalRadio(), "cell 1 5");
                inputPanel.add(getDropboxRadio(), "cell 1 6");

                if (fileLabel == null) {
                    fileLabel = new JLabel();
                    fileLabel.setText(NewModifyRepositoryDialogStrings.getString("FILE_FIELD_LABEL"));
                    fileLabel.setName("fileLabel");
                }
                inputPanel.add(fileLabel, "cell 0 7");
                inputPanel.add(getFileField(), "cell 1 7");
                inputPanel.add(getBrowseButton(), "cell 2 7, sg 1");
            }
        }
        // The input panel fills the growing first row of the content pane.
        contentPane.add(inputPanel, "cell 0 0");

        // OK and Cancel share the button row. The "ok" and "cancel" tags let MigLayout order them
        // by the platform's button order, "grow 0 0" keeps their natural size, and size group 1
        // makes them the same width.
        this.getContentPane().add(getOkButton(), "cell 0 1, tag ok, grow 0 0, sg 1");
        this.getContentPane().add(getCancelButton(), "cell 0 1, tag cancel, grow 0 0, sg 1");

        // The dialog is packed before it is positioned so that centring uses its real size.
        // Setting the minimum size to the packed size stops the user from shrinking it so far that
        // fields are clipped.
        this.pack();
        this.setLocationRelativeTo(this.getParent());
        this.setMinimumSize(this.getPreferredSize());
        // Enter triggers OK while it is enabled. okButton was already created by getOkButton a few
        // lines earlier.
        this.getRootPane().setDefaultButton(okButton);
    } // buildUi()


    /**
     * @return A reference to the {@code nameField}.
     */
    private JTextField getNameField() {
        if (nameField == null) {
            try {
                // This is the only widget registered as a focus listener on the dialog. focusLost
                // depends on that to derive the file path from the name.
                nameField = new EnhancedJTextField(20, true, true);
                nameField.setName("nameTextField");

                if (AppUtils.isQuaquaLookAndFeel()) {
                    nameField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                }
                nameField.setToolTipText(NewModifyRepositoryDialogStrings.getString("NAME_FIELD_TOOLTIP"));
                nameField.addFocusListener(this);
                nameField.getDocument().addDocumentListener(this);
            } catch (final Throwable e) {
                logger.error("Error generating GUI", e);
            }
        } // if

        return nameField;
    } // getNameField()


    /**
     * @return The {@code JScrollPane} that houses the {@code descriptionArea}
     */
    private JScrollPane getDescriptionScrollPane() {
        if (descriptionScrollPane == null) {
            try {
                descriptionScrollPane = new JScrollPane();
                // Creating the area here also creates its key listener, text limiter and font
                // settings.
                descriptionScrollPane.setViewportView(getDescriptionArea());
                descriptionScrollPane.setName("descriptionScrollPane");
            } catch (final Throwable e) {
                logger.error("Error generating GUI", e);
            }
        } // if
        return descriptionScrollPane;
    } // getDescriptionScrollPane()


    /**
     *
     * @return A reference to the {@code descriptionArea}.
     */
    private JTextArea getDescriptionArea() {
        if (descriptionArea == null) {
            try {
                descriptionArea = new JTextArea();
                descriptionArea.setRows(3);
                // A JTextArea normally inserts a tab character. Here Tab and Shift+Tab move focus
                // instead, so keyboard users can leave the area and follow TabOrderPolicy.
                descriptionArea.addKeyListener(new KeyListener() {
                    @Override
                    public void keyTyped(final KeyEvent event) { }  // nuthin' to do here

                    @Override
                    public void keyReleased(final KeyEvent event) { } // nuthin' to do here

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void keyPressed(final KeyEvent event) {
                        int keyCode = event.getKeyCode();
                        boolean shiftDown = event.isShiftDown();

                        logger.debug("key code: {}", keyCode);
                        logger.debug("is shift down: {}", shiftDown);

                        if (!shiftDown && keyCode == KeyEvent.VK_TAB) {
                            logger.debug("Tab key pressed; so transferring focus");
                            // Consuming the event stops the tab character from reaching the
                            // document before focus moves.
                            event.consume();
                            getDescriptionArea().transferFocus();
                        } else if (shiftDown && keyCode == KeyEvent.VK_TAB) {
                            logger.debug("Shift + Tab key pressed; so transferring focus");
                            event.consume();
                            getDescriptionArea().transferFocusBackward();
                        }
                    } // keyPressed()
                });
                descriptionArea.addMouseListener(rightClickHandler);
                descriptionArea.setLineWrap(true);
                descriptionArea.setWrapStyleWord(true);
                descriptionArea.setName("descriptionTextArea");

                if (AppUtils.isQuaquaLookAndFeel()) {
                    descriptionArea.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                }

                // The limiter replaces the area's default document, so any text set before this
                // point would be lost. MODIFY mode therefore fills the description only after this
                // getter has run.
                textLimiter = new TextLimiter(100, false);

                // Copying the name field's font gives both text inputs the same look; the call
                // also creates the name field if it does not exist yet.
                descriptionArea.setFont(getNameField().getFont());
                descriptionArea.setDocument(textLimiter);
            } catch (final Throwable e) {
                logger.error("Error generating GUI", e);
            }
        } // if

        return descriptionArea;
    } // getDescriptionArea()


    /**
     * Get the reference to the {@code passwordField}.
     * @return The reference to the {@code passwordField}.
     */
    final JPasswordField getPasswordField() {
        // This getter is package-visible, unlike its siblings, so other classes in this package
        // can reach the password field. The field gets two document listeners: the dialog itself,
        // which enables OK, and the anonymous strength listener below.
        if (passwordField == null) {
            passwordField = new JPasswordField();
            passwordField.setName("passwordPasswordField");

            if (AppUtils.isQuaquaLookAndFeel()) {
                passwordField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }

            passwordField.setToolTipText(NewModifyRepositoryDialogStrings.getString("PASSWORD_FIELD_TOOLTIP"));
            passwordField.addMouseListener(rightClickHandler);
            passwordField.getDocument().addDocumentListener(this);
            passwordField.setBackground(EnhancedJTextField.getRequiredFieldBackgroundColour());

            // wire up a listener when the password is changed in order to update
            // the strength meter.
            passwordField.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void removeUpdate(DocumentEvent event) {
                    logger.debug("inside removeUpdate()");
                    handlePasswordChanged();
                } // removeUpdate()

                @Override
                public void insertUpdate(DocumentEvent event) {
                    logger.debug("inside insertUpdate()");
                    handlePasswordChanged();
                } // insertUpdate()

                @Override
                public void changedUpdate(DocumentEvent event) {
                    // changedUpdate reports attribute changes rather than text changes, so the
                    // password's strength cannot change here.
                    logger.debug("inside changeUpdate()");
                    // nothing to do here
                } // changeUpdate()

                /**
                 * Invoked when the password has changed so that the progress bar
                 * can be updated.
                 */
                private void handlePasswordChanged() {
                    logger.debug("inside handlePasswordChanged()");

                    // The scorer receives the current characters each time. The bar's value is its
                    // score, within JProgressBar's default 0 to 100 range, and its label reads
                    // "score (description)"; a score of 42 shows as "42 (…)" followed by the
                    // scorer's description.
                    strengthChecker.setPassword(getPasswordField().getPassword());

                    getStrengthBar().setValue(strengthChecker.getScore());
                    String text = String.format("%s (%s)",
                            strengthChecker.getScore(), strengthChecker.getDescription());
                    getStrengthBar().setString(text);
                    getStrengthBar().setForeground(strengthChecker.getColor());
                    // A new UI delegate is installed on every edit so that the bar's painting
                    // follows the current strength level.
                    getStrengthBar().setUI(new PasswordStrengthProgressBarUI(strengthChecker.getLevel()));
                } // handlePasswordChanged()
            });
        } // if

        return passwordField;
    } // getPasswordField()


    /**
     * @return The reference to the {@code passwordConfirmField}.
     */
    private JPasswordField getPasswordConfirmField() {
        if (passwordConfirmField == null) {
            try {
                passwordConfirmField = new JPasswordField();
                passwordConfirmField.setName("passwordConfirmPasswordField");

                if (AppUtils.isQuaquaLookAndFeel()) {
                    passwordConfirmField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                }

                passwordConfirmField.setToolTipText(NewModifyRepositoryDialogStrings.getString("CONFIRM_PASSWORD_FIELD_TOOLTIP"));
                passwordConfirmField.addMouseListener(rightClickHandler);
                // Registering the dialog here means OK is re-evaluated when the confirmation
                // changes. The match itself is checked only when OK is pressed.
                passwordConfirmField.getDocument().addDocumentListener(this);
                passwordConfirmField.setBackground(EnhancedJTextField.getRequiredFieldBackgroundColour());
            } catch (final Throwable e) {
                logger.error("Error generating GUI", e);
            }
        } // if

        return passwordConfirmField;
    } // getPasswordConfirmField()


    /**
     * Set up the {@code strengthBar}.
     * @return The reference to the {@code strengthBar}.
     */
    private JProgressBar getStrengthBar() {
        if (strengthBar == null) {
            strengthBar = new JProgressBar();
            strengthBar.setBorder(new LineBorder(new Color(0, 0, 0)));
            // The initial label uses the same "score (description)" format as
            // handlePasswordChanged, here for a score of 0 and level 0.
            String text = String.format("%s (%s)", 0, PasswordScorer.describeLevel(0));
            strengthBar.setString(text);
            strengthBar.setStringPainted(true);
            strengthBar.setValue(0);
            strengthBar.setName("passwordStrengthProgressBar");
        } // if

        return strengthBar;
    } // getStrengthBar()


    /**
     * @return The reference to the {@code generateButton}
     */
    private JButton getGenerateButton() {
        if (generateButton == null) {
            try {
                generateButton = new JButton();
                generateButton.setName("generateButton");
                generateButton.setText(NewModifyRepositoryDialogStrings.getString("GENERATE_BUTTON"));
                generateButton.addActionListener(new ActionListener() {
                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void actionPerformed(final ActionEvent event) {
                        //--- Invoked when a component's action occurs.
                        JButton button = (JButton) event.getSource();
                        logger.debug("{} pressed.", button.getName());

                        // The generator dialog is owned by this dialog and centred on it.
                        PasswordGeneratorDialog dialog = new PasswordGeneratorDialog(RepositoryDialog.this, false, null);
                        dialog.setLocationRelativeTo(dialog.getParent());
                        dialog.setVisible(true);
                    } // actionPerformed()
                });
            } catch (final Throwable e) {
                logger.error("Error generating GUI", e);
            }
        } // if

        return generateButton;
    } // getGenerateButton()


    /**
     * @return The reference to the {@code localRadio}.
     */
    private JRadioButton getLocalRadio() {
        if (localRadio == null) {
            localRadio = new JRadioButton(NewModifyRepositoryDialogStrings.getString("LOCATION_LOCAL"));
            localRadio.setName("localRadioButton");

            /* event listeners */
            localRadio.addActionListener(locationListener);
        } // if

        return localRadio;
    } // getLocalRadio()


    /**
     * @return The reference to the {@code dropboxRadio} widget.
     */
    private JRadioButton getDropboxRadio() {
        if (dropboxRadio == null) {
            dropboxRadio = new JRadioButton(NewModifyRepositoryDialogStrings.getString("LOCATION_DROPBOX"));
            dropboxRadio.setName("dropboxRadioButton");

            /* event listeners */
            dropboxRadio.addActionListener(locationListener);

            // The Dropbox choice is enabled only if DropboxHelper reports a link when the radio is
            // created; this state is not checked again later.
            dropboxRadio.setEnabled(DropboxHelper.isLinked());
        } // if

        return dropboxRadio;
    } // getDropboxRadio()


    /**
     * Return a reference to the UI {@code fileField} widget, which is the full path
     * to the repository file.
     *
     * @return The reference to the {@code fileField}.
     */
    private EnhancedJTextField getFileField() {
        if (fileField == null) {
            fileField = new EnhancedJTextField(-1, true, true);
            fileField.setName("fileTextField");

            if (AppUtils.isQuaquaLookAndFeel()) {
                fileField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }

            // add a document listener so that we can update the tool tip attached to the
            // fileField
            fileField.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void removeUpdate(DocumentEvent event) {
                    logger.debug("removeUpdate()");
                    updateToolTip();
                } // removeUpdate()

                @Override
                public void insertUpdate(DocumentEvent event) {
                    logger.debug("insertUpdate()");
                    updateToolTip();
                } // insertUpdate()

                @Override
                public void changedUpdate(DocumentEvent event) {
                    logger.debug("changedUpdate()");
                    // nothing to do
                } // changedUpdate()

                /**
                 * Central method that updates the tool tip attached to the file field
                 */
                void updateToolTip() {
                    if (fileField.getText().length() == 0) {
                        fileField.setToolTipText(null);
                    } else {
                        fileField.setToolTipText(fileField.getText());
                    }
                } // updateToolTip()
            });
            // Registered after the tooltip listener, so the dialog's OK-enable check runs on every
            // edit of the path as well.
            fileField.getDocument().addDocumentListener(this);
        } // if

        return fileField;
    } // getFileField()


    /**
     * Bring up a file chooser dialog box and allow the user to select a file.
     *
     * <p><b>Note: </b>This method varies from the standard Java Swing behaviour that
     * requires file extensions to be selected.  This method will add an appropriate
     * file extension if none was provided.</p>
     *
     * @return The reference to the {@code browseButton}
     */
    private JButton getBrowseButton() {
        if (browseButton == null) {
            browseButton = new JButton();
            browseButton.setText(NewModifyRepositoryDialogStrings.getString("BROWSE_BUTTON"));
            browseButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent event) {
                    logger.debug(event);
                    File selectedFile = null;
                    // The save dialog is pre-filled with the repository name plus the PWM
                    // extension. This is a bare file name, not a path.
                    File defaultFile = new File(FileType.PWM.addExtension(getNameField().getText()));

                    // Mac OS X gets the native AWT FileDialog; other systems get a Swing
                    // JFileChooser.
                    if (SystemUtils.IS_OS_MAC_OSX) {
                        getFileDialog().setFile(defaultFile.getName());
                        // AWT file dialogs are modal, so execution waits here until the user picks
                        // a file or dismisses the dialog.
                        getFileDialog().setVisible(true);
                        String directoryName = getFileDialog().getDirectory();

                        // The directory is remembered whenever the dialog reports one, even if the
                        // user then cancelled.
                        if (directoryName != null) {
                            directory = new File(directoryName);
                        }

                        String filename = getFileDialog().getFile();

                        // A null file name means the dialog was dismissed; the file field stays
                        // unchanged.
                        if (filename == null) {
                            // do nothing; they dismissed the dialog
                            return;
                        }

                        selectedFile = new File(directoryName, filename);

                        // A chosen name without the PWM extension gets it appended, so the user
                        // doesn't have to type it.
                        if (!FileType.PWM.matchesFile(selectedFile)) {
                            selectedFile = new File(FileType.PWM.addExtensionTo(selectedFile));
                        }

                        logger.debug("File selected: {}", selectedFile.getAbsolutePath());
                        // Setting the text fires the file field's tooltip listener and the
                        // OK-enable listener.
                        getFileField().setText(selectedFile.getAbsolutePath());
                    } else {
                        // This implementation adds the appropriate extension if it is not
                        // there instead of requiring the user to correct the omission.
                        getFileChooser().setSelectedFile(defaultFile);
                        // A save dialog lets the user type the name of a file that does not exist
                        // yet.
                        int retVal = getFileChooser().showSaveDialog(RepositoryDialog.this);

                        if (retVal == JFileChooser.APPROVE_OPTION) {
                            selectedFile = getFileChooser().getSelectedFile();

                            if (!FileType.PWM.matchesFile(selectedFile)) {
                                selectedFile = new File(FileType.PWM.addExtensionTo(selectedFile));
                            }

                            logger.debug("File selected: {}", selectedFile.getAbsolutePath());
                            // In this branch the directory is updated only when the user accepts a
                            // file.
                            directory = selectedFile.getParentFile();
                            getFileField().setText(selectedFile.getAbsolutePath());
                        }
                    } // if
                } // actionPerformed()
            });
        } // if

        return browseButton;
    } // getBrowseButton()


    /**
     * {@link javax.swing.JButton OK button}.
     *
     * @return The reference to the {@code okButton}
     */
    private JButton getOkButton() {
        if (okButton == null) {
            try {
                okButton = new JButton();
                // In MODIFY mode the fields are pre-filled, so OK starts enabled. In NEW mode it
                // stays disabled until the document listeners find the form complete.
                okButton.setEnabled(mode == DialogMode.MODIFY);
                okButton.setName("okButton");
                okButton.setText(NewModifyRepositoryDialogStrings.getString("OK_BUTTON"));
                okButton.addActionListener(new ActionListener() {
                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void actionPerformed(final ActionEvent event) {
                        //--- Invoked when a component's action occurs.
                        JButton button = (JButton) event.getSource();
                        logger.debug("{} pressed.", button.getName());
                        // The checks run in order: non-blank name, non-blank password, matching
                        // confirmation. The first failure shows a warning, focuses and selects the
                        // field at fault, and skips the remaining checks. For example, a name "A",
                        // password "x" and confirmation "y" produce the mismatch warning with the
                        // confirmation field selected.
                        boolean proceed = true;

                        if (getNameField().getText().equals("")) {
                            proceed = false;
                            JOptionPane.showMessageDialog(RepositoryDialog.this,
                                    NewModifyRepositoryDialogStrings.getString("BLANK_NAME_WARNING_MSG"),
                                    NewModifyRepositoryDialogStrings.getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
                            getNameField().requestFocusInWindow();
                            getNameField().selectAll();
                        }

                        if (proceed) {
                            String pw = new String(getPasswordField().getPassword());
                            String pw2 = new String(getPasswordConfirmField().getPassword());

                            if (pw.equals("")) {
                                proceed = false;
                                JOptionPane.showMessageDialog(RepositoryDialog.this,
                                        NewModifyRepositoryDialogStrings.getString("BLANK_PASSWORD_WARNING_MSG"),
                                        NewModifyRepositoryDialogStrings.getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
                                getPasswordField().requestFocusInWindow();
                                getPasswordField().selectAll();
                            } else {
                                // passwords are not blank
                                if (!pw.equals(pw2)) {
                                    proceed = false;
                                    JOptionPane.showMessageDialog(RepositoryDialog.this,
                                            NewModifyRepositoryDialogStrings.getString("PASSWORD_MISMATCH_WARNING_MSG"),
                                            NewModifyRepositoryDialogStrings.getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
                                    getPasswordConfirmField().requestFocusInWindow();
                                    getPasswordConfirmField().selectAll();
                                }
                            } // if
                        } // if

                        // Validate the fields and if everything is ok, create the repository
                        if (proceed) {
                            // validateInput may show prompts and may create the local file. A
                            // false result leaves the dialog open with Browse focused.
                            if (validateInput()) {
                                RepositoryDialog dialog = RepositoryDialog.this;

                                if (mode == DialogMode.NEW) {
                                    // Create a new repository entry
                                    try {
                                        char[] password = dialog.getPasswordField().getPassword();
                                        File file = null;
                                        int fileMode;

                                        // A local repository gets mode NORMAL. A path without the
                                        // PWM extension has its extension replaced, not appended,
                                        // using the same rule as validateInput, so the file
                                        // checked and created there is the one stored here.
                                        if (dialog.getLocalRadio().isSelected()) {
                                            fileMode = Repository.Mode.NORMAL;
                                            String filename = dialog.getFileField().getText();

                                            if (!FileType.PWM.matchesName(dialog.getFileField().getText())) {
                                                filename = FileType.PWM.replaceExtension(dialog.getFileField().getText());
                                            }

                                            file = new File(filename);
                                        } else {
                                            // A Dropbox repository gets mode READ_ONLY. Only the
                                            // last name of the field's path is kept, and it is
                                            // placed in the Dropbox cache directory; for example
                                            // "a/b/c" becomes the file "c" in that directory.
                                            fileMode = Repository.Mode.READ_ONLY;

                                            String filename = FilenameUtils.getName(dialog.getFileField().getText());
                                            file = new File(DropboxHelper.getCacheDirectory(), filename);

                                            // write the path to the metadata
                                            DropboxMetaFile metafile = new DropboxMetaFile(file);

                                            try {
                                                // The metadata records the remote path as "/" plus
                                                // the file name. A failure here is only logged, and
                                                // the repository is still created.
                                                metafile.updatePath(String.format("/%s", filename));
                                            } catch (IOException ioe) {
                                                logger.warn("Error creating meta file.", ioe);
                                            }
                                        }

                                        // The repository is built from the current fields, given
                                        // its file, and handed to the controller.
                                        dialog.entry = new Repository(dialog.getNameField().getText(),
                                                dialog.getDescriptionArea().getText(), password, fileMode);
                                        dialog.entry.setFile(file);

                                        dialog.listener.addRecord(dialog.entry);
                                    } catch (final AppException ex) {
                                        JOptionPane.showMessageDialog(dialog, ex.getMessage(),
                                                NewModifyRepositoryDialogStrings.getString("ERROR_MSG_TITLE"), JOptionPane.ERROR_MESSAGE);
                                        logger.error(ex);
                                        return;
                                    }
                                } else {
                                    // Modify the existing repository
                                    try {
                                        // The existing repository is edited in place. Its
                                        // most-recently-used entry, found by the repository's file
                                        // path, is then updated with the new name and description.
                                        char[] password = dialog.getPasswordField().getPassword();

                                        dialog.entry.setName(dialog.getNameField().getText());
                                        dialog.entry.setDescription(dialog.getDescriptionArea().getText());
                                        dialog.entry.setKey(password);

                                        MruList.getInstance().updateRepository(dialog.entry.getFilePath(),
                                                dialog.entry.getName(), dialog.entry.getDescription());
                                    } catch (final Exception ex) {
                                        JOptionPane.showMessageDialog(dialog, NewModifyRepositoryDialogStrings.getString("ERROR_MODIFY_REPOSITORY_MSG"),
                                                NewModifyRepositoryDialogStrings.getString("ERROR_MSG_TITLE"), JOptionPane.ERROR_MESSAGE);
                                        logger.error("Error modifying Repository.", ex);
                                        return;
                                    }

                                    // set the generic attributes
                                    dialog.entry.updateRootAttributes();
                                    dialog.entry.setChanged(true);
                                } // if

                                // warn the user to remember the password
                                JOptionPane.showMessageDialog(dialog, NewModifyRepositoryDialogStrings.getString("REMEMBER_PASSWORD_WARNING_MSG"),
                                        NewModifyRepositoryDialogStrings.getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);

                                // The wait cursor covers the controller call, which may take time.
                                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                                // notify the listener that all is well
                                if (mode == DialogMode.NEW) {
                                    // A new repository finishes through finishNewRepository; a
                                    // modify instead ends with cancelSearch.
                                    dialog.listener.finishNewRepository();
                                } else {
                                    dialog.listener.cancelSearch();
                                }

                                dialog.setCursor(Cursor.getDefaultCursor());
                                // Hiding and then disposing releases the dialog's resources and
                                // unblocks the modal setVisible(true) call.
                                dialog.setVisible(false);
                                dialog.dispose();
                            }
                         } // if
                    }
                });
            } catch (final Throwable e) {
                logger.error("Error generating GUI", e);
            }
        } // if

        return okButton;
    } // getOkButton()


    /**
     * {@link javax.swing.JButton Cancel button}.
     *
     * @return The reference to the {@code cancelButton}.
     */
    private JButton getCancelButton() {
        if (cancelButton == null) {
            try {
                cancelButton = new JButton();
                cancelButton.setName("cancelButton");
                cancelButton.setText(NewModifyRepositoryDialogStrings.getString("CANCEL_BUTTON"));
                cancelButton.addActionListener(new ActionListener() {
                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void actionPerformed(final ActionEvent event) {
                        //--- Invoked when a component's action occurs.
                        JButton button = (JButton) event.getSource();
                        logger.debug("{} pressed.", button.getName());
                        // Cancel discards all input; a new repository is not created and an
                        // existing one is not touched.
                        setVisible(false);
                        dispose();
                    } // actionPerformed()
                });
            } catch (final Throwable e) {
                logger.error("Error generating GUI", e);
            }
        } // if

        return cancelButton;
    } // getCancelButton()


    /**
     * Create and initialize the file chooser if necessary.
     *
     * @return The initialized {@code JFileChooser}.
     */
    private JFileChooser getFileChooser() {
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
            fileChooser.setName("repositoryFileChooser");
            // Only files can be chosen, so a directory can never become the repository path.
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

            // A fixed preferred size of 800 by 400 pixels gives long paths room in the chooser.
            Dimension dialogSize = new Dimension(800, 400);
            fileChooser.setPreferredSize(dialogSize);
        } // if

        return fileChooser;
    } // getFileChooser()


    /**
     * Retrieve a reference to the OSX {@code fileDialog}, or, if it hasn't been
     * instantiated, instantiate it.
     *
     * @return A reference to the {@code fileDialog}.
     */
    private FileDialog getFileDialog() {
        if (fileDialog == null) {
            // The dialog is owned by this dialog and opens in save mode, so new file names can be
            // typed.
            fileDialog = new FileDialog(this);
            fileDialog.setName("repositoryFileDialog");
            fileDialog.setMode(FileDialog.SAVE);
            fileDialog.setTitle(NewModifyRepositoryDialogStrings.getString("FILE_CHOOSER_TITLE"));
            // The starting folder is applied only when the dialog is first created, and it needs
            // directory to be non-null, which NEW mode ensures. The inner getFileDialog() call
            // returns the field that was just assigned.
            getFileDialog().setDirectory(directory.getAbsolutePath());
        } // if

        return fileDialog;
    } // getFileDialog()


    /**
     * Inspect input fields to ensure they are valid and consistent.
     *
     * <p><b>Note:</b> Throws up various dialog boxes as required so the user can
     * make any necessary corrections.</p>
     */
    private boolean validateInput() {
        // In MODIFY mode none of the checks below run and the result is true.
        boolean isGood = true;

        if (mode == DialogMode.NEW) {
            // For Dropbox, the only check is whether a file of the same name already exists in the
            // cache directory. If it doesn't, validation passes without creating anything.
            if (getDropboxRadio().isSelected()) {
                String filename = FilenameUtils.getName(getFileField().getText());
                File metafile = new File(DropboxHelper.getCacheDirectory(), filename);

                if (metafile.exists()) {
                    // With custom options, showOptionDialog returns the index of the chosen
                    // option, and YES_OPTION equals 0, so only picking the first option proceeds.
                    // options[1] is the initially selected option. Closing the prompt returns
                    // CLOSED_OPTION and counts as a refusal.
                    Object[] options = AppUtils.getDialogOptions();
                    int result = JOptionPane.showOptionDialog(RepositoryDialog.this,
                            String.format(NewModifyRepositoryDialogStrings.getString("FILE_EXISTS_DROPBOX_WARNING_MSG"), metafile.getName()),
                            NewModifyRepositoryDialogStrings.getString("FILE_EXISTS_DROPBOX_WARNING_MSG_TITLE"),
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                            null, options, options[1]);

                    // User is ready to proceed, however, we must ensure that the file they
                    // want to overwrite is writeable.
                    if (result == JOptionPane.YES_OPTION) {
                        isGood = true;
                        // The file is made writable for its owner only. The return value is
                        // ignored; canWrite below decides whether validation passes.
                        metafile.setWritable(true, true);

                        if (!metafile.canWrite()) {
                            JOptionPane.showMessageDialog(RepositoryDialog.this,
                                    String.format(NewModifyRepositoryDialogStrings.getString("FILE_NOT_WRITEABLE_WARNING_MSG"), metafile.getAbsolutePath()),
                                    NewModifyRepositoryDialogStrings.getString("FILE_NOT_WRITEABLE_WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
                            isGood = false;
                        }
                    } else {
                        isGood = false;
                    }
                }
            } else {
                // A blank path is rejected with a warning before any file-system call is made.
                if (getFileField().getText().length() == 0) {
                    // trap for blank path & file name
                    isGood = false;
                    JOptionPane.showMessageDialog(RepositoryDialog.this, NewModifyRepositoryDialogStrings.getString("BLANK_FILE_WARNING_MSG"),
                            NewModifyRepositoryDialogStrings.getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
                } else {
                    // check to see if the file already exists
                    String filename = getFileField().getText();

                    // The name is normalised with the same rule the OK handler uses, so the file
                    // checked here is the one that will be stored.
                    if (!FileType.PWM.matchesName(filename)) {
                        filename = FileType.PWM.replaceExtension(filename);
                    }

                    File file = new File(filename);

                    // An existing file needs the user's confirmation, using the same first-option
                    // rule as the Dropbox branch.
                    if (file.exists()) {
                        // check to see if the user wants to add new to existing records
                        Object[] options = AppUtils.getDialogOptions();
                        int result = JOptionPane.showOptionDialog(RepositoryDialog.this,
                                String.format(NewModifyRepositoryDialogStrings.getString("FILE_EXISTS_WARNING_MSG"), file.getAbsolutePath()),
                                NewModifyRepositoryDialogStrings.getString("FILE_EXISTS_WARNING_MSG_TITLE"),
                                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                                null, options, options[1]);

                        // User is ready to proceed, however, we must ensure that the file they
                        // want to overwrite is writeable.
                        if (result == JOptionPane.YES_OPTION) {
                            isGood = true;
                            file.setWritable(true, true);

                            if (!file.canWrite()) {
                                JOptionPane.showMessageDialog(RepositoryDialog.this,
                                    String.format(NewModifyRepositoryDialogStrings.getString("FILE_NOT_WRITEABLE_WARNING_MSG"), file.getAbsolutePath()),
                                    NewModifyRepositoryDialogStrings.getString("FILE_NOT_WRITEABLE_WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
                                isGood = false;
                            }
                        } else {
                            isGood = false;
                        }
                    } else {
                        try {
                            // createNewFile() throws IOException if this abstract pathname
                            // is invalid, e.g. when the parent directory does not exist.
                            boolean created = file.createNewFile();

                            if (!created) {
                                logger.warn("File cannot be created.  Check Permissions.");
                                isGood = false;
                            }
                        } catch (final IOException ex) {
                            logger.warn("File specified is invalid.", ex);
                            // The localized exception text is appended to the warning so that the
                            // user sees the system's reason.
                            JOptionPane.showMessageDialog(RepositoryDialog.this,
                                    NewModifyRepositoryDialogStrings.getString("INVALID_FILE_WARNING_MSG") + ex.getLocalizedMessage(),
                                    NewModifyRepositoryDialogStrings.getString("INVALID_FILE_WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
                            isGood = false;
                        } // try/catch
                    }
                } // if
            } // if
        }

        // if the file was, for some reason, invalid at this point, set the focus
        // on the Browse button.
        if (!isGood) {
            // Any failed file check moves focus to Browse so that the user can pick another path.
            getBrowseButton().requestFocusInWindow();
        }

        return isGood;
    } // validateInput()


    /**
     * Given the name of the database, update the file labels.
     */
    private void updateFileFromName() {
        // With local storage, the path is directory plus the name with the PWM extension; for a
        // folder "/home/u/Documents" and name "Work", the field shows "/home/u/Documents/Work"
        // with that extension. With Dropbox, a display path under a fixed prefix is shown; only
        // its last name is used later.
        if (getLocalRadio().isSelected()) {
            File file = new File(directory, FileType.PWM.addExtension(getNameField().getText()));
            getFileField().setText(file.getAbsolutePath());
        } else {
            String filename = FileType.PWM.addExtension(getNameField().getText());
            String dropboxPath = String.format("%s/%s", "Dropbox/Apps/pwMinder", filename);
            getFileField().setText(dropboxPath);
        }
    } // updateFileFromName()


    /********************
     * Listener Methods *
     ********************/

    /**
     * Component gained focus.
     * @param event [in] Contextual information about the focus event.
     */
    @Override
    public void focusGained(final FocusEvent event) {
        // Nothing to do here
    } // focusGained()


    /**
     * Component lost focus.
     * @param event [in] Contextual information about the focus event.
     */
    @Override
    public void focusLost(final FocusEvent event) {
        logger.debug(event);

        // Only a non-empty name triggers the update, so clearing the name leaves the current path
        // in place. A non-empty name does overwrite a path chosen with Browse each time the name
        // field loses focus.
        if (event.getComponent().getName().equalsIgnoreCase(getNameField().getName()) && !getNameField().getText().isEmpty()) {
            updateFileFromName();
        }
    } // focusLost()


    /**
     * The document has been altered.
     * @param event [in] Contextual information about the document event.
     */
    @Override
    public void insertUpdate(DocumentEvent event) {
        logger.debug(event);
        // Every text change in a watched field recomputes whether OK should be enabled, so OK
        // tracks the form as the user types.
        getOkButton().setEnabled(isFormComplete());
    } // insertUpdate()


    /**
     * The document has been altered.
     * @param event [in] Contextual information about the document event.
     */
    @Override
    public void removeUpdate(DocumentEvent event) {
        logger.debug(event);
        // Deletions are handled the same way, so clearing a required field disables OK straight
        // away.
        getOkButton().setEnabled(isFormComplete());
    } // removeUpdate()



    /**
     * The document has been altered.
     * @param event [in] Contextual information about the document event.
     */
    @Override
    public void changedUpdate(DocumentEvent event) {
        logger.debug(event);
        // Attribute changes go through the same check, so all three document callbacks keep OK
        // consistent.
        getOkButton().setEnabled(isFormComplete());
    } // changedUpdate()


    /**
     * Check to see if the required fields are filled in.
     * @return true if the name, both passwords and, for a new repository, the filename
     * are filled in, false otherwise.
     */
    private boolean isFormComplete() {
        // Only emptiness is checked here. For example, name "Work", password "a", confirmation "b"
        // and a file path enable OK, and the mismatch is reported only when OK is clicked.
        boolean result = !getNameField().getText().isEmpty()
                && getPasswordField().getPassword().length > 0
                && getPasswordConfirmField().getPassword().length > 0;

        // The file path is required only in NEW mode, because MODIFY mode never shows the file
        // field.
        if (mode == DialogMode.NEW) {
            result = result && !getFileField().getText().isEmpty();
        }

        return result;
    } // isFormComplete()


    /******************************
     * Private Classes & Methods  *
     ******************************/

    /**
     * Centralized Repository dialog mode.  Possible values are depicted below.
     */
    protected enum DialogMode {
        /** Creating a new repository. */
        NEW,
        /** Modifying an existing repository. */
        MODIFY
    } // enum DialogMode


    /**
     * Listen for the Repository Location radio buttons.
     */
    private final class LocationChangeListener implements ActionListener {

        private RepositoryDialog dialog;

        private LocationChangeListener() {
            // Keeping a reference to the outer dialog lets the handler reach its fields and
            // getters directly.
            this.dialog = RepositoryDialog.this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(final ActionEvent event) {
            // The file field and Browse are enabled only for local storage, since the Dropbox path
            // is derived from the name. The fields are read directly; they exist because the
            // radios are added to the panel only in NEW mode, together with those widgets.
            dialog.fileField.setEnabled(dialog.getLocalRadio().isSelected());
            dialog.browseButton.setEnabled(dialog.getLocalRadio().isSelected());

            // When a name exists, switching location rewrites the path in the format of the new
            // location.
            if (!dialog.getNameField().getText().isEmpty()) {
                updateFileFromName();
            }
        } // actionPerformed()
    } // LocationChangeListener


    /**
     * Internal class that defines the tab order on this dialog box.
     */
    private final class TabOrderPolicy extends FocusTraversalPolicy {
        private RepositoryDialog dialog;


        /**
         * Class constructor.
         */
        public TabOrderPolicy() {
            // The policy calls the dialog's getters, which create widgets lazily if they don't
            // exist yet.
            this.dialog = RepositoryDialog.this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Component getComponentAfter(final Container container, final Component component) {
            Component defaultComponent = null;

            // The forward order is name, description, password, confirmation, then Browse when it
            // is showing, otherwise OK, then Cancel, then back to the name. Any other component,
            // such as the radios, the Generate button or the file field, leads to the name field,
            // so Tab skips them.
            if (component.equals(dialog.getNameField())) {
                defaultComponent = dialog.getDescriptionArea();
            } else if (component.equals(dialog.getDescriptionArea())) {
                defaultComponent = dialog.getPasswordField();
            } else if (component.equals(dialog.getPasswordField())) {
                defaultComponent = dialog.getPasswordConfirmField();
            } else if (component.equals(dialog.getPasswordConfirmField())) {
                // if we are modifying a database, then the browse button does not
                // make sense
                if (dialog.getBrowseButton().isShowing()) {
                    defaultComponent = dialog.getBrowseButton();
                } else {
                    defaultComponent = dialog.getOkButton();
                }
            } else if (component.equals(dialog.getBrowseButton())) {
                defaultComponent = dialog.getOkButton();
            } else if (component.equals(dialog.getOkButton())) {
                defaultComponent = dialog.getCancelButton();
            } else if (component.equals(dialog.getCancelButton())) {
                // Cancel wraps around to the default component, which is the name field.
                defaultComponent = getDefaultComponent(container);
            } else {
                defaultComponent = dialog.getNameField();
            }

            return defaultComponent;
        } // getComponentAfter()


        /**
         * {@inheritDoc}
         */
        @Override
        public Component getComponentBefore(final Container container, final Component component) {
            Component defaultComponent = null;

            // The backward order mirrors the forward one, and Shift+Tab from the name field wraps
            // to Cancel.
            if (component.equals(dialog.getNameField())) {
                defaultComponent = dialog.getCancelButton();
            } else if (component.equals(dialog.getDescriptionArea())) {
                defaultComponent = dialog.getNameField();
            } else if (component.equals(dialog.getPasswordField())) {
                defaultComponent = dialog.getDescriptionArea();
            } else if (component.equals(dialog.getPasswordConfirmField())) {
                defaultComponent = dialog.getPasswordField();
            } else if (component.equals(dialog.getOkButton())) {
                // if we are modifying a database, then the browse button does not
                // make sense
                if (dialog.getBrowseButton().isShowing()) {
                    defaultComponent = dialog.getBrowseButton();
                } else {
                    defaultComponent = dialog.getPasswordConfirmField();
                }
            } else if (component.equals(dialog.getBrowseButton())) {
                defaultComponent = dialog.getPasswordConfirmField();
            } else if (component.equals(dialog.getCancelButton())) {
                defaultComponent = dialog.getOkButton();
            } else {
                // Any component outside the fixed sequence goes back to the default component,
                // which is the name field.
                defaultComponent = getDefaultComponent(container);
            }

            return defaultComponent;
        } // getComponentBefore()


        /**
        * {@inheritDoc}
        */
        @Override
        public Component getDefaultComponent(final Container container) {
            // The default and the first component are the same, so focus starts at the name field
            // when the dialog opens.
            return getFirstComponent(container);
        } // getDefaultComponent()


        /**
        * {@inheritDoc}
        */
        @Override
        public Component getFirstComponent(final Container container) {
            return dialog.getNameField();
        } // getFirstComponent()


        /**
        * {@inheritDoc}
        */
        @Override
        public Component getLastComponent(final Container container) {
            // Cancel is the last stop, which matches the wrap-around in getComponentAfter.
            return dialog.getCancelButton();
        } // getLastComponent()
    } // TabOrderPolicy()
}
