/*
 * Filename filter for the native file dialog that lets through directories and files matching the
 * CSV or TXT type.
 */
package ca.solleria.pwMinder.gui;

import java.io.File;
import java.io.FilenameFilter;

import ca.solleria.pwMinder.model.FileType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportFileFilter
implements FilenameFilter {
    private static final Logger logger = LogManager.getLogger(ImportFileFilter.class);

    @Override
    public boolean accept(File file, String name) {
        File file2 = new File(file, name);
        logger.debug("file: {}", file2.getAbsolutePath());
        // Directories are accepted so the user can still browse into folders while other files are
        // filtered out.
        if (file2.isDirectory()) {
            return true;
        }
        if (FileType.CSV.matchesFile(file2) || FileType.TXT.matchesFile(file2)) {
            return true;
        }
        return false;
    }
}
