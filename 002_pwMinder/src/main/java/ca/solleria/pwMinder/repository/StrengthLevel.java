/*
 * Maps a numeric password score to one of five strength bands, plus NA, each carrying a theme
 * colour and display text. The score calculation calls fromScore, and callers read the band's
 * colour and description.
 */
package ca.solleria.pwMinder.repository;

import ca.solleria.pwMinder.ThemeColors;
import ca.solleria.pwMinder.resources.PasswordCheckerStrings;

import java.awt.Color;

public enum StrengthLevel
{
   VERY_WEAK (ThemeColors.RED, "DESCRIPTION_VERY_WEAK"),
   WEAK ( ThemeColors.ORANGE, "DESCRIPTION_WEAK"),
   FAIR ( ThemeColors.GOLD, "DESCRIPTION_FAIR"),
   STRONG ( ThemeColors.YELLOW_GREEN, "DESCRIPTION_STRONG"),
   VERY_STRONG ( ThemeColors.BRIGHT_GREEN, "DESCRIPTION_VERY_STRONG"),
   NA ( ThemeColors.WHITE, "NA");

   Color color;
   String description;

   private StrengthLevel ( final Color colour, final String description  )
   {
      this.color = colour;
      // The key is resolved once, when the constant is created, so the field holds the looked-up
      // text rather than the key.
      this.description = PasswordCheckerStrings.getString ( description );
   }

   public Color getColor ()
   {
      return this.color;
   }

   public String getDescription ()
   {
      return this.description;
   }

   /**
    * Upper bounds are inclusive: 20 gives VERY_WEAK, 21 gives WEAK and 81 or more gives
    * VERY_STRONG. Only negative scores give NA.
    */
   static StrengthLevel fromScore ( final int score )
   {
      if ( score < 0 )
      {
         return NA;
      }
      else if ( score <= 20 )
      {
         return VERY_WEAK;
      }
      else if ( score <= 40 )
      {
         return WEAK;
      }
      else if ( score <= 60 )
      {
         return FAIR;
      }
      else if ( score <= 80 )
      {
         return STRONG;
      }

      return VERY_STRONG;
   }

   @Override
   public String toString ()
   {
      return getDescription ();
   }


}
