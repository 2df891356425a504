/*
 * Shows one account's decrypted password in a read-only monospaced text field inside an
 * application-modal dialog, with a button that copies it to the system clipboard and a button that
 * closes the dialog. The constructor stores the account name and password before building the
 * content, because the panel title and the text field read those fields while they are built.
 * After a copy, the controller passed in is asked to start its clipboard clear timer; Close hides
 * and disposes the dialog.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.i18n.DisplayPasswordDialogStrings;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This dialog is shown when a user requests to display a decrypted password. The password
 * is shown (in clear text) and has a button to copy the password to the clipboard.
 */
@SuppressWarnings("serial")
public final class PasswordDialog2 extends JDialog {

	private static final Logger logger = LogManager.getLogger(PasswordDialog2.class);

	private JPanel infoPanel = null;
	private JLabel passwordLabel = null;
	private JTextField passwordField = null;
	private JButton copyButton = null;
	private JButton closeButton = null;

	/**
	 * Both strings start empty and are replaced by the constructor before any component that reads
	 * them is created.
	 */
	private String accountName = "";
	private String password = "";

	/**
	 * Used only by the copy button, to start the clipboard clear timer once the password is on the
	 * clipboard.
	 */
	private RepositoryController callback;

	/**
	 * @wbp.parser.constructor
	 */
	public PasswordDialog2(final Frame frame, final RepositoryController callback, final String accountName,
			final String password) {

		super(frame);

		this.callback = callback;

		// These must be assigned before createInfoPanel and getPasswordField run below, or the
		// title and field would show the empty defaults.
		this.accountName = accountName;
		this.password = password;

		final PasswordDialog2 dialog = this;

		dialog.setName("DisplayPasswordDialog");
		dialog.setTitle(DisplayPasswordDialogStrings.localize("PASSWORD_TEXT"));

		dialog.setModalityType(ModalityType.APPLICATION_MODAL);
		dialog.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// Set the layout manager
		final MigLayout layout = new MigLayout();
		layout.setLayoutConstraints("insets dialog, fillx");
		layout.setColumnConstraints("[grow, fill]");
		// The first row holds the info panel and fills the spare height; after an unrelated gap,
		// the second row holds the buttons.
		layout.setRowConstraints("[grow, fill]unrelated[]");

		dialog.getContentPane().setLayout(layout);

		dialog.getContentPane().add(createInfoPanel(), "cell 0 0");

		// Both buttons share cell 0 1; the ok and cancel tags let MigLayout order them by the
		// platform's button order, and grow 0 0 keeps their natural size.
		dialog.getContentPane().add(getCopyButton(), "cell 0 1, tag ok, grow 0 0");

		dialog.getContentPane().add(getCloseButton(), "cell 0 1, tag cancel, grow 0 0");

		dialog.pack();

		dialog.setLocationRelativeTo(dialog.getParent());

		// Together with setResizable(false) below, this fixes the dialog at its packed size.
		dialog.setMinimumSize(dialog.getPreferredSize());

		dialog.setResizable(false);

		// Pressing Enter closes the dialog rather than copying the password.
		dialog.getRootPane().setDefaultButton(getCloseButton());

	}

	/**
	 * This method initializes infoPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel createInfoPanel() {

		// Each component getter builds its component only on the first call and returns the same
		// instance afterwards.
		if (infoPanel == null) {

			infoPanel = new JPanel();

			infoPanel.setName("infoPanel");

			final TitledBorder titledBorder = AppUtils
					.createTitledBorder(String.format(DisplayPasswordDialogStrings.localize("PASSWORD_PANEL_TITLE"),
							this.accountName));

			infoPanel.setBorder(titledBorder);

			final MigLayout layout = new MigLayout();
			layout.setLayoutConstraints("fillx");

			// Labels sit right-aligned in the first column; the field column is at least 150
			// pixels wide and takes any extra width.
			layout.setColumnConstraints("[align right][150:n:n, grow, fill]");
			layout.setRowConstraints("[]");
			infoPanel.setLayout(layout);

			// Create password label
			infoPanel.add(getPasswordLabel(), "cell 0 0");

			// Create password field
			infoPanel.add(getPasswordField(), "cell 1 0");

			// Determine preferred height of the panel
			int height = infoPanel.getPreferredSize().height;

			// Determine width of panel based on the preferred size and minimum
			// width required to support the titled border.
			final int minTitledBorderWidth = titledBorder.getMinimumSize(PasswordDialog2.this).width + 5;

			// The width must also fit the border title: if the panel prefers 180 pixels but the
			// title needs 220, the minimum becomes 225 and is used.
			int width = infoPanel.getPreferredSize().width;

			if (width < minTitledBorderWidth) {
				width = minTitledBorderWidth;
			}

			// Set the preferred size of the panel
			infoPanel.setPreferredSize(new Dimension(width, height));
		}

		return infoPanel;
	}

	/**
	 * This method initializes passwordLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getPasswordLabel() {

		if (passwordLabel == null) {

			passwordLabel = new JLabel();

			passwordLabel.setName("passwordLabel");
			passwordLabel.setText(DisplayPasswordDialogStrings.localize("PASSWORD_LABEL"));
		}

		return passwordLabel;
	}

	/**
	 * This method initializes passwordField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getPasswordField() {

		if (passwordField == null) {

			passwordField = new JTextField();

			// Read-only, so the text can be selected but not changed.
			passwordField.setEditable(false);

			// Set the password
			passwordField.setText(password);

			passwordField.setName("passwordTextField");

			final Font font = passwordField.getFont();

			// Keeps the default size plus two points, so a 12-point default becomes 14-point
			// monospaced.
			final Font newFont = new Font("Monospaced", Font.PLAIN, font.getSize() + 2);

			passwordField.setFont(newFont);

			logger.debug("Preferred Size: {}", passwordField.getPreferredSize());
		}

		return passwordField;
	}

	/**
	 * This method initializes copyButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getCopyButton() {

		if (copyButton == null) {

			final String message = "Copy button pressed.";

			copyButton = new JButton();

			copyButton.setText(DisplayPasswordDialogStrings.localize("COPY"));

			// Set Label Icon
			copyButton.setIcon(Icons.getToolbarCopyClipboardIcon());

			copyButton.setToolTipText("Copy Password to Clipboard");
			copyButton.setName("copyButton");

			copyButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent event) {
					logger.debug(message);

					// Copies the stored password, not the field's text; they match because the
					// field cannot be edited.
					final String localPassword = PasswordDialog2.this.password;

					final Toolkit toolkit = Toolkit.getDefaultToolkit();
					final Clipboard clipboard = toolkit.getSystemClipboard();
					final StringSelection stringSelection = new StringSelection(localPassword);
					// A null owner means no notice is received when another program replaces the
					// clipboard; the controller's timer is started next.
					clipboard.setContents(stringSelection, null);

					// Start the clipboard clear timer.
					callback.startClipboardClearTimer();

				}
			});
		}

		return copyButton;
	}

	/**
	 * This method initializes closeButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getCloseButton() {

		if (closeButton == null) {

			final String message = "Close button pressed.";

			closeButton = new JButton();

			closeButton.setText(DisplayPasswordDialogStrings.localize("CLOSE"));

			closeButton.setName("closeButton");

			closeButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent event) {
					logger.debug(message);

					// DISPOSE_ON_CLOSE gives the title-bar close button the same disposal.
					setVisible(false);
					dispose();
				}
			});
		}

		return closeButton;
	}

}
