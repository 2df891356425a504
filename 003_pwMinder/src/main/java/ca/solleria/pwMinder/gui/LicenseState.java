package ca.solleria.pwMinder.gui;

/**
 * A license can be in one of several states
 *  - trial expired
 *  - trial period
 *  - activated
 */
public enum LicenseState
{
    /**
     * The application has been activated.
     */
    ACTIVATED,

    /**
     * The application has not been activated and the
     * trial period has not expired yet.
     */
    TRIAL_PERIOD,
    /**
     * The application has not been activated and the trial
     * period has expired.
     */
    TRIAL_PERIOD_EXPIRED
}
