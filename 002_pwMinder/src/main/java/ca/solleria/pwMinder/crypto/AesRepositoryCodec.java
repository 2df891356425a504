package ca.solleria.pwMinder.crypto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;

import org.apache.commons.ssl.OpenSSL;
import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

/**
 * Reads and writes the repository file: the xml document encrypted with the master password, using AES.
 */
public final class AesRepositoryCodec {

    /**
     * Method to decrypt the repository file and build its document.
     * @param filePath - the repository file
     * @param masterPassword - the master password
     * @return Document - the repository document
     * @throws IOException if reading the file fails
     * @throws GeneralSecurityException if the cipher fails, as with a wrong password
     * @throws JDOMException if the decrypted content is not xml
     */
    public Document decode(String filePath, char[] masterPassword) throws IOException, GeneralSecurityException, JDOMException {
        byte[] xml = OpenSSL.decrypt( CipherAlgorithm.AES123_CBC.getCipherName(), masterPassword, Files.readAllBytes( Paths.get( filePath ) ) );
        return new SAXBuilder().build( new ByteArrayInputStream( xml ) );
    }

    /**
     * Method to encrypt the document and write it to the repository file.
     * @param doc - the repository document
     * @param filePath - the repository file
     * @param masterPassword - the master password
     * @throws IOException if writing the file fails
     * @throws GeneralSecurityException if the cipher fails
     */
    public void encode(Document doc, String filePath, char[] masterPassword) throws IOException, GeneralSecurityException {
        byte[] xml = new XMLOutputter().outputString( doc ).getBytes( StandardCharsets.UTF_8 );
        Files.write( Paths.get( filePath ), OpenSSL.encrypt( CipherAlgorithm.AES123_CBC.getCipherName(), masterPassword, xml, true, true ) );
    }
}
