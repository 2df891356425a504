package ca.solleria.pwMinder.gui;

import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.dropbox.DropboxHelper;
import ca.solleria.pwMinder.dropbox.DropboxMetaFile;
import ca.solleria.pwMinder.i18n.DropboxFileChooserDialogStrings;
import ca.solleria.pwMinder.model.FileType;

import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.RetryException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * UI Dialog to allow the user to select files from a Dropbox account.
 * </p>
 * A dialog is launched showing a list of files available to PWM on Dropbox. The user can select
 * a file and click the ok button to return that selection to the main application.
 * 
 */
@SuppressWarnings("serial")
public final class DropboxFileChooserDialog extends JDialog {

	private static final Logger logger = LogManager.getLogger(DropboxFileChooserDialog.class);

	private JPanel mainPanel;
	private JScrollPane filesScrollPane;
	private JList<FileMetadata> filesList;
	private JButton cancelButton;
	private JButton openButton;
	private JButton refreshButton;

	/**
	 * Created before initialize() so the list can attach it. loadFiles() only ever appends to it.
	 */
	private DefaultListModel<FileMetadata> filesModel;

	private DbxClientV2 dropboxClient = null;

	private FileMetadata selectedFile = null;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            the GUI parent.
	 */
	public DropboxFileChooserDialog(final Frame parent) {
		super(parent);

		// Initialize the data model
		filesModel = new DefaultListModel<>();

		// Only a linked account gets a client here; otherwise an error is shown and the dialog
		// disposed.
		if (DropboxHelper.isLinked()) {
			try {
				dropboxClient = DropboxHelper.getClient();
			} catch (final DbxException e) {
				JOptionPane.showMessageDialog(DropboxFileChooserDialog.this, DropboxFileChooserDialogStrings
						.localize("DROPBOX_NOT_INTEGRATED_ERROR_MSG"), DropboxFileChooserDialogStrings
						.localize("DROPBOX_ERROR_TITLE"), JOptionPane.ERROR_MESSAGE);
				dispose();
				return;
			}
		} else {
			JOptionPane.showMessageDialog(DropboxFileChooserDialog.this, DropboxFileChooserDialogStrings
					.localize("DROPBOX_NOT_INTEGRATED_ERROR_MSG"), DropboxFileChooserDialogStrings
					.localize("DROPBOX_ERROR_TITLE"), JOptionPane.ERROR_MESSAGE);
			dispose();
			return;
		}

		initialize();
	}

	/** Launches the dialog, unless a Dropbox error already disposed it. */
	final FileMetadata chooseFile() {
		if (isDisplayable()) {
			setVisible(true);
		}
		return selectedFile;
	}

	/**
	 * Initialize the dialog.
	 */
	private void initialize() {

		setTitle(DropboxFileChooserDialogStrings.localize("DIALOG_TITLE"));

		setIconImage(Icons.getDropboxImage());

		setName("DropboxFileChooserDialog");

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		setModalityType(ModalityType.APPLICATION_MODAL);

		// Set the layout manager
		final MigLayout layout = new MigLayout("", "[grow]", "[grow][]");

		getContentPane().setLayout(layout);

		// "width pref+50" makes the panel 50 px wider than its preferred width.
		getContentPane().add(mainPanel(), "cell 0 0,grow,width pref+50");

		// All three buttons share cell 0 1 and are ordered by their apply/ok/cancel tags. Size
		// group 1 gives them equal width and height.
		getContentPane().add(refreshButton(), "tag apply,flowx,cell 0 1,sg 1");
		getContentPane().add(getOpenButton(), "tag ok,cell 0 1,sizegroupx 1,sizegroupy 1");
		getContentPane().add(cancelButton(), "tag cancel,cell 0 1,sizegroupx 1,sizegroupy 1");

		setModalityType(ModalityType.APPLICATION_MODAL);

		pack();

		// Center the dialog on its parent
		setLocationRelativeTo(getParent());

		setMinimumSize(getPreferredSize());

		// Enter triggers Open on the selected file.
		getRootPane().setDefaultButton(getOpenButton());

		// Load Dropbox files
		loadFiles();
	}

	/**
	 * This method initializes mainPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel mainPanel() {

		if (mainPanel == null) {

			mainPanel = new JPanel();

			final TitledBorder titledBorder = AppUtils.createTitledBorder(DropboxFileChooserDialogStrings
					.localize("PANEL_TITLE"));

			mainPanel.setBorder(titledBorder);
			mainPanel.setName("mainPanel");
			mainPanel.setLayout(new MigLayout("", "[grow, fill]", "[]"));

			mainPanel.add(getFilesScrollPane(), "cell 0 0,grow");
		}

		return mainPanel;
	}

	/**
	 * This method initializes filesScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getFilesScrollPane() {

		if (filesScrollPane == null) {

			filesScrollPane = new JScrollPane();
			filesScrollPane.setName("dropboxFilesListScrollPane");
			filesScrollPane.setViewportView(getFilesList());
		}

		return filesScrollPane;
	}

	/**
	 * This method initializes filesList
	 * 
	 * @return javax.swing.JList
	 */
	private JList<FileMetadata> getFilesList() {

		if (filesList == null) {

			filesList = new JList<>();

			filesList.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(final MouseEvent event) {
					// A double-click opens the selected file directly, the same as pressing Open.
					if (event.getClickCount() == 2) {
						logger.debug(event.toString());
						DropboxFileChooserDialog.this.openSelectedFile();
					}
				}
			});

			filesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// A fixed 20 px height means the renderer is not asked to measure every cell.
			filesList.setFixedCellHeight(20);
			filesList.setModel(filesModel);
			filesList.setCellRenderer(new FileMetadataListCellRenderer());
			// JList ignores an index beyond the model size, so this does nothing while the model
			// is empty. loadFiles() selects again after filling it.
			filesList.setSelectedIndex(0);
			filesList.setName("dropboxFilesList");
		}

		return filesList;
	}

	/**
	 * This method initializes openButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getOpenButton() {

		if (openButton == null) {

			openButton = new JButton(DropboxFileChooserDialogStrings.localize("OPEN_BUTTON"));

			openButton.setToolTipText(DropboxFileChooserDialogStrings.localize("OPEN_BUTTON_TOOLTIP"));

			openButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent event) {
					logger.debug(event.toString());

					final FileMetadata file = filesList.getSelectedValue();

					// With no selection, only a notice is shown and the dialog stays open.
					if (file == null) {
						JOptionPane.showMessageDialog(DropboxFileChooserDialog.this,
								DropboxFileChooserDialogStrings.localize("WARNING_MSG"),
								DropboxFileChooserDialogStrings.localize("WARNING_MSG_TITLE"),
								JOptionPane.INFORMATION_MESSAGE);
					} else {
						openSelectedFile();
					}
				}
			});

			openButton.setName("openButton");
		}

		return openButton;
	}

	/**
	 * This method initializes cancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton cancelButton() {

		if (cancelButton == null) {

			cancelButton = new JButton(DropboxFileChooserDialogStrings.localize("CANCEL_BUTTON"));

			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent event) {
					logger.debug(event.toString());

					setVisible(false);
					dispose();
				}
			});

			cancelButton.setName("cancelButton");
		}

		return cancelButton;
	}

	/**
	 * This method initializes refreshButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton refreshButton() {

		if (refreshButton == null) {

			refreshButton = new JButton(DropboxFileChooserDialogStrings.localize("REFRESH_BUTTON"));

			refreshButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent event) {

					// loadFiles() runs synchronously on the event thread; the wait cursor covers
					// that call.
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					logger.debug(event.toString());

					// Clear the model
					filesModel.removeAllElements();

					// The model was cleared just above because loadFiles() only appends; without
					// that, every refresh would duplicate entries.
					loadFiles();

					// Remove the wait cursor
					setCursor(Cursor.getDefaultCursor());
				}
			});

			refreshButton.setToolTipText(DropboxFileChooserDialogStrings.localize("REFRESH_BUTTON_TOOLTIP"));

			refreshButton.setName("refreshButton");
		}

		return refreshButton;
	}

	/** Gather the files and update the UI. */
	private void loadFiles() {

		// A client is fetched again on every load, so a refresh uses the current link.
		try {

			// Get client
			dropboxClient = DropboxHelper.getClient();

			// get all entries in the root folder
			final ListFolderResult listFolderResult = dropboxClient.files().listFolderBuilder("")
					.withRecursive(false).start();
			// Non-recursive listing of the root (empty path). Only FileMetadata entries pass
			// below, so folders and other entries are skipped.
			final List<Metadata> metaDataList = listFolderResult.getEntries();

			// Now loop though each entry in the directory and process any
			// files we find that we are interested in
			for (final Metadata metaData : metaDataList) {

				logger.debug("Found entry: {}", metaData.getName());

				// Does the entry have correct extension?
				if (metaData instanceof FileMetadata) {
					final FileMetadata file = (FileMetadata) metaData;
					logger.debug("{} ({}) rev: {}", file.getName(), AppUtils.formatSize(file.getSize()), file.getRev());

					// Only names matching the PWM file type are offered.
					if (FileType.PWM.matchesName(file.getName())) {
						// Add file to the data model
						filesModel.addElement(file);

						logger.debug("Added {}, to model", file.getName());
					}
				}
			}

			// With no matching files, Open is disabled so it cannot act on an empty list.
			if (filesModel.isEmpty()) {
				getOpenButton().setEnabled(false);
				final String title = DropboxFileChooserDialogStrings.localize("NO_REPOSITORY_FILES_FOUND_TITLE");
				JOptionPane.showMessageDialog(DropboxFileChooserDialog.this,
						DropboxFileChooserDialogStrings.localize("NO_REPOSITORY_FILES_FOUND_MSG"), title,
						JOptionPane.INFORMATION_MESSAGE);
			} else {
				// Select the first entry in the list
				filesList.setSelectedIndex(0);
				getOpenButton().setEnabled(true);
			}

			// Re-packs so the dialog fits the new list contents.
			pack();

		} catch (final DbxException e) {

			logger.warn("Error getting files from DropBox.", e);

			// An invalid token means the link is unusable, so the integration dialog is offered
			// and this dialog closes.
			if (e instanceof InvalidAccessTokenException) {

				// Tell the user what happened
				JOptionPane.showMessageDialog(DropboxFileChooserDialog.this, DropboxFileChooserDialogStrings
						.localize("DROPBOX_INVALID_ACCESS_TOKEN_ERROR_MSG"), DropboxFileChooserDialogStrings
						.localize("DROPBOX_ERROR_TITLE"), JOptionPane.ERROR_MESSAGE);

				// Launch the integration dialog
				final DropboxIntegrationDialog integrationDialog = new DropboxIntegrationDialog(
						DropboxFileChooserDialog.this);
				integrationDialog.setVisible(true);
				dispose();

			} else if (e instanceof RetryException) {
				// Server busy: the user is warned and nothing is loaded.
				JOptionPane.showMessageDialog(DropboxFileChooserDialog.this, DropboxFileChooserDialogStrings
						.localize("DROPBOX_SERVER_BUSY_MSG"), DropboxFileChooserDialogStrings
						.localize("DROPBOX_ERROR_TITLE"), JOptionPane.WARNING_MESSAGE);
				dispose();
			} else {
				// Other error, offer to use the cached files
				final String message = String.format(DropboxFileChooserDialogStrings
						.localize("DROPBOX_SERVER_ERROR"), e.getLocalizedMessage());

				// Any other Dropbox error offers a fallback to the local cache.
				final int option = JOptionPane
						.showConfirmDialog(DropboxFileChooserDialog.this, message,
								DropboxFileChooserDialogStrings.localize("DROPBOX_ERROR_TITLE"),
								JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

				// 0 is JOptionPane.YES_OPTION. No, or closing the prompt (-1), disposes the
				// dialog.
				if (option == JOptionPane.YES_OPTION) {
					// Yes to use the cached files, loop through each
					final Collection<File> files = FileUtils.listFiles(DropboxHelper.getCacheDirectory(),
							new String[] { FileType.PWM.getExtension() }, false);

					// Non-recursive listing of the cache directory, filtered by the PWM extension.
					for (final File cacheFile : files) {
						logger.debug("Found cached file: {}", cacheFile.getName());

						// Create a FileMetadata object from the Dropbox meta
						// file
						try {
							// Each cache file is turned back into FileMetadata. A file that fails
							// with IOException is logged and skipped, and the rest still load.
							final DropboxMetaFile dropboxMetaFile = new DropboxMetaFile(cacheFile);
							final FileMetadata fileMetadata = FileMetadata
									.newBuilder(dropboxMetaFile.getName(), dropboxMetaFile.getId(),
											dropboxMetaFile.getClientModified(), dropboxMetaFile.getServerModified(),
											dropboxMetaFile.getRev(), dropboxMetaFile.size())
									.withPathDisplay(dropboxMetaFile.getPath()).withPathLower(dropboxMetaFile.getPath())
									.build();

							logger.debug("{} ({}) rev: {}", fileMetadata.getName(),
									AppUtils.formatSize(fileMetadata.getSize()), fileMetadata.getRev());

							// Checked again on the name read from the meta file, which may differ
							// from the cache file's own name.
							if (FileType.PWM.matchesName(fileMetadata.getName())) {
								// Add file to the data model
								filesModel.addElement(fileMetadata);
							}

						} catch (final IOException ioe) {
							logger.warn("Error creating DbxEntry.File object for {}.", cacheFile.getName(), ioe);
						}
					}

					// If we found no files, disable the open button
					if (filesModel.isEmpty()) {
						// Same rule as for a live listing: an empty model disables Open.
						getOpenButton().setEnabled(false);
						final String title = DropboxFileChooserDialogStrings
								.localize("NO_CACHED_FILES_FOUND_TITLE");
						JOptionPane.showMessageDialog(DropboxFileChooserDialog.this, DropboxFileChooserDialogStrings
								.localize("NO_CACHED_FILES_FOUND_MSG"), title, JOptionPane.INFORMATION_MESSAGE);
					} else {
						// Select the first entry in the list
						filesList.setSelectedIndex(0);
						getOpenButton().setEnabled(true);
					}
				} else {
					dispose();
				}
			}
		}
	}

	/** Stores the file chosen by the user and closes the dialog. */
	private void openSelectedFile() {

		// Remember the selected file
		selectedFile = filesList.getSelectedValue();

		setVisible(true);
		// dispose() ends the modal wait in chooseFile(), which then returns selectedFile.
		dispose();
	}

}
