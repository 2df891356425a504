/*
 * Shows a modeless two-tab window where the user picks a source path, a target path and a cipher,
 * then encrypts or decrypts the file through CipherAlgorithm after a password prompt. Each
 * component is built lazily by its getter, and the constructor's call to getTabbedPane builds them
 * all. Paths arrive by typing, dropping, or browsing with a native FileDialog on Mac OS X or a
 * JFileChooser elsewhere. Document listeners keep the File fields, tooltips and button states in
 * step with the text. On a button press the validators rebuild both Files from the field text,
 * check them, ask before overwriting, and only then is the cipher run and both panels cleared.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.DialogSizes;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.crypto.CipherAlgorithm;
import ca.solleria.pwMinder.crypto.FileHashException;
import ca.solleria.pwMinder.crypto.PasswordIncorrectException;
import ca.solleria.pwMinder.digest.view.SystemFileView;
import ca.solleria.pwMinder.repository.FileType;
import ca.solleria.pwMinder.resources.EncryptionDialogStrings;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FileDialog;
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
import javax.swing.SwingConstants;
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
 * Dialog that displays Encryption-related buttons (encrypt, decrypt).
 */
public final class EncryptionDialog extends JDialog {

    /**
     * Serialisation version number.
     */
    private static final long serialVersionUID = -4886734936985152160L;

    /**
     * Logger
     */
    static final Logger log = LogManager.getLogger(EncryptionDialog.class);

    /**
     * Main tabbed pane, holds all other panels.
     */
    private JTabbedPane tabbedPane;

    /**
     * Encryption Panel.
     */
    private JPanel encryptPanel;

    /**
     * Encryption from label.
     */
    private JLabel encryptFromLabel;

    /**
     * Encryption from filename text field.
     */
    private EnhancedJTextField encryptFromField;

    /**
     * Browse button for selecting the source file.
     */
    private JButton encryptFromBrowseButton;

    /**
     * Encryption to label.
     */
    private JLabel encryptToLabel;

    /**
     * Encryption to filename text field.
     */
    private EnhancedJTextField encryptToField;

    /**
     * Browse button for selecting the location to encrypt to.
     */
    private JButton encryptToBrowseButton;

    /**
     * Label for selecting the encryption algorithm or cipher.
     */
    private JLabel encryptAlgorithmLabel;

    /**
     * Combo box to select the encryption algorithm.
     */
    private JComboBox<CipherAlgorithm> encryptAlgorithmComboBox;

    /**
     * The 'encrypt' button.
     */
    JButton encryptButton;

    /**
     * The 'reset' button for the encryption panel.
     */
    private JButton resetEncryptionButton;

    /**
     * File chooser for selecting the source to encrypt.
     */
    private JFileChooser encryptFromFileChooser;

    /**
     * Use a {@link FileDialog} for encryption 'from' file selection under Mac OS-X
     */
    private FileDialog encryptMacFromDialog;

    /**
     * File that will be encrypted.
     */
    File encryptFromFile;

    /**
     * File chooser for selecting the target or destination file.
     */
    private JFileChooser encryptToFileChooser;

    /**
     * Use a {@link FileDialog} for encryption 'to' file target selection under Mac OS-X.
     */
    private FileDialog encryptMacToDialog;

    /**
     * File where the encrypted file will reside.
     */
    File encryptToFile;

    /**
     * Decryption panel.
     */
    private JPanel decryptPanel;

    /**
     * Decryption from filename label.
     */
    private JLabel decryptFromLabel;

    /**
     * Decryption from filename text field.
     */
    private EnhancedJTextField decryptFromField;

    /**
     * The browse button at the right of the decryption 'from' text field.
     */
    private JButton decryptFromBrowseButton;

    /**
     * Decryption to label.
     */
    private JLabel decryptToLabel;

    /**
     * Decryption to filename text field.
     */
    private EnhancedJTextField decryptToField;

    /**
     * The browse button at the right of the decryption 'to' text field.
     */
    private JButton decryptToBrowseButton;

    /**
     * Decryption algorithm label.
     */
    private JLabel decryptAlgorithmLabel;

    /**
     * Decryption algorithm selection combo box.
     */
    private JComboBox<CipherAlgorithm> decryptAlgorithmComboBox;

    /**
     * File chooser for selecting the file to decrypt from.
     */
    private JFileChooser decryptFromFileChooser;

    /**
     * Mac counterpart to {@link #decryptFromFileChooser}.
     */
    private FileDialog decryptFromMacDialog;

    /**
     * File the decryption will read.
     */
    File decryptFromFile;

    /**
     * File chooser for selecting the location to decrypt to.
     */
    private JFileChooser decryptToFileChooser;

    /**
     * Use a {@link FileDialog} for decryption 'to' file target selection under Mac OS-X.
     */
    private FileDialog decryptToMacDialog;

    /**
     * File the decryption will write.
     */
    File decryptToFile;

    /**
     * Reset button on the Decryption Panel.
     */
    private JButton resetDecryptionButton;

    /**
     * Decrypt button. When pushed, the dialog will ask for the password and take care of the rest.
     */
    JButton decryptButton;

    /**
     * Close button. Closes the dialog.
     */
    private JButton closeButton;

    /**
     * Constructor. Create the dialog and all child UI components.
     *
     * @param parentWindow the parent of this dialog.
     */
    public EncryptionDialog(final MainWindow parentWindow) {
        // The main window becomes the owner, and it is what getParent() returns further down when
        // the dialog is centred.
        super(parentWindow);

        // Every component here gets a fixed name through setName, which stays the same whatever
        // language the resource strings supply for the visible text.
        setName("EncryptionDialog");
        this.setTitle(EncryptionDialogStrings.getString("DIALOG_TITLE"));
        this.setIconImage(Icons.getEncryptionIconImage());
        // The window's close box releases the dialog the same way the close button does through
        // CloseDialogListener.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // One growing column; the first row grows and holds the tabs, and after an unrelated gap
        // ("u") comes a row sized to the close button.
        this.getContentPane().setLayout(new MigLayout("insets dialog", "[grow]", "[grow]u[]"));
        this.getContentPane().add(this.getTabbedPane(), "cell 0 0,grow");
        // The "tag cancel" constraint lets MigLayout place the button where the platform's button
        // order puts cancel-type buttons.
        this.getContentPane().add(this.getCloseButton(), "tag cancel,cell 0 1,sizegroupx 1,sizegroupy 1");

        // While the dialog is modeless, the main window stays usable and setVisible returns at
        // once instead of blocking the caller.
        this.setModalityType(Dialog.ModalityType.MODELESS);
        // pack sizes the window from the layout's preferred sizes, including the extra 400 pixels
        // each path field asks for, and the next lines rely on that final size.
        this.pack();
        // Centring only works after pack, because before it the dialog has no size to centre.
        this.setLocationRelativeTo(this.getParent());
        // Pinning the minimum to the packed size stops the user from shrinking the dialog until
        // the fields and buttons are cut off.
        this.setMinimumSize(this.getPreferredSize());
        // The encrypt button is the root pane's default button on both tabs; getEncryptButton
        // creates it disabled, so Enter does nothing until both encryption paths hold text.
        this.getRootPane().setDefaultButton(this.getEncryptButton());
    }

    /**
     * Return the tabbed pane. Contains the encryption, decryption, and anything else.
     *
     * @return the tabbed pane.
     */
    private JTabbedPane getTabbedPane() {
        // Every component getter follows this pattern: build on the first call, return the same
        // instance afterwards; this first call from the constructor builds both panels, and so
        // every field, button and combo box, before any listener can fire.
        if (tabbedPane == null) {
            tabbedPane = new JTabbedPane(SwingConstants.TOP);
            tabbedPane.setName("mainTabbedPane");
            // The insertion order fixes the tab indices: encryption is tab 0 and decryption is tab
            // 1.
            tabbedPane.addTab(EncryptionDialogStrings.getString("ENCRYPT"), null, this.getEncryptPanel(),
                    null);
            tabbedPane.addTab(EncryptionDialogStrings.getString("DECRYPT"), null, this.getDecryptPanel(),
                    null);
        }
        return tabbedPane;
    }

    /**
     * Lays out the encryption tab on a three-column grid of label, growing field and button, in
     * four rows split by unrelated gaps: source, target, algorithm, then reset on the left and
     * encrypt on the right.
     */
    private JPanel getEncryptPanel() {
        if (encryptPanel == null) {
            encryptPanel = new JPanel();
            // A titled border whose title is one space draws the frame with an effectively blank
            // caption.
            encryptPanel.setBorder(DesktopUtils.createTitledBorder(" "));
            encryptPanel.setName("encryptPanel");
            encryptPanel.setLayout(new MigLayout("", "[][grow][]", "[]u[]u[]u[]"));
            encryptPanel.add(this.getEncryptFromLabel(), "cell 0 0,alignx right");
            // "width pref+400px" makes the path field 400 pixels wider than its preferred width so
            // long paths fit, and growx lets it take any further width the dialog gives the
            // column.
            encryptPanel.add(this.getEncryptFromField(), "cell 1 0,growx,width pref+400px");
            // Buttons in size group 1 of this panel share the largest width and height among them,
            // so browse, reset and encrypt line up.
            encryptPanel.add(this.getEncryptFromBrowseButton(), "cell 2 0,sizegroupx 1,sizegroupy 1");
            encryptPanel.add(this.getEncryptToLabel(), "cell 0 1,alignx trailing");
            encryptPanel.add(this.getEncryptToField(), "cell 1 1,growx,width pref+400px");
            encryptPanel.add(this.getEncryptToBrowseButton(), "cell 2 1,sizegroupx 1,sizegroupy 1");
            encryptPanel.add(this.getEncryptAlgorithmLabel(), "cell 0 2,alignx trailing");
            encryptPanel.add(this.getEncryptAlgorithmComboBox(), "cell 1 2,width pref+20");
            encryptPanel.add(this.getResetEncryptionButton(), "cell 0 3,sizegroupx 1,sizegroupy 1");
            encryptPanel.add(this.getEncryptButton(), "cell 2 3,sizegroupx 1,sizegroupy 1");
        }
        return encryptPanel;
    }

    private JLabel getEncryptFromLabel() {
        if (encryptFromLabel == null) {
            encryptFromLabel = new JLabel(EncryptionDialogStrings.getString("ENCRYPT_FROM_LABEL"));
            // setLabelFor links this label to the source field for accessibility tools and label
            // mnemonics; it is the only label in the dialog linked to its field.
            encryptFromLabel.setLabelFor(this.getEncryptFromField());
            encryptFromLabel.setName("encryptFromLabel");
        }
        return encryptFromLabel;
    }

    final EnhancedJTextField getEncryptFromField() {
        if (encryptFromField == null) {
            // Each edit of the source path, whether typed, pasted, dropped or set by
            // onEncryptFromBrowse, goes through onEncryptFromChanged, which keeps encryptFromFile,
            // the tooltip and the encrypt button in step with the text.
            encryptFromField = new EnhancedJTextField(true);
            encryptFromField.setRequired(true);
            encryptFromField.setBackground(ThemeColors.getInputBackground());
            // All three DocumentListener callbacks go to the same handler, because the handler
            // reads the field's whole current text and never looks at what changed.
            encryptFromField.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(final DocumentEvent de) {
                    EncryptionDialog.this.onEncryptFromChanged(de);
                }

                @Override
                public void removeUpdate(final DocumentEvent de) {
                    EncryptionDialog.this.onEncryptFromChanged(de);
                }

                @Override
                public void changedUpdate(final DocumentEvent de) {
                    EncryptionDialog.this.onEncryptFromChanged(de);
                }
            });
            // Drops onto the field are handled by FileDropTarget, which gets both the field and
            // this dialog; any text it puts in the field reaches onEncryptFromChanged through the
            // listener above.
            encryptFromField.setDropTarget(new FileDropTarget(encryptFromField, this));
            // INSERT mode shows the drop position as an insertion point in the text while
            // dragging.
            encryptFromField.setDropMode(DropMode.INSERT);
            encryptFromField.setName("encryptFromTextField");
        }
        return encryptFromField;
    }

    /**
     * The click is forwarded to onEncryptFromBrowse, which picks the Mac or Swing file dialog.
     */
    final JButton getEncryptFromBrowseButton() {
        if (encryptFromBrowseButton == null) {
            encryptFromBrowseButton = new JButton(EncryptionDialogStrings.getString("BROWSE_BUTTON"));
            encryptFromBrowseButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent ae) {
                    onEncryptFromBrowse(ae);
                }
            });
            encryptFromBrowseButton.setName("encryptBrowseFromButton");
            encryptFromBrowseButton.setToolTipText(EncryptionDialogStrings.getString("ENCRYPT_BROWSE_FROM_BUTTON_TOOLTIP"));
        }
        return encryptFromBrowseButton;
    }

    /**
     * Swing chooser used when not on Mac OS X; it is built once and reused, so it keeps the last
     * directory between browses.
     */
    final JFileChooser getEncryptFromFileChooser() {
        if (encryptFromFileChooser == null) {
            encryptFromFileChooser = new JFileChooser();
            encryptFromFileChooser.setFileView(new SystemFileView());
            encryptFromFileChooser.setName("encryptFromFileChooser");
            // Only plain files can be chosen, which matches the isFile check in
            // validateEncryptSource.
            encryptFromFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            encryptFromFileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
            encryptFromFileChooser.setDialogTitle(EncryptionDialogStrings.getString("ENCRYPT_FROM_FILE_CHOOSER_TITLE"));
            encryptFromFileChooser.setPreferredSize(DialogSizes.FILE_CHOOSER_SIZE);
            // Runs the chooser's own "viewTypeDetails" action once before the first show, so it
            // opens in the detailed list view instead of the icon list.
            final Action details = encryptFromFileChooser.getActionMap().get("viewTypeDetails");
            details.actionPerformed(null);
            // A null directory makes JFileChooser start in the user's default directory.
            encryptFromFileChooser.setCurrentDirectory(null);
        }
        return encryptFromFileChooser;
    }

    /**
     * AWT FileDialog used only under Mac OS X, opening in the user's home directory in LOAD mode;
     * it is modal, so showing it blocks until the user picks or cancels.
     */
    final FileDialog getEncryptMacFromDialog() {
        if (encryptMacFromDialog == null) {
            encryptMacFromDialog = new FileDialog(this);
            encryptMacFromDialog.setName("encryptMacFromFileDialog");
            encryptMacFromDialog.setTitle(EncryptionDialogStrings.getString("ENCRYPT_FROM_FILE_CHOOSER_TITLE"));
            encryptMacFromDialog.setDirectory(SystemUtils.USER_HOME);
            encryptMacFromDialog.setMode(FileDialog.LOAD);
        }
        return encryptMacFromDialog;
    }

    private JLabel getEncryptToLabel() {
        if (encryptToLabel == null) {
            encryptToLabel = new JLabel(EncryptionDialogStrings.getString("ENCRYPT_TO_LABEL"));
            encryptToLabel.setName("encryptToLabel");
        }
        return encryptToLabel;
    }

    /**
     * Unlike the source field, edits here only update the tooltip and the encrypt button;
     * encryptToFile is set by onEncryptToBrowse and rebuilt from this text in
     * validateEncryptTarget, and this field accepts no dropped files.
     */
    final EnhancedJTextField getEncryptToField() {
        if (encryptToField == null) {
            encryptToField = new EnhancedJTextField(true);
            encryptToField.setRequired(true);
            encryptToField.setName("encryptToTextField");
            encryptToField.setBackground(ThemeColors.getInputBackground());
            encryptToField.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(final DocumentEvent de) {
                    EncryptionDialog.this.onEncryptToChanged(de);
                }

                @Override
                public void removeUpdate(final DocumentEvent de) {
                    EncryptionDialog.this.onEncryptToChanged(de);
                }

                @Override
                public void changedUpdate(final DocumentEvent de) {
                    EncryptionDialog.this.onEncryptToChanged(de);
                }
            });

        }
        return encryptToField;
    }

    /**
     * The click is forwarded to onEncryptToBrowse, which suggests a target next to the source when
     * one is known.
     */
    final JButton getEncryptToBrowseButton() {
        if (encryptToBrowseButton == null) {
            encryptToBrowseButton = new JButton(EncryptionDialogStrings.getString("BROWSE_BUTTON"));
            encryptToBrowseButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    onEncryptToBrowse(e);
                }
            });
            encryptToBrowseButton.setName("encryptBrowseToButton");
            encryptToBrowseButton.setToolTipText(
                    EncryptionDialogStrings.getString("ENCRYPT_BROWSE_TO_BUTTON_TOOLTIP"));
        }
        return encryptToBrowseButton;
    }

    /**
     * Save-mode chooser for the target; onEncryptToBrowse presets its directory and selected file
     * from the source each time a source is known.
     */
    final JFileChooser getEncryptToFileChooser() {
        if (encryptToFileChooser == null) {
            encryptToFileChooser = new JFileChooser();
            encryptToFileChooser.setFileView(new SystemFileView());
            encryptToFileChooser.setName("encryptToFileChooser");
            // SAVE_DIALOG lets the user type a file name that does not exist yet, which an open
            // dialog would refuse.
            encryptToFileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
            encryptToFileChooser.setDialogTitle(EncryptionDialogStrings.getString("ENCRYPT_TO_FILE_CHOOSER_TITLE"));
            encryptToFileChooser.setPreferredSize(DialogSizes.FILE_CHOOSER_SIZE);
            final Action details = encryptToFileChooser.getActionMap().get("viewTypeDetails");
            details.actionPerformed(null);
            encryptToFileChooser.setCurrentDirectory(null);
        }
        return encryptToFileChooser;
    }

    /**
     * Mac save dialog for the target; it starts in the home directory, and onEncryptToBrowse moves
     * it to the source's directory and name when a source is set.
     */
    final FileDialog getEncryptMacToDialog() {
        if (encryptMacToDialog == null) {
            encryptMacToDialog = new FileDialog(this);
            encryptMacToDialog.setName("encryptMacToFileDialog");
            encryptMacToDialog.setTitle(EncryptionDialogStrings.getString("ENCRYPT_TO_FILE_CHOOSER_TITLE"));
            encryptMacToDialog.setDirectory(SystemUtils.USER_HOME);
            encryptMacToDialog.setMode(FileDialog.SAVE);
        }
        return encryptMacToDialog;
    }

    private JLabel getEncryptAlgorithmLabel() {
        if (encryptAlgorithmLabel == null) {
            encryptAlgorithmLabel = new JLabel(EncryptionDialogStrings.getString("ALGORITHM_LABEL"));
            encryptAlgorithmLabel.setName("encryptAlgorithmLabel");
        }
        return encryptAlgorithmLabel;
    }

    final JComboBox<CipherAlgorithm> getEncryptAlgorithmComboBox() {
        if (encryptAlgorithmComboBox == null) {
            encryptAlgorithmComboBox = new JComboBox<>();
            encryptAlgorithmComboBox.setToolTipText(
                    EncryptionDialogStrings.getString("ENCRYPT_ALGORITHM_COMBOBOX_TOOLTIP"));
            encryptAlgorithmComboBox.setName("encryptAlgorithmComboBox");
            // The model holds every algorithm from CipherAlgorithm.all() but single DES, whose
            // 56-bit key does not protect a file; the decrypt tab still offers it for older files.
            // The first one is selected by default, and both reset handlers select index 0 again,
            // so the list must not be empty. Each combo box gets its own model because a model
            // carries the selection, and a shared one would tie both tabs' choices together.
            final DefaultComboBoxModel<CipherAlgorithm> algorithmModel = new DefaultComboBoxModel<>(CipherAlgorithm
                    .all());
            // removeElement looks the constant up with equals and does nothing if it is absent, so
            // the model is still built if all() does not contain it.
            algorithmModel.removeElement(CipherAlgorithm.DES_CBC);
            encryptAlgorithmComboBox.setModel(algorithmModel);
        }
        return encryptAlgorithmComboBox;
    }

    /**
     * Starts disabled; the change and browse handlers enable it only when both encryption path
     * fields hold text, and success or reset disables it again.
     */
    final JButton getEncryptButton() {
        if (encryptButton == null) {
            encryptButton = new JButton(EncryptionDialogStrings.getString("ENCRYPT"));
            encryptButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent ae) {
                    onEncrypt(ae);
                }
            });
            encryptButton.setToolTipText(EncryptionDialogStrings.getString("ENCRYPT_BUTTON_TOOLTIP"));
            encryptButton.setEnabled(false);
            encryptButton.setName("encryptButton");
        }
        return encryptButton;
    }

    /**
     * ResetEncryptionListener clears both paths and both File fields, selects the first algorithm
     * and disables the encrypt button.
     */
    private JButton getResetEncryptionButton() {
        if (resetEncryptionButton == null) {
            resetEncryptionButton = new JButton(EncryptionDialogStrings.getString("RESET_BUTTON"));
            resetEncryptionButton.addActionListener(new ResetEncryptionListener(this));
            resetEncryptionButton.setName("resetEncryptionPanelButton");
        }
        return resetEncryptionButton;
    }

    /**
     * Same grid as the encryption tab: source, target and algorithm rows, then reset on the left
     * and decrypt on the right.
     */
    private JPanel getDecryptPanel() {
        if (decryptPanel == null) {
            decryptPanel = new JPanel();
            decryptPanel.setName("decryptPanel");
            decryptPanel.setBorder(DesktopUtils.createTitledBorder(" "));
            decryptPanel.setLayout(new MigLayout("", "[][grow][]", "[]u[]u[]u[]u[]"));
            decryptPanel.add(this.getDecryptFromLabel(), "cell 0 0,alignx trailing");
            decryptPanel.add(this.getDecryptFromField(), "cell 1 0,growx,width pref+400px");
            decryptPanel.add(this.getDecryptFromBrowseButton(), "cell 2 0,sizegroupx 1,sizegroupy 1");
            decryptPanel.add(this.getDecryptToLabel(), "cell 0 1,alignx trailing");
            decryptPanel.add(this.getDecryptToField(), "cell 1 1,growx,width pref+400px");
            decryptPanel.add(this.getDecryptToBrowseButton(), "cell 2 1,sizegroupx 1,sizegroupy 1");
            decryptPanel.add(this.getDecryptAlgorithmLabel(), "cell 0 2,alignx trailing");
            decryptPanel.add(this.getDecryptAlgorithmComboBox(), "cell 1 2,width pref+20");
            decryptPanel.add(this.getResetDecryptionButton(), "cell 0 3,sizegroupx 1,sizegroupy 1");
            decryptPanel.add(this.getDecryptButton(), "cell 2 3,sizegroupx 1,sizegroupy 1");
        }
        return decryptPanel;
    }

    private JLabel getDecryptFromLabel() {
        if (decryptFromLabel == null) {
            decryptFromLabel = new JLabel(EncryptionDialogStrings.getString("DECRYPT_FROM_LABEL"));
            decryptFromLabel.setName("decryptFromLabel");
        }
        return decryptFromLabel;
    }

    final EnhancedJTextField getDecryptFromField() {
        if (decryptFromField == null) {
            // Each edit of the encrypted-file path, whether typed, dropped or set by
            // onDecryptFromBrowse, goes through onDecryptFromChanged, which rebuilds
            // decryptFromFile and updates the tooltip and the decrypt button.
            decryptFromField = new EnhancedJTextField(false);
            decryptFromField.setRequired(true);
            decryptFromField.setName("decryptFromTextField");
            decryptFromField.setBackground(ThemeColors.getInputBackground());
            decryptFromField.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(final DocumentEvent de) {
                    EncryptionDialog.this.onDecryptFromChanged(de);
                }

                @Override
                public void removeUpdate(final DocumentEvent de) {
                    EncryptionDialog.this.onDecryptFromChanged(de);
                }

                @Override
                public void changedUpdate(final DocumentEvent de) {
                    EncryptionDialog.this.onDecryptFromChanged(de);
                }
            });
            // Files dropped here go through FileDropTarget, and any text it puts in the field
            // reaches onDecryptFromChanged through the listener above.
            decryptFromField.setDropTarget(new FileDropTarget(decryptFromField, this));
            decryptFromField.setDropMode(DropMode.INSERT);
        }
        return decryptFromField;
    }

    /**
     * The click is forwarded to onDecryptFromBrowse.
     */
    final JButton getDecryptFromBrowseButton() {
        if (decryptFromBrowseButton == null) {
            decryptFromBrowseButton = new JButton(EncryptionDialogStrings.getString("BROWSE_BUTTON"));
            decryptFromBrowseButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    onDecryptFromBrowse(e);
                }
            });
            decryptFromBrowseButton.setToolTipText(
                    EncryptionDialogStrings.getString("DECRYPT_BROWSE_FROM_BUTTON_TOOLTIP"));
            decryptFromBrowseButton.setName("decryptFromBrowseButton");
        }
        return decryptFromBrowseButton;
    }

    /**
     * Open-mode Swing chooser for the file to decrypt, built once so it keeps the last directory
     * between browses.
     */
    final JFileChooser getDecryptFromFileChooser() {
        if (decryptFromFileChooser == null) {
            decryptFromFileChooser = new JFileChooser();
            decryptFromFileChooser.setFileView(new SystemFileView());
            decryptFromFileChooser.setName("decryptFromFileChooser");
            decryptFromFileChooser.setDialogTitle(EncryptionDialogStrings.getString("DECRYPT_FROM_FILE_CHOOSER_TITLE"));
            decryptFromFileChooser.setPreferredSize(DialogSizes.FILE_CHOOSER_SIZE);
            // The chooser starts with a filter built from FileType.PWMCRYPT's description and
            // extension; FileNameExtensionFilter compares the text after the last dot ignoring
            // case and always shows directories so the user can navigate.
            final FileNameExtensionFilter encFileFilter = new FileNameExtensionFilter(
                    FileType.PWMCRYPT.getDescription(), FileType.PWMCRYPT.getExtension(false, false));
            decryptFromFileChooser.setFileFilter(encFileFilter);

            decryptFromFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            decryptFromFileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
            final Action details = decryptFromFileChooser.getActionMap().get("viewTypeDetails");
            details.actionPerformed(null);
            // A null directory makes JFileChooser start in the user's default directory.
            decryptFromFileChooser.setCurrentDirectory(null);
        }
        return decryptFromFileChooser;
    }

    /**
     * Mac open dialog for the file to decrypt, starting in the home directory.
     */
    final FileDialog getDecryptFromMacDialog() {
        if (decryptFromMacDialog == null) {
            decryptFromMacDialog = new FileDialog(this);
            decryptFromMacDialog.setName("encryptMacFromFileDialog");
            decryptFromMacDialog.setTitle(EncryptionDialogStrings.getString("DECRYPT_FROM_FILE_CHOOSER_TITLE"));
            decryptFromMacDialog.setDirectory(SystemUtils.USER_HOME);
            decryptFromMacDialog.setMode(FileDialog.LOAD);
            // The filename filter keeps names ending with the text from
            // FileType.PWMCRYPT.getExtension(true, false), compared without regard to case.
            final IOFileFilter encFileFilter = FileFilterUtils.suffixFileFilter(
                    FileType.PWMCRYPT.getExtension(true, false), IOCase.INSENSITIVE);

            decryptFromMacDialog.setFilenameFilter(encFileFilter);
        }
        return decryptFromMacDialog;
    }

    private JLabel getDecryptToLabel() {
        if (decryptToLabel == null) {
            decryptToLabel = new JLabel(EncryptionDialogStrings.getString("DECRYPT_TO_LABEL"));
            decryptToLabel.setName("decryptToLabel");
        }
        return decryptToLabel;
    }

    final EnhancedJTextField getDecryptToField() {
        if (decryptToField == null) {
            // Edits here only refresh the tooltip and the decrypt button; decryptToFile is set by
            // onDecryptToBrowse and rebuilt from this text in validateDecryptTarget.
            decryptToField = new EnhancedJTextField(false);
            decryptToField.setRequired(true);
            decryptToField.setName("decryptToTextField");
            decryptToField.setBackground(ThemeColors.getInputBackground());
            decryptToField.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(final DocumentEvent de) {
                    EncryptionDialog.this.onDecryptToChanged(de);
                }

                @Override
                public void removeUpdate(final DocumentEvent de) {
                    EncryptionDialog.this.onDecryptToChanged(de);
                }

                @Override
                public void changedUpdate(final DocumentEvent de) {
                    EncryptionDialog.this.onDecryptToChanged(de);
                }
            });

        }
        return decryptToField;
    }

    /**
     * The click is forwarded to onDecryptToBrowse, which suggests the source path minus its last
     * extension.
     */
    final JButton getDecryptToBrowseButton() {
        if (decryptToBrowseButton == null) {
            decryptToBrowseButton = new JButton(EncryptionDialogStrings.getString("BROWSE_BUTTON"));
            decryptToBrowseButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    onDecryptToBrowse(e);
                }
            });
            decryptToBrowseButton.setToolTipText(
                    EncryptionDialogStrings.getString("DECRYPT_BROWSE_TO_BUTTON_TOOLTIP"));
            decryptToBrowseButton.setName("decryptToBrowseButton");
        }
        return decryptToBrowseButton;
    }

    /**
     * Save-mode chooser for the decrypted output with no file filter, so any name can be chosen or
     * typed.
     */
    final JFileChooser getDecryptToFileChooser() {
        if (decryptToFileChooser == null) {
            decryptToFileChooser = new JFileChooser();
            decryptToFileChooser.setFileView(new SystemFileView());
            decryptToFileChooser.setName("decryptToFileChooser");
            decryptToFileChooser.setDialogTitle(EncryptionDialogStrings.getString("DECRYPT_TO_FILE_CHOOSER_TITLE"));
            decryptToFileChooser.setPreferredSize(DialogSizes.FILE_CHOOSER_SIZE);
            decryptToFileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
            final Action details = decryptToFileChooser.getActionMap().get("viewTypeDetails");
            details.actionPerformed(null);
            decryptToFileChooser.setCurrentDirectory(null);

        }
        return decryptToFileChooser;
    }

    /**
     * Mac save dialog for the decrypted output, starting in the home directory; onDecryptToBrowse
     * presets only the file name.
     */
    final FileDialog getDecryptToMacDialog() {
        if (decryptToMacDialog == null) {
            decryptToMacDialog = new FileDialog(this);
            decryptToMacDialog.setName("decryptToMacFileDialog");
            decryptToMacDialog.setTitle(EncryptionDialogStrings.getString("DECRYPT_TO_FILE_CHOOSER_TITLE"));
            decryptToMacDialog.setDirectory(SystemUtils.USER_HOME);
            decryptToMacDialog.setMode(FileDialog.SAVE);
        }
        return decryptToMacDialog;
    }

    private JLabel getDecryptAlgorithmLabel() {
        if (decryptAlgorithmLabel == null) {
            decryptAlgorithmLabel = new JLabel(EncryptionDialogStrings.getString("ALGORITHM_LABEL"));
            decryptAlgorithmLabel.setName("decryptAlgorithmLabel");
        }
        return decryptAlgorithmLabel;
    }

    /**
     * The decryption runs with whatever algorithm is chosen here, and nothing in this dialog reads
     * it from the file, so the full CipherAlgorithm.all() list is kept in a separate model from
     * the encryption tab.
     */
    final JComboBox<CipherAlgorithm> getDecryptAlgorithmComboBox() {
        if (decryptAlgorithmComboBox == null) {
            decryptAlgorithmComboBox = new JComboBox<>();
            decryptAlgorithmComboBox.setToolTipText(
                    EncryptionDialogStrings.getString("DECRYPT_ALGORITHM_COMBOBOX_TOOLTIP"));
            decryptAlgorithmComboBox.setName("decryptAlgorithmComboBox");
            final DefaultComboBoxModel<CipherAlgorithm> algorithmModel = new DefaultComboBoxModel<>(CipherAlgorithm
                    .all());
            decryptAlgorithmComboBox.setModel(algorithmModel);
        }
        return decryptAlgorithmComboBox;
    }

    /**
     * ResetDecryptionListener clears both decryption paths and File fields, selects the first
     * algorithm and disables the decrypt button.
     */
    private JButton getResetDecryptionButton() {
        if (resetDecryptionButton == null) {
            resetDecryptionButton = new JButton(EncryptionDialogStrings.getString("RESET_BUTTON"));
            resetDecryptionButton.addActionListener(new ResetDecryptionListener(this));
            resetDecryptionButton.setName("resetDecryptionPanelButton");
        }
        return resetDecryptionButton;
    }

    /**
     * Starts disabled; only both decryption fields holding text enable it, and success or reset
     * disables it again.
     */
    final JButton getDecryptButton() {
        if (decryptButton == null) {
            decryptButton = new JButton(EncryptionDialogStrings.getString("DECRYPT"));
            decryptButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    onDecrypt(e);
                }
            });
            decryptButton.setToolTipText(EncryptionDialogStrings.getString("DECRYPT_BUTTON_TOOLTIP"));
            decryptButton.setEnabled(false);
            decryptButton.setName("decryptButton");
        }
        return decryptButton;
    }

    /**
     * CloseDialogListener hides and disposes the dialog, the same steps as onClose.
     */
    private JButton getCloseButton() {
        if (closeButton == null) {
            closeButton = new JButton(EncryptionDialogStrings.getString("CLOSE_BUTTON"));
            closeButton.addActionListener(new CloseDialogListener(this));
            closeButton.setName("closeButton");
        }
        return closeButton;
    }

    /**
     * Rebuilds encryptFromFile on every change, so a typed or dropped path replaces one set by
     * browsing; an emptied field leaves the old File in place but clears the tooltip. Example:
     * source "/d/a.txt" with an empty target keeps the button disabled, and typing one character
     * into the target enables it.
     */
    void onEncryptFromChanged(final DocumentEvent de) {
        log.debug(de);
        if (!getEncryptFromField().getText().isEmpty()) {
            // Creating a File does not touch the disk; existence is checked only when encrypting,
            // in validateEncryptSource.
            encryptFromFile = new File(getEncryptFromField().getText());
            log.debug("Dragged file: {}", encryptFromFile.getAbsolutePath());
            getEncryptFromField().setToolTipText(getEncryptFromField().getText());
        } else {
            getEncryptFromField().setToolTipText(null);
        }
        // The button depends only on both texts being non-empty; whitespace counts as text, and
        // the paths themselves are checked only when the button is pressed.
        getEncryptButton().setEnabled(getEncryptFromField().getText().length() > 0 &&
                getEncryptToField().getText().length() > 0);
    }

    /**
     * Only the tooltip and the encrypt button follow the target text; encryptToFile is left as it
     * is.
     */
    void onEncryptToChanged(final DocumentEvent de) {
        log.debug(de);
        if (!getEncryptToField().getText().isEmpty()) {
            getEncryptToField().setToolTipText(getEncryptToField().getText());
        } else {
            getEncryptToField().setToolTipText(null);
        }
        getEncryptButton().setEnabled(getEncryptFromField().getText().length() > 0 &&
                getEncryptToField().getText().length() > 0);
    }

    /**
     * Show the file chooser dialog.
     *
     * @param ae the causative UI event. This is logged.
     */
    void onEncryptFromBrowse(final ActionEvent ae) {
        log.debug(ae);

        // Mac OS X gets the native AWT FileDialog and other systems the Swing JFileChooser; both
        // branches end in the same field update.
        if (SystemUtils.IS_OS_MAC_OSX) {
            // FileDialog is modal, so this call blocks until the user picks a file or cancels.
            this.getEncryptMacFromDialog().setVisible(true);
            final String dirString = this.getEncryptMacFromDialog().getDirectory();
            final String fileString = this.getEncryptMacFromDialog().getFile();

            // cancelled?
            if ((dirString == null) || (fileString == null)) {
                // getFile returns null when the user cancels; returning here keeps the previous
                // path and button state.
                return;
            }

            // The directory reported by the dialog and the chosen name are joined into one File.
            encryptFromFile = new File(dirString, fileString);

            // Update the file field
            this.getEncryptFromField().requestFocus();
            // Setting the text fires the document listener, so onEncryptFromChanged runs at this
            // point and rebuilds encryptFromFile from the same path, sets the tooltip and updates
            // the button.
            this.getEncryptFromField().setText(encryptFromFile.getAbsolutePath());
            // Moving the caret to the end keeps the file name, the end of a long path, in view.
            this.getEncryptFromField().setCaretPosition(this.getEncryptFromField().getText().length());
        } else {
            // Otherwise, use a JFileChooser
            if (!(this.getEncryptFromFileChooser().showOpenDialog(this) == JFileChooser.APPROVE_OPTION)) {
                // Any result other than APPROVE_OPTION, such as cancel or an error, leaves the
                // field untouched.
                return;
            }

            // Source to encrypt file chosen
            encryptFromFile = this.getEncryptFromFileChooser().getSelectedFile();

            // Update the file field
            this.getEncryptFromField().requestFocus();
            // As in the Mac branch, setting the text runs onEncryptFromChanged before the next
            // line.
            this.getEncryptFromField().setText(encryptFromFile.getAbsolutePath());
            this.getEncryptFromField().setCaretPosition(this.getEncryptFromField().getText().length());
        }

        // Enable the encrypt button once both files are set
        this.getEncryptButton().setEnabled(!this.getEncryptFromField().getText().isEmpty() &&
                !this.getEncryptToField().getText().isEmpty());
    }

    /**
     * Show the file chooser for the encryption target.
     *
     * @param ae the causative UI event. This is logged.
     */
    void onEncryptToBrowse(final ActionEvent ae) {
        // Picks where the encrypted output goes and makes sure its name passes FileType.PWMCRYPT's
        // match, appending the suffix when it does not.
        log.debug(ae);

        if (SystemUtils.IS_OS_MAC_OSX) {
            // Presetting the dialog to the source's directory and name puts the target next to the
            // source; e.g. source /d/notes.txt opens in /d with notes.txt proposed, and the suffix
            // step below turns that into a different file.
            if (encryptFromFile != null) {
                this.getEncryptMacToDialog().setDirectory(encryptFromFile.getParent());
                this.getEncryptMacToDialog().setFile(encryptFromFile.getName());
            }

            this.getEncryptMacToDialog().setVisible(true);
            final String dirString = this.getEncryptMacToDialog().getDirectory();
            final String fileString = this.getEncryptMacToDialog().getFile();

            // cancelled?
            if ((dirString == null) || (fileString == null)) {
                return;
            }

            // When FileType.PWMCRYPT.matchesFileName rejects the chosen name, the path gets a dot
            // and the FileType's string form appended: "/d/notes.txt" becomes "/d/notes.txt."
            // followed by that text; a name it accepts is used as is.
            if (!FileType.PWMCRYPT.matchesFileName(fileString)) {
                // FilenameUtils.concat joins the directory and name and normalises the result,
                // whether or not the directory string ends with a separator.
                final String fullPath = FilenameUtils.concat(dirString, fileString);
                final String fullPathEnc = String.format("%s.%s", fullPath, FileType.PWMCRYPT);
                encryptToFile = new File(fullPathEnc);
            } else {
                encryptToFile = new File(dirString, fileString);
            }

            // Update the file field
            this.getEncryptToField().requestFocus();
            // Setting the text fires onEncryptToChanged, which updates only the tooltip and the
            // button; the File built above stays in encryptToFile.
            this.getEncryptToField().setText(encryptToFile.getAbsolutePath());
            this.getEncryptToField().setCaretPosition(this.getEncryptToField().getText().length());
        } else {
            if (encryptFromFile != null) {
                // suggest a file name to the user
                this.getEncryptToFileChooser().setCurrentDirectory(encryptFromFile.getParentFile());
                // addExtension is given the source's absolute path, so the proposal sits beside
                // the source in the folder just set as the chooser's current directory.
                final File suggestedFile = new File(FileType.PWMCRYPT.addExtension
                        (encryptFromFile.getAbsolutePath()));
                this.getEncryptToFileChooser().setSelectedFile(suggestedFile);
            }

            // Ask for the file to encrypt to...
            this.getEncryptToFileChooser()
                    .setDialogTitle(EncryptionDialogStrings.getString("ENCRYPT_TO_FILE_CHOOSER_TITLE"));

            // Not approved? Bail out
            if (!(this.getEncryptToFileChooser().showSaveDialog(this) == JFileChooser.APPROVE_OPTION)) {
                // Cancelling the save dialog keeps the previous target and button state.
                return;
            }

            // Make sure it has the right suffix. Add it if needed.
            if (!FileType.PWMCRYPT.matchesFile(this.getEncryptToFileChooser().getSelectedFile())) {
                // Same suffix rule as the Mac branch, here checked with matchesFile on the
                // chooser's selected File instead of matchesFileName on a name.
                final String fullPath = this.getEncryptToFileChooser().getSelectedFile().getAbsolutePath();
                final String fullPathEnc = String.format("%s.%s", fullPath, FileType.PWMCRYPT);
                encryptToFile = new File(fullPathEnc);
            } else {
                encryptToFile = this.getEncryptToFileChooser().getSelectedFile();
            }

            // Update the file field
            this.getEncryptToField().requestFocus();
            // onEncryptToChanged fires here and leaves encryptToFile alone, so the File with any
            // appended suffix is what stays stored.
            this.getEncryptToField().setText(encryptToFile.getAbsolutePath());
            this.getEncryptToField().setCaretPosition(this.getEncryptToField().getText().length());
        }
        // Checked again after both branches so the button state matches the fields even when the
        // listener did not fire, e.g. text reset to the same value.
        this.getEncryptButton().setEnabled(!this.getEncryptFromField().getText().isEmpty() &&
                !this.getEncryptToField().getText().isEmpty());
    }

    /**
     * Reset the Encryption panel and return to the default state.
     *
     * @param ae the causative UI event. This is logged.
     */
    void onResetEncrypt(final ActionEvent ae) {
        // Performs the same steps as ResetEncryptionListener, which the reset button uses; setting
        // empty text fires the change handlers, which also clear tooltips and disable the button.
        // encryptButton is read straight from the field, which the constructor has already built.
        log.debug(ae);
        encryptFromFile = null;
        this.getEncryptFromField().setText("");
        this.getEncryptFromField().setToolTipText("");
        encryptToFile = null;
        this.getEncryptToField().setText("");
        this.getEncryptToField().setToolTipText("");
        this.getEncryptAlgorithmComboBox().setSelectedIndex(0);
        encryptButton.setEnabled(false);
    }

    /**
     * Encrypt the source file with the specified algorithm into
     * the target file with the password.
     *
     * @param ae the causative UI event. This is logged.
     */
    void onEncrypt(final ActionEvent ae) {
        // Runs validation, the password prompt and the cipher, in that order, on the thread that
        // delivered the click.
        log.debug(ae);

        // check that the 'source' file exists, and then the target file.
        if (validateEncryptSource() && validateEncryptTarget()) {
            // The && short-circuits, so the target, including creating its parent directories, is
            // checked only after the source passed; a null result from the password dialog means
            // no values came back and nothing is encrypted.
            final Hashtable<String, Object> values = EncryptionPasswordDialog.showDialog(this);
            // Takes focus back for this dialog once the modal password dialog has closed.
            this.requestFocus();

            if (values != null) {
                // These keys must match the ones EncryptionPasswordDialog stores; a key that is
                // absent gives null here.
                final char[] password = (char[]) values.get("password_key");
                final Boolean useSalt = (Boolean) values.get("use_salt_key");

                log.debug("useSalt={}", useSalt);

                // encrypt it...
                final CipherAlgorithm algorithm = (CipherAlgorithm) this.getEncryptAlgorithmComboBox()
                        .getSelectedItem();
                try {
                    // The wait cursor covers encryptFile, which runs on this same thread, the
                    // event dispatch thread for a button click, so the window does not repaint
                    // until it returns.
                    final Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
                    this.setCursor(waitCursor);
                    // Reads encryptFromFile and writes encryptToFile, both just rebuilt from the
                    // field text by the validators.
                    algorithm.encryptFile(encryptFromFile, encryptToFile, password, true, useSalt);
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                    // The success message is filled with the source and target absolute paths, in
                    // that order.
                    final String msg = String.format(EncryptionDialogStrings.getString
                            ("ENCRYPTION_SUCCESS_MSG"), encryptFromFile.getAbsolutePath(), encryptToFile
                            .getAbsolutePath());
                    log.debug(msg);

                    JOptionPane.showMessageDialog(this, msg,
                            EncryptionDialogStrings.getString("ENCRYPTION_SUCCESS_MSG_TITLE"),
                            JOptionPane.INFORMATION_MESSAGE);

                    // After success both File fields are cleared and the texts emptied, which
                    // through the listeners also clears the tooltips and disables the button; the
                    // algorithm choice is kept.
                    encryptFromFile = null;
                    encryptToFile = null;
                    this.getEncryptFromField().setText("");
                    this.getEncryptToField().setText("");

                    this.getEncryptButton().setEnabled(false);
                } catch (final IOException ioe) {
                    // I/O failures show the exception's toString, its class name and message, in
                    // an error box after the cursor is restored.
                    log.warn("Error encrypting file: {}", ioe.getLocalizedMessage(), ioe);
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    JOptionPane.showMessageDialog(this, ioe.toString(),
                            EncryptionDialogStrings.getString("ERROR_TITLE"), JOptionPane.ERROR_MESSAGE);
                } catch (final OutOfMemoryError oome) {
                    // OutOfMemoryError is an Error, not an Exception, so it needs its own catch;
                    // FILE_TOO_LARGE_MSG is filled with the localised word for encrypt, and the
                    // cursor is restored only after that box is dismissed.
                    log.warn("File is too large: {}", oome.getLocalizedMessage(), oome);
                    JOptionPane.showMessageDialog(this,
                            String.format(EncryptionDialogStrings.getString("FILE_TOO_LARGE_MSG"),
                                    EncryptionDialogStrings.getString("ENCRYPT")),
                            EncryptionDialogStrings.getString("ERROR_TITLE"), JOptionPane.ERROR_MESSAGE);
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                } catch (final Exception e) {
                    // Any other Exception, including runtime ones from encryptFile, ends here;
                    // Errors other than OutOfMemoryError propagate.
                    log.warn("Error encrypting file: {}", e.getLocalizedMessage(), e);
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    JOptionPane.showMessageDialog(this, e.toString(),
                            EncryptionDialogStrings.getString("ERROR_TITLE"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Called when the decryption 'from' text changes.
     *
     * @param de ... the causative UI Event
     */
    void onDecryptFromChanged(final DocumentEvent de) {
        // Same scheme as onEncryptFromChanged: decryptFromFile is rebuilt from every non-empty
        // text, an empty field keeps the old File but clears the tooltip, and the decrypt button
        // needs both fields non-empty.
        log.debug(de);
        if (!getDecryptFromField().getText().isEmpty()) {
            decryptFromFile = new File(getDecryptFromField().getText());
            log.debug("Dragged file: {}", decryptFromFile.getAbsolutePath());
            getDecryptFromField().setToolTipText(getDecryptFromField().getText());
        } else {
            getDecryptFromField().setToolTipText(null);
        }
        getDecryptButton().setEnabled(!getDecryptFromField().getText().isEmpty() &&
                !getDecryptToField().getText().isEmpty());
    }

    /**
     * Called when the decryption 'to' text changes.
     *
     * @param de ... the causative UI Event
     */
    void onDecryptToChanged(final DocumentEvent de) {
        // Only the tooltip and the decrypt button follow the output path text; decryptToFile is
        // set by browsing and by validateDecryptTarget.
        log.debug(de);
        if (!getDecryptToField().getText().isEmpty()) {
            getDecryptToField().setToolTipText(getDecryptToField().getText());
        } else {
            getDecryptToField().setToolTipText(null);
        }
        getDecryptButton().setEnabled(!getDecryptFromField().getText().isEmpty() &&
                !getDecryptToField().getText().isEmpty());
    }

    /**
     * Show the file chooser for the file to decrypt.
     *
     * @param ae ... the causative UI Event
     */
    void onDecryptFromBrowse(final ActionEvent ae) {
        // Mac OS X uses the filtered FileDialog and other systems the filtered JFileChooser, both
        // ending in the same field update.
        log.debug(ae);
        if (SystemUtils.IS_OS_MAC_OSX) {
            // Modal: blocks until the user picks a file or cancels.
            this.getDecryptFromMacDialog().setVisible(true);
            final String dirString = this.getDecryptFromMacDialog().getDirectory();
            final String fileString = this.getDecryptFromMacDialog().getFile();

            // cancelled?
            if ((dirString == null) || (fileString == null)) {
                // A null directory or file means the dialog was cancelled; the old path is kept.
                return;
            }

            decryptFromFile = new File(dirString, fileString);

            // Update the file field
            this.getDecryptFromField().requestFocus();
            // Setting the text runs onDecryptFromChanged, which rebuilds decryptFromFile from this
            // same path.
            this.getDecryptFromField().setText(decryptFromFile.getAbsolutePath());
            this.getDecryptFromField().setCaretPosition(this.getDecryptFromField().getText().length());
        } else {
            // Otherwise, use a JFileChooser
            if (!(this.getDecryptFromFileChooser().showOpenDialog(this) == JFileChooser.APPROVE_OPTION)) {
                // Anything but APPROVE_OPTION leaves the field as it was.
                return;
            }

            // Source to decrypt file chosen
            decryptFromFile = this.getDecryptFromFileChooser().getSelectedFile();

            // Update the file field
            this.getDecryptFromField().requestFocus();
            // The listener rebuilds decryptFromFile from this text and updates the tooltip and
            // button.
            this.getDecryptFromField().setText(decryptFromFile.getAbsolutePath());
            this.getDecryptFromField().setCaretPosition(this.getDecryptFromField().getText().length());
        }

        // Rechecked after both branches so the button matches the fields whatever path was taken.
        this.getDecryptButton().setEnabled(!this.getDecryptFromField().getText().isEmpty() &&
                !this.getDecryptToField().getText().isEmpty());
    }

    /**
     * Show the file chooser for the decryption target.
     *
     * @param ae ... the causative UI Event
     */
    void onDecryptToBrowse(final ActionEvent ae) {
        // Picks where the decrypted output goes; unlike the encryption target, no suffix is added
        // or checked.
        log.debug(ae);

        if (SystemUtils.IS_OS_MAC_OSX) {
            // Proposes the source name minus its last extension, e.g. notes.txt.x becomes
            // notes.txt; only the name is set, and the directory is not preset here as it is in
            // onEncryptToBrowse.
            if (decryptFromFile != null) {
                // suggest the file name to decrypt to
                final String strippedFileName = FilenameUtils.removeExtension(decryptFromFile.getName());
                this.getDecryptToMacDialog().setFile(strippedFileName);
            }

            this.getDecryptToMacDialog().setVisible(true);
            final String dirString = this.getDecryptToMacDialog().getDirectory();
            final String fileString = this.getDecryptToMacDialog().getFile();

            // cancelled?
            if ((dirString == null) || (fileString == null)) {
                // A null directory or file means the dialog was cancelled; the old target is kept.
                return;
            }

            // The chosen directory and name are used as they are, with no extension rule.
            decryptToFile = new File(dirString, fileString);

            // Update the file field
            this.getDecryptToField().requestFocus();
            this.getDecryptToField().setText(decryptToFile.getAbsolutePath());
            this.getDecryptToField().setCaretPosition(this.getDecryptToField().getText().length());
        } else {
            // removeExtension on the absolute path keeps the folder, so /d/notes.txt.x gives
            // /d/notes.txt; a source with no extension gives its own path, which
            // validateDecryptTarget rejects as the same file.
            if (decryptFromFile != null) {
                // suggest the file name to decrypt to
                final String strippedFileName = FilenameUtils.removeExtension(decryptFromFile.getAbsolutePath());
                final File suggestedFile = new File(strippedFileName);
                this.getDecryptToFileChooser().setSelectedFile(suggestedFile);
            }

            // Not approved? Bail out
            if (!(this.getDecryptToFileChooser().showSaveDialog(this) == JFileChooser.APPROVE_OPTION)) {
                // Cancelling leaves the previous target and button state.
                return;
            }

            // Target of the decryption chosen
            decryptToFile = this.getDecryptToFileChooser().getSelectedFile();

            // Update the file field
            this.getDecryptToField().requestFocus();
            // onDecryptToChanged fires here and updates only the tooltip and the button.
            this.getDecryptToField().setText(decryptToFile.getAbsolutePath());
            this.getDecryptToField().setCaretPosition(this.getDecryptToField().getText().length());
        }

        // Rechecked after both branches so the button matches the fields.
        this.getDecryptButton().setEnabled(!this.getDecryptFromField().getText().isEmpty() &&
                !this.getDecryptToField().getText().isEmpty());
    }

    /**
     * Decrypt the selected file to the given target file.
     *
     * @param ae ... the causative UI Event
     */
    void onDecrypt(final ActionEvent ae) {
        // Runs validation, the password prompt and decryptFile in that order, on the thread that
        // delivered the click.
        log.debug(ae);

        // check that the 'source' file exists, and then the target file.
        if (validateDecryptSource() && validateDecryptTarget()) {
            // The password is assigned inside the if condition below; promptPassword returning
            // null skips decryption.
            final char[] password;

            // if a password was given, decrypt the file...
            if ((password = DecryptionPasswordDialog.promptPassword(this)) != null) {
                // The decryption uses the algorithm chosen in the combo box, which must be the one
                // the file was encrypted with.
                final CipherAlgorithm algorithm = (CipherAlgorithm) this.getDecryptAlgorithmComboBox()
                        .getSelectedItem();
                try {
                    // The wait cursor covers decryptFile, which blocks this thread until it
                    // returns.
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Reads decryptFromFile and writes decryptToFile, both just rebuilt from the
                    // field text by the validators.
                    algorithm.decryptFile(decryptFromFile, decryptToFile, password);
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    final String msg = String.format(EncryptionDialogStrings.getString
                            ("DECRYPTION_SUCCESS_MSG"), decryptFromFile.getAbsolutePath(), decryptToFile
                            .getAbsolutePath());
                    log.debug(msg);

                    JOptionPane.showMessageDialog(this, msg,
                            EncryptionDialogStrings.getString("DECRYPTION_SUCCESS_MSG_TITLE"),
                            JOptionPane.INFORMATION_MESSAGE);

                    // After success both File fields are cleared and the texts emptied, which
                    // through the listeners clears tooltips and disables the button; the algorithm
                    // choice is kept.
                    decryptFromFile = null;
                    decryptToFile = null;
                    this.getDecryptFromField().setText("");
                    this.getDecryptToField().setText("");

                    this.getDecryptButton().setEnabled(false);
                } catch (final IOException ioe) {
                    // Java rejects a catch for a subclass placed after its superclass, so
                    // PasswordIncorrectException and FileHashException, caught below, do not
                    // extend IOException; an I/O failure shows the same file-hash warning as every
                    // branch but the wrong-password one.
                    log.warn("I/O Error encrypting file: {}", ioe.getLocalizedMessage(), ioe);
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    JOptionPane.showMessageDialog(this,
                            EncryptionDialogStrings.getString("FILE_HASH_INCORRECT_MSG"),
                            EncryptionDialogStrings.getString("WARNING_TITLE"), JOptionPane.WARNING_MESSAGE);
                } catch (final PasswordIncorrectException ipe) {
                    // A wrong password is logged at debug level without a stack trace and gets its
                    // own message.
                    log.debug("Password is incorrect: {}", ipe.getLocalizedMessage());
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    JOptionPane.showMessageDialog(this,
                            EncryptionDialogStrings.getString("PASSWORD_INCORRECT_MSG"),
                            EncryptionDialogStrings.getString("WARNING_TITLE"), JOptionPane.WARNING_MESSAGE);
                } catch (final FileHashException ifhe) {
                    // A hash mismatch is logged at debug level and shown as the file-hash warning.
                    log.debug("File hash is incorrect: {}", ifhe.getLocalizedMessage());
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    JOptionPane.showMessageDialog(this,
                            EncryptionDialogStrings.getString("FILE_HASH_INCORRECT_MSG"),
                            EncryptionDialogStrings.getString("WARNING_TITLE"), JOptionPane.WARNING_MESSAGE);
                } catch (final GeneralSecurityException gse) {
                    // Placed after the two specific exceptions so they are matched first; the
                    // cursor is restored only after the warning box is dismissed.
                    log.warn("General Error encrypting file: {}", gse.getLocalizedMessage(), gse);
                    JOptionPane.showMessageDialog(this,
                            EncryptionDialogStrings.getString("FILE_HASH_INCORRECT_MSG"),
                            EncryptionDialogStrings.getString("WARNING_TITLE"), JOptionPane.WARNING_MESSAGE);
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                } catch (final Exception e) {
                    // Any other Exception shows the same file-hash warning; Errors are not caught
                    // here.
                    log.warn("Other Error encrypting file: {}", e.getLocalizedMessage(), e);
                    JOptionPane.showMessageDialog(this,
                            EncryptionDialogStrings.getString("FILE_HASH_INCORRECT_MSG"),
                            EncryptionDialogStrings.getString("WARNING_TITLE"), JOptionPane.WARNING_MESSAGE);
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        }
    }

    /**
     * Reset the Decryption panel and return to the default state.
     *
     * @param ae ... the causative UI Event
     */
    void onResetDecrypt(final ActionEvent ae) {
        // Performs the same steps as ResetDecryptionListener, which the reset button uses;
        // decryptButton is read straight from the field, which the constructor has already built.
        log.debug(ae);
        decryptFromFile = null;
        this.getDecryptFromField().setText("");
        this.getDecryptFromField().setToolTipText("");
        decryptToFile = null;
        this.getDecryptToField().setText("");
        this.getDecryptToField().setToolTipText("");
        // Index 0 is the first entry of the full CipherAlgorithm.all() list.
        this.getDecryptAlgorithmComboBox().setSelectedIndex(0);
        decryptButton.setEnabled(false);
    }

    /**
     * Close the dialog. Call {@link #dispose()} to free up the window resources.
     *
     * @param ae ... the causative UI Event
     */
    void onClose(final ActionEvent ae) {
        // Performs the same steps as CloseDialogListener, which the close button uses.
        log.debug(ae);

        this.setVisible(false);
        // dispose frees the native window resources; the object and its field values remain, and
        // showing it again recreates the native window.
        this.dispose(); // release resources
    }

    /**
     * Show the {@link EncryptionPasswordDialog} dialog so the user can supply the password, and then encrypt the
     * selected file with the given password.
     *
     * The cursor is shown as 'in wait' state while encrypting.
     *
     * An information dialog is shown when the file is encrypted.
     */
    private void encrypt() {
        // Same password, cipher and reporting sequence as onEncrypt after its validation, but no
        // validator runs, so encryptFromFile and encryptToFile must already be set and checked by
        // the caller.
        final Hashtable<String, Object> values = EncryptionPasswordDialog.showDialog(this);
        this.requestFocus();

        if (values != null) {
            // The keys must match the ones EncryptionPasswordDialog stores; an absent key gives
            // null.
            final char[] password = (char[]) values.get("password_key");
            final Boolean useSalt = (Boolean) values.get("use_salt_key");

            log.debug("useSalt={}", useSalt);

            // encrypt it...
            final CipherAlgorithm algorithm = (CipherAlgorithm) getEncryptAlgorithmComboBox().getSelectedItem();
            try {
                final Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
                // The wait cursor covers encryptFile, which blocks the calling thread until it
                // returns.
                this.setCursor(waitCursor);
                algorithm.encryptFile(encryptFromFile, encryptToFile, password, true, useSalt);
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                final String msg = String.format(EncryptionDialogStrings.getString("ENCRYPTION_SUCCESS_MSG"),
                        encryptFromFile.getAbsolutePath(), encryptToFile.getAbsolutePath());
                log.debug(msg);

                JOptionPane.showMessageDialog(this, msg,
                        EncryptionDialogStrings.getString("ENCRYPTION_SUCCESS_MSG_TITLE"),
                        JOptionPane.INFORMATION_MESSAGE);

                // On success the files and fields are cleared, and the listeners then clear the
                // tooltips and disable the encrypt button.
                encryptFromFile = null;
                encryptToFile = null;
                this.getEncryptFromField().setText("");
                this.getEncryptToField().setText("");

                this.getEncryptButton().setEnabled(false);
            } catch (final IOException ioe) {
                log.warn("Error encrypting file: {}", ioe.getLocalizedMessage(), ioe);
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                JOptionPane.showMessageDialog(this, ioe.toString(),
                        EncryptionDialogStrings.getString("ERROR_TITLE"), JOptionPane.ERROR_MESSAGE);
            } catch (final OutOfMemoryError oome) {
                // OutOfMemoryError needs its own catch because it is an Error; the cursor is
                // restored after the message box closes.
                log.warn("File is too large: {}", oome.getLocalizedMessage(), oome);
                JOptionPane.showMessageDialog(this,
                        String.format(EncryptionDialogStrings.getString("FILE_TOO_LARGE_MSG"),
                                EncryptionDialogStrings.getString("ENCRYPT")),
                        EncryptionDialogStrings.getString("ERROR_TITLE"), JOptionPane.ERROR_MESSAGE);
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            } catch (final Exception e) {
                log.warn("Error encrypting file: {}", e.getLocalizedMessage(), e);
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                JOptionPane.showMessageDialog(this, e.toString(),
                        EncryptionDialogStrings.getString("ERROR_TITLE"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Show the {@link DecryptionPasswordDialog} dialog so the user can supply the password, and then decrypt the
     * selected file with the given password.
     *
     * The cursor is shown as 'in wait' state while decrypting.
     *
     * An information dialog is shown when the file is decrypted.
     */
    private void decrypt() {
        // Same sequence as onDecrypt after its validation, but no validator runs here, so
        // decryptFromFile and decryptToFile must already be set and checked by the caller.
        final char[] password;

        // if a password was given, decrypt the file...
        if ((password = DecryptionPasswordDialog.promptPassword(this)) != null) {
            final CipherAlgorithm algorithm = (CipherAlgorithm) this.getDecryptAlgorithmComboBox().getSelectedItem();
            try {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // Uses the algorithm currently selected on the decryption tab.
                algorithm.decryptFile(decryptFromFile, decryptToFile, password);
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                final String msg = String.format(EncryptionDialogStrings.getString("DECRYPTION_SUCCESS_MSG"),
                        decryptFromFile.getAbsolutePath(), decryptToFile.getAbsolutePath());
                log.debug(msg);

                JOptionPane.showMessageDialog(this, msg,
                        EncryptionDialogStrings.getString("DECRYPTION_SUCCESS_MSG_TITLE"),
                        JOptionPane.INFORMATION_MESSAGE);

                decryptFromFile = null;
                decryptToFile = null;
                this.getDecryptFromField().setText("");
                this.getDecryptToField().setText("");

                this.getDecryptButton().setEnabled(false);
            } catch (final IOException ioe) {
                // As in onDecrypt, I/O, hash, security and other failures all show the file-hash
                // warning; only a wrong password gets its own message.
                log.warn("I/O Error encrypting file: {}", ioe.getLocalizedMessage(), ioe);
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                JOptionPane.showMessageDialog(this,
                        EncryptionDialogStrings.getString("FILE_HASH_INCORRECT_MSG"),
                        EncryptionDialogStrings.getString("WARNING_TITLE"), JOptionPane.WARNING_MESSAGE);
            } catch (final PasswordIncorrectException ipe) {
                log.debug("Password is incorrect: {}", ipe.getLocalizedMessage());
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                JOptionPane.showMessageDialog(this,
                        EncryptionDialogStrings.getString("PASSWORD_INCORRECT_MSG"),
                        EncryptionDialogStrings.getString("WARNING_TITLE"), JOptionPane.WARNING_MESSAGE);
            } catch (final FileHashException ifhe) {
                log.debug("File hash is incorrect: {}", ifhe.getLocalizedMessage());
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                JOptionPane.showMessageDialog(this,
                        EncryptionDialogStrings.getString("FILE_HASH_INCORRECT_MSG"),
                        EncryptionDialogStrings.getString("WARNING_TITLE"), JOptionPane.WARNING_MESSAGE);
            } catch (final GeneralSecurityException gse) {
                log.warn("General Error encrypting file: {}", gse.getLocalizedMessage(), gse);
                JOptionPane.showMessageDialog(this,
                        EncryptionDialogStrings.getString("FILE_HASH_INCORRECT_MSG"),
                        EncryptionDialogStrings.getString("WARNING_TITLE"), JOptionPane.WARNING_MESSAGE);
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            } catch (final Exception e) {
                log.warn("Other Error encrypting file: {}", e.getLocalizedMessage(), e);
                JOptionPane.showMessageDialog(this,
                        EncryptionDialogStrings.getString("FILE_HASH_INCORRECT_MSG"),
                        EncryptionDialogStrings.getString("WARNING_TITLE"), JOptionPane.WARNING_MESSAGE);
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Validate if the selected {@link #encryptFromFile} file is valid or not.
     *
     * @return true when it is valid. Otherwise, the browse button for the source is focused.
     */
    private boolean validateEncryptSource() {
        // check the file
        encryptFromFile = new File(getEncryptFromField().getText());
        // The File is rebuilt from the field, so typed text wins over any path stored by browsing;
        // exists and isFile reject missing paths and directories, e.g. "/tmp" fails because it is
        // a directory.
        boolean valid = encryptFromFile != null && encryptFromFile.exists() && encryptFromFile.isFile();
        if (!valid) {
            JOptionPane.showMessageDialog(
                    this,
                    EncryptionDialogStrings.getString("ENCRYPT_FROM_FILE_INVALID_MSG"),
                    EncryptionDialogStrings.getString("WARNING_TITLE"),
                    JOptionPane.WARNING_MESSAGE);
            // After the warning, focus goes to the source browse button so the user can pick
            // again.
            getEncryptFromBrowseButton().requestFocus();
        }
        return valid;
    }

    /**
     * Validate if the selected {@link #encryptToFile} file is valid or not.
     *
     * @return true when it is valid. Otherwise, the browse button for the target is focused.
     */
    private boolean validateEncryptTarget() {
        // check the file
        boolean valid = true;
        // Rebuilt from the field text, so the target checked and later written is what the field
        // shows, including any suffix appended while browsing.
        encryptToFile = new File(getEncryptToField().getText());
        if (encryptToFile != null) {
            // getParentFile is null for a bare name such as "out", so the target must include a
            // directory part.
            final File parentDir = encryptToFile.getParentFile();
            if (parentDir != null) {
                if (!parentDir.exists()) {
                    // Missing parent directories are created now, before encryption; e.g.
                    // /home/u/new/out with new absent creates new, and mkdirs returning false
                    // marks the target invalid.
                    valid = parentDir.mkdirs();
                }
            } else {
                valid = false;
            }
        } else {
            valid = false;
        }
        // At most one warning is shown per check, and each later check runs only while valid is
        // still true.
        if (!valid) {
            JOptionPane.showMessageDialog(
                    this,
                    EncryptionDialogStrings.getString("ENCRYPT_TO_FILE_INVALID_MSG"),
                    EncryptionDialogStrings.getString("WARNING_TITLE"),
                    JOptionPane.WARNING_MESSAGE);
            getEncryptToBrowseButton().requestFocus();
        }

        // verify that the files are different.
        if (valid && encryptFromFile.equals(encryptToFile)) {
            // File.equals compares the path strings, not the files on disk, so "/d/a" and "/d/./a"
            // count as different here.
            JOptionPane.showMessageDialog(
                    this,
                    EncryptionDialogStrings.getString("ENCRYPT_FROM_TO_FILES_SAME_MSG"),
                    EncryptionDialogStrings.getString("WARNING_TITLE"),
                    JOptionPane.WARNING_MESSAGE);
            valid = false;
            getEncryptToBrowseButton().requestFocus();
        }

        // ask before an existing target is overwritten
        if (valid && encryptToFile.exists()) {
            // An existing target is only overwritten if the user agrees; a new target skips the
            // prompt.
            final String title = EncryptionDialogStrings.getString("WARNING_TITLE");
            final String msg = String.format(EncryptionDialogStrings.getString(
                    "ENCRYPT_TO_FILE_ALREADY_EXISTS_MSG"), encryptToFile.getAbsolutePath());
            final int userInput = JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_OPTION);
            // YES_OPTION and OK_OPTION are both 0, so only Yes keeps the target; No (1) or closing
            // the box (-1) rejects it.
            if (userInput != JOptionPane.OK_OPTION) {
                valid = false;
            }
        }
        // True only when the path has a usable parent directory, differs from the source and is
        // new or confirmed for overwrite.
        return valid;
    }

    /**
     * Validate if the {@link #decryptFromFile} field is a valid file.
     *
     * @return true when the decrypt 'from' field is valid. Otherwise, the browse button for the source is focused.
     */
    private boolean validateDecryptSource() {
        // check the file
        decryptFromFile = new File(getDecryptFromField().getText());
        // Rebuilt from the field text; besides existing and being a plain file, the name must pass
        // FileType.PWMCRYPT.matchesFile, so a file without the encrypted-file suffix is refused.
        boolean valid = decryptFromFile != null && decryptFromFile.exists() && decryptFromFile.isFile()
                && FileType.PWMCRYPT.matchesFile(decryptFromFile);
        if (!valid) {
            JOptionPane.showMessageDialog(
                    this,
                    EncryptionDialogStrings.getString("DECRYPT_FROM_FILE_INVALID_MSG"),
                    EncryptionDialogStrings.getString("WARNING_TITLE"),
                    JOptionPane.WARNING_MESSAGE);
            // After the warning, focus goes to the source browse button so the user can choose
            // another file.
            getDecryptFromBrowseButton().requestFocus();
        }
        return valid;
    }

    /**
     * Validate if the {@link #decryptFromFile} and {@link #decryptToFile} are valid files.
     *
     * @return true when the 'from'/'to' files are valid. Otherwise, the browse button for the target is focused.
     */
    private boolean validateDecryptTarget() {
        // check the file
        boolean valid = true;
        // Rebuilt from the field text, the same checks as validateEncryptTarget: a parent
        // directory part is required, missing directories are created, and mkdirs failing rejects
        // the target.
        decryptToFile = new File(getDecryptToField().getText());
        if (decryptToFile != null) {
            final File parentDir = decryptToFile.getParentFile();
            // getParentFile is null for a bare name such as "out", which makes the target invalid.
            if (parentDir != null) {
                if (!parentDir.exists()) {
                    // Creates any missing parent directories before decryption; a false result
                    // rejects the target.
                    valid = parentDir.mkdirs();
                }
            } else {
                valid = false;
            }
        } else {
            valid = false;
        }
        if (!valid) {
            JOptionPane.showMessageDialog(
                    this,
                    EncryptionDialogStrings.getString("DECRYPT_TO_FILE_INVALID_MSG"),
                    EncryptionDialogStrings.getString("WARNING_TITLE"),
                    JOptionPane.WARNING_MESSAGE);
            getDecryptToBrowseButton().requestFocus();
        }

        // verify that the files are different.
        if (valid && decryptFromFile.equals(decryptToFile)) {
            // File.equals compares path strings, so only the same spelling of the path is caught
            // as identical to the source.
            JOptionPane.showMessageDialog(
                    this,
                    EncryptionDialogStrings.getString("DECRYPT_FROM_TO_FILES_SAME_MSG"),
                    EncryptionDialogStrings.getString("WARNING_TITLE"),
                    JOptionPane.WARNING_MESSAGE);
            valid = false;
            getDecryptToBrowseButton().requestFocus();
        }

        // ask before an existing target is overwritten
        if (valid && decryptToFile.exists()) {
            // Asks before an existing output file is replaced; a new file skips the prompt.
            final String title = EncryptionDialogStrings.getString("WARNING_TITLE");
            final String msg = String.format(EncryptionDialogStrings.getString(
                    "DECRYPT_TO_FILE_ALREADY_EXISTS_MSG"), decryptToFile.getAbsolutePath());
            final int userInput = JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_OPTION);
            // Only Yes (0, equal to OK_OPTION) keeps the target; No or closing the box rejects it.
            if (userInput != JOptionPane.OK_OPTION) {
                valid = false;
            }
        }
        return valid;
    }
}
