package com.ixnoza.lwp;

import android.content.Context;

/**
 * The wallpaper's drawing surface: its size, the swipe offset and the tilt that the layers read.
 * The art is designed for 480 px across the shorter side; scale() converts to screen pixels.
 */
public class Scene {
    // longest frame time handed to the layers, so a long pause does not fling the flakes
    private static final int MAX_ELAPSED = 100;

    public int width;
    public int height;
    // 0 shows the background's left edge, 1 its right edge
    public float xOffset = 0.5f;
    // gravity as the accelerometer sees it; at rest it points down the screen
    public float tiltX = 0;
    public float absTiltX = 0;
    public float tiltY = 10.0f;
    public float absTiltY = 10.0f;
    // milliseconds between the last two update() calls
    int elapsed = 0;
    private long lastTime = 0;
    private Context context;

    public Scene(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public Context getContext() {
        return context;
    }

    public void setOffset(float offset) {
        xOffset = offset;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Turns a length in design pixels into screen pixels.
     */
    public int scale(int length) {
        return length * Math.min(width, height) / 480;
    }

    float scaleFactor() {
        return Math.min(width, height) / 480.0f;
    }

    // called once a frame
    public void update() {
        long now = System.currentTimeMillis();
        if (lastTime == 0) {
            elapsed = 0;
        } else {
            elapsed = (int) Math.min(now - lastTime, MAX_ELAPSED);
        }
        lastTime = now;
    }
}
