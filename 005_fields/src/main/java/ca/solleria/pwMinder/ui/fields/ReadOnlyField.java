package ca.solleria.pwMinder.ui.fields;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.ThemeColors;

import java.awt.Container;

public final class ReadOnlyField extends EnhancedJTextField {

	private static final long serialVersionUID = -4981895989368005288L;
	
	/**
	 * Creates a new ReadOnly field, set with the appropriate background color and disabled borders.
	 * @param parentContainer container whose background color is used; may be null
	 */
	public ReadOnlyField(Container parentContainer) {
		super(true);
		setEditable(false);
		// A null border draws no frame, so only the text shows.
		setBorder(null);
		// With a null parent the field keeps its existing background color.
		if(parentContainer!=null)
		{
			this.setBackground(ThemeColors.getBackgroundColor(parentContainer));
		}
	}
}
