/*
 * Swing file-chooser filter that shows every directory, so the user can browse into it, and any
 * file that FileType.PWM matches; its description text also comes from FileType.PWM.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.repository.FileType;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter that accepts directories and password files.
 * 
 * 
 */
public final class PwmFileFilter extends FileFilter {
  
  @Override
  public final boolean accept(final File f) {
    boolean acceptFile = false;

    if (f.isDirectory()) {
      acceptFile = true;
    }
    else {
      acceptFile = FileType.PWM.matchesFile(f);
    }
    return acceptFile;
  }

  @Override
  public final String getDescription() {
    return FileType.PWM.getDescription();
  }
}
