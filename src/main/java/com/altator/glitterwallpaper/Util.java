/*
 * Supplies MainActivity's licence check with a fixed salt and a key that is passed through
 * unchanged; nothing here holds state.
 */
package com.altator.glitterwallpaper;

/**
 * Values the licence check in MainActivity takes.
 */
public class Util {
    /**
     * The salt that AESObfuscator mixes into the cached licence answer.
     */
    public static final byte[] SALT = new byte[]{
            -46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89
    };

    /**
     * Hands the licence key on as it is given.
     */
    public static String decodePublicKey(String key) {
        return key;
    }
}
