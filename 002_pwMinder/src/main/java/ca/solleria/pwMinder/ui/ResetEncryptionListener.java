package ca.solleria.pwMinder.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener that listens for the click of the 'reset' button.
 */
final class ResetEncryptionListener implements ActionListener {

    /**
     * The dialog using this action listener.
     */
    private EncryptionDialog dialog;

    /**
     * Constructor.
     *
     * @param dialog the dialog using this listener.
     */
    ResetEncryptionListener(final EncryptionDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Handle the event. Clear the contents of the encryption panel.
     *
     * @param e the causative UI event.
     */
    @Override
    public final void actionPerformed(final ActionEvent e) {
        EncryptionDialog.log.debug(e);
        // Writes the dialog's package-private fields directly and relies on the constructor having
        // already created encryptButton.
        dialog.encryptFromFile = null;
        dialog.getEncryptFromField().setText("");
        dialog.getEncryptFromField().setToolTipText("");
        dialog.encryptToFile = null;
        dialog.getEncryptToField().setText("");
        dialog.getEncryptToField().setToolTipText("");
        dialog.getEncryptAlgorithmComboBox().setSelectedIndex(0);
        // The explicit disable is needed because setText on an already-empty field fires no
        // document event.
        dialog.encryptButton.setEnabled(false);
    }
}
