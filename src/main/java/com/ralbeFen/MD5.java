/*
 * Returns the MD5 digest of a byte array as 32 lower-case hex characters, or null if the digest
 * fails.
 */
package com.ralbeFen;

import java.security.MessageDigest;

public class MD5 {
    /** lower-case hex MD5 of the bytes */
    public static String getMessageDigest(byte[] buffer) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(buffer)) {
                // For a Byte, %02x prints the unsigned value, so -1 becomes "ff" and 10 becomes
                // "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
