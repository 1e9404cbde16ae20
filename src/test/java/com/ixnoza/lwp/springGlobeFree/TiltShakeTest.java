/*
 * Feeds accelerometer readings through Robolectric's SensorManager shadow and checks the
 * renderer's Scene and sphere: tilt axes turned for each display rotation, and a strong shake
 * starting the flakes until expireTime passes. Both tests add the sensor before building the Host.
 */
package com.ixnoza.lwp.springGlobeFree;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.WindowManager;

import com.ixnoza.lwp.Scene;
import com.ixnoza.lwp.common.WallpaperPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TiltShakeTest {
	Application app = RuntimeEnvironment.getApplication();
	SensorManager sm = (SensorManager) app.getSystemService("sensor");
	Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	void read(float x, float y, float z) {
		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, y, z }).build());
	}

	@Test
	public void tiltTurnsWithTheDisplay() {
		shadowOf(sm).addSensor(sensor);
		Host h = new Host(480, 800);
		Display d = ((WindowManager) h.service.getSystemService("window")).getDefaultDisplay();
		// The same reading (3,5) is expected as (3,5) at rotation 0, (-5,3) at 1, (-3,-5) at 2 and
		// (5,-3) at 3, a quarter turn per step.
		float[][] turned = { { 3, 5 }, { -5, 3 }, { -3, -5 }, { 5, -3 } };
		Scene s = Service.renderer.host;
		for (int r = 0; r < 4; r++) {
			shadowOf(d).setRotation(r);
			read(3, 5, 7);
			assertArrayEquals(turned[r], new float[] { s.tiltX, s.tiltY }, 0);
			assertArrayEquals(new float[] { Math.abs(s.tiltX), Math.abs(s.tiltY) }, new float[] { s.absTiltX, s.absTiltY }, 0);
		}
	}

	@Test
	public void shakeStartsTheFlakesUntilItExpires() {
		shadowOf(sm).addSensor(sensor);
		WallpaperPrefs.applyDefaults(app);
		// Defaults first so the other preferences exist; duration entry 2 is expected to put
		// expiry 14 to 15 s ahead.
		app.getSharedPreferences("com.ixnoza.lwp.springGlobe", 0).edit().putString("prefs_flake_duration", "2").commit();
		Host h = new Host(480, 800);
		GlobeRenderer g = Service.renderer;
		h.engine.drawFrame();
		assertFalse(g.sphere.isRunning());
		// Plain gravity on one axis is not a shake; the stronger reading below is.
		read(0, 9.8f, 0);
		assertFalse(g.sphere.isRunning());
		read(15, 20, 5);
		assertTrue(g.sphere.isRunning());
		long left = g.expireTime - System.currentTimeMillis();
		assertTrue(left > 14000 && left <= 15000);
		h.engine.drawFrame();
		assertTrue(g.sphere.isRunning());
		// Moving the expiry into the past stops the sphere on the next frame.
		g.expireTime = System.currentTimeMillis() - 1;
		h.engine.drawFrame();
		assertFalse(g.sphere.isRunning());
	}
}
