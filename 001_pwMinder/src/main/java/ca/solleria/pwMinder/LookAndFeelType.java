package ca.solleria.pwMinder;

/**
 * Defines the selectable Look And Feels, each with a display name
 */
public enum LookAndFeelType {
  SYSTEM("System"), PLASTIC_3D("JGoodies Plastic3D"), JGOODIES_WINDOWS("JGoodies Windows"), NIMBUS("Nimbus"), EASYNTH("EaSynth"), FLAT_LAF_LIGHT("FlatLaf Light"), FLAT_LAF_DARK("FlatLaf Dark"), QUAQUA("VAqua");

  private String displayName;

  LookAndFeelType(String displayName) {
    this.displayName = displayName;
  }

  private String getDisplayName() {
    return displayName;
  }

  /**
   * Shows display text, not the constant name; valueOf and name() still use constants such as
   * QUAQUA.
   */
  @Override
  public final String toString() {
    return displayName;
  }

}
