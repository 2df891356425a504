package ca.solleria.pwMinder.generator;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.pwMinder.AppearanceChecker;
import ca.solleria.pwMinder.IconResources;
import ca.solleria.pwMinder.category.PasswordLevel;
import ca.solleria.pwMinder.category.PasswordStrengthMeter;
import ca.solleria.pwMinder.i18n.Messages;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * User interface for generating a random password.
 */
public final class PasswordGeneratorDialog extends JDialog {
	
	static final Logger logger = LogManager.getLogger(PasswordGeneratorDialog.class);
	
	/** Serial version identifier. */
	private static long serialVersion = 5836394611354863807L;

	/** Default number of characters dialog opens with. */
	private static String DEFAULT_NUM_CHARS = "10";
	
	/** The string constant for uppercase alphabetical characters. */
	private static String UPPER_CASE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	/** The string constant for lowercase alphabetical characters. */
	private static String LOWER_CASE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toLowerCase();
	
	/** The string constant for numerical characters. */
	private static String DIGITS = "0123456789";

	/**
	 * These are only compared with ==, in generatePassword and in the radio listener. Each group
	 * just needs distinct values.
	 */
	private static int CHAR_TYPE_ALPHA = 0;
	private static int CHAR_TYPE_NUMERIC = 1;
	private static int CHAR_TYPE_ALPHA_NUMERIC = 2;
	
	private static int CASE_UPPER = 0;
	private static int CASE_LOWER = 1;
	private static int CASE_MIXED = 2;
	
	/** Secure random number source. */
	private SecureRandom random = new SecureRandom();
	
	JTextField copyTarget = null;
	/**
	 * These mirror the radio selections and are what generation reads. Their defaults must match
	 * the pre-selected buttons and the values restored in reset.
	 */
	int charType = CHAR_TYPE_ALPHA_NUMERIC;
	int alphaType = CASE_MIXED;
	
	/** 
	 * Listens for when the various radio buttons are pressed.
	 */
	private RadioButtonListener radioListener = new RadioButtonListener();
	
	/** 
	 * Listens for when a user right clicks on a text field.  
	 */
	private RightClickHandler rightClickHandler = new RightClickHandler();

	/** Panel that contains parameters for generating the password. */
	private JPanel parametersPanel = null;

	/** Textfield that contains the password generated. */
	private JTextField passwordTextField = null;

	/** Shows the strength of the password generated. */
	private JProgressBar strengthBar;

	/** Calculates the strength of the user specified password. */
	@SuppressWarnings("boxing")
	private PasswordStrengthMeter strengthMeter = new PasswordStrengthMeter("");
	
	/** Button to initiate the password generation. */
	private JButton generateButton = null;

	/** Button to copy the generated password to the clipboard. */
	private JButton copyButton = null;

	/** Password generation parameter - number of characters. **/
	private JTextField numCharTextField = null;

	/** The label for the number characters text field. **/
	private JLabel numCharLabel = null;

	/** Password generation parameter - alphabetical radio button. **/
	private JRadioButton alphaRadioButton = null;

	/** Password generation parameter - numeric radio button. **/
	private JRadioButton numericRadioButton = null;

	/** Password generation parameter - alpha-numeric password radio button. **/
	private JRadioButton alphaNumericRadioButton = null;

	/** Password generation parameter - upper case radio button. **/
	private JRadioButton upperCaseRadioButton = null;

	/** Password generation parameter - lower case radio button. **/
	private JRadioButton lowerCaseRadioButton = null;

	/** Password generation parameter - mixed case password radio button. **/
	private JRadioButton mixedCaseRadioButton = null;

	/** Password generation parameter - special characters. **/
	private JTextField specialCharTextField = null;

	/** The special characters label. **/
	private JLabel specialCharLabel = null;

	/** Button to press if here only to generate and accept a new password. **/
	private JButton okButton = null;
	
	/** Button to reset the password generation dialog to it's initial, default state. **/
	private JButton resetButton = null;
	
	/** Button to close the dialog without accepting the generate password. **/
	private JButton cancelButton = null;
	
	/**
	 * Primary constructor.  If a <code>JTextField</code> is specified for copyToField, will show a 
	 * cancel dialog button, and will copy the generated password into the text field 
	 * when the accept button is clicked. 
	 * 
	 * @param owner          the parent component
	 * @param isModal		 true if the dialog opens as a modal dialog, false otherwise
	 * @param copyToField	 JTextField to copy the generated password to.  null if only interested 
	 * 						 generating a password, no copying to text field.
	 */
	public PasswordGeneratorDialog(JDialog owner, boolean isModal, JTextField copyToField) {
		super(owner);
		
		// JDialog(Dialog) starts modeless, so only the modal case needs setting.
		if (isModal) {
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		}
		
		// A null target means no OK button and a Cancel button labelled Close.
		copyTarget = copyToField;
		
		setTitle(Messages.getString("TITLE"));;
		initLayout();
	}
	
	/**
	 * Constructor to open the Password Generator dialog without a text field to copy to.
	 * 
	 * @param frame      the parent frame
	 * @param isModal    ignored, the dialog is always modeless
	 */
	public PasswordGeneratorDialog(Frame frame, boolean isModal) {
		super(frame);
		setModalityType(Dialog.ModalityType.MODELESS);
		copyTarget = null;
		setTitle(Messages.getString("TITLE"));;
		initLayout();
	}
	
	private void initLayout() {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		setName("PasswordGeneratorDialog");
		setIconImage(IconResources.getPasswordGeneratorImage());
				
		// Closing the window through its frame writes nothing to the copy target, as Cancel.
		addWindowListener(new WindowAdapter() {
			public final void windowClosing(WindowEvent e) {
				logger.debug("Close dialog pressed.");
				dispose();
			}
		});
		
		MigLayout thisLayout = new MigLayout();
		thisLayout.setLayoutConstraints("insets dialog, fillx");
		thisLayout.setColumnConstraints("[grow, fill][][]");
		thisLayout.setRowConstraints("[grow, fill]u[][]U[]");
		getContentPane().setLayout(thisLayout);
		
		getContentPane().add(getParametersPanel(), "cell 0 0 3 1,growx");
		getContentPane().add(getPasswordTextField(), "cell 0 1, growx, width 200:200:n");
		getContentPane().add(getGenerateButton(), "cell 1 1, grow 0 0, align left, sg 1");
		getContentPane().add(getCopyButton(), "cell 2 1, grow 0 0, align left, sg 1");
		getContentPane().add(getStrengthBar(), "cell 0 2");	
		// Reset, OK and Cancel share cell 0 3. Their MigLayout tags (left, ok, cancel) let the
		// layout order them by the platform's button order.
		getContentPane().add(getResetButton(), "tag left,cell 0 3 3 1,growx 0,sizegroupx 1,growy 0,sizegroupy 1");
		// OK is only added when a copy target is present at construction. Calling setCopyTarget
		// later does not add it.
		if (copyTarget != null) {
			getContentPane().add(getOkButton(), "cell 0 3 3 1, tag ok, grow 0 0, sg 1");
		}
		getContentPane().add(getCancelButton(), "tag cancel,cell 0 3 3 1,growx 0,sizegroupx 1,growy 0,sizegroupy 1");
		
		// pack comes first so the size is known for centering and for the minimum size below.
		pack();
		
		setLocationRelativeTo(getParent());
		
		// Using the packed preferred size as the minimum keeps the dialog from shrinking below its
		// laid-out contents.
		setMinimumSize(getPreferredSize() );
		
		// Selecting the default count lets the user type over it directly.
		getNumCharTextField().selectAll();
		// Pressing Enter anywhere in the dialog runs Generate.
		getRootPane().setDefaultButton(this.getGenerateButton());
	}
	
	/**
	 * Returns the password parameters panel.
	 * 
	 * @return the password parameters panel.
	 */
	private JPanel getParametersPanel() {
		if (parametersPanel == null) {
			parametersPanel = new JPanel();
			parametersPanel.setBorder(AppearanceChecker.createTitledBorder(Messages.getString("PASSWORD_PARAMETERS_PANEL_TITLE")));
			parametersPanel.setName("mainContentPane");
			
			// The two groups are independent: one character type and one case are selected at a
			// time.
			ButtonGroup charTypeGroup = new ButtonGroup();
			charTypeGroup.add(getAlphaRadioButton());
			charTypeGroup.add(getAlphaNumericRadioButton());
			charTypeGroup.add(getNumericRadioButton());
			
			ButtonGroup caseGroup = new ButtonGroup();
			caseGroup.add(getUpperCaseRadioButton());
			caseGroup.add(getLowerCaseRadioButton());
			caseGroup.add(getMixedCaseRadioButton());

			MigLayout passwordParamentersPanelLayout = new MigLayout();
			passwordParamentersPanelLayout.setColumnConstraints("[align left]50[align left]");
			passwordParamentersPanelLayout.setRowConstraints("[]unrelated[][][]unrelated[]");
			parametersPanel.setLayout(passwordParamentersPanelLayout);

			parametersPanel.add(getNumCharLabel(), "cell 0 0, spanx");
			parametersPanel.add(getNumCharTextField(), "cell 0 0, spanx, width 40:40:n");
			parametersPanel.add(getAlphaRadioButton(), "cell 0 1");
			parametersPanel.add(getNumericRadioButton(), "cell 0 2");
			parametersPanel.add(getAlphaNumericRadioButton(), "cell 0 3");
			parametersPanel.add(getUpperCaseRadioButton(), "cell 1 1");
			parametersPanel.add(getLowerCaseRadioButton(), "cell 1 2");
			parametersPanel.add(getMixedCaseRadioButton(), "cell 1 3");
			parametersPanel.add(getSpecialCharLabel(), "cell 0 4, spanx");
			parametersPanel.add(getSpecialCharTextField(), "cell 0 4, spanx, width 25:25:n");
		}
		return parametersPanel;
	}

	/**
	 * Returns the label for the number of characters text field.
	 * 
	 * @return the label for the number of characters text field.
	 */
	private JLabel getNumCharLabel() {
		if (numCharLabel == null) {
			numCharLabel = new JLabel();
			numCharLabel.setText(Messages.getString("NUM_CHARACTERS_LABEL"));
			numCharLabel.setName("numCharLabel");
		}
		return numCharLabel;
	}

	/**
	 * Returns the password parameter - number of characters text field.
	 * 
	 * @return the number of characters text field.
	 */
	final JTextField getNumCharTextField() {
		if (numCharTextField == null) {
			numCharTextField = new EnhancedJTextField(2, true);
			numCharTextField.setName("numCharTextField");
			// "10" is at least 8, as isRecommendedParams requires, so the default length draws no
			// prompt.
			numCharTextField.setText(DEFAULT_NUM_CHARS);
			numCharTextField.setToolTipText(Messages.getString("NUM_CHARACTERS_TOOLTIP"));
		}
		return numCharTextField;
	}

	/**
	 * Returns the password parameter - alphabetic radio button.
	 * 
	 * @return the password parameter - alphabetic radio button.
	 */
	final JRadioButton getAlphaRadioButton() {
		if (alphaRadioButton == null) {
			alphaRadioButton = new JRadioButton();
			alphaRadioButton.setName("alphaRadioButton");
			alphaRadioButton.setText(Messages.getString("ALPHA_RADIO_BUTTON"));
			alphaRadioButton.addActionListener(this.radioListener);
		}
		return alphaRadioButton;
	}

	/**
	 * Returns the password parameter - numeric radio button.
	 * 
	 * @return the password parameter - numeric radio button.
	 */
	final JRadioButton getNumericRadioButton() {
		if (numericRadioButton == null) {
			numericRadioButton = new JRadioButton();
			numericRadioButton.setName("numericRadioButton");
			numericRadioButton.setText(Messages.getString("NUMERIC_RADIO_BUTTON"));
			numericRadioButton.addActionListener(this.radioListener);
		}
		return numericRadioButton;
	}

	/**
	 * Returns the password parameter - alpha-numeric radio button.  This button 
	 * is selected by default.
	 * 
	 * @return the password parameter - alpha-numeric radio button.
	 */
	final JRadioButton getAlphaNumericRadioButton() {
		if (alphaNumericRadioButton == null) {
			alphaNumericRadioButton = new JRadioButton();
			alphaNumericRadioButton.setName("alphaNumericRadioButton");
			alphaNumericRadioButton.setText(Messages.getString("ALPHA_NUMERIC_RADIO_BUTTON"));
			// This default must agree with the initial charType and with reset.
			alphaNumericRadioButton.setSelected(true);
			alphaNumericRadioButton.addActionListener(this.radioListener);
		}
		return alphaNumericRadioButton;
	}

	/**
	 * Returns the password parameter - upper case radio button.
	 * 
	 * @return the password parameter - upper case radio button.
	 */
	final JRadioButton getUpperCaseRadioButton() {
		if (upperCaseRadioButton == null) {
			upperCaseRadioButton = new JRadioButton();
			upperCaseRadioButton.setName("upperCaseRadioButton");
			upperCaseRadioButton.setText(Messages.getString("UPPER_CASE_RADIO_BUTTON"));
			upperCaseRadioButton.addActionListener(this.radioListener);
		}
		return upperCaseRadioButton;
	}

	/**
	 * Returns the password parameter - lower case radio button.
	 * 
	 * @return the password parameter - lower case radio button.
	 */
	final JRadioButton getLowerCaseRadioButton() {
		if (lowerCaseRadioButton == null) {
			lowerCaseRadioButton = new JRadioButton();
			lowerCaseRadioButton.setName("lowerCaseRadioButton");
			lowerCaseRadioButton.setText(Messages.getString("LOWER_CASE_RADIO_BUTTON"));
			lowerCaseRadioButton.addActionListener(this.radioListener);
		}
		return lowerCaseRadioButton;
	}

	/**
	 * Returns the password parameter - mixed case radio button.
	 * 
	 * @return the password parameter - mixed case radio button.
	 */
	final JRadioButton getMixedCaseRadioButton() {
		if (mixedCaseRadioButton == null) {
			mixedCaseRadioButton = new JRadioButton();
			mixedCaseRadioButton.setName("mixedCaseRadioButton");
			mixedCaseRadioButton.setText(Messages.getString("MIXED_CASE_RADIO_BUTTON"));
			// This default must agree with the initial alphaType and with reset.
			mixedCaseRadioButton.setSelected(true);
			mixedCaseRadioButton.addActionListener(this.radioListener);
		}
		return mixedCaseRadioButton;
	}

	/**
	 * Returns the password parameter - special characters label.
	 * 
	 * @return the password parameter - special characters label.
	 */
	private JLabel getSpecialCharLabel() {
		if (specialCharLabel == null) {
			specialCharLabel = new JLabel();
			specialCharLabel.setText(Messages.getString("SPECIAL_CHARACTERS_LABEL"));
			specialCharLabel.setName("specialCharInclusionsLabel");
		}
		return specialCharLabel;
	}

	/**
	 * Returns the password parameter - special characters text field.
	 * 
	 * @return the password parameter - special characters to include.
	 */
	final JTextField getSpecialCharTextField() {
		if (specialCharTextField == null) {
			specialCharTextField = new EnhancedJTextField(1, false);
			specialCharTextField.setName("specialCharInclusionsTextField");
			// "_" is also what reset restores. Together with the other defaults (10 characters,
			// alphanumeric, mixed case) it makes the opening parameters pass isRecommendedParams
			// without a prompt.
			specialCharTextField.setText("_");
			specialCharTextField.setToolTipText(Messages.getString("SPECIAL_CHARACTERS_TOOLTIP"));
			specialCharTextField.addMouseListener(this.rightClickHandler);
		}
		return specialCharTextField;
	}

	/**
	 * Returns the password textfield - contains the generated password.
	 * 
	 * @return the password textfield - contains the generated password.
	 */
	final JTextField getPasswordTextField() {
		if (passwordTextField == null) {
			try {
				passwordTextField = new JTextField();
				passwordTextField.setName("passwordTextField");
				// The field is read-only, but it keeps a text cursor and the right-click handler
				// so the password can still be selected and copied.
				passwordTextField.setEditable(false);
				passwordTextField.setCursor(new Cursor(Cursor.TEXT_CURSOR));
				passwordTextField.addMouseListener(this.rightClickHandler);
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}
		return passwordTextField;
	}

	/** 
	 * Returns the progress bar indicating the password's strength.
	 * 
	 * @return the password strength progress bar.
	 */
	private JProgressBar getStrengthBar() {
		if (strengthBar == null) {
			strengthBar = new JProgressBar();
			strengthBar.setBorder(new LineBorder(new Color(0, 0, 0)));
			// The initial text uses the same "score (description)" format as
			// updateStrengthIndicator.
			String initialString = String.format("%s (%s)", Integer.valueOf(0), PasswordLevel.VERY_WEAK.getDescription());
			strengthBar.setString(initialString);
			strengthBar.setStringPainted(true);
			strengthBar.setValue(0);
			// strengthBar is already assigned here, so this nested getter call returns the same
			// bar instead of recursing.
			getStrengthBar().setUI(new PasswordStrengthBarUI(PasswordLevel.VERY_WEAK));
			strengthBar.setName("passwordStrengthProgressBar");
		} 
		return strengthBar;
	}
	
	/**
	 * Returns the button to initiate the password generation process.
	 * 
	 * @return the password generation button.
	 */
	@SuppressWarnings("boxing")
	private JButton getGenerateButton() {
		if (generateButton == null) {
			generateButton = new JButton();
			generateButton.setToolTipText(Messages.getString("GENERATE_BUTTON_TOOLTIP"));
			generateButton.setText(Messages.getString("GENERATE_BUTTON"));
			generateButton.setName("generateButton");
			generateButton.setFocusCycleRoot(false);
			final PasswordGeneratorDialog dialog = this;
			generateButton.addActionListener(new ActionListener() {
				/**
				 * Performs the action of the event occurred on the specific 
				 * component of the GUI.
				 */
				public final void actionPerformed(ActionEvent ae) {
					
					// This listener repeats the steps of generate(), so a change to one must be
					// made to the other.
					String numCharProposed = dialog.getNumCharTextField().getText();
					int numChar = -1;
					try {
						numChar = Integer.parseInt(numCharProposed);
						
						// An out-of-range count is rethrown as NumberFormatException so it shares
						// the warning path with non-numeric text. Accepted lengths are 1 to 99.
						if ((numChar <= 0) || (numChar > 99)) {
							throw new NumberFormatException(Messages.getString("NUM_CHAR_OUT_OF_RANGE_EXCEPTION_MSG"));
						}
					} catch (NumberFormatException e) {
						logger.log(Level.DEBUG, "Invalid Number: {}", e);
						JOptionPane.showMessageDialog(
								dialog, 
								Messages.getString("INVALID_NUM_CHAR_WARNING_MSG"),
								Messages.getString("WARNING_MSG_TITLE"), 
								JOptionPane.WARNING_MESSAGE);
						
						dialog.getNumCharTextField().requestFocusInWindow();
						dialog.getNumCharTextField().selectAll();
						
						return;
					}
					
					boolean isUserPositive = true;
					
					int charType = dialog.charType;
					int alphaType = dialog.alphaType;
					
					boolean isRecommendedParam = isRecommendedParams(numChar, charType, alphaType);
					
					if (!isRecommendedParam) {
						int userResponse = JOptionPane.showConfirmDialog(
								dialog,
								Messages.getString("GOOD_PASSWORD_TIPS_MSG"), 
								Messages.getString("WARNING_MSG_TITLE"),
								JOptionPane.YES_NO_OPTION);
						
						isUserPositive = userResponse == JOptionPane.YES_OPTION;
					}
					
					// The special characters are checked even when the user declined the
					// confirmation. A bad character still stops here with a warning.
					String specialCharsToInclude = dialog.getSpecialCharTextField().getText();
					
					if (!specialCharsToInclude.equals("")) {
						char specialChars[] = specialCharsToInclude.toCharArray();
						
						for (int i = 0; i < specialChars.length; i++) {
							char sc = specialChars[i];
							
							boolean isValid = isValidSpecialChar(sc);
							
							if (!isValid) {
								JOptionPane.showMessageDialog(
										dialog, 
										String.format(Messages.getString("INVALID_SPECIAL_CHAR_MSG"), Character.valueOf(sc)),
										Messages.getString("WARNING_MSG_TITLE"), 
										JOptionPane.WARNING_MESSAGE);
								
								dialog.getSpecialCharTextField().requestFocusInWindow();
								dialog.getSpecialCharTextField().selectAll();
								return;
							}
						} // For all special characters specified by the user
					} else {
						logger.debug("No special characters selected.");
					}
					
					// A declined confirmation leaves the previous password, strength bar and
					// button states unchanged.
					if (isUserPositive) {
						String newPassword = dialog.generatePassword(numChar, dialog.charType, dialog.alphaType, specialCharsToInclude);
						dialog.getPasswordTextField().setText(newPassword);
						
						if (newPassword.length() > 0) {
							dialog.updateStrengthIndicator();
							dialog.getCopyButton().setEnabled(true);
							// getOkButton creates the button on demand, so this call works even
							// when no copy target exists and OK was never added to the layout.
							dialog.getOkButton().setEnabled(true);
						} else {
							dialog.getCopyButton().setEnabled(false);
							dialog.getOkButton().setEnabled(false);
						}
					}
				}
			});
		}
		return generateButton;
	}

	/**
	 * Returns the button that copies the password detail into the system 
	 * clipboard.
	 * 
	 * @return the copy button.
	 */
	final JButton getCopyButton() {
		if (copyButton == null) {
			copyButton = new JButton();
			copyButton.setName("copyButton");
			copyButton.setText(Messages.getString("COPY_BUTTON"));
			copyButton.setEnabled(false);
			copyButton.setToolTipText(Messages.getString("COPY_BUTTON_TOOLTIP"));
			copyButton.setIcon(IconResources.getCopyClipboardIcon());
			
			copyButton.addActionListener(new ActionListener() {
				
				public final void actionPerformed(ActionEvent ae) {
					
					JButton b = (JButton) ae.getSource();
					logger.debug("{} pressed.", b.getName());
					
					// copy() transfers only the selected text, so everything is selected first.
					// This also works on the non-editable field.
					PasswordGeneratorDialog.this.getPasswordTextField().selectAll();
					PasswordGeneratorDialog.this.getPasswordTextField().copy();
				}
				
			});
		}
		return copyButton;
	}
	
	/**
	 * Returns the ok button.
	 * @return okButton
	 */
	final JButton getOkButton() {
		if (okButton  == null) {
			okButton = new JButton();
			okButton.setText(Messages.getString("OK_BUTTON"));
			okButton.setName("okButton");
			okButton.setToolTipText(Messages.getString("OK_BUTTON_TOOLTIP"));
			okButton.setEnabled(false);
			okButton.addActionListener(new ActionListener() {
				
				public final void actionPerformed(ActionEvent ae) {
					JButton b = (JButton) ae.getSource();
					logger.debug("{} pressed.", b.getName());
					acceptAndClose();
				}
				
			});
		}
		return okButton;
	}

	/**
	 * Allows the user to reset the password generation dialog back to it's 
	 * original state.
	 * 
	 * @return the reset button.
	 */
	private JButton getResetButton() {
		if (resetButton == null) {
			resetButton = new JButton();
			resetButton.setText(Messages.getString("RESET_BUTTON"));
			resetButton.setName("resetButton");
			
			final PasswordGeneratorDialog dialog = this;
			
			resetButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent ae) {
					dialog.reset();
				}
			});
		}
		return resetButton;
	}

	/**
	 * Returns the cancel button.
	 * @return the cancel button.
	 */
	private JButton getCancelButton() {
		if (cancelButton  == null) {
			cancelButton = new JButton();
			
			if (copyTarget != null) {
				cancelButton.setText(Messages.getString("CANCEL_BUTTON"));
			} else {
				cancelButton.setText(Messages.getString("CLOSE_BUTTON"));
			}
			
			cancelButton.setName("cancelButton");
			cancelButton.addActionListener(new ActionListener() {
				
				public final void actionPerformed(ActionEvent ae) {
					logger.debug(ae);
					final PasswordGeneratorDialog dialog = PasswordGeneratorDialog.this;
					// Cancel disposes without copying anything to the copy target.
					dialog.setVisible(false);
					dialog.dispose();
				}
			});
		}
		return cancelButton;
	}

	/**
	 * Allows the password text field to be specified after the object is 
	 * instantiated, and no accompanying copy data field was specified.
	 * 
	 * @param copyField the text field to copy to.
	 */
	protected final void setCopyTarget(final JTextField copyField) {
		copyTarget = copyField;
	}

	/**
	 * Generate a password with the given parameters.
	 * 
	 * @param numChar the number of characters to include in the generated password.
	 * 
	 * @param charType the type of characters to include in the password eg alphabetical, numerical or alphanumeric
	 * 
	 * @param alphaType the case of alphabetic characters, upper case, lower case or mixed case.
	 * 
	 * @param specialCharToInclude special (non-alphanumeric) characters; the first one is always 
	 * included in the generated password.
	 * 
	 * @return a randomly generated password, or an empty string if <code>numChar</code> is too low.
	 */
	final String generatePassword(int numChar, int charType, int alphaType, String specialCharToInclude) {
		String password = "";
		
		// baseList holds one guaranteed pick from each selected class plus the first special
		// character. remainingList is the pool for every other position and never holds special
		// characters, so exactly one special character appears: the first one entered.
		StringBuilder baseList = new StringBuilder("");
		StringBuilder remainingList = new StringBuilder("");
		
		/*
		 * First, build the list of characters to include in the password.
		 */
		if ((charType == CHAR_TYPE_ALPHA) || (charType == CHAR_TYPE_ALPHA_NUMERIC)) {
			if (alphaType == CASE_UPPER) {
				baseList.append(pickRandomChar(UPPER_CASE_CHARS));
				remainingList.append(UPPER_CASE_CHARS);
				
			} else if (alphaType == CASE_LOWER) {
				baseList.append(pickRandomChar(LOWER_CASE_CHARS));
				remainingList.append(LOWER_CASE_CHARS);
				
			} else if (alphaType == CASE_MIXED) {
				baseList.append(pickRandomChar(UPPER_CASE_CHARS));
				baseList.append(pickRandomChar(LOWER_CASE_CHARS));
				remainingList.append(UPPER_CASE_CHARS);
				remainingList.append(LOWER_CASE_CHARS);
			}
			
			if (charType == CHAR_TYPE_ALPHA_NUMERIC) {
				baseList.append(pickRandomChar(DIGITS));
				remainingList.append(DIGITS);
			}
			 
		} else if (charType == CHAR_TYPE_NUMERIC) {
			baseList.append(pickRandomChar(DIGITS));
			remainingList.append(DIGITS);
		}
		
		if (specialCharToInclude.length() > 0) {
			char specialChar = specialCharToInclude.charAt(0);
			baseList.append(specialChar);
		} 
		
		// When the guaranteed characters outnumber the requested length, no password is built and
		// "" is returned. For example, mixed-case alphanumeric with "_" needs 4 characters, so a
		// length of 3 ends here. Callers treat "" as failure and disable Copy and OK.
		if (baseList.length() > numChar) {
			JOptionPane.showMessageDialog(
					this, 
					Messages.getString("NUM_CHAR_TOO_LOW_WARNING_MSG"),
					Messages.getString("WARNING_MSG_TITLE"), 
					JOptionPane.WARNING_MESSAGE);
			
			getNumCharTextField().requestFocusInWindow();
			getNumCharTextField().selectAll();
			password = "";
			
		} else if (baseList.length() <= numChar) {
			// Worked example: length 10, mixed-case alphanumeric, "_" gives 4 guaranteed
			// characters. The other 6 are drawn from a 62-character pool (26 upper + 26 lower + 10
			// digits).
			int charsRequired = numChar - baseList.length();
			char passwordChar[] = new char[charsRequired];
			
			random.setSeed(System.currentTimeMillis());
			
			for (int i = 0; i < charsRequired; i++) {
				passwordChar[i] = pickRandomChar(remainingList.toString());
			}
			
			String remainingChars = new String(passwordChar);
			password = baseList.toString() + remainingChars;
			// The guaranteed characters were appended in a fixed order (upper, lower, digit,
			// special). Shuffling keeps them from always leading the password in that order.
			password = shuffleString(password);
		}
		
		return password;
	}
	
	/**
	 * Scramble the string, using a cryptographically secure random number generator.
	 * 
	 * @param string the string to scramble.
	 * 
	 * @return the scrambled string.
	 */
	private String shuffleString(String string) {
		logger.debug("Initial String length: {}", Integer.valueOf(string.length()));
		
		ArrayList<Character> characterList = new ArrayList<Character>();
		
		for (int i = 0; i < string.length(); i++) {
			characterList.add(Character.valueOf(string.charAt(i)));
		}
		
		// Shuffling uses the dialog's SecureRandom, the same source as the character picks.
		Collections.shuffle(characterList, random);
		
		StringBuilder sb = new StringBuilder("");
		
		for (int i = 0; i < characterList.size(); i++) {
			sb.append(characterList.get(i));
		}
		
		String shuffledString = sb.toString();
		
		logger.debug("Shuffled String length: {}", Integer.valueOf(shuffledString.length()));
		
		return shuffledString;
	}
	
	/**
	 * Picks a random character from the given list of characters.
	 */
	private char pickRandomChar(String charList) {
		// charList must not be empty, because nextInt needs a positive bound and throws
		// IllegalArgumentException otherwise. The list from Arrays.asList is fixed-size, but
		// shuffle only swaps elements, so it works on it.
		char ca[] = charList.toCharArray();
		List<Character> characterArrayList = Arrays.asList(ArrayUtils.toObject(ca));
		Collections.shuffle(characterArrayList, random);
		
		int index = random.nextInt(characterArrayList.size());
		logger.debug("Index: {}", Integer.valueOf(index));
		Character character = characterArrayList.get(index);
		char randomChar = character.charValue();
		
		logger.debug("Random Char picked.");
		
		return randomChar;
	}
	
	/**
	 * IF the password parameters are valid, generate a password and update the 
	 * gui accordingly.
	 */
	@SuppressWarnings("boxing")
	final void generate() {
		
		String numCharProposed = getNumCharTextField().getText();
		int numChar = -1;
		try {
			numChar = Integer.parseInt(numCharProposed);
			
			if ((numChar <= 0) || (numChar > 99)) {
				throw new NumberFormatException(Messages.getString("NUM_CHAR_OUT_OF_RANGE_EXCEPTION_MSG"));
			}
		} catch (NumberFormatException e) {
			logger.log(Level.DEBUG, "Invalid Number: {}", e);
			JOptionPane.showMessageDialog(
					this, 
					Messages.getString("INVALID_NUM_CHAR_WARNING_MSG"),
					Messages.getString("WARNING_MSG_TITLE"), 
					JOptionPane.WARNING_MESSAGE);
			
			getNumCharTextField().requestFocusInWindow();
			getNumCharTextField().selectAll();
			
			return;
		}
		
		boolean isUserPositive = true;
		
		int charType = this.charType;
		int alphaType = this.alphaType;
		
		boolean isRecommendedParam = isRecommendedParams(numChar, charType, alphaType);
		
		if (!isRecommendedParam) {
			int userResponse = JOptionPane.showConfirmDialog(
					this,
					Messages.getString("GOOD_PASSWORD_TIPS_MSG"), 
					Messages.getString("WARNING_MSG_TITLE"),
					JOptionPane.YES_NO_OPTION);
			
			isUserPositive = userResponse == JOptionPane.YES_OPTION;
		}
		
		String specialCharsToInclude = getSpecialCharTextField().getText();
		
		if (!specialCharsToInclude.equals("")) {
			char specialChar[] = specialCharsToInclude.toCharArray();
			
			for (int i = 0; i < specialChar.length; i++) {
				char sc = specialChar[i];
				
				boolean isValid = isValidSpecialChar(sc);
				
				if (!isValid) {
					JOptionPane.showMessageDialog(
							this, 
							String.format(Messages.getString("INVALID_SPECIAL_CHAR_MSG"), Character.valueOf(sc)),
							Messages.getString("WARNING_MSG_TITLE"), 
							JOptionPane.WARNING_MESSAGE);
					
					getSpecialCharTextField().requestFocusInWindow();
					getSpecialCharTextField().selectAll();
					return;
				}
			} // For all special characters specified by the user
		} else {
			logger.debug("No special characters selected.");
		}
		
		if (isUserPositive) {
			String newPassword = generatePassword(numChar, this.charType, this.alphaType, specialCharsToInclude);
			getPasswordTextField().setText(newPassword);
			
			if (newPassword.length() > 0) {
				updateStrengthIndicator();
				getCopyButton().setEnabled(true);
				getOkButton().setEnabled(true);
			} else {
				getCopyButton().setEnabled(false);
				getOkButton().setEnabled(false);
			}
		}
	}
	
	/**
	 * Update the strength meter and strength bar based on the current password 
	 * length and character composition.
	 * 
	 * @see PasswordLevel
	 * @see PasswordStrengthMeter
	 */
	final void updateStrengthIndicator() {
		// The meter reads the text field, so after reset the bar shows the meter's result for the
		// now-empty text.
		strengthMeter.setPassword(getPasswordTextField().getText());
		
		getStrengthBar().setValue(strengthMeter.getScore());
		String text = String.format("%s (%s)", Integer.valueOf(strengthMeter.getScore()), strengthMeter.getLevelDescription()); 
		getStrengthBar().setString(text);
		getStrengthBar().setForeground(strengthMeter.getColor());
		// The bar UI takes its level in the constructor, so it is replaced on every update to
		// follow the new level.
		getStrengthBar().setUI(new PasswordStrengthBarUI(strengthMeter.getLevel()));
	}

	/**
	 * Return true if the password contains 8 or more characters, is alphanumeric, 
	 * has mixed case and a non-empty special character set. 
	 * 
	 * @param numChar   the number of characters in the password
	 * @param charType  the character type, eg alphanumeric/alphabetical/numerical
	 * @param alphaType the case of alphabetic characters in the password.
	 * 
	 * @return true if this is a recommended password format, false otherwise.
	 */
	private boolean isRecommendedParams(int numChar, int charType, int alphaType) {
		boolean isRecommendedParam = false;
		
		// The special characters are read live from the field. Only whether the field is empty
		// matters here, not whether its characters are valid.
		isRecommendedParam = (numChar >= 8) && 
							 (charType == CHAR_TYPE_ALPHA_NUMERIC) && 
							 (alphaType == CASE_MIXED) &&
							 (!getSpecialCharTextField().getText().equals(""));
		
		logger.debug("isRecommendedParam: {}", Boolean.valueOf(isRecommendedParam) );
		
		return isRecommendedParam;
	}
	
	/**
	 * Returns true if the specified character is a valid, non alphanumeric character, 
	 * false otherwise.
	 * 
	 * @param c the character.
	 * 
	 * @return true if the specified character is a valid, non alphanumeric character, 
	 * false otherwise.
	 */
	private static boolean isValidSpecialChar(char c) {
		byte charCode = (c < 128) ? (byte) c : 0;
		logger.debug("Character code for '{}' is: {}", Character.valueOf(c), Byte.valueOf(charCode));
		
		boolean isValid = false;
		
		// Accepted characters are printable ASCII punctuation other than space, letters and
		// digits: '!'..'/', ':'..'@', '['..'`' and '{'..'~'.
		if (charCode >= '!' && charCode <= '/') {
			
			isValid = true;
		} else if (charCode >= ':' && charCode <= '@') {
			
			isValid = true;
		} else if (charCode >= '[' && charCode <= '`') {
			
			isValid = true;
		} else if (charCode >= '{' && charCode <= '~') {
			
			isValid = true;
		} else {
			
			isValid = false;
		}
		
		logger.debug("'{}' is valid: {}", Character.valueOf(c), Boolean.valueOf(isValid));
		return isValid;
	}
	
	/**
	 * Reset the password generation dialog, restoring all parameters back to 
	 * their original state.
	 */
	final void reset() {
		getPasswordTextField().setText("");
		getNumCharTextField().setText(DEFAULT_NUM_CHARS);
		getAlphaNumericRadioButton().setSelected(true);
		// setSelected does not fire ActionEvents, so the listener does not run, and the fields are
		// set here by hand.
		charType = CHAR_TYPE_ALPHA_NUMERIC;
		getMixedCaseRadioButton().setSelected(true);
		alphaType = CASE_MIXED;
		// The case buttons may have been disabled by choosing numeric.
		setCaseOptionsEnabled(true);
		getSpecialCharTextField().setText("_");
		getCopyButton().setEnabled(false);
		getOkButton().setEnabled(false);
		updateStrengthIndicator();	
	}
	
	/**
	 * If a JTextField was provided at creation, copy the generated password 
	 * to the copy field, then dispose of the dialog.
	 */
	final void acceptAndClose() {
		if (copyTarget != null) {
			// The field's text is copied as it stands, including "" when nothing was generated.
			copyTarget.setText(getPasswordTextField().getText());
		}
		dispose();
	}
	
	/**
	 * Set the enable status of the Alpha-specific components. 
	 * 
	 * @param isEnabled if true, the components will be enabled.
	 */
	final void setCaseOptionsEnabled(boolean isEnabled) {
		getUpperCaseRadioButton().setEnabled(isEnabled);
		getLowerCaseRadioButton().setEnabled(isEnabled);
		getMixedCaseRadioButton().setEnabled(isEnabled);
	}
	
	/**
	 * Listens for when the radio buttons are pressed and sets the character type and 
	 * alpha type accordingly.
	 * 
	 */
	final class RadioButtonListener implements ActionListener {

		private PasswordGeneratorDialog dialog;
		
		/**
		 * Primary constructor.
		 */
		RadioButtonListener() {
			dialog = PasswordGeneratorDialog.this;
		}

		/**
		 * Process the radio button events.
		 */
		public final void actionPerformed(ActionEvent ae) {
			
			
			JRadioButton button = (JRadioButton) ae.getSource();
			String radioButtonName = button.getName();
			
			logger.debug("{} selected.", radioButtonName);
			
			// Buttons are told apart by component name, ignoring case, so the names set in the
			// getters must stay distinct. A source matching none of them only logs a warning.
			if (radioButtonName.equalsIgnoreCase(dialog.getAlphaRadioButton().getName())) {
				dialog.charType = CHAR_TYPE_ALPHA;
				dialog.setCaseOptionsEnabled(true);
			} else if (radioButtonName.equalsIgnoreCase(dialog.getAlphaNumericRadioButton().getName())) {
				dialog.charType = CHAR_TYPE_ALPHA_NUMERIC;
				dialog.setCaseOptionsEnabled(true);
			} else if (radioButtonName.equalsIgnoreCase(dialog.getNumericRadioButton().getName())) {
				// Choosing numeric disables the case buttons but keeps alphaType. generatePassword
				// ignores alphaType for numeric, so switching back to letters restores the earlier
				// case choice.
				dialog.charType = CHAR_TYPE_NUMERIC;
				dialog.setCaseOptionsEnabled(false);
			} else if (radioButtonName.equalsIgnoreCase(dialog.getUpperCaseRadioButton().getName())) {
				dialog.alphaType = CASE_UPPER;
			} else if (radioButtonName.equalsIgnoreCase(dialog.getLowerCaseRadioButton().getName())) {
				dialog.alphaType = CASE_LOWER;
			} else if (radioButtonName.equalsIgnoreCase(dialog.getMixedCaseRadioButton().getName())) {
				dialog.alphaType = CASE_MIXED;
			} else {
				logger.warn("Could not determine which radio button was selected.");
			}
		} // Radio Button Listener actionPerformed
	}
}
