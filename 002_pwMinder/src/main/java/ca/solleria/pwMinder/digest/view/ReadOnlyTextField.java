package ca.solleria.pwMinder.digest.view;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.ThemeColors;

import javax.swing.JPanel;

/**
 * A read-only, borderless text field whose background matches its parent
 * container.
 * 
 */
public final class ReadOnlyTextField extends EnhancedJTextField {

    /**
     * Generated serial version UID.
     */
    private static final long serialVersionUID = -4981895989368005288L;

    public ReadOnlyTextField(JPanel parentContainer) {
        super(true);
        this.setEditable(false);
        this.setBorder(null);
        // With a null parent, the field keeps its default background.
        if (parentContainer != null) {
            // A matching background and no border make the field read as plain text within the
            // panel.
            this.setBackground(ThemeColors.getBackgroundColor(parentContainer));
        }
    }

}
