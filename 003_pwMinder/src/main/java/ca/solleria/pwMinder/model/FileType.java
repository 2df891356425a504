package ca.solleria.pwMinder.model;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * Enum representing the extensions of files that the application can work with.
 */
public enum FileType {

    /**
     * HTML and HTM share one description, so their filter labels differ only in the pattern.
     */
    PWM("pwm", "PWMinder Files"),
    CSV("csv", "Delimited Files"),
    TXT("txt", "Text Files"),
    HTML("html", "HTML Files"),
    HTM("htm", "HTML Files"),
    XML("xml", "XML Files"),
    ENC("enc", "Encrypted Files"),
    PWMCRYPT("pwmcrypt", "PWMinder Encrypted Files"),
    META("meta", "Meta Files");

    private String extension;
    private String description;

    /**
     * Creates a FileType enumeration element using the extension
     * and the description.
     * @param extension
     * @param description
     */
    private FileType(String extension, String description){
         this.extension = extension;
         this.description = description;
    }

    /**
     * Gets the extension of the File Type
     */
    public final String getExtension(){
        return this.extension;
    }

    /**
     * Method that formats the extension; it is always converted to lowercase, and will
     * be returned with a dot prepended if the value of the first parameter is true.
     * Format will be either the extension (csv) when the first parameter is false,
     * or "dot-extension" (.csv) when the first parameter is true.
     * @param prependDot true to prepend a dot, or false otherwise
     * @param lowerCase not used
     * @return Formatted string
     */
    public final String formatExtension(boolean prependDot, boolean lowerCase){

        String formatted;
        if (prependDot){
            formatted = String.format(".%s", this.extension);
        } else {
            formatted = this.extension;
        }

        return formatted.toLowerCase();
    }

    /**
     * Gets a pattern to be used to filter a list of files (i.e. *.csv)
     */
    public final String getFilterPattern(){
        return String.format("*.%s", this.extension);
    }

    /**
     * Gets the description associated with this file type.
     */
    public final String getDescription(){
        return this.description;
    }

    /**
     * Returns a label for use in a file filter element in which the description
     * is prepended to the filter pattern (i.e. "Delimited Files (*.csv)").
     */
    public final String getFilterLabel(){
        return String.format("%s (%s)", this.description, this.getFilterPattern());
    }

    /**
     * Returns true if the specified File matches this file type.
     * @param file
     */
    public final boolean matchesFile(File file){
        return this.matchesName(file.getName());
    }

    /**
     * Returns true if the specified file name matches this file type.
     * @param fileName
     */
    public final boolean matchesName(String fileName){
        // Only the text after the last dot is compared, e.g. "a.tar.gz" gives "gz". A name with no
        // dot matches no type.
        String ext = FilenameUtils.getExtension(fileName);
        return ext.equalsIgnoreCase(this.extension);
    }

    /**
     * Adds the extension associated with this file type to the specified bare name.
     * @param bareName
     */
    public final String addExtension(String bareName){
        // Does not check for an existing extension, e.g. "vault.pwm" becomes "vault.pwm.meta".
        return String.format("%s.%s", bareName, this.extension);
    }

    /**
     * Replaces the extension of the absolute filepath of the given file with the
     * extension associated with this file type (i.e., dot + extension).
     * @param file
     */
    public final String addExtensionTo(File file){

        // Example: with PWM, "/home/u/data.csv" becomes "/home/u/data.pwm". A relative file is
        // first resolved against the working directory.
        String absPath = file.getAbsolutePath();
        return this.replaceExtension(absPath);
    }

    /**
     * Replace the extension element of the specified path with this extension.  If the specified
     * path does not contain an extension, then extension is added in standard fashion.
     * @param bareName
     */
    public final String replaceExtension(String bareName){

        // Strips only the last extension, e.g. "a.b.csv" becomes "a.b.pwm".
        String strippedName = FilenameUtils.removeExtension(bareName);
        return this.addExtension(strippedName);
    }

    /**
     * Returns string representation of object; the extension is returned.
     */
    @Override
    public final String toString(){
        return this.extension;
    }
}
