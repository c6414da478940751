/*
 * Runs the whole app once inside Robolectric and reports what it shows rather than asserting
 * anything. After the screenshot and the printed texts, it reports a GLES 2 device, creates and
 * shows the wallpaper engine, and drives the engine's Scene through surface creation, sizing and
 * one frame on the test thread.
 */
package com.altator.glitterwallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host: MainActivity as the launcher opens it, then the
 * live wallpaper as the wallpaper picker runs it. Run with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the launcher intent fills in the component the package manager finds, so the
        // activity starts the way the launcher would start it.
        launcher.setComponent(launcher.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        View window = activity.getWindow().getDecorView();
        // Thumbnails load off the main thread, so real time must pass between idles: up to 250
        // rounds of a 20 ms sleep plus 50 ms of looper time, stopping as soon as every ImageView
        // has a drawable.
        for (int i = 0; i < 250 && !thumbnailsLoaded(window); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        // The intro shows on the first launch for 4000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // Draws the decor view at its laid-out size into an ARGB bitmap, which is saved as the PNG
        // under target.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen texts: " + texts(window));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog still showing is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        System.out.println("Screenshot: target/main-screen.png");

        ConfigurationInfo gles2 = new ConfigurationInfo();
        // 0x20000 is version 2.0 in ConfigurationInfo's encoding, with the major version in the
        // high 16 bits; it is set before the engine is created, and SceneTest's 0x10000 case shows
        // that the engine then sets no renderer.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((android.app.ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        MyWallpaperService service = Robolectric.setupService(MyWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        Scene scene = ((OpenGLES2WallpaperService.OpenGLES2Engine) engine).scene;
        System.out.println("Wallpaper engine: renderer set "
                + ReflectionHelpers.getField(engine, "rendererSet") + ", style " + scene.style);
        // Scene never reads its GL10 or EGLConfig arguments, so null is passed; these direct calls
        // draw one frame without the render thread.
        scene.onSurfaceCreated(null, null);
        scene.onSurfaceChanged(null, 720, 1280);
        scene.onDrawFrame(null);
        // textureStyle equals the scene's style once the frame has uploaded that style's image.
        System.out.println("Wallpaper frame drawn with the image of style " + scene.textureStyle);
        engine.onDestroy();
    }

    /**
     * True when no ImageView in the tree lacks a drawable, including a tree with no ImageView at
     * all; every ImageView counts, not only thumbnails.
     */
    private static boolean thumbnailsLoaded(View view) {
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!thumbnailsLoaded(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Gathers the text of visible TextViews in tree order, each in brackets; a hidden view hides
     * its whole subtree.
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "] ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
