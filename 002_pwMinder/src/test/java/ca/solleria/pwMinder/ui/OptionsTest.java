/*
 * Covers the options dialog and the look-and-feel switch. The first test sets every option on the
 * event thread and records the shown values through shown. It then saves with OK and checks the
 * root log level, the preferences XML written under HOME, and that a reopened dialog shows the
 * same values. The second test applies each listed look and feel over the cross-platform one, and
 * lets only the system type leave the cross-platform one in place.
 */
package ca.solleria.pwMinder.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.UIManager;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;

import com.easynth.lookandfeel.EaSynthLookAndFeel;

import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.LookAndFeelType;
import ca.solleria.pwMinder.Gui;

class OptionsTest extends Gui {

	/** The shown selection of each combo box and check box of the dialog, by name. */
	private static List<String> shown(OptionsDialog dialog) {
		return onEdt(() -> {
			List<String> values = new ArrayList<>();
			all(dialog, JComboBox.class).forEach(c -> values.add(c.getName() + "=" + c.getSelectedItem()));
			all(dialog, JCheckBox.class).forEach(c -> values.add(c.getName() + "=" + c.isSelected()));
			return values;
		});
	}

	@Test
	void optionsAreSavedAndShownAgain() throws Exception {
		MainWindow window = start();
		click(window.getJMenuBar(), "optionsMenuItem");
		OptionsDialog dialog = waitFor(OptionsDialog.class);
		onEdt(() -> {
			dialog.getLnfComboBox().setSelectedItem(LookAndFeelType.EASYNTH);
			find(dialog, "dateFormatComboBox", JComboBox.class).setSelectedIndex(2);
			dialog.getMaxPasswordAttemptsComboBox().setSelectedIndex(5);
			dialog.getDropboxPollIntervalComboBox().setSelectedIndex(3);
			dialog.getAutoClearClipboardDelayComboBox().setSelectedIndex(3);
			dialog.getLogLevelComboBox().setSelectedItem("WARN");
			dialog.getMinToTrayCheckBox().setSelected(true);
			dialog.getCheckForUpdatesCheckBox().setSelected(true);
			dialog.getReopenLastRepositoryCheckBox().setSelected(false);
			dialog.getReopenRecordTabsCheckBox().setSelected(false);
			return null;
		});
		List<String> chosen = shown(dialog);
		click(dialog, "okButton");
		// The changed look and feel brings up a prompt whose text mentions it; the prompt is
		// answered with No.
		assertTrue(answer("No").contains("look and feel"));
		assertEquals(Level.WARN, LogManager.getRootLogger().getLevel());

		Path saved;
		try (Stream<Path> files = Files.walk(HOME.resolve("prefs"))) {
			// Of all files under prefs, the first prefs.xml whose grandparent folder ends in
			// pwminder is taken; get throws if none was written.
			saved = files.filter(f -> f.endsWith("prefs.xml") && f.getParent().getParent().endsWith("pwminder")).findFirst().get();
		}
		String stored = Files.readString(saved);
		// Each entry is a key and value as they appear in the XML, traced from the indices picked
		// above, for example date format index 2 stored as yyyy-MM-dd, poll interval index 3 as 10
		// and clipboard delay index 3 as 30.
		for (String entry : new String[] {"look_n_feel\" value=\"EASYNTH", "date_format\" value=\"yyyy-MM-dd",
				"max_password_attempts\" value=\"5", "dropbox_poll_interval\" value=\"10", "clear_clipboard_delay\" value=\"30",
				"log_level\" value=\"WARN", "min_to_tray\" value=\"true", "check_for_updates\" value=\"true",
				"reopen_last_repository\" value=\"false", "reopen_record_tabs\" value=\"false"}) {
			assertTrue(stored.contains(entry), entry);
		}

		click(window.getJMenuBar(), "optionsMenuItem");
		OptionsDialog again = waitFor(OptionsDialog.class);
		assertEquals(chosen, shown(again));
		click(again, "cancelButton");
	}

	@Test
	void everyListedLookAndFeelApplies() throws Exception {
		for (LookAndFeelType type : AppPreferences.getLookAndFeelTypes()) {
			onEdt(() -> {
				// Resetting to the cross-platform look and feel first makes every pass start
				// alike, so finding it still in place afterwards means the type did not apply.
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
				DesktopUtils.setLookAndFeel(type);
				return null;
			});
			boolean metal = UIManager.getLookAndFeel().getClass().getName().equals(UIManager.getCrossPlatformLookAndFeelClassName());
			assertTrue(!metal || type == LookAndFeelType.SYSTEM, type.name());
		}
		// After the loop the last listed type is the one applied, and it is expected to be
		// EaSynth.
		assertTrue(UIManager.getLookAndFeel() instanceof EaSynthLookAndFeel);
	}
}
