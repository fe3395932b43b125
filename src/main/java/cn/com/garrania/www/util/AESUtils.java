/*
 * Encrypts and decrypts text for the gas service with AES under a key held in the class. Text is
 * UTF-8 encoded, enciphered and returned as single-line Base64, and decode reverses those steps.
 * encode turns any failure into an IllegalStateException, while decode returns an empty string
 * instead.
 */
package cn.com.garrania.www.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与燃气服务通讯的AES加解密（Base64文本）
 */
public class AESUtils {
    /**
     * The byte length of KEY sets the AES key size and must be 16, 24 or 32, or init throws.
     */
    private static final byte[] KEY = "GarraniaGasMeter".getBytes(StandardCharsets.UTF_8);

    public static String encode(String text) {
        try {
            // A new Cipher is created for each call, so no cipher state is shared between calls.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the output on one line with no line breaks.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 不是密文的输入解密为"" */
    public static String decode(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // Surrounding whitespace is trimmed before Base64 decoding, and DEFAULT also accepts
            // wrapped input. A wrong key, bad padding, non-Base64 text or a null text all land in
            // the catch and give "".
            byte[] out = cipher.doFinal(Base64.decode(text.trim(), Base64.DEFAULT));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
