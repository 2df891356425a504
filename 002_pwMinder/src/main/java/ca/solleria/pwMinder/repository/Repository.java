/*
 * Holds one password repository as an XML document in memory: a REPOSITORY root whose attributes
 * carry version, name, description, licence flag and created/modified times, with CATEGORIES,
 * RECORDS and an optional FAVOURITES child. One constructor builds a new document with nine
 * standard categories and no file. The other decrypts a file, upgrades older document versions
 * after backing the file up, fills in missing record timestamps and category HIDDEN tags, and then
 * copies the root attributes into fields. Query methods run XPath against the document and wrap
 * the matching elements in PasswordRecord or Category objects. Mutators change only the in-memory
 * document; save re-encrypts the whole document with AES and writes it to the file, keeping a .bak
 * copy of the previous contents.
 */
package ca.solleria.pwMinder.repository;

import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.DialogSizes;
import ca.solleria.pwMinder.DocumentUpgrader;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.LockFileShutdownHook;
import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.crypto.AesRepositoryCodec;
import ca.solleria.pwMinder.crypto.DesRepositoryCodec;
import ca.solleria.pwMinder.resources.RepositoryStrings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.prefs.BackingStoreException;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.input.JDOMParseException;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

/**
 * Acts as a named tree entity: getName, getDescription, getIcon and toString give the label, text
 * and icon shown for the repository as a whole. The name and description fields are separate from
 * the root attributes; updateNameAndDescription copies the fields onto the document before a save.
 */
public class Repository implements ca.solleria.pwMinder.repository.NamedEntity {

    /**
     * The storage type is recorded by the constructors and read back by isLocal and isDropbox;
     * save and open work from the file path in the same way for both types.
     */
    public enum StorageType { LOCAL, DROPBOX }

    private static Logger LOG = LogManager.getLogger(Repository.class);

    /**
     * Element names for the document skeleton: REPOSITORY is the root, CATEGORIES and RECORDS sit
     * directly under it, and FAVOURITES is added only by addFavourite.
     */
    private static String REPOSITORY_TAG = "REPOSITORY";
    private static String CATEGORIES_TAG = "CATEGORIES";
    private static String RECORDS_TAG = "RECORDS";
    private static String FAVOURITES_TAG = "FAVOURITES";

    /**
     * Each child of FAVOURITES is a RECORD_NAME element whose text is the NAME of a record, so
     * favourites refer to records by name rather than by position.
     */
    private static String RECORD_NAME_TAG = "RECORD_NAME";

    /**
     * Attribute names read from and written to the root element. CREATED_ATTR and MODIFIED_ATTR
     * also appear on RECORD and CATEGORY elements and hold milliseconds since the epoch as decimal
     * strings, as written by Long.toString.
     */
    private static String VERSION_ATTR = "version";
    private static String NAME_ATTR = "name";
    private static String DESCRIPTION_ATTR = "description";
    private static String LICENSED_ATTR = "licensed";

    private static String YES_VALUE = "Y";

    private static String CREATED_ATTR = "created";
    private static String MODIFIED_ATTR = "modified";

    private static int PRIMARY_INDEX = 0;
    private static int SECONDARY_INDEX = 1;

    // Type of Storage
    private StorageType storageType = StorageType.LOCAL;

    // Master Password
    private char[] masterPassword = null;

    /** The Repository as a XML Document */
    private Document document = null;

    // Repository Version
    private String version = null;

    // Repository Name
    private String name = null;

    // Repository Description
    private String description = null;

    // Repository License Flag
    private boolean licensed = false;

    // Repository Created Date
    private Date createdDate = null;

    // Repository Modified Date
    private Date modifiedDate = null;

    // The repository file
    private File file = null;

    // Modified repository flag
    private boolean modified = false;

    // Flag indicating whether the repository is in search mode
    private boolean inSearchMode = false;


    /**
     * Required default no-arg constructor
     */
    public Repository() {
    }


    /*
     * This constructor is used to create new Repositories.
     */
    public Repository(String name, String description, char[] password,
                      StorageType repositoryType) throws PwMinderException {

        // Builds a brand-new repository entirely in memory; no file exists yet, so setFile must be
        // called before save, which needs the file's parent directory.
        this.name = name;
        this.description = description;

        // The array is stored as given, so later changes to the caller's array are visible here
        // and to save.
        masterPassword = password;
        // New documents start at version 2.6, the same target version quoted in the upgrade
        // message of the opening constructor, so a freshly created file is not upgraded when it is
        // next opened.
        version = "2.6";

        // Set the repository type
        setStorageType(repositoryType);

        // Set created and modified dates
        this.createdDate = new Date(System.currentTimeMillis());
        // Created and modified are taken from two separate clock reads, so they can differ by a
        // millisecond; both are written to the root as epoch-millisecond strings.
        this.modifiedDate = new Date(System.currentTimeMillis());

        // Build JDOM Document
        document = new Document();

        // Repository Element
        Element repositoryElement = new Element(ca.solleria.pwMinder.repository.Repository.REPOSITORY_TAG);
        // The root attributes mirror the fields set above so that reopening the saved file
        // restores the same name, description, version and dates.
        repositoryElement.setAttribute(ca.solleria.pwMinder.repository.Repository.VERSION_ATTR, version);
        repositoryElement.setAttribute(ca.solleria.pwMinder.repository.Repository.NAME_ATTR, this.name);
        repositoryElement.setAttribute(ca.solleria.pwMinder.repository.Repository.DESCRIPTION_ATTR, this.description);
        // A new repository is always written as unlicensed; the open constructor treats only a
        // value of Y, in any case, as licensed.
        repositoryElement.setAttribute(ca.solleria.pwMinder.repository.Repository.LICENSED_ATTR, "N");
        repositoryElement.setAttribute(ca.solleria.pwMinder.repository.Repository.CREATED_ATTR, Long.toString(createdDate.getTime()));
        repositoryElement.setAttribute(ca.solleria.pwMinder.repository.Repository.MODIFIED_ATTR, Long.toString(modifiedDate.getTime()));

        // Category Elements
        Element categoriesElement = new Element(ca.solleria.pwMinder.repository.Repository.CATEGORIES_TAG);
        // Nine standard categories are created, each with an empty icon value and CUSTOM set to N,
        // so getStandardCategories returns all of them and getCustomCategories returns none until
        // a category with CUSTOM Y is added.
        categoriesElement.addContent(
                ca.solleria.pwMinder.repository.Repository.createCategoryElement("Alarm System", "Passcodes for alarm systems.", "", "N"));
        categoriesElement.addContent(
                ca.solleria.pwMinder.repository.Repository.createCategoryElement("Bank Account", "Passwords for Bank Accounts.", "", "N"));
        categoriesElement.addContent(
                ca.solleria.pwMinder.repository.Repository.createCategoryElement("Cell Phone", "Cell phone PIN", "", "N"));
        categoriesElement.addContent(
                ca.solleria.pwMinder.repository.Repository.createCategoryElement("Computer Account", "Passwords used to log in to computers or networks.", "", "N"));
        categoriesElement.addContent(
                ca.solleria.pwMinder.repository.Repository.createCategoryElement("Credit Card", "Credit Card information", "", "N"));
        categoriesElement.addContent(
                ca.solleria.pwMinder.repository.Repository.createCategoryElement("Email Account", "Passwords for email accounts.", "", "N"));
        categoriesElement.addContent(
                ca.solleria.pwMinder.repository.Repository.createCategoryElement("Software Account", "Passwords used to log in to software applications.", "", "N"));
        categoriesElement.addContent(
                ca.solleria.pwMinder.repository.Repository.createCategoryElement("Web Site", "Passwords used to log in to web sites.", "", "N"));
        categoriesElement.addContent(
                ca.solleria.pwMinder.repository.Repository.createCategoryElement("Misc", "Miscellaneous logins and passwords.", "", "N"));
        // These categories carry no HIDDEN element; the opening constructor adds HIDDEN set to N
        // the first time the saved file is opened.
        repositoryElement.addContent(categoriesElement);

        // Record Elements
        Element recordsElement = new Element(ca.solleria.pwMinder.repository.Repository.RECORDS_TAG);
        // RECORDS starts empty; addRecord appends to this element, so it has to exist before any
        // record is added.
        repositoryElement.addContent(recordsElement);

        // Setting the root last means the document is not usable until every element above has
        // been attached.
        document.setRootElement(repositoryElement);

        // Write out debug info
        LOG.debug("Repository '{}' document built.", this.name);

        // There is no File at this point, so set explicitly to null
        file = null;
    }


    /*
     * This constructor is used when a Repository is opened.
     */
    public Repository(File repositoryFile, char[] masterPassword,
                      StorageType repositoryType) throws PwMinderException {

        // Holds the start time in milliseconds and is later overwritten with the elapsed time for
        // the debug log.
        long timingBelt = System.currentTimeMillis();

        // Set values
        this.file = repositoryFile;
        // The file must be assigned before decoding, because the codecs are handed getFilePath(),
        // which returns "N/A" while file is null.
        setStorageType(repositoryType);

        // Opening tries the AES codec first and falls back to the DES codec on any AES failure;
        // only the DES attempt turns errors into user-facing exceptions.
        boolean failedAES = false;
        // try AES - new encoding
        try {
            // Any exception from AES decoding, whether a wrong password, a different format or an
            // I/O error, is logged as a warning and swallowed so the DES attempt can run.
            AesRepositoryCodec decoder = new AesRepositoryCodec();

            // Do the open
            document = decoder.decode(getFilePath(), masterPassword);
            LOG.debug("Opened the following Repository from {}.", getFilePath());
        } catch (Exception e) {
            LOG.warn("Exception occurred when decrypting using AES, trying DES instead.");
            failedAES = true;
        }

        // try DES before throwing an exception.
        if (failedAES) {
            // Open and decode repository
            try {
                // A repository successfully read with DES is held as an ordinary document; save
                // uses only the AES codec, so the next save writes it in AES form.
                DesRepositoryCodec decoder = new DesRepositoryCodec();

                // Do the open
                document = decoder.decode(getFilePath(), masterPassword);
                LOG.debug("Opened the following Repository from {}.", getFilePath());
            } catch (JDOMParseException jpe) {
                // Decoded, but not an XML file, possibly-password is incorrect
                LOG.warn("Error parsing repository document.");
                // A JDOMParseException means the bytes decrypted but did not parse as XML, which
                // is reported to the user as an incorrect master password rather than a damaged
                // file.
                throw new PwMinderException(RepositoryStrings.getString("PASSWORD_INCORRECT_MSG"));
            } catch (Exception e) {
                // Something else
                LOG.error("Error creating repository document.", e);
                // Any other DES failure, such as a missing or unreadable file, becomes the generic
                // open-repository error with the cause attached.
                throw new PwMinderException(RepositoryStrings.getString("OPEN_REPOSITORY_ERROR_MSG"), e);
            }
        }

        // check version currently supported vs file version
        DocumentUpgrader documentUpgrader = new DocumentUpgrader();
        // The version is read from the root attribute before any upgrade; a missing attribute
        // gives null, which is passed as is to isOlderThanTarget.
        String docVersion = document.getRootElement().getAttributeValue(ca.solleria.pwMinder.repository.Repository.VERSION_ATTR);
        // The upgrade block runs in a fixed order: inform the user, check the file can be written,
        // make a versioned backup, upgrade the document, then save; a failure at any step throws
        // before the next one.
        if (DocumentUpgrader.isOlderThanTarget(docVersion)) {
            //
            // Upgrade is required, inform user of backup
            String upgradeMsg = String.format(RepositoryStrings.getString("REPOSITORY_UPGRADE_MSG"),
                    docVersion, "2.6");
            // This dialog is modal with no parent, so opening an old repository blocks on the user
            // before any file is touched.
            JOptionPane.showMessageDialog(null, upgradeMsg,
                    RepositoryStrings.getString("REPOSITORY_UPGRADE_MSG_TITLE"),
                    JOptionPane.INFORMATION_MESSAGE);

            // Test for writability of file
            repositoryFile.setWritable(true, true);
            // setWritable asks for owner write permission and canWrite confirms whether that
            // worked; the upgrade needs to overwrite the file, so a file that stays read-only or
            // locked aborts the open here.
            if (!repositoryFile.canWrite()) {
                LOG.error("Repository file is not writable and may be locked.");
                throw new PwMinderException(RepositoryStrings.getString("REPOSITORY_NOT_WRITABLE_MSG"));
            }

            // Backup file
            File backupFile = null;
            // The backup is a full copy named from the old version, for example home.pwm at
            // version 2.4 becomes home_2.4.pwm.bak beside it; on success it is made read-only, and
            // if the upgrade throws it is renamed over the original to restore the untouched
            // bytes.
            try {
                backupFile = createBackupFile(repositoryFile, docVersion);
            } catch (Exception e) {
                LOG.error("Could not back up Repository File: {}", repositoryFile.getAbsolutePath(), e);
                // After a failed backup the repository file is marked not writable for all users
                // before the error is reported.
                repositoryFile.setWritable(false, false);
                throw new PwMinderException(String.format(RepositoryStrings.getString("FAILED_BACKUP_MSG"),
                        repositoryFile.getAbsolutePath(), e.getLocalizedMessage()));
            }

            // Upgrade document
            try {
                // Call Upgrade
                document = documentUpgrader.upgrade(document);
                // Record Upgraded
                // Set backup file to readonly
                backupFile.setWritable(false, false);
            } catch (Exception e) {
                // An error occurred during upgrade
                LOG.error("Error occurred while upgrading repository", e);
                // Put backup back
                backupFile.renameTo(repositoryFile);
                // The upgrade exception is rethrown below, so the caller never receives a
                // half-upgraded repository object.
                LOG.error("Backup file reset.");
                // Display error, stop upgrade, and exit by throwing an exception
                throw new PwMinderException(RepositoryStrings.getString("UPGRADE_ERROR_MSG"), e);
            }

            // Save the upgraded document
            this.save(masterPassword);

            // Display success message
            JOptionPane.showMessageDialog(null,
                    RepositoryStrings.getString("UPGRADE_SUCCESS_MSG") + backupFile.getAbsolutePath(),
                    RepositoryStrings.getString("UPGRADE_SUCCESS_MSG_TITLE"),
                    JOptionPane.INFORMATION_MESSAGE);
        }

        //
        // Test for writability of file
        repositoryFile.setWritable(true, true);
        // Repeated for every file, upgraded or not, since the repository is expected to be saved
        // back in place later.
        if (!repositoryFile.canWrite()) {
            LOG.error("Repository file is not writable and may be locked.");
            throw new PwMinderException(RepositoryStrings.getString("REPOSITORY_NOT_WRITABLE_MSG"));
        }

        //
        // Ensure all records have created and modified attributes
        //
        boolean needsSave = false;
        // Records lacking timestamps inherit the repository's own modified time, or the current
        // time when the root has none; for example a root modified value of 1000 gives each such
        // record created and modified values of 1000.
        String modifiedValue = document.getRootElement().getAttributeValue(ca.solleria.pwMinder.repository.Repository.MODIFIED_ATTR);
        if (modifiedValue == null) {
            modifiedValue = Long.toString(System.currentTimeMillis());
        }

        // Get a list of records
        Element recordsElement = document.getRootElement().getChild(ca.solleria.pwMinder.repository.Repository.RECORDS_TAG);
        // getChildren returns the live child list, but only attributes are changed inside the
        // loop, so the iteration is not disturbed.
        List<Element> recordList = recordsElement.getChildren("RECORD");
        Iterator<Element> recordListItr = recordList.iterator();
        while (recordListItr.hasNext()) {
            Element recordElement = recordListItr.next();

            // Check for the presence of the created attribute
            Attribute createdAttribute = recordElement.getAttribute(ca.solleria.pwMinder.repository.Repository.CREATED_ATTR);
            // A missing attribute and an empty one are treated the same way: both receive
            // modifiedValue and mark the document as needing a save.
            if (createdAttribute == null) {
                LOG.info("Found missing 'created' attribute, so adding.");
                needsSave = true;
                recordElement.setAttribute(ca.solleria.pwMinder.repository.Repository.CREATED_ATTR, modifiedValue);
            } else if (createdAttribute.getValue().length() == 0) {
                LOG.info("Found empty 'created' attribute, so adding value.");
                needsSave = true;
                recordElement.setAttribute(ca.solleria.pwMinder.repository.Repository.CREATED_ATTR, modifiedValue);
            }

            // Check for the presence of the modified attribute
            Attribute modifiedAttribute = recordElement.getAttribute(ca.solleria.pwMinder.repository.Repository.MODIFIED_ATTR);
            // The modified attribute is checked independently of created, so a record may have one
            // or both filled in.
            if (modifiedAttribute == null) {
                LOG.info("Found missing 'modified' attribute, so adding.");
                needsSave = true;
                recordElement.setAttribute(ca.solleria.pwMinder.repository.Repository.MODIFIED_ATTR, modifiedValue);
            } else if (modifiedAttribute.getValue().length() == 0) {
                LOG.info("Found empty 'modified' attribute, so adding value.");
                needsSave = true;
                recordElement.setAttribute(ca.solleria.pwMinder.repository.Repository.MODIFIED_ATTR, modifiedValue);
            }
        } // next record

        // If missing attribute was discovered, an upgrade must be done and repository saved
        if (needsSave) {
            // the repository does NOT have the date/timestamp attributes
            this.save(masterPassword);
        }

        //
        // Ensure that HIDDEN tags are set for each Category
        //
        boolean addedHiddenTag = false;
        // A document without CATEGORIES is only logged; it is not rebuilt here.
        Element categoriesElement = document.getRootElement().getChild(ca.solleria.pwMinder.repository.Repository.CATEGORIES_TAG);
        if (categoriesElement == null) {
            LOG.warn("Could not find CATEGORIES tag");
        } else {
            List<Element> categoryList = categoriesElement.getChildren("CATEGORY");
            Iterator<Element> categoryListItr = categoryList.iterator();
            while (categoryListItr.hasNext()) {
                Element categoryElement = categoryListItr.next();

                // Check for the presence of a HIDDEN tag
                Element hiddenTagElement = categoryElement.getChild("HIDDEN");
                // Each category without a HIDDEN child gets HIDDEN set to N, meaning visible, and
                // the repaired document is saved; the log call reads the NAME child, so each
                // category is expected to have one.
                if (hiddenTagElement == null) {
                    LOG.info("Hidden tag is missing for: {}, so adding HIDDEN element",
                            categoryElement.getChild("NAME").getTextNormalize());
                    addedHiddenTag = true;
                    hiddenTagElement = new Element("HIDDEN");
                    hiddenTagElement.setText("N");
                    categoryElement.addContent(hiddenTagElement);
                } else {
                    LOG.debug("Hidden tag found for: {}", categoryElement.getChild("NAME").getTextNormalize());
                }
            }
        }
        // If missing tag was discovered, an upgrade must be done and repository saved
        if (addedHiddenTag) {
            //  the repository does NOT have the hidden tag for at least one category
            this.save(masterPassword);
        }

        //
        // Setup the Repository properties
        //
        try {
            // These reads come after any upgrade and repair saves, so the fields reflect the final
            // document rather than the file as it was first decoded.
            Element repositoryElement = document.getRootElement();

            // Retrieve some properties of the repository
            version = repositoryElement.getAttributeValue(ca.solleria.pwMinder.repository.Repository.VERSION_ATTR);
            name = repositoryElement.getAttributeValue(ca.solleria.pwMinder.repository.Repository.NAME_ATTR);
            description = repositoryElement.getAttributeValue(ca.solleria.pwMinder.repository.Repository.DESCRIPTION_ATTR);

            // Check licensed or not
            String licensedValue = repositoryElement.getAttributeValue(ca.solleria.pwMinder.repository.Repository.LICENSED_ATTR);
            // A missing licensed attribute gives null here, and the resulting exception is caught
            // below and rethrown as the generic repository-object error.
            if (licensedValue.equalsIgnoreCase("Y")) {
                licensed = true;
            } else {
                licensed = false;
            }

            String createdValue = repositoryElement.getAttributeValue(ca.solleria.pwMinder.repository.Repository.CREATED_ATTR);
            // A missing or empty value becomes the current time. An unparsable value is logged and leaves
            // createdDate null, so getCreatedText then shows "N/A".
            if (createdValue == null || createdValue.equals("")) {
                // Default to NOW
                createdDate = new Date();
            } else {
                try {
                    createdDate = new Date(Long.parseLong(createdValue));
                } catch (NumberFormatException nfe) {
                    LOG.warn("Could not parse created date in repository: {}", createdValue, nfe);
                }
            }

            // Same handling as the created date: missing or empty means now, and an unparsable
            // value is logged and leaves modifiedDate as it was, so getModifiedText shows "N/A"
            // when nothing set it earlier.
            modifiedValue = repositoryElement.getAttributeValue(ca.solleria.pwMinder.repository.Repository.MODIFIED_ATTR);
            if (modifiedValue == null || modifiedValue.equals("")) {
                // Default to NOW
                modifiedDate = new Date();
            } else {
                try {
                    modifiedDate = new Date(Long.parseLong(modifiedValue));
                } catch (NumberFormatException nfe) {
                    LOG.warn("Could not parse modified date in repository: {}", modifiedValue, nfe);
                }
            }
            // The elapsed time covers decryption, any upgrade, the repairs and any saves they
            // triggered.
            timingBelt = System.currentTimeMillis() - timingBelt;
            LOG.debug("Time to open repository '{}': {} ms.", name, timingBelt);
        } catch (Exception e) {
            // Any unexpected exception while reading properties is wrapped, so callers see only
            // PwMinderException from this constructor.
            LOG.error("Error creating repository object.", e);
            throw new PwMinderException("Error creating repository object.", e);
        }
    }

    /**
     * getStorageType
     *
     * @return
     */
    private StorageType getStorageType() {
        return storageType;
    }

    /**
     * setRepositoryType
     *
     * @param repositoryType
     */
    private void setStorageType(StorageType repositoryType) {
        storageType = repositoryType;
    }

    /**
     * isLocal
     *
     * @return
     */
    public final boolean isLocal() {
        // True only for LOCAL; a null storage type makes both isLocal and isDropbox false.
        if (storageType == StorageType.LOCAL) {
            return true;
        } else {
            return false;
        }
    } // isLocal

    /**
     * isDropbox
     *
     * @return
     */
    public final boolean isDropbox() {
        if (storageType == StorageType.DROPBOX) {
            return true;
        } else {
            return false;
        }
    } // isDropbox

    /**
     * Replaces the whole document with the default skeleton: nine standard categories and no
     * records or favourites. The current version, name and description fields are written back,
     * while created and modified restart at the current time.
     */
    private void resetRepository() {

        // Set created and modified dates
        this.createdDate = new Date(System.currentTimeMillis());
        this.modifiedDate = new Date(System.currentTimeMillis());

        // Build JDOM Document
        document = new Document();

        // Repository Element
        Element repositoryElement = new Element(ca.solleria.pwMinder.repository.Repository.REPOSITORY_TAG);
        repositoryElement.setAttribute(ca.solleria.pwMinder.repository.Repository.VERSION_ATTR, version);
        repositoryElement.setAttribute(ca.solleria.pwMinder.repository.Repository.NAME_ATTR, name);
        repositoryElement.setAttribute(ca.solleria.pwMinder.repository.Repository.DESCRIPTION_ATTR, description);
        // The licensed attribute is reset to N in the document, while the licensed field keeps
        // whatever value it had.
        repositoryElement.setAttribute(ca.solleria.pwMinder.repository.Repository.LICENSED_ATTR, "N");
        repositoryElement.setAttribute(ca.solleria.pwMinder.repository.Repository.CREATED_ATTR, Long.toString(createdDate.getTime()));
        repositoryElement.setAttribute(ca.solleria.pwMinder.repository.Repository.MODIFIED_ATTR, Long.toString(modifiedDate.getTime()));

        // Category Elements
        Element categoriesElement = new Element(ca.solleria.pwMinder.repository.Repository.CATEGORIES_TAG);
        categoriesElement.addContent(
                ca.solleria.pwMinder.repository.Repository.createCategoryElement("Alarm System", "Passcodes for alarm systems.", "", "N"));
        categoriesElement.addContent(
                ca.solleria.pwMinder.repository.Repository.createCategoryElement("Bank Account", "Passwords for Bank Accounts.", "", "N"));
        categoriesElement.addContent(
                ca.solleria.pwMinder.repository.Repository.createCategoryElement("Cell Phone", "Cell phone PIN", "", "N"));
        categoriesElement.addContent(
                ca.solleria.pwMinder.repository.Repository.createCategoryElement("Computer Account", "Passwords used to log in to computers or networks.", "", "N"));
        categoriesElement.addContent(
                ca.solleria.pwMinder.repository.Repository.createCategoryElement("Credit Card", "Credit Card information", "", "N"));
        categoriesElement.addContent(
                ca.solleria.pwMinder.repository.Repository.createCategoryElement("Email Account", "Passwords for email accounts.", "", "N"));
        categoriesElement.addContent(
                ca.solleria.pwMinder.repository.Repository.createCategoryElement("Software Account", "Passwords used to log in to software applications.", "", "N"));
        categoriesElement.addContent(
                ca.solleria.pwMinder.repository.Repository.createCategoryElement("Web Site", "Passwords used to log in to web sites.", "", "N"));
        categoriesElement.addContent(
                ca.solleria.pwMinder.repository.Repository.createCategoryElement("Misc", "Miscellaneous logins and passwords.", "", "N"));
        repositoryElement.addContent(categoriesElement);

        // Record Elements
        Element recordsElement = new Element(ca.solleria.pwMinder.repository.Repository.RECORDS_TAG);
        repositoryElement.addContent(recordsElement);

        // The previous document is dropped here; nothing reaches disk until save is called.
        document.setRootElement(repositoryElement);

        // Write out debug info
        LOG.debug("Repository '{}' document reset.", name);
    }

    /*
     * Used during new Repository creation to create Category elements.
     */
    private static Element createCategoryElement(String name, String description, String iconValue, String customValue) {

        // Category Top Level Element
        Element categoryElement = new Element("CATEGORY");

        //
        // Set Created and Modified attributes to 'now'
        //
        Date now = new Date();
        // Both timestamps use the same Date, so a new category's created and modified values are
        // identical.
        categoryElement.setAttribute(ca.solleria.pwMinder.repository.Repository.CREATED_ATTR, Long.toString(now.getTime()));
        categoryElement.setAttribute(ca.solleria.pwMinder.repository.Repository.MODIFIED_ATTR, Long.toString(now.getTime()));

        // Category Name Element
        Element nameElement = new Element("NAME");
        nameElement.setText(name);
        // Category Display Name Element
        Element displayNameElement = new Element("DISPLAY_NAME");
        // The display name starts equal to the internal name; lookups by findCategoryElement match
        // on NAME, not on DISPLAY_NAME.
        displayNameElement.setText(name);
        // Category Description Element
        Element descriptionElement = new Element("DESCRIPTION");
        descriptionElement.setText(description);
        // Category Icon File Element
        Element iconElement = new Element("ICON");
        iconElement.setText(iconValue);
        // Category Custom Flag Element
        Element customElement = new Element("CUSTOM");
        customElement.setText(customValue);

        // Build the Category Element
        categoryElement.addContent(nameElement);
        categoryElement.addContent(displayNameElement);
        categoryElement.addContent(descriptionElement);
        categoryElement.addContent(iconElement);
        categoryElement.addContent(customElement);

        return categoryElement;
    }

    //
    // Getters and Setters
    //

    /**
     * getDocument
     *
     * @return
     */
    private Document getDocument() {
        return document;
    } // getDocument

    /**
     * getMasterPassword
     *
     * @return
     */
    public final char[] getMasterPassword() {
        // Returns the stored array itself, so a caller that clears it also clears the password
        // used by later saves.
        return masterPassword;
    } // getMasterPassword

    /**
     * setMasterPassword
     *
     * @param password
     */
    public final void setMasterPassword(char[] password) {
        // The array is kept by reference; save only uses it when a caller passes it back in.
        masterPassword = password;
    } // setMasterPassword


    //
    //	Public Methods
    //

    /**
     * getRecordsByCategory
     *
     * @param categoryName
     * @return @throws PwMinderException
     */
    public final List<PasswordRecord> getRecordsByCategory(String categoryName) throws PwMinderException {
        // Finds records whose CATEGORY_NAME child equals the given name exactly, with case and
        // spacing significant, and returns them in document order.
        List<PasswordRecord> recordList = new ArrayList<PasswordRecord>();

        // The category name is bound as an XPath variable
        String expression = "/REPOSITORY/RECORDS/RECORD[CATEGORY_NAME=$categoryName]";
        LOG.debug("Expression: {}",expression);
        XPathExpression<Element> xpath = null;
        List<Element> recordElementList = null;
        try {
            // Binding the name as the XPath variable $categoryName lets names with quotes or
            // brackets match literally instead of changing the expression; String.valueOf turns a
            // null name into the text "null", which then matches only records in a category with
            // that name.
            xpath = XPathFactory.instance().compile(expression, Filters.element(),
                    Collections.<String, Object>singletonMap("categoryName", String.valueOf(categoryName)));
            // The three catch blocks cover a missing document or root, a rejected expression or
            // variable, and an evaluation failure, each wrapped with the category name.
            recordElementList = xpath.evaluate(document.getRootElement());
        } catch (NullPointerException npe) {
            LOG.error("Problem using XPath to find Records for Category {}.", categoryName, npe);
            throw new PwMinderException("Problem using XPath to find Records for Category " + categoryName + ".", npe);
        } catch (IllegalArgumentException iae) {
            LOG.error("Problem using XPath to find Records for Category {}.", categoryName, iae);
            throw new PwMinderException("Problem using XPath to find Records for Category " + categoryName + ".", iae);
        } catch (IllegalStateException ise) {
            LOG.error("Problem using XPath to find Records for Category {}.", categoryName, ise);
            throw new PwMinderException("Problem using XPath to find Records for Category " + categoryName + ".", ise);
        }

        // Iterate through found List of records
        Iterator<Element> recordElmentListItr = recordElementList.iterator();
        while (recordElmentListItr.hasNext()) {
            // Get the next element
            Element recordElement = recordElmentListItr.next();
            // Parse to PasswordRecord object
            PasswordRecord record = new PasswordRecord(recordElement);
            // Add to List
            recordList.add(record);
        }

        return recordList;
    } // getRecordsByCategory


    private List<PasswordRecord> getAllRecords() throws PwMinderException {

        // Returns every RECORD under RECORDS in document order, which is the order they were added
        // by addRecord; an empty RECORDS element gives an empty list.
        List<PasswordRecord> recordList = new ArrayList<PasswordRecord>();

        // Get all records via XPath
        String expression = "/REPOSITORY/RECORDS/RECORD";
        XPathExpression<Element> xpath = null;
        List<Element> recordElementList = null;
        try {
            xpath = XPathFactory.instance().compile(expression, Filters.element());
            recordElementList = xpath.evaluate(document.getRootElement());
        } catch (NullPointerException npe) {
            LOG.error("Problem using XPath to find all Records.", npe);
            throw new PwMinderException("Problem using XPath to find all Records.", npe);
        } catch (IllegalArgumentException iae) {
            LOG.error("Problem using XPath to find all Records.", iae);
            throw new PwMinderException("Problem using XPath to find all Records.", iae);
        } catch (IllegalStateException ise) {
            LOG.error("Problem using XPath to find all Records.", ise);
            throw new PwMinderException("Problem using XPath to find all Records.", ise);
        }

        // Iterate through found List of records
        Iterator<Element> recordElmentListItr = recordElementList.iterator();

        while (recordElmentListItr.hasNext()) {
            // Get the next element
            Element recordElement = recordElmentListItr.next();
            // Parse to PasswordRecord object
            PasswordRecord record = new PasswordRecord(recordElement);
            // Add to List
            recordList.add(record);
        }

        return recordList;
    } // getAllRecords


    /**
     * getSortedRecords - Sorted with the given comparator.
     *
     * @param comparator
     * @return
     */
    public final List<PasswordRecord> getSortedRecords(Comparator<PasswordRecord> comparator) throws PwMinderException {
        // The list is freshly built from the document on each call, so sorting it does not reorder
        // the records in the document.
        List<PasswordRecord> recordList = getAllRecords();
        Collections.sort(recordList, comparator);
        return recordList;
    } // getSortedRecords


    /**
     * searchRecords
     *
     * @param name
     * @param categoryName
     * @param login
     * @param description
     * @return
     */
    public final List<PasswordRecord> searchRecords(String name, String categoryName, String login, String description) throws PwMinderException {

        List<PasswordRecord> recordList = new ArrayList<PasswordRecord>();


        // Double quotes are stripped from each search term because each term is later placed
        // inside a double-quoted XPath string literal; a term such as say "hi" becomes say hi.
        String escapedName = name.replaceAll("\"", "");
        String escapedCategoryName = categoryName.replaceAll("\"", "");
        String escapedLogin = login.replaceAll("\"", "");
        String escapedDescription = description.replaceAll("\"", "");

        // Get all records via custom XPath
        String uppercase = DialogSizes.latinUpperChars;
        // translate maps each character of the uppercase constant to the character at the same
        // position in this lowercase string, so each field is lowercased before contains runs;
        // characters outside the mapping pass through unchanged.
        String lowercase = "abcdefghijklmnopqrstuvwxyzàáâãäåæçèéêëìíîïðñòóôõöøùúûüýþÿœ";

        // Each term is lowercased with Java's rules and matched as a substring of the lowercased
        // field; an empty term makes contains true, so leaving a field blank matches every record.
        // For example a name term of "Bank" becomes "bank" and matches a record named "My BANK
        // login".
        String nameCheck = String.format("contains(translate(NAME, '%s', '%s'), \"%s\")", uppercase, lowercase, escapedName.toLowerCase());
        String categoryNameCheck = String.format("contains(translate(CATEGORY_NAME, '%s', '%s'), \"%s\")", uppercase, lowercase, escapedCategoryName.toLowerCase());
        String loginCheck = String.format("contains(translate(LOGIN, '%s', '%s'), \"%s\")", uppercase, lowercase, escapedLogin.toLowerCase());
        String descriptionCheck = String.format("contains(translate(DESCRIPTION, '%s', '%s'), \"%s\")", uppercase, lowercase, escapedDescription.toLowerCase());

        // All four checks are joined with and, so a record must satisfy every non-empty term; a
        // record lacking one of the four child elements is compared against an empty string.
        String pathExpr = String.format("/REPOSITORY/RECORDS/RECORD[%s and %s and %s and %s]",
                nameCheck,
                categoryNameCheck,
                loginCheck,
                descriptionCheck);
        // The logged expression contains the search terms as typed, minus quotes.
        LOG.debug("pathExpr: " + pathExpr);

        XPathExpression<Element> xpath =null;
        List<Element> recordElementList = null;
        try {
            xpath = XPathFactory.instance().compile(pathExpr, Filters.element());
            recordElementList = xpath.evaluate(document.getRootElement());
        } catch (NullPointerException npe) {
            LOG.error("Problem using XPath to find all Records.", npe);
            throw new PwMinderException("Problem using XPath to find all Records.", npe);
        } catch (IllegalArgumentException iae) {
            LOG.error("Problem using XPath to find all Records.", iae);
            throw new PwMinderException("Problem using XPath to find all Records.", iae);
        } catch (IllegalStateException ise) {
            LOG.error("Problem using XPath to find all Records.", ise);
            throw new PwMinderException("Problem using XPath to find all Records.", ise);
        }

        // Iterate through found List of records
        Iterator<Element> recordElmentListItr = recordElementList.iterator();
        while (recordElmentListItr.hasNext()) {
            // Get the next element
            Element recordElement = recordElmentListItr.next();
            // Parse to PasswordRecord object
            PasswordRecord record = new PasswordRecord(recordElement);
            // Add to List
            recordList.add(record);
        }

        return recordList;
    } // searchRecords


    /**
     * getFavouriteRecords
     *
     * @return
     */
    public final List<PasswordRecord> getFavouriteRecords() throws PwMinderException {
        // Returns the favourite records sorted with RecordComparators.DEFAULT; with no FAVOURITES
        // element the result is empty and unsorted.
        List<PasswordRecord> recordList = new ArrayList<PasswordRecord>();

        Element repositoryElement = document.getRootElement();
        Element favouritesElement = repositoryElement.getChild(ca.solleria.pwMinder.repository.Repository.FAVOURITES_TAG);
        if (favouritesElement != null) {
            // Copy, since invalid favourites are removed from the document while iterating
            List<Element> list = new ArrayList<Element>(favouritesElement.getChildren(ca.solleria.pwMinder.repository.Repository.RECORD_NAME_TAG));
            // Iterate through Elements
            Iterator<Element> listItr = list.iterator();
            while (listItr.hasNext()) {
                Element nameElement = listItr.next();
                // Parse to PasswordRecord object
                String recordName = nameElement.getTextTrim();
                // A favourite whose name no longer matches any record is removed from the document
                // during this read, so calling this method can change the document.
                PasswordRecord record = getRecord(recordName);
                if (record != null) {
                    recordList.add(record);
                } else {
                    // Remove invalid (non-existent) records
                    removeFavourite(recordName);
                }
            }

            // Sort and return
            Collections.sort(recordList, RecordComparators.DEFAULT);
        }

        return recordList;
    } // getFavouriteRecords


    /**
     * getLogins
     *
     * @return
     */
    public final String[] getLogins() throws PwMinderException {
        // The set drops duplicate logins; a value repeated across many records appears once in the
        // result.
        HashSet<String> loginSet = new HashSet<String>();
        String[] loginArray = null;

        XPathExpression<Element> xpath = null;
        // Retrieve all Logins via XPath
        String expression = "/REPOSITORY/RECORDS/RECORD/LOGIN";
        List<Element> loginElementList = null;
        try {
            xpath = XPathFactory.instance().compile(expression, Filters.element());
            loginElementList = xpath.evaluate(document.getRootElement());
        } catch (NullPointerException npe) {
            LOG.error("Problem using XPath to find Record Logins", npe);
            throw new PwMinderException("Problem using XPath to find Record Logins.", npe);
        } catch (IllegalArgumentException iae) {
            LOG.error("Problem using XPath to find Record Logins", iae);
            throw new PwMinderException("Problem using XPath to find Record Logins.", iae);
        } catch (IllegalStateException ise) {
            LOG.error("Problem using XPath to find Record Logins", ise);
            throw new PwMinderException("Problem using XPath to find Record Logins.", ise);
        }

        // Iterate through found List of login Elements and add to Set
        Iterator<Element> loginElementItr = loginElementList.iterator();
        while (loginElementItr.hasNext()) {
            Element loginElement = loginElementItr.next();
            String loginValue = loginElement.getText();
            // Records with an empty LOGIN are skipped, so the result never contains an empty
            // string.
            if (loginValue.length() > 0) {
                loginSet.add(loginValue);
            }
        }

        // Build Array of Login values
        loginArray = new String[loginSet.size()];
        // The set is copied into an array so it can be sorted; HashSet iteration order is
        // arbitrary.
        int i = 0;
        Iterator<String> loginSetItr = loginSet.iterator();
        while (loginSetItr.hasNext()) {
            String login = loginSetItr.next();
            loginArray[i] = login;
            i++;
        }
        // Sort before returning
        Arrays.sort(loginArray);

        // Arrays.sort uses natural String order, which is case-sensitive: logins bob, Alice, bob
        // and an empty one yield Alice followed by bob.
        return loginArray;
    } // getLogins

    /**
     * getDescription
     */
    @Override
    public final String getDescription() {
        return description;
    } // getDescription

    /**
     * setDescription
     *
     * @param description
     */
    public final void setDescription(String description) {
        this.description = description;
    } // setDescription

    /**
     * isModified
     *
     * @return
     */
    public final boolean isModified() {
        return modified;
    } // isModified

    /**
     * setModified
     *
     * @param modified
     */
    public final void setModified(boolean modified) {
        this.modified = modified;
    } // setModified

    /**
     * getName
     *
     * @return
     */
    @Override
    public final String getName() {
        return name;
    } // getName

    /**
     * setName
     *
     * @param name
     */
    public final void setName(String name) {
        this.name = name;
    } // setName

    /**
     * isReadOnly
     *
     * @return
     */
    public final boolean isReadOnly() {
        // Always false, so the repository is reported as editable regardless of file permissions.
        return false;
    } // isReadOnly

    /**
     * isTemplate
     *
     * @return
     */
    public final boolean isTemplate() {
        // Always false for a repository.
        return false;
    } // isTemplate

    /**
     * getCategories
     *
     * @return
     */
    public final List<Category> getCategories(boolean includeHidden) throws PwMinderException {
        // Returns categories in document order; when includeHidden is false, any category whose
        // Category object reports hidden is left out.
        List<Category> categoryList = new ArrayList<Category>();

        // Get all categories via XPath
        String expression = String.format("/%s/%s/%s", ca.solleria.pwMinder.repository.Repository.REPOSITORY_TAG, ca.solleria.pwMinder.repository.Repository.CATEGORIES_TAG, "CATEGORY");
        XPathExpression<Element> xpath = null;
        List<Element> categoryElementList = null;
        try {
            xpath = XPathFactory.instance().compile(expression, Filters.element());
            categoryElementList = xpath.evaluate(document.getRootElement());
        } catch (NullPointerException npe) {
            LOG.error("Problem using XPath to find all Categories.", npe);
            throw new PwMinderException("Problem using XPath to find all Categories", npe);
        } catch (IllegalArgumentException iae) {
            LOG.error("Problem using XPath to find all Categories.", iae);
            throw new PwMinderException("Problem using XPath to find all Categories", iae);
        } catch (IllegalStateException ise) {
            LOG.error("Problem using XPath to find all Categories.", ise);
            throw new PwMinderException("Problem using XPath to find all Categories", ise);
        }

        // Iterate through found List of categories
        Iterator<Element> categoryElmentListItr = categoryElementList.iterator();
        // The Category is built before filtering, because the hidden flag is read from the parsed
        // object rather than from the element.
        while (categoryElmentListItr.hasNext()) {
            // Get the next element
            Element categoryElement = categoryElmentListItr.next();
            // Parse to Category object
            Category category = new Category(categoryElement);
            // Add to List
            // based on the hidden flag and the includeHidden flag, determine if this Category should be added.
            if (category.hidden && !includeHidden) {
                // This category is filtered
                continue;
            }
            categoryList.add(category);
        }

        return categoryList;
    } // getCategories

    /**
     * getCustomCategories
     *
     * @return @throws PwMinderException
     */
    public final List<Category> getCustomCategories() throws PwMinderException {
        // Selects categories whose CUSTOM child equals Y exactly; a lowercase y or a missing
        // CUSTOM element is not matched.
        List<Category> categoryList = new ArrayList<Category>();

        // Get all custom categories via XPath
        String expression = String.format("/%s/%s/%s[%s='Y']", ca.solleria.pwMinder.repository.Repository.REPOSITORY_TAG, ca.solleria.pwMinder.repository.Repository.CATEGORIES_TAG, "CATEGORY", "CUSTOM");
        XPathExpression<Element> xpath = null;
        List<Element> categoryElementList = null;
        try {
            xpath = XPathFactory.instance().compile(expression, Filters.element());
            categoryElementList = xpath.evaluate(document.getRootElement());
        } catch (NullPointerException npe) {
            LOG.error("Problem using XPath to find custom Categories.", npe);
            throw new PwMinderException("Problem using XPath to find custom Categories.", npe);
        } catch (IllegalArgumentException iae) {
            LOG.error("Problem using XPath to find custom Categories.", iae);
            throw new PwMinderException("Problem using XPath to find custom Categories.", iae);
        } catch (IllegalStateException ise) {
            LOG.error("Problem using XPath to find custom Categories.", ise);
            throw new PwMinderException("Problem using XPath to find custom Categories.", ise);
        }

        // Iterate through found List of categories
        Iterator<Element> categoryElmentListItr = categoryElementList.iterator();
        while (categoryElmentListItr.hasNext()) {
            // Get the next element
            Element categoryElement = categoryElmentListItr.next();
            // Parse to Category object
            Category category = new Category(categoryElement);
            // Add to List
            categoryList.add(category);
        }

        return categoryList;
    } // getCustomCategories

    /**
     * getStandardCategories, They will all have the CUSTOM flag set to N.
     *
     * @return
     */
    public final List<Category> getStandardCategories() throws PwMinderException {
        // Selects CUSTOM equal to N exactly; a category with any other CUSTOM value belongs to
        // neither this list nor the custom one.
        List<Category> categoryList = new ArrayList<Category>();

        // Get standard (non-custom) categories via XPath
        String expression = String.format("/%s/%s/%s[%s='N']", ca.solleria.pwMinder.repository.Repository.REPOSITORY_TAG, ca.solleria.pwMinder.repository.Repository.CATEGORIES_TAG, "CATEGORY", "CUSTOM");
        XPathExpression<Element> xpath = null;
        List<Element> categoryElementList = null;
        try {
            xpath = XPathFactory.instance().compile(expression, Filters.element());
            categoryElementList = xpath.evaluate(document.getRootElement());
        } catch (NullPointerException npe) {
            LOG.error("Problem using XPath to find standard Categories.", npe);
            throw new PwMinderException("Problem using XPath to find standard Categories.", npe);
        } catch (IllegalArgumentException iae) {
            LOG.error("Problem using XPath to find standard Categories.", iae);
            throw new PwMinderException("Problem using XPath to find standard Categories.", iae);
        } catch (IllegalStateException ise) {
            LOG.error("Problem using XPath to find standard Categories.", ise);
            throw new PwMinderException("Problem using XPath to find standard Categories.", ise);
        }

        // Iterate through found List of categories
        Iterator<Element> categoryElmentListItr = categoryElementList.iterator();
        while (categoryElmentListItr.hasNext()) {
            // Get the next element
            Element categoryElement = categoryElmentListItr.next();
            // Parse to Category object
            Category category = new Category(categoryElement);
            // Add to List
            categoryList.add(category);
        }

        return categoryList;
    } // getStandardCategories

    /**
     * getFile
     *
     * @return
     */
    public final File getFile() {
        return file;
    } // getFile

    /**
     * getFileName
     *
     * @return
     */
    public final String getFileName() {
        // Expects the file to be set; a repository built in memory has a null file until setFile
        // is called.
        return file.getName();
    } // getFileName

    /**
     * getFilePath
     *
     * @return
     */
    public final String getFilePath() {
        // "N/A" stands in for a file that has not been set, such as a repository that was just
        // created.
        String path = "N/A";
        if (file != null) {
            path = file.getAbsolutePath();
        }
        return path;
    } // getFilePath

    /**
     * getFileSizeText - Number with thousands separators, no decimal places.
     *
     * @return
     */
    public final String getFileSizeText() {
        String size = "N/A";
        if (file != null) {
            // Formats the byte count with the default locale's grouping and no decimals, for
            // example 1234567 becomes 1,234,567 in an English locale; a file that does not exist
            // on disk has length 0.
            NumberFormat numberFormat = NumberFormat.getIntegerInstance();
            long bytes = file.length();
            try {
                size = numberFormat.format(bytes);
            } catch (Exception e) {
                LOG.warn("Error formatting size: {}", bytes, e);
            }
        }
        return size;
    } // getFileSizeText

    /**
     * getFileSizeKilobytes - Actually calculates kilobytes (using 1024).
     *
     * @return
     */
    public final String getFileSizeKilobytes() {
        String size = "N/A";
        if (file != null) {
            // Bytes are divided by 1024 and shown with two decimals: 2621440 bytes gives 2560.0,
            // shown as 2,560.00, while 512 bytes gives 0.5, shown as .50 because the pattern
            // requires no integer digit.
            DecimalFormat decimalFormat = new DecimalFormat("#,###.00");
            double bytes = ((double) file.length()) / 1024;
            LOG.debug("size: {}", bytes);
            try {
                size = decimalFormat.format(bytes);
            } catch (Exception e) {
                LOG.warn("Error formatting size: {}", bytes, e);
            }
        }
        return size;
    } // getFileSizeKilobytes

    /**
     * setFile
     *
     * @param repositoryFile
     */
    public final void setFile(File repositoryFile) {
        this.file = repositoryFile;
    } // setFile

    /**
     * getVersion
     *
     * @return
     */
    public final String getVersion() {
        return version;
    } // getVersions

    /**
     * setVersions
     *
     * @param version
     */
    private void setVersion(String version) {
        this.version = version;
    } // setVersions

      /**
       * getCreatedDate
       *
       * @return
       */
    public final Date getCreatedDate() {
        return createdDate;
    } // getCreatedDate

    /**
     * getCreatedText
     *
     * @return
     */
    public final String getCreatedText(boolean includeDate) {
        // The date part uses the date format chosen in the application preferences and the time
        // part uses the locale's long time style, joined by a space; a null created date gives
        // "N/A".
        String text = "N/A";
        DateFormat dateFormatter;
        try {
            // If the preferences cannot be read, the date part falls back to the locale's long
            // date style, so the text is still produced.
            dateFormatter = AppPreferences.getInstance().buildDateFormatter(AppPreferences.getInstance().getDateFormatName());
        } catch (BackingStoreException bse) {
            LOG.warn("Error reading backing store or getting date format", bse);
            dateFormatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        }

        if (createdDate != null) {
            String dateString = dateFormatter.format(createdDate);
            // The time formatter is built on each call, so a change of default locale is picked up
            // on the next call.
            DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault());
            String timeString = timeFormatter.format(createdDate);
            text = String.format("%s %s", dateString, timeString);
        }
        return text;
    } // getCreatedText


    /**
     * setCreatedDate
     *
     * @param createdDate
     */
    private void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    } // setCreatedDate


   /**
     * getModifiedDate
     *
     * @return
     */
    public final Date getModifiedDate() {
        return modifiedDate;
    } // getModifiedDate


    /**
     * getModifiedText
     *
     * @return
     */
    public final String getModifiedText(boolean includeDate) {
        // Same composition as getCreatedText, applied to the modified date, which save refreshes
        // on every successful write.
        String text = "N/A";
        DateFormat dateFormatter;
        try {
            dateFormatter = AppPreferences.getInstance().buildDateFormatter(AppPreferences.getInstance().getDateFormatName());
        } catch (BackingStoreException bse) {
            LOG.warn("Error reading backing store or getting date format", bse);
            dateFormatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        }

        if (modifiedDate != null) {
            String dateString = dateFormatter.format(modifiedDate);
            DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault());
            String timeString = timeFormatter.format(modifiedDate);
            text = String.format("%s %s", dateString, timeString);
        }
        return text;
    } // getModifiedText

    /**
     * setModifiedDate
     *
     * @param modifiedDate
     */
    private void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    } // setModifiedDate

    private boolean isLicensed() {
        return licensed;
    }

    private void setLicensed(boolean licensed) {
        this.licensed = licensed;
    }

    /**
     * isInSearchMode
     *
     * @return
     */
    public final boolean isInSearchMode() {
        return inSearchMode;
    } // isInSearchMode

    /**
     * setInSearchMode
     *
     * @param inSearchMode
     */
    public final void setInSearchMode(boolean inSearchMode) {
        this.inSearchMode = inSearchMode;
    } // setInSearchMode

    /**
     * addRecord
     *
     * @param record
     */
    public final void addRecord(PasswordRecord record) throws PwMinderException {

        // Builds a complete RECORD element from the record's fields and appends it to RECORDS; the
        // record object itself is not kept. No check is made for an existing record of the same
        // name, and findRecordElement returns only the first such match.
        PasswordRecord rec = record;

        // Create the XML Record document using the values in the argument
        Element recordElement = new Element("RECORD");

        // Set the dates
        if (rec.created != null) {
            // The date attributes are added only when set; the opening constructor fills in any
            // that are missing the next time the file is opened.
            recordElement.setAttribute(ca.solleria.pwMinder.repository.Repository.CREATED_ATTR, Long.toString(rec.created.getTime()));
        }
        if (rec.modified != null) {
            recordElement.setAttribute(ca.solleria.pwMinder.repository.Repository.MODIFIED_ATTR, Long.toString(rec.modified.getTime()));
        }

        // Category Name
        Element categoryNameElement = new Element("CATEGORY_NAME");
        categoryNameElement.setText(rec.categoryName);

        // Name
        Element nameElement = new Element("NAME");
        nameElement.setText(rec.name);

        // Description
        Element descriptionElement = new Element("DESCRIPTION");
        // Multi-line text in description, notes and the security question is passed through
        // escapeNewlines before storage, so those fields are stored in escaped form while the
        // other fields are stored as given.
        descriptionElement.setText(DesktopUtils.escapeNewlines(rec.description));

        // Login
        Element userNameElement = new Element("LOGIN");
        userNameElement.setText(rec.login);

        // Account Number
        Element accountNumberElement = new Element("ACCOUNT_NUMBER");
        accountNumberElement.setText(rec.accountNumber);

        // Password
        Element passwordElement = new Element("PASSWORD");
        passwordElement.setText(rec.password);

        // Notes
        Element notesElement = new Element("NOTES");
        notesElement.setText(DesktopUtils.escapeNewlines(rec.notes));

        // URL
        Element urlElement = new Element("URL");
        urlElement.setText(rec.url);

        // Email
        Element emailElement = new Element("EMAIL");
        emailElement.setText(rec.email);

        // Secret Question
        Element secretQuestionElement = new Element("SECURITY_QUESTION");
        secretQuestionElement.setText(DesktopUtils.escapeNewlines(rec.securityQuestion));

        // Secret Answer
        Element secretAnswerElement = new Element("SECURITY_QUESTION_ANSWER");
        secretAnswerElement.setText(rec.securityQuestionAnswer);

        // Expiry
        Element expiryElement = new Element("EXPIRY");
        // A missing expiry is stored as an empty string, otherwise as epoch milliseconds; for
        // example an expiry of 5000 ms is written as 5000.
        if (rec.expiry == null) {
            expiryElement.setText("");
        } else {
            expiryElement.setText(Long.toString(rec.expiry.getTime()));
        }

        // AutoLogin
        // AutoLogin Elements
        Element autoLoginElement = new Element("AUTO_LOGIN");
        // The enabled attribute takes the boolean returned by rec.updateAutoLogin(), written as
        // true or false text.
        if (rec.updateAutoLogin()) {
            autoLoginElement.setAttribute("enabled", "true");
        } else {
            autoLoginElement.setAttribute("enabled", "false");
        }
        Element delayElement = new Element("DELAY");
        delayElement.setText(Integer.toString(rec.autoLoginDelay));
        Element dataStringElement = new Element("DATA_STRING");
        dataStringElement.setText(rec.autoLoginDataString);
        autoLoginElement.addContent(delayElement);
        autoLoginElement.addContent(dataStringElement);

        // Custom Elements
        Element custom1Element = new Element("CUSTOM_1");
        custom1Element.setText(rec.custom1);
        Element custom2Element = new Element("CUSTOM_2");
        custom2Element.setText(rec.custom2);
        Element custom3Element = new Element("CUSTOM_3");
        custom3Element.setText(rec.custom3);
        Element custom4Element = new Element("CUSTOM_4");
        custom4Element.setText(rec.custom4);

        // Add all above elements to root
        recordElement.addContent(categoryNameElement);
        // Children are added in a fixed order, from CATEGORY_NAME through CUSTOM_4, which is the
        // layout the XPath queries in this class look under.
        recordElement.addContent(nameElement);
        recordElement.addContent(descriptionElement);
        recordElement.addContent(userNameElement);
        recordElement.addContent(accountNumberElement);
        recordElement.addContent(passwordElement);
        recordElement.addContent(notesElement);
        recordElement.addContent(urlElement);
        recordElement.addContent(emailElement);
        recordElement.addContent(secretQuestionElement);
        recordElement.addContent(secretAnswerElement);
        recordElement.addContent(expiryElement);
        recordElement.addContent(autoLoginElement);
        recordElement.addContent(custom1Element);
        recordElement.addContent(custom2Element);
        recordElement.addContent(custom3Element);
        recordElement.addContent(custom4Element);

        // Add element to document
        document.getRootElement().getChild(ca.solleria.pwMinder.repository.Repository.RECORDS_TAG).addContent(recordElement);

        // Adding a record changes only the document; the modified flag is not set here and nothing
        // is written until save is called.
        LOG.debug("Added record: {}", record.name);
        LOG.debug("Repository '{}' document updated.", name);
    } // addRecord

    /**
     * addFavourite
     *
     * @param recordName - NAME of the record in the favourites list
     */
    public final void addFavourite(String recordName) {

        // FAVOURITES is created on first use and appended at the end of the root.
        Element repositoryElement = document.getRootElement();
        Element favouritesElement = repositoryElement.getChild(ca.solleria.pwMinder.repository.Repository.FAVOURITES_TAG);
        if (favouritesElement == null) {
            favouritesElement = new Element(ca.solleria.pwMinder.repository.Repository.FAVOURITES_TAG);
            repositoryElement.addContent(favouritesElement);
        }

        // add a child element
        Element nameElement = new Element(ca.solleria.pwMinder.repository.Repository.RECORD_NAME_TAG);
        nameElement.setText(recordName);
        // Names are not checked for duplicates or for a matching record: adding the same name
        // twice gives two entries, and getFavouriteRecords later drops names that match no record.
        favouritesElement.addContent(nameElement);
    } // addFavourite

    /**
     * removeFavourite
     *
     * @param recordName - NAME of the record being removed from the favourites list
     */
    public final void removeFavourite(String recordName) {
        // Iterate through <FAVOURITES> and remove
        Element repositoryElement = document.getRootElement();
        // Removes the first entry whose text equals recordName exactly; duplicates need one call
        // each, and a name that is not present leaves the list unchanged without a warning.
        Element favouritesElement = repositoryElement.getChild(ca.solleria.pwMinder.repository.Repository.FAVOURITES_TAG);
        if (favouritesElement != null) {
            List<Element> list = favouritesElement.getChildren(ca.solleria.pwMinder.repository.Repository.RECORD_NAME_TAG);
            Iterator<Element> listItr = list.iterator();
            while (listItr.hasNext()) {
                Element nameElement = listItr.next();
                // The loop stops right after detach, so the live child list is not iterated again
                // after it has changed.
                if (recordName.equals(nameElement.getText())) {
                    nameElement.detach();
                    break;
                }
            }
        } else {
            // If the <FAVOURITES> root element was not found
            LOG.warn("<FAVOURITES> element not found while trying to remove: {} from favourites", recordName);
        }
    } // removeFavourite

    /**
     * isFavourite
     *
     * @param recordName
     * @return
     */
    public final boolean isFavourite(String recordName) {
        // Matches the element text exactly, with case and surrounding whitespace significant;
        // without a FAVOURITES element the answer is false.
        boolean result = false;
        // Iterate through <FAVOURITES and check if present
        Element repositoryElement = document.getRootElement();
        Element favouritesElement = repositoryElement.getChild(ca.solleria.pwMinder.repository.Repository.FAVOURITES_TAG);
        if (favouritesElement != null) {
            List<Element> list = favouritesElement.getChildren(ca.solleria.pwMinder.repository.Repository.RECORD_NAME_TAG);
            // Iterate through remaining Elements
            Iterator<Element> listItr = list.iterator();
            while (listItr.hasNext()) {
                Element nameElement = listItr.next();
                if (recordName.equals(nameElement.getText())) {
                    result = true;
                    break;
                }
            }
        } else {
            result = false;
        }

        return result;
    } // isFavourite

    /**
     * deleteRecord
     *
     * @param record
     */
    public final void deleteRecord(PasswordRecord record) throws PwMinderException {
        // Remove the element
        Element recordElement = findRecordElement(record.name);
        // Expects a record with this name to be present; when several share the name, the first in
        // document order is removed.
        recordElement.detach();

        LOG.debug("Deleted Record: {}", record.name);
        LOG.debug("Repository '{}' document updated.", name);
    } // deleteRecord

    /**
     * addCategory
     *
     * @param category
     */
    public final void addCategory(Category category) throws PwMinderException {
        // Craft the Category XML Element
        Element categoryElement = category.toXml();

        // Add the element
        document.getRootElement().getChild(ca.solleria.pwMinder.repository.Repository.CATEGORIES_TAG).addContent(categoryElement);

        // The category element from toXml has been appended as the last child of CATEGORIES; a
        // category with an existing name is added again rather than replaced.
        LOG.debug("Added category: {}", category.name);
        LOG.debug("Repository '{}' document updated.", name);
    } // addCategory

    /**
     * deleteCategory
     *
     * @param category
     */
    public final void deleteCategory(Category category) throws PwMinderException {
        // Remove the element
        Element categoryElement = findCategoryElement(category.name);

        // get the element from the document and detach it from it's parent
        categoryElement.detach();

        // Only the category element is removed; records whose CATEGORY_NAME refers to it stay in
        // the document, and any record with that name is found by getRecordsByCategory but not by
        // getCategoryForRecord.
        LOG.debug("Deleted category: {}", category.name);
        LOG.debug("Repository '{}' document updated.", name);
    } // deleteCategory

    /**
     * findCategoryElement
     *
     * @param name
     * @return
     */
    private Element findCategoryElement(String name) throws PwMinderException {
        // The category name is bound as an XPath variable
        String expression = "/REPOSITORY/CATEGORIES/CATEGORY[NAME=$name]";

        // Returns the first category whose NAME text equals the given name, or null when there is
        // none; the name is bound as a variable so it is matched literally.
        Element categoryElement = null;
        XPathExpression<Element> xpath = null;
        try {
            xpath = XPathFactory.instance().compile(expression, Filters.element(),
                    Collections.<String, Object>singletonMap("name", String.valueOf(name)));
            categoryElement = xpath.evaluateFirst(document.getRootElement());
        } catch (NullPointerException npe) {
            LOG.error("Problem using XPath to find Category with name {}", name, npe);
            throw new PwMinderException("Problem using XPath to find Category with name " + name, npe);
        } catch (IllegalArgumentException iae) {
            LOG.error("Problem using XPath to find Category with name {}", name, iae);
            throw new PwMinderException("Problem using XPath to find Category with name " + name, iae);
        } catch (IllegalStateException ise) {
            LOG.error("Problem using XPath to find Category with name {}", name, ise);
            throw new PwMinderException("Problem using XPath to find Category with name " + name, ise);
        }
        return categoryElement;
    } // findCategoryElement

    /**
     * getCategory
     *
     * @param categoryName
     * @return
     */
    public final Category getCategory(String categoryName) throws PwMinderException {
        // Returns null rather than throwing when no category has this name.
        LOG.debug("category name passed in: {}", categoryName);

        Category category = null;

        // Search for the category name
        Element categoryElement = findCategoryElement(categoryName);
        if (categoryElement == null) {
            category = null;
        } else {
            category = new Category(categoryElement);
        }

        return category;
    } // getCategory


    /**
     * getCategoryForRecord
     *
     * @param record
     * @return
     */
    public final Category getCategoryForRecord(PasswordRecord record) throws PwMinderException {
        // Looks up the category named in the record's CATEGORY_NAME; when none matches,
        // evaluateFirst gives null, the debug call below throws NullPointerException, and that is
        // rethrown as PwMinderException.
        Element categoryElement = null;

        XPathExpression<Element> xpath = null;

        String categoryName = record.categoryName;
        String path = "";

        // Retrieve the Category via XPath, with the category name bound as a variable
        String expression = "/REPOSITORY/CATEGORIES/CATEGORY[NAME=$categoryName]";

        try {
            xpath = XPathFactory.instance().compile(expression, Filters.element(),
                    Collections.<String, Object>singletonMap("categoryName", String.valueOf(categoryName)));
            categoryElement = xpath.evaluateFirst(document.getRootElement());
            // Returning from inside the try keeps a missing category inside the
            // NullPointerException handler below.
            LOG.debug("Parent Category: {}", categoryElement.toString());
            return new Category(categoryElement);
        } catch (NullPointerException npe) {
            LOG.error("Error searching for record {}, using XPath: {}", record, path, npe);
            throw new PwMinderException("Error searching for record " + record, npe);
        } catch (IllegalArgumentException iae) {
            LOG.error("Error searching for record {}", record, iae);
            throw new PwMinderException("Error searching for record " + record + ", using XPath: " + path, iae);
        } catch (IllegalStateException ise) {
            LOG.error("Error searching for record {}", record, ise);
            throw new PwMinderException("Error searching for record " + record + ", using XPath: " + path, ise);
        }
    } // getCategoryForRecord

    /**
     * findRecordElement
     *
     * @param recordName
     * @return
     */
    public final Element findRecordElement(String recordName) throws PwMinderException {
        // Returns the live element for the first record whose NAME equals recordName, or null; the
        // caller receives the element in the document, so changing it changes the repository
        // directly.
        Element recordElement = null;
        XPathExpression<Element> xpath = null;

        // The record name is bound as an XPath variable
        String expression = "/REPOSITORY/RECORDS/RECORD[NAME=$recordName]";
        try {
            xpath = XPathFactory.instance().compile(expression, Filters.element(),
                    Collections.<String, Object>singletonMap("recordName", String.valueOf(recordName)));
            recordElement = xpath.evaluateFirst(document.getRootElement());
        } catch (NullPointerException npe) {
            LOG.error("Problem using XPath to find Record with name {}", recordName, npe);
            throw new PwMinderException("Problem using XPath to find Record with name " + recordName, npe);
        } catch (IllegalArgumentException iae) {
            LOG.error("Problem using XPath to find Record with name {}", recordName, iae);
            throw new PwMinderException("Problem using XPath to find Record with name " + recordName, iae);
        } catch (IllegalStateException ise) {
            LOG.error("Problem using XPath to find Record with name {}", recordName, ise);
            throw new PwMinderException("Problem using XPath to find Record with name " + recordName, ise);
        }
        return recordElement;
    } // findRecordElement


    /**
     * getRecord
     *
     * @param recordName
     * @return
     */
    public final PasswordRecord getRecord(String recordName) throws PwMinderException {
        // Returns null rather than throwing when no record has this name, which
        // getFavouriteRecords relies on to spot stale favourites.
        LOG.debug("record name passed in: {}", recordName);

        PasswordRecord record = null;

        // Search for the record name
        Element recordElement = findRecordElement(recordName);
        if (recordElement == null) {
            record = null;
        } else {
            record = new PasswordRecord(recordElement);
        }
        return record;
    } // getRecord


    /**
     * getIcon
     *
     * @param isExpanded
     * @return
     */
    @Override
    public final ImageIcon getIcon(boolean isExpanded) {
        // The home icon is shown normally and the search icon while the repository is in search
        // mode.
        ImageIcon nodeImage = new ImageIcon("");
        if (!inSearchMode) {
            nodeImage = Icons.getHome20Icon();
        } else {
            nodeImage = Icons.getSearchIcon();
        } // else

        return nodeImage;
    } // getIcon

    /**
     * toString
     */
    @Override
    public String toString() {
        // The repository's display text is its name field, which can be null for the no-argument
        // constructor.
        return name;
    } // toString

    /**
     * createBackupFile
     *
     * @param repositoryFile
     * @param oldVersion
     * @return
     */
    private static File createBackupFile(File repositoryFile, String oldVersion) throws IOException {

        // Used only for version upgrades: the copy is placed beside the repository and named
        // base_oldVersion.pwm.bak, so each old version gets its own backup.
        repositoryFile.setWritable(true, true);
        File repositoryPath = repositoryFile.getParentFile();
        // getBaseName drops the directory and the last extension, so /data/home.pwm gives home.
        String baseName = FilenameUtils.getBaseName(repositoryFile.getAbsolutePath());
        String backupFileName = baseName + "_" + oldVersion + ".pwm.bak";
        File backupFile = new File(repositoryPath, backupFileName);
        FileUtils.copyFile(repositoryFile, backupFile);
        return backupFile;
    } // createBackupFile

    public final void updateNameAndDescription() {
        // Copies the current name and description fields onto the root attributes, since setName
        // and setDescription alone do not change the document that save writes.
        Element repositoryElement = document.getRootElement();
        repositoryElement.setAttribute(ca.solleria.pwMinder.repository.Repository.NAME_ATTR, name);
        repositoryElement.setAttribute(ca.solleria.pwMinder.repository.Repository.DESCRIPTION_ATTR, description);
    } // updateNameAndDescription

    /**
     * ensureRecordTimestamps, This forces older Repositories to have Created and Modified timestamps for each Record.
     */
    private void ensureRecordTimestamps(char[] masterpassword) throws PwMinderException {
        // Repairs every RECORD lacking a created or modified attribute, or with an empty one,
        // using the root modified time or the current time, and saves if anything changed; it
        // repeats the repair done in the opening constructor.
        boolean addedMissingTimestamp = false;
        // When the root has no modified value, every repaired record gets the same current time,
        // read once before the loop.
        String modifiedValue = document.getRootElement().getAttributeValue(ca.solleria.pwMinder.repository.Repository.MODIFIED_ATTR);
        if (modifiedValue == null) {
            modifiedValue = Long.toString(System.currentTimeMillis());
        }

        // Get a list of records
        Element recordsElement = document.getRootElement().getChild(ca.solleria.pwMinder.repository.Repository.RECORDS_TAG);
        List<Element> recordList = recordsElement.getChildren("RECORD");
        Iterator<Element> recordListItr = recordList.iterator();
        while (recordListItr.hasNext()) {
            Element recordElement = recordListItr.next();

            // Check for the presence of the created attribute
            Attribute createdAttribute = recordElement.getAttribute(ca.solleria.pwMinder.repository.Repository.CREATED_ATTR);
            if (createdAttribute == null) {
                LOG.info("Found missing 'created' attribute, so adding.");
                addedMissingTimestamp = true;
                recordElement.setAttribute(ca.solleria.pwMinder.repository.Repository.CREATED_ATTR, modifiedValue);
            } else if (createdAttribute.getValue().length() == 0) {
                LOG.info("Found empty 'created' attribute, so adding value.");
                addedMissingTimestamp = true;
                recordElement.setAttribute(ca.solleria.pwMinder.repository.Repository.CREATED_ATTR, modifiedValue);
            }

            // Check for the presence of the modified attribute
            Attribute modifiedAttribute = recordElement.getAttribute(ca.solleria.pwMinder.repository.Repository.MODIFIED_ATTR);
            if (modifiedAttribute == null) {
                LOG.info("Found missing 'modified' attribute, so adding.");
                addedMissingTimestamp = true;
                recordElement.setAttribute(ca.solleria.pwMinder.repository.Repository.MODIFIED_ATTR, modifiedValue);
            } else if (modifiedAttribute.getValue().length() == 0) {
                LOG.info("Found empty 'modified' attribute, so adding value.");
                addedMissingTimestamp = true;
                recordElement.setAttribute(ca.solleria.pwMinder.repository.Repository.MODIFIED_ATTR, modifiedValue);
            }
        }

        // If a timestamp was missing
        if (addedMissingTimestamp) {
            save(masterpassword);
        }
    } // ensureRecordTimestamps


    /**
     * ensureHiddenTags, If the hidden tag doesn't exist on a Category element, it is created.
     *
     * @param masterpassword
     * @throws PwMinderException
     */
    private void ensureHiddenTags(char[] masterpassword) throws PwMinderException {
        // Adds HIDDEN set to N to each category without one and saves only when at least one was
        // added; it expects each category to have a NAME child for the log messages.
        boolean addedMissingHiddenTags = false;
        Element repositoryElement = document.getRootElement();
        Element categoriesElement = repositoryElement.getChild(ca.solleria.pwMinder.repository.Repository.CATEGORIES_TAG);
        if (categoriesElement == null) {
            LOG.warn("Could not find CATEGORIES tag");
        } else {
            List<Element> categoryList = categoriesElement.getChildren("CATEGORY");
            Iterator<Element> categoryListItr = categoryList.iterator();
            while (categoryListItr.hasNext()) {
                Element categoryElement = categoryListItr.next();

                // Check for the presence of a HIDDEN tag
                Element hiddenTagElement = categoryElement.getChild("HIDDEN");
                if (hiddenTagElement == null) {
                    LOG.info("Hidden tag is missing for: {}, so adding HIDDEN element", categoryElement.getChild("NAME").getTextNormalize());
                    addedMissingHiddenTags = true;
                    hiddenTagElement = new Element("HIDDEN");
                    hiddenTagElement.setText("N");
                    categoryElement.addContent(hiddenTagElement);
                } else {
                    LOG.debug("Hidden tag found for: {}", categoryElement.getChild("NAME").getTextNormalize());
                }
            }
        }

        // If a <HIDDEN> tag was missing
        if (addedMissingHiddenTags) {
            save(masterpassword);
        }
    } // ensureHiddenTags

    /**
     * save
     *
     * @param masterPassword
     */
    public final void save(char[] masterPassword) throws PwMinderException {

        // Set the modified date on the document
        modifiedDate = new Date();
        // The modified date is updated before the write, so the new timestamp goes into the
        // encrypted file; if the write then fails, the in-memory date has still moved.
        Element repositoryElement = document.getRootElement();
        repositoryElement.setAttribute(ca.solleria.pwMinder.repository.Repository.MODIFIED_ATTR, Long.toString(modifiedDate.getTime()));

        // back up repository file.
        File backupFile = new File(file.getParentFile(), String.format("%s.bak", file.getName()));

        // Any previous backup is deleted first, then the current file is copied to name.bak; a
        // failure to copy is only logged, so a save can proceed without a fresh backup.
        try {
            if (backupFile.exists()) {
                backupFile.delete();
            }

            // create a backup of the file, before the save
            LOG.debug("Attempting to backup repository file. {} exists: {}", file.getAbsolutePath(), file.exists());
            if (file.exists()) {
                // A repository that has never been written has no file to copy, so its first save
                // produces no backup.
                FileUtils.copyFile(file, backupFile);
            } else {
                LOG.warn("Not backing up repository since it does not exist. It is like a new Dropbox repository, and hasn't been created yet.");
            }
        } catch (IOException ioe) {
            LOG.warn("Error creating backup file, prior to save", ioe);
        }

        //
        // Encrypt and write out the document
        AesRepositoryCodec encoder = new AesRepositoryCodec();
        try {
            // The whole document is re-encrypted with AES under the given password on each save,
            // so passing a different password re-keys the file.
            encoder.encode(document, getFilePath(), masterPassword);
            // The modified flag is cleared only after the write succeeds; on failure it keeps its
            // value and the exception reaches the caller.
            modified = false;
        } catch (Exception e) {
            String msg = "Error encrypting or saving repository";
            LOG.warn(msg, e);
            throw new PwMinderException(msg, e);
        }

        // Write out debug info
        LOG.debug("Repository '{}' saved to {}.", name, getFilePath());
    } // save

    /**
     * setFileWritable
     *
     * @param writable
     */
    private void setFileWritable(boolean writable) {
        // Changes owner write permission only, and only when the file already exists on disk.
        if (file != null && file.exists()) {
            file.setWritable(writable, true);
        } else {
            LOG.warn("Could not set repository file to writable.  It may not have been created.");
        }
    }

    /**
     * lockFile Creates a Lock file, and logs that this repository has been opened, and yes, it is locked.
     */
    public final boolean lockFile() {
        // Writes a small text file next to the repository recording its path and the lock time,
        // and arranges for it to be removed when the JVM exits; returns false if the lock file
        // cannot be written.
        boolean lockSuccessful;

        // Make the lock file
        File lockFile = DesktopUtils.getLockFile(file);
        try {
            // The lock text is written, flushed and closed in sequence, so a complete file exists
            // before the call reports success.
            FileWriter writer = new FileWriter(lockFile);
            writer.write(String.format("%s was locked on %s", file.getAbsolutePath(), (new Date()).toString()));
            writer.flush();
            writer.close();
            // Two removal paths are registered: deleteOnExit and a shutdown hook given the lock
            // file path; each successful call registers one more hook.
            lockFile.deleteOnExit();
            Runtime.getRuntime().addShutdownHook(new LockFileShutdownHook("LockFileShutdownHook", lockFile.getAbsolutePath()));
            lockSuccessful = true;
        } catch (IOException ioe) {
            LOG.warn("Error creating lock file for {}", file.getAbsolutePath(), ioe);
            lockSuccessful = false;
        }
        return lockSuccessful;
    }

    /**
     * unlockFile Removes a Lock file.
     */
    public final void unlockFile() {
        // Make the lock file
        File lockFile = DesktopUtils.getLockFile(file);
        // Deletes the lock file if present; the shutdown hook registered by lockFile stays
        // registered until the JVM exits.
        if (lockFile.exists()) {
            lockFile.delete();
        } else {
            LOG.warn("Lock file didn't exist when attempting to remove lock.");
        }
    }
}
