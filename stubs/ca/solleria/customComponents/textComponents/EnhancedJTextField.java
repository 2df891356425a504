// Stand-in for ca.solleria.customComponents.textComponents.EnhancedJTextField, one of the maker's own
// text components that is not part of this project and that no registry serves. This small stand-in
// is a text field with a maximum length, a required-field mark and an optional right-click menu.
package ca.solleria.customComponents.textComponents;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.UIManager;

public class EnhancedJTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	/** Background of a required field on a light look and feel. */
	public static final Color DEFAULT_REQUIRED_FIELD_BACKGROUND_COLOR = new Color(255, 255, 204);

	/** Background of a required field on a dark look and feel. */
	private static final Color DARK_REQUIRED_FIELD_BACKGROUND_COLOR = new Color(77, 72, 40);

	private final TextLimiter limiter = new TextLimiter(-1, false);

	private final RightClickHandler rightClickHandler = new RightClickHandler();

	public EnhancedJTextField() {
		this(-1, false, false);
	}

	public EnhancedJTextField(boolean rightClickFunctionality) {
		this(-1, rightClickFunctionality, false);
	}

	public EnhancedJTextField(int maxNumChar, boolean rightClickFunctionality) {
		this(maxNumChar, rightClickFunctionality, false);
	}

	/**
	 * @param maxNumChar              the most characters the field takes; -1 means no limit
	 * @param rightClickFunctionality whether a right click opens the cut/copy/paste menu
	 * @param required                whether the field is marked as required
	 */
	public EnhancedJTextField(int maxNumChar, boolean rightClickFunctionality, boolean required) {
		setDocument(limiter);
		setMaxNumChar(maxNumChar);
		setRightClickFunctionality(rightClickFunctionality);
		setRequired(required);
	}

	/**
	 * Sets the most characters the field takes; -1 means no limit. Text already in the field stays.
	 */
	public void setMaxNumChar(int maxNumChar) {
		limiter.maxLength = maxNumChar;
	}

	public void setRightClickFunctionality(boolean rightClickFunctionality) {
		removeMouseListener(rightClickHandler);
		if (rightClickFunctionality) {
			addMouseListener(rightClickHandler);
		}
	}

	/**
	 * Marks the field as required with a tinted background, or gives it back the look and feel's
	 * background.
	 */
	public void setRequired(boolean required) {
		Color background = UIManager.getColor("TextField.background");
		boolean dark = background != null
				&& (background.getRed() + background.getGreen() + background.getBlue()) < 3 * 128;
		if (required) {
			setBackground(dark ? DARK_REQUIRED_FIELD_BACKGROUND_COLOR : DEFAULT_REQUIRED_FIELD_BACKGROUND_COLOR);
		} else {
			setBackground(background);
		}
	}

	/**
	 * @return whether the field holds no text other than blanks
	 */
	public boolean isEmpty() {
		return getText().trim().isEmpty();
	}
}
