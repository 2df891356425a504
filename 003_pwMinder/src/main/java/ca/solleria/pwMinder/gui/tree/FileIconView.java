/*
 * Supplies icons for files by asking the platform's file system view for each file's system icon.
 */
package ca.solleria.pwMinder.gui.tree;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

public final class FileIconView
	extends FileView
{
	@Override
	public final Icon getIcon(File file)
	{
		FileSystemView fsv = FileSystemView.getFileSystemView();
		return fsv.getSystemIcon(file);
	}
}
