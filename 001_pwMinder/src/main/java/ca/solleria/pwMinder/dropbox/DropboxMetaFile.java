/*
 * Keeps a per-file record of Dropbox metadata as an XML properties file in the Dropbox cache
 * folder, with this object serving as the Properties map that is read and written. The meta file
 * is found from the repository file's base name. Its values come either from a Dropbox
 * FileMetadata or, when only a remote path is known, from placeholder values. Each write loads
 * what is already on disk, overlays the new values and rewrites the whole file. Getters load
 * lazily through the loaded flag, and every write clears that flag so the next read goes back to
 * disk.
 */
package ca.solleria.pwMinder.dropbox;

import ca.solleria.pwMinder.AppearanceChecker;
import ca.solleria.pwMinder.category.FileType;

import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dropbox metadata about the file is stored in a file in the Dropbox Cache folder.
 * <p>
 * The name of the meta file is based on the name of the file to which it corresponds.
 * So Repository.xml corresponds to Repository.meta
 * <p>
 * The meta information is stored in the meta file in XML form in a set of Properties.
 */
public class DropboxMetaFile extends Properties {
    private static long serialVersionUID = 7752977737697051785L;

    private static Logger logger = LogManager.getLogger(DropboxMetaFile.class);
    /**
     * Location of the backing XML file; fixed at construction and used by every load, write,
     * exists and delete.
     */
    private File metaFile;

    private static String PATH_KEY = "dbx.path";
    private static String PATH_DEFAULT = "";
    private static String PATH_LOWER_KEY = "dbx.path_lower";
    private static String PATH_LOWER_DEFAULT = "";
    private static String ID_KEY = "dbx.id";
    private static String ID_DEFAULT = "";
    private static String NAME_KEY = "dbx.name";
    private static String NAME_DEFAULT = "";
    private static String ICON_NAME_KEY = "dbx.iconName";
    private static String ICON_NAME_DEFAULT = "page_white";
    private static String THUMBNAIL_KEY = "dbx.mightHaveThumbnail";
    private static String THUMBNAIL_DEFAULT = "false";
    private static String NUM_BYTES_KEY = "dbx.numBytes";
    private static String NUM_BYTES_DEFAULT = "0";
    private static String HUMAN_SIZE_KEY = "dbx.humanSize";
    private static String HUMAN_SIZE_DEFAULT = "0 kB";
    private static String LAST_MODIFIED_KEY = "dbx.lastModified";
    private static String LAST_MODIFIED_DEFAULT = "0";
    private static String CLIENT_MTIME_KEY = "dbx.clientMtime";
    private static String CLIENT_MTIME_DEFAULT = "0";
    private static String REV_KEY = "dbx.rev";
    private static String REV_DEFAULT = "0";

    /**
     * Key kept apart from the dbx.* values and written only by setUploadedFlag, so the store path
     * leaves any value already on disk in place.
     */
    private static String UPLOADED_FLAG_KEY = "uploaded.flag";

    /**
     * True once load has read an existing file; stays false while the file is missing, so getters
     * keep calling load until the file appears.
     */
    private boolean loaded = false;

    /**
     * Only the base name counts, so Repository.xml and Repository.bak map to the same meta file in
     * the cache folder.
     */
    public DropboxMetaFile(File repositoryFile) {
        String baseName = FilenameUtils.getBaseName(repositoryFile.getName());
        String metaFileName = FileType.META.addExtension(baseName);
        metaFile = new File(DropboxManager.getCacheFolder(), metaFileName);
    }

    private DropboxMetaFile(String repositoryFileName) {
        String baseName = FilenameUtils.getBaseName(repositoryFileName);
        String metaFileName = FileType.META.addExtension(baseName);
        metaFile = new File(DropboxManager.getCacheFolder(), metaFileName);
    }

    public final void load() throws IOException {
        if (metaFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(metaFile);
                // loadFromXML adds entries to this map without clearing it, so keys already in
                // memory survive unless the file holds the same key.
                this.loadFromXML(fis);
            } catch (IOException exception) {
                throw exception;
            } finally {
                IOUtils.closeQuietly(fis);
            }
            // Reached only when reading succeeded; a failed read rethrows and leaves loaded
            // unchanged.
            loaded = true;
        }
    }

    /**
     * Maps the Dropbox fields one to one, except that the icon name and thumbnail hint are not
     * taken from the metadata.
     */
    public final void updateFromMetadata(FileMetadata metadata) throws IOException {
        String name = metadata.getName();
        String id = metadata.getId();
        Date clientModified = metadata.getClientModified();
        Date serverModified = metadata.getServerModified();
        String rev = metadata.getRev();
        long size = metadata.getSize();
        String pathDisplay = metadata.getPathDisplay();
        String pathLower = metadata.getPathLower();
        // The byte count is turned into display text here, at write time, and stored as its own
        // property.
        String humanSize = AppearanceChecker.toHumanReadableSize(size);
        String iconName = ICON_NAME_DEFAULT;
        boolean mightHaveThumbnail = Boolean.getBoolean(THUMBNAIL_DEFAULT);

        store(name, id, clientModified, serverModified, rev, size, pathDisplay, pathLower, humanSize, iconName, mightHaveThumbnail);
    }

    /**
     * Used when no FileMetadata is available: id is empty, rev is "0", size is zero and both
     * timestamps are the current time.
     */
    public final void updateFromPath(String path) throws IOException {
        logger.debug("Updating meta data file using path: '{}'",path );
        // For "/Backups/Repository.xml" this gives "Repository.xml"; a path with no slash gives
        // lastIndexOf -1, so the whole string becomes the name.
        String name = path.substring(path.lastIndexOf("/") + 1);
        Date clientModified = new Date();
        Date serverModified = new Date();
        String rev = "0";
        long size = 0;
        String pathDisplay = path;
        // Here the lower-case path is derived locally, rather than taken from the server as in
        // updateFromMetadata.
        String pathLower = path.toLowerCase();
        String humanSize = "0 kB";
        String iconName = ICON_NAME_DEFAULT;
        boolean mightHaveThumbnail = Boolean.getBoolean(THUMBNAIL_DEFAULT);

        store(name, "", clientModified, serverModified, rev, size, pathDisplay, pathLower, humanSize, iconName, mightHaveThumbnail);
    }

    private void store(String name, String id, Date clientModified, Date serverModified, String rev, long size, String pathDisplay, String pathLower, String humanSize, String iconName, boolean mightHaveThumbnail) throws IOException {
        // ensure we are not overwriting existing file values
        load();

        // All eleven dbx.* values are replaced on each store, while other keys read by the
        // preceding load, such as the uploaded flag, are written back unchanged.
        setProperty(NAME_KEY, name);
        setProperty(ID_KEY, id);
        setProperty(CLIENT_MTIME_KEY, Long.toString(clientModified.getTime()));
        setProperty(LAST_MODIFIED_KEY, Long.toString(serverModified.getTime()));
        setProperty(REV_KEY, rev);
        setProperty(NUM_BYTES_KEY, Long.toString(size));
        setProperty(PATH_KEY, pathDisplay);
        setProperty(PATH_LOWER_KEY, pathLower);
        setProperty(HUMAN_SIZE_KEY, humanSize);
        setProperty(ICON_NAME_KEY, iconName);
        setProperty(THUMBNAIL_KEY, Boolean.toString(mightHaveThumbnail));

        // Opening the stream truncates the file, so the full property set must already be in
        // memory, which the earlier load ensures.
        FileOutputStream fos = new FileOutputStream(metaFile);
        try {
            this.storeToXML(fos, String.format("Updated on: %s", new Date().toString()));
        } catch (IOException exception) {
            throw exception;
        } catch (Exception exception) {
            logger.warn("Error storing meta file: {}", metaFile.getName(), exception);
        } finally {
            IOUtils.closeQuietly(fos);
        }
        // Forces the next getter to re-read the file rather than trust the in-memory map.
        loaded = false;
    }

    /**
     * Loads first so that rewriting the file keeps the Dropbox values already stored.
     */
    public final void setUploadedFlag(boolean uploadedFlag) throws IOException {
        if (!loaded) load();
        setProperty(UPLOADED_FLAG_KEY, Boolean.toString(uploadedFlag));
        FileOutputStream fos = new FileOutputStream(metaFile);
        try {
            this.storeToXML(fos, String.format("Updated on: %s", new Date().toString()));
        } catch (IOException exception) {
            throw exception;
        } catch (Exception exception) {
            logger.warn("Error storing meta file: {}", metaFile.getName(), exception);
        } finally {
            IOUtils.closeQuietly(fos);
        }
        loaded = false;
    }


    /**
     * Each getter falls back to its default when the key is absent, including when no meta file
     * exists yet.
     */
    public final String getPath() throws IOException {
        if (!loaded) load();
        return this.getProperty(PATH_KEY, PATH_DEFAULT);
    }

    private String getPathLower() throws IOException {
        if (!loaded) load();
        return this.getProperty(PATH_LOWER_KEY, PATH_LOWER_DEFAULT);
    }

    public final String getId() throws IOException {
        if (!loaded) load();
        return this.getProperty(ID_KEY, ID_DEFAULT);
    }

    public final String getName() throws IOException {
        if (!loaded) load();
        return this.getProperty(NAME_KEY, NAME_DEFAULT);
    }

    @Deprecated
    private String getIconName() throws IOException {
        if (!loaded) load();
        return this.getProperty(ICON_NAME_KEY, ICON_NAME_DEFAULT);
    }

    @Deprecated
    private boolean hasThumbnail() throws IOException {
        if (!loaded) load();
        return Boolean.parseBoolean(this.getProperty(THUMBNAIL_KEY, THUMBNAIL_DEFAULT));
    }

    /**
     * A value that fails to parse is logged and reported as 0 bytes.
     */
    private long getNumBytes() throws IOException {
        if (!loaded) load();
        long numBytes = 0;
        String numBytesString = this.getProperty(NUM_BYTES_KEY, NUM_BYTES_DEFAULT);
        try {
            numBytes = Long.parseLong(numBytesString);
        } catch (NumberFormatException pe) {
            logger.warn("Error parsing numBytes", pe);
        }
        return numBytes;
    }

    private String getHumanSize() throws IOException {
        if (!loaded) load();
        return this.getProperty(HUMAN_SIZE_KEY, HUMAN_SIZE_DEFAULT);
    }

    /**
     * Stored as epoch milliseconds: the default "0" gives the epoch itself, while text that cannot
     * be parsed gives the current time.
     */
    public final Date getLastModified() throws IOException {
        if (!loaded) load();
        Date lastModified = new Date();
        String lastModifiedString = this.getProperty(LAST_MODIFIED_KEY, LAST_MODIFIED_DEFAULT);
        try {
            long lastModifiedTimestamp = Long.parseLong(lastModifiedString);
            lastModified = new Date(lastModifiedTimestamp);
        } catch (NumberFormatException nfe) {
            logger.warn("Error parsing lastModifiedTimestamp", nfe);
        }
        return lastModified;
    }

    /**
     * Same parsing as getLastModified, applied to the client-side modification time.
     */
    public final Date getClientMtime() throws IOException {
        if (!loaded) load();
        Date clientMtime = new Date();
        String clientMtimeString = this.getProperty(CLIENT_MTIME_KEY, CLIENT_MTIME_DEFAULT);
        try {
            long clientMtimeTimestamp = Long.parseLong(clientMtimeString);
            clientMtime = new Date(clientMtimeTimestamp);
        } catch (NumberFormatException nfe) {
            logger.warn("Error parsing lastModifiedTimestamp", nfe);
        }
        return clientMtime;
    }

    public final String getRev() throws IOException {
        if (!loaded) load();
        return this.getProperty(REV_KEY, REV_DEFAULT);
    }

    /**
     * With no stored flag, getProperty returns null and Boolean.valueOf(null) yields false.
     */
    public final boolean isUploaded() throws IOException {
        if (!loaded) load();
        return Boolean.valueOf(this.getProperty(UPLOADED_FLAG_KEY));
    }

    /**
     * Checks only the meta file on disk, not any loaded values.
     */
    public final boolean exists() {
        return metaFile.exists();
    }

    /**
     * Removes only the file on disk; properties already in memory and the loaded flag are not
     * reset.
     */
    public final boolean delete() {
        return metaFile.delete();
    }
}
