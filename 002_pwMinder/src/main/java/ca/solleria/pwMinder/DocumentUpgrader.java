package ca.solleria.pwMinder;

import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.transform.XSLTransformException;
import org.jdom2.transform.XSLTransformer;

/**
 * This class provides a document upgrade utility.  The document to be upgraded can be a version 1.0, 2.0 or 
 * 2.5.  If this is updated from 1.0, it will be upgraded through 2.0 to 2.6 (or whatever the 
 * latest version is). If this is upgraded from 2.0, it will be upgraded to 2.6.
 */
public class DocumentUpgrader {

	private static Logger logger = LogManager.getLogger(DocumentUpgrader.class);
	
	private static String VERSION_1_0 = "1.0";
	private static String VERSION_2_0 = "2.0";
	private static String VERSION_2_5 = "2.5";
	private static String VERSION_2_6 = "2.6";
	
	private static String TARGET_VERSION = DocumentUpgrader.VERSION_2_6;
	

	private static String XSL_1_0_TO_2_0_PATH = "/xsl/1.0_2.0.xslt";
	
	private boolean upgraded = false;	// Just a flag to keep track of whether this ever has been upgraded.

	/**
	 * Examine the version displayed in the passed-in document.  If the version is less than 2.0
	 * then transform to 2.0 from the previous version.
	 * If the version of the document is less than the target version, then update that version to 
	 * the target version.
	 * 
	 * @param currentDocument the JDOM XML Document
	 * 
	 * @return the upgraded Document, or null if the found version is not one that can be upgraded.
	 * 
	 * @throws PwMinderException
	 */
	public final Document upgrade(Document currentDocument) throws PwMinderException {
		// Stays null for any version not matched below, including 2.6 itself, and that null is
		// what the caller gets back.
		Document upgradedDocument = null;
		
		// check the version of the document.
		Element rootElement = currentDocument.getRootElement();
		String foundVersion = rootElement.getAttributeValue("version");
		
		logger.debug("found version: " + foundVersion);
		
		// Each branch moves one step and then recurses, so a 1.0 document goes 1.0 to 2.0 to 2.5
		// to 2.6 in nested calls. The 2.5 branch ends the chain.
		if (foundVersion.equalsIgnoreCase(VERSION_1_0)) {
			logger.info("Upgrading from 1.0 to 2.0.");
			upgradedDocument = transformWithXsl(currentDocument, XSL_1_0_TO_2_0_PATH);
			// call this again to recursively upgrade until it is the current version.
			upgradedDocument = upgrade(upgradedDocument);
		} else if (foundVersion.equalsIgnoreCase(DocumentUpgrader.VERSION_2_0)) {
			logger.info("Upgrading from 2.0 to 2.5.");
			// Both stamp methods change the passed document in place and return the same object;
			// only the XSL step builds a new document.
			upgradedDocument = stampVersion25(currentDocument);
			upgradedDocument = upgrade(upgradedDocument);
		} else if (foundVersion.equalsIgnoreCase(VERSION_2_5)) {
			logger.info("Upgrading from 2.5 to 2.6.");
			upgradedDocument = stampVersion26(currentDocument);
		}

		upgraded = true;
		return upgradedDocument;
	}
	
	/**
	 * Use an XSL transformation to update the XML document.  This method wraps the call to the XSLTransformer and
	 * does some error checking and IO closing.  
	 * 
	 * @param currentDocument the JDOM XML Document representation of the 1.0 version of the document.
	 * @param xslFileName the name of the xsl to use for the transformation. 
	 * 
	 * @return a Document object created using the supplied XSL file.
	 * 
	 * @throws PwMinderException
	 */
	private Document transformWithXsl(Document currentDocument, String xslFileName) throws PwMinderException {
		// The documents are not written to the log, since they hold the decrypted repository; the
		// transform itself works on the Document objects.
		logger.debug("Original Repository read for upgrade.");
		
		InputStream is = null;
		try {
			is = this.getClass().getResourceAsStream(xslFileName);
			// Use XSLT to transform it
			XSLTransformer transformer = new XSLTransformer(is);
			
			// Transform the document and store it in the upgradedDocument
			Document upgradedDocument = transformer.transform(currentDocument);
			logger.debug("Upgraded Document, using {}.", xslFileName);
			
			return upgradedDocument;
		} catch (XSLTransformException xte) {
			logger.error("Error reading xsl file, or transforming the document.", xte);
			throw new PwMinderException("Error reading xsl file, or transforming the document.", xte);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}
		
	/**
	 * Sets modified to the upgrade time. For documents that start at 1.0 or 2.0, stampVersion26
	 * then reads this time as the repository's modified value and gives it to custom categories
	 * and all records.
	 */
	private static Document stampVersion25(Document currentDocument) {
		Date modifiedDate = new Date();
		
		Document upgradedDocument = currentDocument;
		
		// now stamp it with the modified date and the version.
		Element repositoryElement = upgradedDocument.getRootElement();
		// Milliseconds since the epoch as a decimal string, the same form stampVersion26 writes.
		repositoryElement.setAttribute("modified", Long.toString(modifiedDate.getTime()));
		repositoryElement.setAttribute("version", DocumentUpgrader.VERSION_2_5);
		
		return upgradedDocument;
	}

	private static Document stampVersion26(Document currentDocument) {
		Document upgradedDocument = currentDocument;
		
		// Get the created and modified attributes of the repository for defaults
		String createdTimestampString = currentDocument.getRootElement().getAttributeValue("created");
		// This fallback applies only to documents that arrive at 2.5 without a created attribute.
		if (createdTimestampString == null) { 
			// No created timestamp on the repository. Stamp this with now.
			createdTimestampString = Long.toString(System.currentTimeMillis());
		}
		String modifiedTimestampString = currentDocument.getRootElement().getAttributeValue("modified");
		if (modifiedTimestampString == null) {
			modifiedTimestampString = Long.toString(System.currentTimeMillis());
		}
		
		// now stamp it with the version.
		upgradedDocument.getRootElement().setAttribute("version", DocumentUpgrader.VERSION_2_6);
		
		// Now we need to add creation timestamps to all CATEGORY and RECORD elements.
		// Get the CATEGORIES first
		List<Element> categoryList = upgradedDocument.getRootElement().getChild("CATEGORIES").getChildren("CATEGORY");
		Iterator<Element> categoryListItr = categoryList.iterator();
		Element categoryElement;
		while (categoryListItr.hasNext()) {
			categoryElement = categoryListItr.next();
			logger.debug("Updating Category: {}", categoryElement.getChildText("NAME"));
			// CUSTOM is trimmed and compared ignoring case, so "n" counts as predefined too; any
			// other value counts as custom.
			if (categoryElement.getChildTextTrim("CUSTOM").equalsIgnoreCase("N")) {
				// Predefined category: use the repository's created timestamp.
				categoryElement.setAttribute("created", createdTimestampString);
				categoryElement.setAttribute("modified", createdTimestampString);
			} else {
				// Custom category: creation time is unknown, so use the repository's modified timestamp.
				categoryElement.setAttribute("created", modifiedTimestampString);
				categoryElement.setAttribute("modified", modifiedTimestampString);
			}
		}
		
		// Now do the RECORDS
		List<Element> recordList = upgradedDocument.getRootElement().getChild("RECORDS").getChildren("RECORD");
		Iterator<Element> recordListItr = recordList.iterator();
		Element recordElement;
		while (recordListItr.hasNext()) {
			recordElement = recordListItr.next();
			logger.debug("Updating Record: {}", recordElement.getChildText("NAME"));
			// Records have no known creation time, so each one gets the repository's modified time
			// for both attributes.
			recordElement.setAttribute("created", modifiedTimestampString);
			recordElement.setAttribute("modified", modifiedTimestampString);
		}
			
		return upgradedDocument;
	}
	
	/**
	 * Compare foundVersion to TARGET_VERSION, both converted to integers.
	 * 
	 * @param foundVersion the version string
	 * @return true if foundVersion is older than TARGET_VERSION
	 * @throws PwMinderException if there is a error converting one of the strings to an integer.
	 */
	public static boolean isOlderThanTarget(String foundVersion) throws PwMinderException {
		// Drops the dots and compares the digits as integers. For example, "2.5" becomes 25 and is
		// less than 26, so the result is true. "2.6" becomes 26, which gives false. "2.10" becomes
		// 210, which also gives false.
		boolean result = false;
		
		// Anything besides digits and dots, such as "2.6b", fails to parse and raises
		// PwMinderException.
		String foundVer = foundVersion.replaceAll("\\.", "");
		logger.debug("foundVer: {}", foundVer);
		// Possible for this to throw a NumberFormatException
		int foundVerNumber;
		try {
			foundVerNumber = Integer.parseInt(foundVer);
		} catch (NumberFormatException nfe) {
			logger.error("Error parsing '{}' to an int.", foundVer, nfe);
			throw new PwMinderException("Error parsing '" + foundVer + "' to an int.", nfe);
		}
		
		// TARGET_VERSION is parsed on every call, so a non-numeric target would make every call
		// throw.
		String targetVer = TARGET_VERSION.replaceAll("\\.", "");
		logger.debug("targetVer: {}", targetVer);
		int targetVerNumber;
		try {
			targetVerNumber = Integer.parseInt(targetVer);
		} catch (NumberFormatException nfe) { 
			logger.error("Error parsing '{}' to an int.", targetVer, nfe); 
			throw new PwMinderException("Error parsing '" + targetVer + "' to an int.", nfe);
		}
		
		if (foundVerNumber < targetVerNumber) {
			result = true;
		}
		
		return result;
	}
}
