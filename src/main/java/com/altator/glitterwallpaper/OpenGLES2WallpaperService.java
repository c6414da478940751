/*
 * Live-wallpaper service whose engine renders a Scene with OpenGL ES 2.0. Each engine creates its
 * Scene in onCreate and forwards offsets, touches, visibility and destruction to it through the
 * GLEngine hooks, with null checks for calls that come before the scene exists.
 */
package com.altator.glitterwallpaper;

import android.app.ActivityManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public abstract class OpenGLES2WallpaperService
        extends GLWallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new OpenGLES2Engine();
    }

    class OpenGLES2Engine extends GLEngine {
        Scene scene;

        OpenGLES2Engine() {
        }

        @Override
        public void onGlDestroy() {
            super.onGlDestroy();
            if (scene != null)
                scene.release();
        }

        @Override
        public void onWallpaperOffsets(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onWallpaperOffsets(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            if (scene != null)
                scene.handleTilt(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        @Override
        public void onGlTouch(MotionEvent e) {
            super.onGlTouch(e);
            if (scene != null) scene.onTouch(e);
        }

        @Override
        public void onGlResume() {
            super.onGlResume();
            if (scene != null)
                scene.start();
        }

        @Override
        public void onGlPause() {
            super.onGlPause();
            if (scene != null)
                scene.stop();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // 0x20000 is the reqGlEsVersion encoding of ES 2.0, with the major version in the
            // upper 16 bits.
            boolean eglSupported = ((ActivityManager)
                    getSystemService(ACTIVITY_SERVICE))
                    .getDeviceConfigurationInfo().reqGlEsVersion >=
                    0x20000;

            // Uses the context field that super.onCreate set while building the GL view, so this
            // must come after it.
            scene = new Scene(context);

            // Without ES 2.0 no renderer is set, so GLEngine never calls the resume and pause
            // hooks and the scene is never started.
            if (eglSupported) {
                setEglContextVersion(2);
                setPreserveContextOnPause(true);
                setRenderer(scene);
            }
        }
    }

}
