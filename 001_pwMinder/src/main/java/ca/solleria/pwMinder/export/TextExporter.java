/*
 * Writes a repository to a plain-text file in a chosen charset. The file starts with a header of
 * name and description, then lists the records, then ends with a footer of filename, dates and
 * program version. Records go either into one tab-separated table sorted by name or into one
 * section per category, with categories sorted by name and records sorted within each. export
 * opens the shared writer field and drives all the other steps. The helpers write through
 * writeLine into that field, so they only work while export has it open. Passwords are written
 * as-is or replaced by a fixed mask according to plainTextPassword. Newlines inside multi-line
 * fields become spaces so that each record stays on a single line.
 */
package ca.solleria.pwMinder.export;

import ca.solleria.pwMinder.AppProperties;
import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.category.AccountRecord;
import ca.solleria.pwMinder.category.Category;
import ca.solleria.pwMinder.category.CategoryComparators;
import ca.solleria.pwMinder.category.RecordComparators;
import ca.solleria.pwMinder.category.Repository;
import ca.solleria.pwMinder.messages.Messages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Support for exporting to a text file.
 * 
 */
public class TextExporter {

    private static Logger logger = LogManager.getLogger(TextExporter.class);

    //work data
    private File file = null;
    /**
     * Supplies the header and footer values, the categories and the records that are written out.
     */
    private Repository repository = null;
    /**
     * True selects per-category sections (writeGroupedRecords); false selects one flat table
     * (writeUngroupedRecords).
     */
    private boolean grouped = false;
    /**
     * True writes real passwords; false writes ten asterisks in their place.
     */
    private boolean plainTextPassword;

	/**
	 * Null until export assigns it. writeLine and the record writers dereference it, so they
	 * cannot run before export opens the file.
	 */
	private BufferedWriter writer = null;
    /**
     * Encoding used by the OutputStreamWriter that export creates.
     */
    private Charset charset;

    /**
     * Stores its arguments and performs no I/O; the file is opened only when export runs.
     */
    public TextExporter(Repository repository, File file, boolean grouped, boolean plainTextPassword, Charset charset) {
        this.repository = repository;
        this.file = file;
        this.grouped = grouped;
        this.plainTextPassword = plainTextPassword;
        try {
            this.charset = charset;
        } catch (Exception ex) {
            logger.warn("Could not create Charset from charset name passed in, so defaulting to UTF-8.", ex);
            this.charset = StandardCharsets.UTF_8;
        }
    }

    /**
     * Opens (creating or truncating) the file, then writes the header, the records, and the footer
     * in that order. The writer is closed normally at the end of the try block and closed again
     * quietly in finally. If the FileOutputStream cannot be created, the IOException propagates
     * before the writer exists.
     */
    public final void export() throws IOException, PwMinderException, ParseException {

        FileOutputStream fileOutStream = new FileOutputStream(this.file);
        // Every character the exporter writes is encoded with the stored charset.
        // OutputStreamWriter throws NullPointerException if that charset is null.
        writer = new BufferedWriter(new OutputStreamWriter(fileOutStream, this.charset));

        try {
            //write out the header
            this.writeLine(Messages.getString("REPOSITORY_NAME") + this.repository.getName());
            this.writeLine(Messages.getString("REPOSITORY_DESCRIPTION") + this.repository.getDescription());
            // A blank line separates the header from the first record line or category section.
            this.writer.newLine();

            //write out the records
            if (this.grouped) {
                this.writeGroupedRecords();
            } else {
                this.writeUngroupedRecords();
            }

            //write out the footer
            this.writer.newLine();
            // The footer is written inline; it consists of the same lines that writeFooter
            // produces.
            this.writeLine(Messages.getString("REPOSITORY_FILENAME") + this.repository.getFilename());
            // The created date is formatted unconditionally, so it has to be non-null;
            // SimpleDateFormat.format throws NullPointerException on null.
            this.writeLine(Messages.getString("REPOSITORY_CREATED_ON") + TextExporter.formatDate(this.repository.getCreatedDate()));
            Date modifiedDate = this.repository.getModifiedDate();
            // A repository with no modified date gets the literal text "N/A" rather than a
            // formatted date.
            this.writeLine(Messages.getString("REPOSITORY_MODIFIED_ON") + (modifiedDate != null ? TextExporter.formatDate(modifiedDate) : "N/A"));
            // This timestamp records the moment the export runs, formatted in the default time
            // zone.
            this.writeLine(Messages.getString("EXPORT_GENERATED_ON") + TextExporter.formatDate(new Date()));
            // Appends the external build version, followed by a fixed text suffix.
            this.writeLine(Messages.getString("GENERATED_VERSION") + AppProperties.getInstance().getVersionWithExternalBuild() + " (http://www.vendor.example/products/password-manager.html)");
            // Closing the writer flushes its buffer into the file stream, so the footer lines
            // reach the disk.
            this.writer.close();
        } catch (IOException ex) {
            throw ex;
        } catch (PwMinderException ex) {
            throw ex;
        } catch (ParseException ex) {
            throw ex;
        } finally {
            // On the normal path both streams are already closed and these calls do nothing. On an
            // error path they release the file without masking the exception that was thrown.
            IOUtils.closeQuietly(this.writer);
            IOUtils.closeQuietly(fileOutStream);
        }
    }


    /**
     * Writes the repository name and description lines and then a blank line, using writeLine.
     */
    private void writeHeader() throws IOException {
        this.writeLine(Messages.getString("REPOSITORY_NAME") + this.repository.getName());
        this.writeLine(Messages.getString("REPOSITORY_DESCRIPTION") + this.repository.getDescription());
        this.writer.newLine();
    }

    /**
     * Writes one heading line and then one line per record, in the order getRecords returns for
     * RecordComparators.BY_NAME. Each record line has 13 columns separated by 12 tabs, with no
     * trailing tab.
     */
    private void writeUngroupedRecords() throws PwMinderException, IOException, ParseException {
        //first write out the header
        StringBuilder line = new StringBuilder("");
        // The heading is the message strings joined together with no separator added here, so any
        // spacing between headings has to come from the message texts themselves.
        line.append(Messages.getString("NAME"));
        line.append(Messages.getString("CATEGORY"));
        line.append(Messages.getString("CATEGORY_DESCRIPTION"));
        line.append(Messages.getString("DESCRIPTION"));
        line.append(Messages.getString("LOGIN"));
        line.append(Messages.getString("PASSWORD"));
        line.append(Messages.getString("ACCOUNT_NUMBER"));
        line.append(Messages.getString("URL"));
        line.append(Messages.getString("EMAIL"));
        line.append(Messages.getString("NOTES"));
        line.append(Messages.getString("SECURITY_QUESTION"));
        line.append(Messages.getString("SECURITY_QUESTION_ANSWER"));
        line.append(Messages.getString("EXPIRY_DATE"));

        this.writeLine(line.toString());

        //write out all records
        List<AccountRecord> recordList = this.repository.getRecords(RecordComparators.BY_NAME);
        Iterator<AccountRecord> recordListItr = recordList.iterator();
        while (recordListItr.hasNext()) {
            AccountRecord record = recordListItr.next();

            line = new StringBuilder("");
            line.append(record.getName()+ "\t");
            line.append(record.getCategory()+ "\t");
            // Looks up the category once per record by the record's category name and writes that
            // category's description as the third column.
            line.append(this.repository.getCategory(record.getCategory()).getDescription()+ "\t"); //get our category description
            // Only "\n" is replaced, so "line one\nline two" becomes "line one line two"; the same
            // rule applies to notes and the security question.
            line.append(record.getDescription().replace("\n", " ")+ "\t"); //for text, remove newlines
            line.append(record.getLogin() + "\t");

            // The mask is always ten asterisks, whatever the length of the real password.
            if (this.plainTextPassword) {
                line.append(record.getPassword()+ "\t");
            } else {
                line.append("**********"+ "\t");
            }

            line.append(record.getAccountNumber()+ "\t");
            line.append(record.getUrl()+ "\t");
            line.append(record.getEmail()+ "\t");
            line.append(record.getNotes().replace("\n", " ")+ "\t"); //for text, remove newlines
            line.append(record.getSecurityQuestion().replace("\n", " ")+ "\t"); //for text, remove newlines
            line.append(record.getSecurityQuestionAnswer()+ "\t");
            // Expiry is the last column, so no tab follows it. String concatenation and append
            // turn a null field into the text "null", while the fields that call replace must be
            // non-null.
            line.append(record.getExpiryDate());

            //write out to file
            this.writeLine(line.toString());
        }

    }

    /**
     * For each category in name order, writes the name and description lines, an 11-column
     * heading, and the category's records sorted by name, then a blank line.
     */
    private void writeGroupedRecords() throws PwMinderException, IOException, ParseException {
        //loop through all categories
        List<Category> categoryList = this.repository.getCategories(false);
        // Sorts the returned list in place with CategoryComparators.BY_NAME before any category is
        // written.
        Collections.sort(categoryList, CategoryComparators.BY_NAME);
        Iterator <Category> categoryItr = categoryList.iterator();
        while (categoryItr.hasNext()) {
            Category category = categoryItr.next();

            //first write out the category and header
            this.writeLine(Messages.getString("CATEGORY_NAME") + category.getName());
            this.writeLine(Messages.getString("CATEGORY_DESCRIPTION_2") + category.getDescription());

            StringBuilder line = new StringBuilder("");
            line.append(Messages.getString("NAME"));
            line.append(Messages.getString("DESCRIPTION"));
            line.append(Messages.getString("LOGIN"));
            line.append(Messages.getString("PASSWORD"));
            line.append(Messages.getString("ACCOUNT_NUMBER"));
            line.append(Messages.getString("URL"));
            line.append(Messages.getString("EMAIL"));
            line.append(Messages.getString("NOTES"));
            line.append(Messages.getString("SECURITY_QUESTION"));
            line.append(Messages.getString("SECURITY_QUESTION_ANSWER"));
            line.append(Messages.getString("EXPIRY_DATE"));
            this.writeLine(line.toString());

            // The records are fetched by category name and then sorted here with
            // RecordComparators.BY_NAME. The ungrouped path instead passes its comparator to
            // getRecords.
            List<AccountRecord> recordList = this.repository.getRecords(category.getName());
            //write out all records in this category
            Collections.sort(recordList, RecordComparators.BY_NAME);
            Iterator<AccountRecord> recordItr = recordList.iterator();
            while (recordItr.hasNext()) {
                AccountRecord record = recordItr.next();

                line = new StringBuilder("");
                // Record lines in a section have 11 columns and 10 tabs. The category name and
                // description columns are left out because the section's heading lines already
                // carry them.
                line.append(record.getName()+ "\t");
                line.append(record.getDescription().replace("\n", " ")+ "\t"); //for text, remove newlines
                line.append(record.getLogin() + "\t");

                if (this.plainTextPassword) {
                    line.append(record.getPassword()+ "\t");
                } else {
                    line.append("**********"+ "\t");
                }

                line.append(record.getAccountNumber()+ "\t");
                line.append(record.getUrl()+ "\t");
                line.append(record.getEmail()+ "\t");
                line.append(record.getNotes().replace("\n", " ")+ "\t"); //for text, remove newlines
                line.append(record.getSecurityQuestion().replace("\n", " ")+ "\t"); //for text, remove newlines
                line.append(record.getSecurityQuestionAnswer()+ "\t");
                line.append(record.getExpiryDate());
                //write out to file
                this.writeLine(line.toString());
            }

            // Ends each section, the last one included, with a blank line. The footer then adds
            // its own blank line, so two blank lines come before the footer.
            this.writer.newLine();

        }
    }

    /**
     * Writes a blank line and then the filename, created, modified, generated-on and version
     * lines; a missing modified date becomes "N/A".
     */
    private void writeFooter() throws IOException {
        this.writer.newLine();
        this.writeLine(Messages.getString("REPOSITORY_FILENAME") + this.repository.getFilename());
        this.writeLine(Messages.getString("REPOSITORY_CREATED_ON") + TextExporter.formatDate(this.repository.getCreatedDate()));
        Date modifiedDate = this.repository.getModifiedDate();
        this.writeLine(Messages.getString("REPOSITORY_MODIFIED_ON") + (modifiedDate != null ? TextExporter.formatDate(modifiedDate) : "N/A"));
        this.writeLine(Messages.getString("EXPORT_GENERATED_ON") + TextExporter.formatDate(new Date()));
        this.writeLine(Messages.getString("GENERATED_VERSION") + AppProperties.getInstance().getVersionWithExternalBuild() + " (http://www.vendor.example/products/password-manager.html)");
    }

    /**
     * BufferedWriter.newLine writes the platform line separator, so line endings follow the
     * operating system the export runs on.
     */
    private void writeLine(String line) throws IOException {
        this.writer.write(line);
        this.writer.newLine();
    }
    
    /**
     * Uses the pattern year-month-day, 24-hour time, then the time-zone name, in the default
     * locale and time zone. A new SimpleDateFormat is built on each call because instances of that
     * class are not thread-safe to share.
     */
    private static String formatDate(Date d) {
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
    	
    	return format.format(d);
    }

}
