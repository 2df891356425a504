package ca.solleria.pwMinder.model;

import java.util.Comparator;

/**
 * Holds comparators for Category Objects
 *
 */
public final class CategoryComparators {

    /**
     * Orders by key name, ignoring case. Both names must be non-null.
     */
    public static final Comparator<Category> ASCENDING_BY_NAME =  new Comparator<Category>(){
        @Override
        public final int compare(final Category o1, final Category o2) {
            final Category item1 = o1;
            final Category item2 = o2;
            return item1.getName().compareToIgnoreCase(item2.getName());
        }
    };

    static {
        // descending comparator, created but never kept
        new Comparator<Category>() {
            @Override
            public final int compare(final Category o1, final Category o2) {
                final Category item1 = o1;
                final Category item2 = o2;
                return -1 * item1.getName().compareToIgnoreCase(item2.getName());
            }
        };
    }
}
