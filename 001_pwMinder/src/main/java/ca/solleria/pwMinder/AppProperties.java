/*
 * Reads application metadata once from properties/appProperties.xml on the class path and turns it
 * into display strings. getInstance creates the single instance on first use, and every getter
 * then reads from the loaded Properties. When a key is absent, or loading failed, a getter returns
 * null, and a formatted string shows the text null in that place.
 */
package ca.solleria.pwMinder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * Singleton that loads the appProperties.xml and returns the properties.
 */

public final class AppProperties
{
  /**
   * Replaced by the loaded set in the constructor; it stays empty when loading fails, which is
   * what makes the getters return null.
   */
  Properties properties = new Properties();
  private static AppProperties instance = null;

  /**
   * Resource name resolved by the system class loader relative to the class path root, not a file
   * system path.
   */
  private static String propertiesPath = "properties/appProperties.xml";

  /**
   * Loads properties/appProperties.xml through the system class loader. On failure the stack trace
   * is printed and properties stays empty, so getters return null values instead of throwing.
   */
  AppProperties()
  {

    try
    {
      ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();

      URL url = systemClassLoader.getResource(propertiesPath);

      // getResource returns null when the resource is absent; throwing IOException here sends that
      // case to the same catch as read errors.
      if (url == null)
      {
        throw new IOException("Could not open URL for: " + propertiesPath);
      }

      InputStream in = url.openStream();

      // Loading goes into a fresh Properties, so a partly read file never mixes with earlier
      // values.
      properties = new Properties();
      properties.loadFromXML(in);

      IOUtils.closeQuietly(in);
    }
    catch (InvalidPropertiesFormatException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Creates the instance on the first call; later calls return the same object, so the file is
   * read once per run.
   */
  public static AppProperties getInstance()
  {
    if (instance == null)
    {
      instance = new AppProperties();
    }

    return instance;
  }

  public final String getAppName()
  {
    return properties.getProperty("app.name");
  }

  private String getNameAndVersion()
  {
    return String.format("%s %s", getAppName(), getMajorMinorVersion());
  }

  public final String getVersionWithBuild()
  {
    String majorVersion = properties.getProperty("major.version");
    String minorVersion = properties.getProperty("minor.version");
    String externalBuild = properties.getProperty("external.build");
    String internalBuild = properties.getProperty("internal.build");

    return String.format("%s.%s.%s.%s", majorVersion, minorVersion, externalBuild, internalBuild);
  }

  /**
   * Same scheme without the internal build, e.g. 3.1.7 for the values above.
   */
  public final String getVersionWithExternalBuild()
  {
    String majorVersion = properties.getProperty("major.version");
    String minorVersion = properties.getProperty("minor.version");
    String externalBuild = properties.getProperty("external.build");

    return String.format("%s.%s.%s", majorVersion, minorVersion, externalBuild);
  }

  /**
   * Only the first two parts, e.g. 3.1.
   */
  public final String getMajorMinorVersion()
  {
    String majorVersion = properties.getProperty("major.version");
    String minorVersion = properties.getProperty("minor.version");
    return String.format("%s.%s", majorVersion, minorVersion);
  }

  private String getAuthor()
  {
    return properties.getProperty("author");
  }

  private String getCompany()
  {
    return properties.getProperty("company");

  }

  public final String getWebsite()
  {
    return properties.getProperty("website");
  }

  private String getProductUrl()
  {
    return properties.getProperty("product.url");
  }

  private String getUpdateUrl()
  {
    return properties.getProperty("update.url");
  }

  /**
   * Parses purchase.url as given; a malformed value reaches the caller as URISyntaxException.
   */
  public final URI getPurchaseUri() throws URISyntaxException
  {
    String storeURIString = properties.getProperty("purchase.url");
    URI storeUri = new URI(storeURIString);
    return storeUri;
  }

  private String getCopyrightYear()
  {
    return properties.getProperty("copyright.year");
  }

  public final String getCopyright()
  {
    String company = properties.getProperty("company");
    String year = properties.getProperty("copyright.year");

    return String.format("© %s %s", year, company);

  }
}
