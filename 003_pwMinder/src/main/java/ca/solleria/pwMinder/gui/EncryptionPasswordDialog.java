package ca.solleria.pwMinder.gui;

import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.i18n.EncryptionDialogStrings;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog for entering and confirming an encryption password.
 */
public final class EncryptionPasswordDialog extends JDialog
{
    /** The logger. */
    private static final Logger logger = LogManager.getLogger(EncryptionPasswordDialog.class);
    /** 
     * The options entered by the user, passed back through a static variable.
     * The table will be null if the user cancels the operation.
     */
    private static Hashtable<String, Object> result = null;
    /** The main input panel for the dialog. */
    private JPanel inputPanel;
    /** Label that provides the first bit of information for this dialog. */
    private JLabel message1Label;
    /** Label that provides the second bit of information for this dialog. */
    private JLabel message2Label;
    
    /** Label for the password field. */
    private JLabel passwordLabel;
    /** The field for the password. */
    private JPasswordField passwordField;
    
    /** Label to prompt the user to re-enter the password. */
    private JLabel confirmLabel;
    
    /** The field where the user re-enters the password. */
    private JPasswordField confirmPasswordField;
    
    /** Check box to set whether to use salt or not. */
    private JCheckBox useSaltCheckBox;
    /** The OK button of the dialogue. */
    private JButton okButton;
    /** The cancel button for the dialog. */
    private JButton cancelButton;

    /**
     * Static method to display the Encryption Password Dialog.
     * 
     * @param parentDialog The parent dialog.
     * @return A hash of the user's options.
     */
    public static Hashtable<String, Object> showDialog(final Dialog parentDialog)
    {
        // The dialog is application-modal, so setVisible blocks until OK or Cancel hides it, and
        // result is read only after that.
        result = null;
        EncryptionPasswordDialog dialog = new EncryptionPasswordDialog(parentDialog);
        dialog.setVisible(true);
        // result is static. Cancel sets it to null, and OK sets a table holding password_key
        // (char[]) and use_salt_key (Boolean).
        return result;
    }
    
    /**
     * Constructor.
     * 
     * @param parentDialog The parent dialog.
     */
    private EncryptionPasswordDialog(final Dialog parentDialog)
    {
        super(parentDialog);
        setName(EncryptionPasswordDialog.class.getSimpleName());
        setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(EncryptionDialogStrings.localize("ENCRYPTION_PASSWORD_DIALIOG_TITLE"));
        this.getContentPane().setLayout(new MigLayout("", "[grow]", "[grow][]"));
        this.getContentPane().add(getInputPanel(),      "cell 0 0,grow");
        // Both buttons share cell 0 1. grow 0 0 keeps them from stretching, the ok and cancel tags
        // order them for the platform, and sg 1 makes them the same size.
        this.getContentPane().add(getCancelButton(),    "cell 0 1, grow 0 0, tag cancel, sg 1");
        this.getContentPane().add(getOkButton(),        "cell 0 1, grow 0 0, tag ok, sg 1");
        pack();
        this.setLocationRelativeTo(this.getParent());
        this.setMinimumSize(this.getPreferredSize());
        
        // Enter triggers OK, which runs the same validation as a click.
        getRootPane().setDefaultButton(getOkButton());
        getPasswordField().requestFocusInWindow();
    }    

    /**
     * Get the main input panel for the dialog.
     * 
     * @return The main panel.
     */
    private JPanel getInputPanel()
    {
        if (inputPanel == null)
        {
            inputPanel = new JPanel();
            inputPanel.setBorder(AppUtils.createTitledBorder(EncryptionDialogStrings.localize("ENCRYPTION_PASSWORD_DIALIOG_PANEL_TITLE")));
            inputPanel.setName("inputPanel");
            // Five rows: two message lines, an unrelated gap (u), the password and confirmation
            // rows, another unrelated gap, then the salt checkbox. The messages sit in column 1 so
            // they line up with the fields.
            inputPanel.setLayout(new MigLayout("", "[][grow]", "[][]u[][]u[]"));
            
            inputPanel.add(getMessage1Label(),           "cell 1 0");
            inputPanel.add(getMessage2Label(),           "cell 1 1");
            inputPanel.add(getPasswordLabel(),           "cell 0 2,alignx trailing");
            inputPanel.add(getPasswordField(),           "cell 1 2,growx");
            inputPanel.add(getConfirmLabel(),            "cell 0 3,alignx trailing");
            inputPanel.add(getConfirmPasswordField(),    "cell 1 3,growx");
            inputPanel.add(getUseSaltCheckBox(),         "cell 1 4");
        }
        
        return inputPanel;
    }
    
    /**
     * Get the first informational message of the dialog.
     * 
     * @return The first informational line.
     */
    private JLabel getMessage1Label()
    {
        if (message1Label == null)
        {
            message1Label = new JLabel(EncryptionDialogStrings.localize("ENCRYPTION_PASSWORD_DIALIOG_MESSAGE_1"));
            message1Label.setName("message1Label");
        }
        
        return message1Label;
    }
    
    /**
     * Get the second informational message of the dialog.
     *  
     * @return The second informational line.
     */
    private JLabel getMessage2Label()
    {
        if (message2Label == null)
        {
            message2Label = new JLabel(EncryptionDialogStrings.localize("ENCRYPTION_PASSWORD_DIALIOG_MESSAGE_2"));
            message2Label.setName("message2Label");
        }
        
        return message2Label;
    }
    
    /**
     * Get the label for the password.
     * 
     * @return The Label for the PasswordField.
     */
    private JLabel getPasswordLabel()
    {
        if (passwordLabel == null)
        {
            passwordLabel = new JLabel((EncryptionDialogStrings.localize("PASSWORD_LABEL")));
            passwordLabel.setName("passwordLabel");
        }
        
        return passwordLabel;
    }
    
    /**
     * Get the field for entering the password.
     * 
     * @return The password field.
     */
    private JPasswordField getPasswordField()
    {
        if (passwordField == null)
        {
            passwordField = new JPasswordField();
            passwordField.setToolTipText(EncryptionDialogStrings.localize("PASSWORD_LABEL_TOOLTIP"));
            passwordField.addMouseListener(new RightClickHandler());
            passwordField.setName("passwordPasswordField");
            if (AppUtils.isQuaquaLookAndFeel())
            {
                passwordField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return passwordField;
    }

    /**
     * Get the password field to confirm the password.
     * 
     * @return The confirm password field.
     */
    private JPasswordField getConfirmPasswordField()
    {
        if (confirmPasswordField == null)
        {
            confirmPasswordField = new JPasswordField();
            confirmPasswordField.setToolTipText(EncryptionDialogStrings.localize("CONFIRM_PASSWORD_TOOLTIP"));
            confirmPasswordField.addMouseListener(new RightClickHandler());
            confirmPasswordField.setName("confirmPasswordField");
            if (AppUtils.isQuaquaLookAndFeel())
            {
                confirmPasswordField.putClientProperty("Quaqua.TextComponent.showPopup",  Boolean.FALSE);
            }
        }
        
        return confirmPasswordField;
    }
    
    /**
     * Get the label for the confirm password field.
     * 
     * @return The confirm password label.
     */
    private JLabel getConfirmLabel()
    {
        if (confirmLabel == null)
        {
            confirmLabel = new JLabel(EncryptionDialogStrings.localize("CONFIRM_PASSWORD_LABEL"));
            confirmLabel.setName("confirmLabel");
        }
        
        return confirmLabel;
    }
    
    /**
     * Get the checkbox that sets using a salt.
     * 
     * @return The checkbox to set whether to use salt.
     */
    private JCheckBox getUseSaltCheckBox()
    {
        if (useSaltCheckBox == null)
        {
            useSaltCheckBox = new JCheckBox(EncryptionDialogStrings.localize("USE_SALT_LABEL"));
            // Salt is on by default.
            useSaltCheckBox.setSelected(true);
            useSaltCheckBox.setToolTipText(EncryptionDialogStrings.localize("USE_SALT_TOOLTIP"));
            useSaltCheckBox.setName("useSaltCheckBox");
        }
        
        return useSaltCheckBox;
    }
    

    
    /**
     * Get the OK button.
     * 
     * @return The OK button.
     */
    private JButton getOkButton()
    {
        if (okButton == null)
        {
            okButton = new JButton(EncryptionDialogStrings.localize("OK_BUTTON"));
            okButton.addActionListener(new ActionListener()
            {
                /**
                 * Called when the OK button is clicked.
                 * 
                 * @param ae The ActionEvent that triggered this call.
                 */
                @Override
                public void actionPerformed(final ActionEvent ae)
                {
                    logger.debug(ae);
                    
                    boolean bDataOkay             = true;
                    // getPassword returns a new array on each call, so these locals are separate
                    // copies of what the fields hold.
                    char[]  password              = getPasswordField().getPassword();
                    char[]  reenteredPassword     = getConfirmPasswordField().getPassword();

                    // Both checks run on every click. A blank password with a non-blank
                    // confirmation shows two warnings, and focus ends on the confirmation field.
                    if (password.length == 0)
                    {
                        bDataOkay = false;
                        JOptionPane.showMessageDialog(
                                EncryptionPasswordDialog.this,
                                String.format(EncryptionDialogStrings.localize("PASSWORD_BLANK_ERROR_MSG"), 
                                              EncryptionDialogStrings.localize("ENCRYPT")),
                                              EncryptionDialogStrings.localize("WARNING_TITLE"),
                                              JOptionPane.WARNING_MESSAGE);
                        getPasswordField().requestFocusInWindow();
                    }
    
                    // Differing lengths already mean a mismatch, and equal lengths go to a
                    // character-by-character comparison. Two blank fields pass this check and are
                    // caught only by the blank test above.
                    if ((reenteredPassword.length != password.length) ||
                        (!Arrays.equals(password, reenteredPassword)))
                    {
                        bDataOkay = false;
                        JOptionPane.showMessageDialog(
                                EncryptionPasswordDialog.this,
                                EncryptionDialogStrings.localize("CONFIRM_PASSWORD_INVALID_MSG"),
                                EncryptionDialogStrings.localize("WARNING_TITLE"),
                                JOptionPane.WARNING_MESSAGE);
                        getConfirmPasswordField().requestFocusInWindow();
                        getConfirmPasswordField().selectAll();
                    }
                    
                    // result is written only when both checks passed. Otherwise the dialog stays
                    // open for correction.
                    if (bDataOkay)
                    {
                        result = new Hashtable<>();
                        // This stores another fresh copy from the field, not the array that was
                        // compared above. Callers must read these exact keys, and the salt flag is
                        // autoboxed to Boolean.
                        result.put("password_key",     getPasswordField().getPassword());
                        result.put("use_salt_key",     getUseSaltCheckBox().isSelected());
                                                
                        setVisible(false);
                        dispose();
                    }
                }
            });
            okButton.setName("okButton");
        }
        
        return okButton;
    }
    
    /**
     * Get the cancel button for the dialog.
     * 
     * @return The cancel button.
     */
    private JButton getCancelButton()
    {
        if (cancelButton == null)
        {
            cancelButton = new JButton(EncryptionDialogStrings.localize("CANCEL_BUTTON"));
            cancelButton.addActionListener(new ActionListener()
            {
                /**
                 * Called when the Cancel button is clicked.
                 * 
                 * @param ae The ActionEvent that triggered this call.
                 */
                @Override
                public void actionPerformed(final ActionEvent ae)
                {
                    logger.debug(ae);
                    // Null tells the caller of showDialog that the user cancelled.
                    result = null; // set to null, since they cancelled
                    
                    setVisible(false);
                    dispose();
                }
            });
            cancelButton.setName("cancelButton");
        }
        
        return cancelButton;
    }
}
