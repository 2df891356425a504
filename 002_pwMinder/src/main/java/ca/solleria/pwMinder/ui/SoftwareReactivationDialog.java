/*
 * Collects what is needed to reactivate the software: the activation code passed in, a name
 * prefilled from preferences, the current password and a new password typed twice. Reactivate runs
 * the checks in a fixed order and then hands the code and both passwords to
 * LicenseManager.INSTANCE.reactivate. A separate button asks LicenseManager to e-mail the password
 * for the stored code. Each widget is built on first call by its getter and cached in a field. The
 * code must therefore be stored before initComponents runs, because the first instructions label
 * formats it once at creation.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.customComponents.textComponents.TextLimiter;
import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.license.DnaException;
import ca.solleria.pwMinder.license.LicenseManager;
import ca.solleria.pwMinder.resources.SoftwareReactivationDialogStrings;
import ca.solleria.pwMinder.digest.view.ReadOnlyTextField;

import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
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
 * Modal dialog owned by the dialog that opens it. Cancel hides this dialog and shows the owner
 * again, while a completed reactivation disposes both.
 */
public final class SoftwareReactivationDialog extends JDialog {

    private static long serialVersionUID = -8038123099661334804L;
    private static Logger log = LogManager.getLogger(SoftwareReactivationDialog.class);
    private JPanel instructionsPanel;
    private StyledLabel instructions1Label;
    private StyledLabel instructions2Label;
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
     * Code sent to LicenseManager and formatted into the instructions. It stays "N/A" when the
     * private constructor is used, since only the public constructor assigns it.
     */
    private String activationCode = "N/A";
    private JButton sendPasswordButton;

    /**
     * The parent becomes the owner that onCancelClicked re-shows and reactivate disposes. The code
     * is stored before initComponents so getInstructions1Label formats the real value rather than
     * "N/A".
     */
    public SoftwareReactivationDialog(ActivationCodeDialog parent, String activationCode) {
        super(parent);
        this.activationCode=activationCode;
        initComponents();
        // The field is filled here, after initComponents has created it through getInfoPanel.
        // validateActivationCode later reads this text, not the activationCode field.
        getActivationCodeField().setText(this.activationCode);
        this.pack();
        this.setLocationRelativeTo(getParent());

        // Set minimum size to be preferred size.
        setMinimumSize(getPreferredSize());
    }

    /**
     * Builds the same layout without an activation code, so activationCode stays "N/A" and the
     * code field is not filled. pack and the minimum size are applied the same way as in the
     * public constructor.
     */
    private SoftwareReactivationDialog(Dialog parent) {
        super(parent);
        initComponents();
        this.pack();
        this.setLocationRelativeTo(getParent());

        // Set minimum size to be preferred size.
        setMinimumSize(getPreferredSize());
    }

    /**
     * Lays out the three panels and the button row, prefills the name and makes the dialog
     * application-modal. All widgets come from the lazy getters, so calling this more than once
     * would add the same cached components again.
     */
    private void initComponents() {
        setName("SoftwareReactivationDialog");
        setTitle(SoftwareReactivationDialogStrings.getString("DIALOG_TITLE"));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setIconImage(Icons.getActivationIconImage());
        // One growing column; the three panel rows share extra height, and the last row holds the
        // buttons at their natural height.
        getContentPane().setLayout(new MigLayout("insets dialog","[grow]","[grow][grow][grow][]"));
        getContentPane().add(getInstructionsPanel(), "cell 0 0,growx");
        getContentPane().add(getInfoPanel(), "cell 0 1,grow");
        getContentPane().add(getNotesPanel(), "cell 0 2,grow");
        // All three buttons sit in one cell. MigLayout's tag left/ok/cancel orders them by the
        // platform's button convention, and sg 1 puts them in one size group so they share a
        // width.
        getContentPane().add(getSendPasswordButton(), "tag left,cell 0 3,sg 1");
        getContentPane().add(getReactivateButton(), "tag ok,cell 0 3,sg 1");
        getContentPane().add(getCancelButton(), "tag cancel,cell 0 3,sg 1");

        // set the username if we can
        String username;
        // If preferences cannot be read, the failure is only logged and the OS login name from
        // SystemUtils.USER_NAME is used instead, so the name field is still filled.
        try {
            username = AppPreferences.getInstance().getUsername();
        } catch (BackingStoreException bse) {
            log.warn("Error getting Username from Preferences", bse);
            username = SystemUtils.USER_NAME;
        }

        getNameField().setText(username);

        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // Pressing Enter in any field fires Reactivate, which runs the same validation chain as a
        // click.
        getRootPane().setDefaultButton(getReactivateButton());
    }

    /**
     * Both instruction labels get a fixed 400 by 50 pixel box, so their wrapped text has a set
     * width to wrap against and does not resize the dialog.
     */
    private JPanel getInstructionsPanel() {
        if (instructionsPanel==null) {
            instructionsPanel = new JPanel();
            instructionsPanel.setBorder(DesktopUtils.createTitledBorder(
                    SoftwareReactivationDialogStrings.getString("INSTRUCTIONS_PANEL_TITLE")));
            instructionsPanel.setName("instructionsPanel");
            instructionsPanel.setLayout(new MigLayout("","[grow]","[][]"));
            instructionsPanel.add(getInstructions1Label(), "cell 0 0,width 400px,height 50px");
            instructionsPanel.add(getInstructions2Label(), "cell 0 1,growx,width 400px,height 50px");
        }

        return instructionsPanel;
    }

    private StyledLabel getInstructions1Label() {
        if (instructions1Label == null) {
            // The format string receives the current value of activationCode only once, at
            // creation. Changing the field afterwards does not update this text.
            instructions1Label = StyledLabelBuilder.createStyledLabel(String.format(
                    SoftwareReactivationDialogStrings.getString("INSTRUCTIONS1"), activationCode));
            instructions1Label.setLineWrap(true);
            instructions1Label.setName("instructions1Label");
        }
        return instructions1Label;
    }

    private StyledLabel getInstructions2Label() {
        if (instructions2Label == null) {
            instructions2Label = new StyledLabel();
            instructions2Label.setLineWrap(true);
            instructions2Label.setText(SoftwareReactivationDialogStrings.getString("INSTRUCTIONS2"));
            instructions2Label.setName("instructions2Label");
        }

        return instructions2Label;
    }

    private JPanel getInfoPanel() {
        if (infoPanel == null) {
            infoPanel = new JPanel();
            infoPanel.setBorder(DesktopUtils.createTitledBorder(
                    SoftwareReactivationDialogStrings.getString("INFO_PANEL_TITLE")));
            infoPanel.setName("infoPanel");
            // Two columns (labels, then a growing field column) and five rows, with 15 pixel gaps
            // after each of the first three rows and none before the confirmation row.
            infoPanel.setLayout(new MigLayout("","[][grow]",
                    "[]15px[]15px[]15px[][]"));
            // infoPanel is assigned before any child is added. So when getActivationCodeField
            // calls getInfoPanel during this build, it gets back this same panel instead of
            // starting a second one. initComponents reaches getInfoPanel first, which keeps that
            // order.
            infoPanel.add(getActivationCodeLabel(), "cell 0 0,alignx trailing");
            infoPanel.add(getActivationCodeField(), "cell 1 0,growx,width 300");
            infoPanel.add(getNameLabel(), "cell 0 1,alignx trailing");
            infoPanel.add(getNameField(), "cell 1 1,growx");
            infoPanel.add(getCurrentPasswordLabel(), "cell 0 2,alignx trailing");
            infoPanel.add(getCurrentPasswordField(), "cell 1 2,growx");
            infoPanel.add(getNewPasswordLabel(), "cell 0 3,alignx trailing");
            infoPanel.add(getNewPasswordField(), "cell 1 3,growx");
            infoPanel.add(getNewPasswordConfirmationLabel(), "cell 0 4");
            infoPanel.add(getNewPasswordConfirmationField(), "cell 1 4,growx");
        }

        return infoPanel;
    }


    private JLabel getActivationCodeLabel() {
        if (activationCodeLabel == null) {
            activationCodeLabel = new JLabel(
                    SoftwareReactivationDialogStrings.getString("ACTIVATION_CODE_LABEL"));
            activationCodeLabel.setName("activationCodeLabel");
        }

        return activationCodeLabel;
    }

    private ReadOnlyTextField getActivationCodeField() {
        if (activationCodeField == null) {
            // The read-only field is handed the info panel it lives in. A monospaced 14 point font
            // keeps every character of the code the same width.
            activationCodeField = new ReadOnlyTextField(getInfoPanel());
            activationCodeField.setFont(new Font("Monospaced", Font.PLAIN, 14));
            activationCodeField.setName("activationCodeTextFieldLabel");
        }

        return activationCodeField;
    }

    private JLabel getNameLabel() {
        if (nameLabel == null) {
            nameLabel = new JLabel(
                    SoftwareReactivationDialogStrings.getString("NAME_LABEL"));
            nameLabel.setName("nameLabel");
        }
        return nameLabel;
    }

    private EnhancedJTextField getNameField() {
        if (nameField == null) {
            nameField = new EnhancedJTextField(false);
            nameField.setToolTipText(
                    SoftwareReactivationDialogStrings.getString("NAME_TOOLTIP"));
            // Marked required for EnhancedJTextField's own handling. validateName separately
            // rejects an empty name before reactivation.
            nameField.setRequired(true);
            nameField.setRightClickFunctionality(true);
            nameField.setName("nameTextField");
            nameField.setBackground(ThemeColors.getInputBackground());
            nameField.putClientProperty("JTextField.showClearButton", Boolean.TRUE);
        }
        return nameField;
    }



    private JLabel getCurrentPasswordLabel() {
        if (currentPasswordLabel == null) {
            currentPasswordLabel = new JLabel(
                    SoftwareReactivationDialogStrings.getString("CURRENT_PASSWORD_LABEL"));
            currentPasswordLabel.setName("currentPasswordLabel");
        }

        return currentPasswordLabel;
    }

    private JPasswordField getCurrentPasswordField() {
        if (currentPasswordField == null) {
            currentPasswordField = new JPasswordField();
            currentPasswordField.setToolTipText(
                    SoftwareReactivationDialogStrings.getString("CURRENT_PASSWORD_TOOLTIP"));
            // Each password field gets a TextLimiter document and a RightClickHandler, built with
            // the same arguments for all three fields. Keep them in step so the current, new and
            // confirmation fields accept the same input.
            currentPasswordField.setDocument(new TextLimiter(16, true));
            currentPasswordField.addMouseListener(new RightClickHandler(true));
            currentPasswordField.setName("currentPasswordTextField");
            currentPasswordField.setBackground(ThemeColors.getInputBackground());
        }

        return currentPasswordField;
    }

    private JLabel getNewPasswordLabel() {
        if (newPasswordLabel == null) {
            newPasswordLabel = new JLabel(
                    SoftwareReactivationDialogStrings.getString("NEW_PASSWORD_LABEL"));
            newPasswordLabel.setName("newPasswordLabel");
        }

        return newPasswordLabel;
    }

    private JPasswordField getNewPasswordField() {
        if (newPasswordField == null) {
            newPasswordField = new JPasswordField();
            newPasswordField.setToolTipText(
                    SoftwareReactivationDialogStrings.getString("NEW_PASSWORD_TOOLTIP"));
            newPasswordField.setDocument(new TextLimiter(16, true));
            newPasswordField.addMouseListener(new RightClickHandler(true));
            newPasswordField.setBackground(ThemeColors.getInputBackground());
            newPasswordField.setName("newPasswordTextField");
        }

        return newPasswordField;
    }

    private JLabel getNewPasswordConfirmationLabel() {
        if (newPasswordConfirmationLabel == null) {
            newPasswordConfirmationLabel = new JLabel(
                    SoftwareReactivationDialogStrings.getString("NEW_PASSWORD_CONFIRMATION_LABEL"));
            newPasswordConfirmationLabel.setName("newPasswordConfirmationLabel");
        }

        return newPasswordConfirmationLabel;
    }

    private JPasswordField getNewPasswordConfirmationField() {
        if (newPasswordConfirmationField == null) {
            newPasswordConfirmationField = new JPasswordField();
            newPasswordConfirmationField.setToolTipText(
                    SoftwareReactivationDialogStrings.getString("NEW_PASSWORD_CONFIRMATION_TOOLTIP"));
            newPasswordConfirmationField.setDocument(new TextLimiter(16, true));
            newPasswordConfirmationField.addMouseListener(new RightClickHandler(true));
            newPasswordConfirmationField.setBackground(ThemeColors.getInputBackground());
            newPasswordConfirmationField.setName("newPasswordConfirmationTextField");
        }

        return newPasswordConfirmationField;
    }

    private JPanel getNotesPanel() {
        if (notesPanel == null) {
            notesPanel = new JPanel();
            notesPanel.setBorder(DesktopUtils.createTitledBorder(
                    SoftwareReactivationDialogStrings.getString("NOTES_PANEL_TITLE")));
            notesPanel.setName("notesPanel");
            notesPanel.setLayout(new MigLayout("", "[grow]", "[]"));
            // The notes label gets a fixed 400 by 60 pixel box with line wrap, matching the
            // instruction labels' width.
            notesPanel.add(getNotesLabel(), "cell 0 0,growx,width 400px,height 60px");
        }

        return notesPanel;
    }

    private StyledLabel getNotesLabel() {
        if (notesLabel == null) {
            notesLabel = new StyledLabel();
            notesLabel.setLineWrap(true);
            notesLabel.setText(SoftwareReactivationDialogStrings.getString("NOTES"));
            notesLabel.setName("notesLabel");
        }

        return notesLabel;
    }

    private JButton getReactivateButton() {
        if (reactivateButton == null) {
            reactivateButton = new JButton(
                    SoftwareReactivationDialogStrings.getString("REACTIVATE_BUTTON"));
            // Button actions are bound through method references to the package-visible handlers
            // below.
            reactivateButton.addActionListener(this::onReactivateClicked);
            reactivateButton.setName("reactivateButton");
        }
        return reactivateButton;
    }

    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton(
                    SoftwareReactivationDialogStrings.getString("CANCEL_BUTTON"));
            cancelButton.addActionListener(this::onCancelClicked);
            cancelButton.setName("cancelButton");
        }
        return cancelButton;
    }

    private JButton getSendPasswordButton() {
        if (sendPasswordButton == null) {
            sendPasswordButton = new JButton(
                    SoftwareReactivationDialogStrings.getString("SEND_PASSWORD_BUTTON"));
            sendPasswordButton.addActionListener(this::onSendPasswordClicked);
            sendPasswordButton.setName("sendPasswordButton");
        }

        return sendPasswordButton;
    }

    /**
     * Shows a wait cursor while LicenseManager.sendPassword runs for the stored activation code,
     * then reports the outcome. Only DnaException is caught, and its error code picks the message.
     */
    final void onSendPasswordClicked(ActionEvent ae) {
        log.debug(ae);

        // request the password by e-mail
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            // Sends the activationCode field, not the text shown in the code field. The two match
            // when the public constructor set both.
            LicenseManager.INSTANCE.sendPassword(activationCode);

            String title = SoftwareReactivationDialogStrings.getString("EMAIL_PASSWORD_SUCCESS_TITLE");
            JOptionPane.showMessageDialog(
                    this,
                    SoftwareReactivationDialogStrings.getString("EMAIL_PASSWORD_SUCCESS_MSG"),
                    title,
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (DnaException dce) {
            log.warn("Error retrieving password. Error code: {}", Integer.toString(dce.getErrorCode()), dce);
            // Codes 11, 10 and 1 have their own strings. Any other code falls to the last branch,
            // which formats the numeric code and the exception message into the general failure
            // text.
            if (dce.getErrorCode() == 11)  {
                String title = SoftwareReactivationDialogStrings.getString("NO_EMAIL_PROVIDED_TITLE");
                JOptionPane.showMessageDialog(
                        this,
                        SoftwareReactivationDialogStrings.getString("NO_EMAIL_PROVIDED_MSG"),
                        title,
                        JOptionPane.ERROR_MESSAGE);
            } else if (dce.getErrorCode() == 10) {
                String title = SoftwareReactivationDialogStrings.getString("ACTIVATION_CODE_CANCELLED_TITLE");
                JOptionPane.showMessageDialog(
                        this,
                        SoftwareReactivationDialogStrings.getString("ACTIVATION_CODE_CANCELLED_MSG"),
                        title,
                        JOptionPane.ERROR_MESSAGE);
            } else if (dce.getErrorCode() == 1) {
                String title = SoftwareReactivationDialogStrings.getString("NO_CONNECTION_TITLE");
                JOptionPane.showMessageDialog(
                        this,
                        SoftwareReactivationDialogStrings.getString("NO_CONNECTION_TITLE"),
                        title,
                        JOptionPane.ERROR_MESSAGE);
            } else {
                String title = SoftwareReactivationDialogStrings.getString("EMAIL_PASSWORD_FAIL_TITLE");
                // Example: a DnaException with code 4 reaches this branch, so "4" and
                // dce.getMessage() fill the two placeholders of EMAIL_PASSWORD_FAIL_MSG.
                JOptionPane.showMessageDialog(
                        this,
                        String.format(SoftwareReactivationDialogStrings.getString("EMAIL_PASSWORD_FAIL_MSG"), Integer.toString(dce.getErrorCode()), dce.getMessage()),
                        title,
                        JOptionPane.ERROR_MESSAGE);
            }
        }

        // set cursor back
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Checks run in order: code, name, current password, new password. Each validator shows its
     * own error dialog when it fails, so only the first failing check is reported, and reactivate
     * runs only when all four pass.
     */
    final void onReactivateClicked(ActionEvent ae) {
        log.debug(ae);
        // validate the activation code
        if (validateActivationCode()) {
            // validate the name
            if (validateName()) {
                // validate the current password
                if (validateCurrentPassword()) {
                    // validate the new password
                    if (validateNewPassword()) {
                        // do reactivation.
                        reactivate();
                    }
                }
            }
        }
    }

    /**
     * The dialog is hidden before the owner is made visible again and only then disposed. If there
     * is no owner, the dialog simply closes.
     */
    final void onCancelClicked(ActionEvent ae) {
        log.debug(ae);
        this.setVisible(false);

        // show the owner again
        if (this.getOwner() != null) {
            this.getOwner().setVisible(true);
        }
        this.dispose();
    }

    /**
     * Accepts only text of exactly 19 characters that starts with "PWM". For example, a
     * 19-character string beginning "ABC" fails the prefix test, and an 18-character string fails
     * the length test. Both cases show the same error dialog.
     */
    private boolean validateActivationCode() {
        boolean valid = true;
        String activationCode = getActivationCodeField().getText();
        // Assumes getText returns a non-null string; an empty field fails here on length 0.
        if (activationCode.length() != 19) {
            valid = false;

        } else if (!activationCode.startsWith("PWM")) {
            valid =false;

        }

        if (!valid) {
            String title, msg;
            title = SoftwareReactivationDialogStrings.getString("INVALID_ACTIVATION_CODE_TITLE");
            msg = SoftwareReactivationDialogStrings.getString("INVALID_ACTIVATION_CODE_MSG");
            JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
        }

        return valid;
    }

    /**
     * Only an empty string fails; a name of spaces passes. On failure, focus returns to the field
     * with its text selected so it can be retyped.
     */
    private boolean validateName() {
        boolean valid = true;
        if (getNameField().getText().isEmpty()) {
            valid = false;
            String title, msg;
            title = SoftwareReactivationDialogStrings.getString("INVALID_NAME_TITLE");
            msg = SoftwareReactivationDialogStrings.getString("INVALID_NAME_MSG");
            JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);

            this.getNameField().requestFocus();
            this.getNameField().selectAll();
        }

        return valid;
    }

    /**
     * Only checks that something was typed; the server checks whether the password is right, and
     * reactivate maps its code 7 to the invalid-password message.
     */
    private boolean validateCurrentPassword() {
        boolean valid = true;
        if (getCurrentPasswordField().getPassword().length == 0) {
            valid = false;
            String title, msg;
            title = SoftwareReactivationDialogStrings.getString("INVALID_CURRENT_PASSWORD_TITLE");
            msg = SoftwareReactivationDialogStrings.getString("INVALID_CURRENT_PASSWORD_MSG");
            JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);

            this.getCurrentPasswordField().requestFocus();
            this.getCurrentPasswordField().selectAll();
        }

        return valid;
    }

    /**
     * Requires at least 8 characters and an exact match with the confirmation. The mismatch check
     * runs only after the length check passes, so a 5-character password reports the length
     * message even if the two entries differ.
     */
    private boolean validateNewPassword() {
        boolean valid = true;
        // getPassword returns new arrays, which are wiped at the end whatever the result, so the
        // characters read here do not outlive the check.
        char[] pw = getNewPasswordField().getPassword();
        char[] pwc = getNewPasswordConfirmationField().getPassword();
        if (pw.length < 8) {
            valid = false;
            String title, msg;
            title = SoftwareReactivationDialogStrings.getString("INVALID_NEW_PASSWORD_TITLE");
            msg = SoftwareReactivationDialogStrings.getString("INVALID_NEW_PASSWORD_GENERAL_MSG");
            JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);

            this.getNewPasswordField().requestFocus();
            this.getNewPasswordField().selectAll();
        }

        // check confirmation
        if (valid) {
            // Arrays.equals compares length and every character. For example, "password1" against
            // "password2" fails here, and focus goes back to the first new-password field, not to
            // the confirmation.
            if (!Arrays.equals(pw, pwc)) {
                valid = false;
                String title, msg;
                title = SoftwareReactivationDialogStrings.getString("INVALID_NEW_PASSWORD_TITLE");
                msg = SoftwareReactivationDialogStrings.getString("INVALID_NEW_PASSWORD_MISMATCH_MSG");
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);

                this.getNewPasswordField().requestFocus();
                this.getNewPasswordField().selectAll();
            }
        }

        // Wiping happens after both checks and before return, so every path through this method
        // clears both arrays.
        DesktopUtils.wipeChars(pw);
        DesktopUtils.wipeChars(pwc);

        return valid;
    }

    /**
     * Same request and code-to-message mapping as onSendPasswordClicked, but without an
     * ActionEvent. The cursor is restored after the try block, on success or after a caught
     * DnaException.
     */
    private void sendPasswordByEmail() {
        // request the password by e-mail
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            LicenseManager.INSTANCE.sendPassword(this.activationCode);

            String title = SoftwareReactivationDialogStrings.getString("EMAIL_PASSWORD_SUCCESS_TITLE");
            String msg = SoftwareReactivationDialogStrings.getString("EMAIL_PASSWORD_SUCCESS_MSG");
            JOptionPane.showMessageDialog(this, msg, title, JOptionPane.INFORMATION_MESSAGE);
        } catch (DnaException dce) {
            log.warn("Error retrieving password. Error code: {}", Integer.toString(dce.getErrorCode()), dce);
            if (dce.getErrorCode() == 11)  {
                String title = SoftwareReactivationDialogStrings.getString("NO_EMAIL_PROVIDED_TITLE");
                String msg = SoftwareReactivationDialogStrings.getString("NO_EMAIL_PROVIDED_MSG");
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
            } else if (dce.getErrorCode() == 10) {
                String title = SoftwareReactivationDialogStrings.getString("ACTIVATION_CODE_CANCELLED_TITLE");
                String msg = SoftwareReactivationDialogStrings.getString("ACTIVATION_CODE_CANCELLED_MSG");
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
            }  else if (dce.getErrorCode() == 1) {
                String title = SoftwareReactivationDialogStrings.getString("NO_CONNECTION_TITLE");
                String msg = SoftwareReactivationDialogStrings.getString("NO_CONNECTION_TITLE");
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
            } else {
                String title = SoftwareReactivationDialogStrings.getString("EMAIL_PASSWORD_FAIL_TITLE");
                String msg = String.format(SoftwareReactivationDialogStrings.getString("EMAIL_PASSWORD_FAIL_MSG"), Integer.toString(dce.getErrorCode()), dce.getMessage());
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
            }
        }

        // set cursor back
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Sets the LicenseManager path, calls reactivate with the code and both passwords, and reports
     * the result. On a returned result, the name is saved and this dialog and its owner close. On
     * a DnaException, the dialog stays open so the user can correct the input and retry.
     */
    private void reactivate() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // A failure here is only logged; the reactivation attempt below still goes ahead.
            LicenseManager.INSTANCE.setCdmPath();
        } catch (DnaException dce) {
            log.warn("Error setting CMD Path Name.", dce);
        }

        try {
            // Each getPassword call produces a fresh array that is passed straight to
            // LicenseManager.
            int result = LicenseManager.INSTANCE.reactivate(this.activationCode,
                    getCurrentPasswordField().getPassword(),
                    getNewPasswordField().getPassword());
            log.debug("Reactivation result code: {}", result);

            setCursor(Cursor.getDefaultCursor());
            // Only -3 is treated as the activation-limit case and shown as a warning. Every other
            // returned value shows the success message. Both paths then save the name and close
            // the dialogs.
            if (result == -3) {
                String title = SoftwareReactivationDialogStrings.getString("ACTIVATIONS_EXCEEDED_TITLE");
                String msg = SoftwareReactivationDialogStrings.getString("ACTIVATIONS_EXCEEDED_MSG");
                JOptionPane.showMessageDialog(this, msg, title,
                        JOptionPane.WARNING_MESSAGE);
            } else {
                String title = SoftwareReactivationDialogStrings.getString("REACTIVATE_SUCCESS_TITLE");
                String msg = SoftwareReactivationDialogStrings.getString("REACTIVATE_SUCCESS_MSG");
                JOptionPane.showMessageDialog(this, msg, title,
                        JOptionPane.INFORMATION_MESSAGE);
            }

            // update the prefs.
            try {
                // The name is saved even when the result was -3. A failed save is logged and does
                // not stop the dialogs from closing.
                AppPreferences.getInstance().setUsername(this.getNameField().getText());
            } catch (BackingStoreException bse) {
                log.warn("Error saving username to preferences.", bse);
            }

            // close this dialog, and the owner dialog
            this.setVisible(false);
            // The owner is disposed too, rather than shown again as Cancel does, so the whole
            // activation flow closes.
            this.dispose();
            if (this.getOwner() != null) {
                this.getOwner().dispose();
            }

        } catch (DnaException dce) {
            // The cursor is reset before the error dialog so the message is not shown under a wait
            // cursor.
            setCursor(Cursor.getDefaultCursor());
            log.warn("Error Re-Activating the Software. Error code: {}", Integer.toString(dce.getErrorCode()), dce);
            // Codes 10, 1, 7 and 17 have their own strings. Any other code shows the general
            // failure text, formatted with the numeric code and the exception message.
            if (dce.getErrorCode() == 10) {
                String title = SoftwareReactivationDialogStrings.getString("ACTIVATION_CODE_CANCELLED_TITLE");
                String msg = SoftwareReactivationDialogStrings.getString("ACTIVATION_CODE_CANCELLED_MSG");
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
            } else if (dce.getErrorCode() == 1) {
                String title = SoftwareReactivationDialogStrings.getString("NO_CONNECTION_TITLE");
                String msg = SoftwareReactivationDialogStrings.getString("NO_CONNECTION_TITLE");
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
            } else if (dce.getErrorCode() == 7) {
                String title = SoftwareReactivationDialogStrings.getString("INVALID_PASSWORD_TITLE");
                String msg = SoftwareReactivationDialogStrings.getString("INVALID_PASSWORD_MSG");
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
            } else if (dce.getErrorCode() == 17) {
                String title = SoftwareReactivationDialogStrings.getString("INVALID_NEW_PASSWORD_TITLE");
                String msg = SoftwareReactivationDialogStrings.getString("INVALID_NEW_PASSWORD_MSG");
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
            } else {
                String title = SoftwareReactivationDialogStrings.getString("REACTIVATE_FAIL_GENERAL_TITLE");
                String msg = String.format(SoftwareReactivationDialogStrings.getString("REACTIVATE_FAIL_GENERAL_MSG"), Integer.toString(dce.getErrorCode()), dce.getMessage());
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
            }
        }

        // Runs on both the returned-result and the exception path, so the default cursor is always
        // set before the method ends.
        setCursor(Cursor.getDefaultCursor());
    }
}
