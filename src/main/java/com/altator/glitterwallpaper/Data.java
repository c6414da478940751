/*
 * Holds one style entry: a thumbnail drawable resource id and its title.
 */
package com.altator.glitterwallpaper;

public class Data {
    public int imageResId;
    public String title;

    Data(int imageResId, String title) {
        this.imageResId = imageResId;
        this.title = title;
    }
}
