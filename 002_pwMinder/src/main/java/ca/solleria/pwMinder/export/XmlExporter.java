/*
 * Builds an XML view of a password repository and writes it to a file. The caller first calls
 * createDocument, which stores a JDOM tree in the document field, and then calls write, which
 * serializes that stored tree to exportFile. The repository attributes go on a REPOSITORY root
 * element. The records then follow in one of two layouts. In the grouped layout they sit under
 * sorted CATEGORY elements, and in the flat layout they sit in one RECORDS list where each record
 * carries its own category name and description. Passwords are either written as returned or
 * replaced by a fixed mask, chosen by a constructor flag.
 */
package ca.solleria.pwMinder.export;

import ca.solleria.pwMinder.AppInfo;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.repository.RecordComparators;
import ca.solleria.pwMinder.repository.Repository;
import ca.solleria.pwMinder.repository.Category;
import ca.solleria.pwMinder.repository.CategoryComparator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Holds the source repository, the target file and the two layout flags, all set once in the
 * constructor. The document field is the only state that changes after construction. It stays null
 * until a build runs, and write depends on it.
 */
public class XmlExporter {
    /**
     * Used only by write, to log that the output stream was closed.
     */
    private static Logger logger = LogManager.getLogger(XmlExporter.class);
    /**
     * Target of write. The file is opened with a plain FileOutputStream, so an existing file at
     * this path is overwritten, not appended to.
     */
    private File exportFile = null;
    /**
     * Set by createDocument or buildDocument, and replaced on each call. The write method
     * serializes whatever tree is held here.
     */
    private Document document = null;
    /**
     * Source of every value exported. It is only read here, through getters and the category and
     * record lookups.
     */
    private Repository repository = null;
    //  grouped - export the categories with the records
    private boolean grouped = false;
    // plainTextPassword - export the password in plain text if true
    private boolean plainTextPassword = false;

    /**
     * Only stores its arguments. Nothing is read from the repository and no file is touched until
     * createDocument and write are called.
     */
    public XmlExporter(Repository repository, File exportFile,
            boolean grouped, boolean plainTextPassword)
    {
        this.repository = repository;
        this.exportFile = exportFile;
        this.grouped = grouped;
        this.plainTextPassword = plainTextPassword;
    }
    
    /******************************************************************
    BEGIN PUBLIC METHODS
    ******************************************************************/

    public final Document createDocument() throws PwMinderException,
            ParseException
    {
        // Builds the whole tree inline. The root element is filled first, then one of two branches
        // picked by grouped adds either CATEGORIES or RECORDS under it. The result is both stored
        // in document and returned.
        Element rootElement;
        Iterator<Category> categoryListItr;
        Element categoriesElement;
        Element recordsElement;
        List<PasswordRecord> recordList;

        rootElement = new Element("REPOSITORY");
        // The version attribute is a fixed literal that labels the export format. The
        // application's own version is written separately from AppInfo in pwmVersion.
        rootElement.setAttribute("version", "2.6");
        rootElement.setAttribute("pwmVersion", AppInfo.getInstance().getVersion());
        rootElement.setAttribute("name", this.repository.getName());
        rootElement.setAttribute("description",
                this.repository.getDescription());
        rootElement.setAttribute("filename", this.repository.getFileName());
        rootElement.setAttribute("created", XmlExporter
                .formatDate(this.repository.getCreatedDate()));
        // A repository with no modified date gets the literal text N/A instead of a formatted
        // date, so the attribute is present in every case. The created date is passed to
        // formatDate without this check.
        if (this.repository.getModifiedDate() != null)
        {
            rootElement.setAttribute("modified", XmlExporter
                    .formatDate(this.repository.getModifiedDate()));
        }
        else
        {
            rootElement.setAttribute("modified", "N/A");
        }
        // Stamped with the time of this call, so building the document twice gives two different
        // exported values.
        rootElement.setAttribute("exported", XmlExporter
                .formatDate(new Date()));

        // Any tree left from an earlier call is discarded here. Write always outputs the most
        // recent build.
        this.document = new Document(rootElement);

        // The grouped layout nests as REPOSITORY, then CATEGORIES, then CATEGORY (NAME,
        // DESCRIPTION, RECORDS), then RECORD. Records carry no category fields of their own
        // because their parent CATEGORY already names it.
        if (this.grouped == true)
        {
            categoriesElement = new Element("CATEGORIES");
            // Fetch all the categories (sort them)
            List<Category> categoryList = this.repository
                    .getCategories(false);
            Collections.sort(categoryList, CategoryComparator.INSTANCE);
            categoryListItr = categoryList.iterator();

            while (categoryListItr.hasNext())
            {
                Category category = categoryListItr.next();
                Element categoryElement = new Element("CATEGORY");

                Element nameElement = new Element("NAME");
                nameElement.setText(category.getName());
                categoryElement.addContent(nameElement);
                Element descriptionElement = new Element("DESCRIPTION");
                descriptionElement.setText(category.getDescription());
                categoryElement.addContent(descriptionElement);
                // RECORDS is attached to its CATEGORY before any record is added. JDOM elements
                // are live objects, so the records appended to recordsElement in the loop below
                // still end up inside this category. A category with no records keeps an empty
                // RECORDS element.
                recordsElement = new Element("RECORDS");

                categoryElement.addContent(recordsElement);
                // Records are looked up by the category's name, so one lookup is made for each
                // category in the sorted list.
                recordList = this.repository
                        .getRecordsByCategory(category.getName());
                // Sorted in place with the same comparator the ungrouped branch passes to
                // getSortedRecords, so both layouts list records in the same order.
                Collections.sort(recordList, RecordComparators.DEFAULT);
                Iterator<PasswordRecord> recordListIterator = recordList
                        .iterator();
                while (recordListIterator.hasNext())
                {
                    PasswordRecord passwordRecord = recordListIterator.next();
                    // Every RECORD lists its children in this fixed order: NAME, DESCRIPTION,
                    // LOGIN, PASSWORD, ACCOUNT_NUMBER, URL, EMAIL, NOTES, SECURITY_QUESTION,
                    // SECURITY_QUESTION_ANSWER, EXPIRY.
                    Element recordElement = new Element("RECORD");
                    Element tmpElement = new Element("NAME");
                    tmpElement.setText(passwordRecord.getName());
                    recordElement.addContent(tmpElement);
                    tmpElement = new Element("DESCRIPTION");
                    // Only description, notes and the security question pass through
                    // DesktopUtils.escapeNewlines. Every other field is written as returned.
                    tmpElement.setText(DesktopUtils
                            .escapeNewlines(passwordRecord.getDescription()));
                    recordElement.addContent(tmpElement);
                    tmpElement = new Element("LOGIN");
                    tmpElement.setText(passwordRecord.getLogin());
                    recordElement.addContent(tmpElement);
                    tmpElement = new Element("PASSWORD");
                    // When masking is on, every password becomes the same ten asterisks whatever
                    // its length. For example, a 4-character and a 30-character password both
                    // export as ten asterisks, so the output does not reveal the length.
                    if (this.plainTextPassword)
                    {
                        tmpElement.setText(passwordRecord.getPassword());
                    }
                    else
                    {
                        tmpElement.setText("**********");
                    }
                    recordElement.addContent(tmpElement);
                    tmpElement = new Element("ACCOUNT_NUMBER");
                    tmpElement.setText(passwordRecord.getAccountNumber());
                    recordElement.addContent(tmpElement);
                    tmpElement = new Element("URL");
                    tmpElement.setText(passwordRecord.getUrl());
                    recordElement.addContent(tmpElement);
                    tmpElement = new Element("EMAIL");
                    tmpElement.setText(passwordRecord.getEmail());
                    recordElement.addContent(tmpElement);
                    tmpElement = new Element("NOTES");
                    tmpElement.setText(DesktopUtils
                            .escapeNewlines(passwordRecord.getNotes()));
                    recordElement.addContent(tmpElement);
                    tmpElement = new Element("SECURITY_QUESTION");
                    tmpElement.setText(DesktopUtils
                            .escapeNewlines(passwordRecord.getSecurityQuestion()));
                    recordElement.addContent(tmpElement);
                    tmpElement = new Element("SECURITY_QUESTION_ANSWER");
                    tmpElement.setText(passwordRecord.getSecurityQuestionAnswer());
                    recordElement.addContent(tmpElement);
                    tmpElement = new Element("EXPIRY");
                    tmpElement.setText(passwordRecord.getExpiryText());
                    // The expired attribute is always present and is exactly true or false. It
                    // comes from isExpired, independent of the EXPIRY text written above it.
                    if (passwordRecord.isExpired() == true)
                    {
                        tmpElement.setAttribute("expired", "true");
                    }
                    else
                    {
                        tmpElement.setAttribute("expired", "false");
                    }
                    recordElement.addContent(tmpElement);
                    recordsElement.addContent(recordElement);
                }
                // Each category is appended only after its records have been filled in, so
                // CATEGORY elements appear in CategoryComparator order.
                categoriesElement.addContent(categoryElement);
            }
            this.document.getRootElement().addContent(categoriesElement);
        }
        else
        {
            // The flat layout is REPOSITORY, then one RECORDS element, then RECORD. Each RECORD
            // starts with CATEGORY_NAME and CATEGORY_DESCRIPTION ahead of the same eleven fields
            // used in the grouped layout.
            recordsElement = new Element("RECORDS");
            // getSortedRecords sorts by the given comparator, so no separate sort is done here.
            recordList = this.repository.getSortedRecords(
                    RecordComparators.DEFAULT);
            Iterator<PasswordRecord> recordListIterator = recordList.iterator();
            while (recordListIterator.hasNext())
            {
                PasswordRecord passwordRecord = recordListIterator.next();
                Element recordElement = new Element("RECORD");

                // Category name
                Element categoryElement = new Element("CATEGORY_NAME");
                categoryElement.setText(passwordRecord.getCategoryName());
                recordElement.addContent(categoryElement);

                // Category description
                categoryElement = new Element("CATEGORY_DESCRIPTION");
                // The category is fetched again for every record, so ten records in one category
                // cause ten getCategory calls. The result is used directly, so each record's
                // category name is expected to resolve to a category.
                Category category = this.repository
                        .getCategory(passwordRecord.getCategoryName());
                categoryElement.setText(category.getDescription());
                recordElement.addContent(categoryElement);

                Element tmpElement = new Element("NAME");
                tmpElement.setText(passwordRecord.getName());
                recordElement.addContent(tmpElement);
                tmpElement = new Element("DESCRIPTION");
                tmpElement.setText(DesktopUtils
                        .escapeNewlines(passwordRecord.getDescription()));
                recordElement.addContent(tmpElement);
                tmpElement = new Element("LOGIN");
                tmpElement.setText(passwordRecord.getLogin());
                recordElement.addContent(tmpElement);
                tmpElement = new Element("PASSWORD");
                if (this.plainTextPassword)
                {
                    tmpElement.setText(passwordRecord.getPassword());
                }
                else
                {
                    tmpElement.setText("**********");
                }
                recordElement.addContent(tmpElement);
                tmpElement = new Element("ACCOUNT_NUMBER");
                tmpElement.setText(passwordRecord.getAccountNumber());
                recordElement.addContent(tmpElement);
                tmpElement = new Element("URL");
                tmpElement.setText(passwordRecord.getUrl());
                recordElement.addContent(tmpElement);
                tmpElement = new Element("EMAIL");
                tmpElement.setText(passwordRecord.getEmail());
                recordElement.addContent(tmpElement);
                tmpElement = new Element("NOTES");
                tmpElement.setText(DesktopUtils
                        .escapeNewlines(passwordRecord.getNotes()));
                recordElement.addContent(tmpElement);
                tmpElement = new Element("SECURITY_QUESTION");
                tmpElement.setText(DesktopUtils
                        .escapeNewlines(passwordRecord.getSecurityQuestion()));
                recordElement.addContent(tmpElement);
                tmpElement = new Element("SECURITY_QUESTION_ANSWER");
                tmpElement.setText(passwordRecord.getSecurityQuestionAnswer());
                recordElement.addContent(tmpElement);
                tmpElement = new Element("EXPIRY");
                tmpElement.setText(passwordRecord.getExpiryText());
                if (passwordRecord.isExpired() == true)
                {
                    tmpElement.setAttribute("expired", "true");
                }
                else
                {
                    tmpElement.setAttribute("expired", "false");
                }
                recordElement.addContent(tmpElement);
                recordsElement.addContent(recordElement);
            }
            // The single RECORDS element is attached to the root once, after every record has been
            // added to it.
            this.document.getRootElement().addContent(recordsElement);
        }

        // The returned object is the same one held in document, so changes the caller makes to it
        // also appear in what write outputs.
        return this.document;
    }
    
    /**
     * Write the XML to the file
     */
    public final void write() throws IOException
    {
        // The pretty format indents nested elements and puts them on separate lines. The
        // whitespace it adds is layout only.
        XMLOutputter xout = new XMLOutputter(Format.getPrettyFormat());
        // The file is opened outside the try. If opening fails, the exception leaves the method
        // directly and there is no stream for the finally block to close.
        BufferedOutputStream out = new BufferedOutputStream(
                new FileOutputStream(this.exportFile));
        // The stream is flushed after output, and the finally block closes it on both the success
        // and the failure path.
        IOException failure = null;
        try
        {
            // Outputs this.document, so createDocument (or buildDocument) must have run first for
            // there to be a tree to write.
            xout.output(this.document, out);
            out.flush();
        }
        catch (IOException ioe)
        {
            // The output error is recorded before it is rethrown, so the finally block can tell
            // whether a close error is the first failure or a later one.
            failure = ioe;
            throw ioe;
        }
        finally
        {
            try
            {
                out.close();
            }
            catch (IOException closeError)
            {
                // If output succeeded, a failing close is the only error and is thrown. If output
                // had already failed, the close error is attached as suppressed and the original
                // output error keeps propagating.
                if (failure == null)
                {
                    throw closeError;
                }
                failure.addSuppressed(closeError);
            }
            // Reached after a successful close, and also after a close error that was attached to
            // an earlier failure. It is skipped when the close error itself is thrown.
            logger.debug("Closed output stream.");
        }
    }

    /******************************************************************
    END PUBLIC METHODS
    ******************************************************************/
    /******************************************************************
    BEGIN PRIVATE METHODS
    ******************************************************************/
    /**
     * Builds the XML document in memory
     * 
     * @throws PwMinderException
     * @throws ParseException
     */
    private void buildDocument() throws PwMinderException, ParseException
    {
        // Sets the same root attributes as createDocument, including the N/A fallback for a
        // missing modified date. It then hands the body to writeCategories or writeRecords, which
        // produce the same two layouts as the inline branches.
        Element rootElement = new Element("REPOSITORY");
        rootElement.setAttribute("version", "2.6");
        rootElement.setAttribute("pwmVersion", AppInfo.getInstance().getVersion());
        rootElement.setAttribute("name", this.repository.getName());
        rootElement.setAttribute("description", this.repository.getDescription());
        rootElement.setAttribute("filename", this.repository.getFileName());
        rootElement.setAttribute("created", XmlExporter
                .formatDate(this.repository.getCreatedDate()));
        if (this.repository.getModifiedDate() != null)
        {
            rootElement.setAttribute("modified", XmlExporter
                    .formatDate(this.repository.getModifiedDate()));
        }
        else
        {
            rootElement.setAttribute("modified", "N/A");
        }
        rootElement.setAttribute("exported", XmlExporter
                .formatDate(new Date()));

        this.document = new Document(rootElement);

        // Both helpers append to the root of the document assigned just above, so they must run
        // only after that assignment.
        if (this.grouped == true)
        {
            this.writeCategories();
        }
        else
        {
            this.writeRecords();
        }
    }

    /**
     * Write all records to document
     * @throws ParseException 
     * @throws PwMinderException 
     */
    private void writeRecords() throws PwMinderException, ParseException
    {
        // Produces the flat layout. Records come from getSortedRecords with the default
        // comparator, and each record gets its own category name and description before its eleven
        // fields.
        Element recordsElement = new Element("RECORDS");
        List<PasswordRecord> recordList = this.repository.getSortedRecords(
                RecordComparators.DEFAULT);
        
        Iterator<PasswordRecord> recordListItr = recordList.iterator();
        while (recordListItr.hasNext())
        {
            PasswordRecord record = recordListItr.next();

            Element recordElement = new Element("RECORD");
            // Category name
            Element categoryElement = new Element("CATEGORY_NAME");
            categoryElement.setText(record.getCategoryName());
            recordElement.addContent(categoryElement);
            
            // Category description
            categoryElement = new Element("CATEGORY_DESCRIPTION");
            // Delegates to getCategoryDescription, which performs one repository lookup for each
            // record written.
            categoryElement.setText(this.getCategoryDescription(record
                .getCategoryName()));
            recordElement.addContent(categoryElement);

            Element tmpElement = new Element("NAME");
            tmpElement.setText(record.getName());
            recordElement.addContent(tmpElement);
            tmpElement = new Element("DESCRIPTION");
            tmpElement.setText(DesktopUtils.escapeNewlines(record.getDescription()));
            recordElement.addContent(tmpElement);
            tmpElement = new Element("LOGIN");
            tmpElement.setText(record.getLogin());
            recordElement.addContent(tmpElement);
            tmpElement = new Element("PASSWORD");
            if (this.plainTextPassword)
            {
                tmpElement.setText(record.getPassword());
            }
            else
            {
                tmpElement.setText("**********");
            }
            recordElement.addContent(tmpElement);
            tmpElement = new Element("ACCOUNT_NUMBER");
            tmpElement.setText(record.getAccountNumber());
            recordElement.addContent(tmpElement);
            tmpElement = new Element("URL");
            tmpElement.setText(record.getUrl());
            recordElement.addContent(tmpElement);
            tmpElement = new Element("EMAIL");
            tmpElement.setText(record.getEmail());
            recordElement.addContent(tmpElement);
            tmpElement = new Element("NOTES");
            tmpElement.setText(DesktopUtils.escapeNewlines(record.getNotes()));
            recordElement.addContent(tmpElement);
            tmpElement = new Element("SECURITY_QUESTION");
            tmpElement.setText(DesktopUtils.escapeNewlines(record.getSecurityQuestion()));
            recordElement.addContent(tmpElement);
            tmpElement = new Element("SECURITY_QUESTION_ANSWER");
            tmpElement.setText(record.getSecurityQuestionAnswer());
            recordElement.addContent(tmpElement);
            tmpElement = new Element("EXPIRY");
            tmpElement.setText(record.getExpiryText());
            if (record.isExpired() == true)
            {
                tmpElement.setAttribute("expired", "true");
            }
            else
            {
                tmpElement.setAttribute("expired", "false");
            }
            recordElement.addContent(tmpElement);

            recordsElement.addContent(recordElement);
        }
        this.document.getRootElement().addContent(recordsElement);
    }

    /**
     * Write categories element
     * @throws ParseException 
     * @throws PwMinderException 
     */
    private void writeCategories() throws PwMinderException, ParseException
    {
        // Produces the grouped layout. Categories are sorted with CategoryComparator, and each one
        // gets NAME, DESCRIPTION and an empty RECORDS element that writeCategoryRecords fills in.
        Element categoriesElement = new Element("CATEGORIES");
        // Fetch all the categories (sort them)
        List<Category> categoryList = this.repository
                .getCategories(false);
        Collections.sort(categoryList, CategoryComparator.INSTANCE);
        Iterator<Category> categoryListItr = categoryList.iterator();
        while (categoryListItr.hasNext())
        {
            Category category = categoryListItr.next();

            Element categoryElement = new Element("CATEGORY");

            Element tmpElement = new Element("NAME");
            tmpElement.setText(category.getName());
            categoryElement.addContent(tmpElement);
            tmpElement = new Element("DESCRIPTION");
            tmpElement.setText(category.getDescription());
            categoryElement.addContent(tmpElement);
            
            // RECORDS is attached before it is filled. writeCategoryRecords appends directly to
            // this same element, so its records land inside this category without any value being
            // returned.
            Element recordsElement = new Element("RECORDS");
            categoryElement.addContent(recordsElement);

            // Fetch all the records for this category
            this.writeCategoryRecords(category, recordsElement);

            categoriesElement.addContent(categoryElement);
        }
        this.document.getRootElement().addContent(categoriesElement);
    }

    /**
     * Write category records element
     * @throws ParseException 
     * @throws PwMinderException 
     */
    private void writeCategoryRecords(Category category,
            Element recordsElement) throws PwMinderException, ParseException
    {
        // Fetch all the records for this category (sort them)
        List<PasswordRecord> recordList = this.repository
                .getRecordsByCategory(category.getName());
        // Sorted in place, so getRecordsByCategory must return a modifiable list. A category with no
        // records still keeps its CATEGORY element with an empty RECORDS.
        Collections.sort(recordList, RecordComparators.DEFAULT);
        // Each record is appended to the caller's recordsElement, in the order set by the sort
        // above.
        Iterator<PasswordRecord> recordListItr = recordList.iterator();
        while (recordListItr.hasNext())
        {
            PasswordRecord record = recordListItr.next();

            Element recordElement = new Element("RECORD");
            Element tmpElement = new Element("NAME");
            tmpElement.setText(record.getName());
            recordElement.addContent(tmpElement);
            tmpElement = new Element("DESCRIPTION");
            tmpElement.setText(DesktopUtils.escapeNewlines(record.getDescription()));
            recordElement.addContent(tmpElement);
            tmpElement = new Element("LOGIN");
            tmpElement.setText(record.getLogin());
            recordElement.addContent(tmpElement);
            tmpElement = new Element("PASSWORD");
            if (this.plainTextPassword)
            {
                tmpElement.setText(record.getPassword());
            }
            else
            {
                tmpElement.setText("**********");
            }
            recordElement.addContent(tmpElement);
            tmpElement = new Element("ACCOUNT_NUMBER");
            tmpElement.setText(record.getAccountNumber());
            recordElement.addContent(tmpElement);
            tmpElement = new Element("URL");
            tmpElement.setText(record.getUrl());
            recordElement.addContent(tmpElement);
            tmpElement = new Element("EMAIL");
            tmpElement.setText(record.getEmail());
            recordElement.addContent(tmpElement);
            tmpElement = new Element("NOTES");
            tmpElement.setText(DesktopUtils.escapeNewlines(record.getNotes()));
            recordElement.addContent(tmpElement);
            tmpElement = new Element("SECURITY_QUESTION");
            tmpElement.setText(DesktopUtils.escapeNewlines(record.getSecurityQuestion()));
            recordElement.addContent(tmpElement);
            tmpElement = new Element("SECURITY_QUESTION_ANSWER");
            tmpElement.setText(record.getSecurityQuestionAnswer());
            recordElement.addContent(tmpElement);
            tmpElement = new Element("EXPIRY");
            tmpElement.setText(record.getExpiryText());
            if (record.isExpired() == true)
            {
                tmpElement.setAttribute("expired", "true");
            }
            else
            {
                tmpElement.setAttribute("expired", "false");
            }
            recordElement.addContent(tmpElement);

            recordsElement.addContent(recordElement);
        }
    }
    
    /**
     * Get a category's description
     * @throws PwMinderException 
     */
    private String getCategoryDescription(String categoryName)
        throws PwMinderException
    {
        // Looks up the category by name and returns its description. The lookup result is used
        // directly, so the name must match an existing category.
        Category category = this.repository
                .getCategory(categoryName);
        return category.getDescription();
    }

    /**
     * Formats a date as a four-digit year, two-digit month and day, a 24-hour time with seconds,
     * and a time zone name such as UTC. A new SimpleDateFormat is made on each call and uses the
     * JVM's default time zone and locale, so the same instant can print differently on machines
     * with different settings.
     */
    private static String formatDate(Date date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        return sdf.format(date);
    }

    /******************************************************************
    END PRIVATE METHODS
    ******************************************************************/

}
