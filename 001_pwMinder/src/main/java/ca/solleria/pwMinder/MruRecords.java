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
 * This class handles the storage of the most recently used records of each repository
 */
public enum MruRecords {

    INSTANCE;

    private static Logger logger = LogManager.getLogger(MruRecords.class);
    private static final String mruFileName = "mruRecords.xml";
    /**
     * Names are joined with this character, so a record name that contains it comes back from
     * getRecords as several entries.
     */
    private static char SEPARATOR = '"';
    /**
     * Per-repository cap; the least recently used names are dropped first.
     */
    private static int MAX_RECORDS = 10;

    private File storeFile;
    private Properties properties;

    private boolean loaded = false;


    /**
     * Constructor, sets up the file properties etc
     */
    MruRecords() {
        File homeDir = new File(SystemUtils.USER_HOME);
        File pwminderDir = new File(homeDir, ".pwminder");
        storeFile = new File(pwminderDir, mruFileName);
        properties = new Properties();
    }


    /**
     * Load the data from the file
     */
    private void loadProperties() {
        // A missing file leaves the map as it is and loaded false, so the next getRecords tries
        // again.
        if (storeFile.exists()) {
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(storeFile);
                properties.loadFromXML(fin);
                loaded = true;
            } catch (Exception ex) {
                logger.warn("Error loading Record tab properties", ex);
            } finally {
                IOUtils.closeQuietly(fin);
            }
        }
    }

    private void saveProperties() {
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(storeFile);
            String dateString = String.format("Updated on: %s", (new Date()).toString());
            properties.storeToXML(fout, dateString);
            fout.flush();
            // Forces the next getRecords to reread the file into the same map.
            loaded = false;
        } catch (Exception ex) {
            logger.warn("Error saving record tabs data to properties file.", ex);
        } finally {
            IOUtils.closeQuietly(fout);
        }
    }

    /**
     * Get the MRU records from the MRU Records file
     *
     * @param repositoryFilePath the full path to the repository
     * @return list of strings containing all the MRU records
     */
    public final List<String> getRecords(String repositoryFilePath) {

        List<String> mruRecordsList = new ArrayList<>();

        if (!loaded) {
            loadProperties();
        }

        // A missing key and a cleared key ("") both skip decryption and produce an empty list.
        String encJoined = properties.getProperty(repositoryFilePath, "");
        String s = "";
        if (!encJoined.isEmpty()) {
            BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
            textEncryptor.setPassword("<mru-encryption-password>");
            s = textEncryptor.decrypt(encJoined);
        }
        logger.debug("Joined list after decryption: {}", s);
        // StringUtils.split drops empty tokens and returns an empty array for an empty string.
        String[] split = StringUtils.split(s, SEPARATOR);
        // Arrays.asList gives a fixed-size view, which is why callers copy it into an ArrayDeque
        // before changing it.
        mruRecordsList = Arrays.asList(split);

        return mruRecordsList;
    }


    /**
     * Add a record to the MRU
     *
     * @param repositoryFilePath full path to the repository file to associate with these records
     * @param recordName         name of the record to add to the list
     */
    public final void add(String repositoryFilePath, String recordName) {

        ArrayDeque<String> mruRecordsDeque = new ArrayDeque<>(getRecords(repositoryFilePath));
        // Removing an existing entry first means adding it again moves it to the front instead of
        // duplicating it.
        boolean removed = mruRecordsDeque.remove(recordName);

        if (removed) {
            logger.debug("Found and removed record: {}", recordName);
        }

        // Add to front of deque
        mruRecordsDeque.addFirst(recordName);

        logger.debug("List after adding: {}", mruRecordsDeque.toString());

        // Make sure that the list doesn't go over a maximum length
        while (mruRecordsDeque.size() > MAX_RECORDS) {
            // Example: 10 stored names plus a new one gives 11, so the oldest, at the tail, is
            // dropped.
            mruRecordsDeque.pollLast();
        }

        logger.debug("List after removing: {}", mruRecordsDeque.toString());

        String joined = StringUtils.join(mruRecordsDeque, SEPARATOR);
        logger.debug("joined before encryption: {}", joined);
        String encJoined = "";
        if (!joined.isEmpty()) {
            BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
            textEncryptor.setPassword("<mru-encryption-password>");
            encJoined = textEncryptor.encrypt(joined);
        }

        properties.setProperty(repositoryFilePath, encJoined);

        saveProperties();
    }


    /**
     * Remove a record from the MRU
     *
     * @param repositoryFilePath full path to the repository file to associate with these records
     * @param recordName         name of the record to remove from the list
     */
    public final void remove(String repositoryFilePath, String recordName) {

        ArrayDeque<String> mruRecordsDeque = new ArrayDeque<>(getRecords(repositoryFilePath));
        boolean removed = mruRecordsDeque.remove(recordName);

        if (removed) {
            logger.debug("Found and removed record: {}", recordName);
        }

        logger.debug("List after removing: {}", mruRecordsDeque.toString());

        // Make sure that the list doesn't go over a maximum length
        while (mruRecordsDeque.size() > MAX_RECORDS) {
            mruRecordsDeque.pollLast();
        }

        logger.debug("List after removing: {}", mruRecordsDeque.toString());

        String joined = StringUtils.join(mruRecordsDeque, SEPARATOR);
        logger.debug("joined before encryption: {}", joined);
        String encJoined = "";
        // Removing the last name stores "", the same value clearRecords writes.
        if (!joined.isEmpty()) {
            BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
            textEncryptor.setPassword("<mru-encryption-password>");
            encJoined = textEncryptor.encrypt(joined);
        }

        properties.setProperty(repositoryFilePath, encJoined);

        saveProperties();
    }

    /**
     * Clear out the MRU records of a repository
     *
     * @param repositoryFilePath full path to the repository to associated with these records
     */
    public final void clearRecords(String repositoryFilePath) {
        // The key is kept with an empty value rather than removed; getRecords treats both the
        // same.
        properties.setProperty(repositoryFilePath, "");
        saveProperties();
    }
}
