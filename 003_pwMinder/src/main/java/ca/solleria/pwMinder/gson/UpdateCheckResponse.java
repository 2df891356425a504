/*
 * Holds the fields of an update-check reply that Gson reads or writes. It has plain accessors plus
 * two that convert stored values: the timestamp to a Date and the URL string to a URL. Each field
 * is marked @Since(1.0), so a Gson built with setVersion below 1.0 skips them all.
 */
package ca.solleria.pwMinder.gson;

import com.google.gson.annotations.Since;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/**
 * data type definition used to serialize an update check response
 * in GSON format.
 */
public class UpdateCheckResponse
{
  @Since(1.0)
  private String serverAppId;
  @Since(1.0)
  private String serverAppVersion;

  /**
   * A reply that omits this key leaves it at the Java default, false.
   */
  @Since(1.0)
  private boolean updateAvailable;
  @Since(1.0)
  private String updateVersion;
  @Since(1.0)
  private long updateTimestamp;
  @Since(1.0)
  private String updateDescription;
  @Since(1.0)
  private String updateUrlString;

  public String getServerAppId()
  {
    return serverAppId;
  }

  public void setServerAppId(String serverAppId)
  {
    this.serverAppId = serverAppId;
  }

  public String getServerAppVersion()
  {
    return serverAppVersion;
  }

  public void setServerAppVersion(String serverAppVersion)
  {
    this.serverAppVersion = serverAppVersion;
  }

  public boolean isUpdateAvailable()
  {
    return updateAvailable;
  }

  public void setUpdateAvailable(boolean updateAvailable)
  {
    this.updateAvailable = updateAvailable;
  }

  public String getUpdateVersion()
  {
    return updateVersion;
  }

  public void setUpdateVersion(String updateVersion)
  {
    this.updateVersion = updateVersion;
  }

  public long getUpdateTimestamp()
  {
    return updateTimestamp;
  }

  public Date getUpdateDate()
  {
    // A fresh Date is built on each call, so changing the returned object never changes the stored
    // timestamp.
    return new Date(updateTimestamp);
  }

  public void setUpdateTimestamp(long updateTimestamp)
  {
    this.updateTimestamp = updateTimestamp;
  }

  public String getUpdateDescription()
  {
    return updateDescription;
  }

  public void setUpdateDescription(String updateDescription)
  {
    this.updateDescription = updateDescription;
  }

  public String getUpdateUrlString()
  {
    return updateUrlString;
  }

  public URL getUpdateUrl() throws MalformedURLException
  {
    // A null string gives null instead of an exception; a string with an unknown protocol throws
    // MalformedURLException.
    if (updateUrlString != null)
    {
      return new URL(updateUrlString);
    }
    return null;
  }

  public void setUpdateUrlString(String updateUrlString)
  {
    this.updateUrlString = updateUrlString;
  }
}
