package ca.solleria.pwMinder.repository;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * Enumeration of PWMinder known filetypes.
 *
 */

public enum FileType
{
   PWM("pwm", "PWMinder Files"),
   CSV("csv", "Delimited Files"),
   TXT("txt", "Text Files"),
   HTML("html", "HTML Files"),
   /**
    * HTML and HTM share a description, so their filter labels differ only in the pattern.
    */
   HTM("htm", "HTML Files"),
   XML("xml", "XML Files"),
   ENC("enc", "Encrypted Files"),
   PWMCRYPT("pwmcrypt", "PWMinder Encrypted Files"),
   META("meta", "Meta Files"),
   ;

   // attributes
   private String extension;
   private String description;

   // constructor
   private FileType(String fileExtension, String fileDescription)
   {
      extension = fileExtension;
      description = fileDescription;
   }

   // access methods
   public final String getExtension()
   {
      return extension;
   }

   /**
    * Returns the enum item's extension with or without the leading dot.

    * @param leadingDot Add "." to extension.
    * @param uppercase Currently ignored; the result is always lowercase.
    * @return Formatted extension;
    */
   public final String getExtension(boolean leadingDot, boolean uppercase)
   {
      String result;
      String temp;

      if (leadingDot)
      {
         temp = String.format(".%s", extension);
      }
      else
      {
         temp = extension;
      }

      // The extensions above are already lowercase, so this leaves them unchanged. For example,
      // PWM with a leading dot gives ".pwm".
      result = temp.toLowerCase();

      // TODO add in support to case here

      return (result);
   }
   public final String getFilterPattern()
   {
      // For example, PWM gives "*.pwm", and getFilterLabel then gives "PWMinder Files (*.pwm)".
      return String.format("*.%s", extension);
   }

   public final String getDescription()
   {
      return description;
   }

   public final String getFilterLabel()
   {
      return (String.format("%s (%s)", description, getFilterPattern()));
   }

   /**
    * Tests whether the given File's extension matches this file type.
    * 
    * @param file File to test
    * @return Result of test
    */
   public final boolean matchesFile(File file)
   {
      return (matchesFileName(file.getName()));
   }

   /**
    * Tests whether the given file's extension matches this file type.
    * 
    * @param filename File to test
    * @return Result of test
    */
   public final boolean matchesFileName(String filename)
   {
      boolean result;
      String extension;

      // getExtension returns an empty string when there is no extension, so no type matches. The
      // comparison ignores case, so "data.PWM" matches PWM.
      extension = FilenameUtils.getExtension(filename);

      result = (extension.equalsIgnoreCase(this.extension));

      return (result);
   }

   /**
    * Adds the current filetype as a suffix to the bare filename
    * 
    * @param bareFilename Bare filename
    * @return Populated new filename with suffix
    */
   public final String addExtension(String bareFilename)
   {
      String newFilename = null;

      // Nothing checks for an existing extension, so "a.txt" becomes "a.txt.pwm". Use
      // replaceExtension to swap one extension for another.
      newFilename = String.format("%s.%s", bareFilename, extension);

      return (newFilename);
   }

   /**
    * Replaces the extension of the file's absolute path with the current filetype.
    * @param oldFile File to convert
    * @return Populated new filename with suffix
    */
   public final String addExtensionToFile(File oldFile)
   {
      String result;

      // The absolute path is used, so a relative File is resolved against the working directory.
      result = replaceExtension(oldFile.getAbsolutePath());

      return (result);
   }
   
   
   /**
    * Removes the extension if there is one, and adds the current filetype as a suffix.
    * @param oldFilename Current file to use
    * @return Populated new filename with suffix
    */
   public final String replaceExtension(String oldFilename)
   {
      String bareFilename;
      String newFilename;

      // Only the last extension is removed. For example, "a.b.txt" becomes "a.b.pwm".
      bareFilename = FilenameUtils.removeExtension(oldFilename);
      newFilename = addExtension(bareFilename);

      return (newFilename);
   }

   /**
    * This returns the bare extension, such as "pwm", not the constant name.
    */
   public final String toString()
   {
      return this.extension;
   }

}
