/*
 * Shows a dialog whose only content is a table in a scroll pane that fills it. The constructor
 * asks getScrollPane for the pane, which in turn asks getTable, and each getter builds its
 * component once and then returns the cached one. The table's model serves a fixed three-row,
 * three-column grid of sample values whose third column holds Booleans.
 */
package ca.solleria.pwMinder.ui2;

import java.awt.Container;
import java.awt.EventQueue;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Test dialog showing a table inside a scroll pane.
 */
public final class TableTestDialog extends JDialog {
    /**
     * Both stay null until their getter first runs, and the same component is then reused on every
     * later call.
     */
    private JTable table;
    private JScrollPane scrollPane;

    /**
     * Launch the dialog.
     */
    private static void launch() {
        // Builds and shows the dialog on the event dispatch thread; a failure is printed rather
        // than thrown, and closing the dialog disposes it.
        EventQueue.invokeLater(new Runnable() {
            public final void run() {
                try {
                    TableTestDialog dialog = new TableTestDialog();
                    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                    dialog.setVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Create the dialog.
     */
    public TableTestDialog() {
        setName("TableTest");
        setBounds(100, 100, 450, 300);
        // One column and one row, both set to grow, so the single cell takes all the space the
        // dialog gives it.
        getContentPane().setLayout(new MigLayout("", "[grow]", "[grow]"));
        Container contentPane = getContentPane();
        // The grow constraint stretches the scroll pane across that whole cell.
        contentPane.add(getScrollPane(), "cell 0 0,grow");
    }

    private JTable getTable() {
        if (table == null) {
            table = new JTable(new SampleTableModel());
            table.setName("table");
        }
        return table;
    }
    private JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
            scrollPane.setName("scrollPane");
            // Calling getTable here is what places the table in the pane's viewport, so the header
            // and scrolling come from the pane.
            scrollPane.setViewportView(getTable());
        }
        return scrollPane;
    }

    final class SampleTableModel extends DefaultTableModel {
        /**
         * Indexed directly by getColumnName, so an index outside 0 to 2 throws
         * ArrayIndexOutOfBoundsException.
         */
        private String[] columnNames = {"Category","Description","Hidden"};


        @Override
        final public int getColumnCount() {
            return 3;
        }

        @Override
        final public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        @Override
        final public Class<?> getColumnClass(int columnIndex) {
            // Takes the class of row 0's value in that column: for column 2 that value is false,
            // so the column reports Boolean, which JTable draws as a check box.
            return this.getValueAt(0,columnIndex).getClass();
        }

        @Override
        final public int getRowCount() {
            // Matches the three cases of the switch in getValueAt; any row past them gets null.
            return 3;
        }

        @Override
        final public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        @Override
        final public void setValueAt(Object value, int rowIndex, int columnIndex) {
            super.setValueAt(value, rowIndex, columnIndex);
        }

        @Override
        final public Object getValueAt(int rowIndex, int columnIndex) {
            // A value stored by setValueAt is returned in place of the sample value.
            if (rowIndex >= 0 && rowIndex < getRowCount() && columnIndex >= 0 && columnIndex < getColumnCount()) {
                Object stored = super.getValueAt(rowIndex, columnIndex);
                if (stored != null)
                    return stored;
            }
            switch (rowIndex) {
                case 0:
                    if (columnIndex == 0)
                        return "Name1";
                    else if (columnIndex == 1)
                        return "Description1";
                    else
                        return false;
                case 1:
                    if (columnIndex == 0)
                        return "Name2";
                    else if (columnIndex == 1)
                        return "Description2";
                    else
                        return true;
                case 2:
                    if (columnIndex == 0)
                        return "Name3";
                    else if (columnIndex == 1)
                        return "Description3";
                    else
                        return false;
                default:
                    return null;
            }
        }
    }
}
