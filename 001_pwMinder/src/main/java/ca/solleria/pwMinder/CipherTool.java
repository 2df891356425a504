/*
 * Encrypts or decrypts an XML file from the command line. runCli maps the algorithm name to a
 * store: DES selects PbeXmlStore and AES selects AesXmlStore. For "dec", the store loads and
 * decrypts the file, the document is printed pretty-formatted, and a copy is written beside the
 * input. For "enc", plain XML is parsed and saved encrypted through the same store. Failures
 * during load or save are printed as stack traces and not rethrown.
 */
package ca.solleria.pwMinder;

import ca.solleria.pwMinder.crypto.AesXmlStore;
import ca.solleria.pwMinder.crypto.PbeXmlStore;
import ca.solleria.pwMinder.crypto.XmlStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Basic command line tool to encrypt/decrypt xml files using either the
 * AES or DES algorithm.
 */
public final class CipherTool {

    /**
     * Command line interface to the <code>pwMinder</code> cipher tool.
     * @param args args[0] - algorithm to use: AES or DES<br>
     *             args[1] - mode to run in: enc to encrypt or dec to decrypt<br>
     *             args[2] - name of the input file to read from<br>
     *             args[3] - password to use for encryption or decryption<br>
     */
    private static void runCli(final String[] args) {

        // args needs at least four entries; with fewer, indexing throws
        // ArrayIndexOutOfBoundsException before any validation runs.
        final String algorithm = args[0];
        final String action = args[1];
        final String fileName = args[2];
        final String password = args[3];

        final File argFile = new File(fileName);

        // Both action and algorithm are matched ignoring case, so "DEC" or "aes" are accepted.
        if (action.equalsIgnoreCase("dec")) {

            XmlStore xmlStore = null;

            if (algorithm.equalsIgnoreCase("DES")) {
                xmlStore = new PbeXmlStore();
            } else if (algorithm.equalsIgnoreCase("AES")) {
                xmlStore = new AesXmlStore();
            } else {
                System.err.println("Invalid algorithm specified: " + algorithm
                                    + ". Should be either AES or DES");
                // An unknown algorithm ends the JVM with status 1 before any file is read.
                System.exit(1);
            }

            try {

                if (xmlStore == null) {
                    throw new Exception("decryptor object is null.");
                }

                final Document doc = xmlStore.load(fileName, password.toCharArray());
                final XMLOutputter xmlOutputter = new XMLOutputter(Format.getPrettyFormat());
                System.out.println("\nFile: " + argFile.getAbsolutePath() + "\n");
                xmlOutputter.output(doc, System.out);

                // Tack .xml on the output newFile name.
                final File newFile = new File(argFile.getParentFile(), argFile.getName() + ".xml");
                // The output name is the input name plus ".xml" in the same directory; for
                // example, "vault.pwm" is written as "vault.pwm.xml". A bare file name has no
                // parent, and the file then resolves against the working directory.
                BufferedOutputStream bufferedOutputFile = new BufferedOutputStream(
                        new FileOutputStream(newFile));
                // The finally block closes the file even when writing fails, and the exception
                // still reaches the outer catch.
                try {
                    xmlOutputter.output(doc, bufferedOutputFile);
                    bufferedOutputFile.flush();
                } finally {
                    bufferedOutputFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (action.equalsIgnoreCase("enc")) {

            XmlStore xmlStore = null;

            if (algorithm.equalsIgnoreCase("DES")) {
                xmlStore = new PbeXmlStore();
            } else if (algorithm.equalsIgnoreCase("AES")) {
                xmlStore = new AesXmlStore();
            } else {
                System.err.println("Invalid algorithm specified: " + algorithm + ". Should be either AES or DES");
                System.exit(1);
            }

            try {
                final SAXBuilder xmlBuilder = new SAXBuilder();
                final Document repositoryDoc = xmlBuilder.build(new File(fileName));
                // The encrypted output gets ".pwm" appended to the given path, so "repo.xml"
                // becomes "repo.xml.pwm".
                final String outputFileName = fileName + ".pwm";

                if (xmlStore == null) {
                    throw new Exception("encryptor object is null.");
                }

                xmlStore.save(repositoryDoc, outputFileName, password.toCharArray());

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // An unknown action only prints a message; unlike an unknown algorithm, it does not
            // call System.exit.
            System.err.println("Invalid option specified: " + action + ". Should be either enc or dec");
        }

    }
}
