// Stand-in for the native library sxm_crypto_utils behind CryptoUtils (its three natives): a PBKDF2
// password key derivation and an AES message cipher, the same ones the stand-in server (SxmServer) uses.
package stubs.siriusxm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

@Implements(className = "com.solrovia.playfi.sdk.siriusxm.CryptoUtils")
public class ShadowCryptoUtils {

    @Implementation
    protected static byte[] generatePWKey(byte[] password, byte[] salt, int iterations, int length) {
        try {
            char[] chars = new String(password, StandardCharsets.UTF_8).toCharArray();
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(chars, salt, iterations, length * 8)).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected byte[] EncryptMessage(byte[] key, byte[] cleartext) {
        return cipher(Cipher.ENCRYPT_MODE, key, cleartext);
    }

    @Implementation
    protected byte[] DecryptMessage(byte[] key, byte[] encryptedText) {
        return cipher(Cipher.DECRYPT_MODE, key, encryptedText);
    }

    /** AES with the key as given (16 or 32 bytes); null when the data doesn't decrypt with it. */
    static byte[] cipher(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
