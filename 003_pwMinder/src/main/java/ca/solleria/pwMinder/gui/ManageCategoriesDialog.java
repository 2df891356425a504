/*
 * Lets the user view and manage categories in an application-modal dialog with two tabs over the
 * same Repository. The custom tab holds a read-only, sortable table over CategoryTableModel2 plus
 * add, modify and delete buttons; modify and delete start disabled and are switched on and off by
 * valueChanged as the custom table's selection changes. Add and modify open
 * AddModifyCategoryDialog, delete goes through the RepositoryController, and each of these ends by
 * reloading the custom table's model. The standard tab holds an editable table over
 * CategoryTableModel, which receives the repository, the controller and this dialog. Two inner
 * renderers style the cells of each table.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.i18n.ManageCategoriesDialogStrings;
import ca.solleria.pwMinder.model.Category;
import ca.solleria.pwMinder.model.Repository;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXTable;

/**
 * Dialog to manage categories.
 */
public final class ManageCategoriesDialog extends JDialog implements ListSelectionListener {

  private final static Logger LOG = LogManager.getLogger(ManageCategoriesDialog.class);

  /**
   * Repository holding the categories shown in the tables.
   */
  private Repository categoryManager = null;

  /**
   * Controller used to delete categories.
   */
  private RepositoryController categoryRemover = null;

  /**
   * Create the dialog.
   */
  public ManageCategoriesDialog(final JFrame owner, Repository categoryManager, RepositoryController categoryRemover) {
    // The two references must be stored before any getter runs, since the table models and the
    // button handlers read them.
    super(owner);
    // keep references to the category manager and the controller
    this.categoryManager = categoryManager;
    this.categoryRemover = categoryRemover;
    final ManageCategoriesDialog dialog = this;
    // Any exception while building the GUI is only logged, so the caller still gets a dialog,
    // possibly only partly built.
    try {
      // Application-modal: while shown, the dialog blocks input to the application's other
      // windows.
      dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      dialog.setName("ManageCategoriesDialog");
      dialog.setTitle(ManageCategoriesDialogStrings.localize("DIALOG_TITLE"));
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      dialog.setIconImage(Icons.getFileImage());
      // One column filling the width; row 0 holds the tabs and grows, an unrelated-size gap
      // separates it from row 1, which holds the close button.
      MigLayout dialogContentPaneLayout = new MigLayout("insets dialog, fillx", "[grow,fill]", "[grow,fill]unrelated[]");
      dialogContentPaneLayout.setLayoutConstraints("insets dialog, fillx");
      dialogContentPaneLayout.setColumnConstraints("[grow, fill]");
      dialogContentPaneLayout.setRowConstraints("[grow, fill]unrelated[]");
      dialog.getContentPane().setLayout(dialogContentPaneLayout);
      dialog.getContentPane().add(dialog.getTabbedPane(), "cell 0 0,grow");
      // tag right pushes the close button to the right edge of its row.
      dialog.getContentPane().add(dialog.getCloseButton(), "tag right,cell 0 1,sizegroupx 1,sizegroupy 1");
      dialog.pack();
      dialog.setLocationRelativeTo(dialog.getParent());
      // pack() has already computed the preferred size, so the dialog can grow but not shrink
      // below its packed size.
      dialog.setMinimumSize(dialog.getPreferredSize());
    } catch (Exception ex) {
      LOG.error("Error initializing gui.", ex);
    }
  }

  // *****************************************************************************************
  //                                     UI Components
  // *****************************************************************************************/
  /**
   * Tabbed pane for the table of custom categories, and those
   * that come standard.
   */
  private JTabbedPane tabbedPane;

  /**
   * Panel for custom categories.
   */
  private JPanel customCategoriesPanel;

  /**
   * Scrollpane for custom categories table.
   */
  private JScrollPane customCategoriesScrollPane;

  /**
   * Table of custom categories.
   */
  private JXTable customCategoriesTable;

  /**
   * Button to add a category.
   */
  private JButton addButton;

  /**
   * Button the modify a category.
   */
  private JButton modifyButton;

  /**
   * Button to delete a category.
   */
  private JButton deleteButton;

  /**
   * Panel for standard categories.
   */
  private JPanel standardCategoriesPanel;

  /**
   * Scroll pane for the table of standard categories.
   */
  private JScrollPane standardCategoriesScrollPane;

  /**
   * Standard categories table.
   */
  private JXTable standardCategoriesTable;

  /**
   * Button to close the dialog
   */
  private JButton closeButton;

  /**
   * Get the JTabbedpane to display the table of
   * categories.
   */
  private JTabbedPane getTabbedPane() {
    // Tab order fixes the indexes: custom categories at index 0, standard categories at index 1.
    if (tabbedPane == null) {
      tabbedPane = new JTabbedPane(JTabbedPane.TOP);
      tabbedPane.setName("mainTabbedPane");
      tabbedPane.addTab(ManageCategoriesDialogStrings.localize("CUSTOM_CATEGORIES_TAB"), null, getCustomCategoriesPanel(),
          ManageCategoriesDialogStrings.localize("CUSTOM_CATEGORIES_TAB_TOOLTIP"));
      tabbedPane.addTab(ManageCategoriesDialogStrings.localize("STANDARD_CATEGORIES_TAB"), null, getStandardCategoriesPanel(),
          ManageCategoriesDialogStrings.localize("STANDARD_CATEGORIES_TAB_TOOLTIP"));
    }
    return tabbedPane;
  }

  /**
   * Panel for custom categories.
   */
  private JPanel getCustomCategoriesPanel() {
    if (customCategoriesPanel == null) {
      customCategoriesPanel = new JPanel();
      customCategoriesPanel.setName("customCategoriesPanel");
      customCategoriesPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
      // The scroll pane takes the growing row 0 and the buttons sit in row 1 below it.
      MigLayout customCategoriesPanelLayout = new MigLayout("fillx", "[grow,fill]", "[grow,fill][]");
      customCategoriesPanel.setLayout(customCategoriesPanelLayout);
      customCategoriesPanel.add(getCustomCategoriesScrollPane(), "cell 0 0");
      // The add button is always enabled and built inline, unlike modify and delete, since adding
      // needs no selected row.
      addButton = new JButton();
      addButton.setText(ManageCategoriesDialogStrings.localize("ADD_BUTTON"));
      addButton.setName("addButton");
      addButton.setToolTipText(ManageCategoriesDialogStrings.localize("ADD_BUTTON_TOOLTIP"));
      addButton.addActionListener(new ActionListener() {

        @Override
        public final void actionPerformed(ActionEvent e) {
          final ManageCategoriesDialog dialog = ManageCategoriesDialog.this;
          LOG.debug(e);
          // ADD mode gets a null category because there is no existing category to edit.
          AddModifyCategoryDialog addCategoryDialog = new AddModifyCategoryDialog(dialog,
                                                                                  AddModifyCategoryDialog.Mode.ADD,
                                                                                  dialog.categoryManager,
                                                                                  null, dialog.categoryRemover);
          // Once setVisible returns, the custom table's model is reloaded so an added category can
          // appear in the table.
          addCategoryDialog.setVisible(true);

          // refresh the table data
          dialog.reloadTable();
        }
      });

      // All three buttons share cell 0 1, right-aligned by their tag and given equal sizes by the
      // size groups.
      customCategoriesPanel.add(addButton, "tag right,cell 0 1,sizegroupx 1,sizegroupy 1");
      customCategoriesPanel.add(getModifyButton(), "tag right,cell 0 1,sizegroupx 1,sizegroupy 1");
      customCategoriesPanel.add(getDeleteButton(), "tag right,cell 0 1,sizegroupx 1,sizegroupy 1");
    }
    return customCategoriesPanel;
  }

  /**
   * Scrollpane for the table of custom categories.
   */
  private JScrollPane getCustomCategoriesScrollPane() {
    if (customCategoriesScrollPane == null) {
      customCategoriesScrollPane = new JScrollPane();
      customCategoriesScrollPane.setName("customCategoriesScrollPane");
      customCategoriesScrollPane.setViewportView(getCustomCategoriesTable());
    }
    return customCategoriesScrollPane;
  }

  /**
   * Table of custom categories.
   */
  private JXTable getCustomCategoriesTable() {
    if (customCategoriesTable == null) {
      // The custom table's model reads from the repository passed in; reloadTable later calls
      // reload() on this same model.
      CategoryTableModel2 model = new CategoryTableModel2(categoryManager);
      customCategoriesTable = new JXTable(model);
      customCategoriesTable.setName("customCategoriesTable");
      // Each of the two columns gets its own renderer instance, so both are drawn bold and in dark
      // blue.
      customCategoriesTable.getColumnModel().getColumn(CategoryTableModel2.CATEGORY_COLUMN).setCellRenderer(new CustomCategoryRenderer());
      customCategoriesTable.getColumnModel().getColumn(CategoryTableModel2.DESCRIPTION_COLUMN).setCellRenderer(new CustomCategoryRenderer());
      // Cells are not edited in place; changes go through the modify dialog instead.
      customCategoriesTable.setEditable(false);
      customCategoriesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      customCategoriesTable.setSortable(true);
      customCategoriesTable.setShowHorizontalLines(true);
      customCategoriesTable.setColumnControlVisible(true);
      // Visible height is capped at 20 rows: 5 categories give a 5-row viewport, 30 give 20 rows
      // with scrolling; it is computed once, so reloads do not resize the table.
      int maxRows = 20;
      int rows = customCategoriesTable.getModel().getRowCount();
      customCategoriesTable.setVisibleRowCount(rows < maxRows ? rows : maxRows);
      // Columns are sized to their content; next, the dialog registers itself as listener on this
      // table's selection model, which drives valueChanged.
      customCategoriesTable.packAll();
      //Listen for when the selection changes
      customCategoriesTable.getSelectionModel().addListSelectionListener(this);
    }
    return customCategoriesTable;
  }

  /**
   * Get button to modify a category.
   */
  private JButton getModifyButton() {
    if (modifyButton == null) {
      modifyButton = new JButton();
      modifyButton.setText(ManageCategoriesDialogStrings.localize("MODIFY_BUTTON"));
      modifyButton.setName("modifyButton");
      modifyButton.setToolTipText(ManageCategoriesDialogStrings.localize("MODIFY_BUTTON_TOOLTIP"));
      // Disabled until valueChanged sees a selected row.
      modifyButton.setEnabled(false);
      modifyButton.addActionListener(new ActionListener() {

        @Override
        public final void actionPerformed(ActionEvent e) {
          final ManageCategoriesDialog dialog = ManageCategoriesDialog.this;
          LOG.debug(e);
          LOG.debug("Selected row: {}", Integer.toString(dialog.getCustomCategoriesTable().getSelectedRow()));
          CategoryTableModel2 model = (CategoryTableModel2) dialog.getCustomCategoriesTable().getModel();
          // The table is sortable, so the selected index is a view index and -1 means nothing is
          // selected.
          int viewRow = dialog.getCustomCategoriesTable().getSelectedRow();
          // A non-negative view row is converted to a model row because sorting reorders only the
          // view, e.g. view row 0 may be model row 4; -1 is passed through unchanged.
          Category c = model.getCategory(viewRow < 0 ? viewRow : dialog.getCustomCategoriesTable().convertRowIndexToModel(viewRow));
          // When getCategory gives no category, the user is warned instead of being shown the
          // modify dialog.
          if (c != null) {
            AddModifyCategoryDialog modifyCategoryDialog = new AddModifyCategoryDialog(dialog, AddModifyCategoryDialog.Mode.MODIFY,
                                                                                       dialog.categoryManager, c,
                                                                                       dialog.categoryRemover);
            modifyCategoryDialog.setVisible(true);

            // refresh the table data
            dialog.reloadTable();
          } else {
            //no item selected
            JOptionPane.showMessageDialog(dialog,ManageCategoriesDialogStrings.localize("SELECT_CATEGORY_MODIFY_WARNING_MSG"),ManageCategoriesDialogStrings.localize("WARNING_MSG_TITLE"),JOptionPane.WARNING_MESSAGE);
          }
        }
      });
    }
    return modifyButton;
  }

  /**
   * Get button to delete a category.
   */
  private JButton getDeleteButton() {
    if (deleteButton == null) {
      deleteButton = new JButton();
      deleteButton.setText(ManageCategoriesDialogStrings.localize("DELETE_BUTTON"));
      deleteButton.setName("deleteButton");
      deleteButton.setToolTipText(ManageCategoriesDialogStrings.localize("DELETE_BUTTON_TOOLTIP"));
      // Starts disabled for the same reason as the modify button; valueChanged enables it.
      deleteButton.setEnabled(false);
      deleteButton.addActionListener(new ActionListener() {

        @Override
        public final void actionPerformed(ActionEvent e) {
          final ManageCategoriesDialog dialog = ManageCategoriesDialog.this;
          LOG.debug(e);
          LOG.debug("Selected row: {}", Integer.toString(dialog.getCustomCategoriesTable().getSelectedRow()));
          CategoryTableModel2 model = (CategoryTableModel2) dialog.getCustomCategoriesTable().getModel();
          int viewRow = dialog.getCustomCategoriesTable().getSelectedRow();
          // The same view-to-model conversion as the modify handler, so the row deleted is the one
          // the user sees selected.
          Category c = model.getCategory(viewRow < 0 ? viewRow : dialog.getCustomCategoriesTable().convertRowIndexToModel(viewRow));
          if (c != null) {
            // The wait cursor covers both the delete call and the table reload, which run on the
            // event thread.
            dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            dialog.categoryRemover.deleteCategory(c, dialog);
            // refresh the table data
            dialog.reloadTable();
            dialog.setCursor(Cursor.getDefaultCursor());
          } else {
            //no item selected
            JOptionPane.showMessageDialog(dialog,ManageCategoriesDialogStrings.localize("SELECT_CATEGORY_DELETE_WARNING_MSG"),ManageCategoriesDialogStrings.localize("WARNING_MSG_TITLE"),JOptionPane.WARNING_MESSAGE);
          }
        }
      });
    }
    return deleteButton;
  }

  /**
   * Panel for standard categories.
   */
  private JPanel getStandardCategoriesPanel() {
    if (standardCategoriesPanel == null) {
      standardCategoriesPanel = new JPanel();
      standardCategoriesPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
      standardCategoriesPanel.setName("standardCategoriesPanel");
      standardCategoriesPanel.setLayout(new MigLayout("", "[grow]", "[grow]"));
      standardCategoriesPanel.add(getStandardCategoriesScrollPane(), "cell 0 0,grow");
    }
    return standardCategoriesPanel;
  }

  /**
   * Scroll pane for the table of standard categories.
   */
  private JScrollPane getStandardCategoriesScrollPane() {
    if (standardCategoriesScrollPane == null) {
      standardCategoriesScrollPane = new JScrollPane();
      standardCategoriesScrollPane.setName("standardCategoriesScrollPane");
      standardCategoriesScrollPane.setViewportView(getStandardCategoriesTable());
    }
    return standardCategoriesScrollPane;
  }

  /**
   * Standard categories table.
   */
  private JXTable getStandardCategoriesTable() {
    if (standardCategoriesTable == null) {
      // Unlike the custom model, this one is also given the controller and this dialog.
      CategoryTableModel model = new CategoryTableModel(categoryManager, categoryRemover, this);
      standardCategoriesTable = new JXTable(model);
      standardCategoriesTable.getColumnModel().getColumn(CategoryTableModel.categoryColumn).setCellRenderer(new StandardCategoryRenderer());
      standardCategoriesTable.getColumnModel().getColumn(CategoryTableModel.descriptionColumn).setCellRenderer(new StandardCategoryRenderer());
      standardCategoriesTable.setName("standardCategoriesTable");
      // Editable, unlike the custom table; what an edit does depends on CategoryTableModel.
      standardCategoriesTable.setEditable(true);
      standardCategoriesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      standardCategoriesTable.setSortable(true);
      standardCategoriesTable.setShowHorizontalLines(true);
      standardCategoriesTable.setColumnControlVisible(true);
      int maxRows = 20;
      int rows = standardCategoriesTable.getModel().getRowCount();
      // The same 20-row cap as the custom table, computed once at creation.
      standardCategoriesTable.setVisibleRowCount(rows < maxRows ? rows : maxRows);
      standardCategoriesTable.packAll();
    }
    return standardCategoriesTable;
  }

  /**
   * Button to close the dialog.
   */
  private JButton getCloseButton() {
    if (closeButton == null) {
      closeButton = new JButton();
      closeButton.setText(ManageCategoriesDialogStrings.localize("CLOSE_BUTTON"));
      closeButton.setName("closeButton");
      closeButton.addActionListener(new ActionListener() {

        @Override
        public final void actionPerformed(ActionEvent e) {
          ManageCategoriesDialog dialog = ManageCategoriesDialog.this;
          // Hiding and then disposing frees the dialog's native resources.
          dialog.setVisible(false);
          dialog.dispose();
        }
      });
    }
    return closeButton;
  }

  /**
   * Only the custom table's model is reloaded; the standard table keeps the data it was built
   * with.
   */
  private void reloadTable() {
    // refresh the table data from the model
    CategoryTableModel2 model = (CategoryTableModel2) getCustomCategoriesTable().getModel();
    model.reload();
  }

  /**
   * Handle selection events.
   */
  @Override
  public final void valueChanged(ListSelectionEvent event) {
    LOG.debug(event);

    // Only the custom table's selection model is registered with this listener, so the source is
    // always that model.
    ListSelectionModel lsm = (ListSelectionModel)event.getSource();
    LOG.debug(lsm.toString());
    LOG.debug("lsm minSelectionIndex: {}, maxSelectionIndex: {}", Integer.toString(lsm.getMinSelectionIndex()), Integer.toString(lsm.getMaxSelectionIndex()));
    // With single selection the max index equals the min index; it is -1 when the selection is
    // empty, which happens e.g. after the selected row goes away.
    int selectedRow = lsm.getMaxSelectionIndex();
    if (selectedRow >= 0) {
      // The field is read directly because the listener is registered only after the field has
      // been assigned.
      int modelIndex = customCategoriesTable.convertRowIndexToModel(selectedRow);
      LOG.debug("selectedRow: {}, modelIndex: {}", Integer.toString(selectedRow), Integer.toString(modelIndex));
      CategoryTableModel2 model = (CategoryTableModel2) customCategoriesTable.getModel();
      // The category name is read only for the debug log; enabling the buttons does not depend on
      // it.
      String category = (String) model.getValueAt(modelIndex, CategoryTableModel2.CATEGORY_COLUMN);
      LOG.debug("Select Category: {}", category);
      getModifyButton().setEnabled(true);
      getDeleteButton().setEnabled(true);
    } else {
      getModifyButton().setEnabled(false);
      getDeleteButton().setEnabled(false);
    }
  }

  /**
   * Table cell renderer for custom categories.
   */
  private final class CustomCategoryRenderer extends DefaultTableCellRenderer {

    /**
     * Returns the renderer configured for the given cell.
     *
     * @param table      the <code>JTable</code>
     * @param value      the value to assign to the cell at
     *                   <code>row</code>, <code>column</code>
     * @param isSelected true if cell is selected
     * @param hasFocus   true if cell has focus
     * @param row        the row of the cell to render
     * @param column     the column of the cell to render
     * @return this renderer
     */
    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // row is a view index, so it is converted before asking the model for the category; here the
      // category is used only for logging.
      Category c = ((CategoryTableModel2)table.getModel()).getCategory(table.convertRowIndexToModel(row));
      LOG.debug("Category: {}", c.getName());

      // The super call sets the font and colours from the table on every call, so the bold font
      // derived from it does not build up across cells even though one renderer instance is
      // reused.
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      // set the font to be bold
      Font f = this.getFont();
      Font newFont = new Font(f.getFamily(), Font.BOLD, f.getSize());
      this.setFont(newFont);

      //Set the color
      if (!isSelected) {
        // Selected cells keep the selection colours set by the super call; only unselected cells
        // are recoloured.
        setForeground(ThemeColors.DARK_BLUE);
      }

      return this;
    }
  }

  /**
   * Table cell renderer for standard categories.
   */
  private final class StandardCategoryRenderer extends DefaultTableCellRenderer {

    /**
     * Returns the renderer configured for the given cell.
     *
     * @param table      the <code>JTable</code>
     * @param value      the value to assign to the cell at
     *                   <code>row</code>, <code>column</code>
     * @param isSelected true if cell is selected
     * @param hasFocus   true if cell has focus
     * @param row        the row of the cell to render
     * @param column     the column of the cell to render
     * @return this renderer
     */
    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // The category is needed here because its hidden flag decides the font.
      Category c = ((CategoryTableModel)table.getModel()).getCategory(table.convertRowIndexToModel(row));
      LOG.debug("Category: {}", c.getName());

      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      // hidden categories are shown in italics, the others in bold
      Font f = this.getFont();
      Font newFont;
      // Hidden categories are drawn in italics and all others in bold, both derived from the font
      // the super call has just set.
      if (c.isHidden()) {
        newFont = new Font(f.getFamily(), Font.ITALIC, f.getSize());
      } else {
        newFont = new Font(f.getFamily(), Font.BOLD, f.getSize());
      }
      this.setFont(newFont);

      //Set the color
      if (!isSelected) {
        // As in the custom renderer, only unselected cells are recoloured, here to dark gray, so
        // selected rows stay readable.
        setForeground(Color.DARK_GRAY);
      }

      return this;
    }
  }

}
