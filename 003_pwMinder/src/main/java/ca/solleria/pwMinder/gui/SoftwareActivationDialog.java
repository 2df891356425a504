/*
 * Collects and checks the details needed to activate the software, then passes them to the
 * DnaClient activation service. The constructor builds the layout through lazy getters: each
 * creates its component on first call and returns the same one after that. Pressing Activate runs
 * checks in a fixed order (activation code, name, password pair, email pair) and stops at the
 * first failure, showing a message and focusing the field at fault. If all checks pass, it checks
 * the client file, calls activate, stores the name in preferences, and on success closes this
 * dialog and its owner. Cancel hides this dialog, shows the owner again and disposes this one.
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
import ca.solleria.pwMinder.i18n.SoftwareActivationDialogStrings;

import com.jidesoft.swing.StyledLabel;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Application-modal dialog opened from another Dialog, which becomes its owner; success disposes
 * that owner, while cancel shows it again.
 */
public final class SoftwareActivationDialog extends JDialog
{
    /**
     * Listener code logs each button's ActionEvent at debug level, and logs activation failures as
     * warnings with their error code.
     */
    private static final Logger logger = LogManager.getLogger(SoftwareActivationDialog.class);

    /**
     * Every component field stays null until its getter first runs, so code must reach components
     * through the getters and never read these fields directly.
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
     * The activation code and name are put into their fields after the layout is built, so the
     * getters have already created them. The password and email fields start empty.
     */
    public SoftwareActivationDialog(final Dialog dialog, final String activationCode, final String name)
    {
        super(dialog);
        this.setName("SoftwareActivationDialog");
        this.setTitle(SoftwareActivationDialogStrings.localize("DIALOG_TITLE"));
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setIconImage(Icons.getInputValidationImage());

        // Only one column, which grows. The three panels sit in rows that share extra height, and
        // the button row keeps its natural height.
        this.getContentPane().setLayout(new MigLayout("insets dialog", "[grow]", "[grow][grow][grow][]"));
        this.getContentPane().add(getInstructionsPanel(), "cell 0 0,grow");
        this.getContentPane().add(getInfoPanel(), "cell 0 1,grow");
        this.getContentPane().add(getNotesPanel(), "cell 0 2,grow");
        // Both buttons share cell 0 3. The ok and cancel tags let MigLayout put them in the
        // platform's button order, and the shared size groups give them equal width and height.
        this.getContentPane().add(getActivateButton(), "tag ok,cell 0 3,sizegroupx 1,sizegroupy 1");
        this.getContentPane().add(getCancelButton(), "tag cancel,cell 0 3,sizegroupx 1,sizegroupy 1");

        // Application modality blocks input to every other window of the application while this
        // dialog is open, not only to the owner.
        this.setModalityType(ModalityType.APPLICATION_MODAL);
        // Pressing Enter in any field fires the Activate listener, so the same checks run as for a
        // mouse click.
        this.getRootPane().setDefaultButton(getActivateButton());

        this.getActivationCodeField().setText(activationCode);
        this.getNameField().setText(name);

        // The dialog is packed first so the preferred size includes the wrapped labels. That size
        // then becomes the minimum, so the user can make the dialog larger but not smaller.
        this.pack();
        this.setLocationRelativeTo(this.getParent());
        this.setMinimumSize(this.getPreferredSize());
    }

    // <editor-fold defaultstate="collapsed" desc="Dialog Components">
    private JPanel getInstructionsPanel()
    {
        // The panel is created once and later calls return it. The label added here comes from its
        // own lazy getter.
        if (this.instructionsPanel == null)
        {
            this.instructionsPanel = new JPanel();
            this.instructionsPanel.setBorder(AppUtils.createTitledBorder(
                    SoftwareActivationDialogStrings.localize("INSTRUCTIONS_PANEL_TITLE")));
            this.instructionsPanel.setName("instructionsPanel");
            this.instructionsPanel.setLayout(new MigLayout("", "[grow]", "[grow]"));
            // The fixed 450px width gives the line-wrapping label a width to wrap against. Without
            // it, the label's preferred size could be one long line.
            this.instructionsPanel.add(getInstructionsLabel(), "cell 0 0,width 450px,growx");
        }
        return this.instructionsPanel;
    }

    private JLabel getInstructionsLabel()
    {
        if (this.instructionsLabel == null)
        {
            this.instructionsLabel = new StyledLabel();
            this.instructionsLabel.setLineWrap(true);
            this.instructionsLabel.setText(SoftwareActivationDialogStrings.localize("INSTRUCTIONS"));
            this.instructionsLabel.setName("instructionsLabel");
        }
        return this.instructionsLabel;
    }

    private JPanel getInfoPanel()
    {
        // infoPanel must be assigned before getActivationCodeField is called below, because that
        // getter calls getInfoPanel for its constructor argument. With the field already set, that
        // inner call returns this panel instead of starting a second build.
        if (infoPanel == null)
        {
            infoPanel = new JPanel();
            infoPanel.setBorder(AppUtils.createTitledBorder(SoftwareActivationDialogStrings.localize("INFO_PANEL_TITLE")));
            infoPanel.setName("infoPanel");
            // Six rows, one label and one field each. Extra 15px gaps split them into groups:
            // code, name, the password pair and the email pair.
            infoPanel.setLayout(new MigLayout("", "[][300,grow]", "[]15px[]15px[][]15px[][]"));
            infoPanel.add(getActivationCodeLabel(), "cell 0 0,alignx trailing");
            infoPanel.add(getActivationCodeField(), "cell 1 0,width 300");
            infoPanel.add(getNameLabel(), "cell 0 1,alignx trailing");
            infoPanel.add(getNameField(), "cell 1 1,growx");
            infoPanel.add(getPasswordLabel(), "cell 0 2,alignx trailing");
            infoPanel.add(getPasswordField(), "cell 1 2,width 200");
            infoPanel.add(getPasswordConfirmationLabel(), "cell 0 3,alignx trailing");
            infoPanel.add(getPasswordConfirmationField(), "cell 1 3,width 200");
            infoPanel.add(getEmailLabel(), "cell 0 4,alignx trailing");
            infoPanel.add(getEmailField(), "cell 1 4,growx");
            infoPanel.add(getEmailConfirmationLabel(), "cell 0 5,alignx trailing");
            infoPanel.add(getEmailConfirmationField(), "cell 1 5,growx");
        }
        return infoPanel;
    }

    private JLabel getActivationCodeLabel()
    {
        if (activationCodeLabel == null)
        {
            activationCodeLabel = new JLabel(SoftwareActivationDialogStrings.localize("ACTIVATION_CODE_LABEL"));
            activationCodeLabel.setName("activationCodeLabel");
        }
        return activationCodeLabel;
    }

    private ReadOnlyTextField getActivationCodeField()
    {
        if (activationCodeField == null)
        {
            // This gets the info panel through its getter. The code relies on the constructor
            // building the info panel first, so this returns the panel that holds the field.
            activationCodeField = new ReadOnlyTextField(getInfoPanel());
            // A monospaced 14pt font gives each character of the code the same width, which makes
            // the code easier to read.
            activationCodeField.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
            activationCodeField.setName("activationCodeTextField");

            // Under the Quaqua look and feel, this turns off Quaqua's own popup on the text
            // component. The other fields do the same.
            if (AppUtils.isQuaquaLookAndFeel())
            {
                activationCodeField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return activationCodeField;
    }

    private JLabel getNameLabel()
    {
        if (nameLabel == null)
        {
            nameLabel = new JLabel(SoftwareActivationDialogStrings.localize("NAME_LABEL"));
            nameLabel.setName("nameLabel");
        }
        return nameLabel;
    }

    private EnhancedJTextField getNameField()
    {
        if (nameField == null)
        {
            // The name field is required and limited to 50 characters. The Activate check rejects
            // only an empty string, so a name made of spaces passes.
            nameField = new EnhancedJTextField(false);
            nameField.setRequired(true);
            nameField.setMaxNumChar(50);
            nameField.setRightClickFunctionality(true);
            nameField.setName("nameTextField");

            if (AppUtils.isQuaquaLookAndFeel())
            {
                nameField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return nameField;
    }

    private JLabel getPasswordLabel()
    {
        if (passwordLabel == null)
        {
            passwordLabel = new JLabel(SoftwareActivationDialogStrings.localize("PASSWORD_LABEL"));
            passwordLabel.setName("passwordLabel");
        }
        return passwordLabel;
    }

    private JPasswordField getPasswordField()
    {
        if (passwordField == null)
        {
            passwordField = new JPasswordField();
            passwordField.setToolTipText(SoftwareActivationDialogStrings.localize("PASSWORD_TOOLTIP"));
            // Both password fields use a TextLimiter built with 16 and true. Activate separately
            // rejects a password shorter than 8 characters.
            passwordField.setDocument(new TextLimiter(16, true));
            passwordField.addMouseListener(new RightClickHandler(true));
            // JPasswordField has no setRequired, so this field gets the same required-field
            // background as the EnhancedJTextField fields to look like them.
            passwordField.setBackground(EnhancedJTextField.getRequiredFieldBackgroundColour());
            passwordField.setName("passwordTextField");

            if (AppUtils.isQuaquaLookAndFeel())
            {
                passwordField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return passwordField;
    }

    private JLabel getPasswordConfirmationLabel()
    {
        if (passwordConfirmationLabel == null)
        {
            passwordConfirmationLabel = new JLabel(SoftwareActivationDialogStrings.localize("PASSWORD_CONFIRMATION_LABEL"));
            passwordConfirmationLabel.setName("passwordConfirmationLabel");
        }
        return passwordConfirmationLabel;
    }

    private JPasswordField getPasswordConfirmationField()
    {
        if (passwordConfirmationField == null)
        {
            passwordConfirmationField = new JPasswordField();
            passwordConfirmationField.setToolTipText(SoftwareActivationDialogStrings.localize("PASSWORD_CONFIRMATION_TOOLTIP"));
            passwordConfirmationField.setDocument(new TextLimiter(16, true));
            passwordConfirmationField.addMouseListener(new RightClickHandler(true));
            passwordConfirmationField.setBackground(EnhancedJTextField.getRequiredFieldBackgroundColour());
            passwordConfirmationField.setName("passwordConfirmationTextField");

            if (AppUtils.isQuaquaLookAndFeel())
            {
                passwordConfirmationField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return passwordConfirmationField;
    }

    private JLabel getEmailLabel()
    {
        if (emailLabel == null)
        {
            emailLabel = new JLabel(SoftwareActivationDialogStrings.localize("EMAIL_LABEL"));
            emailLabel.setName("emailLabel");
        }
        return emailLabel;
    }

    private EnhancedJTextField getEmailField()
    {
        if (emailField == null)
        {
            emailField = new EnhancedJTextField(false);
            // Both email fields are required and limited to 60 characters. The format check
            // applies only to the first field; the second only has to equal it exactly.
            emailField.setMaxNumChar(60);
            emailField.setRequired(true);
            emailField.setRightClickFunctionality(true);
            emailField.setToolTipText(SoftwareActivationDialogStrings.localize("EMAIL_TOOLTIP"));
            emailField.setName("emailTextField");

            if (AppUtils.isQuaquaLookAndFeel())
            {
                emailField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return emailField;
    }

    private JLabel getEmailConfirmationLabel()
    {
        if (emailConfirmationLabel == null)
        {
            emailConfirmationLabel = new JLabel(SoftwareActivationDialogStrings.localize("EMAIL_CONFIRMATION"));
            emailConfirmationLabel.setName("emailConfirmationLabel");
        }
        return emailConfirmationLabel;
    }

    private EnhancedJTextField getEmailConfirmationField()
    {
        if (emailConfirmationField == null)
        {
            emailConfirmationField = new EnhancedJTextField(false);
            emailConfirmationField.setRightClickFunctionality(true);
            emailConfirmationField.setRequired(true);
            emailConfirmationField.setMaxNumChar(60);
            emailConfirmationField.setToolTipText(SoftwareActivationDialogStrings.localize("EMAIL_CONFIRMATION_TOOLTIP"));
            emailConfirmationField.setName("emailConfirmationTextField");

            if (AppUtils.isQuaquaLookAndFeel())
            {
                emailConfirmationField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return emailConfirmationField;
    }

    private JPanel getNotesPanel()
    {
        if (notesPanel == null)
        {
            notesPanel = new JPanel();
            notesPanel.setBorder(AppUtils.createTitledBorder(SoftwareActivationDialogStrings.localize("NOTES_PANEL_TITLE")));
            notesPanel.setName("notesPanel");
            notesPanel.setLayout(new MigLayout("", "[grow]", "[grow]"));
            notesPanel.add(getNotesLabel(), "cell 0 0,width 450px,growx");
        }
        return notesPanel;
    }

    private StyledLabel getNotesLabel()
    {
        if (notesLabel == null)
        {
            notesLabel = new StyledLabel();
            notesLabel.setLineWrap(true);
            notesLabel.setText(SoftwareActivationDialogStrings.localize("NOTES"));
            notesLabel.setName("notesLabel");
        }
        return notesLabel;
    }

    private JButton getActivateButton()
    {
        if (activateButton == null)
        {
            activateButton = new JButton(SoftwareActivationDialogStrings.localize("ACTIVATE_BUTTON"));
            // Each check block runs only while canContinue is still true. The first failure shows
            // one error message and moves focus to a field, and the rest of the checks are
            // skipped.
            activateButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    logger.debug(e);

                    // This flag carries the result from one check block to the next. Activation
                    // runs only if it is still true after the email block.
                    boolean canContinue = true;

                    // Check the activation code
                    if (canContinue)
                    {
                        String enteredValue = getActivationCodeField().getText();
                        // The code must be exactly 19 characters and begin with PWM, that is PWM
                        // followed by 16 more characters. For example, an 18-character code fails
                        // here without reaching the prefix test.
                        if(enteredValue.length() != 19)
                        {
                            canContinue = false;
                        }
                        else
                        {
                            if(!enteredValue.startsWith("PWM"))
                            {
                                canContinue = false;
                            }
                        }

                        // The code field is read-only, so the user can't correct it here. Focus
                        // and select-all only point the user at the rejected value.
                        if(!canContinue)
                        {
                            final String title = SoftwareActivationDialogStrings.localize("INVALID_ACTIVATION_CODE_TITLE");
                            JOptionPane.showMessageDialog(SoftwareActivationDialog.this,
                                    SoftwareActivationDialogStrings.localize("INVALID_ACTIVATION_CODE_MSG"),
                                    title, JOptionPane.ERROR_MESSAGE);
                            getActivationCodeField().requestFocus();
                            getActivationCodeField().selectAll();
                        }
                    }

                    // Check the name
                    if (canContinue)
                    {
                        String enteredValue = getNameField().getText();
                        // isEmpty looks at the raw text, so a single space counts as a name and
                        // passes this check.
                        if(enteredValue.isEmpty())
                        {
                            canContinue = false;
                        }

                        if (!canContinue)
                        {
                            final String title = SoftwareActivationDialogStrings.localize("INVALID_NAME_TITLE");
                            JOptionPane.showMessageDialog(SoftwareActivationDialog.this,
                                    SoftwareActivationDialogStrings.localize("INVALID_NAME_MSG"),
                                    title, JOptionPane.ERROR_MESSAGE);
                            getNameField().requestFocus();
                            getNameField().selectAll();
                        }
                    }

                    // Validate the Password
                    if (canContinue)
                    {
                        // Each getPassword call returns a new char array. Both arrays here are
                        // compared and then wiped, and the password field's contents are not
                        // changed.
                        char[] enteredPassword = getPasswordField().getPassword();
                        char[] enteredPasswordConfirmation = getPasswordConfirmationField().getPassword();

                        // Fewer than 8 characters fails, and 8 passes. A short password gets the
                        // general message even if the confirmation also differs.
                        if (enteredPassword.length < 8)
                        {
                            canContinue = false;

                            // Show that we don't meet the length requirements
                            final String title = SoftwareActivationDialogStrings.localize("INVALID_PASSWORD_TITLE");
                            JOptionPane.showMessageDialog(SoftwareActivationDialog.this,
                                    SoftwareActivationDialogStrings.localize("INVALID_PASSWORD_GENERAL_MSG"),
                                    title, JOptionPane.ERROR_MESSAGE);
                            getPasswordField().requestFocus();
                            getPasswordField().selectAll();
                        }

                        // This runs only when the length check passed. Arrays.equals compares the
                        // characters, so two arrays with the same contents are equal even though
                        // they are different objects.
                        if ((canContinue) && (!Arrays.equals(enteredPassword, enteredPasswordConfirmation)))
                        {
                            canContinue = false;

                            // Show that the passwords don't match
                            final String title = SoftwareActivationDialogStrings.localize("INVALID_PASSWORD_TITLE");
                            JOptionPane.showMessageDialog(SoftwareActivationDialog.this,
                                    SoftwareActivationDialogStrings.localize("INVALID_PASSWORD_MISMATCH_MSG"),
                                    title, JOptionPane.ERROR_MESSAGE);
                            getPasswordField().requestFocus();
                            getPasswordField().selectAll();
                        }

                        // The wipe runs after both checks whether they passed or failed, so the
                        // copied passwords don't stay in these arrays after this block.
                        AppUtils.wipeChars(enteredPassword);
                        AppUtils.wipeChars(enteredPasswordConfirmation);

                    }

                    // Check the email and email confirmation address
                    if(canContinue)
                    {
                        String enteredValue = getEmailField().getText();
                        String enteredConfirmationValue = getEmailConfirmationField().getText();
                        boolean isValid = true;

                        // An empty email fails without running the regular expression, and it
                        // shows the same general message as a wrongly formed one.
                        if (enteredValue.isEmpty())
                        {
                            isValid = false;
                        }
                        else
                        {
                            // matches() needs the whole text to fit, ignoring case: a local part,
                            // @, a domain, a dot and 2 to 4 letters. A final part of 5 or more
                            // letters fails, and so does a leading or trailing space.
                            Pattern pattern = Pattern.compile("[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}",
                                    Pattern.CASE_INSENSITIVE);
                            Matcher matcher = pattern.matcher(enteredValue);
                            isValid = matcher.matches();
                        }

                        if(!isValid)
                        {
                            final String title = SoftwareActivationDialogStrings.localize("INVALID_EMAIL_TITLE");
                            JOptionPane.showMessageDialog(SoftwareActivationDialog.this,
                                    SoftwareActivationDialogStrings.localize("INVALID_EMAIL_GENERAL_MSG"),
                                    title, JOptionPane.ERROR_MESSAGE);
                            getEmailField().requestFocus();
                            getEmailField().selectAll();
                        }
                        else if(!enteredValue.equals(enteredConfirmationValue))
                        {
                            // This branch runs only when the first email is well formed. The
                            // comparison is exact and case-sensitive, so two emails that differ
                            // only in capital letters don't match.
                            isValid = false;
                            final String title = SoftwareActivationDialogStrings.localize("INVALID_EMAIL_TITLE");
                            JOptionPane.showMessageDialog(SoftwareActivationDialog.this,
                                    SoftwareActivationDialogStrings.localize("INVALID_EMAIL_MISMATCH_MSG"),
                                    title, JOptionPane.ERROR_MESSAGE);
                            getEmailField().requestFocus();
                            getEmailField().selectAll();
                        }

                        // isValid starts true and ends false on either email failure, so it
                        // decides whether activation starts.
                        canContinue = isValid;
                    }

                    // Start the activation
                    if (canContinue)
                    {
                        logger.debug("Process Activation");

                        // The wait cursor stays on while the client check and activate call block
                        // the event thread. Every branch below puts the normal cursor back.
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                        // Ensure that the DNA client authenticates
                        boolean clientValid = DnaClient.INSTANCE.isClientFileValid();

                        // If the client file is not valid, no activate call is made and a warning
                        // message is shown.
                        if(clientValid)
                        {
                            // Get and set the path for the DNA client
                            try
                            {
                                // A DnaException here is only logged, and the code still goes on
                                // to call activate.
                                DnaClient.INSTANCE.setCdmPathName();
                            }
                            catch (DnaException dnaException)
                            {
                                logger.warn("Error setting CMD Path Name.", dnaException);
                            }

                            // Activate
                            try
                            {
                                // A new getPassword copy is passed here. Only the arrays from the
                                // checks above are wiped, not this one.
                                DnaClient.INSTANCE.activate(
                                        getActivationCodeField().getText(),
                                        getPasswordField().getPassword(),
                                        getEmailField().getText()
                                );

                                try
                                {
                                    // This runs only after activate returns without throwing. A
                                    // preferences failure is logged and doesn't stop the success
                                    // message or closing the dialogs.
                                    AppPreferences.getInstance().setUsername(getNameField().getText());
                                }
                                catch (BackingStoreException backingStoreException)
                                {
                                    logger.warn("Error saving username to preferences.", backingStoreException);
                                }

                                // The cursor is reset before the modal success message so the wait
                                // cursor doesn't show while the message waits for the user.
                                setCursor(Cursor.getDefaultCursor());
                                final String title = SoftwareActivationDialogStrings.localize("ACTIVATE_SUCCESS_TITLE");
                                JOptionPane.showMessageDialog(SoftwareActivationDialog.this,
                                        SoftwareActivationDialogStrings.localize("ACTIVATE_SUCCESS_MSG"),
                                        title, JOptionPane.INFORMATION_MESSAGE);

                                // Close the Dialog
                                setVisible(false);
                                // After success, this dialog is disposed, and then the owner
                                // passed to the constructor is disposed too, so neither window
                                // stays open.
                                dispose();

                                // Close the owner as well
                                if (getOwner() != null)
                                {
                                    getOwner().dispose();
                                }

                            }
                            catch (DnaException ex)
                            {
                                setCursor(Cursor.getDefaultCursor());

                                // Failures are sorted by the exception's numeric code. Codes 10,
                                // 1, 7 and 17 each have their own message. Any other code uses the
                                // general message, filled with the code and the exception message.
                                logger.warn("Error Activating the Software. Error code: {}", Integer.toString(ex.getCode()), ex);
                                // Code 10 shows the cancelled-code message and moves focus to the
                                // activation code field.
                                if (ex.getCode() == 10)
                                {
                                    final String title = SoftwareActivationDialogStrings.localize("ACTIVATION_CODE_CANCELLED_TITLE");
                                    JOptionPane.showMessageDialog(SoftwareActivationDialog.this,
                                            SoftwareActivationDialogStrings.localize("ACTIVATION_CODE_CANCELLED_MSG"),
                                            title, JOptionPane.ERROR_MESSAGE);
                                    getActivationCodeField().requestFocus();
                                    getActivationCodeField().selectAll();
                                }
                                else if (ex.getCode() == 1)
                                {
                                    // Code 1 shows the no-connection message and doesn't move
                                    // focus, so the user can press Activate again with the same
                                    // values.
                                    final String title = SoftwareActivationDialogStrings.localize("NO_CONNECTION_TITLE");
                                    JOptionPane.showMessageDialog(SoftwareActivationDialog.this,
                                            SoftwareActivationDialogStrings.localize("NO_CONNECTION_MSG"),
                                            title, JOptionPane.ERROR_MESSAGE);
                                }
                                else if (ex.getCode() == 7)
                                {
                                    // Code 7 reuses the INVALID_PASSWORD title, the same one the
                                    // local password checks use, with its own message key.
                                    final String title = SoftwareActivationDialogStrings.localize("INVALID_PASSWORD_TITLE");
                                    JOptionPane.showMessageDialog(SoftwareActivationDialog.this,
                                            SoftwareActivationDialogStrings.localize("INVALID_PASSWORD_MSG"),
                                            title, JOptionPane.ERROR_MESSAGE);
                                }
                                else if (ex.getCode() == 17)
                                {
                                    // Code 17 has its own title and message keys for a new
                                    // password and leaves the fields as they are.
                                    final String title = SoftwareActivationDialogStrings.localize("INVALID_NEW_PASSWORD_TITLE");
                                    JOptionPane.showMessageDialog(SoftwareActivationDialog.this,
                                            SoftwareActivationDialogStrings.localize("INVALID_NEW_PASSWORD_MSG"),
                                            title, JOptionPane.ERROR_MESSAGE);
                                }
                                else
                                {
                                    // General error messages
                                    final String title = SoftwareActivationDialogStrings.localize("ACTIVATE_FAIL_GENERAL_TITLE");
                                    // The general format string gets two string arguments in
                                    // order: the error code, then the exception message.
                                    JOptionPane.showMessageDialog(SoftwareActivationDialog.this,
                                            String.format(SoftwareActivationDialogStrings.localize("ACTIVATE_FAIL_GENERAL_MSG"),
                                                    Integer.toString(ex.getCode()), ex.getMessage()
                                            ), title, JOptionPane.ERROR_MESSAGE);
                                }
                            }

                        }
                        else
                        {
                            // When the client file check fails, the user sees a warning rather
                            // than an error, and the dialog stays open.
                            setCursor(Cursor.getDefaultCursor());

                            final String title = SoftwareActivationDialogStrings.localize("DNA_CLIENT_AUTHENTICATION_FAILED_TITLE");
                            JOptionPane.showMessageDialog(SoftwareActivationDialog.this,
                                    SoftwareActivationDialogStrings.localize("DNA_CLIENT_AUTHENTICATION_FAILED_MSG"),
                                    title, JOptionPane.WARNING_MESSAGE);
                        }

                        // Reset cursor
                        setCursor(Cursor.getDefaultCursor());
                    }
                }
            });
            activateButton.setName("activateButton");
        }
        return activateButton;
    }

    private JButton getCancelButton()
    {
        if (cancelButton == null)
        {
            cancelButton = new JButton(SoftwareActivationDialogStrings.localize("CANCEL_BUTTON"));
            // Cancel doesn't check or save anything. It hides this dialog, shows the owner if
            // there is one, and then disposes this dialog.
            cancelButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    logger.debug(e);

                    setVisible(false);

                    // Display the owner
                    if (getOwner() != null)
                    {
                        // The owner may have been hidden while this dialog was open, so Cancel
                        // makes it visible again. Success disposes the owner instead.
                        getOwner().setVisible(true);
                    }

                    // Disposing after showing the owner frees this dialog's resources. The dialog
                    // was already hidden, so nothing flickers.
                    dispose();
                }
            });
            cancelButton.setName("cancelButton");
        }
        return cancelButton;
    }

    // </editor-fold>

}
