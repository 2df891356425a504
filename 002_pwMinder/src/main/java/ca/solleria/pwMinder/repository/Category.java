/*
 * Holds one category of the repository: its name, display name, description, icon name, created
 * and modified dates, and custom and hidden flags. The Element constructor reads a CATEGORY
 * element, and toXml writes one in the same shape: dates as epoch-millisecond attributes and the
 * two flags as Y or N child text. getIcon picks one of four folder images from the custom flag and
 * the expanded state. hasAssociatedRecords asks a Repository for records filed under the
 * category's name.
 */
package ca.solleria.pwMinder.repository;

import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.PwMinderException;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

public class Category implements NamedEntity {
    private static Logger logger = LogManager.getLogger( Category.class );

    /**
     * Tag and attribute names shared by the Element constructor and toXml; changing one changes
     * both the XML written and the XML accepted.
     */
    private final static String categoryTag = "CATEGORY";
    private static String createdAttribute = "created";
    private static String modifiedAttribute = "modified";
    private final static String nameTag = "NAME";
    private final static String displayNameTag = "DISPLAY_NAME";
    private final static String descriptionTag = "DESCRIPTION";
    private final static String iconTag = "ICON";
    private final static String customTag = "CUSTOM";
    private final static String hiddenTag = "HIDDEN";

    private Date createdDate;
    private Date modifiedDate;
    /**
     * Package-private, so code in this package can read the name directly without the getter.
     */
    String name = null;
    private String displayName = null;
    private String description = null;
    private String icon = null;
    private boolean custom = false;
    boolean hidden = false;

    /**
     * Leaves the dates null, so toXml writes no created or modified attribute for such an object
     * until the setters are called.
     */
    public Category(){

    }

    /**
     * Dates stay null here as well; hidden keeps its default of false.
     */
    public Category(String name, String displayName, String description, String iconString, boolean custom){
        this.name = name;
        this.description = description;
        this.displayName = displayName;
        this.icon = iconString;
        this.custom = custom;
    }

    /**
     * The element must be named CATEGORY; any other element raises PwMinderException before a
     * field is set.
     */
    public Category(Element categoryElement)
            throws PwMinderException {
        long timingBelt = System.currentTimeMillis();
        String categoryTagText;
        if( ! (categoryTagText = categoryElement.getName()).equals( categoryTag ) ){
            logger.warn( "Element passed in is not a {} tag, but is a {} tag.",
                    categoryTag, categoryTagText );
            throw new PwMinderException( "Element passed in is not a " + categoryTag + " tag." );
        }
        String attributeValue;
        // The attribute holds epoch milliseconds as toXml writes them; a missing or non-numeric
        // value falls back to the current time instead of failing.
        if( (attributeValue = categoryElement.getAttributeValue( createdAttribute )) != null ) {
            try {
                createdDate = new Date( Long.parseLong( attributeValue ) );
            } catch (NumberFormatException e) {
                logger.warn( "Created Date attribute was not a proper timestamp: {}", attributeValue, e );
                createdDate = new Date();
            }
        }
        else {
            createdDate = new Date();
        }

        if( (attributeValue = categoryElement.getAttributeValue( modifiedAttribute )) != null ) {
            try{
                modifiedDate = new Date( Long.parseLong( attributeValue ) );
            } catch (NumberFormatException e) {
                logger.warn( "Modified Date attribute was not a proper timestamp: {}", attributeValue, e );
                modifiedDate = new Date();
            }
        }
        else {
            modifiedDate = new Date();
        }

        String elementText;
        // getChildText yields null for a missing child, so these four fields may end up null.
        name = categoryElement.getChildText(nameTag );
        displayName = categoryElement.getChildText( displayNameTag );
        description = categoryElement.getChildText( descriptionTag );
        icon = categoryElement.getChildText( iconTag );
        // Matching ignores case, so "y" and "Y" both set custom; any text other than Y or N raises
        // PwMinderException.
        if(( elementText = categoryElement.getChildText( customTag )).equalsIgnoreCase( "Y" )){
            custom = true;
        }
        else if (elementText.equalsIgnoreCase( "N" )){
            this.custom = false;
        }
        else {
            logger.warn( "Value of custom Element is not one of 'Y' or 'N', but is a {}.",
                    elementText );
            throw new PwMinderException( "Value of custom Element is not one of 'Y' or 'N', but is a "
                    + elementText + "." );
        }

        // a missing hidden entry counts as not hidden
        if ( (elementText = categoryElement.getChildText( hiddenTag )) == null
                || elementText.equalsIgnoreCase( "N" ) ){
            hidden = false;
        }
        else if(elementText.equalsIgnoreCase( "Y" )){
            hidden = true;
        }
        else {
            logger.warn("Value of hidden Element is not one of 'Y' or 'N', but is a {}.",
                    elementText );
            throw new PwMinderException( "Value of hidden Element is not one of 'Y' or 'N', but is a "
                    + elementText + "." );
        }
        // Elapsed milliseconds since the start of the constructor, logged at debug level.
        timingBelt = System.currentTimeMillis() - timingBelt;
        logger.debug( "Time to create category '{}': {} ms.", this.toString(), timingBelt );
    }

    /**
     * Returns true if there are associated records in the passed in repository for the category.
     * @param repository - the categories repository
     * @param category - the category to check
     * @return boolean - whether there are associated records in the category
     */
    public static boolean hasAssociatedRecords(Repository repository, Category category){
        // Records are looked up by the category's name only, so another category with the same
        // name shares the answer.
        boolean hasAssociatedRecords = false;

        try {
            List associatedRecords = repository.getRecordsByCategory( category.name );
            if( associatedRecords.size() > 0 ){
                hasAssociatedRecords = true;
            }
        } catch (PwMinderException pwme) {
            logger.error( "Error checking for associated records, for category: {}", category.name, pwme );
            // A repository failure is reported as true, so a category whose records cannot be
            // checked counts as having records.
            hasAssociatedRecords = true;
        }

        return hasAssociatedRecords;
    }

    /**
     * @return the createdDate
     */
    public final Date getCreatedDate() {
        return createdDate;
    }

    /**
     * @param createdDate the createdDate to set
     */
    public final void setCreatedDate( Date createdDate ) {
        this.createdDate = createdDate;
    }

    /**
     * @return the modifiedDate
     */
    private Date getModifiedDate() {
        return modifiedDate;
    }

    /**
     * @param modifiedDate the modifiedDate to set
     */
    public final void setModifiedDate( Date modifiedDate ) {
        this.modifiedDate = modifiedDate;
    }

    /**
     * @return description of the Category
     */
    @Override
    public final String getDescription() {
        return description;
    }

    /**
     * @param description to set
     */
    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return name of the Category
     */
    @Override
    public final String getName() {
        return name;
    }

    /**
     * @param name to set
     */
    public final void setName(String name) {
        this.name = name;
    }

    public final String getDisplayName() {
        return displayName;
    }

    /**
     * @param displayName to set
     */
    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns the stored icon name, unlike the public getIcon(boolean), which returns an image
     * chosen from the flags.
     */
    private String getIcon() {
        return icon;
    }

    /**
     * @param iconString the icon name to set
     */
    public final void setIcon(String iconString) {
        this.icon = iconString;
    }

    /**
     * @return boolean whether user defined (true)
     */
    @Override
    public final boolean isCustom() {
        return custom;
    }

    /**
     * Sets whether the category is custom (user defined).
     * @param custom true if user defined
     */
    public final void setCustom(boolean custom) {
        this.custom = custom;
    }

    /**
     * @return boolean whether hidden (true)
     */
    @Override
    public final boolean isHidden() {
        return hidden;
    }

    /**
     * @param hidden to set
     */
    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }


    @Override
    public final ImageIcon getIcon(boolean expanded) {
        ImageIcon nodeImage;
        // The custom flag picks the custom or standard folder set, and expanded picks the open or
        // closed image, giving four possible results.
        if (custom) {
            if (expanded) {
                nodeImage = Icons.getFolderOpenCustomIcon();
            } else {
                nodeImage = Icons.getFolderClosedCustomIcon();
            }
        } else {
            if (expanded) {
                nodeImage = Icons.getFolderOpenIcon();
            }
            else {
                nodeImage = Icons.getFolderClosedIcon();
            }
        }
        return nodeImage;
    }

    /**
     * Two categories are equal when their name, display name, description, icon, custom and hidden values are equal.
     */
    @Override
    public boolean equals(Object testObject) {
        boolean equals = false;
        if( testObject != null) {
            // The exact class must match, so an instance of a subclass never equals a plain
            // Category; the dates are not compared.
            if (testObject.getClass().equals( this.getClass() )) {
                Category testCategory = (Category) testObject;
                equals = Objects.equals( this.name, testCategory.name ) &&
                        Objects.equals( this.displayName, testCategory.displayName ) &&
                        Objects.equals( this.description, testCategory.description ) &&
                        Objects.equals( this.icon, testCategory.icon ) &&
                        this.custom == testCategory.custom &&
                        this.hidden == testCategory.hidden;
            }
        }
        return equals;
    }

    /**
     * Returns the hashcode using the name, display name, description and icon values of the object.
     */
    @Override
    public int hashCode(){
        // Mixes only the four string fields, which are all compared in equals, so equal objects
        // get equal hashes. With every field null the result is 651 * 31^3 = 19,393,941; with the
        // name "a" (hash 97) and the rest null it is 748 * 29,791 = 22,283,668. Longer strings
        // overflow int and wrap silently.
        int prime = 31;
        int hashValue = 651;
        hashValue += (this.name == null ? 0 : this.name.hashCode() );
        hashValue = hashValue*prime + (this.displayName == null ? 0 : this.displayName.hashCode() );
        hashValue = hashValue*prime + (this.description == null ? 0 : this.description.hashCode() );
        hashValue = hashValue*prime + (this.icon == null ? 0 : this.icon.hashCode() );
        return hashValue;
    }

    /**
     * Returns a String with the name and description of the category.
     *
     * @return String
     */
    public final String describe(){
        // The two parts are joined without a separator: name "Email" and description "Mail" give
        // "name: Emaildescription; description: Mail".
        StringBuilder stringBuilder = new StringBuilder( "" );

        stringBuilder.append( "name: " + this.name );
        stringBuilder.append( "description; description: " + this.description ) ;

        return stringBuilder.toString();
    }

    @Override
    public String toString(){
        // Returns the bare name, which is null for a Category built with the no-argument
        // constructor.
        return this.name;
    }

    /**
     * Returns an Element Object based on the current data values in this object.
     * @return Element
     */
    public final Element toXml() throws NullPointerException{
        long timingBelt = System.currentTimeMillis();
        Element categoryElement = new Element( categoryTag );
        Element categoryName, displayName, description, icon, custom, hidden;

        // Each date attribute is written only when its date is set, matching the constructor's
        // fallback to the current time when an attribute is absent.
        if(this.createdDate != null) {
            categoryElement.setAttribute( createdAttribute, Long.toString( this.createdDate.getTime() ) );
        }
        if(this.modifiedDate != null) {
            categoryElement.setAttribute( modifiedAttribute, Long.toString( this.modifiedDate.getTime() ) );
        }

        categoryName = new Element(nameTag);
        categoryName.setText(this.name);

        displayName = new Element(displayNameTag);
        displayName.setText(this.displayName);

        description = new Element(descriptionTag);
        description.setText(this.description);

        icon = new Element(iconTag);
        icon.setText(this.icon);

        custom = new Element(customTag);
        // Writes the same Y or N text that the Element constructor accepts, so a written category
        // reads back with the same flags.
        if(this.custom){
            custom.setText("Y");
        }
        else {
            custom.setText("N");
        }

        hidden = new Element(hiddenTag);
        if(this.hidden){
            hidden.setText("Y");
        }
        else {
            hidden.setText("N");
        }

        // Children are added in a fixed order; the constructor finds them by tag name, so the
        // order does not affect reading.
        categoryElement.addContent(categoryName);
        categoryElement.addContent(displayName);
        categoryElement.addContent(description);
        categoryElement.addContent(icon);
        categoryElement.addContent(custom);
        categoryElement.addContent(hidden);

        timingBelt = System.currentTimeMillis() - timingBelt;
        logger.debug("Time for xml conversion for category '{}': {} ms.", this.describe(), timingBelt);
        return categoryElement;
    }

}
