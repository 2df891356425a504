/*
 * Carries a server reply about an expiry date, which Gson reads from JSON into the private fields
 * and which callers read back through the getters. Each field is marked @Since(1.0), so a Gson
 * instance built with a version below 1.0 skips that field and leaves it at its Java default.
 */
package ca.solleria.pwMinder.gson;

import com.google.gson.annotations.Since;

public final class ExpiryDateHandlerResponse {
    @Since(1.0)
    private String serverAppId;

    @Since(1.0)
    private String serverAppVersion;

    @Since(1.0)
    private long expiryTimestamp;

    @Since(1.0)
    private boolean uidAlreadyExists;

    /**
     * Gson needs this no-argument constructor. A key missing from the JSON leaves its field at the
     * Java default: null, 0 or false.
     */
    public ExpiryDateHandlerResponse() {}

    /**
     * Sets all four fields as given; because it is private, only code inside this class can call
     * it.
     */
    private ExpiryDateHandlerResponse(String serverAppId, String serverAppVersion, long expiryTimestamp, boolean uidAlreadyExists) {
        this.serverAppId = serverAppId;
        this.serverAppVersion = serverAppVersion;
        this.expiryTimestamp = expiryTimestamp;
        this.uidAlreadyExists = uidAlreadyExists;
    }

    public final String getServerAppId() {
        return this.serverAppId;
    }

    /**
     * By default Gson writes fields directly by reflection rather than through these setters;
     * being private, the setters leave the values read-only to outside code.
     */
    @SuppressWarnings("unused")
    private void setServerAppId(String serverAppId) {
        this.serverAppId = serverAppId;
    }

    public final String getServerAppVersion() {
        return this.serverAppVersion;
    }

    @SuppressWarnings("unused")
    private void setServerAppVersion(String serverAppVersion) {
        this.serverAppVersion = serverAppVersion;
    }

    public final long getExpiryTimestamp() {
        return this.expiryTimestamp;
    }

    @SuppressWarnings("unused")
    private void setExpiryTimestamp(long expiryTimestamp) {
        this.expiryTimestamp = expiryTimestamp;
    }

    public final boolean isUidAlreadyExists() {
        return this.uidAlreadyExists;
    }

    @SuppressWarnings("unused")
    private void setUidAlreadyExists(boolean uidAlreadyExists) {
        this.uidAlreadyExists = uidAlreadyExists;
    }
}
