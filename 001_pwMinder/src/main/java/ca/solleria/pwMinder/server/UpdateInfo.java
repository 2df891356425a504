/*
 * Carries the reply of an update check: whether an update exists, its version, release time,
 * description and download address. Every field carries Gson's @Since(1.0), so a Gson instance set
 * to a version below 1.0 would skip them all. Gson sets fields by reflection rather than through
 * setters. Only the update-related getters are public.
 */
package ca.solleria.pwMinder.server;

import com.google.gson.annotations.Since;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class UpdateInfo {
    @Since(1.0)
    private String appId;

    @Since(1.0)
    private String appVersion;

    @Since(1.0)
    private boolean updateAvailable;

    @Since(1.0)
    private String updateVersion;

    @Since(1.0)
    private long updateTimestamp;

    @Since(1.0)
    private String updateDescription;

    @Since(1.0)
    private String updateUrlString;


    private String getAppId() {
        return this.appId;
    }

    @SuppressWarnings("unused")
    private void setAppId(String serverAppId) {
        this.appId = serverAppId;
    }

    private String getAppVersion() {
        return this.appVersion;
    }

    @SuppressWarnings("unused")
    private void setAppVersion(String serverAppVersion) {
        this.appVersion = serverAppVersion;
    }

    public final boolean isUpdateAvailable() {
        return this.updateAvailable;
    }

    @SuppressWarnings("unused")
    private void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public final String getUpdateVersion() {
        return this.updateVersion;
    }

    @SuppressWarnings("unused")
    private void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    private long getUpdateTimestamp() {
        return this.updateTimestamp;
    }

    /**
     * The timestamp is read as milliseconds since the epoch; a value that was never set stays 0
     * and yields the epoch itself.
     */
    public final Date getUpdateDate() {
        return new Date(updateTimestamp);
    }

    @SuppressWarnings("unused")
    private void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public final String getUpdateDescription() {
        return this.updateDescription;
    }

    @SuppressWarnings("unused")
    private void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }

    private String getUpdateUrlString() {
        return this.updateUrlString;
    }

    /**
     * Returns null when no URL string was received, and throws MalformedURLException when the
     * string cannot be parsed.
     */
    public final URL getUpdateUrl() throws MalformedURLException {
        if(updateUrlString != null) {
            return new URL(this.updateUrlString);
        }
        return null;
    }

    @SuppressWarnings("unused")
    private void setUpdateUrlString(String updateUrlString) {
        this.updateUrlString = updateUrlString;
    }
}
