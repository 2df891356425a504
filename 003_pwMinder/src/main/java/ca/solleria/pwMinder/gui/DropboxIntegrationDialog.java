package ca.solleria.pwMinder.gui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.AppException;
import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.dropbox.DropboxHelper;
import ca.solleria.pwMinder.i18n.DropboxIntegrationDialogStrings;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxAuthFinish;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxWebAuth;
import com.dropbox.core.v2.DbxClientV2;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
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
 * Dialog for requesting permission to integrated PWMinder and Dropbox.
 */
public final class DropboxIntegrationDialog extends JDialog implements DocumentListener
{
    /** Log4j logger. */
    static final Logger logger = LogManager.getLogger(DropboxIntegrationDialog.class);
    /** The main panel. */
    private JPanel mainPanel;
    /** 
     * Introduction label to the instructions.
     */
    private StyledLabel introductionLabel;
    /** Information about the steps to integrate PWMinder with Dropbox. */
    private StyledLabel instructionsLabel;
    private StyledLabel step1Label;
    private StyledLabel step2Label;
    private StyledLabel step3Label;
    private StyledLabel step4Label;
    private StyledLabel step5Label;

    /** Button to launch access code retrieval from the Dropbox URL. */
    private JButton codeButton;
    
    /** Label for the text field of the authorization code. */
    private JLabel authorizationCodeLabel;
    /** The field where the user enters the authorization code. */
    private EnhancedJTextField authorizationCodeField;
    /** The OK button of the dialog. */
    private JButton okButton;
    /** The Cancel button of the dialog. */
    private JButton cancelButton;
    
    /** The Autorization URL gotten from Dropbox. */
    private String authorizationUrl;
    /** An instance of DbxWebAuth used to request the Authorization URL. */
    private DbxWebAuth webAuth;
    
    /**
     * Constructor.
     * 
     * @param frame The parent frame.
     */
    public DropboxIntegrationDialog(Frame frame)
    {
        // The authorization URL is requested before the layout is built, because getCodeButton
        // reads it once, when the button is created, to decide whether the button starts enabled.
        super(frame);
        requestAuthorizationUrl();
        buildLayout();
    }
    
    /**
     * Constructor.
     * 
     * @param dialog The parent dialog.
     */
    public DropboxIntegrationDialog(Dialog dialog)
    {
        super(dialog);
        requestAuthorizationUrl();
        buildLayout();
    }
    
    /**
     * Method that uses the DropboxHelper to request an Authentication URL from DropBox.
     */
    private void requestAuthorizationUrl()
    {
        final DbxRequestConfig config    = DropboxHelper.getRequestConfig();
        final DbxAppInfo       appInfo   = DropboxHelper.getAppInfo();
        
        // webAuth is kept as a field because the OK button later finishes this same flow with
        // finishFromCode.
        webAuth = new DbxWebAuth(config, appInfo);
        
        // No redirect URI is given, so Dropbox shows the code to the user, who then pastes it into
        // the authorization code field.
        DbxWebAuth.Request webAuthRequest = DbxWebAuth.newRequestBuilder()
                .withNoRedirect()
                .build();
        
        authorizationUrl = webAuth.authorize(webAuthRequest);
        logger.debug("DropBox Authorization URL: {}", authorizationUrl);
    }

    /**
     * Build the GUI layout. 
     */
    private void buildLayout()
    {
        setName("DropboxIntegrationPanel");
        setTitle(DropboxIntegrationDialogStrings.localize("DIALOG_TITLE"));
        // Closing the window discards the dialog without storing a token.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);     
        this.setIconImage(Icons.getDropboxImage());
        // One growing column. Row 0 holds the main panel and takes the extra height, and row 1
        // holds the buttons.
        this.getContentPane().setLayout(new MigLayout("", "[grow]", "[grow][]"));
        this.getContentPane().add(getMainPanel(),        "cell 0 0,grow");
        // The ok and cancel tags let MigLayout order the two buttons for the platform, and sg 1
        // gives them the same size.
        this.getContentPane().add(getCancelButton(),     "tag cancel,cell 0 1, sg 1");
        this.getContentPane().add(getOkButton(),         "tag ok,cell 0 1, sg 1");
        
        setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
        this.pack();
        this.setLocationRelativeTo(this.getParent());
        // This is set after pack, so the dialog cannot be shrunk below its packed size.
        this.setMinimumSize(this.getPreferredSize());
        // Enter activates the code button, not OK, because OK stays disabled until a code has been
        // typed.
        getRootPane().setDefaultButton(getCodeButton());
    }
    
    /**
     * Get the button to navigate to the DropBox webpage and comfirm PWMinder access. 
     *
     * @return The button to start the process of getting a Dropbox Authorization code.
     * The button will launch the default web browser with the Dropbox authorization URL.
     */
    private JButton getCodeButton()
    {
        if (codeButton == null)
        {
            codeButton = new JButton(DropboxIntegrationDialogStrings.localize("GET_CODE_BUTTON_TEXT"));
            // With a null or empty URL the button stays disabled, so the browser step cannot start
            // and the code field never gets enabled.
            if ((authorizationUrl == null) || (authorizationUrl.length() == 0))
            {
                codeButton.setEnabled(false);
            }
            codeButton.addActionListener(new ActionListener()
            {
                /** Triggered by clicking the Open Browser Button.
                 * 
                 * @param ae The ActionEvent that triggered the call. 
                 */
                @Override
                public final void actionPerformed(final ActionEvent ae)
                {
                    logger.debug(ae);
                    try
                    {
                        // URISyntaxException does not accept a null input string, so the empty
                        // string is passed for the missing URL.
                        if (authorizationUrl == null)
                        {
                            throw new URISyntaxException("", "Authorization URL from Dropbox is null.");
                        }
                        if (authorizationUrl.isEmpty())
                        {
                            throw new URISyntaxException(authorizationUrl, "Authorization URL from Dropbox was not received.");
                        }
                        URI uri = new URI(authorizationUrl);
                        
                        Desktop desktop = Desktop.getDesktop();
                        if (desktop.isSupported(Desktop.Action.BROWSE))
                        {
                            desktop.browse(uri);
                            // The code field starts disabled and is enabled only after the browser
                            // has been launched. Any failure in this handler leaves it disabled.
                            getAuthorizationCodeField().setEnabled(true);
                        }
                        else
                        {
                            // This reaches the same log-only handling as an IOException from
                            // browse, and the user sees no message.
                            throw new AppException("Opening browser is not supported.");
                        }
                        
                    }
                    catch (URISyntaxException exc)
                    {
                        logger.warn("Error with DropBox Authorization URL.", exc);
                    }
                    catch (AppException e)
                    {
                        logger.warn("Error opening to Open Browser.", e);
                    }
                    catch (IOException e)
                    {
                        logger.warn("Error opening to Open Browser.", e);
                    }
                }
            });
            codeButton.setName("getCodeButton");
        }
        
        return codeButton;
    }
    
    /**
     * Get the Text Field where the user can enter the Authorization code.
     * 
     * @return The Text field for entering the authorization code.
     */
    private EnhancedJTextField getAuthorizationCodeField()
    {
        if (authorizationCodeField == null)
        {
            // The field starts disabled until the code button enables it. Every document change
            // re-evaluates whether OK is enabled.
            authorizationCodeField = new EnhancedJTextField(true);
            authorizationCodeField.setRequired(true);
            authorizationCodeField.setEnabled(false);
            authorizationCodeField.getDocument().addDocumentListener(this);
            authorizationCodeField.setName("authorizationCodeTextField");
            if (AppUtils.isQuaquaLookAndFeel())
            {
                authorizationCodeField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return authorizationCodeField;
    }
    
    /**
     * Get the OK button for the dialog. 
     * 
     * @return The ok button.
     */
    private JButton getOkButton()
    {
        if (okButton == null)
        {
            okButton = new JButton(DropboxIntegrationDialogStrings.localize("OK_BUTTON_TEXT"));
            // The document listener enables this once the code field is no longer empty.
            okButton.setEnabled(false);
            okButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent event)
                {
                    logger.debug(event);
                    // The field already exists here, because buildLayout created it through
                    // getMainPanel.
                    String authorizationCode = authorizationCodeField.getText();
                    try
                    {
                        logger.debug("Finishing authentication using authorization code.");
                        // The pasted code is exchanged for an access token, using the same webAuth
                        // that produced the authorization URL.
                        final DbxAuthFinish authFinish = webAuth.finishFromCode(authorizationCode);
                        // A separate client reads the account name before anything is saved, so a
                        // DbxException here or in the lookup leaves no token stored.
                        final DbxClientV2   client     = new DbxClientV2(DropboxHelper.getRequestConfig(), 
                                                                         authFinish.getAccessToken());
                        final String        userName = client.users().getCurrentAccount().getName().getFamiliarName();
                        logger.debug("Finished authorization, userId={}", authFinish.getUserId());
                        // If saving throws BackingStoreException, createClient and the success
                        // message are skipped.
                        AppPreferences.getInstance().setDropboxToken(authFinish.getAccessToken());
                        
                        DropboxHelper.createClient();
                        
                        // The dialog closes only when a non-empty familiar name was returned. The
                        // token has been stored either way.
                        if ((userName != null) && (!userName.isEmpty()))
                        {
                            String msg = String.format(DropboxIntegrationDialogStrings.localize("INTEGRATION_SUCCESS_MSG"), 
                                                       userName);
                            JOptionPane.showMessageDialog(DropboxIntegrationDialog.this, 
                                                          msg, 
                                                          "Dropbox Integration Successful", 
                                                          JOptionPane.INFORMATION_MESSAGE);
                            setVisible(false);
                            dispose();
                        }
                    }
                    catch (DbxException exc)
                    {
                        String title    = "DropBox Integration Error";
                        String errorMsg = "Error integrating PWMinder with DropBox.\nPlease check the authorization code.";
                        logger.warn(errorMsg, exc);
                        // The dialog stays open, so the user can enter another code.
                        JOptionPane.showMessageDialog(DropboxIntegrationDialog.this, errorMsg, title, JOptionPane.ERROR_MESSAGE);
                    }
                    catch (BackingStoreException exc)
                    {
                        // The dialog stays open and an error message is shown.
                        String errorMsg = "Error saving DropBox Access Token to Backing store.";
                        logger.warn(errorMsg, exc);
                        JOptionPane.showMessageDialog(DropboxIntegrationDialog.this, errorMsg, 
                                                      "DropBox Integration Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
            okButton.setName("okButton");
        }
        
        return okButton;
    }

    /**
     * Get the main panel for the dialog.
     * 
     * @return The main panel.
     */
    private JPanel getMainPanel()
    {
        if (mainPanel == null)
        {
            mainPanel = new JPanel();
            mainPanel.setBorder(AppUtils.createTitledBorder(DropboxIntegrationDialogStrings.localize("PANEL_TITLE")));
            mainPanel.setName("mainPanel");
            // Nine rows: intro (0), a 10px gap, the instructions heading and five steps (1 to 6),
            // a 10px gap, the code button (7), a 10px gap, then the code label and field (8).
            mainPanel.setLayout(new MigLayout("", "[][grow]", "[]10px[][][][][][]10px[]10px[]"));
            // The text rows span both columns. Only row 8 splits into a label column and a growing
            // field column.
            mainPanel.add(getIntroductionLabel(),  "cell 0 0 2 1");
            mainPanel.add(getInstructionsLabel(),  "cell 0 1 2 1");
            mainPanel.add(getInstruction1Label(),  "cell 0 2 2 1");
            mainPanel.add(getInstruction2Label(),  "cell 0 3 2 1");
            mainPanel.add(getInstruction3Label(),  "cell 0 4 2 1");
            mainPanel.add(getInstruction4Label(),  "cell 0 5 2 1");
            mainPanel.add(getInstruction5Label(),  "cell 0 6 2 1");
            mainPanel.add(getCodeButton(),         "cell 0 7, sg 1");
            mainPanel.add(getAuthorizationCodeLabel(), "cell 0 8,alignx trailing");
            mainPanel.add(getAuthorizationCodeField(), "cell 1 8,growx");
        }
        return mainPanel;
    }
    
    /**
     * Get the label introducing the instructions.
     * 
     * @return The label for the introduction to the integration instructions.
     */
    private StyledLabel getIntroductionLabel()
    {
        if (introductionLabel == null)
        {
            introductionLabel = StyledLabelBuilder.createStyledLabel(DropboxIntegrationDialogStrings.localize("INTRODUCTION_TEXT"));
            introductionLabel.setLineWrap(true);
            introductionLabel.setName("introductionLabel");
        }
        return introductionLabel;
    }
    
    /**
     * Get the label for showing the step by step instructions to integrating PWMinder with Dropbox.
     * 
     * @return The instructions on how to integrated PWMinder into Dropbox.
     */
    private StyledLabel getInstructionsLabel()
    {
        if (instructionsLabel == null)
        {
            instructionsLabel = StyledLabelBuilder.createStyledLabel(DropboxIntegrationDialogStrings.localize("INSTRUCTIONS_TEXT"));
            instructionsLabel.setName("instructionsLabel");
        }
        
        return instructionsLabel;
    }
    
    /**
     * Get the label for instruction 1.
     * 
     * @return The first instruction.
     */
    private StyledLabel getInstruction1Label()
    {
        if (step1Label == null)
        {
            step1Label = StyledLabelBuilder.createStyledLabel(DropboxIntegrationDialogStrings.localize("STEP_1_TEXT"));
            step1Label.setLineWrap(true);
            step1Label.setName("instruction1Label");
        }
        return step1Label;
    }
    
    /**
     * Get the label for instruction 2.
     * 
     * @return The second instruction.
     */
    private StyledLabel getInstruction2Label()
    {
        if (step2Label == null)
        {
            step2Label = StyledLabelBuilder.createStyledLabel(DropboxIntegrationDialogStrings.localize("STEP_2_TEXT"));
            step2Label.setName("instruction2Label");
        }
        
        return step2Label;
    }
    
    /**
     * Get the label for instruction 3.
     * 
     * @return The third instruction.
     */
    private StyledLabel getInstruction3Label()
    {
        if (step3Label == null)
        {
            step3Label = StyledLabelBuilder.createStyledLabel(DropboxIntegrationDialogStrings.localize("STEP_3_TEXT"));
            step3Label.setName("instruction3Label");
        }
        
        return step3Label;
    }
    
    /**
     * Get the label for instruction 4.
     * 
     * @return The fourth instruction.
     */
    private StyledLabel getInstruction4Label()
    {
        if (step4Label == null)
        {
            step4Label = StyledLabelBuilder.createStyledLabel(DropboxIntegrationDialogStrings.localize("STEP_4_TEXT"));
            step4Label.setName("instruction4Label");
        }
        return step4Label;
    }
    
    
    /**
     * Get the label for instruction 5.
     * 
     * @return The fifth instruction.
     */
    private StyledLabel getInstruction5Label()
    {
        if (step5Label == null)
        {
            step5Label = StyledLabelBuilder.createStyledLabel(DropboxIntegrationDialogStrings.localize("STEP_5_TEXT"));
            step5Label.setName("instruction5Label");
        }
        
        return step5Label;
    }
    
    /**
     * Get the label for the Authorization Code field.
     * 
     * @return The authorization code label.
     */
    private JLabel getAuthorizationCodeLabel()
    {
        if (authorizationCodeLabel == null)
        {
            authorizationCodeLabel = new JLabel(DropboxIntegrationDialogStrings.localize("AUHORIZATION_CODE_LABEL"));
            authorizationCodeLabel.setName("authorizationCodeLabel");
        }
        
        return authorizationCodeLabel;
    }
    
    /**
     * Get the cancel button for the dialog.
     * 
     * @return The cancel button.
     */
    private JButton getCancelButton()
    {
        if (cancelButton == null)
        {
            cancelButton = new JButton(DropboxIntegrationDialogStrings.localize("CANCEL_BUTTON_TEXT"));
            cancelButton.addActionListener(new DropboxCancelListener(this));
            cancelButton.setName("cancelButton");
        }
        
        return cancelButton;
    }
    
    // ==================================================================================
    // DocumentListener related methods.
    // ==================================================================================
    
    @Override
    public final void insertUpdate(final DocumentEvent docEvent)
    {
        DialogLogging.logger.debug(docEvent);
        // Each event recomputes the state from the field's content, so inserts, removals and
        // attribute changes all reach the same result.
        getOkButton().setEnabled(isAuthorizationCodeEntered());
    }

    @Override
    public final void removeUpdate(final DocumentEvent docEvent)
    {
        DialogLogging.logger.debug(docEvent);        
        getOkButton().setEnabled(isAuthorizationCodeEntered());
    }

    /**
     * Gives notification that an attribute or set of attributes changed.
     */
    @Override
    public final void changedUpdate(final DocumentEvent docEvent)
    {
        DialogLogging.logger.debug(docEvent);
        getOkButton().setEnabled(isAuthorizationCodeEntered());
    }
    
    // -----------------------------------------------------------------------------------
    // Utility Methods
    // -----------------------------------------------------------------------------------
    
    /**
     * Determine whether an authorization code has been entered by the user.
     * 
     * @return True is a authorization code has been entered..
     */
    private boolean isAuthorizationCodeEntered()
    {
        // Returns false exactly when the field's isEmpty reports true.
        boolean bAuthCodeEntered = true;
        EnhancedJTextField authCodeField = getAuthorizationCodeField();
        
        if (authCodeField.isEmpty())
        {
            bAuthCodeEntered = false;
        }
        return bAuthCodeEntered;
    }
}
