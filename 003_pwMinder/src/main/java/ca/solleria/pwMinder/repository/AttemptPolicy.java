/*
 * Holds a fixed set of six count choices: unlimited, or 1 to 5. Each pairs an int value with the
 * label shown for it. fromValue turns a stored int back into one of these shared instances,
 * falling back to THREE, and toString returns the label.
 */
package ca.solleria.pwMinder.repository;

/**
 * Fixed set of count choices, with VALUES listing them in display order.
 */
public final class AttemptPolicy {

    /**
     * The count itself, or -1 for UNLIMITED.
     */
    private int value;
    private String label;

    private AttemptPolicy(final int limit, final String label) {

        this.value = limit;
        this.label = label;
    }

    /**
     * The value -1 stands for no limit.
     */
    public static final AttemptPolicy UNLIMITED = new AttemptPolicy(-1, "Unlimited");
    /**
     * ONE, TWO, FOUR and FIVE are reachable from outside only through VALUES and fromValue.
     */
    private static AttemptPolicy ONE = new AttemptPolicy(1, "1");
    private static AttemptPolicy TWO = new AttemptPolicy(2, "2");
    public static final AttemptPolicy THREE = new AttemptPolicy(3, "3");
    private static AttemptPolicy FOUR = new AttemptPolicy(4, "4");
    private static AttemptPolicy FIVE = new AttemptPolicy(5, "5");

    public static final AttemptPolicy[] VALUES = new AttemptPolicy[]{UNLIMITED, ONE, TWO, THREE, FOUR, FIVE};

    /**
     * Always returns one of the shared constants, so callers can compare results with ==.
     */
    public static AttemptPolicy fromValue(final int value) {

        // Any unlisted value falls back to THREE, e.g. 0 or 7 both give THREE.
        AttemptPolicy result = THREE;

        if (value == UNLIMITED.value) {
            result = UNLIMITED;

        } else if (value == ONE.value) {
            result = ONE;

        } else if (value == TWO.value) {
            result = TWO;

        } else if (value == THREE.value) {
            result = THREE;

        } else if (value == FOUR.value) {
            result = FOUR;
        } else if (value == FIVE.value) {
            result = FIVE;
        }

        return result;
    }

    public final int getValue() {
        return this.value;
    }

    public final String getLabel() {
        return this.label;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
