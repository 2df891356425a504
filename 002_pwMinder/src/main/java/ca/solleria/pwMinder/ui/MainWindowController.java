/*
 * Handles the main window's actions for a password repository: opening, creating, saving and
 * closing a Repository, keeping the record tree, record tabs and recent-file and recent-record
 * menus in step with it, and running the related dialogs. The open repository and the grouping and
 * sort settings are fields shared by the handlers. Edit handlers such as updateRecord and
 * insertCategoryNode mark the repository modified, update the tree, leave search mode, then call
 * saveRepositoryFile. A Dropbox repository is a cached local file plus a DropboxMetaFile holding
 * rev, id, path and an uploaded flag. Saves check revs, a DropboxUploader worker uploads, and a
 * DropboxPoller worker watches for newer revs.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.AppInfo;
import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.ClipboardClearTask;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.LookAndFeelType;
import ca.solleria.pwMinder.MainProgram;
import ca.solleria.pwMinder.MruRecords;
import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.RecordTabStore;
import ca.solleria.pwMinder.UpdateChecker;
import ca.solleria.pwMinder.dropbox.DropboxHelper;
import ca.solleria.pwMinder.dropbox.DropboxMetaFile;
import ca.solleria.pwMinder.license.ActivationException;
import ca.solleria.pwMinder.license.DnaException;
import ca.solleria.pwMinder.license.ExpiryChecker;
import ca.solleria.pwMinder.license.LicenseManager;
import ca.solleria.pwMinder.mru.MruFile;
import ca.solleria.pwMinder.mru.MruFileList;
import ca.solleria.pwMinder.repository.AttemptPolicy;
import ca.solleria.pwMinder.repository.Category;
import ca.solleria.pwMinder.repository.CategoryComparator;
import ca.solleria.pwMinder.repository.DbxPollInterval;
import ca.solleria.pwMinder.repository.FavouritesCategory;
import ca.solleria.pwMinder.repository.FileType;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.repository.RecordComparators;
import ca.solleria.pwMinder.repository.Repository;
import ca.solleria.pwMinder.repository.Repository.StorageType;
import ca.solleria.pwMinder.resources.MainWindowManagerStrings;
import ca.solleria.pwMinder.resources.OptionsDialogStrings;
import ca.solleria.pwMinder.digest.view.RecordTree;

import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.RetryException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DownloadBuilder;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.GetMetadataError;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.LookupError;
import com.dropbox.core.v2.files.WriteMode;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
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
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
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

public class MainWindowController {

    static final Logger log = LogManager.getLogger(MainWindowController.class);

    /**
     * The window whose menus, buttons, tree and tab pane the handlers read and update; the
     * constructor sets it and nothing here reassigns it.
     */
    MainWindow mainWindow = null;

    /**
     * The repository currently open, or null when none is. openRepository replaces it once a
     * Repository is built from the file and password, setRepository lets other code install one,
     * and closeRepository sets it back to null after unlocking its file.
     */
    Repository repository = null;

    /**
     * Current sort field, passed to SortDialog as its starting selection together with
     * ascendingSort.
     */
    String sortField = SortDialog.nameFieldName;

    boolean ascendingSort = true;

    /**
     * Record order used by the tree rebuilds and inserts here, except onRepositoryCreated, which
     * builds its first tree with RecordComparators.DEFAULT.
     */
    Comparator<PasswordRecord> recordSorter = RecordComparators.DEFAULT;

    /**
     * Whether the tree groups records under category nodes. handleGrouping copies it from the
     * group checkbox, and when it is false the category handlers skip adding, replacing or
     * removing category nodes.
     */
    boolean groupingEnabled = true;

    String fileName = null;

    // this is used to track the state of the Dropbox poller task
    private DropboxPoller pollerTask = null;

    // the most recently started Dropbox upload, waited for before exiting
    private DropboxUploader uploaderTask = null;

    /**
     * Daemon timer scheduled by the last password copy. startClipboardClearTimer cancels it before
     * making a new one, so only the latest copy's delay decides when the clipboard is cleared.
     */
    private Timer clipboardTimer;

    protected MainWindowController(MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    protected final Repository getRepository() {
        return repository;
    }

    protected final void setRepository(Repository repository) {
        this.repository = repository;
    }

    /**
     * Returns the record shown in the selected tab, or null when no tab is open (getSelectedIndex
     * is -1). The cast relies on tab components being RecordDetailPanel, which is what every tab
     * added in this class is.
     */
    private PasswordRecord getSelectedRecord() {

        PasswordRecord currentlyDisplayedRecord = null;

        if (mainWindow.getRecordTabbedPane().getSelectedIndex() != -1) {
            RecordDetailPanel displayPanel = (RecordDetailPanel) mainWindow.getRecordTabbedPane().getSelectedComponent();
            currentlyDisplayedRecord = displayPanel.record;
        }

        return currentlyDisplayedRecord;

    } // getSelectedRecord

    final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileNameArgument) {
        this.fileName = fileNameArgument;
    }

    final void setAscendingSort(boolean ascendingSort) {
        this.ascendingSort = ascendingSort;
    }

    final void setSortField(String sortField) {
        this.sortField = sortField;
    }

    /**
     * Replaces the comparator for all later tree rebuilds and inserts; existing tree order changes
     * only when a rebuild runs.
     */
    final void setRecordSorter(Comparator<PasswordRecord> recordSorter) {
        this.recordSorter = recordSorter;
    }

    /**
     * Shows the repository choice dialog and runs the matching action; CANCEL only logs. Of the
     * actions, only createRepository declares PwMinderException, which is logged rather than shown
     * to the user.
     */
    final void showWelcomeDialog() {
        try {

            RepositoryChoiceDialog choiceDialog = new RepositoryChoiceDialog(mainWindow);
            RepositoryChoiceDialog.RepositoryChoice returnValue = choiceDialog.showDialog();


            if (returnValue == RepositoryChoiceDialog.RepositoryChoice.NEW) {
                createRepository();
            } else if (returnValue == RepositoryChoiceDialog.RepositoryChoice.OPEN) {
                openLocalRepository();
            } else if (returnValue == RepositoryChoiceDialog.RepositoryChoice.OPEN_DROPBOX) {
                openDropboxRepository();
            } else if (returnValue == RepositoryChoiceDialog.RepositoryChoice.INTEGRATE) {
                integrateDropbox();
            } else if (returnValue == RepositoryChoiceDialog.RepositoryChoice.CANCEL) {
                log.debug("Welcome Dialog was cancelled.");
            }

        } catch (PwMinderException pwme) {
            log.error("Error occurred while creating a new repository.", pwme);
        }
    } // showWelcomeDialog

    /**
     * Shows RepositoryDialog in NEW mode, passing this controller; onRepositoryCreated holds the
     * window setup for a repository created this way.
     */
    final void createRepository() throws PwMinderException {

        RepositoryDialog repositoryDialog = new RepositoryDialog(RepositoryDialog.DialogMode.NEW, mainWindow, this);
        repositoryDialog.setVisible(true);
    }

    /**
     * Sets up the window for a repository that exists only in memory. It is marked modified so the
     * title shows unsaved changes, the tree is built and shown, then saveRepositoryFile is forced;
     * because getFile() is still null, that call asks where to write the file before saving.
     */
    final void onRepositoryCreated() {

        repository.setModified(true);
        refreshRepositoryFlag();

        refreshMenuState();

        //set Custom Cell Renderer
        mainWindow.getRepositoryTree().setCellRenderer(new RepositoryTreeCellRenderer(repository));
        mainWindow.getRepositoryTree().setRepository(repository);
        try {
            // The first tree is grouped and uses the default comparator, whatever groupingEnabled
            // and recordSorter currently hold.
            mainWindow.getRepositoryTree().rebuild(true, RecordComparators.DEFAULT);
        } catch (PwMinderException pwme) {
            log.error("Error setting up Repository Tree.", pwme);
        }
        mainWindow.getMainSplitPane().setVisible(true);

        mainWindow.getRepositoryPanel().setVisible(true);

        //save the repository to a file because it's a new repository
        saveRepositoryFile(false);

        repository.lockFile();

        try {
            // add created repository to mru list
            log.debug("Add mru file to list");
            // The canonical path is stored so the recent-files entry names the same file however
            // it was reached. Any failure in this block is only logged and does not undo the save.
            MruFile mruFile = new MruFile(repository.getFile().getCanonicalPath(), repository.getName(), repository.getDescription());
            MruFileList.getInstance().add(mruFile);
            MruFileList.getInstance().save();
            refreshRecentFilesMenu();
        } catch (Exception e) {
            log.warn("Error storing new Repository to MRU list", e);
        }

    } // onRepositoryCreated


    final void modifyRepository() throws PwMinderException {

        // Opens RepositoryDialog in MODIFY mode for the open repository, with this controller
        // passed in as for creation.
        RepositoryDialog repositoryDialog = new RepositoryDialog(RepositoryDialog.DialogMode.MODIFY, mainWindow, this);
        repositoryDialog.setVisible(true);

    }

    /**
     * Menu-driven save. Search mode is left first so the controls return to normal, then the file
     * is written to its current location, or to a chosen one if it has none yet.
     */
    final void saveRepository() {
        refreshRepositoryFlag();

        // The repository's search flag is cleared only after the controls are reset; resetSearchUi
        // leaves the flag alone.
        if (repository.isInSearchMode()) {
            resetSearchUi();
            repository.setInSearchMode(false);
        }

        saveRepositoryFile(false);

    } // saveRepository

    /**
     * Writes the repository to disk and, for Dropbox repositories, starts an upload. The target is
     * chosen by dialog when there is no file yet or saveAs is true, and the chosen file becomes
     * the locked repository file before writing. Writes stop when the file stays read-only, and
     * Dropbox saves stop when the cached and server revs differ. The modified flag is cleared only
     * after repository.save succeeds, so callers such as confirmCloseRepository test isModified()
     * afterwards to learn whether the save happened.
     */
    final void saveRepositoryFile(boolean saveAs) {

        //display the wait cursor
        log.debug("Setting wait cursor");
        // The wait cursor is set first, so each early return below restores the default cursor
        // itself.
        mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // A repository without a file has never been saved. initialSave also decides later whether
        // a failed write reverts the file and whether the saved summary is shown.
        boolean initialSave = (repository.getFile() == null);

        // The current file, kept so the repository can be pointed back at it if the newly chosen
        // target turns out not to be writable.
        File file = repository.getFile();

        // A location is asked for only on the first save or on Save As; otherwise the existing
        // file is rewritten without any dialog.
        if (initialSave || saveAs) {

            File selectedFile;

            // Suggests the repository name with the PWM extension as the file name in both dialog
            // kinds.
            File suggestedFile = new File(FileType.PWM.addExtension(repository.getName()));

            // On macOS the native FileDialog is used; its getFile() returns null when the user
            // cancels.
            if (SystemUtils.IS_OS_MAC_OSX) {
                mainWindow.getRepositoryFileDialog().setMode(FileDialog.SAVE);
                if (saveAs) {
                    mainWindow.getRepositoryFileDialog().setTitle(MainWindowManagerStrings.getString("SAVE_AS_DIALOG_TITLE"));
                } else {
                    mainWindow.getRepositoryFileDialog().setTitle(MainWindowManagerStrings.getString("SAVE_DIALOG_TITLE"));
                }

                mainWindow.getRepositoryFileDialog().setFile(suggestedFile.getName());
                mainWindow.getRepositoryFileDialog().setVisible(true);
                String dirString = mainWindow.getRepositoryFileDialog().getDirectory();
                String fileString = mainWindow.getRepositoryFileDialog().getFile();
                if (fileString == null) {
                    //means user clicked cancel
                    mainWindow.setCursor(Cursor.getDefaultCursor());
                    return;
                }
                selectedFile = new File(dirString, fileString);
            } else {

                if (saveAs) {
                    mainWindow.getRepositoryFileChooser().setDialogTitle(MainWindowManagerStrings.getString("SAVE_AS_DIALOG_TITLE"));
                } else {
                    mainWindow.getRepositoryFileChooser().setDialogTitle(MainWindowManagerStrings.getString("SAVE_DIALOG_TITLE"));
                }

                mainWindow.getRepositoryFileChooser().setSelectedFile(suggestedFile);
                // Elsewhere the shared JFileChooser is used, titled for Save or Save As; any
                // result other than APPROVE_OPTION is treated as cancel.
                int showSaveDialog = mainWindow.getRepositoryFileChooser().showSaveDialog(mainWindow);
                if (showSaveDialog != JFileChooser.APPROVE_OPTION) {
                    //means user clicked cancel
                    mainWindow.setCursor(Cursor.getDefaultCursor());
                    return;
                }

                selectedFile = mainWindow.getRepositoryFileChooser().getSelectedFile();
            }

            // Appends the extension when the typed name lacks it, before the existence check, so
            // the overwrite prompt concerns the file that will actually be written.
            if (!(FileType.PWM.matchesFile(selectedFile))) {
                selectedFile = new File(FileType.PWM.addExtensionToFile(selectedFile));
            }

            //if file exists, confirm over-write
            if (selectedFile.exists()) {

                // The second option is the default button, so pressing Enter declines the
                // overwrite; only index 0 confirms it, and any other answer returns without
                // saving.
                Object[] options = DesktopUtils.getDialogOptions();

                String msgString1 = MainWindowManagerStrings.getString("FILE_EXISTS_MSG");
                int n = JOptionPane.showOptionDialog(
                        mainWindow,
                        String.format(msgString1, selectedFile.getAbsolutePath()),
                        MainWindowManagerStrings.getString("FILE_EXISTS_MSG_TITLE"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        options,
                        options[1]);

                if (n == 0) {
                    // make the file writable so it can be overwritten
                    selectedFile.setWritable(true, true);
                    // If the owner still cannot write after setWritable(true, true), the overwrite
                    // is abandoned with a warning and the repository keeps its old file.
                    if (!selectedFile.canWrite()) {
                        // the user is trying to overwrite a locked file, so let the user know
                        String msgString2 = MainWindowManagerStrings.getString("FILE_NOT_WRITABLE_MSG");
                        JOptionPane.showMessageDialog(mainWindow, String.format(msgString2, selectedFile.getAbsolutePath()), MainWindowManagerStrings.getString("FILE_NOT_WRITABLE_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
                        mainWindow.setCursor(Cursor.getDefaultCursor());
                        return;
                    }
                } else {
                    mainWindow.setCursor(Cursor.getDefaultCursor());
                    return;
                }
            }

            // The file being switched away from is left read-only for everyone and unlocked, the
            // same way closeRepository() leaves a closed file. The chosen file is locked instead.
            if (repository.getFile() != null) {
                repository.getFile().setWritable(false, false);
                repository.unlockFile();
            }

            log.debug("File selected: " + selectedFile.getAbsolutePath());
            // Switches the repository to the new file and locks it before anything is written; the
            // preference below records it as the file to reopen.
            repository.setFile(selectedFile);
            repository.lockFile();

            // need to store this value in prefs so that if user closes, the file selection will be remembered.
            try {
                AppPreferences.getInstance().setLastReposFile(selectedFile);
            } catch (BackingStoreException bse) {
                log.warn("Error storing last used repository into backing store.", bse);
            }
        }

        try {

            // A file left read-only, as closeRepository leaves closed files, is made writable
            // again; if that fails the save stops with an OS-specific warning.
            if (repository.getFile().exists()) {
                if (!(repository.getFile().canWrite())) {

                    repository.getFile().setWritable(true);

                    if (!repository.getFile().canWrite()) {

                        if (SystemUtils.IS_OS_MAC_OSX) {
                            String msg = MainWindowManagerStrings.getString("FILE_CANNOT_SAVE_LOCK_MSG");
                            String title = MainWindowManagerStrings.getString("WARNING_MSG_TITLE");
                            JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);
                        } else {
                            String msg = MainWindowManagerStrings.getString("FILE_CANNOT_SAVE_MSG");
                            String title = MainWindowManagerStrings.getString("WARNING_MSG_TITLE");
                            JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);
                        }
                        mainWindow.setCursor(Cursor.getDefaultCursor());
                        // revert back to original file
                        if (initialSave || saveAs) {
                            repository.unlockFile();
                            repository.setFile(file);
                            if (file != null) {
                                repository.lockFile();
                            }
                            return;
                        } else {
                            return;
                        }
                    }
                }
            }
            // ======= Check file rev on Dropbox vs. rev locally =======
            if (repository.isDropbox()) {
                // Before overwriting a Dropbox repository, the rev cached in its meta file is
                // compared with the rev the server reports, so a save does not replace a newer
                // server copy without the user knowing.
                String rev = null;
                String dbxRev = null;
                String id = null;
                String path = "/";
                DropboxMetaFile metaFile = new DropboxMetaFile(repository.getFile());
                try {
                    metaFile.loadFile();
                    rev = metaFile.getRev();
                    id = metaFile.getId();
                    path = metaFile.getPath();

                    DbxClientV2 dbxClient = DropboxHelper.getClient();

                    FileMetadata dbxFileMetadata = null;
                    log.debug("Getting metadata for file with path: {}, id: '{}', and rev: {}", path, id, rev);
                    // The cached file id is used for the lookup when present, otherwise the cached
                    // path.
                    if (id != null && !id.isEmpty()) {
                        dbxFileMetadata = (FileMetadata) dbxClient.files().getMetadata(id);
                    } else {
                        dbxFileMetadata = (FileMetadata) dbxClient.files().getMetadata(path);
                    }

                    if (dbxFileMetadata != null) {
                        dbxRev = dbxFileMetadata.getRev();
                    }

                    log.debug("Rev of current file on Dropbox Server: {}, cached rev is: {}", dbxRev, rev);

                    // The save proceeds when either rev is unknown or both match. Only two known,
                    // different revs stop it: a cached rev of a1 against a server rev of b2 shows
                    // the conflict error and returns before save, so isModified() stays as it was.
                    if (rev == null || dbxRev == null || rev.equals(dbxRev)) {
                        // no need to prompt user. Carry on as all is good
                    } else {
                        log.debug("Revs don't match, so conflict will occur!");
                        String title = MainWindowManagerStrings.getString("DROPBOX_FILE_CONFLICT_TITLE");
                        String msg = MainWindowManagerStrings.getString("DROPBOX_FILE_CONFLICT_MSG");

                        JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);

                        mainWindow.setCursor(Cursor.getDefaultCursor());
                        return;
                    }
                } catch (GetMetadataErrorException gme) {
                    log.warn("Error getting metadata: {}. Most likely initial save, and file not on Dropbox yet.", gme.errorValue.toString());
                    GetMetadataError error = gme.errorValue;
                    log.debug("Error tag: {}", error.tag().toString());
                    // A not-found path lookup, expected on a first save before any upload, is
                    // logged at debug level; other lookup failures and other error tags are logged
                    // as warnings. In every case the save continues.
                    if (error.tag() == GetMetadataError.Tag.PATH) {
                        LookupError lookupError = error.getPathValue();
                        if (lookupError.isNotFound()) {
                            log.debug("Couldn't get metadata because path: {}, is {}", path, lookupError.toString());
                        } else {
                            log.warn("Couldn't get metadata because path: {}, is {}", path, lookupError.toString());
                        }
                    } else {
                        // something else happened, so don't fail, but output the error in the log
                        log.warn("Tag is not PATH, tag is: {}", error.tag().toString());
                    }
                    // just log error and continue with upload
                } catch (Exception e) {
                    // Any other failure of the rev check, such as a meta file that cannot be
                    // loaded, is logged and the save continues.
                    log.warn("Error checking if local rev matches Dropbox rev.", e);
                }
            }


            // The file is written with the master password held by the repository; modified is
            // cleared only if save returns without throwing.
            repository.save(repository.getMasterPassword());
            repository.setModified(false);

            if (repository.isDropbox()) {
                // The upload runs in a SwingWorker so the window stays responsive. Only the latest
                // uploader is remembered, and waitForUpload blocks on it before the program exits.
                DropboxUploader uploader = new DropboxUploader(repository.getFile());
                uploader.execute();
                uploaderTask = uploader;
                log.debug("ran execute()");
            }


            // need to store this value in prefs so that if user closes, the file selection will be remembered.
            try {
                // Stored here too because a routine save of an existing file does not pass through
                // the earlier preference update.
                AppPreferences.getInstance().setLastReposFile(repository.getFile());
            } catch (BackingStoreException bse) {
                log.warn("Error storing last used repository into backing store.", bse);
            }

            // The title is redrawn without the unsaved-changes mark.
            mainWindow.updateTitle(false);

            // Save As becomes available once the repository has a file.
            mainWindow.getSaveAsRepositoryMenuItem().setEnabled(true);

            // should display summary message saying file saved etc.
            if (initialSave || saveAs) {
                String msgString = MainWindowManagerStrings.getString("REPOSITORY_SAVED_MSG");
                String title = MainWindowManagerStrings.getString("REPOSITORY_SAVED_MSG_TITLE");
                // The summary names the repository and its absolute path and appears only when a
                // new location was chosen; routine saves stay silent.
                String msg = String.format(msgString, repository.getName(), repository.getFile().getAbsolutePath());
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.INFORMATION_MESSAGE);
            }

        } catch (PwMinderException e) {
            if (repository.isDropbox()) {
                mainWindow.setCursor(Cursor.getDefaultCursor());
            }
            // Failures thrown inside the try are classified by cause: a FileNotFoundException
            // shows its message, Dropbox exceptions get their own messages, and anything else
            // shows the exception message. setModified(false) is skipped in all these cases.
            if (e.getCause() != null && e.getCause() instanceof FileNotFoundException) {
                String msg = MainWindowManagerStrings.getString("ERROR_SAVING_REPOSITORY_MSG") + e.getCause().getMessage();
                String title = MainWindowManagerStrings.getString("ERROR_MSG_TITLE");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
            } else if (e.getCause() != null && e.getCause() instanceof DbxException) {
                DbxException dbe = (DbxException) e.getCause();
                // An invalid access token also reopens the Dropbox integration dialog so the user
                // can authorise again; RetryException asks to try later; other Dropbox errors show
                // their message.
                if (dbe instanceof InvalidAccessTokenException) {
                    String title = MainWindowManagerStrings.getString("DROPBOX_ERROR_MSG_TITLE");
                    String msg = MainWindowManagerStrings.getString("DROPBOX_ERROR_INVALID_ACCESS_TOKEN_SAVE");

                    JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);

                    DropboxIntegrationDialog dropboxIntegrationDialog = new DropboxIntegrationDialog(mainWindow);
                    dropboxIntegrationDialog.setVisible(true);
                } else if (dbe instanceof RetryException) {
                    String title = MainWindowManagerStrings.getString("DROPBOX_ERROR_MSG_TITLE");
                    String msg = MainWindowManagerStrings.getString("DROPBOX_ERROR_INVALID_RETRY_LATER_SAVE");
                    JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);
                } else {
                    String title = MainWindowManagerStrings.getString("DROPBOX_ERROR_MSG_TITLE");
                    String msg = String.format(MainWindowManagerStrings.getString("DROPBOX_ERROR_SAVE"), dbe.getLocalizedMessage());
                    JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
                }
            } else {
                String msg = MainWindowManagerStrings.getString("ERROR_SAVING_REPOSITORY_MSG") + e.getMessage();
                String title = MainWindowManagerStrings.getString("ERROR_MSG_TITLE");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
            }
            log.error("Error occurred.", e);
        }
        //reset the cursor
        mainWindow.setCursor(Cursor.getDefaultCursor());
    } // saveRepositoryFile

    /**
     * Record actions (modify, delete, favourites) are enabled only when a record node is selected.
     * Repository, Favourites and category nodes clear the tree's record selection, and category
     * nodes set its selected category.
     */
    final void onTreeSelectionChanged(TreeSelectionEvent tse) {

        log.debug("Inside handleTreeSelectionChange(): {}", tse);

        Object selectedObject =  getSelectedObject();

        if (selectedObject == null) {
            log.debug("Nothing currently selected.");

            mainWindow.getDeleteRecordButton().setEnabled(false);
            mainWindow.getModifyRecordButton().setEnabled(false);
            mainWindow.getAddToFavouritesMenuItem().setEnabled(false);
            mainWindow.getRemoveFromFavouritesMenuItem().setEnabled(false);
            mainWindow.getDeleteRecordMenuItem().setEnabled(false);
            mainWindow.getModifyRecordMenuItem().setEnabled(false);
            return;
        }

        // The [Favourites] node holds no category of the repository, so it is handled as the root.
        if (selectedObject instanceof Repository || selectedObject instanceof FavouritesCategory) {

            // The root and the Favourites node clear both the tree's selected category and
            // selected record.
            mainWindow.getRepositoryTree().setSelectedCategory((Category) null);
            mainWindow.getRepositoryTree().setSelectedRecord((PasswordRecord) null);
            log.debug("Repository or Favourites clicked: {}", selectedObject.toString());

            mainWindow.getDeleteRecordButton().setEnabled(false);
            mainWindow.getModifyRecordButton().setEnabled(false);
            mainWindow.getDeleteRecordMenuItem().setEnabled(false);
            mainWindow.getModifyRecordMenuItem().setEnabled(false);
            mainWindow.getAddToFavouritesMenuItem().setEnabled(false);
            mainWindow.getRemoveFromFavouritesMenuItem().setEnabled(false);

            return;
        }

        if (selectedObject instanceof Category) {
            Category selectedCategory = (Category) selectedObject;
            // A category node becomes the tree's selected category, and the selected record is
            // cleared.
            mainWindow.getRepositoryTree().setSelectedCategory(selectedCategory);
            mainWindow.getRepositoryTree().setSelectedRecord((PasswordRecord) null);
            log.debug("Category clicked: {}", selectedCategory.toString());

            mainWindow.getDeleteRecordButton().setEnabled(false);
            mainWindow.getModifyRecordButton().setEnabled(false);
            mainWindow.getDeleteRecordMenuItem().setEnabled(false);
            mainWindow.getModifyRecordMenuItem().setEnabled(false);
            mainWindow.getAddToFavouritesMenuItem().setEnabled(false);
            mainWindow.getRemoveFromFavouritesMenuItem().setEnabled(false);

            return;
        }

        if (selectedObject instanceof PasswordRecord) {

            PasswordRecord selectedRecord = (PasswordRecord) selectedObject;

            // Selecting a record in the tree only brings its tab forward when a tab with that
            // title is already open; opening a tab is left to openRecordTab.
            int index = mainWindow.getRecordTabbedPane().indexOfTab(selectedRecord.getName());

            if (index != -1) {
                mainWindow.getRecordTabbedPane().setSelectedIndex(index);
            }

            mainWindow.getRepositoryTree().setSelectedCategory((Category) null);
            mainWindow.getRepositoryTree().setSelectedRecord(selectedRecord);
            log.debug("Record clicked: {}", selectedRecord.toString());

            // Record-level actions are enabled only in this branch; the favourite items depend on
            // the record's current status.
            mainWindow.getDeleteRecordButton().setEnabled(true);
            mainWindow.getModifyRecordButton().setEnabled(true);
            mainWindow.getDeleteRecordMenuItem().setEnabled(true);
            mainWindow.getModifyRecordMenuItem().setEnabled(true);

            // we do this so that the user should NEVER be able to choose add to favourites on a favourite, and they can only remove the favourite status from the Favourites list
            if (repository.isFavourite(selectedRecord.getName())) {
                mainWindow.getAddToFavouritesMenuItem().setEnabled(false);
                mainWindow.getRemoveFromFavouritesMenuItem().setEnabled(true);
            } else {
                mainWindow.getAddToFavouritesMenuItem().setEnabled(true);
                mainWindow.getRemoveFromFavouritesMenuItem().setEnabled(false);
            }

            return;
        }
    }


    /**
     * Builds and shows the popup for the node under the pointer. Each menu is emptied and refilled
     * on every call because the same items, Add Record for instance, appear in more than one
     * popup, and a Swing component belongs to only one container at a time.
     */
    final void showContextMenu(MouseEvent me) {
        log.debug(me);

        int row = mainWindow.getRepositoryTree().getRowForLocation(me.getX(), me.getY());
        // The row under the pointer is selected first, so the menu and the following
        // getSelectedObject act on the clicked node rather than the previous selection.
        mainWindow.getRepositoryTree().setSelectionRow(row);

        Object selectedObject =  getSelectedObject();

        if (selectedObject == null) {
            log.debug("Nothing currently selected.");
        }

        // Root node menu: the search item's label, tooltip and icon flip between search and
        // cancel-search according to the repository's search mode.
        if (selectedObject instanceof Repository) {
            log.debug("Repository is currently selected");
            mainWindow.getRepositoryNodePopupMenu().removeAll();
            mainWindow.getRepositoryNodePopupMenu().setLabel(repository.getName());

            if (!repository.isInSearchMode()) {
                mainWindow.getSearchPopupMenuItem().setText(MainWindowManagerStrings.getString("SEARCH_POPUP_LABEL"));
                mainWindow.getSearchPopupMenuItem().setToolTipText(MainWindowManagerStrings.getString("SEARCH_TOOLTIP"));
                mainWindow.getSearchPopupMenuItem().setIcon(Icons.getSearchIcon());
            } else {
                mainWindow.getSearchPopupMenuItem().setText(MainWindowManagerStrings.getString("CANCEL_SEARCH_POPUP_TEXT"));
                mainWindow.getSearchPopupMenuItem().setToolTipText(MainWindowManagerStrings.getString("CANCEL_SEARCH_POPUP_TOOLTIP"));
                mainWindow.getSearchPopupMenuItem().setIcon(Icons.getCancelSearchIcon());
            }

            mainWindow.getAddCategoryPopupMenuItem().setText(MainWindowManagerStrings.getString("ADD_CATEGORY_POPUP_TEXT"));
            mainWindow.getAddCategoryPopupMenuItem().setToolTipText(MainWindowManagerStrings.getString("ADD_CATEGORY_POPUP_TOOLTIP"));

            mainWindow.getAddRecordPopupMenuItem().setText(MainWindowManagerStrings.getString("ADD_RECORD_POPUP_TEXT"));
            mainWindow.getAddRecordPopupMenuItem().setToolTipText(MainWindowManagerStrings.getString("ADD_RECORD_POPUP_TOOLTIP"));

            mainWindow.getRepositoryNodePopupMenu().add(mainWindow.getRepositoryInfoPopupMenuItem());
            mainWindow.getRepositoryNodePopupMenu().add(mainWindow.getModifyRepositoryPopupMenuItem());
            mainWindow.getRepositoryNodePopupMenu().add(mainWindow.getSearchPopupMenuItem());
            mainWindow.getRepositoryNodePopupMenu().add(mainWindow.getAddCategoryPopupMenuItem());
            mainWindow.getRepositoryNodePopupMenu().add(mainWindow.getAddRecordPopupMenuItem());

            // Expand and collapse are offered only when records are grouped, and are disabled
            // while search results are shown.
            if (mainWindow.getGroupRecordsCheckBox().isSelected()) {
                mainWindow.getRepositoryNodePopupMenu().add(mainWindow.getExpandAllNodesPopupMenuItem());
                mainWindow.getRepositoryNodePopupMenu().add(mainWindow.getCollapseAllNodesPopupMenuItem());
                if (repository.isInSearchMode()) {
                    mainWindow.getExpandAllNodesPopupMenuItem().setEnabled(false);
                    mainWindow.getCollapseAllNodesPopupMenuItem().setEnabled(false);
                } else {
                    mainWindow.getExpandAllNodesPopupMenuItem().setEnabled(true);
                    mainWindow.getCollapseAllNodesPopupMenuItem().setEnabled(true);
                }
            }

            // The scroll pane is the invoker and the menu is placed at the click's screen
            // position.
            mainWindow.getRepositoryNodePopupMenu().setInvoker(mainWindow.getRepositoryTreeScrollPane());
            mainWindow.getRepositoryNodePopupMenu().setLocation(me.getLocationOnScreen());
            mainWindow.getRepositoryNodePopupMenu().setVisible(true);

            return;
        }

        if (selectedObject instanceof Category) {
            log.debug("Category is currently selected");
            // Category node menu: the category becomes the tree's selected category with no
            // selected record.
            Category category = (Category) selectedObject;
            mainWindow.getRepositoryTree().setSelectedCategory(category);
            mainWindow.getRepositoryTree().setSelectedRecord((PasswordRecord) null);

            mainWindow.getCategoryNodePopupMenu().removeAll();
            mainWindow.getCategoryNodePopupMenu().setLabel(category.getName());

            mainWindow.getAddRecordPopupMenuItem().setText(String.format(MainWindowManagerStrings.getString("ADD_RECORD_POPUP_ITEM_TEXT"), category.getName()));
            mainWindow.getAddRecordPopupMenuItem().setToolTipText(MainWindowManagerStrings.getString("ADD_RECORD_POPUP_ITEM_TOOLTIP"));

            // Built-in categories offer only Add Record; custom ones also offer modify and delete.
            if (!category.isCustom()) {
                mainWindow.getCategoryNodePopupMenu().add(mainWindow.getAddRecordPopupMenuItem());
            } else {
                mainWindow.getCategoryNodePopupMenu().add(mainWindow.getAddRecordPopupMenuItem());

                mainWindow.getModifyCategoryPopupMenuItem().setText(String.format(MainWindowManagerStrings.getString("MODIFY_CATEGORY_POPUP_ITEM_TEXT"), category.getName()));
                mainWindow.getDeleteCategoryPopupMenuItem().setText(String.format(MainWindowManagerStrings.getString("DELETE_CATEGORY_POPUP_ITEM_TOOLTIP"), category.getName()));

                mainWindow.getCategoryNodePopupMenu().add(mainWindow.getModifyCategoryPopupMenuItem());

                // Delete is disabled while records still belong to the category, the same rule
                // deleteCategory enforces with a warning.
                if (Category.hasAssociatedRecords(repository, category)) {
                    mainWindow.getDeleteCategoryPopupMenuItem().setEnabled(false);
                } else {
                    mainWindow.getDeleteCategoryPopupMenuItem().setEnabled(true);
                }
                mainWindow.getCategoryNodePopupMenu().add(mainWindow.getDeleteCategoryPopupMenuItem());
            }

            mainWindow.getCategoryNodePopupMenu().setInvoker(mainWindow.getRepositoryTreeScrollPane());
            mainWindow.getCategoryNodePopupMenu().setLocation(me.getLocationOnScreen());
            mainWindow.getCategoryNodePopupMenu().setVisible(true);

            return;
        }

        if (selectedObject instanceof PasswordRecord) {

            log.debug("Source object: {}", me.getSource().toString());

            PasswordRecord record = (PasswordRecord) selectedObject;

            // Record node menu: the record becomes the tree's selected record and the selected
            // category is cleared.
            mainWindow.getRepositoryTree().setSelectedCategory((Category) null);
            mainWindow.getRepositoryTree().setSelectedRecord(record);
            String categoryName = "";
            boolean group = mainWindow.getGroupRecordsCheckBox().isSelected();

            // The parent category's name labels the Add Record item; if the lookup fails the name
            // stays empty and the failure is only logged.
            try {
                Category category = repository.getCategoryForRecord(record);
                categoryName = category.getName();
            } catch (PwMinderException pwme) {
                log.error("Error finding parent category for record: " + record.getName(), pwme);
            }

            log.debug("{} is currently selected. Right Click menu should display.", record.getName());

            mainWindow.getRecordNodePopupMenu().removeAll();

            mainWindow.getRecordNodePopupMenu().setLabel(MainWindowManagerStrings.getString("RECORD_NOTE_LABEL")+record);

            // only offer Add Record here when records are grouped by category
            if (group) {
                mainWindow.getAddRecordPopupMenuItem().setText(String.format(MainWindowManagerStrings.getString("ADD_RECORD_POPUP_GROUPED_TEXT"), categoryName));
                mainWindow.getRecordNodePopupMenu().add(mainWindow.getAddRecordPopupMenuItem());
            }

            // The record itself is formatted into each item label through String.format, so labels
            // name the record acted on.
            mainWindow.getOpenRecordDetailsPopupMenuItem().setText(String.format(MainWindowManagerStrings.getString("OPEN_RECORD_DETAILS_POPUP_TEXT"), record));
            mainWindow.getModifyRecordPopupMenuItem().setText(String.format(MainWindowManagerStrings.getString("MODIFY_RECORD_POPUP_TEXT"), record));
            mainWindow.getDeleteRecordPopupMenuItem().setText(String.format(MainWindowManagerStrings.getString("DELETE_RECORD_POPUP_TEXT"), record));
            mainWindow.getCopyLoginPopupMenuItem().setText(String.format(MainWindowManagerStrings.getString("COPY_RECORD_LOGIN_POPUP_TEXT"), record));
            mainWindow.getCopyPasswordPopupMenuItem().setText(String.format(MainWindowManagerStrings.getString("COPY_RECORD_PASSWORD_POPUP_TEXT"), record));

            mainWindow.getRecordNodePopupMenu().add(mainWindow.getOpenRecordDetailsPopupMenuItem());
            mainWindow.getRecordNodePopupMenu().add(mainWindow.getModifyRecordPopupMenuItem());
            mainWindow.getRecordNodePopupMenu().add(mainWindow.getDeleteRecordPopupMenuItem());

            // Copy Login is disabled for records whose login is the empty string.
            JMenuItem item = mainWindow.getRecordNodePopupMenu().add(mainWindow.getCopyLoginPopupMenuItem());
            item.setEnabled(!record.getLogin().isEmpty());

            mainWindow.getRecordNodePopupMenu().add(mainWindow.getCopyPasswordPopupMenuItem());

            // Only one of the two favourite items is offered, matching the record's current
            // favourite status.
            if (repository.isFavourite(record.getName())) {
                mainWindow.getRecordNodePopupMenu().add(mainWindow.getRemoveFromFavouritesPopupMenuItem());

            } else {
                mainWindow.getRecordNodePopupMenu().add(mainWindow.getAddToFavouritesPopupMenuItem());
            }

            mainWindow.getRecordNodePopupMenu().setInvoker(mainWindow.getRepositoryTreeScrollPane());
            mainWindow.getRecordNodePopupMenu().setLocation(me.getLocationOnScreen());
            mainWindow.getRecordNodePopupMenu().setVisible(true);
        }

    } // showContextMenu


    /**
     * Opens a tab for the selected node only when it is a record; other node types are ignored.
     */
    final void openRecordFromSelection() {

        Object selectedObject = getSelectedObject();
        if (selectedObject instanceof PasswordRecord) {

            PasswordRecord record = (PasswordRecord) selectedObject;

            openRecordTab(record);
        }

    }

    /**
     * Keyboard shortcut for modify: acts only when the selected node is a record; the event itself
     * is only logged.
     */
    final void handleModifyShortcut(InputEvent ie) {
        log.debug(ie);


        Object selectedObject =  getSelectedObject();
        if (selectedObject instanceof PasswordRecord) {

            PasswordRecord record = (PasswordRecord) selectedObject;

            modifyRecord(record);
        }
    } // handleModifyShortcut

    /**
     * Opens a record picked from the recent-records menu by name. A name that no longer resolves,
     * or whose lookup throws, produces an information message and is dropped from the stored list
     * for this repository file, and the menu is rebuilt so the stale entry disappears.
     */
    final void openRecentRecord(String recordName) {

        try {
            PasswordRecord record = repository.getRecord(recordName);

            if (record != null) {

                openRecordTab(record);

            } else {
                log.warn("Could not find clicked record: {}, record possibly removed or renamed", recordName);
                String msg = String.format(MainWindowManagerStrings.getString("MRU_RECORDS_RECORD_MISSING_MSG"), recordName);
                String title = MainWindowManagerStrings.getString("MRU_RECORDS_RECORD_MISSING_TITLE");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.INFORMATION_MESSAGE);

                // remove it from the backing store too
                MruRecords.INSTANCE.remove(repository.getFilePath(), recordName);
                refreshRecentRecordsMenu();
            }
        } catch (PwMinderException pwme) {
            log.warn("Error fining Record {}, when clicking Recent Records.", recordName, pwme);
            String msg = String.format(MainWindowManagerStrings.getString("MRU_RECORDS_RECORD_MISSING_MSG"), recordName);
            String title = MainWindowManagerStrings.getString("MRU_RECORDS_RECORD_MISSING_TITLE");
            JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.INFORMATION_MESSAGE);

            // remove it from the backing store too
            MruRecords.INSTANCE.remove(repository.getFilePath(), recordName);
            refreshRecentRecordsMenu();
        }
    }  // openRecentRecord


    /**
     * Clears the stored recent records for this repository's file path and rebuilds the menu,
     * which then shows its None item.
     */
    final void clearRecentRecords() {
        MruRecords.INSTANCE.clearRecords(repository.getFilePath());
        refreshRecentRecordsMenu();
    } // clearRecentRecords

    /**
     * Same selection test as openRecordFromSelection; only a record node opens a tab.
     */
    final void openSelectedRecord() {

        Object selectedObject = getSelectedObject();
        if (selectedObject instanceof PasswordRecord) {

            PasswordRecord record = (PasswordRecord) selectedObject;
            openRecordTab(record);
        }

    }

    /**
     * Tabs are identified by their title, which is the record name. The name is added to the
     * recent-records list on every call, including when the tab is already open, in which case
     * that tab is only selected.
     */
    final void openRecordTab(PasswordRecord record) {

        MruRecords.INSTANCE.add(repository.getFilePath(), record.getName());
        refreshRecentRecordsMenu();

        // check if the tab is already displaying
        int index = mainWindow.getRecordTabbedPane().indexOfTab(record.getName());
        if (index == -1) { // if not, then add it
            RecordDetailPanel recordDetailsPanel = new RecordDetailPanel(mainWindow, this, record);
            // The panel is filled from the record before the tab is added with the lock icon, and
            // the new tab is then selected.
            recordDetailsPanel.updateRecord(record, false);
            mainWindow.getRecordTabbedPane().addTab(record.getName(), Icons.getLockIcon(), recordDetailsPanel);
            mainWindow.getRecordTabbedPane().setSelectedComponent(recordDetailsPanel);

        } else { // if so, then select it
            mainWindow.getRecordTabbedPane().setSelectedIndex(index);
        }

    }

    /**
     * Reopens tabs saved by storeOpenRecordTabs, in list order. Each new tab is selected as it is
     * added, so the last name in the list ends up selected. Names that no longer resolve are
     * skipped and lookup errors are logged, so one bad entry does not stop the rest.
     */
    private void restoreRecordTabs(List<String> recordTabsList) {

        for (String recordName : recordTabsList) {
            try {
                PasswordRecord record = repository.getRecord(recordName);

                if (record != null) {

                    RecordDetailPanel recordDetailsPanel = new RecordDetailPanel(mainWindow, this, record);
                    recordDetailsPanel.updateRecord(record, false);
                    mainWindow.getRecordTabbedPane().addTab(record.getName(), Icons.getLockIcon(), recordDetailsPanel);
                    mainWindow.getRecordTabbedPane().setSelectedComponent(recordDetailsPanel);

                } else {
                    log.warn("Could not find Record: {}, when attempting to re-open tabs, so ignoring.", recordName);
                }
            } catch (PwMinderException pwme) {
                log.warn("Error restoring Record tabs", pwme);
            }
        } // for

    } // restoreRecordTabs

    /**
     * Opens a repository file after checking its lock and asking for the master password, then
     * sets up the window for it. A missing file returns silently. The password prompt repeats
     * while PwMinderException is thrown, up to the attempt limit from preferences, and cancelling
     * the prompt returns without opening anything.
     */
    final void openRepository(File file, StorageType repositoryType) {

        if (!file.exists()) {
            log.warn("The value passed in is not a valid file: {}", file.getAbsolutePath());
            return;
        }

        // A lock file for the repository means it is marked as in use. The user may delete the
        // lock after a second confirmation or give up; any answer other than DELETE followed by
        // Yes returns without opening, and so does a failed delete.
        File lockFile = DesktopUtils.getLockFile(file);
        if (lockFile.exists()) {
            RepositoryLockedDialog lockedDialog = new RepositoryLockedDialog(file);
            int result = lockedDialog.showModal();
            if (result == RepositoryLockedDialog.DialogResult.DELETE) {
                // display the warning to the user about deleting a lock file

                String title = MainWindowManagerStrings.getString("CONFIRM_DELETE_LOCK_FILE_TITLE");
                String msg = String.format(MainWindowManagerStrings.getString("CONFIRM_DELETE_LOCK_FILE_MSG"), file.getAbsolutePath());

                int reply = JOptionPane.showConfirmDialog(mainWindow, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (reply == JOptionPane.YES_OPTION) {
                    if (lockFile.exists()) {
                        boolean deleted = lockFile.delete();
                        if (!deleted) {
                            log.warn("Could not delete lock file: {}", lockFile.getAbsolutePath());
                            return;
                        } else {
                            log.debug("Lock file deleted.");
                        }
                    }
                } else { // it was a no or cancel
                    return;
                }


            } else {
                return;
            }
        }



        boolean validPassword = false;
        // Defaults to THREE attempts when the preference cannot be read.
        AttemptPolicy maxPasswordAttempts = AttemptPolicy.THREE;
        int maxAttemptsValue = maxPasswordAttempts.getValue();

        try {
            maxPasswordAttempts = AppPreferences.getInstance().getMaxPasswordAttempts();
            maxAttemptsValue = maxPasswordAttempts.getValue();
        } catch (BackingStoreException bse) {
            log.warn("Error reading max attempts from backing store", bse);
        }

        int currentAttempt = 0;

        while (!validPassword) {

            currentAttempt++;

            // With the THREE policy, attempts 1 to 3 prompt for a password; on the fourth pass
            // currentAttempt is 4, which exceeds 3, so MainProgram.exitProgram(1) is called.
            // UNLIMITED skips this check.
            if (maxAttemptsValue != AttemptPolicy.UNLIMITED.getValue()) {
                if (currentAttempt > maxAttemptsValue) {
                    // display the max attempts exceeded message and drop out
                    log.warn("Max password attempts reached.");
                    MainProgram.exitProgram(1);
                }
            }

            // The dialog is given the attempt number and policy for its text; a null result means
            // the user cancelled.
            char[] password = PasswordDialog.showDialog(mainWindow, file, currentAttempt, maxPasswordAttempts);

            if (password == null) {
                return;
            }

            try {

                // Builds the repository from the file and password. A PwMinderException here is
                // shown by the catch below and leaves validPassword false, so the loop prompts
                // again.
                repository = new Repository(file, password, repositoryType);

                // The password typed is kept on the repository; saveRepositoryFile reads it back
                // for every write.
                repository.setMasterPassword(password);

                // The owner regains write access because closeRepository and saveRepositoryFile
                // leave a closed file read-only for everyone; the file is then locked while open.
                repository.getFile().setWritable(true, true);

                repository.lockFile();

                // Only on macOS is the user warned when the file is still not writable.
                if (!(repository.getFile().canWrite()) && SystemUtils.IS_OS_MAC_OSX) {
                    String msgString = MainWindowManagerStrings.getString("REPOSITORY_NOT_WRITABLE_MSG");
                    JOptionPane.showMessageDialog(mainWindow, String.format(msgString, repository.getFilePath()), MainWindowManagerStrings.getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
                }

                mainWindow.updateTitle(repository.isModified());

                refreshMenuState();

                //set Custom Cell Renderer
                mainWindow.getRepositoryTree().setCellRenderer(new RepositoryTreeCellRenderer(repository));
                mainWindow.getRepositoryTree().setRepository(repository);

                // Builds the tree with the current grouping and sort settings rather than the
                // defaults used for a new repository.
                mainWindow.getRepositoryTree().rebuild(groupingEnabled, recordSorter);

                mainWindow.getRepositoryPanel().setVisible(true);
                mainWindow.getMainSplitPane().setVisible(true);

                boolean dropboxServerAvailable = false;

                // check if file is in sync. If not, prompt to upload
                boolean uploadedFlag = true;

                // For a Dropbox repository with a reachable server, a false uploaded flag in the
                // meta file means the last upload never finished, since DropboxUploader clears the
                // flag before uploading and sets it afterwards. The user may save now, which
                // writes and uploads again.
                if (repository.isDropbox()) {
                    dropboxServerAvailable = DropboxHelper.isServerAvailable();

                    if (dropboxServerAvailable) {
                        DropboxMetaFile metaFile = new DropboxMetaFile(repository.getFile());
                        try {
                            uploadedFlag = metaFile.isUploaded();

                            if (!uploadedFlag) {
                                // prompt user to upload now or later
                                log.debug("Repository has not been uploaded, so prompt to save first.");
                                String title = MainWindowManagerStrings.getString("DROPBOX_UN_UPLOADED_CHANGES_TITLE");
                                String msg = MainWindowManagerStrings.getString("DROPBOX_UN_UPLOADED_CHANGES_MSG");
                                int reply = JOptionPane.showConfirmDialog(mainWindow, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

                                if (reply == JOptionPane.YES_OPTION) {
                                    saveRepositoryFile(false);
                                }
                            } else {
                                log.debug("Repository has already been uploaded, so good to go.");
                            }
                        } catch (IOException ioe) {
                            log.warn("Error getting uploadedFlag from metaFile", ioe);
                        }
                    }
                }

                // Set only after the repository has loaded. A PwMinderException in the remaining
                // steps is still shown, but the loop no longer asks for the password again.
                validPassword = true;

                // Polling starts only for Dropbox repositories while Dropbox integration is set
                // up.
                if (repository.isDropbox() && DropboxHelper.isIntegrated()) {

                    this.pollerTask = new DropboxPoller();
                    pollerTask.execute();
                }

                // add it to mru list
                log.debug("Add mru file to list");
                // Adds the file to the recent-files list under its canonical path and rebuilds
                // that menu.
                MruFile mruFile = new MruFile(file.getCanonicalPath(), repository.getName(), repository.getDescription());
                MruFileList.getInstance().add(mruFile);
                MruFileList.getInstance().save();
                refreshRecentFilesMenu();

                // need to store this value in prefs so that if user closes, the file selection will be remembered.
                try {
                    AppPreferences.getInstance().setLastReposFile(file);
                } catch (BackingStoreException bse) {
                    log.warn("Error storing last used repository into backing store.", bse);
                }

                // Reopens the tabs stored for this file path when the preference asks for it.
                if (AppPreferences.getInstance().isReopenRecordTabs()) {
                    List<String> recordTabsList = RecordTabStore.INSTANCE.loadTabs(repository.getFilePath());
                    restoreRecordTabs(recordTabsList);
                }

            } catch (PwMinderException pwme) {
                // Shows the exception's own message; the loop then asks for the password again if
                // no repository was loaded.
                log.error("Error occurred while opening Repository: {}", pwme.getMessage());
                JOptionPane.showMessageDialog(mainWindow, pwme.getMessage(), MainWindowManagerStrings.getString("ERROR_MSG_TITLE"), JOptionPane.ERROR_MESSAGE);
            } catch (Exception e) {
                // Any other exception shows a generic error and leaves without another attempt.
                JOptionPane.showMessageDialog(mainWindow, MainWindowManagerStrings.getString("ERROR_OPENING_REPOSITORY_MSG"), MainWindowManagerStrings.getString("ERROR_MSG_TITLE"), JOptionPane.ERROR_MESSAGE);
                log.error("Error occurred while opening Repository", e);
                return;
            }
        } // while (!validPassword)
    } // openRepository

    /**
     * Switches menus and toolbar to the repository-open state: creating or opening another
     * repository is disabled, repository actions are enabled, and record actions stay disabled
     * until onTreeSelectionChanged sees a record selected.
     */
    private void refreshMenuState() {

        mainWindow.getNewRepositoryMenuItem().setEnabled(false);
        mainWindow.getOpenRepositoryMenuItem().setEnabled(false);
        mainWindow.getWelcomeScreenMenuItem().setEnabled(false);
        mainWindow.getOpenDropboxRepositoryMenuItem().setEnabled(false);

        // Dropbox repositories gain the Refresh menu item (the toolbar button only when
        // integrated); Save As is enabled here only for local ones.
        if (repository.isDropbox()) {
            mainWindow.getRefreshRepositoryMenuItem().setEnabled(true);
        }

        mainWindow.getClearDropboxCacheMenuItem().setEnabled(false);
        mainWindow.getRecentRepositoriesMenu().setEnabled(false);
        mainWindow.getModifyRepositoryMenuItem().setEnabled(true);

        if (!repository.isDropbox()) {
            mainWindow.getSaveAsRepositoryMenuItem().setEnabled(true);
        }

        mainWindow.getCloseRepositoryMenuItem().setEnabled(true);

        // Record and Categories menus are made visible only on macOS; on other systems only their
        // enabled state changes here.
        if (SystemUtils.IS_OS_MAC_OSX) {
            mainWindow.getRecordMenu().setVisible(true);
            mainWindow.getCategoriesMenu().setVisible(true);
        }

        mainWindow.getRecordMenu().setEnabled(true);
        // Fills the recent-records menu from this repository's stored list.
        this.refreshRecentRecordsMenu();

        mainWindow.getCategoriesMenu().setEnabled(true);

        mainWindow.getModifyRecordMenuItem().setEnabled(false);
        mainWindow.getDeleteRecordMenuItem().setEnabled(false);
        mainWindow.getAddToFavouritesMenuItem().setEnabled(false);
        mainWindow.getRemoveFromFavouritesMenuItem().setEnabled(false);

        mainWindow.getRepositoryInfoMenuItem().setEnabled(true);
        mainWindow.getImportMenuItem().setEnabled(true);
        mainWindow.getExportMenuItem().setEnabled(true);

        mainWindow.getNewRepositoryButton().setEnabled(false);
        mainWindow.getOpenRepositoryButton().setEnabled(false);
        mainWindow.getOpenDropboxRepositoryButton().setEnabled(false);


        if (repository.isDropbox() && DropboxHelper.isIntegrated()) {
            mainWindow.getRefreshRepositoryButton().setEnabled(true);
        }
        mainWindow.getSearchButton().setEnabled(true);
        mainWindow.getAddRecordButton().setEnabled(true);
        mainWindow.getAddCategoryButton().setEnabled(true);
        mainWindow.getManageCategoriesButton().setEnabled(true);
        mainWindow.getImportButton().setEnabled(true);
        mainWindow.getExportButton().setEnabled(true);

        mainWindow.getRepositoryTree().requestFocus();

    }

    /**
     * Picks a local file and opens it as a LOCAL repository. macOS uses the native FileDialog,
     * where a null directory or file name means cancel; other systems use the JFileChooser.
     */
    final void openLocalRepository() {

        if (SystemUtils.IS_OS_MAC_OSX) {

            mainWindow.getRepositoryFileDialog().setMode(FileDialog.LOAD);
            mainWindow.getRepositoryFileDialog().setTitle(MainWindowManagerStrings.getString("MAC_OPEN_REPOSITORY_FILE_DIALOG_TITLE"));

            mainWindow.getRepositoryFileDialog().setVisible(true);
            String dirString = mainWindow.getRepositoryFileDialog().getDirectory();
            log.debug("dirString: {}", dirString);
            String fileString = mainWindow.getRepositoryFileDialog().getFile();
            log.debug("fileString: {}", fileString);
            if (dirString != null && fileString != null) {
                File file = new File(dirString, fileString);
                log.debug("File selected: {}", file.getAbsolutePath());
                openRepository(file, StorageType.LOCAL);
            }
        } else {
            // The chooser is shared with Save As, so its title is reset to the default open title.
            mainWindow.getRepositoryFileChooser().setDialogTitle(null);
            int returnVal = mainWindow.getRepositoryFileChooser().showOpenDialog(mainWindow);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = mainWindow.getRepositoryFileChooser().getSelectedFile();
                log.debug("File selected: {}", file.getAbsolutePath());

                openRepository(file, StorageType.LOCAL);
            }
        }

    } // openLocalRepository

    /**
     * Lets the user pick a repository on Dropbox, downloads it into the cache folder under the
     * same name, and opens the cached copy as a DROPBOX repository only if the download succeeded.
     * When Dropbox is not integrated, the user is offered the integration dialog and, if
     * integration then succeeds, the same choose, download and open steps run.
     */
    final void openDropboxRepository() {

        if (DropboxHelper.isIntegrated()) {

            // The wait cursor covers construction of the chooser dialog and is reset before the
            // user interacts with it.
            mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            DropboxFileChooserDialog dropboxFileChooserDialog = new DropboxFileChooserDialog(mainWindow);
            mainWindow.setCursor(Cursor.getDefaultCursor());
            FileMetadata dbxFileMetadata = dropboxFileChooserDialog.chooseFile();

            // A null choice means the chooser was cancelled; nothing is downloaded.
            if (dbxFileMetadata == null) {
                log.debug("Return null, so assumed cancelled.");
                return;
            } else {
                log.debug("Returned Dropbox file: {}", dbxFileMetadata.getName());

                // The cached copy takes the Dropbox file's name inside the cache folder, so two
                // Dropbox files with the same name share one cache file.
                File repositoryFile = new File(DropboxHelper.getCacheFolder(), dbxFileMetadata.getName());

                if (downloadDropboxFile(dbxFileMetadata, repositoryFile)) {
                    openRepository(repositoryFile, StorageType.DROPBOX);
                }
            }
        } else { // prompt to integrate
            log.debug("Dropbox not integrated so prompt user.");
            // means Dropbox is not set up
            String msg = MainWindowManagerStrings.getString("DROPBOX_NOT_INTEGRATED_MSG");
            String title = MainWindowManagerStrings.getString("DROPBOX_NOT_INTEGRATED_TITLE");
            int reply = JOptionPane.showConfirmDialog(mainWindow, msg, title, JOptionPane.YES_NO_OPTION);

            if (reply == JOptionPane.YES_OPTION) {
                DropboxIntegrationDialog dropboxIntegrationDialog = new DropboxIntegrationDialog(mainWindow);
                dropboxIntegrationDialog.setVisible(true);

                // Integration is checked again after the dialog closes; if the user did not finish
                // it, nothing more happens.
                if (DropboxHelper.isIntegrated()) {
                    mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    DropboxFileChooserDialog dropboxFileChooserDialog = new DropboxFileChooserDialog(mainWindow);
                    mainWindow.setCursor(Cursor.getDefaultCursor());
                    FileMetadata dbxFileMetadata = dropboxFileChooserDialog.chooseFile();

                    if (dbxFileMetadata == null) {
                        log.debug("Return null, so assumed cancelled.");
                        return;
                    } else {
                        log.debug("Returned Dropbox file: {}", dbxFileMetadata.getName());

                        File repositoryFile = new File(DropboxHelper.getCacheFolder(), dbxFileMetadata.getName());

                        if (downloadDropboxFile(dbxFileMetadata, repositoryFile)) {
                            openRepository(repositoryFile, StorageType.DROPBOX);
                        }
                    }
                }
            }
        } // else ...
    }

    /**
     * Makes repositoryFile match the Dropbox file described by metadata and returns whether it
     * does. A download is skipped when the meta file's rev equals the server rev. Otherwise the
     * existing cache file is backed up to a .bak file beside it and downloaded over; on failure it
     * is restored from that backup, or deleted if there was none. The backup is removed in every
     * case.
     */
    final boolean downloadDropboxFile(FileMetadata metadata, File repositoryFile) {

        boolean downloadSuccess = false;

        mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // The backup sits next to the cache file with .bak appended to its full name.
        File repositoryFileBak = new File(repositoryFile.getParentFile(), repositoryFile.getName() + ".bak");

        if (repositoryFile.exists()) {
            try {
                // A failed backup is only logged; the download still goes ahead, and a later
                // failure then has nothing to restore from.
                FileUtils.copyFile(repositoryFile, repositoryFileBak);
            } catch (IOException ioe) {
                log.warn("Error creating backup file.", ioe);
            }
        } else {
            log.debug("{} does not exist, so no need to back it up.", repositoryFile.getAbsolutePath());
        }

        DropboxMetaFile metaFile = new DropboxMetaFile(repositoryFile);
        String serverRev = metadata.getRev();
        // Without a meta file the local rev is "0", the value DropboxUploader treats as a file not
        // yet on Dropbox, so the comparison below leads to a download unless the server rev is
        // also "0".
        String localRev = "0"; // default it to zero when there is no meta file

        if (metaFile.exists()) {
            try {
                localRev = metaFile.getRev();
            } catch (Exception e) {
                log.warn("Error reading rev from meta file.", e);
            }
        }

        log.debug("Local rev: '{}', Dropbox rev: '{}'", localRev, serverRev);

        // Matching revs mean the cached copy is current, so it is used without any network
        // transfer.
        if (localRev.equals(serverRev)) {
            log.debug("Revs match, so no need to download.");
            downloadSuccess = true;
        } else {
            log.debug("Revs don't match, so start download.");

            if (repositoryFile.exists()) {
                // A cached file may be read-only after an earlier close, so the owner regains
                // write access before the stream opens it.
                repositoryFile.setWritable(true, true);
            }

            FileOutputStream fos = null;

            try {

                String path;
                // Downloads by file id; the lower-case path is used only when the id is empty.
                if (metadata.getId().isEmpty()) {
                    path = metadata.getPathLower();
                    log.warn("Could not find id, so using actual path: {}", path);
                } else {
                    path = metadata.getId();
                    log.debug("Using id in path: {}", path);
                }

                // Opening the stream truncates the cached file, which is why the backup was taken
                // first.
                fos = new FileOutputStream(repositoryFile);
                log.debug("Downloading Dropbox file using path: {}", path);
                DbxClientV2 dbxClient = DropboxHelper.getClient();

                DownloadBuilder builder = dbxClient.files().downloadBuilder(path);

                FileMetadata downloadedFileMetadata = builder.download(fos);

                log.debug("Downloaded file: {}, with id: {} and rev: {}, to: {}", downloadedFileMetadata.getName(), downloadedFileMetadata.getId(), downloadedFileMetadata.getRev(), repositoryFile.getAbsolutePath());

                // Stores the downloaded rev, id and path and marks the copy as uploaded, since it
                // matches the server. A failure here is logged but the download still counts as a
                // success.
                try {
                    metaFile.saveMetadata(downloadedFileMetadata);
                    metaFile.setUploaded(true);
                    log.debug("Setting uploaded flag to true");
                } catch (Exception e) {
                    log.warn("Error creating or updating the meta file for {}", repositoryFile.getName(), e);
                }
                downloadSuccess = true;
            } catch (FileNotFoundException fnfe) {
                // A FileNotFoundException comes from opening the local output stream and shows its
                // message with a fixed English title.
                String title = "Error";
                String msg = String.format("Error opening Dropbox file: %s", fnfe.getLocalizedMessage());
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);

            } catch (DbxException dbe) {
                log.warn("Dropbox Exception occurred while trying to download file from Dropbox.", dbe);

                // Dropbox errors map to messages: an invalid access token also reopens the
                // integration dialog, a RetryException asks to try later, and others show the
                // exception message.
                if (dbe instanceof InvalidAccessTokenException) {
                    String title = MainWindowManagerStrings.getString("DROPBOX_ERROR_MSG_TITLE");
                    String msg = MainWindowManagerStrings.getString("DROPBOX_ERROR_INVALID_ACCESS_TOKEN_OPEN");

                    JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);

                    DropboxIntegrationDialog dropboxIntegrationDialog = new DropboxIntegrationDialog(mainWindow);
                    dropboxIntegrationDialog.setVisible(true);
                } else if (dbe instanceof RetryException) {
                    String title = MainWindowManagerStrings.getString("DROPBOX_ERROR_MSG_TITLE");
                    String msg = MainWindowManagerStrings.getString("DROPBOX_ERROR_INVALID_RETRY_LATER_OPEN");
                    JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);
                } else {
                    String title = MainWindowManagerStrings.getString("DROPBOX_ERROR_MSG_TITLE");
                    String msg = String.format(MainWindowManagerStrings.getString("DROPBOX_ERROR_OPEN"), dbe.getLocalizedMessage());
                    JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
                }
            } catch (IOException ioe) {
                log.warn("I/O Error occurred while trying to download file from Dropbox.", ioe);
                String title = MainWindowManagerStrings.getString("ERROR_MSG_TITLE");
                String msg = String.format(MainWindowManagerStrings.getString("ERROR_OPENING_REPOSITORY_EXCEPTION_MSG"), ioe.getLocalizedMessage());
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
            } finally {
                // The stream is closed in every case before the backup is used or removed below.
                IOUtils.closeQuietly(fos);
            }
        }

        // After a failed download the backup is copied back over the partly written file; with no
        // backup, as on a first download, the partial file is deleted so no truncated cache copy
        // is left.
        if (!downloadSuccess) {
            if (repositoryFileBak.exists()) {
                if (repositoryFile.exists()) {
                    try {
                        FileUtils.copyFile(repositoryFileBak, repositoryFile);
                    } catch (IOException ioe) {
                        log.warn("Error restoring backup file.", ioe);
                    }
                }
            } else {
                repositoryFile.delete();
            }
        }

        // The backup is deleted whether or not the download succeeded.
        repositoryFileBak.delete();
        mainWindow.setCursor(Cursor.getDefaultCursor());
        return downloadSuccess;

    } // downloadDropboxFile


    /**
     * Manual refresh for Dropbox repositories; local ones are ignored. With the server reachable,
     * a pending upload is offered for saving first, then the cached rev is compared with the
     * server rev: an empty server rev means the lookup failed, equal revs report that the file is
     * current, and different revs offer to reload through updateFromDropbox.
     */
    final void refreshRepository() {

        log.debug("Inside handleRefreshRepositoryAction()");

        // if repository is a Dropbox file, then check rev locally vs. rev on Dropbox
        if (repository.isDropbox()) {

            mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The wait cursor covers only the availability check and is reset before any dialog
            // appears.
            boolean dropboxServerAvailable = DropboxHelper.isServerAvailable();

            mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            if (dropboxServerAvailable) {
                // compare local rev with rev on Dropbox

                boolean uploadedFlag = true;

                DropboxMetaFile metaFile = new DropboxMetaFile(repository.getFile());
                try {
                    // Same unfinished-upload check as in openRepository; Yes saves, which starts a
                    // new upload.
                    uploadedFlag = metaFile.isUploaded();

                    if (!uploadedFlag) {
                        // prompt user to upload now or later
                        log.debug("Repository has not been uploaded, so prompt to save first.");
                        String title = MainWindowManagerStrings.getString("DROPBOX_UN_UPLOADED_CHANGES_TITLE");
                        String msg = MainWindowManagerStrings.getString("DROPBOX_UN_UPLOADED_CHANGES_MSG");
                        int reply = JOptionPane.showConfirmDialog(mainWindow, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

                        if (reply == JOptionPane.YES_OPTION) {
                            saveRepositoryFile(false);
                        }
                    } else {
                        log.debug("Repository has already been uploaded, so good to go.");
                    }
                } catch (IOException ioe) {
                    log.warn("Error getting uploadedFlag from metaFile", ioe);
                }

                mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                String localRev = getLocalRev();
                String serverRev = getServerRev();

                mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                // getServerRev returns an empty string on any Dropbox or I/O error, so that case
                // is reported as a connection failure.
                if (serverRev.isEmpty()) {
                    String title = MainWindowManagerStrings.getString("DROPBOX_ERROR_MSG_TITLE");
                    String msg = MainWindowManagerStrings.getString("DROPBOX_CANNOT_CONNECT_MSG");
                    JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // A cached rev of a1 and a server rev of a1 show the up-to-date message; a server
                // rev of b2 would instead offer the reload.
                if (localRev.equals(serverRev)) {
                    log.debug("revs are the same so no need to refresh");
                    mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                    String title = MainWindowManagerStrings.getString("REFRESH_DBX_REV_MATCH_TITLE");
                    String msg = MainWindowManagerStrings.getString("REFRESH_DBX_REV_MATCH_MSG");

                    JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.INFORMATION_MESSAGE);

                    return;
                } else {
                    log.debug("rev has changed, so refresh");
                    String title = MainWindowManagerStrings.getString("DROPBOX_NEW_REV_FOUND_TITLE");
                    String msg = MainWindowManagerStrings.getString("DROPBOX_NEW_REV_FOUND_MSG");

                    int reply = JOptionPane.showConfirmDialog(mainWindow, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

                    if (reply == JOptionPane.YES_OPTION) {
                        updateFromDropbox();
                    }

                    return;
                }
            } else { // server is not available
                String title = MainWindowManagerStrings.getString("DROPBOX_ERROR_MSG_TITLE");
                String msg = MainWindowManagerStrings.getString("DROPBOX_CANNOT_CONNECT_MSG");

                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);

            }
        }

    }

    /**
     * After confirmation, empties the Dropbox cache folder when DropboxHelper allows it, then
     * rebuilds the recent-files menu, which lists only files that still exist, so cached entries
     * drop out. A failed delete shows an error.
     */
    final void clearDropboxCache() {

        String msg = MainWindowManagerStrings.getString("DROPBOX_CLEAR_CACHE_CONFIRMATION_MSG");
        String title = MainWindowManagerStrings.getString("DROPBOX_CLEAR_CACHE_CONFIRMATION_TITLE");
        int reply = JOptionPane.showConfirmDialog(mainWindow, msg, title, JOptionPane.YES_NO_OPTION);

        if (reply == JOptionPane.YES_OPTION) {

            if (DropboxHelper.isCacheClearable()) {

                File cacheFolder = DropboxHelper.getCacheFolder();
                try {
                    FileUtils.cleanDirectory(cacheFolder);
                    refreshRecentFilesMenu();
                } catch (IOException ioe) {
                    log.warn("Error deleting Dropbox cache.", ioe);

                    msg = MainWindowManagerStrings.getString("DROPBOX_CLEAR_CACHE_ERROR_MSG");
                    title = MainWindowManagerStrings.getString("ERROR_MSG_TITLE");
                    JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
                    return;
                }
            } else {
                msg = MainWindowManagerStrings.getString("DROPBOX_CANT_DELETE_CACHE_MSG");
                title = MainWindowManagerStrings.getString("WARNING_MSG_TITLE");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Returns the rev in the meta file, or an empty string when it cannot be read;
     * refreshRepository compares it with getServerRev's result.
     */
    private String getLocalRev() {

        String rev = "";

        DropboxMetaFile metaFile = new DropboxMetaFile(repository.getFile());
        try {
            metaFile.loadFile();
            rev = metaFile.getRev();
        } catch (Exception e) {
            log.warn("Error while checking local rev.", e);
        }
        return rev;
    }

    /**
     * Asks Dropbox for the file's current metadata, by cached id if present or cached path
     * otherwise, and returns its rev, or an empty string on a Dropbox or I/O error.
     */
    private String getServerRev() {

        String rev = "";

        DropboxMetaFile metaFile = new DropboxMetaFile(repository.getFile());

        try {
            String path;

            if (metaFile.getId() != null && !metaFile.getId().isEmpty()) {
                path = metaFile.getId();
            } else {
                path = metaFile.getPath();
            }

            DbxClientV2 dbxClient = DropboxHelper.getClient();

            FileMetadata metadata = (FileMetadata) dbxClient.files().getMetadata(path);
            rev = metadata.getRev();
        } catch (DbxException dbe) {
            log.warn("Dropbox error while checking rev.", dbe);
        } catch (IOException ioe) {
            log.warn("I/O error while checking rev.", ioe);
        }

        return rev;
    } // getServerRev


    /**
     * Replaces the open repository's file with the server copy and reopens it. A backup goes to
     * the cache folder first, the download writes over the file, and the meta file is updated with
     * the new rev. On success the repository is closed and reopened through openRepository, which
     * asks for the master password again. On any failure the backup is copied back, and the backup
     * is deleted afterwards either way.
     */
    final void updateFromDropbox() {

        boolean downloadSuccess = false;

        // create backup of current file in cache dir
        File repositoryFileBak = new File(DropboxHelper.getCacheFolder(), repository.getFile().getName() + ".bak");
        try {
            // A failed backup is only logged, so a later failed download then has no copy to
            // restore.
            FileUtils.copyFile(repository.getFile(), repositoryFileBak);
        } catch (IOException ioe) {
            log.warn("Error creating backup file.", ioe);
        }

        mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        File repositoryFile = repository.getFile();
        DropboxMetaFile metaFile = new DropboxMetaFile(repositoryFile);
        FileOutputStream fos = null;
        try {
            String path;

            // The cached id is preferred to the cached path when it is set, as in getServerRev.
            if (metaFile.getId() != null && !metaFile.getId().isEmpty()) {
                path = metaFile.getId();
            } else {
                path = metaFile.getPath();
            }

            DbxClientV2 dbxClient = DropboxHelper.getClient();
            // The stream truncates the open repository's own file, so the backup above is the only
            // copy of the old contents until the download finishes.
            fos = new FileOutputStream(repository.getFile());
            FileMetadata downloadedRepositoryFileMetadata = dbxClient.files().downloadBuilder(path).download(fos);
            log.debug("Downloaded file: {}, with rev: {}, to: {}", downloadedRepositoryFileMetadata.getName(), downloadedRepositoryFileMetadata.getRev(), repositoryFile.getAbsolutePath());

            try {
                // Unlike downloadDropboxFile, only the metadata is saved here; the uploaded flag
                // is left as it was.
                metaFile.saveMetadata(downloadedRepositoryFileMetadata);
            } catch (Exception e) {
                log.warn("Error creating or updating the meta file for {}", repositoryFile.getName(), e);
            }

            downloadSuccess = true;
            // Closing first cancels the poller, stores the open tabs and releases the file lock;
            // openRepository then reloads the downloaded file, restores tabs if the preference is
            // set, and starts a new poller. When called from DropboxPoller.process, this cancels
            // that same poller.
            closeRepository();
            String title = MainWindowManagerStrings.getString("DROPBOX_REPOSITORY_UPDATE_SUCCESS_TITLE");
            String msg = MainWindowManagerStrings.getString("DROPBOX_REPOSITORY_UPDATE_SUCCESS_MSG");

            JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.INFORMATION_MESSAGE);

            openRepository(repositoryFile, StorageType.DROPBOX);

        } catch (FileNotFoundException fnfe) {
            String title = MainWindowManagerStrings.getString("ERROR_MSG_TITLE");
            String msg = String.format("Error refreshing Dropbox file: %s", fnfe.getLocalizedMessage());
            JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);

            log.warn("Error refreshing Dropbox file", fnfe);

        } catch (DbxException dbe) {
            log.warn("Error downloading Dropbox file", dbe);

            if (dbe instanceof InvalidAccessTokenException) {
                String title = MainWindowManagerStrings.getString("DROPBOX_ERROR_MSG_TITLE");
                String msg = MainWindowManagerStrings.getString("DROPBOX_ERROR_INVALID_ACCESS_TOKEN_OPEN");

                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);

                DropboxIntegrationDialog dropboxIntegrationDialog = new DropboxIntegrationDialog(mainWindow);
                dropboxIntegrationDialog.setVisible(true);
            } else if (dbe instanceof RetryException) {
                String title = MainWindowManagerStrings.getString("DROPBOX_ERROR_MSG_TITLE");
                String msg = MainWindowManagerStrings.getString("DROPBOX_ERROR_INVALID_RETRY_LATER_OPEN");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);
            } else {
                String title = MainWindowManagerStrings.getString("DROPBOX_ERROR_MSG_TITLE");
                String msg = String.format(MainWindowManagerStrings.getString("DROPBOX_ERROR_OPEN"), dbe.getLocalizedMessage());
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
            }
        } catch (IOException ioe) {

            String title = MainWindowManagerStrings.getString("ERROR_MSG_TITLE");
            String msg = String.format("Error refreshing Dropbox file: %s", ioe.getLocalizedMessage());
            JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);

            log.warn("Error refreshing Dropbox file", ioe);
        } finally {
            IOUtils.closeQuietly(fos);
        }

        // Restores the previous contents when the download failed at any step.
        if (!downloadSuccess) {
            try {
                FileUtils.copyFile(repositoryFileBak, repositoryFile);
            } catch (IOException ioe) {
                log.warn("Error restoring backup file.", ioe);
            }
        }

        repositoryFileBak.delete();
        mainWindow.setCursor(Cursor.getDefaultCursor());

    } // updateFromDropbox


    /**
     * Determines the license state. The result starts as TRIAL_PERIOD_EXPIRED and becomes
     * ACTIVATED only when validateLicense returns 0. Any other outcome falls through to the trial
     * check, which yields TRIAL_PERIOD or TRIAL_PERIOD_EXPIRED; if the trial check throws,
     * TRIAL_PERIOD_EXPIRED stands. For example, a non-zero result with an unexpired trial returns
     * TRIAL_PERIOD.
     */
    final ActivationStatus checkActivationStatus() {
        ActivationStatus activationStatus = ActivationStatus.TRIAL_PERIOD_EXPIRED; // default to expired; only set to activated when validation succeeds
        boolean activated = false;


        try {
            log.debug("DNA Client Version (from cdm file): {}", LicenseManager.getClientVersion());
            Date validationDate = LicenseManager.getValidationDate();
            log.debug("Latest validation datetime before dnaValidate: {}", validationDate);
            int result = LicenseManager.INSTANCE.validateLicense();
            log.debug("DNAValidate result code: {}", Integer.valueOf(result));

            log.debug("Latest validation datetime after dnaValidate: {}", validationDate);

            if (result == 0) {
                activationStatus = ActivationStatus.ACTIVATED;
                activated = true;
            }


        } catch (DnaException dce) {
            // For DnaException code 10, which the log names a banned activation code, the user is
            // told, with the code when one is stored, and the CDM file is deleted.
            int errorCode = dce.getErrorCode();
            if (errorCode == 10) {
                log.warn("DNA error occurred: {}, Banned Activation Code: {}",errorCode, dce.getDetailedMessage());
                String activationCode = LicenseManager.getActivationCode();

                String title = MainWindowManagerStrings.getString("BANNED_ACTIVATION_CODE_TITLE");
                String msg;

                if (activationCode != null && !activationCode.isEmpty()) {
                    msg = String.format(MainWindowManagerStrings.getString("BANNED_ACTIVATION_CODE_MSG1"), activationCode);
                } else {
                    msg = MainWindowManagerStrings.getString("BANNED_ACTIVATION_CODE_MSG2");
                }

                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);

                log.debug("Deleting CDM file.");
                LicenseManager.INSTANCE.deleteCdm();

            } else if (errorCode == 4) {
                // For code 4 the user is warned and the CDM file deleted only when it exists; a
                // missing CDM file just means the software is not activated. Other codes and other
                // exceptions are only logged.
                log.debug("CDM file is invalid (or not found), so assume software is not activated. {}", dce.getDetailedMessage());
                boolean cdmExists = LicenseManager.INSTANCE.cdmExists();

                if (cdmExists) {
                    log.warn("DNA error occurred: {}. CDM file exists so assume it invalid, and most likely permitted activations exceeded.", errorCode);

                    String title = MainWindowManagerStrings.getString("INVALID_ACTIVATION_CODE_TITLE");
                    String msg = MainWindowManagerStrings.getString("INVALID_ACTIVATION_CODE_MSG");

                    JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);

                    log.debug("Deleting CDM file.");
                    LicenseManager.INSTANCE.deleteCdm();

                }
            }
            else {
                log.warn("Error occurred while checking if software is activated. Error code: {}, Error Message: {}", errorCode, dce.getDetailedMessage());
            }
        } catch (Exception e) {
            log.warn("Error occurred while checking if software is activated.", e);
        }

        // The trial check runs only when activation failed; its exceptions are logged and leave
        // the status at TRIAL_PERIOD_EXPIRED.
        if (!activated) {
            // only check this if we have an un-activated version

            try {
                ExpiryChecker.INSTANCE.checkExpiry();
                boolean expired = ExpiryChecker.INSTANCE.isExpired();

                if (expired) {
                    activationStatus = ActivationStatus.TRIAL_PERIOD_EXPIRED;
                } else {
                    activationStatus = ActivationStatus.TRIAL_PERIOD;
                }
            } catch (ActivationException ede) {
                log.warn("Error checking expiry.", ede);
            } catch (PwMinderException pwme) {
                log.warn("Error checking expiry.", pwme);
            }
        }

        return activationStatus;
    } // checkActivationStatus



    /**
     * Closes the repository, asking first when it has unsaved changes. Yes saves and aborts the
     * close if isModified() is still true afterwards, meaning the save was cancelled or failed; No
     * closes without saving; Cancel keeps the repository open.
     */
    final void confirmCloseRepository() {

        if (repository != null && repository.isModified()) {
            int reponse = JOptionPane.showConfirmDialog(mainWindow, MainWindowManagerStrings.getString("REPOSITORY_MODIFIED_MSG"), MainWindowManagerStrings.getString("REPOSITORY_MODIFIED_MSG_TITLE"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (reponse == JOptionPane.YES_OPTION) {
                saveRepositoryFile(false);
                if (repository.isModified()) {
                    return;
                }
            } else if (reponse == JOptionPane.CANCEL_OPTION) {
                return;
            }
            closeRepository();
        } else {
            closeRepository();
        }

    }

    /**
     * Tears down the open repository in order: the Dropbox poller is cancelled, the open tab
     * titles are stored while the tabs still exist, the search controls are reset, controls return
     * to their initial state, tabs are removed, and the file is made read-only for everyone and
     * unlocked before the field is cleared. repository must be non-null on entry.
     */
    private void closeRepository() {

        if (repository.isDropbox()) {
            if (pollerTask != null) {
                if (!pollerTask.isDone()) {
                    // cancel(true) interrupts the poller's sleep, which ends its loop.
                    pollerTask.cancel(true);
                }
            }
        }


        // Must run before the tabs are removed and before repository becomes null, since it reads
        // both.
        storeOpenRecordTabs();

        if (repository.isInSearchMode()) {
            // Only the controls are reset; the repository's search flag no longer matters once it
            // is discarded.
            resetSearchUi();
        }

        mainWindow.setInitialEnabledState();

        mainWindow.getRecordTabbedPane().removeAll();

        if (repository.getFile() != null) {
            // Leaves the closed file read-only for all users; openRepository and
            // saveRepositoryFile restore owner write access before writing.
            repository.getFile().setWritable(false, false);
            repository.unlockFile();
        }
        // From here on the handlers that test repository for null, such as exitApplication and
        // integrateDropbox, see no open repository.
        repository = null;

        mainWindow.updateTitle(false);

        // Hands the tree a null repository so it no longer refers to the closed one.
        mainWindow.getRepositoryTree().setRepository(repository);


    }

    /**
     * Rebuilds the recent-records menu from the list stored for this repository's file path. An
     * empty list shows a single None item. Names that no longer resolve are removed from the store
     * and skipped, and lookup errors are logged.
     */
    final void refreshRecentRecordsMenu() {

        mainWindow.getRecentRecordsMenu().removeAll();

        List<String> mruRecordsList = MruRecords.INSTANCE.getRecords(repository.getFilePath());
        if (mruRecordsList.size() == 0) {
            JMenuItem mruRecordMenuItem = new JMenuItem(MainWindowManagerStrings.getString("MRU_RECORDS_MENU_NONE"));
            mainWindow.getRecentRecordsMenu().add(mruRecordMenuItem);
        } else {

            //add each item in the list into the menu
            int counter = 1;
            for (String recordName : mruRecordsList) {

                try {
                    PasswordRecord record = repository.getRecord(recordName);

                    if (record != null) {

                        String tooltip = record.getDescription();

                        // put each recently opened record on the menu
                        JMenuItem mruRecordMenuItem = new JMenuItem(recordName);
                        // Items are named mruRecordsMenuItem1, 2 and so on, counting only items
                        // actually added, so skipped names leave no gaps.
                        mruRecordMenuItem.setName(String.format("mruRecordsMenuItem%s", Integer.toString(counter)));
                        mruRecordMenuItem.setIcon(Icons.getLockIcon());
                        // The record's description becomes the tooltip unless it is empty.
                        if (!tooltip.isEmpty()) {
                            mruRecordMenuItem.setToolTipText(tooltip);
                        }
                        mruRecordMenuItem.addActionListener(mainWindow.actionListener);
                        mainWindow.getRecentRecordsMenu().add(mruRecordMenuItem);
                        counter++;
                    } else {
                        log.warn("Could not find MRU Record: {}, so removing from MRU Record list.", recordName);
                        // A record deleted or renamed since it was opened is pruned from the store
                        // here rather than shown.
                        MruRecords.INSTANCE.remove(repository.getFilePath(), recordName);
                    }
                } catch (PwMinderException pwme) {
                    log.warn("Error getting record '{}', while creating MRU Record list.", recordName, pwme);
                }
            }

            // add a separator if there is anything in the list
            mainWindow.getRecentRecordsMenu().addSeparator();

            // The Clear item follows a separator whenever the stored list was non-empty; its
            // component name is the same localized string as its label.
            JMenuItem mruRecordClearMenuItem = new JMenuItem();

            mruRecordClearMenuItem.setText(MainWindowManagerStrings.getString("MRU_RECORDS_MENU_CLEAR"));
            mruRecordClearMenuItem.setName(MainWindowManagerStrings.getString("MRU_RECORDS_MENU_CLEAR"));
            mruRecordClearMenuItem.setIcon(Icons.getClearMruRecordsIcon());
            mruRecordClearMenuItem.addActionListener(mainWindow.actionListener);
            mainWindow.getRecentRecordsMenu().add(mruRecordClearMenuItem);

        }

    }

    /**
     * Opens the add-record dialog preset to a category: the selected category node, or the
     * category of the selected record. With any other selection, or if the lookup fails, no
     * category is preset.
     */
    final void addRecord() {

        Category selectedCategory = null;
        Object nodeObject = this.getSelectedObject();
        if (nodeObject instanceof Category) {
            selectedCategory = (Category) nodeObject;
            log.debug("Selected Category: {}", selectedCategory.getDisplayName());
        } else if (nodeObject instanceof PasswordRecord) {
            PasswordRecord record = (PasswordRecord) nodeObject;
            try {
                selectedCategory = repository.getCategoryForRecord(record);
                log.debug("Selected Category: {}", selectedCategory.getDisplayName());
            } catch (PwMinderException pwme) {
                log.error("Error getting parent for record: {}", record, pwme);
            }
        }

        AddModifyRecordDialog addRecordDialog = new AddModifyRecordDialog(mainWindow, AddModifyRecordDialog.RecordMode.ADD, this, selectedCategory);
        addRecordDialog.setVisible(true);
    }

    /**
     * Sets up the window for a record just added: it is recorded as recent, the repository is
     * marked modified, a tab is opened and selected, the tree gets the record under the current
     * grouping and sort, search mode is left and the file is saved.
     */
    final void openNewRecord(PasswordRecord record) throws PwMinderException {

        MruRecords.INSTANCE.add(repository.getFilePath(), record.getName());

        repository.setModified(true);

        this.refreshRepositoryFlag();

        RecordDetailPanel recordDetailPanel = new RecordDetailPanel(mainWindow, this, record);
        recordDetailPanel.updateRecord(record, false);
        recordDetailPanel.setVisible(false);
        // The panel is hidden while it is added and shown again afterwards, then its tab is
        // selected.
        mainWindow.getRecordTabbedPane().addTab(record.getName(), Icons.getLockIcon(), recordDetailPanel);
        recordDetailPanel.setVisible(true);
        mainWindow.getRecordTabbedPane().setSelectedComponent(recordDetailPanel);

        this.refreshRecentRecordsMenu();

        // The record is inserted into the existing tree; no full rebuild happens here.
        mainWindow.getRepositoryTree().addRecord(record, groupingEnabled, recordSorter);
        if (repository.isInSearchMode()) {
            resetSearchUi();
            repository.setInSearchMode(false);
        }

        // The new record is written straight away, through the same save path as any other edit.
        saveRepositoryFile(false);
    } // openNewRecord

    /**
     * Opens the modify dialog for a record; a null record is only logged.
     */
    final void modifyRecord(PasswordRecord record) {

        if (record != null) {
            AddModifyRecordDialog addModifyRecordDialog = new AddModifyRecordDialog(mainWindow, AddModifyRecordDialog.RecordMode.MODIFY, this, record);
            addModifyRecordDialog.setVisible(true);
        } else {
            log.warn("Could not modify record because currentlyDisplayed record is null.");
        }
    } // modifyRecord

    /**
     * Same as modifyRecord, except that triggerAutoLogin is called on the dialog before it is
     * shown.
     */
    final void openModifyRecordDialog(PasswordRecord record) {

        if (record != null) {
            AddModifyRecordDialog addModifyRecordDialog = new AddModifyRecordDialog(mainWindow, AddModifyRecordDialog.RecordMode.MODIFY, this, record);
            // trigger the automatic login
            addModifyRecordDialog.triggerAutoLogin();

            addModifyRecordDialog.setVisible(true);
        } else {
            log.warn("Could not modify record because currentlyDisplayed record is null.");
        }
    } // openModifyRecordDialog

    /**
     * In normal mode a favourite loses its old favourites node and gets a new one, and
     * replaceRecord updates the main node. In search mode the tree is left alone and rebuilt in
     * full below. The tab is looked up by the old name before it is retitled.
     */
    final void updateRecord(PasswordRecord oldRecord, PasswordRecord newRecord) {

        repository.setModified(true);

        this.refreshRepositoryFlag();

        if (!repository.isInSearchMode()) {
            if (repository.isFavourite(newRecord.getName())) {
                log.debug("Updated Favourites node in tree.");
                mainWindow.getRepositoryTree().refreshRecord(oldRecord, groupingEnabled);
                mainWindow.getRepositoryTree().addFavourite(newRecord, groupingEnabled, recordSorter);
            }

            mainWindow.getRepositoryTree().replaceRecord(oldRecord, newRecord, groupingEnabled, recordSorter);
        }

        //check if the tab is already displaying
        int tabIndex = mainWindow.getRecordTabbedPane().indexOfTab(oldRecord.getName());
        log.debug("Tab Index: {}",tabIndex);
        if (tabIndex != -1) {

            mainWindow.updateRecordDetailPanelAt(tabIndex, newRecord, false);
            mainWindow.getRecordTabbedPane().setTitleAt(tabIndex, newRecord.getName());
        }

        // Moving the recent-records entry from the old name to the new one keeps a rename from
        // leaving a dead entry.
        MruRecords.INSTANCE.remove(repository.getFilePath(), oldRecord.getName());
        MruRecords.INSTANCE.add(repository.getFilePath(), newRecord.getName());
        this.refreshRecentRecordsMenu();

        // In search mode the full tree is rebuilt, search mode ends, and the updated record is
        // selected in the rebuilt tree.
        if (repository.isInSearchMode()) {
            try {
                mainWindow.getRepositoryTree().rebuild(groupingEnabled, recordSorter);
            } catch (PwMinderException pwme) {
                log.error("Error updating repository tree", pwme);
            }
            resetSearchUi();
            repository.setInSearchMode(false);
            TreePath treePath = mainWindow.getRepositoryTree().getRecordPath(newRecord, groupingEnabled);
            mainWindow.getRepositoryTree().setSelectionPath(treePath);

        }

        this.saveRepositoryFile(false);

    } // updateRecord


    /**
     * Deletes a record after confirmation; the second option is the default and only index 0
     * proceeds. Its tab is closed, it is removed from the repository and from favourites, the tree
     * and recent records are updated, search mode is left and the file is saved. A
     * PwMinderException on the way shows an error naming the record, and a null record asks the
     * user to select one.
     */
    final void deleteRecord(PasswordRecord record) {

        if (record != null) {

            Object[] options = DesktopUtils.getDialogOptions();

            String msgString1 = MainWindowManagerStrings.getString("DELETE_RECORD_CONFIRMATION_MSG");
            int n = JOptionPane.showOptionDialog(mainWindow, String.format(msgString1, record), MainWindowManagerStrings.getString("DELETE_MSG_TITLE"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);

            if (n != 0) {
                return;
            } else {

                try {

                    // close tab if open
                    int index = mainWindow.getRecordTabbedPane().indexOfTab(record.getName());
                    // An open tab for the record is closed before the repository changes;
                    // indexOfTab matches the tab title, which is the record name.
                    if (index >= 0) {
                        mainWindow.getRecordTabbedPane().removeTabAt(index);
                    }

                    repository.deleteRecord(record);
                    // Favourite status is dropped as well, so the name does not remain in the
                    // favourites list after the record is gone.
                    repository.removeFavourite(record.getName());

                    repository.setModified(true);

                    this.refreshRepositoryFlag();
                    // Both tree calls receive the current grouping so they can find the record's
                    // nodes in the tree layout in use.
                    mainWindow.getRepositoryTree().refreshRecord(record, groupingEnabled);
                    mainWindow.getRepositoryTree().removeRecord(record, groupingEnabled);

                    MruRecords.INSTANCE.remove(repository.getFilePath(), record.getName());
                    this.refreshRecentRecordsMenu();

                    if (repository.isInSearchMode()) {
                        resetSearchUi();
                        repository.setInSearchMode(false);
                    }

                    this.saveRepositoryFile(false);
                } catch (PwMinderException pwme) {
                    log.error("Error deleting displayedRecord.", pwme);
                    String msgString2 = MainWindowManagerStrings.getString("RECORD_DELETE_ERROR_MSG");

                    JOptionPane.showMessageDialog(mainWindow, String.format(msgString2, record.getName()), MainWindowManagerStrings.getString("WARNING_MSG_TITLE"), JOptionPane.ERROR_MESSAGE);
                }
            }
        } else { // nothing is selected so prompt the user
            JOptionPane.showMessageDialog(mainWindow, MainWindowManagerStrings.getString("SELECT_RECORD_TO_DELETE_MSG"), MainWindowManagerStrings.getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
        }

    } // deleteRecord

    /**
     * Copies the login to the system clipboard; unlike copyPasswordToClipboard, no clearing timer
     * is started.
     */
    static void copyLoginToClipboard(PasswordRecord record) {

        String copyString = record.getLogin();
        log.debug("Copy String: {}", copyString);
        Toolkit defaultToolkit;
        java.awt.datatransfer.Clipboard clipboard = (defaultToolkit = Toolkit.getDefaultToolkit()).getSystemClipboard();
        java.awt.datatransfer.StringSelection stringSelection = new java.awt.datatransfer.StringSelection(copyString);

        clipboard.setContents(stringSelection, null);
    }

    /**
     * Copies the password and schedules the clipboard to be cleared after the preferred delay.
     */
    final void copyPasswordToClipboard(PasswordRecord record) {

        String copyString = record.getPassword();

        Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
        Clipboard clipboard = defaultToolkit.getSystemClipboard();
        StringSelection stringSelection = new StringSelection(copyString);

        clipboard.setContents(stringSelection, null);

        startClipboardClearTimer();
    } // copyPasswordToClipboard

    /**
     * Schedules a ClipboardClearTask after the preference delay in milliseconds. Any earlier timer
     * is cancelled first, so copying twice restarts the countdown, and a delay of zero or less
     * means never. A delay of 30000 clears the clipboard 30 seconds after the last copy. The Timer
     * is a daemon, so a pending clear does not keep the JVM alive.
     */
    protected final void startClipboardClearTimer() {

        log.debug("Starting clearClipboardTimer");

        // cancel and purge existing timer if there is one
        if (clipboardTimer != null) {
            clipboardTimer.cancel();
        }

        int timerDelay = AppPreferences.getInstance().getClipboardDelayMillis();

        // start a timer to clear clipboard after the delay period
        if (timerDelay > 0) {
            clipboardTimer = new Timer(true);

            log.debug("Scheduling Timer with timerDelay: {}", timerDelay);
            clipboardTimer.schedule(new ClipboardClearTask(), timerDelay);
        } else {
            log.debug("Delay is set to Never, so Timer not scheduled.");
        }
    } // startClipboardClearTimer


    final void addCategory() {

        // The dialog is given the repository and a null category, which is the add case.
        AddModifyCategoryDialog addCategoryDialog = new AddModifyCategoryDialog(mainWindow, AddModifyCategoryDialog.Mode.ADD, repository, null, this);

        addCategoryDialog.setVisible(true);
    }

    /**
     * Applies a category just added: marks the repository modified, inserts a category node only
     * when records are grouped, leaves search mode and saves.
     */
    final void insertCategoryNode(Category category) {

        repository.setModified(true);

        this.refreshRepositoryFlag();

        if (groupingEnabled) {
            mainWindow.getRepositoryTree().addCategory(category, CategoryComparator.INSTANCE);
        }

        if (repository.isInSearchMode()) {
            resetSearchUi();
            repository.setInSearchMode(false);
        }

        this.saveRepositoryFile(false);

    } // insertCategoryNode

    /**
     * Applies a category change: with grouping, the old category node is replaced by the new one
     * with its records sorted by recordSorter; open tabs whose records were in the old category
     * are updated; search mode is left and the file saved.
     */
    final void updateCategory(Category oldCategory, Category newCategory) {

        Comparator<PasswordRecord> recordSorter = this.recordSorter;

        repository.setModified(true);

        this.refreshRepositoryFlag();

        if (groupingEnabled) {
            mainWindow.getRepositoryTree().replaceCategory(oldCategory, newCategory, CategoryComparator.INSTANCE, recordSorter);
        }

        updateRecordTabs(oldCategory, newCategory);

        if (repository.isInSearchMode()) {
            resetSearchUi();
            repository.setInSearchMode(false);
        }

        this.saveRepositoryFile(false);

    }

    /**
     * Like updateCategory, but the tree change depends on visibility: a hidden category's node is
     * removed from the grouped tree, otherwise addCategory is used for the new category. Tabs,
     * search mode and saving follow as in updateCategory.
     */
    final void updateCategoryNode(Category oldCategory, Category newCategory) {

        repository.setModified(true);

        this.refreshRepositoryFlag();

        if (groupingEnabled) {

            RecordTree treeRef = mainWindow.getRepositoryTree();

            if (newCategory.isHidden()) {
                treeRef.removeCategory(oldCategory);
            } else {
                // otherwise, update the category row values
                treeRef.addCategory(newCategory, CategoryComparator.INSTANCE);
            }
        }


        updateRecordTabs(oldCategory, newCategory);

        if (repository.isInSearchMode()) {
            resetSearchUi();
            repository.setInSearchMode(false);
        }

        this.saveRepositoryFile(false);
    }

    /**
     * Renames the category on records shown in tabs, matched by name. Renaming Banking to Finance
     * sets Finance on each tab record whose category name is Banking and refreshes those panels;
     * other tabs are untouched. The record objects held by the panels are modified in place.
     */
    final void updateRecordTabs(Category oldCategory, Category newCategory) {
        log.debug("Inside updateRecordTabs()");

        int numberOfTabs = mainWindow.getRecordTabbedPane().getTabCount();

        for (int i = 0; i < numberOfTabs; i++) {
            log.debug("Checking tab: {}", mainWindow.getRecordTabbedPane().getTitleAt(i));
            // The cast assumes every tab component is a RecordDetailPanel, as all tabs added in
            // this class are.
            RecordDetailPanel recordDetailsPanel = (RecordDetailPanel) mainWindow.getRecordTabbedPane().getComponentAt(i);
            PasswordRecord record = recordDetailsPanel.record;
            log.debug("Found Record tab with Record: {}", record.toSummary());

            if (record.getCategoryName().equals(oldCategory.getName())) {
                record.setCategoryName(newCategory.getName());
                recordDetailsPanel.updateRecord(record, false);
            }
        }
    } // updateRecordTabs



    /**
     * Deletes an empty category after confirmation; categories that still have records are refused
     * with a warning. Messages are parented to parentComponent so a calling dialog owns them. The
     * node is removed from the tree only when grouping is on.
     */
    final void deleteCategory(Category category, Window parentComponent) {
        if (Category.hasAssociatedRecords(repository, category)) {
            // is non-empty so display warning and exit
            String msg = MainWindowManagerStrings.getString("NON_EMPTY_CATEGORY_MSG");
            String title = MainWindowManagerStrings.getString("NON_EMPTY_CATEGORY_MSG_TITLE");
            JOptionPane.showMessageDialog(parentComponent, msg, title, JOptionPane.WARNING_MESSAGE);
            return;
        }

        Object[] options = DesktopUtils.getDialogOptions();

        String msgString = MainWindowManagerStrings.getString("CATEGORY_DELETE_CONFIRMATION_MSG");
        String title = MainWindowManagerStrings.getString("DELETE_MSG_TITLE");
        // The second option is the default, so Enter declines; only index 0 deletes.
        int n = JOptionPane.showOptionDialog(parentComponent, String.format(msgString, category.getName()), title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);

        if (n == 0) {
            try {
                mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // Any failure in deleting or saving resets the cursor and shows an error; the tree
                // is left as it was if the repository call throws.
                repository.deleteCategory(category);

                repository.setModified(true);

                this.refreshRepositoryFlag();
                if (groupingEnabled) {
                    mainWindow.getRepositoryTree().removeCategory(category);
                }

                this.saveRepositoryFile(false);

                mainWindow.setCursor(Cursor.getDefaultCursor());
            } catch (Exception e) {
                mainWindow.setCursor(Cursor.getDefaultCursor());
                log.error(MainWindowManagerStrings.getString("CATEGORY_DELETE_ERROR_MSG"), e);
                String msg = MainWindowManagerStrings.getString("CATEGORY_DELETE_ERROR_MSG");
                title = MainWindowManagerStrings.getString("ERROR_MSG_TITLE");
                JOptionPane.showMessageDialog(parentComponent, msg, title, JOptionPane.ERROR_MESSAGE);
            }
        }
        // Search mode is left afterwards whether or not anything was deleted.
        if (repository.isInSearchMode()) {
            resetSearchUi();
            repository.setInSearchMode(false);
        }
    } // deleteCategory

    /**
     * Marks the record as favourite, refreshes its detail panel and adds its favourites node, then
     * saves at once.
     */
    final void addRecordToFavourites(PasswordRecord record) {
        log.debug("Inside handleAddRecordToFavourites");

        repository.addFavourite(record.getName());

        mainWindow.updateRecordDetailPanel(record, false);

        mainWindow.getRepositoryTree().addFavourite(record, groupingEnabled, recordSorter);

        saveRepositoryFile(false);
    }

    /**
     * Clears the favourite mark, refreshes the panel and the record's tree nodes, then saves at
     * once.
     */
    final void removeRecordFromFavourites(PasswordRecord record) {
        log.debug("Inside handleRemoveRecordFromFavourites");

        repository.removeFavourite(record.getName());

        mainWindow.updateRecordDetailPanel(record, false);

        mainWindow.getRepositoryTree().refreshRecord(record, groupingEnabled);

        saveRepositoryFile(false);
    }

    final void manageCategories() {
        ManageCategoriesDialog manageCategoriesDialog = new ManageCategoriesDialog(mainWindow, repository, this);
        manageCategoriesDialog.setVisible(true);
    }

    /**
     * Reads the group checkbox into groupingEnabled, which the later tree updates here use, and
     * rebuilds the tree to match.
     */
    final void handleGrouping() throws PwMinderException {
        log.debug("inside handleGrouping()");

        groupingEnabled = mainWindow.getGroupRecordsCheckBox().isSelected();

        mainWindow.getRepositoryTree().rebuild(groupingEnabled, recordSorter);
    }

    private void applyLookAndFeel(LookAndFeelType lnfType) throws PwMinderException {

        DesktopUtils.setLookAndFeel(lnfType);
        SwingUtilities.updateComponentTreeUI(mainWindow);
        SwingUtilities.updateComponentTreeUI(mainWindow.getRecordTabbedPane());
        SwingUtilities.updateComponentTreeUI(mainWindow.getRepositoryTree());

    }

    /**
     * Assumes tree nodes are DefaultMutableTreeNode; returns null when nothing is selected.
     */
    private DefaultMutableTreeNode getSelectedTreeNode() {
        return (DefaultMutableTreeNode) mainWindow.getRepositoryTree().getLastSelectedPathComponent();
    }

    /**
     * Returns the selected node's user object, which the handlers test by type, or null when
     * nothing is selected.
     */
    final Object getSelectedObject() {
        DefaultMutableTreeNode node = getSelectedTreeNode();
        Object object = null;
        if (node != null) {
            object = node.getUserObject();
        }
        return object;
    } // getSelectedObject

    final void clearTreeSelection() {
        mainWindow.getRepositoryTree().clearSelection();
    }

    /**
     * SortDialog starts from the current sort field and direction.
     */
    final void showSortDialog() {

        SortDialog sortDialog = new SortDialog(mainWindow, this, sortField, ascendingSort);
        sortDialog.setVisible(true);
    }

    /**
     * Toggles search: outside search mode the search dialog opens; inside it the full tree is
     * rebuilt with the current grouping and sort, the controls reset, and the repository leaves
     * search mode.
     */
    final void handleSearchToggle() {

        if (!repository.isInSearchMode()) { // perform the search
            SearchDialog searchDialog = new SearchDialog(mainWindow, this);
            searchDialog.setVisible(true);
        } else { // cancel search
            // display all records
            try {
                mainWindow.getRepositoryTree().rebuild(groupingEnabled, recordSorter);
            } catch (PwMinderException pwme) {
                log.error("Error updating repository tree", pwme);
            }
            resetSearchUi(); // re-enables controls etc
            repository.setInSearchMode(false);

        }
    } // handleSearchToggle


    /**
     * Restores the controls that showSearchResults changes. It does not clear the repository's
     * search flag; each caller does that itself. The detail panel of the selected tab is
     * refreshed, with null when no tab is open.
     */
    final void resetSearchUi() {
        mainWindow.getGroupRecordsCheckBox().setEnabled(true);
        mainWindow.getRecordsSortButton().setEnabled(true);
        mainWindow.getRecordSearchButton().setText(MainWindowManagerStrings.getString("SEARCH_BUTTON_TEXT"));
        mainWindow.getRecordSearchButton().setToolTipText(MainWindowManagerStrings.getString("SEARCH_TOOLTIP"));
        mainWindow.updateRecordDetailPanel(getSelectedRecord(), false);
        mainWindow.getSearchButton().setToolTipText(MainWindowManagerStrings.getString("SEARCH_TOOLTIP"));
        mainWindow.getSearchButton().setIcon(Icons.getSearch24Icon());
        mainWindow.getSearchMenuItem().setEnabled(true);

        // The panel border title goes back to the normal repository title, replacing the
        // search-mode title.
        mainWindow.getRepositoryPanel().setBorder(DesktopUtils.createTitledBorder(MainWindowManagerStrings.getString("REPOSITORY_PANEL_TITLE")));

    }

    /**
     * Shows only the given records, sorted by recordSorter, and enters search mode; sorting and
     * grouping are disabled and the search controls switch to cancel until resetSearchUi undoes
     * this.
     */
    final void showSearchResults(List<PasswordRecord> recordList) {
        mainWindow.getRepositoryTree().showSearchResults(recordList, recordSorter);
        repository.setInSearchMode(true);
        mainWindow.getRecordsSortButton().setEnabled(false);
        mainWindow.getGroupRecordsCheckBox().setEnabled(false);
        mainWindow.getRecordSearchButton().setText(MainWindowManagerStrings.getString("CANCEL_SEARCH_BUTTON_TEXT"));
        mainWindow.getRecordSearchButton().setToolTipText(MainWindowManagerStrings.getString("CANCEL_SEARCH_TOOLTIP"));
        mainWindow.getSearchButton().setToolTipText(MainWindowManagerStrings.getString("CANCEL_SEARCH_TOOLTIP"));
        mainWindow.getSearchButton().setIcon(Icons.getCancelSearch24Icon());
        mainWindow.getSearchMenuItem().setEnabled(false);

        mainWindow.getRepositoryPanel().setBorder(DesktopUtils.createTitledBorder(MainWindowManagerStrings.getString("REPOSITORY_PANEL_SEARCH_MODE_TITLE")));

    }

    /**
     * Rebuilds the tree with the current grouping and sort.
     */
    final void refreshTreeGrouping() throws PwMinderException {
        mainWindow.getRepositoryTree().rebuild(groupingEnabled, recordSorter);
    }

    public final void showAbout() {
        AboutDialog aboutDialog = new AboutDialog(mainWindow, mainWindow.activationStatus);
        aboutDialog.setVisible(true);
    }


    /**
     * Rebuilds the recent-repositories menu from MruFileList's entries whose files still exist;
     * with none, a single None item is shown. Errors from MruFileList are logged and leave the
     * menu as built so far.
     */
    final void refreshRecentFilesMenu() {

        try {
            mainWindow.getRecentRepositoriesMenu().removeAll();

            //get all valid files from the mru list so we don't display invalid ones
            ArrayList existingFileList = MruFileList.getInstance().getExistingFiles();

            if (existingFileList.size() == 0) {

                JMenuItem mruMenuItem = new JMenuItem("None");
                mainWindow.getRecentRepositoriesMenu().add(mruMenuItem);
                return;
            }

            //add each item in the list into the menu
            Iterator<MruFile> mruFileNameListItr = existingFileList.iterator();
            int counter = 1;
            while (mruFileNameListItr.hasNext()) {
                MruFile mruFileObject = mruFileNameListItr.next();
                File mruFile = mruFileObject.getFile();

                File mruFileDir = mruFile.getParentFile();

                // put each recently opened file on the file menu
                JMenuItem mruMenuItem = new JMenuItem();

                // Items are named mruFilesMenuItem1, 2 and so on in list order.
                String name = String.format("mruFilesMenuItem%s", Integer.toString(counter));
                mruMenuItem.setName(name);

                String displayText;
                Icon icon;

                // Files whose parent is the Dropbox cache folder get the Dropbox icon and a
                // Dropbox-style path; others show their stored file name.
                if (mruFileDir.equals(DropboxHelper.getCacheFolder())) {
                    displayText = String.format("Dropbox/apps/pwMinder/%s", mruFile.getName());
                    icon = Icons.getDropboxIcon();
                } else {
                    displayText = mruFileObject.getFileName();
                    icon = Icons.getGenericFileIcon();
                }

                // Long names are shortened in the middle to at most 60 characters, so an
                // 80-character path keeps its start and end with ... between them. The tooltip
                // shows the full stored name.
                String abbreviatedText = StringUtils.abbreviateMiddle(displayText, "...", 60);
                mruMenuItem.setText(abbreviatedText);
                mruMenuItem.setToolTipText(mruFileObject.getFileName());
                mruMenuItem.setIcon(icon);
                mruMenuItem.addActionListener(mainWindow.actionListener);
                mainWindow.getRecentRepositoriesMenu().add(mruMenuItem);
                counter++;
            }
        } catch (PwMinderException pwme) {
            log.error("Error setting up mru menu", pwme);
        }

    }

    final void showRepositoryInfo() {

        RepositoryInfoDialog repositoryInfoDialog = new RepositoryInfoDialog(mainWindow, repository);
        repositoryInfoDialog.setVisible(true);
    }

    /**
     * Copies the bundled UserGuide.pdf to a temporary file, deleted when the JVM exits, and opens
     * it with the desktop's handler for PDF files. A missing resource or any copy or open failure
     * shows a warning and closes the resource stream.
     */
    final void showUserGuide() {

        Desktop desktop = Desktop.getDesktop();

        InputStream userGuideInputStream = getClass().getResourceAsStream("/UserGuide.pdf");

        try {
            File userGuideFile = File.createTempFile("UserGuide", ".pdf");
            userGuideFile.deleteOnExit();
            FileOutputStream fout = new FileOutputStream(userGuideFile);
            IOUtils.copy(userGuideInputStream, fout);
            IOUtils.closeQuietly(userGuideInputStream);
            IOUtils.closeQuietly(fout);

            desktop.open(userGuideFile);

        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainWindow, MainWindowManagerStrings.getString("USER_GUIDE_ERROR_MSG"), MainWindowManagerStrings.getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
            log.error("Error opening User Guide.", e);
            IOUtils.closeQuietly(userGuideInputStream);
        }
    }

    final void contactSupport() {
        log.debug("Inside handleContactSupport");

        // Version and OS details are URL-encoded as UTF-8 so spaces and parentheses survive as
        // query values.
        String versionInfoString = URLEncoder.encode(String.format("%s (build: %s)", AppInfo.getInstance().getVersion(), AppInfo.getInstance().getBuild()), StandardCharsets.UTF_8);
        String osString = URLEncoder.encode(String.format("%s (%s) - %s", SystemUtils.OS_NAME, SystemUtils.OS_VERSION, SystemUtils.OS_ARCH), StandardCharsets.UTF_8);

        // The encoded values fill two custom fields of the support form query appended to the
        // support page address, which is then opened in the browser.
        String customValues = "?a=add&catid=2&priority=2&custom2=%s&custom3=%s".formatted(versionInfoString, osString);

        String uriString = "https://www.vendor.example/support/index.php"+customValues;



        URI uri = null;
        try {
            // A malformed address and a browser launch failure are each logged and shown with the
            // exception's message.
            uri = new URI(uriString);
            Desktop.getDesktop().browse(uri);
        } catch (IOException ioException) {
            log.warn("Error contacting support", ioException);
            String msg = MainWindowManagerStrings.getString("CONTACT_SUPPORT_ERROR_MSG").formatted(ioException.getLocalizedMessage());
            JOptionPane.showMessageDialog(mainWindow, msg, MainWindowManagerStrings.getString("ERROR_MSG_TITLE"), JOptionPane.ERROR_MESSAGE);
        } catch (URISyntaxException uriSyntaxException) {
            log.warn("Error Displaying support website; url is incorrect ({}).", uriString, uriSyntaxException);
            String msg = MainWindowManagerStrings.getString("CONTACT_SUPPORT_ERROR_MSG").formatted(uriSyntaxException.getLocalizedMessage());
            JOptionPane.showMessageDialog(mainWindow, msg, MainWindowManagerStrings.getString("ERROR_MSG_TITLE"), JOptionPane.ERROR_MESSAGE);
        }

    } // contactSupport

    /**
     * Asks UpdateChecker for a newer release. If one exists, its version, release date and
     * description are shown, and Yes opens its page in the browser when the desktop supports
     * browsing; otherwise the user is told there are no updates.
     */
    final void checkForUpdates() {

        UpdateChecker updateChecker = new UpdateChecker();

        try {
            mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            updateChecker.checkForUpdates();
            mainWindow.setCursor(Cursor.getDefaultCursor());
            if (updateChecker.isUpdateAvailable()) {
                String formatString = "yyyy-MM-dd";
                SimpleDateFormat formatter = new SimpleDateFormat(formatString);
                try {
                    // The preferred date format replaces the yyyy-MM-dd default; if the preference
                    // cannot be read, the default stays.
                    formatter = AppPreferences.buildDateFormatter(AppPreferences.getInstance().getDateFormatName());
                } catch (BackingStoreException bse) {
                    log.error("Error getting date format from backing store.", bse);
                }
                String releaseDateString = formatter.format(updateChecker.getUpdateDate());

                String msg = MainWindowManagerStrings.getString("NEW_VERSION_AVAILABLE_MSG");
                String title = MainWindowManagerStrings.getString("UPDATE_AVAILABLE_MSG_TITLE");

                int reply = JOptionPane.showConfirmDialog(mainWindow, String.format(msg, updateChecker.getUpdateVersion(), releaseDateString, updateChecker.getUpdateDescription()), title, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

                if (reply == JOptionPane.YES_OPTION) {

                    Desktop desktop = Desktop.getDesktop();
                    // Browsing is attempted only when the desktop supports it; URI and browser
                    // errors are logged only.
                    if (Desktop.isDesktopSupported() && desktop.isSupported(Desktop.Action.BROWSE)) {
                        try {
                            URI httpURI = new URI(updateChecker.getUpdateUrl());
                            desktop.browse(httpURI);
                        } catch (URISyntaxException use) {
                            log.error("Invalid http URI: {}", updateChecker.getUpdateUrl(), use);
                        } catch (Exception e) {
                            log.error("Error opening browser client", e);
                        }
                    } else {
                        log.error("Desktop browse is not supported.");
                    }
                }
            } else {
                String msg = MainWindowManagerStrings.getString("NO_UPDATES_MSG");
                String title = MainWindowManagerStrings.getString("NO_UPDATES_MSG_TITLE");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (NumberFormatException nfe) {
            // A NumberFormatException or PwMinderException from the check resets the cursor and
            // shows an error, worded for I/O causes when the cause is an IOException.
            mainWindow.setCursor(Cursor.getDefaultCursor());
            log.error("Error parsing date string", nfe);
            String msg = MainWindowManagerStrings.getString("UPDATE_CHECKING_FOR_UPDATE_MSG_1");
            String title = MainWindowManagerStrings.getString("PWMINDER_ERROR_MSG_TITLE");
            JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
        } catch (PwMinderException pwme) {
            mainWindow.setCursor(Cursor.getDefaultCursor());

            if (pwme.getCause() instanceof IOException) {
                String msg = MainWindowManagerStrings.getString("UPDATE_CHECKING_FOR_UPDATE_MSG_3");
                String title = MainWindowManagerStrings.getString("WARNING_MSG_TITLE");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
            } else {
                String msg = String.format(MainWindowManagerStrings.getString("UPDATE_CHECKING_FOR_UPDATE_MSG_2"), pwme.getCause().getLocalizedMessage());
                String title = MainWindowManagerStrings.getString("PWMINDER_ERROR_MSG_TITLE");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
            }
        }
    } // checkForUpdates

    final void showLog() {

        // display log
        LogDialog logDialog = new LogDialog(mainWindow);
        logDialog.setVisible(true);
    }

    /**
     * Shows the options dialog, then refreshes the selected tab's panel. If the look and feel was
     * changed, the user may exit now through exitApplication.
     */
    public final void showOptions() {

        OptionsDialog optionsDialog = new OptionsDialog(mainWindow, this);
        optionsDialog.setVisible(true);
        log.debug("Has Look and Feel Changed: {}", optionsDialog.lnfChanged);

        PasswordRecord currentRecord = getSelectedRecord();

        mainWindow.updateRecordDetailPanel(currentRecord, false);

        if (optionsDialog.lnfChanged) {
            int reply = JOptionPane.showConfirmDialog(mainWindow, OptionsDialogStrings.getString("LOOK_AND_FEEL_CHANGED_MESSAGE"), OptionsDialogStrings.getString("LOOK_AND_FEEL_CHANGED_MESSAGE_TITLE"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            if (reply == JOptionPane.YES_OPTION) {
                exitApplication();
            }

        }

    }

    /**
     * Called when the OS switches between dark and light; the theme name fills the message, and
     * Yes exits through exitApplication with its usual save prompt.
     */
    final void handleOsThemeChanged(boolean isDark) {

        log.debug("Inside handleOsThemeChanged()");

        String theme = isDark ? "Dark" : "Light";

        log.debug("Theme Changed to {}", theme);

        // display a message window asking the user to restart the app
        int reply = JOptionPane.showConfirmDialog(mainWindow, MainWindowManagerStrings.getString("OS_THEME_CHANGED_MESSAGE").formatted(theme), MainWindowManagerStrings.getString("OS_THEME_CHANGED_TITLE"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (reply == JOptionPane.YES_OPTION) {
            exitApplication();
        }
    } // handleOsThemeChanged


    final void openPasswordGenerator() {

        // open the Password Generator dialog
        log.debug("Open Password Generator");

        PasswordGeneratorDialog generatorDialog = new PasswordGeneratorDialog(mainWindow, false);
        generatorDialog.setVisible(true);

    }

    final void showImport() {

        ImportDialog importDialog = new ImportDialog(mainWindow, repository);
        importDialog.setVisible(true);

    } // showImport


    /**
     * Applies a new sort: marks the repository modified, rebuilds the tree with recordSorter,
     * leaves search mode and saves.
     */
    final void applySortAndRefresh() throws PwMinderException {
        repository.setModified(true);
        this.refreshRepositoryFlag();
        mainWindow.getRepositoryTree().rebuild(groupingEnabled, recordSorter);

        if (repository.isInSearchMode()) {
            resetSearchUi();
            repository.setInSearchMode(false);
        }

        this.saveRepositoryFile(false);
    } // applySortAndRefresh

    /**
     * Export needs a repository file, so it is refused with a warning until the repository has
     * been saved once.
     */
    final void showExport() {

        // do not deal with exports until repository file has been created
        if (repository.getFile() != null) {
            ExportDialog exportDialog = new ExportDialog(mainWindow, this);
            exportDialog.setVisible(true);
        } else {
            JOptionPane.showMessageDialog(mainWindow, MainWindowManagerStrings.getString("REPOSITORY_NOT_SAVED_MSG"),MainWindowManagerStrings.getString("REPOSITORY_NOT_SAVED_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
        }
    } // showExport

    final void showMessageDigest() {
        MessageDigestDialog messageDigestDialog = new MessageDigestDialog(mainWindow);
        messageDigestDialog.setVisible(true);
    } // showMessageDigest

    final void showEncryption() {

        log.debug("Inside handleEncryptionFunction()");

        EncryptionDialog encryptionDialog = new EncryptionDialog(mainWindow);
        encryptionDialog.setVisible(true);
    }

    final void showFileShredder() {

        log.debug("Inside handleFileShredderFunction()");

        FileShredderDialog shredderDialog = new FileShredderDialog(mainWindow);
        shredderDialog.setVisible(true);
    }

    /**
     * Clears the clipboard, confirms it, and unselects the clipboard toggle button.
     */
    final void clearClipboard() {

        log.debug("Inside handleClearClipboardFunction()");

        DesktopUtils.clearClipboard();
        JOptionPane.showConfirmDialog(mainWindow, MainWindowManagerStrings.getString("CLIPBOARD_CLEARED_MSG"), MainWindowManagerStrings.getString("CLIPBOARD_CLEARED_TITLE"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
        mainWindow.getClearClipboardButton().setSelected(false);
    }

    /**
     * Runs the Dropbox integration dialog, asking first when already integrated, then reads the
     * integration state again. If integrated and nothing is open, the Dropbox open controls are
     * enabled; if a Dropbox repository is open, refresh is enabled and the poller is started.
     */
    final void integrateDropbox() {

        boolean isIntegrated = false;

        if (DropboxHelper.isIntegrated()) {

            String msg = MainWindowManagerStrings.getString("DROPBOX_ALREADY_INTEGRATED_MSG");
            String title = MainWindowManagerStrings.getString("DROPBOX_ALREADY_INTEGRATED_TITLE");

            int reply = JOptionPane.showConfirmDialog(mainWindow, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            if (reply == JOptionPane.YES_OPTION) {
                DropboxIntegrationDialog dropboxIntegrationDialog = new DropboxIntegrationDialog(mainWindow);
                dropboxIntegrationDialog.setVisible(true);
            }
        } else {
            DropboxIntegrationDialog dropboxIntegrationDialog = new DropboxIntegrationDialog(mainWindow);
            dropboxIntegrationDialog.setVisible(true);
        }

        isIntegrated = DropboxHelper.isIntegrated();

        if (isIntegrated) {
            if (repository == null) {
                mainWindow.getOpenDropboxRepositoryMenuItem().setEnabled(true);
                mainWindow.getOpenDropboxRepositoryButton().setEnabled(true);
            } else {
                if (repository.isDropbox()) {
                    mainWindow.getRefreshRepositoryMenuItem().setEnabled(true);
                    mainWindow.getRefreshRepositoryButton().setEnabled(true);

                    // An existing poller is cancelled before a new one starts, so only one polls.
                    if (pollerTask == null) {
                        pollerTask = new DropboxPoller();
                        pollerTask.execute();
                    } else {
                        pollerTask.cancel(true);
                        pollerTask = new DropboxPoller();
                        pollerTask.execute();
                    }
                }
            }
        }
    } // integrateDropbox


    /**
     * Re-checks license state after the activation dialog. When already activated the user
     * confirms first, and No stops. Any dialog result except CANCEL recomputes the status with
     * checkActivationStatus and passes it to the window. The dialog is created with true here.
     */
    final void purchaseActivationCode(ActivationStatus activationStatus) {
        log.debug("Inside handlePurchaseActivationCode()");

        ActivationCodeDialog.DialogResult returnValue;

        boolean cont = true;

        if (activationStatus == ActivationStatus.ACTIVATED) {
            String msg = MainWindowManagerStrings.getString("APPLICATION_ALREADY_REGISTERED_MSG");
            String title = MainWindowManagerStrings.getString("APPLICATION_ALREADY_REGISTERED_MSG_TITLE");

            int reply = JOptionPane.showConfirmDialog(mainWindow, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            if (reply == JOptionPane.NO_OPTION) {
                cont = false;
            }
        }

        if (cont) {
            ActivationCodeDialog activationDialog = new ActivationCodeDialog(mainWindow, true);
            returnValue = activationDialog.showDialog();
            log.debug("Return Value: {}", returnValue);

            if (returnValue != ActivationCodeDialog.DialogResult.CANCEL) {
                activationStatus = checkActivationStatus();
                log.debug("New Activation Status: {}", activationStatus);
                mainWindow.setActivationStatus(activationStatus);
            }
        }
    }



    /**
     * Same as purchaseActivationCode, with the activation dialog created with false.
     */
    final void activateSoftware(ActivationStatus activationStatus) {
        log.debug("Inside handleActivateSoftware()");

        ActivationCodeDialog.DialogResult returnValue;

        boolean cont = true;

        if (activationStatus == ActivationStatus.ACTIVATED) {
            String msg = MainWindowManagerStrings.getString("APPLICATION_ALREADY_REGISTERED_MSG");
            String title = MainWindowManagerStrings.getString("APPLICATION_ALREADY_REGISTERED_MSG_TITLE");

            int reply = JOptionPane.showConfirmDialog(mainWindow, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            if (reply == JOptionPane.NO_OPTION) {
                cont = false;
            }
        }

        if (cont) {

            ActivationCodeDialog activationDialog = new ActivationCodeDialog(mainWindow, false);
            returnValue = activationDialog.showDialog();
            log.debug("Return Value: {}", returnValue);

            if (returnValue != ActivationCodeDialog.DialogResult.CANCEL) {
                activationStatus = checkActivationStatus();
                log.debug("New Activation Status: {}", activationStatus);
                mainWindow.setActivationStatus(activationStatus);
            }
        }
    } // activateSoftware

    /**
     * Shows the window, restores its saved state, then requests focus.
     */
    final void restoreWindow() {

        mainWindow.setVisible(true);

        mainWindow.restoreWindowState();

        mainWindow.requestFocus();

    } // restoreWindow

    /**
     * Exits after saving window state and settling the repository. With unsaved changes, Yes saves
     * and exits only if the save cleared the modified flag, otherwise stays open; No closes
     * without saving and exits; Cancel or closing the prompt stays open.
     */
    public final void exitApplication() {

        log.debug("Inside handleExitApplication");

        mainWindow.saveWindowState();

        if (repository != null) {
            log.debug("repository modified: {}", repository.isModified());
        }

        if (repository != null) {

            if (repository.isModified()) {

                int reponse = JOptionPane.showConfirmDialog(mainWindow, MainWindowManagerStrings.getString("REPOSITORY_MODIFIED_WARNING_MSG"), MainWindowManagerStrings.getString("REPOSITORY_MODIFIED_WARNING_MSG_TITLE"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (reponse == JOptionPane.YES_OPTION) {
                    saveRepositoryFile(false);
                    if (repository.isModified()) {
                        return;
                    }
                    // The Yes path exits here after waiting for the upload just started by the
                    // save.
                    closeRepository();
                    waitForUpload();
                    MainProgram.exitProgram(0);
                } else if (reponse == JOptionPane.NO_OPTION) {
                    closeRepository();
                } else {
                    return;
                }
            }
            else {
                // unlock file if all is well
                closeRepository();
            }
        }

        // Before exiting, the last Dropbox upload is waited for, so an upload in progress is not
        // cut off.
        waitForUpload();
        MainProgram.exitProgram(0);

    } // exitApplication

    /**
     * Blocks until the most recent DropboxUploader finishes; interruption or a failed upload is
     * only logged here. Earlier uploaders are not tracked.
     */
    private void waitForUpload() {
        if (uploaderTask != null) {
            try {
                uploaderTask.get();
            } catch (InterruptedException | ExecutionException e) {
                log.warn("Error while waiting for Dropbox upload to finish.", e);
            }
        }
    }


    /**
     * Saves the titles of all open tabs, which are record names, under this repository's file
     * path, for restoreRecordTabs on the next open.
     */
    private void storeOpenRecordTabs() {
        log.debug("Inside storeOpenRecordTabs");

        int tabCount = mainWindow.getRecordTabbedPane().getTabCount();

        ArrayList<String> recordTabsList = new ArrayList<>();

        for (int i = 0; i < tabCount; i++) {
            String tabName = mainWindow.getRecordTabbedPane().getTitleAt(i);
            recordTabsList.add(tabName);
        }

        RecordTabStore.INSTANCE.saveTabs(recordTabsList, repository.getFilePath());
    }

    /**
     * The title marks unsaved changes according to the repository's modified flag.
     */
    final void refreshRepositoryFlag() {
        mainWindow.updateTitle(repository.isModified());
    }

    // periodically checks Dropbox for a newer rev of the open repository
    class DropboxPoller extends SwingWorker {

        private Logger log = LogManager.getLogger(DropboxPoller.class);

        /**
         * True while the new-revision prompt is open; process checks it so a batch of results
         * arriving while the modal dialog is up does not open a second prompt.
         */
        private boolean messageDialogShown = false;

        /**
         * The enclosing controller, used to reach its repository, window and save and reload
         * methods.
         */
        private MainWindowController outer;

        DropboxPoller() {
            super();
            outer = MainWindowController.this;
        }

        /**
         * Loop of the background thread. Each pass reads the poll interval preference again, so a
         * change takes effect after the current sleep. With an interval set, it sleeps that many
         * minutes, compares revs and publishes the result; with NEVER it sleeps ONE_MINUTE's value
         * in minutes and checks again. cancel(true) interrupts the sleep, and the
         * InterruptedException ends the loop and the task.
         */
        private Void pollForUpdates() throws Exception {

            log.debug("Starting DropboxPoller background task");

            // set a default interval but this should only be reachable if there is an error reading the preferences
            DbxPollInterval pollInterval = AppPreferences.defaultDbxPollInterval;


            boolean isFound = false;
            while (!isDone()) {

                pollInterval = AppPreferences.getInstance().getDbxPollInterval();
                log.debug("Using poll interval of: {}", pollInterval.getValue());

                if (pollInterval != DbxPollInterval.NEVER) {

                    TimeUnit.MINUTES.sleep(pollInterval.getValue());
                    log.debug("Checking for Dropbox updates...");
                    isFound = checkForUpdate();
                    if (isFound) {
                        log.debug("Update found.");
                        // Both outcomes are published, so process runs after every check,
                        // including when the file is current.
                        publish(true);
                    } else {
                        log.debug("File up to date.");
                        publish(false);
                    }
                } else {
                    log.debug("Poller Interval set to never, so wait one minute, do nothing and then check interval again.");
                    // sleep for one minute, then re-check interval
                    TimeUnit.MINUTES.sleep(DbxPollInterval.ONE_MINUTE.getValue());
                }
            }

            return null;
        }

        /**
         * Runs on the event thread with the values published since the last call; several checks
         * may arrive in one batch, and only the latest value is used.
         */
        @Override
        protected void process(List chunks) {
            boolean isFound;

            log.debug("Inside process. chunks size: {}",chunks.size());

            isFound = ((Boolean) chunks.get(chunks.size() - 1)).booleanValue();

            // Nothing is done when the server is unreachable.
            boolean serverAvailable = DropboxHelper.isServerAvailable();

            if (serverAvailable) {

                // check if file is in sync. If not, prompt to upload
                boolean uploadedFlag = true;

                // As in openRepository, a false uploaded flag offers to save and upload again;
                // this runs on every batch, whether or not a newer rev was found.
                DropboxMetaFile metaFile = new DropboxMetaFile(outer.repository.getFile());
                try {
                    uploadedFlag = metaFile.isUploaded();

                    if (!uploadedFlag) {
                        // prompt user to upload now or later
                        log.debug("Repository has not been uploaded, so prompt to save first.");
                        String title = MainWindowManagerStrings.getString("DROPBOX_UN_UPLOADED_CHANGES_TITLE");
                        String msg = MainWindowManagerStrings.getString("DROPBOX_UN_UPLOADED_CHANGES_MSG");
                        int reply = JOptionPane.showConfirmDialog(outer.mainWindow, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

                        if (reply == JOptionPane.YES_OPTION) {
                            outer.saveRepositoryFile(false);
                        }
                    } else {
                        log.debug("Repository has already been uploaded, so good to go.");
                    }
                } catch (IOException ioe) {
                    log.warn("Error getting uploadedFlag from metaFile", ioe);
                }

                log.debug("messageDialogIsDisplayed: {}", Boolean.toString(messageDialogShown));

                if (isFound) {
                    if (!messageDialogShown) {

                        log.debug("Setting messageDialogIsDisplayed to true");
                        // Set before the modal prompt and cleared after it closes.
                        messageDialogShown = true;
                        String title = MainWindowManagerStrings.getString("DROPBOX_NEW_REV_FOUND_TITLE");
                        String msg = MainWindowManagerStrings.getString("DROPBOX_NEW_REV_FOUND_MSG");

                        log.debug("Displaying notification message!");
                        int reply = JOptionPane.showConfirmDialog(outer.mainWindow, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

                        log.debug("Setting messageDialogIsDisplayed to false");
                        messageDialogShown = false;

                        if (reply == JOptionPane.YES_OPTION) {
                            // updateFromDropbox closes the repository, which cancels this poller,
                            // and reopens it, which starts a new one.
                            outer.updateFromDropbox();
                        }
                    }
                }
            }

        } // process

        @Override
        protected void done() {
            super.done();
            log.debug("DropboxPoller background task ended.");
        }

        /**
         * Compares the meta file's rev with the server's, ignoring case, using the cached id or
         * else the cached path. An unreadable meta file leaves the local rev empty, so any server
         * rev counts as newer. Dropbox and I/O errors return false, treating the file as current.
         * Local a1 and server A1 compare equal.
         */
        private boolean checkForUpdate() {
            boolean updateIsAvailable = false;
            String localRev = "";
            DropboxMetaFile metaFile = new DropboxMetaFile(outer.repository.getFile());

            try {
                metaFile.loadFile();
                localRev = metaFile.getRev();
            } catch (Exception e) {
                log.warn("Error while checking local rev.", e);
            }

            try {
                DbxClientV2 dbxClient = DropboxHelper.getClient();
                String path = (metaFile.getId() != null && !metaFile.getId().isEmpty()) ? metaFile.getId() : metaFile.getPath();
                FileMetadata metadata = (FileMetadata) dbxClient.files().getMetadata(path);
                String dropboxRev = metadata.getRev();

                log.debug("localRev: {}, dropboxRev: {}", localRev, dropboxRev);
                updateIsAvailable = !dropboxRev.equalsIgnoreCase(localRev);

            } catch (DbxException dbe) {
                log.warn("Dropbox error while checking rev.  Assume file is up to date", dbe);
            } catch (IOException ioe) {
                log.warn("I/O error while checking rev.  Assume file is up to date", ioe);
            }

            return updateIsAvailable;
        }

        /**
         * Runs pollForUpdates on the worker thread; it returns only when the loop ends.
         */
        @Override
        protected Object doInBackground() throws Exception {

            return pollForUpdates();
        }
    } // DropboxPoller

    // uploads the repository file in a background thread
    class DropboxUploader extends SwingWorker {

        private Logger log = LogManager.getLogger(DropboxUploader.class);

        /**
         * Local file to upload; its meta file supplies the target path and rev.
         */
        private File repositoryFile;

        /**
         * Modified date read from the repository when the uploader is built on the calling thread,
         * so the background thread does not read the repository; it is sent as the client-modified
         * time.
         */
        private Date clientModifiedDate;

        private MainWindowController outer;

        protected DropboxUploader(File repositoryFile) {
            super();
            outer = MainWindowController.this;
            this.repositoryFile = repositoryFile;
            this.clientModifiedDate = outer.repository.getModifiedDate();
        }

        /**
         * Uploads the file to the cached Dropbox path. The uploaded flag is cleared before the
         * transfer and set again only after the new metadata is saved, so an upload that fails or
         * is cut short leaves the flag false for the open, refresh and poll checks to find.
         */
        @Override
        protected Object doInBackground() throws Exception {
            log.debug("inside doInBackground()");

            String rev = "";
            String path = "/";
            String id = null;
            Date clientModifiedDate = this.clientModifiedDate;
            DropboxMetaFile metaFile = new DropboxMetaFile(repositoryFile);
            try {
                metaFile.loadFile();
                rev = metaFile.getRev();
                path = metaFile.getPath();
                id = metaFile.getId();

                MainWindowController.log.debug("metadata value: rev: {}, path: {}, id: '{}'", rev, path, id);

                // reset the metadata.
                metaFile.setUploaded(false);
                log.debug("Setting uploaded flag to false");

            } catch (Exception e) {
                // A meta file that cannot be loaded is logged, and the upload still runs with
                // whatever rev, path and id were read before the failure.
                log.warn("Error loading meta properties.", e);
            }

            FileInputStream fis = null;
            log.debug("Uploading file: {}, with id: '{}' and with rev: {}", path, id, rev);

            try {

                DbxClientV2 dbxClient = DropboxHelper.getClient();

                fis = new FileInputStream(repositoryFile);

                WriteMode writeMode;

                // A rev of null or "0" means no server copy is known, so ADD is used; otherwise
                // update(rev) makes Dropbox apply the upload only over that revision.
                if (rev == null || rev.equalsIgnoreCase("0")) {
                    MainWindowController.log.debug("Rev is zero (or null), so assume file not on Dropbox, setting setting WriteMode to ADD");
                    writeMode = WriteMode.ADD;
                } else {
                    MainWindowController.log.debug("Rev is {}, so setting WriteMode to UPDATE", rev);
                    writeMode = WriteMode.update(rev);

                }

                // With autorename on, an upload that conflicts with the server copy is stored
                // under a new name instead of failing.
                FileMetadata uploadedFileMetadata = dbxClient.files().uploadBuilder(path).withClientModified(clientModifiedDate).withMode(writeMode).withAutorename(Boolean.TRUE).uploadAndFinish(fis);

                log.debug("{} finished upload, new rev: {}", uploadedFileMetadata.getPathDisplay(), uploadedFileMetadata.getRev());

                // Stores the new rev so later saves, refreshes and polls compare against the
                // uploaded revision.
                metaFile.saveMetadata(uploadedFileMetadata);
                metaFile.setUploaded(true);
                log.debug("Setting uploaded flag to true");

            } catch (DbxException | IOException e) {
                // Rethrown so done() receives it through get() as an ExecutionException.
                throw e;
            } finally {
                // The input stream is closed whether or not the upload succeeded.
                IOUtils.closeQuietly(fis);
            }

            return null;
        }

        private void uploadRepository() throws DbxException, IOException {

            String rev = "";
            String path = "/";
            String id = null;
            Date clientModifiedDate = outer.repository.getModifiedDate();
            DropboxMetaFile metaFile = new DropboxMetaFile(repositoryFile);
            try {
                metaFile.loadFile();
                rev = metaFile.getRev();
                path = metaFile.getPath();
                id = metaFile.getId();

                MainWindowController.log.debug("metadata value: rev: {}, path: {}, id: '{}'", rev, path, id);

                // reset the metadata.
                metaFile.setUploaded(false);
                log.debug("Setting uploaded flag to false");

            } catch (Exception e) {
                log.warn("Error loading meta properties.", e);
            }

            FileInputStream fis = null;
            log.debug("Uploading file: {}, with id: '{}' and with rev: {}", path, id, rev);

            try {

                DbxClientV2 dbxClient = DropboxHelper.getClient();

                fis = new FileInputStream(repositoryFile);

                WriteMode writeMode;

                if (rev == null || rev.equalsIgnoreCase("0")) {
                    MainWindowController.log.debug("Rev is zero (or null), so assume file not on Dropbox, setting setting WriteMode to ADD");
                    writeMode = WriteMode.ADD;
                } else {
                    MainWindowController.log.debug("Rev is {}, so setting WriteMode to UPDATE", rev);
                    writeMode = WriteMode.update(rev);

                }

                FileMetadata uploadedFileMetadata = dbxClient.files().uploadBuilder(path).withClientModified(clientModifiedDate).withMode(writeMode).withAutorename(Boolean.TRUE).uploadAndFinish(fis);

                log.debug("{} finished upload, new rev: {}", uploadedFileMetadata.getPathDisplay(), uploadedFileMetadata.getRev());

                metaFile.saveMetadata(uploadedFileMetadata);
                metaFile.setUploaded(true);
                log.debug("Setting uploaded flag to true");

            } catch (DbxException | IOException e) {
                throw e;
            } finally {
                IOUtils.closeQuietly(fis);
            }
        }

        /**
         * Runs on the event thread after the upload; get() rethrows a background failure wrapped
         * in ExecutionException.
         */
        @Override
        protected void done() {

            log.debug("inside done()");

            try {
                get();
                log.debug("Repository file uploaded successfully.");

            } catch (InterruptedException ie) {
                log.warn("Error while uploading file to Dropbox", ie);
            } catch (ExecutionException ee) {
                log.warn("Error while uploading file to Dropbox", ee);
                Throwable cause = ee.getCause();

                // The cause picks the message: an IOException shows its message, Dropbox
                // exceptions are handled as in saveRepositoryFile, and anything else shows the
                // wrapper's message.
                if (cause != null && cause instanceof IOException) {
                    String msg = MainWindowManagerStrings.getString("ERROR_SAVING_REPOSITORY_MSG") + cause.getMessage();
                    String title = MainWindowManagerStrings.getString("ERROR_MSG_TITLE");
                    JOptionPane.showMessageDialog(outer.mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);

                } else if (cause != null && cause instanceof DbxException) {
                    DbxException dbe = (DbxException) cause;

                    // An invalid access token also reopens the integration dialog so the user can
                    // authorise again before the next save.
                    if (dbe instanceof InvalidAccessTokenException) {
                        String title = MainWindowManagerStrings.getString("DROPBOX_ERROR_MSG_TITLE");
                        String msg = MainWindowManagerStrings.getString("DROPBOX_ERROR_INVALID_ACCESS_TOKEN_SAVE");

                        JOptionPane.showMessageDialog(outer.mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);

                        DropboxIntegrationDialog dropboxIntegrationDialog = new DropboxIntegrationDialog(outer.mainWindow);
                        dropboxIntegrationDialog.setVisible(true);
                    } else if (dbe instanceof RetryException) {
                        String title = MainWindowManagerStrings.getString("DROPBOX_ERROR_MSG_TITLE");
                        String msg = MainWindowManagerStrings.getString("DROPBOX_ERROR_INVALID_RETRY_LATER_SAVE");
                        JOptionPane.showMessageDialog(outer.mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);
                    } else {
                        String title = MainWindowManagerStrings.getString("DROPBOX_ERROR_MSG_TITLE");
                        String msg = String.format(MainWindowManagerStrings.getString("DROPBOX_ERROR_SAVE"), dbe.getLocalizedMessage());
                        JOptionPane.showMessageDialog(outer.mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
                    }
                } else {

                    String msg = MainWindowManagerStrings.getString("ERROR_SAVING_REPOSITORY_MSG") + ee.getMessage();
                    String title = MainWindowManagerStrings.getString("ERROR_MSG_TITLE");
                    JOptionPane.showMessageDialog(outer.mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    } // DropboxUploader
}
