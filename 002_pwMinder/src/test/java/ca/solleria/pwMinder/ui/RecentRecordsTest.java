/*
 * Checks the recent-records menu. It starts with a single "none" item and gains records as their
 * tree rows are clicked, newest first. It keeps its list across closing and reopening the
 * repository, opens a record when its item is chosen, and goes back to "none" when cleared. Tabs
 * are not reopened because setReopenRecordTabs(false) is set first, which is why the tab count is
 * 0 after the reopen. The items helper turns the menu into texts for comparison.
 */
package ca.solleria.pwMinder.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.resources.MainWindowManagerStrings;

/** Job 20: the Recent Records menu lists the records last opened, newest first, opens them and can be cleared. */
class RecentRecordsTest extends Gui {

	@Test
	void openAndClearRecentRecords() throws Exception {
		AppPreferences.getInstance().setReopenRecordTabs(false);
		File file = repositoryFile("recent.pwm", "Recent#Pass1", "one", "two", "three");
		MainWindow window = open(file, "Recent#Pass1");
		JTree tree = window.getRepositoryTree();
		waitUntil(() -> names(tree).contains("Web Site"));
		assertEquals(List.of(MainWindowManagerStrings.getString("MRU_RECORDS_MENU_NONE")), onEdt(() -> items(window)));

		onEdt(() -> {
			// The Web Site category row is expanded so that the record rows under it become
			// clickable.
			tree.expandRow(names(tree).indexOf("Web Site"));
			return null;
		});
		clickRow(tree, "two", InputEvent.BUTTON1_DOWN_MASK);
		clickRow(tree, "one", InputEvent.BUTTON1_DOWN_MASK);
		// two's tab is open already, and it still moves to the top of the menu.
		clickRow(tree, "two", InputEvent.BUTTON1_DOWN_MASK);
		String clear = MainWindowManagerStrings.getString("MRU_RECORDS_MENU_CLEAR");
		// Clicking two, one, two leaves two on top and one below, followed by a separator (shown
		// as "") and the clear item.
		assertEquals(List.of("two", "one", "", clear), onEdt(() -> items(window)));

		click(window.getJMenuBar(), "closeRepositoryMenuItem");
		waitUntil(() -> window.getRecordTabbedPane().getTabCount() == 0);
		click(window.getJMenuBar(), "openRepositoryMenuItem");
		chooseFile(file);
		enterPassword("Recent#Pass1");
		waitUntil(() -> items(window).equals(List.of("two", "one", "", clear)));
		// With tab reopening off, the records are back in the menu but none is open.
		assertEquals(0, onEdt(() -> window.getRecordTabbedPane().getTabCount()));

		// Item 2 is "one"; opening it moves it to the top, so the list becomes one, two.
		click(window.getJMenuBar(), "mruRecordsMenuItem2");
		waitUntil(() -> window.getRecordTabbedPane().getTabCount() == 1);
		assertEquals("one", onEdt(() -> window.getRecordTabbedPane().getTitleAt(0)));
		assertEquals(List.of("one", "two", "", clear), onEdt(() -> items(window)));

		// The clear item is found by its text rather than a component name.
		click(window.getJMenuBar(), clear);
		waitUntil(() -> items(window).equals(List.of(MainWindowManagerStrings.getString("MRU_RECORDS_MENU_NONE"))));
	}

	/** The texts of the Recent Records menu, with "" for a separator; call on the event thread. */
	private static List<String> items(MainWindow window) {
		List<String> items = new ArrayList<>();
		for (Component c : window.getRecentRecordsMenu().getMenuComponents()) {
			items.add(c instanceof JMenuItem ? ((JMenuItem) c).getText() : "");
		}
		return items;
	}
}
