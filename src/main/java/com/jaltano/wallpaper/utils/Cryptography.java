/*
 * Static md5 and sha256 helpers hash the UTF-8 bytes of a string through one private Hash instance
 * and return lowercase hex. Any failure, including null input, prints the stack trace and returns
 * null.
 */
package com.jaltano.wallpaper.utils;

import com.jaltano.wallpaper.iapi.IHash;

import java.security.MessageDigest;

public class Cryptography {

    /**
     * A single shared instance serves both static methods; each call gets its own MessageDigest.
     */
    private static Hash hash = new Hash();

    public static String md5(String input) {
        return hash.md5(input);
    }

    public static String sha256(String input) {
        return hash.sha256(input);
    }

    private static class Hash implements IHash{
        /**
         * Indexed by a 4-bit value, so entry n is the hex digit for n.
         */
        private static final char[] hexArray = "0123456789abcdef".toCharArray();

        public String md5(String input){
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update(input.getBytes("UTF-8"));
                return bytesToHex(md.digest());
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }

        public String sha256(String input){
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.reset();
                md.update(input.getBytes("UTF-8"));
                return bytesToHex(md.digest());
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Each byte becomes two characters, high nibble first: 0xA3 gives "a3". The & 0xFF turns
         * negative bytes into 0 to 255 first, so MD5 yields 32 characters and SHA-256 yields 64.
         */
        public static String bytesToHex(byte[] bytes) {
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        }
    }

}
