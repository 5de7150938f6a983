package com.ralrovia.horiv2.util;

/**
 * Standard Base64 text, used to name downloaded page files.
 */
public class Base64 {
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
