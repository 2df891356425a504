/*
 * Builds a modeless, resizable About window with three tabs: build and runtime details, license
 * activation details, and linked Dropbox account details. Every component is created lazily by its
 * getter on first call and reused afterwards. initComponents first asks for the tabbed pane, which
 * builds all three panels and their fields. It then fills the fields from application info, system
 * properties, DnaClient, ExpiryManager, preferences and the Dropbox API, and finally packs the
 * window. The activation state given to the constructor decides which activation rows show real
 * values, and each tab's copy button turns the shown field texts into labelled lines on the system
 * clipboard.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.AppInfo;
import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.dropbox.DropboxHelper;
import ca.solleria.pwMinder.expiry.DnaClient;
import ca.solleria.pwMinder.expiry.ExpiryManager;
import ca.solleria.pwMinder.i18n.AboutDialogStrings;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxSdkVersion;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.DbxUserUsersRequests;
import com.dropbox.core.v2.users.FullAccount;
import com.dropbox.core.v2.users.SpaceAllocation;
import com.dropbox.core.v2.users.SpaceUsage;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.prefs.BackingStoreException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AboutDialog extends JDialog {
    /**
     * Shared by initComponents and the anonymous button listeners, which log each action event at
     * debug level.
     */
    static final Logger LOGGER = LogManager.getLogger(AboutDialog.class);
    /**
     * Holds the tabs in a fixed order: About at index 0, activation info at index 1, Dropbox at
     * index 2. getTabbedPane relies on that order when it enables or disables index 2.
     */
    private JTabbedPane tabbedPane;
    /**
     * Each component field below stays null until its getter first runs; from then on the getter
     * returns that same instance, so calling a getter repeatedly never adds a second component.
     */
    private JPanel        aboutPanel;
    private JLabel              buildLabel;
    private EnhancedJTextField
            buildTextField;
    private JLabel              copyrightLabel;
    private EnhancedJTextField
            copyrightTextField;
    private JLabel              websiteLabel;
    private EnhancedJTextField
            websiteTextField;
    private JLabel              operatingSystemLabel;
    private EnhancedJTextField
            operatingSystemTextField;
    private JLabel              javaVersionLabel;
    private EnhancedJTextField
            javaVersionTextField;
    private JLabel              jreHomeLabel;
    private EnhancedJTextField
            jreHomeTextField;
    private JLabel              localeLabel;
    private EnhancedJTextField
            localeTextField;
    private JButton             copyAboutButton;
    private JPanel        activationInfoPanel;
    private JLabel              activationCodeLabel;
    private EnhancedJTextField
            activationCodeTextField;
    private JLabel              expiryDateLabel;
    private EnhancedJTextField
            expiryDateTextField;
    private JLabel              registeredUserLabel;
    private EnhancedJTextField
            registeredUserTextField;
    private JLabel              computerNameLabel;
    private EnhancedJTextField
            computerNameTextField;
    private JLabel              initialActivationDateLabel;
    private EnhancedJTextField
            initialActivationDateTextField;
    private JLabel              latestReactivationDateLabel;
    private EnhancedJTextField
            latestReactivationTextField;
    private JButton             copyActivationInfoButton;
    private JPanel        dropboxInfoPanel;
    private JLabel              dropboxUsernameLabel;
    private EnhancedJTextField
            dropboxUsernameTextField;
    private JLabel              dropboxQuotaLabel;
    private EnhancedJTextField
            dropboxQuotaTextField;
    private JLabel              dropboxVersionLabel;
    private EnhancedJTextField
            dropboxVersionTextField;
    private JButton             copyDropboxInfoButton;
    private JButton             closeButton;
    /**
     * Compared only against LICENSE ACTIVATED; any other value, including null from the
     * no-argument constructor, takes the not-activated path in every check.
     */
    LicenseState activationState;

    /**
     * Create the dialog.
     */
    public AboutDialog() {
        // No owner is given and activationState stays null here, so the dialog shows the
        // not-activated view with the expiry row visible.
        initComponents();
    }

    /**
     * The owner is the parent that setLocationRelativeTo centres on at the end of initComponents.
     */
    public AboutDialog(final Frame owner, LicenseState activationState) {
        super(owner);
        // Must be assigned before initComponents, because building the activation panel and
        // filling its fields both read this state.
        this.activationState = activationState;
        initComponents();
    }

    /**
     * Work happens in three phases that must keep this order: lay out the components, fill their
     * texts, then pack. Packing before the texts are set would size the window for empty fields.
     */
    private void initComponents() {
        this.setIconImage(Icons.getAboutImage());
        this.setTitle(AppInfo.getInstance().getTitle());
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setResizable(true);
        // Modeless, so the owner window stays usable while the About window is open.
        this.setModalityType(Dialog.ModalityType.MODELESS);
        this.setName("AboutDialog");
        // One growing column; row 0 grows to hold the tabs, and row 1 holds only the close button.
        this.getContentPane().setLayout(new MigLayout("insets dialog, fillx", "[grow]", "[grow][]"));
        // getTabbedPane creates every panel and field. It must run before the filling steps below,
        // because the expiry branch writes to expiryDateTextField directly rather than through its
        // getter and needs the field to exist already.
        this.getContentPane().add(getTabbedPane(), "cell 0 0,grow");
        // The cancel tag lets MigLayout place the close button where the platform's button order
        // puts cancel buttons.
        this.getContentPane().add(getCloseButton(), "tag cancel,cell 0 1");

        this.getBuildTextField().setText(AppInfo.getInstance().getFullVersion());
        this.getCopyrightTextField().setText(AppInfo.getInstance().getCopyright());
        this.getWebsiteTextField().setText(AppInfo.getInstance().getWebsite());
        this.getOperatingSystemTextField().setText(AppUtils.getOsDescription());
        // Version followed by the VM vendor in parentheses, for example "17.0.2 (vendor name)".
        final String javaVersion = String.format("%s (%s)",
                                         SystemUtils.JAVA_VERSION,
                                         SystemUtils.JAVA_VM_VENDOR);
        this.getJavaVersionTextField().setText(javaVersion);
        this.getJreHomeTextField().setText(SystemUtils.JAVA_HOME);
        // Display language and country in the default locale, for example "English (Canada)". A
        // locale with no country gives an empty country, as in "English ()".
        final String locale = String.format("%s (%s)",
                                      Locale.getDefault().getDisplayLanguage(),
                                      Locale.getDefault().getDisplayCountry());
        this.getLocaleTextField().setText(locale);
        // This single preference-driven format is used for both activation dates below, and only
        // when the product is activated.
        final SimpleDateFormat dateAndTimeFormat = AppPreferences.getInstance().getDateFormat();

        // Activation Code
        final boolean isActivated = this.activationState == LicenseState.ACTIVATED;
        final String activationCode;
        // Activated: the code comes from DnaClient. Otherwise the field shows the localized
        // not-activated text.
        if(isActivated) {
            activationCode = DnaClient.getActivationCode();
        } else {
            activationCode = AboutDialogStrings.localize("NOT_ACTIVATED");
        }
        this.getActivationCodeTextField().setText(activationCode);

        // The expiry row is only filled when not activated. In the activated case
        // getActivationInfoPanel has already hidden it, so it stays empty.
        if(!isActivated) {
            try {
                // A failure here is logged and swallowed. The expiry text and the expired check
                // below still run against whatever state ExpiryManager is left in.
                ExpiryManager.INSTANCE.initialize();
            } catch(Exception e) {
                LOGGER.warn("Problem initializing the ExpiryHandler.", e);
            }
            final String expiryDate = ExpiryManager.INSTANCE.getExpiryDateText();
            expiryDateTextField.setText(expiryDate);
            // The colour is set in both branches, so the field shows red only while the trial is
            // expired.
            if(ExpiryManager.INSTANCE.isExpired()) {
                expiryDateTextField.setForeground(Color.RED);
            } else {
                expiryDateTextField.setForeground(Color.BLACK);
            }
        }

        // Registered User
        String registeredUser = "N/A";
        if(isActivated) {

            try {
                // If the preferences store throws BackingStoreException, the warning is logged and
                // "N/A" is kept.
                registeredUser = AppPreferences.getInstance().getUsername();
            } catch(BackingStoreException e) {
                LOGGER.warn("Error getting userName from Preferences.", e);
            }
        }
        this.getRegisteredUserTextField().setText(registeredUser);

        // Computer Name
        String computerName = "N/A";
        if(isActivated) {
            // The computer name is taken as returned by DnaClient, with no error handling or null
            // check here.
            computerName = DnaClient.getComputerName();
        }
        this.getComputerNameTextField().setText(computerName);

        // Initial Activation Date
        String initialActivationDate = "N/A";
        if(isActivated) {
            try {
                // A null date keeps "N/A". A ParseException is logged and also keeps "N/A"; the
                // dialog is still shown.
                final Date activationDate = DnaClient.getActivationDate();
                if(activationDate != null) {
                    initialActivationDate = dateAndTimeFormat.format(activationDate);
                }
            } catch(ParseException e) {
                LOGGER.warn("Error parsing Activation Code date", e);
            }
        }
        // Written unconditionally, so the field always ends up with either a formatted date or
        // "N/A".
        this.getInitialActivationDateTextField().setText(initialActivationDate);

        // Latest Re-activation Date
        String latestReactivationDate = "N/A";
        if(isActivated) {
            try {
                // Follows the same rules as the initial activation date: null or unparsable keeps
                // "N/A".
                final Date reactivationDate = DnaClient.getReactivationDate();
                if(reactivationDate != null) {
                    latestReactivationDate = dateAndTimeFormat.format(reactivationDate);
                }
            } catch(ParseException e) {
                LOGGER.warn("Error parsing Activation Code date", e);
            }
        }
        this.getLatestReactivationTextField().setText(latestReactivationDate);


        // Account details are fetched only while linked. When not linked, the three Dropbox fields
        // stay empty and getTabbedPane has disabled that tab.
        if(DropboxHelper.isLinked()) {
            // DropBox Account info
            String dropBoxUsername = "N/A";
            String quotaString     = "N/A";
            try {
                // Two network requests follow: one for the current account and one for space
                // usage. Either can throw DbxException.
                final DbxClientV2 client = DropboxHelper.getClient();

                final DbxUserUsersRequests users = client.users();
                final FullAccount          userInfo                  = users.getCurrentAccount();
                final SpaceUsage           spaceUsage                = users.getSpaceUsage();
                final long                 usedBytes                 = spaceUsage.getUsed();
                final String               formattedUsed             = AppUtils
                        .formatSize(usedBytes);
                final SpaceAllocation      spaceAllocation           = spaceUsage.getAllocation();
                // These stay at 0 and "N/A" when the allocation is neither individual nor team.
                long    allocatedBytes     = 0;
                String  formattedAllocated = "N/A";
                LOGGER.debug("space allocation tag: '{}'", spaceAllocation.tag().toString());
                // Individual and team allocations carry the allocated byte count in different
                // variants, so each tag is read through its own accessor.
                if(spaceAllocation.isIndividual()) {
                    allocatedBytes = spaceAllocation
                            .getIndividualValue()
                            .getAllocated();
                    formattedAllocated = AppUtils.formatSize(allocatedBytes);
                } else if(spaceAllocation.isTeam()) {
                    allocatedBytes = spaceAllocation
                            .getTeamValue()
                            .getAllocated();
                    formattedAllocated = AppUtils.formatSize(allocatedBytes);
                } else {
                    LOGGER.warn("Could not match space allocation tag: '{}'",
                                spaceAllocation.tag().toString());
                }
                // Double division does not throw when allocatedBytes is 0; it yields Infinity or
                // NaN, which is why the ternary below shows "N/A" in that case. Example:
                // 2,500,000,000 used of 10,000,000,000 gives 0.25.
                final double usedPercentage = ((double) usedBytes) / allocatedBytes;
                // A percent instance multiplies by 100 and formats in the default locale. With
                // exactly one fraction digit, 0.25 becomes "25.0%".
                final NumberFormat percentageFormatter = NumberFormat.getPercentInstance();
                percentageFormatter.setMinimumFractionDigits(1);
                percentageFormatter.setMaximumFractionDigits(1);
                final String
                        percentageUsed = allocatedBytes > 0 ?
                        percentageFormatter.format(usedPercentage) : "N/A";

                // The display name and email are written to the debug log only; the email is never
                // shown in the dialog.
                LOGGER.debug("Name: {}", userInfo.getName().getDisplayName());
                LOGGER.debug("eMail: {}", userInfo.getEmail());
                LOGGER.debug("Quota: {} of {} used - {}",
                             formattedUsed,
                             formattedAllocated,
                             percentageUsed);

                dropBoxUsername = userInfo.getName().getDisplayName();
                // Produces "<used> of <allocated> used (<percent>)". The sizes come from
                // AppUtils.formatSize, and the percent falls back to "N/A" as described above.
                quotaString = String.format("%s of %s used (%s)",
                                            formattedUsed,
                                            formattedAllocated,
                                            percentageUsed);
            } catch(DbxException e) {
                LOGGER.warn("Could not get DropBox User Account info: {}",
                            e.getLocalizedMessage());
            }
            this.getDropboxUsernameTextField().setText(dropBoxUsername);
            this.getDropboxQuotaTextField().setText(quotaString);
            // The SDK version is a compile-time constant of the Dropbox library, so it is shown
            // even when the account lookup failed.
            this.getDropboxVersionTextField().setText(DbxSdkVersion.Version);
        }

        // pack sizes the window to the now-filled fields before it is centred on the parent.
        this.pack();
        this.setLocationRelativeTo(this.getParent());
        // Uses the packed size as the floor, so the user can enlarge the resizable window but not
        // shrink it below its content.
        this.setMinimumSize(this.getPreferredSize());
    }

    /**
     * Building the tabs here also builds all three panels and, through them, every label, field
     * and copy button.
     */
    private JTabbedPane getTabbedPane() {
        if(this.tabbedPane == null) {
            this.tabbedPane = new JTabbedPane(JTabbedPane.TOP);
            this.tabbedPane.setName("mainTabbedPane");
            this.tabbedPane.addTab(AboutDialogStrings.localize("ABOUT_TAB_TITLE"),
                                   null,
                                   getAboutPanel(),
                                   null);
            this.tabbedPane
                    .addTab(AboutDialogStrings.localize("ACTIVATION_INFO_TAB_TITLE"),
                            null,
                            getActivationInfoPanel(),
                            null);
            this.tabbedPane.addTab(AboutDialogStrings.localize(
                                           "DROPBOX_INFORMATION_TAB_TITLE"),
                                   null,
                                   getDropboxInfoPanel(),
                                   null);
            // Index 2 is the Dropbox tab. When not linked it stays visible but cannot be selected.
            // The check runs only once, on first build.
            this.tabbedPane.setEnabledAt(2, DropboxHelper.isLinked());
        }
        return tabbedPane;
    }

    /**
     * Eight rows: seven label/field pairs, then the copy button at row 7 in the field column.
     */
    private JPanel getAboutPanel() {
        if(this.aboutPanel == null) {
            this.aboutPanel = new JPanel();
            this.aboutPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
            this.aboutPanel.setName("aboutPanel");
            this.aboutPanel.setLayout(new MigLayout("", "[][grow]", "[][][][][][][][]"));
            this.aboutPanel.add(this.getBuildLabel(), "cell 0 0,alignx trailing");
            this.aboutPanel.add(this.getBuildTextField(), "cell 1 0,growx");
            this.aboutPanel.add(this.getCopyrightLabel(), "cell 0 1,alignx trailing");
            this.aboutPanel.add(this.getCopyrightTextField(), "cell 1 1,growx");
            this.aboutPanel.add(this.getWebsiteLabel(), "cell 0 2,alignx trailing");
            // The width constraint makes the preferred width the field's own preferred width plus
            // 10 pixels; the JRE home field below gets plus 100 to fit longer paths.
            this.aboutPanel.add(this.getWebsiteTextField(), "cell 1 2,growx,width n:p+10:n");
            this.aboutPanel.add(this.getOperatingSystemLabel(), "cell 0 3,alignx trailing");
            this.aboutPanel.add(this.getOperatingSystemTextField(), "cell 1 3,growx");
            this.aboutPanel.add(this.getJavaVersionLabel(), "cell 0 4,alignx trailing");
            this.aboutPanel.add(this.getJavaVersionTextField(), "cell 1 4,growx");
            this.aboutPanel.add(this.getJreHomeLabel(), "cell 0 5,alignx trailing");
            this.aboutPanel.add(this.getJreHomeTextField(), "cell 1 5,growx,width n:p+100:n");
            this.aboutPanel.add(this.getLocaleLabel(), "cell 0 6,alignx trailing");
            this.aboutPanel.add(this.getLocaleTextField(), "cell 1 6,growx");
            this.aboutPanel.add(this.getCopyAboutButton(), "cell 1 7,alignx trailing");
        }
        return aboutPanel;
    }

    /**
     * Every text field getter follows this pattern: the field is read-only, right-click
     * functionality is on, and it gets a component name.
     */
    final EnhancedJTextField getBuildTextField() {
        if(this.buildTextField == null) {
            this.buildTextField =
                    new EnhancedJTextField(false);
            this.buildTextField.setRightClickFunctionality(true);
            this.buildTextField.setEditable(false);
            buildTextField.setName("buildTextField");

            // Only under the Quaqua look and feel, this client property switches off that look and
            // feel's text popup; other look and feels skip this step.
            if(AppUtils.isQuaquaLookAndFeel()) {
                this.buildTextField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return buildTextField;
    }

    private EnhancedJTextField getCopyrightTextField() {
        if(this.copyrightTextField == null) {
            this.copyrightTextField =
                    new EnhancedJTextField(false);
            this.copyrightTextField.setEditable(false);
            this.copyrightTextField.setRightClickFunctionality(true);
            this.copyrightTextField.setName("copyrightTextField");
            if(AppUtils.isQuaquaLookAndFeel()) {
                this.copyrightTextField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return copyrightTextField;
    }

    /**
     * Read-only website field. Its text is plain text, and nothing here makes it clickable.
     */
    private EnhancedJTextField getWebsiteTextField() {
        if(this.websiteTextField == null) {
            this.websiteTextField =
                    new EnhancedJTextField(false);
            this.websiteTextField.setEditable(false);
            this.websiteTextField.setRightClickFunctionality(true);
            this.websiteTextField.setName("websiteTextField");
            if(AppUtils.isQuaquaLookAndFeel()) {
                this.websiteTextField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return websiteTextField;
    }

    /**
     * Read-only field for the AppUtils operating system description.
     */
    final EnhancedJTextField getOperatingSystemTextField() {
        if(this.operatingSystemTextField == null) {
            this.operatingSystemTextField =
                    new EnhancedJTextField(false);
            this.operatingSystemTextField.setRightClickFunctionality(true);
            this.operatingSystemTextField.setEditable(false);
            this.operatingSystemTextField.setName("operatingSystemTextField");
            if(AppUtils.isQuaquaLookAndFeel()) {
                this.operatingSystemTextField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return operatingSystemTextField;
    }

    /**
     * Read-only field showing the Java version and VM vendor string built in initComponents.
     */
    final EnhancedJTextField getJavaVersionTextField() {
        if(this.javaVersionTextField == null) {
            this.javaVersionTextField =
                    new EnhancedJTextField(false);
            this.javaVersionTextField.setEditable(false);
            this.javaVersionTextField.setRightClickFunctionality(true);
            this.javaVersionTextField.setName("javaVersionTextField");
            if(AppUtils.isQuaquaLookAndFeel()) {
                this.javaVersionTextField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return javaVersionTextField;
    }

    /**
     * Read-only field for the JRE home directory, which is given extra preferred width in the
     * About panel.
     */
    final EnhancedJTextField getJreHomeTextField() {
        if(this.jreHomeTextField == null) {
            this.jreHomeTextField =
                    new EnhancedJTextField(false);
            this.jreHomeTextField.setRightClickFunctionality(true);
            this.jreHomeTextField.setEditable(false);
            this.jreHomeTextField.setName("jreHomeTextField");
            if(AppUtils.isQuaquaLookAndFeel()) {
                this.jreHomeTextField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return jreHomeTextField;
    }

    /**
     * Read-only field showing the display language and country of the default locale.
     */
    final EnhancedJTextField getLocaleTextField() {
        if(this.localeTextField == null) {
            this.localeTextField =
                    new EnhancedJTextField(false);
            this.localeTextField.setRightClickFunctionality(true);
            this.localeTextField.setEditable(false);
            this.localeTextField.setName("localeTextField");
            if(AppUtils.isQuaquaLookAndFeel()) {
                this.localeTextField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return localeTextField;
    }

    /**
     * Seven rows. Row 1 holds the expiry pair, which is hidden when activated.
     */
    private JPanel getActivationInfoPanel() {
        if(activationInfoPanel == null) {
            activationInfoPanel = new JPanel();
            activationInfoPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
            activationInfoPanel.setName("activationInfoPanel");
            activationInfoPanel.setLayout(new MigLayout("", "[][grow]", ""));
            activationInfoPanel.add(getActivationCodeLabel(), "cell 0 0,alignx trailing");
            activationInfoPanel.add(getActivationCodeTextField(), "cell 1 0,growx");
            // Hide mode 3 makes an invisible component take no space, so hiding both expiry
            // components closes the gap in row 1 instead of leaving a blank row.
            activationInfoPanel.add(getExpiryDateLabel(), "cell 0 1,alignx trailing,hidemode 3");
            activationInfoPanel.add(getExpiryDateTextField(),
                                    "cell 1 1,growx,hidemode 3");
            activationInfoPanel.add(getRegisteredUserLabel(), "cell 0 2,alignx trailing");
            activationInfoPanel.add(getRegisteredUserTextField(),
                                    "cell 1 2,growx");
            activationInfoPanel.add(getComputerNameLabel(), "cell 0 3,alignx trailing");
            activationInfoPanel.add(getComputerNameTextField(), "cell 1 3,growx");
            activationInfoPanel.add(getInitialActivationDateLabel(),
                                    "cell 0 4,alignx trailing");
            activationInfoPanel.add(getInitialActivationDateTextField(),
                                    "cell 1 4,growx");
            activationInfoPanel.add(getLatestReactivationDateLabel(),
                                    "cell 0 5,alignx trailing");
            activationInfoPanel.add(getLatestReactivationTextField(),
                                    "cell 1 5,growx");
            activationInfoPanel.add(getCopyActivationInfoButton(),
                                    "cell 1 6,alignx trailing");

            // Runs only while the panel is first built, so a later change to activationState does
            // not bring the row back. A null state leaves the row visible.
            if(this.activationState == LicenseState.ACTIVATED) {
                getExpiryDateLabel().setVisible(false);
                getExpiryDateTextField().setVisible(false);
            }
        }

        return activationInfoPanel;
    }

    /**
     * Label for the activation code row; its text comes from the localized strings.
     */
    private JLabel getActivationCodeLabel() {
        if(activationCodeLabel == null) {
            activationCodeLabel = new JLabel(AboutDialogStrings.localize(
                                                     "ACTIVATION_CODE_LABEL"));
            activationCodeLabel.setToolTipText("");
            activationCodeLabel.setName("activationCodeLabel");
        }
        return activationCodeLabel;
    }

    /**
     * Read-only field holding either the activation code or the localized not-activated text.
     */
    final EnhancedJTextField getActivationCodeTextField() {
        if(activationCodeTextField == null) {
            activationCodeTextField =
                    new EnhancedJTextField(false);
            activationCodeTextField.setEditable(false);
            activationCodeTextField.setRightClickFunctionality(true);
            activationCodeTextField.setName("activationCodeTextField");
            if(AppUtils.isQuaquaLookAndFeel()) {
                this.activationCodeTextField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            }
        }
        return activationCodeTextField;
    }

    /**
     * The expiry label and field are the only activation components that can be hidden.
     */
    private JLabel getExpiryDateLabel() {
        if(expiryDateLabel == null) {
            expiryDateLabel = new JLabel(AboutDialogStrings.localize("EXPIRY_DATE"));
            expiryDateLabel.setName("expiryDateLabel");
        }
        return expiryDateLabel;
    }

    /**
     * Built with the no-argument EnhancedJTextField constructor, like the three Dropbox fields,
     * while the other fields pass false. Its foreground colour is set later in initComponents.
     */
    final EnhancedJTextField getExpiryDateTextField() {
        if(expiryDateTextField == null) {
            expiryDateTextField = new EnhancedJTextField();
            expiryDateTextField.setRightClickFunctionality(true);
            expiryDateTextField.setEditable(false);
            expiryDateTextField.setName("expiryDateTextField");
            if(AppUtils.isQuaquaLookAndFeel()) {
                this.expiryDateTextField.putClientProperty("Quaqua.TextComponent.showPopup",
                                                           Boolean.FALSE);
            }
        }
        return expiryDateTextField;
    }

    /**
     * Label for the registered user row.
     */
    private JLabel getRegisteredUserLabel() {
        if(registeredUserLabel == null) {

            registeredUserLabel = new JLabel(AboutDialogStrings.localize(
                    "REGISTERED_USER_LABEL"));
            registeredUserLabel.setName("registeredUserLabel");
        }
        return registeredUserLabel;
    }

    /**
     * Shows the username from preferences when activated, otherwise "N/A".
     */
    final EnhancedJTextField getRegisteredUserTextField() {
        if(registeredUserTextField == null) {
            registeredUserTextField =
                    new EnhancedJTextField(false);
            registeredUserTextField.setEditable(false);
            registeredUserTextField.setRightClickFunctionality(true);
            registeredUserTextField.setName("registeredUserTextField");
            if(AppUtils.isQuaquaLookAndFeel()) {
                this.registeredUserTextField.putClientProperty("Quaqua.TextComponent.showPopup",
                                                               Boolean.FALSE);
            }
        }
        return registeredUserTextField;
    }

    /**
     * Label for the computer name row.
     */
    private JLabel getComputerNameLabel() {
        if(computerNameLabel == null) {
            computerNameLabel = new JLabel(AboutDialogStrings.localize(
                                                   "COMPUTER_NAME_LABEL"));
            computerNameLabel.setName("computerNameLabel");
        }
        return computerNameLabel;
    }

    /**
     * Shows the DnaClient computer name when activated, otherwise "N/A".
     */
    final EnhancedJTextField getComputerNameTextField() {
        if(computerNameTextField == null) {
            computerNameTextField =
                    new EnhancedJTextField(false);
            computerNameTextField.setEditable(false);
            computerNameTextField.setRightClickFunctionality(true);
            computerNameTextField.setName("computerNameTextField");
            if(AppUtils.isQuaquaLookAndFeel()) {
                this.computerNameTextField.putClientProperty("Quaqua.TextComponent.showPopup",
                                                             Boolean.FALSE);
            }
        }
        return computerNameTextField;
    }

    /**
     * Label for the initial activation date row.
     */
    private JLabel getInitialActivationDateLabel() {
        if(initialActivationDateLabel == null) {
            initialActivationDateLabel = new JLabel(AboutDialogStrings.localize(
                                                            "INITIAL_ACTIVATION_DATE_LABEL"));
            initialActivationDateLabel.setName("initialActivationDateLabel");
        }
        return initialActivationDateLabel;
    }

    /**
     * Shows the activation date in the preference date format, or "N/A".
     */
    final EnhancedJTextField getInitialActivationDateTextField() {
        if(initialActivationDateTextField == null) {
            initialActivationDateTextField =
                    new EnhancedJTextField(false);
            initialActivationDateTextField.setEditable(false);
            initialActivationDateTextField.setRightClickFunctionality(true);
            initialActivationDateTextField.setName("initialActivationDateTextField");
            if(AppUtils.isQuaquaLookAndFeel()) {
                this.initialActivationDateTextField.putClientProperty("Quaqua.TextComponent.showPopup",
                                                                      Boolean.FALSE);
            }
        }
        return initialActivationDateTextField;
    }

    /**
     * Label for the latest reactivation date row.
     */
    private JLabel getLatestReactivationDateLabel() {
        if(latestReactivationDateLabel == null) {
            latestReactivationDateLabel = new JLabel(AboutDialogStrings.localize(
                                                             "LATEST_REACTIVATION_DATE"));
            latestReactivationDateLabel.setName("latestReactivationDateLabel");
        }
        return latestReactivationDateLabel;
    }

    /**
     * Shows the reactivation date in the preference date format, or "N/A".
     */
    final EnhancedJTextField getLatestReactivationTextField() {
        if(latestReactivationTextField == null) {
            latestReactivationTextField =
                    new EnhancedJTextField(false);
            latestReactivationTextField.setEditable(false);
            latestReactivationTextField.setRightClickFunctionality(true);
            latestReactivationTextField.setName("latestReactivationTextField");
            if(AppUtils.isQuaquaLookAndFeel()) {
                this.latestReactivationTextField.putClientProperty("Quaqua.TextComponent.showPopup",
                                                                   Boolean.FALSE);
            }
        }
        return latestReactivationTextField;
    }

    /**
     * Four rows: user name, quota, SDK version, then the copy button.
     */
    private JPanel getDropboxInfoPanel() {
        if(dropboxInfoPanel == null) {
            dropboxInfoPanel = new JPanel();
            dropboxInfoPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
            dropboxInfoPanel.setName("dropboxInfoPanel");
            dropboxInfoPanel.setLayout(new MigLayout("",
                                                     "[][grow]",
                                                     "[][][][]"));
            dropboxInfoPanel.add(getDropboxUsernameLabel(), "cell 0 0,alignx trailing");
            dropboxInfoPanel.add(getDropboxUsernameTextField(), "cell 1 0,growx");
            dropboxInfoPanel.add(getDropboxQuotaLabel(), "cell 0 1,alignx trailing");
            dropboxInfoPanel.add(getDropboxQuotaTextField(), "cell 1 1,growx");
            dropboxInfoPanel.add(getDropboxVersionLabel(), "cell 0 2,alignx trailing");
            dropboxInfoPanel.add(getDropboxVersionTextField(), "cell 1 2,growx");
            dropboxInfoPanel.add(getCopyDropboxInfoButton(), "cell 1 3,alignx trailing");
        }
        return dropboxInfoPanel;
    }

    private JLabel getDropboxUsernameLabel() {
        if(dropboxUsernameLabel == null) {
            dropboxUsernameLabel =
                    new JLabel(AboutDialogStrings.localize("DROPBOX_USER_NAME_LABEL"));
            // Unlike the other tabs' labels, the Dropbox labels are tied to their fields with
            // setLabelFor, which lets accessibility tools announce the label for the field.
            // Calling the field getter here also creates the field early, if it does not exist
            // yet.
            dropboxUsernameLabel.setLabelFor(getDropboxUsernameTextField());
            dropboxUsernameLabel.setName("dropboxUsernameLabel");
        }
        return dropboxUsernameLabel;
    }

    /**
     * Read-only field for the Dropbox display name; it stays empty when not linked.
     */
    final EnhancedJTextField getDropboxUsernameTextField() {
        if(dropboxUsernameTextField == null) {
            dropboxUsernameTextField = new EnhancedJTextField();
            dropboxUsernameTextField.setRightClickFunctionality(true);
            dropboxUsernameTextField.setEditable(false);
            dropboxUsernameTextField.setName("dropboxUsernameTextField");
            if(AppUtils.isQuaquaLookAndFeel()) {
                this.dropboxUsernameTextField.putClientProperty("Quaqua.TextComponent.showPopup",
                                                                Boolean.FALSE);
            }
        }
        return dropboxUsernameTextField;
    }

    private JLabel getDropboxQuotaLabel() {
        if(dropboxQuotaLabel == null) {
            dropboxQuotaLabel = new JLabel(AboutDialogStrings.localize("DROPBOX_QUOTA_LABEL"));
            // Tied to the quota field the same way as the user name label.
            dropboxQuotaLabel.setLabelFor(getDropboxQuotaTextField());
            dropboxQuotaLabel.setName("dropboxQuotaLabel");
        }
        return dropboxQuotaLabel;
    }

    /**
     * Read-only field for the quota summary string, or "N/A" after a failed lookup.
     */
    final EnhancedJTextField getDropboxQuotaTextField() {
        if(dropboxQuotaTextField == null) {
            dropboxQuotaTextField = new EnhancedJTextField();
            dropboxQuotaTextField.setRightClickFunctionality(true);
            dropboxQuotaTextField.setEditable(false);
            dropboxQuotaTextField.setName("dropboxQuotaTextField");
            if(AppUtils.isQuaquaLookAndFeel()) {
                this.dropboxQuotaTextField.putClientProperty("Quaqua.TextComponent.showPopup",
                                                             Boolean.FALSE);
            }
        }
        return dropboxQuotaTextField;
    }

    private JLabel getDropboxVersionLabel() {
        if(dropboxVersionLabel == null) {
            dropboxVersionLabel = new JLabel(AboutDialogStrings.localize("DROPBOX_VERSION"));
            // Tied to the SDK version field the same way.
            dropboxVersionLabel.setLabelFor(getDropboxVersionTextField());
            dropboxVersionLabel.setName("dropboxVersionLabel");
        }
        return dropboxVersionLabel;
    }

    /**
     * Read-only field for the Dropbox SDK version constant.
     */
    final EnhancedJTextField getDropboxVersionTextField() {
        if(dropboxVersionTextField == null) {
            dropboxVersionTextField = new EnhancedJTextField();
            dropboxVersionTextField.setRightClickFunctionality(true);
            dropboxVersionTextField.setEditable(false);
            dropboxVersionTextField.setName("dropboxVersionTextField");
            if(AppUtils.isQuaquaLookAndFeel()) {
                this.dropboxVersionTextField.putClientProperty("Quaqua.TextComponent.showPopup",
                                                               Boolean.FALSE);
            }
        }
        return dropboxVersionTextField;
    }

    /**
     * Label for the locale row; the copy button reuses the same localized key for its line.
     */
    private JLabel getLocaleLabel() {
        if(localeLabel == null) {
            localeLabel = new JLabel(AboutDialogStrings.localize("LOCALE"));
            localeLabel.setName("localeLabel");
        }
        return localeLabel;
    }

    /**
     * Label for the JRE home row.
     */
    private JLabel getJreHomeLabel() {
        if(jreHomeLabel == null) {
            jreHomeLabel = new JLabel(AboutDialogStrings.localize("JRE_HOME"));
            jreHomeLabel.setName("jreHomeLabel");
        }
        return jreHomeLabel;
    }

    /**
     * Label for the Java version row.
     */
    private JLabel getJavaVersionLabel() {
        if(javaVersionLabel == null) {
            javaVersionLabel = new JLabel(AboutDialogStrings.localize("JAVA_VERSION"));
            javaVersionLabel.setName("javaVersionLabel");
        }
        return javaVersionLabel;
    }

    /**
     * Label for the operating system row.
     */
    private JLabel getOperatingSystemLabel() {
        if(operatingSystemLabel == null) {
            operatingSystemLabel = new JLabel(AboutDialogStrings.localize("OPERATING_SYSTEM"));
            operatingSystemLabel.setName("operatingSystemLabel");
        }
        return operatingSystemLabel;
    }

    /**
     * Label for the website row; website is not included in the copied text.
     */
    private JLabel getWebsiteLabel() {
        if(websiteLabel == null) {
            websiteLabel = new JLabel(AboutDialogStrings.localize("WEBSITE_LABEL"));
            websiteLabel.setName("websiteLabel");
        }
        return websiteLabel;
    }

    private JLabel getCopyrightLabel() {
        if(copyrightLabel == null) {
            copyrightLabel = new JLabel(AboutDialogStrings.localize("COPYRIGHT_LABEL"));
            copyrightLabel.setName("copyrightLabel");
        }
        return copyrightLabel;
    }

    /**
     * Label for the build row.
     */
    private JLabel getBuildLabel() {
        if(buildLabel == null) {
            buildLabel = new JLabel(AboutDialogStrings.localize("BUILD"));
            buildLabel.setName("buildLabel");
        }
        return buildLabel;
    }

    /**
     * On click, builds a text block and places it on the system clipboard.
     */
    private JButton getCopyAboutButton() {
        if(copyAboutButton == null) {
            copyAboutButton = new JButton(AboutDialogStrings.localize("COPY_BUTTON"));
            copyAboutButton.setIcon(Icons.getToolbarCopyClipboardIcon());
            copyAboutButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent aEvent) {
                    LOGGER.debug(aEvent);
                    // A new long date-and-time format in the default locale is created on each
                    // click, so the first line stamps the time of the copy.
                    final DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG,
                                                                         DateFormat.LONG);
                    final StringBuilder aboutText = new StringBuilder("");
                    aboutText.append(AboutDialogStrings.localize("DATE_COPIED") +
                                             " " + df.format(
                                             new Date()) + IOUtils.LINE_SEPARATOR);
                    aboutText.append(AboutDialogStrings.localize("BUILD") + " " +
                                             getBuildTextField().getText() + IOUtils.LINE_SEPARATOR);
                    aboutText.append(AboutDialogStrings.localize("OPERATING_SYSTEM")
                                             + " " + getOperatingSystemTextField()
                            .getText() + IOUtils.LINE_SEPARATOR);
                    aboutText.append(AboutDialogStrings.localize("JAVA_VERSION")
                                             + " " + getJavaVersionTextField()
                            .getText() + IOUtils.LINE_SEPARATOR);
                    aboutText.append(AboutDialogStrings.localize("JRE_HOME") + " " +
                                             getJreHomeTextField().getText() + IOUtils.LINE_SEPARATOR);
                    aboutText.append(AboutDialogStrings.localize("LOCALE") + " " +
                                             getLocaleTextField().getText());

                    final String aboutString = aboutText.toString();
                    LOGGER.debug("About String:{}{}", IOUtils.LINE_SEPARATOR, aboutString);
                    final Toolkit toolkit = Toolkit.getDefaultToolkit();
                    // A null owner means this dialog is not told when another program later
                    // replaces the clipboard contents.
                    toolkit.getSystemClipboard().setContents(new StringSelection(aboutString), null);
                }
            });
            copyAboutButton.setToolTipText(AboutDialogStrings.localize("COPY_BUTTON_TOOLTIP"));
            copyAboutButton.setName("copyAboutButton");
        }
        return copyAboutButton;
    }

    /**
     * Copies the activation tab's contents in the same row order as the panel.
     */
    private JButton getCopyActivationInfoButton() {
        if(copyActivationInfoButton == null) {
            copyActivationInfoButton = new JButton(AboutDialogStrings.localize("COPY_BUTTON"));
            copyActivationInfoButton.setIcon(Icons.getToolbarCopyClipboardIcon());
            copyActivationInfoButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent aEvent) {
                    LOGGER.debug(aEvent);
                    final StringBuilder regInfo = new StringBuilder("");
                    final String activationCode = String.format("%s %s%s",
                                                                AboutDialogStrings.localize(
                                                                        "ACTIVATION_CODE_LABEL"),
                                                                getActivationCodeTextField().getText(),
                                                                IOUtils.LINE_SEPARATOR);
                    String expiryDate = "";
                    // Built under the same condition that hides the expiry row, so the copied text
                    // has an expiry line only when that row is visible.
                    if (activationState != LicenseState.ACTIVATED) {
                        expiryDate =
                                String.format("%s %s%s",
                                              AboutDialogStrings.localize("EXPIRY_DATE"),
                                              getExpiryDateTextField().getText(),
                                              IOUtils.LINE_SEPARATOR);
                    }
                    final String registeredUser  = String.format("%s %s%s",
                                                                 AboutDialogStrings.localize("REGISTERED_USER_LABEL"),
                                                                 getRegisteredUserTextField().getText(),
                                                                 IOUtils.LINE_SEPARATOR);
                    final String computerName = String.format("%s %s%s",
                                                              AboutDialogStrings.localize("COMPUTER_NAME_LABEL"),
                                                              getComputerNameTextField().getText(),
                                                              IOUtils.LINE_SEPARATOR);
                    final String initialActivationDate =
                            String.format("%s %s%s",
                                          AboutDialogStrings.localize(
                                                  "INITIAL_ACTIVATION_DATE_LABEL"),
                                          getInitialActivationDateTextField().getText(),
                                          IOUtils.LINE_SEPARATOR);
                    // The last line has no trailing separator, so the clipboard text does not end
                    // with a blank line.
                    final String latestReActivationDate =
                            String.format("%s %s",
                                          AboutDialogStrings.localize(
                                                  "LATEST_REACTIVATION_DATE"),
                                          getLatestReactivationTextField().getText());

                    regInfo.append(activationCode);
                    // Repeats the activation check so an empty expiry string is never appended,
                    // keeping the line set identical to the visible rows.
                    if (activationState != LicenseState.ACTIVATED) {
                        regInfo.append(expiryDate);
                    }
                    regInfo.append(registeredUser);
                    regInfo.append(computerName);
                    regInfo.append(initialActivationDate);
                    regInfo.append(latestReActivationDate);

                    final String regInfoString = regInfo.toString();
                    LOGGER.debug("regInfo String:{}{}",
                                 IOUtils.LINE_SEPARATOR,
                                 regInfoString);
                    final Toolkit toolkit = Toolkit.getDefaultToolkit();
                    toolkit.getSystemClipboard().setContents(new StringSelection(regInfoString), null);
                }
            });
            copyActivationInfoButton
                    .setToolTipText(AboutDialogStrings.localize("COPY_BUTTON_TOOLTIP"));
            copyActivationInfoButton.setName("copyActivationInfoButton");
        }
        return copyActivationInfoButton;
    }

    /**
     * Copies the Dropbox tab as three lines: user name, quota and SDK version. The last line has
     * no trailing separator. Unlike the other copy buttons, this one gets no tooltip.
     */
    private JButton getCopyDropboxInfoButton() {
        if(copyDropboxInfoButton == null) {
            copyDropboxInfoButton = new JButton(AboutDialogStrings.localize("COPY_BUTTON"));
            copyDropboxInfoButton.setIcon(Icons.getToolbarCopyClipboardIcon());
            copyDropboxInfoButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent aEvent) {
                    LOGGER.debug(aEvent);
                    final StringBuilder regInfo = new StringBuilder("");
                    final String dbUserName = String.format("%s %s%s",
                                               AboutDialogStrings.localize(
                                                       "DROPBOX_USER_NAME_LABEL"),
                                               getDropboxUsernameTextField().getText(),
                                               IOUtils.LINE_SEPARATOR);
                    final String dbUserQuota = String.format("%s %s%s",
                                                       AboutDialogStrings.localize(
                                                               "DROPBOX_QUOTA_LABEL"),
                                                       getDropboxQuotaTextField().getText(),
                                                       IOUtils.LINE_SEPARATOR);
                    // The label for this line comes from the DROPBOX_SDK_VERSION key, not the
                    // DROPBOX_VERSION key used by the panel's label.
                    final String dbVersion = String.format("%s %s",
                                                             AboutDialogStrings.localize(
                                                                     "DROPBOX_SDK_VERSION"),
                                                             getDropboxVersionTextField().getText());
                    regInfo.append(dbUserName);
                    regInfo.append(dbUserQuota);
                    regInfo.append(dbVersion);
                    final String regInfoString = regInfo.toString();
                    LOGGER.debug("regInfo String:{}{}",
                                 IOUtils.LINE_SEPARATOR,
                                 regInfoString);
                    final Toolkit toolkit = Toolkit.getDefaultToolkit();
                    // Copies whatever the fields show at click time, including "N/A" placeholders
                    // after a failed lookup.
                    toolkit.getSystemClipboard().setContents(new StringSelection(regInfoString), null);
                }
            });
            copyDropboxInfoButton.setName("copyDropboxInfoButton");
        }
        return copyDropboxInfoButton;
    }

    /**
     * Closing from this button ends the same way as the window's close box under DISPOSE_ON_CLOSE:
     * the dialog is hidden, then disposed.
     */
    private JButton getCloseButton() {
        if(closeButton == null) {
            closeButton = new JButton(AboutDialogStrings.localize("CLOSE_BUTTON"));
            closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent aEvent) {
                    LOGGER.debug(aEvent);
                    AboutDialog.this.setVisible(false);
                    // Disposing frees the window's native resources. The dialog is not meant to be
                    // shown again afterwards; a new AboutDialog is built to show it again.
                    AboutDialog.this.dispose();
                }
            });
            closeButton.setName("closeButton");
        }
        return closeButton;
    }
}
