/*
 * Builds and runs the main window of a password manager, with a menu bar, a toolbar, and a split
 * pane that shows a repository tree on the left and tabs of record details on the right. Almost
 * every Swing component is created lazily by its own getter the first time it is asked for, and
 * the same instance is returned after that. Most user actions go from menu items to the shared
 * MainMenuListener, from toolbar buttons to the ToolbarListener, or from tree listeners straight
 * to the MainWindowController that the constructor creates. The order of calls matters: construct
 * the window, then call initAndShow to build, enable and show the components, then call
 * attemptOpenFileAtStartup to pick a repository to open. The activation status is read from the
 * controller during startup and controls which actions are enabled and what the title shows, and
 * fetchDropboxMetadata handles the Dropbox lookups and error prompts for repositories held in the
 * Dropbox cache folder.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.AppInfo;
import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.DialogSizes;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.LookAndFeelType;
import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.dropbox.DropboxHelper;
import ca.solleria.pwMinder.dropbox.DropboxMetaFile;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.repository.Repository;
import ca.solleria.pwMinder.resources.MainWindowManagerStrings;
import ca.solleria.pwMinder.resources.MainWindowStrings;
import ca.solleria.pwMinder.digest.view.RecordTree;
import ca.solleria.pwMinder.digest.view.SystemFileView;

import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.RetryException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DeletedMetadata;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.GetMetadataError;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.Metadata;
import com.jidesoft.swing.JideTabbedPane;
import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.swing.TreeSearchable;
import com.jthemedetecor.OsThemeDetector;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.prefs.BackingStoreException;

import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The class is final, so it cannot be subclassed. Its component fields stay null until their
 * getters run, so other code should call the getters and not read the fields directly. A getter
 * that fails partway leaves its field set to a half-built component, and that component is
 * returned from then on.
 */
public final class MainWindow extends JFrame
{
    /**
     * The logger is package-visible and static, so the anonymous listeners created below, and
     * other classes in this package, all log through this one logger.
     */
    final static Logger LOG = LogManager.getLogger(MainWindow.class);
    private static long serialVersionUID = 7134749139190776968L;

    // Controller handling the actions of this window
    MainWindowController controller = null;
    /**
     * Holds the repository panel on the left and the record tabs on the right. It starts hidden in
     * setInitialEnabledState, and its divider position is saved to preferences and restored from
     * them.
     */
    private JSplitPane mainSplitPane = null;

    // Manage Categories button
    private JButton manageCategoriesIconButton;

    // Manage Categories menu item
    private JMenuItem manageCategoriesMenuItem;

    // Add Category button
    private JButton addCategoryIconButton;

    // Add Category menu item
    private JMenuItem addCategoryMenuItem;

    // Categories Menu
    private JMenu categoriesMenu;

    // Components for menu
    private JMenuBar mainMenuBar = null;

    /**
     * Fields of the File menu, each filled in by the getter with the matching name. The Exit item
     * is only created and added when the system is not macOS.
     */
    private JMenu fileMenu = null;
    private JMenuItem welcomeScreenMenuItem;
    private JMenuItem newRepositoryMenuItem = null;
    private JMenuItem openRepositoryMenuItem = null;
    private JMenuItem openDropboxRepositoryMenuItem = null;
    private JMenuItem refreshRepositoryMenuItem = null;
    /**
     * This submenu is refreshed through the controller when it is first created and again each
     * time the mouse enters it.
     */
    private JMenu recentRepositoriesMenu = null;
    private JMenuItem modifyRepositoryMenuItem = null;
    private JMenuItem saveAsRepositoryMenuItem = null;
    private JMenuItem closeRepositoryMenuItem = null;
    private JMenuItem exitMenuItem = null;

    // Components for Record Menu
    private JMenu recordMenu = null;
    /**
     * The Record menu and the recent-records submenu start disabled, and they are hidden on macOS.
     * This class never adds entries to the recent-records submenu.
     */
    private JMenu recentRecordsMenu = null;
    private JMenuItem addRecordMenuItem = null;
    private JMenuItem modifyRecordMenuItem = null;
    private JMenuItem deleteRecordMenuItem = null;
    private JMenuItem addToFavouritesMenuItem = null;
    private JMenuItem removeFromFavouritesMenuItem = null;
    private JMenuItem searchMenuItem;

    // Components for Tools Menu
    private JMenu toolsMenu = null;
    /**
     * Fields of the Tools menu. The Options item is only put in the menu when the system is not
     * macOS, but its getter still runs on every platform because setInitialEnabledState calls it.
     */
    private JMenuItem optionsMenuItem = null;
    private JMenuItem passwordGeneratorMenuItem;
    private JMenuItem messageDigestMenuItem = null;
    private JMenuItem encryptionMenuItem;
    private JMenuItem fileShredderMenuItem = null;
    private JMenuItem clearClipboardMenuItem = null;
    private JMenuItem importMenuItem;
    private JMenuItem exportMenuItem = null;
    private JMenuItem dropboxIntegrationMenuItem = null;
    private JMenuItem clearDropboxCacheMenuItem = null;
    private JMenuItem purchaseActivationCodeMenuItem = null;
    private JMenuItem enterRegistrationMenuItem = null;
    private JMenuItem activateSoftwareMenuItem = null;

    // Components for Help Menu
    private JMenu helpMenu = null;
    /**
     * Fields of the Help menu. The About item is only added when the system is not macOS.
     */
    private JMenuItem supportMenuItem;
    private JMenuItem checkForUpdatesMenuItem;
    private JMenuItem viewLogFileMenuItem;
    private JMenuItem aboutMenuItem = null;
    private JMenuItem repositoryInfoMenuItem = null;
    private JMenuItem userGuideMenuItem = null;

    /**
     * One listener instance is shared by the menu items and popup items built in this class. Field
     * initializers run before the constructor body, so this listener already exists when the first
     * getter registers it, but the controller is still unset at the moment the listener is
     * constructed.
     */
    MainMenuListener actionListener = new MainMenuListener(this);

    // Toolbar
    private JToolBar mainToolBar = null;
    /**
     * Buttons of the main toolbar. Each one shows only a 24-pixel icon and a tooltip, and each one
     * reports to the shared toolbarListener.
     */
    private JButton newRepositoryIconButton = null;
    private JButton openRepositoryIconButton = null;
    private JButton openDropboxRepositoryIconButton = null;
    private JButton refreshRepositoryIconButton = null;
    private JButton searchIconButton = null;
    private JButton addRecordIconButton = null;
    private JButton modifyRecordIconButton = null;
    private JButton deleteRecordIconButton = null;
    private JButton optionsIconButton = null;
    private JButton importIconButton = null;
    private JButton exportIconButton = null;
    private JButton clearClipboardIconButton = null;
    private JButton exitIconButton = null;

    // Repository Tree
    private JPanel repositoryPanel = null;
    /**
     * These tree fields are created by a chain of calls: getRepositoryPanel calls
     * getRepositoryTreeScrollPane, which calls getRepositoryTree, which calls getTreeModel.
     */
    private JScrollPane repositoryTreeScrollPane = null;
    private RecordTree repositoryTree = null;
    private DefaultTreeModel treeModel = null;

    // RepositoryNodePopupMenu
    private JPopupMenu repositoryNodePopupMenu = null;
    /**
     * Items meant for the context menu of the repository node. Their getters only create the items
     * and never add them to a popup.
     */
    private JMenuItem repositoryInfoPopupMenuItem = null;
    private JMenuItem modifyRepositoryPopupMenuItem = null;
    private JMenuItem searchPopupMenuItem = null;
    private JMenuItem expandAllNodesPopupMenuItem = null;
    private JMenuItem collapseAllNodesPopupMenuItem = null;

    // CategoryNodePopupMenu
    private JPopupMenu categoryNodePopupMenu = null;
    /**
     * Items for the context menu of a category node. They are also only created here and are never
     * placed in a menu by this class.
     */
    private JMenuItem modifyCategoryPopupMenuItem = null;
    private JMenuItem addCategoryPopupMenuItem = null;
    private JMenuItem deleteCategoryPopupMenuItem = null;

    // RecordNodePopupMenu
    private JPopupMenu recordNodePopupMenu = null;

    /**
     * Items for the context menu of a record node. The open-details item and the two copy items
     * get no text in this class.
     */
    private JMenuItem openRecordDetailsPopupMenuItem = null;
    private JMenuItem addRecordPopupMenuItem = null;
    private JMenuItem modifyRecordPopupMenuItem;
    private JMenuItem deleteRecordPopupMenuItem;
    private JMenuItem copyLoginPopupMenuItem = null;
    private JMenuItem copyPasswordPopupMenuItem = null;
    private JMenuItem addToFavouritesPopupMenuItem = null;
    private JMenuItem removeFromFavouritesPopupMenuItem = null;

    // Grouping check box above repository Tree
    private JCheckBox groupRecordsCheckBox = null;

    // Search button above repository Tree
    private JButton recordSearchButton;

    // Sort button below repository tree
    private JButton recordsSortButton = null;

    // About button at bottom of toolbar
    private JButton aboutIconButton = null;

    /**
     * Each toolbar button registers this same listener.
     */
    ToolbarListener toolbarListener = new ToolbarListener(this);
    /**
     * One object acts as both the window listener and the window-state listener, and initAndShow
     * registers it for both roles.
     */
    MainWindowListener windowListener = new MainWindowListener(this);

    // Non GUI components
    // File Choser
    private JFileChooser repositoryFileChooser = null;

    // File Dialog
    private FileDialog repositoryFileDialog = null;

    /**
     * Each tab is expected to hold a RecordDetailPanel whose tab title is the record's name,
     * because updateRecordDetailPanel finds a tab by name and casts its component to that type.
     */
    private JideTabbedPane recordDetailsTabbedPane = null;

    /**
     * Starts at TRIAL_PERIOD_EXPIRED and keeps that value until initAndShow replaces it with the
     * controller's result. setInitialEnabledState, updateTitle and attemptOpenFileAtStartup all
     * read it.
     */
    ActivationStatus activationStatus = ActivationStatus.TRIAL_PERIOD_EXPIRED;

    // Non GUI components
    SystemTrayManager tray;

    // The window State to restore to
    int windowState = Frame.NORMAL;

    // Non GUI Components
    // File object passed in on command line
    String fileNamePassedIn = null;

    /**
     * Only creates the controller and hands it this window; no Swing component is built yet.
     * Callers must follow with initAndShow before using the window.
     */
    public MainWindow() {
        this.controller = new MainWindowController(this);
    }

    /**
     * Builds and shows the window in a fixed order. Activation is checked first, then the tray is
     * set up, listeners are added, the layout, menus and toolbar are built, the title and enabled
     * states are set, and finally the saved size is restored and the window shown. Opening a
     * repository is left to attemptOpenFileAtStartup. Calling this method a second time would
     * register the listeners again.
     */
    public final void initAndShow(final String fileNamePassedIn) {

        setName("MainWindow");

        // The frame has no size yet, so this early centering has little effect. The call after
        // restoreWindowState is the one that places the window.
        setLocationRelativeTo(null);

        // A null value means nothing was named on the command line. attemptOpenFileAtStartup may
        // later fill this field from the macOS launcher.
        this.fileNamePassedIn = fileNamePassedIn;
        LOG.debug("Filename passed in: {}", fileNamePassedIn);

        // This must run before updateTitle and setInitialEnabledState further down, because both
        // of them branch on the status.
        this.activationStatus = this.controller.checkActivationStatus();

        // The tray manager is created even when the tray is unsupported, so the field is never
        // null after this line.
        this.tray = new SystemTrayManager(this.controller);

        // The tray icon is only installed when the platform supports a system tray and the system
        // is not macOS. Any exception while setting it up is logged, and the window still opens
        // without a tray icon.
        if (SystemTrayManager.isSupported()) {
            LOG.debug("System tray is supported.");
            // System Tray is supported
            if (SystemUtils.IS_OS_MAC_OSX == false) {
                try {
                    this.tray.initTray();
                    SystemTrayManager.log.debug("Adding Tray.");
                    this.tray.getSystemTray().add(this.tray.getTrayIcon());
                } catch (final Exception ex) {
                    LOG.error("Error setting up system tray.", ex);
                }
            }
        } else {
            LOG.warn("System tray is not supported!");
        }
        // windowClosing exits through the controller, so a cancelled exit keeps the window open.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // Both registrations use the same object, so it receives close requests as well as changes
        // between normal, iconified and maximized states.
        addWindowListener(this.windowListener);
        addWindowStateListener(this.windowListener);
        // Window.setBounds enlarges any size below this minimum, so saved bounds of 800 by 600
        // would come back as 900 by 700.
        setMinimumSize(new Dimension(900, 700));

        setResizable(true);
        setIconImages(Icons.getWindowIcons());

        // The content pane has one cell that grows in both directions. The toolbar docked north
        // takes its own strip, and the split pane fills everything else.
        final MigLayout layout = new MigLayout();
        layout.setLayoutConstraints("fillx, filly");
        layout.setColumnConstraints("[grow, fill]");
        layout.setRowConstraints("[grow, fill]");
        getContentPane().setLayout(layout);
        // This first call to getMainMenuBar creates every menu and menu item through their
        // getters.
        setJMenuBar(getMainMenuBar());
        // This builds the toolbar, and the line after it builds the split pane with the whole tree
        // panel and the tab pane.
        getContentPane().add(getMainToolBar(), "dock north");
        getContentPane().add(getMainSplitPane());
        // The title is set before any repository is open. Because updateTitle tolerates a null
        // repository here, the title shows only the application name and status.
        this.updateTitle(false);

        // This runs after the components exist, although each getter it calls would create its
        // component anyway. It disables repository actions, and also the opening actions when the
        // trial has expired.
        this.setInitialEnabledState();

        // The detector calls this listener off the Swing thread, so invokeLater moves the work
        // onto the event thread. OS theme changes are only passed on when the chosen look and feel
        // is FLAT_LAF_AUTO. If the preference cannot be read, a warning is logged and the change
        // is ignored.
        OsThemeDetector.getDetector().registerListener(isDark -> SwingUtilities.invokeLater(()->{
            LOG.debug("Theme changed: isDark: {}", isDark);
            try {
                if (AppPreferences.getInstance().getLookAndFeel() == LookAndFeelType.FLAT_LAF_AUTO) {
                    this.controller.handleOsThemeChanged(isDark);
                }
            } catch (BackingStoreException bse) {
                MainWindow.LOG.warn("Error getting Look and Feel type, after OS Theme Changed.");
                return;
        }}));

        // pack sizes the frame to its preferred size, which restoreWindowState then replaces with
        // the saved bounds.
        pack();

        // The saved width and height are kept, but the next line re-centers the window, so the
        // saved x and y position is replaced by the centered one.
        restoreWindowState();
        setLocationRelativeTo(null);
        this.setVisible(true);

    }

    /**
     * Decides what to open after startup. A name passed on the command line wins, then a file from
     * the macOS launcher, then the last repository from preferences. If there is no usable last
     * file, the welcome choice dialog is shown. If the last file exists but reopening is turned
     * off, nothing is opened and no dialog appears. The openingKSA argument is not read.
     */
    final void attemptOpenFileAtStartup(final boolean openingKSA) {
        MainWindow.LOG.debug("inside attemptOpenFileAtStartup");

        // A file was not passed in to open in constructor
        if (this.fileNamePassedIn == null) {
            if (SystemUtils.IS_OS_MAC_OSX == true) {
                // We are running on OS X So check file was passed in from the
                // launcher
                this.fileNamePassedIn = this.controller.fileName;
            }
        }
        MainWindow.LOG.debug("filename passed in: {}", this.fileNamePassedIn);

        // When the trial has expired, nothing is opened and the welcome dialog is not shown, which
        // matches the opening actions that setInitialEnabledState disables.
        if (this.activationStatus != ActivationStatus.TRIAL_PERIOD_EXPIRED) {

            if (this.fileNamePassedIn == null) {
                // No file was passed in, so get the last file name from preferences.
                try {
                    // A null result and a file that no longer exists are handled the same way:
                    // both lead to the welcome dialog in the else branch.
                    File file = AppPreferences.getInstance().getLastReposFile();

                    if (file != null && file.exists()) {

                        if (AppPreferences.getInstance().isReopenLastRepository()) {
                            // Bring up last used file.
                            // Determine if the last repository was a Dropbox file.

                            final File fileDir = file.getParentFile();

                            // A repository counts as a Dropbox one only when its parent directory
                            // is exactly the Dropbox cache folder. File.equals compares path
                            // names, so the two paths must be spelled the same way.
                            final File dropboxFolder = DropboxHelper.getCacheFolder();

                            if (dropboxFolder.equals(fileDir) == false) {
                                // File is a local file.
                                MainWindow.LOG.debug("File is a local file.");
                                // Local repositories open directly from disk, with no network
                                // call.
                                this.controller.openRepository(file, Repository.StorageType.LOCAL);
                            } else {
                                // File is a DropBox file.
                                MainWindow.LOG.debug("File is a DropBox file.");
                                // A null result means the file was deleted on Dropbox, could not
                                // be found, or ran into an error that the user chose not to
                                // bypass. In each of those cases nothing is downloaded or opened.
                                final FileMetadata dbxFileMetadata = this.fetchDropboxMetadata(file);
                                if (dbxFileMetadata != null) {
                                    // The repository is only opened when the download reports
                                    // success, so a failed download leaves the window with no
                                    // repository.
                                    if (this.controller.downloadDropboxFile(dbxFileMetadata, file)) {
                                        this.controller.openRepository(file, Repository.StorageType.DROPBOX);
                                    }
                                } else {
                                    // Dropbox Metadata entry does not exist for file.
                                    // Log Error Message.
                                    MainWindow.LOG.warn("Could not get DropBox Metadata for {}", file.getName());
                                }
                            }
                        }
                    } else {
                        // Display a Welcome Message to the user
                        // Ask whether they want to create a new file or open an existing one.
                        try {
                            // The dialog's answer picks exactly one controller action. A value
                            // that matches none of the five choices does nothing.
                            final RepositoryChoiceDialog choiceDialog = new RepositoryChoiceDialog(this);
                            final RepositoryChoiceDialog.RepositoryChoice returnValue = choiceDialog.showDialog();
                            if (returnValue == RepositoryChoiceDialog.RepositoryChoice.NEW) {
                                this.controller.createRepository();
                            } else if (returnValue == RepositoryChoiceDialog.RepositoryChoice.OPEN) {
                                this.controller.openLocalRepository();
                            } else if (returnValue == RepositoryChoiceDialog.RepositoryChoice.OPEN_DROPBOX) {
                                // Open a repository stored in Dropbox.
                                this.controller.openDropboxRepository();
                            } else if (returnValue == RepositoryChoiceDialog.RepositoryChoice.INTEGRATE) {
                                // Integrate password minder with your Dropbox.
                                this.controller.integrateDropbox();
                            } else if (returnValue == RepositoryChoiceDialog.RepositoryChoice.CANCEL) {
                                // User cancelled the dialog.
                                MainWindow.LOG.debug("Welcome Dialog was cancelled.");
                            }

                        } catch (final PwMinderException pwme) {
                            // Any PwMinderException thrown by these branches is caught here and
                            // logged, and the window stays without a repository.
                            MainWindow.LOG.error("Error occurred while creating a new repository.", pwme);
                        }
                    }
                } catch (final BackingStoreException bse) {
                    // If preferences cannot be read, only a warning is logged and startup
                    // continues with nothing open.
                    MainWindow.LOG.warn("Error reading last repository from backing store.", bse);
                }
            } else {
                // File name was passed in to open
                final File file = new File(this.fileNamePassedIn);
                // A name given on the command line is always opened as LOCAL, even if the file
                // sits inside the Dropbox cache folder.
                this.controller.openRepository(file, Repository.StorageType.LOCAL);
            }
        }
    }

    /**
     * Fetch's the Dropbox Metadata for the repository File to be downloaded.
     *
     * @param repositoryFile The File this Metadata is for.
     *
     * @return The FileMetadata instance, or null if one could not be found.
     *
     */
    final FileMetadata fetchDropboxMetadata(final File repositoryFile) {
        // Get Metadata for file on dropbox
        // Metadata can return several different types. Need to determine type of
        // object was returned.
        FileMetadata dbxFileMetadata = null;

        // Only the file name is used, so the Dropbox path always points at the root. For example,
        // a cached file named home.pwm is looked up as "/home.pwm", whatever local folder it is
        // in.
        final String opName = repositoryFile.getName();
        // Add the Dropbox root on the front of the file name to get the path.
        final String path = "/" + opName;

        try {

            // Deleted entries are included in the query that follows, so a file removed from
            // Dropbox comes back as DeletedMetadata and not as a not-found error. That lets the
            // user be asked about cleaning up the local copy.
            final DbxClientV2 client = DropboxHelper.getClient();

            // Need to check for deleted File
            final Metadata metadata = client.files().getMetadataBuilder(path).withIncludeDeleted(Boolean.TRUE).start();
            // Metadata entry was returned.
            if (metadata instanceof DeletedMetadata) {
                // File has been deleted from Dropbox.
                final String msg = String.format(MainWindowStrings.getString("DROPBOX_FILE_DELETED_MSG"), repositoryFile.getName());
                final String title = MainWindowStrings.getString("DROPBOX_FILE_DELETED_TITLE");
                // If the user answers yes, both the local metafile and the local repository copy
                // are deleted. With either answer the method returns null, so the caller does not
                // download or open anything.
                final int showConfirmDialog = JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if (showConfirmDialog == JOptionPane.YES_OPTION) {
                    // Delete its metafile associated with this file entry.
                    final DropboxMetaFile metaFile = new DropboxMetaFile(repositoryFile);
                    metaFile.delete();

                    // Deleted the local file, because it was deleted from Dropbox
                    repositoryFile.delete();
                }
            } else if (metadata instanceof FileMetadata) {
                // This is the only branch that returns metadata taken from the server.
                dbxFileMetadata = (FileMetadata) metadata;
            } else {
                // Any other metadata type, such as a folder at that path, is logged and leads to a
                // null result.
                MainWindow.LOG.warn("Metadata for %s is not an instance of FileMetadata", path);
            }
        } catch (final IllegalArgumentException iae) {
            // An IllegalArgumentException from building the request is logged, and the method
            // returns null.
            MainWindow.LOG.error(iae);
        } catch (GetMetadataErrorException e) {
            // This catch must come before the DbxException catch below, because
            // GetMetadataErrorException is a subclass of it, and Java rejects a subclass catch
            // placed after its superclass. A not-found path gets its own message, and every other
            // error tag is logged with its value.
            final GetMetadataErrorException metadataException = e;
            final GetMetadataError metadataError = metadataException.errorValue;
            if (metadataError.getPathValue().isNotFound()) {
                MainWindow.LOG.error("Metadata for path:'{}' could not be found.", path);
            } else {
                // This is a different tag, so log the error.
                MainWindow.LOG.error("Received the following metadata error tag for path: '{}': {}",
                        path, metadataError.getPathValue().toString());
            }
        } catch (final DbxException dbe) {
            // Handle any other Dropbox error
            // Log the error
            MainWindow.LOG.warn("Dropbox Exception occurred while trying to download file from Dropbox.", dbe);
            // Check if Dropbox thinks the auth token is invalid
            if (dbe instanceof InvalidAccessTokenException) {
                // An invalid access token means the stored Dropbox integration no longer works.
                // The user is warned and the integration dialog is opened so they can connect
                // again, and the method still returns null.
                final String title = MainWindowManagerStrings.getString("DROPBOX_ERROR_MSG_TITLE");
                final String msg = MainWindowManagerStrings.getString("DROPBOX_ERROR_INVALID_ACCESS_TOKEN_OPEN");
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.WARNING_MESSAGE);
                // Force the user to reintegrate by bringing up the
                // Dropbox Integration dialog.
                final DropboxIntegrationDialog dialog = new DropboxIntegrationDialog(this);
                dialog.setVisible(true);
            } else if (dbe instanceof RetryException) {
                // A RetryException means Dropbox asked for the call to be tried later. The user is
                // only told, and no metadata is returned.
                final String title = MainWindowManagerStrings.getString("DROPBOX_ERROR_MSG_TITLE");
                // Give user a descriptive error message.
                final String msg = MainWindowManagerStrings.getString("DROPBOX_ERROR_INVALID_RETRY_LATER_OPEN");
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.WARNING_MESSAGE);
            } else {
                final String title = MainWindowManagerStrings.getString("DROPBOX_ERROR_MSG_TITLE");
                // Give user a descriptive error message.
                final String msg = String.format(MainWindowManagerStrings.getString("DROPBOX_ERROR_OPEN"),
                        dbe.getLocalizedMessage());
                // For any other Dropbox error, the user may choose to go on with the cached copy.
                // Answering yes rebuilds FileMetadata from the local metafile, so that the
                // caller's download step gets metadata without a server response.
                final int showConfirmDialog = JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_OPTION,
                        JOptionPane.ERROR_MESSAGE);
                if (showConfirmDialog == JOptionPane.YES_OPTION) {
                    // Build the file metadata from the local meta file.
                    final DropboxMetaFile metaFile = new DropboxMetaFile(repositoryFile);
                    try {
                        // The name, id, dates, revision and size all come from the metafile, and
                        // its stored path fills both the display path and the lower-case path
                        // fields.
                        dbxFileMetadata = FileMetadata.newBuilder(metaFile.getName(), metaFile.getId(),
                                metaFile.getClientModified(), metaFile.getServerModified(),
                                metaFile.getRev(), metaFile.getSize())
                                .withPathDisplay(metaFile.getPath())
                                .withPathLower(metaFile.getPath())
                                .build();
                    } catch (IOException ioe) {
                        // If the metafile cannot be read, a warning is logged and dbxFileMetadata
                        // stays null, so the caller opens nothing.
                        MainWindow.LOG.warn("Error creating DbxEntry.File object for %s.", repositoryFile.getName(), ioe);
                    }
                }
            }
        }
        // The result is non-null only in two cases: a FileMetadata returned by the server, or one
        // rebuilt from the metafile after the user agreed.
        return dbxFileMetadata;
    }

    /**
     * Gives other classes access to the controller that was created in the constructor.
     */
    public final MainWindowController getController () {
        return this.controller;
    }

    /**
     * The first call builds both sides, the whole repository panel and the tab pane, and places
     * them into the split pane.
     */
    final JSplitPane getMainSplitPane() {
        if (this.mainSplitPane == null) {
            this.mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            this.mainSplitPane.setName("mainSplitPane");
            // One-touch expandable adds small arrows to the divider, so either side can be
            // collapsed with a single click.
            this.mainSplitPane.setOneTouchExpandable(true);
            this.mainSplitPane.setLeftComponent(getRepositoryPanel());
            this.mainSplitPane.setRightComponent(getRecordTabbedPane());
        }
        return this.mainSplitPane;
    }

    /**
     * Record details appear here as closable tabs. The close button shows on a tab when the mouse
     * is over it, and a bold title marks the active tab.
     */
    final JideTabbedPane getRecordTabbedPane() {
        if (this.recordDetailsTabbedPane == null) {
            this.recordDetailsTabbedPane = new JideTabbedPane();
            this.recordDetailsTabbedPane.setShowCloseButton(true);
            this.recordDetailsTabbedPane.setShowCloseButtonOnTab(true);
            this.recordDetailsTabbedPane.setShowCloseButtonOnMouseOver(true);
            this.recordDetailsTabbedPane.setName("recordDetailsTabbedPane");
            this.recordDetailsTabbedPane.setBoldActiveTab(true);
            this.recordDetailsTabbedPane.setShowTabButtons(true);
            this.recordDetailsTabbedPane.setColorTheme(0);
            this.recordDetailsTabbedPane.setTabShape(0);
            // Only the click handler does any work; the other four mouse methods are required by
            // the MouseListener interface and are left empty.
            final MouseListener mouseListener = new MouseListener()
            {
                @Override
                public final void mouseClicked(final MouseEvent me) {
                    MainWindow.LOG.debug("Inside mouseClicked for recordDetailsTabbedPane: %s",
                            me.toString());
                    // Clicking the tab area clears the tree selection. If something was selected,
                    // this fires the tree's selection listener, so the controller learns that no
                    // node is selected any more.
                    MainWindow.this.getRepositoryTree().clearSelection();
                }

                @Override
                public final void mouseEntered(final MouseEvent me) {
                    // do nothing

                }

                @Override
                public final void mouseExited(final MouseEvent me) {
                    // do nothing

                }

                @Override
                public final void mousePressed(final MouseEvent me) {
                    // do nothing

                }

                @Override
                public final void mouseReleased(final MouseEvent me) {
                    // do nothing

                }
            };

            this.recordDetailsTabbedPane.addMouseListener(mouseListener);
        }
        return this.recordDetailsTabbedPane;
    }

    /**
     * Menus are added left to right as File, Record, Categories, Tools and Help. The field is
     * assigned before the menus are added, so if one menu fails, the half-filled bar is kept and
     * returned from then on.
     */
    private JMenuBar getMainMenuBar() {
        if (this.mainMenuBar == null) {
            try {
                this.mainMenuBar = new JMenuBar();
                this.mainMenuBar.setName("mainMenuBar");
                this.mainMenuBar.add(getFileMenu());
                this.mainMenuBar.add(getRecordMenu());
                this.mainMenuBar.add(getCategoriesMenu());
                this.mainMenuBar.add(getToolsMenu());
                this.mainMenuBar.add(getHelpMenu());
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.mainMenuBar;
    }

    /**
     * The mnemonic comes from a resource string read by KeyStroke.getKeyStroke, where a string
     * like "F" gives VK_F. A string that cannot be parsed makes that call return null, and the
     * getKeyCode call then throws. The catch below logs that error, and the menu keeps only the
     * items added before it.
     */
    private JMenu getFileMenu() {
        if (this.fileMenu == null) {
            KeyStroke keyStroke;
            try {
                this.fileMenu = new JMenu();
                this.fileMenu.setText(MainWindowStrings.getString("FILE_MENU"));
                keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("FILE_MENU_MNEMONIC"));
                this.fileMenu.setMnemonic(keyStroke.getKeyCode());
                this.fileMenu.setName("fileMenu");
                this.fileMenu.add(getWelcomeScreenMenuItem());
                this.fileMenu.add(getNewRepositoryMenuItem());
                this.fileMenu.add(getOpenRepositoryMenuItem());
                this.fileMenu.add(getOpenDropboxRepositoryMenuItem());
                this.fileMenu.add(getRecentRepositoriesMenu());
                this.fileMenu.add(getRefreshRepositoryMenuItem());
                this.fileMenu.addSeparator();
                this.fileMenu.add(getRepositoryInfoMenuItem());
                this.fileMenu.add(getModifyRepositoryMenuItem());
                this.fileMenu.add(getSaveAsRepositoryMenuItem());
                this.fileMenu.add(getCloseRepositoryMenuItem());
                // On macOS the File menu ends with Close, with no separator and no Exit item, so
                // getExitMenuItem is never called there.
                if (SystemUtils.IS_OS_MAC_OSX == false) {
                    this.fileMenu.addSeparator();
                    this.fileMenu.add(getExitMenuItem());
                }
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.fileMenu;
    }

    /**
     * Unlike the getters around it, this one has no try block, so an exception goes up to
     * getFileMenu, whose catch then logs it.
     */
    final JMenuItem getWelcomeScreenMenuItem() {
        if (this.welcomeScreenMenuItem == null) {
            this.welcomeScreenMenuItem = new JMenuItem();
            this.welcomeScreenMenuItem.setName("welcomeScreenMenuItem");
            this.welcomeScreenMenuItem.setText(MainWindowStrings.getString("WELCOME_SCREEN_MENU_ITEM"));
            this.welcomeScreenMenuItem.setIcon(Icons.getAppIcon());
            this.welcomeScreenMenuItem.setToolTipText(MainWindowStrings.getString("WELCOME_SCREEN_MENU_ITEM_TOOLTIP"));
            this.welcomeScreenMenuItem.addActionListener(this.actionListener);
        }
        return this.welcomeScreenMenuItem;
    }

    /**
     * Accelerators are built in two steps. Only the key code is taken from the resource string,
     * and it is combined with DialogSizes.MENU_SHORTCUT_MASK. For example, "N" becomes the
     * shortcut modifier plus N, and any modifiers written in the resource string are dropped.
     */
    final JMenuItem getNewRepositoryMenuItem() {
        if (this.newRepositoryMenuItem == null) {
            KeyStroke keyStroke;
            try {
                this.newRepositoryMenuItem = new JMenuItem();
                this.newRepositoryMenuItem.setName("newRepositoryMenuItem");
                this.newRepositoryMenuItem.setText(MainWindowStrings.getString("NEW_MENU_ITEM"));
                keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("NEW_MENU_ITEM_MNEMONIC"));
                this.newRepositoryMenuItem.setMnemonic(keyStroke.getKeyCode());
                this.newRepositoryMenuItem.setIcon(Icons.getNewDocumentIcon());
                this.newRepositoryMenuItem.setToolTipText(MainWindowStrings.getString("NEW_MENU_ITEM_TOOLTIP"));
                keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("NEW_MENU_ITEM_ACCEL"));
                this.newRepositoryMenuItem.setAccelerator(KeyStroke.getKeyStroke(keyStroke.getKeyCode(),
                        DialogSizes.MENU_SHORTCUT_MASK));
                this.newRepositoryMenuItem.addActionListener(this.actionListener);
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.newRepositoryMenuItem;
    }

    /**
     * Toolbar.
     *
     * When the Quaqua look and feel is used, the toolbar buttons are made textured.
     */
    private JToolBar getMainToolBar() {
        if (this.mainToolBar == null) {
            try {
                // The etched border frames the toolbar, and rollover makes each button draw its
                // edge only while the pointer is over it.
                this.mainToolBar = new JToolBar();
                this.mainToolBar.setBorder(BorderFactory.createEtchedBorder());
                this.mainToolBar.setName("mainToolBar");
                // Make the toolbar non floatable
                this.mainToolBar.setFloatable(false);
                this.mainToolBar.setRollover(true);
                // The buttons are grouped by separators in this order: repository actions, record
                // actions and search, category actions, tools and About, and then Exit.
                this.mainToolBar.add(getNewRepositoryButton());
                this.mainToolBar.add(getOpenRepositoryButton());
                this.mainToolBar.add(getOpenDropboxRepositoryButton());
                this.mainToolBar.add(getRefreshRepositoryButton());
                this.mainToolBar.addSeparator();
                this.mainToolBar.add(getAddRecordButton());
                this.mainToolBar.add(getModifyRecordButton());
                this.mainToolBar.add(getDeleteRecordButton());
                this.mainToolBar.add(getSearchButton());
                this.mainToolBar.addSeparator();
                this.mainToolBar.add(getAddCategoryButton());
                this.mainToolBar.add(getManageCategoriesButton());
                this.mainToolBar.addSeparator();
                this.mainToolBar.add(getOptionsButton());
                this.mainToolBar.add(getImportButton());
                this.mainToolBar.add(getExportButton());
                this.mainToolBar.add(getClearClipboardButton());
                this.mainToolBar.add(getAboutButton());
                this.mainToolBar.addSeparator();
                this.mainToolBar.add(getExitButton());

                // Check whether Quaqua look and feel is being used
                // If it is, then change buttons type to textured
                if (DesktopUtils.isQuaqua()) {
                    final Component[] components = this.mainToolBar.getComponents();
                    for (final Component component : components) {
                        if (component instanceof JButton) {
                            ((JButton) component).putClientProperty("JButton.buttonType","textured");
                        }
                    }
                }
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.mainToolBar;
    }

    /**
     * Built the same way as the New item: a mnemonic from resources, and an accelerator made of
     * the resource key code plus the shortcut mask.
     */
    final JMenuItem getOpenRepositoryMenuItem() {
        if (this.openRepositoryMenuItem == null) {
            KeyStroke keyStroke;
            try {
                this.openRepositoryMenuItem = new JMenuItem();
                this.openRepositoryMenuItem.setName("openRepositoryMenuItem");
                this.openRepositoryMenuItem.setText(MainWindowStrings.getString("OPEN_MENU_ITEM"));
                keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("OPEN_MENU_ITEM_MNEMONIC"));
                this.openRepositoryMenuItem.setMnemonic(keyStroke.getKeyCode());
                this.openRepositoryMenuItem.setIcon(Icons.getOpenDocumentIcon());
                this.openRepositoryMenuItem.setToolTipText(MainWindowStrings.getString("OPEN_MENU_ITEM_TOOLTIP"));
                keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("OPEN_MENU_ITEM_ACCEL"));
                this.openRepositoryMenuItem.setAccelerator(KeyStroke.getKeyStroke(keyStroke.getKeyCode(),
                        DialogSizes.MENU_SHORTCUT_MASK));
                this.openRepositoryMenuItem.addActionListener(this.actionListener);
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.openRepositoryMenuItem;
    }

    /**
     * This item has no mnemonic and no accelerator; it is reached only through the menu and its
     * toolbar twin.
     */
    final JMenuItem getOpenDropboxRepositoryMenuItem() {
        if (this.openDropboxRepositoryMenuItem == null) {
            this.openDropboxRepositoryMenuItem = new JMenuItem();
            this.openDropboxRepositoryMenuItem.setName("openDropboxRepositoryMenuItem");
            this.openDropboxRepositoryMenuItem.setIcon(Icons.getOpenDropboxFileIcon());
            this.openDropboxRepositoryMenuItem.setText(MainWindowStrings.getString("OPEN_DROPBOX_MENU_ITEM"));
            this.openDropboxRepositoryMenuItem.setToolTipText(MainWindowStrings
                    .getString("OPEN_DROPBOX_MENU_ITEM_TOOLTIP"));
            this.openDropboxRepositoryMenuItem.addActionListener(this.actionListener);
        }
        return this.openDropboxRepositoryMenuItem;
    }

    /**
     * F5 is fixed in code, with no modifier, so it does not come from resources.
     * setInitialEnabledState disables the item until something enables it again.
     */
    final JMenuItem getRefreshRepositoryMenuItem() {
        if (this.refreshRepositoryMenuItem == null) {
            this.refreshRepositoryMenuItem = new JMenuItem();
            this.refreshRepositoryMenuItem.setName("refreshRepositoryMenuItem");
            this.refreshRepositoryMenuItem.setIcon(Icons.getRefreshDropboxIcon());
            this.refreshRepositoryMenuItem.setText(MainWindowStrings.getString("REFRESH_MENU_ITEM"));
            this.refreshRepositoryMenuItem.setToolTipText(MainWindowStrings.getString("REFRESH_MENU_ITEM_TOOLTIP"));
            final KeyStroke f5 = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
            this.refreshRepositoryMenuItem.setAccelerator(f5);
            this.refreshRepositoryMenuItem.addActionListener(this.actionListener);
        }
        return this.refreshRepositoryMenuItem;
    }

    final JMenu getRecentRepositoriesMenu() {
        if (this.recentRepositoriesMenu == null) {
            try {
                this.recentRepositoriesMenu = new JMenu();
                this.recentRepositoriesMenu.setName("recentRepositoriesMenuItem");
                this.recentRepositoriesMenu.setText(MainWindowStrings.getString("MRU_MENU_ITEM"));
                this.recentRepositoriesMenu.setToolTipText(MainWindowStrings.getString("MRU_MENU_ITEM_TOOLTIP"));
                // Only mouseEntered does any work; the other methods are required by the
                // MouseListener interface and are left empty.
                final MouseListener mouseListener = new MouseListener() {
                    @Override
                    public final void mouseClicked(final MouseEvent e) {
                    }

                    @Override
                    public final void mouseEntered(final MouseEvent e) {
                        // Refreshing on every hover lets the list show repositories opened since
                        // the menu was built, without waiting for a restart.
                        MainWindow.LOG.debug("Mouse entered.");
                        // Refresh the list of recent files.
                        MainWindow.this.controller.refreshRecentFilesMenu();
                    }

                    @Override
                    public final void mouseExited(final MouseEvent e) {
                    }

                    @Override
                    public final void mousePressed(final MouseEvent e) {
                    }

                    @Override
                    public final void mouseReleased(final MouseEvent e) {
                    }
                };
                this.recentRepositoriesMenu.addMouseListener(mouseListener);

                // The first refresh runs while the menu bar is being built, which is safe because
                // the constructor has already created the controller.
                this.controller.refreshRecentFilesMenu();

            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.recentRepositoriesMenu;
    }

    /**
     * This starts disabled and only applies once a repository is open.
     */
    final JMenuItem getModifyRepositoryMenuItem() {
        if (this.modifyRepositoryMenuItem == null) {
            KeyStroke keyStroke;
            try {
                this.modifyRepositoryMenuItem = new JMenuItem();
                this.modifyRepositoryMenuItem.setName("modifyRepositoryMenuItem");
                this.modifyRepositoryMenuItem.setText(MainWindowStrings.getString("MODIFY_REPOSITORY_MENU_ITEM"));
                keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("MODIFY_REPOSITORY_MENU_ITEM_MNEMONIC"));
                this.modifyRepositoryMenuItem.setMnemonic(keyStroke.getKeyCode());
                this.modifyRepositoryMenuItem.setIcon(Icons.getHomeEditIcon());
                this.modifyRepositoryMenuItem.setToolTipText(MainWindowStrings
                        .getString("MODIFY_REPOSITORY_MENU_ITEM_TOOLTIP"));
                this.modifyRepositoryMenuItem.addActionListener(this.actionListener);
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.modifyRepositoryMenuItem;
    }

    /**
     * The Save As accelerator adds Shift to the shortcut mask. The masks are separate bits, so
     * adding them works like OR, and a resource key of "S" gives shortcut+Shift+S.
     */
    final JMenuItem getSaveAsRepositoryMenuItem() {
        if (this.saveAsRepositoryMenuItem == null) {
            KeyStroke keyStroke;
            try {
                this.saveAsRepositoryMenuItem = new JMenuItem();
                this.saveAsRepositoryMenuItem.setText(MainWindowStrings.getString("SAVE_AS_MENU_ITEM"));
                keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("SAVE_AS_MENU_ITEM_MNEMONIC"));
                this.saveAsRepositoryMenuItem.setMnemonic(keyStroke.getKeyCode());
                this.saveAsRepositoryMenuItem.setName("saveAsRepositoryMenuItem");
                this.saveAsRepositoryMenuItem.setIcon(Icons.getSaveAsIcon());
                this.saveAsRepositoryMenuItem.setToolTipText(MainWindowStrings.getString("SAVE_AS_MENU_ITEM_TOOLTIP"));
                keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("SAVE_AS_MENU_ITEM_ACCEL"));
                this.saveAsRepositoryMenuItem.setAccelerator(KeyStroke.getKeyStroke(keyStroke.getKeyCode(),
                        DialogSizes.MENU_SHORTCUT_MASK + InputEvent.SHIFT_DOWN_MASK));
                this.saveAsRepositoryMenuItem.addActionListener(this.actionListener);
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.saveAsRepositoryMenuItem;
    }

    /**
     * Uses the same accelerator scheme as New and Open. The item starts disabled in
     * setInitialEnabledState.
     */
    final JMenuItem getCloseRepositoryMenuItem() {
        if (this.closeRepositoryMenuItem == null) {
            KeyStroke keyStroke;
            try {
                this.closeRepositoryMenuItem = new JMenuItem();
                this.closeRepositoryMenuItem.setName("closeRepositoryMenuItem");
                this.closeRepositoryMenuItem.setText(MainWindowStrings.getString("CLOSE_MENU_ITEM"));
                this.closeRepositoryMenuItem.setIcon(Icons.getCloseFolderIcon());
                keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("CLOSE_MENU_ITEM_MNEMONIC"));
                this.closeRepositoryMenuItem.setMnemonic(keyStroke.getKeyCode());
                this.closeRepositoryMenuItem.setToolTipText(MainWindowStrings.getString("CLOSE_MENU_ITEM_TOOLTIP"));
                keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("CLOSE_MENU_ITEM_ACCEL"));
                this.closeRepositoryMenuItem.setAccelerator(KeyStroke.getKeyStroke(keyStroke.getKeyCode(),
                        DialogSizes.MENU_SHORTCUT_MASK));
                this.closeRepositoryMenuItem.addActionListener(this.actionListener);
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.closeRepositoryMenuItem;
    }

    /**
     * This is only called on systems other than macOS, from getFileMenu. Its Alt+X accelerator is
     * fixed in code, while the mnemonic comes from resources.
     */
    final JMenuItem getExitMenuItem() {
        if (this.exitMenuItem == null) {
            KeyStroke keyStroke;
            try {
                this.exitMenuItem = new JMenuItem();
                this.exitMenuItem.setText(MainWindowStrings.getString("EXIT_MENU_ITEM"));
                this.exitMenuItem.setName("exitMenuItem");
                keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("EXIT_MENU_ITEM_MNEMONIC"));
                this.exitMenuItem.setMnemonic(keyStroke.getKeyCode());
                this.exitMenuItem.setIcon(Icons.getExitIcon());
                this.exitMenuItem.setToolTipText(MainWindowStrings.getString("EXIT_MENU_ITEM_TOOLTIP"));
                this.exitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.ALT_MASK));
                this.exitMenuItem.addActionListener(this.actionListener);
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.exitMenuItem;
    }

    /**
     * New File Icon Button.
     */
    final JButton getNewRepositoryButton() {
        // Like every toolbar button here, it has no text, so its tooltip is the only label a user
        // can read.
        if (this.newRepositoryIconButton == null) {
            this.newRepositoryIconButton = new JButton();
            this.newRepositoryIconButton.setIcon(Icons.getNewDocument24Icon());
            this.newRepositoryIconButton.setName("newRepositoryIconButton");
            this.newRepositoryIconButton.setToolTipText(MainWindowStrings.getString("NEW_TOOLBAR_TOOLTIP"));
            this.newRepositoryIconButton.addActionListener(this.toolbarListener);
        }
        return this.newRepositoryIconButton;
    }

    /**
     * Open File Icon Button.
     */
    final JButton getOpenRepositoryButton() {
        if (this.openRepositoryIconButton == null) {
            this.openRepositoryIconButton = new JButton();
            this.openRepositoryIconButton.setName("openRepositoryIconButton");
            this.openRepositoryIconButton.setIcon(Icons.getOpenDocument24Icon());
            this.openRepositoryIconButton.setToolTipText(MainWindowStrings.getString("OPEN_TOOLBAR_TOOLTIP"));
            this.openRepositoryIconButton.addActionListener(this.toolbarListener);
        }
        return this.openRepositoryIconButton;
    }

    /**
     * Open Dropbox File Icon Button.
     */
    final JButton getOpenDropboxRepositoryButton() {
        if (this.openDropboxRepositoryIconButton == null) {
            this.openDropboxRepositoryIconButton = new JButton();
            this.openDropboxRepositoryIconButton.setName("openDropboxRepositoryIconButton");
            this.openDropboxRepositoryIconButton.setIcon(Icons.getOpenDropboxFile24Icon());
            this.openDropboxRepositoryIconButton.setToolTipText(MainWindowStrings
                    .getString("OPEN_DROPBOX_TOOLBAR_TOOLTIP"));
            this.openDropboxRepositoryIconButton.addActionListener(this.toolbarListener);
        }
        return this.openDropboxRepositoryIconButton;
    }

    /**
     * Refresh Repository Icon Button.
     */
    final JButton getRefreshRepositoryButton() {
        // The refresh button starts disabled, together with its menu item, in
        // setInitialEnabledState.
        if (this.refreshRepositoryIconButton == null) {
            this.refreshRepositoryIconButton = new JButton();
            this.refreshRepositoryIconButton.setName("refreshRespositoryIconButton");
            this.refreshRepositoryIconButton.setIcon(Icons.getRefreshDropbox24Icon());
            this.refreshRepositoryIconButton.setToolTipText(MainWindowStrings.getString("REFRESH_TOOLBAR_TOOLTIP"));
            this.refreshRepositoryIconButton.addActionListener(this.toolbarListener);
        }
        return this.refreshRepositoryIconButton;
    }

    /**
     * Search Icon Button.
     */
    final JButton getSearchButton() {
        // Starts disabled; it only applies once a repository is loaded.
        if (this.searchIconButton == null) {
            this.searchIconButton = new JButton();
            this.searchIconButton.setName("searchIconButton");
            this.searchIconButton.setToolTipText(MainWindowStrings.getString("SEARCH_TOOLBAR_TOOLTIP"));
            this.searchIconButton.setIcon(Icons.getSearch24Icon());
            this.searchIconButton.addActionListener(this.toolbarListener);
        }
        return this.searchIconButton;
    }

    /**
     * Add Record Icon Button.
     */
    final JButton getAddRecordButton() {
        // The add, modify and delete record buttons all start disabled in setInitialEnabledState.
        if (this.addRecordIconButton == null) {
            this.addRecordIconButton = new JButton();
            this.addRecordIconButton.setName("addRecordIconButton");
            this.addRecordIconButton.setToolTipText(MainWindowStrings.getString("ADD_RECORD_TOOLBAR_TOOLTIP"));
            this.addRecordIconButton.setIcon(Icons.getLockAdd24Icon());
            this.addRecordIconButton.addActionListener(this.toolbarListener);
        }
        return this.addRecordIconButton;
    }

    /**
     * Modify Record Icon Button.
     */
    final JButton getModifyRecordButton() {
        if (this.modifyRecordIconButton == null) {
            this.modifyRecordIconButton = new JButton();
            this.modifyRecordIconButton.setName("modifyRecordIconButton");
            this.modifyRecordIconButton.setIcon(Icons.getLockEdit24Icon());
            this.modifyRecordIconButton.setToolTipText(MainWindowStrings.getString("MODIFY_RECORD_TOOLBAR_TOOLTIP"));
            this.modifyRecordIconButton.addActionListener(this.toolbarListener);
        }
        return this.modifyRecordIconButton;
    }

    /**
     * Delete Record Icon Button.
     */
    final JButton getDeleteRecordButton() {
        if (this.deleteRecordIconButton == null) {
            this.deleteRecordIconButton = new JButton();
            this.deleteRecordIconButton.setName("deleteRecordIconButton");
            this.deleteRecordIconButton.setToolTipText(MainWindowStrings.getString("DELETE_RECORD_TOOLBAR_TOOLTIP"));
            this.deleteRecordIconButton.setIcon(Icons.getLockDelete24Icon());
            this.deleteRecordIconButton.addActionListener(this.toolbarListener);
        }
        return this.deleteRecordIconButton;
    }

    /**
     * Manage Categories Icon Button.
     */
    final JButton getManageCategoriesButton() {
        // The category buttons start disabled, matching the Categories menu.
        if (this.manageCategoriesIconButton == null) {
            this.manageCategoriesIconButton = new JButton();
            this.manageCategoriesIconButton.setName("manageCategoriesIconButton");
            this.manageCategoriesIconButton.setToolTipText(MainWindowStrings
                    .getString("MANAGE_CATEGORY_TOOLBAR_TOOLTIP"));
            this.manageCategoriesIconButton.setIcon(Icons.getManageCategories24Icon());
            this.manageCategoriesIconButton.addActionListener(this.toolbarListener);
        }
        return this.manageCategoriesIconButton;
    }

    /**
     * Add Category Icon Button.
     */
    final JButton getAddCategoryButton() {
        if (this.addCategoryIconButton == null) {
            this.addCategoryIconButton = new JButton();
            this.addCategoryIconButton.setName("addCategoryIconButton");
            this.addCategoryIconButton.setToolTipText(MainWindowStrings.getString("ADD_CATEGORY_TOOLBAR_TOOLTIP"));
            this.addCategoryIconButton.setIcon(Icons.getAddCustomCategory24Icon());
            this.addCategoryIconButton.addActionListener(this.toolbarListener);
        }
        return this.addCategoryIconButton;
    }

    /**
     * Options Icon Button.
     */
    final JButton getOptionsButton() {
        // The options button stays enabled even when the trial has expired, because neither the
        // expiry block in setInitialEnabledState nor any other branch disables it.
        if (this.optionsIconButton == null) {
            this.optionsIconButton = new JButton();
            this.optionsIconButton.setName("optionsIconButton");
            this.optionsIconButton.setToolTipText(MainWindowStrings.getString("OPTIONS_TOOLBAR_TOOLTIP"));
            this.optionsIconButton.setIcon(Icons.getServices24Icon());
            this.optionsIconButton.addActionListener(this.toolbarListener);
        }
        return this.optionsIconButton;
    }

    /**
     * Import Icon Button.
     */
    final JButton getImportButton() {
        // Import and export start disabled, both as buttons and as menu items.
        if (this.importIconButton == null) {
            this.importIconButton = new JButton();
            this.importIconButton.setName("importIconButton");
            this.importIconButton.setToolTipText(MainWindowStrings.getString("IMPORT_TOOLBAR_TOOLTIP"));
            this.importIconButton.setIcon(Icons.getImport24Icon());
            this.importIconButton.addActionListener(this.toolbarListener);
        }
        return this.importIconButton;
    }

    /**
     * Export Icon Button.
     */
    final JButton getExportButton() {
        if (this.exportIconButton == null) {
            this.exportIconButton = new JButton();
            this.exportIconButton.setName("exportIconButton");
            this.exportIconButton.setToolTipText(MainWindowStrings.getString("EXPORT_TOOLBAR_TOOLTIP"));
            this.exportIconButton.setIcon(Icons.getExport24Icon());
            this.exportIconButton.addActionListener(this.toolbarListener);
        }
        return this.exportIconButton;
    }

    /**
     * Clear Clipboard Icon Button.
     */
    final JButton getClearClipboardButton() {
        // The clear-clipboard button is never disabled in this class.
        if (this.clearClipboardIconButton == null) {
            this.clearClipboardIconButton = new JButton();
            this.clearClipboardIconButton.setName("clearClipboardIconButton");
            this.clearClipboardIconButton.setToolTipText(MainWindowStrings.getString("CLEAR_CLIPBOARD_TOOLBAR_TOOLTIP"));
            this.clearClipboardIconButton.setIcon(Icons.getClearClipboard24Icon());
            this.clearClipboardIconButton.addActionListener(this.toolbarListener);
        }
        return this.clearClipboardIconButton;
    }

    /**
     * About Icon Button.
     */
    final JButton getAboutButton() {
        if (this.aboutIconButton == null) {
            this.aboutIconButton = new JButton();
            this.aboutIconButton.setName("aboutIconButton");
            this.aboutIconButton.setToolTipText(MainWindowStrings.getString("ABOUT_TOOLBAR_TOOLTIP"));
            this.aboutIconButton.setIcon(Icons.getAbout24Icon());
            this.aboutIconButton.addActionListener(this.toolbarListener);
        }
        return this.aboutIconButton;
    }

    /**
     * Exit Icon Button.
     */
    final JButton getExitButton() {
        // This toolbar exit button is added on every platform, unlike the Exit menu item, which is
        // left out on macOS.
        if (this.exitIconButton == null) {
            this.exitIconButton = new JButton();
            this.exitIconButton.setName("exitIconButton");
            this.exitIconButton.setToolTipText(MainWindowStrings.getString("EXIT_TOOLBAR_TOOLTIP"));
            this.exitIconButton.setIcon(Icons.getExit24Icon());
            this.exitIconButton.addActionListener(this.toolbarListener);
        }
        return this.exitIconButton;
    }

    /**
     * The main record menu.
     *
     * @return The main record menu
     */
    final JMenu getRecordMenu() {
        // Unlike the File menu, there is no try block here, so a resource string that cannot be
        // parsed throws straight to getMainMenuBar. The menu starts disabled, and it is hidden on
        // macOS.
        if (this.recordMenu == null) {
            this.recordMenu = new JMenu();
            this.recordMenu.setName("recordMenu");
            this.recordMenu.setText(MainWindowStrings.getString("RECORD_MENU"));
            final KeyStroke keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("RECORD_MENU_MNEMONIC"));
            this.recordMenu.setMnemonic(keyStroke.getKeyCode());
            this.recordMenu.add(getRecentRecordsMenu());
            this.recordMenu.add(getAddRecordMenuItem());
            this.recordMenu.add(getModifyRecordMenuItem());
            this.recordMenu.add(getDeleteRecordMenuItem());
            this.recordMenu.addSeparator();
            this.recordMenu.add(getAddToFavouritesMenuItem());
            this.recordMenu.add(getRemoveFromFavouritesMenuItem());
            this.recordMenu.addSeparator();
            this.recordMenu.add(getSearchMenuItem());
        }
        return this.recordMenu;
    }

    /**
     * The menu group that lists recently referenced records.
     *
     * @return The Recent Records Menu
     */
    final JMenu getRecentRecordsMenu() {
        // This starts empty. The class sets only its text and tooltip.
        if (this.recentRecordsMenu == null) {
            this.recentRecordsMenu = new JMenu();
            this.recentRecordsMenu.setName("recentRecordsMenu");
            this.recentRecordsMenu.setText(MainWindowStrings.getString("MRU_RECORDS_MENU_ITEM"));
            this.recentRecordsMenu.setToolTipText(MainWindowStrings.getString("MRU_RECORDS_MENU_ITEM_TOOLTIP"));
        }
        return this.recentRecordsMenu;
    }

    /**
     * Alt+A is fixed in code, while the mnemonic letter comes from resources.
     */
    final JMenuItem getAddRecordMenuItem() {
        if (this.addRecordMenuItem == null) {
            this.addRecordMenuItem = new JMenuItem();
            this.addRecordMenuItem.setName("addRecordMenuItem");
            KeyStroke keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("ADD_RECORD_MENU_ITEM_MNEMONIC"));
            this.addRecordMenuItem.setMnemonic(keyStroke.getKeyCode());
            this.addRecordMenuItem.setText(MainWindowStrings.getString("ADD_RECORD_MENU_ITEM"));
            this.addRecordMenuItem.setIcon(Icons.getLockAddIcon());
            this.addRecordMenuItem.setToolTipText(MainWindowStrings.getString("ADD_RECORD_MENU_ITEM_TOOLTIP"));
            // Alt 'A' - Add Record
            this.addRecordMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.ALT_MASK));
            this.addRecordMenuItem.addActionListener(this.actionListener);
        }
        return this.addRecordMenuItem;
    }

    /**
     * Alt+M is fixed in code. This is a separate action from the Enter key and double-click on the
     * tree, which reach the controller's modify shortcut directly.
     */
    final JMenuItem getModifyRecordMenuItem() {
        KeyStroke keyStroke;
        if (this.modifyRecordMenuItem == null) {
            this.modifyRecordMenuItem = new JMenuItem();
            this.modifyRecordMenuItem.setName("modifyRecordMenuItem");
            keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("MODIFY_RECORD_MENU_ITEM_MNEMONIC"));
            this.modifyRecordMenuItem.setMnemonic(keyStroke.getKeyCode());
            this.modifyRecordMenuItem.setText(MainWindowStrings.getString("MODIFY_RECORD_MENU_ITEM"));
            this.modifyRecordMenuItem.setIcon(Icons.getLockEditIcon());
            this.modifyRecordMenuItem.setToolTipText(MainWindowStrings.getString("MODIFY_RECORD_MENU_ITEM_TOOLTIP"));
            // Alt 'M' - Modify Record
            this.modifyRecordMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.ALT_MASK));
            this.modifyRecordMenuItem.addActionListener(this.actionListener);
        }
        return this.modifyRecordMenuItem;
    }

    /**
     * On macOS the accelerator is Meta+Delete (Command+Delete), while other systems use the bare
     * Delete key with no modifier.
     */
    final JMenuItem getDeleteRecordMenuItem() {
        if (this.deleteRecordMenuItem == null) {
            this.deleteRecordMenuItem = new JMenuItem();
            this.deleteRecordMenuItem.setName("deleteRecordMenuItem");
            KeyStroke keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("DELETE_RECORD_MENU_ITEM_MNEMONIC"));
            this.deleteRecordMenuItem.setMnemonic(keyStroke.getKeyCode());
            this.deleteRecordMenuItem.setText(MainWindowStrings.getString("DELETE_RECORD_MENU_ITEM"));
            this.deleteRecordMenuItem.setIcon(Icons.getLockDeleteIcon());
            this.deleteRecordMenuItem.setToolTipText(MainWindowStrings.getString("DELETE_RECORD_MENU_ITEM_TOOLTIP"));
            if (SystemUtils.IS_OS_MAC_OSX == true) {
                this.deleteRecordMenuItem
                        .setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.META_MASK));
            } else {
                this.deleteRecordMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            }
            this.deleteRecordMenuItem.addActionListener(this.actionListener);
        }
        return this.deleteRecordMenuItem;
    }

    /**
     * The menu item that adds the current selected record to favorites.
     *
     * @return The menu item that adds the current selected record to favorites.
     */
    final JMenuItem getAddToFavouritesMenuItem() {
        // Alt+B adds the selected record to favourites. The remove item below has no accelerator
        // and no mnemonic.
        if (this.addToFavouritesMenuItem == null) {
            this.addToFavouritesMenuItem = new JMenuItem();
            this.addToFavouritesMenuItem.setName("addToFavouritesMenuItem");
            KeyStroke keyStroke = KeyStroke.getKeyStroke(MainWindowStrings
                    .getString("ADD_TO_FAVOURITES_MENU_ITEM_MNEMONIC"));
            this.addToFavouritesMenuItem.setMnemonic(keyStroke.getKeyCode());
            this.addToFavouritesMenuItem.setText(MainWindowStrings.getString("ADD_TO_FAVOURITES_MENU_ITEM"));
            this.addToFavouritesMenuItem.setToolTipText(MainWindowStrings
                    .getString("ADD_TO_FAVOURITES_MENU_ITEM_TOOLTIP"));
            this.addToFavouritesMenuItem.setIcon(Icons.getFavoritesAddIcon());
            this.addToFavouritesMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.ALT_MASK));
            this.addToFavouritesMenuItem.addActionListener(this.actionListener);
        }
        return this.addToFavouritesMenuItem;
    }

    /**
     * The menu item that removes the current selected record from favorites.
     *
     * @return The menu item that removes the current selected record from favorites.
     */
    final JMenuItem getRemoveFromFavouritesMenuItem() {
        if (this.removeFromFavouritesMenuItem == null) {
            this.removeFromFavouritesMenuItem = new JMenuItem();
            this.removeFromFavouritesMenuItem.setName("removeFromFavouritesMenuItem");
            this.removeFromFavouritesMenuItem.setText(MainWindowStrings
                    .getString("REMOVE_FROM_FAVOURITES_MENU_ITEM"));
            this.removeFromFavouritesMenuItem.setToolTipText(MainWindowStrings
                    .getString("REMOVE_FROM_FAVOURITES_MENU_ITEM_TOOLTIP"));
            this.removeFromFavouritesMenuItem.setIcon(Icons.getFavoritesRemoveIcon());
            this.removeFromFavouritesMenuItem.addActionListener(this.actionListener);
        }
        return this.removeFromFavouritesMenuItem;
    }

    /**
     * Gets the JMenuItem used for searching records.
     *
     * @return The JMenuItem used for searching records.
     */
    final JMenuItem getSearchMenuItem() {
        // Shortcut+F, using the same platform mask as the other menu shortcuts, opens search from
        // the Record menu.
        if (this.searchMenuItem == null) {
            this.searchMenuItem = new JMenuItem();
            this.searchMenuItem.setText(MainWindowStrings.getString("SEARCH_RECORD_MENU_ITEM"));
            this.searchMenuItem.setName("searchMenuItem");
            this.searchMenuItem.setToolTipText(MainWindowStrings.getString("SEARCH_RECORD_MENU_ITEM_TOOLTIP"));
            this.searchMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, DialogSizes.MENU_SHORTCUT_MASK));
            this.searchMenuItem.setIcon(Icons.getSearchIcon());
            this.searchMenuItem.addActionListener(this.actionListener);
        }
        return this.searchMenuItem;
    }

    /**
     * The Tools Menu for functions that are mainly not about records.
     *
     * @return The Tool Menu
     */
    private JMenu getToolsMenu() {
        // On macOS the Options item is left out but the separator after it is still added, so the
        // menu starts with a separator there. The enter-registration item is not added to this
        // menu.
        if (this.toolsMenu == null) {
            this.toolsMenu = new JMenu();
            this.toolsMenu.setText(MainWindowStrings.getString("TOOL_MENU"));
            this.toolsMenu.setName("toolsMenu");
            final KeyStroke keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("TOOL_MENU_MNEMONIC"));
            this.toolsMenu.setMnemonic(keyStroke.getKeyCode());
            if (SystemUtils.IS_OS_MAC_OSX == false) {
                this.toolsMenu.add(getOptionsMenuItem());
            }
            this.toolsMenu.addSeparator();
            this.toolsMenu.add(getPasswordGeneratorMenuItem());
            this.toolsMenu.add(getMessageDigestMenuItem());
            this.toolsMenu.add(getEncryptionMenuItem());
            this.toolsMenu.add(getFileShredderMenuItem());
            this.toolsMenu.add(getClearClipboardMenuItem());
            this.toolsMenu.add(getImportMenuItem());
            this.toolsMenu.add(getExportMenuItem());
            this.toolsMenu.addSeparator();
            this.toolsMenu.add(getDropboxIntegrationMenuItem());
            this.toolsMenu.add(getClearDropboxCacheMenuItem());
            this.toolsMenu.addSeparator();
            this.toolsMenu.add(getPurchaseActivationCodeMenuItem());
            this.toolsMenu.add(getActivateSoftwareMenuItem());
        }
        return this.toolsMenu;
    }

    /**
     * Created on every platform because setInitialEnabledState enables it, but it is only placed
     * in the Tools menu when the system is not macOS.
     */
    final JMenuItem getOptionsMenuItem() {
        if (this.optionsMenuItem == null) {
            KeyStroke keyStroke;
            this.optionsMenuItem = new JMenuItem();
            this.optionsMenuItem.setName("optionsMenuItem");
            keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("OPTION_MENU_ITEM_MNEMONIC"));
            this.optionsMenuItem.setMnemonic(keyStroke.getKeyCode());
            this.optionsMenuItem.setText(MainWindowStrings.getString("OPTION_MENU_ITEM"));
            this.optionsMenuItem.setIcon(Icons.getServicesIcon());
            this.optionsMenuItem.setToolTipText(MainWindowStrings.getString("OPTION_MENU_ITEM_TOOLTIP"));
            this.optionsMenuItem.addActionListener(this.actionListener);
        }
        return this.optionsMenuItem;
    }

    /**
     * Neither the password generator nor clear clipboard is disabled when the trial expires.
     */
    final JMenuItem getPasswordGeneratorMenuItem() {
        KeyStroke keyStroke;
        if (this.passwordGeneratorMenuItem == null) {
            this.passwordGeneratorMenuItem = new JMenuItem();
            this.passwordGeneratorMenuItem.setName("passwordGeneratorMenuItem");
            keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("PASSWORD_GENERATOR_MENU_ITEM_MNEMONIC"));
            this.passwordGeneratorMenuItem.setMnemonic(keyStroke.getKeyCode());
            this.passwordGeneratorMenuItem.setText(MainWindowStrings.getString("PASSWORD_GENERATOR_MENU_ITEM"));
            this.passwordGeneratorMenuItem.setIcon(Icons.getPasswordGeneratorIcon());
            this.passwordGeneratorMenuItem.setToolTipText(MainWindowStrings
                    .getString("PASSWORD_GENERATOR_MENU_ITEM_TOOLTIP"));
            this.passwordGeneratorMenuItem.addActionListener(this.actionListener);
        }
        return this.passwordGeneratorMenuItem;
    }

    /**
     * The message digest, encryption and file shredder items are disabled when the trial expires,
     * and setActivationStatus enables them again.
     */
    final JMenuItem getMessageDigestMenuItem() {
        if (this.messageDigestMenuItem == null) {
            this.messageDigestMenuItem = new JMenuItem();
            this.messageDigestMenuItem.setName("messageDigestMenuItem");
            this.messageDigestMenuItem.setText(MainWindowStrings.getString("MESSAGE_DIGEST_MENU_ITEM"));
            this.messageDigestMenuItem.setToolTipText(MainWindowStrings.getString("MESSAGE_DIGEST_MENU_ITEM_TOOLTIP"));
            this.messageDigestMenuItem.setIcon(Icons.getMessageDigestIcon());
            this.messageDigestMenuItem.addActionListener(this.actionListener);
        }
        return this.messageDigestMenuItem;
    }

    final JMenuItem getEncryptionMenuItem() {
        if (this.encryptionMenuItem == null) {
            this.encryptionMenuItem = new JMenuItem();
            this.encryptionMenuItem.setName("encryptionMenuItem");
            this.encryptionMenuItem.setText(MainWindowStrings.getString("ENCRYPTION_MENU_ITEM"));
            this.encryptionMenuItem.setToolTipText(MainWindowStrings.getString("ENCRYPTION_MENU_ITEM_TOOLTIP"));
            this.encryptionMenuItem.setIcon(Icons.getEncryptionIcon());
            this.encryptionMenuItem.addActionListener(this.actionListener);
        }
        return this.encryptionMenuItem;
    }

    final JMenuItem getFileShredderMenuItem() {
        if (this.fileShredderMenuItem == null) {
            this.fileShredderMenuItem = new JMenuItem();
            this.fileShredderMenuItem.setName("fileShredderMenuItem");
            this.fileShredderMenuItem.setText(MainWindowStrings.getString("FILE_SHREDDER_MENU_ITEM"));
            this.fileShredderMenuItem.setToolTipText(MainWindowStrings.getString("FILE_SHREDDER_MENU_ITEM_TOOLTIP"));
            this.fileShredderMenuItem.setIcon(Icons.getShredFileIcon());
            this.fileShredderMenuItem.addActionListener(this.actionListener);
        }
        return this.fileShredderMenuItem;
    }

    final JMenuItem getClearClipboardMenuItem() {
        if (this.clearClipboardMenuItem == null) {
            this.clearClipboardMenuItem = new JMenuItem();
            this.clearClipboardMenuItem.setName("clearClipboardMenuItem");
            this.clearClipboardMenuItem.setText(MainWindowStrings.getString("CLEAR_CLIPBOARD_MENU_ITEM"));
            this.clearClipboardMenuItem.setToolTipText(MainWindowStrings.getString("CLEAR_CLIPBOARD_MENU_ITEM_TOOLTIP"));
            this.clearClipboardMenuItem.setIcon(Icons.getClearClipboardIcon());
            this.clearClipboardMenuItem.addActionListener(this.actionListener);
        }
        return this.clearClipboardMenuItem;
    }

    /**
     * Import has no mnemonic, while Export below takes its mnemonic from resources. Both start
     * disabled.
     */
    final JMenuItem getImportMenuItem() {
        if (this.importMenuItem == null) {
            this.importMenuItem = new JMenuItem();
            this.importMenuItem.setText(MainWindowStrings.getString("IMPORT_MENU_ITEM"));
            this.importMenuItem.setName("importMenuItem");
            this.importMenuItem.addActionListener(this.actionListener);
            this.importMenuItem.setIcon(Icons.getImportIcon());
            this.importMenuItem.setToolTipText(MainWindowStrings.getString("IMPORT_MENU_ITEM_TOOTIP"));
        }
        return this.importMenuItem;
    }

    final JMenuItem getExportMenuItem() {
        if (this.exportMenuItem == null) {
            this.exportMenuItem = new JMenuItem();
            this.exportMenuItem.setText(MainWindowStrings.getString("EXPORT_MENU_ITEM"));
            this.exportMenuItem.setName("exportMenuItem");
            final KeyStroke keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("EXPORT_MENU_ITEM_MNEMONIC"));
            this.exportMenuItem.setMnemonic(keyStroke.getKeyCode());
            this.exportMenuItem.addActionListener(this.actionListener);
            this.exportMenuItem.setIcon(Icons.getExportIcon());
            this.exportMenuItem.setToolTipText(MainWindowStrings.getString("EXPORT_MENU_ITEM_TOOTIP"));
        }
        return this.exportMenuItem;
    }

    /**
     * Disabled when the trial expires, together with the other items that setInitialEnabledState
     * lists.
     */
    final JMenuItem getDropboxIntegrationMenuItem() {
        if (this.dropboxIntegrationMenuItem == null) {
            this.dropboxIntegrationMenuItem = new JMenuItem();
            this.dropboxIntegrationMenuItem.setName("dropboxIntegrationMenuItem");
            this.dropboxIntegrationMenuItem.setText(MainWindowStrings.getString("DROPBOX_INTEGRATION_MENU_ITEM"));
            this.dropboxIntegrationMenuItem.setToolTipText(MainWindowStrings
                    .getString("DROPBOX_INTEGRATION_MENU_ITEM_TOOLTIP"));
            this.dropboxIntegrationMenuItem.setIcon(Icons.getDropboxIntegrationIcon());
            this.dropboxIntegrationMenuItem.addActionListener(this.actionListener);
        }
        return this.dropboxIntegrationMenuItem;
    }

    /**
     * Enabled at startup only when DropboxHelper reports an existing integration.
     */
    final JMenuItem getClearDropboxCacheMenuItem() {
        if (this.clearDropboxCacheMenuItem == null) {
            this.clearDropboxCacheMenuItem = new JMenuItem();
            this.clearDropboxCacheMenuItem.setName("clearDropboxCacheMenuItem");
            this.clearDropboxCacheMenuItem.setText(MainWindowStrings.getString("CLEAR_DROPBOX_CACHE_MENU_ITEM"));
            this.clearDropboxCacheMenuItem.setToolTipText(MainWindowStrings
                    .getString("CLEAR_DROPBOX_CACHE_MENU_ITEM_TOOLTIP"));
            this.clearDropboxCacheMenuItem.setIcon(Icons.getClearDropboxCacheIcon());
            this.clearDropboxCacheMenuItem.addActionListener(this.actionListener);
        }
        return this.clearDropboxCacheMenuItem;
    }

    /**
     * The purchase and activate items stay enabled whatever the activation status is.
     */
    final JMenuItem getPurchaseActivationCodeMenuItem() {
        if (this.purchaseActivationCodeMenuItem == null) {
            this.purchaseActivationCodeMenuItem = new JMenuItem();
            this.purchaseActivationCodeMenuItem.setName("purchaseActivationCodeMenuItem");
            this.purchaseActivationCodeMenuItem.setText(MainWindowStrings.getString("PURCHASE_REG_CODE_MENU_ITEM"));
            this.purchaseActivationCodeMenuItem.setToolTipText(MainWindowStrings
                    .getString("PURCHASE_REG_CODE_MENU_ITEM_TOOLTIP"));
            this.purchaseActivationCodeMenuItem.addActionListener(this.actionListener);
            this.purchaseActivationCodeMenuItem.setIcon(Icons.getPurchaseIcon());
        }
        return this.purchaseActivationCodeMenuItem;
    }

    final JMenuItem getActivateSoftwareMenuItem() {
        if (this.activateSoftwareMenuItem == null) {
            this.activateSoftwareMenuItem = new JMenuItem();
            this.activateSoftwareMenuItem.setName("activateSoftwareMenuItem");
            this.activateSoftwareMenuItem.setText(MainWindowStrings.getString("ACTIVATE_SOFTWARE_MENU_ITEM"));
            this.activateSoftwareMenuItem.setToolTipText(MainWindowStrings
                    .getString("ACTIVATE_SOFTWARE_MENU_ITEM_TOOLTIP"));
            this.activateSoftwareMenuItem.addActionListener(this.actionListener);
            this.activateSoftwareMenuItem.setIcon(Icons.getActivationIcon());
        }
        return this.activateSoftwareMenuItem;
    }

    /**
     * Unlike the other getters, this one does not check for an existing item. Each call builds a
     * new item, overwrites the field, and registers the shared listener again.
     */
    private JMenuItem getEnterRegistrationMenuItem() {
        this.enterRegistrationMenuItem = new JMenuItem();
        this.enterRegistrationMenuItem.setName("enterRegistrationMenuItem");
        this.enterRegistrationMenuItem.setText(MainWindowStrings.getString("ENTER_REG_CODE_MENU_ITEM"));
        this.enterRegistrationMenuItem.setToolTipText(MainWindowStrings
                .getString("ENTER_REG_CODE_MENU_ITEM_TOOLTIP"));
        this.enterRegistrationMenuItem.addActionListener(this.actionListener);
        this.enterRegistrationMenuItem.setIcon(Icons.getActivationIcon());
        return this.enterRegistrationMenuItem;
    }

    /**
     * On macOS the About item is left out, so the Help menu holds only the guide, support, updates
     * and log entries.
     */
    private JMenu getHelpMenu() {
        if (this.helpMenu == null) {
            this.helpMenu = new JMenu();
            this.helpMenu.setText(MainWindowStrings.getString("HELP_MENU"));
            this.helpMenu.setName("helpMenu");
            final KeyStroke keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("HELP_MENU_MNEMONIC"));
            this.helpMenu.setMnemonic(keyStroke.getKeyCode());
            this.helpMenu.add(getUserGuideMenuItem());
            this.helpMenu.add(getSupportMenuItem());
            this.helpMenu.add(getCheckForUpdatesMenuItem());
            this.helpMenu.add(getViewLogFileMenuItem());
            if (SystemUtils.IS_OS_MAC_OSX == false) {
                this.helpMenu.add(getAboutMenuItem());
            }
        }
        return this.helpMenu;
    }

    final JMenuItem getSupportMenuItem() {
        if (this.supportMenuItem == null) {
            this.supportMenuItem = new JMenuItem();
            this.supportMenuItem.setName("supportMenuItem");
            this.supportMenuItem.setText(MainWindowStrings.getString("SUPPORT_MENU_ITEM"));
            this.supportMenuItem.setToolTipText(MainWindowStrings.getString("SUPPORT_MENU_ITEM_TOOLTIP"));
            this.supportMenuItem.setIcon(Icons.getCustomerSupportIcon());
            this.supportMenuItem.addActionListener(this.actionListener);
        }
        return this.supportMenuItem;
    }

    final JMenuItem getCheckForUpdatesMenuItem() {
        if (this.checkForUpdatesMenuItem == null) {
            this.checkForUpdatesMenuItem = new JMenuItem();
            this.checkForUpdatesMenuItem.setText(MainWindowStrings.getString("UPDATES_MENU_ITEM"));
            this.checkForUpdatesMenuItem.setName("checkForUpdatesMenuItem");
            this.checkForUpdatesMenuItem.setToolTipText(MainWindowStrings.getString("UPDATES_MENU_ITEM_TOOLTIP"));
            this.checkForUpdatesMenuItem.setIcon(Icons.getUpdateIcon());
            this.checkForUpdatesMenuItem.addActionListener(this.actionListener);
        }
        return this.checkForUpdatesMenuItem;
    }

    final JMenuItem getViewLogFileMenuItem() {
        if (this.viewLogFileMenuItem == null) {
            this.viewLogFileMenuItem = new JMenuItem();
            this.viewLogFileMenuItem.setText(MainWindowStrings.getString("VIEW_LOG_MENU_ITEM"));
            this.viewLogFileMenuItem.setToolTipText(MainWindowStrings.getString("VIEW_LOG_MENU_ITEM_TOOLTIP"));
            this.viewLogFileMenuItem.setIcon(Icons.getEventLogIcon());
            this.viewLogFileMenuItem.addActionListener(this.actionListener);
            this.viewLogFileMenuItem.setName("viewLogFileMenuItem");
        }
        return this.viewLogFileMenuItem;
    }

    /**
     * The mnemonic VK_A is fixed in code, not read from resources.
     */
    final JMenuItem getAboutMenuItem() {
        if (this.aboutMenuItem == null) {
            this.aboutMenuItem = new JMenuItem();
            this.aboutMenuItem.setName("aboutMenuItem");
            this.aboutMenuItem.setMnemonic(KeyEvent.VK_A);
            this.aboutMenuItem.setText(MainWindowStrings.getString("ABOUT_MENU_ITEM"));
            this.aboutMenuItem.setIcon(Icons.getAboutIcon());
            this.aboutMenuItem.setToolTipText(MainWindowStrings.getString("ABOUT_MENU_ITEM_TOOLTIP"));
            this.aboutMenuItem.addActionListener(this.actionListener);
        }
        return this.aboutMenuItem;
    }

    /**
     * Factory method for retrieving RepositoryInfo Menu Item.
     *
     * @return This method initializes RepositoryInfo menu Item. It is cached for reuse.
     */
    final JMenuItem getRepositoryInfoMenuItem() {
        // Starts disabled. Its popup twin below uses the same text, tooltip and icon.
        if (this.repositoryInfoMenuItem == null) {
            this.repositoryInfoMenuItem = new JMenuItem();
            this.repositoryInfoMenuItem.setName("repositoryInfoMenuItem");
            this.repositoryInfoMenuItem.setText(MainWindowStrings.getString("REPOSITORY_INFO_MENU_ITEM"));
            this.repositoryInfoMenuItem.setIcon(Icons.getHomeInfoIcon());
            this.repositoryInfoMenuItem.setToolTipText(MainWindowStrings
                    .getString("REPOSITORY_INFO_MENU_ITEM_TOOLTIP"));
            this.repositoryInfoMenuItem.addActionListener(this.actionListener);
        }
        return this.repositoryInfoMenuItem;
    }

    /**
     * F1 opens the user guide with no modifier, and the mnemonic comes from resources.
     */
    final JMenuItem getUserGuideMenuItem() {
        KeyStroke keyStroke;
        if (this.userGuideMenuItem == null) {
            this.userGuideMenuItem = new JMenuItem();
            this.userGuideMenuItem.setName("userGuideMenuItem");
            this.userGuideMenuItem.setText(MainWindowStrings.getString("USER_GUIDE_MENU_ITEM"));
            this.userGuideMenuItem.setIcon(Icons.getPdfIcon());
            keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("USER_GUIDE_MENU_ITEM_MNEMONIC"));
            this.userGuideMenuItem.setMnemonic(keyStroke.getKeyCode());
            this.userGuideMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
            this.userGuideMenuItem.setToolTipText(MainWindowStrings.getString("USER_GUIDE_MENU_ITEM_TOOLTIP"));
            this.userGuideMenuItem.addActionListener(this.actionListener);
        }
        return this.userGuideMenuItem;
    }

    /**
     * The layout has one growing column. Its rows are the tree, which takes the spare height, then
     * a gap, the grouping check box, another gap, and a row with the two buttons. The panel has
     * default top and bottom insets and 2-pixel side insets.
     */
    final JPanel getRepositoryPanel() {
        if (this.repositoryPanel == null) {
            try {
                this.repositoryPanel = new JPanel();
                this.repositoryPanel.setName("repositoryPanel");
                this.repositoryPanel.setBorder(
                        DesktopUtils.createTitledBorder(MainWindowStrings.getString("REPOSITORY_PANEL_BORDER_TITLE")));
                final MigLayout repositoryPanelLayout = new MigLayout();
                repositoryPanelLayout.setLayoutConstraints("fillx, insets n 2 n 2");
                repositoryPanelLayout.setColumnConstraints("[grow, fill]");
                repositoryPanelLayout.setRowConstraints("[grow, fill]" + "unrelated" + "[]" + "unrelated" + "[]");
                this.repositoryPanel.setLayout(repositoryPanelLayout);
                // The tree's preferred width is its own preferred width plus 200 pixels, so a tree
                // that prefers 150 pixels asks for 350.
                this.repositoryPanel.add(getRepositoryTreeScrollPane(), "cell 0 0, width min:pref + 200px:max");
                this.repositoryPanel.add(getGroupRecordsCheckBox(), "cell 0 1");
                // The search and sort buttons share cell 0 2. Size group 1 gives them equal
                // widths, and the right tag lines them up as right-hand buttons instead of
                // stretching them.
                this.repositoryPanel.add(getRecordSearchButton(), "cell 0 2, grow 0, sg 1, tag right");
                this.repositoryPanel.add(getRecordsSortButton(), "cell 0 2, grow 0, sg 1, tag right");
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.repositoryPanel;
    }

    /**
     * This method initializes repositoryTreeScrollPane.
     */
    final JScrollPane getRepositoryTreeScrollPane() {
        if (this.repositoryTreeScrollPane == null) {
            try {
                this.repositoryTreeScrollPane = new JScrollPane();
                // Setting the viewport view creates the tree here, the first time this getter
                // runs.
                this.repositoryTreeScrollPane.setViewportView(getRepositoryTree());
                this.repositoryTreeScrollPane.setName("repositoryTreeScrollPane");
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.repositoryTreeScrollPane;
    }

    /**
     * This method initializes repositoryJTree.
     */
    final RecordTree getRepositoryTree() {
        if (this.repositoryTree == null) {
            try {
                // The tree is given whatever repository the controller holds at its first call.
                // That happens during initAndShow, before attemptOpenFileAtStartup opens anything.
                this.repositoryTree = new RecordTree(this.controller.repository);
                // A JTree only shows per-node tooltips after it is registered with the shared
                // ToolTipManager.
                ToolTipManager.sharedInstance().registerComponent(this.repositoryTree);
                this.repositoryTree.setName("repositoryTree");
                this.repositoryTree.setShowsRootHandles(true);
                // Single selection means the controller's selected object is never more than one
                // node.
                this.repositoryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
                // The model starts with a null root, so the tree is empty until the controller
                // fills it.
                this.repositoryTree.setModel(getTreeModel());
                this.repositoryTree.setDragEnabled(true);
                // Listener for Enter event on JTree
                final KeyAdapter keyAdapter = new KeyAdapter() {
                    @Override
                    public final void keyReleased(final KeyEvent ke) {
                        LOG.debug("Detected key event: %s", ke);
                        // Enter, checked on key release, leads to the same modify shortcut as a
                        // double-click.
                        if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                            LOG.debug("Handle Enter key on Tree.");
                            MainWindow.this.controller.handleModifyShortcut(ke);
                        }
                    }
                };
                this.repositoryTree.addKeyListener(keyAdapter);

                // Add a tree selection listener to handle whenever a item is
                // chosen.
                final TreeSelectionListener treeSelectionListener = new TreeSelectionListener() {
                    @Override
                    public final void valueChanged(final TreeSelectionEvent tse) {

                        LOG.debug("Repository Tree Selection valueChanged: %s", tse);

                        // Every selection change, including the clear done from the tab pane, is
                        // passed to the controller.
                        MainWindow.this.controller.onTreeSelectionChanged(tse);

                    }
                };
                this.repositoryTree.addTreeSelectionListener(treeSelectionListener);

                // Mouse listener to handle single clicks, double clicks and right
                // clicks
                final MouseListener mouseListener = new MouseListener() {
                    @Override
                    public final void mouseClicked(final MouseEvent me) {
                        MainWindow.LOG.debug("Mouse clicked on Repository Tree: {}", me);
                        // The right button is checked first, so a right click, single or double,
                        // only opens the context menu and never opens a tab.
                        if (SwingUtilities.isRightMouseButton(me)) {
                            MainWindow.LOG.debug("Right Mouse clicked on the repository tree: {}", me);
                            MainWindow.this.controller.showContextMenu(me);
                        } else if (me.getClickCount() == 1) {
                            // Single left click
                            MainWindow.LOG.debug("Single click on repository tree: {}", me);
                            // A single left click opens a tab only when the selected object is a
                            // PasswordRecord. Clicks on category or repository nodes do nothing
                            // here.
                            final Object object = MainWindow.this.controller.getSelectedObject();

                            // the selected object is a record
                            if (object instanceof PasswordRecord) {
                                final PasswordRecord record = (PasswordRecord) object;
                                MainWindow.this.controller.openRecordTab(record);
                            }
                        }
                        // Check for left mouse double click
                        else if (me.getClickCount() == 2) {
                            MainWindow.LOG.debug("Double click on repository tree: {}", me);
                            MainWindow.this.controller.handleModifyShortcut(me);
                        }
                    }

                    // The other four mouse methods are required by the MouseListener interface and
                    // are left empty.
                    @Override
                    public final void mouseEntered(final MouseEvent me) {
                    }

                    @Override
                    public final void mouseExited(final MouseEvent me) {
                    }

                    @Override
                    public final void mousePressed(final MouseEvent me) {
                    }

                    @Override
                    public final void mouseReleased(final MouseEvent me) {
                    }
                };
                this.repositoryTree.addMouseListener(mouseListener);
                // Dragging is enabled above and handled by the record transfer handler.
                // USE_SELECTION shows the drop target by selecting the node under the pointer.
                this.repositoryTree.setTransferHandler(new RecordTransferHandler(this.controller));
                this.repositoryTree.setDropMode(DropMode.USE_SELECTION);
                // Installs JIDE type-to-find on the tree. Recursive mode also searches nodes that
                // are collapsed.
                final TreeSearchable searchable = SearchableUtils.installSearchable(repositoryTree);
                searchable.setRecursive(true);
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.repositoryTree;
    }

    /**
     * This method initializes treeModel.
     */
    private DefaultTreeModel getTreeModel() {
        if (this.treeModel == null) {
            try {
                // A DefaultTreeModel with a null root shows no nodes at all.
                this.treeModel = new DefaultTreeModel(null);
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.treeModel;
    }

    /**
     * This method initializes repositoryNodePopUpMenu.
     */
    final JPopupMenu getRepositoryNodePopupMenu() {
        // The popup starts empty; the item getters in this class create items but never add them
        // to it.
        if (this.repositoryNodePopupMenu == null) {
            try {
                this.repositoryNodePopupMenu = new JPopupMenu();
                this.repositoryNodePopupMenu.setName("repositoryNodePopupMenu");
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.repositoryNodePopupMenu;
    }

    /**
     * This method initializes repositoryInfoPopupMenuItem.
     */
    final JMenuItem getRepositoryInfoPopupMenuItem() {
        // Shares the text, tooltip and icon of the File menu's info item, but it is a separate
        // instance, because a Swing item can only have one parent.
        if (this.repositoryInfoPopupMenuItem == null) {
            this.repositoryInfoPopupMenuItem = new JMenuItem();
            this.repositoryInfoPopupMenuItem.setName("repositoryInfoPopupMenuItem");
            this.repositoryInfoPopupMenuItem.setText(MainWindowStrings.getString("REPOSITORY_INFO_MENU_ITEM"));
            this.repositoryInfoPopupMenuItem.setToolTipText(MainWindowStrings
                    .getString("REPOSITORY_INFO_MENU_ITEM_TOOLTIP"));
            this.repositoryInfoPopupMenuItem.setIcon(Icons.getHomeInfoIcon());
            this.repositoryInfoPopupMenuItem.addActionListener(this.actionListener);
        }
        return this.repositoryInfoPopupMenuItem;
    }

    /**
     * This method initializes modifyRepositoryPopupMenuItem.
     */
    final JMenuItem getModifyRepositoryPopupMenuItem() {
        if (this.modifyRepositoryPopupMenuItem == null) {
            try {
                this.modifyRepositoryPopupMenuItem = new JMenuItem();
                this.modifyRepositoryPopupMenuItem.setName("modifyRepositoryPopupMenuItem");
                this.modifyRepositoryPopupMenuItem.setText(MainWindowStrings.getString("MODIFY_REPOSITORY_POPUP"));
                this.modifyRepositoryPopupMenuItem.setToolTipText(MainWindowStrings
                        .getString("MODIFY_REPOSITORY_POPUP_TOOLTIP"));
                this.modifyRepositoryPopupMenuItem.setIcon(Icons.getHomeEditIcon());
                this.modifyRepositoryPopupMenuItem.addActionListener(this.actionListener);
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.modifyRepositoryPopupMenuItem;
    }

    /**
     * The mnemonic VK_S is fixed in code.
     */
    final JMenuItem getSearchPopupMenuItem() {
        if (this.searchPopupMenuItem == null) {
            try {
                this.searchPopupMenuItem = new JMenuItem();
                this.searchPopupMenuItem.setName("searchPopupMenuItem");
                this.searchPopupMenuItem.setMnemonic(KeyEvent.VK_S);
                this.searchPopupMenuItem.setText(MainWindowStrings.getString("SEARCH_POPUP"));
                this.searchPopupMenuItem.setToolTipText(MainWindowStrings.getString("SEARCH_POPUP_TOOLTIP"));
                this.searchPopupMenuItem.setIcon(Icons.getSearchIcon());
                this.searchPopupMenuItem.addActionListener(this.actionListener);
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.searchPopupMenuItem;
    }

    /**
     * This method initializes addCategoryPopupMenuItem.
     */
    final JMenuItem getAddCategoryPopupMenuItem() {
        // The mnemonic VK_C is fixed in code.
        if (this.addCategoryPopupMenuItem == null) {
            try {
                this.addCategoryPopupMenuItem = new JMenuItem();
                this.addCategoryPopupMenuItem.setName("addCategoryPopupMenuItem");
                this.addCategoryPopupMenuItem.setMnemonic(KeyEvent.VK_C);
                this.addCategoryPopupMenuItem.setText(MainWindowStrings.getString("ADD_CATEGORY_POPUP"));
                this.addCategoryPopupMenuItem.setToolTipText(MainWindowStrings.getString("ADD_CATEGORY_POPUP_TOOLTIP"));
                this.addCategoryPopupMenuItem.setIcon(Icons.getFileAddIcon());
                this.addCategoryPopupMenuItem.addActionListener(this.actionListener);
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.addCategoryPopupMenuItem;
    }

    /**
     * This method initializes expandAllNodesPopupMenuItem.
     */
    final JMenuItem getExpandAllNodesPopupMenuItem() {
        // The expand and collapse items each have their own coloured arrow icon.
        if (this.expandAllNodesPopupMenuItem == null) {
            try {
                this.expandAllNodesPopupMenuItem = new JMenuItem();
                this.expandAllNodesPopupMenuItem.setName("expandAllNodesPopupMenuItem");
                this.expandAllNodesPopupMenuItem.setText(MainWindowStrings.getString("EXPAND_ALL_POPUP"));
                this.expandAllNodesPopupMenuItem.setToolTipText(MainWindowStrings.getString("EXPAND_ALL_POPUP_TOOLTIP"));
                this.expandAllNodesPopupMenuItem.setIcon(Icons.getArrowGreenDownIcon());
                this.expandAllNodesPopupMenuItem.addActionListener(this.actionListener);
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.expandAllNodesPopupMenuItem;
    }

    /**
     * This method initializes collapseAllNodesPopupMenuItem.
     */
    final JMenuItem getCollapseAllNodesPopupMenuItem() {
        if (this.collapseAllNodesPopupMenuItem == null) {
            try {
                this.collapseAllNodesPopupMenuItem = new JMenuItem();
                this.collapseAllNodesPopupMenuItem.setName("collapseAllNodesPopupMenuItem");
                this.collapseAllNodesPopupMenuItem.setText(MainWindowStrings.getString("COLLAPSE_ALL_POPUP"));
                this.collapseAllNodesPopupMenuItem.setToolTipText(MainWindowStrings
                        .getString("COLLAPSE_ALL_POPUP_TOOLTIP"));
                this.collapseAllNodesPopupMenuItem.setIcon(Icons.getArrowRedUpIcon());
                this.collapseAllNodesPopupMenuItem.addActionListener(this.actionListener);
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.collapseAllNodesPopupMenuItem;
    }

    /**
     * The CategoryNodePopupMenu is all the menu items shown when on a category node in the repository tree.
     *
     * @return The category node popup menu.
     */
    final JPopupMenu getCategoryNodePopupMenu() {
        // This popup also starts empty.
        if (this.categoryNodePopupMenu == null) {
            try {
                this.categoryNodePopupMenu = new JPopupMenu();
                this.categoryNodePopupMenu.setName("categoryNodePopupMenu");
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.categoryNodePopupMenu;
    }

    /**
     * The modifyCategoryPopupMenuItem is choice shown in the context menu when the user
     * has a category node selected.
     *
     * @return The modify category item.
     */
    final JMenuItem getModifyCategoryPopupMenuItem() {
        // The mnemonic VK_M is fixed in code.
        if (this.modifyCategoryPopupMenuItem == null) {
            try {
                this.modifyCategoryPopupMenuItem = new JMenuItem();
                this.modifyCategoryPopupMenuItem.setName("modifyCategoryPopupMenuItem");
                this.modifyCategoryPopupMenuItem.setMnemonic(KeyEvent.VK_M);
                this.modifyCategoryPopupMenuItem.setText(MainWindowStrings.getString("MODIFY_CATEGORY_POPUP"));
                this.modifyCategoryPopupMenuItem.setToolTipText(MainWindowStrings
                        .getString("MODIFY_CATEGORY_POPUP_TOOLTIP"));
                this.modifyCategoryPopupMenuItem.setIcon(Icons.getFileEditIcon());
                this.modifyCategoryPopupMenuItem.addActionListener(this.actionListener);
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.modifyCategoryPopupMenuItem;
    }

    /**
     * Initializes the delete Category popup menu item.
     */
    final JMenuItem getDeleteCategoryPopupMenuItem() {
        // The mnemonic VK_D is fixed in code, and the text is read with the DELETE_CATEGORY_POUP
        // key.
        if (this.deleteCategoryPopupMenuItem == null) {
            try {
                this.deleteCategoryPopupMenuItem = new JMenuItem();
                this.deleteCategoryPopupMenuItem.setName("deleteCategoryPopupMenuItem");
                this.deleteCategoryPopupMenuItem.setMnemonic(KeyEvent.VK_D);
                this.deleteCategoryPopupMenuItem.setText(MainWindowStrings.getString("DELETE_CATEGORY_POUP"));
                this.deleteCategoryPopupMenuItem.setToolTipText(MainWindowStrings
                        .getString("DELETE_CATEGORY_POPUP_TOOLTIP"));
                this.deleteCategoryPopupMenuItem.setIcon(Icons.getFileDeleteIcon());
                this.deleteCategoryPopupMenuItem.addActionListener(this.actionListener);
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.deleteCategoryPopupMenuItem;
    }

    /**
     * The RecordNodePopupMenu is all the menu items shown when on a record node in the repository tree.
     *
     * @return The record node popup menu.
     */
    final JPopupMenu getRecordNodePopupMenu() {
        // This popup also starts empty.
        if (this.recordNodePopupMenu == null) {
            try {
                this.recordNodePopupMenu = new JPopupMenu();
                this.recordNodePopupMenu.setName("recordNodePopupMenu");
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.recordNodePopupMenu;
    }

    /**
     * The pop up menu item that opens a details view of the selected record in
     * a tabbed pane.
     *
     * @return The Open Details menu item.
     */
    final JMenuItem getOpenRecordDetailsPopupMenuItem() {
        // No text or tooltip is set here, only an icon and the shared listener.
        if (this.openRecordDetailsPopupMenuItem == null) {
            this.openRecordDetailsPopupMenuItem = new JMenuItem();
            this.openRecordDetailsPopupMenuItem.setName("openRecordDetailsPopupMenuItem");
            this.openRecordDetailsPopupMenuItem.setIcon(Icons.getLockIcon());
            this.openRecordDetailsPopupMenuItem.addActionListener(this.actionListener);
        }
        return this.openRecordDetailsPopupMenuItem;
    }

    /**
     * Initializes addRecord PopupMenuItem for JTree nodes.
     *
     * @return This method initializes addRecord PopupMenuItem for JTree nodes.
     */
    final JMenuItem getAddRecordPopupMenuItem() {
        if (this.addRecordPopupMenuItem == null) {
            try {
                this.addRecordPopupMenuItem = new JMenuItem();
                this.addRecordPopupMenuItem.setName("addRecordPopupMenuItem");
                this.addRecordPopupMenuItem.setMnemonic(KeyEvent.VK_A);
                // This item's text is fixed in code, while its tooltip comes from
                // MainWindowStrings.
                this.addRecordPopupMenuItem.setText("Add Record");
                this.addRecordPopupMenuItem.setToolTipText(MainWindowStrings.getString("ADD_RECORD_POPUP_TOOLTIP"));
                this.addRecordPopupMenuItem.setIcon(Icons.getLockAddIcon());
                this.addRecordPopupMenuItem.addActionListener(this.actionListener);
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.addRecordPopupMenuItem;
    }

    /**
     * This method initializes modifyRecordPopupMenuItem.
     */
    final JMenuItem getModifyRecordPopupMenuItem() {
        if (this.modifyRecordPopupMenuItem == null) {
            try {
                this.modifyRecordPopupMenuItem = new JMenuItem();
                this.modifyRecordPopupMenuItem.setName("modifyRecordPopupMenuItem");
                this.modifyRecordPopupMenuItem.setMnemonic(KeyEvent.VK_M);
                // This item has no tooltip, and neither has the delete item below.
                this.modifyRecordPopupMenuItem.setText(MainWindowStrings.getString("MODIFY_RECORD_POPUP"));
                this.modifyRecordPopupMenuItem.setIcon(Icons.getLockEditIcon());
                this.modifyRecordPopupMenuItem.addActionListener(this.actionListener);
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.modifyRecordPopupMenuItem;
    }

    /**
     * This method initializes deleteRecordPopupMenuItem.
     */
    final JMenuItem getDeleteRecordPopupMenuItem() {
        if (this.deleteRecordPopupMenuItem == null) {
            try {
                this.deleteRecordPopupMenuItem = new JMenuItem();
                this.deleteRecordPopupMenuItem.setName("deleteRecordPopupMenuItem");
                this.deleteRecordPopupMenuItem.setMnemonic(KeyEvent.VK_D);
                this.deleteRecordPopupMenuItem.setText(MainWindowStrings.getString("DELETE_RECORD_POPUP"));
                this.deleteRecordPopupMenuItem.setIcon(Icons.getLockDeleteIcon());
                this.deleteRecordPopupMenuItem.addActionListener(this.actionListener);
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.deleteRecordPopupMenuItem;
    }

    /**
     * Copies the Login to the Clipboard.
     *
     * @return This method initializes copyLoginPopupMenuItem.
     */
    final JMenuItem getCopyLoginPopupMenuItem() {
        if (this.copyLoginPopupMenuItem == null) {
            // No text is set here, so as built the two copy items differ only in their component
            // names.
            this.copyLoginPopupMenuItem = new JMenuItem();
            this.copyLoginPopupMenuItem.setName("copyLoginPopupMenuItem");
            this.copyLoginPopupMenuItem.setIcon(Icons.getCopyClipboardIcon());
            this.copyLoginPopupMenuItem.addActionListener(this.actionListener);
        }
        return this.copyLoginPopupMenuItem;
    }

    /**
     * Copies the Password to the Clipboard.
     */
    final JMenuItem getCopyPasswordPopupMenuItem() {
        if (this.copyPasswordPopupMenuItem == null) {
            this.copyPasswordPopupMenuItem = new JMenuItem();
            this.copyPasswordPopupMenuItem.setName("copyPasswordPopupMenuItem");
            this.copyPasswordPopupMenuItem.setIcon(Icons.getCopyClipboardIcon());
            this.copyPasswordPopupMenuItem.addActionListener(this.actionListener);
        }
        return this.copyPasswordPopupMenuItem;
    }

    /**
     * The menu item that adds the current selected record to favorites.
     *
     * @return The menu item that adds the current selected record to favorites.
     */
    final JMenuItem getAddToFavouritesPopupMenuItem() {
        if (this.addToFavouritesPopupMenuItem == null) {
            // Shares the strings and icon of the Record menu's favourites item but has no
            // accelerator.
            this.addToFavouritesPopupMenuItem = new JMenuItem();
            this.addToFavouritesPopupMenuItem.setName("addToFavouritesPopupMenuItem");
            this.addToFavouritesPopupMenuItem.setText(MainWindowStrings.getString("ADD_TO_FAVOURITES_MENU_ITEM"));
            this.addToFavouritesPopupMenuItem.setToolTipText(MainWindowStrings
                    .getString("ADD_TO_FAVOURITES_MENU_ITEM_TOOLTIP"));
            this.addToFavouritesPopupMenuItem.setIcon(Icons.getFavoritesAddIcon());
            this.addToFavouritesPopupMenuItem.addActionListener(this.actionListener);
        }
        return this.addToFavouritesPopupMenuItem;
    }

    /**
     * The menu item that removes the current selected record from favorites.
     *
     * @return The menu item that removes the current selected record from favorites.
     */
    final JMenuItem getRemoveFromFavouritesPopupMenuItem() {
        if (this.removeFromFavouritesPopupMenuItem == null) {
            this.removeFromFavouritesPopupMenuItem = new JMenuItem();
            this.removeFromFavouritesPopupMenuItem.setName("removeFromFavouritesPopupMenuItem");
            this.removeFromFavouritesPopupMenuItem.setText(MainWindowStrings
                    .getString("REMOVE_FROM_FAVOURITES_MENU_ITEM"));
            this.removeFromFavouritesPopupMenuItem.setToolTipText(MainWindowStrings
                    .getString("REMOVE_FROM_FAVOURITES_MENU_ITEM_TOOLTIP"));
            this.removeFromFavouritesPopupMenuItem.setIcon(Icons.getFavoritesRemoveIcon());
            this.removeFromFavouritesPopupMenuItem.addActionListener(this.actionListener);
        }
        return this.removeFromFavouritesPopupMenuItem;
    }

    /**
     * This method initializes groupingJCheckBox.
     */
    final JCheckBox getGroupRecordsCheckBox() {
        if (this.groupRecordsCheckBox == null) {
            try {
                this.groupRecordsCheckBox = new JCheckBox();
                this.groupRecordsCheckBox.setName("groupRecordsCheckBox");
                // Starts checked, so records are shown grouped until the user unchecks it.
                this.groupRecordsCheckBox.setSelected(true);
                this.groupRecordsCheckBox.setText(MainWindowStrings.getString("GROUP_RECORDS"));
                this.groupRecordsCheckBox.setToolTipText(MainWindowStrings.getString("GROUP_RECORDS_TOOLTIP"));
                this.groupRecordsCheckBox.addActionListener(new ActionListener() {
                    @Override
                    public final void actionPerformed(final ActionEvent event) {
                        // A JCheckBox changes its selected state before it fires the action, so
                        // the box is already toggled when handleGrouping runs. If that call
                        // throws, the error is logged and the box keeps its new state.
                        final JCheckBox checkBox = (JCheckBox) event.getSource();
                        LOG.debug("{} pressed.", checkBox.getName());
                        try {
                            MainWindow.this.controller.handleGrouping();
                        } catch (final PwMinderException pwme) {
                            LOG.error("Error occurred while grouping or ungrouping records.", pwme);
                        }
                    }
                });
            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.groupRecordsCheckBox;
    }

    final JButton getRecordSearchButton() {
        if (this.recordSearchButton == null) {
            this.recordSearchButton = new JButton();
            this.recordSearchButton.setText(MainWindowStrings.getString("SEARCH_BUTTON"));
            this.recordSearchButton.setToolTipText(MainWindowStrings.getString("SEARCH_BUTTON_TOOLTIP"));
            this.recordSearchButton.setName("recordSearchButton");
            this.recordSearchButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(final ActionEvent ae) {
                    LOG.debug(ae);
                    // Each press toggles search through the controller. This button has no
                    // mnemonic or icon.
                    MainWindow.this.controller.handleSearchToggle();
                }
            });
        }
        return this.recordSearchButton;
    }

    /**
     * This method initializes sortRecordsJButton.
     */
    final JButton getRecordsSortButton() {
        if (this.recordsSortButton == null) {
            try {
                this.recordsSortButton = new JButton();
                this.recordsSortButton.setName("recordsSortButton");
                this.recordsSortButton.setText(MainWindowStrings.getString("SORT_BUTTON"));
                // The mnemonic VK_E is fixed in code.
                this.recordsSortButton.setMnemonic(KeyEvent.VK_E);
                // Add an action listener
                final ActionListener actionListener = (final ActionEvent event) -> {
                    final JButton button = (JButton) event.getSource();
                    LOG.debug("{} pressed.", button.getName());
                    // The dialog is given the controller's current sort field and direction, so it
                    // opens showing the sort already in use.
                    final SortDialog sortDialog = new SortDialog(MainWindow.this, MainWindow.this.controller,
                            MainWindow.this.controller.sortField, MainWindow.this.controller.ascendingSort);
                    sortDialog.setVisible(true);
                };
                this.recordsSortButton.addActionListener(actionListener);

            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.recordsSortButton;
    }

    /**
     * File choser used to select files for opening and saving.
     * This method initializes jFileChooser.
     */
    final JFileChooser getRepositoryFileChooser() {
        if (this.repositoryFileChooser == null) {
            try {
                this.repositoryFileChooser = new JFileChooser();
                this.repositoryFileChooser.setFileView(new SystemFileView());
                this.repositoryFileChooser.setName("repositoryFileChoser");
                // Only files can be chosen, and the PWM filter narrows what the chooser lists.
                this.repositoryFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                this.repositoryFileChooser.setFileFilter(new PwmFileFilter());
                // Sets the starting preferred size of the chooser to 800 by 400 pixels.
                this.repositoryFileChooser.setPreferredSize(new Dimension(800, 400));

                // Setting the current directory to null makes Swing use its
                // default directory.
                this.repositoryFileChooser.setCurrentDirectory(null);

            } catch (final Throwable e) {
                MainWindow.LOG.error("Error generating GUI", e);
            }
        }
        return this.repositoryFileChooser;
    }

    /**
     * File Dialog used to select files to open.
     */
    final FileDialog getRepositoryFileDialog() {
        if (this.repositoryFileDialog == null) {
            // A native AWT dialog with this frame as its owner, starting in the user's home
            // directory, with a filename filter for repository files.
            this.repositoryFileDialog = new FileDialog(this);
            this.repositoryFileDialog.setName("repositoryFileChoser");
            this.repositoryFileDialog.setFilenameFilter(new PwmFilenameFilter());
            this.repositoryFileDialog.setDirectory(SystemUtils.USER_HOME);
        }
        return this.repositoryFileDialog;
    }

    /**
     * Returns the controller's current repository, which is null when none is open.
     */
    protected final Repository getRepository() {
        return this.controller.repository;
    }

    /**
     * Sets the enabled state for a window with no repository open. The expiry block at the end
     * runs after the defaults, so it overrides them: when the trial has expired, New is first
     * enabled and then disabled again.
     */
    final void setInitialEnabledState() {
        this.getWelcomeScreenMenuItem().setEnabled(true);
        this.getNewRepositoryMenuItem().setEnabled(true);
        this.getOpenRepositoryMenuItem().setEnabled(true);
        this.getOpenDropboxRepositoryMenuItem().setEnabled(true);
        this.getRefreshRepositoryMenuItem().setEnabled(false);
        // Clearing the Dropbox cache is only offered when the Dropbox integration exists.
        if (DropboxHelper.isIntegrated()) {
            this.getClearDropboxCacheMenuItem().setEnabled(true);
        } else {
            this.getClearDropboxCacheMenuItem().setEnabled(false);
        }
        this.getRecentRepositoriesMenu().setEnabled(true);
        this.getModifyRepositoryMenuItem().setEnabled(false);
        this.getSaveAsRepositoryMenuItem().setEnabled(false);
        this.getCloseRepositoryMenuItem().setEnabled(false);
        this.getRecordMenu().setEnabled(false);
        this.getCategoriesMenu().setEnabled(false);

        // On macOS the Record and Categories menus are hidden as well as disabled.
        if (SystemUtils.IS_OS_MAC_OSX == true) {
            // On OS X the Categories and Record Menu items
            // must not be displayed.
            this.getRecordMenu().setVisible(false);
            this.getCategoriesMenu().setVisible(false);
        }
        this.getRepositoryInfoMenuItem().setEnabled(false);
        this.getOptionsButton().setEnabled(true);
        this.getOptionsMenuItem().setEnabled(true);
        this.getImportMenuItem().setEnabled(false);
        this.getExportMenuItem().setEnabled(false);

        this.getImportButton().setEnabled(false);
        this.getExportButton().setEnabled(false);
        this.getNewRepositoryButton().setEnabled(true);
        this.getOpenRepositoryButton().setEnabled(true);
        this.getOpenDropboxRepositoryButton().setEnabled(true);
        this.getRefreshRepositoryButton().setEnabled(false);
        this.getSearchButton().setEnabled(false);
        this.getAddRecordButton().setEnabled(false);
        this.getModifyRecordButton().setEnabled(false);
        this.getDeleteRecordButton().setEnabled(false);

        this.getManageCategoriesButton().setEnabled(false);
        this.getAddCategoryButton().setEnabled(false);

        // The split pane stays hidden until something shows it again, so an empty window shows
        // only the menu bar and toolbar.
        this.getMainSplitPane().setVisible(false);

        // When the trial period has expired, disable opening and creating repositories
        if (this.activationStatus == ActivationStatus.TRIAL_PERIOD_EXPIRED) {
            this.getWelcomeScreenMenuItem().setEnabled(false);
            this.getNewRepositoryMenuItem().setEnabled(false);
            this.getOpenRepositoryMenuItem().setEnabled(false);
            this.getOpenDropboxRepositoryMenuItem().setEnabled(false);
            this.getRecentRepositoriesMenu().setEnabled(false);
            this.getMessageDigestMenuItem().setEnabled(false);
            this.getEncryptionMenuItem().setEnabled(false);
            this.getFileShredderMenuItem().setEnabled(false);
            this.getDropboxIntegrationMenuItem().setEnabled(false);
            this.getClearDropboxCacheMenuItem().setEnabled(false);
            this.getNewRepositoryButton().setEnabled(false);
            this.getOpenRepositoryButton().setEnabled(false);
            this.getOpenDropboxRepositoryButton().setEnabled(false);
        }

    }

    /**
     * Stores the new status and rebuilds the title. For ACTIVATED or TRIAL_PERIOD it enables again
     * everything the expiry block turned off. Any other status leaves the controls as they are.
     */
    final void setActivationStatus(final ActivationStatus activationStatus) {
        this.activationStatus = activationStatus;
        // Refresh the Title of the MainWindow
        this.updateTitle(false);
        if ((activationStatus == ActivationStatus.ACTIVATED)
                || (activationStatus == ActivationStatus.TRIAL_PERIOD)) {
            getWelcomeScreenMenuItem().setEnabled(true);
            this.getNewRepositoryMenuItem().setEnabled(true);
            this.getOpenRepositoryMenuItem().setEnabled(true);
            this.getOpenDropboxRepositoryMenuItem().setEnabled(true);
            this.getRecentRepositoriesMenu().setEnabled(true);
            this.getMessageDigestMenuItem().setEnabled(true);
            this.getEncryptionMenuItem().setEnabled(true);
            this.getFileShredderMenuItem().setEnabled(true);
            this.getDropboxIntegrationMenuItem().setEnabled(true);
            this.getClearDropboxCacheMenuItem().setEnabled(true);
            this.getNewRepositoryButton().setEnabled(true);
            this.getOpenRepositoryButton().setEnabled(true);
            this.getOpenDropboxRepositoryButton().setEnabled(true);
        }

    }

    /**
     * On macOS the documentModified client property marks the window as having unsaved changes.
     * The title is built the same way on all systems.
     */
    final void updateTitle(final boolean modified) {
        if (SystemUtils.IS_OS_MAC_OSX) {
            this.getRootPane().putClientProperty("Window.documentModified", modified);
        }

        String fileName = "";
        final String appName = AppInfo.getInstance().getAppName();

        if (this.controller.repository != null) {
            // With a repository open, the name gets a trailing dash. If getFileName returns
            // work.pwm during a trial, the title reads "work.pwm - " followed by the application
            // name and the unregistered label in brackets.
            fileName = String.format("%s -", this.controller.repository.getFileName());
        }

        switch (this.activationStatus) {
            case ACTIVATED: {
                setTitle(String.format("%s %s", fileName, appName));
                break;
            }
            case TRIAL_PERIOD: {
                final String status = MainWindowStrings.getString("TITLE_UNREGISTERED");
                setTitle(String.format("%s %s (%s)", fileName, appName, status));
                break;
            }
            case TRIAL_PERIOD_EXPIRED: {
                final String status = MainWindowStrings.getString("TITLE_EXPIRED");
                setTitle(String.format("%s %s (%s)", fileName, appName, status));
                break;
            }
            // Any status other than the three handled above gets the unregistered label.
            default: {
                final String status = MainWindowStrings.getString("TITLE_UNREGISTERED");
                setTitle(String.format("%s %s (%s)", fileName, appName, status));
            }
        }
    }

    /**
     * Save the state of the window to Preferences.
     */
    final void saveWindowState() {

        // getExtendedState returns the frame's state as bit flags. A frame that was maximized and
        // then minimized reports MAXIMIZED_BOTH plus ICONIFIED.
        final int windowState = getExtendedState();

        // Save the Window state to Preferences
        try {
            // Each of the three saves has its own try, so a failure saving one value is logged and
            // does not stop the others.
            AppPreferences.getInstance().setWindowState(windowState);
        } catch (final BackingStoreException bse) {
            LOG.warn("Error saving Window state: %s", bse.getLocalizedMessage(), bse);
        }

        // Save the Window bounds as well
        try {
            // When the window is maximized, with or without ICONIFIED, the default bounds are
            // stored instead of the screen-sized ones. That way, un-maximizing after the next
            // start gives a normal-sized window.
            if ((windowState == Frame.MAXIMIZED_BOTH)
                    || (windowState == (Frame.MAXIMIZED_BOTH + Frame.ICONIFIED))) {
                // When maximized, store the default window bounds instead of the actual ones
                AppPreferences.getInstance().setWindowBounds(AppPreferences.getDefaultWindowBounds());
            } else {
                AppPreferences.getInstance().setWindowBounds(this.getBounds());
            }
        } catch (final BackingStoreException bse) {
            LOG.warn("Error saving Window bounds: %s", bse.getLocalizedMessage(), bse);
        }

        try {
            // Stores the divider's pixel position so restoreWindowState can put it back.
            final int dividerLocation = this.getMainSplitPane().getDividerLocation();
            AppPreferences.getInstance().setDividerLocation(dividerLocation);
        } catch (final BackingStoreException bse) {
            LOG.warn("Error saving Divider location: %s", bse.getLocalizedMessage(), bse);
        }

    }

    /**
     * Restore the state of the Window from preferences.
     */
    final void restoreWindowState() {
        // Retrieve the saved Window State from Preferences
        int savedWindowState = Frame.NORMAL;
        final Rectangle windowBoundsDefault = new Rectangle(AppPreferences.defaultWindowPositionX,
                AppPreferences.defaultWindowPositionY, AppPreferences.defaultWindowWidth,
                AppPreferences.defaultWindowHeight);

        // The saved bounds are applied as they are, apart from the minimum size set in
        // initAndShow. initAndShow then re-centers the window after this method returns.
        final Rectangle windowBounds = AppPreferences.getInstance().getWindowBounds();
        setBounds(windowBounds);

        savedWindowState = AppPreferences.getInstance().getWindowState();

        // Maximized or maximized-and-iconified brings the window back maximized. Normal or
        // iconified brings it back normal, so the window never starts minimized. Any other value,
        // such as MAXIMIZED_HORIZ, is also treated as maximized.
        if ((savedWindowState == Frame.MAXIMIZED_BOTH)
                || (savedWindowState == (Frame.MAXIMIZED_BOTH + Frame.ICONIFIED))) {
            setExtendedState(Frame.MAXIMIZED_BOTH);
        } else if ((savedWindowState == Frame.NORMAL) || (savedWindowState == Frame.ICONIFIED)) {
            setExtendedState(Frame.NORMAL);
        } else {
            // Any other saved state is restored as maximized
            setExtendedState(Frame.MAXIMIZED_BOTH);
        }

        // Restore the divider location
        final int dividerLocation = AppPreferences.getInstance().getDividerLocation();
        // getMainSplitPane makes sure the pane exists before the divider is moved.
        this.getMainSplitPane().setDividerLocation(dividerLocation);
    }

    /**
     * Updates the panel showing details for a record need to in edit mode or
     * return from edit mode.
     *
     * @param record
     *            The record whose details panel should be refreshed.
     * @param displayExpiryWarning
     *            Whether to display a record expiry warning message if this is
     *            the case.
     */
    final void updateRecordDetailPanel(final PasswordRecord record,
            final boolean displayExpiryWarning) {
        // A null record is ignored. The tab is found by a title equal to the record's name, and
        // indexOfTab returns the first match. So when two records share a name, only the first tab
        // is updated, and a record whose name no longer matches any tab title is skipped.
        LOG.debug("Updating recordDetailPanel for: %s", record);

        int index;
        // Use the record's name to retrieve the tab that was created for the
        // record
        if (record != null) {
            if ((index = this.getRecordTabbedPane().indexOfTab(record.getName())) != -1) {

                // Retrieve the RecordDetailPanel instance stored there
                final RecordDetailPanel recordDetailPanel = (RecordDetailPanel) this
                        .getRecordTabbedPane().getComponentAt(index);

                // The tab's component is cast to RecordDetailPanel, so every tab in this pane must
                // hold that type.
                recordDetailPanel.updateRecord(record, displayExpiryWarning);
            }
        }
    }

    /**
     * Updates the panel showing details for a record need to in edit mode or
     * return from edit mode.
     *
     * @param index
     *            The location of the tab
     * @param record
     *            The record whose details panel should be refreshed.
     * @param displayExpiryWarning
     *            Whether to display a record expiry warning message if this is
     *            the case.
     */
    final void updateRecordDetailPanelAt(final int index, final PasswordRecord record,
            final boolean displayExpiryWarning) {
        // A negative index is ignored. An index at or past the tab count makes getComponentAt
        // throw IndexOutOfBoundsException, so callers must pass an index that exists.
        if (index >= 0) {
            // Retrieve the RecordDetailPanel instance stored there
            final RecordDetailPanel recordDetailPanel = (RecordDetailPanel) this
                    .getRecordTabbedPane().getComponentAt(index);
            recordDetailPanel.updateRecord(record, displayExpiryWarning);
        }
    }

    /**
     * Clears all open Record Detail Edit panels.
     */
    final void clearRecordDetailTabs() {
        // Remove all panels from view
        this.getRecordTabbedPane().removeAll();
    }

    /**
     * Return the previous window state, before it was iconified.
     *
     * @return The window state to restore to.
     */
    private int getWindowState() {
        // Returns the state stored by setWindowState, which is Frame.NORMAL until that setter is
        // called.
        return this.windowState;
    }

    /**
     * Set the window state.
     *
     * @param pwmWindowState The state to change it to.
     */
    final void setWindowState(final int pwmWindowState)
    {
        // Only stores the value; this class reads it only through getWindowState.
        this.windowState = pwmWindowState;
    }

    /**
     * The Categories menu starts disabled and is hidden on macOS, the same as the Record menu.
     */
    final JMenu getCategoriesMenu() {
        if (this.categoriesMenu == null) {
            this.categoriesMenu = new JMenu();
            this.categoriesMenu.setText(MainWindowStrings.getString("CATEGORIES_MENU"));
            this.categoriesMenu.setName("categoriesMenu");
            final KeyStroke keyStroke = KeyStroke.getKeyStroke(MainWindowStrings.getString("CATEGORIES_MENU_MNEMONIC"));
            this.categoriesMenu.setMnemonic(keyStroke.getKeyCode());
            this.categoriesMenu.add(getAddCategoryMenuItem());
            this.categoriesMenu.add(getManageCategoriesMenuItem());
        }
        return this.categoriesMenu;
    }

    /**
     * The mnemonic comes from resources, and the item has no accelerator.
     */
    final JMenuItem getAddCategoryMenuItem() {
        if (this.addCategoryMenuItem == null) {
            // Reuse the shared menu action listener.
            this.addCategoryMenuItem = new JMenuItem();
            this.addCategoryMenuItem.setText(MainWindowStrings.getString("ADD_CATEGORY_MENU_ITEM"));
            this.addCategoryMenuItem.setToolTipText(MainWindowStrings.getString("ADD_CATEGORY_MENU_ITEM_TOOLTIP"));
            this.addCategoryMenuItem.setName("addCategoryMenuItem");
            this.addCategoryMenuItem.setIcon(Icons.getAddCustomCategoryIcon());
            final KeyStroke keyStroke = KeyStroke
                    .getKeyStroke(MainWindowStrings.getString("ADD_CATEGORY_MENU_ITEM_MNEMONIC"));
            this.addCategoryMenuItem.setMnemonic(keyStroke.getKeyCode());
            this.addCategoryMenuItem.addActionListener(this.actionListener);
        }
        return this.addCategoryMenuItem;
    }

    /**
     * The mnemonic comes from resources and there is no accelerator, which matches the Add
     * Category item.
     */
    final JMenuItem getManageCategoriesMenuItem() {
        if (this.manageCategoriesMenuItem == null) {
            // Reuse the shared menu action listener.
            this.manageCategoriesMenuItem = new JMenuItem();
            this.manageCategoriesMenuItem.setText(MainWindowStrings.getString("MANAGE_CATEGORIES_MENU_ITEM"));
            this.manageCategoriesMenuItem.setToolTipText(MainWindowStrings
                    .getString("MANAGE_CATEGORIES_MENU_ITEM_TOOLTIP"));
            this.manageCategoriesMenuItem.setName("manageCategoriesMenuItem");
            this.manageCategoriesMenuItem.setIcon(Icons.getManageCategoriesIcon());
            final KeyStroke keyStroke = KeyStroke.getKeyStroke(MainWindowStrings
                    .getString("MANAGE_CATEGORIES_MENU_ITEM_MNEMONIC"));
            this.manageCategoriesMenuItem.setMnemonic(keyStroke.getKeyCode());
            this.manageCategoriesMenuItem.addActionListener(this.actionListener);
        }
        return this.manageCategoriesMenuItem;
    }
}
