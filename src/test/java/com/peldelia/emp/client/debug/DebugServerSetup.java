/*
 * Gives debug tests a local HTTP server that serves a temporary folder, and points the client's
 * debugServerPort config at it. Files written with edit land under the folder's portal directory,
 * so the client sees them as the portal app's files. The server is stopped after each test.
 */
package com.peldelia.emp.client.debug;

import com.peldelia.emp.client.TestApp;
import com.peldelia.emp.client.uitl.FileUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;

import java.io.File;
import java.nio.file.Files;

import stubs.DebugServer;

/** Serves a folder holding the portal app through the debug server stand-in. */
public abstract class DebugServerSetup {

	/**
	 * Root folder served over HTTP; the portal app lives in its portal subfolder.
	 */
	protected File served;
	protected HttpServer server;

	@After
	public void stop() {
		// Stopping with zero delay frees the port at once; stopping a second time after a test
		// already stopped it is allowed.
		server.stop(0);
	}

	/** Starts the debug server stand-in on a folder holding the portal app and points the client at it. */
	void serve() throws Exception {
		served = Files.createTempDirectory("served").toFile();
		// Port 0 lets the system choose a free port, which is then read back into the client
		// config.
		server = DebugServer.start(0, served);
		TestApp.config("debugServerPort", "" + server.getAddress().getPort());
	}

	void edit(String path, String text) throws Exception {
		// path starts with a slash and is relative to the portal app, for example "/src/a.js".
		FileUtil.write(served + "/portal" + path, text.getBytes("UTF-8"));
	}
}
