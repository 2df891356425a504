/*
 * Asks the user for a repository's master password in a modal dialog and returns it as a char
 * array. promptForPassword clears the shared static password and builds the dialog. It then blocks
 * in setVisible until the OK or Cancel handler, or the window's close box, hides it, and returns
 * whatever the handlers left in that static. The constructor looks up the file's MRU entry before
 * initGUI assembles the content. Each component comes from a lazy create* getter that caches it in
 * a field, so repeated calls return the same instance. On Windows a key listener watches Caps Lock
 * and toggles a warning label.
 */
package ca.solleria.pwMinder.generator;

import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.pwMinder.AppearanceChecker;
import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.category.MaxPasswordAttempts;
import ca.solleria.pwMinder.dropbox.DropboxManager;
import ca.solleria.pwMinder.generator.components.CaptionLabel;
import ca.solleria.pwMinder.generator.components.LabelTextField;
import ca.solleria.pwMinder.messages.Messages2;
import ca.solleria.pwMinder.mru.MruEntry;
import ca.solleria.pwMinder.mru.MruStore;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements KeyListener so the same instance can be registered on the password field and both
 * buttons to react to Caps Lock presses.
 */
public final class PasswordDialog extends javax.swing.JDialog implements  java.awt.event.KeyListener {
	static final Logger logger = LogManager.getLogger(PasswordDialog.class);
	private static long serialVersionUID = 2577875772314061732L;
	private javax.swing.JButton okButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.JLabel introLabel;
	private javax.swing.JLabel instructionsLabel;
	private javax.swing.JLabel capsLockLabel;
	private javax.swing.JTextArea descriptionLabel;
	private LabelTextField nameLabelTextField;
	private LabelTextField locationLabelTextField;
	private javax.swing.JLabel attemptsCounterLabel;
	private CaptionLabel messageCaptionLabel;
	private CaptionLabel nameCaptionLabel;
	private CaptionLabel locationCaptionLabel;
	private CaptionLabel descriptionCaptionLabel;
	private javax.swing.JPasswordField passwordField;
	private javax.swing.JPanel inputPanel;
	private File repositoryFile = null;
	/**
	 * One-based number of the current try; from 2 upward, a limited maximum makes the dialog show
	 * a red counter.
	 */
	private int currentAttempt;
	private MaxPasswordAttempts maxAttempts;
	/**
	 * Stays null when the file has no MRU record or the lookup throws; null selects the plain
	 * title and hides the name and description rows.
	 */
	private MruEntry mruEntry = null;
	/**
	 * Static and shared by all instances. Each prompt clears it before showing, and the OK and
	 * Cancel handlers assign it.
	 */
	static char[] password = null;
	
	/**
	 * Private, so instances come only from promptForPassword. The MRU lookup must finish before
	 * initGUI, because the title and the visibility of the name and description rows depend on
	 * mruEntry.
	 */
	private PasswordDialog(final Frame parent, final File repositoryFile, int currentAttempt, MaxPasswordAttempts maxAttempts) {
		super(parent);
		this.repositoryFile = repositoryFile;
		this.currentAttempt = currentAttempt;
		this.maxAttempts = maxAttempts;
		try {
			this.mruEntry = MruStore.getInstance().getEntry(repositoryFile.getAbsolutePath());
		} catch (PwMinderException pwme) {
			logger.error(String.format("Error getting MRU File data for file: %s", repositoryFile.getAbsolutePath()), pwme);
		}
		initGUI();
	}

	/**
	 * Returns the entered characters after OK, or null after Cancel or closing the window. The
	 * static is reset to null here before the dialog appears, and only the OK handler assigns a
	 * non-null array. The call blocks because the dialog is application modal: setVisible(true)
	 * returns only once a handler hides or disposes it.
	 */
	public static char[] promptForPassword(java.awt.Frame parent, File repositoryFile, int currentAttempt, MaxPasswordAttempts maxAttempts) {
		PasswordDialog.password = null;
		PasswordDialog inst = new PasswordDialog(parent,  repositoryFile, currentAttempt, maxAttempts);
		inst.setVisible(true);
		return PasswordDialog.password;
	}
	
	/**
	 * Sets title, modality and layout, then packs and centres the dialog. The default button and
	 * focus request come last, when every component already exists.
	 */
	private void initGUI() {
		if(SystemUtils.IS_OS_WINDOWS) {
			logger.debug(String.format("Caps Lock is on: %s", isCapsLockOn()));
		}
		
		String dlgTitle = null;
		if(this.mruEntry != null) {
			dlgTitle = String.format(Messages2.getString("DIALOG_TITLE_ALT"), mruEntry.getName());
		} else {
			dlgTitle = Messages2.getString("DIALOG_TITLE");
		}
		
		this.setTitle(dlgTitle);
		// Application modality is what makes promptForPassword wait for an answer before reading
		// the static password.
		this.setModalityType( Dialog.ModalityType.APPLICATION_MODAL);
		this.setName("PasswordDialog");
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        MigLayout thisLayout = new MigLayout();
        thisLayout.setLayoutConstraints("insets dialog, fillx");
        thisLayout.setColumnConstraints("[grow, fill]");
        // Row 0 holds the input panel and takes any extra height; row 1 holds the buttons after an
        // unrelated gap.
        thisLayout.setRowConstraints("[grow, fill]unrelated[]");
        this.getContentPane().setLayout(thisLayout);

        this.getContentPane().add(createInputPanel(), "cell 0 0");
        // Both buttons share cell 0 1. The ok and cancel tags let MigLayout order them by the
        // platform's button convention, and size group 1 gives them equal size.
        this.getContentPane().add(createCancelButton(), "cell 0 1, grow 0 0, tag cancel, sg 1");
        this.getContentPane().add(createOkButton(), "cell 0 1, grow 0 0, tag ok, sg 1");
		
        this.pack();
		
		this.setLocationRelativeTo(this.getParent());
		// Using the packed preferred size as the minimum keeps the user from shrinking the dialog
		// below what its content needs.
		this.setMinimumSize(this.getPreferredSize());
		
		// The getters return the cached button and field, so Enter fires the same OK button that
		// was added and focus goes to the password field already in the panel.
		this.getRootPane().setDefaultButton(this.createOkButton());
		this.createPasswordField().requestFocusInWindow();

		logger.debug("Finished initGUI");
	}

	private JPanel createInputPanel() {
		if(inputPanel == null) {
			// The field is assigned before any child is built because several child getters call
			// createInputPanel again. With the field already set, those nested calls return this
			// panel instead of recursing.
			inputPanel = new JPanel();
	        MigLayout inputPanelLayout = new MigLayout();
	        inputPanelLayout.setLayoutConstraints("fillx, hidemode 3");
	        inputPanelLayout.setColumnConstraints("[grow 0][]");
	        inputPanelLayout.setRowConstraints("[]u[]");
	        inputPanel.setLayout(inputPanelLayout);
			inputPanel.setName("inputPanel");
			inputPanel.setBorder(AppearanceChecker.createTitledBorder(Messages2.getString("BORDER_TITLE")));

			inputPanel.add(createIntroLabel(), "cell 0 0, spanx 2, growx 100");
			inputPanel.add(createNameCaptionLabel(), "cell 0 1,alignx trailing,hidemode 3");
			inputPanel.add(createNameLabelTextField(), "cell 1 1, growx, hidemode 3");
			inputPanel.add(createDescriptionCaptionLabel(), "cell 0 2,alignx trailing,aligny baseline,hidemode 3");
			// The description area is fixed at 300 wide so word wrapping has a width to break at,
			// and its height is pinned to its preferred height plus 5.
			inputPanel.add(createDescriptionLabel(), "cell 1 2, width 300:300:null, height pref+5:pref+5:pref+5,hidemode 3");
			inputPanel.add(createLocationCaptionLabel(), "cell 0 3,alignx trailing");
			inputPanel.add(createLocationLabelTextField(), "cell 1 3, growx");
			inputPanel.add(createMessageCaptionLabel(), "cell 0 4,alignx trailing");
			inputPanel.add(createPasswordField(), "cell 1 4,growx,width 250:250:250");
			inputPanel.add(createInstructionsLabel(), "cell 0 5 2 1,growx");
			// Example: with a limited maximum, attempt 1 shows no counter and attempt 2 shows one;
			// UNLIMITED never shows it.
			if(!this.maxAttempts.equals(MaxPasswordAttempts.UNLIMITED) && getCurrentAttempt() > 1) {
				inputPanel.add(createAttemptsCounterLabel(), "cell 0 6 3 1, growx 100");
			}
			// On Windows the Caps Lock label is always added and only made visible when the lock
			// is on, so keyPressed can later toggle it without re-adding it.
			if(SystemUtils.IS_OS_WINDOWS) {
				inputPanel.add(createCapsLockLabel(), "cell 0 7 3 1, growx 100");
				this.createCapsLockLabel().setVisible(PasswordDialog.isCapsLockOn());
			}
			// With hidemode 3 these hidden rows take no space, leaving location and password as
			// the visible inputs.
			if(this.mruEntry == null) {
				this.createNameCaptionLabel().setVisible(false);
				this.createNameLabelTextField().setVisible(false);
				this.createDescriptionCaptionLabel().setVisible(false);
				this.createDescriptionLabel().setVisible(false);
			}
		}
		return this.inputPanel;
	}
	
	private JLabel createIntroLabel() {
		if(this.introLabel == null) {
			this.introLabel = new JLabel();
			// Only the file name appears in the text; the full path is in the tooltip.
			this.introLabel.setText(String.format(Messages2.getString("INTRO_TEXT"), repositoryFile.getName()));
			this.introLabel.setToolTipText(repositoryFile.getAbsolutePath());
			this.introLabel.setName("introLabel");
		}
		return this.introLabel;
	}
	
	private CaptionLabel createNameCaptionLabel() {
		if(this.nameCaptionLabel == null) {
			this.nameCaptionLabel = new CaptionLabel();
			this.nameCaptionLabel.setText(Messages2.getString("NAME_LABEL"));
			this.nameCaptionLabel.setName("nameCaptionLabel");
		}
		return this.nameCaptionLabel;
	}

	private LabelTextField createNameLabelTextField() {
		if(this.nameLabelTextField == null) {
			// The nested createInputPanel call returns the panel already under construction,
			// because its field is set before children are added.
			this.nameLabelTextField = new LabelTextField(this.createInputPanel());
			if(this.mruEntry != null) {
				this.nameLabelTextField.setText(mruEntry.getName());
				this.nameLabelTextField.setToolTipText(mruEntry.getName());
			} else {
				this.nameLabelTextField.setText("N/A");
				this.nameLabelTextField.setToolTipText(null);
			}
			this.nameLabelTextField.setName("nameLabelTextField");
		}
		return this.nameLabelTextField;
	}

	private CaptionLabel createDescriptionCaptionLabel() {
		if(this.descriptionCaptionLabel == null) {
			this.descriptionCaptionLabel = new CaptionLabel();
			this.descriptionCaptionLabel.setText(Messages2.getString("DESCRIPTION_LABEL"));
			this.descriptionCaptionLabel.setName("descriptionCaptionLabel");
		}
		return this.descriptionCaptionLabel;
	}

	/**
	 * A read-only, word-wrapping text area with the field background and no border, so it reads
	 * like a label while allowing multi-line text and the right-click handler.
	 */
	private JTextArea createDescriptionLabel() {
		if(this.descriptionLabel == null) {
			this.descriptionLabel = new JTextArea();
			this.descriptionLabel.setEditable(false);
			this.descriptionLabel.setLineWrap(true);
			this.descriptionLabel.setWrapStyleWord(true);
			this.descriptionLabel.setBackground(ThemeColors.getFieldBackground(this.createInputPanel()));
			this.descriptionLabel.setBorder(BorderFactory.createEmptyBorder());
			this.descriptionLabel.addMouseListener(new RightClickHandler(true));
			if(this.mruEntry != null) {
				this.descriptionLabel.setText(mruEntry.getDescription());
				// A tooltip is set only for a non-empty description; a null or empty one leaves
				// none.
				if(this.descriptionLabel.getText() != null && this.createDescriptionLabel().getText().length() > 0) {
					this.descriptionLabel.setToolTipText(mruEntry.getDescription());
				} else {
					this.descriptionLabel.setToolTipText(null);
				}
			} else {
				// When mruEntry is null, createInputPanel hides this area, so this text is not
				// displayed.
				this.descriptionLabel.setText("WHat??");
				this.descriptionLabel.setToolTipText(null);
			}
			this.descriptionLabel.setName("descriptionLabel");
		}
		return this.descriptionLabel;
	}

	private CaptionLabel createLocationCaptionLabel() {
		if(this.locationCaptionLabel == null) {
			this.locationCaptionLabel = new CaptionLabel();
			this.locationCaptionLabel.setText(Messages2.getString("LOCATION_LABEL"));
			this.locationCaptionLabel.setName("locationCaptionLabel");
		}
		return this.locationCaptionLabel;
	}

	private LabelTextField createLocationLabelTextField() {
		if(this.locationLabelTextField == null) {
			this.locationLabelTextField = new LabelTextField(this.createInputPanel());
			String locationText = repositoryFile.getParent();
			// A repository inside the Dropbox cache folder shows a fixed Dropbox label instead of
			// the local cache path.
			if(repositoryFile.getParentFile().equals(DropboxManager.getCacheFolder())) {
				locationText = Messages2.getString("LOCATION_DROPBOX");
			}
			this.locationLabelTextField.setText(locationText);
			this.locationLabelTextField.setName("locationLabelTextField");
		}
		return this.locationLabelTextField;
	}

	private CaptionLabel createMessageCaptionLabel() {
		if(this.messageCaptionLabel == null) {
			this.messageCaptionLabel = new CaptionLabel();
			this.messageCaptionLabel.setText(Messages2.getString("PASSWORD_LABEL"));
			this.messageCaptionLabel.setName("messageLabel");
		}
		return this.messageCaptionLabel;
	}

	private JPasswordField createPasswordField() {
		if(this.passwordField == null) {
			try {
				passwordField = new JPasswordField();
				// Registered only on Windows, the only platform where the Caps Lock label is
				// added.
				if(SystemUtils.IS_OS_WINDOWS )
					this.passwordField.addKeyListener(this);
				this.passwordField.setName("passwordField");
			} catch(Throwable e) {
				logger.error("Error generating GUI",e);
			}
		}
		return this.passwordField;
	}

	private JLabel createInstructionsLabel() {
		if(this.instructionsLabel == null) {
			this.instructionsLabel = new JLabel();
			this.instructionsLabel.setName("instructionsLabel");
			Font currentFont = this.instructionsLabel.getFont();
			// One point smaller than the default font, e.g. 12 becomes 11.
			float newSize = (float) currentFont.getSize() - (float)1;
			this.instructionsLabel.setFont(currentFont.deriveFont(newSize));
			this.instructionsLabel.setText(Messages2.getString("INSTRUCTIONS_TEXT"));
		}
		return this.instructionsLabel;
	}
	
	private JLabel createAttemptsCounterLabel() {
		if(this.attemptsCounterLabel == null) {
			this.attemptsCounterLabel = new JLabel();
			this.attemptsCounterLabel.setName("attemptsCounterLabel");
			// Fills the message with the current attempt number and the maximum's label.
			this.attemptsCounterLabel.setText(String.format(Messages2.getString("ATTEMPTS_COUNTER_LABEL"), this.getCurrentAttempt(), this.maxAttempts.getLabel()));
			this.attemptsCounterLabel.setForeground(Color.RED);
		}
		return this.attemptsCounterLabel;
	}

	/**
	 * Built and added only on Windows; it uses the same one-point-smaller font as the
	 * instructions, in red.
	 */
	private JLabel createCapsLockLabel() {
		if(this.capsLockLabel == null) {
			this.capsLockLabel = new JLabel();
			this.capsLockLabel.setName("capsLockLabel");
			Font currentFont = this.capsLockLabel.getFont();
			float newSize = (float) currentFont.getSize() - (float)1;
			this.capsLockLabel.setFont(currentFont.deriveFont(newSize));
			this.capsLockLabel.setText(Messages2.getString("CAPS_LOCK_WARNING"));
			this.capsLockLabel.setForeground(Color.RED);
		}
		return this.capsLockLabel;
	}

	private JButton createOkButton() {
		if(this.okButton == null) {
			try {
				okButton = new JButton();
				okButton.setText(Messages2.getString("OK"));
				okButton.setName("okButton");
				if(SystemUtils.IS_OS_WINDOWS)
					okButton.addKeyListener(this);
				// Copies the field's characters into the shared static before disposing, so
				// promptForPassword can read them after setVisible returns.
				okButton.addActionListener(ae -> {
                    JButton src = (JButton) ae.getSource();
                    logger.debug(src.getName() + " pressed.");
                    PasswordDialog.password = createPasswordField().getPassword();
                    setVisible(false);
                    dispose();
                });
			} catch(Throwable e) {
				logger.error("Error generating GUI",e);
			}
		}
		return this.okButton;
	}
	
	private JButton createCancelButton() {
		if(this.cancelButton == null) {
			try {
				this.cancelButton = new JButton();
				this.cancelButton.setText(Messages2.getString("CANCEL"));
				this.cancelButton.setName("cancelButton");
				if(SystemUtils.IS_OS_WINDOWS)
					this.cancelButton.addKeyListener(this);
				this.cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent ae) {
							JButton src = (JButton) ae.getSource();
							PasswordDialog.logger.debug(src.getName() + " pressed.");
							// Cancel explicitly stores null, giving the same result as closing the
							// window.
							PasswordDialog.password = null;
							PasswordDialog.this.setVisible(false);
							PasswordDialog.this.dispose();
						}
				});
			} catch(Throwable e) {
				logger.error("Error generating GUI",e);
			}
		}
		return this.cancelButton;
	}

	/**
	 * Reads the Caps Lock toggle state from the toolkit. Returns false when the platform does not
	 * support the query or any other exception occurs.
	 */
	private static boolean isCapsLockOn() {
		boolean isOn = false;

		try {
			isOn = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
		} catch(UnsupportedOperationException uoe) {
			logger.warn("Host System does not support getting Locking State of Caps Lock key", uoe);
		} catch(Exception e) {
			logger.warn("Could not get state of the Cap Locks key",e);
		}

		return isOn;
	}
	
	private int getCurrentAttempt() {
		return this.currentAttempt;
	}

	@Override
	public final void keyPressed(KeyEvent ke) {
		logger.debug(ke);
		// Only Caps Lock presses matter. The state is re-read from the toolkit rather than
		// flipped, and pack resizes the dialog for the label now shown or hidden.
		if(ke.getKeyCode() == KeyEvent.VK_CAPS_LOCK) {
			logger.debug("Caps-Lock key typed.");
			this.createCapsLockLabel().setVisible(PasswordDialog.isCapsLockOn());
			this.pack();
		}
	}

	/**
	 * Left empty: KeyListener requires these methods, but only key presses are handled.
	 */
	@Override
	public final void keyTyped(KeyEvent ke) {
		
	}

	@Override
	public final void keyReleased(KeyEvent arg0) {
		
	}
}
