package ca.solleria.pwMinder.digest.view;

import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.repository.Category;
import ca.solleria.pwMinder.repository.CategoryComparator;
import ca.solleria.pwMinder.repository.FavouritesCategory;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.repository.Repository;
import ca.solleria.pwMinder.resources.MainWindowStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class manages the data used to populate the JTree. By default, it
 * will have a root node, with the second level nodes representing categories,
 * and the third level nodes representing record names.
 *
 */
public class RecordTree extends JTree {

    /**
     * Generated serial version UID.
     */
    private static long serialVersionUID = -8373729789467077060L;

    private static Logger logger = LogManager.getLogger(RecordTree.class);

    private Repository repository = null;

    private Category selectedCategory = null;

    private PasswordRecord selectedRecord = null;

    /**
     * Constructor for JTree.
     * @param repository the repository to build the tree from.
     */
    public RecordTree(Repository repository) {
        // Every method below casts getModel() to DefaultTreeModel, which holds for the default
        // JTree model. The repository must be set before rebuild or any add or replace call.
        super();
        this.repository = repository;
    }

    private RecordTree(Object[] value) {
        super(value);
    }

    private RecordTree(Vector<?> value) {
        super(value);
    }

    private RecordTree(Hashtable<?, ?> value) {
        super(value);
    }

    private RecordTree(TreeNode root) {
        super(root);
    }

    private RecordTree(TreeNode root, boolean asksAllowsChildren) {
        super(root, asksAllowsChildren);
    }

    /**
     * The given model must be a DefaultTreeModel, or the casts in the other methods fail.
     */
    private RecordTree(TreeModel newModel, Repository repository) {
        super(newModel);
        this.repository = repository;
    }

    /**
     * @param repository the repository to set
     */
    public final void setRepository(Repository repository) {
        this.repository = repository;
    }

    /**
     * @return the selectedCategory
     */
    public final Category getSelectedCategory() {
        return selectedCategory;
    }

    /**
     * @param selectedCategory the selectedCategory to set
     */
    public final void setSelectedCategory(Category selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    /**
     * @return the selectedRecord
     */
    public final PasswordRecord getSelectedRecord() {
        return selectedRecord;
    }

    /**
     * @param selectedRecord the selectedRecord to set
     */
    public final void setSelectedRecord(PasswordRecord selectedRecord) {
        this.selectedRecord = selectedRecord;
    }

    /**
     * Rebuilds the tree from the repository.
     * @param grouped    boolean indicating whether record is in grouped mode. Grouped
     *           mode will list records by their associated category. No grouping
     *           simply lists all Records in the order given by recordSorter.
     * @param recordSorter a Comparator object used to sort names of Records, on a
     *                per category basis.
     * @throws PwMinderException if an error occurs retrieving categories and records.
     */
    public final void rebuild(boolean grouped, Comparator<PasswordRecord> recordSorter) throws PwMinderException {
    	
		DefaultTreeModel model = (DefaultTreeModel) this.getModel();
		// The root's user object is the repository. The tree is built on this detached root and
		// installed by setRoot at the end, which replaces the whole displayed tree at once.
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(repository, true);

		if (grouped) {
			List<Category> categoriesList = repository.getCategories(false);
			// Categories always use the default comparator here; recordSorter orders only the
			// records inside each category.
			Collections.sort(categoriesList, CategoryComparator.INSTANCE);

			for (Category category : categoriesList) {
				DefaultMutableTreeNode categoryNode = new DefaultMutableTreeNode(category, true);
				// Appending at getChildCount() keeps the sorted order.
				model.insertNodeInto(categoryNode, rootNode, rootNode.getChildCount());
				logger.debug("Inserted Category node: {}, into Root node: {}.", categoryNode, rootNode);
		        logger.debug("{} allows children {}",
		                category.getName(), categoryNode.getAllowsChildren());

				List<PasswordRecord> recordList = repository.getRecordsByCategory(category.getName());
				Collections.sort(recordList, recordSorter);
				for (PasswordRecord record : recordList) {
					DefaultMutableTreeNode recordNode = new DefaultMutableTreeNode(record, false);
					model.insertNodeInto(recordNode, categoryNode, categoryNode.getChildCount());
					logger.debug("Inserted Record node: {}, into Category node: {}.", recordNode, categoryNode);
				} 
			}
			// Add the Favourites 'Category'
			FavouritesCategory favourites = new FavouritesCategory();
			DefaultMutableTreeNode favouritesNode = new DefaultMutableTreeNode(favourites, true);
			rootNode.add(favouritesNode);
	        // Favourites keep the order the repository returns; recordSorter is not applied to
	        // them.
	        List<PasswordRecord> favouritesList = repository.getFavouriteRecords();
	        for (PasswordRecord favouriteRecord : favouritesList) {
	            DefaultMutableTreeNode favouriteRecordNode = new DefaultMutableTreeNode(favouriteRecord, false);
	            favouritesNode.add(favouriteRecordNode);
	        }
		} else {
			// Ungrouped mode is a flat list under the root, with no category nodes and no
			// Favourites node.
			List<PasswordRecord> recordList = repository.getSortedRecords(recordSorter);
			for (PasswordRecord record : recordList) {
				DefaultMutableTreeNode recordNode = new DefaultMutableTreeNode(record, false);
				model.insertNodeInto(recordNode, rootNode, rootNode.getChildCount());
			}
		}
		model.setRoot(rootNode);
    }

    /**
     * Shows only the given search results.
     * @param searchResults the list of records found by the search.
     * @param recordSorter	the comparator used to sort the records.
     */
    public final void showSearchResults(List<PasswordRecord>searchResults, Comparator<PasswordRecord> recordSorter) {
		DefaultTreeModel model = (DefaultTreeModel) this.getModel();
		// Search results are shown flat, like ungrouped mode, so the category lookups below find
		// no categories until the next rebuild.
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(repository, true);

		// Sorts the caller's list in place, so the list must be modifiable and its order changes.
		Collections.sort(searchResults, recordSorter);
		
		for (PasswordRecord record : searchResults) {
			DefaultMutableTreeNode recordNode = new DefaultMutableTreeNode(record, false);
			model.insertNodeInto(recordNode, rootNode, rootNode.getChildCount());
		}
		
		model.setRoot(rootNode);
    }

    /**
     * @param record    the record to locate in the tree.
     * @param grouped   boolean indicating whether table is grouped by category
     *          or not.
     * @return  node associated with passed-in PasswordRecord, if found; null otherwise.
     */
    private DefaultMutableTreeNode findRecordNode(PasswordRecord record, boolean grouped) {
        DefaultMutableTreeNode recordNode = null;
        DefaultTreeModel model = (DefaultTreeModel) this.getModel();
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) model.getRoot();

        // Grouped mode searches two levels down, category then record, including Favourites.
        // Categories are scanned in tree order. Favourites is built last, so a record listed in
        // both places is found under its own category first.
        if (grouped) {
            Enumeration<?> categoryNodes = rootNode.children();
            while (categoryNodes.hasMoreElements()) {
                DefaultMutableTreeNode categoryNode =
                        (DefaultMutableTreeNode) categoryNodes.nextElement();
                Enumeration<?> recordNodes = categoryNode.children();
                while (recordNodes.hasMoreElements()) {
                    recordNode =
                            (DefaultMutableTreeNode) recordNodes.nextElement();
                    // Matches by name against the node's text, so the first record with that name
                    // wins. A null record or name throws here.
                    if (record.getName().equals(recordNode.toString())) {
                        return recordNode;
                    }
                }
            }
        } else {
            Enumeration<?> recordNodes = rootNode.children();
            while (recordNodes.hasMoreElements()) {
                recordNode =
                        (DefaultMutableTreeNode) recordNodes.nextElement();
                if (record.getName().equals(recordNode.toString())) {
                    return recordNode;
                }
            }
        }
        return null;
    }

    /**
     * @param record    The PasswordRecord to search for in the RecordTree.
     * @param grouped       boolean indicating whether the record can be found
     *          in a 'grouped' fashion.
     * @return  TreePath representing the path to the record in a grouped fashion.
     */
    public final TreePath getRecordPath(PasswordRecord record, boolean grouped) {
        TreePath recordTreePath = null;
        DefaultMutableTreeNode recordNode = this.findRecordNode(record, grouped);
        if (recordNode != null) {
            // The path runs from the root down to the record node. The method returns null when no
            // node matches.
            recordTreePath = new TreePath(recordNode.getPath());
        }
        return recordTreePath;
    }

    /**
     * Finds the category node with the given name.
     *
     * @param categoryName the name to search for.
     * @return the category node if found, null otherwise.
     */
    private DefaultMutableTreeNode findCategoryNode(String categoryName) {
        DefaultMutableTreeNode categoryNode = null;
        DefaultTreeModel model = (DefaultTreeModel) this.getModel();
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) model.getRoot();

        // Only direct children of the root are compared by their display text. The Favourites node
        // is found the same way, by its localized name.
        Enumeration<?> categoryNodes = rootNode.children();
        while (categoryNodes.hasMoreElements()) {
        	categoryNode =
        			(DefaultMutableTreeNode) categoryNodes.nextElement();
        	if (categoryName.equals(categoryNode.toString())) {
        		return categoryNode;
        	}
        }
       return null;
    }

    /**
     * @param categoryName     name of category to search for.
     * @return create a TreePath for the category of the given name,
     *          or return null.
     */
    private TreePath getCategoryPath(String categoryName) {
        TreePath categoryTreePath = null;
        DefaultMutableTreeNode categoryNode = this.findCategoryNode(categoryName);
        if (categoryNode != null) {
            categoryTreePath = new TreePath(categoryNode.getPath());
        }
        return categoryTreePath;
    }

    /**
     * This method adds a record to the JTree, which will insert it in the
     *     correct position.
     *
     * @param record    The PasswordRecord to add.
     * @param grouped       boolean indicating whether record is in grouped mode.
     * @param recordComparator The comparator for the Records.
     */
    public final void addRecord(PasswordRecord record, boolean grouped, Comparator<PasswordRecord> recordComparator) {

        int index = 0;
        String categoryName = record.getCategoryName();
        try {
            // Find position of new record in repository, by Category when grouped.
            List<PasswordRecord> recordList = grouped ? repository.getRecordsByCategory(categoryName)
                    : new ArrayList<PasswordRecord>(repository.getSortedRecords(recordComparator));
            Collections.sort(recordList, recordComparator);

            // find record nodes in category so as to get index of new record.
            index = Collections.binarySearch(recordList, record, recordComparator);

            logger.debug("Index found: {}", index);
            // A record missing from the repository falls back to index 0, so it is placed first in
            // its category. The exception only routes to the warning below.
            if (index < 0) {
                index = 0;
                throw new PwMinderException(String.format("Could not find record: %s, in Repository.", record.getName()));
            }
        } catch (PwMinderException pwme) {
            logger.warn("Error searching for records for category: {}", categoryName, pwme);
        }

        // First find the position in the Tree.
        DefaultMutableTreeNode categoryNode = grouped ? this.findCategoryNode(categoryName)
                : (DefaultMutableTreeNode) ((DefaultTreeModel) this.getModel()).getRoot();
        if (categoryNode != null) {
            try {
                DefaultMutableTreeNode recordNode = new DefaultMutableTreeNode(record, grouped);
                DefaultTreeModel model = (DefaultTreeModel) this.getModel();
                // insertNodeInto throws when index exceeds the category's child count. The catch
                // below logs that and leaves the tree unchanged.
                model.insertNodeInto(recordNode, categoryNode, index);
	            TreePath path = new TreePath(recordNode.getPath());
	            // Selecting the new node fires the selection listeners.
	            this.setSelectionPath(path);
            } catch (Exception e) {
                logger.warn("An error occurred add Record {} to node {}.",
                		record.getName(), categoryName, e);
            }
        } else {
            logger.warn("Could not find node for Category: {}", categoryName);
        }
    }

    /**
     * This method replaces a record in the JTree, which will insert it in the
     *         correct position.
     *
     * @param oldRecord     The PasswordRecord to be replaced.
     * @param newRecord     The PasswordRecord that will replace it.
     * @param grouped       boolean indicating whether record is in grouped mode.
     * @param recordSorter  The comparator for sorting Records in the tree. 
     */
    public final void replaceRecord(PasswordRecord oldRecord, PasswordRecord newRecord,
            boolean grouped, Comparator<PasswordRecord> recordSorter) {

        logger.debug("oldRecord: {}, newRecord {}", oldRecord.toSummary(), newRecord.toSummary());

        // First remove existing record, then add new one.
        this.removeRecord(oldRecord, grouped);
        this.addRecord(newRecord, grouped, recordSorter);
    }

    /**
     * This method removes an existing record from the JTree.
     *
     * @param record    The PasswordRecord to remove.
     * @param grouped   boolean indicating whether record is in grouped mode.
     */
    public final void removeRecord(PasswordRecord record, boolean grouped) {
        // First find the position of the record in the Tree.
        DefaultMutableTreeNode node = this.findRecordNode(record, grouped);
        if (node != null) {
            DefaultTreeModel model = (DefaultTreeModel) this.getModel();
            // Removes only the first node matching the name. In grouped mode that is the category
            // entry, so a copy under Favourites stays.
            model.removeNodeFromParent(node);
        } else {
            logger.warn("Could not find node for Record: {}", record.getName());
        }

    }

    /**
     * Add the passed-in record to the list of favourites and insert it into the JTree.
     *
     * @param record    The PasswordRecord to add to favourites.
     * @param grouped   boolean indicating whether record is in grouped mode.
     * @param recordSorter  Comparator for PasswordRecords, used to sort the tree.
     */
    public final void addFavourite(PasswordRecord record, boolean grouped, Comparator<PasswordRecord> recordSorter) {
        
        // First find the position of the record in the Tree, and call Model nodeChanged().
        DefaultMutableTreeNode recordNode = this.findRecordNode(record, grouped);
        if (recordNode != null) {
            DefaultTreeModel model = (DefaultTreeModel) this.getModel();
            // Fires a change event so the tree redraws the record node with its new state.
            model.nodeChanged(recordNode);
        } else {
            logger.warn("Could not find node for Record: {}", record.getName());
        }
        
        // Now find Favourites node. 
        DefaultMutableTreeNode favouritesNode =
                findCategoryNode(MainWindowStrings.getString("FAVOURITES_TREE_NAME"));
        logger.debug("Found Favourites node: {}", favouritesNode);
        int index = 0;
        try {
            // Find position of the record among the favourites.
            List<PasswordRecord> favouritesList =  repository.getFavouriteRecords();
            // The index is meaningful only if getFavouriteRecords already returns the list ordered
            // by recordSorter, because it is not sorted here.
            index = Collections.binarySearch(favouritesList, record, recordSorter);
            if (index < 0) {
                index = 0;
                throw new PwMinderException(String.format("Record: %s, not found in favourites.", record));
            }
        } catch (PwMinderException pwme) {
            logger.warn("Error adding record: {}, to favourites: {}", record, pwme.getLocalizedMessage(), pwme);
        }
        // No Favourites node exists in ungrouped mode or after showSearchResults, so nothing is
        // inserted there.
        if (favouritesNode != null) {
            DefaultMutableTreeNode favouritesRecordNode = new DefaultMutableTreeNode(record, grouped);
            DefaultTreeModel model = (DefaultTreeModel) this.getModel();
            model.insertNodeInto(favouritesRecordNode, favouritesNode, index);
            TreePath path = new TreePath(favouritesRecordNode.getPath());
            // Selection moves to the new copy under Favourites.
            this.setSelectionPath(path);
        } else {
            logger.warn("Could not find node for Favourites.");
        }
    }

    /**
     * This method refreshes an existing record node in the JTree and removes
     *     the record's node from the Favourites node.
     *
     * @param record    The PasswordRecord to refresh.
     * @param grouped   boolean indicating whether record is in grouped mode.
     */
    public final void refreshRecord(PasswordRecord record, boolean grouped) {

    	DefaultTreeModel model = (DefaultTreeModel) this.getModel();

    	// First find the position of the record in the Tree.
    	DefaultMutableTreeNode recordNode = this.findRecordNode(record, grouped);
    	if (recordNode != null) {
    		model.nodeChanged(recordNode);
    	} else {
    		logger.warn("Could not find node for Record: {}", record.getName());
    	}
    	// Now check if Record is in Favourites.
    	DefaultMutableTreeNode node = findCategoryNode(MainWindowStrings.getString("FAVOURITES_TREE_NAME"));
    	if (node != null) {
    		Enumeration<?> favouritesRecordNodes = node.children();
    		while (favouritesRecordNodes.hasMoreElements()) {
    			Object favouritesRecordNode = favouritesRecordNodes.nextElement();
    			if (record.getName().equals(favouritesRecordNode.toString())) {
    				// Stops after the first removal, since the enumeration must not continue once
    				// the child list has changed.
    				model.removeNodeFromParent((MutableTreeNode) favouritesRecordNode);
    				break;
    			}
    		}
    	}
    	// Reselects the record under its category, because a selected Favourites copy may just
    	// have been removed.
    	if (recordNode != null) {
    		// Reset the 'selected' node.
    		logger.debug("Setting selection path to node: {}", recordNode);
    		TreePath path = new TreePath(recordNode.getPath());
    		this.setSelectionPath(path);
    	}
    }

    /**
     * This method adds a Category to the JTree, which will insert it in the
     *         correct position.
     *
     * @param category    The Category to add.
     * @param categorySorter The comparator for Categories
     */
    public final void addCategory(Category category, Comparator<Category> categorySorter) {

        int index = 0;
        try {
            // Find position of new Category in Repository.
            List<Category> categoryList = repository.getCategories(false);
            Collections.sort(categoryList, categorySorter);

            // find category nodes in repository so as to get index of new Category.
            index = Collections.binarySearch(categoryList, category, categorySorter);

            if (index < 0) {
                index = 0;
                throw new PwMinderException(String.format("Could not find Category: %s, in Repository.", category.getName()));
            }
        } catch (PwMinderException pwme) {
            logger.warn("Error finding index of Category: {}", category.getName(), pwme);
        }

        // Insert the new Category node under the root.
        DefaultMutableTreeNode categoryNode = new DefaultMutableTreeNode(category, true);
        DefaultTreeModel model = (DefaultTreeModel) this.getModel();
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) model.getRoot();

        // Unlike addRecord, an out-of-range index here is not caught and propagates to the caller.
        // The new category node starts with no record children.
        model.insertNodeInto(categoryNode, rootNode, index);
        TreePath path = new TreePath(categoryNode.getPath());
        this.setSelectionPath(path);
    }

    /**
     * This method replaces an existing Category with a new one, inserting it
     * in the correct position in the tree.
     *
     * @param oldCategory       The Category to be replaced by the new one.
     * @param newCategory       The new Category that is to replace the old one.
     * @param categorySorter    The comparator for Categories.
     * @param recordSorter		The comparator for Records.
     */
    public final void replaceCategory(Category oldCategory, Category newCategory,
            Comparator<Category> categorySorter, Comparator<PasswordRecord> recordSorter) {
    	
		DefaultMutableTreeNode oldCategoryNode = this.findCategoryNode(oldCategory.getName());
		// The expanded state must be read before removal, because removing the node discards it.
		boolean wasExpanded = oldCategoryNode != null
				&& this.isExpanded( new TreePath(oldCategoryNode.getPath()));

        this.removeCategory(oldCategory);

        int index = 0;
        try {
            // Find position of new Category in Repository.
            List<Category> categoryList = repository.getCategories(false);
            Collections.sort(categoryList, categorySorter);

            // find category nodes in repository so as to get index of new Category.
            index = Collections.binarySearch(categoryList, newCategory, categorySorter);

            if (index < 0) {
                index = 0;
                throw new PwMinderException(String.format("Could not find Category: %s, in Repository.",
                		newCategory.getName()));
            }
        } catch (PwMinderException pwme) {
            logger.warn("Error finding index of Category: {}", newCategory.getName(), pwme);
        }

        DefaultMutableTreeNode categoryNode = new DefaultMutableTreeNode(newCategory, true);
        DefaultTreeModel model = (DefaultTreeModel) this.getModel();
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) model.getRoot();
        // Add any Records to category.
        try {
            // Records are attached with plain add before the node enters the model, so the single
            // insertNodeInto event covers the whole subtree.
            List<PasswordRecord> recordList = repository.getRecordsByCategory(newCategory.getName());
            Collections.sort(recordList, recordSorter);
            for (PasswordRecord record : recordList) {
                DefaultMutableTreeNode recordNode = new DefaultMutableTreeNode(record, false);
                categoryNode.add(recordNode);
            }
        } catch (PwMinderException pwme) {
            logger.warn("Error finding listing Records for Category: {}", newCategory.getName(), pwme);
        }
        
        model.insertNodeInto(categoryNode, rootNode, index);
        TreePath path = new TreePath(categoryNode.getPath());
        this.setSelectionPath(path);
        // Expansion is restored only after insertion, because the path must exist in the model to
        // be expanded.
        if (wasExpanded) {
            this.expandPath(path);
        }
    }

    /**
     * This method removes the old Category from the JTree if the new Category
     * is hidden; otherwise it adds the new Category.
     *
     * @param oldCategory       The old Category.
     * @param newCategory       The new Category.
     * @param categorySorter    comparator for Categories.
     */
    public final void updateCategory(Category oldCategory, Category newCategory,
    		Comparator<Category> categorySorter) {
    	
    	// A visible category is added as a new node, so the old node must no longer be in the tree
    	// at that point.
    	if (newCategory.isHidden()) {
    		this.removeCategory(oldCategory);
    	} else {
    		this.addCategory(newCategory, categorySorter);
    	}
    }
    
    public final void removeCategory(Category category) {
        // First find the position of the category in the Tree.
        DefaultMutableTreeNode categorNode = this.findCategoryNode(category.getName());

        if (categorNode != null) {
            DefaultTreeModel model = (DefaultTreeModel) this.getModel();
            // Removes the category with all its record nodes. Copies of those records under
            // Favourites are left in place.
            model.removeNodeFromParent(categorNode);
        } else {
            logger.warn("Could not find node for Category: {}", category.getName());
        }
    }
    
    /**
     * Expand all nodes in the tree.
     */
    public final void expandAll() {

        TreePath treePath = this.getSelectionPath();
        logger.debug("treePath: {}", treePath);
        
        // getRowCount() grows as rows expand, so the loop also reaches newly shown rows and opens
        // every level.
        for(int i = 0; i < this.getRowCount(); i++) {
            this.expandRow(i);
        }
        if (treePath == null) {
            // An empty tree has no row 0. The path is then null, and the selection is cleared.
            treePath = this.getPathForRow(0);
        }
        this.setSelectionPath(treePath);
    }

    /**
     * Collapse all nodes under the root node.
     */
    public final void collapseAll() {

        TreePath treePath = this.getSelectionPath();
        logger.debug("treePath: {}", treePath);
        // Starts at row 1 so the root stays expanded and the categories stay visible. Collapsing
        // shrinks the row count, and the following categories move up into the next rows.
        for(int i = 1; i < this.getRowCount(); i++) {
            this.collapseRow(i);
        }
        if (treePath == null) {
            treePath = this.getPathForRow(0);
        }
        // JTree expands the parents of a selected path by default. Restoring a record selection
        // therefore reopens that record's category.
        this.setSelectionPath(treePath);
    }
}
