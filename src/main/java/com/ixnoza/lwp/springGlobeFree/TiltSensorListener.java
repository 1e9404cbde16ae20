/*
 * Feeds accelerometer readings into the wallpaper: it turns them into screen-relative tilt on the
 * renderer's host and, when shake is enabled, watches the change in acceleration magnitude to
 * trigger the chosen shake effect.
 */
package com.ixnoza.lwp.springGlobeFree;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;
import android.view.WindowManager;

class TiltSensorListener implements SensorEventListener {
	final WallpaperEngine engine;

	TiltSensorListener(WallpaperEngine engine) {
		this.engine = engine;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (Service.renderer != null) {
			float tiltX = event.values[0];
			float tiltY = event.values[1];

			WindowManager windowMgr = (WindowManager) engine.service
					.getSystemService(Context.WINDOW_SERVICE);
			int rotation = windowMgr.getDefaultDisplay().getRotation();

			// map the sensor axes onto the current screen orientation
			float x = tiltX;
			float y = tiltY;
			// Sensor axes are fixed to the device, so they are rotated to match the display; at
			// ROTATION_90, for example, a reading of (3, 5) becomes x = -5, y = 3.
			switch (rotation) {
			case Surface.ROTATION_90:
				x = -tiltY;
				y = tiltX;
				break;
			case Surface.ROTATION_180:
				x = -tiltX;
				y = -tiltY;
				break;
			case Surface.ROTATION_270:
				x = tiltY;
				y = -tiltX;
				break;
			}
			if (engine.tiltEnabled) {
				Service.renderer.host.tiltX = x;
				Service.renderer.host.absTiltX = Math.abs(x);
				Service.renderer.host.tiltY = y;
				Service.renderer.host.absTiltY = Math.abs(y);
			}
			if (engine.shakeEnabled) {
				float z = event.values[2];
				engine.lastAcceleration = engine.currentAcceleration;
				engine.currentAcceleration = (float) Math.sqrt(x
						* x + y * y + z * z);
				float delta = engine.currentAcceleration - engine.lastAcceleration;
				// smoothed change of the acceleration magnitude
				engine.accelerationDelta = engine.accelerationDelta * 0.9f + delta;
				if (engine.accelerationDelta > 1.7) {
					Service.renderer.setSceneState(engine.shakeEffect);
				}
			}
		}

	}
}
