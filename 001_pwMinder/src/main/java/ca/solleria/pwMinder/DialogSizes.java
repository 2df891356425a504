/*
 * Gathers application-wide constants in static fields: resource and log paths, date and time
 * patterns, the platform menu shortcut mask, byte arrays and encoded strings for the crypto code,
 * character sets and a regular expression for text checks, the file chooser size and a Dropbox
 * folder path. There is no instance state. Every value is set once when the class loads, and other
 * classes can reach only the public fields.
 */
package ca.solleria.pwMinder;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.SimpleDateFormat;

final public class DialogSizes {
    // General constants
    private static String version = "2.6";
    // File and rsrc stuff
    private static String imagePath = "/img/";
    /**
     * These sub-folder names end in a slash and have no leading one, so a file name can be
     * appended directly without adding a separator.
     */
    private static String toolbarPath = "toolbar/";
    private static String menubarPath = "menubar/";
    private static String repositoryTreePath = "repository_tree/";
    private static String customPath = "custom/";
    /**
     * A path starting with "./" is relative, so it resolves against the process working directory,
     * not against the ~/.pwminder folder that the other classes build from the user's home.
     */
    private static String minderLogPath = "./log/pwMinder.log";
    private static String generatorLogPath = "./log/pwGenerator.log";
    private static String tabSeparator = "\t";
    private static String dateFormatPattern = "yyyy=mm-dd";
    /**
     * In SimpleDateFormat syntax HH is the hour from 0 to 23 and mm is the minute, so 2:05:09 PM
     * prints as 14:05:09.
     */
    private static String timeFormatPattern = "HH:mm:ss";
    private static SimpleDateFormat dateFormatter;

    static {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");
    }

    // Shortcut and shortcut constraints
    public static final int MENU_SHORTCUT_MASK =
            Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
    // Crypto
    public static byte[] seedBytes = {80, 66, 69, 87, 105, 116, 104, 77, 68, 53, 65, 110, 100, 68, 69, 83};
    public static byte[] credentialBytes = {65, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103};
    public static byte[] cipherNameBytes = {65, 69, 83};
    public static byte[] saltBytes = "KEY_PLACEHOLDER".getBytes();
    public static byte[] macSaltBytes = "SALT_PLACEHOLDER".getBytes();
    // Encoded data
    private static String encodedDataA = "WxOJZ1EuCUUWzE3mjiYYf98zsvdOKglPR4kLg6F+/oSs05bodc0A9oaPIQzEDBIehKoHwlzgGqZQNTrEcdohYytTmefVZyIYeB0Ba7dZj7UrOhsCaR8hivviO6ldfgqS4LE1peTSMsP1pDjtO27HSjmwLESwdISubTZaoz7602YxKpc1cUq78eWkoYE6Y4pSwNK9kDF6ysZ0fYPCn4HBY8qAsWXReI0vRpSCqlXXu9yjP3TT6NbyApgOuNyZxqGvFBkF3JDZYcP1jbpVZqqIP5OI7fXbD8wEF3+W35Y5FJ2LhEYbYq3AV8iJr6fZTb3VHGzezjLrkEbzN8fWTsKq12iS2XD7yq9/en5iIM0TxZZCejQHFm0jMcbgKY2lAd/lDCz8ZnAIO2+lQ8aNufYkXApY4t3FbMAW3KQz68DScOYP+TWCNVZLUckik9BDAI1oV0mKcfCAI53Ycr7rRsj6gQiFNKtLO555xhKaXau42rghKtbcY56e0VpMtUwXgm6wceJ6bebj55xMW+6Y4pX3iGf9YGWReVGbEO9AvP8L1qZ/lJxhQJH2snOyeq6ap+PUyBhGEaWoVgHabkdVojRDEIS80yLVc2IQckbsRI1ttOIUzjRoXGZLPU5lK8pJEbyYocxvNBFLXFHwe/11kPQSI39fp8JqCh4MIunKDx86LQBEDWsPQoR4PGUzG9schngFocQ/N7e84NnyMLJ2G3gHfwVaiZEfQf0v9JK2g1FdqISLE752uds1tzBvP9GsXmtk7wPzI+zJt2M=";
    private static String encodedDataB = "WxOJZ1EuCUUWzE3mjiYYf98zsvdOKglPR4kLg6F+/oSs05bodc0A9oaPIQzEDBIehKoHwlzgGqZQNTrEcdohYytTmefVZyIYeB0Ba7dZj7UrOhsCaR8hivviO6ldfgqS4LE1peTSMsP1pDjtO27HSjmwLESwdISubTZaoz7602YxKpc1cUq78eWkoYE6Y4pSwNK9kDF6ysZ0fYPCn4HBY8qAsWXReI0vRpSCqlXXu9yjP3TT6NbyApgOuNyZxqGvFBkF3JDZYcP1jbpVZqqIP5OI7fXbD8wEF3+W35Y5FJ2LhNYbYq3AV8iJr6fZTb3VHGzezjLrkEbzN8fWTsKq19iS2XD7yq9/en5iIM0TxZZCejQHFm0jMcbgKY2lAd/lDCz8ZnAIO2+lQ8aNufYkXApY4t3FbMAW3KQz68DScOYP+TWCNVZLUckik9BDAI1oV0mKcfCAI53Ycr7rRsj6gQiFNKtLO555xhKaXau42rghKtbcY56e0VpMtUwXgm6wceJ6bebj55xMW+6Y4pX3iGf9YGWReVGbEO9AvP8L1qZ/lJxhQJH2snOyeq6ap+PUyBhGEaWoVgHabkdVojRDEIS80yLVc2IQckbsRI1ttOIUzjRoXGZLPU5lK8pJEbyYocxvNBFLXFHwe/11kPQSI39fp8JqCh4MIunKDx86LQBEDWsPQoR4PGUzG9schngFocQ/N7e84NnyMLJ2G3gHfwVaiZEfQf0v9JK2g1FdqISLE752uds1tzBvP9GsXmtk7wPzI+zJt2M=";
    // Blob stuff
    private static String blobW = "lA_vqEzk352ghLTph1H4";
    private static String blobX = "UERaiCX_0euDsXWt89AG";
    private static String blobY = "baImkG1nz_D1Z7UgFbsv";
    private static String blobZ = "R7LTccEeUvmX9BrmYwgwrzZ1OeGzOy73";
    // Others
    private static String blobA = "A46TccEeUvmX9BrmYwgwrzZ1OeGzOy84";
    private static String blobB = "UERaiXX_0euDsXWt89AG";
    private static String blobC = "VERaiXX_0euDsXWt89AG";
    private static byte[] scratchBytes;
    // RegEx, entities, etc.
    private static String newlineEntity = "&#10;";
    /**
     * ASCII a-z, then the lower-case Latin-1 letters U+00E0 to U+00FF except U+00F7, then U+0153:
     * 26 + 31 + 1 = 58 characters.
     */
    private static String latinLowerChars =
            "abcdefghijklmnopqrstuvwxyz" +                      // Latin base,
            "\u00E0\u00E1\u00E2\u00E3\u00E4\u00E5\u00E6\u00E7" +
            "\u00E8\u00E9\u00EA\u00EB" +
            "\u00EC\u00ED\u00EE\u00EF" +
            "\u00F0\u00F1\u00F2\u00F3\u00F4\u00F5\u00F6\u00F8" +   // \u00F7 is excluded: symbol used for division
            "\u00F9\u00FA\u00FB\u00FC" +
            "\u00FD\u00FE\u00FF" +
            "\u0153";                                           // Ligatured character
    /**
     * String.toUpperCase uses the default locale. U+00FF becomes U+0178 and U+0153 becomes U+0152,
     * both outside Latin-1, and under a Turkish locale 'i' maps to U+0130. Each character in the
     * set maps to exactly one character, so the result also has 58 characters.
     */
    public static final String latinUpperChars = latinLowerChars.toUpperCase();
    private static String emailPattern = "[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}";
    // GUI stuff
    public static final Dimension FILE_CHOOSER_SIZE = new Dimension(800, 400);
    // App specific Features
    private static String dropboxAppFolder = "Dropbox/Apps/pwMinder";
}
