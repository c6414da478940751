/*
 * Lets a live-wallpaper engine draw with OpenGL by hosting a GLSurfaceView whose surface holder is
 * the engine's own. The engine forwards offset, touch, visibility and destroy events from the
 * wallpaper framework to that view and then to empty hook methods that subclasses override.
 * Subclasses configure the view through setEglContextVersion, setPreserveContextOnPause and
 * setRenderer. These calls need glView, so they only work once onCreate has run.
 */
package com.altator.glitterwallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.android.vending.licensing.LicenseChecker;

public abstract class GLWallpaperService extends WallpaperService {

    public class GLEngine extends Engine {
        /**
         * Assigned when the inner view is constructed in onCreate; it holds the service passed to
         * that view.
         */
        public Context context;
        private byte[] keyBytes = "rw0jttr!ng".getBytes();
        private LicenseChecker licenseChecker;
        private WallpaperGLSurfaceView glView;
        /**
         * Set by setRenderer; the view's pause and resume calls are skipped until a renderer
         * exists, because GLSurfaceView has no GL thread before then.
         */
        private boolean rendererSet;

        public GLEngine() {
            super();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Without this the engine gets no touches for onTouchEvent to pass on.
            setTouchEventsEnabled(true);
            glView = new WallpaperGLSurfaceView(GLWallpaperService.this);
        }

        protected void setEglContextVersion(int gles) {
            glView.setEGLContextClientVersion(gles);
        }

        protected void setRenderer(GLSurfaceView.Renderer renderer) {
            glView.setRenderer(renderer);
            rendererSet = true;
        }

        protected void setPreserveContextOnPause(boolean preserve) {
            glView.setPreserveEGLContextOnPause(preserve);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            onWallpaperOffsets(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        protected void onWallpaperOffsets(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (licenseChecker != null) {
                licenseChecker.onDestroy();
            }
            // Runs GLSurfaceView's detach handling directly, since this view is never added to a
            // window and would not otherwise get it.
            glView.detachFromWindow();
            onGlDestroy();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            glView.onTouchEvent(event);
            onGlTouch(event);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Becoming visible resumes the view and then the hook; becoming hidden pauses both.
            if (rendererSet) {
                if (visible) {
                    glView.onResume();
                    onGlResume();
                } else {
                    glView.onPause();
                    onGlPause();
                }
            }
        }

        protected void onGlTouch(MotionEvent event) {

        }

        protected void onGlResume() {

        }

        protected void onGlPause() {

        }

        protected void onGlDestroy() {

        }

        class WallpaperGLSurfaceView extends GLSurfaceView {

            WallpaperGLSurfaceView(Context context) {
                super(context);
                GLEngine.this.context = context;
            }

            // Render into the wallpaper engine's surface
            @Override
            public SurfaceHolder getHolder() {
                // Returning the engine's holder makes GLSurfaceView create its EGL surface on the
                // wallpaper surface instead of one of its own.
                return GLEngine.this.getSurfaceHolder();
            }

            public void detachFromWindow() {
                super.onDetachedFromWindow();
            }
        }
    }
}
