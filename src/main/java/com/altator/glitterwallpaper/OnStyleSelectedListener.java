/*
 * Receives the list index of a style the user tapped; MainActivity implements it.
 */
package com.altator.glitterwallpaper;

public interface OnStyleSelectedListener {
    void onStyleSelected(int style);
}
