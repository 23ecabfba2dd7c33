/*
 * Encrypts and decrypts vTuner token strings with the Java Blowfish cipher, keeping only the key
 * and IV strings stored by vTunerBlowfishEngineInit. Each call builds a fresh Cipher, so no cipher
 * state carries over between calls; after release both calls fail as LOGIN_FAILED.
 */
package com.solrovia.playfi.sdk.vtuner;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The vTuner token cipher: Blowfish (CBC, PKCS5 padding) with the service's key and IV; cipher texts travel as hex.
 * A key, IV or token that does not fit fails the login.
 */
class VTunerBlowfishJNI {

    private String key;
    private String iv;

    void vTunerBlowfishEngineInit(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    String vTunerBlowfishDecrypt(String hex) throws VtunerException {
        try {
            // Two hex digits make one byte, so "0A1B" gives 0x0A and 0x1B; an odd length drops the
            // last digit, and a non-hex digit throws NumberFormatException, reported as
            // LOGIN_FAILED.
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new VtunerException(VtunerResult.LOGIN_FAILED);
        }
    }

    String vTunerBlowfishEncrypt(String text) throws VtunerException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                // %02X prints each byte as two upper-case digits and treats a negative byte as
                // unsigned, so (byte) -1 gives "FF".
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new VtunerException(VtunerResult.LOGIN_FAILED);
        }
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
        // Key and IV are the UTF-8 bytes of the strings; Blowfish CBC needs an 8-byte IV, and a
        // null key or IV throws, either failure ending as LOGIN_FAILED.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    void release() {
        key = null;
        iv = null;
    }
}
