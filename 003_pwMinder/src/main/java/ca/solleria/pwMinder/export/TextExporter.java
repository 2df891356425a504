package ca.solleria.pwMinder.export;

import ca.solleria.pwMinder.AppException;
import ca.solleria.pwMinder.AppInfo;
import ca.solleria.pwMinder.i18n.CSVExporterStrings;
import ca.solleria.pwMinder.model.Category;
import ca.solleria.pwMinder.model.CategoryComparators;
import ca.solleria.pwMinder.model.PasswordRecord;
import ca.solleria.pwMinder.model.RecordComparators;
import ca.solleria.pwMinder.model.Repository;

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
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Create a tab-delimited text file of the records in a password repository.
 */
public class TextExporter {
	private static final Logger logger = LogManager.getLogger(TextExporter.class);

    private File outputFile = null;
    private Repository repository = null;
    private boolean grouped = false;
    private boolean showPasswords;
    /**
     * Set only inside export() and used by writeLine(), so the write methods work only while an
     * export is running.
     */
    private BufferedWriter writer = null;
    private Charset charset;

    /**
     * Constructor
     * 
     * @param repository the repository of password records to create the output from.
     * @param outputFile the location to write the output to.
     * @param grouped specifies if the output should be grouped by category.
     * @param showPasswords specifies if the passwords should be displayed, or replaced with '****'.
     * @param charset the character set used to write the output.
     */
	public TextExporter(Repository repository, File outputFile, boolean grouped, boolean showPasswords, Charset charset) {
		this.repository = repository;
		this.outputFile = outputFile;
		this.grouped = grouped;
        this.showPasswords = showPasswords;
        try {
            this.charset = charset;
        } catch (Exception charsetExcept) {
            // Fall back to UTF-8 as a default.
            logger.warn("Could not create Charset from charset name passed in, so defaulting to UTF-8.", charsetExcept);
            this.charset = StandardCharsets.UTF_8;
        }
    }

	/**
	 * Writes a header block (name, description), a blank line, the records in the chosen layout,
	 * another blank line, then a footer with file name, dates and version. Opening the stream
	 * creates or truncates outputFile before anything is written.
	 */
	public final void export() throws IOException, AppException, ParseException {
		FileOutputStream out = new FileOutputStream(outputFile);
        // OutputStreamWriter built from a Charset object replaces characters the charset cannot
        // encode instead of throwing.
        writer = new BufferedWriter(new OutputStreamWriter(out, charset));
		try {
			// Write out the general repository info.
			writeLine(CSVExporterStrings.localize("REPOSITORY_NAME") + repository.getName());
			writeLine(CSVExporterStrings.localize("REPOSITORY_DESCRIPTION") + repository.getDescription());
            // Blank line separates the header block from the record block.
            writer.newLine();
			if (grouped) {
				writeGrouped();
			} else {
				writeUngrouped();
			}
            // Blank line separates the record block from the footer.
            writer.newLine();
			writeLine(CSVExporterStrings.localize("REPOSITORY_FILENAME") + repository.getFileName());
			writeLine(CSVExporterStrings.localize("REPOSITORY_CREATED_ON") + formatDate(repository.getCreated()));
			// A repository that was never modified has no modified date, so "N/A" is written in
			// its place. The created date gets no such check and must be non-null for formatDate.
			writeLine(CSVExporterStrings.localize("REPOSITORY_MODIFIED_ON") + (repository.getModified() != null
                    ? formatDate(repository.getModified()) : "N/A"));
			// Timestamp of this export, taken at the moment this line is written.
			writeLine(CSVExporterStrings.localize("EXPORT_GENERATED_ON") + formatDate(new Date()));
			writeLine(CSVExporterStrings.localize("GENERATED_VERSION") + AppInfo.getInstance().getExternalVersion()
                    + " (http://www.vendor.example/home/products/app-home.html)");
			writer.close();
		} catch (IOException ioe) {
			throw ioe;
		} catch (AppException ae) {
			throw ae;
		} catch (ParseException pe) {
			throw pe;
		} finally {
            // The writer is closed before the underlying stream, because closing it flushes its
            // buffer into out. closeQuietly ignores any exception thrown by either close.
            IOUtils.closeQuietly(writer);
            IOUtils.closeQuietly(out);
		}
	}

	/**
	 * Writes all of the records to the output, in one big flat file, sorted by record name.
     * 
	 * @throws AppException if there was any problem interacting with the repository, or processing the records.
	 * @throws IOException if there was an issue grabbing records, or writing to the output stream.
	 * @throws java.text.ParseException if any of the record dates are not in the correct format.
	 */
	private void writeUngrouped() throws AppException, IOException, ParseException {
        // Columns are tab-separated. Only newlines are replaced in field values, so each record
        // stays on one physical line.
        final String tab = "\t";
		// Write out the standard headings
		StringBuilder builder = new StringBuilder("");
		builder = builder.append(CSVExporterStrings.localize("NAME"));
        builder = builder.append(CSVExporterStrings.localize("CATEGORY"));
        builder = builder.append(CSVExporterStrings.localize("CATEGORY_DESCRIPTION"));
		builder = builder.append(CSVExporterStrings.localize("DESCRIPTION"));
		builder = builder.append(CSVExporterStrings.localize("LOGIN"));
		builder = builder.append(CSVExporterStrings.localize("PASSWORD"));
		builder = builder.append(CSVExporterStrings.localize("ACCOUNT_NUMBER"));
		builder = builder.append(CSVExporterStrings.localize("URL"));
		builder = builder.append(CSVExporterStrings.localize("EMAIL"));
		builder = builder.append(CSVExporterStrings.localize("NOTES"));
		builder = builder.append(CSVExporterStrings.localize("SECURITY_QUESTION"));
		builder = builder.append(CSVExporterStrings.localize("SECURITY_QUESTION_ANSWER"));
		builder = builder.append(CSVExporterStrings.localize("EXPIRY_DATE"));
		writeLine(builder.toString());

		// Build a list of records, sorted by name.
		List<PasswordRecord> records = repository.getSortedRecords(RecordComparators.byNameAscending);
		for (PasswordRecord record : records) {
			builder = new StringBuilder("");
			builder = builder.append(record.getName() + tab);
            builder = builder.append(record.getCategoryName() + tab);
            // The result of findCategory is dereferenced, so every record's category name must
            // resolve to an existing category.
            builder = builder.append(repository.findCategory(record.getCategoryName()).getDescription() + tab);
			// Only "\n" is replaced with a space. The same applies to notes and the security
			// question.
			builder = builder.append(record.getDescription().replace("\n", " ") + tab);
			builder = builder.append(record.getLogin() + tab);
			if (showPasswords) {
				builder = builder.append(record.getPassword() + tab);
			} else {
				// A fixed run of ten asterisks is written, so the mask never reveals the
				// password's length.
				builder = builder.append("**********" + tab);
			}
			builder = builder.append(record.getAccountNumber() + tab);
			builder = builder.append(record.getUrl() + tab);
			builder = builder.append(record.getEmail() + tab);
			builder = builder.append(record.getNotes().replace("\n", " ") + tab);
			builder = builder.append(record.getSecurityQuestion().replace("\n", " ") + tab);
			builder = builder.append(record.getSecurityAnswer() + tab);
			// Last column, so no trailing tab.
			builder = builder.append(record.getExpiryText());
			writeLine(builder.toString());
		}
	}

	/**
	 *
     * Writes the records to the output grouped by category, both the categories and records are ordered
     * alphabetically.
     * 
	 * @throws AppException if there was any problem interacting with the repository, or processing the records.
	 * @throws IOException if there was an issue grabbing records, or writing to the output stream.
     * @throws java.text.ParseException if any of the record dates are not in the correct format.
	 */
	private void writeGrouped() throws AppException, IOException, ParseException {
		// Get a list of categories, sorted by name.
		List<Category> categories = repository.getCategories(false);
		// Sorts the returned list in place, giving alphabetical category blocks.
		Collections.sort(categories, CategoryComparators.ASCENDING_BY_NAME);
		for (Category category : categories) {
			// Each category block is a name line, a description line, a heading row, one row per
			// record, and a closing blank line. A category with no records still gets its heading
			// row.
			writeLine(CSVExporterStrings.localize("CATEGORY_NAME") + category.getName());
			writeLine(CSVExporterStrings.localize("CATEGORY_DESCRIPTION_2") + category.getDescription());

			// Write out the standard row headings
			StringBuilder builder = new StringBuilder("");
            // The grouped layout omits the category name and description columns, because the
            // block header already carries them.
            final String tab = "\t";
			builder = builder.append(CSVExporterStrings.localize("NAME"));
			builder = builder.append(CSVExporterStrings.localize("DESCRIPTION"));
			builder = builder.append(CSVExporterStrings.localize("LOGIN"));
			builder = builder.append(CSVExporterStrings.localize("PASSWORD"));
			builder = builder.append(CSVExporterStrings.localize("ACCOUNT_NUMBER"));
			builder = builder.append(CSVExporterStrings.localize("URL"));
			builder = builder.append(CSVExporterStrings.localize("EMAIL"));
			builder = builder.append(CSVExporterStrings.localize("NOTES"));
			builder = builder.append(CSVExporterStrings.localize("SECURITY_QUESTION"));
			builder = builder.append(CSVExporterStrings.localize("SECURITY_QUESTION_ANSWER"));
			builder = builder.append(CSVExporterStrings.localize("EXPIRY_DATE"));
			writeLine(builder.toString());

			// Get a list of all the records, and sort them by name.
			List<PasswordRecord> records = repository.findRecordsByCategory(category.getName());
			// Sorts the returned list in place by record name.
			Collections.sort(records, RecordComparators.byNameAscending);
			for (PasswordRecord record : records) {
				builder = new StringBuilder("");
				builder = builder.append(record.getName() + tab);
				builder = builder.append(record.getDescription().replace("\n", " ") + tab);
				builder = builder.append(record.getLogin() + tab);
				if (showPasswords) {
					builder = builder.append(record.getPassword() + tab);
				} else {
					builder = builder.append("**********" + tab);
				}
				builder = builder.append(record.getAccountNumber() + tab);
				builder = builder.append(record.getUrl() + tab);
				builder = builder.append(record.getEmail() + tab);
				builder = builder.append(record.getNotes().replace("\n", " ") + tab);
				builder = builder.append(record.getSecurityQuestion().replace("\n", " ") + tab);
				builder = builder.append(record.getSecurityAnswer() + tab);
				builder = builder.append(record.getExpiryText());
				writeLine(builder.toString());
			}
            // Blank line ends each category block.
            writer.newLine();
		}
	}

	/**
	 * newLine() writes the platform line separator, so line endings depend on the machine that
	 * runs the export.
	 */
	private void writeLine(String line) throws IOException {
        writer.write(line);
        writer.newLine();
	}

	/**
	 * SimpleDateFormat is not thread-safe, so a fresh instance per call avoids sharing one. Output
	 * is a four-digit year, month, day, a 24-hour time to the second, and the default time zone's
	 * short name.
	 */
	private static String formatDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss z");
		return format.format(date);
	}
}
