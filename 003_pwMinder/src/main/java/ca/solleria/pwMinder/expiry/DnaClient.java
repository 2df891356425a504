package ca.solleria.pwMinder.expiry;

import ca.solleria.pwMinder.AppUtils;

import com.apple.eio.FileManager;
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
 * Wraps the calls to the DNA licensing library.
 */
public enum DnaClient {
	INSTANCE(0);	

    private static final Logger logger = LogManager.getLogger(DnaClient.class);
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

    private File dnaLibrary;
    private File cdmFile;
    private String productKey;

    /**
     * Locates the DNA client library and the CDM file and loads the product key.
     * @param dummyValue not used
     */
    DnaClient(int dummyValue){
        if(SystemUtils.IS_OS_MAC_OSX == true) {
            dnaLibrary = new File("libdna.dylib");
            if(dnaLibrary.exists() == false){
                String path = FileManager.getPathToApplicationBundle();
                if(path != null) {
                    File appFolder = new File(path);
                    File contentsFolder = new File(appFolder, "Contents");
                    File javaFolder = new File(contentsFolder, "MacOS");
                    dnaLibrary = new File(javaFolder, "libdna.dylib");
                }
            }
        } else{
            dnaLibrary = new File("dna.dll");

            if(dnaLibrary.exists() == false){
                dnaLibrary = new File("bin/dna.dll");
            }
        }

        File dataDirectory = getCdmDirectory();
        cdmFile = new File(dataDirectory, "pwMinder.cdm");

       try {
           EncryptableProperties appProps = AppUtils.loadAppProperties();
           productKey = appProps.getProperty("key7");
       } catch (IOException e ) {
            e.printStackTrace();
           productKey = "";
       }        
    }

    /**
     * This method checks the dna client library: its md5 hash on Windows, its size elsewhere.
     * @return true if the dna client library is valid
     */
    public final boolean isClientFileValid(){
        boolean isValid = false;

        try{
            setCdmPathName();
        }
        catch(DnaException d){
            logger.warn("An error occurred while setting cdm path name.  Error code: {}, Message: {}", Integer.toString(d.getCode()), d.getMessage());
        }

        if(dnaLibrary.exists() == true){
            try {
                EncryptableProperties appProps = AppUtils.loadAppProperties();

                String expectedMdFive;

                if(SystemUtils.IS_OS_MAC_OSX == true) {
                    expectedMdFive = appProps.getProperty("key6");
                }else{
                    expectedMdFive = appProps.getProperty("key5");
                }

                logger.debug("Found DNA Client file: {}", dnaLibrary.getAbsolutePath());
                long size = dnaLibrary.length();
                logger.debug("Size of DNA Client file: {} bytes", size);
                if(SystemUtils.IS_OS_WINDOWS == true) {
            
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(dnaLibrary));
                    String foundhash = DigestUtils.md5Hex(bis).toUpperCase();
                    IOUtils.closeQuietly(bis);

					logger.debug("Found md5: {}", foundhash);
                    logger.debug("Expected md5: {}", expectedMdFive);
				
                    if(expectedMdFive.equalsIgnoreCase(foundhash) == true){
                        isValid = true;
                    }else{
                        logger.error("md5 hash for dna client is invalid: {}", foundhash);
                        isValid = false;
                    }

                }else{
                    if(size == 617312 || size == 600120){
                        isValid = true;
                    } else{
                        logger.error("size of dna client file is invalid: {}", size);
                        isValid = false;
                    }
                }

            } catch (FileNotFoundException e) {
                isValid = false;
                logger.error("Could not find {} file.", dnaLibrary.getName());
            } catch (IOException e) {
                isValid = false;
                logger.error("An I/O error occurred while validating dna client file.", e);
            }
        } else{
            isValid = false;
            logger.error("Could not find {} file.", dnaLibrary.getAbsolutePath());
        }

        return isValid;
    }

    /**
     * This method sets the a fully qualified path name for the CDM file.
     *
     * @throws DnaException if the path name is invalid
     */
    public final void setCdmPathName() throws DnaException {
        String cdmPathName = cdmFile.getAbsolutePath();

        int dnaResult = DNAINT.DNASetCDMPathName(cdmPathName);
        if(dnaResult != 0){
            throw new DnaException(dnaResult, DNAINT.DNAError(dnaResult));
        }
    }

    /**
     * This method returns the version of the DNA CLient being used.
     * @return version of DNA Client
     */
    public final static String getClientVersion(){
        return DNAINT.DNAParam("CLIENT_VERSION");
    }

    /**
     * This method returns the activation code.
     *
     * @return full activation code
     */
    public final static String getActivationCode(){
        return DNAINT.DNAParam("ACTIVATION_CODE");
    }

    /**
     * This method returns the date on which the product was activated.
     * @return Activation Date for the product, or null if none is set
     * @throws ParseException if the date arguments cannot be parsed
     */
    public final static Date getActivationDate() throws ParseException{
        return parseDate("ACTIVATION_DATE");
    }

    /**
     * This method returns the date on which the product was reactivated.
     * @return Re-activation date for the product, or null if none is set
     * @throws ParseException if the re-active date cannot be parsed
     */
    public final static Date getReactivationDate() throws ParseException{
        return parseDate("REACTIVATION_DATE");
    }

    /**
     * This method returns the validation date of the product.
     * @return validation date of the activation period, or null if none is set
     * @throws ParseException if the validation date cannot be parsed
     */
    public final static Date getValidationDate() throws ParseException{
        return parseDate("VALIDATION_DATE");
    }

    /**
     * This private method returns a date version of the dna parameter passed in
     * @param dnaParam - dna parameter with a date format
     * @return new Date object based on param in, or null if the parameter is empty
     * @throws ParseException if the dna parameter cannot be parsed
     */
    private static Date parseDate(String dnaParam)throws ParseException{
        Date date = null;
        String value = DNAINT.DNAParam(dnaParam);

        if(value.isEmpty()){
            date = null;
        }else{
            date = dateFormat.parse(value);
        }

        return date;
    }

    /**
     * This method returns the name of this computer as supplied by the DNA library
     * @return name of computer
     */
    public final static String getComputerName(){
        return DNAINT.DNAParam("COMPUTER_NAME");
    }

    /**
     * This method validates the license of the product key.
     *
     * @throws  DnaException if the DNA library reports a positive result code
     * @return the result code of the validation
     */
    public final int validate() throws DnaException{
        int retVal;

        setCdmPathName();

        retVal = DNAINT.DNAValidate(productKey);
        logger.debug("DNAValidate result code: {}", retVal);
        if(retVal > 0){
            if(retVal == 5){ // invalid product key
                StringBuilder sb = new StringBuilder("Product key:");
                sb.append(productKey);
                sb.append(" is invalid");

                throw new DnaException(retVal, DNAINT.DNAError(retVal), sb.toString());
            }

            throw new DnaException(retVal, DNAINT.DNAError(retVal));
        }


        return retVal;
    }

    /**
     * This method queries the status of the product
     * @param queryName - name of the query
     * @return result code of the query; codes 8 and 9 are returned rather than thrown
     * @throws DnaException if an error occurs during query
     */
    public final int query(String queryName) throws DnaException{
        setCdmPathName();

        int retValue = DNAINT.DNAQuery(productKey, queryName);

        if(retValue > 0 && retValue != 8 && retValue != 9){
            throw new DnaException(retValue, DNAINT.DNAError(retValue));
        }

        return retValue;
    }

    /**
     * This method reactivates the product.  Both password arrays are wiped afterwards.
     * 
     * @param acceleroServer server to use for re-activation
     * @param oldPassword old password
     * @param newPassword new password
     * @return result code of the re-activation
     * @throws DnaException if an error occurs during re-activation
     */
    public final int reactivate(String acceleroServer, char[] oldPassword, char[] newPassword) throws DnaException{
        int retVal = 0;
        String oldTextPwd;
        String newTextPwd;

        setCdmPathName();

        oldTextPwd = new String(oldPassword);
        newTextPwd = new String(newPassword);
        retVal = DNAINT.DNAReactivate(productKey, acceleroServer, oldTextPwd, newTextPwd);
        AppUtils.wipeChars(oldPassword);
        AppUtils.wipeChars(newPassword);

        if(retVal > 0){
            throw new DnaException(retVal, DNAINT.DNAError(retVal));
        }

        return retVal;
    }

    public final void activate(String acceleroServer, char[] password, String emergencyPwd) throws DnaException{
        int retVal = 0;
        String textPwd;
        setCdmPathName();

        textPwd = new String(password);
        retVal = DNAINT.DNAActivate(productKey, acceleroServer, textPwd, emergencyPwd);
        AppUtils.wipeChars(password);

        if(retVal > 0){
            throw new DnaException(retVal, DNAINT.DNAError(retVal));
        }
    }

    public final void sendPassword(String emailAddress) throws DnaException {
        int retVal = 0;

        retVal = DNAINT.DNASendPassword(productKey, emailAddress);
        if(retVal != 0){
            throw new DnaException(retVal, DNAINT.DNAError(retVal));
        }
    }

    private static File getCdmDirectory(){
        File parentDirectory = new File(".");
        File dataDirectory;

        if(SystemUtils.IS_OS_WINDOWS == true){
            if(SystemUtils.IS_OS_WINDOWS_XP == true) {
                File allUsers = new File(System.getenv("ALLUSERSPROFILE"));
                File applicationData = new File(allUsers, "Application Data");
                File companyName = new File(applicationData, "Sample Software");
                parentDirectory = new File(companyName, "PWMinder");
            }else{
                File programData = new File(System.getenv("PROGRAMDATA"));
                File companyName = new File(programData, "Sample Software");
                parentDirectory = new File(companyName, "PWMinder");
            }
        }
        else{
            File userDirectory = new File(SystemUtils.USER_HOME);
            parentDirectory = new File(userDirectory, ".pwminder");
        }

        dataDirectory = parentDirectory;

        if(dataDirectory.exists() == false){
            try {
                if(dataDirectory.mkdirs() == false) {
                    logger.error("Could not create CDM file directory: {}", dataDirectory.getAbsolutePath());
                }
            } catch (Exception e) {
                logger.error("Error creating CDM directory: {}", dataDirectory.getAbsolutePath(), e);
            }
        }

        return dataDirectory;
    }
    public final void deleteCdm(){
        boolean retVal = cdmFile.delete();
        logger.debug("Deleted {}: {}", cdmFile.getAbsolutePath(), retVal);
        if(retVal == false){
            cdmFile.deleteOnExit();
        }
    }

    public final boolean cdmExists(){
        return cdmFile.exists();
    }
}
