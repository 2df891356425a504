/*
 * Builds and runs the program's main Swing frame: a menu bar, a toolbar, and a split pane with the
 * record tree on the left and closable record tabs on the right. Every component is built lazily
 * by a getter that stores it in a field, so the getters can be called in any order and as often as
 * needed. The action listeners find the clicked item by comparing it with those same getters.
 * show() must run once after the constructor; it reads the license state, sets up the tray,
 * restores saved geometry, assembles the layout and sets the starting enabled states. Menu,
 * toolbar, tree and window events are passed to the RepositoryController created in the
 * constructor, which calls back into package-visible methods such as updateEnabledState,
 * updateTitle, setLicenseState and the popup getters.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.pwMinder.AppException;
import ca.solleria.pwMinder.AppInfo;
import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.Layouts;
import ca.solleria.pwMinder.LookAndFeelType;
import ca.solleria.pwMinder.dropbox.DropboxHelper;
import ca.solleria.pwMinder.dropbox.DropboxMetaFile;
import ca.solleria.pwMinder.gui.tree.FileIconView;
import ca.solleria.pwMinder.gui.tree.RecordTree;
import ca.solleria.pwMinder.i18n.MainWindowManagerStrings;
import ca.solleria.pwMinder.i18n.MainWindowStrings;
import ca.solleria.pwMinder.model.PasswordRecord;
import ca.solleria.pwMinder.model.Repository;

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

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Rectangle;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
 * Class MainWindow.
 * This JFrame class shows the main window for the program.
 * 
 */
public final class MainWindow extends JFrame {

	/** The logger for this class. */
	private static final Logger logger = LogManager.getLogger(MainWindow.class); 
	
	/** The controller for the program. */
	RepositoryController controller = null;
	
	/** JSplitPane with Repository tree and Record panels. */
	private JSplitPane mainSplitPane = null;

	/** The Manage Categories icon on the Toolbar. */
	private JButton manageCategoriesButton;

	/** The Manage Categories menu item under the Categories menu. */
	private JMenuItem manageCategoriesMenuItem;

	/** The Add Category icon on the Toolbar. */
	private JButton addCategoryButton;

	/** The Add Category menu item under the Categories menu. */
	private JMenuItem addCategoryMenuItem;

	/** The Categories menu in the menubar. */
	private JMenu categoriesMenu;

	/** JMenuBar held by the window. */
	private JMenuBar menuBar = null;

	/** The File menu in the menubar. */
	private JMenu fileMenu = null;
	/**
	 * Welcome screen item at the top of the File menu. It is enabled by updateEnabledState,
	 * disabled again there when the trial has expired, and re-enabled by setLicenseState.
	 */
	private JMenuItem welcomeScreenMenuItem;

	/** The New menu item under the File menu. */
	private JMenuItem newRepositoryMenuItem = null;

	/** The Open menu item under the File menu. */
	private JMenuItem openRepositoryMenuItem = null;

	/** The Open from Dropbox menu item under the File menu. */
	private JMenuItem openDropboxRepositoryMenuItem = null;

	/** The Refresh menu item under the File menu. */
	private JMenuItem refreshRepositoryMenuItem = null;

	/** The MRU menu item under the File menu. */
	private JMenu recentRepositoriesMenu = null;

	/** The Modify Repository menu item under the File menu. */
	private JMenuItem modifyRepositoryMenuItem = null;

	/** The Save As Repository menu item under the File menu. */
	private JMenuItem saveAsRepositoryMenuItem = null;

	/** The Close Repository menu item under the File menu. */
	private JMenuItem closeRepositoryMenuItem = null;

	/** The Exit menu item under the File menu. */
	private JMenuItem exitMenuItem = null;
	
	/** The Record menu in the menubar. */
	private JMenu recordMenu = null;
	
	/** Menu item for recently opened records. */
	private JMenu recentRecordsMenu = null;

	/** The Add record menu item under the Record menu. */
	private JMenuItem addRecordMenuItem = null;

	/** The Modify record menu item under the Record menu. */
	private JMenuItem modifyRecordMenuItem = null;

	/** The Delete record menu item under the Record menu. */
	private JMenuItem deleteRecordMenuItem;

	/** The Add Record to Favourites menu item under the Record menu. */
	private JMenuItem addToFavouritesMenuItem;

	/** The Remove Record from Favourites menu item under the Record menu. */
	private JMenuItem removeFromFavouritesMenuItem;

	/** The Record Search menu item under the Record menu. */
	private JMenuItem searchMenuItem;

	/** The Tool menu in the menubar. */
	private JMenu toolsMenu = null;
	
	/**
	 * Options item for the Tools menu. On macOS it is not added to the menu, but
	 * updateEnabledState still creates and enables it through its getter.
	 */
	private JMenuItem optionsMenuItem = null;

	/** The Password Generator menu item in the Tool menu. */
	private JMenuItem passwordGeneratorMenuItem;
	/**
	 * Tools menu item handled by MenuActionListener. Like the encryption and file shredder items
	 * below it, it is disabled when the trial has expired and enabled again by setLicenseState.
	 */
	private JMenuItem messageDigestMenuItem;
	/**
	 * Encryption tool item in the Tools menu; MenuActionListener passes it to
	 * controller.showEncryptionTool.
	 */
	private JMenuItem encryptionMenuItem;
	/**
	 * File shredder item in the Tools menu; MenuActionListener passes it to
	 * controller.showFileShredder.
	 */
	private JMenuItem fileShredderMenuItem;
	/**
	 * Clear clipboard item in the Tools menu; it and the matching toolbar button both call
	 * controller.clearClipboard.
	 */
	private JMenuItem clearClipboardMenuItem;
	/**
	 * Import and export items in the Tools menu. updateEnabledState disables both, together with
	 * their toolbar buttons, whenever it runs.
	 */
	private JMenuItem importMenuItem;
	private JMenuItem exportMenuItem;
	/**
	 * Dropbox integration item in the Tools menu. It is disabled when the trial has expired, and
	 * the welcome dialog's INTEGRATE choice reaches the same controller method.
	 */
	private JMenuItem dropboxIntegrationMenuItem;
	/**
	 * Clear Dropbox cache item. updateEnabledState enables it only when DropboxHelper reports a
	 * linked account.
	 */
	private JMenuItem clearDropboxCacheMenuItem = null;
	/**
	 * Purchase and activate items at the end of the Tools menu. Both pass the current licenseState
	 * to the controller.
	 */
	private JMenuItem purchaseActivationCodeMenuItem = null;
	private JMenuItem activateSoftwareMenuItem = null;

	/** The Help menu in the menubar. */
	private JMenu helpMenu = null;

	/**
	 * Check for updates item in the Help menu, placed after the user guide.
	 */
	private JMenuItem checkForUpdatesMenuItem;

	/**
	 * View log file item in the Help menu.
	 */
	private JMenuItem viewLogFileMenuItem;
	
	/** The About menu item under the Help menu. */
	private JMenuItem aboutMenuItem = null;

	/** The Repository Info menu item under the File menu. */
	private JMenuItem repositoryInfoMenuItem = null;

	/** The User Guide menu item under the Help menu. */
	private JMenuItem userGuideMenuItem = null;

	/** The Menu Listener for all menu items. */
	MenuActionListener menuListener = new MenuActionListener();

	/** The main Toolbar of the program. */
	private JToolBar mainToolBar = null;

	/** The New icon on the Toolbar. */
	private JButton newRepositoryIconButton = null;

	/** The Open icon on the Toolbar. */
	private JButton openRepositoryIconButton = null;

	/** The Refresh icon on the Toolbar. */
	private JButton refreshRepositoryIconButton = null;

	/** The Open dropbox icon on the Toolbar. */
	private JButton openDropboxRepositoryIconButton = null;

	/** The Search icon on the Toolbar. */
	private JButton searchIconButton = null;

	/** The Add Record icon on the Toolbar. */
	private JButton addRecordIconButton = null;

	/** The Modify Record icon on the Toolbar. */
	private JButton modifyRecordIconButton = null;

	/** The Delete Record icon on the Toolbar. */
	private JButton deleteRecordIconButton = null;

	/** The Options icon on the Toolbar. */
	private JButton optionsIconButton = null;

	/** The Import icon on the Toolbar. */
	private JButton importIconButton = null;

	/** The Export icon on the Toolbar. */
	private JButton exportIconButton = null;

	/** The Clear Clipboard icon on the Toolbar. */
	private JButton clearClipboardIconButton = null;

	/** The Exit Icon on the toolbar. */
	private JButton exitIconButton = null;

	/** The Repository Panel holding the tree. */
	private JPanel repositoryPanel = null;
	
	/** The scrollable pane for the repository tree. */
	private JScrollPane repositoryTreeScrollPane = null;

	/** The JTree for the repository. */
	private RecordTree repositoryTree = null;

	/**
	 * Model installed on the repository tree. It is created with a null root, so the tree shows
	 * nothing until a root is set on it.
	 */
	private DefaultTreeModel treeModel = null;

	/** The popup menu for the repository in the tree. */
	private JPopupMenu repositoryNodePopupMenu = null;

	/** The Repository Information popup menu item. */
	private JMenuItem repositoryInfoPopupMenuItem = null;

	/** The Modify Repository popup menu item. */
	private JMenuItem modifyRepositoryPopupMenuItem = null;
	
	/** The Search popup menu item. */
	private JMenuItem searchPopupMenuItem = null;
	
	/** The expand all nodes popup menu item. */
	private JMenuItem expandAllNodesPopupMenuItem = null; 
	
	/** The collapse all nodes popup menu item. */
	private JMenuItem collapseAllNodesPopupMenuItem = null;
	
	/** The JPopupMenu when a Category node is selected in the tree. */
	private JPopupMenu categoryNodePopupMenu = null;

	/** The Modify popup menu item. */
	private JMenuItem modifyCategoryPopupMenuItem = null;

	/** The Add Category popup menu item. */
	private JMenuItem addCategoryPopupMenuItem = null;

	/** The Delete popup menu item. */
	private JMenuItem deleteCategoryPopupMenuItem = null;

	/** The JPopupMenu when a Record node is selected in the tree. */
	private JPopupMenu recordNodePopupMenu = null;

	/** The Open Record Details popup menu item. */
	private JMenuItem openRecordDetailsPopupMenuItem = null;

	/** The Add Record popup menu item. */
	private JMenuItem addRecordPopupMenuItem = null;

	/** The Modify popup menu item. */
	private JMenuItem modifyRecordPopupMenuItem;

	/** The Delete popup menu item. */
	private JMenuItem deleteRecordPopupMenuItem;
	
	/** The Copy login popup menu item. */
	private JMenuItem copyLoginPopupMenuItem;

	/** The Copy password popup menu item. */
	private JMenuItem copyPasswordPopupMenuItem;

	/** The Add to Favourites popup menu item. */
	private JMenuItem addToFavouritesPopupMenuItem;

	/** The Remove from Favourites popup menu item. */
	private JMenuItem removeFromFavouritesPopupMenuItem;

	/** The group records check box. */
	private JCheckBox groupRecordsCheckBox = null;

	/** The search button. */
	private JButton recordSearchButton;

	/** The sort button. */
	private JButton recordsSortButton = null;
	
	/** The about button. */
    private JButton aboutIconButton = null;
    
	/** The Toolbar Listener for all toolbar icons. */
	private ToolbarActionListener toolbarListener = new ToolbarActionListener();

	/**
	 * One handler registered in show() both as window listener and as window state listener. It
	 * handles exit on close, the startup open sequence and minimizing to the tray.
	 */
	private WindowHandler windowHandler = new WindowHandler();
	
	/**
	 * Swing chooser for repository files, built on first use with a repository file filter and an
	 * icon view.
	 */
	private JFileChooser repositoryFileChooser = null;
	
	/**
	 * AWT file dialog for repository files, built on first use and starting in the user's home
	 * directory.
	 */
	private FileDialog repositoryFileDialog = null;

	/** Tab container for the PasswordRecord tabs. */
	private JideTabbedPane recordDetailsTabbedPane = null;
	
	/** The current state of licensing. */
	LicenseState licenseState = LicenseState.TRIAL_PERIOD_EXPIRED;
	
	/**
	 * Created in show() on every platform. The iconify and deiconify handlers use its Restore menu
	 * item, so it must exist before the window can be minimized or restored.
	 */
	private SystemTrayManager systemTrayManager;
	
	
	/* File name passed in at startup. */
	private String filename = null;
	
	
	/**
	 * MainWindow constructor.
	 * 
	 * The default constructor of MainWindow. Creates the controller for this window.
	 *  
	 */
	public MainWindow() {

		/* Instantiate the controller. */
		controller = new RepositoryController(this);
	}

	
		
	/**
	 * Method show.
	 * This method is called to build and show the window.
	 * 
	 */
	public void show(String filename) {

		/* Name this Window. */
		this.setName("MainWindow");
		
		/* Store filename passed in and hold it for later processing. */
		this.filename = filename;
		// The name is only stored here. windowOpened opens it later, or on macOS asks the
		// controller for one when it is still null.
		logger.debug("Filename passed in: {}", this.filename);
		
		// Must be read before updateTitle and updateEnabledState below, which both branch on it.
		// Until this line the field holds TRIAL_PERIOD_EXPIRED, the most restrictive state.
		licenseState = controller.getActivationStatus();
		
		// Built even when the tray is unsupported or the platform is macOS. The window handler
		// reaches its Restore item whenever the window is minimized or restored.
		systemTrayManager = new SystemTrayManager(controller);
		
		/* Check if the system tray is supported before adding to tray. */
		if (SystemTrayManager.isTraySupported()) {
			// The tray icon is added only when the tray is supported and the platform is not
			// macOS; in every other case nothing is put in the tray.
			logger.debug("System tray is supported.");
			
			/* The tray icon is not set up on MacOSX. */
			if (!SystemUtils.IS_OS_MAC_OSX) {
				// Any failure while setting up the tray is logged and swallowed, so the window
				// still opens without a tray icon.
				try {
					systemTrayManager.initialize();
					systemTrayManager.addToTray();
				} catch (Exception e) {
					logger.error("Error setting up system tray.", e);
				}
			}
		} else {
			logger.warn("System tray is not supported!");
		}

		/* Set default close operation. */
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		/* Handle the forced window close */
		this.addWindowListener(windowHandler);

		/* Handle the window state in WindowStateListener. */
		this.addWindowStateListener(windowHandler);

		/* Set the minimum window size on the window. */
		this.setMinimumSize(new Dimension(900, 700));

		/* Restore previous state of this window. */
		restoreWindowState();

		/* Make this window resizable. */
		this.setResizable(true);
		
		/* set icon for MainWindow titlebar. */
		this.setIconImages(Icons.getAppIcons());
		
		/* Set this window's layout manager. */
		final MigLayout layout = new MigLayout();
		// One column and one row, both set to grow and fill. The split pane added below therefore
		// takes all the space the toolbar docked north leaves free.
		layout.setLayoutConstraints("fillx, filly");
		layout.setColumnConstraints("[grow, fill]");
		layout.setRowConstraints("[grow, fill]");
		// By this point the split pane already exists. restoreWindowState above built it to set
		// the divider, and in doing so built the repository tree from controller.getRepository().
		this.getContentPane().setLayout(layout);

		/* Add the menu bar. */
		this.setJMenuBar(buildMenuBar());

		/* Add the Toolbar to the north. */
		this.getContentPane().add(buildToolBar(), "dock north");

		/* Add the split pane above as well. */
		this.getContentPane().add(getMainSplitPane());

		// Passing false shows an unmodified document. With no repository open yet, the title holds
		// only the application name, version and license suffix.
		updateTitle(false);
		
		/* Initialize the enabled state of GUI components. */
		updateEnabledState();

		/* Set the window's visibility. */
		setVisible(true);
		
		logger.debug("Window state after opening completed: {}", this.getExtendedState());
		this.getExtendedState();
	}

	
	
	
	/**
	 * Method getDropboxMetadata.
	 * 
	 * Attempt to get the FileMetadata object from Dropbox based on the filename.
	 * 
	 * @param finalFile the File to check the Dropbox meta file for.
	 * @return FileMetadata the metadata object for the file.
	 */
	private FileMetadata getDropboxMetadata(File finalFile) {

		// Stays null unless Dropbox returns file metadata or the user accepts the fallback built
		// from the local meta file. Both callers treat null as "do not download or open".
		FileMetadata metadata = null;
		
		/* The Dropbox file to download. */
		String filename = finalFile.getName();
		
		/* Build the Dropbox path */
		StringBuilder sb = new StringBuilder();
		// Only the file name is used, placed under the Dropbox root. A cached copy at
		// /x/cache/vault.pwm is looked up as /vault.pwm, so the local folder plays no part in the
		// Dropbox path.
		sb.append("/");
		sb.append(filename);
		String dropboxPath = sb.toString();

		try {

			/* Try to get the metadata for this file. */
			DbxClientV2 client = DropboxHelper.getClient();
			// withIncludeDeleted makes a file removed from Dropbox come back as DeletedMetadata
			// instead of a not-found error. That lets the branch below offer to remove the stale
			// local copy.
			Metadata result = client.files()
					.getMetadataBuilder(dropboxPath)
					.withIncludeDeleted(Boolean.TRUE)
					.start();
			
			if (result instanceof DeletedMetadata) {

				/* File has been deleted in Dropbox; ask user for confirmation. */
				int yesNo = JOptionPane.showConfirmDialog(this, 
						String.format(MainWindowStrings.localize("DROPBOX_FILE_DELETED_MSG"), finalFile.getName()), 
						MainWindowStrings.localize("DROPBOX_FILE_DELETED_TITLE"), 
						JOptionPane.YES_NO_OPTION, 
						JOptionPane.QUESTION_MESSAGE);

				// On Yes, both the meta file and the cached repository are deleted from disk.
				// Either way metadata stays null, so the caller opens nothing.
				if (yesNo == JOptionPane.YES_OPTION) {
					/* Remove the meta file and the cached copy of the file. */
					DropboxMetaFile metaFile = new DropboxMetaFile(finalFile);
					metaFile.delete();
					finalFile.delete();
				}
			} else if	(result instanceof FileMetadata) {
				// The normal path: a live file entry is returned as is, and the caller downloads
				// it before opening.
				metadata = (FileMetadata)result;
			} else {
				// Reached for any other Metadata subtype, for example a folder at that path.
				// metadata stays null.
				logger.warn ("Metadata for %s is not an instance of FileMetadata", dropboxPath);
			}

		} catch (IllegalArgumentException e1) {
			// A path the Dropbox client rejects as malformed ends here with only a log entry; null
			// is returned.
			logger.error (e1);
		} catch (GetMetadataErrorException e) {
			// GetMetadataErrorException is a subclass of DbxException, so this clause must stay
			// above the general DbxException clause or it could never be reached.
			String errorMessage;
			GetMetadataErrorException metadataException = e;
			GetMetadataError metadataError = metadataException.errorValue;
			// A missing path gets its own message. Every other path error is logged with its tag.
			// Neither case shows a dialog, and null is returned.
			if (metadataError.getPathValue().isNotFound()) {
				errorMessage = String.format("Metadata for path:'%s' could not be found.", dropboxPath);
				logger.error(errorMessage);
			} else {
				errorMessage = String.format("Received the following metadata error tag for path: '%s': %s", 
						dropboxPath,
						metadataError.getPathValue().toString());
				logger.error(errorMessage);
			}
		} catch (DbxException e2) {
			logger.warn ("Dropbox Exception occurred while trying to download file from Dropbox.", e2);

			// An invalid access token means the stored Dropbox link no longer works. After the
			// warning, the modal integration dialog lets the user link again; metadata stays null,
			// so the file is not opened on this attempt.
			if (e2 instanceof InvalidAccessTokenException) {
				
				/* Show a dialog that Dropbox was de-authorized. */
				final String title = MainWindowManagerStrings.localize("DROPBOX_ERROR_MSG_TITLE");            
				JOptionPane.showMessageDialog(
						this, 
						MainWindowManagerStrings.localize("DROPBOX_ERROR_INVALID_ACCESS_TOKEN_OPEN"), 
						title, 
						JOptionPane.WARNING_MESSAGE);
				
				/* Open the Dropbox integration dialog for user to re-authorize the integration. */
				DropboxIntegrationDialog dropboxIntegrationDialog = new DropboxIntegrationDialog(this);
				dropboxIntegrationDialog.setVisible(true);

			} else if (e2 instanceof RetryException) {

				/* Dropbox asks to retry later. */
				final String title = MainWindowManagerStrings.localize("DROPBOX_ERROR_MSG_TITLE");            
				// A retry request from Dropbox only shows a warning; nothing is retried here and
				// null is returned.
				JOptionPane.showMessageDialog(
						this, 
						MainWindowManagerStrings.localize("DROPBOX_ERROR_INVALID_RETRY_LATER_OPEN"), 
						title, 
						JOptionPane.WARNING_MESSAGE);

			} else {

				/* Unknown error has occurred. */
				final String title = MainWindowManagerStrings.localize("DROPBOX_ERROR_MSG_TITLE");         

				// For any other Dropbox failure the user may fall back to the copy downloaded
				// earlier. Yes rebuilds the metadata locally; No returns null.
				int yesNo = JOptionPane.showConfirmDialog(
						this, 
						String.format(MainWindowManagerStrings.localize( "DROPBOX_ERROR_OPEN"), 
								e2.getLocalizedMessage()), 
								title, 
								JOptionPane.YES_NO_OPTION, 
								JOptionPane.ERROR_MESSAGE);

				/* User has chosen to use the previously-saved file. */
				if (yesNo == JOptionPane.YES_OPTION) {
					
					/* Build a FileMetadata object from the supporting meta file. */
					DropboxMetaFile metaFile = new DropboxMetaFile(finalFile);

					// The FileMetadata is rebuilt from the values stored in the meta file that
					// sits next to the cached copy. The stored path is used both as the display
					// path and as the lower-case path.
					try {
						metadata = FileMetadata.newBuilder(
								metaFile.getName(), 
								metaFile.getId(), 
								metaFile.getClientModified(), 
								metaFile.getServerModified(), 
								metaFile.getRev(), 
								metaFile.size()).
						withPathDisplay(metaFile.getPath()).
						withPathLower(metaFile.getPath()).
						build();
					} catch (IOException e) {
						// If the meta file cannot be read, metadata stays null and the cached copy
						// is not opened.
						logger.warn ("Error creating DbxEntry.File object for %s.", finalFile.getName(), e);
					}
				}
			}
		} 

		// Callers in MenuActionListener and windowOpened download and open the file read-only only
		// when this is non-null.
		return metadata;
	}
	
	

	/**
	 * Method getController.
	 * @return RepositoryController
	 */
	public RepositoryController getController() {
		return controller;
	}

	
	/**
	 * Method getMainSplitPane.
	 * @return JSplitPane
	 */
	final JSplitPane getMainSplitPane() {
		// Building the split pane also builds its two children: the repository panel, with the
		// tree inside it, and the record tabs. restoreWindowState calls this before show() adds
		// the pane to the frame.
		if (mainSplitPane == null) {
			mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			mainSplitPane.setName("mainSplitPane");
			// One-touch arrows let the user collapse either side with a single click.
			mainSplitPane.setOneTouchExpandable(true);
			mainSplitPane.setLeftComponent(getRepositoryPanel());
			mainSplitPane.setRightComponent(getRecordDetailsTabbedPane());
		}

		return mainSplitPane;
	}



	/**
	 * Lazily builds the right-hand tab container. Each opened record gets a closable
	 * RecordDetailPanel tab. Other methods find tabs by record name with indexOfTab and cast their
	 * components to RecordDetailPanel, so only such panels should be added.
	 */
	final JideTabbedPane getRecordDetailsTabbedPane() {
		if (recordDetailsTabbedPane == null) {

			recordDetailsTabbedPane = new JideTabbedPane();
			// The three close-button settings together show a close button on each tab, revealed
			// on mouse-over.
			recordDetailsTabbedPane.setShowCloseButton(true);
			recordDetailsTabbedPane.setShowCloseButtonOnTab(true);
			recordDetailsTabbedPane.setShowCloseButtonOnMouseOver(true);
			recordDetailsTabbedPane.setName("recordDetailsTabbedPane");
			recordDetailsTabbedPane.setBoldActiveTab(true);
			recordDetailsTabbedPane.setShowTabButtons(true);
			recordDetailsTabbedPane.setColorTheme(JideTabbedPane.COLOR_THEME_VSNET);
			
			try {
				
				// Under the NIMBUS look and feel the tab shape changes. If the preference cannot
				// be read, a BackingStoreException leaves the default shape.
				LookAndFeelType lnfType = AppPreferences.getInstance().getLookAndFeel();
				
				if (lnfType == LookAndFeelType.NIMBUS) {
					recordDetailsTabbedPane.setTabShape(JideTabbedPane.SHAPE_OFFICE2003);
				}
			} catch (BackingStoreException e) {
				logger.warn("Error getting LnfType", e);
			}
			
			// Only mouseClicked has a body; the other four callbacks are empty because
			// MouseListener requires them.
			recordDetailsTabbedPane.addMouseListener(new MouseListener() {

				@Override
				public void mouseReleased(final MouseEvent event) { }

				@Override
				public void mousePressed(final MouseEvent event) { }

				@Override
				public void mouseExited(final MouseEvent event) { }

				@Override
				public void mouseEntered(final MouseEvent event) { }

				/**
				 * Clear the tree's selection if the tab panel is clicked.
				 * 
				 */
				@Override
				public void mouseClicked(final MouseEvent event) {
					logger.debug("Inside mouseClicked for recordDetailsTabbedPane: %s", event.toString());
					// Clearing the selection fires the tree's selection listener. The controller
					// therefore sees the tree deselected whenever the user clicks in the tab area.
					getRepositoryTree().clearSelection();
				}
				
			});
		}

		return recordDetailsTabbedPane;
	}


	
	/**
	 * Assembles the five top-level menus in display order: File, Record, Categories, Tools, Help.
	 * If a menu getter throws, the catch below logs it and the bar is returned without that menu
	 * and the ones after it.
	 */
	private JMenuBar buildMenuBar() {

		if (menuBar == null) {
			try {
				menuBar = new JMenuBar();
				menuBar.setName("mainMenuBar");
				menuBar.add(getFileMenu());
				menuBar.add(getRecordMenu());
				menuBar.add(getCategoriesMenu());
				menuBar.add(getToolsMenu());
				menuBar.add(getHelpMenu());
				
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}
		
		return menuBar;
	}

	
	/**
	 * Method getFileMenu.
	 * @return JMenu
	 */
	private JMenu getFileMenu() {

		// Built once; later calls return the cached menu. Any error is logged and the menu may be
		// returned partly filled.
		if (fileMenu == null) {
			try {
				fileMenu = new JMenu();
				fileMenu.setText(MainWindowStrings.localize("FILE_MENU"));
				// The localized text must be a key stroke string such as "F".
				// KeyStroke.getKeyStroke(String) returns null for text it cannot parse, and the
				// chained getKeyCode would then throw into the catch below.
				int keyCode = KeyStroke.getKeyStroke(MainWindowStrings.localize("FILE_MENU_MNEMONIC")).
						getKeyCode();
				fileMenu.setMnemonic(keyCode);
				fileMenu.setName("fileMenu");
				// Items appear in this order. Every one is built through its own getter, so
				// updateEnabledState and MenuActionListener work on these same instances.
				fileMenu.add(getWelcomeScreenMenuItem());
				fileMenu.add(getNewRepositoryMenuItem());
				fileMenu.add(getOpenRepositoryMenuItem());
				fileMenu.add(getOpenDropboxRepositoryMenuItem());
				fileMenu.add(getRecentRepositoriesMenu());
				fileMenu.add(getRefreshRepositoryMenuItem());
				fileMenu.addSeparator();
				fileMenu.add(getRepositoryInfoMenuItem());
				fileMenu.add(getModifyRepositoryMenuItem());
				fileMenu.add(getSaveAsRepositoryMenuItem());
				fileMenu.add(getCloseRepositoryMenuItem());
				
				// On macOS the separator and Exit item are not added. The Exit item can still be
				// created lazily when MenuActionListener compares against getExitMenuItem.
				if (!SystemUtils.IS_OS_MAC_OSX) {
					fileMenu.addSeparator();
					fileMenu.add(getExitMenuItem());
				}
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return fileMenu;
	}

	
	/**
	 * Method getWelcomeScreenMenuItem.
	 * @return JMenuItem
	 */
	final JMenuItem getWelcomeScreenMenuItem() {

		// Unlike most File menu getters this one has no try/catch, so a failure propagates to
		// getFileMenu, which logs it.
		if (welcomeScreenMenuItem == null) {
			welcomeScreenMenuItem = new JMenuItem();
			welcomeScreenMenuItem.setName("welcomeScreenMenuItem");
			welcomeScreenMenuItem.setText(MainWindowStrings.localize("WELCOME_SCREEN_MENU_ITEM"));
			welcomeScreenMenuItem.setIcon(Icons.getMenuIcon());
			welcomeScreenMenuItem.setToolTipText(MainWindowStrings.localize("WELCOME_SCREEN_MENU_ITEM_TOOLTIP"));
			// The shared menuListener identifies this item by comparing the event source with this
			// getter's cached instance.
			welcomeScreenMenuItem.addActionListener(menuListener);
		}
		return welcomeScreenMenuItem;
	}
	
	
	/**
	 * Method getNewRepositoryMenuItem.
	 * @return JMenuItem
	 */
	final JMenuItem getNewRepositoryMenuItem() {

		if (newRepositoryMenuItem == null) {
			try {
				newRepositoryMenuItem = new JMenuItem();
				newRepositoryMenuItem.setName("newRepositoryMenuItem");
				newRepositoryMenuItem.setText(MainWindowStrings.localize("NEW_MENU_ITEM"));
				// Only the key code of the localized mnemonic string is used; any modifier in that
				// string is ignored.
				int keyCode = KeyStroke.
						getKeyStroke(MainWindowStrings.localize("NEW_MENU_ITEM_MNEMONIC")).
						getKeyCode();
				newRepositoryMenuItem.setMnemonic(keyCode);
				newRepositoryMenuItem.setIcon(Icons.getNewDocumentIcon());
				newRepositoryMenuItem.setToolTipText(MainWindowStrings.localize("NEW_MENU_ITEM_TOOLTIP"));
				int accelKeyCode;
				// Only the key code of the localized accelerator is kept, and
				// Layouts.SHORTCUT_MASK supplies the modifier. A modifier written in the localized
				// string is therefore dropped.
				accelKeyCode = KeyStroke.getKeyStroke(MainWindowStrings.localize("NEW_MENU_ITEM_ACCEL")).
						getKeyCode();
				newRepositoryMenuItem.setAccelerator(KeyStroke.getKeyStroke(accelKeyCode, 
						Layouts.SHORTCUT_MASK));
				newRepositoryMenuItem.addActionListener(menuListener);
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return newRepositoryMenuItem;
	}

	
	/**
	 * Method buildToolBar.
	 * @return JToolBar
	 */
	private JToolBar buildToolBar() {

		// Toolbar groups, separated by separators: repository (New, Open, Dropbox, Refresh),
		// records (Add, Modify, Delete, Search), categories, tools and About, then Exit on its
		// own.
		if (mainToolBar == null) {
			try {
				mainToolBar = new JToolBar();
				mainToolBar.setBorder(BorderFactory.createEtchedBorder());
				mainToolBar.setName("mainToolBar");
				// The toolbar cannot be dragged out of its docked position.
				mainToolBar.setFloatable(false);
				mainToolBar.setRollover(true);
				mainToolBar.add(getNewRepositoryIconButton());
				mainToolBar.add(getOpenRepositoryIconButton());
				mainToolBar.add(getOpenDropboxRepositoryIconButton());
				mainToolBar.add(getRefreshRepositoryIconButton());
				mainToolBar.addSeparator();
				mainToolBar.add(getAddRecordIconButton());
				mainToolBar.add(getModifyRecordIconButton());
				mainToolBar.add(getDeleteRecordIconButton());
				mainToolBar.add(getSearchIconButton());
				mainToolBar.addSeparator();
				mainToolBar.add(getManageCategoriesButton());
				mainToolBar.add(getAddCategoryButton());
				mainToolBar.addSeparator();
				mainToolBar.add(getOptionsIconButton());
				mainToolBar.add(getImportIconButton());
				mainToolBar.add(getExportIconButton());
				mainToolBar.add(getClearClipboardIconButton());
				mainToolBar.add(getAboutIconButton());
				mainToolBar.addSeparator();
				mainToolBar.add(getExitIconButton());

				/* Quaqua Toolbar style. */
				LookAndFeelType type = AppPreferences.getInstance().getLookAndFeel();
				if (type == LookAndFeelType.QUAQUA) {
					mainToolBar.putClientProperty("Quaqua.Toolbar.style", "title");

					// Only JButton children get the Quaqua push style; the instanceof test skips
					// separators.
					Component[] components = mainToolBar.getComponents();
					for (Component component : components) {
						if (component instanceof JButton) {
							JButton button = (JButton) component;
							button.putClientProperty("Quaqua.Button.style", "push");
						}
					}
				}
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return mainToolBar;
	}

	
	/**
	 * Method getOpenRepositoryMenuItem.
	 * @return JMenuItem
	 */
	final JMenuItem getOpenRepositoryMenuItem() {

		// Same pattern as New: a localized mnemonic, plus an accelerator made from the localized
		// key code and the shortcut modifier.
		if (openRepositoryMenuItem == null) {
			try {
				openRepositoryMenuItem = new JMenuItem();
				openRepositoryMenuItem.setName("openRepositoryMenuItem");
				openRepositoryMenuItem.setText(MainWindowStrings.localize("OPEN_MENU_ITEM"));
				int keyCode = KeyStroke.
						getKeyStroke(MainWindowStrings.localize("OPEN_MENU_ITEM_MNEMONIC")).
						getKeyCode();
				openRepositoryMenuItem.setMnemonic(keyCode);
				openRepositoryMenuItem.setIcon(Icons.getOpenDocumentIcon());
				openRepositoryMenuItem.setToolTipText(MainWindowStrings.localize("OPEN_MENU_ITEM_TOOLTIP"));
				int accelKeyCode = KeyStroke.
						getKeyStroke(MainWindowStrings.localize("OPEN_MENU_ITEM_ACCEL")).
						getKeyCode();
				// The accelerator fires even when the File menu is closed, as long as the item is
				// enabled.
				openRepositoryMenuItem.setAccelerator(KeyStroke.getKeyStroke(accelKeyCode, Layouts.SHORTCUT_MASK));
				openRepositoryMenuItem.addActionListener(menuListener);
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return openRepositoryMenuItem;
	}
	
	
	/**
	 * Method getOpenDropboxRepositoryMenuItem.
	 * @return JMenuItem
	 */
	final JMenuItem getOpenDropboxRepositoryMenuItem() {

		// No mnemonic or accelerator is set; this item is reached only by mouse or menu
		// navigation.
		if (openDropboxRepositoryMenuItem == null) {
			openDropboxRepositoryMenuItem = new JMenuItem();
			openDropboxRepositoryMenuItem.setName("openDropboxRepositoryMenuItem");
			openDropboxRepositoryMenuItem.setIcon(Icons.getOpenDropboxFileIcon());
			openDropboxRepositoryMenuItem.setText(MainWindowStrings.localize("OPEN_DROPBOX_MENU_ITEM"));
			openDropboxRepositoryMenuItem.setToolTipText(MainWindowStrings.localize("OPEN_DROPBOX_MENU_ITEM_TOOLTIP"));
			openDropboxRepositoryMenuItem.addActionListener(menuListener);
		}

		return openDropboxRepositoryMenuItem;
	}
	
	
	
	/**
	 * Method getRefreshRepositoryMenuItem.
	 * @return JMenuItem
	 */
	final JMenuItem getRefreshRepositoryMenuItem() {

		if (refreshRepositoryMenuItem == null) {
			refreshRepositoryMenuItem = new JMenuItem();
			refreshRepositoryMenuItem.setName("refreshRepositoryMenuItem");
			refreshRepositoryMenuItem.setIcon(Icons.getRefreshDocIcon());
			refreshRepositoryMenuItem.setText(MainWindowStrings.localize("REFRESH_MENU_ITEM"));
			refreshRepositoryMenuItem.setToolTipText(MainWindowStrings.localize("REFRESH_MENU_ITEM_TOOLTIP"));
			// F5 with no modifiers. updateEnabledState leaves the item disabled, so the
			// accelerator does nothing until it is enabled elsewhere.
			KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_F5,0);
			refreshRepositoryMenuItem.setAccelerator(stroke);
			refreshRepositoryMenuItem.addActionListener(menuListener);
		}

		return refreshRepositoryMenuItem;
	}
	
	
	
	/**
	 * Method getRecentRepositoriesMenu.
	 * @return JMenu
	 */
	final JMenu getRecentRepositoriesMenu() {

		if (recentRepositoriesMenu == null) {
			try {
				recentRepositoriesMenu = new JMenu();
				recentRepositoriesMenu.setName("recentRepositoriesMenuItem");
				recentRepositoriesMenu.setText(MainWindowStrings.localize("MRU_MENU_ITEM"));
				recentRepositoriesMenu.setToolTipText(MainWindowStrings.localize("MRU_MENU_ITEM_TOOLTIP"));
				// The recent-repository list is rebuilt each time the mouse enters the menu, so
				// files opened since the last hover appear before it opens.
				recentRepositoriesMenu.addMouseListener(new MouseListener() {

					@Override
					public void mouseReleased(final MouseEvent event) {  }

					@Override
					public void mousePressed(final MouseEvent event) {   }

					@Override
					public void mouseExited(final MouseEvent event) {   }

					@Override
					public void mouseEntered(final MouseEvent event) {  
						logger.debug("Mouse entered.");
						controller.refreshMruFilesMenu();
					}

					@Override
					public void mouseClicked(final MouseEvent event) {   }
					
				});
				
				// The field is already assigned at this point, so any call back into this getter
				// returns the menu under construction instead of building another.
				// MenuActionListener recognises the entries by names of the form mruFilesMenuItem
				// followed by digits and reads each file's path from its tooltip.
				controller.refreshMruFilesMenu();
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return recentRepositoriesMenu;
	}

	
	
	
	
	/**
	 * Method getModifyRepositoryMenuItem.
	 * @return JMenuItem
	 */
	final JMenuItem getModifyRepositoryMenuItem() {

		// Shares its action with the repository popup's Modify item; both call
		// controller.showModifyRepositoryDialog.
		if (modifyRepositoryMenuItem == null) {
			try {
				modifyRepositoryMenuItem = new JMenuItem();
				modifyRepositoryMenuItem.setName("modifyRepositoryMenuItem");
				modifyRepositoryMenuItem.setText(MainWindowStrings.localize("MODIFY_REPOSITORY_MENU_ITEM"));
				int keyCode = KeyStroke.
						getKeyStroke(MainWindowStrings.localize("MODIFY_REPOSITORY_MENU_ITEM_MNEMONIC")).
						getKeyCode();
				modifyRepositoryMenuItem.setMnemonic(keyCode);
				modifyRepositoryMenuItem.setIcon(Icons.getHomeEditIcon());
				modifyRepositoryMenuItem.setToolTipText(MainWindowStrings.localize("MODIFY_REPOSITORY_MENU_ITEM_TOOLTIP"));
				modifyRepositoryMenuItem.addActionListener(menuListener);
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return modifyRepositoryMenuItem;
	}
	
	
	
	/**
	 * Method getSaveAsRepositoryMenuItem.
	 * @return JMenuItem
	 */
	final JMenuItem getSaveAsRepositoryMenuItem() {

		// The New, Open and Close items use the shortcut modifier alone; this accelerator also
		// needs Shift.
		if (saveAsRepositoryMenuItem == null) {
			try {
				saveAsRepositoryMenuItem = new JMenuItem();
				saveAsRepositoryMenuItem.setText(MainWindowStrings.localize("SAVE_AS_MENU_ITEM"));
				int keyCode = KeyStroke.
						getKeyStroke(MainWindowStrings.localize("SAVE_AS_MENU_ITEM_MNEMONIC")).
						getKeyCode();
				saveAsRepositoryMenuItem.setMnemonic(keyCode);
				saveAsRepositoryMenuItem.setName("saveAsRepositoryMenuItem");
				saveAsRepositoryMenuItem.setIcon(Icons.getSaveAsIcon());
				saveAsRepositoryMenuItem.setToolTipText(MainWindowStrings.localize("SAVE_AS_MENU_ITEM_TOOLTIP"));
				int altKeyCode = KeyStroke.
						getKeyStroke(MainWindowStrings.localize("SAVE_AS_MENU_ITEM_ACCEL")).
						getKeyCode();
				// The modifier is the shortcut mask with the Shift mask added. MenuActionListener
				// calls controller.saveRepository(true) for this item.
				saveAsRepositoryMenuItem.setAccelerator(KeyStroke.
						getKeyStroke(altKeyCode, Layouts.SHORTCUT_MASK + InputEvent.SHIFT_MASK));
				saveAsRepositoryMenuItem.addActionListener(menuListener);
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return saveAsRepositoryMenuItem;
	}
	
	
	/**
	 * Method getCloseRepositoryMenuItem.
	 * @return JMenuItem
	 */
	final JMenuItem getCloseRepositoryMenuItem() {

		// Disabled by updateEnabledState; the MenuActionListener branch calls
		// controller.closeRepository.
		if (closeRepositoryMenuItem == null) {
			try {
				closeRepositoryMenuItem = new JMenuItem();
				closeRepositoryMenuItem.setName("closeRepositoryMenuItem");
				closeRepositoryMenuItem.setText(MainWindowStrings.localize("CLOSE_MENU_ITEM"));
				closeRepositoryMenuItem.setIcon(Icons.getFolderClosedIcon());
				int keyCode = KeyStroke.
						getKeyStroke(MainWindowStrings.localize("CLOSE_MENU_ITEM_MNEMONIC")).
						getKeyCode();
				closeRepositoryMenuItem.setMnemonic(keyCode);
				closeRepositoryMenuItem.setToolTipText(MainWindowStrings.localize("CLOSE_MENU_ITEM_TOOLTIP"));
				int accelKeyCode = KeyStroke.
						getKeyStroke(MainWindowStrings.localize("CLOSE_MENU_ITEM_ACCEL")).
						getKeyCode();
				// Like New and Open, only the key code of the localized accelerator is used with
				// the shortcut modifier.
				closeRepositoryMenuItem.setAccelerator(KeyStroke.
						getKeyStroke(accelKeyCode, Layouts.SHORTCUT_MASK));
				closeRepositoryMenuItem.addActionListener(menuListener);
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return closeRepositoryMenuItem;
	}
	
	
	/**
	 * Method getExitMenuItem.
	 * @return JMenuItem
	 */
	private JMenuItem getExitMenuItem() {

		// Built even on macOS when the listener compares against it, though the File menu adds it
		// only on other platforms.
		if (exitMenuItem == null) {
			try {
				exitMenuItem = new JMenuItem();
				exitMenuItem.setText(MainWindowStrings.localize("EXIT_MENU_ITEM"));
				exitMenuItem.setName("exitMenuItem");
				int keyCode = KeyStroke.getKeyStroke(MainWindowStrings.localize("EXIT_MENU_ITEM_MNEMONIC")).
						getKeyCode();
				exitMenuItem.setMnemonic(keyCode);
				exitMenuItem.setIcon(Icons.getExitIcon());
				exitMenuItem.setToolTipText(MainWindowStrings.localize("EXIT_MENU_ITEM_TOOLTIP"));
				// 8 is the value of InputEvent.ALT_MASK, so Exit is bound to Alt+X. The same
				// literal gives Alt+A, Alt+M and Alt+B on the Record menu items.
				final int altMask = 8;
				exitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, altMask));
				exitMenuItem.addActionListener(menuListener);
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}
		return exitMenuItem;
	}


	
	/**
	 * Method getNewRepositoryIconButton.
	 * @return JButton
	 */
	final JButton getNewRepositoryIconButton() {

		// Toolbar buttons carry only an icon and a tooltip. ToolbarActionListener finds the
		// clicked one by comparing the event source with these getters, so each getter must keep
		// returning the same instance.
		if (newRepositoryIconButton == null) {
			newRepositoryIconButton = new JButton();
			newRepositoryIconButton.setIcon(Icons.getToolbarNewDocumentIcon());
			newRepositoryIconButton.setName("newRepositoryIconButton");
			newRepositoryIconButton.setToolTipText(MainWindowStrings.localize("NEW_TOOLBAR_TOOLTIP"));
			newRepositoryIconButton.addActionListener(toolbarListener);
		}

		return newRepositoryIconButton;
	}

	
	/**
	 * Method getOpenRepositoryIconButton.
	 * @return JButton
	 */
	final JButton getOpenRepositoryIconButton() {

		// Enabled by updateEnabledState unless the trial has expired; it calls
		// controller.openRepositoryFile, as the File menu's Open item does.
		if (openRepositoryIconButton == null) {
			openRepositoryIconButton = new JButton();
			openRepositoryIconButton.setName("openRepositoryIconButton");
			openRepositoryIconButton.setIcon(Icons.getToolbarOpenDocumentIcon());
			openRepositoryIconButton.setToolTipText(MainWindowStrings.localize("OPEN_TOOLBAR_TOOLTIP"));
			openRepositoryIconButton.addActionListener(toolbarListener);
		}

		return openRepositoryIconButton;
	}
	
	
	/**
	 * Method getOpenDropboxRepositoryIconButton.
	 * @return JButton
	 */
	final JButton getOpenDropboxRepositoryIconButton() {

		// Same action as the File menu's Dropbox item: controller.openFromDropbox.
		if (openDropboxRepositoryIconButton == null) {
			openDropboxRepositoryIconButton = new JButton();
			openDropboxRepositoryIconButton.setName("openDropboxRepositoryIconButton");
			openDropboxRepositoryIconButton.setIcon(Icons.getToolbarOpenDropboxFileIcon());
			openDropboxRepositoryIconButton.setToolTipText(MainWindowStrings.localize("OPEN_DROPBOX_TOOLBAR_TOOLTIP"));
			openDropboxRepositoryIconButton.addActionListener(toolbarListener);
		}

		return openDropboxRepositoryIconButton;
	}
	
	
	/**
	 * Method getRefreshRepositoryIconButton.
	 * @return JButton
	 */
	final JButton getRefreshRepositoryIconButton() {

		// Disabled by updateEnabledState, like the F5 menu item. The click calls
		// controller.refreshFromDropbox.
		if (refreshRepositoryIconButton == null) {
			refreshRepositoryIconButton = new JButton();
			refreshRepositoryIconButton.setName("refreshRespositoryIconButton");
			refreshRepositoryIconButton.setIcon(Icons.getToolbarRefreshDocIcon());
			refreshRepositoryIconButton.setToolTipText(MainWindowStrings.localize("REFRESH_TOOLBAR_TOOLTIP"));
			refreshRepositoryIconButton.addActionListener(toolbarListener);
		}

		return refreshRepositoryIconButton;
	}
	
	
	/**
	 * Method getSearchIconButton.
	 * @return JButton
	 */
	final JButton getSearchIconButton() {

		// Toggles the search mode, as do the Record menu item, the popup item and the button under
		// the tree.
		if (searchIconButton == null) {
			searchIconButton = new JButton();
			searchIconButton.setName("searchIconButton");
			searchIconButton.setToolTipText(MainWindowStrings.localize("SEARCH_TOOLBAR_TOOLTIP"));
			searchIconButton.setIcon(Icons.getToolbarSearchIcon());
			searchIconButton.addActionListener(toolbarListener);
		}

		return searchIconButton;
	}
	
	
	/**
	 * Method getAddRecordIconButton.
	 * @return JButton
	 */
	final JButton getAddRecordIconButton() {

		// Disabled until enabled elsewhere after updateEnabledState. The click opens the
		// add-record dialog through the controller.
		if (addRecordIconButton == null) {
			addRecordIconButton = new JButton();
			addRecordIconButton.setName("addRecordIconButton");
			addRecordIconButton.setToolTipText(MainWindowStrings.localize("ADD_RECORD_TOOLBAR_TOOLTIP"));
			addRecordIconButton.setIcon(Icons.getToolbarLockAddIcon());
			addRecordIconButton.addActionListener(toolbarListener);
		}

		return addRecordIconButton;
	}

	
	/**
	 * Method getModifyRecordIconButton.
	 * @return JButton
	 */
	final JButton getModifyRecordIconButton() {

		// The toolbar Modify calls controller.editRecord with the tree's current record directly.
		// Unlike the menu item, it does not open or select a record tab first.
		if (modifyRecordIconButton == null) {
			modifyRecordIconButton = new JButton();
			modifyRecordIconButton.setName("modifyRecordIconButton");
			modifyRecordIconButton.setIcon(Icons.getToolbarLockEditIcon());
			modifyRecordIconButton.setToolTipText(MainWindowStrings.localize("MODIFY_RECORD_TOOLBAR_TOOLTIP"));
			modifyRecordIconButton.addActionListener(toolbarListener);
		}

		return modifyRecordIconButton;
	}

	
	/**
	 * Method getDeleteRecordIconButton.
	 * @return JButton
	 */
	final JButton getDeleteRecordIconButton() {

		// Deletes the record currently selected in the tree through controller.deleteRecord.
		if (deleteRecordIconButton == null) {
			deleteRecordIconButton = new JButton();
			deleteRecordIconButton.setName("deleteRecordIconButton");
			deleteRecordIconButton.setToolTipText(MainWindowStrings.localize("DELETE_RECORD_TOOLBAR_TOOLTIP"));
			deleteRecordIconButton.setIcon(Icons.getToolbarLockDeleteIcon());
			deleteRecordIconButton.addActionListener(toolbarListener);
		}

		return deleteRecordIconButton;
	}

	
	/**
	 * Method getManageCategoriesButton.
	 * @return JButton
	 */
	final JButton getManageCategoriesButton() {

		// Disabled by updateEnabledState along with the other repository-dependent toolbar
		// buttons.
		if (manageCategoriesButton == null) {
			manageCategoriesButton = new JButton();
			manageCategoriesButton.setName("manageCategoriesIconButton");
			manageCategoriesButton.setToolTipText(MainWindowStrings.localize("MANAGE_CATEGORY_TOOLBAR_TOOLTIP"));
			manageCategoriesButton.setIcon(Icons.getToolbarFileIcon());
			manageCategoriesButton.addActionListener(toolbarListener);
		}

		return manageCategoriesButton;
	}
	
	

	
	/**
	 * Same action as the Categories menu's Add item and the category popup's Add item.
	 */
	final JButton getAddCategoryButton() {

		if (addCategoryButton == null) {
			addCategoryButton = new JButton();
			addCategoryButton.setName("addCategoryIconButton");
			addCategoryButton.setToolTipText(MainWindowStrings.localize("ADD_CATEGORY_TOOLBAR_TOOLTIP"));
			addCategoryButton.setIcon(Icons.getToolbarFileAddIcon());
			addCategoryButton.addActionListener(toolbarListener);
		}

		return addCategoryButton;
	}

	
	/**
	 * Method getOptionsIconButton.
	 * @return JButton
	 */
	private JButton getOptionsIconButton() {

		// updateEnabledState always enables this button, whatever the license state.
		if (optionsIconButton == null) {
			optionsIconButton = new JButton();
			optionsIconButton.setName("optionsIconButton");
			optionsIconButton.setToolTipText(MainWindowStrings.localize("OPTIONS_TOOLBAR_TOOLTIP"));
			optionsIconButton.setIcon(Icons.getToolbarConfigurationIcon());
			optionsIconButton.addActionListener(toolbarListener);
		}

		return optionsIconButton;
	}
	
	
	/**
	 * Method getImportIconButton.
	 * @return JButton
	 */
	final JButton getImportIconButton() {

		// Import and export buttons are disabled by every call to updateEnabledState.
		if (importIconButton == null) {
			importIconButton = new JButton();
			importIconButton.setName("importIconButton");
			importIconButton.setToolTipText(MainWindowStrings.localize("IMPORT_TOOLBAR_TOOLTIP"));
			importIconButton.setIcon(Icons.getToolbarImportIcon());
			importIconButton.addActionListener(toolbarListener);
		}

		return importIconButton;
	}

	
	
	/**
	 * Method getExportIconButton.
	 * @return JButton
	 */
	final JButton getExportIconButton() {

		if (exportIconButton == null) {
			exportIconButton = new JButton();
			exportIconButton.setName("exportIconButton");
			exportIconButton.setToolTipText(MainWindowStrings.localize("EXPORT_TOOLBAR_TOOLTIP"));
			exportIconButton.setIcon(Icons.getToolbarExportIcon());
			exportIconButton.addActionListener(toolbarListener);
		}

		return exportIconButton;
	}

	
	
	/**
	 * Method getClearClipboardIconButton.
	 * @return JButton
	 */
	final JButton getClearClipboardIconButton() {

		// Shares controller.clearClipboard with the Tools menu item; neither depends on an open
		// repository.
		if (clearClipboardIconButton == null) {
			clearClipboardIconButton = new JButton();
			clearClipboardIconButton.setName("clearClipboardIconButton");
			clearClipboardIconButton.setToolTipText(MainWindowStrings.localize("CLEAR_CLIPBOARD_TOOLBAR_TOOLTIP"));
			clearClipboardIconButton.setIcon(Icons.getToolbarClearClipboardIcon());
			clearClipboardIconButton.addActionListener(toolbarListener);
		}

		return clearClipboardIconButton;
	}
	
	
	
	/**
	 * Method getAboutIconButton.
	 * @return JButton
	 */
	private JButton getAboutIconButton() {

		// Same action as the Help menu's About item. The button is on the toolbar on every
		// platform, while the menu item is left out on macOS.
		if (aboutIconButton == null) {
			aboutIconButton = new JButton();
			aboutIconButton.setName("aboutIconButton");
			aboutIconButton.setToolTipText(MainWindowStrings.localize("ABOUT_TOOLBAR_TOOLTIP"));
			aboutIconButton.setIcon(Icons.getToolbarAboutIcon());
			aboutIconButton.addActionListener(toolbarListener);
		}

		return aboutIconButton;
	}

	
	/**
	 * Method getExitIconButton.
	 * @return JButton
	 */
	private JButton getExitIconButton() {

		// Calls controller.exitApplication, the same call made when the window is closed.
		if (exitIconButton == null) {
			exitIconButton = new JButton();
			exitIconButton.setName("exitIconButton");
			exitIconButton.setToolTipText(MainWindowStrings.localize("EXIT_TOOLBAR_TOOLTIP"));
			exitIconButton.setIcon(Icons.getToolbarExitIcon());
			exitIconButton.addActionListener(toolbarListener);
		}

		return exitIconButton;
	}

	
	/**
	 * Method getRecordMenu.
	 * @return JMenu
	 */
	final JMenu getRecordMenu() {

		// No try/catch here, so a bad localized mnemonic propagates to buildMenuBar. There the
		// catch skips the Categories, Tools and Help menus.
		if (recordMenu == null) {
			recordMenu = new JMenu();
			recordMenu.setName("recordMenu");
			recordMenu.setText(MainWindowStrings.localize("RECORD_MENU"));
			int keyCode = KeyStroke.getKeyStroke(MainWindowStrings.localize("RECORD_MENU_MNEMONIC")).
					getKeyCode();
			recordMenu.setMnemonic(keyCode);
			// The recent-records submenu comes first, ahead of the record actions.
			recordMenu.add(getRecentRecordsMenu());
			recordMenu.add(getAddRecordMenuItem());
			recordMenu.add(getModifyRecordMenuItem());
			recordMenu.add(getDeleteRecordMenuItem());
			recordMenu.addSeparator();
			recordMenu.add(getAddToFavouritesMenuItem());
			recordMenu.add(getRemoveFromFavouritesMenuItem());
			recordMenu.addSeparator();
			recordMenu.add(getSearchMenuItem());
		}

		return recordMenu;
	}

	
	/**
	 * Method getRecentRecordsMenu.
	 * @return JMenu
	 */
	final JMenu getRecentRecordsMenu() {

		// Created empty here. MenuActionListener handles entries named mruRecordsMenuItem followed
		// by digits, opening the record whose name is the entry's text.
		if (recentRecordsMenu == null) {
			recentRecordsMenu = new JMenu();
			recentRecordsMenu.setName("recentRecordsMenu");
			recentRecordsMenu.setText(MainWindowStrings.localize("MRU_RECORDS_MENU_ITEM"));
			recentRecordsMenu.setToolTipText(MainWindowStrings.localize("MRU_RECORDS_MENU_ITEM_TOOLTIP"));
		}

		return recentRecordsMenu;
	}

	
	/**
	 * Method getAddRecordMenuItem.
	 * @return JMenuItem
	 */
	private JMenuItem getAddRecordMenuItem() {

		// Alt+A is used on every platform.
		if (addRecordMenuItem == null) {
			addRecordMenuItem = new JMenuItem();
			addRecordMenuItem.setName("addRecordMenuItem");
			int keyCode = KeyStroke.getKeyStroke(MainWindowStrings.localize("ADD_RECORD_MENU_ITEM_MNEMONIC")).
					getKeyCode();
			addRecordMenuItem.setMnemonic(keyCode);
			addRecordMenuItem.setText(MainWindowStrings.localize("ADD_RECORD_MENU_ITEM"));
			addRecordMenuItem.setIcon(Icons.getTreeFileAddIcon());
			addRecordMenuItem.setToolTipText(MainWindowStrings.localize("ADD_RECORD_MENU_ITEM_TOOLTIP"));
			final int altMask = 8;
			addRecordMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, altMask));
			addRecordMenuItem.addActionListener(menuListener);
		}

		return addRecordMenuItem;
	}

	
	/**
	 * Method getModifyRecordMenuItem.
	 * @return JMenuItem
	 */
	final JMenuItem getModifyRecordMenuItem() {

		// Alt+M on every platform; the menu branch for this item opens or selects the record's tab
		// before calling editRecord.
		if (modifyRecordMenuItem == null) {
			modifyRecordMenuItem = new JMenuItem();
			modifyRecordMenuItem.setName("modifyRecordMenuItem");
			int keyCode = KeyStroke.getKeyStroke(MainWindowStrings.localize("MODIFY_RECORD_MENU_ITEM_MNEMONIC")).
					getKeyCode();
			modifyRecordMenuItem.setMnemonic(keyCode);
			modifyRecordMenuItem.setText(MainWindowStrings.localize("MODIFY_RECORD_MENU_ITEM"));
			modifyRecordMenuItem.setIcon(Icons.getTreeFileEditIcon());
			modifyRecordMenuItem.setToolTipText(MainWindowStrings.localize("MODIFY_RECORD_MENU_ITEM_TOOLTIP"));
			final int altMask = 8;
			modifyRecordMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, altMask));
			modifyRecordMenuItem.addActionListener(menuListener);
		}

		return modifyRecordMenuItem;
	}

	
	/**
	 * Method getDeleteRecordMenuItem.
	 * @return JMenuItem
	 */
	final JMenuItem getDeleteRecordMenuItem() {

		// Delete needs a record selected in the tree; the listener passes the tree's current
		// record to controller.deleteRecord.
		if (deleteRecordMenuItem == null) {
			deleteRecordMenuItem = new JMenuItem();
			deleteRecordMenuItem.setName("deleteRecordMenuItem");
			int keyCode = KeyStroke.getKeyStroke(MainWindowStrings.localize("DELETE_RECORD_MENU_ITEM_MNEMONIC")).
					getKeyCode();
			deleteRecordMenuItem.setMnemonic(keyCode);
			deleteRecordMenuItem.setText(MainWindowStrings.localize("DELETE_RECORD_MENU_ITEM"));
			deleteRecordMenuItem.setIcon(Icons.getTreeFileDeleteIcon());
			deleteRecordMenuItem.setToolTipText(MainWindowStrings.localize("DELETE_RECORD_MENU_ITEM_TOOLTIP"));
			/* Use the Meta (Command) key with delete on MacOSX. */
			if (SystemUtils.IS_OS_MAC_OSX) {
				// 4 is the value of InputEvent.META_MASK, so macOS uses Command+Delete. Other
				// platforms use plain Delete with no modifier.
				final int metaMask = 4;
				deleteRecordMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, metaMask));
			} else {
				deleteRecordMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
			}
			deleteRecordMenuItem.addActionListener(menuListener);
		}

		return deleteRecordMenuItem;
	}
	
	

	/**
	 * Method getAddToFavouritesMenuItem.
	 * @return JMenuItem
	 */
	final JMenuItem getAddToFavouritesMenuItem() {

		// Alt+B on every platform.
		if (addToFavouritesMenuItem == null) {
			addToFavouritesMenuItem = new JMenuItem();
			addToFavouritesMenuItem.setName("addToFavouritesMenuItem");
			int keyCode = KeyStroke.getKeyStroke(MainWindowStrings.localize("ADD_TO_FAVOURITES_MENU_ITEM_MNEMONIC")).
					getKeyCode();
			addToFavouritesMenuItem.setMnemonic(keyCode);
			addToFavouritesMenuItem.setText(MainWindowStrings.localize("ADD_TO_FAVOURITES_MENU_ITEM"));
			addToFavouritesMenuItem.setToolTipText(MainWindowStrings.localize("ADD_TO_FAVOURITES_MENU_ITEM_TOOLTIP"));
			addToFavouritesMenuItem.setIcon(Icons.getFavoritesIcon());
			final int altMask = 8;
			addToFavouritesMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, altMask));
			addToFavouritesMenuItem.addActionListener(menuListener);
		}

		return addToFavouritesMenuItem;
	}

	
	/**
	 * Method getRemoveFromFavouritesMenuItem.
	 * @return JMenuItem
	 */
	final JMenuItem getRemoveFromFavouritesMenuItem() {

		// No mnemonic or accelerator; the popup version shares its text, tooltip and icon.
		if (removeFromFavouritesMenuItem == null) {
			removeFromFavouritesMenuItem = new JMenuItem();
			removeFromFavouritesMenuItem.setName("removeFromFavouritesMenuItem");
			removeFromFavouritesMenuItem.setText(MainWindowStrings.localize("REMOVE_FROM_FAVOURITES_MENU_ITEM"));
			removeFromFavouritesMenuItem.setToolTipText(MainWindowStrings.localize("REMOVE_FROM_FAVOURITES_MENU_ITEM_TOOLTIP"));
			removeFromFavouritesMenuItem.setIcon(Icons.getFavoritesRemoveIcon());
			removeFromFavouritesMenuItem.addActionListener(menuListener);
		}

		return removeFromFavouritesMenuItem;
	}

	
	/**
	 * Method getSearchMenuItem.
	 * @return JMenuItem
	 */
	final JMenuItem getSearchMenuItem() {
		
		// The shortcut modifier plus F toggles search.
		if (searchMenuItem == null) {
			searchMenuItem = new JMenuItem();
			searchMenuItem.setText(MainWindowStrings.localize("SEARCH_RECORD_MENU_ITEM"));
			searchMenuItem.setName("searchMenuItem");
			searchMenuItem.setToolTipText(MainWindowStrings.localize("SEARCH_RECORD_MENU_ITEM_TOOLTIP"));
			searchMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Layouts.SHORTCUT_MASK));
			searchMenuItem.setIcon(Icons.getSearchIcon());
			searchMenuItem.addActionListener(menuListener);
		}

		return searchMenuItem;
	}
	
	/**
	 * Method getToolsMenu.
	 * @return JMenu
	 */
	private JMenu getToolsMenu() {

		// Groups, separated by separators: Options (not on macOS), the generator and file tools,
		// Dropbox items, then purchase and activation.
		if (toolsMenu == null) {
			toolsMenu = new JMenu();
			toolsMenu.setText(MainWindowStrings.localize("TOOL_MENU"));
			toolsMenu.setName("toolsMenu");
			int keyCode = KeyStroke.
					getKeyStroke(MainWindowStrings.localize("TOOL_MENU_MNEMONIC")).
					getKeyCode();
			toolsMenu.setMnemonic(keyCode);
			// Options is added only outside macOS.
			if (!SystemUtils.IS_OS_MAC_OSX) {
				toolsMenu.add(getOptionsMenuItem());
			}
			toolsMenu.addSeparator();
			toolsMenu.add(getPasswordGeneratorMenuItem());
			toolsMenu.add(getMessageDigestMenuItem());
			toolsMenu.add(getEncryptionMenuItem());
			toolsMenu.add(getFileShredderMenuItem());
			toolsMenu.add(getClearClipboardMenuItem());
			toolsMenu.add(getImportMenuItem());
			toolsMenu.add(getExportMenuItem());
			toolsMenu.addSeparator();
			toolsMenu.add(getDropboxIntegrationMenuItem());
			toolsMenu.add(getClearDropboxCacheMenuItem());
			toolsMenu.addSeparator();
			toolsMenu.add(getPurchaseActivationCodeMenuItem());
			toolsMenu.add(getActivateSoftwareMenuItem());
		}

		return toolsMenu;
	}
	
	
	/**
	 * Built even on macOS, where it is never added to a menu, because updateEnabledState and the
	 * listener call this getter.
	 */
	private JMenuItem getOptionsMenuItem() {

		if (optionsMenuItem == null) {
			optionsMenuItem = new JMenuItem();
			optionsMenuItem.setName("optionsMenuItem");
			int keyCode = KeyStroke.getKeyStroke(MainWindowStrings.localize("OPTION_MENU_ITEM_MNEMONIC")).
					getKeyCode();
			optionsMenuItem.setMnemonic(keyCode);
			optionsMenuItem.setText(MainWindowStrings.localize("OPTION_MENU_ITEM"));
			optionsMenuItem.setIcon(Icons.getConfigurationIcon());
			optionsMenuItem.setToolTipText(MainWindowStrings.localize("OPTION_MENU_ITEM_TOOLTIP"));
			optionsMenuItem.addActionListener(menuListener);
		}

		return optionsMenuItem;
	}
	
	/**
	 * Method getPasswordGeneratorMenuItem.
	 * @return JMenuItem
	 */
	private JMenuItem getPasswordGeneratorMenuItem() {

		// Opens the password generator through controller.openPasswordGenerator.
		if (passwordGeneratorMenuItem == null) {
			passwordGeneratorMenuItem = new JMenuItem();
			passwordGeneratorMenuItem.setName("passwordGeneratorMenuItem");
			int keyCode = KeyStroke.getKeyStroke(MainWindowStrings.localize("PASSWORD_GENERATOR_MENU_ITEM_MNEMONIC")).
					getKeyCode();
			passwordGeneratorMenuItem.setMnemonic(keyCode);
			passwordGeneratorMenuItem.setText(MainWindowStrings.localize("PASSWORD_GENERATOR_MENU_ITEM"));
			passwordGeneratorMenuItem.setIcon(Icons.getAccessBlockingIcon());
			passwordGeneratorMenuItem.setToolTipText(MainWindowStrings.localize("PASSWORD_GENERATOR_MENU_ITEM_TOOLTIP"));
			passwordGeneratorMenuItem.addActionListener(menuListener);
		}

		return passwordGeneratorMenuItem;
	}

	
	/**
	 * Method getMessageDigestMenuItem.
	 * @return JMenuItem
	 */
	private JMenuItem getMessageDigestMenuItem() {

		// Disabled while the trial has expired and enabled again by setLicenseState.
		if (messageDigestMenuItem == null) {
			messageDigestMenuItem = new JMenuItem();
			messageDigestMenuItem.setName("messageDigestMenuItem");
			messageDigestMenuItem.setText(MainWindowStrings.localize("MESSAGE_DIGEST_MENU_ITEM"));
			messageDigestMenuItem.setToolTipText(MainWindowStrings.localize("MESSAGE_DIGEST_MENU_ITEM_TOOLTIP"));
			messageDigestMenuItem.setIcon(Icons.getDataStreamConfigIcon());
			messageDigestMenuItem.addActionListener(menuListener);
		}

		return messageDigestMenuItem;
	}

	
	/**
	 * Disabled while the trial has expired; the listener calls controller.showEncryptionTool.
	 */
	private JMenuItem getEncryptionMenuItem() {

		if (encryptionMenuItem == null) {
			encryptionMenuItem = new JMenuItem();
			encryptionMenuItem.setName("encryptionMenuItem");
			encryptionMenuItem.setText(MainWindowStrings.localize("ENCRYPTION_MENU_ITEM"));
			encryptionMenuItem.setToolTipText(MainWindowStrings.localize("ENCRYPTION_MENU_ITEM_TOOLTIP"));
			encryptionMenuItem.setIcon(Icons.getEncryptionIcon());
			encryptionMenuItem.addActionListener(menuListener);
		}
		
		return encryptionMenuItem;
	}
	
	/**
	 * Disabled while the trial has expired; the listener calls controller.showFileShredder.
	 */
	private JMenuItem getFileShredderMenuItem() {
		
		if (fileShredderMenuItem == null) {
			fileShredderMenuItem = new JMenuItem();
			fileShredderMenuItem.setName("fileShredderMenuItem");
			fileShredderMenuItem.setText(MainWindowStrings.localize("FILE_SHREDDER_MENU_ITEM"));
			fileShredderMenuItem.setToolTipText(MainWindowStrings.localize("FILE_SHREDDER_MENU_ITEM_TOOLTIP"));
			fileShredderMenuItem.setIcon(Icons.getRecycleBinDeleteIcon());
			fileShredderMenuItem.addActionListener(menuListener);
		}
		
		return fileShredderMenuItem;
	}

	
	/**
	 * Method getClearClipboardMenuItem.
	 * @return JMenuItem
	 */
	private JMenuItem getClearClipboardMenuItem() {
		
		// Enabled in every license state; nothing in updateEnabledState touches it.
		if (clearClipboardMenuItem == null) {
			clearClipboardMenuItem = new JMenuItem();
			clearClipboardMenuItem.setName("clearClipboardMenuItem");
			clearClipboardMenuItem.setText(MainWindowStrings.localize("CLEAR_CLIPBOARD_MENU_ITEM"));
			clearClipboardMenuItem.setToolTipText(MainWindowStrings.localize("CLEAR_CLIPBOARD_MENU_ITEM_TOOLTIP"));
			clearClipboardMenuItem.setIcon(Icons.getClearClipboardIcon());
			clearClipboardMenuItem.addActionListener(menuListener);
		}
		
		return clearClipboardMenuItem;
	}
	
	
	/**
	 * Method getImportMenuItem.
	 * @return Menu item
	 */
	final JMenuItem getImportMenuItem() {

		// No mnemonic is set, unlike the export item below.
		if (importMenuItem == null) {
			importMenuItem = new JMenuItem();
			importMenuItem.setText(MainWindowStrings.localize("IMPORT_MENU_ITEM"));
			importMenuItem.setName("importMenuItem");
			importMenuItem.addActionListener(menuListener);
			importMenuItem.setIcon(Icons.getImportIcon());
			importMenuItem.setToolTipText(MainWindowStrings.localize("IMPORT_MENU_ITEM_TOOTIP"));
		}

		return importMenuItem;
	}
	
	/**
	 * Method getExportMenuItem.
	 * @return Menu item
	 */
	final JMenuItem getExportMenuItem() {

		// Disabled by updateEnabledState, as is the import item.
		if (exportMenuItem == null) {
			exportMenuItem = new JMenuItem();
			exportMenuItem.setText(MainWindowStrings.localize("EXPORT_MENU_ITEM"));
			exportMenuItem.setName("exportMenuItem");
			int keyCode = KeyStroke.getKeyStroke(MainWindowStrings.localize("EXPORT_MENU_ITEM_MNEMONIC")).
					getKeyCode();
			exportMenuItem.setMnemonic(keyCode);
			exportMenuItem.addActionListener(menuListener);
			exportMenuItem.setIcon(Icons.getExportIcon());
			exportMenuItem.setToolTipText(MainWindowStrings.localize("EXPORT_MENU_ITEM_TOOTIP"));
		}

		return exportMenuItem;
	}
	
	
	/**
	 * Method getDropboxIntegrationMenuItem.
	 * @return JMenuItem
	 */
	private JMenuItem getDropboxIntegrationMenuItem() {

		// Disabled while the trial has expired and enabled again by setLicenseState.
		if (dropboxIntegrationMenuItem == null) {
			dropboxIntegrationMenuItem = new JMenuItem();
			dropboxIntegrationMenuItem.setName("dropboxIntegrationMenuItem");
			dropboxIntegrationMenuItem.setText(MainWindowStrings.localize("DROPBOX_INTEGRATION_MENU_ITEM"));
			dropboxIntegrationMenuItem.setToolTipText(MainWindowStrings.localize("DROPBOX_INTEGRATION_MENU_ITEM_TOOLTIP"));
			dropboxIntegrationMenuItem.setIcon(Icons.getDropboxIcon());
			dropboxIntegrationMenuItem.addActionListener(menuListener);
		}

		return dropboxIntegrationMenuItem;
	}
	
	
	/**
	 * Method getClearDropboxCacheMenuItem.
	 * @return JMenuItem
	 */
	final JMenuItem getClearDropboxCacheMenuItem() {

		// Package-visible so updateEnabledState and setLicenseState can toggle it; it starts
		// enabled only when Dropbox is linked.
		if (clearDropboxCacheMenuItem == null) {
			clearDropboxCacheMenuItem = new JMenuItem();
			clearDropboxCacheMenuItem.setName("clearDropboxCacheMenuItem");
			clearDropboxCacheMenuItem.setText(MainWindowStrings.localize("CLEAR_DROPBOX_CACHE_MENU_ITEM"));
			clearDropboxCacheMenuItem.setToolTipText(MainWindowStrings.localize("CLEAR_DROPBOX_CACHE_MENU_ITEM_TOOLTIP"));
			clearDropboxCacheMenuItem.setIcon(Icons.getCleanupBlueIcon());
			clearDropboxCacheMenuItem.addActionListener(menuListener);
		}

		return clearDropboxCacheMenuItem;
	}
	
	
	/**
	 * Method getPurchaseActivationCodeMenuItem.
	 * @return JMenuItem
	 */
	private JMenuItem getPurchaseActivationCodeMenuItem() {

		// Passes the window's current licenseState to controller.handleActivationCode.
		if (purchaseActivationCodeMenuItem == null) {
			purchaseActivationCodeMenuItem = new JMenuItem();
			purchaseActivationCodeMenuItem.setName("purchaseActivationCodeMenuItem");
			purchaseActivationCodeMenuItem.setText(MainWindowStrings.localize("PURCHASE_REG_CODE_MENU_ITEM"));
			purchaseActivationCodeMenuItem.setToolTipText(MainWindowStrings.localize("PURCHASE_REG_CODE_MENU_ITEM_TOOLTIP"));
			purchaseActivationCodeMenuItem.addActionListener(menuListener);
			purchaseActivationCodeMenuItem.setIcon(Icons.getPurchaseIcon());
		}

		return purchaseActivationCodeMenuItem;
	}

	
	/**
	 * Method getActivateSoftwareMenuItem.
	 * @return JMenuItem
	 */
	private JMenuItem getActivateSoftwareMenuItem() {

		// Passes the current licenseState to controller.handleActivateSoftware2, as the startup
		// prompt's Activate choice does.
		if (activateSoftwareMenuItem == null) {
			activateSoftwareMenuItem = new JMenuItem();
			activateSoftwareMenuItem.setName("activateSoftwareMenuItem");
			activateSoftwareMenuItem.setText(MainWindowStrings.localize("ACTIVATE_SOFTWARE_MENU_ITEM"));
			activateSoftwareMenuItem.setToolTipText(MainWindowStrings.localize("ACTIVATE_SOFTWARE_MENU_ITEM_TOOLTIP"));
			activateSoftwareMenuItem.addActionListener(menuListener);
			activateSoftwareMenuItem.setIcon(Icons.getInputValidationIcon());
		}
		
		return activateSoftwareMenuItem;
	}

	
	/**
	 * Method getHelpMenu.
	 * @return JMenu
	 */
	private JMenu getHelpMenu() {

		// User guide, updates and log file are added on every platform; About is added only
		// outside macOS.
		if (helpMenu == null) {
			helpMenu = new JMenu();
			helpMenu.setText(MainWindowStrings.localize("HELP_MENU"));
			helpMenu.setName("helpMenu");
			int keyCode = KeyStroke.
					getKeyStroke(MainWindowStrings.localize("HELP_MENU_MNEMONIC")).
					getKeyCode();
			helpMenu.setMnemonic(keyCode);
			helpMenu.add(getUserGuideMenuItem());
			helpMenu.add(getCheckForUpdatesMenuItem());
			helpMenu.add(getViewLogFileMenuItem());
			if (!SystemUtils.IS_OS_MAC_OSX) {
				helpMenu.add(getAboutMenuItem());
			}
		}

		return helpMenu;
	}


	
	/**
	 * Method getCheckForUpdatesMenuItem.
	 * @return Menu item
	 */
	private JMenuItem getCheckForUpdatesMenuItem() {

		// Calls controller.checkForUpdates.
		if (checkForUpdatesMenuItem == null) {
			checkForUpdatesMenuItem = new JMenuItem();
			checkForUpdatesMenuItem.setText(MainWindowStrings.localize("UPDATES_MENU_ITEM"));
			checkForUpdatesMenuItem.setName("checkForUpdatesMenuItem");
			checkForUpdatesMenuItem.setToolTipText(MainWindowStrings.localize("UPDATES_MENU_ITEM_TOOLTIP"));
			checkForUpdatesMenuItem.setIcon(Icons.getUpdateIcon());
			checkForUpdatesMenuItem.addActionListener(menuListener);
		}

		return checkForUpdatesMenuItem;
	}
	
	
	/**
	 * Help menu item; it has no mnemonic or accelerator.
	 */
	private JMenuItem getViewLogFileMenuItem() {

		if (viewLogFileMenuItem == null) {
			viewLogFileMenuItem = new JMenuItem();
			viewLogFileMenuItem.setText(MainWindowStrings.localize("VIEW_LOG_MENU_ITEM"));
			viewLogFileMenuItem.setToolTipText(MainWindowStrings.localize("VIEW_LOG_MENU_ITEM_TOOLTIP"));
			viewLogFileMenuItem.setIcon(Icons.getLogFileIcon());
			viewLogFileMenuItem.addActionListener(menuListener);
			viewLogFileMenuItem.setName("viewLogFileMenuItem");
		}

		return viewLogFileMenuItem;
	}
	
	
	
	/**
	 * Gets the about menu item.
	 * 
	 * @return about menu item
	 */
	private JMenuItem getAboutMenuItem() {

		// The mnemonic is fixed to A rather than read from the localized strings.
		if (aboutMenuItem == null) {
			aboutMenuItem = new JMenuItem();
			aboutMenuItem.setName("aboutMenuItem");
			// VK_A is set directly, so translations cannot change this mnemonic.
			aboutMenuItem.setMnemonic(KeyEvent.VK_A);
			aboutMenuItem.setText(MainWindowStrings.localize("ABOUT_MENU_ITEM"));
			aboutMenuItem.setIcon(Icons.getAboutIcon());
			aboutMenuItem.setToolTipText(MainWindowStrings.localize("ABOUT_MENU_ITEM_TOOLTIP"));
			aboutMenuItem.addActionListener(menuListener);
		}

		return aboutMenuItem;
	}


	/**
	 * Shares its text, tooltip and icon with the repository popup's info item; both call
	 * controller.showRepositoryInfo.
	 */
	final JMenuItem getRepositoryInfoMenuItem() {

		if (repositoryInfoMenuItem == null) {
			repositoryInfoMenuItem = new JMenuItem();
			repositoryInfoMenuItem.setName("repositoryInfoMenuItem");
			repositoryInfoMenuItem.setText(MainWindowStrings.localize("REPOSITORY_INFO_MENU_ITEM"));
			repositoryInfoMenuItem.setIcon(Icons.getHomeInfoIcon());
			repositoryInfoMenuItem.setToolTipText(MainWindowStrings.localize("REPOSITORY_INFO_MENU_ITEM_TOOLTIP"));
			repositoryInfoMenuItem.addActionListener(menuListener);
		}

		return repositoryInfoMenuItem;
	}

	
	
	/**
	 * Method getUserGuideMenuItem.
	 * @return JMenuItem
	 */
	private JMenuItem getUserGuideMenuItem() {

		// F1 with no modifiers opens the user guide.
		if (userGuideMenuItem == null) {
			userGuideMenuItem = new JMenuItem();
			userGuideMenuItem.setName("userGuideMenuItem");
			userGuideMenuItem.setText(MainWindowStrings.localize("USER_GUIDE_MENU_ITEM"));
			userGuideMenuItem.setIcon(Icons.getUserGuideIcon());
			int keyCode = KeyStroke.
					getKeyStroke(MainWindowStrings.localize("USER_GUIDE_MENU_ITEM_MNEMONIC")).
					getKeyCode();
			userGuideMenuItem.setMnemonic(keyCode);
			// F1 is bound here with no modifiers.
			userGuideMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0));
			userGuideMenuItem.setToolTipText(MainWindowStrings.localize("USER_GUIDE_MENU_ITEM_TOOLTIP"));
			userGuideMenuItem.addActionListener(menuListener);
		}

		return userGuideMenuItem;
	}

	


	/**
	 * Method getRepositoryPanel.
	 * @return JPanel
	 */
	final JPanel getRepositoryPanel() {

		// Left side of the split pane: the tree on top, the group checkbox below it, then the
		// search and sort buttons.
		if (repositoryPanel == null) {
			try {
				repositoryPanel = new JPanel();
				repositoryPanel.setName("repositoryPanel");
				repositoryPanel.setBorder(AppUtils.createTitledBorder(MainWindowStrings.localize("REPOSITORY_PANEL_BORDER_TITLE")));
				final MigLayout layout = new MigLayout();
				// The insets keep the default top and bottom gaps and set 2 pixels on the left and
				// right.
				layout.setLayoutConstraints("fillx, insets n 2 n 2");
				layout.setColumnConstraints("[grow, fill]");
				// Only the first row grows, so the tree takes the extra height and the checkbox
				// and buttons keep their preferred height.
				layout.setRowConstraints("[grow, fill]unrelated[]unrelated[]");
				repositoryPanel.setLayout(layout);
				// The tree's preferred width is its own preferred width plus 200 pixels, bounded
				// below by its minimum.
				repositoryPanel.add(getRepositoryTreeScrollPane(), "cell 0 0, width min:pref + 200px:max");
				repositoryPanel.add(getGroupRecordsCheckBox(), "cell 0 1");
				// Both buttons go in the same cell and flow side by side. sg 1 gives them the same
				// size, and tag right places them as right-aligned buttons.
				repositoryPanel.add(getRecordSearchButton(), "cell 0 2, grow 0, sg 1, tag right");
				repositoryPanel.add(getRecordsSortButton(), "cell 0 2, grow 0, sg 1, tag right");
				
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return repositoryPanel;
	}

	/**
	 * Method getRepositoryTreeScrollPane.
	 * @return JScrollPane
	 */
	final JScrollPane getRepositoryTreeScrollPane() {

		// The scroll pane's viewport holds the tree built by getRepositoryTree.
		if (repositoryTreeScrollPane == null) {
			try {
				repositoryTreeScrollPane = new JScrollPane();
				// This call is what first builds the repository tree when the split pane is
				// created.
				repositoryTreeScrollPane.setViewportView(getRepositoryTree());
				repositoryTreeScrollPane.setName("repositoryTreeScrollPane");
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return repositoryTreeScrollPane;
	}

	
	
	
	/**
	 * Method getRepositoryTree.
	 * @return RecordTree
	 */
	final RecordTree getRepositoryTree() {

		if (repositoryTree == null) {
			try {
				// The tree is given whatever repository the controller holds when it is first
				// built. During show() this happens inside restoreWindowState.
				repositoryTree = new RecordTree(controller.getRepository());
				// JTree shows cell tooltips only when registered with the shared ToolTipManager.
				ToolTipManager.sharedInstance().registerComponent(repositoryTree);
				repositoryTree.setName("repositoryTree");
				repositoryTree.setShowsRootHandles(true);
				// Single selection guarantees that getRecord and getCategory, used by the
				// listeners, refer to one node.
				repositoryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
				// Replaces the tree's own model with the shared empty model from getTreeModel.
				repositoryTree.setModel(getTreeModel());
				repositoryTree.setDragEnabled(true);
				
				// Enter is handled on key release and runs the same modify action as a double
				// click.
				repositoryTree.addKeyListener(new KeyAdapter() {

					@Override
					public void keyReleased(final KeyEvent event) { 
						logger.debug("Detected key event: %s", event);
						
						if (event.getKeyCode() == KeyEvent.VK_ENTER) {
							logger.debug("Handle Enter key on Tree.");
							controller.modifySelectedRecord(event);
						}						
					}
				});

				// Every selection change, including one caused by clearSelection from the tab
				// pane, goes to controller.handleTreeSelection.
				repositoryTree.addTreeSelectionListener(new TreeSelectionListener() {

					@Override
					public void valueChanged(final TreeSelectionEvent event) {
						logger.debug("Repository Tree Selection valueChanged: %s", event);
						controller.handleTreeSelection(event);
					}
				});

				
				/*
				 * Define the behavior for when the tree is clicked. 
				 */
				repositoryTree.addMouseListener(new MouseListener() {

					@Override
					public void mouseReleased(final MouseEvent event) {  }

					@Override
					public void mousePressed(final MouseEvent event) {   }

					@Override
					public void mouseExited(final MouseEvent event) {   }

					@Override
					public void mouseEntered(final MouseEvent event) {  }

					/*
					 * Determine the appropriate action for the selected object in the tree.
					 */
					@Override
					public void mouseClicked(final MouseEvent event) {

						/* If right-clicking, then show the appropriate popup menu. */
						if (event.getModifiers() == InputEvent.BUTTON3_MASK) {
							logger.debug("Right Mouse clicked on the repository tree.");
							// The modifiers are tested for equality, not as a bit mask. The popup
							// appears only when the right button is the sole modifier, so a right
							// click with Shift or Ctrl falls through to the click-count branches.
							controller.showPopupMenu(event);

						} else if (event.getClickCount() == 1) {
							logger.debug("Single click on repository tree.");
							
							// Swing reports a double click as a click with count 1 followed by one
							// with count 2. A double click therefore opens the record first and
							// then starts modifying it.
							controller.openSelectedRecord();

							/*
							 * If double-clicking, then show the Modify Record
							 * dialog for the selected object.
							 */
						} else if (event.getClickCount() == 2) {
							logger.debug("Double click on repository tree.");
							// Reached on the second click of a double click, after the
							// single-click branch has already run.
							controller.modifySelectedRecord(event);
						}
					}
				});
				
				// Drag and drop of tree nodes is handled through the controller.
				repositoryTree.setTransferHandler(new TreeTransferHandler(controller));
				
				/* Show the drop location by selecting the node. */
				repositoryTree.setDropMode(DropMode.USE_SELECTION);
				
				// The Quaqua striped style applies only under that look and feel.
				if (AppPreferences.getInstance().getLookAndFeel() == LookAndFeelType.QUAQUA) {
					repositoryTree.putClientProperty("Quaqua.Tree.style", "striped");
				}
				/* Install a searchable on the JTree. */
				TreeSearchable searchable = SearchableUtils.installSearchable(repositoryTree);
				
				/* Allow recursive searching of nested nodes. */
				searchable.setRecursive(true);
				
			} catch (Throwable e) {
				// A failure anywhere above is logged. The tree may be returned partly configured,
				// or null if the constructor itself failed.
				logger.error("Error generating GUI", e);
			}
		}

		return repositoryTree;
	}

	
	/**
	 * Built once; later callers share the same model instance with the tree.
	 */
	private DefaultTreeModel getTreeModel() {
		if (treeModel == null) {
			try {
				// A null root leaves the tree with nothing to show until a root is set.
				treeModel = new DefaultTreeModel(null);
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}
		return treeModel;
	}
	
	

	/**
	 * Method getRepositoryNodePopupMenu.
	 * 
	 * @return JPopupMenu
	 */
	final JPopupMenu getRepositoryNodePopupMenu() {

		// Returned empty. The popup item getters below build their items separately, and
		// MenuActionListener handles them once they are placed in a menu.
		if (repositoryNodePopupMenu == null) {
			try {
				repositoryNodePopupMenu = new JPopupMenu();
				repositoryNodePopupMenu.setName("repositoryNodePopupMenu");
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return repositoryNodePopupMenu;
	}

	/**
	 * Popup counterpart of the File menu's info item, using the same strings and icon.
	 */
	final JMenuItem getRepositoryInfoPopupMenuItem() {

		if (repositoryInfoPopupMenuItem == null) {
			repositoryInfoPopupMenuItem = new JMenuItem();
			repositoryInfoPopupMenuItem.setName("repositoryInfoPopupMenuItem");
			repositoryInfoPopupMenuItem.setText(MainWindowStrings.localize("REPOSITORY_INFO_MENU_ITEM"));
			repositoryInfoPopupMenuItem.setToolTipText(MainWindowStrings.localize("REPOSITORY_INFO_MENU_ITEM_TOOLTIP"));
			repositoryInfoPopupMenuItem.setIcon(Icons.getHomeInfoIcon());
			repositoryInfoPopupMenuItem.addActionListener(menuListener);
		}

		return repositoryInfoPopupMenuItem;
	}


	/**
	 * Popup counterpart of Modify Repository, handled by the same listener branch.
	 */
	final JMenuItem getModifyRepositoryPopupMenuItem() {

		if (modifyRepositoryPopupMenuItem == null) {
			try {
				modifyRepositoryPopupMenuItem = new JMenuItem();
				modifyRepositoryPopupMenuItem.setName("modifyRepositoryPopupMenuItem");
				modifyRepositoryPopupMenuItem.setText(MainWindowStrings.localize("MODIFY_REPOSITORY_POPUP"));
				modifyRepositoryPopupMenuItem.setToolTipText(MainWindowStrings.localize("MODIFY_REPOSITORY_POPUP_TOOLTIP"));
				modifyRepositoryPopupMenuItem.setIcon(Icons.getHomeEditIcon());
				modifyRepositoryPopupMenuItem.addActionListener(menuListener);
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return modifyRepositoryPopupMenuItem;
	}

	/**
	 * Mnemonic S is fixed; a click toggles search like the other search controls.
	 */
	final JMenuItem getSearchPopupMenuItem() {

		if (searchPopupMenuItem == null) {
			try {
				searchPopupMenuItem = new JMenuItem();
				searchPopupMenuItem.setName("searchPopupMenuItem");
				searchPopupMenuItem.setMnemonic(KeyEvent.VK_S);
				searchPopupMenuItem.setText(MainWindowStrings.localize("SEARCH_POPUP"));
				searchPopupMenuItem.setToolTipText(MainWindowStrings.localize("SEARCH_POPUP_TOOLTIP"));
				searchPopupMenuItem.setIcon(Icons.getSearchIcon());
				searchPopupMenuItem.addActionListener(menuListener);
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return searchPopupMenuItem;
	}

	
	
	
	/**
	 * Fixed mnemonic C. The listener treats it exactly like the Categories menu's Add item.
	 */
	final JMenuItem getAddCategoryPopupMenuItem() {

		if (addCategoryPopupMenuItem == null) {
			try {
				addCategoryPopupMenuItem = new JMenuItem();
				addCategoryPopupMenuItem.setName("addCategoryPopupMenuItem");
				addCategoryPopupMenuItem.setMnemonic(KeyEvent.VK_C);
				addCategoryPopupMenuItem.setText(MainWindowStrings.localize("ADD_CATEGORY_POPUP"));
				addCategoryPopupMenuItem.setToolTipText(MainWindowStrings.localize("ADD_CATEGORY_POPUP_TOOLTIP"));
				addCategoryPopupMenuItem.setIcon(Icons.getTreeCategoryAddIcon());
				addCategoryPopupMenuItem.addActionListener(menuListener);
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return addCategoryPopupMenuItem;
	}
	
	/**
	 * The click expands every level through RecordTree.expandAll.
	 */
	final JMenuItem getExpandAllPopupMenuItem() {

		if (expandAllNodesPopupMenuItem == null) {
			try {
				expandAllNodesPopupMenuItem = new JMenuItem();
				expandAllNodesPopupMenuItem.setName("expandAllNodesPopupMenuItem");
				expandAllNodesPopupMenuItem.setText(MainWindowStrings.localize("EXPAND_ALL_POPUP"));
				expandAllNodesPopupMenuItem.setToolTipText(MainWindowStrings.localize("EXPAND_ALL_POPUP_TOOLTIP"));
				expandAllNodesPopupMenuItem.setIcon(Icons.getTreeArrowGreenDownIcon());
				expandAllNodesPopupMenuItem.addActionListener(menuListener); 
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return expandAllNodesPopupMenuItem;
	}
	
	/**
	 * The click collapses the tree through RecordTree.collapseAll.
	 */
	final JMenuItem getCollapseAllPopupMenuItem() {

		if (collapseAllNodesPopupMenuItem == null) {
			try {
				collapseAllNodesPopupMenuItem = new JMenuItem();
				collapseAllNodesPopupMenuItem.setName("collapseAllNodesPopupMenuItem");
				collapseAllNodesPopupMenuItem.setText(MainWindowStrings.localize("COLLAPSE_ALL_POPUP"));
				collapseAllNodesPopupMenuItem.setToolTipText(MainWindowStrings.localize("COLLAPSE_ALL_POPUP_TOOLTIP"));
				collapseAllNodesPopupMenuItem.setIcon(Icons.getTreeArrowRedUpIcon());
				collapseAllNodesPopupMenuItem.addActionListener(menuListener); 
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return collapseAllNodesPopupMenuItem;
	}
	
	
	/**
	 * Method getCategoryNodePopupMenu.
	 * @return JPopupMenu
	 */
	final JPopupMenu getCategoryNodePopupMenu() {

		// Returned empty; meant for a category node, as the field's use in the popup getters
		// shows.
		if (categoryNodePopupMenu == null) {
			try {
				categoryNodePopupMenu = new JPopupMenu();
				categoryNodePopupMenu.setName("categoryNodePopupMenu");
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return categoryNodePopupMenu;
	}

	
	/**
	 * Method getModifyCategoryPopupMenuItem.
	 * @return JMenuItem
	 */
	final JMenuItem getModifyCategoryPopupMenuItem() {

		// The listener opens an AddModifyCategoryDialog in MODIFY mode for the category selected
		// in the tree.
		if (modifyCategoryPopupMenuItem == null) {
			try {
				modifyCategoryPopupMenuItem = new JMenuItem();
				modifyCategoryPopupMenuItem.setName("modifyCategoryPopupMenuItem");
				modifyCategoryPopupMenuItem.setMnemonic(KeyEvent.VK_M);
				modifyCategoryPopupMenuItem.setText(MainWindowStrings.localize("MODIFY_CATEGORY_POPUP"));
				modifyCategoryPopupMenuItem.setToolTipText(MainWindowStrings.localize("MODIFY_CATEGORY_POPUP_TOOLTIP"));
				modifyCategoryPopupMenuItem.setIcon(Icons.getTreeCategoryEditIcon());
				modifyCategoryPopupMenuItem.addActionListener(menuListener);
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return modifyCategoryPopupMenuItem;
	}

	
	/**
	 * Method getDeleteCategoryPopupMenuItem.
	 * @return JMenuItem
	 */
	final JMenuItem getDeleteCategoryPopupMenuItem() {

		// Deletes the tree's selected category through controller.deleteCategory, passing this
		// window.
		if (deleteCategoryPopupMenuItem == null) {
			try {
				deleteCategoryPopupMenuItem = new JMenuItem();
				deleteCategoryPopupMenuItem.setName("deleteCategoryPopupMenuItem");
				deleteCategoryPopupMenuItem.setMnemonic(KeyEvent.VK_D);
				deleteCategoryPopupMenuItem.setText(MainWindowStrings.localize("DELETE_CATEGORY_POUP"));
				deleteCategoryPopupMenuItem.setToolTipText(MainWindowStrings.localize("DELETE_CATEGORY_POPUP_TOOLTIP"));
				deleteCategoryPopupMenuItem.setIcon(Icons.getTreeCategoryDeleteIcon());
				deleteCategoryPopupMenuItem.addActionListener(menuListener);
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return deleteCategoryPopupMenuItem;
	}

	
	
	
	/**
	 * Method getRecordNodePopupMenu.
	 * @return JPopupMenu
	 */
	final JPopupMenu getRecordNodePopupMenu() {

		// Returned empty, like the repository and category popups.
		if (recordNodePopupMenu == null) {
			try {
				recordNodePopupMenu = new JPopupMenu();
				recordNodePopupMenu.setName("recordNodePopupMenu");
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return recordNodePopupMenu;
	}

	/**
	 * No text or tooltip is set here, only the icon and listener; the click calls
	 * controller.openCurrentRecord.
	 */
	final JMenuItem getOpenRecordDetailsPopupMenuItem() {

		if (openRecordDetailsPopupMenuItem == null) {
			openRecordDetailsPopupMenuItem = new JMenuItem();
			openRecordDetailsPopupMenuItem.setName("openRecordDetailsPopupMenuItem");
			openRecordDetailsPopupMenuItem.setIcon(Icons.getTreeLockIcon());
			openRecordDetailsPopupMenuItem.addActionListener(menuListener);
		}

		return openRecordDetailsPopupMenuItem;
	}

	
	/**
	 * Method getAddRecordPopupMenuItem.
	 * @return JMenuItem
	 */
	final JMenuItem getAddRecordPopupMenuItem() {

		if (addRecordPopupMenuItem == null) {
			try {
				addRecordPopupMenuItem = new JMenuItem();
				addRecordPopupMenuItem.setName("addRecordPopupMenuItem");
				addRecordPopupMenuItem.setMnemonic(KeyEvent.VK_A);
				addRecordPopupMenuItem.setText("Add Record");
				addRecordPopupMenuItem.setToolTipText(MainWindowStrings.localize("ADD_RECORD_POPUP_TOOLTIP"));
				addRecordPopupMenuItem.setIcon(Icons.getTreeFileAddIcon());
				addRecordPopupMenuItem.addActionListener(menuListener);
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return addRecordPopupMenuItem;
	}

	
	/**
	 * Method getModifyRecordPopupMenuItem.
	 * @return JMenuItem
	 */
	final JMenuItem getModifyRecordPopupMenuItem() {

		// Shares the menu item's listener branch, which opens or selects the record tab and then
		// calls editRecord.
		if (modifyRecordPopupMenuItem == null) {
			try {
				modifyRecordPopupMenuItem = new JMenuItem();
				modifyRecordPopupMenuItem.setName("modifyRecordPopupMenuItem");
				modifyRecordPopupMenuItem.setMnemonic(KeyEvent.VK_M);
				modifyRecordPopupMenuItem.setText(MainWindowStrings.localize("MODIFY_RECORD_POPUP"));
				modifyRecordPopupMenuItem.setIcon(Icons.getTreeFileEditIcon());
				modifyRecordPopupMenuItem.addActionListener(menuListener);
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return modifyRecordPopupMenuItem;
	}

	
	
	/**
	 * Method getDeleteRecordPopupMenuItem.
	 * @return JMenuItem
	 */
	final JMenuItem getDeleteRecordPopupMenuItem() {

		// Fixed mnemonic D; the click deletes the tree's current record.
		if (deleteRecordPopupMenuItem == null) {
			try {
				deleteRecordPopupMenuItem = new JMenuItem();
				deleteRecordPopupMenuItem.setName("deleteRecordPopupMenuItem");
				deleteRecordPopupMenuItem.setMnemonic(KeyEvent.VK_D);
				deleteRecordPopupMenuItem.setText(MainWindowStrings.localize("DELETE_RECORD_POPUP"));
				deleteRecordPopupMenuItem.setIcon(Icons.getTreeFileDeleteIcon());
				deleteRecordPopupMenuItem.addActionListener(menuListener);
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return deleteRecordPopupMenuItem;
	}


	/**
	 * No text is set here. The click passes the tree's record to the static
	 * RepositoryController.copyRecordLogin.
	 */
	final JMenuItem getCopyLoginPopupMenuItem() {

		if (copyLoginPopupMenuItem == null) {
			copyLoginPopupMenuItem = new JMenuItem();
			copyLoginPopupMenuItem.setName("copyLoginPopupMenuItem");
			copyLoginPopupMenuItem.setIcon(Icons.getToolbarCopyClipboardIcon());
			copyLoginPopupMenuItem.addActionListener(menuListener);
		}

		return copyLoginPopupMenuItem;
	}

	
	/**
	 * No text is set here. Unlike the login copy, this one goes through the controller instance.
	 */
	final JMenuItem getCopyPasswordPopupMenuItem() {

		if (copyPasswordPopupMenuItem == null) {
			copyPasswordPopupMenuItem = new JMenuItem();
			copyPasswordPopupMenuItem.setName("copyPasswordPopupMenuItem");
			copyPasswordPopupMenuItem.setIcon(Icons.getToolbarCopyClipboardIcon());
			copyPasswordPopupMenuItem.addActionListener(menuListener);
		}

		return copyPasswordPopupMenuItem;
	}

	
	

	
	/**
	 * Uses the same strings and icon as the Record menu's favourites item and shares its listener
	 * branch.
	 */
	final JMenuItem getAddToFavouritesPopupMenuItem() {

		if (addToFavouritesPopupMenuItem == null) {
			addToFavouritesPopupMenuItem = new JMenuItem();
			addToFavouritesPopupMenuItem.setName("addToFavouritesPopupMenuItem");
			addToFavouritesPopupMenuItem.setText(MainWindowStrings.localize("ADD_TO_FAVOURITES_MENU_ITEM"));
			addToFavouritesPopupMenuItem.setToolTipText(MainWindowStrings.localize("ADD_TO_FAVOURITES_MENU_ITEM_TOOLTIP"));
			addToFavouritesPopupMenuItem.setIcon(Icons.getFavoritesIcon());
			addToFavouritesPopupMenuItem.addActionListener(menuListener);
		}

		return addToFavouritesPopupMenuItem;
	}

	
	/**
	 * Popup counterpart of the Record menu's remove-from-favourites item.
	 */
	final JMenuItem getRemoveFromFavouritesPopupMenuItem() {

		if (removeFromFavouritesPopupMenuItem == null) {
			removeFromFavouritesPopupMenuItem = new JMenuItem();
			removeFromFavouritesPopupMenuItem.setName("removeFromFavouritesPopupMenuItem");
			removeFromFavouritesPopupMenuItem.setText(MainWindowStrings.localize("REMOVE_FROM_FAVOURITES_MENU_ITEM"));
			removeFromFavouritesPopupMenuItem.setToolTipText(MainWindowStrings.localize("REMOVE_FROM_FAVOURITES_MENU_ITEM_TOOLTIP"));
			removeFromFavouritesPopupMenuItem.setIcon(Icons.getFavoritesRemoveIcon());
			removeFromFavouritesPopupMenuItem.addActionListener(menuListener);
		}

		return removeFromFavouritesPopupMenuItem;
	}

	
	/**
	 * Method getGroupRecordsCheckBox.
	 * @return JCheckBox
	 */
	final JCheckBox getGroupRecordsCheckBox() {

		if (groupRecordsCheckBox == null) {
			try {
				groupRecordsCheckBox = new JCheckBox();
				groupRecordsCheckBox.setName("groupRecordsCheckBox");
				// Starts checked. Each click calls controller.toggleGrouping, so the checkbox and
				// the grouping state have to start in step.
				groupRecordsCheckBox.setSelected(true);
				groupRecordsCheckBox.setText(MainWindowStrings.localize("GROUP_RECORDS"));
				groupRecordsCheckBox.setToolTipText(MainWindowStrings.localize("GROUP_RECORDS_TOOLTIP"));
				groupRecordsCheckBox.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(final ActionEvent event) {
						JCheckBox checkBox = (JCheckBox) event.getSource();
						logger.debug("{} pressed.", checkBox.getName());
						// If grouping fails, the error is logged but the checkbox keeps the new
						// state Swing already gave it.
						try {
							controller.toggleGrouping();
						} catch (AppException exception) {
							logger.error("Error occurred while grouping or ungrouping records.", exception);
						}
					}

				});
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return groupRecordsCheckBox;
	}

	
	/**
	 * Method getRecordSearchButton.
	 * @return JButton
	 */
	final JButton getRecordSearchButton() {

		if (recordSearchButton == null) {
			recordSearchButton = new JButton();
			recordSearchButton.setText(MainWindowStrings.localize("SEARCH_BUTTON"));
			recordSearchButton.setToolTipText(MainWindowStrings.localize("SEARCH_BUTTON_TOOLTIP"));
			recordSearchButton.setName("recordSearchButton");
			recordSearchButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent event) {
					logger.debug(event);
					// Toggles search, as the toolbar search button and the menu and popup search
					// items do.
					controller.toggleSearch();
				}
			});
		}

		return recordSearchButton;
	}


	/**
	 * Method getRecordsSortButton.
	 * @return JButton
	 */
	final JButton getRecordsSortButton() {

		if (recordsSortButton == null) {
			try {
				recordsSortButton = new JButton();
				recordsSortButton.setName("recordsSortButton");
				recordsSortButton.setText(MainWindowStrings.localize("SORT_BUTTON"));
				// Fixed mnemonic E; the click calls controller.showRepositoryDialog.
				recordsSortButton.setMnemonic(KeyEvent.VK_E);
				recordsSortButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(final ActionEvent event) {
						JButton button = (JButton) event.getSource();
						logger.debug("{} pressed.", button.getName());
						controller.showRepositoryDialog();
					}
				});
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return recordsSortButton;
	}

	
	final JFileChooser getRepositoryFileChooser() {

		if (repositoryFileChooser == null) {
			try {
				
				repositoryFileChooser = new JFileChooser();
				// FileIconView supplies the icons shown for files in the chooser.
				repositoryFileChooser.setFileView(new FileIconView());
				repositoryFileChooser.setName("repositoryFileChoser");
				repositoryFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				repositoryFileChooser.setFileFilter(new RepositoryFileFilter());
				repositoryFileChooser.setPreferredSize(new Dimension(800,400));
				// A null directory makes JFileChooser start in the user's default directory.
				repositoryFileChooser.setCurrentDirectory(null);
				
			} catch (Throwable e) {
				logger.error("Error generating GUI", e);
			}
		}

		return repositoryFileChooser;
	}

	
	final FileDialog getRepositoryFileDialog() {
		if (repositoryFileDialog == null) {
			// Owned by this frame and filtered with PwmFileFilter.
			repositoryFileDialog = new FileDialog(this);
			repositoryFileDialog.setName("repositoryFileChoser");
			repositoryFileDialog.setFilenameFilter(new PwmFileFilter());
			repositoryFileDialog.setDirectory(SystemUtils.USER_HOME);
		}
		return repositoryFileDialog;
	}
	
	
	/**
	 * Returns null when no repository is open, which is why updateTitle checks it.
	 */
	protected Repository getRepository() {
		return controller.getRepository();
	}
	
	/**
	 * Resets the controls to the state with no repository open, then applies the license
	 * restrictions. Nothing here enables repository-dependent items, and it hides the split pane.
	 */
	final void updateEnabledState() {

		/* ********************** */
		/* Update the File Menu */
		/* ********************** */
		/* Welcome, New and Open are available before a repository is opened. */
		getWelcomeScreenMenuItem().setEnabled(true);
		getNewRepositoryMenuItem().setEnabled(true);
		getOpenRepositoryMenuItem().setEnabled(true);
		getOpenDropboxRepositoryMenuItem().setEnabled(true);
		// Refresh is disabled in this reset, on both the menu item and the toolbar button.
		getRefreshRepositoryMenuItem().setEnabled(false);
		/*
		 *  Clear DropBox cache menu item is enabled if Dropbox integration
		 *  is configured.
		 */
		if (DropboxHelper.isLinked()) {
			// Clearing the cache is offered only while a Dropbox account is linked.
			getClearDropboxCacheMenuItem().setEnabled(true);
		} else {
			getClearDropboxCacheMenuItem().setEnabled(false);
		}
		
		/*
		 * MRU menu always available to initialize selections.
		 */
		getRecentRepositoriesMenu().setEnabled(true);
		/*
		 * saveAsRepositoryMenuItem is only available after a repository is
		 * opened.
		 */
		getSaveAsRepositoryMenuItem().setEnabled(false);
		/*
		 * modifyRepositoryMenuItem is only available after a repository is
		 * opened.
		 */
		getModifyRepositoryMenuItem().setEnabled(false);
		/*
		 * closeRepositoryMenuItem is only available after a repository is
		 * opened.
		 */
		getCloseRepositoryMenuItem().setEnabled(false);
		/* Record menu is only enabled after a repository is opened. */
		getRecordMenu().setEnabled(false);
		/* Categories menu is only enabled after a repository is opened. */
		getCategoriesMenu().setEnabled(false);
		/* The Record and Categories menus are hidden on MacOS. */
		if (SystemUtils.IS_OS_MAC_OSX) {
			// On macOS the Record and Categories menus are hidden as well as disabled.
			getRecordMenu().setVisible(false);
			getCategoriesMenu().setVisible(false);
		}
		/* Menu disabled until a repository is opened. */
		getRepositoryInfoMenuItem().setEnabled(false);
		
		/* Options are always available. */
		getOptionsIconButton().setEnabled(true);
		// The getter creates the Options item even on macOS, where the Tools menu does not contain
		// it.
		getOptionsMenuItem().setEnabled(true);
		
	    // Import and export start disabled on both the menu and the toolbar.
	    getImportMenuItem().setEnabled(false);
		getExportMenuItem().setEnabled(false);
		getImportIconButton().setEnabled(false);
		getExportIconButton().setEnabled(false);

		/* Toolbar buttons for opening a repository are enabled, the rest disabled. */
		getNewRepositoryIconButton().setEnabled(true);
		getOpenRepositoryIconButton().setEnabled(true);
		getOpenDropboxRepositoryIconButton().setEnabled(true);
		getRefreshRepositoryIconButton().setEnabled(false);
		getSearchIconButton().setEnabled(false);
		getAddRecordIconButton().setEnabled(false);
		getModifyRecordIconButton().setEnabled(false);
		getDeleteRecordIconButton().setEnabled(false);
		getManageCategoriesButton().setEnabled(false);
		getAddCategoryButton().setEnabled(false);
		
		/*  MainSplitPane is hidden until a Repository is opened or created. */
		getMainSplitPane().setVisible(false);
		
		// An expired trial also disables the thirteen opening, tool and Dropbox controls below.
		// setLicenseState re-enables the same thirteen.
		if (licenseState == LicenseState.TRIAL_PERIOD_EXPIRED) {
			getWelcomeScreenMenuItem().setEnabled(false);
			getNewRepositoryMenuItem().setEnabled(false);
			getOpenRepositoryMenuItem().setEnabled(false);
			getOpenDropboxRepositoryMenuItem().setEnabled(false);
			getRecentRepositoriesMenu().setEnabled(false);
			getMessageDigestMenuItem().setEnabled(false);
			getEncryptionMenuItem().setEnabled(false);
			getFileShredderMenuItem().setEnabled(false);
			getDropboxIntegrationMenuItem().setEnabled(false);
			getClearDropboxCacheMenuItem().setEnabled(false);
			getNewRepositoryIconButton().setEnabled(false);
			getOpenRepositoryIconButton().setEnabled(false);
			getOpenDropboxRepositoryIconButton().setEnabled(false);
		}
	}
	
	
	
		
	/**
	 * updateTitle runs first, so the title shows the new state. For ACTIVATED or TRIAL_PERIOD, the
	 * thirteen controls disabled by the expired branch of updateEnabledState are enabled again; a
	 * change to TRIAL_PERIOD_EXPIRED alters only the title here.
	 */
	final void setLicenseState(LicenseState licenseState) {
		this.licenseState = licenseState;
		updateTitle(false);

		/* If activation code has successfully been applied, then enable these components. */
		if ( (this.licenseState == LicenseState.ACTIVATED) || (this.licenseState == LicenseState.TRIAL_PERIOD) ) {
			getWelcomeScreenMenuItem().setEnabled(true);
			getNewRepositoryMenuItem().setEnabled(true);
			getOpenRepositoryMenuItem().setEnabled(true);
			getOpenDropboxRepositoryMenuItem().setEnabled(true);
			getRecentRepositoriesMenu().setEnabled(true);
			getMessageDigestMenuItem().setEnabled(true);
			getEncryptionMenuItem().setEnabled(true);
			getFileShredderMenuItem().setEnabled(true);
			getDropboxIntegrationMenuItem().setEnabled(true);
			getClearDropboxCacheMenuItem().setEnabled(true);
			getNewRepositoryIconButton().setEnabled(true);
			getOpenRepositoryIconButton().setEnabled(true);
			getOpenDropboxRepositoryIconButton().setEnabled(true);
		}
	}

	
	/**
	 * Rebuilds the whole title from the open repository's file name, the application name and
	 * short version, and a suffix chosen by licenseState.
	 */
	final void updateTitle(final boolean modified) {
		/* Mark the window as modified on MacOSX. */
        if (SystemUtils.IS_OS_MAC_OSX) {
            // On macOS the root pane's Window.documentModified property marks the window as having
            // unsaved changes.
            getRootPane().putClientProperty("Window.documentModified", modified);
        }

		/* Repository part of the title; blank when none is open. */
		String name = "";
		
		String appStatus;
		
		// For example, app name "PWMinder" with short version "2.1" gives "PWMinder 2.1".
		String version = String.format("%s %s",
				AppInfo.getInstance().getAppName(), 
				AppInfo.getInstance().getShortVersion());
		
		/* Only add the repository name when a repository is open. */
		if (controller.getRepository() != null) {

			String filename = controller.getRepository().getFileName();
			// With file name vault.pwm the prefix is "vault.pwm -", so an activated copy shows
			// "vault.pwm - PWMinder 2.1". With no repository the prefix is empty and the title
			// starts with a space.
			name = String.format("%s -", filename);

		}
		
		
		// ACTIVATED shows no suffix. TRIAL_PERIOD and any unlisted state show the unregistered
		// text in parentheses. TRIAL_PERIOD_EXPIRED shows the expired text.
		switch (licenseState) {

		case ACTIVATED: 
			/* Keep the title bar normal. */
			setTitle(String.format("%s %s", name, version));
			break;
		case TRIAL_PERIOD: 
			/* Indicate that program is in initial period (unregistered). */
			appStatus = MainWindowStrings.localize("TITLE_UNREGISTERED");
			setTitle(String.format("%s %s (%s)", name, version, appStatus));
			break;
		case TRIAL_PERIOD_EXPIRED:
			/* Indicate that program is expired (unregistered). */
			appStatus = MainWindowStrings.localize("TITLE_EXPIRED");
			setTitle(String.format("%s %s (%s)", name, version, appStatus));
			break;
		// Any state not listed above gets the same unregistered suffix as TRIAL_PERIOD.
		default:
			appStatus = MainWindowStrings.localize("TITLE_UNREGISTERED");
			setTitle(String.format("%s %s (%s)", name, version, appStatus));
		}
	}


	/**
	 * Method saveWindowState.
	 */
	final void saveWindowState() {
		/* Code to determine Window's last state or design size. */
		int state = this.getExtendedState();

		// Each of the three values is saved in its own try, so a failure saving one still lets the
		// others be saved.
		try {
			AppPreferences.getInstance().setWindowState(state);
		} catch (BackingStoreException e) {
			logger.warn("Error saving Window state: %s", e.getLocalizedMessage(), e);
		}
		
		// MAXIMIZED_BOTH is 6 and adding ICONIFIED gives 7. For those states the default bounds
		// are saved instead of the maximized ones, so a later restore to normal size gets a
		// sensible window.
		try {
			/*
			 * If the window is maximized (possibly also iconified),
			 * then save the default size. Else, save the current dimensions.
			 */
			if (state != JFrame.MAXIMIZED_BOTH && state != (JFrame.MAXIMIZED_BOTH | JFrame.ICONIFIED)) {
				AppPreferences.getInstance().setWindowBounds(this.getBounds());
			} else {
				AppPreferences.getInstance().setWindowBounds(AppPreferences.getDefaultWindowBounds());
			}
		} catch (BackingStoreException e) {
			logger.warn("Error saving Window bounds: %s", e.getLocalizedMessage(), e);
		}
		
		try {
			// Building the split pane here if needed guarantees a divider location can always be
			// read.
			final int divider = this.getMainSplitPane().getDividerLocation();
			AppPreferences.getInstance().setDivider(divider);	
		} catch (BackingStoreException e) {
			logger.warn("Error saving Divider location: %s", e.getLocalizedMessage(), e);
		}
		
	}

	/**
	 * Method restoreWindowState.
	 */
	final void restoreWindowState() {
		Rectangle defaultBounds = 
				new Rectangle(AppPreferences.DEFAULT_WINDOW_X, 
						AppPreferences.DEFAULT_WINDOW_Y, 
						AppPreferences.DEFAULT_WINDOW_WIDTH, 
						AppPreferences.DEFAULT_WINDOW_HEIGHT);

		// Bounds are applied before the extended state, so a window restored as maximized still
		// has these bounds when it is un-maximized.
		Rectangle bounds = AppPreferences.getInstance().getWindowBounds();
		this.setBounds(bounds);

		int state =  AppPreferences.getInstance().getWindowState();

		/* Normalize or maximize the window as appropriate. */
		if (state == JFrame.MAXIMIZED_BOTH || state == (JFrame.MAXIMIZED_BOTH | JFrame.ICONIFIED)) {
			// A saved 6 or 7 restores maximized. 0 or 1 restores normal, so a window closed while
			// minimized does not reopen minimized.
			this.setExtendedState(JFrame.MAXIMIZED_BOTH);
		} else if (state == JFrame.NORMAL || state == JFrame.ICONIFIED) {
			this.setExtendedState(JFrame.NORMAL);
		} else {
			// Any other saved value, such as MAXIMIZED_HORIZ (2) or MAXIMIZED_VERT (4), also
			// restores maximized.
			this.setExtendedState(JFrame.MAXIMIZED_BOTH);
		}
		
		// The divider location is applied last and, when called from show(), creates the split
		// pane if it does not exist yet.
		final int divider = AppPreferences.getInstance().getDivider();
		
		this.getMainSplitPane().setDividerLocation(divider);
	}

	/**
	 * Method refreshRecordTab.
	 * @param record PasswordRecord
	 */
	final void refreshRecordTab(final PasswordRecord record, 
			final boolean isMergeProcess) {

		/* Also update the Record tab where changes were made. */
		logger.debug("Updating recordDetailPanel for: %s", record);

		/*
		 * Search the recordDetailsTabbedPane to see if there is an existing tab
		 * with the same name. If so, then update it.
		 */
		if (record != null) {
			// indexOfTab returns the first tab whose title equals the record name, or -1 when none
			// is open. Only an open tab is refreshed.
			int indexOfTab = getRecordDetailsTabbedPane().indexOfTab(record.getName());
			if (indexOfTab != -1) {
				
				// The cast assumes every tab component is a RecordDetailPanel, as
				// MenuActionListener adds them.
				RecordDetailPanel recordDetailPanel = (RecordDetailPanel) getRecordDetailsTabbedPane().getComponentAt(indexOfTab);
				recordDetailPanel.updateRecord(record, 
						false);
			}
		}
	}


	/**
	 * Method refreshRecordTabAt.
	 * @param record PasswordRecord
	 * @param whichRecordPanel int
	 */
	final void refreshRecordTabAt(final int whichRecordPanel, 
			final PasswordRecord record, 
			final boolean isMergeProcess) {
		
		/* Also update the Record tab where changes were made. */
		if (whichRecordPanel >= 0) {
			// The index must name an existing tab: negative values are skipped, and values at or
			// past the tab count make getComponentAt throw IndexOutOfBoundsException.
			RecordDetailPanel recordDetailPanel = (RecordDetailPanel) getRecordDetailsTabbedPane().
					getComponentAt(whichRecordPanel);
			recordDetailPanel.updateRecord(record,
					false);
		}
	}

	
	/**
	 * Holds the Add and Manage items; updateEnabledState disables it and on macOS also hides it.
	 */
	final JMenu getCategoriesMenu() {
		if (categoriesMenu == null) {
			categoriesMenu = new JMenu();
			categoriesMenu.setText(MainWindowStrings.localize("CATEGORIES_MENU"));
			categoriesMenu.setName("categoriesMenu");
			int keyCode = KeyStroke.
					getKeyStroke(MainWindowStrings.localize("CATEGORIES_MENU_MNEMONIC")).
					getKeyCode();
			categoriesMenu.setMnemonic(keyCode);
			categoriesMenu.add(getAddCategoryMenuItem());
			categoriesMenu.add(getManageCategoriesMenuItem()); 
		}
		return categoriesMenu;
	}
	
	
	/**
	 * Method getAddCategoryMenuItem.
	 * @return JMenuItem
	 */
	private JMenuItem getAddCategoryMenuItem() {

		// The listener treats this item like the Add Category toolbar button and popup item.
		if (addCategoryMenuItem == null) {
			addCategoryMenuItem = new JMenuItem();
			addCategoryMenuItem.setText(MainWindowStrings.localize("ADD_CATEGORY_MENU_ITEM"));
			addCategoryMenuItem.setToolTipText(MainWindowStrings.localize("ADD_CATEGORY_MENU_ITEM_TOOLTIP"));
			addCategoryMenuItem.setName("addCategoryMenuItem");
			addCategoryMenuItem.setIcon(Icons.getFileAddIcon());
			int keyCode = KeyStroke.getKeyStroke(MainWindowStrings.localize("ADD_CATEGORY_MENU_ITEM_MNEMONIC")).
					getKeyCode();
			addCategoryMenuItem.setMnemonic(keyCode);
			addCategoryMenuItem.addActionListener(menuListener);
		}

		return addCategoryMenuItem;
	}

	
	
	/**
	 * Method getManageCategoriesMenuItem.
	 * @return JMenuItem
	 */
	private JMenuItem getManageCategoriesMenuItem() {

		// The listener treats this item like the Manage Categories toolbar button.
		if (manageCategoriesMenuItem == null) {
			manageCategoriesMenuItem = new JMenuItem();
			manageCategoriesMenuItem.setText(MainWindowStrings.localize("MANAGE_CATEGORIES_MENU_ITEM"));
			manageCategoriesMenuItem.setToolTipText(MainWindowStrings.localize("MANAGE_CATEGORIES_MENU_ITEM_TOOLTIP"));
			manageCategoriesMenuItem.setName("manageCategoriesMenuItem");
			manageCategoriesMenuItem.setIcon(Icons.getFileIcon());
			int keyCode = KeyStroke.getKeyStroke(MainWindowStrings.localize("MANAGE_CATEGORIES_MENU_ITEM_MNEMONIC")).
					getKeyCode();
			manageCategoriesMenuItem.setMnemonic(keyCode);
			manageCategoriesMenuItem.addActionListener(menuListener);
		}

		return manageCategoriesMenuItem;
	}
	
	
	

	/**
	 * Single listener for every menu and popup item. It compares the source with each cached
	 * getter in turn, so the first matching branch wins, and an item matching none is only logged.
	 */
	final class MenuActionListener implements ActionListener {

		private MainWindow mainWindow;

		/**
		 * CTOR for this class.
		 */
		MenuActionListener() {
			super();
			// Keeps the outer window so the branches can reach its getters and controller.
			mainWindow = MainWindow.this;
		}


				

		@Override
		public void actionPerformed(final ActionEvent event) {

			JMenuItem menuItem;
			
			try {
				
				// A source that is not a JMenuItem ends the handling after a warning.
				menuItem = (JMenuItem) event.getSource();
				logger.debug("{} pressed.", menuItem.getName());
				
			} catch (ClassCastException e) {
				logger.warn("Object clicked is not a JMenuItem.", e);
				return;
			}

			// The comparisons call the lazy getters, so checking an item can create it if it has
			// not been built yet.
			if (menuItem.equals(mainWindow.getWelcomeScreenMenuItem())) {
				mainWindow.controller.showWelcomeDialog();
			} else if (menuItem.equals(mainWindow.getNewRepositoryMenuItem())) {
				try {
					mainWindow.controller.createRepository();
				} catch (AppException exception) {
					logger.error("Error occurred while creating a new repository.", exception);
				}
			} else if (menuItem.equals(mainWindow.getOpenRepositoryMenuItem())) {
				
				mainWindow.controller.openRepositoryFile();
			} else if (menuItem.equals(mainWindow.getOpenDropboxRepositoryMenuItem())) {
				
				mainWindow.controller.openFromDropbox();
			} else if (menuItem.getName().matches("mruFilesMenuItem\\d+")) {
				// Names such as mruFilesMenuItem0 or mruFilesMenuItem12 match. The entry's tooltip
				// text is taken as the full path of the repository to open.
				logger.debug("Clicked menu item: {}", menuItem.getName());
				logger.debug("Filename to open: {}", menuItem.getToolTipText());

				
				/* Determine if this is a Dropbox file or a local file. */
				final File file = new File(menuItem.getToolTipText());

				// A path that no longer exists only shows an information message; nothing is
				// removed from the list here.
				if (file.exists()) {
					
					File parent = file.getParentFile();
					File cacheDir = DropboxHelper.getCacheDirectory();
					
					// A file whose parent directory is exactly the Dropbox cache directory is
					// treated as a Dropbox copy; any other location opens as a normal local file.
					if (!(cacheDir.equals(parent))) {
						logger.debug("File is a local file.");
						/* Open the specified local file. */
						mainWindow.controller.openRepository(file, Repository.Mode.NORMAL);
					} else {
						logger.debug("File is a DropBox file.");
						/* Attempt to open the Dropbox file. */
						FileMetadata metadata = mainWindow.getDropboxMetadata(file); 
						// Without metadata the file is neither downloaded nor opened.
						if (metadata != null) {
							/* Download the file and open. */
							boolean downloadStatus = mainWindow.controller.downloadDropboxFile(metadata, file);

							if (downloadStatus) {
								// Dropbox copies are opened in READ_ONLY mode, and only after the
								// download reports success.
								mainWindow.controller.openRepository(file, Repository.Mode.READ_ONLY);
							}
						} else {
							logger.warn("Could not get DropBox Metadata for {}", file.getName());
						}	
					}
				} else {
					// The message template receives the absolute path of the missing file.
					final String message = String.format(MainWindowStrings.localize("MRU_FILE_MISSING_MSG"), file.getAbsolutePath());
					final String title = MainWindowStrings.localize("MRU_FILE_MISSING_TITLE");
					
					JOptionPane.showMessageDialog(
						mainWindow, 
						message, 
						title, 
						JOptionPane.INFORMATION_MESSAGE);
				}			
			} else if	(menuItem.equals(mainWindow.getModifyRepositoryMenuItem()) || 
					menuItem.equals(mainWindow.getModifyRepositoryPopupMenuItem())) {
				/* Modify/Edit an existing repository. */
				try {
					// Reached from both the File menu item and the repository popup item.
					mainWindow.controller.showModifyRepositoryDialog();
				} catch (AppException exception) {
					logger.error("Error occurred while creating a new repository.", exception);
				}
				
			} else if (menuItem.equals(mainWindow.getRefreshRepositoryMenuItem())) {
				/* Refresh the repository from Dropbox. */
				mainWindow.controller.refreshFromDropbox();
				
			} else if (menuItem.equals(mainWindow.getClearDropboxCacheMenuItem())) {
				/* Empty the directory of files downloaded from Dropbox. */
				mainWindow.controller.clearDropboxCache();
				
			} else if (menuItem.equals(mainWindow.getCloseRepositoryMenuItem())) {
				
				/* Close the current repository. */
				mainWindow.controller.closeRepository();
				
			} else if (menuItem.equals(mainWindow.getSaveAsRepositoryMenuItem())) {
				/* Save the repository under a new name. */
				mainWindow.controller.saveRepository(true);
				
			} else if (menuItem.equals(mainWindow.getExpandAllPopupMenuItem())) {
					/* Expand all tree levels of the tree. */
					mainWindow.getRepositoryTree().expandAll();
			} else if (menuItem.equals(mainWindow.getCollapseAllPopupMenuItem())) {
				/* Collapse the levels of the tree. */
				mainWindow.getRepositoryTree().collapseAll();
			} else if (menuItem.getName().matches("mruRecordsMenuItem\\d+")) {
				logger.debug("Click on MRU Record: {}", menuItem.getText());
				
				// The recent-record entry's text is used as the name of the record to open.
				mainWindow.controller.openRecentRecord(menuItem.getText());

			} else if (menuItem.getName().equals(MainWindowManagerStrings.localize("MRU_RECORDS_MENU_CLEAR"))) {
				logger.debug("Clicked on clear MRU Records");
				// The clear entry is recognised by its name equalling the localized
				// MRU_RECORDS_MENU_CLEAR string, not by a cached getter.
				mainWindow.controller.clearRecentRecords();
				
			} else if (menuItem.equals(mainWindow.getOpenRecordDetailsPopupMenuItem())) {
				
				// Opens the record under the popup through controller.openCurrentRecord.
				mainWindow.controller.openCurrentRecord();
				
			} else if (menuItem.equals(mainWindow.getAddRecordMenuItem()) 
					|| menuItem.equals(mainWindow.getAddRecordPopupMenuItem())) {
				
				/* Add a new record. */
				mainWindow.controller.showAddRecordDialog();
				
			} else if (menuItem.equals(mainWindow.getModifyRecordMenuItem()) 
					|| menuItem.equals(mainWindow.getModifyRecordPopupMenuItem())) {

				// Needs a record selected in the tree. Its name is the tab title, so if a "Bank"
				// tab sits at index 2, index 2 is selected; otherwise -1 leads to a new tab.
				int indexOfTab = getRecordDetailsTabbedPane().
						indexOfTab(mainWindow.getRepositoryTree().getRecord().getName());
				
				if (indexOfTab == -1) {
					/* Open record in new tab if it is not opened yet. */
					RecordDetailPanel recordDetailPanel = new RecordDetailPanel(mainWindow,
							mainWindow.controller,
							mainWindow.getRepositoryTree().getRecord());
					
					// The new panel is filled with the record before it is added and selected.
					recordDetailPanel.updateRecord(mainWindow.getRepositoryTree().getRecord(), false);
					
					mainWindow.getRecordDetailsTabbedPane().addTab(
							mainWindow.getRepositoryTree().getRecord().getName(),
							Icons.getTreeLockIcon(),
							recordDetailPanel);
					
					mainWindow.getRecordDetailsTabbedPane().setSelectedComponent(recordDetailPanel);

				} else {
					/* Just set the focus to the already opened tab. */
					mainWindow.getRecordDetailsTabbedPane().setSelectedIndex(indexOfTab);
				}

				// The edit starts in both cases, after the record's tab has been made the selected
				// one.
				mainWindow.controller.editRecord(mainWindow.getRepositoryTree().getRecord());
				
			} else if (menuItem.equals(mainWindow.getDeleteRecordMenuItem()) 
					|| menuItem.equals(mainWindow.getDeleteRecordPopupMenuItem())) {
				
				// Menu and popup Delete both pass the tree's current record.
				mainWindow.controller.deleteRecord(mainWindow.getRepositoryTree().getRecord());
				
			} else if (menuItem.equals(mainWindow.getAddToFavouritesMenuItem()) 
					|| menuItem.equals(mainWindow.getAddToFavouritesPopupMenuItem())) {
				
				// Add and remove favourites both work on the tree's current record.
				mainWindow.controller.addRecordToFavourites(mainWindow.getRepositoryTree().getRecord());
				
			} else if (menuItem.equals(mainWindow.getRemoveFromFavouritesMenuItem())
					|| menuItem.equals(mainWindow.getRemoveFromFavouritesPopupMenuItem())) {
				
				mainWindow.controller.removeRecordFromFavourites(mainWindow.getRepositoryTree().getRecord());
				
			} else if (menuItem.equals(mainWindow.getSearchMenuItem())) {
				
				mainWindow.controller.toggleSearch();
				
			} else if (menuItem.equals(mainWindow.getAddCategoryMenuItem()) 
					|| menuItem.equals(mainWindow.getAddCategoryPopupMenuItem())) {
				
				/* Add a new Category. */
				
				mainWindow.controller.showFindDialog();
			} else if (menuItem.equals(mainWindow.getManageCategoriesMenuItem())) {
				
				/* Manage the Categories. */
				
				mainWindow.controller.showPreferences();
				
			} else if (menuItem.equals(mainWindow.getModifyCategoryPopupMenuItem())) {
				/* Modify the details of the selected Category. */
				AddModifyCategoryDialog addModifyDialog = 
						new AddModifyCategoryDialog(mainWindow, 
								AddModifyCategoryDialog.Mode.MODIFY, 
								mainWindow.controller.getRepository(), 
								mainWindow.getRepositoryTree().getCategory(), 
								mainWindow.controller);        	
				addModifyDialog.setVisible(true);
				
			} else if (menuItem.equals(mainWindow.getDeleteCategoryPopupMenuItem())) {
				
				/* Delete the selected Category. */
				mainWindow.controller.deleteCategory(mainWindow.getRepositoryTree().getCategory(),
							mainWindow);
				
			} else if (menuItem.equals(mainWindow.getCopyLoginPopupMenuItem())) {
				
				// Login copying is a static controller method; password copying below uses the
				// instance.
				RepositoryController.copyRecordLogin(mainWindow.getRepositoryTree().getRecord());
				
			} else if (menuItem.equals(mainWindow.getCopyPasswordPopupMenuItem())) {
				
				// Password copying goes through the controller instance.
				mainWindow.controller.copyRecordPassword(mainWindow.getRepositoryTree().getRecord());
				
			} else if (menuItem.equals(mainWindow.getOptionsMenuItem())) {
				
				// Settings open through controller.showSettingsDialog, as the Options toolbar
				// button does.
				mainWindow.controller.showSettingsDialog();
				
			} else if (menuItem.equals(mainWindow.getPasswordGeneratorMenuItem())) {
				
				// The password generator is opened through the controller.
				mainWindow.controller.openPasswordGenerator();
				
			} else if (menuItem.equals(mainWindow.getImportMenuItem())) {
				
				mainWindow.controller.showRepositoryStatistics();
				
			} else if (menuItem.equals(mainWindow.getExportMenuItem())) {
				
				mainWindow.controller.showRepositoryDetails();
				
			} else if (menuItem.equals(mainWindow.getMessageDigestMenuItem())) {
				mainWindow.controller.showLicenseDialog();
				
			} else if (menuItem.equals(mainWindow.getEncryptionMenuItem())) {
				// The encryption and shredder tools are opened through the controller.
				mainWindow.controller.showEncryptionTool();
			} else if (menuItem.equals(mainWindow.getFileShredderMenuItem())) {
				mainWindow.controller.showFileShredder();
			} else if (menuItem.equals(mainWindow.getClearClipboardMenuItem())) {
				// Shares controller.clearClipboard with the toolbar button.
				mainWindow.controller.clearClipboard();
			} else if (menuItem.equals(mainWindow.getDropboxIntegrationMenuItem())) {
				
				// The Tools menu's integration item calls controller.handleDropboxIntegration, as
				// the welcome dialog's INTEGRATE choice does.
				mainWindow.controller.handleDropboxIntegration();
				
			} else if (menuItem.equals(mainWindow.getPurchaseActivationCodeMenuItem())) {
				
				// Both license branches pass the window's current licenseState to the controller.
				mainWindow.controller.handleActivationCode(licenseState);
			} else if (menuItem.equals(mainWindow.getActivateSoftwareMenuItem())) {
				mainWindow.controller.handleActivateSoftware2(licenseState);
			} else if (menuItem.equals(mainWindow.getAboutMenuItem())) {
				
				/* Show the About dialog box. */
				mainWindow.controller.showAboutDialog();
				
			} else if (menuItem.equals(mainWindow.getCheckForUpdatesMenuItem())) {
				// Calls controller.checkForUpdates.
				mainWindow.controller.checkForUpdates();
			} else if (menuItem.equals(mainWindow.getViewLogFileMenuItem())) {
				mainWindow.controller.showAbout();
			} else if (menuItem.equals(mainWindow.getRepositoryInfoMenuItem())
					|| menuItem.equals(mainWindow.getRepositoryInfoPopupMenuItem())) {
				/* Show the RepositoryInfo dialog box. */
				mainWindow.controller.showRepositoryInfo();
				
			} else if (menuItem.equals(mainWindow.getUserGuideMenuItem())) {
				
				// Reached by the menu or by F1.
				mainWindow.controller.openUserGuide();
				
			} else if (menuItem.equals(mainWindow.getExitMenuItem())) {
				
				/* Exit the application. */
				mainWindow.controller.exitApplication();

			} else if (menuItem.equals(mainWindow.getSearchPopupMenuItem())) {
				
				// The popup search item toggles search like the other search controls.
				mainWindow.controller.toggleSearch();
				
			} else {
				// Reached by any item that matches no branch.
				logger.warn("Could not match menu item.");
			}
		}
	}

	
	/**
	 * Mirrors MenuActionListener for toolbar buttons, comparing the source with each cached button
	 * getter. The Modify button differs: it calls editRecord without opening a record tab.
	 */
	final class ToolbarActionListener implements ActionListener {

		private MainWindow mainWindow;

		/**
		 * CTOR for this class.
		 */
		ToolbarActionListener() {
			super();
			mainWindow = MainWindow.this;
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			/* Gets the Toolbar Button object that was clicked. */
			JButton button;
			try {	
				// A source that is not a JButton ends the handling after a warning.
				button = (JButton) event.getSource();
				logger.debug("{} pressed.", button.getName());
			} catch (ClassCastException e) {
				logger.warn("Object clicked is not a JButton.", e);
				return;
			}

			// Creation errors are logged; the user sees no dialog from this branch.
			if (button.equals(mainWindow.getNewRepositoryIconButton())) {
				try {
					mainWindow.controller.createRepository();
				} catch (AppException exception) {
					logger.error("Error occurred while creating a new repository.", exception);
				}
			} else if (button.equals(mainWindow.getOpenRepositoryIconButton())) {
				mainWindow.controller.openRepositoryFile();
			} else if (button.equals(mainWindow.getOpenDropboxRepositoryIconButton())) {
				mainWindow.controller.openFromDropbox();
			} else if (button.equals(mainWindow.getSearchIconButton())) {
				mainWindow.controller.toggleSearch();
			} else if (button.equals(mainWindow.getRefreshRepositoryIconButton())) {
				mainWindow.controller.refreshFromDropbox();
			} else if (button.equals(mainWindow.getAddRecordIconButton())) {
				mainWindow.controller.showAddRecordDialog();
			} else if (button.equals(mainWindow.getModifyRecordIconButton())) {
				// Unlike the menu's Modify branch, no tab is opened or selected before editRecord.
				mainWindow.controller.editRecord(mainWindow.getRepositoryTree().getRecord());
			} else if (button.equals(mainWindow.getDeleteRecordIconButton())) {
				mainWindow.controller.deleteRecord(mainWindow.getRepositoryTree().getRecord());
			} else if (button.equals(mainWindow.getManageCategoriesButton())) {
				mainWindow.controller.showPreferences();
			} else if (button.equals(mainWindow.getAddCategoryButton())) {
				mainWindow.controller.showFindDialog();
			} else if (button.equals(mainWindow.getOptionsIconButton())) {
				mainWindow.controller.showSettingsDialog();
			} else if (button.equals(mainWindow.getImportIconButton())) {
				mainWindow.controller.showRepositoryStatistics();
			} else if (button.equals(mainWindow.getExportIconButton())) {
				mainWindow.controller.showRepositoryDetails();
			} else if (button.equals(mainWindow.getClearClipboardIconButton())) {
				mainWindow.controller.clearClipboard();
			} else if (button.equals(mainWindow.getAboutIconButton())) {
				mainWindow.controller.showAboutDialog();
			} else if (button.equals(mainWindow.getExitIconButton())) {
				mainWindow.controller.exitApplication();
			} else {
				logger.warn("Could not match icon button.");
			}
		}
	}

	
	/**
	 * Registered both as window listener and as window state listener in show(). It handles exit
	 * on close, startup opening, state logging and minimizing to the tray.
	 */
	final class WindowHandler extends WindowAdapter {

		private MainWindow mainWindow;

		/**
		 * CTOR for this class.
		 */
		WindowHandler() {
			super();
			mainWindow = MainWindow.this;
		}

		/**
		 * Method windowClosing.
		 * @param event WindowEvent
		 * @see java.awt.event.WindowAdapter#windowClosing(WindowEvent)
		 */
		@Override
		public void windowClosing(final WindowEvent event) {
			logger.debug("Window closing: {}", event.toString());
			// With EXIT_ON_CLOSE set, JFrame exits the JVM after the closing listeners return, so
			// whatever exitApplication does has to finish within this call.
			mainWindow.controller.exitApplication();

		}
		
		/**
		 * The window has just been opened. 
		 * Prompt for an activation code while unregistered, then open
		 * the startup repository.
		 *
		 * @param event
		 */
		@Override
		public void windowOpened(WindowEvent event) {
			// Runs once, after show() makes the window visible. It prompts while unlicensed, then
			// opens at most one repository.
			logger.debug("Inside windowOpened");
			
			/* Check here if the program is unregistered. */
			if (mainWindow.licenseState == LicenseState.TRIAL_PERIOD_EXPIRED
					|| mainWindow.licenseState == LicenseState.TRIAL_PERIOD) {
				
				/* Show the dialog to purchase or activate. */
				PurchaseActivatePromptDialog dialog = new PurchaseActivatePromptDialog(licenseState);
				// The dialog's result decides whether to purchase, activate or simply continue.
				int result = dialog.showDialog();
				
				// licenseState here is the outer window's field, the same value as
				// mainWindow.licenseState.
				if (result == PurchaseActivatePromptDialog.PurchaseResult.PURCHASE) {
					/* Purchase an activation code. */
					mainWindow.controller.handleActivationCode(licenseState);
				} else if (result == PurchaseActivatePromptDialog.PurchaseResult.ACTIVATE) {
					/* Activate software with purchased activation code. */
					mainWindow.controller.handleActivateSoftware2(licenseState);
				} 
			} 

			
			/* Attempt to open a file passed in via command-line arguments on startup. */
			logger.debug("inside attemptOpenFileAtStartup");
			
			boolean fileOpened = false;
			
			// On macOS, when no name came from the command line, the controller is asked for one.
			if ((mainWindow.filename == null) && SystemUtils.IS_OS_MAC_OSX) {
				/* Get filename from the controller on MacOSX. */
				mainWindow.filename = controller.getFilterText();
			}
			
			logger.debug("filename passed in: {}", mainWindow.filename);
			
			
			// After an expired trial nothing is opened automatically, even when a file name was
			// passed in.
			if (mainWindow.licenseState != LicenseState.TRIAL_PERIOD_EXPIRED) {
				if (!fileOpened) {

					/* Was a filename passed in? */
					if (mainWindow.filename != null) {
						// A file name from the command line takes priority and always opens in
						// NORMAL mode, wherever the file sits.
						File dbfile = new File(mainWindow.filename);
						mainWindow.controller.openRepository(dbfile, 
								Repository.Mode.NORMAL);

					} else {
						try {
							// Reading the last repository can throw BackingStoreException, which
							// the outer catch logs.
							File lastRepository = AppPreferences.getInstance().getLastRepository();
							// A remembered repository that no longer exists counts as none and
							// leads to the welcome dialog.
							if ((lastRepository != null) && (lastRepository.exists())) {
								// If the last repository exists but reopening is turned off,
								// nothing is opened and no welcome dialog is shown.
								if (AppPreferences.getInstance().isReopenLastRepository() == true) {
									/* 
									 * Determine whether file it is a local file or a Dropbox file. 
									 */
									File parent = lastRepository.getParentFile();
									File cacheDir = DropboxHelper.getCacheDirectory();
									
									// Same cache-directory test as the recent files menu: a local
									// file opens NORMAL, a cached Dropbox copy is refreshed first.
									if (!(cacheDir.equals(parent))) {
										logger.debug("File is a local file.");
										/* Just open the local file. */
										mainWindow.controller.openRepository(lastRepository, 
												Repository.Mode.NORMAL);
									} else {
										logger.debug("File is a DropBox file.");
										/* Attempt to open the Dropbox file. */
										FileMetadata metadata = mainWindow.getDropboxMetadata(lastRepository); 
										// Null metadata means the user declined or the lookup
										// failed, so nothing opens.
										if (metadata != null) {
											/* Download the file and open after download complete. */
											boolean downloadStatus = mainWindow.controller.downloadDropboxFile(metadata, lastRepository);

											if (downloadStatus) {
												// The downloaded Dropbox copy opens read-only, and
												// only after a successful download.
												mainWindow.controller.openRepository(lastRepository, Repository.Mode.READ_ONLY);
											}
										} else {
											logger.warn("Could not get DropBox Metadata for {}", lastRepository.getName());
										}
									}
								}
							} else {
								/* 
								 * No valid last repository was found in the 
								 * backing store; show the Welcome dialog. 
								 */							

								try {
									// Shown only when no existing last repository is recorded;
									// each result maps to one controller action.
									WelcomeDialog dialog = new WelcomeDialog(mainWindow);
									int response = dialog.showDialog();

									// NEW can throw AppException, which the catch below logs.
									if (response == WelcomeDialog.Result.NEW) {
										mainWindow.controller.createRepository();
									} else if (response == WelcomeDialog.Result.OPEN_LOCAL) {
										mainWindow.controller.openRepositoryFile();
									} else if (response == WelcomeDialog.Result.OPEN_DROPBOX) {
										mainWindow.controller.openFromDropbox();
									} else if (response == WelcomeDialog.Result.INTEGRATE) {
										mainWindow.controller.handleDropboxIntegration();
									} else if (response == WelcomeDialog.Result.CANCEL) {
										// Cancel opens nothing and leaves the window empty.
										logger.debug("Welcome Dialog was cancelled.");
									}
								} catch (AppException exception) {
									logger.error("Error occurred while creating a new repository.", exception);
								}
							}
						} catch (BackingStoreException e) {
							// Read failures in the preferences only log; the window stays without
							// a repository.
							logger.warn("Error reading last repository from backing store.", e);
						}
					}
				}
			}
		}
		

		/**
		 * Method windowStateChanged.
		 * @param event WindowEvent
		 * @see java.awt.event.WindowStateListener#windowStateChanged(WindowEvent)
		 */
		@Override
		public void windowStateChanged(final WindowEvent event) {
			// State changes are only logged; saving the state happens on iconify instead.
			logger.debug("Windows State changed from: {} to: {}", event.getOldState(), event.getNewState());
		}

		
		/**
		 * Method windowIconified.
		 * When the window is minimized, either minimize it to the system 
		 * tray or leave it iconified based on user preference.
		 * 
		 * @param event WindowEvent
		 * @see java.awt.event.WindowAdapter#windowIconified(WindowEvent)
		 */
		@Override
		public void windowIconified(final WindowEvent event) {
			// Called when the window is minimized. The state saved here already includes
			// ICONIFIED, so minimizing a maximized window gives 7, and default bounds are saved.
			logger.debug("Window is being minimized.");
			/* Save the current Window state for reference. */
			mainWindow.saveWindowState();
			
			/* User preference to minimize to the system tray. */
			boolean minToTray = AppPreferences.getInstance().isMinToTray();
			
			/* Set to true if minimize to system tray is selected. */
			if (minToTray == true) {
				// The tray's Restore item is enabled in both branches, so the window can be
				// brought back from the tray whether or not it was hidden.
				mainWindow.systemTrayManager.getRestoreMenuItem().setEnabled(true);
				/* Minimize to tray now. */
				mainWindow.setVisible(false);
				// The window is hidden first and then kept iconified, so it leaves the taskbar
				// until restored from the tray.
				mainWindow.setExtendedState(JFrame.ICONIFIED);
				// The tray balloon tells the user where the window went.
				mainWindow.systemTrayManager.showMessage("PWMinder", MainWindowStrings.localize("TRAY_MESSAGE"), TrayIcon.MessageType.INFO);
			} else {
				mainWindow.systemTrayManager.getRestoreMenuItem().setEnabled(true);
			}
		}

		/**
		 * Method windowDeiconified.
		 * Once the window is restored, disable 
		 * the Restore menu item in the system tray.
		 * 
		 * @param e WindowEvent
		 * @see java.awt.event.WindowAdapter#windowDeiconified(WindowEvent)
		 */
		@Override
		public void windowDeiconified(final WindowEvent e) { 
			// Restoring the window disables the tray's Restore item until the next minimize.
			mainWindow.systemTrayManager.getRestoreMenuItem().setEnabled(false);
		}
		
		/* Unused window events. */
		@Override
		public void windowActivated(final WindowEvent event) { }
		@Override
		public void windowClosed(final WindowEvent e) { }
		@Override
		public void windowDeactivated(final WindowEvent e) { }

	}
	

	
}
