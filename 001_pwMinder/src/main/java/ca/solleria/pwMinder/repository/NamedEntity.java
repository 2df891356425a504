package ca.solleria.pwMinder.repository;

import javax.swing.ImageIcon;

/**
 * The NamedEntity interface represents a single category WITHIN the
 * structure, used for common processing of regular categories and
 * the Favourites category.
 */

public interface NamedEntity
{
   /**
    * Fields in an interface are implicitly public, static and final, so every implementer shares
    * this constant.
    */
   String EMPTY = "";

   /**
    * Getter for field name.
    *
    * @return the name
    */
   String getName();

   /**
    * Getter for field description.
    *
    * @return the description
    */
   String getDescription();

   /**
    * Returns an ImageIcon object, set to the 16x16 image for a category.
    *
    * @param expanded Is the node expanded
    * 
    * @return ImageIcon object, set to the 16x16 image for the category
    */
   ImageIcon getIcon(final boolean expanded);

   /**
    * Getter for field custom.
    *
    * @return the custom
    */
   default boolean isCustom() { return false; }

   /**
    * Getter for field hidden.
    *
    * @return the hidden
    */
   default boolean isHidden() { return false; }

}
