/*
 * Empties the import dialog's results console when pressed, leaving the import file field, the
 * selected file and the Import button state as they are.
 */
package ca.solleria.pwMinder.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/* -----------------------------------------------------
 * ClearListener.java
 *
 * Listener used to clear the console contents.
 * 
 * ----------------------------------------------------- */
final class ClearListener implements ActionListener {
	
	private ImportDialog importDialog;
	
	ClearListener(ImportDialog importDialog) {
		this.importDialog = importDialog;
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		ImportDialog.logger.debug(ae);
		importDialog.getConsoleArea().setText("");
	}

}
