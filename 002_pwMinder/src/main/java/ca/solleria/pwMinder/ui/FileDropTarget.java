/*
 * A drop target that writes the absolute path of a single dropped file into a text field and also
 * uses it as the field's tooltip. It refuses empty drops, drops of more than one file and drops
 * without a file list, and warns through the owner dialog when several files arrive. The
 * no-argument super constructor does not attach it to any component, so it has an effect only once
 * it is installed on one, for example through setDropTarget.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.resources.FileTextFieldDropTargetStrings;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Drag and Drop target.
 */
public class FileDropTarget extends DropTarget {
    private static long serialVersionUID = -4350702530409743571L;
    private static Logger logger = LogManager.getLogger(FileDropTarget.class);

    /** Target component for drop event. */
    private JTextField targetField;

    /**
     * Parent for the multiple-files warning, so the message appears over that dialog.
     */
    private JDialog owner;

    /**
     * Main constructor.
     * @param textField field to receive drop event.
     */
    public FileDropTarget(final EnhancedJTextField textField, JDialog owner) {
        super();
        this.targetField = textField;
        this.owner = owner;
    }

    /**
     * Handle the drop event.
     * @param dtde event
     */
    @Override
    public synchronized void drop(final DropTargetDropEvent dtde) {
        try {
            // Get the dropped object as a list of files
            dtde.acceptDrop(DnDConstants.ACTION_COPY);
            final Transferable tr = dtde.getTransferable();
            // A drop that is not a file list, such as dragged plain text, throws
            // UnsupportedFlavorException here and is handled by the catch below.
            final List droppedFiles = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);

            if (droppedFiles == null || droppedFiles.size() == 0) {
                dtde.dropComplete(false);
                return;
            } else {

                if (droppedFiles.size() == 1) {
                    // Elements of javaFileListFlavor data are File objects, so the cast is needed
                    // because the list is raw.
                    final File droppedFile = (File) droppedFiles.get(0);
                    logger.debug("Received file: {}", droppedFile.getAbsolutePath());
                    targetField.setText(droppedFile.getAbsolutePath());
                    targetField.setToolTipText(droppedFile.getAbsolutePath());
                    dtde.dropComplete(true);
                } else {
                    // The drop is marked as failed before the modal warning opens, so the drag
                    // source is not left waiting while the message is on screen.
                    dtde.dropComplete(false);
                    logger.warn("More than one file selected for drag and drop.");
                    String msg = FileTextFieldDropTargetStrings.getString("WARNING_MSG");
                    String title = FileTextFieldDropTargetStrings.getString("WARNING_TITLE");
                    JOptionPane.showMessageDialog(owner, msg, title, JOptionPane.WARNING_MESSAGE);
                }
            }
        } catch (UnsupportedFlavorException ufe) {
            // The message placeholder and the exception are both logged. In both catch blocks the
            // drop is then marked as failed.
            logger.error("Error handling file drop: {}", ufe.getLocalizedMessage(), ufe);
            dtde.dropComplete(false);
        } catch (IOException ioe) {
            logger.error("Error handling file drop: {}", ioe.getLocalizedMessage(), ioe);
            dtde.dropComplete(false);
        }
    }
}
