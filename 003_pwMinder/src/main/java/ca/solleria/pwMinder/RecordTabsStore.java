/*
 * Persists, for each key, the list of record ids open as tabs, in an XML properties file under the
 * user's home directory. saveRecords joins the ids with double quotes, encrypts them with
 * BasicTextEncryptor and rewrites the whole file; getRecords reverses this, loading the file into
 * the shared Properties when needed. The list is stored exactly as given, with no de-duplication
 * or size cap.
 */
package ca.solleria.pwMinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
 * Class for storing the records currently open as tabs, per key.
 */
public enum RecordTabsStore {
    INSTANCE;

    private static final Logger LOGGER = LogManager.getLogger(RecordTabsStore.class);
    
    private File recordsFile;
    private Properties properties;
    /**
     * Set to true after a load so the file is read once; each save sets it back to false, so the
     * next getRecords rereads the file.
     */
    private boolean dirty = false;


    RecordTabsStore() {
        File home = new File(SystemUtils.USER_HOME);
        File appDir = new File(home, ".pwminder");
        this.recordsFile = new File(appDir, "recordTabs.xml");
        properties = new Properties();
    }
    
    /**
     * Saves list of records using a key.
     * 
     * @param records List of record ids
     * @param key    A key to set list of records to.
     */
    public final void saveRecords(List<String> records, String key) {
        
        // Order is kept as given; an id containing '"' would come back as several ids, and an
        // empty list gives "", which is stored unencrypted.
        String joined = StringUtils.join(records, '"');
        LOGGER.debug("Saving Joined: {}", joined);
        
        String encJoined = "";
        if (!joined.isEmpty()) {
            BasicTextEncryptor textEncryptor = new BasicTextEncryptor();

            String password = "ENCRYPTION_PASSWORD_PLACEHOLDER";

            textEncryptor.setPassword(password);
            encJoined = textEncryptor.encrypt(joined);
        }
        
        LOGGER.debug("Storing - key: {}, value: {}", key, encJoined);
        properties.setProperty(key, encJoined);
        
        // Failures while writing, such as a missing directory, are only logged, and properties
        // still holds the new value in memory.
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
     * Returns a List of last open tabs for a key.
     * 
     * @return a List of last open tabs.
     */
    public final List<String> getRecords(String key) {
        List<String> allRecords = new ArrayList<>();

        // Loads only if no load has happened since the last save and the file exists.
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
        LOGGER.debug("Getting last open tabs using key: {}", key);
        String encJoined = properties.getProperty(key, "");
        LOGGER.debug("Loading encJoined: {}", encJoined);
        
        String joined = "";
        if (!encJoined.isEmpty()) {
            BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
    
            String password = "ENCRYPTION_PASSWORD_PLACEHOLDER";
    
            textEncryptor.setPassword(password);
            // decrypt throws on a value it cannot decrypt; this is outside any try, so the
            // exception reaches the caller.
            joined = textEncryptor.decrypt(encJoined);
        }
        LOGGER.debug("Loading joined: {}", joined);
        
        String[] splits = StringUtils.split(joined, '"');
        // The result is a fixed-size list, so a caller must copy it before adding or removing ids.
        allRecords = Arrays.asList(splits);

        return allRecords;
    }
}
