package ca.solleria.pwMinder.license;

import ca.solleria.pwMinder.AppInfo;
import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.gson.ExpiryDateHandlerResponse;
import ca.solleria.pwMinder.resources.ExpiryHandlerStrings;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.time.DateUtils;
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
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;
import org.jasypt.util.text.BasicTextEncryptor;

/**
 * This enum handles the creation of an expiry date for the trial period, the check of the expiry date, storing
 * of the expiry date in the java preferences, and sending the expiry data to the expiry date server.  This code uses
 * the singleton pattern together with a Java enum.
 */
public enum ExpiryChecker {
	INSTANCE;

	private static Logger logger = LogManager.getLogger(ExpiryChecker.class);

	private boolean checked = false;
	private static int expiryDays = 30;
	private static String timestampNodeName = "3705147c33320c80f6c3605123c0c1ed";
	private static int appIdNumber = 0;
	private static String expectedServerAppId = "SERVER_APP_ID";

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static String applicationIdKey = "applicationId";
	private static String applicationVersionKey = "applicationVerion";
	private static String operatingSystemKey = "operatingSystem";
	private static String machineUidKey = "machineUid";
	private static String expiryTimestampKey = "expiryTimestamp";
	private static String assumedFtuKey = "assumedFtu";

	private static String serverHost = "expiry-check.example";
	private static String expiryCheckPath = "/expiryCheck";

	/**
	 * Expiry date as a Date type.
	 */
	private Date expiryDate = null;
	
	/**
	 * Response from the server for the last communication.
	 */
	private ExpiryDateHandlerResponse lastResponse = new ExpiryDateHandlerResponse();

	/**
	 * The method does the check of the trial period against the expiry date, if required.
	 * @throws ActivationException
	 * @throws PwMinderException
	 */
	public final void checkExpiry() throws ActivationException, PwMinderException {
		if (!checked) {
			// Check whether the java preferences timestamp node exists.
			boolean nodeExists;
			try {
				nodeExists = timestampNodeExists();
			} catch (BackingStoreException bse) {
				throw new PwMinderException (ExpiryHandlerStrings.getString("ERROR_READING_TIMESTAMP_EXCEPTION_MSG"), bse);
			}
			if (!nodeExists) {
				// The timestamp key hasn't been created, so first time use has been assumed.
				logger.debug("The timestamp key hasn't been created.");
				expiryDate = DateUtils.addDays(new Date(), expiryDays);
				try {
					storeExpiryDate(expiryDate);
				} catch (Exception e) {
					throw new PwMinderException(ExpiryHandlerStrings.getString("ERROR_SETTING_INITIAL_TIMESTAMP_EXCEPTION_MSG"), e);
				}

				// Send the expiry date to the server application.
				sendExpiryRequest(true);
			} else {
				// Get the expiry timestamp from the node.
				expiryDate = readExpiryDate();

				// To reduce the frequency of the network calls, then a random number between 0 and 9 is generated.
				// When a zero is generated, then the expiry check is sent to the server application.
				Random random = new Random();
				int randomInt = random.nextInt(10);
				logger.debug("Random number: {}", Integer.toString(randomInt));
				if (randomInt == 0) {
					// Send the expiry date to the server application.
					logger.debug("Randomly sending expiry request, to server.");
					sendExpiryRequest(false);
				}

				// Check that the expiry timestamp in the node is valid, i.e. if its far too big,
				// then it's probably been manipulated
				if (!isExpiryDateValid()) {
					// Send the expiry date to the server application.
					sendExpiryRequest(false);
				}

				// Check that the expiry timestamp in the node is now valid after the communication
				// with the server.
				if (!isExpiryDateValid()) {
					logger.error("Expiry date is not valid.");
					throw new ActivationException(ExpiryHandlerStrings.getString("SYSTEM_FILE_CORRUPTED_EXCEPTION_MSG"));
				}
			}
		}
		checked = true;
	}

	/**
	 * Checks that the expiry date stored is not more than the expiry period in the future, otherwise, its been manipulated.
	 * @return Flag indicating whether the expiry date is set and not more than 30 days in the future.
	 */
	private boolean isExpiryDateValid() {
		boolean valid = true;
		if (expiryDate == null) {
			logger.error("Expiry date is null.");
			valid = false;
		} else {
			// Check it's expiry date is more than trial period days in the future, because this indicates its been manipulated.
			if (expiryDate.compareTo(DateUtils.addDays(new Date(), expiryDays)) > 0) {
				logger.error("Expiry date, is more than 30 days in the future and seems to have been manipulated.");
				logger.error("Expiry date: {}", expiryDate.toString());
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * The method checks whether the expiry date is in the past.
	 * @return Flag indicating whether it has expired.
	 */
	public final boolean isExpired() {
		boolean expired;
		Date currentDate = new Date();
		if (expiryDate == null) {
			logger.warn("Expiry date is null, so set expired to true.");
			expired = true;
		} else {
			logger.debug("Current Date: {}", dateFormat.format(currentDate));
			logger.debug("Expiry Date: {}", dateFormat.format(expiryDate));
			expired = currentDate.after(expiryDate);
		}
		return expired;
	}

	/**
	 * Gets the expiry date.
	 * @return Date of the expiry.
	 */
	private Date getExpiryDate() {
		return expiryDate;
	}

	/**
	 * Gets the expiry date formatted using the date format setting.
	 * @return String version of the expiry date.
	 */
	public final String getFormattedExpiryDate() {
		String formattedExpiryDate;
		Date expiryDate = getExpiryDate();
		if (expiryDate == null) {
			formattedExpiryDate = "Unavailable";
		} else {
			DateFormat dFormatter;

			try {
				AppPreferences.getInstance();
				dFormatter = AppPreferences.buildDateFormatter(AppPreferences.getInstance().getDateFormatName());
			} catch (BackingStoreException bse) {
				logger.warn("Error reading properties or getting date format", bse);
				dFormatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
			}
			formattedExpiryDate = dFormatter.format(expiryDate);
		}

		return formattedExpiryDate;
	}

	/**
	 * Determines if the timestamp has been recorded in the java preferences
	 * under a tree path specific to this application.
	 * @return Flag indicating whether the timestamp node exists.
	 * @throws BackingStoreException
	 */
	private static boolean timestampNodeExists() throws BackingStoreException {
		return (Preferences.userRoot().nodeExists(timestampNodeName));
	}

	/**
	 * Read and return the Date from the expiry timestamp stored in the java preferences.
	 * @return Expiry date.
	 * @throws ActivationException 
	 */
	private Date readExpiryDate() throws ActivationException {
		Date expiryDate = null;
		Preferences timestampNodePreference = Preferences.userRoot().node(timestampNodeName);
		String encryptedExpiryTimestamp = timestampNodePreference.get("key", "");
		if ((encryptedExpiryTimestamp != null) && (!encryptedExpiryTimestamp.isEmpty())) {
			try {
				// A failure to decrypt is not fatal, so it is only logged.
				BasicTextEncryptor bte = new BasicTextEncryptor();
				char[] accessTokenPassword = DesktopUtils.getSecondSecret();
				bte.setPasswordCharArray(accessTokenPassword);
				String expiryTimestampString = bte.decrypt(encryptedExpiryTimestamp);
				long expiryTimestamp = Long.parseLong(expiryTimestampString);
				expiryDate = new Date(expiryTimestamp);
				logger.debug("Found expiry date in node: {}", expiryDate.toString());
			} catch (EncryptionOperationNotPossibleException eonpe) {
				logger.warn("Error decrypting expiry timestamp.", eonpe);
			} catch (NumberFormatException pe) {
				logger.warn("Error parsing expiry timestamp from String.", pe);
			}
		}

		return expiryDate;
	}

	/**
	 * Records the given date as the encrypted expiry time stamp in the java preferences
	 * under a tree path specific to this application.
	 * @param date - Timestamp to the stored.
	 * @throws BackingStoreException
	 */
	private static void storeExpiryDate(final Date date) throws BackingStoreException {
		logger.debug("Setting new Expiry Date: {}", date.toString());
		String encryptedExpiryTimestamp = encryptExpiryDate(date);
		Preferences timestampNodePreference = Preferences.userRoot().node(timestampNodeName);
		timestampNodePreference.put("key", encryptedExpiryTimestamp);
		timestampNodePreference.flush();
		timestampNodePreference.sync();
	}

	/**
	 * Create an encrypted representation of the expiry time stamp.
	 * @param date - Date of the time stamp.
	 * @return Encrypted expiry time stamp in a string.
	 */
	private static String encryptExpiryDate(final Date date) {
		String timestampString = Long.toString(date.getTime());
		BasicTextEncryptor bte = new BasicTextEncryptor();
		char[] accessTokenPassword = DesktopUtils.getSecondSecret();
		bte.setPasswordCharArray(accessTokenPassword);
		String encryptedExpiryTimestamp = bte.encrypt(timestampString);
		DesktopUtils.wipeChars(accessTokenPassword);
		return encryptedExpiryTimestamp;
	}

	/**
	 * Decrypt the string containing a encrypted version of the timestamp.
	 * @param encryptedExpiryTimestamp for which to decrypt and contains the
	 * timestamp.
	 * @return Date of the expiry time stamp.
	 * @throws ParseException 
	 */
	private static Date decryptExpiryDate(final String encryptedExpiryTimestamp) throws ParseException {
		BasicTextEncryptor bte = new BasicTextEncryptor();
		char[] accessTokenPassword = DesktopUtils.getSecondSecret();
		bte.setPasswordCharArray(accessTokenPassword);
		String timestampString = bte.decrypt(encryptedExpiryTimestamp);
		long timestamp = Long.parseLong(timestampString);
		Date date = new Date(timestamp);
		return date;
	}

	/**
	 * This method does all the work of sending the expiry request to the server application.
	 * @param assumedFirstTimeUse - Flag inidcating whether to assume it's the first time the
	 * application is being used.
	 */
	private void sendExpiryRequest(final boolean assumedFirstTimeUse) {
		CloseableHttpClient httpClient = null;
		CloseableHttpResponse response = null;
		try {
			// Prepare the URL
			httpClient = HttpClients.createDefault();
			URI uri = buildExpiryUri();

			HttpPost httpPost = new HttpPost(uri);
			httpPost.addHeader("Content-Type", ContentType.APPLICATION_FORM_URLENCODED.getMimeType());

			// Add the parameters for the posting in the body.
			UrlEncodedFormEntity dataEntity = createRequestEntity(assumedFirstTimeUse);
			logger.debug("Content: {}", IOUtils.toString(dataEntity.getContent(), StandardCharsets.UTF_8));
			logger.debug("Content length: {}", Long.toString(dataEntity.getContentLength()));

			httpPost.setEntity(dataEntity);

			response = httpClient.execute(httpPost);

			handleResponse(response);
		} catch (URISyntaxException urise) {
			logger.debug("Syntax error in the URI", urise);
		} catch (ClientProtocolException cpe) {
			logger.debug("HTTP Protocol error.", cpe);
		} catch (IOException ioe) {
			logger.debug("Connection problem or other I/O error.", ioe);
		} finally {
			if (response != null) {
				HttpClientUtils.closeQuietly(response);
			}
			if (httpClient != null) {
				HttpClientUtils.closeQuietly(httpClient);
			}
		}
	}
	
	/**
	 * This method creates the URI from the server host and the server path.
	 * @return URI that will be used for the post.
	 * @throws URISyntaxException 
	 */
	private static URI buildExpiryUri() throws URISyntaxException {
		URIBuilder builder = new URIBuilder()
			.setScheme("http")
			.setHost(serverHost)
			.setPath(expiryCheckPath);
		return builder.build();
	}
	
	/**
	 * This method builds up the list that will be the name-value pairs that
	 * will be the data actually included as the parameters in the http post
	 * to be sent.
	 * @param assumedFirstTimeUse - Flag indicating whether first time use is to be assumed.
	 * @return Parameter entity that will be added to the http post.
	 * @throws UnsupportedEncodingException 
	 */
	private UrlEncodedFormEntity createRequestEntity(final boolean assumedFirstTimeUse) throws UnsupportedEncodingException {
		// Prepare the parameter values.
        String applicationId = Integer.toString(appIdNumber);
        String operatingSystem = DesktopUtils.getOsDescription();
        String uid = DesktopUtils.getUserIdHash();
        String expiryTimestamp;
        if (expiryDate == null) {
        	Long currentDateTimestamp = new Date().getTime();
        	expiryTimestamp = Long.toString(currentDateTimestamp);
        } else {
            expiryTimestamp = Long.toString(expiryDate.getTime());        	
        }
        String assumedFirstTimeUseString = Boolean.toString(assumedFirstTimeUse);
        
		// Add the parameters for the posting in the body.
		List<NameValuePair> formParameters = new ArrayList<NameValuePair>();		
		formParameters.add(new BasicNameValuePair(applicationIdKey, applicationId));
		formParameters.add(new BasicNameValuePair(applicationVersionKey, AppInfo.getInstance().getFullVersion()));
		formParameters.add(new BasicNameValuePair(operatingSystemKey, operatingSystem));
		formParameters.add(new BasicNameValuePair(machineUidKey, uid));
		formParameters.add(new BasicNameValuePair(expiryTimestampKey, expiryTimestamp));
		formParameters.add(new BasicNameValuePair(assumedFtuKey, assumedFirstTimeUseString));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParameters, Consts.UTF_8);

		return entity;
	}

	/**
	 * Handles the response that was received.
	 * @param response - Response that needs to be handled.
	 */
	private void handleResponse(final CloseableHttpResponse response) {
        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        String msg = String.format("Response status code: %s, with message: %s",
        		Integer.toString(statusCode), statusLine.getReasonPhrase());
        logger.debug(msg);
        if (statusCode == HttpStatus.SC_OK) {
        	// The sending of the expiry timestamp was successful.
        	try {
        		HttpEntity responseEntity = response.getEntity();
        		ContentType contentType = ContentType.get(responseEntity);
        		Charset responseCharset = contentType.getCharset();
        		String content = EntityUtils.toString(responseEntity, responseCharset);
        		logger.debug("Response content-type: {}, content: {}", contentType.toString(), content);
        		if (contentType.toString().equalsIgnoreCase(ContentType.APPLICATION_JSON.toString())) {
        			// Got the correct content type, so now process the content
        			handleResponseContent(content);
        		} else {
            		msg = String.format("Content-Type found in response is invalid: %s, expected: %s",
            				contentType.toString(), ContentType.APPLICATION_JSON.toString());
            		logger.warn(msg);
        		}
        	} catch (Exception e) {
        		logger.warn("Error reading response content.", e);
        	}
        } else {
        	if (statusCode == HttpStatus.SC_BAD_REQUEST) {
            	// The sending of the expiry timestamp failed.
            	logger.warn("Error sending request. Status Code: {}, Message: {}",
            			Integer.toString(statusCode), statusLine.getReasonPhrase());
        	} else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            	// The sending of the expiry timestamp failed.
            	logger.warn("Server error. Status Code: {}, Message: {}",
            			Integer.toString(statusCode), statusLine.getReasonPhrase());
        	} else {
            	// The sending of the expiry timestamp failed.
            	logger.warn("Other error while sending request. Status Code: {}, Message: {}",
            			Integer.toString(statusCode), statusLine.getReasonPhrase());        		
        	}
        }
	}

	/**
	 * Handles the content part of the response received, and the values in it.
	 * @param responseContent - Content of the response.
	 */
	private void handleResponseContent(final String responseContent) {
		Gson gson = new Gson();
		try {
			// Parse the json.
			lastResponse = gson.fromJson(responseContent, ExpiryDateHandlerResponse.class);

			String serverAppId = lastResponse.getServerAppId();
			logger.debug("Server Application ID: {}", serverAppId);
			if (!serverAppId.equals(expectedServerAppId)) {
				throw new Exception(String.format("AppId returned from server, is not valid: %s", serverAppId));
			}
			
			String serverAppVersion = lastResponse.getServerAppVersion();
			logger.debug("Server Application Version: {}", serverAppVersion);

			long expiryTimestamp = lastResponse.getExpiryTimestamp();
			Date serverExpiryDate = new Date(lastResponse.getExpiryTimestamp());
			logger.debug("Expiry timestamp from Server: {}", Long.toString(expiryTimestamp));
			
			boolean uidAlreadyExists = lastResponse.isUidAlreadyExists();
			logger.debug("Machine UID already existed: {}", Boolean.toString(uidAlreadyExists));

			// Now check the date to ensure it matches the local version of the date.
			if ((expiryDate == null) || (!DateUtils.isSameInstant(expiryDate, serverExpiryDate))) {
				String msg = String.format("Server expiryDate: %s, doesn't match: local expiryDate: %s",
						serverExpiryDate, expiryDate);
				logger.warn(msg);
				
				// Get the server expiry timestamp and use it instead of the local version
				expiryDate = new Date(lastResponse.getExpiryTimestamp());
				try {
					storeExpiryDate(expiryDate);
				} catch (Exception e) {
					logger.warn("Error storing Server received timestamp in backing store", e);
				}
			}
		} catch (JsonSyntaxException jse) {
			logger.warn("Syntax error in json, in response.", jse);
		} catch (Exception e) {
			logger.warn("Error while validating, parsing and handling response.", e);
		}
	}
}
