/*
 * Reads a tab-separated text file line by line, turns each 13-field line into a PasswordRecord and
 * stores it in the Repository, reporting progress, per-field warnings and errors, and a closing
 * summary to the ImportDialog console. importFile drives the loop, and each field passes through
 * its own validate method, which fills the record and returns 0, 1 or 2. updateLineStatus folds
 * each field result into the line's status, and validation stops at the first field that returns
 * 2, so that record is counted as failed and not stored. The counters live in instance fields set
 * only at construction, so a second importFile call on the same instance adds to the earlier
 * totals.
 */
package ca.solleria.pwMinder.importer;

import ca.solleria.pwMinder.AppException;
import ca.solleria.pwMinder.i18n.CSVImporterStrings;
import ca.solleria.pwMinder.gui.ImportDialog;
import ca.solleria.pwMinder.model.Category;
import ca.solleria.pwMinder.model.PasswordRecord;
import ca.solleria.pwMinder.model.Repository;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Imports text data into application using the given charset.  Data must be provided as plain text, with tab
 * separators for each field.  Records must be on separate lines.  The header is optional - a line that looks
 * like the header line is ignored.
 * <p>
 * Line and field status codes: 0 = ok, 1 = warning, 2 = error (record not imported).
 */
public class TextImporter
{
	private static final Logger log = LogManager.getLogger(TextImporter.class);

	private Repository store;
	private ImportDialog console;

	/**
	 * Summary counters. An ignored line raises only linesIgnored, while every other line raises
	 * recordsAttempted and then exactly one of recordsImported or recordsFailed.
	 */
	private int recordsAttempted = 0;
	private int linesIgnored = 0;
	private int warningCount = 0;
	private int recordsFailed = 0;
	private int recordsImported = 0;

	/**
	 * Source file and encoding, fixed at construction; the charset name is read when the reader is
	 * built and again in the summary.
	 */
	private File file;
	private Charset charset;

	public TextImporter(final File file, final Charset charset, final Repository store,
			final ImportDialog console)
	{
		this.file = file;
		this.charset = charset;
		this.store = store;
		this.console = console;
	}

	/**
	 * Throws FileNotFoundException when no file was given. An AppException from storing a record
	 * is rethrown, which ends the import at that line without printing the summary; the finally
	 * block closes the readers and stream on every exit path.
	 */
	public final void importFile() throws IOException, AppException
	{
        if (file == null)
        {
        		throw new FileNotFoundException(CSVImporterStrings.localize("IMPORT_FILE_NOT_SPECIFIED_EXCEPTION"));
        }

	    final FileInputStream fis = new FileInputStream(file);
	    com.google.a.a.a.a.a unicodeReader;
	    // If building the reader with the chosen charset name throws either caught exception, a
	    // warning is logged and the same stream is wrapped again using UTF-8.
	    try 
	    {
	        unicodeReader = new com.google.a.a.a.a.a(fis, charset.name());
	    } catch (IllegalCharsetNameException e)
	    {
	        log.warn("Charset name selected is invalid.  Will use UTF-8 instead.", e);
	        unicodeReader = new com.google.a.a.a.a.a(fis, StandardCharsets.UTF_8.name());
	    } catch (IllegalArgumentException e)
	    {
	        log.warn("Charset name passed in is null. Will use UTF-8.", e);
	        unicodeReader = new com.google.a.a.a.a.a(fis, StandardCharsets.UTF_8.name());
	    }

	    final BufferedReader in = new BufferedReader(unicodeReader);
	    try
	    {
	    
		String line;
		int lineNumber = 1;
		console.appendLine(CSVImporterStrings.localize("STARTING_IMPORT_CONSOLE_MSG"));
		while ((line = in.readLine()) != null)
		{
		    log.debug("Line: {}", line);
            console.appendLine(String.format(CSVImporterStrings.localize("IMPORTING_LINE_CONSOLE_MSG"), lineNumber));
            int lineStatus = 0;

		    // The limit of -1 keeps trailing empty strings. "n\tc" followed by eleven tabs gives
		    // 13 chunks, where the default split would drop the empty trailing fields and the line
		    // would be ignored.
		    final String[] chunks = line.split("\t", -1);
            log.debug("Number of chunk: {}", chunks.length);
            // By the indexes used below, the 13 fields are name, category, category description,
            // description, login, password, account number, URL, email, note, security question,
            // security answer and expiry. A blank line splits into a single empty chunk and is
            // ignored here.
            if (chunks.length != 13)
            {
                log.warn("Line doesn't seem to contain data, so ignored: {}", line);
                console.appendLevelMessage(String.format(CSVImporterStrings.localize("LINE_NO_DATA_CONSOLE_MSG"), line), 
                        1);
                lineStatus = 2;
				linesIgnored++;
			}
			else if ((chunks[0].trim().equalsIgnoreCase("Name")) && (chunks[1].trim().equalsIgnoreCase("Category"))
                    && (chunks[8].trim().equalsIgnoreCase("Email")) && (chunks[12].trim().equalsIgnoreCase("Expiry")))
			{
				log.warn("Line looks like Header line, so ignored: {}", line);
				console.appendLevelMessage(
                        String.format(CSVImporterStrings.localize("HEADER_LINE_CONSOLE_MSG"), line),
                                1);
                lineStatus = 2;
				linesIgnored++;
			}

			// Here status 2 means ignored rather than failed: the line counts in neither
			// recordsAttempted nor recordsFailed.
			if (lineStatus == 2)
			{
                console.appendLine("-----------------------------------------------------");
                lineNumber++;
				continue;		// ignore line without record attempt!
            }

            // check for errors before storing
            final PasswordRecord newRecord = new PasswordRecord();
            // process date
            final Date currDate = new Date();
            // Created and modified share one Date instance taken at the moment this line is
            // processed.
            newRecord.setCreated(currDate);
            newRecord.setModified(currDate);

			recordsAttempted++;
			// once a field fails, the remaining fields are not validated
			if (lineStatus != 2)
			{
				lineStatus = updateLineStatus(lineStatus, validateName(chunks[0].trim(), newRecord), lineNumber);
			}
			if (lineStatus != 2)
			{
				lineStatus = updateLineStatus(lineStatus, validateCategory(chunks[1].trim(), chunks[2].trim(), newRecord), lineNumber);
			}
			if (lineStatus != 2)
			{
				lineStatus = updateLineStatus(lineStatus, validateDescription(chunks[3].trim(), newRecord), lineNumber);
			}
			if (lineStatus != 2)
			{
				lineStatus = updateLineStatus(lineStatus, validateLogin(chunks[4].trim(), newRecord), lineNumber);
			}
			if (lineStatus != 2)
			{
				lineStatus = updateLineStatus(lineStatus, validatePassword(chunks[5].trim(), newRecord), lineNumber);
			}
			if (lineStatus != 2)
			{
				lineStatus = updateLineStatus(lineStatus, validateAccountNumber(chunks[6].trim(), newRecord), lineNumber);
			}
			if (lineStatus != 2)
			{
				lineStatus = updateLineStatus(lineStatus, validateUrl(chunks[7].trim(), newRecord), lineNumber);
			}
			if (lineStatus != 2)
			{
				lineStatus = updateLineStatus(lineStatus, validateEmail(chunks[8].trim(), newRecord), lineNumber);
			}
			if (lineStatus != 2)
			{
				lineStatus = updateLineStatus(lineStatus, validateNote(chunks[9].trim(), newRecord), lineNumber);
			}
			if (lineStatus != 2)
			{
				// The answer chunk is passed as well so a question without an answer can be
				// blanked. validateSecAnswer still runs afterwards, so an answer without a
				// question is kept.
				lineStatus = updateLineStatus(lineStatus, 
						validateSecQuestion(chunks[10].trim(), chunks[11].trim(), newRecord), lineNumber);
			}
			if (lineStatus != 2)
			{
				lineStatus = updateLineStatus(lineStatus, validateSecAnswer(chunks[11].trim(), newRecord), lineNumber);
			}
			if (lineStatus != 2)
			{
				lineStatus = updateLineStatus(lineStatus, validateExpiry(chunks[12].trim(), newRecord), lineNumber);
			}

			// warningCount counts stored records that had one or more warnings, not individual
			// warnings. A line that warns and then fails counts only in recordsFailed.
			if (lineStatus != 2)
			{
				if (lineStatus == 1)
				{
					warningCount++;
				}
				try
				{
					// If a category was created by validateCategory for this line and storing the
					// record fails, that category stays in the repository.
					store.addRecord(newRecord);
					log.debug("Added record: {}", newRecord);
					console.appendLine(String.format(CSVImporterStrings.localize("RECORD_ADDED_CONSOLE_MSG"), newRecord));
					recordsImported++;
				}
				catch (final AppException e)
				{
					log.error("Error adding record.", e);
					throw e;
				}
			}
			else
			{
				recordsFailed++;
			}
			console.appendLine("-----------------------------------------------------");
			lineNumber++;
		}
		// Example: a three-line file leaves lineNumber at 4 after the loop, and 3 is reported; an
		// empty file reports 0.
		lineNumber--;

		// output summary:  # lines, # lines ignored, # records attempted, # complete success, # warnings, # failures
		console.appendLine(CSVImporterStrings.localize("IMPORT_COMPLETED_CONSOLE_MSG"));
		console.appendLine(String.format(CSVImporterStrings.localize("IMPORT_FILE_CONSOLE_MESSAGE"), file.getAbsolutePath()));
		console.appendLine(String.format(CSVImporterStrings.localize("ENCODING_CONSOLE_MESSAGE"), charset.name()));
		console.appendLine(String.format(CSVImporterStrings.localize("NUM_LINES_CONSOLE_MSG"), lineNumber));
		console.appendLine(String.format(CSVImporterStrings.localize("LINES_IGNORED_CONSOLE_MSG"), linesIgnored));
		console.appendLine(String.format(CSVImporterStrings.localize("RECORDS_ATTEMPTED_CONSOLE_MSG"), recordsAttempted));
		console.appendLine(String.format(CSVImporterStrings.localize("RECORDS_IMPORTED_CONSOLE_MSG"), recordsImported));
		console.appendLine(String.format(CSVImporterStrings.localize("NUM_WARNINGS_CONSOLE_MSG"), warningCount));
		console.appendLine(String.format(CSVImporterStrings.localize("RECORDS_FAILED_CONSOLE_MSG"), recordsFailed));

	    }
	    finally
	    {
		// Runs even when readLine or addRecord throws.
		unicodeReader.close();
		in.close();
		fis.close();
	    }
	}

	/**
	 * Combines the current status of the line with the status of the field just validated.
	 */
	private int updateLineStatus(int currentLineStatus, int fieldStatus, int lineNumber)
	{
		// The result is in effect the larger of the two statuses. From 0, a field status of 0
		// gives 0, 2 gives 2 with an error line, and anything else gives 1. From 1, a field status
		// of 2 gives 2 with an indented error line, and anything else keeps 1. Status 2 stays 2.
		String errMessage = CSVImporterStrings.localize("ERROR_LINE_CONSOLE_MSG");
		// Also the result for an unrecognised currentLineStatus, which is only logged.
		int status = 1;
		switch (currentLineStatus)
		{
			case 0:
				if (fieldStatus == 2)
				{
					console.appendLine(String.format(errMessage, lineNumber));
					status = 2;
				}
				else if (fieldStatus == 0)
				{
					status = 0;
				}
				break;
			case 1:
				if (fieldStatus == 2)
				{
					console.appendIndented(String.format(errMessage, lineNumber));
					status = 2;
				}
				break;
			case 2:
				status = 2;
				break;
			default:
				log.warn("Invalid currentLineStatus passed in: {}", currentLineStatus);
				break;
		}
		return status;
	}

	/**
	 * The name is required, so every failure here fails the record. Blank names, names containing
	 * a double quote and names whose first 50 characters already exist in the store are rejected;
	 * longer names are cut to 50 characters with a warning.
	 */
	private int validateName(String name, final PasswordRecord record)
	{
		int status = 0;

		// name must exist
		if ((name == null) || (name.length() == 0))
		{
			console.appendLevelMessage(CSVImporterStrings.localize("NAME_BLANK_CONSOLE_MSG"), 2);
			status = 2;
		}

		if (status != 2)
		{
			// name must not contain quotes
			if (name.contains("\""))
			{
				console.appendLevelMessage(CSVImporterStrings.localize("NAME_QUOTE_CONSOLE_MSG"), 2);
				status = 2;
			}
			else
			{
				boolean validName = false;
				try
				{
					// The lookup uses the same 50-character cut that is stored, so a 60-character
					// name whose first 50 characters equal an existing name is rejected as a
					// duplicate.
					final PasswordRecord existingRecord = store.findRecord(name.length() > 50 ? name.substring(0, 50) : name);
					if (null == existingRecord)
					{
						validName = true;
					}
				}
				catch (final AppException e)
				{
					log.warn("Error checking for unique name", e);
					// A lookup error is handled like a duplicate, so the record fails with the
					// name-exists message.
					validName = false;
				}

				if (!validName)	// fail the record if duplicate exists
				{
					status = 2;
					console.appendLevelMessage(CSVImporterStrings.localize("NAME_EXISTS_CONSOLE_MSG"),
							2);
				}
				else // name longer than 50 characters => truncate
				{
					if (name.length() > 50)
					{
						console.appendLevelMessage(CSVImporterStrings.localize("NAME_TRUNCATED_CONSOLE_MSG"),
								1);
						name = name.substring(0, 50);
						record.setName(name);
						status = 1;
					}
					else
					{
						record.setName(name);
					}
				}
			}
		}
		return status;
	}

	/**
	 * A blank category becomes "Misc" without a warning, and a quoted one becomes "Misc" with a
	 * warning. Existing categories are reused. Otherwise a new category is created from the name
	 * cut to 50 characters and the description cut to 100, and status is 2 only when adding that
	 * category fails.
	 */
	private int validateCategory(String categoryName, final String categoryDescription, final PasswordRecord record)
	{
		int status = 0;

		if ((categoryName == null) || (categoryName.length() == 0))
		{
			// use Misc
			record.setCategoryName("Misc");
		}
		else
		{
			// category must not contain quotes
			if (categoryName.contains("\""))
			{
				console.appendLevelMessage(CSVImporterStrings.localize("CATEGORY_NAME_QUOTE_CONSOLE_MESSAGE"), 1);
				record.setCategoryName("Misc");
				status = 1;
			}
			else
			{
				// categoryExists also returns false on a lookup error, in which case the code goes
				// on to try adding the category.
				final boolean validName = categoryExists(categoryName.length() > 50 ? categoryName.substring(0, 50) : categoryName);
				if (!validName)
				{
					// name longer than 50 characters => truncate
					if (categoryName.length() > 50)
					{
						console.appendLevelMessage(CSVImporterStrings.localize("CATEGORY_NAME_TRUNCATED_CONSOLE_MSG"),
								1);
						categoryName = categoryName.substring(0, 50);
						status = 1;
					}

					String descr = categoryDescription;
					if ((categoryDescription == null) || (categoryDescription.length() == 0))
					{
						// set description to blank
						descr = "";
					}
					else if (categoryDescription.length() > 100)
					{
						console.appendLevelMessage(CSVImporterStrings.localize("CATEGORY_DESCRIPTION_TRUNCATED_CONSOLE_MSG"),
								1);
						descr = categoryDescription.substring(0, 100);
						status = 1;
					}

					// add category, as it does not exist yet
					final Category newCategory = new Category(categoryName, categoryName, descr, "", true);
					final Date currDate = new Date();
					newCategory.setCreated(currDate);
					newCategory.setModified(currDate);
					try
					{
						store.addCategory(newCategory);
						record.setCategoryName(categoryName);
					}
					catch (final AppException e)
					{
						log.error("Error adding Category", e);
						console.appendLevelMessage(CSVImporterStrings.localize("ERROR_ADDING_CATEGORY_CONSOLE_MSG"), 
								2);
						status = 2;
					}
				}
				else
				{
					// For an existing category, the 50-character cut is applied silently and
					// status stays 0, unlike the new-category path.
					record.setCategoryName(categoryName.length() > 50 ? categoryName.substring(0, 50) : categoryName);
				}
			}
		}

		return status;
	}

	/**
	 * The description is optional. Empty input becomes "", and longer text is cut to 150
	 * characters with a warning.
	 */
	private int validateDescription(final String description, final PasswordRecord record)
	{
		int status = 0;

		if ((description == null) || (description.length() == 0))
		{
			// allow empty value
			record.setDescription("");
		}
		else
		{
			// description longer than 150 characters => truncate
			if (description.length() > 150)
			{
				console.appendLevelMessage(CSVImporterStrings.localize("DESCRIPTION_TRUNCATED_CONSOLE_MSG"), 1);
				record.setDescription(description.substring(0, 150));
				status = 1;
			}
			else
			{
				record.setDescription(description);
			}
		}

		return status;
	}

	/**
	 * The login is optional. Empty input becomes "", and longer text is cut to 50 characters with
	 * a warning.
	 */
	private int validateLogin(final String login, final PasswordRecord record)
	{
		int status = 0;

		if ((login == null) || (login.length() == 0))
		{
			// allow empty value
			record.setLogin("");
		}
		else
		{
			// login longer than 50 characters => truncate
			if (login.length() > 50)
			{
				console.appendLevelMessage(CSVImporterStrings.localize("LOGIN_TRUNCATED_CONSOLE_MSG"), 1);
				record.setLogin(login.substring(0, 50));
				status = 1;
			}
			else
			{
				record.setLogin(login);
			}
		}

		return status;
	}

	/**
	 * Unlike the other text fields, an over-long password is not cut: a blank or longer-than-50
	 * password fails the record, and the password is set only when 1 to 50 characters long.
	 */
	private int validatePassword(final String password, final PasswordRecord record)
	{
		int status = 0;

		if ((password == null) || (password.length() == 0))
		{
			// password must exist!
			console.appendLevelMessage(CSVImporterStrings.localize("PASSWORD_BLANK_CONSOLE_MSG"), 2);
			status = 2;
		}
		else
		{
			// password longer than 50 characters => fail record
			if (password.length() > 50)
			{
				console.appendLevelMessage(CSVImporterStrings.localize("PASSWORD_TOO_LONG_CONSOLE_MSG"),
						2);
				status = 2;
			}
			else
			{
				record.setPassword(password);
			}
		}

		return status;
	}

	/**
	 * The account number is optional. Empty input becomes "", and longer text is cut to 30
	 * characters with a warning.
	 */
	private int validateAccountNumber(final String accountNumber, final PasswordRecord record)
	{
		int status = 0;

		if ((accountNumber == null) || (accountNumber.length() == 0))
		{
			// allow empty value
			record.setAccountNumber("");
		}
		else
		{
			// account number longer than 30 characters => truncate
			if (accountNumber.length() > 30)
			{
				console.appendLevelMessage(CSVImporterStrings.localize("ACCOUNT_NUMBER_TRUNCATED_CONSOLE_MSG"),
						1);
				record.setAccountNumber(accountNumber.substring(0, 30));
				status = 1;
			}
			else
			{
				record.setAccountNumber(accountNumber);
			}
		}

		return status;
	}

	private int validateUrl(final String url, final PasswordRecord record)
	{
		int status = 0;

		if ((url == null) || (url.length() == 0))
		{
			// allow empty value
			record.setUrl("");
		}
		else
		{
			String urlStr = url;
			if (!(urlStr.toLowerCase().startsWith("http://") || urlStr.toLowerCase().startsWith("https://")))
			{
				urlStr = "http://" + urlStr;
			}

			log.debug("Converted URI text: {}", urlStr);
			if (isValidUri(urlStr))
			{
				// url longer than 320 characters => set to blank, display warning
				if (urlStr.length() > 320)
				{
					console.appendLevelMessage(CSVImporterStrings.localize("URL_TOO_LONG_CONSOLE_MSG"),
							1);
					record.setUrl("");
					status = 1;
				}
				else
				{
					record.setUrl(urlStr);
				}
			}
			else
			{
				// set to empty - invalid url to be tracked as warning
				console.appendLevelMessage(CSVImporterStrings.localize("URL_INVALID_CONSOLE_MSG"), 1);
				record.setUrl("");
				status = 1;
			}
		}

		return status;
	}

	private int validateEmail(final String email, final PasswordRecord record)
	{
		int status = 0;

		if ((email == null) || (email.length() == 0))
		{
			// email may be empty
			record.setEmail("");
		}
		else
		{
			boolean validEmail;
			// matches() requires the whole string to fit the pattern. The final label must be at
			// least 2 letters. An invalid email is blanked with a warning and does not fail the
			// record.
			final Pattern pt = Pattern.compile("[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}", Pattern.CASE_INSENSITIVE);
			final Matcher mt = pt.matcher(email);
			validEmail = mt.matches();
			if (!validEmail)
			{
				log.warn("Email format is not valid");
			}

			if (validEmail)
			{
				// email longer than 320 characters => set to blank, display warning
				if (email.length() > 320)
				{
					console.appendLevelMessage(CSVImporterStrings.localize("EMAIL_TOO_LONG_CONSOLE_MSG"),
							1);
					record.setEmail("");
					status = 1;
				}
				else
				{
					record.setEmail(email);
				}
			}
			else
			{
				// set 'email' to blank - invalid email
				console.appendLevelMessage(CSVImporterStrings.localize("EMAIL_INVALID_CONSOLE_MSG"), 1);
				record.setEmail("");
				status = 1;
			}
		}

		return status;
	}

	/**
	 * The note is optional. Empty input becomes "", and longer text is cut to 250 characters with
	 * a warning.
	 */
	private int validateNote(final String note, final PasswordRecord record)
	{
		int status = 0;

		if ((note == null) || (note.length() == 0))
		{
			// allow empty value
			record.setNotes("");
		}
		else
		{
			// note longer than 250 characters => truncate
			if (note.length() > 250)
			{
				console.appendLevelMessage(CSVImporterStrings.localize("NOTES_TRUNCATED_CONSOLE_MSG"), 1);
				record.setNotes(note.substring(0, 250));
				status = 1;
			}
			else
			{
				record.setNotes(note);
			}
		}

		return status;
	}

	/**
	 * The question is cut to 150 characters with a warning, and is then cleared when the answer
	 * chunk is empty. Both steps only ever give status 1, so a question that is both too long and
	 * unanswered still yields a single warning status.
	 */
	private int validateSecQuestion(final String secQuestion, final String secAnswer, final PasswordRecord record)
	{
		int status = 0;

		if ((secQuestion == null) || (secQuestion.length() == 0))
		{
			// allow empty value
			record.setSecurityQuestion("");
		}
		else
		{
			// secQuestion longer than 150 characters => truncate
			if (secQuestion.length() > 150)
			{
				console.appendLevelMessage(CSVImporterStrings.localize("SEC_QUESTION_TRUNCATED_CONSOLE_MSG"),
						1);
				record.setSecurityQuestion(secQuestion.substring(0, 150));
				status = 1;
			}
			else
			{
				record.setSecurityQuestion(secQuestion);
			}

			// The check reads back the question just stored, so it sees the cut text; the answer
			// is tested untrimmed of length but already trimmed by the caller.
			if ((record.getSecurityQuestion().length() > 0) && ((secAnswer == null) || (secAnswer.length() == 0)))
			{
				// if secQuestion was not set to blank, but there is no answer, clear the secQuestion
				console.appendLevelMessage(CSVImporterStrings.localize("ANSWER_MISSING_CONSOLE_MSG"), 1);
				record.setSecurityQuestion("");
				status = 1;
			}
		}

		return status;
	}

	/**
	 * The answer is optional. Empty input becomes "", and longer text is cut to 50 characters with
	 * a warning.
	 */
	private int validateSecAnswer(final String secAnswer, final PasswordRecord record)
	{
		int status = 0;

		if ((secAnswer == null) || (secAnswer.length() == 0))
		{
			// allow empty value
			record.setSecurityAnswer("");
		}
		else
		{
			// answer longer than 50 characters => truncate
			if (secAnswer.length() > 50)
			{
				console.appendLevelMessage(CSVImporterStrings.localize("ANSWER_TRUNCATED_CONSOLE_MSG"),
						1);
				record.setSecurityAnswer(secAnswer.substring(0, 50));
				status = 1;
			}
			else
			{
				record.setSecurityAnswer(secAnswer);
			}
		}

		return status;
	}

	/**
	 * An empty expiry, or "No Expiry" in any case, gives no expiry with status 0. Anything else
	 * must parse as yyyy-MM-dd, or the expiry is cleared with a warning.
	 */
	private int validateExpiry(final String expiryDate, final PasswordRecord record)
	{
		int status = 0;

		if ((expiryDate == null) || (expiryDate.length() == 0) || expiryDate.equalsIgnoreCase("No Expiry"))
		{
			// expiry can be null
			record.setExpiry(null);
		}
		else
		{
			try
			{
				// SimpleDateFormat is lenient by default, so out-of-range month or day values roll
				// over into later dates instead of failing. parse(String) needs only a leading
				// match, so trailing text after a valid date is ignored.
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				final java.util.Date d = sdf.parse(expiryDate);
				record.setExpiry(d);
			}
			catch (final ParseException e)
			{
				// don't fail the import, just use NULL as the expiry date
				log.warn("Expiry Date field, is not formatted correctly", e);
				console.appendLevelMessage(CSVImporterStrings.localize("EXPIRY_INVALID_CONSOLE_MSG"),
						1);
				record.setExpiry(null);
				status = 1;
			}
		}

		return status;
	}

	/**
	 * Returns false for a null or empty name, for a name not found in the store, and for a lookup
	 * error, which is logged.
	 */
	private boolean categoryExists(final String categoryName)
	{
		boolean validCategory = false;

		if ((categoryName != null) && (categoryName.length() != 0))
		{
			try
			{
				final Category category = store.findCategory(categoryName);
				if (category != null)
				{
					validCategory = true;
				}
			}
			catch (final AppException e)
			{
				log.error("Error searching for matching category.", e);
			}
		}

		return validCategory;
	}

	private static boolean isValidUri(final String text)
	{
		boolean validUri = true;
		try
		{
			new URI(text);
		}
		catch (final URISyntaxException e)
		{
			validUri = false;
			log.warn("Invalid URI - {}", text, e);
		}
		return validUri;
	}
}
