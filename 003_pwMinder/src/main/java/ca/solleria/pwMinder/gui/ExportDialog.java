/*
 * A modal Swing dialog that writes the repository held by a RepositoryController to a file in
 * HTML, XML or CSV form. The constructor builds the options panel and buttons through lazy
 * getters, and every one of them reads and writes the shared exportFile field. The three format
 * radio buttons share one FormatChangeListener, which rewrites the path's extension and turns the
 * expanded-HTML checkbox and charset combo on or off. Browse opens a native FileDialog on macOS or
 * a JFileChooser elsewhere and puts the choice into the text field. Export re-reads that field,
 * runs validateExportFile, calls the matching exporter, then offers to open the result.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.AppException;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.export.TextExporter;
import ca.solleria.pwMinder.export.XmlExporter;
import ca.solleria.pwMinder.export.XslTransformer;
import ca.solleria.pwMinder.gui.tree.FileIconView;
import ca.solleria.pwMinder.i18n.ExportDialogStrings;
import ca.solleria.pwMinder.model.FileType;
import ca.solleria.pwMinder.model.Repository;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.nio.charset.Charset;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;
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

/**
 * GUI dialog that handles the export of a data file.
 */
public final class ExportDialog extends JDialog {

  /**
   * Static, so the anonymous listeners and both inner classes log under this class's logger
   * without holding their own.
   */
  private static Logger log = LogManager.getLogger(ExportDialog.class);

  /**
   * Built once in getOptionsPanel; grouping the three format radio buttons keeps exactly one
   * selected after HTML is preselected.
   */
  private ButtonGroup formatGroup = null;

  /**
   * Each component below is created once, either by its getter or inline in getOptionsPanel,
   * behind a null check, so repeated calls return the same instance. The export listener reads
   * groupCheckBox and plainTextCheckBox directly, which relies on getOptionsPanel having run in
   * the constructor.
   */
  private JRadioButton csvRadioButton;
  private JButton exportButton;
  private JButton cancelButton;
  private JButton browseButton;
  private EnhancedJTextField fileTextField;
  private JLabel fileLabel;
  private JRadioButton xmlRadioButton;
  private JRadioButton htmlRadioButton;
  private JLabel exportFormatLabel;
  private JCheckBox expandedHtmlCheckBox;
  private JCheckBox groupCheckBox;
  private JCheckBox plainTextCheckBox;
  private JLabel characterEncodingLabel;
  /**
   * Holds Charset objects directly; the selected one is read only for CSV export.
   */
  private JComboBox<Charset> characterEncodingComboBox;

  /**
   * fileChooser serves non-macOS systems and fileDialog serves macOS; each is created lazily by
   * its getter on first use.
   */
  private JFileChooser fileChooser = null;
  private FileDialog fileDialog = null;

  private JPanel optionsPanel;

  /**
   * The repository taken from the controller at construction; every exporter receives it
   * unchanged.
   */
  private Repository exportData = null;
  /**
   * Current destination. It starts as the default directory plus the repository name with the HTML
   * extension, and is then replaced by browse results, by format changes and, on each export
   * click, by the text field contents.
   */
  private File exportFile = null;
  /**
   * Field initializers run before the constructor body, so the listener already exists when the
   * radio button getters attach it.
   */
  private FormatChangeListener changeListener = new FormatChangeListener();

  /**
   * exportFile is set before any component is built, because getFileTextField, reached through
   * getOptionsPanel, fills its text from exportFile.
   */
  public ExportDialog(JFrame frame, RepositoryController controller) {
    super(frame);
    exportData = controller.getRepository();
    exportFile =
        new File(FileSystemView.getFileSystemView().getDefaultDirectory(),
            FileType.HTML.addExtension(exportData.getName()));

    // Effectively final alias so the anonymous cancel listener below can refer to the dialog.
    ExportDialog dialog = this;
    // Any failure during setup is only logged; the caller still receives a dialog, possibly partly
    // built.
    try {
      dialog.setName("ExportDialog");
      dialog
          .setTitle(ExportDialogStrings.localize("DIALOG_TITLE"));
      dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      // Application modality blocks input to the other windows of the application while the dialog
      // is shown.
      dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      dialog.setIconImage(Icons.getExportImage());

      // One column that fills the width; row 0 holds the options panel, then an unrelated-gap,
      // then row 1 holds the buttons.
      MigLayout dialoglayout = new MigLayout(
          "insets dialog, fillx, filly",
          "[grow, fill]",
          "[grow, fill]unrelated[]");
      dialog.getContentPane().setLayout(dialoglayout);

      // growy 0 and aligny top keep the options panel at its natural height at the top of its
      // cell.
      dialog.getContentPane().add(getOptionsPanel(),
          "cell 0 0, growy 0, aligny top");
      
      // Built inline with the same null check the getters use, so only one cancel button ever
      // exists.
      JButton cancelButton = dialog.cancelButton;
      if ( dialog.cancelButton == null ) {
        cancelButton = new JButton();
        dialog.cancelButton = cancelButton;
        cancelButton.setText(ExportDialogStrings.localize("CANCEL_BUTTON"));
        cancelButton.setName("cancelButton");
  
        cancelButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent event) {
            log.debug(event);
            // Closing this way matches DISPOSE_ON_CLOSE, so the window's close box and Cancel end
            // the dialog the same way.
            dialog.setVisible(false);
            dialog.dispose();
          }
        });
      }
      
      // Both buttons share cell 0 1; the MigLayout tags "cancel" and "ok" let the layout order
      // them by the platform's button-order convention.
      dialog.getContentPane().add(cancelButton,
          "cell 0 1, grow 0 0, tag cancel");
      dialog.getContentPane().add(getExportButton(), "cell 0 1, grow 0 0, tag ok");

      // pack sizes the dialog to its layout first; the minimum size is then taken from that packed
      // size so it cannot shrink below it.
      dialog.pack();
      dialog.setLocationRelativeTo(null);
      dialog.setMinimumSize(dialog.getPreferredSize());
      // Pressing Enter triggers Export; getExportButton returns the same instance that was added
      // to the content pane.
      dialog.getRootPane().setDefaultButton(getExportButton());
    }
    catch (Exception ex) {
      log.error("Error setting up GUI", ex);
    }

  }

  /**
   * Builds the panel only on the first call and returns the cached one afterwards. The grid has
   * five columns: rows 0 to 2 hold the checkboxes on the left and the format radios on the right,
   * then a 20-pixel gap, row 3 holds the file label, field and browse button, and row 4 holds the
   * encoding controls.
   */
  private JPanel getOptionsPanel() {
    ExportDialog dialog = this;
    if (optionsPanel == null) {
      optionsPanel = new JPanel();
      optionsPanel.setName("optionsDialog");
      // HTML is selected before grouping to match the initial .html path. setSelected fires no
      // ActionEvent, so FormatChangeListener does not run here, and the starting states of the
      // expanded-HTML checkbox and combo come from their getters.
      if (formatGroup == null) {
        formatGroup = new ButtonGroup();
        getHtmlRadioButton().setSelected(true);
        formatGroup.add(getHtmlRadioButton());
        formatGroup.add(getXmlRadioButton());
        formatGroup.add(getCsvRadioButton());
      }

      // The first two columns hold the checkboxes and file controls, a 50-pixel gap separates them
      // from the non-growing label, radio and browse columns.
      MigLayout optionslayout = new MigLayout(
          "fillx",
          "[grow 0][]50[grow 0][grow 0][grow 0]",
          "[][][]20[][]");
      optionsPanel.setLayout(optionslayout);
      optionsPanel.setBorder(AppUtils
          .createTitledBorder(ExportDialogStrings
              .localize("PANEL_TITLE")));
      optionsPanel.add(getPlainTextCheckBox(),
          "cell 0 0 2, growx 0");
      
      // Selected by default; its state is passed to every exporter and to the XSL transformer as
      // the grouping flag.
      JCheckBox groupCheckBox = dialog.groupCheckBox;
      if (dialog.groupCheckBox == null) {
        groupCheckBox = new JCheckBox();
        dialog.groupCheckBox = groupCheckBox;
        groupCheckBox.setText(ExportDialogStrings
            .localize("GROUP_CHECKBOX"));
        groupCheckBox.setName("groupCheckBox");
        groupCheckBox.setSelected(true);
      }
      optionsPanel.add(groupCheckBox, "cell 0 1 2, growx 0");
      optionsPanel.add(getExpandedHtmlCheckBox(),
          "cell 0 2 2, growx 0");
      
      JLabel fileLabel = dialog.fileLabel;
      if ( dialog.fileLabel == null ) {
        fileLabel = new JLabel();
        dialog.fileLabel = fileLabel;
        fileLabel.setText(ExportDialogStrings
            .localize("FILE_LABEL"));
        fileLabel.setName("fileLabel");
  
      }
      optionsPanel.add(fileLabel,
          "cell 0 3, alignx right, growx 0");
      
      
      JLabel characterEncodingLabel = dialog.characterEncodingLabel;
      if (dialog.characterEncodingLabel == null) {
        characterEncodingLabel = new JLabel();
        dialog.characterEncodingLabel = characterEncodingLabel;
        characterEncodingLabel.setText(ExportDialogStrings
            .localize("CHARACTER_ENCODING_LABEL"));
        characterEncodingLabel.setName("characterEncodingLabel");
      }
      // The label and the combo share cell 0 4 across two columns; the combo gets its preferred
      // width plus 10 pixels and sits at the right.
      optionsPanel.add(characterEncodingLabel,
          "cell 0 4 2, gap rel, growx 0");
      
      optionsPanel.add(getCharacterEncodingComboBox(),
          "cell 0 4 2, width n:pref+10:pref+10, align right");
      // The path field spans columns 1 to 3 of row 3 and takes the spare width through growx 100.
      optionsPanel.add(getFileTextField(),
          "cell 1 3 3 1, growx 100");
      JLabel exportFormatLabel = dialog.exportFormatLabel;
      if ( dialog.exportFormatLabel == null ) {
        exportFormatLabel = new JLabel();
        dialog.exportFormatLabel = exportFormatLabel;
        exportFormatLabel.setText(ExportDialogStrings
            .localize("EXPORT_FORMAT_LABEL"));
        exportFormatLabel.setName("exportFormatLabel");
        
        
      }
      optionsPanel.add(exportFormatLabel,
          "cell 2 0, alignx right");
      optionsPanel.add(getHtmlRadioButton(), "cell 3 0");
      optionsPanel.add(getXmlRadioButton(), "cell 3 1");
      optionsPanel.add(getCsvRadioButton(), "cell 3 2");
      
      JButton browseButton = dialog.browseButton;
      if ( dialog.browseButton == null ) {
        browseButton = new JButton();
        dialog.browseButton = browseButton;
        browseButton.setText(ExportDialogStrings
            .localize("BROWSE_BUTTON"));
        browseButton.setName("browseButton");
  
        // Seeds the platform dialog from exportFile, not from the text field, so a typed path is
        // only the start location after a format change or export click has copied it into
        // exportFile. An approved choice is forced to the selected format's extension and written
        // back to the text field.
        browseButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent event) {
            log.debug(event);

            FileFilter filter;
            // Starting value; each format branch below sets the extension again, so it stays HTML
            // only in the fallback branch.
            String extension = FileType.HTML
                .toString();
            if (getHtmlRadioButton().isSelected()) {
              // The HTML filter accepts both the html and htm extensions, and its description
              // lists both patterns.
              String filterDescription =
                  String.format("%s (%s, %s)", FileType.HTML
                      .getDescription(), FileType.HTML
                      .getFilterPattern(), FileType.HTM
                      .getFilterPattern());
              filter = new FileNameExtensionFilter(
                  filterDescription, FileType.HTML
                      .toString(), FileType.HTM.toString());
              extension =
                  FileType.HTML.toString();
            }
            else if (getXmlRadioButton().isSelected()) {
              filter = new FileNameExtensionFilter(
                  FileType.XML.getFilterLabel(),
                  FileType.XML.toString());
              extension =
                  FileType.XML.toString();
            }
            else if (getCsvRadioButton().isSelected()) {
              filter = new FileNameExtensionFilter(
                  FileType.CSV.getFilterLabel(),
                  FileType.CSV.toString());
              extension =
                  FileType.CSV.toString();
            }
            else {
              // Fallback used when no format radio is selected: an accept-all filter, with the
              // extension left as HTML.
              filter = new BasicFileChooserUI(
                  fileChooser)
                  .getAcceptAllFileFilter(fileChooser);
            }

            // macOS gets the native AWT FileDialog, which takes a FilenameFilter rather than a
            // Swing FileFilter, hence ExtensionFilter; the filter built above is used only by the
            // JFileChooser branch.
            if (SystemUtils.IS_OS_MAC_OSX) {
              getFileDialog()
                  .setFilenameFilter(
                      new ExtensionFilter(
                          extension));
              // Start directory and file name come from the current exportFile.
              getFileDialog().setDirectory(
                  exportFile.getParent());
              getFileDialog().setFile(
                  exportFile.getName());
              // FileDialog is modal, so this call returns only after the user picks a file or
              // cancels; a null getFile() means cancel, and nothing changes then.
              getFileDialog().setVisible(true);
              String directoryName =
                  getFileDialog().getDirectory();
              String fileName = null;
              if ((fileName =
                  getFileDialog().getFile()) != null) {
                exportFile =
                    new File(directoryName, fileName);
                // As in the JFileChooser branch, this comparison ignores case, so "Report.HTML"
                // is kept as chosen. The HTML filter also lists .htm, but "page.htm" still differs
                // from "html" and is changed.
                if (!FilenameUtils.getExtension(
                    exportFile.getName())
                    .equalsIgnoreCase(extension)) {
                  exportFile =
                      AppUtils.changeExtension(
                          exportFile, extension,
                          false);
                }
                log.debug("File selected: {}",
                    exportFile.getAbsolutePath());
                getFileTextField().setText(
                    exportFile.getAbsolutePath());
              }
            }
            else {
              // Clears filters added by earlier browses so only the current format's filter (plus
              // accept-all) is offered.
              getFileChooser()
                  .resetChoosableFileFilters();
              getFileChooser().setFileFilter(filter);
              getFileChooser().setSelectedFile(
                  exportFile);
              // Uses the fileChooser field directly; getFileChooser has just created it in the
              // calls above.
              int returnValue =
                  fileChooser
                      .showSaveDialog(ExportDialog.this);
              if (returnValue == JFileChooser.APPROVE_OPTION) {
                exportFile =
                    getFileChooser()
                        .getSelectedFile();
                // A chosen name whose extension differs from the selected format is passed through
                // AppUtils.changeExtension. For example, "data" has extension "" and is changed
                // for "xml". "DATA.XML" is kept as chosen, because this comparison ignores case.
                if (!FilenameUtils
                    .getExtension(
                        exportFile.getName())
                    .equalsIgnoreCase(extension)) {
                  exportFile =
                      AppUtils.changeExtension(
                          exportFile, extension,
                          false);
                }
                log.debug("File selected: {}",
                    exportFile.getAbsolutePath());
                getFileTextField().setText(
                    exportFile.getAbsolutePath());
              }
            }
          }
        });
      }
      optionsPanel.add(browseButton,
          "cell 4 3, grow 0 0");
    }
    return optionsPanel;
  }

  /**
   * When selected, Export first asks for confirmation, and the flag is passed to the XML and CSV
   * exporters and, for HTML, to the XmlExporter that builds the document.
   */
  private JCheckBox getPlainTextCheckBox() {
    if (plainTextCheckBox == null) {
      plainTextCheckBox = new JCheckBox();
      plainTextCheckBox.setText(ExportDialogStrings
          .localize("PLAIN_TEST_CHECKBOX"));
      plainTextCheckBox.setName("plainTextCheckBox");
    }
    return plainTextCheckBox;
  }

  /**
   * Enabled by default because HTML starts selected; FormatChangeListener disables it for XML and
   * CSV, and its state is read only by the HTML export.
   */
  private JCheckBox getExpandedHtmlCheckBox() {
    if (expandedHtmlCheckBox == null) {
      expandedHtmlCheckBox = new JCheckBox();
      expandedHtmlCheckBox.setText(ExportDialogStrings
          .localize("EXPANDED_HTML_CHECKBOX"));
      expandedHtmlCheckBox.setName("expandedHtmlCheckBox");
    }
    return expandedHtmlCheckBox;
  }

  /**
   * All three radio getters attach the same changeListener; it runs on user clicks, which fire
   * ActionEvents, but not on programmatic setSelected.
   */
  private JRadioButton getHtmlRadioButton() {
    if (htmlRadioButton == null) {
      htmlRadioButton = new JRadioButton();
      htmlRadioButton.setText(ExportDialogStrings
          .localize("HTML_RADIO_BUTTON"));
      htmlRadioButton.setName("htmlRadioButton");
      htmlRadioButton.addActionListener(changeListener);
    }
    return htmlRadioButton;
  }

  private JRadioButton getXmlRadioButton() {
    if (xmlRadioButton == null) {
      xmlRadioButton = new JRadioButton();
      xmlRadioButton.setText(ExportDialogStrings
          .localize("XML_RADIO_BUTTON"));
      xmlRadioButton.setName("xmlRadioButton");
      xmlRadioButton.addActionListener(changeListener);
    }
    return xmlRadioButton;
  }

  private JRadioButton getCsvRadioButton() {
    if (csvRadioButton == null) {
      csvRadioButton = new JRadioButton();
      csvRadioButton.setText(ExportDialogStrings
          .localize("CVS_RADIO_BUTTON"));
      csvRadioButton.setName("csvRadioButton");
      csvRadioButton.addActionListener(changeListener);
    }
    return csvRadioButton;
  }

  /**
   * The model is filled from AppUtils.getCharsetsForOs. The combo starts disabled because HTML is
   * the default format; FormatChangeListener enables it only for CSV.
   */
  private JComboBox<Charset> getCharacterEncodingComboBox() {
    if (characterEncodingComboBox == null) {
      DefaultComboBoxModel<Charset> model = new DefaultComboBoxModel<>(AppUtils.getCharsetsForOs());
      characterEncodingComboBox = new JComboBox<>();
      characterEncodingComboBox.setModel(model);
      characterEncodingComboBox.setName("characterEncodingComboBox");
      characterEncodingComboBox.setEnabled(false);
      characterEncodingComboBox.setToolTipText(ExportDialogStrings
          .localize("CHARACTER_ENCODING_COMBOBOX_TOOLTIP"));

    }
    return characterEncodingComboBox;
  }

  /**
   * The field is editable, and both Export and a format change read whatever the user typed. Its
   * first text comes from exportFile, which the constructor sets before this getter runs.
   */
  private EnhancedJTextField getFileTextField() {
    if (fileTextField == null) {
      fileTextField =
          new EnhancedJTextField(
              -1,
              true, true);
      fileTextField.setName("fileTextField");
      // Under the Quaqua look and feel this client property turns off the field's popup.
      if (AppUtils.isQuaquaLookAndFeel()) {
        fileTextField.putClientProperty(
            "Quaqua.TextComponent.showPopup",
            Boolean.FALSE);
      }
      fileTextField.setText(exportFile
          .getAbsolutePath());
      fileTextField.setEditable(true);
    }
    return fileTextField;
  }

  /**
   * On each click: take the path from the text field, confirm plain-text export if chosen,
   * validate the path, run the exporter for the selected format, then offer to open the file. The
   * dialog stays open after a successful export; only Cancel or closing the window disposes it.
   */
  private JButton getExportButton() {
    if (exportButton == null) {
      exportButton = new JButton();
      exportButton.setText(ExportDialogStrings
          .localize("EXPORT_BUTTON"));
      exportButton.setName("exportButton");

      exportButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
          log.debug(event);
          // Re-read so a path typed by hand wins over the last browse result.
          exportFile = new File(getFileTextField().getText());

          boolean proceed = true;

          // Answering anything but Yes leaves proceed false, so nothing is written and the dialog
          // stays open.
          if (getPlainTextCheckBox().isSelected()) {
            int result =
                JOptionPane
                    .showConfirmDialog(
                        ExportDialog.this,
                        ExportDialogStrings
                            .localize("PLAIN_TEXT_CONFIRMATION"),
                        ExportDialogStrings
                            .localize("CONFIRM_TITLE"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
            if (result == JOptionPane.YES_OPTION) {
              proceed = true;
            }
            else {
              proceed = false;
            }
          }

          // The plain-text confirmation comes before validation, so declining it skips the path
          // checks and their prompts.
          if (proceed && validateExportFile()) {
            // XML builds the document and writes it; any failure is shown to the user and returns
            // before the success prompt.
            if (getXmlRadioButton().isSelected()) {
              XmlExporter xmlExporter =
                  new XmlExporter(
                      exportData,
                      exportFile,
                      groupCheckBox
                          .isSelected(),
                      plainTextCheckBox
                          .isSelected());
              try {
                xmlExporter.buildDocument();
                xmlExporter.write();
              }
              catch (Exception ex) {
                log.error("Error generating xml export file.", ex);
                JOptionPane
                    .showMessageDialog(
                        ExportDialog.this,
                        String.format(ExportDialogStrings
                            .localize("EXPORT_ERROR_MESSAGE"),
                            ex.getMessage()),
                        ExportDialogStrings
                            .localize("EXPORT_ERROR_TITLE"),
                        JOptionPane.ERROR_MESSAGE);
                return;
              }
            }
            else if (getHtmlRadioButton()
                .isSelected()) {
              // XmlExporter builds the document but write() is not called here; the document goes
              // to XslTransformer, which uses the grouping and expanded-HTML flags when it
              // transforms it to exportFile.
              try {
                XmlExporter xmlExporter =
                    new XmlExporter(
                        exportData,
                        exportFile,
                        groupCheckBox
                            .isSelected(),
                        plainTextCheckBox
                            .isSelected());
                Document document =
                    xmlExporter.buildDocument();
                XslTransformer htmlTransformer =
                    new XslTransformer(exportFile,
                        document, groupCheckBox
                            .isSelected(),
                        expandedHtmlCheckBox
                            .isSelected());
                htmlTransformer.transform();
              }
              catch (Exception ex) {
                log.error("Error generating html export file.", ex);
                JOptionPane
                    .showMessageDialog(
                        ExportDialog.this,
                        String.format(ExportDialogStrings
                            .localize("EXPORT_ERROR_MESSAGE"),
                            ex.getMessage()),
                        ExportDialogStrings
                            .localize("EXPORT_ERROR_TITLE"),
                        JOptionPane.ERROR_MESSAGE);
                return;
              }
            }
            else if (getCsvRadioButton().isSelected()) {
              // The combo was enabled by FormatChangeListener when CSV was chosen; its selected
              // Charset sets the encoding TextExporter writes with.
              Charset charset = (Charset) getCharacterEncodingComboBox().getSelectedItem();
              log.debug("Selected Charset: {}", charset.name());
              TextExporter textExporter =
                  new TextExporter(
                      exportData,
                      exportFile,
                      groupCheckBox
                          .isSelected(),
                      plainTextCheckBox
                          .isSelected(),
                      charset);
              try {
                textExporter.export();
              }
              catch (Exception ex) {
                log.error("Error generating csv export file.", ex);
                JOptionPane
                    .showMessageDialog(
                        ExportDialog.this,
                        String.format(ExportDialogStrings
                            .localize("EXPORT_ERROR_MESSAGE"),
                            ex.getMessage()),
                        ExportDialogStrings
                            .localize("EXPORT_ERROR_TITLE"),
                        JOptionPane.ERROR_MESSAGE);
                return;
              }
            }

            // Reached only after the chosen exporter finished without an exception, since every
            // failure branch above returns.
            int result =
                JOptionPane
                    .showConfirmDialog(
                        ExportDialog.this,
                        String.format(ExportDialogStrings
                            .localize("EXPORT_SUCCESS_MESSAGE"),
                            exportFile.getAbsolutePath()),
                        ExportDialogStrings
                            .localize("EXPORT_COMPLETE_TITLE"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
            if (result == JOptionPane.YES_OPTION) {
              try {
                // Any failure here, including the AppException thrown when opening is unsupported,
                // is caught below and shown as an error.
                Desktop desktop =
                    Desktop.getDesktop();
                if (Desktop.isDesktopSupported()
                    && desktop
                        .isSupported(Desktop.Action.OPEN)) {
                  desktop.open(exportFile);
                }
                else {
                  throw new AppException(
                      "Automatically opening files is not support.");
                }
              }
              catch (Exception ex) {
                log.error(
                    "Error opening export file.",
                    ex);
                JOptionPane
                    .showMessageDialog(
                        ExportDialog.this,
                        String.format(ExportDialogStrings
                            .localize("ERROR_OPENING_FILE_MESSAGE"),
                            ex.getMessage()),
                        ExportDialogStrings
                            .localize("ERROR_TITLE"),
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
   * Created on first browse on non-macOS systems: FileIconView supplies icons, only files can be
   * selected, and the preferred size is 800 by 400.
   */
  private JFileChooser getFileChooser() {
    if (fileChooser == null) {
      fileChooser = new JFileChooser();
      fileChooser.setFileView(new FileIconView());
      fileChooser.setName("exportFileChooser");
      fileChooser
          .setFileSelectionMode(JFileChooser.FILES_ONLY);
      fileChooser.setPreferredSize(new Dimension(800,
          400));

    }
    return fileChooser;
  }

  /**
   * Owned by this dialog and set to SAVE mode; it is used only on macOS.
   */
  private FileDialog getFileDialog() {
    if (fileDialog == null) {
      fileDialog = new FileDialog(this);
      fileDialog.setName("exportFileChooser");
      fileDialog.setMode(FileDialog.SAVE);
      fileDialog
          .setTitle(ExportDialogStrings
              .localize("FILE_CHOOSER_TITLE"));
    }
    return fileDialog;
  }

  /**
   * Returns true only when the name is non-empty, the parent directory exists or can be created,
   * and, for an existing file, the user agrees to overwrite and the file is writable. Each failing
   * case shows its own warning. For example, for /tmp/out/a.xml with /tmp/out missing, mkdirs
   * creates the directory and the check passes.
   */
  private boolean validateExportFile() {
    boolean valid = false;
    // An empty text field gives new File(""), whose name has length 0, so it goes to the
    // not-selected warning.
    if (exportFile != null
        && exportFile.getName().length() > 0) {
      valid = true;

      // a file without a parent directory makes new File(null) throw
      try {
        File parent = new File(exportFile.getParent());
        if (!parent.exists() && !parent.mkdirs()) {
          JOptionPane
              .showMessageDialog(
                  this,
                  ExportDialogStrings
                      .localize("INVALID_FILE_MESSAGE"),
                  ExportDialogStrings
                      .localize("INVALID_FILE_TITLE"),
                  JOptionPane.WARNING_MESSAGE);
          return false;
        }
      }
      catch (NullPointerException ex) {
        JOptionPane
            .showMessageDialog(
                this,
                ExportDialogStrings
                    .localize("INVALID_FILE_MESSAGE"),
                ExportDialogStrings
                    .localize("INVALID_FILE_TITLE"),
                JOptionPane.WARNING_MESSAGE);
        return false;
      }

      // Overwrite is confirmed first, but writability is checked whatever the answer, so declining
      // on a read-only file also shows the not-writable warning.
      if (exportFile.exists()) {
        int result =
            JOptionPane
                .showConfirmDialog(
                    this,
                    ExportDialogStrings
                        .localize("FILE_EXISTS_CONFIRMATION"),
                    ExportDialogStrings
                        .localize("CONFIRM_TITLE"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.YES_OPTION) {
          valid = true;
        }
        else {
          valid = false;
        }
        if (!exportFile.canWrite()) {
          JOptionPane
              .showMessageDialog(
                  this,
                  String.format(ExportDialogStrings
                      .localize("FILE_NOT_WRITABLE_MESSAGE"),
                      exportFile.getAbsolutePath()),
                  ExportDialogStrings
                      .localize("FILE_NOT_WRITABLE_TITLE"),
                  JOptionPane.WARNING_MESSAGE);
          valid = false;
        }
      }
    }
    else {
      JOptionPane
          .showMessageDialog(
              this,
              ExportDialogStrings
                  .localize("FILE_NOT_SELECTED_MESSAGE"),
              ExportDialogStrings
                  .localize("FILE_NOT_SELECTED_TITLE"),
              JOptionPane.WARNING_MESSAGE);
      valid = false;
    }
    return valid;
  }

  /**
   * Runs on each format radio click: it syncs exportFile from the text field, enables only the
   * controls the new format uses, and rewrites the path with that format's extension through
   * FileType.replaceExtension.
   */
  final class FormatChangeListener implements
      ActionListener {

    /**
     * Alias for the enclosing dialog, set once at construction.
     */
    private ExportDialog dialog;

    FormatChangeListener() {
      dialog = ExportDialog.this;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
      log.debug(event);
      // Read first so a hand-typed path is kept and only its extension is replaced.
      dialog.exportFile =
          new File(dialog.getFileTextField().getText());
      if (dialog.getHtmlRadioButton().isSelected()) {

        dialog.getExpandedHtmlCheckBox().setEnabled(true);
        dialog.getCharacterEncodingComboBox().setEnabled(false);

        if (dialog.exportFile != null) {
          dialog.exportFile =
              new File(FileType.HTML
                  .replaceExtension(dialog.exportFile
                      .getAbsolutePath()));
          dialog.getFileTextField().setText(
              dialog.exportFile.getAbsolutePath());

        }
      }
      else if (dialog.getXmlRadioButton().isSelected()) {

        dialog.getExpandedHtmlCheckBox().setEnabled(false);
        dialog.getCharacterEncodingComboBox().setEnabled(false);

        if (dialog.exportFile != null) {
          dialog.exportFile =
              new File(FileType.XML
                  .replaceExtension(dialog.exportFile
                      .getAbsolutePath()));
          dialog.getFileTextField().setText(
              dialog.exportFile.getAbsolutePath());
        }
      }
      else if (dialog.getCsvRadioButton().isSelected()) {

        dialog.getExpandedHtmlCheckBox().setEnabled(false);
        dialog.getCharacterEncodingComboBox().setEnabled(true);

        if (dialog.exportFile != null) {
          dialog.exportFile =
              new File(FileType.CSV
                  .replaceExtension(dialog.exportFile
                      .getAbsolutePath()));
          dialog.getFileTextField().setText(
              dialog.exportFile.getAbsolutePath());
        }
      }
    }
  }

  /**
   * FilenameFilter for the macOS FileDialog that accepts names ending in a dot followed by the
   * given extension.
   */
  final class ExtensionFilter implements
      FilenameFilter {
    private String extension = null;

    public ExtensionFilter(String extension) {
      this.extension = extension;
      log.debug("extension: {}", extension);
    }

    @Override
    public boolean accept(File directory, String name) {
      // Only the name is lowercased, not the extension. With extension "xml", "Data.XML" becomes
      // "data.xml" and matches ".xml", while a name of just "xml" has no dot and is rejected.
      String nameLowerCase = name.toLowerCase();
      log.debug("name: {}", name);
      if (nameLowerCase.endsWith("."
          + extension)) {
        log.debug("name matches");
        return true;
      }

      log.debug("name doesn't match.");
      return false;
    }
  }
}
