package ca.solleria.pwMinder;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.Charsets;

/**
 * Adds charsets to the commons-io Charsets constants. Each lookup runs at class initialisation and
 * throws if the JVM lacks that charset.
 */
public final class Encodings extends Charsets {
  // WINDOWS_1252, Windows Latin-1, or ANSI is based on ISO 8859-1
  static Charset WINDOWS_1252 = Charsets.toCharset("windows-1252");
  
  // MAC_ROMAN is an extension of US-ASCII
  static Charset MAC_ROMAN = Charsets.toCharset("MacRoman");
  
  /**
   * Hides the UTF_8 field inherited from Charsets.
   */
  public static Charset UTF_8 = StandardCharsets.UTF_8;
}
