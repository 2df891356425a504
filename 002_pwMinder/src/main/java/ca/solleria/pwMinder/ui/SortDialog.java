/*
 * Modal dialog that lets the user choose whether password records are sorted by name or by login,
 * ascending or descending. Each create method builds its component once, caches it in a field and
 * returns that instance on later calls. Confirming reads the controls, maps the choice to a
 * RecordComparators comparator and rebuilds the main window's repository tree with it. It also
 * stores the field, direction and comparator on MainWindowController, while cancelling only closes
 * the dialog. applySort and cancel offer the same two outcomes without the buttons.
 */
package ca.solleria.pwMinder.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.repository.RecordComparators;
import ca.solleria.pwMinder.resources.SortDialogStrings;

public final class SortDialog extends JDialog {
	// Logging
	final static Logger log = LogManager.getLogger(SortDialog.class);

	private static final long serialVersionUID = 2315059051614610672L;
	/**
	 * Both labels come from the resource strings. They are the combo box items and also what
	 * getRecordComparator matches against, so the sortField passed in must equal one of them to be
	 * preselected.
	 */
	final static String nameFieldName = SortDialogStrings.getString("NAME_FIELD_NAME");
	final static String loginFieldName = SortDialogStrings.getString("LOGIN_FIELD_NAME");
	private static String[] sortFields = {
		SortDialog.nameFieldName,
		SortDialog.loginFieldName
	};
	private JLabel sortByLabel = null;
	private JComboBox<String> sortByComboBox = null;
	private JCheckBox ascendingCheckBox = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JPanel sortPanel = null;
	MainWindowController manager = null;

	/**
	 * Defaults that the constructor overwrites; the OK handler and applySort update them from the
	 * controls.
	 */
	String sortField = SortDialog.nameFieldName;
	boolean ascending = true;

	public SortDialog(MainWindow owner, MainWindowController manager, String sortField, boolean ascending) {
		super(owner);

		this.manager = manager;
		this.sortField = sortField;
		this.ascending = ascending;

		// sortField and ascending must be assigned before this call, since the combo box and check
		// box take their initial state from them.
		this.initComponents();
	}

	private void initComponents() {
		this.setName("SortDialog");
		this.setTitle(SortDialogStrings.getString("DIALOG_TITLE"));

		// Application modality blocks input to the other windows until the dialog is disposed, and
		// a caller's setVisible(true) does not return until then.
		this.setModalityType(ModalityType.APPLICATION_MODAL);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		MigLayout thisLayout = new MigLayout();
		// One growing column; the first row holds the sort panel and grows, then an unrelated gap
		// separates the button row, where the ok and cancel tags let MigLayout order the two
		// buttons by platform convention.
		thisLayout.setLayoutConstraints("insets dialog, fillx");
		thisLayout.setColumnConstraints("[n:n:n, grow, fill]");
		thisLayout.setRowConstraints("[grow, fill]unrelated[]");
		this.getContentPane().setLayout(thisLayout);
		this.getContentPane().add(this.createSortPanel(), "cell 0 0");
		this.getContentPane().add(this.createOkButton(), "cell 0 1, tag ok");
		this.getContentPane().add(this.createCancelButton(), "cell 0 1, tag cancel");

		this.pack();
		this.setLocationRelativeTo(this.getParent());
		// Using the packed preferred size as the minimum stops the dialog shrinking below its
		// content.
		this.setMinimumSize(this.getPreferredSize());
		// createOkButton returns the cached button, so the default button is the one already in
		// the layout and Enter triggers it.
		this.getRootPane().setDefaultButton(createOkButton());
	}

	/**
	 * This method initializes sortPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel createSortPanel() {
		// If building throws, the error is logged and the field may be null or a partly built
		// panel, which is then what callers get.
		if (this.sortPanel == null) {
			try {
				this.sortPanel = new JPanel();

				this.sortPanel.setName("sortPanel");
				this.sortPanel.setBorder(DesktopUtils.createTitledBorder(SortDialogStrings.getString("PANEL_TITLE")));

				MigLayout sortPanelLayout = new MigLayout();
				sortPanelLayout.setLayoutConstraints("fillx");
				sortPanelLayout.setColumnConstraints("[align right, grow 0][grow, fill]");
				sortPanelLayout.setRowConstraints("[]unrelated[]");
				this.sortPanel.setLayout(sortPanelLayout);
				this.sortPanel.add(this.createSortByLabel(), "cell 0 0");
				this.sortPanel.add(this.createSortByComboBox(), "cell 1 0, width pref+30px");
				this.sortPanel.add(this.createAscendingCheckBox(), "cell 0 1, spanx, left");
			} catch (Throwable e) {
				log.error("Error generating GUI", e);
			}
		}

		return this.sortPanel;
	}

	private JLabel createSortByLabel() {
		if (this.sortByLabel == null) {
			this.sortByLabel = new JLabel();
			this.sortByLabel.setText(SortDialogStrings.getString("SORT_BY_LABEL"));
			this.sortByLabel.setName("sortByLabel");
		}

		return this.sortByLabel;
	}

	final JComboBox<String> createSortByComboBox() {
		if (this.sortByComboBox == null) {
			try {
				this.sortByComboBox = new JComboBox<String>(SortDialog.sortFields);
				this.sortByComboBox.setName("sortByComboBox");
				// Selecting a value that is not one of the items leaves the first item, the name
				// label, selected.
				this.sortByComboBox.setSelectedItem(this.sortField);
			} catch (Throwable e) {
				log.error("Error generating GUI", e);
			}
		}

		return this.sortByComboBox;
	}

	final JCheckBox createAscendingCheckBox() {
		if (this.ascendingCheckBox == null) {
			try {
				this.ascendingCheckBox = new JCheckBox();
				this.ascendingCheckBox.setName("ascendingCheckBox");
				this.ascendingCheckBox.setText(SortDialogStrings.getString("ASCENDING_COMBOBOX"));
				this.ascendingCheckBox.setSelected(this.ascending);
			} catch (Throwable e) {
				log.error("Error generating GUI", e);
			}
		}

		return this.ascendingCheckBox;
	}

	private JButton createOkButton() {
		if (this.okButton == null) {
			try {
				this.okButton = new JButton();
				this.okButton.setName("okButton");
				this.okButton.setText(SortDialogStrings.getString("OK_BUTTON"));
				this.okButton.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public final void actionPerformed(ActionEvent ae) {
						log.debug(ae);
						// Store the chosen sort settings and re-sort the repository tree.
						try {
							// The controls are copied into the fields first because
							// getRecordComparator reads the fields, not the controls.
							sortField = (String) createSortByComboBox().getSelectedItem();
							ascending = createAscendingCheckBox().isSelected();
							Comparator<PasswordRecord> recordSorter = getRecordComparator();
							// Hidden before the tree is re-sorted and disposed afterwards. If a
							// PwMinderException occurs, the controller keeps its previous settings,
							// the error is logged and shown, and the dialog is disposed.
							SortDialog.this.setVisible(false);
							manager.mainWindow.getRepositoryTree().rebuild(manager.groupingEnabled, recordSorter);
							manager.sortField = sortField;
							manager.ascendingSort = ascending;
							manager.recordSorter = recordSorter;
							SortDialog.this.dispose();
						} catch (PwMinderException pwme) {
							log.error("Error Sorting records.", pwme);
							SortDialog.this.dispose();
							// The dialog is disposed before the error message, so the message
							// shows over the owner window.
							JOptionPane.showMessageDialog(SortDialog.this.getOwner(), pwme.getMessage(),
									SortDialog.this.getTitle(), JOptionPane.ERROR_MESSAGE);
						}
					}
				});
			} catch (Throwable e) {
				log.error("Error generating GUI", e);
			}
		}

		return this.okButton;
	}

	private JButton createCancelButton() {
		if (this.cancelButton == null) {
			try {
				this.cancelButton = new JButton();
				this.cancelButton.setText(SortDialogStrings.getString("CANCEL_BUTTON"));
				this.cancelButton.setName("cancelButton");
				this.cancelButton.addActionListener(new ActionListener() {
					@Override
					public final void actionPerformed(ActionEvent ae) {
						log.debug(ae);
						// Closes without touching the controller's sort settings.
						SortDialog.this.setVisible(false);
						SortDialog.this.dispose();
					}
				});
			} catch (Throwable e) {
				log.error("Error generating GUI", e);
			}
		}

		return this.cancelButton;
	}

	/**
	 * Same settings and rebuild as the OK button handler, but the exception is passed to the caller.
	 */
	final void applySort() throws PwMinderException {
		this.sortField = (String) this.createSortByComboBox().getSelectedItem();
		this.ascending = this.createAscendingCheckBox().isSelected();
		// Unlike the OK handler, the controller is updated before the rebuild, so if rebuild
		// throws, the controller already holds the new settings and the dialog is hidden but not
		// disposed.
		manager.sortField = (String) this.createSortByComboBox().getSelectedItem();
		manager.ascendingSort = this.createAscendingCheckBox().isSelected();
		manager.recordSorter = getRecordComparator();
		this.setVisible(false);
		manager.mainWindow.getRepositoryTree().rebuild(manager.groupingEnabled, manager.recordSorter);
		this.dispose();
	}

	/**
	 * Same effect as the cancel button: the controller's sort settings stay as they were.
	 */
	final void cancel() {
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Maps field and direction to a comparator, ignoring case. For example, the login entry with
	 * ascending false gives LOGIN_DESC. Any other field falls back to DEFAULT (name ascending).
	 */
	private Comparator<PasswordRecord> getRecordComparator() {
		Comparator<PasswordRecord> recordComparator;
		// equalsIgnoreCase is called on sortField, so it must not be null when this runs.
		if (this.sortField.equalsIgnoreCase(SortDialog.nameFieldName) && this.ascending == true) {
			recordComparator = RecordComparators.DEFAULT;
			log.debug("recordComparator: NAME_ASC");
		} else if (this.sortField.equalsIgnoreCase(SortDialog.nameFieldName) && this.ascending == false) {
			recordComparator = RecordComparators.NAME_DESC;
			log.debug("recordComparator: NAME_DESC");
		} else if (this.sortField.equalsIgnoreCase(SortDialog.loginFieldName) && this.ascending == true) {
			recordComparator = RecordComparators.LOGIN_ASC;
			log.debug("recordComparator: LOGIN_ASC");
		} else if (this.sortField.equalsIgnoreCase(SortDialog.loginFieldName) && this.ascending == false) {
			recordComparator = RecordComparators.LOGIN_DESC;
			log.debug("recordComparator: LOGIN_DESC");
		} else {
			// Reached only when sortField matches neither label, and unlike the other branches it
			// logs nothing.
			recordComparator = RecordComparators.DEFAULT;
		}
		return recordComparator;
	}
}
