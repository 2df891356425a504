/*
 * Prompts modally for the password of a repository file and returns it as a char array, or null
 * when the user cancels or closes the window. The static showDialog clears the shared static
 * password, builds the dialog and blocks in setVisible(true) until the OK or Cancel listener, or
 * closing the window, ends the modal loop; only OK copies the field's characters into password.
 * The constructor looks up the file's MRU entry, whose presence decides the title and whether the
 * name and description rows show. Each widget is built by a create method that caches it in a
 * field, so repeated calls return the same component. On Windows, key presses on the password
 * field and buttons toggle a Caps Lock warning.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.dropbox.DropboxHelper;
import ca.solleria.pwMinder.digest.view.ReadOnlyTextField;
import ca.solleria.pwMinder.digest.view.ThemedLabel;
import ca.solleria.pwMinder.mru.MruFile;
import ca.solleria.pwMinder.mru.MruFileList;
import ca.solleria.pwMinder.repository.AttemptPolicy;
import ca.solleria.pwMinder.resources.PasswordDialogStrings;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class PasswordDialog
extends JDialog
implements KeyListener {

	/**
	 * Static so that the static isCapsLockOn can log as well as the instance methods.
	 */
	static final Logger logger = LogManager.getLogger(PasswordDialog.class);
	
	private static long serialVersionUID = 2577875772314061732L;
	private File repositoryFile = null;
	/**
	 * The attempt counter row is added only when this exceeds 1 and the policy is not UNLIMITED.
	 */
	private int currentAttempt;
	private AttemptPolicy maxAttempts;
	/**
	 * Stays null if the lookup throws; when null the plain title is used and the name and
	 * description rows are hidden.
	 */
	private MruFile mruEntry = null;

	/**
	 * Result slot shared by every instance: written by the OK listener and read by showDialog once
	 * the modal loop returns.
	 */
	static char[] password = null;

	private JPanel inputPanel = null;
	private ThemedLabel messageLabel = null;
	private JPasswordField passwordField = null;
	private JLabel introLabel;
	private JLabel instructionsLabel;
	private JLabel capsLockLabel;
	private JLabel attemptsCounterLabel;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private ThemedLabel nameCaptionLabel;
	private ReadOnlyTextField nameLabelTextField;
	private ThemedLabel descriptionCaptionLabel;
	private JTextArea descriptionLabel;
	private ThemedLabel locationCaptionLabel;
	private ReadOnlyTextField locationLabelTextField;

	/**
	 * Constructor - Use {@link #showDialog(MainWindow, File, int, AttemptPolicy) showDialog()}
	 * to instantiate and display this dialog
	 */
	private PasswordDialog(final Frame frame, final File repositoryFile, final int attemptNumber, final AttemptPolicy maxAttempts) {
		super(frame);
		this.repositoryFile = repositoryFile;
		this.currentAttempt = attemptNumber;
		this.maxAttempts = maxAttempts;
		try {
			// A failed lookup is logged and the dialog still opens, just without repository name
			// and description.
			this.mruEntry = MruFileList.getInstance().findFile(this.repositoryFile.getAbsolutePath());
		} catch (PwMinderException pwme) {
			logger.error(String.format("Error getting MRU File data for file: %s", this.repositoryFile.getAbsolutePath()), pwme);
		}
		// Must run after the fields above are set, because the create methods read repositoryFile,
		// currentAttempt, maxAttempts and mruEntry.
		initGui();
	}

	/**
	 * Display this dialog as a modal dialog.<br>
	 * Terminating normally, ie: using {@link #okButton} will store the password in
	 * this field as {@link #password}.<br>
	 * Terminating via the {@link #cancelButton cancel button}, or the red 'x'
	 * will leave the password field set to null.
	 */
	public static char[] showDialog(final MainWindow owner, final File repositoryFile, final int currentAttempt, final AttemptPolicy maxAttempts) {
		// Reset first because closing with the window's X button never writes password, so a
		// result from an earlier call would otherwise be returned.
		password = null;
		PasswordDialog dialog = new PasswordDialog(owner, repositoryFile, currentAttempt, maxAttempts);
		// Blocks here because initGui made the dialog application modal; execution resumes once a
		// button hides and disposes it.
		dialog.setVisible(true);
		return password;
	}

	private void initGui() {
		if (SystemUtils.IS_OS_WINDOWS) {
			logger.debug(String.format("Caps Lock is on: %s", isCapsLockOn()));
		}
		String title;
		if (mruEntry != null) {
			title = String.format(PasswordDialogStrings.getString("DIALOG_TITLE_ALT"), mruEntry.getRepositoryName());
		} else {
			title = PasswordDialogStrings.getString("DIALOG_TITLE");
		}
		this.setTitle(title);
		// Modality has to be set before setVisible is called for showDialog to block.
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		this.setName("PasswordDialog");
		// Closing via the X disposes without touching password, so showDialog returns null in that
		// case.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		MigLayout thisLayout = new MigLayout();
		thisLayout.setLayoutConstraints("insets dialog, fillx");
		thisLayout.setColumnConstraints("[grow, fill]");
		// Row 0 holds the input panel and takes the extra height; row 1, after an unrelated gap,
		// holds the buttons.
		thisLayout.setRowConstraints("[grow, fill]unrelated[]");
		this.getContentPane().setLayout(thisLayout);
		this.getContentPane().add(createInputPanel(), "cell 0 0");
		// Both buttons share cell 0 1; the cancel and ok tags let MigLayout order them for the
		// platform, and size group 1 gives them equal size.
		this.getContentPane().add(createCancelButton(), "cell 0 1, grow 0 0, tag cancel, sg 1");
		this.getContentPane().add(createOkButton(), "cell 0 1, grow 0 0, tag ok, sg 1");
		this.pack();
		this.setLocationRelativeTo(this.getParent());
		// Using the packed size as the minimum stops the user from shrinking the dialog below its
		// laid-out size.
		this.setMinimumSize(this.getPreferredSize());
		// createOkButton returns the cached button already added above, so Enter fires the same
		// listener as clicking OK.
		this.getRootPane().setDefaultButton(createOkButton());
		// Returns the cached field already placed by createInputPanel, so focus lands on it when
		// the dialog appears.
		createPasswordField().requestFocusInWindow();
		logger.debug("Finished initGUI");
	}

	private JPanel createInputPanel() {
		if (inputPanel == null) {
			inputPanel = new JPanel();
			MigLayout inputPanelLayout = new MigLayout();
			// With hidemode 3, hidden components take no space, so hiding the name and description
			// rows collapses them.
			inputPanelLayout.setLayoutConstraints("fillx, hidemode 3");
			inputPanelLayout.setColumnConstraints("[grow 0][]");
			inputPanelLayout.setRowConstraints("[]u[]");
			inputPanel.setLayout(inputPanelLayout);
			inputPanel.setName("inputPanel");
			inputPanel.setBorder(DesktopUtils.createTitledBorder(PasswordDialogStrings.getString("BORDER_TITLE")));
			inputPanel.add(createIntroLabel(), "cell 0 0, spanx 2, growx 100");
			inputPanel.add(createNameCaptionLabel(), "cell 0 1,alignx trailing,hidemode 3");
			inputPanel.add(createNameLabelTextField(), "cell 1 1, growx, hidemode 3");
			inputPanel.add(createDescriptionCaptionLabel(), "cell 0 2,alignx trailing,aligny baseline,hidemode 3");
			inputPanel.add(createDescriptionLabel(), "cell 1 2, width 300:300:null, height pref+5:pref+5:pref+5,hidemode 3");
			inputPanel.add(createLocationCaptionLabel(), "cell 0 3,alignx trailing");
			inputPanel.add(createLocationLabelTextField(), "cell 1 3, growx");
			inputPanel.add(createMessageLabel(), "cell 0 4,alignx trailing");
			inputPanel.add(createPasswordField(), "cell 1 4,growx,width 250:250:250");
			inputPanel.add(createInstructionsLabel(), "cell 0 5 2 1,growx");
			// For example, under a limited policy on attempt 2 the counter row is added; on
			// attempt 1, or with UNLIMITED, it is never created.
			if (!maxAttempts.equals(AttemptPolicy.UNLIMITED)
					&& (currentAttempt > 1)) {
				inputPanel.add(createAttemptsCounterLabel(), "cell 0 6 3 1, growx 100");
			}
			if (SystemUtils.IS_OS_WINDOWS) {
				inputPanel.add(createCapsLockLabel(), "cell 0 7 3 1, growx 100");
				// Initial visibility mirrors the current Caps Lock state; keyPressed updates it
				// later.
				createCapsLockLabel().setVisible(isCapsLockOn());
			}
			// The rows are added and then hidden rather than skipped, so the layout keeps the same
			// cell grid either way.
			if (mruEntry == null) {
				createNameCaptionLabel().setVisible(false);
				createNameLabelTextField().setVisible(false);
				createDescriptionCaptionLabel().setVisible(false);
				createDescriptionLabel().setVisible(false);
			}
		}
		return inputPanel;
	}

	private JLabel createIntroLabel() {
		if (introLabel == null) {
			introLabel = new JLabel();
			introLabel.setText(String.format(PasswordDialogStrings.getString("INTRO_TEXT"), this.repositoryFile.getName()));
			introLabel.setToolTipText(this.repositoryFile.getAbsolutePath());
			introLabel.setName("introLabel");
		}
		return introLabel;
	}

	private ThemedLabel createNameCaptionLabel() {
		if (nameCaptionLabel == null) {
			nameCaptionLabel = new ThemedLabel();
			nameCaptionLabel.setText(PasswordDialogStrings.getString("NAME_LABEL"));
			nameCaptionLabel.setName("nameCaptionLabel");
		}
		return nameCaptionLabel;
	}

	private ReadOnlyTextField createNameLabelTextField() {
		if (nameLabelTextField == null) {
			// Calling createInputPanel here does not recurse, because inputPanel is assigned
			// before its children are created, so the partly built panel is returned.
			nameLabelTextField = new ReadOnlyTextField(createInputPanel());
			if (mruEntry != null) {
				nameLabelTextField.setText(mruEntry.getRepositoryName());
				nameLabelTextField.setToolTipText(mruEntry.getRepositoryName());
			} else {
				nameLabelTextField.setText("N/A");
				nameLabelTextField.setToolTipText(null);
			}
			nameLabelTextField.setName("nameLabelTextField");
		}
		return nameLabelTextField;
	}

	private ThemedLabel createDescriptionCaptionLabel() {
		if (descriptionCaptionLabel == null) {
			descriptionCaptionLabel = new ThemedLabel();
			descriptionCaptionLabel.setText(PasswordDialogStrings.getString("DESCRIPTION_LABEL"));
			descriptionCaptionLabel.setName("descriptionCaptionLabel");
		}
		return descriptionCaptionLabel;
	}

	private JTextArea createDescriptionLabel() {
		if (descriptionLabel == null) {
			descriptionLabel = new JTextArea();
			descriptionLabel.setEditable(false);
			descriptionLabel.setLineWrap(true);
			descriptionLabel.setWrapStyleWord(true);
			// Matching the panel background and removing the border make the read-only text area
			// look like a label while still wrapping long text.
			descriptionLabel.setBackground(ThemeColors.getBackgroundColor(createInputPanel()));
			descriptionLabel.setBorder(BorderFactory.createEmptyBorder());
			descriptionLabel.addMouseListener(new RightClickHandler(true));
			// Without an MRU entry this text is set but the row is hidden by createInputPanel.
			if (mruEntry != null) {
				descriptionLabel.setText(mruEntry.getRepositoryDescription());
				// The tooltip is set only for a non-empty description; otherwise it is cleared.
				if (descriptionLabel.getText() != null && createDescriptionLabel().getText().length() > 0) {
					descriptionLabel.setToolTipText(mruEntry.getRepositoryDescription());
				} else {
					descriptionLabel.setToolTipText(null);
				}
			} else {
				descriptionLabel.setText("WHat??");
				descriptionLabel.setToolTipText(null);
			}
			descriptionLabel.setName("descriptionLabel");
		}
		return descriptionLabel;
	}

	private ThemedLabel createLocationCaptionLabel() {
		if (locationCaptionLabel == null) {
			locationCaptionLabel = new ThemedLabel();
			locationCaptionLabel.setText(PasswordDialogStrings.getString("LOCATION_LABEL"));
			locationCaptionLabel.setName("locationCaptionLabel");
		}
		return locationCaptionLabel;
	}

	private ReadOnlyTextField createLocationLabelTextField() {
		if (locationLabelTextField == null) {
			locationLabelTextField = new ReadOnlyTextField(createInputPanel());
			String locationText = this.repositoryFile.getParent();
			// A file inside the Dropbox cache folder shows a fixed Dropbox caption instead of the
			// cache path.
			if (this.repositoryFile.getParentFile().equals(DropboxHelper.getCacheFolder())) {
				locationText = PasswordDialogStrings.getString("LOCATION_DROPBOX");
			}
			locationLabelTextField.setText(locationText);
			locationLabelTextField.setName("locationLabelTextField");
		}
		return locationLabelTextField;
	}

	private ThemedLabel createMessageLabel() {
		if (messageLabel == null) {
			messageLabel = new ThemedLabel();
			messageLabel.setText(PasswordDialogStrings.getString("PASSWORD_LABEL"));
			messageLabel.setName("messageLabel");
		}
		return messageLabel;
	}

	private JPasswordField createPasswordField() {
		if (passwordField == null) {
			try {
				passwordField = new JPasswordField();
				// The key listener is attached only on Windows, matching the Caps Lock label,
				// which is added only there.
				if (SystemUtils.IS_OS_WINDOWS) {
					passwordField.addKeyListener(this);
				}
				passwordField.setName("passwordField");
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}
		return passwordField;
	}

	private JLabel createInstructionsLabel() {
		if (instructionsLabel == null) {
			instructionsLabel = new JLabel();
			instructionsLabel.setName("instructionsLabel");
			Font currentFont = instructionsLabel.getFont();
			// One point smaller than the default font, for example 12 becomes 11.0.
			float newSize = currentFont.getSize()-1;
			instructionsLabel.setFont(currentFont.deriveFont(newSize));
			instructionsLabel.setText(PasswordDialogStrings.getString("INSTRUCTIONS_TEXT"));
		}
		return instructionsLabel;
	}

	private JLabel createAttemptsCounterLabel() {
		if (attemptsCounterLabel == null) {
			attemptsCounterLabel = new JLabel();
			attemptsCounterLabel.setName("attemptsCounterLabel");
			// The format receives the current attempt and the policy's value, e.g. attempt 2 with
			// a value of 3.
			attemptsCounterLabel.setText(String.format(PasswordDialogStrings.getString("ATTEMPTS_COUNTER_LABEL"), this.currentAttempt, this.maxAttempts.getValue()));
			attemptsCounterLabel.setForeground(Color.RED);
		}
		return attemptsCounterLabel;
	}

	private JLabel createCapsLockLabel() {
		if (capsLockLabel == null) {
			capsLockLabel = new JLabel();
			capsLockLabel.setName("capsLockLabel");
			Font currentFont = capsLockLabel.getFont();
			float newSize = currentFont.getSize()-1;
			capsLockLabel.setFont(currentFont.deriveFont(newSize));
			capsLockLabel.setText(PasswordDialogStrings.getString("CAPS_LOCK_WARNING"));
			capsLockLabel.setForeground(Color.RED);
		}
		return capsLockLabel;
	}

	private JButton createOkButton() {
		if (okButton == null) {
			try {
				okButton = new JButton();
				okButton.setText(PasswordDialogStrings.getString("OK"));
				okButton.setName("okButton");
				// Listening on the buttons too means Caps Lock changes are still seen after focus
				// has moved off the password field.
				if (SystemUtils.IS_OS_WINDOWS) {
					okButton.addKeyListener(this);
				}
				okButton.addActionListener((ae) -> {
					JButton src = (JButton) ae.getSource();
					logger.debug(src.getName() + " pressed.");
					// The characters are stored in the static slot before disposing so showDialog
					// can return them after the modal loop ends.
					password = createPasswordField().getPassword();
					// Hiding ends the modal loop and lets showDialog continue.
					setVisible(false);
					dispose();
				});
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}
		return okButton;
	}

	private JButton createCancelButton() {
		if (cancelButton == null) {
			try {
				cancelButton = new JButton();
				cancelButton.setText(PasswordDialogStrings.getString("CANCEL"));
				cancelButton.setName("cancelButton");
				if (SystemUtils.IS_OS_WINDOWS) {
					cancelButton.addKeyListener(this);
				}
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public final void actionPerformed(final ActionEvent ae) {
						JButton src = (JButton) ae.getSource();
						logger.debug(src.getName() + " pressed.");
						// Set explicitly so Cancel always yields null.
						password = null;
						setVisible(false);
						dispose();
					}
				});
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}
		return cancelButton;
	}

	/**
	 * Returns false whenever the toolkit cannot report the state; static so initGui can call it
	 * before any widget exists.
	 */
	private static boolean isCapsLockOn() {
		boolean capsLockOn = false;
		try {
			// The toolkit throws UnsupportedOperationException on hosts that cannot read locking
			// key state.
			capsLockOn = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
		} catch (UnsupportedOperationException uoe) {
			logger.warn("Host System does not support getting Locking State of Caps Lock key", uoe);
		} catch (Exception e) {
			logger.warn("Could not get state of the Cap Locks key", e);
		}
		return capsLockOn;
	}

	/**
	 * @return the currentAttempt
	 */
	private int getCurrentAttempt() {
		return currentAttempt;
	}

	@Override
	public final void keyPressed(final KeyEvent ke) {
		logger.debug(ke);
		// Only the Caps Lock key is handled; pack() refits the dialog because the warning row
		// collapses or expands with the label's visibility.
		if (ke.getKeyCode() == KeyEvent.VK_CAPS_LOCK) {
			logger.debug("Caps-Lock key typed.");
			createCapsLockLabel().setVisible(isCapsLockOn());
			pack();
		}
	}

	/**
	 * Empty, present only to satisfy KeyListener.
	 */
	@Override
	public final void keyReleased(final KeyEvent e) {
	}

	@Override
	public final void keyTyped(final KeyEvent ke) {
	}

}
