/*
 * Builds a modeless dialog where the user picks a text or CSV file and an encoding, then imports
 * that file into the given repository. A console area shows output written through the public
 * append methods. A path reaches the read-only file field in one of three ways: the browse button
 * (a native FileDialog on macOS, a JFileChooser elsewhere), a drop, or a direct text set. A
 * document listener keeps the Import button enabled exactly while that field holds text. Import
 * rebuilds the file from the field text, checks it, and passes it to TextImporter with the chosen
 * Charset, the repository and this dialog. On success it refreshes the main window's repository
 * view.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.Layouts;
import ca.solleria.pwMinder.gui.tree.FileIconView;
import ca.solleria.pwMinder.i18n.ImportDialogStrings;
import ca.solleria.pwMinder.importer.TextImporter;
import ca.solleria.pwMinder.model.FileType;
import ca.solleria.pwMinder.model.Repository;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.Charset;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ImportDialog extends JDialog {

    private static final Logger logger = LogManager.getLogger(ImportDialog.class);

    /**
     * Repository handed to every TextImporter this dialog creates; imported entries go here.
     */
    private Repository database;

    /**
     * Taken from the owning window's repositoryController in the constructor; only used to call
     * refreshTreeAndUi after an import succeeds.
     */
    private RepositoryController mainView;

    private JPanel importPanel;

    private JLabel instructionsLabel;

    private JLabel fileLabel;

    private EnhancedJTextField importFileField;

    private JButton browseButton;

    private JLabel encodingLabel;

    private JComboBox<Charset> encodingComboBox;

    private JPanel consolePanel;

    private JScrollPane consoleScrollPane;

    private JTextArea consoleTextArea;

    private JButton clearButton;

    private JButton copyButton;

    private JButton importButton;

    private JButton resetButton;

    private JButton closeButton;

    private FileDialog macFileDialog;

    private JFileChooser fileChooser;

    /**
     * Browse sets this, but the Import handler overwrites it from the path field text, so the
     * field text decides which file is imported.
     */
    private File importFile = null;

    /**
     * Creates every component, places it and sizes the dialog relative to its owner. mainWindow
     * must be non-null, because its repositoryController is read before any component exists.
     */
    public ImportDialog(final MainWindow mainWindow, final Repository database) {
        super(mainWindow);

        this.mainView = mainWindow.repositoryController;
        this.database = database;

        // Each null check below follows the lazy-getter pattern. On a fresh instance all these
        // fields are still null, so every block runs once here and fills its field.
        ImportDialog dialog;
        (dialog = this).setName("ImportDialog");
        dialog.setTitle(ImportDialogStrings.localize("DIALOG_TITLE"));
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setModalityType(Dialog.ModalityType.MODELESS);
        dialog.setIconImage(Icons.getImportImage());

        // One filling column and three rows: the file panel stays at its preferred height, the
        // console row takes any extra height, and the last row holds Reset and Close.
        final MigLayout layout = new MigLayout("insets dialog, fillx, filly", "[grow, fill]", "[fill, top]unrelated[grow, fill, top]unrelated[]");
        dialog.getContentPane().setLayout(layout);

        final Container contentPane = dialog.getContentPane();
        JPanel importPanel;
        if ((importPanel = dialog.importPanel) == null) {
            dialog.importPanel = new JPanel();
            dialog.importPanel.setName("importFilePanel");

            final String panelTitle = ImportDialogStrings.localize("IMPORT_FILE_PANEL_TITLE");
            dialog.importPanel.setBorder(AppUtils.createTitledBorder(panelTitle));
            // Columns are label, path field (maximum 450 pixels) and buttons; the instructions
            // label spans all three in the first row.
            final MigLayout layout1 = new MigLayout("fillx", "[grow 0][n:n:450, align left][align left]", "[]10[][][]");
            dialog.importPanel.setLayout(layout1);
            importPanel = dialog.importPanel;

            JLabel instructionsLabel;
            if ((instructionsLabel = dialog.instructionsLabel) == null) {
                dialog.instructionsLabel = new JLabel();
                dialog.instructionsLabel.setName("instructionsLabel");
                dialog.instructionsLabel.setText(ImportDialogStrings.localize("INSTRUCTIONS_LABEL"));
                instructionsLabel = dialog.instructionsLabel;
            }
            importPanel.add(instructionsLabel, "cell 0 0 3 1");

            JLabel fileLabel;
            if ((fileLabel = dialog.fileLabel) == null) {
                dialog.fileLabel = new JLabel();
                dialog.fileLabel.setText(ImportDialogStrings.localize("IMPORT_FILE_LABEL"));
                dialog.fileLabel.setName("fileLable");
                fileLabel = dialog.fileLabel;
            }
            importPanel.add(fileLabel, "cell 0 1, align right");
            // The path field prefers 300 pixels and may grow up to the 450-pixel limit of its
            // column.
            dialog.importPanel.add(this.getImportFileField(), "cell 1 1, width n:300:n, align left, growx");

            JButton browseButton;
            if ((browseButton = dialog.browseButton) == null) {
                dialog.browseButton = new JButton();
                dialog.browseButton.setText(ImportDialogStrings.localize("BROWSE_BUTTON"));
                dialog.browseButton.setName("browseButton");
                dialog.browseButton.addActionListener(new ActionListener() {
                    public final void actionPerformed(final ActionEvent event) {
                        ImportDialog.this.logger.debug(event);
                        int returnValue = 0;

                        // On macOS the native AWT dialog is used; setVisible(true) blocks until
                        // the user picks a file or cancels.
                        if (SystemUtils.IS_OS_MAC_OSX) {
                            ImportDialog.this.getMacFileDialog().setMode(FileDialog.LOAD);
                            ImportDialog.this.getMacFileDialog().setTitle(ImportDialogStrings.localize("MAC_DIALOG_TITLE"));

                            ImportDialog.this.getMacFileDialog().setVisible(true);

                            final String dirString = ImportDialog.this.getMacFileDialog().getDirectory();
                            ImportDialog.this.logger.debug("dirString: {}", dirString);

                            final String fileString = ImportDialog.this.getMacFileDialog().getFile();
                            ImportDialog.this.logger.debug("fileString: {}", fileString);

                            // FileDialog returns null for directory or file when the user cancels,
                            // so the previous path and button state are kept.
                            if (dirString == null || fileString == null) {
                                return;
                            }

                            ImportDialog.this.importFile = new File(dirString, fileString);
                            // Setting the text also fires the field's document listener, which
                            // enables Import on its own; the explicit enable below gives the same
                            // result.
                            ImportDialog.this.getImportFileField().setText(ImportDialog.this.importFile.getAbsolutePath());
                            ImportDialog.this.getImportFileField().setToolTipText(ImportDialog.this.importFile.getAbsolutePath());

                            ImportDialog.this.getImportButton().setEnabled(true);
                        } else if ((returnValue = ImportDialog.this.getFileChooser().showOpenDialog(dialog)) != JFileChooser.APPROVE_OPTION) {
                            return;
                        } else {
                            ImportDialog.this.importFile = ImportDialog.this.getFileChooser().getSelectedFile();
                            ImportDialog.this.getImportFileField().setText(ImportDialog.this.importFile.getAbsolutePath());
                            ImportDialog.this.getImportFileField().setToolTipText(ImportDialog.this.importFile.getAbsolutePath());

                            ImportDialog.this.getImportButton().setEnabled(true);
                        }
                    }
                });
                browseButton = dialog.browseButton;
            }
            importPanel.add(browseButton, "cell 2 1, align left");

            JLabel encodingLabel;
            if ((encodingLabel = dialog.encodingLabel) == null) {
                dialog.encodingLabel = new JLabel();
                dialog.encodingLabel.setText(ImportDialogStrings.localize("BROWSE_BUTTON_TOOLTIP"));
                dialog.encodingLabel.setName("encodingLabel");
                encodingLabel = dialog.encodingLabel;
            }
            importPanel.add(encodingLabel, "cell 0 2");
            // The combo box is fixed at its preferred width plus 10 pixels, so long charset names
            // are not clipped.
            dialog.importPanel.add(this.getEncodingComboBox(), "cell 1 2, width n:pref+10:pref+10");
            // Import sits at the bottom right of the file panel, in the same column as Browse.
            dialog.importPanel.add(this.getImportButton(), "cell 2 3, aligny bottom, alignx right");
        }
        contentPane.add(importPanel, "cell 0 0, growy 0");

        JPanel consolePanel;
        if ((consolePanel = dialog.consolePanel) == null) {
            dialog.consolePanel = new JPanel();
            dialog.consolePanel.setName("consolePanel");
            dialog.consolePanel.setBorder(AppUtils.createTitledBorder(ImportDialogStrings.localize("IMPORT_RESULTS_PANEL_TITLE")));
            final MigLayout layout2 = new MigLayout("fillx, filly", "[grow, fill]", "[grow, fill][align bottom]");
            dialog.consolePanel.setLayout(layout2);
            consolePanel = dialog.consolePanel;

            JScrollPane consoleScrollPane;
            if ((consoleScrollPane = dialog.consoleScrollPane) == null) {
                dialog.consoleScrollPane = new JScrollPane();
                dialog.consoleScrollPane.setName("consoleScrollPane");
                dialog.consoleScrollPane.setViewportView(this.getConsoleTextArea());
                consoleScrollPane = dialog.consoleScrollPane;
            }
            // The console keeps at least 600 by 200 pixels and grows with the dialog in both
            // directions.
            consolePanel.add(consoleScrollPane, "cell 0 0, width min:600:null, height min:200:null, growy, growx");

            JButton copyButton;
            if ((copyButton = dialog.copyButton) == null) {
                dialog.copyButton = new JButton();
                dialog.copyButton.setText(ImportDialogStrings.localize("COPY_BUTTON"));
                dialog.copyButton.setName("copyButton");
                dialog.copyButton.setIcon(Icons.getToolbarCopyClipboardIcon());
                dialog.copyButton.setToolTipText(ImportDialogStrings.localize("COPY_BUTTON_TOOLTIP"));
                dialog.copyButton.addActionListener(new ActionListener() {
                    public final void actionPerformed(final ActionEvent event) {
                        ImportDialog.this.logger.debug(event);
                        final Toolkit defaultToolkit;
                        (defaultToolkit = Toolkit.getDefaultToolkit()).getSystemClipboard()
                                .setContents(new StringSelection(ImportDialog.this.getConsoleTextArea().getText()), null);
                    }
                });
                copyButton = dialog.copyButton;
            }
            consolePanel.add(copyButton, "cell 0 1, grow 0 0, tag right");

            JButton clearButton;
            if ((clearButton = dialog.clearButton) == null) {
                dialog.clearButton = new JButton();
                dialog.clearButton.setText(ImportDialogStrings.localize("CLEAR_BUTTON"));
                dialog.clearButton.setToolTipText(ImportDialogStrings.localize("CLEAR_BUTTON_TOOLTIP"));
                dialog.clearButton.setName("clearButton");
                dialog.clearButton.addActionListener(new ActionListener() {
                    public final void actionPerformed(final ActionEvent event) {
                        ImportDialog.this.logger.debug(event);
                        // Only the console is cleared; the chosen file and encoding stay as they
                        // are.
                        ImportDialog.this.getConsoleTextArea().setText("");
                    }
                });
                clearButton = dialog.clearButton;
            }
            consolePanel.add(clearButton, "cell 0 1, grow 0 0, tag right");
        }
        contentPane.add(consolePanel, "cell 0 1, growy");

        JButton resetButton;
        if ((resetButton = dialog.resetButton) == null) {
            dialog.resetButton = new JButton(ImportDialogStrings.localize("RESET"));
            dialog.resetButton.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent event) {
                    ImportDialog.this.logger.debug(event);
                    // Clearing the field fires its document listener, which disables Import. The
                    // encoding choice and console are not touched.
                    ImportDialog.this.getImportFileField().setText("");
                }
            });
            dialog.resetButton.setName("resetButton");
            resetButton = dialog.resetButton;
        }
        contentPane.add(resetButton, "flowx,cell 0 2");

        JButton closeButton;
        if ((closeButton = dialog.closeButton) == null) {
            dialog.closeButton = new JButton();
            dialog.closeButton.setText(ImportDialogStrings.localize("CLOSE_BUTTON"));
            dialog.closeButton.setName("closeButton");
            dialog.closeButton.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent event) {
                    ImportDialog.this.logger.debug(event);
                    // Hiding and then disposing frees the native window resources, which matches
                    // DISPOSE_ON_CLOSE for the title-bar close.
                    dialog.setVisible(false);
                    dialog.dispose();
                }
            });
            closeButton = dialog.closeButton;
        }
        contentPane.add(closeButton, "tag cancel,cell 0 2,growx 0,growy 0,aligny bottom");

        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getParent());
        // Packing first gives the layout's preferred size, and fixing it as the minimum stops the
        // user from shrinking the dialog below that layout.
        dialog.setMinimumSize(dialog.getPreferredSize());

        // Enter triggers Import only while the button is enabled, that is, while the path field
        // has text.
        dialog.getRootPane().setDefaultButton(this.getImportButton());
    }

    /**
     * Lazily builds the path field once. It is shared by the browse handler, the Reset button, the
     * drop target and the Import handler.
     */
    private JTextField getImportFileField() {
        if (this.importFileField == null) {
            (this.importFileField = new EnhancedJTextField(-1, true, true)).setName("importFileTextField");

            if (AppUtils.isQuaquaLookAndFeel()) {
                this.importFileField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }

            // The field cannot be typed into, so its text comes only from setText calls or from
            // the drop target.
            this.importFileField.setEditable(false);
            this.importFileField.getDocument().addDocumentListener(new DocumentListener() {

                    public final void removeUpdate(final DocumentEvent event) {
                        ImportDialog.this.logger.debug(event);

                        // All three listener methods apply the same rule: Import is enabled
                        // exactly when the field text is non-empty, so clearing it to "" disables
                        // the button.
                        if (!ImportDialog.this.getImportFileField().getText().isEmpty()) {
                            ImportDialog.this.getImportButton().setEnabled(true);
                        } else {
                            ImportDialog.this.getImportButton().setEnabled(false);
                        }
                    }

                    public final void insertUpdate(final DocumentEvent event) {
                        ImportDialog.this.logger.debug(event);

                        if (!ImportDialog.this.getImportFileField().getText().isEmpty()) {
                            ImportDialog.this.getImportButton().setEnabled(true);
                        } else {
                            ImportDialog.this.getImportButton().setEnabled(false);
                        }
                    }

                    public final void changedUpdate(final DocumentEvent event) {
                        ImportDialog.this.logger.debug(event);

                        if (!ImportDialog.this.getImportFileField().getText().isEmpty()) {
                            ImportDialog.this.getImportButton().setEnabled(true);
                        } else {
                            ImportDialog.this.getImportButton().setEnabled(false);
                        }
                    }
                });

            // The drop target receives both the field and this dialog, so files can be dropped
            // onto the path field as well as chosen by browsing.
            this.importFileField.setDropTarget(new FileDropTarget(this.importFileField, this));
            this.importFileField.setDropMode(DropMode.INSERT);
        }
        return this.importFileField;
    }

    private JComboBox<Charset> getEncodingComboBox() {
        if (this.encodingComboBox == null) {
            // A DefaultComboBoxModel built from an array selects its first element, so an encoding
            // is preselected whenever the OS-specific list is not empty.
            final DefaultComboBoxModel model = new DefaultComboBoxModel(AppUtils.getCharsetsForOs());
            this.encodingComboBox = new JComboBox<Charset>();
            this.encodingComboBox.setModel(model);
            this.encodingComboBox.setName("encodingComboBox");
            this.encodingComboBox.setToolTipText(ImportDialogStrings.localize("ENCODING_COMBOBOX_TOOLTIP"));
        }
        return this.encodingComboBox;
    }

    private JTextArea getConsoleTextArea() {
        if (this.consoleTextArea == null) {
            this.consoleTextArea = new JTextArea();
            this.consoleTextArea.setName("consoleTextArea");

            if (AppUtils.isQuaquaLookAndFeel()) {
                this.consoleTextArea.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }

            // A monospaced font with tab size 4 keeps lines that start with a tab, such as those
            // from appendIndented, aligned in columns.
            this.consoleTextArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
            this.consoleTextArea.setTabSize(4);
            this.consoleTextArea.setEditable(false);
        }
        return this.consoleTextArea;
    }

    /**
     * Lazily builds the Import button. It is referenced by the constructor for layout and as the
     * default button, by the browse handler, and by the field's listener.
     */
    private JButton getImportButton() {
        if (this.importButton == null) {
            this.importButton = new JButton();
            this.importButton.setText(ImportDialogStrings.localize("IMPORT_BUTTON"));
            this.importButton.setToolTipText(ImportDialogStrings.localize("IMPORT_BUTTON_TOOLTIP"));
            this.importButton.setName("importButton");
            // Starts disabled; it is enabled only once the path field gets text.
            this.importButton.setEnabled(false);
            this.importButton.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent event) {
                    ImportDialog.this.logger.debug(event);
                    // The wait cursor stays on for the whole import, because the handler runs
                    // synchronously on the event dispatch thread and the dialog is unresponsive
                    // until it returns.
                    ImportDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    // The file is rebuilt from the field text, so a path set by drop or by browse
                    // is treated the same way.
                    ImportDialog.this.importFile = new File(ImportDialog.this.getImportFileField().getText());

                    if (ImportDialog.this.importFile.exists()) {
                        // The file must exist and match the TXT or CSV file type. Otherwise a
                        // warning is shown and nothing is imported, for example for a dropped .pdf
                        // or a deleted file.
                        if (FileType.TXT.matchesFile(ImportDialog.this.importFile) || FileType.CSV.matchesFile(ImportDialog.this.importFile)) {
                            final Charset encoding = (Charset)ImportDialog.this.getEncodingComboBox().getSelectedItem();

                            final TextImporter importer;
                            // The dialog passes itself to the importer along with the selected
                            // Charset and the repository.
                            importer = new TextImporter(ImportDialog.this.importFile, encoding, ImportDialog.this.database, ImportDialog.this);

                            try {
                                importer.importFile();
                                JOptionPane.showMessageDialog(ImportDialog.this, ImportDialogStrings.localize("IMPORT_COMPLETED_DIALOG_MSG"), ImportDialogStrings.localize("IMPORT_COMPLETED_DIALOG_TITLE"), JOptionPane.INFORMATION_MESSAGE);
                                // The tree and UI are refreshed only after importFile returns
                                // without throwing.
                                ImportDialog.this.mainView.refreshTreeAndUi();
                            }
                            catch (Exception e) {
                                // Any Exception from the import is shown to the user with its
                                // toString appended to the localized error text, and the
                                // repository view is not refreshed.
                                JOptionPane.showMessageDialog(ImportDialog.this, ImportDialogStrings.localize("IMPORT_ERROR_MSG") + e, ImportDialogStrings.localize("ERROR_TITLE"), JOptionPane.ERROR_MESSAGE);
                            }
                        } else {
                            JOptionPane.showMessageDialog(ImportDialog.this, ImportDialogStrings.localize("SELECT_TEXT_FILE_MSG"), ImportDialogStrings.localize("WARNING_TITLE"), JOptionPane.WARNING_MESSAGE);
                        }
                    } else {
                        JOptionPane.showMessageDialog(ImportDialog.this, ImportDialogStrings.localize("SELECT_FILE_MSG"), ImportDialogStrings.localize("WARNING_TITLE"), JOptionPane.WARNING_MESSAGE);
                    }

                    // Reached after every branch above, so the cursor returns to normal whether
                    // the import succeeded, failed or was refused.
                    ImportDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            });
        }
        return this.importButton;
    }

    /**
     * Builds the macOS file dialog once, owned by this dialog and starting in the user's home
     * directory. Later browses reuse the same instance.
     */
    private FileDialog getMacFileDialog() {
        if (this.macFileDialog == null) {
            this.macFileDialog = new FileDialog(this);
            this.macFileDialog.setName("macFileDialog");
            // The filter accepts directories and TXT or CSV files, so the native dialog only lists
            // importable files.
            this.macFileDialog.setFilenameFilter(new ImportFileFilter());

            this.macFileDialog.setDirectory(SystemUtils.USER_HOME);
        }
        return this.macFileDialog;
    }

    /**
     * Builds the Swing chooser once for non-macOS systems. If construction throws, the error is
     * logged and the field stays null, so each later call tries again.
     */
    private JFileChooser getFileChooser() {
        if (this.fileChooser == null) {
            try {
                this.fileChooser = new JFileChooser();
                this.fileChooser.setFileView(new FileIconView());
                this.fileChooser.setName("fileChoser");

                this.fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                // The extension list comes from FileType.toString for TXT and CSV, so the filter
                // matches whatever extensions those constants print as.
                this.fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(ImportDialogStrings.localize("FILE_TYPE_DESCRIPTION"), FileType.TXT.toString(), FileType.CSV.toString()));
                this.fileChooser.setPreferredSize(Layouts.FILE_CHOOSER_SIZE);
                // Passing null makes JFileChooser start in the user's default directory.
                this.fileChooser.setCurrentDirectory(null);
            }
            catch (Throwable e) {
                this.logger.error("Error generating GUI", e);
            }
        }
        return this.fileChooser;
    }

    /**
     * Appends s and then a newline to the console, so each call produces one line.
     */
    public final void appendLine(final String s) {
        this.getConsoleTextArea().append(s);
        this.getConsoleTextArea().append("\n");
    }

    /**
     * Prefixes a tab, which the console shows as 4 columns wide, then writes s as one line.
     */
    public final void appendIndented(final String s) {
        this.getConsoleTextArea().append("\t");
        this.appendLine(s);
    }

    /**
     * Writes a tab, then "<level> - s" as one line. n maps 0 to INFO_MSG, 1 to WARN_MSG, 2 to
     * ERROR_MSG, and any other value to NA. For example, n = 1 and s = "row skipped" gives a tab,
     * the localized warning label, " - row skipped" and a newline.
     */
    public final void appendLevelMessage(final String s, final int n) {
        this.getConsoleTextArea().append("\t");
        String string = null;

        ImportDialogStrings.localize("NA");
        switch (n) {
            case 0: {
                string = ImportDialogStrings.localize("INFO_MSG");
                break;
            }
            case 1: {
                string = ImportDialogStrings.localize("WARN_MSG");
                break;
            }
            case 2: {
                string = ImportDialogStrings.localize("ERROR_MSG");
                break;
            }
            default: {
                string = ImportDialogStrings.localize("NA");
                break;
            }
        }
        this.appendLine(String.format("%s - %s", string, s));
    }
}
