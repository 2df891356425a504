/*
 * Backs a Swing table that lists the repository's standard categories, sorted by name, with
 * columns for name, description and a hidden flag; only the hidden flag can be edited. The
 * constructor loads and sorts the list, and the read methods serve rows from it by index.
 * setValueAt refuses to hide a visible category that still has records. Otherwise it rebuilds the
 * category with the new flag, swaps it into the repository, asks the controller to move it, and
 * then reloads, re-sorts and fires a full data change. Every edit goes through the repository,
 * controller and parent dialog that were passed to the constructor.
 */
package ca.solleria.pwMinder.gui;

import java.awt.Cursor;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

import ca.solleria.pwMinder.AppException;
import ca.solleria.pwMinder.i18n.ManageCategoriesDialogStrings;
import ca.solleria.pwMinder.model.Category;
import ca.solleria.pwMinder.model.CategoryComparators;
import ca.solleria.pwMinder.model.Repository;

public class CategoryTableModel
        extends AbstractTableModel
{

//-------------------------------------------------------------
//    Member Variables
//-------------------------------------------------------------
    // Logging
    private static final Logger   log = LogManager.getLogger(CategoryTableModel.class);

    /**
     * Column indices into columnNames; the hidden index must stay on "Hidden", because that is the
     * only column isCellEditable and setValueAt act on.
     */
    public static int categoryColumn = 0;
    public static int descriptionColumn = 1;
    private static int hiddenColumn = 2;

    private String[] columnNames = { "Category", "Description", "Hidden" };

    /**
     * Stays null if loading fails in the constructor, and then getRowCount gives 0 and getValueAt
     * gives null for every cell.
     */
    private List<Category> categories = null;
    private Repository   repository;
    private RepositoryController controller;

    private JDialog parentDialog;

//-------------------------------------------------------------
//    Constructor(s)
//-------------------------------------------------------------
    /**
     * Constructor which take an instance of the <code>Repository</code>
     * @param repository The <code>Repository</code>
     */
    public CategoryTableModel(Repository repository,
                              RepositoryController controller,
                              JDialog parentDialog)
    {
        this.repository = repository;
        this.controller = controller;
        this.parentDialog = parentDialog;

        try
        {
            categories = repository.getStandardCategories();
            // Sorting in place fixes the row order, so every rowIndex here, including the one in
            // getCategory, means a position in the name-sorted list.
            Collections.sort(categories, CategoryComparators.ASCENDING_BY_NAME);
        }
        catch( AppException ae )
        {
            log.warn("Error getting category list.", ae);
        }
    }

    public int getRowCount()
    {
        int count = 0;
        if ( categories != null )
        {
            count = categories.size();
        }
        return count;
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        if ( categories == null )
        {
            return null;
        }

        Category category = categories.get(rowIndex);

        if ( columnIndex == 0 )
        {
            return category.getName();
        }
        if ( columnIndex == descriptionColumn )
        {
            return category.getDescription();
        }
        if ( columnIndex == hiddenColumn )
        {
            // A Boolean value lets getColumnClass report Boolean for this column, and a JTable
            // shows Boolean columns as checkboxes.
            return new Boolean(category.isHidden());
        }
        return null;
    }

    public void setValueAt( Object value, int rowIndex, int columnIndex )
    {
        if ( columnIndex == hiddenColumn )
        {
            // Hide Column
            Category category = categories.get(rowIndex);
            // If this is a visible category and it contains records, do not allow hiding.
            if ( !category.isHidden() )
            {
                // Only hiding is guarded, since un-hiding a hidden category never reaches this
                // check; a visible category with records gets a warning dialog and is left
                // unchanged.
                boolean hasRecords = Category.hasRecords(repository, category);
                if ( hasRecords )
                {
                    String message = ManageCategoriesDialogStrings.localize("NON_EMPTY_CATEGORY_MSG");
                    String title = ManageCategoriesDialogStrings.localize("NON_EMPTY_CATEGORY_MSG_TITLE");
                    JOptionPane.showMessageDialog(this.parentDialog, message, title, JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }


            super.setValueAt(value, rowIndex, columnIndex);

            // The wait cursor is reset in the finally block, whether or not the swap succeeds.
            this.parentDialog.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );

            Boolean selectedValue = (Boolean)value;
            Category cat = categories.get(rowIndex);
            cat.setHidden(selectedValue.booleanValue());

            Element categoryElement = cat.toElement();
            try
            {
                // The replacement is built from the category's element form and given the new
                // flag, so the repository receives a separate object rather than the row's own
                // instance.
                Category updatedCategory = new Category( categoryElement );
                updatedCategory.setHidden( selectedValue.booleanValue() );

                // The delete comes before the add; if the add throws, the inner catch re-adds the
                // original and rethrows to the outer catch, so moveCategory and the reload run
                // only after a successful add.
                this.repository.deleteCategory(cat);
                try
                {
                    this.repository.addCategory(updatedCategory);
                }
                catch( AppException ae )
                {
                    // Put the original category back so it is not lost.
                    this.repository.addCategory(cat);
                    throw ae;
                }

                controller.moveCategory(cat, updatedCategory);

                try
                {
                    // The list is reloaded from the repository rather than patched in place, and
                    // fireTableDataChanged makes the table redraw every row from that reloaded
                    // list.
                    categories = this.repository.getStandardCategories();
                    Collections.sort(categories, CategoryComparators.ASCENDING_BY_NAME);

                    this.fireTableDataChanged();
                }
                catch( AppException ae )
                {
                    log.warn("Error getting category list.", ae);
                }
            }
            catch( AppException ae )
            {
                log.warn("Error copying Category", ae);
            }
            finally
            {
                this.parentDialog.setCursor( Cursor.getDefaultCursor() );
            }
        }
    }

    @Override
    public String getColumnName(int column)
    {
        return columnNames[column];
    }


    @Override
    public Class <?> getColumnClass(int columnIndex)
    {
        Object value = getValueAt(0,columnIndex);
        // The class is taken from the first row's value, so the hidden column reports Boolean and
        // a null value falls back to Object.
        return value == null ? Object.class : value.getClass();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        super.isCellEditable(rowIndex, columnIndex);
        boolean editable = false;
        if ( columnIndex == hiddenColumn )
        {
            editable = true;
        }
        return editable;
    }

    /**
     * The index refers to the current sorted list, which is replaced after each change to the
     * hidden flag.
     */
    public final Category getCategory( int rowIndex )
    {
        return categories.get(rowIndex);
    }
}
