/*
 * Shows a Repository's password records as a Swing tree and keeps it in step with repository
 * changes. buildTree and showRecords install a whole new hierarchy under a root holding the
 * repository; with select true the root holds category nodes and a favourites node over record
 * leaves, otherwise records sit directly under the root. The other methods patch that model in
 * place, finding nodes by comparing names with node text and inserting at the index a binary
 * search gives in the repository's lists, so the repository must hold a change first. Each call
 * must pass the select flag the tree was built with.
 */
package ca.solleria.pwMinder.gui.tree;

import ca.solleria.pwMinder.AppException;
import ca.solleria.pwMinder.i18n.MainWindowStrings;
import ca.solleria.pwMinder.model.Category;
import ca.solleria.pwMinder.model.CategoryComparators;
import ca.solleria.pwMinder.model.FavouritesCategory;
import ca.solleria.pwMinder.model.PasswordRecord;
import ca.solleria.pwMinder.model.Repository;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RecordTree
	extends JTree
{
	private static final Logger log =
		LogManager.getLogger(RecordTree.class);

	//	Repository used to get the Categories and Records from.
	private Repository repository = null;
	//	Selected Category.
	private Category category = null;
	//	Selected Record.
	private PasswordRecord record = null;

	/**
	 * The no-argument JTree constructor installs a DefaultTreeModel with sample data; every later
	 * cast to DefaultTreeModel relies on that model type, and buildTree or showRecords replaces
	 * its root.
	 */
	public RecordTree(Repository repository)
	{
		super();

		this.repository = repository;
	}

	/**
	 * Only swaps the source; the nodes already shown stay until the tree is rebuilt.
	 */
	public final void setRepository(Repository repository)
	{
		this.repository = repository;
	}


	public final Category getCategory()
	{
		return category;
	}

	public final void setCategory(Category category)
	{
		this.category = category;
	}

	public final PasswordRecord getRecord()
	{
		return record;
	}

	public final void setRecord(PasswordRecord record)
	{
		this.record = record;
	}


	/**
	 * The new root is filled while detached and only installed by setRoot at the end, so a
	 * repository error thrown part way leaves the previous hierarchy showing.
	 */
	public final void buildTree(boolean select, Comparator<PasswordRecord> recordComparator)
		throws AppException
	{
		DefaultTreeModel model = (DefaultTreeModel) this.getModel();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(repository, true);

		DefaultMutableTreeNode categoryNode, recordNode;

		if (select)
		{
			List<Category> categories = repository.getCategories(false);
			// Categories are ordered by name here rather than by any passed comparator; the sort
			// reorders the list the repository returned.
			Collections.sort(categories, CategoryComparators.ASCENDING_BY_NAME);
			for (Category category : categories)
			{
				categoryNode = new DefaultMutableTreeNode(category, true);
				model.insertNodeInto(categoryNode, root, root.getChildCount());
				log.debug("Inserted Category node: {}, into Root node: {}.",
					categoryNode, root);
				log.debug("{} allows children {}", category.getName(), categoryNode.getAllowsChildren());

				List<PasswordRecord> records = repository.findRecordsByCategory(category.getName());
				Collections.sort(records, recordComparator);
				for (PasswordRecord record : records)
				{
					// Records are leaves (allowsChildren false), in recordComparator order within
					// their category.
					recordNode = new DefaultMutableTreeNode(record, false);
					model.insertNodeInto(recordNode, categoryNode, categoryNode.getChildCount());
					log.debug("Inserted Record node: {}, into Category node: {}.",
						recordNode, categoryNode);
				}
			}

			// adding favourites
			FavouritesCategory fav = new FavouritesCategory();
			// The favourites node goes after every named category, and its records keep the
			// repository's order unsorted. Later methods find it by comparing its text with the
			// localized FAVOURITES_TREE_NAME string.
			categoryNode = new DefaultMutableTreeNode(fav, true);
			root.add(categoryNode);

			List<PasswordRecord> favRecords = repository.getFavourites();
			for (PasswordRecord record : favRecords)
			{
				recordNode = new DefaultMutableTreeNode(record, false);
				categoryNode.add(recordNode);
			}

		}
		else // no categories
		{
			// Without categories the repository hands back records already ordered by
			// recordComparator, each becoming a leaf of the root.
			List<PasswordRecord> records = repository.getSortedRecords(recordComparator);
			for (PasswordRecord record : records)
			{
				recordNode = new DefaultMutableTreeNode(record, false);
				model.insertNodeInto(recordNode, root, root.getChildCount());
			}
		}
		model.setRoot(root);
	}

	/**
	 * Displays the given records directly under the root.
	 * @param records the records to display.
	 * @param recordComparator the record comparator.
	 */
	public final void showRecords(List<PasswordRecord> records, Comparator<PasswordRecord> recordComparator)
	{
		DefaultTreeModel model = (DefaultTreeModel) this.getModel();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(repository, true);

		DefaultMutableTreeNode recordNode;

		// Sorts the caller's list in place, so the caller sees the new order afterwards.
		Collections.sort(records, recordComparator);
		for (PasswordRecord record : records)
		{
			recordNode = new DefaultMutableTreeNode(record, false);
			model.insertNodeInto(recordNode, root, root.getChildCount());
		}
		model.setRoot(root);
	}

	/**
	 * Returns the first node whose text equals the record's name, or null; DefaultMutableTreeNode
	 * takes that text from its user object's toString. In grouped mode categories are scanned in
	 * child order, so after buildTree a record listed under both its category and favourites
	 * resolves to its category node, since favourites comes last.
	 */
	private DefaultMutableTreeNode findRecordNode(PasswordRecord record, boolean select)
	{
		DefaultMutableTreeNode recordNode = null;
		DefaultMutableTreeNode categoryNode;

		DefaultTreeModel model = (DefaultTreeModel) this.getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

		if (select)
		{
			for (Enumeration catEnum = root.children(); catEnum.hasMoreElements(); )
			{
				categoryNode = (DefaultMutableTreeNode) catEnum.nextElement();
				for (Enumeration recEnum = categoryNode.children(); recEnum.hasMoreElements(); )
				{
					recordNode = (DefaultMutableTreeNode) recEnum.nextElement();
					if (record.getName().equals(recordNode.toString()))
					{
						return recordNode;
					}
				}
			}
		}
		else
		{
			for (Enumeration recEnum = root.children(); recEnum.hasMoreElements(); )
			{
				recordNode = (DefaultMutableTreeNode) recEnum.nextElement();
				if (record.getName().equals(recordNode.toString()))
				{
					return recordNode;
				}
			}
		}
		return null;
	}


	/**
	 * Null when findRecordNode finds no match.
	 */
	public final TreePath getRecordPath(PasswordRecord record, boolean select)
	{
		TreePath treePath = null;
		DefaultMutableTreeNode recordNode = findRecordNode(record, select);
		if (recordNode != null)
		{
			treePath = new TreePath(recordNode.getPath());
		}
		return treePath;
	}
	
	/**
	 * Looks only at the root's direct children and returns the first whose text equals
	 * categoryName, or null.
	 */
	private DefaultMutableTreeNode findCategoryNode(String categoryName)
	{
		DefaultMutableTreeNode categoryNode = null;

		DefaultTreeModel model = (DefaultTreeModel) this.getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

		for (Enumeration catEnum = root.children(); catEnum.hasMoreElements();)
		{
			categoryNode = (DefaultMutableTreeNode) catEnum.nextElement();
			if (categoryName.equals(categoryNode.toString()))
			{
				return categoryNode;
			}
		}
		return null;
	}


	/**
	 * The record must already be in the repository. Its index comes from a binary search of its
	 * category's records (all records when not grouped), sorted with the same comparator the
	 * search needs. If it is not found, the search error is only logged and the node is inserted
	 * at index 0.
	 */
	public final void addRecord(PasswordRecord record, boolean select, Comparator<PasswordRecord> recordComparator)
	{
		String categoryName = record.getCategoryName();
		int index = 0;
		try
		{
			// With select true the index counts positions within the category's records and
			// becomes a child index of that category node; for example records [a, c, d] with c
			// being added give index 1, the second child.
			List<PasswordRecord> records = select ? repository.findRecordsByCategory(categoryName)
					: repository.getSortedRecords(recordComparator);
			Collections.sort(records, recordComparator);
			index = Collections.binarySearch(records, record, recordComparator);

			log.debug("Index found: {}", index);
			// A negative result means the record is absent; index is reset to 0 before throwing so
			// the catch falls through to an insert at the top. A repository error also leaves
			// index at its initial 0.
			if (index < 0)
			{
				index = 0;
				throw new AppException(String.format("Could not find record: %s, in Repository.", record.getName()));
			}
		}
		catch(AppException ex)
		{
			log.warn("Error searching for records for category: {}", categoryName, ex);
		}

		DefaultMutableTreeNode categoryNode = select ? findCategoryNode(categoryName)
				: (DefaultMutableTreeNode) ((DefaultTreeModel) this.getModel()).getRoot();
		if (categoryNode != null)
		{
			try
			{
				DefaultMutableTreeNode recordNode = new DefaultMutableTreeNode(record, select);
				DefaultTreeModel model = (DefaultTreeModel) this.getModel();
				// An index past the node's current child count makes insertNodeInto throw; the
				// catch below logs it and the record is not shown.
				model.insertNodeInto(recordNode, categoryNode, index);
				
				// select New created record.
				TreePath treePath = new TreePath(recordNode.getPath());
				setSelectionPath(treePath);
			}
			catch (Exception e)
			{
				log.warn("An error occurred add Record {} to node {}.", record.getName(), categoryName, e);
			}
		}
		else
		{
			log.warn("Could not find node for Category: {}", categoryName);
		}
	}


	public final void replaceRecord(PasswordRecord oldRecord, PasswordRecord newRecord, boolean select, Comparator<PasswordRecord> recordComparator)
	{
		log.debug("oldRecord: {}, newRecord {}", oldRecord.toDisplayString(), newRecord.toDisplayString());
		// Removal runs first, so the search by name cannot hit the node just added for the new
		// record.
		removeRecord(oldRecord, select);
		addRecord(newRecord, select, recordComparator);
	}

	public final void removeRecord(PasswordRecord record, boolean select)
	{
		// Only the first node with a matching name is removed; a second node for the same record,
		// such as one under favourites, stays.
		DefaultMutableTreeNode recordNode = findRecordNode(record, select);
		if (recordNode != null)
		{
			DefaultTreeModel model = (DefaultTreeModel) this.getModel();
			model.removeNodeFromParent(recordNode);
		}
		else
		{
			log.warn("Could not find node for Record: {}", record.getName());
		}
	}

	public final void addRecordToFavourites(PasswordRecord rec, boolean select, Comparator<PasswordRecord> recordComparator) {
		DefaultMutableTreeNode recordNode = findRecordNode(rec, select);
		if (recordNode != null) {
			DefaultTreeModel model = (DefaultTreeModel) this.getModel();
			// nodeChanged makes the tree re-render the existing record node from its user object.
			model.nodeChanged(recordNode);

		} else {
			log.warn("Could not find node for Record: {}", rec.getName());
		}
		int index = 0;

		// add record to favourites
		DefaultMutableTreeNode categoryNode = findCategoryNode(MainWindowStrings.localize("FAVOURITES_TREE_NAME"));
		log.debug("Found Favourites node: {}", categoryNode);
		
		// find rec's position in the favourites list
		try {
			List<PasswordRecord> records = repository.getFavourites();
			// The favourites list is searched without sorting, so it must already be ordered by
			// recordComparator for the position to be valid; a miss falls back to index 0 and is
			// only logged.
			index = Collections.binarySearch(records, rec, recordComparator);
			if (index < 0) {
				index = 0;
				throw new AppException(String.format("Record: %s, not found in favourites.", rec));
			}
		} catch (AppException e) {
			log.warn("Error adding record: {}, to favourites: {}", rec, e.getLocalizedMessage(), e);
		}

		if (categoryNode != null) {
			// The new node becomes the selection, moving it to the record's favourites entry.
			DefaultMutableTreeNode recordNode_ = new DefaultMutableTreeNode(rec, select);
			DefaultTreeModel model = (DefaultTreeModel) this.getModel();
			model.insertNodeInto(recordNode_, categoryNode, index);
			
			// select new record in favourites
			TreePath treePath = new TreePath(recordNode_.getPath());
			setSelectionPath(treePath);
		}
		else {
			log.warn("Could not find node for Favourites.");
		}
	} 

	public final void refreshRecord(PasswordRecord rec, boolean select) {
		DefaultTreeModel model = (DefaultTreeModel) this.getModel();
		DefaultMutableTreeNode recordNode = findRecordNode(rec, select);
		if (recordNode != null) {
			model.nodeChanged(recordNode);
		} else {
			log.warn("Could not find node for Record: {}", rec.getName());
		}
		
		// remove record from Favourites node to update it
		DefaultMutableTreeNode categoryNode = findCategoryNode(MainWindowStrings.localize("FAVOURITES_TREE_NAME"));
		// Without a favourites node an empty enumeration skips the loop. The loop removes the
		// first favourites child whose text equals the record's name and stops at once, so the
		// enumeration is not read after the children change; a record meant to stay a favourite
		// has to be added again.
		Enumeration recEnum = categoryNode != null ? categoryNode.children() : Collections.emptyEnumeration();
		while (recEnum.hasMoreElements()) {
			Object recordNode_ = recEnum.nextElement();
			if (rec.getName().equals(recordNode_.toString())) {
				model.removeNodeFromParent((MutableTreeNode) recordNode_);
				break;
			}
		}
		// Selection returns to the node found before the removal, when there was one.
		if (recordNode != null) {		
			log.debug("Setting selection path to node: {}", recordNode);
			TreePath treePath = new TreePath(recordNode.getPath());
			setSelectionPath(treePath);
		}

		
	}

	public final void addCategory(Category category, Comparator<Category> categoryComparator)
	{
		int index = 0;
		try
		{
			// The index counts positions in the repository's category list sorted by
			// categoryComparator; for example [Bank, Email, Work] with Email being added gives 1,
			// the root's second child. A miss or repository error inserts at the top.
			List<Category> categories = repository.getCategories(true);
			Collections.sort(categories, categoryComparator);
			index = Collections.binarySearch(categories, category, categoryComparator);

			if (index < 0)
			{
				index = 0;
				throw new AppException(String.format("Could not find Category: %s, in Repository.", category.getName()));
			}
		}
		catch(AppException ex)
		{
			log.warn("Error finding index of Category: {}", category.getName(), ex);
		}

		DefaultMutableTreeNode categoryNode = new DefaultMutableTreeNode(category, true);
		DefaultTreeModel model = (DefaultTreeModel) this.getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

		model.insertNodeInto(categoryNode, root, index);

		// select New created category.
		TreePath treePath = new TreePath(categoryNode.getPath());
		setSelectionPath(treePath);
	}


	/**
	 * Deletes oldCategory from tree and adds newCategory in its
	 * place and re-adds all children.
	 * @param oldCategory the Category to be replaced.
	 * @param newCategory the Category to replace the Old one with.
	 * @param categoryComparator the Category comparator.
	 * @param recordComparator the Record comparator.
	 */
	public final void replaceCategory(Category oldCategory, Category newCategory,
		Comparator<Category> categoryComparator, Comparator<PasswordRecord> recordComparator)
	{
		// Expansion is read before removal because it is lost with the node; isExpanded returns
		// false for the null path used when the old category is absent.
		DefaultMutableTreeNode oldCategoryNode = findCategoryNode(oldCategory.getName());
		TreePath oldPath = oldCategoryNode != null ? new TreePath(oldCategoryNode.getPath()) : null;
		boolean expanded = isExpanded(oldPath);

		removeCategory(oldCategory);

		int index = 0;
		try
		{
			List<Category> categories = repository.getCategories(true);
			Collections.sort(categories, categoryComparator);
			index = Collections.binarySearch(categories, newCategory, categoryComparator);

			if (index < 0)
			{
				index = 0;
				throw new AppException(String.format("Could not find Category: %s, in Repository.", newCategory.getName()));
			}
		}
		catch(AppException ex)
		{
			log.warn("Error finding index of Category: {}", newCategory.getName(), ex);
		}


		DefaultMutableTreeNode newCategoryNode = new DefaultMutableTreeNode(newCategory, true);
		DefaultTreeModel model = (DefaultTreeModel) this.getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

		DefaultMutableTreeNode recordNode;
		try
		{
			// Records are attached with add before the node enters the model, so one insertion
			// event covers the whole subtree; if listing fails the category is still inserted,
			// empty.
			List<PasswordRecord> records = repository.findRecordsByCategory(newCategory.getName());
			Collections.sort(records, recordComparator);
			for (PasswordRecord record : records)
			{
				recordNode = new DefaultMutableTreeNode(record, false);
				newCategoryNode.add(recordNode);
			}
		}
		catch (AppException ex)
		{
			log.warn ("Error finding listing Records for Category: {}", newCategory.getName(), ex);
		}

		model.insertNodeInto(newCategoryNode, root, index);

		TreePath treePath = new TreePath(newCategoryNode.getPath());
		setSelectionPath(treePath);

		if (expanded)
		{
			expandPath(treePath);
		}
	}

	/**
	 * Removing the category node takes all its record nodes with it.
	 */
	public final void removeCategory(Category category)
	{
		DefaultMutableTreeNode categoryNode = findCategoryNode(category.getName());
		if (categoryNode != null)
		{
			DefaultTreeModel model = (DefaultTreeModel) this.getModel();
			model.removeNodeFromParent(categoryNode);
		}
		else
		{
			log.warn("Could not find node for Category: {}", category.getName());
		}
	}


	public final void expandAll()
	{
		TreePath curPath = this.getSelectionPath();
		log.debug("treePath: {}", curPath);
		// getRowCount is re-read each pass and expanding a row adds rows after it, so nested
		// levels get expanded too. Without a selection, row 0 is selected afterwards.
		for (int i = 0; i < this.getRowCount(); i++)
		{
			this.expandRow(i);
		}
		if (curPath == null)
		{
			curPath = this.getPathForRow(0);
		}
		this.setSelectionPath(curPath);
	}


	public final void collapseAll()
	{
		TreePath curPath = this.getSelectionPath();
		log.debug("treePath: {}", curPath);
		// row 0 is the root and stays expanded
		for (int i = 1; i < this.getRowCount(); i++)
		{
			// Collapsing row i hides its descendants' rows, so the next index is the next visible
			// row at that level or above.
			this.collapseRow(i);
		}

		if (curPath == null)
		{
			curPath = this.getPathForRow(0);
		}
		// With JTree's default expandsSelectedPaths, restoring a selection inside a collapsed
		// category expands that category again.
		this.setSelectionPath(curPath);
	}
}
