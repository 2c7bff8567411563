/*
 * Fires a sound effect from a trailer, but only while the saved sound setting is on.
 */
package com.aldetec.cheesetower.sound;

import android.util.AttributeSet;

import com.aldetec.cheesetower.MainActivity;
import com.aldetec.cheesetower.other.GamePreference;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.trailer.Trigger;

// Trailer controller <Sound t="ms" sound="id"/>: plays sound effect `sound` (101-119) when the trailer reaches t.
public class SoundTrigger extends Trigger {
	private final MainActivity main;
	private final int sound;

	public SoundTrigger(IContext context, AttributeSet attrs, MainActivity main) {
		super(context, attrs);
		this.main = main;
		// A missing sound attribute yields 0.
		sound = attrs.getAttributeIntValue(null, "sound", 0);
	}

	@Override
	public void execute() {
		// The setting is read each time the trigger fires, so turning sound off also silences
		// triggers that were already built.
		if (GamePreference.getInstance(main).getSoundOn()) {
			AudioController.getInstance(main).playSound(sound, false);
		}
	}
}
