package com.solrovia.playfi.sdk.siriusxm;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility class to access cryptography and related functionality.
 * <p/>
 */
public class CryptoUtils {

    //
    // The default key for encrypting and decrypting messages (placeholder value)
    private static byte[] defaultKey = {
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00};

    static {
        //
        // Load the native library
        System.loadLibrary("sxm_crypto_utils");
    }

    /**
     * Converts a hexadecimally encoded string to bytes, two digits per byte.
     * For an odd length the first digit alone becomes the first byte.
     *
     * @param value The hexadecimal text to convert
     * @return The converted bytes
     */
    public static byte[] hexToBytes(String value) {
        // Null input throws. An empty string yields an empty array, and any non-hex digit makes
        // parseInt throw NumberFormatException.
        int j = 0;
        int len = value.length();
        byte[] converted;

        // Convert value to bytes if the len is even
        if (len % 2 == 0) {
            converted = new byte[len / 2];
        } else {
            //
            // Convert to bytes as if the len is odd
            converted = new byte[(len + 1) / 2];

            // With an odd length the lone leading digit fills byte 0, e.g. "ABC" gives 0x0A then
            // 0xBC.
            converted[0] = (byte) (Integer.parseInt(value.substring(0, 1), 16) & 0xff);
            // j is both the start offset into the text and the next output index; after the
            // odd-length step both are 1.
            j = 1;
        }

        // Each pass reads two digits into one byte, e.g. "0aff" gives 0x0A and 0xFF.
        for (int i = j; i < len; i += 2) {
            converted[j] = (byte) (Integer.parseInt(value.substring(i, i + 2), 16) & 0xff);
            ++j;
        }

        return converted;
    }

    /**
     * Performs a conversion of the specified bytes into a String value
     *
     * @param value The bytes to use to convert to text
     * @return Hexadecimal textual representation of the specified bytes
     */
    public static String bytesToHex(byte[] value) {
        //
        // Convert the specified byte array to hexadecimal converted list
        StringBuilder converted = new StringBuilder(value.length);

        for (int i = 0; i < value.length; ++i) {
            // Masking turns the signed byte into 0 to 255, e.g. -1 becomes 0xFF.
            int hex = value[i] & 0xff;

            // Values below 0x10 get a leading zero so every byte becomes exactly two digits, e.g.
            // {0x0A, 0xFF} gives "0AFF".
            converted.append(String.format((hex < 0x10) ? "0%X" : "%X", hex));
        }

        return converted.toString().toUpperCase();
    }

    /**
     * Derives a key from the specified password and salt
     * using the number of iterations and then return length bytes in size specified.
     *
     * @param password   The password to use
     * @param salt       The hexadecimal salt to associate with the password
     * @param iterations The number of iterations
     * @param length     The length of the output
     * @return The derived key
     */
    public static byte[] deriveKey(byte[] password, String salt, int iterations, int length) {
        //
        // Derive the PW key for the specified password and salt
        return generatePWKey(password, hexToBytes(salt), iterations, length);
    }

    /**
     * Performs a SHA256 hash of the data
     *
     * @param data The bytes to be hashed.
     * @return The bytes of binary hash, or null if the algorithm is unavailable.
     */
    public static byte[] sha256(byte[] data) {
        // Returns null when no digest provider offers an algorithm by this name.
        return digest2("SHA256", data);
    }

    /**
     * Creates a check value from the first length / 8 bytes of the
     * SHA256 digest of the specified data appended together.
     *
     * @param length The length in bits of the check value
     * @param data   The data to appended together
     * @return The byte array containing the check value, or null if the data couldn't be collected.
     */
    public static byte[] createCheckValue(int length, byte[]... data) {
        //
        // Compute the length of the check value
        int value_length = length / 8; // length is in bits

        //
        // Allocate data based on the length specified
        byte[] value = new byte[value_length];

        //
        // Collects all of the data into one linear collection
        ByteArrayOutputStream checked_data = new ByteArrayOutputStream();

        //
        // Collect all of the specified data
        for (int i = 0; i < data.length; ++i) {
            try {
                checked_data.write(data[i]);
            } catch (IOException e) {
                Log.e("%s", "Error in createCheckValue occured");
                Log.e("Data wasn't added to stream: %s", e.getLocalizedMessage());

                // A failed write makes the method return null instead of a partial check value.
                value = null;
                break;
            }
        }

        // The SHA-256 digest is 32 bytes, so length must not exceed 256 or the copy throws. Bits
        // are cut to whole bytes, e.g. 64 gives the first 8 digest bytes and 60 gives 7.
        if (value != null) {
            //
            // Find the SHA256 digest of the collected data
            byte[] digest = sha256(checked_data.toByteArray());

            //
            // Copy out the desired bytes out of the digest as the
            // check value for the data specified
            System.arraycopy(digest, 0, value, 0, value_length);
        }

        return value;
    }

    /**
     * Gets the default Key used for encrypting and decrypting private communications.
     *
     * @return The default key used for encrypting and decrypting private communications.
     */
    public static byte[] getDefaultKey() {
        //
        // Clone the default key to be returned to the caller
        return defaultKey.clone();
    }

    /**
     * Initializes the cryptography module for encrypting and decrypting data based on the mode and key.
     *
     * @param key The key used for encrypting and decrypting
     * @param mode The mode that determines whether encrypting (0) or decrypting should occur
     */
    public synchronized void initialize(byte[] key, int mode) {
        //
        // Store the cipher key internal and copy it
        cipherKey = key.clone();

        //
        // Store the mode for use with the finish() call
        this.mode = mode;
    }

    /**
     * Writes data into the cryptography module for encrypting and decrypting prior to finish being called.
     *
     * @param data The data to encrypt or decrypt
     */
    public synchronized void write(byte[] data) {
        //
        // Write the specified byte data to the output stream since the finish may be called
        try {
            // Bytes reach buffer through this stream and accumulate across calls until finish
            // consumes them.
            output.write(data);
        } catch (IOException e) {
            Log.e("Data wasn't added to coder: %s", e.getLocalizedMessage());
        }
    }

    /**
     * Encrypt or decrypt the data based on the key used and mode specified.
     *
     * @return The encrypted or decrypted data based on the mode specified.
     */
    public synchronized byte[] finish() {
        byte[] result = null;

        // Without initialize, the collected bytes come back unchanged and the buffer is not
        // cleared, so later calls return them again.
        if (cipherKey == null) {
            Log.d("CryptoUtils", "CryptoUtils wasn't initialized returning raw data");

            //
            // Fall out with the raw collected data
            result = buffer.toByteArray();
        } else {
            //
            // The key was specified and the the mode should be based on
            // decrypting or encrypting
            switch (mode) {
                // Mode 0 encrypts; any other value, including the default 1, decrypts.
                case 0:
                    //
                    // Encrypt using the data collected and the parameter
                    // specified during initialization
                    result = EncryptMessage(cipherKey, buffer.toByteArray());
                    // Clearing the buffer makes the next message start empty.
                    buffer.reset();
                    break;
                default:
                    //
                    // Decrypt using the data collected and the parameter
                    // specified during initialization
                    result = DecryptMessage(cipherKey, buffer.toByteArray());
                    buffer.reset();
                    break;
            }
        }

        return result;
    }

    /**
     * Implemented in sxm_crypto_utils, which is loaded when the class initializes. If loading
     * fails, none of these methods can run.
     */
    private static native byte[] generatePWKey(byte[] password, byte[] salt, int iterations, int length);

    private native byte[] DecryptMessage(byte[] key, byte[] encryptedText);

    private native byte[] EncryptMessage(byte[] key, byte[] cleartext);

    //
    // Store the information regarding the data during exchange
    private int mode = 1;
    /**
     * Stays null until initialize runs, which makes finish return the raw data.
     */
    private byte[] cipherKey = null;
    /**
     * Shared by write and finish. The synchronized methods keep one instance's writes and finish
     * from interleaving.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    //
    // Store the object used to collect data
    private DataOutputStream output = new DataOutputStream(buffer);

    /**
     * Digests a message.
     *
     * @param algorithm The algorithm to use to digest.
     * @param input     The message to be digested.
     * @return The digested message as a string of bytes.
     */
    private static byte[] digest2(String algorithm, byte[] input) {
        byte[] digested = null;

        try {
            //
            // Generate the digest based on the message passed in
            MessageDigest md = MessageDigest.getInstance(algorithm);

            //
            // Set the digested value based on the message digest specified and return it
            digested = md.digest(input);
        } catch (NoSuchAlgorithmException e) {
            // The failure is logged and null is returned instead of an exception.
            Log.w("CryptoUtils", "Unable to find crypto algoritm", e);
        }

        return digested;
    }
}
