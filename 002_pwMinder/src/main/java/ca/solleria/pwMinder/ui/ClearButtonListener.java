/*
 * Empties the auto-login designer's read-only sequence field so that the sequence can be rebuilt
 * from the token buttons. The dialog's stored sequence changes only when OK is pressed.
 */
package ca.solleria.pwMinder.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearButtonListener implements ActionListener
{
	private AutoLoginDesignerDialog dialog;

	ClearButtonListener(AutoLoginDesignerDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(final ActionEvent ae)
	{
		AutoLoginDesignerDialog.log.debug(ae);
		dialog.getLoginSequenceField().setText("");
	}
}
