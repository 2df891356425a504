package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.DialogSizes;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.digest.view.SystemFileView;
import ca.solleria.pwMinder.importer.TabDelimitedImporter;
import ca.solleria.pwMinder.repository.FileType;
import ca.solleria.pwMinder.repository.Repository;
import ca.solleria.pwMinder.resources.ImportDialogStrings;

import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.Charset;

import javax.swing.ComboBoxModel;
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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Modeless dialog for importing a tab-delimited .txt or .csv file into the given repository, using
 * a chosen character encoding, with progress lines shown in a console area. Each control is built
 * lazily by its create or get method, which returns the same instance on every call, so layout
 * code and listeners may call them in any order.
 */
public final class ImportDialog extends JDialog {
	private static long serialVersionUID = 8836615421581967425L;
	final static Logger logger = LogManager.getLogger(ImportDialog.class);
	private static int retryCount = 4;

	private Repository repository;
	private MainWindowController mainController;
	
	private JPanel filePanel;
	private JLabel instructionsLabel;
	private JLabel fileLabel;
	private EnhancedJTextField importFileField;
	private JButton browseButton;
	private JLabel encodingLabel;
	private JComboBox<Charset> encodingComboBox;
	
	private JPanel consolePanel;
	private JScrollPane consoleScrollPane;
	private JTextArea consoleArea;
	private JButton clearButton;
	private JButton copyButton;
	private JButton importButton;
	private JButton resetButton;
	private JButton closeButton;
	
	private FileDialog macFileDialog;
	private JFileChooser fileChooser;
	
	File selectedFile = null;
	
	/**
	 * Creates a new non-modal <code>ImportDialog</code> with the owner as the
	 * dialog's owner and the remaining parameters used to initialize the UI.
	 * 
	 * @param owner The <code>MainWindow</code> that owns the dialog.
	 * @param repository An instance of <code>Repository</code> that is to be updated.
	 */
	public ImportDialog(MainWindow owner, Repository repository) {
		super(owner);
		
		// The owner's controller is kept so a successful import can refresh the main window; the
		// owner must not be null because its field is read here.
		this.mainController = owner.controller;
		
		this.repository = repository;

		buildLayout();
	}
	
	/**
	 * Creates and initializes (but does not show) the UI components.
	 */
	private void buildLayout() {
		setName("ImportDialog");
		setTitle(ImportDialogStrings.getString("DIALOG_TITLE"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setModalityType(ModalityType.MODELESS);
		setIconImage(Icons.getImportIconImage());
		
		// Three rows: the file inputs at their natural height, the console taking all spare
		// height, and the button row at the bottom.
		MigLayout thisLayout = new MigLayout("insets dialog, fillx, filly", "[grow, fill]",
		        "[fill, top]unrelated[grow, fill, top]unrelated[]");
		
		getContentPane().setLayout(thisLayout);
		{
			getContentPane().add(this.createFilePanel(), "cell 0 0, growy 0");
		}
		{
			getContentPane().add(this.createConsolePanel(), "cell 0 1, growy");
		}
		{
			// Reset and Close share cell 0 2; the cancel tag lets MigLayout place Close where the
			// platform's button order puts a cancel button.
			getContentPane().add(this.createResetButton(), "flowx,cell 0 2");
		}
		{
			getContentPane().add(this.createCloseButton(),
		        "tag cancel,cell 0 2,growx 0,growy 0,aligny bottom");
		}
		
		// Pack must come first so centring uses the real size, and the minimum size is read after
		// packing so the dialog cannot shrink below its packed layout.
		pack();
		setLocationRelativeTo(getParent());
		
		setMinimumSize(getPreferredSize());
		
		// Enter fires Import, but only once the button is enabled, since a disabled default button
		// does not respond.
		this.getRootPane().setDefaultButton(this.getImportButton());
	}
	
	/**
	 * Create the the top panel that contains the input controls and return it.  This
	 * method also ensures that all the controls contained in the panel are also
	 * created.
	 * 
	 * @return A <code>JPanel</code> containing the import file inputs.
	 */
	private JPanel createFilePanel() {
		if (filePanel == null) {
			
			filePanel = new JPanel();
			filePanel.setName("importFilePanel");
			String title = ImportDialogStrings.getString("IMPORT_FILE_PANEL_TITLE");
			filePanel.setBorder(DesktopUtils.createTitledBorder(title));
			// Columns hold the labels, the path field capped at 450 px, and the buttons; the gap
			// of 10 separates the instructions row from the inputs.
			MigLayout inputPanelLayout = new MigLayout("fillx", "[grow 0][n:n:450, align left][align left]", "[]10[][][]");
			filePanel.setLayout(inputPanelLayout);
			
			{
				// Spans all three columns.
				filePanel.add(this.createInstructionsLabel(), "cell 0 0 3 1");
			}
			{
				filePanel.add(this.createFileLabel(), "cell 0 1, align right");
			}
			{
				filePanel.add(this.getImportFileField(), "cell 1 1, width n:300:n, align left, growx");
			}
			{
				filePanel.add(this.createBrowseButton(), "cell 2 1, align left");
			}
			{
				filePanel.add(this.createEncodingLabel(), "cell 0 2");
			}
			{
				filePanel.add(this.createEncodingComboBox(), "cell 1 2, width n:pref+10:pref+10");
			}
			{
				filePanel.add(this.getImportButton(), "cell 2 3, aligny bottom, alignx right");
			}
		}
		
		return filePanel;
	}
	
	/**
	 * Create the instruction label and return it.  This method also ensures
	 * that this control is initialized.
	 * 
	 * @return A <code>JLabel</code> containing import file instructions.
	 */
	private JLabel createInstructionsLabel() {
		if (instructionsLabel == null) {
			instructionsLabel = new JLabel();
			instructionsLabel.setName("instructionsLabel");
			instructionsLabel.setText(ImportDialogStrings.getString("INSTRUCTIONS_LABEL"));
		}
		
		return instructionsLabel;
	}

	/**
	 * Create the file label and return it.  This method also ensures
	 * that this control is initialized.
	 * 
	 * @return A <code>JLabel</code> containing an instruction regarding
	 *   the selection of a file to import.
	 */
	private JLabel createFileLabel() {
		if (fileLabel == null) {
			fileLabel = new JLabel();
			fileLabel.setText(ImportDialogStrings.getString("IMPORT_FILE_LABEL"));
			fileLabel.setName("fileLable");
		}
		
		return fileLabel;
	}
	
	/**
	 * Get the import file field.  This method also ensures that
	 * this control is initialized.
	 * 
	 * @return A <code>JTextField</code> used to hold the name
	 *   of the file to import.
	 */
	@SuppressWarnings("serial")
	final JTextField getImportFileField() {
		if (importFileField == null) {
			importFileField = new EnhancedJTextField(-1, true, true);
			importFileField.setName("importFileTextField");
			importFileField.setBackground(ThemeColors.getInputBackground());
			// Typing is blocked; the path arrives from the browse dialogs, a drop handled by
			// FileDropTarget, or a reset that empties it.
			importFileField.setEditable(false);
			
			// Every document change recomputes whether Import is enabled, so each route that
			// changes the text keeps the button in step with the field.
			importFileField.getDocument().addDocumentListener(
					new DocumentListener() {
					    @Override
					    public final void removeUpdate(DocumentEvent de) {
					    	onDocumentChanged(de);
					    }

					    @Override
					    public final void insertUpdate(DocumentEvent de) {
					    	onDocumentChanged(de);
					    }

					    @Override
					    public final void changedUpdate(DocumentEvent de) {
					    	onDocumentChanged(de);
					    }					    
					});
			
			importFileField.setDropTarget(new FileDropTarget(importFileField, this));
			importFileField.setDropMode(DropMode.INSERT);
		}
		
		return importFileField;
	}
	
	/**
	 * Create the button to search for the import file and return this
	 * button.  This method also ensures that this control is initialized.
	 * 
	 * @return A <code>JButton</code> used to search for the file to import.
	 */
	private JButton createBrowseButton() {
		if (browseButton == null) {
			browseButton = new JButton();
			browseButton.setText(ImportDialogStrings.getString("BROWSE_BUTTON"));
			browseButton.setName("browseButton");
			browseButton.addActionListener(new BrowseListener(this));
		}
		return browseButton;
	}
	
	/**
	 * Create the label that is used to describe the types
	 * of encoding available.  This method also ensures that
	 * this control is initialized.
	 * 
	 * @return A <code>JLabel</code> that describes the encoding selection.
	 */
	private JLabel createEncodingLabel() {
		if (encodingLabel == null) {
			encodingLabel = new JLabel();
			encodingLabel.setText(ImportDialogStrings.getString("BROWSE_BUTTON_TOOLTIP"));
			encodingLabel.setName("encodingLabel");
			
		}
		return encodingLabel;
	}
	
	/**
	 * Generate the character encoding combo box.  This
	 * method also ensures that this control is initialized.
	 * 
	 * @return A <code>JComboBox</code> used to select
	 *   the type of character encoding to use for import.
	 */
	private JComboBox<Charset> createEncodingComboBox() {
        if (encodingComboBox == null) {
            // DefaultComboBoxModel selects its first entry when the array is non-empty; with an
            // empty array the selection stays null.
            ComboBoxModel<Charset> charsetComboBoxModel 
            		= new DefaultComboBoxModel<Charset>(
            				DesktopUtils.getSupportedCharsets());
            encodingComboBox = new JComboBox<Charset>();
            encodingComboBox.setModel(charsetComboBoxModel);
            encodingComboBox.setName("encodingComboBox");
			encodingComboBox.setToolTipText(ImportDialogStrings
					.getString("ENCODING_COMBOBOX_TOOLTIP"));
        }
        return encodingComboBox;
    }
	
	/**
	 * Create the consolePanel that is a container for log results
	 * and return it.  This method also generates all contained
	 * controls, ensuring they are also initialized.
	 * 
	 * @return A <code>JPanel</code> that contains the controls used
	 *   to present log information to the end user.
	 */
	private JPanel createConsolePanel() {
		if (consolePanel == null) {
			consolePanel = new JPanel();
			consolePanel.setName("consolePanel");
			
			consolePanel.setBorder(DesktopUtils
					.createTitledBorder(ImportDialogStrings
							.getString("IMPORT_RESULTS_PANEL_TITLE")));
			
			MigLayout consolePanelLayout = new MigLayout("fillx, filly", "[grow, fill]", "[grow, fill][align bottom]");
			consolePanel.setLayout(consolePanelLayout);
			
			{	
				// The console prefers 600 by 200 pixels and takes all spare space in the panel.
				consolePanel.add(this.createConsoleScrollPane(), "cell 0 0, width min:600:null, height min:200:null, growy, growx");
			}
			{
				// Copy and Clear share row 1, and the right tag pushes both to the right edge.
				consolePanel.add(this.createCopyButton(), "cell 0 1, grow 0 0, tag right");
			}
			{
				consolePanel.add(this.createClearButton(), "cell 0 1, grow 0 0, tag right");
			}
		}
		
		return consolePanel;
	}
	
	/**
	 * Create the scrollPane that contains the console text.  This
	 * method also ensures that all contained controls are also
	 * created and initialized.
	 * 
	 * @return A <code>JScrollPane</code> that contains the console
	 *   text area.
	 */
	private JScrollPane createConsoleScrollPane() {
		if (consoleScrollPane == null) {
			consoleScrollPane = new JScrollPane();
			consoleScrollPane.setName("consoleScrollPane");
			consoleScrollPane.setViewportView(getConsoleArea());
		}
		
		return consoleScrollPane;
	}
	
	/**
	 * Return the text area used to present log information to
	 * the end-user.  This method also ensures that this control
	 * is initialized.
	 * 
	 * @return A <code>JTextArea</area> used to contain all logging
	 *   information.
	 */
	final JTextArea getConsoleArea() {
		if (consoleArea == null) {
			consoleArea = new JTextArea();
			consoleArea.setName("consoleTextArea");
			// A monospaced font with a tab size of 4 keeps the tab-indented lines from the append
			// methods aligned.
			consoleArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
			consoleArea.setTabSize(4);
			consoleArea.setEditable(false);
		}
		
		return consoleArea;
	}
	
	/**
	 * Generate the copy button used to copy the contents of the
	 * console to the clipboard.  This method also ensures that
	 * this control is initialized.
	 * 
	 * @return A <code>JButton</code> used to copy the console
	 *   contents to the clipboard.
	 */
	private JButton createCopyButton() {
		if (copyButton == null) {
			copyButton = new JButton();
			copyButton.setText(ImportDialogStrings.getString("COPY_BUTTON"));
			copyButton.setName("copyButton");
			copyButton.setIcon(Icons.getCopyClipboardIcon());
			copyButton.setToolTipText(ImportDialogStrings.getString("COPY_BUTTON_TOOLTIP"));
			copyButton.addActionListener(new CopyListener(this));
		}
		return copyButton;
	}
	
	/**
	 * Generate the clear button used to clear all text from the
	 * console.  This method also ensures that the control is
	 * initialized.
	 * 
	 * @return A <code>JButton</code> used to clear all contents
	 *   of the console.
	 */
	private JButton createClearButton() {
		if (clearButton == null) {
			clearButton = new JButton();
			clearButton.setText(ImportDialogStrings.getString("CLEAR_BUTTON"));
			clearButton.setToolTipText(ImportDialogStrings.getString("CLEAR_BUTTON_TOOLTIP"));
			clearButton.setName("clearButton");
			clearButton.addActionListener(new ClearListener(this));
		}
		return clearButton;
	}
	
	/**
	 * Initialize and return the button used to start the import process.
	 * 
	 * @return The <code>JButton</code> used to start the import 
	 *   process.
	 */
	final JButton getImportButton() {
		if (importButton == null) {
			importButton = new JButton();
			importButton.setText(ImportDialogStrings.getString("IMPORT_BUTTON"));
			importButton.setToolTipText(ImportDialogStrings.getString("IMPORT_BUTTON_TOOLTIP"));
			importButton.setName("importButton");
			// Starts disabled; onDocumentChanged enables it once the field holds any text.
			importButton.setEnabled(false);
			importButton.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(ActionEvent ae) {
					logger.debug(ae);
					importFile();
				}
			});
		}
		
		return importButton;
	}
	
	/**
	 * Generate the reset button used to reset the Import Dialog fields to
	 * their defaults.  This method also ensures that this control
	 * is properly initialized.
	 * 
	 * @return A <code>JButton</code> used to reset all fields to their
	 *   default values.
	 */
	private JButton createResetButton() {
		if (resetButton == null) {
			resetButton = new JButton(ImportDialogStrings.getString("RESET"));
			resetButton.addActionListener(new ResetListener(this));
			resetButton.setName("resetButton");
		}
		return resetButton;
	}
	
	/**
	 * Generate the close button used to close the <code>ImportDialog</code>.
	 * This method also ensures that this control is initialized.
	 * 
	 * @return A <code>JButton</code> used to close the dialog.
	 */
	private JButton createCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton();
			closeButton.setText(ImportDialogStrings.getString("CLOSE_BUTTON"));
			closeButton.setName("closeButton");
			closeButton.addActionListener(new CloseListener(this));
		}
		return closeButton;
	}
	
	/**
	 * Handle document changed events.  This method is called when
	 * the import file field has been modified and is used to determine
	 * the enabled state of the Import button.
	 * 
	 * @param de The <code>DocumentEvent</code> generated when the
	 *   import file field was modified.
	 */
	final void onDocumentChanged(DocumentEvent de) {
		logger.debug(de);
		
		// Only emptiness is checked here; whether the path exists and has a supported type is left
		// to importFile.
		if (!getImportFileField().getText().isEmpty()) {
			getImportButton().setEnabled(true);
		} else {
			getImportButton().setEnabled(false);
		}
	}
	
	/**
	 * Import the file selected by the end-user.  This
	 * method checks that the file exists and is a text or
	 * CSV file before delegating the import to the
	 * underlying importer.
	 * 
	 * If an error occurs while processing the request, this
	 * method shows an error message box.
	 */
	final void importFile() {
		// Set the Cursor to the Wait cursor
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// The path is read from the field rather than from the last browse result, so whatever the
		// field shows is what gets imported.
		selectedFile = new File(getImportFileField().getText());
		
		if (selectedFile.exists()) {
			// Any other file type gets a warning, and nothing is imported.
			if (FileType.TXT.matchesFile(selectedFile) || FileType.CSV.matchesFile(selectedFile)) {
				
				// This is null if the charset list was empty.
				Charset charset = (Charset) createEncodingComboBox().getSelectedItem();
				TabDelimitedImporter importer = new TabDelimitedImporter(selectedFile, 
						charset, repository, ImportDialog.this);
				
				try {
					// This runs on the calling thread, which is the event dispatch thread when the
					// button fires, so the dialog does not repaint until it returns; the wait
					// cursor signals this.
					importer.performImport();
					// Display message box that import has finished.
					JOptionPane.showMessageDialog(this,
							ImportDialogStrings.getString("IMPORT_COMPLETED_DIALOG_MSG"),
							ImportDialogStrings.getString("IMPORT_COMPLETED_DIALOG_TITLE"),
							JOptionPane.INFORMATION_MESSAGE);
					
					// Refresh the main window with the imported entries.
					MainWindowController controller = this.mainController;
					// The main window is updated only after success, in this order: mark modified,
					// refresh the title, then rebuild the tree.
					controller.repository.setModified(true);
					controller.refreshRepositoryFlag();
					controller.refreshTreeGrouping();
					
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(this, 
							ImportDialogStrings.getString("IMPORT_ERROR_MSG") + ex,
							ImportDialogStrings.getString("ERROR_TITLE"),
							JOptionPane.ERROR_MESSAGE);
				} 
			} else {
				String msg = ImportDialogStrings.getString("SELECT_TEXT_FILE_MSG");
				String title = ImportDialogStrings.getString("WARNING_TITLE");
				JOptionPane.showMessageDialog(this, msg, title ,JOptionPane.WARNING_MESSAGE);
			}
		} else {
			String msg = ImportDialogStrings.getString("SELECT_FILE_MSG");
			String title = ImportDialogStrings.getString("WARNING_TITLE");
			JOptionPane.showMessageDialog(this, msg , title, JOptionPane.WARNING_MESSAGE);
		}
		
		// Reached after each of the three outcomes above.
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Call this method to request the selection of the file
	 * to import.  If the host system is OSX, then the 
	 * macFileDialog will be shown, in all other cases
	 * the fileChooser will be shown.
	 */
	final void chooseFile() {
		int returnVal;
		
		// On macOS the AWT FileDialog gives the native chooser; being modal, setVisible(true)
		// returns only after the user closes it.
		if (SystemUtils.IS_OS_MAC_OSX) {
			getMacFileDialog().setMode(FileDialog.LOAD);
			getMacFileDialog().setTitle(ImportDialogStrings.getString("MAC_DIALOG_TITLE"));
			getMacFileDialog().setVisible(true);
			
			String dirString = getMacFileDialog().getDirectory();
			logger.debug("dirString: {}", dirString);
			String fileString = getMacFileDialog().getFile();
			logger.debug("fileString: {}", fileString);
			
			// A null directory or file name means the user cancelled; the field and selectedFile
			// keep their previous values.
			if (dirString == null || fileString == null) {
				return;
			} else {
				selectedFile = new File(dirString, fileString);
				getImportFileField().setText(selectedFile.getAbsolutePath());
				getImportFileField().setToolTipText(selectedFile.getAbsolutePath());
				getImportButton().setEnabled(true);
			}
		} else {
			returnVal = getFileChooser().showOpenDialog(this); 
			
			if (returnVal == JFileChooser.APPROVE_OPTION) {
		        selectedFile = getFileChooser().getSelectedFile();
		        getImportFileField().setText(selectedFile.getAbsolutePath());
		        getImportFileField().setToolTipText(selectedFile.getAbsolutePath());
		        getImportButton().setEnabled(true);
			} else {
				return;
			}
		}
	}
	
	/**
	 * Clear the import file field.
	 * 
	 * @param ae The triggering <code>ActionEvent</code>.
	 */
	final void onClear(ActionEvent ae) {
		logger.debug(ae);
		// Setting empty text fires removeUpdate, which disables Import; if the field was already
		// empty, no event fires and the button is already disabled.
		getImportFileField().setText("");
	}
	
	/**
	 * Close the <code>ImportDialog</code>.
	 * 
	 * @param ae The triggering <code>ActionEvent</code>.
	 */
	final void onClose(ActionEvent ae) {
		logger.debug(ae);
		
		// Hiding and then disposing releases the native window resources, the same as
		// DISPOSE_ON_CLOSE does when the window's close control is used.
		setVisible(false);
		dispose();
	}
	
	/**
	 * Copies the whole console text; a null owner means no notice is given when another
	 * application later replaces the clipboard.
	 */
	final void copyToClipboard() {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Clipboard clipboard = toolkit.getSystemClipboard();
		StringSelection selection = new StringSelection(getConsoleArea().getText());
		clipboard.setContents(selection, null);
	}
	
	final FileDialog getMacFileDialog() {
		if (macFileDialog == null) {
			macFileDialog = new FileDialog(this);
			macFileDialog.setName("macFileDialog");
			macFileDialog.setFilenameFilter(new FileTypeFilter());
			// The Mac dialog starts in the user's home directory.
			macFileDialog.setDirectory(SystemUtils.USER_HOME);
		}
		
		return macFileDialog;
	}
	
	final JFileChooser getFileChooser() {
		
		if (fileChooser == null) {
				// Any Throwable while building the chooser is logged and not rethrown; the field
				// keeps whatever was assigned before the failure, possibly null, and it is rebuilt
				// on a later call only if it is still null.
				try {
					fileChooser = new JFileChooser();
					fileChooser.setFileView(new SystemFileView());
					fileChooser.setName("fileChoser");
					fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
					// addChoosableFileFilter also makes this the active filter, while the
					// accept-all filter stays available.
					fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
							ImportDialogStrings.getString("FILE_TYPE_DESCRIPTION"),
							FileType.TXT.toString(), 
							FileType.CSV.toString()));
					fileChooser.setPreferredSize(DialogSizes.FILE_CHOOSER_SIZE);
					// A null directory makes JFileChooser open in the user's default directory.
					fileChooser.setCurrentDirectory(null);
				} catch (Throwable e1) {
					logger.error("Error generating GUI", e1);
				}
		}
		
		return fileChooser;
	}
	
	/********************************************************
	 *                                                      *
	 ******************* Log Methods *****************************/

	/**
	 * Append the passed-in message text to the end of the current
	 * log list in the consoleArea, without a trailing newline.
	 * 
	 * @param msg The <code>String</code> message to append
	 *   to the end of this log text area.
	 */
	private void appendText(String msg) {
		// No newline is added, so consecutive calls continue the same console line.
		getConsoleArea().append(msg);
	}
	
	/**
	 * Append the passed-in message line to the end of the current
	 * log list in the consoleArea. 
	 * 
	 * This method also appends a newline at the 
	 * end of the passed message line.
	 * 
	 * @param msg The <code>String</code> message to append
	 *   to the end of this log text area.
	 */
	public final void appendLine(String msg) {
		appendText(msg);
		getConsoleArea().append("\n");
	}
	

	/**
	 * Append the passed-in message line to the end of the current
	 * log list in the consoleArea. 
	 * 
	 * This method also appends a newline at the 
	 * end of the passed message line.
	 * 
	 * This lineAddition receives a level argument which
	 * is applied to the line prefix.
	 * 
	 * @param msg The <code>String</code> message to append
	 *   to the end of this log text area.
	 */
	private void appendLevelLine(String msg, int level) {
		// For example, level 1 with msg "x" appends the WARN_MSG string, then " - x", then a
		// newline.
		String formattedMsg = String.format("%s - %s",  levelPrefix(level), msg);
		appendText(formattedMsg);
		getConsoleArea().append("\n");
	}
	
	private void appendIndentedText(String msg) {
		getConsoleArea().append("\t");
		appendText(msg);
	}

	private void appendIndentedLevelText(String msg, int level) {
		getConsoleArea().append("\t");
		String formattedMsg = String.format("%s - %s",  levelPrefix(level), msg);
		appendText(formattedMsg);
	}
	
	/**
	 * Append the passed-in message line to the end of the current
	 * log list in the consoleArea, indented by a tab character
	 * and followed by a newline.
	 * 
	 * @param msg The <code>String</code> message to append
	 *   to the end of this log text area with an indent.
	 */
	public final void appendIndentedLine(String msg) {
		// For example, msg "abc" appends "\tabc\n".
		getConsoleArea().append("\t");
		appendLine(msg);
	}
	
	/**
	 * Append the passed-in message line to the end of the current
	 * log list in the consoleArea, indented by a tab character
	 * and followed by a newline.
	 * 
	 * This lineAddition receives a level argument which
	 * is applied to the line prefix.
	 * 
	 * @param msg The <code>String</code> message to append
	 *   to the end of this log text area with an indent.
	 */
	public final void appendIndentedLevelLine(String msg, int level) {
		getConsoleArea().append("\t");
		String formattedMsg = String.format("%s - %s",  levelPrefix(level), msg);
		appendLine(formattedMsg);
	}
	
	/**
	 * Returns the String version of the level's message prefix.
	 * 
	 * @param level An <code>int<code> that represents the current
	 *   message level.
	 * 
	 * @return A <code>String</code> prefix representing the passed
	 *   in message prefix.
	 */
	private static String levelPrefix(int level) {
		// Level 0 maps to info, 1 to warning and 2 to error; any other value, including a negative
		// one, gets the NA string.
		String msgString;
		String na = ImportDialogStrings.getString("NA");
		
		switch(level) {
			case 0: msgString = ImportDialogStrings.getString("INFO_MSG");
				break;
			case 1: msgString = ImportDialogStrings.getString("WARN_MSG");
				break;
			case 2: msgString = ImportDialogStrings.getString("ERROR_MSG");
				break;
			default: msgString = ImportDialogStrings.getString("NA");
				break;
		}
		
		return msgString;
	}

}
