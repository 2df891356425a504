/*
 * Collects a name, password and email next to an activation code, checks them locally, and passes
 * them to the license manager to unlock the software. The constructors build the window through
 * initLayout, whose lazy getters create and cache each component on first call; all later code
 * reaches components only through those getters. Pressing Activate, or Enter since it is the
 * default button, runs the validators in order and stops at the first one that fails, each showing
 * its own error and refocusing the bad field. Only when all pass does activate call the license
 * manager; success closes this dialog and its owner, while a license error keeps the dialog open
 * with a message chosen by error code. Cancel hides this dialog and shows the owner again.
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
import ca.solleria.pwMinder.resources.messages;
import ca.solleria.pwMinder.digest.view.ReadOnlyTextField;

import com.jidesoft.swing.StyledLabel;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.prefs.BackingStoreException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Activation Dialog for pwMinder software.
 */
public final class ActivationDialog extends JDialog {

    private static long serialVersionUID = -8071852127764014442L;

    /**
     * Shared by all instances; records each button event at debug level and license or preference
     * failures at warn level.
     */
    private static Logger logger = LogManager.getLogger(ActivationDialog.class);

    /**
     * Each component field stays null until its getter first runs, then holds the single instance
     * that layout and validation share; reading a field directly before initLayout would see null.
     */
    private JPanel instructionsPanel;
    private StyledLabel instructionsLabel;
    private JPanel infoPanel;
    private JLabel activationCodeLabel;
    private ReadOnlyTextField activationCodeField;
    private JLabel nameLabel;
    private EnhancedJTextField nameField;
    private JLabel passwordLabel;
    private JPasswordField passwordField;
    private JLabel passwordConfirmationLabel;
    private JPasswordField passwordConfirmationField;
    private JLabel emailLabel;
    private EnhancedJTextField emailField;
    private JLabel emailConfirmationLabel;
    private EnhancedJTextField emailConfirmationField;
    private JPanel notesPanel;
    private StyledLabel notesLabel;
    private JButton activateButton;
    private JButton cancelButton;

    /**
     * Construct a new instance of the Activation Dialog.
     */
    private ActivationDialog(final Dialog owner) {
        // After pack, the packed size becomes the minimum size, so the user cannot shrink the
        // window below what its content needs.
        super(owner);

        initLayout();
        pack();
        setLocationRelativeTo(getParent());
        setMinimumSize(getPreferredSize());
    }

    /**
     * Construct a new instance of the Activation Dialog.
     */
    public ActivationDialog(final ActivationCodeDialog owner, final String activationCode,
                            final String user) {
        super(owner);

        initLayout();
        // Filling the fields before pack lets the computed size account for the prefilled code and
        // name.
        getActivationCodeField().setText(activationCode);
        getNameField().setText(user);

        pack();
        // Centers over the owner; unlike the other constructor, no minimum size is set here.
        setLocationRelativeTo(getParent());
    }

    /**
     * Initialize the graphical layout of the Components in the Dialog.
     */
    private void initLayout() {
        setName("SoftwareActivationDialog");
        setTitle(messages.getString("DIALOG_TITLE"));
        // Closing with the window's close control disposes the dialog without showing the owner
        // again, unlike the Cancel button.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setIconImage(Icons.getActivationIconImage());

        // One growing column; the three panel rows share extra height while the last row, holding
        // the buttons, keeps its preferred height.
        getContentPane().setLayout(new MigLayout(
                "insets dialog",  // Layout Constraints
                "[grow]",         // Column constraints
                "[grow][grow][grow][]")); // Row constraints

        getContentPane().add(getInstructionsPanel(), "cell 0 0,grow");
        getContentPane().add(getInfoPanel(), "cell 0 1,grow");
        getContentPane().add(getNotesPanel(), "cell 0 2,grow");
        // Both buttons go in the same cell; the ok and cancel tags let MigLayout order them by
        // platform button convention, and the shared size groups give them equal width and height.
        getContentPane().add(getActivateButton(),
                "tag ok,cell 0 3,sizegroupx 1,sizegroupy 1");
        getContentPane().add(getCancelButton(),
                "tag cancel,cell 0 3,sizegroupx 1,sizegroupy 1");

        // Application modality blocks input to the application's other windows while this dialog
        // is showing.
        setModalityType(ModalityType.APPLICATION_MODAL);
        // Pressing Enter in any field triggers the Activate button and thus the full validation
        // path.
        getRootPane().setDefaultButton(getActivateButton());
    }

    /**
     * Get the Instructions Panel that describes how to use this dialog.
     * @return the Instructions Panel JPanel component.
     */
    private JPanel getInstructionsPanel() {
        // Built once and cached; later calls return the same panel.
        if (instructionsPanel == null) {
            this.instructionsPanel = new JPanel();
            this.instructionsPanel.setBorder(DesktopUtils
                    .createTitledBorder(messages.getString(
                            "INSTRUCTIONS_PANEL_TITLE")));
            this.instructionsPanel.setName("instructionsPanel");
            this.instructionsPanel.setLayout(new MigLayout("",
                    "[grow]", "[grow]"));
            // The fixed 450px width and 50px height give the wrapping label a bounded area to flow
            // into.
            this.instructionsPanel.add(getInstructionsLabel(),
                    "cell 0 0,width 450px,height 50px,growx");
        }

        return this.instructionsPanel;
    }

    /**
     * Get the Instructions label describing how to use this dialog.
     * @return the Instructions Label StyledLabel component.
     */
    private StyledLabel getInstructionsLabel() {
        if (instructionsLabel == null) {
            this.instructionsLabel = new StyledLabel();
            // Line wrap lets long localized instructions break across lines inside the fixed-size
            // cell.
            this.instructionsLabel.setLineWrap(true);
            this.instructionsLabel.setText(messages.getString("INSTRUCTIONS"));
            this.instructionsLabel.setName("instructionsLabel");
        }

        return this.instructionsLabel;
    }

    /**
     * Get the Information panel.
     * @return the Information Panel JPanel component.
     */
    private JPanel getInfoPanel() {
        if (infoPanel == null) {
            // The field is assigned before any children are added because getActivationCodeField
            // calls getInfoPanel again; with the field still null that inner call would build
            // another panel and recurse without end.
            this.infoPanel = new JPanel();
            this.infoPanel.setBorder(DesktopUtils
                    .createTitledBorder(messages.getString("INFO_PANEL_TITLE")));
            this.infoPanel.setName("infoPanel");
            // Labels sit right-aligned in column 0 and inputs in column 1, which is at least 300
            // wide and grows. The 15px gaps group the rows as code, name, password pair and email
            // pair, so each confirmation field sits directly under its partner.
            this.infoPanel.setLayout(new MigLayout("",
                    "[][300,grow]",
                    "[]15px[]15px[][]15px[][]"));
            this.infoPanel.add(getActivationCodeLabel(), "cell 0 0,alignx trailing");
            this.infoPanel.add(getActivationCodeField(), "cell 1 0,width 300");
            this.infoPanel.add(getNameLabel(), "cell 0 1,alignx trailing");
            this.infoPanel.add(getNameField(), "cell 1 1,growx");
            this.infoPanel.add(getPasswordLabel(), "cell 0 2,alignx trailing");
            // Both password fields use a fixed 200 width instead of growing with the column.
            this.infoPanel.add(getPasswordField(), "cell 1 2,width 200");
            this.infoPanel.add(getPasswordConfirmationLabel(), "cell 0 3,alignx trailing");
            this.infoPanel.add(getPasswordConfirmationField(), "cell 1 3,width 200");
            this.infoPanel.add(getEmailLabel(), "cell 0 4,alignx trailing");
            this.infoPanel.add(getEmailField(), "cell 1 4,growx");
            this.infoPanel.add(getEmailConfirmationLabel(), "cell 0 5,alignx trailing");
            this.infoPanel.add(getEmailConfirmationField(), "cell 1 5,growx");
        }

        return this.infoPanel;
    }

    /**
     * Get the Activation Code label.
     * @return the Activation Code Label JLabel component.
     */
    private JLabel getActivationCodeLabel() {
        if (activationCodeLabel == null) {
            this.activationCodeLabel = new JLabel(messages.getString("ACTIVATION_CODE_LABEL"));
            this.activationCodeLabel.setName("activationCodeLabel");
        }

        return this.activationCodeLabel;
    }

    /**
     * Get the Activation Code text field.
     * @return the Activation Code TextField ReadOnlyTextField component.
     */
    private ReadOnlyTextField getActivationCodeField() {
        if (activationCodeField == null) {
            this.activationCodeField = new ReadOnlyTextField(getInfoPanel());
            // A monospaced 14-point font gives each character of the code the same width.
            this.activationCodeField.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
            this.activationCodeField.setName("activationCodeTextField");
        }

        return this.activationCodeField;
    }

    /**
     * Get the Name label.
     * @return the Name Label JLabel component.
     */
    private JLabel getNameLabel() {
        if (nameLabel == null) {
            this.nameLabel = new JLabel(messages.getString("NAME_LABEL"));
            this.nameLabel.setName("nameLabel");
        }

        return this.nameLabel;
    }

    /**
     * Get the Name TextField.
     * @return the Name TextField JTextField component.
     */
    private EnhancedJTextField getNameField() {
        if (nameField == null) {
            this.nameField = new EnhancedJTextField(false);
            // Marked required and capped at 50 characters through the field class; validateName
            // still checks for an empty name itself before activation.
            this.nameField.setRequired(true);
            this.nameField.setMaxNumChar(50);
            this.nameField.setRightClickFunctionality(true);
            this.nameField.setBackground(ThemeColors.getInputBackground());
            this.nameField.setName("nameTextField");
            // Client property asking a look and feel that supports it to draw a clear button
            // inside the field.
            this.nameField.putClientProperty("JTextField.showClearButton", Boolean.TRUE);
        }

        return this.nameField;
    }

    /**
     * Get the Password label.
     * @return the Password Label JLabel component.
     */
    private JLabel getPasswordLabel() {
        if (passwordLabel == null) {
            this.passwordLabel = new JLabel(messages.getString("PASSWORD_LABEL"));
            this.passwordLabel.setName("passwordLabel");
        }

        return this.passwordLabel;
    }

    /**
     * Get the Password text field.
     * @return the Password JPasswordField component.
     */
    private JPasswordField getPasswordField() {
        if (passwordField == null) {
            this.passwordField = new JPasswordField();
            this.passwordField.setToolTipText(messages.getString("PASSWORD_TOOLTIP"));
            // Each password field needs its own TextLimiter instance, built here with 16 and true;
            // sharing one document would make both fields show the same text.
            this.passwordField.setDocument(new TextLimiter(16, true));
            // RightClickHandler is attached as a mouse listener because JPasswordField has no
            // setRightClickFunctionality call like the text fields use.
            this.passwordField.addMouseListener(new RightClickHandler(true));
            this.passwordField.setBackground(ThemeColors.getInputBackground());
            this.passwordField.setName("passwordTextField");
        }

        return this.passwordField;
    }

    /**
     * Get the Password Confirmation label.
     * @return the Password Confirmation Label JLabel component.
     */
    private JLabel getPasswordConfirmationLabel() {
        if (passwordConfirmationLabel == null) {
            this.passwordConfirmationLabel = new JLabel(messages.getString(
                    "PASSWORD_CONFIRMATION_LABEL"));
            this.passwordConfirmationLabel.setName("passwordConfirmationLabel");
        }

        return this.passwordConfirmationLabel;
    }

    /**
     * Get the Password Confirmation text field.
     * @return the Password Confirmation JPasswordField component.
     */
    private JPasswordField getPasswordConfirmationField() {
        if (passwordConfirmationField == null) {
            this.passwordConfirmationField = new JPasswordField();
            this.passwordConfirmationField.setToolTipText(messages.getString(
                    "PASSWORD_CONFIRMATION_TOOLTIP"));
            this.passwordConfirmationField.setDocument(new TextLimiter(16, true));
            this.passwordConfirmationField.addMouseListener(new RightClickHandler(true));
            this.passwordConfirmationField.setBackground(ThemeColors.getInputBackground());
            this.passwordConfirmationField.setName("passwordConfirmationTextField");
        }

        return this.passwordConfirmationField;
    }

    /**
     * Get the Email label.
     * @return the Email Label JLabel component.
     */
    private JLabel getEmailLabel() {
        if (emailLabel == null) {
            this.emailLabel = new JLabel(messages.getString("EMAIL_LABEL"));
            this.emailLabel.setName("emailLabel");
        }

        return this.emailLabel;
    }

    /**
     * Get the Email text field.
     * @return the Email JTextField component.
     */
    private EnhancedJTextField getEmailField() {
        if (emailField == null) {
            this.emailField = new EnhancedJTextField(false);
            // 60-character cap, the same as the confirmation field, so a value that fits one also
            // fits the other.
            this.emailField.setMaxNumChar(60);
            this.emailField.setRequired(true);
            this.emailField.setRightClickFunctionality(true);
            this.emailField.setToolTipText(messages.getString("EMAIL_TOOLTIP"));
            this.emailField.setName("emailTextField");
            this.emailField.setBackground(ThemeColors.getInputBackground());
            this.emailField.putClientProperty("JTextField.showClearButton", Boolean.TRUE);
        }

        return this.emailField;
    }

    /**
     * Get the Email Confirmation label.
     * @return the Email Confirmation Label JLabel component.
     */
    private JLabel getEmailConfirmationLabel() {
        if (emailConfirmationLabel == null) {
            this.emailConfirmationLabel = new JLabel(
                    messages.getString("EMAIL_CONFIRMATION"));
            this.emailConfirmationLabel.setName("emailConfirmationLabel");
        }

        return this.emailConfirmationLabel;
    }

    /**
     * Get the Email Confirmation text field.
     * @return the Email Confirmation JTextField component.
     */
    private EnhancedJTextField getEmailConfirmationField() {
        if (emailConfirmationField == null) {
            this.emailConfirmationField = new EnhancedJTextField(false);
            this.emailConfirmationField.setRightClickFunctionality(true);
            this.emailConfirmationField.setRequired(true);
            this.emailConfirmationField.setMaxNumChar(60);
            this.emailConfirmationField.setToolTipText(messages.getString(
                    "EMAIL_CONFIRMATION_TOOLTIP"));
            this.emailConfirmationField.setName("emailConfirmationTextField");
            this.emailConfirmationField.setBackground(ThemeColors.getInputBackground());
            this.emailConfirmationField.putClientProperty("JTextField.showClearButton", Boolean.TRUE);
        }

        return this.emailConfirmationField;
    }

    /**
     * Get the Notes Panel. This panel gives notes/instructions on the current dialog.
     * @return the Notes Panel JPanel component.
     */
    private JPanel getNotesPanel() {
        if (notesPanel == null) {
            this.notesPanel = new JPanel();
            this.notesPanel.setBorder(DesktopUtils
                    .createTitledBorder(messages.getString("NOTES_PANEL_TITLE")));
            this.notesPanel.setName("notesPanel");
            this.notesPanel.setLayout(new MigLayout("",
                    "[grow]", "[grow]"));
            this.notesPanel.add(getNotesLabel(),
                    "cell 0 0,width 450px,height 40px,growx");
        }

        return this.notesPanel;
    }

    /**
     * Get the Notes Label describing how to use this dialog.
     * @return the Notes Label StyledLabel component.
     */
    private StyledLabel getNotesLabel() {
        if (notesLabel == null) {
            this.notesLabel = new StyledLabel();
            this.notesLabel.setLineWrap(true);
            this.notesLabel.setText(messages.getString("NOTES"));
            this.notesLabel.setName("notesLabel");
        }

        return this.notesLabel;
    }

    /**
     * Get the Activate button.
     * @return the Activate Button JButton component.
     */
    private JButton getActivateButton() {
        if (activateButton == null) {
            this.activateButton = new JButton(messages.getString("ACTIVATE_BUTTON"));
            // The method reference hooks the button to onActivate, which runs validation before
            // any license call.
            this.activateButton.addActionListener(this::onActivate);
            this.activateButton.setName("activateButton");
        }

        return this.activateButton;
    }

    /**
     * Get the Cancel button.
     * @return the Cancel Button JButton.
     */
    private JButton getCancelButton() {
        if (cancelButton == null) {
            this.cancelButton = new JButton(messages.getString("CANCEL_BUTTON"));
            this.cancelButton.addActionListener(this::onCancel);
            this.cancelButton.setName("cancelButton");
        }

        return this.cancelButton;
    }

    /**
     * Event Handler for when the user clicks the activate button.
     */
    final void onActivate(final ActionEvent ae) {
        // The validators run in a fixed order and return early, so the user sees at most one error
        // message per click and focus lands on the first bad field; activate runs only when all
        // four return true.
        logger.debug(ae);

        // Validate the Activation Code
        if (!validateActivationCode()) return;

        // Validate the Name
        if (!validateName()) return;

        // Validate the Password

        if (!validatePasswords()) return;

        // Validate the Email
        if (!validateEmail()) return;

        // Do the Activation here.
        logger.debug("Process Activation");

        activate();
    }

    /**
     * Event Handler for when the user clicks the Cancel button.
     */
    final void onCancel(final ActionEvent ae) {
        logger.debug(ae);

        // Hiding this dialog and showing the owner returns the user to the window that opened it;
        // dispose then frees this dialog's native resources.
        setVisible(false);
        if (getOwner() != null) getOwner().setVisible(true);
        dispose();
    }

    /**
     * Validate the activation code value entered by the user.
     */
    private boolean validateActivationCode() {
        boolean result = true;

        // Check the length of the string, then the PWM Code prefix.
        String activationCode = getActivationCodeField().getText();
        // The code must be exactly 19 characters and begin with PWM. An 18-character code fails on
        // length before the prefix is checked, and a 19-character code beginning with pwm fails
        // because startsWith is case-sensitive.
        if (activationCode.length() != 19) {
            result = false;
        } else if (!activationCode.startsWith("PWM")) {
            result = false;
        }

        if (!result) {
            // Invalid Activation Code. Ask the user to enter a different code.
            String title;
            String msg;
            title = messages.getString("INVALID_ACTIVATION_CODE_TITLE");
            msg = messages.getString("INVALID_ACTIVATION_CODE_MSG");
            // Blocks until the user closes the message, then moves focus back and selects the
            // whole code.
            JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);

            getActivationCodeField().requestFocus();
            getActivationCodeField().selectAll();
        }

        return result;
    }

    /**
     * Validate the user name.
     */
    private boolean validateName() {
        boolean result = true;

        // Length check. Do all users have a name one or more letters?
        String username = getNameField().getText();
        // Only an empty name is rejected; a name made of spaces passes, since the text is not
        // trimmed.
        if (username.isEmpty()) {
            // User did not enter a name. Ask them to enter a name.
            result = false;
            String title = messages.getString("INVALID_NAME_TITLE");
            String msg = messages.getString("INVALID_NAME_MSG");
            JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);

            getNameField().requestFocus();
            getNameField().selectAll();
        }

        return result;
    }

    /**
     * Validate the passwords entered by the user.
     */
    private boolean validatePasswords() {
        boolean result = true;

        // getPassword returns new char arrays each call; both are wiped below before this method
        // returns, whichever check fails.
        char[] pw = getPasswordField().getPassword();
        char[] pwc = getPasswordConfirmationField().getPassword();

        // Check if the password is at least 8 characters long
        if (pw.length < 8) {
            // Password is too short. Ask the user to enter a different password.
            result = false;
            String title;
            String msg;
            title = messages.getString("INVALID_PASSWORD_TITLE");
            msg = messages.getString("INVALID_PASSWORD_GENERAL_MSG");
            JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);

            getPasswordField().requestFocus();
            getPasswordField().selectAll();
        }

        if (result) {
            // Are the passwords the same?
            if (!Arrays.equals(pw, pwc)) {
                // Passwords do not Match. Ask the user to reenter the passwords again.
                result = false;
                String title;
                String msg;
                title = messages.getString("INVALID_PASSWORD_TITLE");
                msg = messages.getString("INVALID_PASSWORD_MISMATCH_MSG");
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);

                getPasswordField().requestFocus();
                getPasswordField().selectAll();
            }
        }

        // Wiping runs after both checks whatever the result, clearing the password copies held by
        // this method.
        DesktopUtils.wipeChars(pw);
        DesktopUtils.wipeChars(pwc);

        return result;
    }

    /**
     * Validate the email entered by the user.
     */
    private boolean validateEmail() {
        boolean result = true;
        String emailAddress = getEmailField().getText();
        String emailAddressConfirmation = getEmailConfirmationField().getText();

        // An empty address is rejected before the pattern runs.
        if (emailAddress.isEmpty()) {
            result = false;
        } else {
            // matches requires the whole string to fit: one or more letters, digits or ._%+-
            // characters, an @, then letters, digits, dots or hyphens, then a dot and 2 to 4
            // letters. Because the domain part may itself contain dots, a multi-level domain
            // passes by backtracking to its last dot, while a final part of 5 letters fails.
            // CASE_INSENSITIVE lets the uppercase classes accept lowercase.
            String RegExPattern = "[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}";
            Pattern pattern = Pattern.compile(RegExPattern, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(emailAddress);
            result = matcher.matches();
        }

        // A badly formed address is reported first; the two entries are compared only when the
        // first address is well formed.
        if (!result) {
            String title = messages.getString("INVALID_EMAIL_TITLE");
            String msg = messages.getString("INVALID_EMAIL_GENERAL_MSG");
            JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
            getEmailField().requestFocus();
            getEmailField().selectAll();
        } else {
            // Check if the two entries match
            if (!emailAddress.equals(emailAddressConfirmation)) {
                result = false;
                String title = messages.getString("INVALID_EMAIL_TITLE");
                String msg = messages.getString("INVALID_EMAIL_MISMATCH_MSG");
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);

                // Focus returns to the first email field, not the confirmation field.
                getEmailField().requestFocus();
                getEmailField().selectAll();
            }
        }

        return result;
    }

    /**
     * Do the activation and unlock the software.
     */
    private void activate() {
        // The wait cursor shows while the license calls run before this method returns; both the
        // success and failure paths restore the default cursor.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Set the CMD path name
        try {
            // A failure here is only logged; the activation below is still attempted.
            LicenseManager.INSTANCE.setCdmPath();
        } catch (DnaException dnaException) {
            logger.warn("Error setting CMD Path Name.", dnaException);
        }

        try {
            // Sends the code, the password and the first email field; the confirmation values are
            // not sent, since validation already proved them equal.
            LicenseManager.INSTANCE.activate(getActivationCodeField().getText(),
                    getPasswordField().getPassword(), getEmailField().getText());

            // Save the user name to the application's preferences.
            try {
                // Runs only when activate returned without a DnaException; failing to save the
                // name is logged and neither undoes nor blocks the successful activation.
                AppPreferences.getInstance().setUsername(getNameField().getText());
            } catch (BackingStoreException bse) {
                logger.warn("Error saving username to preferences.", bse);
            }

            setCursor(Cursor.getDefaultCursor());

            String title = messages.getString("ACTIVATE_SUCCESS_TITLE");
            String msg = messages.getString("ACTIVATE_SUCCESS_MSG");
            JOptionPane.showMessageDialog(this, msg, title, JOptionPane.INFORMATION_MESSAGE);
            setVisible(false);
            dispose();

            // Disposes the owner as well, so both dialogs close on success, whereas Cancel shows
            // the owner again.
            if (getOwner() != null) getOwner().dispose();

        } catch (DnaException dnaException) {
            setCursor(Cursor.getDefaultCursor());

            // The error code is logged as a string together with the exception's stack trace.
            logger.warn("Error Activating the Software. Error code: {}",
                    Integer.toString(dnaException.getErrorCode()), dnaException);

            // Each listed code maps to its own message pair; afterwards the dialog stays open so
            // the user can correct input and press Activate again. Only the cancelled-code case
            // moves focus back to the code field.
            if (dnaException.getErrorCode() == 10) {
                // The activation code was cancelled.
                String title = messages.getString("ACTIVATION_CODE_CANCELLED_TITLE");
                String msg = messages.getString("ACTIVATION_CODE_CANCELLED_MSG");
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);

                getActivationCodeField().requestFocus();
                getActivationCodeField().selectAll();
            } else if (dnaException.getErrorCode() == 1) {
                String title = messages.getString("NO_CONNECTION_TITLE");
                String msg = messages.getString("NO_CONNECTION_MSG");
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
            } else if (dnaException.getErrorCode() == 7) {
                String title = messages.getString("INVALID_PASSWORD_TITLE");
                String msg = messages.getString("INVALID_PASSWORD_MSG");
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
            } else if (dnaException.getErrorCode() == 17) {
                String title = messages.getString("INVALID_NEW_PASSWORD_TITLE");
                String msg = messages.getString("INVALID_NEW_PASSWORD_MSG");
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
            } else {
                String title = messages.getString("ACTIVATE_FAIL_GENERAL_TITLE");
                // Any other code fills the general message format with the code as a string and
                // the exception's message.
                String msg = String.format(messages.getString("ACTIVATE_FAIL_GENERAL_MSG"),
                        Integer.toString(dnaException.getErrorCode()), dnaException.getMessage());
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
            }
        }
        // Restores the cursor after either outcome; on success the dialog has already been
        // disposed by this point.
        setCursor(Cursor.getDefaultCursor());
    }
}
