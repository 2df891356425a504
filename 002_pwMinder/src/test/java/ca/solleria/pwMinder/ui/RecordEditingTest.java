/*
 * Exercises adding, modifying, deleting, moving by drag and drop, and favouring records against
 * one repository opened before all tests and shared through the static fields. Setup writes six
 * records, gives Lapsed an expiry three days back and marks Bank as a favourite, all before the
 * program opens the file. Each test acts through menus or the tree, then reads the file back
 * through saved and inspects the tree through path, category, favourites and favourite. Tests work
 * on different records, except that the duplicate-name test needs Games to exist under that name.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.digest.view.RecordTree;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.repository.Repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 23-27: add, modify, delete, move (drag and drop) and favourite records, with the rules they rest on. */
class RecordEditingTest extends Gui {

	/**
	 * Master password used both to open the file in the program and to read it back in saved.
	 */
	private static final String PW = "Edit#Records7";
	private static File file;
	private static MainWindow window;

	@BeforeAll
	static void openRepository() throws Exception {
		file = repositoryFile("edit.pwm", PW, "Mail", "Bank", "Forum", "Games", "News", "Lapsed");
		// The file is changed through a Repository of its own and saved before the program opens
		// it, so the program starts with Lapsed already expired and Bank already a favourite.
		Repository repository = saved();
		PasswordRecord lapsed = repository.getRecord("Lapsed");
		repository.deleteRecord(lapsed);
		// Three days back is 3 × 86,400,000 ms before now, so the expiry has passed whenever the
		// test runs.
		lapsed.setExpiry(new Date(System.currentTimeMillis() - 3 * 86400000L));
		repository.addRecord(lapsed);
		repository.addFavourite("Bank");
		repository.save(PW.toCharArray());
		window = open(file, PW);
		waitUntil(() -> window.getRepositoryTree().getRowCount() > 5);
	}

	@Test
	void addRecordFromTheRecordMenu() throws Exception {
		click(window.getJMenuBar(), "addRecordMenuItem");
		AddModifyRecordDialog dialog = waitFor(AddModifyRecordDialog.class);
		type(dialog, "nameTextField", "Shop");
		type(dialog, "passwordTextField", "Tr0ub4dor&3xyz!Q");
		type(dialog, "emailTextField", "me@shop.online");
		// The strength meter's progress string for this password reads 100 (Very strong).
		assertEquals("100 (Very strong)", onEdt(() -> find(dialog, "passwordStrengthProgressBar", JProgressBar.class).getString()));
		click(dialog, "noExpiryCheckBox");
		click(dialog, "okButton");
		waitUntil(() -> !dialog.isShowing());
		PasswordRecord added = saved().getRecord("Shop");
		assertEquals("Tr0ub4dor&3xyz!Q", added.getPassword());
		assertEquals("me@shop.online", added.getEmail());
		// After the no-expiry check box is clicked once, the saved record is expected to expire in
		// 1 day, and the new record's tab in front shows the same.
		assertEquals("1 day", added.getExpiryDays());
		assertEquals("Shop", onEdt(() -> window.getRecordTabbedPane().getTitleAt(window.getRecordTabbedPane().getSelectedIndex())));
		assertEquals("1 day", onEdt(() -> expiresIn()));
	}

	@Test
	void modifyRecordFromTheRecordMenu() throws Exception {
		select("Mail");
		click(window.getJMenuBar(), "modifyRecordMenuItem");
		AddModifyRecordDialog dialog = waitFor(AddModifyRecordDialog.class);
		// The existing Mail record's password rates 58 (Fair) when the dialog opens.
		assertEquals("58 (Fair)", onEdt(() -> find(dialog, "passwordStrengthProgressBar", JProgressBar.class).getString()));
		type(dialog, "nameTextField", "Webmail");
		type(dialog, "loginTextField", "me@example.org");
		click(dialog, "okButton");
		waitUntil(() -> !dialog.isShowing());
		Repository repository = saved();
		// After the rename, no record remains under the old name, and the tab and the tree node
		// follow the new one.
		assertNull(repository.getRecord("Mail"));
		assertEquals("me@example.org", repository.getRecord("Webmail").getLogin());
		assertTrue(onEdt(() -> window.getRecordTabbedPane().indexOfTab("Webmail") >= 0));
		assertNotNull(onEdt(() -> path("Webmail")));
	}

	/** Bank is a favourite: both of its nodes go, and no deleted node stays selected for a second delete. */
	@Test
	void deleteRecordFromTheRecordMenuAfterConfirming() throws Exception {
		select("Bank");
		click(window.getJMenuBar(), "deleteRecordMenuItem");
		answer("Yes");
		// Waits until path finds no node for Bank at all.
		waitUntil(() -> path("Bank") == null);
		Repository repository = saved();
		assertNull(repository.getRecord("Bank"));
		assertFalse(repository.isFavourite("Bank"));
		assertFalse(onEdt(() -> window.getDeleteRecordMenuItem().isEnabled()));
	}

	@Test
	void moveRecordByDroppingItOnAnotherCategory() throws Exception {
		select("Forum");
		onEdt(() -> {
			RecordTree tree = window.getRepositoryTree();
			// The handler must offer MOVE, and createTransferable captures the selected Forum
			// record before the drop.
			RecordTransferHandler handler = (RecordTransferHandler) tree.getTransferHandler();
			assertEquals(TransferHandler.MOVE, handler.getSourceActions(tree));
			Transferable dragged = handler.createTransferable(tree);
			// The drop point is the centre of the Email Account category row.
			int row = tree.getRowForPath(category("Email Account"));
			Rectangle bounds = tree.getRowBounds(row);
			Point point = new Point((int) bounds.getCenterX(), (int) bounds.getCenterY());
			DropTarget target = tree.getDropTarget();
			// The drag enters the tree, then the record is dropped with the data the drag carries.
			target.dragEnter(new DropTargetDragEvent(target.getDropTargetContext(), point, DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE));
			// The event is made to return the transferable captured above and its flavors, rather
			// than asking the drop target context for the data.
			target.drop(new DropTargetDropEvent(target.getDropTargetContext(), point, DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE) {
				@Override
				public Transferable getTransferable() {
					return dragged;
				}

				@Override
				public DataFlavor[] getCurrentDataFlavors() {
					return dragged.getTransferDataFlavors();
				}

				@Override
				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return dragged.isDataFlavorSupported(flavor);
				}
			});
			return null;
		});
		// The move is checked both in the saved file and in the tree, where Forum's parent node
		// must now be Email Account.
		assertEquals("Email Account", saved().getRecord("Forum").getCategoryName());
		assertEquals("Email Account", onEdt(() -> path("Forum").getParentPath().getLastPathComponent().toString()));
	}

	@Test
	void addToAndRemoveFromFavourites() throws Exception {
		select("Games");
		click(window.getJMenuBar(), "addToFavouritesMenuItem");
		// The wait reads the saved file, so it ends only once the favourite flag has been written.
		waitUntil(() -> saved().isFavourite("Games"));
		assertTrue(onEdt(() -> favourites().contains("Games")));
		// Modified from its [Favourites] copy under the same name, that copy takes the new login too.
		click(window.getJMenuBar(), "modifyRecordMenuItem");
		AddModifyRecordDialog dialog = waitFor(AddModifyRecordDialog.class);
		type(dialog, "loginTextField", "gamer");
		click(dialog, "okButton");
		waitUntil(() -> !dialog.isShowing());
		// favourite reads the record object held by the copy under the Favourites node.
		assertEquals("gamer", onEdt(() -> favourite("Games").getLogin()));
		click(window.getJMenuBar(), "removeFromFavouritesMenuItem");
		waitUntil(() -> !saved().isFavourite("Games"));
		assertFalse(onEdt(() -> favourites().contains("Games")));
	}

	@Test
	void duplicateOrEmptyNamesAndPasswordsAreRefused() throws Exception {
		select("News");
		click(window.getJMenuBar(), "modifyRecordMenuItem");
		AddModifyRecordDialog dialog = waitFor(AddModifyRecordDialog.class);
		type(dialog, "nameTextField", "Games");
		click(dialog, "okButton");
		// A duplicate name is refused by a message when OK is pressed, while an empty name or
		// password disables OK outright.
		assertEquals("A record named \"Games\" already exists.\nPlease enter a different name.", answer("OK"));
		type(dialog, "nameTextField", "");
		assertFalse(onEdt(() -> find(dialog, "okButton", JButton.class).isEnabled()));
		type(dialog, "nameTextField", "News");
		type(dialog, "passwordTextField", "");
		assertFalse(onEdt(() -> find(dialog, "okButton", JButton.class).isEnabled()));
		click(dialog, "cancelButton");
		waitUntil(() -> !dialog.isShowing());
		// Cancel leaves the stored password as it was created.
		assertEquals("pw-News", saved().getRecord("News").getPassword());
	}

	@Test
	void expiredRecordIsShownAsExpired() {
		select("Lapsed");
		onEdt(() -> {
			RecordTree tree = window.getRepositoryTree();
			Rectangle bounds = tree.getPathBounds(path("Lapsed"));
			// A single left click at the centre of the Lapsed row is dispatched so that its tab
			// becomes the one in front, which expiresIn reads.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					(int) bounds.getCenterX(), (int) bounds.getCenterY(), 1, false, MouseEvent.BUTTON1));
			return null;
		});
		assertEquals("Expired", onEdt(() -> expiresIn()));
	}

	/** The repository as saved on disk. */
	private static Repository saved() throws Exception {
		// Opens the file afresh with the master password, apart from the program's in-memory copy,
		// so it reflects only what was saved.
		return new Repository(file, PW.toCharArray(), Repository.StorageType.LOCAL);
	}

	/** The "expires in" text of the record tab in front. */
	private static String expiresIn() {
		// Looks the text field up by name within the selected tab's component.
		return find((Container) window.getRecordTabbedPane().getSelectedComponent(), "passwordExpiresInTextField", JTextField.class).getText();
	}

	private static void select(String recordName) {
		onEdt(() -> {
			window.getRepositoryTree().setSelectionPath(path(recordName));
			return null;
		});
	}

	/**
	 * A throwaway record carries only the name for getRecordPath to look the node up; the deletion
	 * test relies on it returning null when no node is found.
	 */
	private static TreePath path(String recordName) {
		PasswordRecord record = new PasswordRecord();
		record.setName(recordName);
		return window.getRepositoryTree().getRecordPath(record, true);
	}

	/**
	 * Searches only the root's direct children and returns null when no category has the name.
	 */
	private static TreePath category(String name) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) window.getRepositoryTree().getModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
			if (name.equals(node.toString())) {
				return new TreePath(node.getPath());
			}
		}
		return null;
	}

	/** The record held by the named copy under the Favourites node. */
	private static PasswordRecord favourite(String name) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) window.getRepositoryTree().getModel().getRoot();
		// Indexes the Favourites node's children by the position favourites gives the name; a
		// missing name gives index -1, and getChildAt then throws.
		return (PasswordRecord) ((DefaultMutableTreeNode) root.getLastChild().getChildAt(favourites().indexOf(name))).getUserObject();
	}

	/** The record names under the Favourites node, the tree's last. */
	private static java.util.List<String> favourites() {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) window.getRepositoryTree().getModel().getRoot();
		java.util.List<String> names = new java.util.ArrayList<>();
		// The Favourites node is taken to be the root's last child.
		for (int i = 0; i < root.getLastChild().getChildCount(); i++) {
			names.add(root.getLastChild().getChildAt(i).toString());
		}
		return names;
	}
}
