package com.ixnoza.lwp.springGlobeFree;

/**
 * Schedules the engine's next frame by calling drawFrame.
 */
class FrameRunnable implements Runnable {
	final WallpaperEngine engine;

	FrameRunnable(WallpaperEngine engine) {
		this.engine = engine;
	}

	@Override
	public void run() {
		engine.drawFrame();
	}
}
