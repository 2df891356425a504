package ca.solleria.pwMinder;

import ca.solleria.pwMinder.gson.UpdateCheckResponse;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class handles checking for updates.  An HTTP POST with the version file name and the
 * application version is sent to the update service.  The JSON response tells whether a newer
 * version is available.  
 */
public class UpdateChecker {
	private static Logger logger = LogManager.getLogger(UpdateChecker.class);
	
	private static String CONFIG_FILE_NAME = "pwMinder.xml";

	private static String UPDATE_HOST = "updates.example";
	private static String UPDATE_PATH = "/updateCheck";

	private static String VERSION_FILE_PARAM = "versionFileName";
	private static String APP_VERSION_PARAM = "applicationVersion";

	// Response status codes
	private static final int HTTP_OK = 200;
	private static final int HTTP_BAD_REQUEST = 400;
	private static final int HTTP_SERVER_ERROR = 500;
	
	/**
	 * Set only by handleResponse after a 200 reply; while it is null the getters return their
	 * defaults.
	 */
	private UpdateCheckResponse response = null;
	
	/**
	 * Utility method to build and return a URI for use when creating the HttpPost object.
	 * 
	 * @return a URI object
	 * @throws URISyntaxException
	 */
	private static URI buildUri() throws URISyntaxException {
		// HTTPS with UPDATE_HOST and UPDATE_PATH and no query string; the parameters travel in the
		// POST body.
		URIBuilder builder = new URIBuilder()
			.setScheme("https")
			.setHost(UPDATE_HOST)
			.setPath(UPDATE_PATH);
		URI uri = builder.build();
		
		return uri;
	}
	
	/**
	 * Utility method to build and return a UrlEncodedFormEntity object, which is the data that will be sent 
	 * along with the request.
	 * 
	 * @return the form entity holding the request parameters
	 * @throws UnsupportedEncodingException
	 */
	private static UrlEncodedFormEntity buildFormEntity() throws UnsupportedEncodingException {
		// Add the xml file name and the application version to the parameters
		List <NameValuePair> formParameters = new ArrayList <NameValuePair>();
		formParameters.add(new BasicNameValuePair(VERSION_FILE_PARAM, CONFIG_FILE_NAME));
		formParameters.add(new BasicNameValuePair(APP_VERSION_PARAM, AppInfo.getInstance().getVersion()));

		// Build the form entity that will be used in the HttpPost
		UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(formParameters, Consts.UTF_8);
		
		return formEntity;
	}
	
	/**
	 * Utility method to handle the http response from the request.  This will parse the response if valid.
	 *  
	 * @param response the response from the request
	 */
	private void handleResponse(CloseableHttpResponse response) {
		// Handle the response
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		
		String msg = String.format("Response status code: %s, with message: %s", Integer.toString(statusCode), statusLine.getReasonPhrase());
		logger.debug(msg);
		
		switch(statusCode) {
		case HTTP_OK:	// If response is OK, try to parse it and set the updateCheckResponse values.
			HttpEntity entity = null;
			try {
				entity = response.getEntity();
				// Without a Content-Type header, get returns null and the next line throws; the
				// outer catch logs that and returns.
				ContentType contentType = ContentType.get(entity);
				Charset charset = contentType.getCharset();
				String content = EntityUtils.toString(entity, charset);
				logger.debug("Response content-type: {}, content: {}", contentType.toString(), content);
				
				// Only the MIME type is compared, ignoring case; a charset parameter is not compared.
				if ( ! contentType.getMimeType().equalsIgnoreCase(ContentType.APPLICATION_JSON.getMimeType())) {
					String msg2 = String.format("Content-Type found in response is invalid: %s, expected: %s", contentType.toString(), ContentType.APPLICATION_JSON.toString());
					logger.warn(msg2);
					return;
				}
				
				// Create the Gson object
				Gson gson = new Gson();
				// Convert the json to the UpdateCheckResponse object
				try {
					// Gson returns null for empty content, which clears this.response. A parse
					// exception instead leaves the earlier value.
					this.response = gson.fromJson(content, UpdateCheckResponse.class);
					if (this.response == null) {
						logger.warn("Error creating creating response object from json, updateCheckResponse is null.");
						return;
					} else {
						logger.debug("Update version on server: {}", this.response.getUpdateVersion());
					}
				} catch (Exception e) {
					logger.warn("Error creating object from json.", e);
					return;
				}
			} catch (Exception e) {
				// Nothing in handleResponse throws. Failures are only logged, so checkForUpdates
				// returns normally even when no usable answer arrived.
				logger.warn("Error reading response content.", e);
				return;
			}
			break;
			
		case HTTP_BAD_REQUEST:	// If response is BAD REQUEST
			// Non-200 codes only log and keep any earlier this.response.
			logger.warn("Error sending request. Status Code: {}, Message: {}", Integer.toString(statusCode), statusLine.getReasonPhrase());
			break;
			
		case HTTP_SERVER_ERROR:	// If response is SERVER ERROR
			logger.warn("Server error. Status Code: {}, Message: {}", Integer.toString(statusCode), statusLine.getReasonPhrase());
			break;
			
		default:	// If response is other error
			logger.warn("Other error while sending request. Status Code: {}, Message: {}", Integer.toString(statusCode), statusLine.getReasonPhrase());
		}
	}
	
	/**
	 * Send an HTTP POST to check what version is available for updating.
	 * 
	 * @throws PwMinderException if there is any error with the request.
	 */
	public final void checkForUpdates() throws PwMinderException {
		// The local response below shadows the field of the same name; the field changes only
		// through this.response in handleResponse.
		CloseableHttpClient httpClient = null;
		CloseableHttpResponse response = null;
		
		try {
			// Create the default client
			httpClient = HttpClients.createDefault();
			
			// Build the uri
			URI uri = buildUri();
			
			// Create the http request object
			HttpPost httpPost = new HttpPost(uri);
			// Set the content type header
			httpPost.addHeader("Content-Type", ContentType.APPLICATION_FORM_URLENCODED.getMimeType());
			// Build the message body
			UrlEncodedFormEntity formEntity = buildFormEntity();
			
			// Reading the content for the log does not use it up, because UrlEncodedFormEntity is
			// repeatable; the same bytes are sent after setEntity.
			String contentString = IOUtils.toString(formEntity.getContent(), StandardCharsets.UTF_8);
			logger.debug("Content: {}", contentString);
			logger.debug("Content length: {}", Long.toString(formEntity.getContentLength()));

			httpPost.setEntity(formEntity);

			// This could throw an IOException
			response = httpClient.execute(httpPost);

			// Handle the response
			handleResponse(response);
		} catch (URISyntaxException urise) {
			logger.warn("Syntax error in the URI", urise);
			throw new PwMinderException("An error occurred while checking for updates.", urise);
		} catch (ClientProtocolException cpe) {
			// ClientProtocolException and UnknownHostException extend IOException, so their
			// catches must stay above the IOException catch or the code does not compile.
			logger.warn("HTTP Protocol error.", cpe);
			throw new PwMinderException("An error occurred while checking for updates.", cpe);
		} catch (UnknownHostException uhe) {
			logger.warn("Network Connection problem or other I/O error.", uhe);
			throw new PwMinderException("An error occured while checking for updates.", uhe);
		} catch (IOException ioe) {
			logger.warn("Network Connection problem or other I/O error.", ioe);
			throw new PwMinderException("An error occurred while checking for updates.", ioe);
		} finally {
			// The response is closed before the client, so its connection is released before the
			// client shuts down.
			if (response != null) {
				HttpClientUtils.closeQuietly(response);
			}
			if (httpClient != null) {
				HttpClientUtils.closeQuietly(httpClient);
			}
		}
	}

	/**
	 * @return true if newer version is available, false otherwise
	 */
	public final boolean isUpdateAvailable() {
		if (response == null) {
			// Returns false both before any check and after a check that produced no usable reply.
			logger.warn("updateCheckResponse is null, make sure requestInfo() has been called.");
			return false;
		}
		return response.isUpdateAvailable();
	}
	
	/**
	 * @return the version of the update available
	 */
	public final String getUpdateVersion() {
		if (response == null) {
			logger.warn("updateCheckResponse is null, make sure requestInfo() has been called.");
			return "N/A";
		}
		return response.getUpdateVersion();
	}
	
	/**
	 * @return the short description of the update.
	 */
	public final String getUpdateDescription() {
		if (response == null) {
			logger.warn("updateCheckResponse is null, make sure requestInfo() has been called.");
			return "N/A";
		}
		return response.getUpdateDescription();
	}
	
	/**
	 * @return a Date object set to the date of the update.
	 */
	public final Date getUpdateDate() {
		if (response == null) {
			logger.warn("updateCheckResponse is null, make sure requestInfo() has been called.");
			return null;
		}
		return response.getUpdateDate();
	}
	
	/**
	 * @return the url where the update can be downloaded.
	 */
	public final String getUpdateUrl() {
		if (response == null) {
			logger.warn("updateCheckResponse is null, make sure requestInfo() has been called.");
			return null;
		}
		String urlString = null;
		try {
			// A MalformedURLException is logged and null is returned, the same result as when no
			// check has succeeded.
			urlString = response.getUpdateUrl().toExternalForm();
		} catch (MalformedURLException mue) {
			logger.warn("Error converting update url to String", mue);
		}
		return urlString;
	}
}
