// Stand-in for com.easynth.lookandfeel.EaSynthLookAndFeel, an outside look and feel that no registry
// serves. This small stand-in is Swing's Metal look and feel under the EaSynth name, so the choice in
// Options can still be selected and applied.
package com.easynth.lookandfeel;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class EaSynthLookAndFeel extends MetalLookAndFeel {

	private static final long serialVersionUID = 1L;

	@Override
	public String getName() {
		return "EaSynth";
	}

	@Override
	public String getID() {
		return "EaSynth";
	}

	@Override
	public String getDescription() {
		return "EaSynth look and feel (stand-in based on Metal)";
	}
}
