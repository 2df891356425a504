/*
 * A FilenameFilter that accepts directories and files that FileType.CSV or FileType.TXT matches,
 * and rejects everything else.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.repository.FileType;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileTypeFilter implements FilenameFilter {
    private static Logger logger = LogManager.getLogger(FileTypeFilter.class);

    @Override
    public boolean accept(File dir, String name) {
        File file = new File(dir, name);
        logger.debug("file: {}", file.getAbsolutePath());
        // Directories are accepted so they stay listed and can be browsed.
        if (file.isDirectory()) {
            return true;
        } else if (FileType.CSV.matchesFile(file) || FileType.TXT.matchesFile(file)) {
            return true;
        } else {
            return false;
        }
    }
}
