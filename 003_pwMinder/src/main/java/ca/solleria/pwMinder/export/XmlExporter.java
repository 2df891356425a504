package ca.solleria.pwMinder.export;

import ca.solleria.pwMinder.AppException;
import ca.solleria.pwMinder.AppInfo;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.model.Category;
import ca.solleria.pwMinder.model.CategoryComparators;
import ca.solleria.pwMinder.model.PasswordRecord;
import ca.solleria.pwMinder.model.RecordComparators;
import ca.solleria.pwMinder.model.Repository;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Creates an XML document tree from the repository, for output as an xml file, or for later transformation
 * using XSL stylesheets.
 */
public class XmlExporter {
	private static final Logger logger = LogManager.getLogger(XmlExporter.class);

    private File outputFile = null;
    /**
     * Null until buildDocument() runs. write() relies on it having been built.
     */
    private Document document = null;
    private Repository repository = null;
    private boolean grouped = false;
    private boolean showPasswords = false;

    /**
     * Constructor
     * 
     * @param repository the repository of password records to create the output from.
     * @param outputFile the location to write the output to.
     * @param grouped specifies if the output should be grouped by category.
     * @param showPasswords specifies if the passwords should be displayed, or replaced with '****'.
     */
    public XmlExporter(Repository repository, File outputFile, boolean grouped, boolean showPasswords) {
        this.repository = repository;
        this.outputFile = outputFile;
        this.grouped = grouped;
        this.showPasswords = showPasswords;
    }

    /**
     * This first builds the xml document tree using JDOM2, based on the repository specified in the
     * constructor, using the configuration parameters also specified in the constructor.
     *
     * @return the built document.
     * @throws AppException if there were any problems validating the repository structure.
     * @throws java.text.ParseException if any of the record dates are not in the correct format.
     */
    public final Document buildDocument() throws AppException, ParseException {
		Element root = new Element("REPOSITORY");
		root.setAttribute("version", "2.6");
        root.setAttribute("pwmVersion", AppInfo.getInstance().getExternalVersion());
		root.setAttribute("name", repository.getName());
		root.setAttribute("description", repository.getDescription());
		root.setAttribute("filename", repository.getFileName());
		root.setAttribute("created", formatDate(repository.getCreated()));
		if (repository.getModified() != null) {
			root.setAttribute("modified", formatDate(repository.getModified()));
		} else {
			// "N/A" keeps the modified attribute always present, matching the text export.
			root.setAttribute("modified", "N/A");
		}
        root.setAttribute("exported", formatDate(new Date()));

		document = new Document(root);
		if (grouped) {
			addGroupedRecords();
		} else {
			addUngroupedRecords();
		}
        return document;
	}

	/**
	 * buildDocument() must be called first, because this writes whatever document holds. The stream
	 * is also closed when output fails.
	 */
	public final void write() throws IOException {
        // Write this document out to a file.
        XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
        try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputFile))) {
            out.output(document, bufferedOutputStream);
            bufferedOutputStream.flush();
        } catch (IOException ioe) {
            throw ioe;
        } finally {
            logger.debug("Closed output stream.");
        }
    }

	/**
	 * Adds all of the records as child nodes of a RECORDS element, sorted by record name.
     *
     * @throws AppException if there were any problems validating the repository structure.
     * @throws java.text.ParseException if any of the record dates are not in the correct format.
	 */
	private void addUngroupedRecords() throws AppException, ParseException {
		// Flat layout: each RECORD carries its own CATEGORY_NAME and CATEGORY_DESCRIPTION, because
		// there is no enclosing category element.
		Element records = new Element("RECORDS");
		// Build a list of records, sorted by name.
		List<PasswordRecord> recordList = repository.getSortedRecords(RecordComparators.byNameAscending);
		for (PasswordRecord record : recordList) {
            Element eRecord = new Element("RECORD");

            Element cElement = new Element("CATEGORY_NAME");
            cElement.setText(record.getCategoryName());
            eRecord.addContent(cElement);

            cElement = new Element("CATEGORY_DESCRIPTION");
            // The result of findCategory is dereferenced, so every record's category name must
            // resolve to an existing category.
            cElement.setText(repository.findCategory(record.getCategoryName()).getDescription());
            eRecord.addContent(cElement);

			Element name = new Element("NAME");
			name.setText(record.getName());
			eRecord.addContent(name);

			Element description = new Element("DESCRIPTION");
			// Only description, notes and the security question pass through escapeNewlines. All
			// other fields are set as stored.
			description.setText(AppUtils.escapeNewlines(record.getDescription()));
			eRecord.addContent(description);

			Element login = new Element("LOGIN");
			login.setText(record.getLogin());
			eRecord.addContent(login);

			Element password = new Element("PASSWORD");
			if (showPasswords) {
				password.setText(record.getPassword());
			} else {
				// A fixed run of ten asterisks, so the mask never reveals the password's length.
				password.setText("**********");
			}
			eRecord.addContent(password);

			Element account = new Element("ACCOUNT_NUMBER");
			account.setText(record.getAccountNumber());
			eRecord.addContent(account);

			Element url = new Element("URL");
			url.setText(record.getUrl());
			eRecord.addContent(url);

			Element email = new Element("EMAIL");
			email.setText(record.getEmail());
			eRecord.addContent(email);

			Element notes = new Element("NOTES");
			notes.setText(AppUtils.escapeNewlines(record.getNotes()));
			eRecord.addContent(notes);

			Element question = new Element("SECURITY_QUESTION");
			question.setText(AppUtils.escapeNewlines(record.getSecurityQuestion()));
			eRecord.addContent(question);

			Element answer = new Element("SECURITY_QUESTION_ANSWER");
			answer.setText(record.getSecurityAnswer());
			eRecord.addContent(answer);

			Element expiry = new Element("EXPIRY");
			expiry.setText(record.getExpiryText());
			// The expired attribute is always present as "true" or "false", so a stylesheet can
			// test its value without first checking that it exists.
			if (record.isExpired()) {
				expiry.setAttribute("expired", "true");
			} else {
				expiry.setAttribute("expired", "false");
			}
			eRecord.addContent(expiry);
			records.addContent(eRecord);
		}
		document.getRootElement().addContent(records);
	}

	/**
	 * Adds all of the categories as child nodes of a CATEGORIES element.
	 * Each category is then populated with all of it's records, sorted by name.
	 *
     * @throws AppException if there were any problems validating the repository structure.
     * @throws java.text.ParseException if any of the record dates are not in the correct format.
	 */
	private void addGroupedRecords() throws AppException, ParseException {
		// Produces CATEGORIES > CATEGORY > NAME, DESCRIPTION, RECORDS > RECORD. Categories are
		// sorted by name and records within each by name.
		Element categories = new Element("CATEGORIES");
		// Get a list of categories, sorted by name.
		List<Category> categoryList = repository.getCategories(false);
		Collections.sort(categoryList, CategoryComparators.ASCENDING_BY_NAME);
		for (Category category : categoryList) {
			Element categoryElement = new Element("CATEGORY");

			Element name = new Element("NAME");
			name.setText(category.getName());
			categoryElement.addContent(name);

			Element description = new Element("DESCRIPTION");
			description.setText(category.getDescription());
			categoryElement.addContent(description);

			Element records = new Element("RECORDS");
			// A category with no records still gets an empty RECORDS element.
			categoryElement.addContent(records);
			addCategoryRecords(category, records);

			categories.addContent(categoryElement);
		}
		document.getRootElement().addContent(categories);
	}

	/**
	 * These RECORD elements have no category children, unlike the flat layout, because the
	 * enclosing CATEGORY supplies them. All other children appear in the same order.
	 */
	private void addCategoryRecords(Category category, Element records) throws AppException, ParseException {
		// Get a list of all the records, and sort them by name.
		List<PasswordRecord> recordList = repository.findRecordsByCategory(category.getName());
		Collections.sort(recordList, RecordComparators.byNameAscending);
		for (PasswordRecord record : recordList) {
			Element eRecord = new Element("RECORD");

			Element name = new Element("NAME");
			name.setText(record.getName());
			eRecord.addContent(name);

			Element description = new Element("DESCRIPTION");
			description.setText(AppUtils.escapeNewlines(record.getDescription()));
			eRecord.addContent(description);

			Element login = new Element("LOGIN");
			login.setText(record.getLogin());
			eRecord.addContent(login);

			Element password = new Element("PASSWORD");
			if (showPasswords) {
				password.setText(record.getPassword());
			} else {
				password.setText("**********");
			}
			eRecord.addContent(password);

			Element account = new Element("ACCOUNT_NUMBER");
			account.setText(record.getAccountNumber());
			eRecord.addContent(account);

			Element url = new Element("URL");
			url.setText(record.getUrl());
			eRecord.addContent(url);

			Element email = new Element("EMAIL");
			email.setText(record.getEmail());
			eRecord.addContent(email);

			Element notes = new Element("NOTES");
			notes.setText(AppUtils.escapeNewlines(record.getNotes()));
			eRecord.addContent(notes);

			Element question = new Element("SECURITY_QUESTION");
			question.setText(AppUtils.escapeNewlines(record.getSecurityQuestion()));
			eRecord.addContent(question);

			Element answer = new Element("SECURITY_QUESTION_ANSWER");
			answer.setText(record.getSecurityAnswer());
			eRecord.addContent(answer);

			Element expiry = new Element("EXPIRY");
			expiry.setText(record.getExpiryText());
			if (record.isExpired()) {
				expiry.setAttribute("expired", "true");
			} else {
				expiry.setAttribute("expired", "false");
			}
			eRecord.addContent(expiry);

			records.addContent(eRecord);
		}
	}

	/**
	 * Same pattern as the text export, so both formats show dates identically. A fresh instance
	 * per call avoids sharing a SimpleDateFormat, which is not thread-safe.
	 */
	private static String formatDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss z");
		return format.format(date);
	}
}
