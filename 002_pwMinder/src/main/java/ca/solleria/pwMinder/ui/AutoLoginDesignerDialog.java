/*
 * Builds a modal dialog in which the user assembles an auto-login sequence of ${login}, ${tab},
 * ${password} and ${enter} tokens for a URL, sets a delay, and hands the result back to the
 * caller. The constructor stores the entry's login, password, URL, sequence and delay, then
 * initGui lays out components that lazy getters create on first call. The four token buttons share
 * one SequenceButtonListener, which appends to a read-only field, while separate listener classes
 * clear it, cancel or run a test. OK runs validateUrl, validateDelay and validateLoginSequence in
 * that order. Only when all three pass does it copy the field values into url, delay and
 * loginSequence and set result to OK_OPTION, which callers read through getResult and the getters
 * once the modal dialog returns.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.resources.AutoLoginDesignerStrings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog used for designing automated logins.
 *
 */
public final class AutoLoginDesignerDialog extends JDialog
{
	private static long serialVersion = 1L;

	// Listener that handles all of the sequence buttons
	private SequenceButtonListener sequenceListener = new SequenceButtonListener();

	// Internal result of the OK/Cancel action
	int result = JOptionPane.CANCEL_OPTION;

	// Local logger
	final static Logger log = LogManager.getLogger(AutoLoginDesignerDialog.class);

	/**
	 * Every component field below starts null and is created once, by its getter. Code should
	 * reach components through the getters, because a field stays null until its getter has run.
	 */
	private JPanel dataPanel;
	private JButton tabButton;

	private JLabel urlLabel;
	private JLabel delayLabel;

	private EnhancedJTextField delayField;
	private EnhancedJTextField urlField;

	private JLabel loginSequenceLabel;
	private JButton clearButton;
	private JButton okButton;
	private JButton cancelButton;
	private JButton enterButton;
	private JButton passwordButton;
	private JButton loginButton;
	private EnhancedJTextField loginSequenceField;

	// Data values from currently selected entry
	String login = null;
	/**
	 * login and password are never edited here; TestButtonListener reads them directly to build
	 * its trial record.
	 */
	String password = null;
	/**
	 * url, loginSequence and delay hold the values passed to the constructor until OK overwrites
	 * them with the field contents. After Cancel they still hold what the caller supplied.
	 */
	String url = null;
	String loginSequence = "";
	int delay = 10;
	private JButton testButton;

	public AutoLoginDesignerDialog(AddModifyRecordDialog dialog, String login, String password, String urlString, String loginSequenceString,
			int delayValue)
	{
		// Making the add/modify dialog the owner lets setLocationRelativeTo(getParent()) in
		// initGui centre this dialog over it.
		super(dialog);

		this.login = login;
		this.password = password;
		this.url = urlString;
		loginSequence = loginSequenceString;
		delay = delayValue;
		// initGui must run after the assignments above, because the lazy getters copy url, delay
		// and loginSequence into their text fields at creation.
		initGui();
	}

	private void initGui()
	{
		// Any exception while building is printed and swallowed, so the constructor still returns,
		// possibly with a partly built dialog.
		try
		{
			this.setName("AutoLoginDesignerDialog");
			this.setTitle(AutoLoginDesignerStrings.getString("DIALOG_TITLE"));
			this.setModalityType(ModalityType.APPLICATION_MODAL);
			this.setIconImage(Icons.getLockEditIconImage());
			{
				MigLayout thisLayout = new MigLayout();
				thisLayout.setLayoutConstraints("insets dialog, fillx");
				thisLayout.setColumnConstraints("[450:n:n, grow, fill]");
				// There is one column at least 450 px wide. Row 0 holds the data panel and takes
				// any extra height; row 1 holds OK and Cancel, whose "tag ok" and "tag cancel" let
				// MigLayout order them by platform button convention.
				thisLayout.setRowConstraints("[grow, fill]unrelated[]");
				getContentPane().setLayout(thisLayout);
				getContentPane().add(getDataPanel(), "cell 0 0");
				getContentPane().add(getOkButton(), "cell 0 1, tag ok, grow 0 0");
				getContentPane().add(getCancelButton(), "cell 0 1, tag cancel, grow 0 0");
			}
			// pack must come first so that getPreferredSize reflects the laid-out content. The
			// minimum size set afterwards then stops the dialog from shrinking below its packed
			// size.
			this.pack();
			// Making OK the default button means Enter in any field triggers the same validation
			// path as clicking OK.
			this.getRootPane().setDefaultButton(getOkButton());
			this.setLocationRelativeTo(this.getParent());
			this.setMinimumSize(this.getPreferredSize());
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private JPanel getDataPanel()
	{
		if (dataPanel == null)
		{
			dataPanel = new JPanel();
			dataPanel.setName("autoLoginDataStringPanel");
			dataPanel.setBorder(DesktopUtils.createTitledBorder(AutoLoginDesignerStrings.getString("PANEL_TITLE")));
			MigLayout autoLoginDataStringPanelLayout = new MigLayout();
			autoLoginDataStringPanelLayout.setLayoutConstraints("fillx");
			// Column 0 right-aligns the labels and column 1 stretches the fields to the panel
			// width.
			autoLoginDataStringPanelLayout.setColumnConstraints("[align right][grow, fill]");
			autoLoginDataStringPanelLayout
					.setRowConstraints("[]unrelated[]unrelated[]unrelated[]unrelated[grow 0]unrelated[grow 0]");
			dataPanel.setLayout(autoLoginDataStringPanelLayout);
			dataPanel.add(getUrlLabel(), "cell 0 0");
			dataPanel.add(getUrlField(), "cell 1 0");
			dataPanel.add(getDelayLabel(), "cell 0 1");
			// The upper bound of 75 px keeps the two-digit delay field narrow instead of
			// stretching it like the others.
			dataPanel.add(getDelayField(), "cell 1 1, width n:n:75");
			dataPanel.add(getLoginSequenceLabel(), "cell 0 2");
			dataPanel.add(getLoginSequenceField(), "cell 1 2");
			// All four token buttons share cell 0 3 and span both columns, so they sit in one row.
			// Size group 1 also includes Test and Clear in the next row, giving all six buttons
			// equal width.
			dataPanel.add(getLoginButton(), "cell 0 3, spanx 2, sg 1");
			dataPanel.add(getTabButton(), "cell 0 3, spanx 2, sg 1");
			dataPanel.add(getPasswordButton(), "cell 0 3, spanx 2, sg 1");
			dataPanel.add(getEnterButton(), "cell 0 3, spanx 2, sg 1");
			dataPanel.add(getTestButton(), "cell 0 4, spanx 2, sg 1");
			dataPanel.add(getClearButton(), "cell 0 4, spanx 2, sg 1");
		}
		return dataPanel;
	}

	private JLabel getUrlLabel()
	{
		if (urlLabel == null)
		{
			urlLabel = new JLabel();
			urlLabel.setText(AutoLoginDesignerStrings.getString("URL_LABEL"));
			urlLabel.setName("urlLabel");
		}
		return urlLabel;
	}

	final JTextField getUrlField()
	{
		if (urlField == null)
		{
			urlField = new EnhancedJTextField(100, true, true);
			urlField.setName("urlTextField");
			urlField.setBackground(ThemeColors.getInputBackground());
			urlField.setText(url);
		}
		return urlField;
	}

	private JLabel getDelayLabel()
	{
		if (delayLabel == null)
		{
			delayLabel = new JLabel();
			delayLabel.setText(AutoLoginDesignerStrings.getString("DELAY_LABEL"));
			delayLabel.setName("delayLabel");
		}
		return delayLabel;
	}

	final JTextField getDelayField()
	{
		if (delayField == null)
		{
			delayField = new EnhancedJTextField(2, true, true);
			delayField.setBackground(ThemeColors.getInputBackground());
			delayField.setToolTipText(AutoLoginDesignerStrings.getString("DELAY_FIELD_TOOLTIP"));
			// The delay passed in is shown as text, e.g. 10 appears as "10"; validateDelay later
			// parses it back.
			delayField.setText(Integer.toString(delay));
			delayField.setName("delayTextField");
		}
		return delayField;
	}

	private JLabel getLoginSequenceLabel()
	{
		if (loginSequenceLabel == null)
		{
			loginSequenceLabel = new JLabel();
			loginSequenceLabel.setText(AutoLoginDesignerStrings.getString("LOGIN_SEQUENCE"));
			loginSequenceLabel.setName("loginSequenceLabel");
		}
		return loginSequenceLabel;
	}

	final JTextField getLoginSequenceField()
	{
		if (loginSequenceField == null)
		{
			loginSequenceField = new EnhancedJTextField(500, true, true);
			loginSequenceField.setName("loginSequenceTextField");
			loginSequenceField.setBackground(ThemeColors.getInputBackground());
			// The stored sequence is shown whenever one was given, whether or not a login was
			// passed in.
			if (loginSequence != null)
			{
				loginSequenceField.setText(loginSequence);
			}
			// The field is read-only, so its text changes only through the token buttons or Clear.
			// OK and Test take the sequence straight from this field.
			loginSequenceField.setEditable(false);
		}
		return loginSequenceField;
	}

	final JButton getLoginButton()
	{
		if (loginButton == null)
		{
			loginButton = new JButton();
			loginButton.setText(AutoLoginDesignerStrings.getString("LOGIN_BUTTON"));
			loginButton.setName("loginButton");
			loginButton.setToolTipText(AutoLoginDesignerStrings.getString("LOGIN_BUTTON_TOOLTIP"));
			// One listener instance serves all four token buttons. It tells them apart by
			// comparing the event source with what each getter returns, which is the same instance
			// every time.
			loginButton.addActionListener(sequenceListener);
		}
		return loginButton;
	}

	final JButton getTabButton()
	{
		if (tabButton == null)
		{
			tabButton = new JButton();
			tabButton.setText(AutoLoginDesignerStrings.getString("TAB_BUTTON"));
			tabButton.setName("tabButton");
			tabButton.setToolTipText(AutoLoginDesignerStrings.getString("TAB_BUTTON_TOOLTIP"));
			tabButton.addActionListener(sequenceListener);
		}
		return tabButton;
	}

	final JButton getPasswordButton()
	{
		if (passwordButton == null)
		{
			passwordButton = new JButton();
			passwordButton.setText(AutoLoginDesignerStrings.getString("PASSWORD_BUTTON"));
			passwordButton.setName("passwordButton");
			passwordButton.setToolTipText(AutoLoginDesignerStrings.getString("PASSWORD_BUTTON_TOOLTIP"));
			passwordButton.addActionListener(sequenceListener);
		}
		return passwordButton;
	}

	final JButton getEnterButton()
	{
		if (enterButton == null)
		{
			enterButton = new JButton();
			enterButton.setText(AutoLoginDesignerStrings.getString("ENTER_BUTTON"));
			enterButton.setName("enterButton");
			enterButton.setToolTipText(AutoLoginDesignerStrings.getString("ENTER_BUTTON_TOOLTIP"));
			enterButton.addActionListener(sequenceListener);
		}
		return enterButton;
	}

	private JButton getTestButton()
	{
		if (testButton == null)
		{
			testButton = new JButton();
			testButton.setText(AutoLoginDesignerStrings.getString("TEST_BUTTON"));
			testButton.setName("testButton");
			// The mnemonic comes from a localised keystroke name that is converted to a key code.
			testButton.setMnemonic(KeyStroke.getKeyStroke(AutoLoginDesignerStrings.getString("TEST_MNEMONIC")).getKeyCode());
			testButton.setToolTipText(AutoLoginDesignerStrings.getString("TEST_BUTTON_TOOLTIP"));
			// Test, Clear and Cancel use separate package-level listener classes that receive this
			// dialog and reach its package-visible getters and fields.
			testButton.addActionListener(new TestButtonListener(this));
		}
		return testButton;
	}

	private JButton getClearButton()
	{
		if (clearButton == null)
		{
			clearButton = new JButton();
			clearButton.setText(AutoLoginDesignerStrings.getString("CLEAR_BUTTON"));
			clearButton.setName("clearButton");
			clearButton.setToolTipText(AutoLoginDesignerStrings.getString("CLEAR_BUTTON_TOOLTIP"));
			clearButton.addActionListener(new ClearButtonListener(this));
		}
		return clearButton;
	}

	private JButton getOkButton()
	{
		if (okButton == null)
		{
			okButton = new JButton();
			okButton.setText(AutoLoginDesignerStrings.getString("OK_BUTTON"));
			okButton.setName("okButton");
			okButton.setMnemonic(KeyStroke.getKeyStroke(AutoLoginDesignerStrings.getString("OK_MNEMONIC")).getKeyCode());
			okButton.addActionListener(new ActionListener()
			{
				@Override
				public final void actionPerformed(final ActionEvent ae)
				{
					log.debug(ae);
					// The && chain stops at the first failing check, so at most one warning
					// appears per click and focus goes to that field.
					if (validateUrl() && validateDelay() && validateLoginSequence())
					{
						result = JOptionPane.OK_OPTION;
						url = getUrlField().getText();
						// This parse cannot fail, because validateDelay has just parsed the same
						// text successfully.
						delay = Integer.parseInt(getDelayField().getText());
						loginSequence = getLoginSequenceField().getText();
						// Hiding and disposing ends the modal wait, so the caller resumes and can
						// read getResult and the getters.
						setVisible(false);
						dispose();
					}
				}
			});
		}
		return okButton;
	}

	private JButton getCancelButton()
	{
		if (cancelButton == null)
		{
			cancelButton = new JButton();
			cancelButton.setText(AutoLoginDesignerStrings.getString("CANCEL_BUTTON"));
			cancelButton.setName("cancelButton");
			cancelButton.setMnemonic(KeyStroke.getKeyStroke(AutoLoginDesignerStrings.getString("CANCEL_MNEMONIC")).getKeyCode());
			cancelButton.addActionListener(new CancelButtonListener(this));
		}
		return cancelButton;
	}

	/**
	 * Go with the entered value if it is not blank and doesn't cause an exception with the URI parser. An "http://" prefix is
	 * added when no scheme is given.
	 *
	 * @return boolean representing if the field is valid.
	 */
	final boolean validateUrl()
	{
		boolean valid = true;
		String text = getUrlField().getText();

		log.debug("URL text entered: {}", text);

		// Only an empty field counts as blank here. Text made only of spaces goes on to the URI
		// parser, which rejects it because spaces are illegal in a URI.
		if (text.length() == 0)
		{
			valid = false;
			JOptionPane.showMessageDialog(this, AutoLoginDesignerStrings.getString("URL_BLANK_WARNING_MESSAGE"),
					AutoLoginDesignerStrings.getString("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
			getUrlField().requestFocusInWindow();
			getUrlField().selectAll();
		}
		else
		{
			String uriText;
			if (!text.toLowerCase().startsWith("http://") && !text.toLowerCase().startsWith("https://"))
			{
				uriText = "http://" + text;
			}
			else
			{
				uriText = text;
			}

			log.debug("Converted URI text: {}", uriText);

			try
			{
				@SuppressWarnings("unused")
				URI uri = new URI(uriText);
				// The field is rewritten only after a successful parse, so a rejected URL stays as
				// the user typed it.
				getUrlField().setText(uriText);
				log.debug("URL text field set to: {}", uriText);
			}
			catch (URISyntaxException ex)
			{
				valid = false;
				log.error("Invalid URI - {}", uriText, ex);
				JOptionPane.showMessageDialog(this,
						String.format(AutoLoginDesignerStrings.getString("URL_INVALID_WARNING_MESSAGE"), ex.getLocalizedMessage()),
						AutoLoginDesignerStrings.getString("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
				getUrlField().requestFocusInWindow();
				getUrlField().selectAll();
			}
		}
		return valid;
	}

	/**
	 * Make sure the entered value is an integer between 1 and 99
	 *
	 * @return boolean representing if the field is valid.
	 */
	final boolean validateDelay()
	{
		boolean valid = true;
		try
		{
			final int delayValue = Integer.parseInt(getDelayField().getText());
			// The accepted range is 1 to 99 inclusive: 0, negative numbers and 100 fail, while
			// "07" parses to 7 and passes.
			if (delayValue <= 0 || delayValue > 99)
			{
				valid = false;
				JOptionPane.showMessageDialog(this, AutoLoginDesignerStrings.getString("DELAY_INVALID_MESSAGE"),
						AutoLoginDesignerStrings.getString("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
				getDelayField().requestFocusInWindow();
				getDelayField().selectAll();
			}
		}
		catch (final NumberFormatException ex)
		{
			valid = false;
			JOptionPane.showMessageDialog(this, AutoLoginDesignerStrings.getString("DELAY_INVALID_MESSAGE"),
					AutoLoginDesignerStrings.getString("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
			getDelayField().requestFocusInWindow();
			getDelayField().selectAll();
		}
		return valid;
	}

	/**
	 * Make sure the login sequence isn't left blank.
	 *
	 * @return boolean representing if the field is valid.
	 */
	final boolean validateLoginSequence()
	{
		boolean valid = true;
		// The field is not editable, so it can be empty only if no sequence was passed in or Clear
		// was pressed.
		if (getLoginSequenceField().getText().length() == 0)
		{
			valid = false;
			JOptionPane.showMessageDialog(this, AutoLoginDesignerStrings.getString("LOGIN_SEQUENCE_BLANK_WARNING_MESSAGE"),
					AutoLoginDesignerStrings.getString("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
			getLoginSequenceField().requestFocusInWindow();
			getLoginSequenceField().selectAll();
		}
		return valid;
	}

	/**
	 *
	 * @return the value for the result of the OK/Cancel operation.
	 */
	protected final int getResult()
	{
		return result;
	}

	/**
	 * @return the login value from the parent dialog
	 */
	private String getLogin()
	{
		return login;
	}

	/**
	 * @return the password value from the parent dialog
	 */
	private String getPassword()
	{
		return password;
	}

	/**
	 * @return the current URL value
	 */
	protected final String getUrl()
	{
		// Before OK succeeds, this and the two getters below return the constructor's values;
		// after OK they return the validated field contents.
		return url;
	}

	/**
	 * @return the current delay value
	 */
	protected final int getDelay()
	{
		return delay;
	}

	/**
	 * @return the login sequence data string
	 */
	protected final String getLoginSequence()
	{
		return loginSequence;
	}

	/**
	 * Listener class for all sequence buttons. Add the appropriate string to the login sequence field depending upon which button
	 * was selected.
	 *
	 */
	final class SequenceButtonListener implements ActionListener
	{
		private AutoLoginDesignerDialog dialog;

		SequenceButtonListener()
		{
			// The dialog is captured from the enclosing instance, so this listener works only for
			// the dialog that created it.
			dialog = AutoLoginDesignerDialog.this;
		}

		@Override
		public final void actionPerformed(final ActionEvent ae)
		{
			log.debug(ae);
			// The text is read fresh on each click, so tokens are appended to whatever the field
			// holds, including a sequence passed in.
			final String currentSequence = dialog.getLoginSequenceField().getText();
			final StringBuilder newSequence = new StringBuilder(currentSequence);

			// Tokens are separated by single spaces: starting from an empty field, clicking Login
			// then Tab gives "${login} ${tab}".
			if (newSequence.length() > 0)
			{
				newSequence.append(" ");
			}

			if (ae.getSource().equals(dialog.getLoginButton()))
			{
				newSequence.append("${login}");
			}
			else if (ae.getSource().equals(dialog.getPasswordButton()))
			{
				newSequence.append("${password}");
			}
			else if (ae.getSource().equals(dialog.getTabButton()))
			{
				newSequence.append("${tab}");
			}
			else if (ae.getSource().equals(dialog.getEnterButton()))
			{
				newSequence.append("${enter}");
			}
			else
			{
				log.warn("Could not match component.", ae);
			}
			dialog.getLoginSequenceField().setText(newSequence.toString());
		}
	}
}
