/*
 * Forwards a Copy button press to its password dialog, which puts the password on the system
 * clipboard and starts the clearing timer.
 */
package ca.solleria.pwMinder.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyButtonListener implements ActionListener
{
    private PasswordDisplayDialog dialog;

    CopyButtonListener(PasswordDisplayDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        PasswordDisplayDialog.LOGGER.debug("Copy button pressed.");
        dialog.copyPasswordToClipboard();
    }
}
