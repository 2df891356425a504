/*
 * Connects the application to a user's Dropbox account through lazily built static state: one
 * request config and one client, both shared by all callers. The client comes from a stored OAuth
 * credential when there is one, and otherwise from a legacy access token, both read from
 * AppPreferences. isIntegrated and getClient both go through initClient, and isServerAvailable
 * goes through getClient. Files are cached locally under ~/.pwminder/DropboxCache, and a "lock~"
 * file in that folder stops the cache from being cleared.
 */
package ca.solleria.pwMinder.dropbox;

import ca.solleria.pwMinder.AppInfo;
import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.DesktopUtils;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.RetryException;
import com.dropbox.core.ServerException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.auth.AuthError;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.prefs.BackingStoreException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasypt.properties.EncryptableProperties;

/**
 * Manages the integration between a user's Dropbox account and this application.
 * <p>
 * This class assists with:
 * <li> checking if a user's dropbox account has already been integrated
 * <li> providing access to the client on a user's account
 * <li> identifying the cache folder where files from Dropbox are stored
 * <li> checking if the dropbox server is available.
 */
public class DropboxHelper {
    private static Logger logger = LogManager.getLogger(DropboxHelper.class);

    private static String separator = "/";
    private static String cacheFolderName = "DropboxCache";
    /**
     * Joined with the application version as prefix/version: a version of 2.6 gives
     * "pwminder-desktop/2.6".
     */
    private static String clientIdPrefix = "pwminder-desktop";

    /**
     * Null until getRequestConfig first runs; after that it is reused for the rest of the process.
     */
    private static DbxRequestConfig requestConfig = null;
    /**
     * Replaced on each successful initClient call and set to null only in its null or blank
     * branches; a throw from the no-credential branch or the backing-store catch leaves it as it
     * was.
     */
    private static DbxClientV2 client = null;

    /**
     * Package-private and empty; every member is static, so callers use the class directly.
     */
    DropboxHelper() {
    }

    public static DbxRequestConfig getRequestConfig() {
        // The user locale is captured on the first call, so a later change to the default locale
        // does not reach the cached config.
        if (requestConfig == null) {
            String clientIdentifier = String.format("%s/%s",clientIdPrefix, AppInfo.getInstance().getVersion());
            logger.debug("Client Identifier: {}", clientIdentifier);
            requestConfig = DbxRequestConfig.newBuilder(clientIdentifier).withUserLocaleFrom(Locale.getDefault()).build();
        }
        return requestConfig;
    }

    /**
     * Builds the app info from the "key1" property; if loading the properties throws, the
     * exception is logged and null is returned, so callers must handle null.
     */
    public static DbxAppInfo getAppInfo() {
        DbxAppInfo appInfo = null;
        try {
            EncryptableProperties properties = DesktopUtils.loadAppProperties();
            String appKey = properties.getProperty("key1");
            appInfo = new DbxAppInfo(appKey);
        } catch (IOException ioe) {
            logger.warn("Error reading properties", ioe);
        } catch (Exception e) {
            logger.warn("Error reading retrieving properties", e);
        }
        return appInfo;
    }

    /**
     * Is the user already integrated with Dropbox?
     * @return true => already integrated with Dropbox;
     */
    public static boolean isIntegrated() {
        boolean integrated = false;
        try {
            logger.debug("Checking for stored Credential or Legacy Access Token");
            // A credential is checked before a legacy token, the same order initClient uses, so
            // both methods choose the same source.
            if (hasCredential()) {
                logger.debug("Found stored Credential, expires at: {}",AppPreferences.getInstance().getDbxCredential().getExpiresAt());
                initClient();
                integrated = (client!=null);
            } else if (hasLegacyAccessToken()) {
                logger.debug("Found Legacy Access Token (stored: {})", AppPreferences.getInstance().getDbAccessToken() != null);
                initClient();
                integrated = (client!=null);
            } else {
                logger.debug("Could not find Credential or Access Token, so Dropbox is not Integrated.");
            }
        } catch (BackingStoreException bse) {
            logger.warn("Error reading dbxAccessToken from backing store.", bse);
        } catch (InvalidAccessTokenException iae) {
            logger.warn("Error creating Dropbox client.", iae);
        }
        return integrated;
    }

    /**
     * Only null and empty count as absent. A whitespace-only token such as "  " passes here, but
     * initClient rejects it with isBlank and throws.
     */
    private static boolean hasLegacyAccessToken() {
        try {
            String accessToken = AppPreferences.getInstance().getDbAccessToken();
            if (accessToken==null || accessToken.isEmpty()) return false;
            else return true;
        } catch (BackingStoreException backingStoreException) {
            logger.warn("Error getting Legacy Access Token", backingStoreException);
            return false;
        }
    }

    /**
     * A backing-store error counts as no credential, so the callers fall through to the
     * legacy-token check.
     */
    private static boolean hasCredential() {
        try {
            DbxCredential credential = AppPreferences.getInstance().getDbxCredential();
            if (credential==null)  return false;
            else return true;
        } catch (BackingStoreException backingStoreException) {
            logger.warn("Error getting Dropbox Credential", backingStoreException);
            return false;
        }
    }

    /**
     * Get a dropbox client for the current user.
     * @return DbxClient
     */
    public static DbxClientV2 getClient() throws DbxException {
        // Builds the client only on first use. When no usable credential or token exists,
        // initClient throws InvalidAccessTokenException, a DbxException.
        if (client==null) {initClient();}
        return client;
    }

    /**
     * Each call rebuilds the client from the current preferences. The credential is read again
     * after hasCredential, so the null check below covers the value actually used. Any
     * BackingStoreException is rethrown as InvalidAccessTokenException, so callers handle a single
     * exception type.
     */
    public static void initClient() throws InvalidAccessTokenException {
        try {
            if (hasCredential()) {
                DbxCredential dbxCredential = AppPreferences.getInstance().getDbxCredential();
                logger.debug("Creating dbxClientV2 using Credential.");
                if (dbxCredential!=null) {
                    client = new DbxClientV2(DropboxHelper.getRequestConfig(), dbxCredential);
                    logger.debug("Created dbxClientV2 using Credential.");
                } else {
                    logger.warn("Could not create DbxClientV2 since dbxCredential was null.");
                    client = null;
                    throw new InvalidAccessTokenException("?", "Could not create DbxClientV2 since dbxCredential.", AuthError.INVALID_ACCESS_TOKEN);
                }
            } else if (hasLegacyAccessToken()) {
                String accessToken = AppPreferences.getInstance().getDbAccessToken();
                logger.debug("Creating dbxClientV2 using Legacy Access Token.");
                if (accessToken!=null && !accessToken.isBlank()) {
                    client = new DbxClientV2(DropboxHelper.getRequestConfig(), accessToken);
                    logger.debug("Created dbxClientV2 using Legacy Access Token.");
                } else {
                    logger.warn("Could not create DbxClientV2 since dbxAccessToken was null or blank.");
                    client = null;
                    throw new InvalidAccessTokenException("?", "Could not create DbxClientV2 since dbxAccessToken was null or blank.", AuthError.INVALID_ACCESS_TOKEN);
                }
            } else {
                throw new InvalidAccessTokenException("?", "Could not create DbxClientV2 since now Legacy Access Token or Credential was found.", AuthError.INVALID_ACCESS_TOKEN);
            }
        } catch (BackingStoreException bse) {
            logger.warn("Error reading dbxAccessToken from backing store.", bse);
            throw new InvalidAccessTokenException("?", "Could not create DbxClientV2 because of error with Backing Store.", AuthError.INVALID_ACCESS_TOKEN);
        }
    }

    /**
     * The folder where Dropbox files will be cached locally.
     * @return the File representing the Cache folder
     */
    public static File getCacheFolder() {
        // The path is ~/.pwminder/DropboxCache. mkdirs also creates ~/.pwminder when needed, and
        // its result is not checked, so the returned folder may still not exist.
        File homeDir = new File(SystemUtils.USER_HOME);
        File pwMinderDir = new File(homeDir,".pwminder");
        File dropboxCacheDir = new File(pwMinderDir,cacheFolderName);
        if(!dropboxCacheDir.exists()) {
           dropboxCacheDir.mkdirs();
        }
        return dropboxCacheDir;
    }

    /**
     * Returns true unless a top-level file's extension is "lock~" (in any case). FilenameUtils
     * takes the text after the last dot, so "repo.xml.lock~" gives "lock~" and false. Subfolders
     * are not searched, and a missing, empty or unlistable folder gives true.
     */
    public static boolean isCacheClearable() {
        boolean ok = true;

        File cacheFolder = getCacheFolder();
        if (cacheFolder.exists() && cacheFolder.isDirectory()) {
            File[] contents = cacheFolder.listFiles();
            for (File file : contents != null ? contents : new File[0]) {
                logger.debug("File: {}", file.getAbsoluteFile());
                String extension = FilenameUtils.getExtension(file.getName());
                if (extension.equalsIgnoreCase("lock~")) {
                    logger.debug("Found a lock file, so don't delete the cache");
                    ok = false;
                    break;
                }
            }
        }
        return ok;
    }

    /**
     * Pings the Dropbox server to see if it's available.
     * @return true => Dropbox is responding.
     */
    public static boolean isServerAvailable() {
        logger.debug("Inside isDropboxServerAvailable");
        boolean isAvailable;
        try {
            // Any round trip that returns an account proves the server answered; the account
            // itself is ignored.
            getClient().users().getCurrentAccount();
            isAvailable = true;
        } catch ( DbxException dbxe) {
            // Only these three types are read as connectivity failures. Any other DbxException,
            // including InvalidAccessTokenException thrown by initClient when no credential is
            // stored, counts as the server being available. Runtime exceptions are not caught and
            // propagate.
            if ( dbxe instanceof NetworkIOException ||
                 dbxe instanceof RetryException ||
                 dbxe instanceof ServerException) {
                logger.warn("Dropbox Exception occurred while checking Server Availability: {}.\nLikely a Network Connection Error.", dbxe.getClass().getName());
                isAvailable = false;
            } else  {
                logger.warn("Dropbox Exception occurred while checking Server Availability: {}.\nServer likely available.", dbxe.getClass().getName());
                isAvailable = true;
            }
        }
        return isAvailable;
    }
}
