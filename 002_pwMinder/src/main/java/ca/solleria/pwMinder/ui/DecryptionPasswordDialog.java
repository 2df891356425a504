/*
 * Asks the user for a decryption password in an application-modal dialog and hands it back to the
 * caller. The static prompt clears a shared static result, shows the dialog, and blocks until OK,
 * Cancel or a window close hides it. OK stores the field's characters in that static, while Cancel
 * or a window close leaves it null. Typing or editing the field re-evaluates whether OK is
 * enabled, so the button can't submit an empty password. Components are built lazily by getters
 * the first time initComponents asks for them.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.resources.EncryptionDialogStrings;

import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DecryptionPasswordDialog extends JDialog
{
    private static final long serialVersionUID = -1013635266028733813L;
    static final Logger LOGGER = LogManager.getLogger(DecryptionPasswordDialog.class);
    /**
     * Shared between the static prompt and the instance handlers. It is reset before each prompt,
     * so a window close or Cancel returns null rather than an earlier password.
     */
    static char[] passwordResult = null;

    /**
     * Pop up a dialog box that asks for the decryption password.
     *
     * @param owner The owner of this dialog box, that is, the dialog that opened this one.
     * @return the entered password, or null if the dialog was cancelled
     */
    public static char[] promptPassword(final EncryptionDialog owner)
    {
        passwordResult = null;
        DecryptionPasswordDialog dialog = new DecryptionPasswordDialog(owner);
        // Because the dialog is application-modal, this call returns only after handleOk,
        // handleCancel or the window close has hidden it, so the result is read afterwards.
        dialog.setVisible(true);
        return passwordResult;
    }

    private DecryptionPasswordDialog(Dialog owner)
    {
        super(owner);

        initComponents();

        // Sizes were fixed by pack in initComponents, so centring and the minimum size both use
        // the packed layout.
        setLocationRelativeTo(getParent());
        setMinimumSize(getPreferredSize());
        // Enter triggers OK, but only once the field is non-empty, since OK starts disabled.
        getRootPane().setDefaultButton(okButton);
        passwordField.requestFocusInWindow();
    }

    private JPanel inputPanel;
    private JLabel message1Label;
    private JLabel message2Label;
    private JLabel passwordLabel;
    JPasswordField passwordField;
    JButton okButton;
    private JButton cancelButton;

    private void initComponents()
    {
        setName(DecryptionPasswordDialog.class.getSimpleName());
        setTitle(EncryptionDialogStrings.getString("DECRYPTION_PASSWORD_DIALOG_TITLE"));
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // One column and two rows hold the input panel on top and both buttons in the second cell.
        // There the ok and cancel tags let MigLayout order the buttons by platform convention, and
        // sg 1 gives them equal size.
        getContentPane().setLayout(new MigLayout("", "[]", "[][]"));
        getContentPane().add(getInputPanel(), "cell 0 0,grow");
        getContentPane().add(getCancelButton(), "cell 0 1, grow 0 0, tag cancel, sg 1");
        getContentPane().add(getOkButton(), "cell 0 1, grow 0 0, tag ok, sg 1");
        pack();
    }

    private JPanel getInputPanel()
    {
        if (inputPanel == null)
        {
            inputPanel = new JPanel();
            inputPanel.setBorder(DesktopUtils.createTitledBorder(EncryptionDialogStrings.getString("DECRYPTION_PASSWORD_DIALOG_PANEL_TITLE")));
            inputPanel.setName("inputPanel");
            // The message labels sit in the third column, and the password label takes the first
            // column. The field grows across the third column, with an unrelated gap before the
            // password row.
            inputPanel.setLayout(new MigLayout("", "[][grow][grow]", "[][grow]u[]"));
            inputPanel.add(getMessage1Label(), "cell 2 0");
            inputPanel.add(getMessage2Label(), "cell 2 1");
            inputPanel.add(getPasswordLabel(), "cell 0 2");
            inputPanel.add(getPasswordField(), "cell 2 2,growx");
        }

        return inputPanel;
    }

    private JLabel getMessage1Label()
    {
        if (message1Label == null)
        {
            message1Label = new JLabel(EncryptionDialogStrings.getString("DECRYPTION_PASSWORD_DIALIOG_MESSAGE_1"));
            message1Label.setName("message1Label");
        }

        return message1Label;
    }

    private JLabel getMessage2Label()
    {
        if (message2Label == null)
        {
            message2Label = new JLabel(EncryptionDialogStrings.getString("DECRYPTION_PASSWORD_DIALIOG_MESSAGE_2"));
            message2Label.setName("message2Label");
        }

        return message2Label;
    }

    private JLabel getPasswordLabel()
    {
        if (passwordLabel == null)
        {
            passwordLabel = new JLabel(EncryptionDialogStrings.getString("DEC_PASSWORD_LABEL"));
            passwordLabel.setName("passwordLabel");
        }

        return passwordLabel;
    }

    JPasswordField getPasswordField()
    {
        if (passwordField == null)
        {
            passwordField = new JPasswordField();
            passwordField.addMouseListener(new RightClickHandler());
            // Both a key listener and a document listener refresh the OK state, so paste, cut and
            // programmatic edits count as well as typing.
            passwordField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                public void keyReleased(java.awt.event.KeyEvent evt)
                {
                    updatePasswordState();
                }
            });
            passwordField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener()
            {
                public void insertUpdate(javax.swing.event.DocumentEvent evt)
                {
                    updatePasswordState();
                }

                public void removeUpdate(javax.swing.event.DocumentEvent evt)
                {
                    updatePasswordState();
                }

                public void changedUpdate(javax.swing.event.DocumentEvent evt)
                {
                    updatePasswordState();
                }
            });
            passwordField.setToolTipText(EncryptionDialogStrings.getString("DEC_PASSWORD_TOOLTIP"));
            passwordField.setName("passwordPasswordField");
        }

        return passwordField;
    }

    private JButton getOkButton()
    {
        if (okButton == null)
        {
            okButton = new JButton(EncryptionDialogStrings.getString("OK_BUTTON"));
            // Disabled until updatePasswordState sees at least one character.
            okButton.setEnabled(false);
            okButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent actionEvent)
                {
                    handleOk(actionEvent);
                }
            });
            okButton.setName("okButton");
        }

        return okButton;
    }

    private JButton getCancelButton()
    {
        if (cancelButton == null)
        {
            cancelButton = new JButton(EncryptionDialogStrings.getString("CANCEL_BUTTON"));
            cancelButton.addActionListener(new DecryptionCancelListener(this));
            cancelButton.setName("cancelButton");
        }

        return cancelButton;
    }

    void handleOk(java.awt.event.ActionEvent evt)
    {
        LOGGER.debug(evt);
        // The field's characters become the value promptPassword returns once hiding the dialog
        // releases the modal call.
        passwordResult = passwordField.getPassword();
        // Hiding ends the modal wait in promptPassword, and dispose then frees the window's
        // resources.
        setVisible(false);
        dispose();
    }

    void handleCancel(java.awt.event.ActionEvent evt)
    {
        LOGGER.debug(evt);
        // Cleared explicitly so Cancel yields null to promptPassword.
        passwordResult = null;
        setVisible(false);
        dispose();
    }

    /**
     * Runs on every key release and text change in the field, so OK tracks whether the field is empty.
     */
    void updatePasswordState()
    {
        // An empty field gives length 0 and disables OK, while a single typed character such as
        // 'a' gives length 1 and enables it.
        okButton.setEnabled(getPasswordField().getPassword().length > 0);
    }


}
