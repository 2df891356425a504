/*
 * Builds and runs a modal Swing form that creates a password record or edits an existing one,
 * depending on the DialogMode passed in. The constructors store the mode, owner, and either the
 * record or a preselected category, then initialize() lays out the widgets and, in MODIFY mode,
 * fills them from the record through loadRecord(). Each getX() method creates its widget once and
 * caches it in a field, so any call order yields the same instances. Edits to the name and
 * password fields re-evaluate whether OK is enabled, and password edits also refresh a strength
 * bar. OK runs the validators in order, then saveNewRecord() or saveModifiedRecord() writes
 * through the RecordManager and updates the main window controller.
 */
package ca.solleria.pwMinder.dialogs;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.customComponents.textComponents.TextLimiter;
import ca.solleria.pwMinder.Colors;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.PasswordManagerException;
import ca.solleria.pwMinder.Settings;
import ca.solleria.pwMinder.TitledBorders;
import ca.solleria.pwMinder.model.Category;
import ca.solleria.pwMinder.model.CategoryComparator;
import ca.solleria.pwMinder.model.PasswordStrengthEvaluator;
import ca.solleria.pwMinder.model.PasswordStrengthLevel;
import ca.solleria.pwMinder.model.Record;
import ca.solleria.pwMinder.model.RecordManager;
import ca.solleria.pwMinder.i18n.Messages;

import com.formdev.flatlaf.util.FontUtils;
import com.github.lgooddatepicker.components.DatePicker;
import com.github.lgooddatepicker.components.DatePickerSettings;
import com.github.lgooddatepicker.components.DatePickerSettings.DateArea;
import com.github.lgooddatepicker.zinternaltools.HighlightInformation;
import com.jidesoft.hints.ListDataIntelliHints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The dialog is its own DocumentListener, registered only on the name and password documents. Its
 * three callbacks recompute whether OK is enabled, so edits to any other field never change the OK
 * state.
 */
public final class AddModifyRecordDialog extends JDialog implements DocumentListener {
	private static long serialVersion = -4316632893219564347L;
	static final Logger logger = LogManager.getLogger(AddModifyRecordDialog.class);

	/**
	 * The dialog's mode
	 */
	protected enum DialogMode {
		/**
		 * ADD builds a brand-new Record from the form. MODIFY requires a record to load, and on
		 * save replaces that record with a newly built one.
		 */
		ADD, MODIFY
	}

	/**
	 * Default only; both constructors overwrite it before initialize() reads it.
	 */
	private DialogMode mode = DialogMode.MODIFY;
	/**
	 * One shared instance is attached to the login, password and URL fields and the generate
	 * button, so focus moving among them re-evaluates the auto-login button.
	 */
	private CredentialsFocusListener credentialsListener = new CredentialsFocusListener();
	private MainWindowController mainWindowController = null;
	/**
	 * Taken from the owner in both constructors. It supplies the categories, the record names used
	 * for login hints, duplicate-name lookups and persistence.
	 */
	private RecordManager recordManager = null;
	private MainWindow parentFrame = null;
	/**
	 * Set only by the category constructor; in ADD mode it preselects the matching combo box
	 * entry.
	 */
	private Category category = null;
	/**
	 * The record being edited, null when the category constructor is used. saveModifiedRecord()
	 * replaces it with a newly built Record and puts the old one back if saving fails.
	 */
	private Record record = null;
	/**
	 * Name at construction time. validateName() uses it so that keeping the same name in MODIFY
	 * mode skips the duplicate lookup.
	 */
	private String originalName = null;
	private JPanel inputPanel = null;
	private JLabel nameLabel = null;
	private EnhancedJTextField nameField = null;
	private JLabel categoryLabel = null;
	private JComboBox<Object> categoryComboBox = null;
	private JLabel descriptionLabel = null;
	private JTextArea descriptionTextArea = null;
	private JScrollPane descriptionScrollPane = null;
	private JLabel loginLabel = null;
	private EnhancedJTextField loginField = null;
	private JLabel passwordLabel = null;
	private EnhancedJTextField passwordField = null;
	private JLabel passwordStrengthLabel;
	private JProgressBar passwordStrengthBar;
	/**
	 * One evaluator reused for every password change. updatePasswordStrength() feeds it the
	 * current text and reads back the score, label, colour and level.
	 */
	private PasswordStrengthEvaluator passwordStrengthMeter = new PasswordStrengthEvaluator("");
	private JButton generateButton = null;
	private JLabel accountNumberLabel = null;
	private EnhancedJTextField accountNumberField = null;
	private JLabel urlLabel = null;
	private EnhancedJTextField urlField = null;
	private JLabel autoLoginSequenceLabel;
	private EnhancedJTextField autoLoginSequenceField;
	private JButton autoLoginButton;
	private JLabel emailLabel = null;
	private EnhancedJTextField emailField = null;
	private JLabel expiryLabel = null;
	private DatePicker expiryPicker = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JCheckBox noExpiryCheckBox = null;
	private EnhancedJTextField securityQuestionAnswerField = null;
	private JScrollPane securityQuestionScrollPane = null;
	private JTextArea securityQuestionTextArea = null;
	private JLabel securityQuestionLabel = null;
	private JLabel securityQuestionAnswerLabel = null;
	private JLabel notesLabel = null;
	private JScrollPane notesScrollPane = null;
	private JTextArea notesTextArea = null;
	/**
	 * Pending auto-login values. They hold defaults in ADD, are loaded from the record in MODIFY,
	 * are replaced when the designer dialog ends with OK, and are copied into the Record on save.
	 */
	private String autoLoginSequence = "";
	private int autoLoginDelay = 10;

	/**
	 * This will generate the Add Record Dialog
	 *
	 * @param owner
	 *            - the parent frame
	 * @param mode
	 *            - the mode the dialog will be run in
	 * @param mainWindowController
	 *            - the controller for the main window
	 * @param record
	 *            - the Record to be modified
	 */
	public AddModifyRecordDialog(MainWindow owner, DialogMode mode, MainWindowController mainWindowController,
			Record record) {
		// Requires a non-null record, whose name is read right away. The fields must be set before
		// initialize(), because the widget getters read mode, recordManager and record.
		super(owner);
		this.mode = mode;
		this.parentFrame = owner;
		this.mainWindowController = mainWindowController;
		recordManager = parentFrame.getRecordManager();
		this.record = record;
		// Captured before any editing, so validateName() can tell an unchanged name from a rename.
		this.originalName = this.record.getName();
		initialize();
	}

	/**
	 * This will generate the Add Record Dialog
	 *
	 * @param owner
	 *            - the parent frame
	 * @param mode
	 *            - the mode the dialog will be run in
	 * @param mainWindowController
	 *            - the controller for the main window
	 * @param category
	 *            - the currently selected category
	 */
	public AddModifyRecordDialog(MainWindow owner, DialogMode mode, MainWindowController mainWindowController,
			Category category) {
		// Leaves record and originalName null, so this form suits ADD mode, since MODIFY branches
		// in initialize() read the record. A null category means no entry is preselected.
		super(owner);
		this.parentFrame = owner;
		this.mode = mode;
		this.mainWindowController = mainWindowController;
		recordManager = parentFrame.getRecordManager();
		this.category = category;
		initialize();
	}

	/**
	 * Sets the title and icon for the mode, fills or preselects widgets, then lays out the content
	 * pane. Any Exception thrown along the way is only logged, and the dialog keeps whatever was
	 * built before it.
	 */
	private void initialize() {
		try {
			setName("AddModifyRecordDialog");
			if (mode == DialogMode.ADD) {
				this.setTitle(Messages.getMessage("DIALOG_ADD_TITLE"));
				this.setIconImage(Icons.getAddRecordIcon());
				if (category != null) {
					// A non-editable JComboBox changes its selection only when an equal item
					// exists in its model, so a category not returned by getCategories(false)
					// leaves the default selection.
					this.getCategoryComboBox().setSelectedItem(category);
				}
			} else if (mode == DialogMode.MODIFY) {
				// The localized title pattern receives the record's name through String.format.
				String title = String.format(Messages.getMessage("DIALOG_MODIFY_TITLE"), record.getName());
				this.setTitle(title);
				this.setIconImage(Icons.getModifyRecordIcon());
				try {
					// Runs before the layout is built. Because every getter caches its widget, the
					// filled fields are the same instances getInputPanel() adds later.
					loadRecord();
				} catch (PasswordManagerException pwme) {
					// The user is told about the failure, but the dialog still finishes building
					// with whatever fields were already filled.
					JOptionPane.showMessageDialog(this, Messages.getMessage("OPEN_RECORD_ERROR_MESSAGE"),
							Messages.getMessage("ERROR_MESSAGE_TITLE"), JOptionPane.ERROR_MESSAGE);
					logger.error("An error occurred while opening the record: {}", record, pwme);
				}
			}
			// Set before the dialog is shown, so setVisible(true) blocks input to every other
			// window of the application until this dialog closes.
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			{
				// One growing column at least 625 pixels wide. Row 0 holds the input panel and
				// takes extra height; after an unrelated gap, row 1 holds the buttons.
				MigLayout thisLayout = new MigLayout("insets dialog, fillx",
						"[625:n:n, grow, fill]",
						"[grow, fill]unrelated[]");
				getContentPane().setLayout(thisLayout);
				this.getContentPane().add(getInputPanel(), "cell 0 0");
				// The ok and cancel tags let MigLayout order the two buttons by the platform's
				// button convention, and sg 1 gives them one shared size.
				this.getContentPane().add(getOkButton(), "cell 0 1, tag ok, grow 0 0, sg 1");
				this.getContentPane().add(getCancelButton(), "cell 0 1, tag cancel, grow 0 0, sg 1");
			}
			this.pack();
			this.setLocationRelativeTo(this.getOwner());
			// Measured after pack(), so the window cannot be shrunk below its packed size.
			this.setMinimumSize(this.getPreferredSize());
			// Pressing Enter in a field then activates OK, but only while OK is enabled.
			this.getRootPane().setDefaultButton(okButton);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * Builds the grid once with five columns: right-aligned labels, a growing field column, the
	 * category label, a second growing column and a button column. It has thirteen rows; the
	 * description row takes grow weight 40 and the notes and security question rows take 30 each,
	 * so the tall areas share extra height in that ratio.
	 */
	private JPanel getInputPanel() {
		if (inputPanel == null) {
			try {
				inputPanel = new JPanel();
				inputPanel.setName("inputPanel");
				String borderTitle;
				// The border title is the only visible difference between the two modes inside the
				// panel.
				if (mode == DialogMode.ADD) {
					borderTitle = Messages.getMessage("ADD_RECORD_PANEL_TITLE");
				} else {
					borderTitle = Messages.getMessage("MODIFY_RECORD_PANEL_TITLE");
				}
				inputPanel.setBorder(TitledBorders.createTitledBorder(borderTitle));
				MigLayout inputPanelLayout = new MigLayout("fillx",
						"[right][grow,fill]u[][grow,fill]u[]",
						"[]u[grow 40,fill]u[]u[]u[]u[]u[]u[]u[]u[grow 30,fill]u[grow 30,fill]u[][]");
				inputPanel.setLayout(inputPanelLayout);
				inputPanel.add(getNameLabel(), "cell 0 0");
				inputPanel.add(getNameField(), "cell 1 0, growx 150");
				inputPanel.add(getCategoryLabel(), "cell 2 0, align right");
				// The combo box spans columns 3 and 4 and is fixed at its preferred width plus 20
				// pixels.
				inputPanel.add(getCategoryComboBox(), "cell" + " 3 0, spanx 2, width pref+20!");
				inputPanel.add(getDescriptionLabel(), "cell 0 1, growy 0, top");
				inputPanel.add(getDescriptionScrollPane(), "cell 1 1, spanx 4");
				inputPanel.add(getLoginLabel(), "cell 0 2");
				// "cell 1 2 3 1" means column 1, row 2, spanning three columns and one row. This
				// leaves column 4 free; the other single-line fields use the same span.
				inputPanel.add(getLoginField(), "cell" + " 1 2 3 1");
				inputPanel.add(getPasswordLabel(), "cell 0 3");
				inputPanel.add(getPasswordField(), "cell 1 3, spanx 3");
				// sg 1 places Generate in the same size group as the auto-login button in row 7,
				// so both buttons in column 4 get one size.
				inputPanel.add(getGenerateButton(), "cell 4 3, sg 1");
				inputPanel.add(getPasswordStrengthLabel(), "cell 0 4");
				inputPanel.add(getPasswordStrengthBar(), "cell 1 4, width pref+100!");
				inputPanel.add(getAccountNumberLabel(), "cell 0 5");
				inputPanel.add(getAccountNumberField(), "cell 1 5 3 1");
				inputPanel.add(getUrlLabel(), "cell 0 6");
				inputPanel.add(getUrlField(), "cell 1 6 3 1");
				inputPanel.add(getAutoLoginButton(), "cell 4" + " 7,sizegroupx 1,sizegroupy 1");
				inputPanel.add(getAutoLoginSequenceLabel(), "cell 0 7,alignx trailing");
				inputPanel.add(getAutoLoginSequenceField(), "cell 1 7" + " 3 1");
				inputPanel.add(getEmailLabel(), "cell 0 8");
				inputPanel.add(getEmailField(), "cell" + " 1 8 3 1");
				inputPanel.add(getNotesLabel(), "cell 0 9,growy 0,aligny top");
				inputPanel.add(getNotesScrollPane(), "cell" + " 1 9, spanx 4");
				inputPanel.add(getSecurityQuestionLabel(), "cell 0 10,growy 0,aligny top");
				inputPanel.add(getSecurityQuestionScrollPane(), "cell" + " 1 10, spanx 4");
				inputPanel.add(getSecurityQuestionAnswerLabel(), "cell" + " 0 11");
				inputPanel.add(getSecurityQuestionAnswerField(), "cell" + " 1 11, spanx 3");
				inputPanel.add(getExpiryLabel(), "cell 0 12");
				inputPanel.add(getExpiryPicker(), "cell 1 12 3 1");
				inputPanel.add(getNoExpiryCheckBox(), "cell 4 12");
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}
		return inputPanel;
	}

	private JLabel getNameLabel() {
		if (nameLabel == null) {
			nameLabel = new JLabel();
			nameLabel.setText(Messages.getMessage("NAME_LABEL"));
			nameLabel.setName("nameLabel");
		}
		return nameLabel;
	}

	private JTextField getNameField() {
		if (nameField == null) {
			try {
				nameField = new EnhancedJTextField(50, true, true);
				nameField.setBackground(Colors.getInputBackground());
				nameField.setName("nameTextField");
				nameField.setToolTipText(Messages.getMessage("NAME_FIELD_TOOLTIP"));
				// A FlatLaf client property that shows a clear button inside the field.
				nameField.putClientProperty("JTextField.showClearButton", true);
				// Every edit to the name re-runs hasRequiredFields() through this dialog's
				// document callbacks.
				nameField.getDocument().addDocumentListener(this);
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}
		return nameField;
	}

	private JLabel getCategoryLabel() {
		if (categoryLabel == null) {
			categoryLabel = new JLabel();
			categoryLabel.setText(Messages.getMessage("CATEOGORY_LABEL"));
			categoryLabel.setName("categoryLabel");
		}
		return categoryLabel;
	}

	/**
	 * Lists the categories returned by getCategories(false), sorted in place by
	 * CategoryComparator, as raw Objects. At most five rows show before the popup scrolls.
	 */
	private JComboBox<Object> getCategoryComboBox() {
		if (categoryComboBox == null) {
			try {
				List<Category> categories = recordManager.getCategories(false);
				Collections.sort(categories, CategoryComparator.INSTANCE);
				DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<>(categories.toArray());
				categoryComboBox = new JComboBox<>(model);
				categoryComboBox.setName("categoryComboBox");
				categoryComboBox.setToolTipText(Messages.getMessage("CATEGORY_COMOBOX_TOOLTIP"));
				categoryComboBox.setMaximumRowCount(5);
				// The renderer adds a tooltip per entry while keeping the default text.
				categoryComboBox.setRenderer(new CategoryRenderer());
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}
		return categoryComboBox;
	}

	private JLabel getDescriptionLabel() {
		if (descriptionLabel == null) {
			descriptionLabel = new JLabel();
			descriptionLabel.setText(Messages.getMessage("DESCRIPTION_LABEL"));
			descriptionLabel.setName("descriptionLabel");
		}
		return descriptionLabel;
	}

	private JScrollPane getDescriptionScrollPane() {
		if (descriptionScrollPane == null) {
			try {
				descriptionScrollPane = new JScrollPane();
				descriptionScrollPane.setName("descriptionSrollPane");
				descriptionScrollPane.setViewportView(getDescriptionTextArea());
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}
		return descriptionScrollPane;
	}

	/**
	 * This method initializes the descriptionTextArea
	 *
	 * @return the descriptionTextArea
	 */
	final JTextArea getDescriptionTextArea() {
		if (descriptionTextArea == null) {
			try {
				RightClickHandler rightClickHandler = new RightClickHandler();
				TextLimiter textLimiter = new TextLimiter(150, false);
				descriptionTextArea = new JTextArea();
				descriptionTextArea.setName("descriptionTextArea");
				descriptionTextArea.setRows(3);
				descriptionTextArea.addMouseListener(rightClickHandler);
				descriptionTextArea.setToolTipText(Messages.getMessage("DESCRIPTION_TOOLTIP"));
				descriptionTextArea.setLineWrap(true);
				descriptionTextArea.setWrapStyleWord(true);
				// Borrows the name field's font so the area matches the single-line fields;
				// getNameField() creates that field if it does not exist yet.
				descriptionTextArea.setFont(getNameField().getFont());
				// Must come before any setText, since text held by the replaced document would be
				// dropped with it.
				descriptionTextArea.setDocument(textLimiter);
				// Key listeners run before key bindings, and consuming the event stops the area's
				// own Tab binding. Tab therefore moves focus forward and Shift+Tab moves it
				// backward instead of inserting a tab character; every other key passes through
				// untouched.
				descriptionTextArea.addKeyListener(new java.awt.event.KeyListener() {
					@Override
					public final void keyPressed(java.awt.event.KeyEvent ke) {

						int keyCode = ke.getKeyCode();
						boolean isShiftDown = ke.isShiftDown();

						logger.debug("key code: {}", keyCode);
						logger.debug("is shift down: " + isShiftDown);

						if (!isShiftDown && (keyCode == java.awt.event.KeyEvent.VK_TAB)) {
							logger.debug("Tab key pressed; so transferring focus");
							ke.consume();
							getDescriptionTextArea().transferFocus();

						} else if (isShiftDown && (keyCode == java.awt.event.KeyEvent.VK_TAB)) {
							logger.debug("Shift + Tab key pressed; so transferring focus");
							ke.consume();
							getDescriptionTextArea().transferFocusBackward();
						}
					}

					@Override
					public final void keyReleased(java.awt.event.KeyEvent ke) {
					}

					@Override
					public final void keyTyped(java.awt.event.KeyEvent ke) {
					}
				});
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}
		return descriptionTextArea;
	}

	private JLabel getLoginLabel() {
		if (loginLabel == null) {
			loginLabel = new JLabel();
			loginLabel.setText(Messages.getMessage("LOGIN_LABEL"));
			loginLabel.setName("loginLabel");
		}
		return loginLabel;
	}

	/**
	 * This method initializes loginField
	 *
	 * @return the loginField
	 */
	final JTextField getLoginField() {
		if (loginField == null) {
			try {
				// Not registered as a document source for this dialog, so login edits never affect
				// OK; only focus changes re-check the auto-login button.
				loginField = new EnhancedJTextField(50, true, false);
				loginField.setName("loginTextField");
				loginField.setToolTipText(Messages.getMessage("LOGIN_TOOLTIP"));
				loginField.putClientProperty("JTextField.showClearButton", true);
				loginField.addFocusListener(credentialsListener);
				// Suggestions offered while typing come from recordManager.getRecordNames() and
				// match regardless of case.
				ListDataIntelliHints hints = new ListDataIntelliHints(loginField, recordManager.getRecordNames());
				hints.setCaseSensitive(false);
			} catch (Exception e) {
				logger.error("Error generating GUI", e);
			}
		}
		return loginField;
	}

	private JLabel getPasswordLabel() {
		if (passwordLabel == null) {
			passwordLabel = new JLabel();
			passwordLabel.setText(Messages.getMessage("PASSWORD_LABEL"));
			passwordLabel.setName("passwordLabel");
		}
		return passwordLabel;
	}

	/**
	 * This method initializes passwordField
	 *
	 * @return the passwordField
	 */
	final JTextField getPasswordField() {

		if (passwordField == null) {
			passwordField = new EnhancedJTextField(50, true, true);
			passwordField.setName("passwordTextField");
			passwordField.setBackground(Colors.getInputBackground());
			// Runs before any listener is attached, so it triggers neither a strength update nor
			// an OK check.
			passwordField.setText("");
			passwordField.setToolTipText(Messages.getMessage("PASSWORD_TOOLTIP"));
			passwordField.putClientProperty("JTextField.showClearButton", true);
			Font currentFont = passwordField.getFont();
			// Keeps the field's current point size, so only the face changes.
			Font monospacedFont = FontUtils.getCompositeFont("JetBrains Mono", Font.PLAIN, currentFont.getSize());
			passwordField.setFont(monospacedFont);
			passwordField.addFocusListener(credentialsListener);
			// Registered before the strength listener; both run on each edit.
			passwordField.getDocument().addDocumentListener(this);
			passwordField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {

				@Override
				public final void removeUpdate(javax.swing.event.DocumentEvent de) {
					logger.debug("inside removeUpdate()");
					updatePasswordStrength();
				}

				@Override
				public final void insertUpdate(javax.swing.event.DocumentEvent de) {
					logger.debug("inside insertUpdate()");
					updatePasswordStrength();
				}

				@Override
				public final void changedUpdate(javax.swing.event.DocumentEvent de) {
					logger.debug("inside changeUpdate()");
				}
			});
		}
		return passwordField;
	}

	private JLabel getPasswordStrengthLabel() {
		if (passwordStrengthLabel == null) {
			passwordStrengthLabel = new JLabel(Messages.getMessage("PASSWORD_STRENGTH_LABEL"));
			passwordStrengthLabel.setName("passwordStrengthLabel");
		}
		return passwordStrengthLabel;
	}

	/**
	 * Starts at 0 with the VERY_WEAK label, matching an empty password before any edit;
	 * updatePasswordStrength() replaces the value, text, colour and UI.
	 */
	private JProgressBar getPasswordStrengthBar() {
		if (passwordStrengthBar == null) {
			passwordStrengthBar = new JProgressBar();
			passwordStrengthBar.setBorder(new LineBorder(new Color(0, 0, 0)));
			String initialString = String.format("%s (%s)", 0, PasswordStrengthLevel.VERY_WEAK.getLabel());
			passwordStrengthBar.setString(initialString);
			passwordStrengthBar.setStringPainted(true);
			passwordStrengthBar.setValue(0);
			passwordStrengthBar.setName("passwordStrengthProgressBar");
		}
		return passwordStrengthBar;
	}

	/**
	 * This method initializes generateButton
	 *
	 * @return the generateButton
	 */
	private JButton getGenerateButton() {
		if (generateButton == null) {
			try {
				generateButton = new JButton();
				generateButton.setText(Messages.getMessage("GENERATE_BUTTON"));
				generateButton.setName("generateButton");
				// Focus leaving the button after a password is generated re-checks whether
				// auto-login can be enabled.
				generateButton.addFocusListener(credentialsListener);
				generateButton.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public final void actionPerformed(java.awt.event.ActionEvent ae) {

						logger.debug(ae);

						// The generator receives the password field both in its constructor and
						// through targetField before it is shown, centred on this dialog.
						PasswordGeneratorDialog generatorDialog = new PasswordGeneratorDialog(
								AddModifyRecordDialog.this, true, getPasswordField());
						generatorDialog.targetField = getPasswordField();

						generatorDialog.setLocationRelativeTo(generatorDialog.getParent());
						generatorDialog.setVisible(true);
					}
				});
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return generateButton;
	}

	private JLabel getAccountNumberLabel() {
		if (accountNumberLabel == null) {
			accountNumberLabel = new JLabel();
			accountNumberLabel.setText(Messages.getMessage("ACCOUNT_NUMBER_LABEL"));
			accountNumberLabel.setName("accountNumberLabel");
		}
		return accountNumberLabel;
	}

	/**
	 * This method initializes accountNumberField
	 *
	 * @return the accountNumberField
	 */
	private JTextField getAccountNumberField() {
		if (accountNumberField == null) {
			try {
				accountNumberField = new EnhancedJTextField(30, true);
				accountNumberField.setName("accountNumberTextField");
				accountNumberField.setToolTipText(Messages.getMessage("ACCOUNT_NUMBER_TOOLTIP"));
				accountNumberField.putClientProperty("JTextField.showClearButton", true);
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}

		}
		return accountNumberField;
	}

	private JLabel getUrlLabel() {
		if (this.urlLabel == null) {
			this.urlLabel = new JLabel();
			this.urlLabel.setText(Messages.getMessage("URL_LABEL"));
			this.urlLabel.setName("urlLabel");
		}
		return this.urlLabel;
	}

	private JLabel getAutoLoginSequenceLabel() {
		if (autoLoginSequenceLabel == null) {
			autoLoginSequenceLabel = new JLabel(Messages.getMessage("AUTO_LOGIN_SEQUENCE_LABEL"));
			autoLoginSequenceLabel.setName("autoLoginSequenceLabel");
		}
		return autoLoginSequenceLabel;
	}

	/**
	 * Read-only, disabled display of the current delay and sequence. Only loadRecord() and the
	 * designer's OK path fill it; the user never types into it.
	 */
	private EnhancedJTextField getAutoLoginSequenceField() {
		if (autoLoginSequenceField == null) {
			autoLoginSequenceField = new EnhancedJTextField();
			autoLoginSequenceField.setEditable(false);
			autoLoginSequenceField.setEnabled(false);
			autoLoginSequenceField.setRightClickFunctionality(true);
			autoLoginSequenceField.setName("autoLoginSequenceTextField");
		}
		return autoLoginSequenceField;
	}

	/**
	 * This method initializes urlField
	 *
	 * @return the urlField
	 */
	final JTextField getUrlField() {
		if (urlField == null) {
			try {
				urlField = new EnhancedJTextField(320, true);
				urlField.setName("urlTextField");
				urlField.setToolTipText(Messages.getMessage("URL_TOOLTIP"));
				urlField.putClientProperty("JTextField.showClearButton", true);
				// URL focus changes feed the same auto-login check as login and password.
				urlField.addFocusListener(credentialsListener);
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}
		return urlField;
	}

	/**
	 * This method initializes autoLoginButton
	 *
	 * @return the autoLoginButton
	 */
	final JButton getAutoLoginButton() {

		if (autoLoginButton == null) {
			autoLoginButton = new JButton();
			autoLoginButton.setText(Messages.getMessage("CONFIGURE_AUTOLOGIN_BUTTON"));
			autoLoginButton.setName("autoLoginButton");
			autoLoginButton.setToolTipText(Messages.getMessage("CONFIGURE_AUTOLOGIN_TOOLTIP"));
			// mode == ADD is tested first, so the null record left by the category constructor is
			// never read in ADD mode.
			if (mode == DialogMode.ADD
					|| record.getUrl() == null || record.getUrl().equals("")
					|| record.getLogin() == null || record.getLogin().equals("")
					|| record.getPassword() == null || record.getPassword().equals("")) {
				autoLoginButton.setEnabled(false);
			}

			autoLoginButton.addActionListener(ae -> {

				logger.debug(ae);

				// trigger validation of the url
				if (validateUrl()) {
					// Login, password and URL come from the current field texts, while sequence
					// and delay are the pending values rather than the saved record's.
					AutoLoginDesignerDialog autoLoginDesignerDialog = new AutoLoginDesignerDialog(
							AddModifyRecordDialog.this, getLoginField().getText(), getPasswordField().getText(),
							getUrlField().getText(), autoLoginSequence, autoLoginDelay);

					autoLoginDesignerDialog.setVisible(true);
					// Read as soon as setVisible(true) returns, which relies on the designer
					// blocking until it closes.
					int endState = autoLoginDesignerDialog.result;

					if (endState == JOptionPane.OK_OPTION) {
						logger.debug("OK pressed.");
						// Only OK commits. Sequence and delay become the pending values, written
						// into a Record only when this dialog's OK saves, and the URL field takes
						// the designer's URL.
						autoLoginSequence = autoLoginDesignerDialog.autoLoginSequence;
						autoLoginDelay = autoLoginDesignerDialog.autoLoginDelay;

						JTextField field = getUrlField();
						field.setText(autoLoginDesignerDialog.url);

						// For example, delay 10 with sequence S gives "[delay=10] [S]";
						// loadRecord() uses the same format.
						String autoLoginSequenceString = String.format("[delay=%s] [%s]", autoLoginDelay,
								autoLoginSequence);

						getAutoLoginSequenceField().setText(autoLoginSequenceString);
						getAutoLoginSequenceField().setToolTipText(autoLoginSequenceString);

					} else if (endState == JOptionPane.CANCEL_OPTION) {
						logger.debug("Cancel pressed.");
					}
				}
			});
		}
		return autoLoginButton;
	}

	private JLabel getEmailLabel() {
		if (emailLabel == null) {
			emailLabel = new JLabel();
			emailLabel.setText(Messages.getMessage("EMAIL_LABEL"));
			emailLabel.setName("emailLabel");
		}
		return emailLabel;
	}

	/**
	 * This method initializes emailField
	 *
	 * @return the emailField
	 */
	private JTextField getEmailField() {
		if (emailField == null) {
			try {
				emailField = new EnhancedJTextField(320, true);
				emailField.setName("emailTextField");
				emailField.setToolTipText(Messages.getMessage("EMAIL_TOOLTIP"));
				emailField.putClientProperty("JTextField.showClearButton", true);
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}
		return emailField;
	}

	private JLabel getNotesLabel() {
		if (notesLabel == null) {
			notesLabel = new JLabel();
			notesLabel.setName("notesLabel");
			notesLabel.setText(Messages.getMessage("NOTES_LABEL"));
		}
		return notesLabel;
	}

	/**
	 * This method initializes notesScrollPane
	 *
	 * @return the notesScrollPane
	 */
	private JScrollPane getNotesScrollPane() {
		try {
			if (notesScrollPane == null) {
				notesScrollPane = new JScrollPane();
				notesScrollPane.setViewportView(getNotesTextArea());
				notesScrollPane.setName("notesScrollPane");
			}
		} catch (Throwable e) {
			logger.error("Error generating GUI", e);
		}
		return notesScrollPane;
	}

	/**
	 * This method initializes notesTextArea
	 *
	 * @return the notesTextArea
	 */
	final JTextArea getNotesTextArea() {
		try {
			if (notesTextArea == null) {
				RightClickHandler rightClickHandler = new RightClickHandler();
				TextLimiter textLimiter = new TextLimiter(250, false);
				notesTextArea = new JTextArea();
				notesTextArea.setName("notesTextArea");
				notesTextArea.setRows(3);
				notesTextArea.addMouseListener(rightClickHandler);
				notesTextArea.setToolTipText(Messages.getMessage("NOTES_TOOLTIP"));
				notesTextArea.setLineWrap(true);
				notesTextArea.setWrapStyleWord(true);
				// Reads nameField directly instead of calling getNameField(), so the name field
				// must already exist. Both loadRecord() and getInputPanel() create it before
				// reaching this getter.
				notesTextArea.setFont(nameField.getFont());
				notesTextArea.setDocument(textLimiter);
				// The same Tab handling as the description area: Tab and Shift+Tab are consumed
				// and move focus instead of inserting a tab.
				notesTextArea.addKeyListener(new java.awt.event.KeyListener() {
					@Override
					public final void keyPressed(java.awt.event.KeyEvent ke) {

						int keyCode = ke.getKeyCode();
						boolean isShiftDown = ke.isShiftDown();

						logger.debug("key code: {}", keyCode);
						logger.debug("is shift down: {}", isShiftDown);

						if (!isShiftDown && (keyCode == java.awt.event.KeyEvent.VK_TAB)) {
							logger.debug("Tab key pressed; so transferring focus");
							ke.consume();
							getNotesTextArea().transferFocus();

						} else if (isShiftDown && (keyCode == java.awt.event.KeyEvent.VK_TAB)) {
							logger.debug("Shift + Tab key pressed; so transferring focus");
							ke.consume();
							getNotesTextArea().transferFocusBackward();
						}
					}

					@Override
					public final void keyReleased(java.awt.event.KeyEvent ke) {
					}

					@Override
					public final void keyTyped(java.awt.event.KeyEvent ke) {
					}
				});
			}
		} catch (Throwable e) {
			logger.error("Error generating GUI", e);
		}
		return notesTextArea;
	}

	private JLabel getSecurityQuestionLabel() {
		if (securityQuestionLabel == null) {
			securityQuestionLabel = new JLabel();
			securityQuestionLabel.setName("securityQuestionLabel");
			securityQuestionLabel.setText(Messages.getMessage("SECURITY_QUESTION_LABEL"));
		}
		return securityQuestionLabel;
	}

	/**
	 * This method initializes securityQuestionScrollPane
	 *
	 * @return the securityQuestionScrollPane
	 */
	private JScrollPane getSecurityQuestionScrollPane() {
		try {
			if (securityQuestionScrollPane == null) {
				securityQuestionScrollPane = new JScrollPane();
				securityQuestionScrollPane.setName("securityQuestionScrollPane");
				securityQuestionScrollPane.setViewportView(getSecurityQuestionTextArea());
			}
		} catch (Throwable e) {
			logger.error("Error generating GUI", e);
		}
		return securityQuestionScrollPane;
	}

	/**
	 * This method initializes securityQuestionTextArea
	 *
	 * @return the securityQuestionTextArea
	 */
	final JTextArea getSecurityQuestionTextArea() {
		try {
			if (securityQuestionTextArea == null) {
				RightClickHandler rightClickHandler = new RightClickHandler();
				TextLimiter textLimiter = new TextLimiter(150, false);
				securityQuestionTextArea = new JTextArea();
				securityQuestionTextArea.setFont(getNameField().getFont());
				securityQuestionTextArea.addMouseListener(rightClickHandler);
				securityQuestionTextArea.setName("securityQuestionTextArea");
				securityQuestionTextArea.setRows(2);
				securityQuestionTextArea.setToolTipText(Messages.getMessage("SECURITY_QUESTION_TOOLTIP"));
				securityQuestionTextArea.setLineWrap(true);
				securityQuestionTextArea.setWrapStyleWord(true);
				securityQuestionTextArea.setDocument(textLimiter);
				// Tab and Shift+Tab move focus out of the area, as in the other text areas.
				securityQuestionTextArea.addKeyListener(new java.awt.event.KeyListener() {
					@Override
					public final void keyPressed(java.awt.event.KeyEvent ke) {

						int keyCode = ke.getKeyCode();
						boolean isShiftDown = ke.isShiftDown();

						logger.debug("key code: {}", keyCode);
						logger.debug("is shift down: {}", isShiftDown);

						if (!isShiftDown && (keyCode == java.awt.event.KeyEvent.VK_TAB)) {
							logger.debug("Tab key pressed; so transferring focus");
							ke.consume();
							getSecurityQuestionTextArea().transferFocus();

						} else if (isShiftDown && (keyCode == java.awt.event.KeyEvent.VK_TAB)) {
							logger.debug("Shift + Tab key pressed; so transferring focus");
							ke.consume();
							getSecurityQuestionTextArea().transferFocusBackward();
						}
					}

					@Override
					public final void keyReleased(java.awt.event.KeyEvent ke) {
					}

					@Override
					public final void keyTyped(java.awt.event.KeyEvent ke) {
					}
				});
			}
		} catch (Throwable e) {
			logger.error("Error generating GUI", e);
		}
		return securityQuestionTextArea;
	}

	private JLabel getSecurityQuestionAnswerLabel() {
		if (securityQuestionAnswerLabel == null) {
			securityQuestionAnswerLabel = new JLabel();
			securityQuestionAnswerLabel.setName("securityQuestionAnswerLabel");
			securityQuestionAnswerLabel.setText(Messages.getMessage("SECURITY_QUESTION_ANSWER_LABEL"));
		}
		return securityQuestionAnswerLabel;
	}

	private JTextField getSecurityQuestionAnswerField() {
		try {
			if (securityQuestionAnswerField == null) {
				securityQuestionAnswerField = new EnhancedJTextField(50, true);
				securityQuestionAnswerField.setName("securityQuestionAnswerTextField");
				securityQuestionAnswerField.setToolTipText(Messages.getMessage("SECURITY_QUESTION_ANSWER_TOOLTIP"));
				securityQuestionAnswerField.putClientProperty("JTextField.showClearButton", true);
			}

		} catch (Throwable e) {
			logger.error("Error generating GUI", e);
		}

		return securityQuestionAnswerField;
	}

	private JLabel getExpiryLabel() {
		if (expiryLabel == null) {
			expiryLabel = new JLabel();
			expiryLabel.setText(Messages.getMessage("EXPIRY_LABEL"));
			expiryLabel.setName("expiryLabel");
		}
		return expiryLabel;
	}

	/**
	 * Builds a date picker whose colours are sampled from freshly made default panel, button, text
	 * field and label instances, so the calendar follows the current look and feel. Empty dates
	 * are allowed, only dates from tomorrow on are selectable, and the picker starts disabled to
	 * match the initially ticked no-expiry box.
	 */
	private DatePicker getExpiryPicker() {
		if (expiryPicker == null) {
			// temporary components used to get colors for the settings
			JPanel tempSamplePanel = new JPanel();
			JButton tempSampleButton = new JButton();
			JTextField tempSampleTextField = new JTextField();
			JLabel tempLabel;

			Color jPanelBackgroundColor = tempSamplePanel.getBackground();
			Color jButtonBackgroundColor = tempSampleButton.getBackground();
			Color jTextFieldBackgroundColor = tempSampleTextField.getBackground();
			Color jLabelForegroundColor;
			Color jTextFieldForegroundColor = tempSampleTextField.getForeground();

			// A second, disabled text field supplies the disabled background used for vetoed
			// calendar days and for the disabled text field.
			tempSampleTextField = new JTextField();
			tempSampleTextField.setEnabled(false);

			Color disabledJTextFieldBackgroundColour = tempSampleTextField.getBackground();
			tempLabel = new JLabel();
			jLabelForegroundColor = tempLabel.getForeground();
			Font jLabelFont = tempLabel.getFont();

			// Create date picker settings and set the palette, then
			// create the Date Picker.
			DatePickerSettings expiryDatePickerSettings = new DatePickerSettings();
			expiryPicker = new DatePicker(expiryDatePickerSettings);
			expiryPicker.getSettings().setAllowEmptyDates(true);
			expiryPicker.getSettings().setVisibleTodayButton(false);

			// The limits are fixed from LocalDate.now() when the picker is created;
			// validateExpiry() compares against LocalDate.now() again at OK time.
			expiryPicker.getSettings().setDateRangeLimits(LocalDate.now().plus(Period.ofDays(1)), LocalDate.MAX);

			expiryPicker.getSettings().setColor(DateArea.BackgroundOverallCalendarPanel, jPanelBackgroundColor);
			expiryPicker.getSettings().setColor(DateArea.BackgroundTodayLabel, jPanelBackgroundColor);
			expiryPicker.getSettings().setColor(DateArea.BackgroundMonthAndYearMenuLabels, jPanelBackgroundColor);
			expiryPicker.getSettings().setColor(DateArea.BackgroundClearLabel, jPanelBackgroundColor);
			expiryPicker.getSettings().setColor(DateArea.BackgroundCalendarPanelLabelsOnHover, jButtonBackgroundColor);
			expiryPicker.getSettings().setColorBackgroundWeekdayLabels(jPanelBackgroundColor, true);
			expiryPicker.getSettings().setColor(DateArea.CalendarTextWeekdays, jLabelForegroundColor);
			expiryPicker.getSettings().setColor(DateArea.CalendarBackgroundVetoedDates,
					disabledJTextFieldBackgroundColour);
			expiryPicker.getSettings().setColor(DateArea.CalendarBackgroundNormalDates, jPanelBackgroundColor);
			expiryPicker.getSettings().setColor(DateArea.CalendarDefaultBackgroundHighlightedDates,
					jPanelBackgroundColor);
			expiryPicker.getSettings().setColor(DateArea.CalendarBackgroundSelectedDate, jButtonBackgroundColor);
			expiryPicker.getSettings().setColor(DateArea.CalendarTextNormalDates, jLabelForegroundColor);

			// Sundays get the alert colour as text on the panel background; every other day
			// returns null and keeps the normal-date colours.
			expiryPicker.getSettings().setHighlightPolicy(date -> {
				if (date.getDayOfWeek() == DayOfWeek.SUNDAY) {
					return new HighlightInformation(jPanelBackgroundColor, Colors.getAlertColor());
				} else {
					return null;
				}
			});

			// Get the date format from settings
			DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(Settings.getInstance().getDateFormat()
					.toLocalizedPattern());
			expiryPicker.getSettings().setFormatForDatesCommonEra(dateTimeFormatter);

			// Set the text field background colours
			expiryPicker.getSettings().setColor(DateArea.TextFieldBackgroundValidDate, jTextFieldBackgroundColor);
			expiryPicker.getSettings().setColor(DateArea.TextFieldBackgroundInvalidDate, jTextFieldBackgroundColor);
			expiryPicker.getSettings().setColor(DateArea.TextFieldBackgroundVetoedDate, jTextFieldBackgroundColor);
			expiryPicker.getSettings().setColor(DateArea.TextFieldBackgroundDisabled,
					disabledJTextFieldBackgroundColour);

			// Set the text field text colours.
			expiryPicker.getSettings().setColor(DateArea.DatePickerTextValidDate, jTextFieldForegroundColor);
			// A vetoed date typed into the field shows in the label font and the alert colour.
			expiryPicker.getSettings().setFontVetoedDate(jLabelFont);
			expiryPicker.getSettings().setColor(DateArea.DatePickerTextVetoedDate, Colors.getAlertColor());

			// Set the DatePicker background and foreground colours.
			expiryPicker.getComponentDateTextField().setBackground(jTextFieldBackgroundColor);
			expiryPicker.getComponentDateTextField().setForeground(jTextFieldForegroundColor);

			// Icon-only toggle button; the tooltip carries the text instead.
			expiryPicker.getComponentToggleCalendarButton().setIcon(Icons.getCalendarIcon());
			expiryPicker.getComponentToggleCalendarButton().setText("");
			expiryPicker.getComponentToggleCalendarButton().setToolTipText(Messages.getMessage("EXPIRY_TOOLTIP"));

			expiryPicker.addDateChangeListener(event -> logger.debug("Date Changed to: {}", event.getNewDate()));

			// Stays disabled while the no-expiry box is ticked; the checkbox listener and
			// loadRecord() enable it.
			expiryPicker.setEnabled(false);
		}
		return expiryPicker;
	}

	/**
	 * This method initializes okButton
	 *
	 * @return the okButton
	 */
	private JButton getOkButton() {

		// Starts enabled only in MODIFY, where loadRecord() has filled the fields. In ADD it waits
		// for the document callbacks to see both a name and a password.
		if (okButton == null) {
			try {
				okButton = new JButton();
				okButton.setEnabled(mode == DialogMode.MODIFY);
				okButton.setName("okButton");
				okButton.setText(Messages.getMessage("OK_BUTTON"));
				// KeyStroke.getKeyStroke returns null for a string it cannot parse; getKeyCode()
				// then throws, and the catch below only logs it.
				int keyCode = KeyStroke.getKeyStroke(Messages.getMessage("OK_MNEMONIC")).getKeyCode();
				okButton.setMnemonic(keyCode);
				// Runs the validators in a fixed order and stops at the first that fails, each
				// having already warned the user and focused its field. validateUrl() and
				// validateEmail() trim, and the URL check may prefix its field, so the saved
				// values are the normalized texts.
				okButton.addActionListener(ae -> {

					logger.debug(ae);

					try {
						// validate name
						boolean validName = validateName();
						if (!validName) {
							return;
						}

						// validate password
						boolean validPassword = validatePassword();
						if (!validPassword) {
							return;
						}

						// validate expiry date
						boolean validExpiry = validateExpiry();
						if (!validExpiry) {
							return;
						}

						// validate and fix url
						boolean validUrl = validateUrl();
						if (!validUrl) {
							return;
						}

						// validate email
						boolean validEmail = validateEmail();
						if (!validEmail) {
							return;
						}

						// validate security question
						boolean validSecurityQuestion = validateSecurityQuestion();
						if (!validSecurityQuestion) {
							return;
						}

						// saveNewRecord() handles its own save errors. saveModifiedRecord()
						// rethrows them to the catch below, which shows the exception's localized
						// message and keeps the dialog open.
						if (mode == DialogMode.ADD) {
							saveNewRecord();
						} else if (mode == DialogMode.MODIFY) {
							saveModifiedRecord();
						}

					} catch (PasswordManagerException pwme) {
						logger.error("Error Updating the record.", pwme);
						JOptionPane.showMessageDialog(AddModifyRecordDialog.this, pwme.getLocalizedMessage(),
								Messages.getMessage("ERROR_MESSAGE_TITLE"), JOptionPane.ERROR_MESSAGE);
					}

				});
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}
		return okButton;
	}

	/**
	 * This method initializes cancelButton
	 *
	 * @return the cancelButton
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			try {
				cancelButton = new JButton();
				cancelButton.setName("cancelButton");
				cancelButton.setText(Messages.getMessage("CANCEL_BUTTON"));
				int keyCode = KeyStroke.getKeyStroke(Messages.getMessage("CANCEL_MNEMONIC")).getKeyCode();
				cancelButton.setMnemonic(keyCode);
				// Disposes without saving, discarding field edits and any pending auto-login
				// values.
				cancelButton.addActionListener(ae -> {

					logger.debug(ae);

					AddModifyRecordDialog.this.dispose();
				});
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}
		return cancelButton;
	}

	/**
	 * This method initializes noExpiryCheckBox
	 *
	 * @return the noExpiryCheckBox
	 */
	private JCheckBox getNoExpiryCheckBox() {

		// Starts ticked, meaning no expiry. Its action listener fires only for user clicks, not
		// for setSelected(), which is why loadRecord() sets the picker's enabled state itself.
		if (noExpiryCheckBox == null) {
			try {
				noExpiryCheckBox = new JCheckBox();
				noExpiryCheckBox.setName("noExpiryCheckBox");
				noExpiryCheckBox.setText(Messages.getMessage("NO_EXPIRY_CHECKBOX_LABEL"));
				noExpiryCheckBox.setSelected(true);
				noExpiryCheckBox.addActionListener(ae -> {

					logger.debug("noExpiryCheckBox clicked: {}", ae);
					JCheckBox jCheckBox = (JCheckBox) ae.getSource();
					// The picker is enabled exactly when the box is unticked, that is, when a date
					// is wanted.
					getExpiryPicker().setEnabled(!jCheckBox.isSelected());
					// if we are enabling the expiryPicker set its date to
					// tomorrow if it's currently empty
					if (!jCheckBox.isSelected() && getExpiryPicker().getDate() == null) {
						logger.debug("Setting default date");
						getExpiryPicker().setDate(LocalDate.now().plusDays(1));
					}
				});
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return noExpiryCheckBox;
	}

	/**
	 * Copies each record field into its widget, creating widgets through their getters as needed.
	 * Setting the password text fires its document listeners, so the strength bar and OK state
	 * reflect the loaded password. The record's auto-login values become the pending ones at the
	 * end.
	 */
	private void loadRecord() throws PasswordManagerException {
		// This is the first step, so when getCategory throws PasswordManagerException nothing has
		// been filled; initialize() reports the error.
		Category parentCategory = recordManager.getCategory(record);
		getNameField().setText(record.getName());
		getCategoryComboBox().setSelectedItem(parentCategory);
		getDescriptionTextArea().setText(record.getDescription());
		getLoginField().setText(record.getLogin());
		getPasswordField().setText(record.getPassword());
		getAccountNumberField().setText(record.getAccountNumber());
		getUrlField().setText(record.getUrl());
		// The read-only sequence field is filled only when the record has a sequence; otherwise it
		// stays empty.
		if (record.hasAutoLoginSequence()) {
			String autoLoginSequenceString = String.format("[delay=%s] [%s]", record.getAutoLoginDelay(),
					record.getAutoLoginSequence());
			getAutoLoginSequenceField().setText(autoLoginSequenceString);
			getAutoLoginSequenceField().setToolTipText(autoLoginSequenceString);
		}
		getEmailField().setText(record.getEmail());
		getNotesTextArea().setText(record.getNotes());
		getSecurityQuestionTextArea().setText(record.getSecurityQuestion());
		getSecurityQuestionAnswerField().setText(record.getSecurityAnswer());
		logger.debug("Expiry: {}", record.getExpiryDate());
		if (record.getExpiryDate() == null) {
			// setSelected does not fire the checkbox's action listener, so the picker's enabled
			// state is set here by hand in both branches.
			getNoExpiryCheckBox().setSelected(true);
			getExpiryPicker().setEnabled(false);
		} else {
			getNoExpiryCheckBox().setSelected(false);
			getExpiryPicker().setEnabled(true);
			// The record's java.util.Date goes through the picker's converter in the system
			// default time zone; saving converts back the same way.
			getExpiryPicker().convert().setDateWithDefaultZone(record.getExpiryDate());
		}

		autoLoginDelay = record.getAutoLoginDelay();
		autoLoginSequence = record.getAutoLoginSequence();
	}

	/**
	 * Re-scores the current password text and pushes the score, a "score (label)" string, the
	 * colour and a new PasswordStrengthBarUI for the level into the bar, replacing the UI on every
	 * call. A JProgressBar created with no arguments spans 0 to 100, so a score outside that range
	 * is clamped on the bar while the text still shows it raw.
	 */
	final void updatePasswordStrength() {
		logger.debug("inside handlePasswordChanged()");
		passwordStrengthMeter.setPassword(getPasswordField().getText());
		getPasswordStrengthBar().setValue(passwordStrengthMeter.getScore());
		String text = String.format("%s (%s)", passwordStrengthMeter.getScore(), passwordStrengthMeter.getLabel());
		getPasswordStrengthBar().setString(text);
		getPasswordStrengthBar().setForeground(passwordStrengthMeter.getColor());
		getPasswordStrengthBar().setUI(new PasswordStrengthBarUI(passwordStrengthMeter.getLevel()));
	}

	/**
	 * Rejects an empty name, then one containing a double quote, then a name already used by
	 * another record; each rejection warns, focuses the field and selects its text.
	 * findRecordByName() runs only when the first two checks pass, and its
	 * PasswordManagerException propagates to the OK listener.
	 */
	private boolean validateName() throws PasswordManagerException {
		boolean valid = true;
		String searchRecordName = getNameField().getText();
		// The name is not trimmed, so a name made only of spaces passes this check.
		if (getNameField().getText().equals("")) {
			valid = false;
			JOptionPane.showMessageDialog(this, Messages.getMessage("BLANK_NAME_WARNING_MESSAGE"),
					Messages.getMessage("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
			getNameField().requestFocusInWindow();
			getNameField().selectAll();
		}

		if (getNameField().getText().contains("\"")) {
			JOptionPane.showMessageDialog(this, Messages.getMessage("NAME_QUOTE_WARNING_MESSAGE"),
					Messages.getMessage("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
			getNameField().requestFocusInWindow();
			getNameField().selectAll();
			valid = false;
		}

		if (valid) {
			// In MODIFY, an unchanged name skips the lookup. For example, editing a record under
			// its original name passes, while renaming it to another record's name fails. In ADD,
			// originalName is null, so every name goes through findRecordByName().
			if ((originalName != null && mode == DialogMode.MODIFY
					&& getNameField().getText().equals(originalName))
					|| recordManager.findRecordByName(searchRecordName) == null) {
				valid = true;
			} else {
				JOptionPane.showMessageDialog(this,
						String.format(Messages.getMessage("DUPLICATE_NAME_WARNING_MESSAGE"), searchRecordName),
						Messages.getMessage("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
				valid = false;
				getNameField().requestFocus();
				getNameField().selectAll();
			}
		}
		return valid;
	}

	/**
	 * Only emptiness is checked; the strength score never blocks saving.
	 */
	private boolean validatePassword() {
		boolean valid;
		if (getPasswordField().getText().equals("")) {
			valid = false;
			JOptionPane.showMessageDialog(this, Messages.getMessage("BLANK_PASSWORD_WARNING_MESSAGE"),
					Messages.getMessage("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
			getPasswordField().requestFocusInWindow();
			getPasswordField().selectAll();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Trims the field in place first. Empty text is valid; otherwise the whole text must match one
	 * or more of letters, digits and ._%+-, then an @, a domain of letters, digits, dots and
	 * hyphens, a dot and at least two letters, all ignoring case.
	 */
	private boolean validateEmail() {
		getEmailField().setText(getEmailField().getText().trim());
		String text = getEmailField().getText();
		boolean valid;
		if (text.length() == 0) {
			valid = true;
		} else {
			// matches() requires the entire string to fit the pattern, so a domain without a dot,
			// or with a one-letter last label, fails.
			Pattern pattern = Pattern.compile("[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(text);
			valid = matcher.matches();
		}

		if (!valid) {
			JOptionPane.showMessageDialog(this, Messages.getMessage("INVALID_EMAIL_WARNING_MESSAGE"),
					Messages.getMessage("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
			getEmailField().requestFocusInWindow();
			getEmailField().selectAll();
		}
		return valid;
	}

	/**
	 * Trims the field in place; empty text is valid. If java.net.URI accepts the possibly prefixed
	 * text, it is written back to the field, so the save or the auto-login designer sees that
	 * form. A URISyntaxException shows the parser's message in a warning and focuses the field.
	 */
	private boolean validateUrl() {
		getUrlField().setText(getUrlField().getText().trim());
		String text = getUrlField().getText();
		logger.debug("URL text entered: {}", text);
		boolean valid;
		if (text.length() == 0) {
			valid = true;
		} else {
			String uriText;
			if (!text.toLowerCase().startsWith("http://") && !text.toLowerCase().startsWith("https://")) {
				uriText = "http://" + text;
			} else {
				uriText = text;
			}
			logger.debug("Converted URI text: {}", uriText);
			try {
				// The URI is built only to test the syntax; the instance is discarded.
				new URI(uriText);
				getUrlField().setText(uriText);
				logger.debug("URL text field set to: {}", uriText);
				valid = true;
			} catch (URISyntaxException e) {
				valid = false;
				logger.error("Invalid URI - {}", uriText, e);
				JOptionPane.showMessageDialog(this,
						String.format(Messages.getMessage("INVALID_URL_WARNING_MESSAGE"), e.getLocalizedMessage()),
						Messages.getMessage("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);

				getUrlField().requestFocusInWindow();
				getUrlField().selectAll();
			}
		}
		return valid;
	}

	/**
	 * An answer is required only when a question is present, so an answer without a question
	 * passes. Neither text is trimmed, so whitespace counts as content.
	 */
	private boolean validateSecurityQuestion() {
		boolean valid = true;
		String securityQuestionText = getSecurityQuestionTextArea().getText();
		String securityQuestionAnswerText = getSecurityQuestionAnswerField().getText();

		if (securityQuestionText.length() > 0) {
			valid = securityQuestionAnswerText.length() > 0;
		}

		if (!valid) {
			JOptionPane.showMessageDialog(this, Messages.getMessage("SECURITY_QUESTION_ANSWER_WARNING_MESSAGE"),
					Messages.getMessage("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);

			getSecurityQuestionAnswerField().requestFocusInWindow();
			getSecurityQuestionAnswerField().selectAll();
		}
		return valid;
	}

	/**
	 * A ticked no-expiry box always passes. Otherwise the picker must hold a date strictly after
	 * today: today's own date fails with the future-date warning, and an empty picker (getDate()
	 * null) fails with the select-a-valid-date warning.
	 */
	private boolean validateExpiry() {
		boolean valid;
		if (getNoExpiryCheckBox().isSelected()) {
			valid = true;
		} else {
			// get the selected Date from the date picker
			LocalDate selectedExpiryDate = getExpiryPicker().getDate();
			if (selectedExpiryDate != null) {
				logger.debug("selected expiry date: {}", selectedExpiryDate);
				// now is only logged; the comparison uses LocalDate.now().
				Date now = new Date();
				logger.debug("now: {}", Long.toString(now.getTime()));
				if (selectedExpiryDate.isAfter(LocalDate.now())) {
					valid = true;
				} else {
					valid = false;
					JOptionPane.showMessageDialog(this,
							Messages.getMessage("SELECT_FUTURE_EXPIRY_WARNING_MESSAGE"),
							Messages.getMessage("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
					getExpiryPicker().requestFocusInWindow();
				}
			} else {
				valid = false;
				JOptionPane.showMessageDialog(this, Messages.getMessage("SELECT_VALID_DATE_WARNING_MESSAGE"),
						Messages.getMessage("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
				getExpiryPicker().requestFocusInWindow();
			}
		}
		return valid;
	}

	/**
	 * Builds a Record from the widget values, saves it through recordManager, then adds it to the
	 * main window and closes. Creation and modification dates share one Date instance. A save
	 * failure shows an error and leaves the dialog open for another attempt, since addRecord runs
	 * only after a successful save.
	 */
	private void saveNewRecord() {
		// Casts the combo selection to Category; the record stores the category's name, not its
		// display name.
		Category selectedCategory = (Category) this.getCategoryComboBox().getSelectedItem();
		String recordTypeName = selectedCategory.getName();
		Record record = new Record();
		Date now = new Date();
		record.setCreationDate(now);
		record.setModificationDate(now);
		record.setCategoryName(recordTypeName);
		record.setName(getNameField().getText());
		record.setDescription(getDescriptionTextArea().getText());
		// Reads loginField directly; it exists because getInputPanel() created it during
		// initialize().
		record.setLogin(loginField.getText());
		record.setPassword(getPasswordField().getText());
		record.setAccountNumber(getAccountNumberField().getText());
		record.setUrl(getUrlField().getText());
		record.setEmail(getEmailField().getText());
		record.setNotes(getNotesTextArea().getText());
		record.setSecurityQuestion(getSecurityQuestionTextArea().getText());
		record.setSecurityAnswer(getSecurityQuestionAnswerField().getText());
		// A ticked no-expiry box stores null, whatever date the picker still holds.
		if (getNoExpiryCheckBox().isSelected()) {
			record.setExpiryDate(null);
		} else {
			record.setExpiryDate(getExpiryPicker().convert().getDateWithDefaultZone());
		}

		record.setAutoLoginDelay(autoLoginDelay);
		record.setAutoLoginSequence(autoLoginSequence);

		try {
			recordManager.saveRecord(record);
			// The wait cursor covers only the controller update, after the record is already
			// saved.
			AddModifyRecordDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			mainWindowController.addRecord(record);
			AddModifyRecordDialog.this.setCursor(Cursor.getDefaultCursor());
			this.setVisible(false);
			this.dispose();
		} catch (PasswordManagerException exception) {
			JOptionPane.showMessageDialog(this, Messages.getMessage("ERROR_ADDING_RECORD_MESSAGE"),
					Messages.getMessage("ERROR_MESSAGE_TITLE"), JOptionPane.ERROR_MESSAGE);
			logger.error("Error adding Record", exception);
		}
	}

	/**
	 * Removes the old record, builds a replacement that keeps the old creation date with a fresh
	 * modification date, and saves it. If that save throws, the old record is saved again and
	 * restored to the record field, and the exception is rethrown so the OK listener reports it
	 * while the dialog stays open. On success, a rename updates the name list, the main window
	 * swaps old for new, and the dialog closes.
	 */
	private void saveModifiedRecord() throws PasswordManagerException {
		// Removal happens before the new record is saved; the rollback below puts oldRecord back
		// by saving it again.
		recordManager.removeRecord(record);
		Record oldRecord = record;
		record = new Record();
		Category selectedCategory = (Category) this.getCategoryComboBox().getSelectedItem();
		logger.debug("selected Category: {}", selectedCategory.getDisplayName());
		String recordTypeName = selectedCategory.getName();
		record.setCreationDate(oldRecord.getCreationDate());
		record.setModificationDate(new Date());
		record.setCategoryName(recordTypeName);
		record.setName(getNameField().getText());
		record.setDescription(getDescriptionTextArea().getText());
		record.setLogin(getLoginField().getText());
		record.setPassword(getPasswordField().getText());
		record.setAccountNumber(getAccountNumberField().getText());
		record.setUrl(getUrlField().getText());
		record.setEmail(getEmailField().getText());
		record.setNotes(getNotesTextArea().getText());
		record.setSecurityQuestion(getSecurityQuestionTextArea().getText());
		record.setSecurityAnswer(getSecurityQuestionAnswerField().getText());
		if (getNoExpiryCheckBox().isSelected()) {
			record.setExpiryDate(null);
		} else {
			record.setExpiryDate(getExpiryPicker().convert().getDateWithDefaultZone());
		}
		record.setAutoLoginDelay(autoLoginDelay);
		record.setAutoLoginSequence(autoLoginSequence);

		try {
			recordManager.saveRecord(record);
		} catch (PasswordManagerException pwme) {
			// Restoring the field makes a retry start again from the original record and its
			// creation date.
			record = oldRecord;
			recordManager.saveRecord(oldRecord);
			throw pwme;
		}

		// if the modified record has a new name we need to fix up the dictionary
		if (recordManager.hasName(oldRecord.getName()) && !oldRecord.getName().equals(record.getName())) {
			recordManager.removeName(oldRecord.getName());
			recordManager.addName(record.getName());
		}

		// The wait cursor covers only the controller update, as in saveNewRecord().
		AddModifyRecordDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		mainWindowController.replaceRecord(oldRecord, record);
		AddModifyRecordDialog.this.setCursor(Cursor.getDefaultCursor());
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Re-evaluates the auto-login button on every focus gain or loss of the components it is
	 * attached to. It enables the button only when the login, password and URL texts are all
	 * non-empty, without validating the URL.
	 */
	final class CredentialsFocusListener implements FocusListener {
		private AddModifyRecordDialog dialog;

		CredentialsFocusListener() {
			dialog = AddModifyRecordDialog.this;
		}

		@Override
		public final void focusGained(FocusEvent fe) {
			logger.debug(fe);
			updateAutoLoginButton();
		}

		@Override
		public final void focusLost(FocusEvent fe) {
			logger.debug(fe);
			updateAutoLoginButton();
		}

		private void updateAutoLoginButton() {
			String login = dialog.getLoginField().getText();
			String password = dialog.getPasswordField().getText();
			String url = dialog.getUrlField().getText();

			if (login != null && !login.equals("") && password != null && !password.equals("") && url != null
					&& !url.equals("")) {
				dialog.getAutoLoginButton().setEnabled(true);
			} else {
				dialog.getAutoLoginButton().setEnabled(false);
			}
		}
	}

	/**
	 * Keeps the default cell rendering and only sets a tooltip: a Category's description,
	 * String.valueOf for any other value, or none for null.
	 */
	final class CategoryRenderer extends DefaultListCellRenderer {
		private static long serialVersion = 1L;
		private AddModifyRecordDialog dialog;

		CategoryRenderer() {
			super();
			dialog = AddModifyRecordDialog.this;
		}

		@Override
		public final Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			JComponent comp = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);
			if (value != null) {
				if (value instanceof Category category) {
					String description = category.getDescription();
					comp.setToolTipText(description);
				} else {
					comp.setToolTipText(String.valueOf(value));
				}
			} else {
				comp.setToolTipText(null);
			}
			return comp;
		}
	}

	/**
	 * All three document events come from the name and password documents, and each one recomputes
	 * whether OK is enabled.
	 */
	@Override
	public final void insertUpdate(DocumentEvent de) {
		DialogLogger.logger.debug(de);
		this.getOkButton().setEnabled(hasRequiredFields());
	}

	@Override
	public final void removeUpdate(DocumentEvent de) {
		DialogLogger.logger.debug(de);
		this.getOkButton().setEnabled(hasRequiredFields());
	}

	@Override
	public final void changedUpdate(DocumentEvent de) {
		DialogLogger.logger.debug(de);
		this.getOkButton().setEnabled(hasRequiredFields());
	}

	/**
	 * Both texts must be non-empty but are not trimmed; for example, a one-space name with any
	 * password enables OK, leaving the rest to the validators run by OK.
	 */
	private boolean hasRequiredFields() {
		boolean valid;
		valid = !getNameField().getText().isEmpty() && !getPasswordField().getText().isEmpty();
		return valid;
	}

	/**
	 * doClick() fires the action listener only while the button is enabled, so this opens the
	 * designer only when the auto-login conditions currently hold.
	 */
	final void triggerAutoLoginDesigner() {
		getAutoLoginButton().doClick();
	}
}
