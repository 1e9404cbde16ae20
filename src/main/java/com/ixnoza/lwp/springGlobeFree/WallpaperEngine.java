/*
 * Runs the live wallpaper's engine by keeping one shared GlobeRenderer in Service.renderer, sized
 * to the surface, and redrawing it on a Handler loop while the wallpaper is visible. Becoming
 * visible starts the loop through drawFrame, which reposts FrameRunnable after every frame, and
 * registers the accelerometer listener. TiltSensorListener then writes tilt into the renderer's
 * host and updates this engine's acceleration fields. Surface changes create or resize the
 * renderer, and offset and touch events are forwarded through a TouchSwipeHandler.
 */
package com.ixnoza.lwp.springGlobeFree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.a.a.a.ao;
import com.ixnoza.lwp.Scene;
import com.ixnoza.lwp.common.TouchSwipeHandler;
import com.ixnoza.lwp.common.WallpaperPrefs;

class WallpaperEngine extends WallpaperService.Engine {
	final Service service;
	private final Handler handler = new Handler();
	private final SensorEventListener sensorListener = createSensorListener();

	/**
	 * Magnitudes of the last two accelerometer readings. Both start at standard gravity in
	 * onCreate, so the first shake delta is measured from rest; accelerationDelta is their
	 * decaying running sum, kept by TiltSensorListener.
	 */
	float currentAcceleration;
	float lastAcceleration;
	float accelerationDelta = 0;

	private boolean visible;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private final Runnable drawRunnable = new FrameRunnable(this);
	/**
	 * Reread from preferences by registerSensors each time the wallpaper becomes visible;
	 * shakeEffect is the scene state applied on a shake, and the value "1" turns shake off.
	 */
	boolean tiltEnabled = false;
	boolean shakeEnabled = false;
	String shakeEffect = "1";
	private TouchSwipeHandler touchHandler = new TouchSwipeHandler();

	public WallpaperEngine(Service service) {
		service.super();
		this.service = service;

		Service.tracker = ao.a(service.getApplicationContext()).a(
				service.getString(R.string.ga_trackingId));
		Service.tracker.a("service", "engine", "create", 1l);
	}

	private SensorEventListener createSensorListener() {
		return new TiltSensorListener(this);
	}

	/**
	 * Resizes the shared renderer and drops its layers only when the surface flips orientation or
	 * grows in either dimension; a zero-sized frame is ignored, and a first call creates the
	 * renderer instead.
	 */
	private void resizeScene() {
		SurfaceHolder holder = getSurfaceHolder();
		Rect frame = holder.getSurfaceFrame();
		int newWidth = frame.width();
		int newHeight = frame.height();
		if (newWidth != 0 && newHeight != 0) {
			if (Service.renderer == null) {
				Service.renderer = GlobeRenderer.getInstance(new Scene(service
						.getBaseContext(), newWidth, newHeight));
			} else {
				int oldWidth = Service.renderer.host.width;
				int oldHeight = Service.renderer.host.height;

				// For example, 720x1280 to 1280x720 flips orientation and resizes, while 720x1280
				// to 720x1100 in the same orientation keeps the larger scene untouched.
				if ((newWidth > newHeight && oldWidth < oldHeight)
						|| (newWidth < newHeight && oldWidth > oldHeight)) {
					Service.renderer.host.resize(newWidth, newHeight);
					Service.renderer.releaseLayers();
				} else if (oldWidth < newWidth || oldHeight < newHeight) {
					Service.renderer.host.resize(newWidth, newHeight);
					Service.renderer.releaseLayers();
				}
			}
		}
	}

	private void registerSensors() {
		if (sensorManager == null) {
			sensorManager = (SensorManager) service
					.getSystemService(Context.SENSOR_SERVICE);
			accelerometer = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		// The listener is always unregistered first so repeated visibility changes never register
		// it twice; it is registered again below only if tilt or shake is wanted.
		sensorManager.unregisterListener(sensorListener);
		if (Service.renderer != null) {
			Context context = service.getApplicationContext();
			tiltEnabled = WallpaperPrefs.isFlakeGravityEnabled(context,
					Service.renderer.host);
			shakeEffect = WallpaperPrefs.getFlakeDuration(context,
					Service.renderer.host);
			shakeEnabled = !shakeEffect.equals("1");

			// With shake off the scene is forced back to state "1" so an earlier shake effect does
			// not linger.
			if (!shakeEnabled) {
				Service.renderer.setSceneState("1");
			}

			if (tiltEnabled || shakeEnabled) {
				sensorManager.registerListener(sensorListener, accelerometer,
						SensorManager.SENSOR_DELAY_NORMAL);
			} else {
				// Without sensor input the host's tilt is reset to fixed values so no stale
				// reading keeps acting on the scene.
				Service.renderer.host.tiltX = 0;
				Service.renderer.host.absTiltX = 0;
				Service.renderer.host.tiltY = 10.0F;
				Service.renderer.host.absTiltY = 10.0F;
			}
		}
	}

	/**
	 * Draws one frame and schedules the next; does nothing while no renderer exists, which also
	 * stops the loop.
	 */
	void drawFrame() {
		final SurfaceHolder holder = getSurfaceHolder();
		if (Service.renderer != null) {
			Canvas canvas = null;

			// refreshInterval acts as frames per second: at 25 the frame period is 40 ms, and a
			// draw taking 15 ms leaves a 25 ms delay before the next frame, never below zero.
			long sleepTime = 1000L / Service.renderer.refreshInterval;

			try {
				canvas = holder.lockCanvas();
				if (canvas != null) {
					long t0 = System.currentTimeMillis();
					// A shake effect runs until the renderer's expireTime, after which the
					// renderer is stopped before drawing.
					if (shakeEnabled && Service.renderer.expireTime < t0) {
						Service.renderer.stop();
					}
					Service.renderer.draw(canvas);

					long t1 = System.currentTimeMillis();
					sleepTime -= t1 - t0;
					if (sleepTime < 0)
						sleepTime = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				} catch (IllegalArgumentException ignored) {
				}
			}
			// Pending frames are removed before reposting so only one frame callback is ever
			// queued; a hidden wallpaper stops the loop here.
			handler.removeCallbacks(drawRunnable);
			if (visible) {
				handler.postDelayed(drawRunnable, sleepTime);
			}
		}
	}

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);

		currentAcceleration = SensorManager.GRAVITY_EARTH;
		lastAcceleration = SensorManager.GRAVITY_EARTH;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (handler != null) {
			handler.removeCallbacks(drawRunnable);
		}
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
		}
		if (Service.tracker != null) {
			Service.tracker.a("service", "engine", "destroy", 1l);
		}
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float stepX,
			float stepY, int currentPage, int currentPageY) {

		super.onOffsetsChanged(xOffset, yOffset, stepX, stepY, currentPage,
				currentPageY);
		if (Service.renderer != null && Service.renderer.swipeEnabled) {
			if (touchHandler.lockIfChanged(xOffset))
				Service.renderer.host.setOffset(xOffset);
		}
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		super.onSurfaceChanged(holder, format, width, height);

		// check if dimensions make sense
		if (width != 0 && height != 0) {
			// The first usable surface creates the renderer and draws at once; the following
			// resizeScene then sees matching sizes and changes nothing.
			if (Service.renderer == null) {
				handler.removeCallbacks(drawRunnable);
				Service.renderer = GlobeRenderer
						.getInstance(new Scene(service.getBaseContext(),
								width, height));
				drawFrame();
			}

			resizeScene();
		}
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		super.onSurfaceDestroyed(holder);

		visible = false;
		handler.removeCallbacks(drawRunnable);
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		if (Service.renderer.swipeEnabled) {
			touchHandler.onTouch(event, Service.renderer);
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		this.visible = visible;
		// Resize, draw and sensor registration run in this order so preferences are read from an
		// existing renderer.
		if (visible) {
			handler.removeCallbacks(drawRunnable);
			resizeScene();
			drawFrame();

			registerSensors();
		} else {
			handler.removeCallbacks(drawRunnable);
			sensorManager.unregisterListener(sensorListener);
		}
	}
}
