/*
 * Colors the text of a Swing progress bar that shows password strength: text over the unfilled
 * part is always black, and text over the filled part turns white only for a very strong password
 * when not on Mac OS X.
 */
package ca.solleria.pwMinder.gui;

import java.awt.Color;

import javax.swing.plaf.basic.BasicProgressBarUI;

import org.apache.commons.lang3.SystemUtils;

import ca.solleria.pwMinder.c.j;

public class PasswordStrengthProgressBarUI extends BasicProgressBarUI {

    private j strength;

    public PasswordStrengthProgressBarUI(j strength) {
        this.strength = strength;
    }
    @Override
    protected Color getSelectionBackground() {
        return Color.BLACK;
    }

    @Override
    protected Color getSelectionForeground() {
        Color col = Color.BLACK;
        // On Mac OS X the text stays black whatever the strength.
        if (SystemUtils.IS_OS_MAC_OSX) {
            col = Color.BLACK;
        } else {
            if (strength == j.VERY_STRONG) {
                col = Color.white;
            } else {
                col = Color.BLACK;
            }
        }
        return col;
    }
}
