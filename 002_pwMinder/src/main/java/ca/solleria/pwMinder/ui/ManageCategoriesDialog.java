/*
 * A modal dialog that shows the open repository's categories on two tabs. The custom tab has a
 * read-only, sortable table with Add, Modify and Delete buttons. The standard tab has a sortable,
 * editable table whose model also receives the controller and this dialog. Components are created
 * lazily by getters on their first call, starting from initialize() through getTabbedPane, which
 * pulls in the panels, scroll panes, tables and buttons. The dialog listens to the custom table's
 * selection model so that Modify and Delete are enabled only while a row is selected. Add and
 * Modify open an AddModifyCategoryDialog and Delete goes through the MainWindowController; each
 * then reloads the custom table's model from the repository. Two inner renderers draw category
 * cells bold with theme-dependent colours, and italicise hidden standard categories.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.repository.Category;
import ca.solleria.pwMinder.repository.Repository;
import ca.solleria.pwMinder.resources.ManageCategoriesDialogStrings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXTable;

/**
 * Implements ListSelectionListener so that the dialog itself reacts to selection changes in the
 * custom categories table.
 */
public final class ManageCategoriesDialog extends JDialog implements ListSelectionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so the inner renderer classes can use it too; they log every rendered cell at debug
	 * level.
	 */
	static final Logger log = LogManager.getLogger(ManageCategoriesDialog.class);

	// shared objects
	Repository repository = null;
	/**
	 * The repository feeds both table models and the child dialogs; the controller performs
	 * deletions and is passed on to the standard model and to AddModifyCategoryDialog.
	 */
	MainWindowController mainWindowManager = null;

	
	// GUI fields
	private JTabbedPane tabbedPane;
	
	private JPanel customCategoriesPanel;
	
	private JScrollPane customCategoriesScrollPane;

	private JXTable customCategoriesTable;
	
	private JButton addButton;
	
	private JButton modifyButton;
	
	private JButton deleteButton;
	
	private JPanel standardCategoriesPanel;
	
	private JScrollPane standardCategoriesScrollPane;

	private JXTable standardCategoriesTable;
	
	private JButton closeButton;


	/**
	 * Constructor
	 * 
	 * @param frame The MainWindow this dialog is being created from.
	 * @param repoMngr The repository manager for the open repository
	 * @param mainWindowManager The main window manager
	 */
	public ManageCategoriesDialog(MainWindow frame, Repository repoMngr, MainWindowController mainWindowManager) {
		// Making the main window the owner lets setLocationRelativeTo(getParent()) centre the
		// dialog over it.
		super(frame);
		
		// save reference parameters
		this.repository = repoMngr;
		this.mainWindowManager = mainWindowManager;

		// initialize dialog
		initialize();
	}

	
	private void initialize() {		
		// Any exception while building the GUI is logged here rather than propagated, so the
		// constructor still returns with whatever was built up to that point.
		try {
			// Application-modal means the window that calls setVisible(true) stays blocked until
			// this dialog is hidden or disposed.
			this.setModalityType(ModalityType.APPLICATION_MODAL);
			this.setName("ManageCategoriesDialog");
			this.setTitle(ManageCategoriesDialogStrings.getString("DIALOG_TITLE"));
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			this.setIconImage(Icons.getManageCategoriesIconImage());

			// create layout manager
			MigLayout mainMLayout = new MigLayout("insets dialog, fillx", "[grow,fill]", "[grow,fill]unrelated[]");
			// note that the above gets overridden!
			mainMLayout.setLayoutConstraints("insets dialog, fillx");
			// These setters replace the constraints given to the constructor: one column that
			// fills the width, row 0 grows to hold the tabs, then an unrelated gap and a row for
			// the close button.
			mainMLayout.setColumnConstraints("[grow, fill]");
			mainMLayout.setRowConstraints("[grow, fill]unrelated[]");
			this.getContentPane().setLayout(mainMLayout);
			
			// add elements to dialog
			this.getContentPane().add(getTabbedPane(), "cell 0 0,grow");
			// "tag right" places the button by its platform button-order role. Size group 1 gives
			// it the same width and height as any other member of that group in this layout.
			this.getContentPane().add(getCloseButton(), "tag right,cell 0 1,sizegroupx 1,sizegroupy 1");

			// pack runs after all components are added, so the preferred size includes both tables
			// with their capped visible row counts.
			this.pack();
			// Positioning comes after pack, because centring needs the final size.
			this.setLocationRelativeTo(this.getParent());
			
			// set minimum size to preferred size
			this.setMinimumSize(this.getPreferredSize());

		} catch (Exception e) {
			log.error("Error initializing gui.", e);
		}
	}


	// ========================================================================
	// GUI element functions
	// ========================================================================
	private JTabbedPane getTabbedPane() {
		// Each getter builds its component only once and then returns the cached instance, so
		// repeated calls never create or re-add a second copy.
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane(SwingConstants.TOP);
			tabbedPane.setName("mainTabbedPane");
			// Custom categories are tab index 0 and standard categories index 1; building each
			// panel also builds its scroll pane, table and buttons.
			tabbedPane.addTab(ManageCategoriesDialogStrings.getString("CUSTOM_CATEGORIES_TAB"), null, getCustomCategoriesPanel(), ManageCategoriesDialogStrings.getString("CUSTOM_CATEGORIES_TAB_TOOLTIP"));
			tabbedPane.addTab(ManageCategoriesDialogStrings.getString("STANDARD_CATEGORIES_TAB"), null, getStandardCategoriesPanel(), ManageCategoriesDialogStrings.getString("STANDARD_CATEGORIES_TAB_TOOLTIP"));
		}
		return tabbedPane;
	}

	
	private JPanel getCustomCategoriesPanel() {
		if (customCategoriesPanel == null) {
			customCategoriesPanel = new JPanel();
			customCategoriesPanel.setName("customCategoriesPanel");
			customCategoriesPanel.setBorder(new EtchedBorder(javax.swing.border.EtchedBorder.LOWERED, null, null));
			// Row 0 grows to hold the table, and row 1 is sized to fit the button row.
			MigLayout mlCustomCategoriesPanel = new MigLayout("fillx", "[grow,fill]", "[grow,fill][]");
			customCategoriesPanel.setLayout(mlCustomCategoriesPanel);
			customCategoriesPanel.add(getCustomCategoriesScrollPane(), "cell 0 0");
			// All three buttons share cell 0 1, so they flow side by side in one cell, and size
			// group 1 keeps their widths and heights equal.
			customCategoriesPanel.add(getAddButton(), "tag right,cell 0 1,sizegroupx 1,sizegroupy 1");
			customCategoriesPanel.add(getModifyButton(), "tag right,cell 0 1,sizegroupx 1,sizegroupy 1");
			customCategoriesPanel.add(getDeleteButton(), "tag right,cell 0 1,sizegroupx 1,sizegroupy 1");
		}
		return customCategoriesPanel;
	}


	private JScrollPane getCustomCategoriesScrollPane() {
		if (customCategoriesScrollPane == null) {
			customCategoriesScrollPane = new JScrollPane();
			customCategoriesScrollPane.setName("customCategoriesScrollPane");
			customCategoriesScrollPane.setViewportView(getCustomCategoriesTable());
		}
		return customCategoriesScrollPane;
	}


	/**
	 * Returns a JXTable (or creates one if it does not already exist), building the table with
	 * the CategoryTableModel2 given the current set of custom categories.
	 * 
	 * @return A JXTable containing the custom categories of the current repository
	 */
	final JXTable getCustomCategoriesTable() {
		// Built once and then reused by modifyCategory, deleteCategory, reloadCategories and the
		// renderers, which all depend on getting this same instance back.
		if (customCategoriesTable == null) {
			customCategoriesTable = new JXTable(new CategoryTableModel2(repository));
			customCategoriesTable.setName("customCategoriesTable");
			// Each column gets its own CustomCategoryRenderer instance.
			customCategoriesTable.getColumnModel().getColumn(CategoryTableModel2.CATEGORY_COLUMN).setCellRenderer(new CustomCategoryRenderer());
			customCategoriesTable.getColumnModel().getColumn(CategoryTableModel2.DESCRIPTION_COLUMN).setCellRenderer(new CustomCategoryRenderer());
			// Cells cannot be edited in place; custom categories change only through the Add,
			// Modify and Delete actions.
			customCategoriesTable.setEditable(false);
			customCategoriesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			customCategoriesTable.setSortable(true);
			customCategoriesTable.setShowHorizontalLines(true);
			customCategoriesTable.setColumnControlVisible(true);
	        // resize the table so at most 20 records are displayed
	        int currentRows = customCategoriesTable.getModel().getRowCount();
	        // Caps the visible height at 20 rows. For example, 35 categories show 20 rows and
	        // scroll, 5 show all 5, and an empty model gives a visible row count of 0.
	        customCategoriesTable.setVisibleRowCount((currentRows < 20) ? currentRows : 20);
			// pack all columns
			customCategoriesTable.packAll();
			// get the list selection model and associate with local instance of ListSelectionListener
			ListSelectionModel rowSM = customCategoriesTable.getSelectionModel();
			// Only the custom table is registered, so selecting in the standard table never
			// changes the state of the Modify or Delete buttons.
			rowSM.addListSelectionListener(this);
		}
		
		return customCategoriesTable;
	}


	private JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton();
			addButton.setText(ManageCategoriesDialogStrings.getString("ADD_BUTTON"));
			addButton.setName("addButton");
			addButton.setToolTipText(ManageCategoriesDialogStrings.getString("ADD_BUTTON_TOOLTIP"));
			addButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent ae) {
					addCategory(ae);
				}
			});
		}
		return addButton;
	}


	private JButton getModifyButton() {
		if (modifyButton == null) {
			modifyButton = new JButton();
			modifyButton.setText(ManageCategoriesDialogStrings.getString("MODIFY_BUTTON"));
			modifyButton.setName("modifyButton");
			modifyButton.setToolTipText(ManageCategoriesDialogStrings.getString("MODIFY_BUTTON_TOOLTIP"));
			// Starts disabled and is enabled by valueChanged once a row is selected.
			modifyButton.setEnabled(false);
			modifyButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent ae) {
					modifyCategory(ae);
				}
			});
		}
		return modifyButton;
	}

	
	private JButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new JButton();
			deleteButton.setText(ManageCategoriesDialogStrings.getString("DELETE_BUTTON"));
			deleteButton.setName("deleteButton");
			deleteButton.setToolTipText(ManageCategoriesDialogStrings.getString("DELETE_BUTTON_TOOLTIP"));
			// Starts disabled, the same as Modify, until a row is selected.
			deleteButton.setEnabled(false);
			deleteButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent ae) {
					deleteCategory(ae);
				}
			});
		}
		return deleteButton;
	}


	private JPanel getStandardCategoriesPanel() {
		if (standardCategoriesPanel == null) {
			standardCategoriesPanel = new JPanel();
			standardCategoriesPanel.setBorder(new EtchedBorder(javax.swing.border.EtchedBorder.LOWERED, null, null));
			standardCategoriesPanel.setName("standardCategoriesPanel");
			// This tab has no button row; the scroll pane grows to fill the whole panel.
			standardCategoriesPanel.setLayout(new MigLayout("", "[grow]", "[grow]"));
			standardCategoriesPanel.add(getStandardCategoriesScrollPane(), "cell 0 0,grow");
		}
		return standardCategoriesPanel;
	}


	private JScrollPane getStandardCategoriesScrollPane() {
		if (standardCategoriesScrollPane == null) {
			standardCategoriesScrollPane = new JScrollPane();
			standardCategoriesScrollPane.setName("standardCategoriesScrollPane");
			standardCategoriesScrollPane.setViewportView(getStandardCategoriesTable());
		}
		return standardCategoriesScrollPane;
	}


	/**
	 * Returns a JXTable (or creates one if it does not already exist), building the table with
	 * the CategoryTableModel given the current set of standard categories.
	 * 
	 * @return A JXTable containing the standard categories of the current repository
	 */
	private JXTable getStandardCategoriesTable() {
		if (standardCategoriesTable == null) {
			// Unlike the custom model, this one also receives the controller and this dialog.
			standardCategoriesTable = new JXTable(new CategoryTableModel(repository, mainWindowManager, this));
		    standardCategoriesTable.getColumnModel().getColumn(CategoryTableModel.CATEGORY_COLUMN).setCellRenderer(new StandardCategoryRenderer());
			standardCategoriesTable.getColumnModel().getColumn(CategoryTableModel.DESCRIPTION_COLUMN).setCellRenderer(new StandardCategoryRenderer());
			standardCategoriesTable.setName("standardCategoriesTable");
			// JXTable's editable flag lets the model's own cell-editability rules apply here.
			standardCategoriesTable.setEditable(true);
			standardCategoriesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			standardCategoriesTable.setSortable(true);
			standardCategoriesTable.setShowHorizontalLines(true);
			standardCategoriesTable.setColumnControlVisible(true);
	        // resize the table so at most 20 records are displayed
	        int currentRows = standardCategoriesTable.getModel().getRowCount();
	        // The same 20-row cap as the custom table: fewer rows show all of them, more scroll.
	        standardCategoriesTable.setVisibleRowCount((currentRows < 20) ? currentRows : 20);
			// pack all columns
			standardCategoriesTable.packAll();
		}
		
		return standardCategoriesTable;
	}


	private JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton();
			closeButton.setText(ManageCategoriesDialogStrings.getString("CLOSE_BUTTON"));
			closeButton.setName("closeButton");
			closeButton.addActionListener(new java.awt.event.ActionListener() {
				public final void actionPerformed(java.awt.event.ActionEvent ae) {
					// Hiding and then disposing releases the dialog's window resources, matching
					// DISPOSE_ON_CLOSE for the window's own close control.
					setVisible(false);
					dispose();
				}
			});
		}
		return closeButton;
	}


	// ========================================================================
	// Event functions
	// ========================================================================
	/**
	 * Add category
	 */
	final void addCategory(ActionEvent ae) {
		log.debug(ae);
		
		// ADD mode is given a null category. The custom table is reloaded once setVisible returns,
		// so a newly added category appears in it.
		AddModifyCategoryDialog addModifyCategoryDialog = new AddModifyCategoryDialog(this, AddModifyCategoryDialog.Mode.ADD, repository, null, mainWindowManager);
		addModifyCategoryDialog.setVisible(true);
		reloadCategories();
	}


	/**
	 * Modify category
	 */
	final void modifyCategory(ActionEvent ae) {
		log.debug(ae);
		
		JXTable table = getCustomCategoriesTable();
		log.debug("Selected row: {}", Integer.toString(table.getSelectedRow()));
		CategoryTableModel2 model = (CategoryTableModel2)table.getModel();
		// The selected view row is converted to a model index because sorting can reorder rows; a
		// null result leads to the warning branch.
		Category category = model.getCategoryAt(table.convertRowIndexToModel(table.getSelectedRow()));
		if (category != null) {
			AddModifyCategoryDialog addModifyCategoryDialog = new AddModifyCategoryDialog(this, AddModifyCategoryDialog.Mode.MODIFY, repository, category, mainWindowManager);
			addModifyCategoryDialog.setVisible(true);
			reloadCategories();
		} else {
			JOptionPane.showMessageDialog(this, ManageCategoriesDialogStrings.getString("SELECT_CATEGORY_MODIFY_WARNING_MSG"), ManageCategoriesDialogStrings.getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
		}
	}


	/**
	 * Delete category
	 */
	final void deleteCategory(ActionEvent ae) {
		log.debug(ae);
		
		JXTable table = getCustomCategoriesTable();
		log.debug("Selected row: {}", Integer.toString(table.getSelectedRow()));
		CategoryTableModel2 model = (CategoryTableModel2)table.getModel();
		Category category = model.getCategoryAt(table.convertRowIndexToModel(table.getSelectedRow()));
		if (category != null) {
			// A wait cursor is shown while the controller deletes the category and the table
			// reloads, then the default cursor is restored.
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The deletion is delegated to the controller, which is given this dialog as its
			// second argument.
			mainWindowManager.deleteCategory(category, this);
			reloadCategories();
			this.setCursor(Cursor.getDefaultCursor());
		} else {
			JOptionPane.showMessageDialog(this, ManageCategoriesDialogStrings.getString("SELECT_CATEGORY_DELETE_WARNING_MSG"), ManageCategoriesDialogStrings.getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
		}
	}
	
	
	/**
	 * Update the record display to match the contents of the repository
	 */
	final void reloadCategories() {
		// Only the custom categories model is reloaded; the standard table is not refreshed here.
		CategoryTableModel2 model = (CategoryTableModel2)getCustomCategoriesTable().getModel();
		model.reload();
	}


	@Override
	public final void valueChanged(ListSelectionEvent lse) {
		log.debug(lse);
		
		// get the event source and determine the row selected
		ListSelectionModel lsm = (ListSelectionModel)lse.getSource();
		log.debug(lsm.toString());
		
		log.debug("lsm minSelectionIndex: {}, maxSelectionIndex: {}", Integer.toString(lsm.getMinSelectionIndex()), Integer.toString(lsm.getMaxSelectionIndex()));
		// In single-selection mode the minimum and maximum indexes are equal, and both are -1 when
		// the selection becomes empty, for example after a reload.
		int selectedRow = lsm.getMaxSelectionIndex();
		if (selectedRow >= 0) {
			// The view index is mapped to the model because the table is sortable; the category
			// name read below is used only for logging.
			int modelIndex = customCategoriesTable.convertRowIndexToModel(selectedRow);
			log.debug("selectedRow: {}, modelIndex: {}", Integer.toString(selectedRow), Integer.toString(modelIndex));
			CategoryTableModel2 model = (CategoryTableModel2)customCategoriesTable.getModel();
			String categoryName = (String)model.getValueAt(modelIndex, CategoryTableModel2.CATEGORY_COLUMN);
			log.debug("Select Category: {}", categoryName);
			
			// enable the modify and delete buttons now that a valid row is selected
			getModifyButton().setEnabled(true);
			getDeleteButton().setEnabled(true);
		} else {
			// With no row selected both buttons are disabled, so Modify and Delete can act only
			// with a selection present.
			getModifyButton().setEnabled(false);
			getDeleteButton().setEnabled(false);
		}
	}



	/**
	* A class to deal with custom categories
	*/
	final class CustomCategoryRenderer extends DefaultTableCellRenderer {
		
		private static final long serialVersionUID = -8099441519988606699L;

		private ManageCategoriesDialog dialog = null;

		CustomCategoryRenderer() {
			super();

			dialog = ManageCategoriesDialog.this;
		}

		@Override
		public final Component getTableCellRendererComponent(
					JTable table, Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {

			// determine the category record selected
			CategoryTableModel2 model = (CategoryTableModel2)table.getModel();
			// map row id in view to model, as we are allowing sorting
			int modelIndex = table.convertRowIndexToModel(row);
			// The category is looked up through the same view-to-model mapping and is used here
			// only for the debug log.
			Category category = model.getCategoryAt(modelIndex);
			log.debug("Category: {}", category.getName());

			// get the cell component using the base class
			super.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, row, column);

			// set the font of the cell
			Font baseFont = getFont();
			// show all fonts as bold
			Font displayFont = new Font(baseFont.getFamily(), Font.BOLD, baseFont.getSize());
			// The base call above sets the table's font and colours for this cell and returns this
			// component. The bold font built from that font keeps its family and size and replaces
			// the style.
			setFont(displayFont);

			// set foreground color
			if (!isSelected) {
				// Only unselected cells are recoloured, so selected cells keep the selection
				// colours set by the base call; the blue shade depends on whether the flat dark
				// theme is active.
				if (DesktopUtils.isFlatDarkTheme()) {
		        	setForeground(ThemeColors.STEEL_BLUE);
				} else {
		        	setForeground(ThemeColors.DARK_BLUE);
				} 
			}

			return this;
		} 
	}
	
	
	/**
	 * A class to deal with standard categories
	 */
	final class StandardCategoryRenderer extends DefaultTableCellRenderer {
		
		private static final long serialVersionUID = -6101474255387218226L;

		private ManageCategoriesDialog dialog = null;

		StandardCategoryRenderer() {
			super();

			dialog = ManageCategoriesDialog.this;
		}

		@Override
		public final Component getTableCellRendererComponent(
					JTable table, Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {

			// determine the category record selected
			CategoryTableModel model = (CategoryTableModel)table.getModel();
			// map row id in view to model, as we are allowing sorting
			int modelIndex = table.convertRowIndexToModel(row);
			// The category is read directly from the model's categories list at the converted
			// model index.
			Category category = model.categories.get(modelIndex);
			log.debug("Category: {}", category.getName());

			// get the cell component using the base class
			super.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, row, column);

			// set the font of the cell
			Font baseFont = getFont();
			// determine appropriate font style based on whether the category is hidden
			Font displayFont;
			// A hidden standard category is drawn bold italic, and a visible one plain bold.
			if (category.isHidden()) {
				displayFont = new Font(baseFont.getFamily(), Font.BOLD | Font.ITALIC, baseFont.getSize());
			} else {
				displayFont = new Font(baseFont.getFamily(), Font.BOLD, baseFont.getSize());
			}
			setFont(displayFont);

			// set foreground color
			if (!isSelected) {
				// Unselected standard cells use light grey on the dark theme and dark grey
				// otherwise, which keeps them distinct from the blue custom cells.
				if (DesktopUtils.isFlatDarkTheme()) {
					setForeground(Color.LIGHT_GRAY);
				} else {
					setForeground(Color.DARK_GRAY);
				}
			}

			return this;
		} 
	}
}
