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
 * Singleton enum that stores the open record tabs of each repository.
 */
public enum RecordTabsStore {
    INSTANCE;

    /** Class level logger. */
    private static Logger LOG = LogManager.getLogger(RecordTabsStore.class);

    /** Name of the locally stored file. */
    private static String RECORD_TABS_FILE_NAME = "recordTabs.xml";

    /** String separator. */
    private static char SEPARATOR = '"';

    /** Record tabs backing file. */
    private File recordTabsFile;

    /** Properties instance. */
    private Properties properties;

    /** True when the properties have been loaded from the backing file. */
    private boolean propertiesLoaded = false;

    /**
     * Singleton Constructor.
     */
    RecordTabsStore() {
        final File homeDir = new File(SystemUtils.USER_HOME);
        final File dotPwMinderDirPath = new File(homeDir, ".pwminder");
        recordTabsFile = new File(dotPwMinderDirPath, "recordTabs.xml");
        properties = new Properties();
    }

    /**
     * Loads the record tabs property values from the local file, if it exists.
     */
    private void loadProperties() {
        if (!recordTabsFile.exists()) {
            return;
        }

        FileInputStream fin = null;

        try {
            fin = new FileInputStream(recordTabsFile);
            properties.loadFromXML(fin);
            propertiesLoaded = true;
        } catch (Exception e) {
            LOG.warn("Error loading Record tab properties", e);
        } finally {
            IOUtils.closeQuietly(fin);
        }
    }

    /**
     * Saves the current state of the open record tabs.
     * @param tabsTitles list of open record tab titles, stored joined by a
     * double quote (") - SEPARATOR.
     * @param dbxFile String containing the definitive location of the repository.
     */
    public final void saveRecordTabs(final List<String> tabsTitles, final String dbxFile) {

        final String key;

        key = dbxFile;

        final String joined = StringUtils.join(tabsTitles, SEPARATOR);

        LOG.debug("Saving Joined: {}", joined);

        String encJoined = "";

        if (! joined.isEmpty()) {
            BasicTextEncryptor bte = new BasicTextEncryptor();
            bte.setPassword("UERaiXX_0euDsXWt89AG");
            encJoined = bte.encrypt(joined);
        }

        LOG.debug("Storing - key: {}, value: {}", key, encJoined);

        properties.setProperty(key, encJoined);

        FileOutputStream fout = null;

        try {
            fout = new FileOutputStream(recordTabsFile);
            properties.storeToXML(fout, String.format("Updated on: %s", (new Date()).toString()));
            fout.flush();
            propertiesLoaded = false;
        } catch (Exception e) {
            LOG.warn("Error saving record tabs data to properties file.", e);
        } finally {
            IOUtils.closeQuietly(fout);
        }
    }

    /**
     * Retrieves a list of the last open record tabs titles for a given repository.
     * @param dbxFile absolute path to File representing the current repository.
     * @return List containing zero or more String record tab titles.
     */
    public final List<String> getRecordTabs(final String dbxFile) {

        List<String> tabsTitles = new ArrayList<String>();

        if (!propertiesLoaded) {
            loadProperties();
        }

        LOG.debug("Getting last open tabs using key: {}", dbxFile);
        String encJoined = properties.getProperty(dbxFile, "");
        LOG.debug("Loading encJoined: {}", encJoined);

        String joined = "";

        if (!encJoined.isEmpty()) {
            BasicTextEncryptor bte = new BasicTextEncryptor();
            bte.setPassword("UERaiXX_0euDsXWt89AG");
            joined = bte.decrypt(encJoined);
        }

        LOG.debug("Loading joined: {}", joined);

        tabsTitles = Arrays.asList(StringUtils.split(joined, SEPARATOR));
        return tabsTitles;
    }
}
