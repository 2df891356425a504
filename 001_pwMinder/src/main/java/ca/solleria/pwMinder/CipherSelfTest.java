/*
 * Exercises StringCipher by encrypting a sample string with one passcode, then decrypting a fixed
 * ciphertext with a passcode decoded from AppConstants.saltBytes, and printing whether the
 * decrypted text equals the sample. runSelfTest drives the whole sequence. Each cipher helper
 * builds its own StringCipher for the call, and toByteArrayText renders a string's UTF-8 bytes for
 * the console.
 */
package ca.solleria.pwMinder;

import ca.solleria.pwMinder.crypto.StringCipher;

public final class CipherSelfTest {

	/**
	 * Quick method to test encryption/decryption.
	 */
	private static void runSelfTest(){
		String salt="<SALT>";
		String passcode="<PASSCODE>";
		
		String passcode2 = AppearanceChecker.decodeToString(AppConstants.saltBytes);
		
		String id = "SUPPLIERID:sample-vendor%E:2%N:1%H:1%COMBO:en%SDLGTH:20%CONSTLGTH:2%CONSTVAL:SU%SEQL:2%ALTTEXT:Contact support@sample-vendor.example to obtain your registration code%SCRMBL:U12,,D1,,U0,,U3,,U10,,S0,,U7,,U4,,D0,,D3,,U15,,U2,,U5,,U11,,U1,,C1,,D2,,U13,,U14,,U8,,U9,,U6,,C0,,S1,,U18,,U17,,U19,,U16,,%ASCDIG:3%MATH:474A,,42A,,47S,,652A,,R,,7S,,0A,,96A,,R,,6M,,40S,,555A,,14S,,584A,,R,,7M,,41S,,R,,3M,,R,,1S,,R,,6M,,478A,,484A,,14A,,R,,30S,,%BASE:52%BASEMAP:ACDEFGHJKLMNPQRTUWXYabcdefghijkmnpqrtuwxyz0123456789%REGFRMT:PWM-^#####-#####-#####-#####-#####-#####-#####-#####-#####-####[-#]";
		// Starts as a one-character value, so a decryption that throws still leaves the comparison
		// below with a string to compare and it reports No Match.
		String decryptedId = "c";
		
		CipherSelfTest sm = new CipherSelfTest();
		try {
			// Printed before any cipher work; a failure here is only traced and the test carries
			// on.
			System.out.println(salt + " as byte array: " + sm.toByteArrayText(salt));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String encryptedId;
		try {
			// The ciphertext produced here is only printed; nothing later compares it against the
			// fixed ciphertext decrypted below.
			encryptedId = encrypt(id, passcode);
			System.out.println(id);
			System.out.println(encryptedId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			// The key here is passcode2, from AppConstants.saltBytes, not the passcode used to
			// encrypt above.
			decryptedId = decrypt("WxOJZ1EuCUUWzE3mjiYYf98zsvdOKglPR4kLg6F+/oSs05bodc0A9oaPIQzEDBIehKoHwlzgGqZQNTrEcdohYytTmefVZyIYeB0Ba7dZj7UrOhsCaR8hivviO6ldfgqS4LE1peTSMsP1pDjtO27HSjmwLESwdISubTZaoz7602YxKpc1cUq78eWkoYE6Y4pSwNK9kDF6ysZ0fYPCn4HBY8qAsWXReI0vRpSCqlXXu9yjP3TT6NbyApgOuNyZxqGvFBkF3JDZYcP1jbpVZqqIP5OI7fXbD8wEF3+W35Y5FJ2LhEYbYq3AV8iJr6fZTb3VHGzezjLrkEbzN8fWTsKq12iS2XD7yq9/en5iIM0TxZZCejQHFm0jMcbgKY2lAd/lDCz8ZnAIO2+lQ8aNufYkXApY4t3FbMAW3KQz68DScOYP+TWCNVZLUckik9BDAI1oV0mKcfCAI53Ycr7rRsj6gQiFNKtLO555xhKaXau42rghKtbcY56e0VpMtUwXgm6wceJ6bebj55xMW+6Y4pX3iGf9YGWReVGbEO9AvP8L1qZ/lJxhQJH2snOyeq6ap+PUyBhGEaWoVgHabkdVojRDEIS80yLVc2IQckbsRI1ttOIUzjRoXGZLPU5lK8pJEbyYocxvNBFLXFHwe/11kPQSI39fp8JqCh4MIunKDx86LQBEDWsPQoR4PGUzG9schngFocQ/N7e84NnyMLJ2G3gHfwVaiZEfQf0v9JK2g1FdqISLE752uds1tzBvP9GsXmtk7wPzI+zJt2M=", passcode2);
			System.out.println(id);
			System.out.println(decryptedId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Exact, case-sensitive comparison, so any difference in a single character of the
		// decrypted text reports No Match.
		if (id.equals(decryptedId)){
			System.out.println("Match.");
		} else {
			System.out.println("No Match!");
		}
	}
	
	private static byte[] toUtf8Bytes(String text) {
		return  text.getBytes(AppCharsets.utf8);
	}
	
	/**
	 * Java bytes are signed, so characters outside ASCII show as negative numbers: "é" encodes to
	 * two UTF-8 bytes and prints as "{-61, -87}", while "AB" prints as "{65, 66}" and an empty
	 * string gives "{}".
	 */
	private String toByteArrayText(String s){
		byte[] bytes = toUtf8Bytes(s);
		StringBuffer buffer = new StringBuffer("");
		buffer.append("{");
		for (int i=0; i<bytes.length; i++){
			buffer.append(bytes[i]);
			// Adds the separator only between elements, so no trailing comma appears before the
			// closing brace.
			if ((i+1)<bytes.length){
				buffer.append(", ");
			}
		}
		buffer.append("}");
		return buffer.toString();
	}
	
	private static String fromUtf8Bytes(byte[] utf8bytes) {
		return new String(utf8bytes, AppCharsets.utf8);
	}
	
	/**
	 * A new StringCipher is built for each call; any exception from construction or encryption
	 * reaches the caller unchanged.
	 */
	private static String encrypt(String clearText, String passcode) throws Exception {
		try {
			StringCipher cipher = new StringCipher(passcode);
			return cipher.encrypt(clearText);
		} catch (Exception e) {
			throw e;
		}
	}
	
	private static String decrypt(String encrypted, String passcode) throws Exception {
		StringCipher cipher = null;
		try {
			cipher = new StringCipher(passcode);
			return cipher.decrypt(encrypted);
		} catch (Exception e) {
			throw e;
		}
	}
}
