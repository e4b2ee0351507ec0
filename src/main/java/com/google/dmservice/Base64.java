/*
 * Encodes bytes as padded standard Base64 without line breaks, through java.util.Base64.
 */
package com.google.dmservice;

public class Base64 {
    /** standard Base64 text */
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
