/*
 * Closes the auto-login designer without saving. It sets the dialog's result to CANCEL_OPTION,
 * then hides and disposes it, leaving url, delay and sequence as the constructor set them.
 */
package ca.solleria.pwMinder.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class CancelButtonListener implements ActionListener
{
	private AutoLoginDesignerDialog dialog;

	CancelButtonListener(AutoLoginDesignerDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(final ActionEvent ae)
	{
		AutoLoginDesignerDialog.log.debug(ae);
		dialog.result = JOptionPane.CANCEL_OPTION;
		dialog.setVisible(false);
		dialog.dispose();
	}
}
