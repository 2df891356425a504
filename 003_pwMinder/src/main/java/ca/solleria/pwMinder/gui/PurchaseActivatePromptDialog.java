package ca.solleria.pwMinder.gui;

import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.expiry.ExpiryManager;
import ca.solleria.pwMinder.i18n.PurchaseActivatePromptDialogStrings;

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
 * the dialog we display to prompt the user to either purchase a
 * product licence, to activate their license, or to cancel.
 */
public class PurchaseActivatePromptDialog extends JDialog
{
  /** standard logger. */
  private static final Logger LOG = LogManager.getLogger(PurchaseActivatePromptDialog.class);

  /** the current licensing state. */
  private LicenseState licenseState;

  // GUI components
  /** the main panel for all content. */
  private JPanel mainPanel;

  /** the instructions text. */
  private StyledLabel instructionsLabel;

  /** the purchase button. */
  private JButton purchaseButton;

  /** the activate button. */
  private JButton activateButton;

  /** the cancel button. */
  private JButton cancelButton;

  /** the purchase result, one of the {@link PurchaseResult} values. */
  private int result;

  /** the three possible response actions. */
  protected static final class PurchaseResult
  {
    /** the purchase button. */
    public static final int PURCHASE = 1;
    /** the activate button. */
    public static final int ACTIVATE = 2;
    /** the cancel button. */
    public static final int CANCEL = 3;
  }

  /**
   * constructor.
   *
   * @param state the current licensing state
   */
  public PurchaseActivatePromptDialog(LicenseState state)
  {
    // assign local variables
    this.licenseState = state;
    PurchaseActivatePromptDialog me = this;

    // form stuff
    me.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    me.setName("PurchaseActivatePromptDialog");
    me.setIconImage(Icons.getInputValidationImage());

    // Every state other than TRIAL_PERIOD gets the expired title. The instructions text follows
    // the same rule.
    if (this.licenseState == LicenseState.TRIAL_PERIOD)
    {
      me.setTitle(PurchaseActivatePromptDialogStrings.localize("DIALOG_TITLE_TRIAL"));
    }
    else
    {
      me.setTitle(PurchaseActivatePromptDialogStrings.localize("DIALOG_TITLE_TRIAL_EXPIRED"));
    }

    // One column. The content row grows, and the button row stays at its preferred height.
    me.getContentPane().setLayout(new MigLayout("", "[grow]", "[grow][]"));
    me.getContentPane().add(me.getMainPanel(), "cell 0 0,grow");
    // Purchase and activate are both tagged ok, so MigLayout groups them on the ok side, with
    // cancel on the other. sg 1 gives all three buttons the same size.
    me.getContentPane().add(me.getPurchaseButton(), "cell 0 1,tag ok,sg 1");
    me.getContentPane().add(me.getActivateButton(), "cell 0 1,tag ok,sg 1");
    me.getContentPane().add(me.getCancelButton(), "cell 0 1,tag cancel,sg 1");
    // Modality makes setVisible(true) in showDialog() block until a button or the window close
    // disposes the dialog.
    me.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

    me.pack(); // size based upon components requirements.
    me.setLocationRelativeTo(me.getParent());
    me.setMinimumSize(me.getPreferredSize());
    me.setResizable(false);

    // point the default button to purchase
    me.getPurchaseButton().requestFocus();
    // Pressing Enter triggers purchase.
    me.getRootPane().setDefaultButton(me.getPurchaseButton());
  }

  /**
   * shows the dialog box.
   *
   * @return the button pressed by the user
   */
  public final int showDialog()
  {
    this.setVisible(true);
    // Closing the window sets no result, so it stays 0. That matches none of the PurchaseResult
    // values, and callers must not treat it as PURCHASE, ACTIVATE or CANCEL.
    return this.result;
  }

  /**
   * gets the main panel holding the instructions.
   *
   * @return JPanel
   */
  private JPanel getMainPanel()
  {
    PurchaseActivatePromptDialog me = this;

    if (me.mainPanel == null)
    {
      me.mainPanel = new JPanel();
      me.mainPanel.setBorder(AppUtils.createTitledBorder(PurchaseActivatePromptDialogStrings.localize("PANEL_TITLE")));
      me.mainPanel.setName("mainPanel");
      me.mainPanel.setLayout(new MigLayout("", "[]", "[]"));

      // add components to the main panel
      me.mainPanel.add(me.getInstructionsLabel(), "cell 0 0");
      // end panel components
    }

    return me.mainPanel;
  }

  /**
   * builds the instructions label for the current licensing state.
   */
  private StyledLabel getInstructionsLabel()
  {
    PurchaseActivatePromptDialog me = this;

    if (me.instructionsLabel == null)
    {
      // The expiry date is formatted into the localized text before StyledLabelBuilder parses it.
      // Any style markup in the resource string is therefore applied to the finished text.
      if (me.licenseState == LicenseState.TRIAL_PERIOD)
      {
        // setup options for trial mode
        me.instructionsLabel = StyledLabelBuilder.createStyledLabel(
          String.format(PurchaseActivatePromptDialogStrings.localize("INSTRUCTIONS_TEXT_TRIAL"),
            ExpiryManager.INSTANCE.getExpiryDateText()));
      }
      else
      {
        me.instructionsLabel = StyledLabelBuilder.createStyledLabel(
          String.format(PurchaseActivatePromptDialogStrings.localize("INSTRUCTIONS_TEXT_TRIAL_EXPIRED"),
            ExpiryManager.INSTANCE.getExpiryDateText()));
      }

      me.instructionsLabel.setName("instructionsLabel");
    }

    return me.instructionsLabel;
  }

  /**
   * builds the purchase button.
   */
  private JButton getPurchaseButton()
  {
    PurchaseActivatePromptDialog me = this;

    if (me.purchaseButton == null)
    {
      me.purchaseButton = new JButton(PurchaseActivatePromptDialogStrings.localize("PURCHASE_BUTTON"));
      me.purchaseButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            LOG.debug(e);

            // result must be set before dispose(), because dispose() ends the modal wait and
            // showDialog() returns this value right away.
            me.result = PurchaseResult.PURCHASE;
            me.dispose();
          }
        });
      me.purchaseButton.setToolTipText(PurchaseActivatePromptDialogStrings.localize("PURCHSE_BUTTON_TOOLTIP"));
      me.purchaseButton.setName("purchaseButton");
    }

    return me.purchaseButton;
  }

  /**
   * builds the activate button.
   */
  private JButton getActivateButton()
  {
    PurchaseActivatePromptDialog me = this;

    if (me.activateButton == null)
    {
      me.activateButton = new JButton(PurchaseActivatePromptDialogStrings.localize("ACTIVATE_BUTTON"));
      me.activateButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            LOG.debug(e);

            // ACTIVATE is stored before dispose() releases showDialog().
            me.result = PurchaseResult.ACTIVATE;
            me.dispose();
          }
        });
      me.activateButton.setToolTipText(PurchaseActivatePromptDialogStrings.localize("ACTIVATE_BUTTON_TOOLTIP"));
      me.activateButton.setName("activateButton");
    }

    return me.activateButton;
  }

  /**
   * builds the cancel button.
   */
  private JButton getCancelButton()
  {
    PurchaseActivatePromptDialog me = this;

    if (me.cancelButton == null)
    {
      me.cancelButton = new JButton(PurchaseActivatePromptDialogStrings.localize("CANCEL_BUTTON"));
      me.cancelButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            LOG.debug(e);

            // An explicit CANCEL, unlike closing the window, which leaves result at 0.
            me.result = PurchaseResult.CANCEL;
            me.dispose();
          }
        });
      me.cancelButton.setName("cancelButton");
    }

    return me.cancelButton;
  }
}
