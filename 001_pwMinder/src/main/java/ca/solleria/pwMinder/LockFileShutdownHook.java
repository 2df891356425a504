/*
 * A Thread which, when run (as a JVM shutdown hook, for instance), deletes the lock file at the
 * path given to its constructor if that file exists, and prints any exception's message to stderr.
 */
package ca.solleria.pwMinder;

import java.io.File;

public final class LockFileShutdownHook extends Thread {

  private File lockFile;

  public LockFileShutdownHook(String name, String lockFilePath) {
    super(name);
    lockFile = new File(lockFilePath);
  }

  @Override
  public final void run() {
    System.out.println("Inside Shut Down hook.");
    try {
      if (lockFile.exists()) {
        lockFile.delete();
      }
    } catch (Exception e) {
      System.err.println("Error: " + e.getMessage());
    }
  }
}
