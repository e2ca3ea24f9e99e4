/*
 * Both methods are static and derive the key through getKey, so decrypt succeeds only with the key
 * text that was used to encrypt. SplashActivity stores the password with encrypt and reads it back
 * with decrypt.
 */
package co.nz.lantazo.wxcspeedway;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of stored credentials. The key text is hashed to an AES key; the output is the
 * random IV followed by the cipher text, as Base64.
 */
public class SecurityUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static SecretKeySpec getKey(String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        // Only the first 16 of the 32 digest bytes are used, giving an AES-128 key.
        return new SecretKeySpec(hash, 0, 16, "AES");
    }

    public static String encrypt(String key, String text) throws Exception {
        byte[] iv = new byte[16];
        // A fresh IV is made on every call, so the same text encrypts differently each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));

        // The layout is 16 IV bytes, then the cipher text. A 5-byte text pads to 16 bytes, so out
        // is 32 bytes before Base64.
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String text) throws Exception {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first 16 bytes are taken as the IV. Input shorter than that, or a text that fails
        // padding under this key, throws, and SplashActivity catches it.
        cipher.init(Cipher.DECRYPT_MODE, getKey(key), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
    }
}
