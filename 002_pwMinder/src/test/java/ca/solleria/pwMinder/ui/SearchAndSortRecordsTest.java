/*
 * Builds a repository of five records in three categories, each with a login, and opens it once in
 * a window shared by three tests. The tests search from the menu and from the side panel's button,
 * combine name, category and login criteria, and sort by name or login in either direction. The
 * search helper always cancels its search before returning, and the sort helper ends the sort test
 * back in name order, so the shared window's state doesn't depend on which test ran before.
 * shownRecords reads the tree model rather than the visible rows.
 */
package ca.solleria.pwMinder.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.repository.Repository;

/** Job 21, searching records and cancelling the search, and job 22, sorting records. */
class SearchAndSortRecordsTest extends Gui {

	private static MainWindow window;

	@BeforeAll
	static void openRepository() throws Exception {
		// name, category, login
		String[][] records = { { "Bank", "Web Site", "carol" }, { "Bakery", "Web Site", "alice" },
				{ "Mail", "Web Site", "bob" }, { "Phone", "Cell Phone", "alice" }, { "Acme", "Misc", "dave" } };
		File file = HOME.resolve("search.pwm").toFile();
		Repository repository = new Repository("Test", "Search and sort", "Find#Pass1".toCharArray(), Repository.StorageType.LOCAL);
		repository.setFile(file);
		// Each record's password is "pw-" followed by its name; only the name, category and login
		// are searched or sorted on.
		for (String[] fields : records) {
			PasswordRecord record = new PasswordRecord();
			record.setName(fields[0]);
			record.setCategoryName(fields[1]);
			record.setLogin(fields[2]);
			record.setPassword("pw-" + fields[0]);
			repository.addRecord(record);
		}
		repository.save("Find#Pass1".toCharArray());
		window = open(file, "Find#Pass1");
		waitUntil(() -> window.getRepositoryTree().getRowCount() > 5);
	}

	@Test
	void searchRecordsAndCancelTheSearch() throws Exception {
		click(window.getJMenuBar(), "searchMenuItem");
		SearchDialog dialog = waitFor(SearchDialog.class);
		// Case is ignored: "bA" finds "Bakery" and "Bank", and no other name contains that pair of
		// letters.
		type(dialog, "nameTextField", "bA");
		click(dialog, "searchButton");
		waitUntil(() -> !dialog.isShowing());
		assertEquals(List.of("Bakery", "Bank"), onEdt(() -> shownRecords()));
		// While a search is active, the side button reads "Cancel Search" and sorting and grouping
		// are disabled.
		assertTrue(onEdt(() -> window.getController().repository.isInSearchMode()
				&& "Cancel Search".equals(window.getRecordSearchButton().getText())
				&& !window.getRecordsSortButton().isEnabled() && !window.getGroupRecordsCheckBox().isEnabled()));

		// The same button cancels the search, bringing back all five records.
		click(window, "recordSearchButton");
		waitUntil(() -> shownRecords().size() == 5);
		assertFalse(onEdt(() -> window.getController().repository.isInSearchMode()));
		assertTrue(onEdt(() -> "Search".equals(window.getRecordSearchButton().getText())
				&& window.getRecordsSortButton().isEnabled() && window.getGroupRecordsCheckBox().isEnabled()
				&& window.getSearchMenuItem().isEnabled()));
	}

	@Test
	void searchByNameCategoryAndLoginTogether() throws Exception {
		// A blank name and "<All Categories>" leave those criteria open, so only the login shared
		// by Bakery and Phone decides.
		assertEquals(List.of("Bakery", "Phone"), search("", "<All Categories>", "alice"));
		assertEquals(List.of("Phone"), search("", "Cell Phone", ""));
		// The criteria combine: four names contain "a", but only Bakery is also in Web Site with
		// that login.
		assertEquals(List.of("Bakery"), search("a", "Web Site", "alice"));
		// A search that matches nothing leaves no record in the tree and raises no error.
		assertEquals(List.of(), search("zzz", "<All Categories>", ""));
	}

	@Test
	void sortByNameOrLoginAscendingOrDescending() throws Exception {
		// Categories stay in name order (Cell Phone, Misc, Web Site); the records are sorted inside each.
		assertEquals(List.of("Phone", "Acme", "Bakery", "Mail", "Bank"), sort("Login", true));
		assertEquals(List.of("Phone", "Acme", "Mail", "Bank", "Bakery"), sort("Name", false));
		assertEquals(List.of("Phone", "Acme", "Bank", "Mail", "Bakery"), sort("Login", false));
		// This call comes last and restores name ascending, the order the search tests' expected
		// lists use in the shared window.
		assertEquals(List.of("Phone", "Acme", "Bakery", "Bank", "Mail"), sort("Name", true));
	}

	/** Runs a search from the side panel's button and returns the records shown, then cancels it. */
	private static List<String> search(String name, String category, String login) {
		// This search starts from the side panel's button, while searchRecordsAndCancelTheSearch
		// uses the menu item.
		click(window, "recordSearchButton");
		SearchDialog dialog = waitFor(SearchDialog.class);
		type(dialog, "nameTextField", name);
		onEdt(() -> {
			// The combo selections are set directly rather than clicked, and an empty login
			// selects the blank entry.
			find(dialog, "categoriesComboBox", JComboBox.class).setSelectedItem(category);
			find(dialog, "loginComboBox", JComboBox.class).setSelectedItem(login);
			return null;
		});
		click(dialog, "searchButton");
		// Waiting for search mode as well as the closed dialog makes sure the tree read next is
		// the filtered one.
		waitUntil(() -> !dialog.isShowing() && window.getController().repository.isInSearchMode());
		List<String> found = onEdt(() -> shownRecords());
		click(window, "recordSearchButton");
		// Cancelled before returning, so the next call and other tests start outside search mode.
		waitUntil(() -> !window.getController().repository.isInSearchMode());
		return found;
	}

	/** Sorts through the side panel's Sort dialog and returns the records in tree order. */
	private static List<String> sort(String field, boolean ascending) {
		click(window, "recordsSortButton");
		SortDialog dialog = waitFor(SortDialog.class);
		onEdt(() -> {
			find(dialog, "sortByComboBox", JComboBox.class).setSelectedItem(field);
			find(dialog, "ascendingCheckBox", JCheckBox.class).setSelected(ascending);
			return null;
		});
		click(dialog, "okButton");
		waitUntil(() -> !dialog.isShowing());
		return onEdt(() -> shownRecords());
	}

	/** The records in the tree, in tree order, expanded or not; call on the event thread. */
	private static List<String> shownRecords() {
		JTree tree = window.getRepositoryTree();
		List<String> names = new ArrayList<>();
		// A preorder walk of the model visits the nodes of collapsed categories too, in tree
		// order. Records under [Favourites] are skipped, so a favourite isn't counted twice.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		for (java.util.Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (node.getUserObject() instanceof PasswordRecord && !node.getParent().toString().equals("[Favourites]")) {
				names.add(node.toString());
			}
		}
		return names;
	}
}
