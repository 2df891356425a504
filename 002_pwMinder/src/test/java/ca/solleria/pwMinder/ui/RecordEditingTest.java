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

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JProgressBar;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 23-27: add, modify, delete, move (drag and drop) and favourite records, with the rules they rest on. */
class RecordEditingTest extends Gui {

	private static final String PW = "Edit#Records7";
	private static File file;
	private static MainWindow window;

	@BeforeAll
	static void openRepository() throws Exception {
		file = repositoryFile("edit.pwm", PW, "Mail", "Bank", "Forum", "Games", "News", "Lapsed");
		Repository repository = saved();
		PasswordRecord lapsed = repository.getRecord("Lapsed");
		repository.deleteRecord(lapsed);
		lapsed.setExpiry(new Date(System.currentTimeMillis() - 3 * 86400000L));
		repository.addRecord(lapsed);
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
		assertEquals("100 (Very strong)", onEdt(() -> find(dialog, "passwordStrengthProgressBar", JProgressBar.class).getString()));
		click(dialog, "noExpiryCheckBox");
		click(dialog, "okButton");
		waitUntil(() -> !dialog.isShowing());
		PasswordRecord added = saved().getRecord("Shop");
		assertEquals("Tr0ub4dor&3xyz!Q", added.getPassword());
		assertEquals("1 day", added.getExpiryDays());
		assertEquals("Shop", onEdt(() -> window.getRecordTabbedPane().getTitleAt(window.getRecordTabbedPane().getSelectedIndex())));
		assertEquals("1 day", onEdt(() -> find((java.awt.Container) window.getRecordTabbedPane().getSelectedComponent(), "passwordExpiresInTextField", javax.swing.JTextField.class).getText()));
	}

	@Test
	void modifyRecordFromTheRecordMenu() throws Exception {
		select("Mail");
		click(window.getJMenuBar(), "modifyRecordMenuItem");
		AddModifyRecordDialog dialog = waitFor(AddModifyRecordDialog.class);
		assertEquals("58 (Fair)", onEdt(() -> find(dialog, "passwordStrengthProgressBar", JProgressBar.class).getString()));
		type(dialog, "nameTextField", "Webmail");
		type(dialog, "loginTextField", "me@example.org");
		click(dialog, "okButton");
		waitUntil(() -> !dialog.isShowing());
		Repository repository = saved();
		assertNull(repository.getRecord("Mail"));
		assertEquals("me@example.org", repository.getRecord("Webmail").getLogin());
		assertTrue(onEdt(() -> window.getRecordTabbedPane().indexOfTab("Webmail") >= 0));
		assertNotNull(onEdt(() -> path("Webmail")));
	}

	@Test
	void deleteRecordFromTheRecordMenuAfterConfirming() throws Exception {
		select("Bank");
		click(window.getJMenuBar(), "deleteRecordMenuItem");
		answer("Yes");
		waitUntil(() -> path("Bank") == null);
		assertNull(saved().getRecord("Bank"));
	}

	@Test
	void moveRecordByDroppingItOnAnotherCategory() throws Exception {
		select("Forum");
		onEdt(() -> {
			RecordTree tree = window.getRepositoryTree();
			RecordTransferHandler handler = (RecordTransferHandler) tree.getTransferHandler();
			assertEquals(TransferHandler.MOVE, handler.getSourceActions(tree));
			Transferable dragged = handler.createTransferable(tree);
			int row = tree.getRowForPath(category("Email Account"));
			Rectangle bounds = tree.getRowBounds(row);
			Point point = new Point((int) bounds.getCenterX(), (int) bounds.getCenterY());
			DropTarget target = tree.getDropTarget();
			target.dragEnter(new DropTargetDragEvent(target.getDropTargetContext(), point, DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE) {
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
		assertEquals("Email Account", saved().getRecord("Forum").getCategoryName());
		assertEquals("Email Account", onEdt(() -> path("Forum").getParentPath().getLastPathComponent().toString()));
	}

	@Test
	void addToAndRemoveFromFavourites() throws Exception {
		select("Games");
		click(window.getJMenuBar(), "addToFavouritesMenuItem");
		waitUntil(() -> saved().isFavourite("Games"));
		assertEquals(1, onEdt(() -> favourites().getChildCount()));
		click(window.getJMenuBar(), "removeFromFavouritesMenuItem");
		waitUntil(() -> !saved().isFavourite("Games"));
		assertEquals(0, onEdt(() -> favourites().getChildCount()));
	}

	@Test
	void duplicateOrEmptyNamesAndPasswordsAreRefused() throws Exception {
		select("News");
		click(window.getJMenuBar(), "modifyRecordMenuItem");
		AddModifyRecordDialog dialog = waitFor(AddModifyRecordDialog.class);
		type(dialog, "nameTextField", "Games");
		click(dialog, "okButton");
		assertEquals("A record named \"Games\" already exists.\nPlease enter a different name.", answer("OK"));
		type(dialog, "nameTextField", "");
		assertFalse(onEdt(() -> find(dialog, "okButton", javax.swing.JButton.class).isEnabled()));
		type(dialog, "nameTextField", "News");
		type(dialog, "passwordTextField", "");
		assertFalse(onEdt(() -> find(dialog, "okButton", javax.swing.JButton.class).isEnabled()));
		click(dialog, "cancelButton");
		waitUntil(() -> !dialog.isShowing());
		assertEquals("pw-News", saved().getRecord("News").getPassword());
	}

	@Test
	void expiredRecordIsShownAsExpired() {
		select("Lapsed");
		onEdt(() -> {
			window.controller.openSelectedRecord();
			return null;
		});
		assertEquals("Expired", onEdt(() -> find((java.awt.Container) window.getRecordTabbedPane().getSelectedComponent(), "passwordExpiresInTextField", javax.swing.JTextField.class).getText()));
	}

	/** The repository as saved on disk. */
	private static Repository saved() throws Exception {
		return new Repository(file, PW.toCharArray(), Repository.StorageType.LOCAL);
	}

	private static void select(String recordName) {
		onEdt(() -> {
			window.getRepositoryTree().setSelectionPath(path(recordName));
			return null;
		});
	}

	private static TreePath path(String recordName) {
		PasswordRecord record = new PasswordRecord();
		record.setName(recordName);
		return window.getRepositoryTree().getRecordPath(record, true);
	}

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

	private static DefaultMutableTreeNode favourites() {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) window.getRepositoryTree().getModel().getRoot();
		return (DefaultMutableTreeNode) root.getLastChild();
	}
}
