package ca.solleria.pwMinder;

import ca.solleria.pwMinder.resources.UtilitiesStrings;

import com.easynth.lookandfeel.EaSynthLookAndFeel;
import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.formdev.flatlaf.themes.FlatMacDarkLaf;
import com.formdev.flatlaf.themes.FlatMacLightLaf;
import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jthemedetecor.OsThemeDetector;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.prefs.BackingStoreException;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.properties.EncryptableProperties;
import org.jasypt.util.text.BasicTextEncryptor;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class DesktopUtils {
	private static Logger logger = LogManager.getLogger(DesktopUtils.class);

	public static String getOsDescription() {
		String operatingSystemName = SystemUtils.OS_NAME;
		String operatingSystemVersion = SystemUtils.OS_VERSION;
		return String.format("%s (%s)", operatingSystemName, operatingSystemVersion);
	}

	public static String getLocaleDisplayName() {
		final Locale locale = getLocale();
		return locale.getDisplayName();
	}

	private static Locale getLocale() {
		return Locale.getDefault();
	}

	public static void setLookAndFeel(LookAndFeelType lnfType) throws PwMinderException {
        OsThemeDetector detector = OsThemeDetector.getDetector();
		if (detector.isDark()) {
			logger.debug("Initial OS theme is Dark");
		} else {
			logger.debug("Initial OS theme is Light");
		}
		try {
			if (lnfType != null) {
				if (lnfType == LookAndFeelType.PLASTIC_3D) {
					UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
				} else if (lnfType == LookAndFeelType.SYSTEM) {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} else if (lnfType == LookAndFeelType.EASYNTH) {
					UIManager.setLookAndFeel(new EaSynthLookAndFeel());
				} else if (lnfType == LookAndFeelType.NIMBUS) {
					try {
						for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
							if ("Nimbus".equals(info.getName())) {
								UIManager.setLookAndFeel(info.getClassName());
								break;
							}
						}
					} catch (Exception e) {
						logger.warn("Could not find Nimbus look and feel, so using System instead.");
						UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					}
				} else if (lnfType == LookAndFeelType.FLAT_LAF_LIGHT) {
					setupFlatLafLight();
				} else if (lnfType == LookAndFeelType.FLAT_LAF_DARK) {
					setupFlatLafDark();
				} else if (lnfType == LookAndFeelType.FLAT_LAF_AUTO) {
					setupFlatLafAuto();
				} else if (lnfType == LookAndFeelType.QUAQUA) {
		            logger.warn("Look and Feel still set to QUAQUA, using FlatLAF (OS Default) instead.");
		            setupFlatLafAuto();
		        } else {
					logger.debug("Could not match look and feel type: {}", lnfType);
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				}
			} else {
				logger.warn("Look and feel type not set, so using System");
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			LookAndFeelFactory.installJideExtension();
		} catch (Exception e) {
			logger.warn("Error while setting look and feel.", e);
			throw new PwMinderException("Error while setting look and feel.", e);
		}
	}

	private static void setupFlatLafAuto() {
	    OsThemeDetector detector = OsThemeDetector.getDetector();
		if (detector.isDark()) {
			logger.info("OS Theme is Dark, so setting up FlatLafDark");
			setupFlatLafDark();
		} else {
			logger.info("OS Theme is Light, so setting up FlatLafLight");
			setupFlatLafLight();
		}
    }

	private static void setupFlatLafLight() {
		if (SystemUtils.IS_OS_MAC_OSX) {
			FlatMacLightLaf.setup();
		} else {
			FlatLightLaf.setup();
		}
		applyFlatLafDefaults();
		UIManager.put("TabbedPane.selectedBackground", Color.WHITE);
    }

	private static void setupFlatLafDark() {
		if (SystemUtils.IS_OS_MAC_OSX) {
			FlatMacDarkLaf.setup();
		} else {
			FlatDarkLaf.setup();
		}
		applyFlatLafDefaults();
    }

	private static void applyFlatLafDefaults() {
		UIManager.put("Component.arrowType", "triangle");
		UIManager.put("Component.focusWidth", 1);
		UIManager.put("TabbedPane.showTabSeparators", Boolean.TRUE);
		UIManager.put("TabbedPane.tabSeparatorsFullHeight", Boolean.TRUE);

		 // Show the reveal button automatically every time a JPasswordField is created.
        UIManager.put( "PasswordField.showRevealButton", true );

	}

	private static String formatXml(Element element) throws IOException {

		XMLOutputter xmlOut = new XMLOutputter(Format.getPrettyFormat());
		StringWriter stringWriter = new StringWriter();
		xmlOut.output(element, stringWriter);
		String outputAsString = stringWriter.toString();
		return outputAsString;
	}

	public static String decodeBytes(byte[] in) {
		String decodedString = new String(in, Encodings.UTF_8);
		return decodedString;
	}

	/**
	 * @return the first built-in secret.
	 */
	public static char[] getFirstSecret() {

		return "UERaiCX_0euDsXWt89AG".toCharArray();
	}

	private static char[] decryptFixedString() {

		BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
		textEncryptor.setPassword("baImkG1nz_D1Z7UgFbsv");
		String myEncryptedText = "A46TccEeUvmX9BrmYwgwrzZ1OeGzOy84";
		String plainText = textEncryptor.decrypt(myEncryptedText);
		return plainText.toCharArray();
	}

	public static EncryptableProperties loadAppProperties() throws IOException {

		BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
		textEncryptor.setPassword("baImkG1nz_D1Z7UgFbsv");

		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
		String password = textEncryptor.decrypt("R7IHvuSlGasV3ApaAavwpaQ2OlKzAd82");

		encryptor.setPassword(password);

		EncryptableProperties props = new EncryptableProperties(encryptor);

		InputStream is = DesktopUtils.class.getResourceAsStream("/properties/appValues.properties");
		try {
			props.load(is);
		} catch (IOException ioe) {
			logger.warn("Error loading appValues.properites", ioe);
			throw ioe;
		} finally {
			IOUtils.closeQuietly(is);
		}
		return props;
	}

	/**
	 * @return the second built-in secret.
	 */
	public static char[] getSecondSecret() {
		return "lA_vqEzk352ghLTph1H4".toCharArray();
	}

	/**
	 * Set or clear the hidden attribute of a file using the Windows attrib
	 * command.
	 *
	 * @param file
	 * @param hidden
	 *            - true to hide the file, false to unhide.
	 * @throws IOException
	 * @throws InterruptedException
	 */
	@SuppressWarnings("unused")
	private static void setFileHidden(File file, boolean hidden) throws IOException, InterruptedException {
		Process process;
		String[] cmdarray;
		if (hidden) {
			cmdarray = new String[] {"attrib", "+h", file.getAbsolutePath()};
		} else {
			cmdarray = new String[] {"attrib", "-h", file.getAbsolutePath()};
		}
		process = Runtime.getRuntime().exec(cmdarray);
		process.waitFor();
	}

	/**
	 * Replace returns with the escaped version. Required so when the XML is
	 * written out and read back in, the line feeds are preserved.
	 *
	 * @param str
	 *            the string to modify.
	 * @return the modified string.
	 */
	public static String escapeNewlines(String str) {
		String modifiedString = null;
		if (str != null) {
			modifiedString = str.replace("\n", "&#10;");
		}
		return modifiedString;
	}

	/**
	 * Replace escaped returns with the given string. Used to turn an escaped
	 * return back to a return.
	 *
	 * @param str    the string to modify.
	 * @param newLineString The string to replace the &#10; substring with.
	 * @return the modified string.
	 */
	public static String unescapeNewlines(String str, String newLineString) {
		String modifiedString = null;
		if (str != null) {
			modifiedString = str.replace("&#10;", newLineString);
		}
		return modifiedString;
	}

	/**
	 * Replace the extension of this file. A period is always inserted before
	 * the new extension.
	 *
	 * @param file           the file to modify.
	 * @param extension      the new extension, without the period.
	 * @param includesPeriod not used.
	 * @return a new file with the extension applied to the original file name.
	 */
	public static File withExtension(File file, String extension, boolean includesPeriod) {
		String currentPath = file.getAbsolutePath();
		logger.debug("Current Path: {}", currentPath);
		String s = FilenameUtils.removeExtension(currentPath);
		String newPath = s + "." + extension;
		logger.debug("New Path: {}", newPath);
		return new File(newPath);
	}

	public static TitledBorder createTitledBorder(String title) {

        Color titleColor;
        if (isFlatDarkTheme()) {
            titleColor = ThemeColors.STEEL_BLUE;
        } else {
            titleColor = ThemeColors.DARK_BLUE;
        }

        return javax.swing.BorderFactory.createTitledBorder(null, title, javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION,
                new java.awt.Font("Tahoma", 0, 11), titleColor);

    }

	public static Object[] getDialogOptions() {
		String yesLabel = UtilitiesStrings.getString("YES_OPTION");
		String noLabel = UtilitiesStrings.getString("NO_OPTION");
		Object[] options = { yesLabel, noLabel };
		return options;
	}

	public static Charset[] getSupportedCharsets() {
		Charset[] charsetList;

		if (SystemUtils.IS_OS_WINDOWS) {
			charsetList = new Charset[4];
			charsetList[0] = StandardCharsets.UTF_8;
			charsetList[1] = StandardCharsets.ISO_8859_1;
			charsetList[2] = StandardCharsets.US_ASCII;
			charsetList[3] = Encodings.WINDOWS_1252;
		} else if (SystemUtils.IS_OS_MAC_OSX) {
			charsetList = new Charset[4];
			charsetList[0] = StandardCharsets.UTF_8;
			charsetList[1] = StandardCharsets.ISO_8859_1;
			charsetList[2] = StandardCharsets.US_ASCII;
			charsetList[3] = Encodings.MAC_ROMAN;
		} else {
			charsetList = new Charset[3];
			charsetList[0] = StandardCharsets.UTF_8;
			charsetList[1] = StandardCharsets.ISO_8859_1;
			charsetList[2] = StandardCharsets.US_ASCII;
		}
		return charsetList;
	}

	public static Font deriveBold(Font originalFont) {
		return originalFont.deriveFont(Font.BOLD);
	}

	public static Font deriveBoldLabelFont(JLabel label) {
		Font originalFont = label.getFont();
		return originalFont.deriveFont(Font.BOLD);
	}

	public static void wipeChars(final char[] charArray) {
		java.util.Arrays.fill(charArray, '\u0000');
	}

	public static void clearClipboard() {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Clipboard clipboard = toolkit.getSystemClipboard();
		Transferable emptyTransferable = new Transferable() {
			@Override
			public final DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[0];
			}

			@Override
			public final boolean isDataFlavorSupported(DataFlavor flavor) {
				return false;
			}

			@Override
			public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
				throw new UnsupportedFlavorException(flavor);
			}
		};
		clipboard.setContents(emptyTransferable, null);
		logger.debug("Cleared Clipboard");
	}

	/**
	 * This gets the name of the user and combines it with the MAC address of
	 * the first network interface that has one, then hashes the result with MD5
	 * as a hex string.
	 *
	 * @return the hash of the user's name and MAC address.
	 */
	public static String getUserIdHash() {
		String userName = SystemUtils.USER_NAME;

		String macAddress = "0000000000000000";
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface ni = networkInterfaces.nextElement();
				byte[] macAddressBytes = ni.getHardwareAddress();
				if (macAddressBytes != null && macAddressBytes.length != 0) {
					macAddress = Hex.encodeHexString(macAddressBytes);
					break;
				}
			}
		} catch (SocketException se) {
			logger.warn("Error getting MAC address", se);
		}
		logger.debug("Username: {}, macAddress: {}", userName, macAddress);
		String uid;
		if (userName != null) {
			uid = userName + macAddress;
		} else {
			uid = macAddress;
		}
		logger.debug("uid: {}", uid);
		String hash = DigestUtils.md5Hex(uid);
		return hash;
	}

	/**
	 * Get the lock file for a repository file: "&lt;name&gt;.lock~" in the same
	 * directory.
	 *
	 * @param repositoryFile the repository file to get the lock file for.
	 * @return the lock file.
	 */
	public static File getLockFile(File repositoryFile) {
		File parentDir = repositoryFile.getParentFile();
		String filename = repositoryFile.getName();
		String lockFilename = String.format("%s.lock~", filename); // $NON-NLS-1$
		File lockFile = new File(parentDir, lockFilename);
		return lockFile;
	}

	public static boolean isQuaqua() {
        boolean isQuaqua = false;
        try {
            LookAndFeelType lnfType = AppPreferences.getInstance().getLookAndFeel();
            if (lnfType == LookAndFeelType.QUAQUA) {
                isQuaqua = true;
            }
        } catch (BackingStoreException bse) {
            logger.warn("Error getting LnfType from Preferences.", bse);
        }
        return isQuaqua;
    }

	public static boolean isFlatDarkTheme() {
        try {
            OsThemeDetector osThemeDetector = OsThemeDetector.getDetector();
            LookAndFeelType lnfType = AppPreferences.getInstance().getLookAndFeel();
            if (lnfType == LookAndFeelType.FLAT_LAF_DARK
                    || (lnfType == LookAndFeelType.FLAT_LAF_AUTO && osThemeDetector.isDark())) {
                return true;
            }
        } catch (BackingStoreException bse) {
            logger.warn("Error getting LnfType from Preferences.", bse);
        }
        return false;
    }

	private static boolean isAppleSilicon() {
	    boolean isAppleSilicon = false;

	    if (SystemUtils.IS_OS_MAC_OSX) {
	        if (SystemUtils.OS_ARCH.equalsIgnoreCase("aarch64")) {
	            isAppleSilicon = true;
	        }
	    }

	    return isAppleSilicon;
	}

	 /**
     * Open the browser to the store URL.
     */
    public static void openStorePage() throws PwMinderException {

    	if (Desktop.isDesktopSupported()) {
    		Desktop desktop = Desktop.getDesktop();
    		if (desktop.isSupported(Desktop.Action.BROWSE)) {
    			 try {
    			        AppInfo appInfo = AppInfo.getInstance();
    					String property = appInfo.properties.getProperty("purchase.url"); // $NON-NLS-1$
    			        URI storeURI = new URI(property);
    			        desktop.browse(storeURI);
    			    } catch (URISyntaxException use) {
    			        logger.warn("Syntax error in store url string.", use); // $NON-NLS-1$
    			        throw new PwMinderException(use.getLocalizedMessage());
    			    }
    			    catch (IOException ioe) {
    			        logger.warn("IO exception when trying to browse to store uri.", ioe); // $NON-NLS-1$
    			        throw new PwMinderException(ioe.getLocalizedMessage());
    			    }
                return;
            }
    		throw new PwMinderException("Desktop Browse Action is not supported.");
        }
    	throw new PwMinderException("Desktop Actions are not supported.");
    }

    public static String formatSize(long sizeInBytes) {
        if (sizeInBytes <= 0) return "0";

        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        final int digitGroups = (int) (Math.log10(sizeInBytes) / Math.log10(1024));

        return new DecimalFormat("#,##0.#").format(sizeInBytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

}
