/*
 * Shows one record's password in a read-only field inside an application-modal dialog, with Copy
 * and Close buttons. The constructor stores the record name and password before initComponents,
 * because the lazily built panel and field read them as they are created. Copy goes through
 * CopyButtonListener to copyPasswordToClipboard, which writes the system clipboard and asks the
 * main window controller to start its clearing timer. Close goes through CloseButtonListener,
 * which hides and disposes the dialog. The panel's preferred width is widened when needed so the
 * titled border's text fits.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.resources.DisplayPasswordDialogStrings;

import com.formdev.flatlaf.util.FontUtils;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog that displays the password of a record and lets the user copy it to the clipboard.
 */
public final class PasswordDisplayDialog extends javax.swing.JDialog
{
    /**
     * Package-visible so the copy and close listeners log under this dialog's logger.
     */
    final static Logger LOGGER = LogManager.getLogger(PasswordDisplayDialog.class);
    private static final long serialVersionUID = 1L;
    private JPanel infoPanel = null;
    private JLabel passwordLabel = null;
    private JTextField passwordTextField = null;
    private JButton copyButton = null;
    private JButton closeButton = null;
    private String recordName = "";
    private String password = "";
    /**
     * Receives the clipboard-clear timer request after each copy.
     */
    private MainWindowController mainWindowManager;

    /**
     * PasswordDisplayDialog constructor
     *
     * @param owner   the owning main window
     * @param mainWindowManager
     * @param recordName - Record name
     * @param password    the password to display
     */
    public PasswordDisplayDialog(final MainWindow owner, final MainWindowController mainWindowManager, final String recordName, final String password)
    {
        super(owner);
        this.mainWindowManager = mainWindowManager;
        this.recordName = recordName;
        this.password = password;
        initComponents();
        // Runs after pack, so centring on the owner and the minimum size use the packed
        // dimensions. With resizing off, the packed size is the final size.
        setLocationRelativeTo(getParent());
        setMinimumSize(getPreferredSize());
        setResizable(false);
        // Enter presses Close, not Copy.
        getRootPane().setDefaultButton(closeButton);
    }

    private void initComponents()
    {
        setName("DisplayPasswordDialog");
        this.setTitle(DisplayPasswordDialogStrings.getString("PASSWORD_TEXT"));
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        MigLayout thisLayout = new MigLayout();
        // A single filling column holds the info panel in the first row, with an unrelated gap
        // before the button row. In that row the ok and cancel tags let MigLayout order Copy and
        // Close.
        thisLayout.setLayoutConstraints("insets dialog, fillx");
        thisLayout.setColumnConstraints("[grow, fill]");
        thisLayout.setRowConstraints("[grow, fill]unrelated[]");
        getContentPane().setLayout(thisLayout);
        getContentPane().add(getInfoPanel(), "cell 0 0");
        getContentPane().add(getCopyButton(), "cell 0 1, tag ok, grow 0 0");
        getContentPane().add(getCloseButton(), "cell 0 1, tag cancel, grow 0 0");
        this.pack();
    }

    private JPanel getInfoPanel()
    {
        if (infoPanel == null)
        {
            infoPanel = new JPanel();
            infoPanel.setName("infoPanel");

            // The record name fills the first format specifier of the localized title template.
            TitledBorder border = DesktopUtils.createTitledBorder(
                    String.format(DisplayPasswordDialogStrings.getString("PASSWORD_PANEL_TITLE"), recordName));
            infoPanel.setBorder(border);
            MigLayout infoPanelLayout = new MigLayout();
            infoPanelLayout.setLayoutConstraints("fillx");
            // The label column is right-aligned, and the field column has a 150-pixel minimum and
            // takes the remaining width.
            infoPanelLayout.setColumnConstraints("[align right][150:n:n, grow, fill]");
            infoPanelLayout.setRowConstraints("[]");
            infoPanel.setLayout(infoPanelLayout);
            infoPanel.add(getPasswordLabel(), "cell 0 0");
            infoPanel.add(getPasswordTextField(), "cell 1 0");

            // make sure the panel is wide enough to fit the title in
            int prefHeight = infoPanel.getPreferredSize().height;
            int prefPanelWidth = infoPanel.getPreferredSize().width;
            int prefTitleWidth = border.getMinimumSize(this).width + 5;      // provide a little extra space

            int prefWidth;
            // The larger width wins. For example, content 220 against a title of 180+5=185 keeps
            // 220, while content 160 against 185 gives 185. The height is kept unchanged.
            if (prefPanelWidth >= prefTitleWidth)
            {
                prefWidth = prefPanelWidth;
            }
            else
            {
                prefWidth = prefTitleWidth;
            }

            // Setting the preferred size pins it, so layout no longer recomputes it from the
            // children.
            infoPanel.setPreferredSize(new java.awt.Dimension(prefWidth, prefHeight));

        }

        return infoPanel;
    }

    private JLabel getPasswordLabel()
    {
        if (passwordLabel == null)
        {
            passwordLabel = new JLabel();
            passwordLabel.setName("passwordLabel");
            passwordLabel.setText(DisplayPasswordDialogStrings.getString("PASSWORD_LABEL"));
        }

        return passwordLabel;
    }

    private JTextField getPasswordTextField()
    {
        if (passwordTextField == null)
        {
            passwordTextField = new JTextField();
            // Read-only so the password can be selected and copied but not changed.
            passwordTextField.setEditable(false);
            passwordTextField.setText(password);
            passwordTextField.setName("passwordTextField");

            Font currentDialogFont = passwordTextField.getFont();
            // Swaps in a named composite font from FlatLaf's FontUtils while keeping the
            // look-and-feel's current font size.
            Font jetBrainsMono = FontUtils.getCompositeFont("JetBrains Mono", Font.PLAIN, currentDialogFont.getSize());
            passwordTextField.setFont(jetBrainsMono);

            LOGGER.debug("Preferred Size: {}", passwordTextField.getPreferredSize());
        }

        return passwordTextField;
    }

    private JButton getCopyButton()
    {
        if (copyButton == null)
        {
            copyButton = new JButton();
            copyButton.setText(DisplayPasswordDialogStrings.getString("COPY"));
            copyButton.setIcon(Icons.getCopyClipboardIcon());
            copyButton.setToolTipText("Copy Password to Clipboard");
            copyButton.setName("copyButton");
            copyButton.addActionListener(new CopyButtonListener(this));
        }

        return copyButton;
    }

    private JButton getCloseButton()
    {
        if (closeButton == null)
        {
            closeButton = new JButton();
            closeButton.setText(DisplayPasswordDialogStrings.getString("CLOSE"));
            closeButton.setName("closeButton");
            closeButton.addActionListener(new CloseButtonListener(this));
        }

        return closeButton;
    }

    /**
     * Copy the current password to the clipboard.
     */
    void copyPasswordToClipboard()
    {
        // Uses the password held by the dialog, not the field text; the field is not editable, so
        // the two stay equal.
        String infoString = password;
        LOGGER.debug("Copying password to clipboard.");
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Clipboard clipboard = toolkit.getSystemClipboard();
        StringSelection selection = new StringSelection(infoString);
        // A null owner means this code gets no notice when another program replaces the clipboard
        // contents.
        clipboard.setContents(selection, null);
        mainWindowManager.startClipboardClearTimer();
    }

}
