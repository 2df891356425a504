package ca.solleria.pwMinder;

import ca.solleria.pwMinder.category.ClipboardClearDelay;
import ca.solleria.pwMinder.category.DbxPollInterval;
import ca.solleria.pwMinder.category.MaxPasswordAttempts;

import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;

import java.awt.Frame;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;
import org.jasypt.util.text.AES256TextEncryptor;
import org.jasypt.util.text.BasicTextEncryptor;

/**
 * Interface to application preferences. Only one instance should be created
 * for the lifetime of the application or user session.
 */
public class AppPreferences {

    /** Application wide logger. */
    private static Logger LOG = LogManager.getLogger(AppPreferences.class);
    /** Singleton instance. */
    private static AppPreferences instance = null;
    /** Node name under the root. */
    private static String PREFS_NODE_PATH = "ca/solleria/pwminder/3.0";

    /**
     * Constant representing each of the logging levels.
     */
    public static final String[] LOG_LEVELS = {Level.INFO.toString(),
                                               Level.WARN.toString(),
                                               Level.ERROR.toString(),
                                               Level.FATAL.toString()};

    /** Log level preference key name. */
    static String LOG_LEVEL_KEY = "log_level";
    /** Default log level. */
    static String DEFAULT_LOG_LEVEL = Level.ERROR.toString();

    /** Date format preference key name. */
    static String DATE_FORMAT_KEY = "date_format";
    /** Default date format name. */
    static String DEFAULT_DATE_FORMAT = "Default Long";

    /** Look and Feel preference key name. */
    static String LOOK_N_FEEL_KEY = "look_n_feel";
    /** Default Look and Feel name. */
    public static String DEFAULT_LOOK_N_FEEL = LookAndFeelType.SYSTEM.name();

    static String MINIMIZE_TO_TRAY_KEY = "min_to_tray";
    
    private static boolean nimbusChecked = false;
    
    static String CHECK_UPDATES_KEY = "check_for_updates";
    
    private static boolean reservedFlag = false;

    static String MAX_PASSWORD_ATTEMPTS_KEY = "max_password_attempts";
    static int DEFAULT_MAX_PASSWORD_ATTEMPTS = MaxPasswordAttempts.THREE.getAttempts();

    private static String DROPBOX_POLL_TIME_KEY = "dropbox_poll_interval";
    public static DbxPollInterval DEFAULT_DROPBOX_POLL_INTERVAL = DbxPollInterval.FIVE_MINUTES;

    private static String REOPEN_RECORD_TABS_KEY = "reopen_record_tabs";
    static boolean DEFAULT_REOPEN_RECORD_TABS = true;

    private static String REOPEN_LAST_REPOSITORY_KEY = "reopen_last_repository";
    static boolean DEFAULT_REOPEN_LAST_REPOSITORY = true;

    /** Key name for the Clipboard Clear Delay. */
    static String CLIPBOARD_CLEAR_DELAY_KEY = "clear_clipboard_delay";
    /** Default Clipboard Delay. */
    static ClipboardClearDelay DEFAULT_CLIPBOARD_DELAY = ClipboardClearDelay.TEN_SECONDS;

    /**
     * The following preferences keys and defaults are for the registration data.
     */
    private static String KEY_TIMESTAMP_KEY = "key";
    private static String KEY_PREFIX = "PWM-0X-";
    private static String DEFAULT_KEY = KEY_PREFIX + System.currentTimeMillis();

    private static String USERNAME_KEY = "username";
    private static String DEFAULT_USERNAME = "N/A";

    private static String EMAIL_KEY = "email";
    private static String DEFAULT_EMAIL = "";

    private static String REG_DATE_KEY = "reg_date";
    private static long DEFAULT_REG_DATE = 0L;

    private static String REG_CODE_KEY = "reg_code";
    private static String DEFAULT_REG_CODE = "";

    /** Dropbox access token storage key. */
    private static String DROPBOX_ACCESS_TOKEN_KEY = "db_access_token";
    /** Default Dropbox access token. */
    private static String DEFAULT_ACCESS_TOKEN = "";

    /** Dropbox credential storage key. */
    private static String DROPBOX_CREDENTIAL_KEY = "dbx_credential";
    /** Default Dbx Credential. */
    private static String DEFAULT_CREDENTIAL = "";

    /** Last repos file preference key. */
    static String LAST_REPOSITORY_FILE_KEY = "last_repos_file";
    /** Default last repository file name. */
    static String DEFAULT_LAST_REPOSITORY_FILE = "";

    /** Window maximization preference key name. */
    static String WINDOW_STATE_KEY = "window_state";
    /** Default Frame state, is MAXIMIZED_BOTH. */
    public static int DEFAULT_WINDOW_STATE = Frame.MAXIMIZED_BOTH;

    /** Main window bounds X Position preferences key. */
    static String WINDOW_POSITION_X_KEY = "window_position_x";
    /** Default Window Position, X Pos. */
    public static int DEFAULT_WINDOW_X = 0;

    /** Main window bounds Y position preferences key. */
    static String WINDOW_POSITION_Y_KEY = "window_position_y";
    /** Default Window Position, Y Pos. */
    public static int DEFAULT_WINDOW_Y = 0;

    /** Main window width preferences key. */
    static String WINDOW_WIDTH_KEY = "window_width";
    /** Default Window Width. */
    public static int DEFAULT_WINDOW_WIDTH = 1024;

    private static int reservedIntA = 0;

    /** Main window height preferences key. */
    static String WINDOW_HEIGHT_KEY = "window_height";
    /** Default Window Height. */
    public static int DEFAULT_WINDOW_HEIGHT = 768;

    private static int reservedIntB = 0;

    /** Divider location preferences key. */
    static String DIVIDER_KEY = "divider";
    /** Default Divider Location. */
    public static int DEFAULT_DIVIDER = -1;

    /** User preferences. */
    Preferences prefs;

    /** Flag to track initialization. True when defaults have been initialized. */
    boolean defaultsInitialized = false;

    /**
     * Class constructor.
     */
    AppPreferences() {
        prefs = Preferences.userRoot().node(PREFS_NODE_PATH);
    }

    /**
     * Getter for singleton instance.
     * @return AppPreferences instance.
     */
    public static AppPreferences getInstance() {
        
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }
    
    /** 
     * Initializes the key-value prefs with default values if not yet initialized.
     * @throws BackingStoreException thrown if there is an error writing to the
     * backing store.
     */
    public final void initDefaults() throws BackingStoreException {
        
        if (defaultsInitialized == true) {
            return;
        }
        
        if (! keyExists(LOG_LEVEL_KEY)) {
            prefs.put(LOG_LEVEL_KEY, DEFAULT_LOG_LEVEL);
        }

        if (! keyExists(DATE_FORMAT_KEY)) {
            prefs.put(DATE_FORMAT_KEY, DEFAULT_DATE_FORMAT);
        }

        if (! keyExists(LOOK_N_FEEL_KEY)) {
            prefs.put(LOOK_N_FEEL_KEY, DEFAULT_LOOK_N_FEEL);
        }

        if (! keyExists(MINIMIZE_TO_TRAY_KEY)) {
            prefs.putBoolean(MINIMIZE_TO_TRAY_KEY, false);
        }

        if (! keyExists(CHECK_UPDATES_KEY)) {
            prefs.putBoolean(CHECK_UPDATES_KEY, false);
        }

        if (! keyExists(MAX_PASSWORD_ATTEMPTS_KEY)) {
            prefs.putInt(MAX_PASSWORD_ATTEMPTS_KEY, DEFAULT_MAX_PASSWORD_ATTEMPTS);
        }

        if (! keyExists(DROPBOX_POLL_TIME_KEY)) {
            prefs.putInt(DROPBOX_POLL_TIME_KEY, DEFAULT_DROPBOX_POLL_INTERVAL.getMinutes());
        }

        if (! keyExists(REOPEN_RECORD_TABS_KEY)) {
            prefs.putBoolean(REOPEN_RECORD_TABS_KEY, DEFAULT_REOPEN_RECORD_TABS);
        }

        if (! keyExists(REOPEN_LAST_REPOSITORY_KEY)) {
            prefs.putBoolean(REOPEN_LAST_REPOSITORY_KEY, DEFAULT_REOPEN_LAST_REPOSITORY);
        }

        if (! keyExists(CLIPBOARD_CLEAR_DELAY_KEY)) {
            prefs.putInt(CLIPBOARD_CLEAR_DELAY_KEY, DEFAULT_CLIPBOARD_DELAY.getSeconds());
        }

        if (! keyExists(LAST_REPOSITORY_FILE_KEY)) {
            prefs.put(LAST_REPOSITORY_FILE_KEY, DEFAULT_LAST_REPOSITORY_FILE);
        }

        if (! keyExists(WINDOW_STATE_KEY)) {
            prefs.putInt(WINDOW_STATE_KEY, DEFAULT_WINDOW_STATE);
        }

        if (! keyExists(WINDOW_POSITION_X_KEY)) {
            prefs.putInt(WINDOW_POSITION_X_KEY, 0);
        }

        if (! keyExists(WINDOW_POSITION_Y_KEY)) {
            prefs.putInt(WINDOW_POSITION_Y_KEY, 0);
        }

        if (! keyExists(WINDOW_WIDTH_KEY)) {
            prefs.putInt(WINDOW_WIDTH_KEY, DEFAULT_WINDOW_WIDTH);
        }

        if (! keyExists(WINDOW_HEIGHT_KEY)) {
            prefs.putInt(WINDOW_HEIGHT_KEY, DEFAULT_WINDOW_HEIGHT);
        }

        if (! keyExists(DIVIDER_KEY)) {
            prefs.putInt(DIVIDER_KEY, DEFAULT_DIVIDER);
        }

        flush();
        defaultsInitialized = true;
    }

    /**
     * Utility method to check for the existence of a given key. The Preference.get/p
     * methods will create the key if it doesn't exist, to avoid this the keys array
     * is queried for each request for a specific key.
     * @param key key name to check for the existence of.
     * @return true if the key exists, false otherwise.
     * @throws BackingStoreException thrown if extracting the preference keys fails.
     */
    final boolean keyExists(final String key) throws BackingStoreException {
        boolean keyExists = false;

        String[] keys = prefs.keys();
        Arrays.sort(keys);
        final int i = Arrays.binarySearch(keys, key);

        if (i >= 0) {
            keyExists = true;
        }

        return keyExists;
    }

    /**
     * Gets the value of the given key, returns null if the key doesn't exist.
     * @param key request key name.
     * @param def default value if no match found.
     * @return value of the preference.
     * @throws BackingStoreException thrown if there are errors reading from the store.
     */
    private String getString(final String key, final String def) throws BackingStoreException {

        String v = null;

        if (keyExists(key)) {
            v = prefs.get(key, def);
        }

        return v;
    }

    /**
     * Gets the value of the given key, returns null if not found.
     * @param key key name.
     * @param def default value if no match found.
     * @return value of the preference.
     * @throws BackingStoreException thrown if there are errors reading from the store.
     */
    private Long getLong(final String key, final long def) throws BackingStoreException {

        Long v = null;

        if (keyExists(key)) {
            v = prefs.getLong(key, def);
        }

        return v;
    }

    /**
     * Convenience method to return the log level as a String.
     * @return String log level name.
     * @throws BackingStoreException thrown if there is an error reading from the backing store.
     */
    public final String getLogLevelName() throws BackingStoreException {
        return getString(LOG_LEVEL_KEY, DEFAULT_LOG_LEVEL);
    }

    /**
     * Convenience method to return the log level as an actual Level object.
     * @return Level with current log level.
     * @throws BackingStoreException thrown if there is an error reading from the backing store.
     */
    public final Level getLogLevel() throws BackingStoreException {

        String logLevelName = getLogLevelName();
        Level level = null;

        if (logLevelName == null) {
            return null;
        }

        if (logLevelName.equalsIgnoreCase("DEBUG")) {
            level = Level.DEBUG;
        } else if (logLevelName.equalsIgnoreCase("INFO")) {
            level = Level.INFO;
        } else if (logLevelName.equalsIgnoreCase("WARN")) {
            level = Level.WARN;
        } else if (logLevelName.equalsIgnoreCase("ERROR")) {
            level = Level.ERROR;
        } else if (logLevelName.equalsIgnoreCase("FATAL")) {
            level = Level.FATAL;
        } else {
            level = Level.DEBUG;
        }

        return level;
    }

    /**
     * Stores the given log level in the backing store.
     * @param value Log level name.
     * @throws BackingStoreException thrown if there is an error writing the value to the backing store.
     */
    public final void setLogLevelName(final String value) throws BackingStoreException {
        prefs.put(LOG_LEVEL_KEY, value);
        flush();
    }

    /**
     * Gets date format preference from the backing store. Returns null if not set.
     * @return String date format name.
     * @throws BackingStoreException thrown if there is an error reading from the backing store.
     */
    public final String getDateFormatString() throws BackingStoreException {
        return getString(DATE_FORMAT_KEY, DEFAULT_DATE_FORMAT);
    }

    /**
     * Gets the current date format.
     * @return the current DateFormat.
     */
    public final DateFormatOption getDateFormat() {
        DateFormatOption dateFormat;
        final String dateFormatName;

        try {
            dateFormatName = getDateFormatString();
            dateFormat = new DateFormatOption(dateFormatName);
        } catch (Exception e) {
            dateFormat = DateFormatOption.createDefaultLong();
        }

        return dateFormat;
    }

    /**
     * Reads in String format from preferences and returns a SimpleDateFormat instance.
     * @return SimpleDateFormat instance configured as defined within the application
     * preferences store.
     */
    public final SimpleDateFormat getSimpleDateFormat() {
        SimpleDateFormat sdf = DateFormatOption.createDefaultLong().dateFormat;

        String dateFormat = null;

        try {
            dateFormat = getDateFormatString();
        } catch (BackingStoreException bse) {
            LOG.warn("Error getting date format from preferences.", bse);
        }

        if (dateFormat != null) {
            sdf = createDateFormat(dateFormat);
        }

        return sdf;
    }

    /**
     * Creates the SimpleDateFormat for the given dateFormat string.
     * @param dateFormatName the name of the dateFormat to instantiate.
     * @return instance of SimpleDateFormat, or default long format, if dateFormatName is not valid.
     */
    public static SimpleDateFormat createDateFormat(final String dateFormatName) {

        DateFormatOption dateFormat;

        try {
            dateFormat = new DateFormatOption(dateFormatName);
        } catch (Exception e) {
            dateFormat = DateFormatOption.createDefaultLong();
        }

        return dateFormat.dateFormat;
    }

    /**
     * Stores the value of the date format in the backing store.
     * @param value Date format value.
     * @throws BackingStoreException thrown if an error occurs interacting with the store.
     */
    private void setDateFormatString(final String value) throws BackingStoreException {
        prefs.put(DATE_FORMAT_KEY, value);
        flush();
    }

    /**
     * Sets the DateFormat.
     * @param dateFormat instance of the new DateFormat object.
     * @throws BackingStoreException thrown if storing the new DateFormat fails.
     */
    public final void setDateFormat(final DateFormatOption dateFormat) throws BackingStoreException {
        prefs.put(DATE_FORMAT_KEY, dateFormat.dateFormatName);
        flush();
    }

    /**
     * Returns the type of Look and Feel that has been configured. Will get the System Look and
     * Feel if the stored value doesn't match a known type.
     * @return LookAndFeelType of the configured Look and Feel.
     * @throws BackingStoreException thrown if there is an issue reading the preferences value.
     */
    public final LookAndFeelType getLookAndFeel() throws BackingStoreException {

        final String value = getString(LOOK_N_FEEL_KEY, DEFAULT_LOOK_N_FEEL);
        final LookAndFeelType lnfType;

        try {
            lnfType = LookAndFeelType.valueOf(value);
        } catch (IllegalArgumentException iae) {
            LOG.warn("Could not match LnfType: {} - {}", value, iae.getMessage());
            setLookAndFeel(LookAndFeelType.SYSTEM);
            return LookAndFeelType.SYSTEM;
        }

        return lnfType;
    }

    /**
     * Sets the configured LookAndFeelType.
     * @param value LookAndFeel type value.
     * @throws BackingStoreException thrown with backing store interaction fails.
     */
    public final void setLookAndFeel(final LookAndFeelType value) throws BackingStoreException {
        prefs.put(LOOK_N_FEEL_KEY, value.name());
        flush();
    }
    
    public static LookAndFeelType[] getAvailableLookAndFeels() {
        
        LookAndFeelType[] lnfTypeList;
        
        try {
            Class.forName("javax.swing.plaf.nimbus.NimbusLookAndFeel");
            
            if (SystemUtils.IS_OS_MAC_OSX) {
                // Quaqua is only offered on Mac OS X.
                if (AppearanceChecker.isDarkAppearance()) {
                    lnfTypeList = new LookAndFeelType[] {
                            LookAndFeelType.SYSTEM,
                            LookAndFeelType.FLAT_LAF_LIGHT,
                            LookAndFeelType.FLAT_LAF_DARK,
                            LookAndFeelType.NIMBUS
                    };
                }
                else {
                    lnfTypeList = new LookAndFeelType[] {
                            LookAndFeelType.SYSTEM,
                            LookAndFeelType.FLAT_LAF_LIGHT,
                            LookAndFeelType.FLAT_LAF_DARK,
                            LookAndFeelType.QUAQUA,
                            LookAndFeelType.NIMBUS
                    };
                }
            }
            else {
                lnfTypeList = new LookAndFeelType[] {
                    LookAndFeelType.SYSTEM,
                    LookAndFeelType.NIMBUS,
                    LookAndFeelType.FLAT_LAF_LIGHT,
                    LookAndFeelType.FLAT_LAF_DARK,
                    LookAndFeelType.PLASTIC_3D,
                    LookAndFeelType.EASYNTH
                };
            }
        } catch (Exception ancfe) {
            LOG.warn("Could not find Nimbus Look and Feel");
            
            if (SystemUtils.IS_OS_MAC_OSX) {
                lnfTypeList = new LookAndFeelType[] {
                        LookAndFeelType.SYSTEM,
                        LookAndFeelType.QUAQUA
                    };
            }
            else {
                lnfTypeList = new LookAndFeelType[] {
                        LookAndFeelType.SYSTEM,
                        LookAndFeelType.PLASTIC_3D,
                        LookAndFeelType.EASYNTH
                    };
            }
        }

        return lnfTypeList;
    }
    
    /**
     * Returns true if the minimize to tray option has been enabled.
     * @return true if minimize to tray is enabled.
     */
    public final boolean isMinimizeToTray() {
        return prefs.getBoolean(MINIMIZE_TO_TRAY_KEY, false);
    }

    /**
     * Sets the enabled status of minimize to tray.
     * @param isMinToTray if true, minimize to tray is enabled.
     * @throws BackingStoreException thrown if storing the flag fails.
     */
    public final void setMinimizeToTray(final boolean isMinToTray) throws BackingStoreException {
        prefs.putBoolean(MINIMIZE_TO_TRAY_KEY, isMinToTray);
        flush();
    }
    
    /**
     * Returns true if application update checks are enabled.
     * @return boolean return true if update checks are enabled, false otherwise.
     */
    public final boolean isCheckForUpdates() {
        return prefs.getBoolean(CHECK_UPDATES_KEY, false);
    }
    
    /**
     * Sets or clears application update checks.
     * @param isCheckForUpdates true to enable, false to disable.
     * @throws BackingStoreException thrown if storing the flag fails.
     */
    public final void setCheckForUpdates(final boolean isCheckForUpdates) throws BackingStoreException {
        prefs.putBoolean(CHECK_UPDATES_KEY, isCheckForUpdates);
        flush();
    }
    
    /**
     * Gets the Maximum Password entry attempts allowed.
     * @return int value representing the number of attempts.
     */
    private int getMaxPasswordAttemptsInt() {
        return prefs.getInt(MAX_PASSWORD_ATTEMPTS_KEY, DEFAULT_MAX_PASSWORD_ATTEMPTS);
    }
 
    /**
     * Gets the Maximum Password entry attempts allowed.
     * @return MaxPasswordAttempts instance.
     * @throws BackingStoreException thrown if there is an error reading from the backing store.
     */
    public final MaxPasswordAttempts getMaxPasswordAttempts() throws BackingStoreException {
        return MaxPasswordAttempts.fromAttempts(getMaxPasswordAttemptsInt());
    }
    
    /**
     * Sets the maximum allowed password entry attempts.
     * @param maxAttempts number of attempts to allow.
     */
    private void setMaxPasswordAttemptsInt(final int maxAttempts) {
        prefs.putInt(MAX_PASSWORD_ATTEMPTS_KEY, maxAttempts);
    }
  
    /**
     * Sets the maximum allowed password entry attempts.
     * @param maxPasswordAttempts number of attempts to allow.
     */
    public final void setMaxPasswordAttempts(final MaxPasswordAttempts maxPasswordAttempts) {
        prefs.putInt(MAX_PASSWORD_ATTEMPTS_KEY, maxPasswordAttempts.getAttempts());
    }

    /**
     * Returns the number of minutes between Dropbox polling requests.
     * @return int of minutes.
     */
    private int getDropboxPollIntervalInt() {
        return prefs.getInt(DROPBOX_POLL_TIME_KEY, DEFAULT_DROPBOX_POLL_INTERVAL.getMinutes());
    }

    /**
     * Returns the configured interval between Dropbox polling requests.
     * @return configured DbxPollIntervalValue.
     */
    public final DbxPollInterval getDropboxPollInterval() {
        return DbxPollInterval.fromMinutes(getDropboxPollIntervalInt());
    }

    /**
     * Setter for the interval in minutes between Dropbox polling requests.
     * @param interval minutes to wait before making next Dropbox request for changes.
     * @throws BackingStoreException thrown if there is an error storing the value to the backing store.
     */
    private void setDropboxPollIntervalInt(final int interval) throws BackingStoreException {
        prefs.putInt(DROPBOX_POLL_TIME_KEY, interval);
        flush();
    }

    /**
     * Setter for the interval in minutes between Dropbox polling requests.
     * @param dbxPollInterval minutes to wait before making next Dropbox request for changes.
     * @throws BackingStoreException thrown if there is an error storing the value to the backing store.
     */
    public final void setDropboxPollInterval(final DbxPollInterval dbxPollInterval) throws BackingStoreException {
        setDropboxPollIntervalInt(dbxPollInterval.getMinutes());
    }

    /**
     * Returns true if open record tabs should be reopened when the program starts.
     * @return true if tabs should be reopened, false otherwise.
     */
    public final boolean isReopenRecordTabs() {
        return prefs.getBoolean(REOPEN_RECORD_TABS_KEY, DEFAULT_REOPEN_RECORD_TABS);
    }

    /**
     * Sets the record tab reopen feature.
     * @param value true if tabs should be reopened, false otherwise.
     * @throws BackingStoreException thrown if there is an error writing to the backing store.
     */
    public final void setReopenRecordTabs(final boolean value) throws BackingStoreException {
        prefs.putBoolean(REOPEN_RECORD_TABS_KEY, value);
        flush();
    }

    /**
     * Returns true if the last opened repository should be reopened when the program starts.
     * @return true if the last opened repository should be reopened, false otherwise.
     */
    public final boolean isReopenLastRepository() {
        return prefs.getBoolean(REOPEN_LAST_REPOSITORY_KEY, DEFAULT_REOPEN_LAST_REPOSITORY);
    }

    /**
     * Sets the last opened repository reopen feature.
     * @param value true if the last opened repository should be reopened, false otherwise.
     * @throws BackingStoreException thrown if there is an error writing to the backing store.
     */
    public final void setReopenLastRepository(final boolean value) throws BackingStoreException {
        prefs.putBoolean(REOPEN_LAST_REPOSITORY_KEY, value);
        flush();
    }

    /**
     * Returns the Clipboard Clear Delay, in seconds.
     * @return Clipboard Clear Delay, in seconds.
     */
    private int getClearClipboardDelayInt() {
        return prefs.getInt(CLIPBOARD_CLEAR_DELAY_KEY, AppPreferences.DEFAULT_CLIPBOARD_DELAY.getSeconds());
    }

    /**
     * Returns the Clipboard Clear Delay, in milliseconds.
     * @return Clipboard Clear Delay, in milliseconds.
     */
    public final int getClearClipboardDelayMillis() {
        return getClearClipboardDelayInt() * 1000;
    }

    /**
     * Returns the Clipboard Clear Delay.
     * @return the delay value.
     */
    public final ClipboardClearDelay getClearClipboardDelay() {
        return ClipboardClearDelay.fromSeconds(getClearClipboardDelayInt());
    }

    /**
     * Set the Clipboard Clear Delay, in seconds.
     * @param delayValue the delay value.
     * @throws BackingStoreException thrown if there is an error writing to the backing store.
     */
    private void setClearClipboardDelayInt(final int delayValue) throws BackingStoreException {
        prefs.putInt(CLIPBOARD_CLEAR_DELAY_KEY, delayValue);
        flush();
    }

    /**
     * Set the Clipboard Clear Delay, in seconds.
     * @param clearClipboardDelay the delay value.
     * @throws BackingStoreException thrown if there is an error writing to the backing store.
     */
    public final void setClearClipboardDelay(final ClipboardClearDelay clearClipboardDelay) throws BackingStoreException {
        setClearClipboardDelayInt(clearClipboardDelay.getSeconds());
    }

    /**
     * Returns the last repository file path from the preferences backing store. Returns null
     * if the path hasn't been set.
     * @return the path of the last repository file.
     */
    private String getLastReposFileString() throws BackingStoreException {
        return getString(LAST_REPOSITORY_FILE_KEY, DEFAULT_LAST_REPOSITORY_FILE);
    }

    /**
     * Returns the last repository file from the preferences backing store. Returns null
     * if the file hasn't been set or the stored path is empty.
     * @return the File object of the last repository file.
     */
    public final File getLastReposFile() throws BackingStoreException {

        File f = null;
        String path = getLastReposFileString();

        if (path != null && ! path.equals("")) {
            f = new File(path);
        }

        return f;
    }

    /**
     * Stores the full path to the last repository file.
     * @param value full repository file path as string.
     */
    private void setLastReposFileString(final String value) throws BackingStoreException {
        prefs.put(LAST_REPOSITORY_FILE_KEY, value);
        flush();
    }

    /**
     * Stores the full path to the last repository file.
     * @param value the repository file.
     */
    public final void setLastReposFile(final File value) throws BackingStoreException {
        final String reposFileString =  value.getAbsolutePath();
        prefs.put(LAST_REPOSITORY_FILE_KEY, reposFileString);
        flush();
    }

    /**
     * Returns the timestamp stored as a hexadecimal key value. Returns null if the key
     * doesn't exist.
     * @return timestamp (msecs) stored under the key.
     */
    private Long getKeyTimestamp() throws BackingStoreException, PwMinderException {

        final String timestamp = getString(KEY_TIMESTAMP_KEY, DEFAULT_KEY);
        Long tStamp = null;

        if (timestamp != null) {
            try {
                tStamp = Long.parseLong(timestamp, 16);
            } catch (NumberFormatException nfe) {
                throw new PwMinderException("Error parsing key in backing store.", nfe);
            }
        }

        return tStamp;
    }

    /**
     * Stores the given key in the backing store.
     * @param value timestamp to store.
     */
    private void setKeyTimestamp(final long value) throws BackingStoreException {
        final String keyValue = Long.toHexString(value).toUpperCase();
        prefs.put(KEY_TIMESTAMP_KEY, keyValue);
        flush();
    }

    /**
     * Returns the User's name. Returns null if it hasn't been set.
     * @return String user name.
     */
    public final String getUsername() throws BackingStoreException {
        return getString(USERNAME_KEY, DEFAULT_USERNAME);
    }

    /**
     * Stores the given full user name in the backing store.
     * @param value user name.
     */
    public final void setUsername(final String value) throws BackingStoreException {
        prefs.put(USERNAME_KEY, value);
        flush();
    }

    /**
     * Returns the User's email address as string. Returns null if it hasn't been set.
     * @return String email address.
     */
    private String getEmail() throws BackingStoreException {
        return getString(EMAIL_KEY, DEFAULT_EMAIL);
    }

    /**
     * Stores the given email address in the backing store.
     * @param value email address.
     */
    private void setEmail(final String value) throws BackingStoreException {
        prefs.put(EMAIL_KEY, value);
        flush();
    }

    /**
     * Gets the date/time of registration. Returns null if it hasn't been set.
     * @return date of user registration.
     */
    private Long getRegDate() throws BackingStoreException {
        return getLong(REG_DATE_KEY, DEFAULT_REG_DATE);
    }

    /**
     * Sets the date/time of registration
     * @param value: date/time of registration (epoch).
     */
    private void setRegDate(final long value) throws BackingStoreException {
        prefs.putLong(REG_DATE_KEY, value);
        flush();
    }

    /**
     * Gets the registration code. Returns null if it hasn't been set.
     * @return  registration code.
     */
    private String getRegCode() throws BackingStoreException {
        return getString(REG_CODE_KEY, DEFAULT_REG_CODE);
    }

    /**
     * Sets the registration code.
     * @param value registration code.
     */
    private void setRegCode(final String value) throws BackingStoreException {
        prefs.put(REG_CODE_KEY, value);
        flush();
     }

    /**
     * Returns the Dropbox Access Token as a String.
     * @return Dropbox Access Token as String.
     */
    public final String getDropboxAccessToken() throws BackingStoreException {
        char[] key = AppearanceChecker.getEncryptionPassword();

        final String value = getString(DROPBOX_ACCESS_TOKEN_KEY, DEFAULT_ACCESS_TOKEN);
        String plaintextToken = "";
        
        try {
            plaintextToken = decryptStored(value, key);
        }
        catch (final Exception e) {
            // Log error, but don't throw.
            LOG.warn("Error while decrypting Dropbox Access Token.", e);
        }

        AppearanceChecker.clearPassword(key);
        
        return plaintextToken;
    }
    
    /**
     * Sets the Access Token for Dropbox storage.
     * 
     * @param dbxAccessToken String representation of the Dropbox Access Token.
     * @throws BackingStoreException thrown when there is an error accessing the backing store.
     */
    private void setDropboxAccessToken(final String dbxAccessToken) throws BackingStoreException {
        AES256TextEncryptor encryptor = new AES256TextEncryptor();
        char[] key = AppearanceChecker.getEncryptionPassword();
        encryptor.setPasswordCharArray(key);

        prefs.put(DROPBOX_ACCESS_TOKEN_KEY, encryptor.encrypt(dbxAccessToken));
        flush();

        AppearanceChecker.clearPassword(key);
    }
    
    /**
     * Returns the Dbx Credential that has been stored. The value is stored as a
     * JSON string. null is returned if no value is found, or if there is a parsing
     * error.
     * @return DbxCredential instance, or null on error.
     * @throws BackingStoreException thrown when there is an error reading from the
     * backing store.
     */
    public final DbxCredential getDropboxCredential() throws BackingStoreException {
        char[] key = AppearanceChecker.getEncryptionPassword();
        
        final String dbxCredential = getString(DROPBOX_CREDENTIAL_KEY, DEFAULT_CREDENTIAL);

        if (dbxCredential == null || dbxCredential.isBlank()) {
            return null;
        }
        
        String decryptedDbxCredential = decryptStored(dbxCredential, key);
        LOG.debug("Decrypted dbxCredential String.");

        try {
            AppearanceChecker.clearPassword(key);
            DbxCredential credentialObj = DbxCredential.Reader.readFully(decryptedDbxCredential);

            return credentialObj;
        }
        catch (JsonReadException jre) {
            LOG.warn("Error creating DbxCredential", jre);
            return null;
        }
    }
    
    /**
     * Sets the Dropbox credential object. The value is encrypted and written to the
     * backing store.
     * @param dbxCredential instance of the current DbxCredential.
     * @throws BackingStoreException thrown when there is an error accessing the backing store.
     */
    public final void setDropboxCredential(final DbxCredential dbxCredential) throws BackingStoreException {
        AES256TextEncryptor encryptor = new AES256TextEncryptor();
        char[] key = AppearanceChecker.getEncryptionPassword();
        encryptor.setPasswordCharArray(key);
        prefs.put(DROPBOX_CREDENTIAL_KEY, encryptor.encrypt(dbxCredential.toString()));
        flush();
        AppearanceChecker.clearPassword(key);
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
     * Gets the stored window state from the backing store.
     * @return Frame window state, defaults to {@link #DEFAULT_WINDOW_STATE} if none found in the backing store.
     */
    public final int getWindowState() {

        int windowState = DEFAULT_WINDOW_STATE;

        try {
            if (keyExists(WINDOW_STATE_KEY)) {
                windowState = prefs.getInt(WINDOW_STATE_KEY, DEFAULT_WINDOW_STATE);
            } else {
                LOG.warn("Key: {}, could not be found", WINDOW_STATE_KEY);
            }
        } catch (BackingStoreException bse) {
            LOG.warn("Key: {}, could not be found", WINDOW_STATE_KEY);
        }

        return windowState;
    }

    /**
     * Set's the window's state (i.e. maximized or not).
     * @param windowState frame state.
     * @throws BackingStoreException thrown if there is an error writing to the backing store.
     */
    public final void setWindowState(final int windowState) throws BackingStoreException {
        prefs.putInt(WINDOW_STATE_KEY, windowState);
        flush();
    }

    /**
     * Get the default window bounds.
     * @return Rectangle with the default position and size.
     */
    public static Rectangle getDefaultWindowBounds() {

        final int width;
        final int height;

        width = DEFAULT_WINDOW_WIDTH;
        height = DEFAULT_WINDOW_HEIGHT;

        return new Rectangle(0, 0, width, height);
    }

    /**
     * Gets the stored window bounds from the backing store.
     * @return Rectangle object.
     */
    public final Rectangle getWindowBounds() {

        int x = 0;
        int y = 0;
        int width = DEFAULT_WINDOW_WIDTH;
        int height = DEFAULT_WINDOW_HEIGHT;

        try {
            if (keyExists(WINDOW_POSITION_X_KEY)) {
                x = prefs.getInt(WINDOW_POSITION_X_KEY, 0);
            } else {
                LOG.warn("Key: {}, could not be found", WINDOW_POSITION_X_KEY);
            }
        } catch (BackingStoreException bse) {
            // Ignore - the default value will be used instead.
            LOG.warn("Key: {}, could not be found", WINDOW_POSITION_X_KEY, bse);
        }

        try {
            if (keyExists(WINDOW_POSITION_Y_KEY)) {
                y = prefs.getInt(WINDOW_POSITION_Y_KEY, 0);
            } else {
                LOG.warn("Key: {}, could not be found", WINDOW_POSITION_Y_KEY);
            }
        } catch (BackingStoreException bse) {
            // Ignore - the default value will be used instead.
            LOG.warn("Key: {}, could not be found", WINDOW_POSITION_Y_KEY, bse);
        }

        try {
            if (keyExists(WINDOW_WIDTH_KEY)) {
                width = prefs.getInt(WINDOW_WIDTH_KEY, DEFAULT_WINDOW_WIDTH);
            } else {
                final String msg = String.format("Key: %s, could not be found", WINDOW_WIDTH_KEY);
                LOG.warn(msg);
            }
        } catch (BackingStoreException bse) {
            // Ignore - the default value will be used instead.
            LOG.warn("Key: {}, could not be found", WINDOW_WIDTH_KEY, bse);
        }

        try {
            if (keyExists(WINDOW_HEIGHT_KEY)) {
                height = prefs.getInt(WINDOW_HEIGHT_KEY, DEFAULT_WINDOW_HEIGHT);
            } else {
                final String msg = String.format("Key: %s, could not be found", WINDOW_HEIGHT_KEY);
                LOG.warn(msg);
            }
        } catch (BackingStoreException bse) {
            // Ignore - the default value will be used instead.
            LOG.warn("Key: {}, could not be found", WINDOW_HEIGHT_KEY, bse);
        }

        return new Rectangle(x, y, width, height);
    }

    /**
     * Sets the main window bounds, position and size.
     * @param bounds Rectangle object containing position and size data.
     * @throws BackingStoreException thrown it an error occurs storing a preference.
     */
    public final void setWindowBounds(final Rectangle bounds) throws BackingStoreException {
        prefs.putInt(WINDOW_POSITION_X_KEY, (int) bounds.getX());
        prefs.putInt(WINDOW_POSITION_Y_KEY, (int) bounds.getY());
        prefs.putInt(WINDOW_WIDTH_KEY, (int) bounds.getWidth());
        prefs.putInt(WINDOW_HEIGHT_KEY, (int) bounds.getHeight());
        flush();
    }

    /**
     * Returns the last divider location, represented as an integer. Returns
     * {@link #DEFAULT_DIVIDER} if it hasn't been previously set.
     * @return last divider location.
     */
    public final int getDividerLocation() {
        final int location = prefs.getInt(DIVIDER_KEY, DEFAULT_DIVIDER);
        return location;
    }

    /**
     * Sets the divider location within a split pane.
     * @param dividerLocation location to be stored, represented as an integer.
     * @throws BackingStoreException thrown if an error occurs interacting with the store.
     */
    public final void setDividerLocation(final int dividerLocation) throws BackingStoreException {
        prefs.putInt(DIVIDER_KEY, dividerLocation);
        flush();
    }

    /**
     * The exportPreferencesXml method is used to retrieve all application prefs in a
     * XML format. The xml is returned from here as a string for processing by the
     * calling method.
     * @throws IOException thrown when there is a problem building the xml output stream.
     * @throws BackingStoreException thrown when there is a problem exporting prefs from the store.
     * @return Returns XML string.
     */
    private String exportPreferencesXml() throws IOException, BackingStoreException {
        final ByteArrayOutputStream prefXmlOutputStream = new ByteArrayOutputStream();
        prefs.exportSubtree(prefXmlOutputStream);
        return prefXmlOutputStream.toString();
    }

    /**
     * Commits any pending changes to the store.
     */
    public final void flush() throws BackingStoreException {
        prefs.flush();
        prefs.sync();
    }

}
