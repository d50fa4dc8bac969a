/*
 * Holds one static helper that returns an MD5 hex digest.
 */
package cn.com.dalretix.forland.CommonControl;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /** The MD5 digest of the UTF-8 text, as 32 lower-case hex digits. */
    public static String getMD5(String text) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest;
        try {
            digest = md.digest(text.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff turns each byte into 0 to 255, so -1 prints as "ff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
