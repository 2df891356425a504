/*
 * Builds a modeless dialog that overwrites a chosen file several times and then deletes it. The
 * user types, drops or browses for a path, and a non-empty path enables the shred button. onShred
 * checks the path, asks for confirmation and starts a ShredTask on a background thread, which
 * writes random bytes in chunks for each pass, optionally writes zeros on the last pass, then
 * closes and deletes the file. Progress goes from the task's setProgress through propertyChange
 * into a ProgressMonitor, and both the task and propertyChange poll that monitor for cancellation.
 * When the task ends, done resets the form and reports success, cancellation or failure.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.digest.view.SystemFileView;
import ca.solleria.pwMinder.resources.FileShredderDialogStrings;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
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

public final class FileShredderDialog extends javax.swing.JDialog implements PropertyChangeListener {

	private static final long serialVersionUID = 800721978577214778L;

	static final Logger LOG = LogManager.getLogger(FileShredderDialog.class);

	/**
	 * Default for the passes combo box. It equals one of the values 2 to 10 in the combo model, so
	 * setSelectedItem can pick it, and both the combo setup and each reset select it.
	 */
	static final Integer DEFAULT_PASSES = Integer.valueOf(5);

	private JPanel mainPanel;
	private JLabel fileLabel;
	private EnhancedJTextField fileTextField;
	private FileDialog macFileDialog;
	private JFileChooser fileChooser;
	private JButton browseButton;
	private JLabel numberOfPassesLabel;
	JComboBox<Integer> passesComboBox;
	private JCheckBox zerosFinalPassCheckBox;
	private JButton shredButton;
	/**
	 * Created anew for each shred in onShred. ShredTask polls it for cancellation and sends it
	 * notes, and propertyChange feeds it progress, so it must be set before the task is executed.
	 */
	ProgressMonitor progressMonitor;
	private JButton resetButton;
	private JButton closeButton;
	/**
	 * Last task started; onShred checks it so that a click while a shred is running is ignored.
	 */
	private ShredTask shredTask;

	public FileShredderDialog(MainWindow owner) {
		super(owner);
		buildLayout();
	}

	/**
	 * Each getX method below builds its component on the first call and caches it, so the order of
	 * calls here only decides the layout. Reset and close share a size group on the bottom row,
	 * with reset at the left and close in the cancel slot.
	 */
	private void buildLayout() {

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setName("FileShredderDialog");
		setIconImage(Icons.getShredFileIconImage());

		setTitle(FileShredderDialogStrings.getString("DIALOG_TITLE"));
		getContentPane().setLayout(new MigLayout("", "[grow]", "[grow][]"));

		getContentPane().add(getMainPanel(), "cell 0 0,grow");
		getContentPane().add(getResetButton(), "tag left,cell 0 1,sg 1");
		getContentPane().add(getCloseButton(), "tag cancel,cell 0 1,sg 1");

		setModalityType(Dialog.ModalityType.MODELESS);
		pack();

		setLocationRelativeTo(getParent());
		// The packed preferred size becomes the minimum, so the dialog can grow but not shrink
		// below its content.
		setMinimumSize(getPreferredSize());

		// Enter triggers the shred button, but only while a non-empty path keeps that button
		// enabled.
		getRootPane().setDefaultButton(getShredButton());

	}

	private JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel();
			mainPanel.setName("mainPanel");
			mainPanel.setBorder(DesktopUtils.createTitledBorder(FileShredderDialogStrings.getString("PANEL_TITLE")));
			mainPanel.setLayout(new MigLayout("", "[][grow][]", "[][][]u[]"));

			mainPanel.add(getFileLabel(), "cell 0 0,alignx trailing");
			mainPanel.add(getFileTextField(), "cell 1 0,growx,width pref+300px");
			mainPanel.add(getBrowseButton(), "cell 2 0,sg 1");

			mainPanel.add(getNumberOfPassesLabel(), "cell 0 1,alignx trailing");
			mainPanel.add(getPassesComboBox(), "cell 1 1,width pref+20px");

			mainPanel.add(getZerosFinalPassCheckBox(), "cell 1 2");
			mainPanel.add(getShredButton(), "cell 2 3,sizegroupx 1,sizegroupy 1");

		}
		return mainPanel;
	}

	private JLabel getFileLabel() {
		if (fileLabel == null) {
			fileLabel = new JLabel(FileShredderDialogStrings.getString("FILE_LABEL"));
			fileLabel.setName("fileLabel");
		}
		return fileLabel;
	}

	final EnhancedJTextField getFileTextField() {
		if (fileTextField == null) {
			fileTextField = new EnhancedJTextField(true);

			fileTextField.setRequired(true);
			fileTextField.setBackground(ThemeColors.getInputBackground());
			fileTextField.setName("fileTextField");
			// Every insert, removal or attribute change re-evaluates the shred button through
			// onFileTextChanged.
			fileTextField.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public final void removeUpdate(final DocumentEvent de) {
					onFileTextChanged(de);
				}

				@Override
				public final void insertUpdate(final DocumentEvent de) {
					onFileTextChanged(de);
				}

				@Override
				public final void changedUpdate(final DocumentEvent de) {
					onFileTextChanged(de);
				}
			});
			// Files dropped onto the field are handled by a FileDropTarget that is given this
			// dialog.
			fileTextField.setDropTarget(new FileDropTarget(fileTextField, this));
			fileTextField.setDropMode(DropMode.INSERT);
		}
		return fileTextField;
	}

	private JButton getBrowseButton() {
		if (browseButton == null) {
			browseButton = new JButton(FileShredderDialogStrings.getString("BROWSE_BUTTON_TEXT"));
			browseButton.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(final ActionEvent e) {
					onBrowse(e);
				}
			});
			browseButton.setName("browseButton");
		}
		return browseButton;
	}

	final JFileChooser getFileChooser() {
		if (fileChooser == null) {
			fileChooser = new JFileChooser();

			fileChooser.setPreferredSize(new Dimension(800, 400));
			fileChooser.setFileView(new SystemFileView());
			fileChooser.setDialogTitle(FileShredderDialogStrings.getString("FILE_CHOOSER_TITLE"));
			fileChooser.setCurrentDirectory(FileUtils.getUserDirectory());

			// Only files can be picked, which matches onShred rejecting directories.
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

			fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);

			// Switch the chooser to its details view.
			final Action directoryAction = fileChooser.getActionMap().get("viewTypeDetails");
			directoryAction.actionPerformed(null);

			fileChooser.setName("fileChooser");
		}
		return fileChooser;
	}

	/**
	 * Native AWT dialog used by onBrowse only on macOS; LOAD mode picks an existing file, starting
	 * in the user's home directory.
	 */
	final FileDialog getMacFileDialog() {
		if (macFileDialog == null) {
			macFileDialog = new FileDialog(this);
			macFileDialog.setName("macFileDialog");
			macFileDialog.setTitle(FileShredderDialogStrings.getString("FILE_CHOOSER_TITLE"));
			macFileDialog.setDirectory(FileUtils.getUserDirectory().getAbsolutePath());
			macFileDialog.setMode(FileDialog.LOAD);
		}
		return macFileDialog;
	}

	private JLabel getNumberOfPassesLabel() {
		if (numberOfPassesLabel == null) {
			numberOfPassesLabel = new JLabel(FileShredderDialogStrings.getString("NUMBER_OF_PASSES_LABEL"));
			numberOfPassesLabel.setName("numberOfPassesLabel");
		}
		return numberOfPassesLabel;
	}

	private JComboBox<Integer> getPassesComboBox() {
		if (passesComboBox == null) {
			passesComboBox = new JComboBox<>();

			// Offered pass counts run from 2 to 10, so even with the zero final pass at least one
			// random pass is written.
			final Integer[] numberOfPasses = { Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4),
					Integer.valueOf(5), Integer.valueOf(6), Integer.valueOf(7), Integer.valueOf(8), Integer.valueOf(9),
					Integer.valueOf(10) };

			final DefaultComboBoxModel<Integer> model = new DefaultComboBoxModel<>(numberOfPasses);
			passesComboBox.setModel(model);

			passesComboBox.setToolTipText(FileShredderDialogStrings.getString("NUMBER_OF_PASSES_TOOLTIP"));
			passesComboBox.setMaximumRowCount(10);
			passesComboBox.setSelectedItem(DEFAULT_PASSES);
			passesComboBox.setName("numberOfPassesComboBox");
		}
		return passesComboBox;
	}

	private JCheckBox getZerosFinalPassCheckBox() {
		if (zerosFinalPassCheckBox == null) {
			zerosFinalPassCheckBox = new JCheckBox(FileShredderDialogStrings.getString("ZERO_FINAL_PASS_TXT"));
			// The zero final pass starts checked, and onReset leaves it as the user set it.
			zerosFinalPassCheckBox.setSelected(true);
			zerosFinalPassCheckBox.setToolTipText(FileShredderDialogStrings.getString("ZERO_FINAL_PASS_TOOLTIP"));
			zerosFinalPassCheckBox.setName("zerosFinalPassCheckBox");
		}
		return zerosFinalPassCheckBox;
	}

	final JButton getShredButton() {
		if (shredButton == null) {
			shredButton = new JButton(FileShredderDialogStrings.getString("SHRED_BUTTON"));
			// Stays disabled until onFileTextChanged sees a non-empty path.
			shredButton.setEnabled(false);
			shredButton.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(final ActionEvent ae) {
					onShred(ae);
				}
			});
			shredButton.setToolTipText(FileShredderDialogStrings.getString("SHRED_BUTTON_TOOLTIP"));
			shredButton.setName("shredButton");
		}
		return shredButton;
	}

	private JButton getResetButton() {
		if (resetButton == null) {
			resetButton = new JButton(FileShredderDialogStrings.getString("RESET_BUTTON_TEXT"));
			resetButton.setName("resetButton");
			resetButton.addActionListener(new ResetActionListener(this));
		}
		return resetButton;
	}

	private JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton(FileShredderDialogStrings.getString("CLOSE_BUTTON_TEXT"));
			closeButton.setName("closeButton");
			closeButton.addActionListener(new CloseActionListener(this));
		}
		return closeButton;
	}

	/**
	 * The tooltip mirrors the full path so that a long path stays readable; an empty field clears
	 * the tooltip and disables shredding.
	 */
	final void onFileTextChanged(DocumentEvent de) {
		LOG.debug(de);

		if (getFileTextField().getText().isEmpty() == false) {
			getFileTextField().setToolTipText(getFileTextField().getText());
			getShredButton().setEnabled(true);
		} else {
			getFileTextField().setToolTipText(null);
			getShredButton().setEnabled(false);
		}
	}

	final void onBrowse(final ActionEvent ae) {
		LOG.debug(ae);

		// setVisible blocks until the native dialog closes. A null directory or file name means
		// the user cancelled, which leaves the field unchanged.
		if (SystemUtils.IS_OS_MAC_OSX) {
			getMacFileDialog().setVisible(true);

			final String dirString = getMacFileDialog().getDirectory();
			final String fileString = getMacFileDialog().getFile();
			if (dirString == null || fileString == null) {
				return;
			}
			final File file = new File(dirString, fileString);
			getFileTextField().setText(file.getAbsolutePath());
			return;

		}

		// Any result other than APPROVE_OPTION, such as a cancel or an error, leaves the field as
		// it is.
		final int returnVal = getFileChooser().showOpenDialog(this);
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}

		// Setting the text fires the document listener, which enables the shred button.
		getFileTextField().setText(getFileChooser().getSelectedFile().getAbsolutePath());
	}

	final void onShred(final ActionEvent ae) {
		LOG.debug(ae);
		// A task that exists and is not done means shredding is still running.
		if (shredTask != null && !shredTask.isDone()) {
			return;
		}
		final File fileToShred = new File(fileTextField.getText());
		// A missing path or a directory shows a warning with the absolute path and moves focus to
		// Browse, and nothing is written.
		if (fileToShred.exists() == false || fileToShred.isDirectory()) {
			final String msg = String.format(FileShredderDialogStrings.getString("INVALID_FILE_MSG"),
					fileToShred.getAbsolutePath());
			final String title = FileShredderDialogStrings.getString("INVALID_FILE_TITLE");
			JOptionPane.showMessageDialog(this, msg, title, JOptionPane.WARNING_MESSAGE);
			getBrowseButton().requestFocus();
			return;
		}

		final String msg = String.format(FileShredderDialogStrings.getString("CONFIRM_MSG"),
				fileToShred.getAbsolutePath());
		final String title = FileShredderDialogStrings.getString("CONFIRM_TITLE");

		final int result = JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);

		// Any answer but Yes, including closing the confirm box, aborts.
		if (result != JOptionPane.YES_OPTION) {
			return;
		}

		final int numberOfPasses = (Integer) getPassesComboBox().getSelectedItem();
		final boolean zerosFinalPass = getZerosFinalPassCheckBox().isSelected();

		final String pmMsg = String.format(FileShredderDialogStrings.getString("PROGRESS_MONITOR_MSG"),
				fileToShred.getAbsolutePath());
		final String note = FileShredderDialogStrings.getString("PROGRESS_MONITOR_INITIAL_NOTE");

		final String pwTitle = FileShredderDialogStrings.getString("PROGRESS_MONITOR_TITLE");

		// Sets the UI default that ProgressMonitor reads for its dialog title; it is a global
		// UIManager entry, so monitors created later see it too.
		UIManager.put("ProgressMonitor.progressText", pwTitle);

		// The 0 to 100 range matches SwingWorker's progress property, so values from
		// propertyChange pass straight through.
		progressMonitor = new ProgressMonitor(this, pmMsg, note, 0, 100);
		progressMonitor.setMillisToPopup(500);
		progressMonitor.setProgress(0);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// The pass count and checkbox are read here on the event thread and copied into the task,
		// so later edits to the form do not change a running shred.
		shredTask = new ShredTask(fileToShred, numberOfPasses, zerosFinalPass);
		// The dialog receives the task's property changes and uses each one to forward progress
		// and check the monitor's cancel button.
		shredTask.addPropertyChangeListener(this);
		shredTask.execute();

	}

	/**
	 * Clearing the text already disables the shred button through the document listener, and the
	 * explicit call keeps it disabled either way. The zero-pass checkbox is not reset.
	 */
	final void onReset(final ActionEvent ae) {
		LOG.debug(ae);
		getFileTextField().setText("");
		getShredButton().setEnabled(false);
		passesComboBox.setSelectedItem(DEFAULT_PASSES);
	}

	final void onClose(final ActionEvent ae) {
		LOG.debug(ae);
		setVisible(false);
		dispose();
	}

	/**
	 * Runs the overwrite passes off the event thread. It reads progressMonitor for cancellation
	 * and notes, and resets the dialog's form fields when done.
	 */
	class ShredTask extends SwingWorker {
		private Logger logger = org.apache.logging.log4j.LogManager.getLogger(ShredTask.class);

		/**
		 * Upper bound of 10 MiB on each write buffer, so a large file is overwritten in pieces
		 * rather than with one array the size of the file.
		 */
		private long CHUNK_SIZE = 10 * 1024 * 1024;

		private File file;

		private int passes;

		private boolean zerosFinalPass = false;

		/**
		 * Bytes to be written over all passes, fixed at construction; together with bytesWritten
		 * it gives the percentage. For example, a 25 MiB file with 5 passes gives 125 MiB.
		 */
		private long totalBytes = 0;

		private long bytesWritten = 0;

		private RandomAccessFile randomAccessFile;

		private FileChannel fileChannel;

		private FileLock fileLock;

		/**
		 * Creates a new shredding task.
		 * 
		 * @param fileToShred
		 *     The file to shred.
		 * @param numberOfPasses
		 *     The number of passes to write to the file.
		 * @param zerosFinalPass
		 *     True if the last pass writes zeros, false otherwise.
		 */
		protected ShredTask(File fileToShred, int numberOfPasses, boolean zerosFinalPass) {
			super();
			this.file = fileToShred;
			this.passes = numberOfPasses;
			this.zerosFinalPass = zerosFinalPass;

			// file.length() is read once here. A 0-byte file gives 0, which is never used as a
			// divisor because no chunk is ever written.
			this.totalBytes = (long) passes * file.length();
		}

		@Override
		protected Object doInBackground() throws Exception {
			logger.debug("Starting FileShredder background task.");

			// A progress of 1 fires an early property change, so the monitor starts tracking
			// before the first chunk is written.
			setProgress(1);

			publish(FileShredderDialogStrings.getString("PROGRESS_MONITOR_INITIAL_NOTE"));

			// With the zero pass on, one of the chosen passes is kept for zeros. For example, 5
			// passes become 4 random passes plus 1 zero pass, and totalBytes still counts all 5.
			int passesToDo = passes;
			if (zerosFinalPass) {
				passesToDo = passes - 1;
			}

			randomAccessFile = new RandomAccessFile(file, "rw");
			try {
				fileChannel = randomAccessFile.getChannel();
				// tryLock returns null when another program holds an overlapping lock; the task
				// logs this and goes on writing without a lock.
				fileLock = fileChannel.tryLock();
				if (fileLock == null) {
					logger.warn(String.format("Unable to lock file: %s", file.getAbsolutePath()));
				}
				for (int passIndex = 0; passIndex < passesToDo; passIndex++) {
					final String s = String.format(FileShredderDialogStrings.getString("PROGRESS_MONITOR_NOTE"),
							(passIndex + 1), passes);
					publish(s);
					writeRandom();
					logger.debug(String.format("Finished pass %s", (passIndex + 1)));
					// Checked after each pass as well as inside writeRandom, so a cancel stops
					// before the next pass begins. releaseFile may then run twice, and closing
					// again has no effect.
					if (progressMonitor.isCanceled()) {
						logger.debug("Task was canceled");
						releaseFile();
						cancel(true);
						return null;
					}
				}
				// The zero pass is labelled pass "passes of passes", which continues the numbering
				// of the random passes.
				if (zerosFinalPass) {
					final String s2 = String.format(FileShredderDialogStrings.getString("PROGRESS_MONITOR_NOTE"), passes,
							passes);
					publish(s2);
					writeZeros();
					// writeZeros cancels the task itself when the monitor is cancelled, and this
					// check then skips deletion.
					if (isCancelled()) {
						return null;
					}

				}
				releaseFile();
			} finally {
				// Closing the file also closes its channel and any lock; closing again has no effect.
				randomAccessFile.close();
			}
			// Deletion happens only after the finally block has closed the file. forceDelete
			// throws if the file cannot be removed, and done reports that as a failure.
			publish("Deleting the file...");
			FileUtils.forceDelete(file);
			// Reaching the monitor's maximum of 100 makes it close itself.
			setProgress(100);
			return null;
		}

		/**
		 * Overwrites the whole file once with SecureRandom bytes, from offset 0 to its end, in
		 * chunks of at most CHUNK_SIZE.
		 */
		private void writeRandom() throws IOException {
			SecureRandom random = new SecureRandom();
			long bytesRemaining = file.length();
			logger.debug(String.format("Bytes remaining: %s", bytesRemaining));
			while (bytesRemaining > 0) {
				if (progressMonitor.isCanceled()) {
					logger.debug("Task was canceled");
					releaseFile();
					cancel(true);
					return;
				}

				// Each chunk is the smaller of CHUNK_SIZE and the bytes left, so both int casts
				// stay in range.
				final int size = (bytesRemaining > CHUNK_SIZE ? (int) CHUNK_SIZE : (int) bytesRemaining);
				byte[] bytes = new byte[size];
				random.nextBytes(bytes);
				// The offset is how far the pass has got. A 25 MiB file is written in chunks of
				// 10, 10 and 5 MiB at offsets 0, 10 and 20 MiB.
				randomAccessFile.seek(file.length() - bytesRemaining);
				randomAccessFile.write(bytes);
				logger.debug(String.format("wrote: %s bytes", size));
				bytesWritten += size;
				bytesRemaining -= size;
				// The percentage covers all passes, not just this one: with 125 MiB in total, the
				// first 10 MiB chunk gives 10*100/125 = 8.
				final int val = (int) ((bytesWritten * 100) / totalBytes);
				logger.debug(String.format("Setting progress to: %s", val));
				setProgress(val);
				logger.debug(String.format("Bytes remaining: %s", bytesRemaining));

			}

		}

		/**
		 * Same chunked loop as writeRandom, but with a zero-filled buffer, so progress and offsets
		 * continue from where the random passes left them.
		 */
		private void writeZeros() throws IOException {
			long bytesRemaining = file.length();
			logger.debug(String.format("Bytes remaining: %s", bytesRemaining));
			while (bytesRemaining > 0) {
				if (progressMonitor.isCanceled()) {
					logger.debug("Task was canceled");
					releaseFile();
					cancel(true);
					return;
				}

				final int size = (bytesRemaining > CHUNK_SIZE ? (int) CHUNK_SIZE : (int) bytesRemaining);
				byte[] bytes = new byte[size];
				Arrays.fill(bytes, (byte) 0);
				randomAccessFile.seek(file.length() - bytesRemaining);
				randomAccessFile.write(bytes);
				logger.debug(String.format("wrote: %s bytes", size));
				bytesWritten += size;
				bytesRemaining -= size;
				final int val = (int) ((bytesWritten * 100) / totalBytes);
				logger.debug(String.format("Setting progress to: %s", val));
				setProgress(val);
				logger.debug(String.format("Bytes remaining: %s", bytesRemaining));

			}

		}

		/**
		 * Releases a lock that is still held, then closes the channel and the file. It runs on
		 * cancel and after the last pass, before the finally block closes the file again.
		 */
		private void releaseFile() throws IOException {
			if (fileLock != null && fileLock.isValid()) {
				fileLock.release();
			}
			fileChannel.close();
			randomAccessFile.close();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void process(List chunks) {
			for (final String chunk : (List<String>) chunks) {
				logger.debug(String.format("Processing note: '%s'", chunk));
				progressMonitor.setNote(chunk);
			}
		}

		@Override
		protected void done() {

			setCursor(Cursor.getDefaultCursor());

			try {
				if (isCancelled() == false) {
					// get rethrows any exception from doInBackground wrapped in an
					// ExecutionException, so I/O or delete failures reach the catch below instead
					// of the success message.
					this.get();
					progressMonitor.close();

					// The form is cleared only after a successful shred, in the same way as
					// onReset.
					getFileTextField().setText("");
					getShredButton().setEnabled(false);
					passesComboBox.setSelectedItem(DEFAULT_PASSES);

					final String msg = String.format(FileShredderDialogStrings.getString("FILE_SHREDDED_SUCCESS_MSG"),
							file.getAbsolutePath());
					final String title = FileShredderDialogStrings.getString("FILE_SHREDDED_SUCCESS_TITLE");
					JOptionPane.showMessageDialog(FileShredderDialog.this, msg, title, JOptionPane.INFORMATION_MESSAGE);
				} else {
					final String msg = String.format(FileShredderDialogStrings.getString("SHREDDING_CANCELLED_MSG"),
							file.getAbsolutePath());
					final String title = FileShredderDialogStrings.getString("SHREDDING_CANCELLED_TITLE");
					JOptionPane.showMessageDialog(FileShredderDialog.this, msg, title, JOptionPane.INFORMATION_MESSAGE);
				}
			} catch (Exception ex) {
				logger.warn("An error occurred while shredding.", ex);
				progressMonitor.close();
				final String msg = String.format(FileShredderDialogStrings.getString("FILE_SHREDDED_FAIL_MSG"),
						ex.getLocalizedMessage());
				final String title = FileShredderDialogStrings.getString("FILE_SHREDDED_FAIL_TITLE");
				JOptionPane.showMessageDialog(FileShredderDialog.this, msg, title, JOptionPane.ERROR_MESSAGE);
			}
		}

	} // end ShredTask

	/**
	 * Receives every property change from the task on the event thread, including state changes.
	 * Cancellation is therefore checked on each event, not just on progress, and a progress value
	 * is copied to the monitor.
	 */
	@Override
	public final void propertyChange(final PropertyChangeEvent evt) {
		LOG.debug(evt.toString());
		if (progressMonitor.isCanceled()) {
			LOG.debug("Cancelling the fileShredder");
			shredTask.cancel(true);
		} else if (evt.getPropertyName().equals("progress")) {
			int progress = (Integer) evt.getNewValue();
			progressMonitor.setProgress(progress);
		}
	}

}
