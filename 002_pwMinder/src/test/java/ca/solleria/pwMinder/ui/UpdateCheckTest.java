/*
 * Runs the update server script as a child process, turns the program's update check on and starts
 * the window. A background answer catches the startup message, and the tests then compare what the
 * Help menu's check reports for a newer version, the same version and a stopped server. The server
 * process is shared, so each test restarts it with the version it needs.
 */
package ca.solleria.pwMinder.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.Gui;

/**
 * Check for updates against the stand-in update server (stubs/update-server). The JVM needs
 * -Djdk.net.hosts.file=DIR/hosts -Djavax.net.ssl.trustStore=DIR/trust.p12
 * -Djavax.net.ssl.trustStorePassword=changeit; the stand-in writes those files into DIR.
 */
class UpdateCheckTest extends Gui {

	/**
	 * The running server process, or null once stopped; serve replaces it.
	 */
	private static Process server;
	private static String startupMessage;
	private static MainWindow window;

	/** Serves the given latest version (the program is 2.6.0), or stops the server for null. */
	private static void serve(String latestVersion) throws Exception {
		if (server != null) {
			server.destroy();
			// waitFor blocks until the old process has exited before a new one is started.
			server.waitFor();
			server = null;
		}
		if (latestVersion == null) {
			return;
		}
		// The version comes first, then the date, notes and download address the messages echo;
		// stderr is merged so the readiness line can be read from one stream.
		ProcessBuilder builder = new ProcessBuilder("bash", "stubs/update-server/start.sh", latestVersion, "2027-03-01",
				"Faster search", "https://updates.example/download").redirectErrorStream(true);
		// The directory is taken from the jdk.net.hosts.file property, so the script writes its
		// files where the JVM reads them; without that property, new File(null) throws
		// NullPointerException.
		builder.environment().put("UPDATE_SERVER_DIR", new File(System.getProperty("jdk.net.hosts.file")).getParent());
		server = builder.start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// Lines are read until the ready line; if the process ends first, readLine returns null
		// and startsWith throws.
		for (String line = out.readLine(); !line.startsWith("Update server stand-in on"); line = out.readLine()) {
			// the switches the stand-in prints come first
		}
	}

	@BeforeAll
	static void startWithUpdateCheckOn() throws Exception {
		serve("2.7.0");
		AppPreferences.getInstance().setCheckForUpdates(true);
		// The answer is started on another thread before start(), so the update message shown at
		// startup is declined with No and its text kept for the test.
		CompletableFuture<String> prompt = CompletableFuture.supplyAsync(() -> answer("No"));
		window = start();
		startupMessage = prompt.join();
	}

	@AfterAll
	static void stopServer() throws Exception {
		serve(null);
	}

	@Test
	void newerVersionIsOfferedAtStartupAndFromHelpMenu() throws Exception {
		assertTrue(startupMessage.contains("Version: 2.7.0") && startupMessage.contains("Faster search"), startupMessage);
		// Restarted because the other test may have stopped the server, and the test order is not
		// fixed.
		serve("2.7.0");
		click(window.getJMenuBar(), "checkForUpdatesMenuItem");
		String message = answer("No");
		assertTrue(message.contains("Version: 2.7.0") && message.contains("March 1, 2027"), message);
	}

	@Test
	void sameVersionIsUpToDateAndStoppedServerIsReported() throws Exception {
		serve("2.6.0");
		click(window.getJMenuBar(), "checkForUpdatesMenuItem");
		assertTrue(answer("OK").contains("latest version"));
		// With the server stopped, the check can't connect and reports that the server could not
		// be reached.
		serve(null);
		click(window.getJMenuBar(), "checkForUpdatesMenuItem");
		assertTrue(answer("OK").contains("could not be reached"));
	}
}
