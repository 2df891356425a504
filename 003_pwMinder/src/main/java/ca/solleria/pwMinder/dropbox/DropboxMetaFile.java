/*
 * Holds the Dropbox details for one file as a Properties map stored as XML in the cache directory,
 * in a meta file named after the file's base name. The public saveMetadata copies fields from a
 * FileMetadata, and updatePath writes placeholder values for a bare path. Both pass through the
 * private saveMetadata, which loads the existing file, overwrites the dbx.* keys and rewrites the
 * whole file. The getters load from disk lazily through the loaded flag. Each write clears that
 * flag, so the next getter reads the file again.
 */
package ca.solleria.pwMinder.dropbox;

import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.repository.FileType;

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
 * DropboxMetaFile is meta data file.
 */
public class DropboxMetaFile extends Properties {

    private static final Logger logger = LogManager.getLogger(DropboxMetaFile.class);

    /**
     * Location of the XML meta file. It is fixed at construction and may not exist yet.
     */
    private final File file;

    /**
     * True only after a successful load from an existing file. Every write sets it back to false,
     * so getters call loadFile again.
     */
    private boolean loaded = false;

    /**
     * Constructor that accepts a File whose base name is used to name the
     * meta file in the Dropbox cache directory.
     * @param file
     */
    public DropboxMetaFile(File file){

        // A source named "vault.pwm" gives the base name "vault", so its directory and extension
        // are dropped.
        String baseName = FilenameUtils.getBaseName(file.getName());
        String metaName = FileType.META.addExtension(baseName);
        this.file = new File(DropboxHelper.getCacheFolder(), metaName);
    }

    /**
     * When the file is missing, nothing is read and loaded stays false. loadFromXML adds to the
     * map without clearing it, so values set in memory but missing from the file are kept.
     */
    public final void loadFile() throws IOException {

        FileInputStream fis = null;
        if (this.file.exists()) {
            try {
                fis = new FileInputStream(this.file);
                this.loadFromXML(fis);
            } catch (IOException ioe) {
                throw ioe;

            } finally {
                IOUtils.closeQuietly(fis);
            }

            // Reached only when loadFromXML did not throw, so a failed read leaves the flag false.
            loaded = true;
        }
    }

    /**
     * Also stores a formatted size and a fixed icon name beside the raw byte count.
     */
    public final void saveMetadata(FileMetadata fileInfo) throws IOException {

        String fileName = fileInfo.getName();
        String fileId = fileInfo.getId();
        Date clientModifiedTimestamp = fileInfo.getClientModified();
        Date lastModifiedTimestamp = fileInfo.getServerModified();
        String revId = fileInfo.getRev();
        long numBytes = fileInfo.getSize();
        String pathDisplay = fileInfo.getPathDisplay();
        String pathLower = fileInfo.getPathLower();

        String humanSize = DesktopUtils.formatSize(numBytes);
        String iconName = "page_white";

        boolean mightHaveThumbnail = Boolean.getBoolean("false");

        this.saveMetadata(
                fileName, fileId, clientModifiedTimestamp,
                lastModifiedTimestamp, revId, numBytes,
                pathDisplay, pathLower, humanSize, iconName, mightHaveThumbnail);
    }

    /**
     * Used when no server metadata is available: the id is empty, both timestamps are the current
     * time, rev is "0" and the size is 0 bytes.
     */
    public final void updatePath(String path) throws IOException {

        logger.debug("Updating meta data file using path: '{}'", path);

        // The substring keeps the last segment, e.g. "/dir/a.pwm" gives "a.pwm". A path with
        // no "/" is used whole.
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        String fileId = "";
        Date clientModifiedTimestamp = new Date();
        Date lastModifiedTimestamp = new Date();
        String revId = "0";
        long numBytes = 0;
        String pathDisplay = path;
        String pathLower = path.toLowerCase();
        String humanSize = "0 kB";
        String iconName = "page_white";

        boolean mightHaveThumbnail = Boolean.getBoolean("false");

        this.saveMetadata(
                fileName, fileId, clientModifiedTimestamp,
                lastModifiedTimestamp, revId, numBytes,
                pathDisplay, pathLower, humanSize, iconName, mightHaveThumbnail);
    }

    /**
     * The whole map is written back, so any keys already present, such as uploaded.flag, must be
     * in memory first.
     */
    private void saveMetadata(String fileName, String fileId, Date clientModifiedTimestamp,
                              Date lastModifiedTimestamp, String rev, long numBytes, String path,
                              String pathLower, String humanSize, String iconName, boolean mightHaveThumbnail) throws IOException {

        // Loads the file first so that rewriting it keeps keys that this method does not set.
        this.loadFile();

        this.setProperty("dbx.name", fileName);
        this.setProperty("dbx.id", fileId);
        this.setProperty("dbx.clientMtime", Long.toString(clientModifiedTimestamp.getTime()));
        this.setProperty("dbx.lastModified", Long.toString(lastModifiedTimestamp.getTime()));
        this.setProperty("dbx.rev", rev);
        this.setProperty("dbx.numBytes", Long.toString(numBytes));
        this.setProperty("dbx.path", path);
        this.setProperty("dbx.path_lower", pathLower);
        this.setProperty("dbx.humanSize", humanSize);
        this.setProperty("dbx.iconName", iconName);
        this.setProperty("dbx.mightHaveThumbnail", Boolean.toString(mightHaveThumbnail));

        //  write to xml
        FileOutputStream fos = new FileOutputStream(this.file);
        try {
            String comment = String.format("Updated on: %s", new Date().toString());
            this.storeToXML(fos, comment);

        } catch (IOException ioe) {
            throw ioe;

        } catch (Exception e) {
            logger.warn("Error storing meta file: {}", this.file.getName(), e);

        } finally {
            IOUtils.closeQuietly(fos);
        }

        // Forces the next getter to read the file again, including any values written by other
        // instances.
        loaded = false;
    }

    /**
     * Loads first only when needed, so the rewrite keeps the stored dbx.* keys.
     */
    public final void setUploaded(boolean uploaded) throws IOException {
        if (!loaded){
            this.loadFile();
        }

        this.setProperty("uploaded.flag", Boolean.toString(uploaded));

        FileOutputStream fos = new FileOutputStream(this.file);
        try {
            String comment = String.format("Updated on: %s", new Date().toString());
            this.storeToXML(fos, comment);

        } catch (IOException ioe) {
            throw ioe;

        } catch (Exception e) {
            logger.warn("Error storing meta file: {}", this.file.getName(), e);

        } finally {
            IOUtils.closeQuietly(fos);
        }

        loaded = false;
    }

    /**
     * The getters follow one pattern: load lazily, then return the stored value or a default when
     * the key is missing. Here the default is "".
     */
    public final String getPath() throws IOException {
        if (!loaded){
            this.loadFile();
        }
        return this.getProperty("dbx.path", "");
    }

    public final String getId() throws IOException {
        if (!loaded){
            this.loadFile();
        }
        return this.getProperty("dbx.id", "");
    }

    public final String getName() throws IOException {
        if (!loaded){
            this.loadFile();
        }
        return this.getProperty("dbx.name", "");
    }

    /**
     * A missing key gives "0", which is the epoch. Text that cannot be parsed is logged and the
     * current time is returned.
     */
    public final Date getServerModified() throws IOException {

        if (!loaded){
            this.loadFile();
        }

        Date modified = new Date();
        String timestamp =  this.getProperty("dbx.lastModified", "0");
        try {
            long stamp = Long.parseLong(timestamp);
            modified = new Date(stamp);

        } catch (NumberFormatException nfe){
            logger.warn("Error parsing lastModifiedTimestamp", nfe);
        }

        return modified;
    }

    /**
     * Same rules as getServerModified, applied to the dbx.clientMtime key.
     */
    public final Date getClientModified() throws IOException {

        if (!loaded){
            this.loadFile();
        }

        Date modified = new Date();
        String timestamp =  this.getProperty("dbx.clientMtime", "0");
        try {
            long stamp = Long.parseLong(timestamp);
            modified = new Date(stamp);

        } catch (NumberFormatException nfe){
            logger.warn("Error parsing lastModifiedTimestamp", nfe);
        }

        return modified;
    }

    public final String getRev() throws IOException {
        if (!loaded){
            this.loadFile();
        }
        return this.getProperty("dbx.rev", "0");
    }

    /**
     * The size of the Dropbox file in bytes; size() is the number of properties.
     */
    public final long getSize() throws IOException {
        if (!loaded){
            this.loadFile();
        }
        // A value that is not a number throws NumberFormatException to the caller. No fallback is
        // used here.
        return Long.parseLong(this.getProperty("dbx.numBytes", "0"));
    }

    public final boolean isUploaded() throws IOException {
        if (!loaded){
            this.loadFile();
        }
        // A missing flag gives Boolean.valueOf(null), which is false.
        return Boolean.valueOf(this.getProperty("uploaded.flag"));
    }

    /**
     * Checks only the file on disk, not the properties held in memory.
     */
    public final boolean exists() {
        return this.file.exists();
    }

    /**
     * Removes only the file on disk. The in-memory properties and the loaded flag are left as they
     * are.
     */
    public final boolean delete() {
        return this.file.delete();
    }
}
