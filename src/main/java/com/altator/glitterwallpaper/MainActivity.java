/*
 * Runs the app's main screen: a live GL preview of the glitter scene above a horizontal list of
 * styles, plus buttons to set the live wallpaper and to share the app. Tapping a list entry sends
 * its index to the preview and may scroll the list ahead. On creation the activity shows a
 * one-time intro, starts a license check and arms the app-rating prompt. A successful license
 * check schedules, once, an alarm that fires FbConversionBroadcastReceiver. The preference flag
 * that records this scheduling also stops later license checks.
 */
package com.altator.glitterwallpaper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements OnStyleSelectedListener {
    /**
     * Public and static so other classes can read the font loaded in onCreate; null before the
     * first onCreate.
     */
    public static Typeface typeface;
    ListAdapter adapter;
    @BindView(R.id.visualizer)
    FullPreviewSurfaceView surfaceView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private List<Data> styles;
    @BindView(R.id.set)
    MyCustomTextView setWallpaperText;
    @BindView(R.id.shareText)
    MyCustomTextView shareText;
    @BindView(R.id.intro_layout)
    LinearLayout introLayout;

    private SharedPreferences prefs;
    private MyLicenseCheckerCallback licenseCallback;
    private LicenseChecker licenseChecker;

    private void showIntro() {
        introLayout.setVisibility(View.VISIBLE);
        // Hides the intro 4000 ms after it is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                introLayout.setVisibility(View.GONE);
            }
        }, 4000);
    }

    /**
     * Tries several ways to reach a wallpaper picker, falling back each time a start throws
     * ActivityNotFoundException. The order is the direct preview of this app's MyWallpaperService,
     * then the generic live-wallpaper chooser, then a vendor-specific wallpaper action. If all
     * fail, only a toast tells the user where to go.
     */
    private void openWallpaperChooser() {
        try {
            // The class name must resolve to MyWallpaperService in this package.
            ComponentName componentName = new ComponentName(getPackageName(),
                    getPackageName() + ".MyWallpaperService");
            Intent intent = new Intent(
                    WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    componentName);
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            try {
                // The hint toast is built first but shown only after the chooser starts, so it
                // does not appear if that start fails.
                Toast toast = Toast.makeText(
                        this,
                        "Choose Glitter Live Wallpaper\n"
                                + " in the list to start the Live Wallpaper.",
                        Toast.LENGTH_LONG);
                startActivityForResult(new Intent(
                        WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), 1);
                toast.show();
            } catch (ActivityNotFoundException ee) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
                    startActivity(intent);
                } catch (ActivityNotFoundException eee) {
                    Toast.makeText(
                            this,
                            "Please go to your system settings or long press on your"
                                    + " homescreen to set Live Wallpaper",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Skipped once the conversion flag is set, so after a successful check has scheduled the
     * conversion, no further checks run.
     */
    private void checkLicense() {
        if (!isConversionTracked()) {
            licenseCallback = new MyLicenseCheckerCallback();
            licenseChecker = new LicenseChecker(this,
                    new ServerManagedPolicy(this,
                            new AESObfuscator(Util.SALT, getPackageName(), Settings.Secure.ANDROID_ID)),
                    Util.decodePublicKey("miibiJanbGKQHKIg9W0baqefaaocaq8amiibcGkcaqeaIfY7zOnXZMoBLMJER/rBL+Tg/1RTXk5N2+NGlGBejUSjw5cerImamMKSY0fLQFc/Cn6BHy6aR2hn5bfhNbh/mGxYRXhnl4jsTqsBKsIpm/HwhMTN0KLozJKqWH3kAn0s5nFrkeCXOIqs/nqMI6ki8bIamIGq5gJpwFsFNyg85zMJ+PAbbCn3obnb/G655CaxTeuZx7bq9heG+OOc+UL+pxgkPC/x/SR5dKlwPr2pjLxM8bwtTK7zJQalOFb09czldWgrZUBSWviiHgioAnAuKz1OUCOUxHuk5zbR6yCZ1irkuyYufJkpUDXP12mnQ7PO1dGppc2PRqlkifDSoKCViWidaqab"));
            // The result arrives later through MyLicenseCheckerCallback.
            licenseChecker.checkAccess(licenseCallback);
        }
    }

    private boolean isConversionTracked() {
        return prefs.getBoolean("fbConversionPurchase", false);
    }

    /**
     * Arms the one-shot conversion alarm at most once. The flag is written only after
     * AlarmManager.set returns, so a failure leaves it false and a later allowed check tries
     * again.
     */
    private void scheduleFbConversion() {
        try {
            if (!prefs.getBoolean("fbConversionPurchase", false)) {
                //2 hours
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // (10 * 60 * 60 * 1000) / 5 = 36,000,000 / 5 = 7,200,000 ms from now on the
                // elapsed-realtime clock, which keeps counting during sleep. The WAKEUP type wakes
                // the device to deliver the alarm.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (10 * 60 * 60 * 1000) / 5, createConversionIntent());
                prefs.edit().putBoolean("fbConversionPurchase", true).apply();
            }
        } catch (Exception ignored) {

        }

    }

    @SuppressWarnings("ConstantConditions")
    private PendingIntent createConversionIntent() {
        return PendingIntent.getBroadcast(this, 9,
                new Intent(this, FbConversionBroadcastReceiver.class), 0);
    }

    /**
     * List order defines the style index: position 0 is Purple Tide and position 15 is The
     * Rainbow, and that index is what the preview receives.
     */
    public List<Data> buildStyles() {
        List<Data> data = new ArrayList<>();
        data.add(new Data(R.drawable.t_purple, "Purple Tide"));
        data.add(new Data(R.drawable.t_swan, "Diamond Swan"));
        data.add(new Data(R.drawable.t_champagne, "Champagne Bliss"));
        data.add(new Data(R.drawable.t_torquoise, "Turquoise Delight"));
        data.add(new Data(R.drawable.t_blackonyx, "Black Onyx"));
        data.add(new Data(R.drawable.t_frost, "Diamond Frost"));
        data.add(new Data(R.drawable.t_stripes, "Party Bling"));
        data.add(new Data(R.drawable.t_charcoal, "Mysterious Charcoal"));
        data.add(new Data(R.drawable.t_rose, "Rose Gold"));
        data.add(new Data(R.drawable.t_silver, "Silver Linings"));
        data.add(new Data(R.drawable.t_cherry, "Cherry Blossom"));
        data.add(new Data(R.drawable.t_charm, "The Charm"));
        data.add(new Data(R.drawable.t_marble, "Modest Marble"));
        data.add(new Data(R.drawable.t_goldfever, "Gold Fever"));
        data.add(new Data(R.drawable.t_marblegold, "Feel Good Marble"));
        data.add(new Data(R.drawable.t_rainbow, "The Rainbow"));
        return data;
    }

    @Override
    public void onStyleSelected(final int style) {
        surfaceView.selectStyle(style);
        // Only even, nonzero indexes scroll the list, moving one or two entries past the tapped
        // one. With 16 items, style 4 gives 16 - 4 = 12 > 2, so fix stays 2 and it scrolls to 6.
        // Style 14 gives 2 <= 2, so fix is 1 and it scrolls to 15, the last index.
        if (style > 0 && (style % 2 == 0)) {
            // Posted so the scroll runs after the current click has been handled on the UI thread.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    int fix = 2;
                    if (adapter.getItemCount() - style <= 2) {
                        fix = 1;
                    }
                    recyclerView.smoothScrollToPosition(fix + style);
                }
            });
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView so the bound views exist; it also wires the @OnClick
        // handlers.
        ButterKnife.bind(this);
        typeface = Typeface.createFromAsset(getAssets(), "ardeco.ttf");

        styles = buildStyles();
        adapter = new ListAdapter(styles, getApplicationContext(), this);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(MainActivity.this, LinearLayout.HORIZONTAL, false);

        recyclerView.setLayoutManager(horizontalLayoutManager);
        recyclerView.setAdapter(adapter);

        // prefs must be set before checkLicense, which reads it through isConversionTracked.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The intro shows on the first launch only; the flag is written right after showing it.
        if (!prefs.getBoolean("key_intro_shown", false)) {
            showIntro();
            prefs.edit().putBoolean("key_intro_shown", true).apply();
        }
        checkLicense();

        // The rating dialog becomes eligible 3 days after install and after 10 launches, with
        // reminders 1 day apart; monitor records this launch before the check below.
        AppRate.with(this)
                .setInstallDays(3)
                .setLaunchTimes(10)
                .setRemindInterval(1)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                    }
                }).monitor();
        AppRate.showRateDialogIfMeetsConditions(MainActivity.this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the check was skipped because the conversion was already tracked.
        if (licenseChecker != null)
            licenseChecker.onDestroy();
        surfaceView.releaseScene();
    }

    @Override
    protected void onPause() {
        super.onPause();
        surfaceView.pauseScene();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (surfaceView != null) {
            surfaceView.resumeScene();
        }
    }

    @OnClick(R.id.set)
    public void onSetWallpaperClick(View view) {
        openWallpaperChooser();
    }

    @OnClick(R.id.shareText)
    public void onShareTextClick(View view) {
        // Shares a plain-text store link, built from the package name, through the system chooser.
        Intent myIntent = new Intent();
        myIntent.setAction(Intent.ACTION_SEND);
        myIntent.putExtra(Intent.EXTRA_TEXT, "Check this amazing glitter app at: https://play.google.com/store/apps/details?id=" +
                getPackageName());
        myIntent.setType("text/plain");
        startActivity(Intent.createChooser(myIntent, "Share The App"));
    }


    /**
     * Receives the license result; both outcomes are ignored once the activity is finishing.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        @Override
        public void allow(int i) {
            if (!isFinishing())
                scheduleFbConversion();
        }

        @Override
        public void dontAllow(int i) {
            if (isFinishing())
                return;

            // 291: retry, no dialog
            if (i == 291) {
                return;
            }
            // Any other code shows a dialog that cannot be cancelled, so the user must choose Buy
            // or Exit, and both finish the activity.
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle("LICENSE CHECK FAILED")
                    .setMessage("Please make sure you have active INTERNET connection when starting the app for the first time.")
                    .setPositiveButton("Buy", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the store listing for this package before closing the
                            // activity.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("http://market.android.com/details?id=" + getPackageName()));
                            startActivity(intent);
                            finish();
                        }
                    })
                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }

        /**
         * Application errors are ignored, which leaves the activity usable without a dialog.
         */
        @Override
        public void applicationError(int i) {

        }
    }
}
