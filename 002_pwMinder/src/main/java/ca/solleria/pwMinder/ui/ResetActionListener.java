package ca.solleria.pwMinder.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends Reset button clicks to the owning dialog's onReset.
 */
final class ResetActionListener implements ActionListener {
	/** The parent FileShredderDialog that this listener is added. */
	private FileShredderDialog owner;

	/**
	 * A new instance with the owning window established.
	 * @param owner
	 *     The owning FileShredderDialog.
	 */
	ResetActionListener(FileShredderDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		owner.onReset(ae);
	}
}
