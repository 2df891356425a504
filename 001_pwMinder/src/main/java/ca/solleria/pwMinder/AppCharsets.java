/*
 * Holds shared charset constants: Windows-1252 and MacRoman are looked up by name through Commons
 * IO when the class loads, and UTF-8 comes from StandardCharsets.
 */
package ca.solleria.pwMinder;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.Charsets;

public final class AppCharsets extends Charsets {
    private static String windowsCharsetName = "windows-1252";
    private static String macRomanCharsetName = "MacRoman";
    static Charset windows1252 = Charsets.toCharset(windowsCharsetName);
    static Charset macRoman = Charsets.toCharset(macRomanCharsetName);
    public static Charset utf8 = StandardCharsets.UTF_8;
}
