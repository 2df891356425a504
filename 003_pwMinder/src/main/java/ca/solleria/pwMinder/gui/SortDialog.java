/*
 * Modal dialog that lets the user choose a record sort field, either name or login, and a
 * direction, and then applies that choice through the RepositoryController. The constructor stores
 * the current field and direction, and initComponents lays out components built by lazy getters,
 * each of which creates its component once and seeds it from those stored values. Pressing OK
 * reads the combo box and checkbox back, hands the values to the controller, maps the field and
 * direction pair onto one of four record comparators, and refreshes the repository tree. Cancel
 * only closes the dialog, so the controller's sort settings stay as they were.
 */
package ca.solleria.pwMinder.gui;

import java.awt.Dialog;
import java.awt.Frame;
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

import ca.solleria.pwMinder.AppException;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.i18n.SortDialogMessages;
import ca.solleria.pwMinder.model.RecordComparators;

public final class SortDialog
    extends JDialog
{
    //-------------------------------------------------------------
    //    Member Variables
    //-------------------------------------------------------------
    private static final  Logger   log = LogManager.getLogger(SortDialog.class);

    /**
     * These localized labels are both the combo box items and the strings the OK handler compares
     * against, so the sortBy passed to the constructor must equal one of them to be preselected.
     */
    static final String nameField  = SortDialogMessages.localize("NAME_FIELD_NAME");
    private static final String loginField = SortDialogMessages.localize("LOGIN_FIELD_NAME");

    /**
     * The combo box lists the items in this order, with name first.
     */
    private static String[] sortOptions =
            { nameField, loginField };

    private JLabel sortByLabel = null;
    private JComboBox<String>   sortByComboBox = null;
    private JCheckBox ascendingCheckBox = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private JPanel sortPanel = null;

    private RepositoryController controller = null;
    /**
     * Hold the current choice: the constructor overwrites these defaults, and OK stores the
     * selected values back into them.
     */
    private String sortBy = nameField;
    private boolean ascending = true;

    //-------------------------------------------------------------
    //    Constructors
    //-------------------------------------------------------------
    /**
     * Create new Sort dialog.
     */
    public SortDialog( final Frame parent, final RepositoryController controller,
                       final String sortBy, final boolean ascending )
    {
        super(parent);
        this.controller = controller;
        this.sortBy = sortBy;
        this.ascending = ascending;
        // Runs after the fields are set, because the getters seed the combo box and checkbox from
        // sortBy and ascending.
        initComponents();
    }

    /**
     * Perform initializations such as instantiating components
     * and setting their parameters.
     */
    private void initComponents()
    {
        // Dialog initializations
        this.setName("SortDialog");
        this.setTitle( SortDialogMessages.localize("DIALOG_TITLE") );
        // Application modal, so other windows of the application take no input while the dialog is
        // open.
        this.setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        MigLayout layout = new MigLayout(  );
        layout.setLayoutConstraints("insets dialog, fillx");
        layout.setColumnConstraints("[n:n:n, grow, fill]");
        layout.setRowConstraints("[grow, fill]unrelated[]");
        this.getContentPane().setLayout(layout);

        this.getContentPane().add(getSortPanel(), "cell 0 0" );
        // The "tag ok" and "tag cancel" constraints let MigLayout order the two buttons by the
        // platform's button order, even though both share cell 0 1.
        this.getContentPane().add(getOkButton(), "cell 0 1, tag ok" );
        this.getContentPane().add(getCancelButton(), "cell 0 1, tag cancel" );

        this.pack();

        this.setLocationRelativeTo(this.getParent());
        // The packed preferred size becomes the minimum size, so the dialog cannot be shrunk
        // smaller than its content.
        this.setMinimumSize(this.getPreferredSize());

        // Makes Enter trigger the OK button.
        this.getRootPane().setDefaultButton(this.getOkButton());
    }


    private JPanel getSortPanel()
    {
        // Built once on the first call; any error during construction is logged rather than
        // thrown, and the field is returned as it stands.
        if ( this.sortPanel == null )
        {
            try
            {
                this.sortPanel = new JPanel();
                this.sortPanel.setName("sortPanel");
                sortPanel.setBorder( AppUtils.createTitledBorder(
                        SortDialogMessages.localize("PANEL_TITLE")) );

                MigLayout layout = new MigLayout();
                layout.setLayoutConstraints("fillx");
                layout.setColumnConstraints("[align right, grow 0][grow, fill]");
                layout.setRowConstraints("[]unrelated[]");
                sortPanel.setLayout(layout);

                sortPanel.add( getSortByLabel(), "cell 0 0" );
                // "width pref+30px" makes the combo box 30 pixels wider than its preferred width.
                sortPanel.add( getSortComboBox(), "cell 1 0, width pref+30px" );
                sortPanel.add( getAscendingCheckBox(), "cell 0 1, spanx, left" );

            }
            catch( Throwable exception )
            {
                log.error("Error generating GUI", exception);
            }
        }
        return sortPanel;
    }

    private JLabel getSortByLabel()
    {
        if ( sortByLabel == null )
        {
            sortByLabel = new JLabel();
            sortByLabel.setText( SortDialogMessages.localize("SORT_BY_LABEL") );
            sortByLabel.setName("sortByLabel");
        }
        return sortByLabel;
    }

    private JComboBox<String> getSortComboBox()
    {
        if ( sortByComboBox == null )
        {
            try
            {
                sortByComboBox = new JComboBox<String>(sortOptions);
                sortByComboBox.setName("sortByComboBox");
                // Preselects the constructor's sortBy.
                sortByComboBox.setSelectedItem(sortBy);
            }
            catch( Throwable exception )
            {
                log.error("Error generating GUI", exception);
            }
        }
        return sortByComboBox;
    }

    private JCheckBox getAscendingCheckBox()
    {
        if ( ascendingCheckBox == null )
        {
            try
            {
                ascendingCheckBox = new JCheckBox();
                ascendingCheckBox.setName("ascendingCheckBox");
                ascendingCheckBox.setText(SortDialogMessages.localize("ASCENDING_COMBOBOX"));
                ascendingCheckBox.setSelected(ascending);
            }
            catch( Throwable exception )
            {
                log.error("Error generating GUI", exception);
            }
        }
        return ascendingCheckBox;
    }

    private JButton getOkButton()
    {
        if ( okButton == null )
        {
            try
            {
                okButton = new JButton();
                okButton.setName("okButton");
                okButton.setText(SortDialogMessages.localize("OK_BUTTON"));
                okButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        log.debug(e);
                        // This is the fallback comparator, kept when sortBy matches neither label
                        // in the branches below.
                        Comparator recordComparator = RecordComparators.byNameAscending;

                        try
                        {
                            // The fields are updated first, so they match what is applied to the
                            // controller.
                            sortBy = (String)getSortComboBox().getSelectedItem();
                            ascending = getAscendingCheckBox().isSelected();

                            controller.setSortKey((String)getSortComboBox().getSelectedItem());
                            controller.setExpandTree( getAscendingCheckBox().isSelected() );

                            // The match is case-insensitive against the localized labels; for
                            // example, login with the box unchecked takes the fourth branch and
                            // selects byLoginDescending.
                            if ( sortBy.equalsIgnoreCase(nameField) && ascending )
                            {
                                recordComparator = RecordComparators.byNameAscending;
                                log.debug("recordComparator: NAME_ASC");
                            }
                            else if ( sortBy.equalsIgnoreCase(nameField) && !ascending )
                            {
                                recordComparator = RecordComparators.byNameDescending;
                                log.debug("recordComparator: NAME_DESC");
                            }
                            else if ( sortBy.equalsIgnoreCase(loginField) && ascending )
                            {
                                recordComparator = RecordComparators.byLoginAscending;
                                log.debug("recordComparator: LOGIN_ASC");
                            }
                            else if ( sortBy.equalsIgnoreCase(loginField) && !ascending )
                            {
                                recordComparator = RecordComparators.byLoginDescending;
                                log.debug("recordComparator: LOGIN_DESC");
                            }

                            // The comparator is set before the refresh, so the rebuilt tree uses
                            // the new order.
                            controller.setComparator( recordComparator );
                            // Hide the dialog before the tree refresh and dispose it after. If the
                            // refresh throws AppException, the dialog is disposed and the error is
                            // logged and shown.
                            setVisible(false);
                            controller.refreshRepositoryTree();
                            dispose();
                        }
                        catch( AppException exception )
                        {
                            log.error("Error Sorting records.", exception );
                            // The dialog is disposed before the error box appears, and that box is
                            // parented to the owner window and titled with the dialog's title.
                            SortDialog.this.dispose();
                            JOptionPane.showMessageDialog(SortDialog.this.getOwner(), exception.getMessage(), SortDialog.this.getTitle(), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                });
            }
            catch( Throwable exception )
            {
                log.error("Error generating GUI", exception);
            }
        }
        return okButton;
    }

    private JButton getCancelButton()
    {
        if ( cancelButton == null )
        {
            try
            {
                cancelButton = new JButton();
                cancelButton.setText(SortDialogMessages.localize("CANCEL_BUTTON"));
                cancelButton.setName("cancelButton");
                cancelButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        log.debug(e);
                        // Cancel leaves sortBy, ascending and the controller unchanged.
                        setVisible(false);
                        dispose();
                    }
                });
            }
            catch( Throwable exception )
            {
                log.error("Error generating GUI", exception);
                }
        }
        return cancelButton;
    }


}
