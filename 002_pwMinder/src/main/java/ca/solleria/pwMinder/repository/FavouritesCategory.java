package ca.solleria.pwMinder.repository;

import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.resources.MainWindowStrings;

import javax.swing.ImageIcon;

public final class FavouritesCategory implements NamedEntity {

    /**
     * @return name of the Category
     */
    @Override
    public final String getName() {
        return MainWindowStrings.getString( "FAVOURITES_TREE_NAME" );
    }

    /**
     * @return description of the Category
     */
    @Override
    public final String getDescription() {
        return MainWindowStrings.getString( "FAVOURITES_TREE_DESCRIPTION" );
    }

    @Override
    public final ImageIcon getIcon(boolean expanded) {
        return Icons.getFavoritesIcon();
    }

    /**
     * @return boolean whether user defined (true)
     */
    @Override
    public final boolean isCustom() {
        return false;
    }

    /**
     * @return boolean whether hidden (true)
     */
    @Override
    public final boolean isHidden() {
        return false;
    }

    @Override
    public final String toString(){
        return MainWindowStrings.getString("FAVOURITES_TREE_NAME");
    }
}
