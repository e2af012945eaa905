package com.galtefen;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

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
		reset("seed.json");
	}

	/**
	 * Loads a data file of stubs/ into the server, and lets the app's singletons (User, TimeRecord, MessageDbMgr and the
	 * messages in memory; FileProvider's roots), which outlive a test's Application, start again on this test's stores and
	 * folders: logged out, nothing recorded.
	 */
	public static void reset(String dataFile) throws Exception {
		ensureRunning();
		get("http://api.portal.example/stub/reset?data=" + dataFile);
		for (String singleton : new String[] {"com.galtefen.model.User.instanceUser",
				"com.galtefen.model.TimeRecord.instance", "com.galtefen.db.MessageDbMgr.instance",
				"com.galtefen.model.MessageModel.instances", "android.support.v4.content.FileProvider.sCache"}) {
			int dot = singleton.lastIndexOf('.');
			Field field = Class.forName(singleton.substring(0, dot)).getDeclaredField(singleton.substring(dot + 1));
			field.setAccessible(true);
			if (field.get(null) instanceof Map) {
				((Map<?, ?>) field.get(null)).clear();
			} else {
				field.set(null, null);
			}
		}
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
