/*
 * Enumerates the selectable look-and-feel options, each holding a display label that toString
 * returns, so string rendering shows text like FlatLaf (Dark) instead of FLAT_LAF_DARK.
 */
package ca.solleria.pwMinder;

public enum LookAndFeelType {
	SYSTEM("System"),
	PLASTIC_3D("JGoodies Plastic3D"),
	JGOODIES_WINDOWS("JGoodies Windows"),
	NIMBUS("Nimbus"),
	EASYNTH("EaSynth"),
	FLAT_LAF_LIGHT("FlatLaf (Light)"),
	FLAT_LAF_DARK("FlatLaf (Dark)"),
	FLAT_LAF_AUTO("FlatLaf (OS Default)"),
	QUAQUA("VAqua"),
	;
	
	private String displayName;
	
	LookAndFeelType(String displayName) {
		this.displayName = displayName;
	}

	private String getDisplayName() {
		return displayName;
	}
	
	@Override
	public final String toString() {
		return this.displayName;
	}
}
