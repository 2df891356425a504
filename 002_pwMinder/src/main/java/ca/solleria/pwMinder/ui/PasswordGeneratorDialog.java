/*
 * Shows a dialog that builds random passwords from a chosen length, character class, letter case
 * and optional special character, then shows a strength rating and lets the user copy the result
 * or, when a target text field was given, write it into that field. Getter methods create the
 * components on first call, and initLayout places them. One shared listener turns radio selections
 * into the charType and caseType fields. Generate runs onGenerate, which checks the inputs and
 * calls generatePassword (built on pickRandomChar and shuffleString). It then refreshes the
 * strength bar and enables Copy and OK only when a non-empty password came back.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;
import ca.solleria.customComponents.textComponents.RightClickHandler;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.repository.PasswordStrength;
import ca.solleria.pwMinder.repository.StrengthLevel;
import ca.solleria.pwMinder.resources.PasswordGeneratorDialogStrings;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class PasswordGeneratorDialog extends JDialog {
    static final Logger logger = LogManager.getLogger(PasswordGeneratorDialog.class);

    private static long randomSeedValue = 5836394611354863807L;

    /**
     * Kept as a String because it is written straight into the length text field, both at creation
     * and by resetForm.
     */
    private static String DEFAULT_NUM_CHARS = "10";
    private static String UPPER_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Derived from the upper-case alphabet, so the two letter sets always hold the same 26
     * letters.
     */
    private static String LOWER_ALPHABET = UPPER_ALPHABET.toLowerCase();
    private static String DIGITS = "0123456789";

    /**
     * These three values are compared only with each other, so only their distinctness matters.
     */
    private static int CHAR_TYPE_ALPHA = 0;
    private static int CHAR_TYPE_NUMERIC = 1;
    private static int CHAR_TYPE_ALPHANUMERIC = 2;

    private static int CASE_UPPER = 0;
    private static int CASE_LOWER = 1;
    private static int CASE_MIXED = 2;

    /**
     * Feeds both the index picks in pickRandomChar and the shuffle in shuffleString.
     */
    private SecureRandom random = new SecureRandom();
    /**
     * When non-null, initLayout adds the OK button and the Cancel button reads "cancel" rather
     * than "close"; acceptAndClose writes the password here.
     */
    JTextField copyTarget = null;
    /**
     * Mirrors the radio selection; the defaults match the radio buttons preselected in
     * getAlphaNumericRadio and getMixedCaseRadio.
     */
    int charType = CHAR_TYPE_ALPHANUMERIC;
    int caseType = CASE_MIXED;

    /**
     * Created by a field initializer, so it exists before the constructor calls initLayout and the
     * radio getters attach it.
     */
    private RadioButtonListener radioListener = new RadioButtonListener();
    private RightClickHandler rightClickHandler = new RightClickHandler();

    private JPanel paramsPanel = null;
    private JTextField passwordField = null;
    private JProgressBar strengthBar;
    /**
     * Reused for every password: updateStrengthDisplay feeds it new text and reads score,
     * description, colour and level back.
     */
    private PasswordStrength strengthMeter = new PasswordStrength("");

    private JButton generateButton = null;
    private JButton copyButton = null;

    private JTextField numCharField = null;
    private JLabel numCharLabel = null;

    private JRadioButton alphaRadio = null;
    private JRadioButton numericRadio = null;
    private JRadioButton alphaNumericRadio = null;

    private JRadioButton upperCaseRadio = null;
    private JRadioButton lowerCaseRadio = null;
    private JRadioButton mixedCaseRadio = null;

    private JTextField specialCharField = null;
    private JLabel specialCharLabel = null;

    private JButton okButton = null;
    private JButton resetButton = null;
    private JButton cancelButton = null;

    /**
     * Used when the generated password should fill a field of the owner. The modal flag makes it
     * application-modal; otherwise it keeps JDialog's default modality.
     */
    public PasswordGeneratorDialog(final JDialog owner, final boolean modal, JTextField copyToField) {
        super(owner);
        if (modal) {
            setModalityType(ModalityType.APPLICATION_MODAL);
        }
        // Must be set before initLayout, because the layout and the Cancel label read copyTarget
        // only while they are being built.
        copyTarget = copyToField;
        setTitle(PasswordGeneratorDialogStrings.getString("TITLE"));
        initLayout();
    }

    /**
     * Always modeless, whatever the modal argument says. With no target field there is no OK
     * button, and Cancel is labelled as a close button.
     */
    public PasswordGeneratorDialog(final MainWindow owner, final boolean modal) {
        super(owner);
        setModalityType(ModalityType.MODELESS);
        copyTarget = null;
        setTitle(PasswordGeneratorDialogStrings.getString("TITLE"));
        initLayout();
    }

    /**
     * Builds the content pane once. The order of the getter calls matters only for copyTarget,
     * which must already be set. The number field's text is selected so typing replaces the
     * default length.
     */
    private void initLayout() {
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setName("PasswordGeneratorDialog");
        setIconImage(Icons.getPasswordGeneratorIconImage());

        // Logs the title-bar close. Like Cancel, this route disposes without writing anything to
        // copyTarget.
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(final WindowEvent e) {
                logger.debug("Close dialog pressed.");
                dispose();
            }
        });

        MigLayout thisLayout = new MigLayout();
        thisLayout.setLayoutConstraints("insets dialog, fillx");
        thisLayout.setColumnConstraints("[grow, fill][][]");
        // Row 0 holds the parameters panel, row 1 the password field with Generate and Copy, row 2
        // the strength bar, and row 3 the bottom buttons.
        thisLayout.setRowConstraints("[grow, fill]u[][]U[]");
        getContentPane().setLayout(thisLayout);
        {
            getContentPane().add(getParamsPanel(), "cell 0 0 3 1,growx");
            getContentPane().add(getPasswordField(), "cell 0 1, growx, width 200:200:n");
            getContentPane().add(getGenerateButton(), "cell 1 1, grow 0 0, align left, sg 1");
            getContentPane().add(getCopyButton(), "cell 2 1, grow 0 0, align left, sg 1");

            getContentPane().add(getStrengthBar(), "cell 0 2");
            // Reset, OK and Cancel share cell 0 3. MigLayout's left, ok and cancel tags order them
            // as a button bar, and the size groups make them all the same size.
            getContentPane().add(getResetButton(), "tag left,cell 0 3 3 1,growx 0,sizegroupx 1,growy 0,sizegroupy 1");

            // OK exists only when there is a field to write into. A dialog opened without one
            // offers Cancel (labelled close) and Reset.
            if (copyTarget != null) {
                getContentPane().add(getOkButton(), "cell 0 3 3 1, tag ok, grow 0 0, sg 1");
            }
            getContentPane().add(getCancelButton(), "tag cancel,cell 0 3 3 1,growx 0,sizegroupx 1,growy 0,sizegroupy 1");
        }
        pack();
        setLocationRelativeTo(getParent());
        // Run after pack, so the dialog can't be shrunk below the size the layout asked for.
        setMinimumSize(getPreferredSize());

        getNumCharField().selectAll();
        // Pressing Enter anywhere in the dialog triggers Generate.
        getRootPane().setDefaultButton(getGenerateButton());
    }

    private JPanel getParamsPanel() {
        if (paramsPanel == null) {
            paramsPanel = new JPanel();
            paramsPanel.setBorder(DesktopUtils.createTitledBorder(PasswordGeneratorDialogStrings.getString("PASSWORD_PARAMETERS_PANEL_TITLE")));
            paramsPanel.setName("mainContentPane");

            // setup button groups
            final ButtonGroup charTypeGroup = new ButtonGroup();
            charTypeGroup.add(getAlphaRadio());
            charTypeGroup.add(getAlphaNumericRadio());
            charTypeGroup.add(getNumericRadio());

            final ButtonGroup caseGroup = new ButtonGroup();
            caseGroup.add(getUpperCaseRadio());
            caseGroup.add(getLowerCaseRadio());
            caseGroup.add(getMixedCaseRadio());

            final MigLayout passwordParamentersPanelLayout = new MigLayout();
            passwordParamentersPanelLayout.setColumnConstraints("[align left]50[align left]");
            // Row 0 holds the length label and field, rows 1 to 3 the character-type radios in
            // column 0 and the case radios in column 1, and row 4 the special-character label and
            // field.
            passwordParamentersPanelLayout.setRowConstraints("[]unrelated[][][]unrelated[]");
            paramsPanel.setLayout(passwordParamentersPanelLayout);
            {
                paramsPanel.add(getNumCharLabel(), "cell 0 0, spanx");
                paramsPanel.add(getNumCharField(), "cell 0 0, spanx, width 40:40:n");
                paramsPanel.add(getAlphaRadio(), "cell 0 1");
                paramsPanel.add(getNumericRadio(), "cell 0 2");
                paramsPanel.add(getAlphaNumericRadio(), "cell 0 3");

                paramsPanel.add(getUpperCaseRadio(), "cell 1 1");
                paramsPanel.add(getLowerCaseRadio(), "cell 1 2");
                paramsPanel.add(getMixedCaseRadio(), "cell 1 3");

                paramsPanel.add(getSpecialCharLabel(), "cell 0 4, spanx");
                paramsPanel.add(getSpecialCharField(), "cell 0 4, spanx, width 25:25:n");
            }
        }
        return paramsPanel;
    }

    private JLabel getNumCharLabel() {
        if (numCharLabel == null) {
            numCharLabel = new JLabel();
            numCharLabel.setText(PasswordGeneratorDialogStrings.getString("NUM_CHARACTERS_LABEL"));
            numCharLabel.setName("numCharLabel");
        }
        return numCharLabel;
    }

    final JTextField getNumCharField() {
        if (numCharField == null) {
            // The default text is "10", which onGenerate accepts because it allows lengths from 1
            // to 99.
            numCharField = new EnhancedJTextField(2, true);
            numCharField.setName("numCharTextField");
            numCharField.setText(DEFAULT_NUM_CHARS);
            numCharField.setToolTipText(PasswordGeneratorDialogStrings.getString("NUM_CHARACTERS_TOOLTIP"));
        }
        return numCharField;
    }

    final JRadioButton getAlphaRadio() {
        if (alphaRadio == null) {
            alphaRadio = new JRadioButton();
            alphaRadio.setName("alphaRadioButton");
            alphaRadio.setText(PasswordGeneratorDialogStrings.getString("ALPHA_RADIO_BUTTON"));
            alphaRadio.addActionListener(radioListener);
        }
        return alphaRadio;
    }

    final JRadioButton getNumericRadio() {
        if (numericRadio == null) {
            numericRadio = new JRadioButton();
            numericRadio.setName("numericRadioButton");
            numericRadio.setText(PasswordGeneratorDialogStrings.getString("NUMERIC_RADIO_BUTTON"));
            numericRadio.addActionListener(radioListener);
        }
        return numericRadio;
    }

    final JRadioButton getAlphaNumericRadio() {
        if (alphaNumericRadio == null) {
            alphaNumericRadio = new JRadioButton();
            alphaNumericRadio.setName("alphaNumericRadioButton");
            alphaNumericRadio.setText(PasswordGeneratorDialogStrings.getString("ALPHA_NUMERIC_RADIO_BUTTON"));
            // Preselected to match the initial charType; resetForm restores both together.
            alphaNumericRadio.setSelected(true);
            alphaNumericRadio.addActionListener(radioListener);
        }
        return alphaNumericRadio;
    }

    final JRadioButton getUpperCaseRadio() {
        if (upperCaseRadio == null) {
            upperCaseRadio = new JRadioButton();
            upperCaseRadio.setName("upperCaseRadioButton");
            upperCaseRadio.setText(PasswordGeneratorDialogStrings.getString("UPPER_CASE_RADIO_BUTTON"));

            upperCaseRadio.addActionListener(radioListener);
        }
        return upperCaseRadio;
    }

    final JRadioButton getLowerCaseRadio() {
        if (lowerCaseRadio == null) {
            lowerCaseRadio = new JRadioButton();
            lowerCaseRadio.setName("lowerCaseRadioButton");
            lowerCaseRadio.setText(PasswordGeneratorDialogStrings.getString("LOWER_CASE_RADIO_BUTTON"));
            lowerCaseRadio.addActionListener(radioListener);
        }
        return lowerCaseRadio;
    }

    final JRadioButton getMixedCaseRadio() {
        if (mixedCaseRadio == null) {
            mixedCaseRadio = new JRadioButton();
            mixedCaseRadio.setName("mixedCaseRadioButton");
            mixedCaseRadio.setText(PasswordGeneratorDialogStrings.getString("MIXED_CASE_RADIO_BUTTON"));
            // Preselected to match the initial caseType.
            mixedCaseRadio.setSelected(true);
            mixedCaseRadio.addActionListener(radioListener);
        }
        return mixedCaseRadio;
    }

    private JLabel getSpecialCharLabel() {
        if (specialCharLabel == null) {
            specialCharLabel = new JLabel();
            specialCharLabel.setText(PasswordGeneratorDialogStrings.getString("SPECIAL_CHARACTERS_LABEL"));
            specialCharLabel.setName("specialCharInclusionsLabel");
        }
        return specialCharLabel;
    }

    final JTextField getSpecialCharField() {
        if (specialCharField == null) {
            specialCharField = new EnhancedJTextField(1, false);
            specialCharField.setName("specialCharInclusionsTextField");
            // The default "_" is accepted by isValidSpecialChar (code 95 lies in 91–96), and
            // resetForm puts it back.
            specialCharField.setText("_");
            specialCharField.setToolTipText(PasswordGeneratorDialogStrings.getString("SPECIAL_CHARACTERS_TOOLTIP"));
            specialCharField.addMouseListener(rightClickHandler);
        }
        return specialCharField;
    }

    final JTextField getPasswordField() {
        if (passwordField == null) {
            try {
                passwordField = new JTextField();
                passwordField.setName("passwordTextField");
                // Read-only so the text shown is always what generatePassword produced. Copy and
                // the right-click handler can still select it.
                passwordField.setEditable(false);
                passwordField.setCursor(new Cursor(Cursor.TEXT_CURSOR));
                passwordField.addMouseListener(rightClickHandler);
            } catch (Throwable e) {
                logger.error("Error generating GUI", e);
            }
        }
        return passwordField;
    }

    private JProgressBar getStrengthBar() {
        if (strengthBar == null) {
            strengthBar = new JProgressBar();
            strengthBar.setBorder(new LineBorder(new Color(0, 0, 0)));
            // Starts at score 0 with the very-weak description until the first password is rated.
            String initialString = String.format("%s (%s)", 0, StrengthLevel.VERY_WEAK.getDescription());
            strengthBar.setString(initialString);
            strengthBar.setStringPainted(true);
            strengthBar.setValue(0);
            // The nested call returns the bar just assigned above, so it does not recurse.
            // updateStrengthDisplay later swaps this UI for one matching each new level.
            getStrengthBar().setUI(new PasswordStrengthBarUI(StrengthLevel.VERY_WEAK));
            strengthBar.setName("passwordStrengthProgressBar");
        }
        return strengthBar;
    }

    private JButton getGenerateButton() {
        if (generateButton == null) {
            generateButton = new JButton();
            generateButton.setToolTipText(PasswordGeneratorDialogStrings.getString("GENERATE_BUTTON_TOOLTIP"));
            generateButton.setText(PasswordGeneratorDialogStrings.getString("GENERATE_BUTTON"));
            generateButton.setName("generateButton");
            generateButton.setFocusCycleRoot(false);
            generateButton.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent ae) {
                    onGenerate();
                }
            });
        }
        return generateButton;
    }

    final JButton getCopyButton() {
        if (copyButton == null) {
            copyButton = new JButton();
            copyButton.setName("copyButton");
            copyButton.setText(PasswordGeneratorDialogStrings.getString("COPY_BUTTON"));
            // Stays disabled until onGenerate produces a non-empty password; resetForm disables it
            // again.
            copyButton.setEnabled(false);
            copyButton.setToolTipText(PasswordGeneratorDialogStrings.getString("COPY_BUTTON_TOOLTIP"));
            copyButton.setIcon(Icons.getCopyClipboardIcon());

            copyButton.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent ae) {
                    JButton jButton = (JButton) ae.getSource();
                    logger.debug("{} pressed.", jButton.getName());
                    // JTextComponent.copy copies only the selection, so everything is selected
                    // first.
                    getPasswordField().selectAll();
                    getPasswordField().copy();
                }
            });
        }
        return copyButton;
    }

    final JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton();
            okButton.setText(PasswordGeneratorDialogStrings.getString("OK_BUTTON"));
            okButton.setName("okButton");
            okButton.setToolTipText(PasswordGeneratorDialogStrings.getString("OK_BUTTON_TOOLTIP"));
            // Enabled together with Copy. onGenerate and resetForm call getOkButton even when
            // copyTarget is null, which creates the button although it was never added to the
            // layout.
            okButton.setEnabled(false);
            okButton.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent ae) {
                    JButton jButton = (JButton) ae.getSource();
                    logger.debug("{} pressed.", jButton.getName());
                    acceptAndClose();
                }
            });
        }
        return okButton;
    }

    private JButton getResetButton() {
        if (resetButton == null) {
            resetButton = new JButton();
            resetButton.setText(PasswordGeneratorDialogStrings.getString("RESET_BUTTON"));
            resetButton.setName("resetButton");
            // Restores the defaults. It does not close the dialog or touch copyTarget.
            resetButton.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent ae) {
                    resetForm();
                }
            });
        }
        return resetButton;
    }

    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton();
            // The label depends on copyTarget, so this getter must run after copyTarget is
            // assigned. Either way the button only hides and disposes the dialog.
            if (copyTarget != null) {
                cancelButton.setText(PasswordGeneratorDialogStrings.getString("CANCEL_BUTTON"));
            } else {
                cancelButton.setText(PasswordGeneratorDialogStrings.getString("CLOSE_BUTTON"));
            }
            cancelButton.setName("cancelButton");
            cancelButton.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent ae) {
                    logger.debug(ae);
                    setVisible(false);
                    dispose();
                }
            });
        }
        return cancelButton;
    }

    /**
     * Shared by all six radio buttons. It works out the source by its component name, compared
     * case-insensitively with each getter's name, and sets the matching field on the dialog.
     */
    final class RadioButtonListener implements ActionListener {
        private PasswordGeneratorDialog dialog;

        RadioButtonListener() {
            this.dialog = PasswordGeneratorDialog.this;
        }

        public final void actionPerformed(final ActionEvent ae) {
            JRadioButton source = (JRadioButton) ae.getSource();
            String radioButtonName = source.getName();
            logger.debug("{} selected.", radioButtonName);

            if (radioButtonName.equalsIgnoreCase(dialog.getAlphaRadio().getName())) {
                dialog.charType = CHAR_TYPE_ALPHA;
                // Letter choices matter again, so the case buttons are re-enabled.
                setCaseButtonsEnabled(true);
            } else if (radioButtonName.equalsIgnoreCase(dialog.getAlphaNumericRadio().getName())) {
                dialog.charType = CHAR_TYPE_ALPHANUMERIC;
                setCaseButtonsEnabled(true);
            } else if (radioButtonName.equalsIgnoreCase(dialog.getNumericRadio().getName())) {
                dialog.charType = CHAR_TYPE_NUMERIC;
                // Case has no effect on digit-only passwords, so the case radios are greyed out.
                // caseType keeps its last value, and generatePassword ignores it in this branch.
                setCaseButtonsEnabled(false);
            } else if (radioButtonName.equalsIgnoreCase(dialog.getUpperCaseRadio().getName())) {
                dialog.caseType = CASE_UPPER;
            } else if (radioButtonName.equalsIgnoreCase(dialog.getLowerCaseRadio().getName())) {
                dialog.caseType = CASE_LOWER;
            } else if (radioButtonName.equalsIgnoreCase(dialog.getMixedCaseRadio().getName())) {
                dialog.caseType = CASE_MIXED;
            } else {
                logger.warn("Could not determine which radio button was selected.");
            }
        }
    }

    /**
     * initLayout reads copyTarget only once, so a target set here after construction does not add
     * the OK button. It only changes the field that acceptAndClose writes to.
     */
    protected final void setCopyTarget(JTextField copyField) {
        copyTarget = copyField;
    }

    /**
     * First puts one guaranteed character from each chosen class into baseList, plus the first
     * special character if one was given. It fills the rest of the length from remainingList and
     * shuffles the whole string. Example: length 10, alphanumeric, mixed case, "_" gives a
     * 4-character base (upper, lower, digit, '_') plus 6 picks from the 62 letters and digits.
     * Special characters never appear in remainingList.
     */
    private String generatePassword(final int numChar, final int charType, final int alphaType, final String specialCharToInclude) {
        String password = "";

        StringBuilder baseList = new StringBuilder("");
        StringBuilder remainingList = new StringBuilder("");

        // populate a base character list with at least one of all character types selected
        if ((charType == CHAR_TYPE_ALPHA) || (charType == CHAR_TYPE_ALPHANUMERIC)) {
            if (alphaType == CASE_UPPER) {
                baseList.append(pickRandomChar(UPPER_ALPHABET));
                remainingList.append(UPPER_ALPHABET);
            } else if (alphaType == CASE_LOWER) {
                baseList.append(pickRandomChar(LOWER_ALPHABET));
                remainingList.append(LOWER_ALPHABET);
            } else if (alphaType == CASE_MIXED) {
                baseList.append(pickRandomChar(UPPER_ALPHABET));
                baseList.append(pickRandomChar(LOWER_ALPHABET));
                remainingList.append(UPPER_ALPHABET);
                remainingList.append(LOWER_ALPHABET);
            }

            if (charType == CHAR_TYPE_ALPHANUMERIC) {
                baseList.append(pickRandomChar(DIGITS));
                remainingList.append(DIGITS);
            }
        } else if (charType == CHAR_TYPE_NUMERIC) {
            baseList.append(pickRandomChar(DIGITS));
            remainingList.append(DIGITS);
        }

        // always include a single special character if requested.
        if (specialCharToInclude.length() > 0) {
            // Only the first character is used, although onGenerate validates every character
            // typed.
            baseList.append(specialCharToInclude.charAt(0));
        }

        // validate the num of characters against the size of the base list required
        if (baseList.length() > numChar) {
            JOptionPane.showMessageDialog(this, PasswordGeneratorDialogStrings
                    .getString("NUM_CHAR_TOO_LOW_WARNING_MSG"), PasswordGeneratorDialogStrings
                    .getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);

            this.getNumCharField().requestFocusInWindow();
            this.getNumCharField().selectAll();
            // The caller treats an empty result as a failure and keeps Copy and OK disabled.
            password = "";
        } else if (baseList.length() <= numChar) {
            // calculate how many characters remain to be filled
            int charsRequired = numChar - baseList.length();
            // Zero when the length equals the base size. The loop then makes no picks and the
            // password is just the shuffled base.
            char[] passwordChar = new char[charsRequired];

            for (int index = 0; index < charsRequired; index++) {
                passwordChar[index] = pickRandomChar(remainingList.toString());
            }
            String remainingChars = new String(passwordChar);
            String initialString = baseList.toString() + remainingChars;
            // Shuffling moves the guaranteed characters away from the front, where baseList placed
            // them in a fixed class order.
            String shuffledString = shuffleString(initialString);
            password = shuffledString;

        }
        return password;
    }

    /**
     * Boxes each character into a list so Collections.shuffle can permute them with the dialog's
     * SecureRandom, then joins them back in the new order.
     */
    private String shuffleString(String string) {
        ArrayList<Character> characterList = new ArrayList<Character>();
        for (int index = 0; index < string.length(); index++) {
            characterList.add(string.charAt(index));
        }
        Collections.shuffle(characterList, random);
        
        StringBuilder sb = new StringBuilder("");
        for (int index = 0; index < characterList.size(); index++) {
            sb.append(characterList.get(index));
        }
        String shuffledString = sb.toString();
        return shuffledString;
    }

    /**
     * Returns one character chosen by a SecureRandom index. The input must not be empty, since
     * nextInt(0) throws IllegalArgumentException. The shuffle before the pick works on the
     * fixed-size Arrays.asList view, which allows element swaps.
     */
    private char pickRandomChar(String charList) {
        char[] charArray = charList.toCharArray();
        List<Character> characterArrayList = Arrays.asList(ArrayUtils.toObject(charArray));
        Collections.shuffle(characterArrayList, random);
        int index = random.nextInt(characterArrayList.size());
        char randomChar = characterArrayList.get(index);
        return randomChar;
    }

    final void onGenerate() {
        String numCharString = getNumCharField().getText();
        int numChar;
        try {
            // Empty or non-numeric text also lands in the catch block below.
            numChar = Integer.parseInt(numCharString);
            if (numChar <= 0 || numChar > 99) {
                // The out-of-range case is rethrown as a NumberFormatException so lengths 0,
                // negative or over 99 share the invalid-number warning.
                throw new NumberFormatException(PasswordGeneratorDialogStrings.getString("NUM_CHAR_OUT_OF_RANGE_EXCEPTION_MSG"));
            }
        } catch (NumberFormatException nfe) {
            logger.log(Level.DEBUG, "Invalid Number: {}", nfe);

            JOptionPane.showMessageDialog(this, PasswordGeneratorDialogStrings
                    .getString("INVALID_NUM_CHAR_WARNING_MSG"), PasswordGeneratorDialogStrings
                    .getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);

            this.getNumCharField().requestFocusInWindow();
            this.getNumCharField().selectAll();
            return;
        }

        boolean continueToGenerate = true;

        // Local copies of the radio state, so every step below uses the same values.
        int caseType = this.caseType;
        int charType = this.charType;

        // check if generating with recommended parameters
        boolean recommendedParam = isRecommendedParams(numChar, charType, caseType);

        if (recommendedParam == false) {
            // check if user wishes to continue with non-recommended parameters
            int option = JOptionPane.showConfirmDialog(this, PasswordGeneratorDialogStrings
                    .getString("GOOD_PASSWORD_TIPS_MSG"), PasswordGeneratorDialogStrings
                    .getString("WARNING_MSG_TITLE"),
                            JOptionPane.YES_NO_OPTION);

            // Declining only blocks generation at the end. The special-character check below still
            // runs and can still show its own warning.
            continueToGenerate = (option == JOptionPane.YES_OPTION);
        }

        String specialCharsToInclude = getSpecialCharField().getText();
        if (specialCharsToInclude.equals("") == false) {
            // check for valid special characters
            char[] specialChar = specialCharsToInclude.toCharArray();
            // Every typed character is checked, and the first invalid one stops generation with a
            // message naming it.
            for (int i = 0; i < specialChar.length; i++) {
                boolean valid = isValidSpecialChar(specialChar[i]);
                if (valid == false) {
                    JOptionPane.showMessageDialog(this, String.format(PasswordGeneratorDialogStrings
                            .getString("INVALID_SPECIAL_CHAR_MSG"), specialChar[i]), PasswordGeneratorDialogStrings
                            .getString("WARNING_MSG_TITLE"), JOptionPane.WARNING_MESSAGE);
                    getSpecialCharField().requestFocusInWindow();
                    getSpecialCharField().selectAll();
                    return;
                }
            }
        } else {
            logger.debug("No special characters selected.");
        }

        if (continueToGenerate) {
            String generatedPassword = generatePassword(numChar, charType, caseType, specialCharsToInclude);
            getPasswordField().setText(generatedPassword);
            // An empty result means generatePassword rejected the length, so the buttons are
            // disabled instead of being left in their previous state.
            if (generatedPassword.length() > 0) {
                updateStrengthDisplay();
                getCopyButton().setEnabled(true);
                getOkButton().setEnabled(true);
            } else {
                getCopyButton().setEnabled(false);
                getOkButton().setEnabled(false);
            }
        }
    }

    final void updateStrengthDisplay() {
        strengthMeter.setPassword(getPasswordField().getText());
        getStrengthBar().setValue(strengthMeter.getScore());
        String text = String.format("%s (%s)", strengthMeter.getScore(), strengthMeter.getDescription());
        getStrengthBar().setString(text);
        getStrengthBar().setForeground(strengthMeter.getColor());
        // A new UI object is installed each time so the bar's painting matches the current
        // strength level.
        getStrengthBar().setUI(new PasswordStrengthBarUI(strengthMeter.getLevel()));
    }

    /**
     * Reads the special-character field directly rather than taking it as a parameter. Recommended
     * means at least 8 characters, alphanumeric, mixed case and a non-empty special field.
     */
    private boolean isRecommendedParams(int numChar, int charType, int alphaType) {
        boolean recommendedParam = false;
        if ((numChar >= 8) && (charType == CHAR_TYPE_ALPHANUMERIC)
                && (alphaType == CASE_MIXED)
                && (getSpecialCharField().getText().equals("") == false)) {
            recommendedParam = true;
        }
        logger.debug("isRecommendedParam: {}", recommendedParam);
        return recommendedParam;
    }

    private static boolean isValidSpecialChar(char c) {
        boolean valid = false;
        int charCode = c;
        logger.debug("Character code for '{}' is: {}", c, charCode);
        // Accepts only code points in four bands: 33–47, 58–64, 91–96 and 123–126. These skip
        // space, digits (48–57) and both ASCII letter ranges. Example: '#' (35) passes; 'a' (97)
        // and any non-ASCII character fail.
        if (((charCode >= 33) && (charCode <= 47))
                || ((charCode >= 58) && (charCode <= 64))
                || ((charCode >= 91) && (charCode <= 96))
                || ((charCode >= 123) && (charCode <= 126))) {
            valid = true;
        }
        logger.debug("'{}' is valid: {}", c, valid);
        return valid;
    }

    final void resetForm() {
        getPasswordField().setText("");

        getNumCharField().setText(DEFAULT_NUM_CHARS);
        // The radio buttons and the fields are set together, because setSelected fires no action
        // event and the listener would not update charType or caseType.
        getAlphaNumericRadio().setSelected(true);
        this.charType = CHAR_TYPE_ALPHANUMERIC;
        getMixedCaseRadio().setSelected(true);
        this.caseType = CASE_MIXED;
        setCaseButtonsEnabled(true);
        getSpecialCharField().setText("_");
        getCopyButton().setEnabled(false);
        getOkButton().setEnabled(false);
        // Rates the now-empty password field so the bar no longer shows the old password's score.
        updateStrengthDisplay();
    }

    /**
     * This runs from OK and writes the current password field text into copyTarget. Closing via
     * the title bar and Cancel dispose without writing anything.
     */
    final void acceptAndClose() {
        if (copyTarget != null) {
            copyTarget.setText(getPasswordField().getText());
        }
        dispose();
    }

    /**
     * Enables or disables only the three case buttons. It does not change their selection or
     * caseType.
     */
    final void setCaseButtonsEnabled(boolean enable) {
        getUpperCaseRadio().setEnabled(enable);
        getLowerCaseRadio().setEnabled(enable);
        getMixedCaseRadio().setEnabled(enable);
    }
}
