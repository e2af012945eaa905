package com.galtefen;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/** Brings up stubs/server.py on 127.0.0.1:80 for the tests when none runs, and resets its state. */
public final class StandInServer {

	private static Process process;

	private StandInServer() {
	}

	public static synchronized void ensureRunning() throws Exception {
		if (listening()) {
			return;
		}
		File root = new File(System.getProperty("user.dir"));
		process = new ProcessBuilder("python3", new File(root, "stubs/server.py").getPath())
				.directory(root).redirectErrorStream(true)
				.redirectOutput(new File(System.getProperty("build.dir"), "stand-in-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
		for (int i = 0; i < 100 && !listening(); i++) {
			Thread.sleep(100);
		}
		if (!listening()) {
			throw new IllegalStateException("stand-in server did not start, see stand-in-server.log in the build folder");
		}
	}

	private static boolean listening() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", 80), 300);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Starts the server if needed and reloads its state from the seed, so a test starts from known data. */
	public static void reset() throws Exception {
		ensureRunning();
		get("http://api.portal.example/stub/reset");
	}

	/** GETs a path of the stand-in server (through stubs/hosts) and returns the body. */
	public static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		StringBuilder body = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
			for (String line; (line = reader.readLine()) != null; ) {
				body.append(line).append('\n');
			}
		}
		return body.toString().trim();
	}
}
