/*
 * Shows the application's log file in a resizable, non-modal dialog. It puts the file's absolute
 * path in a read-only field and the whole file text in a scrollable read-only area, with buttons
 * to open the file in the desktop's associated program, reload it, copy it, or close. Each
 * component is built lazily by its getter on first call and cached in a field, so layout code and
 * actionPerformed receive the same instances. The constructor runs buildLayout, which wires Enter
 * and Escape to closing and then queues loadLogText on the event thread; Refresh queues the same
 * reload. The log path is fetched from LogConfig each time it is used.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.logging.LogConfig;
import ca.solleria.pwMinder.resources.LogViewerDialogStrings;

import java.awt.Desktop;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LogDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 6_073_268_471_655_243_152L;
	private static Logger logger = LogManager.getLogger(LogDialog.class);

	/**
	 * Every component field starts null and is filled exactly once by its getter, so code should
	 * reach components through the getters rather than the fields.
	 */
	private JPanel contentPanel;
	private JLabel logFileLabel;
	private EnhancedJTextField logFileTextField;
	private JButton openButton;
	private JScrollPane logScrollPane;
	private JTextArea logTextArea;
	private JPanel buttonPanel;
	private JButton closeButton;
	private JButton refreshButton;
	private JButton copyButton;

	/**
	 * The main window becomes the dialog's owner, which is also what setLocationRelativeTo later
	 * centres on.
	 */
	public LogDialog(final MainWindow parent) {
		super(parent);

		this.buildLayout();
	}

	private void buildLayout() {
		this.setTitle(LogViewerDialogStrings.getString("DIALOG_TITLE"));
		this.setName(this.getClass().getSimpleName());
		this.setIconImage(Icons.getEventLogIconImage());
		// Modeless, so the main window stays usable while the log is shown.
		this.setModalityType(ModalityType.MODELESS);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setResizable(true);

		this.getContentPane().setLayout(new MigLayout("", "[grow]", "[grow][]"));
		// The min:950:2000 and min:600:2000 bounds give the log panel a preferred size of 950 by
		// 600, which is what pack uses for the opening size, capped at 2000 in each direction.
		this.getContentPane().add(this.getContentPanel(), "cell 0 0,grow,width min:950:2000, height min:600:2000");
		this.getContentPane().add(this.getButtonPanel(), "cell 0 1,growx,aligny top");

		JRootPane rootPane = this.getRootPane();
		// Pressing Enter anywhere in the dialog fires Close through the default button.
		rootPane.setDefaultButton(this.getCloseButton());

		// This input map is consulted whenever any descendant has focus, so Escape closes the
		// dialog even while the text area or path field is focused.
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		inputMap.put(stroke, "escape");

		ActionMap actionMap = rootPane.getActionMap();
		actionMap.put("escape", new AbstractAction() {
			@Override
			public final void actionPerformed(ActionEvent e) {
				// Same hide-then-dispose sequence as the Close button in actionPerformed.
				setVisible(false);
				dispose();
			}
		});

		this.getCloseButton().requestFocusInWindow();

		this.pack();
		// Locking the minimum to the packed size lets the user enlarge the dialog but never shrink
		// it below its initial layout.
		this.setMinimumSize(this.getPreferredSize());
		this.setLocationRelativeTo(this.getParent());

		// Deferred to a later event-queue pass, so the constructor returns with an empty text area
		// and the file is read after the current event finishes.
		SwingUtilities.invokeLater(this::loadLogText);
	}

	private JPanel getContentPanel() {
		if (this.contentPanel == null) {
			this.contentPanel = new JPanel();
			this.contentPanel.setName("contentPanel");
			this.contentPanel
					.setBorder(BorderFactory.createTitledBorder(LogViewerDialogStrings.getString("PANEL_TITLE")));
			this.contentPanel.setLayout(new MigLayout("", "[][][grow]", "[][grow]"));
			this.contentPanel.add(this.getLogFileLabel(), "cell 0 0");
			// The field is sized to its preferred width plus 10 pixels, so the full path fits
			// without clipping.
			this.contentPanel.add(this.getLogFileTextField(), "flowx,cell 1 0,width p+10:p+10:n");
			// Spans all three columns, so the log area sits under the label, path field and Open
			// button.
			this.contentPanel.add(this.getLogScrollPane(), "cell 0 1 3 0,grow");
			this.contentPanel.add(this.getOpenButton(), "cell 2 0");
		}
		return this.contentPanel;
	}

	private JLabel getLogFileLabel() {
		if (this.logFileLabel == null) {
			this.logFileLabel = new JLabel(LogViewerDialogStrings.getString("LOG_FILE_LABEL"));
			this.logFileLabel.setName("logFileLabel");
		}
		return this.logFileLabel;
	}

	private EnhancedJTextField getLogFileTextField() {
		if (this.logFileTextField == null) {
			this.logFileTextField = new EnhancedJTextField(true);
			this.logFileTextField.setToolTipText(LogViewerDialogStrings.getString("LOG_FILE_TOOLTIP"));
			this.logFileTextField.setEditable(false);
			this.logFileTextField.setText(LogConfig.getLogFile().getAbsolutePath());
			this.logFileTextField.setName("logFileTextField");
		}
		return this.logFileTextField;
	}

	private JButton getOpenButton() {
		if (this.openButton == null) {
			this.openButton = new JButton(LogViewerDialogStrings.getString("OPEN_LABEL"));
			this.openButton.addActionListener(this);
			this.openButton.setName("openButton");

			// Open is enabled only when the platform supports Desktop's OPEN action; otherwise it
			// stays disabled with a tooltip explaining why.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				this.openButton.setEnabled(true);
				this.openButton.setToolTipText(LogViewerDialogStrings.getString("OPEN_TOOLTIP_VALID"));
			} else {
				this.openButton.setEnabled(false);
				this.openButton.setToolTipText(LogViewerDialogStrings.getString("OPEN_TOOLTIP_INVALID"));
			}
		}
		return this.openButton;
	}

	private JScrollPane getLogScrollPane() {
		if (this.logScrollPane == null) {
			this.logScrollPane = new JScrollPane();
			this.logScrollPane.setName("logScrollPane");
			this.logScrollPane.setViewportView(this.getLogTextArea());
		}
		return this.logScrollPane;
	}

	private JTextArea getLogTextArea() {
		if (this.logTextArea == null) {
			this.logTextArea = new JTextArea();
			this.logTextArea.setToolTipText(LogViewerDialogStrings.getString("LOG_FIELD_TOOLTIP"));
			this.logTextArea.setEditable(false);
			this.logTextArea.setTabSize(2);
			this.logTextArea.setFont(new Font("JetBrains Mono", Font.PLAIN, 12));
			this.logTextArea.addMouseListener(new RightClickHandler(true));
			this.logTextArea.setName("logTextArea");
		}
		return this.logTextArea;
	}

	private JPanel getButtonPanel() {
		if (this.buttonPanel == null) {
			this.buttonPanel = new JPanel();
			this.buttonPanel.setName("buttonPanel");
			this.buttonPanel.setLayout(new MigLayout("", "[grow, fill]", "[]"));
			// All three buttons share one cell. The ok and cancel tags let MigLayout order them by
			// the platform's button convention, and the size groups give them equal width and
			// height.
			this.buttonPanel.add(this.getCopyButton(), "tag ok,cell 0 0,growx 0,sizegroupx 1,growy 0,sizegroupy 1");
			this.buttonPanel.add(this.getCloseButton(), "tag cancel,cell 0 0,growx 0,sizegroupx 1,growy 0,sizegroupy 1");
			this.buttonPanel.add(this.getRefreshButton(), "tag ok,cell 0 0,growx 0,sizegroupx 1,growy 0,sizegroupy 1");
		}
		return this.buttonPanel;
	}

	private JButton getCloseButton() {
		if (this.closeButton == null) {
			this.closeButton = new JButton(LogViewerDialogStrings.getString("CLOSE_BUTTON_TEXT"));
			this.closeButton.addActionListener(this);
			this.closeButton.setName("closeButton");
		}
		return this.closeButton;
	}

	private JButton getRefreshButton() {
		if (this.refreshButton == null) {
			this.refreshButton = new JButton(LogViewerDialogStrings.getString("REFRESH_BUTTON_TEXT"));
			this.refreshButton.setToolTipText(LogViewerDialogStrings.getString("REFRESH_BUTTON_TOOLTIP"));
			this.refreshButton.addActionListener(this);
			this.refreshButton.setName("refreshButton");
		}
		return this.refreshButton;
	}

	private JButton getCopyButton() {
		if (this.copyButton == null) {
			this.copyButton = new JButton(LogViewerDialogStrings.getString("COPY_BUTTON_TEXT"));
			this.copyButton.setToolTipText(LogViewerDialogStrings.getString("COPY_BUTTON_TOOLTIP"));
			this.copyButton.addActionListener(this);
			this.copyButton.setIcon(Icons.getCopyClipboardIcon());
			this.copyButton.setName("copyButton");
		}
		return this.copyButton;
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		logger.debug("Action Event: {}", ae);

		if (ae.getSource().equals(this.getOpenButton())) {
			this.openLogFile();

		} else if (ae.getSource().equals(this.getCloseButton())) {
			this.setVisible(false);
			this.dispose();

		} else if (ae.getSource().equals(this.getRefreshButton())) {
			SwingUtilities.invokeLater(this::loadLogText);

		} else if (ae.getSource().equals(this.getCopyButton())) {
			this.copyLogsToClipboard();

		} else {
			logger.warn("Did not handle ActionEvent: {}", ae);
		}

	}

	/**
	 * Desktop.open throws IllegalArgumentException when the file does not exist and IOException
	 * when no application is associated or it fails to launch. Each case shows its own formatted
	 * message with the exception text inserted, and logs a warning.
	 */
	private void openLogFile() {
		try {
			Desktop.getDesktop().open(LogConfig.getLogFile());
		} catch (IllegalArgumentException iae) {
			String msg = String.format(LogViewerDialogStrings.getString("LOG_FILE_NOT_FOUND_ERROR_MSG"),
					iae.getLocalizedMessage());
			JOptionPane.showMessageDialog(this, msg, LogViewerDialogStrings.getString("ERROR_MSG_TITLE"),
					JOptionPane.ERROR_MESSAGE);
			logger.warn("Error opening log file.", iae);
		} catch (IOException ioe) {
			String msg = String.format(LogViewerDialogStrings.getString("NO_APP_ASSOCIATED_ERROR_MSG"),
					ioe.getLocalizedMessage());
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			logger.warn("Error opening log file.", ioe);
		}
	}

	final void loadLogText() {
		// Clearing first means a failed read never leaves stale text behind; on IOException the
		// area shows the formatted error instead of log content.
		this.getLogTextArea().setText("");
		try {
			// Reads the entire file into memory as UTF-8 on the event thread, so a large log holds
			// up the dialog until the read completes.
			String logText = FileUtils.readFileToString(LogConfig.getLogFile(), StandardCharsets.UTF_8);
			this.getLogTextArea().setText(logText);
		} catch (IOException ioe) {
			logger.error("Error reading log file.", ioe);
			this.getLogTextArea().setText(String.format(LogViewerDialogStrings.getString("COULD_NOT_DISPLAY_LOG_TEXT"),
					ioe.getLocalizedMessage()));
		}
	}

	private void copyLogsToClipboard() {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// Copies whatever the text area currently holds, which after a failed load is the error
		// message rather than log text.
		StringSelection logs = new StringSelection(this.getLogTextArea().getText());
		clipboard.setContents(logs, null);
	}
}
