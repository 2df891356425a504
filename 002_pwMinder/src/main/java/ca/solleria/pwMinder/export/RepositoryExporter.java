/*
 * Writes a repository's password records to a text file of tab-separated fields that a spreadsheet
 * can import. The constructor only stores the repository, target file, options and charset.
 * export() opens the file and keeps a buffered writer in a field. It then calls writeHeader, then
 * writeRecords or writeGroupedRecords, then writeFooter, and each of these adds lines through
 * writeLine on that shared writer. The flat layout writes one table of all records. The grouped
 * layout writes one table per sorted category. Passwords are written as they are or replaced by a
 * fixed mask.
 */
package ca.solleria.pwMinder.export;

import ca.solleria.pwMinder.AppInfo;
import ca.solleria.pwMinder.repository.Category;
import ca.solleria.pwMinder.repository.CategoryComparator;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.repository.RecordComparators;
import ca.solleria.pwMinder.repository.Repository;
import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.resources.CsvExporterStrings;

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
 * A class which writes all password records from a repository to a tab-delimited
 * file which can be imported into spreadsheet program.
 */
public class RepositoryExporter {

    private static Logger log = LogManager.getLogger(RepositoryExporter.class);
    
    private File exportFile = null;
    private Repository repository = null;
    /**
     * When true, export writes one section per category instead of a single table that carries the
     * category columns on every row.
     */
    private boolean grouped = false;
    /**
     * When false, every password cell becomes ten asterisks, so the output shows neither the value
     * nor its length.
     */
    private boolean plainTextPassword;

    /**
     * Null until export() opens the file. The private write methods all use it, so they only work
     * inside an export call, and each call to export replaces it with a new writer.
     */
    private BufferedWriter writer = null;
    /**
     * Encoding used for every character written to the export file.
     */
    private Charset charset;

    /**
     * Creates an exporter for the given repository, target file and output options.
     */
    public RepositoryExporter(Repository repository, File exportFile,
            boolean grouped, boolean plainTextPassword, Charset charset) {
        super();
        this.repository = repository;
        this.exportFile = exportFile;
        this.grouped = grouped;
        this.plainTextPassword = plainTextPassword;
        try {
            this.charset = charset;
        }
        catch (Exception ex) {
            log.warn("Could not create Charset from charset name passed in, so defaulting to UTF-8.", ex);
            this.charset = StandardCharsets.UTF_8;
        }
    }

    /**
     * Creates a tab-delimited text file representing the records in a {@link Repository}.
     *
     * @throws IOException
     * @throws PwMinderException
     * @throws ParseException
     */
    public final void export() throws IOException, PwMinderException, ParseException {

        // Opening the stream creates the target file or truncates an existing one before anything
        // is written. If a later step fails, the file keeps whatever lines were flushed into it.
        FileOutputStream fileOut = new FileOutputStream(exportFile);
        writer = new BufferedWriter(new OutputStreamWriter(fileOut, charset));
        try {
            writeHeader();

            if (grouped) {
                writeGroupedRecords();
            }
            else {
                writeRecords();
            }

            writeFooter();
            // Closing here on success lets a failed final flush reach the caller as an
            // IOException. The later quiet closes then act on streams that are already closed.
            writer.close();
        }
        catch (IOException ioException) {
            throw ioException;
        }
        catch (PwMinderException pwException) {
            throw pwException;
        }
        catch (ParseException parseException) {
            throw parseException;
        }
        finally {
            // The writer is closed before the stream beneath it so that its buffered text is
            // flushed into the file first. Any error raised while closing here, after an earlier
            // failure, is discarded.
            IOUtils.closeQuietly(writer);
            IOUtils.closeQuietly(fileOut);
        }
    }

    private void writeHeader() throws IOException {

        // Output the repository information.
        writeLine(CsvExporterStrings.getString("REPOSITORY_NAME") + repository.getName());
        writeLine(CsvExporterStrings.getString("REPOSITORY_DESCRIPTION") + repository.getDescription());
        // The blank line separates the repository details from the first table.
        writer.newLine();
    }

    private void writeRecords() throws PwMinderException, IOException, ParseException {

        // Create the header.
        StringBuilder sb = new StringBuilder("");
        // The header labels are joined with no separator added here, so any delimiters between
        // column titles must come from the resource strings. Their order must match the 13 values
        // written for each record below.
        sb.append(CsvExporterStrings.getString("NAME"));
        sb.append(CsvExporterStrings.getString("CATEGORY"));
        sb.append(CsvExporterStrings.getString("CATEGORY_DESCRIPTION"));
        sb.append(CsvExporterStrings.getString("DESCRIPTION"));
        sb.append(CsvExporterStrings.getString("LOGIN"));
        sb.append(CsvExporterStrings.getString("PASSWORD"));
        sb.append(CsvExporterStrings.getString("ACCOUNT_NUMBER"));
        sb.append(CsvExporterStrings.getString("URL"));
        sb.append(CsvExporterStrings.getString("EMAIL"));
        sb.append(CsvExporterStrings.getString("NOTES"));
        sb.append(CsvExporterStrings.getString("SECURITY_QUESTION"));
        sb.append(CsvExporterStrings.getString("SECURITY_QUESTION_ANSWER"));
        sb.append(CsvExporterStrings.getString("EXPIRY_DATE"));
        writeLine(sb.toString());

        // Cycle through the records and write them out to the file.
        List<PasswordRecord> recordList = repository.getSortedRecords(RecordComparators.DEFAULT);
        // Records come already sorted by the default record comparator.
        for (Iterator<PasswordRecord> recordListItr = recordList.iterator(); recordListItr.hasNext();) {
            PasswordRecord record = recordListItr.next();

            sb = new StringBuilder("");
            sb.append(record.getName() + "\t");
            sb.append(record.getCategoryName() + "\t");

            // The category is looked up by the record's category name to fill the category
            // description column.
            Category category = repository.getCategory(record.getCategoryName());
            sb.append(category.getDescription() + "\t");

            // Line breaks in the description, notes and security question are replaced by spaces
            // so that each record stays on one output line. For example, notes of "a\nb" are
            // written as "a b".
            sb.append(record.getDescription().replace("\n", " ") + "\t");
            sb.append(record.getLogin() + "\t");
            if (plainTextPassword) {
                sb.append(record.getPassword() + "\t");
            }
            else {
                sb.append("**********\t");
            }
            sb.append(record.getAccountNumber() + "\t");
            sb.append(record.getUrl() + "\t");
            sb.append(record.getEmail() + "\t");
            sb.append(record.getNotes().replace("\n", " ") + "\t");
            sb.append(record.getSecurityQuestion().replace("\n", " ") + "\t");
            sb.append(record.getSecurityQuestionAnswer() + "\t");
            // The expiry text is the last column and gets no trailing tab, so a full row holds 13
            // values separated by 12 tabs.
            sb.append(record.getExpiryText());

            writeLine(sb.toString());
        }
    }

    private void writeGroupedRecords() throws PwMinderException, IOException, ParseException {

        // Cycle through the categories and write their records out to the file.
        List<Category> categoryList = repository.getCategories(false);
        // The category list is sorted in place, so sections appear in CategoryComparator order.
        Collections.sort(categoryList, CategoryComparator.INSTANCE);
        for (Iterator<Category> categoryItr = categoryList.iterator(); categoryItr.hasNext();) {
            Category category = categoryItr.next();

            // Each section opens with the category's name and description lines, followed by its
            // own column header.
            writeLine(CsvExporterStrings.getString("CATEGORY_NAME") + category.getName());
            writeLine(CsvExporterStrings.getString("CATEGORY_DESCRIPTION_2") + category.getDescription());

            // Create the header.
            StringBuilder sb = new StringBuilder("");
            // The two category columns are left out here because the section heading already names
            // the category, which leaves 11 columns.
            sb.append(CsvExporterStrings.getString("NAME"));
            sb.append(CsvExporterStrings.getString("DESCRIPTION"));
            sb.append(CsvExporterStrings.getString("LOGIN"));
            sb.append(CsvExporterStrings.getString("PASSWORD"));
            sb.append(CsvExporterStrings.getString("ACCOUNT_NUMBER"));
            sb.append(CsvExporterStrings.getString("URL"));
            sb.append(CsvExporterStrings.getString("EMAIL"));
            sb.append(CsvExporterStrings.getString("NOTES"));
            sb.append(CsvExporterStrings.getString("SECURITY_QUESTION"));
            sb.append(CsvExporterStrings.getString("SECURITY_QUESTION_ANSWER"));
            sb.append(CsvExporterStrings.getString("EXPIRY_DATE"));
            writeLine(sb.toString());

            List<PasswordRecord> recordList = repository.getRecordsByCategory(category.getName());
            // Records within a category are sorted in place with the same comparator the flat
            // layout uses.
            Collections.sort(recordList, RecordComparators.DEFAULT);
            for (Iterator<PasswordRecord> recordItr = recordList.iterator(); recordItr.hasNext();) {
                PasswordRecord record = recordItr.next();

                sb = new StringBuilder("");
                sb.append(record.getName() + "\t");
                sb.append(record.getDescription().replace("\n", " ") + "\t");
                sb.append(record.getLogin() + "\t");
                if (plainTextPassword) {
                    sb.append(record.getPassword() + "\t");
                }
                else {
                    sb.append("**********\t");
                }
                sb.append(record.getAccountNumber() + "\t");
                sb.append(record.getUrl() + "\t");
                sb.append(record.getEmail() + "\t");
                sb.append(record.getNotes().replace("\n", " ") + "\t");
                sb.append(record.getSecurityQuestion().replace("\n", " ") + "\t");
                sb.append(record.getSecurityQuestionAnswer() + "\t");
                // This is the last of 11 values, so a grouped row has 10 tabs.
                sb.append(record.getExpiryText());

                writeLine(sb.toString());
            }
            // A blank line closes each section. A category with no records still produces its two
            // heading lines, its column header and this blank line.
            writer.newLine();
        }
    }

    private void writeFooter() throws IOException {
        // In the grouped layout this follows the blank line after the last section, so two empty
        // lines come before the footer.
        writer.newLine();

        // Output the repository information.
        writeLine(CsvExporterStrings.getString("REPOSITORY_FILENAME") + repository.getFileName());
        writeLine(CsvExporterStrings.getString("REPOSITORY_CREATED_ON") + formatDate(repository.getCreatedDate()));
        writeLine(CsvExporterStrings.getString("REPOSITORY_MODIFIED_ON") + formatDate(repository.getModifiedDate()));
        // The export timestamp is taken when the footer is written, not when export() starts.
        writeLine(CsvExporterStrings.getString("EXPORT_GENERATED_ON") + formatDate(new Date()));
        // The application version comes from the AppInfo singleton.
        writeLine(CsvExporterStrings.getString("GENERATED_VERSION") + AppInfo.getInstance().getVersion()
            + " (http://www.vendor.example/home/products/pwminder-home.html)");
    }

    /**
     * newLine appends the platform's line separator, so line endings in the file depend on the
     * system running the export.
     */
    private void writeLine(String line) throws IOException {
        writer.write(line);
        writer.newLine();
    }

    private static String formatDate(Date date) {
        // A new formatter is built on each call because SimpleDateFormat holds mutable state. The
        // pattern gives year-month-day, 24-hour time and a time zone name in the JVM's default
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        return sdf.format(date);
    }
}
