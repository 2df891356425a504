/*
 * Collects an activation code in a modal dialog and sends it to either the first-activation dialog
 * or the reactivation dialog, depending on what DnaClient reports for that code. Each component is
 * built lazily by its getter, which the constructor calls while laying out the content pane, so
 * every later call returns the same instance. Each edit in the code field fires the document
 * listener methods, which enable Continue only while the field is non-empty; the full format check
 * runs when Continue is clicked. Callers use showDialog, which blocks while the dialog is visible
 * and then returns the result the buttons last stored.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.AppException;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.expiry.DnaClient;
import ca.solleria.pwMinder.expiry.DnaException;
import ca.solleria.pwMinder.i18n.EnterActivationCodeDialogStrings;

import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Registers itself as the DocumentListener of the code field's document, so the three update
 * methods below drive the Continue button's enabled state.
 */
public final class EnterActivationCodeDialog extends JDialog implements DocumentListener {

    private static final Logger logger = LogManager.getLogger(EnterActivationCodeDialog.class);
    /**
     * Set by the Purchase, Continue and Cancel handlers. It stays null if the window is closed
     * from its title bar, because no handler runs then, and showDialog returns null in that case.
     */
    private DialogResult result;
    /**
     * Taken from the user.name system property and passed to SoftwareActivationDialog on a first
     * activation.
     */
    private String userName = SystemUtils.USER_NAME;
    private JPanel infoPanel;
    private StyledLabel instructionsLabel;
    private JLabel activationCodeLabel;
    private EnhancedJTextField activationCodeField;
    private JButton purchaseButton;
    private JButton continueButton;
    private JButton cancelButton;

    /**
     * When openStoreOnExit is true, the store page is opened at the end of construction. By then
     * the dialog is packed and positioned but not yet shown, so any browser error message is
     * parented to a dialog that is not yet visible.
     */
    public EnterActivationCodeDialog(Frame parent, boolean openStoreOnExit) {
        super(parent);

        setTitle(EnterActivationCodeDialogStrings.localize("DIALOG_TITLE"));
        setName("EnterActivationCodeDialog");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setIconImage(Icons.getInputValidationImage());

        // There is one growing column. The info panel takes row 0, and the three buttons share a
        // single cell in row 2.
        getContentPane().setLayout(new MigLayout("insets dialog","[grow]","[][]"));
        getContentPane().add(getInfoPanel(), "cell 0 0,grow");
        // The left, ok and cancel tags let MigLayout place the buttons in the platform's button
        // order. Sizegroupx and sizegroupy 1 give all three buttons the same width and height.
        getContentPane().add(getPurchaseButton(), "tag left,cell 0 2,sizegroupx 1,sizegroupy 1");
        getContentPane().add(getContinueButton(), "tag ok,cell 0 2,sizegroupx 1,sizegroupy 1");
        getContentPane().add(getCancelButton(), "tag cancel,cell 0 2,sizegroupx 1,sizegroupy 1");

        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

        // Enter triggers Continue. This is the same lazily created button added above, so both
        // calls refer to one instance.
        getRootPane().setDefaultButton(getContinueButton());

        pack();

        setLocationRelativeTo(getParent());
        // Runs after pack, so the minimum size equals the packed layout and the dialog cannot be
        // shrunk below it.
        setMinimumSize(getPreferredSize());

        if (openStoreOnExit) {
            openStorePage();
        }
    }

    /**
     * Because the dialog is application-modal, setVisible(true) returns only after the dialog is
     * hidden or disposed, so result holds the choice made by then.
     */
    final DialogResult showDialog() {
        setVisible(true);
        return result;
    }

    private JPanel getInfoPanel() {
        if (infoPanel == null) {
            infoPanel = new JPanel();
            infoPanel.setBorder(AppUtils.createTitledBorder(EnterActivationCodeDialogStrings.localize("INFO_PANEL_TITLE")));
            infoPanel.setName("infoPanel");
            // Two columns, of which the second grows. The instructions span both columns in row 0,
            // and the label and field pair sits in row 1, 15 pixels below.
            infoPanel.setLayout(new MigLayout("", "[][grow]", "[grow]15px[]"));
            infoPanel.add(getInstructionsLabel(), "cell 0 0 2 1,width 400px,growx");
            infoPanel.add(getActivationCodeLabel(), "cell 0 1,alignx trailing");
            infoPanel.add(getActivationCodeField(), "cell 1 1,width 250px");
        }
        return infoPanel;
    }


    private StyledLabel getInstructionsLabel() {
        if (instructionsLabel == null) {
            instructionsLabel = StyledLabelBuilder.createStyledLabel(EnterActivationCodeDialogStrings.localize("INSTRUCTIONS"));
            // Line wrap, together with the 400px width constraint set in getInfoPanel, keeps long
            // instructions inside the panel.
            instructionsLabel.setLineWrap(true);
            instructionsLabel.setName("instructionsLabel");
        }
        return instructionsLabel;
    }

    private JLabel getActivationCodeLabel() {
        if (activationCodeLabel == null) {
            activationCodeLabel = new JLabel(EnterActivationCodeDialogStrings.localize("ACTIVATION_CODE_LABEL"));
            activationCodeLabel.setName("activationCodeLabel");
        }
        return activationCodeLabel;
    }

    private EnhancedJTextField getActivationCodeField() {
        if (activationCodeField == null) {
            activationCodeField = new EnhancedJTextField(false);
            activationCodeField.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
            // The 19-character limit matches the exact length that validateActivationCode
            // requires.
            activationCodeField.setMaxNumChar(19);
            activationCodeField.setRightClickFunctionality(true);
            activationCodeField.setRequired(true);
            activationCodeField.setName("activationCodeTextField");
            // When the Quaqua look and feel is active, this sets the client property that turns
            // off its text popup, alongside the field's own right-click functionality.
            if (AppUtils.isQuaquaLookAndFeel()) {
                activationCodeField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
            // Hooks this dialog's update methods to every edit, so Continue tracks whether the
            // field holds text.
            activationCodeField.getDocument().addDocumentListener(this);
        }
        return activationCodeField;
    }

    private JButton getPurchaseButton() {
        if (purchaseButton == null) {
            purchaseButton = new JButton(EnterActivationCodeDialogStrings.localize("PURCHASE_BUTTON"));
            purchaseButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(ActionEvent e) {
                    logger.debug(e);
                    // Records PURCHASE and opens the store but leaves this dialog open, so the
                    // user can still enter a code afterwards.
                    result = EnterActivationCodeDialog.DialogResult.PURCHASE;
                    openStorePage();
                }
            });
            purchaseButton.setToolTipText(EnterActivationCodeDialogStrings.localize("PURCHASE_BUTTON_TOOLTIP"));
            purchaseButton.setName("purchaseButton");
        }
        return purchaseButton;
    }

    private JButton getContinueButton() {
        if (continueButton == null) {
            continueButton = new JButton(EnterActivationCodeDialogStrings.localize("CONTINUE_BUTTON"));
            // Starts disabled because the field starts empty; the document listener methods enable
            // it once text appears.
            continueButton.setEnabled(false);
            continueButton.setToolTipText(EnterActivationCodeDialogStrings.localize("CONTINUE_BUTTON_TOOLTIP"));
            continueButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(ActionEvent e) {
                    logger.debug(e);
                    result = EnterActivationCodeDialog.DialogResult.PURCHASE;
                    // On failure, validateActivationCode shows its own error and refocuses the
                    // field, so nothing further happens here.
                    if (validateActivationCode()) {
                        // If the client file check fails, a generic activation error is shown and
                        // no query is made.
                        if (DnaClient.INSTANCE.isClientFileValid()) {
                            try {
                                // A failure here is only logged, and the query below still runs.
                                DnaClient.INSTANCE.setCdmPathName();
                            } catch (DnaException ex) {
                                logger.warn("Error setting CMD Path Name.", ex);
                            }
                            try {
                                // The query result decides which dialog follows. A DnaException
                                // from the query is mapped to one of three error messages below.
                                final int queryResult = DnaClient.INSTANCE.query(getActivationCodeField().getText());
                                logger.debug("Query Result Code: {}", Integer.toString(queryResult));
                                // 8 means a first activation is expected; anything else means re-activation
                                if (queryResult == 8) {
                                    logger.info("Activation Expected");
                                    SoftwareActivationDialog softwareActivationDialog = new SoftwareActivationDialog(EnterActivationCodeDialog.this, getActivationCodeField().getText(), userName);
                                    // This dialog is hidden before the child dialog, created with
                                    // this dialog as its owner, is shown.
                                    EnterActivationCodeDialog.this.setVisible(false);
                                    softwareActivationDialog.setVisible(true);
                                } else {
                                    logger.info("Re-Activation Expected");
                                    ReactivationDialog reactivationDialog = new ReactivationDialog(EnterActivationCodeDialog.this, getActivationCodeField().getText());
                                    EnterActivationCodeDialog.this.setVisible(false);
                                    reactivationDialog.setVisible(true);
                                }
                            } catch (DnaException ex) {
                                final String msg = String.format("Error querying the Activation Code.  Error code: %s", Integer.toString(ex.getCode()));
                                logger.warn(msg, ex);
                                String title;
                                // Code 10 uses the cancelled-code strings and selects the field
                                // for re-entry, and code 1 uses the no-connection strings. Any
                                // other code is shown with its number and the exception message
                                // inserted into the generic message.
                                if (ex.getCode() == 10) {
                                    title = EnterActivationCodeDialogStrings.localize("ACTIVATION_CODE_CANCELLED_TITLE");
                                    JOptionPane.showMessageDialog(EnterActivationCodeDialog.this,
                                            EnterActivationCodeDialogStrings.localize("ACTIVATION_CODE_CANCELLED_MSG"),
                                            title, JOptionPane.ERROR_MESSAGE);
                                    getActivationCodeField().requestFocus();
                                    getActivationCodeField().selectAll();
                                } else if (ex.getCode() == 1) {
                                    title = EnterActivationCodeDialogStrings.localize("NO_CONNECTION_TITLE");
                                    String message = EnterActivationCodeDialogStrings.localize("NO_CONNECTION_MSG");
                                    JOptionPane.showMessageDialog(EnterActivationCodeDialog.this, message, title, JOptionPane.ERROR_MESSAGE);
                                } else {
                                    title = EnterActivationCodeDialogStrings.localize("OTHER_ACTIVATION_ERROR_TITLE");
                                    String message = String.format(EnterActivationCodeDialogStrings.localize("OTHER_ACTIVATION_ERROR_MSG"), Integer.toString(ex.getCode()), ex.getMessage());
                                    JOptionPane.showMessageDialog(EnterActivationCodeDialog.this, message, title, JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        } else {
                            final String title = EnterActivationCodeDialogStrings.localize("OTHER_ACTIVATION_ERROR_TITLE");
                            final String message = EnterActivationCodeDialogStrings.localize("INVALID_DNA_CLIENT_MSG");
                            JOptionPane.showMessageDialog(EnterActivationCodeDialog.this, message, title, JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            });
            continueButton.setName("continueButton");
        }
        return continueButton;
    }

    /**
     * Accepts only a string of exactly 19 characters that begins with PWM. For example, a
     * 15-character entry fails the length check, and a 19-character entry starting with ABC fails
     * the prefix check. On failure it shows an error dialog, focuses the field and selects its
     * text for retyping, then returns false.
     */
    private boolean validateActivationCode() {
        boolean result = true;
        final String actCode = getActivationCodeField().getText();
        if (actCode.length() != 19) {
            result = false;
        } else if (!actCode.startsWith("PWM")) {
            result = false;
        }
        if (!result) {
            String title = EnterActivationCodeDialogStrings.localize("INVALID_ACTIVATION_CODE_TITLE");
            JOptionPane.showMessageDialog(this, EnterActivationCodeDialogStrings.localize("INVALID_ACTIVATION_CODE_MSG"),
                    title, JOptionPane.ERROR_MESSAGE);
            getActivationCodeField().requestFocus();
            getActivationCodeField().selectAll();
        }
        return result;
    }

    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton(EnterActivationCodeDialogStrings.localize("CANCEL_BUTTON"));
            cancelButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(ActionEvent e) {
                    logger.debug(e);
                    // Stores CANCEL before hiding, so the blocked showDialog call returns CANCEL
                    // once setVisible(false) releases it; dispose then frees the window's
                    // resources.
                    result = EnterActivationCodeDialog.DialogResult.CANCEL;
                    setVisible(false);
                    dispose();
                }
            });
            cancelButton.setName("cancelButton");
        }
        return cancelButton;
    }

    /**
     * A failure to open the browser is logged and then shown to the user, with the exception
     * message inserted into the localized text. The dialog itself is left as it was.
     */
    private void openStorePage() {
        try {
            AppUtils.openStoreInBrowser();
        } catch (AppException ex) {
            logger.warn("Error opening store web page.", ex);
            String title = EnterActivationCodeDialogStrings.localize("ERROR_OPENING_PRODUCT_PAGE_TITLE");
            String message = String.format(EnterActivationCodeDialogStrings.localize("ERROR_OPENING_PRODUCT_PAGE_MSG"), ex.getMessage());
            JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Each of the three listener methods re-evaluates the same condition, so inserts, removals and
     * attribute changes all keep Continue in step with the field.
     */
    @Override
    public final void insertUpdate(DocumentEvent e) {
        logger.debug(e);
        getContinueButton().setEnabled(hasActivationCode());
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        logger.debug(e);
        getContinueButton().setEnabled(hasActivationCode());
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        logger.debug(e);
        getContinueButton().setEnabled(hasActivationCode());
    }

    /**
     * Checks only that the field is non-empty; the format checks are left to
     * validateActivationCode when Continue is clicked.
     */
    private boolean hasActivationCode() {
        return !getActivationCodeField().isEmpty();
    }

    /**
     * Values stored in result and returned from showDialog.
     */
    enum DialogResult {
        PURCHASE,
        CONTINUE,
        CANCEL
    }

}
