package ca.solleria.pwMinder.model;

import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.i18n.MainWindowStrings;

import javax.swing.ImageIcon;

/**
 * Represents a special type of Category.  FavouriteCategory is used by
 * the application to store a "pseudo category" of user favourite records.
 */
public final class FavouritesCategory implements CategoryNode {

    /**
     * Localized on every call, so the name follows the current language. The icon ignores the open
     * state, and the node is never custom.
     */
    @Override
    public final String getName() {
        return MainWindowStrings.localize("FAVOURITES_TREE_NAME");
    }

    @Override
    public final String getDescription() {
        return MainWindowStrings.localize("FAVOURITES_TREE_DESCRIPTION");
    }

    @Override
    public final ImageIcon getIcon(boolean isOpen){
        return Icons.getFavoritesIcon();
    }

    @Override
    public final boolean isCustom(){
        return false;
    }

    @Override
    public final String toString(){
        return this.getName();
    }
}
