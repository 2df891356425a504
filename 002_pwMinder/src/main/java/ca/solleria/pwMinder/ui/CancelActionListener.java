/*
 * Handles the Cancel button of EncryptionPasswordDialog by clearing the dialog's shared static
 * result to null and then hiding and disposing the dialog.
 */
package ca.solleria.pwMinder.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener implements ActionListener {

	private EncryptionPasswordDialog dialog;

	CancelActionListener(EncryptionPasswordDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.logger.debug(e);
		EncryptionPasswordDialog.result = null;
		dialog.setVisible(false);
		dialog.dispose();
	}

}
