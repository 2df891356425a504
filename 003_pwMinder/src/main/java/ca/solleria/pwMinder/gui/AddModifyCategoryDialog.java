/*
 * Shows a modal dialog that adds a new category to a Repository or edits an existing one, then
 * reports the change to a RepositoryController. The constructors store the mode, repository,
 * category and callback before calling buildUi, which lays out a name field, a description area
 * and OK/Cancel buttons. The widgets are created lazily by getters, so buildUi, the OK handler and
 * the document callbacks all share the same instances. Each edit to the name re-enables or
 * disables OK. OK checks the name, then either stores a new Category, or rebuilds the edited one
 * and points its records at the new name.
 */
package ca.solleria.pwMinder.gui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.customComponents.textComponents.TextLimiter;
import ca.solleria.pwMinder.AppException;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.i18n.AddModifyCategoryDialogStrings;
import ca.solleria.pwMinder.model.Category;
import ca.solleria.pwMinder.model.PasswordRecord;
import ca.solleria.pwMinder.model.Repository;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

public final class AddModifyCategoryDialog
   extends JDialog
   implements DocumentListener
	{
	private static final Logger logger = LogManager.getLogger(AddModifyCategoryDialog.class);
	/**
	 * buildUi treats any value other than ADD as modify for the title and prefill, so that path
	 * needs a non-null category.
	 */
	private int mode = Mode.ADD;
	private Repository store = null;
	private Category category = null;
	private RepositoryController listener = null;
	/**
	 * Captured once at construction, so the OK handler can accept an unchanged name in modify mode
	 * instead of finding the category itself as a duplicate.
	 */
	private String originalName = null;
	private EnhancedJTextField nameField;
	private JLabel descriptionLabel;
	private JTextArea descriptionArea;
	private JScrollPane descriptionScrollPane;
	private JLabel nameLabel;
	private JButton cancelButton;
	private JButton okButton;
	private JPanel inputPanel;

	/**
	 * Every field must be assigned before buildUi runs, because buildUi reads mode and category.
	 */
	public AddModifyCategoryDialog( JFrame parentFrame, int mode, Repository store, Category category, RepositoryController listener ) {
		super(parentFrame);
		this.mode = mode;
		this.store = store;
		this.category = category;
		this.listener = listener;
		if (category != null) {
			originalName = category.getName();
		}
		buildUi();
	}

	/**
	 * Same setup as the frame constructor, but owned by a ManageCategoriesDialog.
	 */
	public AddModifyCategoryDialog( ManageCategoriesDialog parentDialog, int mode, Repository store, Category category, RepositoryController listener ) {
		super(parentDialog);
		this.mode = mode;
		this.store = store;
		this.category = category;
		this.listener = listener;
		if (category != null) {
			originalName = category.getName();
		}
		buildUi();
	}

	/**
	 * Any exception here is printed and swallowed, so a failure leaves a partly built dialog
	 * rather than reaching the caller.
	 */
	private void buildUi() {
		try {
			if (mode == Mode.ADD) {
				this.setTitle(AddModifyCategoryDialogStrings.localize("MAIN_TITLE_ADD"));
			}
			else {
				this.setTitle(String.format(AddModifyCategoryDialogStrings.localize("MAIN_TITLE_MODIFY"), category.getName()));
				// Setting the text fires insertUpdate, which creates the OK button through
				// getOkButton and enables it when the prefilled name is non-empty.
				this.getNameField().setText(category.getName());
				this.getDescriptionArea().setText(category.getDescription());
			}
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setName("AddModifyCategoryDialog");
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			this.setIconImage(Icons.getFileAddImage());
			// One column with a 400-pixel minimum and preferred width that can grow; the first row
			// (at least 150 high) holds the input panel, and the second row holds the buttons.
			MigLayout mainLayout = new MigLayout("insets dialog, fillx",
			                                               "[400:400, grow, fill]",
			                                               "[150:150, grow, fill]unrelated[]");
			this.getContentPane()
				 .setLayout(mainLayout);
			Container pane = this.getContentPane();
			// The null checks keep a second call from building the panel and its labels twice.
			if (this.inputPanel == null) {
				this.inputPanel = new JPanel();
				inputPanel.setName("inputPanel");
				String title = AddModifyCategoryDialogStrings.localize("PANEL_TITLE");
				if (mode == Mode.ADD) {
					title = AddModifyCategoryDialogStrings.localize("PANEL_TITLE_ADD");
				}
				else if (mode == Mode.MODIFY) {
					title = AddModifyCategoryDialogStrings.localize("PANEL_TITLE_MODIFY");
				}
				this.inputPanel.setBorder(AppUtils.createTitledBorder(title));
				// The labels sit in a right-aligned column beside a growing field column; the
				// second row grows, so the description area takes the remaining height.
				MigLayout inputLayout = new MigLayout("fillx",
				                                                "[align right][grow, fill]",
				                                                "[]unrelated[grow, fill]");
				this.inputPanel.setLayout(inputLayout);
				if (this.nameLabel == null) {
					this.nameLabel = new JLabel();
					this.nameLabel.setText(AddModifyCategoryDialogStrings.localize("NAME_LABEL"));
					this.nameLabel.setName("nameLabel");
				}
				this.inputPanel.add(this.nameLabel, "cell 0 0");
				// gapright 75 keeps the name field narrower than the description area below it.
				this.inputPanel.add(this.getNameField(), "cell 1 0, gapright 75");
				if (this.descriptionLabel == null) {
					this.descriptionLabel = new JLabel();
					this.descriptionLabel.setText(AddModifyCategoryDialogStrings.localize("DESCRIPTION_LABEL"));
				}
				// growy 0 and top pin the label to the top of the tall description cell instead of
				// stretching or centring it.
				this.inputPanel.add(this.descriptionLabel, "cell 0 1, growy 0, top");
				if (this.descriptionScrollPane == null) {
					this.descriptionScrollPane = new JScrollPane();
					this.descriptionScrollPane.setName("descriptionScrollPane");
					this.descriptionScrollPane.setViewportView(this.getDescriptionArea());
				}
				this.inputPanel.add(this.descriptionScrollPane, "cell 1 1");
			}
			pane.add(this.inputPanel, "cell 0 0");
			// Now do the ok and cancel buttons
			this.getContentPane()
				 .add(this.getOkButton(), "cell 0 1, tag ok, grow 0 0, sg 1");
			pane = this.getContentPane();
			if (this.cancelButton == null) {
				this.cancelButton = new JButton();
				this.cancelButton.setText(AddModifyCategoryDialogStrings.localize("CANCEL_BUTTON"));
				this.cancelButton.setName("cancelButton");
				// Cancel only hides and disposes the dialog; the repository and listener are never
				// touched.
				this.cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed( ActionEvent e ) {
						AddModifyCategoryDialog.this.setVisible(false);
						AddModifyCategoryDialog.this.dispose();
					}
				});
			}
			// The ok and cancel tags let MigLayout order the buttons for the platform, and sg 1
			// puts both in one size group so they get equal widths.
			pane.add(this.cancelButton, "cell 0 1, tag cancel, grow 0 0, sg 1");
			this.pack();
			this.setLocationRelativeTo(this.getParent());
			// The minimum size is set after pack, so the dialog cannot shrink below its laid-out
			// size; the default button makes Enter trigger OK.
			this.setMinimumSize(this.getPreferredSize());
			this.getRootPane().setDefaultButton(this.getOkButton());
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private EnhancedJTextField getNameField() {
		if (this.nameField == null) {
			this.nameField = new EnhancedJTextField(50, true, true);
			this.nameField.setName("nameTextField");
			this.nameField.setToolTipText(AddModifyCategoryDialogStrings.localize("NAME_TOOLTIP"));
			if (AppUtils.isQuaquaLookAndFeel()) {
				// Turns off the Quaqua look and feel's own text popup for this field when that
				// look and feel is active.
				this.nameField.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
			}
			// The dialog listens to the name document itself, so every keystroke reaches hasName
			// through the three DocumentListener methods.
			this.nameField.getDocument().addDocumentListener(this);
		}
		return this.nameField;
	}

	private JTextArea getDescriptionArea() {
		if (this.descriptionArea == null) {
			RightClickHandler rightClickHandler = new RightClickHandler();
			// The TextLimiter becomes the area's document, replacing the default one before any
			// text is set; the description is never listened to, so only the name affects OK.
			TextLimiter tlDescription = new TextLimiter(100, false);
			this.descriptionArea = new JTextArea();
			this.descriptionArea.setName("descriptionTextArea");
			if (AppUtils.isQuaquaLookAndFeel()) {
				this.descriptionArea.putClientProperty("Quaqua.TextComponent.showPopup", Boolean.FALSE);
			}
			this.descriptionArea.setToolTipText(AddModifyCategoryDialogStrings.localize("DESCRIPTION_TOOLTIP"));
			this.descriptionArea.setLineWrap(true);
			this.descriptionArea.setWrapStyleWord(true);
			this.descriptionArea.addMouseListener(rightClickHandler);
			this.descriptionArea.setDocument(tlDescription);
		}
		return this.descriptionArea;
	}

	private JButton getOkButton() {
		if (this.okButton == null) {
			this.okButton = new JButton();
			// OK starts disabled in add mode, where the name is empty, and enabled in modify mode;
			// after that the document callbacks decide.
			this.okButton.setEnabled((mode == Mode.MODIFY));
			this.okButton.setText(AddModifyCategoryDialogStrings.localize("OK_BUTTON"));
			this.okButton.setName("okButton");
			this.okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed( ActionEvent e ) {
					logger.debug(e);
					try {
						// Each check runs only while ok is still true, so at most one warning is
						// shown per click; each warning returns focus to the name with its text
						// selected.
						boolean ok = true;
						String newName = AddModifyCategoryDialog.this.getNameField().getText();
						// Only an exactly empty name is rejected here; a name made only of spaces
						// passes this check.
						if (AddModifyCategoryDialog.this.getNameField().getText().equals("")) {
							ok = false;
							JOptionPane.showMessageDialog(AddModifyCategoryDialog.this,
							                              AddModifyCategoryDialogStrings.localize("BLANK_NAME_WARNING_MSG"),
							                              AddModifyCategoryDialogStrings.localize("BLANK_NAME_WARNING_TITLE"),
							                              JOptionPane.WARNING_MESSAGE);
							AddModifyCategoryDialog.this.getNameField().requestFocusInWindow();
							AddModifyCategoryDialog.this.getNameField().selectAll();
						}
						if (ok) {
							if (AddModifyCategoryDialog.this.getNameField().getText().contains("\"")) {
								ok = false;
							JOptionPane.showMessageDialog(AddModifyCategoryDialog.this,
							                              AddModifyCategoryDialogStrings.localize("QUOTE_WARNING_MSG"),
							                              AddModifyCategoryDialogStrings.localize("QUOTE_WARNING_TITLE"),
							                              JOptionPane.WARNING_MESSAGE);
								AddModifyCategoryDialog.this.getNameField().requestFocusInWindow();
								AddModifyCategoryDialog.this.getNameField().selectAll();
							}
						}
						if (ok) {
							boolean nameIsUnique;
							// When a category such as Banking is edited and only its description
							// changes, findCategory would find Banking itself, so the unchanged
							// name is taken as unique.
							if ((AddModifyCategoryDialog.this.originalName != null) && (mode == Mode.MODIFY) && (AddModifyCategoryDialog.this.getNameField().getText().equals(AddModifyCategoryDialog.this.originalName))) {
								nameIsUnique = true;
							}
							else {
								// Otherwise the name counts as unique only when the repository has
								// no category under it.
								nameIsUnique = (AddModifyCategoryDialog.this.store.findCategory(newName) == null);
							}
							if (!nameIsUnique) {
								ok = false;
								JOptionPane.showMessageDialog(AddModifyCategoryDialog.this, String
									.format(AddModifyCategoryDialogStrings.localize("DUP_NAME_WARNING_MSG"), newName),
								                              AddModifyCategoryDialogStrings.localize("DUP_NAME_WARNING_TITLE"),
								                              JOptionPane.WARNING_MESSAGE);
								AddModifyCategoryDialog.this.getNameField().requestFocus();
								AddModifyCategoryDialog.this.getNameField().selectAll();
							}
						}
						if (!ok) {
							return;
						}
						if (mode == Mode.ADD) {
							// A new category gets one Date for both created and modified, a
							// display name equal to its name, an empty icon and the custom mark.
							Category newCategory = new Category();
							Date now = new Date();
							newCategory.setCreated(now);
							newCategory.setModified(now);
							newCategory.setName(AddModifyCategoryDialog.this.getNameField().getText());
							newCategory.setDisplayName(AddModifyCategoryDialog.this.getNameField().getText());
							newCategory.setDescription(AddModifyCategoryDialog.this.getDescriptionArea().getText());
							newCategory.setIcon("");
							newCategory.markCustom(true);
							try {
								// If addCategory throws AppException, an error box is shown, the
								// dialog stays open and the listener is not called.
								AddModifyCategoryDialog.this.store.addCategory(newCategory);
								AddModifyCategoryDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
								AddModifyCategoryDialog.this.listener
									.refreshCategory(newCategory);
								AddModifyCategoryDialog.this.setCursor(Cursor.getDefaultCursor());
								AddModifyCategoryDialog.this.setVisible(false);
								AddModifyCategoryDialog.this.dispose();
							}
							catch (AppException e1) {
								JOptionPane.showMessageDialog(AddModifyCategoryDialog.this,
								                              AddModifyCategoryDialogStrings.localize("ERROR_MSG"),
								                              AddModifyCategoryDialogStrings.localize("ERROR_TITLE"),
								                              JOptionPane.ERROR_MESSAGE);
								logger.error("Error adding Record", e1);
							}
						}
						else if (mode == Mode.MODIFY) {
							// A rename is done as delete plus add of a fresh Category; the
							// listener then receives both the old and the new objects.
							Category oldCategory = AddModifyCategoryDialog.this.category;
							String oldName = AddModifyCategoryDialog.this.category.getName();
							newName = AddModifyCategoryDialog.this.getNameField().getText();
							// Records are looked up by the old name, and the CATEGORY_NAME child
							// of each record's element is rewritten to the new name.
							List<PasswordRecord> records = AddModifyCategoryDialog.this.store.findRecordsByCategory(oldName);
							for (PasswordRecord record : records) {
								Element recElement = AddModifyCategoryDialog.this.store.findRecordElement(record.getName());
								recElement.getChild("CATEGORY_NAME").setText(newName);
							}
							// An AppException from the delete or add goes to the outer catch,
							// which only logs it and leaves the dialog open.
							AddModifyCategoryDialog.this.store.deleteCategory(AddModifyCategoryDialog.this.category);
							AddModifyCategoryDialog.this.category = new Category();
							// Only the created date carries over from the old category; modified
							// becomes now.
							AddModifyCategoryDialog.this.category.setCreated(oldCategory.getCreated());
							AddModifyCategoryDialog.this.category.setModified(new Date());
							AddModifyCategoryDialog.this.category.setName(AddModifyCategoryDialog.this.getNameField().getText());
							AddModifyCategoryDialog.this.category.setDisplayName(AddModifyCategoryDialog.this.getNameField().getText());
							AddModifyCategoryDialog.this.category.setDescription(AddModifyCategoryDialog.this.getDescriptionArea().getText());
							AddModifyCategoryDialog.this.category.setIcon("");
							AddModifyCategoryDialog.this.category.markCustom(true);
							AddModifyCategoryDialog.this.store.addCategory(AddModifyCategoryDialog.this.category);
							AddModifyCategoryDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							AddModifyCategoryDialog.this.listener
								.renameCategory(oldCategory, AddModifyCategoryDialog.this.category);
							AddModifyCategoryDialog.this.setCursor(Cursor.getDefaultCursor());
							AddModifyCategoryDialog.this.setVisible(false);
							AddModifyCategoryDialog.this.dispose();
						}
					}
					catch (AppException e2) {
						logger.error("Error Updating the record.", e2);
					}
				}
			});
		}
		return this.okButton;
	}

	/**
	 * All three callbacks recompute the same thing, so typing, deleting or a document attribute
	 * change each refresh the OK state.
	 */
	@Override
	public void insertUpdate( DocumentEvent e ) {
		MainWindow.logger.debug(e);
		this.getOkButton().setEnabled(this.hasName());
	}

	@Override
	public void removeUpdate( DocumentEvent e ) {
		MainWindow.logger.debug(e);
		this.getOkButton().setEnabled(this.hasName());
	}

	@Override
	public void changedUpdate( DocumentEvent e ) {
		MainWindow.logger.debug(e);
		this.getOkButton().setEnabled(this.hasName());
	}

	/**
	 * Any non-zero length enables OK, including whitespace; the OK handler does the real checks.
	 */
	private boolean hasName() {
		// Have to have a name
		int length = this.getNameField().getText().length();
		return (length != 0);
	}

	/**
	 * Integer codes that callers pass as the constructor's mode argument.
	 */
	protected static final class Mode {
		public static final int ADD = 1;
		public static final int MODIFY = 2;
		private static final int[] VALUES = {ADD,
		                                     MODIFY};

	}

}
