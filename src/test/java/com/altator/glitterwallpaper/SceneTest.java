/*
 * Tests the wallpaper engine and its Scene under Robolectric. createEngine reports the device's
 * GLES version before making the engine, and offsetAndTouch feeds offsets and a touch through the
 * engine and checks that they reach the scene. The tests cover the saved style, the render thread
 * and pausable clock with GLES 2, input without GLES 2, and one frame drawn directly.
 */
package com.altator.glitterwallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    private static OpenGLES2WallpaperService.OpenGLES2Engine createEngine(int reqGlEsVersion) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = reqGlEsVersion;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(info);
        OpenGLES2WallpaperService.OpenGLES2Engine engine = (OpenGLES2WallpaperService.OpenGLES2Engine)
                Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    private static void offsetAndTouch(OpenGLES2WallpaperService.OpenGLES2Engine engine) {
        // xOffset 0.25 becomes tiltX -0.25, and the touch at 100, 300 keeps its x of 100.
        engine.onOffsetsChanged(0.25f, 0.5f, 0.25f, 0f, -270, 0);
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 300f, 0));
        assertEquals(-0.25f, engine.scene.tiltX, 0f);
        assertEquals(100f, engine.scene.touchX, 0f);
    }

    @Test
    public void theWallpaperShowsTheStyleLastPickedInThePreview() {
        OpenGLES2WallpaperService.OpenGLES2Engine running = createEngine(0x20000);
        // A separate Scene saves style 7 to the shared preferences; a new engine reads it at
        // construction, and the engine already running reads it through start when shown.
        new Scene(RuntimeEnvironment.getApplication()).setStyle(7);
        assertEquals(7, createEngine(0x20000).scene.style);

        running.onVisibilityChanged(true);
        assertEquals(7, running.scene.style);
    }

    @Test
    public void withGles2TheEngineRendersItsSceneAndFollowsVisibility() {
        OpenGLES2WallpaperService.OpenGLES2Engine engine = createEngine(0x20000);
        // rendererSet and the GLSurfaceView's mGLThread are private, so they are read by
        // reflection.
        assertTrue(ReflectionHelpers.<Boolean>getField(engine, "rendererSet"));
        Object glView = ReflectionHelpers.getField(engine, "glView");
        Thread renderThread = ReflectionHelpers.getField(glView, "mGLThread");
        assertTrue(renderThread.isAlive());

        engine.onVisibilityChanged(true);
        // While visible, the scene clock follows SystemClock, 300 ms on for 300 ms slept; once
        // hidden, it stands still.
        long shown = engine.scene.clockMillis();
        SystemClock.sleep(300);
        assertEquals(shown + 300, engine.scene.clockMillis());
        engine.onVisibilityChanged(false);
        SystemClock.sleep(300);
        assertEquals(shown + 300, engine.scene.clockMillis());

        offsetAndTouch(engine);
        engine.onDestroy();
        // onDestroy ends the render thread.
        assertFalse(renderThread.isAlive());
    }

    @Test
    public void withoutGles2NoRendererIsSetAndTheSceneStillTakesOffsetsAndTouches() {
        OpenGLES2WallpaperService.OpenGLES2Engine engine = createEngine(0x10000);
        // With GLES 1 reported, no renderer is set, yet the scene still takes offsets and touches.
        assertFalse(ReflectionHelpers.<Boolean>getField(engine, "rendererSet"));
        offsetAndTouch(engine);
        engine.onDestroy();
    }

    @Test
    public void aFrameLoadsTheChosenStylesImage() {
        Scene scene = new Scene(RuntimeEnvironment.getApplication());
        scene.setStyle(3);
        scene.onSurfaceCreated(null, null);
        scene.onSurfaceChanged(null, 720, 1280);
        scene.onDrawFrame(null);
        // program is non-zero after onSurfaceCreated, and the frame has uploaded style 3's image.
        assertNotEquals(0, scene.program);
        assertEquals(3, scene.textureStyle);

        scene.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 300f, 0));
        // touchY is flipped against the height of 1280: 1280 - 300 = 980.
        assertEquals(980f, scene.touchY, 0f);
    }
}
