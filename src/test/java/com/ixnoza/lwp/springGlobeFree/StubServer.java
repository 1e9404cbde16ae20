package com.ixnoza.lwp.springGlobeFree;

import com.ixnoza.lwp.common.RemoteSettingsManager;
import com.sun.net.httpserver.HttpServer;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The remote-settings server: serves stubs/remote-settings on 127.0.0.1:8765 until closed; if the
 * README's server already holds the port, that one serves the same files.
 */
class StubServer implements AutoCloseable {
	private final HttpServer http;
	private final CountDownLatch gate;

	StubServer() throws Exception {
		this(false);
	}

	/** A held server answers only after release(). */
	StubServer(boolean held) throws Exception {
		gate = new CountDownLatch(held ? 1 : 0);
		HttpServer h = HttpServer.create();
		try {
			h.bind(new InetSocketAddress("127.0.0.1", 8765), 0);
		} catch (BindException e) {
			http = null;
			return;
		}
		http = h;
		http.createContext("/", x -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
			Path p = Path.of("stubs/remote-settings" + x.getRequestURI().getPath());
			byte[] b = Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
			x.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
			if (b != null) x.getResponseBody().write(b);
			x.close();
		});
		http.start();
	}

	void release() {
		gate.countDown();
	}

	public void close() {
		release();
		if (http != null) http.stop(0);
	}

	/** Fresh singletons, then the app's load from this server. */
	static void load() throws Exception {
		Host.reset();
		try (StubServer s = new StubServer()) {
			RemoteSettingsManager.getInstance().load(RuntimeEnvironment.getApplication(),
					"com.ixnoza.lwp.springGlobe", "http://localhost:8765/_settings.json");
		}
	}

	/** Waits for a load the app started on its own thread. */
	static void awaitLoaded() throws InterruptedException {
		for (int i = 0; i < 200 && !(Boolean) ReflectionHelpers.getField(RemoteSettingsManager.getInstance(), "loaded"); i++)
			Thread.sleep(50);
	}
}
