/*
 * Turns a JDOM document into an HTML file by serializing it to pretty-printed XML text and running
 * that text through one of twelve XSLT stylesheets loaded from the classpath. The constructor only
 * stores the target file, the document and two flags, and export does all of the work. The
 * stylesheet is picked from the grouped flag, the expanded flag and the default locale's language:
 * German or French get a suffixed sheet, and every other language gets the unsuffixed one.
 * Transform failures are logged and rethrown as PwMinderException, and the streams are closed in a
 * finally block whether the transform succeeds or not.
 */
package ca.solleria.pwMinder.export;

import ca.solleria.pwMinder.PwMinderException;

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
 * Support for exporting to HTML.
 */
public class HtmlExporter {

    private static Logger logger = LogManager.getLogger(HtmlExporter.class);

    //work data
    private File file = null;
    /**
     * Serialized afresh on each export call and not copied, so changes made to this tree between
     * calls appear in the next file.
     */
    private Document document = null;
    /**
     * Chooses between the grouped and ungrouped stylesheet families; expandedHtml then chooses
     * expanded or compact within the family.
     */
    private boolean grouped = false;
    private boolean expandedHtml = false;

    /**
     * Only stores its arguments and does no checks; a bad target file surfaces as an IOException
     * from export.
     */
    public HtmlExporter(File file, Document document, boolean grouped, boolean expandedHtml) {
        this.file = file;
        this.document = document;
        this.grouped = grouped;
        this.expandedHtml = expandedHtml;
    }

    /**
     * Runs in this order: serialize the document, resolve the stylesheet, open the output file,
     * then transform. The output file is opened only after a stylesheet resource has been found.
     */
    public final void export() throws PwMinderException, IOException {
        //work data
        TransformerFactory tFactory = TransformerFactory.newInstance();

        //retrieve xml from document as a string
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        // Holds the whole XML text in memory, and the transform later reads it back through a
        // StringReader.
        String exportDocString = outputter.outputString(this.document);

        //get the stylesheet to use for this export operation
        InputStream stylesheetStream = null;

        //pick the stylesheet language from the default locale, falling back to English
        Locale currentLocale = Locale.getDefault();
        // These debug lines only record the locale values that drive the language choice below.
        logger.debug("Current Locale: {}", currentLocale);
        logger.debug("Locale ISO 639-2 language code: {}", currentLocale.getISO3Language());
        logger.debug("German ISO 639-2 language code: {}", Locale.GERMAN.getISO3Language());

        // Compares ISO 639-2 three-letter codes, so the country is ignored: de_CH gives "deu",
        // which matches Locale.GERMAN, and fr_CA matches Locale.FRENCH. Locale.getISO3Language
        // throws MissingResourceException for a language that has no three-letter code.
        boolean langGerman = currentLocale.getISO3Language().equalsIgnoreCase(Locale.GERMAN.getISO3Language());
        boolean langFrench = currentLocale.getISO3Language().equalsIgnoreCase(Locale.FRENCH.getISO3Language());
        // Example: grouped = true, expandedHtml = false and a fr_CA default locale lead to
        // /xsl/export/groupedCompact_fr.xslt.
        if (this.grouped) {
            if (this.expandedHtml) {
                if (langGerman) {
                    stylesheetStream = this.getClass().getResourceAsStream("/xsl/export/groupedExpanded_de.xslt");
                } else if (langFrench) {
                    stylesheetStream = this.getClass().getResourceAsStream("/xsl/export/groupedExpanded_fr.xslt");
                } else {
                     stylesheetStream = this.getClass().getResourceAsStream("/xsl/export/groupedExpanded.xslt");
                }
            } else {
                if (langGerman) {
                    stylesheetStream = this.getClass().getResourceAsStream("/xsl/export/groupedCompact_de.xslt");
                } else if (langFrench) {
                    stylesheetStream = this.getClass().getResourceAsStream("/xsl/export/groupedCompact_fr.xslt");
                } else {
                    stylesheetStream = this.getClass().getResourceAsStream("/xsl/export/groupedCompact.xslt");
                }
            }
        } else {
            if (this.expandedHtml) {
                if (langGerman) {
                    stylesheetStream = this.getClass().getResourceAsStream("/xsl/export/ungroupedExpanded_de.xslt");
                } else if (langFrench) {
                    stylesheetStream = this.getClass().getResourceAsStream("/xsl/export/ungroupedExpanded_fr.xslt");
                } else {
                    stylesheetStream = this.getClass().getResourceAsStream("/xsl/export/ungroupedExpanded.xslt");
                }
            } else {
                if (langGerman) {
                    stylesheetStream = this.getClass().getResourceAsStream("/xsl/export/ungroupedCompact_de.xslt");
                } else if (langFrench) {
                    stylesheetStream = this.getClass().getResourceAsStream("/xsl/export/ungroupedCompact_fr.xslt");
                } else {
                    stylesheetStream = this.getClass().getResourceAsStream("/xsl/export/ungroupedCompact.xslt");
                }
            }
        }

        //transform our xml document into the selected HTML
        if (stylesheetStream != null) {
            //setup our input stream for xslt
            BufferedInputStream xsltStream = new BufferedInputStream(stylesheetStream);

            //setup our output stream for xslt
            FileOutputStream htmlOut;
            // Creating the FileOutputStream creates or truncates the target file. If that fails,
            // the stylesheet stream is closed here because the finally block below has not been
            // entered yet, and the original IOException is rethrown.
            try {
                htmlOut = new FileOutputStream(this.file);
            } catch (IOException ex) {
                IOUtils.closeQuietly(xsltStream);
                throw ex;
            }
            BufferedOutputStream htmlOutStream = new BufferedOutputStream(htmlOut);

            // Compiles the stylesheet and then applies it once; the compiled Transformer is not
            // kept after this call.
            try {
                //perform xslt transform that, in turn, writes data to our html output stream
                Transformer transformer = tFactory.newTransformer(new StreamSource(xsltStream));
                // The transformer writes straight into the buffered file stream, and the flush
                // pushes any remaining buffered bytes to the file before the streams are closed.
                transformer.transform(new StreamSource(new BufferedReader(new StringReader(exportDocString))), new StreamResult(htmlOutStream));
                htmlOutStream.flush();
            } catch (Exception ex) {
                logger.error("Error reading xsl file, or transforming the document.", ex);
                throw new PwMinderException(ex.getMessage(), ex);
            } finally {
                // Closes both the wrappers and the underlying streams. closeQuietly swallows
                // errors from close, and closing a stream that is already closed has no effect.
                IOUtils.closeQuietly(xsltStream);
                IOUtils.closeQuietly(stylesheetStream);
                IOUtils.closeQuietly(htmlOutStream);
                IOUtils.closeQuietly(htmlOut);
                logger.debug("Closed streams.");
            }
        } else {
            // A null resource stream means the chosen .xslt was not on the classpath; no output
            // file has been created when this is thrown.
            throw new PwMinderException("Could not find stylesheet resource");
        }
    }


}
