package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.dropbox.DropboxHelper;
import ca.solleria.pwMinder.dropbox.DropboxMetaFile;
import ca.solleria.pwMinder.repository.FileType;
import ca.solleria.pwMinder.resources.DropboxFileChooserDialogStrings;

import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.RetryException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog to allow the user to choose a Repository file stored at Dropbox.
 */
public final class DropboxFileChooserDialog extends JDialog {

    /**
     * Default serial version UID.
     */
    private static final long serialVersionUID = -3275205790440746533L;

    /**
     * Log4j Logger.
     */
    static final Logger LOG = LogManager.getLogger(DropboxFileChooserDialog.class);

    /**
     * List controls' row height.
     */
    private static int rowHeight = 20;

    /**
     * Dropbox client used for communication with the Dropbox service.
     */
    private DbxClientV2 dropboxClient = null;

    /**
     * Main panel.
     */
    private JPanel mainPanel;

    /**
     * Scroll pane containing the fileList control.
     */
    private JScrollPane filesScrollPane;

    /**
     * List of Repository files stored in the users Repository folder at Dropbox.
     */
    JList<FileMetadata> fileList;

    /**
     * Data model containing the list of Repository files stored at Dropbox.
     */
    DefaultListModel<FileMetadata> fileModel;

    /**
     * Cancel button.
     */
    private JButton cancelButton;

    /**
     * Open button.
     */
    private JButton openButton;

    /**
     * Refresh button.
     */
    private JButton refreshButton;

    /**
     * Repository file object selected by the user.
     */
    private FileMetadata selectedFile = null;

    /**
     * Constructor.
     * 
     * @param parent
     *            parent window of this dialog
     */
    public DropboxFileChooserDialog(final MainWindow parent) {
        // The dialog stays modal to its parent frame. After a Dropbox error below it is disposed
        // and not built.
        super(parent);

        // The model must exist before buildUi, because getFileList binds it to the list and
        // loadFiles fills it.
        fileModel = new DefaultListModel<FileMetadata>();
        // Without integration there is no client to list files with, so the user is told and the
        // dialog is disposed.
        if (DropboxHelper.isIntegrated()) {
            try {
                dropboxClient = DropboxHelper.getClient();
            } catch (DbxException e1) {
                final String msg = DropboxFileChooserDialogStrings
                        .getString("DROPBOX_NOT_INTEGRATED_ERROR_MSG");
                JOptionPane.showMessageDialog(this, msg,
                        DropboxFileChooserDialogStrings.getString("DROPBOX_ERROR_TITLE"),
                        JOptionPane.ERROR_MESSAGE);
                dispose();
                return;
            }
        } else {
            final String msg = DropboxFileChooserDialogStrings
                    .getString("DROPBOX_NOT_INTEGRATED_ERROR_MSG");
            JOptionPane.showMessageDialog(this, msg,
                    DropboxFileChooserDialogStrings.getString("DROPBOX_ERROR_TITLE"),
                    JOptionPane.ERROR_MESSAGE);
            dispose();
            return;
        }
        buildUi();
    }

    /**
     * Show the dialog and return the file chosen by the user.
     * 
     * @return {@link FileMetadata} of the Repository file chosen by the user,
     *         or null if none was chosen
     */
    final FileMetadata chooseFile() {
        // Blocks until the dialog is hidden or disposed, since it is APPLICATION_MODAL. A dialog
        // that a Dropbox error already disposed is not shown again.
        if (isDisplayable()) {
            setVisible(true);
        }
        // Null unless confirmSelection ran; Cancel, closing the window and load failures all leave
        // it unset.
        return selectedFile;
    }

    /**
     * Build the UI for this dialog.
     */
    private void buildUi() {
        this.setTitle(DropboxFileChooserDialogStrings.getString("DIALOG_TITLE"));
        this.setIconImage(Icons.getDropboxIconImage());
        this.setName("DropboxFileChooserDialog"); // NOI18N
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        getContentPane().setLayout(new MigLayout("", "[grow]", "[grow][]"));
        getContentPane().add(getMainPanel(), "cell 0 0,grow,width pref+50");
        // The MigLayout tags apply, ok and cancel let the layout order the buttons per platform
        // convention. The size groups give all three buttons the same width and height.
        getContentPane().add(getRefreshButton(), "tag apply,flowx,cell 0 1,sg 1");
        getContentPane().add(getOpenButton(), "tag ok,cell 0 1,sizegroupx 1,sizegroupy 1");
        getContentPane().add(getCancelButton(), "tag cancel,cell 0 1,sizegroupx 1,sizegroupy 1");
        this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // Packing first gives the preferred size that the next line fixes as the minimum, so the
        // dialog cannot shrink below its initial layout.
        pack();
        setLocationRelativeTo(this.getParent());
        this.setMinimumSize(this.getPreferredSize());
        // Enter triggers Open, which goes through the null-selection check in onOpenClicked.
        this.getRootPane().setDefaultButton(getOpenButton());
        // Loads only after the buttons exist, because loadFiles enables or disables Open. It packs
        // again so the dialog fits the loaded names.
        this.loadFiles();
    }

    /**
     * This method initializes mainPanel.
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getMainPanel() {
        if (mainPanel == null) {
            mainPanel = new JPanel();
            mainPanel.setBorder(
                    DesktopUtils.createTitledBorder(DropboxFileChooserDialogStrings.getString("PANEL_TITLE")));

            mainPanel.setName("mainPanel"); // NOI18N
            mainPanel.setLayout(new MigLayout("", "[grow, fill]", "[]"));
            mainPanel.add(getFilesScrollPane(), "cell 0 0,grow");
        }
        return mainPanel;
    }

    /**
     * This method initializes filesScrollPane.
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getFilesScrollPane() {
        if (filesScrollPane == null) {

            filesScrollPane = new JScrollPane();
            filesScrollPane.setName("dropboxFilesListScrollPane");
            filesScrollPane.setViewportView(getFileList());

        }
        return filesScrollPane;
    }

    /**
     * This method initializes fileList.
     * 
     * @return javax.swing.JList
     */
    private JList<FileMetadata> getFileList() {
        if (fileList == null) {
            fileList = new JList<FileMetadata>();
            fileList.addMouseListener(new MouseAdapter() {
                @Override
                public final void mouseClicked(MouseEvent me) {
                    // Only a double click opens a file; a single click just changes the selection.
                    if (me.getClickCount() == 2) {
                        onListMouseClick(me);
                    }
                }
            });
            fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // A fixed height spares the list from asking the renderer to measure each row.
            fileList.setFixedCellHeight(rowHeight);
            fileList.setModel(fileModel);
            fileList.setCellRenderer(new FileMetadataRenderer());
            // The model is still empty at this point; loadFiles selects the first row once entries
            // are added.
            fileList.setSelectedIndex(0);
            fileList.setName("dropboxFilesList"); // NOI18N
        }
        return fileList;
    }

    /**
     * This method initializes cancelButton.
     * 
     * @return javax.swing.JButton
     */
    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton(DropboxFileChooserDialogStrings.getString("CANCEL_BUTTON"));
            cancelButton.addActionListener(new CancelListener(this));
            cancelButton.setName("cancelButton"); // NOI18N
        }
        return cancelButton;
    }

    /**
     * This method initializes openButton.
     * 
     * @return javax.swing.JButton
     */
    private JButton getOpenButton() {
        if (openButton == null) {
            openButton = new JButton(DropboxFileChooserDialogStrings.getString("OPEN_BUTTON"));
            openButton.setToolTipText(DropboxFileChooserDialogStrings.getString("OPEN_BUTTON_TOOLTIP")); // NOI18N
            openButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(final ActionEvent ae) {
                    onOpenClicked(ae);
                }
            });
            openButton.setName("openButton"); // NOI18N
        }
        return openButton;
    }

    /**
     * This method initializes refreshButton.
     * 
     * @return javax.swing.JButton
     */
    private JButton getRefreshButton() {
        if (refreshButton == null) {
            refreshButton = new JButton(DropboxFileChooserDialogStrings.getString("REFRESH_BUTTON"));
            refreshButton.addActionListener(new RefreshListener(this));
            refreshButton.setToolTipText(DropboxFileChooserDialogStrings.getString("REFRESH_BUTTON_TOOLTIP"));
            refreshButton.setName("refreshButton"); // NOI18N
        }
        return refreshButton;
    }

    /**
     * Load the list of Repository files from Dropbox.
     */
    @SuppressWarnings("null")
    final void loadFiles() {
        try {
            dropboxClient = DropboxHelper.getClient();
            // Lists only the top level of the app's Dropbox root (empty path), without recursion.
            final ListFolderResult result = dropboxClient.files().listFolderBuilder("").withRecursive(false)
                    .start();
            // Only the entries returned in this first result are read.
            final List<Metadata> entries = result.getEntries();
            for (Metadata metadata : entries) {

                LOG.debug("Found entry: {}", metadata.getName());
                // Folders and deleted entries are skipped. Only files with a PWM-type name reach
                // the model.
                if (metadata instanceof FileMetadata) {
                    final FileMetadata dbxFileMetadata = (FileMetadata) metadata;
                    LOG.debug("{} ({}) rev: {}", dbxFileMetadata.getName(),
                            DesktopUtils.formatSize(dbxFileMetadata.getSize()), dbxFileMetadata.getRev());

                    if (FileType.PWM.matchesFileName(dbxFileMetadata.getName())) {
                        // Appends without clearing, so callers that reload must empty the model
                        // first, as onRefresh does.
                        this.fileModel.addElement(dbxFileMetadata);
                        LOG.debug("Added {}, to model", dbxFileMetadata.getName());
                    }
                }
            }

            // An empty model disables Open and tells the user no repository files were found.
            // Otherwise the first file is preselected so Open works at once.
            if (!this.fileModel.isEmpty()) {
                getFileList().setSelectedIndex(0);
                getOpenButton().setEnabled(true);
            } else {
                getOpenButton().setEnabled(false);
                final String title = DropboxFileChooserDialogStrings.getString("NO_REPOSITORY_FILES_FOUND_TITLE");
                final String msg = DropboxFileChooserDialogStrings.getString("NO_REPOSITORY_FILES_FOUND_MSG");
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.INFORMATION_MESSAGE);
            }

            this.pack();
        } catch (final DbxException dbe) {
            LOG.warn("Error getting files from DropBox.", dbe);

            // Each failure type ends differently: a bad token leads to re-linking, a temporary
            // server error closes the dialog, and any other error offers locally cached copies.
            if (dbe instanceof InvalidAccessTokenException) {
                /*
                 * The access token is no longer valid, so open the Dropbox
                 * integration dialog so the user can re-link their account if
                 * they wish.
                 */
                final String msg = DropboxFileChooserDialogStrings.getString("DROPBOX_INVALID_ACCESS_TOKEN_ERROR_MSG");
                JOptionPane.showMessageDialog(this, msg,
                        DropboxFileChooserDialogStrings.getString("DROPBOX_ERROR_TITLE"),
                        JOptionPane.ERROR_MESSAGE);

                // Shown modally before disposing, so the user can re-link before this dialog
                // closes. No list is shown either way.
                final DropboxIntegrationDialog integrationDialog = new DropboxIntegrationDialog(this);
                integrationDialog.setVisible(true);
                dispose();
            } else if (dbe instanceof RetryException) {
                // Failed due to a temporary error on Dropbox's servers.
                final String msg = DropboxFileChooserDialogStrings.getString("DROPBOX_SERVER_BUSY_MSG");
                final String title = DropboxFileChooserDialogStrings.getString("DROPBOX_ERROR_TITLE");
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.WARNING_MESSAGE);
                dispose();
            } else {
                // Offer the user a list of previously downloaded
                // Dropbox Repository files stored locally.
                final String msg = String.format(DropboxFileChooserDialogStrings.getString("DROPBOX_SERVER_ERROR"),
                        dbe.getLocalizedMessage());
                final String title = DropboxFileChooserDialogStrings.getString("DROPBOX_ERROR_TITLE");

                final int response = JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                // Declining the offer closes the dialog with no selection.
                if (response == JOptionPane.YES_OPTION) {
                    final File dropboxCacheDir = DropboxHelper.getCacheFolder();
                    final String[] extensions = new String[] { FileType.PWM.getExtension() };
                    FileMetadata cachedFileMetadata;
                    // Only files directly in the cache directory with the PWM extension are
                    // considered, not subdirectories.
                    for (final File repositoryFile : (Iterable<File>) FileUtils.listFiles(dropboxCacheDir,
                            extensions, false)) {
                        LOG.debug("Found cached file: {}", repositoryFile.getName());
                        try {

                            // Each cached repository's Dropbox metadata is rebuilt from its
                            // companion meta file, so the list holds the same FileMetadata type as
                            // a live listing.
                            final DropboxMetaFile metaFile = new DropboxMetaFile(repositoryFile);

                            cachedFileMetadata = FileMetadata
                                    .newBuilder(metaFile.getName(), metaFile.getId(), metaFile.getClientModified(),
                                            metaFile.getServerModified(), metaFile.getRev(), metaFile.getSize())
                                    .withPathDisplay(metaFile.getPath()).withPathLower(metaFile.getPath()).build();
                            LOG.debug("{} ({}) rev: {}", cachedFileMetadata.getName(),
                                    DesktopUtils.formatSize(cachedFileMetadata.getSize()),
                                    cachedFileMetadata.getRev());

                            // The name from the meta file is checked too, since it can differ from
                            // the local file name matched above.
                            if (FileType.PWM.matchesFileName(cachedFileMetadata.getName())) {
                                this.fileModel.addElement(cachedFileMetadata);
                            }
                        } catch (IOException ioe) {
                            // A file whose metadata cannot be read is logged and skipped, and the
                            // remaining cached files are still listed.
                            LOG.warn("Error creating DbxEntry.File object for {}.", repositoryFile.getName(),
                                    ioe);
                        }
                    }

                    if (this.fileModel.isEmpty()) {
                        getOpenButton().setEnabled(false);
                        final String title2 = DropboxFileChooserDialogStrings.getString("NO_CACHED_FILES_FOUND_TITLE");
                        final String msg2 = DropboxFileChooserDialogStrings.getString("NO_CACHED_FILES_FOUND_MSG");
                        JOptionPane.showMessageDialog(this, msg2, title2, JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        getFileList().setSelectedIndex(0);
                        getOpenButton().setEnabled(true);
                    }

                } else {
                    dispose();
                }
            }
        }
    }

    /**
     * Handle the click from the user when they press the "Open" button.
     * 
     * @param ae
     *            ActionEvent
     */
    final void onOpenClicked(final ActionEvent ae) {
        LOG.debug(ae.toString());
        // With no row selected the dialog stays open and shows a hint instead of returning.
        if (fileList.getSelectedValue() != null) {
            confirmSelection();
        } else {
            final String msg = DropboxFileChooserDialogStrings.getString("WARNING_MSG");
            final String title = DropboxFileChooserDialogStrings.getString("WARNING_MSG_TITLE");
            JOptionPane.showMessageDialog(this, msg, title, JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Handle the user double clicking/opening a file.
     * 
     * @param me
     *            MouseEvent.
     */
    final void onListMouseClick(final MouseEvent me) {
        LOG.debug(me.toString());
        confirmSelection();
    }

    /**
     * Action the users choice of file.
     */
    final void confirmSelection() {

        // Records the choice that chooseFile returns once the modal dialog closes.
        this.selectedFile = getFileList().getSelectedValue();
        this.setVisible(true);
        this.dispose();

    }

    /**
     * Handle when the user aborts with the "Cancel" button.
     * 
     * @param ae
     *            ActionEvent
     */
    final void onCancel(final ActionEvent ae) {
        LOG.debug(ae.toString());
        // selectedFile is left unchanged, so chooseFile returns null unless a file was confirmed
        // earlier.
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Handle when the user hits the "Refresh" button, this will reload the list
     * of Repository files on Dropbox.
     * 
     * @param evt
     *            ActionEvent
     */
    final void onRefresh(final ActionEvent evt) {
        // loadFiles runs synchronously on the calling thread, so the wait cursor covers the whole
        // network call and any message dialogs it shows.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        LOG.debug(evt.toString());
        // Required because loadFiles only appends; without it, each refresh would duplicate every
        // entry.
        this.fileModel.removeAllElements();
        this.loadFiles();
        this.setCursor(Cursor.getDefaultCursor());

    }

}
