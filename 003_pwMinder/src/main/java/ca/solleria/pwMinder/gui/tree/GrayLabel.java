/*
 * A label preset to the bold font from AppUtils and drawn in dark gray, with no initial text.
 */
package ca.solleria.pwMinder.gui.tree;

import ca.solleria.pwMinder.AppUtils;

import java.awt.Color;

import javax.swing.JLabel;

public final class GrayLabel extends JLabel {

    public GrayLabel() {
        super();
        this.setFont(AppUtils.getBoldFont(this));
        this.setForeground(Color.DARK_GRAY);

    }
}
