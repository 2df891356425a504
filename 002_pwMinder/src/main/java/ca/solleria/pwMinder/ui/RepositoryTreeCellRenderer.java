/*
 * Renders each node of the repository tree from the NamedEntity held in the node's user object.
 * The label shows the entity's name, its description as a tooltip, and its icon. Font and colour
 * are then chosen by entity type: Repository, Category, FavouritesCategory, PasswordRecord or
 * other. Swing reuses this single renderer component for every cell, so each call resets the text,
 * tooltip, icon and font. The foreground is also reset by the superclass call, so nothing set for
 * one cell carries into the next.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.repository.Category;
import ca.solleria.pwMinder.repository.FavouritesCategory;
import ca.solleria.pwMinder.repository.NamedEntity;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.repository.Repository;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handles rendering of tree cells.
 */
public class RepositoryTreeCellRenderer extends DefaultTreeCellRenderer
{
	private static Logger logger = LogManager.getLogger(RepositoryTreeCellRenderer.class);
	
	/** Serialization version */
	private static final long serialVersionUID = 4485503276104951310L;

	/**
	 * Used only to decide whether a password record's name is a favourite, so it must be the
	 * repository whose tree this renderer draws.
	 */
	private Repository repository;
	
	/**
	 * Constructs a new <code>RepositoryTreeCellRenderer</code>
	 * @param repository selected repository.
	 */
	public RepositoryTreeCellRenderer(Repository repository)
	{
		this.repository = repository;
		
		logger.debug("Created cell renderer");
	}

	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	@Override
	public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus)
	{
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		
		// Captured after the superclass call, so it holds the normal selected or unselected text
		// colour that non-favourite records fall back to.
		Color baseColour = getForeground();
				
		Font treeFont = tree.getFont();
	
		// The repository root is drawn 2 points larger and bold. For example, a 12-point tree font
		// gives a 14-point bold root, while categories stay at 12 points bold.
		float baseFontSize = treeFont.getSize() + 2.0f;		
		Font repositoryNameFontBold = treeFont.deriveFont(baseFontSize).deriveFont(Font.BOLD);
		Font categoryNameFont = new Font(treeFont.getFamily(), Font.BOLD, treeFont.getSize());  
		
		try
		{
	        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
	        
	        // Every node's user object must be a NamedEntity. A different object, or a null
	        // description, throws a RuntimeException, which is logged below, and the cell keeps
	        // whatever had been set before the failure.
	        NamedEntity userObject = (NamedEntity) treeNode.getUserObject();
	        
			setText(userObject.getName());
			
			String description = userObject.getDescription();		
			if (!description.equalsIgnoreCase("")) //$NON-NLS-1$
			{
				setToolTipText(description);
			}			
		
			else
			{
				// Cleared explicitly because the renderer is reused, so an earlier cell's tooltip
				// would otherwise remain on nodes without a description.
				setToolTipText(null);			
			}
				
			setIcon(userObject.getIcon(expanded));
	
	        if (userObject instanceof Repository)
	        {
				Repository toplevelNode = (Repository) userObject;
	        	// In search mode an unselected root is greyed. A selected root keeps the selection
	        	// colour set by the superclass.
	        	if (toplevelNode.isInSearchMode())
				{
			        if (!sel) 
			        {
			        	setFont(repositoryNameFontBold);
			        	setForeground(Color.GRAY);
			        }	
			        
			        else
			        {
			        	setFont(repositoryNameFontBold);
			        }
				}	
	
				else 
				{
					setFont(repositoryNameFontBold);
				}	        	
	        }
	        
	        else if (userObject instanceof Category)
	        {
		        setFont(categoryNameFont);
		        
		        // Colour is changed only for unselected categories, so selection highlighting
		        // stays readable. Custom categories get a blue that depends on whether the flat
		        // dark theme is active, and the other categories get a grey.
		        if (!sel) 
		        {
		            if (userObject.isCustom())
		            {
						if (DesktopUtils.isFlatDarkTheme())
						{
							setForeground(ThemeColors.STEEL_BLUE);
						}
						
						else
						{
							setForeground(ThemeColors.DARK_BLUE);
						}
		            }
		            
		            else
		            {
		            	if (DesktopUtils.isFlatDarkTheme())
						{
		            		setForeground(Color.LIGHT_GRAY);
						}
		            	
		            	else
		            	{
			            	setForeground(Color.DARK_GRAY);
		            	}
		            }		
		        }		            	
	        } 
	        
	        else if (userObject instanceof FavouritesCategory)
	        {
		        setFont(categoryNameFont);
		        // Selected favourites keep the selection colour set by the superclass.
		        if (!sel) setForeground(ThemeColors.getFavouriteCategoryColor());
	        }
	        
	        else if (userObject instanceof PasswordRecord)
	        {
	        	setFont(treeFont);
	        	PasswordRecord record = (PasswordRecord) userObject;
	        	if (!sel)
	        	{
	        		// Favourites are matched by record name, so all records that share a favourite
	        		// name get the favourite colour.
	        		if (repository.isFavourite(record.getName()))
	        		{
	        			setForeground(ThemeColors.getFavouriteRecordColor());
	        		}
	        		
	        		else
	        		{
	        			setForeground(baseColour);
	        		}
	        	}
	        }	        	        
	        
	        else
	        {
				setFont(treeFont);	        	
	        }
	        
	        logger.debug("Node: {}, Font: {}, Color:{}", userObject.getName(), getFont(), getForeground());
		}
		
		catch (RuntimeException e)
		{
			// Catching here lets a bad node still render with its defaults instead of breaking the
			// painting of the whole tree.
			logger.error("Error setting up node properties", e);
		}

        return this;
	}	
}
