package ca.solleria.pwMinder.gui;

import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.i18n.EncryptionDialogStrings;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A modal dialog that prompts the user to enter a password and then
 * returns the password.
 * 
 *
 */
public final class PasswordPromptDialog extends JDialog {
	
	private static final Logger log
			= LogManager.getLogger(PasswordPromptDialog.class);
	
	/**
	 * The password the user entered, or null if they cancelled.
	 */
	private static char[] password = null;
	
	/**
	 * Prompts the user for a password and returns the password entered
	 * or null if the user cancelled.
	 * 
	 * @param parent the window which is the parent to the dialog.
	 */
	public static char[] prompt(final Dialog parent) {
		// Clear any previous entry so closing the window yields null.
		password = null;
		PasswordPromptDialog dialog = new PasswordPromptDialog(parent);
		// The dialog is application modal, so setVisible blocks until the dialog is hidden. By
		// then the OK or cancel listener has set the static field, or it is still null if the
		// window was closed.
		dialog.setVisible(true);
		return password;
	}
	
	/**
	 * Constructs a new PasswordPromptDialog.
	 * 
	 * @param parent an optional parent dialog.
	 */
	private PasswordPromptDialog(final Dialog parent) {
		super(parent);
		final PasswordPromptDialog self = this;
		this.setName(PasswordPromptDialog.class.getSimpleName());
		self.setTitle(
				EncryptionDialogStrings.localize("DECRYPTION_PASSWORD_DIALOG_TITLE"));
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		// Closing through the window frame runs neither listener, so prompt returns the null it
		// set beforehand.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		{
			// One column, with the input panel in the first row and the buttons in the second.
			this.getContentPane().setLayout(new MigLayout("", "[]", "[][]"));
			{
				Container contentPane = this.getContentPane();
				{
					if (this.inputPanel == null) {
						this.inputPanel = new JPanel();
						this.inputPanel.setBorder(
								AppUtils.createTitledBorder(
										EncryptionDialogStrings.localize(
												"DECRYPTION_PASSWORD_DIALOG_PANEL_TITLE")));
						this.inputPanel.setName("inputPanel");
						this.inputPanel.setLayout(
								new MigLayout("", "[][grow][grow]", "[][grow]u[]"));
						{
							if (this.message1Label == null) {
								this.message1Label = new JLabel(
										EncryptionDialogStrings.localize(
												"DECRYPTION_PASSWORD_DIALIOG_MESSAGE_1"));
								this.message1Label.setName("message1Label");
							}
							this.inputPanel.add(this.message1Label, "cell 2 0");
						}
						{
							if (this.message2Label == null) {
								this.message2Label = new JLabel(
										EncryptionDialogStrings.localize(
												"DECRYPTION_PASSWORD_DIALIOG_MESSAGE_2"));
								this.message2Label.setName("message2Label");
							}
							this.inputPanel.add(this.message2Label, "cell 2 1");
						}
						{
							if (this.passwordLabel == null) {
								this.passwordLabel = new JLabel(
										EncryptionDialogStrings.localize(
												"DEC_PASSWORD_LABEL"));
								this.passwordLabel.setName("passwordLabel");
							}
							this.inputPanel.add(this.passwordLabel, "cell 0 2");
						}
						{
							this.inputPanel.add(getPasswordField(), "cell 2 2,growx");
						}
					}
					contentPane.add(this.inputPanel, "cell 0 0,grow");
				}
				{
					{
						if (this.cancelButton == null) {
							this.cancelButton = new JButton(
									EncryptionDialogStrings.localize("CANCEL_BUTTON"));
							this.cancelButton.addActionListener(new ActionListener() {
								public void actionPerformed(final ActionEvent event) {
									log.debug(event);
									// Null is what tells the caller that the prompt was cancelled.
									PasswordPromptDialog.password = null;
									self.setVisible(false);
									self.dispose();
								}
							});
							this.cancelButton.setName("cancelButton");
						}
						// The ok and cancel tags let MigLayout order the buttons by platform
						// convention. The size group sg 1 gives both buttons the same size.
						contentPane.add(this.cancelButton,
								"cell 0 1, grow 0 0, tag cancel, sg 1");
					}
				}
			}
			this.getContentPane().add(
					getOkButton(), "cell 0 1, grow 0 0, tag ok, sg 1");
			this.pack();
			this.setLocationRelativeTo(this.getParent());
			this.setMinimumSize(getPreferredSize());
			this.getRootPane().setDefaultButton(getOkButton());
			// Asks for focus on the password field so the user can type at once.
			getPasswordField().requestFocusInWindow();
		}
	}
	
	/**
	 * An input panel.
	 */
	private JPanel inputPanel;
	
	/**
	 * The first Message Label.
	 */
	private JLabel message1Label;
	
	/**
	 * The second Message Label.
	 */
	private JLabel message2Label;
	
	/**
	 * The Password Label.
	 */
	private JLabel passwordLabel;
	
	/**
	 * The Password Password Field.
	 */
	private JPasswordField passwordField;
	
	/**
	 * The OK button used to confirm the password.
	 */
	private JButton okButton;
	
	/**
	 *  A cancel button.
	 */
	private JButton cancelButton;
	
	/**
	 * Utility method used to create the Password Password Field.
	 * 
	 * @return the Password Password Field.
	 */
	private JPasswordField getPasswordField() {
		if (this.passwordField == null) {
			this.passwordField = new JPasswordField();
			this.passwordField.addMouseListener(new RightClickHandler());
			this.passwordField.addKeyListener(new KeyAdapter() {
				public void keyReleased(final KeyEvent event) {
					// Checked again on every key release, so OK is enabled exactly when the field
					// is not empty after the last keystroke.
					okButton.setEnabled(getPasswordField().getPassword().length > 0);
				}
			});
			// Text changes without a key release, such as a paste from the context menu, are
			// checked too.
			this.passwordField.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(final DocumentEvent event) {
					okButton.setEnabled(getPasswordField().getPassword().length > 0);
				}

				public void removeUpdate(final DocumentEvent event) {
					okButton.setEnabled(getPasswordField().getPassword().length > 0);
				}

				public void changedUpdate(final DocumentEvent event) {
					okButton.setEnabled(getPasswordField().getPassword().length > 0);
				}
			});
			this.passwordField.setToolTipText(
					EncryptionDialogStrings.localize("DEC_PASSWORD_TOOLTIP"));
			this.passwordField.setName("passwordPasswordField");
			if (AppUtils.isQuaquaLookAndFeel()) {
				this.passwordField.putClientProperty(
						"Quaqua.TextComponent.showPopup", Boolean.FALSE);
			}
		}
		return this.passwordField;
	}
	
	/**
	 * The utility method that creates the OK button.
	 * 
	 * @return the OK button.
	 */
	private JButton getOkButton() {
		if (this.okButton == null) {
			this.okButton = new JButton(EncryptionDialogStrings.localize("OK_BUTTON"));
			// Starts disabled. Although this is the default button, Enter does nothing until the
			// field holds at least one character.
			this.okButton.setEnabled(false);
			this.okButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent event) {
					log.debug(event);
					// getPassword returns a new char array each call, which is handed to the
					// caller of prompt.
					PasswordPromptDialog.password = passwordField.getPassword();
					PasswordPromptDialog.this.setVisible(false);
					PasswordPromptDialog.this.dispose();
				}
			});
			this.okButton.setName("okButton");
		}
		return this.okButton;
	}
}
