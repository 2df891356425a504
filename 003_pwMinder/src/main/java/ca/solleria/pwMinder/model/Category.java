package ca.solleria.pwMinder.model;

import ca.solleria.pwMinder.AppException;
import ca.solleria.pwMinder.Icons;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

/**
 * Represents a Category, convertible to and from XML.
 */
public class Category implements CategoryNode {

    private static final Logger logger = LogManager.getLogger(Category.class);

    /**
     * Left null by the no-argument and field constructors; toElement then omits the created and
     * modified attributes.
     */
    private Date createdDate;
    private Date modifiedDate;
    private String name = null;
    private String displayName = null;
    private String description = null;
    private String icon = null;
    private boolean custom = false;
    private boolean hidden = false;

    /**
     * Default Constructor
     */
    public Category() {
    }

    /**
     * Creates a Category.
     *
     * @param name
     * @param displayName
     * @param description
     * @param icon
     * @param custom whether the category is custom
     */
    public Category(String name, String displayName, String description, String icon, boolean custom ) {

        this.name = name;
        this.description = description;
        this.displayName = displayName;
        this.icon = icon;
        this.custom = custom;
    }

    /**
     * Creates a Category from an XML Element.
     * @param categoryElement XML Element with CATEGORY information
     * @throws AppException
     */
    public Category(Element categoryElement) throws AppException {

        // Throws AppException unless the tag is CATEGORY and the CUSTOM and HIDDEN values are Y or
        // N, in any case.
        long currTime = System.currentTimeMillis();
        String status;

        //  make sure that the element passed in is the category element
        String tagName = categoryElement.getName();
        if (!tagName.equals("CATEGORY")) {
            status = String.format("Element passed in is not a CATEGORY tag, but is a %s tag.", tagName);
            logger.warn(status);

            throw new AppException("Element passed in is not a CATEGORY tag.");
        }

        // Holds epoch milliseconds as written by toElement. A missing or non-numeric value falls
        // back to the current time instead of failing.
        String lastModified = categoryElement.getAttributeValue("created");
        if (lastModified != null) {
            try {
                this.createdDate = new Date(Long.parseLong(lastModified));
            } catch (NumberFormatException nfe) {
                logger.warn("Created Date attribute was not a proper timestamp: {}", lastModified, nfe);
                this.createdDate = new Date();
            }
        } else {
            this.createdDate = new Date();
        }
        lastModified = categoryElement.getAttributeValue("modified");
        if (lastModified != null) {
            try {
                this.modifiedDate = new Date(Long.parseLong(lastModified));
            } catch (NumberFormatException nfe) {
                logger.warn("Modified Date attribute was not a proper timestamp: {}", lastModified, nfe);
                this.modifiedDate = new Date();
            }
        } else {
            this.modifiedDate = new Date();
        }

        this.name = categoryElement.getChildText("NAME");
        this.displayName = categoryElement.getChildText("DISPLAY_NAME");
        this.description = categoryElement.getChildText("DESCRIPTION");
        this.icon = categoryElement.getChildText("ICON");
        // CUSTOM is required. If the child is absent, getChildText returns null and the comparison
        // below throws NullPointerException rather than AppException.
        String customFlag = categoryElement.getChildText("CUSTOM");

        if (customFlag.equalsIgnoreCase("Y")) {
            this.custom = true;

        } else if (customFlag.equalsIgnoreCase("N")) {
            this.custom = false;
        } else {
            status = String.format("Value of custom Element is not one of 'Y' or 'N', but is a %s.", customFlag);
            logger.warn(status);

            throw new AppException("Value of custom Element is not one of 'Y' or 'N', but is a " + customFlag + ".");
        }

        // HIDDEN is optional; an absent element is treated the same as "N".
        String hiddenVal = categoryElement.getChildText("HIDDEN");
        if (hiddenVal == null || hiddenVal.equalsIgnoreCase("N")) {
            this.hidden = false;

        } else if (hiddenVal.equalsIgnoreCase("Y")) {

            this.hidden = true;
        } else {
            status = String.format("Value of hidden Element is not one of 'Y' or 'N', but is a %s.", hiddenVal);
            logger.warn(status);
            throw new AppException("Value of hidden Element is not one of 'Y' or 'N', but is a " + hiddenVal + ".");
        }

        long endTime = System.currentTimeMillis();
        logger.debug("Time to create category '{}': {} ms.", this.toString(), (endTime - currTime));
    }

    /**
     * hasRecords will return true if there are Records in the specified database
     * that have a category that matches a name attribute of the specified category.
     *
     * @param repository Repository of category to check for Records.
     * @param category Category to check for Records.
     * @return boolean to indicate if the specified category has associated Records.
     */
    public static boolean hasRecords(Repository repository, Category category){

        // Matches on the key name, not the display name. A lookup error is logged and reported as
        // true, so a category is never treated as empty when the check fails.
        boolean status = false;

        try {
            List records = repository.findRecordsByCategory(category.name);
            if (records.size() > 0 ){
                status = true;
            }

        } catch (AppException e) {
            logger.error("Error checking for associated records, for category: {}", category.name, e);
            status = true;
        }


        return status;
    }
    /**
     * Returns date when Category was created.
     *
     * @return Date that indicates when the Category was created.
     */
    public final Date getCreated() {
        return this.createdDate;
    }

    /**
     * Sets date when Category was created.
     *
     * @param date Date that indicates when the Category was created.
     */
    public final void setCreated(Date date) {
        this.createdDate = date;
    }

    /**
     * Sets date when the record was last modified.
     *
     * @param date Date indicating when the Category was last modified.
     */
    public final void setModified(Date date) {
        this.modifiedDate = date;
    }


    /**
     * Returns Category description.
     *
     * @return String containing Category description
     */
    @Override
    public final String getDescription() {
        return this.description;
    }

    /**
     * Sets the Category description.
     *
     * @param description New Category description.
     */
    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the Category key name.  This is used by the program, and is not displayed
     * to the user.
     *
     * @return String containing Category key name
     */
    @Override
    public final String getName() {
        return this.name;
    }

    /**
     * Sets the category key name.
     *
     * @param name Category name.
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the Category display name, which is what is shown to the user.
     *
     * @param displayName String containing the Displayed Category Name.
     */
    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Method that will return true if this is a custom category, or false otherwise.
     *
     * @return boolean flag to indicate if it is a custom category or not.
     */
    @Override
    public final boolean isCustom() {
        return this.custom;
    }

    /**
     * Sets the icon associate with this category.
     *
     * @param icon String representing icon
     */
    public final void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Method sets whether this Category is custom.
     *
     * @param isCustom boolean flag to determine if the Category is custom or not.
     */
    public final void markCustom(boolean isCustom) {
        this.custom = isCustom;
    }

    /**
     * Method returns boolean to indicate if the Category is hidden or not.
     *
     * @return boolean flag to determine if Category is hidden or not
     */
    public final boolean isHidden() {
        return this.hidden;
    }

    /**
     * Method sets flag to indicate if Category is hidden.
     *
     * @param isHidden boolean flag to determine if the Category is hidden or not.
     */
    public final void setHidden(boolean isHidden) {
        this.hidden = isHidden;
    }


    /**
     * Returns icon associate with this Category.
     *
     * @return ImageIcon referencing icon for this category.
     */
    @Override
    public final ImageIcon getIcon(boolean isOpen) {

        ImageIcon folderIcon;

        // Custom categories get their own pair of folder icons, chosen by open state.
        if (this.custom) {
            if (isOpen) {
                folderIcon = Icons.getTreeFolderOpenCustomIcon();
            } else {
                folderIcon = Icons.getTreeFolderClosedCustomIcon();
            }

        } else {
            if (isOpen) {
                folderIcon = Icons.getTreeFolderOpenIcon();
            } else {
                folderIcon = Icons.getTreeFolderClosedIcon();
            }
        }

        return folderIcon;
    }


    /**
     * Method overrides default equals comparator.
     *
     * @param obj Object to compare against
     * @return true if equal, or false otherwise
     */
    @Override
    public boolean equals(final Object obj) {

        // Requires the same class, so subclasses are never equal. Compares the four text fields
        // and both flags, but not the dates. Null text fields are equal only to null.
        boolean status = false;

        if (obj != null) {
            if (obj.getClass().equals(this.getClass())) {
                Category item = (Category) obj;

                status = (Objects.equals(this.name, item.name) &&
                        Objects.equals(this.displayName, item.displayName) &&
                        Objects.equals(this.description, item.description) &&
                        Objects.equals(this.icon, item.icon) &&
                        this.custom == item.custom &&
                        this.hidden == item.hidden);

            }
        }

        return status;
    }

    /**
     * Overrides hashCode function.
     *
     * @return int representation for hash code for Category.
     */
    @Override
    public int hashCode() {

        // Uses only the four text fields, with nulls counted as 0, so equal objects hash alike.
        // Categories that differ only in their flags collide.
        int hash = 651;

        hash = hash + (null == this.name ? 0 : this.name.hashCode());
        hash = 31 * hash + (null == this.displayName ? 0 : this.displayName.hashCode());
        hash = 31 * hash + (null == this.description ? 0 : this.description.hashCode());
        hash = 31 * hash + (null == this.icon ? 0 : this.icon.hashCode());

        return hash;
    }

    /**
     * Returns debugging representation of Category .
     *
     * @return String suitable for outputting Category.
     */
    public final String toDebugString() {

        StringBuilder sb = new StringBuilder("");

        sb.append("name: " + this.name);
        sb.append("description; description: " + this.description);

        return sb.toString();
    }

    /**
     * Returns String containing Category name.
     *
     * @return String containing Category name.
     */
    @Override
    public final String toString() {

        return this.name;
    }


    /**
     * Converts the current Category entity into the appropriate
     * XML structure.
     *
     * @return JDOM Element Object containing category in XML format.
     */
    public final Element toElement() throws NullPointerException {

        // Builds the structure read by Category(Element). The reader looks children up by name, so
        // the child order here is not required.
        long startTime = System.currentTimeMillis();

        Element categoryRootElement = new Element("CATEGORY");

        if (this.createdDate != null) {
            categoryRootElement.setAttribute("created", Long.toString(this.createdDate.getTime()));
        }
        if (this.modifiedDate != null) {
            categoryRootElement.setAttribute("modified", Long.toString(this.modifiedDate.getTime()));
        }


        Element nameElement = new Element("NAME");
        nameElement.setText(this.name);

        Element displayNameElement = new Element("DISPLAY_NAME");
        displayNameElement.setText(this.displayName);

        Element descriptionElement = new Element("DESCRIPTION");
        descriptionElement.setText(this.description);

        Element iconElement = new Element("ICON");
        iconElement.setText(this.icon);

        Element customElement = new Element("CUSTOM");
        // Y and N are the only values the XML constructor accepts for CUSTOM and HIDDEN.
        if (this.custom) {
            customElement.setText("Y");
        } else {
            customElement.setText("N");
        }

        Element hiddenElement = new Element("HIDDEN");
        if (this.hidden) {
            hiddenElement.setText("Y");
        } else {
            hiddenElement.setText("N");
        }

        categoryRootElement.addContent(nameElement);
        categoryRootElement.addContent(displayNameElement);
        categoryRootElement.addContent(descriptionElement);
        categoryRootElement.addContent(iconElement);
        categoryRootElement.addContent(customElement);
        categoryRootElement.addContent(hiddenElement);

        long endTime = System.currentTimeMillis();
        logger.debug("Time for xml conversion for category '{}': {} ms.", this.toDebugString(), (endTime - startTime));

        return categoryRootElement;
    }
}
