/*
 * Routes the Cancel button of the decryption password dialog to that dialog's cancel handling,
 * which clears the result and closes the dialog.
 */
package ca.solleria.pwMinder.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DecryptionCancelListener implements ActionListener
{
    private DecryptionPasswordDialog owner;

    DecryptionCancelListener(DecryptionPasswordDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent event)
    {
        owner.handleCancel(event);
    }
}
