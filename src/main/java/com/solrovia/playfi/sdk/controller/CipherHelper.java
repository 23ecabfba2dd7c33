package com.solrovia.playfi.sdk.controller;

/**
 * Helper class to handle message encryption.
 *
 */
class CipherHelper {

    /** The number of encrypted bytes collected so far. */
    private int processedLength;

    /** The buffer that keeps all encrypted bytes. */
    private byte[] cipherBuffer;

    /** The key used for the encryption. */
    private String key;

    /**
     * This method appends spaces so the payload fills whole 8 byte blocks.
     *
     * @param dataToEncrypt the payload that requires padding.
     * @return return the padded paylod.
     */
    private byte[] padWithSpaces(byte[] dataToEncrypt) {
        int leftOverSpace = dataToEncrypt.length % 8;
        if (leftOverSpace > 0) {
            leftOverSpace = 8 - leftOverSpace;
        }

        byte[] paddedArray = new byte[dataToEncrypt.length + leftOverSpace];
        for (int i = 0; i < paddedArray.length; i++) {
            paddedArray[i] = (byte) ' ';
        }

        for (int i = 0; i < dataToEncrypt.length; i++) {
            paddedArray[i] = dataToEncrypt[i];
        }

        return paddedArray;
    }

    /**
     * This method handles the actual encryption of the payload.
     *
     * @param dataToEncrypt this is the version the payload.
     * @return return the encrypted payload.
     */
    String encrypt(String dataToEncrypt) {
        // start with an empty buffer of encrypted bytes
        cipherBuffer = new byte[8];
        processedLength = 0;

        String resultString = new String("");
        org.bouncycastle.crypto.params.KeyParameter keyParameter = new org.bouncycastle.crypto.params.KeyParameter(key.getBytes());

        // the block cipher doing the encryption
        org.bouncycastle.crypto.engines.BlowfishEngine cipherEngine = new org.bouncycastle.crypto.engines.BlowfishEngine();

        //set the mode to encrypt with the key.
        cipherEngine.init(true, keyParameter);

        //pad the data
        byte[] dataToFormat = padWithSpaces(dataToEncrypt.getBytes());
        for (int j = 0; j < dataToFormat.length; j += 8) {
            try {
                //get the next block of data so we can encrypt it
                byte dataBlock[] = new byte[8];
                for(int i = 0; i < 8; i++) {
                    dataBlock[i] = dataToFormat[j + i];
                }

                byte[] outBuf = new byte[8];
                cipherEngine.processBlock(dataBlock, 0, outBuf, 0);
                //encode the encrypted block as text
                resultString += new String(org.apache.commons.codec.binary.Base64.encodeBase64(outBuf));
                processedLength += 8;

                //grow the buffer of encrypted bytes by one block
                byte[] hmacTag = new byte[processedLength];

                //copy the previously encrypted bytes
                for (int i = 0; i < processedLength - 8; i++) {
                    hmacTag[i] = cipherBuffer[i];
                }

                //append the newly encrypted block
                for (int i = processedLength - 8; i < processedLength; i++) {
                    hmacTag[i] = outBuf[i - processedLength + 8];
                }

                cipherBuffer = new byte[processedLength];

                //copy everything back into the buffer
                for (int i = 0; i < processedLength; i++) {
                    cipherBuffer[i] = hmacTag[i];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultString;
    }
}
