/*
 * Drives one PasswordStrength through seven passwords with setPassword, checking each score and
 * StrengthLevel from the empty string at 0 up to a long mixed password held at 100.
 */
package ca.solleria.pwMinder.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PasswordStrengthTest {

	/** Each strength level is reached by a password of its own; the score is clamped to 0..100. */
	@Test
	void everyLevelIsReachable() {
		String[][] cases = {
				{ "", "0", "VERY_WEAK" },
				{ "abc", "15", "VERY_WEAK" },
				{ "abc12", "34", "WEAK" },
				{ "Summer24", "58", "FAIR" },
				{ "Xk9#mQ2", "68", "STRONG" },
				{ "Tr0ub4dor&3", "92", "VERY_STRONG" },
				{ "Tr0ub4dor&3xyz!Q", "100", "VERY_STRONG" } };
		PasswordStrength strength = new PasswordStrength("Tr0ub4dor&3");
		for (String[] c : cases) {
			strength.setPassword(c[0]);
			assertEquals(Integer.parseInt(c[1]), strength.getScore(), c[0]);
			assertEquals(StrengthLevel.valueOf(c[2]), strength.getLevel(), c[0]);
		}
		// A fresh object built from abc12 gives the level's display text.
		assertEquals("Weak", new PasswordStrength("abc12").getDescription());
	}
}
