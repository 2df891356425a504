/*
 * Passes the Cancel button's event to the chooser dialog, whose onCancel hides and disposes it,
 * ending the modal wait in chooseFile.
 */
package ca.solleria.pwMinder.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener implements ActionListener {
    private DropboxFileChooserDialog dialog;

    CancelListener(DropboxFileChooserDialog dialog) {
	this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
	dialog.onCancel(ae);
    }
}
