/*
 * Defines a fixed set of Dropbox polling intervals, each pairing a delay in minutes with a display
 * label. VALUES lists them in display order. fromValue maps a stored minute count back to one of
 * these instances.
 */
package ca.solleria.pwMinder.repository;

/**
 * Choices for Dropbox poll time
 */
public final class DbxPollInterval
{
   private int minutes;
   private String label;

   /**
    * Zero minutes carries the Never label, and fromValue matches it the same way as the other
    * delays.
    */
   public static final DbxPollInterval NEVER = new DbxPollInterval(0, "Never");
   public static final DbxPollInterval ONE_MINUTE = new DbxPollInterval(1, "One Minute");
   public static final DbxPollInterval FIVE_MINUTES = new DbxPollInterval(5, "Five Minutes");
   private static DbxPollInterval TEN_MINUTES = new DbxPollInterval(10, "Ten Minutes");

   /**
    * Must follow the constants because static fields initialise in textual order; an earlier array
    * would hold nulls.
    */
   public static DbxPollInterval[] VALUES = {NEVER, ONE_MINUTE, FIVE_MINUTES, TEN_MINUTES};

   // constructors

   /**
    * Creates a poll interval choice.
    */
   private DbxPollInterval(int delayMinutes, String option)
   {
      minutes = delayMinutes;
      label = option;
   }

   public static DbxPollInterval fromValue(int delayMinutes)
   {
      DbxPollInterval result;

      // Delays that match no choice default to five minutes, so fromValue(3) returns FIVE_MINUTES.
      result = FIVE_MINUTES;

      if (delayMinutes == NEVER.minutes)
      {
         result = NEVER;
      }
      else if (delayMinutes == ONE_MINUTE.minutes)
      {
         result = ONE_MINUTE;
      }
      else if (delayMinutes == FIVE_MINUTES.minutes)
      {
         result = FIVE_MINUTES;
      }
      else if (delayMinutes == TEN_MINUTES.minutes)
      {
         result = TEN_MINUTES;
      }

      return (result);
   }


   public final int getValue()
   {
      return minutes;
   }

   private String getLabel()
   {
      return (label);
   }

   @Override
   public String toString()
   {
      return label;
   }

}
