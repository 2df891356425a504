package ca.solleria.pwMinder.crypto;

import java.security.GeneralSecurityException;

/**
 * Thrown by {@link CipherAlgorithm#decryptFile} when the password does not match the hashed password stored in the file.
 */
public final class PasswordIncorrectException extends GeneralSecurityException {

    public PasswordIncorrectException(String message) {
        super( message );
    }
}
