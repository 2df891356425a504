/*
 * Wraps a native licensing library behind a single enum instance that holds the licence (CDM) file
 * location, the native library file and the product key. The constructor picks the library file by
 * operating system, places the CDM file in a per-machine or per-user directory that it creates if
 * missing, and reads the product key from the application properties. Each validation, evaluation,
 * activation, reactivation and query method first points the native library at the CDM file
 * through setCdmPath and then passes the product key. In most of them a positive result code
 * becomes a DnaException with the native error text, while zero or negative codes return normally.
 * The static getters read named parameters through DNAParam.
 */
package ca.solleria.pwMinder.license;

import ca.solleria.pwMinder.DesktopUtils;

import com.softworkz.dna.DNAINT;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasypt.properties.EncryptableProperties;

/**
 * Enum singleton; INSTANCE is built once, on first use of the class.
 */
public enum LicenseManager {
	INSTANCE;

    private static final Logger logger = LogManager.getLogger(LicenseManager.class);

	private static String dateFormatPattern = "MM/dd/yyyy";
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatPattern);
	private static String windowsDnaLibraryName = "dna.dll";
	private static String fallbackDnaLibraryPath = "bin/dna.dll";
	private static String macDnaLibraryName = "libdna.dylib";
	private static String allUsersProfileEnvName = "ALLUSERSPROFILE";
	private static String programDataEnvName = "PROGRAMDATA";
	private File dnaClientFile;
	private File cdmFile;
	private String productKey;

	private LicenseManager() {
		// On macOS the library is looked up only in the working directory; elsewhere dna.dll is
		// tried there first, then under bin.
		if (SystemUtils.IS_OS_MAC_OSX) {
			this.dnaClientFile = new File("libdna.dylib");
		} else {
			this.dnaClientFile = new File("dna.dll");
			if (!this.dnaClientFile.exists()) {
				this.dnaClientFile = new File("bin/dna.dll");
			}
		}

        File cdmDir = getCdmDirectory();
        this.cdmFile = new File(cdmDir, "pwMinder.cdm");

        // If the properties cannot be loaded, the key becomes an empty string, and later native
        // calls receive that empty key instead of failing here.
        try {
            EncryptableProperties props = DesktopUtils.loadAppProperties();
            this.productKey = props.getProperty("key7");
        } catch (IOException | RuntimeException ex) {
            ex.printStackTrace();
            this.productKey = "";
        }
	}

    @Deprecated
	private boolean isDnaClientValid() {
        // Returns false only when a Windows MD5 check fails or the file cannot be read; macOS,
        // other non-Windows systems and a missing library file all count as valid.
        boolean valid = false;

        // A failure to set the CDM path is only logged, so the file check below still runs.
        try {
            this.setCdmPath();
        } catch (DnaException ex) {
            logger.warn("An error occurred while setting cdm path name.  Error code: {}, Message: {}",
                    Integer.toString(ex.errorCode), ex.getMessage());
        }
        if (SystemUtils.IS_OS_MAC_OSX) {
            valid = true;
        } else {
            if (this.dnaClientFile.exists()) {
                try {
                    EncryptableProperties properties = DesktopUtils.loadAppProperties();
                    String expectedMd5String = null;
                    if (SystemUtils.IS_OS_MAC_OSX) {
                        expectedMd5String = properties.getProperty("key6");
                    } else {
                        expectedMd5String = properties.getProperty("key5");
                    }
                    logger.debug("Found DNA Client file: {}", this.dnaClientFile.getAbsolutePath());
                    logger.debug("Size of DNA Client file: {} bytes", this.dnaClientFile.length());

                    if (SystemUtils.IS_OS_WINDOWS) {
                        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(this.dnaClientFile));
                        // Hex digest is uppercased before the case-insensitive comparison with the
                        // expected value from the properties.
                        String foundMd5String = DigestUtils.md5Hex(bis).toUpperCase();
                        IOUtils.closeQuietly(bis);

                        logger.debug("Found md5: {}", foundMd5String);
                        logger.debug("Expected md5: {}", expectedMd5String);

                        if (expectedMd5String.equalsIgnoreCase(foundMd5String))
                            valid = true;
                        else
                            logger.error("md5 hash for dna client is invalid: {}", foundMd5String);
                    } else
                        valid = true;
                } catch (FileNotFoundException ex) {
                    logger.error("Could not find {} file.", this.dnaClientFile.getName());
                } catch (IOException ioe) {
                    logger.error("An I/O error occurred while validating dna client file.", ioe);
                }
            } else {
                valid = true;
                logger.warn("Could not find dna client file at: {}.", this.dnaClientFile.getAbsolutePath());
            }
        }
        return valid;
	}

	public final void setCdmPath() throws DnaException {
		int result;
		String cdmFileFullPath = this.cdmFile.getAbsolutePath();
		// Any nonzero result, not only a positive one, is turned into an exception.
		result = DNAINT.DNASetCDMPathName(cdmFileFullPath);
		if (result != 0) {
			throw new DnaException(result, DNAINT.DNAError(result));
		}
	}

	public static String getClientVersion() {
		String version = DNAINT.DNAParam("CLIENT_VERSION");
		return version;
	}

	public static String getActivationCode() {
		String code = DNAINT.DNAParam("ACTIVATION_CODE");
		return code;
	}

	private static boolean isEvaluation() {
		boolean evalCode = false;
		String s = DNAINT.DNAParam("EVAL_CODE");
		// Only the string "1", in either case, marks an evaluation licence; every other value
		// gives false.
		if (s.equalsIgnoreCase("1")) {
			evalCode = true;
		}
		return evalCode;
	}

	private static Date getExpiryDate() throws ParseException {
		return getDateParam("EXPIRY_DATE");
	}

	public static Date getActivationDate() throws ParseException {
		return getDateParam("ACTIVATION_DATE");
	}

	public static Date getReactivationDate() throws ParseException {
		return getDateParam("REACTIVATION_DATE");
	}

	public static Date getValidationDate() throws ParseException {
		return getDateParam("VALIDATION_DATE");
	}

	private static Date getDateParam(String param) throws ParseException {
		String cdmDateValue;
		Date cdmDate;
		cdmDateValue = DNAINT.DNAParam(param);
		// An empty value means the parameter is unset and yields null; otherwise the text must
		// match month/day/four-digit-year, or ParseException propagates.
		if (!cdmDateValue.isEmpty()) {
			cdmDate = dateFormatter.parse(cdmDateValue);
		} else {
			cdmDate = null;
		}
		return cdmDate;
	}

	public static String getUserEmail() {
		String userEmail = DNAINT.DNAParam("EMAIL");
		// Null or empty email is reported as "N/A" so displays always have text.
		if (userEmail == null || userEmail.isEmpty()) {
			userEmail = "N/A";
		}
		return userEmail;
	}

	public static String getComputerName() {
		String name = DNAINT.DNAParam("COMPUTER_NAME");
		return name;
	}

	private int validateDna2() throws DnaException {
        setCdmPath();
        int result;
        result = DNAINT.DNAValidate2(productKey);
        logger.debug("DNAValidate result code: {}", result);

        // Example: a result of 5 throws DnaException(5, DNAError(5), "Product key:<key> is
        // invalid"); 3 throws without detail; 0 or -1 is returned.
        if (result > 0) {
            if (result == 5) {
                String detailedMsg = String.format("Product key:%s is invalid", productKey);
                throw new DnaException(result, DNAINT.DNAError(result), detailedMsg);
            } else {
                throw new DnaException(result, DNAINT.DNAError(result));
            }
        }

		return result;
	}

    /**
     * Validates the licence using the CDM file.
     *
     * @return  result code; zero or negative values are returned as is
     *
     * @throws DnaException if the result code is positive
     */
	public final int validateLicense() throws DnaException {
        setCdmPath();
        int result;
        result = DNAINT.DNAValidate(productKey);
        logger.debug("DNAValidate result code: {}", result);

        if (result > 0) {
            if (result == 5) {
                String detailedMsg = String.format("Product key:%s is invalid", productKey);
                throw new DnaException(result, DNAINT.DNAError(result), detailedMsg);
            } else {
                throw new DnaException(result, DNAINT.DNAError(result));
            }
        }

		return result;
	}

	private int validateCdm5() throws DnaException {
		setCdmPath();
		int result;
		result = DNAINT.DNAValidateCDM5(productKey);
		// Same mapping as validateLicense: 5 adds the product key to the detail message, and other
		// positive codes throw with the native text only.
		if (result > 0) {
            if (result == 5) {
                String detailedMsg = String.format("Product key:%s is invalid", productKey);
                throw new DnaException(result, DNAINT.DNAError(result), detailedMsg);
            } else {
                throw new DnaException(result, DNAINT.DNAError(result));
            }
        }
		return result;
	}

	private int validateCdm3() throws DnaException {
		setCdmPath();
		int result;
		result = DNAINT.DNAValidateCDM3(productKey);
		if (result > 0) {
            if (result == 5) {
                String detailedMsg = String.format("Product key:%s is invalid", productKey);
                throw new DnaException(result, DNAINT.DNAError(result), detailedMsg);
            } else {
                throw new DnaException(result, DNAINT.DNAError(result));
            }
        }
		return result;
	}

	private void startEvaluation() throws DnaException {
		setCdmPath();
		int result;
		result = DNAINT.DNAEvaluateNow(productKey);
		// Positive results throw; zero or negative results end the call silently, since nothing is
		// returned.
		if (result > 0) {
			throw new DnaException(result, DNAINT.DNAError(result));
		}
	}

	public final int queryActivationCode(String activationCode) throws DnaException {
		setCdmPath();
		int result;
		result = DNAINT.DNAQuery(productKey, activationCode);
		if (result  > 0) {
            // Example: a result of 8 returns 8 to the caller, 7 throws DnaException(7, ...), and 0
            // returns 0.
            if (result == 8 || result == 9) {
                // These result codes are returned to the caller instead of thrown
                return result;
            }
			throw new DnaException(result, DNAINT.DNAError(result));
		}
		return result;
	}

	public final void activate(String activationCode, char[] password, String email) throws DnaException {
		setCdmPath();
		int result;
		// The password is copied into a String for the native call, then the caller's array is
		// zeroed after the call returns, whatever the result code was.
		result = DNAINT.DNAActivate(productKey, activationCode, new String(password), email);
        DesktopUtils.wipeChars(password);
		if (result > 0) {
			throw new DnaException(result, DNAINT.DNAError(result));
		}
	}

	public final int reactivate(String activationCode, char[] password, char[] newPassword) throws DnaException {
		setCdmPath();
		int result;
		result = DNAINT.DNAReactivate(productKey, activationCode, new String(password), new String(newPassword));
        // Both arrays are zeroed before the result is checked, so a caller must not reuse them
        // after this method, even when it throws.
        DesktopUtils.wipeChars(password);
        DesktopUtils.wipeChars(newPassword);
		if (result > 0) {
			throw new DnaException(result, DNAINT.DNAError(result));
		}
		return result;
	}

    /**
     * Sends the user their password.
     *
     * @param   activationCode
     * @throws  DnaException
     */
	public final void sendPassword(String activationCode) throws DnaException {
        int result;
        // Unlike the other native calls, this one does not call setCdmPath first, and it throws on
        // any nonzero result, including negative ones.
        result = DNAINT.DNASendPassword(productKey, activationCode);
        if (result != 0) {
            throw new DnaException(result, DNAINT.DNAError(result));
        }
    }

	private static File getCdmDirectory() {
        File here = new File(".");
        File cdmParentPath;
        // Called while INSTANCE is constructed, before the static logger field is set
        Logger dirLogger = LogManager.getLogger(LicenseManager.class);

		if (SystemUtils.IS_OS_WINDOWS) {
            File programDataPath;

			// XP keeps shared data under ALLUSERSPROFILE\Application Data; later Windows versions
			// use PROGRAMDATA; the company and PWMinder subfolders are added after either one.
			if (SystemUtils.IS_OS_WINDOWS_XP) {
				File allUsersPath = new File(System.getenv("ALLUSERSPROFILE"));
				programDataPath = new File(allUsersPath, "Application Data");
			} else {
				programDataPath = new File(System.getenv("PROGRAMDATA"));
			}
			File companyPath = new File(programDataPath, "Example Software");
			cdmParentPath = new File(companyPath, "PWMinder");
		} else {
			// Non-Windows systems keep the CDM file in a hidden .pwminder folder in the user's
			// home directory.
			File homeDir = new File(SystemUtils.USER_HOME);
			cdmParentPath = new File(homeDir, ".pwminder");
		}

        // Directory creation failures are only logged, and the path is returned anyway, so a later
        // CDM access fails in the native library instead of here.
        if (!cdmParentPath.exists()) {
            try {
                boolean success = cdmParentPath.mkdirs();

                if (!success) {
                    dirLogger.error("Could not create CDM file directory: {}", cdmParentPath.getAbsolutePath());
                }
            }catch (Exception ex) {
                dirLogger.error("Error creating CDM directory: {}", cdmParentPath.getAbsolutePath(), ex);
            }
        }

		return cdmParentPath;
	}

    public final void deleteCdm() {
        // If the file cannot be deleted now, for example while it is held open, deletion is
        // scheduled for JVM exit instead.
        boolean success = this.cdmFile.delete();
        logger.debug("Deleted {}: {}", this.cdmFile.getAbsolutePath(), success);
        if (!success) {
            this.cdmFile.deleteOnExit();
        }
    }

    public final boolean cdmExists() {
        return this.cdmFile.exists();
    }
}
