package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.dropbox.DropboxHelper;
import ca.solleria.pwMinder.resources.DropboxIntegrationDialogStrings;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxAuthFinish;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxPKCEWebAuth;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxWebAuth;
import com.dropbox.core.TokenAccessType;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.Serial;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.prefs.BackingStoreException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * GUI for helping users integrate PWMinder with DropBox.
 */
public final class DropboxIntegrationDialog extends JDialog implements DocumentListener {

    @Serial
    private static final long serialVersionUID = 153598677428741770L;

    /**
     * Logger for this class.
     */
    static final Logger logger = LogManager.getLogger(DropboxIntegrationDialog.class);

    /**
     * The JPanel that contains this dialog content.
     */
    private JPanel mainPanel;

    /**
     * Introductory Label.
     */
    private StyledLabel introductionLabel;
    /**
     * Instructions Label.
     */
    private StyledLabel instructionsLabel;
    /**
     * Instruction Step 1 Label
     */
    private StyledLabel instruction1Label;
    /**
     * Instruction Step 2 Label.
     */
    private StyledLabel instruction2Label;
    /**
     * Instruction Step 3 Label.
     */
    private StyledLabel instruction3Label;
    /**
     * Instruction Step 4 Label.
     */
    private StyledLabel instruction4Label;
    /**
     * Instruction Step 5 Label.
     */
    private StyledLabel instruction5Label;
    /**
     * Button to launch user's default browser.
     */
    private JButton getCodeButton;
    /**
     * Label; Authorization Code.
     */
    private JLabel authorizationCodeLabel;
    /**
     * Field the user enters the code from the browser into to complete the
     * integration.
     */
    EnhancedJTextField authorizationCodeTextField;
    /**
     * Button to process the integration authorization.
     */
    private JButton okButton;

    /**
     * Button to cancel.
     */
    private JButton cancelButton;
    /**
     * User Authorization Url from Dropbox.
     */
    String authorizationUrl;

    /**
     * PKCE session for the current attempt, null until Get Code first runs. It holds the code
     * verifier, so finishFromCode must run on the instance that produced the URL the user opened.
     * Each Get Code click replaces it, so a code pasted from an earlier URL will not exchange
     * after a later click.
     */
    DbxPKCEWebAuth pkceWebAuth;

    /**
     * Constructor
     *
     * @param owner MainWindow of application.
     */
    public DropboxIntegrationDialog(final MainWindow owner) {
        // initialize runs after super so the owner is already the parent when
        // setLocationRelativeTo(getParent()) centres the dialog.
        super(owner);
        initialize();
    }

    /**
     * Constructor used when the owner is the DropboxFileChooserDialog.
     *
     * @param owner DropboxFileChooserDialog
     */
    public DropboxIntegrationDialog(final DropboxFileChooserDialog owner) {
        // Same order as the other constructor: owner first, then layout and centring.
        super(owner);
        initialize();
    }

    /**
     * Create a DbxWebAuth the remote authorize method that will provide a URL
     * that can be used to get an Authorization code.
     */
    private void requestAuthorizationUrl() {
        // Configure DbxWebAuth
        DbxRequestConfig requestConfig = DropboxHelper.getRequestConfig();
        // Only the app key from this is used for PKCE; no app secret is involved.
        DbxAppInfo appInfo = DropboxHelper.getAppInfo();
        // Null when the app key cannot be read: the URL stays null and the caller reports it.
        if (appInfo == null) {
            return;
        }

        // A fresh session on every call. No redirect means Dropbox shows the code in the browser
        // page and the user pastes it into the field. OFFLINE asks for a refresh token as well as
        // the short-lived access token. The four scopes cover reading account and file metadata
        // and reading and writing file content.
        pkceWebAuth = new DbxPKCEWebAuth(requestConfig, appInfo);

        // local/remote web auth
        DbxWebAuth.Request webAuthRequest = DbxWebAuth.newRequestBuilder()
                .withNoRedirect()
                .withTokenAccessType(TokenAccessType.OFFLINE)
                .withScope(Arrays.asList(
                        "account_info.read",
                        "files.metadata.read",
                        "files.content.write",
                        "files.content.read")
                )
                .build();

        // Create Authorize URL
        authorizationUrl = pkceWebAuth.authorize(webAuthRequest);
        logger.debug("DropBox Authorization URL: {}", authorizationUrl);
    }

    /**
     * Initialize the dialog.
     */
    private void initialize() {
        setName("DropboxIntegrationPanel");

        setTitle(DropboxIntegrationDialogStrings.getString("DIALOG_TITLE"));
        // Closing the window disposes it, the same as Cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setIconImage(Icons.getDropboxIntegrationIconImage());

        // One growing column. Row 0 (the main panel) takes extra height, row 1 keeps the buttons
        // at natural height.
        getContentPane().setLayout(new MigLayout("", "[grow]", "[grow][]"));

        // Create the main panel and add to content pane
        getContentPane().add(getMainPanel(), "cell 0 0,grow");

        // add buttons
        getContentPane().add(getCancelButton(), "tag cancel,cell 0 1, sg 1");
        // Both buttons share cell 0 1. The ok and cancel tags let MigLayout order them by platform
        // convention rather than add order, and sg 1 gives them equal size.
        getContentPane().add(getOkButton(), "tag ok,cell 0 1, sg 1");

        // Setup dialog
        this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // pack must come before centring and before the minimum size is taken, since both read the
        // packed size.
        pack();
        setLocationRelativeTo(getParent());
        // Stops the user shrinking the dialog below its packed layout.
        setMinimumSize(getPreferredSize());
        // Enter triggers Get Code, not OK, so a stray Enter cannot submit an empty or partial
        // code.
        getRootPane().setDefaultButton(getGetCodeButton());
    }

    //<editor-fold defaultstate="collapsed" desc="Getter Methods">
    /**
     * Get the panel's main JPanel container.
     *
     * @return JPanel
     */
    private JPanel getMainPanel() {
        // Getters here build their component once and return the same instance afterwards.
        // getGetCodeButton is reached both from this panel and from initialize and must yield the
        // same button.
        if (mainPanel == null) {
            mainPanel = new JPanel();
            mainPanel.setBorder(
                    DesktopUtils.createTitledBorder(
                            DropboxIntegrationDialogStrings.getString("PANEL_TITLE")
                    )
            );
            mainPanel.setName("mainPanel");

            // Nine rows: intro, 10px gap, instructions and steps 1 to 5, 10px gap, Get Code
            // button, 10px gap, code label and field.
            mainPanel.setLayout(
                    new MigLayout("", "[][grow]",
                            "[]10px[][][][][][]10px[]10px[]")
            );

            // "2 1" spans both columns so the text rows are not squeezed into the narrow label
            // column.
            mainPanel.add(getIntroductionLabel(), "cell 0 0 2 1");
            mainPanel.add(getInstructionsLabel(), "cell 0 1 2 1");
            mainPanel.add(getInstruction1Label(), "cell 0 2 2 1");
            mainPanel.add(getInstruction2Label(), "cell 0 3 2 1");
            mainPanel.add(getInstruction3Label(), "cell 0 4 2 1");
            mainPanel.add(getInstruction4Label(), "cell 0 5 2 1");
            mainPanel.add(getInstruction5Label(), "cell 0 6 2 1");
            mainPanel.add(getGetCodeButton(), "cell 0 7, sg 1");
            mainPanel.add(getAuthorizationCodeLabel(), "cell 0 8,alignx trailing");
            mainPanel.add(getAuthorizationCodeTextField(), "cell 1 8,growx");
        }
        return mainPanel;
    }

    /**
     * Get the Introductory Label
     *
     * @return StyledLabel
     */
    private StyledLabel getIntroductionLabel() {
        if (introductionLabel == null) {
            introductionLabel = StyledLabelBuilder.createStyledLabel(
                    DropboxIntegrationDialogStrings.getString("INTRODUCTION_TEXT")
            );
            introductionLabel.setLineWrap(true);
            introductionLabel.setName("introductionLabel");
        }
        return introductionLabel;
    }

    /**
     * Get the Instructions Label
     *
     * @return StyledLabel
     */
    private StyledLabel getInstructionsLabel() {
        if (instructionsLabel == null) {
            instructionsLabel = StyledLabelBuilder.createStyledLabel(
                    DropboxIntegrationDialogStrings.getString("INSTRUCTIONS_TEXT")
            );
            instructionsLabel.setName("instructionsLabel");
        }
        return instructionsLabel;
    }

    /**
     * Get the Instruction 1 Label
     *
     * @return StyledLabel
     */
    private StyledLabel getInstruction1Label() {
        if (instruction1Label == null) {
            instruction1Label = StyledLabelBuilder.createStyledLabel(
                    DropboxIntegrationDialogStrings.getString("STEP_1_TEXT")
            );
            instruction1Label.setLineWrap(true);
            instruction1Label.setName("instruction1Label");
        }
        return instruction1Label;
    }

    /**
     * Get the Instruction 2 Label
     *
     * @return StyledLabel
     */
    private StyledLabel getInstruction2Label() {
        if (instruction2Label == null) {
            instruction2Label = StyledLabelBuilder.createStyledLabel(
                    DropboxIntegrationDialogStrings.getString("STEP_2_TEXT")
            );
            instruction2Label.setName("instruction2Label");
        }
        return instruction2Label;
    }

    /**
     * Get the Instruction 3 Label
     *
     * @return StyledLabel
     */
    private StyledLabel getInstruction3Label() {
        if (instruction3Label == null) {
            instruction3Label = StyledLabelBuilder.createStyledLabel(
                    DropboxIntegrationDialogStrings.getString("STEP_3_TEXT")
            );
            instruction3Label.setName("instruction3Label");
        }
        return instruction3Label;
    }

    /**
     * Get the Instruction 4 Label
     *
     * @return StyledLabel
     */
    private StyledLabel getInstruction4Label() {
        if (instruction4Label == null) {
            instruction4Label = StyledLabelBuilder.createStyledLabel(
                    DropboxIntegrationDialogStrings.getString("STEP_4_TEXT")
            );
            instruction4Label.setName("instruction4Label");
        }
        return instruction4Label;
    }

    /**
     * Get the Instruction 5 Label
     *
     * @return StyledLabel
     */
    private StyledLabel getInstruction5Label() {
        if (instruction5Label == null) {
            instruction5Label = StyledLabelBuilder.createStyledLabel(
                    DropboxIntegrationDialogStrings.getString("STEP_5_TEXT")
            );
            instruction5Label.setName("instruction5Label");
        }
        return this.instruction5Label;
    }

    /**
     * Get button to launch user's web browser to retrieve authorization code.
     *
     * @return JButton
     */
    private JButton getGetCodeButton() {
        if (getCodeButton == null) {
            getCodeButton = new JButton(
                    DropboxIntegrationDialogStrings.getString("GET_CODE_BUTTON_TEXT")
            );
            // Same steps and error handling as handleGetCode.
            getCodeButton.addActionListener(
                    (ActionEvent ae) -> {
                        logger.debug(ae);
                        try {
                            // Request that the user authorize the app
                            // and then generate the URI (for  the redirect)
                            requestAuthorizationUrl();

                            logger.debug("Authorization URL String: {}", this.authorizationUrl);
                            // URISyntaxException rejects a null input string with a
                            // NullPointerException, so "" is passed instead.
                            if (this.authorizationUrl == null) {
                                throw new URISyntaxException("", "Authorization URL from Dropbox is null.");
                            }
                            // new URI("") parses as an empty relative reference without throwing,
                            // so an empty URL has to be rejected here.
                            if (this.authorizationUrl.isEmpty()) {
                                throw new URISyntaxException(this.authorizationUrl, "Authorization URL from Dropbox was not received.");
                            }

                            // Open the authorization url in the user's browser
                            // The application authorization page should open.
                            URI authorizationURI = new URI(this.authorizationUrl);
                            Desktop desktop = Desktop.getDesktop();
                            // A missing BROWSE action is turned into PwMinderException and gets
                            // the same message as an IOException from browse. The code field is
                            // enabled only after browse returns. Any exception leaves it as it
                            // was, so after a first failure OK stays unreachable.
                            if (desktop.isSupported(Desktop.Action.BROWSE)) {
                                desktop.browse(authorizationURI);
                            } else {
                                throw new PwMinderException("Opening browser is not supported.");
                            }

                            // Set the Authorization Code field to editable
                            getAuthorizationCodeTextField().setEnabled(true);
                        } catch (URISyntaxException use) {
                            logger.warn("Error with DropBox Authorization URL.", use);
                            String title = "DropBox Integration Error";
                            String msg = "Error getting Authorization URL, URL is invalid.\nPlease try again.";
                            JOptionPane.showMessageDialog(this,
                                    msg,
                                    title,
                                    JOptionPane.ERROR_MESSAGE
                            );
                        } catch (PwMinderException pwme) {
                            logger.warn("Error opening  Browser.", pwme);

                            String title = "DropBox Integration Error";
                            String msg = "Error opening Browser to allow Authorization.\nPlease try again.";
                            JOptionPane.showMessageDialog(this,
                                    msg,
                                    title,
                                    JOptionPane.ERROR_MESSAGE
                            );
                        } catch (IOException ioe) {
                            logger.warn("Error opening to Open Browser.", ioe);

                            String title = "DropBox Integration Error";
                            String msg = "Error opening Browser to allow Authorization.\nPlease try again.";
                            JOptionPane.showMessageDialog(this,
                                    msg,
                                    title,
                                    JOptionPane.ERROR_MESSAGE
                            );
                        }
                   
                    }
            );
            getCodeButton.setName("getCodeButton");
        }
        return getCodeButton;
    }

    /**
     * Get the Authorization Code label.
     *
     * @return JLabel
     */
    private JLabel getAuthorizationCodeLabel() {
        if (authorizationCodeLabel == null) {
            authorizationCodeLabel = new JLabel(
                    DropboxIntegrationDialogStrings.getString("AUHORIZATION_CODE_LABEL")
            );
            authorizationCodeLabel.setName("authorizationCodeLabel");
        }
        return authorizationCodeLabel;
    }

    /**
     * Get the Authorization Code text field.
     *
     * @return EnhancedJTextField
     */
    final EnhancedJTextField getAuthorizationCodeTextField() {
        if (authorizationCodeTextField == null) {
            // Starts disabled and is enabled by Get Code. Its document listener is what turns OK
            // on and off.
            authorizationCodeTextField = new EnhancedJTextField(true);
            authorizationCodeTextField.setRequired(true);
            authorizationCodeTextField.setEnabled(false);
            authorizationCodeTextField.getDocument().addDocumentListener(this);
            authorizationCodeTextField.setName("authorizationCodeTextField");
            authorizationCodeTextField.setBackground(ThemeColors.getInputBackground());
            authorizationCodeTextField.putClientProperty("JTextField.showClearButton", Boolean.TRUE);

        }
        return authorizationCodeTextField;
    }

    /**
     * Get the ok button.
     *
     * @return JButton
     */
    private JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton(
                    DropboxIntegrationDialogStrings.getString("OK_BUTTON_TEXT")
            );
            // Stays disabled until the code field holds text, which is only possible after a
            // successful Get Code.
            okButton.setEnabled(false);
            okButton.addActionListener(
                    (ActionEvent ae) -> {
                        logger.debug(ae);

                        // The text is passed on exactly as typed, without trimming.
                        String authorizationCode = authorizationCodeTextField.getText();

                        try {
                            logger.debug("Finishing authentication using authorization code.");
                            DbxAppInfo appInfo = DropboxHelper.getAppInfo();

                            // Must be the same pkceWebAuth that built the URL the code came from.
                            DbxAuthFinish authFinish = pkceWebAuth.finishFromCode(authorizationCode);
                            // Refresh token plus app key let the SDK renew the access token after
                            // expiresAt without an app secret.
                            DbxCredential dbxCredential = new DbxCredential(
                                    authFinish.getAccessToken(),
                                    authFinish.getExpiresAt(),
                                    authFinish.getRefreshToken(),
                                    appInfo.getKey()
                            );

                            logger.debug("Created credential.");
                            // Verify that the authorization worked.
                            DbxClientV2 client = new DbxClientV2(DropboxHelper.getRequestConfig(), dbxCredential);
                            // The account call doubles as a check of the new credential. If
                            // Dropbox rejects it, DbxException is thrown here and nothing is
                            // stored.
                            String userName = client.users().getCurrentAccount().getName().getFamiliarName();

                            logger.debug("Finished authorization, userId={}",
                                    authFinish.getUserId());

                            // Store the credential in backing store
                            AppPreferences.getInstance().setDbxCredential(dbxCredential);

                            // Finish the DropBox setup.
                            DropboxHelper.initClient();

                            // Only do this stuff if the new credentials for this user check out properly.
                            if (userName != null && !userName.isEmpty()) {
                                // By now the credential is stored and setup is finished. A null or
                                // empty name only skips the success message and leaves the dialog
                                // open.
                                String msg = String.format(
                                        DropboxIntegrationDialogStrings.getString("INTEGRATION_SUCCESS_MSG"),
                                        userName
                                );
                                
                                JOptionPane.showMessageDialog(this,
                                        msg,
                                        "Dropbox Integration Successful",
                                        JOptionPane.INFORMATION_MESSAGE
                                );
                                
                                setVisible(false);
                                dispose();
                            }
                        } catch (DbxException dbe) {
                            // Raised by the code exchange or the account check, before anything is
                            // stored. The dialog stays open for another try.
                            String title = "DropBox Integration Error";
                            String msg = "Error integrating PWMinder with DropBox.\nPlease check the authorization code.";
                            logger.warn(msg, dbe);
                            JOptionPane.showMessageDialog(this,
                                    msg,
                                    title,
                                    JOptionPane.ERROR_MESSAGE
                            );
                        } catch (BackingStoreException bse) {
                            // An error message is shown, the dialog stays open, and the
                            // steps after the failing store call do not run.
                            String title = "DropBox Integration Error";
                            String msg = "Error saving DropBox credentials.\nPlease try again.";
                            logger.warn("Error saving DropBox Access Token to Backing store.", bse);
                            JOptionPane.showMessageDialog(this,
                                    msg,
                                    title,
                                    JOptionPane.ERROR_MESSAGE
                            );
                        }
                    }
            );
            okButton.setName("okButton");
        }
        return okButton;
    }

    /**
     * Get the cancel button.
     *
     * @return JButton
     */
    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton(
                    DropboxIntegrationDialogStrings.getString("CANCEL_BUTTON_TEXT")
            );
            cancelButton.addActionListener(
                    (ActionEvent ae) -> {
                        logger.debug(ae);
                        setVisible(false);
                        dispose();
                    }
            );
            cancelButton.setName("cancelButton");
        }
        return cancelButton;
    }
//</editor-fold>

    /**
     * Handle the Get Code Button click event to start user local
     * browser authorization process with DropBox
     *
     * @param ae ActionEvent firing the action
     */
    final void handleGetCode(ActionEvent ae) {
        logger.debug(ae);
        // Same steps and error handling as the Get Code button's listener.
        try {
            // Request that the user authorize the app
            // and then generate the URI (for  the redirect)
            requestAuthorizationUrl();

            logger.debug("Authorization URL String: {}", this.authorizationUrl);
            if (this.authorizationUrl == null) {
                throw new URISyntaxException("", "Authorization URL from Dropbox is null.");
            }
            if (this.authorizationUrl.isEmpty()) {
                throw new URISyntaxException(this.authorizationUrl, "Authorization URL from Dropbox was not received.");
            }

            // Open the authorization url in the user's browser
            // The application authorization page should open.
            URI authorizationURI = new URI(this.authorizationUrl);
            Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.BROWSE)) {
                desktop.browse(authorizationURI);
            } else {
                throw new PwMinderException("Opening browser is not supported.");
            }

            // Set the Authorization Code field to editable
            getAuthorizationCodeTextField().setEnabled(true);
        } catch (URISyntaxException use) {
            logger.warn("Error with DropBox Authorization URL.", use);
            String title = "DropBox Integration Error";
            String msg = "Error getting Authorization URL, URL is invalid.\nPlease try again.";
            JOptionPane.showMessageDialog(this,
                    msg,
                    title,
                    JOptionPane.ERROR_MESSAGE
            );
        } catch (PwMinderException pwme) {
            logger.warn("Error opening  Browser.", pwme);

            String title = "DropBox Integration Error";
            String msg = "Error opening Browser to allow Authorization.\nPlease try again.";
            JOptionPane.showMessageDialog(this,
                    msg,
                    title,
                    JOptionPane.ERROR_MESSAGE
            );
        } catch (IOException ioe) {
            logger.warn("Error opening to Open Browser.", ioe);

            String title = "DropBox Integration Error";
            String msg = "Error opening Browser to allow Authorization.\nPlease try again.";
            JOptionPane.showMessageDialog(this,
                    msg,
                    title,
                    JOptionPane.ERROR_MESSAGE
            );
        }
    }

    /**
     * When OK button is clicked, use the authorization code to complete the integration
     * of PWMinder with DropBox.
     *
     * @param ae ActionEvent
     */
    final void handleOk(ActionEvent ae) {
        logger.debug(ae);

        // Same steps as the OK button's listener: exchange, verify, store, finish setup, then
        // close only on a non-empty name.
        String authorizationCode = authorizationCodeTextField.getText();

        try {
            logger.debug("Finishing authentication using authorization code.");
            DbxAppInfo appInfo = DropboxHelper.getAppInfo();

            DbxAuthFinish authFinish = pkceWebAuth.finishFromCode(authorizationCode);
            DbxCredential dbxCredential = new DbxCredential(
                    authFinish.getAccessToken(),
                    authFinish.getExpiresAt(),
                    authFinish.getRefreshToken(),
                    appInfo.getKey()
            );

            logger.debug("Created credential.");
            // Verify that the authorization worked.
            DbxClientV2 client = new DbxClientV2(DropboxHelper.getRequestConfig(), dbxCredential);
            String userName = client.users().getCurrentAccount().getName().getFamiliarName();

            logger.debug("Finished authorization, userId={}", authFinish.getUserId());

            // Store the credential in backing store
            AppPreferences.getInstance().setDbxCredential(dbxCredential);

            // Finish the DropBox setup.
            DropboxHelper.initClient();
          
            // Only do this stuff if the new credentials for this user check out properly.
            if (userName != null && !userName.isEmpty()) {
                String msg = String.format(
                        DropboxIntegrationDialogStrings.getString("INTEGRATION_SUCCESS_MSG"),
                        userName
                );
                JOptionPane.showMessageDialog(this,
                        msg,
                        "Dropbox Integration Successful",
                        JOptionPane.INFORMATION_MESSAGE
                );

                setVisible(false);
                dispose();
            }
        } catch (DbxException dbe) {
            String title = "DropBox Integration Error";
            String msg = "Error integrating PWMinder with DropBox.\nPlease check the authorization code.";
            logger.warn(msg, dbe);
            JOptionPane.showMessageDialog(this,
                    msg,
                    title,
                    JOptionPane.ERROR_MESSAGE
            );
        } catch (BackingStoreException bse) {
            logger.warn("Error saving DropBox Access Token to Backing store.", bse);
        }
    }
    
    /**
     * Handle the Cancel button click, close the dialog without taking any further action.
     * @param ae ActionEvent
     */
    final void handleCancel(ActionEvent ae) {
        logger.debug(ae);
        // Hide then dispose, matching the close operation. Nothing has been stored at this point
        // unless OK already succeeded.
        setVisible(false);
        dispose();
    }
    
    /**
     * DocumentListener interface method.
     *
     * @param de DocumentEvent
     */
    @Override
    public final void insertUpdate(DocumentEvent de) {
        logger.debug(de);
        // All three events recompute, so typing, pasting, deleting or the clear button all keep OK
        // in step with the field.
        getOkButton().setEnabled(hasAuthorizationCode());
    }

    /**
     * DocumentListener interface method.
     *
     * @param de DocumentEvent
     */
    @Override
    public final void removeUpdate(DocumentEvent de) {
        logger.debug(de);
        getOkButton().setEnabled(hasAuthorizationCode());
    }

    /**
     * DocumentListener interface method.
     *
     * @param de DocumentEvent
     */
    @Override
    public final void changedUpdate(DocumentEvent de) {
        logger.debug(de);
        getOkButton().setEnabled(hasAuthorizationCode());
    }

    /**
     * Check if the authorization code field has text.
     *
     * @return if true, enable ok button. false, disable ok button
     */
    private boolean hasAuthorizationCode() {
        // Relies on EnhancedJTextField's own empty test. OK is enabled exactly when it reports
        // text.
        if (!getAuthorizationCodeTextField().isEmpty()) {
            return true;
        }
        return false;
    }
}
