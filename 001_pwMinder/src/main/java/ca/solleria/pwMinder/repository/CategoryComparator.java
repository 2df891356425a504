package ca.solleria.pwMinder.repository;

import java.util.Comparator;

/**
 * Class to provide several comparators for Categories
 * <p>
 * Here we provide
 * <p>
 * INSTANCE - Compare two categories, ignoring case, based on name
 * BY_NAME_REVERSED - as above, but reversed
 */

public final class CategoryComparator
{
   /**
    * Comparator for Categories based on the name property of the category.
    */
   public static final Comparator<Category> INSTANCE = new Comparator<Category>()
      {
         /**
          * Compares its two categories for order.
          *
          * @param category1 one category
          * @param category2 second category
          * @return compare result other categories based on category name ignoring case
          */
         private  int compareNames(Category category1, Category category2)
         {
            // Names are compared ignoring case, so "abc" and "ABC" compare as 0. Both categories
            // need a non-null name.
            String name1 = category1.getName();
            String name2 = category2.getName();
            return (name1.compareToIgnoreCase(name2));
         }

         @Override
         public int compare(Category category1, Category category2)
         {
            return (compareNames(category1, category2));
         }
      };
   
   private static Comparator<Category> BY_NAME_REVERSED = new Comparator<Category>()
      {
         /**
          * Compares its two categories for order.
          *
          * @param category1 one category
          * @param category2 second category
          * @return compare result other categories based on category name ignoring case
          */
         private int compareNamesReversed(Category category1, Category category2)
         {
            String name1 = category1.getName();
            String name2 = category2.getName();
            // compareToIgnoreCase returns a character or length difference, never
            // Integer.MIN_VALUE. So negating it cannot overflow, and it reverses the order.
            return (-name1.compareToIgnoreCase(name2));
         }

         @Override
         public int compare(Category category1, Category category2)
         {
            return (compareNamesReversed(category1, category2));
         }
      };
}
