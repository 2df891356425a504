package ca.solleria.pwMinder.category;

import ca.solleria.pwMinder.IconResources;
import ca.solleria.pwMinder.PwMinderException;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

/**
 * The Category class represents a single category within PWMinder.
 */

public class Category implements CategoryNode
{
   /**
    * Interface comment: Category and FavouritesCategory both implement CategoryNode, so tree code
    * can handle either one through it.
    */
   private static Logger logger = LogManager.getLogger(Category.class);
   private static final String c_CATEGORY_TAG = "CATEGORY";
   private static final String c_CREATED_ATTR = "created";
   private static final String c_MODIFIED_ATTR = "modified";
   private static final String c_NAME_TAG = "NAME";
   private static final String c_DISPLAY_NAME_TAG = "DISPLAY_NAME";
   private static final String c_DESCRIPTION_TAG = "DESCRIPTION";
   private static final String c_ICON_TAG = "ICON";
   private static final String c_CUSTOM_TAG = "CUSTOM";
   private static final String c_HIDDEN_TAG = "HIDDEN";

   /**
    * After the Element constructor these dates are never null; the other constructors leave them
    * null until a setter is called.
    */
   private Date createdDate;
   private Date modifiedDate;
   /**
    * Package-private so hasAssociatedRecords can read it directly.
    */
   String name = null;
   private String displayName = null;
   private String description = null;
   private String iconString = null;
   private boolean custom = false;
   boolean hidden = false;


   // constructors
   public Category()
   {
   }

   // the customCategory argument sets whether the category is custom
   public Category(String categoryName, String displayName, String description,
                   String iconName, boolean customCategory)
   {
      // Dates stay null here, so toXmlElement writes no created or modified attribute unless a
      // setter runs first.
      this.name = categoryName;
      this.description = description;
      this.displayName = displayName;
      this.iconString = iconName;
      this.custom = customCategory;
   }

   /**
    * Constructor that takes an Element representing a category and creates
    * a category object.  Assumes well-formedness of input.
    * Missing or malformed created and modified dates are replaced by the current time.
    *
    * @param element XML Element
    * @throws PwMinderException For error creating Category
    */
   public Category(Element element) throws PwMinderException
   {
      long startTime;
      String created, updated;
      String customText, hiddenText;
      String elementName;

      startTime = System.currentTimeMillis();

      // The tag is checked before anything else, so a wrong element fails before any child is
      // read.
      if (!(elementName = element.getName()).equals(c_CATEGORY_TAG))
      {
         logger.warn("Element passed in is not a {} tag, but is a {} tag.", c_CATEGORY_TAG, elementName);
         throw new PwMinderException("Element passed in is not a " + c_CATEGORY_TAG + " tag.");
      }

      // The attribute holds epoch milliseconds as decimal text, the form toXmlElement writes. For
      // example, "1500" is 1.5 seconds after the epoch.
      if ((created = element.getAttributeValue(c_CREATED_ATTR)) != null)
      {
         try
         {
            createdDate = new Date(Long.parseLong(created));
         }
         catch (NumberFormatException nfe)
         {
            logger.warn("Created Date attribute was not a proper timestamp: {}", created, nfe);
            // TODO should this throw an error
            createdDate = new Date(); // return something non-null
         }
      }
      else
      {
         createdDate = new Date();
      }

      if ((updated = element.getAttributeValue(c_MODIFIED_ATTR)) != null)
      {
         try
         {
            modifiedDate = new Date(Long.parseLong(updated));
         }
         catch (NumberFormatException nfe)
         {
            logger.warn("Modified Date attribute was not a proper timestamp: {}", updated, nfe);
            // TODO should this throw an error
            modifiedDate = new Date(); // return something non-null
         }
      }
      else
      {
         modifiedDate = new Date();
      }


      // JDOM's getChildText returns null for an absent child, so each of these fields may end up
      // null.
      name = element.getChildText(c_NAME_TAG);
      displayName = element.getChildText(c_DISPLAY_NAME_TAG);
      description = element.getChildText(c_DESCRIPTION_TAG);
      iconString = element.getChildText(c_ICON_TAG);

      // CUSTOM must be present. If it is absent, customText is null and this call throws
      // NullPointerException instead of PwMinderException. Matching ignores case, so "y" is
      // accepted.
      if ((customText = element.getChildText(c_CUSTOM_TAG)).equalsIgnoreCase("Y"))
      {
         custom = true;
      }
      else if (customText.equalsIgnoreCase("N"))
      {
         custom = false;
      }
      else
      {
         logger.warn("Value of {} Element is not one of 'Y' or 'N', but is a {}.", "custom", customText);
         throw new PwMinderException("Value of " + "custom" +
                                     " Element is not one of 'Y' or 'N', but is a " + customText + ".");
      }

      // HIDDEN is optional. An absent element counts as "N"; any value other than Y or N, in any
      // case, is rejected.
      hiddenText = element.getChildText(c_HIDDEN_TAG);
      if (hiddenText == null || hiddenText.equalsIgnoreCase("N"))
      {
         hidden = false;
      }
      else if (hiddenText.equalsIgnoreCase("Y"))
      {
         hidden = true;
      }
      else
      {
         logger.warn("Value of {} Element is not one of 'Y' or 'N', but is a {}.", "hidden", hiddenText);
         throw new PwMinderException("Value of " + "hidden" +
                                     " Element is not one of 'Y' or 'N', but is a " + hiddenText + ".");
      }

      // Timing is only logged at debug level. toString gives the category name.
      if (logger.isDebugEnabled())
      {
         long endTime;

         endTime = System.currentTimeMillis() - startTime;

         logger.debug("Time to create category '{}': {} ms.", this.toString(), endTime);
      }
   }

   /**
    * Checks whether any records reference the category passed in.
    *
    * @param repository Items in this repository
    * @param category Category to check against
    *
    * @return Whether category has associated records
    */
   public static boolean hasAssociatedRecords(Repository repository, Category category)
   {
      boolean result = false;
      List records;

      // A lookup failure is reported as true, so a category is never treated as unused when the
      // check fails.
      try
      {
         records = repository.findRecordsByCategory(category.name);
         result = (records.size() > 0);
      }
      catch (PwMinderException pwme)
      {
         logger.error("Error checking for associated records, for category: {}", category.name, pwme);
         result = true;
      }

      return (result);
   }

   // accessors

   /**
    * Getter for field createdDate.
    *
    * @return the createdDate
    */
   public final Date getCreatedDate()
   {
      // This returns the stored Date itself, so a caller changing it also changes this category.
      return createdDate;
   }

   /**
    * Setter for field createdDate.
    *
    * @param createdDate the createdDate to set
    */
   public final void setCreatedDate(Date createdDate)
   {
      this.createdDate = createdDate;
   }

   /**
    * Getter for field modifiedDate.
    *
    * @return the modifiedDate
    */
   private Date getModifiedDate()
   {
      return modifiedDate;
   }

   /**
    * Setter for field modifiedDate.
    *
    * @param modifiedDate the modifiedDate to set
    */
   public final void setModifiedDate(Date modifiedDate)
   {
      this.modifiedDate = modifiedDate;
   }

   /**
    * Getter for field description.
    *
    * @return the description
    */
   @Override
   public final String getDescription()
   {
      return description;
   }

   /**
    * Setter for field description.
    *
    * @param description the description to set
    */
   public final void setDescription(String description)
   {
      this.description = description;
   }

   /**
    * Getter for field name.
    *
    * @return the name
    */
   @Override
   public final String getName()
   {
      return name;
   }

   /**
    * Setter for field name.
    *
    * @param categoryName the name to set
    */
   public final void setName(String categoryName)
   {
      this.name = categoryName;
   }

   /**
    * Getter for field displayName.
    *
    * @return the displayName
    */
   private String getDisplayName()
   {
      return displayName;
   }

   /**
    * Setter for field displayName.
    *
    * @param displayName the displayName to set
    */
   public final void setDisplayName(String displayName)
   {
      this.displayName = displayName;
   }

   /**
    * Getter for field iconString.
    *
    * @return the iconString
    */
   private String getIconString()
   {
      return iconString;
   }

   /**
    * Setter for field iconString.
    *
    * @param iconString the iconString to set
    */
   public final void setIconString(String iconString)
   {
      this.iconString = iconString;
   }

   /**
    * Getter for field custom.
    *
    * @return the custom
    */
   @Override
   public final boolean isCustom()
   {
      return custom;
   }

   /**
    * Setter for field custom.
    *
    * @param custom the custom to set
    */
   public final void setCustom(boolean custom)
   {
      this.custom = custom;
   }

   /**
    * Getter for field hidden.
    *
    * @return the hidden
    */
   @Override
   public final boolean isHidden()
   {
      return hidden;
   }

   /**
    * Setter for field hidden.
    *
    * @param hidden the hidden to set
    */
   public final void setHidden(boolean hidden)
   {
      this.hidden = hidden;
   } // setHidden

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
      ImageIcon nodeImage;

      // Custom categories get their own folder icons. The expanded flag picks the open or closed
      // variant.
      if (custom)
      {
         if (expanded)
         {
            nodeImage = IconResources.getFolderOpenCustomTreeIcon();
         }
         else
         {
            nodeImage = IconResources.getFolderClosedCustomTreeIcon();
         }
      }
      else
      {
         if (expanded)
         {
            nodeImage = IconResources.getFolderOpenTreeIcon();
         }
         else
         {
            nodeImage = IconResources.getFolderClosedTreeIcon();
         }
      }

      return (nodeImage);
   }

   /**
    * Method to compare Category objects to other objects.
    *
    * @param testObject Object to compare with the current one
    *
    * @return boolean value of equivalence
    */
   @Override
   public boolean equals(Object testObject)
   {
      boolean result = false;

      if (testObject != null)
      {
         // The classes must match exactly, so an instance of a subclass never equals a Category.
         if (testObject.getClass().equals(getClass()))
         {
            Category category;

            category = (Category) testObject;

            result = (Objects.equals(this.name, category.name)) && (Objects.equals(this.displayName, category.displayName)) &&
                     (Objects.equals(this.description, category.description)) && (Objects.equals(this.iconString, category.iconString)) &&
                     (this.custom == category.custom) && (this.hidden == category.hidden);
         }
      }

      return (result);
   }

   /**
    * Method to get a hashCode for this object.
    *
    * @return hashCode value
    */
   @Override
   public int hashCode()
   {
      // Only the four strings feed the hash. Equal objects share those strings, so leaving out
      // custom and hidden keeps this consistent with equals. A null field contributes 0.
      int result = 21;
      result = 31 * result + (name == null
                              ? 0
                              : name.hashCode());
      result = 31 * result + (displayName == null
                              ? 0
                              : displayName.hashCode());
      result = 31 * result + (description == null
                              ? 0
                              : description.hashCode());
      result = 31 * result + (iconString == null
                              ? 0
                              : iconString.hashCode());

      return (result);
   }

   /**
    * Routine to display the relevant portions of the category on a single line.
    *
    * @return Object describing the category in one line
    */
   public final String describe()
   {
      StringBuilder result;

      result = new StringBuilder("");
      result.append("name: " + name);
      result.append("description; description: " + description);

      return result.toString();
   }

   /**
    * Returns the name as the default representation.
    *
    * @return name string
    */
   @Override
   public String toString()
   {
      return name;
   }

   /**
    * Method to return an Element (from JDOM) representing this object.
    *
    * @return Element Object containing XML representation of the category.
    * @throws NullPointerException For unsupported objects
    */

   public final Element toXmlElement() throws NullPointerException
   {
      Element jdomElement;
      Element nameElement;
      Element displayNameElement;
      Element descriptionElement;
      Element iconElement;
      Element customElement;
      Element hiddenElement;
      long startTime;

      startTime = System.currentTimeMillis();

      // This produces the layout the Element constructor reads back. The dates are written as
      // millisecond strings, and only when they are set.
      jdomElement = new Element(c_CATEGORY_TAG);

      if (createdDate != null)
      {
         jdomElement.setAttribute(c_CREATED_ATTR, Long.toString(createdDate.getTime()));
      }

      if (modifiedDate != null)
      {
         jdomElement.setAttribute(c_MODIFIED_ATTR, Long.toString(modifiedDate.getTime()));
      }

      nameElement = new Element(c_NAME_TAG);
      nameElement.setText(name);

      displayNameElement = new Element(c_DISPLAY_NAME_TAG);
      displayNameElement.setText(displayName);

      descriptionElement = new Element(c_DESCRIPTION_TAG);
      descriptionElement.setText(description);

      iconElement = new Element(c_ICON_TAG);
      iconElement.setText(iconString);

      customElement = new Element(c_CUSTOM_TAG);
      // Custom and hidden are always written as Y or N, the only values the Element constructor
      // accepts.
      if (custom)
      {
         customElement.setText("Y");
      }
      else
      {
         customElement.setText("N");
      }

      hiddenElement = new Element(c_HIDDEN_TAG);
      if (hidden)
      {
         hiddenElement.setText("Y");
      }
      else
      {
         hiddenElement.setText("N");
      }
      // The constructor reads children by tag name, so this order does not matter for reading them
      // back.
      jdomElement.addContent(nameElement);
      jdomElement.addContent(displayNameElement);
      jdomElement.addContent(descriptionElement);
      jdomElement.addContent(iconElement);
      jdomElement.addContent(customElement);
      jdomElement.addContent(hiddenElement);

      if (logger.isDebugEnabled())
      {
         long endTime;

         endTime = System.currentTimeMillis() - startTime;

         logger.debug("Time for xml conversion for category '{}': {} ms.", this.describe(), endTime);
      }

      return jdomElement;
   }

}
