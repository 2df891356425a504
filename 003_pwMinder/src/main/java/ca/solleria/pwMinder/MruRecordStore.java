/*
 * Keeps, for each key, a most-recently-used list of at most ten record ids in one XML properties
 * file under the user's home directory. Each key's list is joined with double quotes, encrypted
 * with jasypt's BasicTextEncryptor and stored as a single property; getRecords decrypts and splits
 * it back. addRecord and removeRecord both read through getRecords, edit a deque copy, then
 * re-encrypt and rewrite the whole file through save, so every key shares the one in-memory
 * Properties.
 */
package ca.solleria.pwMinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasypt.util.text.BasicTextEncryptor;

/**
 * Class for storing 'most recently used' record ids per key.
 */
public enum MruRecordStore {
    /**
     * The single enum constant makes the store process-wide, so all callers share one Properties
     * object and one file.
     */
    INSTANCE;

    private static final Logger LOGGER = LogManager.getLogger(MruRecordStore.class);
    
    private File recordsFile;
    private Properties properties;
    /**
     * True after a load, which blocks further reads; save sets it back to false, so the next
     * getRecords reloads the file and merges its entries into the in-memory properties.
     */
    private boolean dirty = false;


    MruRecordStore() {
        File home = new File(SystemUtils.USER_HOME);
        File appDir = new File(home, ".pwminder");
        this.recordsFile = new File(appDir, "mruRecords.xml");
        properties = new Properties();
    }

    /**
     * Writes every key held in properties, not just the changed one; any failure, such as a
     * missing .pwminder directory, is only logged and leaves dirty unchanged.
     */
    private void save() {
        FileOutputStream fileOut = null;
        try {
            fileOut = new FileOutputStream(this.recordsFile);
            properties.storeToXML(fileOut, String.format("Updated on: %s", new Date().toString()));
            fileOut.flush();
            dirty = false;
        } catch (Exception ex) {
            LOGGER.warn("Error saving record tabs data to properties file.", ex);
        } finally {
            IOUtils.closeQuietly(fileOut);
        }
    }
    
    /**
     * Returns a List of record ids from a key.
     * 
     * @return a List of record ids.
     */
    public final List<String> getRecords(String key) {
        List<String> allRecords = new ArrayList<>();

        // Reads the file on the first call or after a save; when the file is absent, only the
        // in-memory values are used.
        if (!dirty && recordsFile.exists()) {
            FileInputStream fileInput = null;
            try {
                fileInput = new FileInputStream(recordsFile);
                properties.loadFromXML(fileInput);
                dirty = true;
            } catch (Exception ex) {
                LOGGER.warn("Error loading Record tab properties", ex);
            } finally {
                IOUtils.closeQuietly(fileInput);
            }
        }

        // A missing key yields "", which skips decryption and splits to an empty list.
        String encJoined = properties.getProperty(key, "");

        String joined = "";
        if (!encJoined.isEmpty()) {
            BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
            String password = "ENCRYPTION_PASSWORD_PLACEHOLDER";
            textEncryptor.setPassword(password);
            joined = textEncryptor.decrypt(encJoined);
        }

        LOGGER.debug("Joined list after decryption: {}", joined);
        // Record ids must not contain '"'; split also drops empty tokens, so a"b""c gives [a, b,
        // c].
        String[] splits = StringUtils.split(joined, '"');
        // Arrays.asList gives a fixed-size list, so callers that add or remove must copy it first,
        // as addRecord does with a deque.
        allRecords = Arrays.asList(splits);

        return allRecords;
    }

    /**
     * Add a record id to a key. Record is at the top of the list.
     * 
     * @param recordId The record id to add.
     */
    public final void addRecord(String key, String recordId) {
        List allRecords = getRecords(key);
        ArrayDeque<String> recordsList = new ArrayDeque<>(allRecords);

        // Removing before pushing to the front keeps ids unique: with [a, b, c], adding c gives
        // [c, a, b].
        boolean removed = recordsList.remove(recordId);
        if (removed) {
            LOGGER.debug("Found and removed record: {}", recordId);
        }
        
        recordsList.addFirst(recordId);
        LOGGER.debug("List after adding: {}", recordsList.toString());

        // Caps the list at ten by dropping the oldest entries from the tail.
        while (recordsList.size() > 10) {
            recordsList.pollLast();
        }
        LOGGER.debug("List after removing: {}", recordsList.toString());

        String joined = StringUtils.join(recordsList, '"');
        LOGGER.debug("joined before encryption: {}", joined);

        String encJoined = "";
        // An empty list is stored as "" rather than encrypted, which matches the empty check in
        // getRecords.
        if (!joined.isEmpty()) {
            BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
            String password = "ENCRYPTION_PASSWORD_PLACEHOLDER";
            textEncryptor.setPassword(password);
            encJoined = textEncryptor.encrypt(joined);
        }

        properties.setProperty(key, encJoined);

        save();
    }

    /**
     * Removes a record from key.
     *
     * @param key      The category.
     * @param recordId The record id to remove.
     */
    public final void removeRecord(String key, String recordId) {
        List allRecords = getRecords(key);
        ArrayDeque<String> recordsList = new ArrayDeque<>(allRecords);

        boolean removed = recordsList.remove(recordId);
        if (removed) {
            LOGGER.debug("Found and removed record: {}", recordId);
        }

        LOGGER.debug("List after removing: {}", recordsList.toString());

        // Removing cannot grow the list; this only trims a stored list that already held more than
        // ten.
        while (recordsList.size() > 10) {
            recordsList.pollLast();
        }
        LOGGER.debug("List after removing: {}", recordsList.toString());

        String joined = StringUtils.join(recordsList, '"');
        LOGGER.debug("joined before encryption: {}", joined);

        String encJoined = "";
        if (!joined.isEmpty()) {
            BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
            String password = "ENCRYPTION_PASSWORD_PLACEHOLDER";
            textEncryptor.setPassword(password);
            encJoined = textEncryptor.encrypt(joined);
        }

        properties.setProperty(key, encJoined);
        save();
    }

    /**
     * Clears the records for a key.
     *
     * @param key      The category.
     */
    public final void clearRecords(String key) {
        // Stores "" so that getRecords returns an empty list without decrypting.
        properties.setProperty(key, "");
        save();
    }
}
