package ca.solleria.pwMinder.gui;

import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.Icons;

import com.dropbox.core.v2.files.FileMetadata;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Locale;
import java.util.prefs.BackingStoreException;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class responsible for rendering a FileMetadata object from the Dropbox API for the file dialog.
 */
public class FileMetadataListCellRenderer extends DefaultListCellRenderer
{
    /** Logger for log4j messages. */
    private static final Logger logger = LogManager.getLogger(FileMetadataListCellRenderer.class);
    
    /**
     * Returns the component used for drawing the cell.  
     * 
     * This method is used to configure the renderer appropriately before drawing.
     * 
     * @param list The JList we're painting.
     * @param value The value returned by list.getModel().getElementAt(index).
     * @param index The cells index.
     * @param isSelected True if the specified cell was selected.
     * @param cellHasFocus True if the specified cell has the focus.
     * @return  A component whose paint() method will render the specified
     *          value.
     */
    @Override
    public Component getListCellRendererComponent(final JList list,
                                                  final Object value,
                                                  final int index,
                                                  final boolean isSelected,
                                                  final boolean cellHasFocus)
    {
        // DefaultListCellRenderer configures itself and returns the same label for every cell, so
        // anything set below carries over unless it is set again on the next call.
        JLabel label = (JLabel) super.getListCellRendererComponent(list, 
                                                                   value, 
                                                                   index, 
                                                                   isSelected, 
                                                                   cellHasFocus);
        
        // Every cell gets the same icon, whatever the type of the value.
        Icon icon = Icons.getIcon16();
        label.setIcon(icon);
        
        if (value instanceof FileMetadata)
        {
            FileMetadata fileMetadata = (FileMetadata) value;
            // The name is shown in bold, followed by the formatted size in parentheses, rendered
            // as HTML.
            String       text         = String.format("<html><b>%s</b> (%s)</html>", 
                                                      escapeHtml(fileMetadata.getName()), 
                                                      AppUtils.formatSize(fileMetadata.getSize()));
            logger.debug("Setting label text: {}", text);
            label.setText(text);
            
            DateFormat dateFormat = null;
            try
            {
                AppPreferences.getInstance();
                dateFormat = AppPreferences.createDateFormat(AppPreferences.getInstance().getDateFormatName());
            }
            catch (BackingStoreException exc)
            {
                logger.warn("Error reading backing store or getting date format", exc);
                // If the preferences cannot be read, the date falls back to the LONG style in the
                // default locale.
                dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
            }
                        
            String date = dateFormat.format(fileMetadata.getServerModified()); 
            
            // The time part always uses the LONG style and the default locale, whatever the date
            // preference is.
            DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault());
            String time = timeFormat.format(fileMetadata.getServerModified());
            label.setToolTipText(String.format("rev: %s, last modified: %s %s", fileMetadata.getRev(), date, time));
        }
        else
        {
            // Should only have FileMetadata classes in the list
            logger.warn("value is not an instance of FileMetadata: {}", value);
            // For a null value, the text stays as the default renderer left it.
            if (value != null)
            {
                label.setText(value.toString());
            }
        }
        return label;
    }

    /**
     * Escapes characters that have a special meaning in HTML so the text is shown literally.
     *
     * @param text The text to escape.
     * @return The escaped text.
     */
    private static String escapeHtml(final String text)
    {
        if (text == null)
        {
            return null;
        }
        return text.replace("&", "&amp;")
                   .replace("<", "&lt;")
                   .replace(">", "&gt;")
                   .replace("\"", "&quot;");
    }
}
