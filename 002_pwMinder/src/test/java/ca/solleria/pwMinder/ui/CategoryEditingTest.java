/*
 * Exercises adding, renaming, deleting and hiding categories against one repository file opened
 * once in the window. Setup builds the file with three records, adds four custom categories, and
 * moves Dog into Pets and Receipt into Archive, so Old Stuff and Zulu stay empty. Each test drives
 * menus, tree popups and dialogs, then checks both the tree model and a fresh load of the file
 * through saved(), so every change must reach disk as well as the view. The file and window are
 * static and shared by all tests.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.digest.view.RecordTree;
import ca.solleria.pwMinder.repository.Category;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.repository.Repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SortOrder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 35-38: add, modify, delete and manage categories, with the rules they rest on. */
class CategoryEditingTest extends Gui {

	/**
	 * The same password saves the file, opens it in the window and rereads it in saved().
	 */
	private static final String PW = "Cat#Egories5";
	private static File file;
	private static MainWindow window;

	@BeforeAll
	static void openRepository() throws Exception {
		// The names after the password become the file's records, which move and the tests later
		// look up.
		file = repositoryFile("categories.pwm", PW, "Mail", "Dog", "Receipt");
		Repository repository = saved();
		for (String name : new String[] {"Pets", "Old Stuff", "Archive", "Zulu"}) {
			repository.addCategory(new Category(name, name, name + " records", "", true));
		}
		// Dog and Receipt give Pets and Archive a record each; the delete tests rely on Archive
		// not being empty.
		move(repository, "Dog", "Pets");
		move(repository, "Receipt", "Archive");
		repository.save(PW.toCharArray());
		// Opened only after save, so the window loads the categories and moves made above.
		window = open(file, PW);
		waitUntil(() -> window.getRepositoryTree().getRowCount() > 5);
	}

	@Test
	void addCategoryFromTheCategoriesMenu() throws Exception {
		click(window.getJMenuBar(), "addCategoryMenuItem");
		AddModifyCategoryDialog dialog = waitFor(AddModifyCategoryDialog.class);
		type(dialog, "nameTextField", "Games");
		type(dialog, "descriptionTextArea", "Game consoles");
		click(dialog, "okButton");
		waitUntil(() -> !dialog.isShowing());
		// saved() rereads the file, so the new category must already have been written.
		Category added = saved().getCategory("Games");
		assertEquals("Game consoles", added.getDescription());
		assertTrue(added.isCustom());
		// node only searches top-level children, so Games must appear as a category row.
		assertNotNull(onEdt(() -> node("Games")));
	}

	@Test
	void modifyCategoryFromItsPopupMenu() throws Exception {
		// Left-clicking Dog, Pets' first record, selects it so the selected record tab can be
		// checked for the new category name at the end.
		click(new TreePath(node("Pets").getFirstLeaf().getPath()), MouseEvent.BUTTON1);
		rightClick("Pets");
		click(window.getCategoryNodePopupMenu(), "modifyCategoryPopupMenuItem");
		AddModifyCategoryDialog dialog = waitFor(AddModifyCategoryDialog.class);
		type(dialog, "nameTextField", "Critters");
		click(dialog, "okButton");
		waitUntil(() -> !dialog.isShowing());
		Repository repository = saved();
		assertNull(repository.getCategory("Pets"));
		assertEquals("Critters", repository.getRecord("Dog").getCategoryName());
		// The rename must reach the tree node, the record on disk and the record shown in the open
		// tab.
		assertEquals("Dog", onEdt(() -> node("Critters").getFirstChild().toString()));
		assertEquals("Critters", onEdt(() -> ((RecordDetailPanel) window.getRecordTabbedPane().getSelectedComponent()).record.getCategoryName()));
	}

	@Test
	void deleteEmptyCategoryFromItsPopupMenuAfterConfirming() throws Exception {
		rightClick("Old Stuff");
		click(window.getCategoryNodePopupMenu(), "deleteCategoryPopupMenuItem");
		// Yes confirms the delete; an empty category is removed from the tree and then from the
		// file.
		answer("Yes");
		waitUntil(() -> node("Old Stuff") == null);
		assertNull(saved().getCategory("Old Stuff"));
	}

	/** With standard categories hidden, a new category still goes in its sorted place, before Favourites. */
	@Test
	void hideStandardCategoriesAndAddOneInManageCategories() throws Exception {
		click(window.getJMenuBar(), "manageCategoriesMenuItem");
		ManageCategoriesDialog dialog = waitFor(ManageCategoriesDialog.class);
		JXTable standard = find(dialog, "standardCategoriesTable", JXTable.class);
		onEdt(() -> {
			// Column 2 holds the hide flag; setting it must drop the category from the tree and
			// mark it hidden on disk.
			standard.setValueAt(Boolean.TRUE, row(standard, "Alarm System"), 2);
			standard.setValueAt(Boolean.TRUE, row(standard, "Bank Account"), 2);
			return null;
		});
		assertNull(onEdt(() -> node("Alarm System")));
		assertTrue(saved().getCategory("Bank Account").isHidden());
		click(dialog, "addButton");
		AddModifyCategoryDialog add = waitFor(AddModifyCategoryDialog.class);
		type(add, "nameTextField", "Zoo");
		click(add, "okButton");
		waitUntil(() -> !add.isShowing());
		java.util.List<String> shown = onEdt(() -> {
			java.util.List<String> names = new java.util.ArrayList<>();
			// The last root child is left out, since it does not take part in the sorted order.
			for (int i = 0; i < root().getChildCount() - 1; i++) {
				names.add(root().getChildAt(i).toString());
			}
			return names;
		});
		assertTrue(shown.contains("Zoo"));
		// The shown names must already be in case-insensitive order with Zoo among them.
		assertEquals(shown.stream().sorted(String.CASE_INSENSITIVE_ORDER).collect(java.util.stream.Collectors.toList()), shown);
		assertTrue(onEdt(() -> row(find(dialog, "customCategoriesTable", JXTable.class), "Zoo") >= 0));
		click(dialog, "closeButton");
		waitUntil(() -> !dialog.isShowing());
		assertNotNull(saved().getCategory("Zoo"));
	}

	/**
	 * Archive (with a record) sorts first among the custom categories and the empty Zulu last, so
	 * after a descending sort only the selected row's model index leads Delete to Archive.
	 */
	@Test
	void categoryWithRecordsCannotBeDeletedOrHidden() throws Exception {
		rightClick("Archive");
		assertFalse(onEdt(() -> window.getDeleteCategoryPopupMenuItem().isEnabled()));
		onEdt(() -> {
			// The popup is closed first so it does not linger over the menu bar click that
			// follows.
			window.getCategoryNodePopupMenu().setVisible(false);
			return null;
		});
		click(window.getJMenuBar(), "manageCategoriesMenuItem");
		ManageCategoriesDialog dialog = waitFor(ManageCategoriesDialog.class);
		JXTable custom = find(dialog, "customCategoriesTable", JXTable.class);
		onEdt(() -> {
			// After the descending sort, row() returns Archive's view index, which is where the
			// selection goes.
			custom.setSortOrder(0, SortOrder.DESCENDING);
			int row = row(custom, "Archive");
			custom.setRowSelectionInterval(row, row);
			return null;
		});
		click(dialog, "deleteButton");
		assertEquals("This category still contains records.\nPlease move or delete its records first.", answer("OK"));
		JXTable standard = find(dialog, "standardCategoriesTable", JXTable.class);
		// invokeLater rather than onEdt, so the test thread is free to answer the message dialog
		// the edit brings up.
		SwingUtilities.invokeLater(() -> standard.setValueAt(Boolean.TRUE, row(standard, "Web Site"), 2));
		assertEquals("This category still contains records and cannot be deleted.\nMove or delete its records first.", answer("OK"));
		click(dialog, "closeButton");
		waitUntil(() -> !dialog.isShowing());
		Repository repository = saved();
		assertNotNull(repository.getCategory("Archive"));
		// Both refusals leave the file unchanged: Archive still exists and Web Site is not hidden.
		assertFalse(repository.getCategory("Web Site").isHidden());
	}

	@Test
	void duplicateOrEmptyCategoryNamesAreRefused() throws Exception {
		click(window.getJMenuBar(), "addCategoryMenuItem");
		AddModifyCategoryDialog dialog = waitFor(AddModifyCategoryDialog.class);
		type(dialog, "nameTextField", "Web Site");
		click(dialog, "okButton");
		// A duplicate name is refused with a message and the dialog stays open.
		assertEquals("A category named \"Web Site\" already exists.\nPlease enter a different name.", answer("OK"));
		type(dialog, "nameTextField", "");
		// An empty name disables OK instead of showing a message.
		assertFalse(onEdt(() -> find(dialog, "okButton", JButton.class).isEnabled()));
		click(dialog, "cancelButton");
		waitUntil(() -> !dialog.isShowing());
		// Exactly one Web Site category remains in the saved list.
		assertEquals(1, saved().getCategories(true).stream().filter(c -> c.getName().equals("Web Site")).count());
	}

	/** The repository as saved on disk. */
	private static Repository saved() throws Exception {
		// Each call reads the file again, so checks see what is on disk rather than the window's
		// copy.
		return new Repository(file, PW.toCharArray(), Repository.StorageType.LOCAL);
	}

	private static void move(Repository repository, String recordName, String categoryName) throws Exception {
		PasswordRecord record = repository.getRecord(recordName);
		// The record is removed and added again around the category change, letting addRecord file
		// it under its new category.
		repository.deleteRecord(record);
		record.setCategoryName(categoryName);
		repository.addRecord(record);
	}

	private static DefaultMutableTreeNode root() {
		return (DefaultMutableTreeNode) window.getRepositoryTree().getModel().getRoot();
	}

	/**
	 * Matches the display text of top-level nodes only; returns null when none matches, which the
	 * delete test waits for.
	 */
	private static DefaultMutableTreeNode node(String categoryName) {
		for (int i = 0; i < root().getChildCount(); i++) {
			if (categoryName.equals(root().getChildAt(i).toString())) {
				return (DefaultMutableTreeNode) root().getChildAt(i);
			}
		}
		return null;
	}

	/** Right-clicks a category's row in the tree, which opens its popup menu. */
	private static void rightClick(String categoryName) {
		click(new TreePath(node(categoryName).getPath()), MouseEvent.BUTTON3);
		// The popup must be showing before a test clicks one of its items.
		waitUntil(() -> window.getCategoryNodePopupMenu().isShowing());
	}

	/** Clicks a tree row once with the given mouse button; the press selects the row first. */
	private static void click(TreePath path, int button) {
		onEdt(() -> {
			RecordTree tree = window.getRepositoryTree();
			tree.setSelectionPath(path);
			Rectangle bounds = tree.getPathBounds(path);
			// popupTrigger is true only for the right button, so the same method gives a plain
			// left click or a popup request, each with a click count of 1.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					(int) bounds.getCenterX(), (int) bounds.getCenterY(), 1, button == MouseEvent.BUTTON3, button));
			return null;
		});
	}

	/** The view row of a table showing the given category name in its first column. */
	private static int row(JTable table, String categoryName) {
		// Compares the column 0 values by equals and returns a view row, or -1 when the name is
		// absent.
		for (int i = 0; i < table.getRowCount(); i++) {
			if (categoryName.equals(table.getValueAt(i, 0))) {
				return i;
			}
		}
		return -1;
	}
}
