/*
 * Paints the password strength bar with text colours chosen from the strength level given at
 * construction, black in every case except one.
 */
package ca.solleria.pwMinder.generator;

import java.awt.Color;

import javax.swing.plaf.basic.BasicProgressBarUI;

import org.apache.commons.lang3.SystemUtils;

import ca.solleria.pwMinder.category.PasswordLevel;

public final class PasswordStrengthBarUI extends BasicProgressBarUI {
	private PasswordLevel passwordLevel;
	public PasswordStrengthBarUI(PasswordLevel passwordLevel){
		this.passwordLevel = passwordLevel;
	}
	@Override
	protected final Color getSelectionBackground(){
		return Color.BLACK;
	}
	/**
	 * BasicProgressBarUI uses this colour for text over the filled part of the bar; the background
	 * variant above covers text over the unfilled part.
	 */
	@Override
	protected final Color getSelectionForeground(){
		Color selectionForegroundColour = Color.BLACK;

		//Don't display white on very strong passwords on OS X
		if(!SystemUtils.IS_OS_MAC_OSX && passwordLevel == PasswordLevel.VERY_STRONG)
			selectionForegroundColour = Color.WHITE;

		return selectionForegroundColour;
	}
}
