/*
 * Asks the user, in an application-modal dialog, to choose Delete or Cancel for a repository file
 * whose absolute path is embedded in a styled message. Callers construct it with the file and call
 * showAndGetResult. That call blocks until a button handler stores a Choice constant in result and
 * disposes the dialog, then returns the stored value. Cancel holds both the initial focus and the
 * default-button role, so pressing Enter cancels rather than deletes.
 */
package ca.solleria.pwMinder.gui;

import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.i18n.RepositoryLockedDialogStrings;

public final class RepositoryLockedDialog extends JDialog
{
    private static final Logger logger = LogManager.getLogger(RepositoryLockedDialog.class);

    /**
     * Values stored in result. A dialog closed through its window frame leaves result at 0, which
     * matches neither constant.
     */
    protected final static class Choice
    {
        // Set up Choice Constants
        public static final int DELETE = 1;
        public static final int CANCEL = 2;
    }

	private int result;
    private JPanel mainPanel = null;
    private StyledLabel messageLabel = null;
    private JButton deleteButton = null;
	private JButton cancelButton = null;
    private File repositoryFile;

	public RepositoryLockedDialog(File repositoryFile)
	{
		super();
        this.repositoryFile = repositoryFile;
		initialize();
	}

	/**
	 * This method initializes this
	 *
	 */
	private void initialize()
	{
        this.setTitle(RepositoryLockedDialogStrings.localize("DIALOG_TITLE"));
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setName("RepositoryLockedDialog");
        this.getContentPane().setLayout(new MigLayout("", "[grow][][grow]", "[grow][grow]"));
		this.getContentPane().add(getMainPanel(), "cell 0 0,grow");
		// Both buttons share cell 0 1. sg 1 gives them equal size, and the ok and cancel tags let
		// MigLayout order them for the platform.
		this.getContentPane().add(getDeleteButton(), "cell 0 1,tag ok,sg 1");
		this.getContentPane().add(getCancelButton(), "cell 0 1,tag cancel,sg 1");
		// Application modality makes setVisible(true) in showAndGetResult block until the dialog
		// is disposed.
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		this.pack();
        setLocationRelativeTo(getParent()); // Center the dialog in the parent.
        setMinimumSize(getPreferredSize());
        setResizable(false);
        getCancelButton().requestFocus();
        // The default button is Cancel, not Delete, so pressing Enter never chooses the
        // destructive action.
        getRootPane().setDefaultButton(getCancelButton());
	}

	public final int showAndGetResult()
	{
		// Blocks here while the dialog is open. The value read afterwards is whatever a handler
		// stored before disposing, or 0 if the window was simply closed.
		this.setVisible(true);
		return this.result;
	}

    /**
	 * This method initializes mainPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getMainPanel()
    {
		if (this.mainPanel == null)
        {
			this.mainPanel = new JPanel();
            this.mainPanel.setName("mainPanel");
            this.mainPanel.setBorder(AppUtils.createTitledBorder(RepositoryLockedDialogStrings.localize("MAIN_PANEL_TITLE")));
            this.mainPanel.setLayout(new MigLayout("", "[]", "[]"));
			this.mainPanel.add(getMessageLabel(), "cell 0 0");
		}
		return this.mainPanel;
	}

	/**
	 * This method initializes cancelButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getCancelButton()
    {
		if (this.cancelButton == null)
        {
			this.cancelButton = new JButton(RepositoryLockedDialogStrings.localize("CANCEL_BUTTON"));
			this.cancelButton.addActionListener(new ActionListener()
			{
			    @Override
				public final void actionPerformed(ActionEvent ce)
				{
		    		onCancelClicked(ce);
                }
			});
            this.cancelButton.setName("cancelButton");
		}
		return this.cancelButton;
	}

    private StyledLabel getMessageLabel()
    {
        if (this.messageLabel == null)
        {
            this.messageLabel = new StyledLabel();

            // The path goes through StyledLabelBuilder so that its characters are not read as
            // style markup once they are placed into the message.
            String path = StyledLabelBuilder.parseToVoidStyledTextConfusion(this.repositoryFile.getAbsolutePath());

            // INFO_LABEL is a localized format string, and its placeholder receives the escaped
            // path.
            this.messageLabel = StyledLabelBuilder.createStyledLabel(String.format(RepositoryLockedDialogStrings.localize("INFO_LABEL"), path));
            this.messageLabel.setName("messageLabel");
        }
        return this.messageLabel;
    }

    private JButton getDeleteButton()
    {
        if (this.deleteButton == null)
        {
            this.deleteButton = new JButton(RepositoryLockedDialogStrings.localize("DELETE_BUTTON"));
            this.deleteButton.addActionListener(new ActionListener()
            {
                @Override
                public final void actionPerformed(ActionEvent ce)
                {
                    onDeleteClicked(ce);
                }
            });
            this.deleteButton.setToolTipText(RepositoryLockedDialogStrings.localize("DELETE_BUTTON_TOOLTIP"));
            this.deleteButton.setName("deleteButton");
        }
        return this.deleteButton;
    }


    protected final void onDeleteClicked(ActionEvent ce)
	{
		logger.debug(ce);
		// Sets DELETE before dispose so the value is in place when the blocked showAndGetResult
		// call returns.
		this.result = Choice.DELETE;
		this.dispose();
	}

	
	protected final void onCancelClicked(ActionEvent ce)
	{
		logger.debug(ce);
		// Sets CANCEL before dispose, in the same way as the delete handler.
		this.result = Choice.CANCEL;
		this.dispose();
	}

}
