/*
 * Maps the window, menu bar, toolbar and repository tree artwork to classpath image paths and
 * loads them on demand. Each getter hands one path constant to loadIcon, which returns a Swing
 * ImageIcon, or to loadImage, which returns an AWT Image; both resolve the path with
 * Class.getResource and log a warning and return null when the file is absent. The class keeps no
 * cache of its own, so each call reads the resource again. Getters with a light and a dark variant
 * ask AppearanceChecker.isDarkTheme at call time. getIconImages builds the multi-size window icon
 * list, and getGenericFileIcon gets the platform icon for a placeholder file in the temp
 * directory.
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

/**
 * All members are static and the class holds no per-instance data, so callers use the getters
 * directly on the class.
 */
public class IconResources {

  /**
   * Shared by loadIcon, loadImage and getGenericFileIcon: a missing resource is logged at warn
   * level, while finding or creating the temp file is logged at debug level.
   */
  private static Logger logger = LogManager.getLogger(IconResources.class);

  /**
   * Every path starts with "/", so Class.getResource resolves it from the classpath root. Without
   * the slash it would resolve under ca/solleria/pwMinder and find nothing. These six sizes, 16 to
   * 256 px, make up the list from getIconImages.
   */
  private static String icon16Path = "/img/icon16.png";
  private static String icon32Path = "/img/icon32.png";
  private static String icon48Path = "/img/icon48.png";
  private static String icon64Path = "/img/icon64.png";
  private static String icon128Path = "/img/icon128.png";
  private static String icon256Path = "/img/icon256.png";

  /**
   * Menu bar paths, all 16 px files under /img/menubar. A path here must match the resource name
   * exactly, because a mismatch is only noticed at run time as a warning log and a null icon.
   */
  private static String aboutMenuIconPath = "/img/menubar/about_16.png";
  private static String cancelSearchMenuIconPath = "/img/menubar/cancel_search_16.png";
  /**
   * Each "_dark" path is paired with a light path of the same name. Only the theme-aware getters
   * read the dark ones, choosing between the two on every call.
   */
  private static String cancelSearchDarkMenuIconPath = "/img/menubar/cancel_search_dark_16.png";
  private static String messageDigestMenuIconPath = "/img/menubar/message_digest_16.png";

  private static String homeInfoMenuIconPath = "/img/menubar/home_info_16.png";
  private static String homeEditMenuIconPath = "/img/menubar/home_edit_16.png";
  private static String exitMenuIconPath = "/img/menubar/exit_16.png";
  private static String exportMenuIconPath = "/img/menubar/export_16.png";
  private static String favoritesMenuIconPath = "/img/menubar/favorites_16.png";
  private static String favoritesAddMenuIconPath = "/img/menubar/favorites_add_16.png";
  private static String favoritesRemoveMenuIconPath = "/img/menubar/favorites_remove_16.png";
  private static String closeFolderMenuIconPath = "/img/menubar/close_folder_16.png";
  private static String importMenuIconPath = "/img/menubar/import_16.png";
  /**
   * Separate from icon16Path: this 16 px copy lives under /img/menubar and backs getAppMenuIcon
   * and getAppMenuImage, while icon16Path backs the window icon getters.
   */
  private static String appMenuIconPath = "/img/menubar/icon_16.png";
  private static String newDocumentMenuIconPath = "/img/menubar/new_document_16.png";
  private static String openDocumentMenuIconPath = "/img/menubar/open_document_16.png";
  private static String openDropboxFileMenuIconPath = "/img/menubar/open_dropbox_file_16.png";
  private static String refreshDropboxMenuIconPath = "/img/menubar/refresh_dropbox_16.png";
  private static String clearDropboxCacheMenuIconPath = "/img/menubar/clear_dropbox_cache_16.png";
  private static String passwordGeneratorMenuIconPath = "/img/menubar/password_generator_16.png";
  private static String dropboxIntegrationMenuIconPath = "/img/menubar/dropbox_integration_16.png";
  private static String manageCategoriesMenuIconPath = "/img/menubar/manage_categories_16.png";
  private static String addCustomCategoryMenuIconPath = "/img/menubar/add_custom_category_16.png";
  private static String servicesMenuIconPath = "/img/menubar/services_16.png";
  private static String activationMenuIconPath = "/img/menubar/activation_16.png";
  private static String purchaseMenuIconPath = "/img/menubar/purchase_16.png";
  private static String saveMenuIconPath = "/img/menubar/save_16.png";
  private static String saveAsMenuIconPath = "/img/menubar/save_as_16.png";
  private static String searchMenuIconPath = "/img/menubar/search_16.png";
  private static String searchDarkMenuIconPath = "/img/menubar/search_dark_16.png";
  private static String encryptionMenuIconPath = "/img/menubar/encryption_16.png";
  private static String shredFileMenuIconPath = "/img/menubar/shred_file_16.png";
  private static String clearClipboardMenuIconPath = "/img/menubar/clear_clipboard_16.png";
  private static String lockAddMenuIconPath = "/img/menubar/lock_add_16.png";
  private static String lockAddDarkMenuIconPath = "/img/menubar/lock_add_dark_16.png";
  private static String lockDeleteMenuIconPath = "/img/menubar/lock_delete_16.png";
  private static String lockDeleteDarkMenuIconPath = "/img/menubar/lock_delete_dark_16.png";
  private static String lockEditMenuIconPath = "/img/menubar/lock_edit_16.png";
  private static String lockEditDarkMenuIconPath = "/img/menubar/lock_edit_dark_16.png";
  private static String clearMruRecordsMenuIconPath = "/img/menubar/clear_mru_records_16.png";
  private static String updateMenuIconPath = "/img/menubar/update_16.png";
  private static String pdfMenuIconPath = "/img/menubar/pdf_16.png";
  private static String eventLogMenuIconPath = "/img/menubar/event_log_16.png";

  /**
   * Toolbar paths, mostly 24 px. The copy-clipboard and calendar entries point at 16 px files that
   * are kept in this folder.
   */
  private static String aboutToolbarIconPath = "/img/toolbar/about_24.png";
  private static String cancelSearchToolbarIconPath = "/img/toolbar/cancel_search_24.png";
  private static String cancelSearchDarkToolbarIconPath = "/img/toolbar/cancel_search_dark_24.png";
  private static String copyClipboardToolbarIconPath = "/img/toolbar/copy_clipboard_16.png";
  /**
   * The only name with a hyphen before the size ("calendar-16") rather than an underscore;
   * renaming the file means changing this string to the same spelling.
   */
  private static String calendarToolbarIconPath = "/img/toolbar/calendar-16.png";
  private static String exitToolbarIconPath = "/img/toolbar/exit_24.png";
  private static String exportToolbarIconPath = "/img/toolbar/export_24.png";
  private static String importToolbarIconPath = "/img/toolbar/import_24.png";
  private static String newDocumentToolbarIconPath = "/img/toolbar/new_document_24.png";
  private static String openDocumentToolbarIconPath = "/img/toolbar/open_document_24.png";
  private static String openDropboxFileToolbarIconPath = "/img/toolbar/open_dropbox_file_24.png";
  private static String refreshDropboxToolbarIconPath = "/img/toolbar/refresh_dropbox_24.png";
  private static String lockAddToolbarIconPath = "/img/toolbar/lock_add_24.png";
  private static String lockAddDarkToolbarIconPath = "/img/toolbar/lock_add_dark_24.png";
  private static String lockEditToolbarIconPath = "/img/toolbar/lock_edit_24.png";
  private static String lockEditDarkToolbarIconPath = "/img/toolbar/lock_edit_dark_24.png";
  private static String lockDeleteToolbarIconPath = "/img/toolbar/lock_delete_24.png";
  private static String lockDeleteDarkToolbarIconPath = "/img/toolbar/lock_delete_dark_24.png";
  private static String manageCategoriesToolbarIconPath = "/img/toolbar/manage_categories_24.png";
  private static String addCustomCategoryToolbarIconPath = "/img/toolbar/add_custom_category_24.png";
  private static String servicesToolbarIconPath = "/img/toolbar/services_24.png";
  private static String recycleBinDeleteToolbarIconPath = "/img/toolbar/recycle_bin_delete_24.png";
  private static String clearClipboardToolbarIconPath = "/img/toolbar/clear_clipboard_24.png";
  private static String searchToolbarIconPath = "/img/toolbar/search_24.png";
  private static String searchDarkToolbarIconPath = "/img/toolbar/search_dark_24.png";
  private static String updateToolbarIconPath = "/img/toolbar/update_24.png";
  private static String favoritesToolbarIconPath = "/img/toolbar/favorites_24.png";
  private static String favoritesAddToolbarIconPath = "/img/toolbar/favorites_add_24.png";
  private static String favoritesRemoveToolbarIconPath = "/img/toolbar/favorites_remove_24.png";
  private static String lockInfoToolbarIconPath = "/img/toolbar/lock_info_24.png";
  private static String lockInfoDarkToolbarIconPath = "/img/toolbar/lock_info_dark_24.png";

  /**
   * Repository tree paths. The home node uses a 20 px file and every other tree icon is 16 px, so
   * rows may differ slightly in height.
   */
  private static String homeTreeIconPath = "/img/repository_tree/home_20.png";
  private static String folderClosedTreeIconPath = "/img/repository_tree/folder_closed_16.png";
  private static String folderOpenTreeIconPath = "/img/repository_tree/folder_open_16.png";
  private static String folderClosedCustomTreeIconPath = "/img/repository_tree/folder_closed_custom_16.png";
  private static String folderOpenCustomTreeIconPath = "/img/repository_tree/folder_open_custom_16.png";
  private static String lockTreeIconPath = "/img/repository_tree/lock_16.png";
  private static String lockDarkTreeIconPath = "/img/repository_tree/lock_dark_16.png";
  private static String arrowGreenDownTreeIconPath = "/img/repository_tree/arrow_green_down_16.png";
  private static String arrowRedUpTreeIconPath = "/img/repository_tree/arrow_red_up_16.png";
  private static String fileAddTreeIconPath = "/img/repository_tree/file_add_16.png";
  private static String fileEditTreeIconPath = "/img/repository_tree/file_edit_16.png";
  private static String fileDeleteTreeIconPath = "/img/repository_tree/file_delete_16.png";

  /**
   * Returns null instead of throwing when the resource is absent, so a missing file shows up only
   * as a warning in the log and as a null icon for the caller.
   */
  private static ImageIcon loadIcon(String resource) {
    ImageIcon imageIcon = null;
    URL imageUrl;
    // getResource returns null when no resource matches the path; the URL is assigned and tested
    // in one step so the else branch can log the missing name.
    if ((imageUrl = IconResources.class.getResource(resource)) != null) {
      // The ImageIcon constructor waits for the image to load, so its width and height are known
      // when it is returned.
      imageIcon = new ImageIcon(imageUrl);
    } else {
      logger.warn("Error getting ImageIcon for: {}", resource);
    }
    return imageIcon;
  }

  /**
   * Same lookup as loadIcon, but returns a plain AWT Image, for APIs that take an Image rather
   * than an Icon.
   */
  private static Image loadImage(String resource) {
    Image image = null;
    URL imageUrl;
    if ((imageUrl = IconResources.class.getResource(resource)) != null) {
      // Toolkit.getImage returns at once and loads pixel data lazily; it also hands back a shared
      // Image for repeated requests of the same URL, so repeated calls to an Image getter do not
      // decode the file again.
      image = Toolkit.getDefaultToolkit().getImage(imageUrl);
    } else {
      logger.warn("Error getting Image for: {}", resource);
    }
    return image;
  }

  /**
   * Builds a fresh list on each call with six images in ascending size order: 16, 32, 48, 64, 128
   * and 256 px.
   */
  public static ArrayList<Image> getIconImages() {
    ArrayList<Image> iconImages = new ArrayList<>();
    // Calls getResource and Toolkit.getImage directly rather than going through loadImage, so no
    // warning is logged here when a size is missing.
    Image logo16 = Toolkit.getDefaultToolkit().getImage(IconResources.class.getResource(icon16Path));
    Image logo32 = Toolkit.getDefaultToolkit().getImage(IconResources.class.getResource(icon32Path));
    Image logo48 = Toolkit.getDefaultToolkit().getImage(IconResources.class.getResource(icon48Path));
    Image logo64 = Toolkit.getDefaultToolkit().getImage(IconResources.class.getResource(icon64Path));
    Image logo128 = Toolkit.getDefaultToolkit().getImage(IconResources.class.getResource(icon128Path));
    Image logo256 = Toolkit.getDefaultToolkit().getImage(IconResources.class.getResource(icon256Path));
    // The add order keeps the list sorted from smallest to largest, and the list always holds
    // exactly six entries.
    iconImages.add(logo16);
    iconImages.add(logo32);
    iconImages.add(logo48);
    iconImages.add(logo64);
    iconImages.add(logo128);
    iconImages.add(logo256);
    return iconImages;
  }

  /**
   * getIcon16Icon and getIcon16Image read the same file as the 16 px entry of getIconImages; one
   * gives an ImageIcon and the other an Image.
   */
  public static ImageIcon getIcon16Icon() {
    return loadIcon(icon16Path);
  }

  public static Image getIcon16Image() {
    return loadImage(icon16Path);
  }

  /**
   * Only the 16 and 64 px window icons have an ImageIcon getter; the other sizes are reachable
   * only through getIconImages.
   */
  public static ImageIcon getIcon64Icon() {
    return loadIcon(icon64Path);
  }

  // Uses an empty file in the temp directory to obtain the system's generic file icon
  public static Icon getGenericFileIcon() {
    // FileUtils.getTempDirectory points at the java.io.tmpdir directory. The file is named
    // "generic" with no extension, so the platform returns the icon it uses for files with no
    // extension.
    File genericFile = new File(FileUtils.getTempDirectory(), "generic");

    // An existing file is reused as it is, across calls and across runs; only its presence
    // matters, not its contents.
    if (genericFile.exists()) {
      logger.debug("Found generic file: {}", genericFile.getAbsolutePath());
    } else {
      try {
        // The boolean returned by createNewFile is ignored because the existence check above has
        // already chosen this branch.
        genericFile.createNewFile();
        logger.debug("Created generic file: {}", genericFile.getAbsolutePath());
      } catch (IOException ioe) {
        // A failed creation is only logged; the method still goes on to ask for the icon of that
        // path.
        logger.warn("Error creating generic file: {}", ioe.getMessage());
      }
    }

    // FileSystemView.getSystemIcon asks the look and feel's file system view for the icon the
    // platform shows for this file, the same kind of icon file choosers use.
    return FileSystemView.getFileSystemView().getSystemIcon(genericFile);
  }

  public static ImageIcon getAboutIcon() {
    return loadIcon(aboutMenuIconPath);
  }

  public static Image getAboutImage() {
    return loadImage(aboutMenuIconPath);
  }

  /**
   * Theme-aware: the theme is checked on every call, so a component that keeps the returned icon
   * shows the old variant until it calls this getter again.
   */
  public static ImageIcon getCancelSearchIcon() {
    if (AppearanceChecker.isDarkTheme()) {
      return loadIcon(cancelSearchDarkMenuIconPath);
    }
    return loadIcon(cancelSearchMenuIconPath);
  }

  /**
   * Picks between the same two files as getCancelSearchIcon, but returns an Image.
   */
  private static Image getCancelSearchImage() {
    if (AppearanceChecker.isDarkTheme()) {
      return loadImage(cancelSearchDarkMenuIconPath);
    }
    return loadImage(cancelSearchMenuIconPath);
  }

  public static ImageIcon getMessageDigestIcon() {
    return loadIcon(messageDigestMenuIconPath);
  }

  public static Image getMessageDigestImage() {
    return loadImage(messageDigestMenuIconPath);
  }

  public static ImageIcon getHomeInfoIcon() {
    return loadIcon(homeInfoMenuIconPath);
  }

  private static Image getHomeInfoImage() {
    return loadImage(homeInfoMenuIconPath);
  }

  public static ImageIcon getHomeEditIcon() {
    return loadIcon(homeEditMenuIconPath);
  }

  public static Image getHomeEditImage() {
    return loadImage(homeEditMenuIconPath);
  }

  public static ImageIcon getExitIcon() {
    return loadIcon(exitMenuIconPath);
  }

  private static Image getExitImage() {
    return loadImage(exitMenuIconPath);
  }

  public static ImageIcon getExportIcon() {
    return loadIcon(exportMenuIconPath);
  }

  public static Image getExportImage() {
    return loadImage(exportMenuIconPath);
  }

  public static ImageIcon getFavoritesIcon() {
    return loadIcon(favoritesMenuIconPath);
  }

  private static Image getFavoritesImage() {
    return loadImage(favoritesMenuIconPath);
  }

  public static ImageIcon getFavoritesAddIcon() {
    return loadIcon(favoritesAddMenuIconPath);
  }

  private static Image getFavoritesAddImage() {
    return loadImage(favoritesAddMenuIconPath);
  }

  public static ImageIcon getFavoritesRemoveIcon() {
    return loadIcon(favoritesRemoveMenuIconPath);
  }

  private static Image getFavoritesRemoveImage() {
    return loadImage(favoritesRemoveMenuIconPath);
  }

  public static ImageIcon getCloseFolderIcon() {
    return loadIcon(closeFolderMenuIconPath);
  }

  private static Image getCloseFolderImage() {
    return loadImage(closeFolderMenuIconPath);
  }

  public static ImageIcon getImportIcon() {
    return loadIcon(importMenuIconPath);
  }

  public static Image getImportImage() {
    return loadImage(importMenuIconPath);
  }

  /**
   * Uses the menu bar copy of the application icon rather than icon16Path, so either file can be
   * replaced without affecting the other.
   */
  public static ImageIcon getAppMenuIcon() {
    return loadIcon(appMenuIconPath);
  }

  public static Image getAppMenuImage() {
    return loadImage(appMenuIconPath);
  }

  public static ImageIcon getNewDocumentIcon() {
    return loadIcon(newDocumentMenuIconPath);
  }

  public static Image getNewDocumentImage() {
    return loadImage(newDocumentMenuIconPath);
  }

  public static ImageIcon getOpenDocumentIcon() {
    return loadIcon(openDocumentMenuIconPath);
  }

  private static Image getOpenDocumentImage() {
    return loadImage(openDocumentMenuIconPath);
  }

  public static ImageIcon getOpenDropboxFileIcon() {
    return loadIcon(openDropboxFileMenuIconPath);
  }

  private static Image getOpenDropboxFileImage() {
    return loadImage(openDropboxFileMenuIconPath);
  }

  public static ImageIcon getRefreshDropboxIcon() {
    return loadIcon(refreshDropboxMenuIconPath);
  }

  private static Image getRefreshDropboxImage() {
    return loadImage(refreshDropboxMenuIconPath);
  }

  /**
   * Has only an ImageIcon form; there is no Image getter for this file.
   */
  public static ImageIcon getClearDropboxCacheIcon() {
    return loadIcon(clearDropboxCacheMenuIconPath);
  }

  /**
   * Like most menu entries, the icon and image getters below come in pairs that read one path
   * constant, so changing the constant changes both.
   */
  public static ImageIcon getPasswordGeneratorIcon() {
    return loadIcon(passwordGeneratorMenuIconPath);
  }

  public static Image getPasswordGeneratorImage() {
    return loadImage(passwordGeneratorMenuIconPath);
  }

  public static ImageIcon getDropboxIntegrationIcon() {
    return loadIcon(dropboxIntegrationMenuIconPath);
  }

  public static Image getDropboxIntegrationImage() {
    return loadImage(dropboxIntegrationMenuIconPath);
  }

  public static ImageIcon getAddCustomCategoryIcon() {
    return loadIcon(addCustomCategoryMenuIconPath);
  }

  public static Image getAddCustomCategoryImage() {
    return loadImage(addCustomCategoryMenuIconPath);
  }

  public static ImageIcon getServicesIcon() {
    return loadIcon(servicesMenuIconPath);
  }

  public static Image getServicesImage() {
    return loadImage(servicesMenuIconPath);
  }

  public static ImageIcon getActivationIcon() {
    return loadIcon(activationMenuIconPath);
  }

  public static Image getActivationImage() {
    return loadImage(activationMenuIconPath);
  }

  public static ImageIcon getPurchaseIcon() {
    return loadIcon(purchaseMenuIconPath);
  }

  private static Image getPurchaseImage() {
    return loadImage(purchaseMenuIconPath);
  }

  private static ImageIcon getSaveIcon() {
    return loadIcon(saveMenuIconPath);
  }

  private static Image getSaveImage() {
    return loadImage(saveMenuIconPath);
  }

  public static ImageIcon getSaveAsIcon() {
    return loadIcon(saveAsMenuIconPath);
  }

  private static Image getSaveAsImage() {
    return loadImage(saveAsMenuIconPath);
  }

  /**
   * The Icon and Image search getters each ask the theme separately, so the two can pick different
   * variants only if the theme changes between calls.
   */
  public static ImageIcon getSearchIcon() {
    if (AppearanceChecker.isDarkTheme()) {
      return loadIcon(searchDarkMenuIconPath);
    }
    return loadIcon(searchMenuIconPath);
  }

  public static Image getSearchImage() {
    if (AppearanceChecker.isDarkTheme()) {
      return loadImage(searchDarkMenuIconPath);
    }
    return loadImage(searchMenuIconPath);
  }

  public static ImageIcon getEncryptionIcon() {
    return loadIcon(encryptionMenuIconPath);
  }

  public static Image getEncryptionImage() {
    return loadImage(encryptionMenuIconPath);
  }

  public static ImageIcon getShredFileIcon() {
    return loadIcon(shredFileMenuIconPath);
  }

  public static Image getShredFileImage() {
    return loadImage(shredFileMenuIconPath);
  }

  public static ImageIcon getClearClipboardIcon() {
    return loadIcon(clearClipboardMenuIconPath);
  }

  private static Image getClearClipboardImage() {
    return loadImage(clearClipboardMenuIconPath);
  }

  /**
   * The lock add, delete and edit getters all follow the same pattern: dark file when isDarkTheme
   * is true, light file otherwise.
   */
  public static ImageIcon getLockAddIcon() {
    if (AppearanceChecker.isDarkTheme()) {
      return loadIcon(lockAddDarkMenuIconPath);
    }
    return loadIcon(lockAddMenuIconPath);
  }

  public static Image getLockAddImage() {
    if (AppearanceChecker.isDarkTheme()) {
      return loadImage(lockAddDarkMenuIconPath);
    }
    return loadImage(lockAddMenuIconPath);
  }

  public static ImageIcon getLockDeleteIcon() {
    if (AppearanceChecker.isDarkTheme()) {
      return loadIcon(lockDeleteDarkMenuIconPath);
    }
    return loadIcon(lockDeleteMenuIconPath);
  }

  private static Image getLockDeleteImage() {
    if (AppearanceChecker.isDarkTheme()) {
      return loadImage(lockDeleteDarkMenuIconPath);
    }
    return loadImage(lockDeleteMenuIconPath);
  }

  public static ImageIcon getLockEditIcon() {
    if (AppearanceChecker.isDarkTheme()) {
      return loadIcon(lockEditDarkMenuIconPath);
    }
    return loadIcon(lockEditMenuIconPath);
  }

  public static Image getLockEditImage() {
    if (AppearanceChecker.isDarkTheme()) {
      return loadImage(lockEditDarkMenuIconPath);
    }
    return loadImage(lockEditMenuIconPath);
  }

  /**
   * Has only an ImageIcon form, like the Dropbox cache getter.
   */
  public static ImageIcon getClearMruRecordsIcon() {
    return loadIcon(clearMruRecordsMenuIconPath);
  }

  /**
   * The update icon exists in both the menu bar set here and the toolbar set, each with its own
   * path constant.
   */
  public static ImageIcon getUpdateIcon() {
    return loadIcon(updateMenuIconPath);
  }

  private static Image getUpdateImage() {
    return loadImage(updateMenuIconPath);
  }

  public static ImageIcon getPdfIcon() {
    return loadIcon(pdfMenuIconPath);
  }

  private static Image getPdfImage() {
    return loadImage(pdfMenuIconPath);
  }

  public static ImageIcon getManageCategoriesIcon() {
    return loadIcon(manageCategoriesMenuIconPath);
  }

  public static Image getManageCategoriesImage() {
    return loadImage(manageCategoriesMenuIconPath);
  }

  public static ImageIcon getEventLogIcon() {
    return loadIcon(eventLogMenuIconPath);
  }

  public static Image getEventLogImage() {
    return loadImage(eventLogMenuIconPath);
  }

  /**
   * Toolbar getters from here on return only ImageIcon, at the 24 px size, except the two 16 px
   * entries.
   */
  public static ImageIcon getAboutToolbarIcon() {
    return loadIcon(aboutToolbarIconPath);
  }

  /**
   * Toolbar version of the cancel-search choice; it reads the 24 px light and dark files, not the
   * 16 px menu bar pair.
   */
  public static ImageIcon getCancelSearchToolbarIcon() {
    if (AppearanceChecker.isDarkTheme()) {
      return loadIcon(cancelSearchDarkToolbarIconPath);
    }
    return loadIcon(cancelSearchToolbarIconPath);
  }

  /**
   * Reads a 16 px file even though it comes from the toolbar folder, so it is smaller than the
   * other toolbar icons.
   */
  public static ImageIcon getCopyClipboardIcon() {
    return loadIcon(copyClipboardToolbarIconPath);
  }

  /**
   * Reads the 16 px hyphenated calendar file from the toolbar folder.
   */
  public static ImageIcon getCalendarIcon() {
    return loadIcon(calendarToolbarIconPath);
  }

  public static ImageIcon getExitToolbarIcon() {
    return loadIcon(exitToolbarIconPath);
  }

  public static ImageIcon getExportToolbarIcon() {
    return loadIcon(exportToolbarIconPath);
  }

  public static ImageIcon getImportToolbarIcon() {
    return loadIcon(importToolbarIconPath);
  }

  public static ImageIcon getNewDocumentToolbarIcon() {
    return loadIcon(newDocumentToolbarIconPath);
  }

  public static ImageIcon getOpenDocumentToolbarIcon() {
    return loadIcon(openDocumentToolbarIconPath);
  }

  public static ImageIcon getOpenDropboxFileToolbarIcon() {
    return loadIcon(openDropboxFileToolbarIconPath);
  }

  public static ImageIcon getRefreshDropboxToolbarIcon() {
    return loadIcon(refreshDropboxToolbarIconPath);
  }

  /**
   * The lock add, edit and delete toolbar getters each choose between a 24 px light file and its
   * dark pair at call time.
   */
  public static ImageIcon getLockAddToolbarIcon() {
    if (AppearanceChecker.isDarkTheme()) {
      return loadIcon(lockAddDarkToolbarIconPath);
    }
    return loadIcon(lockAddToolbarIconPath);
  }

  public static ImageIcon getLockEditToolbarIcon() {
    if (AppearanceChecker.isDarkTheme()) {
      return loadIcon(lockEditDarkToolbarIconPath);
    }
    return loadIcon(lockEditToolbarIconPath);
  }

  public static ImageIcon getLockDeleteToolbarIcon() {
    if (AppearanceChecker.isDarkTheme()) {
      return loadIcon(lockDeleteDarkToolbarIconPath);
    }
    return loadIcon(lockDeleteToolbarIconPath);
  }

  public static ImageIcon getManageCategoriesToolbarIcon() {
    return loadIcon(manageCategoriesToolbarIconPath);
  }

  public static ImageIcon getAddCustomCategoryToolbarIcon() {
    return loadIcon(addCustomCategoryToolbarIconPath);
  }

  public static ImageIcon getServicesToolbarIcon() {
    return loadIcon(servicesToolbarIconPath);
  }

  private static ImageIcon getRecycleBinDeleteToolbarIcon() {
    return loadIcon(recycleBinDeleteToolbarIconPath);
  }

  public static ImageIcon getClearClipboardToolbarIcon() {
    return loadIcon(clearClipboardToolbarIconPath);
  }

  /**
   * Theme-aware 24 px search icon; getSearchIcon returns the 16 px menu bar pair.
   */
  public static ImageIcon getSearchToolbarIcon() {
    if (AppearanceChecker.isDarkTheme()) {
      return loadIcon(searchDarkToolbarIconPath);
    }
    return loadIcon(searchToolbarIconPath);
  }

  private static ImageIcon getUpdateToolbarIcon() {
    return loadIcon(updateToolbarIconPath);
  }

  /**
   * Exists only as a toolbar icon; the menu bar set has home info and home edit entries but no
   * lock info entry.
   */
  public static ImageIcon getLockInfoToolbarIcon() {
    if (AppearanceChecker.isDarkTheme()) {
      return loadIcon(lockInfoDarkToolbarIconPath);
    }
    return loadIcon(lockInfoToolbarIconPath);
  }

  private static ImageIcon getFavoritesToolbarIcon() {
    return loadIcon(favoritesToolbarIconPath);
  }

  public static ImageIcon getFavoritesAddToolbarIcon() {
    return loadIcon(favoritesAddToolbarIconPath);
  }

  public static ImageIcon getFavoritesRemoveToolbarIcon() {
    return loadIcon(favoritesRemoveToolbarIconPath);
  }

  /**
   * Tree icons are plain ImageIcons; the home node's 20 px file makes it the largest icon in the
   * tree set.
   */
  public static ImageIcon getHomeTreeIcon() {
    return loadIcon(homeTreeIconPath);
  }

  public static ImageIcon getFolderClosedTreeIcon() {
    return loadIcon(folderClosedTreeIconPath);
  }

  public static ImageIcon getFolderOpenTreeIcon() {
    return loadIcon(folderOpenTreeIconPath);
  }

  /**
   * The custom folder pair differs from the plain pair only by the file read, so a tree can tell
   * custom categories from built-in ones by icon alone.
   */
  public static ImageIcon getFolderClosedCustomTreeIcon() {
    return loadIcon(folderClosedCustomTreeIconPath);
  }

  public static ImageIcon getFolderOpenCustomTreeIcon() {
    return loadIcon(folderOpenCustomTreeIconPath);
  }

  /**
   * The only tree getter that depends on the theme; every other tree icon has a single file.
   */
  public static ImageIcon getLockTreeIcon() {
    if (AppearanceChecker.isDarkTheme()) {
      return loadIcon(lockDarkTreeIconPath);
    }
    return loadIcon(lockTreeIconPath);
  }

  /**
   * The green down and red up arrows share the 16 px tree size, so they line up with the file and
   * lock tree icons.
   */
  public static ImageIcon getArrowGreenDownTreeIcon() {
    return loadIcon(arrowGreenDownTreeIconPath);
  }

  public static ImageIcon getArrowRedUpTreeIcon() {
    return loadIcon(arrowRedUpTreeIconPath);
  }

  public static ImageIcon getFileAddTreeIcon() {
    return loadIcon(fileAddTreeIconPath);
  }

  public static ImageIcon getFileEditTreeIcon() {
    return loadIcon(fileEditTreeIconPath);
  }

  /**
   * As with every getter here, a missing file gives a warning log and a null return rather than an
   * exception.
   */
  public static ImageIcon getFileDeleteTreeIcon() {
    return loadIcon(fileDeleteTreeIconPath);
  }
}
