/*
 * Concrete live-wallpaper service; all its behavior comes from OpenGLES2WallpaperService.
 */
package com.altator.glitterwallpaper;

public class MyWallpaperService extends OpenGLES2WallpaperService {
}
