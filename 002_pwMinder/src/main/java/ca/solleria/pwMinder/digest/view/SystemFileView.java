package ca.solleria.pwMinder.digest.view;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

/**
 * This class provides icons to the calling component where appropriate.
 *
 */
public final class SystemFileView extends FileView {

    /**
     * Loads appropriate icon for file type.
     *
     * @param file    The File of unknown type.
     * @return        The Icon to use for a given file type.
     */
    @Override
    public final Icon getIcon(File file) {
        FileSystemView fsv = FileSystemView.getFileSystemView();

        // Gives each chooser entry the icon the native file system view shows for it, looked up
        // fresh on every call.
        return fsv.getSystemIcon(file);
    }
}
