package ca.solleria.pwMinder.ui;

import java.awt.Color;

import javax.swing.plaf.basic.BasicProgressBarUI;

import org.apache.commons.lang3.SystemUtils;

import ca.solleria.pwMinder.repository.StrengthLevel;

/**
 * this class controls the colour of the progress bar as it relates to the strength level of the
 * password
 */
public final class PasswordStrengthBarUI extends BasicProgressBarUI {

	private StrengthLevel passwordLevel;

	public PasswordStrengthBarUI(final StrengthLevel passwordLevel) {
		super();
		this.passwordLevel = passwordLevel;
	}

	/**
	 * Text over the unfilled part of the bar is always black.
	 */
	@Override
	protected final Color getSelectionBackground() {
		return Color.BLACK;
	}

	/**
	 * This is the text colour over the filled part: white for VERY_STRONG except on macOS, black
	 * otherwise.
	 */
	@Override
	protected final Color getSelectionForeground() {
		Color selectionForegroundColour = Color.BLACK;
		if (!SystemUtils.IS_OS_MAC_OSX && passwordLevel == StrengthLevel.VERY_STRONG) {
			selectionForegroundColour = Color.WHITE;
		}
		return selectionForegroundColour;
	}

}
