/*
 * Shows one password record as a read-only form and turns the user's clicks into calls on the main
 * window's controller. The constructor lays out a MigLayout grid. It fills the grid through lazy
 * getters, each of which builds its component on first call. updateRecord then either fills every
 * field from a PasswordRecord or clears the form when given null. The toolbar buttons, copy and
 * auto-login buttons, link fields and panel clicks all read the shared record, favourite,
 * mainWindow and mainWindowManager fields at the moment they fire. Most handlers call
 * clearTreeSelection on the controller before acting. The constructor must run before
 * updateRecord, because updateRecord reaches several component fields directly rather than through
 * their getters.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.AutoLogin;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.LookAndFeelType;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.repository.StrengthLevel;
import ca.solleria.pwMinder.resources.RecordDetailPanelStrings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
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
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This panel represents the record detail pane, which displays all of the
 * details of a single password record.
 */
@SuppressWarnings("serial")
public final class RecordDetailPanel extends JPanel {

    /**
     * One logger is shared by every instance, by the anonymous listeners and by
     * PanelClickListener, so all panel activity logs under this class's category.
     */
    static final Logger logger = LogManager.getLogger(RecordDetailPanel.class);

    /**
     * Created by the field initializer, which runs before the constructor body, so it exists when
     * the constructor registers it. Its panel reference is set to the enclosing panel, so it sees
     * that panel's current record and controller.
     */
    private PanelClickListener mouseListener = new PanelClickListener();

    private static long serialVersionId = -4956364444143593443L;

    /**
     * The toolbar and its four buttons start null and are built on the first call to their
     * getters; the constructor triggers this through getToolbar.
     */
    private JToolBar toolbar;

    private JButton modifyButton;

    private JButton deleteButton;

    private JButton infoButton;

    private JButton favouritesButton;

    // The name of the record
    private JLabel recordNameLabel = null;

    // Description of the password record
    private JLabel descriptionLabel = null;

    /**
     * Read-only, word-wrapped area shown inside descriptionScrollPane. updateRecord sets its
     * background through this field rather than the getter, so the getter must have run first.
     */
    private JTextArea descriptionTextArea = null;

    private JScrollPane descriptionScrollPane = null;

    // The login name/username for this record.
    private JLabel loginLabel = null;

    /**
     * Declared as EnhancedJTextField, but getLoginField returns it as a plain JTextField. Its font
     * is also copied onto the description, notes and security question areas.
     */
    private EnhancedJTextField loginField = null;

    // The user's password.
    private JLabel passwordLabel = null;

    /**
     * This field never holds the real password: updateRecord writes a fixed mask or an empty
     * string. The real value reaches the user only through PasswordDisplayDialog or the clipboard.
     */
    private JTextField passwordField = null;

    // Button which opens a dialog displaying the password.
    private JButton displayPasswordButton = null;

    // The account number for this record.
    private JLabel accountNumberLabel = null;

    /**
     * Read-only; its tooltip repeats the account number when one is present and is removed when it
     * is empty.
     */
    private EnhancedJTextField accountNumberField = null;

    // The URL of the site that this record's credentials are used for.
    private JLabel urlLabel = null;

    /**
     * Clicking this field with the left button passes its text to openUrl. updateRecord styles it
     * as a link only while it holds text.
     */
    private EnhancedJTextField urlField = null;

    // The contact email address for this record.
    private JLabel emailLabel = null;

    /**
     * Clicking this field with the left button calls openEmailClient, which builds a mailto URI
     * from the field's text.
     */
    private EnhancedJTextField emailField = null;

    // The date that this record's password expires.
    private JLabel passwordExpiryLabel = null;

    /**
     * Holds record.getExpiryText(). It turns bold and takes the expired colour while the record
     * reports itself as expired.
     */
    private EnhancedJTextField passwordExpiryField = null;

    // Print of how many days until this password expires.
    private JLabel passwordExpiresInLabel = null;

    /**
     * Holds record.getExpiryDays() and shares the expired styling of passwordExpiryField.
     */
    private EnhancedJTextField passwordExpiresInField = null;

    // The record object that is used to populate and update the screen.
    PasswordRecord record = null;

    // Security question for this record's password.
    private JLabel securityQuestionLabel = null;

    /**
     * Wraps securityQuestionTextArea so that a long question scrolls instead of growing the row
     * past its constraints.
     */
    private JScrollPane securityQuestionScrollPane = null;

    private JTextArea securityQuestionTextArea = null;

    // Answer to the security question for this record.
    private JLabel securityAnswerLabel = null;

    /**
     * The answer is shown as plain text and also repeated in the tooltip whenever it is non-empty.
     */
    private JTextField securityAnswerField = null;

    // Notes pertaining to this record.
    private JLabel notesLabel = null;

    /**
     * Wraps notesTextArea; the layout gives this cell a preferred height of 75 pixels.
     */
    private JScrollPane notesScrollPane = null;

    /**
     * Read-only, word-wrapped notes area that uses the login field's font.
     */
    private JTextArea notesTextArea = null;

    // The button that will copy the login name into the system clipboard.
    private JButton copyLoginButton;

    // The button that triggers auto-login.
    private JButton autoLoginButton;

    // The button that displays the auto-login configuration dialog.
    private JButton configureAutoLoginButton;

    // The button that will copy the password into the system clipboard.
    private JButton copyPasswordButton;

    /**
     * Label that contains the record category that this record belongs to.
     */
    private JLabel categoryLabel;

    // The main window that contains this panel.
    MainWindow mainWindow = null;

    // And the MainWindowManager that controls that window.
    MainWindowController mainWindowManager = null;

    // Flag indicating whether this record is in the favourites list.
    boolean favourite = false;

    /**
     * This public constructor is used when instantiating a detail panel.
     */
    public RecordDetailPanel(MainWindow mainWindow, MainWindowController mainWindowManager, PasswordRecord record) {
        // These three references are stored before any component is built. The listeners never
        // copy them; they read the fields at click time, so a later updateRecord changes what
        // every button acts on.
        this.mainWindow = mainWindow;
        this.mainWindowManager = mainWindowManager;
        this.record = record;
        //	Let's build the layout.

        this.setName("RecordDetailPanel");
        // Below 600 by 575 pixels the panel reports no smaller size, which keeps the grid from
        // collapsing inside a resizable container.
        this.setMinimumSize(new java.awt.Dimension(600, 575));
        this.setBorder(new TitledBorder(""));
        // The four columns hold right-aligned captions, the filling value column, the copy and
        // display buttons, and then, after an unrelated gap, the auto-login buttons. The thirteen
        // rows are separated by unrelated gaps, and only rows 2, 8 and 9 grow to fill spare
        // height. Those rows are the description, notes and security question cells.
        MigLayout thisLayout = new MigLayout("fillx, ins dialog", "[right][fill][]unrelated[]",
                "[][]u[grow,fill]u[]u[]u[]u[]u[]u[grow,fill]u[grow,fill]u[]u[]u[]");
        this.setLayout(thisLayout);
        // Docking north places the toolbar outside the grid, above row 0, so it does not take a
        // cell.
        this.add(this.getToolbar(), "dock north");

        // "cell 1 0 3 1" means column 1, row 0, spanning three columns and one row. The name
        // therefore starts in the value column and leaves the caption column empty.
        this.add(this.getRecordNameLabel(), "cell 1 0 3 1,alignx left");
        this.add(this.getCategoryLabel(), "cell 1 1 3 1,alignx left");
        this.add(this.getDescriptionLabel(), "cell 0 2,growy 0,aligny top");
        // "height n:85:n" sets a preferred height of 85 pixels and leaves the minimum and maximum
        // unset, so the growing row can still stretch the pane.
        this.add(this.getDescriptionScrollPane(), "cell 1 2 3 1,height n:85:n");
        this.add(this.getLoginLabel(), "cell 0 3");
        // "growx 0" stops the field from widening, and "width n:300:300" fixes both preferred and
        // maximum width at 300 pixels. This holds even though column 1 is a fill column.
        this.add(this.getLoginField(), "cell 1 3,growx 0,width n:300:300");
        // sizegroupx 1 and sizegroupy 1 give this button the same width and height as the two
        // password buttons, so the button column lines up.
        this.add(this.getCopyLoginButton(), "cell 2 3,sizegroupx 1,alignx left,sizegroupy 1");
        this.add(this.getPasswordLabel(), "cell 0 4,alignx right");
        this.add(this.getPasswordField(), "cell 1 4,width n:300:300");
        // The copy and display password buttons share cell 2 4. MigLayout places them one after
        // the other within that cell, and both join size group 1.
        this.add(this.getCopyPasswordButton(), "cell 2 4,sizegroupx 1,sizegroupy 1");
        this.add(this.getDisplayPasswordButton(), "cell 2 4,sizegroupx 1,sizegroupy 1");
        this.add(this.getAccountNumberLabel(), "cell 0 5");
        this.add(this.getAccountNumberField(), "cell 1 5,width n:300:300");
        this.add(this.getUrlLabel(), "cell 0 6");
        // "cell 1 6 2 1" spans the value and button columns, so the URL gets more room than the
        // 300-pixel fields above it.
        this.add(this.getUrlField(), "cell 1 6 2 1");
        // flowx lets a second component share cell 3 6; the configure button added at the end of
        // the constructor lands after this one.
        this.add(this.getAutoLoginButton(), "flowx,cell 3 6");
        this.add(this.getEmailLabel(), "cell 0 7");
        this.add(this.getEmailField(), "cell 1 7 2 1");
        this.add(this.getNotesLabel(), "cell 0 8,growy 0,aligny top");
        this.add(this.getNotesScrollPane(), "cell 1 8 3 1,height n:75:n");
        this.add(this.getSecurityQuestionLabel(), "cell 0 9,growy 0,aligny top");
        // "height 40:50:n" gives the question area a minimum of 40 pixels and a preferred height
        // of 50 pixels, with no maximum.
        this.add(this.getSecurityQuestionScrollPane(), "cell 1 9 3 1,height 40:50:n");
        this.add(this.getSecurityAnswerLabel(), "cell 0 10");
        // Spans two columns but is capped at a preferred and maximum width of 450 pixels.
        this.add(this.getSecurityAnswerField(), "cell 1 10 2 1,width n:450:450");
        this.add(this.getPasswordExpiryLabel(), "cell 0 11");
        this.add(this.getPasswordExpiryField(), "cell 1 11,width n:300:300");
        this.add(this.getPasswordExpiresInLabel(), "cell 0 12");
        this.add(this.getPasswordExpiresInField(), "cell 1 12,width n:150:150");
        // Clicks delivered to the panel itself, rather than to a child component, go to
        // PanelClickListener. A double click there opens the record for modification.
        this.addMouseListener(mouseListener);
        // This button goes into cell 3 6, beside the auto-login button, because that cell was
        // declared with flowx.
        this.add(this.getConfigureAutoLoginButton(), "cell 3 6");
    }

    /**
     * Returns the record currently shown, or null after updateRecord has been given null.
     */
    public final PasswordRecord getRecord() {
        return record;
    }

    private void setRecord(PasswordRecord record) {
        this.record = record;
    }

    /**
     * Builds the main layout of this panel.
     */
    private void buildLayout() {

        // Applies the same name, minimum size, border and grid constraints as the constructor; any
        // change to one set of constraints needs the same change in the other.
        this.setName("RecordDetailPanel");
        this.setMinimumSize(new java.awt.Dimension(600, 575));
        this.setBorder(new TitledBorder(""));
        // Set our own layout manager.
        MigLayout thisLayout = new MigLayout("fillx, ins dialog", "[right][fill][]unrelated[]",
                "[][]u[grow,fill]u[]u[]u[]u[]u[]u[grow,fill]u[grow,fill]u[]u[]u[]");
        this.setLayout(thisLayout);

        this.add(this.getToolbar(), "dock north");
        this.add(this.getRecordNameLabel(), "cell 1 0 3 1,alignx left");
        this.add(this.getCategoryLabel(), "cell 1 1 3 1,alignx left");
        this.add(this.getDescriptionLabel(), "cell 0 2,growy 0,aligny top");
        this.add(this.getDescriptionScrollPane(), "cell 1 2 3 1,height n:85:n");
        this.add(this.getLoginLabel(), "cell 0 3");
        this.add(this.getLoginField(), "cell 1 3,growx 0,width n:300:300");
        this.add(this.getCopyLoginButton(), "cell 2 3,sizegroupx 1,alignx left,sizegroupy 1");
        this.add(this.getPasswordLabel(), "cell 0 4,alignx right");
        this.add(this.getPasswordField(), "cell 1 4,width n:300:300");
        this.add(this.getCopyPasswordButton(), "cell 2 4,sizegroupx 1,sizegroupy 1");
        this.add(this.getDisplayPasswordButton(), "cell 2 4,sizegroupx 1,sizegroupy 1");
        this.add(this.getAccountNumberLabel(), "cell 0 5");
        this.add(this.getAccountNumberField(), "cell 1 5,width n:300:300");
        this.add(this.getUrlLabel(), "cell 0 6");
        this.add(this.getUrlField(), "cell 1 6 2 1");
        this.add(this.getAutoLoginButton(), "flowx,cell 3 6");
        this.add(this.getEmailLabel(), "cell 0 7");
        this.add(this.getEmailField(), "cell 1 7 2 1");
        this.add(this.getNotesLabel(), "cell 0 8,growy 0,aligny top");
        this.add(this.getNotesScrollPane(), "cell 1 8 3 1,height n:75:n");
        this.add(this.getSecurityQuestionLabel(), "cell 0 9,growy 0,aligny top");
        this.add(this.getSecurityQuestionScrollPane(), "cell 1 9 3 1,height 40:50:n");
        this.add(this.getSecurityAnswerLabel(), "cell 0 10");
        this.add(this.getSecurityAnswerField(), "cell 1 10 2 1,width n:450:450");
        this.add(this.getPasswordExpiryLabel(), "cell 0 11");
        this.add(this.getPasswordExpiryField(), "cell 1 11,width n:300:300");
        this.add(this.getPasswordExpiresInLabel(), "cell 0 12");
        this.add(this.getPasswordExpiresInField(), "cell 1 12,width n:150:150");
        this.addMouseListener(mouseListener);
        this.add(this.getConfigureAutoLoginButton(), "cell 3 6");
    }

    /**
     * This method is used to populate/update the information on this form
     * from the PasswordRecord.
     * <p>
     * If the record is expired and displayExpiryWarning is set, then a
     * notification dialog will be launched to notify the user.
     * <p>
     * If the record passed to this method is null, then the panel is cleared.
     *
     * @param record               The record to display, or null to clear the panel.
     * @param displayExpiryWarning True if this panel should popup an alert for an expired
     *                             record.
     */
    protected final void updateRecord(PasswordRecord record, boolean displayExpiryWarning) {

        // The record is logged through its toString, so whatever that method includes appears in
        // debug output.
        logger.debug(String.format("Updating recordDetailPanel for: %s", record));
        // Backgrounds are reset before the null check, so both the filled and the cleared form use
        // the colour getFieldBackground derives from the panel. The password field is left out
        // here; the filled branch colours it from the record's strength instead.
        this.descriptionTextArea.setBackground(this.getFieldBackground());
        this.loginField.setBackground(this.getFieldBackground());
        this.accountNumberField.setBackground(this.getFieldBackground());
        this.urlField.setBackground(this.getFieldBackground());
        this.emailField.setBackground(this.getFieldBackground());
        this.notesTextArea.setBackground(this.getFieldBackground());
        this.securityQuestionTextArea.setBackground(this.getFieldBackground());
        this.securityAnswerField.setBackground(this.getFieldBackground());
        this.passwordExpiryField.setBackground(this.getFieldBackground());
        this.passwordExpiresInField.setBackground(this.getFieldBackground());

        // A non-null record fills every field below. Null takes the else branch, which blanks the
        // form and disables the record-specific buttons.
        if (record != null) {

            // The record is stored before anything else reads it, so the favourites lookup and all
            // later listeners act on this record.
            this.record = record;

            //Is this record favourite?
            favourite = mainWindow.getRepository().isFavourite(this.record.getName());

            // The repository is asked by record name, and the result is stored in favourite for
            // the favourites button handlers. The icon and tooltip show the action a click would
            // perform: add when the record is not a favourite, remove when it is.
            if (!favourite) {

                this.getFavouritesButton().setIcon(Icons.getFavoritesAdd24Icon());
                this.getFavouritesButton().setToolTipText(RecordDetailPanelStrings.getString("FAVOURITES_BUTTON_TOOLTIP_ADD"));

            } else {

                this.getFavouritesButton().setIcon(Icons.getFavoritesRemove24Icon());
                this.getFavouritesButton().setToolTipText(RecordDetailPanelStrings.getString("FAVOURITES_BUTTON_TOOLTIP_REMOVE"));
            }

            // The localized format receives the record name; the tooltip then copies the finished
            // label text, so a truncated title can still be read in full.
            this.recordNameLabel.setText(String.format(RecordDetailPanelStrings.getString("RECORD_NAME_LABEL_UPDATE"), record.getName()));
            this.recordNameLabel.setToolTipText(this.recordNameLabel.getText());
            // The category caption is built by concatenation, the localized prefix followed
            // directly by the category name.
            this.getCategoryLabel().setText(RecordDetailPanelStrings.getString("CATEGORY_LABEL_UPDATE") + record.getCategoryName());
            this.getCategoryLabel().setToolTipText(this.getCategoryLabel().getText());
            this.getDescriptionTextArea().setText(record.getDescription());
            this.getLoginField().setText(record.getLogin());

            // The field's text decides the copy button. An empty login disables copying and
            // removes the tooltip, while any text enables both.
            if (this.getLoginField().getText().length() > 0) {

                this.getLoginField().setToolTipText(this.getLoginField().getText());
                this.getCopyLoginButton().setEnabled(true);

            } else {

                this.getLoginField().setToolTipText(null);
                this.getCopyLoginButton().setEnabled(false);
            }

            // A fixed mask of ten asterisks is shown whatever the password's length, so the field
            // gives away neither the password nor its size.
            this.getPasswordField().setText("**********");
            // The background comes from the record's strength colour. When DesktopUtils.isQuaqua()
            // is false, passwordStrengthColor picks white or black text for contrast against it.
            // Otherwise the text is set to the same strength colour.
            this.getPasswordField().setBackground(this.record.getStrengthColor());

            if (!DesktopUtils.isQuaqua()) {
                this.getPasswordField().setForeground(passwordStrengthColor(this.record.getStrengthLevel()));
            } else {
                this.getPasswordField().setForeground(this.record.getStrengthColor());
            }

            // This tooltip uses a fixed English format rather than a localized string. It combines
            // the strength value with its description.
            final String toolTipText = String.format("Password Strength: %s (%s)", this.record.getPasswordStrength(),
                    this.record.getStrengthDescription());
            this.getPasswordField().setToolTipText(toolTipText);
            // Both password buttons are enabled for every non-null record; neither depends on the
            // password's content.
            this.getCopyPasswordButton().setEnabled(true);
            this.getDisplayPasswordButton().setEnabled(true);
            this.getAccountNumberField().setText(record.getAccountNumber());

            if (this.getAccountNumberField().getText().length() > 0) {

                this.getAccountNumberField().setToolTipText(this.getAccountNumberField().getText());

            } else {

                this.getAccountNumberField().setToolTipText(null);
            }

            // A non-empty URL is underlined and coloured like a link with a hand cursor. An empty
            // one has its link colours and cursor reset.
            this.getUrlField().setText(record.getUrl());

            if (this.getUrlField().getText().length() > 0) {

                this.getUrlField().setToolTipText(this.getUrlField().getText());
                this.applyLinkStyle(this.getUrlField());

            } else {

                this.getUrlField().setToolTipText(null);
                this.clearLinkStyle(this.getUrlField());
            }

            // The boolean returned by record.updateAutoLogin() alone decides whether the
            // auto-login button can be pressed.
            if (this.record.updateAutoLogin()) {

                this.getAutoLoginButton().setEnabled(true);

            } else {

                this.getAutoLoginButton().setEnabled(false);
            }

            // The configure button is enabled only when the login, password and URL fields all
            // hold text. With any one of them empty it stays disabled.
            if (this.getLoginField().getText().isEmpty() || this.getPasswordField().getText().isEmpty()
                    || this.getUrlField().getText().isEmpty()) {

                // Can't enable the button in this case.
                this.configureAutoLoginButton.setEnabled(false);
            } else {

                this.configureAutoLoginButton.setEnabled(true);
            }

            // The email tooltip is built from a localized format that receives the address. Link
            // styling follows the same empty and non-empty rule as the URL field.
            this.getEmailField().setText(record.getEmail());

            if (this.getEmailField().getText().length() > 0) {

                this.getEmailField().setToolTipText(
                        String.format(RecordDetailPanelStrings.getString("EMAIL_FIELD_TOOLTIP_UPDATE"), this.getEmailField().getText()));
                this.applyLinkStyle(this.getEmailField());

            } else {

                this.getEmailField().setToolTipText(null);
                this.clearLinkStyle(this.getEmailField());
            }

            // Notes, question and answer are copied straight from the record. Unlike the other
            // fields, the two text areas get no tooltip.
            this.getNotesTextArea().setText(record.getNotes());
            this.getSecurityQuestionTextArea().setText(record.getSecurityQuestion());
            this.getSecurityAnswerField().setText(record.getSecurityQuestionAnswer());

            if (this.getSecurityAnswerField().getText().length() > 0) {

                this.getSecurityAnswerField().setToolTipText(this.getSecurityAnswerField().getText());

            } else {

                this.getSecurityAnswerField().setToolTipText(null);
            }

            // If the expiry text can't be parsed, the error is logged and the field is cleared.
            // The next line copies the field's text into the tooltip.
            try {

                this.getPasswordExpiryField().setText(record.getExpiryText());

            } catch (ParseException pe) {

                logger.error("Error parsing date", pe);
                this.getPasswordExpiryField().setText("");
            }
            this.getPasswordExpiryField().setToolTipText(this.getPasswordExpiryField().getText());
            // The days-until-expiry text comes from the record as a ready-made string, so this
            // panel does no date arithmetic.
            this.getPasswordExpiresInField().setText(record.getExpiryDays());

            // If the password has expired, then highlight the expiry fields in bold with the
            // expired colour. Otherwise display them in the default text colour.
            Color baseColor = this.getLoginField().getForeground();

            // Both expiry fields derive their font from the password field's font, which
            // getPasswordField made bold. Expired records keep that bold style, and other records
            // get the same family and size in plain style.
            if (this.record.isExpired()) {

                this.getPasswordExpiryField().setForeground(ThemeColors.getExpiredColor());
                this.getPasswordExpiryField().setFont(this.getPasswordField().getFont().deriveFont(Font.BOLD));
                this.getPasswordExpiresInField().setForeground(ThemeColors.getExpiredColor());
                this.getPasswordExpiresInField().setFont(this.getPasswordField().getFont().deriveFont(Font.BOLD));

            } else {

                this.getPasswordExpiryField().setForeground(baseColor);
                this.getPasswordExpiryField().setFont(this.getPasswordField().getFont().deriveFont(Font.PLAIN));
                this.getPasswordExpiresInField().setForeground(baseColor);
                this.getPasswordExpiresInField().setFont(this.getPasswordField().getFont().deriveFont(Font.PLAIN));
            }

            // The warning needs both the caller's flag and an expired record. The modal dialog
            // appears only after every field is filled, so the form shows the expired record
            // behind it.
            if (displayExpiryWarning && this.record.isExpired()) {

                // Create a quick dialog
                JOptionPane.showMessageDialog(this,
                        String.format(RecordDetailPanelStrings.getString("PASSWORD_EXPIRED_MSG"), record.getName()),
                        RecordDetailPanelStrings.getString("PASSWORD_EXPIRED_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
            }

        } else {

            // No record, so setup a clean and empty slate.
            this.record = null;

            // The clearing branch uses recordNameLabel directly, which the constructor has already
            // created through its getter.
            recordNameLabel.setText("");
            recordNameLabel.setToolTipText(null);
            this.getCategoryLabel().setText("");
            this.getCategoryLabel().setToolTipText(null);
            this.getDescriptionTextArea().setText("");
            this.getLoginField().setText("");
            this.getLoginField().setToolTipText(null);
            // Every record-specific button is disabled one by one, because disabling the panel
            // below does not disable its child components in Swing.
            this.getCopyLoginButton().setEnabled(false);
            this.getPasswordField().setText("");
            this.getCopyPasswordButton().setEnabled(false);
            this.getDisplayPasswordButton().setEnabled(false);
            this.getAccountNumberField().setText("");
            this.getAccountNumberField().setToolTipText(null);
            this.getUrlField().setText("");
            this.getUrlField().setToolTipText(null);
            // Both link fields drop their link colour and hand cursor, so an empty form shows
            // nothing clickable.
            this.clearLinkStyle(this.getUrlField());
            this.getAutoLoginButton().setEnabled(false);
            this.getConfigureAutoLoginButton().setEnabled(false);
            this.getEmailField().setText("");
            this.getEmailField().setToolTipText(null);
            this.clearLinkStyle(this.getEmailField());
            this.getNotesTextArea().setText("");
            this.getSecurityQuestionTextArea().setText("");
            this.getSecurityAnswerField().setText("");
            this.getSecurityAnswerField().setToolTipText(null);
            this.getPasswordExpiryField().setText("");
            this.getPasswordExpiryField().setToolTipText(null);
            this.getPasswordExpiresInField().setText("");
            // The panel itself is disabled and kept visible, so the cleared form stays on screen
            // as an empty slate.
            this.setEnabled(false);
            this.setVisible(true);
        }
    }

    /**
     * Sets the background colour of the text fields and text areas
     * to the current field background colour.
     */
    private void refreshBackgrounds() {

        // Applies the same colour as the first block of updateRecord to the same ten components;
        // the password field is again left to keep its strength colour.
        this.descriptionTextArea.setBackground(this.getFieldBackground());
        this.loginField.setBackground(this.getFieldBackground());
        this.accountNumberField.setBackground(this.getFieldBackground());
        this.urlField.setBackground(this.getFieldBackground());
        this.emailField.setBackground(this.getFieldBackground());
        this.notesTextArea.setBackground(this.getFieldBackground());
        this.securityQuestionTextArea.setBackground(this.getFieldBackground());
        this.securityAnswerField.setBackground(this.getFieldBackground());
        this.passwordExpiryField.setBackground(this.getFieldBackground());
        this.passwordExpiresInField.setBackground(this.getFieldBackground());
    }

    /**
     * Select colour for text in the password field
     * when not using Mac's Aqua LnF.
     */
    private static Color passwordStrengthColor(StrengthLevel strengthLevel) {

        // Maps each of the five strength levels to a text colour. VERY_WEAK and VERY_STRONG give
        // white, while WEAK, FAIR and STRONG give black. A level matching no case falls through to
        // the black returned after the switch.
        switch (strengthLevel) {

        case VERY_WEAK:
            return (Color.WHITE);

        case WEAK:
            return (Color.BLACK);

        case FAIR:
            return (Color.BLACK);

        case STRONG:
            return (Color.BLACK);

        case VERY_STRONG:
            return (Color.WHITE);
        }

        // Should never get here.
        return (Color.BLACK);
    }

    private JToolBar getToolbar() {

        // Built once; later calls return the same toolbar, so its four buttons are added only a
        // single time.
        if (toolbar == null) {

            toolbar = new JToolBar();
            // A non-floatable toolbar cannot be dragged out of the panel, which keeps it docked
            // above the grid.
            toolbar.setFloatable(false);
            toolbar.setName("recordToolbar");
            toolbar.add(this.getModifyButton());
            toolbar.add(this.getDeleteButton());
            toolbar.add(this.getInfoButton());
            toolbar.add(this.getFavouritesButton());

            // Each JButton in the toolbar gets the "JButton.buttonType" client property set to
            // "textured". Look and feels that do not read this property are unaffected by it.
            for (Component next : toolbar.getComponents()) {

                if (next instanceof JButton) {

                    ((JButton) next).putClientProperty("JButton.buttonType", "textured");
                }
            }
        }
        return (toolbar);
    }

    private JButton getModifyButton() {

        if (modifyButton == null) {

            modifyButton = new JButton();
            modifyButton.setText(RecordDetailPanelStrings.getString("MODIFY_BUTTON"));
            modifyButton.setToolTipText(RecordDetailPanelStrings.getString("MODIFY_BUTTON_TOOLTIP"));
            modifyButton.setIcon(Icons.getLockEdit24Icon());
            modifyButton.setName("modifyRecordToolbarButton");
            // The listener reads record when clicked, not when created, so it always acts on the
            // record shown by the latest updateRecord.
            modifyButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    mainWindowManager.clearTreeSelection();
                    // The controller receives the current record, which is null while the form is
                    // cleared.
                    mainWindowManager.modifyRecord(record);
                }
            });
        }
        return modifyButton;
    }

    private JButton getDeleteButton() {

        if (deleteButton == null) {

            deleteButton = new JButton();
            deleteButton.setText(RecordDetailPanelStrings.getString("DELETE_BUTTON"));
            deleteButton.setToolTipText(RecordDetailPanelStrings.getString("DELETE_BUTTON_TOOLTIP"));
            deleteButton.setIcon(Icons.getLockDelete24Icon());
            deleteButton.setName("deleteRecordToolbarButton");
            // Mirrors deleteRecord: it clears the tree selection, then passes the current record
            // to the controller's delete.
            deleteButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    mainWindowManager.clearTreeSelection();
                    mainWindowManager.deleteRecord(record);
                }
            });
        }
        return deleteButton;
    }

    private JButton getInfoButton() {

        if (infoButton == null) {

            infoButton = new JButton();
            infoButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    mainWindowManager.clearTreeSelection();
                    // A new dialog, owned by the main window, is created for the current record on
                    // every click.
                    RecordInfoDialog infoDialog = new RecordInfoDialog(mainWindow, record);
                    infoDialog.setVisible(true);
                }
            });
            infoButton.setIcon(Icons.getLockInfo24Icon());
            infoButton.setText(RecordDetailPanelStrings.getString("INFO_BUTTON"));
            infoButton.setToolTipText(RecordDetailPanelStrings.getString("INFO_BUTTON_TOOLTIP"));
            infoButton.setName("recordInfoToolbarButton");
        }
        return infoButton;
    }

    /**
     * Package-private so that other classes in the package can reach the button whose icon
     * updateRecord changes for each record.
     */
    final JButton getFavouritesButton() {

        if (favouritesButton == null) {

            favouritesButton = new JButton();
            favouritesButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    mainWindowManager.clearTreeSelection();

                    // Branches on the favourite flag that updateRecord read from the repository.
                    // After calling the controller it swaps the icon and tooltip to show the
                    // opposite action.
                    if (favourite) {

                        mainWindowManager.removeRecordFromFavourites(record);
                        getFavouritesButton().setIcon(Icons.getFavoritesAdd24Icon());
                        getFavouritesButton().setToolTipText(RecordDetailPanelStrings.getString("FAVOURITES_BUTTON_TOOLTIP_ADD"));

                    } else {

                        mainWindowManager.addRecordToFavourites(record);
                        getFavouritesButton().setIcon(Icons.getFavoritesRemove24Icon());
                        getFavouritesButton().setToolTipText(RecordDetailPanelStrings.getString("FAVOURITES_BUTTON_TOOLTIP_REMOVE"));
                    }
                }
            });
            // The add icon is only the starting state; updateRecord replaces icon and tooltip once
            // a record is shown.
            favouritesButton.setIcon(Icons.getFavoritesAdd24Icon());
            favouritesButton.setText(RecordDetailPanelStrings.getString("FAVOURITES_BUTTON"));
            favouritesButton.setName("favouritesToolbarButton");
        }
        return favouritesButton;
    }

    /**
     * The recordname label is the title.
     *
     * @return The JLabel with the record name set in it.
     */
    private JLabel getRecordNameLabel() {

        if (recordNameLabel == null) {

            recordNameLabel = new JLabel();
            recordNameLabel.setText(RecordDetailPanelStrings.getString("RECORD_NAME_LABEL"));
            recordNameLabel.setName("recordNameCaptionLabel");
            Font currentFont = recordNameLabel.getFont();
            // Keeps the family, forces bold and enlarges the font by 6 points; a 13-point default
            // becomes 19 points.
            Font newFont = new Font(currentFont.getFamily(), Font.BOLD, currentFont.getSize() + 6);
            recordNameLabel.setFont(newFont);

            // The flat dark theme gets the theme's accent colour for the title; every other theme
            // gets plain blue.
            if (DesktopUtils.isFlatDarkTheme()) {

                recordNameLabel.setForeground(ThemeColors.accentColor);

            } else {

                recordNameLabel.setForeground(Color.BLUE);
            }
        }
        return (recordNameLabel);
    }

    /**
     * This label contains the category that this record belongs to. It is located
     * just below the record name.
     * @return The category label set up from the record.
     */
    private JLabel getCategoryLabel() {

        if (categoryLabel == null) {

            categoryLabel = new JLabel();
            categoryLabel.setText(RecordDetailPanelStrings.getString("CATEGORY_LABEL"));
            categoryLabel.setName("categoryLabel");

            Font currentFont = categoryLabel.getFont();
            // Same approach as the name label with a smaller step: a 13-point default becomes a
            // 17-point bold font.
            Font newFont = new Font(currentFont.getFamily(), Font.BOLD, currentFont.getSize() + 4);
            categoryLabel.setFont(newFont);
        }
        return categoryLabel;
    }

    /**
     * @return The JLabel denoting the description
     */
    private JLabel getDescriptionLabel() {

        if (descriptionLabel == null) {

            descriptionLabel = new JLabel();
            descriptionLabel.setText(RecordDetailPanelStrings.getString("DESCRIPTION_LABEL"));
            descriptionLabel.setName("descriptionCaptionLabel");
        }
        return descriptionLabel;
    }

    /**
     * @return The JTextArea that will hold the description.
     */
    private JTextArea getDescriptionTextArea() {

        if (descriptionTextArea == null) {

            // Any Throwable raised while building is logged and swallowed, and the getter then
            // returns whatever had been assigned so far, which is null if the constructor call
            // itself failed.
            try {

                RightClickHandler rightClickHandler = new RightClickHandler();
                descriptionTextArea = new JTextArea();
                descriptionTextArea.setName("descriptionTextArea");
                descriptionTextArea.setEditable(false);
                descriptionTextArea.setLineWrap(true);
                descriptionTextArea.setWrapStyleWord(true);
                // A separate RightClickHandler instance is attached to each text area as its mouse
                // listener.
                descriptionTextArea.addMouseListener(rightClickHandler);
                descriptionTextArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                // Calling getLoginField here creates the login field if needed, so the description
                // area always shares the login field's font.
                descriptionTextArea.setFont(this.getLoginField().getFont());

            } catch (final Throwable e) {

                logger.error("Error generating GUI", e);
            }
        }
        return descriptionTextArea;
    }

    /**
     * @return JScrollPane object that will hold the descriptionTextArea.
     */
    private JScrollPane getDescriptionScrollPane() {

        if (descriptionScrollPane == null) {

            try {

                descriptionScrollPane = new JScrollPane();
                // Setting the viewport view also builds the description area if it does not exist
                // yet, so either getter can run first.
                descriptionScrollPane.setViewportView(this.getDescriptionTextArea());

            } catch (final Throwable e) {

                logger.error("Error generating GUI", e);
            }
        }
        return descriptionScrollPane;
    }

    /**
     * @return The JLabel denoting the login name.
     */
    private JLabel getLoginLabel() {

        if (loginLabel == null) {

            loginLabel = new JLabel();
            loginLabel.setText(RecordDetailPanelStrings.getString("LOGIN_LABEL"));
            loginLabel.setName("loginCaptionLabel");
        }

        return loginLabel;
    }

    /**
     * @return The JTextField that will hold the login name.
     */
    private JTextField getLoginField() {

        if (loginField == null) {

            try {

                // Created with 50 columns; editing is switched off so the login can be selected
                // but not changed here.
                loginField = new EnhancedJTextField(50, true);
                loginField.setName("loginTextField");
                loginField.setEditable(false);

            } catch (final Throwable e) {

                logger.error("Error generating GUI", e);
            }
        }

        return (loginField);
    }

    /**
     * @return The JLabel representing the "Password:" text label.
     */
    private JLabel getPasswordLabel() {

        if (passwordLabel == null) {

            passwordLabel = new JLabel();
            passwordLabel.setText(RecordDetailPanelStrings.getString("PASSWORD_LABEL"));
            passwordLabel.setName("passwordCaptionLabel");
        }
        return (passwordLabel);
    }

    /**
     * @return The JTextField where the password will go.
     */
    private JTextField getPasswordField() {

        if (passwordField == null) {

            try {

                passwordField = new JTextField();
                passwordField.setName("passwordTextField");
                passwordField.setEditable(false);

                Font currentFont = passwordField.getFont();
                // The bold font set here is also the base that updateRecord derives the expiry
                // fields' fonts from.
                passwordField.setFont(DesktopUtils.deriveBold(currentFont));

            } catch (final Throwable e) {

                logger.error("Error generating GUI", e);
            }
        }
        return passwordField;
    }

    /**
     * @return The JButton that opens a dialog displaying the true password
     */
    private JButton getDisplayPasswordButton() {

        if (displayPasswordButton == null) {

            try {

                displayPasswordButton = new JButton();
                displayPasswordButton.setName("displayPasswordButton");
                displayPasswordButton.setText(RecordDetailPanelStrings.getString("DISPLAY_PASSWORD_BUTTON"));
                displayPasswordButton.setToolTipText(RecordDetailPanelStrings.getString("DISPLAY_PASSWORD_BUTTON_TOOLTIP"));
                // Mnemonic P triggers this button from the keyboard through the look and feel's
                // modifier key.
                displayPasswordButton.setMnemonic(KeyEvent.VK_P);
                // Starts disabled; updateRecord enables it only when a record is shown.
                displayPasswordButton.setEnabled(false);

                displayPasswordButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent ae) {

                        JButton button = (JButton) ae.getSource();
                        logger.debug(button.getName() + " pressed.");
                        mainWindowManager.clearTreeSelection();

                        // Checks the record at click time. A null record logs a warning and shows
                        // an error dialog instead of opening the password dialog.
                        if (record != null) {

                            // The dialog receives the record's name and its real password, unlike
                            // the masked field on this panel.
                            PasswordDisplayDialog passwordDialog = new PasswordDisplayDialog(mainWindow, mainWindowManager,
                                    record.getName(), record.getPassword());
                            passwordDialog.setVisible(true);

                        } else {

                            logger.warn("record is null.");
                            JOptionPane.showMessageDialog(getParent(),
                                    RecordDetailPanelStrings.getString("DISPLAY_PASSWORD_ERROR_MSG"),
                                    RecordDetailPanelStrings.getString("PASSWORD_MSG_TITLE"), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                });

            } catch (final Throwable e) {

                logger.error("Error generating GUI", e);
            }
        }

        return (displayPasswordButton);
    }

    /**
     * @return The JLabel representing the "Account Number:" text label.
     */
    private JLabel getAccountNumberLabel() {

        if (accountNumberLabel == null) {

            accountNumberLabel = new JLabel();
            accountNumberLabel.setText(RecordDetailPanelStrings.getString("ACCOUNT_NUMBER_LABEL"));
            accountNumberLabel.setName("accountNumberCaptionLabel");
        }
        return accountNumberLabel;
    }

    /**
     * @return The JTextField where the account number will go.
     */
    private JTextField getAccountNumberField() {

        if (accountNumberField == null) {

            try {

                // The account number field is created with 30 columns, fewer than the 50 used by
                // most other fields.
                accountNumberField = new EnhancedJTextField(30, true);
                accountNumberField.setName("accountNumberTextField");
                accountNumberField.setEditable(false);

            } catch (final Throwable e) {

                logger.error("Error generating GUI", e);
            }
        }
        return accountNumberField;
    }

    /**
     * @return The JLabel for the URL field.
     */
    private JLabel getUrlLabel() {

        if (urlLabel == null) {

            urlLabel = new JLabel();
            urlLabel.setText(RecordDetailPanelStrings.getString("URL_LABEL"));
            urlLabel.setName("urlCaptionLabel");
        }
        return urlLabel;
    }

    /**
     * @return The JTextField containing the website address
     */
    private JTextField getUrlField() {

        if (urlField == null) {

            try {

                // Created with 320 columns and made read-only. Its mouse listener opens the link,
                // so the field acts as a clickable URL.
                urlField = new EnhancedJTextField(320, true);
                urlField.setName("urlTextField");
                urlField.setEditable(false);

                // This listener will be utilized to launch the host's browser.
                urlField.addMouseListener(new MouseListener() {

                    @Override
                    public void mouseClicked(MouseEvent me) {

                        logger.debug("Mouse clicked on url text field.");

                        // Only the left button opens the URL, which leaves right clicks free for
                        // other handlers. openUrl itself does nothing when the field is empty.
                        if (SwingUtilities.isLeftMouseButton(me)) {

                            logger.debug("Left Mouse button clicked on url text field.");
                            openUrl();
                        }
                    }

                    @Override
                    public void mousePressed(MouseEvent e) {
                    }

                    @Override
                    public void mouseReleased(MouseEvent e) {
                    }

                    @Override
                    public void mouseEntered(MouseEvent e) {
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                    }
                });

            } catch (final Throwable e) {

                logger.error("Error generating GUI", e);
            }
        }
        return urlField;
    }

    private JButton getAutoLoginButton() {

        if (autoLoginButton == null) {

            autoLoginButton = new JButton();
            autoLoginButton.setText(RecordDetailPanelStrings.getString("AUTO_LOGIN_BUTTON"));
            autoLoginButton.setName("autoLoginButton");
            autoLoginButton.setToolTipText(RecordDetailPanelStrings.getString("AUTO_LOGIN_BUTTON_TOOLTIP"));
            // Disabled until updateRecord finds that record.updateAutoLogin() returns true.
            autoLoginButton.setEnabled(false);

            // This listener runs the auto login for this record.
            autoLoginButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ae) {

                    // The whole action event is logged at debug level before the tree selection is
                    // cleared.
                    logger.debug(ae);
                    mainWindowManager.clearTreeSelection();
                    // A new AutoLogin is made for the record current at click time. Any exception
                    // from start() is logged and shown to the user, with its message appended to
                    // the warning text.
                    AutoLogin autoLoginHandler = new AutoLogin(record);

                    try {

                        autoLoginHandler.start();

                    } catch (Exception e) {

                        logger.error("An error occured while testing the auto login:\n" + e.getLocalizedMessage(), e);
                        JOptionPane.showMessageDialog(getParent(),
                                RecordDetailPanelStrings.getString("AUTO_LOGIN_ERROR_MSG") + e.getLocalizedMessage(),
                                RecordDetailPanelStrings.getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
                    }
                }
            });
        }
        return autoLoginButton;
    }

    /**
     * @return JButton that triggers the modify box with the focus and expectation
     * of configuring parameters for the automatic login.
     */
    private JButton getConfigureAutoLoginButton() {

        if (configureAutoLoginButton == null) {

            configureAutoLoginButton = new JButton(RecordDetailPanelStrings.getString("CONFIGURE_AUTO_LOGIN_BUTTON"));
            configureAutoLoginButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    mainWindowManager.clearTreeSelection();
                    // Unlike the modify button, which calls modifyRecord, this goes to the
                    // controller's openModifyRecordDialog with the current record.
                    mainWindowManager.openModifyRecordDialog(record);
                }
            });
            // Starts disabled; updateRecord enables it only when login, password and URL fields
            // all hold text.
            configureAutoLoginButton.setEnabled(false);
            configureAutoLoginButton.setToolTipText(RecordDetailPanelStrings.getString("CONFIGURE_AUTO_LOGIN_BUTTON_TOOLTIP"));
            configureAutoLoginButton.setName("configureAutoLoginButton");
        }
        return configureAutoLoginButton;
    }

    /**
     * @return The JLabel for the email field.
     */
    private JLabel getEmailLabel() {

        if (emailLabel == null) {

            emailLabel = new JLabel();
            emailLabel.setText(RecordDetailPanelStrings.getString("EMAIL_LABEL"));
            emailLabel.setName("emailCaptionLabel");
        }
        return emailLabel;
    }

    /**
     * @return The JTextField containing the email address
     */
    private JTextField getEmailField() {

        if (emailField == null) {

            try {

                emailField = new EnhancedJTextField(50, true);
                emailField.setName("emailTextField");
                emailField.setEditable(false);

                // Let's make it look like a web address. Nevermind that this is an e-mail address.
                Font currentFont = emailField.getFont();
                // The underlined font is rebuilt from only the family and size, so any style such
                // as bold in the original font is not carried over.
                Map<TextAttribute, Object> map = new Hashtable<TextAttribute, Object>();
                map.put(TextAttribute.FAMILY, currentFont.getFamily());
                map.put(TextAttribute.SIZE, currentFont.getSize());
                map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
                Font underlineFont = new Font(map);
                emailField.setFont(underlineFont);
                // Blue text and a hand cursor are set once at creation. Each updateRecord
                // afterwards applies or clears the link style depending on whether an address is
                // present.
                emailField.setForeground(Color.BLUE);
                emailField.setCursor(new Cursor(Cursor.HAND_CURSOR));

                // This listener will be utilized to launch the host's default email client.
                emailField.addMouseListener(new MouseListener() {

                    @Override
                    public void mouseClicked(MouseEvent me) {

                        logger.debug("Mouse clicked on email text field.");

                        // Only left clicks start the mail client; openEmailClient does nothing
                        // when the field is empty.
                        if (SwingUtilities.isLeftMouseButton(me)) {

                            logger.debug("Left Mouse button clicked on email text field.");
                            openEmailClient();
                        }
                    }

                    @Override
                    public void mousePressed(MouseEvent e) {
                    }

                    @Override
                    public void mouseReleased(MouseEvent e) {
                    }

                    @Override
                    public void mouseEntered(MouseEvent e) {
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                    }
                });

            } catch (final Throwable e) {

                logger.error("Error generating GUI", e);
            }
        }
        return emailField;
    }

    private JLabel getNotesLabel() {

        if (notesLabel == null) {

            notesLabel = new JLabel();
            notesLabel.setName("notesLabel");
            notesLabel.setText(RecordDetailPanelStrings.getString("NOTES_LABEL"));
        }
        return notesLabel;
    }

    private JScrollPane getNotesScrollPane() {

        if (notesScrollPane == null) {

            notesScrollPane = new JScrollPane();
            // Setting the viewport view builds the notes area on first use, so this scroll pane
            // and the area's getter may be called in either order.
            notesScrollPane.setViewportView(this.getNotesTextArea());
            notesScrollPane.setName("notesScrollPane");
        }
        return notesScrollPane;
    }

    private JTextArea getNotesTextArea() {

        if (notesTextArea == null) {

            // Each area gets its own RightClickHandler, as the description and security question
            // areas do.
            RightClickHandler rightClickHandler = new RightClickHandler();
            notesTextArea = new JTextArea();
            notesTextArea.setWrapStyleWord(true);
            notesTextArea.setName("notesTextArea");
            notesTextArea.setEditable(false);
            notesTextArea.setLineWrap(true);
            notesTextArea.addMouseListener(rightClickHandler);
            notesTextArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

            // Sync it with the login field's font.
            notesTextArea.setFont(this.getLoginField().getFont());
        }
        return notesTextArea;
    }

    /**
     * @return The JLabel denoting the security question.
     */
    private JLabel getSecurityQuestionLabel() {

        if (securityQuestionLabel == null) {

            securityQuestionLabel = new JLabel();
            securityQuestionLabel.setName("securityQuestionLabel");
            securityQuestionLabel.setText(RecordDetailPanelStrings.getString("SECURITY_QUESTION_LABEL"));
        }
        return securityQuestionLabel;
    }

    /**
     * @return The JScrollPane that will hold the securityQuestionTextArea component.
     */
    private JScrollPane getSecurityQuestionScrollPane() {

        if (securityQuestionScrollPane == null) {

            securityQuestionScrollPane = new JScrollPane();
            // As with the other scroll panes, this builds the security question area if it does
            // not exist yet.
            securityQuestionScrollPane.setViewportView(this.getSecurityQuestionTextArea());
            securityQuestionScrollPane.setName("SecurityQuestionScrollPane");
        }
        return securityQuestionScrollPane;
    }

    /**
     * @return The JTextArea that will hold the security question.
     */
    private JTextArea getSecurityQuestionTextArea() {

        if (securityQuestionTextArea == null) {

            RightClickHandler rightClickHandler = new RightClickHandler();
            securityQuestionTextArea = new JTextArea();
            securityQuestionTextArea.setName("securityQuestionTextArea");
            securityQuestionTextArea.setEditable(false);
            securityQuestionTextArea.setLineWrap(true);
            securityQuestionTextArea.setWrapStyleWord(true);
            securityQuestionTextArea.addMouseListener(rightClickHandler);
            securityQuestionTextArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

            // Sync it with the login field's font.
            securityQuestionTextArea.setFont(this.getLoginField().getFont());
        }
        return securityQuestionTextArea;
    }

    /**
     * @return The JLabel for the security answer.
     */
    private JLabel getSecurityAnswerLabel() {

        if (securityAnswerLabel == null) {

            securityAnswerLabel = new JLabel();
            securityAnswerLabel.setName("securityQuestionAnswerLabel");
            securityAnswerLabel.setText(RecordDetailPanelStrings.getString("ANSWER_LABEL"));
        }
        return securityAnswerLabel;
    }

    /**
     * @return The JTextField that will contain the answer to the security question.
     */
    private JTextField getSecurityAnswerField() {

        if (securityAnswerField == null) {

            try {

                // The answer field is created with 50 columns and made read-only; updateRecord
                // later sets its text and tooltip.
                securityAnswerField = new EnhancedJTextField(50, true);
                securityAnswerField.setName("securityAnswerTextField");
                securityAnswerField.setEditable(false);

            } catch (final Throwable e) {

                logger.error("Error generating GUI", e);
            }
        }
        return securityAnswerField;
    }

    /**
     * @return The JLabel for the password expiry date.
     */
    private JLabel getPasswordExpiryLabel() {

        if (passwordExpiryLabel == null) {

            passwordExpiryLabel = new JLabel();
            passwordExpiryLabel.setText(RecordDetailPanelStrings.getString("PASSWORD_EXPIRY_DATE_LABEL"));
            passwordExpiryLabel.setName("passwordExpiryCaptionLabel");
        }
        return passwordExpiryLabel;
    }

    /**
     * @return The JTextField that will hold the password expiry date.
     */
    private JTextField getPasswordExpiryField() {

        if (passwordExpiryField == null) {

            try {

                // updateRecord changes this field's font and foreground for expired records and
                // sets them back for others.
                passwordExpiryField = new EnhancedJTextField(50, true);
                passwordExpiryField.setName("passwordExpiryTextField");
                passwordExpiryField.setEditable(false);

            } catch (final Throwable e) {

                logger.error("Error generating GUI", e);
            }
        }
        return passwordExpiryField;
    }

    /**
     * @return The JLabel that contains the text label.
     */
    private JLabel getPasswordExpiresInLabel() {

        if (passwordExpiresInLabel == null) {

            passwordExpiresInLabel = new JLabel();
            passwordExpiresInLabel.setText(RecordDetailPanelStrings.getString("PASSWORD_EXPIRES_IN_LABEL"));
            passwordExpiresInLabel.setName("passwordExpiresInCaptionLabel");
        }

        return (passwordExpiresInLabel);
    }

    /**
     * @return The JTextField that will hold the number of days before the password expires.
     */
    private JTextField getPasswordExpiresInField() {

        if (passwordExpiresInField == null) {

            try {

                // Shares the expiry field's styling rules, since updateRecord formats both fields
                // together.
                passwordExpiresInField = new EnhancedJTextField(50, true);
                passwordExpiresInField.setEditable(false);
                passwordExpiresInField.setName("passwordExpiresInTextField");

            } catch (final Throwable e) {

                logger.error("Error generating GUI", e);
            }
        }
        return passwordExpiresInField;
    }

    /**
     * Reads the address from the email field rather than from the record, so it uses whatever
     * updateRecord last wrote there.
     */
    final void openEmailClient() {

        String emailTextFieldContents = getEmailField().getText();

        // An empty field ends the method with no dialog, which is what happens when the cleared
        // form is clicked.
        if (emailTextFieldContents.length() > 0) {

            // Desktop.isDesktopSupported is checked before getDesktop because getDesktop throws
            // UnsupportedOperationException on platforms without desktop support. The MAIL action
            // is then checked on its own.
            if (Desktop.isDesktopSupported()) {

                Desktop desktop = Desktop.getDesktop();

                if (desktop.isSupported(Desktop.Action.MAIL)) {

                    // The field text is appended to "mailto:" without encoding. Text holding
                    // characters a URI does not allow, such as a space, fails when the URI is
                    // parsed.
                    String mailToURIString = "mailto:" + emailTextFieldContents;
                    logger.debug("mailtoString: " + mailToURIString);

                    try {

                        URI mailToURI = new URI(mailToURIString);
                        desktop.mail(mailToURI);

                    } catch (URISyntaxException use) {

                        // A malformed URI is only logged; the user gets no dialog in this case.
                        logger.error("Invalid mailto URI:" + mailToURIString, use);

                    } catch (Exception e) {

                        // Any other failure, such as the platform refusing to launch a mail
                        // client, is logged and reported in a warning that shows the attempted
                        // URI.
                        logger.error("Error opening email client", e);
                        JOptionPane.showMessageDialog(getParent(),
                                String.format(RecordDetailPanelStrings.getString("EMAIL_ERROR_MSG"), mailToURIString),
                                RecordDetailPanelStrings.getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
                        return;
                    }

                } else {

                    // The email client is not supported. Tell the user and return.
                    JOptionPane.showMessageDialog(getParent(),
                            RecordDetailPanelStrings.getString("AUTO_OPEN_EMAIL_ERROR_MSG"),
                            RecordDetailPanelStrings.getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
                }

            } else {

                // Desktop interaction is not supported. Tell the user and return.
                JOptionPane.showMessageDialog(getParent(),
                        RecordDetailPanelStrings.getString("JAVA_DESKTOP_INTERACTION_ERROR_MSG"),
                        RecordDetailPanelStrings.getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    final void openUrl() {

        // Like openEmailClient, this uses the field's current text, and an empty field does
        // nothing.
        String urlTextFieldContents = getUrlField().getText();
        logger.debug("URL text: " + urlTextFieldContents);

        if (urlTextFieldContents.length() > 0) {

            if (Desktop.isDesktopSupported()) {

                Desktop desktop = Desktop.getDesktop();

                // When the BROWSE action is missing, the user is warned and the method returns
                // before any URI is built.
                if (!desktop.isSupported(Desktop.Action.BROWSE)) {

                    // The browser is not supported. Tell the user and return.
                    JOptionPane.showMessageDialog(getParent(),
                            RecordDetailPanelStrings.getString("AUTO_OPEN_BROWSER_ERROR_MSG"),
                            RecordDetailPanelStrings.getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
                    return;
                }

                try {

                    // The text is parsed exactly as stored, with no scheme added or characters
                    // escaped. Whatever the URI parser accepts is handed to the platform browser.
                    URI httpURI = new URI(urlTextFieldContents);
                    desktop.browse(httpURI);

                } catch (URISyntaxException use) {

                    // A syntax error is logged without a dialog, while any other exception from
                    // browse shows the warning below.
                    logger.error("Invalid http URI:" + urlTextFieldContents, use);

                } catch (Exception e) {

                    logger.error("Error opening browser client", e);
                    JOptionPane.showMessageDialog(getParent(),
                            String.format(RecordDetailPanelStrings.getString("URL_ERROR_MSG"), urlTextFieldContents),
                            RecordDetailPanelStrings.getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
                }

            } else {

                // Desktop interaction is not supported. Tell the user and return.
                JOptionPane.showMessageDialog(getParent(),
                        RecordDetailPanelStrings.getString("JAVA_DESKTOP_INTERACTION_ERROR_MSG"),
                        RecordDetailPanelStrings.getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Apply fonts and styles to emphasize that this is a live link.
     */
    private void applyLinkStyle(JTextField textField) {

        Font currentFont = textField.getFont();
        // A fresh underlined font is built from the field's current family and size on every call,
        // so applying the style twice leaves the same result.
        Map<TextAttribute, Object> map = new Hashtable<TextAttribute, Object>();
        map.put(TextAttribute.FAMILY, currentFont.getFamily());
        map.put(TextAttribute.SIZE, currentFont.getSize());
        map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        Font underlineFont = new Font(map);
        textField.setFont(underlineFont);
        // The background is reset together with the link styling, so a link field matches the
        // other fields.
        textField.setBackground(getFieldBackground());

        // Uses the same colour rule as the record name label: the theme accent under the flat dark
        // theme, plain blue otherwise.
        if (DesktopUtils.isFlatDarkTheme()) {

            textField.setForeground(ThemeColors.accentColor);

        } else {

            textField.setForeground(Color.BLUE);
        }

        textField.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    /**
     * Clear the link colours and cursor of the given field.
     */
    private void clearLinkStyle(JTextField textField) {

        // Resets background, text colour and cursor.
        textField.setBackground(getFieldBackground());
        textField.setForeground(Color.BLACK);
        textField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    }

    /**
     * Clear the cursors set on the text areas.
     */
    private void clearLinkCursors() {

        // A null cursor makes each area inherit its parent's cursor, as Swing defines for
        // Component.setCursor.
        this.getDescriptionTextArea().setCursor(null);
        this.getNotesTextArea().setCursor(null);
        this.getSecurityQuestionTextArea().setCursor(null);
    }

    /**
     * Set the text cursor on the text areas.
     */
    private void applyLinkCursors() {

        // Restores the text cursor that each area's getter set when it was built.
        this.getDescriptionTextArea().setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        this.getNotesTextArea().setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        this.getSecurityQuestionTextArea().setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    }

    /**
     * Utility method to query the appropriate background colour for text fields.
     */
    private Color getFieldBackground() {

        Color fieldBackgroundColor;
        Color panelBackgroundColor;
        // SYSTEM is the fallback used when the preferences store cannot be read; the exception is
        // logged as a warning only.
        LookAndFeelType lookAndFeelType = LookAndFeelType.SYSTEM;

        try {

            lookAndFeelType = AppPreferences.getInstance().getLookAndFeel();

        } catch (BackingStoreException bse) {

            logger.warn("Error getting LnF", bse);
        }

        // The look-and-feel choice matters only when the panel has no background colour; otherwise
        // the panel's own colour is used.
        panelBackgroundColor = this.getBackground();

        if (panelBackgroundColor != null) {

            // Copying through getRGB gives a plain Color rather than any UIResource the look and
            // feel installed. Swing replaces only UIResource colours when a look and feel updates,
            // so the fields keep this colour until it is set again.
            fieldBackgroundColor = new Color(panelBackgroundColor.getRGB());

        } else {

            // The EASYNTH look and feel gets a fixed beige; every other choice gets white.
            if (lookAndFeelType == LookAndFeelType.EASYNTH) {

                fieldBackgroundColor = new Color(255, 245, 224); // Light beige

            } else {

                fieldBackgroundColor = Color.WHITE;
            }
        }

        return fieldBackgroundColor;
    }

    /**
     * @return The JButton that will be used to copy the login to the clipboard.
     */
    private JButton getCopyLoginButton() {

        if (copyLoginButton == null) {

            copyLoginButton = new JButton();
            copyLoginButton.setName("copyLoginButton");
            copyLoginButton.setText(RecordDetailPanelStrings.getString("COPY_LOGIN_BUTTON"));
            copyLoginButton.setToolTipText(RecordDetailPanelStrings.getString("COPY_LOGIN_BUTTON_TOOLTIP"));
            copyLoginButton.setIcon(Icons.getCopyClipboardIcon());
            // Starts disabled; updateRecord enables it only when the login field has text.
            copyLoginButton.setEnabled(false);

            copyLoginButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ae) {

                    logger.debug(ae);
                    mainWindowManager.clearTreeSelection();
                    // Both copy buttons route to copyToClipboard, which chooses the value by
                    // comparing the event source with each button.
                    copyToClipboard(ae);
                }
            });
        }
        return copyLoginButton;
    }

    /**
     * @return The JButton that will be used to copy the password into the clipboard.
     */
    private JButton getCopyPasswordButton() {

        if (copyPasswordButton == null) {

            copyPasswordButton = new JButton();
            copyPasswordButton.setText(RecordDetailPanelStrings.getString("COPY_PASSWORD_BUTTON"));
            copyPasswordButton.setName("copyPasswordButton");
            copyPasswordButton.setIcon(Icons.getCopyClipboardIcon());
            copyPasswordButton.setToolTipText(RecordDetailPanelStrings.getString("COPY_PASSWORD_BUTTON_TOOLTIP"));
            copyPasswordButton.setEnabled(false);

            copyPasswordButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ae) {

                    logger.debug(ae);
                    mainWindowManager.clearTreeSelection();
                    // Same path as the login button; copyToClipboard recognises this button as the
                    // source and copies the real password.
                    copyToClipboard(ae);
                }
            });
        }
        return copyPasswordButton;
    }

    /**
     * Copies the selected field into the system clipboard.
     * <p>
     * The field that will be copied is inferred from the action event that is passed
     * in as an argument.
     *
     * @param ae The Action event containing the source of the copy request from the user.
     */
    final void copyToClipboard(ActionEvent ae) {

        // Any source other than the two copy buttons leaves the empty string, so such a call puts
        // an empty string on the clipboard.
        String copyString = "";

        // The getter returns the existing button, so equals compares the source with the single
        // instance on the panel. The values come from the record, so the real password is copied,
        // not the mask.
        if (ae.getSource().equals(getCopyLoginButton())) {

            copyString = record.getLogin();

        } else if (ae.getSource().equals(getCopyPasswordButton())) {

            copyString = record.getPassword();
        }

        logger.debug("Copying field to clipboard.");
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Clipboard clipboard = toolkit.getSystemClipboard();
        StringSelection selection = new StringSelection(copyString);
        // A null owner means this panel is not notified when another application replaces the
        // clipboard contents.
        clipboard.setContents(selection, null);
        // Each copy asks the controller to start its clipboard clearing timer.
        mainWindowManager.startClipboardClearTimer();
    }

    /**
     * This inner class is used when the user clicks somewhere in this panel that isn't
     * associated with a component.
     */
    final class PanelClickListener extends MouseAdapter {

        private RecordDetailPanel panel;

        PanelClickListener() {
            super();
            // Holds the enclosing panel so that the handler reads that panel's current controller
            // and record.
            panel = RecordDetailPanel.this;
        }

        @Override
        public final void mouseClicked(MouseEvent me) {

            logger.debug(me);

            // A single click clears the tree selection; a double click
            // additionally opens the record for modification.

            if (me.getClickCount() == 1) {

                // A double click arrives as two events, with click counts 1 and 2. The tree
                // selection is cleared twice and modifyRecord runs once. A triple click's third
                // event has count 3 and matches neither branch.
                panel.mainWindowManager.clearTreeSelection();
            }

            if (me.getClickCount() == 2) {

                panel.mainWindowManager.clearTreeSelection();
                panel.mainWindowManager.modifyRecord(panel.record);
            }
        }
    }

    /**
     * Convenience method for modifying the record.
     */
    final void editRecord() {

        // Performs the same steps as the toolbar's modify button for callers outside the toolbar.
        mainWindowManager.clearTreeSelection();
        mainWindowManager.modifyRecord(record);
    }

    /**
     * Convenience method for deleting the record.
     */
    final void deleteRecord() {

        mainWindowManager.clearTreeSelection();
        // Passes the current record to the controller, as the delete button does; with a cleared
        // form that record is null.
        mainWindowManager.deleteRecord(record);
    }

    /**
     * Displays the record information dialog.
     */
    final void showRecordInfo() {

        mainWindowManager.clearTreeSelection();
        // Opens a fresh info dialog on each call, exactly like the toolbar's info button.
        RecordInfoDialog infoDialog = new RecordInfoDialog(mainWindow, record);
        infoDialog.setVisible(true);
    }

    /**
     * Toggles this record into/out-of the favourites list.
     */
    final void toggleFavourite() {

        mainWindowManager.clearTreeSelection();

        // Repeats the favourites button's logic: favourite, as last set by updateRecord, decides
        // whether to remove or add. The icon and tooltip are then swapped to the opposite action.
        if (favourite) {

            mainWindowManager.removeRecordFromFavourites(record);
            this.getFavouritesButton().setIcon(Icons.getFavoritesAdd24Icon());
            this.getFavouritesButton().setToolTipText(RecordDetailPanelStrings.getString("FAVOURITES_BUTTON_TOOLTIP_ADD"));

        } else {

            mainWindowManager.addRecordToFavourites(record);
            this.getFavouritesButton().setIcon(Icons.getFavoritesRemove24Icon());
            this.getFavouritesButton().setToolTipText(RecordDetailPanelStrings.getString("FAVOURITES_BUTTON_TOOLTIP_REMOVE"));
        }
    }

    @Override
    public final void removeNotify() {

        // The superclass runs first, and then the tree selection is cleared each time the panel
        // leaves a displayable hierarchy.
        super.removeNotify();
        logger.debug("JPanel Removed, probably from tab closing");
        mainWindowManager.clearTreeSelection();
    }
}
