package ca.solleria.pwMinder.category;

import ca.solleria.pwMinder.IconResources;
import ca.solleria.pwMinder.messages.Messages5;

import javax.swing.ImageIcon;

/**
 * The FavouritesCategory class represents the Favourites node
 * in the category tree.
 */

public final class FavouritesCategory implements CategoryNode
{

   // constructors

   public FavouritesCategory()
   {
   }

   // accessors


   /**
    * Returns the localized name of the Favourites node.
    *
    * @return the name
    */
   @Override
   public final String getName()
   {
      // The name is looked up through Messages5 on every call rather than stored.
      return Messages5.getString("FAVOURITES_TREE_NAME");
   }

   /**
    * Returns the localized description of the Favourites node.
    *
    * @return the description
    */
   @Override
   public final String getDescription()
   {
      return Messages5.getString("FAVOURITES_TREE_DESCRIPTION");
   }

   /**
    * Returns an ImageIcon object, set to the 16x16 image for a category.
    *
    * @param expanded Is the node expanded
    * 
    * @return ImageIcon object, set to the 16x16 image for the category
    */
   @Override
   public final ImageIcon getIcon(boolean expanded)
   {
      // The same icon is returned whether or not the node is expanded.
      return IconResources.getFavoritesIcon();
   }

   /**
    * The Favourites node is never custom.
    *
    * @return false
    */
   @Override
   public final boolean isCustom()
   {
      // This is not a Category, so it cannot be passed to Category.hasAssociatedRecords.
      return false;
   }

   /**
    * The Favourites node is never hidden.
    *
    * @return false
    */
   @Override
   public final boolean isHidden()
   {
      return false;
   }

   /**
    * Returns the name as the default representation.
    * 
    * @return String
    */
   @Override
   public String toString()
   {
      // This uses the same key as getName, so the label and the name always match.
      return (Messages5.getString("FAVOURITES_TREE_NAME"));
   }
}
