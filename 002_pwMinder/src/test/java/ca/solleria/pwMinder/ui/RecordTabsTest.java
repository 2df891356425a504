/*
 * Opens three records as tabs from the repository tree, once by left-clicks and once through the
 * tree's popup menu, then closes the middle tab with the button drawn on it. It then closes and
 * reopens the repository through the File menu, expecting the two tabs still open to come back in
 * the same order.
 */
package ca.solleria.pwMinder.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.event.InputEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.jidesoft.swing.JideTabbedPane;

import ca.solleria.pwMinder.Gui;

/** Job 19: open records in tabs, close a tab, and get the tabs back when the repository is opened again. */
class RecordTabsTest extends Gui {

	@Test
	void openCloseAndRestoreRecordTabs() throws Exception {
		// The names after the password are the records that the tree rows and tab titles are
		// matched against below.
		File file = repositoryFile("tabs.pwm", "Tabs#Pass1", "one", "two", "three");
		MainWindow window = open(file, "Tabs#Pass1");
		JTree tree = window.getRepositoryTree();
		JideTabbedPane tabs = window.getRecordTabbedPane();
		waitUntil(() -> names(tree).contains("Web Site"));
		onEdt(() -> {
			// The records sit under the Web Site category, so that row is expanded first to make
			// rows "one" to "three" clickable.
			tree.expandRow(names(tree).indexOf("Web Site"));
			return null;
		});

		clickRow(tree, "one", InputEvent.BUTTON1_DOWN_MASK);
		clickRow(tree, "two", InputEvent.BUTTON1_DOWN_MASK);
		// A second click on "one" adds no duplicate tab; it selects the tab already open, which is
		// why two titles remain and index 0 is selected.
		clickRow(tree, "one", InputEvent.BUTTON1_DOWN_MASK);
		assertEquals(List.of("one", "two"), onEdt(() -> titles(tabs)));
		assertEquals(0, onEdt(tabs::getSelectedIndex));

		// A right-click opens the tree popup, and its open-details item appends "three" as a third
		// tab at the end.
		clickRow(tree, "three", InputEvent.BUTTON3_DOWN_MASK);
		clickAt(window.getOpenRecordDetailsPopupMenuItem(), 10, 5, InputEvent.BUTTON1_DOWN_MASK);
		waitUntil(() -> titles(tabs).equals(List.of("one", "two", "three")));

		// The close button of the second tab, shown on the tab itself.
		AbstractButton close = onEdt(() -> {
			List<AbstractButton> buttons = new ArrayList<>();
			for (AbstractButton b : all(tabs, AbstractButton.class)) {
				// Buttons inside a record panel, buttons whose parent is the tabbed pane itself
				// and zero-width buttons are dropped, so only the buttons painted on the tabs
				// remain.
				if (SwingUtilities.getAncestorOfClass(RecordDetailPanel.class, b) == null && b.getParent() != tabs && b.getWidth() > 0) {
					buttons.add(b);
				}
			}
			// Sorting by x puts the buttons in tab order left to right, so index 1 belongs to
			// "two".
			buttons.sort(Comparator.comparingInt(b -> b.getX()));
			return buttons.get(1);
		});
		clickAt(close, close.getWidth() / 2, close.getHeight() / 2, InputEvent.BUTTON1_DOWN_MASK);
		waitUntil(() -> titles(tabs).equals(List.of("one", "three")));
		// Closing the tab also leaves the tree with no selection.
		assertNull(onEdt(tree::getSelectionPath));

		click(window.getJMenuBar(), "closeRepositoryMenuItem");
		// Closing the repository empties the tab pane, so the tabs seen after reopening can only
		// come from what was kept with the repository.
		waitUntil(() -> tabs.getTabCount() == 0);
		click(window.getJMenuBar(), "openRepositoryMenuItem");
		chooseFile(file);
		enterPassword("Tabs#Pass1");
		waitUntil(() -> titles(tabs).equals(List.of("one", "three")));
	}

	/**
	 * Collects the titles in index order, which is also the left-to-right tab order.
	 */
	private static List<String> titles(JideTabbedPane tabs) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.add(tabs.getTitleAt(i));
		}
		return titles;
	}
}
