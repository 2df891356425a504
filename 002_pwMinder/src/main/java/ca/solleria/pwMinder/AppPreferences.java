package ca.solleria.pwMinder;

import ca.solleria.pwMinder.repository.ClipboardDelay;
import ca.solleria.pwMinder.repository.DbxPollInterval;
import ca.solleria.pwMinder.repository.AttemptPolicy;

import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;
import org.jasypt.util.text.AES256TextEncryptor;
import org.jasypt.util.text.BasicTextEncryptor;

/**
 * Provides access to user preference stores.
 *
 * Includes preferences for log level, date format, look and feel, window
 * layout and Dropbox settings.
 *
 */
public class AppPreferences {
    private static Logger logger = LogManager.getLogger(AppPreferences.class);
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static AppPreferences instance = null;

    /**
     * All values live under this node of the user root. A different path starts from an empty
     * node, and settings already stored would no longer be read.
     */
    private static String prefsPath = "ca/solleria/pwminder/3.0";

    // default array of logging levels and the log enum names
    public static final String[] logLevels = {Level.INFO.toString(),
                                              Level.WARN.toString(),
                                              Level.ERROR.toString(),
                                              Level.FATAL.toString()};

    static String logLevelKey      = "log_level";
    static String defaultLogLevel  = Level.ERROR.toString();

    static String dateFormatKey         = "date_format";
    /**
     * Must match PwmDateFormat's "Default Long" name, ignoring case; any other value is read as a
     * SimpleDateFormat pattern.
     */
    static String defaultDateFormat     = "Default Long";

    static String lookAndFeelKey = "look_n_feel";
    public static String defaultLookAndFeel = LookAndFeelType.FLAT_LAF_AUTO.name();

    static String minToTrayKey = "min_to_tray";
    private static boolean unusedBoolOne = false;

    static String checkForUpdatesKey = "check_for_updates";
    private static boolean unusedBoolTwo = false;

    static String maxPasswordAttemptsKey = "max_password_attempts";
    static int    defaultMaxPasswordAttempts = AttemptPolicy.THREE.getValue();

    // How often Dropbox is polled to check if the remote repository has changed.
    private static String dbxPollIntervalKey = "dropbox_poll_interval";
    public static DbxPollInterval defaultDbxPollInterval = DbxPollInterval.FIVE_MINUTES;

    private static String reopenRecordTabsKey = "reopen_record_tabs";
    static boolean defaultReopenRecordTabs = true;

    private static String reopenLastRepositoryKey = "reopen_last_repository";
    static boolean defaultReopenLastRepository = true;

    // Duration in seconds the user has to paste into after copying a URL/Password in title view
    // before the clipboard contents are deleted.
    static String clearClipboardDelayKey = "clear_clipboard_delay";
    static ClipboardDelay defaultClipboardDelay  = ClipboardDelay.TEN_SECONDS;

    private static String registrationKeyName  = "key";
    private static String registrationKeyPrefix = "PWM-0X-";
    /**
     * Built once at class load from the current time in decimal. getStringIfExists returns null
     * rather than this default when the key is absent.
     */
    private static String defaultRegistrationKey  = registrationKeyPrefix + System.currentTimeMillis();

    private static String usernameKey  = "username";
    private static String defaultUsername  = "N/A";
    private static String emailKey        = "email";
    private static String defaultEmail    = "";

    private static String regDateKey      = "reg_date";
    private static long   defaultRegDate  = 0L;

    private static String regCodeKey      = "reg_code";
    private static String defaultRegCode  = "";

    private static String dbAccessTokenKey = "db_access_token";
    private static String defaultAccessToken = "";

    private static String dbxCredentialKey = "dbx_credential";
    private static String defaultDbxCredential = "";

    static String lastReposFileKey = "last_repos_file";
    static String defaultLastReposFile = "";

    static String windowStateKey = "window_state";
    /**
     * Maximized frame state; getWindowState also falls back to it.
     */
    public static int defaultWindowState = JFrame.MAXIMIZED_BOTH;

    static String windowPositionXKey = "window_position_x";
    public static int defaultWindowPositionX = 0;

    static String windowPositionYKey = "window_position_y";
    public static int defaultWindowPositionY = 0;

    static String windowWidthKey = "window_width";
    public static int defaultWindowWidth = 1024;
    private static int unusedIntOne;

    static String windowHeightKey = "window_height";
    public static int defaultWindowHeight =  768;
    private static int unusedIntTwo;

    static String dividerKey = "divider";
    public static int defaultDivider    = -1;

    Preferences preferences;
    boolean initialized = false;

    /**************************************************************************
     * Constructor; use getInstance() to get the shared instance.
     */
    AppPreferences() {
        // userRoot().node creates the node if it is absent. The listener only logs each change at
        // debug level, new value included.
        preferences = Preferences.userRoot().node(prefsPath);
        preferences.addPreferenceChangeListener(
            evt -> logger.debug("Preferences changed: {}, key='{}', newValue='{}'",
                evt.getNode().toString(), evt.getKey(), evt.getNewValue())
        );
    }

    /**************************************************************************
     * Static method to get the singleton instance.
     *
     * @return The singleton instance of the AppPreferences
     */
    public static AppPreferences getInstance() {
        // Not synchronized, so two threads making the first call together could each construct an
        // instance. Both would use the same node, but initialized is tracked per instance.
        if (instance == null) {
            instance = new AppPreferences();
        }

        return instance;
    }

    /**
     * Initialize the default values for all preferences.
     *
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    public final void initDefaults()  throws BackingStoreException {
        // Only missing keys are written, so values the user already saved survive. Once the flag
        // is set, later calls on this instance do nothing.
        if (!initialized) {
            if (!keyExists(logLevelKey)) {
                preferences.put(logLevelKey, defaultLogLevel);
            }

            if (!keyExists(dateFormatKey)) {
                preferences.put(dateFormatKey, defaultDateFormat);
            }

            if (!keyExists(lookAndFeelKey))   {
                preferences.put(lookAndFeelKey, defaultLookAndFeel);
            }

            if (!keyExists(minToTrayKey)) {
                preferences.putBoolean(minToTrayKey, false);
            }

            if (!keyExists(checkForUpdatesKey)) {
                preferences.putBoolean(checkForUpdatesKey, false);
            }

            if (!keyExists(maxPasswordAttemptsKey)) {
                preferences.putInt(maxPasswordAttemptsKey, defaultMaxPasswordAttempts);
            }

            if (!keyExists(dbxPollIntervalKey)) {
                preferences.putInt(dbxPollIntervalKey, defaultDbxPollInterval.getValue());
            }

            if (!keyExists(reopenRecordTabsKey)) {
                preferences.putBoolean(reopenRecordTabsKey, defaultReopenRecordTabs);
            }

            if (!keyExists(reopenLastRepositoryKey)) {
                preferences.putBoolean(reopenLastRepositoryKey, defaultReopenLastRepository);
            }

            if (!keyExists(clearClipboardDelayKey)) {
                preferences.putInt(clearClipboardDelayKey, defaultClipboardDelay.getValue());
            }

            if (!keyExists(lastReposFileKey)) {
                preferences.put(lastReposFileKey, defaultLastReposFile);
            }

            if (!keyExists(windowStateKey)) {
                preferences.putInt(windowStateKey, defaultWindowState);
            }

            // The literal 0 here and below equals defaultWindowPositionX and
            // defaultWindowPositionY; keep them in step.
            if (!keyExists(windowPositionXKey)) {
                preferences.putInt(windowPositionXKey, 0);
            }

            if (!keyExists(windowPositionYKey)) {
                preferences.putInt(windowPositionYKey, 0);
            }

            if (!keyExists(windowWidthKey)) {
                preferences.putInt(windowWidthKey, defaultWindowWidth);
            }

            if (!keyExists(windowHeightKey)) {
                preferences.putInt(windowHeightKey, defaultWindowHeight);
            }

            if (!keyExists(dividerKey)) {
                preferences.putInt(dividerKey, defaultDivider);
            }

            // One flush after all puts. If it throws, initialized stays false and the next call
            // writes and flushes again.
            flushPreferences();
            initialized = true;
        }
    }

    /**************************************************************************
     * Check to see whether a particular key exists in the user preferences.
     *
     * @param key Key to check
     * @return True if the key exists in the preferences, otherwise false
     * @throws BackingStoreException in case we fail to communicate with the backing store.
     */
    final boolean keyExists(String key) throws BackingStoreException {
        boolean exists = false;

        // keys() lists only this node's own keys, in no guaranteed order.
        String[] keys = preferences.keys();

        // binarySearch needs a sorted array; on an unsorted one its result is undefined. A node
        // with no keys gives -1, so the result is false.
        Arrays.sort(keys);
        int binarySearch = Arrays.binarySearch(keys, key);
        if (binarySearch >= 0) {
            exists = true;
        }
        return exists;
    }

    /**************************************************************************
     * Get String prefs from the backing store if they exist there.
     *
     * @param key key to store value with.
     * @param def default value to return if a value is not set.
     * @return value found or null if not found
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    private String getStringIfExists(String key, String def) throws BackingStoreException {
        // Returns null, not def, when the key is absent. def applies only if the key has no value
        // by the time get runs.
        String result = null;
        if (keyExists(key)) {
            result = preferences.get(key, def);
        }
        return result;
    }

    /**************************************************************************
     * Get Long prefs from the backing store if they exist there.
     *
     * @param key key to store value with.
     * @param def default value to return if a value is not set.
     * @return value found or null if not found
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    private Long getLongIfExists(String key, long def) throws BackingStoreException {
        // Null when absent, as in getStringIfExists, so an unset date reads as null and stays
        // distinct from a stored 0.
        Long result = null;
        if (keyExists(key)) {
            result =  preferences.getLong(key, def);
        }
        return result;
    }

    /**************************************************************************
     * Get the current log level.
     *
     * @return String name of the current log level
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    public final String getLogLevelName() throws BackingStoreException {
        return getStringIfExists(logLevelKey, defaultLogLevel);
    }

    /**************************************************************************
     * Get the current log level.
     *
     * @return Log4j Level of the current log level (Level.DEBUG for unknown names)
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    public final Level getLogLevel() throws BackingStoreException {
        // Stays null when no level is stored. Names match ignoring case, and any unrecognized name
        // maps to DEBUG; for example "trace" gives Level.DEBUG.
        Level result = null;

        String temp = getLogLevelName();
        if (temp != null) {
            if (temp.equalsIgnoreCase("DEBUG")) {
                result =  Level.DEBUG;
            } else if (temp.equalsIgnoreCase("INFO")) {
                result =  Level.INFO;
            } else if (temp.equalsIgnoreCase("WARN")) {
                result =  Level.WARN;
            } else if (temp.equalsIgnoreCase("ERROR")) {
                result =  Level.ERROR;
            } else if (temp.equalsIgnoreCase("FATAL")) {
                result =  Level.FATAL;
            } else {
                result =  Level.DEBUG;
            }
        }

        return result;
    }

    /**************************************************************************
     * Set the level at which the application will be logging.
     *
     * @param value preference to be saved.
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    public final void setLogLevelName(String value) throws BackingStoreException {
        preferences.put(logLevelKey, value);
        flushPreferences();
    }

    /**************************************************************************
     * Returns the DateFormat pattern the passed in date should be FORMATTED for display.
     *
     * @return Name of the current date format
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    public final String getDateFormatName() throws BackingStoreException {
        return getStringIfExists(dateFormatKey, defaultDateFormat);
    }

    /**
     * Returns the current DateFormat a PwmDateFormat.
     *
     * @return the current DateFormat as a PwmDateFormat.
     */
    public final PwmDateFormat getPwmDateFormat() {
        PwmDateFormat pwmDateFormat;
        // If the key is absent, the name is null and the PwmDateFormat constructor throws
        // NullPointerException. This catch turns that, like a BackingStoreException, into Default
        // Long.
        try {
            String dateFormatName = getDateFormatName();
            pwmDateFormat = new PwmDateFormat(dateFormatName);
        } catch (Exception e) {
            pwmDateFormat = PwmDateFormat.defaultFormat();
        }

        return pwmDateFormat;
    }

    /**
     * Returns the current date formatter.
     *
     * @return The current date formatter.  Falls back to default long formatter
     *         if the format name is invalid.
     */
    public final SimpleDateFormat getDateFormatter() {
        // Starts from Default Long so that a read failure or an absent key still returns a
        // formatter.
        PwmDateFormat pwmDateFormat = PwmDateFormat.defaultFormat();
        SimpleDateFormat result = pwmDateFormat.dateFormat;
        String temp = null;
        try {
            temp = getDateFormatName();
        } catch (BackingStoreException bse) {
            logger.warn("Error getting date format from preferences.", bse);
        }

        if (temp != null) {
            result = buildDateFormatter(temp);
        }

        return result;
    }

    /**
     * Return a SimpleDateFormatter for the String representing name of the format.
     *
     * @param dateFormatString String representation of the format.
     * @return SimplateDateFormat representation of the format, or default if the passed in string did not
     *         match any formatters.
     */
    public static SimpleDateFormat buildDateFormatter(String dateFormatString) {
        PwmDateFormat pwmDateFormat;
        // An invalid custom pattern is logged inside PwmDateFormat and does not throw, so its
        // formatter can be null; Default Long is returned then. This catch covers only exceptions
        // that escape the constructor, such as the one for a null name.
        try {
            pwmDateFormat = new PwmDateFormat(dateFormatString);
        } catch (Exception e) {
            pwmDateFormat =  PwmDateFormat.defaultFormat();
        }

        if (pwmDateFormat.dateFormat == null) {
            pwmDateFormat = PwmDateFormat.defaultFormat();
        }

        return pwmDateFormat.dateFormat;
    }

    /**************************************************************************
     * Set the pattern that the date should be FORMATTED for display.
     * <p>
     * For example "yyyy/mm/dd".
     * See java.text.SimpleDateFormat for allowable formats.
     *
     * @param value The pattern to be saved to user preferences.
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    private void setDateFormatName(String value) throws BackingStoreException {
        preferences.put(dateFormatKey, value);
        flushPreferences();
    }

    /**************************************************************************
     * Set the pattern that the date should be FORMATTED for display.
     * <p>
     * For example "yyyy/mm/dd".
     * See java.text.SimpleDateFormat for allowable formats.
     *
     * @param pwmDateFormat The pattern to be saved to user preferences.
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    public final void setDateFormat(PwmDateFormat pwmDateFormat) throws BackingStoreException {
        // Stores the format name or pattern rather than rendered text, so getPwmDateFormat
        // rebuilds the same format from it.
        preferences.put(dateFormatKey, pwmDateFormat.formatString);
        flushPreferences();
    }

    /**************************************************************************
     * Get a LookandFeelType for the current User preference.
     *
     * @return LookAndFeelType for the current Look and Feel.
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    public final LookAndFeelType getLookAndFeel() throws BackingStoreException {
        LookAndFeelType foundLnfType;

        // Expects initDefaults to have stored a value. With the key absent this is null, and
        // valueOf(null) throws NullPointerException rather than the IllegalArgumentException
        // caught below.
        String lnfString = getStringIfExists(lookAndFeelKey, defaultLookAndFeel);
        logger.debug("Getting Look and Feel for String: {}", lnfString);

        try {
            foundLnfType = LookAndFeelType.valueOf(lnfString);
        } catch (IllegalArgumentException iae) {
            logger.warn("Could not match LnfType: {} - {}", lnfString, iae.getMessage());
            // An unknown name is replaced by SYSTEM and written back, so the next read finds a
            // valid name.
            foundLnfType =  LookAndFeelType.SYSTEM;
            setLookAndFeel(foundLnfType);
        }

        return foundLnfType;
    }

    /**************************************************************************
     * Set the Look and Feel for the current User preference.
     *
     * @param value The new Look and Feel type.
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    public final void setLookAndFeel(LookAndFeelType value) throws BackingStoreException {
        logger.info("Setting Look and Feel to: {}, '{}'", value, value.name());
        preferences.put(lookAndFeelKey, value.name());
        flushPreferences();
    }

    /**
     * Get the available Look and Feel types for this operating system.
     *
     * @return An array of LookAndFeelTypes for this operating system.
     */
    static public LookAndFeelType[] getLookAndFeelTypes() {
        LookAndFeelType[] lnfTypeList;
        boolean hasNimbus = true;
        // Nimbus is offered only when its class can be loaded. The macOS lists never include
        // PLASTIC_3D or EASYNTH.
        try {
            Class.forName("javax.swing.plaf.nimbus.NimbusLookAndFeel");
        } catch (Exception ex) {
            hasNimbus = false;
            logger.warn("Could not find Nimbus Look and Feel");
        }

        if (!hasNimbus) {
            if (SystemUtils.IS_OS_MAC_OSX) {
                lnfTypeList = new LookAndFeelType[]{
                    LookAndFeelType.SYSTEM,
                    LookAndFeelType.FLAT_LAF_LIGHT,
                    LookAndFeelType.FLAT_LAF_DARK,
                    LookAndFeelType.FLAT_LAF_AUTO};
            } else {
                lnfTypeList = new LookAndFeelType[]{
                    LookAndFeelType.SYSTEM,
                    LookAndFeelType.FLAT_LAF_LIGHT,
                    LookAndFeelType.FLAT_LAF_DARK,
                    LookAndFeelType.FLAT_LAF_AUTO,
                    LookAndFeelType.PLASTIC_3D,
                    LookAndFeelType.EASYNTH};
            }
        } else {
            if (SystemUtils.IS_OS_MAC_OSX) {
                lnfTypeList = new LookAndFeelType[]{
                    LookAndFeelType.SYSTEM,
                    LookAndFeelType.FLAT_LAF_LIGHT,
                    LookAndFeelType.FLAT_LAF_DARK,
                    LookAndFeelType.FLAT_LAF_AUTO,
                    LookAndFeelType.NIMBUS};
            } else {
                lnfTypeList = new LookAndFeelType[]{
                    LookAndFeelType.SYSTEM,
                    LookAndFeelType.NIMBUS,
                    LookAndFeelType.FLAT_LAF_LIGHT,
                    LookAndFeelType.FLAT_LAF_DARK,
                    LookAndFeelType.FLAT_LAF_AUTO,
                    LookAndFeelType.PLASTIC_3D,
                    LookAndFeelType.EASYNTH};
            }
        }
        return lnfTypeList;
    }

    /**************************************************************************
     * Returns true if the application should minimize to the system tray.
     *
     * @return true if the application should minimize to the system tray.
     */
    public final boolean isMinToTray() {
        // Read without an existence check; false when unset.
        return preferences.getBoolean(minToTrayKey, false);
    }

    /**************************************************************************
     * Set whether the application should minimize to the system tray.
     *
     * @param isMinToTray boolean representing whether app should min to tray
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    public final void setMinToTray(boolean isMinToTray) throws BackingStoreException {
        preferences.putBoolean(minToTrayKey, isMinToTray);
        flushPreferences();
    }

    /**************************************************************************
     * Returns true if PwMinder should check for updates periodically
     *
     * @return true if PwMinder should check for updates
     */
    public final boolean isCheckForUpdates() {
        return preferences.getBoolean(checkForUpdatesKey, false);
    }

    /**************************************************************************
     * Set whether the application should check for updates periodically.
     *
     * @param isCheckForUpdates boolean representing whether app should check for updates.
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    public final void setCheckForUpdates(boolean isCheckForUpdates) throws BackingStoreException {
        preferences.putBoolean(checkForUpdatesKey, isCheckForUpdates);
        flushPreferences();
    }

    /**************************************************************************
     * Get the maximum number of password attempts allowed.
     *
     * @return the number of attempts.
     */
    private int readMaxPasswordAttempts() {
        return preferences.getInt(maxPasswordAttemptsKey, defaultMaxPasswordAttempts);
    }

    public final AttemptPolicy getMaxPasswordAttempts() throws BackingStoreException {
        int maxAttempts = preferences.getInt(maxPasswordAttemptsKey, defaultMaxPasswordAttempts);
        return AttemptPolicy.fromValue(maxAttempts);
    }

    /**
     * Set the maximum number of allowed attempts to enter a repository
     * password.
     * @param maxAttempts Maximum number of attempted password submissions allowed.
     */
    private void writeMaxPasswordAttempts(int maxAttempts) {
        preferences.putInt(maxPasswordAttemptsKey, maxAttempts);
    }

    /**************************************************************************
     * Set the maximum number of allowed attempts to enter a repository
     * password.
     *
     * @param maxPasswordAttempts Maximum number of attempted password submissions allowed.
     */
    public final void setMaxPasswordAttempts(AttemptPolicy maxPasswordAttempts) {
        // No flush here, unlike the other setters. The value reaches the backing store at the next
        // flushPreferences call, or whenever the Preferences implementation writes on its own.
        preferences.putInt(maxPasswordAttemptsKey, maxPasswordAttempts.getValue());
    }

    /**************************************************************************
     * Get the interval defining how often Dropbox will be polled for changes.
     *
     * @return the interval defining how often Dropbox will be polled for changes.
     */
    private int readDbxPollInterval() {
        return preferences.getInt(dbxPollIntervalKey, defaultDbxPollInterval.getValue());
    }

    public final DbxPollInterval getDbxPollInterval() {
        int pollInterval = preferences.getInt(dbxPollIntervalKey, defaultDbxPollInterval.getValue());
        return DbxPollInterval.fromValue(pollInterval);
    }

    /**
     * Set the interval defining how often Dropbox will be polled for changes.
     * @param interval Interval for checking for changes in Dropbox.
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    private void writeDbxPollInterval(int interval) throws BackingStoreException {
        preferences.putInt(dbxPollIntervalKey, interval);
        flushPreferences();
    }

    /**************************************************************************
     * Set the interval defining how often Dropbox will be polled for changes.
     *
     * @param dbxPollInterval Dropbox Poll Interval.
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    public final void setDbxPollInterval(DbxPollInterval dbxPollInterval) throws BackingStoreException {
        int interval = dbxPollInterval.getValue();
        preferences.putInt(dbxPollIntervalKey, interval);
        flushPreferences();
    }

    /**************************************************************************
     * Get whether PwMinder should reopen record tabs on opening a repository
     */
    public final boolean isReopenRecordTabs() {
        // True when unset, matching the initDefaults default.
        return preferences.getBoolean(reopenRecordTabsKey, defaultReopenRecordTabs);
    }

    /**************************************************************************
     * Set whether PwMinder should reopen record tabs on opening a repository.
     *
     * @param isReopenRecordTabs boolean representing whether PwMinder should reopen record tabs on open.
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    public final void setReopenRecordTabs(boolean isReopenRecordTabs) throws BackingStoreException {
        preferences.putBoolean(reopenRecordTabsKey, isReopenRecordTabs);
        flushPreferences();
    }

    /**************************************************************************
     * Get whether PwMinder should re-open the last repository
     */
    public final boolean isReopenLastRepository() {
        return preferences.getBoolean(reopenLastRepositoryKey, defaultReopenLastRepository);
    }

    /**************************************************************************
     * Set whether PwMinder should reopen the last repository.
     *
     * @param isReopenLastRepository boolean representing whether PwMinder should reopen the last repository.
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    public final void setReopenLastRepository(boolean isReopenLastRepository) throws BackingStoreException {
        preferences.putBoolean(reopenLastRepositoryKey, isReopenLastRepository);
        flushPreferences();
    }

    /**************************************************************************
     * Get the delay in seconds before the clipboard contents are cleared.
     *
     * @return the number of seconds the delay should be.
     */
    private int readClipboardDelay() {
        return preferences.getInt(clearClipboardDelayKey, defaultClipboardDelay.getValue());
    }

    /**
     * Get the delay in milliseconds before the clipboard contents are cleared.
     * @return the number of milliseconds the delay should be.
     */
    public final int getClipboardDelayMillis() {
        // The stored value is in seconds; for example, 30 gives 30000.
        return readClipboardDelay() * 1000;
    }

    public final ClipboardDelay getClearClipboardDelay() {
        int clearDelay = readClipboardDelay();

        return ClipboardDelay.fromValue(clearDelay);
    }

    /**
     * Set the delay in seconds before the clipboard contents are cleared.
     * @param delayValue Delay in seconds before the clipboard contents are cleared.
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    private void writeClipboardDelay(int delayValue) throws BackingStoreException {
        preferences.putInt(clearClipboardDelayKey, delayValue);
        flushPreferences();
    }

    /**
     * Set the delay before the clipboard contents are cleared.
     *
     * @param clearClipboardDelay Delay before the clipboard contents are cleared.
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    public final void setClearClipboardDelay(ClipboardDelay clearClipboardDelay) throws BackingStoreException {
        int delayValue = clearClipboardDelay.getValue();
        preferences.putInt(clearClipboardDelayKey, delayValue);
        flushPreferences();
    }
    /**
     * Get the name of the last file saved or loaded.
     *
     * @return filename of the last file saved or loaded.
     * @throws BackingStoreException
     *          In case we fail to communicate with the backing store.
     */
    private String readLastReposFileName() throws BackingStoreException {
        return getStringIfExists(lastReposFileKey, defaultLastReposFile);
    }

    public final File getLastReposFile() throws BackingStoreException {
        File result = null;

        String reposFileString = getStringIfExists(lastReposFileKey, defaultLastReposFile);
        // An empty string is the initDefaults default and, like an absent key, means there is no
        // last file, so null is returned.
        if (reposFileString != null && !reposFileString.equals("")) {
            result = new File(reposFileString);
        }
        return result;
    }

    /**
     * Set name of the last file saved or loaded.
     * @param value name of file which was saved or loaded.
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    private void writeLastReposFileName(String value) throws BackingStoreException {
        preferences.put(lastReposFileKey, value);
        flushPreferences();
    }

    /**
     * Set name of the last file saved or loaded.
     *
     * @param value name of file which was saved or loaded.
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    public final void setLastReposFile(File value) throws BackingStoreException {
        // The absolute path is stored so the file does not depend on the working directory of a
        // later run.
        String reposFileString = value.getAbsolutePath();

        preferences.put(lastReposFileKey, reposFileString);
        flushPreferences();
    }

    /******************************************************************************************
     * Get the registration key in long format.
     *
     * @return the long timestamp matching the previously stored key.
     */
    private Long readRegistrationKey() throws BackingStoreException, PwMinderException {
        // Null when the key is absent. The stored text is hex, as writeRegistrationKey writes it.
        String timestampString = getStringIfExists(registrationKeyName, defaultRegistrationKey);
        Long timestampLong = null;
        if (timestampString != null) {
            try {
                // Radix 16 accepts upper or lower case; for example, "FF" gives 255.
                timestampLong = Long.parseLong(timestampString, 16);
            } catch (NumberFormatException nfe) {
                throw new PwMinderException("Error parsing key in backing store.", nfe);
            }
        }

        return timestampLong;
    }

    /**
     * Set the registration time stamp as a key.
     *
     * @param value the long timestamp to convert to a key, and write to the backing store.
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    private void writeRegistrationKey(long value) throws BackingStoreException {
        // For example, 255 is stored as "FF". Negative values become 16 unsigned hex digits (-1
        // gives "FFFFFFFFFFFFFFFF"), which parseLong with radix 16 rejects as out of range, so
        // only non-negative values read back.
        String keyValue = Long.toHexString(value).toUpperCase();

        preferences.put(registrationKeyName, keyValue);
        flushPreferences();
    }

    public final String getUsername() throws BackingStoreException {
        return getStringIfExists(usernameKey, defaultUsername);
    }

    /**
     * Set the username as entered during registration.
     *
     * @param value username.
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    public final void setUsername(String value) throws BackingStoreException {
        preferences.put(usernameKey, value);
        flushPreferences();
    }

    /**
     * Get the email address entered during registration as a String value.
     *
     * @return email address entered during registration.
     */
    private String readEmail() throws BackingStoreException {
        return getStringIfExists(emailKey, defaultEmail);
    }

    /**
     * Set the email address as entered during registration.
     *
     * @param value email address.
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    private void writeEmail(String value) throws BackingStoreException {
        preferences.put(emailKey, value);
        flushPreferences();
    }
    /**
     * Get the timestamp from date when the user registered as a long value.
     *
     * @return date user registered as a timestamp.
     */
    private Long readRegDate() throws BackingStoreException {
        return getLongIfExists(regDateKey, defaultRegDate);
    }
    /**
     * Set the date timestamp as entered during registration.
     *
     * @param value date entered.
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    private void writeRegDate(long value) throws BackingStoreException {
        preferences.putLong(regDateKey, value);
        flushPreferences();
    }

    /**
     * Get the registration code entered during registration as a String value.
     *
     * @return Registration Code entered during registration.
     */
    private String readRegCode() throws BackingStoreException {
        return getStringIfExists(regCodeKey, defaultRegCode);
    }

    /**
     * Set the registration code as entered during registration.
     *
     * @param value Registration code.
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     */
    private void writeRegCode(String value) throws BackingStoreException {
        preferences.put(regCodeKey, value);
        flushPreferences();
    }

    public final String getDbAccessToken() throws BackingStoreException {
        // Each method that encrypts or decrypts gets a fresh array from getFirstSecret and passes
        // it to wipeChars when done.
        char[] accessTokenPassword = DesktopUtils.getFirstSecret();

        String result = getStringIfExists(dbAccessTokenKey, defaultAccessToken);
        String token = "";
        try {
            // Any decryption failure is logged, and an empty token is returned instead.
            token = decryptStored(result, accessTokenPassword);
        } catch (Exception e) {
            logger.warn("Error while decrypting Dropbox Access Token.", e);
        }

        DesktopUtils.wipeChars(accessTokenPassword);
        return token;
    }

    /**
     * Set the Dropbox access token, stored encrypted.
     *
     * @param dbxAccessToken Dropbox access token
     */
    private void setDbAccessToken(String dbxAccessToken) throws BackingStoreException {
        AES256TextEncryptor encryptor = new AES256TextEncryptor();
        char[] accessTokenPassword = DesktopUtils.getFirstSecret();
        encryptor.setPasswordCharArray(accessTokenPassword);

        preferences.put(dbAccessTokenKey, encryptor.encrypt(dbxAccessToken));
        flushPreferences();

        DesktopUtils.wipeChars(accessTokenPassword);
    }

    /**
     * Get the DbxCredential for the current Dropbox access.
     *
     * @return The Dropbox credential for the current DropBox access
     * @throws BackingStoreException if there is an error reading from the backing store.
     */
    public final DbxCredential getDbxCredential() throws BackingStoreException {
        char[] accessTokenPassword = DesktopUtils.getFirstSecret();

        String value = getStringIfExists(dbxCredentialKey, defaultDbxCredential);

        // Decrypt the stored json string and parse it back into the credential object
        DbxCredential credential = null;
        // An absent or blank value gives a null credential without decrypting.
        if (value != null && !value.isBlank()) {
            // This is outside the try, where only JSON parse errors are caught, so a failure in
            // decrypt propagates to the caller.
            String dbxCredentialString = decryptStored(value, accessTokenPassword);
            logger.debug("Decrypted dbxCredential String.");

            try {
                DesktopUtils.wipeChars(accessTokenPassword);
                credential = DbxCredential.Reader.readFully(dbxCredentialString);
            } catch (JsonReadException jsonReadException) {
                logger.warn("Error creating DbxCredential", jsonReadException);
            }
        }
        return credential;
    }

    /**
     * Set the DbxCredential for the current Dropbox access.
     *
     * @param dbxCredential DbxCredential for the current dropbox access.
     * @throws BackingStoreException If an error occurs saving the credential to the backing store.
     */
    public final void setDbxCredential(DbxCredential dbxCredential) throws BackingStoreException {
        AES256TextEncryptor encryptor = new AES256TextEncryptor();
        char[] accessTokenPassword = DesktopUtils.getFirstSecret();
        encryptor.setPasswordCharArray(accessTokenPassword);

        // Relies on toString producing the JSON that DbxCredential.Reader.readFully parses back in
        // getDbxCredential.
        preferences.put(dbxCredentialKey, encryptor.encrypt(dbxCredential.toString()));
        flushPreferences();

        DesktopUtils.wipeChars(accessTokenPassword);
    }

    /**
     * Decrypt a stored Dropbox value. Values are written with AES-256; one that an earlier version
     * wrote with BasicTextEncryptor (MD5 and DES) is still read.
     *
     * @param value    the stored, encrypted value
     * @param password the password it was encrypted with
     * @return the decrypted value
     */
    private static String decryptStored(String value, char[] password) {
        AES256TextEncryptor encryptor = new AES256TextEncryptor();
        encryptor.setPasswordCharArray(password);
        try {
            return encryptor.decrypt(value);
        } catch (EncryptionOperationNotPossibleException e) {
            BasicTextEncryptor bte = new BasicTextEncryptor();
            bte.setPasswordCharArray(password);
            return bte.decrypt(value);
        }
    }

    /**
     * Get the window state for the top application window.
     *
     * @return Integer value of the window state.
     */
    public final int getWindowState() {
        int windowState = defaultWindowState;
        try {
            // A missing key or a store error both leave MAXIMIZED_BOTH and only log a warning.
            if (keyExists(windowStateKey)) {
                windowState = preferences.getInt(windowStateKey, defaultWindowState);
            } else {
                logger.warn("Key: {}, could not be found", windowStateKey);
            }
        } catch (BackingStoreException bse) {
            logger.warn("Key: {}, could not be found", windowStateKey);
        }

        return windowState;
    }

    /**
     * Set the window state for the top application window.
     *
     * @param windowState Value for the window state.
     * @throws BackingStoreException If an error occurs saving the window state to the backing store.
     */
    public final void setWindowState(int windowState) throws BackingStoreException {
        preferences.putInt(windowStateKey, windowState);
        flushPreferences();
    }

    /**************************************************************************
     * Get the default bounds for the application window.
     *
     * @return the default bounds for the top application window.
     */
    public static Rectangle getDefaultWindowBounds() {
        return new Rectangle(0,0,defaultWindowWidth, defaultWindowHeight);
    }

    /**************************************************************************
     * Get the bounds for the top application window.
     *
     * @return the bounds for the top application window.
     */
    public final Rectangle getWindowBounds() {
        int x = 0, y = 0, width = defaultWindowWidth, height = defaultWindowHeight;

        // Each field falls back on its own. For example, if only the width key is missing, the
        // result is (x, y, 1024, stored height).
        try {
            if (keyExists(windowPositionXKey)) {
                x = preferences.getInt(windowPositionXKey, 0);
            } else {
                logger.warn("Key: {}, could not be found", windowPositionXKey);
            }
        } catch (BackingStoreException bse) {
            logger.warn("Key: {}, could not be found", windowPositionXKey, bse);
        }

        try {
            if (keyExists(windowPositionYKey)) {
                y = preferences.getInt(windowPositionYKey, 0);
            } else {
                logger.warn("Key: {}, could not be found", windowPositionYKey);
            }
        } catch (BackingStoreException bse) {
            logger.warn("Key: {}, could not be found", windowPositionYKey, bse);
        }

        try {
            if (keyExists(windowWidthKey)) {
                width = preferences.getInt(windowWidthKey, defaultWindowWidth);
            } else {
                logger.warn(String.format("Key: %s, could not be found", windowWidthKey));
            }
        } catch (BackingStoreException bse) {
            logger.warn("Key: {}, could not be found", windowWidthKey, bse);
        }

        try {
            if (keyExists(windowHeightKey)) {
                height = preferences.getInt(windowHeightKey, defaultWindowHeight);
            } else {
                logger.warn(String.format("Key: %s, could not be found", windowHeightKey));
            }
        } catch (BackingStoreException bse) {
            logger.warn("Key: {}, could not be found", windowHeightKey, bse);
        }

        return new Rectangle(x, y, width, height);
    }

    /**************************************************************************
     * Set the bounds for the top application window.
     *
     * @param bounds the bounds for the top application window.
     *
     * @throws BackingStoreException If an error occurs saving the bounds to the backing store.
     */
    public final void setWindowBounds(Rectangle bounds) throws BackingStoreException {
        // Four puts share one flush at the end.
        preferences.putInt(windowPositionXKey, bounds.x);
        preferences.putInt(windowPositionYKey, bounds.y);
        preferences.putInt(windowWidthKey, bounds.width);
        preferences.putInt(windowHeightKey, bounds.height);
        flushPreferences();
    }

    /**************************************************************************
     * Get the divider location.
     *
     * @return Integer value of the main divider.
     */
    public final int getDividerLocation() {
        return preferences.getInt(dividerKey, defaultDivider);
    }

    /**
     * Set the divider location.
     *
     * @param dividerLocation Divider location
     * @throws BackingStoreException If an error occurs saving the divider location to the backing store.
     */
    public final void setDividerLocation(int dividerLocation) throws BackingStoreException {
        preferences.putInt(dividerKey, dividerLocation);
        flushPreferences();
    }

    /**
     * Export the user preference tree/subtree to a string.
     *
     * @return String representation of the user preference tree/subtree.
     * @throws IOException             In case we fail to communicate with the backing store.
     * @throws BackingStoreException In case we fail to communicate with the backing store.
     * @see Preferences#exportSubtree(java.io.OutputStream)
     */
    private String exportPreferences() throws IOException, BackingStoreException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes this node and its children as the XML document that Preferences defines.
        preferences.exportSubtree(out);
        return out.toString();
    }

    /**
     * Flush the preferences to the backing store.
     *
     * @throws BackingStoreException if unable to communicate with the underlying backing store
     */
    public final void flushPreferences() throws BackingStoreException {
        // flush writes pending changes. sync then makes later reads reflect anything other
        // processes committed to the store.
        preferences.flush();
        preferences.sync();
    }
}
