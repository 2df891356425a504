package ca.solleria.pwMinder;

import ca.solleria.pwMinder.model.AutoLockTimeout;
import ca.solleria.pwMinder.model.ClipboardTimeout;
import ca.solleria.pwMinder.model.CountLimit;

import java.awt.Rectangle;
import java.io.File;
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
 * User preferences for this application gets stored and retrieved using the
 * java.util.prefs.Preferences class.
 */
public class AppPreferences {

    private static final Logger LOGGER = LogManager.getLogger(AppPreferences.class);
    private static AppPreferences instance = null;
    
    public static final String[] LOG_LEVELS = {Level.INFO.toString(), 
        Level.WARN.toString(), Level.ERROR.toString(), Level.FATAL.toString()};

    private static String LOG_LEVEL_KEY = "log_level";
    // Defaults 
    private static String DEFAULT_LOG_LEVEL = Level.ERROR.toString();
    
    private static String DATE_FORMAT_KEY = "date_format";
    private static String DEFAULT_DATE_FORMAT = "Default Long";
    
    private static String LOOK_AND_FEEL_KEY = "look_n_feel";
    public static String DEFAULT_LOOK_AND_FEEL = LookAndFeelType.SYSTEM.name();
    
    private static String MIN_TO_TRAY_KEY = "min_to_tray";
    private static boolean DEFAULT_MIN_TO_TRAY = false;
    
    private static String CHECK_FOR_UPDATES_KEY = "check_for_updates";
    private static boolean DEFAULT_CHECK_FOR_UPDATES = false;
    
    private static String MAX_PASSWORD_ATTEMPTS_KEY = "max_password_attempts";
    private static int DEFAULT_MAX_PASSWORD_ATTEMPTS = CountLimit.THREE.getValue();

    private static final String DROPBOX_POLL_INTERVAL_KEY = "dropbox_poll_interval";
    public static ClipboardTimeout DEFAULT_DROPBOX_POLL_INTERVAL = ClipboardTimeout.FIVE_MINUTES;

    private static final String REOPEN_RECORD_TABS_KEY = "reopen_record_tabs";
    private static boolean DEFAULT_REOPEN_RECORD_TABS = true;

    private static final String REOPEN_LAST_REPO_KEY = "reopen_last_repository";
    private static boolean DEFAULT_REOPEN_LAST_REPOSITORY = true;

    private static String CLIPBOARD_DELAY_KEY = "clear_clipboard_delay";
    private static AutoLockTimeout DEFAULT_CLIPBOARD_DELAY = AutoLockTimeout.TEN_SECONDS;
    
    private static String ID_PREFIX = "PWM-0X-";

    static {
        new StringBuilder().append(ID_PREFIX).append(System.currentTimeMillis());
    }

    private static String USERNAME_KEY = "username";
    private static String DEFAULT_USERNAME = "N/A";
    private static String DROPBOX_TOKEN_KEY = "db_access_token";
    private static String DEFAULT_DROPBOX_TOKEN = "";
    private static String LAST_REPOSITORY_KEY = "last_repos_file";
    private static String DEFAULT_LAST_REPOSITORY = "";
    private static String WINDOW_STATE_KEY = "window_state";
    private static int DEFAULT_WINDOW_STATE = JFrame.MAXIMIZED_HORIZ | JFrame.MAXIMIZED_VERT;
    private static String WINDOW_X_KEY = "window_position_x";
    public static int DEFAULT_WINDOW_X = 0;
    private static String WINDOW_Y_KEY = "window_position_y";
    public static int DEFAULT_WINDOW_Y = 0;
    private static String WINDOW_WIDTH_KEY = "window_width";
    public static int DEFAULT_WINDOW_WIDTH = 1024;
    private static String WINDOW_HEIGHT_KEY = "window_height";
    public static int DEFAULT_WINDOW_HEIGHT = 768;
    private static String DIVIDER_KEY = "divider";
    private static int DEFAULT_DIVIDER = -1;

    private Preferences preferences = null;
    private boolean initialized = false;

    /**
     * Constructor.
     */
    private AppPreferences() {
        this.preferences = Preferences.userRoot().node("ca/solleria/pwminder/3.0");
    }

    /**
     * Access to the singleton of this class.
     *
     * @return The single instance.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * Initialize the default values if necessary. Create and save to preferences.
     *
     * @throws BackingStoreException Thrown on saving the properties.
     */
    public final void initDefaults() throws BackingStoreException {
        if (!initialized) {
            if (!hasKey(LOG_LEVEL_KEY)) {
                preferences.put(LOG_LEVEL_KEY, DEFAULT_LOG_LEVEL);
            }

            if (!hasKey(DATE_FORMAT_KEY)) {
                preferences.put(DATE_FORMAT_KEY, DEFAULT_DATE_FORMAT);
            }

            if (!hasKey(LOOK_AND_FEEL_KEY)) {
                preferences.put(LOOK_AND_FEEL_KEY, DEFAULT_LOOK_AND_FEEL);
            }

            if (!hasKey(MIN_TO_TRAY_KEY)) {
                preferences.putBoolean(MIN_TO_TRAY_KEY, DEFAULT_MIN_TO_TRAY);
            }

            if (!hasKey(CHECK_FOR_UPDATES_KEY)) {
                preferences.putBoolean(CHECK_FOR_UPDATES_KEY, DEFAULT_CHECK_FOR_UPDATES);
            }

            if (!hasKey(MAX_PASSWORD_ATTEMPTS_KEY)) {
                preferences.putInt(MAX_PASSWORD_ATTEMPTS_KEY, DEFAULT_MAX_PASSWORD_ATTEMPTS);
            }

            if (!hasKey(DROPBOX_POLL_INTERVAL_KEY)) {
                preferences.putInt(DROPBOX_POLL_INTERVAL_KEY, DEFAULT_DROPBOX_POLL_INTERVAL.getMinutes());
            }

            if (!hasKey(REOPEN_RECORD_TABS_KEY)) {
                preferences.putBoolean(REOPEN_RECORD_TABS_KEY, DEFAULT_REOPEN_RECORD_TABS);
            }

            if (!hasKey(REOPEN_LAST_REPO_KEY)) {
                preferences.putBoolean(REOPEN_LAST_REPO_KEY, DEFAULT_REOPEN_LAST_REPOSITORY);
            }

            if (!hasKey(CLIPBOARD_DELAY_KEY)) {
                preferences.putInt(CLIPBOARD_DELAY_KEY, DEFAULT_CLIPBOARD_DELAY.getSeconds());
            }

            if (!hasKey(LAST_REPOSITORY_KEY)) {
                preferences.put(LAST_REPOSITORY_KEY, DEFAULT_LAST_REPOSITORY);
            }

            if (!hasKey(WINDOW_STATE_KEY)) {
                preferences.putInt(WINDOW_STATE_KEY, DEFAULT_WINDOW_STATE);
            }

            if (!hasKey(WINDOW_X_KEY)) {
                preferences.putInt(WINDOW_X_KEY, 0);
            }

            if (!hasKey(WINDOW_Y_KEY)) {
                preferences.putInt(WINDOW_Y_KEY, 0);
            }

            if (!hasKey(WINDOW_WIDTH_KEY)) {
                preferences.putInt(WINDOW_WIDTH_KEY, DEFAULT_WINDOW_WIDTH);
            }

            if (!hasKey(WINDOW_HEIGHT_KEY)) {
                preferences.putInt(WINDOW_HEIGHT_KEY, DEFAULT_WINDOW_HEIGHT);
            }

            if (!hasKey(DIVIDER_KEY)) {
                preferences.putInt(DIVIDER_KEY, DEFAULT_DIVIDER);
            }

            save();
            initialized = true;
        }
    }

    // HELPER METHODS
    /**
     * Checks if a key is in our list of preferences or not.
     *
     * @param keyName The key name.
     * @return true if it is, false if not.
     * @throws BackingStoreException Thrown if our list of keys can't be retrieved from preferences.
     */
    private boolean hasKey(String keyName) throws BackingStoreException {
        boolean foundKey = false;

        String[] keys = preferences.keys();
        Arrays.sort(keys);

        int index = Arrays.binarySearch(keys, keyName);
        if (index >= 0) {
            foundKey = true;
        }

        return foundKey;
    }

    /**
     * If the value exists, return it. Otherwise, return null.
     */
    private String getOptionalString(String key, String defaultValue) throws BackingStoreException {
        String result = null;

        if (hasKey(key)) {
            result = preferences.get(key, defaultValue);
        }

        return result;
    }


    // LOGGING LEVELS
    /**
     * Logging level property accessor.
     *
     * @return Name of the logging level.
     * @throws BackingStoreException thrown if the preference cannot be accessed.
     */
    public final String getLogLevelName() throws BackingStoreException {
        return getOptionalString(LOG_LEVEL_KEY, DEFAULT_LOG_LEVEL);
    }

    /**
     * Logging level property accessor.
     *
     * @return Log Level
     * @throws BackingStoreException thrown if the preference cannot be accessed.
     */
    public final Level getLogLevel() throws BackingStoreException {
        String levelString = getLogLevelName();

        Level levelResult = Level.DEBUG;

        if (levelString == null) {
            levelResult = null;
        } else if (levelString.equalsIgnoreCase("DEBUG")) {
            levelResult = Level.DEBUG;
        } else if (levelString.equalsIgnoreCase("INFO")) {
            levelResult = Level.INFO;
        } else if (levelString.equalsIgnoreCase("WARN")) {
            levelResult = Level.WARN;
        } else if (levelString.equalsIgnoreCase("ERROR")) {
            levelResult = Level.ERROR;
        } else if (levelString.equalsIgnoreCase("FATAL")) {
            levelResult = Level.FATAL;
        }

        return levelResult;
    }

    /**
     * Logging level property setter.
     *
     * @param logLevel - Logging level.
     * @throws BackingStoreException thrown if the preference cannot be accessed.
     */
    public final void setLogLevel(String logLevel) throws BackingStoreException {
        preferences.put(LOG_LEVEL_KEY, logLevel);
        save();
    }

    // DATE FORMAT
    /**
     * Date format name.
     *
     * @return The date format name.
     * @throws BackingStoreException Thrown if the date format name could not be accessed.
     */
    public final String getDateFormatName() throws BackingStoreException {
        return getOptionalString(DATE_FORMAT_KEY, DEFAULT_DATE_FORMAT);
    }

    /**
     * Date format option from the preferences.
     *
     * @return The date format option.
     */
    public final DateFormatOption getDateFormatOption() {
        DateFormatOption preferredDateFormat;
        try {
            preferredDateFormat = new DateFormatOption(getDateFormatName());
        } catch (Exception ex) {
            preferredDateFormat = DateFormatOption.getDefaultOption();
        }
        return preferredDateFormat;
    }

    /**
     * Date format from the preferences.
     *
     * @return The date format.
     */
    public final SimpleDateFormat getDateFormat() {
        SimpleDateFormat preferredDateFormat = DateFormatOption.getDefaultOption().getFormat();
        String formatName = null;
        try {
            formatName = getDateFormatName();
        } catch (BackingStoreException ex) {
            LOGGER.warn("Error getting date format from preferences.", ex);
        }

        if (formatName != null) {
            preferredDateFormat = createDateFormat(formatName);
        }

        return preferredDateFormat;
    }

    public static SimpleDateFormat createDateFormat(String formatName) {
        DateFormatOption preferredDateFormat;
        try {
            preferredDateFormat = new DateFormatOption(formatName);
        } catch (Exception ex) {
            preferredDateFormat = DateFormatOption.getDefaultOption();
        }

        return preferredDateFormat.getFormat();
    }

    /**
     * Date format setter.
     *
     * @param dateFormatOption - The date format.
     * @throws BackingStoreException thrown if the preference cannot be accessed.
     */
    public final void setDateFormat(DateFormatOption dateFormatOption) throws BackingStoreException {
        preferences.put(DATE_FORMAT_KEY, dateFormatOption.getPattern());

        save();
    }

    // LOOK AND FEEL (LnF)
    /**
     * The application's look and feel.
     *
     * @return Default look and feel of the application.
     * @throws BackingStoreException thrown if the preference cannot be accessed.
     */
    public final LookAndFeelType getLookAndFeel() throws BackingStoreException {
        String name = getOptionalString(LOOK_AND_FEEL_KEY, DEFAULT_LOOK_AND_FEEL);
        return LookAndFeelType.valueOf(name);
    }

    /**
     * Look and Feel setter.
     *
     * @param lookAndFeel - The Look and Feel
     * @throws BackingStoreException thrown if the preference cannot be accessed.
     */
    public final void setLookAndFeel(LookAndFeelType lookAndFeel) throws BackingStoreException {
        preferences.put(LOOK_AND_FEEL_KEY, lookAndFeel.name());

        save();
    }

    /**
     * Retrieves an Array of Look And Feels available on this platform.
     *
     * @return The Look and Feels
     */
    public static LookAndFeelType[] getAvailableLookAndFeels() {

        LookAndFeelType[] lookAndFeels;
        try {
            //  Check if nimbus class path exists
            Class.forName("javax.swing.plaf.nimbus.NimbusLookAndFeel");
            if (SystemUtils.IS_OS_MAC_OSX) {
                lookAndFeels = new LookAndFeelType[]{LookAndFeelType.SYSTEM, LookAndFeelType.QUAQUA, LookAndFeelType.NIMBUS};
            } else {
                lookAndFeels = new LookAndFeelType[]{LookAndFeelType.SYSTEM, LookAndFeelType.NIMBUS, LookAndFeelType.JGOODIES_WINDOWS,
                        LookAndFeelType.PLASTIC_3D, LookAndFeelType.EASYNTH};
            }
        } catch (Exception ex) {
            //  Just not available, ignoring this one.
            if (SystemUtils.IS_OS_MAC_OSX) {
                lookAndFeels = new LookAndFeelType[]{LookAndFeelType.SYSTEM, LookAndFeelType.QUAQUA};
            } else {
                lookAndFeels = new LookAndFeelType[]{LookAndFeelType.SYSTEM, LookAndFeelType.JGOODIES_WINDOWS, LookAndFeelType.PLASTIC_3D,
                        LookAndFeelType.EASYNTH};
            }
        }
        return lookAndFeels;
    }

    // MIN TO TRAY
    /**
     * If the app should minimize to system tray or not.
     * 
     * @return true if the app should minimize to tray. false if not.
     */
    public final boolean isMinToTray() {
        return preferences.getBoolean(MIN_TO_TRAY_KEY, DEFAULT_MIN_TO_TRAY);
    }

    /**
     * Minimize to tray setter.
     * 
     * @param minimizeToTray - The minimize to tray.
     * @throws BackingStoreException thrown if the preference cannot be accessed.
     */
    public final void setMinToTray(boolean minimizeToTray) throws BackingStoreException {
        preferences.putBoolean(MIN_TO_TRAY_KEY, minimizeToTray);

        save();
    }

    // CHECK FOR UPDATES
    /**
     * If the app should check for updates or not.
     *
     * @return true if the app should check for upgrades. false if not.
     */
    public final boolean isCheckForUpdates() {
        return preferences.getBoolean(CHECK_FOR_UPDATES_KEY, DEFAULT_CHECK_FOR_UPDATES);
    }

    /**
     * CHECK_FOR_UPDATES setter.
     *
     * @param checkForUpdates true if the application should check for updates. false if not.
     * @throws BackingStoreException thrown if the preference cannot be accessed.
     */
    public final void setCheckForUpdates(boolean checkForUpdates) throws BackingStoreException {
        preferences.putBoolean(CHECK_FOR_UPDATES_KEY, checkForUpdates);

        save();
    }

    /**
     * The maximum number of password attempts.
     *
     * @return The count limit.
     */
    public final CountLimit getMaxPasswordAttempts() throws BackingStoreException {

        int value = preferences.getInt(MAX_PASSWORD_ATTEMPTS_KEY, DEFAULT_MAX_PASSWORD_ATTEMPTS);
        CountLimit limit = CountLimit.fromValue(value);

        return limit;
    }

    public final void setMaxPasswordAttempts(CountLimit maxPasswordAttempts) {
        preferences.putInt(MAX_PASSWORD_ATTEMPTS_KEY, maxPasswordAttempts.getValue());
        try {
            save();
        } catch (BackingStoreException ex) {
            LOGGER.warn("Error saving max password attempts to preferences.", ex);
        }
    }

    public final ClipboardTimeout getDropboxPollInterval() {

        int value = preferences.getInt(DROPBOX_POLL_INTERVAL_KEY, DEFAULT_DROPBOX_POLL_INTERVAL.getMinutes());
        ClipboardTimeout interval = ClipboardTimeout.fromMinutes(value);

        return interval;
    }

    public final void setDropboxPollInterval(ClipboardTimeout interval) throws BackingStoreException {
        preferences.putInt(DROPBOX_POLL_INTERVAL_KEY, interval.getMinutes());
        save();
    }

    public final boolean isReopenRecordTabs() {
        return preferences.getBoolean(REOPEN_RECORD_TABS_KEY, DEFAULT_REOPEN_RECORD_TABS);
    }

    public final void setReopenRecordTabs(boolean reopenRecordTabs) throws BackingStoreException {
        preferences.putBoolean(REOPEN_RECORD_TABS_KEY, reopenRecordTabs);

        save();
    }

    public final boolean isReopenLastRepository() {
        return preferences.getBoolean(REOPEN_LAST_REPO_KEY, DEFAULT_REOPEN_LAST_REPOSITORY);
    }

    public final void setReopenLastRepository(boolean reopenLastRepository) throws BackingStoreException {
        preferences.putBoolean(REOPEN_LAST_REPO_KEY, reopenLastRepository);

        save();
    }

    /**
     * The delay time for clearing the clipboard after copy operation.
     *
     * @return The delay time in seconds.
     */
    private int getClipboardDelaySeconds() {
        int delay = preferences.getInt(CLIPBOARD_DELAY_KEY, DEFAULT_CLIPBOARD_DELAY.getSeconds());

        return delay;
    }

    /**
     * The delay time for clearing the clipboard after copy operation.
     *
     * @return The delay time in milliseconds.
     */
    public final int getClipboardDelayMillis() {
        int delay = getClipboardDelaySeconds();

        return delay * 1000;
    }

    /**
     * The delay time for clearing the clipboard after copy operation.
     *
     * @return The delay time as AutoLockTimeout enum.
     */
    public final AutoLockTimeout getClipboardDelay() {
        int delay = getClipboardDelaySeconds();
        AutoLockTimeout timeout = AutoLockTimeout.fromSeconds(delay);
        return timeout;
    }

    /**
     * Clipboard Delay setter.
     *
     * @param delay - The delay.
     * @throws BackingStoreException thrown if the preference cannot be accessed.
     */
    public final void setClipboardDelay(AutoLockTimeout delay) throws BackingStoreException {
        preferences.putInt(CLIPBOARD_DELAY_KEY, delay.getSeconds());

        save();
    }

    public final File getLastRepository() throws BackingStoreException {
        File lastRepository = null;
        String lastRepositoryName = getOptionalString(LAST_REPOSITORY_KEY, DEFAULT_LAST_REPOSITORY);

        if (lastRepositoryName != null && !lastRepositoryName.equals("")) {
            lastRepository = new File(lastRepositoryName);
        }

        return lastRepository;
    }

    public final void setLastRepository(File lastRepository) throws BackingStoreException {

        String lastRepoName = lastRepository.getAbsolutePath();
        preferences.put(LAST_REPOSITORY_KEY, lastRepoName);
        save();
    }

    public final String getUsername() throws BackingStoreException {
        return getOptionalString(USERNAME_KEY, DEFAULT_USERNAME);
    }

    public final void setUsername(String username) throws BackingStoreException {
        preferences.put(USERNAME_KEY, username);
        save();
    }

    public final String getDropboxToken() throws BackingStoreException {
        char[] primaryKey = AppUtils.getPrimaryKeyChars();
        String dbToken = getOptionalString(DROPBOX_TOKEN_KEY, DEFAULT_DROPBOX_TOKEN);
        String decrypted = "";

        try {
            decrypted = decryptStored(dbToken, primaryKey);
        } catch (Exception ex) {
            LOGGER.warn("Error while decrypting Dropbox Access Token.", ex);
        }

        AppUtils.wipeChars(primaryKey);

        return decrypted;
    }

    public final void setDropboxToken(String dbToken) throws BackingStoreException {
        AES256TextEncryptor encryptor = new AES256TextEncryptor();
        char[] primaryKey = AppUtils.getPrimaryKeyChars();
        encryptor.setPasswordCharArray(primaryKey);
        String encrypted = encryptor.encrypt(dbToken);
        preferences.put(DROPBOX_TOKEN_KEY, encrypted);
        save();
        AppUtils.wipeChars(primaryKey);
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

    public final int getWindowState() {
        int state = DEFAULT_WINDOW_STATE;
        try {
            if (hasKey(WINDOW_STATE_KEY)) {
                state = preferences.getInt(WINDOW_STATE_KEY, DEFAULT_WINDOW_STATE);
            } else {
                LOGGER.warn("Key: {}, could not be found", WINDOW_STATE_KEY);
            }
        } catch (BackingStoreException ex) {
            LOGGER.warn("Key: {}, could not be found", WINDOW_STATE_KEY);
        }
        return state;
    }

    public final void setWindowState(int windowState) throws BackingStoreException {
        preferences.putInt(WINDOW_STATE_KEY, windowState);

        save();
    }

    public static Rectangle getDefaultWindowBounds() {
        int width = DEFAULT_WINDOW_WIDTH;
        int height = DEFAULT_WINDOW_HEIGHT;

        return new Rectangle(0, 0, width, height);
    }

    public final Rectangle getWindowBounds() {
        int x = 0;
        int y = 0;
        int width = DEFAULT_WINDOW_WIDTH;
        int height = DEFAULT_WINDOW_HEIGHT;

        try {
            if (hasKey(WINDOW_X_KEY)) {
                x = preferences.getInt(WINDOW_X_KEY, 0);
            } else {
                LOGGER.warn("Key: {}, could not be found", WINDOW_X_KEY);
            }
        } catch (BackingStoreException ex) {
            LOGGER.warn("Key: {}, could not be found", WINDOW_X_KEY, ex);
        }

        try {
            if (hasKey(WINDOW_Y_KEY)) {
                y = preferences.getInt(WINDOW_Y_KEY, 0);
            } else {
                LOGGER.warn("Key: {}, could not be found", WINDOW_Y_KEY);
            }
        } catch (BackingStoreException ex) {
            LOGGER.warn("Key: {}, could not be found", WINDOW_Y_KEY, ex);
        }

        try {
            if (hasKey(WINDOW_WIDTH_KEY)) {
                width = preferences.getInt(WINDOW_WIDTH_KEY, DEFAULT_WINDOW_WIDTH);
            } else {
                LOGGER.warn(String.format("Key: %s, could not be found", WINDOW_WIDTH_KEY));
            }
        } catch (BackingStoreException ex) {
            LOGGER.warn("Key: {}, could not be found", WINDOW_WIDTH_KEY, ex);
        }

        try {
            if (hasKey(WINDOW_HEIGHT_KEY)) {
                height = preferences.getInt(WINDOW_HEIGHT_KEY, DEFAULT_WINDOW_HEIGHT);
            } else {
                LOGGER.warn(String.format("Key: %s, could not be found", WINDOW_HEIGHT_KEY));
            }
        } catch (BackingStoreException ex) {
            LOGGER.warn("Key: {}, could not be found", WINDOW_HEIGHT_KEY, ex);
        }

        return new Rectangle(x, y, width, height);
    }

    public final void setWindowBounds(Rectangle rectangle) throws BackingStoreException {
        preferences.putInt(WINDOW_X_KEY, rectangle.x);
        preferences.putInt(WINDOW_Y_KEY, rectangle.y);
        preferences.putInt(WINDOW_WIDTH_KEY, rectangle.width);
        preferences.putInt(WINDOW_HEIGHT_KEY, rectangle.height);

        save();
    }

    public final int getDivider() {
        int divider = preferences.getInt(DIVIDER_KEY, DEFAULT_DIVIDER);
        return divider;
    }

    public final void setDivider(int divider) throws BackingStoreException {
        preferences.putInt(DIVIDER_KEY, divider);
        save();
    }

    public final void save() throws BackingStoreException {
        preferences.flush();
        preferences.sync();
    }
}
