package ca.solleria.pwMinder.importer;

import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.repository.Category;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.repository.Repository;
import ca.solleria.pwMinder.resources.CsvImporterStrings;
import ca.solleria.pwMinder.ui.ImportDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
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

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class imports password records from a tab-delimited text file.  Each line is expected to
 * contain 13 columns:
 * 
 * Name, Category, Category Description, Description, Login, Password, Account number, URL, Email,
 * Notes, Security question, Security answer, Expiry date
 * 
 * Lines with another number of columns and a header line are ignored.  Names must be unique.
 */
public class TabDelimitedImporter {

    private static Logger logger = LogManager.getLogger(TabDelimitedImporter.class);

    // Console status messages
    private static final int STATUS_OK = 0;
    /**
     * The STATUS_ and FIELD_ values must stay equal (0, 1, 2) because the field methods return
     * STATUS_ values and combineLineStatus compares them against FIELD_ values. STATUS_ values
     * must also remain final constants, since they are used as switch case labels.
     */
    private static final int STATUS_WARNING = 1;
    private static final int STATUS_ERROR = 2;

    // Status messages for individual data fields
    private static int FIELD_OK = 0;
    private static int FIELD_WARNING = 1;
    private static int FIELD_ERROR = 2;

    // Index values for the expected columns within the file
    private static int COLUMN_COUNT = 13;
    
    /**
     * These are zero-based indices into the tab-split line. COLUMN_COUNT must stay one past the
     * highest index, which is 13 for COL_EXPIRY at 12.
     */
    private static int COL_NAME = 0;
    private static int COL_CATEGORY = 1;
    private static int COL_CATEGORY_DESCRIPTION = 2;
    private static int COL_DESCRIPTION = 3;
    private static int COL_LOGIN = 4;
    private static int COL_PASSWORD = 5;
    private static int COL_ACCOUNT_NUMBER = 6;
    private static int COL_URL = 7;
    private static int COL_EMAIL = 8;
    private static int COL_NOTES = 9;
    private static int COL_SECURITY_QUESTION = 10;
    private static int COL_SECURITY_ANSWER = 11;
    private static int COL_EXPIRY = 12;
	
    // Manager for the pwMinder repository
    private Repository repository;

    // Dialog used to display messages of the import process
    private ImportDialog console;

    /* Various counters */
    private int recordsAttempted = 0;
    /**
     * These counters are never reset, so they add up over every performImport call on the same
     * instance. linesIgnored counts header lines and lines with the wrong column count.
     * recordsFailed counts lines that reached field validation and hit an error.
     */
    private int linesIgnored = 0;
    private int warningCount = 0;
    private int recordsFailed = 0;
    private int recordsImported = 0;

    /* The file to import and its charset */
    private File importFile;
    private Charset charset;

    public TabDelimitedImporter(File importFile, Charset charset, Repository repository, ImportDialog importDialog) {
        this.importFile = importFile;
        this.charset = charset;
        this.repository = repository;
        this.console = importDialog;
    }
    
    /**
     * Method used to import data from a file that is specified as a parameter.  The repository to
     * import the data into and the console are passed into the constructor.
     *
     * @param importFile The file containing the data to import.
     * @throws IOException       IO error during file import, including when the file does not exist.
     * @throws PwMinderException General problem during the import process.
     */
    private void importFromFile(File importFile) throws IOException, PwMinderException {
        this.importFile = importFile;

        if (this.importFile != null && this.importFile.exists()) {
            this.performImport();
        } else {
            throw new FileNotFoundException(CsvImporterStrings.getString("IMPORT_FILE_DOES_NOT_EXIST_EXCEPTION"));
        }
    }

    /**
     * This method is used to perform the actual import of the data from the file given to the
     * constructor into the repository.
     *
     * @throws IOException       IO error during file import, including when no file was specified.
     * @throws PwMinderException General problem during the import process.
     */
    public final void performImport() throws IOException, PwMinderException {

        if (this.importFile == null) {
            throw new FileNotFoundException(CsvImporterStrings.getString("IMPORT_FILE_NOT_SPECIFIED_EXCEPTION"));
        }

        // A file that does not exist surfaces here as FileNotFoundException, before the start
        // message is printed.
        FileInputStream fileIn = new FileInputStream(this.importFile);
        try {
		
        // Read the file with the selected charset
        InputStreamReader fileReader;

        // A byte-order mark is skipped, and its encoding is used instead of the selected one.
        BOMInputStream bomIn = new BOMInputStream(fileIn, ByteOrderMark.UTF_8, ByteOrderMark.UTF_16LE,
                ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_32LE, ByteOrderMark.UTF_32BE);

        try {
            // If building with the selected charset name throws either exception below, the same
            // stream is retried with UTF-8.
            fileReader = new InputStreamReader(bomIn, Charset.forName(bomIn.hasBOM() ? bomIn.getBOMCharsetName() : charset.name()));
        } catch (IllegalCharsetNameException icne) {
            // We couldn't create a FileReader due to some sort of charset issue.  Let's default to UTF-8 to see
            // if we can at least create a FileReader.
            logger.warn("Charset name selected is invalid.  Will use UTF-8 instead.", icne);

            fileReader = new InputStreamReader(bomIn, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException iae) {
            // We couldn't create a FileReader due to some sort of charset issue.  Let's default to UTF-8 to see
            // if we can at least create a FileReader.
            logger.warn("Charset name passed in is null. Will use UTF-8.", iae);

            fileReader = new InputStreamReader(bomIn, StandardCharsets.UTF_8);
        }

        BufferedReader bufReader = new BufferedReader(fileReader);

        String line;
        // This starts at 1 for the console messages and is incremented after each line, so after
        // the loop it is one past the count. Three lines leave 4, which is reduced to 3; an empty
        // file reports 0.
        int lineNumber = 1;
        console.appendLine(CsvImporterStrings.getString("STARTING_IMPORT_CONSOLE_MSG"));

        // Go through each line of the source file
        while ((line = bufReader.readLine()) != null) {
            logger.debug("Line: {}", lineNumber);

            // Process the line that is found in the file
            this.importLine(line, lineNumber);

            console.appendLine("-----------------------------------------------------");
            lineNumber++;
        }

        // Subtract one from the line number to put the correct value to the end
        lineNumber--;

        console.appendLine(CsvImporterStrings.getString("IMPORT_COMPLETED_CONSOLE_MSG"));
        console.appendLine(String.format(CsvImporterStrings.getString("IMPORT_FILE_CONSOLE_MESSAGE"), this.importFile.getAbsolutePath()));
        console.appendLine(String.format(CsvImporterStrings.getString("ENCODING_CONSOLE_MESSAGE"), this.charset.name()));
        console.appendLine(String.format(CsvImporterStrings.getString("NUM_LINES_CONSOLE_MSG"), lineNumber));
        console.appendLine(String.format(CsvImporterStrings.getString("LINES_IGNORED_CONSOLE_MSG"), this.linesIgnored));
        console.appendLine(String.format(CsvImporterStrings.getString("RECORDS_ATTEMPTED_CONSOLE_MSG"), this.recordsAttempted));
        console.appendLine(String.format(CsvImporterStrings.getString("RECORDS_IMPORTED_CONSOLE_MSG"), this.recordsImported));
        console.appendLine(String.format(CsvImporterStrings.getString("NUM_WARNINGS_CONSOLE_MSG"), this.warningCount));
        console.appendLine(String.format(CsvImporterStrings.getString("RECORDS_FAILED_CONSOLE_MSG"), this.recordsFailed));

        fileReader.close();
        bufReader.close();
        } finally {
            fileIn.close();
        }
    }

    /**
     * This internal method performs the actual import for the line of data pass as a line of text.
     *
     * @param line       The content of the line of data to import.
     * @param lineNumber The line number used to display in the console.
     * @throws PwMinderException For any problem.
     */
    private void importLine(String line, int lineNumber) throws PwMinderException {
        int lineStatus = STATUS_OK;

        this.console.appendLine(String.format(CsvImporterStrings.getString("IMPORTING_LINE_CONSOLE_MSG"), lineNumber));

        // The -1 limit keeps trailing empty fields, so a record whose last columns are blank still
        // gives 13 chunks. Without it, "a\tb" followed by 11 tabs would split into 2.
        String[] chunks = line.split("\t", -1);

        logger.debug("Number of chunk: {}", chunks.length);

        // We will assume that any line not containing the specified number of columns will be an empty lines or ghost the footer line.
        // In either case, this line will be ignored.
        if (chunks.length != COLUMN_COUNT) {
            // Any other column count, including a blank line (one chunk), is counted as ignored
            // rather than failed and never reaches validation.
            logger.warn("Line doesn't seem to contain data, so ignored: {}", lineNumber);
            this.console.appendIndentedLevelLine(String.format(CsvImporterStrings.getString("LINE_NO_DATA_CONSOLE_MSG"), line), 1);

            lineStatus = STATUS_ERROR;
            linesIgnored++;
        } 
        
        // If the expected header line was found in the file, then we will want ignore this as well.  A check here
        // will make sure that the line looks like the header line
        else if (chunks[COL_NAME].trim().equalsIgnoreCase("Name") &&
        		chunks[COL_CATEGORY].trim().equalsIgnoreCase("Category") &&
        		chunks[COL_EMAIL].trim().equalsIgnoreCase("Email") &&
        		chunks[COL_EXPIRY].trim().equalsIgnoreCase("Expiry")) {
                // Header detection needs only four trimmed columns to match, case-insensitively:
                // Name, Category, Email and Expiry. The other nine columns are not examined.
                logger.warn("Line looks like Header line, so ignored: {}", line);
                this.console.appendIndentedLevelLine(String.format(CsvImporterStrings.getString("HEADER_LINE_CONSOLE_MSG"), line), 1);

                lineStatus = STATUS_ERROR;
                linesIgnored++;
         }


        // If this line can be imported, we can continue
        if (lineStatus != STATUS_ERROR) {
        	
            // Create a new object and initialize it in a basic fashion.
            PasswordRecord record = new PasswordRecord();
            // A single Date instance is used so that created and modified hold the same time.
            Date now = new Date();
            record.setCreated(now);
            record.setModified(now);
            
            // Each field step runs only while the line is not in ERROR, so the first failing field
            // skips the rest, and values already set on the record are discarded with it. A
            // category created by importCategory stays in the repository even when a later field
            // fails.
            int dataFieldStatus;

            // Count the record as attempted
            recordsAttempted++;

            // Process the name field of the line of data
            if (lineStatus != STATUS_ERROR) {
                // The name is validated first so that a blank or duplicate name stops the line
                // before importCategory can add a category.
                dataFieldStatus = this.validateName(chunks[0].trim(), record);
                lineStatus = this.combineLineStatus(lineStatus, dataFieldStatus, lineNumber);
            }

            // Process the category field
            if (lineStatus != STATUS_ERROR) {
                dataFieldStatus = this.importCategory(chunks[COL_CATEGORY].trim(), chunks[COL_CATEGORY_DESCRIPTION].trim(), record);
                lineStatus = this.combineLineStatus(lineStatus, dataFieldStatus, lineNumber);
            }

            // Process the description field to ensures that it will fit
            if (lineStatus != STATUS_ERROR) {
                dataFieldStatus = this.importDescription(chunks[COL_DESCRIPTION].trim(), record);
                lineStatus = this.combineLineStatus(lineStatus, dataFieldStatus, lineNumber);
            }

            // Process the login field
            if (lineStatus != STATUS_ERROR) {
                dataFieldStatus = this.importLogin(chunks[COL_LOGIN].trim(), record);
                lineStatus = this.combineLineStatus(lineStatus, dataFieldStatus, lineNumber);
            }
            
            // Process the password field
            if (lineStatus != STATUS_ERROR) {
                dataFieldStatus = this.importPassword(chunks[COL_PASSWORD].trim(), record);
                lineStatus = this.combineLineStatus(lineStatus, dataFieldStatus, lineNumber);
            }

            // Process the account number field
            if (lineStatus != STATUS_ERROR) {
                dataFieldStatus = this.importAccountNumber(chunks[COL_ACCOUNT_NUMBER].trim(), record);
                lineStatus = this.combineLineStatus(lineStatus, dataFieldStatus, lineNumber);
            }

            // Process the URL field
            if (lineStatus != STATUS_ERROR) {
                dataFieldStatus = this.importUrl(chunks[COL_URL].trim(), record);
                lineStatus = this.combineLineStatus(lineStatus, dataFieldStatus, lineNumber);
            }

            // Process the EMail field
            if (lineStatus != STATUS_ERROR) {
                dataFieldStatus = this.importEmail(chunks[COL_EMAIL].trim(), record);
                lineStatus = this.combineLineStatus(lineStatus, dataFieldStatus, lineNumber);
            }

            // Process the Notes field
            if (lineStatus != STATUS_ERROR) {
                dataFieldStatus = this.importNotes(chunks[COL_NOTES].trim(), record);
                lineStatus = this.combineLineStatus(lineStatus, dataFieldStatus, lineNumber);
            }

            // Process the SecurityQuestion field
            if (lineStatus != STATUS_ERROR) {
                // The question step receives the answer column so it can clear a question whose
                // answer is blank. The answer is still stored by the next step either way.
                dataFieldStatus = this.importSecurityQuestion(chunks[COL_SECURITY_QUESTION].trim(), chunks[COL_SECURITY_ANSWER].trim(), record);
                lineStatus = this.combineLineStatus(lineStatus, dataFieldStatus, lineNumber);
            }
            
            // Process the SecurityAnswer field
            if (lineStatus != STATUS_ERROR) {
                dataFieldStatus = this.importSecurityAnswer(chunks[COL_SECURITY_ANSWER].trim(), record);
                lineStatus = this.combineLineStatus(lineStatus, dataFieldStatus, lineNumber);
            }
            
            // Process the expiry date field
            if (lineStatus != STATUS_ERROR) {
                dataFieldStatus = this.importExpiryDate(chunks[COL_EXPIRY].trim(), record);
                lineStatus = this.combineLineStatus(lineStatus, dataFieldStatus, lineNumber);
            }

            // Don't add the record if there were any status ERRORS.  WARNING is okay.
            if (lineStatus != STATUS_ERROR) {

                // warningCount counts records with at least one warning, not individual warnings.
                if (lineStatus == STATUS_WARNING) {
                    warningCount++;
                }

                // Attempt to add the record to the repository...
                try {
                    repository.addRecord(record);
                    logger.debug("Added record: {}", record);
                    console.appendLine(String.format(CsvImporterStrings.getString("RECORD_ADDED_CONSOLE_MSG"), record));

                    recordsImported++;
                } catch (PwMinderException pwme) {
                    logger.error("Error adding record.", pwme);
                    // Rethrowing ends performImport here, so later lines are not read and no
                    // summary is printed.
                    throw pwme;
                }
            } else {
                // Failed to import the entire record; the import of the record failed
                recordsFailed++;
            }
        }
    }

    /**
     * An internal method used to aggregate up the status of the importing a line.  If all went smoothly,
     * then an OK message is received.  If there are any inconsistencies, then a warning is displayed.  A
     * warning is used when the data is used but truncated.  This is used to combine the current status
     * entry with the new coming in.  The higher level of the status is returned, which is STATUS_OK,
     * STAUS_WARNING or STATUS_ERROR.
     *
     * @param currentLineStatus The current status of the entire import operation for this line.  This is
     *                          either STATUS_OK, STATUS_WARNING or STATUS_ERROR.
     * @param dataFieldStatus   The status of one individual field.  This is found as either FIELD_OK, FIELD_WARNING,
     *                          or FIELD_ERROR.
     * @param lineNumber        The line number used in the error message.
     * @return int status of the import operation as either STATUS_OK, STATUS_WARNING or STATUS_ERROR.
     */
    private int combineLineStatus(int currentLineStatus, int dataFieldStatus, int lineNumber) {
        // The result starts as WARNING, which is also what an unrecognised currentLineStatus
        // returns through the default branch.
        int newLineStatus = STATUS_WARNING;
        String errorMessage = String.format(CsvImporterStrings.getString("ERROR_LINE_CONSOLE_MSG"), lineNumber);

        // Severity only rises. OK with a field WARNING becomes WARNING, WARNING with a field OK
        // stays WARNING, and any ERROR is final. The line error message is printed only on the
        // step into ERROR, indented when coming from WARNING.
        switch (currentLineStatus) {
            case STATUS_OK:
                if (dataFieldStatus == FIELD_ERROR) {
                    console.appendLine(errorMessage);
                    newLineStatus = STATUS_ERROR;
                } else if (dataFieldStatus == FIELD_WARNING) {
                    newLineStatus = STATUS_WARNING;
                } else if (dataFieldStatus == FIELD_OK) {
                    newLineStatus = STATUS_OK;
                }
                break;

            case STATUS_WARNING:
                if (dataFieldStatus == FIELD_ERROR) {
                    console.appendIndentedLine(errorMessage);
                    newLineStatus = STATUS_ERROR;
                } else if (dataFieldStatus == FIELD_WARNING) {
                    newLineStatus = STATUS_WARNING;
                } else if (dataFieldStatus == FIELD_OK) {
                    newLineStatus = STATUS_WARNING;
                }
                break;

            case STATUS_ERROR:
                newLineStatus = STATUS_ERROR;
                break;

            // Else default to a warning
            default:
                logger.warn("Invalid currentLineStatus passed in: {}", currentLineStatus);
        }

        return newLineStatus;
    }

    /**
     * An internal method used to validate the name portion of the record.  The name must be set.  If
     * it's not set, then the status is an ERROR.
     *
     * @param name   String representing the name portion of this entry.
     * @param record The record into which the name will be validated and then placed.
     * @return Integer representing the validity of the Name field.  Either STATUS_OK, STATUS_WARNING or STATUS_ERROR is returned.
     */
    private int validateName(String name, PasswordRecord record) {
        int status;

        // Check if it's blank
        if (name != null && name.length() != 0) {

        	// Check to see if the name contains a quote.  If it does, then we don't support
        	// it and it has to be changed.
        	if (name.contains("\"")) {
                // Any double quote in the name rejects the whole line.
                this.console.appendIndentedLevelLine(CsvImporterStrings.getString("NAME_QUOTE_CONSOLE_MSG"), STATUS_ERROR);
                status = STATUS_ERROR;
        	} else {
	
	            // Check to see if the name is unique
	            boolean uniqueName = false;
	
	            try {
	                // A lookup failure leaves uniqueName false, so the line is rejected as if the
	                // name already existed.
	                uniqueName = this.repository.getRecord(name.length() > 50 ? name.substring(0, 50) : name) == null;
	            } catch (PwMinderException pwme) {
	                logger.warn("Error checking for unique name", pwme);
	            }
	
	            if (uniqueName) {
	                // Game on, add the name to the entry
	                if (name.length() > 50) {
	                    // Uniqueness is checked on the first 50 characters. Names over 50
	                    // characters are then cut to the first 50 with a warning.
	                    this.console.appendIndentedLevelLine(CsvImporterStrings.getString("NAME_TRUNCATED_CONSOLE_MSG"), STATUS_WARNING);
	                    record.setName(name.substring(0, 50));
	                    status = STATUS_WARNING;
	                } else {
	                    record.setName(name);
	                    status = STATUS_OK;
	                }
	            } else {
	                status = STATUS_ERROR;
	                this.console.appendIndentedLevelLine(CsvImporterStrings.getString("NAME_EXISTS_CONSOLE_MSG"), STATUS_ERROR);
	            }
        	}
        } else {
            this.console.appendIndentedLevelLine(CsvImporterStrings.getString("NAME_BLANK_CONSOLE_MSG"), STATUS_ERROR);
            status = STATUS_ERROR;
        }

        return status;
    }

    /**
     * An internal method used to look at the category field.  The category field is optional.  If it
     * is set, then this field is set if the category already exists in the DB, otherwise the category
     * is created.  A blank category is set to "Misc".
     *
     * @param categoryNameData        String containing the category to place the password in.
     * @param categoryDescriptionData String containing the description of the category.
     * @param record                  Record being updated.
     * @return Integer with the results, STATUS_OK, STATUS_WARNING or STATUS_ERROR.
     */
    private int importCategory(String categoryNameData, String categoryDescriptionData, PasswordRecord record) {
        int status = STATUS_OK;

        if (categoryNameData != null && categoryNameData.length() != 0) {

            // The category name as it will be stored, cut to the first 50 characters
            String storedCategoryName = categoryNameData.length() > 50 ? categoryNameData.substring(0, 50) : categoryNameData;

            // If the category name contains internal quotes, then we will normalize it to "Misc" and return a WARNING.
            if (categoryNameData.contains("\"")) {
                // Unlike a quoted name, a quoted category is not an error: the record goes to
                // "Misc" with a warning.
                this.console.appendIndentedLevelLine(CsvImporterStrings.getString("CATEGORY_NAME_QUOTE_CONSOLE_MESSAGE"), STATUS_WARNING);
                record.setCategoryName("Misc");
                status = STATUS_WARNING;
            } else if (this.categoryExists(storedCategoryName)) {
                // Category exists, so glue the two together
                record.setCategoryName(storedCategoryName);
                status = STATUS_OK;
            } else {
                // Try to create the category if the category name is okay.

                // Ensure category name is not too long.  If so truncate it and flag a warning.
                if (categoryNameData.length() > 50) {
                    // A category about to be created is truncated to 50 characters; the
                    // existence check above uses the same first 50 characters.
                    this.console.appendIndentedLevelLine(CsvImporterStrings.getString("CATEGORY_NAME_TRUNCATED_CONSOLE_MSG"), STATUS_WARNING);
                    categoryNameData = categoryNameData.substring(0, 50);
                    status = STATUS_WARNING;
                }

                // Validate the category description.  It is okay too not be populated or to be truncated too long.
                if (categoryDescriptionData != null && categoryDescriptionData.length() != 0) {

                    if (categoryDescriptionData != null && categoryDescriptionData.length() > 100) {
                        // Descriptions over 100 characters are cut to 100, and a blank one becomes
                        // "".
                        this.console.appendIndentedLevelLine(CsvImporterStrings.getString("CATEGORY_DESCRIPTION_TRUNCATED_CONSOLE_MSG"), STATUS_WARNING);
                        categoryDescriptionData = categoryDescriptionData.substring(0, 100);
                        status = STATUS_WARNING;
                    }
                } else {
                    categoryDescriptionData = "";
                }

                // Create the category
                Category c = new Category(categoryNameData, categoryNameData, categoryDescriptionData, "", true);
                
                // Update the date fields of the category
                Date now = new Date();
                c.setCreatedDate(now);
                c.setModifiedDate(now);

                // Attempt to add the category
                try {
                    // If adding fails, the line gets ERROR and the record is dropped. Otherwise a
                    // truncation warning from above is kept by the check below.
                    repository.addCategory(c);
                    record.setCategoryName(categoryNameData);

                    if (status != STATUS_WARNING) {
                        status = STATUS_OK;
                    }
                } catch (PwMinderException pwme) {
                    logger.error("Error adding Category", pwme);
                    this.console.appendIndentedLevelLine(CsvImporterStrings.getString("ERROR_ADDING_CATEGORY_CONSOLE_MSG"), STATUS_ERROR);
                    status = STATUS_ERROR;
                }
            }
        } else {
            // A blank category column maps to "Misc" without a warning.
            record.setCategoryName("Misc");
            status = STATUS_OK;
        }

        return status;
    }

    /**
     * An internal method used to look at the description field.  This field is used to configure the
     * text for the description field.  An OK is returned or a WARNING being returned if the text is
     * truncated.
     *
     * @param description String containing the description.
     * @param record      Record being updated.
     * @return Integer with the results, STATUS_OK, STATUS_WARNING or STATUS_ERROR.
     */
    private int importDescription(String description, PasswordRecord record) {
        int status;

        if (description != null && description.length() != 0) {

            // Ensure description is not too long
            if (description.length() > 150) {
                // Descriptions longer than 150 characters are cut to the first 150 with a warning,
                // and the record is still imported.
                this.console.appendIndentedLevelLine(CsvImporterStrings.getString("DESCRIPTION_TRUNCATED_CONSOLE_MSG"), STATUS_WARNING);
                record.setDescription(description.substring(0, 150));
                status = STATUS_WARNING;
            } else {
                record.setDescription(description);
                status = STATUS_OK;
            }
        } else {
            record.setDescription("");
            status = STATUS_OK;
        }

        return status;
    }

    /**
     * An internal method used to look at the login field.  This field is used to configure the
     * login field of the new password record.
     *
     * @param login  String containing the login
     * @param record Record being updated.
     * @return Integer with the results, STATUS_OK, STATUS_WARNING or STATUS_ERROR.
     */
    private int importLogin(String login, PasswordRecord record) {
        int status;

        if (login != null && login.length() != 0) {

            // Ensure login is not too long
            if (login.length() > 50) {
                // Logins over 50 characters are cut to 50 with a warning.
                this.console.appendIndentedLevelLine(CsvImporterStrings.getString("LOGIN_TRUNCATED_CONSOLE_MSG"), STATUS_WARNING);
                record.setLogin(login.substring(0, 50));
                status = STATUS_WARNING;
            } else {
                record.setLogin(login);
                status = STATUS_OK;
            }
        } else {
            record.setLogin("");
            status = STATUS_OK;
        }

        return status;
    }

    /**
     * An internal method used to look at the password field.  The password field is required.  An
     * error is issued if the password is blank or too long.
     *
     * @param password String containing the password
     * @param record   Record being updated.
     * @return Integer with the results, STATUS_OK, STATUS_WARNING or STATUS_ERROR.
     */
    private int importPassword(String password, PasswordRecord record) {
        int status;

        if (password != null && password.length() != 0) {

            // Ensure password is not too long
            if (password.length() > 50) {
                // A password over 50 characters is never truncated; the line fails instead.
                this.console.appendIndentedLevelLine(CsvImporterStrings.getString("PASSWORD_TOO_LONG_CONSOLE_MSG"), STATUS_ERROR);
                status = STATUS_ERROR;
            } else {
                record.setPassword(password);
                status = STATUS_OK;
            }
        } else {
            // Besides the name, the password is the only column whose absence rejects the line.
            this.console.appendIndentedLevelLine(CsvImporterStrings.getString("PASSWORD_BLANK_CONSOLE_MSG"), STATUS_ERROR);
            status = STATUS_ERROR;
        }

        return status;
    }

    /**
     * An internal method used to look at the account number field.  The account number field is optional.  If it
     * is too long, then it is truncated.
     *
     * @param accountNumber String containing the account number.
     * @param record        Record being updated.
     * @return Integer with the results, STATUS_OK, STATUS_WARNING or STATUS_ERROR.
     */
    private int importAccountNumber(String accountNumber, PasswordRecord record) {
        int status;

        if (accountNumber != null && accountNumber.length() != 0) {

            // Ensure account number is not too long
            if (accountNumber.length() > 30) {
                // Account numbers over 30 characters are cut to 30 with a warning.
                this.console.appendIndentedLevelLine(CsvImporterStrings.getString("ACCOUNT_NUMBER_TRUNCATED_CONSOLE_MSG"), STATUS_WARNING);
                record.setAccountNumber(accountNumber.substring(0, 30));
                status = STATUS_WARNING;
            } else {
                record.setAccountNumber(accountNumber);
                status = STATUS_OK;
            }
        } else {
            record.setAccountNumber("");
            status = STATUS_OK;
        }

        return status;
    }

    /**
     * An internal method used to look at the URL field.  The URL field is optional.  If it
     * is set, then this field requires a URL otherwise it will be stored as a blank string.
     *
     * @param url    String containing the URL.
     * @param record Record being updated.
     * @return Integer with the results, STATUS_OK, STATUS_WARNING or STATUS_ERROR.  A warning
     * is stored if the URL was malformed or too long.
     */
    private int importUrl(String url, PasswordRecord record) {
        int status;

        if (url != null && url.length() != 0) {

            // Prepend http:// if no scheme is given
            String convertedUrl;
            if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                convertedUrl = "http://" + url;
            } else {
                convertedUrl = url;
            }

            logger.debug("Converted URI text: {}", convertedUrl);

            // An unparseable or over-long URL is stored as "" with a warning, and the record is
            // still imported. The 320 limit applies after the prefix is added.
            if (!isValidUri(convertedUrl)) {
                this.console.appendIndentedLevelLine(CsvImporterStrings.getString("URL_INVALID_CONSOLE_MSG"), STATUS_WARNING);
                record.setUrl("");
                status = STATUS_WARNING;
            } else if (convertedUrl.length() > 320) {
                this.console.appendIndentedLevelLine(CsvImporterStrings.getString("URL_TOO_LONG_CONSOLE_MSG"), STATUS_WARNING);
                record.setUrl("");
                status = STATUS_WARNING;
            } else {
                record.setUrl(convertedUrl);
                status = STATUS_OK;
            }
        } else {
            record.setUrl("");
            status = STATUS_OK;
        }

        return status;
    }

    /**
     * An internal method used to look at the email field.  The email field is optional.  If it
     * is set, then this field requires an email address otherwise it will be stored as a blank string.
     *
     * @param email  String containing the email account.
     * @param record Record being updated.
     * @return Integer with the results, STATUS_OK, STATUS_WARNING or STATUS_ERROR.  A warning
     * is stored if the email was malformed or too long.
     */
    private int importEmail(String email, PasswordRecord record) {
        int status;

        if (email != null && email.length() != 0) {

            // Test if the email address is valid
            if (!isValidEmail(email)) {
                // Format is checked before length. A failing address is stored as "" with a
                // warning, and the record still imports.
                this.console.appendIndentedLevelLine(CsvImporterStrings.getString("EMAIL_INVALID_CONSOLE_MSG"), STATUS_WARNING);
                record.setEmail("");
                status = STATUS_WARNING;
            } else if (email.length() > 320) {
                this.console.appendIndentedLevelLine(CsvImporterStrings.getString("EMAIL_TOO_LONG_CONSOLE_MSG"), STATUS_WARNING);
                record.setEmail("");
                status = STATUS_WARNING;
            } else {
                record.setEmail(email);
                status = STATUS_OK;
            }
        } else {
            record.setEmail("");
            status = STATUS_OK;
        }

        return status;
    }

    /**
     * An internal method used to look at the notes field.  The notes field is optional.  If it
     * is set, then also make sure that it is not too long.  If it's more than 250 characters,
     * then the text is truncated.
     *
     * @param notes  String containing the Notes account.
     * @param record Record being updated.
     * @return Integer with the results, STATUS_OK, STATUS_WARNING or STATUS_ERROR.  A warning
     * is stored if the Notes was too long (and truncated).
     */
    private int importNotes(String notes, PasswordRecord record) {
        int status;

        if (notes != null && notes.length() != 0) {

            // Test if the notes is too long
            if (notes.length() > 250) {
                // Notes over 250 characters are cut to 250 with a warning.
                this.console.appendIndentedLevelLine(CsvImporterStrings.getString("NOTES_TRUNCATED_CONSOLE_MSG"), STATUS_WARNING);
                record.setNotes(notes.substring(0, 250));
                status = STATUS_WARNING;
            } else {
                record.setNotes(notes);
                status = STATUS_OK;
            }
        } else {
            record.setNotes("");
            status = STATUS_OK;
        }

        return status;
    }
    
    /**
     * An internal method used to look at the Security Question field.  The Security Question field is optional.  If it
     * is set, then also make sure that the Security Question Answer is also not blank.  If the answer is blank, then
     * the question is cleared.
     *
     * @param securityQuestion       String containing the Security Question.
     * @param securityQuestionAnswer String containing the Security Question Answer.
     * @param record Record being updated.
     * @return Integer with the results, STATUS_OK, STATUS_WARNING or STATUS_ERROR.  A warning
     * is stored if the Security Question was too long (and truncated) or the answer is missing.
     */
    private int importSecurityQuestion(String securityQuestion, String securityQuestionAnswer, PasswordRecord record) {
        int status;

        if (securityQuestion != null && securityQuestion.length() != 0) {

            // Test if the question is too long
            if (securityQuestion.length() > 150) {
                // Questions over 150 characters are cut to 150 with a warning.
                this.console.appendIndentedLevelLine(CsvImporterStrings.getString("SEC_QUESTION_TRUNCATED_CONSOLE_MSG"), STATUS_WARNING);
                record.setSecurityQuestion(securityQuestion.substring(0, 150));
                status = STATUS_WARNING;
            } else {
                record.setSecurityQuestion(securityQuestion);
                status = STATUS_OK;
            }
        } else {
            record.setSecurityQuestion("");
            status = STATUS_OK;
        }
        
        // If we still have a Security Question, then we must ensure the answer is not blank
        if (record.getSecurityQuestion().length() > 0) {
            // The check reads the question as stored on the record. A question with a blank answer
            // column is cleared and the line gets a warning.
            if (securityQuestionAnswer == null || securityQuestionAnswer.length() == 0) {
                this.console.appendIndentedLevelLine(CsvImporterStrings.getString("ANSWER_MISSING_CONSOLE_MSG"), STATUS_WARNING);
                record.setSecurityQuestion("");
                status = STATUS_WARNING;
            }
        }

        return status;
    }
    
    /**
     * An internal method used to look at the Security Question Answer field.  The answer field is optional.  If it
     * is too long, then it is truncated.
     *
     * @param securityQuestionAnswer String containing the Security Question Answer.
     * @param record Record being updated.
     * @return Integer with the results, STATUS_OK, STATUS_WARNING or STATUS_ERROR.  A warning
     * is stored if the answer was too long (and truncated).
     */
    private int importSecurityAnswer(String securityQuestionAnswer, PasswordRecord record) {
        int status;

        if (securityQuestionAnswer != null && securityQuestionAnswer.length() != 0) {

            // Test if the answer is too long
            if (securityQuestionAnswer.length() > 50) {
                // Answers over 50 characters are cut to 50 with a warning.
                this.console.appendIndentedLevelLine(CsvImporterStrings.getString("ANSWER_TRUNCATED_CONSOLE_MSG"), STATUS_WARNING);
                record.setSecurityQuestionAnswer(securityQuestionAnswer.substring(0, 50));
                status = STATUS_WARNING;
            } else {
                record.setSecurityQuestionAnswer(securityQuestionAnswer);
                status = STATUS_OK;
            }
        } else {
            record.setSecurityQuestionAnswer("");
            status = STATUS_OK;
        }

        return status;
    }

    /**
     * An internal method used to look at the expiry date field.  The expiry date is optional.  If it
     * is set, then set the expiry date to what is specified, or if it's blank or 'No Expiry' then set it
     * to null.
     *
     * @param expiryDate String containing the expiry date in the format yyyy-MM-dd
     * @param record     Record being updated.
     * @return Integer with the results STATUS_OK, STATUS_WARNING or STATUS_ERROR.  A warning
     * is stored if the expiry date was malformed and could not be registered.
     */
    private int importExpiryDate(String expiryDate, PasswordRecord record) {
        int status;

        // "No Expiry" in any letter case is treated like a blank column: no expiry and no warning.
        if (expiryDate != null && expiryDate.length() != 0 && !expiryDate.equalsIgnoreCase("No Expiry")) {

            try {
                // SimpleDateFormat is lenient by default, and parse ignores text after the date.
                // So "2021-13-01" yields 2022-01-01 and "2021-01-05x" yields 2021-01-05; only text
                // that does not start with a date produces a warning. The result is midnight in
                // the default time zone.
                SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date convertedDate = myFormat.parse(expiryDate);
                record.setExpiry(convertedDate);
                status = STATUS_OK;
            } catch (ParseException pe) {
                logger.warn("Expiry Date field, is not formatted correctly", pe);

                this.console.appendIndentedLevelLine(CsvImporterStrings.getString("EXPIRY_INVALID_CONSOLE_MSG"), STATUS_WARNING);
                // A bad date only clears the expiry; the record is still imported.
                record.setExpiry(null);
                status = STATUS_WARNING;
            }
        } else {
            // The else case is a null expiry date since the expiry one was not provided
            record.setExpiry(null);
            status = STATUS_OK;
        }

        return status;
    }

    /**
     * An internal method used to see if the supplied category exists.
     *
     * @param categoryName String containing the category name
     * @return boolean representing if the category exists (true) or false
     */
    private boolean categoryExists(String categoryName) {
        boolean categoryExists = false;

        if (categoryName != null && categoryName.length() != 0) {

            try {
                // A lookup failure is logged and reported as not existing, so importCategory then
                // tries to create the category.
                Category matchingCategory = this.repository.getCategory(categoryName);
                if (matchingCategory != null) {
                    categoryExists = true;
                }
            } catch (PwMinderException e) {
                logger.error("Error searching for matching category.", e);
            }
        }

        return categoryExists;
    }

    /**
     * A method to check to see if a string passed in is a valid URI.
     *
     * @param url Test string that will be placed in a URI String
     * @return boolean representing the validity of the URI passed in
     */
    private static boolean isValidUri(String url) {
        boolean validStatus;

        // Try to create a URI from the URL string passed in to test if it is of valid format.
        try {
            // Only URI syntax is checked, and the URI object is discarded. For example, a space in
            // the text makes it invalid.
            new URI(url);

            validStatus = true;
        } catch (URISyntaxException e) {
            validStatus = false;
            logger.warn("Invalid URI - {}", url, e);
        }

        return validStatus;
    }

    /**
     * Method used to validate an email address.
     *
     * @param emailAddress A string containing an email address.
     * @return Boolean representing if the email address is in the correct format.  The domain suffix checks for
     * a character size of at least 2.
     */
    private static boolean isValidEmail(String emailAddress) {

        String EMAIL_PATTERN = "[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}";

        Pattern pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(emailAddress);

        boolean validStatus = matcher.matches();

        if (!validStatus) {
            logger.warn("Email format is not valid");
        }

        return validStatus;
    }
}
