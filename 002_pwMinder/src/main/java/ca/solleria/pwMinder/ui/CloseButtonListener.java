/*
 * Closes the dialog it was built for when its Close button fires, logging the press, then hiding
 * and disposing that dialog.
 */
package ca.solleria.pwMinder.ui;

import java.awt.event.ActionListener;

final class CloseButtonListener implements ActionListener
{
    private javax.swing.JDialog dialog;
    /**
     * This stays the password dialog's logger unless the message-digest constructor replaces it.
     */
    private org.apache.logging.log4j.Logger logger = PasswordDisplayDialog.LOGGER;

    CloseButtonListener(PasswordDisplayDialog dialog)
    {

        this.dialog = dialog;
    }

    CloseButtonListener(MessageDigestDialog dialog)
    {
        this.dialog = dialog;
        this.logger = MessageDigestDialog.LOGGER;
    }

    @java.lang.Override
    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        logger.debug("Close button pressed.");
        dialog.setVisible(false);
        dialog.dispose();
    }
}
