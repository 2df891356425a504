package ca.solleria.pwMinder.expiry;

/**
 * Error reported by the DNA licensing library: its result code, message and an optional detail.
 */
public final class DnaException extends Exception {
    private int code;
    private String detail;

    public DnaException(int code, String message){
        super(message);

        this.code = code;
        this.detail = "";
    }

    public DnaException(int code, String message, String detail){
        super(message);

        this.code = code;
        this.detail = detail;
    }

    public final int getCode(){
        return code;
    }

    public final String getDetail(){
        return detail;
    }
}
