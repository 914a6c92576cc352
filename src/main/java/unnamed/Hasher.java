/*
 * Hashes the text with MD5 and writes each digest byte as two hex digits, high nibble first.
 */
package unnamed;

import java.security.MessageDigest;

/**
 * MD5 digest of a string's UTF-8 bytes, as 32 lower-case hex characters.
 */
public final class Hasher {
    public String hash(String text) {
        StringBuffer hex = new StringBuffer(32);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            for (int index = 0; index < digest.length; ++index) {
                // The & 15 drops the sign bits that >> 4 copies in. Byte 0xAB is -85; -85 >> 4 is
                // -6, and -6 & 15 is 10, giving a; the low nibble, 11, then gives b.
                hex.append("0123456789abcdef".charAt(digest[index] >> 4 & 15));
                hex.append("0123456789abcdef".charAt(digest[index] & 15));
            }
        } catch (Exception e) {
        }

        return hex.toString();
    }
}
