/*
 * java.io counterpart of the file-chooser filter: it accepts an entry when the entry is a
 * directory or when FileType.PWM matches it, and it logs each entry's absolute path at debug
 * level.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.repository.FileType;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Filter that accepts directories and password files.
 * 
 * 
 */
public class PwmFilenameFilter implements FilenameFilter {

  private static Logger logger = LogManager.getLogger(PwmFilenameFilter.class);
  
  /*
   * (non-Javadoc)
   * 
   * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
   */
  @Override
  public boolean accept(File dir, String name) {
    boolean acceptFile = false;

    // The name is resolved against dir because isDirectory and matchesFile need the full path, not
    // the bare name.
    File file = new File(dir, name);
    logger.debug("file: {}", file.getAbsolutePath());
    if (file.isDirectory()) {
      acceptFile = true;
    }
    else {
      acceptFile = FileType.PWM.matchesFile(file);
    }
    return acceptFile;
  }
}
