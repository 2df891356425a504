/*
 * Asks for an encryption password, a confirmation of it and a salt choice in a modal dialog, and
 * hands them back through a static Hashtable. showDialog clears the static result, builds the
 * dialog and then blocks in setVisible(true), because the dialog is application modal. The OK path
 * checks the two fields, stores the password characters and the checkbox state in result, and then
 * hides the dialog. Cancel sets result to null, and closing the window leaves it null. Components
 * are built lazily by getters, so the layout code and the listeners work on the same instances.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.resources.EncryptionDialogStrings;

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

public final class EncryptionPasswordDialog extends JDialog {

	private static long serialVersionUID = 1450135694451808162L;

	static final Logger logger = LogManager.getLogger(EncryptionPasswordDialog.class);

	/**
	 * Map keys under which a valid OK stores the password (a char[]) and the salt choice (a
	 * Boolean).
	 */
	private static String passwordKey = "password_key";

	private static String useSaltKey = "use_salt_key";

	/**
	 * Shared by every instance and read by showDialog once the modal call returns; null means the
	 * dialog was cancelled or closed.
	 */
	static Hashtable<String, Object> result = null;

	private JPanel inputPanel;

	private JLabel message1Label;

	private JLabel message2Label;

	private JLabel passwordLabel;

	private JPasswordField passwordField;

	private JLabel confirmLabel;

	private JPasswordField confirmPasswordField;

	private JCheckBox useSaltCheckBox;

	private JButton okButton;

	private JButton cancelButton;

	public static Hashtable showDialog(EncryptionDialog owner) {
			// Resetting first keeps a value from an earlier run from being returned when this run
			// is closed through the window frame.
			result = null;
			EncryptionPasswordDialog dialog = new EncryptionPasswordDialog(owner);
			// Returns only after the dialog is hidden, because initLayout makes it
			// APPLICATION_MODAL; by then result holds the outcome.
			dialog.setVisible(true);
		
		return result;
	}

	/**
	 * Create the dialog.
	 */
	private EncryptionPasswordDialog(Dialog owner) {
		super(owner);
		initLayout();
	}

	private void initLayout() {
		setName(EncryptionPasswordDialog.class.getSimpleName());
		// Modality has to be set before the dialog is shown, or showDialog would not block and
		// would read result too early.
		setModalityType(ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(EncryptionDialogStrings.getString("ENCRYPTION_PASSWORD_DIALIOG_TITLE"));
		// One growing column; row 0 grows with the input panel and row 1 holds the buttons, whose
		// ok/cancel tags let MigLayout place them by platform convention and whose shared size
		// group "sg 1" gives them equal size.
		getContentPane().setLayout(new MigLayout("", "[grow]", "[grow][]"));
		getContentPane().add(getInputPanel(), "cell 0 0,grow");
		getContentPane().add(getCancelButton(), "cell 0 1, grow 0 0, tag cancel, sg 1");
		getContentPane().add(getOkButton(), "cell 0 1, grow 0 0, tag ok, sg 1");
		// pack sizes the dialog before it is centred on the owner, and that packed size becomes
		// the minimum so the fields cannot be squeezed.
		pack();
		setLocationRelativeTo(getParent());
		setMinimumSize(getPreferredSize());
		// Pressing Enter in either password field triggers the same validation as clicking OK.
		getRootPane().setDefaultButton(getOkButton());

		getPasswordField().requestFocusInWindow();
	}

	private JPanel getInputPanel() {
		if (inputPanel == null) {
			inputPanel = new JPanel();
			inputPanel.setBorder(DesktopUtils.createTitledBorder(
					EncryptionDialogStrings.getString("ENCRYPTION_PASSWORD_DIALIOG_PANEL_TITLE"))
					);
			inputPanel.setName("inputPanel");
			// The "u" gaps separate three bands: the two message rows, the two password rows and
			// the checkbox row.
			inputPanel.setLayout(new MigLayout("", "[][grow]", "[][]u[][]u[]"));
			inputPanel.add(getMessage1Label(), "cell 1 0");
			inputPanel.add(getMessage2Label(), "cell 1 1");
			inputPanel.add(getPasswordLabel(), "cell 0 2,alignx trailing");
			inputPanel.add(getPasswordField(), "cell 1 2,growx");
			inputPanel.add(getConfirmLabel(), "cell 0 3,alignx trailing");
			inputPanel.add(getConfirmPasswordField(), "cell 1 3,growx");
			inputPanel.add(getUseSaltCheckBox(), "cell 1 4");
		}
		return inputPanel;
	}

	private JLabel getMessage1Label() {
		if (message1Label == null) {
			message1Label = new JLabel(EncryptionDialogStrings.getString("ENCRYPTION_PASSWORD_DIALIOG_MESSAGE_1"));
			message1Label.setName("message1Label");
		}
		return message1Label;
	}

	private JLabel getMessage2Label() {
		if (message2Label == null) {
			message2Label = new JLabel(EncryptionDialogStrings.getString("ENCRYPTION_PASSWORD_DIALIOG_MESSAGE_2"));
			message2Label.setName("message2Label");
		}
		return message2Label;
	}

	private JLabel getPasswordLabel() {
		if (passwordLabel == null) {
			passwordLabel = new JLabel(EncryptionDialogStrings.getString("PASSWORD_LABEL"));
			passwordLabel.setName("passwordLabel");
		}
		return passwordLabel;
	}

	final JPasswordField getPasswordField() {
		if (passwordField == null) {
			passwordField = new JPasswordField();
			passwordField.setToolTipText(EncryptionDialogStrings.getString("PASSWORD_LABEL_TOOLTIP"));
			passwordField.addMouseListener(new RightClickHandler());
			passwordField.setName("passwordPasswordField");
		}
		return passwordField;
	}

	private JLabel getConfirmLabel() {
		if (confirmLabel == null) {
			confirmLabel = new JLabel(EncryptionDialogStrings.getString("CONFIRM_PASSWORD_LABEL"));
			confirmLabel.setName("confirmLabel");
		}
		return confirmLabel;
	}

	final JPasswordField getConfirmPasswordField() {
		if (confirmPasswordField == null) {
			confirmPasswordField = new JPasswordField();
			confirmPasswordField.setToolTipText(EncryptionDialogStrings.getString("CONFIRM_PASSWORD_TOOLTIP"));
			confirmPasswordField.addMouseListener(new RightClickHandler());
			confirmPasswordField.setName("confirmPasswordField");
		}
		return confirmPasswordField;
	}

	final JCheckBox getUseSaltCheckBox() {
		if (useSaltCheckBox == null) {
			useSaltCheckBox = new JCheckBox(EncryptionDialogStrings.getString("USE_SALT_LABEL"));
			// Salt is used unless the user clears the box.
			useSaltCheckBox.setSelected(true);
			useSaltCheckBox.setToolTipText(EncryptionDialogStrings.getString("USE_SALT_TOOLTIP"));
			useSaltCheckBox.setName("useSaltCheckBox");
		}
		return useSaltCheckBox;
	}

	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(EncryptionDialogStrings.getString("OK_BUTTON"));
			okButton.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(ActionEvent e) {
					logger.debug(e);
					boolean valid = true;
					// getPassword returns a fresh char array on each call, so these arrays are
					// only used for comparison.
					char[] password = getPasswordField().getPassword();
					char[] passwordConfirmation = getConfirmPasswordField().getPassword();

					// The two checks run independently. An empty password with confirmation "a"
					// shows both warnings, while two empty fields show only the blank-password
					// warning, because the lengths (0 and 0) and contents match.
					if (password.length == 0) {
						valid = false;
						JOptionPane.showMessageDialog(
								EncryptionPasswordDialog.this,
								String.format(
										EncryptionDialogStrings.getString("PASSWORD_BLANK_ERROR_MSG"),
										EncryptionDialogStrings.getString("ENCRYPT")),
								EncryptionDialogStrings.getString("WARNING_TITLE"),
								JOptionPane.WARNING_MESSAGE);
						getPasswordField().requestFocusInWindow();
					}
					// Any difference in length or content rejects the input; focus and selection
					// move to the confirmation field so it can be retyped.
					if (passwordConfirmation.length != password.length  ||
							! Arrays.equals(password, passwordConfirmation))  {
							valid = false;
						JOptionPane.showMessageDialog(
								EncryptionPasswordDialog.this,
								EncryptionDialogStrings.getString("CONFIRM_PASSWORD_INVALID_MSG"),
								EncryptionDialogStrings.getString("WARNING_TITLE"),
								JOptionPane.WARNING_MESSAGE);
						getConfirmPasswordField().requestFocusInWindow();
						getConfirmPasswordField().selectAll();
					}
					if (valid) {
						result = new Hashtable<String, Object>();
						// Stores a new copy of the password, not the array used in the comparison
						// above.
						result.put(passwordKey, getPasswordField().getPassword());
						result.put(useSaltKey, getUseSaltCheckBox().isSelected());
						// Hiding the dialog releases the blocked setVisible call in showDialog,
						// which then returns this map.
						setVisible(false);
						dispose();
					}
				}
			});
			okButton.setName("okButton");
		}
		return okButton;
	}

	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(EncryptionDialogStrings.getString("CANCEL_BUTTON"));
			cancelButton.addActionListener(new CancelActionListener(this));
			cancelButton.setName("cancelButton");
		}
		return cancelButton;
	}

	/**
	 * Runs the same checks and builds the same result as the OK button's listener, as a method
	 * other code in the package can call with the triggering event.
	 */
	final void handleOk(ActionEvent e) {
		logger.debug(e);
		boolean valid = true;
		char[] password = getPasswordField().getPassword();
		char[] passwordConfirmation = getConfirmPasswordField().getPassword();

		if (password.length == 0) {
			valid = false;
			JOptionPane.showMessageDialog(
					EncryptionPasswordDialog.this,
					String.format(
							EncryptionDialogStrings.getString("PASSWORD_BLANK_ERROR_MSG"),
							EncryptionDialogStrings.getString("ENCRYPT")),
					EncryptionDialogStrings.getString("WARNING_TITLE"),
					JOptionPane.WARNING_MESSAGE);
			getPasswordField().requestFocusInWindow();
		}
		if (passwordConfirmation.length != password.length  ||
				! Arrays.equals(password, passwordConfirmation))  {
				valid = false;
			JOptionPane.showMessageDialog(
					EncryptionPasswordDialog.this,
					EncryptionDialogStrings.getString("CONFIRM_PASSWORD_INVALID_MSG"),
					EncryptionDialogStrings.getString("WARNING_TITLE"),
					JOptionPane.WARNING_MESSAGE);
			getConfirmPasswordField().requestFocusInWindow();
			getConfirmPasswordField().selectAll();
		}
		if (valid) {
			result = new Hashtable<String, Object>();
			result.put(passwordKey, getPasswordField().getPassword());
			result.put(useSaltKey, getUseSaltCheckBox().isSelected());
			setVisible(false);
			dispose();
		}
	}

	/**
	 * Has the same effect as CancelActionListener: result becomes null and the dialog is hidden
	 * and disposed.
	 */
	final void handleCancel(ActionEvent e) {
		logger.debug(e);
		result = null;
		setVisible(false);
		dispose();
	}

	/**
	 * Runs the same two checks with the same warnings and focus changes, but only reports whether
	 * the input passed; it does not touch result or close the dialog.
	 */
	private boolean validateInput() {
		boolean valid = true;
		char[] password = getPasswordField().getPassword();
		char[] passwordConfirmation = getConfirmPasswordField().getPassword();

		if (password.length == 0) {
			valid = false;
			String msg = String.format(
					EncryptionDialogStrings.getString("PASSWORD_BLANK_ERROR_MSG"),
					EncryptionDialogStrings.getString("ENCRYPT"));
			JOptionPane.showMessageDialog(
					EncryptionPasswordDialog.this,
					msg,
					EncryptionDialogStrings.getString("WARNING_TITLE"),
					JOptionPane.WARNING_MESSAGE);
			getPasswordField().requestFocusInWindow();
		}
		if (passwordConfirmation.length != password.length  ||
				! Arrays.equals(password, passwordConfirmation))  {
				valid = false;
				String msg = EncryptionDialogStrings.getString("CONFIRM_PASSWORD_INVALID_MSG");
			JOptionPane.showMessageDialog(
					EncryptionPasswordDialog.this,
					msg,
					EncryptionDialogStrings.getString("WARNING_TITLE"),
					JOptionPane.WARNING_MESSAGE);
			getConfirmPasswordField().requestFocusInWindow();
			getConfirmPasswordField().selectAll();
		}
		return valid;
	}
}
