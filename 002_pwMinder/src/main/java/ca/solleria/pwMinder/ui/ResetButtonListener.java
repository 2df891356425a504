/*
 * Logs each reset-button action through the dialog's shared logger, then calls resetForm to
 * restore the dialog's default inputs and button states.
 */
package ca.solleria.pwMinder.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetButtonListener implements ActionListener {

	private MessageDigestDialog dialog;
	
	ResetButtonListener(MessageDigestDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		MessageDigestDialog.LOGGER.debug(ae);
		
		dialog.resetForm();
	}

}
