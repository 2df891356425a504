package ca.solleria.pwMinder.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/* -----------------------------------------------------
 * ResetListener.java
 * 
 * This listener is used to clear the import file field
 * of the ImportDialog.
 * 
 * ----------------------------------------------------- */
final class ResetListener implements ActionListener {
	
	private ImportDialog importDialog;
	
	ResetListener(ImportDialog importDialog) {
		this.importDialog = importDialog;
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		ImportDialog.logger.debug(ae);
		
		final ImportDialog importDialog = this.importDialog;
		// Emptying the field fires its document listener, which disables Import; selectedFile and
		// the encoding choice are not reset.
		importDialog.getImportFileField().setText("");
	}

}
