/*
 * Defines four clipboard-clearing choices, each pairing a number of seconds with a display label.
 * VALUES lists them in order, and fromValue maps a stored number of seconds back to its choice.
 */
package ca.solleria.pwMinder.repository;

/**
 * Choices for when/if to clear clipboard.
 */
public final class ClipboardDelay
{
   private int seconds;
   private String label;

   /**
    * Zero seconds stands for never clearing the clipboard.
    */
   private static ClipboardDelay NEVER = new ClipboardDelay(0, "Never");
   public static final ClipboardDelay TEN_SECONDS = new ClipboardDelay(10, "10 Seconds");
   private static ClipboardDelay TWENTY_SECONDS = new ClipboardDelay(20, "20 Seconds");
   private static ClipboardDelay THIRTY_SECONDS = new ClipboardDelay(30, "30 Seconds");

   public static final ClipboardDelay[] VALUES = {NEVER, TEN_SECONDS, TWENTY_SECONDS, THIRTY_SECONDS};

   // constructors

   /**
    * Creates a delay choice.
    */
   private ClipboardDelay(int delaySeconds, String option)
   {
      seconds = delaySeconds;
      label = option;
   }

   /**
    * Any value that matches no choice falls back to TEN_SECONDS: 0 gives NEVER, 30 gives
    * THIRTY_SECONDS, and 15 or -1 gives TEN_SECONDS.
    */
   public static ClipboardDelay fromValue(int delaySeconds)
   {
      ClipboardDelay result;

      result = TEN_SECONDS;

      if (delaySeconds == NEVER.seconds)
      {
         result = NEVER;
      }
      else if (delaySeconds == TEN_SECONDS.seconds)
      {
         result = TEN_SECONDS;
      }
      else if (delaySeconds == TWENTY_SECONDS.seconds)
      {
         result = TWENTY_SECONDS;
      }
      else if (delaySeconds == THIRTY_SECONDS.seconds)
      {
         result = THIRTY_SECONDS;
      }

      return (result);
   }

   public final int getValue()
   {
      return seconds;
   }

   private int getMillis()
   {
      // Converts to milliseconds, so 20 gives 20000 and NEVER gives 0.
      return ((seconds * 1000));
   }

   private String getLabel()
   {
      return (label);
   }

   @Override
   public String toString()
   {
      // The label is also what a list or combo box shows for this choice.
      return label;
   }

}
