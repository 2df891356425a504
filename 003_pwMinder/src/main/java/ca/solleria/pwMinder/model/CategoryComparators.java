/*
 * Provides a shared comparator that sorts categories by their key name, ignoring case.
 */
package ca.solleria.pwMinder.model;

import java.util.Comparator;

/**
 * Holds comparators for Category Objects
 *
 */
public final class CategoryComparators {

    /**
     * Both category names must be non-null. For example, "bank" sorts before "Email" because case
     * is ignored.
     */
    public static final Comparator<Category> ASCENDING_BY_NAME =  new Comparator<Category>(){
        @Override
        public final int compare(final Category o1, final Category o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    };

    static {
        // descending comparator, created but never kept
        new Comparator<Category>() {
            @Override
            public final int compare(final Category o1, final Category o2) {
                return -1 * o1.getName().compareToIgnoreCase(o2.getName());
            }
        };
    }
}
