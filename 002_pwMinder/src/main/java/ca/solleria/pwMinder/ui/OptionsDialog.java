/*
 * Builds a modal settings dialog that shows the stored application preferences in Swing controls
 * and, on OK, writes the user's choices back. Each control is built once by its own getter, which
 * reads its starting value from the shared AppPreferences instance. initLayout calls the panel
 * getters in order and arranges the panels with MigLayout. OK, or applySettings, hides and
 * disposes the dialog, runs one save method per setting, then flushes all preferences in one call.
 * Cancel only closes the dialog. The look-and-feel save records whether the choice changed, and
 * isLookAndFeelChanged reports that afterwards.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.LookAndFeelType;
import ca.solleria.pwMinder.PwmDateFormat;
import ca.solleria.pwMinder.logging.LogConfig;
import ca.solleria.pwMinder.resources.OptionsDialogStrings;
import ca.solleria.pwMinder.repository.AttemptPolicy;
import ca.solleria.pwMinder.repository.ClipboardDelay;
import ca.solleria.pwMinder.repository.DbxPollInterval;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.prefs.BackingStoreException;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds one lazily created field per control. Because each getter builds its control at most once,
 * initLayout, updateExampleDate and the save methods can all call a getter and get the same
 * instance.
 */
public final class OptionsDialog extends JDialog {

    static final Logger logger = LogManager.getLogger(OptionsDialog.class);

    private static long serialVersionUID = -6519215457737821283L;

    /**
     * Only applyLookAndFeel sets this flag, and nothing in this class resets it, so once true it
     * stays true for the life of the dialog.
     */
    boolean lnfChanged = false;                   // set to true if the look & feel selection changed.
    private JPanel lnfPanel = null;               // look and feel panel
    private JLabel lnfLabel = null;               // look and feel label
    private JComboBox<LookAndFeelType> lnfComboBox = null;  // look and feel combo box

    private JPanel dateFormatPanel = null;
    private JLabel dateFormatLabel = null;
    private JComboBox<PwmDateFormat> dateFormatComboBox = null;
    private JLabel exampleDateLabel = null;
    private JTextField exampleDateTextField = null;

    private JPanel miscPanel;
    private JCheckBox minToTrayCheckBox;
    private JCheckBox checkForUpdatesCheckBox;
    private JLabel maxPasswordAttemptsLabel;
    private JComboBox<AttemptPolicy> maxPasswordAttemptsComboBox;
    private JLabel dropboxPollIntervalLabel;
    private JComboBox<DbxPollInterval> dropboxPollIntervalComboBox;
    private JCheckBox reopenRecordTabsCheckBox;
    private JCheckBox reopenLastRepositoryCheckBox;
    private JLabel autoClearClipboardDelayLabel;
    private JComboBox<ClipboardDelay> autoClearClipboardDelayComboBox;

    private JPanel logLevelPanel = null;
    private JComboBox<String> logLevelComboBox = null;
    private JLabel logLevelLabel = null;

    /**
     * Shared preference store. The getters read initial values from it, the save methods write to
     * it, and saveProperties flushes it.
     */
    AppPreferences preferences = AppPreferences.getInstance();


    private JButton okButton = null;
    private JButton cancelButton = null;
    private MainWindowController manager = null;


    /**
     * The whole form is built here, so every control already shows its stored value before the
     * dialog is made visible.
     */
    public OptionsDialog( MainWindow mainWindow, MainWindowController manager ) {
        super(mainWindow);
        this.manager = manager;
        initLayout();
    }

    private void initLayout() {

        this.setName("OptionsDialog");

        if (SystemUtils.IS_OS_MAC_OSX) {
            this.setTitle(OptionsDialogStrings.getString("TITLE_MAC"));
        } else {
            this.setTitle(OptionsDialogStrings.getString("TITLE_OTHER"));
        }

        // With DISPOSE_ON_CLOSE the window's close button behaves like Cancel: the dialog goes
        // away and no save method runs.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Application modality blocks input to the application's other windows while the dialog is
        // open.
        this.setModalityType(ModalityType.APPLICATION_MODAL);

        // Called before any panel exists, this forces getDateFormatComboBox to build the combo
        // box, and through updateExampleDate the example text field. It then writes the initial
        // selection, read from preferences, straight back to preferences.
        saveDateFormat();

        // set icons
        this.setIconImage(Icons.getServicesIconImage());

        MigLayout thisLayout = new MigLayout();
        // insets dialog applies the platform's dialog margins, and fillx lets the single column
        // take the full width.
        thisLayout.setLayoutConstraints("insets dialog, fillx"); //$NON-NLS-1$
        // A single column at least 300 pixels wide that grows and fills, so every panel stretches
        // to the same width.
        thisLayout.setColumnConstraints("[300:n:n, grow, fill]"); //$NON-NLS-1$
        // Four rows for the four panels, separated by unrelated-sized gaps, then a growing last
        // row that keeps the buttons at the bottom.
        thisLayout.setRowConstraints("[]unrelated[]unrelated[]unrelated[]unrelated[grow, fill, align bottom]"); //$NON-NLS-1$
        getContentPane().setLayout(thisLayout);

        getContentPane().add(getLnfPanel(), "cell 0 0"); //$NON-NLS-1$
        getContentPane().add(getDateFormatPanel(), "cell 0 1"); //$NON-NLS-1$

        getContentPane().add(getMiscPanel(), "cell 0 2");
        getContentPane().add(getLogLevelPanel(), "cell 0 3");

        // tag ok and tag cancel let MigLayout order the two buttons in cell 0 4 by the platform's
        // button order. sg 1 puts them in one size group so they get equal width, and grow 0 0
        // stops them from stretching.
        getContentPane().add(getOkButton(), "cell 0 4, tag ok, grow 0 0, sg 1"); //$NON-NLS-1$
        getContentPane().add(getCancelButton(), "cell 0 4, tag cancel, grow 0 0, sg 1"); //$NON-NLS-1$

        pack();
        setLocationRelativeTo(getParent());

        // Set after pack, so the user can enlarge the dialog but can't shrink it below its packed
        // size.
        setMinimumSize(getPreferredSize());

        // Pressing Enter triggers OK unless the focused control consumes the key itself.
        getRootPane().setDefaultButton(getOkButton());
    }


    /**
     * Builds the look-and-feel panel once. If anything throws after the panel is assigned, the
     * partly built panel is kept and returned, and later calls don't retry because the field is no
     * longer null.
     */
    private JPanel getLnfPanel() {

        if (lnfPanel == null) {
            try {
                lnfPanel = new JPanel();
                lnfPanel.setBorder(DesktopUtils.createTitledBorder(OptionsDialogStrings.getString("LOOK_AND_FEEL_BORDER_TITLE"))); //$NON-NLS-1$
                lnfPanel.setName("lnfPanel"); //$NON-NLS-1$
                MigLayout lnfPanelLayout = new MigLayout();
                lnfPanelLayout.setLayoutConstraints("fillx"); //$NON-NLS-1$
                lnfPanelLayout.setColumnConstraints("[align right][grow, fill]"); //$NON-NLS-1$
                lnfPanelLayout.setRowConstraints("[]unrelated[]"); //$NON-NLS-1$
                lnfPanel.setLayout(lnfPanelLayout);

                lnfPanel.add(getLnfLabel(), "cell 0 0"); //$NON-NLS-1$
                lnfPanel.add(getLnfComboBox(), "cell 1 0"); //$NON-NLS-1$
            } catch (Throwable e) {
                logger.error("Error generating GUI", e);
            }
        }
        return lnfPanel;
    }

    private JLabel getLnfLabel() {
        if (lnfLabel == null) {
            lnfLabel = new JLabel();
            lnfLabel.setText(OptionsDialogStrings.getString("LOOK_AND_FEEL_LABEL")); //$NON-NLS-1$
            lnfLabel.setName("lnfLabel"); //$NON-NLS-1$
        }
        return lnfLabel;
    }

    /**
     * Package-visible, so code outside the dialog can read or drive the selection. Any failure
     * while building is logged, and whatever was assigned to the field is returned.
     */
    final JComboBox<LookAndFeelType> getLnfComboBox() {
        if (lnfComboBox == null) {
            try {
                lnfComboBox = new JComboBox<>();
                // A DefaultComboBoxModel built from a non-empty array starts with its first entry
                // selected.
                DefaultComboBoxModel<LookAndFeelType> lnfComboBoxModel = new DefaultComboBoxModel<>( AppPreferences.getLookAndFeelTypes() );
                lnfComboBox.setModel(lnfComboBoxModel);
                lnfComboBox.setName("lnfComboBox"); //$NON-NLS-1$

                // On a non-editable combo box, setSelectedItem leaves the current selection
                // unchanged when the stored value isn't in the list, so the first type stays
                // shown. If reading the preference throws, the catch below logs it and the first
                // type also stays selected.
                lnfComboBox.setSelectedItem(preferences.getLookAndFeel());

            } catch (Throwable e) {
                logger.error("Error generating GUI", e);
            }
        }

        return lnfComboBox;
    }


    //--DATE FORMAT-----------------------------------------------------------------------------------------------------

    private JPanel getDateFormatPanel() {

        if (dateFormatPanel == null) {
            try {
                dateFormatPanel = new JPanel();
                dateFormatPanel.setName("dateFormatPanel"); //$NON-NLS-1$
                dateFormatPanel.setBorder(DesktopUtils.createTitledBorder(OptionsDialogStrings.getString("DATE_FORMAT_BORDER_TITLE"))); //$NON-NLS-1$
                MigLayout dateFormatPanelLayout = new MigLayout();
                dateFormatPanelLayout.setLayoutConstraints("fillx"); //$NON-NLS-1$
                dateFormatPanelLayout.setColumnConstraints("[align right][grow, fill]"); //$NON-NLS-1$
                dateFormatPanelLayout.setRowConstraints("[]unrelated[]"); //$NON-NLS-1$
                dateFormatPanel.setLayout(dateFormatPanelLayout);

                dateFormatPanel.add(getDateFormatLabel(), "cell 0 0"); //$NON-NLS-1$
                dateFormatPanel.add(getDateFormatComboBox(), "cell 1 0"); //$NON-NLS-1$
                dateFormatPanel.add(getExampleDateLabel(), "cell 0 1"); //$NON-NLS-1$
                dateFormatPanel.add(getExampleDateTextField(), "cell 1 1"); //$NON-NLS-1$
            } catch (Throwable e) {
                logger.error("Error generating GUI", e);
            }
        }
        return dateFormatPanel;
    }

    private JLabel getDateFormatLabel() {
        if (dateFormatLabel == null) {
            dateFormatLabel = new JLabel();
            dateFormatLabel.setName("dateFormatLabel"); //$NON-NLS-1$
            dateFormatLabel.setText(OptionsDialogStrings.getString("DATE_FORMAT_LABEL")); //$NON-NLS-1$
        }
        return dateFormatLabel;
    }

    /**
     * Selects the stored format by its getIndex value, so each format's index must equal its
     * position in getAllFormats(); for example, index 2 selects the third array entry. An index
     * out of range makes setSelectedIndex throw, which the catch below only logs.
     */
    private JComboBox<PwmDateFormat> getDateFormatComboBox() {
        if (dateFormatComboBox == null) {
            try {
                PwmDateFormat dateFormats[] = PwmDateFormat.getAllFormats();
                // The field is assigned before updateExampleDate runs, so that method's own call
                // to this getter returns this box instead of building a second one.
                dateFormatComboBox = new JComboBox<>(dateFormats);
                dateFormatComboBox.setName("dateFormatComboBox"); //$NON-NLS-1$

                PwmDateFormat currentPwmDateFormat = preferences.getPwmDateFormat();
                int currentDateFormatIndex = currentPwmDateFormat.getIndex();
                dateFormatComboBox.setSelectedIndex(currentDateFormatIndex);

                // Fills the example field for the initial selection. The listener is added only
                // afterwards, so the initial setSelectedIndex doesn't reach it.
                updateExampleDate();

                // Each change of selection reformats the current time into the example field.
                dateFormatComboBox.addActionListener(new ActionListener() {
                    @Override
					public final void actionPerformed(ActionEvent ae) {
                        JComboBox source = (JComboBox) ae.getSource();
                        logger.debug("{} selection changed.", source.getName());
                        logger.debug("Currently selected date format: {}", source.getSelectedItem());
                        updateExampleDate();
                    }
                });

            } catch (Throwable e) {
                logger.error("Error generating GUI", e);
            }
        }
        return dateFormatComboBox;
    }


    private JLabel getExampleDateLabel() {
        if (exampleDateLabel == null) {
            exampleDateLabel = new JLabel();
            exampleDateLabel.setText(OptionsDialogStrings.getString("EXAMPLE_LABEL")); //$NON-NLS-1$
            exampleDateLabel.setName("exampleDateLabel"); //$NON-NLS-1$
        }
        return exampleDateLabel;
    }

    private JTextField getExampleDateTextField() {
        if (exampleDateTextField == null) {
            try {
                exampleDateTextField = new JTextField();
                exampleDateTextField.setName("exampleDateTextField"); //$NON-NLS-1$
                // Read-only because it only displays the sample that updateExampleDate produces.
                exampleDateTextField.setEditable(false);
            } catch (Throwable e) {
                logger.error("Error generating GUI", e);
            }
        }
        return exampleDateTextField;
    }

    //--MISC OPTIONS-----------------------------------------------------------------------------------------------------

    private JPanel getMiscPanel() {
        // Two columns: labels aligned trailing in the first, combo boxes growing in the second.
        // Check boxes use cell x y 2 1 to span both columns. Only six rows are declared, so the
        // clipboard-delay row at index 6 uses MigLayout's default row constraint.
        if (miscPanel == null) {
            miscPanel = new JPanel();
            miscPanel.setBorder(DesktopUtils.createTitledBorder( OptionsDialogStrings.getString("MISC_OPTIONS_BORDER_TITLE") ) );
            miscPanel.setName("miscPanel");
            MigLayout miscPanelLayout = new MigLayout("", "[][grow]", "[][][][][][]");
            miscPanel.setLayout(miscPanelLayout);
            miscPanel.add(getMaxPasswordAttemptsLabel(), "cell 0 0,alignx trailing");
            miscPanel.add(getMaxPasswordAttemptsComboBox(), "cell 1 0,growx");
            miscPanel.add(getDropboxPollIntervalLabel(), "cell 0 1,alignx trailing");
            miscPanel.add(getDropboxPollIntervalComboBox(), "cell 1 1,growx");
            miscPanel.add(getReopenLastRepositoryCheckBox(), "cell 0 2 2 1");
            miscPanel.add(getMinToTrayCheckBox(), "cell 0 3 2 1");
            miscPanel.add(getCheckForUpdatesCheckBox(), "cell 0 4 2 1");
            miscPanel.add(getReopenRecordTabsCheckBox(), "cell 0 5 2 1");
            miscPanel.add(getAutoClearClipboardDelayLabel(), "cell 0 6,alignx trailing");
            miscPanel.add(getAutoClearClipboardDelayComboBox(), "cell 1 6,growx");
        }
        return miscPanel;
    }

    final JCheckBox getMinToTrayCheckBox() {
        if (minToTrayCheckBox == null) {
            minToTrayCheckBox = new JCheckBox();
            minToTrayCheckBox.setText(OptionsDialogStrings.getString("MIN_TO_TRAY")); //$NON-NLS-1$
            minToTrayCheckBox.setName("minToTrayCheckBox"); //$NON-NLS-1$

            // The stored value is shown on every platform.
            minToTrayCheckBox.setSelected(preferences.isMinToTray());

            // On macOS the box is disabled, so saveMinimizeToTray writes back the value read above
            // unchanged.
            if (SystemUtils.IS_OS_MAC_OSX) {
                minToTrayCheckBox.setEnabled(false);
            }
        }
        return minToTrayCheckBox;
    }


    final JCheckBox getCheckForUpdatesCheckBox() {
        if (checkForUpdatesCheckBox == null) {
            checkForUpdatesCheckBox = new JCheckBox();
            checkForUpdatesCheckBox.setText(OptionsDialogStrings.getString("CHECK_FOR_UPDATES")); //$NON-NLS-1$
            checkForUpdatesCheckBox.setName("checkForUpdatesCheckBox"); //$NON-NLS-1$

            // saveCheckForUpdates later writes isSelected() back, so leaving the box untouched
            // re-saves the stored value.
            checkForUpdatesCheckBox.setSelected(preferences.isCheckForUpdates());
        }
        return checkForUpdatesCheckBox;
    }

    private JLabel getMaxPasswordAttemptsLabel() {
        if (maxPasswordAttemptsLabel == null) {
            maxPasswordAttemptsLabel = new JLabel( OptionsDialogStrings.getString("MAX_PASSWORD_ATTEMPTS_LABEL"));
            maxPasswordAttemptsLabel.setName("maxPasswordAttemptsLabel");
        }
        return maxPasswordAttemptsLabel;
    }

    final JComboBox<AttemptPolicy> getMaxPasswordAttemptsComboBox() {
        if (maxPasswordAttemptsComboBox == null) {
            // AttemptPolicy.VALUES fixes the choices offered. The stored policy below is selected
            // only if it is one of them; otherwise the first entry stays selected.
            ComboBoxModel<AttemptPolicy> maxPasswordAttemptsModel = new DefaultComboBoxModel<>(AttemptPolicy.VALUES);
            maxPasswordAttemptsComboBox = new JComboBox<>(maxPasswordAttemptsModel);
            maxPasswordAttemptsComboBox.setToolTipText( OptionsDialogStrings.getString("MAX_PASSWORD_ATTEMPTS_TOOLTIP"));
            maxPasswordAttemptsComboBox.setName("maxPasswordAttemptsComboBox");
            try {
                // If the stored value cannot be read, AttemptPolicy.THREE is shown, and OK will
                // store it.
                maxPasswordAttemptsComboBox.setSelectedItem( preferences.getMaxPasswordAttempts() );
            } catch (BackingStoreException bse) {
                logger.error("Error getting current value of max password attempts setting.", bse);
                maxPasswordAttemptsComboBox.setSelectedItem( AttemptPolicy.THREE );
            }
        }
        return maxPasswordAttemptsComboBox;
    }


    private JLabel getDropboxPollIntervalLabel() {
        if (dropboxPollIntervalLabel == null) {
            dropboxPollIntervalLabel = new JLabel( OptionsDialogStrings.getString("DBX_POLL_INTERVAL_LABEL"));
            dropboxPollIntervalLabel.setName("dropboxPollIntervalLabel");
        }
        return dropboxPollIntervalLabel;
    }


    final JComboBox<DbxPollInterval> getDropboxPollIntervalComboBox() {
        if (dropboxPollIntervalComboBox == null) {
            dropboxPollIntervalComboBox = new JComboBox<>();
            // Same pattern as the other enum-like combo boxes: the choices come from
            // DbxPollInterval.VALUES, and the stored interval replaces the initially selected
            // first entry only when it is in that list.
            DefaultComboBoxModel<DbxPollInterval> dcbm = new DefaultComboBoxModel<>(DbxPollInterval.VALUES);
            dropboxPollIntervalComboBox.setModel( dcbm );
            dropboxPollIntervalComboBox.setToolTipText(OptionsDialogStrings.getString("DBX_POLL_INTERVAL_TOOLTIP") );
            dropboxPollIntervalComboBox.setName("dropboxPollIntervalComboBox");
            dropboxPollIntervalComboBox.setSelectedItem( preferences.getDbxPollInterval() );
        }
        return dropboxPollIntervalComboBox;
    }


    final JCheckBox getReopenRecordTabsCheckBox() {
        if (reopenRecordTabsCheckBox == null) {
            reopenRecordTabsCheckBox = new JCheckBox( OptionsDialogStrings.getString("REOPEN_RECORD_TABS"));
            reopenRecordTabsCheckBox.setName("reopenRecordTabsCheckBox");
            // saveReopenRecordTabs writes isSelected() back, so an untouched box re-saves this
            // stored value.
            reopenRecordTabsCheckBox.setSelected(preferences.isReopenRecordTabs());
        }
        return reopenRecordTabsCheckBox;
    }

    final JCheckBox getReopenLastRepositoryCheckBox() {
        if (reopenLastRepositoryCheckBox == null) {
            reopenLastRepositoryCheckBox = new JCheckBox( OptionsDialogStrings.getString("REOPEN_LAST_REPOSITORY"));
            reopenLastRepositoryCheckBox.setName("reopenLastRepositoryCheckBox");
            // saveReopenLastRepository writes this box's state back as is when OK is pressed.
            reopenLastRepositoryCheckBox.setSelected(preferences.isReopenLastRepository());
        }
        return reopenLastRepositoryCheckBox;
    }


    private JLabel getAutoClearClipboardDelayLabel() {
        if (autoClearClipboardDelayLabel == null) {
            autoClearClipboardDelayLabel = new JLabel( OptionsDialogStrings.getString("AUTO_CLEAR_CLIPBOARD_DELAY_LABEL"));
            autoClearClipboardDelayLabel.setName("autoClearClipboardDelayLabel");
        }
        return autoClearClipboardDelayLabel;
    }

    final JComboBox<ClipboardDelay> getAutoClearClipboardDelayComboBox() {
        if (autoClearClipboardDelayComboBox == null) {
            autoClearClipboardDelayComboBox = new JComboBox<>();
            // Starts on the first ClipboardDelay.VALUES entry, then switches to the stored delay
            // if that value is in the list.
            DefaultComboBoxModel<ClipboardDelay> dcbm = new DefaultComboBoxModel<>(ClipboardDelay.VALUES);
            autoClearClipboardDelayComboBox.setModel( dcbm );
            autoClearClipboardDelayComboBox.setToolTipText(OptionsDialogStrings.getString("AUTO_CLEAR_CLIPBOARD_DELAY_TOOLTIP"));
            autoClearClipboardDelayComboBox.setName("autoClearClipboardDelayComboBox");
            autoClearClipboardDelayComboBox.setSelectedItem( preferences.getClearClipboardDelay() );
        }
        return autoClearClipboardDelayComboBox;
    }

    //--LOG LEVEL OPTIONS-----------------------------------------------------------------------------------------------------

    private JPanel getLogLevelPanel() {
        // A single row: the label in the right-aligned first column, the combo box filling the
        // second.
        if ( logLevelPanel == null ) {
            logLevelPanel = new JPanel();
            logLevelPanel.setName(  "logLevelPanel" );
            logLevelPanel.setBorder( DesktopUtils.createTitledBorder( OptionsDialogStrings.getString("LOG_LEVEL_BORDER_TITLE") ) );
            MigLayout logLevelPanelLayout = new MigLayout();
            logLevelPanelLayout.setLayoutConstraints( "fillx" );
            logLevelPanelLayout.setColumnConstraints( "[align right][grow, fill]" );
            logLevelPanelLayout.setRowConstraints( "[]" );
            logLevelPanel.setLayout(logLevelPanelLayout);

            logLevelPanel.add(getLogLevelLabel(), "cell 0 0");
            logLevelPanel.add(getLogLevelComboBox(), "cell 1 0");
        }
        return logLevelPanel;
    }

    private JLabel getLogLevelLabel() {
        if ( logLevelLabel == null ) {
            logLevelLabel = new JLabel();
            logLevelLabel.setText( OptionsDialogStrings.getString("LOG_LEVEL_LABEL")); //$NON-NLS-1$
            logLevelLabel.setName("logLevelLabel");
        }
        return logLevelLabel;
    }

    final JComboBox<String> getLogLevelComboBox() {
        if ( logLevelComboBox == null ) {
            try {
                // The choices are the strings in AppPreferences.logLevels. setSelectedItem matches
                // with equals, so the stored name must match one of them exactly, case included,
                // to be shown; otherwise the first string stays selected.
                logLevelComboBox = new JComboBox<>( AppPreferences.logLevels );
                logLevelComboBox.setSelectedItem( preferences.getLogLevelName() );
                logLevelComboBox.setName( "logLevelComboBox");
            } catch (Throwable e) {
                logger.error("Error generating GUI", e);
            }
        }
        return logLevelComboBox;
    }

    private JButton getOkButton() {
        if (okButton == null) {

                okButton = new JButton();
                okButton.setName("okButton"); //$NON-NLS-1$
                okButton.setText(OptionsDialogStrings.getString("OK")); //$NON-NLS-1$

                // Unlike most getters here, this listener's setup has no try/catch, so a failure
                // while building the button propagates to initLayout and the constructor.
                okButton.addActionListener(
                        new ActionListener() {
                            @Override
							public final void actionPerformed(ActionEvent ae) {
                                JButton source = (JButton) ae.getSource();
                                logger.debug("{} pressed.", source.getName());

                                // save and close

                                getParent();
                                // The dialog is hidden and disposed before any value is saved, so
                                // it is already closed while the saves and the flush run.
                                setVisible( false );
                                dispose();

                                // applyLookAndFeel runs first among the saves. Each later save
                                // reads only its own control and writes one preference.
                                applyLookAndFeel();
                                saveDateFormat();

                                // save minimize to tray, preference.
                                saveMinimizeToTray();

                                // save check for updates at startup, preference
                                saveCheckForUpdates();

                                // saveMaxPasswordAttempts has no catch of its own, so an exception
                                // thrown from it leaves this listener before the remaining saves
                                // and the flush.
                                saveMaxPasswordAttempts();

                                saveDropboxPollInterval();

                                saveReopenRecordTabs();

                                saveReopenLastRepository();

                                saveLogLevel();

                                saveClearClipboardDelay();

                                // Runs last, so the single flush covers every value written above.
                                saveProperties();

                            }
                        }
                );
        }
        return okButton;
    }

    private JButton getCancelButton() {
        if (cancelButton == null) {
            try {
                cancelButton = new JButton();
                cancelButton.setName("cancelButton"); //$NON-NLS-1$
                cancelButton.setText(OptionsDialogStrings.getString("CANCEL")); //$NON-NLS-1$

                cancelButton.addActionListener(
                        new ActionListener() {
                            @Override
							public final void actionPerformed(ActionEvent ae) {
                                JButton source = (JButton) ae.getSource();
                                logger.debug("{} pressed.", source.getName());
                                // Cancel only hides and disposes, so no save method runs. The
                                // preferences keep their values from when the dialog opened, apart
                                // from the date format, which initLayout already wrote back from
                                // its initial selection.
                                setVisible(false);
                                dispose();
                            }
                        }
                );
            } catch (Throwable e) {
                logger.error("Error generating GUI", e);
            }
        }

        return cancelButton;
    }


    /**
     * Runs the same sequence as the OK button's listener without a click: close the dialog, save
     * each setting in the same order, then flush.
     */
    final void applySettings() {
        this.getParent();
        setVisible( false );
        dispose();

        applyLookAndFeel();
        saveDateFormat();

        // save minimize to tray, preference.
        saveMinimizeToTray();

        // save check for updates at startup, preference
        saveCheckForUpdates();

        saveMaxPasswordAttempts();

        saveDropboxPollInterval();

        saveReopenRecordTabs();

        saveReopenLastRepository();

        saveLogLevel();

        saveClearClipboardDelay();

        saveProperties();
    }


    /**
     * Compares the stored look and feel with the combo box selection by reference. Only when they
     * differ does it set lnfChanged and write the new value, so choosing the current one again
     * writes nothing.
     */
    private void applyLookAndFeel() {
        LookAndFeelType currentLnfType;
        // save look and feel
        try {
            currentLnfType = preferences.getLookAndFeel();
        } catch (BackingStoreException bse) {
            logger.error("Error reading preferences.", bse);
            // If the stored value can't be read, the default name from
            // AppPreferences.defaultLookAndFeel is converted with LookAndFeelType.valueOf and used
            // for the comparison instead.
            String defaultLnfName = AppPreferences.defaultLookAndFeel;
            currentLnfType = LookAndFeelType.valueOf( defaultLnfName );
        }
        // getSelectedItem returns Object, hence the cast. The model only holds LookAndFeelType
        // values.
        LookAndFeelType lnfType = (LookAndFeelType) getLnfComboBox().getSelectedItem();
        if ( currentLnfType != lnfType ) {
            // The flag is set before the write, so it stays true even if the write below throws.
            lnfChanged = true;
            try {
                preferences.setLookAndFeel( lnfType );
            } catch (BackingStoreException bse) {
                logger.error("Error setting look and feel preferences.", bse);
            }
        }
    }

    final void updateExampleDate() {

        // getSelectedItem returns Object, so the cast relies on the model holding only the
        // PwmDateFormat values from getAllFormats().
        PwmDateFormat selectedFormat = (PwmDateFormat) getDateFormatComboBox().getSelectedItem();
        DateFormat dateFormat = selectedFormat.getDateFormat();
        // Formats the moment of this call, so the text is a snapshot and isn't refreshed as time
        // passes.
        Date exampleDate = new Date();
        getExampleDateTextField().setText( dateFormat.format( exampleDate ) );
    }

    /**
     * Package-visible and called from both initLayout and the OK path. It writes whichever
     * PwmDateFormat the combo box holds at that moment.
     */
    final void saveDateFormat() {
        // save selected date format
        PwmDateFormat currentSelectedDateFormat = (PwmDateFormat) getDateFormatComboBox().getSelectedItem();
        try {
            preferences.setDateFormat( currentSelectedDateFormat );
        } catch (BackingStoreException bse) {
            logger.error("Error setting date format preference.", bse);
        }
    }

    private void saveMinimizeToTray() {
        try {
            // Writes true or false to match the check box. A BackingStoreException is logged, and
            // the remaining saves still run.
            if ( getMinToTrayCheckBox().isSelected() ) {
                preferences.setMinToTray( true );
            } else {
                preferences.setMinToTray( false );
            }
        } catch (BackingStoreException bse) {
            logger.error("Error setting minimize to tray, preference.", bse);
        }
    }

    private void saveCheckForUpdates() {
        try {
            // Mirrors the check box into the preference the same way as saveMinimizeToTray,
            // logging any BackingStoreException.
            if ( getCheckForUpdatesCheckBox().isSelected() ) {
                preferences.setCheckForUpdates( true );
            } else {
                preferences.setCheckForUpdates(false);
            }
        } catch (BackingStoreException bse) {
            logger.error("Error setting checkForUpdates, preference.", bse);
        }
    }

    private void saveMaxPasswordAttempts() {
        // The cast relies on the model holding only AttemptPolicy.VALUES entries.
        AttemptPolicy maxPasswordAttempts = (AttemptPolicy) getMaxPasswordAttemptsComboBox().getSelectedItem();
        preferences.setMaxPasswordAttempts( maxPasswordAttempts );
    }

    private void saveDropboxPollInterval() {
        // Whatever interval is selected is written, including the first entry when the stored one
        // wasn't in the list.
        DbxPollInterval dbxPollInterval = (DbxPollInterval) getDropboxPollIntervalComboBox().getSelectedItem();
        try {
            preferences.setDbxPollInterval( dbxPollInterval );
        } catch (BackingStoreException bse) {
            logger.warn("Error saving dropbox poll interval to backing store", bse);
        }
    }

    private void saveReopenRecordTabs() {
        try {
            // A failed write is logged as a warning, and the sequence continues with the next
            // save.
            preferences.setReopenRecordTabs( getReopenRecordTabsCheckBox().isSelected() );
        } catch (BackingStoreException bse) {
            logger.warn("Error saving dropbox poll interval to backing store", bse);
        }
    }

    private void saveReopenLastRepository() {
        try {
            // Like saveReopenRecordTabs, a failed write is logged as a warning and doesn't stop
            // the later saves.
            preferences.setReopenLastRepository( getReopenLastRepositoryCheckBox().isSelected() );
        } catch (BackingStoreException bse) {
            logger.warn("Error saving dropbox poll interval to backing store", bse);
        }
    }

    private void saveLogLevel() {

        // apply the selected log level
        String selectedLogLevelValue = (String) getLogLevelComboBox().getSelectedItem();
        // Level.toLevel returns DEBUG for a null or unrecognised name. The raw selected string,
        // not the converted level's name, is what gets stored below.
        Level level = Level.toLevel( selectedLogLevelValue );
        // The level is applied to the running logging configuration before it is stored, so it
        // takes effect even if storing the name fails.
        LogConfig.applyLevel( level );
        try {
            preferences.setLogLevelName( selectedLogLevelValue );
        } catch (BackingStoreException bse) {
            logger.error("Error setting log level preference.", bse);
        }
    }

    /**
     * Save the clipboard clear delay selected by the user to the user preferences.
     */
    private void saveClearClipboardDelay() {
        ClipboardDelay clearClipboardDelay = (ClipboardDelay) getAutoClearClipboardDelayComboBox().getSelectedItem();
        try {
            // A failed write is logged, and the sequence still goes on to saveProperties.
            preferences.setClearClipboardDelay( clearClipboardDelay );
        } catch ( BackingStoreException e ) {
            logger.error( "Error setting clear clipboard delay preference." );
        }
    }

    private void saveProperties() {
        try {
            // Flushes every preference written by the save methods in one call. On failure it logs
            // the error and shows an error message box parented to this dialog.
            preferences.flushPreferences();
        } catch (BackingStoreException bse) {
            logger.error("Error saving properties.", bse);
            String msg = OptionsDialogStrings.getString("ERROR_SAVING_PROPERTIES_MESSAGE");
            String title = OptionsDialogStrings.getString("ERROR_SAVING_PROPERITIES_MESSAGE_TITLE");
            JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * True once applyLookAndFeel has seen a selection different from the stored one. False as long
     * as neither OK nor applySettings has run.
     */
    final boolean isLookAndFeelChanged() {
        return lnfChanged;
    }

}
