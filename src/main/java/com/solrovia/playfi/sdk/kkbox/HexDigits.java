/*
 * Lowercase hex digit table, indexed by a value from 0 to 15, used by KKBoxParser.toHex.
 */
package com.solrovia.playfi.sdk.kkbox;

public class HexDigits {
    static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
}
