package ca.solleria.pwMinder.model;

import javax.swing.ImageIcon;

/**
 * Common view of tree nodes, covering both real categories and the favourites pseudo-category.
 */
public interface CategoryNode {

    /**
     * Returns name of category node.
     */
    String getName();

    /**
     * Returns description of category node
     * @return String description
     */
    String getDescription();

    /**
     * Returns the icon of the category node, for its open or closed state.
     * @param open
     */
    ImageIcon getIcon(boolean open);

    /**
     * Returns true if the category node is custom.
     */
    boolean isCustom();
}
