// Stand-in for com.softworkz.dna.DNAINT, the client of an outside licence server (a native library
// that no registry serves). This small stand-in always refuses: no licence is ever validated or
// activated, no file is written, and nothing native is loaded.
package com.softworkz.dna;

public final class DNAINT {

	/** Result code of a licence call that could not reach the licence server. */
	private static final int NO_CONNECTION = 1;

	/** Result code of a missing or invalid licence file. */
	private static final int CDM_INVALID = 4;

	private DNAINT() {
	}

	public static int DNASetCDMPathName(String cdmPathName) {
		return 0;
	}

	public static String DNAError(int code) {
		return "Licence server unavailable (" + code + ")";
	}

	public static String DNAParam(String name) {
		return "";
	}

	public static int DNAValidate(String productKey) {
		return CDM_INVALID;
	}

	public static int DNAValidate2(String productKey) {
		return CDM_INVALID;
	}

	public static int DNAValidateCDM3(String productKey) {
		return CDM_INVALID;
	}

	public static int DNAValidateCDM5(String productKey) {
		return CDM_INVALID;
	}

	public static int DNAEvaluateNow(String productKey) {
		return NO_CONNECTION;
	}

	public static int DNAQuery(String productKey, String activationCode) {
		return NO_CONNECTION;
	}

	public static int DNAActivate(String productKey, String activationCode, String password, String email) {
		return NO_CONNECTION;
	}

	public static int DNAReactivate(String productKey, String activationCode, String password, String newPassword) {
		return NO_CONNECTION;
	}

	public static int DNASendPassword(String productKey, String activationCode) {
		return NO_CONNECTION;
	}
}
