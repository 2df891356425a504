/*
 * Shows a modal dialog where the user types an activation code and sends a well-formed code on to
 * activation or reactivation. The constructor builds the layout through initComponents, whose lazy
 * getters each create their widget once. The field's document listener keeps Continue enabled only
 * while the field has text. showDialog blocks until the dialog is hidden and then returns
 * dialogResult, which holds whichever button handler ran last. onContinue checks the code's shape,
 * queries LicenseManager and opens ActivationDialog or SoftwareReactivationDialog, or shows an
 * error message.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.license.DnaException;
import ca.solleria.pwMinder.license.LicenseManager;
import ca.solleria.pwMinder.resources.EnterActivationCodeDialogStrings;

import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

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

public final class ActivationCodeDialog extends JDialog implements DocumentListener {
    private static long serialVersionUID = 4067677014942535689L;
    /** Logger. */
    static final Logger logger = LogManager.getLogger(ActivationCodeDialog.class);

    /**
     * Set by each button handler before it acts. It stays null if the user closes the window
     * without pressing any button, so callers of showDialog must handle null as well as the three
     * values.
     */
    DialogResult dialogResult;

    /**
     * Taken from the operating-system user name and passed to ActivationDialog when a new
     * activation is expected.
     */
    String userName = "";
    private String emptyText = "";

    /** Information Panel. */
    private JPanel infoPanel;
    /** Instructions Label. */
    private StyledLabel instructionsLabel;
    /** Activation Code Label. */
    private JLabel activationCodeLabel;
    /** Activation Code Field. */
    private EnhancedJTextField activationCodeField;
    /** Purchase Button. */
    private JButton purchaseButton;
    /** Continue Button. */
    private JButton continueButton;
    /** Cancel Button. */
    private JButton cancelButton;

    /**
     * PURCHASE and CONTINUE leave the dialog open, so only CANCEL, from the Cancel button, is
     * reported together with the dialog closing; a window close leaves the last value set.
     */
    enum DialogResult {
        PURCHASE, CONTINUE, CANCEL
    }

    public ActivationCodeDialog(final MainWindow parent, final boolean openWebStore) {
        super(parent);
        userName = SystemUtils.USER_NAME;
        initComponents();

        // The store page opens after the components exist but before the dialog is shown, so any
        // error message from openStorePage is parented to a dialog that is not yet visible.
        if (openWebStore) {
            openStorePage();
        }
    }

    private ActivationCodeDialog(final Frame parent) {
        super(parent);
        userName = SystemUtils.USER_NAME;
        initComponents();
    }


    /**
     * The dialog is application-modal, so setVisible blocks here until the dialog is hidden. In
     * this class only onCancel or the window close does that. Purchase and Continue, including a
     * failed validation, leave it open.
     */
    final DialogResult showDialog() {
        setVisible(true);
        return dialogResult;
    }

    /**
     * Initialize the components of the dialog.
     */
    private void initComponents() {
        setTitle(EnterActivationCodeDialogStrings.getString("DIALOG_TITLE"));
        setName("EnterActivationCodeDialog");
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setIconImage(Icons.getActivationIconImage());
        // One growing column. The three buttons share row 2, and their MigLayout tags left, ok and
        // cancel let the layout order them by platform button convention. sizegroupx and
        // sizegroupy make the buttons equal in size.
        getContentPane().setLayout(new MigLayout("insets dialog", "[grow]", "[][]"));
        getContentPane().add(getInfoPanel(), "cell 0 0,grow");
        getContentPane().add(getPurchaseButton(), "tag left,cell 0 2,sizegroupx 1,sizegroupy 1");
        getContentPane().add(getContinueButton(), "tag ok,cell 0 2,sizegroupx 1,sizegroupy 1");
        getContentPane().add(getCancelButton(), "tag cancel,cell 0 2,sizegroupx 1,sizegroupy 1");

        // Modality must be set before setVisible is first called, or showDialog would return at
        // once with a null result.
        setModalityType(ModalityType.APPLICATION_MODAL);
        // Pressing Enter triggers Continue, but only while that button is enabled, meaning the
        // field is not empty.
        getRootPane().setDefaultButton(getContinueButton());
        pack();
        setLocationRelativeTo(getParent());
        // The packed preferred size becomes the minimum, so the user cannot shrink the dialog
        // below its laid-out size.
        setMinimumSize(getPreferredSize());
    }

    /**
     * Get the Info Panel.
     *
     * @return Info Panel
     */
    private JPanel getInfoPanel() {
        if (infoPanel == null) {
            infoPanel = new JPanel();
            infoPanel.setBorder(DesktopUtils.createTitledBorder(
                    EnterActivationCodeDialogStrings.getString("INFO_PANEL_TITLE")));
            infoPanel.setName("infoPanel");
            // A label column and a growing field column. The first row grows and sits 15px above
            // the label and field row.
            infoPanel.setLayout(new MigLayout("", "[][grow]", "[grow]15px[]"));
            // The label spans both columns with a fixed 400px width, which gives the line-wrapping
            // styled label a width to wrap against.
            infoPanel.add(getInstructionsLabel(), "cell 0 0 2 1,width 400px,height 50px,growx");
            infoPanel.add(getActivationCodeLabel(), "cell 0 1,alignx trailing");
            infoPanel.add(getActivationCodeField(), "cell 1 1,width 250px");
        }
        return infoPanel;
    }

    private StyledLabel getInstructionsLabel() {
        if (instructionsLabel == null) {
            instructionsLabel = StyledLabelBuilder.createStyledLabel(
                    EnterActivationCodeDialogStrings.getString("INSTRUCTIONS"));
            // Without line wrap the instructions would stay on one line and widen the dialog.
            instructionsLabel.setLineWrap(true);
            instructionsLabel.setName("instructionsLabel");
        }
        return instructionsLabel;
    }

    /**
     * Get the Activation Code Label.
     *
     * @return Activation Code Label
     */
    private JLabel getActivationCodeLabel() {
        if (activationCodeLabel == null) {
            activationCodeLabel = new JLabel(EnterActivationCodeDialogStrings.getString("ACTIVATION_CODE_LABEL"));
            activationCodeLabel.setName("activationCodeLabel");
        }
        return activationCodeLabel;
    }

    /**
     * Get the Activation Code Field.
     *
     * @return Activation Code Field
     */
    final EnhancedJTextField getActivationCodeField() {
        if (activationCodeField == null) {
            activationCodeField = new EnhancedJTextField(false);
            activationCodeField.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
            // 19 is the same length isValidActivationCode requires for a valid code.
            activationCodeField.setMaxNumChar(19);
            activationCodeField.setRightClickFunctionality(true);
            activationCodeField.setRequired(true);
            activationCodeField.setBackground(ThemeColors.getInputBackground());
            activationCodeField.setName("activationCodeTextField");
            // This is a client property that look-and-feels supporting it read to show a clear
            // button inside the field.
            activationCodeField.putClientProperty("JTextField.showClearButton", Boolean.TRUE);
            // The listener is added only once because the field is created only once. It drives
            // the Continue button's enabled state.
            activationCodeField.getDocument().addDocumentListener(this);
        }
        return activationCodeField;
    }

    /**
     * Get the Purchase Button.
     *
     * @return Purchase Button
     */
    private JButton getPurchaseButton() {
        if (purchaseButton == null) {
            purchaseButton = new JButton(EnterActivationCodeDialogStrings.getString("PURCHASE_BUTTON"));
            purchaseButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    onPurchase(e);
                }
            });
            purchaseButton.setToolTipText(EnterActivationCodeDialogStrings.getString("PURCHASE_BUTTON_TOOLTIP"));
            purchaseButton.setName("purchaseButton");
        }
        return purchaseButton;
    }

    /**
     * Get the continue Button.
     *
     * @return Continue Button
     */
    private JButton getContinueButton() {
        if (continueButton == null) {
            continueButton = new JButton(EnterActivationCodeDialogStrings.getString("CONTINUE_BUTTON"));
            // Disabled at start because the field starts empty. The document listener enables it
            // once text is entered.
            continueButton.setEnabled(false);
            continueButton.setToolTipText(EnterActivationCodeDialogStrings.getString("CONTINUE_BUTTON_TOOLTIP"));
            continueButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    onContinue(e);
                }
            });
            continueButton.setName("continueButton");
        }
        return continueButton;
    }

    /**
     * Get the Cancel Button.
     *
     * @return Cancel Button
     */
    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton(EnterActivationCodeDialogStrings.getString("CANCEL_BUTTON"));
            cancelButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    onCancel(e);
                }
            });
            cancelButton.setName("cancelButton");
        }
        return cancelButton;
    }

    /**
     * Handle the Purchase Button Press.
     *
     * @param ae ActionEvent
     */
    final void onPurchase(final ActionEvent ae) {
        logger.debug(ae);
        // The result is recorded first. The dialog stays open, so the user can still enter a code
        // afterwards.
        dialogResult = DialogResult.PURCHASE;

        openStorePage();
    }

    /**
     * Handle the continue button press.
     *
     * @param ae ActionEvent
     */
    final void onContinue(final ActionEvent ae) {
        logger.debug(ae);
        // The result is CONTINUE even when validation fails below, because the value is set before
        // the check.
        dialogResult = DialogResult.CONTINUE;
        // When the code is invalid, isValidActivationCode has already shown its own message, so
        // nothing else happens here.
        if (isValidActivationCode()) {
            try {
                // A failure here is only logged. The query below still runs.
                LicenseManager.INSTANCE.setCdmPath();
            } catch (DnaException dnaException) {
                logger.warn("Error setting CMD Path Name.", dnaException);
            }

            try {
                final int queryResult = LicenseManager.INSTANCE.queryActivationCode(getActivationCodeField().getText());
                logger.debug("Query Result Code: {}", Integer.toString(queryResult));
                // A result of 8 leads to a new activation, which also needs the user name. Any
                // other returned value leads to reactivation with the code alone.
                if (queryResult == 8) {
                    logger.debug("Activation Expected");
                    final ActivationDialog activationDialog = new ActivationDialog(this,
                            getActivationCodeField().getText(), userName);
                    activationDialog.setVisible(true);
                } else {
                    logger.debug("Re-Activation Expected");
                    final SoftwareReactivationDialog reactivationDialog = new SoftwareReactivationDialog(this,
                            getActivationCodeField().getText());
                    reactivationDialog.setVisible(true);
                }
            } catch (DnaException dnaException) {
                String errMsg = String.format("Error querying the Activation Code.  Error code: %s",
                        Integer.toString(dnaException.getErrorCode()));
                logger.warn(errMsg, dnaException);
                // For error code 10 the field is refocused and its text selected, so the user can
                // type over it at once. Codes 1 and all others show a message and leave the field
                // as it is.
                if (dnaException.getErrorCode() == 10) {
                    String title = EnterActivationCodeDialogStrings.getString("ACTIVATION_CODE_CANCELLED_TITLE");
                    String msg = EnterActivationCodeDialogStrings.getString("ACTIVATION_CODE_CANCELLED_MSG");
                    JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
                    getActivationCodeField().requestFocus();
                    getActivationCodeField().selectAll();

                } else if (dnaException.getErrorCode() == 1) {
                    String title = EnterActivationCodeDialogStrings.getString("NO_CONNECTION_TITLE");
                    String msg = EnterActivationCodeDialogStrings.getString("NO_CONNECTION_MSG");
                    JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
                } else {
                    String title = EnterActivationCodeDialogStrings.getString("OTHER_ACTIVATION_ERROR_TITLE");
                    // The message template is filled with the numeric error code and the exception
                    // message, in that order.
                    String msg = String.format(EnterActivationCodeDialogStrings.getString("OTHER_ACTIVATION_ERROR_MSG"),
                            Integer.toString(dnaException.getErrorCode()), dnaException.getMessage());
                    JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Handle the Cancel button Press.
     *
     * @param ae ActionEvent
     */
    final void onCancel(final ActionEvent ae) {
        logger.debug(ae);
        dialogResult = DialogResult.CANCEL;
        // Hiding the dialog is what lets a blocked showDialog return. dispose then releases the
        // window's native resources.
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Checks only the code's shape, not whether it is genuine, and shows an error on failure. For
     * example, "PWM" followed by 16 characters (19 in total) passes, while 18 characters fails on
     * length. A 19-character code starting "pwm" or "ABC" fails because startsWith is
     * case-sensitive.
     */
    private boolean isValidActivationCode() {
        boolean valid = true;
        String activationCode = this.getActivationCodeField().getText();
        if (activationCode.length() != 19) {
            valid = false;
        } else if (!activationCode.startsWith("PWM")) { //NON-NLS
            valid = false;
        }
        if (!valid) {
            String title = EnterActivationCodeDialogStrings.getString("INVALID_ACTIVATION_CODE_TITLE");
            String msg = EnterActivationCodeDialogStrings.getString("INVALID_ACTIVATION_CODE_MSG");

            JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
            // Focus and selection go back to the field, so the user can retype the code after
            // closing the message.
            getActivationCodeField().requestFocus();
            getActivationCodeField().selectAll();
        }

        return valid;
    }

    /**
     * Errors from the store page are logged and shown to the user instead of being thrown, so the
     * constructor and onPurchase never fail because of them.
     */
    final void openStorePage() {
        try {
            DesktopUtils.openStorePage();
        } catch (PwMinderException exception) {
            logger.warn("Error opening store web page.", exception);
            String title = EnterActivationCodeDialogStrings.getString("ERROR_OPENING_PRODUCT_PAGE_TITLE");
            String msg = String.format(EnterActivationCodeDialogStrings.getString("ERROR_OPENING_PRODUCT_PAGE_MSG"),
                    exception.getMessage());

            JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
        }
    }

    private void queryActivation() {
        try {
            LicenseManager.INSTANCE.setCdmPath();
        } catch (DnaException dnaException) {
            logger.warn("Error setting CMD Path Name.", dnaException);
        }

        try {
            final int queryResult = LicenseManager.INSTANCE.queryActivationCode(getActivationCodeField().getText());
            logger.debug("Query Result Code: {}", Integer.toString(queryResult));
            if (queryResult == 8) {
                logger.debug("Activation Expected");
                final ActivationDialog activationDialog = new ActivationDialog(this, getActivationCodeField().getText(),
                        userName);
                activationDialog.setVisible(true);
            } else {
                logger.debug("Re-Activation Expected");
                final SoftwareReactivationDialog reactivationDialog = new SoftwareReactivationDialog(this,
                        getActivationCodeField().getText());
                reactivationDialog.setVisible(true);
            }
        } catch (DnaException dnaException) {
            String errMsg = String.format("Error querying the Activation Code.  Error code: %s",
                    Integer.toString(dnaException.getErrorCode()));
            logger.warn(errMsg, dnaException);
            if (dnaException.getErrorCode() == 10) {
                String title = EnterActivationCodeDialogStrings.getString("ACTIVATION_CODE_CANCELLED_TITLE");
                String msg = EnterActivationCodeDialogStrings.getString("ACTIVATION_CODE_CANCELLED_MSG");
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
                getActivationCodeField().requestFocus();
                getActivationCodeField().selectAll();

            } else if (dnaException.getErrorCode() == 1) {
                String title = EnterActivationCodeDialogStrings.getString("NO_CONNECTION_TITLE");
                String msg = EnterActivationCodeDialogStrings.getString("NO_CONNECTION_MSG");
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
            } else {
                String title = EnterActivationCodeDialogStrings.getString("OTHER_ACTIVATION_ERROR_TITLE");
                String msg = String.format(EnterActivationCodeDialogStrings.getString("OTHER_ACTIVATION_ERROR_MSG"),
                        Integer.toString(dnaException.getErrorCode()), dnaException.getMessage());
                JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    @Override
    public final void insertUpdate(final DocumentEvent de) {
        logger.debug(de);
        getContinueButton().setEnabled(hasText());
    }

    @Override
    public final void removeUpdate(final DocumentEvent de) {
        logger.debug(de);
        getContinueButton().setEnabled(hasText());
    }

    @Override
    public final void changedUpdate(final DocumentEvent de) {
        logger.debug(de);
        getContinueButton().setEnabled(hasText());
    }

    /**
     * Emptiness comes from the field's own isEmpty, not from checking the text length here.
     */
    private boolean hasText() {
        boolean result;
        result = !getActivationCodeField().isEmpty();
        return result;
    }
}
