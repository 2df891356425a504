package ca.solleria.pwMinder.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listen to when the user 'closes' the dialog and clean up.
 */
final class CloseDialogListener implements ActionListener {

    /**
     * The dialog using this action listener.
     */
    private EncryptionDialog dialog;

    CloseDialogListener(final EncryptionDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * When the close button is clicked.
     *
     * @param e the causative UI event.
     */
    @Override
    public final void actionPerformed(final ActionEvent e) {
        EncryptionDialog.log.debug(e);
        // Hidden first, then disposed to release native resources; the title-bar close does the
        // same through DISPOSE_ON_CLOSE.
        dialog.setVisible(false);
        dialog.dispose();
    }
}
