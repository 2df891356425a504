package ca.solleria.pwMinder.crypto;

import java.security.GeneralSecurityException;

/**
 * Thrown by {@link CipherAlgorithm#decryptFile} when the md5 hash of the decrypted file does not match the stored hash.
 */
public final class FileHashException extends GeneralSecurityException {

    public FileHashException(String message) {
        super( message );
    }
}
