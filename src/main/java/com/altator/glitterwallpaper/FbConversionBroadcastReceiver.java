/*
 * Reports a purchase conversion to the Facebook app-events SDK when an alarm broadcast arrives.
 * MainActivity arms the alarm with a PendingIntent built from this receiver class and request code
 * 9. createAlarmIntent rebuilds a matching PendingIntent, so AlarmManager.cancel can find that
 * alarm. onReceive initializes the SDK and creates the logger that logInitiatedCheckout depends
 * on. It then logs a one-dollar purchase and a checkout event and cancels the alarm; any exception
 * ends the sequence silently.
 */
package com.altator.glitterwallpaper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FbConversionBroadcastReceiver extends BroadcastReceiver {
    /**
     * Null until onReceive assigns it, so logInitiatedCheckout only works after that assignment.
     */
    AppEventsLogger logger;

    private PendingIntent createAlarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 9,
                new Intent(context, FbConversionBroadcastReceiver.class), 0);
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(createAlarmIntent(context));
        }
    }

    public void logInitiatedCheckout(String contentID, String contentType, int numItems, boolean paymentInfoAvailable, String currency, double price) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentID);
        params.putString("fb_content_type", contentType);
        params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
        // The parameter is stored as an int, so the flag is sent as 1 or 0.
        params.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, paymentInfoAvailable ? 1 : 0);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, price, params);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            FacebookSdk.sdkInitialize(context);
            logger = AppEventsLogger.newLogger(context);
            logger.logPurchase(BigDecimal.valueOf(1), Currency.getInstance("USD"));
            logInitiatedCheckout("content_id", "type", 1, true, "USD", 1.0);
            // Reached only if both log calls returned without throwing.
            cancelAlarm(context);
        } catch (Exception ignored) {
        }
    }
}
