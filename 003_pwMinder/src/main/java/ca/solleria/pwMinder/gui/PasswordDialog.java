package ca.solleria.pwMinder.gui;

import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.pwMinder.AppException;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.dropbox.DropboxHelper;
import ca.solleria.pwMinder.gui.tree.GrayLabel;
import ca.solleria.pwMinder.gui.tree.ReadOnlyTextField;
import ca.solleria.pwMinder.Item.MruFile;
import ca.solleria.pwMinder.Item.MruList;
import ca.solleria.pwMinder.i18n.PasswordDialogStrings;
import ca.solleria.pwMinder.model.CountLimit;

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

/**
 * Modal dialog prompting for the password needed to decrypt
 * a data repository from encrypted storage.
 */
public final class PasswordDialog extends JDialog implements KeyListener
{
  /** For logging elsewhere. */
  private static final Logger LOG = LogManager.getLogger(PasswordDialog.class);

  /** the file we are to open. note this may be a local cache of a remote file, we may need this later. */
  private File file = null;
  /** how many remaining logon attempts are there? */
  private int maxAttempts;
  /** was the maximum number of reties aggregated over multiple sessions, or just the current one? */
  private CountLimit session;
  /** does this file exist in the MRU list? */
  private MruFile mruEntry = null;

  /** The password typed in by the user.  If null, the user them cancelled the dialog. */
 private static char[] password = null;

  /** main input panel. */
  private JPanel inputPanel = null;


  /** the label for the password entry field. */
  private GrayLabel passwordLabel = null;
  /** the field that the user types the password in. */
  private JPasswordField passwordField = null;
  /** the instruction label telling the user what is needed. */
  private JLabel instructionsLabel;
  /** label prefacing the info panel. */
  private JLabel introLabel;
  /** displayed when the caps lock is on. */
  private JLabel capsLockLabel;
  /** the label showing the remaining logon attempts. */
  private JLabel attemptsLabel;

  /** the OK button. */
  private JButton okButton = null;
  /** the cancel button. */
  private JButton cancelButton = null;

  /** the name label on the GUI. */
  private GrayLabel nameLabel;
  /** the text field for the name. */
  private ReadOnlyTextField nameField;
  /** optional description label. */
  private GrayLabel descriptionLabel;
  /** optional description field. */
  private JTextArea descriptionField;
  /** the location label */
  private GrayLabel locationLabel;
  /** the field containing the file location. */
  private ReadOnlyTextField locationField;

  /**
   * creates a new dialog frame for display of information.  Private constructor.
   *
   * @param aFrame the parent frame. SHOULD always be the main application frame.
   * @param aFile the file we are prompting the password for
   * @param remainingAttempts the number of allowable retries
   */
  private PasswordDialog(Frame aFrame, File aFile, int remainingAttempts, CountLimit sessionLimit)
  {
    // call parent constructor in JDialog
    super(aFrame);

    // store the file reference
    this.file = aFile;

    // maxAttempts is the count shown in the attempts label. session decides whether that label is
    // added at all.
    this.maxAttempts = remainingAttempts;
    this.session = sessionLimit;

    // If the MRU lookup fails, the error is logged and mruEntry stays null. The dialog still
    // opens, with the name and description rows hidden.
    try
    {
      // pull the MRU list and see of the named file is in the list
      this.mruEntry = MruList.getInstance().findFile(this.file.getAbsolutePath());
    }
    catch (final AppException e)
    {
      LOG.error(String.format("Error getting MRU File data for file: %s", this.file.getAbsolutePath()), e);
    }

    PasswordDialog me = this;

    // debug
    if (SystemUtils.IS_OS_WINDOWS)
    {
      LOG.debug(String.format("Caps Lock is on: %s", isCapsLockOn()));
    }

    // choose the dialog title
    String title;
    // The repository name goes into the title only for files found in the MRU list.
    if (me.mruEntry != null)
    {
      title = String.format(PasswordDialogStrings.localize("DIALOG_TITLE_ALT"),
                            me.mruEntry.getRepositoryName());
    }
    else
    {
      title = PasswordDialogStrings.localize("DIALOG_TITLE");
    }

    me.setTitle(title);
    // Application modality makes setVisible(true) in show() block until this dialog is disposed.
    // That is what lets show() read the password afterwards.
    me.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

    me.setName("PasswordDialog");

    // closing the window disposes of it.
    me.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    // create our layout manager
    MigLayout miglayout = new MigLayout();
    miglayout.setLayoutConstraints("insets dialog, fillx");
    miglayout.setColumnConstraints("[grow, fill]");
    // Row 0 holds the input panel and takes all extra height. Row 1 holds the buttons, after an
    // unrelated gap.
    miglayout.setRowConstraints("[grow, fill]unrelated[]");
    me.getContentPane().setLayout(miglayout);

    // add the components
    me.getContentPane().add(me.buildInputPanel(), "cell 0 0");

    // buttons
    me.getContentPane().add(me.getCancelButton(), "cell 0 1, grow 0 0, tag cancel, sg 1");
    // Both buttons share cell 0 1. The ok and cancel tags let MigLayout order them by platform
    // convention, and sg 1 gives them the same width.
    me.getContentPane().add(me.getOkButton(), "cell 0 1, grow 0 0, tag ok, sg 1");

    // pack() must come before the centring and the minimum size, because both depend on the packed
    // size. The minimum size stops the user shrinking the dialog below its content.
    me.pack(); // size based upon components requirements.
    me.setLocationRelativeTo(me.getParent());
    me.setMinimumSize(me.getPreferredSize());
    // Pressing Enter anywhere in the dialog, including the password field, triggers OK.
    me.getRootPane().setDefaultButton(me.getOkButton());

    // put the focus on the password entry field.
    me.getPasswordField().requestFocusInWindow();
  }

  /**
   * prompts the user for a password, in a modal dialog.
   *
   * @param mainFrame the main application window
   * @param file the file we are opening and need a password for
   * @param remainingAttempts the number of remaining attempts.
   *
   * @return the password as entered, or null if the user cancels.
   */
  public static char[] show(final Frame mainFrame, final File file, final int remainingAttempts, CountLimit sessionLimit)
  {
    // forget any password from an earlier prompt, so closing the window counts as cancel
    PasswordDialog.password = null;

    PasswordDialog dialog = new PasswordDialog(mainFrame, file, remainingAttempts, sessionLimit);

    // show the modal dialog, blocks until it is closed
    dialog.setVisible(true);

    // The password is kept in a static field, so the array returned is whatever the last OK or
    // cancel stored. A null result means cancel or a closed window.
    return PasswordDialog.password;
  }

  ///////////////////////////////////////////////////////////////////////////////////////
  /// BUILDER DELEGATES
  ///////////////////////////////////////////////////////////////////////////////////////

  /**
   * This method initializes the main input panel of the dialog window.
   *
   * @return javax.swing.JPanel
   */
  private JPanel buildInputPanel()
  {
    PasswordDialog me = this;

    if (me.inputPanel == null)
    {
      // inputPanel is assigned before any child is built. getNameField, getDescriptionField and
      // getLocationField call buildInputPanel() again, and this non-null field makes that call
      // return the panel under construction instead of recursing.
      me.inputPanel = new JPanel();
      MigLayout layout = new MigLayout();
      // hidemode 3 lets invisible components take no space. Hiding the name and description rows
      // below, or the caps lock label, collapses those rows.
      layout.setLayoutConstraints("fillx, hidemode 3");
      // The caption column keeps its preferred width, and the field column takes the rest.
      layout.setColumnConstraints("[grow 0][]"); //  0..n
      layout.setRowConstraints("[]u[]");

      me.inputPanel.setLayout(layout);
      me.inputPanel.setName("inputPanel");

      // add a panel border
      me.inputPanel.setBorder(AppUtils.createTitledBorder(PasswordDialogStrings.localize("BORDER_TITLE")));

      // header message
      me.inputPanel.add(me.getIntroLabel(), "cell 0 0, spanx 2, growx 100");

      // name, optional description
      me.inputPanel.add(me.getNameCaptionLabel(), "cell 0 1,alignx trailing,hidemode 3");
      me.inputPanel.add(me.getNameField(), "cell 1 1, growx, hidemode 3"); // hidemode 3 is for visibility toggling
      me.inputPanel.add(me.getDescriptionCaptionLabel(), "cell 0 2,alignx trailing,aligny baseline,hidemode 3");
      // The description is held at 300 pixels wide, and its height at the preferred height plus 5.
      // Long text wraps instead of widening the dialog.
      me.inputPanel.add(me.getDescriptionField(), "cell 1 2, width 300:300:null, height pref+5:pref+5:pref+5,hidemode 3");
      // location
      me.inputPanel.add(me.getLocationLabel(), "cell 0 3,alignx trailing");
      me.inputPanel.add(me.getLocationField(), "cell 1 3, growx");

      // message
      me.inputPanel.add(me.getPasswordLabel(), "cell 0 4,alignx trailing");
      // password
      me.inputPanel.add(me.getPasswordField(), "cell 1 4,growx,width 250:250:250");

      // instructions
      me.inputPanel.add(me.getInstructionsLabel(), "cell 0 5 2 1,growx");

      // attempts
      if ((!me.session.equals(CountLimit.UNLIMITED)) && (me.maxAttempts > 1))
      {
        // attempts counter
        me.inputPanel.add(me.getAttemptsLabel(), "cell 0 6 3 1, growx 100");
      }

      // caps lock
      if (SystemUtils.IS_OS_WINDOWS)
      {
        // caps lock warning
        me.inputPanel.add(me.getCapsLockLabel(), "cell 0 7 3 1, growx 100");
        // This shows the caps lock state when the dialog is built. Later changes are picked up in
        // keyPressed().
        me.getCapsLockLabel().setVisible(isCapsLockOn());
      }

      // A file outside the MRU list has no repository name or description. Those four components
      // are hidden, so their fallback texts are never seen.
      if (mruEntry == null)
      {
        // this dialog just opended an entirely new file (outside dropbox or local MRU list)
        // so we don't need the name/description information.
        me.getNameCaptionLabel().setVisible(false);
        me.getNameField().setVisible(false);
        me.getDescriptionCaptionLabel().setVisible(false);
        me.getDescriptionField().setVisible(false);
      }
    }

    return me.inputPanel;
  }

  /**
   * this method initializes the caption label for the data base name on the GUI.
   *
   * @return the label
   */
  private GrayLabel getNameCaptionLabel()
  {
    PasswordDialog me = this;

    if (me.nameLabel == null)
    {
      me.nameLabel = new GrayLabel();
      me.nameLabel.setText(PasswordDialogStrings.localize("NAME_LABEL"));
      me.nameLabel.setName("nameCaptionLabel");
    }

    return me.nameLabel;
  }

  /**
   * this method initializes the information field showing the datbase name on the GUI.
   *
   * @return the text field
   */
  private ReadOnlyTextField getNameField()
  {
    PasswordDialog me = this;

    if (me.nameField == null)
    {
      me.nameField = new ReadOnlyTextField(me.buildInputPanel());

      if (me.mruEntry != null)
      {
        me.nameField.setText(me.mruEntry.getRepositoryName());
        me.nameField.setToolTipText(me.mruEntry.getRepositoryName());
      }
      else
      {
        me.nameField.setText("N/A");
        me.nameField.setToolTipText(null);
      }

      me.nameField.setName("nameLabelTextField");
    }

    return me.nameField;
  }
  /**
   * this method initializes the caption label for the data base description on the GUI.
   *
   * @return the label
   */
  private GrayLabel getDescriptionCaptionLabel()
  {
    PasswordDialog me = this;

    if (me.descriptionLabel == null)
    {
      me.descriptionLabel = new GrayLabel();
      me.descriptionLabel.setText(PasswordDialogStrings.localize("DESCRIPTION_LABEL"));
      me.descriptionLabel.setName("descriptionCaptionLabel");
    }

    return me.descriptionLabel;
  }

  /**
   * this method initializes the information field showing the datbase description on the GUI.
   *
   * @return the text area
   */
  private JTextArea getDescriptionField()
  {
    PasswordDialog me = this;

    if (me.descriptionField == null)
    {
      me.descriptionField = new JTextArea();
      me.descriptionField.setEditable(false);
      me.descriptionField.setLineWrap(true); // wrap long text that won't fit
      me.descriptionField.setWrapStyleWord(true);
      // Matching the panel background, with an empty border, makes the read-only text area look
      // like a label.
      me.descriptionField.setBackground(ThemeColors.getBackgroundColor(me.buildInputPanel()));
      me.descriptionField.setBorder(BorderFactory.createEmptyBorder());
      me.descriptionField.addMouseListener(new RightClickHandler(true));

      if (me.mruEntry != null)
      {
        me.descriptionField.setText(me.mruEntry.getRepositoryDescription());

        // only set something on the tool tip if we actually have something to display there.
        if ((me.descriptionField.getText() != null) && (me.getDescriptionField().getText().length() > 0))
        {
          me.descriptionField.setToolTipText(me.mruEntry.getRepositoryDescription());
        }
        else
        {
          me.descriptionField.setToolTipText(null);
        }
      }
      else
      {
        me.descriptionField.setText("WHat??");
        me.descriptionField.setToolTipText(null);
      }

      me.descriptionField.setName("descriptionLabel");
    }

    return me.descriptionField;
  }

  /**
   * this method initializes the GUI information label.
   *
   * @return the intro label
   */
  private JLabel getIntroLabel()
  {
    PasswordDialog me = this;

    if (me.introLabel == null)
    {
      me.introLabel = new JLabel();
      // INTRO_TEXT must hold one placeholder for the file name. The tooltip carries the full path.
      me.introLabel.setText(String.format(PasswordDialogStrings.localize("INTRO_TEXT"), me.file.getName()));
      me.introLabel.setToolTipText(me.file.getAbsolutePath());
      me.introLabel.setName("introLabel");
    }

    return me.introLabel;
  }

  /**
   * this method initializes the field showing the file location on the GUI.
   *
   * @return the text field
   */
  private ReadOnlyTextField getLocationField()
  {
    PasswordDialog me = this;

    if (me.locationField == null)
    {
      me.locationField = new ReadOnlyTextField(me.buildInputPanel());
      String parent = me.file.getParent();

      // The file must have a parent directory, because getParentFile() returns null for a bare
      // file name. File.equals compares paths as written, so both sides must use the same form,
      // for example both absolute, to match.
      if (me.file.getParentFile().equals(DropboxHelper.getCacheDirectory()))
      {
        // we will be opening a cached dropbox file.
        parent = PasswordDialogStrings.localize("LOCATION_DROPBOX");
      }

      me.locationField.setText(parent);
      me.locationField.setName("locationLabelTextField");
    }

    return me.locationField;
  }

  /**
   * this method initializes the caption label for the file location on the GUI.
   *
   * @return the label
   */
  private GrayLabel getLocationLabel()
  {
    PasswordDialog me = this;

    if (me.locationLabel == null)
    {
      me.locationLabel = new GrayLabel();
      me.locationLabel.setText(PasswordDialogStrings.localize("LOCATION_LABEL"));
      me.locationLabel.setName("locationCaptionLabel");
    }

    return me.locationLabel;
  }

  /**
   * this method initializes the GUI password label.
   *
   * @return the password label
   */
  private GrayLabel getPasswordLabel()
  {
    PasswordDialog me = this;

    if (me.passwordLabel == null)
    {
      me.passwordLabel = new GrayLabel();
      me.passwordLabel.setText(PasswordDialogStrings.localize("PASSWORD_LABEL"));
      me.passwordLabel.setName("messageLabel");
    }

    return me.passwordLabel;
  }

  /**
   * this method initializes the GUI instruction label.
   *
   * @return the instruction label
   */
  private JLabel getInstructionsLabel()
  {
    PasswordDialog me = this;

    if (me.instructionsLabel == null)
    {
      me.instructionsLabel = new JLabel();
      me.instructionsLabel.setName("instructionsLabel");
      Font smallerLabelFont = me.instructionsLabel.getFont();
      // One point smaller than the default font, for example 12 becomes 11.
      smallerLabelFont = smallerLabelFont.deriveFont(smallerLabelFont.getSize() - 1.0f);
      me.instructionsLabel.setFont(smallerLabelFont);
      me.instructionsLabel.setText(PasswordDialogStrings.localize("INSTRUCTIONS_TEXT"));
    }

    return me.instructionsLabel;
  }

  /**
   * this method initializes the GUI attempts counter.
   *
   * @return the attempts label
   */
  private JLabel getAttemptsLabel()
  {
    PasswordDialog me = this;

    if (me.attemptsLabel == null)
    {
      me.attemptsLabel = new JLabel();
      me.attemptsLabel.setName("attemptsCounterLabel");
      // ATTEMPTS_COUNTER_LABEL takes the remaining count first and the session label second.
      me.attemptsLabel.setText(String.format(PasswordDialogStrings.localize("ATTEMPTS_COUNTER_LABEL"), me.maxAttempts, me.session.getLabel()));
      me.attemptsLabel.setForeground(Color.RED);
    }

    return me.attemptsLabel;
  }

  /**
   * This method initializes the password entry field.
   *
   * @return the password field
   */
  private JPasswordField getPasswordField()
  {
    PasswordDialog me = this;

    if (me.passwordField == null)
    {
      try
      {
        me.passwordField = new JPasswordField();

        // on Windows, listen for caps lock changes
        if (SystemUtils.IS_OS_WINDOWS)
        {
          // The same listener is added to the password field and to both buttons. That way a caps
          // lock toggle is seen wherever the focus sits.
          me.passwordField.addKeyListener(me);
        }

        if (AppUtils.isQuaquaLookAndFeel())
        {
          me.passwordField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
        }

        me.passwordField.setName("passwordField");

      }
      catch (final Throwable t)
      {
        LOG.error("Error generating GUI", t);
      }
    }

    return me.passwordField;
  }

  /**
   * This method initializes the caps lock warning label.
   *
   * @return the caps lock warning label
   */
  private JLabel getCapsLockLabel()
  {
    PasswordDialog me = this;

    if (me.capsLockLabel == null)
    {
      me.capsLockLabel = new JLabel();
      me.capsLockLabel.setName("capsLockLabel");
      Font smallerLabelFont = me.capsLockLabel.getFont();
      smallerLabelFont = smallerLabelFont.deriveFont(smallerLabelFont.getSize() - 1.0f);
      me.capsLockLabel.setFont(smallerLabelFont);
      me.capsLockLabel.setText(PasswordDialogStrings.localize("CAPS_LOCK_WARNING"));
      me.capsLockLabel.setForeground(Color.RED);
    }

    return me.capsLockLabel;
  }

  /**
   * This method initializes the OK button.
   *
   * @return the button
   */
  private JButton getOkButton()
  {
    PasswordDialog me = this;

    if (me.okButton == null)
    {
      try
      {
        me.okButton = new JButton();
        me.okButton.setText(PasswordDialogStrings.localize("OK"));
        me.okButton.setName("okButton");

        // on Windows, listen for caps lock changes
        if (SystemUtils.IS_OS_WINDOWS)
        {
          me.okButton.addKeyListener(me);
        }

        me.okButton.addActionListener(new ActionListener()
        {
          @Override
          public void actionPerformed(final ActionEvent e)
          {
            JButton button = (JButton) e.getSource();
            LOG.debug(button.getName() + " pressed.");

            // save the password for return to the calling function
            PasswordDialog.password = PasswordDialog.this.getPasswordField().getPassword();

            // not visible, but still exists. Need to dispose to free all resources.
            PasswordDialog.this.setVisible(false);
            // Disposing ends the modal block in show(), which then returns the stored password.
            PasswordDialog.this.dispose();
          }
        });

      }
      catch (final Throwable t)
      {
        LOG.error("Error generating GUI", t);
      }
    }

    return me.okButton;
  }

  /**
   * This method initializes the cancel button.
   *
   * @return the button
   */
  private JButton getCancelButton()
  {
    PasswordDialog me = this;

    if (me.cancelButton == null)
    {
      try
      {
        me.cancelButton = new JButton();
        me.cancelButton.setText(PasswordDialogStrings.localize("CANCEL"));
        me.cancelButton.setName("cancelButton");

        // on Windows, listen for caps lock changes
        if (SystemUtils.IS_OS_WINDOWS)
        {
          me.cancelButton.addKeyListener(me);
        }

        me.cancelButton.addActionListener(new ActionListener()
        {
          @Override
          public void actionPerformed(final ActionEvent e)
          {
            JButton button = (JButton) e.getSource();
            LOG.debug(button.getName() + " pressed.");

            // no valid password entered to return.
            PasswordDialog.password = null;

            // not visible, but still exists. Need to dispose to free all resources.
            PasswordDialog.this.setVisible(false);
            PasswordDialog.this.dispose();
          }
        });

      }
      catch (final Throwable t)
      {
        LOG.error("Error generating GUI", t);
      }
    }

    return me.cancelButton;
  }

  /**
   * determines if the Caps Lock key is on, or not.
   *
   * @return the current state of the Caps-Lock Key
   */
  private static boolean isCapsLockOn()
  {
    // If the state cannot be read, this reports off, so the warning stays hidden.
    boolean state = false;

    try
    {
      // getLockingKeyState throws UnsupportedOperationException on platforms that cannot report
      // it. That case is caught before the general Exception handler.
      state = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
    }
    catch (final UnsupportedOperationException uoe)
    {
      LOG.warn("Host System does not support getting Locking State of Caps Lock key", uoe);
    }
    catch (final Exception e)
    {
      LOG.warn("Could not get state of the Cap Locks key", e);
    }

    return state;
  }

  ///////////////////////////////////////////////////////////////////////////////////////
  /// INTERFACE IMPLEMENTATIONS
  ///////////////////////////////////////////////////////////////////////////////////////

  @Override
  public void keyPressed(final KeyEvent e)
  {
    LOG.debug(e);

    // Only the caps lock key matters here. Showing or hiding the label changes the panel height
    // under hidemode 3, so the window is packed again.
    if (e.getKeyCode() == KeyEvent.VK_CAPS_LOCK)
    {
      LOG.debug("Caps-Lock key typed.");
      // toggle caps lock warning and re-pack the window
      this.getCapsLockLabel().setVisible(isCapsLockOn());
      this.pack();
    }
  }

  @Override
  public void keyReleased(final KeyEvent e)
  {
    // ignore it
  }

  @Override
  public void keyTyped(final KeyEvent e)
  {
    // ignore it as well
  }
}
