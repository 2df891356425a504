/*
 * Single ActionListener shared by the main window's toolbar buttons. It takes the event source as
 * a JButton, finds which MainWindow getter returns that same button, and calls the matching action
 * on the window's controller. Sources that are not JButtons, and buttons matching no getter, are
 * logged and ignored.
 */
package ca.solleria.pwMinder.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ca.solleria.pwMinder.PwMinderException;

class ToolbarListener implements ActionListener {
	// Logging
	private static Logger log = LogManager.getLogger(ToolbarListener.class);

	private MainWindow mainWindow;

	public ToolbarListener(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// The matching below uses equals, which JButton does not override, so each test is an
		// identity check and the getters must return the instances actually placed on the toolbar.
		JButton toolbarButton;
		try {
			// A non-button source fails this cast and ends handling here.
			toolbarButton = (JButton) ae.getSource();
			log.debug("{} pressed.", toolbarButton.getName());
		} catch (ClassCastException cce) {
			log.warn("Object clicked is not a JButton.", cce);
			return;
		}

		// Which button is pressed?
		if (toolbarButton.equals(this.mainWindow.getNewRepositoryButton())) {
			try {
				// Only repository creation declares PwMinderException here; its failure is logged
				// but not reported to the user.
				this.mainWindow.controller.createRepository();
			} catch (PwMinderException pwme) {
				log.error("Error occurred while creating a new repository.", pwme);
			}
		} else if (toolbarButton.equals(this.mainWindow.getOpenRepositoryButton())) {
			this.mainWindow.controller.openLocalRepository();
		} else if (toolbarButton.equals(this.mainWindow.getOpenDropboxRepositoryButton())) {
			this.mainWindow.controller.openDropboxRepository();
		} else if (toolbarButton.equals(this.mainWindow.getSearchButton())) {
			this.mainWindow.controller.handleSearchToggle();
		} else if (toolbarButton.equals(this.mainWindow.getRefreshRepositoryButton())) {
			this.mainWindow.controller.refreshRepository();
		} else if (toolbarButton.equals(this.mainWindow.getAddRecordButton())) {
			this.mainWindow.controller.addRecord();
		} else if (toolbarButton.equals(this.mainWindow.getModifyRecordButton())) {
			// The modify button opens the modify dialog for the tree's currently selected record.
			this.mainWindow.controller.modifyRecord(this.mainWindow.getRepositoryTree().getSelectedRecord());
		} else if (toolbarButton.equals(this.mainWindow.getDeleteRecordButton())) {
			// Like modify, delete passes the tree's current selection to the controller.
			this.mainWindow.controller.deleteRecord(this.mainWindow.getRepositoryTree().getSelectedRecord());
		} else if (toolbarButton.equals(this.mainWindow.getManageCategoriesButton())) {
			this.mainWindow.controller.manageCategories();
		} else if (toolbarButton.equals(this.mainWindow.getAddCategoryButton())) {
			this.mainWindow.controller.addCategory();
		} else if (toolbarButton.equals(this.mainWindow.getOptionsButton())) {
			this.mainWindow.controller.showOptions();
		} else if (toolbarButton.equals(this.mainWindow.getImportButton())) {
			this.mainWindow.controller.showImport();
		} else if (toolbarButton.equals(this.mainWindow.getExportButton())) {
			this.mainWindow.controller.showExport();
		} else if (toolbarButton.equals(this.mainWindow.getClearClipboardButton())) {
			this.mainWindow.controller.clearClipboard();
		} else if (toolbarButton.equals(this.mainWindow.getAboutButton())) {
			this.mainWindow.controller.showAbout();
		} else if (toolbarButton.equals(this.mainWindow.getExitButton())) {
			// Toolbar exit goes straight to the controller; unlike the tray's exit item, it does
			// not remove a tray icon first.
			this.mainWindow.controller.exitApplication();
		} else {
			// Reached when the source is a JButton but none of the getters returns it.
			log.warn("Could not match icon button.");
		}
	}
}
