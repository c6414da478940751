// Stand-in for the Play licensing client and its licence server, which always refuses: there is
// no server here, and nothing lets a check pass.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    /** The server's answer for an application that is not licensed. */
    private static final int NOT_LICENSED = 0x0231;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * All arguments are ignored.
     */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /**
     * Answers later on the main thread, as the real client does once the server has replied.
     */
    public void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Always refuses, without contacting a server or consulting the policy.
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }

    /** Drops an answer still on its way. */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
