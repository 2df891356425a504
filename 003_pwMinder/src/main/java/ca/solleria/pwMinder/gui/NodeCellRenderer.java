/*
 * Styles each row of a Swing JTree from the CategoryNode held as the user object of its
 * DefaultMutableTreeNode. The superclass first applies its default text, icon and selection
 * colours. The node's name, description tooltip and icon are then applied, and a font and
 * foreground colour are chosen by the node's concrete type. Password records are coloured by
 * asking the repository given at construction whether their name is a favourite. The same
 * component is returned for every row, so every type branch sets a font, and no row's font carries
 * over to the next.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.model.Category;
import ca.solleria.pwMinder.model.CategoryNode;
import ca.solleria.pwMinder.model.FavouritesCategory;
import ca.solleria.pwMinder.model.PasswordRecord;
import ca.solleria.pwMinder.model.Repository;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Renderer for tree cells.
 * Determines the objects to use for the icons and fonts.
 *
 */

public class NodeCellRenderer extends DefaultTreeCellRenderer {
    /**
     * Logging facility.
     */
    private static final Logger log = LogManager.getLogger(NodeCellRenderer.class);

    /**
     * Repository used only to check whether a password record is a favourite; the nodes being
     * drawn come from aValue, not from this field.
     */
    private Repository store;

    /**
     * Constructor.
     *
     *@param store Repository to use.
     */
    public NodeCellRenderer(final Repository store) {
        super();
        this.store = store;
        log.debug("Created cell renderer");
    }

    /**
     * Sets the text, tooltip, icon, font and colour of the cell from its node.
     *
     * @param aTree Tree to represent
     * @param aValue Value to represent
     * @param aIsSelected Whether it is selected
     * @param aIsExpanded Is the value expanded?
     * @param aIsLeaf Is the value a leaf node?
     * @param aRowNumber Row number in tree.
     * @param aHasFocus Does it have focus?
     * @return The component for the cell node
     */
    @Override
    public Component getTreeCellRendererComponent(final JTree aTree,
                                                  final Object aValue,
                                                  final boolean aIsSelected,
                                                  final boolean aIsExpanded,
                                                  final boolean aIsLeaf,
                                                  final int aRowNumber,
                                                  final boolean aHasFocus) {

        // Runs first so the superclass sets its default text, icon and the selected or
        // non-selected foreground. Where a branch below leaves the foreground alone, such as a
        // selected row, the superclass colour stays.
        super.getTreeCellRendererComponent(aTree, aValue, aIsSelected,
                                           aIsExpanded, aIsLeaf, aRowNumber, aHasFocus);
        final Font theFont = aTree.getFont();
        // All derived fonts start from the tree's font: with a 12-point tree font, big is 14
        // points, big bold is 14-point bold, and bold is 12-point bold in the same family.
        final Font theBigFont = theFont.deriveFont(theFont.getSize() + 2f);
        final Font theBigBoldFont = theBigFont.deriveFont(Font.BOLD);
        final Font theBoldFont = new Font(theFont.getFamily(),
                                          Font.BOLD, theFont.getSize());

        try {

            // Both casts assume the tree model holds DefaultMutableTreeNode objects wrapping
            // CategoryNode data. A ClassCastException here, or a NullPointerException from a null
            // description, lands in the catch below.
            final DefaultMutableTreeNode theNode = (DefaultMutableTreeNode) aValue;
            final CategoryNode theData = (CategoryNode) theNode.getUserObject();
            setText(theData.getName());
            final String theDescription = theData.getDescription();
            // An empty description clears the tooltip; otherwise a tooltip from an earlier row
            // would stay on this reused component.
            if (!theDescription.equalsIgnoreCase("")) {
                setToolTipText(theDescription);
            } else {
                setToolTipText(null);
            }
            setIcon(theData.getIcon(aIsExpanded));
            // The type tests run in order and only the first match is styled, so an object passing
            // more than one test gets the earlier style.
            if (theData instanceof Repository) {
                final Repository theStore = (Repository) theData;
                // Both repository cases use the big bold font; only the alternate-icon state greys
                // the unselected text, otherwise the superclass colour is kept.
                if (theStore.isAltIcon()) {
                    setFont(theBigBoldFont);
                    if (!aIsSelected) {
                        setForeground(Color.GRAY);
                    }
                } else {
                    setFont(theBigBoldFont);
                }
            } else if (theData instanceof Category) {
                setFont(theBoldFont);
                if (!aIsSelected) {
                    // Custom categories turn dark blue and the others dark grey, but only when
                    // unselected, so a selected row keeps the superclass selection colour.
                    if (theData.isCustom()) {
                        setForeground(ThemeColors.DARK_BLUE);
                    } else {
                        setForeground(Color.DARK_GRAY);
                    }
                }
            } else if (theData instanceof FavouritesCategory) {
                setFont(theBoldFont);
                if (!aIsSelected) {
                    setForeground(ThemeColors.DARK_GREEN);
                }
            } else if (theData instanceof PasswordRecord) {
                setFont(theFont);
                final PasswordRecord theRecord = (PasswordRecord) theData;
                if (!aIsSelected) {
                	// Favourite status is looked up by record name, so records with the same name
                	// get the same colour.
                	if (this.store.isFavourite(theRecord.getName())) {
                		setForeground(ThemeColors.GREEN);
                	} else {
                		setForeground(Color.BLACK);
                	}
                }
            } else {
                setFont(theFont);
            }

            log.debug("Node: {}, Font: {}, Color:{}", theData.getName(), getFont(), getForeground());
        } catch (RuntimeException e) {
            // A failure is only logged; the component is still returned with whatever the
            // superclass and any earlier steps had set.
            log.error("Error setting up node properties", e);
        }
        return this;
    }

}
