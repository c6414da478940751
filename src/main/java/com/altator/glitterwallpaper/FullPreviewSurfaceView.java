/*
 * Shows the GL scene as an in-app preview: the view renders through a Scene created in its
 * constructor, and the activity drives it through pause, resume, style and release calls.
 */
package com.altator.glitterwallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class FullPreviewSurfaceView extends GLSurfaceView {
    private final Scene scene;

    public FullPreviewSurfaceView(Context context) {
        this(context, null);
    }

    public FullPreviewSurfaceView(Context context,
                                  AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullPreviewSurfaceView(Context context,
                                  AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs);

        // Must come before setRenderer, which starts the GL thread with this client version.
        setEGLContextClientVersion(2);

        scene = new Scene(context);
        setRenderer(scene);
    }

    public void pauseScene() {
        onPause();
        if (scene != null)
            scene.stop();
    }

    public void selectStyle(final int style) {
        if (scene != null)
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    scene.setStyle(style);
                }
            });
    }

    public void resumeScene() {
        if (scene != null)
            scene.start();
        onResume();
    }

    public void releaseScene() {
        if (scene != null)
            scene.release();
    }

}
