/*
 * Builds one repository with an extra category, a record in it and two favourites, saves it, and
 * opens it once in a window that both tests share. One test clicks rows and checks which record
 * and favourite actions are enabled, uses the popup's expand-all and collapse-all, and finds a
 * record by typing. The other checks the full order of the expanded tree and what happens when
 * grouping is turned off and on. Each test expands the rows it needs itself, so neither relies on
 * the other running first.
 */
package ca.solleria.pwMinder.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.JTree;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.repository.Category;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.repository.Repository;

/** Job 18, navigating the record tree, and the rules of the tree: order, grouping, favourites. */
class RecordTreeTest extends Gui {

	/**
	 * Shared by both tests and opened in openRepository.
	 */
	private static MainWindow window;

	@BeforeAll
	static void openRepository() throws Exception {
		File file = repositoryFile("tree.pwm", "Tree#Pass1", "mail", "Bank", "zeta", "alpha");
		// Loads the file just written so that the additions below can be made and saved back
		// before the window reads it.
		Repository repository = new Repository(file, "Tree#Pass1".toCharArray(), Repository.StorageType.LOCAL);
		// The category is added after the built-in ones, yet the sorted tree shows it first, right
		// after the root row "Test".
		repository.addCategory(new Category("Aardvark", "Aardvark", "Added last, sorted first", null, true));
		PasswordRecord ant = new PasswordRecord();
		ant.setName("ant");
		ant.setCategoryName("Aardvark");
		ant.setPassword("pw-ant");
		repository.addRecord(ant);
		// The favourites are added as zeta then Bank, but the Favourites group lists them as Bank
		// then zeta, in name order.
		repository.addFavourite("zeta");
		repository.addFavourite("Bank");
		// The window opens the file, so anything not saved here would not appear in the tree.
		repository.save("Tree#Pass1".toCharArray());
		window = open(file, "Tree#Pass1");
		// More than five rows means the category rows have been loaded under the root.
		waitUntil(() -> window.getRepositoryTree().getRowCount() > 5);
	}

	@Test
	void selectExpandCollapseAndTypeToFind() throws Exception {
		JTree tree = window.getRepositoryTree();
		onEdt(() -> {
			tree.expandRow(names(tree).indexOf("Web Site"));
			return null;
		});
		clickRow(tree, "Bank", InputEvent.BUTTON1_DOWN_MASK);
		// Bank is a favourite, so Add to Favourites is off and Remove is on, while modify and
		// delete are on for any record.
		assertTrue(onEdt(() -> window.getModifyRecordButton().isEnabled() && window.getDeleteRecordButton().isEnabled()
				&& window.getModifyRecordMenuItem().isEnabled() && window.getDeleteRecordMenuItem().isEnabled()
				&& !window.getAddToFavouritesMenuItem().isEnabled() && window.getRemoveFromFavouritesMenuItem().isEnabled()));
		clickRow(tree, "mail", InputEvent.BUTTON1_DOWN_MASK);
		// mail is not a favourite, so the two favourite items swap.
		assertTrue(onEdt(() -> window.getAddToFavouritesMenuItem().isEnabled() && !window.getRemoveFromFavouritesMenuItem().isEnabled()));
		clickRow(tree, "[Favourites]", InputEvent.BUTTON1_DOWN_MASK);
		// A group row such as [Favourites] is not a record, so modify and delete turn off.
		assertFalse(onEdt(() -> window.getModifyRecordButton().isEnabled() || window.getDeleteRecordMenuItem().isEnabled()));
		clickRow(tree, "Web Site", InputEvent.BUTTON1_DOWN_MASK);
		// A category row disables every record action, the favourite items included.
		assertFalse(onEdt(() -> window.getModifyRecordButton().isEnabled() || window.getDeleteRecordMenuItem().isEnabled()
				|| window.getAddToFavouritesMenuItem().isEnabled() || window.getRemoveFromFavouritesMenuItem().isEnabled()));

		// The popup is opened on the root row "Test".
		clickRow(tree, "Test", InputEvent.BUTTON3_DOWN_MASK);
		clickAt(window.getExpandAllNodesPopupMenuItem(), 10, 5, InputEvent.BUTTON1_DOWN_MASK);
		// Expand-all opens every category, so records from two categories, ant and alpha, become
		// rows.
		waitUntil(() -> names(tree).contains("ant") && names(tree).contains("alpha"));
		clickRow(tree, "Test", InputEvent.BUTTON3_DOWN_MASK);
		clickAt(window.getCollapseAllNodesPopupMenuItem(), 10, 5, InputEvent.BUTTON1_DOWN_MASK);
		// Collapse-all hides the records again but leaves the categories shown under the root.
		waitUntil(() -> !names(tree).contains("alpha") && names(tree).contains("Web Site"));

		// Xvfb has no window manager, so the focus a click would give the tree is set directly.
		onEdt(tree::requestFocusInWindow);
		waitUntil(tree::isFocusOwner);
		// The keystrokes go to the focus owner, which is why focus on the tree is awaited first;
		// the three keys spell the start of "zeta".
		Robot robot = new Robot();
		for (int key : new int[] { KeyEvent.VK_Z, KeyEvent.VK_E, KeyEvent.VK_T }) {
			robot.keyPress(key);
			robot.keyRelease(key);
		}
		waitUntil(() -> tree.getSelectionPath() != null && "zeta".equals(tree.getSelectionPath().getLastPathComponent().toString()));
	}

	@Test
	void categoriesAndRecordsSortedByNameFavouritesLastAndGroupingOnOff() throws Exception {
		JTree tree = window.getRepositoryTree();
		onEdt(() -> {
			// Every node is expanded, so the list below contains every row.
			window.getRepositoryTree().expandAll();
			return null;
		});
		// Records sort with case ignored: alpha, Bank, mail, zeta. In plain character order "Bank"
		// would come before "alpha". Categories sort the same way, and [Favourites] always comes
		// after them.
		assertEquals(List.of("Test", "Aardvark", "ant", "Alarm System", "Bank Account", "Cell Phone", "Computer Account",
				"Credit Card", "Email Account", "Misc", "Software Account", "Web Site", "alpha", "Bank", "mail", "zeta",
				"[Favourites]", "Bank", "zeta"), onEdt(() -> names(tree)));

		click(window, "groupRecordsCheckBox");
		// Without grouping, the rows are only the root and the five records, so six rows means the
		// regrouping is done.
		waitUntil(() -> names(tree).size() == 6);
		// The flat list keeps the same case-ignoring order, ant falling between alpha and Bank,
		// with no category or favourites rows.
		assertEquals(List.of("Test", "alpha", "ant", "Bank", "mail", "zeta"), onEdt(() -> names(tree)));
		// a record modified while ungrouped stays in the tree
		clickRow(tree, "mail", InputEvent.BUTTON1_DOWN_MASK);
		click(window.getJMenuBar(), "modifyRecordMenuItem");
		AddModifyRecordDialog dialog = waitFor(AddModifyRecordDialog.class);
		type(dialog, "loginTextField", "postman");
		click(dialog, "okButton");
		waitUntil(() -> !dialog.isShowing());
		// The modified record keeps its place in the flat list rather than dropping out of it.
		assertEquals(List.of("Test", "alpha", "ant", "Bank", "mail", "zeta"), onEdt(() -> names(tree)));

		click(window, "groupRecordsCheckBox");
		waitUntil(() -> names(tree).contains("[Favourites]"));
		// Turning grouping back on restores the categories, with Aardvark again first under the
		// root.
		assertEquals("Aardvark", onEdt(() -> names(tree).get(1)));
	}
}
