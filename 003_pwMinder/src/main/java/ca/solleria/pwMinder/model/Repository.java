package ca.solleria.pwMinder.model;

import ca.solleria.pwMinder.AppException;
import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.DocumentUpgrader;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.Layouts;
import ca.solleria.pwMinder.crypto.EncryptedXmlFile;
import ca.solleria.pwMinder.crypto.PbeDocumentReader;
import ca.solleria.pwMinder.i18n.RepositoryStrings;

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
import java.util.Set;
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
 * Wraps the decrypted XML document of one password file. All record, category and favourite
 * operations change only the in-memory document; nothing reaches disk until save(key).
 */
public class Repository implements Item {
   
   /** The status mode. */
   public static final class Mode {
      
      /**
       * Modes are plain ints compared by value; for any other value both isNormal and isReadOnly
       * return false.
       */
      public static final int NORMAL = 1;
      public static final int READ_ONLY = 2;
      
      private static final int[] VALUES = { NORMAL, READ_ONLY };
   }
   
   private static final Logger log = LogManager.getLogger(Repository.class);
   
   private int mode = Mode.NORMAL;
   private char[] key = null;
   private Document document = null;
   private String version = null;
   private String name = null;
   private String description = null;
   private Date created = null;
   private Date modified = null;
   private File file = null;
   private boolean changed = false;
   private boolean altIcon = false;
   
   /** Constructor */
   public Repository() {}
   
   /**
    * Creates a new Repository (when creating a new password file).
    * 
    * @param name          the name.
    * @param description   the description.
    * @param key           the cipher key.
    * @param mode          the mode (as an int)
    */
   public Repository(String name, String description, char[] key, int mode) throws AppException {
      super();
      this.name = name;
      this.description = description;
      this.key = key;
      // New files are stamped 2.6, the same target version that the open constructor upgrades
      // older files to.
      this.version = "2.6";
      this.mode = mode;
      
      // Two separate clock reads, so created and modified can differ by a millisecond.
      this.created = new Date(System.currentTimeMillis());
      this.modified = new Date(System.currentTimeMillis());
      
      // Create the document and set the root element.
      document = new Document();
      Element root = new Element(Schema.REPOSITORY);

      root.setAttribute(Schema.VERSION, this.version);
      root.setAttribute(Schema.NAME, this.name);
      root.setAttribute(Schema.DESCRIPTION, this.description);
      root.setAttribute(Schema.LICENSED, "N");
      root.setAttribute(Schema.CREATED, Long.toString(created.getTime()));
      // The modified time will be updated when saving the repository.
      root.setAttribute(Schema.MODIFIED, Long.toString(modified.getTime()));
      
      // Create and add the categories element and starter categories.
      Element categoriesElm = new Element(Schema.CATEGORIES);
      // The starter categories all have an empty icon path and CUSTOM "N", so
      // getStandardCategories returns them and getCustomCategories does not.
      categoriesElm.addContent(
         createCategoryElement("Alarm System", "Passcodes for alarm systems.", "", "N"));
      categoriesElm.addContent(
         createCategoryElement("Bank Account", "Passwords for Bank Accounts.", "", "N"));
      categoriesElm.addContent(
         createCategoryElement("Cell Phone", "Cell phone PIN", "", "N"));
      categoriesElm.addContent(
         createCategoryElement("Computer Account", "Passwords used to log in to computers or networks.", "", "N"));
      categoriesElm.addContent(
         createCategoryElement("Credit Card", "Credit Card information", "", "N"));
      categoriesElm.addContent(
         createCategoryElement("Email Account", "Passwords for email accounts.", "", "N"));
      categoriesElm.addContent(
         createCategoryElement("Software Account", "Passwords used to log in to software applications.", "", "N"));
      categoriesElm.addContent(
         createCategoryElement("Web Site", "Passwords used to log in to web sites.", "", "N"));
      categoriesElm.addContent(
         createCategoryElement("Misc", "Miscellaneous logins and passwords.", "", "N"));
      // Add the categories to the root.
      root.addContent(categoriesElm);

      // Create and add the Records element.
      Element recordsElm = new Element(Schema.RECORDS);
      root.addContent(recordsElm);

      // Add the entire root element to the document.
      document.setRootElement(root);

      log.debug("Repository '{}' document updated.", getName());
      // file stays null until setFile is called. save() and lock() dereference it, so it must be
      // set before either is used.
      this.file = null;
   }

   /**
    * Creates a Repository from the specified file, using the key to decrypt the document.
    * 
    * @param file  the Repository File.
    * @param key   the cipher key.
    * @param mode  the mode (as an int)
    * 
    * @throws AppException
    */
   public Repository(File file, char[] key, int mode) throws AppException {
      long start = System.currentTimeMillis();
      this.file = file;
      this.mode = mode;

      // Two readers are tried in turn. Any exception from EncryptedXmlFile, whatever its cause,
      // only sets this flag, so the PbeDocumentReader attempt decides the outcome. A parse failure
      // there is reported as an incorrect password, and any other failure as the generic open
      // error. The first attempt's exception is logged without its stack trace and is otherwise
      // dropped.
      boolean readAttemptFailed = false;
      try {
         EncryptedXmlFile eFile = new EncryptedXmlFile();
         // Read the repository data from the document.
         document = EncryptedXmlFile.loadEncrypted(getFilePath(), key);
         log.debug("Opened the following Repository from {}.", getFilePath());
      } catch (Exception e) {
         log.warn("Exception occurred when decrypting using AES, trying DES instead.");
         readAttemptFailed = true;
      }
      
      // Fall back to DES decryption if the AES attempt failed.
      if (readAttemptFailed) {
         try {
            PbeDocumentReader pbeReader = new PbeDocumentReader();
            // Read the repository data from the document.
            document = PbeDocumentReader.readEncryptedDocument(getFilePath(), key);
            log.debug("Opened the following Repository from {}.", getFilePath());
         } catch (JDOMParseException jdome) {
            log.warn("Error parsing repository document.");
            throw new AppException(RepositoryStrings.localize("PASSWORD_INCORRECT_MSG"));
         } catch (Exception e) {
            log.error("Error creating repository document.", e);
            throw new AppException(RepositoryStrings.localize("OPEN_REPOSITORY_ERROR_MSG"), e);
         }
      }
      
      DocumentUpgrader upgrader = new DocumentUpgrader();
      // If the repository is from an older version, then it needs to be upgraded.
      Element root = document.getRootElement();
      String origVersion = root.getAttributeValue(Repository.Schema.VERSION);
      // Upgrade sequence for documents older than 2.6: tell the user, make the file
      // owner-writable, copy it to a versioned backup, upgrade in memory, mark the backup
      // read-only, then save. Example: wallet.pwm at version 2.4 is copied to wallet_2.4.pwm.bak
      // in the same directory.
      if (DocumentUpgrader.isVersionBelow26(origVersion)) {
         JOptionPane.showMessageDialog(null,
            String.format(RepositoryStrings.localize("REPOSITORY_UPGRADE_MSG"), origVersion, "2.6"),
            RepositoryStrings.localize("REPOSITORY_UPGRADE_MSG_TITLE"),
            JOptionPane.INFORMATION_MESSAGE);
   
         // Back up the repository file to a .bak file using the original version in the file name.
         boolean success = this.file.setWritable(true, true);
         if (!this.file.canWrite()) {
            String msg = "Repository file is not writable and may be locked.";
            log.error(msg);
            throw new AppException(RepositoryStrings.localize("REPOSITORY_NOT_WRITABLE_MSG"));
         }
         
         File bakFile = null;
         try {
            String version = origVersion;
            File srcFile = file;
            
            success = file.setWritable(true, true);
            File parentDir = srcFile.getParentFile();
            String srcName = FilenameUtils.getBaseName(srcFile.getAbsolutePath());
            String bakName = String.format("%s_%s.pwm.bak", srcName, version);
            File backupFile = new File(parentDir, bakName);
            FileUtils.copyFile(srcFile, backupFile);
            bakFile = backupFile;
         } catch (Exception e) {
            log.error("Could not back up Repository File: {}", file.getAbsolutePath(), e);
            // Set the file back to not writable, then throw an exception.
            success = file.setWritable(false, false);
            throw new AppException(
               String.format(RepositoryStrings.localize("FAILED_BACKUP_MSG"), file.getAbsolutePath(), e.getLocalizedMessage()));
         }
         
         try {
            // Do the actual upgrade, update this document.
            document = upgrader.upgrade(document);
            // Set the backup file to be read-only.
            success = bakFile.setWritable(false, false);
         } catch (Exception e) {
            log.error("Error occurred while upgrading repository", e);
            // Restore the original file from the backup.
            bakFile.renameTo(this.file);
            log.error("Backup file reset.");
            throw new AppException(RepositoryStrings.localize("UPGRADE_ERROR_MSG"), e);
         }
         
         // Save the upgraded document.
         save(key);
         
         // Inform the user that the upgrade was successful.
         JOptionPane.showMessageDialog(null,
            RepositoryStrings.localize("UPGRADE_SUCCESS_MSG") + bakFile.getAbsolutePath(),
            RepositoryStrings.localize("UPGRADE_SUCCESS_MSG_TITLE"),
            JOptionPane.INFORMATION_MESSAGE);
      }
      
      // If the current file attributes were not writable, then make it writable, since we need to be able to write the file.
      this.file.setWritable(true, true);
      if (!this.file.canWrite()) {
         String msg = "Repository file is not writable and may be locked.";
         log.error(msg);
         throw new AppException(RepositoryStrings.localize("REPOSITORY_NOT_WRITABLE_MSG"));
      }
      
      // If any timestamps are missing repair the document.
      repairTimestamps(key);
      
      // Read the attribute values from the root and save them in class fields.
      try {
         root = document.getRootElement();

         // Read the repository attributes.
         this.version = root.getAttributeValue(Schema.VERSION);
         this.name = root.getAttributeValue(Schema.NAME);
         this.description = root.getAttributeValue(Schema.DESCRIPTION);

         // Read the License status.
         String licensed = root.getAttributeValue(Schema.LICENSED);
         
         // Read the created Date.
         String createdStr = root.getAttributeValue(Schema.CREATED);
         // Created values may be the empty string, in which case we create a new timestamp.
         if (createdStr == null || createdStr.equals("")) {
            this.created = new Date();
         } else {
            try {
               this.created = new Date(Long.parseLong(createdStr));
            } catch (NumberFormatException e) {
               log.warn("Could not parse created date in repository: {}", createdStr, e);
            }  
         }

         // Read the modified Date.
         String modifiedStr = root.getAttributeValue(Schema.MODIFIED);
         // A missing or empty modified value gets the current time in memory only.
         if (modifiedStr == null || modifiedStr.equals("")) {
            this.modified = new Date();
         } else {
            try {
               this.modified = new Date(Long.parseLong(modifiedStr));
            } catch (NumberFormatException e) {
               log.warn("Could not parse modified date in repository: {}", modifiedStr, e);
            }
         }
         
         long stop = System.currentTimeMillis();
         long duration = stop - start;
         log.debug("Time to open repository '{}': {} ms.", this.name, duration);   
      } catch (Exception e) {
         String msg = "Error creating repository object.";
         log.error(msg, e);
         throw new AppException(msg, e);
      }
   }
   
   /**
    * @return true if the mode is normal.
    */
   public final boolean isNormal() {
      if (mode == Mode.NORMAL) {
         return true;
      }
      return false;
   }
   
   /**
    * @return true if the mode is read-only.
    */
   public final boolean isReadOnly() {
      if (mode == Mode.READ_ONLY) {
         return true;
      }
      return false;
   }
   
   /**
    * Created and modified share one timestamp. NAME and DISPLAY_NAME both start as the given name.
    * CUSTOM should be "Y" or "N" to be found by the custom and standard category queries.
    */
   private static Element createCategoryElement(String name, String description, String iconPath, String isCustom) {
      Element category = new Element(Schema.CATEGORY);
      
      Date today = new Date();
      // Set the timestamps to today.
      category.setAttribute(Schema.CREATED, Long.toString(today.getTime()));
      category.setAttribute(Schema.MODIFIED, Long.toString(today.getTime()));
      
      // Create child elements.
      Element nameElm = new Element("NAME");
      nameElm.setText(name);
      
      Element displayNameElm = new Element("DISPLAY_NAME");
      displayNameElm.setText(name);
      
      Element descElm = new Element("DESCRIPTION");
      descElm.setText(description);
      
      Element iconElm = new Element("ICON");
      iconElm.setText(iconPath);
      
      Element customElm = new Element("CUSTOM");
      customElm.setText(isCustom);

      // Add children to category element.
      category.addContent(nameElm);
      category.addContent(displayNameElm);
      category.addContent(descElm);
      category.addContent(iconElm);
      category.addContent(customElm);
      
      return category;
   }

   /**
    * @return the key
    */
   public final char[] getKey() {
      return key;
   }

   /**
    * @param key the key to set
    */
   public final void setKey(char[] key) {
      this.key = key;
   }
   
   /**
    * Searches the repository for the matching Category and returns all records that match the specified Category.
    * 
    * @param category    the name of the category to search for.
    * 
    * @return  a List of PasswordRecord objects.
    * @throws AppException 
    */
   public final List<PasswordRecord> findRecordsByCategory(String category) throws AppException {
      List<PasswordRecord> recordList = new ArrayList<>();
      // CATEGORY_NAME must match exactly, letter case included. Example: "Bank Account" gives
      // /REPOSITORY/RECORDS/RECORD[CATEGORY_NAME="Bank Account"].
      String pathExpr = String.format("/%s/%s/%s[CATEGORY_NAME=\"%s\"]", Schema.REPOSITORY, Schema.RECORDS, Schema.RECORD, category);
      log.debug("Expression: {}", pathExpr);

      List<Element> records = null;
      try {
         // Only these three runtime exceptions are wrapped as AppException; any other exception
         // propagates unchanged.
         XPathExpression<Element> recordsXPath = XPathFactory.instance().compile(pathExpr, Filters.element());
         records = recordsXPath.evaluate(document.getRootElement());
      } catch (NullPointerException e) {
         log.error("Problem using XPath to find Records for Category {}.", category, e);
         throw new AppException("Problem using XPath to find Records for Category " + category + ".", e);
      } catch (IllegalArgumentException e) {
         log.error("Problem using XPath to find Records for Category {}.", category, e);
         throw new AppException("Problem using XPath to find Records for Category " + category + ".", e);
      } catch (IllegalStateException e) {
         log.error("Problem using XPath to find Records for Category {}.", category, e);
         throw new AppException("Problem using XPath to find Records for Category " + category + ".", e);
      }
      
      // Results follow document order.
      for (Element recordElement : records) {
         PasswordRecord record = new PasswordRecord(recordElement);
         recordList.add(record);
      }
      
      return recordList;
   }
   
   
   /**
    * @return a list of all records.
    * 
    * @throws AppException 
    */
   private List<PasswordRecord> findAllRecords() throws AppException {
      List<PasswordRecord> recordList = new ArrayList<>();
      String pathExpr = String.format("/%s/%s/%s", Schema.REPOSITORY, Schema.RECORDS, Schema.RECORD);

      List<Element> records = null;
      try {
         XPathExpression<Element> recordsXPath = XPathFactory.instance().compile(pathExpr, Filters.element());
         records = recordsXPath.evaluate(document.getRootElement());
      } catch (NullPointerException e) {
         log.error("Problem using XPath to find all Records.", e);
         throw new AppException("Problem using XPath to find all Records.", e);
      } catch (IllegalArgumentException e) {
         log.error("Problem using XPath to find all Records.", e);
         throw new AppException("Problem using XPath to find all Records.", e);
      } catch (IllegalStateException e) {
         log.error("Problem using XPath to find all Records.", e);
         throw new AppException("Problem using XPath to find all Records.", e);
      }
      
      for (Element recordElement : records) {
         PasswordRecord record = new PasswordRecord(recordElement);
         recordList.add(record);
      }
      
      return recordList;
   }
   
   /**
    * @return all records sorted with the given comparator.
    * 
    * @throws AppException 
    */
   public final List<PasswordRecord> getSortedRecords(Comparator<PasswordRecord> c) throws AppException {
      List<PasswordRecord> recordList = findAllRecords();
      // Collections.sort is stable, so records the comparator treats as equal keep their document
      // order.
      Collections.sort(recordList, c);
      return recordList;
   }
   
   
   /**
    * @param namePart        full or part name or blank.
    * @param categoryPart    full or part category name or blank.
    * @param loginPart       full or part username or blank.
    * @param commentPart     full or part description or blank.
    * 
    * @return  the List of records that match the search.
    * 
    * @throws AppException 
    */
   public final List<PasswordRecord> searchRecords(String namePart, String categoryPart, String loginPart, String commentPart) throws AppException {
      List<PasswordRecord> recordList = new ArrayList<>();
      
      // Double quotes are removed because each term is placed between double quotes in the XPath
      // literal. A blank term gives contains(x, ""), which is true for every record, so blank
      // fields do not narrow the search. A record without the child element matches only when that
      // term is blank.
      String nameSearch = namePart.replaceAll("\"", "");
      String categorySearch = categoryPart.replaceAll("\"", "");
      String loginSearch = loginPart.replaceAll("\"", "");
      String descriptionSearch = commentPart.replaceAll("\"", "");
      
      // translate maps each character of Layouts.UPPER_CASE_LETTERS to the character at the same
      // position in the lower-case list. The two lists must stay aligned, or letters fold to the
      // wrong character. The record text is folded in XPath, while the search term is folded with
      // Java's toLowerCase.
      String normalizedName = String.format("contains(translate(NAME, '%s', '%s'), \"%s\")", 
         Layouts.UPPER_CASE_LETTERS,
         "abcdefghijklmnopqrstuvwxyz\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f8\u00f9\u00fa\u00fb\u00fc\u00fd\u00fe\u00ff\u0153",
         nameSearch.toLowerCase());
      String normalizedCategory = String.format("contains(translate(CATEGORY_NAME, '%s', '%s'), \"%s\")", 
         Layouts.UPPER_CASE_LETTERS,
         "abcdefghijklmnopqrstuvwxyz\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f8\u00f9\u00fa\u00fb\u00fc\u00fd\u00fe\u00ff\u0153",
         categorySearch.toLowerCase());
      String normalizedLogin = String.format("contains(translate(LOGIN, '%s', '%s'), \"%s\")", 
         Layouts.UPPER_CASE_LETTERS,
         "abcdefghijklmnopqrstuvwxyz\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f8\u00f9\u00fa\u00fb\u00fc\u00fd\u00fe\u00ff\u0153",
         loginSearch.toLowerCase());
      String normalizedDescription = String.format("contains(translate(DESCRIPTION, '%s', '%s'), \"%s\")", 
         Layouts.UPPER_CASE_LETTERS,
         "abcdefghijklmnopqrstuvwxyz\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f8\u00f9\u00fa\u00fb\u00fc\u00fd\u00fe\u00ff\u0153",
         descriptionSearch.toLowerCase());
      
      // All four conditions must hold. Example: name "bank" with the other three blank matches
      // every record whose NAME contains bank in any letter case.
      String pathExpr = String.format("/%s/%s/%s[%s and %s and %s and %s]", 
         Schema.REPOSITORY, Schema.RECORDS, Schema.RECORD, normalizedName, normalizedCategory, normalizedLogin, normalizedDescription);
      log.debug("pathExpr: " + pathExpr);

      List<Element> records = null;
      try {
         XPathExpression<Element> recordsXPath = XPathFactory.instance().compile(pathExpr, Filters.element());
         records = recordsXPath.evaluate(document.getRootElement());
      } catch (NullPointerException e) {
         log.error("Problem using XPath to find all Records.", e);
         throw new AppException("Problem using XPath to find all Records.", e);
      } catch (IllegalArgumentException e) {
         log.error("Problem using XPath to find all Records.", e);
         throw new AppException("Problem using XPath to find all Records.", e);
      } catch (IllegalStateException e) {
         log.error("Problem using XPath to find all Records.", e);
         throw new AppException("Problem using XPath to find all Records.", e);
      }
      
      for (Element recordElement : records) {
         PasswordRecord record = new PasswordRecord(recordElement);
         recordList.add(record);
      }
      
      return recordList;
   }
   
   /**
    * @return The list of favourite records.
    * 
    * @throws AppException 
    */
   public final List<PasswordRecord> getFavourites() throws AppException {
      List<PasswordRecord> favourites = new ArrayList<>();
      
      Element root = document.getRootElement();
      Element favouritesElm = root.getChild(Schema.FAVOURITES);
      // If the favourites element is not found, then do nothing. An empty list will be returned.
      if (favouritesElm != null) {
         // Get each of the <RECORD_NAME> elements and find the actual record for each.
         // Iterate over a copy, since favourites without a record are removed from the document.
         List<Element> favNameElements = new ArrayList<>(favouritesElm.getChildren(Schema.RECORD_NAME));
         for (Element recordNameElement : favNameElements) {
            String recName = recordNameElement.getTextTrim();
            PasswordRecord record = findRecord(recName);
            if (record != null) {
               favourites.add(record);
            } else {
               // Favourites whose record no longer exists are pruned from the document as a side
               // effect of reading. The changed flag is not set for this.
               removeFavourite(recName);
            }
         }
         
         // The result is sorted by name, whatever the order of the RECORD_NAME entries.
         Collections.sort(favourites, RecordComparators.byNameAscending);
      }
      
      return favourites;
   }
   
   /**
    * @return An array of existing logins.
    * 
    * @throws AppException 
    */
   public final String[] getRecordLogins() throws AppException {
      // The set drops duplicate logins, and the array is sorted in natural String order, which is
      // case-sensitive. Example: "bob", "Alice", "bob" and "" give ["Alice", "bob"]. Only
      // zero-length logins are skipped; whitespace-only ones are kept.
      Set<String> logins = new HashSet<>();
      
      String pathExpr = String.format("/%s/%s/%s/LOGIN", Schema.REPOSITORY, Schema.RECORDS, Schema.RECORD);
      
      List<Element> loginElements = null;
      try {
         XPathExpression<Element> loginsXPath = XPathFactory.instance().compile(pathExpr, Filters.element());
         loginElements = loginsXPath.evaluate(document.getRootElement());
      } catch (NullPointerException e) {
         log.error("Problem using XPath to find Record Logins", e);
         throw new AppException("Problem using XPath to find Record Logins.", e);
      } catch (IllegalArgumentException e) {
         log.error("Problem using XPath to find Record Logins", e);
         throw new AppException("Problem using XPath to find Record Logins.", e);
      } catch (IllegalStateException e) {
         log.error("Problem using XPath to find Record Logins", e);
         throw new AppException("Problem using XPath to find Record Logins.", e);
      }
      
      for (Element loginElement : loginElements) {
         // Add to the set, if it isn't blank.
         String login = loginElement.getText();
         if (login.length() > 0) {
            logins.add(loginElement.getText());
         }
      }
      
      String[] arr = new String[logins.size()];
      int j = 0;
      Iterator<String> iter = logins.iterator();
      while (iter.hasNext()) {
         arr[j] = iter.next();
         j++;
      }
      Arrays.sort(arr);
      
      return arr;
   }

   /**
    * @return the description of the repository.
    */
   @Override
   public final String getDescription() {
      return description;
   }

   /**
    * @param description the description to set
    */
   public final void setDescription(String description) {
      this.description = description;
   }

   /**
    * @return the changed
    */
   public final boolean isChanged() {
      return changed;
   }

   /**
    * @param changed the changed to set
    */
   public final void setChanged(boolean changed) {
      this.changed = changed;
   }

   /**
    * @return the name
    */
   @Override
   public final String getName() {
      return name;
   }
   
   /**
    * @param name the name to set
    */
   public final void setName(String name) {
      this.name = name;
   }
   
   /**
    * @return false. Repository items can not be custom items.
    */
   @Override
   public final boolean isCustom() {
      return false;
   }
   
   /**
    * @param includeHidden indicates if hidden items should be included.
    * 
    * @return the list of all Categories.
    * 
    * @throws AppException 
    */
   public final List<Category> getCategories(boolean includeHidden) throws AppException {
      List<Category> categories = new ArrayList<>();
      
      String pathExpr = String.format("/%s/%s/%s", Schema.REPOSITORY, Schema.CATEGORIES, Schema.CATEGORY);
      
      List<Element> categoryElements = null;
      try {
         XPathExpression<Element> categoriesXPath = XPathFactory.instance().compile(pathExpr, Filters.element());
         categoryElements = categoriesXPath.evaluate(document.getRootElement());
      } catch (NullPointerException e) {
         log.error("Problem using XPath to find all Categories.", e);
         throw new AppException("Problem using XPath to find all Categories", e);
      } catch (IllegalArgumentException e) {
         log.error("Problem using XPath to find all Categories.", e);
         throw new AppException("Problem using XPath to find all Categories", e);
      } catch (IllegalStateException e) {
         log.error("Problem using XPath to find all Categories.", e);
         throw new AppException("Problem using XPath to find all Categories", e);
      }
      
      for (Element categoryElement : categoryElements) {
         Category category = new Category(categoryElement);
         // Hidden categories are dropped unless includeHidden is true.
         if (category.isHidden() && !includeHidden) {
            // Do not add the category to the list, if the category is hidden but hidden items should not be included.
         } else {
            categories.add(category);
         }
      }

       return categories;
   }
   
   /**
    * @return the list of custom Categories.
    * 
    * @throws AppException 
    */
   public final List<Category> getCustomCategories() throws AppException {
     List<Category> customCategories = new ArrayList<>();
     
     // Only CUSTOM='Y' matches here and only 'N' in getStandardCategories. A category with any
     // other or missing CUSTOM value appears in neither list.
     String pathExpr = String.format("/%s/%s/%s[CUSTOM='Y']", Schema.REPOSITORY, Schema.CATEGORIES, Schema.CATEGORY);
     
     List<Element> categoryElements = null;
     try {
        XPathExpression<Element> categoriesXPath = XPathFactory.instance().compile(pathExpr, Filters.element());
        categoryElements = categoriesXPath.evaluate(document.getRootElement());
     } catch (NullPointerException e) {
        log.error("Problem using XPath to find custom Categories.", e);
        throw new AppException("Problem using XPath to find custom Categories.", e);
     } catch (IllegalArgumentException e) {
        log.error("Problem using XPath to find custom Categories.", e);
        throw new AppException("Problem using XPath to find custom Categories.", e);
     } catch (IllegalStateException e) {
        log.error("Problem using XPath to find custom Categories.", e);
        throw new AppException("Problem using XPath to find custom Categories.", e);
     }
     
     for (Element categoryElement : categoryElements) {
        Category category = new Category(categoryElement);
        customCategories.add(category);
     }

      return customCategories;
   }
   
   /**
    * @return the list of standard Categories.
    * 
    * @throws AppException 
    */
   public final List<Category> getStandardCategories() throws AppException {
     List<Category> categories = new ArrayList<>();
     
     String pathExpr = String.format("/%s/%s/%s[CUSTOM='N']", Schema.REPOSITORY, Schema.CATEGORIES, Schema.CATEGORY);
     
     List<Element> categoryElements = null;
     try {
        XPathExpression<Element> categoriesXPath = XPathFactory.instance().compile(pathExpr, Filters.element());
        categoryElements = categoriesXPath.evaluate(document.getRootElement());
     } catch (NullPointerException e) {
        log.error("Problem using XPath to find standard Categories.", e);
        throw new AppException("Problem using XPath to find standard Categories.", e);
     } catch (IllegalArgumentException e) {
        log.error("Problem using XPath to find standard Categories.", e);
        throw new AppException("Problem using XPath to find standard Categories.", e);
     } catch (IllegalStateException e) {
        log.error("Problem using XPath to find standard Categories.", e);
        throw new AppException("Problem using XPath to find standard Categories.", e);
     }
     
     for (Element categoryElement : categoryElements) {
        Category category = new Category(categoryElement);
        categories.add(category);
     }

      return categories;
   }
   
   /**
    * @return  the file.
    */
   public final File getFile() {
      return this.file;
   }
   
   /**
    * @return the file's name as a String.
    */
   public final String getFileName() {
      // This needs a non-null file; unlike getFilePath there is no "N/A" fallback.
      return file.getName();
   }
   
   /**
    * @return the file's path as a String.
    */
   public final String getFilePath() {
      // "N/A" is also what the open constructor passes to the loaders if file is null.
      String path = "N/A";
      if (file != null) {
         path = file.getAbsolutePath();
      }
      return path;
   }
   
   /**
    * @return the size of the File in Bytes (with thousands separators).
    */
   public final String getFileSize() {
      String size = "N/A";
      
      if (file != null) {
         NumberFormat formatter = NumberFormat.getIntegerInstance();
         // File.length is 0 for a file that does not exist, so a file that was never written shows
         // "0", not "N/A".
         long fileSize = file.length();
   
         try {
            size = formatter.format(fileSize);
         } catch (Exception e) {
            // Just log the problem, but leave formatted String value as 'N/A'.
            log.warn("Error formatting size: {}", fileSize, e);
         }
      }
      
      return size;
   }
   
   /**
    * @return the size of the File in kilobytes (with thousands separators).
    */
   public final String getFileSizeKb() {
      String size = "N/A";
      
      if (file != null) {
         // The pattern always prints two decimals and has no leading zero. Examples: 1536 bytes
         // gives "1.50", 512 bytes gives ".50", 1048576 bytes gives "1,024.00".
         DecimalFormat formatter = new DecimalFormat("#,###.00");
         double fileSize = Long.valueOf(file.length()).doubleValue() / 1024;
         log.debug("size: {}", fileSize);
   
         try {
            size = formatter.format(fileSize);
         } catch (Exception e) {
            // Just log the problem, but leave formatted String value as 'N/A'.
            log.warn("Error formatting size: {}", fileSize, e);
         }
      }
      
      return size;
   }
   
   /**
    * @param file the file to set
    */
   public final void setFile(File file) {
      this.file = file;
   }
   
   /**
    * @return the version String.
    */
   public final String getVersion() {
      return this.version;
   }

   /**
    * @return the date the repository was created.
    */
   public final Date getCreated() {
      return created;
   }

   /**
    * @return a String representing creation date and time in the Date Format specified by the 
    *    user preferences.
    */
   public final String getCreatedText(boolean assumeDefault) {
      String created = "N/A";
      
      DateFormat dateFormat = null;
      try {
         AppPreferences.getInstance();
         String formatName = AppPreferences.getInstance().getDateFormatName();
         dateFormat = AppPreferences.createDateFormat(formatName);
      } catch (BackingStoreException e) {
         log.warn("Error reading backing store or getting date format", e);
         // If the preferences cannot be read, the date falls back to the LONG style of the default
         // locale. The time part below always uses the LONG style, whatever the preference.
         dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
      }
      
      // The result is the date and time joined by one space, or "N/A" when created is null.
      if (this.created != null) {
         String dateStr = dateFormat.format(this.created);
   
         DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault());
         String timeStr = timeFormat.format(this.created);
         created = String.format("%s %s", dateStr, timeStr);
      }
      
      return created;
   }

   /**
    * @return the date the repository was last modified.
    */
   public final Date getModified() {
      return modified;
   }

   /**
    * @return a String representing modification date and time in the Date Format specified by the 
    *    user preferences.
    */
   public final String getModifiedText(boolean assumeDefault) {
      String modified = "N/A";

      DateFormat dateFormat = null;
      try {
         AppPreferences.getInstance();
         String formatName = AppPreferences.getInstance().getDateFormatName();
         dateFormat = AppPreferences.createDateFormat(formatName);
      } catch (BackingStoreException e) {
         log.warn("Error reading backing store or getting date format", e);
         dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
      }
      
      if (this.modified != null) {
         String dateStr = dateFormat.format(this.modified);
   
         DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault());
         String timeStr = timeFormat.format(this.modified);
         modified = String.format("%s %s", dateStr, timeStr);
      }
      
      return modified;
   }

   /**
    * @return the altIcon
    */
   public final boolean isAltIcon() {
      return altIcon;
   }
   /**
    * @param altIcon the altIcon to set
    */
   public final void setAltIcon(boolean altIcon) {
      this.altIcon = altIcon;
   }
   
   /**
    * Adds the new Password Record to the Repository document.
    * 
    * @param record  the new record.
    * 
    * @throws AppException 
    */
   public final void addRecord(PasswordRecord record) throws AppException {
      // The record is appended at the end of RECORDS and changed is not set. Nothing here checks
      // that the name is unused, and lookups by name return only the first match in document
      // order.
      Element recordElement = record.toXml();
      
      // Find the <RECORDS> element and add the new <RECORD> to it.
      Element root = document.getRootElement();
      // RECORDS must exist. New repositories always create it, and repairTimestamps already relies
      // on it when a file is opened.
      Element records = root.getChild(Repository.Schema.RECORDS);
      
      // Add the new element to the Records element.
      records.addContent(recordElement);
      log.debug("Added record: {}", record.getName());
      log.debug("Repository '{}' document updated.", getName());
   }
   
   /**
    * Adds the record to the list of favourites.
    * 
    * @param name    the name of the record.
    */
   public final void addFavourite(String name) {
      Element root = document.getRootElement();
      Element favourites = root.getChild(Repository.Schema.FAVOURITES);
      if (favourites == null) {
         // Create the favourites element and add it to root, then add the name element to it.
         favourites = new Element(Repository.Schema.FAVOURITES);
         root.addContent(favourites);
      }
      // Add the favourite record's name.
      Element nameElement = new Element(Repository.Schema.RECORD_NAME);
      nameElement.setText(name);
      favourites.addContent(nameElement);
   }
   
   /**
    * Removes the record from the list of favourites.
    * 
    * @param recordName    the record's name
    */
   public final void removeFavourite(String recordName) {
      Element root = document.getRootElement();
      Element favourites = root.getChild(Repository.Schema.FAVOURITES);
      if (favourites != null) {
         List<Element> favList = favourites.getChildren(Repository.Schema.RECORD_NAME);
         for (Element fav : favList) {
            // This compares the untrimmed text, while getFavourites looks records up by trimmed
            // text.
            if (recordName.equals(fav.getText())) {
               fav.detach();
               break; // Break out once the match is found.
            }
         }
      } else {
         log.warn("<FAVOURITES> element not found while trying to remove: {} from favourites", recordName);
      }
   }
   
   /**
    * @param recordName    the record's name
    * @return if the record is a favourite or not.
    */
   public final boolean isFavourite(String recordName) {
      boolean result = false;
      
      Element root = document.getRootElement();
      Element favourites = root.getChild(Repository.Schema.FAVOURITES);
      // If the <FAVOURITES> element is not found in the Repository document, 
      //   then the record is not a favourite.
      if (favourites != null) {
         List<Element> favList = favourites.getChildren(Repository.Schema.RECORD_NAME);
         for (Element fav : favList) {
            if (recordName.equals(fav.getText())) {
               result = true;
               break; // Break out once a match is found.
            }
         }
      }
      
      return result;
   }
   
   /**
    * Finds and deletes the password record from the Repository document.
    * 
    * @param record  the record to delete, found by its name.
    * 
    * @throws AppException 
    */
   public final void deleteRecord(PasswordRecord record) throws AppException {
      // The record must exist under this name, because findRecordElement returns null otherwise.
      // Only the first element with that name is removed.
      Element recElm = findRecordElement(record.getName());
      recElm.detach();
      log.debug("Deleted Record: {}", record.getName());
      log.debug("Repository '{}' document updated.", getName());
   }
   
   /**
    * Adds the new Category to the Repository document.
    * 
    * @param category  the new category.
    * 
    * @throws AppException 
    */
   public final void addCategory(Category category) throws AppException {
      Element categoryElement = category.toElement();
      
      // Find the <CATEGORIES> element and add the new <CATEGORY> to it.
      Element root = document.getRootElement();
      Element categories = root.getChild(Schema.CATEGORIES);
      
      // Add the new element to the Categories element.
      categories.addContent(categoryElement);

      log.debug("Added category: {}", category.getName());
      log.debug("Repository '{}' document updated.", getName());
   }
   
   /**
    * Finds and deletes the Category from the Repository document.
    * 
    * @param category  the category to delete, found by its name.
    * 
    * @throws AppException 
    */
   public final void deleteCategory(Category category) throws AppException {
      // The category must exist under this name. Records whose CATEGORY_NAME refers to it are left
      // in place, and getParentCategory then fails for them.
      Element catElm = findCategoryElement(category.getName());
      catElm.detach();
      log.debug("Deleted category: {}", category.getName());
      log.debug("Repository '{}' document updated.", getName());
   }
   
   /**
    * Finds the specified Category and returns it as an Element.
    * 
    * @param categoryName  the name of the Category to find.
    * 
    * @return The Category as an Element, or null if not found.
    * 
    * @throws AppException 
    */
   private Element findCategoryElement(String categoryName) throws AppException {
      // NAME must match exactly, and the first matching category in document order is returned.
      String pathExpr = String.format("/%s/%s/%s[NAME=\"%s\"]", Schema.REPOSITORY, Schema.CATEGORIES, Schema.CATEGORY, categoryName);

      Element category = null;
      try {
         XPathExpression<Element> categoryXPath = XPathFactory.instance().compile(pathExpr, Filters.element());
         category = categoryXPath.evaluateFirst(document.getRootElement());
      } catch (NullPointerException e) {
         log.error("Problem using XPath to find Category with name {}", categoryName, e);
         throw new AppException("Problem using XPath to find Category with name " + categoryName, e);
      } catch (IllegalArgumentException e) {
         log.error("Problem using XPath to find Category with name {}", categoryName, e);
         throw new AppException("Problem using XPath to find Category with name " + categoryName, e);
      } catch (IllegalStateException e) {
         log.error("Problem using XPath to find Category with name {}", categoryName, e);
         throw new AppException("Problem using XPath to find Category with name " + categoryName, e);
      }

      return category;
   }
   
   /**
    * Finds the specified Category and returns an Category object representing it.
    * 
    * @param categoryName  the Category's name.
    * 
    * @return The Category, or null if not found.
    * 
    * @throws AppException 
    */
   public final Category findCategory(String categoryName) throws AppException {
      log.debug("category name passed in: {}", categoryName);
      Category category = null;
      
      Element categoryElement = findCategoryElement(categoryName);
      if (categoryElement != null) {
         category = new Category(categoryElement);
      }
      
      return category;
   }

   /**
    * Finds the parent Category from the specified Password Record.
    * 
    * @param passwordRecord  the Password Record.
    * 
    * @return the parent Category.
    * 
    * @throws AppException 
    */
   public final Category getParentCategory(PasswordRecord passwordRecord) throws AppException {
      String categoryName = passwordRecord.getCategoryName();
      String pathExpr = String.format("/%s/%s/%s[NAME=\"%s\"]", Schema.REPOSITORY, Schema.CATEGORIES, Schema.CATEGORY, categoryName);
      
      try {
         XPathExpression<Element> categoryXPath = XPathFactory.instance().compile(pathExpr, Filters.element());
         Element categoryElm = categoryXPath.evaluateFirst(document.getRootElement());
         // If no category has this name, evaluateFirst returns null and toString throws. The catch
         // below rethrows that as AppException, so a record with a missing parent category
         // surfaces as an exception, not as null.
         log.debug("Parent Category: {}", categoryElm.toString());
         
         Category category = new Category(categoryElm);
         return category;
      } catch (NullPointerException e) {
         log.error("Error searching for record {}, using XPath: {}", passwordRecord, pathExpr, e);
         throw new AppException("Error searching for record " + passwordRecord, e);
      } catch (IllegalArgumentException e) {
         log.error("Error searching for record {}", passwordRecord, e);
         throw new AppException("Error searching for record " + passwordRecord + ", using XPath: " + pathExpr, e);
      } catch (IllegalStateException e) {
         log.error("Error searching for record {}", passwordRecord, e);
         throw new AppException("Error searching for record " + passwordRecord + ", using XPath: " + pathExpr, e);
      }
   }
   
   /**
    * Finds the matching Password Record from the Repository and returns it as RECORD Element.
    * 
    * @param recordName   the name of the record to find.
    * 
    * @return the Password Record as an Element.
    * 
    * @throws AppException 
    */
   public final Element findRecordElement(String recordName) throws AppException {
      // ex: /REPOSITORY/RECORDS/RECORD[NAME="My Bank"]
      // Add quotes around the record name, so that we can have single quotes in it.
      String pathExpr = String.format("/%s/%s/%s[NAME=\"%s\"]", Schema.REPOSITORY, Schema.RECORDS, Schema.RECORD, recordName);

      Element record = null;
      try {
         XPathExpression<Element> recordXPath = XPathFactory.instance().compile(pathExpr, Filters.element());
         // evaluateFirst gives null when nothing matches, and callers test for that.
         record = recordXPath.evaluateFirst(document.getRootElement());
      } catch (NullPointerException e) {
         log.error("Problem using XPath to find Record with name {}", recordName, e);
         throw new AppException("Problem using XPath to find Record with name " + recordName, e);
      } catch (IllegalArgumentException e) {
         log.error("Problem using XPath to find Record with name {}", recordName, e);
         throw new AppException("Problem using XPath to find Record with name " + recordName, e);
      } catch (IllegalStateException e) {
         log.error("Problem using XPath to find Record with name {}", recordName, e);
         throw new AppException("Problem using XPath to find Record with name " + recordName, e);
      }

      return record;
   }
   
   /**
    * Finds the specified PasswordRecord and returns an PasswordRecord object representing it.
    * 
    * @param recordName  the PasswordRecord's name.
    * 
    * @return The PasswordRecord, or null if not found.
    * 
    * @throws AppException 
    */
   public final PasswordRecord findRecord(String recordName) throws AppException {
      log.debug("record name passed in: {}", recordName);
      PasswordRecord record = null;
      
      Element recordElement = findRecordElement(recordName);
      if (recordElement != null) {
         record = new PasswordRecord(recordElement);
      }
      
      return record;
   }

   /* (non-Javadoc)
    * @see ca.solleria.pwMinder.Item#getIcon(boolean)
    */
   @Override
   public final ImageIcon getIcon(boolean open) {
      // The empty icon is always replaced by one of the two branches below.
      ImageIcon icon = new ImageIcon("");
      // If there is no alternate icon, set the basic repository icon.
      if (!altIcon) {
         icon = Icons.getTreeHomeIcon();
      // If there is an alternative icon, set the search icon, overriding the basic Repository icon.
      } else {
         icon = Icons.getSearchIcon();
      }
      
      return icon;
   }
   
   @Override
   public String toString() {
      return name;
   }
   
   /**
    * Update the name and description attributes of the Repository's root element, from the Password Repository object.
    */
   public final void updateRootAttributes() {
      // Only name and description are copied to the root; modified is written by save().
      Element root = document.getRootElement();
      
      root.setAttribute(Repository.Schema.NAME, this.name);
      root.setAttribute(Repository.Schema.DESCRIPTION, this.description);
   }

   /**
    *  The Password Records' timestamps are checked, and any missing or empty ones 
    *    are repaired. The repository is saved if anything was repaired.
    *  
    * @throws AppException */
   private void repairTimestamps(char[] key) throws AppException {
      // This local flag shadows the field; the field is left unchanged because the repair is saved
      // right away.
      boolean changed = false;
      // Repaired record timestamps take the root's current modified value, not the time of the
      // repair. The current time is used only when the root has no modified attribute at all.
      String nowStr = document.getRootElement().getAttributeValue(Repository.Schema.MODIFIED);
      if (nowStr == null) {
         nowStr = Long.toString(System.currentTimeMillis());
      }
      
      Element root = document.getRootElement();
      Element records = root.getChild(Repository.Schema.RECORDS);
      List<Element> rList = records.getChildren(Repository.Schema.RECORD);
      for (Element r : rList) {
         // These literals are the same strings as Schema.CREATED and Schema.MODIFIED.
         Attribute ca = r.getAttribute("created");
         if (ca == null) {
            log.info("Found missing 'created' attribute, so adding.");
            changed = true;
            r.setAttribute("created", nowStr);
         } else {
            if (ca.getValue().length() == 0) {
               log.info("Found empty 'created' attribute, so adding value.");
               changed = true;
               r.setAttribute("created", nowStr);
            }
         }
         
         Attribute ma = r.getAttribute("modified");
         if (ma == null) {
            log.info("Found missing 'modified' attribute, so adding.");
            changed = true;
            r.setAttribute("modified", nowStr);
         } else {
            if (ma.getValue().length() == 0) {
               log.info("Found empty 'modified' attribute, so adding value.");
               changed = true;
               r.setAttribute("modified", nowStr);
            }
         }
      }
      
      // This saves once, after all records are checked, and only if something was repaired. It
      // runs while the repository is being opened, so opening can rewrite the file even in
      // READ_ONLY mode. The save also moves the root modified time to now.
      if (changed) {
         save(key);
      }
   }
   
   /**
    * Save the document to the file, and backup the original first.
    * 
    * @throws AppException 
    */
   public final void save(char[] key) throws AppException {
      // The modified time is set in memory and on the root element before encrypting, so the
      // written file carries the save time.
      this.modified = new Date();

      // Update the root element's modified attribute.
      Element root = document.getRootElement();
      root.setAttribute(Schema.MODIFIED, Long.toString(this.modified.getTime()));
      
      // Back up the original Repository file, before saving a new file.
      File backup = new File(this.file.getParentFile(), String.format("%s.bak", this.file.getName()));
   
      // A failed backup is only logged; the save still goes ahead.
      try {
         if (backup.exists()) {
            backup.delete();
         }
         log.debug("Attempting to backup repository file. {} exists: {}", this.file.getAbsolutePath(), this.file.exists());
         if (this.file.exists()) {
            FileUtils.copyFile(this.file, backup);
         // For DropBox files they may not actually exist yet.
         } else {
            log.warn("Not backing up repository since it does not exist. It is like a new Dropbox repository, and hasn't been created yet.");
         }
      } catch (IOException ioe) {
         // If we can't create the backup file, we should still attempt to save the document.
         // Just log this error.
         log.warn("Error creating backup file, prior to save", ioe);
      }
   
      EncryptedXmlFile exFile = new EncryptedXmlFile();
      try {
         // changed is cleared only when the encrypted write succeeds. On failure it stays set, an
         // AppException is thrown, and the .bak copy has already been replaced.
         EncryptedXmlFile.saveEncrypted(document, getFilePath(), key);
         this.changed = false;
      } catch (Exception e) {
         String msg = "Error encrypting or saving repository";
         log.warn(msg, e);
         throw new AppException(msg, e);
      }
      
      log.debug("Repository '{}' document updated.", getName());
   }
   
   /**
    * Attempt to create a Lock file for the Repository. A Lock file is used to notify users that a repository is in use.
    * 
    * @return true the lock succeeded.
    */
   public final boolean lock() {
      boolean locked = false;
      
      // An existing lock file is overwritten, not treated as a conflict. A true result means only
      // that the file was written. deleteOnExit removes it on a normal JVM exit.
      File lockFile = AppUtils.getLockFile(file);
      try {
         FileWriter writer = new FileWriter(lockFile);
         writer.write(String.format("%s was locked on %s", file.getAbsolutePath(), new Date().toString()));
         writer.flush();
         writer.close();
         lockFile.deleteOnExit();
         
         locked = true;
      } catch (IOException e) {
         log.warn("Error creating lock file for {}", file.getAbsolutePath(), e);
         locked = false;
      }
      
      return locked;
   }
   
   /**
    * Unlocks the Repository, by removing the Lock file, if it exists.
    */
   public final void unlock() {
      File lockFile = AppUtils.getLockFile(this.file);
      if (lockFile.exists()) {
         lockFile.delete();
      } else {
         log.warn("Lock file didn't exist when attempting to remove lock.");
      }
   }
   
   /** Defines the constants used for Repository XML element names. */
   public static final class Schema {
      
      /**
       * Element names are upper case and attribute names lower case. Record and category child
       * names such as NAME, CATEGORY_NAME and LOGIN appear as literals in the XPath strings above.
       */
      public static final String REPOSITORY = "REPOSITORY";
      public static final String VERSION = "version";
      public static final String NAME = "name";
      public static final String DESCRIPTION = "description";
      public static final String LICENSED = "licensed";
      public static final String CREATED = "created";
      public static final String MODIFIED = "modified";
      
      public static final String CATEGORIES = "CATEGORIES";
      public static final String CATEGORY = "CATEGORY";
      
      public static final String RECORDS = "RECORDS";
      public static final String RECORD = "RECORD";
      
      public static final String FAVOURITES = "FAVOURITES";
      public static final String RECORD_NAME = "RECORD_NAME";
   }
}
