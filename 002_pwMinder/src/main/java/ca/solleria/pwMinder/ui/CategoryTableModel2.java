/*
 * Supplies a two-column Swing table of the repository's custom categories, showing each name and
 * description, sorted by CategoryComparator. The constructor and reload both fetch and sort the
 * list, and reload also fires a full data change so attached tables refresh. If a fetch fails, the
 * error is logged and the previous list stays. At construction that list is null, which
 * getRowCount reports as zero rows.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.repository.Category;
import ca.solleria.pwMinder.repository.CategoryComparator;
import ca.solleria.pwMinder.repository.Repository;

import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Table model for password record categories
 *
 */
public class CategoryTableModel2 extends AbstractTableModel
{
	private static long serialVersion = 1235281464088537069L;

	/**
	 * Internal logger
	 */
	private static Logger log = LogManager.getLogger(CategoryTableModel2.class);
	public static int CATEGORY_COLUMN = 0;
	public static int DESCRIPTION_COLUMN = 1;

	private String[] columnNames = {"Category", "Description"};

	private List<Category> categories = null;
	private Repository repository;

	public CategoryTableModel2(final Repository repository)
	{
		this.repository = repository;

		try
		{
			this.categories = repository.getCustomCategories();
			// Sorting happens in place on the list the repository returned, so that list must be
			// modifiable.
			Collections.sort(categories, CategoryComparator.INSTANCE);
		}
		catch (PwMinderException pwme)
		{
			log.warn("Error getting category list.", pwme);
		}
	}

	@Override
	public int getRowCount()
	{
		int rowCount = 0;
		if (categories != null)
		{
			rowCount = categories.size();
		}
		return rowCount;
	}

	@Override
	public int getColumnCount()
	{

		return columnNames.length;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{

		// A null or empty list yields null for every cell instead of an index error.
		if (categories == null || categories.isEmpty())
		{
			return null;
		}

		Category category = categories.get(rowIndex);

		// Column 0 gives the name and column 1 the description; any other index yields null.
		if (columnIndex == 0)
		{
			return category.getName();
		}
		else if (columnIndex == DESCRIPTION_COLUMN)
		{
			return category.getDescription();
		}
		return null;
	}

	@Override
	public String getColumnName(final int column)
	{
		return columnNames[column];
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex)
	{
		Class<?> aClass;
		Object valueAt;
		// The column class is taken from row 0's value. With no rows or a null value it falls back
		// to String, so an empty repository gives two String columns.
		if ((valueAt = getValueAt(0, columnIndex)) != null)
		{
			aClass = getValueAt(0, columnIndex).getClass();
		}
		else
		{
			aClass = String.class;
		}
		return aClass;
	}

	public final Category getCategoryAt(final int rowIndex)
	{
		// Unlike getValueAt, this has no null or range check; callers must pass a row that exists,
		// such as a selected table row.
		return categories.get(rowIndex);
	}

	public final void reload()
	{
		try
		{
			this.categories = repository.getCustomCategories();
			Collections.sort(categories, CategoryComparator.INSTANCE);
			fireTableDataChanged();
		}
		catch (PwMinderException pwme)
		{
			log.warn("Error getting category list.", pwme);
		}
	}
}
