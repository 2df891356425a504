/*
 * Shows a modal prompt that explains the trial state and lets the user choose purchase, activate
 * or cancel, then returns that choice as an int. The constructor stores the activation status and
 * runs initLayout, which builds the components through lazy getters and packs the window.
 * showDialog then blocks in setVisible(true) until a button handler stores a Result code in result
 * and disposes the dialog. The status picks both the title and the instruction text: TRIAL_PERIOD
 * gets the trial wording and any other value gets the expired wording. Closing the window with its
 * close box disposes it without setting result, so showDialog returns 0, which matches no Result
 * code.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.license.ExpiryChecker;
import ca.solleria.pwMinder.resources.PurchaseActivatePromptDialogStrings;

import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog that shows info about why the activation screen is being shown.
 */
public class ActivationPromptDialog extends JDialog {

  private static final long serialVersionUID = 4631739740663199150L;
  static final Logger logger = LogManager.getLogger(ActivationPromptDialog.class);

  /**
   * Only ever compared with TRIAL_PERIOD, and it must be set before initLayout runs because the
   * title and the label text both depend on it.
   */
  private ActivationStatus activationStatus;
  
  private JPanel mainPanel;
  private StyledLabel instructionsLabel;
  private JButton purchaseButton;
  private JButton activateButton;
  private JButton cancelButton;

  
  /**
   * One of the three button handlers sets this just before disposing; any other way of closing
   * leaves the int default of 0.
   */
  int result;
  
  /**
   * Result type.
   */
  protected static final class Result {
    /**
     * Purchase.
     */
    public static final int PURCHASE = 1;
    /**
     * Activate.
     */
    public static final int ACTIVATE = 2;
    /**
     * Cancel.
     */
    public static final int CANCEL = 3;
    
    private static int[] constants() { return new int[] {PURCHASE, ACTIVATE, CANCEL}; }
  }
  
  /**
   * Create the dialog.
   */
  public ActivationPromptDialog(ActivationStatus activationStatus_) {
    super();
    // Assigned before initLayout because the layout code reads the status.
    activationStatus = activationStatus_;
    initLayout();
  }
  
  /**
   * Show the modal dialog.
   * @return Result obtained on the dialog
   */
  public final int showDialog() {
    // The dialog is application-modal, so setVisible(true) blocks until a handler disposes it, and
    // result already holds the choice when it is read.
    setVisible(true);
    return result;
  }
  
  /**
   * Create component layout.
   */
  private void initLayout() {
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setName("PurchaseActivatePromptDialog");
    setIconImage(Icons.getActivationIconImage());
    if (activationStatus == ActivationStatus.TRIAL_PERIOD) {
      setTitle(PurchaseActivatePromptDialogStrings.getString("DIALOG_TITLE_TRIAL"));
    }
    else {
      setTitle(PurchaseActivatePromptDialogStrings.getString("DIALOG_TITLE_TRIAL_EXPIRED"));
    }
    // One growing column with two rows: the panel row grows, and the button row keeps its
    // preferred height.
    getContentPane().setLayout(new MigLayout("", "[grow]", "[grow][]"));
    getContentPane().add(getMainPanel(), "cell 0 0,grow");
    // All three buttons share cell 0 1. "sg 1" puts them in one size group so they get equal
    // widths, and the ok and cancel tags let MigLayout order them by the platform's button order.
    getContentPane().add(getPurchaseButton(), "cell 0 1,tag ok,sg 1");
    getContentPane().add(getActivateButton(), "cell 0 1,tag ok,sg 1");
    getContentPane().add(getCancelButton(), "cell 0 1,tag cancel,sg 1");
    this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    // pack comes first so the size is known before the dialog is centred and before that packed
    // size becomes the minimum.
    pack();
    this.setLocationRelativeTo(this.getParent());
    this.setMinimumSize(getPreferredSize());
    this.setResizable(false);
    this.getPurchaseButton().requestFocus();
    // Pressing Enter triggers Purchase, the same button that asks for initial focus.
    this.getRootPane().setDefaultButton(getPurchaseButton());
  }
  
  /**
   * Returns the main panel.
   * @return the main panel.
   */
  private JPanel getMainPanel() {
    // Built on the first call only; later calls return the same panel.
    if (mainPanel == null) {
      mainPanel = new JPanel();
      mainPanel.setBorder(DesktopUtils.createTitledBorder(PurchaseActivatePromptDialogStrings.getString("PANEL_TITLE")));
      mainPanel.setName("mainPanel");
      mainPanel.setLayout(new MigLayout("", "[]", "[]"));
      mainPanel.add(getInstructionsLabel(), "cell 0 0");
    }
    return mainPanel;
  }
  
  private StyledLabel getInstructionsLabel() {
    if (instructionsLabel == null) {
      // Both branches pass the formatted expiry date into the resource's format string; only the
      // resource key differs. The result goes through StyledLabelBuilder so the text can carry
      // style markup.
      if (activationStatus == ActivationStatus.TRIAL_PERIOD) {
        String text = String.format(PurchaseActivatePromptDialogStrings.getString("INSTRUCTIONS_TEXT_TRIAL"), 
            ExpiryChecker.INSTANCE.getFormattedExpiryDate());
        instructionsLabel = StyledLabelBuilder.createStyledLabel(text);
      }
      else {
        String text = String.format(PurchaseActivatePromptDialogStrings.getString("INSTRUCTIONS_TEXT_TRIAL_EXPIRED"), 
            ExpiryChecker.INSTANCE.getFormattedExpiryDate());
        instructionsLabel = StyledLabelBuilder.createStyledLabel(text);
      }
      instructionsLabel.setName("instructionsLabel");
    }
    return instructionsLabel;
  }
  
  /**
   * The purchase button.
   * @return the purchase button.
   */
  private JButton getPurchaseButton() {
    if (purchaseButton == null) {
      purchaseButton = new JButton(PurchaseActivatePromptDialogStrings.getString("PURCHASE_BUTTON"));
      purchaseButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
          onPurchase(ae);
        }
      });
      purchaseButton.setToolTipText(PurchaseActivatePromptDialogStrings.getString("PURCHSE_BUTTON_TOOLTIP"));
      purchaseButton.setName("purchaseButton");
    }
    return purchaseButton;
  }
  
  private JButton getActivateButton() {
    if (activateButton == null) {
      activateButton = new JButton(PurchaseActivatePromptDialogStrings.getString("ACTIVATE_BUTTON"));
      activateButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
          onActivate(ae);
        }
      });
      activateButton.setToolTipText(PurchaseActivatePromptDialogStrings.getString("ACTIVATE_BUTTON_TOOLTIP"));
      activateButton.setName("activateButton");
    }
    return activateButton;
  }
  
  private JButton getCancelButton() {
    if (cancelButton == null) {
      cancelButton = new JButton(PurchaseActivatePromptDialogStrings.getString("CANCEL_BUTTON"));
      cancelButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
          onCancel(ae);
        }
      });
      cancelButton.setName("cancelButton");
    }
    return cancelButton;
  }
  
  /**
   * Each handler logs the event, records its code and disposes the dialog, and disposing is what
   * lets showDialog return.
   */
  void onPurchase(ActionEvent ae) {
    logger.debug(ae);
    this.result = Result.PURCHASE;
    this.dispose();
  }
  
  void onActivate(ActionEvent ae) {
    logger.debug(ae);
    this.result = Result.ACTIVATE;
    this.dispose();
  }
  
  void onCancel(ActionEvent ae) {
    logger.debug(ae);
    this.result = Result.CANCEL;
    this.dispose();
  }
}
