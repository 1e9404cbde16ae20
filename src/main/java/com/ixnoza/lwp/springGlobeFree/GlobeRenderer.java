/*
 * Renders the wallpaper scene as a fixed stack of layers built from WallpaperPrefs and shared
 * through one static instance. init, run from the constructor, creates the theme, object, sphere,
 * decoration, table and globe layers in that order and loads those that ask for it; draw paints
 * them in the same order, so each covers the ones before. Settings changes arrive through the
 * static needsRefresh flag: draw clears it and calls refresh, which updates the existing layers in
 * place rather than rebuilding them. A user-inserted object image is read from the private file
 * springGlobeTempFile.png that the settings screen writes, and when that file is missing the
 * object preference is reset.
 */
package com.ixnoza.lwp.springGlobeFree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import com.ixnoza.lwp.ImageLayer;
import com.ixnoza.lwp.Layer;
import com.ixnoza.lwp.Scene;
import com.ixnoza.lwp.SphereLayer;
import com.ixnoza.lwp.TableLayer;
import com.ixnoza.lwp.ThemeLayer;
import com.ixnoza.lwp.common.WallpaperPrefs;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class GlobeRenderer {
    /**
     * Set by the settings screen on every preference change and when it stops; read and cleared by
     * the next draw, which then calls refresh.
     */
    public static boolean needsRefresh = false;
    /**
     * Single shared renderer, created by the first getInstance call with a non-null host and never
     * replaced afterwards.
     */
    private static GlobeRenderer instance = null;
    public SphereLayer sphere;
    private ThemeLayer themeLayer;
    private TableLayer decorationLayer;
    private TableLayer objectLayer;
    private TableLayer globeLayer;
    private TableLayer tableLayer;
    public Scene host;
    /**
     * Paint order: index 0 is drawn first, so later entries appear on top. Filled once by init.
     */
    protected ArrayList<Layer> layers = new ArrayList<Layer>();
    /**
     * Taken from WallpaperPrefs.getFps in both init and refresh.
     */
    public long refreshInterval = 30;
    public boolean swipeEnabled = true;
    /**
     * Stays -1 until setSceneState sets a deadline in epoch milliseconds.
     */
    public long expireTime = -1L;
    private boolean enabled = true;

    private GlobeRenderer(Scene host) {
        this.host = host;
        init();
    }

    /**
     * A null host only looks up the existing renderer and may return null, which lets the settings
     * screen reach a renderer without creating one. A non-null host creates the renderer on the
     * first call; later calls return that same instance even when a different host is passed.
     */
    public static GlobeRenderer getInstance(Scene host) {
        if (host == null) {
            return instance;
        }

        if (instance == null) {
            instance = new GlobeRenderer(host);
        }

        return instance;
    }

    private void drawLayers(Canvas canvas) {
        int layerCount = layers.size();
        // Null or invisible layers are skipped without stopping the loop.
        for (int index = 0; index < layerCount; index++) {
            Layer curLayer = layers.get(index);
            if (curLayer != null && curLayer.isVisible()) {
                curLayer.draw(canvas);
            }
        }
    }

    /**
     * Returns the inserted object image scaled through host.scale, or null when the private file
     * does not exist.
     */
    private Bitmap loadTempBitmap() {
        Bitmap objectImage = null;
        Context ctx = host.getContext();

        try {
            FileInputStream in = ctx.openFileInput("springGlobeTempFile.png");
            Bitmap insertedObject = BitmapFactory.decodeStream(in);
            // The stream is closed before scaling; a failed close is ignored because the bitmap is
            // already decoded.
            try { in.close(); } catch (IOException e) { }
            objectImage = Bitmap.createScaledBitmap(insertedObject, host.scale(insertedObject.getWidth()), host.scale(insertedObject.getHeight()), false);

            // createScaledBitmap can hand back the same bitmap when no resize is needed, so the
            // source is recycled only when a new copy was made and the returned image is never
            // recycled.
            if (objectImage != insertedObject) {
                insertedObject.recycle();
            }
        } catch (FileNotFoundException ex) {
            Log.e("Renderer", "caught file not found exception, resetting the object");
            objectImage = null;
        }

        return objectImage;
    }

    /**
     * Writes "2" as the object image preference, commits synchronously so the read that follows
     * sees it, and returns the file name WallpaperPrefs now reports for the object image.
     */
    private String resetObjectImage() {
        Context ctx = host.getContext();

        SharedPreferences prefs = ctx.getSharedPreferences("com.ixnoza.lwp.springGlobe", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        WallpaperPrefs.putStringPref(ctx, editor, R.string.prefs_object_image, "2");
        editor.commit();

        return WallpaperPrefs.getObjectImage(ctx);
    }

    private TableLayer createObjectLayer() {
        TableLayer objectLayer = null;
        String objectFile = WallpaperPrefs.getObjectImage(host.getContext());

        // The "insert" choice uses the user's bitmap; if that file is gone the preference is reset
        // and the code falls through to a layer for the file the reset produced.
        if (objectFile.equals("insert")) {
            Bitmap insertedObject = loadTempBitmap();

            if (insertedObject == null) {
                objectFile = resetObjectImage();
            } else {
                // No file name is passed; the layer takes its pixels from the bitmap set on the
                // next line and is loaded right away.
                objectLayer = new ImageLayer(host, null, -3, 257);
                objectLayer.setBitmap(insertedObject);
                objectLayer.load();
            }
        }

        // Reached for every non-insert choice and for an insert whose file was missing; this layer
        // is left for init's load pass.
        if (objectLayer == null) {
            objectLayer = new ImageLayer(host, objectFile, -3, 257);
        }

        return objectLayer;
    }

    public void stop() {
        sphere.setRunning(false);
    }

    // do your drawing here
    public void draw(Canvas canvas) {
        // host.update runs on every frame before any refresh or drawing.
        host.update();

        // The flag is cleared before refresh, so a change that arrives while refresh runs sets it
        // again and is handled on the next frame.
        if (needsRefresh) {
            needsRefresh = false;
            refresh();
        }

        // While the theme layer reports not loaded, for example after refreshTheme unloads it, the
        // canvas is filled with a fixed colour instead of the layers.
        if (isReady()) {
            drawLayers(canvas);
        } else {
            canvas.drawColor(0x99AAAAAA);
        }
    }

    /**
     * "1" starts the sphere without touching expireTime. Any other state acts only while the
     * sphere is stopped: "2" sets a deadline 15 s ahead, "3" 30 s, anything else 60 s, and then
     * the sphere starts. For example state "3" at 1,000,000 ms gives expireTime 1,030,000. While
     * the sphere is running, states other than "1" change nothing.
     */
    public void setSceneState(String state) {
        if (state.equals("1")) {
            sphere.setRunning(true);
        } else if (!sphere.isRunning()) {
            if (state.equals("2")) {
                expireTime = System.currentTimeMillis() + 15000l;
            } else if (state.equals("3")) {
                expireTime = System.currentTimeMillis() + 30000l;
            } else {
                expireTime = System.currentTimeMillis() + 60000l;
            }
            sphere.setRunning(true);
        }
    }

    public String getThemeName() {
        return themeLayer.fileName;
    }

    public void refreshTheme() {
        // Only unloads the theme; the new file is set later by refresh, whose name check sees the
        // mismatch.
        themeLayer.unload();
    }

    public boolean isReady() {
        return themeLayer.isLoaded();
    }

    /**
     * Releases every layer, then reloads only an inserted object image, because that layer's
     * pixels come from a bitmap and not from a file name; other layers are not reloaded here.
     */
    public void releaseLayers() {
        // clean up the layers.
        for (Layer layer : layers) {
            layer.release();
        }

        String objectFile = WallpaperPrefs.getObjectImage(host.getContext());

        // this could be optimized if the object image was effectively a new layer type.
        if (objectFile.equals("insert")) {
            Bitmap insertedObject = loadTempBitmap();

            // Without the bitmap the object is reset, and the layer loads that file instead.
            objectLayer.unload();
            objectLayer.setBitmap(insertedObject);
            if (insertedObject == null) {
                objectLayer.fileName = resetObjectImage();
            }
            objectLayer.load();
        }
    }

    // do your refreshing here (when your settings change)
    public void refresh() {

        // Updates the existing layers in place and reloads only what changed, except an inserted
        // object image.
        Context ctx = host.getContext();

        refreshInterval = WallpaperPrefs.getFps(ctx, host);

    	// when swiping is disabled, the scene offset is fixed at 0.5.
        swipeEnabled = WallpaperPrefs.isSwipeEnabled(ctx, host);
        if (!swipeEnabled) {
            host.setOffset(0.5f);
        }

        // update the theme if necessary
        String desiredFile = WallpaperPrefs.getBackgroundImage(ctx);
        // A null fileName counts as different, so a theme is always set when none was loaded; an
        // equal name leaves the loaded theme untouched.
        if (themeLayer.fileName == null || !themeLayer.fileName.equals(desiredFile)) {
            themeLayer.setFile(desiredFile);
        }

        // this could be optimized if the object image was effectively a new layer type.
        String objectFile = WallpaperPrefs.getObjectImage(ctx);
        // An inserted image is reloaded on every refresh even when the preference value is
        // unchanged, because the settings screen can rewrite the file while the value stays the
        // same.
        if (objectFile.equals("insert")) {
            Bitmap insertedObject = loadTempBitmap();

            objectLayer.unload();
            objectLayer.setBitmap(insertedObject);
            if (insertedObject == null) {
                objectLayer.fileName = resetObjectImage();
            }
            objectLayer.load();
        } else if (!objectFile.equals(objectLayer.fileName)) {
            objectLayer.unload();
            objectLayer.fileName = objectFile;
            objectLayer.load();
        }

        // update the decoration if necessary
        desiredFile = WallpaperPrefs.getDecorationImage(ctx);
        if (decorationLayer.fileName == null || !decorationLayer.fileName.equals(desiredFile)) {
            decorationLayer.setFile(desiredFile);
        }

        // update sphere layer
        sphere.setParams(WallpaperPrefs.loadFlakeParams(ctx, host));
        // rotationEnabled is static on SphereLayer, so this setting applies to every sphere layer
        // and not only to this one.
        SphereLayer.rotationEnabled = WallpaperPrefs.isFlakeRotationEnabled(ctx, host);
    }

    // builds the layers from the current settings
    public void init() {
        // Must run once per renderer: each call appends six more layers to the list.
        Context ctx = host.getContext();

        refreshInterval = WallpaperPrefs.getFps(ctx, host);

    	// when swiping is disabled, the scene offset is fixed at 0.5.
        swipeEnabled = WallpaperPrefs.isSwipeEnabled(ctx, host);
        if (!swipeEnabled) {
            host.setOffset(0.5f);
        }

        themeLayer = new ThemeLayer(host, WallpaperPrefs.getBackgroundImage(ctx));
        themeLayer.dithered = false;

        // createObjectLayer may already have loaded this layer from the inserted image.
        objectLayer = createObjectLayer();

        sphere = new SphereLayer(host, WallpaperPrefs.loadFlakeParams(ctx, host));
        decorationLayer = new ImageLayer(host, WallpaperPrefs.getDecorationImage(ctx), -1, 350);
        tableLayer = new TableLayer(host, "table.png", 0, 0);
        globeLayer = new ImageLayer(host, "globe2.png", 0, 0);

        // This order is the paint order used by drawLayers: theme at the back, globe in front.
        layers.add(themeLayer);
        layers.add(objectLayer);
        layers.add(sphere);
        layers.add(decorationLayer);
        layers.add(tableLayer);
        layers.add(globeLayer);

        // load the layers that need it before the first draw
        for (Layer layer : layers) {
            // Only layers that report shouldLoad are loaded now; the rest are left as they are.
            if (layer != null && layer.shouldLoad()) {
                layer.load();
            }
        }
    }
}
