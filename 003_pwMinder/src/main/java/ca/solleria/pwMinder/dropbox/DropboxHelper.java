/*
 * Keeps the process-wide Dropbox connection state: one lazily built request config and one shared
 * DbxClientV2 made from the access token held in AppPreferences. isLinked and getClient both go
 * through createClient, which reads the stored token and rebuilds the shared client, or throws
 * InvalidAccessTokenException when the token is blank or cannot be read. The class also supplies
 * the app key pair from the application properties, the local cache directory under the user's
 * home, a lock-file check before that cache is cleared, and a live server probe.
 */
package ca.solleria.pwMinder.dropbox;

import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.AppUtils;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.RetryException;
import com.dropbox.core.ServerException;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.prefs.BackingStoreException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasypt.properties.EncryptableProperties;

public class DropboxHelper {

    private static final Logger logger = LogManager.getLogger(DropboxHelper.class);

    /**
     * Built once by getRequestConfig and reused by every client that createClient builds.
     */
    private static DbxRequestConfig requestConfig = null;

    /**
     * Shared client. createClient replaces it on each call and sets it to null only when the
     * stored token is blank.
     */
    private static DbxClientV2 client = null;

    private DropboxHelper(){

    }

    /**
     * The user locale is read on the first call only, so a later change to the default locale does
     * not reach the cached config.
     */
    public static DbxRequestConfig getRequestConfig(){
        if (requestConfig == null) {
            requestConfig = DbxRequestConfig.newBuilder("PWMinder/3.1")
                    .withUserLocaleFrom(Locale.getDefault())
                    .build();
        }
        return requestConfig;
    }

    /**
     * Read failures are logged, not thrown, and the info is then built from empty strings. A
     * property that is missing from the file comes back as null from getProperty.
     */
    public static DbxAppInfo getAppInfo() {
        String key1 = "";
        String key2 = "";

        try {
            EncryptableProperties properties = AppUtils.loadAppProperties();
            key1 = properties.getProperty("key1");
            key2 = properties.getProperty("key2");
        } catch (IOException e) {
            logger.warn("Error reading properties", e);
        } catch (Exception e) {
            logger.warn("Error reading retrieving properties", e);
        }

        return new DbxAppInfo(key1, key2);
    }

    /**
     * A non-empty token makes this call createClient, so every check rebuilds the shared client
     * from the current token. createClient either sets the client or throws, so a non-empty,
     * readable token returns true.
     */
    public static boolean isLinked() {

        try {
            String accessToken = AppPreferences.getInstance().getDropboxToken();
            if (accessToken == null || accessToken.isEmpty()) {
                return false;

            } else {
                createClient();
                return client != null;
            }
        } catch (BackingStoreException e) {
            logger.warn("Error reading dbxAccessToken from backing store.", e);
        } catch (InvalidAccessTokenException e) {
            logger.warn("Error creating Dropbox client.", e);
        }

        return false;
    }

    /**
     * The cached client is returned without checking the token again. Call isLinked or
     * createClient to pick up a changed token.
     */
    public static DbxClientV2 getClient() throws DbxException {

        if (client != null) {
            return client;

        } else {
            createClient();
        }

        return client;
    }

    /**
     * A blank token clears the shared client before throwing. A backing-store failure throws but
     * leaves the previous client in place.
     */
    public static void createClient() throws InvalidAccessTokenException {


        try {
            String accessToken = AppPreferences.getInstance().getDropboxToken();
            logger.debug("Creating dbxClientV2 using stored access token.");

            if (accessToken == null || accessToken.length() <= 0) {
                logger.warn("Could not create DbxClientV2 since dbxAccessToken was null or blank.");
                client = null;

                throw new InvalidAccessTokenException("?",
                        "Could not create DbxClientV2 since dbxAccessToken was null or blank.");

            } else {

                client = new DbxClientV2(getRequestConfig(), accessToken);
                logger.debug("Successfully created dbxClientV2");
            }

        } catch (BackingStoreException e) {
            logger.warn("Error reading dbxAccessToken from backing store.", e);
            throw new InvalidAccessTokenException("?", "Could not create DbxClientV2 because of error with Backing Store.");
        }
    }

    /**
     * Resolves to <home>/.pwminder/DropboxCache and creates any missing parent directories on each
     * call.
     */
    public static File getCacheDirectory() {

        File userDir = new File(SystemUtils.USER_HOME);
        File hiddenDir = new File(userDir, ".pwminder");
        File cacheDir = new File(hiddenDir, "DropboxCache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        return cacheDir;
    }

    /**
     * Returns true unless some entry in the cache directory has the extension "lock~". A missing
     * or empty directory also returns true.
     */
    public static boolean isCacheSafeToClear(){

        boolean isSafe = true;
        File cacheDir = getCacheDirectory();
        if (cacheDir.exists() && cacheDir.isDirectory()) {

            File[] files = cacheDir.listFiles();
            // listFiles returns null on an I/O error, and that case is handled like an empty
            // directory.
            if (files == null){
                files = new File[0];
            }

            for (File file : files) {
                logger.debug("File: {}", file.getAbsoluteFile());

                String extension = FilenameUtils.getExtension(file.getName());
                // For "vault.lock~", getExtension gives "lock~", so the match succeeds whatever
                // the letter case.
                if (extension.equalsIgnoreCase("lock~")){
                    logger.debug("Found a lock file, so don't delete the cache");
                    isSafe = false;
                    break;
                }
            }
        }

        return isSafe;
    }

    /**
     * Will check to see if dropbox server is available.    This will be false only
     * when a network, retry or server exception occurs; any other Dropbox exception
     * still counts as the server being available.
     */
    public static boolean isServerAvailable() {

        boolean serverAvailable = false;
        logger.debug("Inside isDropboxServerAvailable");

        try {
            // Calls the account endpoint as a full round trip, so reaching the next line means the
            // server answered.
            DbxClientV2 client = DropboxHelper.getClient();
            client.users().getCurrentAccount();
            serverAvailable = true;

        } catch (DbxException de) {

            if (de instanceof NetworkIOException ||
                    de instanceof RetryException ||
                    de instanceof ServerException) {

                logger.warn("Dropbox Exception occurred while checking Server Availability: {}.\nLikely a Network Connection Error.", de.getClass().getName());
                serverAvailable = false;

            } else {
                logger.warn("Dropbox Exception occurred while checking Server Availability: {}.\nServer likely available.", de.getClass().getName());
                serverAvailable = true;
            }
        }

        return serverAvailable;
    }
}
