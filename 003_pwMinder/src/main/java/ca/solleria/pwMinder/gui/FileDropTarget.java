/*
 * Lets a single file be dropped onto a text field. The drop handler reads the dropped file list
 * and writes the sole file's absolute path into the field and its tooltip. When several files are
 * dropped, it shows a localized warning dialog over the given dialog instead.
 */
package ca.solleria.pwMinder.gui;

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

import ca.solleria.pwMinder.i18n.FileTextFieldDropTargetStrings;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Simple drop target to allow files to be dragged onto JTextFields
 *
 *
 */
public class FileDropTarget extends DropTarget
{
  private static final Logger logger = LogManager.getLogger( FileDropTarget.class);

  private JTextField textField;

  /**
   * Parent for the multiple-file warning, so the message box is placed over this dialog.
   */
  private JDialog dialog;


  /**
   * No component is passed to the superclass, so this target only takes effect once it is
   * installed with a component's setDropTarget, as FileShredderDialog does for its file field.
   */
  public FileDropTarget(JTextField textField, JDialog dialog)
  {
    super();
    this.textField = textField;
    this.dialog = dialog;
  }


  @Override
  public synchronized void drop(DropTargetDropEvent evt)
  {
    boolean success = false;
    try
    {
      // Accept copy drops
      evt.acceptDrop( DnDConstants.ACTION_COPY);

      // Get the transfer which can provide the dropped item data
      Transferable transferable = evt.getTransferable();

      // Get the list of dropped files
      List<File> result =
          (List<File>) transferable.getTransferData( DataFlavor.javaFileListFlavor);

      // An empty or absent list leaves the field untouched; the finally block still reports the
      // drop as unsuccessful.
      if ( (result == null) || (result.size() == 0))
      {
        return;
      }

      // Only exactly one file is accepted, because the field holds one path.
      if (result.size() != 1)
      {
        logger.warn( "More than one file selected for drag and drop.");
        String msg = FileTextFieldDropTargetStrings.localize("WARNING_MSG");
        String title = FileTextFieldDropTargetStrings.localize("WARNING_TITLE");
        JOptionPane.showMessageDialog( dialog, msg, title, JOptionPane.WARNING_MESSAGE);
        return;
      }

      File file = result.get( 0);

      logger.debug( "Received file: {}", file.getAbsolutePath());
      // Setting the text fires the field's document listeners, which is how the shredder dialog
      // enables its shred button after a drop.
      textField.setText( file.getAbsolutePath());
      textField.setToolTipText( file.getAbsolutePath());
      success = true;
    }
    catch (UnsupportedFlavorException ufe)
    {
      logger.error( "Error handling file drop: {}", ufe.getLocalizedMessage(), ufe);
    }
    catch (IOException ioe)
    {
      logger.error( "Error handling file drop: {}", ioe.getLocalizedMessage(), ioe);
    }
    finally
    {
      // Runs on every exit path, including the early returns, so the drag source always gets an
      // answer; success is true only once a path has been written.
      evt.dropComplete( success);
    }
  }
}
