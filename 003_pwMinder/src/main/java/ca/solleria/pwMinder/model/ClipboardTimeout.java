/*
 * Offers a fixed set of clipboard-clearing delays in minutes, each with a display label.
 * fromMinutes turns a stored number back into one of these instances.
 */
package ca.solleria.pwMinder.model;

public final class ClipboardTimeout {

    private int minutes;
    private String label;

    private ClipboardTimeout(int minutes, String label) {

        this.minutes = minutes;
        this.label = label;
    }

    public static final ClipboardTimeout NEVER = new ClipboardTimeout(0, "Never");
    public static final ClipboardTimeout ONE_MINUTE = new ClipboardTimeout(1, "One Minute");
    public static final ClipboardTimeout FIVE_MINUTES = new ClipboardTimeout(5, "Five Minutes");
    private static ClipboardTimeout TEN_MINUTES = new ClipboardTimeout(10, "Ten Minutes");

    /**
     * Must come after the four constants. Static fields are set in the order they are written, so
     * an earlier position would leave nulls in the array.
     */
    public static ClipboardTimeout[] VALUES = new ClipboardTimeout[]{NEVER, ONE_MINUTE, FIVE_MINUTES, TEN_MINUTES };

    /**
     * A value outside the set falls back to five minutes. For example, 3 gives FIVE_MINUTES.
     */
    public static ClipboardTimeout fromMinutes(final int minutes) {

        ClipboardTimeout result = FIVE_MINUTES;

        if (minutes == NEVER.minutes) {
            result = NEVER;

        } else if (minutes == ONE_MINUTE.minutes) {
            result = ONE_MINUTE;

        } else if (minutes == FIVE_MINUTES.minutes) {
            result = FIVE_MINUTES;

        } else if (minutes == TEN_MINUTES.minutes) {
            result = TEN_MINUTES;
        }

        return result;
    }

    public final int getMinutes(){
        return this.minutes;
    }

    @Override
    public final String toString(){
        // The label is what choice lists show, for example "One Minute".
        return this.label;
    }
}
