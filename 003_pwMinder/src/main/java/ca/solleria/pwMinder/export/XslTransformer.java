/*
 * Renders a JDOM2 document to a pretty-printed string, runs it through an XSLT stylesheet loaded
 * from the classpath and writes the result to a file. The constructor only stores its arguments,
 * and transform() does all the work. The stylesheet is picked from twelve resources by three
 * choices: grouped or ungrouped, expanded or compact, and the default locale's language (German,
 * French, or anything else). A missing stylesheet or a failed transformation ends in AppException,
 * while failing to open the output file throws the IOException as it is.
 */
package ca.solleria.pwMinder.export;

import ca.solleria.pwMinder.AppException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Locale;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Uses the bundled XSL stylesheets to transform the repository's JDOM2 tree, then writes the result
 * to the outputFile.
 */
public class XslTransformer {
	private static final Logger logger = LogManager.getLogger(XslTransformer.class);

	private File outputFile = null;
	private Document document = null;
	/**
	 * grouped picks the grouped* stylesheets over ungrouped*, and expanded picks the *Expanded
	 * variants over *Compact.
	 */
	private boolean grouped = false;
    private boolean expanded = false;

	/**
	 * The document is only serialized when transform() runs, so changes made to it before that
	 * call appear in the output.
	 */
	public XslTransformer(File outputFile, Document document, boolean grouped, boolean expanded) {
        this.outputFile = outputFile;
        this.document = document;
        this.grouped = grouped;
        this.expanded = expanded;
    }

	public final void transform() throws AppException, IOException {
		// Create a Transformer Factory.
		TransformerFactory factory = TransformerFactory.newInstance();
		// Create a transformer.
		Transformer transformer = null;

		// Create a Converter, and output the document to a string.
        XMLOutputter converter = new XMLOutputter(Format.getPrettyFormat());
        // Serialization runs before the stylesheet lookup, so it happens even when no stylesheet
        // is found and the call then fails.
        String documentString = converter.outputString(document);

		InputStream xslStream = null;

        Locale locale = Locale.getDefault();

        logger.debug("Current Locale: {}", locale);
        logger.debug("Locale ISO 639-2 language code: {}", locale.getISO3Language());
        logger.debug("German ISO 639-2 language code: {}", Locale.GERMAN.getISO3Language());

        // Comparing three-letter ISO 639-2 codes ignores the country, so de_AT gives "deu", the
        // same as Locale.GERMAN; English and every other language fall through to the unsuffixed
        // stylesheet.
        final boolean isGerman = locale.getISO3Language().equalsIgnoreCase(Locale.GERMAN.getISO3Language());
        final boolean isFrench = locale.getISO3Language().equalsIgnoreCase(Locale.FRENCH.getISO3Language());

        // Depending on what grouping/etc. is selected, get the appropriate stylesheet.
        if (grouped) {
            if (expanded) {
                if (isGerman) {
                    xslStream = getClass().getResourceAsStream("/xsl/export/groupedExpanded_de.xslt");
                } else if (isFrench) {
                    xslStream = getClass().getResourceAsStream("/xsl/export/groupedExpanded_fr.xslt");
                } else {
                    xslStream = getClass().getResourceAsStream("/xsl/export/groupedExpanded.xslt");
                }
            } else {
                if (isGerman) {
                    xslStream = getClass().getResourceAsStream("/xsl/export/groupedCompact_de.xslt");
                } else if (isFrench) {
                    xslStream = getClass().getResourceAsStream("/xsl/export/groupedCompact_fr.xslt");
                } else {
                    xslStream = getClass().getResourceAsStream("/xsl/export/groupedCompact.xslt");
                }
            }
        } else { // ! grouped
            if (expanded) {
                if (isGerman) {
                    xslStream = getClass().getResourceAsStream("/xsl/export/ungroupedExpanded_de.xslt");
                } else if (isFrench) {
                    xslStream = getClass().getResourceAsStream("/xsl/export/ungroupedExpanded_fr.xslt");
                } else {
                    xslStream = getClass().getResourceAsStream("/xsl/export/ungroupedExpanded.xslt");
                }
            } else { // ! expanded
                if (isGerman) {
                    xslStream = getClass().getResourceAsStream("/xsl/export/ungroupedCompact_de.xslt");
                } else if (isFrench) {
                    xslStream = getClass().getResourceAsStream("/xsl/export/ungroupedCompact_fr.xslt");
                } else {
                    xslStream = getClass().getResourceAsStream("/xsl/export/ungroupedCompact.xslt");
                }
            }
        }

		// getResourceAsStream returns null when the resource is absent, which leads to the else
		// branch below instead of a transformation.
		if (xslStream != null) {
            BufferedInputStream bufferedXslStream = new BufferedInputStream(xslStream);
            FileOutputStream fileOutputStream;
            try {
                // Creating the FileOutputStream creates or truncates the file, so a later
                // transformation failure can leave it empty or partial.
                fileOutputStream = new FileOutputStream(outputFile);
            } catch (IOException e) {
                // The finally block below is not yet in force, so the stylesheet stream has to be
                // closed here before the IOException propagates.
                IOUtils.closeQuietly(bufferedXslStream);
                throw e;
            }
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

			try {
				// Any failure from compiling the stylesheet, transforming or flushing is caught
				// below, logged and rewrapped as AppException, so callers never see these as
				// IOException.
				transformer = factory.newTransformer(new StreamSource(bufferedXslStream));
				// Transform the document, and save the result to the output file.
				transformer.transform(new StreamSource(new BufferedReader(new StringReader(documentString))),
                        new StreamResult(bufferedOutputStream));
				// The explicit flush sits inside the try, so write errors surface here; the quiet
				// close below would swallow them.
				bufferedOutputStream.flush();
			} catch (Exception e) {
				logger.error("Error reading xsl file, or transforming the document.", e);
				throw new AppException(e.getMessage(), e);
			} finally {
                // closeQuietly ignores exceptions, so closing both each wrapper and its underlying
                // stream is harmless even after the wrapper has already closed it.
                IOUtils.closeQuietly(bufferedXslStream);
                IOUtils.closeQuietly(xslStream);
                IOUtils.closeQuietly(bufferedOutputStream);
                IOUtils.closeQuietly(fileOutputStream);
                logger.debug("Closed streams.");
			}
		} else {
			// No output file has been created at this point, because the file is only opened once
			// a stylesheet stream exists.
			throw new AppException("Could not find stylesheet resource");
		}
	}
}
