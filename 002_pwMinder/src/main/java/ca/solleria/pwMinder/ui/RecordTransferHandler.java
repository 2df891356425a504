/*
 * Handles drag and drop of password records inside a JTree so that a record can be moved to
 * another category. A drag starts only when the first selected node holds a PasswordRecord, and
 * createTransferable carries that node's name as a plain string. A drop is accepted only on a node
 * holding a Category. importData then looks up the record by that name in the controller's
 * repository, deletes it, sets the new category name and adds it back. Finally it passes the
 * controller's updateRecord a PasswordRecord built before the move, together with the moved
 * record.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.PwMinderException;
import ca.solleria.pwMinder.repository.Category;
import ca.solleria.pwMinder.repository.NamedEntity;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.repository.Repository;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Transfer handler to use for dragging and dropping records.
 * 
 */
public class RecordTransferHandler extends TransferHandler {
  
  private static Logger logger = LogManager.getLogger(RecordTransferHandler.class);

  private static final long serialVersionUID = 1L;
  
  /**
   * Controller whose repository is read and changed on a drop, and whose updateRecord is told
   * about a completed move.
   */
  private MainWindowController manager = null;
  
  /**
   * Constructor.
   */
  public RecordTransferHandler(MainWindowController manager_) {
    super();
    this.manager = manager_;
  }
  
  
  
  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
   */
  @Override
  public int getSourceActions(JComponent comp) {
    // Stays NONE for non-tree components, an empty selection, and category or repository nodes, so
    // only record nodes can be dragged.
    int action = NONE;
    if (comp instanceof JTree) {
      JTree tree = (JTree)comp;
      TreePath [] paths = tree.getSelectionPaths();
      // getSelectionPaths returns null when nothing is selected. With several nodes selected, only
      // the first path decides the action.
      if (paths != null) {
      // only allow transfer of one record at a time
        DefaultMutableTreeNode sourceNode = (DefaultMutableTreeNode)paths[0].getLastPathComponent();
        // The cast assumes every tree node's user object is a NamedEntity.
        NamedEntity sourceNodeObject = (NamedEntity)sourceNode.getUserObject();
        if (sourceNodeObject instanceof PasswordRecord) {
          action = MOVE;
        }
        else if (sourceNodeObject instanceof Category) {
          action = NONE;
        }
        else if (sourceNodeObject instanceof Repository) {
          action = NONE;
        }
      }
    }
    return action;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.TransferHandler#canImport(javax.swing.TransferHandler.TransferSupport)
   */
  @Override
  public boolean canImport(TransferSupport support) {
    boolean dropOk = false;
    
    // The data must offer the string flavour, and it must be a real drop rather than a paste,
    // because the code below reads a drop location.
    if (!support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
      return false;
    }
    else {
      if (!support.isDrop()) {
        return false;
      }
    }
    // The cast assumes the drop target is a JTree.
    JTree.DropLocation dropLocation = (JTree.DropLocation)support.getDropLocation();
    TreePath dropPath = dropLocation.getPath();
    // A null path means the pointer is not over any node, and the drop is rejected.
    if (dropPath != null) {
      DefaultMutableTreeNode dropNode = (DefaultMutableTreeNode)dropPath.getLastPathComponent();
      NamedEntity dropNodeObject = (NamedEntity)dropNode.getUserObject();
      if (dropNodeObject instanceof PasswordRecord) {
        dropOk = false;
      }
      else if (dropNodeObject instanceof Category) {
        dropOk = true;
      }
      else if (dropNodeObject instanceof Repository) {
        dropOk = false;
      }
    }
    return dropOk;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.TransferHandler#createTransferable(javax.swing.JComponent)
   */
  @Override
  public Transferable createTransferable(JComponent comp) {
    String recordName = null;
    if (comp instanceof JTree) {
      JTree tree = (JTree)comp;
      // only allow transfer of one record at a time.
      TreePath [] paths = tree.getSelectionPaths();
      if (paths != null) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[0].getLastPathComponent();
        NamedEntity userObject = (NamedEntity)node.getUserObject();
        // Only the name travels in the transferable, so importData must find the record again by
        // name.
        recordName = userObject.getName();
      }
    }
    // recordName is still null here when comp is not a tree or nothing is selected.
    return new StringSelection(recordName);
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.TransferHandler#importData(javax.swing.TransferHandler.TransferSupport)
   */
  @Override
  public boolean importData(TransferSupport support) {
    logger.debug("importData");
    // Repeats the canImport checks so that the casts below to JTree.DropLocation and Category run
    // only for a drop on a category node.
    if (!canImport(support)) {
      return false;
    }
    
    JTree.DropLocation dropLocation = (JTree.DropLocation)support.getDropLocation();
    TreePath dropPath = dropLocation.getPath();
    DefaultMutableTreeNode dropNode = (DefaultMutableTreeNode)dropPath.getLastPathComponent();
    NamedEntity dropNodeObject = (NamedEntity)dropNode.getUserObject();
    Category dropCategory = (Category)dropNodeObject;
     
    logger.debug("dropCategory: {}", dropCategory.getName());
    
    PasswordRecord movedRecord = null;
    PasswordRecord oldRecord = null;
    
    Transferable transferable = support.getTransferable();
    try {
      String transferData = (String)transferable.getTransferData(DataFlavor.stringFlavor);
      logger.debug("Transfer Data: {}", transferData);
      boolean deleted = false;
      try {
        // move to new category
        movedRecord = manager.repository.getRecord(transferData);
        // Built from the record while it still has its old category; this object is re-added if
        // the move fails and is passed to updateRecord as the old state.
        oldRecord = new PasswordRecord(movedRecord);
        manager.repository.deleteRecord(movedRecord);
        // deleted is true only between a successful delete and a successful add, so the catch
        // block re-adds the old record only when the record was removed and not put back.
        deleted = true;
        // The category changes only after the delete, so deleteRecord sees the record with its
        // original category.
        movedRecord.setCategoryName(dropCategory.getName());
        manager.repository.addRecord(movedRecord);
        deleted = false;
      }
      catch (PwMinderException pwme) {
        // Logged; a removed record is put back as it was, and the drop is reported as failed.
        logger.error("Error modifying the record.", pwme);
        // If the restore also fails, that failure is only logged, and the drop is still reported
        // as failed.
        if (deleted) {
          try {
            manager.repository.addRecord(oldRecord);
          }
          catch (PwMinderException e) {
            logger.error("Error restoring the record.", e);
          }
        }
        return false;
      }
      logger.debug("handleModifyRecordSuccess...");
      // Reached only after both the delete and the add have succeeded.
      this.manager.updateRecord(oldRecord, movedRecord);
    }
    catch (IOException e) {
      logger.error("Error", e);
      return false;
    }
    catch (UnsupportedFlavorException e) {
      logger.error("Error", e);
      return false;
    }
    
    return true;
  }
}
