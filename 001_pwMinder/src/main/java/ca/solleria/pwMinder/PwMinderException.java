/*
 * Checked exception for the application's own failures, with the four standard constructors
 * passing a message, a cause, both or neither to Exception.
 */
package ca.solleria.pwMinder;

public class PwMinderException extends Exception {

    private static long serialVersionUID = 3110951822194094082L;

    public PwMinderException() {
        super();
    }

    public PwMinderException( String message ) {
        super( message );
    }

    public PwMinderException( Throwable cause ) {
        super( cause );
    }

    public PwMinderException( String message, Throwable cause ) {
        super( message, cause );
    }

}
