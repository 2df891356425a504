/*
 * Builds a modeless, resizable dialog of read-only tabs that show the application build and
 * runtime, the license activation state and, when Dropbox integration is on, the linked Dropbox
 * account. The constructor runs initialize, which lays out the tabbed pane and close button and
 * then fills each tab in turn from AppInfo, system properties, LicenseManager, ExpiryChecker and
 * the Dropbox client. Every widget comes from a lazy getter that creates it on the first call and
 * returns that same instance afterwards, so the populate and copy methods reach the components
 * already placed in the panels. Each tab's copy button joins its label strings and field texts
 * into a line-separated report and puts it on the system clipboard. The populate steps must run
 * after the panels are built, because one of them writes a field directly instead of going through
 * its getter.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.AppInfo;
import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.dropbox.DropboxHelper;
import ca.solleria.pwMinder.license.ExpiryChecker;
import ca.solleria.pwMinder.license.LicenseManager;
import ca.solleria.pwMinder.resources.AboutDialogStrings;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxSdkVersion;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.DbxUserUsersRequests;
import com.dropbox.core.v2.users.FullAccount;
import com.dropbox.core.v2.users.SpaceUsage;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * AboutDialog that lets the user know about the app.
 *
 */
public final class AboutDialog
        extends JDialog {

    private static long serialVersionUID = -79787275436115371L;
    /**
     * Shared by the whole class: the click handlers and copy actions log the raw event and the
     * built report at debug level, and failures to open a link or to reach Dropbox at warn level.
     */
    final static Logger LOGGER = LogManager.getLogger(AboutDialog.class);
    private static String SPACE = " ";
    //Tabbed Pane
    private JTabbedPane tabbedPane;
    //About Panel
    private JPanel aboutPanel;
    /**
     * About tab widgets, each created by its getter and placed by getAboutPanel, with labels in
     * column 0 and read-only fields in column 1.
     */
    private JLabel buildLabel;
    private EnhancedJTextField buildTextField;
    private JLabel copyrightLabel;
    private EnhancedJTextField copyrightTextField;
    private JLabel websiteLabel;
    private EnhancedJTextField websiteTextField;
    private JLabel operatingSystemLabel;
    private EnhancedJTextField operatingSystemTextField;
    private JLabel javaArchLabel;
    private EnhancedJTextField javaArchTextField;
    private JLabel javaVersionLabel;
    private EnhancedJTextField javaVersionTextField;
    private JLabel openJdkVendorVersionLabel;
    private EnhancedJTextField openJdkVendorVersionTextField;
    private JLabel localeLabel;
    private EnhancedJTextField localeTextField;
    private JLabel icons8Label;
    private EnhancedJTextField icons8TextField;
    private JButton copyAboutButton;
    //Registration Info Panel
    private JPanel activationInfoPanel;
    /**
     * Activation tab widgets; the expiry pair is hidden once the license is activated, and the
     * remaining fields show N/A while it is not.
     */
    private JLabel activationCodeLabel;
    private EnhancedJTextField activationCodeTextField;
    private JLabel expiryDateLabel;
    private EnhancedJTextField expiryDateTextField;
    private JLabel activationEmailLabel;
    private EnhancedJTextField activationEmailTextField;
    private JLabel computerNameLabel;
    private EnhancedJTextField computerNameTextField;
    private JLabel initialActivationDateLabel;
    private EnhancedJTextField initialActivationDateTextField;
    private JLabel latestReactivationDateLabel;
    private EnhancedJTextField latestReactivationTextField;
    /**
     * Triggers copyActivationInfo, which reads the activation fields back after
     * populateActivationInfo has filled them.
     */
    private JButton copyActivationInfoButton;
    //Dropbox Information
    private JPanel dropboxInfoPanel;
    /**
     * Dropbox tab widgets; they are built only when getTabbedPane adds the Dropbox tab, and
     * populateDropboxInfo fills them under the same isIntegrated check.
     */
    private JLabel dropboxUsernameLabel;
    private EnhancedJTextField dropboxUsernameTextField;
    private JLabel dropboxQuotaLabel;
    private EnhancedJTextField dropboxQuotaTextField;
    private JLabel dropboxVersionLabel;
    private EnhancedJTextField dropboxVersionTextField;
    private JButton copyDropboxInfoButton;
    //Close Button
    private JButton closeButton;

    /**
     * Drives every branch in populateActivationInfo and copyActivationInfo; only ACTIVATED counts
     * as activated, so the null left by the no-argument constructor takes the not-activated path.
     */
    ActivationStatus activationStatus;

    /**
     * Leaves activationStatus null, so the activation tab shows the trial view, and with no owner
     * setLocationRelativeTo(null) centres the dialog on the screen.
     */
    public AboutDialog() {
        initialize();
    }

    /**
     * activationStatus is assigned before initialize because populateActivationInfo reads it
     * during construction; the owner becomes the parent that the dialog is centred over.
     */
    public AboutDialog(final MainWindow owner, final ActivationStatus activationStatus) {
        super(owner);
        this.activationStatus = activationStatus;
        initialize();
    }

    /**
     * Order matters: the tabbed pane and its panels are built and added first, then the three
     * populate methods write into those same instances, and only then does pack size the window to
     * the filled text.
     */
    private void initialize() {
        setIconImage(Icons.getAboutIconImage());
        setTitle(AppInfo.getInstance().getTitle());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(true);
        // Modeless, so the owner window stays usable while the dialog is open.
        setModalityType(ModalityType.MODELESS);
        setName("AboutDialog");

        // "insets dialog" applies the platform's dialog margins; row 0 grows, so extra height goes
        // to the tabs while the button row keeps its preferred height.
        getContentPane().setLayout(new MigLayout("insets dialog, fillx", "[grow]", "[grow][]"));
        getContentPane().add(getTabbedPane(), "cell 0 0,grow");
        // The cancel tag lets MigLayout put the button where the platform places a dialog's cancel
        // button.
        getContentPane().add(getCloseButton(), "tag cancel,cell 0 1");
        // These must follow getTabbedPane: populateActivationInfo sets expiryDateTextField through
        // the field itself, which is non-null only because getActivationInfoPanel already ran.
        populateFields();
        populateActivationInfo();
        populateDropboxInfo();
        // Packing after the populate calls lets the preferred size reflect the real text, so a
        // long Java vendor string widens the dialog instead of being cut off.
        pack();
        setLocationRelativeTo(getParent());
        // Using the packed size as the minimum lets the user enlarge the dialog but never shrink
        // it below the size that fits every field.
        setMinimumSize(getPreferredSize());
    }

    /**
     * Tab order is About, Activation, then Dropbox; when DropboxHelper.isIntegrated() is false the
     * Dropbox panel and its widgets are never created.
     */
    private JTabbedPane getTabbedPane() {
        if (tabbedPane == null) {
            tabbedPane = new JTabbedPane(JTabbedPane.TOP);
            tabbedPane.setName("mainTabbedPane");
            tabbedPane.addTab(AboutDialogStrings.getString("ABOUT_TAB_TITLE"), null, getAboutPanel(), null);
            tabbedPane.addTab(AboutDialogStrings.getString("ACTIVATION_INFO_TAB_TITLE"), null, getActivationInfoPanel(), null);
            if (DropboxHelper.isIntegrated()) {
                tabbedPane.addTab(AboutDialogStrings.getString("DROPBOX_INFORMATION_TAB_TITLE"), null, getDropboxInfoPanel(), null);
            }
        }
        return tabbedPane;
    }

    /**
     * Two-column grid with right-aligned labels and growing fields; the row constraint lists eight
     * rows while cells use rows 0 to 9, and MigLayout gives the unlisted rows its default row
     * constraints.
     */
    private JPanel getAboutPanel() {
        if (aboutPanel == null) {
            aboutPanel = new JPanel();
            aboutPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
            aboutPanel.setName("aboutPanel");
            aboutPanel.setLayout(new MigLayout("", "[][grow]", "[][][][][][][][]"));
            aboutPanel.add(getBuildLabel(), "cell 0 0,alignx trailing");
            aboutPanel.add(getBuildTextField(), "cell 1 0,growx");
            aboutPanel.add(getCopyrightLabel(), "cell 0 1,alignx trailing");
            aboutPanel.add(getCopyrightTextField(), "cell 1 1,growx");
            aboutPanel.add(getWebsiteLabel(), "cell 0 2,alignx trailing");
            // In MigLayout's min:pref:max form, n leaves min and max unset, and the preferred
            // width is the field's own preferred width plus 10 pixels, which adds room around the
            // link text.
            aboutPanel.add(getWebsiteTextField(), "cell 1 2,growx,width n:p+10:n");
            aboutPanel.add(getOperatingSystemLabel(), "cell 0 3,alignx trailing");
            aboutPanel.add(getOperatingSystemTextField(), "cell 1 3,growx");
            aboutPanel.add(getJavaArchLabel(), "cell 0 4,alignx trailing");
            aboutPanel.add(getJavaArchTextField(), "cell 1 4,growx");
            aboutPanel.add(getJavaVersionLabel(), "cell 0 5,alignx trailing");
            aboutPanel.add(getJavaVersionTextField(), "cell 1 5,growx");
            aboutPanel.add(getOpenJdkVendorVersionLabel(), "cell 0 6,alignx trailing");
            // Same form as the website field but 100 pixels wider than preferred, since the vendor
            // text is usually the longest value in the tab.
            aboutPanel.add(getOpenJdkVendorVersionTextField(), "cell 1 6,growx,width n:p+100:n");
            aboutPanel.add(getLocaleLabel(), "cell 0 7,alignx trailing");
            aboutPanel.add(getLocaleTextField(), "cell 1 7,growx");
            aboutPanel.add(getIcons8Label(), "cell 0 8,alignx trailing");
            aboutPanel.add(getIcons8TextField(), "cell 1 8,growx");
            // The copy button takes its own row under the fields, right-aligned in column 1.
            aboutPanel.add(getCopyAboutButton(), "cell 1 9,alignx trailing");
        }
        return aboutPanel;
    }

    /**
     * Fills only the runtime rows of the About tab; the website and icon credit fields get their
     * text in their own getters, so they are set even if this method is skipped.
     */
    private void populateFields() {

        // Joins version and build, for example version 1.4 and build 210 give "1.4 (build 210)".
        final String buildText = "%s (build %s)".formatted(AppInfo.getInstance().getVersion(), AppInfo.getInstance().getBuild());
        getBuildTextField().setText(buildText);
        getCopyrightTextField().setText(AppInfo.getInstance().getCopyright());
        getOperatingSystemTextField().setText(DesktopUtils.getOsDescription());
        // SystemUtils.OS_ARCH holds the os.arch system property, which is the architecture the
        // running JVM reports.
        getJavaArchTextField().setText(SystemUtils.OS_ARCH);

        // Each missing property becomes an empty string instead of null, so the text stays
        // well-formed; with java.version.date unset the result ends in ") " with a trailing space.
        final String javaVersion = "%s (build %s) %s".formatted(System.getProperty("java.version", ""),
                System.getProperty("java.runtime.version", ""),
                System.getProperty("java.version.date", ""));
        getJavaVersionTextField().setText(javaVersion);

        // If java.vendor.version is unset the text starts with a space and only the bracketed
        // vendor remains, as in " (X)".
        final String javaVendorVersion = "%s (%s)".formatted(System.getProperty("java.vendor.version", ""),
                System.getProperty("java.vendor", ""));
        getOpenJdkVendorVersionTextField().setText(javaVendorVersion);

        // Shows the human-readable name and then the locale code, for example "English (Canada);
        // en_CA".
        final String localeValue = String.format("%s; %s", Locale.getDefault().getDisplayName(), Locale.getDefault());
        getLocaleTextField().setText(localeValue);
    }

    /**
     * Every label getter follows this pattern: the text comes from AboutDialogStrings on first
     * call, setName gives a stable component name for lookup by name, and later calls return the
     * same label.
     */
    private JLabel getBuildLabel() {
        if (buildLabel == null) {
            buildLabel = new JLabel(AboutDialogStrings.getString("BUILD"));
            buildLabel.setName("buildLabel");
        }
        return buildLabel;
    }

    /**
     * Every text field is made non-editable so its value can still be selected and copied but not
     * changed; the copy methods read this text back verbatim.
     */
    private EnhancedJTextField getBuildTextField() {
        if (buildTextField == null) {
            buildTextField = new EnhancedJTextField(false);
            buildTextField.setRightClickFunctionality(true);
            buildTextField.setEditable(false);
            buildTextField.setName("buildTextField");
        }
        return buildTextField;
    }

    private JLabel getCopyrightLabel() {
        if (copyrightLabel == null) {
            copyrightLabel = new JLabel(AboutDialogStrings.getString("COPYRIGHT_LABEL"));
            copyrightLabel.setName("copyrightLabel");
        }
        return copyrightLabel;
    }

    private EnhancedJTextField getCopyrightTextField() {
        if (copyrightTextField == null) {
            copyrightTextField = new EnhancedJTextField(false);
            copyrightTextField.setEditable(false);
            copyrightTextField.setRightClickFunctionality(true);
            copyrightTextField.setName("copyrightTextField");
        }
        return copyrightTextField;
    }

    private JLabel getWebsiteLabel() {
        if (websiteLabel == null) {
            websiteLabel = new JLabel(AboutDialogStrings.getString("WEBSITE_LABEL"));
            websiteLabel.setName("websiteLabel");
        }
        return websiteLabel;
    }

    /**
     * Built as a clickable link: its text is set here from AppInfo instead of in populateFields,
     * and a click opens that address in the system browser.
     */
    private EnhancedJTextField getWebsiteTextField() {
        if (websiteTextField == null) {
            websiteTextField = new EnhancedJTextField(false);
            websiteTextField.setEditable(false);
            websiteTextField.setRightClickFunctionality(true);
            websiteTextField.setName("websiteTextField");

            //Let the user know this is a link.
            final Font currentFont = websiteTextField.getFont();
            // The new font copies only the family and size of the current one and adds underline,
            // so any style such as bold is not carried over.
            final Map<TextAttribute, Object> map = new Hashtable<>();
            map.put(TextAttribute.FAMILY, currentFont.getFamily());
            map.put(TextAttribute.SIZE, currentFont.getSize());
            map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
            final Font underlineFont = new Font(map);
            websiteTextField.setFont(underlineFont);
            // Link colour follows the theme: the accent colour under the flat dark theme, plain
            // blue otherwise.
            if (DesktopUtils.isFlatDarkTheme()) {
                websiteTextField.setForeground(ThemeColors.accentColor);
            } else {
                websiteTextField.setForeground(Color.BLUE);
            }
            websiteTextField.setCursor(new Cursor(Cursor.HAND_CURSOR));

            //Setup the text
            websiteTextField.setText(AppInfo.getInstance().getWebsite());

            //Handle mouse clicks
            websiteTextField.addMouseListener(new MouseListener() {
                @Override
                public final void mouseClicked(final MouseEvent me) {
                    LOGGER.debug("Mouse clicked on website text field: {}", me);
                    // Only the primary button opens the link; other buttons are logged above and
                    // otherwise ignored.
                    if (me.getButton() == MouseEvent.BUTTON1) {
                        LOGGER.debug("Left Mouse button clicked on website text field.");
                        // The URI is rebuilt from AppInfo at click time, not read from the field
                        // text.
                        final String websiteURIString = AppInfo.getInstance().getWebsite();
                        try {
                            LOGGER.debug("Attempting to open url: {}", websiteURIString);
                            final URI httpURI = new URI(websiteURIString);
                            // Desktop.getDesktop throws where the desktop API is unsupported and
                            // browse throws if no browser can be launched; both land in the
                            // general catch and are only logged, so the click has no visible
                            // effect.
                            final Desktop desktop;
                            desktop = Desktop.getDesktop();
                            desktop.browse(httpURI);
                        } catch (URISyntaxException use) {
                            LOGGER.warn("URI is invalid: {}", websiteURIString, use);
                        } catch (Exception e) {
                            LOGGER.warn("Error opening website url", e);
                        }
                    }
                }

                // MouseListener requires all five callbacks; only mouseClicked acts, the others
                // are empty.
                @Override
                public final void mousePressed(final MouseEvent e) {
                    //Do Nothing
                }

                @Override
                public final void mouseReleased(final MouseEvent e) {
                    //Do Nothing
                }

                @Override
                public final void mouseEntered(final MouseEvent e) {
                    //Do Nothing
                }

                @Override
                public final void mouseExited(final MouseEvent e) {
                    //Do Nothing
                }
            });
        }
        return websiteTextField;
    }

    private JLabel getOperatingSystemLabel() {
        if (operatingSystemLabel == null) {
            operatingSystemLabel = new JLabel(AboutDialogStrings.getString("OPERATING_SYSTEM"));
            operatingSystemLabel.setName("operatingSystemLabel");
        }
        return operatingSystemLabel;
    }

    private EnhancedJTextField getOperatingSystemTextField() {
        if (operatingSystemTextField == null) {
            operatingSystemTextField = new EnhancedJTextField(false);
            operatingSystemTextField.setRightClickFunctionality(true);
            operatingSystemTextField.setEditable(false);
            operatingSystemTextField.setName("operatingSystemTextField");
        }
        return operatingSystemTextField;
    }

    private JLabel getJavaArchLabel() {
        if (javaArchLabel == null) {
            javaArchLabel = new JLabel(AboutDialogStrings.getString("JAVA_ARCH"));
            javaArchLabel.setName("javaArchLabel");
        }
        return javaArchLabel;
    }

    private EnhancedJTextField getJavaArchTextField() {
        if (javaArchTextField == null) {
            javaArchTextField = new EnhancedJTextField(false);
            javaArchTextField.setRightClickFunctionality(true);
            javaArchTextField.setEditable(false);
            javaArchTextField.setName("javaArchTextField");
        }
        return javaArchTextField;
    }

    private JLabel getJavaVersionLabel() {
        if (javaVersionLabel == null) {
            javaVersionLabel = new JLabel(AboutDialogStrings.getString("JAVA_VERSION"));
            javaVersionLabel.setName("javaVersionLabel");
        }
        return javaVersionLabel;
    }

    private EnhancedJTextField getJavaVersionTextField() {
        if (javaVersionTextField == null) {
            javaVersionTextField = new EnhancedJTextField(false);
            javaVersionTextField.setEditable(false);
            javaVersionTextField.setRightClickFunctionality(true);
            javaVersionTextField.setName("javaVersionTextField");
        }
        return javaVersionTextField;
    }

    private JLabel getOpenJdkVendorVersionLabel() {
        if (openJdkVendorVersionLabel == null) {
            openJdkVendorVersionLabel = new JLabel(AboutDialogStrings.getString("OPEN_JDK_VENDOR_VERSION"));
            openJdkVendorVersionLabel.setName("openJdkVendorVersionLabel");
        }
        return openJdkVendorVersionLabel;
    }

    private EnhancedJTextField getOpenJdkVendorVersionTextField() {
        if (openJdkVendorVersionTextField == null) {
            openJdkVendorVersionTextField = new EnhancedJTextField(false);
            openJdkVendorVersionTextField.setRightClickFunctionality(true);
            openJdkVendorVersionTextField.setEditable(false);
            openJdkVendorVersionTextField.setName("openJdkVendorVersionTextField");
        }
        return openJdkVendorVersionTextField;
    }

    private JLabel getLocaleLabel() {
        if (localeLabel == null) {
            localeLabel = new JLabel(AboutDialogStrings.getString("LOCALE"));
            localeLabel.setName("localeLabel");
        }
        return localeLabel;
    }

    private EnhancedJTextField getLocaleTextField() {
        if (localeTextField == null) {
            localeTextField = new EnhancedJTextField(false);
            localeTextField.setRightClickFunctionality(true);
            localeTextField.setEditable(false);
            localeTextField.setName("localeTextField");
        }
        return localeTextField;
    }

    private JLabel getIcons8Label() {
        if (icons8Label == null) {
            icons8Label = new JLabel("Icons by:");
            icons8Label.setName("icons8Label");
        }
        return icons8Label;
    }

    /**
     * Built like the website link but with a fixed address and no right-click setting; the
     * getter's declared return type is JTextField although the stored field is an
     * EnhancedJTextField.
     */
    private JTextField getIcons8TextField() {
        if (icons8TextField == null) {
            icons8TextField = new EnhancedJTextField(50, true);
            icons8TextField.setEditable(false);
            icons8TextField.setName("icons8TextField");

            //Let the user know this is a link.
            final Font currentFont = icons8TextField.getFont();
            final Map<TextAttribute, Object> map = new Hashtable<>();
            map.put(TextAttribute.FAMILY, currentFont.getFamily());
            map.put(TextAttribute.SIZE, currentFont.getSize());
            map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
            final Font underlineFont = new Font(map);
            icons8TextField.setFont(underlineFont);
            if (DesktopUtils.isFlatDarkTheme()) {
                icons8TextField.setForeground(ThemeColors.accentColor);
            } else {
                icons8TextField.setForeground(Color.BLUE);
            }
            icons8TextField.setCursor(new Cursor(Cursor.HAND_CURSOR));

            //Setup the text
            icons8TextField.setText("https://icons8.com");

            //Handle mouse clicks
            icons8TextField.addMouseListener(new MouseListener() {
                @Override
                public final void mouseClicked(final MouseEvent me) {
                    LOGGER.debug("Mouse clicked on icons8 text field: {}", me);
                    // Same rule as the website link: only a primary-button click tries to open the
                    // address, and any failure is logged at warn level.
                    if (me.getButton() == MouseEvent.BUTTON1) {
                        LOGGER.debug("Left Mouse button clicked on icons8 text field.");
                        final String icons8URIString = "https://icons8.com";
                        try {
                            LOGGER.debug("Attempting to open url: {}", icons8URIString);
                            final URI httpURI = new URI("https://icons8.com");
                            Desktop desktop;
                            desktop = Desktop.getDesktop();
                            desktop.browse(httpURI);
                        } catch (URISyntaxException use) {
                            LOGGER.warn("URI is invalid: {}", icons8URIString, use);
                        } catch (Exception e) {
                            LOGGER.warn("Error opening icons8 url", e);
                        }
                    }
                }

                @Override
                public final void mousePressed(final MouseEvent e) {
                    //Do Nothing
                }

                @Override
                public final void mouseReleased(final MouseEvent e) {
                    //Do Nothing
                }

                @Override
                public final void mouseEntered(final MouseEvent e) {
                    //Do Nothing
                }

                @Override
                public final void mouseExited(final MouseEvent e) {
                    //Do Nothing
                }
            });
        }
        return icons8TextField;
    }

    /**
     * Shares the copy label, clipboard icon and tooltip with the activation tab's copy button; the
     * method reference binds the click to copyAboutInfo.
     */
    private JButton getCopyAboutButton() {
        if (copyAboutButton == null) {
            copyAboutButton = new JButton(AboutDialogStrings.getString("COPY_BUTTON"));
            copyAboutButton.setIcon(Icons.getCopyClipboardIcon());
            copyAboutButton.addActionListener(this::copyAboutInfo);
            copyAboutButton.setToolTipText(AboutDialogStrings.getString("COPY_BUTTON_TOOLTIP"));
            copyAboutButton.setName("copyAboutButton");
        }
        return copyAboutButton;
    }

    /**
     * Builds the report from the current field text, one "label value" pair per line, starting
     * with the copy time, for example "<DATE_COPIED string> <long date and time>" on the first
     * line and the locale line last.
     */
    final void copyAboutInfo(final ActionEvent ae) {
        LOGGER.debug(ae);

        // LONG date and LONG time in the default locale, so the timestamp matches what the user
        // reads elsewhere on the desktop.
        final DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
        final StringBuilder sb = new StringBuilder("");
        sb.append(AboutDialogStrings.getString("DATE_COPIED") + " " + formatter.format(new Date()) + System.lineSeparator());
        sb.append(AboutDialogStrings.getString("BUILD") + " " + getBuildTextField().getText() + System.lineSeparator());
        sb.append(AboutDialogStrings.getString("OPERATING_SYSTEM") + " " + getOperatingSystemTextField().getText() + System.lineSeparator());
        sb.append(AboutDialogStrings.getString("JAVA_ARCH") + " " + getJavaArchTextField().getText() + System.lineSeparator());
        sb.append(AboutDialogStrings.getString("JAVA_VERSION") + " " + getJavaVersionTextField().getText() + System.lineSeparator());
        sb.append(AboutDialogStrings.getString("OPEN_JDK_VENDOR_VERSION") + " " + getOpenJdkVendorVersionTextField().getText() + System.lineSeparator());
        // The last line has no separator, so the copied text does not end with an empty line.
        sb.append(AboutDialogStrings.getString("LOCALE") + " " + getLocaleTextField().getText());

        final String aboutString = sb.toString();
        LOGGER.debug("About String:{}{}", System.lineSeparator(), aboutString);

        //Add string to Clipboard
        final Toolkit toolkit;
        toolkit = Toolkit.getDefaultToolkit();
        final Clipboard clipboard = toolkit.getSystemClipboard();
        final StringSelection aboutStringSel = new StringSelection(aboutString);
        // A null owner means the dialog is not told when another program replaces the clipboard
        // contents.
        clipboard.setContents(aboutStringSel, null);
    }

    //Registration Panel
    private JPanel getActivationInfoPanel() {
        // Built once on the first call; the empty row constraint gives every row MigLayout's
        // defaults.
        if (activationInfoPanel == null) {
            activationInfoPanel = new JPanel();
            activationInfoPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
            activationInfoPanel.setName("activationInfoPanel");
            activationInfoPanel.setLayout(new MigLayout("", "[][grow]", ""));
            activationInfoPanel.add(getActivationCodeLabel(), "cell 0 0,alignx trailing");
            activationInfoPanel.add(getActivationCodeTextField(), "cell 1 0,growx");
            // hidemode 3 makes a hidden component take no space and drop its gaps, so hiding the
            // expiry pair collapses row 1 and the rows below close up.
            activationInfoPanel.add(getExpiryDateLabel(), "cell 0 1,alignx trailing,hidemode 3");
            activationInfoPanel.add(getExpiryDateTextField(), "cell 1 1,growx,hidemode 3");
            activationInfoPanel.add(getActivationEmailLabel(), "cell 0 2,alignx trailing");
            activationInfoPanel.add(getActivationEmailTextField(), "cell 1 2,growx");
            activationInfoPanel.add(getComputerNameLabel(), "cell 0 3,alignx trailing");
            activationInfoPanel.add(getComputerNameTextField(), "cell 1 3,growx");
            activationInfoPanel.add(getInitialActivationDateLabel(), "cell 0 4,alignx trailing");
            activationInfoPanel.add(getInitialActivationDateTextField(), "cell 1 4,growx");
            activationInfoPanel.add(getLatestReactivationDateLabel(), "cell 0 5,alignx trailing");
            activationInfoPanel.add(getLatestReactivationTextField(), "cell 1 5,growx");
            activationInfoPanel.add(getCopyActivationInfoButton(), "cell 1 6,alignx trailing");
        }
        return activationInfoPanel;
    }

    /**
     * Each field shows real license data only when activationStatus is ACTIVATED; otherwise the
     * code field shows NOT_ACTIVATED, the expiry row is shown, and email, computer and both dates
     * show N/A.
     */
    private void populateActivationInfo() {
        // One formatter from the user's preferences is used for both activation dates.
        final SimpleDateFormat dateFormat = AppPreferences.getInstance().getDateFormatter();

        String activationCode;
        // Comparing with == against the enum constant treats null as not activated without a null
        // check.
        final boolean isActivated = activationStatus == ActivationStatus.ACTIVATED;

        //Activation Code
        if (isActivated) {
            activationCode = LicenseManager.getActivationCode();
        } else {
            activationCode = AboutDialogStrings.getString("NOT_ACTIVATED");
        }
        getActivationCodeTextField().setText(activationCode);

        //Trial Expiry date - Hide the label and field if activated
        if (! isActivated) {
            try {
                // Runs the expiry check first so the date and expired flag read next reflect it; a
                // failure here is only logged, and the code still reads whatever ExpiryChecker
                // holds.
                ExpiryChecker.INSTANCE.checkExpiry();
            } catch (Exception e) {
                LOGGER.warn("Problem initializing the ExpiryHandler.", e);
            }
            String expiryDate = ExpiryChecker.INSTANCE.getFormattedExpiryDate();
            // Writes the field directly, which is non-null only because getActivationInfoPanel
            // already created it through getTabbedPane.
            expiryDateTextField.setText(expiryDate);
            // Expired trials show the date in the theme's expired colour, others in black.
            if (ExpiryChecker.INSTANCE.isExpired()) {
                this.getExpiryDateTextField().setForeground(ThemeColors.getExpiredColor());
            } else {
                this.getExpiryDateTextField().setForeground(Color.BLACK);
            }
        } else {
            // When activated the expiry row is hidden instead of removed, so hidemode collapses it
            // and copyActivationInfo leaves it out.
            getExpiryDateLabel().setVisible(false);
            getExpiryDateTextField().setVisible(false);
        }

        //Activation Email
        String userName = "N/A";
        if (isActivated) {
            userName = LicenseManager.getUserEmail();
        }
        getActivationEmailTextField().setText(userName);

        //Computer Name
        String computerName = "N/A";
        if (isActivated) {
            computerName = LicenseManager.getComputerName();
        }
        getComputerNameTextField().setText(computerName);

        //Date
        String activationDateString = "N/A";
        // N/A also stays if LicenseManager returns a null date or throws ParseException, which is
        // only logged.
        if (isActivated) {
            try {
                final Date activationDate = LicenseManager.getActivationDate();
                if (activationDate != null) {
                    activationDateString = dateFormat.format(activationDate);
                }
            } catch (final ParseException pe) {
                LOGGER.warn("Error parsing Activation Code date", pe);
            }
        }
        getInitialActivationDateTextField().setText(activationDateString);

        //Latest Reactivation Date
        String reActivationDateString = "N/A";
        // Same handling as the initial date: a null or unparsable reactivation date leaves N/A in
        // the field.
        if (isActivated) {
            try {
                final Date reActivationDate = LicenseManager.getReactivationDate();
                if (reActivationDate != null) {
                    reActivationDateString = dateFormat.format(reActivationDate);
                }
            } catch (final ParseException pe) {
                LOGGER.warn("Error parsing Activation Code date", pe);
            }
        }
        getLatestReactivationTextField().setText(reActivationDateString);
    }

    private JLabel getActivationCodeLabel() {
        if (activationCodeLabel == null) {
            activationCodeLabel = new JLabel(AboutDialogStrings.getString("ACTIVATION_CODE_LABEL"));
            activationCodeLabel.setToolTipText("");
            activationCodeLabel.setName("activationCodeLabel");
        }
        return activationCodeLabel;
    }

    /**
     * Package-visible, unlike the label getters, so code in the same package can read or check the
     * field.
     */
    final EnhancedJTextField getActivationCodeTextField() {
        if (activationCodeTextField == null) {
            activationCodeTextField = new EnhancedJTextField(false);
            activationCodeTextField.setEditable(false);
            activationCodeTextField.setRightClickFunctionality(true);
            activationCodeTextField.setName("activationCodeTextField");
        }
        return activationCodeTextField;
    }

    private JLabel getExpiryDateLabel() {
        if (expiryDateLabel == null) {
            expiryDateLabel = new JLabel(AboutDialogStrings.getString("EXPIRY_DATE"));
            expiryDateLabel.setName("expiryDateLabel");
        }
        return expiryDateLabel;
    }

    final EnhancedJTextField getExpiryDateTextField() {
        if (expiryDateTextField == null) {
            expiryDateTextField = new EnhancedJTextField();
            expiryDateTextField.setRightClickFunctionality(true);
            expiryDateTextField.setEditable(false);
            expiryDateTextField.setName("expiryDateTextField");
        }
        return expiryDateTextField;
    }

    private JLabel getActivationEmailLabel() {
        if (activationEmailLabel == null) {
            activationEmailLabel = new JLabel(AboutDialogStrings.getString("ACTIVATION_EMAIL_LABEL"));
            activationEmailLabel.setName("activationEmailLabel");
        }
        return activationEmailLabel;
    }

    final EnhancedJTextField getActivationEmailTextField() {
        if (activationEmailTextField == null) {
            activationEmailTextField = new EnhancedJTextField(false);
            activationEmailTextField.setEditable(false);
            activationEmailTextField.setRightClickFunctionality(true);
            activationEmailTextField.setName("activationEmailTextField");
        }
        return activationEmailTextField;
    }

    private JLabel getComputerNameLabel() {
        if (computerNameLabel == null) {
            computerNameLabel = new JLabel(AboutDialogStrings.getString("COMPUTER_NAME_LABEL"));
            computerNameLabel.setName("computerNameLabel");
        }
        return computerNameLabel;
    }

    final EnhancedJTextField getComputerNameTextField() {
        if (computerNameTextField == null) {
            computerNameTextField = new EnhancedJTextField(false);
            computerNameTextField.setEditable(false);
            computerNameTextField.setRightClickFunctionality(true);
            computerNameTextField.setName("computerNameTextField");
        }
        return computerNameTextField;
    }

    private JLabel getInitialActivationDateLabel() {
        if (initialActivationDateLabel == null) {
            initialActivationDateLabel = new JLabel(AboutDialogStrings.getString("INITIAL_ACTIVATION_DATE_LABEL"));
            initialActivationDateLabel.setName("initialActivationDateLabel");
        }
        return initialActivationDateLabel;
    }

    final EnhancedJTextField getInitialActivationDateTextField() {
        if (initialActivationDateTextField == null) {
            initialActivationDateTextField = new EnhancedJTextField(false);
            initialActivationDateTextField.setEditable(false);
            initialActivationDateTextField.setRightClickFunctionality(true);
            initialActivationDateTextField.setName("initialActivationDateTextField");
        }
        return initialActivationDateTextField;
    }

    private JLabel getLatestReactivationDateLabel() {
        if (latestReactivationDateLabel == null) {
            latestReactivationDateLabel = new JLabel(AboutDialogStrings.getString("LATEST_REACTIVATION_DATE"));
            latestReactivationDateLabel.setName("latestReactivationDateLabel");
        }
        return latestReactivationDateLabel;
    }

    final EnhancedJTextField getLatestReactivationTextField() {
        if (latestReactivationTextField == null) {
            latestReactivationTextField = new EnhancedJTextField(false);
            latestReactivationTextField.setEditable(false);
            latestReactivationTextField.setRightClickFunctionality(true);
            latestReactivationTextField.setName("latestReactivationTextField");
        }
        return latestReactivationTextField;
    }

    private JButton getCopyActivationInfoButton() {
        if (copyActivationInfoButton == null) {
            copyActivationInfoButton = new JButton(AboutDialogStrings.getString("COPY_BUTTON"));
            copyActivationInfoButton.setIcon(Icons.getCopyClipboardIcon());
            copyActivationInfoButton.addActionListener(this::copyActivationInfo);
            copyActivationInfoButton.setToolTipText(AboutDialogStrings.getString("COPY_BUTTON_TOOLTIP"));
            copyActivationInfoButton.setName("copyActivationInfoButton");
        }
        return copyActivationInfoButton;
    }

    /**
     * Produces up to six "label value" lines from the current field text, with the expiry line
     * only when not activated and no separator after the last line; the email line takes its label
     * from the REGISTERED_USER_LABEL string.
     */
    final void copyActivationInfo(final ActionEvent ae) {
        LOGGER.debug(ae);

        final StringBuilder sb = new StringBuilder("");
        final String activationCodeLine = String.format("%s %s%s", AboutDialogStrings.getString("ACTIVATION_CODE_LABEL"), this.getActivationCodeTextField().getText(), System.lineSeparator());
        // Starts empty and is filled, and later appended, only under the same not-activated test,
        // so an activated copy has no expiry line.
        String expiryDateLine = "";
        if (this.activationStatus != ActivationStatus.ACTIVATED) {
            expiryDateLine = String.format("%s %s%s", AboutDialogStrings.getString("EXPIRY_DATE"), this.getExpiryDateTextField().getText(), System.lineSeparator());
        }
        final String userNameLine = String.format("%s %s%s", AboutDialogStrings.getString("REGISTERED_USER_LABEL"), this.getActivationEmailTextField().getText(), System.lineSeparator());
        final String computerName = String.format("%s %s%s", AboutDialogStrings.getString("COMPUTER_NAME_LABEL"), this.getComputerNameTextField().getText(), System.lineSeparator());
        final String activationDateLine = String.format("%s %s%s", AboutDialogStrings.getString("INITIAL_ACTIVATION_DATE_LABEL"), this.getInitialActivationDateTextField().getText(), System.lineSeparator());
        final String reActivationDateLine = String.format("%s %s", AboutDialogStrings.getString("LATEST_REACTIVATION_DATE"), this.getLatestReactivationTextField().getText());

        sb.append(activationCodeLine);
        if (this.activationStatus != ActivationStatus.ACTIVATED) {
            sb.append(expiryDateLine);
        }
        sb.append(userNameLine);
        sb.append(computerName);
        sb.append(activationDateLine);
        sb.append(reActivationDateLine);

        final String regInfoString = sb.toString();
        LOGGER.debug("regInfo String:{}{}", System.lineSeparator(), regInfoString);

        //Add string to Clipboard
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        final Clipboard clipboard = toolkit.getSystemClipboard();
        final StringSelection regInfoStringSel = new StringSelection(regInfoString);
        clipboard.setContents(regInfoStringSel, null);
    }

    //Dropbox Panel
    private JPanel getDropboxInfoPanel() {
        // Created only through getTabbedPane when Dropbox integration is on; the four-row layout
        // holds the three fields and the copy button.
        if (dropboxInfoPanel == null) {
            dropboxInfoPanel = new JPanel();
            dropboxInfoPanel.setBorder(new EtchedBorder(javax.swing.border.EtchedBorder.LOWERED, null, null));
            dropboxInfoPanel.setName("dropboxInfoPanel");
            dropboxInfoPanel.setLayout(new MigLayout("", "[][grow]", "[][][][]"));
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

    /**
     * Makes two account requests through the Dropbox client, formats the name, email and quota,
     * and writes them to the fields; a DbxException leaves N/A in the name and quota fields while
     * the SDK version is still shown.
     */
    private void populateDropboxInfo() {
        if (DropboxHelper.isIntegrated()) {
            // Defaults shown when any request in the try block fails with DbxException.
            String userName = "N/A";
            String quota = "N/A";
            try {
                //Get current account info
                final DbxClientV2 client = DropboxHelper.getClient();

                final DbxUserUsersRequests usersRequests = client.users();
                // Both calls are remote requests made on the thread running the constructor, so
                // the dialog opens only after they return or fail.
                final FullAccount account = usersRequests.getCurrentAccount();
                final SpaceUsage spaceUsage = usersRequests.getSpaceUsage();

                //Current space used
                final long bytesUsed = spaceUsage.getUsed();
                final String amountUsed = DesktopUtils.formatSize(bytesUsed);
                //Total space allocated
                long bytesAllocated = 0L;
                String allocation = "N/A";
                final String spaceAllocationTag = spaceUsage.getAllocation().tag().toString();
                LOGGER.debug("space allocation tag: '{}'", spaceAllocationTag);
                if (spaceUsage.getAllocation().isIndividual()) {
                    bytesAllocated = spaceUsage.getAllocation().getIndividualValue().getAllocated();
                    allocation = DesktopUtils.formatSize(bytesAllocated);
                } else if (spaceUsage.getAllocation().isTeam()) {
                    bytesAllocated = spaceUsage.getAllocation().getTeamValue().getAllocated();
                    allocation = DesktopUtils.formatSize(bytesAllocated);
                } else {
                    LOGGER.warn("Could not match space allocation tag: '{}'", spaceAllocationTag);
                }
                //Percentage used
                final double fractionUsed = (double) bytesUsed / bytesAllocated;
                final NumberFormat percentFormatter;
                percentFormatter = NumberFormat.getPercentInstance();
                // Exactly one decimal place, so 0.25 formats as "25.0%" in an English locale.
                percentFormatter.setMinimumFractionDigits(1);
                percentFormatter.setMaximumFractionDigits(1);
                // Example: 2,500,000,000 bytes used of 10,000,000,000 gives 0.25 and "25.0%"; an
                // unmatched allocation tag gives "N/A".
                final String percentUsed = bytesAllocated > 0 ? percentFormatter.format(fractionUsed) : "N/A";

                //log current account info
                LOGGER.debug("Name: {}", account.getName().getDisplayName());
                LOGGER.debug("eMail: {}", account.getEmail());

                LOGGER.debug("Quota: {} of {} used - {}", amountUsed, allocation, percentUsed);

                //Display current account info to user
                userName = "%s (%s)".formatted(account.getName().getDisplayName(), account.getEmail());
                // Combines the pieces, for example "<used> of <allocated> used (25.0%)", or
                // "<used> of N/A used (N/A)" when the allocation tag is unknown.
                quota = String.format("%s of %s used (%s)", amountUsed, allocation, percentUsed);

            } catch (final DbxException dbxe) {
                LOGGER.warn("Could not get DropBox User Account info: {}", dbxe.getLocalizedMessage());
            }

            this.getDropboxUsernameTextField().setText(userName);
            this.getDropboxQuotaTextField().setText(quota);
            // The SDK version constant comes from the bundled library, so it appears even when the
            // account requests failed.
            this.getDropboxVersionTextField().setText(DbxSdkVersion.Version);
        }
    }

    private JLabel getDropboxUsernameLabel() {
        if (dropboxUsernameLabel == null) {
            dropboxUsernameLabel = new JLabel(AboutDialogStrings.getString("DROPBOX_USER_NAME_LABEL"));
            // setLabelFor ties the label to its field, which Swing uses for accessibility and for
            // moving focus on a label mnemonic.
            dropboxUsernameLabel.setLabelFor(getDropboxUsernameTextField());
            dropboxUsernameLabel.setName("dropboxUsernameLabel");
        }
        return dropboxUsernameLabel;
    }

    final EnhancedJTextField getDropboxUsernameTextField() {
        if (dropboxUsernameTextField == null) {
            dropboxUsernameTextField = new EnhancedJTextField();
            dropboxUsernameTextField.setRightClickFunctionality(true);
            dropboxUsernameTextField.setEditable(false);
            dropboxUsernameTextField.setName("dropboxUsernameTextField");
        }
        return dropboxUsernameTextField;
    }

    private JLabel getDropboxQuotaLabel() {
        if (dropboxQuotaLabel == null) {
            dropboxQuotaLabel = new JLabel(AboutDialogStrings.getString("DROPBOX_QUOTA_LABEL"));
            dropboxQuotaLabel.setLabelFor(getDropboxQuotaTextField());
            dropboxQuotaLabel.setName("dropboxQuotaLabel");
        }
        return dropboxQuotaLabel;
    }

    final EnhancedJTextField getDropboxQuotaTextField() {
        if (dropboxQuotaTextField == null) {
            dropboxQuotaTextField = new EnhancedJTextField();
            dropboxQuotaTextField.setRightClickFunctionality(true);
            dropboxQuotaTextField.setEditable(false);
            dropboxQuotaTextField.setName("dropboxQuotaTextField");
        }
        return dropboxQuotaTextField;
    }

    private JLabel getDropboxVersionLabel() {
        if (dropboxVersionLabel == null) {
            dropboxVersionLabel = new JLabel(AboutDialogStrings.getString("DROPBOX_VERSION"));
            dropboxVersionLabel.setLabelFor(getDropboxVersionTextField());
            dropboxVersionLabel.setName("dropboxVersionLabel");
        }
        return dropboxVersionLabel;
    }

    final EnhancedJTextField getDropboxVersionTextField() {
        if (dropboxVersionTextField == null) {
            dropboxVersionTextField = new EnhancedJTextField();
            dropboxVersionTextField.setRightClickFunctionality(true);
            dropboxVersionTextField.setEditable(false);
            dropboxVersionTextField.setName("dropboxVersionTextField");
        }
        return dropboxVersionTextField;
    }

    private JButton getCopyDropboxInfoButton() {
        if (copyDropboxInfoButton == null) {
            copyDropboxInfoButton = new JButton(AboutDialogStrings.getString("COPY_BUTTON"));
            copyDropboxInfoButton.setIcon(Icons.getCopyClipboardIcon());
            copyDropboxInfoButton.addActionListener(this::copyDropboxInfo);
            copyDropboxInfoButton.setName("copyDropboxInfoButton");
        }
        return copyDropboxInfoButton;
    }

    /**
     * Copies three "label value" lines from the current Dropbox field text; the version line uses
     * the DROPBOX_SDK_VERSION string as its label and ends without a separator.
     */
    final void copyDropboxInfo(final ActionEvent ae) {
        LOGGER.debug(ae);

        final StringBuilder sb = new StringBuilder("");
        final String dropboxUsernameLine = String.format("%s %s%s", AboutDialogStrings.getString("DROPBOX_USER_NAME_LABEL"), this.getDropboxUsernameTextField().getText(), System.lineSeparator());
        final String dropboxQuotaLine = String.format("%s %s%s", AboutDialogStrings.getString("DROPBOX_QUOTA_LABEL"), this.getDropboxQuotaTextField().getText(), System.lineSeparator());
        final String dropboxVersionLine = String.format("%s %s", AboutDialogStrings.getString("DROPBOX_SDK_VERSION"), this.getDropboxVersionTextField().getText());

        sb.append(dropboxUsernameLine);
        sb.append(dropboxQuotaLine);
        sb.append(dropboxVersionLine);

        final String dropboxInfoString = sb.toString();
        LOGGER.debug("regInfo String:{}{}", System.lineSeparator(), dropboxInfoString);

        //Add string to Clipboard
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        final Clipboard clipboard = toolkit.getSystemClipboard();
        final StringSelection dropboxInfoStringSel = new StringSelection(dropboxInfoString);
        clipboard.setContents(dropboxInfoStringSel, null);
    }

    //Close Button
    private JButton getCloseButton() {
        // Built once; the anonymous listener forwards the button's event to closeDialog.
        if (closeButton == null) {
            closeButton = new JButton(AboutDialogStrings.getString("CLOSE_BUTTON"));
            closeButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(final ActionEvent e) {
                    AboutDialog.this.closeDialog(e);
                }
            });
            closeButton.setName("closeButton");
        }
        return closeButton;
    }

    /**
     * Hides the dialog and then disposes it to release its native window resources, the same end
     * that DISPOSE_ON_CLOSE gives when the window is closed from its title bar.
     */
    final void closeDialog(final ActionEvent ae) {
        LOGGER.debug(ae);
        setVisible(false);
        dispose();
    }
}
