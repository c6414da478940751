// Stand-in for the Play licensing client: the licence server's stand-in gives no answer to keep.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    /**
     * Ignores both arguments; stores nothing.
     */
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
