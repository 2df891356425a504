package ca.solleria.pwMinder.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends Close button clicks to the owning dialog's onClose.
 */
final class CloseActionListener implements ActionListener {
	/** The parent FileShredderDialog that this listener is added. */
	private FileShredderDialog owner;

	/**
	 * A new instance with the owning window established.
	 * @param owner
	 *     The owning FileShredderDialog.
	 */
	CloseActionListener(FileShredderDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent ae) {
		owner.onClose(ae);
	}
}
