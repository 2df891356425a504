/*
 * Dispatches menu-bar and popup-menu clicks from the main window to the action each one stands
 * for. The single actionPerformed method casts the event source to a JMenuItem. It then compares
 * the item against the getters of the shared MainWindow in a fixed chain, and the first match
 * decides what happens. Most branches hand the work to the window's controller. A few branches
 * open dialogs, clear the Dropbox cache, check for updates or extract the user guide themselves.
 * Recent-file and recent-record entries are recognised by their component names rather than by a
 * getter, and an item that matches nothing is only logged.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.MruRecords;
import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.UpdateChecker;
import ca.solleria.pwMinder.dropbox.DropboxHelper;
import ca.solleria.pwMinder.repository.Repository;
import ca.solleria.pwMinder.resources.MainWindowManagerStrings;
import ca.solleria.pwMinder.resources.MainWindowStrings;

import com.dropbox.core.v2.files.FileMetadata;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.prefs.BackingStoreException;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Listener class for MainWindow menu items.
 */
class MainMenuListener implements ActionListener {

    /**
     * Logger for this listener. Several branches log through the controller's logger instead, so
     * messages from one click can appear under either logger name.
     */
    private static Logger log = LogManager.getLogger(MainMenuListener.class);
    /**
     * Window whose item getters identify the clicked item and whose controller, repository tree
     * and tabbed pane carry out the work. It is set once in the constructor and read on every
     * click.
     */
    private MainWindow mainWindow;

    /**
     * Binds the listener to one window. The branch is chosen per event, so the same instance can
     * be attached to any number of items.
     */
    MainMenuListener(MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    /**
     * Chooses one branch per click by testing items in the order below, and the first match wins.
     * Menu-bar items and their popup twins share a branch, so both behave the same. Branches that
     * show dialogs run them from inside this call.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        JMenuItem menuItem;

        // A source that is not a JMenuItem is logged together with the cast exception, and the
        // click is dropped.
        try {
            menuItem = (JMenuItem) ae.getSource();
            log.debug("{} pressed.", menuItem.getName());
        } catch (ClassCastException cce) {
            log.warn("Object clicked is not a JMenuItem.", cce);
            return;
        }

        // The welcome entry reopens the start-up choice dialog and forwards the result to the
        // controller. CANCEL is only logged, and any other value falls through with nothing done.
        if (menuItem.equals(mainWindow.getWelcomeScreenMenuItem())) {
            MainWindowController controller = mainWindow.controller;
            try {
                RepositoryChoiceDialog choiceDialog = new RepositoryChoiceDialog(controller.mainWindow);

                RepositoryChoiceDialog.RepositoryChoice choice = choiceDialog.showDialog();

                if (choice == RepositoryChoiceDialog.RepositoryChoice.NEW) {
                    controller.createRepository();
                } else if (choice == RepositoryChoiceDialog.RepositoryChoice.OPEN) {
                    controller.openLocalRepository();
                } else if (choice == RepositoryChoiceDialog.RepositoryChoice.OPEN_DROPBOX) {
                    controller.openDropboxRepository();
                } else if (choice == RepositoryChoiceDialog.RepositoryChoice.INTEGRATE) {
                    controller.integrateDropbox();
                } else {
                    if (choice == RepositoryChoiceDialog.RepositoryChoice.CANCEL) {
                        MainWindowController.log.debug("Welcome Dialog was cancelled.");
                    }
                }
            } catch (PwMinderException exception) {
                // A PwMinderException from any of the four controller calls ends up here. It is
                // logged under the create-repository message whichever choice raised it, and no
                // dialog is shown.
                MainWindowController.log.error("Error occurred while creating a new repository.", exception);
            }
        } else if (menuItem.equals(mainWindow.getNewRepositoryMenuItem())) {
            try {
                mainWindow.controller.createRepository();
            } catch (PwMinderException exception) {
                log.error("Error occurred while creating a new repository.", exception);
            }
        } else if (menuItem.equals(mainWindow.getOpenRepositoryMenuItem())) {
            mainWindow.controller.openLocalRepository();
        } else if (menuItem.equals(mainWindow.getOpenDropboxRepositoryMenuItem())) {
            mainWindow.controller.openDropboxRepository();
        } else if (menuItem.getName().matches("mruFilesMenuItem\\d+")) {
            log.debug("Clicked menu item: {}", menuItem.getName());
            log.debug("Filename to open: {}", menuItem.getToolTipText());

            File file = new File(menuItem.getToolTipText());

            // A missing file stays in the recent list. The user only gets an information dialog
            // that shows its absolute path.
            if (file.exists()) {
                File fileDir = file.getParentFile();
                File dropboxDir = DropboxHelper.getCacheFolder();

                // A file counts as Dropbox only when its parent directory equals the cache folder
                // itself. For example, a file directly inside the cache folder takes the Dropbox
                // route. A file in a subfolder of the cache, or in any other folder, is opened as
                // LOCAL.
                if (!dropboxDir.equals(fileDir)) {
                    log.debug("File is a local file.");
                    mainWindow.controller.openRepository(file, Repository.StorageType.LOCAL);
                } else {
                    log.debug("File is a DropBox file.");
                    // Before a cached file is opened, it is refreshed. The branch fetches its
                    // metadata, downloads the file over the local copy, and opens the repository
                    // only when the download reports success. Null metadata stops the branch with
                    // a log warning and no dialog.
                    FileMetadata dbxFileMetadata = mainWindow.fetchDropboxMetadata(file);

                    if (dbxFileMetadata != null) {
                        boolean downloaded = mainWindow.controller.downloadDropboxFile(dbxFileMetadata, file);

                        if (downloaded) {
                            mainWindow.controller.openRepository(file, Repository.StorageType.DROPBOX);
                        }
                    } else {
                        log.warn("Could not get DropBox Metadata for {}", file.getName());
                    }
                }
            } else {
                // file doesn't exist. Inform the user.
                String msg = String.format(MainWindowStrings.getString("MRU_FILE_MISSING_MSG"), file.getAbsolutePath());
                String title = MainWindowStrings.getString("MRU_FILE_MISSING_TITLE");
                JOptionPane.showMessageDialog(mainWindow, msg, title, JOptionPane.INFORMATION_MESSAGE);
            }
        } else if (menuItem.equals(mainWindow.getModifyRepositoryMenuItem()) ||
                menuItem.equals(mainWindow.getModifyRepositoryPopupMenuItem())) {
            try {
                if (false) {
                    throw (PwMinderException) null;
                }
                // Shows the repository dialog in MODIFY mode. The controller's window and the
                // controller itself are passed in.
                MainWindowController controller = mainWindow.controller;
                RepositoryDialog dialog =
                        new RepositoryDialog(RepositoryDialog.DialogMode.MODIFY, controller.mainWindow,
                                controller);
                dialog.setVisible(true);
            } catch (PwMinderException exception) {
                log.error("Error occurred while creating a new repository.", exception);
            }
        } else if (menuItem.equals(mainWindow.getRefreshRepositoryMenuItem())) {
            // Reloads the open repository through the controller.
            mainWindow.controller.refreshRepository();
        } else if (menuItem.equals(mainWindow.getClearDropboxCacheMenuItem())) {

            MainWindowController controller = mainWindow.controller;
            String msg = MainWindowManagerStrings.getString("DROPBOX_CLEAR_CACHE_CONFIRMATION_MSG");
            String title = MainWindowManagerStrings.getString("DROPBOX_CLEAR_CACHE_CONFIRMATION_TITLE");

            // Asks before deleting anything. Answering No or closing the dialog leaves the cache
            // untouched.
            int response = JOptionPane.showConfirmDialog(controller.mainWindow, msg, title,
                    JOptionPane.YES_NO_OPTION);

            // In JOptionPane, OK_OPTION and YES_OPTION share the value 0, so a Yes answer passes
            // this test.
            if (response == JOptionPane.OK_OPTION) {

                // While a cached repository is open (its lock file is there), the cache is kept and
                // the user gets a warning instead.
                if (DropboxHelper.isCacheClearable()) {
                    File directory = DropboxHelper.getCacheFolder();

                    try {
                        // cleanDirectory removes the folder's contents but keeps the folder, so
                        // later calls to getCacheFolder still point at an existing directory. The
                        // recent-files menu is rebuilt because its Dropbox entries now name
                        // deleted files. If deletion fails, the rebuild is skipped and an error
                        // dialog is shown.
                        FileUtils.cleanDirectory(directory);
                        controller.refreshRecentFilesMenu();
                    } catch (IOException e) {
                        MainWindowController.log.warn("Error deleting Dropbox cache.", e);

                        msg = MainWindowManagerStrings.getString("DROPBOX_CLEAR_CACHE_ERROR_MSG");
                        title = MainWindowManagerStrings.getString("ERROR_MSG_TITLE");
                        JOptionPane.showMessageDialog(controller.mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    // Reached while isCacheClearable is false. Nothing is deleted, and only a
                    // warning is shown.
                    msg = MainWindowManagerStrings.getString("DROPBOX_CANT_DELETE_CACHE_MSG");
                    title = MainWindowManagerStrings.getString("WARNING_MSG_TITLE");
                    JOptionPane.showMessageDialog(controller.mainWindow, msg, title, JOptionPane.WARNING_MESSAGE);
                }
            }
        } else if (menuItem.equals(mainWindow.getCloseRepositoryMenuItem())) {
            // Closing goes through the controller's confirmation step rather than closing
            // directly.
            mainWindow.controller.confirmCloseRepository();
        } else if (menuItem.equals(mainWindow.getSaveAsRepositoryMenuItem())) {
            mainWindow.controller.saveRepositoryFile(true);
        } else if (menuItem.equals(mainWindow.getExpandAllNodesPopupMenuItem())) {
            // Tree expand and collapse act on the view only and do not touch the repository.
            mainWindow.getRepositoryTree().expandAll();
        } else if (menuItem.equals(mainWindow.getCollapseAllNodesPopupMenuItem())) {
            mainWindow.getRepositoryTree().collapseAll();
        } else if (menuItem.getName().matches("mruRecordsMenuItem\\d+")) {
            // Recent-record items are named mruRecordsMenuItem plus digits. Their visible text is
            // the value passed to openRecentRecord, so the label doubles as the lookup value.
            log.debug("Click on MRU Record: {}", menuItem.getText());
            mainWindow.controller.openRecentRecord(menuItem.getText());
        } else if (menuItem.getName().equals(
                MainWindowManagerStrings.getString("MRU_RECORDS_MENU_CLEAR"))) {
            // The clear entry is recognised by a name equal to the localized
            // MRU_RECORDS_MENU_CLEAR string, so the item must be named from the same resource. It
            // wipes the recent records stored under the open repository's file path, which
            // requires a repository to be open, and then rebuilds that menu.
            log.debug("Clicked on clear MRU Records");
            MainWindowController controller = mainWindow.controller;
            MruRecords.INSTANCE.clearRecords(controller.repository.getFilePath());
            controller.refreshRecentRecordsMenu();
        } else if (menuItem.equals(mainWindow.getOpenRecordDetailsPopupMenuItem())) {
            mainWindow.controller.openSelectedRecord();
        } else if (menuItem.equals(mainWindow.getAddRecordMenuItem()) ||
                menuItem.equals(mainWindow.getAddRecordPopupMenuItem())) {
            mainWindow.controller.addRecord();
        } else if (menuItem.equals(mainWindow.getModifyRecordMenuItem()) ||
                menuItem.equals(mainWindow.getModifyRecordPopupMenuItem())) {

            // first check to see if the tab is open already.
            int index = mainWindow.getRecordTabbedPane().indexOfTab(
                    mainWindow.getRepositoryTree().getSelectedRecord().getName());

            // Tabs are found by title alone, so the selected record's name serves as the key. An
            // existing tab is simply brought to the front. Otherwise a new detail panel is built,
            // filled with the record, added with the lock icon and selected.
            if (index == -1) {
                // means that the tab title does not match any existing tabs and
                // thus the tab is not already open.
                RecordDetailPanel recordDetailsPanel =
                        new RecordDetailPanel(mainWindow, mainWindow.controller,
                                mainWindow.getRepositoryTree().getSelectedRecord());

                recordDetailsPanel.updateRecord(mainWindow.getRepositoryTree().getSelectedRecord(), false);

                mainWindow.getRecordTabbedPane().addTab(
                        mainWindow.getRepositoryTree().getSelectedRecord().getName(), Icons.getLockIcon(),
                        recordDetailsPanel);

                mainWindow.getRecordTabbedPane().setSelectedComponent(recordDetailsPanel);
            } else {
                mainWindow.getRecordTabbedPane().setSelectedIndex(index);
            }

            // Called after the tab has been found or created, on both paths.
            mainWindow.controller.modifyRecord(mainWindow.getRepositoryTree().getSelectedRecord());
        } else if (menuItem.equals(mainWindow.getDeleteRecordMenuItem()) ||
                menuItem.equals(mainWindow.getDeleteRecordPopupMenuItem())) {
            // This branch and the favourites branches below act on whatever record the tree has
            // selected at click time.
            mainWindow.controller.deleteRecord(mainWindow.getRepositoryTree().getSelectedRecord());
        } else if (menuItem.equals(mainWindow.getAddToFavouritesMenuItem()) ||
                menuItem.equals(mainWindow.getAddToFavouritesPopupMenuItem())) {
            mainWindow.controller.addRecordToFavourites(mainWindow.getRepositoryTree().getSelectedRecord());
        } else if (menuItem.equals(mainWindow.getRemoveFromFavouritesMenuItem()) ||
                menuItem.equals(mainWindow.getRemoveFromFavouritesPopupMenuItem())) {
            mainWindow.controller.removeRecordFromFavourites(mainWindow.getRepositoryTree().getSelectedRecord());
        } else if (menuItem.equals(mainWindow.getSearchMenuItem())) {
            // The search menu item and the search popup item at the end of the chain both call
            // handleSearchToggle.
            mainWindow.controller.handleSearchToggle();
        } else if (menuItem.equals(mainWindow.getAddCategoryMenuItem()) ||
                menuItem.equals(mainWindow.getAddCategoryPopupMenuItem())) {
            mainWindow.controller.addCategory();
        } else if (menuItem.equals(mainWindow.getManageCategoriesMenuItem())) {
            mainWindow.controller.manageCategories();
        } else if (menuItem.equals(mainWindow.getModifyCategoryPopupMenuItem())) {
            MainWindowController controller = mainWindow.controller;
            // Opens the category dialog in MODIFY mode. It receives the open repository, the
            // tree's selected category and the controller.
            AddModifyCategoryDialog dialog = new AddModifyCategoryDialog(mainWindow, AddModifyCategoryDialog.Mode.MODIFY, controller.repository, mainWindow.getRepositoryTree().getSelectedCategory(), mainWindow.controller);
            dialog.setVisible(true);
        } else if (menuItem.equals(mainWindow.getDeleteCategoryPopupMenuItem())) {
            // The window is passed along with the selected category. The controller uses it when
            // it needs a parent component.
            mainWindow.controller.deleteCategory(mainWindow.getRepositoryTree().getSelectedCategory(), mainWindow);
        } else if (menuItem.equals(mainWindow.getCopyLoginPopupMenuItem())) {
            MainWindowController controller = mainWindow.controller;
            // The copy branches hand the selected record to the controller, which does the
            // clipboard work.
            controller.copyLoginToClipboard(mainWindow.getRepositoryTree().getSelectedRecord());
        } else if (menuItem.equals(mainWindow.getCopyPasswordPopupMenuItem())) {
            mainWindow.controller.copyPasswordToClipboard(mainWindow.getRepositoryTree().getSelectedRecord());
        } else if (menuItem.equals(mainWindow.getOptionsMenuItem())) {
            mainWindow.controller.showOptions();
        } else if (menuItem.equals(mainWindow.getPasswordGeneratorMenuItem())) {
            MainWindowController controller = mainWindow.controller;
            MainWindowController.log.debug("Open Password Generator");
            // The generator dialog is created with false as its second argument. This branch reads
            // nothing back from it.
            PasswordGeneratorDialog dialog = new PasswordGeneratorDialog(controller.mainWindow, false);
            dialog.setVisible(true);
        } else if (menuItem.equals(mainWindow.getImportMenuItem())) {
            mainWindow.controller.showImport();
        } else if (menuItem.equals(mainWindow.getExportMenuItem())) {
            mainWindow.controller.showExport();
        } else if (menuItem.equals(mainWindow.getMessageDigestMenuItem())) {
            MainWindowController controller = mainWindow.controller;
            // The digest, encryption and file-shredder dialogs are standalone tools. They are
            // opened on the controller's window, and no result is read back.
            MessageDigestDialog messageDigestDialog = new MessageDigestDialog(controller.mainWindow);
            messageDigestDialog.setVisible(true);
        } else if (menuItem.equals(mainWindow.getEncryptionMenuItem())) {
            MainWindowController controller = mainWindow.controller;
            MainWindowController.log.debug("Inside handleEncryptionFunction()");
            EncryptionDialog dialog = new EncryptionDialog(controller.mainWindow);
            dialog.setVisible(true);
        } else if (menuItem.equals(mainWindow.getFileShredderMenuItem())) {
            MainWindowController controller = mainWindow.controller;
            MainWindowController.log.debug("Inside handleFileShredderFunction()");
            FileShredderDialog dialog = new FileShredderDialog(controller.mainWindow);
            dialog.setVisible(true);
        } else if (menuItem.equals(mainWindow.getClearClipboardMenuItem())) {
            mainWindow.controller.clearClipboard();
        } else if (menuItem.equals(mainWindow.getDropboxIntegrationMenuItem())) {
            mainWindow.controller.integrateDropbox();
        } else if (menuItem.equals(mainWindow.getPurchaseActivationCodeMenuItem())) {
            // Both activation branches pass the window's current activationStatus field to the
            // controller.
            mainWindow.controller.purchaseActivationCode(mainWindow.activationStatus);
        } else if (menuItem.equals(mainWindow.getActivateSoftwareMenuItem())) {
            mainWindow.controller.activateSoftware(mainWindow.activationStatus);
        } else if (menuItem.equals(mainWindow.getAboutMenuItem())) {
            mainWindow.controller.showAbout();
        } else if (menuItem.equals(mainWindow.getSupportMenuItem())) {
            mainWindow.controller.contactSupport();
        } else if (menuItem.equals(mainWindow.getCheckForUpdatesMenuItem())) {
            MainWindowController controller = mainWindow.controller;

            // A new checker is created on every click, so no update result is kept between clicks.
            UpdateChecker updateChecker = new UpdateChecker();

            try {
                // The wait cursor is shown during checkForUpdates. The normal path and both catch
                // blocks restore the default cursor.
                controller.mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                updateChecker.checkForUpdates();

                controller.mainWindow.setCursor(Cursor.getDefaultCursor());

                if (!updateChecker.isUpdateAvailable()) {
                    // no updates available for this release
                    String msg = MainWindowManagerStrings.getString("NO_UPDATES_MSG");
                    String title = MainWindowManagerStrings.getString("NO_UPDATES_MSG_TITLE");

                    JOptionPane.showMessageDialog(controller.mainWindow, msg, title,
                            JOptionPane.INFORMATION_MESSAGE);
                } else {
                    // Updates available.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        AppPreferences.getInstance();

                        format = AppPreferences.buildDateFormatter(AppPreferences.getInstance().getDateFormatName());
                    } catch (BackingStoreException e) {
                        MainWindowController.log.error("Error getting date format from backing store.", e);
                    }

                    String dateStr = format.format(updateChecker.getUpdateDate());

                    String msg = MainWindowManagerStrings.getString("NEW_VERSION_AVAILABLE_MSG");
                    String title = MainWindowManagerStrings.getString("UPDATE_AVAILABLE_MSG_TITLE");

                    // The message template is filled with the version, the formatted date and the
                    // description, in that order. The user is then asked whether to open the
                    // update page.
                    int result = JOptionPane.showConfirmDialog(controller.mainWindow,
                            String.format(msg, updateChecker.getUpdateVersion(), dateStr,
                                    updateChecker.getUpdateDescription()), title, JOptionPane.YES_NO_OPTION,
                            JOptionPane.INFORMATION_MESSAGE);

                    if (result == JOptionPane.OK_OPTION) {
                        // desktop is null when Desktop is unsupported. The condition below
                        // re-tests support before calling isSupported, so browse runs only when
                        // both checks pass.
                        Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;

                        if (Desktop.isDesktopSupported() && desktop.isSupported(Desktop.Action.BROWSE)) {
                            try {
                                // A malformed update URL is logged as an invalid URI, and any
                                // other failure is logged as a browser error. Neither case shows a
                                // dialog.
                                desktop.browse(new URI(updateChecker.getUpdateUrl()));
                            } catch (URISyntaxException e) {
                                log.getClass();
                                MainWindowController.log.error("Invalid http URI: {}", updateChecker.getUpdateUrl(), e);
                            } catch (Exception e) {
                                //catch any other exception that may occur
                                MainWindowController.log.error("Error opening browser client", e);
                            }
                        } else {
                            MainWindowController.log.error("Desktop browse is not supported.");
                        }
                    }
                }
            } catch (NumberFormatException e) {
                // A NumberFormatException from the check is treated as an unreadable date in the
                // update data. The cursor is reset and a generic error dialog is shown.
                controller.mainWindow.setCursor(Cursor.getDefaultCursor());
                MainWindowController.log.error("Error parsing date string", e);

                String msg = MainWindowManagerStrings.getString("UPDATE_CHECKING_FOR_UPDATE_MSG_1");
                String title = MainWindowManagerStrings.getString("PWMINDER_ERROR_MSG_TITLE");

                JOptionPane.showMessageDialog(controller.mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
            } catch (PwMinderException exception) {
                controller.mainWindow.setCursor(Cursor.getDefaultCursor());

                // For a PwMinderException, the cause decides the message. An IOException cause
                // gets a fixed message under a warning title. Any other cause has its localized
                // message inserted into the error text.
                if (exception.getCause() instanceof IOException) {
                    String msg = MainWindowManagerStrings.getString("UPDATE_CHECKING_FOR_UPDATE_MSG_3");
                    String title = MainWindowManagerStrings.getString("WARNING_MSG_TITLE");

                    JOptionPane.showMessageDialog(controller.mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
                } else {
                    String msg = String.format(MainWindowManagerStrings.getString("UPDATE_CHECKING_FOR_UPDATE_MSG_2"), exception.getCause().getLocalizedMessage());
                    String title = MainWindowManagerStrings.getString("PWMINDER_ERROR_MSG_TITLE");

                    JOptionPane.showMessageDialog(controller.mainWindow, msg, title, JOptionPane.ERROR_MESSAGE);
                }
            }
        } else if (menuItem.equals(mainWindow.getViewLogFileMenuItem())) {
            MainWindowController controller = mainWindow.controller;

            // The log viewer is opened on the controller's window and needs no repository.
            LogDialog logDialog = new LogDialog(controller.mainWindow);
            logDialog.setVisible(true);
        } else if (menuItem.equals(mainWindow.getRepositoryInfoMenuItem()) ||
                menuItem.equals(mainWindow.getRepositoryInfoPopupMenuItem())) {
            MainWindowController controller = mainWindow.controller;

            // The repository info dialog reads the controller's current repository. The menu and
            // popup items share this branch.
            RepositoryInfoDialog repositoryInfoDialog = new RepositoryInfoDialog(controller.mainWindow, controller.repository);
            repositoryInfoDialog.setVisible(true);
        } else if (menuItem.equals(mainWindow.getUserGuideMenuItem())) {
            MainWindowController controller = mainWindow.controller;
            // The guide ships as the /UserGuide.pdf resource. It is copied to a temporary file
            // marked for deletion when the JVM exits, then opened with the system's associated
            // application.
            InputStream inputStream = controller.getClass().getResourceAsStream("/UserGuide.pdf");
            FileOutputStream out = null;

            try {
                File tempFile = File.createTempFile("UserGuide", ".pdf");
                tempFile.deleteOnExit();
                out = new FileOutputStream(tempFile);
                IOUtils.copy(inputStream, out);
                // Both streams are closed before the file is opened, so the viewer gets a complete
                // file. The catch closes them again quietly in case the failure happened part way.
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(out);

                Desktop.getDesktop().open(tempFile);
            } catch (Exception e) {
                // Any exception, from creating the temporary file to opening the viewer, produces
                // this warning and a log entry.
                JOptionPane.showMessageDialog(controller.mainWindow,
                        MainWindowManagerStrings.getString("USER_GUIDE_ERROR_MSG"),
                        MainWindowManagerStrings.getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
                MainWindowController.log.error("Error opening User Guide.", e);
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(out);
            }
        } else if (menuItem.equals(mainWindow.getExitMenuItem())) {
            // Shutdown goes through the controller, which decides what happens to an open
            // repository.
            mainWindow.controller.exitApplication();
        } else if (menuItem.equals(mainWindow.getSearchPopupMenuItem())) {
            mainWindow.controller.handleSearchToggle();
        } else {
            // Reached when no getter matched and neither name pattern applied. A new menu item
            // needs its own branch above, or a click on it only produces this warning.
            log.warn("Could not match menu item.");
        }
    }
}
