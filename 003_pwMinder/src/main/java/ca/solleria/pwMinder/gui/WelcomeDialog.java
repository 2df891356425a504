/*
 * Application-modal start-up dialog that offers four repository actions (create new, open local,
 * open from Dropbox, link with Dropbox) plus cancel, and reports the user's choice as a Result
 * code. initComponents assembles the content pane from labels and buttons built lazily by their
 * getters. Each button's listener calls a matching on... handler, which stores its code in result
 * and disposes the dialog. showDialog makes the dialog visible, which blocks because the dialog is
 * modal, and returns result once the dialog closes. The Dropbox link state, read when the
 * components are built, hides the fourth message and disables the integrate button.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.dropbox.DropboxHelper;
import ca.solleria.pwMinder.i18n.WelcomeDialogStrings;

import com.jidesoft.swing.JideLabel;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Dialog;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The WelcomeDialog gives the user a quick overview of what to do.
 * The user can do the following:
 *
 * - create a new repository
 * - open an existing repository
 * - open a repository stored in DropBox
 * - integrate with DropBox
 */
public class WelcomeDialog
    extends JDialog
{
    //-------------------------------------------------------------
    //    Member Variables
    //-------------------------------------------------------------
    private static final Logger   log = LogManager.getLogger(WelcomeDialog.class);

    private JPanel mainPanel;

    private JLabel logoLabel;
    private StyledLabel title1Label;
    private JideLabel title2Label;

    private StyledLabel msg1Label;
    private StyledLabel msg2Label;
    private StyledLabel msg3Label;
    private StyledLabel msg4Label;

    private JButton newButton;
    private JButton openButton;
    private JButton openDropboxButton;
    private JButton integrateButton;
    private JButton cancelButton;

    /**
     * Codes returned by showDialog. CANCEL is also the initial value of result, so closing the
     * window without pressing a button reports CANCEL (5).
     */
    protected static final class Result
    {
        public static final int NEW           = 1;
        public static final int OPEN_LOCAL    = 2;
        public static final int OPEN_DROPBOX    = 3;
        public static final int INTEGRATE   = 4;
        public static final int CANCEL        = 5;
    }

    private int result = Result.CANCEL;

    /**
     * Creates an instance of the <code>WelcomeDialog</code>.
     *
     * @param frame The parent <code>java.awt.Frame</code>.
     */
    public WelcomeDialog( final java.awt.Frame frame )
    {
        super( frame );
        initComponents();
    }

    /**
     * Initialize all the components
     */
    private void initComponents()
    {
        // Modality is what makes setVisible(true) in showDialog block until a handler disposes the
        // dialog.
        this.setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
        this.setIconImage(Icons.getMenuImage());
        this.setTitle(WelcomeDialogStrings.localize("DIALOG_TITLE"));

        // One growing column: row 0 holds the main panel and takes the extra height, and row 1
        // holds all five buttons side by side in one cell.
        this.getContentPane().setLayout(new MigLayout("", "[grow]", "[grow][]"));
        this.getContentPane().add(getMainPanel(), "cell 0 0,grow");
        // "sg 1" puts the four action buttons in one size group so they share a size; the cancel
        // button joins the same group on both axes, and "tag cancel" lets MigLayout place it where
        // the platform puts cancel.
        this.getContentPane().add(getNewButton(), "cell 0 1, grow 0 0, sg 1");
        this.getContentPane().add(getOpenButton(), "cell 0 1, grow 0 0, sg 1");
        this.getContentPane().add(getOpenDropboxButton(), "cell 0 1, grow 0 0, sg 1");
        this.getContentPane().add(getIntegrateButton(), "cell 0 1, grow 0 0, sg 1");
        this.getContentPane().add(getCancelButton(), "tag cancel,cell 0 1,sizegroupx 1,sizegroupy 1");
        // The dialog is packed before setLocationRelativeTo, so centering uses its final size.
        this.pack();

        this.setLocationRelativeTo( this.getOwner() );

        this.setResizable( false );

    }

    /**
     * Returns only after the dialog stops being visible; for example, after the Dropbox open
     * button it returns 3 (OPEN_DROPBOX).
     */
    public final int showDialog()
    {
        this.setVisible(true);
        return this.result;
    }

    /**
     * Get the mainPanel
     *
     * @return the mainPanel
     */
    private JPanel getMainPanel()
    {
        // Built once; the layout is a logo column, a 10-pixel gap and a growing text column, with
        // 30 pixels between the title row and the message rows.
        if ( mainPanel == null )
        {
            mainPanel = new JPanel();
            mainPanel.setBorder(AppUtils.createTitledBorder(
                    WelcomeDialogStrings.localize("PANEL_TITLE") ) );
            mainPanel.setName("mainPanel");
            mainPanel.setLayout(new MigLayout("", "[]10[grow,fill]", "[]30[][][][]"));
            mainPanel.add(getLogoLabel(), "cell 0 0");
            // "flowy" stacks title1 and title2 vertically inside the same cell, next to the logo.
            mainPanel.add(getTitle1Label(), "flowy,cell 1 0");
            mainPanel.add(getTitle2Label(), "cell 1 0");
            // Each message spans both columns; the 600-pixel width on the first one sets the width
            // at which the wrapping labels break their lines.
            mainPanel.add(getMsg1Label(), "cell 0 1 2 1,growx,width 600");
            mainPanel.add(getMsg2Label(), "cell 0 2 2 1,growx");
            mainPanel.add(getMsg3Label(), "cell 0 3 2 1,growx");
            // "hidemode 3" makes a hidden component take no space, so hiding this label below
            // collapses its row.
            mainPanel.add(getMsg4Label(), "cell 0 4 2 1,growx,hidemode 3");

            // If we are already linked with Dropbox,
            // hide this message.
            if ( DropboxHelper.isLinked() )
            {
                getMsg4Label().setVisible( false );
            }
        }
        return mainPanel;
    }

    /**
     * Get the logoLabel
     *
     * @return the logoLabel
     */
    private JLabel getLogoLabel()
    {
        if ( logoLabel == null )
        {
            logoLabel = new JLabel();
            logoLabel.setIcon( Icons.getIcon64() );
            logoLabel.setName("logoLabel");
        }
        return logoLabel;
    }

    /**
     * Get the title1Label
     *
     * @return the title1Label
     */
    private StyledLabel getTitle1Label()
    {
        if ( title1Label == null )
        {
            title1Label = new StyledLabel();
            title1Label.setFont(new Font("Tahoma", Font.BOLD, 30));
            title1Label.setText(WelcomeDialogStrings.localize("TITLE1_TEXT"));
            title1Label.setName("title1Label");
        }
        return title1Label;
    }

    /**
     * Get the title2Label
     *
     * @return the title2Label
     */
    private JideLabel getTitle2Label()
    {
        if ( title2Label == null )
        {
            title2Label = new JideLabel();
            title2Label.setFont(new Font("Tahoma", Font.BOLD, 24));
            title2Label.setText(WelcomeDialogStrings.localize("TITLE2_TEXT"));
            title2Label.setName("title2Label");
        }
        return title2Label;
    }

    /**
     * Get the msg1Label
     *
     * @return the msg1Label
     */
    private StyledLabel getMsg1Label()
    {
        if ( msg1Label == null )
        {
            // The builder creates the label from the localized text, and setLineWrap lets long
            // text wrap within the width the layout gives it.
            msg1Label = StyledLabelBuilder.createStyledLabel(
                    WelcomeDialogStrings.localize("MESSAGE1_TEXT"));
            msg1Label.setLineWrap(true);
            msg1Label.setName("msg1Label");
        }
        return msg1Label;
    }

    /**
     * Get the msg2Label
     *
     * @return the msg2Label
     */
    private StyledLabel getMsg2Label()
    {
        if ( msg2Label == null )
        {
            msg2Label = StyledLabelBuilder.createStyledLabel(
                    WelcomeDialogStrings.localize("MESSAGE2_TEXT"));
            msg2Label.setLineWrap(true);
            msg2Label.setName("msg2Label");
        }
        return msg2Label;
    }

    /**
     * Get the msg3Label
     *
     * @return the msg3Label
     */
    private StyledLabel getMsg3Label()
    {
        if ( msg3Label == null )
        {
            msg3Label = StyledLabelBuilder.createStyledLabel(
                    WelcomeDialogStrings.localize("MESSAGE3_TEXT"));
            msg3Label.setLineWrap(true);
            msg3Label.setName("msg3Label");
        }
        return msg3Label;
    }

    /**
     * Get the msg4Label
     *
     * @return the msg4Label
     */
    private StyledLabel getMsg4Label()
    {
        if ( msg4Label == null )
        {
            msg4Label = StyledLabelBuilder.createStyledLabel(
                    WelcomeDialogStrings.localize("MESSAGE4_TEXT"));
            msg4Label.setLineWrap(true);
            msg4Label.setName("msg4Label");
        }
        return msg4Label;
    }

    /**
     * Get the newButton
     *
     * @return the newButton
     */
    private JButton getNewButton()
    {
        if ( newButton == null )
        {
            // Each action button's listener forwards the event to a protected handler, which sets
            // result and closes the dialog.
            newButton = new JButton(WelcomeDialogStrings.localize("CREATE_NEW_REPOSITORY_BUTTON"));
            newButton.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( java.awt.event.ActionEvent event )
                {
                    onNewRepository( event );
                }
            });
            newButton.setToolTipText(WelcomeDialogStrings.localize("CREATE_NEW_REPOSITORY_BUTTON_TOOLTIP"));
            newButton.setName("newButton");
        }
        return newButton;
    }

    /**
     * Get the openButton
     *
     * @return the openButton
     */
    private JButton getOpenButton()
    {
        if ( openButton == null )
        {
            openButton = new JButton(WelcomeDialogStrings.localize("OPEN_LOCAL_REPOSITORY_BUTTON"));
            openButton.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( java.awt.event.ActionEvent event )
                {
                    onOpenLocalRepository( event );
                }
            });
            openButton.setToolTipText(WelcomeDialogStrings.localize("OPEN_LOCAL_REPOSITORY_BUTTON_TOOLTIP"));
            openButton.setName("openButton");
        }
        return openButton;
    }

    /**
     * Get the openDropboxButton
     *
     * @return the openDropboxButton
     */
    private JButton getOpenDropboxButton()
    {
        if ( openDropboxButton == null )
        {
            openDropboxButton = new JButton(WelcomeDialogStrings.localize("OPEN_DROPBOX_REPOSITORY_BUTTON"));
            openDropboxButton.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( java.awt.event.ActionEvent event )
                {
                    onOpenDropboxRepository( event );
                }
            });
            openDropboxButton.setToolTipText(WelcomeDialogStrings.localize("OPEN_DROPBOX_REPOSITORY_BUTTON_TOOLTIP"));
            openDropboxButton.setName("openDropboxButton");
        }
        return openDropboxButton;
    }

    /**
     * Get the integrateButton
     *
     * @return the integrateButton
     */
    private JButton getIntegrateButton()
    {
        if ( integrateButton == null )
        {
            integrateButton = new JButton(WelcomeDialogStrings.localize("INTEGRATE_DROPBOX_BUTTON"));
            integrateButton.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( java.awt.event.ActionEvent event )
                {
                    onIntegrateDropbox( event );
                }
            });
            integrateButton.setToolTipText(WelcomeDialogStrings.localize("INTEGRATE_DROPBOX_BUTTON_TOOLTIP"));
            integrateButton.setName("integrateButton");
            // Disabled when Dropbox is already linked, which matches the hidden fourth message.
            integrateButton.setEnabled( !DropboxHelper.isLinked() );
        }
        return integrateButton;
    }

    /**
     * Get the cancelButton
     *
     * @return the cancelButton
     */
    private JButton getCancelButton()
    {
        if ( cancelButton == null )
        {
            cancelButton = new JButton(WelcomeDialogStrings.localize("CANCEL_BUTTON"));
            cancelButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent event)
                {
                    onCancel(event);
                }
            });
            cancelButton.setName("cancelButton");
        }
        return cancelButton;
    }

    /**
     * Perform actions when the "Create New Repository" button is pressed.
     *
     * @param event The button event.
     */
    protected final void onNewRepository( final java.awt.event.ActionEvent event )
    {
        log.debug(event);
        // result is set before dispose, because disposing ends the modal wait in showDialog, which
        // then reads result.
        this.result = Result.NEW;
        this.dispose();
    }

    /**
     * Perform actions when the "Open Local Repository" button is pressed.
     *
     * @param event The button event.
     */
    protected final void onOpenLocalRepository( final java.awt.event.ActionEvent event )
    {
        log.debug(event);
        // Same pattern as the other handlers, with code 2 for a local repository.
        this.result = Result.OPEN_LOCAL;
        this.dispose();
    }

    /**
     * Perform actions when the "Open Dropbox Repository" button is pressed.
     *
     * @param event The button event.
     */
    protected final void onOpenDropboxRepository( final java.awt.event.ActionEvent event )
    {
        log.debug(event);
        // Code 3 asks the caller to open a repository from Dropbox.
        this.result = Result.OPEN_DROPBOX;
        this.dispose();
    }


    /**
     * Perform actions when the "Integrate With Dropbox" button is pressed.
     *
     * @param event The button event.
     */
    protected final void onIntegrateDropbox( final java.awt.event.ActionEvent event )
    {
        log.debug(event);
        // Code 4; the button that leads here is disabled while Dropbox is already linked.
        this.result = Result.INTEGRATE;
        this.dispose();
    }

    /**
     * Perform actions when the "Cancel" button is pressed.
     *
     * @param event The button event.
     */
    protected final void onCancel( final java.awt.event.ActionEvent event )
    {
        log.debug(event);
        // Sets the same code that closing the window leaves in place, so both ways out report
        // CANCEL.
        this.result = Result.CANCEL;
        this.dispose();
    }

}
