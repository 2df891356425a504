/*
 * Shows a modal dialog that collects a name, the current password and a new password typed twice,
 * and reactivates the software for a given activation code through DnaClient, or asks DnaClient to
 * email the password for that code. Each component is built lazily by a build method and cached in
 * a field, so the layout code and the button listeners work on the same instances. The Reactivate
 * listener validates the fields in a fixed order, showing at most one error, and only then calls
 * DnaClient. It maps DnaClient's return and error codes to localized messages. On reactivation the
 * dialog saves the name to preferences and disposes both itself and its owner, while Cancel
 * re-shows the owner.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.customComponents.textComponents.TextLimiter;
import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.expiry.DnaClient;
import ca.solleria.pwMinder.expiry.DnaException;
import ca.solleria.pwMinder.gui.tree.ReadOnlyTextField;
import ca.solleria.pwMinder.i18n.ReactivationDialogStrings;

import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.prefs.BackingStoreException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The constructor fills every component through initComponents, so the dialog is ready but not
 * visible when construction returns. Because it is application modal, the caller's
 * setVisible(true) blocks until the dialog is hidden or disposed.
 */
public final class ReactivationDialog extends JDialog {
    private static final Logger logger = LogManager.getLogger(ReactivationDialog.class);

    private JPanel instructionsPanel;
    private StyledLabel instructionsLabel1;
    private StyledLabel instructionsLabel2;

    private JPanel infoPanel;

    private JLabel activationCodeLabel;
    private ReadOnlyTextField activationCodeField;

    private JLabel nameLabel;
    private EnhancedJTextField nameField;

    private JLabel currentPasswordLabel;
    private JPasswordField currentPasswordField;

    private JLabel newPasswordLabel;
    private JPasswordField newPasswordField;

    private JLabel newPasswordConfirmationLabel;
    private JPasswordField newPasswordConfirmationField;

    private JPanel notesPanel;
    private StyledLabel notesLabel;

    private JButton reactivateButton;
    private JButton cancelButton;

    /**
     * The constructor always overwrites this default before initComponents runs. Both DnaClient
     * calls use this field, not the text shown in the activation code field.
     */
    private String activationCode = "N/A";
    private JButton sendPasswordButton;

    /**
     * Handles Reactivate and the default Enter key. Each validation step runs only while allValid
     * is still true, so one click shows at most one error message and DnaClient is contacted only
     * when every check passes.
     */
    private class ReactivateActionListener  implements ActionListener {
        @Override
        public final void actionPerformed (final ActionEvent evt) {
            logger.debug(evt);
            // Validate the Activation Code field
            boolean allValid = true;
            // Reads the value back from the read-only field, which initComponents filled from
            // activationCode.
            String candidateCode = buildActivationCodeField ().getText ();

            // A valid code is 19 characters long and starts with "PWM".
            if (candidateCode.length() != 19){
                allValid = false;
            }
            if (!candidateCode.startsWith("PWM")){
                allValid = false;
            }
            // Example: "PWM-1234" fails the length check (8 characters), and a 19-character code
            // that does not begin with "PWM" fails the prefix check. Either way one error is shown
            // and focus is left alone, because the code field cannot be edited.
            if (!allValid){
                final String errorTitle = ReactivationDialogStrings.localize("INVALID_ACTIVATION_CODE_TITLE");
                JOptionPane.showMessageDialog(ReactivationDialog.this,
                        ReactivationDialogStrings.localize("INVALID_ACTIVATION_CODE_MSG"),
                        errorTitle,
                        JOptionPane.ERROR_MESSAGE);
            }

            // Validate the Name Field
            if (allValid){
                // A name made only of spaces is not empty and passes this check. On failure, focus
                // and selection move to the field so the user can retype it at once.
                if(buildNameField().getText().isEmpty()){
                    allValid = false;
                    final String errorTitle = ReactivationDialogStrings.localize("INVALID_NAME_TITLE");
                    JOptionPane.showMessageDialog(ReactivationDialog.this,
                            ReactivationDialogStrings.localize("INVALID_NAME_MSG"),
                            errorTitle,
                            JOptionPane.ERROR_MESSAGE);
                    buildNameField().requestFocus();
                    buildNameField().selectAll();
                }
            }

            // Validate the Current Password Field
            if (allValid){
                // Only checks that something was typed; whether it is the right password is
                // decided by DnaClient, which reports that case as error code 7 below.
                if(buildCurrentPasswordField().getPassword().length == 0){
                    allValid = false;
                    final String errorTitle = ReactivationDialogStrings.localize("INVALID_CURRENT_PASSWORD_TITLE");
                    JOptionPane.showMessageDialog(ReactivationDialog.this,
                            ReactivationDialogStrings.localize("INVALID_CURRENT_PASSWORD_MSG"),
                            errorTitle,
                            JOptionPane.ERROR_MESSAGE);
                    buildCurrentPasswordField().requestFocus();
                    buildCurrentPasswordField().selectAll();
                }
            }

            // Validate the New Password Fields
            if (allValid){
                // getPassword returns a new array on each call, so wiping these two copies below
                // leaves the field contents alone, and the reactivate call reads fresh copies
                // later.
                final char[] firstNewPassword = buildNewPasswordField().getPassword();
                final char[] secondNewPassword = buildNewPasswordConfirmationField().getPassword();

                // Example: a 7-character new password is rejected here. An 8-character one whose
                // confirmation differs in any character passes this check but fails the
                // Arrays.equals check that follows. In both cases focus returns to the first
                // new-password field.
                if (firstNewPassword.length < 8){
                    allValid = false;
                    String errorTitle = ReactivationDialogStrings.localize("INVALID_NEW_PASSWORD_TITLE");

                    JOptionPane.showMessageDialog(ReactivationDialog.this,
                            ReactivationDialogStrings.localize("INVALID_NEW_PASSWORD_GENERAL_MSG"),
                            errorTitle,
                            JOptionPane.ERROR_MESSAGE);
                    buildNewPasswordField().requestFocus();
                    buildNewPasswordField().selectAll();
                }
                if (allValid && !Arrays.equals(firstNewPassword, secondNewPassword)){
                    allValid = false;
                    String errorTitle = ReactivationDialogStrings.localize("INVALID_NEW_PASSWORD_TITLE");

                    JOptionPane.showMessageDialog(ReactivationDialog.this,
                            ReactivationDialogStrings.localize("INVALID_NEW_PASSWORD_MISMATCH_MSG"),
                            errorTitle,
                            JOptionPane.ERROR_MESSAGE);

                    buildNewPasswordField().requestFocus();
                    buildNewPasswordField().selectAll();
                }
                // Wipe out arrays to be tidy.
                AppUtils.wipeChars(firstNewPassword);
                AppUtils.wipeChars(secondNewPassword);
            }
            if(allValid){
                // The wait cursor covers the DnaClient calls. Every branch below resets it, and
                // the final reset after the if/else restores it whichever branch ran.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // Verify the DnaClient before reactivating.
                boolean clientVerified = DnaClient.INSTANCE.isClientFileValid();
                if (clientVerified) {

                    // Set the CMD Path Name before trying to reactivate.
                    try {
                        // A failure here is only logged; the reactivation attempt still goes
                        // ahead.
                        DnaClient.INSTANCE.setCdmPathName();
                    } catch (DnaException e) {
                        logger.warn("Error setting CMD Path Name.", e);
                    }

                try {
                    // The return value selects the message. Any failure that DnaClient reports as
                    // a DnaException is handled in the catch block below instead.
                    final int returnCode = DnaClient.INSTANCE.reactivate(activationCode,
                                                                           buildCurrentPasswordField ().getPassword(),
                                                                           buildNewPasswordField ().getPassword());
                    logger.debug("Reactivation result code: {}", returnCode);


                    final String title;
                    final String message;

                    setCursor(Cursor.getDefaultCursor());
                    // -3 gets the activations-exceeded warning, and every other return value is
                    // treated as success. Both outcomes then fall through to saving the name and
                    // closing the dialogs.
                    if (returnCode == -3) {
                        title = ReactivationDialogStrings.localize("ACTIVATIONS_EXCEEDED_TITLE");
                        message = ReactivationDialogStrings.localize("ACTIVATIONS_EXCEEDED_MSG");

                        JOptionPane.showMessageDialog(ReactivationDialog.this,
                                message,
                                title,
                                JOptionPane.WARNING_MESSAGE);
                    } else {
                        title = ReactivationDialogStrings.localize("REACTIVATE_SUCCESS_TITLE");
                        message = ReactivationDialogStrings.localize("REACTIVATE_SUCCESS_MSG");

                        JOptionPane.showMessageDialog(ReactivationDialog.this,
                                message,
                                title,
                                JOptionPane.INFORMATION_MESSAGE);
                    }

                    // Save the name to Preferences, so pre-populate it next time
                    try {
                        // The name is saved even for the -3 outcome. A preferences failure is
                        // logged and does not stop the dialogs from closing.
                        AppPreferences.getInstance().setUsername(buildNameField ().getText ());
                    } catch (final BackingStoreException ex) {
                        logger.warn("Error saving username to preferences.", ex);
                    }
                    // Hiding and disposing this dialog releases the caller blocked in setVisible.
                    // The owner is disposed too, unlike Cancel, which shows it again.
                    final Dialog parent = ReactivationDialog.this;
                    parent.setVisible(false);
                    parent.dispose();

                    if (getOwner() != null) {
                        getOwner().dispose();
                    }
                } catch (final DnaException reactivateException) {
                    // On any DnaException the dialog stays open with the user's input intact, so
                    // the user can correct it and press Reactivate again.
                    setCursor(Cursor.getDefaultCursor());
                    logger.warn("Error Re-Activating the Software. Error code: {}",
                                   Integer.toString(reactivateException.getCode()),
                                   reactivateException);
                    // Codes 10, 1, 7 and 17 each map to their own localized title and message.
                    if (reactivateException.getCode() == 10) {
                        final String errorTitle = ReactivationDialogStrings.localize("ACTIVATION_CODE_CANCELLED_TITLE");
                        JOptionPane.showMessageDialog(ReactivationDialog.this,
                                ReactivationDialogStrings.localize("ACTIVATION_CODE_CANCELLED_MSG"),
                                errorTitle,
                                JOptionPane.ERROR_MESSAGE);
                    } else if (reactivateException.getCode() == 1) {
                        final String errorTitle = ReactivationDialogStrings.localize("NO_CONNECTION_TITLE");
                        JOptionPane.showMessageDialog(ReactivationDialog.this,
                                ReactivationDialogStrings.localize("NO_CONNECTION_TITLE"),
                                errorTitle,
                                JOptionPane.ERROR_MESSAGE);
                    } else if (reactivateException.getCode() == 7) {
                        final String errorTitle = ReactivationDialogStrings.localize("INVALID_PASSWORD_TITLE");
                        JOptionPane.showMessageDialog(ReactivationDialog.this,
                                ReactivationDialogStrings.localize("INVALID_PASSWORD_MSG"),
                                errorTitle,
                                JOptionPane.ERROR_MESSAGE);
                    } else if (reactivateException.getCode() == 17){
                        final String errorTitle = ReactivationDialogStrings.localize("INVALID_NEW_PASSWORD_TITLE");
                        JOptionPane.showMessageDialog(ReactivationDialog.this,
                                ReactivationDialogStrings.localize("INVALID_NEW_PASSWORD_MSG"),
                                errorTitle,
                                JOptionPane.ERROR_MESSAGE);
                    } else {
                        // For any other code the general message is formatted with two arguments,
                        // the code as a string and the exception message; for example, code 5 with
                        // message "x" passes "5" and "x" to String.format.
                        final String errorTitle = ReactivationDialogStrings.localize("REACTIVATE_FAIL_GENERAL_TITLE");
                        JOptionPane.showMessageDialog(ReactivationDialog.this,
                                String.format(ReactivationDialogStrings.localize("REACTIVATE_FAIL_GENERAL_MSG"), Integer.toString(
                                        reactivateException.getCode()), reactivateException.getMessage()),
                                errorTitle,
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            } else {
                // Reached when isClientFileValid returns false; no reactivation is attempted and
                // the dialog stays open.
                setCursor(Cursor.getDefaultCursor());
                String title = ReactivationDialogStrings.localize("DNA_CLIENT_AUTHENTICATION_FAILED_TITLE");
                String message = ReactivationDialogStrings.localize("DNA_CLIENT_AUTHENTICATION_FAILED_MSG");

                JOptionPane.showMessageDialog(ReactivationDialog.this,
                        message,
                        title,
                        JOptionPane.WARNING_MESSAGE);
            }

                // Final cursor reset for the allValid path, whichever inner branch ran.
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }
    /**
     * Cancel hides and disposes this dialog but re-shows the owner, so the user goes back to the
     * owner dialog. Closing through the title bar only disposes, following DISPOSE_ON_CLOSE.
     */
    private class CancelActionListener  implements ActionListener {
        @Override
        public final void actionPerformed (final ActionEvent evt) {
            logger.debug(evt);
            // Hide reactivation dialog
            setVisible(false);
            // Show the owner dialog again.
            if (getOwner() != null) {
                getOwner().setVisible(true);
            }
            dispose();
        }
    }

    /**
     * Asks DnaClient to email the password for activationCode. It needs none of the form fields,
     * so no validation runs first. The dialog stays open after both success and failure.
     */
    private class SendPasswordActionListener     implements ActionListener {
        @Override
        public final void actionPerformed (final ActionEvent evt) {
            logger.debug(evt);
            // This listener holds the wait cursor on the dialog until the single reset at the end,
            // which runs after both the success path and every error path.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                DnaClient.INSTANCE.sendPassword(activationCode);

                final String title = ReactivationDialogStrings.localize("EMAIL_PASSWORD_SUCCESS_TITLE");
                final String message = ReactivationDialogStrings.localize("EMAIL_PASSWORD_SUCCESS_MSG");

                JOptionPane.showMessageDialog(ReactivationDialog.this,
                        message,
                        title,
                        JOptionPane.INFORMATION_MESSAGE);

            } catch (final DnaException ex) {
                logger.warn("Error retrieving password. Error code: {}",
                               Integer.toString(ex.getCode()),
                               ex);
                // Codes 11, 10 and 1 get specific messages. Any other code is formatted, together
                // with the exception message, into the general failure text.
                if (ex.getCode() == 11){
                    final String title = ReactivationDialogStrings.localize("NO_EMAIL_PROVIDED_TITLE");
                    final String message = ReactivationDialogStrings.localize("NO_EMAIL_PROVIDED_MSG");

                    JOptionPane.showMessageDialog(ReactivationDialog.this,
                            message,
                            title,
                            JOptionPane.ERROR_MESSAGE);
                } else if (ex.getCode() == 10){
                    final String title = ReactivationDialogStrings.localize("ACTIVATION_CODE_CANCELLED_TITLE");
                    final String message = ReactivationDialogStrings.localize("ACTIVATION_CODE_CANCELLED_MSG");

                    JOptionPane.showMessageDialog(ReactivationDialog.this,
                            message,
                            title,
                            JOptionPane.ERROR_MESSAGE);
                } else if (ex.getCode() == 1){
                    final String title = ReactivationDialogStrings.localize("NO_CONNECTION_TITLE");
                    final String message = ReactivationDialogStrings.localize("NO_CONNECTION_TITLE");

                    JOptionPane.showMessageDialog(ReactivationDialog.this,
                            message,
                            title,
                            JOptionPane.ERROR_MESSAGE);
                } else {
                    final String title = ReactivationDialogStrings.localize("EMAIL_PASSWORD_FAIL_TITLE");
                    final String message = String.format(ReactivationDialogStrings.localize("EMAIL_PASSWORD_FAIL_MSG"), Integer.toString(
                                ex.getCode()), ex.getMessage());

                    JOptionPane.showMessageDialog(ReactivationDialog.this,
                            message,
                            title,
                            JOptionPane.ERROR_MESSAGE);
                }
            }
            // Every outcome reaches this line, because each exception is caught above.
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * The owner is passed to JDialog so that it becomes getOwner(), which the Cancel and
     * Reactivate listeners show or dispose.
     */
    public ReactivationDialog (final Dialog owner, final String activationCode) {
        super (owner);
        // Must be assigned before initComponents, because the first instructions label and the
        // activation code field both read it while they are built.
        this.activationCode = activationCode;
        initComponents ();
    }

    private void initComponents () {
//------------------------------------------------------------------------------
//WARNING: This method is called from the constructor of the dialog, therefore
//this constructor or other methods called by it should be modified with GREAT
//care as most of the components have not been initialized yet.
//------------------------------------------------------------------------------
        this.setName ("SoftwareReactivationDialog");
        this.setTitle(ReactivationDialogStrings.localize("DIALOG_TITLE"));
        // A title-bar close therefore disposes the dialog without running CancelActionListener.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setIconImage(Icons.getInputValidationImage());
        // One growing column with four rows: instructions, info and notes, which may grow, and a
        // fixed row holding the buttons.
        getContentPane ().setLayout (new MigLayout ("insets dialog", "[grow]",
            "[grow][grow][grow][]"));
        add (buildInstructionsPanel(), "cell 0 0,growx");
        add (buildInfoPanel(), "cell 0 1,grow");
        add (buildNotesPanel(), "cell 0 2,grow");
        // The three buttons share cell 0 3. Their "tag" constraints let MigLayout place them by
        // the platform's button order, and "sg 1" puts them in one size group so they get equal
        // widths.
        add (buildSendPasswordButton(), "tag left,cell 0 3,sg 1");
        add (buildReactivateButton (), "tag ok,cell 0 3,sg 1");
        add (buildCancelButton (), "tag cancel,cell 0 3,sg 1");

        // Set before the dialog is first shown, so it takes effect when the caller calls
        // setVisible(true).
        setModalityType(ModalityType.APPLICATION_MODAL);

        // Get the Username from the preferences if possible.
        String username;
        try {
            username = AppPreferences.getInstance().getUsername();
        } catch (BackingStoreException e) {
            logger.warn("Error getting Username from Preferences", e);
            // Falls back to the operating-system user name when preferences cannot be read.
            username = SystemUtils.USER_NAME;
        }
        buildNameField().setText(username);

        // Makes Enter in any field act like pressing Reactivate. buildReactivateButton returns the
        // instance that was already added at cell 0 3.
        getRootPane().setDefaultButton(buildReactivateButton());

        buildActivationCodeField ().setText (this.activationCode);
        // pack sizes the dialog from the finished layout. The minimum size is then pinned to that
        // preferred size, so the user cannot shrink the dialog below it.
        pack ();
        setLocationRelativeTo (getParent ());
        setMinimumSize (getPreferredSize ());
    }

    private JPanel buildInstructionsPanel () {
        // Every build method follows this pattern: create and configure on the first call, then
        // return the cached instance on every later call.
        if (instructionsPanel == null) {
            instructionsPanel = new JPanel ();
            instructionsPanel.setBorder (AppUtils.createTitledBorder (ReactivationDialogStrings.localize("INSTRUCTIONS_PANEL_TITLE")));
            instructionsPanel.setName ("instructionsPanel");
            instructionsPanel.setLayout (new MigLayout ("", "[grow]", "[][]"));
            instructionsPanel.add (buildInstructionsLabel1 (), "cell 0 0,width 400px");
            instructionsPanel.add (buildInstructionsLabel2 (), "cell 0 1,growx,width 400");
        }
        return instructionsPanel;
    }
    private StyledLabel buildInstructionsLabel1 () {
        if (instructionsLabel1 == null) {
            // The activation code is inserted into the INSTRUCTIONS1 text with String.format, and
            // the label is built through JIDE's StyledLabelBuilder. The second label, by contrast,
            // sets its text directly.
            instructionsLabel1 = StyledLabelBuilder.createStyledLabel(String.format(ReactivationDialogStrings.localize("INSTRUCTIONS1"),
                                                                                    this.activationCode));
            instructionsLabel1.setLineWrap (true);
            instructionsLabel1.setName ("instructions1Label");
        }
        return instructionsLabel1;
    }

    private StyledLabel buildInstructionsLabel2 () {
        if (instructionsLabel2 == null) {
            // Line wrap together with the fixed width of 400 given where the label is added lets
            // long text wrap, instead of widening the dialog.
            instructionsLabel2 = new StyledLabel();
            instructionsLabel2.setLineWrap (true);
            instructionsLabel2.setText (ReactivationDialogStrings.localize("INSTRUCTIONS2"));
            instructionsLabel2.setName ("instructions2Label");
        }
        return instructionsLabel2;
    }



    private JPanel buildInfoPanel () {
        if (infoPanel == null) {
            infoPanel = new JPanel ();
            infoPanel.setBorder (AppUtils.createTitledBorder (ReactivationDialogStrings.localize("INFO_PANEL_TITLE")));
            infoPanel.setName ("infoPanel");
            // Two columns, labels and growing fields. The 15px gaps separate the first four rows,
            // but none is added between the new password and its confirmation, which keeps those
            // two rows visually paired.
            infoPanel.setLayout (new MigLayout (
                "", "[][grow]",
                "[]15px[]15px[]15px[][]"));
            // infoPanel is already assigned when these children are built, so the nested
            // buildInfoPanel call made by buildActivationCodeField returns this panel instead of
            // building a new one.
            infoPanel.add (buildActivationCodeLabel (), "cell 0 0,alignx trailing");
            infoPanel.add (buildActivationCodeField (), "cell 1 0,growx,width 300");

            infoPanel.add (buildNameLabel (), "cell 0 1,alignx trailing");
            infoPanel.add (buildNameField (), "cell 1 1,growx");

            infoPanel.add (buildCurrentPasswordLabel (), "cell 0 2,alignx trailing");
            infoPanel.add (buildCurrentPasswordField (), "cell 1 2,growx");

            infoPanel.add (buildNewPasswordLabel (), "cell 0 3,alignx trailing");
            infoPanel.add (buildNewPasswordField (), "cell 1 3,growx");

            infoPanel.add (buildNewPasswordConfirmationLabel (), "cell 0 4");
            infoPanel.add (buildNewPasswordConfirmationField (), "cell 1 4,growx");
        }
        return infoPanel;
    }

    private JLabel buildActivationCodeLabel () {
        if (activationCodeLabel == null) {
            activationCodeLabel = new JLabel (ReactivationDialogStrings.localize("ACTIVATION_CODE_LABEL"));
            activationCodeLabel.setName ("activationCodeLabel");
        }
        return activationCodeLabel;
    }

    private ReadOnlyTextField buildActivationCodeField () {
        if (activationCodeField == null) {
            // On the first call, made from buildInfoPanel, the panel passed here is the one that
            // is still being filled.
            activationCodeField = new ReadOnlyTextField (buildInfoPanel ());
            activationCodeField.setFont(new Font("Monospaced", Font.PLAIN, 14));
            activationCodeField.setName ("activationCodeTextFieldLabel");
            if (AppUtils.isQuaquaLookAndFeel ()) {
                activationCodeField.putClientProperty ("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return activationCodeField;
    }

    private JLabel buildNameLabel () {
        if (nameLabel == null) {
            nameLabel = new JLabel (ReactivationDialogStrings.localize("NAME_LABEL"));
            nameLabel.setName ("nameLabel");
        }
        return nameLabel;
    }

    private EnhancedJTextField buildNameField () {
        if (nameField == null) {
            nameField = new EnhancedJTextField (false);
            nameField.setToolTipText (ReactivationDialogStrings.localize("NAME_TOOLTIP"));
            // Marks the name field as required. The password fields below copy the required-field
            // background colour from EnhancedJTextField, so all four inputs look alike.
            nameField.setRequired(true);
            nameField.setRightClickFunctionality (true);
            nameField.setName ("nameTextField");
            if (AppUtils.isQuaquaLookAndFeel ()) {
                nameField.putClientProperty ("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return nameField;
    }

    private JLabel buildCurrentPasswordLabel () {
        if (currentPasswordLabel == null) {
            currentPasswordLabel = new JLabel (ReactivationDialogStrings.localize("CURRENT_PASSWORD_LABEL"));
            currentPasswordLabel.setName ("currentPasswordLabel");
        }
        return currentPasswordLabel;
    }

    private JPasswordField buildCurrentPasswordField () {
        if (currentPasswordField == null) {
            currentPasswordField = new JPasswordField ();
            currentPasswordField.setToolTipText (ReactivationDialogStrings.localize("CURRENT_PASSWORD_TOOLTIP"));
            // Each password field gets its own TextLimiter document constructed with 16 and true.
            // The Reactivate listener separately demands at least 8 characters of the new
            // password.
            currentPasswordField.setDocument (new TextLimiter (16, true));
            currentPasswordField.addMouseListener(new RightClickHandler(true));
            // The password fields are plain JPasswordFields, so the required look is applied by
            // setting the background colour by hand.
            currentPasswordField.setBackground(EnhancedJTextField.getRequiredFieldBackgroundColour());
            currentPasswordField.setName ("currentPasswordTextField");
            if (AppUtils.isQuaquaLookAndFeel ()) {
                currentPasswordField.putClientProperty ("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return currentPasswordField;
    }

    private JLabel buildNewPasswordLabel () {
        if (newPasswordLabel == null) {
            newPasswordLabel = new JLabel (ReactivationDialogStrings.localize("NEW_PASSWORD_LABEL"));
            newPasswordLabel.setName ("newPasswordLabel");
        }
        return newPasswordLabel;
    }

    private JPasswordField buildNewPasswordField () {
        if (newPasswordField == null) {
            newPasswordField = new JPasswordField ();
            newPasswordField.setToolTipText (ReactivationDialogStrings.localize("NEW_PASSWORD_TOOLTIP"));
            // Built the same way as the current-password field, so the new password and its
            // confirmation accept the same input and can be compared with Arrays.equals.
            newPasswordField.setDocument (new TextLimiter (16, true));
            newPasswordField.addMouseListener(new RightClickHandler(true));
            newPasswordField.setBackground(EnhancedJTextField.getRequiredFieldBackgroundColour());
            newPasswordField.setName ("newPasswordTextField");
            if (AppUtils.isQuaquaLookAndFeel ()) {
                newPasswordField.putClientProperty ("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return newPasswordField;
    }

    private JLabel buildNewPasswordConfirmationLabel () {
        if (newPasswordConfirmationLabel == null) {
            newPasswordConfirmationLabel = new JLabel (ReactivationDialogStrings.localize("NEW_PASSWORD_CONFIRMATION_LABEL"));
            newPasswordConfirmationLabel.setName ("newPasswordConfirmationLabel");
        }
        return newPasswordConfirmationLabel;
    }

    private JPasswordField buildNewPasswordConfirmationField () {
        if (newPasswordConfirmationField == null) {
            newPasswordConfirmationField = new JPasswordField ();
            newPasswordConfirmationField.setToolTipText (ReactivationDialogStrings.localize("NEW_PASSWORD_CONFIRMATION_TOOLTIP"));
            // Uses the same document limits as the new-password field, so a confirmation typed
            // into it can match the new password exactly.
            newPasswordConfirmationField.setDocument (new TextLimiter (16, true));
            newPasswordConfirmationField.addMouseListener(new RightClickHandler(true));
            newPasswordConfirmationField.setBackground(EnhancedJTextField.getRequiredFieldBackgroundColour());
            newPasswordConfirmationField.setName ("newPasswordConfirmationTextField");
            if (AppUtils.isQuaquaLookAndFeel ()) {
                newPasswordConfirmationField.putClientProperty ("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return newPasswordConfirmationField;
    }

    private JPanel buildNotesPanel () {
        if (notesPanel == null) {
            notesPanel = new JPanel ();
            notesPanel.setBorder (AppUtils.createTitledBorder (ReactivationDialogStrings.localize("NOTES_PANEL_TITLE")));
            notesPanel.setName ("notesPanel");
            // One growing row holding the wrapping notes label. The label is given a width of 400,
            // like the instructions labels.
            notesPanel.setLayout (new MigLayout ("", "[grow]", "[]"));
            notesPanel.add (buildNotesLabel (), "cell 0 0,growx,width 400px");
        }
        return notesPanel;
    }

    private StyledLabel buildNotesLabel () {
        if (notesLabel == null) {
            notesLabel = new StyledLabel();
            notesLabel.setLineWrap (true);
            notesLabel.setText(ReactivationDialogStrings.localize("NOTES"));
            notesLabel.setName("notesLabel");
        }
        return notesLabel;
    }

    /**
     * The listener is attached only when the button is first created, so repeated calls, such as
     * the one for the default button, do not register it twice.
     */
    private JButton buildReactivateButton () {
        if (reactivateButton == null) {
            reactivateButton = new JButton (ReactivationDialogStrings.localize("REACTIVATE_BUTTON"));
            reactivateButton.addActionListener (new ReactivateActionListener());
            reactivateButton.setName ("reactivateButton");
        }
        return reactivateButton;
    }

    /**
     * The Cancel listener restores the owner, which differs from the Reactivate success path and
     * from closing the window.
     */
    private JButton buildCancelButton () {
        if (cancelButton == null) {
            cancelButton = new JButton (ReactivationDialogStrings.localize("CANCEL_BUTTON"));
            cancelButton.addActionListener (new CancelActionListener ());
            cancelButton.setName ("cancelButton");
        }
        return cancelButton;
    }

    /**
     * Placed with the "left" tag, so MigLayout puts it apart from the OK and Cancel buttons in the
     * same cell.
     */
    private JButton buildSendPasswordButton () {
        if (sendPasswordButton == null) {
            sendPasswordButton = new JButton (ReactivationDialogStrings.localize("SEND_PASSWORD_BUTTON"));
            sendPasswordButton.addActionListener (new SendPasswordActionListener());
            sendPasswordButton.setName ("sendPasswordButton");
        }
        return sendPasswordButton;
    }
}
