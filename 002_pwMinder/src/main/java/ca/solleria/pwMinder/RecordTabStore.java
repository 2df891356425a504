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
 * This class provides methods to store and retrieve the opened record tabs from a properties file 
 * in the user's home directory.
 */
public enum RecordTabStore {
	/**
	 * Single shared store; the enum constructor runs once, when the class is first used, and every
	 * caller shares its properties.
	 */
	INSTANCE;	
	
	private static Logger logger = LogManager.getLogger(RecordTabStore.class);
	
	private static String tabsFileName = "recordTabs.xml";
	private static char delimiter = '"';	// separator between tab names in the stored string
	
	private File tabsFile;
	private Properties properties;
	private boolean loaded = false;

	RecordTabStore() {
		File homeDir = new File(SystemUtils.USER_HOME);
		File pwminderDir = new File(homeDir, ".pwminder");
		// static fields are not yet initialized while the enum constant is being constructed
		tabsFile = new File(pwminderDir, "recordTabs.xml");
		properties = new Properties();
	}
	
	/**
	 * Load the properties from the tabs file, if it exists.
	 */
	private void loadProperties() {
		// A missing or unreadable file leaves loaded false, so the next loadTabs tries the file
		// again.
		if (tabsFile.exists()) {
			// Load the properties
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(tabsFile);
				// loadFromXML adds to the existing entries without clearing them, so keys set in
				// memory but absent from the file survive a reload.
				properties.loadFromXML(fis);
				loaded = true;
			} catch (Exception e) {
				// Unable to load properties, so warn.
				logger.warn("Error loading Record tab properties", e);
			} finally {
				IOUtils.closeQuietly(fis);
			}
		}
	}
	
	/**
	 * Save the list of open tab names to a properties file.  The properties file stores 
	 * the last opened tabs for different repository files.
	 * 
	 * @param recordTabsList a list of open tab names
	 * @param repositoryFilePath the file path of the current repository.
	 */
	public final void saveTabs(ArrayList recordTabsList, String repositoryFilePath) {
		// Tab names must not contain the double quote, or they come back split into several names.
		// An empty list joins to "".
		String joined = org.apache.commons.lang3.StringUtils.join(recordTabsList, delimiter);
		logger.debug("Saving Joined: {}", joined);
		
		String encJoined = "";	// default to empty.
		
		// An empty list is stored as an empty value, which loadTabs reads back as no tabs.
		if (!joined.isEmpty()) {
			// Encrypt joined. BasicTextEncryptor is thread safe--no need to synchronize.
			BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
			textEncryptor.setPassword("ENCRYPTION_PASSWORD_PLACEHOLDER");
			encJoined = textEncryptor.encrypt(joined);
		}
		
		logger.debug("Storing - key: {}, value: {}", repositoryFilePath, encJoined);
		
		// Update the properties
		properties.setProperty(repositoryFilePath, encJoined);
		
		// Save the file
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(tabsFile);
			properties.storeToXML(fos, String.format("Updated on: %s", (new Date()).toString()));
			fos.flush();
			// Makes the next loadTabs reread the file just written. If writing fails, the new
			// value still stays in memory.
			loaded = false;
		} catch (Exception e) {
			logger.warn("Error saving record tabs data to properties file.", e);
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}
	
	/**
	 * Load the list of open tab names from a properties file.  The properties will be found 
	 * using the key which is the file path of the repository.
	 * 
	 * @param repositoryFilePath the file path of the current repository.
	 * 
	 * @return a new list of strings, each of which is the name of the record tab.
	 */
	public final List<String> loadTabs(String repositoryFilePath) {
		List<String> recordTabsList = new ArrayList<String>();
		
		// Load the properties if they haven't been already
		if ( ! loaded) {
			loadProperties();
		}
		
		// Get the last open records
		logger.debug("Getting last open tabs using key: {}", repositoryFilePath);
		// A repository with no saved entry falls back to "", which gives an empty list.
		String encJoined = properties.getProperty(repositoryFilePath, "");
		logger.debug("Loading encJoined: {}", encJoined);
		
		String joined = "";
		
		if ( ! encJoined.isEmpty()) {
			// Decrypt encJoined. BasicTextEncryptor is thread safe--no need to synchronize.
			BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
			textEncryptor.setPassword("ENCRYPTION_PASSWORD_PLACEHOLDER");
			
			// This can throw an EncryptionOperationNotPossibleException.
			joined = textEncryptor.decrypt(encJoined);
		}
		
		logger.debug("Loading joined: {}", joined);
		// Split the string up into a list of tab names
		String[] splitTabs = org.apache.commons.lang3.StringUtils.split(joined, delimiter);
		// The returned list is fixed-size: callers can replace elements but cannot add or remove
		// them.
		recordTabsList = Arrays.asList(splitTabs);

		return recordTabsList;
	}
}
