/*
 * Edits the wallpaper's shared preferences and turns some changes into actions. Choosing object
 * value "1" starts a chain through onActivityResult: a photo pick under request 3, a crop under
 * request 2 written to a file on external storage, then masking into the private PNG the renderer
 * reads. Every preference change and every onStop set GlobeRenderer.needsRefresh, so a running
 * renderer rereads settings on its next frame. The change listener is registered in onResume and
 * removed in onStop.
 */
package com.ixnoza.lwp.springGlobeFree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.a.a.a.n;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.ixnoza.lwp.common.ThemeHelper;
import com.ixnoza.lwp.common.WallpaperPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Settings screen over the shared "com.ixnoza.lwp.springGlobe" preferences; it also runs the
 * image insert flow (pick, crop, mask) and the startup and exit interstitials.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        AdListener {

    /**
     * Any showing popup is dismissed by the back key and in onPause.
     */
    public static PopupWindow popupWindow = null;

    ThemeHelper settingsHelper = null;
    private InterstitialAd startupAd = null;
    private InterstitialAd exitAd = null;
    /**
     * Holds the picked image between the pick result under request 3 and startCrop.
     */
    private Uri imageUri;

    /**
     * The layout listener is added only when the rate popup is enabled; send_screenshot must be
     * present in the loaded preference XML.
     */
    private void setupListeners() {
        if (settingsHelper.isRatePopupEnabled()) {
            final View activityRootView = findViewById(android.R.id.content);
            ViewTreeObserver observer = activityRootView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(
                    new RatePopupLayoutListener(this, activityRootView)
            );
        }

        Preference pref = findPreference("send_screenshot");
        pref.setOnPreferenceClickListener(new SettingsPreferenceClickListener(this, this));
    }

    /**
     * First checks that some app handles the crop action and shows a toast when none does.
     * Otherwise it sends imageUri with crop extras and asks for the result to be written to
     * temporary_holder.jpg on external storage under request code 2, which onActivityResult then
     * masks.
     */
    private void startCrop(int aspectX, int aspectY, int outputX, int outputY, int code) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setType("image/*");

        List<ResolveInfo> list = getPackageManager().queryIntentActivities( cropIntent, 0);

        if (list.size() == 0) {
            Toast.makeText(this, "Can not find image crop app", Toast.LENGTH_SHORT).show();
        } else {
            cropIntent.setData(imageUri);
            cropIntent.putExtra("return-data", true);
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", aspectX);
            cropIntent.putExtra("aspectY", aspectY);
            cropIntent.putExtra("outputX", aspectX);
            cropIntent.putExtra("outputY", aspectY);

            // Create new Intent
            Intent i = new Intent("com.android.camera.action.CROP");
            i.setDataAndType(imageUri, "image/*");
            i.putExtra("crop", "true");
            i.putExtra("aspectX", aspectX);
            i.putExtra("aspectY", aspectY);
            i.putExtra("outputX", aspectX);
            i.putExtra("outputY", aspectY);

            // The file is created up front as the crop target; a failure is only logged and the
            // crop still starts.
            File croppedImageFile = new File(Environment.getExternalStorageDirectory(),
                    "/temporary_holder.jpg");
            try {
                croppedImageFile.createNewFile();
            } catch (IOException ex) {
                Log.e("io", ex.getMessage());
            }

            i.putExtra("output", Uri.fromFile(croppedImageFile));
            startActivityForResult(i, 2);
        }
    }

    /**
     * Acts only when the callback concerns startupAd; the exit ad is handled in onBackPressed.
     */
    @Override
    public void a(Ad ad) {
        if (ad == startupAd) {
            settingsHelper.onStartupAdShown();
            startupAd.b();
        }
    }

    @Override
    public void a(Ad arg0, AdRequest.ErrorCode arg1) {
    }

    @Override
    public void b(Ad arg0) {
    }

    @Override
    public void c(Ad arg0) {
    }

    @Override
    public void d(Ad arg0) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileOutputStream out = null;
        String tempName = null;
        // Results without a data Intent are ignored, whatever the request code.
        if (data != null) {
            switch (requestCode) {
                // Request 2: the cropped image is read back from temporary_holder.jpg, not from
                // the data Intent.
                case 2:
                    Resources res = getResources();
                    try {
                        String maskFile = res.getString(R.string.object_mask_file);

                        tempName = Environment.getExternalStorageDirectory() + "/temporary_holder.jpg";

                        Bitmap objectImage = BitmapFactory.decodeFile(tempName);

                        InputStream maskStream = getAssets().open(maskFile);
                        Bitmap mask = BitmapFactory.decodeStream(maskStream);
                        maskStream.close();

                        Bitmap scaled = objectImage;
                        // Only an image narrower than the mask is resized, to the mask's full
                        // size; a wider one is drawn unscaled and clipped. With a 200×200 mask, a
                        // 150×150 crop becomes 200×200, while a 300×300 crop keeps only its
                        // top-left 200×200.
                        if (objectImage.getWidth() < mask.getWidth()) {
                            scaled = Bitmap.createScaledBitmap(objectImage, mask.getWidth(), mask.getHeight(), false);

                            // if a copy was made, get rid of the original.
                            if (objectImage != scaled) {
                                objectImage.recycle();
                            }
                        }

                        // ARGB_8888 gives the result an alpha channel, so the area outside the
                        // mask can stay transparent.
                        Bitmap finalObject = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas tmpCanvas = new Canvas(finalObject);
                        Paint tmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        // DST_IN keeps what is already on the canvas only where the mask is
                        // opaque, scaled by the mask's alpha, so the image has to be drawn before
                        // the mask.
                        tmpPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                        tmpCanvas.drawBitmap(scaled, 0, 0, null);
                        tmpCanvas.drawBitmap(mask, 0, 0, tmpPaint);

                        // This private file is the one GlobeRenderer.loadTempBitmap reads; each
                        // insert overwrites it.
                        out = openFileOutput("springGlobeTempFile.png", MODE_PRIVATE);
                        // PNG is lossless, so the quality argument 75 has no effect.
                        finalObject.compress(Bitmap.CompressFormat.PNG, 75, out);

                        // The external temp file is deleted only after a successful write; any
                        // exception before this is printed and leaves the file in place.
                        new File(tempName).delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                // Request 3: the picked image's Uri starts the crop, with the mask's width and
                // height as the aspect ratio.
                case 3:
                    imageUri = data.getData();
                    startCrop(getResources().getInteger(R.integer.object_mask_width), getResources().getInteger(R.integer.object_mask_height), 1, 1, 2);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // exitAd exists only when onCreate enabled it, so the null check covers the disabled case.
        if (exitAd != null) {
            if (exitAd.a()) {
                settingsHelper.onExitAdShown();
                exitAd.b();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before addPreferencesFromResource so the screen's preferences bind to the same file
        // that OpenActivity and GlobeRenderer open.
        getPreferenceManager().setSharedPreferencesName("com.ixnoza.lwp.springGlobe");
        WallpaperPrefs.applyDefaults(this);
        addPreferencesFromResource(R.xml.preferences);
        settingsHelper = new ThemeHelper(this, SettingsActivity.class.getName());
        setupListeners();

        // Both ads share one unit id from settingsHelper and are created only when their switch is
        // on.
        String adUnitId = settingsHelper.getAdUnitId();
        if (settingsHelper.isStartupAdEnabled()) {
            AdRequest adRequest = new AdRequest();
            startupAd = new InterstitialAd(this, adUnitId);
            startupAd.a(adRequest);
            startupAd.a(this);
        }

        if (settingsHelper.isExitAdEnabled()) {
            AdRequest adRequest = new AdRequest();
            exitAd = new InterstitialAd(this, adUnitId);
            exitAd.a(adRequest);
            exitAd.a(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the back key with a showing popup is consumed; every other key goes to the
            // default handling.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return false; // this prevents the event from bubbling up the chain
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismissing here keeps no popup attached to a paused window.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = getSharedPreferences("com.ixnoza.lwp.springGlobe", MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Object value "1" starts the insert chain with the photo picker under request 3; other
        // values do nothing here.
        String objectImageKey = getResources().getString(R.string.prefs_object_image);
        if (key.equals(objectImageKey)) {
            String value = prefs.getString(key, "0");
            if (value.equals("1")) {
                // The tracker is a static on Service and may be null, so it is checked first.
                if (Service.tracker != null) {
                    Service.tracker.a("settings", "object", "insert_image", 1l);
                }

                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, 3);
            }
        }

        // when the theme changes, import the new settings and reload the preferences screen.
        String themeKey = getResources().getString(R.string.prefs_theme);
        if (key.equals(themeKey)) {

            // load in the default key/value pairs.
            String theme = prefs.getString(themeKey, "default");
            // The theme name falls back to "default" when unset.
            WallpaperPrefs.importSettings(this, theme);

            // reload the preferences screen.
            setPreferenceScreen(null);
            addPreferencesFromResource(R.xml.preferences);
            // Rebuilding creates new Preference objects, so the send_screenshot click listener has
            // to be attached again.
            findPreference("send_screenshot").setOnPreferenceClickListener(new SettingsPreferenceClickListener(this, this));
        }

        // A null host only fetches an existing renderer, so nothing is created when none exists
        // yet.
        GlobeRenderer renderer = GlobeRenderer.getInstance(null);
        if (renderer != null) {
            String themeName = renderer.getThemeName();
            String bgImage = WallpaperPrefs.getBackgroundImage(this);
            // If the renderer's theme file differs from the background preference, its theme layer
            // is unloaded and draws the fill colour until refresh sets the new file; a null theme
            // name skips this. needsRefresh is set for every key.
            if (themeName != null && !bgImage.equals(themeName)) {
                renderer.refreshTheme();
            }
            GlobeRenderer.needsRefresh = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new thread runs RemoteSettingsRunnable on each start, keeping that work off the UI
        // thread.
        new Thread(new RemoteSettingsRunnable(this, this)).start();
        n.a().a(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // make sure the renderer updates its preferences whenever we close the activity.
        GlobeRenderer.needsRefresh = true;
        String theme;
        SharedPreferences prefs = getSharedPreferences("com.ixnoza.lwp.springGlobe", MODE_PRIVATE);
        // Pairs with the registration in onResume; needsRefresh, set just above, already covers
        // any change made after this point.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        // "default" is the fallback when no theme has been stored.
        theme = prefs.getString(getResources().getString(R.string.prefs_theme), "default");
        n.b().a("preferences", "themes", "theme #" + theme, 1l);
        n.a().b(this);
    }
}
