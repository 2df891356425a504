/*
 * Central catalogue of the application's image resources: each public getter names one fixed
 * classpath path and hands it to one of two private loaders, one producing Swing ImageIcons and
 * one producing AWT Images. Both loaders return null and log a warning when the resource is
 * absent. Paths are grouped by folder for menu bar, toolbar and repository tree graphics, plus a
 * set of multi-size application icons. getGenericFileIcon is the only member that touches the file
 * system, using a placeholder file in the temp directory to ask the platform for its ordinary file
 * icon. The class holds no fields besides its logger, so nothing is cached here between calls.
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
 * This class is to act as a container for all of the icons for this Application.
 * <p>
 * The purpose is to centralize them, and the method of retrieving them.
 * <p>
 * The whole point of having icons is to help the user see more clearly what action something will do.
 */
public class Icons {
  private static final Logger LOG = LogManager.getLogger(Icons.class);

  /**
   * Load and return an ImageIcon from a resource path.
   * @param filePath The path to the file.
   * @return The ImageIcon from the file if it was found, else null if the file was not found.
   */
  private static ImageIcon loadIcon(String filePath) {
    // Stays null unless the resource resolves, so a caller gets null for a missing path rather
    // than an exception.
    ImageIcon icon = null;
    URL url;

    // A leading slash makes Class.getResource resolve from the classpath root rather than from
    // this class's package, so "/img/icon16.png" is looked up as img/icon16.png in any jar or
    // folder on the classpath.
    url = Icons.class.getResource(filePath);
    if (url != null) {
      // The ImageIcon constructor waits for the image to finish loading, so the returned icon
      // already knows its width and height.
      icon = new ImageIcon(url);
    } else {
      // The warning carries the requested path, so a missing resource can be traced from the log.
      LOG.warn("Error getting ImageIcon for: {}",filePath);
    }
    return icon;
  }

  /**
   * Load and return an Image from a resource path.
   * @param filePath The path to the file.
   * @return The Image from the file if it was found, else null if the file was not found.
   */
  private static Image loadImage(String filePath) {
    Image img = null;
    URL url;
    
    url = Icons.class.getResource(filePath);
    if (url != null) {
      // Toolkit.getImage returns without waiting for the pixels and may hand back a shared Image
      // for a URL it has seen before; the pixels load when the image is first drawn or observed.
      img = Toolkit.getDefaultToolkit().getImage(url);
    } else {
      LOG.warn("Error getting Image for: {}",filePath);
    }
    return img;
  }

  // *********************************************************
  // Common icons

  public static ArrayList<Image> getAppIcons() {
    // Six files named 16 through 256 are added smallest first, one entry per size in ascending
    // order.
    ArrayList<Image> icons = new ArrayList<Image>();
    // These calls go straight to Toolkit instead of through loadImage, so no warning is logged
    // here when a file is not found.
    Image img16 = Toolkit.getDefaultToolkit().getImage(Icons.class.getResource("/img/icon16.png"));
    Image img32 = Toolkit.getDefaultToolkit().getImage(Icons.class.getResource("/img/icon32.png"));
    Image img48 = Toolkit.getDefaultToolkit().getImage(Icons.class.getResource("/img/icon48.png"));
    Image img64 = Toolkit.getDefaultToolkit().getImage(Icons.class.getResource("/img/icon64.png"));
   
    Image img128 = Toolkit.getDefaultToolkit().getImage(Icons.class.getResource("/img/icon128.png"));
    Image img256 = Toolkit.getDefaultToolkit().getImage(Icons.class.getResource("/img/icon256.png"));
    
    icons.add(img16);
    icons.add(img32);
    icons.add(img48);
    icons.add(img64);
    icons.add(img128);
    icons.add(img256);

    // A new list is built on each call, so a caller may change it without affecting other callers.
    return icons;
  }
  
  public static ImageIcon getIcon16() {
    // The same file also backs getIcon16Image and the first entry of getAppIcons; this form suits
    // Swing components that take an Icon.
    return loadIcon("/img/icon16.png");
  }
  
  public static Image getIcon16Image() {
    return loadImage("/img/icon16.png");
  }
  
  public static ImageIcon getIcon64() {
    return loadIcon("/img/icon64.png");
  }
   
  /**
   * This function gets a generic file icon by:
   *   1. Making a temporary generic file if one doesn't exist
   *   2. Using the FileSystemView to get the icon based on that file
   *   
   * Returns a generic file icon 
   */
  public static Icon getGenericFileIcon() {
    // FileUtils.getTempDirectory gives the java.io.tmpdir location, so the placeholder named
    // generic is shared by every run that uses that directory and is reused once it exists.
    File f = new File(FileUtils.getTempDirectory(),"generic");
    
    if (f.exists()) {
    	LOG.debug("Found generic file: {}", f.getAbsolutePath());
    } else {
        try {
			// createNewFile makes an empty file; if it fails, the failure is only logged and the
			// method still goes on to request the icon for the path.
			f.createNewFile();
			LOG.debug("Created generic file: {}", f.getAbsolutePath());
		} catch (IOException e) {
			LOG.warn("Error creating generic file: {}", e.getMessage());
		}
    }
    
    // The icon comes from the platform's own view of this file, so what it looks like depends on
    // the operating system and desktop theme.
    FileSystemView fsv = FileSystemView.getFileSystemView();
    return fsv.getSystemIcon(f);
  }
  
  // *********************************************************
  // menubar and popup menu icons

  public static ImageIcon getAboutIcon() {
    // Menu bar and popup entries use the 16-suffixed files under /img/menubar; where both forms
    // exist, the Icon getter and the Image getter read the same file, as getAboutIcon and
    // getAboutImage do here.
    return loadIcon("/img/menubar/about_16.png");
  }

  public static Image getAboutImage() {
    return loadImage("/img/menubar/about_16.png");
  }

  public static ImageIcon getCancelSearchIcon() {
    return loadIcon("/img/menubar/cancel_search_16.png");
  }

  public static ImageIcon getDataStreamConfigIcon() {
    return loadIcon("/img/menubar/data_stream_config_16.png");
  }
  
  public static Image getDataStreamConfigImage() {
	return loadImage("/img/menubar/data_stream_config_16.png");
  }
  
  public static ImageIcon getHomeInfoIcon() {
    return loadIcon("/img/menubar/home_info_16.png");
  }
  
  public static ImageIcon getHomeEditIcon() {
    return loadIcon("/img/menubar/home_edit_16.png");
  }
  
  public static Image getHomeEditImage() {
    return loadImage("/img/menubar/home_edit_16.png");
  }

  public static ImageIcon getExitIcon() {
    return loadIcon("/img/menubar/exit_16.png");
  }

  public static ImageIcon getExportIcon() {
    return loadIcon("/img/menubar/export_16.png");
  }

  public static Image getExportImage() {
    return loadImage("/img/menubar/export_16.png");
  }

  public static ImageIcon getFavoritesIcon() {
    return loadIcon("/img/menubar/favorites_16.png");
  }
  
  public static ImageIcon getFavoritesRemoveIcon() {
    return loadIcon("/img/menubar/favorites_remove_16.png");
  }

  public static ImageIcon getFolderClosedIcon() {
    return loadIcon("/img/menubar/folder_closed_16.png");
  }
  
  public static ImageIcon getImportIcon() {
    return loadIcon("/img/menubar/import_16.png");
  }

  public static Image getImportImage() {
    return loadImage("/img/menubar/import_16.png");
  }

  public static ImageIcon getMenuIcon() {
    // Reads icon_16.png from the menubar folder, a different file from the /img/icon16.png
    // returned by getIcon16.
    return loadIcon("/img/menubar/icon_16.png");
  }

  public static Image getMenuImage() {
    return loadImage("/img/menubar/icon_16.png");
  }

  public static ImageIcon getNewDocumentIcon() {
    return loadIcon("/img/menubar/new_document_16.png");
  }

  public static Image getNewDocumentImage() {
	  return loadImage("/img/menubar/new_document_16.png");
  }

  public static ImageIcon getOpenDocumentIcon() {
    return loadIcon("/img/menubar/open_document_16.png");
  }
  
  public static ImageIcon getOpenDropboxFileIcon() {
    return loadIcon("/img/menubar/open_dropbox_file_16.png");
  }

  public static ImageIcon getRefreshDocIcon() {
    return loadIcon("/img/menubar/refresh_doc_16.png");
  }

  public static ImageIcon getCleanupBlueIcon() {
    // A separate file from the cleanup_16.png that getCleanupIcon loads further down.
    return loadIcon("/img/menubar/cleanup_blue_16.png");
  }
  
  public static ImageIcon getAccessBlockingIcon() {
	    return loadIcon("/img/menubar/access_blocking_16.png");
  }
	  
  public static Image getAccessBlockingImage() {
	    return loadImage("/img/menubar/access_blocking_16.png");
  }
  
  public static ImageIcon getDropboxIcon() {
    return loadIcon("/img/menubar/dropbox_16.png");
  }
  
  public static Image getDropboxImage() {
    return loadImage("/img/menubar/dropbox_16.png");
  }

  public static ImageIcon getFileAddIcon() {
    return loadIcon("/img/menubar/file_add_16.png");
  }

  public static Image getFileAddImage() {
    return loadImage("/img/menubar/file_add_16.png");
  }

  public static ImageIcon getConfigurationIcon() {
    return loadIcon("/img/menubar/configuration_16.png");
  }

  public static Image getConfigurationImage() {
    return loadImage("/img/menubar/configuration_16.png");
  }

  public static ImageIcon getInputValidationIcon() {
    return loadIcon("/img/menubar/input_validation_16.png");
  }

  public static Image getInputValidationImage() {
	return loadImage("/img/menubar/input_validation_16.png");
  }
  
  public static ImageIcon getPurchaseIcon() {
    return loadIcon("/img/menubar/purchase_16.png");
  }

  public static ImageIcon getSaveAsIcon() {
    return loadIcon("/img/menubar/save_as_16.png");
  }

  public static ImageIcon getSearchIcon() {
    return loadIcon("/img/menubar/search_16.png");
  }
  
  public static Image getSearchImage() {
	  return loadImage("/img/menubar/search_16.png");
  }

  public static ImageIcon getEncryptionIcon() {
    return loadIcon("/img/menubar/encryption_16.png");
  }
  
  public static Image getEncryptionImage() {
    return loadImage("/img/menubar/encryption_16.png");
  }

  public static ImageIcon getRecycleBinDeleteIcon() {
    return loadIcon("/img/menubar/recycle_bin_delete_16.png");
  }

  public static ImageIcon getClearClipboardIcon() {
	  return loadIcon("/img/menubar/clear_clipboard_16.png");
  }
  
  public static ImageIcon getLockAddIcon() {
    return loadIcon("/img/menubar/lock_add_16.png");
  }

  public static Image getLockAddImage() {
	  return loadImage("/img/menubar/lock_add_16.png");
  }

  public static ImageIcon getLockDeleteIcon() {
    return loadIcon("/img/menubar/lock_delete_16.png");
  }
  
  public static ImageIcon getLockEditIcon() {
    return loadIcon("/img/menubar/lock_edit_16.png");
  }

  public static Image getLockEditImage() {
    return loadImage("/img/menubar/lock_edit_16.png");
  }
  
  public static ImageIcon getCleanupIcon() {
    return loadIcon("/img/menubar/cleanup_16.png");
  }

  public static ImageIcon getUpdateIcon() {
    return loadIcon("/img/menubar/update_16.png");
  }

  public static ImageIcon getUserGuideIcon() {
    // This path is a GIF with a 17 suffix rather than a 16-suffixed PNG; ImageIcon reads GIF too,
    // so it loads through the same path.
    return loadIcon("/img/menubar/user_guide_17.gif");
  }

  public static ImageIcon getFileIcon() {
    return loadIcon("/img/menubar/file_16.png");
  }
  
  public static Image getFileImage() {
    return loadImage("/img/menubar/file_16.png");
  }

  public static ImageIcon getLogFileIcon() {
    return loadIcon("/img/menubar/log_file_16.png");
  }
  
  public static Image getLogFileImage() {
    return loadImage("/img/menubar/log_file_16.png");
  }
  
  // *********************************************************
  // toolbar icons

  public static ImageIcon getToolbarAboutIcon() {
    // Toolbar getters read the 24-suffixed files under /img/toolbar and exist only in ImageIcon
    // form; none of them has an Image variant.
    return loadIcon("/img/toolbar/about_24.png");
  }

  public static ImageIcon getToolbarCancelSearchIcon() {
    return loadIcon("/img/toolbar/cancel_search_24.png");
  }
  
  public static ImageIcon getToolbarCopyClipboardIcon() {
    // The one toolbar path in this group with a 16 suffix instead of 24.
    return loadIcon("/img/toolbar/copy_clipboard_16.png");
  }
  
  public static ImageIcon getToolbarExitIcon() {
    return loadIcon("/img/toolbar/exit_24.png");
  }

  public static ImageIcon getToolbarExportIcon() {
    return loadIcon("/img/toolbar/export_24.png");
  }

  public static ImageIcon getToolbarImportIcon() {
    return loadIcon("/img/toolbar/import_24.png");
  }

  public static ImageIcon getToolbarNewDocumentIcon() {
    return loadIcon("/img/toolbar/new_document_24.png");
  }
  
  public static ImageIcon getToolbarOpenDocumentIcon() {
    return loadIcon("/img/toolbar/open_document_24.png");
  }
  
  public static ImageIcon getToolbarOpenDropboxFileIcon() {
    return loadIcon("/img/toolbar/open_dropbox_file_24.png");
  }

  public static ImageIcon getToolbarRefreshDocIcon() {
    return loadIcon("/img/toolbar/refresh_doc_24.png");
  }

  public static ImageIcon getToolbarLockAddIcon() {
    return loadIcon("/img/toolbar/lock_add_24.png");
  }
  
  public static ImageIcon getToolbarLockEditIcon() {
    return loadIcon("/img/toolbar/lock_edit_24.png");
  }
  
  public static ImageIcon getToolbarLockDeleteIcon() {
    return loadIcon("/img/toolbar/lock_delete_24.png");
  }
  
  public static ImageIcon getToolbarFileIcon() {
    return loadIcon("/img/toolbar/file_24.png");
  }
  
  public static ImageIcon getToolbarFileAddIcon() {
    return loadIcon("/img/toolbar/file_add_24.png");
  }
  
  public static ImageIcon getToolbarConfigurationIcon() {
    return loadIcon("/img/toolbar/configuration_24.png");
  }

  public static ImageIcon getToolbarClearClipboardIcon() {
    return loadIcon("/img/toolbar/clear_clipboard_24.png");
  }

  public static ImageIcon getToolbarSearchIcon() {
    return loadIcon("/img/toolbar/search_24.png");
  }

  public static ImageIcon getToolbarLockInfoIcon() {
    return loadIcon("/img/toolbar/lock_info_24.png");
  }
  
  public static ImageIcon getToolbarFavoritesIcon() {
    return loadIcon("/img/toolbar/favorites_24.png");
  }
  
  public static ImageIcon getToolbarFavoritesRemoveIcon() {
    return loadIcon("/img/toolbar/favorites_remove_24.png");
  }
  
  //*********************************************************
  // data tree icons AKA RepositoryTree icons

  public static ImageIcon getTreeHomeIcon() {
    // Repository tree icons come from /img/repository_tree; the home node uses a 20-suffixed file
    // while the other tree entries use 16.
    return loadIcon("/img/repository_tree/home_20.png");
  }
  
  public static ImageIcon getTreeFolderClosedIcon() {
    // Closed and open folders are separate files, so the icon can change as a tree node collapses
    // or expands; the custom pair below follows the same split.
    return loadIcon("/img/repository_tree/folder_closed_16.png");
  }
  	
  public static ImageIcon getTreeFolderOpenIcon() {
    return loadIcon("/img/repository_tree/folder_open_16.png");
  }
    
  public static ImageIcon getTreeFolderClosedCustomIcon() {
    return loadIcon("/img/repository_tree/folder_closed_custom_16.png");
  }

  public static ImageIcon getTreeFolderOpenCustomIcon() {
    return loadIcon("/img/repository_tree/folder_open_custom_16.png");
  }
  
  public static ImageIcon getTreeLockIcon() {
    return loadIcon("/img/repository_tree/lock_16.png");
  }

  public static ImageIcon getTreeArrowGreenDownIcon() {
    return loadIcon("/img/repository_tree/arrow_green_down_16.png");
  }

  public static ImageIcon getTreeArrowRedUpIcon() {
    return loadIcon("/img/repository_tree/arrow_red_up_16.png");
  }

  public static ImageIcon getTreeFileAddIcon() {
    // The tree's file add, edit and delete images are separate files from the menubar's
    // file_add_16.png, even though two of them share its name.
    return loadIcon("/img/repository_tree/file_add_16.png");
  }
 
  public static ImageIcon getTreeFileEditIcon() {
    return loadIcon("/img/repository_tree/file_edit_16.png");
  }

  public static ImageIcon getTreeFileDeleteIcon() {
    // Like the other loadIcon getters, returns null rather than throwing when the file is absent,
    // so code that uses it must cope with a null icon.
    return loadIcon("/img/repository_tree/file_delete_16.png");
  }
  
}
