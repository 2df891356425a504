/*
 * Plays a user with a stored Dropbox link but no connection. Setup writes the credential in the
 * BasicTextEncryptor form to the user preferences node and starts the program. Tests then place
 * repository copies with their meta files in DropboxHelper's cache folder and drive the File menu,
 * checking the program's messages, the credential's storage with AES256TextEncryptor, and what
 * clearing the cache removes or keeps.
 */
package ca.solleria.pwMinder.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.prefs.Preferences;

import org.jasypt.util.text.AES256TextEncryptor;
import org.jasypt.util.text.BasicTextEncryptor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.files.FileMetadata;

import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.dropbox.DropboxHelper;
import ca.solleria.pwMinder.dropbox.DropboxMetaFile;

/**
 * A user who linked Dropbox earlier and has copies of Dropbox repositories on this computer, but
 * no connection to Dropbox: the program's own messages are the end of each Dropbox call.
 */
class DropboxCacheTest extends Gui {

	private static MainWindow window;

	/**
	 * The preferences node under which setup and the link test read and write dbx_credential
	 * directly.
	 */
	private static final Preferences STORED = Preferences.userRoot().node("ca/solleria/pwminder/3.0");

	/** The link was stored by an earlier version, encrypted with BasicTextEncryptor. */
	@BeforeAll
	static void startLinkedButOffline() throws Exception {
		BasicTextEncryptor earlier = new BasicTextEncryptor();
		// Both encryptors here are keyed with the same getFirstSecret value the program uses.
		earlier.setPasswordCharArray(DesktopUtils.getFirstSecret());
		STORED.put("dbx_credential", earlier.encrypt(new DbxCredential("token-of-an-earlier-link").toString()));
		window = start();
	}

	@Test
	void linkIsStoredWithAes256() throws Exception {
		// Setting the credential makes AppPreferences write it again; the stored text must now
		// decrypt with AES256TextEncryptor, and reading it back gives the same token.
		AppPreferences.getInstance().setDbxCredential(new DbxCredential("token-of-an-earlier-link"));
		AES256TextEncryptor aes = new AES256TextEncryptor();
		aes.setPasswordCharArray(DesktopUtils.getFirstSecret());
		assertTrue(aes.decrypt(STORED.get("dbx_credential", null)).contains("token-of-an-earlier-link"));
		assertEquals("token-of-an-earlier-link", AppPreferences.getInstance().getDbxCredential().getAccessToken());
	}

	/** A repository copy downloaded from Dropbox earlier, with its meta file, in the Dropbox cache. */
	private static File cachedRepository(String name, String password) throws Exception {
		File cached = new File(DropboxHelper.getCacheFolder(), name);
		// The repository is created in the normal test location and moved into the cache folder.
		Files.move(repositoryFile(name, password, "Mail").toPath(), cached.toPath());
		Date day = new Date();
		// Today's date serves as both modification dates, and the size matches the cached file.
		new DropboxMetaFile(cached).saveMetadata(FileMetadata.newBuilder(name, "id:" + name, day, day, "015f0aa7c2d1a6e00000001", cached.length())
				.withPathLower("/" + name.toLowerCase()).withPathDisplay("/" + name).build());
		return cached;
	}

	@Test
	void openCachedCopyOfflineAndRefresh() throws Exception {
		cachedRepository("Shared.pwm", "Shared#2024");
		click(window.getJMenuBar(), "openDropboxRepositoryMenuItem");
		// Offline, the program offers the earlier downloaded copies; Yes leads on to the chooser.
		assertTrue(answer("Yes").contains("copies previously downloaded"));
		click(waitFor(DropboxFileChooserDialog.class), "openButton");
		enterPassword("Shared#2024");
		// The open repository must be the Dropbox copy, not merely any repository.
		waitUntil(() -> window.getController().repository != null && window.getController().repository.isDropbox());

		click(window.getJMenuBar(), "refreshRepositoryMenuItem");
		// Refresh needs Dropbox, so it ends in a connection message.
		assertTrue(answer("OK").contains("could not connect to Dropbox"));
		click(window.getJMenuBar(), "closeRepositoryMenuItem");
		waitUntil(() -> window.getController().repository == null);
	}

	@Test
	void decliningTheCachedCopiesShowsNoChooser() throws Exception {
		click(window.getJMenuBar(), "openDropboxRepositoryMenuItem");
		answer("No");
		pause(1000);
		// There is no event to wait for after No, so the pause gives a chooser time to appear
		// before checking none is showing.
		assertTrue(onEdt(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).noneMatch(w -> w instanceof DropboxFileChooserDialog && w.isShowing())));
		assertNull(window.getController().repository);
	}

	@Test
	void clearCache() throws Exception {
		cachedRepository("Old.pwm", "Old#2024pw");
		click(window.getJMenuBar(), "clearDropboxCacheMenuItem");
		assertTrue(answer("Yes").contains("clear the Dropbox cache"));
		// Clearing must leave the cache folder empty.
		waitUntil(() -> DropboxHelper.getCacheFolder().list().length == 0);
	}

	@Test
	void cacheIsKeptWhileACachedRepositoryIsLocked() throws Exception {
		File cached = cachedRepository("InUse.pwm", "InUse#2024");
		// A lock file beside the cached repository marks it as open elsewhere.
		File lock = new File(cached.getPath() + ".lock~");
		Files.writeString(lock.toPath(), "open elsewhere");
		String[] before = DropboxHelper.getCacheFolder().list();
		click(window.getJMenuBar(), "clearDropboxCacheMenuItem");
		answer("Yes");
		assertTrue(answer("OK").contains("cannot be cleared right now"));
		// The listing after the refusal matches the one before, so nothing was deleted.
		assertArrayEquals(before, DropboxHelper.getCacheFolder().list());
		// Removing the lock lets the cache be cleared again later.
		lock.delete();
	}
}
