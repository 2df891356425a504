/*
 * Builds a modal Swing dialog that either creates a password repository (NEW mode) or edits the
 * name, description and master password of the controller's current repository (MODIFY mode).
 * initialize() assembles widgets that each getter creates lazily on first call. Document listeners
 * on the name, password, confirm and file fields re-run isFormComplete() to enable OK, and the
 * password field also drives the strength bar. On OK, validateName(), validatePasswords() and
 * validateFile() run in that order, then save() builds or updates the Repository and the
 * controller is told to open or persist it. In NEW mode the local and Dropbox radios, through
 * LocationListener, and losing focus on the name field rewrite the suggested path, while
 * FocusOrderPolicy fixes the Tab order over the same getters.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.customComponents.textComponents.TextLimiter;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.dropbox.DropboxHelper;
import ca.solleria.pwMinder.dropbox.DropboxMetaFile;
import ca.solleria.pwMinder.mru.MruFileList;
import ca.solleria.pwMinder.repository.FileType;
import ca.solleria.pwMinder.repository.PasswordStrength;
import ca.solleria.pwMinder.repository.Repository;
import ca.solleria.pwMinder.repository.StrengthLevel;
import ca.solleria.pwMinder.resources.NewModifyRepositoryDialogStrings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * Dialog for creating or modifying a password repository. Collects the repository name, description, password, Dropbox
 * versus local file selection, and target filepath.
 * 
 */
public final class RepositoryDialog
    extends JDialog
    implements FocusListener, DocumentListener {
	/**
	 * Package-visible logger, also used by the anonymous listeners and inner classes below.
	 */
	static final Logger LOG = LogManager.getLogger(RepositoryDialog.class);
	private static long serialVersionUID = 1989861478258603967L;
	/**
	 * Chooses which rows are built and which save path runs: NEW adds the location and file rows
	 * and file validation, MODIFY preloads fields from manager.repository and skips file checks.
	 */
	protected enum DialogMode {
		NEW,
		MODIFY
	}
	/**
	 * Defaults to NEW; the constructors that take a mode overwrite it before initialize() runs,
	 * which matters because initialize() and several getters branch on it.
	 */
	DialogMode mode = DialogMode.NEW;

	/**
	 * Set to true by the OK handler only after save() succeeds, and set to false by Cancel.
	 */
	boolean saved = false;

	/**
	 * True when the last call to save() could not apply the input values.
	 */
	private boolean saveFailed = false;

	/**
	 * Supplies the repository to edit in MODIFY mode and receives onRepositoryCreated() or
	 * saveRepository() after a successful OK.
	 */
	MainWindowController manager = null;

	/**
	 * Each widget field below starts null and is built by its getter on first call, so getters may
	 * run in any order, including from listeners during initialize().
	 */
	private JPanel inputPanel = null;
	private JLabel nameLabel = null;
	private JTextField nameField = null;
	private JLabel descriptionLabel = null;
	private JScrollPane descriptionScrollPane = null;
	private JTextArea descriptionArea = null;
	private JLabel passwordLabel = null;
	private JPasswordField passwordField = null;
	private JButton generateButton = null;
	private JLabel passwordConfirmLabel = null;
	private JPasswordField passwordConfirmField = null;
	private JLabel passwordStrengthLabel;
	private JProgressBar passwordStrengthBar;
	/**
	 * Helper class used to check the strength of the password provided for the repository.
	 */
	private PasswordStrength strengthChecker = new PasswordStrength("");

	private JLabel locationLabel;
	private ButtonGroup locationGroup;
	/**
	 * Both radios join locationGroup, which initLocationGroup() creates only in NEW mode.
	 */
	private JRadioButton localRadio;
	private JRadioButton dropboxRadio;
	private JLabel fileLabel;
	/**
	 * <p>
	 * Local file path - Instance variable so it can be accessed by LocationListener, which is set as an ActionListener
	 * on the local and Dropbox radio buttons.
	 * </p>
	 */
	EnhancedJTextField fileField;
	/**
	 * <p>
	 * Browse button - Instance variable so it can be accessed by LocationListener, which is set as an ActionListener on
	 * the local and Dropbox radio buttons.
	 * </p>
	 */
	JButton browseButton;

	private JButton okButton = null;
	private JButton cancelButton = null;
	/**
	 * In MODIFY mode this is the controller's own instance, which saveModified() changes in place;
	 * in NEW mode it stays null until saveNew() builds one and hands it to the controller.
	 */
	private Repository repository = null;
	/**
	 * One handler instance is shared by the description area and both password fields.
	 */
	private RightClickHandler rightClickHandler = new RightClickHandler();
	/**
	 * <p>
	 * Text size limiter for the repository description.
	 * </p>
	 */
	private TextLimiter descriptionLimiter = null;
	/**
	 * Used for browsing on every platform except macOS; built once and reused, so it keeps its
	 * last directory between openings.
	 */
	private JFileChooser fileChooser;
	/**
	 * Native save dialog used only on macOS; built once by getFileDialog() and reused.
	 */
	private FileDialog fileDialog;
	/**
	 * Listens for changes in the file/Dropbox radio buttons, and updates the fileField accordingly.
	 */
	private LocationListener locationListener = new LocationListener();
	/**
	 * Last repository directory - used to default the FileDialog and JFileChooser file lists.
	 */
	File repositoryDir = null;

	/**
	 * No-arg constructor.
	 */
	public RepositoryDialog() {
		// Builds the dialog with no owner, no controller and the default NEW mode.
		this.initialize();
	}

	/**
	 * Constructor without an owner.
	 * 
	 * @param mode Dialog mode
	 * @param manager Reference back to the main window controller.
	 */
	private RepositoryDialog(final DialogMode mode, final MainWindowController manager) {

		// Mode and controller are assigned before initialize() because initialize() branches on
		// the mode and MODIFY reads manager.repository.
		this.mode = mode;
		this.manager = manager;
		this.initialize();
	}

	/**
	 * Constructor - builds either a new Repository or modifies an existing Repository.
	 * 
	 * @param mode Dialog mode
	 * @param owner Owning window.
	 * @param manager Reference back to the main window controller.
	 */
	public RepositoryDialog(final DialogMode mode, final MainWindow owner, final MainWindowController manager) {
		// Passing the main window as owner makes it the parent that
		// setLocationRelativeTo(getParent()) centres on.
		super(owner);

		this.mode = mode;
		this.manager = manager;
		this.initialize();
	}

	/**
	 * @return the saved
	 */
	private boolean isSaved() {
		// True only after OK completed a save; Cancel and any failed validation or save leave it
		// false.
		return this.saved;
	}

	/**
	 * <p>
	 * Builds the dialog.
	 * </p>
	 */
	private void initialize() {

		this.setName("NewModifyRepositoryDialog");
		// NEW starts the browse directory at the platform's default directory;
		// updateSuggestedFile() and getFileDialog() build paths from it.
		if (this.mode == DialogMode.NEW) {
			this.setTitle(NewModifyRepositoryDialogStrings.lookup("DIALOG_TITLE_NEW"));
			this.setIconImage(Icons.getNewDocumentIconImage());
			this.repositoryDir = FileSystemView.getFileSystemView().getDefaultDirectory();
		}
		else if (this.mode == DialogMode.MODIFY) {
			// MODIFY prefills from the controller's repository. Each setText fires the document
			// listeners, so the OK button is created here and its enabled state, like the strength
			// bar, already reflects the loaded values before the panel is built.
			this.repository = this.manager.repository;
			this.setTitle(NewModifyRepositoryDialogStrings.lookup("DIALOG_TITLE_MODIFY"));
			this.setIconImage(Icons.getHomeEditIconImage());

			this.getNameField().setText(this.repository.getName());
			this.getDescriptionArea().setText(this.repository.getDescription());
			// Both password fields receive the stored master password, so the form is complete and
			// matching without retyping.
			this.getPasswordField().setText(new String(this.repository.getMasterPassword()));
			this.getPasswordConfirmField().setText(new String(this.repository.getMasterPassword()));
		}
		else {
			// Reached only for a mode that is neither NEW nor MODIFY, such as null; the dialog is
			// still built, with no title, icon or prefilled values.
			LOG.warn("Cannot match the dialogMode: {}", this.mode);
		}
		// Application-modal, so while the dialog is visible the other windows of the application
		// are blocked.
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Replaces the default Tab order with the fixed chain defined in FocusOrderPolicy.
		this.setFocusTraversalPolicy(new FocusOrderPolicy());

		// One column fixed at 600 pixels; row 0 grows with the input panel and row 1 holds the
		// buttons after an unrelated gap.
		MigLayout thisLayout =
		        new MigLayout("insets dialog, fillx", "[600:600, grow, fill]", "[grow, fill]unrelated[]");
		this.getContentPane().setLayout(thisLayout);
		this.getContentPane().add(this.getInputPanel(), "cell 0 0");
		// The ok and cancel tags let MigLayout order the two buttons by platform convention, and
		// sg 1 gives them the same size.
		this.getContentPane().add(this.getOkButton(), "cell 0 1, tag ok, grow 0 0, sg 1");
		this.getContentPane().add(this.getCancelButton(), "cell 0 1, tag cancel, grow 0 0, sg 1");

		// pack() must come first so the preferred size exists before centring and before it is
		// reused as the minimum size, which stops the window shrinking below its layout.
		this.pack();
		this.setLocationRelativeTo(this.getParent());
		this.setMinimumSize(this.getPreferredSize());
		// Pressing Enter triggers OK whenever the button is enabled.
		this.getRootPane().setDefaultButton(this.okButton);
	}

	/**
	 * @return the inputPanel
	 */
	private JPanel getInputPanel() {

		// Built once; the three columns hold right-aligned labels, growing fields and a
		// left-aligned column for the Generate and Browse buttons.
		if (this.inputPanel == null) {
			this.inputPanel = new JPanel();
			if (this.mode == DialogMode.NEW) {
				this.inputPanel.setBorder(DesktopUtils.createTitledBorder(NewModifyRepositoryDialogStrings.lookup("PANEL_TITLE_NEW")));
			}
			else {
				this.inputPanel.setBorder(DesktopUtils.createTitledBorder(NewModifyRepositoryDialogStrings.lookup("PANEL_TITLE_MODIFIED")));
			}
			this.inputPanel.setName("inputPanel");
			MigLayout inputPanelLayout =
			        new MigLayout("fillx", "[right][grow,fill]unrelated[left]", "[]u[grow,fill]u[]u[]u[]u[][]u[]");
			this.inputPanel.setLayout(inputPanelLayout);
			this.inputPanel.add(this.getNameLabel(), "cell 0 0");
			this.inputPanel.add(this.getNameField(), "cell 1 0");
			this.inputPanel.add(this.getDescriptionLabel(), "cell 0 1, growy 0, top");
			// The description spans the field and button columns, so it is wider than the other
			// fields.
			this.inputPanel.add(this.getDescriptionScrollPane(), "cell 1 1 2 1");
			this.inputPanel.add(this.getPasswordLabel(), "cell 0 2");
			this.inputPanel.add(this.getPasswordField(), "cell 1 2");
			// Shares size group 1 with the Browse button, so both buttons get the same width.
			this.inputPanel.add(this.getGenerateButton(), "cell 2 2, sg 1");
			this.inputPanel.add(this.getPasswordConfirmLabel(), "cell 0 3");
			this.inputPanel.add(this.getPasswordConfirmField(), "cell 1 3");
			this.inputPanel.add(this.getPasswordStrengthLabel(), "cell 0 4");
			this.inputPanel.add(this.getPasswordStrengthBar(), "cell 1 4");
			if (this.mode == DialogMode.NEW) {
				// The group is set up before the radios are added, so Local is already selected
				// when the rows first appear; MODIFY mode never adds these rows.
				this.initLocationGroup();
				this.inputPanel.add(this.getLocationLabel(), "cell 0 5");
				this.inputPanel.add(this.getLocalRadio(), "cell 1 5");
				this.inputPanel.add(this.getDropboxRadio(), "cell 1 6");
				this.inputPanel.add(this.getFileLabel(), "cell 0 7");
				this.inputPanel.add(this.getFileField(), "cell 1 7");
				this.inputPanel.add(this.getBrowseButton(), "cell 2 7, sg 1");
			}
		}
		return this.inputPanel;
	}

	/**
	 * @return the nameLabel
	 */
	private JLabel getNameLabel() {

		if (this.nameLabel == null) {
			this.nameLabel = new JLabel();
			this.nameLabel.setText(NewModifyRepositoryDialogStrings.lookup("NAME_FIELD_LABEL"));
			this.nameLabel.setName("nameLabel");
		}
		return this.nameLabel;
	}

	/**
	 * @return the nameField
	 */
	final JTextField getNameField() {

		if (this.nameField == null) {

			try {
				// The constructor arguments are passed as given; any failure while building the
				// field is logged by the catch below.
				this.nameField = new EnhancedJTextField(20, true, true);
				this.nameField.setName("nameTextField");
				this.nameField.setToolTipText(NewModifyRepositoryDialogStrings.lookup("NAME_FIELD_TOOLTIP"));
				// A look and feel that honours this client property may draw a clear button inside
				// the field.
				this.nameField.putClientProperty("JTextField.showClearButton", Boolean.TRUE);
				this.nameField.setBackground(ThemeColors.getInputBackground());
				// The dialog's focusLost() uses this registration to suggest a file path when the
				// user leaves a non-empty name.
				this.nameField.addFocusListener(this);
				// Every edit re-evaluates isFormComplete() to enable or disable OK.
				this.nameField.getDocument().addDocumentListener(this);
			}
			catch (Throwable e) {
				LOG.error("Error generating GUI", e);
			}
		}
		return this.nameField;
	}

	/**
	 * @return the descriptionLabel
	 */
	private JLabel getDescriptionLabel() {

		if (this.descriptionLabel == null) {
			this.descriptionLabel = new JLabel();
			this.descriptionLabel.setText(NewModifyRepositoryDialogStrings.lookup("DESCRIPTION_FIELD"));
			this.descriptionLabel.setName("descriptionLabel");
		}
		return this.descriptionLabel;
	}

	/**
	 * @return the descriptionScrollPane
	 */
	private JScrollPane getDescriptionScrollPane() {

		if (this.descriptionScrollPane == null) {

			try {
				this.descriptionScrollPane = new JScrollPane();
				// Calling getDescriptionArea() here builds the area if initialize() has not
				// already done so.
				this.descriptionScrollPane.setViewportView(this.getDescriptionArea());
				this.descriptionScrollPane.setName("descriptionScrollPane");
			}
			catch (Throwable e) {
				LOG.error("Error generating GUI", e);
			}
		}
		return this.descriptionScrollPane;
	}

	/**
	 * @return the descriptionArea
	 */
	final JTextArea getDescriptionArea() {

		if (this.descriptionArea == null) {

			try {
				this.descriptionArea = new JTextArea();
				// Three visible text rows before the scroll pane starts scrolling.
				this.descriptionArea.setRows(3);
				// Without this listener Tab would insert a tab character into the area; consuming
				// the key and moving focus keeps Tab navigation in line with FocusOrderPolicy.
				this.descriptionArea.addKeyListener(new KeyListener() {

					/*
					 * (non-Javadoc)
					 * 
					 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
					 */
					@Override
                    public final void keyPressed(final KeyEvent ke) {

						int keyCode = ke.getKeyCode();
						boolean isShiftDown = ke.isShiftDown();
						LOG.debug("key code: {}", keyCode);
						LOG.debug("is shift down: {}", isShiftDown);
						// Plain Tab moves forward, to the password field under FocusOrderPolicy.
						if (!isShiftDown && keyCode == KeyEvent.VK_TAB) {
							LOG.debug("Tab key pressed; so transferring focus");
							ke.consume();
							RepositoryDialog.this.getDescriptionArea().transferFocus();

						}
						else if (isShiftDown && keyCode == KeyEvent.VK_TAB) {
							LOG.debug("Shift + Tab key pressed; so transferring focus");
							ke.consume();
							RepositoryDialog.this.getDescriptionArea().transferFocusBackward();
						}
					}

					/*
					 * (non-Javadoc)
					 * 
					 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
					 */
					@Override
                    public final void keyReleased(final KeyEvent ke) {

						// no implementation
					}

					/*
					 * (non-Javadoc)
					 * 
					 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
					 */
					@Override
                    public final void keyTyped(final KeyEvent ke) {

						// no implementation
					}
				});
				this.descriptionArea.addMouseListener(this.rightClickHandler);
				this.descriptionArea.setLineWrap(true);
				this.descriptionArea.setWrapStyleWord(true);
				this.descriptionArea.setName("descriptionTextArea");
				// The limiter is created with 100 and false as its arguments and later becomes the
				// area's document.
				this.descriptionLimiter = new TextLimiter(100, false);
				// Copies the name field's font so both inputs look alike; this call builds the
				// name field if it does not exist yet.
				this.descriptionArea.setFont(this.getNameField().getFont());
				// setDocument replaces the area's original document, so text set afterwards, such
				// as the MODIFY prefill in initialize(), goes through the limiter.
				this.descriptionArea.setDocument(this.descriptionLimiter);
			}
			catch (Throwable e) {
				LOG.error("Error generating GUI", e);
			}
		}
		return this.descriptionArea;
	}

	/**
	 * @return the passwordLabel
	 */
	private JLabel getPasswordLabel() {
		if (this.passwordLabel == null) {
			this.passwordLabel = new JLabel();
			this.passwordLabel.setText(NewModifyRepositoryDialogStrings.lookup("PASSWORD_FIELD_LABEL"));
			this.passwordLabel.setName("passwordLabel");
		}
		return this.passwordLabel;
	}

	/**
	 * @return the passwordField
	 */
	final JPasswordField getPasswordField() {
		if (this.passwordField == null) {
			this.passwordField = new JPasswordField();
			this.passwordField.setName("passwordPasswordField");
			this.passwordField.setToolTipText(NewModifyRepositoryDialogStrings.lookup("PASSWORD_FIELD_TOOLTIP"));
			this.passwordField.addMouseListener(this.rightClickHandler);
			// This listener updates the OK state; the anonymous listener added next updates the
			// strength bar, so each edit triggers both.
			this.passwordField.getDocument().addDocumentListener(this);
			this.passwordField.setBackground(ThemeColors.getInputBackground());
			// Inserts and removals re-score the password; changedUpdate covers attribute changes,
			// which plain text edits don't produce, so it only logs.
			this.passwordField.getDocument().addDocumentListener(new DocumentListener() {

				/*
				 * (non-Javadoc)
				 * 
				 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
				 */
				@Override
                public final void removeUpdate(final DocumentEvent de) {
					LOG.debug("inside removeUpdate()");
					RepositoryDialog.this.onPasswordChanged();
				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
				 */
				@Override
                public final void insertUpdate(final DocumentEvent de) {
					LOG.debug("inside insertUpdate()");
					RepositoryDialog.this.onPasswordChanged();
				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
				 */
				@Override
                public final void changedUpdate(final DocumentEvent de) {
					LOG.debug("inside changeUpdate()");
				}
			});
		}
		return this.passwordField;
	}

	/**
	 * @return the passwordConfirmLabel
	 */
	private JLabel getPasswordConfirmLabel() {
		if (this.passwordConfirmLabel == null) {
			this.passwordConfirmLabel = new JLabel();
			this.passwordConfirmLabel.setText(NewModifyRepositoryDialogStrings.lookup("CONFIRM_PASSWORD_FIELD_LABEL"));
			this.passwordConfirmLabel.setName("passwordConfirmLabel");
		}
		return this.passwordConfirmLabel;
	}

	/**
	 * @return the passwordConfirmField
	 */
	final JPasswordField getPasswordConfirmField() {
		if (this.passwordConfirmField == null) {

			try {
				this.passwordConfirmField = new JPasswordField();
				this.passwordConfirmField.setName("passwordConfirmPasswordField");
				this.passwordConfirmField.setToolTipText(NewModifyRepositoryDialogStrings.lookup("CONFIRM_PASSWORD_FIELD_TOOLTIP"));
				this.passwordConfirmField.addMouseListener(this.rightClickHandler);
				this.passwordConfirmField.getDocument().addDocumentListener(this);
				this.passwordConfirmField.setBackground(ThemeColors.getInputBackground());
			}
			catch (Throwable e) {
				LOG.error("Error generating GUI", e);
			}
		}
		return this.passwordConfirmField;
	}

	/**
	 * @return the passwordStrengthLabel
	 */
	private JLabel getPasswordStrengthLabel() {
		if (this.passwordStrengthLabel == null) {
			this.passwordStrengthLabel = new JLabel(NewModifyRepositoryDialogStrings.lookup("PASSWORD_STRENGTH_LABEL"));
			this.passwordStrengthLabel.setName("passwordStrengthLabel");
		}
		return this.passwordStrengthLabel;
	}

	/**
	 * @return the passwordStrengthBar
	 */
	private JProgressBar getPasswordStrengthBar() {
		if (this.passwordStrengthBar == null) {
			this.passwordStrengthBar = new JProgressBar();
			// Thin black border around the strength bar.
			this.passwordStrengthBar.setBorder(new LineBorder(new Color(0, 0, 0)));
			// Uses the same "%s (%s)" format as onPasswordChanged(), so before any typing the bar
			// reads as a score of 0 with the VERY_WEAK description.
			String initialString =
			        String.format("%s (%s)", Integer.valueOf(0), StrengthLevel.VERY_WEAK.getDescription());
			this.passwordStrengthBar.setString(initialString);
			this.passwordStrengthBar.setStringPainted(true);
			this.passwordStrengthBar.setValue(0);
			this.passwordStrengthBar.setName("passwordStrengthProgressBar");
		}
		return this.passwordStrengthBar;
	}

	/**
	 * @return the generate button
	 */
	private JButton getGenerateButton() {
		if (this.generateButton == null) {

			try {
				this.generateButton = new JButton();
				this.generateButton.setName("generateButton");
				this.generateButton.setText(NewModifyRepositoryDialogStrings.lookup("GENERATE_BUTTON"));
				// Opens a PasswordGeneratorDialog with this dialog as its parent and the other two
				// arguments as given.
				this.generateButton.addActionListener(new ActionListener() {

					/*
					 * (non-Javadoc)
					 * 
					 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
					 */
					@Override
                    public final void actionPerformed(final ActionEvent ae) {

						JButton jButton = (JButton) ae.getSource();
						LOG.debug("{} pressed.", jButton.getName());

						// Start the Dialog
						PasswordGeneratorDialog dialog = new PasswordGeneratorDialog(RepositoryDialog.this, false, null);
						dialog.setLocationRelativeTo(dialog.getParent());
						dialog.setVisible(true);
					}
				});
			}
			catch (Throwable e) {
				LOG.error("Error generating GUI", e);
			}
		}
		return this.generateButton;
	}

	/**
	 * <p>
	 * Create the location label.
	 * </p>
	 * 
	 * @return locationLabel
	 */
	private JLabel getLocationLabel() {

		if (this.locationLabel == null) {
			this.locationLabel = new JLabel(NewModifyRepositoryDialogStrings.lookup("LOCATION_FIELD"));
			this.locationLabel.setToolTipText(NewModifyRepositoryDialogStrings.lookup("LOCATION_TOOLTIP"));
			this.locationLabel.setName("locationLabel");
		}
		return this.locationLabel;
	}

	/**
	 * <p>
	 * Initialize the location radio-button group.
	 * </p>
	 */
	private void initLocationGroup() {

		// The null check keeps repeated calls from creating a second group or re-adding the
		// buttons.
		if (this.locationGroup == null) {
			this.locationGroup = new ButtonGroup();
			// Local is selected before the radios join the group, so one option is always selected
			// from the start.
			this.getLocalRadio().setSelected(true);
			this.locationGroup.add(this.getLocalRadio());
			this.locationGroup.add(this.getDropboxRadio());
		}
	}

	/**
	 * @return the localRadio
	 */
	final JRadioButton getLocalRadio() {

		if (this.localRadio == null) {
			this.localRadio = new JRadioButton(NewModifyRepositoryDialogStrings.lookup("LOCATION_LOCAL"));
			this.localRadio.setName("localRadioButton");
			// Both radios share locationListener, which enables or disables the file field and
			// Browse button and refreshes the suggested path.
			this.localRadio.addActionListener(this.locationListener);
		}
		return this.localRadio;
	}

	/**
	 * @return the dropboxRadio
	 */
	private JRadioButton getDropboxRadio() {

		if (this.dropboxRadio == null) {
			this.dropboxRadio = new JRadioButton(NewModifyRepositoryDialogStrings.lookup("LOCATION_DROPBOX"));
			this.dropboxRadio.setName("dropboxRadioButton");
			this.dropboxRadio.addActionListener(this.locationListener);
			// When DropboxHelper.isIntegrated() is false the Dropbox radio is disabled, leaving
			// Local as the only choice.
			this.dropboxRadio.setEnabled(DropboxHelper.isIntegrated());
		}
		return this.dropboxRadio;
	}

	/**
	 * @return the fileLabel
	 */
	private JLabel getFileLabel() {

		if (this.fileLabel == null) {
			this.fileLabel = new JLabel();
			this.fileLabel.setText(NewModifyRepositoryDialogStrings.lookup("FILE_FIELD_LABEL"));
			this.fileLabel.setName("fileLabel");
		}
		return this.fileLabel;
	}

	/**
	 * @return the fileField
	 */
	final EnhancedJTextField getFileField() {

		if (this.fileField == null) {
			// The constructor arguments are passed as given; unlike the name field, this one is
			// not wrapped in a try block.
			this.fileField = new EnhancedJTextField(-1, true, true);
			this.fileField.setName("fileTextField");
			// The tooltip mirrors the full path so a long path cut off in the field can still be
			// read, and null removes the tooltip when the field is empty.
			this.fileField.getDocument().addDocumentListener(new DocumentListener() {

				/*
				 * (non-Javadoc)
				 * 
				 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
				 */
				@Override
                public final void removeUpdate(final DocumentEvent de) {

					LOG.debug("removeUpdate()");
					if (RepositoryDialog.this.fileField.getText().length() == 0) {
						RepositoryDialog.this.fileField.setToolTipText(null);
					}
					else {
						RepositoryDialog.this.fileField.setToolTipText(RepositoryDialog.this.fileField.getText());
					}
				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
				 */
				@Override
                public final void insertUpdate(final DocumentEvent de) {

					LOG.debug("insertUpdate()");
					if (RepositoryDialog.this.fileField.getText().length() == 0) {
						RepositoryDialog.this.fileField.setToolTipText(null);
					}
					else {
						RepositoryDialog.this.fileField.setToolTipText(RepositoryDialog.this.fileField.getText());
					}
				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
				 */
				@Override
                public final void changedUpdate(final DocumentEvent de) {

					LOG.debug("changedUpdate()");
				}
			});
			// Also registers the dialog itself, so path edits re-evaluate isFormComplete() for the
			// OK button.
			this.fileField.getDocument().addDocumentListener(this);
		}
		// The background is set on every call, not only when the field is first created.
		this.fileField.setBackground(ThemeColors.getInputBackground());
		return this.fileField;
	}

	/**
	 * <p>
	 * Create and return the button for browsing (local filepaths only).
	 * </p>
	 * 
	 * @return browseButton
	 */
	final JButton getBrowseButton() {

		if (this.browseButton == null) {
			this.browseButton = new JButton();
			this.browseButton.setText(NewModifyRepositoryDialogStrings.lookup("BROWSE_BUTTON"));
			// Browsing is delegated to chooseFile(), which picks the native or Swing chooser by
			// platform.
			this.browseButton.addActionListener(new ActionListener() {

				/*
				 * (non-Javadoc)
				 * 
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				@Override
                public final void actionPerformed(final ActionEvent ae) {

					LOG.debug(ae);
					RepositoryDialog.this.chooseFile();
				}
			});
		}
		return this.browseButton;
	}

	/**
	 * @return the okButton
	 */
	final JButton getOkButton() {

		if (this.okButton == null) {

			try {
				this.okButton = new JButton();
				// Starts disabled in NEW mode because the form is empty, and enabled in MODIFY
				// mode; document events then keep it in step with isFormComplete().
				this.okButton.setEnabled(this.mode == DialogMode.MODIFY);
				this.okButton.setName("okButton");
				this.okButton.setText(NewModifyRepositoryDialogStrings.lookup("OK_BUTTON"));
				this.okButton.addActionListener(new ActionListener() {

					/*
					 * (non-Javadoc)
					 * 
					 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
					 */
					@Override
                    public final void actionPerformed(final ActionEvent ae) {

						JButton jButton = (JButton) ae.getSource();
						LOG.debug("{} pressed.", jButton.getName());

						// The three checks run in order and each shows its own message on failure;
						// the first failure stops the chain, nothing is saved and the dialog stays
						// open.
						if (RepositoryDialog.this.validateName()) {
							if (RepositoryDialog.this.validatePasswords()) {
								if (RepositoryDialog.this.validateFile()) {
									RepositoryDialog.this.save();
									// save() sets saveFailed after showing its own error, so
									// returning here leaves the dialog open for correction.
									if (RepositoryDialog.this.saveFailed) {
										return;
									}
									RepositoryDialog.this.saved = true;
									// The wait cursor covers the controller call, which may take a
									// while to open or write the repository.
									RepositoryDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
									if (RepositoryDialog.this.mode == DialogMode.NEW) {
										// The controller reads the new repository from
										// manager.repository, which saveNew() has just set.
										RepositoryDialog.this.manager.onRepositoryCreated();
									}
									else {
										RepositoryDialog.this.manager.saveRepository();
										// The root node draws the repository name, so it is redrawn.
										DefaultTreeModel model = (DefaultTreeModel) RepositoryDialog.this.manager.mainWindow.getRepositoryTree().getModel();
										model.nodeChanged((TreeNode) model.getRoot());
									}
									RepositoryDialog.this.setCursor(Cursor.getDefaultCursor());
									// Hidden and then disposed only after a successful save; on
									// any failure above the dialog stays open.
									RepositoryDialog.this.setVisible(false);
									RepositoryDialog.this.dispose();
								}
							}
						}
					}
				});
			}
			catch (Throwable e) {
				LOG.error("Error generating GUI", e);
			}
		}
		return this.okButton;
	}

	/**
	 * @return the cancelButton
	 */
	final JButton getCancelButton() {

		if (this.cancelButton == null) {

			try {
				this.cancelButton = new JButton();
				this.cancelButton.setName("cancelButton");
				this.cancelButton.setText(NewModifyRepositoryDialogStrings.lookup("CANCEL_BUTTON"));
				this.cancelButton.addActionListener(new ActionListener() {

					/*
					 * (non-Javadoc)
					 * 
					 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
					 */
					@Override
                    public final void actionPerformed(final ActionEvent ae) {

						JButton jButton = (JButton) ae.getSource();
						LOG.debug("{} pressed.", jButton.getName());

						// Cancel leaves the repository untouched, because field values reach it
						// only through save().
						RepositoryDialog.this.saved = false;
						RepositoryDialog.this.close();
					}
				});
			}
			catch (Throwable e) {
				LOG.error("Error generating GUI", e);
			}
		}
		return this.cancelButton;
	}

	/**
	 * <p>
	 * Create and returns the file chooser dialog.
	 * </p>
	 * 
	 * @return fileChooser
	 */
	final JFileChooser getFileChooser() {

		if (this.fileChooser == null) {
			this.fileChooser = new JFileChooser();
			this.fileChooser.setName("repositoryFileChooser");
			// Directories can be browsed but not returned as the selection.
			this.fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// The chooser's preferred size is 800 by 400 pixels.
			this.fileChooser.setPreferredSize(new Dimension(800, 400));
		}
		return this.fileChooser;
	}

	/**
	 * Creates, sets and returns the FileDialog.
	 * 
	 * @return FileDialog
	 */
	final FileDialog getFileDialog() {
		if (this.fileDialog == null) {
			// SAVE mode lets the user type a file name that does not exist yet.
			this.fileDialog = new FileDialog(this);
			this.fileDialog.setName("repositoryFileDialog");
			this.fileDialog.setMode(FileDialog.SAVE);
			this.fileDialog.setTitle(NewModifyRepositoryDialogStrings.lookup("FILE_CHOOSER_TITLE"));
			// The first opening starts in repositoryDir; getFileDialog() here returns the field
			// just assigned, so no second dialog is built.
			this.getFileDialog().setDirectory(this.repositoryDir.getAbsolutePath());
		}
		return this.fileDialog;
	}

	/**
	 * Close the dialog.
	 */
	final void close() {

		// Hides the window, then dispose() releases its native resources.
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * <p>
	 * Saves the input values to a new repository or to the existing one, then reminds the user to remember the
	 * password.
	 * </p>
	 */
	final void save() {

		// Cleared first, so the flag reflects only this call's outcome.
		this.saveFailed = false;
		if (this.mode == DialogMode.NEW) {
			this.saveNew();
		}
		else {
			this.saveModified();
		}
		// The reminder appears after the save attempt and before the OK handler reads saveFailed.
		JOptionPane.showMessageDialog(this,
		        NewModifyRepositoryDialogStrings.lookup("REMEMBER_PASSWORD_WARNING_MSG"),
		        NewModifyRepositoryDialogStrings.lookup("WARNING_MSG_TITLE"),
		        JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Constructs a new repository from the input values and points the manager to it.
	 */
	private void saveNew() {

		try {
			// The password is read as a char array and passed straight to the Repository
			// constructor.
			char[] password = this.getPasswordField().getPassword();
			Repository.StorageType repositoryType;
			File repositoryFile;
			if (this.getLocalRadio().isSelected()) {
				repositoryType = Repository.StorageType.LOCAL;
				// getLocalFile() yields the same extended path that validateFile() already checked
				// or created.
				repositoryFile = this.getLocalFile();
			}
			else {
				repositoryType = Repository.StorageType.DROPBOX;
				// Only the last name segment of the field is kept; for example "a/b/Name.ext"
				// gives "Name.ext" inside DropboxHelper.getCacheFolder().
				String fileName = FilenameUtils.getName(this.getFileField().getText());
				repositoryFile = new File(DropboxHelper.getCacheFolder(), fileName);
				DropboxMetaFile metaFile = new DropboxMetaFile(repositoryFile);
				try {
					// The meta file records the remote path "/" plus the file name, for example
					// "/Name.ext"; failing to write it is only logged and does not stop the
					// repository from being created.
					metaFile.updatePath(String.format("/%s", fileName));
				}
				catch (IOException ioe) {
					LOG.warn("Error creating meta file.", ioe);
				}
			}
			// If this constructor throws PwMinderException, the catch below runs and
			// manager.repository keeps its previous value.
			this.repository = new Repository(this.getNameField().getText(), this.getDescriptionArea().getText(), password, repositoryType);
			this.repository.setFile(repositoryFile);
			// Hands the new repository to the controller, where onRepositoryCreated() picks it up.
			this.manager.repository = this.repository;
		}
		catch (PwMinderException pwme) {
			// Only PwMinderException is caught here; the flag keeps the dialog open after the
			// error message.
			this.saveFailed = true;
			JOptionPane.showMessageDialog(this,
			        pwme.getMessage(),
			        NewModifyRepositoryDialogStrings.lookup("ERROR_MSG_TITLE"),
			        JOptionPane.ERROR_MESSAGE);
			LOG.error(pwme);
		}
	}

	/**
	 * The local file named in the file field. Guarantees the path carries the PWM extension even
	 * when the user typed a name without it, so saveNew() and validateFile() use the same file.
	 */
	private File getLocalFile() {
		// A relative path in the field resolves against the process working directory, as any
		// java.io.File does.
		String filename = this.getFileField().getText();
		// The extension is added only when missing, for example "/home/u/Vault" gains it while a
		// name already ending in it stays as typed.
		if (!FileType.PWM.matchesFileName(filename)) {
			filename = FileType.PWM.addExtension(filename);
		}
		return new File(filename);
	}

	/**
	 * Saves changes to an existing repository.
	 */
	private void saveModified() {

		try {
			// Name, description and password are applied in place to the controller's repository.
			char[] password = this.getPasswordField().getPassword();
			this.repository.setName(this.getNameField().getText());
			this.repository.setDescription(this.getDescriptionArea().getText());
			this.repository.setMasterPassword(password);
			// The recent-files list is updated under the repository's file path, so its entry
			// shows the new name and description.
			MruFileList.getInstance().updateRepository(this.repository.getFilePath(), this.repository.getName(), this.repository.getDescription());
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(this,
			        NewModifyRepositoryDialogStrings.lookup("ERROR_MODIFY_REPOSITORY_MSG"),
			        NewModifyRepositoryDialogStrings.lookup("ERROR_MSG_TITLE"),
			        JOptionPane.ERROR_MESSAGE);
			LOG.error("Error modifying Repository.", ex);
			this.saveFailed = true;
			return;
		}
		// Reached only when every step above succeeded; setModified(true) flags the repository as
		// changed.
		this.repository.updateNameAndDescription();
		this.repository.setModified(true);
	}

	/**
	 * Opens the file chooser dialog.
	 */
	final void chooseFile() {
		// The suggestion is the current name with the extension added, for example name "Home"
		// suggests Home followed by the extension.
		File suggestedFile = new File(FileType.PWM.addExtension(this.getNameField().getText()));
		// On macOS the native FileDialog is used; every other platform uses the Swing
		// JFileChooser.
		if (SystemUtils.IS_OS_MAC_OSX) {
			FileDialog fileDialog = this.getFileDialog();
			fileDialog.setFile(suggestedFile.getName());
			fileDialog.setVisible(true);
			String dirString;
			// getDirectory() returns null when the user cancels; otherwise the directory is
			// remembered for the next suggestion.
			if ((dirString = fileDialog.getDirectory()) != null) {
				this.repositoryDir = new File(dirString);
			}
			String fileString;
			// getFile() is null on cancel, which leaves the file field unchanged.
			if ((fileString = fileDialog.getFile()) != null) {
				File file = new File(dirString, fileString);
				// The extension is added when the chosen file lacks it, so the field always ends
				// with the expected file type.
				if (!FileType.PWM.matchesFile(file)) {
					file = new File(FileType.PWM.addExtensionToFile(file));
				}
				LOG.debug("File selected: {}", file.getAbsolutePath());
				this.getFileField().setText(file.getAbsolutePath());
			}
		}
		else {
			JFileChooser fileChooser = this.getFileChooser();
			fileChooser.setSelectedFile(suggestedFile);
			int actionResult = fileChooser.showSaveDialog(this);
			// Only an approved selection changes the field; cancelling or an error leaves it
			// unchanged.
			if (actionResult == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				if (!FileType.PWM.matchesFile(file)) {
					file = new File(FileType.PWM.addExtensionToFile(file));
				}
				LOG.debug("File selected: {}", file.getAbsolutePath());
				// The chosen file's folder becomes repositoryDir, so later name changes suggest
				// paths in that folder.
				this.repositoryDir = file.getParentFile();
				this.getFileField().setText(file.getAbsolutePath());
			}
		}
	}

	/**
	 * Name validation.
	 * 
	 * @return true if the name is specified, otherwise false.
	 */
	final boolean validateName() {
		boolean returnValue = true;
		// Only an exactly empty name fails; a name of spaces is not empty and passes.
		if (this.getNameField().getText().equals("")) { // user entered a blank name
			returnValue = false;
			// show warning and put focus back to the name field
			JOptionPane.showMessageDialog(this,
			        NewModifyRepositoryDialogStrings.lookup("BLANK_NAME_WARNING_MSG"),
			        NewModifyRepositoryDialogStrings.lookup("WARNING_MSG_TITLE"),
			        JOptionPane.WARNING_MESSAGE);
			// Focus returns to the name field with its text selected, ready to retype.
			this.getNameField().requestFocusInWindow();
			this.getNameField().selectAll();
		}
		return returnValue;
	}

	/**
	 * Password validation.
	 * 
	 * @return true if the passwords exist and are the same, otherwise false.
	 */
	final boolean validatePasswords() {
		// The char arrays are turned into Strings so they can be compared with equals().
		String password = new String(this.getPasswordField().getPassword());
		String passwordConfirm = new String(this.getPasswordConfirmField().getPassword());
		boolean passwordValid = false;
		// check if the password is valid
		if (!password.equals("")) {
			if (password.equals(passwordConfirm)) {
				passwordValid = true;
			}
			else {
				// put focus back on the password confirm text field
				JOptionPane.showMessageDialog(this,
				        NewModifyRepositoryDialogStrings.lookup("PASSWORD_MISMATCH_WARNING_MSG"),
				        NewModifyRepositoryDialogStrings.lookup("WARNING_MSG_TITLE"),
				        JOptionPane.WARNING_MESSAGE);
				// On a mismatch, focus moves to the confirmation field with its text selected.
				this.getPasswordConfirmField().requestFocusInWindow();
				this.getPasswordConfirmField().selectAll();
			}
		}
		else { // user did not enter a password
			// put focus back on the password text field
			JOptionPane.showMessageDialog(this,
			        NewModifyRepositoryDialogStrings.lookup("BLANK_PASSWORD_WARNING_MSG"),
			        NewModifyRepositoryDialogStrings.lookup("WARNING_MSG_TITLE"),
			        JOptionPane.WARNING_MESSAGE);
			this.getPasswordField().requestFocusInWindow();
			this.getPasswordField().selectAll();
		}
		return passwordValid;
	}

	/**
	 * <p>
	 * Checks for the file being specified and proper permissions to access it.
	 * </p>
	 * 
	 * @return true|false
	 */
	final boolean validateFile() {

		// In MODIFY mode none of the checks run and the result stays true, because the file is
		// already fixed.
		boolean validated = true;

		if (this.mode == DialogMode.NEW) {

			boolean createdFile = false;

			if (this.getDropboxRadio().isSelected()) {
				// Only the last name segment of the field is used, and the file always lands in
				// DropboxHelper.getCacheFolder(). The folder shown in the field never affects the
				// path.
				String fileName = FilenameUtils.getName(this.getFileField().getText());
				File selectedFile = new File(DropboxHelper.getCacheFolder(), fileName);
				// An existing Dropbox cache file needs the user's consent to overwrite; options[1]
				// is the default choice.
				if (selectedFile.exists()) {
					Object[] options = DesktopUtils.getDialogOptions();
					int result = JOptionPane.showOptionDialog(this,
					        String.format(NewModifyRepositoryDialogStrings.lookup("FILE_EXISTS_DROPBOX_WARNING_MSG"), selectedFile.getName()),
					        NewModifyRepositoryDialogStrings.lookup("FILE_EXISTS_DROPBOX_WARNING_MSG_TITLE"),
					        JOptionPane.YES_NO_OPTION,
					        JOptionPane.WARNING_MESSAGE,
					        null,
					        options,
					        options[1]);
					// OK_OPTION has the same value as YES_OPTION (0), so the first entry of
					// options counts as consent.
					if (result == JOptionPane.OK_OPTION) {
						validated = true;
						// The file is made writable for its owner before canWrite() is checked; if
						// it still can't be written, validation fails.
						selectedFile.setWritable(true, true);
						if (!selectedFile.canWrite()) {
							JOptionPane.showMessageDialog(this,
							        String.format(NewModifyRepositoryDialogStrings.lookup("FILE_NOT_WRITEABLE_WARNING_MSG"), selectedFile.getAbsolutePath()),
							        NewModifyRepositoryDialogStrings.lookup("FILE_NOT_WRITEABLE_WARNING_MSG_TITLE"),
							        JOptionPane.WARNING_MESSAGE);
							validated = false;
						}
					}
					else {
						// Any other answer, including closing the prompt, rejects the file.
						validated = false;
					}
				}
			}
			else if (this.getFileField().getText().length() == 0) {
				JOptionPane.showMessageDialog(this,
				        NewModifyRepositoryDialogStrings.lookup("BLANK_FILE_WARNING_MSG"),
				        NewModifyRepositoryDialogStrings.lookup("WARNING_MSG_TITLE"),
				        JOptionPane.WARNING_MESSAGE);
				validated = false;
			}
			else {
				// The extended path is used, so the existence check matches the file that
				// saveNew() will set.
				File selectedFile = this.getLocalFile();
				// An existing local file gets the same overwrite prompt and write check as the
				// Dropbox branch.
				if (selectedFile.exists()) {
					Object[] options = DesktopUtils.getDialogOptions();
					int result = JOptionPane.showOptionDialog(this,
					        String.format(NewModifyRepositoryDialogStrings.lookup("FILE_EXISTS_WARNING_MSG"), selectedFile.getAbsolutePath()),
					        NewModifyRepositoryDialogStrings.lookup("FILE_EXISTS_WARNING_MSG_TITLE"),
					        JOptionPane.YES_NO_OPTION,
					        JOptionPane.WARNING_MESSAGE,
					        null,
					        options,
					        options[1]);
					if (result == JOptionPane.OK_OPTION) {
						validated = true;
						selectedFile.setWritable(true, true);
						if (!selectedFile.canWrite()) {
							JOptionPane.showMessageDialog(this,
							        String.format(NewModifyRepositoryDialogStrings.lookup("FILE_NOT_WRITEABLE_WARNING_MSG"), selectedFile.getAbsolutePath()),
							        NewModifyRepositoryDialogStrings.lookup("FILE_NOT_WRITEABLE_WARNING_MSG_TITLE"),
							        JOptionPane.WARNING_MESSAGE);
							validated = false;
						}
					}
					else {
						validated = false;
					}
				}
				else {
					try {
						// Creating an empty file now brings out a bad path or missing permission
						// before any save; a false return fails validation and is only logged.
						createdFile = selectedFile.createNewFile();
						if (!createdFile) {
							LOG.warn("File cannot be created.  Check Permissions.");
							validated = false;
						}
					}
					catch (IOException ioe) {
						LOG.warn("File specified is invalid.", ioe);
						// The I/O exception's localised message is added to the warning so the
						// user sees the cause.
						JOptionPane.showMessageDialog(this,
						        NewModifyRepositoryDialogStrings.lookup("INVALID_FILE_WARNING_MSG") + ioe.getLocalizedMessage(),
						        NewModifyRepositoryDialogStrings.lookup("INVALID_FILE_WARNING_MSG_TITLE"),
						        JOptionPane.WARNING_MESSAGE);
						validated = false;
					}
				}
			}
		}
		// After any failure, focus moves to Browse so the user can pick another file.
		if (!validated) {
			this.getBrowseButton().requestFocusInWindow();
		}
		return validated;
	}

	/**
	 * Callback handler for when the user changes the password.
	 */
	final void onPasswordChanged() {
		LOG.debug("inside handlePasswordChanged()");
		// The whole password is re-scored on every insert or removal.
		this.strengthChecker.setPassword(this.getPasswordField().getPassword());
		// JProgressBar's default range is 0 to 100, so the score is shown on that scale and values
		// outside it are clamped.
		this.getPasswordStrengthBar().setValue(this.strengthChecker.getScore());
		// The text reads as the score followed by the description in brackets, matching the
		// initial string from getPasswordStrengthBar().
		String text = String.format("%s (%s)", Integer.valueOf(this.strengthChecker.getScore()), this.strengthChecker.getDescription());
		this.getPasswordStrengthBar().setString(text);
		this.getPasswordStrengthBar().setForeground(this.strengthChecker.getColor());
		// A new UI built from the current level is installed on each change, so the bar is drawn
		// for that level.
		this.getPasswordStrengthBar().setUI(new PasswordStrengthBarUI(this.strengthChecker.getLevel()));
	}

	/**
	 * The focus order policy for the dialog.
	 * <p>
	 * The order is:
	 * <ol>
	 * <li>Name</li>
	 * <li>Description</li>
	 * <li>Password</li>
	 * <li>Confirm Password</li>
	 * <li>Browse</li>
	 * <li>OK</li>
	 * <li>Cancel</li>
	 * </ol>
	 * 
	 */
	final class FocusOrderPolicy
	    extends FocusTraversalPolicy {

		/**
		 * All ordering goes through the dialog's getters, which create a component if it does not
		 * exist yet.
		 */
		private RepositoryDialog dialog;

		/**
		 * No arg constructor.
		 */
		public FocusOrderPolicy() {
			super();
			this.dialog = RepositoryDialog.this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.FocusTraversalPolicy#getDefaultComponent(java.awt.Container)
		 */
		@Override
		public final Component getDefaultComponent(final Container focusCycleRoot) {
			// The default component is also the first one, the name field, so the dialog opens
			// with focus there.
			return this.getFirstComponent(focusCycleRoot);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.FocusTraversalPolicy#getFirstComponent(java.awt.Container)
		 */
		@Override
		public final Component getFirstComponent(final Container focusCycleRoot) {
			return this.dialog.getNameField();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.FocusTraversalPolicy#getLastComponent(java.awt.Container)
		 */
		@Override
		public final Component getLastComponent(final Container focusCycleRoot) {
			return this.dialog.getCancelButton();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.FocusTraversalPolicy#getComponentAfter(java.awt.Container, java.awt.Component)
		 */
		@Override
		public final Component getComponentAfter(final Container container, final Component aComponent) {

			Component component;
			// Forward chain: name, description, password, confirm, Browse when showing, OK,
			// Cancel, then back to name. Any component outside this chain, such as Generate, the
			// radios or the file field, leads to the name field.
			if (aComponent.equals(this.dialog.getNameField())) {
				component = this.dialog.getDescriptionArea();
			}
			else if (aComponent.equals(this.dialog.getDescriptionArea())) {
				component = this.dialog.getPasswordField();
			}
			else if (aComponent.equals(this.dialog.getPasswordField())) {
				component = this.dialog.getPasswordConfirmField();
			}
			else if (aComponent.equals(this.dialog.getPasswordConfirmField())) {
				// if the browse button is visible then the following input
				// field is the BrowseButton - otherwise
				// it is the OKButton
				if (this.dialog.getBrowseButton().isShowing()) {
					component = this.dialog.getBrowseButton();
				}
				else {
					component = this.dialog.getOkButton();
				}
			}
			else if (aComponent.equals(this.dialog.getBrowseButton())) {
				component = this.dialog.getOkButton();
			}
			else if (aComponent.equals(this.dialog.getOkButton())) {
				component = this.dialog.getCancelButton();
			}
			else if (aComponent.equals(this.dialog.getCancelButton())) {
				// After Cancel, focus wraps around to the default component, the name field.
				component = this.getDefaultComponent(container);
			}
			else {
				component = this.dialog.getNameField();
			}
			return component;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.FocusTraversalPolicy#getComponentBefore(java.awt.Container, java.awt.Component)
		 */
		@Override
		public final Component getComponentBefore(final Container container, final Component aComponent) {

			Component component;
			// Backward from the name field wraps around to Cancel, mirroring the forward wrap.
			if (aComponent.equals(this.dialog.getNameField())) {
				component = this.dialog.getCancelButton();
			}
			else if (aComponent.equals(this.dialog.getDescriptionArea())) {
				component = this.dialog.getNameField();
			}
			else if (aComponent.equals(this.dialog.getPasswordField())) {
				component = this.dialog.getDescriptionArea();
			}
			else if (aComponent.equals(this.dialog.getPasswordConfirmField())) {
				component = this.dialog.getPasswordField();
			}
			else if (aComponent.equals(this.dialog.getOkButton())) {
				// if the browse button is visible then the previous
				// input field is the BrowseButton - otherwise it is
				// the password confirm field

				if (this.dialog.getBrowseButton().isShowing()) {
					component = this.dialog.getBrowseButton();
				}
				else {
					component = this.dialog.getPasswordConfirmField();
				}
			}
			else if (aComponent.equals(this.dialog.getBrowseButton())) {
				component = this.dialog.getPasswordConfirmField();
			}
			else if (aComponent.equals(this.dialog.getCancelButton())) {
				component = this.dialog.getOkButton();
			}
			else {
				// Any other component steps back to the default component, the name field.
				component = this.getDefaultComponent(container);
			}
			return component;
		}
	}

	/**
	 * <p>
	 * Guesses the filename that matches the current name given to the repository.
	 * </p>
	 */
	final void updateSuggestedFile() {

		// For a local repository the suggestion joins repositoryDir and the name with its
		// extension, for example "/home/u/Documents" and "Home" give that folder plus "Home" with
		// the extension. Any path the user typed is overwritten.
		if (this.getLocalRadio().isSelected()) {
			File suggestedFile = new File(this.repositoryDir, FileType.PWM.addExtension(this.getNameField().getText()));
			this.getFileField().setText(suggestedFile.getAbsolutePath());
		}
		else {
			// For Dropbox the field shows a display path under "Dropbox/Apps/pwMinder"; saveNew()
			// and validateFile() later keep only its last segment.
			String suggestedFileName = FileType.PWM.addExtension(this.getNameField().getText());
			String suggestedFilePath = String.format("%s/%s", "Dropbox/Apps/pwMinder", suggestedFileName);
			this.getFileField().setText(suggestedFilePath);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	@Override
    public final void focusGained(final FocusEvent fe) {

		// no implementation
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	@Override
    public final void focusLost(final FocusEvent fe) {

		LOG.debug(fe);
		// Components are matched by name, ignoring case; only leaving the name field with
		// non-empty text triggers a suggestion, and the name field is the only component
		// registered with this listener.
		if (fe.getComponent().getName().equalsIgnoreCase(this.getNameField().getName())
		        && !this.getNameField().getText().isEmpty()) {
			this.updateSuggestedFile();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
    public final void insertUpdate(final DocumentEvent de) {

		LOG.debug(de);
		// Inserts, removals and attribute changes all recompute the form state, so OK tracks every
		// edit in the name, password, confirm and file fields.
		this.getOkButton().setEnabled(this.isFormComplete());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
    public final void removeUpdate(final DocumentEvent de) {

		LOG.debug(de);
		// Deleting text can make the form incomplete again and disable OK.
		this.getOkButton().setEnabled(this.isFormComplete());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
    public final void changedUpdate(final DocumentEvent de) {

		LOG.debug(de);
		// Attribute changes are handled like text edits, although plain fields rarely produce
		// them.
		this.getOkButton().setEnabled(this.isFormComplete());
	}

	/**
	 * Convenience method for checks to see if the form is complete and the OK button can be enabled.
	 * 
	 * @return true if:
	 *         <ul>
	 *         <li>the name field is not empty and,</li>
	 *         <li>the password field and confirm field are not empty and,</li>
	 *         <li>in new mode, the file field is not empty.</li>
	 *         </ul>
	 */
	private boolean isFormComplete() {
		// Only emptiness is checked here; for example name "Home" with passwords "a" and "b"
		// counts as complete, and the mismatch is caught later by validatePasswords() on OK.
		boolean changes =
		        this.getNameField().getText().isEmpty() == false
		                &&
		                (this.getPasswordField().getPassword().length > 0
		                        &&
		                        this.getPasswordConfirmField().getPassword().length > 0);
		if (this.mode == DialogMode.NEW) {
			// In NEW mode an empty file field keeps OK disabled; MODIFY mode ignores the file
			// field.
			changes &= !this.getFileField().getText().isEmpty();
		}
		return changes;
	}

	/**
	 * Listens for changes in the path and Dropbox radio buttons and updates the file field accordingly.
	 */
	final class LocationListener
	    implements ActionListener {

		/**
		 * A reference to the enclosing dialog, set once in the constructor.
		 */
		private RepositoryDialog dialog;

		/**
		 * No arg constructor.
		 */
		LocationListener() {
			this.dialog = RepositoryDialog.this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public final void actionPerformed(final ActionEvent ae) {

			// Selecting Dropbox disables manual path entry and browsing, since the Dropbox path
			// comes from the name alone; selecting Local enables both again.
			this.dialog.fileField.setEnabled(this.dialog.getLocalRadio().isSelected());
			this.dialog.browseButton.setEnabled(this.dialog.getLocalRadio().isSelected());
			// With an empty name the field is left as it is; otherwise it is rewritten for the
			// newly chosen location.
			if (!this.dialog.getNameField().getText().isEmpty()) {
				this.dialog.updateSuggestedFile();
			}
		}
	}
}
