/*
 * Shows the log file named by LogConfig.getLogFile() in a modeless, resizable dialog, read as
 * UTF-8 into a read-only monospaced text area with the file's absolute path above it. Every
 * component is built lazily by its getter and cached in a field, so the constructor builds the
 * whole tree by asking for the content and button panels, and the first file read happens then.
 * The dialog listens to its four buttons itself and dispatches in actionPerformed by source: open
 * hands the file to the desktop's associated application, refresh rereads it, copy puts the shown
 * text on the system clipboard, and close disposes the dialog.
 */
package ca.solleria.pwMinder.gui;

import static ca.solleria.pwMinder.i18n.LogViewerDialogStrings.localize;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.logging.LogConfig;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LogViewerDialog extends JDialog implements ActionListener {

  private static final Logger LOG = LogManager.getLogger(LogViewerDialog.class);

  /**
   * Asking for the content panel creates the text area, whose getter reads the log file, so the
   * text is already loaded when the constructor returns.
   */
  public LogViewerDialog(final Frame owner) {
    super(owner);
    final LogViewerDialog dialog = this;
    dialog.setTitle(localize("DIALOG_TITLE"));
    dialog.setName(dialog.getClass().getSimpleName());
    dialog.setIconImage(Icons.getLogFileImage());
    dialog.setModalityType(Dialog.ModalityType.MODELESS);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.setResizable(true);

    final Container contentPane = dialog.getContentPane();
    contentPane.setLayout(new MigLayout("", "[grow]", "[grow][]"));
    // The min:preferred:max sizes give the log panel a preferred size of 950 by 600 pixels, which
    // pack() below uses as the dialog's starting size.
    contentPane.add(dialog.getContentPanel(), "cell 0 0,grow,width min:950:2000, height min:600:2000");
    contentPane.add(dialog.getButtonPanel(), "cell 0 1,growx,aligny top");

    // setup the default close button
    final JRootPane rootPane = dialog.getRootPane();

    // Pressing Enter anywhere in the dialog fires the close button, so Enter closes the dialog
    // just as Escape does.
    rootPane.setDefaultButton(dialog.getCloseButton());
    // set escape to close the dialog
    InputMap inputMap = rootPane.getInputMap(JRootPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    // The binding is registered for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Escape works whichever
    // child holds the focus, including the text area.
    KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    inputMap.put(escapeKeyStroke, "escape");
    ActionMap actionMap = rootPane.getActionMap();
    actionMap.put("escape", new AbstractAction() {
      @Override
      public final void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
        dialog.dispose();
      }
    });

    dialog.getCloseButton().requestFocusInWindow();
    dialog.pack();
    // pack() must come first so the preferred size reflects the laid-out components; the user can
    // then enlarge the dialog but never shrink it below its packed size.
    dialog.setMinimumSize(dialog.getPreferredSize());

    // move to center of parent
    dialog.setLocationRelativeTo(dialog.getParent());
  }

  // *****************************************************************************************
  //                                     UI Components
  // *****************************************************************************************/
  private JPanel contentPanel;

  private JLabel logFileLabel;

  private EnhancedJTextField logFileField;

  private JButton openButton;

  private JScrollPane logScrollPane;

  private JTextArea logTextArea;

  private JPanel buttonPanel;

  private JButton closeButton;

  private JButton refreshButton;

  private JButton copyButton;

  // *****************************************************************************************
  //                                     UI Component Event Handling
  // *****************************************************************************************

  /**
   * Handle actions from the GUI.
   */
  @Override
  public final void actionPerformed(ActionEvent actionEvent) {
    LOG.debug("Action Event: {}", actionEvent);

    // The getters return the cached buttons built during construction, so these equality checks
    // compare against the same instances that carry this listener.
    if (actionEvent.getSource().equals(getOpenButton())) {
      try {
        // open the log file with the associated application
        Desktop.getDesktop().open(LogConfig.getLogFile());
      } catch (IllegalArgumentException iae) {
        // Desktop.open throws IllegalArgumentException when the file does not exist, so this
        // branch reports a missing log file.
        JOptionPane.showMessageDialog(this, String.format(localize("LOG_FILE_NOT_FOUND_ERROR_MSG"), iae.getLocalizedMessage()), localize(
            "ERROR_MSG_TITLE"), JOptionPane.ERROR_MESSAGE);
        LOG.warn("Error opening log file.", iae);
      } catch (IOException ioe) {
        // Desktop.open throws IOException when no application is associated with the file type or
        // the application fails to launch.
        JOptionPane.showMessageDialog(this, String.format(localize("NO_APP_ASSOCIATED_ERROR_MSG"), ioe.getLocalizedMessage()), "Error",
            JOptionPane.ERROR_MESSAGE);
        LOG.warn("Error opening log file.", ioe);
      }
    } else if (actionEvent.getSource().equals(getCloseButton())) {
      this.setVisible(false);
      this.dispose();
    } else if (actionEvent.getSource().equals(getRefreshButton())) {
      reloadLog();
    } else if (actionEvent.getSource().equals(getCopyButton())) {
      // copy the contents of the log into the clipboard
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Clipboard clipboard = toolkit.getSystemClipboard();
      StringSelection strSel = new StringSelection(getLogTextArea().getText());
      // A null owner means nothing is told when another program later replaces the clipboard
      // contents.
      clipboard.setContents(strSel, null);
    } else {
      LOG.warn("Did not handle ActionEvent: {}", actionEvent);
    }
  }

  /**
   * Clears the text area, then replaces it with the whole file's text; on a read error the area
   * shows a localized message holding the exception's text instead, so the user sees why no log
   * appears.
   */
  private void reloadLog() {
    // update the UI
    getLogTextArea().setText("");

    // load the log from file
    try {
      //get the file contents as a string
      String logText = FileUtils.readFileToString(LogConfig.getLogFile(), StandardCharsets.UTF_8);

      // set the text area to the contents of the file
      getLogTextArea().setText(logText);
    } catch (IOException ioException) {
      LOG.error("Error reading log file.", ioException);

      // log isn't available
      getLogTextArea().setText(String.format(localize("COULD_NOT_DISPLAY_LOG_TEXT"), ioException.getLocalizedMessage()));
    }
  }

  /**
   * Three columns, the last one growing: label, path field and open button share row 0, and the
   * scroll pane spans all three columns in the growing row 1.
   */
  private JPanel getContentPanel() {
    if (contentPanel == null) {
      contentPanel = new JPanel();
      contentPanel.setName("contentPanel");
      contentPanel.setBorder(BorderFactory.createTitledBorder(localize("PANEL_TITLE")));
      contentPanel.setLayout(new MigLayout("", "[][][grow]", "[][grow]"));
      contentPanel.add(getLogFileLabel(), "cell 0 0");
      // The width p+10:p+10:n makes the path field ten pixels wider than its preferred size, with
      // no maximum.
      contentPanel.add(getLogFileField(), "flowx,cell 1 0,width p+10:p+10:n");
      contentPanel.add(getLogScrollPane(), "cell 0 1 3 0,grow");
      contentPanel.add(getOpenButton(), "cell 2 0");
    }
    return contentPanel;
  }

  private JLabel getLogFileLabel() {
    if (logFileLabel == null) {
      logFileLabel = new JLabel(localize("LOG_FILE_LABEL"));
      logFileLabel.setName("logFileLabel");
    }
    return logFileLabel;
  }

  /**
   * The field is read-only and is set once to the absolute path, so it does not change if the log
   * file changes later.
   */
  private EnhancedJTextField getLogFileField() {
    if (logFileField == null) {
      logFileField = new EnhancedJTextField(true);
      logFileField.setToolTipText(localize("LOG_FILE_TOOLTIP"));
      logFileField.setEditable(false);
      logFileField.setText(LogConfig.getLogFile().getAbsolutePath());
      logFileField.setName("logFileTextField");

      // if using the Quaqua look and feel, disable its own popup menu
      if (AppUtils.isQuaquaLookAndFeel()) {
        logFileField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
      }
    }
    return logFileField;
  }

  private JScrollPane getLogScrollPane() {
    if (logScrollPane == null) {
      logScrollPane = new JScrollPane();
      logScrollPane.setName("logScrollPane");
      logScrollPane.setViewportView(getLogTextArea());
    }
    return logScrollPane;
  }

  /**
   * All three buttons share cell 0 0; the ok and cancel tags let MigLayout order them by the
   * platform's button order, and the size groups give them equal width and height.
   */
  private JPanel getButtonPanel() {
    if (buttonPanel == null) {
      buttonPanel = new JPanel();
      buttonPanel.setName("buttonPanel");
      buttonPanel.setLayout(new MigLayout("", "[grow, fill]", "[]"));
      buttonPanel.add(getCopyButton(), "tag ok,cell 0 0,growx 0,sizegroupx 1,growy 0,sizegroupy 1");
      buttonPanel.add(getCloseButton(), "tag cancel,cell 0 0,growx 0,sizegroupx 1,growy 0,sizegroupy 1");
      buttonPanel.add(getRefreshButton(), "tag ok,cell 0 0,growx 0,sizegroupx 1,growy 0,sizegroupy 1");
    }
    return buttonPanel;
  }

  /**
   * The && short-circuits, so Desktop.getDesktop(), which throws when the desktop is unsupported,
   * is only called when it is supported; a disabled button means the open branch of
   * actionPerformed is not reached by clicks.
   */
  private JButton getOpenButton() {
    if (openButton == null) {
      openButton = new JButton();
      openButton.setText(localize("OPEN_LABEL"));
      openButton.addActionListener(this);
      openButton.setName("openButton");

      // enable button if Desktop operations are supported
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
        openButton.setEnabled(true);
        openButton.setToolTipText(localize("OPEN_TOOLTIP_VALID"));
      } else {
        openButton.setEnabled(false);
        openButton.setToolTipText(localize("OPEN_TOOLTIP_INVALID"));
      }
    }
    return openButton;
  }

  private JTextArea getLogTextArea() {
    if (logTextArea == null) {
      logTextArea = new JTextArea();
      logTextArea.setToolTipText(localize("LOG_FIELD_TOOLTIP"));
      logTextArea.setEditable(false);
      // Tabs are expanded to two columns so indented lines such as stack traces stay compact.
      logTextArea.setTabSize(2);
      logTextArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
      logTextArea.addMouseListener(new RightClickHandler(true));   // create copy/paste popup menu for text fields

      // reloadLog calls getLogTextArea again; because the field is already assigned above, that
      // call returns this same area instead of recursing, so this line must stay after the
      // assignment.
      reloadLog();
      logTextArea.setName("logTextArea");

      // if using the Quaqua look and feel, disable its own popup menu
      if (AppUtils.isQuaquaLookAndFeel()) {
        logTextArea.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
      }
    }
    return logTextArea;
  }

  private JButton getCloseButton() {
    if (closeButton == null) {
      closeButton = new JButton();
      closeButton.setText(localize("CLOSE_BUTTON_TEXT"));
      closeButton.addActionListener(this);
      closeButton.setName("closeButton");
    }
    return closeButton;
  }

  private JButton getRefreshButton() {
    if (refreshButton == null) {
      refreshButton = new JButton();
      refreshButton.setText(localize("REFRESH_BUTTON_TEXT"));
      refreshButton.setToolTipText(localize("REFRESH_BUTTON_TOOLTIP"));
      refreshButton.addActionListener(this);
      refreshButton.setName("refreshButton");
    }
    return refreshButton;
  }

  private JButton getCopyButton() {
    if (copyButton == null) {
      copyButton = new JButton();
      copyButton.setText(localize("COPY_BUTTON_TEXT"));
      copyButton.setToolTipText(localize("COPY_BUTTON_TOOLTIP"));
      copyButton.addActionListener(this);
      copyButton.setIcon(Icons.getToolbarCopyClipboardIcon());
      copyButton.setName("copyButton");
    }
    return copyButton;
  }
}
