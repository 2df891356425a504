/*
 * A JLabel that sets a bold font derived from its own font and picks light gray text under the
 * flat dark theme, dark gray otherwise.
 */
package ca.solleria.pwMinder.digest.view;

import ca.solleria.pwMinder.DesktopUtils;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

/**
 * A label whose font and foreground colour follow the current theme.
 *
 */
public final class ThemedLabel extends JLabel {

    /**
     * Generated serial version UID
     */
    private static long serialVersionUID = -5925330514703816527L;

    public ThemedLabel() {
        super();
        applyTheme();
    }

    private ThemedLabel(String text) {
        super(text);
        applyTheme();
    }

    private ThemedLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
        applyTheme();
    }

    /**
     * Runs only from the constructors, so a label made before a theme switch keeps its old colour
     * and font.
     */
    private void applyTheme() {
        Font f = DesktopUtils.deriveBoldLabelFont(this);
        setFont(f);
        if (DesktopUtils.isFlatDarkTheme()) {
            setForeground(Color.LIGHT_GRAY);
        }  else {
            setForeground(Color.DARK_GRAY);
        }
    }

}
