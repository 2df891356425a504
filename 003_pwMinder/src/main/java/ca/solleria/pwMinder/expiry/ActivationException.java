/*
 * Final subtype of AppException that only passes an optional message up to its superclass
 * constructor.
 */
package ca.solleria.pwMinder.expiry;

import ca.solleria.pwMinder.AppException;

public final class ActivationException extends AppException {

    public ActivationException(){
        super();
    }

    public ActivationException(String message){
        super(message);
    }
}
