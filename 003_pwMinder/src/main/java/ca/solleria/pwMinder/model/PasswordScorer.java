package ca.solleria.pwMinder.model;

import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.i18n.PasswordCheckerStrings;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.CharUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to calculate and return a password strength rating.  The password score will be a value between 0 and 100.
 * Additionally, the object will contain a level rating scale of 0 to 4.
 *
 * Return values are:
 *
 *  0 - Very Weak
 *  1 - Weak
 *  2 - Fair
 *  3 - Strong
 *  4 - Very Strong
 *
 */
public class PasswordScorer {

    private static final Logger logger = LogManager.getLogger(PasswordScorer.class);

    private String password = "";
    private int score = 0;
    private int upperCount = 0;
    private int lowerCount = 0;
    private int digitCount = 0;
    private int symbolCount = 0;
    private int middleCount = 0;
    /**
     * Each getter computes the score at most once, until setPassword clears this flag.
     */
    private boolean scored = false;

    /**
     * Constructor that takes the string to be scored against
     *
     * @param pass the string to be scored
     */
    public PasswordScorer(String pass) {
        // Scoring is deferred to the first getter call. A null pass makes that call throw
        // NullPointerException at password.length().
        password = pass;
    }


    /**
     * getScore will calculate and return the password score
     *
     * @return an integer representation of the password score, value will be between 0 and 100
     */
    public final int getScore() {
        if (!scored) {
            calculateScore();
        }

        return score;
    }

    /**
     * getLevel will return the strength level
     *
     * @return will return the strength level, between 0 and 4
     */
    public final int getLevel() {
        if (!scored) {
            calculateScore();
        }

        int level;

        // The bands are 0-20, 21-40, 41-60, 61-80 and 81-100. The clamp in calculateScore means
        // this method only returns 0 to 4.
        if (score >= 0 && score <= 20) {
            level = 0;
        }
        else if (score > 20 && score <= 40) {
            level = 1;
        }
        else if (score > 40 && score <= 60) {
            level = 2;
        }
        else if (score > 60 && score <= 80) {
            level = 3;
        }
        else {
            level = 4;
        }

        return level;
    }

    /**
     * getDescription will return the password level description as a string.
     *
     * @return will return the desription as a string
     */
    public final String getDescription() {
        if (!scored) {
            calculateScore();
        }

        int level = getLevel();

        return (describeLevel(level));

    }

    /**
     * Any int is accepted. Values outside 0 to 4 use the "N/A" key.
     */
    public static String describeLevel(int level) {
        PasswordCheckerStrings.localize("DESCIPTION_VERY_WEAK");

        String description;

        switch (level) {
            case 0:
                description = PasswordCheckerStrings.localize("DESCIPTION_VERY_WEAK");
                break;
            case 1:
                description = PasswordCheckerStrings.localize("DESCIPTION_WEAK");
                break;
            case 2:
                description = PasswordCheckerStrings.localize("DESCIPTION_FAIR");
                break;
            case 3:
                description = PasswordCheckerStrings.localize("DESCIPTION_STRONG");
                break;
            case 4:
                description = PasswordCheckerStrings.localize("DESCIPTION_VERY_STRONG");
                break;
            default:
                description = PasswordCheckerStrings.localize("N/A");
                break;
        }

        return description;
    }

    public final Color getColor() {
        if (!scored) {
            calculateScore();
        }

        int level = getLevel();
        // This is used only for a level outside 0 to 4.
        Color defaultColor = ThemeColors.RED;
        Color color;

        switch (level) {
            case 0:
                color = ThemeColors.RED;
                break;
            case 1:
                color = ThemeColors.ORANGE;
                break;
            case 2:
                color = ThemeColors.GOLD;
                break;
            case 3:
                color = ThemeColors.YELLOW_GREEN;
                break;
            case 4:
                color = ThemeColors.BRIGHT_GREEN;
                break;
            default:
                color = defaultColor;
                break;
        }

        return color;
    }

    /**
     * method to (re)set password field
     *
     * @param pass the password to set
     */
    public final void setPassword(String pass) {
        password = pass;
        scored = false;
    }

    public final void setPassword(char[] chars) {
        // new String copies the chars, so later changes to the array do not alter what is scored.
        password = new String(chars);
        scored = false;
    }

    /**
     * method to calculate the password score
     */
    private void calculateScore() {
        // Worked example: "aB3$" scores 16 for length, 6 each for the upper and lower mix, 4 for
        // the digit, 6 for the symbol and 2 for the middle digit. That makes 40, plus 8 for four
        // requirements, so 48 and level 2. It has no deductions.
        score = 0;
        upperCount = 0;
        lowerCount = 0;
        digitCount = 0;
        symbolCount = 0;
        middleCount = 0;

        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);

            // The else-if chain puts each char in exactly one class. Whitespace, punctuation and
            // each half of a surrogate pair count as symbols.
            if (Character.isUpperCase(c)) {
                upperCount++;
            }
            else if (Character.isLowerCase(c)) {
                lowerCount++;
            }
            else if (Character.isDigit(c)) {
                digitCount++;
            }
            else {
                symbolCount++;
            }

            // The first and last characters never count toward the middle bonus. Digits, symbols
            // and non-ASCII letters inside the password do count, so "a1b" gives 1.
            if (i != 0 && i != password.length() - 1) {
                if (!CharUtils.isAsciiAlpha(c)) {
                    middleCount++;
                }
            }

        }

        // Only the counts are logged, never the password text.
        String counts = String.format("Upper Case: %s, Lower Case: %s, Digits: %s, Symbols: %s, Middle: %s", upperCount, lowerCount, digitCount, symbolCount, middleCount);
        logger.debug(counts);

        // (4 * length of password)
        score += password.length() << 2;

        // number of upper case characters
        if (upperCount > 0) {
            // This adds nothing for an all-uppercase password, and nothing when there is no
            // uppercase letter at all.
            score += ((password.length() - upperCount) << 1);
        }

        // number of lower case characters
        if (lowerCount > 0) {
            score += ((password.length() - lowerCount) << 1);
        }

        // number of numbers if string contains more than numbers
        if (!StringUtils.isNumeric(password)) {
            // An all-digit password gets no digit bonus here and also loses its length below.
            score += (digitCount << 2);
        }

        // number of symbols
        score += (symbolCount * 6);

        // number of characters in the middle
        score += (middleCount << 1);

        // more requirements than this must be met to earn the bonus
        final int minRequirements = 3;

        int requirementsMet = 0;
        // Check if length is at least 8

        if (password.length() >= 8) {
            requirementsMet++;
            logger.debug("Password Length >= 8");
        }

        if (upperCount > 0) {
            requirementsMet++;
            logger.debug("Contains Uppercase Letters");
        }

        if (lowerCount > 0) {
            requirementsMet++;
            logger.debug("Contains Lowercase Letters");
        }

        if (digitCount > 0) {
            requirementsMet++;
            logger.debug("Contains Digits");
        }

        if (symbolCount > 0) {
            requirementsMet++;
            logger.debug("Contains symbols");
        }

        logger.debug("Number of Requirements met: {}", requirementsMet);
        int requirementsBonus = requirementsMet;

        // The bonus applies only when 4 or 5 requirements are met, and adds 8 or 10.
        if (requirementsMet > minRequirements) {
            score += (requirementsBonus << 1);
        }

        // deductions
        // string consists of letters oonly
        if (StringUtils.isAlpha(password)) {
            score -= (password.length());
        }

        // string consists of numbers only
        if (StringUtils.isNumeric(password)) {
            score -= password.length();
        }

        // number of repeated characters
        int deductions = 0;
        // Counting is case-sensitive. The deduction adds up every occurrence of each repeated
        // character, so "aabbc" loses 4.
        Map<Character, Integer> occurrences = new HashMap<>();

        for (int i = 0; i < password.length(); i++) {
            Character c = password.charAt(i);

            if (occurrences.containsKey(c)) {
                occurrences.put(c, occurrences.get(c) + 1);
            }
            else {
                occurrences.put(c, 1);
            }
        }

        Set<Character> set = occurrences.keySet();

        for (Character letter : set) {
            if (occurrences.get(letter) > 1) {
                logger.debug("Repeated character count: {}", occurrences.get(letter));
                deductions += occurrences.get(letter);
            }
        }

        logger.debug("Number of repeated characters: {}", deductions);
        score -= deductions;

        // letters only (consecutive)
        score -= (countConsecutiveUpper() << 1);
        score -= (countConsecutiveLower() << 1);
        // numbers only (consecutive)
        score -= (countConsecutiveDigits() << 1);

        // sequential letters (3+)
        int sequentialDeductions = countSequentialLetters();
        if (sequentialDeductions > 0) {
            // Each counted sequential character deducts 3.
            score -= 3 * sequentialDeductions;
        }

        // sequential numbers(3+)
        sequentialDeductions = countSequentialDigits();
        if (sequentialDeductions > 0) {
            score -= 3 * sequentialDeductions;
        }

        // sequential symbols (3+)
        sequentialDeductions = countSequentialSymbols();
        if (sequentialDeductions > 0) {
            score -= 3 * sequentialDeductions;
        }

        // Clamping keeps the score in 0 to 100, which getLevel's bands rely on.
        if (score <= 0) {
            score = 0;
        }
        else if (score >= 100) {
            score = 100;
        }

        logger.debug("Score calculated: {}", score);

        // The flag is set only after the whole calculation, so the getters never see a partial
        // score.
        scored = true;

    }

    /**
     * Method to count the number of consecutive upper case letters in a string
     *
     * @return total consecutive letters
     */
    private int countConsecutiveUpper() {
        // Each uppercase letter directly after another adds 1. For example, "ABC" returns 2, which
        // the caller doubles into a 4-point deduction.
        int contiguousCount = 0;
        boolean lastUpper = false;

        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);

            if (Character.isUpperCase(c)) {
                if (lastUpper) {
                    contiguousCount++;
                }

                lastUpper = true;

            }
            else {
                lastUpper = false;
            }
        }
        logger.debug("Number of consecutive Upper Case letters: {}", contiguousCount);
        return contiguousCount;
    }

    /**
     * Method to count the number of consecutive lower case letters in a string
     *
     * @return number of lower case letters
     */
    private int countConsecutiveLower() {
        int contiguousCount = 0;
        boolean lastLower = false;

        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);

            if (Character.isLowerCase(c)) {
                if (lastLower) {
                    contiguousCount++;
                }

                lastLower = true;

            }
            else {
                lastLower = false;
            }
        }
        logger.debug("Number of consecutive Lower Case letters: {}", contiguousCount);
        return contiguousCount;
    }

    /**
     * Method to count the number of consecutive digits in a string
     *
     * @return number of consecutive digits
     */
    private int countConsecutiveDigits() {
        int contiguousCount = 0;
        boolean lastDigit = false;

        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);

            if (Character.isDigit(c)) {
                if (lastDigit) {
                    contiguousCount++;
                }

                lastDigit = true;

            }
            else {
                lastDigit = false;
            }
        }

        logger.debug("Number of consecutive Digits: {}", contiguousCount);

        return contiguousCount;
    }

    /**
     * Method that counts sequential letters, ex: abc, rst
     *
     * @return total number of sequential letters
     */
    private int countSequentialLetters() {
        int sequentialCount = 0;
        int subCount = 0;
        // Latin letters map to 10 or more, so the first letter cannot extend a run from this
        // starting value.
        int lastNumericValue = 0;

        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            // For Latin letters getNumericValue gives 10 to 35 regardless of case. So "aB" counts
            // as an adjacent step, and descending runs such as "cba" count as well.
            int numericValue = Character.getNumericValue(c);

            if (Character.isLetter(c)) {

                // A run of n adjacent characters makes n-1 steps, and the flush below keeps n-2 of
                // them. For example, "abc" adds 1 and "abcd" adds 2.
                if (Math.abs(lastNumericValue - numericValue) == 1) {
                    subCount++;
                }

                // A run that reaches the last character is flushed here, because no later
                // character would trigger the flush.
                if (Math.abs(lastNumericValue - numericValue) != 1 || i == password.length() - 1) {
                    if (subCount > 0) {
                        --subCount;
                        sequentialCount += subCount;
                    }

                    subCount = 0;
                }

                lastNumericValue = numericValue;
            }
            else {
                if (subCount > 0) {
                    --subCount;
                    sequentialCount += subCount;
                }

                subCount = 0;
                lastNumericValue = 0;
            }
        }

        logger.debug("Number of sequential letters: {}", sequentialCount);
        return sequentialCount;
    }

    /**
     * Method that counts sequential digits, ex: 456, 321
     *
     * @return total number of sequential digits
     */
    private int countSequentialDigits() {
        // For example, "456" or "321" counts 1, and "12345" counts 3.
        int sequentialCount = 0;
        int subCount = 0;
        // Digits map to 0 to 9, so the first digit cannot extend a run from this starting value.
        int lastNumericValue = -2;

        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            int numericValue = Character.getNumericValue(c);

            if (Character.isDigit(c)) {

                if (Math.abs(lastNumericValue - numericValue) == 1) {
                    subCount++;
                }

                if (Math.abs(lastNumericValue - numericValue) != 1 || i == password.length() - 1) {
                    if (subCount > 0) {
                        --subCount;
                        sequentialCount += subCount;
                    }

                    subCount = 0;
                }

                lastNumericValue = numericValue;
            }
            else {
                if (subCount > 0) {
                    --subCount;
                    sequentialCount += subCount;
                }

                subCount = 0;
                lastNumericValue = -2;
            }
        }

        logger.debug("Number of sequential digits: {}", sequentialCount);
        return sequentialCount;

    }

    /**
     * Method that counts the number of sequential symbols (adjacent character codes), ex: #$%
     *
     * @return total number of sequential symbols
     */
    private int countSequentialSymbols() {
        int sequentialCount = 0;
        int subCount = 0;
        int lastAsciiValue = -1;

        // Ansi A - Z 65 - 90
        // Ansi a - z 97 - 122
        // Ansi 0 - 9 48 - 57

        for (int i = 0; i < password.length(); i++) {
            // This compares raw UTF-16 codes, so "#$%" counts as one sequential symbol. Spaces and
            // other non-letter, non-digit characters also take part.
            int asciiValue = password.charAt(i);

            // A letter or digit ends the symbol run and flushes its count.
            if (Character.isLetterOrDigit(password.charAt(i)) == false) {

                if (Math.abs(lastAsciiValue - asciiValue) == 1) {
                    subCount++;
                }

                if (Math.abs(lastAsciiValue - asciiValue) != 1 || i == password.length() - 1) {
                    if (subCount > 0) {
                        --subCount;
                        sequentialCount += subCount;
                    }

                    subCount = 0;
                }

                lastAsciiValue = asciiValue;
            }
            else {
                if (subCount > 0) {
                    --subCount;
                    sequentialCount += subCount;
                }

                subCount = 0;
                lastAsciiValue = -1;
            }
        }

        logger.debug("Number of sequential Symbols: {}", sequentialCount);
        return sequentialCount;

    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        final String formatString = "score: %s, description: %s";

        return (String.format(formatString, getScore(), getDescription()));
    }
}
