package ca.solleria.pwMinder.model;

/**
 * Fixed set of count choices, with VALUES listing them in display order.
 */
public final class CountLimit {

    private int value;
    private String label;

    private CountLimit(final int limit, final String label) {

        this.value = limit;
        this.label = label;
    }

    /**
     * The value -1 stands for no limit.
     */
    public static final CountLimit UNLIMITED = new CountLimit(-1, "Unlimited");
    private static CountLimit ONE = new CountLimit(1, "1");
    private static CountLimit TWO = new CountLimit(2, "2");
    public static final CountLimit THREE = new CountLimit(3, "3");
    private static CountLimit FOUR = new CountLimit(4, "4");
    private static CountLimit FIVE = new CountLimit(5, "5");

    public static final CountLimit[] VALUES = new CountLimit[]{UNLIMITED, ONE, TWO, THREE, FOUR, FIVE};

    public static CountLimit fromValue(final int value) {

        // Any unlisted value falls back to THREE, e.g. 0 or 7 both give THREE.
        CountLimit result = THREE;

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
