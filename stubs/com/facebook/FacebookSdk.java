// Stand-in for the Facebook SDK: app events are written to the log, nothing is sent.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    /**
     * Only logs; the real SDK initializes itself.
     */
    public static void sdkInitialize(Context context) {
        Log.i("AppEvents", "sdkInitialize " + context.getPackageName());
    }
}
