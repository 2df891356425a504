package ca.solleria.pwMinder.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An Action Listener for responding to actions from the 
 * Cancel Button on the Dropbox Integration dialog.
 */
final class DropboxCancelListener implements ActionListener
{
    /** The parent Dropbox Integration Dialog. */
    private DropboxIntegrationDialog dropboxDialog;
    
    
    /**
     * Constructor.
     * 
     * @param parentDialog The parent Dropbox Integration dialog.
     */
    DropboxCancelListener(final DropboxIntegrationDialog parentDialog)
    {
        // The dialog is kept so the listener can hide and dispose that same instance.
        dropboxDialog = parentDialog;
    }

    /**
     * Triggered by clicking the cancel button.
     * 
     * @param ae The ActionEvent that triggered the call. 
     */
    @Override
    public final void actionPerformed(ActionEvent ae)
    {
        DropboxIntegrationDialog.logger.debug(ae);
        // Closes without storing anything. Only the OK button path saves a Dropbox token.
        dropboxDialog.setVisible(false);
        dropboxDialog.dispose();
    }
}
