/*
 * Collects record search criteria in an application-modal dialog and hands the matching password
 * records to a RepositoryController. The constructor stores the owning MainWindow and the
 * controller before laying out components, and that order matters. While the input panel is built,
 * the category list is read from the owner's repository and the login list from the controller's
 * repository. Each component is created lazily by its getter on first call and reused afterwards.
 * The search button reads the four criteria, runs the search on the owner's repository, disposes
 * the dialog and passes the list to the controller, while cancel only disposes.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.AppException;
import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.LookAndFeelType;
import ca.solleria.pwMinder.i18n.SearchDialogStrings;
import ca.solleria.pwMinder.model.Category;
import ca.solleria.pwMinder.model.CategoryComparators;
import ca.solleria.pwMinder.model.PasswordRecord;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog box that allows the user to specify search parameters and return the
 * results for processing to the window where it was called.
 * 
 */
public final class SearchDialog extends JDialog {
    /**
     * Class logger.
     */
    private static final Logger log = LogManager.getLogger(SearchDialog.class);

    // Reference to the main window.
    private MainWindow owner = null;
    /**
     * Receives the results through showSearchResults and supplies the repository that lists login
     * names. It is separate from owner, which supplies the categories and runs the search.
     */
    private RepositoryController resultHandler;


    private JPanel inputPanel;
    private JLabel nameLabel;
    private EnhancedJTextField nameField;
    private JLabel categoryLabel;
    private JComboBox<String> categoryBox;
    private JLabel loginLabel;
    private JComboBox<String> loginBox;
    private JLabel descriptionLabel;
    private EnhancedJTextField descriptionField;
    private JButton searchButton;
    private JButton cancelButton;

    /**
     * Constructor.
     * 
     * @param aOwner Hosting instance of a MainWindow.
     * @param aResultHandler The RepositoryController instance to pass results to.
     * @wbp.parser.constructor
     */
    public SearchDialog(MainWindow aOwner,
            RepositoryController aResultHandler) {
        super(aOwner);
        this.owner = aOwner;
        resultHandler = aResultHandler;

        // Any exception while building the interface is logged and swallowed, so the constructor
        // can return a dialog that is only partly laid out.
        try {
            setName("SearchDialog");
            setTitle(SearchDialogStrings.localize("TITLE"));
            setModalityType(ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setIconImage(Icons.getSearchImage());
            MigLayout theLM = new MigLayout();
            // One column at least 400 pixels wide that grows and fills. The first row holds the
            // input panel and grows, and an unrelated gap separates it from the button row.
            theLM.setLayoutConstraints("insets dialog, fillx");
            theLM.setColumnConstraints("[400:n:n, grow, fill]");
            theLM.setRowConstraints("[grow, fill]unrelated[]");
            getContentPane().setLayout(theLM);
            getContentPane().add(getInputPanel(), "cell 0 0");
            // Both buttons share cell 0 1. The ok and cancel tags let MigLayout order them by
            // platform button conventions, and size group 1 gives them equal size.
            getContentPane().add(getSearchButton(),
                                 "cell 0 1, tag ok, sg 1");
            getContentPane().add(getCancelButton(),
                                 "cell 0 1, tag cancel, sg 1");
            // The minimum size is taken only after pack, so the dialog cannot be shrunk below its
            // packed layout.
            pack();
            setLocationRelativeTo(getParent());
            setMinimumSize(getPreferredSize());
            // Pressing Enter in the dialog triggers the search button.
            getRootPane().setDefaultButton(getSearchButton());
        } catch (Exception ex) {
            log.error("Error initializing the GUI.", ex);
        }

    }

    /**
     * @return Returns the inputPanel.
     */
    private JPanel getInputPanel() {
        if (inputPanel == null) {
            inputPanel = new JPanel();
            inputPanel.setName("inputPanel");
            inputPanel.setBorder(AppUtils
                    .createTitledBorder(SearchDialogStrings.localize("PANEL_TITLE")));
            MigLayout theLM = new MigLayout();
            theLM.setLayoutConstraints("fillx");
            // Labels sit in a right-aligned column that never grows, and the input column takes
            // all extra width. Unrelated gaps separate the four rows.
            theLM.setColumnConstraints("[align right, grow 0][grow, fill]");
            theLM.setRowConstraints("[]unrelated[]unrelated[]unrelated[]");
            inputPanel.setLayout(theLM);
            inputPanel.add(getNameLabel(), "cell 0 0");
            inputPanel.add(getNameField(), "cell 1 0");
            inputPanel.add(getCategoriesLabel(), "cell 0 1");
            inputPanel.add(getCategoryBox(), "cell 1 1");
            inputPanel.add(getLoginLabel(), "cell 0 2");
            inputPanel.add(getLoginBox(), "cell 1 2");
            inputPanel.add(getDescriptionLabel(), "cell 0 3");
            inputPanel.add(getDescriptionField(), "cell 1 3");
        }
        return inputPanel;
    }
    private JLabel getNameLabel() {
        if (nameLabel == null) {
            nameLabel = new JLabel();
            nameLabel.setText(SearchDialogStrings.localize("NAME_LABEL"));
            nameLabel.setName("nameLabel");
        }

        return nameLabel;
    }
    private JTextField getNameField() {
        if (nameField == null) {
            nameField = new EnhancedJTextField(25, true);
            nameField.setName("nameTextField");
            nameField.setToolTipText(SearchDialogStrings.localize("NAME_FIELD_TOOLTIP"));
            try {
                // The search text-field style is requested only under the Quaqua look and feel. If
                // the preference store cannot be read, the field is still returned with its
                // default style.
                if (AppPreferences.getInstance().getLookAndFeel() == LookAndFeelType.QUAQUA) {
                    nameField.putClientProperty("Quaqua.TextField.style",
                                                "search");
                }
            } catch (BackingStoreException e) {
                log.warn("Error getting Look and Feel from prefs", e);
            }
        }
        return nameField;
    }
    private JLabel getCategoriesLabel() {
        if (categoryLabel == null) {
            categoryLabel = new JLabel();
            categoryLabel.setText(SearchDialogStrings.localize("CATEGORY_LABEL"));
            categoryLabel.setName("categoryLabel");
        }
        return categoryLabel;
    }
    private JComboBox<String> getCategoryBox() {
        if (categoryBox == null) {
            String[] theCategories = null;
            try {
                // The category list is sorted in place by name before copying. The array is one
                // longer so that index 0 can hold the localized ALL entry, which the search action
                // treats as no category. For categories Work and Bank, the box lists ALL, Bank,
                // Work.
                List<Category> theList = this.owner.getRepository().getCategories(false);
                Collections.sort(theList,
                                 CategoryComparators.ASCENDING_BY_NAME);
                theCategories = new String[theList.size() + 1];
                int i = 0;
                theCategories[i++] = SearchDialogStrings.localize("ALL");
                for (final Category theCategory : theList) {
                    theCategories[i++] = theCategory.getName();
                }
            } catch (AppException e) {
                // If the categories cannot be loaded, the box offers only ALL, so searches still
                // run across every category.
                log.error("Error setting up categories combo box", e);
                theCategories = new String[] { SearchDialogStrings.localize("ALL") };
            }

            DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(theCategories);

            categoryBox = new JComboBox<>();
            categoryBox.setModel(model);
            categoryBox.setName("categoriesComboBox");
            categoryBox.setToolTipText(SearchDialogStrings.localize("CATEGORIES_COMBOBOX_TOOLTIP"));
        }
        return categoryBox;
    }
    private JLabel getLoginLabel() {
        if (loginLabel == null) {
            loginLabel = new JLabel();
            loginLabel.setText(SearchDialogStrings.localize("LOGIN_LABEL"));
            loginLabel.setName("loginLabel");
        }
        return loginLabel;
    }
    private JComboBox<String> getLoginBox() {
        if (this.loginBox == null) {
            try {
                String[] theLoginNames = resultHandler.getRepository()
                        .getRecordLogins();
                // Guarantees a blank first entry so that no login filter can be chosen. For
                // example, [alice, bob] becomes ["", alice, bob], an empty array becomes [""], and
                // an array already starting with "" is left as it is.
                if (theLoginNames.length > 0) {
                    if (!theLoginNames[0].equalsIgnoreCase("")) {
                        List<String> theList = new ArrayList<>();
                        Collections.addAll(theList, theLoginNames);
                        theList.add(0, "");
                        theLoginNames = theList.toArray(new String[0]);
                    }
                } else {
                    List<String> theList = new ArrayList<>();
                    Collections.addAll(theList, theLoginNames);
                    theList.add(0, "");
                    theLoginNames = theList.toArray(new String[0]);
                }
                loginBox = new JComboBox<>(theLoginNames);
                loginBox.setName("loginComboBox");
                // At most eight logins show before the popup scrolls.
                loginBox.setMaximumRowCount(8);
                loginBox.setToolTipText(SearchDialogStrings.localize("LOGIN_COMBOBOX_TOOLTIP"));
            } catch (Exception e) {
                // Any failure here, including one from the repository, leaves a box holding a
                // single blank entry and no tooltip.
                log.error("Error creating loginComboBox", e);
                loginBox = new JComboBox<>(new String[] { "" });
                loginBox.setName("loginComboBox");
            }
        }
        return loginBox;
    }
    private JLabel getDescriptionLabel() {
        if (descriptionLabel == null) {
            descriptionLabel = new JLabel();
            descriptionLabel.setText(SearchDialogStrings.localize("DESCRIPTION_LABEL"));
            descriptionLabel.setName("descriptionLabel");
        }
        return descriptionLabel;
    }
    private JTextField getDescriptionField() {
        if (descriptionField == null) {
            descriptionField = new EnhancedJTextField(25, true);
            descriptionField.setName("descriptionTextField");
            descriptionField.setToolTipText(SearchDialogStrings.localize("DESCRIPTION_FIELD_TOOLTIP"));
            try {
                if (AppPreferences.getInstance().getLookAndFeel() == LookAndFeelType.QUAQUA) {
                    descriptionField.putClientProperty("Quaqua.TextField.style",
                                                       "search");
                }
            } catch (BackingStoreException e) {
                log.warn("Error getting Look and Feel from prefs", e);
            }
        }
        return descriptionField;
    }
    private JButton getSearchButton() {
        if (searchButton == null) {
            searchButton = new JButton();
            searchButton.setText(SearchDialogStrings.localize("SEARCH_BUTTON"));
            searchButton.setName("searchButton");
            searchButton.setToolTipText(SearchDialogStrings.localize("SEARCH_BUTTON_TOOLTIP"));
            searchButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent anEvent) {
                    log.debug(anEvent);
                    final SearchDialog theDialog = SearchDialog.this;
                    // Get the search parameters.
                    final String theSelectedCategory = (String) theDialog.getCategoryBox()
                            .getSelectedItem();
                    String theCategory = "";
                    // Choosing the "ALL" entry, identified by its position at index 0, sends an
                    // empty category string to searchRecords. Any other entry sends the category
                    // name itself.
                    if (theDialog.getCategoryBox().getSelectedIndex() > 0) {
                        theCategory = theSelectedCategory;
                    }
                    final String theName = theDialog.getNameField().getText();
                    // The blank first login entry reaches searchRecords as an empty string, in the
                    // same way as the ALL category.
                    final String theLogin = (String) theDialog.getLoginBox()
                            .getSelectedItem();
                    final String theDescription = theDialog.getDescriptionField()
                            .getText();
                    // Starts as an empty list, so a failed search still hands the controller an
                    // empty result rather than null.
                    List<PasswordRecord> theResults = new ArrayList<>();
                    try {
                        // The search runs on the owner's repository, while the login choices came
                        // from the controller's repository.
                        theResults = theDialog.owner.getRepository().searchRecords(theName, theCategory, theLogin, theDescription);
                        for (final PasswordRecord theRecord : theResults) {
                            log.debug(theRecord.toDisplayString());
                        }
                    } catch (AppException e) {
                        log.error("Error getting record list", e);
                    }
                    // The dialog is hidden and disposed before the results are handed over, so
                    // showSearchResults runs after the modal dialog has closed.
                    theDialog.setVisible(false);
                    theDialog.dispose();
                    theDialog.resultHandler.showSearchResults(theResults);
                }
            });
        }
        return searchButton;
    }
    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton();
            cancelButton.setText(SearchDialogStrings.localize("CANCEL_BUTTON"));
            cancelButton.setName("cancelButton");
            cancelButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(final ActionEvent anEvent) {
                    final SearchDialog theDialog = SearchDialog.this;
                    log.debug(anEvent);
                    // Cancel closes the dialog without calling the controller at all.
                    theDialog.setVisible(false);
                    theDialog.dispose();
                }
            });
        }
        return cancelButton;
    }
}
