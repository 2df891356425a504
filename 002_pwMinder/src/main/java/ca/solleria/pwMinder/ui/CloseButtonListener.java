package ca.solleria.pwMinder.ui;

import java.awt.event.ActionListener;

final class CloseButtonListener implements ActionListener
{
    private PasswordDisplayDialog dialog;

    CloseButtonListener(PasswordDisplayDialog dialog)
    {

        this.dialog = dialog;
    }

    @java.lang.Override
    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        PasswordDisplayDialog.LOGGER.debug("Close button pressed.");
        // Hiding first lets the modal setVisible call return, and dispose then releases the
        // window's resources.
        dialog.setVisible(false);
        dialog.dispose();
    }
}
