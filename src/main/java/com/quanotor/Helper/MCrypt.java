/*
 * Encrypts text with AES in CBC mode with PKCS5 padding under a fixed key and IV. It also turns
 * any bytes into lowercase hex, so the ciphertext can be sent as a form field.
 */
package com.quanotor.Helper;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES encryption of the request payload. */
public class MCrypt {
    private static final String IV = "q4n0t0r-iv-16byt";
    private static final String KEY = "q4n0t0r-key-16by";

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(IV.getBytes("UTF-8")));
        return cipher.doFinal(text.getBytes("UTF-8"));
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // The mask gives 0 to 255, and each byte takes two digits, so -1 becomes ff and 10
            // becomes 0a.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
