package ca.solleria.pwMinder.crypto;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;
import org.apache.commons.ssl.OpenSSL;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasypt.util.password.StrongPasswordEncryptor;

public enum CipherAlgorithm {

    AES123_CBC("aes-128-cbc", "AES/ECB/PKCS5Padding", "AES (128) with CBC"),
    TRIPLE_DES_CBC("des-ede3-cbc", "DESede/CBC/PKCS5Padding", "Triple DES with CBC"),
    DES_CBC("des-cbc", "DES/CBC/PKCS5Padding", "DES with CBC");

    final class CipherSettings {
        private static String desCbcName = "des-cbc";
        private static String desCbcJceName = "DES/CBC/PKCS5Padding";
        private static String desCbcDisplayName = "DES with CBC";

        private static String desEcbName = "des-ecb";
        private static String desEcbJceName = "DES/ECB/PKCS5Padding";
        private static String desEcbDisplayName = "DES with ECB";

        private static String tripleDesCbcName = "des-ede3-cbc";
        private static String tripleDesCbcJceName = "DESede/CBC/PKCS5Padding";
        private static String tripleDesCbcDisplayName = "Triple DES with CBC";
        private static String tripleDesName = "des-ede3";
        private static String tripleDesEcbJceName = "DESede/ECB/PKCS5Padding";
        private String tripleDesEcbDisplayName = "Triple DES with ECB";

        private static String aesCbcName = "aes-128-cbc";
        private static String aesCbcJceName = "AES/ECB/PKCS5Padding";
        private static String aesCbcDisplayName = "AES (128) with CBC";

        private static String aesEcbName = "aes-128-ecb";
        private static String aesEcbJceName = "AES/ECB/PKCS5Padding";
        private static String aesEcbDisplayName = "AES (128) with ECB";

        private CipherSettings(){
        }
    }

    private static int hashLength = 24;
    private static int encryptedPasswordLength = 64;

    private static Logger logger = LogManager.getLogger( CipherAlgorithm.class );

    private String cipherName = null;
    private String jceCipherName = null;
    private String displayName = null;

    public static CipherAlgorithm[] all(){
        return new CipherAlgorithm[]{AES123_CBC, TRIPLE_DES_CBC, DES_CBC};
    }

    
    private CipherAlgorithm(String cipherName, String jceCipherName, String displayName) {
        this.cipherName = cipherName;
        this.jceCipherName = jceCipherName;
        this.displayName = displayName;
    }

    /**
     * Method intended to encrypt a file passed in, using this constant's cipher. It requires
     * a file to encrypt, another file to hold the encrypted file and a password (the same one used to encrypt can decrypt).
     * The hashed password and the base64 md5 hash of the plain file are appended to the encrypted file.
     * @param fileToEncrypt - the plaintext file to be encrypted
     * @param encryptedFile - the output file where the encrypted output will be placed
     * @param password - the characters of the password/passphrase that what was used to encrypt must be used to decrypt
     * @param toBase64 - not used, the encrypted output is always base64 encoded
     * @param useSalt - whether the cipher uses a salt
     * @throws IOException if problems with IO occur
     * @throws GeneralSecurityException if problems with cipher occur
     */
    public final void encryptFile(File fileToEncrypt, File encryptedFile, char[] password, boolean toBase64,
                                  boolean useSalt) throws IOException, GeneralSecurityException {
        FileInputStream inStream;
        InputStream encryptedInputStream;
        FileOutputStream outStream;

        inStream = new FileInputStream( fileToEncrypt );
        try {
            logger.debug( String.format( "Encrypting using cipher: %s", cipherName ) );
            encryptedInputStream = OpenSSL.encrypt( cipherName, password, inStream, true, useSalt );
        } catch (IOException ioe) {
            inStream.close();
            throw ioe;
        } catch (GeneralSecurityException gse) {
            inStream.close();
            throw gse;
        }

        //Now write the output stream to a file
        try {
            outStream = new FileOutputStream( encryptedFile );
        } catch (IOException ioe) {
            inStream.close();
            encryptedInputStream.close();
            throw ioe;
        }
        long fileSize = fileToEncrypt.length();
        try {
            if (fileSize < Integer.MAX_VALUE) {
                IOUtils.copy( encryptedInputStream, outStream );
            }
            else {
                IOUtils.copyLarge( encryptedInputStream, outStream );
            }
        } catch (IOException ioe) {
            inStream.close();
            encryptedInputStream.close();
            outStream.close();
            throw ioe;
        }
        inStream.close();
        encryptedInputStream.close();
        outStream.flush();
        outStream.close();

        //Now add the password hash in base64 to the end.
        appendPasswordCheck( password, encryptedFile );

        //now add the md5 hash of the unencrypted file in Base64 to the end.
        appendFileHash( fileToEncrypt, encryptedFile );
    }

    /**
     * Method to append the password, encrypted, as a check for the decoding step.
     * The password is encrypted here and then appended to the intended file.
     *
     * @param password - the password (a character array)
     * @param encryptedFile - the encrypted file to be appended to
     * @throws IOException if writing file causes problems.
     */
    private static void appendPasswordCheck(char[] password, File encryptedFile) throws IOException {
        StrongPasswordEncryptor passwordEncryptor = new StrongPasswordEncryptor();
        String encryptedPwd = passwordEncryptor.encryptPassword( new String(password) );
        logger.debug(String.format("Encrypted password: %s with size %s.", encryptedPwd, encryptedPwd.length()));

        byte[] encryptedPasswordBytes = encryptedPwd.getBytes(StandardCharsets.UTF_8);
        logger.debug(String.format("Size of encryptedPasswordBytes array: %s", encryptedPasswordBytes.length));

        RandomAccessFile encryptedFileRandomAccessFile;
        encryptedFileRandomAccessFile = new RandomAccessFile( encryptedFile, "rw" );
        try {
            encryptedFileRandomAccessFile.seek( encryptedFile.length() );
            encryptedFileRandomAccessFile.write( encryptedPasswordBytes );
        } finally {
            encryptedFileRandomAccessFile.close();
        }
    }

    /***
     * Method to append the base64 encoded md5 hash of the plain file to the end of the encrypted file.
     *
     * @param plainFile - the original, unencrypted file
     * @param encryptedFile - the encrypted file to be appended to
     * @throws IOException if writing file causes problems
     */
    private static void appendFileHash(File plainFile, File encryptedFile) throws IOException{
        BufferedInputStream inStream = new BufferedInputStream( new FileInputStream( plainFile ) );
        byte[] md5HashOfFile;
        try {
            md5HashOfFile = DigestUtils.md5( inStream );
        } finally {
            inStream.close();
        }
        byte[] md5HashOfFileBase64Bytes = Base64.encodeBase64( md5HashOfFile );
        RandomAccessFile encryptedFileRandomAccessFile;
        encryptedFileRandomAccessFile = new RandomAccessFile( encryptedFile, "rw" );
        try {
            encryptedFileRandomAccessFile.seek( encryptedFile.length() );
            encryptedFileRandomAccessFile.write( md5HashOfFileBase64Bytes );
        } finally {
            encryptedFileRandomAccessFile.close();
        }
    }

    /**
     * Method used on encrypted file created with this program only.
     * It checks the password against the stored hashed password, then decrypts the file.
     * If the decrypted file's md5 hash does not match the stored md5 hash value, the
     * decrypted file is deleted.
     *
     * @param inputEncryptedFile - input file
     * @param outputDecryptedFile - output file if matches
     * @param password - password to test versus the saved hashed password
     * @throws IOException if problems reading or writing file occur
     * @throws GeneralSecurityException when results of cipher(s) cause problems
     * @throws PasswordIncorrectException when the entered password doesn't match.
     * @throws FileHashException when the decrypted hash doesn't match the original hash
     */
    public final void decryptFile(File inputEncryptedFile, File outputDecryptedFile, char[] password)
            throws IOException, GeneralSecurityException, PasswordIncorrectException, FileHashException {
        InputStream decryptedInputStream;
        FileOutputStream fileOutStream;

        //check the password is correct by reading in the stored hashed password
        RandomAccessFile rnFile;
        rnFile = new RandomAccessFile(inputEncryptedFile, "r" );
        byte[] encryptedPasswordBytes = new byte[encryptedPasswordLength];
        try {
            rnFile.seek(inputEncryptedFile.length() - encryptedPasswordLength - hashLength);
            rnFile.read(encryptedPasswordBytes);
        } finally {
            rnFile.close();
        }
        String encryptedPasswordFound = new String(encryptedPasswordBytes, StandardCharsets.UTF_8);
        StrongPasswordEncryptor encryptor = new StrongPasswordEncryptor();
        logger.debug(String.format("Password found: %s", encryptedPasswordFound));
        if(! encryptor.checkPassword(new String(password), encryptedPasswordFound) ){
            throw new PasswordIncorrectException("Password entered is incorrect.");
        }

        //now read in the file hash for checking later
        rnFile = new RandomAccessFile(inputEncryptedFile, "r" );
        byte[] fileHashEncoded = new byte[hashLength];
        try {
            rnFile.seek(inputEncryptedFile.length() - hashLength);
            rnFile.read(fileHashEncoded);
        } finally {
            rnFile.close();
        }
        byte[] fileHashBytes = Base64.decodeBase64(fileHashEncoded);

        //Now decrypt the encrypted file to plaintext file
        BoundedInputStream boundedInputStream = new BoundedInputStream(
                new FileInputStream( inputEncryptedFile ), inputEncryptedFile.length() - encryptedPasswordLength - hashLength);//remove the encrypted password and file hash from the end.
        logger.debug( String.format("Decrypting using cipher: %s", cipherName ) );
        try {
            decryptedInputStream = OpenSSL.decrypt( cipherName, password, boundedInputStream );
        } catch (IOException | GeneralSecurityException e) {
            boundedInputStream.close();
            throw e;
        }

        // Now copy the input stream to the output file
        try {
            fileOutStream = new FileOutputStream( outputDecryptedFile );
        } catch (IOException ioe) {
            decryptedInputStream.close();
            boundedInputStream.close();
            throw ioe;
        }
        try {
            if(inputEncryptedFile.length() < Integer.MAX_VALUE ) {
                IOUtils.copy( decryptedInputStream, fileOutStream );
            } else {
                IOUtils.copyLarge( decryptedInputStream, fileOutStream );
            }
            fileOutStream.flush();
        } catch (IOException ioe) {
            fileOutStream.close();
            decryptedInputStream.close();
            boundedInputStream.close();
            outputDecryptedFile.delete();
            throw ioe;
        }
        fileOutStream.close();
        decryptedInputStream.close();
        boundedInputStream.close();

        //Now check the file hash matches that described in the 24 last bytes ...
        BufferedInputStream inStream;

        inStream = new BufferedInputStream( new FileInputStream( outputDecryptedFile ) );
        byte[] decryptedHash = DigestUtils.md5( inStream );
        logger.debug(String.format("Files hashes: Expected: %s, Found: %s",
                Hex.encodeHexString(fileHashBytes), Hex.encodeHexString(decryptedHash)));
        if(! Arrays.equals(fileHashBytes, decryptedHash)){
            inStream.close();
            outputDecryptedFile.delete();
            throw new FileHashException(String.format(
                "Hash of decrypted file (%s), does not match hash of original (%s).",
                Hex.encodeHexString(decryptedHash), Hex.encodeHexString(fileHashBytes)));
        }
        inStream.close();
    }

    /**
     * Method to read the hashed password stored in the encrypted file.
     * @param encryptedFile - the encrypted file
     * @return byte[] the hashed password.
     * @throws IOException if reading the file fails
     */
    private static byte[] readPasswordCheck(File encryptedFile) throws IOException {
        RandomAccessFile rnFile;
        rnFile = new RandomAccessFile(encryptedFile, "r" );
        rnFile.seek(encryptedFile.length() - encryptedPasswordLength - hashLength);
        byte[] encryptedPasswordBytes = new byte[encryptedPasswordLength];
        rnFile.read(encryptedPasswordBytes);
        rnFile.close();
        return encryptedPasswordBytes;
    }

    /**
     * Method to read the base64 encoded md5 hash of the original unencrypted file.
     * @param encryptedFile - the encrypted file
     * @return byte[] the base 64 encoded hash value of the original unencrypted file.
     * @throws IOException if reading the file fails
     */
    private static byte[] readFileHash(File encryptedFile) throws IOException{
        RandomAccessFile rnFile = new RandomAccessFile(encryptedFile, "r" );
        rnFile.seek(encryptedFile.length() - hashLength);
        byte[] fileHashEncoded = new byte[hashLength];
        rnFile.read(fileHashEncoded);
        rnFile.close();
        return fileHashEncoded;
    }

    /**
     * Method to open a stream over the cipher content of the encrypted file.
     * @param encryptedFile - the encrypted file
     * @return InputStream - the input stream generated here that skips over the backend non-cipher stuff at the end of
     *      the file. The caller of the method is responsible for closing this stream resource.
     * @throws IOException if reading the file fails
     */
    private static InputStream openContentStream(File encryptedFile) throws IOException {
        return new BoundedInputStream( new FileInputStream( encryptedFile ), encryptedFile.length() - encryptedPasswordLength - hashLength );
    }

    String getCipherName(){
        return this.cipherName;
    }
    private String getJceCipherName(){
        return this.jceCipherName;
    }
    private String getDisplayName(){
        return this.displayName;
    }
    @Override
    public final String toString(){
        return this.displayName;
    }
    
}
