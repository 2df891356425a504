// Stand-in for com.jthemedetecor.OsThemeDetector, an outside library that no registry serves. This
// small stand-in answers from what the JDK can tell: the GTK_THEME variable or the GTK theme name
// that the desktop publishes (XSETTINGS). Where nothing tells, the theme is light.
package com.jthemedetecor;

import java.awt.Toolkit;
import java.util.Locale;
import java.util.function.Consumer;

public final class OsThemeDetector {

	private static final String THEME_NAME_PROPERTY = "gnome.Net/ThemeName";

	private static final OsThemeDetector DETECTOR = new OsThemeDetector();

	private OsThemeDetector() {
	}

	public static OsThemeDetector getDetector() {
		return DETECTOR;
	}

	public boolean isDark() {
		Object themeName = System.getenv("GTK_THEME");
		if (themeName == null) {
			themeName = Toolkit.getDefaultToolkit().getDesktopProperty(THEME_NAME_PROPERTY);
		}
		return themeName != null && themeName.toString().toLowerCase(Locale.ROOT).contains("dark");
	}

	/**
	 * Calls the listener with the new value whenever the published theme turns dark or light.
	 */
	public void registerListener(Consumer<Boolean> darkThemeListener) {
		boolean[] dark = {isDark()};
		Toolkit.getDefaultToolkit().addPropertyChangeListener(THEME_NAME_PROPERTY, event -> {
			if (isDark() != dark[0]) {
				dark[0] = !dark[0];
				darkThemeListener.accept(dark[0]);
			}
		});
	}
}
