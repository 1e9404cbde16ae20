package com.ixnoza.lwp;

import android.graphics.Canvas;

/**
 * One image or effect of the scene, drawn in GlobeRenderer's list order.
 */
public abstract class Layer {
    public String fileName;
    protected Scene scene;
    protected boolean loaded = false;

    public Layer(Scene scene, String fileName) {
        this.scene = scene;
        this.fileName = fileName;
    }

    public abstract void load();

    public abstract void unload();

    public abstract void draw(Canvas canvas);

    public boolean isLoaded() {
        return loaded;
    }

    public boolean shouldLoad() {
        return fileName != null && !loaded;
    }

    public boolean isVisible() {
        return true;
    }

    // drops the bitmaps and loads them again at the scene's current size
    public void release() {
        unload();
        if (shouldLoad()) {
            load();
        }
    }
}
