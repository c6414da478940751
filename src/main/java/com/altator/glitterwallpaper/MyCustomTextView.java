/*
 * Text view that renders in the ardeco.ttf asset font.
 */
package com.altator.glitterwallpaper;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MyCustomTextView extends AppCompatTextView {

    /**
     * The only constructor takes attributes, so instances come from XML inflation; each one loads
     * the font from assets again.
     */
    public MyCustomTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        Typeface tf = Typeface.createFromAsset(context.getAssets(),"ardeco.ttf");
        this.setTypeface(tf);
    }
}
