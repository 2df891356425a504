/*
 * Builds a modeless two-tab dialog for encrypting any file and decrypting one back. Each tab pairs
 * a source path field and a target path field, each with a browse button, with a cipher combo box,
 * a reset button and an action button. Browse buttons use the native AWT FileDialog on macOS and a
 * Swing JFileChooser elsewhere. Document listeners on the path fields keep the action button
 * enabled only while both fields hold text, and the source listener also records the typed path
 * for later default-name building. Every component is built lazily by its private getter on first
 * call and cached in a field, so later calls return the same instance.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.Layouts;
import ca.solleria.pwMinder.crypto.CipherType;
import ca.solleria.pwMinder.crypto.HashMismatchException;
import ca.solleria.pwMinder.crypto.WrongPasswordException;
import ca.solleria.pwMinder.gui.tree.FileIconView;
import ca.solleria.pwMinder.i18n.EncryptionDialogStrings;
import ca.solleria.pwMinder.model.FileType;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A dialog holding two independent tabs that share only the close button and the dialog's cursor.
 * Both tabs run the same order of steps: pick paths, validate them when the action button is
 * pressed, prompt for a password, run the selected CipherType, then clear the paths on success.
 */
public final class EncryptionDialog extends JDialog
{
    /**
     * A single class-wide Log4j logger; every listener passes its event to debug, and failures of
     * the cipher run are logged at warn together with the stack trace.
     */
    private static final Logger logger = LogManager.getLogger(EncryptionDialog.class);

    /// The GUI components
    private JTabbedPane tabbedPane;

    /**
     * Encrypt tab state. The File fields mirror the path text, while the chooser and FileDialog
     * fields are created only on the first browse so they keep their last directory between uses.
     */
    private JPanel encryptPanel;
    private JLabel encryptFromLabel;
    private EnhancedJTextField encryptFromField;
    private JButton encryptBrowseFromButton;
    private JLabel encryptToLabel;
    private EnhancedJTextField encryptToField;
    private JButton encryptBrowseToButton;
    private JLabel encryptAlgorithmLabel;
    private JComboBox<CipherType> encryptAlgorithmComboBox;
    private JButton encryptButton;
    private JButton resetEncryptionButton;
    private JFileChooser encryptFromFileChooser;
    private FileDialog encryptMacFromFileDialog;
    /**
     * Set by the browse button or by any non-empty edit of the source field, and read by the
     * target browse button to propose a default name. It is rebuilt from the field text when
     * Encrypt is pressed.
     */
    private File encryptFromFile;
    private JFileChooser encryptToFileChooser;
    private FileDialog encryptMacToFileDialog;
    /**
     * Set by the target browse button and overwritten from the field text when Encrypt is pressed,
     * so a hand-typed target path is always the one used.
     */
    private File encryptToFile;

    /**
     * Decrypt tab state, laid out the same way as the encrypt tab's state.
     */
    private JPanel decryptPanel;
    private JLabel decryptFromLabel;
    private EnhancedJTextField decryptFromField;
    private JButton decryptBrowseFromButton;
    private JLabel decryptToLabel;
    private EnhancedJTextField decryptToField;
    private JButton decryptBrowseToButton;
    private JLabel decryptAlgorithmLabel;
    private JComboBox<CipherType> decryptAlgorithmComboBox;
    private JFileChooser decryptFromFileChooser;
    private FileDialog decryptMacFromFileDialog;
    /**
     * Like encryptFromFile: the decrypt target browse button reads it to propose the source name
     * without its extension.
     */
    private File decryptFromFile;
    private JFileChooser decryptToFileChooser;
    private FileDialog decryptMacToFileDialog;
    /**
     * Rebuilt from the target field text when Decrypt is pressed; the browse button only pre-fills
     * that field.
     */
    private File decryptToFile;
    private JButton resetDecryptionButton;
    private JButton decryptButton;
    /**
     * The only control outside the tabs; it closes the whole dialog whichever tab is showing.
     */
    private JButton closeButton;


    /**
     * Build the GUI
     *
     * @param parent The parent frame
     */
    public EncryptionDialog(final Frame parent)
    {
        // The parent frame becomes the owner, so the dialog is centred on it and stays associated
        // with it; closing the window disposes it instead of hiding it.
        super(parent);
        setName("EncryptionDialog");
        setTitle(EncryptionDialogStrings.localize("DIALOG_TITLE"));
        setIconImage(Icons.getEncryptionImage());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // One growing column; the first row (the tabs) grows and the close button sits below it
        // after an unrelated-component gap.
        this.getContentPane().setLayout(new MigLayout("insets dialog", "[grow]", "[grow]u[]"));
        this.getContentPane().add(getTabbedPane(), "cell 0 0,grow");
        // The cancel tag lets MigLayout place the button where the platform puts cancel-type
        // buttons.
        this.getContentPane().add(getCloseButton(), "tag cancel,cell 0 1,sizegroupx 1,sizegroupy 1");

        // Modeless, so the main window stays usable while the dialog is open; the password prompts
        // and message boxes opened from here are separate dialogs.
        setModalityType(Dialog.ModalityType.MODELESS);
        this.pack();
        this.setLocationRelativeTo(getParent());
        // Set after pack, so the minimum is the packed size and the user can enlarge the dialog
        // but never shrink it below its fitted layout.
        this.setMinimumSize(this.getPreferredSize());
        // Enter triggers the encrypt button from either tab. Because that button starts disabled,
        // Enter does nothing until both encrypt path fields contain text.
        this.getRootPane().setDefaultButton(getEncryptButton());
    }

    // BEGIN PRIVATE GETTERS //

    private JTabbedPane getTabbedPane()
    {
        // Creating the tab pane builds both panels and, through their getters, every component on
        // them.
        if (tabbedPane == null)
        {
            tabbedPane = new JTabbedPane(JTabbedPane.TOP);
            tabbedPane.setName("mainTabbedPane");
            final String encryptTitle = EncryptionDialogStrings.localize("ENCRYPT");
            // The encrypt tab is added first and is therefore tab 0 and the one shown on opening;
            // decrypt is tab 1.
            tabbedPane.addTab(encryptTitle, null, getEncryptPanel(), null);
            final String decryptTitle = EncryptionDialogStrings.localize("DECRYPT");
            tabbedPane.addTab(decryptTitle, null, getDecryptPanel(), null);
        }
        return tabbedPane;
    }

    private JPanel getEncryptPanel()
    {
        if (encryptPanel == null)
        {
            encryptPanel = new JPanel();
            encryptPanel.setBorder(AppUtils.createBorder(" "));
            encryptPanel.setName("encryptPanel");
            // Three columns (label, stretching field, button) and four rows separated by unrelated
            // gaps. The reset button sits under the labels and the Encrypt button under the browse
            // buttons.
            encryptPanel.setLayout(new MigLayout("", "[][grow][]", "[]u[]u[]u[]"));
            encryptPanel.add(getEncryptFromLabel(), "cell 0 0,alignx right");
            // The field asks for 400 px more than its preferred width so long paths fit; growx
            // lets it take extra width when the dialog is enlarged.
            encryptPanel.add(getEncryptFromField(), "cell 1 0,growx,width pref+400px");
            encryptPanel.add(getEncryptFromBrowseButton(), "cell 2 0,sizegroupx 1,sizegroupy 1");
            encryptPanel.add(getEncryptToLabel(), "cell 0 1,alignx trailing");
            encryptPanel.add(getEncryptToField(), "cell 1 1,growx,width pref+400px");
            encryptPanel.add(getEncryptToBrowseButton(), "cell 2 1,sizegroupx 1,sizegroupy 1");
            encryptPanel.add(getEncryptAlgorithmLabel(), "cell 0 2,alignx trailing");
            encryptPanel.add(getEncryptAlgorithmComboBox(), "cell 1 2,width pref+20");
            encryptPanel.add(getResetEncryptionButton(), "cell 0 3,sizegroupx 1,sizegroupy 1");
            encryptPanel.add(getEncryptButton(), "cell 2 3,sizegroupx 1,sizegroupy 1");
        }
        return encryptPanel;
    }

    private JLabel getEncryptFromLabel()
    {
        if (encryptFromLabel == null)
        {
            encryptFromLabel = new JLabel(EncryptionDialogStrings.localize("ENCRYPT_FROM_LABEL"));
            // Ties the label to the source field for accessibility, and calling the getter here
            // builds that field if the panel has not done so yet.
            encryptFromLabel.setLabelFor(getEncryptFromField());
            encryptFromLabel.setName("encryptFromLabel");
        }
        return encryptFromLabel;
    }

    private JLabel getEncryptToLabel()
    {
        if (encryptToLabel == null)
        {
            encryptToLabel = new JLabel(EncryptionDialogStrings.localize("ENCRYPT_TO_LABEL"));
            encryptToLabel.setName("encryptToLabel");
        }
        return encryptToLabel;
    }

    private JLabel getEncryptAlgorithmLabel()
    {
        if (encryptAlgorithmLabel == null)
        {
            encryptAlgorithmLabel = new JLabel(EncryptionDialogStrings.localize("ALGORITHM_LABEL"));
            encryptAlgorithmLabel.setName("encryptAlgorithmLabel");
        }
        return encryptAlgorithmLabel;
    }

    private JButton getResetEncryptionButton()
    {
        if (resetEncryptionButton == null)
        {
            resetEncryptionButton = new JButton(EncryptionDialogStrings.localize("RESET_BUTTON"));
            resetEncryptionButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    // Clears both paths, their File mirrors and tooltips, and returns the cipher
                    // to the first entry, leaving the tab as it was when first shown.
                    logger.debug(e);
                    encryptFromFile = null;
                    getEncryptFromField().setText("");
                    getEncryptFromField().setToolTipText("");
                    encryptToFile = null;
                    getEncryptToField().setText("");
                    getEncryptToField().setToolTipText("");
                    // Index 0 is the first element returned by CipherType.listAll, the same entry
                    // the combo box selects when its model is created.
                    getEncryptAlgorithmComboBox().setSelectedIndex(0);
                    // Uses the field directly rather than getEncryptButton; this works because
                    // getEncryptPanel adds the Encrypt button before any reset click can happen.
                    encryptButton.setEnabled(false);
                }
            });
            resetEncryptionButton.setName("resetEncryptionPanelButton");
        }
        return resetEncryptionButton;
    }

    private EnhancedJTextField getEncryptFromField()
    {
        if (encryptFromField == null)
        {
            // Marked required; how that flag shows is decided by EnhancedJTextField.
            encryptFromField = new EnhancedJTextField(true);
            encryptFromField.setRequired(true);
            // Runs on every change to the text, whether typed, pasted, set by a browse button or
            // inserted by a file drop, so all input routes end at the same bookkeeping.
            encryptFromField.getDocument().addDocumentListener(new DocumentListener()
            {

                @Override
                public void removeUpdate(final DocumentEvent e)
                {
                    logger.debug(e);
                    final File sourceFile;
                    // For non-empty text the path becomes the new encryptFromFile and the tooltip
                    // shows the full path. Emptying the field only drops the tooltip;
                    // encryptFromFile keeps its last value until a reset or a successful run.
                    if (!getEncryptFromField().getText().isEmpty())
                    {
                        sourceFile = new File(getEncryptFromField().getText());
                        encryptFromFile = sourceFile;
                        logger.debug("Dragged file: {}", sourceFile.getAbsolutePath());
                        getEncryptFromField().setToolTipText(getEncryptFromField().getText());
                    }
                    else
                    {
                        getEncryptFromField().setToolTipText(null);
                    }
                    // Enable rule shared by every handler of this tab. Example: source "/a/x.txt"
                    // and empty target gives false, so the button stays disabled; once the target
                    // has any text the button turns on. No path is checked here.
                    getEncryptButton().setEnabled(getEncryptFromField().getText().length() > 0 && getEncryptToField().getText().length() > 0);
                }

                @Override
                public void insertUpdate(final DocumentEvent e)
                {
                    // Same bookkeeping as removeUpdate; Swing calls one of the three methods
                    // depending on the kind of change.
                    logger.debug(e);
                    final File sourceFile;
                    if (!getEncryptFromField().getText().isEmpty())
                    {
                        sourceFile = new File(getEncryptFromField().getText());
                        encryptFromFile = sourceFile;
                        logger.debug("Dragged file: {}", sourceFile.getAbsolutePath());
                        getEncryptFromField().setToolTipText(getEncryptFromField().getText());
                    }
                    else
                    {
                        getEncryptFromField().setToolTipText(null);
                    }
                    getEncryptButton().setEnabled(getEncryptFromField().getText().length() > 0 && getEncryptToField().getText().length() > 0);
                }

                @Override
                public void changedUpdate(final DocumentEvent e)
                {
                    // Same bookkeeping again, for attribute changes reported by the document.
                    logger.debug(e);
                    final File sourceFile;
                    if (!getEncryptFromField().getText().isEmpty())
                    {
                        sourceFile = new File(getEncryptFromField().getText());
                        encryptFromFile = sourceFile;
                        logger.debug("Dragged file: {}", sourceFile.getAbsolutePath());
                        getEncryptFromField().setToolTipText(getEncryptFromField().getText());
                    }
                    else
                    {
                        getEncryptFromField().setToolTipText(null);
                    }
                    getEncryptButton().setEnabled(getEncryptFromField().getText().length() > 0 && getEncryptToField().getText().length() > 0);
                }
            });
            // Installs a FileDropTarget built from this field and the dialog; a drop that changes
            // the text reaches the document listener above. INSERT mode sets where dropped content
            // lands in the field.
            encryptFromField.setDropTarget(new FileDropTarget(encryptFromField, this));
            encryptFromField.setDropMode(DropMode.INSERT);
            encryptFromField.setName("encryptFromTextField");
            // Only under the Quaqua look and feel is that look and feel's text popup switched off
            // for this field; other look and feels are left untouched.
            if (AppUtils.isQuaquaLookAndFeel())
            {
                encryptFromField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }

        }
        return encryptFromField;
    }

    private JButton getEncryptFromBrowseButton()
    {
        if (encryptBrowseFromButton == null)
        {
            encryptBrowseFromButton = new JButton(EncryptionDialogStrings.localize("BROWSE_BUTTON"));
            encryptBrowseFromButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    logger.debug(e);
                    // macOS uses the native AWT FileDialog; every other OS uses the Swing chooser.
                    if (SystemUtils.IS_OS_MAC_OSX)
                    {
                        // use macOS native dialog
                        getEncryptFromMacFileDialog().setVisible(true);
                        // FileDialog is modal, so setVisible returns only after it closes; a
                        // cancel leaves directory or file null, and that case is treated as no
                        // choice.
                        final String dir = getEncryptFromMacFileDialog().getDirectory();
                        final String file = getEncryptFromMacFileDialog().getFile();
                        if (dir != null && file != null)
                        {
                            encryptFromFile = new File(dir, file);
                            getEncryptFromField().requestFocus();
                            getEncryptFromField().setText(encryptFromFile.getAbsolutePath());
                            // Focus first, then the caret goes to the end of the text, so in a
                            // field narrower than the path the file name at the end is what shows.
                            getEncryptFromField().setCaretPosition(getEncryptFromField().getText().length());
                        }
                        else
                        {
                            // Returning on cancel skips the enable check and leaves the field as
                            // it was.
                            return;
                        }
                    }
                    else
                    {
                        // Shown over this dialog; any result other than APPROVE_OPTION, including
                        // cancel or error, leaves the field unchanged.
                        final int returnVal = getEncryptFromFileChooser().showOpenDialog(EncryptionDialog.this);
                        if (returnVal == JFileChooser.APPROVE_OPTION)
                        {
                            encryptFromFile = getEncryptFromFileChooser().getSelectedFile();
                            getEncryptFromField().requestFocus();
                            getEncryptFromField().setText(encryptFromFile.getAbsolutePath());
                            getEncryptFromField().setCaretPosition(getEncryptFromField().getText().length());
                        }
                        else
                        {
                            return;
                        }
                    }
                    // Recomputed here as well, since setText has already run the document
                    // listener; both give the same answer.
                    getEncryptButton().setEnabled(!getEncryptFromField().getText().isEmpty() && !getEncryptToField().getText().isEmpty());
                }
            });
            encryptBrowseFromButton.setName("encryptBrowseFromButton");
            encryptBrowseFromButton.setToolTipText(EncryptionDialogStrings.localize("ENCRYPT_BROWSE_FROM_BUTTON_TOOLTIP"));
        }
        return encryptBrowseFromButton;
    }

    private JFileChooser getEncryptFromFileChooser()
    {
        if (encryptFromFileChooser == null)
        {
            encryptFromFileChooser = new JFileChooser();
            encryptFromFileChooser.setFileView(new FileIconView());
            encryptFromFileChooser.setName("encryptFromFileChooser");
            // Only plain files can be picked, since a directory would fail the isFile check on
            // Encrypt.
            encryptFromFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            encryptFromFileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
            encryptFromFileChooser.setDialogTitle(EncryptionDialogStrings.localize("ENCRYPT_FROM_FILE_CHOOSER_TITLE"));
            encryptFromFileChooser.setPreferredSize(Layouts.FILE_CHOOSER_SIZE);
            Action action;
            /* Start in Details mode */
            action = encryptFromFileChooser.getActionMap().get("viewTypeDetails");
            // Invokes the look and feel's details-view action with no event so the list opens in
            // details mode.
            action.actionPerformed(null);
            // A null directory makes JFileChooser start in the user's default directory; after
            // that the chooser keeps the last directory visited, because the instance is cached.
            encryptFromFileChooser.setCurrentDirectory(null);
        }
        return encryptFromFileChooser;
    }

    private FileDialog getEncryptFromMacFileDialog()
    {
        if (encryptMacFromFileDialog == null)
        {
            encryptMacFromFileDialog = new FileDialog(this);
            encryptMacFromFileDialog.setName("encryptMacFromFileDialog");
            encryptMacFromFileDialog.setTitle(EncryptionDialogStrings.localize("ENCRYPT_FROM_FILE_CHOOSER_TITLE"));
            // Starts in the user's home; as the dialog is cached it keeps its last directory on
            // later uses.
            encryptMacFromFileDialog.setDirectory(SystemUtils.USER_HOME);
            encryptMacFromFileDialog.setMode(FileDialog.LOAD);

        }
        return encryptMacFromFileDialog;
    }

    private EnhancedJTextField getEncryptToField()
    {
        if (encryptToField == null)
        {
            encryptToField = new EnhancedJTextField(true);
            encryptToField.setRequired(true);
            encryptToField.setName("encryptToTextField");
            if (AppUtils.isQuaquaLookAndFeel())
            {
                encryptToField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
            encryptToField.getDocument().addDocumentListener(new DocumentListener()
            {

                @Override
                public void removeUpdate(final DocumentEvent e)
                {
                    logger.debug(e);
                    if (!getEncryptToField().getText().isEmpty())
                    {
                        getEncryptToField().setToolTipText(getEncryptToField().getText());
                    }
                    else
                    {
                        getEncryptToField().setToolTipText(null);
                    }
                    getEncryptButton().setEnabled(getEncryptFromField().getText().length() > 0 && getEncryptToField().getText().length() > 0);
                }

                @Override
                public void insertUpdate(final DocumentEvent e)
                {
                    logger.debug(e);
                    if (!getEncryptToField().getText().isEmpty())
                    {
                        getEncryptToField().setToolTipText(getEncryptToField().getText());
                    }
                    else
                    {
                        getEncryptToField().setToolTipText(null);
                    }
                    getEncryptButton().setEnabled(getEncryptFromField().getText().length() > 0 && getEncryptToField().getText().length() > 0);
                }

                @Override
                public void changedUpdate(final DocumentEvent e)
                {
                    logger.debug(e);
                    if (!getEncryptToField().getText().isEmpty())
                    {
                        getEncryptToField().setToolTipText(getEncryptToField().getText());
                    }
                    else
                    {
                        getEncryptToField().setToolTipText(null);
                    }
                    getEncryptButton().setEnabled(getEncryptFromField().getText().length() > 0 && getEncryptToField().getText().length() > 0);
                }
            });
        }
        return encryptToField;
    }

    private JButton getEncryptToBrowseButton()
    {
        if (encryptBrowseToButton == null)
        {
            encryptBrowseToButton = new JButton(EncryptionDialogStrings.localize("BROWSE_BUTTON"));
            encryptBrowseToButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    logger.debug(e);
                    if (SystemUtils.IS_OS_MAC_OSX)
                    {
                        // use macOS native dialog
                        if (encryptFromFile != null)
                        {
                            // When a source is known, the save dialog opens in its folder with its
                            // name proposed; the extension check below adds the encrypted-file
                            // extension if the name lacks it.
                            getEncryptMacToFileDialog().setDirectory(encryptFromFile.getParent());
                            getEncryptMacToFileDialog().setFile(encryptFromFile.getName());
                        }
                        getEncryptMacToFileDialog().setVisible(true);
                        final String dir = getEncryptMacToFileDialog().getDirectory();
                        final String file = getEncryptMacToFileDialog().getFile();
                        if (dir != null && file != null)
                        {
                            // The chosen name is kept as is only if FileType.PWMCRYPT.matchesName
                            // accepts it; otherwise a dot and the text of FileType.PWMCRYPT are
                            // appended.
                            if (!FileType.PWMCRYPT.matchesName(file))
                            {
                                // Need to add the extension
                                final String concat = FilenameUtils.concat(dir, file);
                                // Example: directory "/Users/u/Docs/" and file "report" concat to
                                // "/Users/u/Docs/report", and the suffix gives
                                // "/Users/u/Docs/report." followed by the PWMCRYPT text.
                                final String fullPath = String.format("%s.%s", concat, FileType.PWMCRYPT);
                                encryptToFile = new File(fullPath);
                            }
                            else
                            {
                                encryptToFile = new File(dir, file);
                            }
                            getEncryptToField().requestFocus();
                            getEncryptToField().setText(encryptToFile.getAbsolutePath());
                            getEncryptToField().setCaretPosition(getEncryptToField().getText().length());
                        }
                        else
                        {
                            return;
                        }
                    }
                    else
                    {
                        if (encryptFromFile != null)
                        {
                            // Opens the chooser in the source's folder and proposes the name
                            // produced by FileType.PWMCRYPT.addExtension from the source's
                            // absolute path.
                            getEncryptToFileChooser().setCurrentDirectory(encryptFromFile.getParentFile());
                            final String fullTo = FileType.PWMCRYPT.addExtension(encryptFromFile.getAbsolutePath());
                            final File defaultToFile = new File(fullTo);
                            getEncryptToFileChooser().setSelectedFile(defaultToFile);
                        }
                        // The title is set again on every use, so it always reads as the encrypt
                        // target title.
                        getEncryptToFileChooser().setDialogTitle(EncryptionDialogStrings.localize("ENCRYPT_TO_FILE_CHOOSER_TITLE"));
                        final int returnVal = getEncryptToFileChooser().showSaveDialog(EncryptionDialog.this);
                        if (returnVal == JFileChooser.APPROVE_OPTION)
                        {
                            // Same extension rule as the macOS branch, applied here to the
                            // chooser's selected File through matchesFile.
                            if (!FileType.PWMCRYPT.matchesFile(getEncryptToFileChooser().getSelectedFile()))
                            {
                                final String prefix = getEncryptToFileChooser().getSelectedFile().getAbsolutePath();
                                // Example: a selection of "/tmp/report" that does not match
                                // becomes "/tmp/report." followed by the PWMCRYPT text; a matching
                                // selection is used unchanged.
                                final String fullPath = String.format("%s.%s", prefix, FileType.PWMCRYPT);
                                encryptToFile = new File(fullPath);
                            }
                            else
                            {
                                encryptToFile = getEncryptToFileChooser().getSelectedFile();
                            }
                            getEncryptToField().requestFocus();
                            getEncryptToField().setText(encryptToFile.getAbsolutePath());
                            getEncryptToField().setCaretPosition(getEncryptToField().getText().length());
                        }
                        else
                        {
                            return;
                        }
                    }
                    getEncryptButton().setEnabled(!getEncryptFromField().getText().isEmpty() && !getEncryptToField().getText().isEmpty());
                }
            });
            encryptBrowseToButton.setName("encryptBrowseToButton");
            encryptBrowseToButton.setToolTipText(EncryptionDialogStrings.localize("ENCRYPT_BROWSE_TO_BUTTON_TOOLTIP"));
        }
        return encryptBrowseToButton;
    }

    private JFileChooser getEncryptToFileChooser()
    {
        if (encryptToFileChooser == null)
        {
            encryptToFileChooser = new JFileChooser();
            encryptToFileChooser.setFileView(new FileIconView());
            encryptToFileChooser.setName("encryptToFileChooser");
            // Save mode lets the user type a file name that does not exist yet.
            encryptToFileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
            encryptToFileChooser.setDialogTitle(EncryptionDialogStrings.localize("ENCRYPT_TO_FILE_CHOOSER_TITLE"));
            encryptToFileChooser.setPreferredSize(Layouts.FILE_CHOOSER_SIZE);
            Action action;
            /* Start in Details mode */
            action = encryptToFileChooser.getActionMap().get("viewTypeDetails");
            action.actionPerformed(null);
            encryptToFileChooser.setCurrentDirectory(null);
        }
        return encryptToFileChooser;
    }

    private FileDialog getEncryptMacToFileDialog()
    {
        if (encryptMacToFileDialog == null)
        {
            encryptMacToFileDialog = new FileDialog(this);
            encryptMacToFileDialog.setName("encryptMacToFileDialog");
            encryptMacToFileDialog.setTitle(EncryptionDialogStrings.localize("ENCRYPT_TO_FILE_CHOOSER_TITLE"));
            encryptMacToFileDialog.setDirectory(SystemUtils.USER_HOME);
            encryptMacToFileDialog.setMode(FileDialog.SAVE);
        }
        return encryptMacToFileDialog;
    }

    private JComboBox<CipherType> getEncryptAlgorithmComboBox()
    {
        if (encryptAlgorithmComboBox == null)
        {
            encryptAlgorithmComboBox = new JComboBox<>();
            encryptAlgorithmComboBox.setToolTipText(EncryptionDialogStrings.localize("ENCRYPT_ALGORITHM_COMBOBOX_TOOLTIP"));
            encryptAlgorithmComboBox.setName("encryptAlgorithmComboBox");
            // Both tabs fill their own combo box from CipherType.listAll, so each keeps its own
            // selection.
            final DefaultComboBoxModel<CipherType> defaultComboBoxModel = new DefaultComboBoxModel<>(CipherType.listAll());
            encryptAlgorithmComboBox.setModel(defaultComboBoxModel);
        }
        return encryptAlgorithmComboBox;
    }

    private JButton getEncryptButton()
    {
        if (encryptButton == null)
        {
            encryptButton = new JButton(EncryptionDialogStrings.localize("ENCRYPT"));
            encryptButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    logger.debug(e);
                    boolean ok;
                    // Check sourcefile
                    encryptFromFile = new File(getEncryptFromField().getText());
                    // The source must name an existing regular file; a missing path or a directory
                    // fails, shows a warning and moves focus to the source browse button. The
                    // field text, not an earlier browse result, decides the file.
                    ok = encryptFromFile != null;
                    ok = ok && encryptFromFile.exists();
                    ok = ok && encryptFromFile.isFile();
                    if (!ok)
                    {
                        JOptionPane.showMessageDialog(EncryptionDialog.this, EncryptionDialogStrings.localize("ENCRYPT_FROM_FILE_INVALID_MSG"),
                                EncryptionDialogStrings.localize("WARNING_TITLE"),
                                JOptionPane.WARNING_MESSAGE);
                        getEncryptFromBrowseButton().requestFocus();
                    }
                    // Check target
                    if (ok)
                    {
                        // Checked only when the source passed. The target's parent folder must
                        // exist or be created by mkdirs.
                        encryptToFile = new File(getEncryptToField().getText());
                        if (encryptToFile != null)
                        {
                            final File parentFile = encryptToFile.getParentFile();
                            // A bare relative name has no parent: "out.bin" gives getParentFile()
                            // == null, so ok becomes false and the invalid-target warning is
                            // shown.
                            if (parentFile != null)
                            {
                                if (!parentFile.exists())
                                {
                                    // Missing folders are created here, during validation, before
                                    // the overwrite question and the password prompt; if mkdirs
                                    // returns false the target is rejected.
                                    ok = parentFile.mkdirs();
                                }
                            }
                            else
                            {
                                ok = false;
                            }
                        }
                        else
                        {
                            ok = false;
                        }
                        if (!ok)
                        {
                            JOptionPane.showMessageDialog(EncryptionDialog.this, EncryptionDialogStrings.localize("ENCRYPT_TO_FILE_INVALID_MSG"),
                                    EncryptionDialogStrings.localize("WARNING_TITLE"),
                                    JOptionPane.WARNING_MESSAGE);
                            getEncryptToBrowseButton().requestFocus();
                        }
                        // Compares the two File paths as built from the field texts; equal paths
                        // are refused so the source is never written over while it is being read.
                        if (ok && encryptFromFile.equals(encryptToFile))
                        {
                            JOptionPane.showMessageDialog(EncryptionDialog.this, EncryptionDialogStrings.localize("ENCRYPT_FROM_TO_FILES_SAME_MSG"),
                                    EncryptionDialogStrings.localize("WARNING_TITLE"),
                                    JOptionPane.WARNING_MESSAGE);
                            ok = false;
                            getEncryptToBrowseButton().requestFocus();
                        }
                        // An existing target needs an explicit Yes; No or closing the box cancels
                        // the run with no further message.
                        if (ok && encryptToFile.exists())
                        {
                            final String title = EncryptionDialogStrings.localize("WARNING_TITLE");
                            final int result = JOptionPane.showConfirmDialog(
                                EncryptionDialog.this,
                                String.format(EncryptionDialogStrings.localize("ENCRYPT_TO_FILE_ALREADY_EXISTS_MSG"), encryptToFile.getAbsolutePath()),
                                title,
                                JOptionPane.YES_NO_OPTION);
                            if (result != JOptionPane.YES_OPTION)
                            {
                                ok = false;
                            }
                        }
                    }
                    if (ok)
                    {
                        // Opens the password dialog; a null result skips encryption and leaves
                        // both fields as they are. requestFocus then brings focus back to this
                        // dialog.
                        final Hashtable<String, Object> dlgResult = EncryptionPasswordDialog.showDialog(EncryptionDialog.this);
                        requestFocus();
                        if (dlgResult != null)
                        {
                            // The result table is read under two fixed keys: the password as a
                            // char array and the salt choice as a Boolean.
                            final char[] pw = (char[]) dlgResult.get("password_key");
                            final Boolean useSalt = (Boolean) dlgResult.get("use_salt_key");
                            logger.debug("Password entered, useSalt={}", useSalt);
                            // Encrypt it
                            final CipherType cipherType = (CipherType) getEncryptAlgorithmComboBox().getSelectedItem();
                            // OutOfMemoryError is an Error, so catch (Exception) would not see it;
                            // it has its own handler, which names the operation in
                            // FILE_TOO_LARGE_MSG. IOException and other exceptions are logged, the
                            // cursor restored and the exception's message shown. The fields keep
                            // their values.
                            try
                            {
                                // The wait cursor is set before the call and the default cursor
                                // restored on success and in every catch block, so any ending of
                                // encrypt clears it.
                                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                // Runs the combo box's selected cipher on the two validated files
                                // with the entered password and the salt choice; the fourth
                                // argument is always true from this dialog.
                                cipherType.encrypt(encryptFromFile, encryptToFile, pw, true, useSalt.booleanValue());
                                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                // Popup success message
                                final String msg = String.format(EncryptionDialogStrings.localize("ENCRYPTION_SUCCESS_MSG"),
                                    encryptFromFile.getAbsolutePath(),
                                    encryptToFile.getAbsolutePath());
                                logger.debug(msg);
                                JOptionPane.showMessageDialog(EncryptionDialog.this,
                                    msg,
                                    EncryptionDialogStrings.localize("ENCRYPTION_SUCCESS_MSG_TITLE"),
                                    JOptionPane.INFORMATION_MESSAGE);
                                // Re-set the dialog
                                encryptFromFile = null;
                                // Clearing the texts fires the document listeners, which drop the
                                // tooltips and compute a disabled button; the cipher selection
                                // stays as chosen.
                                encryptToFile = null;
                                getEncryptFromField().setText("");
                                getEncryptToField().setText("");
                                getEncryptButton().setEnabled(false);
                            }
                            catch (IOException e1)
                            {
                                // Shown to the user as the exception's own localized message;
                                // String.valueOf turns a null message into the text "null" rather
                                // than failing.
                                logger.warn("Error encrypting file: {}", e1.getLocalizedMessage(), e1);
                                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                JOptionPane.showMessageDialog(EncryptionDialog.this,
                                    String.valueOf(e1.getLocalizedMessage()),
                                    EncryptionDialogStrings.localize("ERROR_TITLE"),
                                    JOptionPane.ERROR_MESSAGE);
                            }
                            catch (OutOfMemoryError e1)
                            {
                                logger.warn("File is too large: {}", e1.getLocalizedMessage(), e1);
                                JOptionPane.showMessageDialog(EncryptionDialog.this,
                                    String.format(EncryptionDialogStrings.localize("FILE_TOO_LARGE_MSG"),
                                        EncryptionDialogStrings.localize("ENCRYPT")),
                                    EncryptionDialogStrings.localize("ERROR_TITLE"),
                                    JOptionPane.ERROR_MESSAGE);
                                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            }
                            catch (Exception e1)
                            {
                                logger.warn("Error encrypting file: {}", e1.getLocalizedMessage(), e1);
                                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                JOptionPane.showMessageDialog(EncryptionDialog.this,
                                    String.valueOf(e1.getLocalizedMessage()),
                                    EncryptionDialogStrings.localize("ERROR_TITLE"),
                                    JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    }
                }
            });
            encryptButton.setToolTipText(EncryptionDialogStrings.localize("ENCRYPT_BUTTON_TOOLTIP"));
            encryptButton.setEnabled(false);
            encryptButton.setName("encryptButton");
        }
        return encryptButton;
    }

    private JPanel getDecryptPanel()
    {
        if (decryptPanel == null)
        {
            decryptPanel = new JPanel();
            decryptPanel.setName("decryptPanel");
            decryptPanel.setBorder(AppUtils.createBorder(" "));
            // Same grid as the encrypt tab, with a fifth row declared in the row constraints.
            decryptPanel.setLayout(new MigLayout("", "[][grow][]", "[]u[]u[]u[]u[]"));
            decryptPanel.add(getDecryptFromLabel(), "cell 0 0,alignx trailing");
            decryptPanel.add(getDecryptFromField(), "cell 1 0,growx,width pref+400px");
            decryptPanel.add(getDecryptFromBrowseButton(), "cell 2 0,sizegroupx 1,sizegroupy 1");
            decryptPanel.add(getDecryptToLabel(), "cell 0 1,alignx trailing");
            decryptPanel.add(getDecryptToField(), "cell 1 1,growx,width pref+400px");
            decryptPanel.add(getDecryptToBrowseButton(), "cell 2 1,sizegroupx 1,sizegroupy 1");
            decryptPanel.add(getDecryptAlgorithmLabel(), "cell 0 2,alignx trailing");
            decryptPanel.add(getDecryptAlgorithmComboBox(), "cell 1 2,width pref+20");
            decryptPanel.add(getResetDecryptionButton(), "cell 0 3,sizegroupx 1,sizegroupy 1");
            decryptPanel.add(getDecryptButton(), "cell 2 3,sizegroupx 1,sizegroupy 1");
        }
        return decryptPanel;
    }

    private JLabel getDecryptFromLabel()
    {
        if (decryptFromLabel == null)
        {
            decryptFromLabel = new JLabel(EncryptionDialogStrings.localize("DECRYPT_FROM_LABEL"));
            decryptFromLabel.setName("decryptFromLabel");
        }
        return decryptFromLabel;
    }

    private JLabel getDecryptToLabel()
    {
        if (decryptToLabel == null)
        {
            decryptToLabel = new JLabel(EncryptionDialogStrings.localize("DECRYPT_TO_LABEL"));
            decryptToLabel.setName("decryptToLabel");
        }
        return decryptToLabel;
    }

    private JLabel getDecryptAlgorithmLabel()
    {
        if (decryptAlgorithmLabel == null)
        {
            decryptAlgorithmLabel = new JLabel(EncryptionDialogStrings.localize("ALGORITHM_LABEL"));
            decryptAlgorithmLabel.setName("decryptAlgorithmLabel");
        }
        return decryptAlgorithmLabel;
    }

    private JButton getResetDecryptionButton()
    {
        if (resetDecryptionButton == null)
        {
            resetDecryptionButton = new JButton(EncryptionDialogStrings.localize("RESET_BUTTON"));
            resetDecryptionButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    logger.debug(e);
                    decryptFromFile = null;
                    getDecryptFromField().setText("");
                    getDecryptFromField().setToolTipText("");
                    decryptToFile = null;
                    getDecryptToField().setText("");
                    getDecryptToField().setToolTipText("");
                    getDecryptAlgorithmComboBox().setSelectedIndex(0);
                    decryptButton.setEnabled(false);
                }
            });
            resetDecryptionButton.setName("resetDecryptionPanelButton");
        }
        return resetDecryptionButton;
    }

    private EnhancedJTextField getDecryptFromField()
    {
        if (decryptFromField == null)
        {
            // The decrypt fields pass false to EnhancedJTextField where the encrypt fields pass
            // true; they are still marked required.
            decryptFromField = new EnhancedJTextField(false);
            decryptFromField.setRequired(true);
            decryptFromField.setName("decryptFromTextField");
            if (AppUtils.isQuaquaLookAndFeel())
            {
                decryptFromField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }

            decryptFromField.getDocument().addDocumentListener(new DocumentListener()
            {
                @Override
                public void removeUpdate(final DocumentEvent e)
                {
                    logger.debug(e);
                    final File sourceFile;
                    // Same bookkeeping as the encrypt source field: non-empty text updates
                    // decryptFromFile and the tooltip, and an empty field keeps the last File.
                    if (!getDecryptFromField().getText().isEmpty())
                    {
                        sourceFile = new File(getDecryptFromField().getText());
                        decryptFromFile = sourceFile;
                        logger.debug("Dragged file: {}", sourceFile.getAbsolutePath());
                        getDecryptFromField().setToolTipText(getDecryptFromField().getText());
                    }
                    else
                    {
                        getDecryptFromField().setToolTipText(null);
                    }
                    // Decrypt is enabled only while both decrypt fields hold text; emptiness is
                    // checked with isEmpty rather than length, with the same result.
                    getDecryptButton().setEnabled(!getDecryptFromField().getText().isEmpty() && !getDecryptToField().getText().isEmpty());
                }

                @Override
                public void insertUpdate(final DocumentEvent e)
                {
                    logger.debug(e);
                    final File sourceFile;
                    if (!getDecryptFromField().getText().isEmpty())
                    {
                        sourceFile = new File(getDecryptFromField().getText());
                        decryptFromFile = sourceFile;
                        logger.debug("Dragged file: {}", sourceFile.getAbsolutePath());
                        getDecryptFromField().setToolTipText(getDecryptFromField().getText());
                    }
                    else
                    {
                        getDecryptFromField().setToolTipText(null);
                    }
                    getDecryptButton().setEnabled(!getDecryptFromField().getText().isEmpty() && !getDecryptToField().getText().isEmpty());
                }

                @Override
                public void changedUpdate(final DocumentEvent e)
                {
                    logger.debug(e);
                    final File sourceFile;
                    if (!getDecryptFromField().getText().isEmpty())
                    {
                        sourceFile = new File(getDecryptFromField().getText());
                        decryptFromFile = sourceFile;
                        logger.debug("Dragged file: {}", sourceFile.getAbsolutePath());
                        getDecryptFromField().setToolTipText(getDecryptFromField().getText());
                    }
                    else
                    {
                        getDecryptFromField().setToolTipText(null);
                    }
                    getDecryptButton().setEnabled(!getDecryptFromField().getText().isEmpty() && !getDecryptToField().getText().isEmpty());
                }
            });
            // Same drop setup as the encrypt source field; unlike that field no Quaqua-independent
            // name or property differs except those set above.
            decryptFromField.setDropTarget(new FileDropTarget(decryptFromField, this));
            decryptFromField.setDropMode(DropMode.INSERT);
        }
        return decryptFromField;
    }

    private JButton getDecryptFromBrowseButton()
    {
        if (decryptBrowseFromButton == null)
        {
            decryptBrowseFromButton = new JButton(EncryptionDialogStrings.localize("BROWSE_BUTTON"));
            decryptBrowseFromButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    logger.debug(e);
                    if (SystemUtils.IS_OS_MAC_OSX)
                    {
                        // use macOS native dialog
                        getDecryptMacFromFileDialog().setVisible(true);
                        final String dir = getDecryptMacFromFileDialog().getDirectory();
                        final String file = getDecryptMacFromFileDialog().getFile();
                        if (dir != null && file != null)
                        {
                            decryptFromFile = new File(dir, file);
                            getDecryptFromField().requestFocus();
                            getDecryptFromField().setText(decryptFromFile.getAbsolutePath());
                            getDecryptFromField().setCaretPosition(getDecryptFromField().getText().length());
                        }
                        else
                        {
                            return;
                        }
                    }
                    else
                    {
                        final int returnVal = getDecryptFromFileChooser().showOpenDialog(EncryptionDialog.this);
                        if (returnVal == JFileChooser.APPROVE_OPTION)
                        {
                            decryptFromFile = getDecryptFromFileChooser().getSelectedFile();
                            getDecryptFromField().requestFocus();
                            getDecryptFromField().setText(decryptFromFile.getAbsolutePath());
                            getDecryptFromField().setCaretPosition(getDecryptFromField().getText().length());
                        }
                        else
                        {
                            return;
                        }
                    }
                    // Enable as appropriate
                    getDecryptButton().setEnabled(!getDecryptFromField().getText().isEmpty() && !getDecryptToField().getText().isEmpty());
                }
            });
            decryptBrowseFromButton.setToolTipText(EncryptionDialogStrings.localize("DECRYPT_BROWSE_FROM_BUTTON_TOOLTIP"));
            decryptBrowseFromButton.setName("decryptFromBrowseButton");
        }
        return decryptBrowseFromButton;
    }

    private JFileChooser getDecryptFromFileChooser()
    {
        if (decryptFromFileChooser == null)
        {
            decryptFromFileChooser = new JFileChooser();
            decryptFromFileChooser.setFileView(new FileIconView());
            decryptFromFileChooser.setName("decryptFromFileChooser");
            decryptFromFileChooser.setDialogTitle(EncryptionDialogStrings.localize("DECRYPT_FROM_FILE_CHOOSER_TITLE"));
            decryptFromFileChooser.setPreferredSize(Layouts.FILE_CHOOSER_SIZE);
            // Shows only files whose extension equals the PWMCRYPT extension as formatted here
            // (compared case-insensitively by FileNameExtensionFilter), plus folders for
            // navigation.
            FileNameExtensionFilter filter = new FileNameExtensionFilter(
                FileType.PWMCRYPT.getFilterLabel(),
                FileType.PWMCRYPT.formatExtension(false, false)
            );
            decryptFromFileChooser.setFileFilter(filter);
            decryptFromFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            decryptFromFileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
            Action action;
            /* Start in Details mode */
            action = decryptFromFileChooser.getActionMap().get("viewTypeDetails");
            action.actionPerformed(null);
            decryptFromFileChooser.setCurrentDirectory(null);
        }
        return decryptFromFileChooser;
    }

    private FileDialog getDecryptMacFromFileDialog()
    {
        if (decryptMacFromFileDialog == null)
        {
            decryptMacFromFileDialog = new FileDialog(this);
            // The component name reuses the encrypt dialog's name; nothing in this class looks
            // components up by name.
            decryptMacFromFileDialog.setName("encryptMacFromFileDialog");
            decryptMacFromFileDialog.setTitle(EncryptionDialogStrings.localize("DECRYPT_FROM_FILE_CHOOSER_TITLE"));
            decryptMacFromFileDialog.setDirectory(SystemUtils.USER_HOME);
            decryptMacFromFileDialog.setMode(FileDialog.LOAD);
            // A case-insensitive suffix filter on the formatted PWMCRYPT extension; IOFileFilter
            // is also a FilenameFilter, which is what FileDialog accepts.
            final IOFileFilter filter = FileFilterUtils.suffixFileFilter(
                    FileType.PWMCRYPT.formatExtension(true, false),
                    IOCase.INSENSITIVE
                );
            decryptMacFromFileDialog.setFilenameFilter(filter);
        }
        return decryptMacFromFileDialog;
    }

    private EnhancedJTextField getDecryptToField()
    {
        if (decryptToField == null)
        {
            decryptToField = new EnhancedJTextField(false);
            decryptToField.setRequired(true);
            decryptToField.setName("decryptToTextField");
            if (AppUtils.isQuaquaLookAndFeel())
            {
                decryptToField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }

            decryptToField.getDocument().addDocumentListener(new DocumentListener()
            {

                @Override
                public void removeUpdate(final DocumentEvent e)
                {
                    logger.debug(e);
                    if (!getDecryptToField().getText().isEmpty())
                    {
                        getDecryptToField().setToolTipText(getDecryptToField().getText());
                    }
                    else
                    {
                        getDecryptToField().setToolTipText(null);
                    }
                    getDecryptButton().setEnabled(!getDecryptFromField().getText().isEmpty() && !getDecryptToField().getText().isEmpty());
                }

                @Override
                public void insertUpdate(final DocumentEvent e)
                {
                    logger.debug(e);
                    if (!getDecryptToField().getText().isEmpty())
                    {
                        getDecryptToField().setToolTipText(getDecryptToField().getText());
                    }
                    else
                    {
                        getDecryptToField().setToolTipText(null);
                    }
                    getDecryptButton().setEnabled(!getDecryptFromField().getText().isEmpty() && !getDecryptToField().getText().isEmpty());
                }

                @Override
                public void changedUpdate(final DocumentEvent e)
                {
                    logger.debug(e);
                    if (!getDecryptToField().getText().isEmpty())
                    {
                        getDecryptToField().setToolTipText(getDecryptToField().getText());
                    }
                    else
                    {
                        getDecryptToField().setToolTipText(null);
                    }
                    getDecryptButton().setEnabled(!getDecryptFromField().getText().isEmpty() && !getDecryptToField().getText().isEmpty());
                }
            });
        }
        return decryptToField;
    }

    private JButton getDecryptToBrowseButton()
    {
        if (decryptBrowseToButton == null)
        {
            decryptBrowseToButton = new JButton(EncryptionDialogStrings.localize("BROWSE_BUTTON"));
            decryptBrowseToButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    logger.debug(e);
                    if (SystemUtils.IS_OS_MAC_OSX)
                    {
                        // use macOS native dialog
                        if (decryptFromFile != null)
                        {
                            // Proposes the source name with its last extension removed, in
                            // whatever folder the dialog last used. Example: "data.csv.z" is
                            // proposed as "data.csv".
                            final String fileNameWithoutExt = FilenameUtils.removeExtension(decryptFromFile.getName());
                            getDecryptMacToFileDialog().setFile(fileNameWithoutExt);
                        }
                        getDecryptMacToFileDialog().setVisible(true);
                        final String dir = getDecryptMacToFileDialog().getDirectory();
                        final String file = getDecryptMacToFileDialog().getFile();
                        if (dir != null && file != null)
                        {
                            decryptToFile = new File(dir, file);
                            getDecryptToField().requestFocus();
                            getDecryptToField().setText(decryptToFile.getAbsolutePath());
                            getDecryptToField().setCaretPosition(getDecryptToField().getText().length());
                        }
                        else
                        {
                            return;
                        }
                    }
                    else
                    {
                        if (decryptFromFile != null)
                        {
                            final String dialogFromFile = decryptFromFile.getAbsolutePath();
                            // Here the full path is kept: "/home/u/data.csv.z" becomes the
                            // proposed "/home/u/data.csv", so the chooser also opens in the
                            // source's folder.
                            final String dialogToPath = FilenameUtils.removeExtension(dialogFromFile);
                            final File defaultToFile = new File(dialogToPath);
                            getDecryptToFileChooser().setSelectedFile(defaultToFile);
                        }
                        final int returnVal = getDecryptToFileChooser().showSaveDialog(EncryptionDialog.this);
                        if (returnVal == JFileChooser.APPROVE_OPTION)
                        {
                            // No extension is added or enforced on the decrypt target; the chosen
                            // name is used exactly.
                            decryptToFile = getDecryptToFileChooser().getSelectedFile();
                            getDecryptToField().requestFocus();
                            getDecryptToField().setText(decryptToFile.getAbsolutePath());
                            getDecryptToField().setCaretPosition(getDecryptToField().getText().length());
                        }
                        else
                        {
                            return;
                        }
                    }
                    // Enable as appropriate
                    getDecryptButton().setEnabled(!getDecryptFromField().getText().isEmpty() && !getDecryptToField().getText().isEmpty());
                }
            });
            decryptBrowseToButton.setToolTipText(EncryptionDialogStrings.localize("DECRYPT_BROWSE_TO_BUTTON_TOOLTIP"));
            decryptBrowseToButton.setName("decryptToBrowseButton");
        }
        return decryptBrowseToButton;
    }

    private JFileChooser getDecryptToFileChooser()
    {
        if (decryptToFileChooser == null)
        {
            decryptToFileChooser = new JFileChooser();
            decryptToFileChooser.setFileView(new FileIconView());
            decryptToFileChooser.setName("decryptToFileChooser");
            decryptToFileChooser.setDialogTitle(EncryptionDialogStrings.localize("DECRYPT_TO_FILE_CHOOSER_TITLE"));
            decryptToFileChooser.setPreferredSize(Layouts.FILE_CHOOSER_SIZE);
            decryptToFileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
            Action action;
            /* Start in Details mode */
            action = decryptToFileChooser.getActionMap().get("viewTypeDetails");
            action.actionPerformed(null);
            decryptToFileChooser.setCurrentDirectory(null);
        }
        return decryptToFileChooser;
    }

    private FileDialog getDecryptMacToFileDialog()
    {
        if (decryptMacToFileDialog == null)
        {
            decryptMacToFileDialog = new FileDialog(this);
            decryptMacToFileDialog.setName("decryptToMacFileDialog");
            decryptMacToFileDialog.setTitle(EncryptionDialogStrings.localize("DECRYPT_TO_FILE_CHOOSER_TITLE"));
            decryptMacToFileDialog.setDirectory(SystemUtils.USER_HOME);
            decryptMacToFileDialog.setMode(FileDialog.SAVE);
        }
        return decryptMacToFileDialog;
    }

    private JComboBox<CipherType> getDecryptAlgorithmComboBox()
    {
        if (decryptAlgorithmComboBox == null)
        {
            decryptAlgorithmComboBox = new JComboBox<>();
            decryptAlgorithmComboBox.setToolTipText(EncryptionDialogStrings.localize("DECRYPT_ALGORITHM_COMBOBOX_TOOLTIP"));
            decryptAlgorithmComboBox.setName("decryptAlgorithmComboBox");
            // A separate model from the encrypt tab, so the two tabs can hold different ciphers.
            final DefaultComboBoxModel<CipherType> defaultComboBoxModel = new DefaultComboBoxModel<>(CipherType.listAll());
            decryptAlgorithmComboBox.setModel(defaultComboBoxModel);
        }
        return decryptAlgorithmComboBox;
    }

    private JButton getDecryptButton()
    {
        if (decryptButton == null)
        {
            decryptButton = new JButton(EncryptionDialogStrings.localize("DECRYPT"));
            decryptButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    logger.debug(e);
                    boolean ok;
                    // Check sourcefile
                    decryptFromFile = new File(getDecryptFromField().getText());
                    ok = decryptFromFile != null;
                    ok = ok && decryptFromFile.exists();
                    ok = ok && decryptFromFile.isFile();
                    // Beyond existing as a regular file, the source must also be accepted by
                    // FileType.PWMCRYPT.matchesFile; any other file is refused before the password
                    // prompt.
                    ok = ok && FileType.PWMCRYPT.matchesFile(decryptFromFile);
                    if (!ok)
                    {
                        JOptionPane.showMessageDialog(EncryptionDialog.this,
                                EncryptionDialogStrings.localize("DECRYPT_FROM_FILE_INVALID_MSG"),
                                EncryptionDialogStrings.localize("WARNING_TITLE"),
                                JOptionPane.WARNING_MESSAGE);
                        getDecryptFromBrowseButton().requestFocus();
                    }
                    // Check target
                    if (ok)
                    {
                        decryptToFile = new File(getDecryptToField().getText());
                        if (decryptToFile != null)
                        {
                            final File parentFile = decryptToFile.getParentFile();
                            if (parentFile != null)
                            {
                                if (!parentFile.exists())
                                {
                                    // As on the encrypt tab, missing target folders are created
                                    // during validation, and a bare relative name with no parent
                                    // is rejected.
                                    ok = parentFile.mkdirs();
                                }
                            }
                            else
                            {
                                ok = false;
                            }
                        }
                        else
                        {
                            ok = false;
                        }
                        if (!ok)
                        {
                            JOptionPane.showMessageDialog(EncryptionDialog.this,
                                    EncryptionDialogStrings.localize("DECRYPT_TO_FILE_INVALID_MSG"),
                                    EncryptionDialogStrings.localize("WARNING_TITLE"),
                                    JOptionPane.WARNING_MESSAGE);
                            getDecryptToBrowseButton().requestFocus();
                        }
                        // Refuses a decrypt onto its own source path, compared as the field texts
                        // give them.
                        if (ok && decryptFromFile.equals(decryptToFile))
                        {
                            JOptionPane.showMessageDialog(EncryptionDialog.this,
                                    EncryptionDialogStrings.localize("DECRYPT_FROM_TO_FILES_SAME_MSG"),
                                    EncryptionDialogStrings.localize("WARNING_TITLE"),
                                    JOptionPane.WARNING_MESSAGE);
                            ok = false;
                            getDecryptToBrowseButton().requestFocus();
                        }
                        if (ok && decryptToFile.exists())
                        {
                            final String title = EncryptionDialogStrings.localize("WARNING_TITLE");
                            final int result = JOptionPane.showConfirmDialog(
                                EncryptionDialog.this,
                                String.format(EncryptionDialogStrings.localize("DECRYPT_TO_FILE_ALREADY_EXISTS_MSG"), decryptToFile.getAbsolutePath()),
                                title,
                                JOptionPane.YES_NO_OPTION);
                            if (result != JOptionPane.YES_OPTION)
                            {
                                ok = false;
                            }
                        }
                    }
                    if (ok)
                    {
                        // Asks for the password only after all checks pass; a null return skips
                        // decryption and leaves the fields unchanged.
                        final char[] pw = PasswordPromptDialog.prompt(EncryptionDialog.this);
                        if (pw != null)
                        {
                            // Decrypt it
                            final CipherType cipherType = (CipherType) getDecryptAlgorithmComboBox().getSelectedItem();
                            try
                            {
                                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                // Decrypts with the combo box's selected cipher; the password and
                                // files are those already validated.
                                cipherType.decrypt(decryptFromFile, decryptToFile, pw);
                                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                // Popup success message
                                final String msg = String.format(EncryptionDialogStrings.localize("DECRYPTION_SUCCESS_MSG"),
                                    decryptFromFile.getAbsolutePath(),
                                    decryptToFile.getAbsolutePath());
                                logger.debug(msg);
                                JOptionPane.showMessageDialog(EncryptionDialog.this,
                                    msg,
                                    EncryptionDialogStrings.localize("DECRYPTION_SUCCESS_MSG_TITLE"),
                                    JOptionPane.INFORMATION_MESSAGE);
                                // Re-set the dialog
                                decryptFromFile = null;
                                decryptToFile = null;
                                getDecryptFromField().setText("");
                                getDecryptToField().setText("");
                                getDecryptButton().setEnabled(false);
                            }
                            catch (IOException e1)
                            {
                                // Java refuses a catch for a subclass placed after its
                                // superclass's catch, so the two specific crypto exceptions must
                                // stay above the GeneralSecurityException and Exception handlers.
                                // Every handler except the wrong-password one shows
                                // FILE_HASH_INCORRECT_MSG as a warning.
                                logger.warn("I/O Error encrypting file: {}", e1.getLocalizedMessage(), e1);
                                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                JOptionPane.showMessageDialog(EncryptionDialog.this,
                                    EncryptionDialogStrings.localize("FILE_HASH_INCORRECT_MSG"),
                                    EncryptionDialogStrings.localize("WARNING_TITLE"),
                                    JOptionPane.WARNING_MESSAGE);
                            }
                            catch (WrongPasswordException wrongPasswordException)
                            {
                                // Logged only at debug without the stack trace, and the user sees
                                // PASSWORD_INCORRECT_MSG; the fields keep their values so the user
                                // can retry at once.
                                logger.debug("Password is incorrect: {}", wrongPasswordException.getLocalizedMessage());
                                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                JOptionPane.showMessageDialog(EncryptionDialog.this,
                                    EncryptionDialogStrings.localize("PASSWORD_INCORRECT_MSG"),
                                    EncryptionDialogStrings.localize("WARNING_TITLE"),
                                    JOptionPane.WARNING_MESSAGE);
                            }
                            catch (HashMismatchException hashMismatchException)
                            {
                                // Logged at debug; the fields stay filled so the user can choose
                                // another source or cipher.
                                logger.debug("File hash is incorrect: {}", hashMismatchException.getLocalizedMessage());
                                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                JOptionPane.showMessageDialog(EncryptionDialog.this,
                                    EncryptionDialogStrings.localize("FILE_HASH_INCORRECT_MSG"),
                                    EncryptionDialogStrings.localize("WARNING_TITLE"),
                                    JOptionPane.WARNING_MESSAGE);
                            }
                            catch (GeneralSecurityException e1)
                            {
                                // Catches GeneralSecurityException types not handled above,
                                // logging them at warn with the stack trace before showing the
                                // message and restoring the cursor.
                                logger.warn("General Error encrypting file: {}", e1.getLocalizedMessage(), e1);
                                JOptionPane.showMessageDialog(EncryptionDialog.this,
                                    EncryptionDialogStrings.localize("FILE_HASH_INCORRECT_MSG"),
                                    EncryptionDialogStrings.localize("WARNING_TITLE"),
                                    JOptionPane.WARNING_MESSAGE);
                                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            }
                            catch (Exception e1)
                            {
                                // Last resort for any other exception; Errors such as
                                // OutOfMemoryError are not Exceptions and pass through this
                                // method.
                                logger.warn("Other Error encrypting file: {}", e1.getLocalizedMessage(), e1);
                                JOptionPane.showMessageDialog(EncryptionDialog.this,
                                    EncryptionDialogStrings.localize("FILE_HASH_INCORRECT_MSG"),
                                    EncryptionDialogStrings.localize("WARNING_TITLE"),
                                    JOptionPane.WARNING_MESSAGE);
                                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            }
                        }
                    }
                }
            });
            decryptButton.setToolTipText(EncryptionDialogStrings.localize("DECRYPT_BUTTON_TOOLTIP"));
            decryptButton.setEnabled(false);
            decryptButton.setName("decryptButton");
        }
        return decryptButton;
    }

    private JButton getCloseButton()
    {
        if (closeButton == null)
        {
            closeButton = new JButton(EncryptionDialogStrings.localize("CLOSE_BUTTON"));
            closeButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    logger.debug(e);
                    // Hides then disposes the dialog, the same end as the window's close box under
                    // DISPOSE_ON_CLOSE; any chooser or FileDialog owned by it is disposed along
                    // with it.
                    setVisible(false);
                    dispose();
                }
            });
            closeButton.setName("closeButton");
        }
        return closeButton;
    }

}
