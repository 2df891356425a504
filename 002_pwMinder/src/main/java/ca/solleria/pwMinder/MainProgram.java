/*
 * Starts the password manager. It sets up logging, fills in missing preferences, logs system
 * details, applies the look and feel, optionally offers an update, and then builds the main window
 * on the Swing event thread. main runs these steps in that order, and logging must come first
 * because every later step writes through the static log field. Each failure in the logging or
 * preference steps ends the process through exitProgram, so later code can assume both worked. The
 * private helpers each repeat one of main's steps as a separate method, and the first command-line
 * argument, if any, is passed on to the main window.
 */
package ca.solleria.pwMinder;

import ca.solleria.pwMinder.logging.LogConfig;
import ca.solleria.pwMinder.resources.MainProgramStrings;
import ca.solleria.pwMinder.ui.MainWindow;
import ca.solleria.pwMinder.macos.MacOsConfig;

import com.dropbox.core.DbxSdkVersion;
import com.formdev.flatlaf.fonts.jetbrains_mono.FlatJetBrainsMonoFont;

import java.awt.Desktop;
import java.awt.HeadlessException;
import java.awt.SplashScreen;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.prefs.BackingStoreException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Driver class for the PwMinder password manage app.
 *
 */
public class MainProgram {

    /**
     * Set only after LogConfig.init() succeeds and stays null until then. Anything that logs
     * relies on that call having worked; exitProgram skips its log line while it is null.
     */
    private static Logger log;

    /**
     * Main method entry point to the PwMinder application.
     *
     * @param args Command line arguments.
     */
    public static void main(String[] args) {
        // some initialization -- logging, preferences, etc.
        try {
            // init the logging system -- log the exception below if we can
            LogConfig.init();
            // The logger is fetched only after LogConfig.init returns, so it picks up the
            // configuration that init installed rather than a default one.
            log = LogManager.getLogger(MainProgram.class);
        } catch (IOException ioe) {
            try {
                // getCanonicalPath can itself throw IOException, which the inner catch handles.
                // The error message then carries the resolved log directory so the user can see
                // which folder could not be used.
                String message = MainProgramStrings.getString("LOG_DIR_ERROR_MESSAGE") + LogConfig.logDir.getCanonicalPath();
                String title = MainProgramStrings.getString("PWM_ERROR_MSG_TITLE");
                JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
                // Reached only if the dialog could be shown. On a HeadlessException or
                // IOException, a stack trace is printed to stderr and exitProgram is then
                // called.
                exitProgram(1);
            } catch (HeadlessException he) {
                // A HeadlessException means no display is available for the dialog, so the stack
                // trace on stderr is the only report of the failure before the exit.
                he.printStackTrace();
                exitProgram(1);
            } catch (IOException f) {
                f.printStackTrace();
                exitProgram(1);
            }
        } catch (BackingStoreException e) {
            // This exception comes from LogConfig.init, not from the later preference block. At
            // this point log is still null, so exitProgram writes no log line.
            String message = MainProgramStrings.getString("USER_PREF_ERROR_MESSAGE") + e.getMessage();
            String title = MainProgramStrings.getString("PWM_ERROR_MSG_TITLE");
            JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
            exitProgram(1);
        }

        // some initialization -- logging, preferences, etc.
        try {
            // Runs only if the logging block did not exit, so log is set from here on.
            AppPreferences preferences = AppPreferences.getInstance();

            // initialize any preferences that haven't been yet
            if (!preferences.initialized) {
                // Each default is written only when its key is absent. Values the user has already
                // stored are never overwritten, and a key that was deleted gets its default back
                // on the next run that reaches this block.
                if (!preferences.keyExists(AppPreferences.logLevelKey)) {
                    preferences.preferences.put(AppPreferences.logLevelKey, AppPreferences.defaultLogLevel);
                }
                if (!preferences.keyExists(AppPreferences.dateFormatKey)) {
                    preferences.preferences.put(AppPreferences.dateFormatKey, AppPreferences.defaultDateFormat);
                }
                if (!preferences.keyExists(AppPreferences.lookAndFeelKey)) {
                    preferences.preferences.put(AppPreferences.lookAndFeelKey, AppPreferences.defaultLookAndFeel);
                }
                if (!preferences.keyExists(AppPreferences.minToTrayKey)) {
                    preferences.preferences.putBoolean(AppPreferences.minToTrayKey, Boolean.FALSE);
                }
                if (!preferences.keyExists(AppPreferences.checkForUpdatesKey)) {
                    preferences.preferences.putBoolean(AppPreferences.checkForUpdatesKey, Boolean.FALSE);
                }
                if (!preferences.keyExists(AppPreferences.maxPasswordAttemptsKey)) {
                    preferences.preferences.putInt(AppPreferences.maxPasswordAttemptsKey, AppPreferences.defaultMaxPasswordAttempts);
                }
                // These three keys are given as string literals, while the others use constants on
                // AppPreferences. Renaming a key requires matching the literal here and wherever
                // it is read.
                if (!preferences.keyExists("dropbox_poll_interval")) {
                    preferences.preferences.putInt("dropbox_poll_interval", AppPreferences.defaultDbxPollInterval.getValue());
                }
                if (!preferences.keyExists("reopen_record_tabs")) {
                    preferences.preferences.putBoolean("reopen_record_tabs", AppPreferences.defaultReopenRecordTabs);
                }
                if (!preferences.keyExists("reopen_last_repository")) {
                    preferences.preferences.putBoolean("reopen_last_repository", AppPreferences.defaultReopenLastRepository);
                }
                if (!preferences.keyExists(AppPreferences.clearClipboardDelayKey)) {
                    preferences.preferences.putInt(AppPreferences.clearClipboardDelayKey, AppPreferences.defaultClipboardDelay.getValue());
                }
                if (!preferences.keyExists(AppPreferences.lastReposFileKey)) {
                    preferences.preferences.put(AppPreferences.lastReposFileKey, AppPreferences.defaultLastReposFile);
                }
                if (!preferences.keyExists(AppPreferences.windowStateKey)) {
                    preferences.preferences.putInt(AppPreferences.windowStateKey, AppPreferences.defaultWindowState);
                }
                if (!preferences.keyExists(AppPreferences.windowPositionXKey)) {
                    preferences.preferences.putInt(AppPreferences.windowPositionXKey, 0);
                }
                if (!preferences.keyExists(AppPreferences.windowPositionYKey)) {
                    preferences.preferences.putInt(AppPreferences.windowPositionYKey, 0);
                }
                if (!preferences.keyExists(AppPreferences.windowWidthKey)) {
                    preferences.preferences.putInt(AppPreferences.windowWidthKey, AppPreferences.defaultWindowWidth);
                }
                if (!preferences.keyExists(AppPreferences.windowHeightKey)) {
                    preferences.preferences.putInt(AppPreferences.windowHeightKey, AppPreferences.defaultWindowHeight);
                }
                if (!preferences.keyExists(AppPreferences.dividerKey)) {
                    preferences.preferences.putInt(AppPreferences.dividerKey, AppPreferences.defaultDivider);
                }
                // The puts above are only pending until this flush writes them to the backing
                // store. A flush failure throws BackingStoreException, which lands in the catch
                // below, and initialized is then never set.
                preferences.flushPreferences();
                // Set only after a successful flush, so a failed run retries the whole defaulting
                // pass next time.
                preferences.initialized = true;
            }
        } catch (BackingStoreException e) {
            String title = MainProgramStrings.getString("PWM_ERROR_MSG_TITLE");
            String message = MainProgramStrings.getString("USER_PREF_ERROR_MESSAGE") + e.getMessage();
            JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
            // As in the first block, the dialog is shown before exiting. Because exitProgram never
            // returns, nothing below runs with unset preferences.
            exitProgram(1);
        }

        // getSplashScreen returns null when no splash image was configured for the launch. Here it
        // is kept only to log whether one exists, near the end of main.
        SplashScreen splashScreen = SplashScreen.getSplashScreen();

        // set some initial "pre" stuff for MacOS
        if (SystemUtils.IS_OS_MAC_OSX) {
            // These properties are set before any Swing window exists, because the main window is
            // created later in the invokeLater task.
            log.debug("is mac so set Mac specific system properties.");
            MacOsConfig.disableGrowBoxIntrusion(false);
            MacOsConfig.enableScreenMenuBar(true);
            MacOsConfig.setAboutMenuName(AppInfo.getInstance().getAppName());
            MacOsConfig.setAppName(AppInfo.getInstance().getAppName());
            MacOsConfig.useSystemAppearance();
        }

        // basic dump of system info -- back to INFO temporarily
        Level existingLogLevel = log.getLevel();
        // The current level is saved first and then forced to INFO, so the lines below are written
        // even if the user chose WARN or ERROR. The saved level is put back once the dump is done.
        LogConfig.applyLevel(Level.INFO);

        // log application and Java JRE information
        log.info("Starting PWMinder version: {}, build: {}", AppInfo.getInstance().getVersion(), AppInfo.getInstance().getBuild());
        log.info("Operating System:  {}", DesktopUtils.getOsDescription());
        log.info("Java JRE Version:  {}", SystemUtils.JAVA_VERSION);
        log.info("Java JRE Vendor:  {}", SystemUtils.JAVA_VENDOR);
        log.info("Java JRE Home:  {}", SystemUtils.JAVA_HOME);
        log.info("Java JRE Arch: {}", SystemUtils.OS_ARCH);
        log.info("sun.java2d.d3d value: {}", System.getProperty("sun.java2d.d3d"));
        log.info("Locale:  {}", DesktopUtils.getLocaleDisplayName());
        log.info("Default Charset:  {}", Charset.defaultCharset());
        log.info("Dropbox API SDK: {}", DbxSdkVersion.Version);
        // Logged at DEBUG while the level is INFO, so this line appears only if DEBUG is also
        // enabled by the logging configuration.
        log.debug("Log level: {}", existingLogLevel);
        if (SystemUtils.IS_OS_MAC_OSX) {
            // log the app bundle path
            String appBundlePathString = System.getenv("LOCALAPPDATA");
            log.debug("Mac OS App Bundle Path: {}", appBundlePathString);
        }
        // Restores the user's level. From here on, debug lines depend on the stored preference
        // again.
        LogConfig.applyLevel(existingLogLevel);

        // Set L&F based on the preferences value
        try {
            LookAndFeelType lookAndFeelType = AppPreferences.getInstance().getLookAndFeel();
            // A stored QUAQUA choice is replaced with FLAT_LAF_AUTO before it is applied, so
            // setLookAndFeel below never receives QUAQUA.
            if (lookAndFeelType == LookAndFeelType.QUAQUA) {
                AppPreferences.getInstance().setLookAndFeel(LookAndFeelType.FLAT_LAF_AUTO);
                log.info("macOS with Look and feel set to VAqua(Quaqua), so setting Look and Feel to FlatLAF (OS Default).");
            }
            DesktopUtils.setLookAndFeel(AppPreferences.getInstance().getLookAndFeel());
        } catch (Exception e) {
            log.error("Error setting initial look and feel.", e);
        }

        // global property usage -- make the default button follow the focus
        Object retObject = UIManager.getLookAndFeelDefaults().put("Button.defaultButtonFollowsFocus", Boolean.TRUE);
        log.debug(String.format("Object returned from setting follow focus button: %s", retObject));

        // check for updates
        boolean checkForUpdatesEnabled = AppPreferences.getInstance().isCheckForUpdates();
        // When the preference is off, no update request is made at all.
        if (checkForUpdatesEnabled) {
            try {
                UpdateChecker checker = new UpdateChecker();
                checker.checkForUpdates();
                if (checker.isUpdateAvailable()) {
                    // This pattern is the fallback. It is replaced by the user's preferred format
                    // unless building that formatter throws BackingStoreException.
                    SimpleDateFormat releaseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        releaseDateFormat = AppPreferences.getInstance().buildDateFormatter(AppPreferences.getInstance().getDateFormatName());
                    } catch (BackingStoreException bse) {
                        log.error(MainProgramStrings.getString("DATE_FORMAT_ERROR_MESSAGE"), bse);
                    }
                    String releaseDateString = releaseDateFormat.format(checker.getUpdateDate());

                    // The resource string is filled with the version, the formatted release date
                    // and the description, in that order, so its placeholders must follow the same
                    // order.
                    String message = String.format(MainProgramStrings.getString("UPDATE_AVAILABLE_MESSAGE"),
                            checker.getUpdateVersion(), releaseDateString, checker.getUpdateDescription());
                    String title = MainProgramStrings.getString("UPDATE_AVAILABLE_MSG_TITLE");
                    int confirmed = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION,
                            JOptionPane.INFORMATION_MESSAGE);
                    // Only an explicit Yes opens the browser. No, or closing the dialog, skips it
                    // without any log line.
                    if (confirmed == JOptionPane.YES_OPTION) {
                        // Desktop.getDesktop throws UnsupportedOperationException on platforms
                        // without desktop support, so it is called only after isDesktopSupported
                        // returns true. The check on the next line keeps desktop from being
                        // dereferenced while null.
                        Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                        if (Desktop.isDesktopSupported() && desktop.isSupported(Desktop.Action.BROWSE)) {
                            try {
                                URI httpURI = new URI(checker.getUpdateUrl());
                                desktop.browse(httpURI);
                            } catch (URISyntaxException use) {
                                log.error("Invalid http URI:" + checker.getUpdateUrl(), use);
                            } catch (Exception e) {
                                log.error("Error opening browser client", e);
                            }
                        } else {
                            log.error("Desktop browse is not supported.");
                        }
                    }
                }
            } catch (PwMinderException pwme) {
                log.warn(pwme.getMessage());
            }
        }

        // the first argument, if any, is passed on to the main window
        String firstArg = null;
        // Only the first argument is used, and any further arguments are ignored.
        if (args.length != 0) {
            firstArg = args[0];
            log.debug("arg1 passed in: " + firstArg);
        }

        // An anonymous class can capture only final or effectively final locals. firstArg is
        // reassigned above, so this final copy is the one the Runnable reads.
        final String startupArg = firstArg;
        if (startupArg != null) {
            log.debug("First argument is: {}", startupArg);
        } else {
            log.debug("No arguments passed in.");
        }

        // The window is built on the event dispatch thread, as Swing requires. main queues the
        // task and returns at once, so the task can run after main's last log line.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public final void run() {

                // The font is installed before MainWindow is constructed, so it is already
                // registered when the window's components are created.
                FlatJetBrainsMonoFont.install();

                MainWindow pwm = new MainWindow();

                // set up some macOS specific stuff here
                if (SystemUtils.IS_OS_MAC_OSX) {
                    // The handlers are given the window's controller before initAndShow, so menu
                    // actions on macOS have a target as soon as the window appears.
                    MacOsConfig.registerHandlers(pwm.getController());
                }

                pwm.initAndShow(startupArg);
            }
        });

        if (splashScreen != null) {
            log.debug("Splash screen is not null");
        } else {
            log.debug("Splash screen is null");
        }
        // Only the main thread ends here. The application keeps running on the event thread.
        log.debug("main() exiting.");
    }

    /**
     * Follows the same flow as the update check in main, but it calls Desktop.getDesktop before
     * checking isDesktopSupported. It also needs log to be set first.
     */
    private static void checkForUpdates() {
        boolean checkForUpdatesEnabled = AppPreferences.getInstance().isCheckForUpdates();
        if (checkForUpdatesEnabled) {
            try {
                UpdateChecker checker = new UpdateChecker();
                checker.checkForUpdates();
                if (checker.isUpdateAvailable()) {
                    SimpleDateFormat releaseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        releaseDateFormat = AppPreferences.getInstance().buildDateFormatter(AppPreferences.getInstance().getDateFormatName());
                    } catch (BackingStoreException bse) {
                        log.error(MainProgramStrings.getString("DATE_FORMAT_ERROR_MESSAGE"), bse);
                    }
                    String releaseDateString = releaseDateFormat.format(checker.getUpdateDate());

                    String message = String.format(MainProgramStrings.getString("UPDATE_AVAILABLE_MESSAGE"),
                            checker.getUpdateVersion(), releaseDateString, checker.getUpdateDescription());
                    String title = MainProgramStrings.getString("UPDATE_AVAILABLE_MSG_TITLE");
                    int confirmed = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION,
                            JOptionPane.INFORMATION_MESSAGE);
                    if (confirmed == JOptionPane.YES_OPTION) {
                        Desktop desktop = Desktop.getDesktop();
                        if (Desktop.isDesktopSupported() && desktop.isSupported(Desktop.Action.BROWSE)) {
                            try {
                                URI httpURI = new URI(checker.getUpdateUrl());
                                desktop.browse(httpURI);
                            } catch (URISyntaxException use) {
                                log.error("Invalid http URI:" + checker.getUpdateUrl(), use);
                            } catch (Exception e) {
                                log.error("Error opening browser client", e);
                            }
                        } else {
                            log.error("Desktop browse is not supported.");
                        }
                    }
                }
            } catch (PwMinderException pwme) {
                log.warn(pwme.getMessage());
            }
        }
    }

    /**
     * Repeats main's logging setup. On a HeadlessException or an IOException from
     * getCanonicalPath, it prints a stack trace and returns without calling exitProgram, leaving
     * log null.
     */
    private static void initLogging() {
        try {
            // init the logging system -- log the exception below if we can
            LogConfig.init();
            log = LogManager.getLogger(MainProgram.class);
        } catch (IOException ioe) {
            try {
                String message = MainProgramStrings.getString("LOG_DIR_ERROR_MESSAGE") + LogConfig.logDir.getCanonicalPath();
                String title = MainProgramStrings.getString("PWM_ERROR_MSG_TITLE");
                JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
                exitProgram(1);
            } catch (HeadlessException he) {
                he.printStackTrace();
            } catch (IOException f) {
                f.printStackTrace();
            }
        } catch (BackingStoreException e) {
            String message = MainProgramStrings.getString("USER_PREF_ERROR_MESSAGE") + e.getMessage();
            String title = MainProgramStrings.getString("PWM_ERROR_MSG_TITLE");
            JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
            exitProgram(1);
        }
    }

    /**
     * Needs log to be set. It saves the current level, forces INFO for the dump and restores the
     * saved level at the end.
     */
    private static void logSystemInfo() {
        // basic dump of system info -- back to INFO temporarily
        Level existingLogLevel = log.getLevel();
        LogConfig.applyLevel(Level.INFO);

        // log application and Java JRE information
        log.info("Starting PWMinder version: {}, build: {}", AppInfo.getInstance().getVersion(), AppInfo.getInstance().getBuild());
        log.info("Operating System:  {}", DesktopUtils.getOsDescription());
        log.info("Java JRE Version:  {}", SystemUtils.JAVA_VERSION);
        log.info("Java JRE Vendor:  {}", SystemUtils.JAVA_VENDOR);
        log.info("Java JRE Home:  {}", SystemUtils.JAVA_HOME);
        log.info("Java JRE Arch: {}", SystemUtils.OS_ARCH);
        log.info("sun.java2d.d3d value: {}", System.getProperty("sun.java2d.d3d"));
        log.info("Locale:  {}", DesktopUtils.getLocaleDisplayName());
        log.info("Default Charset:  {}", Charset.defaultCharset());
        log.info("Dropbox API SDK: {}", DbxSdkVersion.Version);
        log.debug("Log level: {}", existingLogLevel);
        if (SystemUtils.IS_OS_MAC_OSX) {
            // log the app bundle path
            String appBundlePathString = System.getenv("LOCALAPPDATA");
            log.debug("Mac OS App Bundle Path: {}", appBundlePathString);
        }
        LogConfig.applyLevel(existingLogLevel);
    }

    /**
     * Any failure while reading or applying the stored look and feel is caught and logged, so
     * callers never see an exception from it.
     */
    private static void applyLookAndFeel() {
        // Set L&F based on the preferences value
        try {
            LookAndFeelType lookAndFeelType = AppPreferences.getInstance().getLookAndFeel();
            if (lookAndFeelType == LookAndFeelType.QUAQUA) {
                AppPreferences.getInstance().setLookAndFeel(LookAndFeelType.FLAT_LAF_AUTO);
                log.info("macOS with Look and feel set to VAqua(Quaqua), so setting Look and Feel to FlatLAF (OS Default).");
            }
            DesktopUtils.setLookAndFeel(AppPreferences.getInstance().getLookAndFeel());
        } catch (Exception e) {
            log.error("Error setting initial look and feel.", e);
        }
    }

    /**
     * startupArg may be null when no argument was given. The value is passed unchanged to
     * initAndShow on the event thread.
     */
    private static void launchMainWindow(String firstArg) {
        final String startupArg = firstArg;
        if (startupArg != null) {
            log.debug("First argument is: {}", startupArg);
        } else {
            log.debug("No arguments passed in.");
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public final void run() {

                FlatJetBrainsMonoFont.install();

                MainWindow pwm = new MainWindow();

                // set up some macOS specific stuff here
                if (SystemUtils.IS_OS_MAC_OSX) {
                    MacOsConfig.registerHandlers(pwm.getController());
                }

                pwm.initAndShow(startupArg);
            }
        });
    }

    /**
     * The level is forced to INFO so the exit line is written whatever the configured level.
     * The exit line is skipped when the log field is not set. System.exit does not return.
     */
    public static void exitProgram(int retValue) {
        if (log != null) {
            LogConfig.applyLevel(Level.INFO);
            log.info("Exiting PWMinder with exit code {}", retValue);
        }
        System.exit(retValue);
    }

}
