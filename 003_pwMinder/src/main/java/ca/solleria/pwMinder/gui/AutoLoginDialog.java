/*
 * Implements a modal dialog for editing an entry's auto-login settings: a URL, a delay from 1 to
 * 99, and a login sequence built only from placeholder tokens. The constructor lays out the
 * widgets, which are created once by lazy getters, and fills them from its arguments. The sequence
 * buttons share one listener that appends tokens, and Clear empties the field. OK and Test both
 * run the same three checks in order: URL, then delay, then sequence. OK copies the checked values
 * back into the fields that the protected getters read once the modal dialog has closed.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.AutoLogin;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.i18n.AutoLoginDesignerStrings;
import ca.solleria.pwMinder.model.PasswordRecord;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AutoLoginDialog extends JDialog {
	
	/**
	 * Starts as CANCEL_OPTION and is set to OK_OPTION only when OK passes validation, so closing
	 * the window any other way reports a cancel.
	 */
	private int result = JOptionPane.CANCEL_OPTION;
	private final static Logger log = LogManager.getLogger(AutoLoginDialog.class);
	private javax.swing.JPanel inputPanel;
	private javax.swing.JButton tabButton;
	private javax.swing.JLabel urlLabel;
	private javax.swing.JLabel delayLabel;
	private ca.solleria.customComponents.textComponents.EnhancedJTextField delayField;
	private ca.solleria.customComponents.textComponents.EnhancedJTextField urlField;
	private javax.swing.JLabel loginSequenceLabel;
	private javax.swing.JButton clearButton;
	private javax.swing.JButton okButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.JButton enterButton;
	private javax.swing.JButton passwordButton;
	private javax.swing.JButton loginButton;
	private ca.solleria.customComponents.textComponents.EnhancedJTextField loginSequenceField;
	/**
	 * A single listener instance is shared by the four sequence buttons; it tells them apart by
	 * the event source.
	 */
	private SequenceButtonListener sequenceListener = new SequenceButtonListener();
	/**
	 * Used only when building the throwaway record for the Test button.
	 */
	private String entryId = null;
	private String userName = null;
	private String initialUrl = null;
	/**
	 * Holds the constructor value until OK succeeds, then holds the validated field text;
	 * getLoginSequence returns it.
	 */
	private String loginSequence = "";
	/**
	 * Like the URL and sequence fields, this keeps the constructor value unless OK succeeds, so a
	 * cancelled dialog returns the original delay.
	 */
	private int delay = 10;
	private javax.swing.JButton testButton;
	
	public AutoLoginDialog(JDialog parent, String entryId, String userName,
			String initialUrl, String loginSequence, int delay)  {
		super(parent);
		this.entryId = entryId;
		this.userName = userName;
		this.initialUrl = initialUrl;
		this.loginSequence = loginSequence;
		this.delay = delay;
		AutoLoginDialog self = this;
		try {
			self.setName("AutoLoginDesignerDialog");
			self.setTitle(AutoLoginDesignerStrings.localize("DIALOG_TITLE"));
			// Application modality makes setVisible(true) block the caller until OK or Cancel
			// hides the dialog, so the getters can be read straight afterwards.
			self.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			self.setIconImage(Icons.getLockEditImage());
			MigLayout thisLayout = new MigLayout();
			thisLayout.setLayoutConstraints("insets dialog, fillx");
			// The single content column is at least 450 pixels wide and grows with the dialog.
			thisLayout.setColumnConstraints("[450:n:n, grow, fill]");
			// The input panel fills the first row; the OK and Cancel buttons share the second row.
			thisLayout.setRowConstraints("[grow, fill]unrelated[]");
			self.getContentPane().setLayout(thisLayout);
			{
				Container contentPane = self.getContentPane();
				{
					// Each widget is built behind a null check so that a widget already created is
					// reused rather than rebuilt with a second listener.
					if (this.inputPanel == null) {
						this.inputPanel = new javax.swing.JPanel();
						this.inputPanel.setName("autoLoginDataStringPanel");
						this.inputPanel.setBorder(AppUtils.createTitledBorder(AutoLoginDesignerStrings.localize("PANEL_TITLE")));
						MigLayout inputPanelLayout = new MigLayout();
						inputPanelLayout.setLayoutConstraints("fillx");
						inputPanelLayout.setColumnConstraints("[align right][grow, fill]");
						inputPanelLayout.setRowConstraints("[]unrelated[]unrelated[]unrelated[]unrelated[grow 0]unrelated[grow 0]");
						this.inputPanel.setLayout(inputPanelLayout);
						{
							if (this.urlLabel == null) {
								this.urlLabel = new javax.swing.JLabel();
								this.urlLabel.setText(AutoLoginDesignerStrings.localize("URL_LABEL"));
								this.urlLabel.setName("urlLabel");
							}
							this.inputPanel.add(urlLabel, "cell 0 0");
						}
						{
							this.inputPanel.add(this.getUrlField(), "cell 1 0");
						}
						{
							if (this.delayLabel == null) {
								this.delayLabel = new javax.swing.JLabel();
								this.delayLabel.setText(AutoLoginDesignerStrings.localize("DELAY_LABEL"));
								this.delayLabel.setName("delayLabel");
							}
							this.inputPanel.add(delayLabel, "cell 0 1");
						}
						{
							// The delay field is capped at 75 pixels wide because it holds at most
							// two digits.
							this.inputPanel.add(this.getDelayField(), "cell 1 1, width n:n:75");
						}
						{
							if (this.loginSequenceLabel == null) {
								this.loginSequenceLabel = new javax.swing.JLabel();
								this.loginSequenceLabel.setText(AutoLoginDesignerStrings.localize("LOGIN_SEQUENCE"));
								this.loginSequenceLabel.setName("loginSequenceLabel");
							}
							this.inputPanel.add(loginSequenceLabel, "cell 0 2");
						}
						{
							this.inputPanel.add(this.getLoginSequenceField(), "cell 1 2");
						}
						{
							// The four buttons share cell 0 3 and flow side by side; sg 1 puts
							// them in one size group so they all take the widest button's size.
							this.inputPanel.add(this.getLoginButton(), "cell 0 3, spanx 2, sg 1");
							this.inputPanel.add(this.getTabButton(), "cell 0 3, spanx 2, sg 1");
							this.inputPanel.add(this.getPasswordButton(), "cell 0 3, spanx 2, sg 1");
							this.inputPanel.add(this.getEnterButton(), "cell 0 3, spanx 2, sg 1");
						}
						{
							if (this.testButton == null) {
								this.testButton = new javax.swing.JButton();
								this.testButton.setText(AutoLoginDesignerStrings.localize("TEST_BUTTON"));
								this.testButton.setName("testButton");
								String mnemonicKeystroke = AutoLoginDesignerStrings.localize("TEST_MNEMONIC");
								int mnemonic = KeyStroke
										.getKeyStroke(mnemonicKeystroke)
										.getKeyCode();
								this.testButton.setMnemonic(mnemonic);
								this.testButton.setToolTipText(AutoLoginDesignerStrings.localize("TEST_BUTTON_TOOLTIP"));
								this.testButton.addActionListener(new ActionListener() {
									public final void actionPerformed(final ActionEvent evt) {
										log.debug(evt);
										// The checks short-circuit, so only the first failing
										// check shows its warning. validateUrl may also rewrite
										// the URL field before it is read below.
										if (self.validateUrl() && self.validateDelay()
												&& AutoLoginDialog.validateLoginSequence(self)) {
											// The record is built from the constructor's entryId
											// and userName plus the current field values, and is
											// used only for this test run; the dialog's saved
											// state is left unchanged.
											PasswordRecord record = new PasswordRecord();
											record.setLogin(entryId);
											record.setPassword(userName);
											record.setUrl(getUrlField().getText());
											record.setAutoLoginDelay(
													Integer.parseInt(getDelayField().getText()));
											record.setDataString(
													getLoginSequenceField().getText());
											AutoLogin autoLogin = new AutoLogin(record);
											try {
												autoLogin.start();
											} catch (Exception e) {
												log.error("An error occurred while testing the auto login:\n{}",
														e.getLocalizedMessage(), e);
											}
										}
									}
								});
							}
							this.inputPanel.add(this.testButton, "cell 0 4, spanx 2, sg 1");
						}
						{
							if (this.clearButton == null) {
								this.clearButton = new javax.swing.JButton();
								this.clearButton.setText(AutoLoginDesignerStrings.localize("CLEAR_BUTTON"));
								this.clearButton.setName("clearButton");
								this.clearButton.setToolTipText(AutoLoginDesignerStrings.localize("CLEAR_BUTTON_TOOLTIP"));
								this.clearButton.addActionListener(new ActionListener() {
									public final void actionPerformed(final ActionEvent evt) {
										log.debug(evt);
										getLoginSequenceField().setText("");
									}
								});
							}
							// Clear shares cell 0 4 and size group 1 with Test, so both match the
							// size of the sequence buttons.
							this.inputPanel.add(this.clearButton, "cell 0 4, spanx 2, sg 1");
						}
						
					}
					contentPane.add(this.inputPanel, "cell 0 0");
				}
				{
					// The ok and cancel tags let MigLayout arrange the two buttons in the
					// platform's usual order; grow 0 0 keeps them at their preferred size.
					this.getContentPane().add(this.getOkButton(), "cell 0 1, tag ok, grow 0 0");
				}
				{
					{
						if (this.cancelButton == null) {
							this.cancelButton = new javax.swing.JButton();
							this.cancelButton.setText(AutoLoginDesignerStrings.localize("CANCEL_BUTTON"));
							this.cancelButton.setName("cancelButton");
							String mnemonicString = AutoLoginDesignerStrings.localize("CANCEL_MNEMONIC");
							int mnemonic = KeyStroke.getKeyStroke(mnemonicString).getKeyCode();
							this.cancelButton.setMnemonic(mnemonic);
							this.cancelButton.addActionListener(new ActionListener() {
								public final void actionPerformed(final ActionEvent evt) {
									log.debug(evt);
									// Reset explicitly so Cancel reports a cancel even if an
									// earlier path had changed the result.
									self.result = JOptionPane.CANCEL_OPTION;
									setVisible(false);
									dispose();
								}
							});
						}
						contentPane.add(this.cancelButton, "cell 0 1, tag cancel, grow 0 0");
					}
				}
			}
			self.pack();
			// getOkButton returns the instance already added at cell 0 1, so pressing Enter
			// triggers that same button.
			self.getRootPane().setDefaultButton(this.getOkButton());
			self.setLocationRelativeTo(self.getParent());
			// Set after pack so the window cannot be shrunk below its packed layout.
			self.setMinimumSize(self.getPreferredSize());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private JTextField getUrlField() {
		if (urlField == null) {
			urlField = new ca.solleria.customComponents.textComponents.EnhancedJTextField(100, true, true);
			urlField.setName("urlTextField");
			if (AppUtils.isQuaquaLookAndFeel()) {
				urlField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
			}
			urlField.setText(this.initialUrl);
			
		}
		return urlField;
	}
	
	private JTextField getDelayField() {
		if (delayField == null) {
			delayField = new ca.solleria.customComponents.textComponents.
				EnhancedJTextField(2, true, true);
			delayField.setToolTipText(AutoLoginDesignerStrings.localize("DELAY_FIELD_TOOLTIP"));
			// The delay is shown as given, even if it lies outside the 1 to 99 range that
			// validateDelay enforces.
			delayField.setText(Integer.toString(this.delay));
			delayField.setName("delayTextField");
			if (AppUtils.isQuaquaLookAndFeel()) {
				delayField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
			}
			
		}
		return delayField;
	}
	
	private JTextField getLoginSequenceField() {
		if (loginSequenceField == null) {
			loginSequenceField = new ca.solleria.customComponents.textComponents.
				EnhancedJTextField(500, true, true);
			loginSequenceField.setName("loginSequenceTextField");
			if (AppUtils.isQuaquaLookAndFeel()) {
				loginSequenceField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
			}
			// The stored sequence is preloaded whenever one was given, whether or not an entry id
			// was passed in.
			if (this.loginSequence != null) {
				loginSequenceField.setText(this.loginSequence);
			}
			// Read-only, so the sequence can change only through the token buttons and Clear;
			// users cannot type free text into it.
			loginSequenceField.setEditable(false);
		}
		return loginSequenceField;
	}
	
	private JButton getLoginButton() {
		if (loginButton == null) {
			loginButton = new javax.swing.JButton();
			loginButton.setText(AutoLoginDesignerStrings.localize("LOGIN_BUTTON"));
			loginButton.setName("loginButton");
			loginButton.setToolTipText(AutoLoginDesignerStrings.localize("LOGIN_BUTTON_TOOLTIP"));
			loginButton.addActionListener(this.sequenceListener);
		}
		return loginButton;
	}
	
	private JButton getTabButton() {
		if (tabButton == null) {
			tabButton = new javax.swing.JButton();
			tabButton.setText(AutoLoginDesignerStrings.localize("TAB_BUTTON"));
			tabButton.setName("tabButton");
			tabButton.setToolTipText(AutoLoginDesignerStrings.localize("TAB_BUTTON_TOOLTIP"));
			tabButton.addActionListener(this.sequenceListener);
		}
		return tabButton;
	}
	
	private JButton getPasswordButton() {
		if (passwordButton == null) {
			passwordButton = new javax.swing.JButton();
			passwordButton.setText(AutoLoginDesignerStrings.localize("PASSWORD_BUTTON"));
			passwordButton.setName("passwordButton");
			passwordButton.setToolTipText(AutoLoginDesignerStrings.localize("PASSWORD_BUTTON_TOOLTIP"));
			passwordButton.addActionListener(this.sequenceListener);
		}
		return passwordButton;
	}
	
	private JButton getEnterButton() {
		if (enterButton == null) {
			enterButton = new javax.swing.JButton();
			enterButton.setText(AutoLoginDesignerStrings.localize("ENTER_BUTTON"));
			enterButton.setName("enterButton");
			enterButton.setToolTipText(AutoLoginDesignerStrings.localize("ENTER_BUTTON_TOOLTIP"));
			enterButton.addActionListener(this.sequenceListener);
		}
		return enterButton;
	}
	
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new javax.swing.JButton();
			okButton.setText(AutoLoginDesignerStrings.localize("OK_BUTTON"));
			okButton.setName("okButton");
			String mnemonicString = AutoLoginDesignerStrings.localize("OK_MNEMONIC");
			int mnemonicKey = KeyStroke.getKeyStroke(mnemonicString).getKeyCode();
			okButton.setMnemonic(mnemonicKey);
			okButton.addActionListener(new ActionListener() {
				public final void actionPerformed(final ActionEvent evt) {
					log.debug(evt);
					if (validateUrl() && validateDelay()
							&& AutoLoginDialog.validateLoginSequence(AutoLoginDialog.this)) {
						result = JOptionPane.OK_OPTION;
						initialUrl = getUrlField().getText();
						delay = Integer.parseInt(getDelayField().getText());
						loginSequence = getLoginSequenceField().getText();
						setVisible(false);
						dispose();
					}
				}
			});
		}
		return okButton;
	}

	private final class SequenceButtonListener implements ActionListener {
		
		/**
		 * Refers back to the enclosing dialog so the listener can reach its private getters.
		 */
		AutoLoginDialog dialog = AutoLoginDialog.this;
		
		public final void actionPerformed(final ActionEvent evt) {
			log.debug(evt);
			String sequence = dialog.getLoginSequenceField().getText();
			StringBuilder buffer = new StringBuilder(sequence);
			// Tokens are separated by one space, with no leading space. For example, pressing
			// Login and then Tab on an empty field gives "${login}", then "${login} ${tab}".
			if (buffer.length() > 0) {
				buffer.append(" ");
			}
			// The getters return the same instances that were registered, so equals matches the
			// button that fired.
			if (evt.getSource().equals(dialog.getLoginButton())) {
				buffer.append("${login}");
			} else if (evt.getSource().equals(dialog.getPasswordButton())) {
				buffer.append("${password}");
			} else if (evt.getSource().equals(dialog.getTabButton())) {
				buffer.append("${tab}");
			} else if (evt.getSource().equals(dialog.getEnterButton())) {
				buffer.append("${enter}");
			} else {
				// An unmatched source still rewrites the field, but adds only the separator space.
				log.warn("Could not match component.", evt);
			}
			dialog.getLoginSequenceField().setText(buffer.toString());
		}
	}

	/**
	 * Returns true only if the field is non-empty and parses as a URI once a scheme is ensured. On
	 * success it writes the normalized text back into the field, so callers read the prefixed
	 * form.
	 */
	private boolean validateUrl() {
		boolean isValid = false;
		String urlText = this.getUrlField().getText();
		log.debug("URL text entered: {}", urlText);
		if (urlText.length() == 0) {
			JOptionPane.showMessageDialog(this,
					AutoLoginDesignerStrings.localize("URL_BLANK_WARNING_MESSAGE"),
					AutoLoginDesignerStrings.localize("WARNING_MESSAGE_TITLE"),
					JOptionPane.WARNING_MESSAGE);
			this.getUrlField().requestFocusInWindow();
			this.getUrlField().selectAll();
		} else {
			String tempUri = !(urlText.toLowerCase().startsWith("http://")
					|| urlText.toLowerCase().startsWith("https://"))
					? "http://" + urlText : urlText;
			log.debug("Converted URI text: {}", tempUri);
			try {
				new URI(tempUri);
				this.getUrlField().setText(tempUri);
				log.debug("URL text field set to: {}", tempUri);
				isValid = true;
			} catch (URISyntaxException ex) {
				log.error("Invalid URI - {}", tempUri, ex);
				JOptionPane.showMessageDialog(this,
						String.format(AutoLoginDesignerStrings.localize(
								"URL_INVALID_WARNING_MESSAGE"),
									ex.getLocalizedMessage()),
							AutoLoginDesignerStrings.localize("WARNING_MESSAGE_TITLE"),
							JOptionPane.WARNING_MESSAGE);
				this.getUrlField().requestFocusInWindow();
				this.getUrlField().selectAll();
			}
		}
		
		return isValid;
	}

	/**
	 * Accepts only whole numbers from 1 to 99. For example, "0", "100", "-5", blank text and "1.5"
	 * all trigger the same warning, and focus then goes to the field with its text selected.
	 */
	private boolean validateDelay() {
		boolean isValid = true;
		try {
			int delayValue = Integer.parseInt(getDelayField().getText());
			if (delayValue <= 0 || delayValue > 99) {
				isValid = false;
				JOptionPane.showMessageDialog(this,
						AutoLoginDesignerStrings.localize("DELAY_INVALID_MESSAGE"),
						AutoLoginDesignerStrings.localize("WARNING_MESSAGE_TITLE"),
						JOptionPane.WARNING_MESSAGE);
				this.getDelayField().requestFocusInWindow();
				this.getDelayField().selectAll();
			}
		} catch (NumberFormatException nfe) {
			isValid = false;
			JOptionPane.showMessageDialog(this,
					AutoLoginDesignerStrings.localize("DELAY_INVALID_MESSAGE"),
					AutoLoginDesignerStrings.localize("WARNING_MESSAGE_TITLE"),
					JOptionPane.WARNING_MESSAGE);
			this.getDelayField().requestFocusInWindow();
			this.getDelayField().selectAll();
		}
		return isValid;
	}

	/**
	 * Read after the modal dialog returns: OK_OPTION means the getUrl, getDelay and
	 * getLoginSequence values have passed validation.
	 */
	protected final int getResult() {
		return this.result;
	}
	
	protected final String getUrl() {
		return this.initialUrl;
	}
	
	protected final int getDelay() {
		return this.delay;
	}
	
	protected final String getLoginSequence() {
		return this.loginSequence;
	}
	
	/**
	 * Validates that the login sequence field is not empty.
	 * 
	 * @param ownerWindow the dialog whose login sequence field is checked and
	 * to which error message dialogs are tied.
	 * @return true if valid, otherwise false.
	 */
	static boolean validateLoginSequence(final AutoLoginDialog ownerWindow) {
		boolean isValid = true;
		// Only an empty field fails; any token at all, even just a separator space, passes.
		if (ownerWindow.getLoginSequenceField().getText().length() == 0) {
			isValid = false;
			JOptionPane.showMessageDialog(ownerWindow,
					AutoLoginDesignerStrings.localize("LOGIN_SEQUENCE_BLANK_WARNING_MESSAGE"),
					AutoLoginDesignerStrings.localize("WARNING_MESSAGE_TITLE"),
					JOptionPane.WARNING_MESSAGE);
			ownerWindow.getLoginSequenceField().requestFocusInWindow();
			ownerWindow.getLoginSequenceField().selectAll();
		}
		return isValid;
	}
	
}
