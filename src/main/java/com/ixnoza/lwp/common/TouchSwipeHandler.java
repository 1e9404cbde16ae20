/*
 * Turns horizontal drags into quarter steps of the scene's xOffset, kept within 0 to 1. Touches
 * stop having any effect for good once lockIfChanged sees an offset other than 0 or 0.5.
 */
package com.ixnoza.lwp.common;

import android.view.MotionEvent;

import com.ixnoza.lwp.Scene;
import com.ixnoza.lwp.springGlobeFree.GlobeRenderer;

public class TouchSwipeHandler {
	private boolean locked = false;
	private int lastX = -1;
	private int totalDelta = 0;
	private int absDelta = 0;
	private boolean hasMoved = false;

	public void onTouch(MotionEvent event, GlobeRenderer globeRenderer) {
		if (globeRenderer == null)
			return;

		Scene scene = globeRenderer.host;

		if (locked)
			return;

		int x = (int) event.getX();

		// Running horizontal drag since the last reset; the first event after a reset contributes
		// 0.
		totalDelta = (lastX == -1) ?  0 : (totalDelta + (x - lastX));
		absDelta = (totalDelta < 0) ? -totalDelta : totalDelta;
		lastX = x;

		switch (event.getAction()) {
		
		case (MotionEvent.ACTION_MOVE):
			if (absDelta > 20)
				hasMoved = true;
			break;
			
		case (MotionEvent.ACTION_DOWN):
			totalDelta = 0;
			break;
			
		case (MotionEvent.ACTION_UP):
			// a short tap leaves the swipe state untouched
			if (!(absDelta < 20 && !hasMoved)) {

				// Example: a width of 900 needs a 300-pixel drag, and a 400-pixel drag to the
				// right lowers xOffset by 0.25.
				if (Math.abs(totalDelta) >= scene.width / 3) {
					if (totalDelta > 0 ) {
						scene.xOffset -= 0.25f;
					} else if (totalDelta < 0 ) {
						scene.xOffset += 0.25f;
					}
	
					if (scene.xOffset > 1) {
						scene.xOffset = 1;
					}
	
					if (scene.xOffset < 0) {
						scene.xOffset = 0;
					}
				}

				totalDelta = 0;
				lastX = -1;
				hasMoved = false;
			}
			
			break;
		}
	}

	/**
	 * Returns true on every call from the first such value onward.
	 */
	public boolean lockIfChanged(float value) {
		if (locked)
			return true;
		if (value != 0 && value != 0.5f) {
			locked = true;
		}

		return locked;
	}
}
