package ca.solleria.pwMinder.repository;

import ca.solleria.pwMinder.ThemeColors;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Password strength utility class.
 * <p>
 * Reviews the password strength of a given password and generates a score and strength level.  The password is
 * received in the constructor or through setPassword, and the password strength is recalculated every time the
 * password is set.
 * <p>
 * Calculating the score of an empty password will result in a score of zero, and a strength level of VERY_WEAK.
 *
 */
public final class PasswordStrength
{
   // returned types
   int score;
   /**
    * Never NA once a score has been calculated: the score is clamped to 0..100 before fromScore,
    * so NA is only the placeholder set in the constructors.
    */
   StrengthLevel level;

   // internal variable.  The password is received in either the constructor or through setPassword.
   private String passwordText;
   /**
    * When set from a char array this is the caller's array, while passwordText is a separate
    * String built from it. If the caller later changes the array, the two drift apart until the
    * next setPassword.
    */
   private char [] passwordChars;


   // password state variables
   private boolean hasUppercase;
   private boolean hasLowercase;
   private boolean hasDigits;
   private int symbolCount;

   /**
    * PasswordStrength String constructor.
    *
    * @param password password to test for strength
    */
   public PasswordStrength ( final String password )
   {
      this.score = 0;
      this.level = StrengthLevel.NA;
      this.passwordText = "";
      this.hasLowercase = false;
      this.hasUppercase = false;
      this.hasDigits = false;
      this.symbolCount = 0;

      // A null password throws NullPointerException in setPassword, so the object is never built
      // with null.
      setPassword ( password );
   }

   /**
    * PasswordStrength char array constructor.
    *
    * @param passwordChar char array password to test for strength
    */
   private PasswordStrength ( final char[] passwordChar )
   {
      this.score = 0;
      this.level = StrengthLevel.NA;
      this.passwordText = "";
      this.hasLowercase = false;
      this.hasUppercase = false;
      this.hasDigits = false;
      this.symbolCount = 0;

      setPassword ( passwordChar );
   }

   /**
    * Gets the cumulative score of character additions and subtractions.
    *
    * @return the password score
    */
   public int getScore ()
   {
      return score;
   }

   /**
    * Gets the strength level of the password entry.
    *
    * @return current password strength level (enumeration)
    */
   public StrengthLevel getLevel ()
   {
      return level;
   }

   /**
    * Gets a String describing the strength of the password.
    *
    * @return description of the strength (very weak, weak, fair, strong, very strong)
    */
   public String getDescription ()
   {
      return level.getDescription ();
   }

   /**
    * Gets the colour of the associated password strength description.
    *
    * @return color of the strength level
    */
   public Color getColor ()
   {
      return level.getColor ();
   }

   /**
    * Sets the password for testing.
    *
    * @param password password to test
    */
   public void setPassword ( final String password )
   {
      this.passwordText = password;
      // toCharArray throws NullPointerException on a null password, before any state changes.
      this.passwordChars = password.toCharArray ();
      calculateScore ();
   }

   /**
    * Sets and calculates the password strength
    *
    * @param password to test
    */
   public void setPassword ( final char [] password )
   {
      this.passwordText = new String ( password );
      // The caller's array is kept as is; scoring reads it immediately, so clearing it afterwards
      // does not change the stored score.
      this.passwordChars = password;
      calculateScore ();
   }

   /**
    * Calculates the Password Strength.
    * <p>
    * Analyzes the character array to determine how strong the password is.
    */
   private void calculateScore ()
   {
      // analyzeCharacters only ever sets flags to true and increments symbolCount, so without this
      // reset a previous password's traits would carry over into the new score.
      resetState ();

      LOGGER.debug ( "Calculating score" );

      // Must run before the additions and deductions, which read hasUppercase, hasLowercase,
      // hasDigits and symbolCount.
      analyzeCharacters ();

      // Add points for length
      score += passwordChars.length * scoreMultiplierA;
      // Add points for symbols
      score += symbolCount * scoreMultiplierB;
      // Add points for number of unique characters
      score += countUniqueCharacters () << 1;
      // Add points for each criteria met
      score += countRequirementsMet () << 2;

      // The shifts multiply by 2 and 4. For "abc": 3 chars * 5 + 0 symbols + 3 unique * 2 + 1
      // requirement * 4 = 25 before deductions.
      LOGGER.debug ( "Score before deductions: {}", score );

      // All letters
      if ( ( !hasDigits ) && ( symbolCount == 0 ) )
      {
         // Letters only, or nothing but case-less letters counted as symbols is excluded by
         // symbolCount. Both this and the digits deduction apply only to an empty password, which
         // deducts zero.
         score += -passwordText.length ();
         LOGGER.debug ( "All letters: {}", passwordText.length () );
      }

      // All digits
      if ( ( !hasLowercase ) && ( !hasUppercase ) && ( symbolCount == 0 ) )
      {
         // Digits only. A symbols-only password gets neither deduction.
         score += -passwordText.length ();
         LOGGER.debug ( "All Digits: {}", passwordText.length () );
      }

      // "aaab" has 2 characters equal to their predecessor, giving -4.
      score += countRepeatedCharacters () * -2;
      // Continuing "abc": 25 - 3 (all letters) - 4 (two same-type neighbours) = 18.
      score += countConsecutiveCharacterTypes () * -2;
      // Then "abc" has one sequential character, giving -3 and a final 15, which is VERY_WEAK.
      score += countSequentialCharacters () * -3;

      // Clamping keeps fromScore in 0..100, so an empty password or heavy deductions give 0 and
      // VERY_WEAK.
      if ( score <= 0 )
      {
         score = 0;
      }
      else if ( score >= 100 )
      {
         score = 100;
      }

      level = StrengthLevel.fromScore ( score );

      LOGGER.debug ( "Score calculated: {}", score );
   }

   /**
    * Look at the different characters and determine if it contains a mix of letters, digits and symbols.
    * <p>
    * Note: this does not add anything to the password score.
    */
   private void analyzeCharacters ()
   {
      // Anything not upper case, lower case or a digit counts as a symbol. This includes spaces
      // and letters without case.
      for ( char ch : passwordChars ) {
         // get the type of the character
         if ( Character.isUpperCase ( ch ) )
         {
            // uppercase letter
            hasUppercase = true;
         }
         else if ( Character.isLowerCase ( ch ) )
         {
            // lowercase letter
            hasLowercase = true;
         }
         else if ( Character.isDigit ( ch ) )
         {
            // Digit
            hasDigits = true;
         }
         else
         {
            // symbol
            symbolCount++;
         }
      }

      final String msg = String.format ( "Upper Case: %s, Lower Case: %s, Digits: %s, Symbols: %s", hasUppercase,
                                         hasLowercase, hasDigits, symbolCount );
      LOGGER.debug ( msg );
   }

   /**
    * Reset all state variables for the password to their default values.
    */
   private void resetState ()
   {
      score = 0;
      hasUppercase = false;
      hasLowercase = false;
      hasDigits = false;
      symbolCount = 0;
   }

   /**
    * Counts how many unique characters exist.
    *
    * @return number of unique characters used in the password
    */
   private int countUniqueCharacters ()
   {
      // Comparison is case-sensitive: "aA" has 2 unique characters, "aa" has 1.
      Set<Character> set = new HashSet<> ( passwordChars.length );

      for ( char ch : passwordChars ) {
         set.add ( ch );
      }

      LOGGER.debug ( "Number of unique characters : {}", set.size () );
      return set.size ();
   }

   /**
    * Counts the number of password requirements met.
    * <p>
    * Requirements should consist of:
    * <ul>
    * <li>Minimum length of 8 characters
    * <li>Uppercase characters
    * <li>Lowercase characters
    * <li>Digits
    * <li>Symbols or punctuation
    * </ul>
    *
    * @return number of requirements met out of a possible 5, incremented for each requirement met.
    */
   private int countRequirementsMet ()
   {
      int numberOfRequirementsMet = 0;

      if ( passwordText.length () >= 8 )
      {
         numberOfRequirementsMet++;
         LOGGER.debug ( "Password Length >= 8" );
      }
      if ( hasUppercase )
      {
         numberOfRequirementsMet++;
         LOGGER.debug ( "Contains Uppercase Letters" );
      }
      if ( hasLowercase )
      {
         numberOfRequirementsMet++;
         LOGGER.debug ( "Contains Lowercase Letters" );
      }
      if ( hasDigits )
      {
         numberOfRequirementsMet++;
         LOGGER.debug ( "Contains Digits" );
      }
      if ( symbolCount > 0 )
      {
         numberOfRequirementsMet++;
         LOGGER.debug ( "Contains symbols" );
      }

      LOGGER.debug ( "Number of Requirements met: {}", numberOfRequirementsMet );
      return numberOfRequirementsMet;
   }


   /**
    * Counts the upper case letters that directly follow another upper case letter.
    *
    * @return the number of upper case letters preceded by an upper case letter
    */
   private int countConsecutiveUppercase ()
   {
      int numberOfConsecutiveUpperCaseLetters = 0;
      boolean previousWasUpperCase = false;
      for ( char ch : passwordChars ) {
         if ( Character.isUpperCase ( ch ) )
         {
            if ( previousWasUpperCase )
            {
               numberOfConsecutiveUpperCaseLetters++;
            }

            previousWasUpperCase = true;
         }
         else
         {
            previousWasUpperCase = false;
         }
      }
      LOGGER.debug ( "Number of consecutive Upper Case letters: {}", numberOfConsecutiveUpperCaseLetters );

      return numberOfConsecutiveUpperCaseLetters;
   }

   /**
    * Counts the lower case letters that directly follow another lower case letter.
    *
    * @return the number of lower case letters preceded by a lower case letter
    */
   private int countConsecutiveLowercase ()
   {
      int numberOfConsecutiveLowerCaseLetters = 0;
      boolean previousWasLowerCase = false;
      for ( char ch : passwordChars ) {
         if ( Character.isLowerCase ( ch ) )
         {
            if ( previousWasLowerCase )
            {
               numberOfConsecutiveLowerCaseLetters++;
            }

            previousWasLowerCase = true;
         }
         else
         {
            previousWasLowerCase = false;
         }
      }

      LOGGER.debug ( "Number of consecutive Lower Case letters: {}", numberOfConsecutiveLowerCaseLetters );

      return numberOfConsecutiveLowerCaseLetters;
   }

   /**
    * Counts the digits that directly follow another digit.
    *
    * @return the number of digits preceded by a digit
    */
   private int countConsecutiveDigits ()
   {
      int numberOfConsecutiveDigits = 0;
      boolean previousWasDigit = false;
      for ( char ch : passwordChars ) {
         if ( Character.isDigit ( ch ) )
         {
            if ( previousWasDigit )
            {
               numberOfConsecutiveDigits++;
            }

            previousWasDigit = true;
         }
         else
         {
            previousWasDigit = false;
         }
      }

      LOGGER.debug ( "Number of consecutive Digits: {}", numberOfConsecutiveDigits );
      return numberOfConsecutiveDigits;
   }

   /**
    * Counts the number of repeated character in the password.
    *
    * @return the total number of repeated characters (repeated character count is 1 less than total repeat count)
    */
   private int countRepeatedCharacters ()
   {
      // "aaab" gives 2: each character equal to the one before it counts once.
      int numberOfRepeatedConsecutiveCharacters = 0;
      char prev = '\0';

      for ( char ch : passwordChars ) {
         if ( ch == prev )
         {
            numberOfRepeatedConsecutiveCharacters++;
         }

         prev = ch;
      }

      LOGGER.debug ( "Number of repeated consecutive characters: {}", numberOfRepeatedConsecutiveCharacters );
      return numberOfRepeatedConsecutiveCharacters;
   }

   /**
    * Counts the number of consecutive character types present in the password.
    *
    * @return the number of characters whose type (lowercase, uppercase, digit or symbol) is the same as the type of
    * the character before it
    */
   private int countConsecutiveCharacterTypes ()
   {
      int numberOfConsecutiveCharacterTypes = 0;
      // NONE never equals a computed type, so the first character never counts. "abc" gives 2,
      // "aB1" gives 0.
      int previousType = CharacterType.NONE;

      for ( char p : passwordChars ) {
         int type;

         if ( Character.isLowerCase ( p ) )
         {
            type = CharacterType.LOWERCASE;
         }
         else if ( Character.isUpperCase ( p ) )
         {
            type = CharacterType.UPPERCASE;
         }
         else if ( Character.isDigit ( p ) )
         {
            type = CharacterType.DIGIT;
         }
         else
         {
            type = CharacterType.SYMBOL;
         }

         if ( type == previousType )
         {
            numberOfConsecutiveCharacterTypes++;
         }

         previousType = type;
      }

      LOGGER.debug ( "Number of Consecutive Character Types: {}", numberOfConsecutiveCharacterTypes );
      return numberOfConsecutiveCharacterTypes;
   }

   /**
    * Counts the number of sequential letters or digits in the password.
    * Sequences are runs of characters whose codes go up or down by one, forwards or backwards.
    *
    * @return number of sequential letters
    */
   private int countSequentialCharacters ()
   {
      // Counts runs of letters or digits whose raw char codes step by one in a single direction. A
      // run of n characters adds n - 2: a pair adds 0, "abc" adds 1, "abcd" adds 2.
      int numberOfSequentialLetters = 0;
      int groupCount = 0;
      int previousCharValue = 0;
      // 0 means no run in progress. Otherwise it holds previous minus current: -1 for ascending
      // runs, 1 for descending ones.
      int direction = 0;

      for ( int i = 0; i < passwordText.length (); i++ ) {
         final int currentCharValue = passwordText.charAt ( i );
         final char ch = (char)currentCharValue;

         if ( Character.isLetterOrDigit ( ch ) )
         {
            if ( direction == 0 )
            {
               if ( Math.abs ( previousCharValue - currentCharValue ) == 1 )
               {
                  direction = ( previousCharValue - currentCharValue );

                  // groupCount counts steps, not characters: "abc" reaches 2.
                  ++groupCount;
               }
            }
            else
            {
               if ( ( previousCharValue - currentCharValue ) == direction )
               {
                  ++groupCount;
               }
               else
               {
                  // A step that breaks the run ends it here. The flush below adds it, and the
                  // breaking character becomes the start of a possible new run.
                  direction = 0;
               }
            }


            if ( i == ( passwordText.length () - 1 ) )
            {
               // Forces the flush below on the last character, so a run reaching the end is still
               // counted.
               direction = 0;
            }

            previousCharValue = currentCharValue;
         }
         else
         {
            // No letter or digit has a code adjacent to 0, so a run never spans a symbol.
            direction = previousCharValue = 0;
         }

         if ( ( direction == 0 ) && ( groupCount != 0 ) )
         {
            // groupCount steps cover groupCount + 1 characters, of which 2 are free. "abcd" gives
            // 3 + 1 - 2 = 2.
            numberOfSequentialLetters += ( ( groupCount + 1 ) - 2 );

            groupCount = 0;
         }
      }

      LOGGER.debug ( "Number of sequential characters: {}", numberOfSequentialLetters );
      return numberOfSequentialLetters;
   }

   @Override
   public String toString ()
   {
      return String.format ( "score: %s, description: %s", score, getDescription () );
   }

   /**
    * Defines the types that characters that can be use in the password.
    */
   final static class CharacterType
   {
      /**
       * NONE is only the starting value before the first character; it never matches a real
       * character's type.
       */
      public static final int NONE = 1;
      public static final int UPPERCASE = 2;
      public static final int LOWERCASE = 3;
      public static final int DIGIT = 4;
      public static final int SYMBOL = 5;

      private static final int [] VALUES = { NONE, UPPERCASE, LOWERCASE, DIGIT, SYMBOL };

      public static int [] values ()
      {
         // Returns a copy, so callers cannot alter VALUES.
         return VALUES.clone ();
      }
   }

   private static Logger LOGGER = LogManager.getLogger ( ThemeColors.class );

   private static int scoreMultiplierA = 5;
   private static int scoreMultiplierB = 3;
   private static int scoreMultiplierC = 2;
   private static int scoreMultiplierD = 4;

   private static int unsetIndex = -1;
   private static int unsetValue = -1;
   private static int invalidIndex = -2;
   private static int invalidValue = -2;
   private static int invalidCount = -3;

}
