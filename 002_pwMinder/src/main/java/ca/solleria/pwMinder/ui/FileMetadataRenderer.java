package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;

import com.dropbox.core.v2.files.FileMetadata;

import java.awt.Component;
import java.io.Serial;
import java.text.DateFormat;
import java.util.Locale;
import java.util.prefs.BackingStoreException;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used to customize the view of the contents of the individual file
 * select list cell renders having the corresponding data in a formatted HTML display.
 */
public class FileMetadataRenderer extends DefaultListCellRenderer {   
    @Serial
    private static final long serialVersionUID = -5351213817054250462L;

    /**
     * Logger
     */
    private static Logger logger = LogManager.getLogger(FileMetadataRenderer.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getListCellRendererComponent(JList aList, Object value, int index,  boolean isSelected, boolean cellHasFocus) {

        // Get superclass instance
        JLabel label = (JLabel) super.getListCellRendererComponent(aList, value, index,  isSelected, cellHasFocus);
        
        // One renderer instance draws every row, so the icon is set again on each call.
        label.setIcon(Icons.getIcon16());
        
        if (value instanceof FileMetadata) {
            FileMetadata dbxFileMetadata = (FileMetadata) value;
            
            // Build a styled String for the label
            String styledString = String.format(
                    "<html><b>%s</b> (%s)</html>", 
                    dbxFileMetadata.getName().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"),
                    DesktopUtils.formatSize(dbxFileMetadata.getSize())
            );
            // For name "vault.pwm" this gives "<html><b>vault.pwm</b> (…)</html>", with the size
            // text from formatSize in the parentheses.
            logger.debug("Setting label text: {}", styledString);
            label.setText(styledString);
            
            // Build a tooltip for the label item
            // Get date formatter
            DateFormat dateFormatter;
            try {
                AppPreferences.getInstance();
                dateFormatter = AppPreferences.buildDateFormatter(
                        AppPreferences.getInstance().getDateFormatName()
                );
            } catch (BackingStoreException bse) {
                logger.warn("Error reading backing store or getting date format", bse);
                // Without readable preferences the date falls back to the long style of the
                // default locale.
                dateFormatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
            }
                 
            String formattedDate = dateFormatter.format( dbxFileMetadata.getServerModified() );

            // Get time formatter
            DateFormat timeFormatter = DateFormat.getTimeInstance( DateFormat.LONG, Locale.getDefault());
            // The time part always uses the long style and default locale, whatever the date
            // preference.
            String formattedTime = timeFormatter.format( dbxFileMetadata.getServerModified() );
            
            // Set the tooltip string
            String tooltipString = String.format(
                    "rev: %s, last modified: %s %s", 
                    dbxFileMetadata.getRev(),
                    formattedDate,
                    formattedTime
            );
            // For example "rev: <rev>, last modified: <date> <time>", all from the server-modified
            // timestamp.
            label.setToolTipText(tooltipString);
        } else {
            // Non-FileMetadata values keep the superclass text. A null value gets no text from
            // here.
            logger.warn("value is not an instance of FileMetadata: {}", value);
            if (value != null) {
                label.setText(value.toString());
            }
        }
        
        return label;
    }
}
