/*
 * Lets the user pick a file to import, using a native FileDialog on macOS and a Swing JFileChooser
 * elsewhere. It writes the chosen path back into ImportDialog through its package-visible
 * selectedFile field, its file field text and tooltip, and its Import button. Cancelling either
 * dialog leaves all of these unchanged.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.resources.ImportDialogStrings;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

import org.apache.commons.lang3.SystemUtils;

final class BrowseListener implements ActionListener {
	
	private ImportDialog importDialog;
	
	BrowseListener(ImportDialog importDialog) {
		this.importDialog = importDialog;
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		ImportDialog.logger.debug(ae);
		final ImportDialog importDialog = this.importDialog;
		
		if (SystemUtils.IS_OS_MAC_OSX) {
			importDialog.getMacFileDialog().setMode(FileDialog.LOAD);
			importDialog.getMacFileDialog().setTitle(ImportDialogStrings.getString("MAC_DIALOG_TITLE"));
			// FileDialog is modal, so this call blocks until the user picks a file or cancels, and
			// the directory and file are read only afterward.
			importDialog.getMacFileDialog().setVisible(true);
			
			String dirString = importDialog.getMacFileDialog().getDirectory();
			ImportDialog.logger.debug("dirString: {}", dirString);
			String fileString = importDialog.getMacFileDialog().getFile();
			ImportDialog.logger.debug("fileString: {}", fileString);
			
			// A cancelled native dialog leaves the file name null, so the import dialog is left as
			// it was.
			if (dirString == null || fileString == null) {
				return;
			} else {
				importDialog.selectedFile = new File(dirString, fileString);
				importDialog.getImportFileField().setText(importDialog.selectedFile.getAbsolutePath());
				importDialog.getImportFileField().setToolTipText(importDialog.selectedFile.getAbsolutePath());
				importDialog.getImportButton().setEnabled(true);
			}
		} else {
			// Blocks until the chooser closes; only APPROVE_OPTION updates the dialog, while
			// cancel or error returns without a change.
			int returnVal = importDialog.getFileChooser().showOpenDialog(importDialog); 
			
			if (returnVal == JFileChooser.APPROVE_OPTION) {
		        importDialog.selectedFile = importDialog.getFileChooser().getSelectedFile();
		        importDialog.getImportFileField().setText(importDialog.selectedFile.getAbsolutePath());
		        importDialog.getImportFileField().setToolTipText(importDialog.selectedFile.getAbsolutePath());
		        importDialog.getImportButton().setEnabled(true);
			} else {
				return;
			}
		}
	}

}
