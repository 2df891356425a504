// Stand-in for ca.solleria.customComponents.textComponents.TextLimiter, one of the maker's own text
// components that is not part of this project and that no registry serves. This small stand-in is a
// document that caps the length of its text.
package ca.solleria.customComponents.textComponents;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TextLimiter extends PlainDocument {

	private static final long serialVersionUID = 1L;

	/** The most characters the document holds; a negative value means no limit. */
	int maxLength;

	/**
	 * @param maxLength the most characters the document holds; a negative value means no limit
	 * @param flag      passed by the callers (true for password fields); its meaning is not known
	 *                  from them, and this stand-in does not use it
	 */
	public TextLimiter(int maxLength, boolean flag) {
		this.maxLength = maxLength;
	}

	/**
	 * Inserts only as much of the text as still fits; the rest is dropped.
	 */
	@Override
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
		if (text != null && maxLength >= 0 && getLength() + text.length() > maxLength) {
			text = text.substring(0, Math.max(0, maxLength - getLength()));
		}
		super.insertString(offset, text, attributes);
	}
}
