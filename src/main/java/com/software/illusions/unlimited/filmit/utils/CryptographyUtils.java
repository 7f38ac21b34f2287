/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The key and IV are built
 * from fixed constant strings read as UTF-8, so decrypt reverses only what encrypt produced with
 * the same bytes. Ciphertext is carried as Base64 text with Android's DEFAULT flags.
 */
package com.software.illusions.unlimited.filmit.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptographyUtils {

    public static String encrypt(String message) {
        final Charset utf8 = StandardCharsets.UTF_8;
        try {
            IvParameterSpec iv = new IvParameterSpec("encryptionIntVec".getBytes(utf8));
            SecretKeySpec skeySpec = new SecretKeySpec("KEY_PLACEHOLDER1".getBytes(utf8), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            // Any failure, a null message included, is caught and the method returns null.
            return Base64.encodeToString(cipher.doFinal(message.getBytes()), Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String encrypted) {
        final Charset utf8 = StandardCharsets.UTF_8;
        try {
            IvParameterSpec iv = new IvParameterSpec("encryptionIntVec".getBytes(utf8));
            SecretKeySpec skeySpec = new SecretKeySpec("KEY_PLACEHOLDER1".getBytes(utf8), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            // Malformed Base64, ciphertext made with a different key, or bad padding is caught and
            // the method returns null.
            byte[] original = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            return new String(original);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
