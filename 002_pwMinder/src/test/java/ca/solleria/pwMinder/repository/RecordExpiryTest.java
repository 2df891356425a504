package ca.solleria.pwMinder.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

class RecordExpiryTest {

	private static final long DAY = 86_400_000L;

	/** A password expires on its expiry day itself; before that the days left are counted; no expiry is never expired. */
	@Test
	void expiredOnTheDayAndDaysLeftBefore() {
		PasswordRecord record = new PasswordRecord();
		record.setExpiry(new Date());
		assertTrue(record.isExpired());
		assertEquals("Expired", record.getExpiryDays());
		record.setExpiry(new Date(System.currentTimeMillis() + 5 * DAY));
		assertFalse(record.isExpired());
		assertEquals("5 days", record.getExpiryDays());
		record.setExpiry(null);
		assertFalse(record.isExpired());
		assertEquals("N/A", record.getExpiryDays());
	}
}
