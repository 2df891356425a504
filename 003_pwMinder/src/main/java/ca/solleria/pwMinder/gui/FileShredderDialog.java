/*
 * Modeless dialog that overwrites a chosen file several times with random bytes, optionally makes
 * the last pass all zeros, and then deletes the file. The path comes from typing, from browsing (a
 * native FileDialog on Mac OS X, a JFileChooser elsewhere) or from dropping a file via
 * FileDropTarget. A document listener enables the shred button only while the field is non-empty.
 * Clicking shred validates the file, asks for confirmation, creates a ProgressMonitor and starts a
 * ShredTask SwingWorker. The dialog listens to the worker's property changes to move the progress
 * bar and to pass on cancellation, and both sides share the progressMonitor field.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.gui.tree.FileIconView;
import ca.solleria.pwMinder.i18n.FileShredderDialogStrings;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * FileShredder GUI.
 * 
 */
public final class FileShredderDialog extends JDialog implements
    PropertyChangeListener
{
  private static final Logger logger = LogManager
      .getLogger( FileShredderDialog.class);

  /**
   * Boxed Integer so setSelectedItem finds the equal item in the combo model; selected at
   * creation, on reset and after a successful shred.
   */
  private static final Integer DEFAULT_PASSES = 5;

  private JPanel panel;

  private JLabel fileLabel;

  private EnhancedJTextField fileField;

  /**
   * Created lazily and only on Mac OS X; other systems use fileChooser instead.
   */
  private FileDialog macFileDialog;

  private JFileChooser fileChooser;

  private JButton browseButton;

  private JLabel passesLabel;

  private JComboBox<Integer> passesComboBox;

  private JCheckBox zeroFinalPassCheckBox;

  private JButton shredButton;

  /**
   * Replaced on every shred click; read by propertyChange and by the worker's background loops to
   * detect a user cancel.
   */
  private ProgressMonitor progressMonitor;

  private JButton resetButton;

  private JButton closeButton;

  /**
   * Most recent task; lets the shred button ignore clicks while one is still running and lets
   * propertyChange cancel it.
   */
  private ShredTask shredTask;


  /**
   * Constructor.
   */
  public FileShredderDialog(Frame parent)
  {
    super( parent);
    final FileShredderDialog dialog = this;
    setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE);
    dialog.setName( "FileShredderDialog");
    dialog.setIconImage( Toolkit.getDefaultToolkit().getImage( FileShredderDialog.class.getResource( "/img/menubar/recycle_bin_delete_16.png")));
    dialog.setTitle( FileShredderDialogStrings.localize("DIALOG_TITLE"));
    // One growing row for the titled panel, plus a second row for the reset and close buttons.
    dialog.getContentPane().setLayout( new MigLayout( "", "[grow]", "[grow][]"));
    {
      // Start of main panel
      {
        dialog.panel = new JPanel();
        dialog.panel.setName( "mainPanel");
        dialog.panel.setBorder( AppUtils.createTitledBorder( FileShredderDialogStrings.localize("PANEL_TITLE")));
        // Middle column grows with the dialog; the "u" gap puts unrelated spacing between the
        // checkbox row and the shred button row.
        dialog.panel.setLayout( new MigLayout( "", "[][grow][]", "[][][]u[]"));
        dialog.panel.add( dialog.getFileLabel(), "cell 0 0,alignx trailing");
        dialog.panel.add( dialog.getFileField(), "cell 1 0,growx,width pref+300px");
        dialog.panel.add( dialog.getBrowseButton(), "cell 2 0,sg 1");
        dialog.panel.add( dialog.getPassesLabel(), "cell 0 1,alignx trailing");
        dialog.panel.add( dialog.getPassesComboBox(), "cell 1 1,width pref+20px");
        dialog.panel.add( dialog.getZeroFinalPassCheckBox(), "cell 1 2");
        dialog.panel.add( dialog.getShredButton(), "cell 2 3,sizegroupx 1,sizegroupy 1");
      }
      dialog.getContentPane().add( dialog.panel, "cell 0 0,grow");
      // The tags let MigLayout order reset and close by the platform's button convention; sg 1
      // gives them the same size as the browse and shred buttons.
      dialog.getContentPane().add( dialog.getResetButton(), "tag left,cell 0 1,sg 1");
      dialog.getContentPane().add( dialog.getCloseButton(), "tag cancel,cell 0 1,sg 1");
    }
    dialog.setModalityType( Dialog.ModalityType.MODELESS);
    // pack must come first so that the preferred size used for centring and for the minimum size
    // is already computed.
    dialog.pack();
    dialog.setLocationRelativeTo( dialog.getParent());
    dialog.setMinimumSize( dialog.getPreferredSize());
    // Enter activates shred, but only while the button is enabled, meaning the field holds text.
    dialog.getRootPane().setDefaultButton( dialog.getShredButton());
  }


  /*
   * Label for the file field.
   */
  private JLabel getFileLabel()
  {
    if (fileLabel == null)
    {
      fileLabel = new JLabel( FileShredderDialogStrings.localize("FILE_LABEL"));
      fileLabel.setName( "fileLabel");
    }
    return fileLabel;
  }


  /**
   * Like the other getters, builds the component once on first call, so the constructor and the
   * listeners always share the same instance.
   */
  private EnhancedJTextField getFileField()
  {
    if (fileField == null)
    {
      fileField = new EnhancedJTextField( true);
      fileField.setRequired( true);
      fileField.setName( "fileTextField");
      if (AppUtils.isQuaquaLookAndFeel())
      {
        fileField.putClientProperty( "Quaqua.TextComponent.showPopup", Boolean.FALSE);
      }
      // All three callbacks apply the same rule: non-empty text shows the full path as the tooltip
      // and enables shred, and empty text clears the tooltip and disables it. The text is only
      // tested for emptiness here; whether it names a real file is checked when shred is clicked.
      fileField.getDocument().addDocumentListener( new DocumentListener() {

        @Override
        public void removeUpdate(DocumentEvent e)
        {
          logger.debug( e);
          if (!getFileField().getText().isEmpty())
          {
            getFileField().setToolTipText( getFileField().getText());
            getShredButton().setEnabled( true);
          }
          else
          {
            getFileField().setToolTipText( null);
            getShredButton().setEnabled( false);
          }
        }


        @Override
        public void insertUpdate(DocumentEvent e)
        {
          logger.debug( e);
          if (!getFileField().getText().isEmpty())
          {
            getFileField().setToolTipText( getFileField().getText());
            getShredButton().setEnabled( true);
          }
          else
          {
            getFileField().setToolTipText( null);
            getShredButton().setEnabled( false);
          }
        }


        @Override
        public void changedUpdate(DocumentEvent e)
        {
          logger.debug( e);
          if (!getFileField().getText().isEmpty())
          {
            getFileField().setToolTipText( getFileField().getText());
            getShredButton().setEnabled( true);
          }
          else
          {
            getFileField().setToolTipText( null);
            getShredButton().setEnabled( false);
          }
        }
      });
      // Replaces the field's default drop handling, so dropping a file replaces the whole text
      // instead of inserting at the caret; setText then triggers the listener above.
      fileField.setDropTarget( new FileDropTarget( fileField, this));
      fileField.setDropMode( DropMode.INSERT);
    }
    return fileField;
  }


  private JButton getBrowseButton()
  {
    if (browseButton == null)
    {
      browseButton = new JButton( FileShredderDialogStrings.localize("BROWSE_BUTTON_TEXT"));
      browseButton.addActionListener( new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e)
        {
          logger.debug( e);
          // On Mac OS X the native FileDialog is used; setVisible blocks until the modal dialog
          // closes, and a null directory or file means the user cancelled, leaving the field as it
          // was.
          if (SystemUtils.IS_OS_MAC_OSX)
          {
            getMacFileDialog().setVisible( true);
            String dir = getMacFileDialog().getDirectory();
            String file = getMacFileDialog().getFile();
            if ( (dir != null) && (file != null))
            {
              File fName = new File( dir, file);
              getFileField().setText( fName.getAbsolutePath());
            }
          }
          else
          {
            // Only APPROVE_OPTION changes the field; cancel or error leaves the current text
            // untouched.
            int status = getFileChooser().showOpenDialog( FileShredderDialog.this);
            switch (status)
            {
              case JFileChooser.APPROVE_OPTION:
                getFileField().setText( getFileChooser().getSelectedFile().getAbsolutePath());
                break;
              default:
                /* do nothing */ ;
                break;
            }

          }
        }
      });
      browseButton.setName( "browseButton");
    }
    return browseButton;
  }


  private JFileChooser getFileChooser()
  {
    if (fileChooser == null)
    {
      fileChooser = new JFileChooser();
      fileChooser.setPreferredSize( new Dimension( 800, 400));
      fileChooser.setFileView( new FileIconView());
      fileChooser.setDialogTitle( FileShredderDialogStrings.localize("FILE_CHOOSER_TITLE"));
      fileChooser.setCurrentDirectory( org.apache.commons.io.FileUtils.getUserDirectory());
      // Files only, matching the later rejection of directories when shredding.
      fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY);
      fileChooser.setDialogType( JFileChooser.OPEN_DIALOG);

      // Set to details view
      Action action = fileChooser.getActionMap().get( "viewTypeDetails");
      // Switches the chooser to its detailed list by invoking the look and feel's view action
      // directly, with no triggering event.
      action.actionPerformed( null);
      fileChooser.setName( "fileChooser");
    }
    return fileChooser;
  }


  private FileDialog getMacFileDialog()
  {
    if (macFileDialog == null)
    {
      macFileDialog = new FileDialog( this);
      macFileDialog.setName( "macFileDialog");
      macFileDialog.setTitle( FileShredderDialogStrings.localize("FILE_CHOOSER_TITLE"));
      macFileDialog.setDirectory( FileUtils.getUserDirectory().getAbsolutePath());
      macFileDialog.setMode( FileDialog.LOAD);
    }
    return macFileDialog;
  }


  /*
   * Label for the number of passes.
   */
  private JLabel getPassesLabel()
  {
    if (passesLabel == null)
    {
      passesLabel = new JLabel( FileShredderDialogStrings.localize("NUMBER_OF_PASSES_LABEL"));
      passesLabel.setName( "numberOfPassesLabel");
    }
    return passesLabel;
  }


  /*
   * Combobox for the number of passes
   */
  private JComboBox<Integer> getPassesComboBox()
  {
    if (passesComboBox == null)
    {
      passesComboBox = new JComboBox<Integer>();
      // Choices range from 2 to 10, so even with zero-final-pass on there is always at least one
      // random pass.
      Integer[] passes =
      {
          2,
          3,
          4,
          5,
          6,
          7,
          8,
          9,
          10
      };
      DefaultComboBoxModel<Integer> comboBoxModel = new DefaultComboBoxModel<Integer>( passes);
      passesComboBox.setModel( comboBoxModel);
      passesComboBox.setToolTipText( FileShredderDialogStrings.localize("NUMBER_OF_PASSES_TOOLTIP"));
      passesComboBox.setMaximumRowCount( 10);
      passesComboBox.setSelectedItem( DEFAULT_PASSES);
      passesComboBox.setName( "numberOfPassesComboBox");
    }
    return passesComboBox;
  }


  /*
   * Checkbox to zero out the file on the final pass.
   */
  private JCheckBox getZeroFinalPassCheckBox()
  {
    if (zeroFinalPassCheckBox == null)
    {
      zeroFinalPassCheckBox = new JCheckBox( FileShredderDialogStrings.localize("ZERO_FINAL_PASS_TXT"));
      // On by default, so the default of 5 passes means 4 random passes followed by one zero pass.
      zeroFinalPassCheckBox.setSelected( true);
      zeroFinalPassCheckBox.setToolTipText( FileShredderDialogStrings.localize("ZERO_FINAL_PASS_TOOLTIP"));
      zeroFinalPassCheckBox.setName( "zerosFinalPassCheckBox");
    }
    return zeroFinalPassCheckBox;
  }


  /*
   * When clicked invoke the shredder.
   */
  private JButton getShredButton()
  {
    if (shredButton == null)
    {
      shredButton = new JButton( FileShredderDialogStrings.localize("SHRED_BUTTON"));
      shredButton.setEnabled( false);
      shredButton.addActionListener( new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e)
        {
          logger.debug( e);
          // A task that has finished or been cancelled counts as done, so a new shred may start
          // afterwards.
          if (shredTask != null && !shredTask.isDone())
          {
            return;
          }

          // Validate the file
          File file = new File( getFileField().getText());
          // A relative path typed into the field resolves against the working directory; a missing
          // path or a directory stops here, with focus moved to browse.
          if (!file.exists() || file.isDirectory())
          {
            String msg = FileShredderDialogStrings.localize("INVALID_FILE_MSG");
            // The localized messages are format templates that take the absolute path as their
            // argument.
            msg = String.format( msg, file.getAbsolutePath());
            String title = FileShredderDialogStrings.localize("INVALID_FILE_TITLE");
            JOptionPane.showMessageDialog( FileShredderDialog.this, msg, title, JOptionPane.WARNING_MESSAGE);
            getBrowseButton().requestFocus();
            return;
          }

          // Confirm the operation
          String msg = FileShredderDialogStrings.localize("CONFIRM_MSG");
          msg = String.format( msg, file.getAbsolutePath());
          String title = FileShredderDialogStrings.localize("CONFIRM_TITLE");
          int i = JOptionPane.showConfirmDialog( FileShredderDialog.this, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
          if (i != JOptionPane.YES_OPTION)
          {
            return;
          }

          // Get the passes and whether to zero out the file on the last pass
          int passes = (Integer) getPassesComboBox().getSelectedItem();
          boolean zerosFinalPass = getZeroFinalPassCheckBox().isSelected();

          // Setup the progress monitor
          msg = FileShredderDialogStrings.localize("PROGRESS_MONITOR_MSG");
          msg = String.format( msg, file.getAbsolutePath());
          String note = FileShredderDialogStrings.localize("PROGRESS_MONITOR_INITIAL_NOTE");
          title = FileShredderDialogStrings.localize("PROGRESS_MONITOR_TITLE");
          // Changes the UIManager default that ProgressMonitor uses as its window title, so it is
          // set before the monitor is built.
          UIManager.put( "ProgressMonitor.progressText", title);
          // Range 0 to 100 matches the percentage that ShredTask reports; with a 500 ms popup
          // delay a quick shred may finish before the monitor ever appears.
          progressMonitor = new ProgressMonitor( FileShredderDialog.this, msg, note, 0, 100);
          progressMonitor.setMillisToPopup( 500);
          progressMonitor.setProgress( 0);

          // Make the cursor a watch
          setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR));

          // Kick off the background task
          shredTask = new ShredTask( file, passes, zerosFinalPass);
          // The listener is registered before execute so that no progress or state event is
          // missed.
          shredTask.addPropertyChangeListener( FileShredderDialog.this);
          shredTask.execute();
        }
      });
      shredButton.setToolTipText( FileShredderDialogStrings.localize("SHRED_BUTTON_TOOLTIP"));
      shredButton.setName( "shredButton");
    }
    return shredButton;
  }


  /*
   * Button that clears the form.
   */
  private JButton getResetButton()
  {
    if (resetButton == null)
    {
      resetButton = new JButton( FileShredderDialogStrings.localize("RESET_BUTTON_TEXT"));
      resetButton.setName( "resetButton");
      resetButton.addActionListener( new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e)
        {
          logger.debug( e);
          // Clearing the text also fires the document listener, which already disables shred; the
          // explicit call keeps the state right regardless.
          getFileField().setText( "");
          getShredButton().setEnabled( false);
          passesComboBox.setSelectedItem( DEFAULT_PASSES);
        }
      });
    }
    return resetButton;
  }


  /*
   * Button that hides the dialog.
   */
  private JButton getCloseButton()
  {
    if (closeButton == null)
    {
      closeButton = new JButton( FileShredderDialogStrings.localize("CLOSE_BUTTON_TEXT"));
      closeButton.setName( "closeButton");
      closeButton.addActionListener( new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e)
        {
          logger.debug( e);
          FileShredderDialog.this.setVisible( false);
          // Hiding first and then disposing releases the dialog's native resources;
          // DISPOSE_ON_CLOSE does the same for the window's close box.
          FileShredderDialog.this.dispose();
        }
      });
    }
    return closeButton;
  }


  /**
   * Invoked when progress occurs so we can update UI.
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    // SwingWorker delivers its property changes, including "progress" and "state", on the event
    // dispatch thread.
    logger.debug( evt.toString());
    // Checked on every event, not just progress, so a cancel in the monitor reaches the worker as
    // soon as any change arrives.
    if (progressMonitor.isCanceled())
    {
      logger.debug( "Cancelling the fileShredder");
      shredTask.cancel( true);
    }
    else
    {
      if (evt.getPropertyName().equals( "progress"))
      {
        int progress = (Integer) evt.getNewValue();
        progressMonitor.setProgress( progress);
      }
    }
  }

  /*
   * Task to actually write the random data to the file.
   */
  private class ShredTask extends SwingWorker<Object, String>
  {
    private final Logger logger = LogManager.getLogger( ShredTask.class);

    // The file to shred
    private File file;

    // The number of passes
    private int passes;

    // Whether to zero out the file on the last pass
    private boolean zeroFinalPass = false;

    // Inital total bytes to process (multiple by number of passes)
    private long totalBytes = 0;

    // The bytes written on all the passes
    private long bytesWritten = 0;

    /**
     * Opened by doInBackground and closed by releaseResources; the two write passes use
     * randomAccessFile for seeking and writing.
     */
    private RandomAccessFile randomAccessFile;

    private FileChannel fileChannel;

    private FileLock fileLock;

    // To ensure we can call methods from inner class
    private FileShredderDialog dialog = FileShredderDialog.this;


    protected ShredTask(File file, int passes, boolean zerosFinalPass)
    {
      super();
      this.file = file;
      this.passes = passes;
      this.zeroFinalPass = zerosFinalPass;
      // Sized once from the starting length. For example, a 30 MiB file with 5 passes gives 5 ×
      // 31457280 = 157286400 bytes; a zero final pass counts as one of the passes.
      totalBytes = this.passes * file.length();
    }


    /*
     * Write blocks of random data of upto 10 mb until we have written out the
     * entire file
     */
    private void writeRandomPass() throws IOException
    {

      // Walks the file from start to end, overwriting it in chunks with fresh random bytes;
      // bytesWritten carries across passes so progress keeps rising.
      final SecureRandom random = new SecureRandom();

      // Write out random text
      long fileLength = file.length();

      logger.debug( String.format( "Bytes remaining: %s", fileLength));

      while (fileLength > 0)
      {
        // Checked before each chunk. On cancel, resources are released and cancel(true) marks the
        // worker cancelled, and doInBackground's check after the pass then stops the loop.
        if (dialog.progressMonitor.isCanceled())
        {
          logger.debug( "Task was canceled");
          releaseResources();
          // Call this to post a StateChanged Event
          this.cancel( true);
          return;
        }
        // Chunks of at most 10 MB
        int chunkSize =
            fileLength > 10485760L ? 10485760 : (int) fileLength;
        // Chunks are capped at 10485760 bytes; a 25 MiB file (26214400 bytes) is written as
        // 10485760, 10485760 and 5242880.
        byte[] b = new byte[chunkSize];
        random.nextBytes( b);
        // The offset is the length minus the bytes left: 0, 10485760 and 20971520 in the 25 MiB
        // example.
        randomAccessFile.seek( file.length() - fileLength);
        randomAccessFile.write( b);

        logger.debug( String.format( "wrote: %s bytes", chunkSize));
        bytesWritten += chunkSize;
        fileLength -= chunkSize;

        // Convert to a percentage
        int progress = (int) ((bytesWritten * 100) / totalBytes);
        logger.debug( String.format( "Setting progress to: %s", progress));
        // With the 30 MiB, 5-pass example, the first chunk gives 10485760 × 100 / 157286400 = 6
        // after integer division. SwingWorker requires 0 to 100 and delivers the value to
        // propertyChange on the event thread.
        setProgress( progress);

        logger.debug( String.format( "Bytes remaining: %s", fileLength));
      }
    }


    /*
     * Write out zeros.
     */
    private void writeZeroPass() throws IOException
    {

      // Write out zeros
      long fileLength = file.length();
      // Same chunk walk and cancel handling as the random pass, but writing zero bytes. It adds to
      // the same bytesWritten, so progress continues from the random passes toward 100.
      logger.debug( String.format( "Bytes remaining: %s", fileLength));

      while (fileLength > 0)
      {
        if (dialog.progressMonitor.isCanceled())
        {
          logger.debug( "Task was canceled");
          releaseResources();
          // Call this to post a StateChanged Event
          this.cancel( true);
          return;
        }
        // Chunks of at most 10 MB
        int chunkSize =
            fileLength > 10485760L ? 10485760 : (int) fileLength;
        byte[] b = new byte[chunkSize];
        Arrays.fill( b, (byte) 0);
        randomAccessFile.seek( file.length() - fileLength);
        randomAccessFile.write( b);

        logger.debug( String.format( "wrote: %s bytes", chunkSize));
        bytesWritten += chunkSize;
        fileLength -= chunkSize;

        // Convert to a percentage
        int progress = (int) ((bytesWritten * 100) / totalBytes);
        logger.debug( String.format( "Setting progress to: %s", progress));
        setProgress( progress);

        logger.debug( String.format( "Bytes remaining: %s", fileLength));
      }
    }


    /*
     * Cleanup.
     */
    private void releaseResources() throws IOException
    {
      // Release the lock and close the channel and file
      if (fileLock != null && fileLock.isValid())
      {
        // fileLock is null when tryLock could not get the lock, so only a held, valid lock is
        // released before the channel and file are closed.
        fileLock.release();
      }
      fileChannel.close();
      randomAccessFile.close();
    }


    @Override
    protected void process(List<String> chunks)
    {

      // Published notes arrive here in batches on the event thread; each replaces the monitor
      // note, so the last one in a batch is what stays shown.
      for (String note : chunks)
      {
        logger.debug( String.format( "Processing note: '%s'", note));
        dialog.progressMonitor.setNote( note);
      }
    }


    /**
     * Operations to perform once this background task is complete.
     */
    @Override
    protected void done()
    {

      // Set the cursor back to whatever it was
      dialog.setCursor( Cursor.getDefaultCursor());

      try
      {

        // True both for a cancel seen inside the background loops and for one sent by
        // propertyChange; in that case the cancelled message is shown and get() is not called.
        if (!isCancelled())
        {

          // Attempt to retrieve the result. Since we aren't returning anything
          // this method will simply return 'null'.
          @SuppressWarnings("unused")
          Object result = get();

          // Valid result. Close the progress monitor, reset the form and
          // present a success message
          dialog.progressMonitor.close();
          // Resets the form as the reset button does, since the shredded file no longer exists.
          dialog.getFileField().setText( "");
          dialog.getShredButton().setEnabled( false);
          dialog.passesComboBox.setSelectedItem( DEFAULT_PASSES);
          String msg = FileShredderDialogStrings.localize("FILE_SHREDDED_SUCCESS_MSG");
          msg = String.format( msg, file.getAbsolutePath());
          String title = FileShredderDialogStrings.localize("FILE_SHREDDED_SUCCESS_TITLE");
          JOptionPane.showMessageDialog( dialog, msg, title, JOptionPane.INFORMATION_MESSAGE);

        }
        else
        {

          // Task was cancelled
          String msg = FileShredderDialogStrings.localize("SHREDDING_CANCELLED_MSG");
          msg = String.format( msg, file.getAbsolutePath());
          String title = FileShredderDialogStrings.localize("SHREDDING_CANCELLED_TITLE");
          JOptionPane.showMessageDialog( dialog, msg, title, JOptionPane.INFORMATION_MESSAGE);
        }
      }
      catch (Exception e)
      {

        // Caught an unexpected exception. Present an error message.
        logger.warn( "An error occurred while shredding.", e);
        // The failure message shows the caught exception's localized message in place of the path.
        dialog.progressMonitor.close();
        String msg = FileShredderDialogStrings.localize("FILE_SHREDDED_FAIL_MSG");
        msg = String.format( msg, e.getLocalizedMessage());
        String title = FileShredderDialogStrings.localize("FILE_SHREDDED_FAIL_TITLE");
        JOptionPane.showMessageDialog( dialog, msg, title, JOptionPane.ERROR_MESSAGE);
      }
    }


    /**
     * Main task. Executed in background thread.
     */
    @Override
    protected Object doInBackground() throws Exception
    {

      logger.debug( "Starting FileShredder background task.");

      // Set initial progress to a value to get the progress bar rendered in the
      // initial 0% position
      setProgress( 1);

      publish( FileShredderDialogStrings.localize("PROGRESS_MONITOR_INITIAL_NOTE"));

      // For example, 5 passes with zeroing gives 4 random passes and 1 zero pass; without zeroing
      // all 5 are random.
      int totalRandomPasses = passes;
      if (zeroFinalPass)
      {
        // Reduce the number of random passes by one since we will be zeroing
        // out the final pass
        totalRandomPasses--;
      }

      // Grab access to the file and lock it
      randomAccessFile = new RandomAccessFile( file, "rw");
      try
      {
        fileChannel = randomAccessFile.getChannel();
        // tryLock returns null when another program holds an overlapping lock; only a warning is
        // logged and shredding goes on without the lock.
        fileLock = fileChannel.tryLock();
        if (fileLock == null)
        {
          // File is locked by another program
          logger.warn( String.format( "Unable to lock file: %s", file.getAbsolutePath()));
        }

        for (int pass = 0; pass < totalRandomPasses; pass++)
        {
          // Update the progress monitor note
          String note = FileShredderDialogStrings.localize("PROGRESS_MONITOR_NOTE");
          // Notes count passes from 1 against the full total, so 5 passes with zeroing show 1 of 5
          // through 4 of 5 here.
          note = String.format( note, pass + 1, passes);
          publish( note);

          writeRandomPass();

          logger.debug( String.format( "Finished pass %s", pass + 1));

          // Returning inside the try still runs the finally block, and it skips deleting the file.
          if (dialog.progressMonitor.isCanceled())
          {
            logger.debug( "Task was canceled");
            releaseResources();
            // Call this to post a StateChanged Event
            this.cancel( true);
            return null;
          }
        }

        if (zeroFinalPass)
        {
          // Update the progress monitor note
          String note = FileShredderDialogStrings.localize("PROGRESS_MONITOR_NOTE");
          // The zero pass is always shown as the last pass, for example 5 of 5.
          note = String.format( note, passes, passes);
          publish( note);

          // Write out zeroes
          writeZeroPass();
          // writeZeroPass calls cancel(true) when the monitor was cancelled, so the file is kept
          // instead of deleted.
          if (isCancelled())
          {
            return null;
          }
        }
      }
      finally
      {
        // Close the file and release the lock
        releaseResources();
      }

      // Update the progress monitor and the delete the file
      publish( "Deleting the file...");
      // Runs only after every pass is complete and the file is closed; a failed delete throws
      // IOException, which done reports as a failure.
      FileUtils.forceDelete( file);

      // Forces the bar to full, since integer rounding and the final delete may otherwise leave it
      // short of 100.
      setProgress( 100);
      return null;
    }
  }
}
