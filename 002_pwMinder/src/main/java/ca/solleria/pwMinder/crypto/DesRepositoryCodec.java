package ca.solleria.pwMinder.crypto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;

import org.apache.commons.ssl.OpenSSL;
import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.input.JDOMParseException;
import org.jdom2.input.SAXBuilder;

/**
 * Reads repository files of older versions, encrypted with DES. They are written back with {@link AesRepositoryCodec}.
 */
public final class DesRepositoryCodec {

    /**
     * Method to decrypt the repository file and build its document.
     * @param filePath - the repository file
     * @param masterPassword - the master password
     * @return Document - the repository document
     * @throws IOException if reading the file fails
     * @throws JDOMParseException if the file does not decrypt to xml, as with a wrong password
     * @throws JDOMException if building the document fails
     */
    public Document decode(String filePath, char[] masterPassword) throws IOException, JDOMException {
        byte[] xml = Files.readAllBytes( Paths.get( filePath ) );
        try {
            // a bad padding from a wrong key reaches here wrapped in an IOException
            xml = OpenSSL.decrypt( CipherAlgorithm.DES_CBC.getCipherName(), masterPassword, xml );
        } catch (IOException | GeneralSecurityException e) {
            throw new JDOMParseException( "Repository file could not be decrypted, the password is probably incorrect.", e );
        }
        return new SAXBuilder().build( new ByteArrayInputStream( xml ) );
    }
}
