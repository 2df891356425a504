// Stand-in for ca.solleria.customComponents.textComponents.RightClickHandler, one of the maker's own
// text components that is not part of this project and that no registry serves. This small stand-in
// is a mouse listener that opens a cut/copy/paste/select-all menu on the text component clicked.
package ca.solleria.customComponents.textComponents;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public class RightClickHandler extends MouseAdapter {

	public RightClickHandler() {
	}

	/**
	 * @param flag passed by some callers (read-only areas and some password fields); its meaning is
	 *             not known from them, and this stand-in does not use it: the menu always follows
	 *             the state of the component
	 */
	public RightClickHandler(boolean flag) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		showMenu(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		showMenu(e);
	}

	private static void showMenu(MouseEvent e) {
		if (!e.isPopupTrigger() || !(e.getComponent() instanceof JTextComponent)) {
			return;
		}
		JTextComponent text = (JTextComponent) e.getComponent();
		if (!text.isEnabled()) {
			return;
		}
		text.requestFocusInWindow();
		boolean editable = text.isEditable();
		// Password fields never give their text away.
		boolean selected = text.getSelectionStart() != text.getSelectionEnd() && !(text instanceof JPasswordField);

		JPopupMenu menu = new JPopupMenu();
		menu.add(item("Cut", editable && selected, () -> text.cut()));
		menu.add(item("Copy", selected, () -> text.copy()));
		menu.add(item("Paste", editable, () -> text.paste()));
		menu.addSeparator();
		menu.add(item("Select All", text.getDocument().getLength() > 0, () -> text.selectAll()));
		menu.show(text, e.getX(), e.getY());
	}

	private static JMenuItem item(String label, boolean enabled, Runnable action) {
		JMenuItem item = new JMenuItem(label);
		item.setEnabled(enabled);
		item.addActionListener(event -> action.run());
		return item;
	}
}
