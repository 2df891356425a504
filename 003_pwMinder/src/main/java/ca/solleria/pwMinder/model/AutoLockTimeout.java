/*
 * Offers a fixed set of auto-lock timeouts in seconds, each with a display label. fromSeconds maps
 * a stored number back to one of these instances.
 */
package ca.solleria.pwMinder.model;

public final class AutoLockTimeout {

    private int seconds;
    private String label;

    private AutoLockTimeout(int seconds, String label) {

        this.seconds = seconds;
        this.label = label;
    }

    private static AutoLockTimeout NEVER = new AutoLockTimeout(0, "Never");
    public static final AutoLockTimeout TEN_SECONDS = new AutoLockTimeout(10, "10 Seconds");
    private static AutoLockTimeout TWENTY_SECONDS = new AutoLockTimeout(20, "20 Seconds");
    private static AutoLockTimeout THIRTY_SECONDS = new AutoLockTimeout(30, "30 Seconds");

    /**
     * Must stay below the four constants. Static fields are set in the order they are written, so
     * an earlier position would fill the array with nulls.
     */
    public static final AutoLockTimeout[] VALUES = new AutoLockTimeout[]{NEVER, TEN_SECONDS, TWENTY_SECONDS, THIRTY_SECONDS };

    /**
     * A value outside the set falls back to ten seconds. For example, 15 gives TEN_SECONDS.
     */
    public static AutoLockTimeout fromSeconds(final int seconds) {

        AutoLockTimeout result = TEN_SECONDS;

        if (seconds == NEVER.seconds) {
            result = NEVER;

        } else if (seconds == TEN_SECONDS.seconds) {
            result = TEN_SECONDS;

        } else if (seconds == TWENTY_SECONDS.seconds) {
            result = TWENTY_SECONDS;

        } else if (seconds == THIRTY_SECONDS.seconds) {
            result = THIRTY_SECONDS;
        }

        return result;
    }

    public final int getSeconds(){
        return this.seconds;
    }

    @Override
    public final String toString(){
        // The label is what lists show, for example "20 Seconds".
        return this.label;
    }
}
