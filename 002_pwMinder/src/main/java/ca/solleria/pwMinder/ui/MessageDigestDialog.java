package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.digest.view.SystemFileView;
import ca.solleria.pwMinder.resources.MessageDigestDialogStrings;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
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
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <b>MessageDigestDialog (MD5, SHA) Calculation Dialog</b>
 * <p>
 * This dialog provides the user interface for the message digest calculator functionality. To
 * generate the message digest using one of the provided algorithm, the text can come from:
 * <ul>
 * <li> Input in a text field (default)
 * <li> A file
 * </ul>
 * <p>
 * The full message digest can be copied from the result text field using the Copy button.
 * Also provides the option to compare the calculated digest against a digest value contained in
 * the comparison text field.
 * 
 */
public final class MessageDigestDialog extends JDialog {

	private static long serialVersionUID = -7411766139210387086L;

	//-----------STATIC FIELDS-----------//
	
	/** The Logger for this class. */
	static final Logger LOGGER = LogManager.getLogger(MessageDigestDialog.class);

	
	
	//-----------PRIVATE FIELDS-----------//
	
	/** The parameters panel. */
	private JPanel parametersPanel;

	/** The results panel. */
	private JPanel resultsPanel;

	/** The close button. */
	private JButton closeButton;

	/** The reset button. */
	private JButton resetButton;

	/** The message digest label. */
	private JLabel messageDigestLabel;

	/** The message digest combo box. */
	JComboBox<String> digestComboBox;
	
	/** The string radio button. */
	private JRadioButton stringRadioButton;

	/** The string text area scroll pane. */
	private JScrollPane stringTextAreaScrollPane;

	/** The string text area. */
	private JTextArea stringTextArea;

	/** The file radio button. */
	private JRadioButton fileRadioButton;

	/** The file text field. */
	private EnhancedJTextField fileTextField;

	/** The browse button. */
	private JButton browseButton;

	/** The capital letters check box. */
	private JCheckBox capitalLettersCheckBox;

	/** The separate hex characters check box. */
	private JCheckBox colonCheckBox;

	/** The calculate button. */
	private JButton calculateButton;

	/** The result label. */
	private JLabel resultLabel;

	/** The result text field. */
	JTextField resultTextField;

	/** The copy button. */
	JButton copyButton;

	/** The compare to label. */
	private JLabel compareToLabel;

	/** The compare to text field. */
	private JTextField compareToTextField;

	/** The compare button. */
	private JButton compareButton;
	
	/** The button group for the radio buttons. */
	private ButtonGroup radioButtonGroup = new ButtonGroup();
	
	/** The file dialog for MacOS. */
	private FileDialog macFileDialog;

	/** The file chooser for file selection for users of non-Mac OS's. */
	private JFileChooser fileChooser;
	
	/** The selected file (or null if no file currently selected). */
	File selectedFile = null;

	//-----------CONSTRUCTOR-----------//
	
	/**
	 * Creates the dialog, owned by the given main window.
	 */
	public MessageDigestDialog(MainWindow mainWindow) {
		super(mainWindow);
		this.setName("MessageDigestDialog");
		this.setTitle(MessageDigestDialogStrings.lookup("DIALOG_TITLE"));
		this.setIconImage(Icons.getMessageDigestIconImage());
		this.getContentPane().setLayout(new MigLayout("", "[grow]", "[grow][]unrelated[]"));
		this.getContentPane().add(getParametersPanel(), "cell 0 0,grow");
		this.getContentPane().add(getResultsPanel(), "cell 0 1,grow");
		this.getContentPane().add(getResetButton(), "tag left,cell 0 2,growx 0,sizegroupx 1,growy 0,sizegroupy 1");
		this.getContentPane().add(getCloseButton(), "tag cancel,cell 0 2,growx 0,sizegroupx 1,growy 0,sizegroupy 1");
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Set this as a non-modal dialog
		this.setModalityType(Dialog.ModalityType.MODELESS);
		
		resetForm();
		
		this.pack();
		this.setLocationRelativeTo(getParent());
		this.setMinimumSize(this.getPreferredSize());
		// When the dialog is opened, "calculate" is the default button
		// Hitting "enter" will run the calculation
		this.getRootPane().setDefaultButton(getCalculateButton());
	}

	/**
	 * Reset the form to its default state.
	 */
	final void resetForm() {
		this.getDigestComboBox().setSelectedItem("MD5");
		this.getStringRadioButton().setSelected(true);
		this.getStringTextArea().setEnabled(true);
		this.getStringTextArea().setText("");
		this.getFileRadioButton().setSelected(false);
		this.getFileTextField().setEnabled(false);
		this.getFileTextField().setText("");
		this.getBrowseButton().setEnabled(false);
		this.getCapitalLettersCheckBox().setSelected(false);
		this.getColonCheckBox().setSelected(false);
		this.getCalculateButton().setEnabled(false);
		this.getCopyButton().setEnabled(false);
		this.getCompareButton().setEnabled(false);
		this.getResultTextField().setText("");
		this.getCompareToTextField().setText("");
	}

	/**
	 * Get the parameters panel.
	 *
	 * @return the parameters panel
	 */
	private JPanel getParametersPanel() {
		if (this.parametersPanel == null) {
			this.parametersPanel = new JPanel();
			this.parametersPanel.setBorder(DesktopUtils.createTitledBorder(MessageDigestDialogStrings.lookup("PARAMETERS_PANEL_TITLE")));
			this.parametersPanel.setName("parametersPanel");
			this.parametersPanel.setLayout(new MigLayout("", "[][grow][]",
					"[]unrelated[]unrelated[grow]unrelated[]unrelated[]related[]unrelated[]"));
			this.parametersPanel.add(getMessageDigestLabel(), "cell 0 1,alignx trailing");
			this.parametersPanel.add(getDigestComboBox(), "cell 1 1,width pref+10px");
			this.parametersPanel.add(getStringRadioButton(), "cell 0 2,aligny top");
			this.parametersPanel.add(getStringTextAreaScrollPane(), "cell 1 2 2 1,width 500:500:null,grow");
			this.parametersPanel.add(getFileRadioButton(), "cell 0 3");
			this.parametersPanel.add(getFileTextField(), "cell 1 3,growx");
			this.parametersPanel.add(getBrowseButton(), "cell 2 3,sizegroupx 1,sizegroupy 1");
			this.parametersPanel.add(getCapitalLettersCheckBox(), "cell 0 4 3 1");
			this.parametersPanel.add(getColonCheckBox(), "cell 0 5 3 1");
			this.parametersPanel.add(getCalculateButton(), "cell 2 6,sizegroupx 1,sizegroupy 1");
		}
		return this.parametersPanel;
	}

	/**
	 * Get the results panel.
	 *
	 * @return the results panel
	 */
	private JPanel getResultsPanel() {
		if (this.resultsPanel == null) {
			this.resultsPanel = new JPanel();
			this.resultsPanel.setBorder(DesktopUtils.createTitledBorder(MessageDigestDialogStrings.lookup("RESULT_PANEL_TITLE")));
			this.resultsPanel.setName("resultsPanel");
			this.resultsPanel.setLayout(new MigLayout("", "[][grow][]", "[][]"));
			this.resultsPanel.add(getResultLabel(), "cell 0 0,alignx trailing");
			this.resultsPanel.add(getResultTextField(), "cell 1 0,growx");
			this.resultsPanel.add(getCopyButton(), "cell 2 0,sizegroupx 1,sizegroupy 1");
			this.resultsPanel.add(getCompareToLabel(), "cell 0 1,alignx trailing");
			this.resultsPanel.add(getCompareToTextField(), "cell 1 1,growx");
			this.resultsPanel.add(getCompareButton(), "cell 2 1,sizegroupx 1,sizegroupy 1");
		}
		return this.resultsPanel;
	}

	/**
	 * Gets the close button.
	 *
	 * @return the close button
	 */
	private JButton getCloseButton() {
		if (this.closeButton == null) {
			this.closeButton = new JButton();
			this.closeButton.addActionListener(new CloseButtonListener(this));
			this.closeButton.setText(MessageDigestDialogStrings.lookup("CLOSE_BUTTON"));
			this.closeButton.setName("cancelButton");
		}
		return this.closeButton;
	}

	/**
	 * Gets the reset button.
	 *
	 * @return the reset button
	 */
	private JButton getResetButton() {
		if (this.resetButton == null) {
			this.resetButton = new JButton();
			this.resetButton.addActionListener(new ResetButtonListener(this));
			this.resetButton.setText(MessageDigestDialogStrings.lookup("RESET_BUTTON"));
			this.resetButton.setName("resetButton");
		}
		return this.resetButton;
	}

	/**
	 * Gets the message digest label.
	 *
	 * @return the message digest label
	 */
	private JLabel getMessageDigestLabel() {
		if (this.messageDigestLabel == null) {
			this.messageDigestLabel = new JLabel();
			this.messageDigestLabel.setText(MessageDigestDialogStrings.lookup("MESSAGE_DIGEST_LABEL"));
			this.messageDigestLabel.setName("messageDigestLabel");
		}
		return this.messageDigestLabel;
	}

	/**
	 * Gets the digest combo box.
	 *
	 * @return the digest combo box
	 */
	private JComboBox<String> getDigestComboBox() {
		if (this.digestComboBox == null) {
			String[] digestList = { "MD5", "SHA-1", "SHA-256", "SHA-512" };
			DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>(digestList);
			this.digestComboBox = new JComboBox<String>(model);
			this.digestComboBox.setToolTipText(MessageDigestDialogStrings.lookup("MESSAGE_DIGEST_TOOLTIP"));
			this.digestComboBox.setName("messageDigestComboBox");
		}
		return this.digestComboBox;
	}

	/**
	 * Gets the string radio button.
	 *
	 * @return the string radio button
	 * @see #radioButtonGroup
	 */
	final JRadioButton getStringRadioButton() {
		if (this.stringRadioButton == null) {
			this.stringRadioButton = new JRadioButton(MessageDigestDialogStrings.lookup("STRING_LABEL"));
			this.stringRadioButton.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(ActionEvent ae) {
					updateEnabledState(ae);
				}
			});
			radioButtonGroup.add(this.stringRadioButton);	
			this.stringRadioButton.setSelected(true);
			this.stringRadioButton.setName("stringRadioButton");
		}
		return this.stringRadioButton;
	}

	/**
	 * Gets the string text area scroll pane.
	 *
	 * @return the string text area scroll pane
	 */
	private JScrollPane getStringTextAreaScrollPane() {
		if (this.stringTextAreaScrollPane == null) {
			this.stringTextAreaScrollPane = new JScrollPane();
			this.stringTextAreaScrollPane.setName("stringTextAreaScollPane");
			this.stringTextAreaScrollPane.setViewportView(getStringTextArea());
		}
		return this.stringTextAreaScrollPane;
	}

	/**
	 * Gets the string text area.
	 *
	 * @return the string text area
	 */
	final JTextArea getStringTextArea() {
		
		if (this.stringTextArea == null) {
			this.stringTextArea = new JTextArea();
			
			// Add support for right-click cut, copy and paste
			RightClickHandler rightClickHandler = new RightClickHandler(true);
			this.stringTextArea.addMouseListener(rightClickHandler);
	
			this.stringTextArea.getDocument().addDocumentListener(new DocumentListener() {
	
				@Override
				public final void changedUpdate(DocumentEvent de) {
					LOGGER.debug("changedUpdate event: {}", de.toString());
					updateCalculateButton(de);
				}
				
				@Override
				public final void insertUpdate(DocumentEvent de) {
					LOGGER.debug("insertUpdate event: {}", de.toString());
					updateCalculateButton(de);
				}
	
				@Override
				public final void removeUpdate(DocumentEvent de) {
					LOGGER.debug("removeUpdate event: {}", de.toString());
					updateCalculateButton(de);
				}
	
			});
	
			this.stringTextArea.setRows(3);
			this.stringTextArea.setWrapStyleWord(true);
			this.stringTextArea.setTabSize(4);
			this.stringTextArea.setLineWrap(true);
			this.stringTextArea.setName("stringTextArea");
		}
		return this.stringTextArea;
	}
	
	/**
	 * Gets the file radio button.
	 *
	 * @return the file radio button
	 * @see #radioButtonGroup
	 */
	private JRadioButton getFileRadioButton() {
		if (this.fileRadioButton == null) {
			this.fileRadioButton = new JRadioButton(MessageDigestDialogStrings.lookup("FILE_LABEL"));
			this.fileRadioButton.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(ActionEvent ae) {
					updateEnabledState(ae);
				}
			});
			radioButtonGroup.add(this.fileRadioButton);
			this.fileRadioButton.setName("fileRadioButton");
		}
		return this.fileRadioButton;
	}

	/**
	 * Gets the file text field.
	 *
	 * @return the file text field
	 */
	final EnhancedJTextField getFileTextField() {
		// Create the file text field with right-click cut, copy and paste enabled.
		if (this.fileTextField == null) {
			this.fileTextField = new EnhancedJTextField(true);
			this.fileTextField.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public final void removeUpdate(DocumentEvent de) {
					updateFileState(de);
				}

				@Override
				public final void insertUpdate(DocumentEvent de) {
					updateFileState(de);
				}

				@Override
				public final void changedUpdate(DocumentEvent de) {
					updateFileState(de);
				}
			});
			this.fileTextField.setEnabled(false);
			this.fileTextField.setDropTarget(new FileDropTarget(this.fileTextField, this));
			this.fileTextField.setDropMode(DropMode.INSERT);
			this.fileTextField.setName("fileTextField");
			this.fileTextField.setColumns(10);
		}
		return this.fileTextField;
	}

	/**
	 * Gets the browse button.
	 *
	 * @return the browse button
	 */
	final JButton getBrowseButton() {
		if (this.browseButton == null) {
			this.browseButton = new JButton(MessageDigestDialogStrings.lookup("BROWSE_BUTTON"));
			this.browseButton.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(ActionEvent ae) {
					browseFile(ae);
				}
			});
			this.browseButton.setEnabled(false);
			this.browseButton.setName("browseButton");
		}
		return this.browseButton;
	}

	/**
	 * Gets the capital letters check box.
	 *
	 * @return the capital letters check box
	 */
	private JCheckBox getCapitalLettersCheckBox() {
		if (this.capitalLettersCheckBox == null) {
			this.capitalLettersCheckBox = new JCheckBox(MessageDigestDialogStrings.lookup("USE_CAPITAL_LETTERS_LABEL"));
			this.capitalLettersCheckBox.setSelected(true);
			this.capitalLettersCheckBox.setName("useCapitalLettersCheckBox");
		}
		return this.capitalLettersCheckBox;
	}

	/**
	 * Gets the separate hex characters check box.
	 *
	 * @return the separate hex characters check box
	 */
	private JCheckBox getColonCheckBox() {
		if (this.colonCheckBox == null) {
			this.colonCheckBox = new JCheckBox(MessageDigestDialogStrings.lookup("USE_COLON_LABEL"));
			this.colonCheckBox.setName("separateHexCharactersCheckBox");
		}
		return this.colonCheckBox;
	}

	/**
	 * Gets the calculate button.
	 *
	 * @return the calculate button
	 */
	final JButton getCalculateButton() {
		if (this.calculateButton == null) {
			this.calculateButton = new JButton(MessageDigestDialogStrings.lookup("CALCULATE_BUTTON"));
			this.calculateButton.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(ActionEvent ae) {
					calculateDigest(ae);
				}
			});
			this.calculateButton.setEnabled(false);
			this.calculateButton.setName("calculateButton");
		}
		return this.calculateButton;
	}

	/**
	 * Gets the result label.
	 *
	 * @return the result label
	 */
	private JLabel getResultLabel() {
		if (this.resultLabel == null) {
			this.resultLabel = new JLabel(MessageDigestDialogStrings.lookup("MESSAGE_DIGEST_RESULTS_LABEL"));
			this.resultLabel.setName("messageDigestResultLabel");
		}
		return this.resultLabel;
	}

	/**
	 * Gets the result text field.
	 *
	 * @return the result text field
	 */
	final JTextField getResultTextField() {
		if (this.resultTextField == null) {
			this.resultTextField = new JTextField();
			this.resultTextField.setEditable(false);
			this.resultTextField.setName("resultTextField");
			RightClickHandler rightClickHandler = new RightClickHandler(true);
			this.resultTextField.addMouseListener(rightClickHandler);
			this.resultTextField.setColumns(10);
		}
		return this.resultTextField;
	}

	/**
	 * Gets the copy button.
	 *
	 * @return the copy button
	 */
	private JButton getCopyButton() {
		if (this.copyButton == null) {
			this.copyButton = new JButton(MessageDigestDialogStrings.lookup("COPY_BUTTON"));
			this.copyButton.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(ActionEvent ae) {
					copyResultToClipboard(ae);
				}
			});
			this.copyButton.setEnabled(false);
			this.copyButton.setName("copyButton");
		}
		return this.copyButton;
	}

	/**
	 * Gets the compare to label.
	 *
	 * @return the compare to label
	 */
	private JLabel getCompareToLabel() {
		if (this.compareToLabel == null) {
			this.compareToLabel = new JLabel(MessageDigestDialogStrings.lookup("COMPARE_TO_LABEL"));
			this.compareToLabel.setName("compareToLabel");
		}
		return this.compareToLabel;
	}

	/**
	 * Gets the compare to text field.
	 *
	 * @return the compare to text field
	 */
	final JTextField getCompareToTextField() {
		if (this.compareToTextField == null) {
			this.compareToTextField = new JTextField();
			RightClickHandler rightClickHandler = new RightClickHandler(true);
			this.compareToTextField.addMouseListener(rightClickHandler);
			this.compareToTextField.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public final void removeUpdate(DocumentEvent de) {
					updateCompareButton(de);
				}
	
				@Override
				public final void insertUpdate(DocumentEvent de) {
					updateCompareButton(de);
				}
	
				@Override
				public final void changedUpdate(DocumentEvent de) {
					updateCompareButton(de);
				}
			});
			this.compareToTextField.setName("compareToTextField");
		}
		return this.compareToTextField;
	}

	/**
	 * Gets the compare button.
	 *
	 * @return the compare button
	 */
	private JButton getCompareButton() {
		if (this.compareButton == null) {
			this.compareButton = new JButton(MessageDigestDialogStrings.lookup("COMPARE_BUTTON"));
			this.compareButton.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(ActionEvent ae) {
					compareDigests(ae);
				}
			});
			this.compareButton.setName("compareButton");
		}
		return this.compareButton;
	}
	
	final FileDialog getMacFileDialog() {
		if ( macFileDialog == null ) {
			macFileDialog = new FileDialog(this);
			macFileDialog.setName("macFileDialog");
			macFileDialog.setTitle(MessageDigestDialogStrings.lookup("FILE_DIALOG_TITLE"));
			macFileDialog.setDirectory(SystemUtils.USER_HOME);
			macFileDialog.setMode(FileDialog.LOAD);
		}
		return macFileDialog;
	}

	final JFileChooser getFileChooser() {
		if ( fileChooser == null ) {
			fileChooser = new JFileChooser();
			fileChooser.setFileView(new SystemFileView());
			fileChooser.setName("fileChoser");
			fileChooser.setDialogTitle(MessageDigestDialogStrings.lookup("FILE_DIALOG_TITLE"));
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setPreferredSize(new Dimension(800, 400));
			fileChooser.setCurrentDirectory(null);
		}
		return fileChooser;
	}

	// Display a file dialog to choose a file and populate the fileTextField
	// Handle both Mac OS FileDialog and Windows/Linux JFileChooser
	final void browseFile(ActionEvent ae) {
		LOGGER.debug(ae);
			
	    // Display the file dialog on Mac OS using the FileDialog class
	    if (SystemUtils.IS_OS_MAC_OSX) {
	        getMacFileDialog().setVisible(true);
	        // Proceed only if the user selected a file...
	        String dirString = getMacFileDialog().getDirectory();
	        String fileString = getMacFileDialog().getFile();
	        if ((dirString != null) && (fileString != null)) {
	            // This is the selected file
	            selectedFile = new File(dirString, fileString);
	            // Update the text area with the file path
				getFileTextField().setText(selectedFile.getAbsolutePath());
				getFileTextField().setToolTipText(selectedFile.getAbsolutePath());
				// Enable the Calculate button
				getCalculateButton().setEnabled(true);
	        }
	    // Display the file dialog on Windows or Linux using the JFileChooser class
	    } else {
	        int returnVal = getFileChooser().showOpenDialog(this);
	        if (returnVal == JFileChooser.APPROVE_OPTION) {
	            // This is the selected file
	            selectedFile = getFileChooser().getSelectedFile();
				// Update the text area with the file path
				getFileTextField().setText(selectedFile.getAbsolutePath());
				getFileTextField().setToolTipText(selectedFile.getAbsolutePath());
				// Enable the Calculate button
				getCalculateButton().setEnabled(true);
	        }
	    }		
	}
	
	
	// Withdraw and dispose of this dialog
	final void closeDialog(ActionEvent ae) {
		LOGGER.debug(ae);
		setVisible(false);
		dispose();
	}
	
	// Update the enabled state of relevant text and label fields
	// depending on the radio button selection.
	final void updateEnabledState(ActionEvent ae) {
		LOGGER.debug(ae);
		
		this.getStringTextAreaScrollPane().setEnabled(this.stringRadioButton.isSelected());
		this.getStringTextArea().setEnabled(this.stringRadioButton.isSelected());
		this.getFileTextField().setEnabled(this.getFileRadioButton().isSelected());
		this.getBrowseButton().setEnabled(this.getFileRadioButton().isSelected());
		if (this.getStringRadioButton().isSelected()) {
			this.getCalculateButton().setEnabled(!this.getStringTextArea().getText().isEmpty());
		}
		if (this.getFileRadioButton().isSelected()) {
			calculateButton.setEnabled(!this.getFileTextField().getText().isEmpty());
		}
		
	}

	
	// Copy the result text field to the system clipboard
	final void copyResultToClipboard(ActionEvent ae) {
		LOGGER.debug(ae);
		Toolkit t = Toolkit.getDefaultToolkit();
		Clipboard clipboard = t.getSystemClipboard();
		StringSelection stringSelection = new StringSelection(this.getResultTextField().getText());
		clipboard.setContents(stringSelection, null);	
	}

	
	// Calculate the message digest
    // This method is called when the Calculate button is pressed.
	final void calculateDigest(ActionEvent ae) {
		LOGGER.debug(ae);
		
		// Set the hourglass cursor
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		if (this.getStringRadioButton().isSelected()) {
			this.resultTextField.setText(this.digestString(this.getStringTextArea().getText()));
			copyButton.setEnabled(true);
		} else {
			// TextBox was empty; inform the user
			if (this.getFileTextField().getText().isEmpty()) {
				JOptionPane.showMessageDialog(this, MessageDigestDialogStrings.lookup("SELECT_FILE_MSG"),
						MessageDigestDialogStrings.lookup("WARNING"), JOptionPane.WARNING_MESSAGE);
				// TextBox points to a non-existent file; inform the user
			} else {
				File file = new File(this.getFileTextField().getText());
				if (!file.exists()) {
					JOptionPane.showMessageDialog(this, MessageDigestDialogStrings.lookup("SELECT_VALID_FILE_MSG"),
							MessageDigestDialogStrings.lookup("WARNING"), JOptionPane.WARNING_MESSAGE);
					this.getBrowseButton().requestFocus();
				} else {
					try {
						this.resultTextField.setText(this.digestFile(file));
						copyButton.setEnabled(true);
					} catch (IOException ioe) {
						LOGGER.warn("Error calculating message digest:", ioe);
						JOptionPane.showMessageDialog(this, String.format(MessageDigestDialogStrings.lookup("ERROR_CALCULATING_MSG"), ioe.getLocalizedMessage()),
								MessageDigestDialogStrings.lookup("WARNING"), JOptionPane.WARNING_MESSAGE);
					}
				}
			}
		}
		
		// Reset the cursor to the default
		this.setCursor(Cursor.getDefaultCursor());
	}
	
	final void compareDigests(ActionEvent ae) {
		LOGGER.debug(ae);
		
		if (this.getResultTextField().getText().equalsIgnoreCase(this.getCompareToTextField().getText())) {
			JOptionPane.showMessageDialog(this, MessageDigestDialogStrings.lookup("DIGESTS_MATCH_MSG"),
					MessageDigestDialogStrings.lookup("MATCH"), JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(this, MessageDigestDialogStrings.lookup("DIGESTS_DONT_MATCH_MSG"),
					MessageDigestDialogStrings.lookup("NO_MATCH"), JOptionPane.WARNING_MESSAGE);
		}
	}
	
	// Reset the Message Digest dialog to its default state.
	// This method is called when the Reset button is pressed.
	final void handleReset(ActionEvent ae) {
		LOGGER.debug(ae);
		
		this.resetForm();
	}	
	
	// If there is text in the String area, enable the Calculate button; otherwise, disable the
	// Calculate button
	final void updateCalculateButton(DocumentEvent de) {
		LOGGER.debug(de);
		
		if (!this.getStringTextArea().getText().isEmpty()) {
			this.getCalculateButton().setEnabled(true);
		} else {
			this.getCalculateButton().setEnabled(false);
		}		
	}
	
	// If there is text in the filename area, enable the Calculate button; otherwise, disable the
	// Calculate button
	final void updateFileState(DocumentEvent de) {
		LOGGER.debug(de);
		
		if (!this.fileTextField.getText().isEmpty()) {
			this.getCalculateButton().setEnabled(true);
			this.fileTextField.setToolTipText(this.fileTextField.getText());
		} else {
			this.getCalculateButton().setEnabled(false);
			this.fileTextField.setToolTipText(null);
		}		
	}

	// If there is text in the comparison text area, enable the Compare button; otherwise, 
	// disable the Compare button
	final void updateCompareButton(DocumentEvent de) {
		LOGGER.debug(de);
		
		if (!this.getCompareToTextField().getText().isEmpty()) {
			this.getCompareButton().setEnabled(true);
		} else {
			this.getCompareButton().setEnabled(false);
		}
	}

	
	// Generate the message digest of a string
	private String digestString(String inputString) {
		String resultString = MessageDigestDialogStrings.lookup("N/A");
		byte[] digest;

		if (this.digestComboBox.getSelectedItem().equals("MD5")) {
			digest = DigestUtils.md5(inputString);
			resultString = this.formatDigest(digest);
		} else if (this.digestComboBox.getSelectedItem().equals("SHA-1")) {
			digest = DigestUtils.sha1(inputString);
			resultString = this.formatDigest(digest);
		} else if (this.digestComboBox.getSelectedItem().equals("SHA-256")) {
			digest = DigestUtils.sha256(inputString);
			resultString = this.formatDigest(digest);
		} else if (this.digestComboBox.getSelectedItem().equals("SHA-512")) {
			digest = DigestUtils.sha512(inputString);
			resultString = this.formatDigest(digest);
		} else {
			LOGGER.error("Invalid algorithm selected: {}", this.digestComboBox.getSelectedItem());
		}

		return resultString;
	}
	
	
	// Generate the message digest of a file
	private String digestFile(File inputFile) throws IOException {
		String digestText = MessageDigestDialogStrings.lookup("N/A");
		byte[] digest;
		try (BufferedInputStream fis = new BufferedInputStream(new FileInputStream(inputFile))) {

		if (this.digestComboBox.getSelectedItem().equals("MD5")) {
			digest = DigestUtils.md5(fis);
			digestText = this.formatDigest(digest);
		} else if (this.digestComboBox.getSelectedItem().equals("SHA-1")) {
			digest = DigestUtils.sha1(fis);
			digestText = this.formatDigest(digest);
		} else if (this.digestComboBox.getSelectedItem().equals("SHA-256")) {
			digest = DigestUtils.sha256(fis);
			digestText = this.formatDigest(digest);
		} else if (this.digestComboBox.getSelectedItem().equals("SHA-512")) {
			digest = DigestUtils.sha512(fis);
			digestText = this.formatDigest(digest);
		} else {
			LOGGER.error("Invalid algorithm selected: {}", this.digestComboBox.getSelectedItem());
		}
		}

		return digestText;
	}

	
	// Format the message digest, using options such as capital letters and colon separators
	final String formatDigest(byte[] digest) {
		String unimplemented = MessageDigestDialogStrings.lookup("N/A");
		String resultString = Hex.encodeHexString(digest);

		if (this.getCapitalLettersCheckBox().isSelected()) {
			resultString = resultString.toUpperCase(Locale.getDefault());
		}
		if (this.getColonCheckBox().isSelected()) {
			resultString = addColons(resultString);
		}

		return resultString;
	}

	
	private static String addColons(String inputString) {
		String s;

		StringBuilder strBuilder = new StringBuilder();

		for (int i = 0; i < (inputString.length() / 2); i++) {
			strBuilder.append(inputString.substring(2 * i, (2 * i) + 2));
			if (i < ((inputString.length() / 2) - 1)) {
				strBuilder.append(":");
			}
		}

		s = strBuilder.toString();

		return s;
	}

}
