/*
 * Accepts an entry when it is a directory or when FileType.PWM matches the file, and logs each
 * path it tests at debug level.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.pwMinder.model.FileType;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Filename filter that accepts directories and files of the PWM file type.
 */
public class PwmFileFilter implements FilenameFilter
{
    private static final Logger logger = LogManager.getLogger(PwmFileFilter.class);

    @Override
    public boolean accept(File dir, String name)
    {
        // The name is resolved against dir so that the directory and type checks look at the real
        // entry, not at a path relative to the working directory.
        File file = new File(dir, name);
        logger.debug("file: {}", file.getAbsolutePath());
        if (file.isDirectory()) return true;

        return FileType.PWM.matchesFile(file);
    }
}
