/*
 * Names the three licence states: activated, trial running, trial expired.
 */
package ca.solleria.pwMinder.ui;

public enum ActivationStatus {
    ACTIVATED,
    TRIAL_PERIOD,
    TRIAL_PERIOD_EXPIRED;
}
