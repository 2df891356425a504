/*
 * Drives the main window's work on one open password repository at a time: creating, opening,
 * saving and closing it, and keeping the record tree, record tabs, menus and recent-file and
 * recent-record lists in step with it. The repository field is the shared state. openRepository or
 * setRepository fills it, the edit methods change it and then call saveRepository, and
 * storeOpenRecordTabs clears it again. Most edit methods follow the same order: mark the
 * repository changed, sync the window's modified flag, update the tree or tabs, leave search mode
 * if the repository's alt-icon flag is set, then save. Repositories opened from the local Dropbox
 * cache are opened in read-only mode. For those, saving also checks the server revision and
 * uploads through a background UploadTask, and a DropboxPollerTask polls the server for newer
 * revisions. The class also handles the clipboard timer, licence status checks, update checks and
 * several utility dialogs.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.pwMinder.AppException;
import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.LookAndFeelType;
import ca.solleria.pwMinder.MainProgram;
import ca.solleria.pwMinder.MruRecordStore;
import ca.solleria.pwMinder.RecordTabsStore;
import ca.solleria.pwMinder.ScheduledTask;
import ca.solleria.pwMinder.UpdateChecker;
import ca.solleria.pwMinder.Icons;

import ca.solleria.pwMinder.dropbox.DropboxHelper;
import ca.solleria.pwMinder.dropbox.DropboxMetaFile;
import ca.solleria.pwMinder.expiry.ActivationException;
import ca.solleria.pwMinder.expiry.DnaClient;
import ca.solleria.pwMinder.expiry.DnaException;
import ca.solleria.pwMinder.expiry.ExpiryManager;
import ca.solleria.pwMinder.i18n.MainWindowManagerStrings;
import ca.solleria.pwMinder.model.Category;
import ca.solleria.pwMinder.model.CategoryComparators;
import ca.solleria.pwMinder.model.ClipboardTimeout;
import ca.solleria.pwMinder.model.CountLimit;
import ca.solleria.pwMinder.model.FileType;
import ca.solleria.pwMinder.model.PasswordRecord;
import ca.solleria.pwMinder.model.RecordComparators;
import ca.solleria.pwMinder.model.Repository;
import ca.solleria.pwMinder.Item.MruFile;
import ca.solleria.pwMinder.Item.MruList;

import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.RetryException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.GetMetadataError;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.LookupError;
import com.dropbox.core.v2.files.WriteMode;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.prefs.BackingStoreException;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controller for the main window, created with it, which runs every repository action. Apart from
 * the background tasks, it is meant to be called on the Swing event thread.
 */
public class RepositoryController
{
    private static final Logger logger = LogManager.getLogger(RepositoryController.class);

    /**
     * Owner of every widget this controller touches. It is set once in the constructor and never
     * replaced.
     */
    private MainWindow mainWindow;
    /**
     * Null while no repository is open. Most methods dereference it without a check, so they may
     * only be called while a repository is open. closeRepository, exitApplication and
     * handleDropboxIntegration are the only methods here that test it for null.
     */
    private Repository repository;
    /**
     * Kept only for showSortDialog, which hands it to SortDialog together with expandTree.
     * setSortKey updates it, and nothing in this class reads it for sorting.
     */
    private String sortKey;
    private  boolean expandTree;
    /**
     * Record ordering passed to every tree build and insert, except in finishNewRepository, which
     * always builds by name ascending. setComparator changes it but does not rebuild the tree.
     */
    private Comparator<PasswordRecord> comparator;
    /**
     * Mirrors the grouping checkbox after toggleGrouping. When it is false, category changes skip
     * the tree update, because the ungrouped tree has no category nodes to change.
     */
    private  boolean groupingEnabled;

    /**
     * Only stored and returned here, for use by other classes in the package.
     */
    private String filterText;

    /**
     * Holds the single poller that is referenced. It is created in openRepository and
     * handleDropboxIntegration, and cancelled in storeOpenRecordTabs before the repository is
     * released.
     */
    private DropboxPollerTask pollerTask;
    /**
     * Holds the most recent clipboard-clearing timer, so a new copy can cancel the pending one
     * before scheduling its own.
     */
    private Timer clipboardTimer;

    /**
     * Starts with no repository, grouping on and records sorted by name ascending. These defaults
     * apply until the sort dialog or the grouping checkbox change them.
     */
    protected RepositoryController(MainWindow mainWindow)
    {
        this.pollerTask = null;
        this.filterText = null;

        this.groupingEnabled = true;
        this.comparator = RecordComparators.byNameAscending;

        this.repository = null;
        this.sortKey = SortDialog.nameField;
        this.expandTree = true;

        this.mainWindow = mainWindow;
    }

    protected final Repository getRepository() {
        return repository;
    }

    protected final void setRepository(Repository repository) {
        this.repository = repository;
    }

    /**
     * Returns the record of the selected tab, or null when no tab is selected (index -1). The cast
     * holds because every tab this class adds is a RecordDetailPanel.
     */
    private PasswordRecord getSelectedRecord()
    {
        PasswordRecord record = null;
        if (mainWindow.getRecordTabs().getSelectedIndex() != -1) {
            RecordDetailPanel rdp = (RecordDetailPanel) mainWindow.getRecordTabs().getSelectedComponent();
            record = rdp.getRecord();
        }

        return record;
    }

    final String getFilterText() {
        return filterText;
    }

    public final void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    final void setExpandTree(boolean expandTree) {
        this.expandTree = expandTree;
    }

    final void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * Takes effect at the next buildTree, addRecord or replaceRecord call. The current tree is
     * left as it is.
     */
    final void setComparator(Comparator<PasswordRecord> comparator) {
        this.comparator = comparator;
    }

    /**
     * Displays the welcome dialog.
     */
    final void showWelcomeDialog()
    {
        try {
            // display welcome dialog
            WelcomeDialog welcomeDialog = new WelcomeDialog(mainWindow);
            int result = welcomeDialog.showDialog();
            if (result == WelcomeDialog.Result.NEW) {
                createRepository();
            } else if (result == WelcomeDialog.Result.OPEN_LOCAL) {
                openRepositoryFile();
            } else if (result == WelcomeDialog.Result.OPEN_DROPBOX) {
                openFromDropbox();
            } else if (result == WelcomeDialog.Result.INTEGRATE) {
                handleDropboxIntegration();
            } else if (result == WelcomeDialog.Result.CANCEL) {
                // if cancel do nothing
                logger.debug("Welcome Dialog was cancelled.");
            }
        } catch (AppException ex) {
            logger.error("Error occurred while creating a new repository.",ex);
        }
    }

    /**
     * Shows the dialog for creating a new PWM Repository.
     */
    final void createRepository() throws AppException
    {
        // new Repository
        RepositoryDialog repDialog = new RepositoryDialog(RepositoryDialog.DialogMode.NEW, mainWindow, this);
        repDialog.setVisible(true);
    }

    /**
     * Expects the repository field to hold the newly created repository. It is marked changed
     * first, so the title shows it as modified until saveRepository clears the flag. The tree is
     * always built grouped and by name ascending here, whatever groupingEnabled and comparator
     * hold. The repository is saved before it is locked, and added to the recent-files list last.
     * A failure while building the recent entry, such as a null file, is only logged.
     */
    final void finishNewRepository() {
        repository.setChanged(true);
        syncRepositoryModifiedFlag();
        updateMenuState();
        mainWindow.getRecordTree().setCellRenderer(new NodeCellRenderer(repository));
        mainWindow.getRecordTree().setRepository(repository);
        try {
            mainWindow.getRecordTree().buildTree(true, RecordComparators.byNameAscending);
        } catch (AppException e) {
            logger.error("Error setting up Repository Tree.", e);
        }
        mainWindow.getRepositoryToolbar().setVisible(true);
        mainWindow.getRepositoryPanel().setVisible(true);

        // try saving without a prompt
        saveRepository(false);

        // lock the repository
        repository.lock();

        // add to MRU list
        try {
            logger.debug("Add mru file to list");
            MruFile mru = new MruFile(
                    repository.getFile().getCanonicalPath(),
                    repository.getName(),
                    repository.getDescription());
            MruList.getInstance().addFile(mru);
            MruList.getInstance().save();

            refreshMruFilesMenu();

        } catch (Exception e) {
            logger.warn("Error storing new Repository to MRU list", e);
        }
    }

    /**
     * Same dialog as createRepository, but in MODIFY mode for the repository already open.
     */
    final void showModifyRepositoryDialog() throws AppException
    {
        RepositoryDialog repDialog = new RepositoryDialog(RepositoryDialog.DialogMode.MODIFY, mainWindow, this);
        repDialog.setVisible(true);
    }

    /**
     * Syncs the modified flag, leaves search mode if it is active, and saves the repository.
     */
    final void cancelSearch()
    {
        syncRepositoryModifiedFlag();
        if (repository.isAltIcon()) {
            resetSearchUi();
            repository.setAltIcon(false);
        }

        saveRepository(false);
    }

    /**
     * Saves the file to disk using the specified key
     */
    final void saveRepository(boolean saveAs)
    {
        logger.debug("Setting wait cursor");
        mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Captured before any file dialog can change the repository's file. Later steps use it to
        // tell a first save apart from an ordinary one when reverting or showing the confirmation.
        boolean newFile = repository.getFile() == null;
        File originalFile = repository.getFile();

        File savedFile = null;
        // The file-choice block runs only for a first save or Save As. An ordinary save goes
        // straight to the writability check with the existing file.
        if (newFile || saveAs) {
            File defaultFile = new File(FileType.PWM.addExtension(repository.getName()));
            // On macOS the native FileDialog is used. A null file name from it means the user
            // cancelled.
            if (SystemUtils.IS_OS_MAC_OSX) {
                mainWindow.getMacFileDialog().setMode(FileDialog.SAVE);
                if (saveAs) {
                    mainWindow.getMacFileDialog().setTitle(MainWindowManagerStrings.localize("SAVE_DIALOG_TITLE"));
                } else {
                    mainWindow.getMacFileDialog().setTitle(MainWindowManagerStrings.localize("SAVE_AS_DIALOG_TITLE"));
                }
                mainWindow.getMacFileDialog().setFile(defaultFile.getName());
                mainWindow.getMacFileDialog().setVisible(true);
                String dirString = mainWindow.getMacFileDialog().getDirectory();
                String fileString = mainWindow.getMacFileDialog().getFile();
                if (fileString == null) {
                    mainWindow.setCursor(Cursor.getDefaultCursor());
                    return;  // user cancelled
                }
                savedFile = new File(dirString, fileString);
            } else {
                if (saveAs) {
                    mainWindow.getFileChooser().setDialogTitle(MainWindowManagerStrings.localize("SAVE_DIALOG_TITLE"));
                } else {
                    mainWindow.getFileChooser().setDialogTitle(MainWindowManagerStrings.localize("SAVE_AS_DIALOG_TITLE"));
                }
                mainWindow.getFileChooser().setSelectedFile(defaultFile);
                int option = mainWindow.getFileChooser().showSaveDialog(mainWindow);
                if (option == JFileChooser.APPROVE_OPTION) {
                    savedFile = mainWindow.getFileChooser().getSelectedFile();
                } else {
                    mainWindow.setCursor(Cursor.getDefaultCursor());
                    return;
                }
            }

            // check if file has a pwm extension
            if (!FileType.PWM.matchesFile(savedFile)) {
                savedFile = new File(FileType.PWM.addExtensionTo(savedFile));
            }

            // check if file exists
            if (savedFile.exists()) {
                // check if file is writable
                int selector;
                Object[] options = AppUtils.getDialogOptions();
                String msg = MainWindowManagerStrings.localize("FILE_EXISTS_MSG");
                selector = JOptionPane.showOptionDialog(mainWindow,
                        String.format(msg, savedFile.getAbsolutePath()),
                        MainWindowManagerStrings.localize("FILE_EXISTS_MSG_TITLE"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        options,
                        options[JOptionPane.NO_OPTION]);
                if (selector != JOptionPane.YES_OPTION) {
                    mainWindow.setCursor(Cursor.getDefaultCursor());
                    return;
                }

                // Tries to make the existing target writable for its owner only. If it still
                // cannot be written, the save is abandoned before the repository's file is
                // switched.
                savedFile.setWritable(true, true);
                if (!savedFile.canWrite()) {
                    msg = MainWindowManagerStrings.localize("FILE_NOT_WRITABLE_MSG");
                    JOptionPane.showMessageDialog(mainWindow, String.format(msg, savedFile.getAbsolutePath()),
                            MainWindowManagerStrings.localize("FILE_NOT_WRITABLE_MSG_TITLE"),
                            JOptionPane.WARNING_MESSAGE);
                    mainWindow.setCursor(Cursor.getDefaultCursor());
                    return;
                }

            }

            // make existing file read only and set the file object
            if (originalFile != null) {
                repository.getFile().setWritable(false, false);
            }
            logger.debug("File selected: " + savedFile.getAbsolutePath());
            repository.setFile(savedFile);

            // save path to last opened repository
            try {
                AppPreferences.getInstance().setLastRepository(savedFile);
            } catch (BackingStoreException e) {
                logger.warn("Error storing last used repository into backing store.", e);
            }

        }

        // if existing file cannot be un-written-protected then prompt user
        try {
            // An existing file that cannot be written gets one more setWritable attempt. If that
            // fails, the user is warned, a first save or Save As restores the previous file, and
            // nothing is written.
            if (repository.getFile().exists() && !repository.getFile().canWrite()) {
                repository.getFile().setWritable(true);  // try again
                if (!repository.getFile().canWrite()) {

                    if (SystemUtils.IS_OS_MAC_OSX) {
                        String msg = MainWindowManagerStrings.localize("FILE_CANNOT_SAVE_LOCK_MSG");
                        String title = MainWindowManagerStrings.localize("WARNING_MSG_TITLE");
                        JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);
                    } else {
                        String msg = MainWindowManagerStrings.localize("FILE_CANNOT_SAVE_MSG");
                        String title = MainWindowManagerStrings.localize("WARNING_MSG_TITLE");
                        JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);
                    }

                    // revert back to original file if the save was initiated by clicking "Save As"
                    if (saveAs || newFile) {
                        repository.setFile(originalFile);
                    }
                    mainWindow.setCursor(Cursor.getDefaultCursor());
                    return;
                }
            }

            // check if the local revision still matches the Dropbox revision
            if (repository.isReadOnly()) {
                String dbxRev = null;

                // the following only used in the event of an error
                String dbxPath = "/";
                String dbxId = null;
                String localRev = null;
                DbxClientV2 dbxClient = null;

                // get the rev from the local metafile
                DropboxMetaFile metaFile = new DropboxMetaFile(repository.getFile());
                try {
                    metaFile.loadFile();
                    localRev = metaFile.getRev();
                    dbxId = metaFile.getId();
                    dbxPath = metaFile.getPath();

                    // retrieve the remote rev
                    dbxClient = DropboxHelper.getClient();
                    logger.debug("Getting metadata for file with path: {}, id: '{}', and rev: {}", dbxPath, dbxId, localRev);
                    FileMetadata dbxFileMetadata = null;
                    // The server file is looked up by its stored id when one exists, and by its
                    // stored path otherwise, the same rule UploadTask and the pollers use.
                    if (dbxId == null || dbxId.isEmpty()) {
                        dbxFileMetadata = (FileMetadata) dbxClient.files().getMetadata(dbxPath);
                    } else {
                        dbxFileMetadata = (FileMetadata) dbxClient.files().getMetadata(dbxId);
                    }

                    // get rev from metadata
                    if (dbxFileMetadata != null) {
                        dbxRev = dbxFileMetadata.getRev();
                    }
                    logger.debug("Rev of current file on Dropbox Server: {}, cached rev is: {}", dbxRev, localRev);

                    if (localRev != null && dbxRev != null) {
                        if (!localRev.equals(dbxRev)) {
                            // file has changed so prompt user
                            logger.debug("Revs don't match, so conflict will occur!");
                            String title = MainWindowManagerStrings.localize("DROPBOX_FILE_CONFLICT_TITLE");
                            String msg = MainWindowManagerStrings.localize("DROPBOX_FILE_CONFLICT_MSG");
                            JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
                            mainWindow.setCursor(Cursor.getDefaultCursor());
                            return;
                        }
                    }

                } catch (GetMetadataErrorException ex) {
                    logger.warn("Error getting metadata: {}. Most likely initial save, and file not on Dropbox yet.", ex.errorValue.toString());

                    GetMetadataError metadataError = ex.errorValue;
                    logger.debug("Error tag: {}", metadataError.tag().toString());

                    if (metadataError.tag() == GetMetadataError.Tag.PATH) {
                        LookupError pathError = metadataError.getPathValue();
                        if (pathError.isNotFound()) {
                            logger.debug("Couldn't get metadata because path: {}, is {}", dbxPath, pathError.toString());
                        } else {
                            logger.warn("Couldn't get metadata because path: {}, is {}", dbxPath, pathError.toString());
                        }
                    } else {
                        logger.warn("Tag is not PATH, tag is: {}", metadataError.tag().toString());
                    }

                } catch (Exception ex) {
                    logger.warn("Error checking if local rev matches Dropbox rev.", ex);
                }

            }

            // save to selected file
            repository.save(repository.getKey());
            repository.setChanged(false);

            // to Dropbox?
            if (repository.isReadOnly()) {
                UploadTask task = new UploadTask(repository.getFile());
                task.execute();
                logger.debug("ran execute()");
            }

            // store pathName as last repository file
            try {
                // Stored after every successful save, so the last-repository preference follows
                // Save As as well as ordinary saves.
                AppPreferences.getInstance().setLastRepository(repository.getFile());
            } catch (BackingStoreException e) {
                logger.warn("Error storing last used repository into backing store.", e);
            }


            mainWindow.setModified(false);
            mainWindow.getSaveItem().setEnabled(true);
            // The saved-to message is shown only when a file was chosen in this call, so ordinary
            // saves stay silent.
            if (newFile || saveAs) {
                String msg = MainWindowManagerStrings.localize("REPOSITORY_SAVED_MSG");
                String title = MainWindowManagerStrings.localize("REPOSITORY_SAVED_MSG_TITLE");
                String output = String.format(msg, repository.getName(), repository.getFile().getAbsolutePath());
                JOptionPane.showMessageDialog(mainWindow, output, title, JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (AppException ae) {

            if (repository.isReadOnly()) {
                mainWindow.setCursor(Cursor.getDefaultCursor());
            }

            if (ae.getCause() != null && ae.getCause() instanceof FileNotFoundException) {
                String msg = MainWindowManagerStrings.localize("ERROR_SAVING_REPOSITORY_MSG") + ae.getCause().getMessage();
                String title = MainWindowManagerStrings.localize("ERROR_MSG_TITLE");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);

            } else if (ae.getCause() != null && ae.getCause() instanceof DbxException) {
                DbxException dbxEx = (DbxException) ae.getCause();
                if (dbxEx instanceof InvalidAccessTokenException) {
                    String title = MainWindowManagerStrings.localize("DROPBOX_ERROR_MSG_TITLE");
                    String msg = MainWindowManagerStrings.localize("DROPBOX_ERROR_INVALID_ACCESS_TOKEN_SAVE");
                    JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);
                    DropboxIntegrationDialog dialog = new DropboxIntegrationDialog(mainWindow);
                    dialog.setVisible(true);
                } else if (dbxEx instanceof RetryException) {
                    String title = MainWindowManagerStrings.localize("DROPBOX_ERROR_MSG_TITLE");
                    String msg = MainWindowManagerStrings.localize("DROPBOX_ERROR_INVALID_RETRY_LATER_SAVE");
                    JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);
                } else {
                    String title = MainWindowManagerStrings.localize("DROPBOX_ERROR_MSG_TITLE");
                    String msg = String.format(MainWindowManagerStrings.localize("DROPBOX_ERROR_SAVE"), dbxEx.getLocalizedMessage());
                    JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
                }
            } else {
                String msg = MainWindowManagerStrings.localize("ERROR_SAVING_REPOSITORY_MSG") + ae.getMessage();
                String title = MainWindowManagerStrings.localize("ERROR_MSG_TITLE");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
            }
            logger.error("Error occurred.", ae);
        }

        // clear wait cursor
        mainWindow.setCursor(Cursor.getDefaultCursor());

    }

    /**
     * Handle a Tree Selection events. This method is called when any node in the tree is
     * single-clicked. It is also called as a result of right-clicking a node.
     */
    final void handleTreeSelection(TreeSelectionEvent event)
    {
        logger.debug("Inside handleTreeSelectionChange(): {}", event);
        PasswordRecord record;
        Category category;
        Repository selectedRepository;
        Object object = getSelectedTreeObject();

        // if selected object is null then this is most likely the root node
        // being clicked, so return
        if (object == null) {
            logger.debug("Nothing currently selected.");
            mainWindow.getModifyRecordMenuItem().setEnabled(false);
            mainWindow.getDeleteRecordMenuItem().setEnabled(false);
            mainWindow.getAddFavouriteMenuItem().setEnabled(false);
            mainWindow.getRemoveFavouriteMenuItem().setEnabled(false);
            mainWindow.getCopyLoginMenuItem().setEnabled(false);
            mainWindow.getCopyPasswordMenuItem().setEnabled(false);
            return;
        }

        // the following is to respond when an object is right-clicked
        if (object instanceof Repository) {
            mainWindow.getRecordTree().setCategory(null);
            mainWindow.getRecordTree().setRecord(null);
            selectedRepository = (Repository) object;
            logger.debug("Repository clicked: {}", selectedRepository.toString());
            mainWindow.getModifyRecordMenuItem().setEnabled(false);
            mainWindow.getDeleteRecordMenuItem().setEnabled(false);
            mainWindow.getCopyLoginMenuItem().setEnabled(false);
            mainWindow.getCopyPasswordMenuItem().setEnabled(false);
            mainWindow.getAddFavouriteMenuItem().setEnabled(false);
            mainWindow.getRemoveFavouriteMenuItem().setEnabled(false);

        } else if (object instanceof Category) {
            category = (Category) object;
            mainWindow.getRecordTree().setCategory(category);
            mainWindow.getRecordTree().setRecord(null);
            logger.debug("Category clicked: {}", category.toString());
            mainWindow.getModifyRecordMenuItem().setEnabled(false);
            mainWindow.getDeleteRecordMenuItem().setEnabled(false);
            mainWindow.getCopyLoginMenuItem().setEnabled(false);
            mainWindow.getCopyPasswordMenuItem().setEnabled(false);
            mainWindow.getAddFavouriteMenuItem().setEnabled(false);
            mainWindow.getRemoveFavouriteMenuItem().setEnabled(false);

        } else if (object instanceof PasswordRecord) {

            record = (PasswordRecord) object;
            int index = mainWindow.getRecordTabs().indexOfTab(record.getName());
            if (index != -1) {
                mainWindow.getRecordTabs().setSelectedIndex(index);
            }

            mainWindow.getRecordTree().setCategory(null);
            mainWindow.getRecordTree().setRecord(record);
            logger.debug("Record clicked: {}", record.toString());
            mainWindow.getModifyRecordMenuItem().setEnabled(true);
            mainWindow.getDeleteRecordMenuItem().setEnabled(true);
            mainWindow.getCopyLoginMenuItem().setEnabled(true);
            mainWindow.getCopyPasswordMenuItem().setEnabled(true);

            // set appropriate add/remove favourites menu item
            if (repository.isFavourite(record.getName())) {
                mainWindow.getAddFavouriteMenuItem().setEnabled(false);
                mainWindow.getRemoveFavouriteMenuItem().setEnabled(true);
            } else {
                mainWindow.getAddFavouriteMenuItem().setEnabled(true);
                mainWindow.getRemoveFavouriteMenuItem().setEnabled(false);
            }
        }
    }

    /**
     * Called when any node in the repository tree is right-clicked. Displays appropriate popup menu
     * based on what is currently selected.
     */
    final void showPopupMenu(MouseEvent evt)
    {
        PasswordRecord record;
        Category recordCategory;

        logger.debug(evt);

        int row = mainWindow.getRecordTree().getRowForLocation(evt.getX(), evt.getY());
        mainWindow.getRecordTree().setSelectionRow(row);
        Object object = getSelectedTreeObject();

        // if selected object is null then error
        if (object == null) {
            logger.debug("Nothing currently selected.");
        }
        
        if (object instanceof Repository) {
            logger.debug("Repository is currently selected");

            // Grouping is read from the checkbox here rather than from groupingEnabled. The two
            // differ only until toggleGrouping runs.
            boolean grouped = mainWindow.getGroupingCheckBox().isSelected();

            mainWindow.getRepositoryPopupMenu().removeAll();
            mainWindow.getRepositoryPopupMenu().setLabel(repository.getName());

            // create and set the popup menu
            if (!repository.isAltIcon()) {
                mainWindow.getSearchPopupItem().setText(MainWindowManagerStrings.localize("SEARCH_POPUP_LABEL"));
                mainWindow.getSearchPopupItem().setToolTipText(MainWindowManagerStrings.localize("SEARCH_TOOLTIP"));
                mainWindow.getSearchPopupItem().setIcon(Icons.getSearchIcon());
            } else {
                mainWindow.getSearchPopupItem().setText(MainWindowManagerStrings.localize("CANCEL_SEARCH_POPUP_TEXT"));
                mainWindow.getSearchPopupItem().setToolTipText(MainWindowManagerStrings.localize("CANCEL_SEARCH_POPUP_TOOLTIP"));
                mainWindow.getSearchPopupItem().setIcon(Icons.getCancelSearchIcon());
            }

            mainWindow.getAddCategoryPopupItem().setText(MainWindowManagerStrings.localize("ADD_CATEGORY_POPUP_TEXT"));
            mainWindow.getAddCategoryPopupItem().setToolTipText(MainWindowManagerStrings.localize("ADD_CATEGORY_POPUP_TOOLTIP"));

            mainWindow.getAddRecordPopupItem().setText(MainWindowManagerStrings.localize("ADD_RECORD_POPUP_TEXT"));
            mainWindow.getAddRecordPopupItem().setToolTipText(MainWindowManagerStrings.localize("ADD_RECORD_POPUP_TOOLTIP"));

            mainWindow.getRepositoryPopupMenu().add(mainWindow.getExpandAllPopupItem());
            mainWindow.getRepositoryPopupMenu().add(mainWindow.getCollapseAllPopupItem());
            mainWindow.getRepositoryPopupMenu().add(mainWindow.getSearchPopupItem());
            mainWindow.getRepositoryPopupMenu().add(mainWindow.getAddCategoryPopupItem());
            mainWindow.getRepositoryPopupMenu().add(mainWindow.getAddRecordPopupItem());

            // Group expand and collapse items appear only in the grouped view, and are disabled
            // while search results replace the grouped tree.
            if (grouped) {
                mainWindow.getRepositoryPopupMenu().add(mainWindow.getExpandGroupsPopupItem());
                mainWindow.getRepositoryPopupMenu().add(mainWindow.getCollapseGroupsPopupItem());
                if (!repository.isAltIcon()) {
                    mainWindow.getExpandGroupsPopupItem().setEnabled(true);
                    mainWindow.getCollapseGroupsPopupItem().setEnabled(true);
                } else {
                    mainWindow.getExpandGroupsPopupItem().setEnabled(false);
                    mainWindow.getCollapseGroupsPopupItem().setEnabled(false);
                }
            }

            mainWindow.getRepositoryPopupMenu().setInvoker(mainWindow.getPopupInvoker());
            mainWindow.getRepositoryPopupMenu().setLocation(evt.getLocationOnScreen());
            mainWindow.getRepositoryPopupMenu().setVisible(true);

        } else if (object instanceof Category) {

            logger.debug("Category is currently selected");

            Category category = (Category) object;
            mainWindow.getRecordTree().setCategory(category);
            mainWindow.getRecordTree().setRecord(null);

            mainWindow.getCategoryPopupMenu().removeAll();
            mainWindow.getCategoryPopupMenu().setLabel(category.getName());

            mainWindow.getAddRecordPopupItem().setText(String.format(MainWindowManagerStrings.localize("ADD_RECORD_POPUP_ITEM_TEXT"), category.getName()));
            mainWindow.getAddRecordPopupItem().setToolTipText(MainWindowManagerStrings.localize("ADD_RECORD_POPUP_ITEM_TOOLTIP"));

            // custom categories can also be modified or deleted
            if (category.isCustom()) {

                mainWindow.getCategoryPopupMenu().add(mainWindow.getAddRecordPopupItem());

                mainWindow.getModifyCategoryPopupItem().setText(String.format(MainWindowManagerStrings.localize("MODIFY_CATEGORY_POPUP_ITEM_TEXT"), category.getName()));
                mainWindow.getDeleteCategoryPopupItem().setText(String.format(MainWindowManagerStrings.localize("DELETE_CATEGORY_POPUP_ITEM_TOOLTIP"), category.getName()));

                mainWindow.getCategoryPopupMenu().add(mainWindow.getModifyCategoryPopupItem());
                if (Category.hasRecords(repository, category)) {
                    mainWindow.getDeleteCategoryPopupItem().setEnabled(false);
                } else {
                    mainWindow.getDeleteCategoryPopupItem().setEnabled(true);
                }
                mainWindow.getCategoryPopupMenu().add(mainWindow.getDeleteCategoryPopupItem());

                // just one item for infrastructure categories
            } else {
                mainWindow.getCategoryPopupMenu().add(mainWindow.getAddRecordPopupItem());
            }

            mainWindow.getCategoryPopupMenu().setInvoker(mainWindow.getPopupInvoker());
            mainWindow.getCategoryPopupMenu().setLocation(evt.getLocationOnScreen());
            mainWindow.getCategoryPopupMenu().setVisible(true);

        } else if (object instanceof PasswordRecord) {

            logger.debug("Source object: {}", evt.getSource().toString());

            record = (PasswordRecord) object;
            mainWindow.getRecordTree().setCategory(null);
            mainWindow.getRecordTree().setRecord(record);
            String categoryName = "";

            boolean grouped = mainWindow.getGroupingCheckBox().isSelected();

            // If the parent category cannot be found, categoryName stays empty and the add-record
            // text is still formatted with it.
            try {
                recordCategory = repository.getParentCategory(record);
                categoryName = recordCategory.getName();
            } catch (AppException ae) {
                logger.error("Error finding parent category for record: " + record.getName(), ae);
            }

            logger.debug("{} is currently selected. Right Click menu should display.", record.getName());

            mainWindow.getRecordPopupMenu().removeAll();
            mainWindow.getRecordPopupMenu().setLabel(MainWindowManagerStrings.localize("RECORD_NOTE_LABEL") + record);

            // fill in menu items
            if (grouped) {
                mainWindow.getAddRecordPopupItem().setText(String.format(MainWindowManagerStrings.localize("ADD_RECORD_POPUP_GROUPED_TEXT"), categoryName));
                mainWindow.getRecordPopupMenu().add(mainWindow.getAddRecordPopupItem());
            }
            mainWindow.getOpenRecordPopupItem().setText(String.format(MainWindowManagerStrings.localize("OPEN_RECORD_DETAILS_POPUP_TEXT"), record));
            mainWindow.getModifyRecordPopupItem().setText(String.format(MainWindowManagerStrings.localize("MODIFY_RECORD_POPUP_TEXT"), record));
            mainWindow.getDeleteRecordPopupItem().setText(String.format(MainWindowManagerStrings.localize("DELETE_RECORD_POPUP_TEXT"), record));
            mainWindow.getCopyLoginPopupItem().setText(String.format(MainWindowManagerStrings.localize("COPY_RECORD_LOGIN_POPUP_TEXT"), record));
            mainWindow.getCopyPasswordPopupItem().setText(String.format(MainWindowManagerStrings.localize("COPY_RECORD_PASSWORD_POPUP_TEXT"), record));

            mainWindow.getRecordPopupMenu().add(mainWindow.getOpenRecordPopupItem());
            mainWindow.getRecordPopupMenu().add(mainWindow.getModifyRecordPopupItem());
            mainWindow.getRecordPopupMenu().add(mainWindow.getDeleteRecordPopupItem());

            // JMenu.add returns the item it added, which lets the copy-login item be disabled for
            // records with an empty login.
            JMenuItem popupItem = mainWindow.getRecordPopupMenu().add(mainWindow.getCopyLoginPopupItem());
            // see if we need to disable the copy login item
            if (record.getLogin().isEmpty()) {
                popupItem.setEnabled(false);
            } else {
                popupItem.setEnabled(true);
            }

            mainWindow.getRecordPopupMenu().add(mainWindow.getCopyPasswordPopupItem());

            // if record is on favourites list, add appropriate menu item
            if (repository.isFavourite(record.getName())) {
                mainWindow.getRecordPopupMenu().add(mainWindow.getRemoveFavouritePopupItem());
            } else {
                mainWindow.getRecordPopupMenu().add(mainWindow.getAddFavouritePopupItem());
            }

            mainWindow.getRecordPopupMenu().setInvoker(mainWindow.getPopupInvoker());
            mainWindow.getRecordPopupMenu().setLocation(evt.getLocationOnScreen());
            mainWindow.getRecordPopupMenu().setVisible(true);
        }
    }

    final void openSelectedTreeRecord()
    {
        Object object = getSelectedTreeObject();
        if (object instanceof PasswordRecord) {
            openSelectedRecord((PasswordRecord)object);
        }
    }

    /**
     * The event is only logged; the record to edit always comes from the tree selection.
     */
    final void modifySelectedRecord(InputEvent evt)
    {
        logger.debug(evt);
        Object object = getSelectedTreeObject();
        if (object instanceof PasswordRecord) {
            editRecord((PasswordRecord)object);
        }
    }

    /**
     * Opens a record chosen from the recent-records menu by name. When the record is gone, or its
     * lookup fails, the user is told, the name is dropped from the repository's recent list and
     * the menu is rebuilt.
     */
    final void openRecentRecord(String clickedRecord) {
        try {
            PasswordRecord record = repository.findRecord(clickedRecord);
            if (record != null) {
                openSelectedRecord(record);
            } else {
                // record not found so abandon
                logger.warn("Could not find clicked record: {}, record possibly removed or renamed", clickedRecord);

                String msg = String.format(MainWindowManagerStrings.localize("MRU_RECORDS_RECORD_MISSING_MSG"), clickedRecord);
                String title = MainWindowManagerStrings.localize("MRU_RECORDS_RECORD_MISSING_TITLE");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.INFORMATION_MESSAGE);

                // remove record from MRU list
                MruRecordStore.INSTANCE.removeRecord(repository.getFilePath(), clickedRecord);
                refreshMruRecordsMenu();
            }
        } catch (AppException e) {
            logger.warn("Error fining Record {}, when clicking Recent Records.", clickedRecord, e);
            String msg = String.format(MainWindowManagerStrings.localize("MRU_RECORDS_RECORD_MISSING_MSG"), clickedRecord);
            String title = MainWindowManagerStrings.localize("MRU_RECORDS_RECORD_MISSING_TITLE");
            JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.INFORMATION_MESSAGE);

            // remove record from MRU list
            MruRecordStore.INSTANCE.removeRecord(repository.getFilePath(), clickedRecord);
            refreshMruRecordsMenu();
        }
    }

    /**
     * Clears only the recent-record entries stored for this repository's file path.
     */
    final void clearRecentRecords() {
        MruRecordStore.INSTANCE.clearRecords(repository.getFilePath());
        refreshMruRecordsMenu();
    }

    final void openCurrentRecord()
    {
        Object object = getSelectedTreeObject();
        if (object instanceof PasswordRecord) {
            openSelectedRecord((PasswordRecord)object);
        }
    }

    /**
     * Opens the specified record in details pane.
     */
    private void openSelectedRecord(PasswordRecord displayRecord)
    {
        // store recent records in MRU list
        MruRecordStore.INSTANCE.addRecord(repository.getFilePath(), displayRecord.getName());

        // see if record already has an open detail panel on the JTabbedPane.
        int index = mainWindow.getRecordTabs().indexOfTab(displayRecord.getName());
        if (index == -1) {
            RecordDetailPanel rdp = new RecordDetailPanel(mainWindow, this, displayRecord);
            rdp.updateRecord(displayRecord, false);
            mainWindow.getRecordTabs().addTab(displayRecord.getName(), Icons.getTreeLockIcon(), rdp);
            mainWindow.getRecordTabs().setSelectedComponent(rdp);
            refreshMruRecordsMenu();
        } else {
            mainWindow.getRecordTabs().setSelectedIndex(index);
        }
    }

    /**
     * Attempts to open a Password Repository file using the specified password
     *
     * @param file - File object that points to the location of the SecureRepository file to open
     */
    final void openRepository(File file, int mode)
    {
        // see if file exists
        if (!file.exists()) {
            logger.warn("The value passed in is not a valid file: {}", file.getAbsolutePath());
            return;
        }

        // check for lock file
        File lockFile = AppUtils.getLockFile(file);
        if (lockFile.exists()) {
            RepositoryLockedDialog dialog = new RepositoryLockedDialog(file);
            int selection = dialog.showAndGetResult();
            if (selection != RepositoryLockedDialog.Choice.DELETE) {
                return; // end method, go back to main screen
            }
            String title = MainWindowManagerStrings.localize("CONFIRM_DELETE_LOCK_FILE_TITLE");
            String msg = String.format(MainWindowManagerStrings.localize("CONFIRM_DELETE_LOCK_FILE_MSG"), file.getAbsolutePath());
            int option = JOptionPane.showConfirmDialog(mainWindow, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option != JOptionPane.YES_OPTION) {
                return; // end method, go back to main screen
            }
            // delete the lock file
            if (lockFile.exists()) {
                if (!lockFile.delete()) {
                    logger.warn("Could not delete lock file: {}", lockFile.getAbsolutePath());
                    return;
                }
                logger.debug("Lock file deleted.");
            }
        }

        boolean completed = false;

        // default limit, in case an error occurs
        CountLimit maxAttempts = CountLimit.THREE;
        int maxAttemptCount = maxAttempts.getValue();
        try {
            maxAttempts = AppPreferences.getInstance().getMaxPasswordAttempts();
            maxAttemptCount = maxAttempts.getValue();
        } catch (BackingStoreException e) {
            logger.warn("Error reading max attempts from backing store", e);
        }
        int attemptCount = 0;

        while (!completed) {

            attemptCount += 1;

            // check attempt count
            if (maxAttemptCount != CountLimit.UNLIMITED.getValue() && attemptCount > maxAttemptCount) {
                logger.warn("Max password attempts reached.");
                MainProgram.exit(1);
            }

            // prompt user for master password
            char[] password = PasswordDialog.show(mainWindow, file, attemptCount, maxAttempts);
            if (password == null) {
                return;  // cancel operation and return to main dialog
            }

            // try and open the Repository
            try {
                // create new repository and load contents
                repository = new Repository(file, password, mode); 

                // store key for save operations
                repository.setKey(password);

                // Makes the file writable for its owner and then locks the repository. If it still
                // cannot be written, only macOS users are warned; elsewhere nothing is said here,
                // and saveRepository reports it later.
                repository.getFile().setWritable(true, true);
                repository.lock();

                // still cant write to file so mention it to user
                if (!repository.getFile().canWrite()) {
                    // if on Mac then assume a Disk Image
                    if (SystemUtils.IS_OS_MAC_OSX) {
                        String msg = MainWindowManagerStrings.localize("REPOSITORY_NOT_WRITABLE_MSG");
                        String title = MainWindowManagerStrings.localize("WARNING_MSG_TITLE");
                        JOptionPane.showMessageDialog(mainWindow, String.format(msg, repository.getFilePath()),
                                title, JOptionPane.WARNING_MESSAGE);
                    }
                }
                
                mainWindow.setModified(repository.isChanged());

                // activate menu items
                updateMenuState();

                // setup the Tree
                mainWindow.getRecordTree().setCellRenderer(new NodeCellRenderer(repository));
                mainWindow.getRecordTree().setRepository(repository);
                // The tree uses the current grouping and ordering, unlike finishNewRepository,
                // which always uses grouped by name.
                mainWindow.getRecordTree().buildTree(groupingEnabled, comparator);

                mainWindow.getRepositoryPanel().setVisible(true);
                mainWindow.getRepositoryToolbar().setVisible(true);

                // check if Dropbox updates have been uploaded to the server
                if (repository.isReadOnly()) {
                    boolean available = DropboxHelper.isServerAvailable();
                    if (available) {
                        DropboxMetaFile metaFile = new DropboxMetaFile(repository.getFile());
                        try {

                            boolean uploaded = metaFile.isUploaded();
                            if (!uploaded) {
                                logger.debug("Repository has not been uploaded, so prompt to save first.");
                                String title = MainWindowManagerStrings.localize("DROPBOX_UN_UPLOADED_CHANGES_TITLE");
                                String msg = MainWindowManagerStrings.localize("DROPBOX_UN_UPLOADED_CHANGES_MSG");
                                int result = JOptionPane.showConfirmDialog(mainWindow, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                                if (result == JOptionPane.YES_OPTION) {
                                    saveRepository(false);
                                }
                            } else {
                                logger.debug("Repository has already been uploaded, so good to go.");
                            }

                        } catch (IOException ioe) {
                            logger.warn("Error getting uploadedFlag from metaFile", ioe);
                        }
                    }
                }

                // Set before the poller, recent-file and tab steps. A non-AppException thrown by
                // those steps is still caught below and ends the method rather than looping.
                completed = true;

                // if repository is in Read Only mode, then start poller
                if (repository.isReadOnly() && DropboxHelper.isLinked()) {
                    pollerTask = new DropboxPollerTask();
                    pollerTask.execute();
                }

                // add mru file to list
                logger.debug("Add mru file to list");
                MruFile mru = new MruFile(
                        file.getCanonicalPath(),
                        repository.getName(),
                        repository.getDescription());
                MruList.getInstance().addFile(mru);
                MruList.getInstance().save();

                refreshMruFilesMenu();

                // store pathName as last repository file
                try {
                    AppPreferences.getInstance().setLastRepository(file);
                } catch (BackingStoreException e) {
                    logger.warn("Error storing last used repository into backing store.", e);
                }

                // re-open the record tabs that were open when the repository was last closed
                if (AppPreferences.getInstance().isReopenRecordTabs()) {
                    List<String> openTabs = RecordTabsStore.INSTANCE.getRecords(repository.getFilePath());
                    for (String recordName : openTabs) {
                        try {
                            PasswordRecord openRecord = repository.findRecord(recordName);
                            if (openRecord != null) {
                                RecordDetailPanel rdp = new RecordDetailPanel(mainWindow, this, openRecord);
                                rdp.updateRecord(openRecord, false);
                                mainWindow.getRecordTabs().addTab(openRecord.getName(), Icons.getTreeLockIcon(), rdp);
                                mainWindow.getRecordTabs().setSelectedComponent(rdp);
                            } else {
                                logger.warn("Could not find Record: {}, when attempting to re-open tabs, so ignoring.", recordName);
                            }

                        } catch (AppException e) {
                            logger.warn("Error restoring Record tabs", e);
                        }
                    }
                }

            } catch (AppException ae) {
                logger.error("Error occurred while opening Repository: {}", ae.getMessage());
                JOptionPane.showMessageDialog(mainWindow, ae.getMessage(),
                        MainWindowManagerStrings.localize("ERROR_MSG_TITLE"), JOptionPane.ERROR_MESSAGE);
            } catch (Exception e) {
                String msg = MainWindowManagerStrings.localize("ERROR_OPENING_REPOSITORY_MSG");
                JOptionPane.showMessageDialog(mainWindow, msg,
                        MainWindowManagerStrings.localize("ERROR_MSG_TITLE"), JOptionPane.ERROR_MESSAGE);
                logger.error("Error occurred while opening Repository", e);
                return;
            }
        }  // continue with opening the repository
    }


    /**
     * Updates the state of various menu items
     */
    private void updateMenuState()
    {
        // disable the new and open item
        mainWindow.getNewRepositoryItem().setEnabled(false);
        mainWindow.getOpenRepositoryItem().setEnabled(false);
        mainWindow.getOpenDropboxItem().setEnabled(false);
        mainWindow.getDropboxIntegrationItem().setEnabled(false);

        // if read-only repository then enable
        if (repository.isReadOnly()) {
            mainWindow.getDropboxSaveItem().setEnabled(true);
        }

        // disable Save As item
        mainWindow.getSaveAsItem().setEnabled(false);

        // disable the recent files menu
        mainWindow.getRecentFilesMenu().setEnabled(false);

        // enable lock menu item
        mainWindow.getLockItem().setEnabled(true);

        if (!repository.isReadOnly()) {
            mainWindow.getSaveItem().setEnabled(true);
        }

        // enable unlock menu item
        mainWindow.getUnlockItem().setEnabled(true);

        // if Mac OS X then show close items
        if (SystemUtils.IS_OS_MAC_OSX) {
            mainWindow.getCloseItem().setVisible(true);
            mainWindow.getCloseToolbarButton().setVisible(true);
        }

        mainWindow.getCloseItem().setEnabled(true);

        refreshMruRecordsMenu();

        mainWindow.getCloseToolbarButton().setEnabled(true);

        mainWindow.getCopyPasswordMenuItem().setEnabled(false);
        mainWindow.getCopyLoginMenuItem().setEnabled(false);
        mainWindow.getAddFavouriteMenuItem().setEnabled(false);
        mainWindow.getRemoveFavouriteMenuItem().setEnabled(false);

        // enable export and import
        mainWindow.getExportItem().setEnabled(true);
        mainWindow.getImportItem().setEnabled(true);

        //enable repository details
        mainWindow.getRepositoryDetailsItem().setEnabled(true);

        mainWindow.getNewRepositoryButton().setEnabled(false);
        mainWindow.getOpenRepositoryButton().setEnabled(false);
        mainWindow.getDropboxUnlinkItem().setEnabled(false);

        // Refresh from Dropbox is enabled only when the account is linked as well, the same
        // condition used to start the poller.
        if (repository.isReadOnly() && DropboxHelper.isLinked()) {
            mainWindow.getDropboxRefreshItem().setEnabled(true);
        }

        // enable search button
        mainWindow.getSearchToolbarButton().setEnabled(true);

        // enable Find item
        mainWindow.getFindItem().setEnabled(true);

        // enable the following
        mainWindow.getCopyToolbarItem().setEnabled(true);
        mainWindow.getCopyClipboardToolbarItem().setEnabled(true);
        mainWindow.getDropboxToolbarItem().setEnabled(true);
        mainWindow.getPreferencesToolbarItem().setEnabled(true);

        mainWindow.getRecordTree().requestFocus();
    }

    /**
     * Displays the file dialog to allow the user to pick a PWM file to open.
     */
    final void openRepositoryFile()
    {
        if (SystemUtils.IS_OS_MAC_OSX) {
            mainWindow.getMacFileDialog().setMode(FileDialog.LOAD);
            mainWindow.getMacFileDialog().setTitle(MainWindowManagerStrings.localize("MAC_OPEN_REPOSITORY_FILE_DIALOG_TITLE"));
            mainWindow.getMacFileDialog().setVisible(true);
            String dirString = mainWindow.getMacFileDialog().getDirectory();
            logger.debug("dirString: {}", dirString);

            String fileString = mainWindow.getMacFileDialog().getFile();
            logger.debug("fileString: {}", fileString);
            if (dirString == null || fileString == null) {
                return;  // user cancelled
            }

            File pwmFile = new File(dirString, fileString);
            logger.debug("File selected: {}", pwmFile.getAbsolutePath());
            openRepository(pwmFile, Repository.Mode.NORMAL);
        } else {
            int returnVal = mainWindow.getFileChooser().showOpenDialog(mainWindow);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File pwmFile = mainWindow.getFileChooser().getSelectedFile();
                logger.debug("File selected: {}", pwmFile.getAbsolutePath());
                openRepository(pwmFile, Repository.Mode.NORMAL);
            }
        }
    }

    /**
     * Displays the Dropbox file dialog to allow the user to pick a PWM file to open.
     */
    final void openFromDropbox()
    {
       
        if (DropboxHelper.isLinked()) {
            mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            DropboxFileChooserDialog dialog = new DropboxFileChooserDialog(mainWindow);
            mainWindow.setCursor(Cursor.getDefaultCursor());
            FileMetadata dropboxPwmFile = dialog.chooseFile();
         
            if (dropboxPwmFile == null) {
                logger.debug("Return null, so assumed cancelled.");
                return;  // user cancelled, so just return
            }

            logger.debug("Returned Dropbox file: {}", dropboxPwmFile.getName());
            File f = new File(DropboxHelper.getCacheDirectory(), dropboxPwmFile.getName());
            if (!downloadDropboxFile(dropboxPwmFile, f)) {
                return;
            }
            openRepository(f, Repository.Mode.READ_ONLY);
        } else {
            // prompt user to integrate
            logger.debug("Dropbox not integrated so prompt user.");
            String msg = MainWindowManagerStrings.localize("DROPBOX_NOT_INTEGRATED_MSG");
            String title = MainWindowManagerStrings.localize("DROPBOX_NOT_INTEGRATED_TITLE");
            int result = JOptionPane.showConfirmDialog(mainWindow, msg, title, JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                // try to link
                DropboxIntegrationDialog dialog = new DropboxIntegrationDialog(mainWindow);
                dialog.setVisible(true);
                if (DropboxHelper.isLinked()) {
                    mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    DropboxFileChooserDialog fileChooserdialog = new DropboxFileChooserDialog(mainWindow);
                    mainWindow.setCursor(Cursor.getDefaultCursor());
                    FileMetadata dropboxPwmFile = fileChooserdialog.chooseFile();

                    if (dropboxPwmFile == null) {
                        logger.debug("Return null, so assumed cancelled.");
                    } else {
                        logger.debug("Returned Dropbox file: {}", dropboxPwmFile.getName());
                        File f = new File(DropboxHelper.getCacheDirectory(), dropboxPwmFile.getName());
                        if (downloadDropboxFile(dropboxPwmFile, f)) {
                            openRepository(f, Repository.Mode.READ_ONLY);
                        }
                    }
                }

            }
        }
    }

    /**
     * Downloads the specified remote Dropbox file and saves it to the specified local path.
     * In order to prevent the same file from being downloaded multiple times, this method first checks
     * if the local copy already exists. If so, it then checks if the local revision matches the remote
     * revision.  If the match, the file is not downloaded again.
     */
    final boolean downloadDropboxFile(FileMetadata remoteMetadata, File localFile)
    {

        // for returning function success
        boolean success = false;

        // change to wait cursor
        mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // if a local copy of this file already exists then back it up
        File backupFile = new File(localFile.getParentFile(), localFile.getName() + ".bak");

        // if file already exists then back it up since we're about to overwrite it
        if (localFile.exists()) {
            // The backup is needed because opening the output stream below truncates the local
            // file before any bytes arrive.
            try {
                FileUtils.copyFile(localFile, backupFile);
            } catch (IOException e) {
                logger.warn("Error creating backup file.", e);
            }
        } else {
            logger.debug("{} does not exist, so no need to back it up.", localFile.getAbsolutePath());
        }

        // check if local rev matches server rev, so that we don't re-download a previously downloaded file
        DropboxMetaFile metaFile = new DropboxMetaFile(localFile);
        String dbxRev = remoteMetadata.getRev();
        // "0" stands for no known revision. With no meta file, any real server rev differs, so the
        // file is downloaded. Example: local "0" and server "a1b2" start the download, while
        // matching revs skip it and succeed straight away.
        String localRev = "0";
        if (metaFile.exists()) {
            try {
                localRev = metaFile.getRev();
            } catch (Exception e) {
                logger.warn("Error reading rev from meta file.", e);
                // no need to disturb the user here, just carry on
            }
        }
        logger.debug("Local rev: '{}', Dropbox rev: '{}'", localRev, dbxRev);
        if (localRev.equals(dbxRev)) {
            logger.debug("Revs match, so no need to download.");
            success = true;
        } else {
            logger.debug("Revs don't match, so start download.");

            // make local file writeable (if it exists)
            if (localFile.exists()) {
                localFile.setWritable(true, true);
            }

            // start download
            DbxClientV2 client = null;
            FileOutputStream outputStream = null;
            try {
                String dbxIdPath;
                // Downloads by file id when one exists, so a file renamed on the server is still
                // found. The lower-case path is used only when the id is empty.
                if (remoteMetadata.getId().isEmpty()) {
                    dbxIdPath = remoteMetadata.getPathLower();
                    logger.warn("Could not find id, so using actual path: {}", dbxIdPath);
                } else {
                    dbxIdPath = remoteMetadata.getId();
                    logger.debug("Using id in path: {}", dbxIdPath);
                }

                outputStream = new FileOutputStream(localFile);
                // download remote back to local via id rather than path to locate the correct file
                logger.debug("Downloading Dropbox file using path: {}", dbxIdPath);

                client = DropboxHelper.getClient();
                FileMetadata metadata = client.files().downloadBuilder(dbxIdPath).download(outputStream);
                logger.debug("Downloaded file: {}, with id: {} and rev: {}, to: {}", metadata.getName(), metadata.getId(), metadata.getRev(), localFile.getAbsolutePath());

                // create meta file
                try {

                    // The meta file takes the downloaded metadata, including the new rev, and is
                    // flagged as uploaded because the local copy now equals the server's. A
                    // failure here is only logged and the download still counts as a success.
                    metaFile.updateFrom(metadata);
                    metaFile.setUploaded(true);
                    logger.debug("Setting uploaded flag to true");

                } catch (Exception ex) {
                    logger.warn("Error creating or updating the meta file for {}", localFile.getName(), ex);
                }

                success = true;

            } catch (FileNotFoundException fnfe) {
                String title = ("Error");
                String msg = String.format("Error opening Dropbox file: %s", fnfe.getLocalizedMessage());
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
            } catch (DbxException ex) {
                logger.warn("Dropbox Exception occurred while trying to download file from Dropbox.", ex);
                if (ex instanceof InvalidAccessTokenException) {
                    String title = MainWindowManagerStrings.localize("DROPBOX_ERROR_MSG_TITLE");
                    String msg = MainWindowManagerStrings.localize("DROPBOX_ERROR_INVALID_ACCESS_TOKEN_OPEN");
                    JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);
                    DropboxIntegrationDialog dialog = new DropboxIntegrationDialog(mainWindow);
                    dialog.setVisible(true);
                } else if (ex instanceof RetryException) {
                    String title = MainWindowManagerStrings.localize("DROPBOX_ERROR_MSG_TITLE");
                    String msg = MainWindowManagerStrings.localize("DROPBOX_ERROR_INVALID_RETRY_LATER_OPEN");
                    JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);
                } else {
                    String msg = String.format(MainWindowManagerStrings.localize("DROPBOX_ERROR_OPEN"), ex.getLocalizedMessage());
                    String title = MainWindowManagerStrings.localize("DROPBOX_ERROR_MSG_TITLE");
                    JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
                }
            } catch (IOException ioe) {
                logger.warn("I/O Error occurred while trying to download file from Dropbox.", ioe);
                String msg = String.format(MainWindowManagerStrings.localize("ERROR_OPENING_REPOSITORY_EXCEPTION_MSG"), ioe.getLocalizedMessage());
                String title = MainWindowManagerStrings.localize("ERROR_MSG_TITLE");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
            } finally {
                IOUtils.closeQuietly(outputStream);
            }
        }

        // restore original file if not successfully downloaded
        if (!success) {
            // The backup is copied back when one exists; otherwise the partial local file is
            // deleted.
            if (backupFile.exists()) {
                try {
                    FileUtils.copyFile(backupFile, localFile);
                } catch (IOException e) {
                    logger.warn("Error restoring backup file.", e);
                }
            } else {
                localFile.delete();
            }
        }

        // remove backup file
        backupFile.delete();

        mainWindow.setCursor(Cursor.getDefaultCursor());

        return success;
    }

    /**
     * Does nothing unless the open repository is read-only. It first offers to upload pending
     * local changes, then compares the cached rev with the server rev and offers a fresh download
     * when they differ. Here the revs are compared with equals, while the poller uses
     * equalsIgnoreCase.
     */
    final void refreshFromDropbox()
    {
    
        logger.debug("Inside handleRefreshRepositoryAction()");

        if (repository.isReadOnly()) {

            String localRev = "";
            String dbxRev = "";

            // check if connection is active
            mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            boolean available = DropboxHelper.isServerAvailable();
            mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            // An unreachable server ends the refresh after the error message, with no rev
            // comparison.
            if (!available) {
                // show error
                String title = MainWindowManagerStrings.localize("DROPBOX_ERROR_MSG_TITLE");
                String msg = MainWindowManagerStrings.localize("DROPBOX_CANNOT_CONNECT_MSG");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
            } else {
                // check if file has been uploaded to Dropbox 
                DropboxMetaFile metaFile = new DropboxMetaFile(repository.getFile());
                try {

                    boolean uploaded = metaFile.isUploaded();
                    if (!uploaded) {
                        logger.debug("Repository has not been uploaded, so prompt to save first.");
                        String title = MainWindowManagerStrings.localize("DROPBOX_UN_UPLOADED_CHANGES_TITLE");
                        String msg = MainWindowManagerStrings.localize("DROPBOX_UN_UPLOADED_CHANGES_MSG");
                        int result = JOptionPane.showConfirmDialog(mainWindow, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                        if (result == JOptionPane.YES_OPTION) {
                            saveRepository(false);
                        }
                    } else {
                        logger.debug("Repository has already been uploaded, so good to go.");
                    }

                } catch (IOException ioe) {
                    logger.warn("Error getting uploadedFlag from metaFile", ioe);
                }

                // server available so get local rev
                mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                localRev = getLocalRev();

                // get Dropbox rev
                dbxRev = getDropboxRev();
                mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                // Both revs fall back to an empty string on error. If the Dropbox lookup fails,
                // the user is told that Dropbox cannot be reached.
                if (dbxRev.isEmpty()) {
                    String title = MainWindowManagerStrings.localize("DROPBOX_ERROR_MSG_TITLE");
                    String msg = MainWindowManagerStrings.localize("DROPBOX_CANNOT_CONNECT_MSG");
                    JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // A local rev left empty by a read error never equals a non-empty server rev, so
                // it is reported as a new revision.
                if (!localRev.equals(dbxRev)) {
                    // Let user know that a new rev has been found and needs to refresh
                    logger.debug("rev has changed, so refresh");
                    String title = MainWindowManagerStrings.localize("DROPBOX_NEW_REV_FOUND_TITLE");
                    String msg = MainWindowManagerStrings.localize("DROPBOX_NEW_REV_FOUND_MSG");
                    int result = JOptionPane.showConfirmDialog(mainWindow, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                    if (result == JOptionPane.YES_OPTION) {
                        downloadRepository();
                    }
                } else {
                    logger.debug("revs are the same so no need to refresh");
                    mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    String title = MainWindowManagerStrings.localize("REFRESH_DBX_REV_MATCH_TITLE");
                    String msg = MainWindowManagerStrings.localize("REFRESH_DBX_REV_MATCH_MSG");
                    JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.INFORMATION_MESSAGE);
                }

            }
        }

    }

    /**
     * Empties the Dropbox cache directory after confirmation, but only when
     * DropboxHelper.isCacheSafeToClear allows it. cleanDirectory deletes the contents and keeps
     * the directory itself. The recent-files menu is then rebuilt from MruList.getExistingFiles.
     */
    final void clearDropboxCache()
    {
        // prompt to ensure user really wants to clear cache
        String msg = MainWindowManagerStrings.localize("DROPBOX_CLEAR_CACHE_CONFIRMATION_MSG");
        String title = MainWindowManagerStrings.localize("DROPBOX_CLEAR_CACHE_CONFIRMATION_TITLE");
        int result = JOptionPane.showConfirmDialog(mainWindow, msg, title, JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            if (DropboxHelper.isCacheSafeToClear()) {
                File cacheDir = DropboxHelper.getCacheDirectory();
                try {
                    // delete
                    FileUtils.cleanDirectory(cacheDir);

                    refreshMruFilesMenu();

                } catch (IOException e) {
                    logger.warn("Error deleting Dropbox cache.", e);
                    msg = MainWindowManagerStrings.localize("DROPBOX_CLEAR_CACHE_ERROR_MSG");
                    title = MainWindowManagerStrings.localize("ERROR_MSG_TITLE");
                    JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
                    return;
                }
            } else {
                msg = MainWindowManagerStrings.localize("DROPBOX_CANT_DELETE_CACHE_MSG");
                title = MainWindowManagerStrings.localize("WARNING_MSG_TITLE");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);
            }

        }
    }


    /**
     * gets and returns the local rev
     */
    private String getLocalRev()
    {
        String localRev = "";
        DropboxMetaFile metaFile = new DropboxMetaFile(repository.getFile());
        try {
            // loads the metaFile object from local file
            metaFile.loadFile();
            localRev = metaFile.getRev();

        } catch (Exception e) {
            logger.warn("Error while checking local rev.", e);
        }

        return localRev;
    }

    /**
     * Simply returns the remote Dropbox rev
     */
    private String getDropboxRev()
    {
        String dbxRev = "";
        DropboxMetaFile metaFile = new DropboxMetaFile(repository.getFile());
        try {
            String dbxIdOrPath;
            if (metaFile.getId() == null || metaFile.getId().isEmpty()) {
                dbxIdOrPath = metaFile.getPath();
            } else {
                dbxIdOrPath = metaFile.getId();
            }
            DbxClientV2 client = DropboxHelper.getClient();
            FileMetadata metadata = (FileMetadata) client.files().getMetadata(dbxIdOrPath);
            dbxRev = metadata.getRev();
        } catch (DbxException ex) {
            logger.warn("Dropbox error while checking rev.", ex);
            // let fall through
        } catch (IOException e) {
            logger.warn("I/O error while checking rev.", e);
        }
        return dbxRev;
    }

    /**
     * downloads latest repository from Dropbox
     */
    private void downloadRepository()
    {

        // flag to see if download was successful
        boolean downloaded = false;

        // since we're dealing with Dropbox, create a backup file just in case
        File backupFile = new File(DropboxHelper.getCacheDirectory(), repository.getFile().getName() + ".bak");
        try {
            FileUtils.copyFile(repository.getFile(), backupFile);
        } catch (IOException e) {
            logger.warn("Error creating backup file.", e);
        }

        mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        File localFile = repository.getFile();

        // the meta file holds the id or path of the remote file
        DropboxMetaFile metaFile = new DropboxMetaFile(localFile);

        DbxClientV2 client;

        // open an output stream for the remote Dropbox file
        FileOutputStream outputStream = null;

        // The file is overwritten in place, so the repository object still in memory no longer
        // matches its file until the reopen below.
        try {
            // download the file into local repository file
            String fileId;
            if (metaFile.getId() == null || metaFile.getId().isEmpty()) {
                fileId = metaFile.getPath();
            } else {
                fileId = metaFile.getId();
            }

            client = DropboxHelper.getClient();
            outputStream = new FileOutputStream(repository.getFile());
            FileMetadata metadata = client.files().downloadBuilder(fileId).download(outputStream);
            logger.debug("Downloaded file: {}, with rev: {}, to: {}", metadata.getName(), metadata.getRev(), localFile.getAbsolutePath());

            // create or update meta file
            try {
                metaFile.updateFrom(metadata);
            } catch (Exception ex) {
                logger.warn("Error creating or updating the meta file for {}", localFile.getName(), ex);
            }

            downloaded = true;

            storeOpenRecordTabs();

            // tell user that it was successful
            String title = MainWindowManagerStrings.localize("DROPBOX_REPOSITORY_UPDATE_SUCCESS_TITLE");
            String msg = MainWindowManagerStrings.localize("DROPBOX_REPOSITORY_UPDATE_SUCCESS_MSG");
            JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.INFORMATION_MESSAGE);

            openRepository(localFile, Repository.Mode.READ_ONLY);

        } catch (FileNotFoundException e) {
            String title = MainWindowManagerStrings.localize("ERROR_MSG_TITLE");
            String msg = String.format("Error refreshing Dropbox file: %s", e.getLocalizedMessage());
            JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
            logger.warn("Error refreshing Dropbox file", e);
        } catch (DbxException ex) {
            logger.warn("Error downloading Dropbox file", ex);
            if (ex instanceof InvalidAccessTokenException) {
                String title = MainWindowManagerStrings.localize("DROPBOX_ERROR_MSG_TITLE");
                String msg = MainWindowManagerStrings.localize("DROPBOX_ERROR_INVALID_ACCESS_TOKEN_OPEN");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);
                DropboxIntegrationDialog dialog = new DropboxIntegrationDialog(mainWindow);
                dialog.setVisible(true);
            } else if (ex instanceof RetryException) {
                String title = MainWindowManagerStrings.localize("DROPBOX_ERROR_MSG_TITLE");
                String msg = MainWindowManagerStrings.localize("DROPBOX_ERROR_INVALID_RETRY_LATER_OPEN");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);
            } else {
                String msg = String.format(MainWindowManagerStrings.localize("DROPBOX_ERROR_OPEN"), ex.getLocalizedMessage());
                String title = MainWindowManagerStrings.localize("DROPBOX_ERROR_MSG_TITLE");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
            }
        } catch (IOException e) {
            String title = MainWindowManagerStrings.localize("ERROR_MSG_TITLE");
            String msg = String.format("Error refreshing Dropbox file: %s", e.getLocalizedMessage());
            JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
            logger.warn("Error refreshing Dropbox file", e);
        } finally {
            IOUtils.closeQuietly(outputStream);
        }

        // copy back original file if not successfully downloaded
        if (!downloaded) {
            try {
                FileUtils.copyFile(backupFile, localFile);
            } catch (IOException e) {
                logger.warn("Error restoring backup file.", e);
            }
        }

        // remove backup file
        backupFile.delete();

        mainWindow.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Returns the current licensing status of the application
     */
    final LicenseState getActivationStatus()
    {

        // set to return status
        LicenseState status = LicenseState.TRIAL_PERIOD_EXPIRED;

        // check if client file exists
        boolean isActivated = false;
        if (DnaClient.INSTANCE.isClientFileValid()) {

            try {

                // get version
                logger.debug("DNA Client Version (from cdm file): {}", DnaClient.getClientVersion());

                // get validation date before call to client validation
                Date valDate = DnaClient.getValidationDate();
                logger.debug("Latest validation datetime before dnaValidate: {}", valDate);

                // validate
                int result = DnaClient.INSTANCE.validate();
                logger.debug("DNAValidate result code: {}", result);

                logger.debug("Latest validation datetime after dnaValidate: {}", valDate);

                // if return code is zero then it is activated
                if (result == 0) {
                    status = LicenseState.ACTIVATED;
                    isActivated = true;
                }

            } catch (DnaException ex) {

                int errorCode = ex.getCode();
                // In both handled error-code branches the client file is deleted after the user is
                // told. The code-4 branch does this only when the file exists.
                if (errorCode == 4) {  // cdm file invalid (or not found)
                    logger.debug("CDM file is invalid (or not found), so assume software is not activated. {}",  ex.getDetail());

                    // if client file exists then notify user
                    if (DnaClient.INSTANCE.cdmExists()) {
                        logger.warn("DNA error occurred: {}. CDM file exists so assume it invalid, and most likely permitted activations exceeded.", errorCode);
                        String title = MainWindowManagerStrings.localize("INVALID_ACTIVATION_CODE_TITLE");
                        String msg = MainWindowManagerStrings.localize("INVALID_ACTIVATION_CODE_MSG");
                        JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);

                        // delete cdm file
                        logger.debug("Deleting CDM file.");
                        DnaClient.INSTANCE.deleteCdm();
                    }

                } else if (errorCode == 10) {  // banned account
                    logger.warn("DNA error occurred: {}, Banned Activation Code: {}", errorCode, ex.getDetail());
                    String activationCode = DnaClient.getActivationCode();
                    String msg;
                    String title = MainWindowManagerStrings.localize("BANNED_ACTIVATION_CODE_TITLE");
                    if (activationCode != null && !activationCode.isEmpty()) {
                        msg = String.format(MainWindowManagerStrings.localize("BANNED_ACTIVATION_CODE_MSG1"), activationCode);
                    } else {
                        msg = MainWindowManagerStrings.localize("BANNED_ACTIVATION_CODE_MSG2");
                    }
                    JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);

                    // delete cdm file
                    logger.debug("Deleting CDM file.");
                    DnaClient.INSTANCE.deleteCdm();

                } else {
                    logger.warn("Error occurred while checking if software is activated. Error code: {}, Error Message: {}",
                          errorCode,  ex.getDetail());
                }
            } catch (Exception ex) {
                logger.warn("Error occurred while checking if software is activated.", ex);
            }
        }

        // check if we've passed the trial expiry date
        if (!isActivated) {

            try {

                // initialize ExpiryManager
                ExpiryManager.INSTANCE.initialize();

                boolean expired = ExpiryManager.INSTANCE.isExpired();
                if (expired) {
                    status = LicenseState.TRIAL_PERIOD_EXPIRED;
                } else {
                    status = LicenseState.TRIAL_PERIOD;
                }

            } catch (ActivationException ae) {
                logger.warn("Error checking expiry.", ae);
            } catch (AppException ae) {
                logger.warn("Error checking expiry.", ae);
            }
        }

        // return the status
        return status;
    }


    /**
     * Closes the Repository
     */
    final void closeRepository()
    {
        if (repository != null && repository.isChanged()) {
            int answer = JOptionPane.showConfirmDialog(mainWindow,
                    MainWindowManagerStrings.localize("REPOSITORY_MODIFIED_MSG"),
                    MainWindowManagerStrings.localize("REPOSITORY_MODIFIED_MSG_TITLE"),
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

            // No closes without saving and discards the changes. Cancel, or a save that is
            // cancelled or fails, keeps the repository open.
            if (answer == JOptionPane.YES_OPTION) {
                saveRepository(false);
                if (repository.isChanged()) {
                    return;
                }
            } else if (answer == JOptionPane.CANCEL_OPTION) {
                return;  // quit the close method
            }
            storeOpenRecordTabs();
        } else {
            storeOpenRecordTabs();
        }

    }

    /**
     * Stores the open record tabs, then closes the current repository.
     */
    private void storeOpenRecordTabs()
    {
        // if running Dropbox Poller for repository, then cancel it first
        if (repository.isReadOnly()) {
            if (pollerTask != null && !pollerTask.isDone()) {
                // quit the poller thread
                pollerTask.cancel(true);
            }
        }

        // save the open tabs here before closing
        logger.debug("Inside storeOpenRecordTabs");
        int count = mainWindow.getRecordTabs().getTabCount();

        // capture tabs into list
        List<String> tabs = new ArrayList<>();
        // Tab titles are record names, the same key openRepository uses to reopen the tabs.
        for (int i = 0; i < count; i++) {
            tabs.add(mainWindow.getRecordTabs().getDisplayTitleAt(i));
        }
        // save tabs to store
        RecordTabsStore.INSTANCE.saveRecords(tabs, repository.getFilePath());

        // clean up any remaining Alternate icons
        if (repository.isAltIcon()) {
            resetSearchUi();
        }

        // store the GUI layout before closing
        mainWindow.storeLayout();

        // close tabbed pane
        mainWindow.getRecordTabs().removeAll();

        // remove lock, and mark as not changed, then set to null afterwards
        repository.getFile().setWritable(false, false);
        repository.unlock();
        repository = null;

        // clear modified flag
        mainWindow.setModified(false);

        // set tree repository back to null to disconnect listeners
        mainWindow.getRecordTree().setRepository(repository);
    }


    /**
     * Rebuilds the recent-records menu from the store for the current file path. Items are
     * numbered only for records still in the repository, as mruRecordsMenuItem1,
     * mruRecordsMenuItem2 and so on. Names no longer found are removed from the store. Example:
     * stored names A, B and C with B deleted give items 1 and 2 for A and C, and B is pruned. A
     * non-empty stored list always gets the separator and clear item, even if every name was
     * pruned.
     */
    private void refreshMruRecordsMenu()
    {
        mainWindow.getRecentRecordsMenu().removeAll();

        List<String> records = MruRecordStore.INSTANCE.getRecords(repository.getFilePath());
        if (records.size() == 0) {
            JMenuItem noneItem = new JMenuItem(MainWindowManagerStrings.localize("MRU_RECORDS_MENU_NONE"));
            mainWindow.getRecentRecordsMenu().add(noneItem);
        } else {
            int index = 1;
            for (String record : records) {
                try {
                    PasswordRecord foundRecord = repository.findRecord(record);
                    if (foundRecord != null) {
                        String description = foundRecord.getDescription();
                        JMenuItem item = new JMenuItem(record);

                        item.setName(String.format("mruRecordsMenuItem%s", Integer.toString(index)));
                        item.setIcon(Icons.getTreeLockIcon());

                        // A record with an empty description gets no tooltip.
                        if (!description.isEmpty()) {
                            item.setToolTipText(description);
                        }

                        item.addActionListener(mainWindow.menuActionListener);
                        mainWindow.getRecentRecordsMenu().add(item);
                        index += 1;
                    } else {
                        // remove Record from MRU Record list
                        logger.warn("Could not find MRU Record: {}, so removing from MRU Record list.", record);
                        MruRecordStore.INSTANCE.removeRecord(repository.getFilePath(), record);
                    }
                } catch (AppException e) {
                    logger.warn("Error getting record '{}', while creating MRU Record list.", record, e);
                }
            }

            mainWindow.getRecentRecordsMenu().addSeparator();
            JMenuItem clearItem = new JMenuItem();
            clearItem.setText(MainWindowManagerStrings.localize("MRU_RECORDS_MENU_CLEAR"));
            clearItem.setName(MainWindowManagerStrings.localize("MRU_RECORDS_MENU_CLEAR"));
            clearItem.setIcon(Icons.getClearClipboardIcon());
            clearItem.addActionListener(mainWindow.menuActionListener);
            mainWindow.getRecentRecordsMenu().add(clearItem);
        }

    }

    /**
     * Shows the add record dialog
     */
    final void showAddRecordDialog()
    {
        Category category = null;
        PasswordRecord record;
        Object object = getSelectedTreeObject();
        if (object instanceof Category) {
            category = (Category) object;
            logger.debug("Selected Category: {}",category.toDebugString());
        } else if (object instanceof PasswordRecord) {
            record = (PasswordRecord) object;
            try {
                category = repository.getParentCategory(record);
                logger.debug("Selected Category: {}", category.toDebugString());
            } catch (AppException ae) {
                logger.error("Error getting parent for record: {}", record, ae);
            }
        }

        AddModifyRecordDialog dialog = new AddModifyRecordDialog(mainWindow,
                AddModifyRecordDialog.Mode.ADD, this, category);
        dialog.setVisible(true);
    }


    /**
     * Adds a record to the current Category and refreshes GUI.
     *
     * @param newRecord the PasswordRecord to be added
     */
    final void addRecord(PasswordRecord newRecord) throws AppException
    {
        // store recent records in MRU list
        MruRecordStore.INSTANCE.addRecord(repository.getFilePath(), newRecord.getName());

        // mark repository as changed
        repository.setChanged(true);
        syncRepositoryModifiedFlag();

        // create a new record detail panel and display it
        RecordDetailPanel rdp = new RecordDetailPanel(mainWindow, this, newRecord);
        rdp.updateRecord(newRecord, false);
        rdp.setVisible(false);
        mainWindow.getRecordTabs().addTab(newRecord.getName(), Icons.getTreeLockIcon(), rdp);
        rdp.setVisible(true);
        mainWindow.getRecordTabs().setSelectedComponent(rdp);

        refreshMruRecordsMenu();

        // add record to current tree
        mainWindow.getRecordTree().addRecord(newRecord, groupingEnabled, comparator);

        // check if we leave search mode
        if (repository.isAltIcon()) {
            resetSearchUi();
            repository.setAltIcon(false);
        }

        saveRepository(false);

    }


    /**
     * Displays an AddModifyRecordDialog for the specified record.
     *
     * @param record the record to edit
     */
    final void editRecord(PasswordRecord record)
    {
        if (record != null) {

            AddModifyRecordDialog dialog = new AddModifyRecordDialog(mainWindow,
                    AddModifyRecordDialog.Mode.MODIFY, this, record);
            dialog.setVisible(true);

        } else {
            logger.warn("Could not modify record because currentlyDisplayed record is null.");
        }
    }

    /**
     * Same as editRecord, but the dialog opens on its auto-login settings.
     */
    final void showRecordEditor(PasswordRecord record)
    {
        if (record != null) {
            AddModifyRecordDialog dialog = new AddModifyRecordDialog(mainWindow,
                    AddModifyRecordDialog.Mode.MODIFY, this, record);
            dialog.openAutoLoginConfig();
            dialog.setVisible(true);

        } else {
            logger.warn("Could not modify record because currentlyDisplayed record is null.");
        }
    }


    /**
     * Replace the oldRecord with the newRecord in the repository and refreshes display
     *
     * @param oldRecord
     * @param newRecord
     */
    final void updateRecord(PasswordRecord oldRecord, PasswordRecord newRecord)
    {

        // mark repository as changed
        repository.setChanged(true);
        syncRepositoryModifiedFlag();

        // update record in tree and tab pane
        if (!repository.isAltIcon()) {
            
            // handle the case where a Record is favourited and then renamed
            if (repository.isFavourite(newRecord.getName()) && !oldRecord.getName().equals(newRecord.getName())) {
                // need to update name of entry in Favourites node
                logger.debug("Updated Favourites node in tree.");
                mainWindow.getRecordTree().removeRecordFromFavourites(oldRecord, groupingEnabled);
                mainWindow.getRecordTree().addRecordToFavourites(newRecord, groupingEnabled, comparator);
            }

            // replace old record with new one in the tree
            mainWindow.getRecordTree().replaceRecord(oldRecord, newRecord, groupingEnabled, comparator);
        }
        int index = mainWindow.getRecordTabs().indexOfTab(oldRecord.getName());
        logger.debug("Tab Index: {}", index);

        // replace tab in record tabs
        if (index != -1) {
            mainWindow.updateRecordTab(index, newRecord, false);
            mainWindow.getRecordTabs().setTitleAt(index, newRecord.getName());
        }

        // replace the old name in recent records list with the new one
        MruRecordStore.INSTANCE.removeRecord(repository.getFilePath(), oldRecord.getName());
        MruRecordStore.INSTANCE.addRecord(repository.getFilePath(), newRecord.getName());
        refreshMruRecordsMenu();

        // if search mode is on then exit it.
        if (repository.isAltIcon()) {
            // rebuild tree - this is needed so that when exiting search results,
            // name changes, etc are reflected in the tree.
            try {
                mainWindow.getRecordTree().buildTree(groupingEnabled, comparator);
            } catch (AppException ae) {
                logger.error("Error updating repository tree", ae);
            }

            resetSearchUi();
            repository.setAltIcon(false);

            // select new renamed record in tree
            TreePath path = mainWindow.getRecordTree().getRecordPath(newRecord, groupingEnabled);
            mainWindow.getRecordTree().setSelectionPath(path);
        }

        saveRepository(false);

    }


    /**
     * Deletes the specified record
     *
     * @param recordToDelete the record to delete
     */
    final void deleteRecord(PasswordRecord recordToDelete)
    {
        if (recordToDelete != null) {

            // ask to confirm deletion
            Object[] options = AppUtils.getDialogOptions();
            String msg = MainWindowManagerStrings.localize("DELETE_RECORD_CONFIRMATION_MSG");
            int selector = JOptionPane.showOptionDialog(mainWindow,
                    String.format(msg, recordToDelete),
                    MainWindowManagerStrings.localize("DELETE_MSG_TITLE"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    options,
                    options[JOptionPane.NO_OPTION]);
            // Anything but an explicit Yes, with No as the default button, cancels the deletion.
            if (selector != JOptionPane.YES_OPTION) {
                return;
            }

            // check if record is displayed in a tab, and close it if it is
            try {
                // The tab is closed before the record is deleted, while it can still be found by
                // the record's name.
                int index = mainWindow.getRecordTabs().indexOfTab(recordToDelete.getName());
                if (index >= 0) {
                    mainWindow.getRecordTabs().removeTabAt(index);
                }

                // delete record and mark as changed
                repository.deleteRecord(recordToDelete);

                // delete record from favourites if necessary
                repository.removeFavourite(recordToDelete.getName());

                repository.setChanged(true);
                syncRepositoryModifiedFlag();

                // remove record from Favourites
                mainWindow.getRecordTree().removeRecordFromFavourites(recordToDelete, groupingEnabled);

                // delete from tree
                mainWindow.getRecordTree().removeRecord(recordToDelete, groupingEnabled);

                // remove record from Recent Records List, if present
                MruRecordStore.INSTANCE.removeRecord(repository.getFilePath(), recordToDelete.getName());
                refreshMruRecordsMenu();

                // cancel search if necessary
                if (repository.isAltIcon()) {
                    resetSearchUi();
                    repository.setAltIcon(false);
                }

                saveRepository(false);

            } catch (AppException ae) {
                logger.error("Error deleting displayedRecord.", ae);
                String errorMsg = MainWindowManagerStrings.localize("RECORD_DELETE_ERROR_MSG");
                JOptionPane.showMessageDialog(mainWindow, String.format(errorMsg, recordToDelete.getName()),
                        MainWindowManagerStrings.localize("WARNING_MSG_TITLE"), JOptionPane.ERROR_MESSAGE);
            }

        } else {
            JOptionPane.showMessageDialog(mainWindow,
                    MainWindowManagerStrings.localize("SELECT_RECORD_TO_DELETE_MSG"),
                    MainWindowManagerStrings.localize("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
        }
    }


    /**
     * Tries to copy the login stored in the specified record, to the system clipboard.
     */
    static void copyRecordLogin(PasswordRecord currentlyDisplayed)
    {
        String copyString = currentlyDisplayed.getLogin();
        logger.debug("Copy String: {}", copyString);

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        toolkit.getSystemClipboard().setContents(new StringSelection(copyString), null);
    }


    /**
     * Tries to copy the password stored in the specified record, to the system clipboard.
     */
    final void copyRecordPassword(PasswordRecord currentlyDisplayed)
    {
        String copyString = currentlyDisplayed.getPassword();

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        toolkit.getSystemClipboard().setContents(new StringSelection(copyString), null);

        startClipboardClearTimer();
    }

    /**
     * Each copy cancels the pending timer and schedules a fresh ScheduledTask, so the countdown
     * restarts. Example: a delay of 30000 ms runs the task once, 30 s after the latest copy. A
     * delay of 0 or less schedules nothing. The Timer is a daemon, so a pending task does not keep
     * the JVM alive.
     */
    protected final void startClipboardClearTimer() {
        logger.debug("Starting clearClipboardTimer");

        // cancel the old timer so that only one timer persists for the application
        if (clipboardTimer != null) {
            clipboardTimer.cancel();
        }

        // get user setting
        int clearClipboardTimeout = AppPreferences.getInstance().getClipboardDelayMillis();

        // use daemon thread so that shutting down application while Timer is running is not an issue.
        if (clearClipboardTimeout > 0) {
            clipboardTimer = new Timer(true);

            // set next timer delay
            logger.debug("Scheduling Timer with timerDelay: {}", clearClipboardTimeout);
            clipboardTimer.schedule(new ScheduledTask(), clearClipboardTimeout);
        } else {
            logger.debug("Delay is set to Never, so Timer not scheduled.");
        }    }


    /**
     * Displays the dialog for adding a new Category
     */
    final void showAddCategoryDialog()
    {
        AddModifyCategoryDialog dialog = new AddModifyCategoryDialog(mainWindow,
                AddModifyCategoryDialog.Mode.ADD, repository, null, this);
        dialog.setVisible(true);
    }

    /**
     * Adds a newly created Category to the tree and saves the repository
     *
     * @param newCategory the Category that was added
     */
    final void refreshCategory(Category newCategory)
    {
        repository.setChanged(true);
        syncRepositoryModifiedFlag();

        // add category to tree and refresh
        if (groupingEnabled) {
            mainWindow.getRecordTree().addCategory(newCategory, CategoryComparators.ASCENDING_BY_NAME);
        }

        // see if we're returning from search mode
        if (repository.isAltIcon()) {
            resetSearchUi();
            repository.setAltIcon(false);
        }

        // save repository
        saveRepository(false);
    }


    /**
     * Used to rename a Category
     *
     * @param oldCategory - category with current name
     * @param newCategory - category with updated name
     */
    final void renameCategory(Category oldCategory, Category newCategory)
    {
        // get current sort setting
        Comparator catSort = this.comparator;

        repository.setChanged(true);
        syncRepositoryModifiedFlag();

        if (groupingEnabled) {
            mainWindow.getRecordTree().replaceCategory(oldCategory, newCategory, CategoryComparators.ASCENDING_BY_NAME, catSort);
        }
        updateRecordTabs(oldCategory, newCategory);

        // see if user is running a search
        if (repository.isAltIcon()) {
            resetSearchUi();
            repository.setAltIcon(false);
        }

        // save repository
        saveRepository(false);
    }


    /**
     * Used to update record tabs with old or new category names
     *
     * @param oldCategory - category with current name
     * @param newCategory - category with updated name
     */
    private void updateRecordTabs(Category oldCategory, Category newCategory)
    {

        // loop through tabbed panes
        logger.debug("Inside updateRecordTabs()");
        int count = mainWindow.getRecordTabs().getTabCount();
        for (int i = 0; i < count; i++) {
            logger.debug("Checking tab: {}", mainWindow.getRecordTabs().getTitleAt(i));
            RecordDetailPanel rdp = (RecordDetailPanel) mainWindow.getRecordTabs().getComponentAt(i);
            PasswordRecord record = rdp.getRecord();
            logger.debug("Found Record tab with Record: {}", record.toDisplayString());
            if (record.getCategoryName().equals(oldCategory.getName())) {
                record.setCategoryName(newCategory.getName());
                rdp.updateRecord(record, false);
            }
        }
    }

    /**
     * Used to move a Category under a new Category parent.
     *
     * @param oldCategory - the category that is to be moved.  Child categories are carried over as well.
     * @param newCategory - the category with the new parent.
     */
    final void moveCategory(Category oldCategory, Category newCategory)
    {
        repository.setChanged(true);
        syncRepositoryModifiedFlag();

        if (groupingEnabled) {
            if (newCategory.isHidden()) {
                // a hidden category is not shown in the grouped tree
                mainWindow.getRecordTree().removeCategory(oldCategory);
            } else {
                mainWindow.getRecordTree().addCategory(newCategory, CategoryComparators.ASCENDING_BY_NAME);
            }
        }
        updateRecordTabs(oldCategory, newCategory);

        // see if user is running a search
        if (repository.isAltIcon()) {
            resetSearchUi();
            repository.setAltIcon(false);
        }

        // save repository
        saveRepository(false);

    }

    /**
     * Shows a JOptionPane dialog asking if user really wants to delete specified category.
     * If selected, quits method and does not delete the category.
     *
     * @param category the category to be deleted
     */
    final void deleteCategory(Category category, Component parent)
    {
        // check if the category still holds records
        if (Category.hasRecords(repository, category)) {
            String msg = MainWindowManagerStrings.localize("NON_EMPTY_CATEGORY_MSG");
            String title = MainWindowManagerStrings.localize("NON_EMPTY_CATEGORY_MSG_TITLE");
            JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.WARNING_MESSAGE);
            return;
        } else {
            // ask to confirm deletion
            Object[] options = AppUtils.getDialogOptions();
            String msg = MainWindowManagerStrings.localize("CATEGORY_DELETE_CONFIRMATION_MSG");
            String title = MainWindowManagerStrings.localize("DELETE_MSG_TITLE");
            int answer = JOptionPane.showOptionDialog(parent,
                    String.format(msg, category.getName()),
                    title,
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    options,
                    options[JOptionPane.NO_OPTION]);

            if (answer == JOptionPane.YES_OPTION) {
                try {
                    mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    // delete from repository
                    repository.deleteCategory(category);

                    // mark as changed
                    repository.setChanged(true);
                    syncRepositoryModifiedFlag();

                    // delete from tree and refresh
                    if (groupingEnabled) {
                        mainWindow.getRecordTree().removeCategory(category);
                    }

                    saveRepository(false);

                    mainWindow.setCursor(Cursor.getDefaultCursor());

                } catch (Exception e) {
                    mainWindow.setCursor(Cursor.getDefaultCursor());
                    String errorMsg = MainWindowManagerStrings.localize("CATEGORY_DELETE_ERROR_MSG");
                    logger.error(errorMsg, e);
                    JOptionPane.showMessageDialog(parent, errorMsg, MainWindowManagerStrings.localize("ERROR_MSG_TITLE"), JOptionPane.ERROR_MESSAGE);
                }

            }
        }

        // see if we're returning from search mode
        if (repository.isAltIcon()) {
            resetSearchUi();
            repository.setAltIcon(false);
        }
    }


    /**
     * The record's tab is refreshed, presumably to update its favourite display, and the
     * favourites node is updated in place. The repository is then saved.
     */
    final void addRecordToFavourites(PasswordRecord selectedRecord)
    {
        logger.debug("Inside handleAddRecordToFavourites");
        repository.addFavourite(selectedRecord.getName());  // add to favourites list, mark repository as "changed"
        mainWindow.updateRecordTab(selectedRecord, false);
        mainWindow.getRecordTree().addRecordToFavourites(selectedRecord, groupingEnabled, comparator);
        saveRepository(false);		
        
    }

    final void removeRecordFromFavourites(PasswordRecord selectedRecord)
    {
        logger.debug("Inside handleRemoveRecordFromFavourites");
        repository.removeFavourite(selectedRecord.getName());  // remove from favourites list, mark repository as "changed"
        mainWindow.updateRecordTab(selectedRecord, false);
        mainWindow.getRecordTree().removeRecordFromFavourites(selectedRecord, groupingEnabled);
        saveRepository(false);
    }

    /**
     * Shows the Repository Preferences dialog
     */
    final void showPreferences()
    {
        PreferencesDialog dialog = new PreferencesDialog(mainWindow, repository, this);
        dialog.setVisible(true);
    }

    /**
     * Updates the tree based on whether grouping is enabled or not
     */
    final void toggleGrouping() throws AppException
    {
        logger.debug("inside handleGrouping()");

        // set global and call buildTree
        groupingEnabled = mainWindow.getGroupingCheckBox().isSelected();
        mainWindow.getRecordTree().buildTree(groupingEnabled, comparator);
    }


    /**
     * After the look and feel is switched, the UI tree is updated from the window root and also
     * from the tabs and record tree separately.
     */
    final void applyTheme(LookAndFeelType type) throws AppException
    {
        AppUtils.applyLookAndFeel(type);
        // update all components to reflect the new look and feel
        SwingUtilities.updateComponentTreeUI(mainWindow);
        SwingUtilities.updateComponentTreeUI(mainWindow.getRecordTabs());
        SwingUtilities.updateComponentTreeUI(mainWindow.getRecordTree());
    }

    /**
     * Returns the user object of the currently selected tree node, or null if nothing is selected.
     */
    private Object getSelectedTreeObject()
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) mainWindow.getRecordTree().getLastSelectedPathComponent();
        Object o = null;
        if (node != null) {
            o = node.getUserObject();
        }
        return o;
    }

    /**
     * Clears the tree selection
     */
    final void clearTreeSelection()
    {
        mainWindow.getRecordTree().clearSelection();
    }


    /**
     * Shows user the sort dialog
     */
    final void showSortDialog()
    {
        SortDialog dialog = new SortDialog(mainWindow, this, sortKey, expandTree);
        dialog.setVisible(true);
    }


    /**
     * Toggles the Repository Tree in or out of 'search' mode
     */
    final void toggleSearch()
    {
        if (repository.isAltIcon()) {
            // rebuild tree
            try {
                mainWindow.getRecordTree().buildTree(groupingEnabled, comparator);
            } catch (AppException ae) {
                logger.error("Error updating repository tree", ae);
            }

            resetSearchUi();

            // mark repository as no longer containing alternate nodes
            repository.setAltIcon(false);

            // if search mode is on then do the search
        } else {
            SearchDialog dialog = new SearchDialog(mainWindow, this);
            dialog.setVisible(true);
        }
    }

    /**
     * Undoes the control changes made by showSearchResults. It does not clear the repository's
     * alt-icon flag; every caller does that itself after this call.
     */
    private void resetSearchUi()
    {
        mainWindow.getGroupingCheckBox().setEnabled(true);
        mainWindow.getFilterField().setEnabled(true);
        mainWindow.getSearchButton().setText(MainWindowManagerStrings.localize("SEARCH_BUTTON_TEXT"));
        mainWindow.getSearchButton().setToolTipText(MainWindowManagerStrings.localize("SEARCH_TOOLTIP"));
        mainWindow.updateRecordTab(getSelectedRecord(), false);
        mainWindow.getSearchToolbarButton().setToolTipText(MainWindowManagerStrings.localize("SEARCH_TOOLTIP"));
        mainWindow.getSearchToolbarButton().setIcon(Icons.getToolbarSearchIcon());

        mainWindow.getSearchModeButton().setEnabled(true);
        mainWindow.getRepositoryPanel().setBorder(AppUtils.createTitledBorder(MainWindowManagerStrings.localize("REPOSITORY_PANEL_TITLE")));
    }

    /**
     * Replaces the tree with the given results in the current ordering and sets the alt-icon flag
     * that other methods test for search mode. Filtering, grouping and the search-mode button are
     * disabled until resetSearchUi turns them back on.
     */
    final void showSearchResults(List<PasswordRecord> results)
    {
        mainWindow.getRecordTree().showRecords(results, comparator);

        //  mark repository as containing alternate nodes just for now
        repository.setAltIcon(true);

        // disable filterText controls
        mainWindow.getFilterField().setEnabled(false);
        mainWindow.getGroupingCheckBox().setEnabled(false);
        mainWindow.getSearchButton().setText(MainWindowManagerStrings.localize("CANCEL_SEARCH_BUTTON_TEXT"));
        mainWindow.getSearchButton().setToolTipText(MainWindowManagerStrings.localize("CANCEL_SEARCH_TOOLTIP"));
        mainWindow.getSearchToolbarButton().setToolTipText(MainWindowManagerStrings.localize("CANCEL_SEARCH_TOOLTIP"));
        mainWindow.getSearchToolbarButton().setIcon(Icons.getToolbarCancelSearchIcon());

        mainWindow.getSearchModeButton().setEnabled(false);
        mainWindow.getRepositoryPanel().setBorder(AppUtils.createTitledBorder(MainWindowManagerStrings.localize("REPOSITORY_PANEL_SEARCH_MODE_TITLE")));
    }


    /**
     * Rebuilds the tree
     */
    final void refreshRepositoryTree() throws AppException
    {
        mainWindow.getRecordTree().buildTree(groupingEnabled, comparator);
    }

    /**
     * Displays the About dialog.
     */
    public final void showAboutDialog()
    {
        AboutDialog dialog = new AboutDialog(mainWindow, mainWindow.activationStatus);
        dialog.setVisible(true);
    }

    /**
     * Rebuilds the list of recently opened files
     */
    final void refreshMruFilesMenu()
    {
        try {
            mainWindow.getRecentFilesMenu().removeAll();
            ArrayList<MruFile> files = MruList.getInstance().getExistingFiles();
            if (files.size() == 0) {
                JMenuItem none = new JMenuItem("None");
                mainWindow.getRecentFilesMenu().add(none);
            } else {
                int index = 1;
                for (MruFile mruFile : files) {
                    File f = mruFile.getFile();
                    File path = f.getParentFile();
                    JMenuItem item = new JMenuItem();
                    item.setName(String.format("mruFilesMenuItem%s", Integer.toString(index)));
                    String text;
                    Icon icon;
                    // Files whose parent folder is the Dropbox cache directory are labelled as a
                    // Dropbox path with the Dropbox icon; all others show their file name.
                    if (path.equals(DropboxHelper.getCacheDirectory())) {  // check if directory equals dropbox local cache
                        text = String.format("Dropbox/apps/pwMinder/%s", f.getName());
                        icon = Icons.getDropboxIcon();
                    } else {
                        text = mruFile.getFileName();
                        icon = Icons.getGenericFileIcon();
                    }
                    item.setText(StringUtils.abbreviateMiddle(text, "...", 60));
                    item.setToolTipText(mruFile.getFileName());
                    item.setIcon(icon);
                    item.addActionListener(mainWindow.menuActionListener);
                    mainWindow.getRecentFilesMenu().add(item);
                    index += 1;
                }
            }
        } catch (AppException e) {
            logger.error("Error setting up mru menu", e);
        }
    }


    final void showRepositoryInfo()
    {
        // show info dialog
        RepositoryInfoDialog dialog = new RepositoryInfoDialog(mainWindow, repository);
        dialog.setVisible(true);
    }

    /**
     * Copies the bundled user guide to a temporary PDF, marked for deletion when the JVM exits,
     * and opens it with the desktop's default viewer. Any failure, including a missing resource or
     * no desktop support, shows a warning and closes both streams.
     */
    final void openUserGuide()
    {
        InputStream is = this.getClass().getResourceAsStream("/UserGuide.pdf");
        FileOutputStream outputStream = null;

        try {
            File file = File.createTempFile("UserGuide", ".pdf");
            file.deleteOnExit();
            outputStream = new FileOutputStream(file);
            IOUtils.copy(is, outputStream);
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(outputStream);

            // Open the File
            Desktop.getDesktop().open(file);

        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainWindow,
                    MainWindowManagerStrings.localize("USER_GUIDE_ERROR_MSG"),
                    MainWindowManagerStrings.localize("WARNING_MSG_TITLE"),
                    JOptionPane.WARNING_MESSAGE);
            logger.error("Error opening User Guide.", e);
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(outputStream);
            return;
        }
    }


    /**
     * Asks UpdateChecker for the latest release and either reports that none exists or offers to
     * open its download URL in a browser. The release date is formatted with the user's chosen
     * date format and falls back to yyyy-MM-dd. A NumberFormatException is reported as a
     * date-parsing error, and an AppException is reported by whether its cause is an I/O error.
     */
    final void checkForUpdates()
    {
        UpdateChecker checker = new UpdateChecker();
        try {

            mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            checker.sendUpdateCheck();
            mainWindow.setCursor(Cursor.getDefaultCursor());

            if (checker.isUpdateAvailable()) {

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    format = AppPreferences.createDateFormat(AppPreferences.getInstance().getDateFormatName());
                } catch (BackingStoreException e) {
                    logger.error("Error getting date format from backing store.", e);
                }
                String updateDate = format.format(checker.getUpdateDate());
                String msg = MainWindowManagerStrings.localize("NEW_VERSION_AVAILABLE_MSG");
                String title = MainWindowManagerStrings.localize("UPDATE_AVAILABLE_MSG_TITLE");
                int answer = JOptionPane.showConfirmDialog(mainWindow, String.format(msg, checker.getUpdateVersion(), updateDate, checker.getUpdateDescription()),
                        title, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                if (answer == JOptionPane.YES_OPTION) {
                    // launch browser

                    Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                    // Short-circuit evaluation keeps desktop from being used when it is null,
                    // because desktop support is tested first.
                    if (!Desktop.isDesktopSupported() || !desktop.isSupported(Desktop.Action.BROWSE)) {
                        logger.error("Desktop browse is not supported.");
                    } else {
                        // launch browse client to specified URL
                        try {
                            desktop.browse(new URI(checker.getUpdateUrl()));

                        } catch (URISyntaxException e) {
                            logger.error("Invalid http URI: {}", checker.getUpdateUrl(), e);
                        } catch (Exception ex) {
                            logger.error("Error opening browser client", ex);
                        }
                    }
                }
            } else {

                String msg = MainWindowManagerStrings.localize("NO_UPDATES_MSG");
                String title = MainWindowManagerStrings.localize("NO_UPDATES_MSG_TITLE");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (NumberFormatException e) {
            mainWindow.setCursor(Cursor.getDefaultCursor());
            logger.error("Error parsing date string", e);
            String msg = MainWindowManagerStrings.localize("UPDATE_CHECKING_FOR_UPDATE_MSG_1");
            String title = MainWindowManagerStrings.localize("PWMINDER_ERROR_MSG_TITLE");
            JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
        } catch (AppException e) {
            mainWindow.setCursor(Cursor.getDefaultCursor());
            if (e.getCause() instanceof IOException) {
                String msg = MainWindowManagerStrings.localize("UPDATE_CHECKING_FOR_UPDATE_MSG_3");
                String title = MainWindowManagerStrings.localize("WARNING_MSG_TITLE");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
            } else {
                String msg = String.format(MainWindowManagerStrings.localize("UPDATE_CHECKING_FOR_UPDATE_MSG_2"), e.getCause().getLocalizedMessage());
                String title = MainWindowManagerStrings.localize("PWMINDER_ERROR_MSG_TITLE");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
            }
        }
    }


    /**
     * Displays the product information dialog.
     */
    final void showAbout()
    {
        ProductInfoDialog dialog = new ProductInfoDialog(mainWindow);
        dialog.setVisible(true);
    }

    /**
     * Shows the Options Dialog. Handle buttons appropriately.
     */
    public final void showSettingsDialog()
    {
        OptionsDialog dialog = new OptionsDialog(mainWindow, this);
        dialog.setVisible(true);
        PasswordRecord record = getSelectedRecord();
        mainWindow.updateRecordTab(record, false);
    }


    /**
     * Creates and shows the Password Generator dialog.
     */
    final void openPasswordGenerator()
    {
        logger.debug("Open Password Generator");

        PasswordGeneratorDialog dialog = new PasswordGeneratorDialog(mainWindow, false);
        dialog.setVisible(true);

    }

    /**
     * Shows the Import dialog for the current repository.
     */
    final void showImportDialog()
    {
        ImportDialog dialog = new ImportDialog(mainWindow, repository);
        dialog.setVisible(true);
    }


    /**
     * Marks the repository as changed, re-builds the tree, leaves search mode if
     * necessary and saves the repository.
     */
    final void refreshTreeAndUi() throws AppException
    {
        repository.setChanged(true);
        syncRepositoryModifiedFlag();

        mainWindow.getRecordTree().buildTree(groupingEnabled,  comparator);

        // see if we're returning from search mode
        if (repository.isAltIcon()) {
            resetSearchUi();
            repository.setAltIcon(false);
        }

        saveRepository(false);

    }

    /**
     * Shows the Export Dialog
     */
    final void showExportDialog()
    {
        if (repository.getFile() != null) {
            ExportDialog dialog = new ExportDialog(mainWindow, this);
            dialog.setVisible(true);
        } else {
            JOptionPane.showMessageDialog(
                    mainWindow,
                    MainWindowManagerStrings.localize("REPOSITORY_NOT_SAVED_MSG"),
                    MainWindowManagerStrings.localize("REPOSITORY_NOT_SAVED_MSG_TITLE"),
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Shows the Message Digest Dialog
     */
    final void showMessageDigestDialog()
    {
        MessageDigestDialog dialog = new MessageDigestDialog(mainWindow);
        dialog.setVisible(true);
    }

    /**
     * Shows the EncryptionManager dialog
     */
    final void showEncryptionTool()
    {
        logger.debug("Inside handleEncryptionFunction()");
        EncryptionDialog dialog = new EncryptionDialog(mainWindow);
        dialog.setVisible(true);
    }

    final void showFileShredder()
    {
        logger.debug("Inside handleFileShredderFunction()");
        FileShredderDialog dialog = new FileShredderDialog(mainWindow);
        dialog.setVisible(true);
    }


    /**
     * Clears the contents of the clipboard.
     */
    final void clearClipboard()
    {
        logger.debug("Inside handleClearClipboardFunction()");

        // clears clipboard
        AppUtils.clearClipboard();

        // display confirmation
        JOptionPane.showConfirmDialog (mainWindow,
                MainWindowManagerStrings.localize("CLIPBOARD_CLEARED_MSG"),
                MainWindowManagerStrings.localize("CLIPBOARD_CLEARED_TITLE"),
                JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);

        // set checkbox back to unselected
        mainWindow.getClearClipboardItem().setSelected(false);
    }


    /**
     * Shows the integration dialog, asking first when an account is already linked, then checks
     * the link state again. A fresh link with no repository open enables the Dropbox menu items.
     * With a read-only repository open, it enables save and refresh and starts a new poller.
     */
    final void handleDropboxIntegration()
    {
        String msg;
        String title;

        boolean linked = DropboxHelper.isLinked();
        if (linked) {
            // already linked to dropbox - ask user to confirm unlink
            msg = MainWindowManagerStrings.localize("DROPBOX_ALREADY_INTEGRATED_MSG");
            title = MainWindowManagerStrings.localize("DROPBOX_ALREADY_INTEGRATED_TITLE");

            // ask confirmation to unlink Dropbox
            int result = JOptionPane.showConfirmDialog(mainWindow, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (result == JOptionPane.YES_OPTION) {
                DropboxIntegrationDialog dialog = new DropboxIntegrationDialog(mainWindow);
                dialog.setVisible(true);
            }
        } else {
            // user wants to link to dropbox
            DropboxIntegrationDialog dialog = new DropboxIntegrationDialog(mainWindow);
            dialog.setVisible(true);
        }


        // check if user just linked to Dropbox
        linked = DropboxHelper.isLinked();

        if (linked) {

            if (repository == null) {

                // just linked while no repository open
                mainWindow.getDropboxIntegrationItem().setEnabled(true);
                mainWindow.getDropboxUnlinkItem().setEnabled(true);

            } else {

                //  if repository open and is read-only then set items appropriately
                if (repository.isReadOnly()) {
                    mainWindow.getDropboxSaveItem().setEnabled(true);
                    mainWindow.getDropboxRefreshItem().setEnabled(true);

                    // Any earlier poller is cancelled before a new one starts, so only one poller
                    // keeps running for the repository.
                    if (pollerTask == null) {
                        pollerTask = new DropboxPollerTask();
                        pollerTask.execute();
                    } else {
                        pollerTask.cancel(true);
                        pollerTask = new DropboxPollerTask();
                        pollerTask.execute();
                    }
                }


            }
        }
    }


    /**
     * handleActivationCode and handleActivateSoftware differ only in the flag passed to
     * EnterActivationCodeDialog. When already activated, only an explicit No skips the dialog. Any
     * result but CANCEL re-runs getActivationStatus and stores the new state on the window.
     */
    final void handleActivationCode(LicenseState status)
    {
        logger.debug("Inside handlePurchaseActivationCode()");

        boolean displayDialog = true;
        if (status == LicenseState.ACTIVATED) {
            int answer = JOptionPane.showConfirmDialog(mainWindow,
                    MainWindowManagerStrings.localize("APPLICATION_ALREADY_REGISTERED_MSG"),
                    MainWindowManagerStrings.localize("APPLICATION_ALREADY_REGISTERED_MSG_TITLE"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (answer == JOptionPane.NO_OPTION) {
                displayDialog = false;
            }
        }

        // display dialog if necessary
        if (displayDialog) {
            EnterActivationCodeDialog dialog = new EnterActivationCodeDialog(mainWindow, true);
            EnterActivationCodeDialog.DialogResult result = dialog.showDialog();
            logger.debug("Return Value: {}", result);
            if (result != EnterActivationCodeDialog.DialogResult.CANCEL) {
                // re-check if software is activated
                LicenseState newStatus = getActivationStatus();
                logger.debug("New Activation Status: {}", newStatus);
                mainWindow.setActivationStatus(newStatus);
            }
        }
    }

    final void handleActivateSoftware(LicenseState status)
    {
        logger.debug("Inside handleActivateSoftware()");

        boolean displayDialog = true;
        if (status == LicenseState.ACTIVATED) {
            int answer = JOptionPane.showConfirmDialog(mainWindow,
                    MainWindowManagerStrings.localize("APPLICATION_ALREADY_REGISTERED_MSG"),
                    MainWindowManagerStrings.localize("APPLICATION_ALREADY_REGISTERED_MSG_TITLE"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (answer == JOptionPane.NO_OPTION) {
                displayDialog = false;
            }
        }

        // display dialog if necessary
        if (displayDialog) {
            EnterActivationCodeDialog dialog = new EnterActivationCodeDialog(mainWindow, false);
            EnterActivationCodeDialog.DialogResult result = dialog.showDialog();
            logger.debug("Return Value: {}", result);
            if (result != EnterActivationCodeDialog.DialogResult.CANCEL) {
                // re-check if software is activated
                LicenseState newStatus = getActivationStatus();
                logger.debug("New Activation Status: {}", newStatus);
                mainWindow.setActivationStatus(newStatus);
            }
        }
    }

    /**
     * Window state is restored after the window is made visible, and focus is requested last.
     */
    final void showMainWindow()
    {
        mainWindow.setVisible(true);
        mainWindow.restoreWindowState();
        mainWindow.requestFocus();
    }


    /**
     * Exits the application
     */
    public final void exitApplication()
    {
        // save size, position, and tab positions
        logger.debug( "Inside handleExitApplication");
        mainWindow.saveWindowState();

        if (repository != null) {
            logger.debug("repository modified: {}", repository.isChanged());
        }

        // prompt user to close if repository open and modified
        if (repository != null) {
            if (repository.isChanged()) {
                int option = JOptionPane.showConfirmDialog(mainWindow, MainWindowManagerStrings.localize("REPOSITORY_MODIFIED_WARNING_MSG"),
                        MainWindowManagerStrings.localize("REPOSITORY_MODIFIED_WARNING_MSG_TITLE"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (option == JOptionPane.YES_OPTION) {
                    saveRepository(false);
                    if (repository.isChanged()) {
                        return;
                    }
                    storeOpenRecordTabs();
                    MainProgram.exit(0);
                } else if (option == JOptionPane.CANCEL_OPTION) {
                    return; // do nothing
                } else if (option == JOptionPane.NO_OPTION) {
                    storeOpenRecordTabs();
                    MainProgram.exit(0);
                }
                // closing the prompt does not exit
                return;
            } else {
                storeOpenRecordTabs();
            }
        }

        // exit
        MainProgram.exit(0);
    }

    /**
     * Sets the modified flag on the main window based on whether the current
     * repository is changed or not.
     */
    private void syncRepositoryModifiedFlag()
    {
        mainWindow.setModified(repository.isChanged());
    }

    /**
     * Task that is used to upload a file in the background.
     */
    private class UploadTask extends SwingWorker
    {
        private final Logger logger = LogManager.getLogger(UploadTask.class);

        private File file;
        private Date lastModified;
        private RepositoryController owner;

        protected UploadTask(File file)
        {
            owner = RepositoryController.this;
            this.file = file;
            // The modification time is captured when the task is created on the event thread,
            // rather than later on the worker thread, and is sent as the file's client-modified
            // time.
            this.lastModified = owner.repository.getModified();
        }

        /**
         * Uploads the repository file. Exceptions are passed on, so that done() can
         * retrieve them through get().
         */
        private Void uploadRepository() throws Exception
        {
            logger.debug("inside doInBackground()");

            // for params to UploadBuilder
            String rev = "";
            String dbxPath = "/";
            String dbxId = null;
            Date lastModified = this.lastModified;

            DropboxMetaFile metaFile = new DropboxMetaFile(file);
            try {

                metaFile.loadFile();

                // set up params to resemble what was in the originally downloaded Dropbox metadata
                rev = metaFile.getRev();
                dbxPath = metaFile.getPath();
                dbxId = metaFile.getId();

                RepositoryController.logger.debug("metadata value: rev: {}, path: {}, id: '{}'", rev, dbxPath, dbxId);

                // set uploaded flag to false
                metaFile.setUploaded(false);
                logger.debug("Setting uploaded flag to false");

            } catch (Exception e) {
                // let fall through - rev is tested for null or "0" below.
                logger.warn("Error loading meta properties.", e);
            }

            FileInputStream fis = null;

            logger.debug("Uploading file: {}, with id: '{}' and with rev: {}", dbxPath, dbxId, rev);
            try {

                DbxClientV2 client = DropboxHelper.getClient();

                fis = new FileInputStream(file);
                WriteMode mode;
                // Example: a stored rev "a1b2" uploads with update("a1b2"), so the server checks
                // it against its current revision. A null rev or "0" means the file was never
                // uploaded and uses ADD. With autorename, a conflicting upload is stored under a
                // new name instead of failing.
                if (rev != null && !rev.equalsIgnoreCase("0")) {
                    RepositoryController.logger.debug("Rev is {}, so setting WriteMode to UPDATE", rev);
                    mode = WriteMode.update(rev);
                } else {
                    RepositoryController.logger.debug("Rev is zero (or null), so assume file not on Dropbox, setting setting WriteMode to ADD");
                    mode = WriteMode.ADD;
                }
                FileMetadata remoteMetadata = client.files().uploadBuilder(dbxPath)
                        .withClientModified(lastModified)
                        .withMode(mode)
                        .withAutorename(true)
                        .uploadAndFinish(fis);

                logger.debug("{} finished upload, new rev: {}", remoteMetadata.getPathDisplay(), remoteMetadata.getRev());

                // save new rev to meta file
                metaFile.updateFrom(remoteMetadata);

                // set uploaded flag to true
                metaFile.setUploaded(true);
                logger.debug("Setting uploaded flag to true");

            } catch (DbxException ex) {
                // passed to done()
                throw ex;
            } catch (IOException ex) {
                // passed to done()
                throw ex;
            } finally {
                IOUtils.closeQuietly(fis);
            }

            return null;
        }



        /**
         * This method is called automatically by the event dispatch thread (EDT)
         * once doInBackground() has finished.
         */
        @Override
        protected void done()
        {
            logger.debug( "inside done()");

            try {
                // get() rethrows any exception thrown in doInBackground()
                get();

                if (logger.isDebugEnabled()) {
                    logger.debug( "Repository file uploaded successfully.");
                }

            } catch (InterruptedException ex) {
                logger.warn("Error while uploading file to Dropbox", ex);
            } catch (ExecutionException ex) {
                logger.warn("Error while uploading file to Dropbox", ex);

                Throwable cause = ex.getCause();
                if (cause != null && cause instanceof IOException) {
                    String msg = MainWindowManagerStrings.localize("ERROR_SAVING_REPOSITORY_MSG") + cause.getMessage();
                    String title = MainWindowManagerStrings.localize("ERROR_MSG_TITLE");
                    JOptionPane.showMessageDialog(owner.mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);

                } else if (cause != null && cause instanceof DbxException) {
                    DbxException dbxEx = (DbxException) cause;
                    if (dbxEx instanceof InvalidAccessTokenException) {
                        String title = MainWindowManagerStrings.localize("DROPBOX_ERROR_MSG_TITLE");
                        String msg = MainWindowManagerStrings.localize("DROPBOX_ERROR_INVALID_ACCESS_TOKEN_SAVE");
                        JOptionPane.showMessageDialog(owner.mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);
                        DropboxIntegrationDialog dialog = new DropboxIntegrationDialog(owner.mainWindow);
                        dialog.setVisible(true);
                    } else if (dbxEx instanceof RetryException) {
                        String title = MainWindowManagerStrings.localize("DROPBOX_ERROR_MSG_TITLE");
                        String msg = MainWindowManagerStrings.localize("DROPBOX_ERROR_INVALID_RETRY_LATER_SAVE");
                        JOptionPane.showMessageDialog(owner.mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);
                    } else {
                        String title = MainWindowManagerStrings.localize("DROPBOX_ERROR_MSG_TITLE");
                        String msg = String.format(MainWindowManagerStrings.localize("DROPBOX_ERROR_SAVE"), dbxEx.getLocalizedMessage());
                        JOptionPane.showMessageDialog(owner.mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
                    }

                } else {
                    String msg = MainWindowManagerStrings.localize("ERROR_SAVING_REPOSITORY_MSG") + ex.getMessage();
                    String title = MainWindowManagerStrings.localize("ERROR_MSG_TITLE");
                    JOptionPane.showMessageDialog(owner.mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
                }
            }
        }

        @Override
        protected Object doInBackground() throws Exception
        {
            return uploadRepository();
        }
    }

    /**
     * This background task periodically compares the local rev of the repository
     * with its rev on Dropbox. If the revs differ, then the user is notified.
     */
    class DropboxPollerTask extends SwingWorker
    {
        private final Logger logger = LogManager.getLogger(DropboxPollerTask.class);

        private RepositoryController owner = RepositoryController.this;
        /**
         * The confirm dialog is modal, and while it is open Swing keeps dispatching events, so
         * another process call can run. This flag stops a second notification from stacking on top
         * of the first.
         */
        private boolean messageDialogDisplayed = false;

        @Override
        protected void process(List chunks)
        {
            logger.debug("Inside process. chunks size: {}", chunks.size());

            // Several publish calls can be delivered together in one chunk list, so only the most
            // recent result counts.
            boolean updated = (Boolean) chunks.get(chunks.size() - 1);

            // The availability check and the uploaded-flag prompt run on the event thread at every
            // poll, before the new-revision notice.
            boolean available = DropboxHelper.isServerAvailable();
            if (available) {
                // check if file has been uploaded to Dropbox
                DropboxMetaFile metaFile = new DropboxMetaFile(owner.repository.getFile());
                try {

                    boolean uploaded = metaFile.isUploaded();
                    if (!uploaded) {
                        logger.debug("Repository has not been uploaded, so prompt to save first.");
                        String title = MainWindowManagerStrings.localize("DROPBOX_UN_UPLOADED_CHANGES_TITLE");
                        String msg = MainWindowManagerStrings.localize("DROPBOX_UN_UPLOADED_CHANGES_MSG");
                        int result = JOptionPane.showConfirmDialog(owner.mainWindow, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                        if (result == JOptionPane.YES_OPTION) {
                            owner.saveRepository(false);
                        }
                    } else {
                        logger.debug("Repository has already been uploaded, so good to go.");
                    }

                } catch (IOException ioe) {
                    logger.warn("Error getting uploadedFlag from metaFile", ioe);
                }

                if (logger.isDebugEnabled()) {        
                    logger.debug( "messageDialogIsDisplayed: {}", Boolean.toString(messageDialogDisplayed) );
                }

                if (updated) {
                    if (!messageDialogDisplayed) {
                        if (logger.isDebugEnabled()) {        
                            logger.debug( "Setting messageDialogIsDisplayed to true");
                        }
                        messageDialogDisplayed = true;
                        String title = MainWindowManagerStrings.localize("DROPBOX_NEW_REV_FOUND_TITLE");
                        String msg = MainWindowManagerStrings.localize("DROPBOX_NEW_REV_FOUND_MSG");                    
                        logger.debug("Displaying notification message!");
                        int answer = JOptionPane.showConfirmDialog(owner.mainWindow, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                        if (logger.isDebugEnabled()) {        
                            logger.debug( "Setting messageDialogIsDisplayed to false");
                        }
                        messageDialogDisplayed = false;
                        if (answer == JOptionPane.YES_OPTION) {
                            // This downloadRepository is the controller's method, which replaces
                            // the file and reopens the repository after a password prompt.
                            downloadRepository();
                        }
                    }	
                }
            }       
        }

        @Override
        protected void done()
        {
            super.done();
            logger.debug("DropboxPoller background task ended.");
        }

        /**
         * Any local or Dropbox error returns false, so a failed check looks the same as "up to
         * date". The remote file is looked up by its stored id, or by its path when no id was
         * stored, and revs are compared ignoring case.
         */
        private boolean hasRemoteChanges() {
            boolean changed = false;

            // get local rev first
            String localRev = "";
            DropboxMetaFile metaFile = new DropboxMetaFile(owner.repository.getFile());
            try {
                metaFile.loadFile();
                localRev = metaFile.getRev();
            } catch (Exception e) {
                logger.warn("Error while checking local rev.", e);
            }

            try {

                // now get the Dropbox rev
                String dbxRev;
                DbxClientV2 client = DropboxHelper.getClient();
                String path = (metaFile.getId() != null && !metaFile.getId().isEmpty()) ? metaFile.getId() : metaFile.getPath();
                FileMetadata metadata = (FileMetadata) client.files().getMetadata(path);
                dbxRev = metadata.getRev();
                logger.debug("localRev: {}, dropboxRev: {}", localRev, dbxRev);
                // Revs are compared ignoring case, so "A1B2" and "a1b2" count as unchanged. An
                // empty local rev from a failed read counts as a change whenever the server
                // returns a rev.
                changed =  !dbxRev.equalsIgnoreCase(localRev);
            } catch (DbxException ex) {
                logger.warn("Dropbox error while checking rev.  Assume file is up to date", ex);
            } catch (IOException e) {
                logger.warn("I/O error while checking rev.  Assume file is up to date", e);
            }

            return changed;
        }

        /**
         * Compares the local rev with the Dropbox rev after each poll interval and
         * publishes whether they differ.
         */
        @Override
        protected Object doInBackground() throws Exception
        {
           
            logger.debug("Starting DropboxPoller background task");

            // wait a number of minutes between each pollerTask
            ClipboardTimeout pollerInterval = AppPreferences.DEFAULT_DROPBOX_POLL_INTERVAL;

            while (!isDone()) {
               
                pollerInterval = AppPreferences.getInstance().getDropboxPollInterval();
                logger.debug("Using poll interval of: {}", pollerInterval.getMinutes());
                if (pollerInterval != ClipboardTimeout.NEVER) {
                    TimeUnit.MINUTES.sleep(pollerInterval.getMinutes());
                    logger.debug("Checking for Dropbox updates...");
                    if (hasRemoteChanges()) {
                        logger.debug("Update found.");
                        publish(true);
                    } else {
                        logger.debug("File up to date.");
                        publish(false);
                    }
                } else {
                    logger.debug("Poller Interval set to never, so wait one minute, do nothing and then check interval again.");
                    TimeUnit.MINUTES.sleep(ClipboardTimeout.ONE_MINUTE.getMinutes());
                }
            }

            return null;
        }

    }


}
