package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.Gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;

class TrialExpiryDateTest extends Gui {

	/**
	 * With no licence, the stored trial end decides: one more than 30 days ahead counts as tampered
	 * and leaves the trial expired; one within 30 days keeps the trial running.
	 */
	@Test
	void trialEndMoreThanThirtyDaysAheadCountsAsExpired() throws Exception {
		MainWindowController controller = onEdt(() -> new MainWindow().getController());
		TrialExpiredTest.storeTrialExpiry(DateUtils.addDays(new Date(), 31));
		assertEquals(ActivationStatus.TRIAL_PERIOD_EXPIRED, onEdt(controller::checkActivationStatus));
		TrialExpiredTest.storeTrialExpiry(DateUtils.addDays(new Date(), 29));
		assertEquals(ActivationStatus.TRIAL_PERIOD, onEdt(controller::checkActivationStatus));
	}
}
