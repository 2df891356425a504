/*
 * Passes the Refresh button's event to the chooser dialog, whose onRefresh empties the file list
 * and reloads it from Dropbox.
 */
package ca.solleria.pwMinder.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener implements ActionListener {
    private DropboxFileChooserDialog dialog;

    RefreshListener(DropboxFileChooserDialog dialog) {
	this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
	dialog.onRefresh(ae);
    }
}
