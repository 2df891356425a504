/*
 * Defines a fixed set of password-attempt choices, built once when the class loads, each pairing a
 * count with a display label. VALUES lists them in display order. fromAttempts maps a stored count
 * back to one of these instances.
 */
package ca.solleria.pwMinder.category;

/**
 * Choices for maximum password verification attempts.
 */
public final class MaxPasswordAttempts
{

   /**
    * -1 stands for no limit; fromAttempts matches it the same way as the other counts.
    */
   public static final MaxPasswordAttempts UNLIMITED = new MaxPasswordAttempts(-1, "Unlimited");
   private static MaxPasswordAttempts ONE = new MaxPasswordAttempts(1, "1");
   private static MaxPasswordAttempts TWO = new MaxPasswordAttempts(2, "2");
   public static final MaxPasswordAttempts THREE = new MaxPasswordAttempts(3, "3");
   private static MaxPasswordAttempts FOUR = new MaxPasswordAttempts(4, "4");
   private static MaxPasswordAttempts FIVE = new MaxPasswordAttempts(5, "5");


   /**
    * Declared after the instances because static fields initialise in textual order; placed above
    * them, the array would hold nulls.
    */
   public static final MaxPasswordAttempts[] VALUES = {UNLIMITED, ONE, TWO, THREE, FOUR, FIVE};

   // attributes
   private int attempts;
   private String label;

   // constructors

   /**
    * Creates an attempts choice.
    */
   private MaxPasswordAttempts(int numberOfAttempts, String displayValue)
   {
      attempts = numberOfAttempts;
      label = displayValue;
   }

   public static MaxPasswordAttempts fromAttempts(int numberOfAttempts)
   {
      MaxPasswordAttempts result;

      // Counts that match no choice fall back to three, so fromAttempts(0) and fromAttempts(7)
      // both return THREE.
      result = THREE;

      if (numberOfAttempts == UNLIMITED.attempts)
      {
         result = UNLIMITED;
      }
      else if (numberOfAttempts == ONE.attempts)
      {
         result = ONE;
      }
      else if (numberOfAttempts == TWO.attempts)
      {
         result = TWO;
      }
      else if (numberOfAttempts == THREE.attempts)
      {
         result = THREE;
      }
      else if (numberOfAttempts == FOUR.attempts)
      {
         result = FOUR;
      }
      else if (numberOfAttempts == FIVE.attempts)
      {
         result = FIVE;
      }

      return (result);
   }

   public final int getAttempts()
   {
      return attempts;
   }

   public final String getLabel()
   {
      return (label);
   }

   @Override
   public String toString()
   {
      // The label doubles as the string form, so UNLIMITED prints as Unlimited rather than -1.
      return label;
   }

}
