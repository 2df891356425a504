/*
 * Shows a modal welcome dialog that asks the user how to get a password repository and reports the
 * answer as a RepositoryChoice. The constructor builds the whole layout through lazy getters, and
 * each getter caches its component in a field so later calls reuse it. showDialog waits inside
 * setVisible because the dialog is application modal, then returns the choice field. Each button
 * handler sets that field just before calling dispose, which ends the wait. The Dropbox
 * integration state is read when the components are built; it hides the fourth message and
 * disables the integrate button.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.dropbox.DropboxHelper;
import ca.solleria.pwMinder.resources.WelcomeDialogStrings;

import com.jidesoft.swing.JideLabel;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RepositoryChoiceDialog extends JDialog {

    private static long serialVersionUID = -1990503712782790360L;

    final static Logger logger = LogManager.getLogger(RepositoryChoiceDialog.class);

    /**
     * Possible outcomes of the dialog; each value except CANCEL is set only by its own button
     * handler.
     */
    protected enum RepositoryChoice {
        NEW, OPEN, OPEN_DROPBOX, INTEGRATE, CANCEL
    }

    /**
     * Result returned by showDialog. It starts as CANCEL, so closing the dialog from its title bar
     * without pressing a button reports cancellation. Nothing resets it, so a second showing
     * closed that way returns the earlier pick.
     */
    RepositoryChoice choice = RepositoryChoice.CANCEL;

    /**
     * Create the dialog.
     * 
     * @param owner the owning window
     */
    public RepositoryChoiceDialog(MainWindow owner) {
        super(owner);
        // Runs after super(owner), so getOwner already returns the window that buildContent
        // centers the dialog on.
        buildContent();
    }

    public final RepositoryChoice showDialog() {
        // Because buildContent made the dialog application modal, this call blocks until a handler
        // disposes the dialog or the window is closed. Only then is choice read.
        setVisible(true);
        return choice;
    }

    private void buildContent() {
        {
            // Application modality blocks input to the program's other windows and makes
            // setVisible in showDialog wait for the dialog to close.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setIconImage(Icons.getAppIconImage());
            setTitle(WelcomeDialogStrings.getString("DIALOG_TITLE"));
            // One growing column; row 0 grows to hold the main panel and row 1 takes only the
            // height the buttons need.
            getContentPane().setLayout(new MigLayout("", "[grow]", "[grow][]"));
            {
                getContentPane().add(getMainPanel(), "cell 0 0,grow");
            }
            // All five buttons share cell 0 1, so they flow side by side in one row. Size group 1
            // gives them equal width and height, and grow 0 0 keeps them from stretching.
            getContentPane().add(getNewButton(), "cell 0 1, grow 0 0, sg 1");
            getContentPane().add(getOpenButton(), "cell 0 1, grow 0 0, sg 1");
            getContentPane().add(getOpenDropboxButton(), "cell 0 1, grow 0 0, sg 1");
            getContentPane().add(getIntegrateButton(), "cell 0 1, grow 0 0, sg 1");
            // The cancel tag lets MigLayout move this button to the platform's usual cancel
            // position in the row. sizegroupx and sizegroupy 1 put it in the same size group as
            // the other buttons.
            getContentPane().add(getCancelButton(), "tag cancel,cell 0 1,sizegroupx 1,sizegroupy 1");
        }
        // pack must come after every component is added, and centering must follow pack because it
        // uses the packed size.
        pack();
        setLocationRelativeTo(getOwner());
        setResizable(false);
    }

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

    private JPanel getMainPanel() {
        if (mainPanel == null) {
            mainPanel = new JPanel();
            mainPanel.setBorder(DesktopUtils.createTitledBorder(WelcomeDialogStrings.getString("PANEL_TITLE")));
            mainPanel.setName("mainPanel");
            // Columns are the logo, a 10 pixel gap, then a growing, filling text column. Rows are
            // the header, a 30 pixel gap, then one row for each of the four messages.
            mainPanel.setLayout(new MigLayout("", "[]10[grow,fill]", "[]30[][][][]"));
            mainPanel.add(getLogoLabel(), "cell 0 0");
            // flowy makes cell 1 0 stack its components vertically, so the second title sits under
            // the first, beside the logo.
            mainPanel.add(getTitle1Label(), "flowy,cell 1 0");
            mainPanel.add(getTitle2Label(), "cell 1 0");
            // Each message spans both columns. The fixed 600 pixel width gives the line-wrapping
            // labels a width to wrap against, and it sets how wide pack makes the dialog.
            mainPanel.add(getMsg1Label(), "cell 0 1 2 1,growx,width 600px,height 40px");
            mainPanel.add(getMsg2Label(), "cell 0 2 2 1,growx");
            mainPanel.add(getMsg3Label(), "cell 0 3 2 1,growx");
            // hidemode 3 makes an invisible component take no space and drops its gaps, so hiding
            // this label collapses its row.
            mainPanel.add(getMsg4Label(), "cell 0 4 2 1,growx,hidemode 3");
            // The fourth message is hidden once Dropbox is already integrated
            if (DropboxHelper.isIntegrated()) {
                getMsg4Label().setVisible(false);
            }
        }
        return mainPanel;
    }

    private JLabel getLogoLabel() {
        if (logoLabel == null) {
            logoLabel = new JLabel();
            logoLabel.setIcon(Icons.getIcon64());
            logoLabel.setName("logoLabel");
        }
        return logoLabel;
    }

    private StyledLabel getTitle1Label() {
        if (title1Label == null) {
            title1Label = new StyledLabel();
            // The size is fixed here; 30 point bold for the main title and 24 for the subtitle
            // below it.
            title1Label.setFont(new Font("Tahoma", Font.BOLD, 30));
            title1Label.setText(WelcomeDialogStrings.getString("TITLE1_TEXT"));
            title1Label.setName("title1Label");
        }
        return title1Label;
    }

    private JideLabel getTitle2Label() {
        if (title2Label == null) {
            title2Label = new JideLabel();
            title2Label.setFont(new Font("Tahoma", Font.BOLD, 24));
            title2Label.setText(WelcomeDialogStrings.getString("TITLE2_TEXT"));
            title2Label.setName("title2Label");
        }
        return title2Label;
    }

    private StyledLabel getMsg1Label() {
        if (msg1Label == null) {
            // The builder reads style markup in the resource string and turns it into styled text
            // ranges instead of showing the markup literally.
            msg1Label = StyledLabelBuilder
                .createStyledLabel(WelcomeDialogStrings.getString("MESSAGE1_TEXT"));
            // Line wrap lets long messages break inside the spanned cell instead of widening the
            // dialog.
            msg1Label.setLineWrap(true);
            msg1Label.setName("msg1Label");
        }
        return msg1Label;
    }

    private StyledLabel getMsg2Label() {
        if (msg2Label == null) {
            msg2Label = StyledLabelBuilder
                .createStyledLabel(WelcomeDialogStrings.getString("MESSAGE2_TEXT"));
            msg2Label.setLineWrap(true);
            msg2Label.setName("msg2Label");
        }
        return msg2Label;
    }

    private StyledLabel getMsg3Label() {
        if (msg3Label == null) {
            msg3Label = StyledLabelBuilder
                .createStyledLabel(WelcomeDialogStrings.getString("MESSAGE3_TEXT"));
            msg3Label.setLineWrap(true);
            msg3Label.setName("msg3Label");
        }
        return msg3Label;
    }

    private StyledLabel getMsg4Label() {
        if (msg4Label == null) {
            msg4Label = StyledLabelBuilder
                .createStyledLabel(WelcomeDialogStrings.getString("MESSAGE4_TEXT"));
            msg4Label.setLineWrap(true);
            msg4Label.setName("msg4Label");
        }
        return msg4Label;
    }

    private JButton getNewButton() {
        if (newButton == null) {
            newButton = new JButton(WelcomeDialogStrings.getString("CREATE_NEW_REPOSITORY_BUTTON"));
            // The listener only forwards to onNewClicked. The other buttons follow the same
            // pattern, so each one's behaviour lives in a single protected method.
            newButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(ActionEvent ae) {
                    RepositoryChoiceDialog.this.onNewClicked(ae);
                }
            });
            newButton
                .setToolTipText(WelcomeDialogStrings.getString("CREATE_NEW_REPOSITORY_BUTTON_TOOLTIP"));
            newButton.setName("newButton");
        }
        return newButton;
    }

    private JButton getOpenButton() {
        if (openButton == null) {
            openButton = new JButton(WelcomeDialogStrings.getString("OPEN_LOCAL_REPOSITORY_BUTTON"));
            openButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(ActionEvent ae) {
                    RepositoryChoiceDialog.this.onOpenClicked(ae);
                }
            });
            openButton
                .setToolTipText(WelcomeDialogStrings.getString("OPEN_LOCAL_REPOSITORY_BUTTON_TOOLTIP"));
            openButton.setName("openButton");
        }
        return openButton;
    }

    private JButton getOpenDropboxButton() {
        if (openDropboxButton == null) {
            openDropboxButton = new JButton(WelcomeDialogStrings.getString("OPEN_DROPBOX_REPOSITORY_BUTTON"));
            openDropboxButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(ActionEvent ae) {
                    RepositoryChoiceDialog.this.onOpenDropboxClicked(ae);
                }
            });
            openDropboxButton
                .setToolTipText(WelcomeDialogStrings.getString("OPEN_DROPBOX_REPOSITORY_BUTTON_TOOLTIP"));
            openDropboxButton.setName("openDropboxButton");
        }
        return openDropboxButton;
    }

    private JButton getIntegrateButton() {
        if (integrateButton == null) {
            integrateButton = new JButton(WelcomeDialogStrings.getString("INTEGRATE_DROPBOX_BUTTON"));
            integrateButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(ActionEvent ae) {
                    RepositoryChoiceDialog.this.onIntegrateClicked(ae);
                }
            });
            integrateButton
                .setToolTipText(WelcomeDialogStrings.getString("INTEGRATE_DROPBOX_BUTTON_TOOLTIP"));
            integrateButton.setName("integrateButton");
            // The enabled state is decided once, when the button is first built. Because the
            // getter then returns the cached button, integrating Dropbox later does not re-enable
            // it in this instance.
            integrateButton.setEnabled(!DropboxHelper.isIntegrated());
        }
        return integrateButton;
    }

    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton(WelcomeDialogStrings.getString("CANCEL_BUTTON"));
            cancelButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(ActionEvent ae) {
                    RepositoryChoiceDialog.this.onCancelClicked(ae);
                }
            });
            cancelButton.setName("cancelButton");
        }
        return cancelButton;
    }

    protected final void onNewClicked(ActionEvent ae) {
        // The event is logged at debug level before the choice is recorded. dispose then releases
        // the modal wait in showDialog, which returns the value just set.
        logger.debug(ae);
        choice = RepositoryChoice.NEW;
        dispose();
    }

    protected final void onOpenClicked(ActionEvent ae) {
        logger.debug(ae);
        choice = RepositoryChoice.OPEN;
        dispose();
    }

    protected final void onOpenDropboxClicked(ActionEvent ae) {
        logger.debug(ae);
        choice = RepositoryChoice.OPEN_DROPBOX;
        dispose();
    }

    /**
     * Only records INTEGRATE and closes; the dialog itself does not start any Dropbox work.
     */
    protected final void onIntegrateClicked(ActionEvent ae) {
        logger.debug(ae);
        choice = RepositoryChoice.INTEGRATE;
        dispose();
    }

    protected final void onCancelClicked(ActionEvent ae) {
        logger.debug(ae);
        // Sets CANCEL explicitly, the same value a dialog closed without any button reports.
        choice = RepositoryChoice.CANCEL;
        dispose();
    }

}
