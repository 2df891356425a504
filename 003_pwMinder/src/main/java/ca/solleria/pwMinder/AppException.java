package ca.solleria.pwMinder;

/**
 * Just for wrapping tossed Exceptions.
 */
public class AppException extends Exception {

    /**
     * Default Constructor.
     */
    public AppException() {
    }

    /**
     * Constructor taking a message.
     * 
     * @param message A message for the exception.
     */
    public AppException(String message) {
        super(message);
    }

    /**
     * Constructor taking a message, and a cause.
     * 
     * @param message A message for the exception.
     * @param cause The original Exception thrown.
     */
    public AppException(String message, Throwable cause) {
        super(message, cause);
    }
}
