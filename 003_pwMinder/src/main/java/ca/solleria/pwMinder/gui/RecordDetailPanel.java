/*
 * Shows one password record as a read-only form with a toolbar, and passes the user's actions on
 * to the repository controller. The constructor lays out a MigLayout grid by calling a getter for
 * each component; each getter creates its component on first call and returns that same instance
 * on later calls. updateRecord then fills every control from a record, or blanks them all for
 * null, and stores the record in the field that the toolbar, copy, display and auto-login handlers
 * read when clicked. Each button handler calls recordActions.clearTreeSelection before it acts.
 * Copies go through copyToClipboard, which starts the controller's clipboard clear timer, and a
 * left click on the URL or email field opens the desktop browser or mail client.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.AutoLogin;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.LookAndFeelType;
import ca.solleria.pwMinder.i18n.RecordDetailPanelStrings;
import ca.solleria.pwMinder.model.PasswordRecord;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Map;
import java.util.prefs.BackingStoreException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Components live in fields that start as null and are built by their getters. updateRecord reads
 * recordNameLabel and configureAutoLoginButton straight from their fields rather than through
 * getters, so it depends on the constructor having already created them.
 */
public final class RecordDetailPanel extends JPanel {

    private static final Logger logger = LogManager.getLogger(RecordDetailPanel.class);

    /**
     * Built during field initialisation, before the constructor body runs, so its constructor can
     * already capture this panel. The constructor registers it on the panel itself, not on the
     * child fields.
     */
    private RecordMouseAdapter mouseAdapter = new RecordMouseAdapter();

    private JToolBar toolbar = null;
    private JButton modifyButton = null;
    private JButton deleteButton = null;
    private JButton infoButton = null;
    private JButton favouritesButton = null;
    private JButton copyLoginButton = null;
    private JButton autoLoginButton = null;
    private JButton configureAutoLoginButton = null;

    private JLabel recordNameLabel = null;
    private JLabel descriptionLabel = null;
    private JTextArea descriptionTextArea = null;
    private JScrollPane descriptionScrollPane = null;

    private JLabel loginLabel = null;
    private EnhancedJTextField loginField = null;

    private JLabel passwordLabel = null;
    private JTextField passwordField = null;
    private JButton displayPasswordButton = null;
    private JButton copyPasswordButton = null;

    private JLabel accountNumberLabel = null;
    private EnhancedJTextField accountNumberField = null;

    private JLabel urlLabel = null;
    private EnhancedJTextField urlField = null;

    private JLabel emailLabel = null;
    private EnhancedJTextField emailField = null;

    private JLabel passwordExpiryLabel = null;
    private EnhancedJTextField passwordExpiryField = null;

    private JLabel passwordExpiresInLabel = null;
    private EnhancedJTextField passwordExpiresInField = null;

    /**
     * The record every handler acts on. Handlers read it at click time instead of capturing it
     * when the listener is made, so after updateRecord swaps it, each button works on the new
     * record. updateRecord(null) sets it to null and disables the copy, display, auto-login and
     * configure buttons.
     */
    private PasswordRecord record = null;

    private JLabel securityQuestionLabel = null;
    private JScrollPane securityQuestionScrollPane = null;
    private JTextArea securityQuestionTextArea = null;

    private JLabel securityAnswerLabel = null;
    private JTextField securityAnswerField = null;

    private JLabel notesLabel = null;
    private JScrollPane notesScrollPane = null;
    private JTextArea notesTextArea = null;
    private JLabel categoryLabel;

    /**
     * Owner for the info and password dialogs, and the source of the favourites manager queried in
     * updateRecord.
     */
    MainWindow controller = null;
    /**
     * Receives the edit, delete, favourites, auto-login setup and clipboard timer requests from
     * this panel. RecordMouseAdapter reaches it through the outer panel.
     */
    RepositoryController recordActions = null;
    /**
     * Cached favourite state of the current record. updateRecord sets it from the favourites
     * manager, and the favourites button flips it after each add or remove. The click handler
     * decides between add and remove from this flag alone, so a change made elsewhere shows here
     * only after the next updateRecord.
     */
    private boolean isFavourite = false;

    /**
     * Constructor
     */
    public RecordDetailPanel(final MainWindow controller, final RepositoryController recordActions, final PasswordRecord record) {
        // The record passed in is stored but not displayed. The labels keep their initial captions
        // until updateRecord runs, and the copy, display, auto-login and configure buttons all
        // start disabled.
        super();
        this.controller = controller;
        this.recordActions = recordActions;
        this.record = record;
        this.setName("RecordDetailPanel");
        // Minimum size is 600 by 575 pixels; the empty TitledBorder draws a frame with no title.
        this.setMinimumSize(new Dimension(600, 575));
        this.setBorder(new TitledBorder(""));
        // Four columns: right-aligned captions, a fill column for values, a column for the copy
        // and display buttons, then an unrelated gap before the auto-login column. The thirteen
        // row specs map to cells 0 to 12. Only rows 2, 8 and 9 grow and fill when the panel is
        // taller than needed; they hold the description, notes and security question scroll panes.
        this.setLayout(new MigLayout("fillx, ins dialog", "[right][fill][]unrelated[]", "[][]u[grow,fill]u[]u[]u[]u[]u[]u[grow,fill]u[grow,fill]u[]u[]u[]"));
        // Docked north, the toolbar sits outside the grid, so grid row 0 is the first row under
        // it.
        this.add(getToolbar(), "dock north");

        // The name and category labels span columns 1 to 3 in rows 0 and 1, leaving column 0 empty
        // there.
        this.add(getRecordNameLabel(), "cell 1 0 3 1,alignx left");
        this.add(getCategoryLabel(), "cell 1 1 3 1,alignx left");

        // Row 2
        JLabel jLabel1 = getDescriptionLabel();
        // The caption is pinned to the top of the growing description row instead of being centred
        // in it.
        this.add(jLabel1, "cell 0 2,growy 0,aligny top");
        JScrollPane jScrollPane = getDescriptionScrollPane();
        // The size n:85:n sets only the preferred height, 85 pixels, and leaves minimum and
        // maximum to the defaults.
        this.add(jScrollPane, "cell 1 2 3 1,height n:85:n");

        // Row 3
        JLabel jLabel = getLoginLabel();
        this.add(jLabel, "cell 0 3");
        JTextField loginTextField = getLoginField();
        // growx 0, with a preferred and maximum width of 300, keeps the login field from
        // stretching across the fill column.
        this.add(loginTextField, "cell 1 3,growx 0,width n:300:300");
        JButton copyLoginTextField = getCopyLoginButton();
        // Size group 1 in both axes is shared with the copy and display password buttons, so all
        // three get the same width and height, that of the largest.
        this.add(copyLoginTextField, "cell 2 3,sizegroupx 1,alignx left,sizegroupy 1");

        // Row 4
        this.add(getPasswordLabel(), "cell 0 4,alignx right");
        this.add(getPasswordField(), "cell 1 4,width n:300:300");
        // Both password buttons go into the same cell 2 4. MigLayout places them side by side in
        // that cell, copy first because it is added first.
        this.add(getCopyPasswordButton(), "cell 2 4,sizegroupx 1,sizegroupy 1");
        this.add(getDisplayPasswordButton(), "cell 2 4,sizegroupx 1,sizegroupy 1");

        // Row 5
        JLabel jLabel2 = getAccountNumberLabel();
        this.add(jLabel2, "cell 0 5");
        JTextField jTextField = getAccountNumberField();
        this.add(jTextField, "cell 1 5,width n:300:300");

        // Row 6
        this.add(getUrlLabel(), "cell 0 6");
        // The URL and email values span columns 1 and 2, so they reach past the copy-button column
        // and are wider than the login and password fields.
        this.add(getUrlField(), "cell 1 6 2 1");
        // flowx lets a second component share this cell in a row.
        this.add(getAutoLoginButton(), "flowx,cell 3 6");

        // Row 7
        this.add(getEmailLabel(), "cell 0 7");
        this.add(getEmailField(), "cell 1 7 2 1");

        // Row 8
        this.add(getNotesLabel(), "cell 0 8,growy 0,aligny top");
        // Preferred height is 75 for the notes pane; this row is one of the three that grow.
        this.add(getNotesScrollPane(), "cell 1 8 3 1,height n:75:n");

        // Row 9
        this.add(getSecurityQuestionLabel(), "cell 0 9,growy 0,aligny top");
        // The security question pane keeps at least 40 pixels and prefers 50.
        this.add(getSecurityQuestionScrollPane(), "cell 1 9 3 1,height 40:50:n");

        // Row 10
        this.add(getSecurityAnswerLabel(), "cell 0 10");
        // The answer field spans columns 1 and 2 but is capped at 450 pixels.
        this.add(getSecurityAnswerField(), "cell 1 10 2 1,width n:450:450");

        // Row 11
        this.add(getPasswordExpiryLabel(), "cell 0 11");
        this.add(getPasswordExpiryField(), "cell 1 11,width n:300:300");

        // Row 12
        this.add(getPasswordExpiresInLabel(), "cell 0 12");
        // The days-left field is capped at 150 pixels, half the width of the date field above it.
        this.add(getPasswordExpiresInField(), "cell 1 12,width n:150:150");

        // Clicks on the panel's own area go to RecordMouseAdapter. One click clears the tree
        // selection, and two open the record for editing.
        this.addMouseListener(mouseAdapter);

        // Added last, but placed in cell 3 6, where it follows the auto-login button in that
        // cell's horizontal flow.
        this.add(getConfigureAutoLoginButton(), "cell 3 6");

    }

    /**
     * Returns the record currently displayed in this panel.
     *
     * @return the displayed record, or null
     */
    public final PasswordRecord getRecord() {
        return record;
    }

    /**
     * This method initializes the Toolbar
     *
     * @return javax.swing.JToolBar
     */
    private JToolBar getToolbar() {
        // The toolbar is not floatable, so it stays docked. Its buttons are added once, in the
        // order modify, delete, info, favourites, which is the order they appear on screen.
        if (toolbar == null) {

            toolbar = new JToolBar();
            toolbar.setFloatable(false);
            toolbar.setName("recordToolbar");
            toolbar.add(getModifyButton());
            toolbar.add(getDeleteButton());
            toolbar.add(getInfoButton());
            toolbar.add(getFavouritesButton());

        }
        return toolbar;
    }

    /**
     * This method initializes the modifyButton
     *
     * @return javax.swing.JButton
     */
    private JButton getModifyButton() {
        if (modifyButton == null) {

            modifyButton = new JButton();
            // Text and tooltip are localized through RecordDetailPanelStrings by key.
            modifyButton.setText(RecordDetailPanelStrings.localize("MODIFY_BUTTON"));
            modifyButton.setToolTipText(RecordDetailPanelStrings.localize("MODIFY_BUTTON_TOOLTIP"));
            modifyButton.setIcon(Icons.getToolbarLockEditIcon());
            modifyButton.setName("modifyRecordToolbarButton");
            modifyButton.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent e) {
                    // Open the selected record for editing
                    recordActions.clearTreeSelection();
                    // Uses the record field as it is at click time, which is the one updateRecord
                    // last set.
                    recordActions.editRecord(record);

                }
            });
        }
        return modifyButton;
    }

    /**
     * This method initializes the deleteButton
     *
     * @return javax.swing.JButton
     */
    private JButton getDeleteButton() {
        if (deleteButton == null) {

            deleteButton = new JButton();
            deleteButton.setText(RecordDetailPanelStrings.localize("DELETE_BUTTON"));
            deleteButton.setToolTipText(RecordDetailPanelStrings.localize("DELETE_BUTTON_TOOLTIP"));
            deleteButton.setIcon(Icons.getToolbarLockDeleteIcon());
            deleteButton.setName("deleteRecordToolbarButton");
            deleteButton.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent e) {
                    // if the delete button is selected, delete the
                    // selected record
                    recordActions.clearTreeSelection();
                    recordActions.deleteRecord(record);

                }
            });
        }
        return deleteButton;
    }

    /**
     * This method initializes the infoButton
     *
     * @return javax.swing.JButton
     */
    private JButton getInfoButton() {
        if (infoButton == null) {

            infoButton = new JButton();

            infoButton.addActionListener(new ActionListener() {

                public final void actionPerformed(final ActionEvent e) {
                    // if the information button is selected, display a dialog
                    // with the record details
                    recordActions.clearTreeSelection();

                    // A new dialog is built on every click, with the main window as owner and the
                    // current record as its content.
                    RecordInfoDialog recordInfo = new RecordInfoDialog(controller, record);
                    recordInfo.setVisible(true);

                }
            });
            infoButton.setIcon(Icons.getToolbarLockInfoIcon());
            infoButton.setText(RecordDetailPanelStrings.localize("INFO_BUTTON"));
            infoButton.setToolTipText(RecordDetailPanelStrings.localize("INFO_BUTTON_TOOLTIP"));
            infoButton.setName("recordInfoToolbarButton");
        }
        return infoButton;
    }

    /**
     * This method initializes the recordNameLabel
     *
     * @return javax.swing.JLabel
     */
    private JLabel getRecordNameLabel() {
        if (recordNameLabel == null) {
            recordNameLabel = new JLabel();
            recordNameLabel.setText(RecordDetailPanelStrings.localize("RECORD_NAME_LABEL"));
            recordNameLabel.setName("recordNameCaptionLabel");

            Font font = recordNameLabel.getFont();
            // Same family, bold, and six points larger than the look-and-feel default, so a
            // 12-point default becomes 18-point. The caption set here stays only until
            // updateRecord replaces it with the formatted record name.
            font = new Font(font.getFamily(), Font.BOLD, font.getSize() + 6);
            recordNameLabel.setFont(font);
            recordNameLabel.setForeground(Color.BLUE);
        }
        return recordNameLabel;
    }

    /**
     * This method is used to refresh the controls with data from the selected
     * record.
     * 
     * @param record
     * @param showExpiryWarning
     */
    protected final void updateRecord(final PasswordRecord record, final boolean showExpiryWarning) {
        // Refills every control from the given record, or blanks them all when it is null, and
        // stores the record for later clicks. The %s format logs the record's toString, or the
        // word null.
        logger.debug(String.format("Updating recordDetailPanel for: %s", record));
        if (null != record) {

            // Stored first so that the favourites lookup below and any later handler see the new
            // record.
            this.record = record;

            // Favourite status is looked up by record name, not by the record object.
            this.isFavourite = controller.getFavouritesManager().isFavourite(this.record.getName());

            // The icon and tooltip are set to match the flag on every update. These are the same
            // two states the favourites handler switches between.
            if (!this.isFavourite) {
                getFavouritesButton().setIcon(Icons.getToolbarFavoritesIcon());
                getFavouritesButton().setToolTipText(RecordDetailPanelStrings.localize("FAVOURITES_BUTTON_TOOLTIP_ADD"));
            } else {
                getFavouritesButton().setIcon(Icons.getToolbarFavoritesRemoveIcon());
                getFavouritesButton().setToolTipText(RecordDetailPanelStrings.localize("FAVOURITES_BUTTON_TOOLTIP_REMOVE"));
            }

            // The localized RECORD_NAME_LABEL_UPDATE text is a format pattern that takes the name
            // as its argument; the tooltip repeats the full result.
            recordNameLabel.setText(String.format(RecordDetailPanelStrings.localize("RECORD_NAME_LABEL_UPDATE"), record.getName()));
            recordNameLabel.setToolTipText(recordNameLabel.getText());
            // Unlike the name, the category text is built by plain concatenation of the localized
            // prefix and the category name.
            getCategoryLabel().setText(RecordDetailPanelStrings.localize("CATEGORY_LABEL_UPDATE") + record.getCategoryName());
            getCategoryLabel().setToolTipText(getCategoryLabel().getText());
            getDescriptionTextArea().setText(record.getDescription());

            // setText treats null as empty, so a missing login lands in the length-zero branch: no
            // tooltip, and the copy login button is disabled.
            getLoginField().setText(record.getLogin());
            if (getLoginField().getText().length() > 0) {
                getLoginField().setToolTipText(getLoginField().getText());
                getCopyLoginButton().setEnabled(true);
            } else {
                getLoginField().setToolTipText(null);
                getCopyLoginButton().setEnabled(false);
            }

            // Set the password strength indicator via colour
            getPasswordField().setText("**********");
            // The real password never goes into this field. It always shows ten asterisks,
            // whatever the password's length, and only the background colour reflects strength.
            getPasswordField().setBackground(record.getStrengthColor());
            if (!SystemUtils.IS_OS_MAC_OSX) {
                // Apply foreground colour ONLY if not OSX.
                // Strength levels 0 and 4 get white text, all others black.
                int strengthLevel = record.getStrengthLevel();
                // Any level other than 0 or 4, including values outside that range, gets black
                // text. For example, level 4 gives white and level 2 gives black.
                getPasswordField().setForeground(strengthLevel == 0 || strengthLevel == 4
                        ? Color.WHITE
                        : Color.BLACK);
            } else {
                // On Mac OS X the text is always black, whatever the strength level.
                getPasswordField().setForeground(Color.BLACK);
            }
            // Built from the record's score and label; for example, score 3 with label Strong
            // gives the tooltip Password Strength: 3 (Strong).
            String tooltipText = String.format("Password Strength: %s (%s)", record.getStrengthScore(), record.getStrengthLabel());
            getPasswordField().setToolTipText(tooltipText);
            // Both password buttons are enabled for any non-null record, even one with an empty
            // password. This differs from the copy login button above.
            getCopyPasswordButton().setEnabled(true);
            getDisplayPasswordButton().setEnabled(true);

            // Same null-or-empty handling as the login field: empty text removes the tooltip.
            getAccountNumberField().setText(record.getAccountNumber());
            if (getAccountNumberField().getText().length() > 0) {
                getAccountNumberField().setToolTipText(getAccountNumberField().getText());
            } else {
                getAccountNumberField().setToolTipText(null);
            }

            // A non-empty URL gets the blue, underlined link style and the hand cursor. An empty
            // one is set back to black with a text cursor.
            getUrlField().setText(record.getUrl());
            if (getUrlField().getText().length() > 0) {
                getUrlField().setToolTipText(getUrlField().getText());
                // Apply link style to URL field when populated
                applyLinkStyle(getUrlField());
            } else {
                getUrlField().setToolTipText(null);
                // Remove link styling when empty
                applyPlainStyle(getUrlField());
            }

            // Auto login depends only on the record's own flag, not on the field contents checked
            // for the configure button next.
            if (record.isAutoLoginEnabled()) {
                getAutoLoginButton().setEnabled(true);
            } else {
                getAutoLoginButton().setEnabled(false);
            }
            // In this branch the password field always holds the fixed mask, so in effect only the
            // login and URL texts decide this. The button is turned on or off to match them.
            configureAutoLoginButton.setEnabled(!getLoginField().getText().isEmpty() && !getPasswordField().getText().isEmpty() && !getUrlField().getText().isEmpty());

            // The email tooltip uses a localized format pattern with the address as its argument,
            // not a plain copy of the text.
            getEmailField().setText(record.getEmail());
            if (getEmailField().getText().length() > 0) {
                getEmailField().setToolTipText(String.format(RecordDetailPanelStrings.localize("EMAIL_FIELD_TOOLTIP_UPDATE"), getEmailField().getText()));
                // Apply link style to email field when populated
                applyLinkStyle(getEmailField());
            } else {
                getEmailField().setToolTipText(null);
                // Remove link styling when empty
                applyPlainStyle(getEmailField());
            }

            // The notes and security question areas get no tooltip, and a null value clears them.
            getNotesTextArea().setText(record.getNotes());

            getSecurityQuestionTextArea().setText(record.getSecurityQuestion());

            // The security answer is shown as plain text and repeated in its tooltip.
            getSecurityAnswerField().setText(record.getSecurityAnswer());
            if (getSecurityAnswerField().getText().length() > 0) {
                getSecurityAnswerField().setToolTipText(getSecurityAnswerField().getText());
            } else {
                getSecurityAnswerField().setToolTipText(null);
            }

            // If the expiry text cannot be parsed, the failure is logged and the field is left
            // empty, and the next line copies that into the tooltip.
            try {
                getPasswordExpiryField().setText(record.getExpiryText());
            } catch (ParseException e) {
                logger.error("Error parsing date", e);
                getPasswordExpiryField().setText("");
            }
            getPasswordExpiryField().setToolTipText(getPasswordExpiryField().getText());

            // Unlike getExpiryText above, this call needs no catch here.
            getPasswordExpiresInField().setText(record.getExpiryDaysText());

            // Apply formatting to the password expiry fields.
            if (record.isExpired()) {
                // An expired record turns both expiry fields red and bold. The font is derived
                // from the password field's font, so both fields take that field's family and size
                // rather than their own.
                getPasswordExpiryField().setForeground(Color.RED);
                getPasswordExpiryField().setFont(getPasswordField().getFont().deriveFont(Font.BOLD));

                getPasswordExpiresInField().setForeground(Color.RED);
                getPasswordExpiresInField().setFont(getPasswordField().getFont().deriveFont(Font.BOLD));

            } else {
                // When not expired, the fields are black and plain, derived from the same source.
                // This also undoes the red bold left by a previously shown expired record.
                getPasswordExpiryField().setForeground(Color.BLACK);
                getPasswordExpiryField().setFont(getPasswordField().getFont().deriveFont(Font.PLAIN));

                getPasswordExpiresInField().setForeground(Color.BLACK);
                getPasswordExpiresInField().setFont(getPasswordField().getFont().deriveFont(Font.PLAIN));
            }

            // The warning needs both the caller's flag and an expired record, so callers can
            // refresh without it. JOptionPane.showMessageDialog is modal and blocks here, after
            // every field has already been filled.
            if (showExpiryWarning && record.isExpired()) {
                // Notify the user via dialog box that the password has expired
                JOptionPane.showMessageDialog(this, String.format(RecordDetailPanelStrings.localize("PASSWORD_EXPIRED_MSG"), record.getName()),
                        RecordDetailPanelStrings.localize("PASSWORD_EXPIRED_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
            }

        }
        // If the new record for display is null reset the record display for
        // the current tab
        else {

            // For a null record, the stored record is dropped and every control is blanked, so
            // later handlers see null.
            this.record = null;
            // Clear Controls (actually set 'blank')
            recordNameLabel.setText("");
            // recordNameLabel is read directly here, which relies on the constructor having
            // created it.
            recordNameLabel.setToolTipText(null);

            getCategoryLabel().setText("");
            getCategoryLabel().setToolTipText(null);

            getDescriptionTextArea().setText("");

            getLoginField().setText("");
            getLoginField().setToolTipText(null);
            getCopyLoginButton().setEnabled(false);

            // Both password buttons are turned off so that neither can act on the null record.
            getPasswordField().setText("");
            getCopyPasswordButton().setEnabled(false);
            getDisplayPasswordButton().setEnabled(false);

            getAccountNumberField().setText("");
            getAccountNumberField().setToolTipText(null);

            getUrlField().setText("");
            getUrlField().setToolTipText(null);
            // Remove link styling when clearing
            applyPlainStyle(getUrlField());

            getAutoLoginButton().setEnabled(false);
            // configureAutoLoginButton is also read straight from its field, relying on the
            // constructor having created it.
            configureAutoLoginButton.setEnabled(false);

            getEmailField().setText("");
            getEmailField().setToolTipText(null);
            // Remove link styling when clearing
            applyPlainStyle(getEmailField());

            getNotesTextArea().setText("");

            getSecurityQuestionTextArea().setText("");

            getSecurityAnswerField().setText("");
            getSecurityAnswerField().setToolTipText(null);

            getPasswordExpiryField().setText("");
            getPasswordExpiryField().setToolTipText(null);

            getPasswordExpiresInField().setText("");

            // Disable the recordDetail tabbed panel
            this.setEnabled(false);
            // setEnabled applies to this panel only, because Swing does not pass it on to child
            // components; that is why the buttons above are disabled one by one. The panel stays
            // visible and shows the blank form.
            this.setVisible(true);
        }
    }

    /**
     * This method initializes the favouritesButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getFavouritesButton() {
        if (favouritesButton == null) {

            favouritesButton = new JButton();

            // Adds or removes according to the cached isFavourite flag, without asking the
            // favourites manager again.
            favouritesButton.addActionListener(new ActionListener() {

                public final void actionPerformed(final ActionEvent e) {
                    recordActions.clearTreeSelection();
                    if (isFavourite) {
                        // Remove record from favourites

                        recordActions.removeRecordFromFavourites(record);
                        // The flag, icon and tooltip change here. The isFavourite flag is also set
                        // again the next time updateRecord runs.
                        isFavourite = false;
                        getFavouritesButton().setIcon(Icons.getToolbarFavoritesIcon());

                        getFavouritesButton().setToolTipText(RecordDetailPanelStrings.localize("FAVOURITES_BUTTON_TOOLTIP_ADD"));

                    } else {

                        // Add record to favourites
                        recordActions.addRecordToFavourites(record);
                        // The flag, icon and tooltip switch to the remove state, matching what
                        // updateRecord shows for a favourite.
                        isFavourite = true;
                        getFavouritesButton().setIcon(Icons.getToolbarFavoritesRemoveIcon());
                        getFavouritesButton().setToolTipText(RecordDetailPanelStrings.localize("FAVOURITES_BUTTON_TOOLTIP_REMOVE"));
                    }

                }
            });
            // Starts in the add state with no tooltip; updateRecord sets the tooltip when the
            // first record is shown.
            favouritesButton.setIcon(Icons.getToolbarFavoritesIcon());
            favouritesButton.setText(RecordDetailPanelStrings.localize("FAVOURITES_BUTTON"));
            favouritesButton.setName("favouritesToolbarButton");
        }
        return favouritesButton;
    }

    /**
     * This method initializes the categoryLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getCategoryLabel() {
        if (categoryLabel == null) {
            categoryLabel = new JLabel();
            categoryLabel.setText(RecordDetailPanelStrings.localize("CATEGORY_LABEL"));
            categoryLabel.setName("categoryLabel");

            Font font = categoryLabel.getFont();
            // Bold and four points above the default, so a 12-point font becomes 16-point.
            font = new Font(font.getFamily(), Font.BOLD, font.getSize() + 4);
            categoryLabel.setFont(font);
        }

        return categoryLabel;
    }

    /**
     * This method initializes descriptionLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getDescriptionLabel() {
        if (descriptionLabel == null) {

            descriptionLabel = new JLabel();
            descriptionLabel.setText(RecordDetailPanelStrings.localize("DESCRIPTION_LABEL"));
            descriptionLabel.setName("descriptionCaptionLabel");

        }
        return descriptionLabel;
    }

    /**
     * This method initializes descriptionTextArea
     * 
     * @return javax.swing.JTextArea
     */
    private JTextArea getDescriptionTextArea() {
        if (descriptionTextArea == null) {
            // Any Throwable during setup is logged and swallowed. If it happens before the text
            // area is assigned, the getter returns null; if it happens after, it returns a partly
            // set-up area. The other getters wrapped in try follow the same pattern.
            try {
                RightClickHandler rightClickHandler = new RightClickHandler();

                descriptionTextArea = new JTextArea();
                descriptionTextArea.setName("descriptionTextArea");
                // Under the Quaqua look and feel, its built-in text popup is switched off; a
                // RightClickHandler mouse listener is added below.
                if (AppUtils.isQuaquaLookAndFeel()) {
                    descriptionTextArea.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                }
                descriptionTextArea.setEditable(false);
                descriptionTextArea.setLineWrap(true);
                descriptionTextArea.setWrapStyleWord(true);
                descriptionTextArea.addMouseListener(rightClickHandler);
                descriptionTextArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                // Takes the login field's font. This calls getLoginField and so creates the login
                // field here if it does not exist yet; in the constructor that happens while row 2
                // is laid out, before row 3 asks for it.
                descriptionTextArea.setFont(getLoginField().getFont());
                // The background is read once at creation, as a copy, so a later change to the
                // panel background does not reach this area.
                descriptionTextArea.setBackground(getFieldBackground());

            } catch (Throwable e) {
                logger.error("Error generating GUI", e);
            }
        }

        return descriptionTextArea;
    }

    /**
     * This method initializes descriptionScrollPane
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getDescriptionScrollPane() {
        if (descriptionScrollPane == null) {
            try {
                descriptionScrollPane = new JScrollPane();

                // Asking for the text area here is what first creates it in the constructor.
                descriptionScrollPane.setViewportView(getDescriptionTextArea());

            } catch (Throwable e) {
                logger.error("Error generating GUI", e);
            }
        }

        return descriptionScrollPane;
    }

    /**
     * This method initializes loginField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getLoginField() {
        if (loginField == null) {
            try {
                loginField = new EnhancedJTextField(50, true);
                loginField.setName("loginTextField");
                if (AppUtils.isQuaquaLookAndFeel()) {
                    loginField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                }
                loginField.setEditable(false);
                loginField.setBackground(getFieldBackground());

            } catch (Throwable e) {
                logger.error("Error generating GUI", e);
            }
        }

        return loginField;
    }

    /**
     * This method initializes loginLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getLoginLabel() {
        if (loginLabel == null) {

            loginLabel = new JLabel();
            loginLabel.setText(RecordDetailPanelStrings.localize("LOGIN_LABEL"));
            loginLabel.setName("loginCaptionLabel");

        }
        return loginLabel;
    }

    /**
     * This method initializes passwordField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getPasswordField() {
        if (passwordField == null) {
            try {
                // A plain JTextField rather than an EnhancedJTextField, with no background set
                // here, because updateRecord paints it with the strength colour for each record.
                passwordField = new JTextField();
                passwordField.setName("passwordTextField");
                if (AppUtils.isQuaquaLookAndFeel()) {
                    passwordField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                }
                passwordField.setEditable(false);

                Font passwordFont = passwordField.getFont();
                // The bold font set here is also the base that the expiry fields derive their font
                // from in updateRecord.
                passwordFont = AppUtils.toBold(passwordFont);
                passwordField.setFont(passwordFont);
            } catch (Throwable e) {
                logger.error("Error generating GUI", e);
            }
        }

        return passwordField;
    }

    /**
     * This method initializes passwordLabel
     *
     * @return javax.swing.JLabel
     */
    private JLabel getPasswordLabel() {
        if (passwordLabel == null) {
            passwordLabel = new JLabel();
            passwordLabel.setText(RecordDetailPanelStrings.localize("PASSWORD_LABEL"));
            passwordLabel.setName("passwordCaptionLabel");
        }
        return passwordLabel;
    }

    /**
     * This method initializes displayPasswordButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getDisplayPasswordButton() {
        if (displayPasswordButton == null) {
            try {
                displayPasswordButton = new JButton();
                displayPasswordButton.setName("displayPasswordButton");
                displayPasswordButton.setText(RecordDetailPanelStrings.localize("DISPLAY_PASSWORD_BUTTON"));

                displayPasswordButton.setToolTipText(RecordDetailPanelStrings.localize("DISPLAY_PASSWORD_BUTTON_TOOLTIP"));
                // The mnemonic key is P. The button stays disabled until updateRecord shows a
                // record.
                displayPasswordButton.setMnemonic(KeyEvent.VK_P);
                displayPasswordButton.setEnabled(false);
                displayPasswordButton.addActionListener(new ActionListener() {

                    public final void actionPerformed(final ActionEvent e) {
                        // The event source is this button, so the cast holds; its name only feeds
                        // the debug log.
                        JButton button = (JButton) e.getSource();
                        logger.debug(button.getName() + " pressed.");
                        recordActions.clearTreeSelection();
                        // Reads the record at click time; with no record, an error message is
                        // shown instead of the dialog.
                        if (record != null) {
                            // Open a password dialog for the record
                            String recordName = record.getName();
                            String password = record.getPassword();

                            // The plain password and the record name are passed to a new
                            // PasswordDialog2 on every click.
                            PasswordDialog2 passwordView = new PasswordDialog2(controller, recordActions, recordName, password);
                            passwordView.setVisible(true);

                        } else {
                            logger.warn("record is null.");
                            // getParent() is the container holding this panel, used as the
                            // message's parent component.
                            JOptionPane.showMessageDialog(getParent(), RecordDetailPanelStrings.localize("DISPLAY_PASSWORD_ERROR_MSG"), RecordDetailPanelStrings.localize("PASSWORD_MSG_TITLE"),
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    }
                });
            } catch (Throwable e) {
                logger.error("Error generating GUI", e);
            }
        }

        return displayPasswordButton;
    }

    /**
     * This method initializes accountNumberField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getAccountNumberField() {
        if (accountNumberField == null) {
            try {
                accountNumberField = new EnhancedJTextField(30, true);
                accountNumberField.setName("accountNumberTextField");
                if (AppUtils.isQuaquaLookAndFeel()) {
                    accountNumberField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);

                }
                accountNumberField.setEditable(false);
                accountNumberField.setBackground(getFieldBackground());
            } catch (Throwable e) {
                logger.error("Error generating GUI", e);
            }
        }
        return accountNumberField;
    }

    /**
     * This method initializes accountNumberLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getAccountNumberLabel() {
        if (accountNumberLabel == null) {

            accountNumberLabel = new JLabel();
            accountNumberLabel.setText(RecordDetailPanelStrings.localize("ACCOUNT_NUMBER_LABEL"));
            accountNumberLabel.setName("accountNumberCaptionLabel");

        }
        return accountNumberLabel;
    }

    /**
     * This method initializes urlLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getUrlLabel() {
        if (urlLabel == null) {

            urlLabel = new JLabel();
            urlLabel.setText(RecordDetailPanelStrings.localize("URL_LABEL"));
            urlLabel.setName("urlCaptionLabel");

        }
        return urlLabel;
    }

    /**
     * This method initializes urlField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getUrlField() {
        if (urlField == null) {
            try {
                urlField = new EnhancedJTextField(320, true);
                urlField.setName("urlTextField");
                if (AppUtils.isQuaquaLookAndFeel()) {
                    urlField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                }
                urlField.setEditable(false);
                urlField.setBackground(getFieldBackground());
                // A full MouseListener whose only active method is mouseClicked; the other four
                // are left empty.
                urlField.addMouseListener(new MouseListener() {

                    public final void mouseClicked(final MouseEvent event) {

                        logger.debug("Mouse clicked on url text field.");
                        // Only react to a plain left click
                        if (event.getModifiers() == MouseEvent.BUTTON1_MASK) {
                            // The modifiers must equal BUTTON1_MASK exactly. A left click with
                            // Shift held adds SHIFT_MASK and fails the test, as does a click with
                            // any other button.
                            logger.debug("Left Mouse button clicked on url text field.");

                            String hostName = getUrlField().getText();
                            logger.debug("URL text: " + hostName);

                            // Empty text does nothing and shows no message.
                            if (hostName.length() > 0) {
                                // Check to be sure the host field is not empty
                                if (Desktop.isDesktopSupported()) {

                                    Desktop desktop = Desktop.getDesktop();

                                    // Three outcomes: if browsing is supported the URI is opened;
                                    // if BROWSE is unsupported, or Desktop itself is unsupported,
                                    // each case shows its own warning.
                                    if (desktop.isSupported(Desktop.Action.BROWSE)) {

                                        URI uri;
                                        try {
                                            // The field text is parsed as it stands, with no
                                            // scheme added.
                                            uri = new URI(hostName);
                                            desktop.browse(uri);

                                        } catch (URISyntaxException e) {
                                            // Malformed text is only logged; the user sees no
                                            // dialog for it.
                                            logger.error("Invalid http URI:" + hostName, e);
                                        } catch (Exception e) {
                                            // Any other exception, such as an I/O failure in
                                            // browse, is logged and also shown in a warning that
                                            // names the URL.
                                            logger.error("Error opening browser client", e);
                                            JOptionPane.showMessageDialog(getParent(), String.format(RecordDetailPanelStrings.localize("URL_ERROR_MSG"), hostName), RecordDetailPanelStrings.localize("WARNING_MSG_TITLE"),
                                                    JOptionPane.WARNING_MESSAGE);
                                        }

                                    } else {
                                        JOptionPane.showMessageDialog(getParent(), RecordDetailPanelStrings.localize("AUTO_OPEN_BROWSER_ERROR_MSG"), RecordDetailPanelStrings.localize("WARNING_MSG_TITLE"),
                                                JOptionPane.WARNING_MESSAGE);
                                    }
                                } else {
                                    JOptionPane.showMessageDialog(getParent(), RecordDetailPanelStrings.localize("JAVA_DESKTOP_INTERACTION_ERROR_MSG"), RecordDetailPanelStrings.localize("WARNING_MSG_TITLE"),
                                            JOptionPane.WARNING_MESSAGE);
                                }
                            }
                        }
                    }

                    public final void mousePressed(final MouseEvent e) {
                        // Empty, required by implementation of
                        // java.awt.event.MouseListener
                    }

                    public final void mouseReleased(final MouseEvent e) {
                        // Empty, required by implementation of
                        // java.awt.event.MouseListener
                    }

                    public final void mouseEntered(final MouseEvent e) {
                        // Empty, required by implementation
                        // of java.awt.event.MouseListener
                    }

                    public final void mouseExited(final MouseEvent e) {
                        // Empty, required by implementation
                        // of java.awt.event.MouseListener
                    }
                });

            } catch (Throwable e) {
                logger.error("Error generating GUI", e);
            }
        }
        return urlField;
    }

    /**
     * This method initializes autoLoginButton
     *
     * @return javax.swing.JButton
     */
    private JButton getAutoLoginButton() {
        if (autoLoginButton == null) {

            autoLoginButton = new JButton();

            autoLoginButton.setText(RecordDetailPanelStrings.localize("AUTO_LOGIN_BUTTON"));
            autoLoginButton.setName("autoLoginButton");
            autoLoginButton.setToolTipText(RecordDetailPanelStrings.localize("AUTO_LOGIN_BUTTON_TOOLTIP"));

            // Button initially disabled until a record with auto login
            // enabled is selected
            autoLoginButton.setEnabled(false);

            autoLoginButton.addActionListener(new ActionListener() {

                public final void actionPerformed(final ActionEvent event) {
                    logger.debug(event);
                    recordActions.clearTreeSelection();
                    // A new AutoLogin is made for the current record on each click. Any exception
                    // from start is logged and shown, with its localized message appended to the
                    // warning text.
                    AutoLogin autoLogin = new AutoLogin(record);
                    try {
                        autoLogin.start();
                    } catch (Exception e) {
                        logger.error("An error occured while testing the auto login:\n" + e.getLocalizedMessage(), e);
                        JOptionPane.showMessageDialog(getParent(), RecordDetailPanelStrings.localize("AUTO_LOGIN_ERROR_MSG") + e.getLocalizedMessage(), RecordDetailPanelStrings.localize("WARNING_MSG_TITLE"),
                                JOptionPane.WARNING_MESSAGE);
                    }

                }
            });
        }
        return autoLoginButton;
    }

    /**
     * This method initializes configureAutoLoginButton
     *
     * @return javax.swing.JButton
     */
    private JButton getConfigureAutoLoginButton() {
        if (configureAutoLoginButton == null) {
            configureAutoLoginButton = new JButton(RecordDetailPanelStrings.localize("CONFIGURE_AUTO_LOGIN_BUTTON"));
            configureAutoLoginButton.addActionListener(new ActionListener() {

                public final void actionPerformed(final ActionEvent e) {
                    recordActions.clearTreeSelection();
                    // Passes on the record held at click time.
                    recordActions.configureAutoLogin(record);
                }
            });
            // Enabled once a record with login, password and url is shown
            configureAutoLoginButton.setEnabled(false);
            configureAutoLoginButton.setToolTipText(RecordDetailPanelStrings.localize("CONFIGURE_AUTO_LOGIN_BUTTON_TOOLTIP"));
            configureAutoLoginButton.setName("configureAutoLoginButton");
        }
        return configureAutoLoginButton;
    }

    /**
     * This method initializes emailField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getEmailField() {
        if (emailField == null) {
            try {
                // Link colour and hand cursor are set here at creation. updateRecord later
                // switches between link and plain style depending on whether an address is
                // present.
                emailField = new EnhancedJTextField(50, true);
                emailField.setName("emailTextField");
                if (AppUtils.isQuaquaLookAndFeel()) {
                    emailField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                }
                emailField.setEditable(false);
                emailField.setBackground(getFieldBackground());

                // Create a hyperlink style font for email field with
                // underlining
                Font font = emailField.getFont();
                // The new font carries only family, size and underline, so its weight and posture
                // fall back to the defaults, regular and upright, whatever the base font had.
                Map<TextAttribute, Object> attributes = new Hashtable<>();
                attributes.put(TextAttribute.FAMILY, font.getFamily());
                attributes.put(TextAttribute.SIZE, new Integer(font.getSize()));
                attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
                Font linkFont = new Font(attributes);
                emailField.setFont(linkFont);

                // Set the email field as a hyperlink with blue color and
                // hand cursor
                emailField.setForeground(Color.BLUE);
                emailField.setCursor(new Cursor(Cursor.HAND_CURSOR));

                emailField.addMouseListener(new MouseListener() {

                    public final void mouseClicked(final MouseEvent event) {

                        logger.debug("Mouse clicked on email text field.");
                        // Only react to a plain left click
                        if (event.getModifiers() == MouseEvent.BUTTON1_MASK) {
                            logger.debug("Left Mouse button clicked on email text field.");

                            // Create the Email address with mailto and the
                            // email field.
                            String hostName = getEmailField().getText();

                            if (hostName.length() > 0) {
                                // Check to be sure the host field is not empty
                                if (Desktop.isDesktopSupported()) {

                                    Desktop desktop = Desktop.getDesktop();

                                    // Checks MAIL support rather than BROWSE, and each unsupported
                                    // case shows its own warning.
                                    if (desktop.isSupported(Desktop.Action.MAIL)) {
                                        // Create mailto Email address

                                        String mailtoString = "mailto:" + hostName;
                                        logger.debug("mailtoString: " + mailtoString);
                                        URI uri;
                                        try {
                                            // Text containing characters a URI cannot hold, such
                                            // as a space, throws URISyntaxException, which is
                                            // logged with no dialog.
                                            uri = new URI(mailtoString);
                                            desktop.mail(uri);
                                        } catch (URISyntaxException e) {
                                            logger.error("Invalid mailto URI:" + mailtoString, e);
                                        } catch (Exception e) {
                                            logger.error("Error opening email client", e);
                                            // Other failures from desktop.mail are logged and
                                            // shown along with the full mailto string.
                                            JOptionPane.showMessageDialog(getParent(), String.format(RecordDetailPanelStrings.localize("EMAIL_ERROR_MSG"), mailtoString),
                                                    RecordDetailPanelStrings.localize("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
                                        }

                                    } else {
                                        JOptionPane.showMessageDialog(getParent(), RecordDetailPanelStrings.localize("AUTO_OPEN_EMAIL_ERROR_MSG"), RecordDetailPanelStrings.localize("WARNING_MSG_TITLE"),
                                                JOptionPane.WARNING_MESSAGE);
                                    }
                                } else {
                                    JOptionPane.showMessageDialog(getParent(), RecordDetailPanelStrings.localize("JAVA_DESKTOP_INTERACTION_ERROR_MSG"), RecordDetailPanelStrings.localize("WARNING_MSG_TITLE"),
                                            JOptionPane.WARNING_MESSAGE);
                                }

                            }

                        }
                    }

                    public final void mousePressed(final MouseEvent e) {
                        // Empty, required by implementation of
                        // java.awt.event.MouseListener
                    }

                    public final void mouseReleased(final MouseEvent e) {
                        // Empty, required by implementation of
                        // java.awt.event.MouseListener
                    }

                    public final void mouseEntered(final MouseEvent e) {
                        // Empty, required by implementation
                        // of java.awt.event.MouseListener
                    }

                    public final void mouseExited(final MouseEvent e) {
                        // Empty, required by implementation
                        // of java.awt.event.MouseListener
                    }
                });

            } catch (Throwable e) {
                logger.error("Error generating GUI", e);
            }
        }
        return emailField;
    }

    /**
     * This method initializes emailLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getEmailLabel() {
        if (emailLabel == null) {

            emailLabel = new JLabel();
            emailLabel.setText(RecordDetailPanelStrings.localize("EMAIL_LABEL"));
            emailLabel.setName("emailCaptionLabel");
        }
        return emailLabel;
    }

    /**
     * This method initializes notesTextArea
     * 
     * @return javax.swing.JTextArea
     */
    private JTextArea getNotesTextArea() {
        if (notesTextArea == null) {

            // Built without a try block, unlike the description area, so a failure here propagates
            // to the caller.
            final RightClickHandler rightClickHandler = new RightClickHandler();

            notesTextArea = new JTextArea();
            notesTextArea.setWrapStyleWord(true);
            notesTextArea.setName("notesTextArea");
            if (AppUtils.isQuaquaLookAndFeel()) {
                notesTextArea.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
            notesTextArea.setEditable(false);
            notesTextArea.setLineWrap(true);
            notesTextArea.addMouseListener(rightClickHandler);
            notesTextArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            // Uses the login field's font, as the description and security question areas do, so
            // all three text areas match it.
            notesTextArea.setFont(getLoginField().getFont());
            notesTextArea.setBackground(getFieldBackground());
        }

        return notesTextArea;
    }

    /**
     * This method initializes securityQuestionTextArea
     * 
     * @return javax.swing.JTextArea
     */
    private JTextArea getSecurityQuestionTextArea() {
        if (securityQuestionTextArea == null) {

            final RightClickHandler rightClickHandler = new RightClickHandler();

            securityQuestionTextArea = new JTextArea();
            securityQuestionTextArea.setName("securityQuestionTextArea");
            if (AppUtils.isQuaquaLookAndFeel()) {
                securityQuestionTextArea.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
            securityQuestionTextArea.setEditable(false);
            securityQuestionTextArea.setLineWrap(true);
            securityQuestionTextArea.setWrapStyleWord(true);
            securityQuestionTextArea.addMouseListener(rightClickHandler);
            securityQuestionTextArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            securityQuestionTextArea.setFont(getLoginField().getFont());
            securityQuestionTextArea.setBackground(getFieldBackground());
        }

        return securityQuestionTextArea;
    }

    /**
     * This method initializes notesScrollPane
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getNotesScrollPane() {
        if (notesScrollPane == null) {
            notesScrollPane = new JScrollPane();
            // Asking for the text area here creates it; updateRecord later reaches it through
            // getNotesTextArea.
            notesScrollPane.setViewportView(getNotesTextArea());
            notesScrollPane.setName("notesScrollPane");
        }
        return notesScrollPane;
    }

    /**
     * This method initializes notesLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getNotesLabel() {
        if (notesLabel == null) {

            notesLabel = new JLabel();
            notesLabel.setName("notesLabel");
            notesLabel.setText(RecordDetailPanelStrings.localize("NOTES_LABEL"));

        }
        return notesLabel;
    }

    /**
     * This method initializes securityQuestionLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getSecurityQuestionLabel() {
        if (securityQuestionLabel == null) {
            securityQuestionLabel = new JLabel();
            securityQuestionLabel.setName("securityQuestionLabel");
            securityQuestionLabel.setText(RecordDetailPanelStrings.localize("SECURITY_QUESTION_LABEL"));
        }
        return securityQuestionLabel;
    }

    /**
     * This method initializes securityQuestionScrollPane
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getSecurityQuestionScrollPane() {
        if (securityQuestionScrollPane == null) {
            securityQuestionScrollPane = new JScrollPane();
            securityQuestionScrollPane.setViewportView(getSecurityQuestionTextArea());
            securityQuestionScrollPane.setName("SecurityQuestionScrollPane");
        }

        return securityQuestionScrollPane;
    }

    /**
     * This method initializes securityAnswerField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getSecurityAnswerField() {
        if (securityAnswerField == null) {
            try {
                securityAnswerField = new EnhancedJTextField(50, true);
                securityAnswerField.setName("securityAnswerTextField");
                if (AppUtils.isQuaquaLookAndFeel()) {
                    securityAnswerField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                }
                securityAnswerField.setEditable(false);
                securityAnswerField.setBackground(getFieldBackground());
            } catch (Throwable e) {
                logger.error("Error generating GUI", e);
            }
        }
        return securityAnswerField;
    }

    /**
     * This method initializes securityAnswerLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getSecurityAnswerLabel() {
        if (securityAnswerLabel == null) {
            securityAnswerLabel = new JLabel();
            securityAnswerLabel.setName("securityQuestionAnswerLabel");
            securityAnswerLabel.setText(RecordDetailPanelStrings.localize("ANSWER_LABEL"));
        }
        return securityAnswerLabel;
    }

    /**
     * This method initializes passwordExpiryField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getPasswordExpiryField() {
        if (passwordExpiryField == null) {
            try {
                passwordExpiryField = new EnhancedJTextField(50, true);
                passwordExpiryField.setName("passwordExpiryTextField");
                if (AppUtils.isQuaquaLookAndFeel()) {
                    passwordExpiryField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                }
                passwordExpiryField.setEditable(false);
                passwordExpiryField.setBackground(getFieldBackground());
            } catch (Throwable e) {
                logger.error("Error generating GUI", e);
            }
        }
        return passwordExpiryField;
    }

    /**
     * This method initializes passwordExpiryLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getPasswordExpiryLabel() {
        if (passwordExpiryLabel == null) {

            passwordExpiryLabel = new JLabel();
            passwordExpiryLabel.setText(RecordDetailPanelStrings.localize("PASSWORD_EXPIRY_DATE_LABEL"));
            passwordExpiryLabel.setName("passwordExpiryCaptionLabel");

        }
        return passwordExpiryLabel;
    }

    /**
     * This method initializes passwordExpiresInField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getPasswordExpiresInField() {
        if (passwordExpiresInField == null) {
            try {
                passwordExpiresInField = new EnhancedJTextField(50, true);
                passwordExpiresInField.setEditable(false);

                passwordExpiresInField.setBackground(getFieldBackground());
                passwordExpiresInField.setName("passwordExpiresInTextField");
                if (AppUtils.isQuaquaLookAndFeel()) {
                    passwordExpiresInField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                }
            } catch (Throwable e) {
                logger.error("Error generating GUI", e);
            }
        }

        return passwordExpiresInField;
    }

    /**
     * This method initializes passwordExpiresInLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getPasswordExpiresInLabel() {
        if (passwordExpiresInLabel == null) {

            passwordExpiresInLabel = new JLabel();
            passwordExpiresInLabel.setText(RecordDetailPanelStrings.localize("PASSWORD_EXPIRES_IN_LABEL"));
            passwordExpiresInLabel.setName("passwordExpiresInCaptionLabel");

        }
        return passwordExpiresInLabel;
    }

    /**
     * Apply hyperlink styling to text field (blue, underlined, hand cursor).
     * Used for URL and email fields when they contain data.
     */
    private void applyLinkStyle(final JTextField field) {
        // Create hyperlink font with underline attribute
        Font font = field.getFont();
        // Rebuilds the font from the field's current family and size with underline on. Running it
        // again on a field that is already linked gives the same result, since only those three
        // attributes are used.
        Map<TextAttribute, Object> attributes = new Hashtable<>();
        attributes.put(TextAttribute.FAMILY, font.getFamily());
        attributes.put(TextAttribute.SIZE, new Integer(font.getSize()));
        attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        Font linkFont = new Font(attributes);

        // Apply link styling
        field.setFont(linkFont);
        // The background is reapplied from getFieldBackground, so a styled field keeps the same
        // read-only background.
        field.setBackground(getFieldBackground());
        field.setForeground(Color.BLUE);
        // A new HAND_CURSOR is created on each call; applyPlainStyle puts back the predefined text
        // cursor.
        field.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    /**
     * Remove link styling from text field (black, normal cursor).
     * Used for URL and email fields when they are empty.
     */
    private void applyPlainStyle(final JTextField field) {
        // Background depends on LnF
        field.setBackground(getFieldBackground());

        // Foreground is BLACK.
        field.setForeground(Color.BLACK);

        // Reset cursor to default text cursor
        field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    }

    /**
     * Get appropriate background color for read-only field. Uses the panel's
     * background if set, otherwise (255, 245, 224) for EasyNth and white for
     * all other Look and Feels.
     * 
     * @return Color for field background
     */
    private Color getFieldBackground() {
        // Get current LnF preference, defaults to SYSTEM
        LookAndFeelType lookAndFeel = LookAndFeelType.SYSTEM;
        // A BackingStoreException leaves the SYSTEM default in place and is logged as a warning.
        try {
            lookAndFeel = AppPreferences.getInstance().getLookAndFeel();
        } catch (BackingStoreException e) {
            // if any errors occur at this point, we will use SYSTEM as default
            // above.
            logger.warn("Error getting LnF", e);
        }

        Color bgColor;
        // The panel's own background wins whenever it is set; the look-and-feel choice matters
        // only when it is null. For example, a null background with EASYNTH gives (255, 245, 224),
        // and a null background with SYSTEM gives white.
        final Color bc = this.getBackground();
        if (bc != null) {
            // Copied through Color(int), which ignores the alpha byte, so the result is always
            // opaque and is a plain Color even when the panel's colour is a UIResource.
            bgColor = new Color(bc.getRGB());
        } else {
            if (lookAndFeel == LookAndFeelType.EASYNTH) {
                // EasyNth requires forced color
                bgColor = new Color(255, 245, 224);
            } else {
                // as a fallback use white
                bgColor = Color.WHITE;
            }
        }

        return bgColor;
    }

    /**
     * This method initializes copyLoginButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getCopyLoginButton() {
        if (copyLoginButton == null) {
            copyLoginButton = new JButton();
            copyLoginButton.setName("copyLoginButton");
            copyLoginButton.setText(RecordDetailPanelStrings.localize("COPY_LOGIN_BUTTON"));
            copyLoginButton.setToolTipText(RecordDetailPanelStrings.localize("COPY_LOGIN_BUTTON_TOOLTIP"));
            copyLoginButton.setIcon(Icons.getToolbarCopyClipboardIcon());

            // Button initially disabled until a record with a login
            // is selected
            copyLoginButton.setEnabled(false);

            // Both copy buttons share copyToClipboard, which tells them apart by the event source.
            copyLoginButton.addActionListener(new ActionListener() {

                public final void actionPerformed(final ActionEvent event) {
                    logger.debug(event);
                    recordActions.clearTreeSelection();
                    copyToClipboard(event);

                }
            });

        }
        return copyLoginButton;
    }

    /**
     * This method initializes copyPasswordButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getCopyPasswordButton() {
        if (copyPasswordButton == null) {
            copyPasswordButton = new JButton();
            copyPasswordButton.setText(RecordDetailPanelStrings.localize("COPY_PASSWORD_BUTTON"));
            copyPasswordButton.setName("copyPasswordButton");
            copyPasswordButton.setIcon(Icons.getToolbarCopyClipboardIcon());
            copyPasswordButton.setToolTipText(RecordDetailPanelStrings.localize("COPY_PASSWORD_BUTTON_TOOLTIP"));
            copyPasswordButton.setEnabled(false);
            copyPasswordButton.addActionListener(new ActionListener() {

                public final void actionPerformed(final ActionEvent event) {
                    logger.debug(event);
                    recordActions.clearTreeSelection();
                    copyToClipboard(event);
                }
            });
        }

        return copyPasswordButton;
    }

    /**
     * used to copy text to clipboard to allow users to paste information into other
     * applications.
     * 
     * @param event
     */
    final void copyToClipboard(final ActionEvent event) {

        // Copies the login or the password of the current record, depending on which copy button
        // fired, then asks recordActions to start the clipboard clear timer. A source that is
        // neither button leaves this empty string, which is still copied and still starts the
        // timer.
        String copyString = "";

        // If login copy is specified
        if (event.getSource().equals(getCopyLoginButton())) {

            // Get login from the record
            copyString = record.getLogin();

        }

        // If password copy is specified
        else if (event.getSource().equals(getCopyPasswordButton())) {
            // The real password goes to the clipboard, not the asterisk mask shown in the field.
            copyString = record.getPassword();
        }
        logger.debug("Copy String copied to clipboard.");
        // Copy the selected string to the system clipboard
        Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
        Clipboard systemClipboard = defaultToolkit.getSystemClipboard();
        StringSelection strSel = new StringSelection(copyString);
        // With null as the owner, nothing is notified when another program later replaces the
        // clipboard contents.
        systemClipboard.setContents(strSel, null);

        recordActions.startClipboardClearTimer();
    }

    /**
     * Clear tree selection in the repository tree pane when this panel is
     * removed.
     * 
     */
    @Override
    public final void removeNotify() {
        // super.removeNotify runs first, as Swing expects of overrides. Swing calls this when the
        // panel leaves a displayable hierarchy, for example when the tab holding it is closed, and
        // the tree selection is then cleared.
        super.removeNotify();
        logger.debug("JPanel Removed, probably from tab closing");
        recordActions.clearTreeSelection();

    }

    /**
     * Mouse handler for the panel's own area. It keeps a reference to the outer panel and reads
     * recordActions and record through it at click time.
     */
    final class RecordMouseAdapter extends MouseAdapter {

        private RecordDetailPanel panel;

        RecordMouseAdapter() {
            panel = RecordDetailPanel.this;
        }

        @Override
        public final void mouseClicked(MouseEvent evt) {
            logger.debug(evt);

            // AWT reports a double click as two mouseClicked events, with counts 1 then 2. So a
            // double click clears the selection twice and then opens the editor, while the third
            // event of a triple click, with count 3, does nothing.
            if (evt.getClickCount() == 1) {
                panel.recordActions.clearTreeSelection();
            }

            // Double click opens the record for editing
            if (evt.getClickCount() == 2) {

                panel.recordActions.clearTreeSelection();
                // Edits whatever record the panel holds at that moment, which is null after
                // updateRecord(null).
                panel.recordActions.editRecord(panel.record);

            }
        }
    }
}
