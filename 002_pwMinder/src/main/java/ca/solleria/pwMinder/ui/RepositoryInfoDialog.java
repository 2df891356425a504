/*
 * Builds a modal dialog that shows read-only facts about one repository: name, description, file
 * name, location, size, creation and modification times, Dropbox revision, write status and
 * version. The constructor stores the repository and calls initialize, which asks getInfoPanel for
 * the content. That call creates every caption and value component through lazy getters, each of
 * which builds its component once and then returns the same instance. Each value is copied from
 * the repository when its component is first built, so later changes to the repository do not show
 * in an open dialog. The OK button, or closing the window, disposes the dialog.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.dropbox.DropboxMetaFile;
import ca.solleria.pwMinder.digest.view.ReadOnlyTextField;
import ca.solleria.pwMinder.digest.view.ThemedLabel;
import ca.solleria.pwMinder.repository.Repository;
import ca.solleria.pwMinder.resources.RepositoryInfoDialogStrings;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Presentation class to view detailed info about the open repository.
 */
public final class RepositoryInfoDialog extends JDialog 
{
	/**
	 * Used only to log failures while building the description area or reading the Dropbox
	 * revision.
	 */
	private static Logger logger = LogManager.getLogger(RepositoryInfoDialog.class);
	
	/** Serialization version */
	private static final long serialVersionUID = -1381511646660176188L;
	
	private JPanel infoPanel = null;
	private ThemedLabel nameLabel = null;
	private ReadOnlyTextField nameField = null;
	private ThemedLabel descriptionLabel = null;
	private JTextArea descriptionArea = null;
	private ThemedLabel fileNameLabel = null;
	private ReadOnlyTextField fileNameField = null;
	private ThemedLabel locationLabel = null;
	private ReadOnlyTextField locationField = null;
	private ThemedLabel sizeLabel = null;
	private ReadOnlyTextField sizeField = null;
	private ThemedLabel createdLabel = null;
	private ReadOnlyTextField createdField = null;
	private ThemedLabel lastModifiedLabel = null;
	private ReadOnlyTextField lastModifiedField = null;
	private ThemedLabel dropboxRevLabel = null;
	private ReadOnlyTextField dropboxRevField = null;
	private ThemedLabel readOnlyLabel = null;
	private ReadOnlyTextField readOnlyField = null;
	private ThemedLabel versionLabel = null;
	private ReadOnlyTextField versionField = null;
	/**
	 * Source of every value shown; set once by the constructor and read only while the components
	 * are first built.
	 */
	private Repository repository = null;
	/**
	 * Replaced by updateReadOnlyText before getReadOnlyField copies it, so the "N/A" default is
	 * never what the field shows when the panel is built through getInfoPanel.
	 */
	private String readOnlyText = "N/A";
	private JButton okButton = null;
	
	/**
	 * Constructs the dialog for the given repository.
	 */
	public RepositoryInfoDialog(MainWindow mainWindow, Repository repository) 
	{
		super(mainWindow);
		this.repository = repository;
		// The repository must be assigned before initialize, because building the value fields
		// reads it.
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() 
	{
        this.setTitle(RepositoryInfoDialogStrings.getString("TITLE")); //$NON-NLS-1$
        // Application-modal, so the user cannot use the application's other windows until this
        // dialog is dismissed.
        this.setModalityType( ModalityType.APPLICATION_MODAL );
        this.setName("RepositoryInfoDialog"); //$NON-NLS-1$
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setResizable( false );
        
        MigLayout thisLayout = new MigLayout();
        thisLayout.setLayoutConstraints("insets dialog"); //$NON-NLS-1$
        thisLayout.setColumnConstraints("[grow, fill]"); //$NON-NLS-1$
        // The info panel row grows and fills, an unrelated-sized gap follows it, and the button
        // row keeps its natural height.
        thisLayout.setRowConstraints("[grow,fill]unrelated[]"); //$NON-NLS-1$
        this.getContentPane().setLayout(thisLayout);
        this.getContentPane().add(getInfoPanel(), "cell 0 0"); //$NON-NLS-1$
        // "grow 0 0" keeps the button at its natural size instead of stretching across the column,
        // and "tag ok" lets MigLayout place it as the dialog's OK button.
        this.getContentPane().add(getOkButton(), "cell 0 1, grow 0 0, tag ok"); //$NON-NLS-1$
        // pack must run after both children are added so that the preferred size covers the whole
        // panel. That packed size then becomes the minimum, so the dialog never shrinks below its
        // content.
        pack();
        setMinimumSize(getPreferredSize());
        // Centres the dialog over the main window passed to the constructor.
        setLocationRelativeTo(getParent());
        // Pressing Enter anywhere in the dialog activates OK and closes it.
        getRootPane().setDefaultButton(getOkButton());
        getOkButton().requestFocusInWindow();
	}

	/**
	 * This method initializes infoPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getInfoPanel() 
	{
		if (infoPanel == null) 
		{
			// infoPanel is assigned before any child getter runs. Each value field calls
			// getInfoPanel() to take its theme from the panel, and that inner call must find the
			// field non-null and return at once instead of building the panel again.
			infoPanel = new JPanel();
			infoPanel.setName("repositoryInfoPanel"); //$NON-NLS-1$
			infoPanel.setBorder(DesktopUtils.createTitledBorder(RepositoryInfoDialogStrings.getString("BORDER_TITLE"))); //$NON-NLS-1$
			// Must run before getReadOnlyField below, because that field copies readOnlyText only
			// once, when it is created.
			updateReadOnlyText(repository.getFile());
			
			// "hidemode 3" removes invisible components from the layout, gaps included, so hiding
			// the Dropbox row leaves no empty line. The columns are a caption column, an unrelated
			// gap, and a growing value column.
			MigLayout thisLayout = new MigLayout("hidemode 3", "[]u[grow]", "[][grow,baseline,fill]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			infoPanel.setLayout(thisLayout);
			infoPanel.add(getNameLabel(), "cell 0 0,alignx trailing"); //$NON-NLS-1$
			infoPanel.add(getNameField(), "cell 1 0,growx"); //$NON-NLS-1$
			infoPanel.add(getDescriptionLabel(), "cell 0 1,alignx trailing");			 //$NON-NLS-1$
			// The description has a minimum and preferred width of 400 with no maximum. Its
			// minimum, preferred and maximum heights are all its preferred height plus 5, which
			// fixes the height to fit the wrapped text.
			infoPanel.add(getDescriptionArea(), "cell 1 1, width 400:400:null, height pref+5:pref+5:pref+5"); //$NON-NLS-1$
			infoPanel.add(getFileNameLabel(), "cell 0 2,alignx trailing"); //$NON-NLS-1$
			infoPanel.add(getFileNameField(), "cell 1 2,growx"); //$NON-NLS-1$ 
			infoPanel.add(getLocationLabel(),"cell 0 3,alignx trailing"); //$NON-NLS-1$
			infoPanel.add(getLocationField(),"cell 1 3,growx"); //$NON-NLS-1$
			infoPanel.add(getSizeLabel(), "cell 0 4,alignx trailing"); //$NON-NLS-1$
			infoPanel.add(getSizeField(), "cell 1 4,growx"); //$NON-NLS-1$
			infoPanel.add(getCreatedLabel(), "cell 0 5,alignx trailing"); //$NON-NLS-1$
			infoPanel.add(getCreatedField(), "cell 1 5,growx"); //$NON-NLS-1$
			infoPanel.add(getLastModifiedLabel(), "cell 0 6,alignx trailing"); //$NON-NLS-1$
			infoPanel.add(getLastModifiedField(), "cell 1 6,growx"); //$NON-NLS-1$
			infoPanel.add(getDropboxRevLabel(), "cell 0 7,alignx trailing"); //$NON-NLS-1$			 
			infoPanel.add(getDropboxRevField(), "cell 1 7,growx"); //$NON-NLS-1$ 
			// Local repositories have no Dropbox revision, so both the caption and the value are
			// hidden. The row is still added, so the cell numbers stay fixed.
			if (repository.isLocal())
			{
				getDropboxRevLabel().setVisible(false);
				getDropboxRevField().setVisible(false);
			}
			infoPanel.add(getReadOnlyLabel(), "cell 0 8,alignx trailing"); //$NON-NLS-1$
			infoPanel.add(getReadOnlyField(), "cell 1 8,growx"); //$NON-NLS-1$
			infoPanel.add(getVersionLabel(), "cell 0 9,alignx trailing"); //$NON-NLS-1$
			infoPanel.add(getVersionField(), "cell 1 9,growx"); //$NON-NLS-1$
		}
		
		return infoPanel;
	}

	/**
	 * This method initializes nameLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private ThemedLabel getNameLabel() 
	{
		if (nameLabel == null) 
		{
			nameLabel = new ThemedLabel();
			nameLabel.setText(RepositoryInfoDialogStrings.getString("NAME_LABEL")); //$NON-NLS-1$
			nameLabel.setName("nameCaptionLabel"); //$NON-NLS-1$		
		}
		
		return nameLabel;
	}

	/**
	 * This method initializes nameField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private ReadOnlyTextField getNameField() 
	{
		if (nameField == null) 
		{
			// Passes the panel so the field can match its appearance. This is safe during panel
			// construction only because infoPanel is already assigned.
			nameField = new ReadOnlyTextField(getInfoPanel());
			nameField.setName("nameValueTextField"); //$NON-NLS-1$
			nameField.setText(repository.getName());
		}
		
		return nameField;
	}

	/**
	 * This method initializes descriptionLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private ThemedLabel getDescriptionLabel() 
	{
		if (descriptionLabel == null) 
		{
			descriptionLabel = new ThemedLabel();
			descriptionLabel.setText(RepositoryInfoDialogStrings.getString("DESCRIPTION_LABEL")); //$NON-NLS-1$
			descriptionLabel.setName("descriptionCaptionLabel"); //$NON-NLS-1$
		}
		
		return descriptionLabel;
	}

	/**
	 * This method initializes descriptionArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getDescriptionArea() 
	{
		if (descriptionArea == null) 
		{
			// Any failure while building the description area is logged, and whatever was assigned
			// is returned. If the constructor itself failed, that is null.
			try 
			{
				descriptionArea = new JTextArea();
				descriptionArea.setEditable(false);
				// Gives the non-editable area a right-click menu. The true argument's meaning is
				// defined by RightClickHandler.
				descriptionArea.addMouseListener(new RightClickHandler(true));
				descriptionArea.setName("descriptionTextArea");  
	            // Word wrapping together with the fixed height in getInfoPanel makes long
	            // descriptions wrap at word boundaries inside the 400-wide cell.
	            descriptionArea.setLineWrap(true);
	            descriptionArea.setWrapStyleWord(true);
	            // Paints the area with the panel's background and no border, so it looks like the
	            // read-only text fields rather than an input box.
	            descriptionArea.setBackground(ThemeColors.getBackgroundColor(getInfoPanel()));
	            descriptionArea.setBorder(null);  
	            descriptionArea.setText(repository.getDescription());
			}
			
			catch (Throwable t)
			{
				logger.error("Error generating GUI", t);
			}
		}
		
		return descriptionArea;
	}

	/**
	 * This method initializes fileNameLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private ThemedLabel getFileNameLabel() 
	{
		if (fileNameLabel == null) 
		{
			fileNameLabel = new ThemedLabel();
			fileNameLabel.setText(RepositoryInfoDialogStrings.getString("FILE_LABEL")); //$NON-NLS-1$
			fileNameLabel.setName("filenameCaptionLabel"); //$NON-NLS-1$
		}
		
		return fileNameLabel;
	}

	/**
	 * This method initializes fileNameField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private ReadOnlyTextField getFileNameField() 
	{
		if (fileNameField == null) 
		{
			fileNameField = new ReadOnlyTextField(getInfoPanel());
			fileNameField.setName("filenameValueTextField"); //$NON-NLS-1$
			fileNameField.setText(repository.getFileName());				
			// The field shows only the file name, and hovering over it shows the full path.
			fileNameField.setToolTipText(repository.getFilePath());
		}
		
		return fileNameField;
	}

	/**
	 * This method initializes locationLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private ThemedLabel getLocationLabel() 
	{
		if (locationLabel == null) 
		{
			locationLabel = new ThemedLabel();
			locationLabel.setText(RepositoryInfoDialogStrings.getString("LOCATION_LABEL")); //$NON-NLS-1$
			locationLabel.setName("locationCaptionLabel"); //$NON-NLS-1$
		}
		
		return locationLabel;
	}
	
	/**
	 * This method initializes locationField	
	 * 	
	 * @return javax.swing.JTextField	
	 */

	private ReadOnlyTextField getLocationField() 
	{
		if (locationField == null) 
		{
			locationField = new ReadOnlyTextField(getInfoPanel());
			String location;
			// For a local repository the location is the directory that holds its file. Otherwise
			// it is the fixed Dropbox app folder text.
			if (repository.isLocal())
			{
				location = repository.getFile().getParent();
			}
			
			else
			{
				location = "Dropbox/Apps/pwMinder"; //$NON-NLS-1$
			}
			
			locationField.setText(location);				
			locationField.setName("locationValueTextField"); //$NON-NLS-1$
		}
		
		return locationField;
	}

	/**
	 * This method initializes sizeLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private ThemedLabel getSizeLabel() 
	{
		if (sizeLabel == null) 
		{
			sizeLabel = new ThemedLabel();
			sizeLabel.setText(RepositoryInfoDialogStrings.getString("SIZE_LABEL")); //$NON-NLS-1$
			sizeLabel.setName("sizeCaptionLabel"); //$NON-NLS-1$
		}
		
		return sizeLabel;
	}

	/**
	 * This method initializes sizeField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private ReadOnlyTextField getSizeField() 
	{
		if (sizeField == null) 
		{
			sizeField = new ReadOnlyTextField(getInfoPanel());
			sizeField.setName("sizeValueTextField"); //$NON-NLS-1$
			// Formats the size as the kilobyte value and unit, followed by the byte count and unit
			// in parentheses. For example, "12", "KB", "12,345" and "bytes" give "12 KB (12,345
			// bytes)"; the unit words come from the localized strings.
			sizeField.setText(String.format("%s %s (%s %s)", repository.getFileSizeKilobytes(), RepositoryInfoDialogStrings.getString("KB"), repository.getFileSizeText(), RepositoryInfoDialogStrings.getString("BYTES"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		
		return sizeField;
	}

	/**
	 * This method initializes createdLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private ThemedLabel getCreatedLabel() 
	{
		if (createdLabel == null) 
		{
			createdLabel = new ThemedLabel();
			createdLabel.setText(RepositoryInfoDialogStrings.getString("CREATED_LABEL")); //$NON-NLS-1$
			createdLabel.setName("createdCaptionLabel"); //$NON-NLS-1$
		}
		
		return createdLabel;
	}

	/**
	 * This method initializes createdField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private ReadOnlyTextField getCreatedField() 
	{
		if (createdField == null) 
		{
			createdField = new ReadOnlyTextField(getInfoPanel());
			createdField.setName("createdValueTextField"); //$NON-NLS-1$
			createdField.setText(repository.getCreatedText(true));
		}
		
		return createdField;
	}

	/**
	 * This method initializes lastModifiedLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private ThemedLabel getLastModifiedLabel() 
	{
		if (lastModifiedLabel == null) 
		{
			lastModifiedLabel = new ThemedLabel();
			lastModifiedLabel.setText(RepositoryInfoDialogStrings.getString("LAST_MODIFIED_LABEL")); //$NON-NLS-1$
			lastModifiedLabel.setName("lastModifiedCaptionLabel"); //$NON-NLS-1$
		}
		
		return lastModifiedLabel;
	}

	/**
	 * This method initializes lastModifiedField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private ReadOnlyTextField getLastModifiedField() 
	{
		if (lastModifiedField == null) 
		{
			lastModifiedField = new ReadOnlyTextField(getInfoPanel());
			lastModifiedField.setName("lastModifiedValueTextField"); //$NON-NLS-1$
			lastModifiedField.setText(repository.getModifiedText(true));
		}
		
		return lastModifiedField;
	}

	/**
	 * Dropbox revision.
	 */
	private ThemedLabel getDropboxRevLabel()
	{
		if (dropboxRevLabel == null)
		{
			dropboxRevLabel = new ThemedLabel();
			dropboxRevLabel.setText(RepositoryInfoDialogStrings.getString("DROPBOX_REV_LABEL")); //$NON-NLS-1$
			dropboxRevLabel.setName("dropboxRevCaptionLabel"); //$NON-NLS-1$
		}
		
		return dropboxRevLabel;
	}

	/**
	 * Shows the revision stored in the Dropbox meta file, or "N/A".
	 */
	private ReadOnlyTextField getDropboxRevField()
	{
		if (dropboxRevField == null)
		{
			dropboxRevField = new ReadOnlyTextField(getInfoPanel());
			// Stays "N/A" unless the repository is a Dropbox one and its meta file loads and
			// yields a revision.
			String rev = "N/A";
			if (repository.isDropbox())
			{
				// The meta file is located from the repository's file and read anew each time this
				// field is built.
				DropboxMetaFile metaFile = new DropboxMetaFile(repository.getFile());
				try
				{
					metaFile.loadFile();
					rev = metaFile.getRev();
				}
				
				catch (Exception exp)
				{
					logger.warn("Error getting rev from meta file.", exp);
				}
			}
			
			dropboxRevField.setText(rev);
			dropboxRevField.setName("dropboxRevTextField"); //$NON-NLS-1$
		}		
		
		return dropboxRevField;
	}
	
	private ThemedLabel getReadOnlyLabel()
	{
		if (readOnlyLabel == null)
		{
			readOnlyLabel = new ThemedLabel();
			readOnlyLabel.setText(RepositoryInfoDialogStrings.getString("READ_ONLY_LABEL")); //$NON-NLS-1$
			readOnlyLabel.setName("readOnlyCaptionLabel"); //$NON-NLS-1$
		}	
		
		return readOnlyLabel;
	}

	private ReadOnlyTextField getReadOnlyField()
	{
		if (readOnlyField == null)
		{
			readOnlyField = new ReadOnlyTextField(getInfoPanel());
			readOnlyField.setName("readOnlyValueTextField");			 //$NON-NLS-1$
			readOnlyField.setText(readOnlyText);
		}
		
		return readOnlyField;
	}

	private ThemedLabel getVersionLabel()
	{
		if (versionLabel == null)
		{
			versionLabel = new ThemedLabel();
			versionLabel.setText(RepositoryInfoDialogStrings.getString("VERSION_LABEL")); //$NON-NLS-1$
			versionLabel.setName("versionCaptionLabel"); //$NON-NLS-1$
		}
		
		return versionLabel;
	}

	private ReadOnlyTextField getVersionField()
	{
		if (versionField == null)
		{
			versionField = new ReadOnlyTextField(getInfoPanel());
			versionField.setName("versionValueTextField"); //$NON-NLS-1$
			versionField.setText(repository.getVersion());
		}
		
		return versionField;
	}
	
	private JButton getOkButton()
	{
		if (okButton == null)
		{
			okButton = new JButton();
			okButton.setName("okButton"); //$NON-NLS-1$
			okButton.setText(RepositoryInfoDialogStrings.getString("OK")); //$NON-NLS-1$
			okButton.addActionListener(new java.awt.event.ActionListener() 
			{
				@Override
                public void actionPerformed(java.awt.event.ActionEvent evt) 
				{
					// Hides the dialog and then disposes it, which releases its native resources.
					// The title-bar close button reaches the same end through DISPOSE_ON_CLOSE.
					setVisible(false);
					dispose();
				}
			});
		}
		
		return okButton;
	}
	
	/**
	 * Sets the read-only text depending on whether the file is writable.
	 * @param file repository file.
	 */
	private void updateReadOnlyText(File file)
	{
		// java.io.File.canWrite is false both for a file the process cannot write and for a path
		// that does not exist. Either case is reported as read-only ("YES"), and only a writable
		// file gives "NO".
		if (file.canWrite())
		{
			readOnlyText = RepositoryInfoDialogStrings.getString("NO"); //$NON-NLS-1$
			return;
		}
		
		readOnlyText = RepositoryInfoDialogStrings.getString("YES"); //$NON-NLS-1$
	}
}
