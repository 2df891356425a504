/*
 * Copies the whole text of the import dialog's results console to the system clipboard, replacing
 * what it held; any text selection in the console is ignored, so the full log is copied.
 */
package ca.solleria.pwMinder.ui;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/* -----------------------------------------------------
 * CopyListener.java
 * 
 * 
 * Listener used to copy the console contents to the
 * system clipboard.
 * 
 * ----------------------------------------------------- */
final class CopyListener implements ActionListener {

	private ImportDialog importDialog;
	
	CopyListener(ImportDialog importDialog) {
		this.importDialog = importDialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent ae) {
		ImportDialog.logger.debug(ae);
		
		final ImportDialog importDialog = this.importDialog;
		
		final Toolkit toolkit = Toolkit.getDefaultToolkit();
		final Clipboard clipboard = toolkit.getSystemClipboard();
		final StringSelection selection 
			= new StringSelection(importDialog.getConsoleArea().getText());
		
		// A null owner means this code is not told when another program later takes over the
		// clipboard.
		clipboard.setContents(selection, null);
	}

}
