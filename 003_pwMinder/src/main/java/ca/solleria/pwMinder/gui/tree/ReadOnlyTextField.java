/*
 * A borderless, non-editable text field that takes its background from the owner's theme color, so
 * shown text blends into the surrounding panel.
 */
package ca.solleria.pwMinder.gui.tree;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.ThemeColors;

import java.awt.Container;

public final class ReadOnlyTextField extends EnhancedJTextField
{
	public ReadOnlyTextField(Container owner)
	{
		super(true);

		// Under the Quaqua look and feel, this client property turns off that look's text popup.
		if (AppUtils.isQuaquaLookAndFeel())
		{
			this.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
		}
		this.setEditable(false);
		this.setBorder(null);
		if (owner != null)
		{
			this.setBackground(ThemeColors.getBackgroundColor(owner));
		}
	}
}
