/*
 * Id helpers: a lower-case hex MD5 digest of text, and the device's ANDROID_ID, never null.
 */
package com.daltedex.business.utils;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IdUtils {

    /**
     * The MD5 of the text as 32 lower-case hex digits.
     */
    public static String hash(String text) {
        try {
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on it.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255, e.g. -1 becomes 255, written "ff"; %02x
                // pads 10 to "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without MD5, the text is returned unhashed.
            return text;
        }
    }

    /**
     * The device's ANDROID_ID; empty when the system has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
