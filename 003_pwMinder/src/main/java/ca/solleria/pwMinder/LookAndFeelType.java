package ca.solleria.pwMinder;

/**
 * The existing Swing Look and Feels.
 * 
 * <p>
 * The Swing API allows installation and use of additional Pluggable Look and Feels.
 *
 */
public enum LookAndFeelType {

  // The list of available look and feels

  SYSTEM("System"), 
  PLASTIC_3D("JGoodies Plastic3D"), 
  JGOODIES_WINDOWS("JGoodies Windows"), 
  NIMBUS("Nimbus"), 
  EASYNTH("EaSynth"), 
  QUAQUA("Quaqua");

  private String lnf;
 
  LookAndFeelType(String look) {
    this.lnf = look;
  }
  
  /**
   * Returns the display name, e.g. "JGoodies Plastic3D". valueOf needs the constant name instead,
   * e.g. PLASTIC_3D.
   */
  @Override
  public final String toString() {
    return this.lnf;
  }
  
}
