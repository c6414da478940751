/*
 * Renders a live wallpaper frame as one full-screen quad: onSurfaceCreated builds the shader
 * program and an empty texture, onSurfaceChanged records the size, and onDrawFrame uploads the
 * style's image when it differs from the one in the texture, then draws with time, tilt and touch
 * uniforms. Style, tilt and touch are written from other threads and read by the GL thread each
 * frame, which is why they are volatile. A pausable clock, guarded by the object's lock, drives
 * the glitter and the touch fade, so a stopped wallpaper resumes where it left off.
 */
package com.altator.glitterwallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the chosen style's image over the whole surface with twinkling glitter, shifted by the
 * home-screen tilt and brighter around the last touch. The style is saved, so the wallpaper shows
 * the one last picked in the app.
 */
public class Scene implements GLSurfaceView.Renderer {
    /**
     * Preference key under which setStyle saves the style index and from which the constructor and
     * start read it back.
     */
    static final String KEY_STYLE = "key_style";

    /**
     * Same order as MainActivity.buildStyles, so a style index names the same image in both.
     */
    static final int[] IMAGES = {R.drawable.t_purple, R.drawable.t_swan, R.drawable.t_champagne,
            R.drawable.t_torquoise, R.drawable.t_blackonyx, R.drawable.t_frost,
            R.drawable.t_stripes, R.drawable.t_charcoal, R.drawable.t_rose, R.drawable.t_silver,
            R.drawable.t_cherry, R.drawable.t_charm, R.drawable.t_marble, R.drawable.t_goldfever,
            R.drawable.t_marblegold, R.drawable.t_rainbow};

    /**
     * Maps each quad corner to a texture coordinate, with y flipped because bitmap rows start at
     * the top while clip space grows upwards. Worked for x: aPosition -1 gives 0, scaled to 0.05;
     * a tilt of -0.5, from xOffset 0, moves it by -0.05 to exactly 0, and aPosition 1 with tilt
     * 0.5 reaches exactly 1.
     */
    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n"
                    + "uniform vec2 uTilt;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    // A 90% window of the image, moved by the tilt, so shifting never shows its edge.
                    + "    vTexCoord = (aPosition * vec2(0.5, -0.5) + 0.5) * 0.9 + 0.05 + uTilt * 0.1;\n"
                    + "    gl_Position = vec4(aPosition, 0.0, 1.0);\n"
                    + "}\n";

    /**
     * Splits the screen into 3-by-3 pixel cells, each with a fixed hash seed; only cells whose
     * second hash reaches 0.92 sparkle. Their brightness is a sine raised to the 8th power, so a
     * flash is short, at 1 to 4 radians per second with a phase set by the seed. Within uRadius
     * pixels of a touch the glitter is scaled from 0.6 up to 2.6 at the centre and the colour
     * lifted by up to 0.3, both fading with distance and age; min clamps each channel at 1.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "uniform float uTime;\n"
                    + "uniform vec3 uTouch;\n"
                    + "uniform float uRadius;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "float hash(vec2 p) {\n"
                    + "    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);\n"
                    + "}\n"
                    + "void main() {\n"
                    + "    vec2 cell = floor(gl_FragCoord.xy / 3.0);\n"
                    + "    float seed = hash(cell);\n"
                    + "    float glitter = step(0.92, hash(cell + 17.0))\n"
                    + "            * pow(max(0.0, sin(uTime * (1.0 + 3.0 * seed) + seed * 6.2832)), 8.0);\n"
                    // uTouch.z is the seconds since the touch: the sparkle fades within one second.
                    + "    float near = max(0.0, 1.0 - distance(gl_FragCoord.xy, uTouch.xy) / uRadius)\n"
                    + "            * max(0.0, 1.0 - uTouch.z);\n"
                    + "    vec3 color = texture2D(uTexture, vTexCoord).rgb;\n"
                    + "    gl_FragColor = vec4(min(color + glitter * (0.6 + 2.0 * near) + near * 0.3, 1.0), 1.0);\n"
                    + "}\n";

    /**
     * Clip-space corners in triangle-strip order, bottom left, bottom right, top left, top right,
     * so the two triangles cover the whole viewport.
     */
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private final Context context;
    private final SharedPreferences prefs;
    private final FloatBuffer quad;

    /**
     * onDrawFrame indexes IMAGES with this value, so it must lie within that array's 16 entries.
     */
    volatile int style;
    /** The style whose image is in the texture, or -1 when it has to be loaded. */
    int textureStyle = -1;
    int program;
    private int timeLocation;
    private int tiltLocation;
    private int touchLocation;
    private int radiusLocation;
    private int positionLocation;
    private int texture;
    private int width;
    private int height;

    /** Clock time, in ms, kept while stopped; startedAt is -1 while the clock stands still. */
    private long clockMillis;
    private long startedAt = -1;

    volatile float tiltX;
    volatile float tiltY;
    volatile float touchX;
    volatile float touchY;
    /**
     * Starts far in the past so that, before any touch, uTouch.z is huge and the touch term is 0;
     * half of Long.MIN_VALUE keeps now - touchMillis from overflowing to a negative number.
     */
    private volatile long touchMillis = Long.MIN_VALUE / 2;

    public Scene(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Starts from the saved style, or 0 when none has been saved.
        style = prefs.getInt(KEY_STYLE, 0);
        // GL reads vertex data from native memory, so the buffer is direct and in native byte
        // order, 4 bytes per float; position(0) rewinds it after put so the draw starts at the
        // first vertex.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    /**
     * Runs on the GL thread; the next frame loads the style's image.
     */
    public void setStyle(int style) {
        this.style = style;
        // apply updates the shared preferences at once and writes them to disk later, so another
        // Scene in this process reading KEY_STYLE sees the pick.
        prefs.edit().putInt(KEY_STYLE, style).apply();
    }

    /**
     * Runs the clock, and takes the style last picked, which may have changed elsewhere.
     */
    public synchronized void start() {
        // Keeps the current style when nothing is saved.
        style = prefs.getInt(KEY_STYLE, style);
        // Only a stopped clock is restarted, so a second start without a stop keeps counting from
        // the first.
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Folds the running time into clockMillis before marking the clock stopped. Example: started
     * at 1000 ms and stopped at 1500 ms, clockMillis becomes 500; started again at 3000, a read at
     * 3200 gives 700.
     */
    public synchronized void stop() {
        clockMillis = clockMillis();
        startedAt = -1;
    }

    synchronized long clockMillis() {
        return startedAt < 0 ? clockMillis : clockMillis + SystemClock.elapsedRealtime() - startedAt;
    }

    /**
     * Keeps the home-screen offsets, 0.5 being the middle page, by which the image is shifted.
     */
    public void handleTilt(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                           int xPixelOffset, int yPixelOffset) {
        // xOffset 0.25 gives -0.25, which the shader's uTilt * 0.1 turns into a shift of -0.025 in
        // texture coordinates.
        tiltX = xOffset - 0.5f;
        tiltY = yOffset - 0.5f;
    }

    /**
     * Keeps where, in GL surface terms (origin bottom left), and when the surface was touched.
     */
    public void onTouch(MotionEvent event) {
        touchX = event.getX();
        // MotionEvent y grows downwards while gl_FragCoord y grows upwards; with a height of 1280
        // a touch at y 300 becomes 980. Before onSurfaceChanged the height is 0 and the result is
        // negative.
        touchY = height - event.getY();
        // Stamped on the same pausable clock as uTime, so the fade pauses along with the
        // wallpaper.
        touchMillis = clockMillis();
    }

    /**
     * Nothing to release: the GL objects go with the render thread's context.
     */
    public void release() {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs again for every new GL context, so the program, locations and texture are all
        // rebuilt here rather than in the constructor.
        program = ESShader.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        timeLocation = GLES20.glGetUniformLocation(program, "uTime");
        tiltLocation = GLES20.glGetUniformLocation(program, "uTilt");
        touchLocation = GLES20.glGetUniformLocation(program, "uTouch");
        radiusLocation = GLES20.glGetUniformLocation(program, "uRadius");
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Linear filtering without mipmaps and clamped edges are what GLES 2 allows for textures
        // of any size, non-power-of-two ones included.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // A new context has an empty texture.
        textureStyle = -1;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        this.width = width;
        this.height = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Reads the volatile style once, so the check, the upload and textureStyle all use the
        // same value even if setStyle runs meanwhile.
        int current = style;
        // texImage2D below fills whichever texture is bound, so the bind comes first.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        if (textureStyle != current) {
            Bitmap image = BitmapFactory.decodeResource(context.getResources(), IMAGES[current]);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, image, 0);
            // GL now holds its own copy of the pixels, so the bitmap's memory is freed at once.
            image.recycle();
            textureStyle = current;
        }
        long now = clockMillis();
        GLES20.glUseProgram(program);
        // uTexture stays at its default, texture unit 0.
        GLES20.glUniform1f(timeLocation, (now % 600000) / 1000f);
        GLES20.glUniform2f(tiltLocation, tiltX, tiltY);
        // z is the touch's age in seconds; the shader's fade reaches 0 at 1.
        GLES20.glUniform3f(touchLocation, touchX, touchY, (now - touchMillis) / 1000f);
        // A quarter of the longer side, plus 1 so the shader never divides by 0 before
        // onSurfaceChanged sets the size; 720 by 1280 gives 321 pixels.
        GLES20.glUniform1f(radiusLocation, Math.max(width, height) / 4f + 1f);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, quad);
        // Four vertices drawn as a strip make the two triangles of QUAD.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
