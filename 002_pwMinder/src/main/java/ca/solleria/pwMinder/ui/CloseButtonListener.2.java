package ca.solleria.pwMinder.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseButtonListener implements ActionListener {

	private MessageDigestDialog dialog;
	
	CloseButtonListener(MessageDigestDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		MessageDigestDialog.LOGGER.debug(ae);
		
		// Withdraw and dispose of this dialog
		dialog.setVisible(false);
		dialog.dispose();
	}

}
