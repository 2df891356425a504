/*
 * Hides and then disposes the import dialog it was built with, the same outcome as closing it from
 * its title bar, since the dialog uses DISPOSE_ON_CLOSE.
 */
package ca.solleria.pwMinder.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/* --------------------------------------------------
 * CloseListener.java
 * 
 * Listener used to hide and dispose of the
 * ImportDialog.
 * 
 * -------------------------------------------------- */
final class CloseListener implements ActionListener {
	
	private ImportDialog importDialog;
	
	CloseListener(ImportDialog importDialog) {
		this.importDialog = importDialog;
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		final ImportDialog importDialog = this.importDialog;
		
		ImportDialog.logger.debug(ae);
		
		importDialog.setVisible(false);
		importDialog.dispose();
	}

}
