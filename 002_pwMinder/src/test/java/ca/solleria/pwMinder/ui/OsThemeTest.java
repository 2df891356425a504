package ca.solleria.pwMinder.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.LookAndFeelType;

/**
 * Needs --add-opens java.desktop/java.awt=ALL-UNNAMED: the test changes the GTK theme name the way
 * the toolkit does when the desktop publishes a new one.
 */
class OsThemeTest extends Gui {

	private static boolean dark;

	@BeforeAll
	static void startProgram() {
		start();
	}

	/** Turns the desktop theme dark, or light again, and returns the theme's name. */
	private static String switchDesktopTheme() throws Exception {
		dark = !dark;
		Method publish = Toolkit.class.getDeclaredMethod("setDesktopProperty", String.class, Object.class);
		publish.setAccessible(true);
		publish.invoke(Toolkit.getDefaultToolkit(), "gnome.Net/ThemeName", dark ? "Adwaita-dark" : "Adwaita");
		onEdt(() -> null);
		onEdt(() -> null);
		return dark ? "Dark" : "Light";
	}

	@Test
	void themeChangeOffersRestart() throws Exception {
		String theme = switchDesktopTheme();
		assertTrue(answer("No").contains("theme changed to " + theme));
	}

	@Test
	void themeChangeIsIgnoredWithAChosenLookAndFeel() throws Exception {
		AppPreferences.getInstance().setLookAndFeel(LookAndFeelType.FLAT_LAF_LIGHT);
		switchDesktopTheme();
		for (Window w : Window.getWindows()) {
			assertTrue(!w.isShowing() || !(w instanceof JDialog) || find((JDialog) w, null, JOptionPane.class) == null);
		}
		AppPreferences.getInstance().setLookAndFeel(LookAndFeelType.FLAT_LAF_AUTO);
	}
}
