/*
 * Turns text into the lower-case hex of its MD5 digest over UTF-8 bytes: 16 bytes, so always 32
 * characters.
 */
package crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Hashes a password or auth code before it is sent: MD5, as lower-case hex. */
public final class PasswordEncoder {

    private PasswordEncoder() {
    }

    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // For a negative byte, %02x prints its unsigned value, e.g. -1 gives "ff". This
                // keeps every byte at two digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so this path is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }
}
