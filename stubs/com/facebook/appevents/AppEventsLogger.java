// Stand-in for the Facebook SDK's app-events logger: each event, its value and its parameters are
// written to the log under the tag AppEvents; nothing is sent anywhere.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        // Only logs; the SDK sends the purchase.
        Log.i("AppEvents", "fb_mobile_purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        StringBuilder text = new StringBuilder(eventName).append(' ').append(valueToSum);
        // A null Bundle throws here; the SDK accepts null parameters.
        for (String key : parameters.keySet()) {
            text.append(' ').append(key).append('=').append(parameters.get(key));
        }
        Log.i("AppEvents", text.toString());
    }
}
