package ca.solleria.pwMinder.repository;

import java.util.Comparator;

/**
 * Provides a few comparators that are useful for sorting the records.
 * They use the name or the login of the record.  These ignore case.
 *
 */
public final class RecordComparators {

	/**
	 * Sorts records by name in ascending order.
	 */
	public static final Comparator<PasswordRecord> DEFAULT = new Comparator<PasswordRecord> () {
		@Override
		public int compare(PasswordRecord r1, PasswordRecord r2) { 
			// Case-insensitive, so names differing only in case compare equal and keep their input
			// order under a stable sort. A null name throws NullPointerException.
			return r1.getName().compareToIgnoreCase(r2.getName());
		}
	};
	
	
	/**
	 * Sorts records by name in descending order.
	 */
	public static final Comparator<PasswordRecord> NAME_DESC = new Comparator<PasswordRecord> () {
		@Override
		public int compare(PasswordRecord r1, PasswordRecord r2) { 
			// Negating is exact because compareToIgnoreCase returns a character or length
			// difference, never Integer.MIN_VALUE.
			return -(r1.getName().compareToIgnoreCase(r2.getName()));
		}
	};
	
	
	/**
	 * Sorts records by login in ascending order.
	 */
	public static final Comparator<PasswordRecord> LOGIN_ASC = new Comparator<PasswordRecord> () {
		@Override
		public int compare(PasswordRecord r1, PasswordRecord r2) { 
			// Same rules as the name comparators, applied to login.
			return r1.getLogin().compareToIgnoreCase(r2.getLogin());
		}
	};
	
	
	/**
	 * Sorts records by login in descending order.
	 */
	public static final Comparator<PasswordRecord> LOGIN_DESC = new Comparator<PasswordRecord> () {
		@Override
		public int compare(PasswordRecord r1, PasswordRecord r2) { 
			return -(r1.getLogin().compareToIgnoreCase(r2.getLogin()));
		}
	};
	
}
