/*
 * Exception type for licence activation failures; code outside this package can build it empty or
 * with a message, while the cause-taking constructors are private.
 */
package ca.solleria.pwMinder.license;

import ca.solleria.pwMinder.PwMinderException;

public final class ActivationException extends PwMinderException {
    private static final long serialVersionUID = -3127701289909653395L;

    public ActivationException() {
        super();
    }

    public ActivationException(String message) {
        super(message);
    }

    private ActivationException(Throwable cause) {
        super(cause);
    }

    private ActivationException(String message, Throwable cause) {
        super(message, cause);
    }
}
