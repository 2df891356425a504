package ca.solleria.pwMinder;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jdom2.transform.XSLTransformException;
import org.jdom2.transform.XSLTransformer;

/**
 * Performs all upgrades on documents of an older version.
 * 
 */
public class RepositoryUpgrader {
	private static Logger LOG = LogManager.getLogger(RepositoryUpgrader.class);
	private static String VERSION_1_0 = "1.0";
	private static String VERSION_2_0 = "2.0";
	private static String VERSION_2_5 = "2.5";
	private static String VERSION_2_6 = "2.6";
	
	private static String CURRENT_VERSION = VERSION_2_6;
	
	private static String XSL_1_0_TO_2_0 = "/xsl/1.0_2.0.xslt";

	private boolean upgradeInProgress;
	
	/**
	 * Determines if the document is an older version. If so, performs the necessary upgrades. For any other
	 * version, null is returned.
	 * @param currentDocument
	 * @return Document after going through all the necessary upgrades up to the current version.
	 * @throws PwMinderException
	 */
	public Document upgrade(Document currentDocument) throws PwMinderException {
		Document upgradedDocument = null;
		// The root element must carry a version attribute. Matching ignores case. A document
		// already at 2.6, or at any version not listed, leaves upgradedDocument null.
		String foundVersion = currentDocument.getRootElement().getAttributeValue("version");
		LOG.debug("found version: " + foundVersion);
		// Each step raises the version one stage and recurses, so a 1.0 document takes three
		// calls: 1.0 to 2.0, then 2.0 to 2.5, then 2.5 to 2.6. Only the 2.5 branch ends the chain
		// without recursing.
		if (foundVersion.equalsIgnoreCase(VERSION_1_0)) {
			LOG.info("Upgrading from 1.0 to 2.0.");
			Document ver20Doc = applyXslt(currentDocument, XSL_1_0_TO_2_0);
			upgradedDocument = upgrade(ver20Doc);
		} else if (foundVersion.equalsIgnoreCase(VERSION_2_0)) {
			LOG.info("Upgrading from 2.0 to 2.5.");
			// markVersion25 writes the modified timestamp that upgradeTo26 then copies onto custom
			// categories and records, so this step must run before it.
			Document ver25Document = markVersion25(currentDocument);
			upgradedDocument = upgrade(ver25Document);
		} else if (foundVersion.equalsIgnoreCase(VERSION_2_5)) {
			LOG.info("Upgrading from 2.5 to 2.6.");
			Document ver26Document = upgradeTo26(currentDocument);
			upgradedDocument = ver26Document;
		}
		return upgradedDocument;
	}
	
	/**
	 * Performs an xslt transformation on the given document.
	 * @param currentDocument Document to be transformed.
	 * @param xslFileName Name/location of the xsl file to use in the transformation, eg '/xsl/1.0_2.0.xslt'
	 * @return Transformed document.
	 * @throws PwMinderException
	 */
	private Document applyXslt(Document currentDocument, String xslFileName) throws PwMinderException {
		// The document is pretty-printed before and after the transform; the copies are not logged,
		// since they hold the decrypted repository. A failure to write either copy aborts the
		// upgrade with PwMinderException, the same as a failed transform.
		InputStream is = null;
		Document upgradedDocument = null;
		StringWriter currentDocWriter = new StringWriter();
		StringWriter upgradedDocWriter = new StringWriter();
		//for outputting to log file.
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		try {
			outputter.output(currentDocument, currentDocWriter);
			LOG.debug("Original Repository read for upgrade.");
		} catch (IOException ioe) {
			LOG.error("Error writing original document", ioe);
			throw new PwMinderException("Error writing original document", ioe);
		} 
		try {
			is = this.getClass().getResourceAsStream(XSL_1_0_TO_2_0);
			XSLTransformer transformer = new XSLTransformer(is);
			upgradedDocument = transformer.transform(currentDocument);
		} catch (XSLTransformException xte) {
			LOG.error("Error reading xsl file, or transforming the document.", xte);
			throw new PwMinderException("Error reading xsl file, or transforming the document.", xte);
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(currentDocWriter);
		}
		try {
			outputter.output(upgradedDocument, upgradedDocWriter);
			LOG.debug("Upgraded Document, using {}.", xslFileName);
		} catch (IOException ioe) {
			LOG.error("Error writing upgraded document.", ioe);
			throw new PwMinderException("Error writing upgraded document.", ioe);
		}
		return upgradedDocument;
	}
	
	/**
	 * Changes the given document in place and returns the same instance. The modified attribute
	 * becomes the current time in epoch milliseconds.
	 */
	private static Document markVersion25(Document currentDocument){
		Date modifiedDate = new Date();
		Document upgradedDocument = currentDocument;
		Element repositoryElement = currentDocument.getRootElement();
		repositoryElement.setAttribute("modified", Long.toString(modifiedDate.getTime()));
		repositoryElement.setAttribute("version", VERSION_2_5);
		
		return upgradedDocument;
	}
	
	/**
	 * Changes the document in place. The root must have CATEGORIES and RECORDS children, and every
	 * CATEGORY needs a CUSTOM child. A missing created or modified root attribute falls back to
	 * the current time, and each fallback reads the clock separately.
	 */
	private static Document upgradeTo26(Document currentDocument) {
		Document upgradedDocument = currentDocument;
		
		String createdTimestampString = currentDocument.getRootElement().getAttributeValue("created");
		if (createdTimestampString == null){
			createdTimestampString = Long.toString(System.currentTimeMillis());
		}
		String modifiedTimestampString = currentDocument.getRootElement().getAttributeValue("modified");
		if (modifiedTimestampString == null){
			modifiedTimestampString = Long.toString(System.currentTimeMillis());
		}
		
		//Update the root element
		Element repositoryElement = upgradedDocument.getRootElement();
		repositoryElement.setAttribute("version", VERSION_2_6);
		
		//Update categories
		Element categoriesElement = upgradedDocument.getRootElement().getChild("CATEGORIES");
		List<Element> categoryElements = categoriesElement.getChildren("CATEGORY");
		Iterator<Element> categoryListItr = categoryElements.iterator();
		while (categoryListItr.hasNext()){
			Element categoryElement = categoryListItr.next();
			LOG.debug("Updating Category: {}", categoryElement.getChildText("NAME"));
			// Categories marked "N" take the repository's created time for both attributes. Any
			// other CUSTOM value is handled as custom.
			if (categoryElement.getChildTextTrim("CUSTOM").equalsIgnoreCase("N")){
				categoryElement.setAttribute("created", createdTimestampString);
				categoryElement.setAttribute("modified", createdTimestampString);
			} else {
				//custom categories get the repository's modified timestamp.
				categoryElement.setAttribute("created", modifiedTimestampString);
				categoryElement.setAttribute("modified", modifiedTimestampString);
			}
		}
		
		//Update the records
		Element recordsElement = upgradedDocument.getRootElement().getChild("RECORDS");
		List<Element> recordElements = recordsElement.getChildren("RECORD");
		Iterator<Element> recordListItr = recordElements.iterator();
		while (recordListItr.hasNext()){
			Element recordElement = recordListItr.next();
			LOG.debug("Updating Record: {}", recordElement.getChildText("NAME"));
			// Records get the repository's modified time for both created and modified.
			recordElement.setAttribute("created", modifiedTimestampString);
			recordElement.setAttribute("modified", modifiedTimestampString);
		}
		return upgradedDocument;
	}
	
	/**
	 * 
	 * @param foundVersion Probably from an existing file
	 * @return true if foundVersion is less than version 2.6.
	 * @throws PwMinderException
	 */
	public static boolean isBeforeVersion26(String foundVersion) throws PwMinderException{
		// Removing the dots turns a version into an integer. "2.5" gives 25 and "1.0" gives 10,
		// both below 26, so both return true. "2.6" gives 26 and returns false. A two-digit part
		// shifts the scale: "2.10" gives 210, which also returns false. A non-numeric value such
		// as "2.x" throws PwMinderException.
		String targetVersion = VERSION_2_6;
		String foundVer = foundVersion.replaceAll("\\.", "");
		LOG.debug("foundVer: {}", foundVer);
		int parseInt = 0;
		try {
			parseInt = Integer.parseInt(foundVer);
		} catch (NumberFormatException nfe) {
			LOG.error("Error parsing '{}' to an int.", foundVer, nfe);
			throw new PwMinderException("Error parsing '" + foundVer + "' to an int.", nfe);
		}
		
		String targetVer = targetVersion.replaceAll("\\.", "");
		LOG.debug("targetVer: {}", targetVer);
		int targetVerNumber = 0;
		try {
			targetVerNumber = Integer.parseInt(targetVer);
		} catch (NumberFormatException nfe) {
			LOG.error("Error parsing '{}' to an int.", targetVer, nfe);
			throw new PwMinderException("Error parsing '" + targetVer + "' to an int.", nfe);
		}
		
		if (parseInt < targetVerNumber) {
			return true;
		} else {
			return false;
		}
		
	}
}
