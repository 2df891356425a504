package ca.solleria.pwMinder.ui;

import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.resources.RepositoryLockedDialogStrings;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Presentation class to handle deleting locked file.
 */
public final class RepositoryLockedDialog extends JDialog 
{    
	/** Serialization version */
	private static final long serialVersionUID = 3873990826211359672L;
	
	static final Logger logger = LogManager.getLogger(RepositoryLockedDialog.class);
	
	/**
	 * These are plain int codes, 1 and 2, and the class is never instantiated. values() hands out
	 * a copy so callers cannot change VALUES.
	 */
	protected static final class DialogResult
	{
		public static final int DELETE = 1;
		public static final int CANCEL = 2;

		private static final int[] VALUES = {DELETE, CANCEL};

		public static int[] values() {return VALUES.clone();}

		private DialogResult(String name, int ordinal) {}

    	@SuppressWarnings("unused")
		private static int[] allValues() {return new int[]{DELETE, CANCEL};}
	}
	
	/** Return value holder for modal dialog result. */
	int result;

	private JPanel mainPanel;
	private StyledLabel messageLabel;
	private JButton deleteButton;
	private JButton cancelButton;
	
	private File repositoryFile;
	
	/**
	 * Constructs the dialog for the given locked repository file.
	 */
	public RepositoryLockedDialog(File file) 
	{
		super();
		repositoryFile = file;
		initialize();
	}
	
	/**
	 * Displays the dialog.
	 * @return user response
	 */
	public final int showModal()
	{
		// Because the dialog is APPLICATION_MODAL, this call blocks until the dialog is disposed.
		// If the window is closed from its frame, result keeps its default of 0, which is neither
		// DELETE nor CANCEL.
		this.setVisible(true);
		
		// return result
		return result;
	}

	/**
	 * This method initializes this
	 */
	private void initialize() 
	{
        this.setTitle(RepositoryLockedDialogStrings.getString("DIALOG_TITLE")); //$NON-NLS-1$
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setName("RepositoryLockedDialog"); //$NON-NLS-1$
		// Both buttons share cell 0 1. The "ok" and "cancel" tags let MigLayout order them for the
		// platform, and "sg 1" gives them equal size.
		this.getContentPane().setLayout(new MigLayout("", "[grow][][grow]", "[grow][grow]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		this.getContentPane().add(getMainPanel(), "cell 0 0,grow"); //$NON-NLS-1$
		this.getContentPane().add(getDeleteButton(), "cell 0 1,tag ok,sg 1"); //$NON-NLS-1$
		this.getContentPane().add(getCancelButton(), "cell 0 1,tag cancel,sg 1"); //$NON-NLS-1$
        this.setModalityType( ModalityType.APPLICATION_MODAL );
		this.pack();
        this.setLocationRelativeTo(getParent());
        this.setMinimumSize(getPreferredSize());
        this.setResizable(false);
        // Cancel gets the focus and is the default button, so pressing Enter never deletes the
        // file.
        getCancelButton().requestFocus();
        getRootPane().setDefaultButton(getCancelButton());
	}

	/**
	 * This method initializes mainPanel	
	 * 	
	 * @return javax.swing.JPanel
	 */
	private JPanel getMainPanel() 
	{
		if (mainPanel == null) 
		{
			mainPanel = new JPanel();
			mainPanel.setName("mainPanel"); //$NON-NLS-1$
			mainPanel.setBorder(DesktopUtils.createTitledBorder(RepositoryLockedDialogStrings.getString("MAIN_PANEL_TITLE"))); //$NON-NLS-1$
			mainPanel.setLayout(new MigLayout("", "[]", "[]")); //$NON-NLS-1$ //$NON-NLS-2$
			mainPanel.add(getMessageLabel(), "cell 0 0"); //$NON-NLS-1$
		}
		
		return mainPanel;
	}
	
	/**
	 * This method initializes messageLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private StyledLabel getMessageLabel() 
	{
		if (messageLabel == null) 
		{
			messageLabel = new StyledLabel();
			// The path is escaped so that characters in it are not read as StyledLabel markup. It
			// then fills the %s in the INFO_LABEL text.
			String parsedPath = StyledLabelBuilder.parseToVoidStyledTextConfusion(repositoryFile.getAbsolutePath());
			String msg = String.format(RepositoryLockedDialogStrings.getString("INFO_LABEL"), parsedPath); //$NON-NLS-1$
			messageLabel = StyledLabelBuilder.createStyledLabel(msg);
			messageLabel.setName("messageLabel"); //$NON-NLS-1$
		}
		
		return messageLabel;
	}
	
	/**
	 * This method initializes deleteButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getDeleteButton() 
	{
		if (deleteButton == null) 
		{
			deleteButton = new JButton(RepositoryLockedDialogStrings.getString("DELETE_BUTTON")); //$NON-NLS-1$
			deleteButton.addActionListener(new java.awt.event.ActionListener() 
			{
				@Override
                public void actionPerformed(java.awt.event.ActionEvent ae) 
				{
					onDelete(ae);		
				}
			});
			
			deleteButton.setToolTipText(RepositoryLockedDialogStrings.getString("DELETE_BUTTON_TOOLTIP")); //$NON-NLS-1$
			deleteButton.setName("deleteButton"); //$NON-NLS-1$
		}
		
		return deleteButton;
	}
	
	/**
	 * This method initializes cancelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCancelButton() 
	{
		if (cancelButton == null) 
		{
			cancelButton = new JButton(RepositoryLockedDialogStrings.getString("CANCEL_BUTTON")); //$NON-NLS-1$
			cancelButton.addActionListener(new java.awt.event.ActionListener() 
			{
				@Override
                public void actionPerformed(java.awt.event.ActionEvent ae) 
				{
					onCancel(ae);		
				}
			});
			
			cancelButton.setName("cancelButton"); //$NON-NLS-1$
		}
		
		return cancelButton;
	}
	
	/**
	 * User asked to delete file.
	 * @param ae action event.
	 */
	protected final void onDelete(ActionEvent ae)
	{
		logger.debug(ae);
		// result is set before dispose() so that showModal() returns this value once it unblocks.
		result = DialogResult.DELETE;
		dispose();
	}
	
	/**
	 * User asked to cancel the action.
	 * @param ae action event.
	 */
	protected final void onCancel(ActionEvent ae)
	{
		logger.debug(ae);
		// Same order as onDelete: the result is recorded first, then disposal releases the blocked
		// showModal().
		result = DialogResult.CANCEL;
		dispose();
	}
}
