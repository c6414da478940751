/*
 * Connects MainActivity's annotated fields and click handlers to views found in the inflated
 * layout. The constructor looks up each id in source, casts it to the field's type and stores it.
 * For the two clickable texts it also keeps the view, so unbind can detach its listener later.
 * unbind clears those listeners and references; after the first call target is null, so repeat
 * calls return at once.
 */
package com.altator.glitterwallpaper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
    protected T target;

    private View setWallpaperView;

    private View shareView;

    public MainActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // The findRequired methods throw with the given description if the id is missing or has
        // the wrong type, so layout mismatches fail here.
        target.surfaceView = Utils.findRequiredViewAsType(source, R.id.visualizer, "field 'surfaceView'", FullPreviewSurfaceView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.set, "field 'setWallpaperText' and method 'onSetWallpaperClick'");
        target.setWallpaperText = Utils.castView(view, R.id.set, "field 'setWallpaperText'", MyCustomTextView.class);
        setWallpaperView = view;
        // DebouncingOnClickListener drops repeat clicks until the main thread has processed the
        // previous one, which blocks double taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSetWallpaperClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.shareText, "field 'shareText' and method 'onShareTextClick'");
        target.shareText = Utils.castView(view, R.id.shareText, "field 'shareText'", MyCustomTextView.class);
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onShareTextClick(clicked);
            }
        });
        target.introLayout = Utils.findRequiredViewAsType(source, R.id.intro_layout, "field 'introLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        if (target == null) {
            return;
        }
        setWallpaperView.setOnClickListener(null);
        setWallpaperView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        target = null;
    }
}
