/*
 * Presents a modal, read-only summary of a Repository: its name, description, file name, location,
 * size, created and modified times, Dropbox revision, version, and whether its file is read-only.
 * initialize builds the content pane from the info panel and an OK button. getInfoPanel first
 * works out the read-only answer from the file's write permission, then pulls every caption and
 * value getter in row order. Each value is copied from the repository once, when its component is
 * first created. The Dropbox revision row is hidden for normal repositories, and its value is read
 * from a DropboxMetaFile only for read-only ones.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.dropbox.DropboxMetaFile;
import ca.solleria.pwMinder.gui.tree.GrayLabel;
import ca.solleria.pwMinder.gui.tree.ReadOnlyTextField;
import ca.solleria.pwMinder.i18n.RepositoryInfoDialogStrings;
import ca.solleria.pwMinder.model.Repository;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * GUI for displaying information about the repository.
 */
public final class RepositoryInfoDialog extends JDialog
{
    private final static Logger logger = LogManager.getLogger(RepositoryInfoDialog.class);

	private JPanel infoPanel = null;
	private GrayLabel nameLabel = null;
	private ReadOnlyTextField nameField = null;
	private GrayLabel descriptionLabel = null;
	private JTextArea descriptionArea = null;
	private GrayLabel filenameLabel = null;
	private ReadOnlyTextField filenameField = null;
    private GrayLabel locationLabel;
    private ReadOnlyTextField locationField;
	private GrayLabel sizeLabel = null;
	private ReadOnlyTextField sizeField = null;
	private GrayLabel createdLabel = null;
	private ReadOnlyTextField createdField = null;
	private GrayLabel lastModifiedLabel = null;
	private ReadOnlyTextField lastModifiedField = null;
    private GrayLabel dropboxRevLabel;
    private ReadOnlyTextField dropboxRevField;
	private GrayLabel readOnlyLabel = null;
	private ReadOnlyTextField readOnlyField = null;
	private GrayLabel versionLabel = null;
	private ReadOnlyTextField versionField = null;

	private Repository repository = null;
	/**
	 * Text for the read-only row. It stays "N/A" unless getInfoPanel replaces it with a localized
	 * yes or no, which must happen before the read-only field copies it.
	 */
	private String readOnlyValue = "N/A";
	private JButton okButton = null;




	public RepositoryInfoDialog(Frame parent, Repository repository)
	{
		super(parent);
		// Assigned before initialize because nearly every value getter reads repository while the
		// panel is built.
		this.repository = repository;
		initialize();
	}


	private void initialize()
	{
		this.setTitle(RepositoryInfoDialogStrings.localize("TITLE"));
        // The dialog is application-modal, so setVisible(true) blocks the caller until the dialog
        // is closed.
        this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        this.setName("RepositoryInfoDialog");
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setResizable(false);
        MigLayout layout = new MigLayout();
		// insets dialog applies MigLayout's platform margins for dialogs.
		layout.setLayoutConstraints("insets dialog");
		layout.setColumnConstraints("[grow, fill]");
		// The panel row grows and fills, and an unrelated-size gap separates it from the button
		// row below.
		layout.setRowConstraints("[grow,fill]unrelated[]");
		this.getContentPane().setLayout(layout);
        this.getContentPane().add(getInfoPanel(), "cell 0 0");
		// grow 0 0 keeps the button at its preferred size inside the filling column, and tag ok
		// lets MigLayout order it for the platform.
		this.getContentPane().add(getOkButton(), "cell 0 1, grow 0 0, tag ok");
        pack();
        // The minimum is pinned to the packed size, and centering comes after pack so that it uses
        // that size.
        setMinimumSize(getPreferredSize());
        setLocationRelativeTo(getParent());
        // Pressing Enter activates OK, and OK starts with the keyboard focus.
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
			// Assigned before any child is added because every ReadOnlyTextField and the
			// description area call getInfoPanel(); the non-null field makes those nested calls
			// return this panel instead of entering this block again.
			infoPanel = new JPanel();
            infoPanel.setName("repositoryInfoPanel");
            infoPanel.setBorder(AppUtils.createTitledBorder(RepositoryInfoDialogStrings.localize("BORDER_TITLE")));
            File file = this.repository.getFile();
            // A file the process can write gives NO, and anything else gives YES. For example, a
            // file with no write permission, or one that does not exist (canWrite is then false),
            // shows YES.
            if (file.canWrite())
            {
                readOnlyValue = RepositoryInfoDialogStrings.localize("NO");
            }
            else
            {
                readOnlyValue = RepositoryInfoDialogStrings.localize("YES");
            }
            // hidemode 3 takes invisible components out of the layout, so a hidden Dropbox row
            // leaves no gap. Captions use a natural-width column, followed by an unrelated gap and
            // then the growing value column.
            MigLayout layout = new MigLayout("hidemode 3", "[]u[grow]", "[][grow,baseline,fill]");
			infoPanel.setLayout(layout);
			infoPanel.add(getNameLabel(), "cell 0 0,alignx trailing");
			infoPanel.add(getNameField(), "cell 1 0,growx");
			infoPanel.add(getDescriptionLabel(), "cell 0 1,alignx trailing");
			// Width is at least 400 pixels and prefers 400 pixels, with no maximum. Height is
			// pinned to the preferred height plus 5, so the wrapped text sets the row height.
			infoPanel.add(getDescriptionArea(), "cell 1 1, width 400:400:null, height pref+5:pref+5:pref+5");
			infoPanel.add(getFilenameLabel(), "cell 0 2,alignx trailing");
			infoPanel.add(getFilenameField(), "cell 1 2,growx");
            infoPanel.add(getLocationLabel(), "cell 0 3,alignx trailing");
            infoPanel.add(getLocationField(), "cell 1 3,growx");
			infoPanel.add(getSizeLabel(), "cell 0 4,alignx trailing");
			infoPanel.add(getSizeField(), "cell 1 4,growx");
			infoPanel.add(getCreatedLabel(), "cell 0 5,alignx trailing");
			infoPanel.add(getCreatedField(), "cell 1 5,growx");
			infoPanel.add(getLastModifiedLabel(), "cell 0 6,alignx trailing");
			infoPanel.add(getLastModifiedField(), "cell 1 6,growx");
            infoPanel.add(getDropboxRevLabel(), "cell 0 7,alignx trailing");
            infoPanel.add(getDropboxRevField(), "cell 1 7,growx");
            // For normal repositories both Dropbox components are added and then hidden, so
            // getDropboxRevField still runs even when its row is not shown.
            if (this.repository.isNormal())
            {
                getDropboxRevLabel().setVisible(false);
                getDropboxRevField().setVisible(false);
            }
            infoPanel.add(getVersionLabel(), "cell 0 8,alignx trailing");
			infoPanel.add(getVersionField(), "cell 1 8,growx");
			infoPanel.add(getReadOnlyLabel(), "cell 0 9,alignx trailing");
			infoPanel.add(getReadOnlyField(), "cell 1 9,growx");
		}
		return infoPanel;
	}

	/**
	 * This method initializes nameLabel
	 *
	 * @return ca.solleria.pwMinder.gui.tree.GrayLabel
	 */
	private GrayLabel getNameLabel()
    {
		if (nameLabel == null)
        {
			nameLabel = new GrayLabel();
			nameLabel.setText(RepositoryInfoDialogStrings.localize("NAME_LABEL"));
            nameLabel.setName("nameCaptionLabel");
		}
		return nameLabel;
	}

	/**
	 * This method initializes nameField
	 *
	 * @return ca.solleria.pwMinder.gui.tree.ReadOnlyTextField
	 */
	private ReadOnlyTextField getNameField()
    {
		if (nameField == null)
        {
			// The field receives the info panel, which is already assigned when this runs from
			// getInfoPanel.
			nameField = new ReadOnlyTextField(getInfoPanel());
            nameField.setName("nameValueTextField");
            // Turns off the Quaqua text popup when that look and feel is active; each value
            // component repeats this step.
            if (AppUtils.isQuaquaLookAndFeel()) nameField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            nameField.setText(repository.getName());
		}
		return nameField;
	}

	/**
	 * This method initializes descriptionLabel
	 *
	 * @return ca.solleria.pwMinder.gui.tree.GrayLabel
	 */
	private GrayLabel getDescriptionLabel()
    {
		if (descriptionLabel == null)
        {
			descriptionLabel = new GrayLabel();
			descriptionLabel.setText(RepositoryInfoDialogStrings.localize("DESCRIPTION_LABEL"));
            descriptionLabel.setName("descriptionCaptionLabel");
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
            // Any Throwable thrown while building the area is logged and swallowed so the dialog
            // can still open. If the JTextArea constructor itself fails, null is returned.
            try
            {
                descriptionArea = new JTextArea();
                descriptionArea.setEditable(false);
                // Right-click handling comes from a RightClickHandler mouse listener, not from a
                // flag on the component.
                descriptionArea.addMouseListener(new RightClickHandler(true));
                descriptionArea.setName("descriptionTextArea");
                if (AppUtils.isQuaquaLookAndFeel()) descriptionArea.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
                // Long descriptions wrap at word boundaries within the 400-pixel width.
                descriptionArea.setLineWrap(true);
                descriptionArea.setWrapStyleWord(true);
                // The panel's background and no border make the text area look like plain text.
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
	 * This method initializes filenameLabel
	 *
	 * @return ca.solleria.pwMinder.gui.tree.GrayLabel
	 */
	private GrayLabel getFilenameLabel()
    {
		if (filenameLabel == null)
        {
			filenameLabel = new GrayLabel();
			filenameLabel.setText(RepositoryInfoDialogStrings.localize("FILE_LABEL"));
            filenameLabel.setName("filenameCaptionLabel");
		}
		return filenameLabel;
	}

	/**
	 * This method initializes filenameField
	 *
	 * @return ca.solleria.pwMinder.gui.tree.ReadOnlyTextField
	 */
	private ReadOnlyTextField getFilenameField()
    {
		if (filenameField == null)
        {
			filenameField = new ReadOnlyTextField(getInfoPanel());
            filenameField.setName("filenameValueTextField");
            if (AppUtils.isQuaquaLookAndFeel()) filenameField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            // Only the file name appears in the field, and the full path is given in the tooltip.
            filenameField.setText(repository.getFileName());
            filenameField.setToolTipText(repository.getFilePath());
		}
		return filenameField;
	}

    private GrayLabel getLocationLabel()
    {
        if (locationLabel == null)
        {
            locationLabel = new GrayLabel();
            locationLabel.setText(RepositoryInfoDialogStrings.localize("LOCATION_LABEL"));
            locationLabel.setName("locationCaptionLabel");
        }
        return locationLabel;
    }

    private ReadOnlyTextField getLocationField()
    {
        if (locationField == null)
        {
            locationField = new ReadOnlyTextField(getInfoPanel());
            String value;
            // A normal repository shows the directory that contains its file. Any other kind shows
            // a fixed text instead of a local path.
            if (this.repository.isNormal())
            {
                // getParent() is null for a file with no parent path, and setText(null) then
                // leaves the field empty.
                value = this.repository.getFile().getParent();
            }
            else
            {
                value = "Dropbox/Apps/pwMinder";
            }
            locationField.setText(value);
            locationField.setName("locationValueTextField");
            if (AppUtils.isQuaquaLookAndFeel()) locationField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
        }
        return locationField;
    }

	/**
	 * This method initializes sizeLabel
	 *
	 * @return ca.solleria.pwMinder.gui.tree.GrayLabel
	 */
	private GrayLabel getSizeLabel()
    {
		if (sizeLabel == null)
        {
			sizeLabel = new GrayLabel();
			sizeLabel.setText(RepositoryInfoDialogStrings.localize("SIZE_LABEL"));
            sizeLabel.setName("sizeCaptionLabel");
		}
		return sizeLabel;
	}

	/**
	 * This method initializes sizeField
	 *
	 * @return ca.solleria.pwMinder.gui.tree.ReadOnlyTextField
	 */
	private ReadOnlyTextField getSizeField()
    {
		if (sizeField == null)
        {
			sizeField = new ReadOnlyTextField(getInfoPanel());
            sizeField.setName("sizeValueTextField");
            if (AppUtils.isQuaquaLookAndFeel()) sizeField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            // With a getFileSizeKb of 3, a getFileSize of 3072 and English strings, this reads "3
            // KB (3072 bytes)". Both numbers are used exactly as the repository returns them.
            sizeField.setText(String.format("%s %s (%s %s)",
                    repository.getFileSizeKb(),
                    RepositoryInfoDialogStrings.localize("KB"),
                    repository.getFileSize(),
                    RepositoryInfoDialogStrings.localize("BYTES")));
        }
		return sizeField;
	}

	/**
	 * This method initializes createdLabel
	 *
	 * @return ca.solleria.pwMinder.gui.tree.GrayLabel
	 */
	private GrayLabel getCreatedLabel()
    {
		if (createdLabel == null)
        {
			createdLabel = new GrayLabel();
			createdLabel.setText(RepositoryInfoDialogStrings.localize("CREATED_LABEL"));
            createdLabel.setName("createdCaptionLabel");
		}
		return createdLabel;
	}

	/**
	 * This method initializes createdField
	 *
	 * @return ca.solleria.pwMinder.gui.tree.ReadOnlyTextField
	 */
	private ReadOnlyTextField getCreatedField()
    {
		if (createdField == null)
        {
			createdField = new ReadOnlyTextField(getInfoPanel());
            createdField.setName("createdValueTextField");
            if (AppUtils.isQuaquaLookAndFeel()) createdField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            createdField.setText(repository.getCreatedText(true));
		}
		return createdField;
	}

	/**
	 * This method initializes lastModifiedLabel
	 *
	 * @return ca.solleria.pwMinder.gui.tree.GrayLabel
	 */
	private GrayLabel getLastModifiedLabel()
    {
		if (lastModifiedLabel == null)
        {
			lastModifiedLabel = new GrayLabel();
			lastModifiedLabel.setText(RepositoryInfoDialogStrings.localize("LAST_MODIFIED_LABEL"));
            lastModifiedLabel.setName("lastModifiedCaptionLabel");
		}
		return lastModifiedLabel;
	}

	/**
	 * This method initializes lastModifiedField
	 *
	 * @return ca.solleria.pwMinder.gui.tree.ReadOnlyTextField
	 */
	private ReadOnlyTextField getLastModifiedField()
    {
		if (lastModifiedField == null)
        {
			lastModifiedField = new ReadOnlyTextField(getInfoPanel());
            lastModifiedField.setName("lastModifiedValueTextField");
            if (AppUtils.isQuaquaLookAndFeel()) lastModifiedField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            lastModifiedField.setText(repository.getModifiedText(true));
		}
		return lastModifiedField;
	}

    private GrayLabel getDropboxRevLabel()
    {
        if (dropboxRevLabel == null)
        {
            dropboxRevLabel = new GrayLabel();
            dropboxRevLabel.setText(RepositoryInfoDialogStrings.localize("DROPBOX_REV_LABEL"));
            dropboxRevLabel.setName("dropboxRevCaptionLabel");
        }
        return dropboxRevLabel;
    }

    private ReadOnlyTextField getDropboxRevField()
    {
        if (dropboxRevField == null)
        {
            dropboxRevField = new ReadOnlyTextField(getInfoPanel());
            // Starts as "N/A". Only a read-only repository replaces it, with the revision read
            // from a DropboxMetaFile for the repository's file.
            String value = "N/A";
            if (this.repository.isReadOnly())
            {
                DropboxMetaFile metaFile = new DropboxMetaFile(this.repository.getFile());
                try
                {
                    // loadFile must run before getRev. If either throws, a warning is logged and
                    // "N/A" stays.
                    metaFile.loadFile();
                    value = metaFile.getRev();
                }
                catch (Exception throwable)
                {
                    logger.warn("Error getting rev from meta file.", throwable);
                }
            }
            dropboxRevField.setText(value);
            dropboxRevField.setName("dropboxRevTextField");
            if (AppUtils.isQuaquaLookAndFeel()) dropboxRevField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
        }
        return dropboxRevField;
    }

	/**
	 * This method initializes readOnlyLabel
	 *
	 * @return ca.solleria.pwMinder.gui.tree.GrayLabel
	 */
	private GrayLabel getReadOnlyLabel()
    {
		if (readOnlyLabel == null)
        {
			readOnlyLabel = new GrayLabel();
			readOnlyLabel.setText(RepositoryInfoDialogStrings.localize("READ_ONLY_LABEL"));
            readOnlyLabel.setName("readOnlyCaptionLabel");
		}
		return readOnlyLabel;
	}

	/**
	 * This method initializes readOnlyField
	 *
	 * @return ca.solleria.pwMinder.gui.tree.ReadOnlyTextField
	 */
	private ReadOnlyTextField getReadOnlyField()
    {
		if (readOnlyField == null)
        {
			readOnlyField = new ReadOnlyTextField(getInfoPanel());
            readOnlyField.setName("readOnlyValueTextField");
            if (AppUtils.isQuaquaLookAndFeel()) readOnlyField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            // Copies readOnlyValue as it stands now, which is why getInfoPanel sets it before
            // adding this row.
            readOnlyField.setText(readOnlyValue);
		}
		return readOnlyField;
	}

	/**
	 * This method initializes versionLabel
	 *
	 * @return ca.solleria.pwMinder.gui.tree.GrayLabel
	 */
	private GrayLabel getVersionLabel()
    {
		if (versionLabel == null)
        {
			versionLabel = new GrayLabel();
			versionLabel.setText(RepositoryInfoDialogStrings.localize("VERSION_LABEL"));
            versionLabel.setName("versionCaptionLabel");
		}
		return versionLabel;
	}

	/**
	 * This method initializes versionField
	 *
	 * @return ca.solleria.pwMinder.gui.tree.ReadOnlyTextField
	 */
	private ReadOnlyTextField getVersionField()
    {
		if (versionField == null)
        {
			versionField = new ReadOnlyTextField(getInfoPanel());
            versionField.setName("versionValueTextField");
            if (AppUtils.isQuaquaLookAndFeel()) versionField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
            versionField.setText(repository.getVersion());
		}
		return versionField;
	}

	/**
	 * This method initializes okButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getOkButton()
    {
		if (okButton == null)
        {
			okButton = new JButton();
            okButton.setName("okButton");
			okButton.setText(RepositoryInfoDialogStrings.localize("OK"));
		    okButton.addActionListener(new ActionListener()
            {
                @Override
                public final void actionPerformed(ActionEvent ce)
                {
                    // Hides and then disposes the dialog. Because the dialog is modal, this ends
                    // the blocking setVisible call in the code that showed it.
                    setVisible(false);
                    dispose();
                }
            });
		}
		return okButton;
	}
}
