/*
 * Builds a modal settings dialog that loads the stored application preferences into Swing controls
 * and writes them back when OK is pressed. The constructor lays out four titled panels above an
 * OK/Cancel row. Each control comes from a lazy getter that reads its starting value from the
 * shared AppPreferences instance and caches the component in a field, so later calls return the
 * same object. The OK listener reads every control through those same getters, stores each value,
 * applies a new log level and theme at once, and then saves the preferences. Cancel only closes
 * the dialog.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.pwMinder.AppException;
import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.DateFormatOption;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.LookAndFeelType;
import ca.solleria.pwMinder.i18n.OptionsDialogStrings;
import ca.solleria.pwMinder.logging.LogConfig;
import ca.solleria.pwMinder.model.AutoLockTimeout;
import ca.solleria.pwMinder.model.ClipboardTimeout;
import ca.solleria.pwMinder.model.CountLimit;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.prefs.BackingStoreException;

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
 * Each widget field starts null and is filled the first time its getter runs. The OK handler
 * relies on getting back the components that were added to the layout, not fresh ones.
 */
public final class OptionsDialog extends JDialog {
	private static final Logger logger = LogManager.getLogger(OptionsDialog.class);
	/**
	 * Set only by the OK handler, when the chosen look and feel differs from the stored one; it
	 * decides whether the closing notice is shown.
	 */
	private boolean lookAndFeelChanged = false;
	private JPanel lnfPanel = null;
	private JLabel lnfLabel = null;
	private JComboBox<LookAndFeelType> lnfComboBox = null;
	private JPanel dateFormatPanel = null;
	private JLabel dateFormatLabel = null;
	private JComboBox<DateFormatOption> dateFormatComboBox = null;
	private JLabel exampleDateLabel = null;
	private JTextField exampleDateTextField = null;
	private JPanel miscPanel;
	private JCheckBox minToTrayCheckBox;
	private JCheckBox checkForUpdatesCheckBox;
	private JLabel maxPasswordAttemptsLabel;
	private JComboBox<CountLimit> maxPasswordAttemptsComboBox;
    private JLabel dropboxPollIntervalLabel;
    private JComboBox<ClipboardTimeout> dropboxPollIntervalComboBox;
    private JCheckBox reopenRecordTabsCheckBox;
    private JCheckBox reopenLastRepositoryCheckBox;
    private JLabel autoClearClipboardDelayLabel;
    private JComboBox<AutoLockTimeout> autoClearClipboardDelayComboBox;
    private JPanel logLevelPanel = null;
	private JComboBox<String> logLevelComboBox = null;
	private JLabel logLevelLabel = null;
	private AppPreferences preferences = AppPreferences.getInstance();
	private JButton okButton = null;
	private JButton cancelButton = null;
	/**
	 * Receives the chosen look and feel when OK changes it; nothing else in the dialog calls it.
	 */
	private RepositoryController lookAndFeelUpdater = null;
	
	public OptionsDialog(Frame owner, RepositoryController theRepositoryController) {
		super(owner);
		lookAndFeelUpdater = theRepositoryController;
		final OptionsDialog dialog = this;

		dialog.setName("OptionsDialog");
		// On macOS a different localized title key is used than on other systems.
		if (SystemUtils.IS_OS_MAC_OSX) {
			dialog.setTitle(OptionsDialogStrings.localize("TITLE_MAC"));
		}
		else {
			dialog.setTitle(OptionsDialogStrings.localize("TITLE_OTHER"));
		}
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Application modality blocks input to every other window of the application until the
		// dialog is closed.
		dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		// This runs before any panel is built, so it creates the date format combo box early
		// through its lazy getter, which selects the stored option and fills the example field. It
		// then writes that option back to preferences, and the date panel built below reuses the
		// same components.
		dialog.saveDateFormat();
		dialog.setIconImage(Icons.getConfigurationImage());

		MigLayout layoutManager = new MigLayout();
		layoutManager.setLayoutConstraints("insets dialog, fillx");
		// A single column at least 300 pixels wide grows and makes each panel fill the dialog's
		// width.
		layoutManager.setColumnConstraints("[300:n:n, grow, fill]");
		// Five rows are separated by MigLayout's unrelated gap. The last row holds the buttons and
		// grows with its content aligned to the bottom, so extra height pushes the buttons down.
		layoutManager.setRowConstraints("[]" +
				"unrelated[]" +
				"unrelated[]" +
				"unrelated[]" +
				"unrelated[grow, fill, align bottom]");
		dialog.getContentPane().setLayout(layoutManager);

		dialog.getContentPane().add(createLnfPanel(), "cell 0 0");

		dialog.getContentPane().add(createDateFormatPanel(), "cell 0 1");

		// Add the misc options panel
		Container container = dialog.getContentPane();
		container.add(dialog.getMiscPanel(), "cell 0 2");

		container = dialog.getContentPane();
		container.add(dialog.getLogLevelPanel(), "cell 0 3");

		// Both buttons share cell 0 4. The ok and cancel tags let MigLayout order them by platform
		// convention, grow 0 0 keeps them at preferred size, and size group 1 gives them equal
		// widths.
		dialog.getContentPane().add(createOkButton(), "cell 0 4, tag ok, grow 0 0, sg 1");
		dialog.getContentPane().add(createCancelButton(), "cell 0 4, tag cancel, grow 0 0, sg 1");

		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getParent());
		// The packed preferred size becomes the minimum, so the user cannot shrink the dialog
		// below its laid-out size.
		dialog.setMinimumSize(dialog.getPreferredSize());
		// The cached OK button comes back here, so Enter in the dialog triggers the same button
		// and listener added above.
		dialog.getRootPane().setDefaultButton(createOkButton());
	}
	
	/**
	 * If anything during construction throws, the error is only logged and the field is returned
	 * as it stands, possibly null or a panel missing children. Because the field may already be
	 * set, a later call does not retry.
	 */
	private JPanel createLnfPanel() {
		if (lnfPanel == null) {
			try {
				lnfPanel = new JPanel();
				lnfPanel.setBorder(AppUtils.createTitledBorder(OptionsDialogStrings.localize("LOOK_AND_FEEL_BORDER_TITLE")));
				lnfPanel.setName("lnfPanel");
				
				MigLayout layoutManager = new MigLayout();
				layoutManager.setLayoutConstraints("fillx");
				layoutManager.setColumnConstraints("[align right][grow, fill]");
				layoutManager.setRowConstraints("[]" +
						"unrelated[]");
				lnfPanel.setLayout(layoutManager);

				lnfPanel.add(getLnfLabel(), "cell 0 0");

				lnfPanel.add(createLnfComboBox(), "cell 1 0");
				
			} catch (Throwable theThrowable) {
				logger.error("Error generating GUI", theThrowable);
			}
		}
		return lnfPanel;
	}
	
	private JLabel getLnfLabel() {
		if (lnfLabel == null) {
			lnfLabel = new JLabel();
			lnfLabel.setText(OptionsDialogStrings.localize("LOOK_AND_FEEL_LABEL"));
			lnfLabel.setName("lnfLabel");
		}
		
		return lnfLabel;
	}
	
	private JComboBox<LookAndFeelType> createLnfComboBox() {
		if (lnfComboBox == null) {
			try {
				 lnfComboBox = new JComboBox<>();
				// The model is filled from AppPreferences.getAvailableLookAndFeels(), so the
				// offered choices are whatever that method returns.
				DefaultComboBoxModel<LookAndFeelType> currentModel = new DefaultComboBoxModel<>(AppPreferences.getAvailableLookAndFeels());
				lnfComboBox.setModel(currentModel);
				
				lnfComboBox.setName("lnfComboBox");
				// Selection is by object. On a non-editable JComboBox, an item not in the model is
				// ignored and the first entry stays selected, for example when the stored look and
				// feel is not among those available.
				lnfComboBox.setSelectedItem(preferences.getLookAndFeel());
			} catch (Throwable theThrowable) {
				logger.error("Error generating GUI", theThrowable);
			}
		}
		return lnfComboBox;
	}
	
	private JPanel createDateFormatPanel() {
		if (dateFormatPanel == null) {
			try {
				dateFormatPanel = new JPanel();
				dateFormatPanel.setName("dateFormatPanel");
				dateFormatPanel.setBorder(AppUtils.createTitledBorder(OptionsDialogStrings.localize("DATE_FORMAT_BORDER_TITLE")));

				MigLayout layoutManager = new MigLayout();
				layoutManager.setLayoutConstraints("fillx");
				layoutManager.setColumnConstraints("[align right][grow, fill]");
				layoutManager.setRowConstraints("[]" +
						"unrelated[]");
				dateFormatPanel.setLayout(layoutManager);

				dateFormatPanel.add(getDateFormatLabel(), "cell 0 0");

				dateFormatPanel.add(createDateFormatComboBox(), "cell 1 0");

				dateFormatPanel.add(getExampleDateLabel(), "cell 0 1");

				dateFormatPanel.add(createExampleDateTextField(), "cell 1 1");
			} catch (Throwable theThrowable) {
				logger.error("Error generating GUI", theThrowable);
			}
		}
		return dateFormatPanel;
	}
	
	private JLabel getDateFormatLabel() {
		if (dateFormatLabel == null) {
			dateFormatLabel = new JLabel();
			dateFormatLabel.setName("dateFormatLabel");
			dateFormatLabel.setText(OptionsDialogStrings.localize("DATE_FORMAT_LABEL"));
		}
		
		return dateFormatLabel;
	}
	
	private JComboBox<DateFormatOption> createDateFormatComboBox() {
		if (dateFormatComboBox == null) {
			try {
				// The options come from DateFormatOption.getAllOptions(), in that order.
				dateFormatComboBox = new JComboBox<>(DateFormatOption.getAllOptions());
				dateFormatComboBox.setName("dateFormatComboBox");
				DateFormatOption currentlySavedOption = preferences.getDateFormatOption();
				// Selection is by position: the stored option's style value is used as the index.
				// The option at index getStyle() of getAllOptions() is shown, so the two orderings
				// must line up.
				dateFormatComboBox.setSelectedIndex(currentlySavedOption.getStyle());
				// The field was assigned above, so updateExampleDate's call back into this getter
				// returns this box instead of recursing. That call also creates the example text
				// field here, before its panel adds it.
				updateExampleDate();
				
				// The example text is refreshed on every selection change. The choice is only
				// stored by saveDateFormat, which runs from the constructor and from OK.
				dateFormatComboBox.addActionListener(new ActionListener() {
					@Override
					public final void actionPerformed(final ActionEvent event) {
						// The event source is this combo box; its name and selection are only
						// logged.
						final JComboBox button = (JComboBox) event.getSource();
						logger.debug("{} selection changed.", button.getName());
						logger.debug("Currently selected date format: {}", button.getSelectedItem());
						updateExampleDate();
					}
				});
			} catch (Throwable theThrowable) {
				logger.error("Error generating GUI", theThrowable);
			}
		}
		
		return dateFormatComboBox;
	}
	
	private JLabel getExampleDateLabel() {
		if (exampleDateLabel == null) {
			exampleDateLabel = new JLabel();
			exampleDateLabel.setText(OptionsDialogStrings.localize("EXAMPLE_LABEL"));
			exampleDateLabel.setName("exampleDateLabel");
		}
		
		return exampleDateLabel;
	}
	
	private JTextField createExampleDateTextField() {
		if (exampleDateTextField == null) {
			try {
				exampleDateTextField = new JTextField();
				exampleDateTextField.setName("exampleDateTextField");

				// Under the Quaqua look and feel, the text field's popup is turned off through a
				// client property.
				if (AppUtils.isQuaquaLookAndFeel()) {
					exampleDateTextField.putClientProperty("Quaqua.TextComponent.showPopup", java.lang.Boolean.FALSE);
				}
				
				// The field is read-only; it only shows the current time formatted with the
				// selected option.
				exampleDateTextField.setEditable(false);
			} catch (Throwable theThrowable) {
				logger.error("Error generating GUI", theThrowable);
			}
		}
		
		return exampleDateTextField;
	}

	/**
	 * This creates (if necessary) and returns the misc options panel.
	 *
	 * @return The misc options panel.
	 */
	private JPanel getMiscPanel() {
		if (miscPanel == null) {
			miscPanel = new JPanel();
			miscPanel.setBorder(AppUtils.createTitledBorder(OptionsDialogStrings.localize("MISC_OPTIONS_BORDER_TITLE")));
			miscPanel.setName("miscPanel");

			MigLayout layout = new MigLayout("", "[][grow]", "[][][][][][]");
			miscPanel.setLayout(layout);

			// Rows 0, 1 and 6 pair a label in the trailing-aligned first column with a combo box
			// that grows in the second. Rows 2 to 5 hold checkboxes spanning both columns.
			miscPanel.add(getMaxPasswordAttemptsLabel(), "cell 0 0,alignx trailing");
			miscPanel.add(createMaxPasswordAttemptsComboBox(), "cell 1 0,growx");
            miscPanel.add(getDropboxPollIntervalLabel(), "cell 0 1,alignx trailing");
            miscPanel.add(createDropboxPollIntervalComboBox(), "cell 1 1,growx");
			miscPanel.add(createReopenLastRepositoryCheckBox(), "cell 0 2 2 1");
			miscPanel.add(createMinToTrayCheckBox(), "cell 0 3 2 1");
			miscPanel.add(createCheckForUpdatesCheckBox(), "cell 0 4 2 1");
            miscPanel.add(createReopenRecordTabsCheckBox(), "cell 0 5 2 1");
            miscPanel.add(getAutoClearClipboardDelayLabel(), "cell 0 6,alignx trailing");
            miscPanel.add(createAutoClearClipboardDelayComboBox(), "cell 1 6,growx");
        }

		return miscPanel;
	}

	private JCheckBox createMinToTrayCheckBox() {
		if (minToTrayCheckBox == null) {
			minToTrayCheckBox = new JCheckBox();
			minToTrayCheckBox.setText(OptionsDialogStrings.localize("MIN_TO_TRAY"));
			minToTrayCheckBox.setName("minToTrayCheckBox");
			minToTrayCheckBox.setSelected(preferences.isMinToTray());

			// On macOS the box is disabled but keeps the selection loaded from preferences, so OK
			// writes the stored value back unchanged.
			if (SystemUtils.IS_OS_MAC_OSX) {
				minToTrayCheckBox.setEnabled(false);
			}
		}
		
		return minToTrayCheckBox;
	}

	private JCheckBox createCheckForUpdatesCheckBox() {
		if (checkForUpdatesCheckBox == null) {
			checkForUpdatesCheckBox = new JCheckBox();
			checkForUpdatesCheckBox.setText(OptionsDialogStrings.localize("CHECK_FOR_UPDATES"));
			checkForUpdatesCheckBox.setName("checkForUpdatesCheckBox");
			checkForUpdatesCheckBox.setSelected(preferences.isCheckForUpdates());
		}

		return checkForUpdatesCheckBox;
	}
	
	private JLabel getMaxPasswordAttemptsLabel() {
		if (maxPasswordAttemptsLabel == null) {
			maxPasswordAttemptsLabel = new JLabel(OptionsDialogStrings.localize("MAX_PASSWORD_ATTEMPTS_LABEL"));
			maxPasswordAttemptsLabel.setName("maxPasswordAttemptsLabel");
		}
		return maxPasswordAttemptsLabel;
	}
	
	private JComboBox<CountLimit> createMaxPasswordAttemptsComboBox() {
		if (maxPasswordAttemptsComboBox == null) {
			// Every CountLimit.VALUES entry is offered.
			final DefaultComboBoxModel<CountLimit> model = new DefaultComboBoxModel<>(CountLimit.VALUES);
			maxPasswordAttemptsComboBox = new JComboBox<>(model);
			maxPasswordAttemptsComboBox.setToolTipText(OptionsDialogStrings.localize("MAX_PASSWORD_ATTEMPTS_TOOLTIP"));
			maxPasswordAttemptsComboBox.setName("maxPasswordAttemptsComboBox");
			
			try {
				maxPasswordAttemptsComboBox.setSelectedItem(preferences.getMaxPasswordAttempts());
			} catch (BackingStoreException e) {
				logger.error ("Error getting current value of max password attempts setting.", e);
				// If reading the stored limit fails, CountLimit.THREE is selected instead, so
				// pressing OK would then store three.
				maxPasswordAttemptsComboBox.setSelectedItem(CountLimit.THREE);
			}

		}
		return maxPasswordAttemptsComboBox;
	}

    private JLabel getDropboxPollIntervalLabel() {
        if (dropboxPollIntervalLabel == null) {
            dropboxPollIntervalLabel = new JLabel(OptionsDialogStrings.localize("DBX_POLL_INTERVAL_LABEL"));
            dropboxPollIntervalLabel.setName("dropboxPollIntervalLabel");
		}
		return dropboxPollIntervalLabel;
	}

	private JComboBox<ClipboardTimeout> createDropboxPollIntervalComboBox() {
		if (dropboxPollIntervalComboBox == null) {
			dropboxPollIntervalComboBox = new JComboBox<>();
			// The poll interval list holds the ClipboardTimeout values; the selection is stored
			// through setDropboxPollInterval on OK.
			final DefaultComboBoxModel<ClipboardTimeout> model = new DefaultComboBoxModel<>(ClipboardTimeout.VALUES);
            dropboxPollIntervalComboBox.setModel(model);
            dropboxPollIntervalComboBox.setToolTipText(OptionsDialogStrings.localize("DBX_POLL_INTERVAL_TOOLTIP"));
            dropboxPollIntervalComboBox.setName("dropboxPollIntervalComboBox");
            // A stored interval that is not in the list leaves the first entry selected, as with
            // the other combo boxes.
            dropboxPollIntervalComboBox.setSelectedItem(preferences.getDropboxPollInterval());
		}
		return dropboxPollIntervalComboBox;
	}

    private JCheckBox createReopenRecordTabsCheckBox() {
        if (reopenRecordTabsCheckBox == null) {
            reopenRecordTabsCheckBox = new JCheckBox(OptionsDialogStrings.localize("REOPEN_RECORD_TABS"));
            reopenRecordTabsCheckBox.setName("reopenRecordTabsCheckBox");
            reopenRecordTabsCheckBox.setSelected(preferences.isReopenRecordTabs());
        }

        return reopenRecordTabsCheckBox;
    }

    private JCheckBox createReopenLastRepositoryCheckBox() {
        if (reopenLastRepositoryCheckBox == null) {
            reopenLastRepositoryCheckBox = new JCheckBox(OptionsDialogStrings.localize("REOPEN_LAST_REPOSITORY"));
            reopenLastRepositoryCheckBox.setName("reopenLastRepositoryCheckBox");
            reopenLastRepositoryCheckBox.setSelected(preferences.isReopenLastRepository());
        }

        return reopenLastRepositoryCheckBox;
    }

    private JLabel getAutoClearClipboardDelayLabel() {
        if (autoClearClipboardDelayLabel == null) {
            autoClearClipboardDelayLabel = new JLabel(OptionsDialogStrings.localize("AUTO_CLEAR_CLIPBOARD_DELAY_LABEL"));
            autoClearClipboardDelayLabel.setName("autoClearClipboardDelayLabel");
		}
		return autoClearClipboardDelayLabel;
	}

	private JComboBox<AutoLockTimeout> createAutoClearClipboardDelayComboBox() {
		if (autoClearClipboardDelayComboBox == null) {
			autoClearClipboardDelayComboBox = new JComboBox<>();
			// The clipboard delay list holds the AutoLockTimeout values; the selection is stored
			// through setClipboardDelay on OK.
			final DefaultComboBoxModel<AutoLockTimeout> model = new DefaultComboBoxModel<>(AutoLockTimeout.VALUES);
            autoClearClipboardDelayComboBox.setModel(model);
            autoClearClipboardDelayComboBox.setToolTipText(OptionsDialogStrings.localize("AUTO_CLEAR_CLIPBOARD_DELAY_TOOLTIP"));
            autoClearClipboardDelayComboBox.setName("autoClearClipboardDelayComboBox");
            autoClearClipboardDelayComboBox.setSelectedItem(preferences.getClipboardDelay());
		}
		return autoClearClipboardDelayComboBox;
	}

    /**
	 * This method initializes logLevelPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getLogLevelPanel() {
		// One row pairs the right-aligned label with a combo box that grows to fill the rest of
		// the width.
		if (logLevelPanel == null) {
			logLevelPanel = new JPanel();
			logLevelPanel.setName("logLevelPanel");
			logLevelPanel.setBorder(AppUtils.createTitledBorder(OptionsDialogStrings.localize("LOG_LEVEL_BORDER_TITLE")));

			MigLayout layoutManager = new MigLayout();
			layoutManager.setLayoutConstraints("fillx");
			layoutManager.setColumnConstraints("[align right][grow, fill]");
			layoutManager.setRowConstraints("[]");
			logLevelPanel.setLayout(layoutManager);

			logLevelPanel.add(getLogLevelLabel(), "cell 0 0");

			logLevelPanel.add(createLogLevelComboBox(), "cell 1 0");
		}
		
		return logLevelPanel;
	}
	
	/**
	 * This method initializes logLevelComboBox
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox<String> createLogLevelComboBox() {
		if (logLevelComboBox == null) {
			try {
				// The combo holds the level names from AppPreferences.LOG_LEVELS as strings. The
				// stored name is matched by string equality, and a name not in the array leaves
				// the first entry selected.
				logLevelComboBox = new JComboBox<>(AppPreferences.LOG_LEVELS);
				logLevelComboBox.setSelectedItem(preferences.getLogLevelName());
				logLevelComboBox.setName("logLevelComboBox");
			} catch (Throwable theThrowable) {
				logger.error("Error generating GUI", theThrowable);
			}
		}
		
		return logLevelComboBox;
	}
	
	/**
	 * This method initializes logLevelLabel
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getLogLevelLabel() {
		if (logLevelLabel == null) {
			logLevelLabel = new JLabel();
			logLevelLabel.setText(OptionsDialogStrings.localize("LOG_LEVEL_LABEL"));
			logLevelLabel.setName("logLevelLabel");
		}
		
		return logLevelLabel;
	}
	
	private JButton createOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setName("okButton");
			okButton.setText(OptionsDialogStrings.localize("OK"));
			
			okButton.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(final ActionEvent event) {
					final JButton button = (JButton) event.getSource();
					logger.debug("{} pressed.", button.getName());
					// The dialog is hidden and disposed before any preference is written; the
					// message boxes below still use it as their parent.
					setVisible(false);
					dispose();

					LookAndFeelType oldLookAndFeel;
					
					try {
						oldLookAndFeel = preferences.getLookAndFeel();
					} catch (BackingStoreException e) {
						logger.error("Error reading preferences.", e);
						// If the stored look and feel cannot be read, the one named by
						// AppPreferences.DEFAULT_LOOK_AND_FEEL is taken as the old value, so any
						// other selection counts as a change.
						oldLookAndFeel = LookAndFeelType.valueOf(AppPreferences.DEFAULT_LOOK_AND_FEEL);
					}
					
					LookAndFeelType lookAndFeelType = (LookAndFeelType) createLnfComboBox().getSelectedItem();
					
					// The two LookAndFeelType values are compared by identity. When they differ,
					// the new one is stored, applied through the controller, and flagged for the
					// closing notice.
					if (oldLookAndFeel != lookAndFeelType) {
						lookAndFeelChanged = true;

						try {
							preferences.setLookAndFeel(lookAndFeelType);
						} catch (BackingStoreException e) {
							logger.error("Error setting look and feel preferences.", e);
						}

						// A failure to apply the theme is logged and shown to the user, but the
						// preference set just above stays stored.
						try {
							lookAndFeelUpdater.applyTheme(lookAndFeelType);
						} catch (AppException theAppException) {
							logger.error("Error updating Look and Feel.", theAppException);
							JOptionPane.showMessageDialog(
								OptionsDialog.this,
								OptionsDialogStrings.localize("LOOK_AND_FEEL_ERROR_MESSAGE"),
								OptionsDialogStrings.localize("LOOK_AND_FEEL_ERROR_MESSAGE_TITLE"),
								JOptionPane.ERROR_MESSAGE);
						}
                    }
					
					// Writes the date format option currently selected in the combo box.
					saveDateFormat();

					try {
						// The checkbox state is mapped directly to true or false in the
						// preference.
						if (createMinToTrayCheckBox().isSelected()) {
							preferences.setMinToTray(true);
						}
						else {
							preferences.setMinToTray(false);
						}
					} catch (BackingStoreException e) {
						logger.error("Error setting minimize to tray, preference.", e);
					}

					try {
						if (createCheckForUpdatesCheckBox().isSelected()) {
							preferences.setCheckForUpdates(true);
						}
						else {
							preferences.setCheckForUpdates(false);
						}
					} catch (BackingStoreException e) {
						logger.error("Error setting checkForUpdates, preference.", e);
					}
					
					// The selected CountLimit is passed straight to the preferences.
					CountLimit newMaxPasswordAttempts = 
							(CountLimit) createMaxPasswordAttemptsComboBox().getSelectedItem();
					preferences.setMaxPasswordAttempts(newMaxPasswordAttempts);

					final ClipboardTimeout newDropboxPollInterval =
							(ClipboardTimeout) createDropboxPollIntervalComboBox().getSelectedItem();
					try {
						preferences.setDropboxPollInterval(newDropboxPollInterval);
					} catch (final BackingStoreException theBackingStoreException) {
						logger.warn("Error saving dropbox poll interval to backing store", theBackingStoreException);
					}

                    // Each setting has its own try block, so a backing-store failure for one is
                    // logged and the remaining settings are still written.
                    try {
                        preferences.setReopenRecordTabs(createReopenRecordTabsCheckBox().isSelected());
                    } catch (final BackingStoreException theBackingStoreException) {
                        logger.warn("Error saving dropbox poll interval to backing store", theBackingStoreException);
                    }

                    try {
                        preferences.setReopenLastRepository(createReopenLastRepositoryCheckBox().isSelected());
                    } catch (final BackingStoreException theBackingStoreException) {
                        logger.warn("Error saving dropbox poll interval to backing store", theBackingStoreException);
                    }

                    String newLogLevelName = (String) createLogLevelComboBox().getSelectedItem();

                    // Level.toLevel returns DEBUG for a name it does not recognise. The level
                    // takes effect at once through LogConfig and is then stored by name.
                    Level newLogLevel = Level.toLevel(newLogLevelName);
                    LogConfig.applyLevel(newLogLevel);

                    try {
                        preferences.setLogLevel(newLogLevelName);
                    } catch (final BackingStoreException theBackingStoreException) {
                        logger.error("Error setting log level preference.", theBackingStoreException);
                    }

                    final AutoLockTimeout autoClearClipboardDelay =
                            (AutoLockTimeout) createAutoClearClipboardDelayComboBox().getSelectedItem();
                    try {
                        preferences.setClipboardDelay(autoClearClipboardDelay);
                    } catch (final BackingStoreException theBackingStoreException) {
                        logger.error("Error setting clear clipboard delay preference.");
                    }

                    try {
						// save runs once, after all the setters. Only its failure and a theme
						// failure reach the user as a dialog; failures of single settings are only
						// logged.
						preferences.save();
					} catch (BackingStoreException e) {
						logger.error("Error saving properties.", e);
						JOptionPane.showMessageDialog(
								OptionsDialog.this,
								OptionsDialogStrings.localize("ERROR_SAVING_PROPERTIES_MESSAGE"),
								OptionsDialogStrings.localize("ERROR_SAVING_PROPERITIES_MESSAGE_TITLE"),
								JOptionPane.ERROR_MESSAGE);
					}
					
					// This notice is shown after saving, and only when this OK press changed the
					// look and feel.
					if (lookAndFeelChanged) {
						JOptionPane.showMessageDialog(
							OptionsDialog.this,
							OptionsDialogStrings.localize("LOOK_AND_FEEL_CHANGED_MESSAGE"),
							OptionsDialogStrings.localize("LOOK_AND_FEEL_CHANGED_MESSAGE_TITLE"),
							JOptionPane.INFORMATION_MESSAGE);
					}
				}
			});
		}
		
		return okButton;
	}
	
	private JButton createCancelButton() {
		try {
			if (cancelButton == null) {
				cancelButton = new JButton();
				cancelButton.setName("cancelButton");
				cancelButton.setText(OptionsDialogStrings.localize("CANCEL"));
				
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public final void actionPerformed(final ActionEvent event) {
						final JButton button = (JButton) event.getSource();
						logger.debug("{} pressed.", button.getName());
						
						// Cancel writes no preference; it only hides and disposes the dialog, so
						// any changed controls are dropped.
						setVisible(false);
						dispose();
					}
				});
			}
		} catch (Throwable theThrowable) {
			logger.error("Error generating GUI", theThrowable);
		}
		
		return cancelButton;
	}
	
	/**
	 * Formats the current moment with the DateFormat of the option selected in the combo box and
	 * shows it in the example field. Both components come from their lazy getters.
	 */
	private void updateExampleDate() {
		DateFormat formatter =
				((DateFormatOption) createDateFormatComboBox().getSelectedItem()).getDateFormat();
		
		Date now = new Date();

		createExampleDateTextField().setText(formatter.format(now));
	}
	
	/**
	 * Reads the selected DateFormatOption and stores it; a backing-store failure is only logged.
	 * It is called from the constructor and again from the OK handler.
	 */
	private void saveDateFormat() {
		final DateFormatOption selectedOption = 
				(DateFormatOption) createDateFormatComboBox().getSelectedItem();
		
		try {
			preferences.setDateFormat(selectedOption);
		} catch (BackingStoreException e) {
			logger.error("Error setting date format preference.", e);
		}
	}
}
