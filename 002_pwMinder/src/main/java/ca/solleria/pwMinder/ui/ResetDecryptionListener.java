package ca.solleria.pwMinder.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener to clear the decryption panel when the the reset button is clicked.
 */
final class ResetDecryptionListener implements ActionListener {

    /**
     * The dialog using this action listener.
     */
    private EncryptionDialog dialog;

    ResetDecryptionListener(final EncryptionDialog dialog) {

        this.dialog = dialog;
    }

    /**
     * When the reset button is clicked, clear the fields and reset the decrypt button to be disabled.
     *
     * @param ae the causative UI Event
     */
    @Override
    public final void actionPerformed(final ActionEvent ae) {
        EncryptionDialog.log.debug(ae);
        dialog.decryptFromFile = null;
        dialog.getDecryptFromField().setText("");
        dialog.getDecryptFromField().setToolTipText("");
        dialog.decryptToFile = null;
        dialog.getDecryptToField().setText("");
        dialog.getDecryptToField().setToolTipText("");
        // Back to the first algorithm in the model, which must not be empty.
        dialog.getDecryptAlgorithmComboBox().setSelectedIndex(0);
        // Disabled explicitly, because clearing fields that are already empty fires no document
        // event.
        dialog.decryptButton.setEnabled(false);
    }
}
