/*
 * Drives MainActivity under Robolectric through the style list, intro, preview, wallpaper and
 * share buttons, rate dialog, lifecycle and destroy. The main looper is paused, so the helpers
 * click, idle and showItem advance its clock to run posted work and layout. Where work happens off
 * the main thread, such as image loading and the preview's GL thread, the tests also sleep in real
 * time and poll with a bound. Library singletons are cleared before each test, since they would
 * otherwise keep a previous test's application.
 */
package com.altator.glitterwallpaper;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.squareup.picasso.Picasso;

import hotchemi.android.rate.AppRate;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * AppRate and Picasso keep the first context and threads they are given; each test has an
     * application and loopers of its own.
     */
    @Before
    public void forgetLibrarySingletons() {
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    /** Idles after the click, as ButterKnife's click debouncing waits for the main looper. */
    private static void click(View view) {
        view.performClick();
        idle(0);
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due by then; 0
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Scrolls the item into view and lets 100 ms of looper time pass for layout; the holder is
     * null if the item is still not laid out.
     */
    private static ListAdapter.MyViewHolder showItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(100);
        return (ListAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void mainScreenShowsTheStylesInOrderAndTheTextsInTheAppFont() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // buildStyles gives the expected titles in order; Scene.IMAGES follows the same order, and
        // its 16 entries match the count checked here.
        List<Data> styles = activity.buildStyles();
        assertEquals(16, activity.adapter.getItemCount());
        for (int i = 0; i < styles.size(); i++) {
            ListAdapter.MyViewHolder holder = showItem(activity.recyclerView, i);
            assertEquals(styles.get(i).title, holder.titleView.getText().toString());
            // Picasso decodes off the main thread, so the test allows up to 300 rounds of a 10 ms
            // real sleep plus 50 ms of looper time before the thumbnail must be there.
            for (int wait = 0; wait < 300 && holder.thumbnail.getDrawable() == null; wait++) {
                Thread.sleep(10);
                idle(50);
            }
            assertNotNull("thumbnail " + i, holder.thumbnail.getDrawable());
        }
        assertEquals("Set Wallpaper", activity.setWallpaperText.getText().toString());
        assertEquals("Share", activity.shareText.getText().toString());
        for (TextView text : new TextView[]{activity.setWallpaperText, activity.shareText}) {
            // The typeface shadow's font description carries the font asset's name, which is
            // checked by its ending.
            assertTrue(shadowOf(text.getTypeface()).getFontDescription().getFamilyName().endsWith("ardeco.ttf"));
        }
        assertTrue(activity.surfaceView.isShown());
    }

    @Test
    public void introShowsOnTheFirstLaunchOnlyFor4000Ms() {
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, first.introLayout.getVisibility());
        // The flag is saved as the intro shows, so it is already true while the intro is still up.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(first).getBoolean("key_intro_shown", false));
        // 3900 ms in, the intro still shows; 100 ms more, 4000 ms in total, hides it.
        idle(3900);
        assertEquals(View.VISIBLE, first.introLayout.getVisibility());
        idle(100);
        assertEquals(View.GONE, first.introLayout.getVisibility());

        // With the flag saved, a second launch starts with the intro hidden.
        MainActivity next = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, next.introLayout.getVisibility());
    }

    @Test
    public void aTappedStyleReachesThePreviewAndEvenOnesScrollAhead() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Scene scene = ReflectionHelpers.getField(activity.surfaceView, "scene");
        final int[] target = new int[1];
        // Replaces the layout manager so that smooth scrolls only record their target position;
        // target stays -1 when no scroll is asked for.
        activity.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {
                target[0] = position;
            }
        });
        // The position the list scrolls to, or -1 where it stays.
        int[][] tapAndTarget = {{0, -1}, {5, -1}, {4, 6}, {14, 15}};
        for (int[] tap : tapAndTarget) {
            target[0] = -1;
            showItem(activity.recyclerView, tap[0]).thumbnail.performClick();
            // Idles so that anything the tap posts has run before target is read.
            idle(0);
            assertEquals(tap[1], target[0]);
            // The style is set on the preview's GL thread.
            for (int wait = 0; wait < 300 && scene.style != tap[0]; wait++) {
                Thread.sleep(10);
            }
            assertEquals(tap[0], scene.style);
        }
    }

    @Test
    public void setOpensTheLiveWallpaperPickerForThisApp() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // click idles after performClick, so the started intent is recorded before it is read.
        click(activity.setWallpaperText);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(activity, MyWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void setFallsBackToTheGenericChooserThenToAToastThatSaysHow() {
        // With checkActivities on, starting an intent that nothing resolves fails instead of being
        // recorded, so the first click finds no picker and falls back to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        click(activity.setWallpaperText);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please go to your system settings"));

        // Registers a chooser activity for ACTION_LIVE_WALLPAPER_CHOOSER with the default
        // category, which implicit intent resolution requires, so the second click starts it and
        // shows the other toast.
        ComponentName chooser = new ComponentName("android", "LiveWallpaperChooser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        click(activity.setWallpaperText);
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Choose Glitter Live Wallpaper"));
    }

    @Test
    public void shareOffersTheStoreLinkAsText() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        click(activity.shareText);
        // The share intent arrives wrapped in a chooser, under EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.altator.glitterwallpaper"));
    }

    @Test
    public void rateDialogShowsOnceLaunchesAndDaysAreReached() {
        // Presets AppRate's own preference file with an install date 4 days back and 8 recorded
        // launches; commit writes it before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000L)
                .putInt("android_rate_launch_times", 8)
                .commit();
        // Each launch adds to the stored launch count; the first launch here shows no dialog and
        // the second one does.
        Robolectric.setupActivity(MainActivity.class);
        assertFalse(rateDialogShown());
        Robolectric.setupActivity(MainActivity.class);
        assertTrue(rateDialogShown());
    }

    /**
     * Looks only at framework AlertDialogs that are still showing; the licence dialog is the
     * support AlertDialog and so is not counted.
     */
    private static boolean rateDialogShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void previewFollowsTheActivityLifecycle() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Records the render thread's pause and resume, which Robolectric's GLSurfaceView ignores.
        final List<String> renderThread = new ArrayList<>();
        // Swapped in after setup, so pause and resume reach this view and its own scene, which is
        // read below.
        controller.get().surfaceView = new FullPreviewSurfaceView(controller.get()) {
            @Override
            public void onPause() {
                renderThread.add("paused");
            }

            @Override
            public void onResume() {
                renderThread.add("resumed");
            }
        };
        Scene scene = ReflectionHelpers.getField(controller.get().surfaceView, "scene");
        controller.pause();
        assertEquals(Arrays.asList("paused"), renderThread);
        long stopped = scene.clockMillis();
        // SystemClock.sleep moves Robolectric's clock, so 500 ms while paused leave the scene
        // clock unchanged, and 500 ms after resume add exactly 500.
        SystemClock.sleep(500);
        assertEquals(stopped, scene.clockMillis());
        controller.resume();
        assertEquals(Arrays.asList("paused", "resumed"), renderThread);
        SystemClock.sleep(500);
        assertEquals(stopped + 500, scene.clockMillis());
    }

    @Test
    public void destroyDropsTheLicenceAnswerStillOnItsWay() {
        // Destroyed straight after create, before the licence answer arrives; after 100 ms of
        // looper time no dialog has shown.
        Robolectric.buildActivity(MainActivity.class).create().destroy();
        idle(100);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
