/*
 * Computes MD5 digests of strings. hashString rejects null, encodes the text as UTF-8 and passes
 * the bytes to hashBytes, which feeds them to a MessageDigest and returns its 16-byte MD5 result;
 * toHex renders a byte array as lowercase hex with two digits per byte.
 */
package ca.solleria.pwMinder.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Digests {

    private static String toHex( byte[] bytes )
    {
        StringBuffer sb = new StringBuffer();
        for( int i = 0; i < bytes.length; ++i )
        {
            // Masking with 0xFF keeps negative bytes positive, so -1 becomes "ff" instead of a
            // sign-extended value; a one-digit result such as "a" for byte 10 is padded to "0a" on
            // the next line.
            String s = Integer.toHexString( 0xFF & bytes[i] );
            if( s.length() == 1 ) sb.append( '0' );

            sb.append( s );
        }
        return sb.toString();
    }

    protected static byte[] hashString(String stringValue, int digestSize) throws IllegalArgumentException, NoSuchAlgorithmException {
        // A null string is refused before encoding, so callers get an IllegalArgumentException
        // rather than a failure inside getBytes.
        if (stringValue == null) {
            throw new IllegalArgumentException("String value cannot be null.");
        } else {
            byte[] inBytes = stringValue.getBytes(Charset.forName("UTF-8"));
            return hashBytes(inBytes, 32);
        }
    }

    private static byte[] hashBytes(byte[] inBytes, int digestSize) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");

        // the buffer is not used; the returned digest always has the MD5 length
        byte[] outputBuffer = new byte[digestSize];
        md.update(inBytes, 0, inBytes.length);

        return md.digest();
    }
}
