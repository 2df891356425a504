/*
 * Asks a fixed HTTPS update endpoint whether a newer release exists and exposes the reply through
 * getters. checkForUpdates sends a form-encoded POST naming the version file and the running
 * application's version, then passes the response to handleResponse. handleResponse stores a
 * parsed UpdateInfo in updateResponse only for a 200 reply whose MIME type is JSON. That field is
 * the only state shared with the getters: until a check has filled it, each getter logs a warning
 * and returns a fallback of false, "N/A" or null. The client and response are closed after every
 * attempt, whether it succeeds or throws.
 */
package ca.solleria.pwMinder;

import ca.solleria.pwMinder.server.UpdateInfo;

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
import org.apache.http.HttpStatus;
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

public class UpdateChecker {
	private static Logger LOG = LogManager.getLogger(UpdateChecker.class);
	private static String UPDATE_FILE_NAME = "pwMinder.xml";
	private static String UPDATE_HOST = "updates.example";
	private static String UPDATE_PATH = "/updateCheck";
	private static String VERSION_FILE_PARAM = "versionFileName";
	private static String APP_VERSION_PARAM = "applicationVersion";
	/**
	 * Assigned only on the JSON path of handleResponse, so a later check that fails or gets a
	 * non-200 status leaves any earlier result in place.
	 */
	private UpdateInfo updateResponse = null;
	
	/**
	 * Creates the uri for connecting to the update server.
	 * @return Uri for the update server to check for updates.
	 * @throws URISyntaxException
	 */
	private static URI buildUpdateUri() throws URISyntaxException {
		URIBuilder uriBuilder = new URIBuilder();
		// Sets scheme, host and path only, with no query string, so every parameter travels in the
		// form body.
		uriBuilder.setScheme("https").setHost(UPDATE_HOST).setPath(UPDATE_PATH);
		return uriBuilder.build();
	}
	
	/**
	 * Creates the content for the update request.
	 * @return The form content
	 * @throws UnsupportedEncodingException
	 */
	private static UrlEncodedFormEntity buildRequestForm() throws UnsupportedEncodingException {
		List <NameValuePair> formParameters = new ArrayList <NameValuePair>();
		formParameters.add(new BasicNameValuePair(VERSION_FILE_PARAM, UPDATE_FILE_NAME));
		formParameters.add(new BasicNameValuePair(APP_VERSION_PARAM, AppProperties.getInstance().getVersionWithExternalBuild()));
		// The two pairs are percent-encoded as UTF-8 and joined as name=value&name=value.
		UrlEncodedFormEntity requestData = new UrlEncodedFormEntity(formParameters, Consts.UTF_8);
		return requestData;
	}
	
	private void handleResponse(CloseableHttpResponse response){
		String msg;
		HttpEntity responseEntity = null;
		String responseContent;
		//get status and check
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		msg = String.format("Response status code: %s, with message: %s", Integer.toString(statusCode), statusLine.getReasonPhrase());
		LOG.debug(msg);
		// Only a 200 reply is read. A 400 or 500 reply gets its own warning and other codes hit
		// the default case, but none of them throw, so checkForUpdates returns normally and the
		// getters go on reporting fallbacks.
		switch(statusCode) {
		case HttpStatus.SC_OK:
			//check content type and length
			Charset responseCharset;
			try {
				responseEntity = response.getEntity();
				ContentType contentType = ContentType.get(responseEntity);
				// When the Content-Type header names no charset this is null, and EntityUtils then
				// decodes with its own default charset.
				responseCharset = contentType.getCharset();
				responseContent = EntityUtils.toString(responseEntity, responseCharset);
				// A reply with no Content-Type header makes contentType null, and the resulting
				// exception is caught by the outer catch below and logged as a warning.
				LOG.debug("Response content-type: {}, content: {}", contentType.toString(), responseContent);
				// Only the MIME type is compared, apart from letter case. Any charset parameter is
				// not part of the comparison.
				if (contentType.getMimeType().equalsIgnoreCase(ContentType.APPLICATION_JSON.getMimeType())){
					//turn into object
					Gson gson = new Gson();
					try{
						// An empty body makes fromJson return null. The call on the next line then
						// throws, the inner catch logs it, and updateResponse is left null.
						updateResponse = gson.fromJson(responseContent, UpdateInfo.class);
						LOG.debug("Update version on server: {}", updateResponse.getUpdateVersion());
					} catch (Exception e){
						LOG.warn("Error created object from json.", e);
					}
				} else {
					msg = String.format("Content-Type found in response is invalid: %s, expected: %s", contentType.toString(), ContentType.APPLICATION_JSON.toString());
					LOG.warn(msg);
				}
			} catch (Exception e) {
				LOG.warn("Error reading response content.", e);
			}
			break;
		case HttpStatus.SC_BAD_REQUEST:
			LOG.warn("Error sending request. Status Code: {}, Message: {}",Integer.toString(statusCode), statusLine.getReasonPhrase());
			break;
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			LOG.warn("Server error. Status Code: {}, Message: {}",Integer.toString(statusCode), statusLine.getReasonPhrase());
			break;
		default:
			LOG.warn("Other error while sending request. Status Code: {}, Message: {}",Integer.toString(statusCode), statusLine.getReasonPhrase());
		}
		
	}
	
	/**
	 * Builds and sends the request for update info to the server. Then handles the response.
	 * @throws PwMinderException
	 */
	public final void checkForUpdates() throws PwMinderException{
		CloseableHttpClient httpClient = null;
		CloseableHttpResponse response = null;
		try {
			httpClient = HttpClients.createDefault();
			URI uri = buildUpdateUri();
			HttpPost httpPost = new HttpPost(uri);
			String contentType = ContentType.APPLICATION_FORM_URLENCODED.getMimeType();
			// Set explicitly; the form entity also carries its own content type.
			httpPost.addHeader("Content-Type",contentType);
			UrlEncodedFormEntity dataEntity = buildRequestForm();
			// The form entity is repeatable, so reading its content for this log line does not
			// consume it before it is sent.
			LOG.debug("Content: {}", IOUtils.toString(dataEntity.getContent(), StandardCharsets.UTF_8));
			LOG.debug("Content length: {}", Long.toString(dataEntity.getContentLength()));
			httpPost.setEntity(dataEntity);
			response = httpClient.execute(httpPost);
			handleResponse(response);
		} catch (URISyntaxException urise){
			LOG.warn("Syntax error in the URI", urise);
			throw new PwMinderException("An error occurred while checking for updates.", urise);
		} catch (ClientProtocolException cpe) {
			LOG.warn("HTTP Protocol error.", cpe);
			throw new PwMinderException("An error occurred while checking for updates.", cpe);
		} catch (UnknownHostException uhe) {
			//An UnknownHostException can be the result of certain network connection problems.
			LOG.warn("Network Connection problem or other I/O error.", uhe);
			throw new PwMinderException("An error occured while checking for updates.", uhe);
		} catch (IOException ioe) {
			LOG.warn("Network Connection problem or other I/O error.", ioe);
			throw new PwMinderException("An error occurred while checking for updates.", ioe);
		} finally {
			// closeQuietly tolerates null, so cleanup also runs when a failure happens before
			// execute assigns the response.
			HttpClientUtils.closeQuietly(response);
			HttpClientUtils.closeQuietly(httpClient);
		}
	}
	
	/**
	 * Returns false both when no check has succeeded and when the server says no update exists;
	 * callers cannot tell the two apart.
	 */
	public final boolean isUpdateAvailable(){
		if (updateResponse == null) {
			LOG.warn("updateCheckResponse is null, make sure requestInfo() has been called.");
			return false;
		}else {
			return updateResponse.isUpdateAvailable();
		}
	}
	
	public final String getServerVersion(){
		if (this.updateResponse == null){
			LOG.warn("updateCheckResponse is null, make sure requestInfo() has been called.");
			return "N/A";
		} else {
			return this.updateResponse.getUpdateVersion();
		}
	}
	
	/**
	 * Returns the update description from the server reply, not a version string.
	 */
	public final String getLatestVersion(){
		if (this.updateResponse == null){
			LOG.warn("updateCheckResponse is null, make sure requestInfo() has been called.");
			return "N/A";
		} else {
			return this.updateResponse.getUpdateDescription();
		}
	}
	
	public final Date getReleaseDate(){
		if (this.updateResponse == null){
			LOG.warn("updateCheckResponse is null, make sure requestInfo() has been called.");
			return null;
		} else {
			return this.updateResponse.getUpdateDate();
		}
	}
	
	public final String getUpdateUrl(){
		String urlString = null;
		if (this.updateResponse == null){
			LOG.warn("updateCheckResponse is null, make sure requestInfo() has been called.");
			return urlString;
		} else {
			try {
				// If the stored URL cannot be converted, the error is logged and null is returned,
				// the same as when no check has run.
				urlString = this.updateResponse.getUpdateUrl().toExternalForm();
			} catch (MalformedURLException mue) {
				LOG.warn("Error converting update url to String", mue);
			}
			return urlString;
		}
	}
}
