/*
 * Presents the repository's standard categories, sorted with CategoryComparator, as a three-column
 * Swing table of name, description and hidden flag, where only the hidden flag can be edited.
 * Changing that flag replaces the category in the repository by deleting the old one and adding a
 * copy rebuilt from its XML. It then asks MainWindowController to swap the matching tree node, and
 * reloads and re-sorts the list. When a step fails it undoes what it can, logs the error and shows
 * it in the owning dialog.
 */
package ca.solleria.pwMinder.ui;

import java.awt.Cursor;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.repository.Category;
import ca.solleria.pwMinder.repository.CategoryComparator;
import ca.solleria.pwMinder.repository.Repository;
import ca.solleria.pwMinder.resources.ManageCategoriesDialogStrings;

public class CategoryTableModel extends AbstractTableModel {
	private static final long serialVersionUID = -5518219612259799588L;

	private static Logger log = LogManager.getLogger(CategoryTableModel.class);

	public static int CATEGORY_COLUMN = 0;
	public static int DESCRIPTION_COLUMN = 1;
	private static int HIDDEN_COLUMN = 2;
	private String[] columnNames = { "Category", "Description", "Hidden" };
	/**
	 * Stays null when the constructor's load fails; getRowCount then reports zero rows and
	 * getValueAt returns null.
	 */
	List<Category> categories = null;
	private Repository repository;
	private MainWindowController manager;
	private JDialog owner;

	public CategoryTableModel(Repository repository, MainWindowController manager, ManageCategoriesDialog owner) {
		this.repository = repository;
		this.manager = manager;
		this.owner = owner;
		try {
			this.categories = repository.getStandardCategories();
			Collections.sort(this.categories, CategoryComparator.INSTANCE);
		} catch (PwMinderException pwme) {
			log.warn("Error getting category list.", pwme);
		}
	}

	@Override
	public int getRowCount() {
		int rowCount = 0;

		if (this.categories != null) {
			rowCount = this.categories.size();
		}

		return rowCount;
	}

	@Override
	public int getColumnCount() {
		return this.columnNames.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (this.categories != null) {
			Category category = this.categories.get(rowIndex);

			if (columnIndex == 0) {
				return category.getName();
			} else if (columnIndex == DESCRIPTION_COLUMN) {
				return category.getDescription();
			} else if (columnIndex == HIDDEN_COLUMN) {
				return category.isHidden();
			}
		}

		return null;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex == HIDDEN_COLUMN) {
			Category oldCategory = this.categories.get(rowIndex);
			// Only hiding is guarded: a visible category that still has records is refused with a
			// warning and the cell keeps its value, while unhiding always proceeds.
			if (oldCategory.isHidden() == false && Category.hasAssociatedRecords(this.repository, oldCategory)) {
				JOptionPane.showMessageDialog(this.owner, ManageCategoriesDialogStrings.getString("NON_EMPTY_CATEGORY_MSG"), ManageCategoriesDialogStrings.getString("NON_EMPTY_CATEGORY_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
			} else {
				super.setValueAt(aValue, rowIndex, columnIndex);
				this.owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				Boolean value = (Boolean) aValue;
				boolean wasHidden = oldCategory.isHidden();
				boolean deleted = false;
				boolean added = false;
				// oldCategory is this same list entry, so the flag changes before toXml runs; the
				// catch puts wasHidden back if the add did not happen.
				this.categories.get(rowIndex).setHidden(value);
				Element categoryElement = oldCategory.toXml();
				try {
					Category newCategory = new Category(categoryElement);
					newCategory.setHidden(value);
					// deleted and added mark progress for the catch. A failure in deleteCategory
					// only resets the flag, a failure in addCategory also re-adds the old
					// category, and a failure after the add rolls nothing back.
					this.repository.deleteCategory(oldCategory);
					deleted = true;
					this.repository.addCategory(newCategory);
					added = true;
					this.manager.updateCategoryNode(oldCategory, newCategory);
					// Reloading rebuilds the list from the repository so row order follows the new
					// sort.
					this.reload();
				} catch (PwMinderException pwme) {
					log.warn("Error copying Category", pwme);
					if (!added) {
						oldCategory.setHidden(wasHidden);
						if (deleted) {
							try {
								this.repository.addCategory(oldCategory);
							} catch (PwMinderException restoreException) {
								log.warn("Error restoring Category", restoreException);
							}
						}
					}
					JOptionPane.showMessageDialog(this.owner, pwme.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					this.reload();
					this.fireTableDataChanged();
				} finally {
					// Runs on success and failure so the wait cursor set above is always cleared.
					this.owner.setCursor(Cursor.getDefaultCursor());
				}
			}
		}
	}

	@Override
	public String getColumnName(int column) {
		return this.columnNames[column];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// The Hidden column reports Boolean and renders as a check box.
		if (columnIndex == HIDDEN_COLUMN) {
			return Boolean.class;
		}
		return Object.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		super.isCellEditable(rowIndex, columnIndex);
		if (columnIndex == HIDDEN_COLUMN) {
			return true;
		}
		return false;
	}

	public final Category getCategoryAt(int rowIndex) {
		return this.categories.get(rowIndex);
	}

	/**
	 * On failure the previous list is kept and no change event is fired.
	 */
	private void reload() {
		try {
			this.categories = this.repository.getStandardCategories();
			Collections.sort(this.categories, CategoryComparator.INSTANCE);
			this.fireTableDataChanged();
		} catch (PwMinderException pwme) {
			log.warn("Error getting category list.", pwme);
		}
	}
}
