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
 * Simple class for application properties such as version and title
 * 
 */
public final class AppInfo {

  Properties properties = new Properties();

  private static AppInfo instance = null;

  /**
   * Loads appProperties.xml from the system class loader's classpath. Failures are printed and not
   * rethrown, so construction always completes: properties stays empty if the resource is missing
   * or cannot be opened, and may be empty if the XML is invalid.
   */
  private AppInfo() {
    InputStream xmlStream;
    ClassLoader classLoader;
    URL url;
    try {
      // try to load from URL
      classLoader = ClassLoader.getSystemClassLoader();
      url = classLoader.getResource("appProperties.xml");
      if (url == null) {
        throw new IOException(
            "Could not open URL for: appProperties.xml");
      }
      xmlStream = url.openStream();

      // load the XML Properties file into the properties object
      properties = new Properties();
      properties.loadFromXML(xmlStream);

      // We are done with the stream now, so close it.
      IOUtils.closeQuietly(xmlStream);

    } catch (InvalidPropertiesFormatException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Get an instance of the AppInfo class
   * 
   * @return The singleton instance of the AppInfo class
   */
  public static AppInfo getInstance() {
    // Creates the instance on the first call and returns that same object on every later call.
    if (instance == null) {
      instance = new AppInfo();
    }
    return instance;
  }

  public final String getAppName() {
    return properties.getProperty("app.name");
  }

  public final String getTitle() {
    String title;
    // Joins the name and the short version with one space, e.g. the name followed by "0.3".
    title = String.format("%s %s", getAppName(), getShortVersion());
    return title;
  }

  /**
   * Returns the full version as: maj.min.ext.int, e.g. 0.3.0.9
   * 
   * @return the full version
   */
  public final String getFullVersion() {
    String s;

    String maj = this.properties.getProperty("major.version");
    String min = this.properties.getProperty("minor.version");
    String ext = this.properties.getProperty("external.build");
    String in = this.properties.getProperty("internal.build");

    // A missing key is formatted as the text "null", e.g. "0.3.null.9"; no exception is raised.
    s = String.format("%s.%s.%s.%s", maj, min, ext, in);
    return s;
  }

  /**
   * Returns the external version as: maj.min.ext, e.g. 0.3.0
   * 
   * @return the external version
   */
  public final String getVersion() {
    String s;
    String maj = this.properties.getProperty("major.version");
    String min = this.properties.getProperty("minor.version");
    String ext = this.properties.getProperty("external.build");

    s = String.format("%s.%s.%s", maj, min, ext);
    return s;
  }

  public final String getBuild() {
    return this.properties.getProperty("internal.build");
  }

  /**
   * Returns a short version as: maj.min, e.g. 0.3
   * 
   * @return a short version
   */
  public final String getShortVersion() {
    String s;
    String maj = this.properties.getProperty("major.version");
    String min = this.properties.getProperty("minor.version");
    s = String.format("%s.%s", maj, min);
    return s;
  }

  public final String getWebsite() {
    return this.properties.getProperty("website");
  }

  public final URI getPurchaseUri() throws URISyntaxException {
    String strURI = this.properties.getProperty("purchase.url");
    // If purchase.url is absent, the URI constructor receives null and throws
    // NullPointerException, not URISyntaxException.
    URI u = new URI(strURI);
    return u;
  }

  public final String getCopyright() {
    String company = properties.getProperty("company");
    String year = properties.getProperty("copyright.year");
    String s = String.format("\u00A9 %s %s", year, company);
    return s;
  }

}
