/*
 * Modeless Swing dialog that computes an MD5, SHA-1, SHA-256 or SHA-512 digest of typed text or of
 * a file's bytes, formats it as hex, and can copy it or compare it with a pasted value. Every
 * component comes from a lazy getter that builds and caches it on first call, so the constructor,
 * resetForm and the listeners can reach any component in any order. Document listeners and the two
 * radio buttons keep the Calculate and Compare buttons enabled only while their input is
 * non-empty. The Calculate handler reads the algorithm from the combo box and the source from the
 * selected radio button, then writes the text from formatDigest into the read-only result field.
 */
package ca.solleria.pwMinder.gui;

import static ca.solleria.pwMinder.i18n.MessageDigestDialogStrings.localize;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.gui.tree.FileIconView;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog for the message digest function.
 *
 * @noinspection UnusedDeclaration
 */
public final class MessageDigestDialog extends JDialog {
    private static final Logger logger = LogManager.getLogger(MessageDigestDialog.class);
    private JPanel parametersPanel;
    private JPanel resultsPanel;
    private JButton cancelButton;
    private JButton resetButton;
    private JLabel messageDigestLabel;
    private JComboBox<String> messageDigestComboBox;
    private JRadioButton stringRadioButton;
    private JScrollPane stringTextAreaScrollPane;
    private JTextArea stringTextArea;
    private JRadioButton fileRadioButton;
    private EnhancedJTextField fileTextField;
    private JButton browseButton;
    private JCheckBox useCapitalLettersCheckBox;
    private JCheckBox separateHexCharactersCheckBox;
    private JButton calculateButton;
    private JLabel messageDigestResultLabel;
    private JTextField resultTextField;
    private JButton copyButton;
    private JLabel compareToLabel;
    private JTextField compareToTextField;
    private JButton compareButton;
    /**
     * Holds both radio buttons so that selecting one deselects the other; each radio getter adds
     * its button the first time it runs.
     */
    private final ButtonGroup buttonGroup = new ButtonGroup();
    /**
     * Native AWT file picker, used for Browse only on macOS; created lazily by getMacFileDialog.
     */
    private FileDialog macFileDialog;
    /**
     * Swing file picker, used for Browse on every other platform; created lazily by
     * getFileChooser.
     */
    private JFileChooser fileChooser;
    /**
     * Written only by the Browse handler; the Calculate handler reads the path from the file text
     * field instead, so typed or dropped paths work too.
     */
    private File selectedFile = null;

    /**
     * Builds the layout, clears the form, then sizes the dialog; pack must run after every
     * component is added, and the minimum size is taken from the packed preferred size so the
     * window cannot shrink below its content.
     */
    public MessageDigestDialog(Frame parent) {
        super(parent);

        // Setup general stuff

        this.setName("MessageDigestDialog");
        this.setTitle(localize("DIALOG_TITLE"));

        this.setIconImage(Icons.getIcon64());

        // One column that grows; row 0 holds the parameters, row 1 the results, and row 2 both
        // bottom buttons, with an unrelated gap above them.
        this.getContentPane().setLayout(new MigLayout("", "[grow]", "[grow][]unrelated[]"));

        {   // Parameters panel
            // Building the parameters panel also creates the Calculate button and the string and
            // file inputs, which later listeners read through their fields.
            this.getContentPane().add(getParametersPanel(), "cell 0 0,grow");
        }
        {   // Results panel
            this.getContentPane().add(getResultsPanel(), "cell 0 1,grow");
        }
        {   // reset button
            // The tag values let MigLayout place Reset and Close in the platform's button order;
            // sizegroup gives the two buttons the same width and height.
            this.getContentPane().add(getResetButton(), "tag left,cell 0 2,growx 0,sizegroupx 1,growy 0,sizegroupy 1");
        }
        {   // close button
            this.getContentPane().add(getCancelButton(), "tag cancel,cell 0 2,growx 0,sizegroupx 1,growy 0,sizegroupy 1");
        }

        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setModalityType(Dialog.ModalityType.MODELESS);

        // Runs after the panels exist because resetForm goes through the getters; it also sets the
        // real starting state, such as the capital-letters box being cleared even though its
        // getter ticks it.
        resetForm();

        this.pack();
        this.setLocationRelativeTo(this.getParent());
        this.setMinimumSize(this.getPreferredSize());
        // Pressing Enter fires Calculate, but only while that button is enabled.
        this.getRootPane().setDefaultButton(getCalculateButton());
    }

    /**
     * Puts the dialog back into string mode with MD5 and empty fields; used by the constructor and
     * the Reset button.
     */
    private void resetForm() {
        getMessageDigestComboBox().setSelectedItem("MD5");
        // setSelected does not fire the radio buttons' action listeners, so the enabled states of
        // the text area, file field and Browse button are set explicitly below.
        getStringRadioButton().setSelected(true);
        getStringTextArea().setEnabled(true);
        getStringTextArea().setText("");
        getFileRadioButton().setSelected(false);
        getFileTextField().setEnabled(false);
        // Clearing text fires the document listeners, which may toggle Calculate or Compare; the
        // explicit disables that follow run afterwards, so they decide the final state.
        getFileTextField().setText("");
        getBrowseButton().setEnabled(false);
        getUseCapitalLettersCheckBox().setSelected(false);
        getSeparateHexCharactersCheckBox().setSelected(false);
        getCalculateButton().setEnabled(false);
        getCopyButton().setEnabled(false);
        getCompareButton().setEnabled(false);
        getResultTextField().setText("");
        // selectedFile is left as it was; no calculation depends on it.
        getCompareToTextField().setText("");
    }

    /**
     * Lays out the algorithm row, the string input, the file row with Browse, the two format
     * checkboxes and Calculate in a three-column grid whose middle column grows.
     */
    private JPanel getParametersPanel() {
        if (parametersPanel == null) {
            parametersPanel = new JPanel();
            parametersPanel.setBorder(AppUtils.createTitledBorder(localize("PARAMETERS_PANEL_TITLE")));
            parametersPanel.setName("parametersPanel");
            parametersPanel.setLayout(new MigLayout("", "[][grow][]",
                    "[]unrelated[]unrelated[grow]unrelated[]unrelated[]related[]unrelated[]"));
            {
                if (messageDigestLabel == null) {
                    messageDigestLabel = new JLabel();
                    messageDigestLabel.setText(localize("MESSAGE_DIGEST_LABEL"));
                    messageDigestLabel.setName("messageDigestLabel");
                }
                // Row 0 of this grid is given no component, so the components begin at row 1.
                parametersPanel.add(messageDigestLabel, "cell 0 1,alignx trailing");
            }
            parametersPanel.add(getMessageDigestComboBox(), "cell 1 1,width pref+10px");
            parametersPanel.add(getStringRadioButton(), "cell 0 2,aligny top");
            // Spans two columns and has a minimum and preferred width of 500 pixels with no
            // maximum, so the text area widens as the dialog grows.
            parametersPanel.add(getStringTextAreaScrollPane(), "cell 1 2 2 1,width 500:500:null,grow");
            parametersPanel.add(getFileRadioButton(), "cell 0 3");
            parametersPanel.add(getFileTextField(), "cell 1 3,growx");
            parametersPanel.add(getBrowseButton(), "cell 2 3,sizegroupx 1,sizegroupy 1");
            // Each checkbox spans all three columns, so its label is not squeezed into the narrow
            // first column.
            parametersPanel.add(getUseCapitalLettersCheckBox(), "cell 0 4 3 1");
            parametersPanel.add(getSeparateHexCharactersCheckBox(), "cell 0 5 3 1");
            parametersPanel.add(getCalculateButton(), "cell 2 6,sizegroupx 1,sizegroupy 1");
        }
        return parametersPanel;
    }

    /**
     * Two rows: the computed digest with Copy, then the value to compare with and Compare.
     */
    private JPanel getResultsPanel() {
        if (resultsPanel == null) {
            resultsPanel = new JPanel();
            resultsPanel.setBorder(AppUtils.createTitledBorder(localize("RESULT_PANEL_TITLE")));
            resultsPanel.setName("resultsPanel");
            resultsPanel.setLayout(new MigLayout("", "[][grow][]", "[][]"));
            {

                if (messageDigestResultLabel == null) {
                    messageDigestResultLabel = new JLabel(localize("MESSAGE_DIGEST_RESULTS_LABEL"));
                    messageDigestResultLabel.setName("messageDigestResultLabel");
                }
                resultsPanel.add(messageDigestResultLabel, "cell 0 0,alignx trailing");
            }
            resultsPanel.add(getResultTextField(), "cell 1 0,growx");
            resultsPanel.add(getCopyButton(), "cell 2 0,sizegroupx 1,sizegroupy 1");
            {

                if (compareToLabel == null) {
                    compareToLabel = new JLabel(localize("COMPARE_TO_LABEL"));
                    compareToLabel.setName("compareToLabel");
                }
                resultsPanel.add(compareToLabel, "cell 0 1,alignx trailing");
            }
            resultsPanel.add(getCompareToTextField(), "cell 1 1,growx");
            resultsPanel.add(getCompareButton(), "cell 2 1,sizegroupx 1,sizegroupy 1");
        }
        return resultsPanel;
    }

    private JButton getResetButton() {
        if (resetButton == null) {
            resetButton = new JButton();
            resetButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    logger.debug(e);
                    resetForm();
                }
            });
            resetButton.setText(localize("RESET_BUTTON"));
            resetButton.setName("resetButton");
        }
        return resetButton;
    }

    /**
     * Closes and disposes the dialog; a new instance is needed to show it again.
     */
    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton();
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    logger.debug(e);
                    MessageDigestDialog.this.setVisible(false);
                    MessageDigestDialog.this.dispose();
                }
            });
            cancelButton.setText(localize("CLOSE_BUTTON"));
            cancelButton.setName("cancelButton");
        }
        return cancelButton;
    }

    /**
     * The combo box is not editable, so the selected item is always one of these four names, which
     * the Calculate handler matches by exact string.
     */
    private JComboBox<String> getMessageDigestComboBox() {
        if (messageDigestComboBox == null) {
            String[] messageDigestArray = {"MD5", "SHA-1", "SHA-256", "SHA-512"};
            messageDigestComboBox = new JComboBox<>(new DefaultComboBoxModel<>(messageDigestArray));
            messageDigestComboBox.setToolTipText(localize("MESSAGE_DIGEST_TOOLTIP"));
            messageDigestComboBox.setName("messageDigestComboBox");
        }
        return messageDigestComboBox;
    }

    /**
     * Both radio listeners run the same steps: enable the input of the selected source, disable
     * the other, then enable Calculate only if the selected source's text is non-empty.
     */
    private JRadioButton getStringRadioButton() {
        if (stringRadioButton == null) {
            stringRadioButton = new JRadioButton(localize("STRING_LABEL"));
            stringRadioButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    logger.debug(event);
                    getStringTextAreaScrollPane().setEnabled(stringRadioButton.isSelected());
                    getStringTextArea().setEnabled(stringRadioButton.isSelected());
                    getFileTextField().setEnabled(getFileRadioButton().isSelected());
                    getBrowseButton().setEnabled(getFileRadioButton().isSelected());

                    if (getStringRadioButton().isSelected()) {
                        getCalculateButton().setEnabled(!getStringTextArea().getText().isEmpty());
                    } // end if
                    if (getFileRadioButton().isSelected()) {
                        // Uses the field directly; it is already set because the constructor
                        // builds the parameters panel, which creates Calculate, before any click
                        // can happen.
                        calculateButton.setEnabled(!getFileTextField().getText().isEmpty());
                    } // end if

                }
            });
            buttonGroup.add(stringRadioButton);
            stringRadioButton.setSelected(true);
            stringRadioButton.setName("stringRadioButton");
        }
        return stringRadioButton;
    }

    private JScrollPane getStringTextAreaScrollPane() {
        if (stringTextAreaScrollPane == null) {
            stringTextAreaScrollPane = new JScrollPane();
            stringTextAreaScrollPane.setName("stringTextAreaScollPane");
            stringTextAreaScrollPane.setViewportView(getStringTextArea());
        }
        return stringTextAreaScrollPane;
    }

    /**
     * Text typed here is hashed as a string; the document listener enables Calculate exactly while
     * the area holds at least one character.
     */
    private JTextArea getStringTextArea() {
        if (stringTextArea == null) {
            stringTextArea = new JTextArea();
            RightClickHandler rightClickHandler;
            rightClickHandler = new RightClickHandler(true);
            // All three callbacks run the same emptiness check, so any edit, including removing
            // the last character, updates the button at once.
            stringTextArea.addMouseListener(rightClickHandler);            stringTextArea.getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent event) {
                    logger.debug("changedUpdate event: {}", event.toString());
                    logger.debug(event);
                    if (!getStringTextArea().getText().isEmpty()) {
                        getCalculateButton().setEnabled(true);
                    } else {
                        getCalculateButton().setEnabled(false);
                    } //end if/else
                }

                public void insertUpdate(DocumentEvent event) {
                    logger.debug("insertUpdate event: {}", event.toString());
                    logger.debug(event);
                    if (!getStringTextArea().getText().isEmpty()) {
                        getCalculateButton().setEnabled(true);
                    } else {
                        getCalculateButton().setEnabled(false);
                    } //end if/else
                }

                public void removeUpdate(DocumentEvent event) {
                    logger.debug("removeUpdate event: {}", event.toString());
                    logger.debug(event);
                    if (!getStringTextArea().getText().isEmpty()) {
                        getCalculateButton().setEnabled(true);
                    } else {
                        getCalculateButton().setEnabled(false);
                    } //end if/else
                }
            });
            stringTextArea.setRows(3);
            stringTextArea.setWrapStyleWord(true);
            stringTextArea.setTabSize(4);
            stringTextArea.setLineWrap(true);
            stringTextArea.setName("stringTextArea");
            // Quaqua's own text popup is switched off here so that only the RightClickHandler menu
            // appears.
            if (AppUtils.isQuaquaLookAndFeel()) {
                stringTextArea.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            } // end if
        }
        return stringTextArea;
    }

    /**
     * Mirrors the string radio listener so that whichever button fires the event, the enabled
     * states end up consistent with the new selection.
     */
    private JRadioButton getFileRadioButton() {
        if (fileRadioButton == null) {
            fileRadioButton = new JRadioButton(localize("FILE_LABEL"));
            fileRadioButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    logger.debug(event);
                    getStringTextAreaScrollPane().setEnabled(stringRadioButton.isSelected());
                    getStringTextArea().setEnabled(stringRadioButton.isSelected());
                    getFileTextField().setEnabled(getFileRadioButton().isSelected());
                    getBrowseButton().setEnabled(getFileRadioButton().isSelected());

                    if (getStringRadioButton().isSelected()) {
                        getCalculateButton().setEnabled(!getStringTextArea().getText().isEmpty());
                    } // end if
                    if (getFileRadioButton().isSelected()) {
                        calculateButton.setEnabled(!getFileTextField().getText().isEmpty());

                    } // end if

                }
            });
            buttonGroup.add(fileRadioButton);
            fileRadioButton.setName("fileRadioButton");
        }
        return fileRadioButton;
    }

    /**
     * Holds the path of the file to hash; it can be typed, dropped or filled in by Browse, and all
     * three routes go through the document listener.
     */
    private EnhancedJTextField getFileTextField() {
        if (fileTextField == null) {
            fileTextField = new EnhancedJTextField(true);
            // Besides toggling Calculate, each callback copies the path into the tooltip so a long
            // path can be read in full, and removes the tooltip when the field is emptied.
            fileTextField.getDocument().addDocumentListener(new DocumentListener() {
                public void removeUpdate(DocumentEvent event) {
                    logger.debug(event);
                    if (!fileTextField.getText().isEmpty()) {
                        getCalculateButton().setEnabled(true);
                        fileTextField.setToolTipText(fileTextField.getText());
                    } else {
                        getCalculateButton().setEnabled(false);
                        fileTextField.setToolTipText(null);
                    } //end if/else
                }

                public void insertUpdate(DocumentEvent event) {
                    logger.debug(event);
                    if (!fileTextField.getText().isEmpty()) {
                        getCalculateButton().setEnabled(true);
                        fileTextField.setToolTipText(fileTextField.getText());
                    } else {
                        getCalculateButton().setEnabled(false);
                        fileTextField.setToolTipText(null);
                    } //end if/else
                }

                public void changedUpdate(DocumentEvent event) {
                    logger.debug(event);
                    if (!fileTextField.getText().isEmpty()) {
                        getCalculateButton().setEnabled(true);
                        fileTextField.setToolTipText(fileTextField.getText());
                    } else {
                        getCalculateButton().setEnabled(false);
                        fileTextField.setToolTipText(null);
                    } //end if/else
                }
            });
            // Starts disabled because string mode is the default; the radio listeners enable it
            // when file mode is chosen.
            fileTextField.setEnabled(false);
            // Drops onto the field are handled by FileDropTarget, which is given both the field
            // and this dialog; INSERT mode places dropped text at the drop location.
            fileTextField.setDropTarget(new FileDropTarget(fileTextField, this));
            fileTextField.setDropMode(DropMode.INSERT);
            fileTextField.setName("fileTextField");
            if (AppUtils.isQuaquaLookAndFeel()) {
                fileTextField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            } // end if
            fileTextField.setColumns(10);
        }
        return fileTextField;
    }

    /**
     * Opens a picker and, when a file is chosen, stores it in selectedFile and writes its absolute
     * path into the file field; cancelling leaves the field as it was.
     */
    private JButton getBrowseButton() {
        if (browseButton == null) {
            browseButton = new JButton(localize("BROWSE_BUTTON"));
            browseButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    logger.debug(event);
                    if (SystemUtils.IS_OS_MAC_OSX) {
                        // Use the native FileDialog
                        getMacFileDialog().setVisible(true);
                        String file;
                        String dir = getMacFileDialog().getDirectory();
                        file = getMacFileDialog().getFile();
                        if (dir != null && file != null) {
                            selectedFile = new File(dir, file);
                            getFileTextField().setText(selectedFile.getAbsolutePath());
                            getFileTextField().setToolTipText(selectedFile.getAbsolutePath());
                            // Explicit enable is redundant with the document listener that setText
                            // triggers, but keeps the button correct even if the path text is
                            // unchanged.
                            getCalculateButton().setEnabled(true);
                        } //end if
                    } else {
                        // Use Swing FileChooser
                        int returnVal = getFileChooser().showOpenDialog(MessageDigestDialog.this);
                        if (returnVal == JFileChooser.APPROVE_OPTION) {
                            selectedFile = getFileChooser().getSelectedFile();
                            getFileTextField().setText(selectedFile.getAbsolutePath());
                            getFileTextField().setToolTipText(selectedFile.getAbsolutePath());
                            getCalculateButton().setEnabled(true);
                        } // end if
                    } // end if/else
                }

            });
            browseButton.setEnabled(false);
            browseButton.setName("browseButton");
        }
        return browseButton;
    }

    /**
     * The default tick set here is replaced by resetForm, which the constructor calls, so the
     * dialog opens with lowercase hex.
     */
    private JCheckBox getUseCapitalLettersCheckBox() {
        if (useCapitalLettersCheckBox == null) {
            useCapitalLettersCheckBox = new JCheckBox(localize("USE_CAPITAL_LETTERS_LABEL"));
            useCapitalLettersCheckBox.setSelected(true);
            useCapitalLettersCheckBox.setName("useCapitalLettersCheckBox");
        }
        return useCapitalLettersCheckBox;
    }

    private JCheckBox getSeparateHexCharactersCheckBox() {
        if (separateHexCharactersCheckBox == null) {
            separateHexCharactersCheckBox = new JCheckBox(localize("USE_COLON_LABEL"));
            separateHexCharactersCheckBox.setName("separateHexCharactersCheckBox");
        }
        return separateHexCharactersCheckBox;
    }

    /**
     * Computes the digest on the event thread, so the dialog stays unresponsive until hashing
     * ends; the wait cursor is shown for that time and reset at the end.
     */
    private JButton getCalculateButton() {
        if (calculateButton == null) {
            calculateButton = new JButton(localize("CALCULATE_BUTTON"));
            calculateButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    logger.debug(event);
                    MessageDigestDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    if (getStringRadioButton().isSelected()) {
                        // DigestUtils hashes a String as its UTF-8 bytes, so the same text gives
                        // the same digest on every platform.
                        String string = getStringTextArea().getText();
                        // Stays as the localized N/A text if the selected name matches none of the
                        // four algorithms; the error is then only logged.
                        String digest = localize("N/A");
                        if (messageDigestComboBox.getSelectedItem().equals("MD5")) {
                            digest = formatDigest(DigestUtils.md5(string));
                        } else if (messageDigestComboBox.getSelectedItem().equals("SHA-1")) {
                            digest = formatDigest(DigestUtils.sha1(string));
                        } else if (messageDigestComboBox.getSelectedItem().equals("SHA-256")) {
                            digest = formatDigest(DigestUtils.sha256(string));
                        } else if (messageDigestComboBox.getSelectedItem().equals("SHA-512")) {
                            digest = formatDigest(DigestUtils.sha512(string));
                        } else {
                            logger.error("Invalid algorithm selected: {}", messageDigestComboBox.getSelectedItem());
                        } // end if/else if

                        resultTextField.setText(digest);
                        // Copy is enabled only after a result exists; Compare does not depend on
                        // this and can run against an empty result.
                        copyButton.setEnabled(true);
                    } else {
                        // Path checks happen here rather than when typing, so a missing or stale
                        // path is caught only on Calculate.
                        if (getFileTextField().getText().isEmpty()) {
                            JOptionPane.showMessageDialog(MessageDigestDialog.this, localize("SELECT_FILE_MSG"),
                                    localize("WARNING"), JOptionPane.WARNING_MESSAGE);
                        } else {
                            // Validate the file
                            String filename = getFileTextField().getText();
                            File file = new File(filename);
                            // For a missing path the user is warned and focus moves to Browse; no
                            // digest is computed and the old result stays.
                            if (!file.exists()) {
                                JOptionPane.showMessageDialog(MessageDigestDialog.this,
                                        localize("SELECT_VALID_FILE_MSG"),
                                        localize("WARNING"), JOptionPane.WARNING_MESSAGE);
                                getBrowseButton().requestFocus();
                            } else {

                                try {
                                    String digest = localize("N/A");
                                    // Try-with-resources closes the stream even when the digest
                                    // read fails; DigestUtils reads the stream to its end, and the
                                    // buffer cuts per-read system calls on large files.
                                    try (BufferedInputStream bufferInputStream = new BufferedInputStream(new FileInputStream(file))) {
                                    if (messageDigestComboBox.getSelectedItem().equals("MD5")) {
                                        digest = formatDigest(DigestUtils.md5(bufferInputStream));
                                    } else if (messageDigestComboBox.getSelectedItem().equals("SHA-1")) {
                                        digest = formatDigest(DigestUtils.sha1(bufferInputStream));
                                    } else if (messageDigestComboBox.getSelectedItem().equals("SHA-256")) {
                                        digest = formatDigest(DigestUtils.sha256(bufferInputStream));
                                    } else if (messageDigestComboBox.getSelectedItem().equals("SHA-512")) {
                                        digest = formatDigest(DigestUtils.sha512(bufferInputStream));
                                    } else {
                                        logger.error("Invalid algorithm selected: {}", messageDigestComboBox.getSelectedItem());
                                    } // end if/else if
                                    }
                                    resultTextField.setText(digest);
                                    copyButton.setEnabled(true);
                                } catch (IOException exception) {
                                    logger.warn("Error calculating message digest:", exception);
                                    JOptionPane.showMessageDialog(MessageDigestDialog.this,
                                            String.format(localize("ERROR_CALCULATING_MSG"), exception.getLocalizedMessage()),
                                            localize("WARNING"), JOptionPane.WARNING_MESSAGE);
                                } //end try/catch
                            } //end if/else
                        } //end if/else
                    } // end if/else
                    MessageDigestDialog.this.setCursor(Cursor.getDefaultCursor());
                }
            });
            calculateButton.setEnabled(false);
            calculateButton.setName("calculateButton");
        }
        return calculateButton;
    }

    /**
     * Read-only so the digest can be selected and copied but not edited; the right-click handler
     * supplies a context menu.
     */
    private JTextField getResultTextField() {
        if (resultTextField == null) {
            resultTextField = new JTextField();
            resultTextField.setEditable(false);
            resultTextField.setName("resultTextField");
            if (AppUtils.isQuaquaLookAndFeel()) {
                resultTextField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            } // end if
            RightClickHandler rightClickHandler;
            rightClickHandler = new RightClickHandler(true);
            resultTextField.addMouseListener(rightClickHandler);
            resultTextField.setColumns(10);
        }
        return resultTextField;
    }

    /**
     * Places the current result text on the system clipboard; the null owner means the dialog is
     * not told when something else replaces the contents.
     */
    private JButton getCopyButton() {
        if (copyButton == null) {
            copyButton = new JButton(localize("COPY_BUTTON"));
            copyButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    logger.debug(event);
                    Toolkit toolkit = Toolkit.getDefaultToolkit();
                    Clipboard systemClipboard = toolkit.getSystemClipboard();
                    StringSelection stringSelection = new StringSelection(getResultTextField().getText());
                    systemClipboard.setContents(stringSelection, null);
                }
            });
            copyButton.setEnabled(false);
            copyButton.setName("copyButton");
        }
        return copyButton;
    }

    /**
     * The listener enables Compare exactly while this field has text, so an empty comparison is
     * never run.
     */
    private JTextField getCompareToTextField() {
        if (compareToTextField == null) {
            compareToTextField = new JTextField();
            RightClickHandler rightClickHandler;
            rightClickHandler = new RightClickHandler(true);
            compareToTextField.addMouseListener(rightClickHandler);
            compareToTextField.getDocument().addDocumentListener(new DocumentListener() {
                public void removeUpdate(DocumentEvent event) {
                    logger.debug(event);
                    if (!compareToTextField.getText().isEmpty()) {
                        getCompareButton().setEnabled(true);
                    } else {
                        getCompareButton().setEnabled(false);
                    } //end if/else
                }

                public void insertUpdate(DocumentEvent event) {
                    logger.debug(event);
                    if (!compareToTextField.getText().isEmpty()) {
                        getCompareButton().setEnabled(true);
                    } else {
                        getCompareButton().setEnabled(false);
                    } //end if/else
                }

                public void changedUpdate(DocumentEvent event) {
                    logger.debug(event);
                    if (!compareToTextField.getText().isEmpty()) {
                        getCompareButton().setEnabled(true);
                    } else {
                        getCompareButton().setEnabled(false);
                    } //end if/else
                }
            });
            compareToTextField.setName("compareToTextField");
            if (AppUtils.isQuaquaLookAndFeel()) {
                compareToTextField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            } // end if
        }
        return compareToTextField;
    }

    /**
     * Compares the result text with the typed text ignoring case, so uppercase output matches a
     * lowercase reference; colons are not ignored, so "AB:CD" does not match "abcd".
     */
    private JButton getCompareButton() {
        if (compareButton == null) {
            compareButton = new JButton(localize("COMPARE_BUTTON"));
            compareButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    logger.debug(event);
                    // resultTextField is read through its field, which exists because the results
                    // panel is built in the constructor.
                    if (resultTextField.getText().equalsIgnoreCase(compareToTextField.getText())) {
                        JOptionPane.showMessageDialog(MessageDigestDialog.this, localize("DIGESTS_MATCH_MSG"),
                                localize("MATCH"), JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(MessageDigestDialog.this, localize("DIGESTS_DONT_MATCH_MSG"),
                                localize("NO_MATCH"), JOptionPane.WARNING_MESSAGE);
                    } // end if/else
                }
            });
            compareButton.setName("compareButton");
        }
        return compareButton;
    }

    /**
     * Created once with this dialog as owner, in load mode and starting in the user's home
     * directory; later opens start wherever the user last browsed.
     */
    private FileDialog getMacFileDialog() {
        if (macFileDialog == null) {
            // Create a file dialog box to handle the opening of files
            macFileDialog = new FileDialog(this);
            macFileDialog.setName("macFileDialog");
            macFileDialog.setTitle(localize("FILE_DIALOG_TITLE"));
            macFileDialog.setDirectory(SystemUtils.USER_HOME);
            macFileDialog.setMode(FileDialog.LOAD);
        }
        return macFileDialog;
    }

    /**
     * Lists only files, shows icons from FileIconView, and opens at 800 by 400 pixels; a null
     * current directory makes it start in the user's default directory.
     */
    private JFileChooser getFileChooser() {
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
            fileChooser.setFileView(new FileIconView());
            fileChooser.setName("fileChoser");
            fileChooser.setDialogTitle(localize("FILE_DIALOG_TITLE"));
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setPreferredSize(new Dimension(800, 400));
            fileChooser.setCurrentDirectory(null);
        }
        return fileChooser;
    }

    /**
     * Turns raw digest bytes into display text: lowercase hex from Hex, optionally uppercased,
     * then optionally split into two-character pairs joined by colons.
     */
    private String formatDigest(byte[] digest) {
        String returnString;
        String hex;

        hex = localize("N/A");

        // Each byte becomes two hex digits, so an MD5 digest of 16 bytes gives 32 characters and
        // SHA-512 gives 128.
        returnString = Hex.encodeHexString(digest);
        if (getUseCapitalLettersCheckBox().isSelected()) {
            returnString = returnString.toUpperCase(Locale.getDefault());
        } // end if

        // For bytes 0x0a and 0xff with both boxes ticked, "0aff" becomes "0AFF" and then "0A:FF";
        // a 16-byte MD5 digest gives 16 pairs with 15 colons, 47 characters in all.
        if (getSeparateHexCharactersCheckBox().isSelected()) {
            hex = returnString;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < hex.length() / 2; i++) {
                sb.append(hex.substring(2 * i, 2 * i + 2));
                // Appends a colon after every pair except the last, so the result never ends with
                // a separator.
                if (i < hex.length() / 2 - 1) {
                    sb.append(":");
                } // end if
            } // end for
            returnString = sb.toString();
        } // end if
        return returnString;
    }
}
