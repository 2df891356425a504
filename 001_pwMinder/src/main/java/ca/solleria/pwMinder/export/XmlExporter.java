/*
 * Builds a JDOM document that describes a repository and writes it to a file as pretty-printed
 * XML. buildDocument has to run before write, because it creates the document field that write
 * serializes. The document has a REPOSITORY root carrying metadata attributes. Below it is either
 * one flat RECORDS list sorted by name, or a CATEGORIES list whose CATEGORY elements each hold
 * their own sorted RECORDS. Each RECORD has one child element per account field: passwords appear
 * in clear or as ten asterisks, the multi-line texts pass through AppearanceChecker.formatText,
 * and an EXPIRY element carries an expired attribute. buildDocument returns the same object it
 * stores in the field, so changes the caller makes to it are included by a later write.
 */
package ca.solleria.pwMinder.export;

import ca.solleria.pwMinder.AppProperties;
import ca.solleria.pwMinder.AppearanceChecker;
import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.category.AccountRecord;
import ca.solleria.pwMinder.category.Category;
import ca.solleria.pwMinder.category.CategoryComparators;
import ca.solleria.pwMinder.category.RecordComparators;
import ca.solleria.pwMinder.category.Repository;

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
 * Support for exporting to XML.
 */
public class XmlExporter {


    private static Logger logger = LogManager.getLogger(XmlExporter.class);

    //work data
    private File file = null;
    /**
     * Null until buildDocument or createDocument assigns it; write serializes whatever this field
     * holds.
     */
    private Document document = null;
    /**
     * Source of the root attributes, the categories and the records.
     */
    private Repository repository = null;
    /**
     * True nests records under their category elements; false lists all records flat under the
     * root.
     */
    private boolean grouped = false;
    /**
     * True copies real passwords into PASSWORD elements; false writes ten asterisks instead.
     */
    private boolean plainTextPassword = false;

    /**
     * Stores its arguments only; no document exists until buildDocument runs.
     */
    public XmlExporter(Repository repository, File file, boolean grouped, boolean plainTextPassword) {
        this.repository = repository;
        this.file = file;
        this.grouped = grouped;
        this.plainTextPassword = plainTextPassword;
    }

    /**
     * Each call builds a new tree and replaces the previous one in the document field, so the
     * exported timestamp and the record data reflect the time of this call, not the time of write.
     */
    public final Document buildDocument() throws PwMinderException, ParseException {

        //create our document

        //first make our root element
        Element rootElement = new Element("REPOSITORY");
        // "version" is a fixed literal written into every export. "pwmVersion", set next, holds
        // the application's external build version instead.
        rootElement.setAttribute("version", "2.6");
        rootElement.setAttribute("pwmVersion", AppProperties.getInstance().getVersionWithExternalBuild());
        rootElement.setAttribute("name", this.repository.getName());
        rootElement.setAttribute("description", this.repository.getDescription());
        rootElement.setAttribute("filename", this.repository.getFilename());
        // The created date is formatted unconditionally and has to be non-null. A null modified
        // date is written as the text "N/A".
        rootElement.setAttribute("created", formatDate(this.repository.getCreatedDate()));
        if (this.repository.getModifiedDate() != null) {
            rootElement.setAttribute("modified", formatDate(this.repository.getModifiedDate()));
        } else {
            rootElement.setAttribute("modified", "N/A");
        }
        rootElement.setAttribute("exported", formatDate(new Date()));

        //create the document with the root element
        this.document = new Document(rootElement);

        //fill in document by traversing records/categories
        if (this.grouped) { //add record elements underneath category elements
            // Gives the layout REPOSITORY / CATEGORIES / CATEGORY (NAME, DESCRIPTION, RECORDS /
            // RECORD...).
            this.addCategories();
        } else { //add record elements at root level
            // Gives the layout REPOSITORY / RECORDS / RECORD..., with each record carrying its own
            // category name and description.
            this.addRecords();
        }

        return this.document;
    }

    /**
     * Writes the document out as xml.
     *
     * @throws IOException -- could not write file
     */
    public final void write() throws IOException {
        //setup xml outputter
        XMLOutputter fileOutputter = new XMLOutputter(Format.getPrettyFormat());

        //setup our output stream for xml
        BufferedOutputStream fileOut = new BufferedOutputStream(new FileOutputStream(this.file));

        //output the xml document to a file
        try {
            // The pretty format indents nested elements. JDOM escapes characters such as & and <
            // in text and attribute values during output.
            fileOutputter.output(document, fileOut);
        } catch (IOException ex) {
            throw ex;
        } finally {
            //make sure streams get closed
            try {
                // The flush sits in its own try, so close runs even if flush throws. Java lets an
                // exception thrown inside a finally block replace one already in flight from
                // output.
                fileOut.flush();
            } finally {
                fileOut.close();
            }
            logger.debug("Closed output stream.");
        }
    }

    /**
     * Builds the document without returning it.
     */
    private void createDocument() throws PwMinderException, ParseException {
        //first make our root element
        Element rootElement = new Element("REPOSITORY");
        // Builds the same root element and children as buildDocument but only stores the result in
        // the document field; it returns early once the categories are added.
        rootElement.setAttribute("version", "2.6");
        rootElement.setAttribute("pwmVersion", AppProperties.getInstance().getVersionWithExternalBuild());
        rootElement.setAttribute("name", this.repository.getName());
        rootElement.setAttribute("description", this.repository.getDescription());
        rootElement.setAttribute("filename", this.repository.getFilename());
        rootElement.setAttribute("created", formatDate(this.repository.getCreatedDate()));
        if (this.repository.getModifiedDate() != null) {
            rootElement.setAttribute("modified", formatDate(this.repository.getModifiedDate()));
        } else {
            rootElement.setAttribute("modified", "N/A");
        }
        rootElement.setAttribute("exported", formatDate(new Date()));

        //create the document with the root element
        this.document = new Document(rootElement);

        //fill in document by traversing records/categories
        if (this.grouped) { //add record elements underneath category elements
            this.addCategories();
            return;
        }
        //add record elements at root level
        this.addRecords();
    }

    /**
     * For adding records to the document without section, this is for one of the grouping formats.
     */
    private void addRecords() throws PwMinderException, ParseException {
        // Collects every record, in the order getRecords gives for RecordComparators.BY_NAME,
        // under one RECORDS element. An empty repository produces an empty RECORDS element.
        Element records = new Element("RECORDS");
        List<AccountRecord> recordList = this.repository.getRecords(RecordComparators.BY_NAME);
        Iterator<AccountRecord> recordListItr = recordList.iterator();
        while (recordListItr.hasNext()) {
            AccountRecord record = recordListItr.next();

            Element recordEl = new Element("RECORD");

            // The flat layout has no category parent element, so each record repeats its category
            // name and description.
            Element categoryNameEl = new Element("CATEGORY_NAME");
            categoryNameEl.setText(record.getCategory());
            recordEl.addContent(categoryNameEl);

            Element categoryDescriptionEl = new Element("CATEGORY_DESCRIPTION");
            // Looks up the description once per record through the repository.
            categoryDescriptionEl.setText(this.getCategoryDescription(record.getCategory()));
            recordEl.addContent(categoryDescriptionEl);

            Element nameEl = new Element("NAME");
            nameEl.setText(record.getName());
            recordEl.addContent(nameEl);

            Element descEl = new Element("DESCRIPTION");
            // Description, notes and security question go through AppearanceChecker.formatText;
            // the other text fields are set as they are. JDOM's setText throws
            // IllegalDataException for characters that XML does not allow.
            descEl.setText(AppearanceChecker.formatText(record.getDescription()));
            recordEl.addContent(descEl);

            Element loginEl = new Element("LOGIN");
            loginEl.setText(record.getLogin());
            recordEl.addContent(loginEl);

            Element passwordEl = new Element("PASSWORD");

            // The mask is always ten asterisks, whatever the length of the real password.
            if (this.plainTextPassword) {
                passwordEl.setText(record.getPassword());
            } else {
                passwordEl.setText("**********");
            }

            recordEl.addContent(passwordEl);

            Element accountNumberEl = new Element("ACCOUNT_NUMBER");
            accountNumberEl.setText(record.getAccountNumber());
            recordEl.addContent(accountNumberEl);

            Element urlEl = new Element("URL");
            urlEl.setText(record.getUrl());
            recordEl.addContent(urlEl);

            Element emailEl = new Element("EMAIL");
            emailEl.setText(record.getEmail());
            recordEl.addContent(emailEl);

            Element notesEl = new Element("NOTES");
            notesEl.setText(AppearanceChecker.formatText(record.getNotes()));
            recordEl.addContent(notesEl);

            Element secQuestionEl = new Element("SECURITY_QUESTION");
            secQuestionEl.setText(AppearanceChecker.formatText(record.getSecurityQuestion()));
            recordEl.addContent(secQuestionEl);

            Element secAnswerEl = new Element("SECURITY_QUESTION_ANSWER");
            secAnswerEl.setText(record.getSecurityQuestionAnswer());
            recordEl.addContent(secAnswerEl);

            //expiry
            Element expEl = new Element("EXPIRY");
            // The text is the raw expiry value, and the expired attribute is always the string
            // "true" or "false", taken from isExpired.
            expEl.setText(record.getExpiryDate());
            if (record.isExpired()) {
                expEl.setAttribute("expired", "true");
            } else {
                expEl.setAttribute("expired", "false");
            }
            recordEl.addContent(expEl);

            //add the completed record element to the records element
            records.addContent(recordEl);
        }

        // RECORDS is attached to the root only after all records have been added, as the last
        // child of the root.
        this.document.getRootElement().addContent(records);
    }

    /**
     * For adding categories (and their records) to the document. This is for one of the grouping formats.
     */
    private void addCategories() throws PwMinderException, ParseException {

        // Adds one CATEGORY per category in name order; a repository with no categories gives an
        // empty CATEGORIES element.
        Element categories = new Element("CATEGORIES");

        //get our categories
        List<Category> categoryList = this.repository.getCategories(false);
        Collections.sort(categoryList, CategoryComparators.BY_NAME);
        Iterator <Category> categoryListItr = categoryList.iterator();
        while (categoryListItr.hasNext()) {
            Category category = categoryListItr.next();

            //add the category
            Element categoryEl = new Element("CATEGORY");

            Element nameEl = new Element("NAME");
            nameEl.setText(category.getName());
            categoryEl.addContent(nameEl);

            Element descEl = new Element("DESCRIPTION");
            descEl.setText(category.getDescription());
            categoryEl.addContent(descEl);

            Element recordsEl = new Element("RECORDS");
            // JDOM elements are live objects, so the records that addCategoryRecords adds to
            // recordsEl after this point still appear under the category.
            categoryEl.addContent(recordsEl); //do this so the records get added as children

            // Fills recordsEl with this category's records, sorted by name.
            this.addCategoryRecords(category, recordsEl);

            //add the completed category element to the categories element
            categories.addContent(categoryEl);
        }

        // All categories hang under one CATEGORIES element, which is appended to the root last.
        this.document.getRootElement().addContent(categories);
    }

    /**
     * Add the records for a specific category.
     *
     * @param category -- that category
     * @param records -- records element
     *
     */
    private void addCategoryRecords(Category category, Element records) throws PwMinderException, ParseException {

        // Uses the same RECORD layout as addRecords, minus the two category elements, because the
        // enclosing CATEGORY already names the category. The records are sorted here after being
        // fetched by category name.
        List<AccountRecord> recordList = this.repository.getRecords(category.getName());
        //add records for the category
        Collections.sort(recordList, RecordComparators.BY_NAME);
        Iterator<AccountRecord> recordListItr = recordList.iterator();
        while (recordListItr.hasNext()) {
            AccountRecord record = recordListItr.next();

            Element recordEl = new Element("RECORD");

            Element nameEl = new Element("NAME");
            nameEl.setText(record.getName());
            recordEl.addContent(nameEl);

            Element descEl = new Element("DESCRIPTION");
            descEl.setText(AppearanceChecker.formatText(record.getDescription()));
            recordEl.addContent(descEl);

            Element loginEl = new Element("LOGIN");
            loginEl.setText(record.getLogin());
            recordEl.addContent(loginEl);

            Element passwordEl = new Element("PASSWORD");

            // Uses the same masking rule as the flat layout: real password only when
            // plainTextPassword is true.
            if (this.plainTextPassword) {
                passwordEl.setText(record.getPassword());
            } else {
                passwordEl.setText("**********");
            }

            recordEl.addContent(passwordEl);

            Element accountNumberEl = new Element("ACCOUNT_NUMBER");
            accountNumberEl.setText(record.getAccountNumber());
            recordEl.addContent(accountNumberEl);

            Element urlEl = new Element("URL");
            urlEl.setText(record.getUrl());
            recordEl.addContent(urlEl);

            Element emailEl = new Element("EMAIL");
            emailEl.setText(record.getEmail());
            recordEl.addContent(emailEl);

            Element notesEl = new Element("NOTES");
            notesEl.setText(AppearanceChecker.formatText(record.getNotes()));
            recordEl.addContent(notesEl);

            Element secQuestionEl = new Element("SECURITY_QUESTION");
            secQuestionEl.setText(AppearanceChecker.formatText(record.getSecurityQuestion()));
            recordEl.addContent(secQuestionEl);

            Element secAnswerEl = new Element("SECURITY_QUESTION_ANSWER");
            secAnswerEl.setText(record.getSecurityQuestionAnswer());
            recordEl.addContent(secAnswerEl);

            //expiry
            Element expEl = new Element("EXPIRY");
            // The EXPIRY text and the true/false expired attribute follow the same rule as the
            // flat layout.
            expEl.setText(record.getExpiryDate());
            if (record.isExpired()) {
                expEl.setAttribute("expired", "true");
            } else {
                expEl.setAttribute("expired", "false");
            }
            recordEl.addContent(expEl);

            //add the completed record element to the records element
            records.addContent(recordEl);
        }
    }

    /**
     * Dereferences the lookup result directly, so a category has to exist for every category name
     * that a record refers to.
     */
    private String getCategoryDescription(String categoryName) throws PwMinderException {
        Category category = this.repository.getCategory(categoryName);
        return category.getDescription();
    }

    /**
     * Formats the date.
     *
     * @param d -- date to format
     *
     * @return -- formatted date
     */
    private static String formatDate(Date d) {
        //setup date to label
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

        // Uses the pattern year-month-day, 24-hour time, then the time-zone name, in the default
        // locale and time zone. A new SimpleDateFormat is created on each call because instances
        // of that class are not thread-safe to share.
        String formatedDate = fmt.format(d);
        return formatedDate;
    }


}
