/*
 * Maps fixed classpath image paths to Swing icons and AWT images for the menu bar, the top
 * toolbar, the repository tree and the window logo. Each getter hands one static path to loadIcon
 * or loadImage, which resolve it with Class.getResource and return null, after logging a warning,
 * when the file is absent. Getters with a dark twin ask DesktopUtils.isFlatDarkTheme() on every
 * call, so the chosen file reflects the theme at call time, not at startup. Nothing is cached
 * here: loadIcon builds a fresh ImageIcon on every call, and getWindowIcons builds a new list each
 * time.
 */
package ca.solleria.pwMinder;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("SpellCheckingInspection")
public class Icons {
	/**
	 * Shared by every method; it records warnings for missing resources and debug notes about the
	 * temporary file used by getGenericFileIcon.
	 */
	private static Logger logger = LogManager.getLogger(Icons.class);
	
	/**
	 * Each path begins with a slash, so Class.getResource resolves it from the classpath root
	 * rather than from the ca/solleria/pwMinder package folder; dropping the slash would make
	 * every lookup here miss and return null. These six logo sizes feed getWindowIcons, and the 16
	 * and 64 sizes also have their own getters.
	 */
	private static String icon16Path = "/img/icon16.png";
	private static String icon32Path = "/img/icon32.png";
	private static String icon48Path = "/img/icon48.png";
	private static String icon64Path = "/img/icon64.png";
	private static String icon128Path = "/img/icon128.png";
	private static String icon256Path = "/img/icon256.png";
	
	/**
	 * Names containing Dark are the files chosen when DesktopUtils.isFlatDarkTheme() is true. A
	 * dark path must exist on the classpath next to its light twin, or the dark-theme getter gets
	 * null while the light theme still works, so a missing file can stay hidden until the theme is
	 * switched.
	 */
	private static String dropboxIcon16Path = "/img/dropbox_icon_16.png";
	private static String dropboxIconDark16Path = "/img/dropbox_icon_dark_16.png";

	// Icons for the menubar
	private static String aboutIcon16Path = "/img/menubar/about_16.png";
	/**
	 * Menu-bar icons are 16 pixels; the pairs with Dark in the name follow the same theme rule as
	 * the Dropbox icon above.
	 */
	private static String cancelSearchIcon16Path = "/img/menubar/cancel_search_16.png";
	private static String cancelSearchDarkIcon16Path = "/img/menubar/cancel_search_dark_16.png";
	private static String messageDigestIcon16Path = "/img/menubar/message_digest_16.png";
	private static String homeInfoIcon16Path = "/img/menubar/home_info_16.png";
	private static String homeEditIcon16Path = "/img/menubar/home_edit_16.png";
	private static String exitIcon16Path = "/img/menubar/exit_16.png";
	private static String exportIcon16Path = "/img/menubar/export_16.png";
	private static String favoritesIcon16Path = "/img/menubar/favorites_16.png";
	private static String favoritesAddIcon16Path = "/img/menubar/favorites_add_16.png";
	private static String favoritesRemoveIcon16Path = "/img/menubar/favorites_remove_16.png";
	private static String closeFolderIcon16Path = "/img/menubar/close_folder_16.png";
	private static String importIcon16Path = "/img/menubar/import_16.png";
	/**
	 * This file sits in the menubar folder and is a different resource from the logo at
	 * icon16Path, so getAppIcon and getIcon16 can show different pictures.
	 */
	private static String appIcon16Path = "/img/menubar/icon_16.png";

	private static String newDocumentIcon16Path = "/img/menubar/new_document_16.png";
	private static String openDocumentIcon16Path = "/img/menubar/open_document_16.png";

	private static String openDropboxFileIcon16Path = "/img/menubar/open_dropbox_file_16.png";
	private static String openDropboxFileDarkIcon16Path = "/img/menubar/open_dropbox_file_dark_16.png";
	private static String refreshDropboxIcon16Path = "/img/menubar/refresh_dropbox_16.png";
	private static String refreshDropboxDarkIcon16Path = "/img/menubar/refresh_dropbox_dark_16.png";
	private static String clearDropboxCacheIcon16Path = "/img/menubar/clear_dropbox_cache_16.png";
	private static String clearDropboxCacheDarkIcon16Path = "/img/menubar/clear_dropbox_cache_dark_16.png";
	private static String passwordGeneratorIcon16Path = "/img/menubar/password_generator_16.png";
	private static String dropboxIntegrationIcon16Path = "/img/menubar/dropbox_integration_16.png";
	private static String dropboxIntegrationDarkIcon16Path = "/img/menubar/dropbox_integration_dark_16.png";

	private static String manageCategoriesIcon16Path = "/img/menubar/manage_categories_16.png";
	private static String addCustomCategoryIcon16Path = "/img/menubar/add_custom_category_16.png";
	private static String servicesIcon16Path = "/img/menubar/services_16.png";
	private static String activationIcon16Path = "/img/menubar/activation_16.png";
	private static String purchaseIcon16Path = "/img/menubar/purchase_16.png";
	private static String saveIcon16Path = "/img/menubar/save_16.png";
	private static String saveAsIcon16Path = "/img/menubar/save_as_16.png";

	private static String searchIcon16Path = "/img/menubar/search_16.png";
	private static String searchDarkIcon16Path = "/img/menubar/search_dark_16.png";
	private static String encryptionIcon16Path = "/img/menubar/encryption_16.png";
	private static String shredFileIcon16Path = "/img/menubar/shred_file_16.png";
	private static String clearClipboardIcon16Path = "/img/menubar/clear_clipboard_16.png";
	private static String lockAddIcon16Path = "/img/menubar/lock_add_16.png";
	private static String lockAddDarkIcon16Path = "/img/menubar/lock_add_dark_16.png";
	private static String lockDeleteIcon16Path = "/img/menubar/lock_delete_16.png";
	private static String lockDeleteDarkIcon16Path = "/img/menubar/lock_delete_dark_16.png";
	private static String lockEditIcon16Path = "/img/menubar/lock_edit_16.png";
	private static String lockEditDarkIcon16Path = "/img/menubar/lock_edit_dark_16.png";
	private static String clearMruRecordsIcon16Path = "/img/menubar/clear_mru_records_16.png";

	private static String customerSupportIcon16Path = "/img/menubar/customer_support_16.png";
	private static String updateIcon16Path = "/img/menubar/update_16.png";
	private static String pdfIcon16Path = "/img/menubar/pdf_16.png";
	private static String eventLogIcon16Path = "/img/menubar/event_log_16.png";

	// Icons for top toolbar
	private static String aboutIcon24Path = "/img/toolbar/about_24.png";
	private static String cancelSearchIcon24Path = "/img/toolbar/cancel_search_24.png";
	private static String cancelSearchDarkIcon24Path = "/img/toolbar/cancel_search_dark_24.png";
	/**
	 * Although listed with the toolbar icons, this path and the calendar path below are 16-pixel
	 * files inside the toolbar folder. The calendar name uses a hyphen where the others use
	 * underscores; resource names are matched exactly and, inside a jar, case-sensitively.
	 */
	private static String copyClipboardIcon16Path  = "/img/toolbar/copy_clipboard_16.png";
	private static String calendarIcon16Path = "/img/toolbar/calendar-16.png";
	private static String exitIcon24Path = "/img/toolbar/exit_24.png";
	private static String exportIcon24Path = "/img/toolbar/export_24.png";
	private static String importIcon24Path = "/img/toolbar/import_24.png";

	private static String newDocumentIcon24Path = "/img/toolbar/new_document_24.png";
	private static String openDocumentIcon24Path = "/img/toolbar/open_document_24.png";

	private static String openDropboxFileIcon24Path = "/img/toolbar/open_dropbox_file_24.png";
	private static String openDropboxFileDarkIcon24Path = "/img/toolbar/open_dropbox_file_dark_24.png";
	private static String refreshDropboxIcon24Path = "/img/toolbar/refresh_dropbox_24.png";
	private static String refreshDropboxDarkIcon24Path = "/img/toolbar/refresh_dropbox_dark_24.png";

	private static String lockAddIcon24Path = "/img/toolbar/lock_add_24.png";
	private static String lockAddDarkIcon24Path = "/img/toolbar/lock_add_dark_24.png";
	private static String lockEditIcon24Path = "/img/toolbar/lock_edit_24.png";
	private static String lockEditDarkIcon24Path = "/img/toolbar/lock_edit_dark_24.png";
	private static String lockDeleteIcon24Path = "/img/toolbar/lock_delete_24.png";
	private static String lockDeleteDarkIcon24Path = "/img/toolbar/lock_delete_dark_24.png";
	private static String manageCategoriesIcon24Path = "/img/toolbar/manage_categories_24.png";
	private static String addCustomCategoryIcon24Path = "/img/toolbar/add_custom_category_24.png";
	private static String servicesIcon24Path = "/img/toolbar/services_24.png";
	private static String recycleBinDeleteIcon24Path = "/img/toolbar/recycle_bin_delete_24.png";
	private static String clearClipboardIcon24Path = "/img/toolbar/clear_clipboard_24.png";

	private static String searchIcon24Path = "/img/toolbar/search_24.png";
	private static String searchDarkIcon24Path = "/img/toolbar/search_dark_24.png";
	private static String updateIcon24Path = "/img/toolbar/update_24.png";
	private static String favoritesIcon24Path = "/img/toolbar/favorites_24.png";
	private static String favoritesAddIcon24Path = "/img/toolbar/favorites_add_24.png";
	private static String favoritesRemoveIcon24Path = "/img/toolbar/favorites_remove_24.png";

	private static String lockInfoIcon24Path = "/img/toolbar/lock_info_24.png";
	private static String lockInfoDarkIcon24Path = "/img/toolbar/lock_info_dark_24.png";
	
	// Icons for the repository tree
	private static String home20Path = "/img/repository_tree/home_20.png";
	/**
	 * Tree icons are 16 pixels except the home icon above, which is 20; the Custom folder variants
	 * are separate files from the plain folder pair.
	 */
	private static String folderClosedIcon16Path = "/img/repository_tree/folder_closed_16.png";
	private static String folderOpenIcon16Path = "/img/repository_tree/folder_open_16.png";
	private static String folderClosedCustomIcon16Path = "/img/repository_tree/folder_closed_custom_16.png";
	private static String folderOpenCustomIcon16Path = "/img/repository_tree/folder_open_custom_16.png";
	private static String lockIcon16Path = "/img/repository_tree/lock_16.png";
	private static String lockDarkIcon16Path = "/img/repository_tree/lock_dark_16.png";
	private static String arrowGreenDownIcon16Path = "/img/repository_tree/arrow_green_down_16.png";
	private static String arrowRedUpIcon16Path = "/img/repository_tree/arrow_red_up_16.png";
	private static String fileAddIcon16Path = "/img/repository_tree/file_add_16.png";
	private static String fileEditIcon16Path = "/img/repository_tree/file_edit_16.png";
	private static String fileDeleteIcon16Path = "/img/repository_tree/file_delete_16.png";
	
	// Methods
	private static ImageIcon loadIcon(String resource) {
		// Stays null unless the resource is found, so every public getter that delegates here can
		// return null.
		ImageIcon imageIcon = null;
		
		URL imageUrl;
		
		// Class.getResource answers null when no file exists at the path; testing it here keeps a
		// null URL out of the ImageIcon constructor and turns a missing file into a logged warning
		// plus a null result.
		if ((imageUrl = Icons.class.getResource(resource)) != null) {
			// The ImageIcon constructor waits for the image data to finish loading, so the
			// returned icon already reports its real width and height.
			imageIcon = new ImageIcon(imageUrl);
		} else {
			// The requested path is logged so a misspelled or unpackaged resource can be traced;
			// execution continues and the caller receives null.
			logger.warn("Error getting ImageIcon for: {}", resource);
		}
		
		return imageIcon;
	}
	
	/**
	 * Same lookup as loadIcon but yields a raw AWT Image for APIs that want an Image rather than
	 * an Icon; a missing resource again gives null and a warning.
	 */
	private static Image loadImage(String resource) {
		Image image = null;

		URL imageUrl;
		
		if ((imageUrl = Icons.class.getResource(resource)) != null) {
			// Toolkit.getImage returns at once and loads pixels lazily, so width and height can
			// read as -1 until loading completes; the toolkit may also hand back the same Image
			// for repeated requests on one URL.
			image = Toolkit.getDefaultToolkit().getImage(imageUrl);
		} else {
			logger.warn("Error getting Image for: {}", resource);
		}
		
		return image;
	}
	
	/**
	 * Returns a new list of six logo images in ascending size, 16, 32, 48, 64, 128 and 256 pixels,
	 * the List form that java.awt.Window.setIconImages accepts so the platform can pick a size per
	 * place.
	 */
	public static ArrayList<Image> getWindowIcons() {
		ArrayList<Image> iconImages = new ArrayList<>();

		// These lines call Toolkit directly instead of loadImage, so a missing logo is not logged
		// here and the URL from getResource goes to getImage unchecked.
		Image logo16 = Toolkit.getDefaultToolkit().getImage(Icons.class.getResource(icon16Path));
		Image logo32 = Toolkit.getDefaultToolkit().getImage(Icons.class.getResource(icon32Path));
		Image logo48 = Toolkit.getDefaultToolkit().getImage(Icons.class.getResource(icon48Path));
		Image logo64 = Toolkit.getDefaultToolkit().getImage(Icons.class.getResource(icon64Path));
		Image logo128 = Toolkit.getDefaultToolkit().getImage(Icons.class.getResource(icon128Path));
		Image logo256 = Toolkit.getDefaultToolkit().getImage(Icons.class.getResource(icon256Path));
		
		// Images are appended in the same order as the path fields, smallest first.
		iconImages.add(logo16);
		iconImages.add(logo32);
		iconImages.add(logo48);
		iconImages.add(logo64);
		iconImages.add(logo128);
		iconImages.add(logo256);
		
		return iconImages;
	}
	
	/**
	 * The smallest logo as a Swing icon; it loads icon16Path, not the menubar app icon.
	 */
	public static ImageIcon getIcon16() {
		return loadIcon(icon16Path);
	}
	
	/**
	 * The same 16-pixel logo as an AWT Image, loaded lazily through Toolkit.
	 */
	public static Image getIcon16Image() {
		return loadImage(icon16Path);
	}
	
	/**
	 * The 64-pixel logo as an ImageIcon; the call waits until the image data is loaded.
	 */
	public static ImageIcon getIcon64() {
		return loadIcon(icon64Path);
	}
	
	/**
	 * Gets the platform's icon for an ordinary file by pointing FileSystemView at an empty file
	 * named generic, with no extension, in the temporary directory. The file is created on first
	 * use and reused afterwards, since nothing here deletes it. If creation fails, the warning is
	 * logged and the system icon is still requested for that path.
	 */
	public static Icon getGenericFileIcon() {
		File genericFile;
		
		// The File is built and tested in one condition; FileUtils.getTempDirectory() follows the
		// java.io.tmpdir system property, so the file's location changes with that setting.
		if ((genericFile = new File(FileUtils.getTempDirectory(), "generic")).exists()) {
			logger.debug("Found generic file: {}", genericFile.getAbsolutePath());
		} else {
			// createNewFile returns false rather than throwing when the file already exists, for
			// example if another process made it after the exists check, and that return value is
			// not examined.
			try {
				//noinspection ResultOfMethodCallIgnored
				genericFile.createNewFile();
				logger.debug("Created generic file: {}", genericFile.getAbsolutePath());
			} catch (IOException ioe) {
				// Only the exception message is logged, at warn level, and the method falls
				// through to fetch the icon anyway.
				logger.warn("Error creating generic file: {}", ioe.getMessage());
			}
		}
		
		// The icon's look comes from the operating system and current look-and-feel, so it differs
		// between platforms; callers receive an Icon, not an ImageIcon.
		return FileSystemView.getFileSystemView().getSystemIcon(genericFile);
	}
	
	/**
	 * The theme is read on each call, so an icon already set on a component keeps its old variant
	 * after a theme switch until the getter is called again. Example: with the flat dark theme
	 * active this loads dropbox_icon_dark_16.png, otherwise dropbox_icon_16.png.
	 */
	public static ImageIcon getDropboxIcon() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadIcon(dropboxIconDark16Path);
		} else {
			return loadIcon(dropboxIcon16Path);
		}
	}
	
	/**
	 * Image counterpart of getDropboxIcon, using the same theme test and the same two paths.
	 */
	public static Image getDropboxIconImage() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadImage(dropboxIconDark16Path);
		} else {
			return loadImage(dropboxIcon16Path);
		}
	}
	
	public static ImageIcon getAboutIcon() {
		return loadIcon(aboutIcon16Path);
	}
	
	public static Image getAboutIconImage() {
		return loadImage(aboutIcon16Path);
	}

	/**
	 * Theme-dependent 16-pixel icon; the 24-pixel toolbar version is getCancelSearch24Icon.
	 */
	public static ImageIcon getCancelSearchIcon() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadIcon(cancelSearchDarkIcon16Path);
		} else {
			return loadIcon(cancelSearchIcon16Path);
		}
	}

	/**
	 * Private, so only this class can reach it; other classes get cancel search only as an
	 * ImageIcon.
	 */
	private static Image getCancelSearchIconImage() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadImage(cancelSearchDarkIcon16Path);
		} else {
			return loadImage(cancelSearchIcon16Path);
		}
	}

	public static ImageIcon getMessageDigestIcon() {
		return loadIcon(messageDigestIcon16Path);
	}

	public static Image getMessageDigestIconImage() {
		return loadImage(messageDigestIcon16Path);
	}

	public static ImageIcon getHomeInfoIcon() {
		return loadIcon(homeInfoIcon16Path);
	}

	private static Image getHomeInfoIconImage() {
		return loadImage(homeInfoIcon16Path);
	}

	public static ImageIcon getHomeEditIcon() {
		return loadIcon(homeEditIcon16Path);
	}

	public static Image getHomeEditIconImage() {
		return loadImage(homeEditIcon16Path);
	}
	
	public static ImageIcon getExitIcon() {
		return loadIcon(exitIcon16Path);
	}

	private static Image getExitIconImage() {
		return loadImage(exitIcon16Path);
	}

	public static ImageIcon getExportIcon() {
		return loadIcon(exportIcon16Path);
	}

	public static Image getExportIconImage() {
		return loadImage(exportIcon16Path);
	}

	public static ImageIcon getFavoritesIcon() {
		return loadIcon(favoritesIcon16Path);
	}
	
	private static Image getFavoritesIconImage() {
		return loadImage(favoritesIcon16Path);
	}

	public static ImageIcon getFavoritesAddIcon() {
		return loadIcon(favoritesAddIcon16Path);
	}
	
	private static Image getFavoritesAddIconImage() {
		return loadImage(favoritesAddIcon16Path);
	}

	public static ImageIcon getFavoritesRemoveIcon() {
		return loadIcon(favoritesRemoveIcon16Path);
	}

	private static Image getFavoritesRemoveIconImage() {
		return loadImage(favoritesRemoveIcon16Path);
	}

	public static ImageIcon getCloseFolderIcon() {
		return loadIcon(closeFolderIcon16Path);
	}
	
	private static Image getCloseFolderIconImage() {
		return loadImage(closeFolderIcon16Path);
	}

	public static ImageIcon getImportIcon() {
		return loadIcon(importIcon16Path);
	}

	public static Image getImportIconImage() {
		return loadImage(importIcon16Path);
	}

	/**
	 * Loads the 16-pixel icon from the menubar folder, a different resource from the logo returned
	 * by getIcon16.
	 */
	public static ImageIcon getAppIcon() {
		return loadIcon(appIcon16Path);
	}

	public static Image getAppIconImage() {
		return loadImage(appIcon16Path);
	}

	public static ImageIcon getNewDocumentIcon() {
		return loadIcon(newDocumentIcon16Path);
	}
	
	public static Image getNewDocumentIconImage() {
		return loadImage(newDocumentIcon16Path);
	}

	public static ImageIcon getOpenDocumentIcon() {
		return loadIcon(openDocumentIcon16Path);
	}
	
	private static Image getOpenDocumentIconImage() {
		return loadImage(openDocumentIcon16Path);
	}

	public static ImageIcon getOpenDropboxFileIcon() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadIcon(openDropboxFileDarkIcon16Path);
		} else {
			return loadIcon(openDropboxFileIcon16Path);
		}
	}

	private static Image getOpenDropboxFileIconImage() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadImage(openDropboxFileDarkIcon16Path);
		} else {
			return loadImage(openDropboxFileIcon16Path);
		}
	}

	public static ImageIcon getRefreshDropboxIcon() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadIcon(refreshDropboxDarkIcon16Path);
		} else {
			return loadIcon(refreshDropboxIcon16Path);
		}
	}

	private static Image getRefreshDropboxIconImage() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadImage(refreshDropboxDarkIcon16Path);
		} else {
			return loadImage(refreshDropboxIcon16Path);
		}
	}

	/**
	 * Only the ImageIcon form exists for this icon; it switches between light and dark like the
	 * other Dropbox entries.
	 */
	public static ImageIcon getClearDropboxCacheIcon() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadIcon(clearDropboxCacheDarkIcon16Path);
		} else {
			return loadIcon(clearDropboxCacheIcon16Path);
		}
	}

	public static ImageIcon getPasswordGeneratorIcon() {
		return loadIcon(passwordGeneratorIcon16Path);
	}

	public static Image getPasswordGeneratorIconImage() {
		return loadImage(passwordGeneratorIcon16Path);
	}

	/**
	 * Theme-dependent, like the other Dropbox icons.
	 */
	public static ImageIcon getDropboxIntegrationIcon() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadIcon(dropboxIntegrationDarkIcon16Path);
		} else {
			return loadIcon(dropboxIntegrationIcon16Path);
		}
	}

	/**
	 * Always loads the light path; unlike getDropboxIntegrationIcon it does not consult the theme,
	 * so under the dark theme its picture differs from the ImageIcon getter's.
	 */
	public static Image getDropboxIntegrationIconImage() {
		return loadImage(dropboxIntegrationIcon16Path);
	}

	public static ImageIcon getAddCustomCategoryIcon() {
		return loadIcon(addCustomCategoryIcon16Path);
	}
	
	public static Image getAddCustomCategoryIconImage() {
		return loadImage(addCustomCategoryIcon16Path);
	}

	public static ImageIcon getServicesIcon() {
		return loadIcon(servicesIcon16Path);
	}

	public static Image getServicesIconImage() {
		return loadImage(servicesIcon16Path);
	}

	public static ImageIcon getActivationIcon() {
		return loadIcon(activationIcon16Path);
	}

	public static Image getActivationIconImage() {
		return loadImage(activationIcon16Path);
	}

	public static ImageIcon getPurchaseIcon() {
		return loadIcon(purchaseIcon16Path);
	}
	
	private static Image getPurchaseIconImage() {
		return loadImage(purchaseIcon16Path);
	}

	/**
	 * Both save getters are private and carry the unused suppression, so other classes reach only
	 * the Save As icon.
	 */
	@SuppressWarnings("unused")
	private static ImageIcon getSaveIcon() {
		return loadIcon(saveIcon16Path);
	}
	
	@SuppressWarnings("unused")
	private static Image getSaveIconImage() {
		return loadImage(saveIcon16Path);
	}

	public static ImageIcon getSaveAsIcon() {
		return loadIcon(saveAsIcon16Path);
	}
	
	private static Image getSaveAsIconImage() {
		return loadImage(saveAsIcon16Path);
	}

	/**
	 * Picks searchDarkIcon16Path under the flat dark theme and searchIcon16Path otherwise; the
	 * Image getter below makes the same choice.
	 */
	public static ImageIcon getSearchIcon() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadIcon(searchDarkIcon16Path);
		} else {
			return loadIcon(searchIcon16Path);
		}
	}

	public static Image getSearchIconImage() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadImage(searchDarkIcon16Path);
		} else {
			return loadImage(searchIcon16Path);
		}
	}

	public static ImageIcon getEncryptionIcon() {
		return loadIcon(encryptionIcon16Path);
	}

	public static Image getEncryptionIconImage() {
		return loadImage(encryptionIcon16Path);
	}

	public static ImageIcon getShredFileIcon() {
		return loadIcon(shredFileIcon16Path);
	}

	public static Image getShredFileIconImage() {
		return loadImage(shredFileIcon16Path);
	}

	public static ImageIcon getClearClipboardIcon() {
		return loadIcon(clearClipboardIcon16Path);
	}
	
	private static Image getClearClipboardIconImage() {
		return loadImage(clearClipboardIcon16Path);
	}

	/**
	 * Lock add, delete and edit use the same light or dark choice in both sizes, so a new variant
	 * file needs a matching twin for the other theme.
	 */
	public static ImageIcon getLockAddIcon() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadIcon(lockAddDarkIcon16Path);
		} else {
			return loadIcon(lockAddIcon16Path);
		}
	}
	
	public static Image getLockAddIconImage() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadImage(lockAddDarkIcon16Path);
		} else {
			return loadImage(lockAddIcon16Path);
		}
	}

	public static ImageIcon getLockDeleteIcon() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadIcon(lockDeleteDarkIcon16Path);
		} else {
			return loadIcon(lockDeleteIcon16Path);
		}
	}

	private static Image getLockDeleteIconImage() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadImage(lockDeleteDarkIcon16Path);
		} else {
			return loadImage(lockDeleteIcon16Path);
		}
	}

	public static ImageIcon getLockEditIcon() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadIcon(lockEditDarkIcon16Path);
		} else {
			return loadIcon(lockEditIcon16Path);
		}
	}

	public static Image getLockEditIconImage() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadImage(lockEditDarkIcon16Path);
		} else {
			return loadImage(lockEditIcon16Path);
		}
	}

	/**
	 * This and the next few menu icons have no dark variant and load the same file in every theme.
	 */
	public static ImageIcon getClearMruRecordsIcon() {
		return loadIcon(clearMruRecordsIcon16Path);
	}

	public static ImageIcon getCustomerSupportIcon() {
		return loadIcon(customerSupportIcon16Path);
	}
	
	public static ImageIcon getUpdateIcon() {
		return loadIcon(updateIcon16Path);
	}
	
	private static Image getUpdateIconImage() {
		return loadImage(updateIcon16Path);
	}

	public static ImageIcon getPdfIcon() {
		return loadIcon(pdfIcon16Path);
	}

	private static Image getPdfIconImage() {
		return loadImage(pdfIcon16Path);
	}

	public static ImageIcon getManageCategoriesIcon() {
		return loadIcon(manageCategoriesIcon16Path);
	}

	public static Image getManageCategoriesIconImage() {
		return loadImage(manageCategoriesIcon16Path);
	}

	public static ImageIcon getEventLogIcon() {
		return loadIcon(eventLogIcon16Path);
	}

	public static Image getEventLogIconImage() {
		return loadImage(eventLogIcon16Path);
	}


	/**
	 * Toolbar getters from here on load 24-pixel files and carry 24 in their names, apart from
	 * copy clipboard and calendar, which are 16 pixels.
	 */
	public static ImageIcon getAbout24Icon() {
		return loadIcon(aboutIcon24Path);
	}

	/**
	 * Same theme rule as getCancelSearchIcon, applied to the 24-pixel files.
	 */
	public static ImageIcon getCancelSearch24Icon() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadIcon(cancelSearchDarkIcon24Path);
		} else {
			return loadIcon(cancelSearchIcon24Path);
		}
	}

	/**
	 * A 16-pixel image from the toolbar folder, not a 24-pixel one.
	 */
	public static ImageIcon getCopyClipboardIcon() {
		return loadIcon(copyClipboardIcon16Path);
	}

	public static ImageIcon getCalendarIcon() {
		return loadIcon(calendarIcon16Path);
	}

	public static ImageIcon getExit24Icon() {
		return loadIcon(exitIcon24Path);
	}

	public static ImageIcon getExport24Icon() {
		return loadIcon(exportIcon24Path);
	}
	
	public static ImageIcon getImport24Icon() {
		return loadIcon(importIcon24Path);
	}

	public static ImageIcon getNewDocument24Icon() {
		return loadIcon(newDocumentIcon24Path);
	}
	
	public static ImageIcon getOpenDocument24Icon() {
		return loadIcon(openDocumentIcon24Path);
	}
	
	/**
	 * Dropbox toolbar icons switch on the theme just like their 16-pixel menu forms.
	 */
	public static ImageIcon getOpenDropboxFile24Icon() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadIcon(openDropboxFileDarkIcon24Path);
		} else {
			return loadIcon(openDropboxFileIcon24Path);
		}
	}

	public static ImageIcon getRefreshDropbox24Icon() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadIcon(refreshDropboxDarkIcon24Path);
		} else {
			return loadIcon(refreshDropboxIcon24Path);
		}
	}

	public static ImageIcon getLockAdd24Icon() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadIcon(lockAddDarkIcon24Path);
		} else {
			return loadIcon(lockAddIcon24Path);
		}
	}
	
	public static ImageIcon getLockEdit24Icon() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadIcon(lockEditDarkIcon24Path);
		} else {
			return loadIcon(lockEditIcon24Path);
		}
	}
	
	public static ImageIcon getLockDelete24Icon() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadIcon(lockDeleteDarkIcon24Path);
		} else {
			return loadIcon(lockDeleteIcon24Path);
		}
	}
	
	public static ImageIcon getManageCategories24Icon() {
		return loadIcon(manageCategoriesIcon24Path);
	}
	
	public static ImageIcon getAddCustomCategory24Icon() {
		return loadIcon(addCustomCategoryIcon24Path);
	}
	
	public static ImageIcon getServices24Icon() {
		return loadIcon(servicesIcon24Path);
	}

	/**
	 * Private and with no 16-pixel twin, so the recycle bin icon is reachable only from within
	 * this class.
	 */
	private static ImageIcon getRecycleBinDelete24Icon() {
		return loadIcon(recycleBinDeleteIcon24Path);
	}

	public static ImageIcon getClearClipboard24Icon() {
		return loadIcon(clearClipboardIcon24Path);
	}
	
	public static ImageIcon getSearch24Icon() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadIcon(searchDarkIcon24Path);
		} else {
			return loadIcon(searchIcon24Path);
		}
	}
	
	/**
	 * The 24-pixel update icon is private; other classes get only the 16-pixel getUpdateIcon.
	 */
	private static ImageIcon getUpdate24Icon() {
		return loadIcon(updateIcon24Path);
	}
	
	/**
	 * Lock info exists only in the 24-pixel size among these paths, and it follows the theme.
	 */
	public static ImageIcon getLockInfo24Icon() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadIcon(lockInfoDarkIcon24Path);
		} else {
			return loadIcon(lockInfoIcon24Path);
		}
	}
	
	private static ImageIcon getFavorites24Icon() {
		return loadIcon(favoritesIcon24Path);
	}
	
	public static ImageIcon getFavoritesAdd24Icon() {
		return loadIcon(favoritesAddIcon24Path);
	}
	
	public static ImageIcon getFavoritesRemove24Icon() {
		return loadIcon(favoritesRemoveIcon24Path);
	}

	// Repository tree icons
	public static ImageIcon getHome20Icon() {
		// The home icon is 20 pixels, larger than the 16-pixel folder and lock icons below.
		return loadIcon(home20Path);
	}
	
	/**
	 * Folder icons come as closed and open pairs, with separate Custom pairs; none of them switch
	 * on the theme.
	 */
	public static ImageIcon getFolderClosedIcon() {
		return loadIcon(folderClosedIcon16Path);
	}
	
	public static ImageIcon getFolderOpenIcon() {
		return loadIcon(folderOpenIcon16Path);
	}
	
	public static ImageIcon getFolderClosedCustomIcon() {
		return loadIcon(folderClosedCustomIcon16Path);
	}
	
	public static ImageIcon getFolderOpenCustomIcon() {
		return loadIcon(folderOpenCustomIcon16Path);
	}
	
	/**
	 * The only repository tree icon with a dark variant; the arrows and file icons below keep one
	 * look in both themes.
	 */
	public static ImageIcon getLockIcon() {
		if (DesktopUtils.isFlatDarkTheme()) {
			return loadIcon(lockDarkIcon16Path);
		} else {
			return loadIcon(lockIcon16Path);
		}
	}
	
	/**
	 * The arrows and the add, edit and delete file icons are plain 16-pixel loads that return null
	 * on a missing resource.
	 */
	public static ImageIcon getArrowGreenDownIcon() {
		return loadIcon(arrowGreenDownIcon16Path);
	}
	
	public static ImageIcon getArrowRedUpIcon() {
		return loadIcon(arrowRedUpIcon16Path);
	}
	
	public static ImageIcon getFileAddIcon() {
		return loadIcon(fileAddIcon16Path);
	}
	
	public static ImageIcon getFileEditIcon() {
		return loadIcon(fileEditIcon16Path);
	}
	
	public static ImageIcon getFileDeleteIcon() {
		return loadIcon(fileDeleteIcon16Path);
	}
}
