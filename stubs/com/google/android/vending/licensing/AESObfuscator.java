// Stand-in for the Play licensing client: the licence server's stand-in caches no answer to hide.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    /**
     * Arguments ignored; nothing is encrypted.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
