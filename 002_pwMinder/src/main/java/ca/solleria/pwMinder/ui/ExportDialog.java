/*
 * Shows a modal Swing dialog that exports the repository held by the main window controller to an
 * HTML, XML or CSV file. Each component is built lazily by its getter, and the options panel
 * assembles them, so exportFile must be set before the panel asks for the file text field. The
 * three format radio buttons share one FormatListener, which rewrites the path's extension and
 * enables only the controls that format uses. The browse button fills the path field from a native
 * FileDialog on Mac OS X or a JFileChooser elsewhere. Export reads the path back from the text
 * field, confirms plain-text output, validates the target, runs the matching exporter and offers
 * to open the result.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.digest.view.SystemFileView;
import ca.solleria.pwMinder.export.HtmlExporter;
import ca.solleria.pwMinder.export.RepositoryExporter;
import ca.solleria.pwMinder.export.XmlExporter;
import ca.solleria.pwMinder.repository.FileType;
import ca.solleria.pwMinder.repository.Repository;
import ca.solleria.pwMinder.resources.ExportDialogStrings;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.basic.BasicFileChooserUI;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;

public final class ExportDialog extends JDialog
{
	private static long serialVersionUID = 1L;

    /**
     * Shared with the inner listener classes, which log every action event they receive at debug
     * level before acting on it.
     */
    static Logger logger = LogManager.getLogger(ExportDialog.class);

    private JRadioButton htmlRadioButton;
    private JRadioButton xmlRadioButton;
    private JRadioButton csvRadioButton;
    /**
     * Makes the three format radio buttons mutually exclusive. It stays null until initFormatGroup
     * runs from getOptionsPanel, and that null check is what keeps the group from being built
     * twice.
     */
    private ButtonGroup formatGroup = null;
    
    private JPanel optionsPanel;
    private JButton cancelButton;
    private JButton exportButton;
    
    
    /**
     * The export code reads these checkbox fields directly rather than through their getters, so
     * they must already exist by then; getOptionsPanel creates all three while the dialog is being
     * constructed.
     */
    JCheckBox plainTextCheckBox;
    JCheckBox expandedHtmlCheckBox;
    JCheckBox groupCheckBox;
    
    /**
     * Only the CSV export reads the selected charset, and FormatListener enables this box only
     * while CSV is the chosen format.
     */
    private JComboBox<Charset> characterEncodingComboBox;
    
    private JLabel fileLabel;
    private JLabel exportFormatLabel;
    private JLabel characterEncodingLabel;
    
    private JButton browseButton;
    
    private EnhancedJTextField fileTextField;
    
    /**
     * Both pickers are created on first use by createFileChooser and createFileDialog and then
     * reused, so a second browse reopens the same instance with its earlier state.
     */
    JFileChooser exportFileChooser = null;
    private FileDialog exportFileDialog = null;
    
    /**
     * dataSet is the repository handed to every exporter. exportFile is the current target: the
     * format listener and the export action rebuild it from the text field, and browse rebuilds it
     * from the picker.
     */
    Repository dataSet = null;
    File exportFile = null;
    
    /**
     * This is created during field initialisation, which runs before the constructor body, so the
     * radio button getters can attach it when the panel builds them.
     */
    private FormatListener formatListener = new FormatListener();
    
    /**
     * Takes the repository from the controller and sets a default target: the repository name with
     * the HTML extension, in the platform's default directory. HTML is the format selected at
     * start.
     */
    public ExportDialog(MainWindow frame, MainWindowController manager)
    {
    	super(frame);
    	
    	final ExportDialog dialog = this;
        
        this.dataSet = manager.repository;
        // This must happen before getOptionsPanel runs, because getFileTextField reads
        // exportFile's absolute path when it first creates the field; a null exportFile there
        // would throw.
        this.exportFile = new File(FileSystemView.getFileSystemView().getDefaultDirectory(),
                FileType.HTML.addExtension(this.dataSet.getName()));
        
        try
        {
            dialog.setName("ExportDialog");
            dialog.setTitle(ExportDialogStrings.getString("DIALOG_TITLE"));
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialog.setModalityType(ModalityType.APPLICATION_MODAL);
            dialog.setIconImage(Icons.getExportIconImage());
            // One column and two rows: the options panel on top and, after an unrelated gap, a row
            // that holds the two buttons.
            MigLayout thisLayout = new MigLayout("insets dialog, fillx, filly", "[grow, fill]", "[grow, fill]unrelated[]");
            dialog.getContentPane().setLayout(thisLayout);
            {
                dialog.getContentPane().add(dialog.getOptionsPanel(), "cell 0 0, growy 0, aligny top");
                {
                    // Both buttons go into cell 0 1. MigLayout's cancel and ok tags let it arrange
                    // them in the platform's usual button order rather than in the order they are
                    // added.
                    dialog.getContentPane().add(dialog.getCancelButton(), "cell 0 1, grow 0 0, tag cancel");
                }
                {
                    dialog.getContentPane().add(dialog.getExportButton(), "cell 0 1, grow 0 0, tag ok");
                }
            }
            dialog.pack();
            dialog.setLocationRelativeTo(null);
            // Taken after pack, so the minimum equals the laid-out preferred size. The user can
            // enlarge the dialog but not shrink it below its first layout.
            dialog.setMinimumSize(dialog.getPreferredSize());
            // Pressing Enter anywhere in the dialog triggers the export action.
            dialog.getRootPane().setDefaultButton(dialog.getExportButton());
        }
        
        catch(Exception e)
        {
            // A setup failure is only logged, and the constructor returns normally, so the caller
            // may receive a dialog that is only partly built.
            logger.error("Error setting up GUI", e);
        }
    }	

    
    /**
     * Repeats the constructor's setup steps on this instance. The same ordering rule applies:
     * exportFile must be non-null before getOptionsPanel creates the text field.
     */
    private void setUpGui()
    {
        
        try 
        {
            setName("ExportDialog");
            setTitle(ExportDialogStrings.getString("DIALOG_TITLE"));
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setModalityType(ModalityType.APPLICATION_MODAL);
            setIconImage(Icons.getExportIconImage());
            MigLayout thisLayout = new MigLayout("insets dialog, fillx, filly", "[grow, fill]", "[grow, fill]unrelated[]");
            getContentPane().setLayout(thisLayout);
            {
                getContentPane().add(getOptionsPanel(), "cell 0 0, growy 0, aligny top");
                {
                    getContentPane().add(getCancelButton(), "cell 0 1, grow 0 0, tag cancel");
                }
                {
                    getContentPane().add(getExportButton(), "cell 0 1, grow 0 0, tag ok");
                }
            }
            pack();
            setLocationRelativeTo(null);
            setMinimumSize(getPreferredSize());
            getRootPane().setDefaultButton(getExportButton());
        } 
        
        catch(Exception e)
        {
            logger.error("Error setting up GUI", e);
        }
    }
	
    /**
     * Builds the panel on the first call and returns the cached one after that, so the constructor
     * and setUpGui would both add the same panel instance.
     */
    private JPanel getOptionsPanel()
    {
        if(this.optionsPanel == null)
        {
            optionsPanel = new JPanel();
            optionsPanel.setName("optionsDialog");
            // Runs before any radio button is added, so HTML is already selected when the panel
            // first appears. setSelected fires no ActionEvent, so FormatListener does not run
            // here. The starting states set in the getters (expanded HTML enabled, charset
            // disabled) are therefore what match the HTML default.
            initFormatGroup();
            {
                // Five columns, with a 50-pixel gap before the format label column. Rows 0 to 2
                // hold the checkboxes and radio buttons; a 20-pixel gap then separates the file
                // row (3) from the encoding row (4).
                MigLayout thisLayout = new MigLayout("fillx", "[grow 0][]50[grow 0][grow 0][grow 0]", "[][][]20[][]");
                optionsPanel.setLayout(thisLayout);
                {
                    optionsPanel.setBorder(DesktopUtils.createTitledBorder(ExportDialogStrings.getString("PANEL_TITLE")));
                }
                {
                    // Each checkbox spans columns 0 and 1 in rows 0 to 2, beside the radio buttons
                    // stacked in column 3.
                    optionsPanel.add(getPlainTextCheckBox(), "cell 0 0 2, growx 0");
                }
                {
                    optionsPanel.add(getGroupCheckBox(), "cell 0 1 2, growx 0");
                }
                {
                    optionsPanel.add(getExpandedHtmlCheckBox(), "cell 0 2 2, growx 0");
                }
                {
                    // Row 3 puts the label in column 0, the text field across columns 1 to 3, and
                    // browse in column 4. In row 4 the encoding label and the combo share the
                    // two-column cell 0 4, and the combo is widened to its preferred size plus 10.
                    optionsPanel.add(getFileLabel(), "cell 0 3, alignx right, growx 0");
                    optionsPanel.add(getEncodingLabel(), "cell 0 4 2, gap rel, growx 0");
                    optionsPanel.add(getCharsetComboBox(), "cell 0 4 2, width n:pref+10:pref+10, align right");
                    optionsPanel.add(getFileTextField(), "cell 1 3 3 1, growx 100");
                }
                {
                    // The format label sits at column 2, row 0, level with the first radio button,
                    // and the three buttons stack in column 3.
                    optionsPanel.add(getExportFormatLabel(), "cell 2 0, alignx right");
                    optionsPanel.add(getHtmlRadioButton(), "cell 3 0");
                    optionsPanel.add(getXmlRadioButton(), "cell 3 1");
                    optionsPanel.add(getCsvRadioButton(), "cell 3 2");
                }
                optionsPanel.add(getBrowseButton(), "cell 4 3, grow 0 0");
            }
        }
        return optionsPanel;
    }
    
    /**
     * Starts unchecked. While it is checked, confirmPlainText asks for confirmation on every
     * export, and its state is passed to the XML, HTML and CSV exporters.
     */
    final JCheckBox getPlainTextCheckBox()
    {
        if(plainTextCheckBox == null)
        {
            plainTextCheckBox = new JCheckBox();
            plainTextCheckBox.setText(ExportDialogStrings.getString("PLAIN_TEST_CHECKBOX"));
            plainTextCheckBox.setName("plainTextCheckBox");
        }
        return plainTextCheckBox;
    }
    
    /**
     * Starts selected. Its state is passed to every exporter and, for HTML, also to HtmlExporter.
     */
    private JCheckBox getGroupCheckBox()
    {
        if(groupCheckBox == null)
        {
            groupCheckBox = new JCheckBox();
            groupCheckBox.setText(ExportDialogStrings.getString("GROUP_CHECKBOX"));
            groupCheckBox.setName("groupCheckBox");
            groupCheckBox.setSelected(true);
        }
        return groupCheckBox;
    }
    
    /**
     * Starts enabled, to match HTML as the first format; FormatListener disables it for XML and
     * CSV. Only the HTML export reads it.
     */
    final JCheckBox getExpandedHtmlCheckBox()
    {
        if(expandedHtmlCheckBox == null)
        {
            expandedHtmlCheckBox = new JCheckBox();
            expandedHtmlCheckBox.setText(ExportDialogStrings.getString("EXPANDED_HTML_CHECKBOX"));
            expandedHtmlCheckBox.setName("expandedHtmlCheckBox");
        }
        return expandedHtmlCheckBox;
    }
    
    private JLabel getExportFormatLabel()
    {
        if(exportFormatLabel == null)
        {
            exportFormatLabel = new JLabel();
            exportFormatLabel.setText(ExportDialogStrings.getString("EXPORT_FORMAT_LABEL"));
            exportFormatLabel.setName("exportFormatLabel");
        }
        return exportFormatLabel;
    }
    
    /**
     * Each radio getter attaches the shared formatListener only when it creates the button, so the
     * repeated getter calls made elsewhere add no duplicate listeners.
     */
    final JRadioButton getHtmlRadioButton()
    {
        if(htmlRadioButton == null)
        {
            htmlRadioButton = new JRadioButton();
            htmlRadioButton.setText(ExportDialogStrings.getString("HTML_RADIO_BUTTON"));
            htmlRadioButton.setName("htmlRadioButton");
            htmlRadioButton.addActionListener(this.formatListener);
        }
        return htmlRadioButton;
    }
    
    final JRadioButton getXmlRadioButton()
    {
        if(xmlRadioButton == null)
        {
            xmlRadioButton = new JRadioButton();
            xmlRadioButton.setText(ExportDialogStrings.getString("XML_RADIO_BUTTON"));
            xmlRadioButton.setName("xmlRadioButton");
            xmlRadioButton.addActionListener(this.formatListener);
        }
        return xmlRadioButton;
    }
    
    final JRadioButton getCsvRadioButton()
    {
        if(csvRadioButton == null)
        {
            csvRadioButton = new JRadioButton();
            csvRadioButton.setText(ExportDialogStrings.getString("CVS_RADIO_BUTTON"));
            csvRadioButton.setName("csvRadioButton");
            csvRadioButton.addActionListener(this.formatListener);
        }
        return csvRadioButton;
    }
    
    /**
     * Selecting HTML before adding it to the group makes it the group's initial selection once the
     * group is built.
     */
    private void initFormatGroup()
    {
        if(formatGroup == null)
        {
            formatGroup = new ButtonGroup();
            getHtmlRadioButton().setSelected(true);
            {
                formatGroup.add(getHtmlRadioButton());
            }
            {
                formatGroup.add(getXmlRadioButton());
            }
            {
                formatGroup.add(getCsvRadioButton());
            }
        }
    }
    
    private JLabel getEncodingLabel()
    {
        if(characterEncodingLabel == null)
        {
            characterEncodingLabel = new JLabel();
            characterEncodingLabel.setText(ExportDialogStrings.getString("CHARACTER_ENCODING_LABEL"));
            characterEncodingLabel.setName("characterEncodingLabel");
        }
        return characterEncodingLabel;
    }
    
    /**
     * DefaultComboBoxModel built from an array selects its first element, so the combo has a
     * selection as soon as CSV enables it. It starts disabled because HTML is the starting format.
     */
    final JComboBox<Charset> getCharsetComboBox()
    {
        if(characterEncodingComboBox == null)
        {
            ComboBoxModel<Charset> charsetsComboBoxModel = new DefaultComboBoxModel<Charset>(DesktopUtils.getSupportedCharsets());
            characterEncodingComboBox = new JComboBox<Charset>();
            characterEncodingComboBox.setModel(charsetsComboBoxModel);
            characterEncodingComboBox.setName("characterEncodingComboBox");
            characterEncodingComboBox.setEnabled(false);
            characterEncodingComboBox.setToolTipText(ExportDialogStrings.getString("CHARACTER_ENCODING_COMBOBOX_TOOLTIP"));
        }
        return characterEncodingComboBox;
    }
    
    private JLabel getFileLabel()
    {
        if(fileLabel == null)
        {
            fileLabel = new JLabel();
            fileLabel.setText(ExportDialogStrings.getString("FILE_LABEL"));
            fileLabel.setName("fileLabel");
        }
        return fileLabel;
    }
	
    /**
     * Starts with exportFile's absolute path and is editable. A typed path is what the export
     * action and the format listener read back, so an edit here overrides any earlier browse.
     */
    final EnhancedJTextField getFileTextField()
    {
    	if(fileTextField == null)
    	{
    		fileTextField = new EnhancedJTextField(-1, true, true);
    		fileTextField.setName("fileTextField");
    		fileTextField.setBackground(ThemeColors.getInputBackground());
    		fileTextField.setText(exportFile.getAbsolutePath());
    		fileTextField.setEditable(true);
    	}
    	return fileTextField;
    }
	
    /**
     * Opens a save picker for the current format and writes the chosen path, with the format's
     * extension forced onto it, into the text field. It does not export anything.
     */
    private JButton getBrowseButton()
    {
        if(browseButton == null)
        {
            browseButton = new JButton();
            browseButton.setText(ExportDialogStrings.getString("BROWSE_BUTTON"));
            browseButton.setName("browseButton");
            browseButton.addActionListener(new ActionListener() 
            {
                @Override
                public final void actionPerformed(ActionEvent ae)
                {
                    logger.debug(ae);
                    
                    final ExportDialog owner = ExportDialog.this;
                                        
                    FileFilter defaultFilter;
                    // Defaults to HTML's extension. If no radio button were selected, the
                    // accept-all filter is used, yet HTML's extension would still be the one
                    // enforced.
                    String extension = FileType.HTML.toString();
                    
                    if(owner.getHtmlRadioButton().isSelected())
                    {
                        // The HTML filter accepts both the HTML and HTM extensions, but a file
                        // picked without HTML's own extension still has HTML's extension applied
                        // below.
                        String description = String.format("%s (%s, %s)", FileType.HTML.getDescription(),
                           FileType.HTML.getFilterPattern(), FileType.HTM.getFilterPattern());
                        
                        defaultFilter = new FileNameExtensionFilter(description,
                                FileType.HTML.toString(), FileType.HTM.toString());
                        extension = FileType.HTML.toString();
                    }
                    else if(owner.getXmlRadioButton().isSelected())
                    {
                        defaultFilter = new FileNameExtensionFilter(FileType.XML.getDescription(), FileType.XML.toString());
                        extension = FileType.XML.toString();
                    }
                    else if(owner.getCsvRadioButton().isSelected())
                    {
                        defaultFilter = new FileNameExtensionFilter(FileType.CSV.getDescription(), FileType.CSV.toString());
                        extension = FileType.CSV.toString();
                    }
                    else
                    {
                        defaultFilter = new BasicFileChooserUI(owner.exportFileChooser).getAcceptAllFileFilter(owner.exportFileChooser);
                    }
                   
                    /* On Mac OS X the native FileDialog is used, elsewhere a JFileChooser. */
                    
                    if(SystemUtils.IS_OS_MAC_OSX == true)
                    {
                        // Every createFileDialog call returns the same FileDialog, so these calls
                        // configure one dialog. It opens in the current target's directory with
                        // its name filled in, and setVisible(true) blocks until the modal dialog
                        // closes.
                        owner.createFileDialog().setFilenameFilter(owner.new ExtensionFilter(extension));
                        owner.createFileDialog().setDirectory(owner.exportFile.getParent());
                        owner.createFileDialog().setFile(owner.exportFile.getName());
                        owner.createFileDialog().setVisible(true);
                        
                        String dirString = owner.createFileDialog().getDirectory();
                        String fileString = owner.createFileDialog().getFile();
                        // getFile returns null when the user cancels, which leaves exportFile and
                        // the text field unchanged.
                        if (fileString != null)
                        {
                            owner.exportFile = new File(dirString, fileString);
                            
                            // FilenameUtils.getExtension returns the text after the last dot, or
                            // an empty string if there is none. A picked name "backup" therefore
                            // yields "", which never matches, so DesktopUtils.withExtension
                            // applies the format's extension.
                            if(FilenameUtils.getExtension(owner.exportFile.getName()).equalsIgnoreCase(extension) == false)
                            {
                                owner.exportFile = DesktopUtils.withExtension(owner.exportFile, extension, false);
                            }
                            
                            logger.debug("File selected: {}", owner.exportFile.getAbsolutePath());
                            // The text field must be updated, because the export action takes the
                            // path from the field, not from exportFile.
                            owner.getFileTextField().setText(owner.exportFile.getAbsolutePath());
                        }
                    }
                    else 
                    {
                        // Clears filters left over from an earlier browse in another format before
                        // this format's filter is installed.
                        owner.createFileChooser().resetChoosableFileFilters();
                        owner.createFileChooser().setFileFilter(defaultFilter);
                        
                        // Preselects the current target, so the chooser opens in its directory
                        // with its name already entered.
                        owner.createFileChooser().setSelectedFile(owner.exportFile);
                        // The call blocks until the chooser closes. Any result other than
                        // APPROVE_OPTION, such as cancel or an error, leaves exportFile and the
                        // field untouched.
                        int returnVal = owner.exportFileChooser.showSaveDialog(owner);
                        if (returnVal == JFileChooser.APPROVE_OPTION) 
                        {
                            owner.exportFile = owner.createFileChooser().getSelectedFile();
                            
                            // The comparison ignores case here too, as in the Mac branch.
                            if(FilenameUtils.getExtension(owner.exportFile.getName()).equalsIgnoreCase(extension) == false)
                                    {
                                        owner.exportFile = DesktopUtils.withExtension(owner.exportFile, extension, false);
                                    }
                            
                            logger.debug("File selected: {}", owner.exportFile.getAbsolutePath());
                            owner.getFileTextField().setText(owner.exportFile.getAbsolutePath());
                        }
                    }
                }    
            });
        }
        return browseButton;
    }
    
    /**
     * Closes the dialog without exporting. Setting it invisible and then disposing it matches what
     * DISPOSE_ON_CLOSE does for the window's close box.
     */
    private JButton getCancelButton()
    {
        if(cancelButton == null)
        {
            cancelButton = new JButton();
            cancelButton.setText(ExportDialogStrings.getString("CANCEL_BUTTON"));
            cancelButton.setName("cancelButton");
            cancelButton.addActionListener(new ActionListener() 
            {
                @Override
                public final void actionPerformed(ActionEvent ae)
                {
                    logger.debug(ae);
                    ExportDialog.this.setVisible(false);
                    ExportDialog.this.dispose();
                }    
            });
        }
        return cancelButton;
    }
    
    /**
     * Export runs in this order: plain-text confirmation, file validation, the export in the
     * selected format, then an offer to open the file. Each step runs only if the one before it
     * succeeded.
     */
    private JButton getExportButton()
    {
        if(exportButton == null)
        {
            exportButton = new JButton();
            exportButton.setText(ExportDialogStrings.getString("EXPORT_BUTTON"));
            exportButton.setName("exportButton");
            exportButton.addActionListener(new ActionListener() 
            {
                @Override
                public final void actionPerformed(ActionEvent ae)
                {
                    logger.debug(ae);
                    
                    ExportDialog owner = ExportDialog.this;
                    
                    // The text field is the source of truth at export time, so a path typed by
                    // hand replaces whatever browse last chose.
                    owner.exportFile = new File(owner.getFileTextField().getText());
                    
                    // Asked before validation, so a declined plain-text export raises no file or
                    // overwrite prompts.
                    boolean exportData = owner.confirmPlainText();
                    
                    boolean validFile = false;
                    
                    if(exportData == true)
                    {
                        validFile = owner.validateExportFile();
                    }

                    if(exportData == true && validFile == true)
                    {
                        if(owner.getXmlRadioButton().isSelected())
                        {
                            // XmlExporter receives the group and plain-text choices and the target
                            // file. createDocument runs before write, and a failure in either one
                            // is reported below.
                            XmlExporter xml = new XmlExporter(owner.dataSet, owner.exportFile,
                                    owner.groupCheckBox.isSelected(), owner.plainTextCheckBox.isSelected());
                            
                            try
                            {
                                xml.createDocument();
                                xml.write();
                            }
                            
                            catch(Exception e)
                            {
                                logger.error("Error generating xml export file.", e);
                                JOptionPane.showMessageDialog(owner, 
                                        String.format(ExportDialogStrings.getString("EXPORT_ERROR_MESSAGE"), e.getMessage()),
                                        ExportDialogStrings.getString("EXPORT_ERROR_TITLE"),
                                        JOptionPane.ERROR_MESSAGE);
                                
                                // Returning here skips the success prompt, so a failed export
                                // never offers to open the file.
                                return;
                            }
                        }
                        else if(owner.getHtmlRadioButton().isSelected())
                        {
                            try
                            {
                                // HTML is built in two stages: XmlExporter only builds the JDOM
                                // Document, which is not written here, and HtmlExporter turns that
                                // Document into the file. Plain text affects only the first stage,
                                // expanded HTML only the second, and grouping both.
                                XmlExporter xmlExporter = new XmlExporter(owner.dataSet, owner.exportFile,
                                        owner.groupCheckBox.isSelected(), owner.plainTextCheckBox.isSelected());
                                Document exportDocument = xmlExporter.createDocument();
                                
                                HtmlExporter htmlExporter = new HtmlExporter(owner.exportFile, 
                                        exportDocument, owner.groupCheckBox.isSelected(),
                                        owner.expandedHtmlCheckBox.isSelected());
                                htmlExporter.export();
                            }
                            
                            catch(Exception e)
                            {
                                logger.error("Error generating html export file.", e);
                                JOptionPane.showMessageDialog(owner, 
                                        String.format(ExportDialogStrings.getString("EXPORT_ERROR_MESSAGE"), e.getMessage()),
                                        ExportDialogStrings.getString("EXPORT_ERROR_TITLE"),
                                        JOptionPane.ERROR_MESSAGE);
                                
                                return;
                            }
                        }
                        else if(owner.getCsvRadioButton().isSelected())
                        {
                            // CSV is the only format that uses the selected Charset; it comes from
                            // the combo even though other formats leave the combo disabled.
                            Charset selectedCharset = (Charset) owner.getCharsetComboBox().getSelectedItem();
                            logger.debug("Selected Charset: {}", selectedCharset.name());
                            
                            RepositoryExporter csv = new RepositoryExporter(owner.dataSet, owner.exportFile,
                                    owner.groupCheckBox.isSelected(), owner.plainTextCheckBox.isSelected(),
                                    selectedCharset);
                            
                            try
                            {
                                csv.export();
                            }
                            
                            catch(Exception e)
                            {
                                logger.error("Error generating csv export file.", e);
                                JOptionPane.showMessageDialog(owner, 
                                        String.format(ExportDialogStrings.getString("EXPORT_ERROR_MESSAGE"), e.getMessage()),
                                        ExportDialogStrings.getString("EXPORT_ERROR_TITLE"),
                                        JOptionPane.ERROR_MESSAGE);
                                
                                return;
                            }
                        }
                        
                        // Yes opens the file in the desktop's default application. Nothing
                        // disposes the dialog after a successful export, so it stays open
                        // whichever answer is given.
                        int response = JOptionPane.showConfirmDialog(owner, 
                                String.format(ExportDialogStrings.getString("EXPORT_SUCCESS_MESSAGE"),
                                        owner.exportFile.getAbsolutePath()),
                                ExportDialogStrings.getString("EXPORT_COMPLETE_TITLE"), 
                                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                                
                        if(response == JOptionPane.YES_OPTION)
                        {
                            try
                            {
                                owner.openExportedFile();
                            }
                            
                            catch(Exception e)
                            {
                                logger.error("Error opening export file.", e);
                                // A failure to open the file only shows an error; the exported
                                // file is already written at this point.
                                JOptionPane.showMessageDialog(owner, 
                                        String.format(ExportDialogStrings.getString("ERROR_OPENING_FILE_MESSAGE"),
                                                e.getMessage()), 
                                        ExportDialogStrings.getString("ERROR_TITLE"), 
                                        JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                        }
                    }   
                }    
            });
        }
        return exportButton;
    }
    
    /**
     * FILES_ONLY means a directory can never be approved as the target. The preferred size is
     * fixed at 800 by 400 pixels.
     */
    final JFileChooser createFileChooser()
    {
        if(exportFileChooser == null)
        {
            exportFileChooser = new JFileChooser();
            exportFileChooser.setFileView(new SystemFileView());
            exportFileChooser.setName("exportFileChooser");
            exportFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            exportFileChooser.setPreferredSize(new Dimension(800, 400));
        }
        return exportFileChooser;
    }
    
    /**
     * Owned by this dialog and set to SAVE mode; it is used only on Mac OS X.
     */
    final FileDialog createFileDialog()
    {
        if(exportFileDialog == null)
        {
            exportFileDialog = new FileDialog(this);
            exportFileDialog.setName("exportFileChooser");
            exportFileDialog.setMode(FileDialog.SAVE);
            exportFileDialog.setTitle(ExportDialogStrings.getString("FILE_CHOOSER_TITLE"));
        }
        return exportFileDialog;
    }
    
    /**
     * Runs the same picker flow as the browse button: it picks a filter and extension from the
     * selected format, shows the native or Swing picker, applies the extension if it is missing,
     * and writes the result into the text field.
     */
    final void chooseExportFile()
    {
        FileFilter defaultFilter;
        String extension = FileType.HTML.toString();
        
        if(getHtmlRadioButton().isSelected())
        {
            String description = String.format("%s (%s, %s)", FileType.HTML.getDescription(),
               FileType.HTML.getFilterPattern(), FileType.HTM.getFilterPattern());
            
            defaultFilter = new FileNameExtensionFilter(description,
                    FileType.HTML.toString(), FileType.HTM.toString());
            extension = FileType.HTML.toString();
        }
        else if(getXmlRadioButton().isSelected())
        {
            defaultFilter = new FileNameExtensionFilter(FileType.XML.getDescription(), FileType.XML.toString());
            extension = FileType.XML.toString();
        }
        else if(getCsvRadioButton().isSelected())
        {
            defaultFilter = new FileNameExtensionFilter(FileType.CSV.getDescription(), FileType.CSV.toString());
            extension = FileType.CSV.toString();
        }
        else
        {
            defaultFilter = new BasicFileChooserUI(this.exportFileChooser).getAcceptAllFileFilter(this.exportFileChooser);
        }
       
        /* On Mac OS X the native FileDialog is used, elsewhere a JFileChooser. */
        
        if(SystemUtils.IS_OS_MAC_OSX == true)
        {
            createFileDialog().setFilenameFilter(new ExtensionFilter(extension));
            createFileDialog().setDirectory(this.exportFile.getParent());
            createFileDialog().setFile(this.exportFile.getName());
            createFileDialog().setVisible(true);
            
            String dirString = createFileDialog().getDirectory();
            String fileString = createFileDialog().getFile();
            if (fileString != null)
            {
                this.exportFile = new File(dirString, fileString);
                
                // A bare name such as "notes" has the empty extension, so the selected format's
                // extension is applied.
                if(FilenameUtils.getExtension(this.exportFile.getName()).equalsIgnoreCase(extension) == false)
                {
                   this.exportFile = DesktopUtils.withExtension(this.exportFile, extension, false);
                }
                
                logger.debug("File selected: {}", this.exportFile.getAbsolutePath());
                getFileTextField().setText(this.exportFile.getAbsolutePath());
            }
        }
        else 
        {
            createFileChooser().resetChoosableFileFilters();
            createFileChooser().setFileFilter(defaultFilter);
            
            createFileChooser().setSelectedFile(this.exportFile);
            // Blocks until the chooser closes; exportFile changes only when the user approves a
            // file.
            int returnVal = this.exportFileChooser.showSaveDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) 
            {
                this.exportFile = createFileChooser().getSelectedFile();
                
                if(FilenameUtils.getExtension(this.exportFile.getName()).equals(extension) == false)
                        {
                            this.exportFile = DesktopUtils.withExtension(this.exportFile, extension, false);
                        }
                
                logger.debug("File selected: {}", this.exportFile.getAbsolutePath());
                getFileTextField().setText(this.exportFile.getAbsolutePath());
            }
        }
    }
    
    /**
     * Returns true only if the path has a name, its parent directory exists or can be created, and
     * either the file is new or the user agrees to overwrite it and it is writable. Each failing
     * check shows its own warning first.
     */
    final boolean validateExportFile()
    {
        // This local boolean shares its name with the File field, so in this method the file
        // itself is reached only as this.exportFile.
        boolean exportFile = false;
        
        // An empty text field gives new File(""), whose name is "" with length 0, so control goes
        // to the file-not-selected warning.
        if(this.exportFile != null && this.exportFile.getName().length() > 0)
        {
            exportFile = true;
            
            try
            {
                // For a bare name such as "out.csv", getParent() is null. new File((String) null)
                // then throws NullPointerException, which the catch below reports as an invalid
                // file. A missing parent directory is created; if that fails, the file is invalid too.
                File exportDir = new File(this.exportFile.getParent());
                // exists is checked first, so an existing directory never reaches mkdirs. mkdirs
                // creates the whole missing chain, and a false result means the directory could
                // not be made.
                if(exportDir.exists() == false && exportDir.mkdirs() == false)
                {
                    JOptionPane.showMessageDialog(this,
                            ExportDialogStrings.getString("INVALID_FILE_MESSAGE"),
                            ExportDialogStrings.getString("INVALID_FILE_TITLE"),
                            JOptionPane.WARNING_MESSAGE);
                    return false;
                }                    
            }

            catch(NullPointerException e)
            {
                JOptionPane.showMessageDialog(this,
                        ExportDialogStrings.getString("INVALID_FILE_MESSAGE"),
                        ExportDialogStrings.getString("INVALID_FILE_TITLE"),
                        JOptionPane.WARNING_MESSAGE);
                
                return false;
            }

            // Only an existing file needs overwrite consent. A new file in a valid directory
            // passes with exportFile still true from the check above.
            if(this.exportFile.exists() == true)
            {
                int response = JOptionPane.showConfirmDialog(this, 
                        ExportDialogStrings.getString("FILE_EXISTS_CONFIRMATION"),
                        ExportDialogStrings.getString("CONFIRM_TITLE"), 
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                if(response == JOptionPane.YES_OPTION)
                {
                    exportFile = true;
                }
                else
                {
                    exportFile = false;
                }

                // Writability is checked after the prompt, so an existing read-only file fails
                // even if the user agreed to overwrite it.
                if(this.exportFile.canWrite() == false)
                {
                    JOptionPane.showMessageDialog(this, 
                            String.format(ExportDialogStrings.getString("FILE_NOT_WRITABLE_MESSAGE"),
                                    this.exportFile.getAbsolutePath()),
                                ExportDialogStrings.getString("FILE_NOT_WRITABLE_TITLE"),
                            JOptionPane.WARNING_MESSAGE);
                    exportFile = false;
                }
            }
        }
        else
        {
            JOptionPane.showMessageDialog(this,
                        ExportDialogStrings.getString("FILE_NOT_SELECTED_MESSAGE"),
                        ExportDialogStrings.getString("FILE_NOT_SELECTED_TITLE"),
                        JOptionPane.WARNING_MESSAGE);
            
            exportFile = false;
        }
        
        return exportFile;
    }
    
    /**
     * With the checkbox clear this returns true without asking. With it checked, only a Yes answer
     * returns true; No or closing the prompt returns false.
     */
    private boolean confirmPlainText()
    {
        boolean exportData = false;
        
        if(getPlainTextCheckBox().isSelected())
        {
            int response = JOptionPane.showConfirmDialog(this, 
                    ExportDialogStrings.getString("PLAIN_TEXT_CONFIRMATION"), 
                    ExportDialogStrings.getString("CONFIRM_TITLE"), 
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if(response == JOptionPane.YES_OPTION)
            {
                exportData = true;
            }
        }
        else
        {
            exportData = true;
        }

        return exportData;
    }
    
    /* First asks for confirmation of a plain text export, then validates
     * the export file, and then exports the file in the selected format.
     * 
     * Once the export has completed, offers to open the file in a
     * native application.
     */
    
    final void exportFile()
    {
        // The field's current text replaces exportFile, so a hand-typed path takes effect in the
        // checks and export that follow.
        this.exportFile = new File(getFileTextField().getText());
        
        boolean exportData = this.confirmPlainText();
        
        boolean validFile = false;
        
        if(exportData == true)
        {
            validFile = this.validateExportFile();
        }

        if(exportData == true && validFile == true)
        {
            if(this.getXmlRadioButton().isSelected())
            {
                XmlExporter xml = new XmlExporter(this.dataSet, this.exportFile,
                        this.groupCheckBox.isSelected(), this.plainTextCheckBox.isSelected());
                
                try
                {
                    xml.createDocument();
                    xml.write();
                }
                
                catch(Exception e)
                {
                    logger.error("Error generating xml export file.", e);
                    JOptionPane.showMessageDialog(this, 
                            String.format(ExportDialogStrings.getString("EXPORT_ERROR_MESSAGE"), e.getMessage()),
                            ExportDialogStrings.getString("EXPORT_ERROR_TITLE"),
                            JOptionPane.ERROR_MESSAGE);
                    
                    return;
                }
            }
            else if(this.getHtmlRadioButton().isSelected())
            {
                try
                {
                    XmlExporter xmlExporter = new XmlExporter(this.dataSet, this.exportFile,
                            this.groupCheckBox.isSelected(), this.plainTextCheckBox.isSelected());
                    // The same two stages as the button's HTML branch: the XML document is built
                    // in memory, and HtmlExporter writes the file.
                    Document exportDocument = xmlExporter.createDocument();
                    
                    HtmlExporter htmlExporter = new HtmlExporter(this.exportFile, 
                            exportDocument, this.groupCheckBox.isSelected(),
                            this.expandedHtmlCheckBox.isSelected());
                    htmlExporter.export();
                }
                
                catch(Exception e)
                {
                    logger.error("Error generating html export file.", e);
                    JOptionPane.showMessageDialog(this, 
                            String.format(ExportDialogStrings.getString("EXPORT_ERROR_MESSAGE"), e.getMessage()),
                            ExportDialogStrings.getString("EXPORT_ERROR_TITLE"),
                            JOptionPane.ERROR_MESSAGE);
                    
                    return;
                }
            }
            else if(this.getCsvRadioButton().isSelected())
            {
                // The combo's model selects its first charset when it is built, so a charset is
                // present unless that model is empty.
                Charset selectedCharset = (Charset) this.getCharsetComboBox().getSelectedItem();
                logger.debug("Selected Charset: {}", selectedCharset.name());
                
                RepositoryExporter csv = new RepositoryExporter(this.dataSet, this.exportFile,
                        this.groupCheckBox.isSelected(), this.plainTextCheckBox.isSelected(),
                        selectedCharset);
                
                try
                {
                    csv.export();
                }
                
                catch(Exception e)
                {
                    logger.error("Error generating csv export file.", e);
                    JOptionPane.showMessageDialog(this, 
                            String.format(ExportDialogStrings.getString("EXPORT_ERROR_MESSAGE"), e.getMessage()),
                            ExportDialogStrings.getString("EXPORT_ERROR_TITLE"),
                            JOptionPane.ERROR_MESSAGE);
                    
                    return;
                }
            }
            
            int response = JOptionPane.showConfirmDialog(this, 
                    String.format(ExportDialogStrings.getString("EXPORT_SUCCESS_MESSAGE"),
                            this.exportFile.getAbsolutePath()),
                    ExportDialogStrings.getString("EXPORT_COMPLETE_TITLE"), 
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    
            if(response == JOptionPane.YES_OPTION)
            {
                try
                {
                    this.openExportedFile();
                }
                
                catch(Exception e)
                {
                    logger.error("Error opening export file.", e);
                    JOptionPane.showMessageDialog(this, 
                            String.format(ExportDialogStrings.getString("ERROR_OPENING_FILE_MESSAGE"),
                                    e.getMessage()), 
                                    ExportDialogStrings.getString("ERROR_TITLE"), 
                                    JOptionPane.ERROR_MESSAGE);
                }
            }
        }   
    }
    
    /**
     * Opens the file with its default desktop application. If opening is unsupported, it throws
     * PwMinderException; Desktop.open itself may throw IOException, for example when no
     * application is associated with the file. Both callers catch these and show an error.
     */
    private void openExportedFile() throws PwMinderException, IOException
    {
        Desktop desktop = Desktop.getDesktop();
        if(Desktop.isDesktopSupported() == true && 
                desktop.isSupported(Desktop.Action.OPEN) == true)
        {
            desktop.open(this.exportFile);
        }
        else
        {
            throw new PwMinderException("Automatically opening files is not support.");
        }
    }
    
    /**
     * Runs when a format radio button fires. It first copies the text field into exportFile so
     * typed edits survive, then enables only the controls the chosen format uses, swaps the path's
     * extension through FileType.replaceExtension, and writes the new path back into the field.
     */
    final class FormatListener implements ActionListener
    {
        
        private ExportDialog owner;
        
        FormatListener()
        {
            this.owner = ExportDialog.this;
        }
        
        @Override
        public final void actionPerformed(ActionEvent ae)
        {
            logger.debug(ae);
                        
            // Reading the field first matters: without it, a path typed since the last browse
            // would be replaced by the older exportFile value.
            this.owner.exportFile = new File(this.owner.getFileTextField().getText());
            
            if(this.owner.getHtmlRadioButton().isSelected())
            {
                this.owner.getExpandedHtmlCheckBox().setEnabled(true);
                // Expanded HTML applies only to HTML and the charset only to CSV, so each branch
                // enables exactly the control its format reads.
                this.owner.getCharsetComboBox().setEnabled(false);
                
                if(this.owner.exportFile != null)
                {
                    this.owner.exportFile = new File(FileType.HTML.replaceExtension(this.owner.exportFile.getAbsolutePath()));
                    this.owner.getFileTextField().setText(this.owner.exportFile.getAbsolutePath());
                }
            }
            else if(this.owner.getXmlRadioButton().isSelected())
            {
                this.owner.getExpandedHtmlCheckBox().setEnabled(false);
                this.owner.getCharsetComboBox().setEnabled(false);
                
                if(this.owner.exportFile != null)
                {
                    this.owner.exportFile = new File(FileType.XML.replaceExtension(this.owner.exportFile.getAbsolutePath()));
                    this.owner.getFileTextField().setText(this.owner.exportFile.getAbsolutePath());
                }
            }
            else if(this.owner.getCsvRadioButton().isSelected())
            {
                this.owner.getExpandedHtmlCheckBox().setEnabled(false);
                this.owner.getCharsetComboBox().setEnabled(true);
                
                if(this.owner.exportFile != null)
                {
                    this.owner.exportFile = new File(FileType.CSV.replaceExtension(this.owner.exportFile.getAbsolutePath()));
                    this.owner.getFileTextField().setText(this.owner.exportFile.getAbsolutePath());
                }
            }
        }
    }
    
    /* Accepts file names ending in the given extension; used by the
     * native FileDialog on Mac OS X.
     */
    
    final class ExtensionFilter implements FilenameFilter
    {
        
        private ExportDialog owner;
        private String extension = null;
        
        /**
         * Stores the extension the native FileDialog should accept; browse builds a new filter on
         * every call, using the current format's extension.
         */
        public ExtensionFilter(String extension)
        {
            this.owner = ExportDialog.this;
            this.extension = extension;
            logger.debug("extension: {}", extension);
        }
        
        @Override
        public final boolean accept(File dir, String name)
        {
            // Only the candidate name is lowercased, not the stored extension, so case is ignored
            // only when the extension itself is lowercase. With an extension of "csv", "Data.CSV"
            // becomes "data.csv" and is accepted, while "mycsv" lacks the dot and is rejected.
            String fixed = name.toLowerCase();
            
            logger.debug("name: {}", name);
            
            boolean accept = false;
            if(fixed.endsWith("." + this.extension))
            {
                logger.debug("name matches");
                accept = true;
            }
            else
            {
                logger.debug("name doesn't match.");
            }
            return accept;
        }
    }
}
