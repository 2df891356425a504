/*
 * Shows a modal dialog that collects search criteria (name text, category, login and description)
 * and passes the matching password records to the controller. The constructor stores the frame and
 * the manager, then builds the layout in initGui through lazy getters. Each getter creates its
 * component on the first call and returns that same instance afterwards, so runSearch reads the
 * widgets that are on screen. Categories come from the frame's repository and logins from the
 * manager's repository. Search queries the repository, closes the dialog and passes the results to
 * manager.showSearchResults, while Cancel only closes the dialog.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.repository.Category;
import ca.solleria.pwMinder.repository.CategoryComparator;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.resources.SearchDialogStrings;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SearchDialog extends javax.swing.JDialog {
	private static final long serialVersionUID = 1L;
	static final Logger log = LogManager.getLogger(SearchDialog.class);
	/**
	 * Supplies the repository for loading categories and for the search itself.
	 */
	private MainWindow frame = null;
	/**
	 * Supplies the login list and receives the search results.
	 */
	private MainWindowController manager;

	public SearchDialog(MainWindow frame, MainWindowController manager) {
		super(frame);
		this.frame = frame;
		this.manager = manager;
		// This must run after both fields are assigned, because the category and login getters
		// dereference frame and manager while the layout is built.
		initGui();
	}

	private void initGui() {
		// Any exception during construction is logged and swallowed, so the dialog can come up
		// partly built instead of failing the caller.
		try {
			this.setName("SearchDialog");
			this.setTitle(SearchDialogStrings.getString("TITLE"));
			// Application-modal, so setVisible(true) blocks the caller until the dialog is hidden
			// or disposed.
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
			this.setIconImage(Icons.getSearchIconImage());
			MigLayout thisLayout = new MigLayout();
			thisLayout.setLayoutConstraints("insets dialog, fillx");
			// One column, at least 400 pixels wide, that takes all extra width.
			thisLayout.setColumnConstraints("[400:n:n, grow, fill]");
			// Row 0 holds the input panel and grows. Row 1 holds both buttons after an unrelated
			// gap.
			thisLayout.setRowConstraints("[grow, fill]unrelated[]");
			getContentPane().setLayout(thisLayout);
			getContentPane().add(getInputPanel(), "cell 0 0");
			// The ok and cancel tags let MigLayout order the buttons by platform convention, and
			// size group 1 gives both buttons the same size.
			getContentPane().add(getSearchButton(), "cell 0 1, tag ok, sg 1");
			getContentPane().add(getCancelButton(), "cell 0 1, tag cancel, sg 1");
			// pack comes first so the size is known when centering on the parent and when it is
			// fixed as the minimum size.
			pack();
			setLocationRelativeTo(getParent());
			this.setMinimumSize(this.getPreferredSize());
			// Pressing Enter anywhere in the dialog triggers the search.
			this.getRootPane().setDefaultButton(getSearchButton());
		} catch (Exception e) {
			log.error("Error initializing the GUI.", e);
		}
	}

	private javax.swing.JPanel inputPanel;

	private javax.swing.JPanel getInputPanel() {
		if (inputPanel == null) {
			inputPanel = new javax.swing.JPanel();
			inputPanel.setName("inputPanel");
			inputPanel.setBorder(DesktopUtils.createTitledBorder(SearchDialogStrings.getString("PANEL_TITLE")));
			MigLayout inputPanelLayout = new MigLayout();
			inputPanelLayout.setLayoutConstraints("fillx");
			// Labels are right-aligned and keep their width, while fields stretch into the
			// remaining space.
			inputPanelLayout.setColumnConstraints("[align right, grow 0][grow, fill]");
			inputPanelLayout.setRowConstraints("[]unrelated[]unrelated[]unrelated[]");
			inputPanel.setLayout(inputPanelLayout);
			inputPanel.add(getNameLabel(), "cell 0 0");
			inputPanel.add(getNameField(), "cell 1 0");
			inputPanel.add(getCategoryLabel(), "cell 0 1");
			inputPanel.add(getCategoryComboBox(), "cell 1 1");
			inputPanel.add(getLoginLabel(), "cell 0 2");
			inputPanel.add(getLoginComboBox(), "cell 1 2");
			inputPanel.add(getDescriptionLabel(), "cell 0 3");
			inputPanel.add(getDescriptionField(), "cell 1 3");
		}
		return inputPanel;
	}

	private javax.swing.JButton cancelButton;

	private javax.swing.JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new javax.swing.JButton();
			cancelButton.setText(SearchDialogStrings.getString("CANCEL_BUTTON"));
			cancelButton.setName("cancelButton");
			cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public final void actionPerformed(java.awt.event.ActionEvent ae) {
					log.debug(ae);
					// Hiding and then disposing ends the modal wait and frees the window without
					// running a search.
					SearchDialog.this.setVisible(false);
					SearchDialog.this.dispose();
				}
			});
		}
		return cancelButton;
	}

	private javax.swing.JButton searchButton;

	private javax.swing.JButton getSearchButton() {
		if (searchButton == null) {
			searchButton = new javax.swing.JButton();
			searchButton.setText(SearchDialogStrings.getString("SEARCH_BUTTON"));
			searchButton.setName("searchButton");
			searchButton.setToolTipText(SearchDialogStrings.getString("SEARCH_BUTTON_TOOLTIP"));
			searchButton.addActionListener(new java.awt.event.ActionListener() {
				public final void actionPerformed(java.awt.event.ActionEvent ae) {
					log.debug(ae);
					runSearch();
				}
			});
		}
		return searchButton;
	}

	private EnhancedJTextField nameField;

	private javax.swing.JTextField getNameField() {
		if (nameField == null) {
			nameField = new EnhancedJTextField(25, true);
			nameField.setName("nameTextField");
			nameField.setToolTipText(SearchDialogStrings.getString("NAME_FIELD_TOOLTIP"));
			// The search text style is applied only when DesktopUtils.isQuaqua() returns true.
			if (DesktopUtils.isQuaqua()) {
				nameField.putClientProperty("JTextField.style", "search");
			}
		}
		return nameField;
	}

	private javax.swing.JLabel nameLabel;

	private javax.swing.JLabel getNameLabel() {
		if (nameLabel == null) {
			nameLabel = new javax.swing.JLabel();
			nameLabel.setText(SearchDialogStrings.getString("NAME_LABEL"));
			nameLabel.setName("nameLabel");
		}
		return nameLabel;
	}

	private javax.swing.JComboBox<String> categoryComboBox;

	private javax.swing.JComboBox<String> getCategoryComboBox() {
		if (categoryComboBox == null) {
			javax.swing.ComboBoxModel<String> categoriesComboBoxModel;
			String[] categoryArray = null;
			try {
				List<Category> categoriesList = frame.getRepository().getCategories(false);
				// The list returned by the repository is sorted in place, so the combo box order
				// follows CategoryComparator.
				Collections.sort(categoriesList, CategoryComparator.INSTANCE);
				// first entry stands for "all categories"
				categoryArray = new String[categoriesList.size() + 1];
				// Example: sorted categories [Bank, Web] give the array [ALL text, Bank, Web] with
				// length 3, filled by this index.
				int index = 0;
				categoryArray[index] = SearchDialogStrings.getString("ALL");
				index++;
				for (Category category : categoriesList) {
					categoryArray[index] = category.getName();
					index++;
				}
			} catch (PwMinderException pwme) {
				log.error("Error setting up categories combo box", pwme);
				// On a repository failure only the ALL entry remains, so a search can still run
				// with an empty category name.
				categoryArray = new String[] { SearchDialogStrings.getString("ALL") };
			}
			categoriesComboBoxModel = new DefaultComboBoxModel<String>(categoryArray);
			categoryComboBox = new JComboBox<String>();
			categoryComboBox.setModel(categoriesComboBoxModel);
			categoryComboBox.setName("categoriesComboBox");
			categoryComboBox.setToolTipText(SearchDialogStrings.getString("CATEGORIES_COMBOBOX_TOOLTIP"));
		}
		return categoryComboBox;
	}

	private javax.swing.JLabel categoryLabel;

	private javax.swing.JLabel getCategoryLabel() {
		if (categoryLabel == null) {
			categoryLabel = new javax.swing.JLabel();
			categoryLabel.setText(SearchDialogStrings.getString("CATEGORY_LABEL"));
			categoryLabel.setName("categoryLabel");
		}
		return categoryLabel;
	}

	private javax.swing.JComboBox<String> loginComboBox;

	private javax.swing.JComboBox<String> getLoginComboBox() {
		if (loginComboBox == null) {
			String[] loginNames;
			try {
				loginNames = getLoginNames();
				loginComboBox = new javax.swing.JComboBox<String>(loginNames);
				loginComboBox.setName("loginComboBox");
				// The popup shows at most 8 logins before it scrolls.
				loginComboBox.setMaximumRowCount(8);
				loginComboBox.setToolTipText(SearchDialogStrings.getString("LOGIN_COMBOBOX_TOOLTIP"));
			} catch (Exception e) {
				log.error("Error creating loginComboBox", e);
				// The fallback holds one empty entry, without a tooltip or a row limit, so
				// runSearch still gets a String from it.
				loginComboBox = new javax.swing.JComboBox<String>(new String[] { "" });
				loginComboBox.setName("loginComboBox");
			}
		}
		return loginComboBox;
	}

	private javax.swing.JLabel loginLabel;

	private javax.swing.JLabel getLoginLabel() {
		if (loginLabel == null) {
			loginLabel = new javax.swing.JLabel();
			loginLabel.setText(SearchDialogStrings.getString("LOGIN_LABEL"));
			loginLabel.setName("loginLabel");
		}
		return loginLabel;
	}

	private EnhancedJTextField descriptionField;

	private javax.swing.JTextField getDescriptionField() {
		if (descriptionField == null) {
			descriptionField = new EnhancedJTextField(25, true);
			descriptionField.setName("descriptionTextField");
			descriptionField.setToolTipText(SearchDialogStrings.getString("DESCRIPTION_FIELD_TOOLTIP"));
			if (DesktopUtils.isQuaqua()) {
				descriptionField.putClientProperty("JTextField.style", "search");
			}
		}
		return descriptionField;
	}

	private javax.swing.JLabel descriptionLabel;

	private javax.swing.JLabel getDescriptionLabel() {
		if (descriptionLabel == null) {
			descriptionLabel = new javax.swing.JLabel();
			descriptionLabel.setText(SearchDialogStrings.getString("DESCRIPTION_LABEL"));
			descriptionLabel.setName("descriptionLabel");
		}
		return descriptionLabel;
	}

	/**
	 * Returns the known logins, making sure the first entry is an empty one.
	 */
	private String[] getLoginNames() throws PwMinderException {
		String[] newLogins;
		String[] logins;
		// Whatever the repository returns, this method always yields an array whose first entry is
		// the empty string.
		logins = manager.repository.getLogins();
		if (logins.length > 0) {
			// An equalsIgnoreCase test against "" matches only the empty string. Example: [mail,
			// work] is copied and becomes [, mail, work].
			if (!logins[0].equalsIgnoreCase("")) {
				List<String> loginList = new ArrayList<String>();
				for (String elem: logins) {
					loginList.add(elem);
				}
				loginList.add(0, "");
				newLogins = loginList.toArray(new String[0]);
			} else {
				// Example: [, work] already starts empty and is returned as is, without a copy.
				newLogins = logins;
			}
		} else {
			// An empty login array becomes the single-element array [""].
			List<String> loginList = new ArrayList<String>();
			for (String elem: logins) {
				loginList.add(elem);
			}
			loginList.add(0, "");
			newLogins = loginList.toArray(new String[0]);
		}
		return newLogins;
	}

	final void runSearch() {
		String selected = (String) getCategoryComboBox().getSelectedItem();
		String categoryNameToSearch;
		// The first category entry is shown as the localized ALL text but is passed to the search
		// as an empty category name. It is recognised by its index.
		if (getCategoryComboBox().getSelectedIndex() == 0) {
			categoryNameToSearch = "";
		} else {
			categoryNameToSearch = selected;
		}
		// Starting with an empty list means a failed search still shows an empty result set
		// instead of passing null.
		List<PasswordRecord> foundRecordList = new ArrayList<PasswordRecord>();
		try {
			// The arguments go in the order name, category, login and description. An empty login
			// entry or an ALL category passes "".
			foundRecordList = frame.getRepository().searchRecords(getNameField().getText(), categoryNameToSearch,
					(String) getLoginComboBox().getSelectedItem(), getDescriptionField().getText());
			for (PasswordRecord record : foundRecordList) {
				log.debug(record.toSummary());
			}
		} catch (PwMinderException pwme) {
			log.error("Error getting record list", pwme);
		}
		// The dialog is closed before results are shown, so the modal wait ends first. Results are
		// shown even after an error.
		setVisible(false);
		this.dispose();
		manager.showSearchResults(foundRecordList);
	}
}
