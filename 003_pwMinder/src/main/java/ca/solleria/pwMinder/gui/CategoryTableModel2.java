package ca.solleria.pwMinder.gui;

import ca.solleria.pwMinder.AppException;
import ca.solleria.pwMinder.model.Category;
import ca.solleria.pwMinder.model.CategoryComparators;
import ca.solleria.pwMinder.model.Repository;

import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A table model which supports displaying a list of categories including
 * a category name and corresponding description.
 * 
 *
 */
public class CategoryTableModel2 extends AbstractTableModel {
	
	private static final Logger log = LogManager.getLogger(CategoryTableModel2.class);
	
	/**
	 * The zero-based column number of the category name column.
	 */
	static public int CATEGORY_COLUMN = 0;
	
	/**
	 * The zero-based column number of the description column.
	 */
	static public int DESCRIPTION_COLUMN = 1;
	
	/** 
	 * The column names. 
	 */
	private String[] columnNames = {
		"Category", "Description"
	};
	
	/**
	 * The list of categories to be presented.
	 */
	private List<Category> categories = null;
	
	/** 
	 * The repository to access. 
	 */
	private Repository categoryStore = null;
	
	/**
	 * Constructs a new CategoryTableModel2.
	 * 
	 * @param categoryStore the Repository to be accessed.
	 */
	public CategoryTableModel2(final Repository categoryStore) {
		this.categoryStore = categoryStore;
		try {
			// If loading fails, categories stays null and the table shows zero rows. The returned
			// list is sorted in place by name.
			this.categories = categoryStore.getCustomCategories();
			Collections.sort(categories, CategoryComparators.ASCENDING_BY_NAME);
		} catch (AppException e) {
			log.warn("Error getting category list.", e);
		}
	}
	
	/**
	 * Returns the number of rows. This is equal to the number of categories
	 * in the managed category store unless an error occurred while loading
	 * them, in which case it will be zero.
	 * 
	 * @return the number of rows.
	 */
	public int getRowCount() {
		int rows = 0;
		if (this.categories != null) {
			rows = this.categories.size();
		}
		return rows;
	}
	
	/**
	 * Returns the number of columns set in the columnNames array.
	 * 
	 * @return the number of columns.
	 */
	public int getColumnCount() {
		return this.columnNames.length;
	}
	
	/**
	 * Returns the value at the specified row and column.
	 * 
	 * @param row the row number.
	 * @param column the column number.
	 * @return the Object at the specified position.
	 */
	public Object getValueAt(final int row, final int column) {
		Object value = null;
		// While no categories are loaded, every cell reads as null, whatever the row.
		if (this.categories != null && !this.categories.isEmpty()) {
			Category cat = categories.get(row);
			if (column == 0) {
				value = cat.getName();
			} else if (column == DESCRIPTION_COLUMN) {
				value = cat.getDescription();
			} else {
				value = null;
			}
		} else {
			value = null;
		}
		return value;
	}
	
	/**
	 * Returns the column name for the specified column.
	 * 
	 * @param column the zero-based column number.
	 * @return the column name.
	 */
	public String getColumnName(final int column) {
		return this.columnNames[column];
	}
	
	/**
	 * Returns the class of the column.
	 * 
	 * @param c the zero-based index of the column.
	 * @return the class of the column.
	 */
	public Class<?> getColumnClass(final int c) {
		// The column type is taken from row 0. When there are no rows, getValueAt returns null and
		// the column reports String.
		Object value;
		return (value = getValueAt(0, c)) != null ? getValueAt(0, c).getClass()
				: String.class;
	}
	
	/**
	 * The index follows the name-sorted order set in the constructor and in reload.
	 */
	public final Category getCategory(final int rowIndex) {
		return categories.get(rowIndex);
	}
	
	public final void reload() {
		try {
			// If reloading fails, the previous list is kept and no change event is fired.
			this.categories = this.categoryStore.getCustomCategories();
			Collections.sort(this.categories, CategoryComparators.ASCENDING_BY_NAME);
			this.fireTableDataChanged();
		} catch (AppException e) {
			log.warn("Error getting category list.", e);
		}
	}
}
